/*
 * Finds playable audio on the device and turns paths into Song objects. Extension and prefix
 * checks (isSong, isNetworkSong and its FTP, SMB and HTTP variants) classify a path, and
 * getNetworkSongName reduces a remote path to a display name. The directory walkers list entries
 * through SongFilterDirectories, sort each level by name without regard to case, and recurse into
 * subdirectories, flattening the results into lists of path strings. getAllSongFiles applies this
 * walk to the external storage root and to several fixed mount points. The loadMusic overloads
 * build Song objects and pass a running song ID through the recursion, so each new Song gets the
 * next number; the scanning and loading methods catch their own exceptions, log them under the NAP
 * tag and show an error dialog instead of throwing.
 */
package com.zenvavex.nap;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SongLoader {
	
	/**
	 * Returns true for a mounted volume, whether it is writable or read-only, since the callers
	 * here only read. Any other state gives false. An exception also gives false, after it is
	 * logged and shown in a dialog.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;
		try
		{
			String state = Environment.getExternalStorageState();
		
	    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	        	// We can read and write the media
	        	mExternalStorageAvailable = true;
	        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        	// We can only read the media
	        	mExternalStorageAvailable = true;
	        } 
	    	else
	    	{
	        	// Something else is wrong. It may be one of many other states, but all we need
	        	//  to know is we can neither read nor write
	        	mExternalStorageAvailable = false;
	        }
		}
		catch (Exception ex)
		{
			Log.i("NAP", "External Storage Available Error: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "isExternalStorageAvailable");
		}
		return mExternalStorageAvailable;
	}
	
	/**
	 * Strips the text from the last dot onward. For example, "track.mp3" becomes "track" and
	 * "a.b.mp3" becomes "a.b". A name with no dot comes back unchanged.
	 */
	public static String getSongWithOutExt(String pFile)
	{
		String result = pFile;
		
		int pos = pFile.lastIndexOf(".");
		
		// Requiring index 1 or more leaves a leading dot alone, so ".mp3" is returned whole rather
		// than as an empty string.
		if (pos >= 1)
			result = pFile.substring(0, pos);
		
		return result;
	}
	
	/**
	 * Checks the extension against a fixed list without regard to case, because the name is
	 * lowered with NAPPreferences.LOCALE first; "Track.MP3" matches ".mp3". Only the ending is
	 * tested, so a full path works as well as a bare name. ".flac" and ".aac" count only when
	 * AndroidVersions.isAPILevel12AndAbove() is true.
	 */
	public static boolean isSong(String pFileName) {		
		String tName = pFileName.toLowerCase(NAPPreferences.LOCALE);
			
		return tName.endsWith(".mp3") ||
				tName.endsWith(".wav") ||
				tName.endsWith(".mp4") ||
				tName.endsWith(".m4a") ||
				tName.endsWith(".ogg") ||
				tName.endsWith(".mid") ||
				tName.endsWith(".rtttl") ||
				tName.endsWith(".rtx") ||
				tName.endsWith(".xmf") ||
				tName.endsWith(".mxmf") ||
				tName.endsWith(".ota") ||
				tName.endsWith(".imy") ||
				tName.endsWith(".3gp") ||
				(AndroidVersions.isAPILevel12AndAbove() && 
							(tName.endsWith(".flac") ||
							 tName.endsWith(".aac")))
		       ;
	}
	
	public static boolean isNetworkSong(String pFileName) {
		return pFileName.startsWith("smb://") || 
			   pFileName.startsWith("[|ftp|]") || 
			   pFileName.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") || 
			   pFileName.toLowerCase(NAPPreferences.LOCALE).startsWith("https://")
			   ;
	}
	
	public static boolean isFTPSong(String pFileName) {
		return pFileName.startsWith("[|ftp|]");
	}
	
	public static boolean isLANSong(String pFileName) {
		return pFileName.startsWith("smb://");
	}
	
	public static boolean isHTTPSong(String pFileName) {
		return pFileName.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") || 
			   pFileName.toLowerCase(NAPPreferences.LOCALE).startsWith("https://");
	}
	
	/**
	 * Reduces a remote path to its last path segment for display. The branches are tested in the
	 * order FTP, LAN, then HTTP. Each branch first strips its own markers through
	 * RemoteNetworkUtils, then the shared tail keeps only the text after the final slash. A path
	 * that matches no branch goes straight to that tail.
	 */
	public static String getNetworkSongName(String pFileName) {
		String result = pFileName;
		
		int lastDir = -1;
		
		if (isFTPSong(pFileName))
		{
			result = RemoteNetworkUtils.ftpRemoveDelimiter(pFileName);
			result = RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(result);
			
			// If the "[|RDir|]" marker is still present and is not at the last index, everything
			// up to and including it is dropped.
			int endDomainPos = result.indexOf("[|RDir|]");
			if (endDomainPos != -1)
			{
				if (endDomainPos != result.length() - 1)
				{
					result = result.substring(endDomainPos + "[|RDir|]".length());
				}
			}
			
			result = RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(result);
		}
		else if (isLANSong(pFileName))
		{
			result = RemoteNetworkUtils.lanRemoveAddress(pFileName);
		}
		else if (isHTTPSong(pFileName))
		{
			result = RemoteNetworkUtils.removeDetails(pFileName);
			result = RemoteNetworkUtils.httpRemoveQueryString(result);
			// Trims a trailing slash so the final-segment step below does not return an empty
			// string. A result ending in "/album/" yields "album" rather than "".
			if (result.endsWith("/"))
				result = result.substring(0, result.length() - 1);
		}
		
		// For example, "dir/sub/track.mp3" gives index 7 and the result "track.mp3". With no slash
		// the result is returned unchanged.
		lastDir = result.lastIndexOf("/");
		
		if  (lastDir != -1)
		{
			result = result.substring(lastDir+1, result.length());
			
		}
		
		return result;
	}
	
	/**
	 * Lists one directory without recursion. With pIncludeDirectories the SongFilterDirectories
	 * filter is used, otherwise SongFilter. Returns null if File.listFiles gives null for the
	 * path, or if an exception was caught and reported.
	 */
	public static File[] getSongFileList(String pFilePath, boolean pIncludeDirectories) {
		
		File[] arrFiles = null;
		
		try
		{

			File musicDir = new File(pFilePath);
			
			if (musicDir != null)
			{
				if (pIncludeDirectories)
					arrFiles = musicDir.listFiles(new SongFilterDirectories());
				else
					arrFiles = musicDir.listFiles(new SongFilter());
			}
		}
		catch (Exception ex)
		{
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "getSongFileList");
		}
		return arrFiles;
	}
	
	/**
	 * Flattens a directory tree into file paths, depth-first and recursively. Each level is sorted
	 * by name, and each subdirectory's paths are inserted at the position where that subdirectory
	 * sorts. A null or non-directory argument, or any exception, gives an empty list rather than
	 * null. This lets the callers' merge loops run without null checks.
	 */
	private static List<String> getSongFiles(File pDirectory) {
		
		
		List<String> arrSongFiles = null;
	
		try
		{
			
			if (pDirectory != null && pDirectory.isDirectory())
			{
				File[] arrFiles = pDirectory.listFiles(new SongFilterDirectories());
				
				// sort
				if (arrFiles != null)
				{
					int i,x;
					// An exchange sort that leaves the array in ascending name order, ignoring
					// case: for each i, it swaps with any x whose name sorts after it. For
					// example, "b","A","c" becomes "c","A","b", then "A","c","b", then
					// "A","b","c". The same loop is repeated in getAllSongFiles and
					// loadMusic(File[]), and it takes n squared comparisons.
					for (i = 0; i < arrFiles.length; i++)
					{
						for (x = 0; x < arrFiles.length; x++)
						{
							if (x != i)
							{
								if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
								{
									File temp = arrFiles[i];
									arrFiles[i] = arrFiles[x];
									arrFiles[x] = temp;
								}
							}
						}
					}
				}

				// The list is created after the sort, so a directory that is empty or cannot be
				// listed still returns an empty list.
				arrSongFiles = new LinkedList<>();
				
				
				if (arrFiles != null && arrFiles.length != 0)
				{
					
					for (int i = 0; i < arrFiles.length; i++)
					{
						// Entries that are not directories are added as paths without a further
						// isSong check. Which entries reach this point depends on
						// SongFilterDirectories.
						if (arrFiles[i] != null)
						{
							if (arrFiles[i].isDirectory())
							{
								List<String> lstSubFiles = getSongFiles(arrFiles[i]);
								
								for (int x = 0; x < lstSubFiles.size(); x++)
								{
									arrSongFiles.add(lstSubFiles.get(x));
								}
								
							}
							else
								arrSongFiles.add(arrFiles[i].getPath());
								
						}
					}
				}
			}
			else
				arrSongFiles = new LinkedList<>();
			
		}
		catch (Exception ex)
		{
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "getSongFiles");
			// Any results collected before the failure are discarded.
			return new LinkedList<>();
		}
		return arrSongFiles;
		
	}
	
	/**
	 * Scans the external storage root, then tflash joined onto it, then /storage/external_SD,
	 * /storage/sdcard1 and /storage/sdcard2, appending each root's results in that order. Each
	 * root is handled the same way: list through SongFilterDirectories, sort by name, add loose
	 * files directly and expand directories with getSongFiles(File). If storage is unavailable or
	 * any exception occurs, the result is an empty list.
	 */
	public static List<String> getAllSongFiles(boolean pLimitToMusicFolders) {
		
		List<String> arrSongFiles = null;
	
		try
		{
			if (isExternalStorageAvailable())
			{
				File externDir = Environment.getExternalStorageDirectory();
				File[] arrFiles = externDir.listFiles(new SongFilterDirectories());
				
				// sort
				if (arrFiles != null)
				{
					int i,x;
					for (i = 0; i < arrFiles.length; i++)
					{
						for (x = 0; x < arrFiles.length; x++)
						{
							if (x != i)
							{
								if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
								{
									File temp = arrFiles[i];
									arrFiles[i] = arrFiles[x];
									arrFiles[x] = temp;
								}
							}
						}
					}
				}

				arrSongFiles = new LinkedList<>();
				
				
				if (arrFiles != null && arrFiles.length != 0)
				{
					
					for (int i = 0; i < arrFiles.length; i++)
					{
						if (arrFiles[i] != null)
						{
							// The lowered name is used only for the keyword test below.
							String currDirectoryName = arrFiles[i].getName().toLowerCase(NAPPreferences.LOCALE);
							
							if (arrFiles[i].isDirectory())
							{
								
								// With pLimitToMusicFolders set, only top-level folders whose
								// lowered name contains a keyword are scanned, such as "My Music"
								// or "Audiobooks". Once a folder qualifies, all its subfolders are
								// scanned regardless of their names. Loose files at the root are
								// added whether or not the limit is set.
								if (!pLimitToMusicFolders ||
									(
									 pLimitToMusicFolders && 
									 arrFiles[i].isDirectory() &&
									 (
									 currDirectoryName.contains("music") ||
				    				 currDirectoryName.contains("song") || 
				    				 currDirectoryName.contains("track") || 
				    				 currDirectoryName.contains("album") || 
				    				 currDirectoryName.contains("artist") ||
				    				 currDirectoryName.contains("tune") || 
				    				 currDirectoryName.contains("audio")
				    				 )
				    				)
				    			  )
				    			
								{
									List<String> lstSubFiles = getSongFiles(arrFiles[i]);
									
									for (int x = 0; x < lstSubFiles.size(); x++)
									{
										arrSongFiles.add(lstSubFiles.get(x));
									}
								}
								
							}
							
							else
								arrSongFiles.add(arrFiles[i].getPath());
							
						}
					}
					
					// The extra roots are checked only inside this block, so they are skipped when
					// the external storage root lists nothing or cannot be listed. No duplicate
					// check is made between roots.
					File tFlash = new File(FileUtils.joinPaths(externDir.getPath(), "/tflash"));
					if (tFlash.exists() && tFlash.isDirectory())
					{
						arrFiles = tFlash.listFiles(new SongFilterDirectories());
						// sort
						if (arrFiles != null)
						{
							int i,x;
							for (i = 0; i < arrFiles.length; i++)
							{
								for (x = 0; x < arrFiles.length; x++)
								{
									if (x != i)
									{
										if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
										{
											File temp = arrFiles[i];
											arrFiles[i] = arrFiles[x];
											arrFiles[x] = temp;
										}
									}
								}
							}
						}
						
						// The null test sits in the loop condition because arrFiles may be null
						// after listing this root.
						for (int i = 0; arrFiles != null && i < arrFiles.length; i++)
						{
							if (arrFiles[i] != null)
							{
								String currDirectoryName = arrFiles[i].getName().toLowerCase(NAPPreferences.LOCALE);
								
								if (arrFiles[i].isDirectory())
								{
									
									if (!pLimitToMusicFolders ||
										(
										 pLimitToMusicFolders && 
										 arrFiles[i].isDirectory() &&
										 (
										 currDirectoryName.contains("music") ||
					    				 currDirectoryName.contains("song") || 
					    				 currDirectoryName.contains("track") || 
					    				 currDirectoryName.contains("album") || 
					    				 currDirectoryName.contains("artist") ||
					    				 currDirectoryName.contains("tune") || 
					    				 currDirectoryName.contains("audio")
					    				 )
					    				)
					    			  )
					    			
									{
										List<String> lstSubFiles = getSongFiles(arrFiles[i]);
										
										for (int x = 0; x < lstSubFiles.size(); x++)
										{
											arrSongFiles.add(lstSubFiles.get(x));
										}
									}
									
									
									
								}
								else
									arrSongFiles.add(arrFiles[i].getPath());
								
							}
						}
					}
					
					// Applies the same listing, sort and keyword filter as above to a fixed
					// absolute path, and skips it if the path does not exist.
					File extFlash = new File("/storage/external_SD");
					if (extFlash.exists() && extFlash.isDirectory())
					{
						arrFiles = extFlash.listFiles(new SongFilterDirectories());
						// sort
						if (arrFiles != null)
						{
							int i,x;
							for (i = 0; i < arrFiles.length; i++)
							{
								for (x = 0; x < arrFiles.length; x++)
								{
									if (x != i)
									{
										if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
										{
											File temp = arrFiles[i];
											arrFiles[i] = arrFiles[x];
											arrFiles[x] = temp;
										}
									}
								}
							}
						}
						
						for (int i = 0; arrFiles != null && i < arrFiles.length; i++)
						{
							if (arrFiles[i] != null)
							{
								String currDirectoryName = arrFiles[i].getName().toLowerCase(NAPPreferences.LOCALE);
								
								if (arrFiles[i].isDirectory())
								{
									
									if (!pLimitToMusicFolders ||
										(
										 pLimitToMusicFolders && 
										 arrFiles[i].isDirectory() &&
										 (
										 currDirectoryName.contains("music") ||
					    				 currDirectoryName.contains("song") || 
					    				 currDirectoryName.contains("track") || 
					    				 currDirectoryName.contains("album") || 
					    				 currDirectoryName.contains("artist") ||
					    				 currDirectoryName.contains("tune") || 
					    				 currDirectoryName.contains("audio")
					    				 )
					    				)
					    			  )
					    			
									{
										List<String> lstSubFiles = getSongFiles(arrFiles[i]);
										
										for (int x = 0; x < lstSubFiles.size(); x++)
										{
											arrSongFiles.add(lstSubFiles.get(x));
										}
									}
									
								}
								else
									arrSongFiles.add(arrFiles[i].getPath());
								
							}
						}
					}
					
					File sdFlash = new File("/storage/sdcard1");
					if (sdFlash.exists() && sdFlash.isDirectory())
					{
						arrFiles = sdFlash.listFiles(new SongFilterDirectories());
						// sort
						if (arrFiles != null)
						{
							int i,x;
							for (i = 0; i < arrFiles.length; i++)
							{
								for (x = 0; x < arrFiles.length; x++)
								{
									if (x != i)
									{
										if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
										{
											File temp = arrFiles[i];
											arrFiles[i] = arrFiles[x];
											arrFiles[x] = temp;
										}
									}
								}
							}
						}
						
						for (int i = 0; arrFiles != null && i < arrFiles.length; i++)
						{
							if (arrFiles[i] != null)
							{
								String currDirectoryName = arrFiles[i].getName().toLowerCase(NAPPreferences.LOCALE);
								
								if (arrFiles[i].isDirectory())
								{
									
									if (!pLimitToMusicFolders ||
										(
										 pLimitToMusicFolders && 
										 arrFiles[i].isDirectory() &&
										 (
										 currDirectoryName.contains("music") ||
					    				 currDirectoryName.contains("song") || 
					    				 currDirectoryName.contains("track") || 
					    				 currDirectoryName.contains("album") || 
					    				 currDirectoryName.contains("artist") ||
					    				 currDirectoryName.contains("tune") || 
					    				 currDirectoryName.contains("audio")
					    				 )
					    				)
					    			  )
					    			
									{
										List<String> lstSubFiles = getSongFiles(arrFiles[i]);
										
										for (int x = 0; x < lstSubFiles.size(); x++)
										{
											arrSongFiles.add(lstSubFiles.get(x));
										}
									}
									
								}
								else
									arrSongFiles.add(arrFiles[i].getPath());
									
							}
						}
					}
					
					// This is the last root scanned, so its results end the returned list.
					File sd2Flash = new File("/storage/sdcard2");
					if (sd2Flash.exists() && sd2Flash.isDirectory())
					{
						arrFiles = sd2Flash.listFiles(new SongFilterDirectories());
						// sort
						if (arrFiles != null)
						{
							int i,x;
							for (i = 0; i < arrFiles.length; i++)
							{
								for (x = 0; x < arrFiles.length; x++)
								{
									if (x != i)
									{
										if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0)
										{
											File temp = arrFiles[i];
											arrFiles[i] = arrFiles[x];
											arrFiles[x] = temp;
										}
									}
								}
							}
						}
						
						for (int i = 0; arrFiles != null && i < arrFiles.length; i++)
						{
							if (arrFiles[i] != null)
							{
								String currDirectoryName = arrFiles[i].getName().toLowerCase(NAPPreferences.LOCALE);
								
								if (arrFiles[i].isDirectory())
								{
									
									if (!pLimitToMusicFolders ||
										(
										 pLimitToMusicFolders && 
										 arrFiles[i].isDirectory() &&
										 (
										 currDirectoryName.contains("music") ||
					    				 currDirectoryName.contains("song") || 
					    				 currDirectoryName.contains("track") || 
					    				 currDirectoryName.contains("album") || 
					    				 currDirectoryName.contains("artist") ||
					    				 currDirectoryName.contains("tune") || 
					    				 currDirectoryName.contains("audio")
					    				 )
					    				)
					    			  )
					    			
									{
										List<String> lstSubFiles = getSongFiles(arrFiles[i]);
										
										for (int x = 0; x < lstSubFiles.size(); x++)
										{
											arrSongFiles.add(lstSubFiles.get(x));
										}
									}
									
								}
								else
									arrSongFiles.add(arrFiles[i].getPath());
									
							}
						}
					}
				}
				
			}
			else
				arrSongFiles = new LinkedList<>();
		}
		catch (Exception ex)
		{
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "getAllSongFiles");
			return new LinkedList<>();
		}
		return arrSongFiles;
		
	}
	
