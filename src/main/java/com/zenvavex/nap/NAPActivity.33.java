package com.zenvavex.nap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;

public class NAPActivity extends ActionBarActivity
{
	private static ProgressDialog		 	mProgressDialog = null;
	private static RemoteNetworkService		mRemoteNetwork = null;
	private static PlaylistArrayAdapter		mPlaylistArrayAdapter = null;
	private static Context					mContext = null;
	private static Activity					mActivity = null;
	
	private static volatile boolean			mCancelAddNetworkSongsTask = false;
	private static Lock						mActivityLock = new ReentrantLock();
	
	private long							mLastUserActivity = (new Date()).getTime();
	
	private Handler 						mHandler = null;
	
	private FTPArrayAdapter 				mFTPArrayAdapter = null;
	
	private class AddFTPNetworkSongTask extends AsyncTask<AddFTPNetworkSongsHolder, String, List<String>>
	{
		private int 					mInitialSongCount = 0;
		private String 					mFTPDetails = "";
		private SongTagDatabase 		mNAPTagDatabase = new SongTagDatabase(mContext);
		
		@Override
		protected void onProgressUpdate(String... pLastDir)
		{				
			String l_obj;
			
			try{
				if(pLastDir.length != 0)
				{
					// Finds the last "/". The next lookup finds the one before it, so only the
					// final path segment is shown. For example, "/a/b/c/" gives "/c/", and "a/b"
					// gives "a/".
					int l_2SlashPos = pLastDir[0].lastIndexOf("/");
					
					if(l_2SlashPos != -1)
					{
						// Show only the last directory segment, including its surrounding slashes
						l_2SlashPos = pLastDir[0].lastIndexOf("/", l_2SlashPos - 1);
						
						if(l_2SlashPos != -1)
							l_obj = pLastDir[0].substring(l_2SlashPos, pLastDir[0].lastIndexOf("/") + 1);
						else
							l_obj = pLastDir[0];
					}
					else
						l_obj = pLastDir[0];
					
					if(mProgressDialog != null)
						mProgressDialog.setMessage("Adding Network Songs. Please wait...\nDiscovering: " + l_obj);
				}
			}catch(Exception e1){
				Log.e("NAP", "AddFTPNetworkSongTask - onProgressUpdate: " + e1.getMessage());
			}
		     
		    super.onProgressUpdate(pLastDir);
		}
		
