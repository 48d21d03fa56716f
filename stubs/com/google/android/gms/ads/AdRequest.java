// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, not served by any
// registry). An empty request: no ad service is reached.
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
