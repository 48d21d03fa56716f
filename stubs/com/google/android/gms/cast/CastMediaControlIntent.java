// Stand-in for com.google.android.gms.cast.CastMediaControlIntent (Google Cast SDK, not served by
// any registry): the media route control category of a cast receiver application.
package com.google.android.gms.cast;

public final class CastMediaControlIntent
{
	public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

	private CastMediaControlIntent()
	{
	}

	public static String categoryForCast(String pApplicationId)
	{
		if (pApplicationId == null)
		{
			throw new IllegalArgumentException("applicationId cannot be null");
		}
		return CATEGORY_CAST + "/" + pApplicationId;
	}
}
