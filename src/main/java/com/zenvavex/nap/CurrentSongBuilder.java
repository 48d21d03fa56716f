/*
 * Creates the current-song object for playback, picking the remote variant while Chromecast is
 * casting and the local one otherwise, so callers need not check the cast state themselves.
 */
package com.zenvavex.nap;

import android.content.Context;

public class CurrentSongBuilder
{
	public static CurrentSong build(Context pContext, Song pSong)
	{
		CurrentSong newSong = null;
		if(Chromecast.isCasting())
			newSong = new CurrentSongRemote(pContext, pSong);
		else
			newSong = new CurrentSong(pContext, pSong);
		
		return newSong;
	}
	
	/**
	 * Same choice as above, also passing the starting song position to either constructor.
	 */
	public static CurrentSong build(Context pContext, Song pSong, int pSongPosition)
	{
		CurrentSong newSong = null;
		if(Chromecast.isCasting())
			newSong = new CurrentSongRemote(pContext, pSong, pSongPosition);
		else
			newSong = new CurrentSong(pContext, pSong, pSongPosition);
		
		return newSong;
	}
}
