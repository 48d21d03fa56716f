/*
 * Adds the detailed tag fields to SongTagsHolder; text fields default to "Unknown".
 */
package com.zenvavex.nap;

public class SongTagsHolderExtended extends SongTagsHolder {
	public String mAlbumArtist = "Unknown";
	public String mBitRate = "Unknown";
	public String mTrackNumber = "Unknown";
	public String mDiscNumber = "Unknown";
	public String mCompilation = "Unknown";
	public String mComposer = "Unknown";
	public String mWriter = "Unknown";
	public String mDuration = "Unknown";
	public String mDate = "Unknown";
	/**
	 * -1 marks a file size that was never filled in.
	 */
	public long mFileSize = -1;
}
