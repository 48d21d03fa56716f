/*
 * Bundles one directory listing with the root address, current directory, port and passive flag it
 * came from; mCurrentDirectoryIsWorkgroupServer is not set by the constructor and stays false.
 */
package com.zenvavex.nap;

import it.sauronsoftware.ftp4j.FTPFile;

public class FTPFilesUpdateHolder{
	public FTPFile mFiles[] = new FTPFile[0];
	public String mCurrentDirectory = "";
	public String mCurrentRootAddress = "";
	public int mPortNumber = 21;
	public boolean mCurrentDirectoryIsWorkgroupServer = false;
	public boolean mPassive = true;
	
	public FTPFilesUpdateHolder(String pRootAddress, String pCurrentDirectory, int pPortNumber, FTPFile[] pFiles, boolean pPassive){
		mCurrentRootAddress = pRootAddress;
		mCurrentDirectory = pCurrentDirectory;
		mPortNumber = pPortNumber;
		mFiles = pFiles;
		mPassive = pPassive;
	}
}
