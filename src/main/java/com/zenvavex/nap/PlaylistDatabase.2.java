package com.zenvavex.nap;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * Keeps playback state in three tables: CurrentPlaylist holds the queued songs, CurrentSong holds
 * the song now playing, and PlaylistInfo holds one row keyed by PathID 0. Every method does
 * nothing, or returns its default, while mDatabase is null.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

	//Relative playing index
	public int mRelativePlayingIndex = -1;
	
	//The ID of the song we last shuffled to
	public long mLastShuffleSongID = -1;
	
	//The ID of the song we are going to shuffle to next
	public long mNextShuffleSongID = -1;
	
	//Have we consumed enqueued content in shuffle mode?
	public boolean mConsumedEnqueued = false;
	/**
	 * Returns the flag as it stands. Nothing in this class sets or clears it.
	 */
	public boolean GetNextConsumedEnqueued() { return mConsumedEnqueued; }
			
	//Database instance
	private SQLiteDatabase mDatabase = null;		
	
	/**
	 * Appends the songs after the highest existing SongIndex, all inside one transaction. For
	 * example, if the highest index is 4, three songs get indexes 5, 6 and 7. A null array does
	 * nothing. Null entries are skipped and use up no index.
	 */
	public void AddAllToPlaylist(Song[] pSongArray) {
		
		//Check the DB and the Array
		if (mDatabase != null && pSongArray != null) {
			
			//Grab the current maximum index
			long current_index = GenerateSongIndex();
			
			//Begin a transaction
			mDatabase.beginTransaction();
			try {
			
				//Prepare the insert statement that we'll use for each (reduces query rate)
				SQLiteStatement sqlStatement = mDatabase.compileStatement("INSERT INTO CurrentPlaylist"
						+ " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
																	
				for (int iii = 0; iii < pSongArray.length; iii++) {
					
					//Grab the Song object
					Song currSong = pSongArray[iii];
					
					if (currSong != null) {
					
						//Bind the song's fields
						sqlStatement.bindLong(1, (long)currSong.getID()); //Song ID
						// current_index only advances after a row is really inserted, so skipped
						// null entries leave no gap in the indexes.
						sqlStatement.bindLong(2, current_index); //Current playlist index
						sqlStatement.bindString(3, currSong.getPath()); //Song Path
						sqlStatement.bindString(4, currSong.getArtistName()); //Song Artist
						sqlStatement.bindString(5, currSong.getAlbumName()); //Song Album (OK if !used)
						sqlStatement.bindString(6, currSong.getTitle()); //Song Title (OK if !used)
						sqlStatement.bindString(7, currSong.getName()); //Song Name
						// An enqueued value of 0 is treated as "not enqueued":
						// RecreateEnqueuedIndexes only renumbers rows where this is nonzero.
						sqlStatement.bindLong(8, (long)currSong.getEnqueuedIndex()); //Enqueued Index				
						sqlStatement.bindString(9, currSong.getGenre()); //Genre
						sqlStatement.bindString(10, currSong.getYear()); //Year
						
						//Execute the statement
						sqlStatement.execute();
					
						//Increment the index
						current_index += 1;
					}
				}
							    
				//Set this as sucessful
				mDatabase.setTransactionSuccessful();
				
				//Close the statement to free
				sqlStatement.close();
	
			} finally {
			    // If setTransactionSuccessful was not reached, for example because a bind or
			    // execute threw, every insert from this call is rolled back.
			    mDatabase.endTransaction();
			}
		}
		
	}
	
	/**
	 * Defaults to no repeat-all and A = 0, B = -1, the same values stored when repeat-all clears
	 * the A/B range.
	 */
	public void SetCurrentSong(long pID, String pPath, String pName, int pPosition) {
		SetCurrentSong(pID, pPath, pName, pPosition, false, 0, -1);
	}
	
	/*
	 * Mutator - Replaces the current song with the supplied song
	 */
	public void SetCurrentSong(long pID, String pPath, String pName, int pPosition, boolean pRepeatAll, int pA, int pB) {
				
		//Check the DB
		if (mDatabase != null) {
			
			//Delete the stored current song
			ClearCurrentSong();
			
			//Create the values to be stored
			ContentValues insertValues = new ContentValues();
			// The old row is cleared before this insert, so CurrentSong holds at most one row. The
			// update methods below rely on that.
			insertValues.put("SongID", pID);
			insertValues.put("SongPath", pPath);
			insertValues.put("Name", pName);			
			insertValues.put("SongPosition", pPosition);
			
			//If this is repeat all, store straight away
			if (pRepeatAll == true) {
				
				//Store repeat for the current song
				insertValues.put("RepeatEntire", 1);
				
				//Clear out all A/B repeat
				insertValues.put("RepeatA", 0);
				// With repeat-all on, the A/B pair is reset to 0 and -1 whatever the caller
				// passed.
				insertValues.put("RepeatB", -1);
								
			} else {
				
				//Store repeat all as false
				insertValues.put("RepeatEntire", 0);
				
				//Set the stored items
				insertValues.put("RepeatA", pA);
				// A and B are stored exactly as given. No check is made that A is before B.
				insertValues.put("RepeatB", pB);
			}
						
			//Perform the insert
			mDatabase.insert("CurrentSong", null, insertValues);		
		}
	}
	
	/**
	 * The empty where clause updates every row in CurrentSong. This only hits the current song
	 * because SetCurrentSong keeps a single row.
	 */
	public void SetCurrentSongPosition(int pPosition) {
		if (mDatabase != null) {
			
			//Create the values we're going to populate
			ContentValues updateValues = new ContentValues();
			updateValues.put("SongPosition", pPosition);
							
			//Call the update
			mDatabase.update("CurrentSong", updateValues, "", null);			
		}		
	}
	
	/*
	 * Updates the A & B values for the current song
	 */
	public void SetCurrentSongRepeatMode(boolean pRepeatAll, int pA, int pB) {
		// Like SetCurrentSongPosition, this updates every row in CurrentSong, and does nothing if
		// no current song has been stored.
		if (mDatabase != null) {
			
			//Update the values depending on whether we're doing it all
			if (pRepeatAll == true) {
				// Repeat-all overrides any supplied A/B, matching what SetCurrentSong stores.
				pA = 0;
				pB = -1;
			}
			
			//Build the values
			ContentValues insertValues = new ContentValues();
			// The boolean is written as an integer column, and GetCurrentSongAsCurrentSong reads
			// it back by comparing to 1.
			insertValues.put("RepeatEntire", pRepeatAll);
			insertValues.put("RepeatA", pA);
			insertValues.put("RepeatB", pB);
																		
			//Run the update
			mDatabase.update("CurrentSong", insertValues, "", null);
		}
	}
	
	/*
	 * ACCESSOR
	 * Returns the Song entry, for the current song
	 */
	public Song GetCurrentSong() {
		
		//Create the return value
		Song return_song = null;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
												
			//Query for all the goodies
			Cursor ptrCurrentSong = mDatabase.query("CurrentSong", new String[] { "SongID", "SongPath", "Name", "SongPosition" },
									"", null, "", "", "");
			
			//Check we have some tracks in the database to go through
			if (ptrCurrentSong != null && ptrCurrentSong.getCount() != 0) {
				
				//Set us at the first row
				ptrCurrentSong.moveToFirst();
				
				//Make a song from the DB info
				return_song = new Song(ptrCurrentSong.getString(1), ptrCurrentSong.getString(2), ptrCurrentSong.getInt(0));
				
				//Look up the song's tags in the playlist
				Song dbSong = this.GetSongByID(return_song.getID());
				
				//If we've found it, store the other fields
				if (dbSong != null) {
					
					//Populate
					return_song.setTags(dbSong.getArtistName(), dbSong.getTitle(), dbSong.getAlbumName(), dbSong.getGenre(), dbSong.getYear());			
					// Tags and the enqueued index are copied only if the song's ID is still in
					// CurrentPlaylist. Otherwise the song keeps only its path, name and ID.
					return_song.setEnqueuedIndex(dbSong.getEnqueuedIndex());
				}
				
				//Close the pointer
				ptrCurrentSong.close();

			} else if (ptrCurrentSong != null) {
				
				//Close the pointer
				ptrCurrentSong.close();
			}
		}
		
		//Return the created song
		return return_song;
	}
	
	/*
	 * ACCESSOR
	 * Returns a CurrentSong filled with information, for the current song
	 */
	public CurrentSong GetCurrentSongAsCurrentSong(Context pContext) {
		
		//Create the return value
		CurrentSong return_song = null;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
												
			//Query for all the goodies
			Cursor ptrCurrentSong = mDatabase.query("CurrentSong",
									new String[] { "SongID", "SongPath", "Name", "SongPosition", "RepeatEntire", "RepeatA", "RepeatB" },
									"", null, "", "", "");
			
			//Check we have some tracks in the database to go through
			if (ptrCurrentSong != null && ptrCurrentSong.getCount() != 0) {
				
				//Set us at the first row
				ptrCurrentSong.moveToFirst();
				
				//Make a song from the DB info
				Song songSong = new Song(ptrCurrentSong.getString(1), ptrCurrentSong.getString(2), ptrCurrentSong.getInt(0));
				// Column 3 is SongPosition, the saved playback position.
				return_song = new CurrentSong(pContext, songSong, ptrCurrentSong.getInt(3));
				
				// When repeat-all is stored, the A/B columns are not read at all, so the
				// CurrentSong keeps its own A/B defaults.
				if (ptrCurrentSong.getInt(4) == 1) {
					return_song.setRepeatEntire(true);
				} else {
					return_song.setRepeatA(ptrCurrentSong.getInt(5));
					return_song.setRepeatB(ptrCurrentSong.getInt(6));
				}
				
				//Close the pointer
				ptrCurrentSong.close();

			} else if (ptrCurrentSong != null) {
				
				//Close the pointer
				ptrCurrentSong.close();
			}
		}
		
		//Return the created song
		return return_song;
	}
	
	/*
	 * Mutator - Refresh relative playing index
	 */
	public void RefreshRelativeSongIndex(Context pContext, boolean pUseTags) {
		
		//Harness for GetElementsForUI
		this.GetElementsForUI(pContext, pUseTags);
	}
	
	/*
	 * ACCESSOR - Returns the relative index
	 */
	public int GetRelativeSongIndex() {
		// Starts at -1. This class never assigns it directly. It is only refreshed through
		// RefreshRelativeSongIndex.
		return mRelativePlayingIndex;
	}
	
	/*
	 * ACCESSOR - Returns the index of the current song, as an INT, that is used as the index number for a SQL list query
	 */
	public int GetCurrentSongIndex() {
		
		//Create the return value
		int return_index = -1;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Grab the Song
			Song currentSong = this.GetCurrentSong();
			
			//Check the ID
			if (currentSong != null) {
				
				//Grab the index, for this gem
				Cursor ptrSongIndex = mDatabase.query("CurrentPlaylist", new String[] { "SongIndex" },
						"SongID = ?", new String[] { currentSong.getID() + "" }, "", "", "");
				
				//Check we have something
				if (ptrSongIndex != null && ptrSongIndex.getCount() != 0) {
					
					//Move to the top item
					ptrSongIndex.moveToFirst();
					
					//Grab the index
					return_index = ptrSongIndex.getInt(0);
					
					//Close the pointer
					ptrSongIndex.close();
					
				} else if (ptrSongIndex != null) {
					
					//Close pointer
					ptrSongIndex.close();
				}
			}
		}
		
		//Return the index
		return return_index;
	}
	
	/*
	 * ACCESSOR - Returns the ID of the current song, using GetCurrentSong()
	 */
	public long GetCurrentSongID() {
		
		//Default to -1
		long cur_id = -1;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Grab the Song
			Song currentSong = this.GetCurrentSong();
			
			//If we have a song...
			if (currentSong != null) {
				
				//Grab its ID
				cur_id = currentSong.getID();
				
			}			
		}
		
		// Stays -1 when there is no database or no current song row.
		return cur_id;
	}
	
	/*
	 * ACCESSOR - Returns the index of a song based upon its ID
	 */
	public int GetSongIndex(long pID) {
	
		//Create the return value
		int return_index = -1;
		
		//Check we have a DB to work with
		if (mDatabase != null) {			
			
			//Grab the index, for this gem
			Cursor ptrSongIndex = mDatabase.query("CurrentPlaylist", new String[] { "SongIndex" },
					"SongID = ?", new String[] { pID + "" }, "", "", "");
			
			//Check we have something
			if (ptrSongIndex != null && ptrSongIndex.getCount() != 0) {
				
				//Move to the top item
				ptrSongIndex.moveToFirst();
				
				//Grab the index
				return_index = ptrSongIndex.getInt(0);
				
				//Close the pointer
				ptrSongIndex.close();
				
			} else if (ptrSongIndex != null) {
				
				//Close pointer
				ptrSongIndex.close();
			}
		}
		
		//Return the index
		return return_index;
	}
	
	/*
	 * Generates a unique identifiation number for a new song
	 */
	public long GenerateSongID() {
		
		//Create the return value
		long return_id = 0;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Grab the highest ID so far
			Cursor ptrSongID = mDatabase.query("CurrentPlaylist", new String[] { "SongID" },
					"", null, "", "", "SongID DESC LIMIT 1");
			
			//Check we have something
			if (ptrSongID != null && ptrSongID.getCount() != 0) {
				
				//Move to the top item
				ptrSongID.moveToFirst();
				
				//Grab the ID
				return_id = ptrSongID.getLong(0) + 1;
				
				//Close the pointer
				ptrSongID.close();
				
			} else if (ptrSongID != null) {
				
				//Close pointer
				ptrSongID.close();
			}
			
		}
		
		//Return the created ID
		return return_id;
	}
	
	/*
	 * Generates a unique index for a new song
	 */
	public long GenerateSongIndex() {
		
		//Create the return value
		long return_index = 0;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Grab the highest index so far
			Cursor ptrSongIndex = mDatabase.query("CurrentPlaylist", new String[] { "SongIndex" },
					"", null, "", "", "SongIndex DESC LIMIT 1");
			
			//Check we have something
			if (ptrSongIndex != null && ptrSongIndex.getCount() != 0) {
				
				//Move to the top item
				ptrSongIndex.moveToFirst();
				
				//Grab the index
				return_index = ptrSongIndex.getLong(0) + 1;
				
				//Close the pointer
				ptrSongIndex.close();
				
			} else if (ptrSongIndex != null) {
				
				//Close pointer
				ptrSongIndex.close();
			}
			
		}
		
		//Return the created index
		return return_index;
	}
	
	
	/*
	 * ACCESSOR
	 */
	public int GetEnqueuedIndex() {
		
		//This returns one past the highest enqueued index (0 if the playlist is empty)
		
		//Create the return value
		int return_index = 0;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Grab the highest enqueued index
			Cursor ptrSongIndex = mDatabase.query("CurrentPlaylist", new String[] { "SongEnqueued" },
					"", null, "", "", "SongEnqueued DESC LIMIT 1");
			
			//Check we have something
			if (ptrSongIndex != null && ptrSongIndex.getCount() != 0) {
				
				//Move to the top item
				ptrSongIndex.moveToFirst();
				
				//Grab the index
				return_index = ptrSongIndex.getInt(0) + 1;
				
				//Close the pointer
				ptrSongIndex.close();
				
			} else if (ptrSongIndex != null) {
				
				//Close pointer
				ptrSongIndex.close();
			}
			
		}
		
		//Return the created index
		return return_index;
		
	}
	
	/*
	 * Mutator
	 */
	public void LowerIndexes(int pFrom) {
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Execute a SQL query to do this immediately
			mDatabase.execSQL("UPDATE CurrentPlaylist SET SongIndex = SongIndex - 1 WHERE SongIndex > " + pFrom);
		}		
	}
	
	//Mutator - Sorts the indexes on the database, ensuring that when you sort by SongIndex ASC, the order is correct
	public void RecreateIndexes() {
		
		//Check we have a valid DB
		if (mDatabase != null) {
			
			//Log this
			Log.i("NAP", "Recreating Indexes.");
		
			//Go through the list with the new size
			Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist",
								new String[] { "SongID" },
								"", null, "", "",
								"SongIndex ASC");
		
			//Check we have something
			if (ptrAllSongs != null && ptrAllSongs.getCount() > 0) {
			
				//Mark that we're ready
				ptrAllSongs.moveToFirst();
							
				//Prepare the statement, create a transaction
				try {
					// beginTransaction sits inside the try, so endTransaction in the finally block
					// runs even if a later statement throws. Without setTransactionSuccessful, the
					// renumbering is rolled back.
					mDatabase.beginTransaction();
				
					//Prepare the statement
					SQLiteStatement sqlStatement = mDatabase.compileStatement("UPDATE CurrentPlaylist SET SongIndex = ? WHERE SongID = ?");
								      
					// Renumbers from 0 in the existing SongIndex order, closing any gaps. For
					// example, indexes 0, 2 and 5 become 0, 1 and 2.
					int currIndex = 0;
					
					//Run through each and renumber
					for (int iii = 0; iii < ptrAllSongs.getCount(); iii++) {
													
						//Just update the index column
						sqlStatement.bindLong(1, currIndex); //Bind the index
						// Rows are matched by SongID. If two rows share an ID, both receive
						// whichever index is written last.
						sqlStatement.bindLong(2, ptrAllSongs.getLong(0)); //The songID
						
						//Execute
						sqlStatement.execute();
						
						//Increment indexes
						currIndex += 1;
						// The cursor is advanced only after its row has been written. The loop
						// count comes from getCount, so moving past the last row is never read.
						ptrAllSongs.moveToNext();
					}
						    
					//Set this as sucessful
					mDatabase.setTransactionSuccessful();
					
					//Release
					sqlStatement.close();
	
				} finally {
				    mDatabase.endTransaction();
				}
				
				//Close the pointer
				ptrAllSongs.close();				
			} else if (ptrAllSongs != null) {
				
				//Close the pointer
				ptrAllSongs.close();
			}
			
			//Log this
			Log.i("NAP", "Finished Recreating Indexes.");
		}
		
		
	}
	
	/**
	 * Renumbers only the enqueued rows (SongEnqueued not 0), starting at 1, so 0 still means "not
	 * enqueued". For example, 3, 7 and 9 become 1, 2 and 3.
	 */
	public void RecreateEnqueuedIndexes() {
		
		//Check we have a valid DB
		if (mDatabase != null) {
			
			//Log this
			Log.i("NAP", "Recreating Enqueued Indexes.");
		
			//Go through the enqueued songs in order
			Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist",
								new String[] { "SongID", "SongEnqueued" },
								"SongEnqueued != ? ",
								new String[] { "0" },
								"", "",
								"SongEnqueued ASC");
		
			//Check we have something
			if (ptrAllSongs != null && ptrAllSongs.getCount() > 0) {
			
				//Mark that we're ready
				ptrAllSongs.moveToFirst();
							
				//Prepare the statement, create a transaction
				try {
					// Same transaction pattern as RecreateIndexes: if any update fails, every
					// change from this call is rolled back.
					mDatabase.beginTransaction();
				
					//Prepare the statement
					SQLiteStatement sqlStatement = mDatabase.compileStatement("UPDATE CurrentPlaylist SET SongEnqueued = ? WHERE SongID = ?");
								      
					// The value written is currIndex + 1, so the first enqueued row gets 1.
					int currIndex = 0;
					
					//Run through each and renumber, starting at 1
					for (int iii = 0; iii < ptrAllSongs.getCount(); iii++) {
													
						//Just update the index column
						sqlStatement.bindLong(1, currIndex + 1); //Bind the index
						sqlStatement.bindLong(2, ptrAllSongs.getLong(0)); //The songID
						
						//Execute
						sqlStatement.execute();
						
						//Increment indexes
						currIndex += 1;
						ptrAllSongs.moveToNext();
					}
						    
					//Set this as sucessful
					mDatabase.setTransactionSuccessful();
					
					//Release
					sqlStatement.close();
	
				} finally {
				    mDatabase.endTransaction();
				}
				
				//Close the pointer
				ptrAllSongs.close();				
			} else if (ptrAllSongs != null) {
				
				//Close the pointer
				ptrAllSongs.close();
			}
			
			//Log this
			Log.i("NAP", "Finished Recreating Enqueued Indexes.");
		}
	}
	
	/*
	 * Resets shuffle history to be -1
	 */
	public void ResetShuffleHistory() {
		
		//Reset this
		mNextShuffleSongID = -1;
		// -1 means no shuffle target is recorded.
		mLastShuffleSongID = -1;
	}
	
	//This sets the playlist with all the info, done from scratch
	public void SetCurrentPlaylistInfo(String pPath, int pPlaylistMode, int pNavMode) {
		
		//First, delete the existing references
		ClearPlaylistPath();
				
		//Reset shuffle history
		mNextShuffleSongID = -1;
		// Loading a new playlist always forgets shuffle history, even when mDatabase is null.
		mLastShuffleSongID = -1;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			ContentValues insertValues;
			
			//Insert the new row
			insertValues = new ContentValues();
			// PathID 0 is the key every PlaylistInfo query uses, so the info lives in that single
			// row.
			insertValues.put("PathID", 0);
			insertValues.put("FilePath", pPath);
			insertValues.put("PlaylistMode", pPlaylistMode);
			insertValues.put("NavigateMode", pNavMode);
			mDatabase.insert("PlaylistInfo", null, insertValues);
		}
	}
	
	
	/*
	 * Mutator - Performs an INSERT OR UPDATE with a playlist path
	 */
	public void SetCurrentPlaylistPath(String pPath) {
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Check if it's there first
			Cursor ptrFilePath = mDatabase.query("PlaylistInfo",
						 new String[] { "FilePath" },
						 "PathID = ?",
						 new String[] { "0" }, "", "", "");
			
			//Declare values for insert/update
			ContentValues insertValues;
			  
			//Check we have something
			if (ptrFilePath != null && ptrFilePath.getCount() > 0) {				
						 
				//Update the existing row
				insertValues = new ContentValues();
				// Only the path changes here. The stored playlist mode is left as it was.
				insertValues.put("FilePath", pPath);
				mDatabase.update("PlaylistInfo", insertValues,
													"PathID = ?",
													new String[] { "0" });
				
				
			} else {
				
				//Insert a new row
				insertValues = new ContentValues();
				insertValues.put("PathID", 0);
				insertValues.put("FilePath", pPath);
				// 2 matches the fallback that GetCurrentPlaylistMode returns when no row exists.
				insertValues.put("PlaylistMode", 2);
				mDatabase.insert("PlaylistInfo", null, insertValues);				
			}
			
			
			//Close the pointer if we have one
			if (ptrFilePath != null) {
				//Close the pointer
				ptrFilePath.close();
			}
		}
		
	}
		
	/*
	 * Mutator - Updates the playlist mode (only altered when selected)
	 */
	public void SetCurrentPlaylistMode(int pMode) {
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Check PlaylistPath exist first
			Cursor ptrFilePath = mDatabase.query("PlaylistInfo",
									new String[] { "FilePath" },
									"PathID = ?",
									new String[] { "0" }, "", "", "");
			
			ContentValues insertValues;
			
			//Clear shuffle history
			mNextShuffleSongID = -1;
			// Any mode change drops shuffle history before the row is written.
			mLastShuffleSongID = -1;
						
			//Check we have something
			if (ptrFilePath != null && ptrFilePath.getCount() > 0) {
											
				//Update the existing row
				insertValues = new ContentValues();
				insertValues.put("PlaylistMode", pMode);
				mDatabase.update("PlaylistInfo", insertValues,
													"PathID = ?",
													new String[] { "0" });				
												
				
			} else {
				
				//Insert a new row
				insertValues = new ContentValues();
				insertValues.put("PathID", 0);
				// "DEFAULT" is the same value GetCurrentPlaylistPath returns when no row exists,
				// so a created row and a missing row read back alike.
				insertValues.put("FilePath", "DEFAULT"); //This is okay
				insertValues.put("PlaylistMode", pMode);
				mDatabase.insert("PlaylistInfo", null, insertValues);
				
			}
			
			//Close the pointer if we have one
			if (ptrFilePath != null) {
				//Close the pointer
				ptrFilePath.close();
			}
		}
		
	}
	
	/*
	 * Accessor - Gets the path of the current playlist, we use "DEFAULT" if not found
	 */
	public String GetCurrentPlaylistPath() {

		//Create the return value
		String return_path = "DEFAULT";
		
		//Has the DB been created?
		if (mDatabase != null) {
		
			//Grab the path
			Cursor ptrFilePath = mDatabase.query("PlaylistInfo",
						 new String[] { "FilePath" },
						 "PathID = ?",
						 new String[] { "0" }, "", "", "");
			
			//Check we have something
			if (ptrFilePath != null && ptrFilePath.getCount() > 0) {
				
				//Set at top of query
				ptrFilePath.moveToFirst();
				
				//Grab the path
				return_path = ptrFilePath.getString(0);
				
				//Close the pointer
				ptrFilePath.close();
				
			} else {
				
				//Close the pointer if we have one
				if (ptrFilePath != null) {
					//Store the path as DEFAULT
					return_path = "DEFAULT";
					
					//Close the pointer
					ptrFilePath.close();
				}
			}
		}
		
		//Return that
		return return_path;
	}

	
	/*
	 * Accessor - Gets the mode of the current playlist
	 */
	public int GetCurrentPlaylistMode() {
		
		//Create the return value
		int return_mode = 2;
		
		//Has the DB been created?
		if (mDatabase != null) {
		
			//Grab the mode
			Cursor ptrFilePath = mDatabase.query("PlaylistInfo",
						 new String[] { "PlaylistMode" },
						 "PathID = ?",
						 new String[] { "0" }, "", "", "");
			
			//Check we have something
			if (ptrFilePath != null && ptrFilePath.getCount() > 0) {
				
				//Set at top of query
				ptrFilePath.moveToFirst();
				
				//Grab the mode
				return_mode = ptrFilePath.getInt(0);
				
				//Close the pointer
				ptrFilePath.close();
				
			} else if (ptrFilePath != null) {

				//Close the pointer
				ptrFilePath.close();				
			}
		}
		
		//Return that
		return return_mode;
		
	}
	
	/*
	 * Accessor - Gets the song at the given playlist index from the database
	 */
	public Song GetSong(int pIndex) {

		//Create the return values
		Song return_song = null;
		
		//Check we have a DB to work with
		if (mDatabase != null) {
			
			//Create the query to extract this item
			Cursor ptrSong = mDatabase.query("CurrentPlaylist",
									new String[] { "SongID", "SongIndex", "SongPath", "Artist", "Album", "Title", "Name",
											"SongEnqueued", "Genre", "Year" },
									"SongIndex = ?", new String[] { pIndex + "" }, "", "", "");
			
			//Check we have something
			if (ptrSong != null && ptrSong.getCount() > 0) {			
				
				//Set at top of query
				ptrSong.moveToFirst();
				
				//Create the initial song
				return_song = new Song(ptrSong.getString(2), ptrSong.getString(6),  //Path and name (0 = ID, 1 = Index, 2 = Path, 3 = Artist, 4 = Album, 5 = Title, 6 = Name)
											ptrSong.getLong(0), //ID
											ptrSong.getString(5), //Title
											ptrSong.getString(3), //Artist
											ptrSong.getString(4), //Album
											ptrSong.getString(8), //Genre
											ptrSong.getString(9)); //Year
				
				//Populate enqueued
				return_song.setEnqueuedIndex(ptrSong.getLong(7));
				
				// ptrSong is already known to be non-null in this branch, so the cursor is always
				// closed here.
				if (ptrSong != null) {
					//Close the pointer
					ptrSong.close();
				}
					
				
			} else if (ptrSong != null) {
				
				//Close the pointer
				ptrSong.close();				
			}
		}
		
		//Return our song
		return return_song;
	}	
}
