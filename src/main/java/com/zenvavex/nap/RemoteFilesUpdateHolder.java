/*
 * Carries one SMB listing result: the directory path, its entries, and the flag the caller sets
 * for a workgroup server directory. The constructor stores the array reference it is given.
 */
package com.zenvavex.nap;

import jcifs.smb.SmbFile;

public class RemoteFilesUpdateHolder {

	
	public String mCurrentDirectory 				= "";
	public SmbFile[] mFiles 						= new SmbFile[0];
	public boolean mCurrentDirectoryIsWorkgroupServer 	= false;
	
	
    //Constructors
    public RemoteFilesUpdateHolder(String pDirectory, SmbFile[] pFiles,  boolean pIsWorkgroupServer) 
    {
    	mCurrentDirectory 					= pDirectory;
    	mFiles 								= pFiles;
    	mCurrentDirectoryIsWorkgroupServer 	= pIsWorkgroupServer;
    }
}
