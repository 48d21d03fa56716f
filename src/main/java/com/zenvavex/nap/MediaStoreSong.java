package com.zenvavex.nap;

// Class: MediaStoreSong
//   Basic storage class for the Android System supplied media store.

public class MediaStoreSong
{
	public String mTitle;
	public String mArtist;
	public String mAlbum;
	public String mYear;
	public String mGenre;
	
	public MediaStoreSong()
	{
		// Empty strings rather than null so callers can use the fields directly; the genre
		// defaults to "Unknown".
		this.mTitle = "";
		this.mArtist = "";
		this.mAlbum = "";
		this.mYear = "";
		this.mGenre = "Unknown";
	}

}
