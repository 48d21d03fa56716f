/*
 * Holds FTP connection options: passive mode and port default to true and 21, plus optional login
 * details.
 */
package com.zenvavex.nap;

import jcifs.smb.NtlmPasswordAuthentication;

public class FTPDetails{
	public boolean mPassive = true;
	public int mPortNumber = 21;
	public NtlmPasswordAuthentication mLoginDetails = null;
	
	public FTPDetails(){
		mPassive = true;
		mPortNumber = 21;
		mLoginDetails = null;
	}
	
	public FTPDetails(NtlmPasswordAuthentication pLogin){
		mLoginDetails = pLogin;
	}
}
