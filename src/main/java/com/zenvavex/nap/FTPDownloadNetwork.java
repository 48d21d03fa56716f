/*
 * Downloads queued FTP entries one at a time on a background thread. Entries go into a static
 * queue through the constructors or addDownload. run() takes the head and either opens its own
 * connection (paths marked "[|ftp|]") or reuses the entry's client, then calls doDownload.
 * doDownload streams one file through an FTPDownloadListener, or lists a directory through
 * discoverDirectory, which appends the children to the queue for later turns. Progress, failures
 * and completion go out as broadcast intents on the Context set by reload, and unload clears that
 * Context. mLock guards the queue and the current-client fields, and mLockHandler serializes the
 * broadcast sections.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.NtlmPasswordAuthentication;

public class FTPDownloadNetwork extends Thread
{
	public static final boolean RUN_IN_SINGLE_THREAD = true;

	public static final int BUFFER_SIZE = 4096;

	/**
	 * Common base so the one queue can hold downloads and uploads. Entries are told apart by exact
	 * class comparison (getClass() ==), so a subclass of FTPDownloadFile would not be treated as a
	 * download anywhere in this class.
	 */
	public class TransferFile
	{

	}

	/**
	 * One queued download. When mDownloadPath starts with "[|ftp|]" it is a full address, and
	 * run() opens a separate connection for it. Otherwise it is a path on mClient's existing
	 * connection. mIsDirectory chooses between a directory listing and a file transfer.
	 */
	public class FTPDownloadFile extends TransferFile
	{
		public String mSavePath = "";
		public String mDownloadPath = "";
		public int mOverwriteOption = 0;
		public boolean mIsDirectory = false;
		/**
		 * When true, discoverDirectory skips plain files whose names SongLoader.isSong rejects;
		 * directories are still queued.
		 */
		public boolean mFilter = false;
		public FTPClientWithID mClient = null;
		/**
		 * Compared by removeMatchingPendingDownloads with the current client's host string after a
		 * connection fault.
		 */
		public String mClientHost = "";

		public FTPDownloadFile(FTPClientWithID client, String save, String download, boolean isDirectory, int overwriteOption, boolean filter, String clientHost)
		{
			this.mClient = client;
			this.mSavePath = save;
			this.mDownloadPath = download;
			this.mIsDirectory = isDirectory;
			this.mOverwriteOption = overwriteOption;
			this.mFilter = filter;
			this.mClientHost = clientHost;
		}
	}

	/**
	 * Queued by the upload constructors. run() removes such entries from the head without
	 * transferring them.
	 */
	public class FTPUploadFile extends TransferFile
	{
		public String mLocalPath = "";
		public String mRemotePath = "";
		public int mOverwriteOption = 1;
		FTPClient mClient = null;
		public boolean mFilter = false;

		public FTPUploadFile(FTPClient client, String remotePath, String localPath, int overwriteOption, boolean filter)
		{
			this.mClient = client;
			this.mLocalPath = localPath;
			this.mRemotePath = remotePath;
			this.mOverwriteOption = overwriteOption;
			this.mFilter = filter;
		}
	}
	
	/**
	 * Polled by run() before each entry; once false, the loop ends after the current entry.
	 */
	private volatile boolean mKeepRunning = true;
	
	/**
	 * Client IDs to disconnect once no queued entry needs them. It is static, so every instance
	 * shares it, and it may hold duplicates.
	 */
	private static List<Integer> mlstDisconnectHostOnCompletion = new LinkedList<Integer>();

	private boolean mPauseTransfer = false;
	/**
	 * Checked between chunks by FTPDownloadListener.transferred and before each directory listing.
	 * run() clears it when it takes the next entry, so a cancel issued while idle is lost.
	 */
	private boolean mAbortCurrentTransfer = false;
	private boolean mIsTransferring = false;
	/**
	 * Entry being processed, or null between entries. cancelTransfer compares against it to abort
	 * a running download.
	 */
	private FTPDownloadNetwork.TransferFile mCurrentTransfer = null;
	
	private Context mAppContext = null;

	/**
	 * FIFO queue shared by all instances because it is static. run() removes from the front.
	 * discoverDirectory appends to the back, so a directory's contents follow every entry that was
	 * queued before them.
	 */
	private static List<FTPDownloadNetwork.TransferFile> mFiles =
			new LinkedList<FTPDownloadNetwork.TransferFile>();

	/**
	 * Set only for entries that use an existing client. It stays null during "[|ftp|]" downloads,
	 * so the reconnect request and removeMatchingPendingDownloads do nothing in that case.
	 */
	private FTPClientWithID mCurrentFTPClient = null;
	private String mCurrentFTPHost = "";
	
	private volatile boolean mWillSleep = false;
	/**
	 * Set by every failure path in this class; read and cleared under mLock through the getters.
	 */
	private volatile boolean mEncounteredError = false;
	/**
	 * Makes the next transferred() callback broadcast regardless of the 250 ms throttle; that
	 * callback then clears it.
	 */
	private volatile boolean mForceDownloadStatusUpdate = false;
	
	/**
	 * Error paths hold mLockHandler and then take mLock (via removeMatchingPendingDownloads). Code
	 * holding mLock must never take mLockHandler, or the two can deadlock.
	 */
	private Lock mLock = new ReentrantLock();
	private Lock mLockHandler = new ReentrantLock();
	
	/**
	 * ftp4j callback for a single file, invoked on the thread running FTPClient.download.
	 * mTotalBytesTransferred starts at the resume offset, so reported progress includes bytes
	 * already on disk. mActualBytesTransferred counts only this session and feeds the speed
	 * figure.
	 */
	public class FTPDownloadListener implements FTPDataTransferListener
	{
		public String mLocalFile = "";
		public String mDownloadFile = "";

		long mStartTime = 0L;
		long mLastUpdateTime = 0L;
		long mFileSize = 0L;
		long mTotalBytesTransferred = 0L;
		public long mActualBytesTransferred = 0L;

		public NtlmPasswordAuthentication mLogin = null;

		boolean mPassive = true;
		public int mPortNumber = 21;
		FTPClientWithID mClient = null;

		public void started()
		{
			mStartTime = (new Date()).getTime();
			mLockHandler.lock();

			try
			{
				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
					// Strips the "[|RDir|]" marker so receivers get the bare remote path.
					newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile.replace("[|RDir|]", ""));
					newIntent.putExtra("SAVE_PATH", this.mLocalFile);
					newIntent.putExtra("FILE_SIZE", this.mFileSize);
					newIntent.putExtra("TRANSFER_SIZE", 0L);
					newIntent.putExtra("TRANSFER_SPEED", 0.0f);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}

		public void transferred(int length)
		{
			this.mTotalBytesTransferred += length;
			this.mActualBytesTransferred += length;
			
			mLockHandler.lock();
			
			try
			{
				long currentTime = (new java.util.Date()).getTime();

				// The first callback always broadcasts, because mLastUpdateTime starts at 0. After
				// that, broadcasts are at least 250 ms apart unless a forced update is pending.
				if (((currentTime - mLastUpdateTime) >= 250L) || mForceDownloadStatusUpdate)
				{
					mForceDownloadStatusUpdate = false;
					mLastUpdateTime = currentTime;

					float transferSpeed = this.mActualBytesTransferred;
					
					// Speed is in KiB/s. Elapsed seconds come from integer division, and speed
					// stays 0 for the first second, which also avoids dividing by zero. Example:
					// 5,242,880 bytes after 2,500 ms gives 5120 KiB / 2 s = 2560.
					if (this.mActualBytesTransferred != 0 && (currentTime - this.mStartTime) >= 1000)
						transferSpeed = ( (( ((float)transferSpeed) / 1024.0f) / (((currentTime - this.mStartTime) / 1000) ) ) );
					else
						transferSpeed = 0.0f;
					
					if (mAppContext != null)
					{
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
						newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile.replace("[|RDir|]", ""));
						newIntent.putExtra("SAVE_PATH", this.mLocalFile);
						newIntent.putExtra("FILE_SIZE", this.mFileSize);
						newIntent.putExtra("TRANSFER_SIZE", this.mTotalBytesTransferred);
						newIntent.putExtra("TRANSFER_SPEED", transferSpeed);
						mAppContext.sendBroadcast(newIntent);
					}
				}
				
			}
			catch (Exception ex)
			{

			}
			finally
			{
				mLockHandler.unlock();
			}
			
			// The abort runs after the progress broadcast, so a cancel takes effect at the next
			// chunk. ftp4j then ends download() with FTPAbortedException, which doDownload catches
			// without a message.
			mLock.lock();

			try
			{
				if (mAbortCurrentTransfer && this.mClient != null)
					this.mClient.abortCurrentDataTransfer(true);
			}
			catch (Exception ex)
			{
				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + ex.getMessage());
					newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLock.unlock();
			}
		}

		/**
		 * The lock/unlock pair only waits for any broadcast section in progress to finish. The
		 * file is then registered with an "[|ftp|]" address built from the passive flag, port,
		 * path and login, which links the local copy back to its remote source.
		 */
		public void completed()
		{
			mLockHandler.lock();
			mLockHandler.unlock();
			
			mLock.lock();
			
			try
			{
				NAPActivity.addToPlaylistOrChangeNetworkAddress(mAppContext, this.mLocalFile, 
						"[|ftp|]" + RemoteNetworkUtils.ftpAddDetailsForPlaylist(this.mPassive, this.mPortNumber, RemoteNetworkUtils.removeTrailingSlash(this.mDownloadFile), this.mLogin ));
			}
			finally
			{
				mLock.unlock();
			}
			
			NAPActivity.scanPlaylistFile(this.mLocalFile);
		}

		/**
		 * A failure is reported only when the shared client is no longer connected. A cancel on a
		 * live connection, or any "[|ftp|]" download (no shared client), ends silently.
		 */
		public void aborted()
		{
			mLockHandler.lock();
			
			try
			{
				if (mCurrentFTPClient != null && !mCurrentFTPClient.isConnected() && mAppContext != null)
				{
					mEncounteredError = true;
					
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Connection was disconnected before the transfer(s) complete.");
					newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}

		/**
		 * Picks one reason per failure: no free space, an unwritable destination, or a generic
		 * failure. File.canWrite is false for a file that does not exist, so a failure before the
		 * file is created reports the unwritable reason.
		 */
		public void failed()
		{
			mLockHandler.lock();
			
			try
			{			
				mEncounteredError = true;
				
				File fDest = new File(this.mLocalFile);
				StatFs stat = new StatFs(fDest.getPath());
				// StatFs returns int values, so on a large volume the product can wrap negative.
				// For example, 2,000,000 blocks × 4096 becomes -397,934,592. The negative check
				// below then asks File.getFreeSpace through reflection.
				long availableSpace = stat.getAvailableBlocks() * stat.getBlockSize();
				
				if (availableSpace < 0)
				{
		        	File fileSpace = new File(this.mLocalFile);
		        	Method mFunctionFreeSpace;
	
		        	try
		        	{
		                mFunctionFreeSpace = File.class.getMethod("getFreeSpace", new Class[] { });
	                
	                	if (mFunctionFreeSpace != null)
	                	{
	                		Object objFreeSpace = mFunctionFreeSpace.invoke(fileSpace, new Object[] {});
	                		availableSpace = (Long)objFreeSpace;
	                	}
		        	}
		        	catch (NoSuchMethodException e)
		        	{
		        		Log.w("NAP", "Unable to invoke method", e);
		        	}
		        	catch (InvocationTargetException e)
		        	{
		        		Log.w("NAP", "Unable to invoke method", e);
		        	}
		        	catch (IllegalAccessException e)
		        	{
		        		Log.w("NAP", "Unable to invoke method", e);
		        	}
				}			
				
				// With no space left, the whole queue is cleared, so later entries are dropped
				// instead of each failing on its own.
				if (availableSpace <= 0)
				{
					if (mAppContext != null)
					{
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile);
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Failed because there is no storage space remaining.");
						mAppContext.sendBroadcast(newIntent);
					}
					
					mFiles.clear();
				}

				if (!fDest.canWrite())
				{
					if (mAppContext != null)
					{
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile);
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Failed because it can not write to the destination file.");
						mAppContext.sendBroadcast(newIntent);
					}
				}
				else if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_PATH", this.mDownloadFile);
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Failed.");
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				// Cleared on every failure so the next entry does not start already cancelled.
				mAbortCurrentTransfer = false;
				mLockHandler.unlock();
			}
		}
	}

	public FTPDownloadNetwork()
	{
	}

	/**
	 * Nothing from the handler is kept; the lock pair only waits out a broadcast section in
	 * progress.
	 */
	public FTPDownloadNetwork(Handler pHandler)
	{
		mLockHandler.lock();
		mLockHandler.unlock();
	}

	/**
	 * Appends to the static queue without taking mLock, unlike addDownload.
	 */
	public FTPDownloadNetwork(FTPClientWithID client, boolean isUpload, String save, String download, boolean isDirectory, boolean filter, int overwriteOption, String clientHost)
	{
		if (isUpload)
			mFiles.add(new FTPUploadFile(client, save, download, overwriteOption, filter));
		else
			mFiles.add(new FTPDownloadFile(client, save, download, isDirectory, overwriteOption, filter, clientHost));
	}

	/**
	 * Lists are paired by index and stop at the shortest one. For example, three save paths with
	 * two download paths queue two entries.
	 */
	public FTPDownloadNetwork(FTPClientWithID client, boolean isUpload, List<String> save, List<String> download, List<Boolean> isDirectory, boolean filter, int overwriteOption, String clientHost)
	{
		if (isUpload)
		{
			for (int i = 0; i < save.size() && i < download.size(); ++i)
				mFiles.add(new FTPUploadFile(client, save.get(i), download.get(i), overwriteOption, filter));
		}
		else
		{
			for (int i = 0; i < save.size() && i < download.size() && i < isDirectory.size(); ++i)
				mFiles.add(new FTPDownloadFile(client, save.get(i), download.get(i), isDirectory.get(i).booleanValue(), overwriteOption, filter, clientHost));
		}
	}

	/**
	 * Stops the loop, aborts the running transfer, empties the queue and the disconnect list, and
	 * drops the Context so no further broadcasts go out. Unlike unload, mCurrentTransfer is left
	 * in place.
	 */
	public void unloadPartial()
	{
		mPauseTransfer = false;
		mKeepRunning = false;
		mAbortCurrentTransfer = true;
		mIsTransferring = false;
		mEncounteredError = false;
		mForceDownloadStatusUpdate = false;
		mLock.lock();

		try
		{
			mWillSleep = false;
			mFiles.clear();
			mlstDisconnectHostOnCompletion.clear();
			mAppContext = null;
		}
		finally
		{
			mLock.unlock();
		}
		
		mIsTransferring = false;
	}
	
	/**
	 * Same as unloadPartial, but also forgets mCurrentTransfer.
	 */
	public void unload()
	{
		mCurrentTransfer = null;
		mPauseTransfer = false;
		mKeepRunning = false;
		mAbortCurrentTransfer = true;
		mIsTransferring = false;
		mEncounteredError = false;
		mForceDownloadStatusUpdate = false;
		mLock.lock();

		try
		{
			mWillSleep = false;
			mFiles.clear();
			mlstDisconnectHostOnCompletion.clear();
			mAppContext = null;
		}
		finally
		{
			mLock.unlock();
		}
	}

	/**
	 * Re-arms the flags and sets the broadcast Context while leaving the queue as it is. Only a
	 * thread whose run() is still looping picks up the change.
	 */
	public void reload(Context context)
	{
		mPauseTransfer = false;
		mKeepRunning = true;
		mAbortCurrentTransfer = false;
		mCurrentTransfer = null;
		mEncounteredError = false;
		mForceDownloadStatusUpdate = false;
		mLock.lock();

		try
		{
			mWillSleep = false;
			mAppContext = context;
		}
		finally
		{
			mLock.unlock();
		}
	}

	public void requestDownloadUpdate()
	{
		mForceDownloadStatusUpdate = true;
	}
	
	public boolean isTransferPaused()
	{
		return mPauseTransfer;
	}

	public void pauseTransfer()
	{
		mPauseTransfer = true;
	}

	public void resumeTransfer()
	{
		mPauseTransfer = false;
	}

	/**
	 * Effective only while an entry runs, since run() clears the flag when it takes the next
	 * entry.
	 */
	public void cancelCurrentTransfer()
	{
		mAbortCurrentTransfer = true;
	}

	/**
	 * Queued entries match when netPath contains their download path and the save path is equal.
	 * The running entry needs both paths equal. Example: netPath "/music/a.mp3" removes a queued
	 * "/music" entry if the save paths match.
	 */
	public void cancelTransfer(String netPath, String localPath)
	{
		mLock.lock();
		
		try
		{
			for (int i = 0; i < mFiles.size(); ++i)
			{
				if (mFiles.get(i).getClass() == FTPDownloadFile.class)
				{
					FTPDownloadFile currentFile = (FTPDownloadFile)mFiles.get(i);
					
					if (netPath.contains(currentFile.mDownloadPath))
						if (currentFile.mSavePath.equals(localPath))
						{
							mFiles.remove(i);
							// Steps back so the element that shifted into index i is checked too.
							--i;
						}
				}
			}

			if (mCurrentTransfer != null && mCurrentTransfer.getClass() == FTPDownloadFile.class)
			{
				FTPDownloadFile currentFile = (FTPDownloadFile)mCurrentTransfer;
				
				if (currentFile.mDownloadPath.equals(netPath))
					if (currentFile.mSavePath.equals(localPath))
						mAbortCurrentTransfer = true;
			}			
		}
		finally
		{
			mLock.unlock();
		}		
	}

	public void cancelTransfersAll()
	{
		mLock.lock();
		
		try
		{
			mFiles.clear();
			mAbortCurrentTransfer = true;
		}
		finally
		{
			mLock.unlock();
		}		
	}
	
	/**
	 * True while an entry is running or the queue is non-empty; the queue is only consulted when
	 * nothing is running.
	 */
	public boolean isTransferring()
	{
		boolean transferring = true;
		
		if (!mIsTransferring)
		{
			mLock.lock();
			
			try
			{
				if (mFiles.size() == 0)
					transferring = false;
			}
			finally
			{
				mLock.unlock();
			}		
		}
		
		return transferring;
	}
	
	/**
	 * If a transfer runs on a shared client, the result is whether the IDs match. Otherwise it is
	 * true only if the queue is non-empty and mCurrentFTPClient still matches clientID. During an
	 * "[|ftp|]" download, mCurrentFTPClient is null, so the result is false.
	 */
	public boolean isTransferringWithCurrentHost(int clientID)
	{
		boolean transferring = true;
		
		if (mIsTransferring && mCurrentFTPClient != null)
		{
			if (clientID != mCurrentFTPClient.getClientID())
				transferring = false;
		}
		else
		{		
			mLock.lock();
			
			try
			{
				if (mFiles.size() == 0 || mCurrentFTPClient == null)
					transferring = false;
				else if (clientID != mCurrentFTPClient.getClientID())
					transferring = false;
			}
			finally
			{
				mLock.unlock();
			}
		}
		
		return transferring;
	}

	public boolean getEncounteredError()
	{
		mLock.lock();

		try
		{
			return mEncounteredError;
		}
		finally
		{
			mLock.unlock();
		}
	}

	public void resetEncounteredError()
	{
		mLock.lock();

		try
		{
			mEncounteredError = false;
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	public boolean getWillSleep()
	{
		mLock.lock();

		try
		{
			return mWillSleep;
		}
		finally
		{
			mLock.unlock();
		}
	}

	/**
	 * The ID is acted on in disconnectUnusedFTPClient after a download on that client finishes.
	 * Adding the same ID twice is allowed.
	 */
	public void addDisconnectedFTPClient(int clientID)
	{
		mLock.lock();
		
		try
		{
			mlstDisconnectHostOnCompletion.add(clientID);			
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	/**
	 * "[|ftp|]" entries are ignored because they open their own connection and never use the
	 * passed client.
	 */
	public boolean isOrWillUseClientForTransfer(int clientID)
	{
		mLock.lock();
		
		try
		{
			if (mCurrentFTPClient != null)
			{
				if (mCurrentFTPClient.getClientID() == clientID)
					return true;
			}
			
			for (int i = 0; i < mFiles.size(); ++i)
			{
				if (mFiles.get(i).getClass() == FTPDownloadFile.class)
				{
					FTPDownloadFile currentFile = (FTPDownloadFile)mFiles.get(i);
					
					if (currentFile != null && currentFile.mClient != null)
						if (currentFile.mClient.getClientID() == clientID && !currentFile.mDownloadPath.startsWith("[|ftp|]"))
						{
							return true;
						}
				}
			}
			
			return false;
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	public void setupHandler(Handler pShowFailHandler)
	{
		mLockHandler.lock();
		mLockHandler.unlock();
	}

	public Handler getHandler()
	{
		return null;
	}

	/**
	 * Appends under mLock, so it can run while the download thread reads the queue.
	 */
	public void addDownload(FTPClientWithID client, String save, String download, boolean isDirectory, boolean filter, int overwriteOption, String clientHost)
	{
		mLock.lock();

		try
		{
			mFiles.add(new FTPDownloadFile(client, save, download, isDirectory, overwriteOption, filter, clientHost));
		}
		finally
		{
			mLock.unlock();
		}
		
	}

	public void addDownload(FTPClientWithID client, List<String> save, List<String> download, List<Boolean> isDirectory, boolean filter, int overwriteOption, String clientHost)
	{
		mLock.lock();

		try
		{
			for (int i = 0; i < save.size() && i < download.size() && i < isDirectory.size(); ++i)
			{
				mFiles.add(new FTPDownloadFile(client, save.get(i), download.get(i), isDirectory.get(i).booleanValue(), overwriteOption, filter, clientHost));
			}
		}
		finally
		{
			mLock.unlock();
		}
		
	}

	public int getRemainingFilesCount()
	{
		mLock.lock();
		
		try
		{
			return mFiles.size();
		}
		finally
		{
			mLock.unlock();
		}
	}

	public List<PendingDownloadFile> getRemainingFiles()
	{
		mLock.lock();

		try
		{
			LinkedList<PendingDownloadFile> lstFiles = new LinkedList<PendingDownloadFile>();

			for (int i = 0; i < mFiles.size(); ++i)
			{
				// Only queued downloads are listed. Other entries are skipped.
				if (mFiles.get(i).getClass() != FTPDownloadFile.class)
					continue;

				FTPDownloadFile currentFile = (FTPDownloadFile)mFiles.get(i);

				PendingDownloadFile newFile = new PendingDownloadFile(
						currentFile.mSavePath, currentFile.mDownloadPath);
				
				lstFiles.add(newFile);
			}

			return lstFiles;
		}
		finally
		{
			mLock.unlock();
		}
	}

	/**
	 * Creates the local directory, changes the client's working directory to download, lists it,
	 * and appends one entry per accepted child. The working-directory change is left in place on
	 * the client. Returns false after broadcasting any failure.
	 */
	private boolean discoverDirectory(FTPClientWithID client, String save, String download, int overwriteOption, boolean filter, String clientHost)
	{
		boolean rVal = true;

		try
		{
			File curDirectory = new File(save);
			curDirectory.mkdirs();

			if (!mAbortCurrentTransfer)
			{
				Log.i("NAP", "Discovering FTP Directory: " + download);
				
				client.changeDirectory(download);
				FTPFile[] dirFiles = client.list();

				for (int i = 0; i < dirFiles.length; ++i)
				{
					if (!isLocalChildName(dirFiles[i].getName()))
						continue; /* Skip entries that do not name a file inside this directory */

					String curFileName = save;

					// Joins with exactly one slash. Both "/sdcard/Music" and "/sdcard/Music/" with
					// "a.mp3" give "/sdcard/Music/a.mp3".
					if (!curFileName.endsWith("/"))
						curFileName += "/" + dirFiles[i].getName();
					else
						curFileName += dirFiles[i].getName();

					String curDownloadFileName = download;

					if (!curDownloadFileName.endsWith("/"))
						curDownloadFileName += "/" + dirFiles[i].getName();
					else
						curDownloadFileName += dirFiles[i].getName();

					boolean isDirectory = false;

					// ftp4j types: 0 file, 1 directory, 2 link. Links are queued as directories
					// and get listed later.
					if (dirFiles[i].getType() == 1 || dirFiles[i].getType() == 2)
						isDirectory = true;

					if (dirFiles[i].getType() == 0 && filter && !SongLoader.isSong(dirFiles[i].getName()))
						continue; /* Skip this file */

					// A cancel stops further queuing; children already queued stay in the queue.
					if (mAbortCurrentTransfer)
						break;

					// Children are appended to the shared queue under mLock, because other
					// threads may add or remove entries at the same time.
					mLock.lock();

					try
					{
						mFiles.add(new FTPDownloadFile(
										client, curFileName, curDownloadFileName, isDirectory, overwriteOption, filter, clientHost));
					}
					finally
					{
						mLock.unlock();
					}
				}

				Log.i("NAP", "Finished Discovering FTP Directory.");
			}
		}
		catch (FTPException ex)
		{
			rVal = false;

			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext	!= null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_PATH", download);

					// Timeout and broken-pipe messages also drop the queued entries for the shared
					// client's host.
					if (ex.getMessage().equalsIgnoreCase("Login authentication failed"))
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Failed because the login details were rejected.");
					else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe"))
					{
						removeMatchingPendingDownloads();
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The FTP Connection has timed out.");
					}
					else
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + ex.getMessage());

					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}
		catch (Exception ex)
		{
			rVal = false;

			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext	!= null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + ex.getMessage());
					newIntent.putExtra("DOWNLOAD_PATH", download);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}

		return rVal;
	}

	/**
	 * Accepts only a name that is non-empty, not "." or "..", and free of '/', the platform
	 * separator and NUL. For example, "a.mp3" passes and "../x" fails, so the joined path stays a
	 * direct child of the save directory.
	 */
	private static boolean isLocalChildName(String name)
	{
		if (name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
			return false;

		return name.indexOf('/') == -1 && name.indexOf(File.separatorChar) == -1 && name.indexOf('\0') == -1;
	}

	/**
	 * downloadName is what the client requests, while download appears in broadcasts and the
	 * playlist address; for shared-client entries they are equal. The finally block always
	 * broadcasts COMPLETE, including after failures, directory listings and the no-internet
	 * return.
	 */
	private void doDownload(FTPClientWithID client, String save, String downloadName, String download, boolean isDirectory, int overwriteOption, boolean filter, String clientHost)
	{
		PowerManager.WakeLock wakeLock = null;
		FileOutputStream fOutputStream = null;

		try
		{
			// With no connection, the whole queue is dropped rather than each entry failing in
			// turn.
			if (!DeviceInfo.isInternetAvailable(mAppContext, "FTP Download"))
			{
				mLockHandler.lock();

				try
				{
					mFiles.clear();

					if (mAppContext	!= null)
					{
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_PATH", downloadName);
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "No Internet Connection is Available. Mobile Data Use may be Disabled.");
						mAppContext.sendBroadcast(newIntent);
					}
				}
				finally
				{
					mLockHandler.unlock();
				}

				return;
			}

			PowerManager pMan = DeviceInfo.getPowerManager(mAppContext);

			if (pMan != null)
			{
				wakeLock = pMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Download Lock");
				wakeLock.acquire();
			}

			// With overwriteMode at 1, the first branch below is taken and writes the local file
			// from the start.
			int overwriteMode = 1;

			if (!isDirectory)
			{
				long localFileSize = 0L;
				long fileSize = client.fileSize(downloadName);

				// A fresh write truncates any existing local file, and localFileSize stays 0, so
				// the listener's progress starts from zero.
				if (overwriteMode == 1 || !client.isResumeSupported())
				{
					File destinationTest = new File(save);

					if (overwriteMode == 0 && destinationTest.exists() && mAppContext != null)
					{
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "This FTP Server does not support Resume.");
						newIntent.putExtra("DOWNLOAD_PATH", downloadName);
						mAppContext.sendBroadcast(newIntent);
					}

					destinationTest.createNewFile();
					fOutputStream = new FileOutputStream(save, false);
				}
				else /* Resume the transfer if it exists. */
				{
					File destinationTest = new File(save);

					if (!destinationTest.exists() || destinationTest.length() > fileSize || fileSize < 0L)
					{
						fOutputStream = new FileOutputStream(save, false);
					}
					else
					{
						fOutputStream = new FileOutputStream(save, true);
						localFileSize = destinationTest.length();
					}
				}

				FTPDownloadListener newDownloadListener = new FTPDownloadListener();
				newDownloadListener.mLocalFile = save;
				newDownloadListener.mDownloadFile = download;
				newDownloadListener.mFileSize = fileSize;
				newDownloadListener.mTotalBytesTransferred = localFileSize;
				// Used only as a carrier for the username and password (empty domain) that
				// completed() puts into the playlist address.
				newDownloadListener.mLogin = new NtlmPasswordAuthentication("", client.getUsername(), client.getPassword());
				newDownloadListener.mPassive = client.isPassive();
				newDownloadListener.mPortNumber = client.getPort();
				newDownloadListener.mClient = client;

				// A cancel already set skips the transfer; the stream is still closed in finally.
				if (!mAbortCurrentTransfer)
				{
					mLockHandler.lock();

					try
					{
						if (mAppContext != null)
						{
							Intent newIntent = new Intent();
							newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
							newIntent.putExtra("DOWNLOAD_PATH", download);
							newIntent.putExtra("SAVE_PATH", save);
							newIntent.putExtra("FILE_SIZE", fileSize);
							newIntent.putExtra("TRANSFER_SIZE", 0L);
							newIntent.putExtra("TRANSFER_SPEED", 0.0f);
							mAppContext.sendBroadcast(newIntent);
						}

					}
					finally
					{
						mLockHandler.unlock();
					}

					// Without resume support, progress is reset and ftp4j writes to the File
					// itself.
					if (client.isResumeSupported())
					{
						client.download(downloadName, fOutputStream, localFileSize, newDownloadListener);
					}
					else /* Failover if resume is not supported. */
					{
						newDownloadListener.mTotalBytesTransferred = 0L;
						File fSave = new File(save);
						fSave.createNewFile();
						client.download(downloadName, fSave, newDownloadListener);
					}					
				}

				// Cleared after each file so the next queued entry is not cancelled.
				mAbortCurrentTransfer = false;
			}
			else
				discoverDirectory(client, save, downloadName, overwriteMode, filter, clientHost);
		}
		catch (InterruptedIOException ex)
		{
			// ClosedByInterruptException (next handler) and FTPAbortedException are swallowed, so
			// interrupts of the channel and user cancels produce no failure message.
			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer was interrupted.");
					newIntent.putExtra("DOWNLOAD_PATH", downloadName);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}
		catch (ClosedByInterruptException ex)
		{

		}
		catch (FileNotFoundException ex)
		{
			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of file is not writable: " + save);
					newIntent.putExtra("DOWNLOAD_PATH", downloadName);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}
		catch (FTPAbortedException ex)
		{

		}
		catch (FTPException ex)
		{
			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_PATH", downloadName);

					// Any message mentioning login, "log in" or "no entry found" is reported as
					// rejected credentials.
					if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || 
							ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login")
							|| ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in")
							|| ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no entry found"))
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Failed because the login details were rejected.");
					else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe"))
					{
						removeMatchingPendingDownloads();
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The FTP Connection has timed out.");
					}
					else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory"))
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "Unable to access specified directory or file. It may not exist or you may not have permission to access it.");
					else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("eacces"))
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of file is not writable: " + save);
					else
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + ex.getMessage());

					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}
		catch (SocketException ex)
		{
			// A socket fault asks receivers to reconnect the shared client's host and drops that
			// host's queued entries before the failure is reported.
			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext != null && mCurrentFTPClient != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_FTP_RECONNECT");
					newIntent.putExtra("NAP_INTENT_FILTER_DOWNLOAD_FTP_RECONNECT", mCurrentFTPClient.getHost());
					mAppContext.sendBroadcast(newIntent);
				}

				removeMatchingPendingDownloads();

				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + ex.getMessage());
					newIntent.putExtra("DOWNLOAD_PATH", downloadName);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}
		catch (Exception ex)
		{
			mLockHandler.lock();

			try
			{
				mEncounteredError = true;

				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_PATH", downloadName);
					
					// "ftpconnection closed" also drops the queued entries, but with a
					// server-terminated message.
					if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe")
							|| ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
					{
						removeMatchingPendingDownloads();
						if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
							newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The FTP Connection has been terminated by the server.");
						else
							newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The FTP Connection has timed out.");
					}
					else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("eacces"))						
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The parent directory of file is not writable: " + save);
					else
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + ex.getMessage());

					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}
		finally
		{
			if (fOutputStream != null)
			{
				try
				{
					fOutputStream.close();
				}
				catch (IOException exClose)
				{
				}
			}

			// Sent on every path, so receivers can clear the entry's progress display even after a
			// failure.
			if (mAppContext	!= null)
			{
				Intent newIntent = new Intent();
				newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_COMPLETE");
				newIntent.putExtra("DOWNLOAD_PATH", download);			
				newIntent.putExtra("SAVE_PATH", save);				
				mAppContext.sendBroadcast(newIntent);
			}

			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		}
	}

	/**
	 * Parses the address into connection details, a host part before "[|RDir|]" and a remote path
	 * after it. It connects, logs in (anonymous unless the details carry a login) and changes to
	 * the path's parent directory. Example: "host[|RDir|]/music/a.mp3" connects to "host" and
	 * changes to "/music", while "/a.mp3" or a path ending in '/' changes to "/". Returns null
	 * after any failure.
	 */
	private FTPClientWithID processFTPConnect(String ftpRemoteAddress)
	{
		String strTemp;
		String strError = "";

		strTemp = "";

		try
		{
			FTPClientWithID newConnection = new FTPClientWithID();
			FTPDetails ftpDetails = RemoteNetworkUtils.ftpReadDetails(ftpRemoteAddress);
			// Sends NOOP on the control connection after 20 s of inactivity so the server keeps it
			// open during long transfers.
			newConnection.setAutoNoopTimeout(20000L);
			newConnection.setPassive(ftpDetails.mPassive);
			newConnection.setType(FTPClient.TYPE_AUTO);
			String currentAddress = RemoteNetworkUtils.removeDetails(ftpRemoteAddress);
			int ftpDirectoryLocation = currentAddress.indexOf("[|RDir|]");			
			String strUsername = "anonymous";
			String strPassword = "noreply@loginemail.com";

			// Without a usable marker, the invalid address is broadcast and the method falls
			// through to return null. strTemp stays empty, so no second message follows.
			if (ftpDirectoryLocation == -1 || ftpDirectoryLocation == currentAddress.length() - 1)
			{
				mLockHandler.lock();

				try
				{
					mEncounteredError = true;

					if (mAppContext != null)
					{
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", "Invalid FTP Address: " + currentAddress);
						newIntent.putExtra("DOWNLOAD_PATH", RemoteNetworkUtils.removeDetails(ftpRemoteAddress));
						mAppContext.sendBroadcast(newIntent);
					}
				}
				finally
				{
					mLockHandler.unlock();
				}
			}
			else
			{
				String ftpConnectAddress = currentAddress.substring(0, ftpDirectoryLocation);
				String ftpDirectoryPath = currentAddress.substring(ftpDirectoryLocation + "[|RDir|]".length());

				int lastDirectoryPos = ftpDirectoryPath.lastIndexOf('/');

				if (lastDirectoryPos == -1 || lastDirectoryPos == ftpDirectoryPath.length() - 1)
					ftpDirectoryPath = "/";
				else
				{
					String temp = ftpDirectoryPath.substring(lastDirectoryPos + 1);
					ftpDirectoryPath = (lastDirectoryPos == 0) ? "/" : ftpDirectoryPath.substring(0, lastDirectoryPos);
				}

				newConnection.connect(ftpConnectAddress, ftpDetails.mPortNumber);

				if (ftpDetails.mLoginDetails != null)
				{
					strUsername = ftpDetails.mLoginDetails.getUsername();
					strPassword = ftpDetails.mLoginDetails.getPassword();
					newConnection.login(strUsername, strPassword);
				}
				else
					newConnection.login(strUsername, strPassword);

				newConnection.changeDirectory(ftpDirectoryPath);

				try
				{
					// A failure here is only logged; the connection is still returned.
					newConnection.getConnector().setReadTimeout(12);
				}
				catch(Exception ex)
				{
					Log.e("NAP", ex.getMessage() + " Source: Set FTP Timeout Failed");
				}

				return newConnection;
			}
		}
		catch (FTPException ex)
		{
			// strTemp only decides whether a failure is broadcast; the broadcast text uses the raw
			// message kept in strError.
			if (ex.getMessage().equalsIgnoreCase("Login authentication failed") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in"))
				strTemp = "Message: Bad Login Details.";
			else if (ex.getMessage().equalsIgnoreCase("Socket is not connected"))
				strTemp = "Message: Timed out trying to connect to FTP Server.";
			else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe")
					|| ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
			{
				if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
					strTemp = "Message: The FTP Connection has been terminated by the server.";
				else
					strTemp = "Message: The FTP Connection has timed out.";
			}
			else if (ex.getCode() == 550 || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("failed to change directory"))
				strTemp = "Message: Unable to access specified directory or file. It may not exist or you may not have permission to access it.";
			else
				strTemp = "Message: " + ex.getMessage();

			strError = ex.getMessage();
		}
		catch (InterruptedIOException ex)
		{
		}
		catch (ClosedByInterruptException ex)
		{
		}
		catch (Exception ex)
		{
			if (ex.getMessage().equalsIgnoreCase("Socket is not connected"))
				strTemp = "Message: Timed out trying to connect to FTP Server.";
			else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe")
					|| ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
			{
				if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("ftpconnection closed"))
					strTemp = "Message: The FTP Connection has been terminated by the server.";
				else
					strTemp = "Message: The FTP Connection has timed out.";
			}
			else
				strTemp = "Message: " + ex.getMessage();

			strError = ex.getMessage();
		}

		// Interrupted connects leave strTemp unset, so they return null without any message.
		if (strTemp != "")
		{
			mLockHandler.lock();
			
			try
			{
				mEncounteredError = true;

				if (mAppContext != null)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
					newIntent.putExtra("DOWNLOAD_FAILED_REASON", "FTP Transfer Error: " + strError);
					newIntent.putExtra("DOWNLOAD_PATH", RemoteNetworkUtils.removeDetails(ftpRemoteAddress));
					mAppContext.sendBroadcast(newIntent);
				}
			}
			finally
			{
				mLockHandler.unlock();
			}
		}

		return null;
	}

	/**
	 * Drops the queued entries of the shared client's host. A download with its own connection
	 * leaves no shared client, and then nothing is dropped.
	 */
	private void removeMatchingPendingDownloads()
	{
		if (mCurrentFTPClient == null)
			return;

		String clientHost = mCurrentFTPClient.getHost();
		mLock.lock();
		
		try
		{
			for (int i = 0; i < mFiles.size(); ++i)
			{
				if (mFiles.get(i).getClass() == FTPDownloadFile.class)
				{
					FTPDownloadFile currentFile = (FTPDownloadFile)mFiles.get(i);
					
					if (currentFile != null && currentFile.mClient != null)
					{
						// Matches by host string, not client ID, so queued entries of any client
						// on the same host are dropped. "[|ftp|]" entries are kept.
						if (currentFile.mClientHost.equals(clientHost) && !currentFile.mDownloadPath.startsWith("[|ftp|]"))
						{
							mFiles.remove(i);
							--i;
						}
					}
				}
			}
		}
		finally
		{
			mLock.unlock();
		}			
	}

	/**
	 * For each listed ID equal to this client's, the ID is removed and the client disconnected
	 * only when no queued shared-client entry still uses it. Example: list [7] with another entry
	 * queued on client 7 keeps the connection until that entry finishes.
	 */
	public void disconnectUnusedFTPClient(FTPClientWithID currentDownloadClient)
	{
		mLock.lock();

		try
		{
			for (int i = 0; i < mlstDisconnectHostOnCompletion.size(); ++i)
			{
				if (currentDownloadClient != null && currentDownloadClient.getClientID() ==	mlstDisconnectHostOnCompletion.get(i).intValue())
				{
					boolean foundMatchingHost = false;
					
					for (int x = 0; x < mFiles.size(); ++x)
					{
						if (mFiles.get(x).getClass() == FTPDownloadFile.class)
						{
							FTPDownloadFile currentFile = (FTPDownloadFile)mFiles.get(x);
							
							if (currentFile != null && currentFile.mClient != null)
								if (currentFile.mClient.getClientID() == mlstDisconnectHostOnCompletion.get(i).intValue() && !currentFile.mDownloadPath.startsWith("[|ftp|]"))
								{
									foundMatchingHost = true;
									break; /* Another pending download is using this client. Jump to next FTP Host */ 
								}
						}									
					}
					
					if (!foundMatchingHost)
					{
						mlstDisconnectHostOnCompletion.remove(i);
						// Steps back after removal, so a duplicate ID further on is still checked.
						--i;
						
						try
						{
							if (currentDownloadClient.isConnected())
							{
								currentDownloadClient.abortCurrentDataTransfer(false);
								currentDownloadClient.disconnect(true);
							}
						}
						catch (Exception ex)
						{
							Log.e("NAP", ex.getMessage() + " Source: Disconnect Unused FTP Download Client.");
						}
					}
				}
			}
		}
		finally
		{
			mLock.unlock();
		}
	}

	@Override
	public void run()
	{
		PowerManager.WakeLock wakeLock = null;
		WifiManager.WifiLock mWifiLock = null;

		// The queue size is read without mLock here but checked again under it. The thread ends as
		// soon as the queue is empty.
		while (mKeepRunning && mFiles.size() != 0)
		{
			try
			{
				FTPDownloadFile newDownload = null;

				mLock.lock();

				try
				{
					if (mFiles.size() != 0)
					{
						// Non-download entries at the head are removed without action. The wake
						// and Wi-Fi locks are created once, re-acquired whenever they are not
						// held, and kept across entries until the loop ends.
						if (mFiles.get(0).getClass() == FTPDownloadFile.class)
						{
							try
							{
								if (wakeLock == null || (wakeLock != null && !wakeLock.isHeld()))
									if (wakeLock != null)
										wakeLock.acquire();
									else if (mAppContext != null)
									{
										PowerManager powerMan = (PowerManager)mAppContext.getSystemService("power");

										if (powerMan != null)
										{
											wakeLock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FTP Download Lock");
											wakeLock.acquire();
										}
									}
							}
							catch (Exception exAcqLock)
							{

							}

							try
							{
								if (mWifiLock == null || (mWifiLock != null && !mWifiLock.isHeld()))
									if (mWifiLock != null)
										mWifiLock.acquire();
									else if (mAppContext != null)
									{
										WifiManager wifiMan = (WifiManager)mAppContext.getSystemService("wifi");

										if (wifiMan != null)
										{
											mWifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, "FTP LAN Download Lock");
											mWifiLock.acquire();
										}
									}
							}
							catch (Exception ex)
							{
								Log.e("NAP", "Wifi Lock: " + ex.getMessage());
							}

							// The entry is taken and the abort flag cleared in one mLock section,
							// so cancelTransfer sees either a queued entry or the current one.
							mIsTransferring = true;
							newDownload = (FTPDownloadFile)mFiles.get(0);
							mCurrentTransfer = newDownload;
							mFiles.remove(0);
							mAbortCurrentTransfer = false;

							if (newDownload != null && !newDownload.mDownloadPath.startsWith("[|ftp|]"))
							{
								mCurrentFTPClient = newDownload.mClient;
								mCurrentFTPHost = newDownload.mClientHost;
							}
						}
						else
							mFiles.remove(0);
					}
				}
				finally
				{
					mLock.unlock();
				}

				if (newDownload != null)
				{
					if (mAppContext != null)
					{
						Intent requestPendingDownload = new Intent();
						requestPendingDownload.setAction("NAP_INTENT_FILTER_DOWNLOAD_REQUEST_PENDING");
						mAppContext.sendBroadcast(requestPendingDownload);
					}

					// A marker entry gets its own connection, already changed into the file's
					// parent directory, so only the last path segment is requested. For example,
					// ".../music/a.mp3" becomes "a.mp3", while a path ending in '/' is kept whole.
					if (newDownload.mDownloadPath.startsWith("[|ftp|]"))
					{
						FTPClientWithID newFTPClient = this.processFTPConnect(RemoteNetworkUtils.ftpRemoveDelimiter(newDownload.mDownloadPath));
						String ftpFile = RemoteNetworkUtils.removeDetails(newDownload.mDownloadPath);
						int ftpDirectoryLocation = ftpFile.indexOf("[|RDir|]");

						if (ftpDirectoryLocation != -1 && ftpDirectoryLocation != ftpFile.length() - 1)
						{
							String ftpDirectoryPath = ftpFile.substring(ftpDirectoryLocation + "[|RDir|]".length());

							int lastDirectoryPos = ftpDirectoryPath.lastIndexOf('/');

							if (lastDirectoryPos == -1 || lastDirectoryPos == ftpDirectoryPath.length() - 1)
								ftpDirectoryPath = ftpDirectoryPath;
							else
							{
								String temp = ftpDirectoryPath.substring(lastDirectoryPos + 1);
								ftpDirectoryPath = temp;
							}
							
							ftpFile = ftpDirectoryPath;
						}

						if (newFTPClient != null)
							doDownload(newFTPClient, newDownload.mSavePath, ftpFile, RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.removeDetails(newDownload.mDownloadPath)), newDownload.mIsDirectory, newDownload.mOverwriteOption, newDownload.mFilter, newFTPClient.getHost());

						// The per-entry connection is closed after each entry, whatever the
						// outcome.
						if (newFTPClient != null)
						{
							try
							{
								newFTPClient.abortCurrentDataTransfer(false);
								newFTPClient.disconnect(true);
							}
							catch (Exception exFTPDisconnect)
							{
							}
						}
					}
					else
					{
						mLock.lock();
						
						try
						{
							mCurrentFTPClient = newDownload.mClient;
							mCurrentFTPHost = newDownload.mClientHost;
						}
						finally
						{
							mLock.unlock();
						}						
						
						// An entry whose client has disconnected is reported and dropped without a
						// retry.
						if (newDownload.mClient.isConnected())
						{						
							doDownload(newDownload.mClient, newDownload.mSavePath, newDownload.mDownloadPath, newDownload.mDownloadPath, newDownload.mIsDirectory, newDownload.mOverwriteOption, newDownload.mFilter, newDownload.mClientHost);
							// Runs after every shared-client download so a client listed by
							// addDisconnectedFTPClient is closed once its last queued entry is
							// done.
							disconnectUnusedFTPClient(newDownload.mClient);
						}
						else
						{
							mLock.lock();

							try
							{
								if (mAppContext != null)
								{
									Intent requestPendingDownload = new Intent();
									requestPendingDownload.setAction("NAP_INTENT_FILTER_DOWNLOAD_REQUEST_PENDING");
									mAppContext.sendBroadcast(requestPendingDownload);
								}
							}
							finally
							{
								mLock.unlock();
							}
							
							mLockHandler.lock();

							try
							{
								if (mAppContext != null)
								{
									Intent newIntent = new Intent();
									newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
									newIntent.putExtra("DOWNLOAD_FAILED_REASON", "The FTP Server has been disconnected. Reconnect and try the transfer again.");
									newIntent.putExtra("DOWNLOAD_PATH", RemoteNetworkUtils.removeDetails(newDownload.mDownloadPath));
									mAppContext.sendBroadcast(newIntent);
								}
							}
							finally
							{
								mLockHandler.unlock();
							}						
						}
					}					

					mIsTransferring = false;
					mCurrentTransfer = null;
					
					mLock.lock();

					try
					{
						mCurrentFTPClient = null;
						mCurrentFTPHost = "";
					}
					finally
					{
						mLock.unlock();
					}
				}
			}
			catch (Exception ex)
			{
				mIsTransferring = false;
				mCurrentTransfer = null;

				mLock.lock();

				try
				{
					mWillSleep = false;
				}
				finally
				{
					mLock.unlock();
				}

				mLockHandler.lock();

				try
				{
					if (mAppContext != null)
					{
						String strTemp = ex.getMessage();

						if (strTemp == null)
							strTemp = "FTP Download failed after encountering an unknown error.";

						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
						newIntent.putExtra("DOWNLOAD_FAILED_REASON", strTemp);
						newIntent.putExtra("DOWNLOAD_PATH", "");
						mAppContext.sendBroadcast(newIntent);
					}
				}
				finally
				{
					mLockHandler.unlock();
				}
			}
		}

		// Released only after the loop, so the device stays awake and Wi-Fi stays up for the whole
		// queue.
		if (wakeLock != null && wakeLock.isHeld()) 
			wakeLock.release();

		if (mWifiLock != null && mWifiLock.isHeld())
			mWifiLock.release();
	}
}
