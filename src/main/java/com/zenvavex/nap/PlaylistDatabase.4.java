package com.zenvavex.nap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

public class PlaylistDatabase extends SQLiteOpenHelper
{
	//Database variables
	private SQLiteDatabase mDatabase = null;
	
	//Query paging variables
	public static int QUERY_SIZE_LIMIT = 2000;	//Max number of rows fetched per query
	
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
}
