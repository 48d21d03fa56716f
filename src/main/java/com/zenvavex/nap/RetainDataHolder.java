/*
 * Public holder of browsing state for SMB and FTP: current directories, selected indexes starting
 * at -1, listings, and FTP settings that default to port 21 and passive mode.
 */
package com.zenvavex.nap;

import it.sauronsoftware.ftp4j.FTPFile;

import jcifs.smb.SmbFile;

public class RetainDataHolder {
	
	//SMB
	public String mCurrentDirectory 			  	= "";
	public boolean mCurrentDirectoryIsWorkgroupServer 	= false;
	public int mSelectedIndex 						= -1;
	public SmbFile[] mNetworkFiles					= null;
	
	//FTP
	public String mFTPRootAddress 					= "";
	public String mFTPCurrentDirectory 				= "";
	public int mFTPPortNumber       				= 21;
	public int mFTPSelectedIndex 					= -1;
	public boolean mFTPNetworkMode 					= false;
	public FTPFile[] mFTPNetworkFiles				= null;
	public boolean mPassive							= true;
}
