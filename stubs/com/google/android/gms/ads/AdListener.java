// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, not served by any
// registry). The stand-in AdView never calls it, as no ad is ever loaded or opened.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdOpened()
	{
	}

	public void onAdFailedToLoad(int pErrorCode)
	{
	}
}
