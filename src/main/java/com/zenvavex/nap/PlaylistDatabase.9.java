package com.zenvavex.nap;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Playlist state store; PreviousSong reads the current song, mode and navigation from it and may
 * rewrite the playing navigation as it moves backward.
 */
public class PlaylistDatabase extends SQLiteOpenHelper
{
	///////////////////////////////////////////////////////////////////
	// Member Variables
	///////////////////////////////////////////////////////////////////
	// Initialize all shuffle variables to an impossible id
	public long mLastShuffleSongID = -1L;
	/**
	 * PreviousSong sets this to the song being left in the shuffle modes, so a later forward step
	 * can return to it. Every PreviousSong call clears it first, so only the shuffle branch leaves
	 * it set.
	 */
	public long mNextShuffleSongID = -1L;		// Use this variable for lookup of next song appropriate for shuffle operation

	///////////////////////////////////////////////////////////////////
	// Operations: Song navigation
	public Song PreviousSong(boolean pUseTags, boolean pArtistSongsPreference) {

		// Stays null on any path that finds nothing. It is also the result after an exception.
		Song newSong = null;

		// Hold some values locally since this method also changes the table
		int mode = GetCurrentPlaylistMode();
		// These are read before any ChangePlayingNavigationMode call, so every branch compares
		// against the navigation as it was on entry, not as rewritten partway through.
		int playingMode = GetPlayingNavigationMode();
		String artist = GetPlayingNavigationSelection();
		String album = GetPlayingNavigationSelectionAlbum();
		int currentSongIndex = GetCurrentSongIndex();

		// Get number of available songs
		int numberSongs = GetSongCount();

		// Nullify this value at start of any operation
		mNextShuffleSongID = -1L;

		// If no files available then there's no song to be returned
		if (numberSongs == 0)
			return null;

		// If there is no current navigation yet then use the activity specified navigation
		if (currentSongIndex == -1)
		{
			// With no current index there is nothing to step back from, so the forward navigation
			// chooses a starting song instead.
			newSong = NextSong(pUseTags, true, pArtistSongsPreference);
			return newSong;
		}

		// If there is no playing navigation then use the activity navigation, otherwise use the playing navigation
		if (playingMode == 0)
		{
			// A playing mode of 0 means no playing navigation is set, so the activity's navigation
			// and its selections stand in for it.
			playingMode = GetNavigationMode();
			artist = GetNavigationSelection();
			album = GetNavigationSelectionAlbum();
		}

		try
		{
			// In the shuffle modes remember the current song for forward progression and step back to the last shuffled song
			if (mode == 1 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
			{
				// This always holds after the numberSongs == 0 return above.
				if (numberSongs != 0)
				{
					// The song being left is remembered before the step back, so moving forward
					// again can restore it.
					Song currentSong = GetCurrentSong();
					if (currentSong != null)
						mNextShuffleSongID = currentSong.getID();

					// If there is a shuffle song we can use and it's valid just use it
					if (mLastShuffleSongID != -1L)
					{
						newSong = GetSongByID(mLastShuffleSongID);
						// The stored shuffle id is used once: it is cleared before the lookup
						// result is checked, so a song that is no longer in the list is not
						// retried on the next call.
						mLastShuffleSongID = -1L;

						// If the song was actually found in the list then use it
						// Otherwise allow it to fall through to the regular navigation
						if (newSong != null)
						{
							ChangePlayingNavigationMode(playingMode, newSong.getArtistName(), newSong.getAlbumName());

							// Return this song object here
							return newSong;
						}
					}
				}
			}

			// For genre and year, let's use an algorithm based on the current song's genre or year
			if (mode == 9 || mode == 10)
			{
				// Get the current song so we can determine the appropriate genre or year navigation for it
				newSong = GetCurrentSong();

				// Get the array of available song indexes
				int []availableIndexArray = null;
				// The navigation is built from the current song's genre (mode 9) or year (mode
				// 10). newSong must be non-null here, because getGenre and getYear are called on
				// it directly.
				if (mode == 9)
					availableIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 8, newSong.getGenre(), "");
				else
					availableIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 10, newSong.getYear(), "");

				// With only one entry, the current song itself is the only candidate, so it is
				// returned unchanged from the end of the method.
				if (availableIndexArray != null && availableIndexArray.length > 1)
				{
					int availableArrayIndex = -1;
					for (int index=0; index<availableIndexArray.length; index++)
					{
						if (availableIndexArray[index] == currentSongIndex)
						{
							availableArrayIndex = index;
							break;
						}
					}

					// If not found then start from the first one
					if (availableArrayIndex == -1)
					{
						// If the current song is missing from the genre or year list, playback
						// restarts at that list's first entry rather than stepping back.
						newSong = GetSong(availableIndexArray[0]);
						return newSong;
					}

					// Get the new song index
					int newSongIndex = availableArrayIndex - 1;

					// If playing up to beginning of array then allow wrap and get song based on largest index
					if (newSongIndex < 0)
					{
						// Wraps to the last entry. For example, with indexes {4, 9, 12} and the
						// current song 4 at position 0, position 2 is chosen and song 12 is
						// returned.
						newSongIndex = availableIndexArray.length - 1;
					}

					// Get the new song object to return
					newSong = GetSong(availableIndexArray[newSongIndex]);
					return newSong;
				}
				// Otherwise the current song is returned
			}
			else if (playingMode == 1)
			{
				if (mode == 4)
				{
					newSong = GetCurrentSong();

					// Get the array of available song indexes for this artist
					int []availableIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 3, newSong.getArtistName(), "");

					if (availableIndexArray != null && availableIndexArray.length > 1)
					{
						int[] currentIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 1, "", "");
						// The step-back search needs currentSongIndex to be a position inside the
						// full list. If it is not, the else branch falls back to song 0.
						if (currentIndexArray != null && currentSongIndex < currentIndexArray.length)
						{
							// Steps one place back from the current index, wrapping to the end.
							// For example, in a 10-song list with the current index 0, the search
							// starts at 9.
							int playingIndex = currentSongIndex - 1;
							if (playingIndex < 0)
								playingIndex = currentIndexArray.length - 1;

							// The loop makes at most one pass over the full list, moving backward
							// and wrapping, until it reaches an index that belongs to this artist.
							// If the pass ends without a match, newSong remains the current song.
							for (int search=0; search<currentIndexArray.length; search++)
							{
								if (playingIndex >= 0 && playingIndex < currentIndexArray.length)
								{
									// Run through the available list and if this index is found then return it
									for (int currentIndex=0; currentIndex<availableIndexArray.length; currentIndex++)
									{
										if (playingIndex == availableIndexArray[currentIndex])
										{
											ChangePlayingNavigationMode(playingMode, artist, album);

											// Get the new song object to return
											newSong = GetSong(playingIndex);
											return newSong;
										}
									}

									// Move to previous index
									playingIndex--;
								}
								// Wrap around to the end of the list
								else
									playingIndex = currentIndexArray.length - 1;
							}
						} // if the current playing song is not in the list then just return the start of it
						else if (numberSongs != 0)
						{
							// This is reached only when the artist list has more than one entry
							// but the current index is outside the full list.
							ChangePlayingNavigationMode(playingMode, artist, album);

							// Get the new song object to return
							newSong = GetSong(0);
						}
						else
							newSong = null;
					}
				}
				else if (mode == 3)
				{
					newSong = GetCurrentSong();

					// Get the array of available song indexes for this album
					int []availableIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, newSong.getArtistName(), newSong.getAlbumName());

