/*
 * Stores synchronization profiles in one SQLite table and converts rows to and from SyncProfile
 * objects. SQLiteOpenHelper creates the table for a new database. On a version change, it adds the
 * download-tags column if a probe query on that column fails. Callers must call open() before any
 * read or write. Each method that touches the table checks the cached mDatabase handle and returns
 * null, 0 or -1, or does nothing, while it is unset. Reads select every column and pass them by
 * position into the SyncProfile constructor. Writes build ContentValues keyed by the column-name
 * constants and match rows by SyncID.
 */
package com.zenvavex.nap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SynchronizeDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Synchronize";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for a database stored with a lower
	 * version; onCreate runs only when no database exists yet.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Named values 0 to 2 for the download-tags mode; this class stores the mode integer exactly
	 * as the profile holds it and does not check it against these.
	 */
	public static final int DOWNLOAD_TAGS_NEVER = 0;
	public static final int DOWNLOAD_TAGS_USING_CACHE = 1;
	public static final int DOWNLOAD_TAGS_ALWAYS = 2;
	
	public static int QUERY_SIZE_LIMIT = 2000;

	public static final String TABLE_NAME_SYNC_PROFILES = "SyncProfiles";

	/**
	 * Column names serve both in the CREATE statement and as ContentValues keys, so renaming one
	 * changes the stored schema and breaks lookups against existing databases.
	 */
	public static final String SYNC_ID = "SyncID";
	public static final String SYNC_NAME = "SyncName";
	public static final String SYNC_MODE = "SyncMode";
	public static final String SYNC_TIME = "SyncTime";
	public static final String SYNC_INTERVAL = "SyncInterval";
	public static final String SYNC_INCLUDE_SUB_DIRECTORIES = "IncludeSubDirectories";
	public static final String SYNC_LOCAL_DIRECTORY = "LocalDirectory";
	public static final String SYNC_FTP_MODE = "FTPMode";
	public static final String SYNC_REMOTE_DIRECTORY = "RemoteDirectory";
	public static final String SYNC_LAST_TIME = "LastSyncTime";
	public static final String SYNC_ERROR = "SyncError";
	public static final String SYNC_SCHEDULED_LAST_TIME = "ScheduledSyncLastTime";
	public static final String SYNC_FTP_MOBILE_DATA = "FTPMobileData";
	public static final String SYNC_ENABLED = "SyncEnabled";
	public static final String SYNC_DOWNLOAD_TAGS_MODE = "SyncDownloadTagsMode";
	
	/**
	 * The column order here fixes the positions 0 to 14 that the Get methods read with getInt(0),
	 * getString(1) and so on. Inserting a column anywhere but the end shifts every later index.
	 * SyncID is AUTOINCREMENT, so inserts leave it out and SQLite assigns it.
	 */
	private static final String TABLE_CREATE_SYNC_PROFILES =
		"CREATE TABLE "+TABLE_NAME_SYNC_PROFILES+
		" ("+
			SYNC_ID+" INTEGER primary key AUTOINCREMENT, "+
			SYNC_NAME+" TEXT, "+
			SYNC_MODE+" INTEGER, "+
			SYNC_TIME+" INTEGER, "+
			SYNC_INTERVAL+" INTEGER, "+
			SYNC_INCLUDE_SUB_DIRECTORIES+" BOOLEAN, "+
			SYNC_LOCAL_DIRECTORY+" TEXT, "+
			SYNC_FTP_MODE+" BOOLEAN, "+
			SYNC_REMOTE_DIRECTORY+" TEXT, "+
			SYNC_LAST_TIME+" INTEGER, "+
			SYNC_ERROR+" TEXT, "+
			SYNC_SCHEDULED_LAST_TIME+" INTEGER, "+
			SYNC_FTP_MOBILE_DATA+" BOOLEAN, "+
			SYNC_ENABLED+" BOOLEAN, "+
			SYNC_DOWNLOAD_TAGS_MODE+" INTEGER"+
		");";

	/**
	 * SQLiteOpenHelper does not open the file in its constructor; nothing is created or upgraded
	 * until open() calls getWritableDatabase.
	 */
	SynchronizeDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new database, so it creates the full current schema, including
		// SyncDownloadTagsMode.
		db.execSQL(TABLE_CREATE_SYNC_PROFILES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("SynchronizeDatabase",
		"Upgrading database from version " + oldVersion + " to "
				+ newVersion + ".");
		
		// The probe selects only SyncDownloadTagsMode. Empty strings for selection, grouping and
		// order add no clauses. If the column is missing, SQLite rejects the query with
		// SQLiteException, and the catch appends the column with ALTER TABLE. If the column
		// already exists, the upgrade does nothing beyond logging. Existing rows get NULL in the
		// new column, and ALTER TABLE places it last, at index 14, matching new tables.
		Cursor ptrCursor;
		{
			try {
				ptrCursor = db.query(TABLE_NAME_SYNC_PROFILES, new String[]{
						SYNC_DOWNLOAD_TAGS_MODE}, "", null, "", "", "");
				if (ptrCursor != null)
					ptrCursor.close();
			}
			catch (SQLiteException e) {
				Log.w("NAP", "Upgrading SyncProfiles Table with Download Tags Mode column.");
				db.execSQL("ALTER TABLE " + TABLE_NAME_SYNC_PROFILES + " ADD COLUMN " + SYNC_DOWNLOAD_TAGS_MODE + " INTEGER");
			}
		}
	}

	/**
	 * Shared handle used by every data method; null means open() has not run or close() has
	 * cleared it, and isOpen reports only that.
	 */
	private SQLiteDatabase mDatabase = null;
	
	public boolean isOpen() {
		return (mDatabase != null);
	}

	public void open() {
		// getWritableDatabase creates or upgrades the file first, so onCreate or onUpgrade runs
		// here on the first open.
		mDatabase = getWritableDatabase();		
	}

	@Override
	public void close() {
		if (mDatabase != null)
			mDatabase.close();
		mDatabase = null;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}
	
	/**
	 * COUNT(*) without grouping yields one row, so the first column of that row is the number of
	 * profiles; the method returns 0 while the database is not open.
	 */
	public int getProfileCount() {
		Cursor ptrSongs;
		int songCount = 0;
		if (mDatabase != null) {
			ptrSongs = mDatabase.query(TABLE_NAME_SYNC_PROFILES,
				new String[]{
					"COUNT("+"*"+")",
					}, "", null, "", "", "");
			if (ptrSongs != null) {
				if  (ptrSongs.getCount() > 0) {
					ptrSongs.moveToFirst();
					songCount = ptrSongs.getInt(0);
					ptrSongs.close();
				}
			}
		}
		
		return songCount;		
	}
	
	/**
	 * Passes the arguments straight to SQLiteDatabase.query on the profiles table and returns null
	 * while closed; the caller owns the cursor and must close it.
	 */
	public Cursor runProfileQuery(String[] pReturnColumns, String pSelectionStatement, String[] pSelectionArgs, String pGroupBy, String pHaving, String pOrderBy) {
		Cursor ptrQueryResult = null;
		if (mDatabase != null) {
			ptrQueryResult = mDatabase.query(TABLE_NAME_SYNC_PROFILES, pReturnColumns, pSelectionStatement, pSelectionArgs, pGroupBy, pHaving, pOrderBy);
		}
		
		return ptrQueryResult;
	}
	
	/**
	 * Same as the longer overload, with no grouping, having or ordering.
	 */
	public Cursor runProfileQuery(String[] pReturnColumns, String pSelectionStatement, String[] pSelectionArgs) {
		Cursor ptrQueryResult = null;
		if (mDatabase != null) {
			ptrQueryResult = mDatabase.query(TABLE_NAME_SYNC_PROFILES, pReturnColumns, pSelectionStatement, pSelectionArgs, null, null, null);
		}
		
		return ptrQueryResult;
	}
	
	/**
	 * Returns the number of rows deleted, or 0 while closed.
	 */
	public int deleteProfileQuery(String pWhere, String[] pWhereArgs) {
		int rowsModified = 0;
		if (mDatabase != null) {
			rowsModified = mDatabase.delete(TABLE_NAME_SYNC_PROFILES, pWhere, pWhereArgs);
		}
		return rowsModified;
	}
	
	/**
	 * Returns the new row ID; -1 means either the database is closed or SQLiteDatabase.insert
	 * failed.
	 */
	public long insertProfileQuery(ContentValues pValues) {
		long rowID = -1;
		if (mDatabase != null) {
			rowID = mDatabase.insert(TABLE_NAME_SYNC_PROFILES, null, pValues);
		}
		return rowID;
	}
	
	/**
	 * Returns the number of rows changed; the -1 default tells a closed database apart from a
	 * WHERE clause that matched 0 rows.
	 */
	public int updateProfileQuery(ContentValues pValues, String pWhereClause, String[] pWhereArgs) {
		int rowUpdate = -1;
		if (mDatabase != null) {
			rowUpdate = mDatabase.update(TABLE_NAME_SYNC_PROFILES, pValues, pWhereClause, pWhereArgs);
		}
		return rowUpdate;
	}

	/**
	 * Copies every field except mSyncID so SQLite assigns a fresh ID; the returned row ID is
	 * discarded here, so the passed profile's mSyncID is left unchanged. A null profile is
	 * ignored.
	 */
	public void AddProfile(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_NAME, pProfile.mSyncName);
			newValues.put(SYNC_MODE, pProfile.mSyncMode);
			newValues.put(SYNC_TIME, pProfile.mSyncTime);
			newValues.put(SYNC_INTERVAL, pProfile.mSyncInterval);
			newValues.put(SYNC_INCLUDE_SUB_DIRECTORIES, pProfile.mIncludeSubDirectories);
			newValues.put(SYNC_LOCAL_DIRECTORY, pProfile.mLocalDirectory);
			newValues.put(SYNC_FTP_MODE, pProfile.mFTPMode);
			newValues.put(SYNC_REMOTE_DIRECTORY, pProfile.mRemoteDirectory);
			newValues.put(SYNC_LAST_TIME, pProfile.mLastSyncTime);
			newValues.put(SYNC_ERROR, pProfile.GetErrorsAsString());
			newValues.put(SYNC_SCHEDULED_LAST_TIME, pProfile.mScheduledLastSyncTime);
			newValues.put(SYNC_FTP_MOBILE_DATA, pProfile.mFTPMobileData);
			newValues.put(SYNC_ENABLED, pProfile.mSyncEnabled);
			newValues.put(SYNC_DOWNLOAD_TAGS_MODE, pProfile.mSyncDownloadTagMode);
			insertProfileQuery(newValues);
		}
	}

	/**
	 * Writes the settings columns but leaves LastSyncTime, SyncError and ScheduledSyncLastTime
	 * untouched, so the stored run results stay as they are.
	 */
	public void UpdateProfileIgnoreLastStatus(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_NAME, pProfile.mSyncName);
			newValues.put(SYNC_MODE, pProfile.mSyncMode);
			newValues.put(SYNC_TIME, pProfile.mSyncTime);
			newValues.put(SYNC_INTERVAL, pProfile.mSyncInterval);
			newValues.put(SYNC_INCLUDE_SUB_DIRECTORIES, pProfile.mIncludeSubDirectories);
			newValues.put(SYNC_LOCAL_DIRECTORY, pProfile.mLocalDirectory);
			newValues.put(SYNC_FTP_MODE, pProfile.mFTPMode);
			newValues.put(SYNC_REMOTE_DIRECTORY, pProfile.mRemoteDirectory);
			newValues.put(SYNC_FTP_MOBILE_DATA, pProfile.mFTPMobileData);
			newValues.put(SYNC_ENABLED, pProfile.mSyncEnabled);
			newValues.put(SYNC_DOWNLOAD_TAGS_MODE, pProfile.mSyncDownloadTagMode);
			// The ID goes in as a bound argument; ""+ turns the int into the String that selection
			// arguments require, e.g. 7 becomes "7".
			updateProfileQuery(newValues, SYNC_ID+" = ?", new String[]{""+pProfile.mSyncID});
		}
	}
	
	/**
	 * Overwrites every column except SyncID, including the run results and the error string built
	 * by GetErrorsAsString.
	 */
	public void UpdateProfile(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_NAME, pProfile.mSyncName);
			newValues.put(SYNC_MODE, pProfile.mSyncMode);
			newValues.put(SYNC_TIME, pProfile.mSyncTime);
			newValues.put(SYNC_INTERVAL, pProfile.mSyncInterval);
			newValues.put(SYNC_INCLUDE_SUB_DIRECTORIES, pProfile.mIncludeSubDirectories);
			newValues.put(SYNC_LOCAL_DIRECTORY, pProfile.mLocalDirectory);
			newValues.put(SYNC_FTP_MODE, pProfile.mFTPMode);
			newValues.put(SYNC_REMOTE_DIRECTORY, pProfile.mRemoteDirectory);
			newValues.put(SYNC_LAST_TIME, pProfile.mLastSyncTime);
			newValues.put(SYNC_ERROR, pProfile.GetErrorsAsString());
			newValues.put(SYNC_SCHEDULED_LAST_TIME, pProfile.mScheduledLastSyncTime);
			newValues.put(SYNC_FTP_MOBILE_DATA, pProfile.mFTPMobileData);
			newValues.put(SYNC_ENABLED, pProfile.mSyncEnabled);
			newValues.put(SYNC_DOWNLOAD_TAGS_MODE, pProfile.mSyncDownloadTagMode);
			updateProfileQuery(newValues, SYNC_ID+" = ?", new String[]{""+pProfile.mSyncID});
		}
	}
	
	/**
	 * Records only the outcome of a run: its time and error string.
	 */
	public void UpdateProfileAfterRunning(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_LAST_TIME, pProfile.mLastSyncTime);
			newValues.put(SYNC_ERROR, pProfile.GetErrorsAsString());
			updateProfileQuery(newValues, SYNC_ID+" = ?", new String[]{""+pProfile.mSyncID});
		}
	}

	/**
	 * Like UpdateProfileAfterRunning, but also stores the scheduled-run time.
	 */
	public void UpdateProfileAfterScheduledRunning(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_SCHEDULED_LAST_TIME, pProfile.mScheduledLastSyncTime);
			newValues.put(SYNC_LAST_TIME, pProfile.mLastSyncTime);
			newValues.put(SYNC_ERROR, pProfile.GetErrorsAsString());
			updateProfileQuery(newValues, SYNC_ID+" = ?", new String[]{""+pProfile.mSyncID});
		}
	}

	/**
	 * Writes only LastSyncTime for the profile's ID.
	 */
	public void UpdateProfileLastRunTime(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_LAST_TIME, pProfile.mLastSyncTime);
			updateProfileQuery(newValues, SYNC_ID+" = ?", new String[]{""+pProfile.mSyncID});
		}
	}

	/**
	 * Writes only ScheduledSyncLastTime for the profile's ID.
	 */
	public void UpdateProfileScheduledLastRunTime(SyncProfile pProfile) {
		if (pProfile != null) {
			ContentValues newValues = new ContentValues();
			newValues.put(SYNC_SCHEDULED_LAST_TIME, pProfile.mScheduledLastSyncTime);
			updateProfileQuery(newValues, SYNC_ID+" = ?", new String[]{""+pProfile.mSyncID});
		}
	}

	/**
	 * Returns profiles in ascending ID order. For an empty table, moveToFirst fails, getCount is 0
	 * and the loop never runs, so the result is an empty array. Null is returned only while the
	 * database is closed.
	 */
	public SyncProfile[] GetProfiles() {
		SyncProfile[]	pSyncProfileRecord = null;
		
		if (mDatabase != null) {
			Cursor ptrProfiles = null;
			ptrProfiles = mDatabase.rawQuery("SELECT * FROM "+SynchronizeDatabase.TABLE_NAME_SYNC_PROFILES+" ORDER BY "+SynchronizeDatabase.SYNC_ID+" ASC", null);
			if (ptrProfiles != null) {
				ptrProfiles.moveToFirst();
				pSyncProfileRecord = new SyncProfile[ptrProfiles.getCount()];
				if (pSyncProfileRecord != null) {
					for(int i=0; i<ptrProfiles.getCount(); i++) {
						// Positional reads follow the CREATE order. The boolean columns are read
						// with getInt, and both time columns are read with getLong.
						SyncProfile	newProfile = new SyncProfile(ptrProfiles.getInt(0), // ID
								ptrProfiles.getString(1), // Name
								ptrProfiles.getInt(2), // Mode
								ptrProfiles.getInt(3), // Sync time
								ptrProfiles.getInt(4), // Sync interval
								ptrProfiles.getInt(5), // include sub directories
								ptrProfiles.getString(6), // local directory
								ptrProfiles.getInt(7), // FTP mode
								 ptrProfiles.getString(8), // remote directory
								 ptrProfiles.getLong(9), // Last sync time
								 ptrProfiles.getString(10), // Sync Error message
								 ptrProfiles.getLong(11), // Last Scheduled sync time
								 ptrProfiles.getInt(12), // FTP Mobile Data,
								 ptrProfiles.getInt(13), // SyncEnabled,
								 ptrProfiles.getInt(14) // Download Tag mode
						 );
						
						pSyncProfileRecord[i] = newProfile;
						ptrProfiles.moveToNext();
					}
				}
				
				ptrProfiles.close();
			}
		}
		
		return pSyncProfileRecord;
	}
	
	/**
	 * Same mapping as GetProfiles, restricted to rows whose FTPMode equals 0.
	 */
	public SyncProfile[] GetLANProfiles() {
		SyncProfile[]	pSyncProfileRecord = null;
		
		if (mDatabase != null) {
			Cursor ptrLAN = null;
			ptrLAN = mDatabase.rawQuery("SELECT * FROM "+SynchronizeDatabase.TABLE_NAME_SYNC_PROFILES+" WHERE "+SynchronizeDatabase.SYNC_FTP_MODE+" = 0"+" ORDER BY "+SynchronizeDatabase.SYNC_ID+" ASC", null);
			if (ptrLAN != null) {
				ptrLAN.moveToFirst();
				pSyncProfileRecord = new SyncProfile[ptrLAN.getCount()];
				if (pSyncProfileRecord != null) {
					for(int i=0; i<ptrLAN.getCount(); i++) {
						SyncProfile	newProfile = new SyncProfile(ptrLAN.getInt(0), // ID
								ptrLAN.getString(1), // Name
								ptrLAN.getInt(2), // Mode
								ptrLAN.getInt(3), // Sync time
								ptrLAN.getInt(4), // Sync interval
								ptrLAN.getInt(5), // include sub directories
								ptrLAN.getString(6), // local directory
								ptrLAN.getInt(7), // FTP mode
								ptrLAN.getString(8), // remote directory
								ptrLAN.getLong(9), // Last sync time
								ptrLAN.getString(10), // Sync Error message
								ptrLAN.getLong(11), // Last Scheduled sync time
								ptrLAN.getInt(12), // FTP Mobile Data,
								ptrLAN.getInt(13), // SyncEnabled,
								 ptrLAN.getInt(14) // Download Tag mode
						 );
						
						pSyncProfileRecord[i] = newProfile;
						ptrLAN.moveToNext();
					}
				}
				
				ptrLAN.close();
			}
		}
		
		return pSyncProfileRecord;
	}

	/**
	 * Matches both the ID and FTPMode = 0, so the ID of an FTP profile returns null, as does an
	 * unknown ID. The int is concatenated into the SQL as a literal.
	 */
	public SyncProfile GetLANProfile(int pProfileID) {
		SyncProfile pSyncProfileRecord = null;
		
		if (mDatabase != null) {
			Cursor ptrLAN = null;
			ptrLAN = mDatabase.rawQuery("SELECT * FROM "+SynchronizeDatabase.TABLE_NAME_SYNC_PROFILES+" WHERE "+SynchronizeDatabase.SYNC_ID+" = "+pProfileID+" AND "+SynchronizeDatabase.SYNC_FTP_MODE+" = 0", null);
			if (ptrLAN != null) {
				if (ptrLAN.getCount() > 0) {
					ptrLAN.moveToFirst();
					pSyncProfileRecord = new SyncProfile(ptrLAN.getInt(0), // ID
							ptrLAN.getString(1), // Name
							ptrLAN.getInt(2), // Mode
							ptrLAN.getInt(3), // Sync time
							ptrLAN.getInt(4), // Sync interval
							ptrLAN.getInt(5), // include sub directories
							ptrLAN.getString(6), // local directory
							ptrLAN.getInt(7), // FTP mode
							ptrLAN.getString(8), // remote directory
							ptrLAN.getLong(9), // Last sync time
							ptrLAN.getString(10), // Sync Error message
							ptrLAN.getLong(11), // Last Scheduled sync time
							ptrLAN.getInt(12), // FTP Mobile Data,
							ptrLAN.getInt(13), // SyncEnabled,
							 ptrLAN.getInt(14) // Download Tag mode
					 );
				}
				
				ptrLAN.close();
			}
		}
		
		return pSyncProfileRecord;
	}

	/**
	 * Same as GetLANProfiles for FTPMode = 1; a row whose FTPMode is NULL matches neither list.
	 */
	public SyncProfile[] GetFTPProfiles() {
		SyncProfile[]	pSyncProfileRecord = null;
		
		if (mDatabase != null) {
			Cursor ptrFTP = null;
			ptrFTP = mDatabase.rawQuery("SELECT * FROM "+SynchronizeDatabase.TABLE_NAME_SYNC_PROFILES+" WHERE "+SynchronizeDatabase.SYNC_FTP_MODE+" = 1"+" ORDER BY "+SynchronizeDatabase.SYNC_ID+" ASC", null);
			if (ptrFTP != null) {
				ptrFTP.moveToFirst();
				pSyncProfileRecord = new SyncProfile[ptrFTP.getCount()];
				if (pSyncProfileRecord != null) {
					for(int i=0; i<ptrFTP.getCount(); i++) {
						SyncProfile	newProfile = new SyncProfile(ptrFTP.getInt(0), // ID
								ptrFTP.getString(1), // Name
								ptrFTP.getInt(2), // Mode
								ptrFTP.getInt(3), // Sync time
								ptrFTP.getInt(4), // Sync interval
								ptrFTP.getInt(5), // include sub directories
								ptrFTP.getString(6), // local directory
								ptrFTP.getInt(7), // FTP mode
								 ptrFTP.getString(8), // remote directory
								 ptrFTP.getLong(9), // Last sync time
								 ptrFTP.getString(10), // Sync Error message
								 ptrFTP.getLong(11), // Last Scheduled sync time
								 ptrFTP.getInt(12), // FTP Mobile Data,
								 ptrFTP.getInt(13), // SyncEnabled,
								 ptrFTP.getInt(14) // Download Tag mode
						 );
						
						pSyncProfileRecord[i] = newProfile;
						ptrFTP.moveToNext();
					}
				}
				
				ptrFTP.close();
			}
		}
		
		return pSyncProfileRecord;
	}

	/**
	 * Mirror of GetLANProfile; it returns a profile only when the ID exists and its FTPMode is 1.
	 */
	public SyncProfile GetFTPProfile(int pProfileID) {
		SyncProfile pSyncProfileRecord = null;
		
		if (mDatabase != null) {
			Cursor ptrFTP = null;
			ptrFTP = mDatabase.rawQuery("SELECT * FROM "+SynchronizeDatabase.TABLE_NAME_SYNC_PROFILES+" WHERE "+SynchronizeDatabase.SYNC_ID+" = "+pProfileID+" AND "+SynchronizeDatabase.SYNC_FTP_MODE+" = 1", null);
			if (ptrFTP != null) {
				if (ptrFTP.getCount() > 0) {
					ptrFTP.moveToFirst();
					pSyncProfileRecord = new SyncProfile(ptrFTP.getInt(0), // ID
							ptrFTP.getString(1), // Name
							ptrFTP.getInt(2), // Mode
							ptrFTP.getInt(3), // Sync time
							ptrFTP.getInt(4), // Sync interval
							ptrFTP.getInt(5), // include sub directories
							ptrFTP.getString(6), // local directory
							ptrFTP.getInt(7), // FTP mode
							ptrFTP.getString(8), // remote directory
							ptrFTP.getLong(9), // Last sync time
							ptrFTP.getString(10), // Sync Error message
							ptrFTP.getLong(11), // Last Scheduled sync time
							ptrFTP.getInt(12), // FTP Mobile Data,
							ptrFTP.getInt(13), // SyncEnabled,
							 ptrFTP.getInt(14) // Download Tag mode
					 );
				}
				
				ptrFTP.close();
			}
		}
		
		return pSyncProfileRecord;
	}

	/**
	 * Binds the ID as a string argument; deleting an ID that does not exist changes nothing.
	 */
	public void DeleteProfile(int pSyncID) {
		if (mDatabase != null) {
			mDatabase.delete(SynchronizeDatabase.TABLE_NAME_SYNC_PROFILES, ""+SynchronizeDatabase.SYNC_ID+" = ?", new String[]{""+pSyncID});
		}		
	}
	
	/**
	 * Runs any SQL against the open database; the caller must close the returned cursor, which is
	 * null while closed.
	 */
	public Cursor rawQuery(String pSqlStatement, String[] pSelectionArgs) {
		Cursor ptrCursor = null;
		
		if (mDatabase != null) {
			ptrCursor = mDatabase.rawQuery(pSqlStatement, pSelectionArgs);
		}
		
		return ptrCursor;
	}

	/**
	 * Discards every stored profile and rebuilds an empty table with the current schema; it does
	 * nothing while the database is closed.
	 */
	public void dropTableAndRecreate() {
		if(mDatabase != null) {
			mDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_SYNC_PROFILES);
			mDatabase.execSQL(TABLE_CREATE_SYNC_PROFILES);
		}
	}
}
