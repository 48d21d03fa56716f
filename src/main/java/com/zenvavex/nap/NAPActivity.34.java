package com.zenvavex.nap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.widget.ListView;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class NAPActivity extends ActionBarActivity {

	//controls
	private static ProgressDialog mProgressDialog = null;	
	private static RemoteNetworkService mRemoteNetwork = null;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static volatile boolean mCancelAddNetworkSongsTask = false;
	private static Lock mActivityLock = new ReentrantLock();
	private long mLastUserActivity = new Date().getTime();
	//other
	private String mPreviousRemotePath = "";
    private String mPreviousRemoteFolder = "";
	private Handler mHandler = null;
	//adapters
	private FTPArrayAdapter mFTPArrayAdapter = null;
	private ListView mlstRemoteFiles = null;

	//holder class
	private class AddLANNetworkSongsHolder
	{
		public NtlmPasswordAuthentication mLoginDetail = null;
		public List<SmbFile> mRootFiles = new LinkedList<SmbFile>();
		public List<String> mRootFileNames = new LinkedList<String>();
	}
	
	private class AddLANNetworkSongTask extends AsyncTask<AddLANNetworkSongsHolder, String, List<String>>
	{
		private final String TEMP_TAG_FILE_WITHOUT_EXT = 
        		FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(mContext), "/temp_network_tag.");
		private final long TAG_DOWNLOAD_LIMIT = 
				NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);
		private final int BUFFZER_SIZE = 8192;
		private int mInitialSongCount = 0;
		private String mLoginDetails = "";
		private SongTagDatabase mNAPTagDatabase = new SongTagDatabase(mContext);
		
		protected void hideNetworkBusy()
		{
			if (mHandler != null) {
	    		//hide the 'busy' indicator
	            Message newMessage = mHandler.obtainMessage();
				newMessage.obj = false;
				newMessage.what = 35222;
	            mHandler.sendMessage(newMessage);    
			}			
		}
		
		private void sendSongs(List<String> pSongs, boolean pFlush, boolean pFinalFlush)
		{
			//send a batch once more than 150 songs are collected, or whatever is left when flushing
			if (pSongs.size() > 150 || (pFlush && pSongs.size() > 0))
			{
				for (int i=0;i<pSongs.size();i++)
				{
					// The current login details are appended to every path, so songs reach the
					// player with the same key the tag database uses in downloadTags.
					pSongs.set(i, pSongs.get(i)+mLoginDetails);
				}
				
				Intent newIntent = new Intent(mActivity, PlayerManager.class);
	    		newIntent.setAction("ADD_SONGS_NO_UPDATE_NO_TAGS");
	    		newIntent.putExtra("ADD_SONGS_NO_UPDATE_NO_TAGS", pSongs.toArray(new String[pSongs.size()]));
	    		if (pFinalFlush)
            	{
	    			// Only the final flush asks the player to refresh tags, starting at the song
	    			// count from before this task, so songs that were already there keep their
	    			// tags.
	    			newIntent.putExtra("ADD_SONGS_REFRESH_ALL_TAGS", true);
	    			newIntent.putExtra("ADD_SONGS_REFRESH_TAGS_START_INDEX", mInitialSongCount); 	    				    		
            	}
	    		mActivity.startService(newIntent);
				// The caller's list is cleared after sending, so a later flush never sends the
				// same song twice.
				pSongs.clear();
			}			
		}
		
		private void processSmbException(SmbException ex)
		{
			Log.e("NAP", ex.getMessage());
			// Timeouts are matched by text; the file name is taken from the text between
			// "filename=" and the last "]" when both are present.
			if (ex.getMessage().contains("timedout"))
			{
				if (mHandler != null) {
		            Message newMessage = mHandler.obtainMessage();
					
		            int startFileName = ex.getMessage().indexOf("filename=");
		            int endFileName = ex.getMessage().lastIndexOf("]");
		            if (startFileName != -1 && endFileName != -1)
		            {
		            	String fileNameTimeout = 
		                		ex.getMessage().
		                		substring(startFileName+"filename=".length(), endFileName);
		            	
		            	newMessage.obj = "Network Timed Out Accessing: " + fileNameTimeout;
		            }
		            else
		            {
		            	newMessage.obj = "Network Timed Out Accessing a file.";
		            }
					
					newMessage.what = 35217;
		            mHandler.sendMessage(newMessage);			
				}
			}
			else
			{
				if (mHandler != null) {
		            Message newMessage = mHandler.obtainMessage();
					newMessage.obj = ex.getMessage();				
					newMessage.what = 35217;
		            mHandler.sendMessage(newMessage);	
				}
			}
		}
		
		protected void downloadTags(String pPath, NtlmPasswordAuthentication pLogin)
		{
			
			try {
				if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) ||
						NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
				{					
					String setLocation = TEMP_TAG_FILE_WITHOUT_EXT;
					String songPathWithLogin = pPath + mLoginDetails;
					if (!mNAPTagDatabase.isOpen()) {
						mNAPTagDatabase.open();
					}
					
					//check if song is already in database
					if (!NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext)) {						
						Cursor napDB = mNAPTagDatabase.runQuery(
						new String[]{ "Title" },
						"Path = ?",
						new String[]{ songPathWithLogin },
						"",
						"",
						"");
						if (napDB != null) {
							if (napDB.getCount() > 0) {
								//song already in db
								napDB.close();
								return;
							} else {
								napDB.close();
							}
						}							
					}
					
					SmbFile dlFile = new SmbFile(pPath, pLogin);
					dlFile.setReadTimeout(7000); //timeout after 7 seconds
					InputStream inStream = dlFile.getInputStream();
					publishProgress(dlFile.getName());
					
					setLocation += FileUtils.getFileExtension(pPath);
					try {

						// Creates TEMP_TAG_FILE_WITHOUT_EXT itself as a folder path before opening
						// the file with an extension added, so the parent folders exist.
						File storage = new File(TEMP_TAG_FILE_WITHOUT_EXT);
						storage.mkdirs();						
						FileOutputStream outStream = new FileOutputStream(setLocation, false);						

						if (inStream != null && outStream != null)
						{
							Log.i("NAP", "Started Downloading for Tags: " + pPath);
							
							int bytesRead = 0;
							long totalBytes = 0;
							byte[] arrData = new byte[BUFFZER_SIZE];
							// Stops once TAG_DOWNLOAD_LIMIT bytes are read or the task is
							// cancelled; only the head of the file is fetched for tag reading, and
							// a cancelled partial download is still parsed below.
							while (bytesRead != -1 && !mCancelAddNetworkSongsTask)
							{
								bytesRead = inStream.read(arrData, 0, BUFFZER_SIZE);
								// At end of stream read returns -1, which is added once before the
								// loop exits; the total is only used for the limit check, so that
								// step does not matter.
								totalBytes += bytesRead;
								if (bytesRead > 0 && bytesRead <= arrData.length)
								{
									outStream.write(arrData, 0, bytesRead);
								}								
								// With a limit of zero or less, the loop breaks after the first
								// block, so at most one buffer (8192 bytes) is written.
								if (totalBytes >= TAG_DOWNLOAD_LIMIT) {
									break;
								}	
							}						
							
							inStream.close();
							outStream.close();					
							SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(setLocation, true);
							if (currentSongTags != null)
							{
								ContentValues napUpdateValues = new ContentValues();
								napUpdateValues.put("Artist", currentSongTags.mArtist);
								napUpdateValues.put("Title", currentSongTags.mTitle);
								napUpdateValues.put("Path", songPathWithLogin);
								napUpdateValues.put("Album", currentSongTags.mAlbum);
								napUpdateValues.put("Genre", currentSongTags.mGenre);
								napUpdateValues.put("Year", currentSongTags.mYear);
								
								mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, 
									"Path = ?", 
									new String[] { songPathWithLogin });
							}
							else
							{
								Log.i("NAP", "Failed to Extract Song Tags For: " + pPath);
							}
						}
					} finally
					{
						// The temporary tag file is removed whether or not parsing worked, so each
						// song reuses the same name without stale data from the last one.
						File currentFile = new File(setLocation);
						if (currentFile.exists()) { currentFile.delete(); }
					}
				}								
			} catch (SmbException ex)
			{
				processSmbException(ex);
			} catch (Exception ex)
			{
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
			}
		}
		
		protected List<String> discoverDirectory(final String pPath, final NtlmPasswordAuthentication pLogin)
		{		
			mLastUserActivity = new Date().getTime();
			List<String> lstFoundFiles = new LinkedList<String>();
			try {
				SmbFile currentFile = new SmbFile(pPath, pLogin);			
				currentFile.setReadTimeout(12000);
				publishProgress(pPath);					
				if (mCancelAddNetworkSongsTask) {
					return lstFoundFiles;
				}
				SmbFile[] arrFiles = currentFile.listFiles(new RemoteFileFilterSongsDirectories());
				if (arrFiles != null) {
					//sort by name, ignoring case
					for (int i=0;i<arrFiles.length;i++) {
						for (int x=0;x<arrFiles.length;x++) {
							if (x == i) {
								continue;
							}
							if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0) {
								SmbFile temp = arrFiles[i];
								arrFiles[i] = arrFiles[x];
								arrFiles[x] = temp;
							}
						}
					}
					
					// Subdirectories are recursed first and their songs sent before this folder's
					// own files, which keeps the order alphabetical for the user.
					for (int i=0;i<arrFiles.length;i++) {
						if (mCancelAddNetworkSongsTask) {
							return lstFoundFiles;
						}
						//first read all the directories so that the
						//user receives the songs in alphabetical order
						try {		
							if (arrFiles[i].isDirectory()) {
								// The list the recursion returns is ignored; the songs reach the
								// player through the sendSongs calls inside the recursion.
								discoverDirectory(arrFiles[i].getPath(), pLogin);
							}
						} catch (SmbException ex) {
							processSmbException(ex);
						}
					}
					
					mLastUserActivity = new Date().getTime();
					for (int i=0;i<arrFiles.length;i++) {
						mLastUserActivity = new Date().getTime();
						if (mCancelAddNetworkSongsTask) {
							return lstFoundFiles;
						}
						try {
							if (arrFiles[i].isFile()) {
								lstFoundFiles.add(arrFiles[i].getPath());
								downloadTags(arrFiles[i].getPath(), pLogin);
								// Without a flush this only sends once more than 150 songs are
								// collected; the flush after the loop sends the rest of this
								// folder.
								sendSongs(lstFoundFiles, false, false);	
							}								
						} catch (SmbException ex) {
							processSmbException(ex);
						}
					}
					sendSongs(lstFoundFiles, true, false);								
				}
			} catch (MalformedURLException e) {
				Log.e("NAP", e.getMessage());
				if (mHandler != null) {
		            Message newMessage = mHandler.obtainMessage();
					newMessage.obj = "Invalid Network Address.";				
					newMessage.what = 35217;
		            mHandler.sendMessage(newMessage);	
				}
				// Each error path flushes whatever this folder had already found, so partly
				// discovered songs are still added.
				sendSongs(lstFoundFiles, true, false);	
			} catch (SmbAuthException e) {
				Log.e("NAP", e.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = false;				
    				newMessage.what = 35219;
                    mHandler.sendMessage(newMessage);	
                }
				sendSongs(lstFoundFiles, true, false);	
			} catch (SmbException ex) {
				processSmbException(ex);
				sendSongs(lstFoundFiles, true, false);	
			} catch (Exception ex) {
				Log.e("NAP", ex.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
				sendSongs(lstFoundFiles, true, false);	
			}
			return lstFoundFiles;
		}

		@Override
		protected List<String> doInBackground(AddLANNetworkSongsHolder... params) {	
			List<String> lstFoundFiles = new LinkedList<String>();
			try
			{
				if (params.length == 0) {
					return lstFoundFiles;
				}
				
				// Socket and response timeouts for jcifs are set to 12 seconds before any
				// connection is made in this task.
				Config.setProperty("jcifs.smb.client.soTimeout", "12000"); 
				Config.setProperty("jcifs.smb.client.responseTimeout", "12000");
				
				mLoginDetails = RemoteNetworkService.lanGetCurrentLoginDetailsForPlaylist();
				Log.i("NAP", "Started Adding Network Songs.");
				
				if (mPlaylistArrayAdapter != null) {
					// The playlist size is recorded before any songs are added, so the tag refresh
					// can start at the first new song.
					mInitialSongCount = PlaylistArrayAdapter.mSongCount;
				}
				
				// Root entries are matched by index across two lists; iteration stops at the
				// shorter one. Names beginning with ":?dir?:" mark directories.
				for (int i=0;i<params[0].mRootFiles.size() &&
						i<params[0].mRootFileNames.size() && !mCancelAddNetworkSongsTask;i++)
				{
					//directories must be recursed first in order to be able to sort
					//the added songs by name correctly
					if (params[0].mRootFileNames.get(i).startsWith(":?dir?:"))
					{
						discoverDirectory(params[0].mRootFiles.get(i).getPath(), params[0].mLoginDetail);
					}					
				}				
				mLastUserActivity = new Date().getTime();
				// Second pass: single files at the root are added after every directory has been
				// walked.
				for (int i=0;i<params[0].mRootFiles.size() &&
						i<params[0].mRootFileNames.size();i++)
				{
					mLastUserActivity = new Date().getTime();
					if (mCancelAddNetworkSongsTask) {
						break;
					}
					if (!params[0].mRootFileNames.get(i).startsWith(":?dir?:"))
					{
						if (SongLoader.isSong(params[0].mRootFiles.get(i).getPath()))
						{
							lstFoundFiles.add(params[0].mRootFiles.get(i).getPath());
							downloadTags(params[0].mRootFiles.get(i).getPath(),
									params[0].mLoginDetail);
							sendSongs(lstFoundFiles, false, false);
						}					
					}
				}
				// Root-level songs left over get the final flush; when directories alone were
				// added, the final flush with tag refresh never happens here.
				if (lstFoundFiles.size() > 0) {
					sendSongs(lstFoundFiles, true, true);
				}
				Thread.sleep(200);
				Log.i("NAP", "Finished Adding Network Songs.");
			} catch (Exception ex) {
				Log.e("NAP", ex.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
				hideNetworkBusy();
				// After an error the songs still waiting are sent without a tag refresh.
				sendSongs(lstFoundFiles, true, false);
			}
			return lstFoundFiles;
		}
		
		@Override
		protected void onProgressUpdate(String... pLastDir)
		{
			try
			{
				if (pLastDir.length == 0)
				{
					super.onProgressUpdate(pLastDir);
					return;
				}
				String displayText = "";
				//make string nicer and trim off the path
				//e.g smb://192.168.0.12/dir/subdir/current_discovery/ -> /current_discovery/
				int endPos = pLastDir[0].lastIndexOf("/");
				if (endPos != -1)
				{
					int startPos = pLastDir[0].lastIndexOf("/",endPos-1);
					if (startPos != -1)
					{						
						displayText = pLastDir[0].substring(startPos, endPos+1);
					}
					else 
					{
						displayText = pLastDir[0];
					}					
				}
				else
				{
					displayText = pLastDir[0];
				}
				if (mProgressDialog != null) 
				{
					mProgressDialog.setMessage("Adding Network Songs. Please wait...\nDiscovering: " + 
						displayText);					
				}
			} catch (Exception ex)
			{
				Log.e("NAP", "AddNetworkSongTask - onProgressUpdate: " + ex.getMessage());				
			}			
			super.onProgressUpdate(pLastDir);
		}

		@Override
		protected void onPostExecute(List<String> pResult)
		{
			if (mNAPTagDatabase.isOpen()) {
				mNAPTagDatabase.close();
			}
			if (pResult != null && pResult.size() > 0) {
				// Result is the list from doInBackground; sendSongs clears it after each send, so
				// it is usually empty here unless the last flush did not run.
				sendSongs(pResult, true, true); //for best tags, refresh them all
			}
			else
			{
				// The lock guards the shared static activity while the service is started from the
				// UI thread.
				mActivityLock.lock();
		    	try {
		    		if (mActivity != null) {
		    			Intent newTagIntent = new Intent(mActivity, PlayerManager.class);
		            	newTagIntent.setAction("REQUEST_PLAYLIST_TAG_REFRESH");	 
		            	// A start index is passed only when there were songs before this task;
		            	// otherwise the request carries no index.
		            	if (mPlaylistArrayAdapter != null && mInitialSongCount > 0) {
		            		newTagIntent.putExtra("REQUEST_PLAYLIST_TAG_REFRESH", mInitialSongCount);    
		            	}		            	
		            	mActivity.startService(newTagIntent);
		    		}		    		
		    	} catch (Exception e) {
		    		NAPActivity.showErrorDialog(e, "AddNetworkSongTask - onPostExecute");
		    	} finally {
		    		mActivityLock.unlock();
		    	}
			}
			if (pResult != null) {
				final int finalCount = pResult.size(); //0 == none
			}
			if (mProgressDialog != null) {
				mProgressDialog.cancel();	
			}
		}		
	}

	//task to add local songs to the now playing list	
	private class AddLocalSongTask extends AsyncTask<String[], Void, List<String>> {
		
		protected void hideNetworkBusy()
		{
			if (mHandler != null) {
        		//hide the 'busy' indicator
                Message newMessage = mHandler.obtainMessage();
				newMessage.obj = false;
				newMessage.what = 35222;
                mHandler.sendMessage(newMessage);    
			}			
		}
		
		@Override
		protected List<String> doInBackground(String[]... params) {	
			try
			{
				// A null or empty argument returns an empty list, so onPostExecute starts no
				// service.
				if (params == null) { return new LinkedList<String>(); }
				if (params.length == 0) { return new LinkedList<String>(); }				
				List<String> lstAddedSongs = new LinkedList<String>();
				
				for (int i=0;i<params[0].length;i++)
				{						
					List<String> lstFoundFiles = SongLoader.getSongFiles(params[0][i]);
					for (int x=0;x<lstFoundFiles.size();x++)
					{
						lstAddedSongs.add(lstFoundFiles.get(x));
					}
				}
				return lstAddedSongs;
			} catch (Exception ex)
			{		
				Log.e("NAP", ex.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
				hideNetworkBusy();
				return new LinkedList<String>();
			}
		}

		@Override
		protected void onPostExecute(List<String> pResult)
		{
			if (pResult != null && pResult.size() != 0)
			{
				try
				{
					Intent newIntent = new Intent(mActivity, PlayerManager.class);
		    		newIntent.setAction("ADD_SONGS");
		    		newIntent.putExtra("ADD_SONGS", pResult.toArray(new String[pResult.size()]));
		    		mActivity.startService(newIntent);
				} catch (Exception e)
				{
					showErrorDialog(e, "AddLocalSongTask - onPostExecute");
				}
			}
			if (mProgressDialog != null) {
				mProgressDialog.cancel();	
			}
		}		
	}
	
	private class ChangeFTPDirectoryTask extends AsyncTask<Integer, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			 Boolean result = true;
			 try {
				 if (params.length != 0) {
					 // params[0] is a list position in mFTPArrayAdapter; directories and links are
					 // opened, and any other entry shows file info.
					 FTPFile newDirectory = mFTPArrayAdapter.getFile(params[0]);
					 
					 if (newDirectory.getType() == FTPFile.TYPE_DIRECTORY ||
								newDirectory.getType() == FTPFile.TYPE_LINK) {
						
						String newPath = FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, newDirectory.getName());	
						// The path passed on always starts with "/", whatever joinPaths returns.
						if (!newPath.startsWith("/")) {
							newPath = "/" + newPath;
						}
						if (newDirectory.getType() == FTPFile.TYPE_DIRECTORY)
						{
							// The folder name is stored with a prefix that keeps directories
							// (":?dir?:") apart from links (":?dirlk?:").
							mPreviousRemoteFolder = ":?dir?:" + newDirectory.getName();
						} else
						{
							mPreviousRemoteFolder = ":?dirlk?:" + newDirectory.getName();
						}
						mPreviousRemotePath = FTPArrayAdapter.mCurrentPath;
						mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, 
							newPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
						
					 } else
					 {
						 showFTPFileInfo(params[0]);
					 }
				 }			 
			 } catch (Exception ex)
			 {
				 if (mHandler != null) {
	                Message newMessage = mHandler.obtainMessage();
					newMessage.obj = ex;				
					newMessage.what = 35216;
	                mHandler.sendMessage(newMessage);
	             }
				 result = false;
			 }			 			 
			 return result;
		}
		
		@Override
		protected void onPostExecute(Boolean pResult)
		{
			 if (mlstRemoteFiles != null) {
				 // Haptic feedback runs only when the change completed without an exception.
				 if (pResult) {
					 mlstRemoteFiles.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				 }
			 }			   
		}
	}
}