					if (availableIndexArray != null && availableIndexArray.length > 1)
					{
						int[] currentIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 1, "", "");
						// Same backward search as the mode 4 branch above, here limited to the
						// current song's artist and album.
						if (currentIndexArray != null && currentSongIndex < currentIndexArray.length)
						{
							int playingIndex = currentSongIndex - 1;
							if (playingIndex < 0)
								playingIndex = currentIndexArray.length - 1;

							for (int search=0; search<currentIndexArray.length; search++)
							{
								if (playingIndex >= 0 && playingIndex < currentIndexArray.length)
								{
									// Run through the available list and if this index is found then return it
									for (int currentIndex=0; currentIndex<availableIndexArray.length; currentIndex++)
									{
										if (playingIndex == availableIndexArray[currentIndex])
										{
											ChangePlayingNavigationMode(playingMode, artist, album);

											// Get the new song object to return
											newSong = GetSong(playingIndex);
											return newSong;
										}
									}

									// Move to previous index
									playingIndex--;
								}
								// Wrap around to the end of the list
								else
									playingIndex = currentIndexArray.length - 1;
							}
						} // if the current playing song is not in the list then just return the start of it
						else if (numberSongs != 0)
						{
							ChangePlayingNavigationMode(playingMode, artist, album);

							// Get the new song object to return
							newSong = GetSong(0);
						}
						else
							newSong = null;
					}
				}
				else
				{
					// Plain step back through the full list. For example, with the current index 5
					// the song at 4 is chosen.
					int newSongIndex = currentSongIndex - 1;
					if (newSongIndex < 0)
					{
						// Only wrap around to the last song in mode zero
						if (mode == 0)
						{
							// Only mode 0 wraps from the first song to the last (numberSongs - 1).
							// Every other mode returns null at the start of the list.
							newSongIndex = numberSongs - 1;
							ChangePlayingNavigationMode(playingMode, artist, album);
							newSong = GetSong(newSongIndex);
						}
						else
							newSong = null;
					}
					else
					{
						ChangePlayingNavigationMode(playingMode, artist, album);
						newSong = GetSong(newSongIndex);
					}
				}
			}
			else
			{
				// For other modes, let's use an algorithm based on the array index list
				// Get the array of available song indexes
				int []availableIndexArray = null;

				// For modes 3 and 4, genre or year playing modes (7 to 10) build the candidate
				// list with navigation 6 instead of the playing mode.
				if ((mode == 4 || mode == 3) &&
						(playingMode == 7 || playingMode == 8 || playingMode == 9 || playingMode == 10))
					availableIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 6, artist, album);
				else
					availableIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, playingMode, artist, album);

				// If we can't find a list then let the forward navigation pick the song
				if (availableIndexArray == null || availableIndexArray.length == 0)
				{
					// Without a candidate list there is nowhere to step back to, so the forward
					// navigation picks the song.
					newSong = NextSong(pUseTags, true, pArtistSongsPreference);
					return newSong;
				}

				// Find this index in the id array and set current index based on that value
				int playingIndex = -1;
				// playingIndex is a position in availableIndexArray, not a song index, and it is
				// -1 when the current song is absent.
				for (int index=0; index<availableIndexArray.length; index++)
				{
					if (availableIndexArray[index] == currentSongIndex)
					{
						playingIndex = index;
						break;
					}
				}

				if (mode == 4)
				{
					if (playingMode == 3)
					{
						// Just find the previous entry in this list
						if (availableIndexArray != null && availableIndexArray.length != 0)
						{
							// A position of -1 becomes -2 here, and that also falls through to the
							// wrap onto the last entry.
							playingIndex--;
							if (playingIndex >= 0)
							{
								ChangePlayingNavigationMode(playingMode, artist, album);
								newSong = GetSong(availableIndexArray[playingIndex]);
								return newSong;
							}

							ChangePlayingNavigationMode(playingMode, artist, album);
							newSong = GetSong(availableIndexArray[availableIndexArray.length - 1]);
							return newSong;
						}

						return null;
					}
					else if (playingMode == 4 || playingMode == 5)
					{
						newSong = GetCurrentSong();

						// Get the array of song indexes of the current song's album
						int []availableAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, newSong.getArtistName(), newSong.getAlbumName());

						// Walks backward through the candidate list for the nearest entry on the
						// current song's album. Unlike other searches, it does not wrap from
						// position 0 before it starts.
						int newSongIndex = playingIndex - 1;
						if (newSongIndex >= 0 && availableAlbumIndexArray != null)
						{
							// Once newSongIndex drops below 0 it is reset to the last position, so
							// the scan can wrap once within the loop's bound.
							for (int i=0; i<availableIndexArray.length; i++)
							{
								if (newSongIndex >= 0)
								{
									for (int ii=availableAlbumIndexArray.length - 1; ii>=0; ii--)
									{
										// If this index is in the currently playing album then use it
										if (availableIndexArray[newSongIndex] == availableAlbumIndexArray[ii])
										{
											ChangePlayingNavigationMode(playingMode, artist, album);
											newSong = GetSong(availableIndexArray[newSongIndex]);
											return newSong;
										}
									}
									newSongIndex--;
								}
								else
									newSongIndex = availableIndexArray.length - 1;
							}

							// If we are here then we've failed. Return the current song for now.
							return newSong;
						}

						// Get the array of albums for this current artist
						String[] albumList = GetArtistAlbums(newSong.getArtistName());
						if (albumList != null && albumList.length != 0)
						{
							// Find the current album name in this list and use the album before it
							// If there are no albums before it then use the last album in list
							for (int index=albumList.length - 1; index>=0; index--)
							{
								if (albumList[index].equalsIgnoreCase(newSong.getAlbumName()))
								{
									int newIndex = index - 1;
									if (newIndex < 0)
										newIndex = albumList.length - 1;
									availableAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, newSong.getArtistName(), albumList[newIndex]);

									if (availableAlbumIndexArray != null && availableAlbumIndexArray.length != 0)
									{
										ChangePlayingNavigationMode(playingMode, newSong.getArtistName(), albumList[newIndex]);
										// Going backward enters the chosen album at its last song.
										newSong = GetSong(availableAlbumIndexArray[availableAlbumIndexArray.length - 1]);
										return newSong;
									}
									return null;
								}
							}

							// Album not found, so move to the last song of the last album
							availableAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, newSong.getArtistName(), albumList[albumList.length - 1]);

							if (availableAlbumIndexArray != null && availableAlbumIndexArray.length != 0)
							{
								ChangePlayingNavigationMode(playingMode, newSong.getArtistName(), albumList[albumList.length - 1]);
								newSong = GetSong(availableAlbumIndexArray[availableAlbumIndexArray.length - 1]);
								return newSong;
							}
							return null;
						}
						return null;
					}
					else
					{
						newSong = GetCurrentSong();

						// Get the array of song indexes of the current song's artist
						int []availableArtistIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 3, newSong.getArtistName(), newSong.getAlbumName());

						int newSongIndex = playingIndex - 1;

						// If playing up to beginning of array then allow wrap and get song based on largest index
						if (newSongIndex < 0)
							newSongIndex = availableIndexArray.length - 1;

						for (int i=0; i<availableIndexArray.length; i++)
						{
							if (newSongIndex >= 0)
							{
								for (int ii=availableArtistIndexArray.length - 1; ii>=0; ii--)
								{
									// If this index belongs to the current artist then use it
									if (availableIndexArray[newSongIndex] == availableArtistIndexArray[ii])
									{
										// Only playing mode 6 rewrites the navigation here; other
										// modes keep their stored selection.
										if (playingMode == 6)
											ChangePlayingNavigationMode(playingMode, newSong.getArtistName(), newSong.getAlbumName());

										newSong = GetSong(availableIndexArray[newSongIndex]);
										return newSong;
									}
								}
								newSongIndex--;
							}
							else
								newSongIndex = availableIndexArray.length - 1;
						}

						// If we are here then we've failed. Return the current song for now.
						return newSong;
					}
				}

				if (mode == 3)
				{
					// If the current song is not in the list then start from the beginning of it
					if (playingIndex == -1)
					{
						// This always holds after the empty check above.
						if (availableIndexArray.length != 0)
						{
							ChangePlayingNavigationMode(playingMode, artist, album);
							newSong = GetSong(availableIndexArray[0]);
							return newSong;
						}
						return null;
					}

					if (playingMode == 5)
					{
						playingIndex--;
						if (playingIndex >= 0 && playingIndex < availableIndexArray.length && availableIndexArray.length != 0)
						{
							ChangePlayingNavigationMode(playingMode, artist, album);
							newSong = GetSong(availableIndexArray[playingIndex]);
							return newSong;
						}

						if (availableIndexArray.length != 0)
						{
							ChangePlayingNavigationMode(playingMode, artist, album);
							newSong = GetSong(availableIndexArray[availableIndexArray.length - 1]);
							return newSong;
						}
						return null;
					}

					newSong = GetCurrentSong();

					// Get the array of song indexes of the current song's album
					int []availableAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, newSong.getArtistName(), newSong.getAlbumName());

					if (availableAlbumIndexArray != null && availableAlbumIndexArray.length > 1)
					{
						int newSongIndex = playingIndex - 1;
						if (newSongIndex < 0)
							newSongIndex = availableIndexArray.length - 1;

						for (int i=0; i<availableIndexArray.length; i++)
						{
							if (newSongIndex >= 0 && newSongIndex < availableIndexArray.length)
							{
								for (int ii=0; ii<availableAlbumIndexArray.length; ii++)
								{
									// If this index is in the currently playing album then use it
									if (availableIndexArray[newSongIndex] == availableAlbumIndexArray[ii])
									{
										// Genre and year playing modes keep their navigation, so
										// the current genre or year selection is not replaced by
										// an artist and album.
										if (playingMode != 10 && playingMode != 8 && playingMode != 9 && playingMode != 7)
											ChangePlayingNavigationMode(playingMode, artist, album);

										newSong = GetSong(availableIndexArray[newSongIndex]);
										return newSong;
									}
								}
								newSongIndex--;
							}
							else
								newSongIndex = availableIndexArray.length - 1;
						}
					}

					// We've failed to find any other song than the current one, so return the current song
					return newSong;
				}

				// If the current song no longer exists in the navigation mode's list then start from the beginning
				// Otherwise subtract one from current song location
				if (playingIndex == -1)
					playingIndex = 0;
				else
					playingIndex--;

				// A missing current song (-1) becomes position 0, so playback restarts at the
				// first entry instead of going further back.
				if (playingIndex >= 0 && playingIndex < availableIndexArray.length)
				{
					newSong = GetSong(availableIndexArray[playingIndex]);
					return newSong;
				}

				// Only mode zero wraps around to the previous selection
				if (mode == 0 && playingIndex < 0)
				{
					if (playingMode == 6)
					{
						ChangePlayingNavigationMode(playingMode, artist, album);
						newSong = GetSong(availableIndexArray[availableIndexArray.length - 1]);
						return newSong;
					}

					if (playingMode == 5)
					{
						// Try the previous album of the same artist first
						String[] artistAlbumArray = GetArtistAlbums(artist);
						if (artistAlbumArray != null && artistAlbumArray.length > 0)
						{
							// After the current album is matched but yields no songs, this flag
							// makes later iterations try lower albums in turn. newIndex - 1 + 1 is
							// simply that iteration's index. For example, with albums {A, B, C}, a
							// current album C and an empty B, the next iteration (index 1) tries
							// B, and then index 0 tries A.
							boolean tryAnyNextAlbum = false;
							for (int index=artistAlbumArray.length - 1; index>=0; index--)
							{
								if (artistAlbumArray[index].equalsIgnoreCase(album) || tryAnyNextAlbum)
								{
									int newIndex = index - 1;
									// The first album has no earlier album of the same artist, so
									// the search moves to the previous artist.
									if (newIndex < 0 && !tryAnyNextAlbum)
										break;
									if (tryAnyNextAlbum)
										newIndex++;

									int[] nextAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, artist, artistAlbumArray[newIndex]);
									if (nextAlbumIndexArray != null && nextAlbumIndexArray.length != 0)
									{
										ChangePlayingNavigationMode(playingMode, artist, artistAlbumArray[newIndex]);
										newSong = GetSong(nextAlbumIndexArray[nextAlbumIndexArray.length - 1]);
										return newSong;
									}
									tryAnyNextAlbum = true;
								}
							}
						}

						// Otherwise use the last album of the previous artist
						String[] artistArray = GetArtists();
						if (artistArray != null)
						{
							if (artistArray.length != 0)
							{
								for (int index=artistArray.length - 1; index>=0; index--)
								{
									if (artistArray[index].equalsIgnoreCase(artist))
									{
										int newIndex = index - 1;
										String artistSelected;
										// Before the first artist, the search wraps to the last
										// artist.
										if (newIndex < 0)
											artistSelected = artistArray[artistArray.length - 1];
										else
											artistSelected = artistArray[newIndex];

										artistAlbumArray = GetArtistAlbums(artistSelected);
										if (artistAlbumArray != null && artistAlbumArray.length != 0)
										{
											int[] nextAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, artistSelected, artistAlbumArray[artistAlbumArray.length - 1]);
											if (nextAlbumIndexArray != null && nextAlbumIndexArray.length != 0)
											{
												ChangePlayingNavigationMode(playingMode, artistSelected, artistAlbumArray[artistAlbumArray.length - 1]);
												newSong = GetSong(nextAlbumIndexArray[nextAlbumIndexArray.length - 1]);
												return newSong;
											}
											return null;
										}
										return null;
									}
								}
							}
							return null;
						}
						return null;
					}

					if (playingMode != 8 && playingMode != 10 && playingMode != 7 && playingMode != 9)
					{
						// Get the array of artists to move between
						String[] artistArray = GetArtists();
						if (artistArray != null)
						{
							if (artistArray.length > 0)
							{
								for (int index=artistArray.length - 1; index>=0; index--)
								{
									if (artistArray[index].equalsIgnoreCase(artist))
									{
										int newIndex = index - 1;
										String artistSelected;
										if (newIndex < 0)
											artistSelected = artistArray[artistArray.length - 1];
										else
											artistSelected = artistArray[newIndex];

										// Moves by album unless the playing mode is 3, or the
										// playing mode is 2 with the artist-songs preference set.
										// In those two cases it moves to the previous artist's
										// last song.
										if (playingMode != 3 && (playingMode != 2 || !pArtistSongsPreference))
										{
											// Use the last album of the previous artist
											String[] albumArray = GetArtistAlbums(artistSelected);
											if (albumArray != null && albumArray.length != 0)
											{
												int[] nextAlbumIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 5, artistSelected, albumArray[albumArray.length - 1]);
												if (nextAlbumIndexArray != null && nextAlbumIndexArray.length != 0)
												{
													ChangePlayingNavigationMode(playingMode, artistSelected, albumArray[albumArray.length - 1]);
													newSong = GetSong(nextAlbumIndexArray[nextAlbumIndexArray.length - 1]);
													return newSong;
												}
												return null;
											}
											return null;
										}

										// Use the last song of the previous artist
										int[] nextArtistIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 3, artistSelected, "");
										if (nextArtistIndexArray != null && nextArtistIndexArray.length != 0)
										{
											// An empty album name here selects the whole artist.
											ChangePlayingNavigationMode(playingMode, artistSelected, "");
											newSong = GetSong(nextArtistIndexArray[nextArtistIndexArray.length - 1]);
											return newSong;
										}
										return null;
									}
								}
							}
							return null;
						}
						return null;
					}

					// Get the array of genres or years to move between
					String[] genreYearArray;
					// Playing modes 9 and 10 move between years; 7 and 8 move between genres.
					if (playingMode != 8 && playingMode != 7)
						genreYearArray = GetYears();
					else
						genreYearArray = GetGenres();

					if (genreYearArray != null && genreYearArray.length > 0)
					{
						for (int index=genreYearArray.length - 1; index>=0; index--)
						{
							// In these modes the artist value holds the current genre or year
							// selection.
							if (genreYearArray[index].equalsIgnoreCase(artist))
							{
								// If it is already at the beginning of the list then use the one at the end of the list
								int newIndex = index - 1;
								String genreYearSelected;
								if (newIndex < 0)
									genreYearSelected = genreYearArray[genreYearArray.length - 1];
								else
									genreYearSelected = genreYearArray[newIndex];

								int[] nextIndexArray;
								if (playingMode != 10 && playingMode != 9)
									nextIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 8, genreYearSelected, "");
								else
									nextIndexArray = GetSongIndexArrayUsingNavigation(pUseTags, 10, genreYearSelected, "");

								if (nextIndexArray != null && nextIndexArray.length != 0)
								{
									ChangePlayingNavigationMode(playingMode, genreYearSelected, "");
									newSong = GetSong(nextIndexArray[nextIndexArray.length - 1]);
									return newSong;
								}
								return null;
							}
						}
					}
					return null;
				}
				return null;
			}
		}
		catch (Exception e)
		{
			// Any failure is shown to the user, and null is returned instead of a song.
			NAPActivity.showErrorDialog(e, "PreviousSong");
			newSong = null;
		}
		return newSong;
	}

}
