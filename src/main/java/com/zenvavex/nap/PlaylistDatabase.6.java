package com.zenvavex.nap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import java.util.LinkedList;
import java.util.List;

public class PlaylistDatabase extends SQLiteOpenHelper {
	private SQLiteDatabase mDatabase = null;
	public static int QUERY_SIZE_LIMIT = 2000;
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
		if (NavigationMode == 3)
		{
			// The literal selection "Streaming Songs" stands for all network-path songs rather
			// than an artist name.
			if (NavigationSelection.equals("Streaming Songs"))
				ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "SongPath LIKE 'smb://%' OR SongPath LIKE '[|ftp|]%' OR SongPath LIKE 'http://%' OR SongPath LIKE 'https://%'", null, "", "", "Name ASC");
			else
				ptrAllSongs = mDatabase.query("CurrentPlaylist", columns, "Artist = ?", new String[]{String.valueOf(NavigationSelection)}, "", "", "Name ASC");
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
			// This query selects only SongIndex, so its cursor has no column 1; only the mode-1
			// branch below can read it safely.
			ptrAllSongs = mDatabase.query("CurrentPlaylist", columns2, "SongEnqueued != ?", new String[]{"0"}, "", "", "SongIndex ASC");
		}
		// mode 1 returns the song indexes themselves, the other modes positions within the result
		if (NavigationMode == 1)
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
}
