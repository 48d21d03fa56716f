package com.zenvavex.nap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.LinkedList;
import java.util.List;

/**
 * Playlist store backed by the "CurrentPlaylist" table. It builds the arrays the list UI shows for
 * each navigation mode.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

	//Maximum number of rows fetched per query
	public static int QUERY_SIZE_LIMIT = 2000;

	//Index of the currently playing song, relative to the list shown in the UI.
	//Found by searching down until a row matches the id of the currently playing song.
	public int mRelativePlayingIndex = -1;

	//Database itself
	private SQLiteDatabase mDatabase = null;

	//Builds the list shown in the UI, based on the current navigation mode and selection
	public SongsForUIHolder GetElementsForUI(Context pContext, boolean pUseTags) {
		SongsForUIHolder songHolder = new SongsForUIHolder();

		//Verify we have a database connection
		if (mDatabase == null || pContext == null) {
			// Early exit leaves every array in the holder null, not empty.
			return songHolder;
		}

		int navigationMode = GetNavigationMode();
		String navigationSelection = GetNavigationSelection();
		String navigationSelectionAlbum = GetNavigationSelectionAlbum();
		long currentSongID = GetCurrentSongID();

		//Get data for SongsForUIHolder object
		mRelativePlayingIndex = -1;

		// Modes 2, 7 and 9 list distinct values of one column. Mode 4 lists albums, and any other
		// mode lists songs.
		if (navigationMode == 2) {
			//UI is showing artists

			//Get all distinct artists
			String[] columns = new String[1];
			columns[0] = "Artist";
			String selection = "";
			String[] selectionArgs = null;
			// Grouping and ordering both ignore case, so "abba" and "ABBA" collapse into one
			// entry. The entry shown is whichever spelling SQLite returns for the group.
			String groupBy = "Artist COLLATE NOCASE";
			String having = "";
			String orderBy = "Artist COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting

			//Perform query
			Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, selection, selectionArgs, groupBy, having, orderBy);

			if (ptrAllSongs != null && ptrAllSongs.getCount() != 0) {
				//The list of distinct artists is read in a single query

				int numberOfDistinctArtists = ptrAllSongs.getCount();
				// When network songs exist, the first slot is taken by "Streaming Songs" and every
				// row is shifted down by one. For example, 3 artists give an array of 4 with the
				// artists at 1..3.
				int additional = 0;
				if (GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[numberOfDistinctArtists + 1];
					//Add "Streaming Songs" to the top of the list
					songHolder.mArrSongNames[0] = "Streaming Songs";
					additional = 1;
				} else {
					songHolder.mArrSongNames = new String[numberOfDistinctArtists];
				}

				ptrAllSongs.moveToFirst();
				boolean success = true;

				// Stops at the row count or when the cursor runs out, whichever comes first, so
				// the array index never passes the allocated size.
				for (int x = 0; x < ptrAllSongs.getCount() && success == true; x ++) {
					songHolder.mArrSongNames[x + additional] = ptrAllSongs.getString(0);
					success = ptrAllSongs.moveToNext();
				}

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}
			} else {
				//No artists

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}

				// With no rows, the array is only created when network songs exist. Otherwise
				// mArrSongNames stays null.
				if (GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[1];
					songHolder.mArrSongNames[0] = "Streaming Songs";
				}
			}
		} else if (navigationMode == 7) {
			//UI is showing genres

			//Get all distinct genres
			String[] columns = new String[1];
			columns[0] = "Genre";
			String selection = "";
			String[] selectionArgs = null;
			String groupBy = "Genre COLLATE NOCASE";
			String having = "";
			String orderBy = "Genre COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting

			//Perform query
			Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, selection, selectionArgs, groupBy, having, orderBy);

			if (ptrAllSongs != null && ptrAllSongs.getCount() != 0) {
				//The list of distinct genres is read in a single query

				int numberOfDistinctGenres = ptrAllSongs.getCount();
				int additional = 0;
				if (GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[numberOfDistinctGenres + 1];
					//Add "Streaming Songs" to the top of the list
					songHolder.mArrSongNames[0] = "Streaming Songs";
					additional = 1;
				} else {
					songHolder.mArrSongNames = new String[numberOfDistinctGenres];
				}

				ptrAllSongs.moveToFirst();
				boolean success = true;

				for (int x = 0; x < ptrAllSongs.getCount() && success == true; x ++) {
					songHolder.mArrSongNames[x + additional] = ptrAllSongs.getString(0);
					success = ptrAllSongs.moveToNext();
				}

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}
			} else {
				//No genres

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}

				if (GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[1];
					songHolder.mArrSongNames[0] = "Streaming Songs";
				}
			}
		} else if (navigationMode == 9) {
			//UI is showing years

			//Get all distinct years
			String[] columns = new String[1];
			columns[0] = "Year";
			String selection = "";
			String[] selectionArgs = null;
			String groupBy = "Year COLLATE NOCASE";
			String having = "";
			String orderBy = "Year COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting

			//Perform query
			Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, selection, selectionArgs, groupBy, having, orderBy);

			if (ptrAllSongs != null && ptrAllSongs.getCount() != 0) {
				//The list of distinct years is read in a single query

				int numberOfDistinctYears = ptrAllSongs.getCount();
				int additional = 0;
				if (GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[numberOfDistinctYears + 1];
					//Add "Streaming Songs" to the top of the list
					songHolder.mArrSongNames[0] = "Streaming Songs";
					additional = 1;
				} else {
					songHolder.mArrSongNames = new String[numberOfDistinctYears];
				}

				ptrAllSongs.moveToFirst();
				boolean success = true;

				for (int x = 0; x < ptrAllSongs.getCount() && success == true; x ++) {
					songHolder.mArrSongNames[x + additional] = ptrAllSongs.getString(0);
					success = ptrAllSongs.moveToNext();
				}

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}
			} else {
				//No years

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}

				if (GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[1];
					songHolder.mArrSongNames[0] = "Streaming Songs";
				}
			}
		} else if (navigationMode == 4) {
			//UI is showing albums

			//Get all distinct albums and (one of) their song paths by the selected artist
			String[] columns = new String[2];
			columns[0] = "Album";
			columns[1] = "SongPath";
			// LIKE with no wildcards in the argument matches the selected artist, ignoring ASCII
			// case. The same rule applies to every "LIKE ?" below.
			String selection = "Artist LIKE ?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(navigationSelection);
			// SongPath is not grouped, so each album row carries the path of one of its songs.
			// That path is the one used to look up the artwork.
			String groupBy = "Album COLLATE NOCASE";
			String having = "";
			String orderBy = "Album COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting

			//Perform query
			Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, selection, selectionArgs, groupBy, having, orderBy);

			if (ptrAllSongs != null && ptrAllSongs.getCount() != 0) {
				//The list of albums is read in a single query
				songHolder.mArrSongNames = new String[ptrAllSongs.getCount()];
				songHolder.mArrAlbumArtPaths = new String[ptrAllSongs.getCount()];
				// These lists hold positions in mArrSongNames. They must stay aligned with that
				// array if anything is inserted into it.
				List<Integer> lstNetworkSongs = new LinkedList<Integer>();
				List<Integer> lstEnqueuedIndexes = new LinkedList<Integer>();
				boolean hasStreamingAlbum = false;

				ptrAllSongs.moveToFirst();
				boolean success = true;

				ContentResolver androidDB = pContext.getContentResolver();

				for (int x = 0; x < ptrAllSongs.getCount() && success == true; x ++) {
					//Add album name to array
					String albumName = ptrAllSongs.getString(0);
					songHolder.mArrSongNames[x] = albumName;

					//Add artwork filename to array; the artwork is looked up for every album
					String artWorkPath = ptrAllSongs.getString(1);
					// One artwork lookup per album row, so the cost grows with the number of
					// albums.
					songHolder.mArrAlbumArtPaths[x] = GetAlbumArtwork(androidDB, artWorkPath);

					//Is this the "Streaming Songs" album?
					if (navigationSelection.equals("Streaming Songs") && ptrAllSongs.getString(0).equals("Streaming Songs")) {
						hasStreamingAlbum = true;
					}

					//Does this query contain network songs?
					Cursor ptrNetworkSongs;
					// Inside the streaming folder, the "Streaming Songs" album counts every
					// network song in the playlist, whatever its artist or album.
					if (navigationSelection.equals("Streaming Songs") && ptrAllSongs.getString(0).equals("Streaming Songs")) {
						//We are in the Streaming album, we no longer need to check against Artist or Album columns
						ptrNetworkSongs = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"},
								"SongPath LIKE 'smb://%'"
								+ " OR SongPath LIKE '[|ftp|]%'"
								+ " OR SongPath LIKE 'http://%'"
								+ " OR SongPath LIKE 'https://%'", null, "", "", "");
					} else {
						// Any other album counts only its own network songs, using the same four
						// path prefixes as everywhere else in this method.
						ptrNetworkSongs = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"}, "Artist LIKE ?"
								+ " AND Album LIKE ?"
								+ " AND (SongPath LIKE 'smb://%'"
								+ " OR SongPath LIKE '[|ftp|]%'"
								+ " OR SongPath LIKE 'http://%'"
								+ " OR SongPath LIKE 'https://%')",
								new String[] {String.valueOf(navigationSelection), String.valueOf(ptrAllSongs.getString(0))}, "", "", "");
					}

					// A non-zero count marks this album position as containing network songs.
					if (ptrNetworkSongs != null) {
						if (ptrNetworkSongs.getCount() != 0) {
							ptrNetworkSongs.moveToFirst();
							if (ptrNetworkSongs.getInt(0) != 0) {
								lstNetworkSongs.add(x);
							}
						}
						ptrNetworkSongs.close();
					}

					//Does this query contain enqueued songs?
					Cursor ptrEnqueuedSongs;
					// For the streaming album, the enqueued count covers the album's own rows plus
					// all network rows. This matches the rows the mode 5 listing shows for that
					// album.
					if (navigationSelection.equals("Streaming Songs") && ptrAllSongs.getString(0).equals("Streaming Songs")) {
						//We are in the Streaming album, we need to check against Artist and Album columns, and also network songs in the database
						ptrEnqueuedSongs = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"},
								"(( Artist LIKE ?"
								+ " AND Album LIKE ? )"
								+ " OR ( SongPath LIKE 'smb://%'"
								+ " OR SongPath LIKE '[|ftp|]%'"
								+ " OR SongPath LIKE 'http://%'"
								+ " OR SongPath LIKE 'https://%'))"
								+ " AND SongEnqueued > 0",
								new String[] {String.valueOf(navigationSelection), String.valueOf(ptrAllSongs.getString(0))}, "", "", "");
					} else {
						//We are in a normal album, just check against Artist and Album columns
						ptrEnqueuedSongs = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"}, "Artist LIKE ?"
								+ " AND Album LIKE ?"
								+ " AND SongEnqueued > 0", //Get all enqueued songs for the Artist and Album selected
								new String[] {String.valueOf(navigationSelection), String.valueOf(ptrAllSongs.getString(0))}, "", "", "");
					}

					if (ptrEnqueuedSongs != null) {
						if (ptrEnqueuedSongs.getCount() != 0) {
							ptrEnqueuedSongs.moveToFirst();
							if (ptrEnqueuedSongs.getInt(0) != 0) {
								lstEnqueuedIndexes.add(x);
							}
						}
						ptrEnqueuedSongs.close();
					}

					// Advances the outer album cursor only after both count cursors for this row
					// are closed.
					success = ptrAllSongs.moveToNext();
				}

				if (ptrAllSongs != null) {
					// Closed before the synthetic-album step below, which opens its own cursor.
					ptrAllSongs.close();
				}

				//In the streaming folder without a "Streaming Songs" album while network songs exist,
				//the "Streaming Songs" album has to be added to the arrays manually.
				if (navigationSelection.equals("Streaming Songs") && hasStreamingAlbum == false && GetNetworkSongCount() != 0) {

					//Allocate new arrays, one element bigger than before
					String[] tempNames = new String[songHolder.mArrSongNames.length + 1];
					String[] tempAlbumArt = new String[songHolder.mArrSongNames.length + 1];

					//Add "Streaming Songs" to the top of the arrays
					tempNames[0] = "Streaming Songs";
					// The synthetic album has no song path, so it gets an empty artwork path
					// instead of a lookup.
					tempAlbumArt[0] = "";

					//Copy all the elements from the old arrays to the new arrays
					int indexArray = 1;
					// Copies everything one slot down. For example, old index 2 becomes new index
					// 3.
					for (int index = 0; index < songHolder.mArrSongNames.length; index++, indexArray++) {
						tempNames[indexArray] = songHolder.mArrSongNames[index];
						tempAlbumArt[indexArray] = songHolder.mArrAlbumArtPaths[index];
					}

					//Set the SongsForUIHolder object's arrays to the new array objects
					songHolder.mArrSongNames = tempNames;
					songHolder.mArrAlbumArtPaths = tempAlbumArt;

					//Adjust the enqueued indexes to account for the new index 0 added to the list
					for (int index = 0; index < lstEnqueuedIndexes.size(); index++) {
						// Every stored position moves by one because of the new entry at index 0.
						// Skipping this would mark the wrong albums as enqueued.
						lstEnqueuedIndexes.set(index, lstEnqueuedIndexes.get(index) + 1);
					}

					//Adjust the network songs indexes to account for the new index 0 added to the list
					for (int index = 0; index < lstNetworkSongs.size(); index++) {
						// Same shift for the network positions, done before 0 is inserted so that
						// 0 itself is not shifted.
						lstNetworkSongs.set(index, lstNetworkSongs.get(index) + 1);
					}

					//Add 0 to the network song list as it will be on the network
					lstNetworkSongs.add(0, 0);

					//Does the new "Streaming Songs" album have enqueued songs?
					Cursor ptrEnqueuedSongs = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"},
							"(( Artist LIKE ?"
							+ " AND Album LIKE ? )"
							+ " OR ( SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%'))"
							+ " AND SongEnqueued > 0",
							new String[] {String.valueOf(navigationSelection), "Streaming Songs"}, "", "", "");
					if (ptrEnqueuedSongs != null) {
						if (ptrEnqueuedSongs.getCount() != 0) {
							ptrEnqueuedSongs.moveToFirst();
							if (ptrEnqueuedSongs.getInt(0) != 0) {
								// Inserted at the front for the same ordering reason as the
								// network list.
								lstEnqueuedIndexes.add(0, 0);
							}
						}
						ptrEnqueuedSongs.close();
					}
				}

				//Add the indexes of the enqueued songs to the holder
				songHolder.mArrEnqueuedIndexes = new int[lstEnqueuedIndexes.size()];
				for (int index = 0; index < lstEnqueuedIndexes.size(); index++) {
					songHolder.mArrEnqueuedIndexes[index] = lstEnqueuedIndexes.get(index);
				}

				//Add the indexes of the network songs to the holder
				songHolder.mArrNetworkSongIndexes = new int[lstNetworkSongs.size()];
				for (int index = 0; index < lstNetworkSongs.size(); index++) {
					songHolder.mArrNetworkSongIndexes[index] = lstNetworkSongs.get(index);
				}
			} else {
				//No albums

				if (ptrAllSongs != null) {
					ptrAllSongs.close();
				}

				//If we're in the network folder, we need to create the "Streaming Songs" folder
				if (navigationSelection.equals("Streaming Songs") && GetNetworkSongCount() != 0) {
					songHolder.mArrSongNames = new String[1];
					songHolder.mArrSongNames[0] = "Streaming Songs";
					songHolder.mArrNetworkSongIndexes = new int[1];
					songHolder.mArrNetworkSongIndexes[0] = 0; //Mark first song as a network song

					//Does this "Streaming Songs" album have enqueued songs?
					Cursor ptrEnqueuedSongs = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"},
							"(( Artist LIKE ?"
							+ " AND Album LIKE ? )"
							+ " OR ( SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%'))"
							+ " AND SongEnqueued > 0",
							new String[] {String.valueOf(navigationSelection), "Streaming Songs"}, "", "", "");
					if (ptrEnqueuedSongs != null) {
						if (ptrEnqueuedSongs.getCount() != 0) {
							ptrEnqueuedSongs.moveToFirst();
							if (ptrEnqueuedSongs.getInt(0) != 0) {
								// The enqueued array is created only when the count is non-zero.
								// Otherwise it stays null.
								songHolder.mArrEnqueuedIndexes = new int[1];
								songHolder.mArrEnqueuedIndexes[0] = 0; //Mark first song as enqueued
							}
						}
						ptrEnqueuedSongs.close();
					}
				}
			}
		} else if (pUseTags) {
			//Get tags to display for the UI

			String[] queryProjection = new String[] {"Artist", "Title", "SongEnqueued", "SongIndex", "SongID", "SongPath"};
			String queryListingSelection;
			String[] queryListingSelectionArgs;
			String queryGroupBy;
			String queryHaving;
			String queryOrderBy;

			if (navigationMode == 5) {
				// The streaming album in mode 5 lists the album's own rows plus every network
				// song, matching the counts used in mode 4.
				if (navigationSelection.equals("Streaming Songs") && navigationSelectionAlbum.equals("Streaming Songs")) {
					//Were in the network album, get the album's songs and network songs
					queryListingSelection = "( Artist LIKE ? AND Album LIKE ? ) OR ("
							+ "SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection), String.valueOf(navigationSelectionAlbum)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs in an album
					queryListingSelection = "Artist LIKE ? AND Album LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection), String.valueOf(navigationSelectionAlbum)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else if (navigationMode == 3) {
				// In the streaming folder, the listing also includes every network song, whatever
				// its artist. Modes 10 and 8 follow the same pattern with Year and Genre.
				if (navigationSelection.equals("Streaming Songs")) {
					queryListingSelection = "Artist LIKE ? OR (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs by artist
					queryListingSelection = "Artist LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else if (navigationMode == 6) {
				// Mode 6 lists every song in the playlist, sorted by artist and then title.
				queryListingSelection = "";
				queryListingSelectionArgs = null;
				queryGroupBy = "";
				queryHaving = "";
				queryOrderBy = "Artist COLLATE NOCASE ASC, Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
			} else if (navigationMode == 10) {
				if (navigationSelection.equals("Streaming Songs")) {
					queryListingSelection = "Year LIKE ? OR (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Artist COLLATE NOCASE ASC, Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs by year
					queryListingSelection = "Year LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Artist COLLATE NOCASE ASC, Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else if (navigationMode == 8) {
				if (navigationSelection.equals("Streaming Songs")) {
					queryListingSelection = "Genre LIKE ? OR (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Artist COLLATE NOCASE ASC, Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs by genre
					queryListingSelection = "Genre LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Artist COLLATE NOCASE ASC, Title COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else {
				//Default: keep the order of the playlist
				queryListingSelection = "";
				queryListingSelectionArgs = null;
				queryGroupBy = "";
				queryHaving = "";
				queryOrderBy = "SongIndex ASC";
			}

			// The total is read first so the name array can be sized before the chunked reads fill
			// it.
			Cursor ptrSongCount = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"}, queryListingSelection, queryListingSelectionArgs, queryGroupBy, queryHaving, queryOrderBy);

			if (ptrSongCount != null && ptrSongCount.getCount() != 0) {
				ptrSongCount.moveToFirst();
				int querySongCount = ptrSongCount.getInt(0);

				if (ptrSongCount != null) {
					ptrSongCount.close();
				}

				//Query network songs
				String queryListingSelectionWithNetwork = queryListingSelection;
				if (queryListingSelectionWithNetwork != "") {
					queryListingSelectionWithNetwork = queryListingSelectionWithNetwork + " AND (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
				} else {
					queryListingSelectionWithNetwork = "(SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
				}
				// Uses the same arguments as the listing query, so the placeholders in the listing
				// selection are still bound.
				Cursor ptrNetworkSongCount = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"}, queryListingSelectionWithNetwork, queryListingSelectionArgs, queryGroupBy, queryHaving, queryOrderBy);
				if (ptrNetworkSongCount != null && ptrNetworkSongCount.getCount() != 0) {
					ptrNetworkSongCount.moveToFirst();
					int queryNetworkSongCount = ptrNetworkSongCount.getInt(0);

					if (ptrNetworkSongCount != null) {
						ptrNetworkSongCount.close();
					}

					List<Integer> lstEnqueuedIndexes = new LinkedList<Integer>();
					// The arrays are sized from the two counts. The chunked reads below must
					// return the same rows, or the writes by x and cntNetworkSongs go out of
					// range.
					songHolder.mArrSongNames = new String[querySongCount];
					songHolder.mArrNetworkSongIndexes = new int[queryNetworkSongCount];
					int cntNetworkSongs = 0;

					// The list is read in pages. For example, 4500 songs give offsets 0, 2000 and
					// 4000, and the last page returns 500 rows.
					for(int queryOffset = 0; queryOffset < querySongCount; queryOffset += QUERY_SIZE_LIMIT){
						//Perform query, QUERY_SIZE_LIMIT rows at a time
						Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", queryProjection, queryListingSelection, queryListingSelectionArgs, queryGroupBy, queryHaving, queryOrderBy, " " + queryOffset + ", " + QUERY_SIZE_LIMIT);

						if (ptrAllSongs != null && ptrAllSongs.getCount() != 0) {
							ptrAllSongs.moveToFirst();
							boolean success = true;

							// x starts at the page offset, so it is the absolute position in the
							// whole list. The loop ends when moveToNext fails at the end of the
							// page.
							for (int x = queryOffset; success == true; ++x) {
								//Add song name to array
								if (navigationMode == 5 || navigationMode == 3) {
									// Modes 5 and 3 are already scoped to one artist, so only the
									// title is shown.
									songHolder.mArrSongNames[x] = ptrAllSongs.getString(1); //Song name tag only
								} else {
									songHolder.mArrSongNames[x] = ptrAllSongs.getString(0) + " - " + ptrAllSongs.getString(1); //Artist name + " - " + song name tag
								}

								//Is this song enqueued?
								if (ptrAllSongs.getInt(2) > 0) {
									//This song is enqueued, append flags
									String enqueuedStr = songHolder.mArrSongNames[x] + " (" + ptrAllSongs.getInt(2) + ")";
									songHolder.mArrSongNames[x] = enqueuedStr;
								}

								//Is this the current playing song?
								if (ptrAllSongs.getLong(4) == currentSongID) {
									//This is the current playing song
									mRelativePlayingIndex = x;
								}

								//Is this a network song?
								String songPath = ptrAllSongs.getString(5).toLowerCase(NAPPreferences.LOCALE);
								if (songPath.startsWith("smb://") || songPath.startsWith("[|ftp|]") || songPath.startsWith("http://") || songPath.startsWith("https://")) {
									//In mode 1 store the song's own index, otherwise its position in the list
									if (navigationMode == 1) {
										songHolder.mArrNetworkSongIndexes[cntNetworkSongs++] = ptrAllSongs.getInt(3);
									} else {
										songHolder.mArrNetworkSongIndexes[cntNetworkSongs++] = x;
									}
								}

								//Is this an enqueued song?
								if (navigationMode == 1) {
									if (ptrAllSongs.getInt(2) > 0) {
										//This song is enqueued, use its song index
										lstEnqueuedIndexes.add(ptrAllSongs.getInt(3));
									}
								} else {
									if (ptrAllSongs.getInt(2) > 0) {
										//This song is enqueued, use its position in the list
										lstEnqueuedIndexes.add(x);
									}
								}

								success = ptrAllSongs.moveToNext();
							}
						}

						if (ptrAllSongs != null) {
							ptrAllSongs.close();
						}
					}

					//Add the indexes of the enqueued songs to the holder
					songHolder.mArrEnqueuedIndexes = new int[lstEnqueuedIndexes.size()];
					for (int index = 0; index < lstEnqueuedIndexes.size(); index++) {
						songHolder.mArrEnqueuedIndexes[index] = lstEnqueuedIndexes.get(index);
					}
				} else {
					// Only the cursor is closed here. The holder's arrays stay null when the
					// network count returns no row.
					if (ptrNetworkSongCount != null) {
						ptrNetworkSongCount.close();
					}
				}
			} else {
				if (ptrSongCount != null) {
					ptrSongCount.close();
				}
			}
		} else {
			//Get filenames to display for the UI

			String[] queryProjection = new String[] {"Name", "SongEnqueued", "SongIndex", "SongID", "SongPath"};
			String queryListingSelection;
			String[] queryListingSelectionArgs;
			String queryGroupBy;
			String queryHaving;
			String queryOrderBy;

			if (navigationMode == 5) {
				if (navigationSelection.equals("Streaming Songs") && navigationSelectionAlbum.equals("Streaming Songs")) {
					//Were in the network album, get the album's songs and network songs
					queryListingSelection = "( Artist LIKE ? AND Album LIKE ? ) OR ("
							+ "SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection), String.valueOf(navigationSelectionAlbum)};
					queryGroupBy = "";
					queryHaving = "";
					// In this branch every mode except the default sorts by file name, ignoring
					// case.
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs in an album
					queryListingSelection = "Artist LIKE ? AND Album LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection), String.valueOf(navigationSelectionAlbum)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else if (navigationMode == 3) {
				if (navigationSelection.equals("Streaming Songs")) {
					queryListingSelection = "Artist LIKE ? OR (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs by artist
					queryListingSelection = "Artist LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else if (navigationMode == 6) {
				queryListingSelection = "";
				queryListingSelectionArgs = null;
				queryGroupBy = "";
				queryHaving = "";
				queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
			} else if (navigationMode == 10) {
				if (navigationSelection.equals("Streaming Songs")) {
					queryListingSelection = "Year LIKE ? OR (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs by year
					queryListingSelection = "Year LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else if (navigationMode == 8) {
				if (navigationSelection.equals("Streaming Songs")) {
					queryListingSelection = "Genre LIKE ? OR (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				} else {
					//UI is showing songs by genre
					queryListingSelection = "Genre LIKE ?";
					queryListingSelectionArgs = new String[] {String.valueOf(navigationSelection)};
					queryGroupBy = "";
					queryHaving = "";
					queryOrderBy = "Name COLLATE NOCASE ASC"; //"COLLATE NOCASE" allows case insensitive sorting
				}
			} else {
				//Default: keep the order of the playlist
				queryListingSelection = "";
				queryListingSelectionArgs = null;
				queryGroupBy = "";
				queryHaving = "";
				queryOrderBy = "SongIndex ASC";
			}

			// The count and paging logic below mirrors the tag branch, with the column indexes
			// shifted.
			Cursor ptrSongCount = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"}, queryListingSelection, queryListingSelectionArgs, queryGroupBy, queryHaving, queryOrderBy);

			if (ptrSongCount != null && ptrSongCount.getCount() != 0) {
				ptrSongCount.moveToFirst();
				int querySongCount = ptrSongCount.getInt(0);

				if (ptrSongCount != null) {
					ptrSongCount.close();
				}

				//Query network songs
				String queryListingSelectionWithNetwork = queryListingSelection;
				if (queryListingSelectionWithNetwork != "") {
					queryListingSelectionWithNetwork = queryListingSelectionWithNetwork + " AND (SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
				} else {
					queryListingSelectionWithNetwork = "(SongPath LIKE 'smb://%'"
							+ " OR SongPath LIKE '[|ftp|]%'"
							+ " OR SongPath LIKE 'http://%'"
							+ " OR SongPath LIKE 'https://%')";
				}
				Cursor ptrNetworkSongCount = mDatabase.query("CurrentPlaylist", new String[] {"COUNT(*)"}, queryListingSelectionWithNetwork, queryListingSelectionArgs, queryGroupBy, queryHaving, queryOrderBy);
				if (ptrNetworkSongCount != null && ptrNetworkSongCount.getCount() != 0) {
					ptrNetworkSongCount.moveToFirst();
					int queryNetworkSongCount = ptrNetworkSongCount.getInt(0);

					if (ptrNetworkSongCount != null) {
						ptrNetworkSongCount.close();
					}

					List<Integer> lstEnqueuedIndexes = new LinkedList<Integer>();
					songHolder.mArrSongNames = new String[querySongCount];
					songHolder.mArrNetworkSongIndexes = new int[queryNetworkSongCount];
					int cntNetworkSongs = 0;

					for(int queryOffset = 0; queryOffset < querySongCount; queryOffset += QUERY_SIZE_LIMIT){
						//Perform query, QUERY_SIZE_LIMIT rows at a time
						Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", queryProjection, queryListingSelection, queryListingSelectionArgs, queryGroupBy, queryHaving, queryOrderBy, " " + queryOffset + ", " + QUERY_SIZE_LIMIT);

						if (ptrAllSongs != null && ptrAllSongs.getCount() != 0) {
							ptrAllSongs.moveToFirst();
							boolean success = true;

							// x is again the absolute position across pages, starting at the page
							// offset.
							for (int x = queryOffset; success == true; ++x) {
								//Add song name to array
								if (ptrAllSongs.getInt(1) > 0) {
									//This song is enqueued, append flags
									String enqueuedStr = ptrAllSongs.getString(0) + " (" + ptrAllSongs.getInt(1) + ")";
									songHolder.mArrSongNames[x] = enqueuedStr;
								} else {
									//This song is not enqueued, just add name
									songHolder.mArrSongNames[x] = ptrAllSongs.getString(0);
								}

								//Is this the current playing song?
								if (ptrAllSongs.getLong(3) == currentSongID) {
									//This is the current playing song
									mRelativePlayingIndex = x;
								}

								//Is this a network song?
								String songPath = ptrAllSongs.getString(4).toLowerCase(NAPPreferences.LOCALE);
								if (songPath.startsWith("smb://") || songPath.startsWith("[|ftp|]") || songPath.startsWith("http://") || songPath.startsWith("https://")) {
									//In mode 1 store the song's own index, otherwise its position in the list
									if (navigationMode == 1) {
										songHolder.mArrNetworkSongIndexes[cntNetworkSongs++] = ptrAllSongs.getInt(2);
									} else {
										songHolder.mArrNetworkSongIndexes[cntNetworkSongs++] = x;
									}
								}

								//Is this an enqueued song?
								if (navigationMode == 1) {
									if (ptrAllSongs.getInt(1) > 0) {
										//This song is enqueued, use its song index
										lstEnqueuedIndexes.add(ptrAllSongs.getInt(2));
									}
								} else {
									if (ptrAllSongs.getInt(1) > 0) {
										//This song is enqueued, use its position in the list
										lstEnqueuedIndexes.add(x);
									}
								}

								success = ptrAllSongs.moveToNext();
							}
						}

						if (ptrAllSongs != null) {
							ptrAllSongs.close();
						}
					}

					//Add the indexes of the enqueued songs to the holder
					songHolder.mArrEnqueuedIndexes = new int[lstEnqueuedIndexes.size()];
					for (int index = 0; index < lstEnqueuedIndexes.size(); index++) {
						songHolder.mArrEnqueuedIndexes[index] = lstEnqueuedIndexes.get(index);
					}
				} else {
					if (ptrNetworkSongCount != null) {
						ptrNetworkSongCount.close();
					}
				}
			} else {
				if (ptrSongCount != null) {
					ptrSongCount.close();
				}
			}
		}

		return songHolder;
	}
}
