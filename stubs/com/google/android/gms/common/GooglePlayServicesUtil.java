// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, not
// served by any registry). The stand-in services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context pContext)
	{
		return ConnectionResult.SUCCESS;
	}

	/**
	 * False for every code here, unlike the real check.
	 */
	public static boolean isUserRecoverableError(int pErrorCode)
	{
		return false;
	}

	public static Dialog getErrorDialog(int pErrorCode, Activity pActivity, int pRequestCode)
	{
		return null;
	}
}
