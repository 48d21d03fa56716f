// Stand-in for com.google.android.gms.cast.MediaInfo (Google Cast SDK, not served by any
// registry): what the receiver is asked to play. The content ID is the URL the device would
// fetch the media from.
package com.google.android.gms.cast;

public final class MediaInfo
{
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String mContentId;
	private String mContentType = null;
	private int mStreamType = -1;
	private MediaMetadata mMetadata = null;

	MediaInfo(String pContentId)
	{
		mContentId = pContentId;
	}

	public String getContentId()
	{
		return mContentId;
	}

	public String getContentType()
	{
		return mContentType;
	}

	public MediaMetadata getMetadata()
	{
		return mMetadata;
	}

	public static class Builder
	{
		private final MediaInfo mInfo;

		public Builder(String pContentId)
		{
			if (pContentId == null || pContentId.isEmpty())
			{
				throw new IllegalArgumentException("Content ID cannot be empty");
			}
			mInfo = new MediaInfo(pContentId);
		}

		public Builder setContentType(String pContentType)
		{
			mInfo.mContentType = pContentType;
			return this;
		}

		public Builder setStreamType(int pStreamType)
		{
			mInfo.mStreamType = pStreamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata pMetadata)
		{
			mInfo.mMetadata = pMetadata;
			return this;
		}

		public MediaInfo build()
		{
			return mInfo;
		}
	}
}
