package com.zenvavex.nap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Picks the next song to play from the current playlist table. It combines enqueued songs, the
 * playlist mode, and the navigation mode and selection.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {
	/**
	 * Holds the song that was current when a shuffle pick was last committed. It is -1 when no
	 * commit has happened since the last processing call.
	 */
	public long mLastShuffleSongID = -1;
	/**
	 * Holds the pre-drawn next shuffle song, so a preview and the following committed call return
	 * the same song. It is -1 when nothing has been drawn yet.
	 */
	public long mNextShuffleSongID = -1;
	/**
	 * Set only when a committed call hands out an enqueued song. Each committed call clears it
	 * first, so it reflects only the latest step.
	 */
	public boolean mConsumedEnqueued = false;
    private SQLiteDatabase mDatabase = null;

    /**
     * pProcessNext set to true commits the choice: it updates the playing navigation, consumes an
     * enqueued song and moves the shuffle queue on. Set to false, the call only previews a song.
     * Returns null when nothing fits, or on any exception, after the error dialog has been shown.
     */
    public Song NextSong(boolean pUseTags, boolean pProcessNext, boolean pArtistSongsPreference) {
		
		// Cleared at the start so a committed call that ends up not using the queue does not
		// report a stale consumption.
		if(pProcessNext)
			mConsumedEnqueued = false;
		Song ptrNextSong,ptrEnqueuedSong;
		int[] arrAvailableSongIndexes;
		int[] arrArtistSongIndexes;
		int[] arrAlbumSongIndexes;
		ptrNextSong = ptrEnqueuedSong = null;
		arrAvailableSongIndexes = arrArtistSongIndexes = arrAlbumSongIndexes = null;

		// Read before the mode checks because an enqueued song overrides shuffle and every
		// sequential rule below.
		ptrEnqueuedSong = GetNextEnqueuedSong();
		
		int iCurrentPlaylistMode = GetCurrentPlaylistMode();
		int iPlayingNavigationMode = GetPlayingNavigationMode();
		String strPlayingNavigationSelection = GetPlayingNavigationSelection();
		String strPlayingNavigationSelectionAlbum = GetPlayingNavigationSelectionAlbum();
		
		// A playing navigation mode of 0 means playback has no context yet, so the browsing
		// selection stands in for it.
		if(iPlayingNavigationMode == 0) // Not currently playing anything
		{
			iPlayingNavigationMode = GetNavigationMode();
			strPlayingNavigationSelection = GetNavigationSelection();
			strPlayingNavigationSelectionAlbum = GetNavigationSelectionAlbum();
		}
		
		int iCurrentSongIndex = GetCurrentSongIndex();
		int iSongCount = GetSongCount();
		
		// Cleared before any branch runs. It is only set again when a pre-drawn shuffle song is
		// committed.
		if(pProcessNext)
			mLastShuffleSongID = -1;
		
		try {
			
			if(iSongCount == 0) // No songs, completely empty
			{
				return null;
			}
			else if((iCurrentPlaylistMode == 1 || iCurrentPlaylistMode == 5 || iCurrentPlaylistMode == 6 ||
					iCurrentPlaylistMode == 7 || iCurrentPlaylistMode == 8) && iSongCount != 0 && ptrEnqueuedSong == null) // If in random mode, fill next song
			{
				// First shuffle call. It draws the song to return now, committing it if asked, and
				// then draws one more song without committing. That second song becomes the queued
				// next pick, so a later preview sees it.
				if(mNextShuffleSongID == -1) // Just in case there isn't already one set up
				{
					ptrNextSong = GenerateRandomSong(iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum, iCurrentPlaylistMode, iCurrentSongIndex, pUseTags, pProcessNext);
					
					// Passing false here keeps this look-ahead draw from changing any state.
					Song ptrHold = GenerateRandomSong(iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum, iCurrentPlaylistMode, iCurrentSongIndex, pUseTags, false);
					if(ptrHold != null)
						mNextShuffleSongID = ptrHold.getID();
					
					return ptrNextSong;
				}
				else // There is already a song, just use it and create a new one for queue
				{
					// The queued song is returned even in preview mode. A later committed call
					// then returns the same song.
					ptrNextSong = GetSongByID(mNextShuffleSongID);
					if(pProcessNext)
					{
						// Reset before the redraw, so a failed draw leaves -1 and the next call
						// falls back to the first branch.
						mNextShuffleSongID = -1;
						
						Song ptrHold = GenerateRandomSong(iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum, iCurrentPlaylistMode, iCurrentSongIndex, pUseTags, false);
						if(ptrHold != null)
							mNextShuffleSongID = ptrHold.getID();
						
						if(ptrNextSong != null)
						{
							// The playing selection follows the chosen song. Modes 7 and 8 are
							// keyed by genre, 9 and 10 by year, and everything else by artist and
							// album.
							if(iPlayingNavigationMode == 7 || iPlayingNavigationMode == 8)
								ChangePlayingNavigationMode( iPlayingNavigationMode, ptrNextSong.getGenre(), "" );
							else if(iPlayingNavigationMode == 9 || iPlayingNavigationMode == 10)
								ChangePlayingNavigationMode( iPlayingNavigationMode, ptrNextSong.getYear(), "" );
							else
								ChangePlayingNavigationMode( iPlayingNavigationMode, ptrNextSong.getArtistName(), ptrNextSong.getAlbumName() );
						}
						Song ptrCurrent = GetCurrentSong();
						if(ptrCurrent != null)
							mLastShuffleSongID = ptrCurrent.getID();
					}
					
					// If the queued ID no longer resolves to a song, control falls through to the
					// sequential logic below instead of returning null.
					if(ptrNextSong != null)
						return ptrNextSong;
				}
			}
			else if(iCurrentSongIndex == -1 && ptrEnqueuedSong == null) // No song currently playing, and none in queue
			{
				if(iPlayingNavigationMode == 1) // For all songs, just grab the first one
				{
					if(iSongCount != 0)
					{
						ptrNextSong = GetSong(0);
						if(pProcessNext && ptrNextSong != null)
							ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
						
					}
					else
						ptrNextSong = null;
				}
				else
				{
					// Artist navigation has no single selection to list, so the first artist is
					// used. Their first song is taken, or the first song of their first album,
					// depending on pArtistSongsPreference.
					if( iPlayingNavigationMode == 2) // For artist, need to find the first artist
					{
						String[] arrArtistNames = GetArtists();
						if(arrArtistNames != null && arrArtistNames.length != 0)
						{
							if(pArtistSongsPreference) // By song
							{
								arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 3, arrArtistNames[0], "");
								if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
								{
									if(pProcessNext)
										ChangePlayingNavigationMode( 3, arrArtistNames[0], "" );
									ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
								}
								else
								{
									ptrNextSong = null;
								}
							}
							else // Go by artist album
							{
								String[] arrArtistAlbumNames = GetArtistAlbums(arrArtistNames[0]);
								if(arrArtistAlbumNames != null && arrArtistAlbumNames.length != 0)
								{
									arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, arrArtistNames[0], arrArtistAlbumNames[0]);
									if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
									{
										if(pProcessNext)
											ChangePlayingNavigationMode( 5, arrArtistNames[0], arrArtistAlbumNames[0] );
										ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
									}
									else
									{
										ptrNextSong = null;
									}
								}
								else
								{
									ptrNextSong = null;
								}
							}
						}
						else
							ptrNextSong = null;
					}
					else if(iPlayingNavigationMode == 4) // Album. Get the first song from the artist
					{
						// Album navigation keeps the selected artist and starts at the first of
						// that artist's albums.
						String[] arrArtistAlbumNames = GetArtistAlbums(strPlayingNavigationSelection);
						if(arrArtistAlbumNames != null && arrArtistAlbumNames.length != 0)
						{
							arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, strPlayingNavigationSelection, arrArtistAlbumNames[0]);
							if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
							{
								if(pProcessNext)
									ChangePlayingNavigationMode( 5, strPlayingNavigationSelection, arrArtistAlbumNames[0] );
								ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
							}
							else
								ptrNextSong = null;
						}
						else
							ptrNextSong = null;
					}
					else // Anything else, just grab the first song based on navigation selection
					{
						arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, iPlayingNavigationMode, strPlayingNavigationSelection,strPlayingNavigationSelectionAlbum );
						if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
						{
							if(pProcessNext)
								ChangePlayingNavigationMode(iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum);
							ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
						}
						else
						{
							// The playing context gave no songs, so the same first-song search is
							// retried with the browsing navigation.
							iPlayingNavigationMode = GetNavigationMode();
							strPlayingNavigationSelection = GetNavigationSelection();
							strPlayingNavigationSelectionAlbum = GetNavigationSelectionAlbum();
							
							if( iPlayingNavigationMode == 2) // For artist, need to find the first artist
							{
								String[] arrArtistNames = GetArtists();
								if(arrArtistNames != null && arrArtistNames.length != 0)
								{
									if(pArtistSongsPreference) // By song
									{
										arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 3, arrArtistNames[0], "");
										if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
										{
											if(pProcessNext)
												ChangePlayingNavigationMode( 3, strPlayingNavigationSelection, "" );
											ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
										}
										else
										{
											ptrNextSong = null;
										}
									}
									else // Go by artist album
									{
										String[] arrArtistAlbumNames = GetArtistAlbums(arrArtistNames[0]);
										if(arrArtistAlbumNames != null && arrArtistAlbumNames.length != 0)
										{
											arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, arrArtistNames[0], arrArtistAlbumNames[0]);
											if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
											{
												if(pProcessNext)
													ChangePlayingNavigationMode( 5, arrArtistNames[0], arrArtistAlbumNames[0] );
												ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
											}
											else
											{
												ptrNextSong = null;
											}
										}
										else
										{
											ptrNextSong = null;
										}
									}
								}
								else
									ptrNextSong = null;
							} // If album, get the first
							else if(iPlayingNavigationMode == 4)
							{
								String[] arrArtistAlbumNames = GetArtistAlbums(strPlayingNavigationSelection);
								if(arrArtistAlbumNames != null && arrArtistAlbumNames.length != 0)
								{
									arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, strPlayingNavigationSelection, arrArtistAlbumNames[0]);
									if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
									{
										if(pProcessNext)
											ChangePlayingNavigationMode( 5, strPlayingNavigationSelection, arrArtistAlbumNames[0] );
										ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
									}
									else
										ptrNextSong = null;
								}
								else
									ptrNextSong = null;
							}
							else // Anything else, just grab the first song based on navigation selection
							{
								// Modes 9 and 7 are resolved through their first year or genre
								// value, looked up with modes 10 and 8.
								if(iPlayingNavigationMode != 9 && iPlayingNavigationMode != 7)
								{
									arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum);
									if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
									{
										if(pProcessNext)
											ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
										ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
									}
									else
										ptrNextSong = null;
								}
								else // For genre or year, just pick the first one
								{
									String[] arrGenres;
									if(iPlayingNavigationMode == 9)
										arrGenres = GetYears();
									else
										arrGenres = GetGenres();
									if(arrGenres != null && arrGenres.length != 0)
									{
										if(iPlayingNavigationMode == 9)
											arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation( pUseTags, 10, arrGenres[0], "");
										else
											arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation( pUseTags, 8, arrGenres[0], "");
										if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
										{
											if(pProcessNext)
											{
												if( iPlayingNavigationMode == 9 )
													ChangePlayingNavigationMode( 10, strPlayingNavigationSelection, "" );
												else
													ChangePlayingNavigationMode( 8, strPlayingNavigationSelection, "" );
											}
											ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
										}
										else
											ptrNextSong = null;
									}
									else
										ptrNextSong = null;
								}
							}
						}
					}
				}
				return ptrNextSong; // From above, return whatever we got
			}
			
			// If we have an enqueued song, we'll return it instead
			if(ptrEnqueuedSong != null)
			{
				if(pProcessNext)
				{
					// The mode is re-read here, not taken from the local copy, because the local
					// copy may have been replaced by the browsing navigation above.
					ChangePlayingNavigationMode(GetPlayingNavigationMode(), ptrEnqueuedSong.getArtistName(), ptrEnqueuedSong.getAlbumName());
					// Marks the song as played from the queue, so the next call moves past it.
					ResetEnqueued(ptrEnqueuedSong.getID());
					mConsumedEnqueued = true;
				}
				
				ptrNextSong = ptrEnqueuedSong;
			}
			else
			{
				
				// Genre and year playlist modes cycle within the current song's genre or year.
				// With a set of 0 or 1 songs, the current song is returned again.
				if(iCurrentPlaylistMode == 9 || iCurrentPlaylistMode == 10) // If we're in genre or year mode
				{
					// Assumes a current song exists whenever the playlist mode is 9 or 10.
					ptrNextSong = GetCurrentSong();
					
					if(iCurrentPlaylistMode == 9)
						arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 8, ptrNextSong.getGenre(), "");
					else
						arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 10, ptrNextSong.getYear(), "");
					if(arrAvailableSongIndexes == null || arrAvailableSongIndexes.length <= 1)
						return ptrNextSong;
					
					int iFoundIndex = -1;
					
					for(int iIndex = 0; iIndex < arrAvailableSongIndexes.length; iIndex++)
					{
						if(arrAvailableSongIndexes[iIndex] == iCurrentSongIndex)
						{
							iFoundIndex = iIndex;
							break;
						}
					}
					
					if(iFoundIndex == -1) // Not found, start from the first song in the set
					{
						ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
						return ptrNextSong;
					}
					
					// Advancing past the last entry wraps to the first. For example, with set [4,
					// 9, 12] and current index 12, the next song is 4.
					iFoundIndex++;
					
					if(iFoundIndex < arrAvailableSongIndexes.length) // Just grab next in the list
					{
						ptrNextSong = GetSong(arrAvailableSongIndexes[iFoundIndex]);
						return ptrNextSong;
					}

					ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
					return ptrNextSong;
				}
				
				if(iPlayingNavigationMode != 1)
				{
					// In artist and album playlist modes, genre or year navigation uses the mode 6
					// set with the current selection instead of the genre or year set.
					if((iCurrentPlaylistMode == 4 || iCurrentPlaylistMode == 3) && (iPlayingNavigationMode == 7 || iPlayingNavigationMode == 8 || iPlayingNavigationMode == 9 || iPlayingNavigationMode == 10))
						arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 6, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum);
					else
						arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum);
					if(arrAvailableSongIndexes == null || arrAvailableSongIndexes.length == 0)
					{
						iPlayingNavigationMode = GetNavigationMode();
						strPlayingNavigationSelection = GetNavigationSelection();
						strPlayingNavigationSelectionAlbum = GetNavigationSelectionAlbum();
						
						// With browsing mode 2 the array is left empty, so the search falls back
						// to all songs.
						if(iPlayingNavigationMode != 2) // Artist mode processes differently
							arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum);
						// The final fallback is mode 1 with empty keys, meaning every song.
						if(arrAvailableSongIndexes == null || arrAvailableSongIndexes.length == 0) // Nothing found, fall back to all songs
							arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 1, "", "");
					}
				}
				else // All songs, step through the file list
				{
					// Scans forward from the current file-list index, wrapping at the end, for the
					// next index that also belongs to the current artist. At most one full lap is
					// made.
					if(iCurrentPlaylistMode == 4) // Next song by the same artist
					{
						ptrNextSong = GetCurrentSong();
						arrArtistSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 3, ptrNextSong.getArtistName(), "");
						if(arrArtistSongIndexes != null && arrArtistSongIndexes.length > 1)
						{
							int[] arrFileListIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 1, "", "");
							// If the current index is not inside the file list, or the artist has
							// one song or fewer, the scan is skipped.
							if(arrFileListIndexes != null && iCurrentSongIndex < arrFileListIndexes.length)
							{
								// The index at the end of the list is not examined. Instead it
								// resets to 0 for the next iteration, so a lap takes one more step
								// than the list length.
								int iFileListIndex = iCurrentSongIndex + 1;
								for(int iCount = 0; iCount < arrFileListIndexes.length; iCount++) // Go until we go all the way around or find another song by this artist
								{
									if(iFileListIndex < arrFileListIndexes.length)
									{
										for(int iIndex = 0; iIndex < arrArtistSongIndexes.length; iIndex++)
										{
											if(iFileListIndex == arrArtistSongIndexes[iIndex])
											{
												ptrNextSong = GetSong(iFileListIndex);
												if(pProcessNext && ptrNextSong != null)
													ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
												return ptrNextSong;
											}
										}
										
										iFileListIndex++;
									}
									else
										iFileListIndex = 0;
								}
								
								// No other song by the artist was found within a lap, so the
								// current song is returned.
								return ptrNextSong;
							}
							
							// Runs only when the current index is outside the file list. Playback
							// restarts at the first song.
							if(iSongCount != 0)
							{
								ptrNextSong = GetSong(0);
								if(pProcessNext && ptrNextSong != null)
									ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
							}
							else
								ptrNextSong = null;
						}
					}
					else if(iCurrentPlaylistMode == 3) // Next song from the same album
					{
						// Same scan as the artist case, with the membership set taken from the
						// current song's artist and album.
						ptrNextSong = GetCurrentSong();
						arrAlbumSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, ptrNextSong.getArtistName(), ptrNextSong.getAlbumName());
						if(arrAlbumSongIndexes != null && arrAlbumSongIndexes.length > 1)
						{
							int[] arrFileListIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 1, "", "");
							if(arrFileListIndexes != null && iCurrentSongIndex < arrFileListIndexes.length)
							{
								int iFileListIndex = iCurrentSongIndex + 1;
								for(int iCount = 0; iCount < arrFileListIndexes.length; iCount++) // Go until we go all the way around or find another song from this album
								{
									if(iFileListIndex < arrFileListIndexes.length)
									{
										for(int iIndex = 0; iIndex < arrAlbumSongIndexes.length; iIndex++)
										{
											if(iFileListIndex == arrAlbumSongIndexes[iIndex])
											{
												ptrNextSong = GetSong(iFileListIndex);
												if(pProcessNext && ptrNextSong != null)
													ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
												return ptrNextSong;
											}
										}
										
										iFileListIndex++;
									}
									else
										iFileListIndex = 0;
								}
								
								return ptrNextSong;
							}
							
							if(iSongCount != 0)
							{
								ptrNextSong = GetSong(0);
								if(pProcessNext && ptrNextSong != null)
									ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
							}
							else
								ptrNextSong = null;
						}
					}
					else // Next song in the file list
					{
						// Plain sequential play. Only playlist mode 0 wraps from the last song to
						// index 0; any other mode stops with null.
						int iNewSongIndex = iCurrentSongIndex + 1;
						if(iNewSongIndex < iSongCount)
						{
							ptrNextSong = GetSong(iNewSongIndex);
							if(pProcessNext && ptrNextSong != null)
								ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
						}
						else if(iCurrentPlaylistMode == 0) // Wrap to the first song
						{
							ptrNextSong = GetSong(0);
							if(pProcessNext && ptrNextSong != null)
								ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
						}
						else
							ptrNextSong = null;
					}
					
					return ptrNextSong;
				}

				
				// Locates the current song's position within the chosen set. Every successor rule
				// below is an offset from this position.
				int iFoundIndex = -1;
				
				for(int iIndex = 0; iIndex < arrAvailableSongIndexes.length; iIndex++) // Find the current song in the available set
				{
					if(arrAvailableSongIndexes[iIndex] == iCurrentSongIndex)
					{
						iFoundIndex = iIndex;
						break;
					}
				}
				
				// If the current song is outside the set, playback enters the set at its first
				// song.
				if(iFoundIndex == -1) // Not found, start from the first song
				{
					if(arrAvailableSongIndexes.length != 0)
					{
						ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
						if(pProcessNext && ptrNextSong != null)
							ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
						return ptrNextSong;
					}
					else
						return null;
				}
				else
				{
					if(iCurrentPlaylistMode == 4) // Move on within the current album or artist, depending on navigation
					{
						// Artist-songs navigation steps through the set, wrapping to its first
						// song after the last one.
						if(iPlayingNavigationMode == 3 || (pArtistSongsPreference && iPlayingNavigationMode == 3)) // Artist songs go to the next song
						{
							if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
							{
								++iFoundIndex;
								
								if(iFoundIndex < arrAvailableSongIndexes.length)
								{
									ptrNextSong = GetSong(arrAvailableSongIndexes[iFoundIndex]);
									if(pProcessNext)
										ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
									return ptrNextSong;
								}
								else
								{
									if(pProcessNext)
										ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
									ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
									return ptrNextSong;
								}
							}
							else
								return null;
						}
						else if((iPlayingNavigationMode == 4 || iPlayingNavigationMode == 5) || (!pArtistSongsPreference && iPlayingNavigationMode == 3)) // For all albums, all artist albums and if not the preference, go to the next album
						{
							// Looks for the next later song in the set that is on the current
							// album. If the current song is last in the set, it moves to the
							// artist's next album instead.
							ptrNextSong = GetCurrentSong();
							
							arrAlbumSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 5, ptrNextSong.getArtistName(), ptrNextSong.getAlbumName());
							
							int iFileListIndex = iFoundIndex + 1;
							// The album scan runs only when a later position exists. Otherwise the
							// code skips to album switching.
							if(iFileListIndex < arrAvailableSongIndexes.length && arrAlbumSongIndexes != null)
							{
								for(int iCount = 0; iCount < arrAvailableSongIndexes.length; iCount++) // Go until we go all the way around or find another song from this album
								{
									if(iFileListIndex < arrAvailableSongIndexes.length)
									{
										for(int iIndex = 0; iIndex < arrAlbumSongIndexes.length; iIndex++)
										{
											if(arrAvailableSongIndexes[iFileListIndex] == arrAlbumSongIndexes[iIndex])
											{
												if(pProcessNext)
													ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
												ptrNextSong = GetSong(arrAvailableSongIndexes[iFileListIndex]);
												return ptrNextSong;
											}
										}
										
										iFileListIndex++;
									}
									else
										iFileListIndex = 0;
								}
								
								// No other song on the album within a lap, so the current song is
								// returned.
								return ptrNextSong;
							}
							
							// No more songs in the requested set, move on to the next album by this artist
							String[] arrAlbumNames = GetArtistAlbums(ptrNextSong.getArtistName());
							if(arrAlbumNames == null || arrAlbumNames.length == 0)
								return null;
							
							int iAlbumIndex = -1;
							
							// Album names are compared without case. The next album in the
							// returned order is used, and an album with no songs gives null.
							for(int iIndex = 0; iIndex < arrAlbumNames.length; iIndex++) // Find this album, choose the next in the list if possible
							{
								if(arrAlbumNames[iIndex].equalsIgnoreCase(ptrNextSong.getAlbumName()))
								{
									iAlbumIndex = iIndex;
									
									iAlbumIndex++;
									
									if(iAlbumIndex < arrAlbumNames.length)
									{
										arrAlbumSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, ptrNextSong.getArtistName(), arrAlbumNames[iAlbumIndex]);
										if(arrAlbumSongIndexes != null && arrAlbumSongIndexes.length != 0)
										{
											if(pProcessNext)
												ChangePlayingNavigationMode( iPlayingNavigationMode, ptrNextSong.getArtistName(), arrAlbumNames[iAlbumIndex] );
											ptrNextSong = GetSong(arrAlbumSongIndexes[0]);
											return ptrNextSong;
										}
										else
											return null;
									}
									
									break;
								}
							}
							
							// Couldn't find an alternate album! Choose the first in the list
							arrAlbumSongIndexes = GetSongIndexArrayUsingNavigation(pUseTags, 5, ptrNextSong.getArtistName(), arrAlbumNames[0]);
							if(arrAlbumSongIndexes != null && arrAlbumSongIndexes.length != 0)
							{
								if(pProcessNext)
									ChangePlayingNavigationMode( iPlayingNavigationMode, ptrNextSong.getArtistName(), arrAlbumNames[0] );
								ptrNextSong = GetSong(arrAlbumSongIndexes[0]);
								return ptrNextSong;
							}
							else
								return null;
							
						}
						else // Otherwise go to the next song by the same artist
						{
							ptrNextSong = GetCurrentSong();
							// Membership here is the artist-and-album set, so the scan finds the
							// next song in the set that matches both.
							arrArtistSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 3, ptrNextSong.getArtistName(), ptrNextSong.getAlbumName());
							
							int iFileListIndex = iFoundIndex + 1;
							if(iFileListIndex >= arrAvailableSongIndexes.length)
								iFileListIndex = 0;
							
							for(int iCount = 0; iCount < arrAvailableSongIndexes.length; iCount++) // Go until we go all the way around or find another song by this artist
							{
								if(iFileListIndex < arrAvailableSongIndexes.length)
								{
									for(int iIndex = 0; iIndex < arrArtistSongIndexes.length; iIndex++)
									{
										if(arrAvailableSongIndexes[iFileListIndex] == arrArtistSongIndexes[iIndex])
										{
											// Only mode 6 commits the current song's artist and
											// album. Other modes leave the playing navigation
											// unchanged.
											if(pProcessNext && iPlayingNavigationMode == 6)
												ChangePlayingNavigationMode( iPlayingNavigationMode, ptrNextSong.getArtistName(), ptrNextSong.getAlbumName() );
											ptrNextSong = GetSong(arrAvailableSongIndexes[iFileListIndex]);
											return ptrNextSong;
										}
									}
									
									iFileListIndex++;
								}
								else
									iFileListIndex = 0;
							}
							
							return ptrNextSong;
						}
					}
					else if(iCurrentPlaylistMode == 3) // Keep to the current album
					{
						// Never true here, because the outer branch already handled iFoundIndex of
						// -1.
						if(iFoundIndex == -1) // Not found, start from the first song
						{
							if(arrAvailableSongIndexes.length != 0)
							{
								if(pProcessNext)
									ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
								ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
								return ptrNextSong;
							}
							else
								return null;
						}
						else if(iPlayingNavigationMode == 5)
						{
							// Album navigation steps through the set and wraps to its first song
							// after the last one.
							++iFoundIndex;
							
							if(iFoundIndex < arrAvailableSongIndexes.length)
							{
								if(arrAvailableSongIndexes.length != 0)
								{
									if(pProcessNext)
										ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
									ptrNextSong = GetSong(arrAvailableSongIndexes[iFoundIndex]);
									return ptrNextSong;
								}
							}
							
							if(arrAvailableSongIndexes.length != 0)
							{
								if(pProcessNext)
									ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
								ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
								return ptrNextSong;
							}
							else
								return null;
						}
						else // Find the next song from this album
						{
							ptrNextSong = GetCurrentSong();
							arrAlbumSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 5, ptrNextSong.getArtistName(), ptrNextSong.getAlbumName());
							
							// With a single-song album, the current song is replayed.
							if(arrAlbumSongIndexes == null || arrAlbumSongIndexes.length <= 1) // At most one song in this album
								return ptrNextSong;
							
							int iFileListIndex = iFoundIndex + 1;
							if(iFileListIndex >= arrAvailableSongIndexes.length)
								iFileListIndex = 0;
							
							for(int iCount = 0; iCount < arrAvailableSongIndexes.length; iCount++) // Go until we go all the way around or find another song from this album
							{
								if(iFileListIndex < arrAvailableSongIndexes.length)
								{
									for(int iIndex = 0; iIndex < arrAlbumSongIndexes.length; iIndex++)
									{
										if(arrAvailableSongIndexes[iFileListIndex] == arrAlbumSongIndexes[iIndex])
										{
											// Genre and year navigation modes keep their existing
											// selection instead of being switched to album keys.
											if(pProcessNext && iPlayingNavigationMode != 10 && iPlayingNavigationMode != 8 && iPlayingNavigationMode != 9 && iPlayingNavigationMode != 7)
												ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
											ptrNextSong = GetSong(arrAvailableSongIndexes[iFileListIndex]);
											return ptrNextSong;
										}
									}
									
									iFileListIndex++;
								}
								else
									iFileListIndex = 0;
							}
							
							return ptrNextSong;
						}
					}
					else
					{
						// In the remaining playlist modes the successor is the next set entry.
						// Past the end, only repeat mode 0 continues.
						iFoundIndex++;
						
						if(iFoundIndex < arrAvailableSongIndexes.length && arrAvailableSongIndexes.length != 0)
						{
							if(pProcessNext)
								ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
							ptrNextSong = GetSong(arrAvailableSongIndexes[iFoundIndex]);
							return ptrNextSong;
						}
						else
						{
							if(iCurrentPlaylistMode == 0 && arrAvailableSongIndexes.length != 0) // REPEAT mode
							{
								if(iPlayingNavigationMode == 6) // Wrap to the first song of the set
								{
									if(pProcessNext)
										ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum );
									ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
									return ptrNextSong;
								}
								
								if(iPlayingNavigationMode == 5) // For artist album, go to the next album by the same artist
								{
									
									// Albums by the playing artist, grouped and sorted without
									// case. After the current album, the next album with songs is
									// taken. Albums with no songs are skipped by setting
									// bMarkNext.
									Cursor ptrAlbums = mDatabase.query("CurrentPlaylist", new String[]{"Album"}, "Artist LIKE ?", new String[] { strPlayingNavigationSelection + "" }, 
											 "Album COLLATE NOCASE", "", "Album COLLATE NOCASE ASC");
									
									if(ptrAlbums != null)
									{
										if(ptrAlbums.getCount() > 0)
										{
											ptrAlbums.moveToFirst();
											
											boolean bMarkNext = false;
											
											for(int iCount = 0; iCount < ptrAlbums.getCount(); iCount++)
											{
												if(ptrAlbums.getString(0).equalsIgnoreCase(strPlayingNavigationSelectionAlbum) || bMarkNext)
												{
													// If the current album is the last one, the loop
													// stops and control moves to the next artist.
													if(!ptrAlbums.isLast() || bMarkNext)
													{
														if(!bMarkNext)
															ptrAlbums.moveToNext();
														
														arrAlbumSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 5, strPlayingNavigationSelection, ptrAlbums.getString(0));
														
														if(arrAlbumSongIndexes != null && arrAlbumSongIndexes.length != 0)
														{
															if(pProcessNext)
																ChangePlayingNavigationMode( iPlayingNavigationMode, strPlayingNavigationSelection, ptrAlbums.getString(0) );
															
															// The cursor is closed before each return so it is
															// not left open.
															ptrAlbums.close();
															ptrNextSong = GetSong(arrAlbumSongIndexes[0]);
															return ptrNextSong;
														}
														else
															bMarkNext = true;
													}
													else
														break;
												}
												
												ptrAlbums.moveToNext();
											}
										}
										
										ptrAlbums.close();
									}
									
									// We're at the end of an album list. Let's move to the next artist
									
									Cursor ptrArtist = mDatabase.query("CurrentPlaylist", new String[]{"Artist"}, "", null, 
											 "Artist COLLATE NOCASE", "", "Artist COLLATE NOCASE ASC");
									
									if(ptrArtist != null)
									{
										if(ptrArtist.getCount() > 0)
										{
											ptrArtist.moveToFirst();
											
											
											for(int iCount = 0; iCount < ptrArtist.getCount(); iCount++)
											{
												// The "Streaming Songs" selection sits outside the
												// artist list. It matches the first row, which leads
												// to the first artist.
												if(strPlayingNavigationSelection.equalsIgnoreCase("Streaming Songs") || ptrArtist.getString(0).equalsIgnoreCase(strPlayingNavigationSelection))
												{
													String strNextArtist = "";
													// After the last artist, "Streaming Songs" comes
													// next if network songs exist. Otherwise playback
													// wraps to the first artist.
													if(ptrArtist.isLast())
													{
														if(this.GetNetworkSongCount() != 0)
															strNextArtist = "Streaming Songs";
														else
														{
															ptrArtist.moveToFirst();
															strNextArtist = ptrArtist.getString(0);
														}
													}
													else if(ptrArtist.isFirst() && strPlayingNavigationSelection.equalsIgnoreCase("Streaming Songs"))
														strNextArtist = ptrArtist.getString(0);
													else
													{
														ptrArtist.moveToNext();
														strNextArtist = ptrArtist.getString(0);
													}
													
													ptrArtist.close();
													
													// Playback enters the next artist at their first
													// album's first song. If that album has no songs,
													// the result is null.
													String[] arrArtistAlbumNames = this.GetArtistAlbums(strNextArtist);
													
													if(arrArtistAlbumNames != null && arrArtistAlbumNames.length != 0)
													{
														arrAlbumSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 5, strNextArtist, arrArtistAlbumNames[0]);
														
														if(arrAlbumSongIndexes != null && arrAlbumSongIndexes.length != 0)
														{
															if(pProcessNext)
																ChangePlayingNavigationMode( iPlayingNavigationMode, strNextArtist, arrArtistAlbumNames[0] );
															ptrNextSong = GetSong(arrAlbumSongIndexes[0]);
															return ptrNextSong;
														}
													}
													
													return null;
													
												}
												ptrArtist.moveToNext();
											}
										}
										
										ptrArtist.close();
									}
									
									return null;
								}

								// Genre and year navigation advances to the next value in the
								// list, matched without case, wrapping at the end. A value with no
								// songs gives null.
								if(iPlayingNavigationMode == 8 || iPlayingNavigationMode == 10 || iPlayingNavigationMode == 7 || iPlayingNavigationMode == 9) // For genre and year, go to next one and grab first song
								{
									String[] arrGenrYears;
									if(iPlayingNavigationMode == 8 || iPlayingNavigationMode == 7)
										arrGenrYears = this.GetGenres();
									else
										arrGenrYears = this.GetYears();
									if(arrGenrYears != null && arrGenrYears.length > 0)
									{
										for(int iIndex = 0; iIndex < arrGenrYears.length && iIndex >= 0; iIndex++)
										{
											// If the selection is not in the list, the loop
											// finishes and the method returns null.
											if(arrGenrYears[iIndex].equalsIgnoreCase(strPlayingNavigationSelection))
											{
												int iHold = iIndex + 1;
												String holdNext;
												
												if(iHold >= arrGenrYears.length)
													holdNext = arrGenrYears[0];
												else
													holdNext = arrGenrYears[iHold];
												
												if(iPlayingNavigationMode != 10 && iPlayingNavigationMode != 9)
													arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation( pUseTags, 8, holdNext, "" );
												else
													arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation( pUseTags, 10, holdNext, "" );
												
												if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)
												{
													if(pProcessNext)
														ChangePlayingNavigationMode( iPlayingNavigationMode, holdNext, "" );
													ptrNextSong = GetSong(arrAvailableSongIndexes[0]);
													return ptrNextSong;
												}
												else
													return null;
											}
										}
									}

									return null;
								}
								
								// For all else, just grab the artist we're on and move to next
								
								Cursor ptrArtist = mDatabase.query("CurrentPlaylist", new String[]{"Artist"}, "", null, 
										 "Artist COLLATE NOCASE", "", "Artist COLLATE NOCASE ASC");
								
								if(ptrArtist != null)
								{
									if(ptrArtist.getCount() > 0)
									{
										ptrArtist.moveToFirst();
										
										for(int iCount = 0; iCount < ptrArtist.getCount(); iCount++)
										{
											if(strPlayingNavigationSelection.equalsIgnoreCase("Streaming Songs") || ptrArtist.getString(0).equalsIgnoreCase(strPlayingNavigationSelection))
											{
												String strNextArtist = "";
												if(ptrArtist.isLast())
												{
													if(this.GetNetworkSongCount() != 0)
														strNextArtist = "Streaming Songs";
													else
													{
														ptrArtist.moveToFirst();
														strNextArtist = ptrArtist.getString(0);
													}
												}
												else if(ptrArtist.isFirst() && strPlayingNavigationSelection.equalsIgnoreCase("Streaming Songs"))
													strNextArtist = ptrArtist.getString(0);
												else
												{
													ptrArtist.moveToNext();
													strNextArtist = ptrArtist.getString(0);
												}
												
												ptrArtist.close();
												
												// Artist-songs navigation, or artist navigation when
												// pArtistSongsPreference is true, starts at the next
												// artist's first song. Other modes start at the
												// first song of that artist's first album.
												if(iPlayingNavigationMode != 3 && (iPlayingNavigationMode != 2 || pArtistSongsPreference == false))
												{
													String[] arrArtistAlbumNames = this.GetArtistAlbums(strNextArtist);
													
													if(arrArtistAlbumNames != null && arrArtistAlbumNames.length != 0)
													{
														arrAlbumSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 5, strNextArtist, arrArtistAlbumNames[0]);
														
														if(arrAlbumSongIndexes != null && arrAlbumSongIndexes.length != 0)
														{
															if(pProcessNext)
																ChangePlayingNavigationMode( iPlayingNavigationMode, strNextArtist, arrArtistAlbumNames[0] );
															ptrNextSong = GetSong(arrAlbumSongIndexes[0]);
															return ptrNextSong;
														}
													}
												}
												else
												{
													arrArtistSongIndexes = this.GetSongIndexArrayUsingNavigation(pUseTags, 3, strNextArtist, "");
													
													if(arrArtistSongIndexes != null && arrArtistSongIndexes.length != 0)
													{
														if(pProcessNext)
															ChangePlayingNavigationMode( iPlayingNavigationMode, strNextArtist, "" );
														ptrNextSong = GetSong(arrArtistSongIndexes[0]);
														return ptrNextSong;
													}
												}
												
												return null;
												
											}
											ptrArtist.moveToNext();
										}
									}
									
									ptrArtist.close();
								}
								
								return null;
							}
							else
								return null;
						}
					}
				}
				
			}
		}
		catch (Exception e)
		{
			// Any exception is shown to the user and turned into a null result, so callers never
			// see the exception itself.
			NAPActivity.showErrorDialog(e,"NextSong");
			ptrNextSong = null;
		}
		
		return ptrNextSong;

	}


}
