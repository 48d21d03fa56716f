package com.zenvavex.nap;

import it.sauronsoftware.ftp4j.FTPClient;

/**
 * Plain bundle passing an FTP connection with its root address and current directory between
 * callers; fields are public and set only by the constructor here.
 */
public class FTPParamsHolder 
{
	/** FTP client connection **/
	public FTPClient mClient=null;
	/** root address... **/
	public String mRootAddress="";
	/** current directory... **/
	public String mDirectory="";

	/** store the connection, the root address and the current directory **/
	public FTPParamsHolder(FTPClient pClient,String pRootAddress,String pDirectory)
	{
		mClient=pClient;
		mRootAddress=pRootAddress;
		mDirectory=pDirectory;
	}
}
