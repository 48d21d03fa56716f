/*
 * Holds one snapshot of transfer progress for display: the remote and local file names, total
 * size, bytes transferred, speed, remaining file count, and the mUpload and mFTP_HTTP flags. The
 * six-argument constructor sets both flags to false, while the eight-argument constructor takes
 * them from the caller.
 */
package com.zenvavex.nap;

public class TransferDialogMessage {
	public String	mRemoteFile = "";
	public String	mLocalFile = "";
	public Long		mSize = (long) 0;
	public Long		mTransferred = (long) 0;
	public Integer	mSpeed = 0;
	public Integer	mRemainingFiles = 0;
	public boolean  mFTP_HTTP = false;
	public boolean	mUpload = false;
		
	public TransferDialogMessage(String pRemoteFile, String pLocalFile, Long pSize, Long pTransferred, Integer pSpeed, Integer pRemainingFiles) {
		mFTP_HTTP = false;
		mUpload = false;
		mRemoteFile = pRemoteFile;
		mLocalFile = pLocalFile;
		mSize = pSize;
		mTransferred = pTransferred;
		mSpeed = pSpeed;
		mRemainingFiles = pRemainingFiles;
	}
	
	public TransferDialogMessage(boolean pUpload, boolean pFTP_HTTP, String pRemoteFile, String pLocalFile, Long pSize, Long pTransferred, Integer pSpeed, Integer pRemainingFiles) {
		mUpload = pUpload;
		mFTP_HTTP = pFTP_HTTP;
		mRemoteFile = pRemoteFile;
		mLocalFile = pLocalFile;
		mSize = pSize;
		mTransferred = pTransferred;
		mSpeed = pSpeed;
		mRemainingFiles = pRemainingFiles;
	}
}
