/*
 * Holds one sync profile's settings and its error messages. The full constructor takes values as
 * they come from storage: int flags become booleans, where 0 is false and any other value is true,
 * and one delimited string is split into the error list. GetErrorsAsString joins the list back
 * into that delimited form, and GetErrorsAsArray copies it for display.
 */
package com.zenvavex.nap;

import java.util.LinkedList;
import java.util.List;

public class SyncProfile {
	/**
	 * Separates error messages in the stored string. It has no regex special characters, so
	 * String.split treats it literally.
	 */
	public static final String ERROR_DELIMITER = ";;Error;;";
	
	public int mSyncID = -1;
	public String mSyncName = "";
	public int mSyncMode = 0;
	public int mSyncTime = 0;
	public int mSyncInterval = 0;
	public boolean mIncludeSubDirectories = true;
	public String mLocalDirectory = "";
	public boolean mFTPMode = false;
	public String mRemoteDirectory = "";
	public long mLastSyncTime = 0;
    public long mScheduledLastSyncTime = 0;
    public boolean mFTPMobileData = false; // true = FTP Mobile Data, false = FTP WiFi only
	public boolean mSyncEnabled = true;
	public List<String> mErrors = new LinkedList<String>();
	public int mSyncDownloadTagMode = 0;
		
	public SyncProfile() {
	}

	public SyncProfile(int pSyncID, String pSyncName, int pSyncMode, int pSyncTime, int pSyncInterval, int pIncludeSubDirectories, String pLocalDirectory, int pFTPMode, String pRemoteDirectory, long pLastSyncTime, String pErrors, long pScheduledLastSyncTime, int pFTPMobileData, int pSyncEnabled, int pSyncDownloadTagsMode) {
		mSyncID = pSyncID;
		mSyncName = pSyncName;
		mSyncMode = pSyncMode;
		mSyncTime = pSyncTime;
		mSyncInterval = pSyncInterval;
		// Same 0 means false, anything else means true rule as the other int flags below.
		if (pIncludeSubDirectories == 0) {
			mIncludeSubDirectories = false;
		} else {
			mIncludeSubDirectories = true;
		}
		if (pFTPMode == 0) {
			mFTPMode = false;
		} else {
			mFTPMode = true;
		}
		mLocalDirectory = pLocalDirectory;
		mRemoteDirectory = pRemoteDirectory;
		mLastSyncTime = pLastSyncTime;
		mScheduledLastSyncTime = pScheduledLastSyncTime;
		if (pFTPMobileData == 0) {
			mFTPMobileData = false;
		} else {
			mFTPMobileData = true;
		}
		if (pSyncEnabled == 0) {
			mSyncEnabled = false;
		} else {
			mSyncEnabled = true;
		}
		mSyncDownloadTagMode = pSyncDownloadTagsMode;
		// Example: "a;;Error;;b;;Error;;" splits into "a" and "b" because split drops trailing
		// empty strings. An empty pErrors still gives one empty entry.
		String[] arrErrors = pErrors.split(ERROR_DELIMITER);
		for (int i=0;i<arrErrors.length;i++) {
			mErrors.add(arrErrors[i]);
		}
	}

	public void AddError(String pString) {
		mErrors.add(pString);
	}
	
	public void ClearErrors() {
		mErrors.clear();
	}
	
	/**
	 * Appends the delimiter after every message, so the output splits back into the same list in
	 * the constructor. No errors gives "".
	 */
	public String GetErrorsAsString() {
		String strErrors = "";
		for (int i=0;i<mErrors.size();i++) {
			strErrors += mErrors.get(i) + ERROR_DELIMITER;
		}
		return strErrors;
	}
	
	public String[] GetErrorsAsArray() {
		String[] arrErrors = new String[mErrors.size()];
		for (int i=0;i<mErrors.size();i++) {
			arrErrors[i] = mErrors.get(i);
		}
		return arrErrors;
	}
}