		protected List<String> discoverDirectory(FTPClient pClient, String pRootPath, String pRemoteDirectory)
		{
			FTPFile[] 						l_Files;
			List<String> 					l_lstFoundFiles = new LinkedList<String>();
			FTPFile							l_FTPFileTemp;
			mLastUserActivity = (new Date()).getTime();
			
			try
			{
				this.publishProgress(pRemoteDirectory);
				
				if(!mCancelAddNetworkSongsTask && pClient.isConnected())
				{
					pClient.changeDirectory(pRemoteDirectory);
					
					l_Files = pClient.list();
					
					if(l_Files != null)
					{
						// Sort the listing by name, ignoring case
						for(int i = 0; i < l_Files.length; i++)
						{
							for(int x = 0; x < l_Files.length; x++)
							{
								// Swaps whenever element i sorts before element x, for every pair
								// with x != i. Each outer pass leaves the largest remaining name
								// at position i, so the listing ends in ascending case-insensitive
								// order. Cost is quadratic in the directory size.
								if(x != i && l_Files[i].getName().compareToIgnoreCase(l_Files[x].getName()) < 0)
								{
									l_FTPFileTemp = l_Files[i];
									l_Files[i] = l_Files[x];
									l_Files[x] = l_FTPFileTemp;
								}
							}
						}
						
						for(int i = 0; i < l_Files.length; i++)
						{
							if(mCancelAddNetworkSongsTask)
								return(l_lstFoundFiles);
							
							try{
								// Directories and links are walked first, depth first, so a
								// subfolder's songs are added before this folder's own files. A
								// failure inside one entry is reported and the loop moves on to
								// the next entry.
								if(l_Files[i].getType() == FTPFile.TYPE_DIRECTORY || l_Files[i].getType() == FTPFile.TYPE_LINK)
								{
									String l_RemoteFileName = pRemoteDirectory;
									
									if(!l_RemoteFileName.endsWith("/"))
										l_RemoteFileName += "/" + l_Files[i].getName();
									else
										l_RemoteFileName += l_Files[i].getName();
									
									// The recursion has no depth limit and keeps no record of
									// visited paths. A link that points back up the tree is
									// followed again until a server error or cancellation stops
									// it.
									discoverDirectory(pClient, pRootPath, l_RemoteFileName);
								}
							}catch(Exception e1){
								Log.e("NAP", e1.getMessage());
								
                            	if(mHandler != null)
                            	{
	                            	Message			l_Message = mHandler.obtainMessage();
	                            	l_Message.obj = "Invalid Network Address.";
	                            	l_Message.what = 0x8991;
	                            	mHandler.sendMessage(l_Message);
                            	}
							}
						}
						
						mLastUserActivity = (new Date()).getTime();
				
						for(int i = 0; i < l_Files.length; i++)
						{
							mLastUserActivity = (new Date()).getTime();
							if(mCancelAddNetworkSongsTask)
								return(l_lstFoundFiles);
							
							try{
								if(l_Files[i].getType() == FTPFile.TYPE_FILE && SongLoader.isSong(l_Files[i].getName()))
								{
									String l_RemoteFileName = pRootPath;
									
									if(!l_RemoteFileName.endsWith("/") && !pRemoteDirectory.startsWith("/"))
										l_RemoteFileName += "/[|RDir|]" + pRemoteDirectory;
									else
										l_RemoteFileName += "[|RDir|]" + pRemoteDirectory;
									
									if(!l_RemoteFileName.endsWith("/"))
										l_RemoteFileName += "/" + l_Files[i].getName();
									else
										l_RemoteFileName += l_Files[i].getName();
									
									l_lstFoundFiles.add(l_RemoteFileName);
									
									downloadTags(pClient, l_RemoteFileName, l_Files[i].getName());
									
									// The list grows with every song found. Each call passes the
									// whole list so far, flagged as not final, so results show up
									// while the walk is still running.
									sendSongs(l_lstFoundFiles, false, false);
								}
							}catch(Exception e1){
								Log.e("NAP", e1.getMessage());
								
                            	if(mHandler != null)
                            	{
	                            	Message			l_Message = mHandler.obtainMessage();
	                            	l_Message.obj = "Invalid Network Address.";
	                            	l_Message.what = 0x8991;
	                            	mHandler.sendMessage(l_Message);
                            	}
							}
						}
						
						// Sent as final once all subfolders and files in this directory are done.
						// The error paths below also send what was found so far as final, so
						// partial results are never lost.
						sendSongs(l_lstFoundFiles, true, false);
					}
				}
			}catch(MalformedURLException e1){
				Log.e("NAP", e1.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = "Invalid Network Address.";
	            	l_Message.what = 0x8991;
	            	mHandler.sendMessage(l_Message);
            	}
            	
            	sendSongs(l_lstFoundFiles, true, false);
			}catch(FTPException ex){
				// The client is passed here, unlike the outer handler in doInBackground, which
				// passes null.
				processFTPException(pClient, ex);
				sendSongs(l_lstFoundFiles, true, false);
			}catch(Exception ex){
				Log.e("NAP", ex.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = ex;
	            	l_Message.what = 0x8990;
	            	mHandler.sendMessage(l_Message);
            	}
            	
            	sendSongs(l_lstFoundFiles, true, false);
			}
			
			return(l_lstFoundFiles);
		}

