/*
 * Runs a background thread that copies files from SMB shares, through jcifs, into local storage by
 * draining a static queue of DownloadFile entries that every instance shares. run() takes the head
 * of the queue under mLock, holds wake and Wi-Fi locks while there is work, and passes each entry
 * to doDownload. doDownload either expands a remote directory into queued child entries or streams
 * one file in 4 KB chunks. While streaming it broadcasts progress intents and honours the pause,
 * abort and stop flags that other threads set through the public methods. reload() must supply a
 * Context before start(), because every broadcast, the locks and the network check all go through
 * mAppContext; unload() and unloadPartial() stop the loop.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.ClosedByInterruptException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

public class LANDownloadNetwork extends Thread {
	/**
	 * Size of the one reusable read buffer, so each read from the remote stream returns at most
	 * 4096 bytes.
	 */
	public static final int BUFFER_SIZE = 0x1000;			//4kb
	public static final boolean DEFAULT_FILTER = false;
	public static final boolean RUN_IN_SINGLE_THREAD = true;
	
	/**
	 * Static, so every instance sees the same queue; unload() on any instance empties it for all
	 * of them. New work is appended at the tail and run() always takes index 0.
	 */
	private static List<DownloadFile> mFiles = new LinkedList<DownloadFile> ();
	private volatile boolean mKeepRunning = true;						//false = stop the download loop
	/**
	 * While true, the read loop in doDownload keeps iterating without reading and restarts its
	 * speed window.
	 */
	private boolean mPauseDownload = false;
	/**
	 * Checked once before the remote file is opened and on every pass of the read loop;
	 * doDownload's finally clears it, as does run() when it takes the next entry.
	 */
	private boolean mAbortCurrentDownload = false;
	/**
	 * True only between run() taking an entry and doDownload returning; isDownloading() and
	 * unloadPartial() read it.
	 */
	private boolean mIsDownloading = false;
	/**
	 * Entry being transferred; cancelDownload() compares against it and unloadPartial() pushes it
	 * back to the front of the queue.
	 */
	private DownloadFile mCurrentDownload = null;
	/**
	 * Copied into each DownloadFile when it is queued. At construction it is still false, so
	 * entries added by the constructors never filter.
	 */
	private boolean mFilter = false;
	/**
	 * When null, no intents are broadcast and no wake or Wi-Fi lock can be created; set by
	 * reload() and cleared by unload() and unloadPartial().
	 */
	private Context mAppContext = null;
	private volatile boolean mWillSleep = false;
	private volatile boolean mEncounteredError = false;
	/**
	 * Makes the read loop send a progress broadcast on its next pass even if 250 ms have not
	 * passed; the loop clears it once sent.
	 */
	private volatile boolean mForceDownloadStatusUpdate = false;
	
	private Lock mLock = new ReentrantLock();				//this mutex is used to protect mWillSleep, mFiles from becomming corrupt
	/**
	 * Held around each broadcast, separately from mLock, so queue operations are not blocked while
	 * intents are sent.
	 */
	private Lock mLockHandler = new ReentrantLock();
	
	/**
	 * One queued transfer: a local target path, a remote smb path, the credentials captured when
	 * it was queued, and the per-entry filter and mode.
	 */
	public class DownloadFile {
		public String mSavePath = "";
		public String mDownloadPath = "";
		public NtlmPasswordAuthentication mLoginDetails = null;
		public boolean mFilter = false;
		/**
		 * Passed through to doDownload, which ignores it and always overwrites, and which also
		 * gives mode 1 to any entries created by expanding a directory.
		 */
		public int mOverwriteMide = 1;
		
		public DownloadFile(String pSave, String pDownload, NtlmPasswordAuthentication pLogin, boolean pFilter, int pOverwriteMode) {
			mSavePath = pSave;
			mDownloadPath = pDownload;
			mLoginDetails = pLogin;
			mFilter = pFilter;	//only used for directory downloads
			mOverwriteMide = pOverwriteMode;
		}
	}
	
	public LANDownloadNetwork() {
	}
	
	public LANDownloadNetwork(Handler pHandler) {
		mLockHandler.lock();
		try { 
		} finally {
			mLockHandler.unlock();
		}
	}
	
	/**
	 * Queues one entry using the credentials RemoteNetworkService holds now; the thread does not
	 * start until start() is called.
	 */
	public LANDownloadNetwork(String pSavePath, String pDownloadPath, int pOverwriteMode) {
		mFiles.add(new DownloadFile(pSavePath, pDownloadPath, RemoteNetworkService.lanGetLoginDetails(), mFilter, pOverwriteMode));
	}
	
	/**
	 * Pairs the two lists by index and stops at the shorter one, so with 3 save paths and 2 remote
	 * paths only 2 entries are queued.
	 */
	public LANDownloadNetwork(List<String> pSavePath, List <String> pDownloadPath, int pOverwriteMode) {
		for (int i=0;i < pSavePath.size() && i < pDownloadPath.size(); i++) {
			mFiles.add(new DownloadFile(pSavePath.get(i), pDownloadPath.get(i), RemoteNetworkService.lanGetLoginDetails(), mFilter, pOverwriteMode));
		}
	}
	
	/**
	 * Stops the loop and aborts the transfer, but first re-queues the active entry at index 0 so a
	 * later reload() and start() restart it from the beginning.
	 */
	public void unloadPartial() {
		if (mCurrentDownload != null && mIsDownloading) {
			mFiles.add(0, mCurrentDownload);
		}
		
		mPauseDownload = false;
		mKeepRunning = false;
		mAbortCurrentDownload = true;
		mIsDownloading = false;
		mEncounteredError = false;
		mForceDownloadStatusUpdate = false;
		mLock.lock();
		try {
			mWillSleep = false;
			mAppContext = null;
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Stops the loop, aborts any transfer and drops the whole shared queue, unlike
	 * unloadPartial(), which keeps the queue and the current entry.
	 */
	public void unload() {
		mCurrentDownload = null;
		mPauseDownload = false;
		mKeepRunning = false;
		mAbortCurrentDownload = true;
		mIsDownloading = false;
		mEncounteredError = false;
		mForceDownloadStatusUpdate = false;
		mLock.lock();
		try {
			mWillSleep = false;
			mFiles.clear();
			mAppContext = null;
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Prepares a fresh run: clears stop, abort and pause and installs the Context. The queue is
	 * left as it is, so entries kept by unloadPartial() resume.
	 */
	public void reload(Context pContext) {
		mPauseDownload = false;
		mKeepRunning = true;
		mAbortCurrentDownload = false;
		mCurrentDownload = null;
		mEncounteredError = false;
		mForceDownloadStatusUpdate = false;
		mLock.lock();
		try {
			mWillSleep = false;
			mAppContext = pContext;
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Only raises a flag; the next pass of the read loop sends the broadcast, even while paused.
	 */
	public void requestDownloadUpdate() {
		mForceDownloadStatusUpdate = true;
	}
	
	public boolean getFilter() {
		boolean undoFilter = false;
		mLock.lock();
		try {
			undoFilter = mFilter;
		} finally {
			mLock.unlock();
		}
		return undoFilter;
	}
	
	public void setFilter(boolean pFilter) {
		mLock.lock();
		try {
			mFilter = pFilter;
		} finally {
			mLock.unlock();
		}
	}
	
	public boolean getEncounteredError() {
		boolean encounteredError = false;
		mLock.lock();
		try {
			encounteredError = mEncounteredError;
		} finally {
			mLock.unlock();
		}
		return encounteredError;
	}
	
	public void resetEncounteredError() {
		mLock.lock();
		try {
			mEncounteredError = false;
		} finally {
			mLock.unlock();
		}
	}
	
	public boolean getWillSleep() {
		boolean willSleep = false;
		mLock.lock();
		try {
			willSleep = mWillSleep;
		} finally {
			mLock.unlock();
		}
		return willSleep;
	}
	
	public boolean isDownloadPaused() {
		return mPauseDownload;
	}
	
	public void pauseDownload() {
		mPauseDownload = true;
	}
	
	public void resumeDownload() {
		mPauseDownload = false;
	}
	
	public void cancelCurrentDownload() {
		mAbortCurrentDownload = true;
	}
	
	/**
	 * Removes every queued entry whose remote and local paths both match, and aborts the active
	 * transfer if it is the same pair.
	 */
	public void cancelDownload(String pNetworkPath, String pLocalPath) {
		mLock.lock();
		try {
			for (int i=0;i < mFiles.size(); i++) {
				if (mFiles.get(i).mDownloadPath.equals(pNetworkPath) && mFiles.get(i).mSavePath.equals(pLocalPath)) {
					mFiles.remove(i);
					// Steps back because remove(i) shifts the next element into index i, which
					// would otherwise be skipped.
					i--;
				}
			}
			if (mCurrentDownload != null && mCurrentDownload.mDownloadPath.equals(pNetworkPath) && mCurrentDownload.mSavePath.equals(pLocalPath)) {
				mAbortCurrentDownload = true;
			}
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Empties the queue under the lock, then aborts whatever is in flight, so no further entry is
	 * picked up.
	 */
	public void cancelDownloadsAll() {
		mLock.lock();
		try {
			mFiles.clear();
		} finally {
			mLock.unlock();
		}
		mAbortCurrentDownload = true;
	}
	
	/**
	 * Reports true while a transfer is active or while anything is still queued, so it stays true
	 * between two files.
	 */
	public boolean isDownloading() {
		boolean isDownloading = mIsDownloading;
		if (isDownloading == false) {
			mLock.lock();
			try {
				if (mFiles.size() != 0) {
					isDownloading = true;
				} else {
					isDownloading = false;
				}
			} finally {
				mLock.unlock();
			}
		}
		return isDownloading;
	}
	
	public void setupHandler(Handler pHandler) {
		mLockHandler.lock();
		try {
		} finally {
			mLockHandler.unlock();
		}
	}
	
	public Handler getHandler() {
		return null;
	}
	
	/**
	 * Stamps the entry with the current filter setting and the credentials available at the moment
	 * it is queued.
	 */
	public void addDownload(String pSavePath, String pDownloadPath, int pOverwriteMode) {
		mLock.lock();
		try {
			mFiles.add(new DownloadFile(pSavePath, pDownloadPath, RemoteNetworkService.lanGetLoginDetails(), mFilter, pOverwriteMode));
		} finally {
			mLock.unlock();
		}
	}
	
	public void addDownload(List<String> pSavePath, List<String> pDownloadPath, int pOverwriteMode) {
		mLock.lock();
		try {
			for (int i=0; i < pSavePath.size() && i < pDownloadPath.size(); i++) {
				mFiles.add(new DownloadFile(pSavePath.get(i), pDownloadPath.get(i), RemoteNetworkService.lanGetLoginDetails(), mFilter, pOverwriteMode));
			}
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Returns a new snapshot list built under the lock; later queue changes do not affect it.
	 */
	public List<PendingDownloadFile> getRemainingFiles() {
		mLock.lock();
		try {
			List<PendingDownloadFile> lstFiles = new LinkedList<PendingDownloadFile>();
			for (int i=0; i < mFiles.size(); i++) {
				PendingDownloadFile newFile = new PendingDownloadFile(mFiles.get(i).mSavePath, mFiles.get(i).mDownloadPath);
				lstFiles.add(newFile);
			}
			return lstFiles;
		} finally {
			mLock.unlock();
		}
	}
	
	public int getRemainingFilesCount() {
		mLock.lock();
		try {
			return mFiles.size();
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Returns true only when the path is a directory whose children were listed and queued; a
	 * plain file, a rejected login or any other failure returns false. A rejected login does not
	 * set mEncounteredError, but other failures do.
	 */
	private boolean discoverDirectory(String pSavePath, String pDownloadPath, NtlmPasswordAuthentication pLogin, boolean pFilter, int pOverwriteMode) {
		SmbFile dlFile;
		try {
			dlFile = new SmbFile(pDownloadPath, pLogin);
			if (dlFile.isDirectory()) {
				//create directory
				if (pSavePath.endsWith("/") == false) {
					pSavePath += "/";
				}
				File localFile = new File(pSavePath);
				localFile.mkdirs();
				
				//schedule downloads
				SmbFile [] dirFiles;
				if (pFilter == true) {
					dirFiles = dlFile.listFiles(new RemoteFileFilterSongsDirectories());
				} else {
					dirFiles = dlFile.listFiles(new RemoteFileFilterDirectories());
				}
				//Sort the contents of the folder based on their names
				for (int i=0;i < dirFiles.length;i++) {
					for (int x=0;x < dirFiles.length;x++) {
						if (x != i) {
							if (dirFiles[i].getName().compareToIgnoreCase(dirFiles[x].getName()) < 0) {
								SmbFile temp = dirFiles[i];
								dirFiles[i] = dirFiles[x];
								dirFiles[x] = temp;
							}
						}
					}
				}
				
				// Each child's local path is the directory path plus the child name, such as
				// /sdcard/Music/ plus a.mp3 giving /sdcard/Music/a.mp3.
				for (int i=0;i < dirFiles.length; i++) {
					String localFileName = pSavePath;
					if (localFileName.endsWith("/") == false) {
						localFileName += "/" + dirFiles[i].getName();
					} else {
						localFileName += dirFiles[i].getName();
					}
					// Children go to the tail of the shared queue, so they are fetched after
					// anything already waiting, and subdirectories are expanded again when
					// reached.
					mLock.lock();
					try {
						mFiles.add(new DownloadFile(localFileName,dirFiles[i].getPath(), pLogin, pFilter, pOverwriteMode));
					} finally {
						mLock.unlock();
					}
				}
			} else {
				return false;
			}
		} catch (SmbAuthException smbAuth) {
			mLockHandler.lock();
			try {
				if (mAppContext != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "LAN Transfer Failed because the login details were rejected.");
					newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					mAppContext.sendBroadcast(newIntent);
				}
			} finally {
				mLockHandler.unlock();
			}
			return false;
		} catch (Exception ex) {
			mLockHandler.lock();
			try {
				mEncounteredError = true;
				if (mAppContext != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "LAN Transfer Failed: " + ex.getMessage());
					newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					mAppContext.sendBroadcast(newIntent);
				}
			} finally {
				mLockHandler.unlock();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Downloads one entry. All outcomes, including a directory expansion, abort, error or success,
	 * end in the finally block's COMPLETE broadcast.
	 */
	private void doDownload(String pSavePath, String pDownloadPath, NtlmPasswordAuthentication pLogin, boolean pFilter, int pOverwriteMode) {
		try {
			// With no network, the whole queue is dropped so run() stops instead of failing on
			// each entry in turn.
			if (DeviceInfo.isNetworkAvailable(mAppContext, "LAN Download") == false) {
				mLockHandler.lock();
				try {
					//Clear the queue and send an error message
					mFiles.clear();
					if (mAppContext != null) {
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "No Network Connection Available.");
						mAppContext.sendBroadcast(newIntent);
					}
				} finally {
					mLockHandler.unlock();
				}
				mFiles.clear();
				return;
			}
			
			//the local file is always overwritten (mode 1)
			int overwriteMode = 1;
			// A directory is only expanded here; its children are downloaded later as separate
			// entries taken by run().
			if (discoverDirectory(pSavePath, pDownloadPath, pLogin, pFilter, overwriteMode) == false) {
				long totalBytes = 0;
				if (mAbortCurrentDownload == false) {
					SmbFile dlFile = new SmbFile(pDownloadPath, pLogin);
					//open remote file
					dlFile.setReadTimeout(7000);
					InputStream inStream = dlFile.getInputStream();
					
					FileOutputStream outStream = null;
					if (overwriteMode == 1) {
						(new File(pSavePath)).createNewFile();
						outStream = new FileOutputStream(pSavePath,false);
					} else {
						File localFile = new File(pSavePath);
						if (localFile.exists() == false || localFile.length() > dlFile.length()) {
							outStream = new FileOutputStream(pSavePath,false);
						} else {
							inStream.mark(100000000);
							long skippedAmount = inStream.skip(localFile.length());
							if (skippedAmount == localFile.length()) {
								outStream = new FileOutputStream(pSavePath,true);
								totalBytes = skippedAmount;
							} else {
								inStream.reset();
								outStream = new FileOutputStream(pSavePath,false);
							}
						}
					}
					
					
					// Without an input stream, the output file is closed and a failure is
					// broadcast instead of copying.
					if (inStream != null) {
						Log.i("NAP", "Started Downloading: " + pDownloadPath);
						int bytesRead = 0;
						long alteredTotalBytes=0;		//bytes read since the last pause
						byte [] buffer = new byte[BUFFER_SIZE];
						// Start of the current speed window; it is reset on every paused pass, so
						// pauses do not lower the reported speed.
						long startTime = (new Date()).getTime();
						long lastUpdateTime = 0;
						long fileSize = dlFile.length();
						
						//send an initial status update
						mLockHandler.lock();
						try {
							if (mAppContext != null) {
								Intent newIntent = new Intent();
								newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
								newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
								newIntent.putExtra("SAVE_PATH", pSavePath);
								newIntent.putExtra("FILE_SIZE", fileSize);
								newIntent.putExtra("TRANSFER_SIZE", totalBytes);
								newIntent.putExtra("TRANSFER_SPEED", (float)0.0);
								mAppContext.sendBroadcast(newIntent);
							}
						} finally {
							mLockHandler.unlock();
						}
						
						// Ends at end of stream, when the thread is told to stop, or on an abort
						// request; the last two leave a partial local file.
						while (bytesRead != -1 && mKeepRunning == true && mAbortCurrentDownload == false) {
							if (mPauseDownload == false) {
								//Download file
								bytesRead = inStream.read(buffer,0,buffer.length);
								totalBytes+=bytesRead;
								alteredTotalBytes+=bytesRead;
								// Only positive counts are written; the final read returns -1,
								// which is never written.
								if (bytesRead > 0 && bytesRead <= buffer.length) {
									outStream.write(buffer,0,bytesRead);
								}							
								//time for a status update?
								mLockHandler.lock();
								try {
									long curTime = (new Date()).getTime();
									// Throttles progress intents to one per 250 ms unless a caller
									// forced an update.
									if (curTime - lastUpdateTime >= 250 || mForceDownloadStatusUpdate == true) {
										mForceDownloadStatusUpdate = false;
										lastUpdateTime = curTime; 
										float avgSpeed = alteredTotalBytes;
										// Speed is KB per whole elapsed second of the current
										// window: 512000 bytes after 2500 ms gives 512000 / 1024 /
										// 2 = 250. Under one second it reports 0.
										if (alteredTotalBytes != 0 && (curTime - startTime) >= 1000) {
											avgSpeed = (avgSpeed) / 1024f / ((long) ((curTime - startTime)/1000));
										} else {
											avgSpeed = 0.0f;
										}
										
										if (mAppContext != null) {
											Intent newIntent = new Intent();
											newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
											newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
											newIntent.putExtra("SAVE_PATH", pSavePath);
											newIntent.putExtra("FILE_SIZE", fileSize);
											newIntent.putExtra("TRANSFER_SIZE", totalBytes);
											newIntent.putExtra("TRANSFER_SPEED", avgSpeed);
											mAppContext.sendBroadcast(newIntent);
										}
									}
								} finally {
									mLockHandler.unlock();
								}
							} else {
								alteredTotalBytes=0;
								startTime = (new Date()).getTime();
								
								if (mAppContext != null && mForceDownloadStatusUpdate) {
									mForceDownloadStatusUpdate = false;
									Intent newIntent = new Intent();
									newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
									newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
									newIntent.putExtra("SAVE_PATH", pSavePath);
									newIntent.putExtra("FILE_SIZE", fileSize);
									newIntent.putExtra("TRANSFER_SIZE", totalBytes);
									newIntent.putExtra("TRANSFER_SPEED", (float)0.0);
									mAppContext.sendBroadcast(newIntent);
								}
							}
						}
						
						inStream.close();
						outStream.close();
						
						mLockHandler.lock();
						try {
						} finally {
							mLockHandler.unlock();
						}
						
						// Cleared here so the abort that ended this file cannot leak into the next
						// entry.
						mAbortCurrentDownload = false;
						
						// Only a transfer that reached end of stream counts as finished; aborted
						// or stopped ones skip the playlist hand-off.
						if (bytesRead == -1) {
							//when it's done, add the file to the playlist
							mLock.lock();
							try {
								if (mAppContext != null) {
									// A downloaded song goes to PlayerManager together with the
									// remote path that carries the login details, presumably so it
									// can be matched to its network source.
									if (SongLoader.isSong(pSavePath) == true) {
										Intent newIntent = new Intent(mAppContext,PlayerManager.class);
										newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS");
										newIntent.putExtra("ADD_SONGS",new String[] {pSavePath});
										newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS",new String[] {RemoteNetworkUtils.lanAddLoginDetailsForPlaylist(RemoteNetworkUtils.removeTrailingSlash(pDownloadPath),pLogin)});
										mAppContext.startService(newIntent);
									}
								}
							} catch (Exception e) {
								// Leaves doDownload without handing the file to the playlist
								// scanner; the finally block still sends the COMPLETE broadcast.
								return;
							} finally {
								mLock.unlock();
							}
							
							//hand the saved file to the playlist scanner
							NAPActivity.scanPlaylistFile(pSavePath);
						}
					} else {
						// Closes the local file that may have been created before the remote
						// stream turned out to be unavailable.
						if (outStream != null) {
							outStream.close();
						}
						mLockHandler.lock();
						try {
							mEncounteredError = true;
							if (mAppContext != null) {
								Intent newIntent = new Intent();
								newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
								newIntent.putExtra("DOWNLOAD_FAILED_REASON", "Unable to open remote input stream: " + pSavePath);
								newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
								mAppContext.sendBroadcast(newIntent);
							}
						} finally {
							mLockHandler.unlock();
						}
					}
				}
			}
		} catch (ClosedByInterruptException jncbie) {
		    //Just pass, and let everything else close
		} catch (FileNotFoundException fnfe) {
			// Opening the local output fails this way when its parent directory is missing or not
			// writable.
			mLockHandler.lock();
			try {
				mEncounteredError = true;
				if (mAppContext != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of file is not writable: " + pSavePath);
					newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					mAppContext.sendBroadcast(newIntent);
				}
			} finally {
				mLockHandler.unlock();
			}
		} catch (SmbAuthException smbAuth) {
			// Like the same case in discoverDirectory, a rejected login is reported without
			// setting mEncounteredError.
			mLockHandler.lock();
			try {
				if (mAppContext != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "LAN Transfer Failed because the login details were rejected.");
					newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					mAppContext.sendBroadcast(newIntent);
				}
			} finally {
				mLockHandler.unlock();
			}
		} catch (Exception ex) {
			mLockHandler.lock();
			try {
				mEncounteredError = true;
				if (mAppContext != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					// A message containing eacces points to a permission error on the local side,
					// so the friendlier not-writable text is shown instead.
					if (ex.getMessage() != null && ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("eacces")) {
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of file is not writable: " + pSavePath);
					} else {
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", ex.getMessage());
					}
					newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					mAppContext.sendBroadcast(newIntent);
				}
			} finally {
				mLockHandler.unlock();
			}
		} finally {
			// Runs on every exit path: it clears the abort flag and tells listeners this entry is
			// finished, whether it succeeded or not.
			mAbortCurrentDownload = false;
			mLockHandler.lock();
			try {
				if (mAppContext != null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_COMPLETE");
					newIntent.putExtra("DOWNLOAD_PATH", pDownloadPath);
					newIntent.putExtra("SAVE_PATH", pSavePath);
					mAppContext.sendBroadcast(newIntent);
				}
			} finally {
				mLockHandler.unlock();
			}
		}
	}
	
	/**
	 * Loops until told to stop or until the queue is found empty at the top of a pass. Each entry
	 * is taken from the head under mLock, and the wake and Wi-Fi locks are released only after the
	 * loop ends.
	 */
	@Override
	public void run() {
		PowerManager.WakeLock wakeLock = null;
		WifiManager.WifiLock wifiLock = null;
		while (mKeepRunning == true && mFiles.size() != 0) {
			try {
				//Get the next ID to be loaded
				DownloadFile newDownload = null;
				mLock.lock();	//to protect mFiles from changing
			    try {
			    	if (mFiles.size() != 0) {
			    		//ensure acquired wake lock
			    		try {
				    		// The partial wake lock is created once and re-acquired only when it
				    		// is not held, so the CPU stays awake across files without stacking
				    		// acquisitions.
				    		if (wakeLock == null || (wakeLock != null && wakeLock.isHeld() == false)) {
				    			if (wakeLock != null) {
				    				wakeLock.acquire();
				    			} else if (mAppContext != null) {
				    				PowerManager pm = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
				    				if (pm != null) {
						    			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LAN Download Lock");
						    			wakeLock.acquire();
				    				}
				    			}
				    		}
			    		} catch (Exception powerEx) {
			    			//the download goes on without a wake lock
			    		}
			    		
			    		//ensure acquired wifi lock
			    		try {
				    		// A full-mode Wi-Fi lock keeps the radio up during the transfer; it
				    		// follows the same create-once, re-acquire-if-released rule.
				    		if (wifiLock == null || (wifiLock != null && wifiLock.isHeld() == false)) {
				    			if (wifiLock != null) {
				    				wifiLock.acquire();
				    			} else if (mAppContext != null) {
				    				WifiManager wm = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
				    				if (wm != null) {
						    			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Wifi LAN Download Lock");
						    			wifiLock.acquire();
				    				}
				    			}
				    		}
			    		} catch (Exception ex) {
			    			Log.e("NAP","Wifi Lock: " + ex.getMessage());
			    		}
			    		
				    	// Taking the head and publishing it as mCurrentDownload under the same
				    	// lock lets cancelDownload() see either the queued copy or the active one,
				    	// never neither.
				    	mIsDownloading = true;
				    	newDownload = mFiles.get(0);
				    	mCurrentDownload = newDownload;
				    	mFiles.remove(0);
				    	mAbortCurrentDownload = false;
			    	}
			    } finally {
			    	mLock.unlock();
			    }
			    
			    // Listeners get a REQUEST_PENDING broadcast before each transfer starts.
			    if (newDownload != null) {
			    	if (mAppContext != null) {
				    	Intent requestPendingDownload = new Intent();
				    	requestPendingDownload.setAction("NAP_INTENT_FILTER_DOWNLOAD_REQUEST_PENDING");
		    			mAppContext.sendBroadcast(requestPendingDownload);
		    		}
		    		// When the remote path embeds login details, those are used and stripped from
		    		// the path, falling back to the credentials queued with the entry if they
		    		// cannot be read.
		    		if (RemoteNetworkUtils.hasLoginDetailsStreaming(newDownload.mDownloadPath)) {
		    			NtlmPasswordAuthentication newLogin = RemoteNetworkUtils.readLoginDetailsStreaming(newDownload.mDownloadPath);
		    			if (newLogin == null) {
		    				newLogin = newDownload.mLoginDetails;
		    			}
		    			doDownload(newDownload.mSavePath, RemoteNetworkUtils.removeLoginDetails(newDownload.mDownloadPath), newLogin, newDownload.mFilter, newDownload.mOverwriteMide);
		    		} else {
		    			doDownload(newDownload.mSavePath, newDownload.mDownloadPath, newDownload.mLoginDetails, newDownload.mFilter, newDownload.mOverwriteMide);
		    		}
		    		
			    	// Cleared after each entry so isDownloading() falls back to the queue size and
			    	// unloadPartial() has nothing to re-queue.
			    	mIsDownloading = false;
			    	mCurrentDownload = null;
			    }
			} catch (Exception ex) {
				// An unexpected failure resets the per-transfer state and broadcasts a failure
				// with an empty path; the loop then goes on to the next entry.
				mLock.lock();
				try {
					mWillSleep = false;
				} finally {
					mLock.unlock();
				}
				mIsDownloading = false;
				mCurrentDownload = null;
				
				mLockHandler.lock();
				try {
					if (mAppContext != null) {
						String strTemp = ex.getMessage();
						if (strTemp == null) {
							strTemp = "LAN Download failed after encountering an unknown error.";
						}
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", strTemp);
						newIntent.putExtra("DOWNLOAD_PATH", "");
						
						mAppContext.sendBroadcast(newIntent);
					}
				} finally {
					mLockHandler.unlock();
				}
			}
		}
		
		//release locks
		if (wakeLock != null && wakeLock.isHeld() == true) {
			// Released only when still held, so a lock that was never acquired or has already
			// lapsed is not released again.
			wakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld() == true) {
			wifiLock.release();
		}
	}
}
