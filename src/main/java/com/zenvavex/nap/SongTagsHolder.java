/*
 * Holds one song's basic tags, each defaulting to "Unknown" except an empty artwork path.
 */
package com.zenvavex.nap;

public class SongTagsHolder {
	public String mTitle = "Unknown";
	public String mArtist = "Unknown";
	public String mAlbum = "Unknown";
	public String mArtwork = "";
	public String mGenre = "Unknown";
	public String mYear = "Unknown";
}
