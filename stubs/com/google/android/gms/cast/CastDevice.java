// Stand-in for com.google.android.gms.cast.CastDevice (Google Cast SDK, not served by any
// registry). A cast device as a media route's extras carry it; a test makes one and hands it to
// android.support.v7.media.MediaRouter.addTestRoute.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;
import java.net.Inet4Address;

/**
 * Serializable here; the real CastDevice is Parcelable.
 */
public class CastDevice implements Serializable
{
	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final Inet4Address mIpAddress;

	public CastDevice(Inet4Address pIpAddress)
	{
		mIpAddress = pIpAddress;
	}

	public static CastDevice getFromBundle(Bundle pExtras)
	{
		if (pExtras == null)
		{
			return null;
		}
		return (CastDevice) pExtras.getSerializable(EXTRA_CAST_DEVICE);
	}

	public void putInBundle(Bundle pBundle)
	{
		pBundle.putSerializable(EXTRA_CAST_DEVICE, this);
	}

	public Inet4Address getIpAddress()
	{
		return mIpAddress;
	}
}
