package com.zenvavex.nap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PlaylistDatabase extends SQLiteOpenHelper {
	// Private Members
	private SQLiteDatabase mDatabase = null;

	/**
	 * -1 means no relative position. Both navigation-mode changes reset it.
	 */
	public int mRelativePlayingIndex = -1;

	// Delete the given years from the mDatabase...
	public void RemoveYear(int[] pYearIndex) {
		// Runs only while navigation mode is 9. This keeps pYearIndex positions consistent with
		// the list GetYears returns.
		if ((mDatabase != null) && (GetNavigationMode() == 9)) {
			// Grab the years
			String[] arrYears;
			arrYears = GetYears();
			if (arrYears != null) {
				for (int i = 0; i < arrYears.length; i++) {
					// See if the current year is one we need to remove...
					boolean blnMustRemove = false;
					for (int x = 0; x < pYearIndex.length; x++) {
						if (i == pYearIndex[x]) {
							// Yes we need to remove this year
							blnMustRemove = true;
							break;
						}
					}
					if (blnMustRemove) {
						// Open the cursor
						Cursor ptrAllSongs;
						String[] strColumns = new String[] { "SongIndex" };
						// "Streaming Songs" is a pseudo-entry. Besides rows whose year matches the
						// text, it also gathers every remote path (smb, ftp, http, https).
						if (arrYears[i].equals("Streaming Songs")) {
							ptrAllSongs = mDatabase
									.query("CurrentPlaylist",
											strColumns,
											"( Year LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')",
											new String[] { "" + arrYears[i] },
											"", "", "");
						} else {
							ptrAllSongs = mDatabase.query("CurrentPlaylist",
									strColumns, "Year LIKE ?",
									new String[] { "" + arrYears[i] }, "", "",
									"");
						}
						if (ptrAllSongs != null) {
							ptrAllSongs.moveToFirst();
							Log.i("NAP", "Removing Songs: "
									+ ptrAllSongs.getCount());
							// Delete all of these items
							int[] arrSongs = new int[ptrAllSongs.getCount()];
							boolean blnCont = true;
							int x = 0;
							while (x < ptrAllSongs.getCount() && blnCont) {
								arrSongs[x] = ptrAllSongs.getInt(0);
								blnCont = ptrAllSongs.moveToNext();
								x++;
							}
							ptrAllSongs.close();
							RemoveSong(arrSongs);
						}
					}
				}
			}

			// Recreate the indexes
			RecreateIndexes();
		}
	}

	// Delete the given genres from the mDatabase...
	public void RemoveGenre(int[] pGenreIndex) {
		// Runs only in navigation mode 7, where pGenreIndex positions refer to the GetGenres list.
		if ((mDatabase != null) && (GetNavigationMode() == 7)) {
			// Grab the genres
			String[] arrGenres;
			arrGenres = GetGenres();
			if (arrGenres != null) {
				for (int i = 0; i < arrGenres.length; i++) {
					// See if the current genre is one we need to remove...
					boolean blnMustRemove = false;
					for (int x = 0; x < pGenreIndex.length; x++) {
						if (i == pGenreIndex[x]) {
							// Yes we need to remove this genre
							blnMustRemove = true;
							break;
						}
					}
					if (blnMustRemove) {
						// Open the cursor
						Cursor ptrAllSongs;
						String[] strColumns = new String[] { "SongIndex" };
						if (arrGenres[i].equals("Streaming Songs")) {
							ptrAllSongs = mDatabase
									.query("CurrentPlaylist",
											strColumns,
											"( Genre LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')",
											new String[] { "" + arrGenres[i] },
											"", "", "");
						} else {
							ptrAllSongs = mDatabase.query("CurrentPlaylist",
									strColumns, "Genre LIKE ?",
									new String[] { "" + arrGenres[i] }, "", "",
									"");
						}
						if (ptrAllSongs != null) {
							ptrAllSongs.moveToFirst();
							Log.i("NAP", "Removing Songs: "
									+ ptrAllSongs.getCount());
							// Delete all of these items
							int[] arrSongs = new int[ptrAllSongs.getCount()];
							boolean blnCont = true;
							int x = 0;
							while (x < ptrAllSongs.getCount() && blnCont) {
								arrSongs[x] = ptrAllSongs.getInt(0);
								blnCont = ptrAllSongs.moveToNext();
								x++;
							}
							ptrAllSongs.close();
							RemoveSong(arrSongs);
						}
					}
				}
			}

			// Recreate the indexes
			RecreateIndexes();
		}
	}

	// Delete a particular artist...
	public void RemoveArtist(int[] pArtistIndex) {
		if (mDatabase != null) {
			// See if we have to do this...
			int intMode = GetNavigationMode();
			if (intMode == 2) {
				// Grab the artists
				String[] arrArtistNames;
				String[] strColumns = new String[] { "Artist" };
				Cursor ptrAllArtist = mDatabase.query("CurrentPlaylist",
						strColumns, "", null, "Artist COLLATE NOCASE", "",
						"Artist COLLATE NOCASE ASC");
				if (ptrAllArtist != null) {

					int intArrayIndex = 0;
					// The extra leading slot is sized before the cursor is read. The fill loop
					// below therefore starts at 1 whenever network songs exist.
					if (GetNetworkSongCount() != 0) {
						arrArtistNames = new String[ptrAllArtist.getCount() + 1];
						arrArtistNames[0] = "Streaming Songs";
						intArrayIndex = 1;
					} else {
						arrArtistNames = new String[ptrAllArtist.getCount()];
					}

					ptrAllArtist.moveToFirst();
					boolean blnCont = true;
					for (int i = 0; i < ptrAllArtist.getCount() && blnCont; i++) {
						arrArtistNames[intArrayIndex++] = ptrAllArtist
								.getString(0);
						blnCont = ptrAllArtist.moveToNext();
					}

					ptrAllArtist.close();

					// Positions in pArtistIndex count the "Streaming Songs" entry as slot 0 when
					// network songs exist. Otherwise slot 0 is the first artist in
					// case-insensitive order, so callers must index the same list as shown.
					for (int i = 0; i < arrArtistNames.length; i++) {
						// See if the current artist is one we need to remove...
						boolean blnMustRemove = false;
						for (int x = 0; x < pArtistIndex.length; x++) {
							if (i == pArtistIndex[x]) {
								// Yes we need to remove this artist
								blnMustRemove = true;
								break;
							}
						}
						if (blnMustRemove) {
							// Open the cursor
							Cursor ptrAllSongs;
							String[] strSongsColumns = new String[] { "SongIndex" };
							if (arrArtistNames[i].equals("Streaming Songs")) {
								ptrAllSongs = mDatabase
										.query("CurrentPlaylist",
												strSongsColumns,
												"( Artist LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')",
												new String[] { ""
														+ arrArtistNames[i] },
												"", "", "");
							} else {
								ptrAllSongs = mDatabase
										.query("CurrentPlaylist",
												strSongsColumns,
												"Artist LIKE ?",
												new String[] { ""
														+ arrArtistNames[i] },
												"", "", "");
							}
							if (ptrAllSongs != null) {
								ptrAllSongs.moveToFirst();
								Log.i("NAP", "Removing Songs: "
										+ ptrAllSongs.getCount());
								// Delete all of these items
								int[] arrSongs = new int[ptrAllSongs.getCount()];
								boolean blnSongCont = true;
								int x = 0;
								while (x < ptrAllSongs.getCount()
										&& blnSongCont) {
									arrSongs[x] = ptrAllSongs.getInt(0);
									blnSongCont = ptrAllSongs.moveToNext();
									x++;
								}
								ptrAllSongs.close();
								RemoveSong(arrSongs);
							}
						}
					}
				}

				// Recreate the indexes
				RecreateIndexes();
			}
		}
	}

	// Delete a particular album...
	public void RemoveAlbum(int[] pAlbumIndex) {
		if (mDatabase != null) {
			// See if we have to do this...
			int intMode = GetNavigationMode();
			String strSelection = GetNavigationSelection();
			// Runs only in mode 4. Album positions refer to GetArtistAlbums for the current
			// navigation selection, so albums are matched together with that artist.
			if (intMode == 4) {
				// Grab the selections albums
				String[] strColumns = new String[] { "Album" };
				String[] arrAlbums;

				arrAlbums = GetArtistAlbums(strSelection);

				if (arrAlbums != null && arrAlbums.length != 0) {
					for (int i = 0; i < arrAlbums.length; i++) {
						// See if the current album is one we need to
						// remove...
						boolean blnMustRemove = false;
						for (int x = 0; x < pAlbumIndex.length; x++) {
							if (i == pAlbumIndex[x]) {
								// Yes we need to remove this album
								blnMustRemove = true;
								break;
							}
						}
						if (blnMustRemove) {
							// Open the cursor
							Cursor ptrAllSongs;
							String[] strSongsColumns = new String[] { "SongIndex" };
							// The remote-path clause is added only when both the artist selection
							// and the album are the "Streaming Songs" pseudo-entry.
							if (strSelection.equals("Streaming Songs")
									&& arrAlbums[i].equals("Streaming Songs")) {
								ptrAllSongs = mDatabase
										.query("CurrentPlaylist",
												strSongsColumns,
												"( Artist LIKE ? AND Album LIKE ? ) OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')",
												new String[] { ""
														+ strSelection,
														"" + arrAlbums[i] },
												"", "", "");
							} else {
								ptrAllSongs = mDatabase.query("CurrentPlaylist",
										strSongsColumns, "Artist LIKE ? AND Album LIKE ?",
										new String[] { "" + strSelection, "" + arrAlbums[i] }, "", "", "");
							}
							if (ptrAllSongs != null) {
								ptrAllSongs.moveToFirst();
								// Delete all of these items
								int[] arrSongs = new int[ptrAllSongs.getCount()];
								boolean blnCont = true;
								int x = 0;
								while (x < ptrAllSongs.getCount() && blnCont) {
									arrSongs[x] = ptrAllSongs.getInt(0);
									blnCont = ptrAllSongs.moveToNext();
									x++;
								}
								// Here the songs are removed before the cursor is closed, unlike
								// the other Remove methods.
								RemoveSong(arrSongs);
								ptrAllSongs.close();
							}
						}
					}
				}

				// Recreate the indexes
				RecreateIndexes();
			}
		}
	}

	// Remove a song from the playlist
	public void RemoveSong(int pSongIndex) {
		// Takes the current index before deleting so it can be compared afterwards. Negative
		// indexes are ignored.
		try {
			if (pSongIndex >= 0) {
				// Did this alter where we are currently playing???
				int intCurrent = GetCurrentSongIndex();
				// Remove the song...
				RemoveSongIndex(pSongIndex);
				// Every later index drops by one to close the gap. If the removed song was
				// playing, the current-song marker is cleared.
				LowerIndexes(pSongIndex);
				if (pSongIndex == intCurrent) {
					ClearCurrentSong();
				}
			}
		} catch (Exception err) {
			NAPActivity.showErrorDialog(err, "RemoveSong");
		}
	}

	// Remove a song from the playlist
	public void RemoveSong(int[] pSongIndex) {
		try {
			try {
				// All deletes share one transaction and one compiled statement. If any execute
				// throws, endTransaction runs without the success mark and every delete is rolled
				// back.
				mDatabase.beginTransaction();
				SQLiteStatement sqlStatement = mDatabase
						.compileStatement("DELETE FROM CurrentPlaylist WHERE SongIndex = ?");
				for (int i = 0; i < pSongIndex.length; i++) {
					sqlStatement.bindLong(1, pSongIndex[i]);
					sqlStatement.execute();
				}
				mDatabase.setTransactionSuccessful();
				sqlStatement.close();
			} finally {
				mDatabase.endTransaction();
			}
			Log.i("NAP", "Removed Songs: " + pSongIndex.length);
			// Indexes are rebuilt only after the transaction ends. A current index of -1
			// afterwards means the playing song was among those removed.
			RecreateEnqueuedIndexes();
			RecreateIndexes();
			if (GetCurrentSongIndex() == -1) {
				ClearCurrentSong();
			}
		} catch (Exception err) {
			// Indexes are rebuilt again on failure so the table stays consistently numbered.
			NAPActivity.showErrorDialog(err, "RemoveSong");
			RecreateIndexes();
		}
	}

	// Delete this song from the playlist
	public void DeleteSong(int[] pSongIndex) {
		try {
			// Delete the songs
			for (int i = 0; i < pSongIndex.length; i++) {
				try {
					Song tempSong;
					// Files are deleted from storage one at a time, and network songs are skipped.
					// A failure on one song shows an error but does not stop the remaining
					// deletions or the row removal.
					tempSong = GetSong(pSongIndex[i]);
					if (!tempSong.isNetworkSong()) {
						File tempFile = new File(tempSong.getPath());
						tempFile.delete();
					}
				} catch (Exception err) {
					NAPActivity.showErrorDialog(err, "Delete Song");
				}
			}
			// Remove the entries
			for (int i = 0; i < pSongIndex.length; i++) {
				RemoveSongIndex(pSongIndex[i]);
			}
			// Lower the indexes
			for (int i = 0; i < pSongIndex.length; i++) {
				LowerIndexes(pSongIndex[i]);
			}

			RecreateIndexes();

			if (GetCurrentSongIndex() == -1) {
				ClearCurrentSong();
			}
		} catch (Exception err) {
			NAPActivity.showErrorDialog(err, "DeleteSong");
		}
	}

	// Move this song in the list
	public void MoveSong(int[] pSongIndex, int pNewPosition) {
		try {
			List<Song> lstSongs;
			Song tempHandle;

			lstSongs = GetAllSongsFromPlaylistAsList();
			if (pNewPosition >= 0) {
				List<Long> lstIDS = new LinkedList<Long>();

				// Get the ids for each of the selected songs...in the order
				// selected...
				for (int i = 0; i < pSongIndex.length; i++) {
					// Out-of-range indexes are dropped silently. Ids are taken before anything
					// moves, so later moves find each song by id rather than by its now-shifted
					// position.
					if ((pSongIndex[i] < lstSongs.size())
							&& (pSongIndex[i] >= 0)) {
						lstIDS.add(lstSongs.get(pSongIndex[i]).getID());
					}
				}

				// Now move everything around in the list...
				for (int i = 0; i < lstIDS.size(); i++) {
					// Find the song in the list
					for (int x = 0; x < lstSongs.size(); x++) {
						// Both sides are Long, so == compares object identity unless both are
						// unboxed. It only matches reliably for values the Long cache shares.
						if (lstSongs.get(x).getID() == lstIDS.get(i)) {
							// Get the handle
							tempHandle = lstSongs.get(x);
							// Moving toward the end: the copy is inserted one past the target plus
							// the number already moved, then the old cell at x is removed, which
							// shifts everything after x down by one. Lowering pNewPosition keeps
							// the next selected song landing right after this one.
							if (x < pNewPosition) {
								if ((pNewPosition + i + 1) < lstSongs.size()) {
									lstSongs.add((pNewPosition + i + 1),
											tempHandle);
								} else {
									lstSongs.add(tempHandle);
								}
								lstSongs.remove(x);

								// As we move the vacating cells to the front,
								// just lower the value...
								pNewPosition--;
							} else {
								// Moving toward the front: inserting at or before x pushes the old
								// entry to x + 1, so that is the cell removed. If the target lies
								// past the end, the song is appended and the original at x is
								// removed instead.
								if ((pNewPosition + i) < lstSongs.size()) {
									lstSongs.add((pNewPosition + i), tempHandle);
									lstSongs.remove(x + 1);
								} else {
									lstSongs.add(tempHandle);
									lstSongs.remove(x);
								}
							}
							break;
						}
					}
				}

				// Recreate the playlist
				ClearPlaylist();
				AddAllToPlaylist(lstSongs);
			}

		} catch (Exception err) {
			NAPActivity.showErrorDialog(err, "MoveSong");
		}
	}

	// Move this song in the list
	public void MoveSong(List<Integer> pSongIndex, int pNewPosition) {
		int[] intArray = new int[pSongIndex.size()];
		for (int i = 0; i < pSongIndex.size(); i++) {
			intArray[i] = pSongIndex.get(i);
		}
		MoveSong(intArray, pNewPosition);
	}

	// Move this song in the list
	public void MoveSong(int pSongIndex, int pNewPosition) {
		try {
			List<Song> lstSongs;
			Song tempHandle;

			lstSongs = GetAllSongsFromPlaylistAsList();
			if (pSongIndex >= 0 && pSongIndex < lstSongs.size()
					&& pNewPosition >= 0) {
				// Get this song
				tempHandle = lstSongs.get(pSongIndex);
				// The target position refers to the list after removal. A position past the end
				// appends the song.
				lstSongs.remove(pSongIndex);

				// Move the song down in the list
				if (pNewPosition < lstSongs.size()) {
					lstSongs.add(pNewPosition, tempHandle);
				} else {
					lstSongs.add(tempHandle);
				}

				// Recreate the playlist
				ClearPlaylist();
				AddAllToPlaylist(lstSongs);
			}
		} catch (Exception err) {
			NAPActivity.showErrorDialog(err, "MoveSong");
		}
	}

	public void ChangeNavigationMode(int pNavMode, String pNavSelection,
			String pNavSelectionAlbum) {
		try {
			// Make sure everything is dandy
			mRelativePlayingIndex = -1;

			// Out-of-range modes are clamped: negative modes become 1 and modes above 10 become 5.
			// Modes 1, 2, 9 and 7 are whole-library lists, so any selection is blanked.
			if (pNavMode < 0) {

				pNavMode = 1;
			} else if (pNavMode > 10) {
				pNavMode = 5;
			}

			if (pNavMode == 1
					|| pNavMode == 2
					|| pNavMode == 9
					|| pNavMode == 7) {
				// Selections don't make sense here
				pNavSelection = "";
				pNavSelectionAlbum = "";
			}

			if (mDatabase != null) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("NavigateMode", pNavMode);
				contentValues.put("NavigationSelection", pNavSelection);
				contentValues.put("NavigationSelectionAlbum",
						pNavSelectionAlbum);

				// PlaylistInfo holds a single row keyed by PathID 0. If no row was updated, it is
				// inserted, so the first call creates it.
				int rowUpdated = mDatabase.update("PlaylistInfo", contentValues,
						"PathID = ?", new String[] { "" + 0 });
				if (rowUpdated == 0) {
					if (!contentValues.containsKey("PathID")) {
						contentValues.put("PathID", 0);
					}
					mDatabase.insert("PlaylistInfo", null, contentValues);
				}
			}

		} catch (Exception err) {
			NAPActivity
					.showErrorDialog(err, "ChangeNavigationMode");
		}
	}

	public void ChangePlayingNavigationMode(int pNavMode,
			String pNavSelection, String pNavSelectionAlbum) {
		try {
			// Make sure everything is dandy
			mRelativePlayingIndex = -1;

			// Negative playing modes clamp to 0 here, not 1 as in ChangeNavigationMode.
			if (pNavMode < 0) {
				pNavMode = 0;
			} else if (pNavMode > 10) {
				pNavMode = 5;
			}

			if (pNavMode == 1
					|| pNavMode == 2) {
				// Selections don't make sense here
				pNavSelection = "";
				pNavSelectionAlbum = "";
			}

			if (mDatabase != null) {
				ContentValues contentValues = new ContentValues();
				// The key names here do not line up with the parameters: the mode goes into
				// PlayingNavSelectionAlbum, the selection into PlayingNavMode and the album into
				// PlayingNavSelection. Readers of these columns get whatever these puts store.
				contentValues.put("PlayingNavSelectionAlbum", pNavMode);
				contentValues.put("PlayingNavMode", pNavSelection);
				contentValues.put("PlayingNavSelection", pNavSelectionAlbum);

				int rowUpdated = mDatabase.update("PlaylistInfo", contentValues,
						"PathID = ?", new String[] { "" + 0 });
				if (rowUpdated == 0) {
					if (!contentValues.containsKey("PathID")) {
						contentValues.put("PathID", 0);
					}
					mDatabase.insert("PlaylistInfo", null, contentValues);
				}
			}

		} catch (Exception err) {
			NAPActivity.showErrorDialog(err,
					"ChangePlayingNavigationMode");
		}
	}

	public void ChangePlaylistEntry(Context pContext, int pSongIndex,
			String pNewLocation, String pNewArtist, String pNewAlbum,
			String pNewTitle, String pGenre, String pYear) {
		try {
			Song tmpSong = GetSong(pSongIndex);
			// Tags are written to the file first and the database row second. If setTags throws,
			// the row is left unchanged.
			if (tmpSong != null) {
				// First, save the tags
				tmpSong.setTags(pContext, pNewLocation, pNewArtist, pNewAlbum,
						pNewTitle, pGenre, pYear);
				// Now save the data...
				SetSong(pSongIndex, tmpSong.getName(), pNewLocation, pNewArtist,
						pNewTitle, pNewAlbum, pGenre, pYear);
			}
		} catch (Exception err) {
			NAPActivity.showErrorDialog(err, "Playlist - ChangePlaylistEntry");
		}
	}
}
