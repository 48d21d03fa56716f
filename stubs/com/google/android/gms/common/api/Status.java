// Stand-in for com.google.android.gms.common.api.Status (Google Play services, not served by any
// registry). A status code (0 is success) and message; it never carries a resolution.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result
{
	private final int mStatusCode;
	private final String mStatusMessage;

	public Status(int pStatusCode)
	{
		this(pStatusCode, null);
	}

	public Status(int pStatusCode, String pStatusMessage)
	{
		mStatusCode = pStatusCode;
		mStatusMessage = pStatusMessage;
	}

	public boolean isSuccess()
	{
		return mStatusCode <= 0;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public String getStatusMessage()
	{
		return mStatusMessage;
	}

	public boolean hasResolution()
	{
		return false;
	}

	public void startResolutionForResult(Activity pActivity, int pRequestCode) throws IntentSender.SendIntentException
	{
	}

	@Override
	public Status getStatus()
	{
		return this;
	}
}
