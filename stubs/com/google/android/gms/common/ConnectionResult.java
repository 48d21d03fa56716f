// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not served by
// any registry). An error code; it never carries a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = 7;

	private final int mErrorCode;

	public ConnectionResult(int pErrorCode)
	{
		mErrorCode = pErrorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public boolean hasResolution()
	{
		return false;
	}

	public void startResolutionForResult(Activity pActivity, int pRequestCode) throws IntentSender.SendIntentException
	{
	}
}
