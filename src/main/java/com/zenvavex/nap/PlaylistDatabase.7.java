package com.zenvavex.nap;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.List;
import java.util.Random;

public class PlaylistDatabase extends SQLiteOpenHelper	{
	/**
	 * This holds the ID of the song that was playing when the last shuffle jump happened, and
	 * stays -1 until the first jump.
	 */
	public long mLastShuffleSongID = -1;	
	private SQLiteDatabase mDatabase = null;

	/**
	 * Dequeues the selected albums from the list of albums of the current artist
	 * @param pAlbumIndex array of album indexes to dequeue (indexes into the array retrieved from GetArtistAlbums())
	 * @param pUseTags sort by tags?
	 */
	public void DequeueAlbum(int[] pAlbumIndex, boolean pUseTags)	{
		if(mDatabase != null)	{			
			int navigationMode = GetNavigationMode();
			String navigationSelection = GetNavigationSelection();			
			// Only navigation mode 4 (an artist's album list) is handled. In any other mode the
			// call does nothing.
			if(navigationMode == 4)	{
				String[] arrAlbums = GetArtistAlbums(navigationSelection);
				if(arrAlbums != null && arrAlbums.length != 0)	{					
					for(int i=0; i<arrAlbums.length; i++)	{
						boolean isSelectedAlbum = false;
						// pAlbumIndex holds positions in the array returned by GetArtistAlbums.
						// Duplicates select an album once, and out-of-range values match nothing.
						for(int x=0; x<pAlbumIndex.length; x++)	{
							if(i == pAlbumIndex[x])	{
								isSelectedAlbum = true;
								break;
							}
						}
						if(isSelectedAlbum == true)	{
							Cursor ptrAllSongs = null;
							final String Columns[] = new String[] { "SongIndex" };
							// Tag sorting orders the songs by Title, otherwise by Name. The order
							// only affects the order in which songs are passed on.
							if(pUseTags == true)	{
								// the streaming songs album also includes every song with a network path
								if(navigationSelection.equals("Streaming Songs") == true && arrAlbums[i].equals("Streaming Songs") == true)	{
									// The OR clause adds every song with a network path, whatever
									// its artist or album tags, to the streaming album.
									ptrAllSongs = mDatabase.query("CurrentPlaylist", 
											Columns, 
											"( Artist LIKE ? AND Album LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Title COLLATE NOCASE ASC");
								}
								else	{	// regular artist and album query
									// Artist and album are bound as LIKE patterns, so SQLite
									// compares them case-insensitively for ASCII, and any % or _
									// in a name acts as a wildcard.
									ptrAllSongs = mDatabase.query("CurrentPlaylist", 
											Columns, 
											"Artist LIKE ? AND Album LIKE ?", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Title COLLATE NOCASE ASC");
								}
							}
							else	{
								// the streaming songs album also includes every song with a network path
								if(navigationSelection.equals("Streaming Songs") == true && arrAlbums[i].equals("Streaming Songs") == true)	{
									ptrAllSongs = mDatabase.query("CurrentPlaylist", Columns, 
											"( Artist LIKE ? AND Album LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Name COLLATE NOCASE ASC");
								}
								else	{	// regular artist and album query
									ptrAllSongs = mDatabase.query("CurrentPlaylist", Columns, 
											"Artist LIKE ? AND Album LIKE ?", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Name COLLATE NOCASE ASC");
								}
							}
							Log.i("NAP", "Dequeueing Songs: " + ptrAllSongs.getCount());
							if(ptrAllSongs != null)	{
								ptrAllSongs.moveToFirst();
								// The array is sized to the cursor count. The loop stops at that
								// count or when moveToNext reports no further row, whichever comes
								// first.
								int[] arrSongIndexes = new int[ptrAllSongs.getCount()];
								int nSongsEnqueued = 0;								
								boolean hasSongNext = true;
								while(nSongsEnqueued < ptrAllSongs.getCount() && hasSongNext == true)	{
									arrSongIndexes[nSongsEnqueued] = ptrAllSongs.getInt(0);
									// go to the next song
									hasSongNext = ptrAllSongs.moveToNext();
									nSongsEnqueued++;
								}		
								// dequeue the list of songs retrieved
								DequeueSongIndex(arrSongIndexes);
								ptrAllSongs.close();
							}
						}
					}
				}
			}			
		}
	}

	/**
	 * Enqueues the selected albums from the list of albums of the current artist
	 * @param pAlbumIndex array of album indexes to enqueue (indexes into the array retrieved from GetArtistAlbums())
	 * @param pUseTags sort by tags?
	 */
	public void EnqueueAlbum(int[] pAlbumIndex, boolean pUseTags)	{
		if(mDatabase != null)	{
			int navigationMode = GetNavigationMode();
			String navigationSelection = GetNavigationSelection();			
			if(navigationMode == 4)	{
				String[] arrAlbums = GetArtistAlbums(navigationSelection);					
				if(arrAlbums != null && arrAlbums.length != 0)	{
					for(int i=0; i<arrAlbums.length; i++)	{
						boolean isSelectedAlbum = false;
						for(int x=0; x<pAlbumIndex.length; x++)	{
							if(i == pAlbumIndex[x])	{
								isSelectedAlbum = true;
								break;
							}
						}
						if(isSelectedAlbum == true)	{
							Cursor ptrAllSongs = null;
							final String Columns[] = new String[] { "SongIndex" };
							if(pUseTags == true)	{
								// the streaming songs album also includes every song with a network path
								if(navigationSelection.equals("Streaming Songs") == true && arrAlbums[i].equals("Streaming Songs") == true)	{
									ptrAllSongs = mDatabase.query("CurrentPlaylist", 
											Columns, 
											"( Artist LIKE ? AND Album LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Title COLLATE NOCASE ASC");
								}
								else	{	// regular artist and album query
									ptrAllSongs = mDatabase.query("CurrentPlaylist", 
											Columns, 
											"Artist LIKE ? AND Album LIKE ?", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Title COLLATE NOCASE ASC");
								}
							}
							else	{
								// the streaming songs album also includes every song with a network path
								if(navigationSelection.equals("Streaming Songs") == true && arrAlbums[i].equals("Streaming Songs") == true)	{
									ptrAllSongs = mDatabase.query("CurrentPlaylist", Columns, 
											"( Artist LIKE ? AND Album LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Name COLLATE NOCASE ASC");
								}
								else	{	// regular artist and album query
									ptrAllSongs = mDatabase.query("CurrentPlaylist", Columns, 
											"Artist LIKE ? AND Album LIKE ?", 
											new String[] { navigationSelection + "", arrAlbums[i] + "" }, 
											"", "", 
											"Name COLLATE NOCASE ASC");
								}
							}
							Log.i("NAP", "Enqueueing Songs: " + ptrAllSongs.getCount());
							if(ptrAllSongs != null)	{
								ptrAllSongs.moveToFirst();
								int[] arrSongIndexes = new int[ptrAllSongs.getCount()];
								int nSongsEnqueued = 0;								
								boolean hasSongNext = true;
								while(nSongsEnqueued < ptrAllSongs.getCount() && hasSongNext == true)	{
									arrSongIndexes[nSongsEnqueued] = ptrAllSongs.getInt(0);
									// go to the next song
									hasSongNext = ptrAllSongs.moveToNext();
									nSongsEnqueued++;
								}		
								// The cursor is closed before enqueueing, since only the collected
								// indexes are needed.
								ptrAllSongs.close();
								// enqueue the list of songs retrieved
								EnqueueSong(arrSongIndexes);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Enqueues a single song
	 * @param pSongIndex song index in the playlist database to enqueue
	 */
	public void EnqueueSong(int pSongIndex)	{
		if(mDatabase != null)	{			
			ContentValues updatedVals = new ContentValues();
			updatedVals.put("SongEnqueued", GetEnqueuedIndex());
			// if song to be enqueued is already enqueued, then don't enqueue again
			if(IsEnqueued(pSongIndex) == false)	{
				mDatabase.update("CurrentPlaylist", updatedVals, "SongIndex = ?", new String[]{ pSongIndex + "" });
			}
		}		
	}

	/**
	 * Enqueues a list of songs in the playlist database
	 * @param pSongIndex dictates an array of song index numbers from the database to be enqueued (SongIndex)
	 */
	public void EnqueueSong(int[] pSongIndex)	{
		if(mDatabase != null)	{			
			try	{					
				// get the enqueue index to start from
				int nEnqueuedIndex = GetEnqueuedIndex();					
				// All updates commit together. If an exception occurs before
				// setTransactionSuccessful, endTransaction in the finally block rolls them back.
				mDatabase.beginTransaction();
				SQLiteStatement sqlStatement = mDatabase.compileStatement("UPDATE CurrentPlaylist SET SongEnqueued = ? WHERE SongIndex = ?");
				// update the enqueued column for the specified index
				for(int i=0; i<pSongIndex.length; i++)	{
					// if song to be enqueued is already enqueued, then don't enqueue again
					if(IsEnqueued(pSongIndex[i]) == false)	{
						sqlStatement.bindLong(1, nEnqueuedIndex);
						sqlStatement.bindLong(2, pSongIndex[i]);
						sqlStatement.execute();
						nEnqueuedIndex++;
					}
				}				
				mDatabase.setTransactionSuccessful();
				sqlStatement.close();
			}
			finally	{
				mDatabase.endTransaction();
			}
			// This logs the requested count, which includes songs that were skipped as already
			// enqueued.
			Log.i("NAP", "Enqueued Songs: " + pSongIndex.length);
		}
	}

	/**
	 * Adds a list of songs into the playlist database
	 * @param pContext sending context
	 * @param pSongs a list of Song objects to be added into the playlist database
	 * @param pRetrieveTags do we need to retrieve the tags?
	 */
	public void AddSongs(Context pContext, List<Song> pSongs, boolean pRetrieveTags)	{
		// Any exception is shown in an error dialog and not rethrown. Songs already added before
		// the failure remain in the playlist.
		try	{
			if(pContext != null && pSongs != null)	{
				List<Song> songToBeAdded = pSongs;
				// retrieve the tags of the songs if desired
				if(pRetrieveTags == true)	{
					// Lists of 30 or more songs read their tags in one bulk pass, and smaller
					// lists read them song by song.
					if(songToBeAdded.size() >= 30)	{
						// large lists: populate the tags in bulk
						PopulateTagsMass(pContext, songToBeAdded);
					}
					else	{
						// small lists: populate the tags one song at a time
						for(int i=0; i<songToBeAdded.size(); i++)	{
							songToBeAdded.get(i).populateTags(pContext, true);
						}
					}
				}
				AddAllToPlaylist(songToBeAdded);
			}
		}
		catch(Exception except)	{
			NAPActivity.showErrorDialog(except, "AddSongs");
		}
	}

	/**
	 * Retrieves a single song from the playlist database
	 * @param pSongIndex The index of the song to play from the playlist database
	 * @return The instance of the Song object, or null if it is not found
	 */
	public Song PlaySong(int pSongIndex)	{
		Song song = null;
		try	{
			if(mDatabase != null)	{
				// The getter indexes below follow this column order: 0 SongID, 2 SongPath, 3
				// Artist, 4 Album, 5 Title, 6 Name, 7 SongEnqueued, 8 Genre, 9 Year.
				final String Columns[] = new String[] { "SongID", "SongIndex", "SongPath", "Artist", "Album", "Title", "Name", "SongEnqueued", "Genre", "Year" };
				Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", Columns, "SongIndex = ?", new String[]{ pSongIndex + "" }, "", "", "SongIndex ASC");
				// An unknown index returns null, and so does a failed query, because the catch
				// below resets the song to null.
				if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)	{
					ptrAllSongs.moveToFirst();
					song = new Song(ptrAllSongs.getString(2), ptrAllSongs.getString(6), ptrAllSongs.getLong(0), ptrAllSongs.getString(5), ptrAllSongs.getString(3), ptrAllSongs.getString(4), ptrAllSongs.getString(8), ptrAllSongs.getString(9));
					song.setEnqueuedIndex(ptrAllSongs.getLong(7));
				}
				if(ptrAllSongs != null)	{
					ptrAllSongs.close();
				}
			}
		}
		catch(Exception except)	{
			NAPActivity.showErrorDialog(except, "PlaySong");
			song = null;
		}
		return song;
	}

	/**
	 * Picks a random song, avoiding the currently playing one where possible
	 * @param navigationMode the playing navigation mode
	 * @param shuffleComparisonBy0 the playing navigation selection
	 * @param shuffleComparisonBy1 the playing navigation album selection
	 * @param pNavigationMode the current mode that restricts the songs to choose from
	 * @param pPlayingIndex the index of the currently playing song
	 * @param pUseAlternateTags sort by tags?
	 * @param pProcessNext remember the current song and change the playing navigation to the new song
	 * @return the random song, or null if none is found
	 */
	private Song GenerateRandomSong(int navigationMode, String shuffleComparisonBy0, String shuffleComparisonBy1, int pNavigationMode, int pPlayingIndex, boolean pUseAlternateTags, boolean pProcessNext)	{
		Song song = null;
		int[] arrAvailableSongIndexes = null;
		// In navigation modes 4 and 2 no restricted pool is built, so the choice always comes from
		// the full song list below.
		if(navigationMode != 4 && navigationMode != 2)	{
			if(pNavigationMode == 5)	{	// shuffle within the album
				Song currentSong = GetCurrentSong();
				if(currentSong != null)	{
					// When no song is current, the passed-in playing selection is used instead of
					// the current song's tags.
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 5, currentSong.getArtistName(), currentSong.getAlbumName());
				}
				else	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 5, shuffleComparisonBy0, shuffleComparisonBy1);
				}
			}
			else if(pNavigationMode == 6)	{	// shuffle within the artist
				Song currentSong = GetCurrentSong();
				if(currentSong != null)	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 3, currentSong.getArtistName(), "");
				}
				else	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 3, shuffleComparisonBy0, "");
				}							
			}
			else if(pNavigationMode == 7)	{	// shuffle within the genre
				Song currentSong = GetCurrentSong();
				if(currentSong != null)	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 8, currentSong.getGenre(), "");
				}
				else	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 8, shuffleComparisonBy0, "");
				}				
			}
			else if(pNavigationMode == 8)	{	// shuffle within the year
				Song currentSong = GetCurrentSong();
				if(currentSong != null)	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 10, currentSong.getYear(), "");
				}
				else	{
					arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 10, shuffleComparisonBy0, "");
				}				
			}
			else	{
				arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 1, "", "");
			}
		}
		// fall back to all songs
		if(arrAvailableSongIndexes == null || arrAvailableSongIndexes.length == 0)	{
			arrAvailableSongIndexes = GetSongIndexArrayUsingNavigation(pUseAlternateTags, 1, "", "");
		}
		// Pick a random slot, retry once if it hits the playing song, and otherwise step to the
		// next slot, wrapping to 0. With a one-song list that is also playing, the wrap lands back
		// on slot 0 and that same song is returned.
		if(arrAvailableSongIndexes != null && arrAvailableSongIndexes.length != 0)	{
			Random rnd = new Random();
			int nSongIndex = rnd.nextInt(arrAvailableSongIndexes.length);				
			if(pPlayingIndex == arrAvailableSongIndexes[nSongIndex])	{
				nSongIndex = rnd.nextInt(arrAvailableSongIndexes.length);
			}
			if(pPlayingIndex == arrAvailableSongIndexes[nSongIndex])	{
				nSongIndex++;
				if(nSongIndex >= arrAvailableSongIndexes.length)	{
					nSongIndex = 0;
				}
			}
			if(nSongIndex == arrAvailableSongIndexes.length)	{
				nSongIndex--;
			}
			int songIndex = -1;
			if(nSongIndex >= 0 && nSongIndex < arrAvailableSongIndexes.length)	{
				songIndex = arrAvailableSongIndexes[nSongIndex];
			}
			if(songIndex != -1)	{					
				// remember the current song as the last shuffled song
				if(pProcessNext == true)	{
					Song ptrSong = GetCurrentSong();
					if(ptrSong != null)	{
						mLastShuffleSongID = ptrSong.getID();
					}
				}
				// get the song and change the playing mode
				song = GetSong(songIndex);					
				if(song != null)	{
					if(pProcessNext == true)	{
						// The playing navigation is rebuilt from the chosen song. Modes 7 and 8
						// key on genre, 9 and 10 on year, and all others on artist and album.
						if(navigationMode == 7 || navigationMode == 8)	{
							ChangePlayingNavigationMode(navigationMode, song.getGenre(), "");
						}
						else if(navigationMode == 9 || navigationMode == 10)	{
							ChangePlayingNavigationMode(navigationMode, song.getYear(), "");
						}
						else	{
							ChangePlayingNavigationMode(navigationMode, song.getArtistName(), song.getAlbumName());
						}
					}
				}
			}
		}
		return song;
	}
}
