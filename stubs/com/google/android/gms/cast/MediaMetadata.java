// Stand-in for com.google.android.gms.cast.MediaMetadata (Google Cast SDK, not served by any
// registry): a media item's type, text fields and images.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a media type, string fields by key (an unset key gives null) and images in the order
 * added.
 */
public class MediaMetadata
{
	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
	public static final String KEY_ALBUM_TITLE = "com.google.android.gms.cast.metadata.ALBUM_TITLE";

	private final int mMediaType;
	private final Map<String, String> mStrings = new HashMap<String, String>();
	private final List<WebImage> mImages = new ArrayList<WebImage>();

	public MediaMetadata(int pMediaType)
	{
		mMediaType = pMediaType;
	}

	public void putString(String pKey, String pValue)
	{
		mStrings.put(pKey, pValue);
	}

	public String getString(String pKey)
	{
		return mStrings.get(pKey);
	}

	public void addImage(WebImage pImage)
	{
		mImages.add(pImage);
	}

	public List<WebImage> getImages()
	{
		return mImages;
	}
}
