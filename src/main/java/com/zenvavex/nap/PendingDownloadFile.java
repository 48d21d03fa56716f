/*
 * Serializable record of one pending download, holding the save path and the download path as
 * public fields set by the constructor.
 */
package com.zenvavex.nap;

import java.io.Serializable;

public class PendingDownloadFile implements Serializable {
	private static final long serialVersionUID = 1239963240L;
	
	public String mSavePath = "";
	public String mDownloadPath = "";
	
	public PendingDownloadFile(String pSavePath, String pDownloadPath) {
		mSavePath = pSavePath;
		mDownloadPath = pDownloadPath;
	}
}