/**
 * Takes a path string. A directory is expanded like getSongFiles(File), a plain file yields a
 * one-element list holding pStartPath as given, and a missing path yields an empty list. The
 * top-level listing here is not sorted and keeps File.listFiles order, while each subdirectory is
 * sorted inside the recursive call.
 */
public static List<String> getSongFiles(String pStartPath) {
		
		List<String> arrSongFiles = null;
	
		try
		{
			
			File externDir = new File(pStartPath);
			
			if (externDir.exists())
			{
				if (externDir.isDirectory())
				{
					File[] arrFiles = externDir.listFiles(new SongFilterDirectories());
	
					arrSongFiles = new LinkedList<>();
					
					
					if (arrFiles != null && arrFiles.length != 0)
					{
						
						for (int i = 0; i < arrFiles.length; i++)
						{
							if (arrFiles[i] != null)
							{
								if (arrFiles[i].isDirectory())
								{
									List<String> lstSubFiles = getSongFiles(arrFiles[i]);
									
									for (int x = 0; x < lstSubFiles.size(); x++)
									{
										arrSongFiles.add(lstSubFiles.get(x));
									}
									
								}
								
								else
									arrSongFiles.add(arrFiles[i].getPath());
		
									
							}
						}
					}
				}
				else
				{
					arrSongFiles = new LinkedList<>();
					// No isSong check is made on a file named directly.
					arrSongFiles.add(pStartPath);
				}
			}
			else
				arrSongFiles = new LinkedList<>();
			
		}
		catch (Exception ex)
		{
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "getAllSongFiles");
			return new LinkedList<>();
		}
		return arrSongFiles;
		
	}
	
	/**
	 * Loads only the direct entries of the Music folder under external storage that pass
	 * SongFilter, without recursion. Each Song gets its ID from one pPlaylist.incrementSongID()
	 * call, made per file in listing order. Returns null, not an empty array, when storage is
	 * unavailable, the folder is missing or empty, or an exception occurs.
	 */
	public static Song[] loadMusic(Playlist pPlaylist) {
		Song[] newSongList = null;

		
		try
		{
			if (isExternalStorageAvailable())
			{

				File externDir = Environment.getExternalStorageDirectory();
				File musicDir = new File (externDir.getPath() + "/Music");
				
				File[] arrFiles = musicDir.listFiles(new SongFilter());
			
			
				if (arrFiles != null && arrFiles.length != 0)
				{
					
					// The array is sized to the listing, so the loop below fills every slot.
					newSongList = new Song[arrFiles.length];
					
					for (int i = 0; i < arrFiles.length; i++)
					{
						
						Song newSong = new Song(arrFiles[i].getPath(), arrFiles[i].getName(), pPlaylist.incrementSongID());
						newSongList[i] = newSong;
							
					}
				}

			}
		}
		catch (Exception ex)
		{
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "loadMusic - Song");
			return null;
		}
		return newSongList;
	}

	/**
	 * Appends Songs for the given entries to lstSongs and returns the next unused ID. For example,
	 * starting at pSongID 5 with three songs gives IDs 5, 6 and 7 and returns 8. Directories
	 * recurse with the running ID passed in and the returned ID taken back, so numbering continues
	 * across the whole tree. pFiles is sorted in place, so the order of the caller's array
	 * changes.
	 */
	public static long loadMusic(File[] pFiles, long pSongID, List<Song> lstSongs) {
		long currID = pSongID;
		
		try
		{
			int i,x;
			// Sorting happens even when lstSongs is null; in that case nothing is added and
			// pSongID is returned.
			if (pFiles != null)
			{
				// sort
				for (i = 0; i < pFiles.length; i++)
				{
					for (x = 0; x < pFiles.length; x++)
					{
						if (x != i)
						{
							if (pFiles[i].getName().compareToIgnoreCase(pFiles[x].getName()) < 0)
							{
								File temp = pFiles[i];
								pFiles[i] = pFiles[x];
								pFiles[x] = temp;
							}
						}
					}
				}				
			}
			
			if (pFiles != null && lstSongs != null)
			{
				for (i = 0; i < pFiles.length; i++)
				{
					
					
					// The ".." entry is skipped only at index 0, that is, only when it sorts
					// first.
					if (i == 0 && pFiles[i].getName().equalsIgnoreCase(".."))
					{
						// skip the parent directory entry
					}
					else
					{
					
						// Network paths are added without an existence check, and their names come
						// from getNetworkSongName.
						if (!isNetworkSong(pFiles[i].getPath()))
						{
						
							File tFile = pFiles[i];
							
							if (tFile != null && tFile.exists() && tFile.isDirectory())
							{
							
								File[] arrFiles = tFile.listFiles(new SongFilterDirectories());
								
								currID = loadMusic(arrFiles, currID, lstSongs);
								
							}
							else
							{
								// A local file must exist and have an extension that isSong
								// accepts.
								if (tFile != null && tFile.exists() && isSong(pFiles[i].getName()))
								{

									Song newSong = new Song(tFile.getPath(), tFile.getName(), currID++);
									
									lstSongs.add(newSong);
									
								}
							}
						}
						else
						{
							
							Song newSong = new Song(pFiles[i].getPath(),
													getNetworkSongName(pFiles[i].getName()),
													currID++);
							lstSongs.add(newSong);
						}
	
					}
				}
	
			}
		}
		catch (Exception ex)
		{
			// On failure, Songs already added stay in lstSongs and the ID reached so far is
			// returned, so a caller can continue numbering from there.
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "loadMusic - Files");
		}
		
		return currID;
		
	}
	
	/**
	 * Follows the same rules as the File[] overload but takes path strings, and leaves the given
	 * array unsorted and unchanged. Entries are processed in the order passed. Any directory among
	 * them is listed and handed to the File[] overload, which sorts it.
	 */
	public static long loadMusic(String[] pFiles, long pSongID, List<Song> lstSongs) {
		long currID = pSongID;
		
		try
		{
			if (pFiles != null && lstSongs != null)
			{
				int i;
				for (i = 0; i < pFiles.length; i++)
				{
					if (i == 0 && pFiles[i].equalsIgnoreCase(".."))
					{
						// skip the parent directory entry
					}
					else
					{
						if (!isNetworkSong(pFiles[i]))
						{
						
							String tPathName = pFiles[i];
							File tFile = new File(tPathName);
							
							if (tFile != null && tFile.exists() && tFile.isDirectory())
							{
							
								File[] arrFiles = tFile.listFiles(new SongFilterDirectories());
								
								currID = loadMusic(arrFiles, currID, lstSongs);
								
							}
							else
							{
								// isSong is applied to the full path, which works because it tests
								// only the suffix.
								if (tFile != null && tFile.exists() && isSong(pFiles[i]))
								{

									Song newSong = new Song(tFile.getPath(), tFile.getName(), currID++);
									lstSongs.add(newSong);
									
								}
							}
						}
						else
						{
						
							// The whole string is kept as the Song path, and the display name
							// comes from getNetworkSongName.
							Song newSong = new Song(pFiles[i], 
													getNetworkSongName(pFiles[i]), 
													currID++);
							lstSongs.add(newSong);
						}
					
					}
				}
	
			}
		}
		catch (Exception ex)
		{
			Log.i("NAP", "Error Adding Songs: " + ex.getMessage());
			NAPActivity.showErrorDialog(ex, "loadMusic");
		}
		
		return currID;
		
	}

}