		@Override
		protected List<String> doInBackground(AddFTPNetworkSongsHolder... pParams)
		{
			List<String> 						l_lstFoundFiles = new LinkedList<String>();
			
			try{
				// With no parameters or no remote service, an empty list is returned.
				// onPostExecute then takes the tag-refresh branch.
				if(pParams.length == 0 || mRemoteNetwork == null)
					return(l_lstFoundFiles); // Nothing we can do now, just complete
				
				if(mPlaylistArrayAdapter != null)
					mInitialSongCount = PlaylistArrayAdapter.mSongCount;
				
				FTPClient l_CurrentFTP = mRemoteNetwork.ftpGetClient();
				
				// The client is only set up and connected when it is not already connected, so an
				// open browsing session is reused.
				if(!l_CurrentFTP.isConnected())
					mRemoteNetwork.ftpSetupAndConnectClient(l_CurrentFTP, RemoteNetworkService.ftpGetLoginDetails(), pParams[0].mRootPath, pParams[0].mRemoteDirectory, pParams[0].mPortNumber);
				
				mFTPDetails = RemoteNetworkService.ftpAddCurrentDetailsForPlaylist(l_CurrentFTP.isPassive(), l_CurrentFTP.getPort());
				
				Log.i("NAP", "Started Adding FTP Network Songs.");
				
				// mRootFiles and mRootFileNames are matched by index. Only the shorter length is
				// walked, so a mismatch silently drops the extra entries.
				for(int idx = 0; idx < pParams[0].mRootFiles.size() && idx < pParams[0].mRootFileNames.size(); idx++)
				{
					if(mCancelAddNetworkSongsTask)
						break;
					
					// Entries whose display name starts with ":?dir?:" or ":?dirlk?:" are folders
					// or folder links. This first pass walks only those, and the second pass
					// handles plain files.
					if(pParams[0].mRootFileNames.get(idx).startsWith(":?dir?:") ||
					   pParams[0].mRootFileNames.get(idx).startsWith(":?dirlk?:"))
					{
						String l_RemoteFileName = pParams[0].mRemoteDirectory;
						
						if(!l_RemoteFileName.endsWith("/"))
							l_RemoteFileName += "/" + pParams[0].mRootFiles.get(idx).getName();
						else
							l_RemoteFileName += pParams[0].mRootFiles.get(idx).getName();
						
						discoverDirectory(l_CurrentFTP, pParams[0].mRootPath, l_RemoteFileName);
					}
				}
				
				mLastUserActivity = (new Date()).getTime();
				
				for(int idx = 0; idx < pParams[0].mRootFiles.size() && idx < pParams[0].mRootFileNames.size(); idx++)
				{
					mLastUserActivity = (new Date()).getTime();
					if(mCancelAddNetworkSongsTask)
						break;
					
					if(!pParams[0].mRootFileNames.get(idx).startsWith(":?dir?:") && !pParams[0].mRootFileNames.get(idx).startsWith(":?dirlk?:"))
					{
						if(SongLoader.isSong(pParams[0].mRootFiles.get(idx).getName()))
						{
							String l_RemoteFileName = pParams[0].mRootPath;
							
							if(!l_RemoteFileName.endsWith("/") && !pParams[0].mRemoteDirectory.startsWith("/"))
								l_RemoteFileName += "/[|RDir|]" + pParams[0].mRemoteDirectory;
							else
								l_RemoteFileName += "[|RDir|]" + pParams[0].mRemoteDirectory;
							
							if(!l_RemoteFileName.endsWith("/"))
								l_RemoteFileName += "/" + pParams[0].mRootFiles.get(idx).getName();
							else
								l_RemoteFileName += pParams[0].mRootFiles.get(idx).getName();
							
							l_lstFoundFiles.add(l_RemoteFileName);
							
							downloadTags(l_CurrentFTP, l_RemoteFileName, pParams[0].mRootFiles.get(idx).getName());
							
							sendSongs(l_lstFoundFiles, false, false);
						}
					}
				}
				
				// An empty result sends nothing here. onPostExecute still runs its own final send
				// or tag refresh.
				if(l_lstFoundFiles.size() > 0)
				{
					sendSongs(l_lstFoundFiles, true, true);
				}
				
				Thread.currentThread();
				// Short pause after the final send, before the task completes.
				Thread.sleep(200);
				
				Log.i("NAP", "Finished Adding FTP Network Songs.");
			}catch(FTPIllegalReplyException ftpEx){
				Log.e("NAP", ftpEx.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = ftpEx;
	            	l_Message.what = 0x8990;
	            	mHandler.sendMessage(l_Message);
            	}
            	
            	// Hide the network busy indicator at this point
            	hideNetworkBusy();
            	
            	sendSongs(l_lstFoundFiles, true, false);
			}catch(FTPException ftpEx){
				// Null is passed as the client because the failure may have come from connecting.
				processFTPException(null, ftpEx);
				
            	// Hide the network busy indicator at this point
            	hideNetworkBusy();
            	
            	sendSongs(l_lstFoundFiles, true, false);
        	}catch(Exception ex){
				Log.e("NAP", ex.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = ex;
	            	l_Message.what = 0x8990;
	            	mHandler.sendMessage(l_Message);
            	}
	            	
            	// Hide the network busy indicator at this point
            	hideNetworkBusy();
            	
            	sendSongs(l_lstFoundFiles, true, false);
        	}
			
			return(l_lstFoundFiles);
		}
		
