package com.zenvavex.nap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.List;
import java.util.LinkedList;
import android.content.ContentResolver;
import android.provider.MediaStore;
import java.util.Random;
import java.io.File;
import android.provider.BaseColumns;
import java.util.Hashtable;

/**
 * Holds the current playlist, the playlist path and navigation state, and the current song in one
 * SQLite file. It also keeps in-memory playing and shuffle state that the Clear methods reset
 * alongside the tables.
 * <p>
 * Keeps playback state in three tables: CurrentPlaylist holds the queued songs, CurrentSong holds
 * the song now playing, and PlaylistInfo holds one row keyed by PathID 0. Every method does
 * nothing, or returns its default, while mDatabase is null.
 * <p>
 * Playlist store backed by the "CurrentPlaylist" table. It builds the arrays the list UI shows for
 * each navigation mode.
 * <p>
 * Picks the next song to play from the current playlist table. It combines enqueued songs, the
 * playlist mode, and the navigation mode and selection.
 * <p>
 * Playlist state store; PreviousSong reads the current song, mode and navigation from it and may
 * rewrite the playing navigation as it moves backward.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

	public static final String STREAMING_SONGS = "Streaming Songs";
	public static final String PLAYLIST_PATH_DEFAULT = "DEFAULT";
	/** No Song Set **/
	public static final int NO_SONG = -1;

	//Query paging variables
	/**
	 * How many rows are read per query when building song lists.
	 * Page size for reading the Tags table, so one cursor never has to hold every row at once.
	 */
	public static int QUERY_SIZE_LIMIT = 2000;	//Max number of rows fetched per query

	// The index of the currently playing song in the current playlist.
	//Index of the currently playing song, relative to the list shown in the UI.
	//Found by searching down until a row matches the id of the currently playing song.
	/**
	 * -1 means no relative position. Both navigation-mode changes reset it.
	 */
	public int mRelativePlayingIndex = NO_SONG;
	// Initialize all shuffle variables to an impossible id
	/**
	 * Holds the song that was current when a shuffle pick was last committed. It is -1 when no
	 * commit has happened since the last processing call.
	 */
	public long mLastShuffleSongID = NO_SONG;
	/**
	 * Holds the pre-drawn next shuffle song, so a preview and the following committed call return
	 * the same song. It is -1 when nothing has been drawn yet.
	 * PreviousSong sets this to the song being left in the shuffle modes, so a later forward step
	 * can return to it. Every PreviousSong call clears it first, so only the shuffle branch leaves
	 * it set.
	 */
	public long mNextShuffleSongID = NO_SONG;		// Use this variable for lookup of next song appropriate for shuffle operation
	public long mPregeneratedShuffleSongID = NO_SONG;
	//Have we consumed enqueued content in shuffle mode?
	/**
	 * Set only when a committed call hands out an enqueued song. Each committed call clears it
	 * first, so it reflects only the latest step.
	 */
	public boolean mConsumedEnqueued = false;

	private SQLiteDatabase mDatabase = null;

	// Database Version, Name
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "CurrentPlaylist";

	// Table Names
	private static final String TABLE_NAME_PLAYLIST = "CurrentPlaylist";
	private static final String TABLE_NAME_PLAYLIST_INFO = "PlaylistInfo";
	private static final String TABLE_NAME_CURRENT_SONG = "CurrentSong";

	// Column names.
	public static final String SONG_INDEX = "SongIndex";
	public static final String SONG_ID = "SongID";
	public static final String SONG_PATH = "SongPath";
	public static final String ARTIST = "Artist";
	public static final String ALBUM = "Album";
	public static final String NAME = "Name";
	public static final String TITLE = "Title";
	public static final String SONG_ENQUEUED = "SongEnqueued";

	public static final String GENRE = "Genre";
	public static final String YEAR = "Year";

	// Table Create Statements
	private static final String TABLE_CREATE_PLAYLIST = "CREATE TABLE "
			+ TABLE_NAME_PLAYLIST
			+ " ("
			+ SONG_ID
			+ " INTEGER primary key, "
			+ SONG_INDEX
			+ " INTEGER, "
			+ SONG_PATH
			+ " TEXT, "
			+ ARTIST
			+ " TEXT, "
			+ ALBUM
			+ " TEXT, "
			+ TITLE
			+ " TEXT, "
			+ NAME
			+ " TEXT, "
			+ SONG_ENQUEUED
			+ " INTEGER, " + GENRE + " TEXT, " + YEAR + " TEXT" + ");";

	public static final String FILE_PATH = "FilePath";
	public static final String PATH_ID = "PathID";
	public static final String PLAYLIST_MODE = "PlaylistMode";
	public static final String NAVIGATION_MODE = "NavigateMode";
	public static final String NAVIGATION_SELECTION = "NavigationSelection";
	public static final String NAVIGATION_SELECTION_ALBUM = "NavigationSelectionAlbum";
	public static final String PLAYING_NAVIGATION_MODE = "PlayingNavSelectionAlbum";
	public static final String PLAYING_NAVIGATION_SELECTION = "PlayingNavMode";
	public static final String PLAYING_NAVIGATION_SELECTION_ALBUM = "PlayingNavSelection";

	private static final String TABLE_CREATE_PLAYLIST_INFO = "CREATE TABLE "
			+ TABLE_NAME_PLAYLIST_INFO + " (" + PATH_ID
			+ " INTEGER primary key, " + FILE_PATH + " TEXT, " + PLAYLIST_MODE
			+ " INTEGER, " + NAVIGATION_MODE + " INTEGER, "
			+ NAVIGATION_SELECTION + " TEXT, " + NAVIGATION_SELECTION_ALBUM
			+ " TEXT, " + PLAYING_NAVIGATION_SELECTION + " INTEGER, "
			+ PLAYING_NAVIGATION_SELECTION_ALBUM + " TEXT, "
			+ PLAYING_NAVIGATION_MODE + " TEXT" + ");";

	public static final int NAVIGATION_MODE_NONE = 0x00;
	public static final int NAVIGATION_MODE_FILE = 0x01;
	public static final int NAVIGATION_MODE_ARTIST = 0x02;
	public static final int NAVIGATION_MODE_ARTIST_SONGS = 0x03;
	public static final int NAVIGATION_MODE_ALBUM = 0x04;
	public static final int NAVIGATION_MODE_ALBUM_SONGS = 0x05;
	public static final int NAVIGATION_MODE_FILE_ALPHABETICAL = 0x06;
	public static final int NAVIGATION_MODE_GENRE = 0x07;
	public static final int NAVIGATION_MODE_GENRE_SONGS = 0x08;
	public static final int NAVIGATION_MODE_YEAR = 0x09;
	public static final int NAVIGATION_MODE_YEAR_SONGS = 0x0A;

	public static final int PLAYLIST_MODE_REPEAT = 0x00;
	public static final int PLAYLIST_MODE_SHUFFLE = 0x01;
	public static final int PLAYLIST_MODE_NONE = 0x02;
	public static final int PLAYLIST_MODE_REPEAT_ALBUM = 0x03;
	public static final int PLAYLIST_MODE_REPEAT_ARTIST = 0x04;
	public static final int PLAYLIST_MODE_SHUFFLE_ALBUM = 0x05;
	public static final int PLAYLIST_MODE_SHUFFLE_ARTIST = 0x06;
	public static final int PLAYLIST_MODE_SHUFFLE_GENRE = 0x07;
	public static final int PLAYLIST_MODE_SHUFFLE_YEAR = 0x08;
	public static final int PLAYLIST_MODE_REPEAT_GENRE = 0x09;
	public static final int PLAYLIST_MODE_REPEAT_YEAR = 0x0A;

	public static final String CURRENT_SONG_REPEAT_ENTIRE = "RepeatEntire";
	public static final String CURRENT_SONG_REPEAT_A = "RepeatA";
	public static final String CURRENT_SONG_REPEAT_B = "RepeatB";
	public static final String SONG_POSITION = "SongPosition";

	private static final String TABLE_CREATE_CURRENT_SONG = "CREATE TABLE "
			+ TABLE_NAME_CURRENT_SONG + " (" + SONG_ID
			+ " INTEGER primary key, " + SONG_PATH + " TEXT, " + NAME + " TEXT, "
			+ SONG_POSITION + " INTEGER, " + CURRENT_SONG_REPEAT_ENTIRE + " BOOLEAN, "
			+ CURRENT_SONG_REPEAT_A + " INTEGER, " + CURRENT_SONG_REPEAT_B + " INTEGER" + ");";

	PlaylistDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("NAP", "Setting up Database Tables.");
		db.execSQL(TABLE_CREATE_PLAYLIST);
		db.execSQL(TABLE_CREATE_PLAYLIST_INFO);
		db.execSQL(TABLE_CREATE_CURRENT_SONG);

		// Plain CREATE INDEX is only safe here, on a brand-new file.
		db.execSQL("CREATE INDEX SongIndex_Index on "
				+ TABLE_NAME_PLAYLIST + "(" + SONG_INDEX + " ASC)");

		db.execSQL("CREATE INDEX IF NOT EXISTS Artist_Index on "
				+ TABLE_NAME_PLAYLIST + "(" + ARTIST + " COLLATE NOCASE ASC)");

		db.execSQL("CREATE INDEX IF NOT EXISTS AlbumArtist_Index on "
				+ TABLE_NAME_PLAYLIST + "(" + ARTIST + " COLLATE NOCASE ASC, "
				+ ALBUM + " COLLATE NOCASE ASC)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Cursor ptrCursor = null;

		try {
			// Each block probes for a column by selecting it. A SQLiteException means the column
			// is missing, so it is added with ALTER TABLE. This makes every step depend on the
			// actual schema rather than on oldVersion, so any older file can be upgraded, and
			// running a step again does nothing.
			ptrCursor = db.query(TABLE_NAME_PLAYLIST_INFO,
					new String[] { NAVIGATION_SELECTION_ALBUM }, "", null, "",
					"", "");
			// No exception, so the column must already exist so move on.
			if (ptrCursor != null) {
				ptrCursor.close();
				ptrCursor = null;
			}
		} catch (SQLiteException e) {
			Log.w("NAP",
					"Upgrading PlaylistInfo Table with Navigation Selection Album column.");
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST_INFO
					+ " ADD COLUMN " + NAVIGATION_SELECTION_ALBUM + " TEXT");
		}

		try {
			ptrCursor = db.query(TABLE_NAME_PLAYLIST_INFO,
					new String[] { PLAYING_NAVIGATION_SELECTION }, "", null, "", "",
					"");
			// No exception, so the column must already exist so move on.
			if (ptrCursor != null) {
				ptrCursor.close();
				ptrCursor = null;
			}
		} catch (SQLiteException e) {
			Log.w("NAP", "Upgrading PlaylistInfo Table with Playing Navigation columns.");
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST_INFO
					+ " ADD COLUMN " + PLAYING_NAVIGATION_MODE + " INTEGER");
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST_INFO
					+ " ADD COLUMN " + PLAYING_NAVIGATION_SELECTION + " TEXT");
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST_INFO
					+ " ADD COLUMN " + PLAYING_NAVIGATION_SELECTION_ALBUM + " TEXT");
		}
		
		try {
			Log.w("NAP", "Upgrading PlaylistInfo Table with Index columns.");
			// IF NOT EXISTS keeps this harmless on files that already have the indexes, such as
			// those made by onCreate at this version.
			db.execSQL("CREATE INDEX IF NOT EXISTS Artist_Index on " + TABLE_NAME_PLAYLIST + "("
					+ ARTIST + " COLLATE NOCASE ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS AlbumArtist_Index on " + TABLE_NAME_PLAYLIST 
					+ "(" + ARTIST + " COLLATE NOCASE ASC, " + ALBUM + " COLLATE NOCASE ASC)");
		} catch (SQLiteException e) {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST_INFO
					+ " ADD COLUMN " + NAVIGATION_SELECTION_ALBUM + " TEXT");
		}
		
		try {
			// Genre and Year are only probed together, so a table with one column but not the
			// other is taken as already upgraded.
			ptrCursor = db.query(TABLE_NAME_PLAYLIST, new String[] { GENRE },
					"", null, "", "", "");

			if (ptrCursor != null) {
				ptrCursor.close();
				ptrCursor = null;
			}
		} catch (SQLiteException e) {
			Log.w("NAP", "Upgrading CurrentPlaylist Table with Genre and Year columns.");
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST + " ADD COLUMN "
					+ GENRE + " TEXT");
			db.execSQL("ALTER TABLE " + TABLE_NAME_PLAYLIST + " ADD COLUMN "
					+ YEAR + " TEXT");
		}

	}

	public boolean isOpen() {
		// False before open() or after close().
		return (mDatabase != null) ? mDatabase.isOpen() : false;
	}

	public void open() {
		// Opens read-write. All query helpers below do nothing until this has been called.
		mDatabase = getWritableDatabase();
	}

	@Override
	public void close() {
		if (mDatabase != null) {
			// Closes only the handle held here. mDatabase stays set, so isOpen() reports the
			// handle's own state.
			mDatabase.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public void dropPlaylistTableAndRecreate() {
		if (mDatabase != null) {
			mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLIST);
			mDatabase.execSQL(TABLE_CREATE_PLAYLIST);
		}
	}
	
	/**
	 * Clears all three tables by dropping and recreating them with the current schema.
	 */
	public void dropTablesAndRecreate() {
		if (mDatabase != null) {
			mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLIST);
			mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PLAYLIST_INFO);
			mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CURRENT_SONG);
			mDatabase.execSQL(TABLE_CREATE_PLAYLIST);
			mDatabase.execSQL(TABLE_CREATE_PLAYLIST_INFO);
			mDatabase.execSQL(TABLE_CREATE_CURRENT_SONG);
		}
	}

	public Cursor runQuery(String pReturnColumns[], String pSelectionStatement,
			String pSelectionArgs[], String pGroupBy, String pHaving,
			String pOrderBy) {
		if (mDatabase != null) {
			return mDatabase.query(TABLE_NAME_PLAYLIST, pReturnColumns,
					pSelectionStatement, pSelectionArgs, pGroupBy, pHaving,
					pOrderBy);
		}
		// Null means the database was never opened.
		return null;
	}

	public int deleteQuery(String pWhere, String pWhereArgs[]) {
		if (mDatabase != null) {
			return mDatabase.delete(TABLE_NAME_PLAYLIST, pWhere, pWhereArgs);
		}
		// Reports 0 rows deleted when not open.
		return 0;
	}

	public long insertQuery(ContentValues pValues) {
		if (mDatabase != null) {
			return mDatabase.insert(TABLE_NAME_PLAYLIST, null, pValues);
		}

		// -1 matches the value insert returns on failure.
		return -1;
	}
	
	public int updateQuery(ContentValues pValues, String pWhereClause, String[] pWhereArgs) {
		if (mDatabase != null) {
			return mDatabase.update(TABLE_NAME_PLAYLIST, pValues,
					pWhereClause, pWhereArgs);
		}
		// -1 lets callers tell "not open" apart from an update that matched 0 rows.
		return -1;
	}

	public void updateOrInsertQueryPathTable(ContentValues pValues) {
		if (mDatabase != null) {
			// The path table holds a single row with PathID 0.
			int affectedRows = mDatabase.update(
					TABLE_NAME_PLAYLIST_INFO,
					pValues,
					PlaylistDatabase.PATH_ID + "=?",
					new String[] { "0" });
			// Update first and insert only if no row matched. This keeps the info table to the
			// single row with PathID 0. Note that pValues gains PATH_ID on the insert path, so the
			// caller's object is changed.
			if (affectedRows == 0) {
				if (!pValues.containsKey(PlaylistDatabase.PATH_ID)) {
					pValues.put(PlaylistDatabase.PATH_ID, 0);
				}
				mDatabase.insert(TABLE_NAME_PLAYLIST_INFO, null, pValues);
			}
		}
	}

	public void ResetEnqueued(long pSongID) {
		if (mDatabase != null) {
			// Reset the flag for this song to make sure
			// it's set to zero.
			ContentValues values = new ContentValues();
			values.put(SONG_ENQUEUED, 0);
			// SongEnqueued acts as a queue position, with 0 meaning not enqueued. This song is
			// cleared first so the following decrement skips it. For example, flags 1, 2 and 3,
			// with the song holding 1 reset, become 0, 1 and 2. A song holding 0 only shifts the
			// others down.
			mDatabase.update(TABLE_NAME_PLAYLIST, values, SONG_ID + " = ?",
					new String[] { Long.toString(pSongID) });
			// Set all other flags that are not zero and subtract one
			// to bring indexes closer to zero.
			mDatabase.execSQL("UPDATE " + TABLE_NAME_PLAYLIST + " SET "
					+ SONG_ENQUEUED + " = " + SONG_ENQUEUED + " - 1"
					+ " WHERE " + SONG_ENQUEUED + " != 0");
		}
	}

	public void ResetEnqueuedAll() {
		if (mDatabase != null) {
			// Reset the flag for all songs to make sure
			// it's set to zero.
			ContentValues values = new ContentValues();
			values.put(SONG_ENQUEUED, 0);
			// An empty where clause matches every row.
			mDatabase.update(TABLE_NAME_PLAYLIST, values, "", null);
		}
	}

	public void ClearPlaylistPath() {
		if (mDatabase != null) {
			// Deletes the path row. The next updateOrInsertQueryPathTable call will then insert a
			// fresh row with PathID 0.
			mDatabase.delete(TABLE_NAME_PLAYLIST_INFO, "", null);
			// Clear all
			mNextShuffleSongID = NO_SONG;
			mLastShuffleSongID = NO_SONG;
		}
	}

	public void ClearPlaylist() {
		if (mDatabase != null) {
			mDatabase.delete(TABLE_NAME_PLAYLIST, "", null);
			// Clear all
			mNextShuffleSongID = NO_SONG;
			mLastShuffleSongID = NO_SONG;
			//Make sure a song is not playing.
			mRelativePlayingIndex = NO_SONG;
			// Nothing is playing any more, so no enqueued entry counts as consumed.
			mConsumedEnqueued = false;
		}
	}

	public void ClearCurrentSong() {
		if (mDatabase != null) {
			mDatabase.delete(TABLE_NAME_CURRENT_SONG, "", null);
			mRelativePlayingIndex = NO_SONG;
			mConsumedEnqueued = false;
		}
	}

	public void ClearAll() {
		if (mDatabase != null) {
			mDatabase.delete(TABLE_NAME_PLAYLIST, "", null);
			mDatabase.delete(TABLE_NAME_PLAYLIST_INFO, "", null);
			mDatabase.delete(TABLE_NAME_CURRENT_SONG, "", null);
			// Make sure the index is not still referencing a song
			mRelativePlayingIndex = NO_SONG;
			// Clear all
			mLastShuffleSongID = NO_SONG;
			mNextShuffleSongID = NO_SONG;
			mConsumedEnqueued = false;
		}
	}

	public void RemoveSongID(long pSongID) {
		if (mDatabase != null) {
			// Dequeue while the row still exists, then delete it, then renumber the indexes. If
			// that leaves no current song index, the saved current song is cleared too.
			DequeueSongID(pSongID);
			mDatabase.delete(TABLE_NAME_PLAYLIST, SONG_ID + " = ?",
					new String[] { Long.toString(pSongID) });
			RecreateIndexes();
			
			// NO_SONG (-1) means no valid current index remains after the removal.
			if ( GetCurrentSongIndex() == NO_SONG ) {
				ClearCurrentSong();
			}
		}
	}

	private void RemoveSongIndex(long pSongIndex) {
		if (mDatabase != null) {
			// The index is narrowed to int for the dequeue, but the full long is used for the
			// delete.
			DequeueSongIndex((int) pSongIndex);
			mDatabase.delete(TABLE_NAME_PLAYLIST, SONG_INDEX + " = ?",
					new String[] { Long.toString(pSongIndex) });
		}
	}

	public void UpdateAllTags(List<Song> pSongs) {
		if (mDatabase != null && pSongs != null) {
			// All updates commit together. If anything throws before setTransactionSuccessful,
			// endTransaction in the finally block rolls the whole batch back.
			mDatabase.beginTransaction();
			try {
				SQLiteStatement sqlStatement = mDatabase
						.compileStatement("UPDATE " + TABLE_NAME_PLAYLIST
								+ " SET " + ARTIST + " = ?, " + ALBUM
								+ " = ?, " + TITLE + " = ?, " + NAME
								+ " = ?, " + GENRE + " = ?,"
								+ YEAR + " = ? "
								+ " WHERE " + SONG_ID + " = ?");
				for (int index = 0; index < pSongs.size(); index++) {
					Song currentSong = pSongs.get(index);

					// Null entries in the list are skipped.
					if (currentSong != null) {
						sqlStatement.bindString(1, currentSong.getArtistName());
						sqlStatement.bindString(2, currentSong.getAlbumName());
						sqlStatement.bindString(3, currentSong.getTitle());
						sqlStatement.bindString(4, currentSong.getName());
						sqlStatement.bindString(5, currentSong.getGenre());
						sqlStatement.bindString(6, currentSong.getYear());
						sqlStatement.bindLong(7, currentSong.getID());
						sqlStatement.execute();
					}
				}
				mDatabase.setTransactionSuccessful();
				sqlStatement.close();
			} finally {
				mDatabase.endTransaction();
			}
		}
	}

	public void AddAllToPlaylist(List<Song> pSongs) {
		if (mDatabase != null && pSongs != null) {
			// Song indexes are handed out consecutively from this start. For example, with a start
			// of 10 and three songs, they get 10, 11 and 12. Null entries are skipped without
			// using up an index.
			long insertIndex = GenerateSongIndex();
			mDatabase.beginTransaction();
			try {
				SQLiteStatement sqlStatement = mDatabase
						.compileStatement("INSERT INTO "
								+ TABLE_NAME_PLAYLIST
								+ " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// The positional values() list must follow the column order of
				// TABLE_CREATE_PLAYLIST: ID, index, path, artist, album, title, name, enqueued,
				// genre, year. On upgraded files Genre and Year were appended last, so the order
				// still matches.
				for (int index = 0; index < pSongs.size(); index++) {
					Song currentSong = pSongs.get(index);

					if (currentSong != null) {
						// SongID is the primary key, so adding a song already in the playlist
						// makes execute throw, and the whole batch is rolled back.
						sqlStatement.bindLong(1, currentSong.getID());
						sqlStatement.bindLong(2, insertIndex++);
						sqlStatement.bindString(3, currentSong.getPath());
						sqlStatement.bindString(4, currentSong.getArtistName());
						sqlStatement.bindString(5, currentSong.getAlbumName());
						sqlStatement.bindString(6, currentSong.getTitle());
						sqlStatement.bindString(7, currentSong.getName());
						sqlStatement.bindLong(8, currentSong.getEnqueuedIndex());
						sqlStatement.bindString(9, currentSong.getGenre());
						sqlStatement.bindString(10, currentSong.getYear());
						sqlStatement.execute();
					}
				}
				mDatabase.setTransactionSuccessful();
				sqlStatement.close();
			} finally {
				mDatabase.endTransaction();
			}
		}
	}
	/**
	 * Returns the flag as it stands. Nothing in this class sets or clears it.
	 */
	public boolean GetNextConsumedEnqueued() { return mConsumedEnqueued; }		
	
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

    /**
     * Gets the first song from the current playlist with a given songID
     */
    public Song GetSongByID( long pSongID )
    {
        // null is returned when the database is not open or no row has this SongID. If several
        // rows share the ID, only the first row of the unordered result is used.
        Song newSong = null;

        if ( mDatabase != null )
        {
            // The cursor indices used below depend on this exact column order. It must stay the
            // same as in GetSongByPath and GetAllSongsFromPlaylistAsList.
            String[] columns = new String[]{ "SongID", "SongIndex", "SongPath",
                    "Artist", "Album", "Title",
                    "Name", "SongEnqueued", "Genre", "Year" };
            String selection = "SongID = ?";
            String[] args = new String[]{ "" + pSongID };
            Cursor ptrSong = mDatabase.query( "CurrentPlaylist", columns,
                    selection, args, "", "", "" );

            if ( ptrSong != null && ptrSong.getCount() > 0 )
            {
                ptrSong.moveToFirst();

                // Arguments go in the constructor's order: path (2), name (6), id (0), title (5),
                // artist (3), album (4), genre (8), year (9).
                newSong = new Song( ptrSong.getString( 2 ), ptrSong.getString( 6 ), ptrSong.getLong( 0 ),
                        ptrSong.getString( 5 ), ptrSong.getString( 3 ), ptrSong.getString( 4 ), ptrSong.getString( 8 ), ptrSong.getString( 9 ) );
                newSong.setEnqueuedIndex( ptrSong.getLong( 7 ) );

                if ( ptrSong != null )
                    ptrSong.close();
            }
            else
            {
                if ( ptrSong != null )
                    ptrSong.close();
            }
        }

        return newSong;
    }

    /**
     * Does the current playlist have a song with the given path
     */
    public boolean HasSongByPath( String pSongPath )
    {
        // Only row existence matters here; the selected columns are never read.
        boolean hasSong = false;

        if ( mDatabase != null )
        {
            String[] columns = new String[]{ "SongID", "SongIndex" };
            String selection = "SongPath = ?";
            String[] args = new String[]{ "" + pSongPath };
            Cursor ptrSong = mDatabase.query( "CurrentPlaylist", columns,
                    selection, args, "", "", "" );

            if ( ptrSong != null && ptrSong.getCount() > 0 )
            {
                hasSong = true;

                if ( ptrSong != null )
                    ptrSong.close();
            }
            else
            {
                if ( ptrSong != null )
                    ptrSong.close();
            }
        }

        return hasSong;
    }

    /**
     * Gets the first song in the current playlist with a given path
     */
    public Song GetSongByPath( String pSongPath )
    {
        // null is returned when the database is not open or no row has this path. If several rows
        // share the path, the first row returned wins.
        Song newSong = null;

        if ( mDatabase != null )
        {
            // Same column layout as GetSongByID, so the same indices apply below.
            String[] columns = new String[]{ "SongID", "SongIndex", "SongPath",
                    "Artist", "Album", "Title",
                    "Name", "SongEnqueued", "Genre", "Year" };
            String selection = "SongPath = ?";
            String[] args = new String[]{ "" + pSongPath };
            Cursor ptrSong = mDatabase.query( "CurrentPlaylist", columns,
                    selection, args, "", "", "" );

            if ( ptrSong != null && ptrSong.getCount() > 0 )
            {
                ptrSong.moveToFirst();

                newSong = new Song( ptrSong.getString( 2 ), ptrSong.getString( 6 ), ptrSong.getLong( 0 ),
                        ptrSong.getString( 5 ), ptrSong.getString( 3 ), ptrSong.getString( 4 ), ptrSong.getString( 8 ), ptrSong.getString( 9 ) );
                newSong.setEnqueuedIndex( ptrSong.getLong( 7 ) );

                if ( ptrSong != null )
                    ptrSong.close();
            }
            else
            {
                if ( ptrSong != null )
                    ptrSong.close();
            }
        }

        return newSong;
    }

    /**
     * Gets the number of rows in the current playlist
     */
    public int GetSongCount()
    {
        int returnValue = 0;

        if ( mDatabase != null )
        {
            // COUNT(*) always produces one row, so the else branch only runs if the cursor is
            // null.
            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                    "", null, "", "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                ptrSongs.moveToFirst();
                returnValue = ptrSongs.getInt( 0 );

                if ( ptrSongs != null )
                    ptrSongs.close();
            }
            else
            {
                if ( ptrSongs != null )
                    ptrSongs.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the number of network songs in the current playlist
     */
    public int GetNetworkSongCount()
    {
        int returnValue = 0;

        if ( mDatabase != null )
        {
            // These four prefixes are the ones treated as network paths here. GetArtistSongCount
            // repeats the same list inline, so the two must be kept in step.
            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                    "SongPath LIKE ? OR SongPath LIKE ? OR SongPath LIKE ? OR SongPath LIKE ?",
                    new String[]{ "smb://%", "[|ftp|]%", "http://%", "https://%" }, "",
                    "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                ptrSongs.moveToFirst();
                returnValue = ptrSongs.getInt( 0 );

                if ( ptrSongs != null )
                    ptrSongs.close();
            }
            else
            {
                if ( ptrSongs != null )
                    ptrSongs.close();
            }
        }

        return returnValue;
    }

    /**
     * Get the number of songs after having applied a search filter for an artist
     */
    public int GetArtistSongCount( String pArtist )
    {
        int returnValue = 0;

        if ( mDatabase != null )
        {
            Cursor ptrSongs;

            // The "Streaming Songs" entry also counts every song whose path has a network prefix,
            // whatever its Artist value. pArtist must be non-null, since equals is called on it.
            if ( pArtist.equals( "Streaming Songs" ) )
            {
                ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                        "Artist LIKE ? OR ( SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')",
                        new String[]{ pArtist }, "", "", "" );
            }
            else
            {
                // LIKE is used, so "%" and "_" inside pArtist act as wildcards. Its case handling
                // is SQLite's LIKE default.
                ptrSongs = mDatabase.query( "CurrentPlaylist", new String[]{ "COUNT(*)" },
                        "Artist LIKE ?",
                        new String[]{ pArtist }, "", "", "" );
            }

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                ptrSongs.moveToFirst();
                returnValue = ptrSongs.getInt( 0 );

                if ( ptrSongs != null )
                    ptrSongs.close();
            }
            else
            {
                if ( ptrSongs != null )
                    ptrSongs.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the navigation mode stored in the playlist info (2 if none is stored)
     */
    public int GetNavigationMode()
    {
        // 2 is returned both when the database is not open and when PlaylistInfo has no row. Only
        // the first row of PlaylistInfo is read.
        int returnValue = 2;

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "NavigateMode" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getInt( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the selection last stored for the navigation UI
     */
    public String GetNavigationSelection()
    {
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "NavigationSelection" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();

                // A NULL column is turned into "", so callers never get null from this method.
                if ( returnValue == null )
                    returnValue = "";
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the album selection last stored for the navigation UI
     */
    public String GetNavigationSelectionAlbum()
    {
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "NavigationSelectionAlbum" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();

                if ( returnValue == null )
                    returnValue = "";
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the navigation mode stored for the currently playing song (0 if none is stored)
     */
    public int GetPlayingNavigationMode()
    {
        // 0 is returned when the database is not open or PlaylistInfo is empty.
        int returnValue = 0;

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "PlayingNavSelectionAlbum" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getInt( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the navigation selection stored for the currently playing song
     */
    public String GetPlayingNavigationSelection()
    {
        // Unlike GetNavigationSelection, a NULL column is returned as null here. "" comes back
        // only when there is no database or no row.
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "PlayingNavMode" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Gets the album navigation selection stored for the currently playing song
     */
    public String GetPlayingNavigationSelectionAlbum()
    {
        String returnValue = "";

        if ( mDatabase != null )
        {
            Cursor ptrMode = mDatabase.query( "PlaylistInfo", new String[]{ "PlayingNavSelection" },
                    "", null, "", "", "" );

            if ( ptrMode != null && ptrMode.getCount() > 0 )
            {
                ptrMode.moveToFirst();
                returnValue = ptrMode.getString( 0 );

                if ( ptrMode != null )
                    ptrMode.close();
            }
            else
            {
                if ( ptrMode != null )
                    ptrMode.close();
            }
        }

        return returnValue;
    }

    /**
     * Does the current playlist have at least one song
     */
    public boolean HasSongs()
    {
        // Any count other than zero counts as having songs. When the database is not open,
        // GetSongCount returns 0, so this is false.
        int songs = GetSongCount();

        return ( songs != 0 );
    }

    /**
     * Updates the song at the given index in the playlist
     */
    public void SetSong( int pSongIndex, String pName, String pPath, String pArtist, String pTitle, String pAlbum, String pGenre, String pYear )
    {
        if ( mDatabase != null )
        {
            ContentValues newRow = new ContentValues();

            newRow.put( "SongPath", pPath );

            newRow.put( "Name", pName );
            newRow.put( "Artist", pArtist );
            newRow.put( "Title", pTitle );
            newRow.put( "Album", pAlbum );
            newRow.put( "Genre", pGenre );
            newRow.put( "Year", pYear );

            // Every row with this SongIndex is updated. The path and name are overwritten along
            // with the tags.
            mDatabase.update( "CurrentPlaylist", newRow,  "SongIndex = ?",
                    new String[] { "" + pSongIndex } );
        }
    }

    /**
     * Updates the tags of the song at the given index in the playlist
     */
    public void SetSongTags( int pSongIndex, String pArtist, String pTitle, String pAlbum, String pGenre, String pYear )
    {
        if ( mDatabase != null )
        {
            ContentValues newRow = new ContentValues();

            newRow.put( "Artist", pArtist );
            newRow.put( "Title", pTitle );
            newRow.put( "Album", pAlbum );
            newRow.put( "Genre", pGenre );
            newRow.put( "Year", pYear );

            mDatabase.update( "CurrentPlaylist", newRow,  "SongIndex = ?",
                    new String[] { "" + pSongIndex } );
        }
    }

    /**
     * Updates the tags of the song with the given id in the playlist
     */
    public void SetSongTagsByID( long pSongID, String pArtist, String pTitle, String pAlbum, String pGenre, String pYear )
    {
        if ( mDatabase != null )
        {
            ContentValues newRow = new ContentValues();

            newRow.put( "Artist", pArtist );
            newRow.put( "Title", pTitle );
            newRow.put( "Album", pAlbum );
            newRow.put( "Genre", pGenre );
            newRow.put( "Year", pYear );

            // SongID is used instead of SongIndex, so the row stays correct even if playlist
            // positions change.
            mDatabase.update( "CurrentPlaylist", newRow,  "SongID = ?",
                    new String[] { "" + pSongID } );
        }
    }

    /**
     * Changes the location of a song (and its file name) in the playlist
     */
    public void ChangeSongFileLocation( Context pContext, String pName, String pOriginalLocation, String pNewLocation )
    {
        if ( mDatabase != null )
        {
            Log.i( "NAP", "Updating Playlist: " + pNewLocation + " " );
            if ( pContext != null )
            {
                // The tag lookup has to run before the update below, because it finds the row by
                // pOriginalLocation. Once SongPath has been rewritten, that path no longer
                // matches.
                Song currentSong = GetSongByPath( pOriginalLocation );
                if ( currentSong != null )
                    currentSong.setTags( pContext, pNewLocation );
            }

            ContentValues newRow = new ContentValues();

            newRow.put( "SongPath", pNewLocation );
            newRow.put( "Name", pName );

            // Every row whose SongPath equals the old location is moved, not only the first one
            // found above.
            mDatabase.update( "CurrentPlaylist", newRow,  "SongPath = ?", new String[] { pOriginalLocation } );
        }
    }

    /**
     * Updates songs whose paths are encoded with an old login to use a new login
     */
    public void ChangeNetworkSongLogin( String pOriginalLogin, String pNewLogin )
    {
        if ( mDatabase != null )
        {
            // The login is matched together with its surrounding "[?" and "?]" markers. This way
            // only the delimited login text in a path is replaced, and not the same characters
            // appearing elsewhere.
            final String ORIGINAL_LOGIN = "[?" + pOriginalLogin + "?]";
            final String NEW_LOGIN = "[?" + pNewLogin + "?]";

            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist",
                    new String[]{ "SongID", "SongPath" },
                    "SongPath LIKE ?", new String[]{ "%" + ORIGINAL_LOGIN + "%" },
                        "", "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                // A row is updated while its cursor is still open. Each update targets the row's
                // own SongID, so the rows are rewritten one at a time.
                while ( ptrSongs.moveToNext() )
                {
                    String currentPath = ptrSongs.getString( 1 );

                    currentPath = currentPath.replace( ORIGINAL_LOGIN, NEW_LOGIN );

                    ContentValues newRow = new ContentValues();
                    newRow.put( "SongPath", currentPath );
                    mDatabase.update( "CurrentPlaylist", newRow,  "SongID = ?", new String[] { "" + ptrSongs.getLong( 0 ) } );
                }
            }

            if ( ptrSongs != null )
                ptrSongs.close();
        }
    }

    /**
     * Updates network songs with the new address of their server
     * @param pOriginalAddress The original server address of songs
     * @param pNewAddress The new IP/host of the songs
     */
    public void ChangeNetworkSongAddress( String pOriginalAddress, String pNewAddress )
    {
        if ( mDatabase != null )
        {
            if ( pOriginalAddress.startsWith( "[|ftp|]" ) )
            {
                if ( !pOriginalAddress.endsWith( "[|RDir|]" ) )
                    pOriginalAddress += "[|RDir|]";

                if ( !pNewAddress.endsWith( "[|RDir|]" ) )
                    pNewAddress += "[|RDir|]";
            }

            if ( pOriginalAddress.startsWith( "smb://" ) )
            {
                if ( !pOriginalAddress.endsWith( "/" ) )
                    pOriginalAddress += "/";

                if ( !pNewAddress.endsWith( "/" ) )
                    pNewAddress += "/";
            }

            // Only the http and https checks ignore case; the other two prefix checks are
            // case-sensitive.
            if ( pOriginalAddress.toLowerCase( NAPPreferences.LOCALE ).startsWith( "http://" ) || pOriginalAddress.toLowerCase( NAPPreferences.LOCALE ).startsWith( "https://" ) )
            {
                if ( !pOriginalAddress.endsWith( "/" ) )
                    pOriginalAddress += "/";

                if ( !pNewAddress.endsWith( "/" ) )
                    pNewAddress += "/";
            }

            Cursor ptrSongs = mDatabase.query( "CurrentPlaylist",
                    new String[]{ "SongID", "SongPath" },
                    "SongPath LIKE ?", new String[]{ pOriginalAddress + "%" },
                    "", "", "" );

            if ( ptrSongs != null && ptrSongs.getCount() > 0 )
            {
                while ( ptrSongs.moveToNext() )
                {
                    String currentPath = ptrSongs.getString( 1 );

                    // String.replace substitutes every occurrence of the address in the path,
                    // using the same normalised forms that were matched.
                    currentPath = currentPath.replace( pOriginalAddress, pNewAddress );

                    ContentValues newRow = new ContentValues();
                    newRow.put( "SongPath", currentPath );
                    mDatabase.update( "CurrentPlaylist", newRow,  "SongID = ?", new String[] { "" + ptrSongs.getLong( 0 ) } );
                }
            }

            if ( ptrSongs != null )
                ptrSongs.close();
        }
    }

    //*******************LISTS***************************************

    /**
     * Gets a cursor over the artist, album, title and name of all songs, in playlist order
     */
    public Cursor GetAllSongsFromPlaylistForUI()
    {
        // The caller owns the returned cursor and must close it. The result is null when the
        // database is not open.
        Cursor ptrAllSongs = null;

        if ( mDatabase != null )
        {
            String[] columns = new String[]{ "Artist", "Album", "Title", "Name" };

            // Rows come in playlist order, so cursor position i corresponds to the i-th song by
            // SongIndex.
            ptrAllSongs = mDatabase.query( "CurrentPlaylist", columns,
                    "", null, "", "", "SongIndex ASC" );
        }

        return ptrAllSongs;
    }

    /**
     * Gets all songs (ID, path and name only) as a list, in playlist order
     */
    public List<Song> GetAllLightSongsFromPlaylistAsList()
    {
        // The result is never null: an empty list is returned when the database is not open or the
        // playlist is empty.
        List<Song> mAllSongs;
        if ( mDatabase != null )
        {
            mAllSongs = new LinkedList<>();

            // Rows are read in chunks of QUERY_SIZE_LIMIT
            Cursor ptrAllSongs;

            int numRows = GetSongCount();

            int currentRowStart = 0;
            while ( currentRowStart < numRows )
            {
                // Rows are fetched in pages of QUERY_SIZE_LIMIT, ordered by SongIndex, so OFFSET
                // pages line up across queries. With 4500 rows and a limit of 2000, the offsets
                // are 0, 2000 and 4000, which is three queries returning 2000, 2000 and 500 rows.
                ptrAllSongs = mDatabase.rawQuery( "SELECT SongID, SongPath, Name FROM CurrentPlaylist ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT
                        + " OFFSET " + currentRowStart, null);

                if ( ptrAllSongs != null && ptrAllSongs.getCount() != 0 )
                {
                    // looping through all rows and adding to list
                    if ( ptrAllSongs.moveToFirst() )
                    {
                        // The loop is bounded both by getCount and by moveToNext failing, so a
                        // page is never read past its last row.
                        for ( int i = 0; i < ptrAllSongs.getCount(); i++ )
                        {
                            Song song = new Song( ptrAllSongs.getString( 1 ), ptrAllSongs.getString( 2 ), ptrAllSongs.getLong( 0 ) );

                            mAllSongs.add( song );

                            if ( !ptrAllSongs.moveToNext() )
                                break;
                        }
                    }
                }
                // The offset advances by QUERY_SIZE_LIMIT whether or not the page had rows, so the
                // loop ends once it passes numRows. QUERY_SIZE_LIMIT must stay positive, or the
                // offset never grows.
                currentRowStart += QUERY_SIZE_LIMIT;

                if ( ptrAllSongs != null )
                    ptrAllSongs.close();
            }
        }
        else
            mAllSongs = new LinkedList<>();

        return mAllSongs;
    }

    /**
     * Gets all songs (ID, path and name only) as a list, starting at a certain position in the playlist
     */
    public List<Song> GetAllLightSongsFromPlaylistAsList( int pStartIndex )
    {
        List<Song> mAllSongs;
        if ( mDatabase != null )
        {
            mAllSongs = new LinkedList<>();

            // Rows are read in chunks of QUERY_SIZE_LIMIT
            Cursor ptrAllSongs;

            // numRows is the count of the whole playlist, not of rows at or after pStartIndex.
            // Later pages may therefore come back empty; they add nothing and the loop still stops
            // at the full count.
            int numRows = GetSongCount();

            int currentRowStart = 0;
            while ( currentRowStart < numRows )
            {
                // OFFSET counts within the filtered rows. With pStartIndex 100 the first page
                // starts at SongIndex 100, not at row 100 of the playlist.
                ptrAllSongs = mDatabase.rawQuery( "SELECT SongID, SongPath, Name FROM CurrentPlaylist WHERE SongIndex >= " + pStartIndex
                        + " ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT
                        + " OFFSET " + currentRowStart, null);

                if ( ptrAllSongs != null && ptrAllSongs.getCount() != 0 )
                {
                    // looping through all rows and adding to list
                    if ( ptrAllSongs.moveToFirst() )
                    {
                        for ( int i = 0; i < ptrAllSongs.getCount(); i++ )
                        {
                            Song song = new Song( ptrAllSongs.getString( 1 ), ptrAllSongs.getString( 2 ), ptrAllSongs.getLong( 0 ) );

                            mAllSongs.add( song );

                            if ( !ptrAllSongs.moveToNext() )
                                break;
                        }
                    }
                }
                currentRowStart += QUERY_SIZE_LIMIT;

                if ( ptrAllSongs != null )
                    ptrAllSongs.close();
            }
        }
        else
            mAllSongs = new LinkedList<>();

        return mAllSongs;
    }

    /**
     * Gets all songs with their tags as a list, in playlist order
     */
    public List<Song> GetAllSongsFromPlaylistAsList()
    {
        List<Song> mAllSongs;
        if ( mDatabase != null )
        {
            mAllSongs = new LinkedList<>();

            // Rows are read in chunks of QUERY_SIZE_LIMIT
            Cursor ptrAllSongs;

            int numRows = GetSongCount();

            int currentRowStart = 0;
            while ( currentRowStart < numRows )
            {
                // Column order here fixes the getString/getLong indices below: 0 SongID, 2
                // SongPath, 3 Artist, 4 Album, 5 Title, 6 Name, 7 SongEnqueued, 8 Genre, 9 Year.
                // Adding or moving a column shifts them.
                ptrAllSongs = mDatabase.rawQuery( "SELECT SongID, SongIndex, SongPath, Artist, Album, Title, Name, SongEnqueued, Genre, Year  FROM CurrentPlaylist"
                        + " ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT
                        + " OFFSET " + currentRowStart, null);

                if ( ptrAllSongs != null && ptrAllSongs.getCount() != 0 )
                {
                    // looping through all rows and adding to list
                    if ( ptrAllSongs.moveToFirst() )
                    {
                        for ( int i = 0; i < ptrAllSongs.getCount(); i++ )
                        {
                            // The Song constructor takes path, name, id, title, artist, album,
                            // genre, year, which is not the column order. The indices are picked
                            // to match that argument order.
                            Song song = new Song( ptrAllSongs.getString( 2 ), ptrAllSongs.getString( 6 ), ptrAllSongs.getLong( 0 )
                                    , ptrAllSongs.getString( 5 ), ptrAllSongs.getString( 3 ), ptrAllSongs.getString( 4 ), ptrAllSongs.getString( 8 ), ptrAllSongs.getString( 9 ) );
                            song.setEnqueuedIndex( ptrAllSongs.getLong( 7 ) );

                            mAllSongs.add( song );

                            if ( !ptrAllSongs.moveToNext() )
                                break;
                        }
                    }
                }
                currentRowStart += QUERY_SIZE_LIMIT;

                if ( ptrAllSongs != null )
                    ptrAllSongs.close();
            }
        }
        else
            mAllSongs = new LinkedList<>();

        return mAllSongs;
    }
	
	//Get all songs from the playlist.  Returns a Song array
	//If no songs are found, an empty array (empty array pointer, not null pointer) is returned
	public Song[] GetAllSongsFromPlaylistAsArray()
	{
		// The array is sized from GetSongCount before any page is read, so the count and the table
		// must agree for the whole call.
		if (mDatabase != null)
		{
			//PERFORMANCE NOTE: This function has a severe performance impact when accessing a large playlist
			Song[] songs = null;
			// songpt is the write position in songs across all pages, unlike responsept, which
			// restarts at 0 for each cursor.
			int songpt = 0;
			
			//Get the total amount of songs
			int arrSize = this.GetSongCount();
			
			//Create an array based on the amount of songs
			songs = new Song[arrSize];
			
			//Add all songs to the array
			for(int dpt = 0; dpt < arrSize; dpt += QUERY_SIZE_LIMIT)
			{
				// Pages through CurrentPlaylist in blocks of QUERY_SIZE_LIMIT rows by SongIndex,
				// e.g. 4500 songs take three queries at offsets 0, 2000 and 4000 with 2000, 2000
				// and 500 rows. songpt keeps counting across pages so each block lands after the
				// previous one.
				Cursor ptrAllSongs = mDatabase.rawQuery("SELECT SongID, SongIndex, SongPath, Artist, Album, Title, Name, SongEnqueued, Genre, Year FROM CurrentPlaylist ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT + " OFFSET " + dpt, null);	//Get all the song id's from the database (in order)
				if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)
				{
					//Fetch first song of the returned cursor
					ptrAllSongs.moveToFirst();
					
					//Loop through the cursor results
					boolean inLoopError = false;
					// The loop ends on either the row count or a failed moveToNext, so a cursor
					// that stops early leaves the remaining slots null rather than reading past
					// the end.
					for(int responsept = 0; responsept < ptrAllSongs.getCount() && !inLoopError; ++responsept)
					{
						//Add the song data to the Song class and put it in the song pointer array
						songs[songpt] = new Song(ptrAllSongs.getString(2), ptrAllSongs.getString(6), ptrAllSongs.getLong(0), ptrAllSongs.getString(5), ptrAllSongs.getString(3), ptrAllSongs.getString(4), ptrAllSongs.getString(8), ptrAllSongs.getString(9));
						// Column 7 is SongEnqueued, which is not a constructor argument and has to
						// be set separately.
						songs[songpt].setEnqueuedIndex(ptrAllSongs.getLong(7));
						
						//Fetch the next song in the cursor
						inLoopError = !ptrAllSongs.moveToNext();
						
						//Increment the song array pointer
						++songpt;
					}
				}
				
				//Clean up
				if(ptrAllSongs != null)
					ptrAllSongs.close();
			}
			
			// If rows are removed between GetSongCount and the paged queries, the tail of the
			// array stays null. If rows are added, songpt can run past arrSize and the assignment
			// throws.
			return songs;
		}
		else
		{
			// With no open database the result is a one-element array holding null, not an empty
			// array, so callers see length 1.
			Song[] songs = new Song[1];
			return songs;
		}
	}
	
	//Get all song_id's from a certain album and artist.  Returns a Song array, in order of title (ASC)
	//If no songs are found, null is returned
	public Song[] GetAlbumSongsLight(String pArtist, String pAlbum)
	{
		if (mDatabase != null)
		{
			Song[] songs = null;
			Cursor ptrAllSongs;
			String[] projection = {"SongID", "SongPath"};
			
			//Get all the song id's of a certain Artist+Album from the database
			if (pArtist.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%'", null, "", "", "Title COLLATE NOCASE ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Artist LIKE ? AND Album LIKE ?", new String[] { pArtist + "", pAlbum + "" }, "", "", "Title COLLATE NOCASE ASC");
			
			//Verify the query
			if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)
			{
				//Set the size of the Song array
				songs = new Song[ptrAllSongs.getCount()];
				
				//Move to the first result in the query
				ptrAllSongs.moveToFirst();
				
				//Loop through the cursor
				boolean inLoopError = false;
				for(int responsept = 0; responsept < ptrAllSongs.getCount() && !inLoopError; ++responsept)
				{
					//Add the found song the Song array
					songs[responsept] = new Song(ptrAllSongs.getString(1), ptrAllSongs.getLong(0));

					//Fetch the next song in the cursor
					inLoopError = !ptrAllSongs.moveToNext();
				}
			}
			
			//Clean up
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			// Returns null both for no matches and for a null cursor. An empty result never comes
			// back as an empty array.
			return songs;
		}
		else
			return null;
	}
	
	//Get all albums from a certain artist.  Returns a String array
	//If no albums are found, null is returned
	public String[] GetArtistAlbums(String pArtist)
	{
		if (mDatabase != null)
		{
			Cursor ptrAlbums;
			String[] projection = {"Album"};
			
			//Get all distinct albums available in the database using the specified artist
			ptrAlbums = mDatabase.query("CurrentPlaylist", projection, "Artist LIKE ?", new String[] { pArtist + "" }, "Album COLLATE NOCASE", "", "Album COLLATE NOCASE ASC");
			
			//Verify the query
			if(ptrAlbums != null && ptrAlbums.getCount() != 0)
			{
				//Init the Strings array with the amount of albums available
				String[] albums = new String[ptrAlbums.getCount()];
				
				//Move to the first result in the query
				ptrAlbums.moveToFirst();
				
				//Loop through the cursor
				boolean streamingAlbumQueried = false;
				// This loop ignores the result of moveToNext and relies only on getCount to stop.
				for(int responsept = 0; responsept < ptrAlbums.getCount(); ++responsept)
				{
					//Add the found album to the array
					albums[responsept] = ptrAlbums.getString(0);
					
					//Check for network album query
					if (ptrAlbums.getString(0).equalsIgnoreCase("Streaming Songs"))
						streamingAlbumQueried = true;

					//Fetch the next song in the cursor
					ptrAlbums.moveToNext();
				}
				
				//Network album handling
				if(pArtist.equals("Streaming Songs") && !streamingAlbumQueried)
				{
					if (GetNetworkSongCount() != 0)
					{
						String[] options = new String[albums.length + 1];
						
						options[0] = "Streaming Songs";
						
						int ap = 1;
						for (int id = 0; id < albums.length; ++id)
						{
							options[ap] = albums[id];
							++ap;
						}
						
						albums = options;						
					}
				}
				
				//Clean up
				ptrAlbums.close();
				
				return albums;
			}
			else
			{
				if(ptrAlbums != null) ptrAlbums.close();
				
				// Even with no matching rows, the virtual artist still gets a one-entry album list
				// when network songs exist, so the album screen is not empty.
				if (pArtist.equals("Streaming Songs") && GetNetworkSongCount() != 0)
				{
					String[] albums = new String[1];
					
					albums[0] = "Streaming Songs";
					
					return albums;
				}
				else
				{
					return null;
				}
			}
		}
		else
			return null;
	}
	
	//Get all artists in the playlist.  Returns a String array
	//If no artists are found, null is returned
	public String[] GetArtists()
	{
		Cursor ptrAllSongs;
		String[] projection = {"Artist"};
		
		//Get all distinct artists available in the database
		ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "", null, "Artist COLLATE NOCASE", "", "Artist COLLATE NOCASE ASC");
		
		//Verify the query
		if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)
		{				
			//Init the Strings array with the amount of artists available
			String[] artists;
			int ap = 0;
			// The "Streaming Songs" entry is placed at index 0 when network songs exist, and every
			// real row is shifted by ap. For example, 3 artists and a network song give a 4-slot
			// array.
			if (GetNetworkSongCount() != 0)
			{
				artists = new String[ptrAllSongs.getCount() + 1];
				
				artists[0] = "Streaming Songs";
				ap = 1;
			}
			else
				artists = new String[ptrAllSongs.getCount()];		
			
			//Move to the first result in the query
			ptrAllSongs.moveToFirst();
			
			//Loop through the cursor
			boolean inLoopError = false;
			for(int responsept = 0; responsept < ptrAllSongs.getCount() && !inLoopError; ++responsept)
			{
				//Add the found artist to the array
				artists[responsept + ap] = ptrAllSongs.getString(0);
				
				//Fetch the next song in the cursor
				inLoopError = !ptrAllSongs.moveToNext();
			}
		
			//Clean up
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return artists;
		}
		else
		{
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return null;
		}
	}	
	
	//Get all genres in the playlist.  Returns a String array
	//If no genres are found, null is returned
	public String[] GetGenres()
	{
		Cursor ptrAllSongs;
		String[] projection = {"Genre"};
		
		//Get all distinct genres available in the database
		ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "", null, "Genre COLLATE NOCASE", "", "Genre COLLATE NOCASE ASC");
		
		//Verify the query
		if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)
		{				
			//Init the Strings array with the amount of genres available
			String[] genres;
			int ap = 0;
			// Same prefix rule as GetArtists: slot 0 holds "Streaming Songs" when network songs
			// exist.
			if (GetNetworkSongCount() != 0)
			{
				genres = new String[ptrAllSongs.getCount() + 1];
				
				genres[0] = "Streaming Songs";
				ap = 1;
			}
			else
				genres = new String[ptrAllSongs.getCount()];	
			
			//Move to the first result in the query
			ptrAllSongs.moveToFirst();
			
			//Loop through the cursor
			boolean inLoopError = false;
			for(int responsept = 0; responsept < ptrAllSongs.getCount() && !inLoopError; ++responsept)
			{
				//Add the found genre to the array
				genres[responsept + ap] = ptrAllSongs.getString(0);
				
				//Fetch the next song in the cursor
				inLoopError = !ptrAllSongs.moveToNext();
			}
		
			//Clean up
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return genres;
		}
		else
		{
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return null;
		}
	}	
	
	//Get all Years in the playlist.  Returns a String array
	//If no years are found, null is returned
	public String[] GetYears()
	{
		Cursor ptrAllSongs;
		String[] projection = {"Year"};
		
		//Get all distinct years available in the database
		ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "", null, "Year COLLATE NOCASE", "", "Year COLLATE NOCASE ASC");
		
		//Verify the query
		if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)
		{				
			//Init the Strings array with the amount of years available
			String[] years;
			int ap = 0;
			
			// Same prefix rule as GetArtists: slot 0 holds "Streaming Songs" when network songs
			// exist.
			if (GetNetworkSongCount() != 0)
			{
				years = new String[ptrAllSongs.getCount() + 1];
				
				years[0] = "Streaming Songs";
				ap = 1;
			}
			else
				years = new String[ptrAllSongs.getCount()];	
			
			//Move to the first result in the query
			ptrAllSongs.moveToFirst();
			
			//Loop through the cursor
			boolean inLoopError = false;
			for(int responsept = 0; responsept < ptrAllSongs.getCount() && !inLoopError; ++responsept)
			{
				//Add the found year to the array
				years[responsept + ap] = ptrAllSongs.getString(0);
				
				//Fetch the next song in the cursor
				inLoopError = !ptrAllSongs.moveToNext();
			}
		
			//Clean up
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return years;
		}
		else
		{
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return null;
		}
	}	

	//Return an absolute SongIndex where the user is currently at.
	public int GetAbsoluteSongIndex(boolean pUseTags, int pRelativeIndex)
	{
		// The navigation mode, selection and album are read from the stored navigation state at
		// call time, so the result follows whatever state is current then.
		int[] arrCurrentIndexes = GetSongIndexArrayUsingNavigation(pUseTags, GetNavigationMode(), GetNavigationSelection(), GetNavigationSelectionAlbum());
		
		// Returns -1 when the relative index is past the end or the list is empty. A negative
		// pRelativeIndex is not checked and would throw.
		if(pRelativeIndex >= arrCurrentIndexes.length || arrCurrentIndexes.length == 0)
			return -1;
		else
			return arrCurrentIndexes[pRelativeIndex];
	}
	
	//Returns a list of SongIndexes, defined by navigation mode, selection and orderby tags
	private int[] GetSongIndexArrayUsingNavigation(boolean pUseTags, int pNavigationMode, String pSelection, String pSelectionAlbum)
	{
		// Modes 2, 4, 7 and 9 have no song list, so they give an empty array and any lookup
		// through GetAbsoluteSongIndex returns -1.
		if (mDatabase == null || pNavigationMode == 2 || pNavigationMode == 4 || pNavigationMode == 9 || pNavigationMode == 7)
			return new int[0];	//Return an empty int array when the database isn't open or the navigation mode has no song list
				
		//Songs
		Cursor ptrAllSongs;
		String[] projection = {"SongIndex"};
		
		//Order by using tags (song artist/title)
		String hDesiredSort = "Name";
		if(pUseTags)
		{
			// The artist-then-title sort applies only in modes 6, 8 and 10, and only when tags are
			// used. Otherwise songs sort by Title, or by Name without tags.
			if(pNavigationMode == 6 || pNavigationMode == 8 || pNavigationMode == 10)
				hDesiredSort = "Artist COLLATE NOCASE ASC, Title";
			else
				hDesiredSort = "Title";
		}
		
		if (pNavigationMode == 3)//ARTIST_SONGS
		{
			// For the "Streaming Songs" selection, network-path songs are added with OR on top of
			// the literal match.
			if (pSelection.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Artist LIKE ? OR (SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", new String[] { pSelection + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Artist LIKE ?", new String[] { pSelection + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
		}
		else if(pNavigationMode == 5)	//ALBUMS_SONGS_LIST
		{
			//Use result of earlier ALBUMS query to get all songs from a certain album
						
			if (pSelection.equals("Streaming Songs") && pSelectionAlbum.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "( Artist LIKE ? AND Album LIKE ? ) OR (SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", new String[] { pSelection + "", pSelectionAlbum + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
			else	
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Artist LIKE ? AND Album LIKE ?", new String[] { pSelection + "", pSelectionAlbum + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
		}
		else if(pNavigationMode == 10)//YEARS_SONGS_LIST
		{
			//Use result of earlier YEARS query to get all songs from a certain year
			if (pSelection.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Year LIKE ? OR (SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", new String[] { pSelection + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Year LIKE ?", new String[] { pSelection + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
		}
		else if(pNavigationMode == 8)	//GENRES_SONGS_LIST
		{
			//Use result of earlier GENRES query to get all songs from a certain genre
			if (pSelection.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Genre LIKE ? OR (SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%')", new String[] { pSelection + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "Genre LIKE ?", new String[] { pSelection + "" }, "", "", hDesiredSort + " COLLATE NOCASE ASC");
		}
		else if(pNavigationMode == 6)
		{
			//Use result of earlier special folders list
			
			ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "", null, "", "", hDesiredSort + " COLLATE NOCASE ASC");
		}
		else
		{
			//When there is no navigation rule, simply return the total results (ordered by SongIndex)
			ptrAllSongs = mDatabase.query("CurrentPlaylist", projection, "", null, "", "", "SongIndex ASC");
		}
				
		//Verify the query
		if(ptrAllSongs != null && ptrAllSongs.getCount() != 0)
		{
			//Init the index array with the amount of songs available
			int[] indexes = new int[ptrAllSongs.getCount()];	
			
			//Move to the first result in the query
			ptrAllSongs.moveToFirst();
			
			//Loop through the cursor
			boolean inLoopError = false;
			for(int responsept = 0; responsept < ptrAllSongs.getCount() && !inLoopError; ++responsept)
			{
				//Add the found song index to the array
				indexes[responsept] = ptrAllSongs.getInt(0);
				
				//Fetch the next song in the cursor
				inLoopError = !ptrAllSongs.moveToNext();
			}
		
			// The cursor is always non-null here because of the check above. The test is only
			// defensive.
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return indexes;
		}
		else
		{
			//clean up
			if(ptrAllSongs != null)
				ptrAllSongs.close();
			
			return new int[0];
		}
	}
	
	//Returns the album artwork path if the selected album is contained in the MediaStore.
	public String GetAlbumArtworkForAlbum(Context pContext, String pArtist, String pAlbum)
	{
		// Streaming songs never have MediaStore artwork, so an empty string means no artwork.
		if(pArtist.equals("Streaming Songs"))
		{
			return "";
		}
		else
		{
			//When the selected artist isn't "Streaming Songs", check for album artwork...
			
			//Get the first avaiable song from the album in the db
			String[] projection = {"SongPath"};
			// Only the first row matters: its path is used to look up artwork in MediaStore.
			// Grouping collapses the album to a single row.
			Cursor ptrAlbumSong = mDatabase.query("CurrentPlaylist", projection, "Artist LIKE ? AND Album LIKE ?", new String[] { pArtist + "", pAlbum + "" }, "Album COLLATE NOCASE", "", "Album COLLATE NOCASE ASC");
			if(ptrAlbumSong != null)
			{
				String retvalue = "";
				if(ptrAlbumSong.getCount() > 0)
				{
					//Move to first song in the result set
					ptrAlbumSong.moveToFirst();
					
					//Get album art from first song
					retvalue = GetAlbumArtwork(pContext.getContentResolver(), ptrAlbumSong.getString(0));
				}
				
				//Clean up
				ptrAlbumSong.close();
				
				return retvalue;
				
			}
			else
				return "";
		}
	}
	
	//Used by GetAlbumArtwork
	private String GetAlbumArtPath(long songID, long albumID, boolean getforinternal)
	{
		String strCoverArtPath = null;
		String strInnerPath = "/albumart";
		
		try 
		{
			if (albumID < 0 && songID < 0)
			{
				strCoverArtPath = "";
			}
			else if (albumID < 0)
			{
				if (!getforinternal)
					strCoverArtPath = "content://media/external/audio/media/" + songID + strInnerPath;
				else
					strCoverArtPath = "content://media/internal/audio/media/" + songID + strInnerPath;
			}
			else
				if (!getforinternal)
					strCoverArtPath = "content://media/external/audio/albumart/" + albumID;
				else
					strCoverArtPath = "content://media/internal/audio/albumart/" + albumID;
		}
		catch (Exception ex)
		{
			strCoverArtPath = "";
		}
		
		return strCoverArtPath;	
	}	
	
	public String GetAlbumArtwork(ContentResolver androidDB, String songDataPath)
	{
		Cursor metaData = null;
		String albumArtPath = "";
		
		String[] projection = new String[]{MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media._ID};
		
		//external memory first...
		metaData = androidDB.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", new String[]{songDataPath}, null);
		if (metaData != null && metaData.getCount() > 0)
		{
			metaData.moveToFirst();
			// If MediaStore has no row for the path, the empty string set before the lookup is
			// returned.
			albumArtPath = GetAlbumArtPath(metaData.getLong(metaData.getColumnIndex(MediaStore.Audio.Media._ID)), metaData.getLong(metaData.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), false);
				
			//Cleanup
			if (metaData != null)
				metaData.close();
		}
		else
		{
			//Cleanup
			if (metaData != null)
				metaData.close();
			
			//If not found in external though, check internal
			metaData = androidDB.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", new String[]{songDataPath}, null);
			
			if (metaData != null && metaData.getCount() > 0)
			{
				metaData.moveToFirst();
				albumArtPath = GetAlbumArtPath(metaData.getLong(metaData.getColumnIndex(MediaStore.Audio.Media._ID)), metaData.getLong(metaData.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)), true);
			}
			
			//Cleanup
			if (metaData != null)
				metaData.close();
		}
		
		//And the winner is...
		return albumArtPath;
	}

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
	// ---- GetAllNetworkSongsFromPlaylistAsArray ---- Build Song array of all network songs in the playlist.
	public Song[] GetAllNetworkSongsFromPlaylistAsArray()
	{
		if (mDatabase == null)
			return null;
		// The array is sized from a separate count query, so the four path prefixes matched there
		// are taken to be the same as the query below; rows added between the two calls would
		// overrun the array, and rows removed leave trailing nulls.
		int numRows = GetNetworkSongCount();
		Song[] songs = new Song[numRows];
		int currentIndex = 0;
		// read the rows in chunks of QUERY_SIZE_LIMIT
		for (int currentRowStart = 0; currentRowStart < numRows; currentRowStart += QUERY_SIZE_LIMIT)
		{
			// LIMIT/OFFSET paging with ORDER BY SongIndex keeps the chunks in a stable order, e.g.
			// 4500 rows are read as 0-1999, 2000-3999 and 4000-4499.
			Cursor ptrAllSongs = mDatabase.rawQuery("SELECT SongID, SongIndex, SongPath, Artist, Album, Title, Name, SongEnqueued, Genre, Year FROM CurrentPlaylist WHERE SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%'  ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT + " OFFSET " + currentRowStart, null);
			if (ptrAllSongs != null && ptrAllSongs.getCount() != 0)
			{
				ptrAllSongs.moveToFirst();
				// The first row is already current after moveToFirst, so moveToNext is only called
				// from the second pass on; it stops the loop early if the cursor runs out.
				for (int i = 0; i < ptrAllSongs.getCount() && (i == 0 || ptrAllSongs.moveToNext()); i++)
				{
					Song newSong = new Song(ptrAllSongs.getString(2), ptrAllSongs.getString(6), ptrAllSongs.getLong(0), ptrAllSongs.getString(5), ptrAllSongs.getString(3), ptrAllSongs.getString(4), ptrAllSongs.getString(8), ptrAllSongs.getString(9));
					newSong.setEnqueuedIndex(ptrAllSongs.getLong(7));
					songs[currentIndex] = newSong;
					currentIndex++;
				}
			}
			if (ptrAllSongs != null)
				ptrAllSongs.close();
		}
		return songs;
	}
	// ---- GetAllNetworkLightSongsFromPlaylistAsArray ---- Build Song array holding only ID and path of all network songs in the playlist.
	public Song[] GetAllNetworkLightSongsFromPlaylistAsArray()
	{
		if (mDatabase == null)
			return null;
		// Same paging as the full variant, but only SongID and path are read, which is enough for
		// the address and login scans below.
		int numRows = GetNetworkSongCount();
		Song[] songs = new Song[numRows];
		int currentIndex = 0;
		for (int currentRowStart = 0; currentRowStart < numRows; currentRowStart += QUERY_SIZE_LIMIT)
		{
			Cursor ptrAllSongs = mDatabase.rawQuery("SELECT SongID, SongPath FROM CurrentPlaylist WHERE SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%'  ORDER BY SongIndex ASC LIMIT " + QUERY_SIZE_LIMIT + " OFFSET " + currentRowStart, null);
			if (ptrAllSongs != null && ptrAllSongs.getCount() != 0)
			{
				ptrAllSongs.moveToFirst();
				for (int i = 0; i < ptrAllSongs.getCount() && (i == 0 || ptrAllSongs.moveToNext()); i++)
				{
					Song newSong = new Song(ptrAllSongs.getString(1), ptrAllSongs.getLong(0));
					songs[currentIndex] = newSong;
					currentIndex++;
				}
			}
			if (ptrAllSongs != null)
				ptrAllSongs.close();
		}
		return songs;
	}
	public Song GetNextEnqueuedSong()
	{
		Song NextEnqueuedSong = null;
		if (mDatabase == null)
			return NextEnqueuedSong;
		String[] columns = {"SongID", "SongIndex", "SongPath", "Artist", "Album", "Title", "Name", "SongEnqueued", "Genre", "Year"};
		// SongEnqueued holds a 1-based queue position and 0 means not queued, so the lowest
		// non-zero value is the head of the queue.
		Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "SongEnqueued != ?", new String[]{"0"}, "", "", "SongEnqueued ASC", "1");
		if (ptrAllSongs == null || ptrAllSongs.getCount() == 0)
		{
			if (ptrAllSongs != null)
				ptrAllSongs.close();
			return NextEnqueuedSong;
		}
		ptrAllSongs.moveToFirst();
		NextEnqueuedSong = new Song(ptrAllSongs.getString(2), ptrAllSongs.getString(6), ptrAllSongs.getLong(0), ptrAllSongs.getString(5), ptrAllSongs.getString(3), ptrAllSongs.getString(4), ptrAllSongs.getString(8), ptrAllSongs.getString(9));
		NextEnqueuedSong.setEnqueuedIndex(ptrAllSongs.getLong(7));
		if (ptrAllSongs != null)
			ptrAllSongs.close();
		return NextEnqueuedSong;
	}
	/**
	 * Returns false when there is no database, no row with that index, or the row has SongEnqueued
	 * 0.
	 */
	public boolean IsEnqueued(int pSongIndex)
	{
		boolean RetVal = false;
		if (mDatabase == null)
			return RetVal;
		String[] columns = {"SongEnqueued"};
		Cursor ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "SongIndex = ?", new String[]{Integer.toString(pSongIndex)}, "", "", "");
		if (ptrAllSongs == null || ptrAllSongs.getCount() == 0)
		{
			if (ptrAllSongs != null)
				ptrAllSongs.close();
			return RetVal;
		}
		ptrAllSongs.moveToFirst();
		if (ptrAllSongs.getInt(0) != 0)
			RetVal = true;
		if (ptrAllSongs != null)
			ptrAllSongs.close();
		return RetVal;
	}
	public void DequeueAll()
	{
		if (mDatabase == null)
			return;
		ContentValues newvalues = new ContentValues();
		newvalues.put("SongEnqueued", 0);
		// Clears every queue position in one statement, so no renumbering is needed afterwards.
		mDatabase.update("CurrentPlaylist", newvalues, "SongEnqueued > 0", null);
	}
	/**
	 * Each index is checked with a separate query inside the transaction and, if queued, set to 0.
	 * Unlike the single-index variant, the remaining positions are not shifted down, so gaps can
	 * remain in the queue order.
	 */
	public void DequeueSongIndex(int[] pSongIndex)
	{
		if (mDatabase == null)
			return;
		mDatabase.beginTransaction();
		try
		{
			SQLiteStatement sqlStatement = mDatabase.compileStatement("UPDATE CurrentPlaylist SET SongEnqueued = ? WHERE SongIndex = ?");
			for (int i = 0; i < pSongIndex.length; i++)
			{
				if (IsEnqueued(pSongIndex[i]))
				{
					sqlStatement.bindLong(1, 0);
					sqlStatement.bindLong(2, pSongIndex[i]);
					sqlStatement.execute();
				}
			}
			mDatabase.setTransactionSuccessful();
			sqlStatement.close();
		}
		finally
		{
			mDatabase.endTransaction();
		}
		// The count logged is the number of indexes passed in, not the number actually dequeued.
		Log.i("NAP", "Dequeued Songs: " + pSongIndex.length);
	}
	/**
	 * Removing a queued song shifts every song queued after it down by one, so positions stay
	 * contiguous, e.g. removing position 2 from 1,2,3,4 leaves 1,2,3.
	 */
	public void DequeueSongIndex(int pSongIndex)
	{
		if (mDatabase == null)
			return;
		String[] columns = {"SongID", "SongEnqueued"};
		Cursor ptrEnqueudSong = mDatabase.query("CurrentPlaylist", columns, "SongIndex = ?", new String[]{Integer.toString(pSongIndex)}, "", "", "");
		if (ptrEnqueudSong != null && ptrEnqueudSong.getCount() > 0)
		{
			ptrEnqueudSong.moveToFirst();
			long songid = ptrEnqueudSong.getLong(0);
			int enqueuedOrder = ptrEnqueudSong.getInt(1);
			if (enqueuedOrder > 0)
			{
				// de-queue & adjust queue order of all songs above it
				ContentValues newvalues = new ContentValues();
				newvalues.put("SongEnqueued", 0);
				mDatabase.update("CurrentPlaylist", newvalues, "SongID = ?", new String[]{Long.toString(songid)});
				// This must run after the song's own value is set to 0, and it only touches values
				// above enqueuedOrder, so the removed row is never decremented.
				mDatabase.execSQL("UPDATE CurrentPlaylist SET SongEnqueued = SongEnqueued - 1 WHERE SongEnqueued > " + Integer.toString(enqueuedOrder));
			}
		}
		if (ptrEnqueudSong != null)
			ptrEnqueudSong.close();
	}
	public void DequeueSongID(long pSongID)
	{
		if (mDatabase == null)
			return;
		String[] columns = {"SongEnqueued"};
		Cursor ptrEnqueudSong = mDatabase.query("CurrentPlaylist", columns, "SongID = ?", new String[]{Long.toString(pSongID)}, "", "", "");
		if (ptrEnqueudSong != null && ptrEnqueudSong.getCount() > 0)
		{
			ptrEnqueudSong.moveToFirst();
			int enqueuedOrder = ptrEnqueudSong.getInt(0);
			if (enqueuedOrder > 0)
			{
				// de-queue & adjust queue order of all songs above it
				ContentValues newvalues = new ContentValues();
				newvalues.put("SongEnqueued", 0);
				mDatabase.update("CurrentPlaylist", newvalues, "SongID = ?", new String[]{Long.toString(pSongID)});
				mDatabase.execSQL("UPDATE CurrentPlaylist SET SongEnqueued = SongEnqueued - 1 WHERE SongEnqueued > " + Integer.toString(enqueuedOrder));
			}
		}
		if (ptrEnqueudSong != null)
			ptrEnqueudSong.close();
	}
	/**
	 * Modes 2 and 4 always give an empty array. Modes 3, 5 and 6 give 0-based positions of queued
	 * songs within the Name-sorted list the current view shows. Any other mode gives the queued
	 * SongIndex values themselves.
	 */
	public int[] GetEnqueuedIndexesAsArray()
	{
		int[] RetVal = new int[0];
		Cursor ptrAllSongs = null;
		List<Integer> lstRelativeEnqueuedIndexes = new LinkedList<Integer>();
		int NavigationMode;
		String NavigationSelection;
		String NavigationSelectionAlbum;
		if (mDatabase == null)
			return RetVal;
		NavigationMode = GetNavigationMode();
		NavigationSelection = GetNavigationSelection();
		NavigationSelectionAlbum = GetNavigationSelectionAlbum();
		if (NavigationMode == 2 || NavigationMode == 4)
		{
			return RetVal;
		}
		String[] columns = {"SongIndex", "SongEnqueued"};
		String[] columns2 = {"SongIndex"};
		if (NavigationMode == 3 || NavigationMode == 8 || NavigationMode == 10)
		{
			// The literal selection "Streaming Songs" stands for all network-path songs rather
			// than an artist name (a genre in mode 8, a year in mode 10).
			if (NavigationSelection.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%'", null, "", "", "Name ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, (NavigationMode == 3 ? "Artist" : NavigationMode == 8 ? "Genre" : "Year") + " = ?", new String[]{String.valueOf(NavigationSelection)}, "", "", "Name ASC");
		}
		else if (NavigationMode == 5)
		{
			if (NavigationSelection.equals("Streaming Songs") && NavigationSelectionAlbum.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%'", null, "", "", "Name ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "Artist = ? AND Album = ?", new String[]{String.valueOf(NavigationSelection), String.valueOf(NavigationSelectionAlbum)}, "", "", "Name ASC");
		}
		else if (NavigationMode == 6)
		{
			ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "", null, "", "", "Name ASC");
		}
		else
		{
			// This query selects only SongIndex, so its cursor has no column 1; the branch below
			// that returns song indexes reads only column 0.
			ptrAllSongs = mDatabase.query("CurrentPlaylist", columns2, "SongEnqueued != ?", new String[]{"0"}, "", "", "SongIndex ASC");
		}
		// modes 3, 5, 6, 8 and 10 return positions within the result, the others the song indexes themselves
		if (NavigationMode != 3 && NavigationMode != 5 && NavigationMode != 6 && NavigationMode != 8 && NavigationMode != 10)
		{
			if (ptrAllSongs == null || ptrAllSongs.getCount() == 0)
			{
				if (ptrAllSongs != null)
					ptrAllSongs.close();
				return RetVal;
			}
			ptrAllSongs.moveToFirst();
			RetVal = new int[ptrAllSongs.getCount()];
			for (int i = 0; i < ptrAllSongs.getCount() && (i == 0 || ptrAllSongs.moveToNext()); i++)
			{
				RetVal[i] = ptrAllSongs.getInt(0);
			}
			if (ptrAllSongs != null)
				ptrAllSongs.close();
			return RetVal;
		}
		if(ptrAllSongs == null || ptrAllSongs.getCount() == 0)
		{
			if (ptrAllSongs != null)
				ptrAllSongs.close();
			return RetVal;
		}
		ptrAllSongs.moveToFirst();
		for (int i = 0; i < ptrAllSongs.getCount() && (i == 0 || ptrAllSongs.moveToNext()); i++)
		{
			// i is the row's position in the sorted result, not its SongIndex, so it matches the
			// list order shown under the current navigation.
			if (ptrAllSongs.getInt(1) > 0)
				lstRelativeEnqueuedIndexes.add(i);
		}
		RetVal = new int[lstRelativeEnqueuedIndexes.size()];
		for (int i = 0; i < lstRelativeEnqueuedIndexes.size(); i++)
		{
			RetVal[i] = lstRelativeEnqueuedIndexes.get(i);
		}
		if(ptrAllSongs != null)
			ptrAllSongs.close();
		return RetVal;
	}
	public String[] GetNetworkAddressesArray()
	{
		try
		{
			Song[] arrSongs = GetAllNetworkLightSongsFromPlaylistAsArray();
			List<String> networkPaths = new LinkedList<String>();
			
			for(int i = 0; i < arrSongs.length; i++)
			{
				String currentPath = arrSongs[i].getPath();
				if(currentPath.startsWith("[|ftp|]"))
				{
					int endPos = currentPath.indexOf("[|RDir|]", "[|ftp|]".length());
					if(endPos != -1)
					{
						// FTP
						currentPath = currentPath.substring(0, endPos);
						boolean found = false;
						for(int x = 0; x < networkPaths.size(); x++)
						{
							if(networkPaths.get(x).equals(currentPath))
								found = true;
						}
						if(!found)
							networkPaths.add(currentPath);
					}
				}
				else if(currentPath.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") || currentPath.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
				{
					int endPos = 0;
					if(currentPath.toLowerCase(NAPPreferences.LOCALE).startsWith("http://"))
						endPos = currentPath.indexOf("/", "http://".length());
					else
						endPos = currentPath.indexOf("/", "https://".length());
					if(endPos != -1)
					{
						currentPath = currentPath.substring(0, endPos);
						boolean found = false;
						for(int x = 0; x < networkPaths.size(); x++)
						{
							if(networkPaths.get(x).equals(currentPath))
								found = true;
						}
						if(!found)
							networkPaths.add(currentPath);
					}
				}
				else
				{
					int endPos = currentPath.indexOf("/", 6);
					if(endPos != -1)
					{
						// SMB
						currentPath = currentPath.substring(0, endPos);
						boolean found = false;
						for(int x = 0; x < networkPaths.size(); x++)
						{
							if(networkPaths.get(x).equals(currentPath))
								found = true;
						}
						if(!found)
							networkPaths.add(currentPath);
					}
				}
			}
			// Duplicates were removed by linear search, so this is quadratic in the number of
			// distinct hosts.
			return networkPaths.toArray(new String[0]);
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "getNetworkAddressesArray");
			// On any failure a one-element array holding an empty string is returned, not an empty
			// array.
			return new String[]{""};
		}
	}
	public String[] GetLoginsArray()
	{
		try
		{
			Song[] arrSongs = GetAllNetworkLightSongsFromPlaylistAsArray();
			List<String> encLogins = new LinkedList<String>();
			for(int i = 0; i < arrSongs.length; i++)
			{
				String currentPath = arrSongs[i].getPath();
				// The login is the text between the last "[?" and the last "?]". If "?]" comes
				// before "[?", substring throws, and the catch returns the fallback array.
				int posLogin = currentPath.lastIndexOf("[?");
				if(posLogin != -1 && currentPath.lastIndexOf("?]") != -1)
				{
					String login = currentPath.substring(posLogin + 2, currentPath.lastIndexOf("?]"));
					boolean found = false;
					for(int x = 0; x < encLogins.size(); x++)
					{
						if(encLogins.get(x).equals(login))
							found = true;
					}
					if(!found)
						encLogins.add(login);
				}
			}
			return encLogins.toArray(new String[0]);
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "GetLoginsArray");
			return new String[]{""};
		}
	}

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
					
					// Passing false here keeps this look-ahead draw from changing any state. It
					// avoids the song it will follow (the committed one, or in a preview the
					// playing one), so no song plays twice in a row.
					Song ptrHold = GenerateRandomSong(iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum, iCurrentPlaylistMode, pProcessNext && ptrNextSong != null ? GetSongIndex(ptrNextSong.getID()) : iCurrentSongIndex, pUseTags, false);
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
						
						Song ptrHold = GenerateRandomSong(iPlayingNavigationMode, strPlayingNavigationSelection, strPlayingNavigationSelectionAlbum, iCurrentPlaylistMode, ptrNextSong != null ? GetSongIndex(ptrNextSong.getID()) : iCurrentSongIndex, pUseTags, false);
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

	/**
	 * Builds three lookup tables keyed by file path (tag database, external and internal media
	 * store) and hands them to each song's populateTags. Returns true only if every step
	 * completes; any exception is logged and yields false.
	 */
	public boolean PopulateTagsMass(Context mContext, List<Song> lstSongs) {

		boolean bResult = false;

		if (mContext != null) {
			try {
				SongTagDatabase mNAPTagDB = new SongTagDatabase(mContext);
				if (!mNAPTagDB.isOpen())
					mNAPTagDB.open();

				try {

					// Maps file path to genre name; a song in several genres keeps the last genre
					// visited.
					Hashtable<String, String> tblGenreSongs = new Hashtable<String, String>();
					Cursor cGenreList = mContext.getContentResolver().query(android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID,
							android.provider.MediaStore.Audio.GenresColumns.NAME }, null, null, null);
					if (cGenreList != null) {
						while (cGenreList.moveToNext()) {
							Cursor cGenreSongs = mContext.getContentResolver().query(android.provider.MediaStore.Audio.Genres.Members.getContentUri("external", cGenreList.getLong(0)),
									new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
							if (cGenreSongs != null) {
								while (cGenreSongs.moveToNext())
									tblGenreSongs.put(cGenreSongs.getString(0), cGenreList.getString(1));
								cGenreSongs.close();
							}
						}
						cGenreList.close();
					}

					int iTotalNAPDBRows = mNAPTagDB.getCount();
					Hashtable<String, MediaStoreSong> tblNAPMediaSongs = new Hashtable<String, MediaStoreSong>(iTotalNAPDBRows);
					int iStartLimit = 0;
					// Pages with LIMIT/OFFSET up to the row count read beforehand, e.g. 4500 rows
					// gives offsets 0, 2000 and 4000.
					while (iStartLimit < iTotalNAPDBRows) {
						Cursor cNAPDB = mNAPTagDB.rawQuery("SELECT Title, Artist, Album, Path, Genre, Year FROM Tags LIMIT " + QUERY_SIZE_LIMIT + " OFFSET " + iStartLimit, null);
						if (cNAPDB != null) {
							for (int i = 0; i < cNAPDB.getCount(); i++) {
								cNAPDB.moveToNext();
								MediaStoreSong newSong = new MediaStoreSong();
								newSong.mTitle = cNAPDB.getString(0);
								newSong.mArtist = cNAPDB.getString(1);
								newSong.mAlbum = cNAPDB.getString(2);
								newSong.mGenre = cNAPDB.getString(4);
								newSong.mYear = cNAPDB.getString(5);
								// Keyed by Path; rows sharing a path keep the last one read.
								tblNAPMediaSongs.put(cNAPDB.getString(3), newSong);
							}
							cNAPDB.close();
						}
						iStartLimit += QUERY_SIZE_LIMIT;
					}

					Hashtable<String, MediaStoreSong> tblExtMediaSongs;
				
					String[] projectionColumns = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR };

					Cursor cExtMedia = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionColumns, "", null, null);					
					if (cExtMedia != null) {						
						// Sized from the cursor count to limit rehashing while filling.
						tblExtMediaSongs = new Hashtable<String, MediaStoreSong>(cExtMedia.getCount());
						for (int i = 0; i < cExtMedia.getCount(); i++) {
							cExtMedia.moveToNext();
							MediaStoreSong newSong = new MediaStoreSong();
							newSong.mTitle = cExtMedia.getString(0);
							newSong.mArtist = cExtMedia.getString(1);
							newSong.mAlbum = cExtMedia.getString(2);
							newSong.mYear = cExtMedia.getString(4);
							newSong.mGenre = tblGenreSongs.get(cExtMedia.getString(3));
							if (newSong.mGenre == null)
								newSong.mGenre = "Unknown";
							tblExtMediaSongs.put(cExtMedia.getString(3), newSong);
						}
						cExtMedia.close();
					}
					else
						tblExtMediaSongs = new Hashtable<String, MediaStoreSong>(1);

					// Genre lookups are only needed for external media, so the table is emptied
					// before the internal pass.
					tblGenreSongs.clear();

					Hashtable<String, MediaStoreSong> tblIntMediaSongs;
					Cursor cIntMedia = mContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projectionColumns, "", null, null);					
					if (cIntMedia != null) {						
						tblIntMediaSongs = new Hashtable<String, MediaStoreSong>(cIntMedia.getCount());
						for (int i = 0; i < cIntMedia.getCount(); i++) {
							cIntMedia.moveToNext();
							MediaStoreSong newSong = new MediaStoreSong();
							newSong.mTitle = cIntMedia.getString(0);
							newSong.mArtist = cIntMedia.getString(1);
							newSong.mAlbum = cIntMedia.getString(2);
							newSong.mYear = cIntMedia.getString(4);
							
							tblIntMediaSongs.put(cIntMedia.getString(3), newSong);
						}
						// Internal media rows get no genre, so mGenre stays unset for them.
						cIntMedia.close();
					}
					else
						tblIntMediaSongs = new Hashtable<String, MediaStoreSong>(1);
					
					// Prepared before the per-song loop, which may consult the cached-song table.
					Streaming.buildCachedSongHashTable();
					
					for (int i = 0; i < lstSongs.size(); i++) {
						Song newSong = lstSongs.get(i);
						newSong.populateTags(mContext, mNAPTagDB, tblExtMediaSongs, tblIntMediaSongs, tblNAPMediaSongs);
					}

				}
				finally {
					// Closes the tag database even when populating throws.
					mNAPTagDB.close();
				}

				bResult = true;
			}
			catch (Exception e) {
				Log.e("NAP", e.getMessage() + " Source: PopulateTagsMass");
			}
		}
		return bResult;
	}

}
