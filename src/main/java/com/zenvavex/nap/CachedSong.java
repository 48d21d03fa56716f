/*
 * Describes one song cached from a network address to a local file, with download progress and
 * removal flags, and can be serialized. Each instance takes the next number from a static counter
 * as its id. makeFile creates an empty file under the app's external-storage cache folder and
 * records its path, which stillValid and getParentDirectories then read.
 */
package com.zenvavex.nap;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class CachedSong implements Serializable
{
	/*
	 *	Data Members 
	 */
	private static final long serialVersionUID = 7340517304720840041L;
	/**
	 * Being static, it is not part of the serialized state and restarts at 0 in a new process, so
	 * ids are unique only among songs created in one run.
	 */
	protected static int mLastID = 0;
	
	public String mNetworkAddress;
	public String mLocalFilePath;
	public boolean mDownloadComplete;
	public long mDownloadedAmount;
	public int mCachedID;
	public boolean mRemoveFile;
	public boolean mRemoveFileButDontDelete;
	private boolean mIsCurrentlyPreloading;
	

	/*
	 *	Constructor 
	 */
	public CachedSong()
	{
		mNetworkAddress = "";
		mLocalFilePath = "";
		mDownloadComplete = false;
		mDownloadedAmount = 0;
		mCachedID = 0;
		mRemoveFile = false;
		mRemoveFileButDontDelete = false;
		mIsCurrentlyPreloading = false;
		
		// Overwrites the zero set above; ids run 0, 1, 2 in creation order.
		mCachedID = mLastID;
		mLastID++;
	}
	
	/*
	 *	Methods 
	 */
	public void setPreloading(boolean pPreload)
	{
		mIsCurrentlyPreloading = pPreload;
	}
	public boolean isPreloading()
	{
		return mIsCurrentlyPreloading;
	}
	/**
	 * File.getParent returns null when the path has no separator, so callers can get null here; on
	 * an exception the full path is returned instead.
	 */
	public String getParentDirectories()
	{
		String retVal = "";
		try
		{
			File newFile = new File(mLocalFilePath);
			retVal = newFile.getParent();
		}
		catch(Exception ex)
		{
			Log.e("NAP", ex.getMessage() + " Source: CachedSong");
			retVal = mLocalFilePath;
		}
		return retVal;
	}
	/**
	 * Does nothing when external storage is unavailable, leaving mLocalFilePath unchanged.
	 */
	public void makeFile()
	{
		if(SongLoader.isExternalStorageAvailable())
		{
			File externDir = Environment.getExternalStorageDirectory();
			File saveDir = new File(externDir.getPath()
					+ "/Android/data/com.zenvavex.nap/files/cache");
			
			String localFileName = "";
			if("".equals(mLocalFilePath))
			{
				int lastDirPos = mNetworkAddress.lastIndexOf("/");
				if(lastDirPos != -1 && lastDirPos != mNetworkAddress.length()-1)
					localFileName = RemoteNetworkUtils.removeLoginDetails(
							mNetworkAddress.substring(lastDirPos, mNetworkAddress.length()));

				if(localFileName == "")
					localFileName = "StreamingSong_" + Streaming.mCacheID++ + ".mp3";
			}
			else
				localFileName = mLocalFilePath;

			try
			{
				saveDir.mkdirs();
				File saveFile = new File(FileUtils.joinPaths(saveDir.getPath(), localFileName));
				saveFile.createNewFile();
				// The path is stored only on the first call, so later calls reuse the same file.
				if("".equals(mLocalFilePath))
					mLocalFilePath = saveFile.getPath();
			}
			catch(IOException ex)
			{
				Log.e("NAP", ex.getMessage());
			}
		}
	}
	public boolean stillValid()
	{
		File localFile = new File(mLocalFilePath);
		return localFile.exists();
	}

}