		@Override
		protected void onPostExecute(List<String> pResult)
		{	
			// The tag database is created with the task and closed here on the UI thread once the
			// work is done.
			if(mNAPTagDatabase.isOpen())
				mNAPTagDatabase.close();
			
			// Reconnects the browsing view to the path it was showing, so the FTP list adapter is
			// current again after the add.
			if(mRemoteNetwork != null && mFTPArrayAdapter != null)
				mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
			
			// Songs found means one more final send. Otherwise the player service is asked for a
			// tag refresh, with the earlier song count only when it was above zero.
			if(pResult != null && pResult.size() > 0)
			{
				sendSongs(pResult, true, true);
			}
			else
			{
				// The lock guards mActivity, a static that other code may clear, while the service
				// intent is built and started.
				mActivityLock.lock();
				
				try{
					if(mActivity != null)
					{
						Intent					l_NewTagIntent = new Intent(mActivity, PlayerManager.class);
						l_NewTagIntent.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
						
						if(mPlaylistArrayAdapter != null && mInitialSongCount > 0)
							l_NewTagIntent.putExtra("REQUEST_PLAYLIST_TAG_REFRESH", mInitialSongCount);
						
						mActivity.startService(l_NewTagIntent);
					}
				}catch(Exception e1){
					showErrorDialog(e1, "AddFTPNetworkSongTask - onPostExecute");
				}finally{
					mActivityLock.unlock();
				}
			}
			
			if(pResult != null)
				pResult.size();
			
			if(mProgressDialog != null)
				mProgressDialog.cancel();
		}
	}
	
	private class AddFTPNetworkSongsHolder
	{
		public NtlmPasswordAuthentication 	mLoginDetail = null;
		public List<FTPFile>				mRootFiles = new LinkedList<FTPFile>();
		public List<String>					mRootFileNames = new LinkedList<String>();
		public String 						mRootPath = "";
		public String						mRemoteDirectory = "";
		public int							mPortNumber = 21;
	}
	
	public class AddFTPTagsDownloadListener implements FTPDataTransferListener
	{
		private long							mTotalBytesTransferred = 0;
		/**
		 * Read once when the listener is created. It is the number of bytes to fetch per file
		 * before the transfer is stopped.
		 */
		private final long 						TAG_DOWNLOAD_LIMIT = NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);
		public FTPClient						mCurrentFTPClient = null;
		
		public void aborted()
		{
		}
		public void completed()
		{
		}
		public void started()
		{
		}
		public void transferred(int length)
		{
			// The running total is never reset, so each file's download needs its own listener
			// instance.
			mTotalBytesTransferred += length;
			
			try{
				// Only the start of the file is needed for the tags
				if(mTotalBytesTransferred >= TAG_DOWNLOAD_LIMIT || mCancelAddNetworkSongsTask)
				{
					if(mCurrentFTPClient != null)
					{
						mCurrentFTPClient.abortCurrentDataTransfer(true);
					}
				}
			}catch(Exception ex){
				
			}
		}
		public void failed()
		{
			Log.i("NAP", "Failed to Download Song File for Tags.");
		}
	}
}
