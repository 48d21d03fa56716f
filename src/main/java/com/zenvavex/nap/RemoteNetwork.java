/*
 * Declares one static NTLM credential shared by all instances, plus per-instance null-initialized
 * references for LAN, FTP and HTTP network helpers.
 */
package com.zenvavex.nap;

import it.sauronsoftware.ftp4j.FTPClient;

import jcifs.smb.NtlmPasswordAuthentication;

public class RemoteNetwork {

	private static NtlmPasswordAuthentication mLANLoginDetails = null;
	
	private LANDownloadNetwork mLANDownloads = null;
	private LANRetrieveNetwork mLANRetrieve  = null;
	
	private FTPClient mCurrentFTPClient 	 = null;
	private FTPRetrieveNetwork mFTPRetrieve  = null;
	private FTPDownloadNetwork mFTPTransfer  = null;
	
	private HTTPDownloadNetwork mHTTPDownload = null;
}
