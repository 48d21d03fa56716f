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

/**
 * Holds the current playlist, the playlist path and navigation state, and the current song in one
 * SQLite file. It also keeps in-memory playing and shuffle state that the Clear methods reset
 * alongside the tables.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {

	public static final String STREAMING_SONGS = "Streaming Songs";
	public static final String PLAYLIST_PATH_DEFAULT = "DEFAULT";
	/** No Song Set **/
	public static final int NO_SONG = -1;

	public static int QUERY_SIZE_LIMIT = 2000;

	// The index of the currently playing song in the current playlist.
	public int mRelativePlayingIndex = NO_SONG;
	public long mLastShuffleSongID = NO_SONG;
	public long mNextShuffleSongID = NO_SONG;
	public long mPregeneratedShuffleSongID = NO_SONG;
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

}
