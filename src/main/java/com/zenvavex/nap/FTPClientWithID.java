/*
 * Gives each FTPClient instance a sequential ID (0, 1, 2, …), assigned under a shared static lock.
 */
package com.zenvavex.nap;

import it.sauronsoftware.ftp4j.FTPClient;

public class FTPClientWithID extends FTPClient{
	private static int mLastClientID = 0;
	private int mClientID = 0;
	private static Object mLock = new Object();
	
	public FTPClientWithID(){
		synchronized(mLock){
			mClientID = mLastClientID;
			mLastClientID++;
		}
	}
	
	public int getClientID(){
		synchronized(mLock){
			return mClientID;
		}
	}
}
