/*
 * Holds one synced file's record: file ID, owning sync ID, path, size and modification value, with
 * -1, "" or 0 when unset.
 */
package com.zenvavex.nap;

public class SyncFile {
	public int mFileID = -1;
	public int mSyncID = -1;
	public String mFilePath = "";
	public int mFileSize = -1;
	public int mFileModificationDate = 0;
	
	public SyncFile() {
	}

	public SyncFile(int pFileID, int pSyncID, String pFilePath, int pFileSize, int pFileModificationDate) {
		mFileID = pFileID;
		mSyncID = pSyncID;
		mFilePath = pFilePath;
		mFileSize = pFileSize;
		mFileModificationDate = pFileModificationDate;
	}
}
