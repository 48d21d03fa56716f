package com.zenvavex.nap;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import java.util.Hashtable;
import java.util.List;

public class PlaylistDatabase extends SQLiteOpenHelper {

	/**
	 * Page size for reading the Tags table, so one cursor never has to hold every row at once.
	 */
	public static int QUERY_SIZE_LIMIT = 2000;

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
