package com.zenvavex.nap;

import android.app.IntentService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService {
	
	//Database
	private static PlaylistDatabase mPlaylistDB = null;
	
	//Playlist IO state
	private static volatile boolean mPlaylistIO = false;
	private static volatile boolean mPlaylistLoading = false;
	
	private class PlaylistIOHolder {
		public boolean mShutdownSave;
		public String mPath;
		public boolean mNotification = true;
	}
	
	private static CurrentSong mCurrentSong = null;
	
	//General
	private static Context mAppContext = null;
	
	//Loading Playlist
	private class LoadPlaylistThread extends Thread {
		private PlaylistIOHolder mLoadProperties = null;
		public void run() {
			if (mLoadProperties != null) {
				if (mLoadProperties.mPath != null) {
					loadPlaylistNoThread(mLoadProperties.mShutdownSave, mLoadProperties.mPath, false);
				}
			}
			--mThreadCounter;
		}
	}
	private static volatile int mThreadCounter = 0;
	private Object mPlaylistIOLock = new Object();
	
	//Default Album Art for Chromecast
	private static Lock mLock = new ReentrantLock();
	public static InputStream getAlbumArtStream(String pImagePath) {	
		InputStream stream = null;
		
		try {
			if (mAppContext != null) {
				if (pImagePath.toLowerCase(NAPPreferences.LOCALE).startsWith("content://")) {
					InputStream tempStream = mAppContext.getContentResolver().openInputStream(Uri.parse(pImagePath));
					if (tempStream != null) {
						Bitmap newBitmap = BitmapFactory.decodeStream(tempStream);
						if (newBitmap != null) {
							
							newBitmap.recycle();
							tempStream.close();
							stream = mAppContext.getContentResolver().openInputStream(Uri.parse(pImagePath));								
						}
						else {
							tempStream.close();
						}
					}
				}
				else if ((pImagePath != "") && (!pImagePath.equalsIgnoreCase(""))) {
					Bitmap newBitmap = CachedBitmap.getBitmap(pImagePath);
					if (newBitmap == null) {
						byte[] arrAlbumArt = SongTags.GetRawAlbumArt(pImagePath);
						if (arrAlbumArt != null) {
							//Read the bounds first, then decode a downsampled bitmap
							BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
							bitmapOptions.inPurgeable = true;
							bitmapOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
							if (bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1) {
								bitmapOptions.inSampleSize = FileUtils.calculateInSampleSize(bitmapOptions, 256, 256);
								bitmapOptions.inJustDecodeBounds = false;
								newBitmap = BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
								if (newBitmap != null) {
									CachedBitmap.addBitmap(pImagePath, newBitmap);
								}
							}
						}	
					}
						
					if (newBitmap != null) {
						try {
							String cacheDir = NAPPreferences.getStreamingCacheLocation(mAppContext);
							if (!cacheDir.equalsIgnoreCase("")) {						
								File saveDir = new File(cacheDir);
								saveDir.mkdirs();
								if (saveDir.canWrite()) {
									String strNewFile = FileUtils.joinPaths(saveDir.getPath(), "temp_chromecast_album_art.png");
									FileOutputStream newFileStream = new FileOutputStream(strNewFile, false);
									Log.i("NAP", "Compressing Temp Album Art File for Chromecast.");
									if (newBitmap.compress(Bitmap.CompressFormat.PNG, 100, newFileStream)) {
										newFileStream.close();
										
										Log.i("NAP", "Finished Compressing Temp Album Art File for Chromecast.");
										stream = new FileInputStream(strNewFile);									
									}
									else {
										newFileStream.close();
									}
								}
							}
						} catch (Exception ex) {
							Log.e("NAP", ex.getMessage() + " Source: getAlbumArtStream");
						}
					}
				}
			}
		} catch (Exception ex) {
			
		}
		return stream;
	}
	
	public static String getAlbumArtStreamExtension(String pImagePath) {
		String strExtension = ".png";
		
		mLock.lock();
		try {
			if (mAppContext == null) {
				return strExtension;
			}
			
			if (pImagePath.startsWith("content://")) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				strExtension = mime.getExtensionFromMimeType(mAppContext.getContentResolver().getType(Uri.parse(pImagePath)));
				
				if (strExtension.startsWith(".")) {
					return strExtension;
				}
				return "." + strExtension;
			}
			else if ((pImagePath != "") && (!pImagePath.equalsIgnoreCase(""))) {
				strExtension = FileUtils.getFileExtension("temp_chromecast_album_art.png");
				if (strExtension.startsWith(".")) {
					return strExtension;
				}
				return "." + strExtension;
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: getAlbumArtStreamExtension");
		} finally {
			mLock.unlock();
		}
		return ".png";
	}
	
	public static InputStream getDefaultAlbumArtStream() {
		InputStream returnStream = null;
		
		mLock.lock();
		try {
			if (mAppContext == null) {
				return returnStream;
			}
			
			if (!SkinManager.isLoaded()) {
				SkinManager.load(mAppContext);
			}
			
			if (SkinManager.isUsingInbuiltDefaultArtwork()) {
				returnStream = mAppContext.getResources().openRawResource(R.drawable.default_artwork);
			}
			else {
				String artworkPath = SkinManager.getChromecastDefaultArtworkPath();
				File albumArtFile = new File(artworkPath);
				if (FileUtils.isImage(artworkPath) && albumArtFile.exists()) {
					returnStream = new FileInputStream(albumArtFile);
				}
				else {
					returnStream = mAppContext.getResources().openRawResource(R.drawable.default_artwork);
				}
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "Source: getDefaultAlbumArtStream");
		} finally {
			mLock.unlock();
		}
		return returnStream;
	}
	
	public static String getDefaultAlbumArtExtension() {
		String returnExt = ".png";
		
		mLock.lock();
		try {
			if (mAppContext == null) {
				return returnExt;
			}
			
			if (!SkinManager.isLoaded()) {
				SkinManager.load(mAppContext);
			}
			
			if (SkinManager.isUsingInbuiltDefaultArtwork()) {
				returnExt = ".png";
			}
			else {
				String artworkPath = SkinManager.getChromecastDefaultArtworkPath();
				File albumArtFile = new File(artworkPath);
				if (FileUtils.isImage(artworkPath) && albumArtFile.exists()) {
					returnExt = "." + FileUtils.getFileExtension(artworkPath);
				}
				else {
					returnExt = ".png";
				}
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: getDefaultAlbumArtExtension");		
		} finally {
			mLock.unlock();
		}
		return returnExt;
	}
	
	public static String getExpectedAlbumArtExtension(String pImagePath) {
		String returnExt = ".png";
		InputStream tempStream = null;
		
		try {
			if (mAppContext != null) {
				if (pImagePath.toLowerCase(NAPPreferences.LOCALE).startsWith("content://")) {
					try {
						tempStream = getAlbumArtStream(pImagePath);
						if (tempStream != null) {
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							returnExt = mime.getExtensionFromMimeType(mAppContext.getContentResolver().getType(Uri.parse(pImagePath)));
							if (returnExt.startsWith(".")) {
								return returnExt;
							}
							return "." + returnExt;
						}
						
					} finally {
						if (tempStream != null) {
							tempStream.close();
						}
					}						
				}
				else if ((pImagePath != "") && (!pImagePath.equalsIgnoreCase(""))) {
					String strExtension = FileUtils.getFileExtension("temp_chromecast_album_art.png");
					if (strExtension.startsWith(".")) {
						return strExtension;
					}
					return "." + strExtension;	
				}
				
				if (!SkinManager.isLoaded()) {
					SkinManager.load(mAppContext);
				}
				
				if (SkinManager.isUsingInbuiltDefaultArtwork()) {
					returnExt = ".png";
				}
				else {
					String artworkPath = SkinManager.getChromecastDefaultArtworkPath();
					File albumArtFile = new File(artworkPath);
					if (FileUtils.isImage(artworkPath) && albumArtFile.exists()) {
						returnExt = "." + FileUtils.getFileExtension(artworkPath);
					}
					else {
						returnExt = ".png";
					}
				}
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: getExpectedAlbumArtExtension");
			returnExt = ".png";
		}
		return returnExt;
	}
	
	//Loading Playlist
	private void loadPlaylist(boolean pShutdownSave, String pPath) {
		PlaylistIOHolder newHolder = new PlaylistIOHolder();
		newHolder.mShutdownSave = pShutdownSave;
		newHolder.mPath = pPath;
		
		LoadPlaylistThread loadThread = new LoadPlaylistThread();
		loadThread.mLoadProperties = newHolder;
		++mThreadCounter;
		loadThread.start();
	}
	
	private void loadPlaylistNoThread(boolean pShutdownSave, String pLoadPath, boolean pUseThreadToSend) {
				
		synchronized(mPlaylistIOLock) {
			mLock.lock();
			try {
				mPlaylistIO = true;
				mPlaylistLoading = true;
				performNotification();
				Log.i("NAP", "Started Loading Playlist.");
	
				sendPlaylistIOState(false, false, true, true);
			
				if (mCurrentSong != null) {
					mCurrentSong.unload();
					mCurrentSong = null;
				}
				
				if (mPlaylistDB != null) {
					if (mPlaylistDB.isOpen()) {
						mPlaylistDB.close();
					}
				}

				if (SongLoader.isExternalStorageAvailable()) {
					if (pShutdownSave && (!NAPPreferences.getConvertedDefaultPlaylistToDB(mAppContext))) {
						//Convert the old serialized default playlist into the database
						File externDir = Environment.getExternalStorageDirectory();
						File savedFile = new File(externDir.getPath() + "/Zenvavex/NAP" + "/last_playlist.npl");
						Playlist currentPlaylist = new Playlist();
						if (savedFile.exists()) {
							if (savedFile.length() != 0)
							{
				                InputStream fileStream = null;  
				                ObjectInput objectStream = null;  
				                try {
				                    fileStream = new FileInputStream(savedFile);
				                    objectStream = new ObjectInputStream(fileStream);
				                    
									currentPlaylist = (Playlist) objectStream.readObject();
								} catch (ClassNotFoundException e) {
									Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
									sendErrorBroadcast("This Playlist File is wrongly formatted or corrupted.", "loadPlaylist");
								} catch (IOException e) {
									Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
									sendErrorBroadcast("Unable to find or access this Playlist File.", "loadPlaylist");
								} finally {  
				                    if(objectStream != null) {  
				                        objectStream.close();  
				                    }  
				                    if(fileStream != null) {  
				                        fileStream.close();  
				                    }  
				                }
							}
						}
						
						mPlaylistDB = new PlaylistDatabase(mAppContext);
						mPlaylistDB.open();
						if (currentPlaylist != null) {
							mPlaylistDB.PopulateTagsMass(mAppContext, currentPlaylist.mSongList);
							
							int currentNavigationMode = mPlaylistDB.GetNavigationMode();
							switch (currentNavigationMode) {
								case 1:
								case 6:
									//OK, whatever it is.
									break;
									
								default:
									currentNavigationMode = 2;
									break;
							}
							mPlaylistDB.ClearAll();
							mPlaylistDB.AddAllToPlaylist(currentPlaylist.mSongList);
							
							mPlaylistDB.SetCurrentPlaylistInfo(currentPlaylist.mPlaylistPath,
														       currentPlaylist.mMode,
														       currentNavigationMode);
							
							
							if (currentPlaylist.getCurrentSongIndex() != -1) {
								Song prevSong = currentPlaylist.getCurrentSong();
								if (prevSong != null) {
									mPlaylistDB.SetCurrentSong(prevSong.getID(), prevSong.getPath(), prevSong.getName(), currentPlaylist.getLastSongPosition());
									mCurrentSong = CurrentSongBuilder.build(mAppContext, prevSong, currentPlaylist.getLastSongPosition());
								}
							}
						}	
						
						NAPPreferences.setConvertedDefaultPlaylistToDB(mAppContext, true);
					}
					else if (pShutdownSave && (NAPPreferences.getConvertedDefaultPlaylistToDB(mAppContext))) {
						mPlaylistDB = new PlaylistDatabase(mAppContext);
						mPlaylistDB.open();
						mCurrentSong = mPlaylistDB.GetCurrentSongAsCurrentSong(mAppContext);
						
						if (mCurrentSong != null) {
							Song refreshSong = mPlaylistDB.GetSongByID(mCurrentSong.getSongID());
							if (refreshSong != null) {
								mCurrentSong.setTags(refreshSong.getArtistName(), refreshSong.getTitle(), refreshSong.getAlbumName(), refreshSong.getGenre(), refreshSong.getYear());
							}
						}
					}
					else if (pLoadPath != null) {						
						if (pLoadPath != "")
						{
							File savedFile = new File(pLoadPath);
							Playlist currentPlaylist = new Playlist();
							if (savedFile.exists()) {
								if (savedFile.length() != 0)
								{
									if (savedFile.canRead()) {										
						                InputStream fileStream = null;  
						                ObjectInput objectStream = null;  
						                try {
						                    fileStream = new FileInputStream(savedFile);
						                    objectStream = new ObjectInputStream(fileStream);
						                    
						                    currentPlaylist = (Playlist) objectStream.readObject();
										} catch (ClassNotFoundException e) {
											Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
											sendErrorBroadcast("This Playlist File is wrongly formatted or corrupted.", "loadPlaylist");
										} catch (IOException e) {
											Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
											sendErrorBroadcast("Unable to find or access this Playlist File.", "loadPlaylist");
										} finally {  
						                    if(objectStream != null) {  
						                        objectStream.close();  
						                    }  
						                    if(fileStream != null) {  
						                        fileStream.close();  
						                    }  
						                }							
									}
								}
							}
							
							mPlaylistDB = new PlaylistDatabase(mAppContext);
							mPlaylistDB.open();
							
							if (currentPlaylist != null) {
								Log.i("NAP", "Populating Tags.");
								mPlaylistDB.PopulateTagsMass(mAppContext, currentPlaylist.mSongList);

								Log.i("NAP", "Building Playlist.");
								int currentNavigationMode = mPlaylistDB.GetNavigationMode();
								int currentPlaylsitMode = mPlaylistDB.GetCurrentPlaylistMode();
								switch (currentNavigationMode) {
									case 1:
									case 6:
										//OK, whatever it is.
										break;
										
									default:
										currentNavigationMode = 2;
										break;
								}
								mPlaylistDB.ClearAll();
								mPlaylistDB.AddAllToPlaylist(currentPlaylist.mSongList);
								
								mPlaylistDB.SetCurrentPlaylistInfo(pLoadPath, currentPlaylsitMode, currentNavigationMode);
							}
						}
					}
					
					mPlaylistIO = false;
					mPlaylistLoading = false;	
				}
			} catch (Exception e) {
				mPlaylistIO = false;
				mPlaylistLoading = false;
				Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
				sendErrorBroadcast(e.getMessage(), "loadPlaylist");
			} finally {
				mLock.unlock();
				mPlaylistIO = false;
				mPlaylistLoading = false;
				performNotification();
				Log.i("NAP", "Ended Loading Playlist.");
			
				sendPlaylistIOState(false, false, false, true);
				
				if (pUseThreadToSend) {
					sendPlaylist();
				}
				else {
					sendPlaylistNoThread();
				}
				sendCurrentSong(false);
			}
		}
	}
}
