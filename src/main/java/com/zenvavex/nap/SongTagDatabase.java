/*
 * Keeps song tags (artist, album, title, path, genre, year) in one SQLite table keyed by an
 * auto-incrementing SongID. Callers must call open() first: it stores a writable handle in
 * mDatabase. Every query, insert, update and delete helper checks that handle and returns null, 0
 * or -1 without touching the database when it is missing. close() releases the handle and clears
 * it. onUpgrade adds the Genre and Year columns to tables that lack them and makes sure the SongID
 * index exists.
 */
package com.zenvavex.nap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SongTagDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "SongTags";
    // Database version to handle upgrades
    private static final int DATABASE_VERSION = 2;
	/**
	 * dropTableAndRecreate reuses this statement, so column changes here reach both new databases
	 * and reset tables. Tables that already exist only gain columns through onUpgrade.
	 */
	private static final String TABLE_CREATE =
                "CREATE TABLE Tags (SongID INTEGER primary key AUTOINCREMENT, " +
                "Artist TEXT, " +
                "Album TEXT, " +
                "Title TEXT, " +
                "Path TEXT, " +
                "Genre TEXT, " +
                "Year TEXT);";
    /**
     * Public column names let callers build projections and ContentValues that match TABLE_CREATE.
     */
    public static final String TABLE_NAME = "Tags";
    public static final String ID = "SongID";
    public static final String ARTIST = "Artist";
    public static final String ALBUM = "Album";
    public static final String TITLE = "Title";
    public static final String PATH = "Path";
    public static final String GENRE = "Genre";
    public static final String YEAR = "Year";
    /**
     * Null until open() and again after close(); every helper treats it as the open flag.
     */
    private SQLiteDatabase mDatabase = null;

    SongTagDatabase(Context pContext) {
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase pDatabase) {
        pDatabase.execSQL(TABLE_CREATE);
        // The index is built only here and in onUpgrade, not in dropTableAndRecreate.
        pDatabase.execSQL("CREATE INDEX ID_Index on Tags(SongID ASC)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
    	Log.w("SongTagDatabase", "Upgrading database from version " + pOldVersion + " to "
    	         + pNewVersion + ".");
    	// IF NOT EXISTS lets this run without error on a table that already has the index.
    	pDatabase.execSQL("CREATE INDEX IF NOT EXISTS ID_Index on Tags(SongID ASC)");
    	// Try to do a query to see if the Genre field exists
    	boolean bGenreExists = false;
    	try {
    		// Selecting only the Genre column throws SQLiteException when that column is missing,
    		// and the catch below uses this to detect an older table. The empty strings add no
    		// WHERE, GROUP BY, HAVING or ORDER BY clause.
    		Cursor ptrCursor = pDatabase.query(
    				SongTagDatabase.TABLE_NAME,
                    new String[] { GENRE },
                    "",
                    null,
                    "",
                    "", "");
            if (ptrCursor != null) {
                ptrCursor.close();
            }
            bGenreExists = true;
    	} catch (SQLiteException e) {
    		bGenreExists = false;
    	}
    	// Year is added together with Genre, so a table that has Genre is assumed to have Year
    	// too.
    	if (!bGenreExists) {
    		Log.w("NAP", "Upgrading Tags Table with Genre & Year columns.");
    		// The Genre column is missing, so add the Genre and Year columns
    		pDatabase.execSQL("ALTER TABLE Tags ADD COLUMN Genre TEXT");
    		pDatabase.execSQL("ALTER TABLE Tags ADD COLUMN Year TEXT");
    	}
    }

    public boolean isOpen() {
        // Says open() was called and close() has not been called since.
        return (mDatabase != null);
    }
    
    public void open() {
        // The first call may create the schema through onCreate or run onUpgrade.
        mDatabase = getWritableDatabase();
    }

    @Override
    public void close() {
    	if (mDatabase != null) {
    		mDatabase.close();
    	}
    	mDatabase = null;
    }
    
    public SQLiteDatabase getDatabase() {
    	return mDatabase;
    }
    
    /**
     * Reads the single COUNT(*) row. The result is 0 when the database is not open or no row comes
     * back.
     */
    public int getCount() {
    	int songCount = 0;
    	if (mDatabase != null) {
            Cursor ptrSongs =
                    mDatabase.query(
                            TABLE_NAME,
                            new String[] { "COUNT(*)" },
                            "",
                            null,
                            "",
                            "", "");
            if (ptrSongs != null && ptrSongs.getCount() > 0) {
                ptrSongs.moveToFirst();
                songCount = ptrSongs.getInt(0);
                ptrSongs.close();
            }
    	}
    	return songCount;
    }
    
	/**
	 * The query always targets TABLE_NAME. It returns null when the database is not open, and the
	 * caller must close the returned cursor.
	 */
	public Cursor runQuery(String[] pReturnColumns, String pSelectionStatement, String[] pSelectionArgs, String pGroupBy, String pHaving, String pOrderBy) {
    	if (mDatabase != null) {
    		return mDatabase.query(TABLE_NAME, pReturnColumns, pSelectionStatement, pSelectionArgs, pGroupBy, pHaving, pOrderBy);
    	}
    	return null;
    }
    
	public Cursor runQuery(String[] pReturnColumns, String pSelectionStatement, String[] pSelectionArgs) {
    	if (mDatabase != null) {
    		return mDatabase.query(TABLE_NAME, pReturnColumns, pSelectionStatement, pSelectionArgs, null, null, null);
    	}
    	return null;
    }
    
    /**
     * Unlike runQuery, the SQL can name any table.
     */
    public Cursor rawQuery(String pSqlStatement, String[] pSelectionArgs) {
    	if (mDatabase != null) {
    		return mDatabase.rawQuery(pSqlStatement, pSelectionArgs);
    	}
    	return null;
    }
    
    /**
     * Returns the number of deleted rows, or 0 when the database is not open.
     */
    public int deleteQuery(String pWhere, String[] pWhereArgs) {
    	if (mDatabase != null) {
    		return mDatabase.delete(TABLE_NAME, pWhere, pWhereArgs);
    	}
    	return 0;
    }
    
    /**
     * Returns the new row id, or -1 when the database is not open.
     */
    public long insertQuery(ContentValues pValues) {
    	if (mDatabase != null) {
    		return mDatabase.insert(TABLE_NAME, null, pValues);
    	}
    	return -1;
    }
    
    /**
     * Returns the number of changed rows, or -1 when the database is not open.
     */
    public int updateQuery(ContentValues pValues, String pWhereClause, String[] pWhereArgs) {
    	if (mDatabase != null) {
    		return mDatabase.update(TABLE_NAME, pValues, pWhereClause, pWhereArgs);
    	}
    	return -1;
    }
    
    /**
     * Probes the where clause by selecting only ARTIST. If at least one row matches, all matching
     * rows are updated; otherwise pValues is inserted as a new row. A null cursor also leads to an
     * insert. Nothing happens when the database is not open.
     */
    public void updateOrInsertQuery(ContentValues pValues, String pWhereClause, String[] pWhereArgs) {
    	Cursor ptrSongEntries = null;
    	if (mDatabase != null) {
    		ptrSongEntries = runQuery(
		        	new String[] { ARTIST },
		        	pWhereClause,
		        	pWhereArgs);
    		if (ptrSongEntries != null) {
		        if (ptrSongEntries.getCount() > 0) {
		        	// A row containing the current song exists, so just update that
		        	updateQuery(pValues, pWhereClause, pWhereArgs);
		        } else {
		        	// A row containing the current song doesn't exist, so create one
		        	insertQuery(pValues);
		        }
		        ptrSongEntries.close();
    		} else {
    			insertQuery(pValues);
    		}
    	}
    }
    
    public void dropTableAndRecreate() {
    	if (mDatabase != null) {
    		// Deletes every stored tag row before the empty table is re-created.
    		mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            mDatabase.execSQL(TABLE_CREATE);
    	}
    }
}
