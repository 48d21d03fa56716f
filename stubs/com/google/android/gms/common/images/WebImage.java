// Stand-in for com.google.android.gms.common.images.WebImage (Google Play services, not served by
// any registry): an image's URL.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage
{
	private final Uri mUrl;

	public WebImage(Uri pUrl)
	{
		mUrl = pUrl;
	}

	public Uri getUrl()
	{
		return mUrl;
	}
}
