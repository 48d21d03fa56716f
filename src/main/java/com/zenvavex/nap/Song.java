package com.zenvavex.nap;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * A class to represent a song
 */
public class Song implements Serializable
{
	/**
	 * Fixed serialVersionUID so serialized Songs stay readable while the field layout stays
	 * compatible. Static fields such as mSongCount are not part of the serialized state.
	 */
	private static final long serialVersionUID = 1129964744L;
	private String mAlbumName = "Unknown";
	private String mArtistName = "Unknown";
	public String mName = "";
	public String mSongPath = "";
	private String mSongTitle = "Unknown";
	
	// Track Index
	public long mSongID = 0;
	public static long mSongCount = 0;
	/**
	 * Kept at zero or above by setEnqueuedIndex.
	 */
	private long mEnqueuedIndex = 0;
	private String mGenre = "Unknown";
	private String mYear = "Unknown";
	
	// Default tag values
	public static final String TITLE_DEFAULT = "Unknown";
	public static final String ARTIST_DEFAULT = "Unknown";
	public static final String YEAR_DEFAULT = "Unknown";
	public static final String GENRE_DEFAULT = "Unknown";
	public static final String ALBUM_DEFAULT = "Unknown";
	public static final String GENERAL_DEFAULT = "Unknown";
	public static final String ALBUM_ART_PATH_DEFAULT = "";
	public static final String ALBUM_STREAMING_DEFAULT = "Streaming";
	
	/**
	 * Class constructor
	 * 
	 * @param songIndex The index of the song
	 */
	public Song(long songIndex)
	{
		// Only the ID is set. The path and name stay empty and every tag stays "Unknown".
		this.mSongID = songIndex;
	}
	
