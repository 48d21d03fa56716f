package com.zenvavex.nap;

import android.content.Context;
import android.util.Log;

import jcifs.Config;

// Class: LANSetup
//   Provides a single call to update the global jsmb library configuration with the user specified
// preferences.
//
public class LANSetup
{
	public LANSetup(Context pContext)
	{
		// LM Type Select
		try
		{
	        // Appending to an empty string turns the preference value into the string
	        // Config.setProperty takes.
	        String strType = new String();
	        strType += NAPPreferences.getLANAuthType(pContext);
	        Config.setProperty("jcifs.smb.lmCompatibility", strType);

		} catch (Exception ex)
		{
			// Output Error
			Log.e("NAP", ex.getMessage() + " Source: RemoteNetwork");
		}

		// Read Timeout
		try
		{
			// Update Request Read And Connection Timeouts To A Strict Level
			Config.setProperty("jcifs.smb.client.soTimeout", "12000");        // Socket Timeout
			// The same 12 second values are set again before each query in
			// LANRetrieveNetwork.doRemoteFiles.
			Config.setProperty("jcifs.smb.client.responseTimeout", "12000");  // Response Timeout

		} catch (Exception ex)
		{
			// Output Error
			Log.e("NAP", ex.getMessage() + " Source: RemoteNetwork");
		}
	}
}
