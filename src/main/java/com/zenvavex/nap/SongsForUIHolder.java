/*
 * Holds the parallel arrays the song list shows. The string arrays start empty, and the two int
 * arrays start with one -1 entry.
 */
package com.zenvavex.nap;

public class SongsForUIHolder {
	public String mArrSongNames[] = new String[0];
	public int mArrEnqueuedIndexes[] = new int[1];
	public String mArrAlbumArtPaths[] = new String[0];
	public int mArrNetworkSongIndexes[] = new int[1];
	
	public SongsForUIHolder() {
		mArrEnqueuedIndexes[0] = -1;
		mArrNetworkSongIndexes[0] = -1;
	}
}