	/**
	 * Class constructor
	 * 
	 * @param songPath Path of this song
	 * @param songName Name of this song
	 */
	public Song(String songPath, String songName, long songIndex)
	{
		// Any exception is shown in an error dialog and the object is still built with whatever
		// fields were set before the failure.
		try
		{			
			// Set track index
			this.mSongID = songIndex;
			
			// Set the song path
			if (songPath != null)
				mSongPath = songPath;
			
			// Set the song name
			if (songName != null)
				mName = removeDetails(songName);
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "Song");
		}
	}
	
	public Song(String songPath, long songIndex)
	{
		try
		{			
			// Set track index
			this.mSongID = songIndex;
			
			// Set the song path
			if (songPath != null)
				mSongPath = songPath;
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "Song");
		}
	}
	
	/**
	 * Class constructor
	 * 
	 * @param songPath Path of this song
	 * @param songName Name of this song
	 */
	public Song(String songPath, String songName, long songIndex, String songTitle, String songArtist, String songAlbum)
	{
		// Title, artist and album are stored exactly as given, null included. checkForNullTags is
		// what later replaces nulls with defaults.
		try
		{			
			// Set track index
			this.mSongID = songIndex;
			
			// Set the song path
			if (songPath != null)
				mSongPath = songPath;
			
			// Set the song name
			if (songName != null)
				mName = removeDetails(songName);
			
			// Set the song title
			mSongTitle = songTitle;
			
			// Set the artist
			mArtistName = songArtist;
			
			// Set the album
			mAlbumName = songAlbum;
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "Song");
		}
	}
	
	/**
	 * Class constructor
	 * 
	 * @param songPath Path of this song
	 * @param songName Name of this song
	 */
	public Song(String songPath, String songName, long songIndex, String songTitle, String songArtist, String songAlbum, String songGenre, String songYear)
	{
		try
		{			
			// Set track index
			this.mSongID = songIndex;
			
			// Set the song path
			if (songPath != null)
				mSongPath = songPath;
			
			// Set the song name
			if (songName != null)
				mName = removeDetails(songName);
			
			// Set the song title
			mSongTitle = songTitle;
			
			// Set the artist
			mArtistName = songArtist;
			
			// Set the album
			mAlbumName = songAlbum;
			
			// Set genre
			mGenre = songGenre;
			
			// Set year
			mYear = songYear;
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "Song");
		}
	}

	/**
	 * Class constructor
	 * 
	 * @param songURI URI of this song
	 */
	public Song(Uri songURI, long songIndex)
	{
		try
		{		
			// Set track index
			this.mSongID = songIndex;
			
			// Set the song path if given
			if (songURI != null)
				mSongPath = songURI.getPath();
			
			// The name is derived from the ID, so ID 7 gives "Unknown 7".
			mName = GENERAL_DEFAULT + " " + mSongID;
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "Song");
		}
	}
	
	/**
	 * Removes the login and bookmark details from a path
	 * 
	 * @return The path without the extra details
	 */
	private static String removeDetails(String path)
	{
		// Login details are cut first, then the bookmark. Each cut drops everything from the last
		// marker onward, so "a.mp3[*3[?user" becomes "a.mp3[*3" and then "a.mp3". A path with
		// neither marker comes back unchanged. A null path throws.
		String tempPath = removeLoginDetails(path);
		
		// Find the bookmark separator
		int dirIndex = tempPath.lastIndexOf("[*");
		
		// Check if the seperate was found
		if (dirIndex != -1)
			return tempPath.substring(0, dirIndex);
	
		return tempPath;
	}
	
	/**
	 * Cuts at the last "[?" and returns the input unchanged when the marker is absent.
	 */
	private static String removeLoginDetails(String path)
	{
		// Find the login separator
		int dirIndex = path.lastIndexOf("[?");
		
		// Check if the seperate was found
		if (dirIndex != -1)
			return path.substring(0, dirIndex);
		
		return path;
	}
	
	/**
	 * Gets if this song is a network file or not
	 * 
	 * @return If this file is over the network
	 */
	public boolean isNetworkSong()
	{
		return SongLoader.isNetworkSong(this.mSongPath);
	}
	
	/**
	 * Gets if this file is a midi file
	 * 
	 * @return If the file is a mid file
	 */
	public boolean isMID()
	{
		String tempPath = removeDetails(mSongPath);
		
		// Matches any details-stripped path whose lowercase form ends in "mid", with no dot and no
		// trim, unlike the other format checks.
		return tempPath.toLowerCase(NAPPreferences.LOCALE).endsWith("mid");
	}
	
	/**
	 * Gets if this file is a m4a file
	 * 
	 * @return If the file is a m4a file
	 */
	public boolean isM4A()
	{
		String tempPath = removeDetails(mSongPath);
		// Trimmed after stripping details so trailing whitespace does not hide the extension.
		return tempPath.toLowerCase(NAPPreferences.LOCALE).trim().endsWith(".m4a");
	}
	
	/**
	 * Gets if this file is an ogg file
	 * 
	 * @return If the file is an ogg file
	 */
	public boolean isOGG()
	{
		String tempPath = removeDetails(mSongPath);
		return tempPath.toLowerCase(NAPPreferences.LOCALE).trim().endsWith(".ogg");
	}
	
	/**
	 * Gets if this file is a flac file
	 * 
	 * @return If the file is a flac file
	 */
	public boolean isFLAC()
	{
		String tempPath = removeDetails(mSongPath);
		return tempPath.toLowerCase(NAPPreferences.LOCALE).trim().endsWith(".flac");
	}
	
	/**
	 * Gets this song's path
	 * 
	 * @return The path
	 */
	public String getPath()
	{
		return mSongPath;
	}
	
	/**
	 * Gets this song's name
	 * 
	 * @return The name
	 */
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Gets this song's name without the extension
	 * 
	 * @return The name without the extension
	 */
	public String getNameWithoutExtension()
	{
		// Cuts at the last dot, so "a.b.mp3" gives "a.b". A name without a dot is returned whole,
		// and ".mp3" gives an empty string.
		int dirIndex = mName.lastIndexOf(".");
		
		if (dirIndex != -1)
			return mName.substring(0, dirIndex);
	
		return mName;
	}
	
	/**
	 * Gets this song's index
	 * 
	 * @return The index
	 */
	public long getID()
	{
		return mSongID;
	}
	
	/**
	 * Sets this song's path using a string
	 * 
	 * @param songPath The song's path
	 */
	public void setPath(String songPath)
	{
		// A null path is ignored and the previous path is kept.
		if (songPath != null)
			this.mSongPath = songPath;
	}
	
	/**
	 * Sets this song's path using a URI
	 * 
	 * @param songUri The song's path
	 */
	public void setPath(Uri songUri)
	{
		if (songUri != null)
		{
			try
			{
				mSongPath = songUri.getPath();
			}
			catch (Exception ex)
			{
				NAPActivity.showErrorDialog(ex, "Song - setPath");
			}
		}
	}
	
	/**
	 * Create the name for this song
	 */
	public void createName()
	{
		try
		{
			// Check if the song is streaming or not
			if (isNetworkSong())
			{
				// Determine the name of the song
				mName = removeDetails(SongLoader.getNetworkSongName(mSongPath));
			}
			else
			{			
				// Create a file 
				File newFile = new File(mSongPath);
				
				// Get the name of the file
				mName = removeDetails(newFile.getName());
			}
		}
		catch (Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "Song - createName");
		}
	}
	
	/**
	 * Sets this song's name
	 * 
	 * @param songName The song's name
	 */
	public void setName(String songName)
	{
		if (songName != null)
		{
			try
			{
				// A blank or whitespace-only name is replaced with "Unknown <ID>", for example
				// "Unknown 12".
				if (!songName.trim().equals(""))
					this.mName = songName;
				else
					this.mName = GENERAL_DEFAULT + " " + mSongID;
			}
			catch (Exception ex)
			{
				NAPActivity.showErrorDialog(ex, "Song - setName");
			}
		}
	}
	
	/**
	 * Returns the name of the artist
	 * 
	 * @return The name of the artist name. If one is not found, an empty String 
	 * is returned
	 */
	public String getArtistName()
	{
		String artist = "";
		
		try
		{
			artist = this.mArtistName;	
		}
		catch (Exception ex)
		{
		}
		
		return artist;
	}
	
	/**
	 * Returns the name of the album
	 * 
	 * @return The name of the album. If one is not found, an empty String is 
	 * returned
	 */
	public String getAlbumName()
	{	
		String album = "";
		
		try
		{
			album = this.mAlbumName;	
		}
		catch (Exception ex)
		{
		}
		
		return album;
	}
	
	/**
	 * Returns the name of the song
	 * 
	 * @return The name of the song. If one is not found, an empty String is 
	 * returned
	 */
	public String getTitle()
	{
		String title = "";
		
		try
		{
			title = this.mSongTitle;
		}
		catch (Exception ex)
		{
		}
		
		return title;
	}

	/**
	 * Returns the genre
	 * 
	 * @return The genre
	 */
	public String getGenre()
	{
		return mGenre;
	}
	
	/**
	 * Returns the year this song was published
	 * 
	 * @return The year
	 */
	public String getYear()
	{
		return mYear;
	}
	
	/**
	 * Gets the position this song is/was enqueued
	 * 
	 * @return The position this song is/was enqueued
	 */
	public long getEnqueuedIndex()
	{
		return mEnqueuedIndex;
	}
	
	/**
	 * Sets the enqueued index of this song
	 * 
	 * @param enqueuedIndex The new index
	 */
	public void setEnqueuedIndex(long enqueuedIndex)
	{
		mEnqueuedIndex = enqueuedIndex;
		
		// Negative indexes are clamped to zero.
		if (mEnqueuedIndex < 0)
			mEnqueuedIndex = 0;
	}
	
	/**
	 * Updates only this instance. No database or MediaStore is touched.
	 */
	public void setTags(String artist, String title, String album)
	{
		// Set the new member variables
		mArtistName = artist;
		mAlbumName = album;
		mSongTitle = title;
	}
	
	/**
	 * In-memory only, like the three-argument overload. Values are stored as given, null included.
	 */
	public void setTags(String artist, String title, String album, String genre, String year)
	{
		// Set the new member variables
		mArtistName = artist;
		mAlbumName = album;
		mSongTitle = title;
		mGenre = genre;
		mYear = year;
	}
	
	/**
	 * Retrieves file tags using MetaExtractor
	 * 
	 * @param currentPath The file
	 * @return If the tags were read in without a problem
	 */
	private boolean readFileTagsWithMetaExtractor(String currentPath)
	{
		// Use MetaExtractor to get the tags first...file name is a last resort
		SongTagsHolder tags = SongTags.RetrieveFileTags(currentPath, isNetworkSong());
		
		// Check if tags were found
		if (tags != null)
		{
			// Set song title
			mSongTitle = tags.mTitle;
			
			// Check to see if the song title was retrieved
			if (mSongTitle.equalsIgnoreCase(TITLE_DEFAULT))
			{
				// Condense the song name
				mSongTitle = getNameWithoutExtension();
			}
			
			// Set artist
			mArtistName = tags.mArtist;
			
			// Set album
			mAlbumName = tags.mAlbum;
			
			// Get the genre
			mGenre = tags.mGenre;
			
			// Get year published
			mYear = tags.mYear;
			
			// Returns false only when no tag holder was produced. A title equal to "Unknown" in
			// any case is replaced by the file name without its extension. The other fields are
			// copied as they are and may be null.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Acts only for network songs. Lookup order is the tag database, then the file's own tags,
	 * then the external MediaStore, then the internal one. Tags found after the database step are
	 * saved back through setTags, and PlayerManager is told to refresh the playlist entry.
	 */
	public void populateAndSetStreamingTags(Context context)
	{
		try
		{
			// Song path without any modification
			String currentPath = mSongPath;
			
			// Check if the song is streaming or not
			if (isNetworkSong())
			{
				// Get the streaming file, if possible
				currentPath = Streaming.getStreamingFileNoDownload(currentPath);
				
				// Stop if the streaming failed
				if (currentPath == "/Streaming_Failed/")
					return;
				
				// Get the NAP database
				SongTagDatabase mNAPTagDB = new SongTagDatabase(context);
				
				// The database is opened only when it is not already open.
				if (!mNAPTagDB.isOpen())
				{
					mNAPTagDB.open();
				}
				
				String[] selColumn = {"Title", "Artist", "Album", "Genre", "Year"};
				
				Cursor napDB = null;
				
				// Check if the database is open
				if (mNAPTagDB != null)
				{
					// Run a query on the dataabse for the given song
					napDB = mNAPTagDB.runQuery(selColumn, "Path = ?", new String[]{mSongPath});
				}
				
				// Check if this song was found
				if (napDB != null && napDB.getCount() > 0)
				{
					// Get the first record
					napDB.moveToFirst();
					
					// Get all information
					mSongTitle	= napDB.getString(0);
					mArtistName = napDB.getString(1);
					mAlbumName	= napDB.getString(2);
					mGenre		= napDB.getString(3);
					mYear		= napDB.getString(4);

					if (napDB != null)
					{
						napDB.close();
					}
					
					// Close the database
					if (mNAPTagDB != null)
					{
						mNAPTagDB.close();
					}
				}
				else
				{
					// Use MetaExtractor to get the tags first...file name is a last resort
					if (readFileTagsWithMetaExtractor(currentPath))
					{
						// Check if any of the tags are null
						checkForNullTags();
						
						// Save information to the databases
						setTags(context, mSongPath, mArtistName, mAlbumName, mSongTitle, mGenre, mYear);
						
						// Also send off to PlayerManager and inform the playlist
						// to update
						Intent newIntent = new Intent(context, PlayerManager.class);
						// The action string and extra keys must match what PlayerManager reads.
						// The song ID identifies which playlist entry to update.
						newIntent.setAction("UPDATE_PLAYLIST_ENTRY_TAGS");
						newIntent.putExtra("UPDATE_PLAYLIST_ENTRY_TAGS", mSongID);
						newIntent.putExtra("ALBUM", mAlbumName);
						newIntent.putExtra("ARTIST", mArtistName);
						newIntent.putExtra("TITLE", mSongTitle);
						newIntent.putExtra("GENRE", mGenre);
						newIntent.putExtra("YEAR", mYear);
				    	context.startService(newIntent);
				    	
						if (napDB != null && !napDB.isClosed())
						{
							napDB.close();
						}
						
						if (mNAPTagDB != null && mNAPTagDB.isOpen())
						{
							mNAPTagDB.close();
						}
					}
					else
					{
						// Create the MediaStore instance
						ContentResolver androidDB = context.getContentResolver();
						
						// Projection - Columns to grab
						String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media._ID };
						
						// Run query on external media directory
						Cursor metaData = androidDB.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath }, null);
					
						// Check if there no information on the target song has been found
						if (metaData == null || metaData.getCount() <= 0)
						{
							// Run a query on the internal media directory
							Cursor metaDataInternal = androidDB.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath }, null);
							
							// Check if information is found in the internal directory
							if (metaDataInternal != null && metaDataInternal.getCount() > 0)
							{
								// Move to the first record
								metaDataInternal.moveToFirst();
								
								// Check to see if this file is in the cache or save directory
								String streamingCacheDirectory = NAPPreferences.getStreamingCacheLocation(context);
								String streamingSaveDirectory = NAPPreferences.getStreamingSaveLocation(context);
								
								// See if it is a cache file or a file that was saved
								if ((!streamingCacheDirectory.equalsIgnoreCase("") && streamingCacheDirectory.endsWith(metaDataInternal.getString(2))) || (!streamingSaveDirectory.equalsIgnoreCase("") && streamingSaveDirectory.endsWith(metaDataInternal.getString(2))))
								{
									if (metaData != null)
									{
										metaData.close();
									}
									
									if (napDB != null && !napDB.isClosed())
									{
										napDB.close();
									}
									
									if (mNAPTagDB != null && mNAPTagDB.isOpen())
									{
										mNAPTagDB.close();
									}
									
									if (metaDataInternal != null)
									{
										metaDataInternal.close();
									}
									
									return;
								}
								else
								{								
									// Retrieve the information from this record
									mSongTitle = metaDataInternal.getString(0);
									mArtistName = metaDataInternal.getString(1);
									mAlbumName = metaDataInternal.getString(2);
									// The genre is looked up through the MediaStore _ID in column
									// 4. A null result falls back to "Unknown".
									mGenre = SongTags.GetInternalGenre(context, (int)metaDataInternal.getInt(4));
									
									if (mGenre == null)
									{
										mGenre = GENRE_DEFAULT;
									}
									
									// Check if any of the tags are null
									checkForNullTags();
									
									// Save information to the databases
									setTags(context, mSongPath, mArtistName, mAlbumName, mSongTitle, mGenre, mYear);
									
									// Also send off to PlayerManager and inform the playlist
									// to update
									Intent newIntent = new Intent(context, PlayerManager.class);
									newIntent.setAction("UPDATE_PLAYLIST_ENTRY_TAGS");
									newIntent.putExtra("UPDATE_PLAYLIST_ENTRY_TAGS", mSongID);
									newIntent.putExtra("ALBUM", mAlbumName);
									newIntent.putExtra("ARTIST", mArtistName);
									newIntent.putExtra("TITLE", mSongTitle);
									newIntent.putExtra("GENRE", mGenre);
									newIntent.putExtra("YEAR", mYear);
							    	context.startService(newIntent);
								}
							}
							else
							{
								// When neither MediaStore volume knows the file, it is handed to a
								// scan and the tags stay as they were.
								NAPActivity.scanPlaylistFile(currentPath);
							}
							
							// Close the internal cursor
							if (metaDataInternal != null)
								metaDataInternal.close();
						}
						else
						{
							// Move to the first record
							metaData.moveToFirst();
							
							// Check to see if this file is in the cache or save directory
							String streamingCacheDirectory = NAPPreferences.getStreamingCacheLocation(context);
							String streamingSaveDirectory = NAPPreferences.getStreamingSaveLocation(context);
							
							// See if it is a cache file or a file that was saved
							if ((!streamingCacheDirectory.equalsIgnoreCase("") && streamingCacheDirectory.endsWith(metaData.getString(2))) || (!streamingSaveDirectory.equalsIgnoreCase("") && streamingSaveDirectory.endsWith(metaData.getString(2))))
							{
								if (metaData != null)
								{
									metaData.close();
								}
								
								if (napDB != null && !napDB.isClosed())
								{
									napDB.close();
								}
								
								if (mNAPTagDB != null && mNAPTagDB.isOpen())
								{
									mNAPTagDB.close();
								}
								
								return;
							}
							else
							{
								// Set all of the required information from this Song
								mSongTitle = metaData.getString(0);
								mArtistName = metaData.getString(1);
								mAlbumName = metaData.getString(2);
								// The year is read as an int and turned into text, so 1999 becomes
								// "1999".
								mYear = metaData.getInt(3) + "";
								mGenre = SongTags.GetExternalGenre(context, (int)metaData.getInt(4));
								
								if (mGenre == null)
								{
									mGenre = GENRE_DEFAULT;
								}
								
								// Check if any of the tags are null
								checkForNullTags();
								
								// Save information to the databases
								setTags(context, mSongPath, mArtistName, mAlbumName, mSongTitle, mGenre, mYear);
								
								// Also send off to PlayerManager and inform the playlist
								// to update
								Intent newIntent = new Intent(context, PlayerManager.class);
								newIntent.setAction("UPDATE_PLAYLIST_ENTRY_TAGS");
								newIntent.putExtra("UPDATE_PLAYLIST_ENTRY_TAGS", mSongID);
								newIntent.putExtra("ALBUM", mAlbumName);
								newIntent.putExtra("ARTIST", mArtistName);
								newIntent.putExtra("TITLE", mSongTitle);
								newIntent.putExtra("GENRE", mGenre);
								newIntent.putExtra("YEAR", mYear);
						    	context.startService(newIntent);
							}
						}
											
						// Close the cursor
						if (metaData != null)
						{
							metaData.close();
						}
						
						if (napDB != null && !napDB.isClosed())
						{
							napDB.close();
						}
						
						if (mNAPTagDB != null && mNAPTagDB.isOpen())
						{
							mNAPTagDB.close();
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", "Song - populateAndSetStreamingTags: " + ex.getMessage());
		}
	}
	
	/**
	 * Sets the tags for this song by using ContentResolver from Android API. 
	 * This also changes this instance's information
	 * 
	 * @param context The context used to reach the databases
	 * @param newLocation The new path of the song
	 * @param newArtitst The new value for artist
	 * @param newAlbum The new value for album
	 * @param newTitle The new value for title
	 */
	public void setTags(Context context, String newLocation, String newArtitst, String newAlbum, String newTitle)
	{
		// Convenience method that calls setTags with all parameters
		setTags(context, newLocation, newArtitst, newAlbum, newTitle, mGenre, mYear);
	}
	
	/**
	 * Sets the tags for this song by using ContentResolver from Android API. 
	 * This also changes this instance's information
	 * 
	 * @param context The context used to reach the databases
	 * @param newLocation The new path of the song
	 * @param newArtitst The new value for artist
	 * @param newAlbum The new value for album
	 * @param newTitle The new value for title
	 * @param newGenre The new value for genre
	 * @param year The new value for year
	 */
	public void setTags(Context context, String newLocation, String newArtitst, String newAlbum, String newTitle, String newGenre, String year)
	{
		// Genre is written only to the tag database, because the MediaStore update values hold
		// artist, title, year and album only. MediaStore rows are matched by the resolved path,
		// while the tag database is keyed by mSongPath.
		try
		{
			// Get the ContentValues object
			ContentValues cVal = new ContentValues();
			
			// Set the new MediaStore values
			cVal.put(MediaStore.Audio.Media.ARTIST, newArtitst);
			cVal.put(MediaStore.Audio.Media.TITLE, newTitle);
			cVal.put(MediaStore.Audio.Media.YEAR, year);
			cVal.put(MediaStore.Audio.Media.ALBUM, newAlbum);
			
			// Update the path
			mSongPath = newLocation;
			
			// Create the modified name
			createName();
			
			// Song path without any modification
			String currentPath = mSongPath;
						
			// Check if the song is streaming or not
			if (isNetworkSong())
			{
				// Get the streaming file, if possible
				currentPath = Streaming.getStreamingFileNoDownload(currentPath);
				
				// Check...continue with saving if the streaming failed
				if (currentPath == "/Streaming_Failed/")
				{
					// When the streaming lookup fails, the path without login or bookmark details
					// is used to match MediaStore rows.
					currentPath = removeDetails(mSongPath);
				}
			}
			
			// Assign information to instance of this class
			mSongTitle = newTitle;
			mArtistName = newArtitst;
			mAlbumName = newAlbum;
			mGenre = newGenre;
			mYear = year;
			
			// Update the External directory
			context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cVal, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath });
			
			// Update the Internal directory
			context.getContentResolver().update(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, cVal, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath });
			
			// Create the ContentValues with all of the required information
			ContentValues napUpdateValues = new ContentValues();
			
			// Add all of the information to the new instance of ContentValues
			napUpdateValues.put("Artist", newArtitst);
			napUpdateValues.put("Title", newTitle);
			napUpdateValues.put("Path", mSongPath);
			napUpdateValues.put("Album", newAlbum);
			napUpdateValues.put("Genre", newGenre);
			napUpdateValues.put("Year", year);
			
			// Create the NAPTagDatabase using the database this class supplies
			SongTagDatabase mNAPTagDB = new SongTagDatabase(context);
			
			if (!mNAPTagDB.isOpen())
			{
				mNAPTagDB.open();
			}
			
			// Update or insert this song's record
			mNAPTagDB.updateOrInsertQuery(napUpdateValues, "Path = ?", new String[] { mSongPath });
			
			// Close the database
			mNAPTagDB.close();
		}
		catch (Exception ex)
		{
			Log.e("NAP", ex.getMessage() + " Source: setTags");
		}
	}
	
	/**
	 * Moves this song to a new location and updates its path in the 
	 * NAPTagDatabase
	 * 
	 * @param context The context used to reach the database
	 * @param newLocation The new path of the song
	 */
	public void setTags(Context context, String newLocation)
	{
		try
		{
			// Song path without any modification
			String currentPath = mSongPath;
						
			// Check if the song is streaming or not
			if (isNetworkSong())
			{
				// Get the streaming file, if possible
				currentPath = Streaming.getStreamingFileNoDownload(currentPath);
				
				// Check...continue with saving if the streaming failed
				if (currentPath == "/Streaming_Failed/")
				{
					currentPath = removeDetails(currentPath);
				}
			}
			
			// Keep the stored path so the existing record can be found
			String oldPath = mSongPath;
			
			// From here on, isNetworkSong reflects the new location.
			mSongPath = newLocation;
			
			// Determine the name of the song
			File newFile = new File(newLocation);
			
			// Get the name of the file
			mName = removeDetails(newFile.getName());
			
			// Song path without any modification
			String newPath = newLocation;
						
			// Check if the song is streaming or not
			if (isNetworkSong())
			{
				// Get the streaming file, if possible
				newPath = Streaming.getStreamingFileNoDownload(newPath);
				
				// Check...continue with saving if the streaming failed
				if (newPath == "/Streaming_Failed/")
				{
					newPath = removeDetails(newPath);
				}
			}
			
			// Create the ContentValues with all of the required information
			ContentValues napUpdateValues = new ContentValues();
			
			// Add all of the information to the new instance of ContentValues
			napUpdateValues.put("Path", mSongPath);
			
			// Create the NAPTagDatabase using the database this class supplies
			SongTagDatabase mNAPTagDB = new SongTagDatabase(context);
			
			if (!mNAPTagDB.isOpen())
			{
				mNAPTagDB.open();
			}
			
			// Update this song's record
			mNAPTagDB.updateQuery(napUpdateValues, "Path = ?", new String[] { oldPath });
			
			// Close the database
			mNAPTagDB.close();
		}
		catch (Exception ex)
		{
			Log.e("NAP", ex.getMessage() + " Source: setTags");
		}
	}
	
	/**
	 * Get the path of this album cover
	 * 
	 * @param songID The ID of the song
	 * @param albumID The ID of the album
	 * @param internal If the file is in the internal directory or not
	 * @return The path of the album art
	 */ 
	private String getAlbumArtPath(long songID, long albumID, boolean internal)
	{
		String imagePath = "";
		
		try
		{
			if (albumID < 0 && songID < 0)
				imagePath = "";
			else if (albumID < 0)
				imagePath = "content://media/" + (!internal ? "external" : "internal") + "/audio/media/" + songID + "/albumart";
			else
				imagePath = "content://media/" + (!internal ? "external" : "internal") + "/audio/albumart/" + albumID;
		}
		catch (Exception ex)
		{		
		}
		
		return imagePath;
	}
	
	/**
	 * Retrieves the path of the album art found in this file's extra tags
	 * 
	 * @param context The source activity
	 * @return The path of the album art
	 */
	public String retrieveAlbumArtPath(Context context)
	{
		try
		{
			// Instance to store album art file
			String imagePath;
			
			// Check to see if a context was given
			if (context != null)
			{
				// Create the MediaStore instance
				ContentResolver androidDB = context.getContentResolver();
				
				// Projection - Columns to grab
				String[] proj = { MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media._ID };
				
				// Run query on external media directory
				Cursor metaData = androidDB.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[]{mSongPath}, null);
				
				// Check if the necessary information is found
				if (metaData != null && metaData.getCount() > 0)
				{
					// Move to the first record
					metaData.moveToFirst();
					
					// Get the song ID
					int songID = metaData.getColumnIndex(MediaStore.Audio.Media._ID);
					
					// Get the album ID
					int albumID = metaData.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
					
					// Get the album art path
					imagePath = getAlbumArtPath(metaData.getLong(songID), metaData.getLong(albumID), false);
					
					// Close the cursor
					if (metaData != null)
					{
						metaData.close();
					}
				}
				else
				{
					// Close the cursor
					if (metaData != null)
					{
						// The external cursor is closed before the internal query, so only one
						// cursor is open at a time.
						metaData.close();
					}
					
					// Run a query on the internal media directory
					Cursor metaDataInternal = androidDB.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[] { mSongPath }, null);
					
					// Check if information is found in the internal directory
					if (metaDataInternal != null && metaDataInternal.getCount() > 0)
					{
						// Move to the first record
						metaDataInternal.moveToFirst();
						
						// Get the song ID
						int songID = metaDataInternal.getColumnIndex(MediaStore.Audio.Media._ID);
						
						// Get the album ID
						int albumID = metaDataInternal.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						
						// Get the album art path
						imagePath = getAlbumArtPath(metaDataInternal.getLong(songID), metaDataInternal.getLong(albumID), true);
						
						// Close the cursor
						if (metaDataInternal != null)
						{
							metaDataInternal.close();
						}
					}
					else
					{
						// Close the cursor
						if (metaDataInternal != null)
						{
							metaDataInternal.close();
						}
						
						// The cursors were null or did not contain the required information
						imagePath = ALBUM_ART_PATH_DEFAULT;
					}
				}
			}
			else
			{
				// A context wasn't passed to the method...just set the file path empty
				imagePath = ALBUM_ART_PATH_DEFAULT;
			}
		
			return imagePath;
		}
		catch (Exception ex)
		{		
			Log.e("NAP", ex.getMessage() + " Source: getAlbumArtPath");
		}
		
		// Reached only after an exception was logged.
		return ALBUM_ART_PATH_DEFAULT;
	}
	
	/**
	 * Retrieves extended file tags. Basic tag information is also included but 
	 * this method returns an instance of an object that includes this 
	 * additional information
	 * 
	 * @return The extended tags
	 */
	public SongTagsHolderExtended retrieveExtendedFileTags(Context context)
	{
		try
		{
			// Instance to store extended tags
			SongTagsHolderExtended tags;
			
			// Check to see if a context was given
			if (context != null)
			{
				// Stays -1 when the file could not be found, so callers can tell "unknown size"
				// apart from a zero-byte file.
				long fileSize = -1;
				
				// Song path without any modification
				String currentPath = mSongPath;
				
				// Check if the song is streaming or not
				if (isNetworkSong())
				{
					// Get the streaming file, if possible
					currentPath = Streaming.getStreamingFileNoDownload(currentPath);
					
					if (currentPath == "/Streaming_Failed/")
					{
						currentPath = removeDetails(mSongPath);
					}
					else
					{
						// Create file instance
						File file = new File(currentPath);
						
						// Get file size
						if (file.exists())
						{
							fileSize = file.length();
						}
					}
				}
				else
				{				
					// Create file instance
					File file = new File(currentPath);
					
					// Get file size
					if (file.exists())
					{
						fileSize = file.length();
					}
				}
				
				// Get extended file tags
				tags = SongTags.RetrieveFileTagsExtended(currentPath, isNetworkSong());
				
				if (tags == null)
				{
					// A missing result becomes an empty holder, so only an exception makes this
					// method return null.
					tags = new SongTagsHolderExtended();
				}
				
				// Set file size
				tags.mFileSize = fileSize;
			}
			else
			{	
				// Create an empty SongTagsHolderExtended instance
				tags = new SongTagsHolderExtended();
			}
			
			return tags;
		}
		catch (Exception ex)
		{		
			Log.e("NAP", "Song - retrieveExtendedFileTags: " + ex.getMessage());
		}
		
		// Null is returned only after an exception, so callers must check for it.
		return null;
	}
	
	/**
	 * Re-initializes the tags for this Song from the file or the MediaStore
	 */
	public void retrieveFileTags(Context context)
	{
		try
		{			
			// Check to see if a context was given
			if (context != null)
			{
				// Song path without any modification
				String currentPath = mSongPath;
				
				// Check if the song is streaming or not
				if (isNetworkSong())
				{
					currentPath = Streaming.getStreamingFileNoDownload(currentPath);
					
					if (currentPath == "/Streaming_Failed/")
					{
						currentPath = removeDetails(mSongPath);
					}
				}
				
				// Use MetaExtractor to get the tags first...file name is a last resort
				if (!readFileTagsWithMetaExtractor(currentPath))
				{
					// Create the MediaStore instance
					ContentResolver androidDB = context.getContentResolver();
					
					// Projection - Columns to grab
					String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media._ID };
					
					// Run query on external media directory
					Cursor metaData = androidDB.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[]{currentPath}, null);
					
					// Check if the necessary information is found
					if (metaData != null && metaData.getCount() > 0)
					{
						// Move to the first record
						metaData.moveToFirst();
						
						// Get all information
						mSongTitle	= metaData.getString(0);
						mArtistName	= metaData.getString(1);
						mAlbumName	= metaData.getString(2);
						mYear		= metaData.getInt(3) + "";
						mGenre		= SongTags.GetExternalGenre(context, (int)metaData.getInt(4));
						
						if (mGenre == null)
						{
							mGenre = GENRE_DEFAULT;
						}
					}
					else
					{	
						// Run a query on the internal media directory
						Cursor metaDataInternal = androidDB.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath }, null);
						
						// Check if information is found in the internal directory
						if (metaDataInternal != null && metaDataInternal.getCount() > 0)
						{
							// Move to the first record
							metaDataInternal.moveToFirst();
							
							// Get all information
							mSongTitle	= metaDataInternal.getString(0);
							mArtistName	= metaDataInternal.getString(1);
							mAlbumName	= metaDataInternal.getString(2);
							mYear		= metaDataInternal.getInt(3) + "";
							mGenre		= SongTags.GetInternalGenre(context, (int)metaDataInternal.getInt(4));
							
							if (mGenre == null)
							{
								mGenre = GENRE_DEFAULT;
							}
						}
						else
						{
							// The cursors were null or did not contain the required information
							mSongTitle	= getNameWithoutExtension();
							// Defaults: title from the file name, and album "Streaming" for
							// network songs, otherwise "Unknown".
							mArtistName	= ARTIST_DEFAULT;
							
							if (isNetworkSong())
							{
								mAlbumName = ALBUM_STREAMING_DEFAULT;
							}
							else
							{
								mAlbumName	= ALBUM_DEFAULT;
							}
							
							mGenre		= GENRE_DEFAULT;
							mYear		= YEAR_DEFAULT;
							
							// Scan this file so it can be added to the MediaStore
							NAPActivity.scanPlaylistFile(currentPath);
						}
						
						// Close the cursor
						if (metaDataInternal != null)
						{
							metaDataInternal.close();
						}
					}
													
					// Close the cursor
					if (metaData != null)
					{
						metaData.close();
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", "Song - retrieveFileTags: " + ex.getMessage());
		}
	}
	
	/**
	 * Replaces all null tags with default values
	 */
	public void checkForNullTags()
	{
		// A missing title falls back to the file name without its extension, not to "Unknown".
		if (mSongTitle == null)
			mSongTitle = getNameWithoutExtension();
		
		if (mArtistName == null)
			mArtistName = ARTIST_DEFAULT;
		
		if (mYear == null)
			mYear = YEAR_DEFAULT;
		
		if (mGenre == null)
			mGenre = GENRE_DEFAULT;
		
		if (mAlbumName == null)
		{
			if (isNetworkSong())
				mAlbumName = ALBUM_STREAMING_DEFAULT;
			else
				mAlbumName	= ALBUM_DEFAULT;
		}
	}
	
	/**
	 * Re-initializes the tags for this Song from the NAPTagDatabase, the file 
	 * or the MediaStore
	 */
	public void populateTags(Context context, boolean noFileScan)
	{
		// Order is the tag database, the file's tags, the external MediaStore, then the internal
		// one. A failed streaming lookup returns early with tags untouched. The finally block runs
		// checkForNullTags on every exit, including the early returns and exceptions.
		try
		{			
			// Song path without any modification
			String currentPath = mSongPath;
						
			// Check if the song is streaming or not
			if (isNetworkSong())
			{
				// Get the streaming file, if possible
				currentPath = Streaming.getStreamingFileNoDownload(currentPath);
				
				// Stop if the streaming failed
				if (currentPath == "/Streaming_Failed/")
				{
					return;
				}
			}
						
			// Get the NAP database
			SongTagDatabase mNAPTagDB = new SongTagDatabase(context);
			
			if (!mNAPTagDB.isOpen())
			{
				mNAPTagDB.open();
			}
			
			Cursor napDB = null;
			
			String[] selColumn = {"Title", "Artist", "Album", "Genre", "Year"};
			
			// Check if the database is open
			if (mNAPTagDB != null)
			{
				// Run a query on the dataabse for the given song
				napDB = mNAPTagDB.runQuery(selColumn, "Path = ?", new String[]{mSongPath});
			}
			
			// Check if this song was found
			if (napDB != null && napDB.getCount() > 0)
			{
				// Get the first record
				napDB.moveToFirst();
				
				// Get all information
				mSongTitle	= napDB.getString(0);
				mArtistName = napDB.getString(1);
				mAlbumName	= napDB.getString(2);
				mGenre		= napDB.getString(3);
				mYear		= napDB.getString(4);
								
				if (napDB != null)
				{
					napDB.close();
				}
				
				// Close the database
				if (mNAPTagDB != null)
				{
					mNAPTagDB.close();
				}
			}
			else
			{
				// Use MetaExtractor to get the tags first...file name is a last resort
				if (readFileTagsWithMetaExtractor(currentPath))
				{		
					if (napDB != null && !napDB.isClosed())
					{
						napDB.close();
					}
					
					if (mNAPTagDB != null && mNAPTagDB.isOpen())
					{
						mNAPTagDB.close();
					}
				}
				else
				{	
					// Create the MediaStore instance
					ContentResolver androidDB = context.getContentResolver();
					
					// Projection - Columns to grab
					String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media._ID };
					
					// Run query on external media directory
					Cursor metaData = androidDB.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[]{currentPath}, null);
				
					// Check if there no information on the target song has been found
					if (metaData == null || metaData.getCount() <= 0)
					{
						// Run a query on the internal media directory
						Cursor metaDataInternal = androidDB.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath }, null);
						
						// Check if information is found in the internal directory
						if (metaDataInternal != null && metaDataInternal.getCount() > 0)
						{
							// Move to the first record
							metaDataInternal.moveToFirst();
							
							// Check to see if this file is in the cache or save directory
							String streamingCacheDirectory = NAPPreferences.getStreamingCacheLocation(context);
							String streamingSaveDirectory = NAPPreferences.getStreamingSaveLocation(context);
							
							// See if it is a cache file or a file that was saved
							if ((!streamingCacheDirectory.equalsIgnoreCase("") && streamingCacheDirectory.endsWith(metaDataInternal.getString(2))) || (!streamingSaveDirectory.equalsIgnoreCase("") && streamingSaveDirectory.endsWith(metaDataInternal.getString(2))))
							{
								if (metaData != null)
								{
									metaData.close();
								}
								
								if (napDB != null && !napDB.isClosed())
								{
									napDB.close();
								}
								
								if (mNAPTagDB != null && mNAPTagDB.isOpen())
								{
									mNAPTagDB.close();
								}
								
								if (metaDataInternal != null)
								{
									metaDataInternal.close();
								}
								
								return;
							}
							else
							{								
								// Retrieve the information from this record
								mSongTitle = metaDataInternal.getString(0);
								mArtistName = metaDataInternal.getString(1);
								mAlbumName = metaDataInternal.getString(2);
								// The year is read as a string here, not through getInt as in
								// populateAndSetStreamingTags.
								mYear = metaDataInternal.getString(3);
								mGenre = SongTags.GetInternalGenre(context, (int)metaDataInternal.getInt(4));
								
								if (mGenre == null)
								{
									mGenre = GENRE_DEFAULT;
								}
							}
						}
						else
						{
							// Scan this file so it can be added to the MediaStore
							if (!noFileScan)
							{
								NAPActivity.scanPlaylistFile(currentPath);
							}
						}
						
						// Close the internal cursor
						if (metaDataInternal != null)
							metaDataInternal.close();
					}
					else
					{
						// Move to the first record
						metaData.moveToFirst();
						
						// Check to see if this file is in the cache or save directory
						String streamingCacheDirectory = NAPPreferences.getStreamingCacheLocation(context);
						String streamingSaveDirectory = NAPPreferences.getStreamingSaveLocation(context);
						
						// See if it is a cache file or a file that was saved
						if ((!streamingCacheDirectory.equalsIgnoreCase("") && streamingCacheDirectory.endsWith(metaData.getString(2))) || (!streamingSaveDirectory.equalsIgnoreCase("") && streamingSaveDirectory.endsWith(metaData.getString(2))))
						{
							if (metaData != null)
							{
								metaData.close();
							}
							
							if (napDB != null && !napDB.isClosed())
							{
								napDB.close();
							}
							
							if (mNAPTagDB != null && mNAPTagDB.isOpen())
							{
								mNAPTagDB.close();
							}
							
							return;
						}
						else
						{
							// Set all of the required information from this Song
							mSongTitle = metaData.getString(0);
							mArtistName = metaData.getString(1);
							mAlbumName = metaData.getString(2);
							mYear = metaData.getString(3);
							mGenre = SongTags.GetExternalGenre(context, (int)metaData.getInt(4));
							
							if (mGenre == null)
							{
								mGenre = GENRE_DEFAULT;
							}
						}
					}
					
					// Close the cursor
					if (metaData != null)
					{
						metaData.close();
					}
					
					if (napDB != null && !napDB.isClosed())
					{
						napDB.close();
					}
					
					if (mNAPTagDB != null && mNAPTagDB.isOpen())
					{
						mNAPTagDB.close();
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", "Song - populateTags: " + ex.getMessage());
		}
		finally
		{			
			checkForNullTags();
		}
	}
	
	/**
	 * Re-initializes the tags for this Song from the given NAPTagDatabase, the 
	 * MediaStore or the file
	 */
	public void populateTags(SongTagDatabase napDatabase, Context context)
	{
		// Check to see if a context was given
		if (context != null)
		{
			// The caller owns napDatabase. It is queried but never opened or closed here; only the
			// cursor is closed. Order is the tag database, then the MediaStore volumes, then the
			// file's tags, then defaults.
			try
			{			
				// Song path without any modification
				String currentPath = mSongPath;
							
				// Check if the song is streaming or not
				if (isNetworkSong())
				{
					// Get the streaming file, if possible
					currentPath = Streaming.getStreamingFileNoDownload(currentPath);
					
					// Check...continue with saving if the streaming failed
					if (currentPath == "/Streaming_Failed/")
					{
						// Unlike the other populateTags overload, a failed streaming lookup
						// continues with the path stripped of details instead of returning.
						currentPath = removeDetails(mSongPath);
					}
				}
							
				Cursor napDB = null;
				
				String[] selColumn = {"Title", "Artist", "Album", "Genre", "Year"};
				
				// Check if the database is open
				if (napDatabase != null)
				{
					// Run a query on the dataabse for the given song
					napDB = napDatabase.runQuery(selColumn, "Path = ?", new String[]{mSongPath});
				}
				
				// Check if this song was found
				if (napDB != null && napDB.getCount() > 0)
				{
					// Get the first record
					napDB.moveToFirst();
					
					// Get all information
					mSongTitle	= napDB.getString(0);
					mArtistName = napDB.getString(1);
					mAlbumName	= napDB.getString(2);
					mGenre		= napDB.getString(3);
					mYear		= napDB.getString(4);
					
					if (napDB != null)
					{
						napDB.close();
					}
				}
				else
				{
					// Create the MediaStore instance
					ContentResolver androidDB = context.getContentResolver();
					
					// Projection - Columns to grab
					String[] proj = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media._ID };
					
					// Run query on external media directory
					Cursor metaData = androidDB.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[]{currentPath}, null);
				
					// Check if there no information on the target song has been found
					if (metaData == null || metaData.getCount() <= 0)
					{
						// Run a query on the internal media directory
						Cursor metaDataInternal = androidDB.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media.DATA + " = ?", new String[] { currentPath }, null);
						
						// Check if information is found in the internal directory
						if (metaDataInternal != null && metaDataInternal.getCount() > 0)
						{
							// Move to the first record
							metaDataInternal.moveToFirst();
							
							// Retrieve the information from this record
							mSongTitle = metaDataInternal.getString(0);
							mArtistName = metaDataInternal.getString(1);
							mAlbumName = metaDataInternal.getString(2);
							mYear = metaDataInternal.getString(3);
							
							if (mYear == null)
							{
								mYear = YEAR_DEFAULT;
							}
							
							mGenre = SongTags.GetInternalGenre(context, (int)metaDataInternal.getInt(4));
							
							if (mGenre == null)
							{
								mGenre = GENRE_DEFAULT;
							}
						}
						else
						{							
							// Use MetaExtractor to get the tags...file name is a last resort
							if (!readFileTagsWithMetaExtractor(currentPath))
							{								
								// The cursors were null or did not contain the required information
								mSongTitle = getNameWithoutExtension();
								mArtistName = ARTIST_DEFAULT;
								
								if (isNetworkSong())
									mAlbumName = ALBUM_STREAMING_DEFAULT;
								else
									mAlbumName = ALBUM_DEFAULT;
								
								mGenre = GENRE_DEFAULT;
								mYear = YEAR_DEFAULT;
								
								// Scan this file so it can be added to the MediaStore
								NAPActivity.scanPlaylistFile(currentPath);
							}
						}
						
						// Close the internal cursor
						if (metaDataInternal != null)
							metaDataInternal.close();
					}
					else
					{
						// Move to the first record
						metaData.moveToFirst();
						
						// Set all of the required information from this Song
						mSongTitle = metaData.getString(0);
						mArtistName = metaData.getString(1);
						mAlbumName = metaData.getString(2);
						mYear = metaData.getString(3);
						
						if (mYear == null)
						{
							mYear = YEAR_DEFAULT;
						}
						
						mGenre = SongTags.GetExternalGenre(context, (int)metaData.getInt(4));
						
						if (mGenre == null)
						{
							mGenre = GENRE_DEFAULT;
						}
					}
					
					// Close the cursor
					if (metaData != null)
					{
						metaData.close();
					}
					
					if (napDB != null && !napDB.isClosed())
					{
						napDB.close();
					}
				}
			}
			catch (Exception ex)
			{
				Log.e("NAP", "Song - populateTags: " + ex.getMessage());
			}
			finally
			{			
				// Runs on both success and failure, so no tag is left null once a context was
				// given.
				checkForNullTags();
			}
		}
		else
		{
			// Without a context, no lookup happens and only nulls are defaulted.
			checkForNullTags();
		}
	}
	
	/**
	 * Re-initializes the tags for this Song using preloaded results
	 */
	public void populateTags(Context context, SongTagDatabase napDatabase, Hashtable<String, MediaStoreSong> extMediaSource, Hashtable<String, MediaStoreSong> intMediaSource, Hashtable<String, MediaStoreSong> napMediaSource)
	{
		// Works only from preloaded tables. The tag table is keyed by mSongPath, while the
		// external and internal tables are keyed by the resolved currentPath. There is no final
		// checkForNullTags, so each branch defaults its own nulls.
		try
		{			
			// Song path without any modification
			String currentPath = mSongPath;
			
			// Check if the song is streaming or not
			boolean isStreamingSong = isNetworkSong();
			
			if (isStreamingSong)
			{
				// Get the streaming file, if possible
				currentPath = Streaming.getStreamingFileNoDownloadHashTable(currentPath);
				
				// Check...continue with saving if the streaming failed
				if (currentPath == "/Streaming_Failed/")
				{
					currentPath = removeDetails(mSongPath);
				}
			}
			
			// Attempt to retrieve the information from the NAP tag records
			MediaStoreSong songTags = napMediaSource.get(mSongPath);
			
			// Check if the song tags were found
			if (songTags != null)
			{ 
				// Retrieve the information from this record
				mSongTitle	= songTags.mTitle;
				mArtistName	= songTags.mArtist;
				mAlbumName	= songTags.mAlbum;
				mGenre		= songTags.mGenre;
				mYear		= songTags.mYear;
				
				// Check if any of the information retrieved was not found
				if (mSongTitle == null)
				{
					mSongTitle = getNameWithoutExtension();
				}
				
				if (mArtistName == null)
				{
					mArtistName = ARTIST_DEFAULT;
				}
				
				if (mAlbumName == null)
				{
					if (isStreamingSong)
						mAlbumName = ALBUM_STREAMING_DEFAULT;
					else
						mAlbumName = ALBUM_DEFAULT;
				}
				
				if (mGenre == null)
				{
					mGenre = GENRE_DEFAULT;
				}
				
				// Only this branch also treats a blank year as missing.
				if (mYear == null || mYear.trim().equalsIgnoreCase(""))
				{
					mYear = YEAR_DEFAULT;
				}
			}
			else
			{						
				// Attempt to retrieve the information from the external directory
				songTags = extMediaSource.get(currentPath);
				
				// Check if the song tags were found
				if (songTags != null)
				{ 
					// Retrieve the information from this record
					mSongTitle	= songTags.mTitle;
					mArtistName	= songTags.mArtist;
					mAlbumName	= songTags.mAlbum;
					mGenre		= songTags.mGenre;
					mYear		= songTags.mYear;
					
					// Check if any of the information retrieved was not found
					if (mSongTitle == null)
					{
						mSongTitle = getNameWithoutExtension();
					}
					
					if (mArtistName == null)
					{
						mArtistName = ARTIST_DEFAULT;
					}
					
					if (mAlbumName == null)
					{
						if (isStreamingSong)
							mAlbumName = ALBUM_STREAMING_DEFAULT;
						else
							mAlbumName = ALBUM_DEFAULT;
					}
					
					if (mGenre == null)
					{
						mGenre = GENRE_DEFAULT;
					}
					
					if (mYear == null)
					{
						mYear = YEAR_DEFAULT;
					}
				}
				else
				{
					// Attempt to retrieve the information from the internal directory
					songTags = intMediaSource.get(currentPath);
					
					// Check if the song tags were found
					if (songTags != null)
					{ 
						// Retrieve the information from this record
						mSongTitle	= songTags.mTitle;
						mArtistName	= songTags.mArtist;
						mAlbumName	= songTags.mAlbum;
						mGenre		= songTags.mGenre;
						mYear		= songTags.mYear;
						
						// Check if any of the information retrieved was not found
						if (mSongTitle == null)
						{
							mSongTitle = getNameWithoutExtension();
						}
						
						if (mArtistName == null)
						{
							mArtistName = ARTIST_DEFAULT;
						}
						
						if (mAlbumName == null)
						{
							if (isStreamingSong)
								mAlbumName = ALBUM_STREAMING_DEFAULT;
							else
								mAlbumName = ALBUM_DEFAULT;
						}
						
						if (mGenre == null)
						{
							mGenre = GENRE_DEFAULT;
						}
						
						if (mYear == null)
						{
							mYear = YEAR_DEFAULT;
						}
					}
					else if (!isStreamingSong || !Streaming.hasCachedSongInHashTable(currentPath) || !readFileTagsWithMetaExtractor(currentPath))
					{						
						// Fall back to default values if no tags could be read from the file
						if (isStreamingSong || !readFileTagsWithMetaExtractor(currentPath))
						{
							// The cursors were null or did not contain the required information
							mSongTitle	= getNameWithoutExtension();
							mArtistName	= ARTIST_DEFAULT;
							
							if (isStreamingSong)
								mAlbumName = ALBUM_STREAMING_DEFAULT;
							else
								mAlbumName = ALBUM_DEFAULT;
							
							mGenre = GENRE_DEFAULT;
							mYear = YEAR_DEFAULT;
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", "Song - populateTags: " + ex.getMessage());
		}
	}
}
