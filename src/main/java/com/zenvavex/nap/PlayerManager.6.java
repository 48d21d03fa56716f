package com.zenvavex.nap;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService
{
	private static boolean mCreatedNewPlaylist = false;
	private static PlaylistDatabase mPlaylistDB = null;		
	
	private static CurrentSong mCurrentSong = null;
	
	private static Context mAppContext = null;
	
	private static Lock mLock = new ReentrantLock();
	
	//Accessories.
	@Override
	public IBinder onBind(Intent pIntent) {return null;}
	
	//Send current song.
	private void sendCurrentSong(boolean pUpdateCurrentRelativeIndex)
	{	
		// The lock is held while the broadcast is built and the widgets are refreshed, so the song
		// fields and navigation mode read here come from one consistent state.
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{
		        Intent newIntent = new Intent();
		        
		        if(mCurrentSong != null)
		        {
		        
			        newIntent.setAction("NAP_RECEIVE_CURRENT_SONG");
			        newIntent.putExtra("FILENAME", mCurrentSong.getFileName());
			        newIntent.putExtra("ARTIST", mCurrentSong.getArtistName());
			        newIntent.putExtra("ALBUM", mCurrentSong.getAlbumName());
			        newIntent.putExtra("TITLE", mCurrentSong.getTitle());
			        newIntent.putExtra("ARTWORK_PATH", mCurrentSong.getAlbumArtPath());
			        newIntent.putExtra("PROGRESS_MAX", mCurrentSong.getLength());
			        newIntent.putExtra("PROGRESS_CURRENT", mCurrentSong.getPosition());
			        
			        //3 = playing, 4 = paused.
			        if(mCurrentSong.isPlayingOrWillPlay())
			        	newIntent.putExtra("SONG_STATE", 3);
			        else
			        	newIntent.putExtra("SONG_STATE", 4);
			        
			        if(mPlaylistDB != null)
			        {
			        	int navigationMode = mPlaylistDB.GetNavigationMode();
			        	
			        	// In navigation modes 2, 4, 9 and 7 the receiver gets PLAYING_INDEX -1,
			        	// which means no row to highlight.
			        	if(navigationMode == 2 || navigationMode == 4 ||
			        			navigationMode == 9 || navigationMode == 7)
			        		newIntent.putExtra("PLAYING_INDEX", -1);
			        	else
			        	{
				        	// Mode 1 reports the absolute database index. Every other mode reports
				        	// the index relative to the current filtered view, and that index is
				        	// recomputed first when the caller asks for it.
				        	if(navigationMode == 1)
				        		newIntent.putExtra("PLAYING_INDEX", mPlaylistDB.GetCurrentSongIndex());
				        	else
				        	{
				        		if(pUpdateCurrentRelativeIndex)
				        			mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				        		
				        		newIntent.putExtra("PLAYING_INDEX", mPlaylistDB.GetRelativeSongIndex());
				        	}
			        	}
			        }
			        
			        mAppContext.sendBroadcast(newIntent);
		        }
		        else
		        {
		        	// When there is no current song, every field is still sent, as empty strings
		        	// and zeros with state 4 (paused) and index -1, so receivers never find a
		        	// missing extra.
		        	newIntent.setAction("NAP_RECEIVE_CURRENT_SONG");
			        newIntent.putExtra("FILENAME", "");
			        newIntent.putExtra("ARTIST", "");
			        newIntent.putExtra("ALBUM", "");
			        newIntent.putExtra("TITLE", "");
			        newIntent.putExtra("ARTWORK_PATH", "");
			        newIntent.putExtra("PROGRESS_MAX", 0);
			        newIntent.putExtra("PROGRESS_CURRENT", 0);
			        newIntent.putExtra("SONG_STATE", 4);
			        newIntent.putExtra("PLAYING_INDEX", -1);
			        
			        mAppContext.sendBroadcast(newIntent);
		        }
		        
		        updateWidgetsNoLock();
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "sendCurrentSong"); }
		finally
		{
			// The modes are sent after the unlock, in their own locked section, so a receiver may
			// see the song broadcast before the modes broadcast.
			mLock.unlock();
		}
		
		//Send modes.
		sendCurrentModes();
	}
		
	//Send current song's state.
	private void sendCurrentSongState()
	{			
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{				
				if(mCurrentSong != null)
				{
			        Intent newIntent = new Intent();
			        newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
			        
			        if(mCurrentSong.isPlayingOrWillPlay())
			        	newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 3);
			        else
			        	newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 4);
			        
			        mAppContext.sendBroadcast(newIntent);
				}
				else
				{
			        Intent newIntent = new Intent();
			        newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
			        // A state of 0 means there is no current song, as opposed to 3 (playing) and 4
			        // (paused).
			        newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 0);
			        mAppContext.sendBroadcast(newIntent);
				}
				
				updateWidgetsNoLock();
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "sendCurrentSongState"); }
		finally
		{
			mLock.unlock();
		}
	}
	
	//Send current song's progress.
	private void sendCurrentSongProgress(boolean pAcknowledgeSeek)
	{			
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{
				Intent newIntent = new Intent();
				newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_PROGRESS");
				
				// Both values are read under the lock already held, so position and length come
				// from the same moment.
				int newPosition = getSongPositionNoLock();
				int newLength = getSongLengthNoLock();
				
				//Exceptional Case: If the current position is greater than current length, set the current length
				//to be the same as the current position.
				if(newPosition > newLength)
					newLength = newPosition;
				
				newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_PROGRESS", newPosition);
				newIntent.putExtra("RECEIVE_CURRENT_SONG_PROGRESS_MAX", newLength);
				
				if(mCurrentSong != null)
					newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", mCurrentSong.isSeekEnabled());
				else
					newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", true);
				
				newIntent.putExtra("RECEIVE_SEEK_ACKNOWLEDGE", pAcknowledgeSeek);
				
				mAppContext.sendBroadcast(newIntent);
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "sendCurrentSongProgress"); }
		finally
		{
			mLock.unlock();
		}
	}
	
	//Send current modes.
	private void sendCurrentModes()
	{			
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{
				Intent newIntent = new Intent();				
				
				newIntent.setAction("NAP_RECEIVE_CURRENT_MODES");
				
				newIntent.putExtra("RECEIVE_CURRENT_SONG_REPEAT_MODE", getRepeatEntireSong());
				newIntent.putExtra("RECEIVE_CURRENT_PLAYLIST_MODE", getPlaylistMode());
				newIntent.putExtra("RECEIVE_CURRENT_SONG_REPEAT_A_MODE", getRepeatA());
				newIntent.putExtra("RECEIVE_CURRENT_SONG_REPEAT_B_MODE", getRepeatB());
				
				mAppContext.sendBroadcast(newIntent);
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "ProgressTimer"); }
		finally
		{
			mLock.unlock();
		}
	}
	
	//Send download to device.
	@SuppressWarnings("unused")
	private void sendDownloadToDevice(int[] pSongIndexes, String pDestinationFolder)
	{		
		mLock.lock();
		
		try
		{
			if(mPlaylistDB == null)
				return ;
			
			List<String> lstNetworkPaths = new LinkedList<String>();
			
			int navMode = mPlaylistDB.GetNavigationMode();
			
			for(int i = 0; i < pSongIndexes.length; i++)
			{
				// In mode 1 the given indexes are absolute database indexes. In other modes each
				// is first mapped from the filtered view, and -1 from that mapping means the row
				// has no song and is skipped.
				if(navMode == 1)
				{
					Song currentSong = mPlaylistDB.GetSong(pSongIndexes[i]);
					
					if(currentSong != null)
					{
						if(currentSong.isNetworkSong() == true)
							lstNetworkPaths.add(currentSong .getPath());
					}
				}
				else
				{
					int songIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndexes[i]);
					if(songIndex != -1)
					{
						Song currentSong = mPlaylistDB.GetSong(songIndex);
						
						if(currentSong != null)
						{
							if(currentSong.isNetworkSong() == true)
								lstNetworkPaths.add(currentSong .getPath());
						}
					}
				}
			}
			
			// Only network songs are collected. If none are found, an empty array is still
			// broadcast.
			String[] arrNetworkPaths = new String[lstNetworkPaths.size()];
			
			for(int j = 0; j < arrNetworkPaths.length; j++)
				arrNetworkPaths[j] = lstNetworkPaths.get(j);
			
			if(mAppContext != null)
			{
				Intent newIntent = new Intent();
				
				newIntent.setAction("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD");
				newIntent.putExtra("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD", arrNetworkPaths);
				newIntent.putExtra("DESTINATION_FOLDER", pDestinationFolder);
				
				mAppContext.sendBroadcast(newIntent);
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "sendDownloadToDevice"); }
		finally
		{
			mLock.unlock();
		}			
	}
	
	//Send album download to device.
	@SuppressWarnings("unused")
	private void sendDownloadToDeviceAlbum(int[] pAlbumIndexes, String pDestinationFolder)
	{		
		mLock.lock();
		
		try
		{
			if(mPlaylistDB == null)
				return ;
		
			List<String> lstNetworkPaths = new LinkedList<String>();
			
			int navMode = mPlaylistDB.GetNavigationMode();
			
			// Album downloads are handled only in navigation mode 4; in any other mode the method
			// sends nothing at all.
			if(navMode == 4)
			{
				String filteredArtist = mPlaylistDB.GetNavigationSelection();
				
				SongsForUIHolder holder = mPlaylistDB.GetElementsForUI(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				
				if(holder != null)
				{
					for(int i = 0; i < pAlbumIndexes.length; i++)
					{
						// Indexes outside the holder's array are skipped rather than failing the
						// whole request.
						if(pAlbumIndexes[i] >= 0 && pAlbumIndexes[i] < holder.mArrSongNames.length)
						{
							Song[] arrAblumSongs = mPlaylistDB.GetAlbumSongsLight(filteredArtist, holder.mArrSongNames[pAlbumIndexes[i]]);
							
							if(arrAblumSongs != null)
							{
								for(int x = 0; x < arrAblumSongs.length; x++)
								{
									if(arrAblumSongs[x].isNetworkSong() == true)
										lstNetworkPaths.add(arrAblumSongs[x].getPath());
								}
							}
						}
					}
				}
				
				String[] arrNetworkPaths = new String[lstNetworkPaths.size()];
				
				for(int j = 0; j < arrNetworkPaths.length; j++)
					arrNetworkPaths[j] = lstNetworkPaths.get(j);
				
				if(mAppContext != null)
				{
					// Unlike sendDownloadToDevice, an empty result sends an error broadcast
					// instead of an empty path list.
					if(arrNetworkPaths.length != 0)
					{
						Intent newIntent = new Intent();
						
						newIntent.setAction("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD");
						newIntent.putExtra("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD", arrNetworkPaths);
						newIntent.putExtra("DESTINATION_FOLDER", pDestinationFolder);
						
						mAppContext.sendBroadcast(newIntent);
					}
					else
						sendErrorBroadcast("The selected album has no network songs available to download.", "");
				}
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "sendDownloadToDeviceAlbum"); }
		finally
		{
			mLock.unlock();
		}
	}
	
	//Update Widget.
	private void updateWidgets()
	{
		mLock.lock();
		
		try
		{
			if(!SkinManager.isLoaded())
				SkinManager.load(mAppContext);

			updateWidgetNoLock();
			updateWidgetLargeNoLock();
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	//Update widgets (the lock is reentrant, so callers may already hold it).
	private void updateWidgetsNoLock()
	{			
		// The lock is reentrant, so callers that already hold it (sendCurrentSong,
		// sendCurrentSongState) can call this without deadlock; each lock() is matched by the
		// unlock() in finally.
		mLock.lock();
		
		try
		{
			if(!SkinManager.isLoaded())
				SkinManager.load(mAppContext);
	
			updateWidgetNoLock();
			updateWidgetLargeNoLock();
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	//Update Widget.
	private void updateWidgetSmall()
	{			
		mLock.lock();
		
		try
		{
			updateWidgetNoLock();
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	//Update Widget.
	private void updateWidgetLarge()
	{			
		mLock.lock();
		
		try
		{
			updateWidgetLargeNoLock();
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	//Update Widget. No Lock.
	private void updateWidgetNoLock()
	{		
        try
		{
	        if(mAppContext != null)
	        {		        	
		        ComponentName widgetComponent = new ComponentName(mAppContext, NAPWidgetProvider.class);
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mAppContext);
		        
		        if(widgetComponent == null || widgetManager == null)
		        	return ;
		        
		        int [] arrWidgetIDs = widgetManager.getAppWidgetIds(widgetComponent);
	            
	            // If no widgets of this kind are placed, the method returns before building views
	            // or loading the skin.
	            if(arrWidgetIDs == null || arrWidgetIDs.length == 0)
	            	return ;
	            
	            // The skin is unloaded afterwards only if this method loaded it, so a skin that
	            // was already loaded stays loaded.
	            boolean skinReloaded = false;
	            if(!SkinManager.isLoaded())
	            {
	            	SkinManager.load(mAppContext);
	            	skinReloaded = true;
	            }
	            
	            boolean isPlaying = false; 
	            boolean strListEmpty = false;
	            boolean songIsFound = false;
	            String songName = "";
	            String songTitle = "";
	            String songArtist = "";
	                    
	            songIsFound = mCurrentSong != null ? true : false;
	            // A null database counts as "not empty"; only an open database with no songs
	            // reports an empty list.
	            strListEmpty = mPlaylistDB != null ? (mPlaylistDB.HasSongs() ? false : true) : false;
	            isPlaying = (mCurrentSong != null ? (mCurrentSong.isPlaying()) : false); 
	            
	            if(mCurrentSong != null)
	            {
	            	songName = mCurrentSong.getFileName();
	            	songTitle = mCurrentSong.getTitle();
	            	songArtist = mCurrentSong.getArtistName();
	            }
	        
	            RemoteViews views = Widget.setInterface(mAppContext, songIsFound, strListEmpty, songName, songArtist, songTitle, isPlaying);
	            
	            if(widgetComponent != null)
	            	if(widgetManager != null)
	            		widgetManager.updateAppWidget(widgetComponent, views);
	
	            if(skinReloaded)
	            	SkinManager.unload();
		    }
		}
		catch(Exception ex)
		{
			Log.e("NAP", ex.getMessage() + " ");
			sendErrorBroadcast(ex.getMessage(), "updateWidgetNoLock"); 
		}	
	}
	
	//Update Widget Static.
	public static void updateWidgetNotRunning(Context pContext)
	{
		if(pContext != null)
		{	
			try
			{
				PlaylistDatabase playlistDB = new PlaylistDatabase(pContext);
				playlistDB.open();
				Song currentSong = playlistDB.GetCurrentSong();
				
				boolean skinReloaded = false;
		        if(!SkinManager.isLoaded())
		        {
		        	SkinManager.load(pContext);
		        	skinReloaded = true;
		        }
		        
		        
		        boolean isPlaying = false; 
		        boolean strListEmpty = false;
		        boolean songIsFound = false;
		        String songName = "";
		        String songTitle = "";
		        String songArtist = "";
		                
		        songIsFound = currentSong != null ? true : false;
		        strListEmpty = playlistDB != null ? (playlistDB.HasSongs() ? false : true) : false;
		        isPlaying = false;
		        
		        if(currentSong != null)
		        {
		        	songName = currentSong.getName();
		        	songTitle = currentSong.getTitle();
		        	songArtist = currentSong.getArtistName();
		        }
		        
		        // The database is closed before the views are built, since every value needed has
		        // already been read from it.
		        if(playlistDB.isOpen())
		        	playlistDB.close();
		        
		        RemoteViews views = Widget.setInterface(pContext, songIsFound, strListEmpty, songName, songArtist, songTitle, isPlaying);
		          
		        ComponentName widgetComponent = new ComponentName(pContext, NAPWidgetProvider.class);
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(pContext);
		        
		        if(widgetComponent != null)
		        	if(widgetManager != null)
		        		widgetManager.updateAppWidget(widgetComponent, views);
		        
		        if(skinReloaded)
	            	SkinManager.unload();
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: updateWidgetNotRunning");
			}
		}
	}
	
	//Update Widget Large.
	private void updateWidgetLargeNoLock()
	{		
        try
        {
	        if(mAppContext != null)
	        {
		        ComponentName widgetComponent = new ComponentName(mAppContext, NAPWidgetProviderLarge.class);
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mAppContext);
		        
		        if(widgetComponent == null || widgetManager == null)
		        	return ;
		        
		        int [] arrWidgetIDs = widgetManager.getAppWidgetIds(widgetComponent);
		        
		        // If no large widgets are placed, the method returns before building views or
		        // loading the skin.
		        if(arrWidgetIDs == null || arrWidgetIDs.length == 0)
	            	return ;
		        
		        boolean skinReloaded = false;
		        if(!SkinManager.isLoaded())
		        {
		        	SkinManager.load(mAppContext);
		        	skinReloaded = true;
		        }
		        
		        boolean isPlaying = false; 
		        boolean strListEmpty = false;
		        boolean songIsFound = false;
		        String songName = "";
		        String songTitle = "";
		        String songArtist = "";
		        String songArtistPath = "";
		        
		        songIsFound = mCurrentSong != null ? true : false;
		        strListEmpty = mPlaylistDB != null ? (mPlaylistDB.HasSongs() ? false : true) : false;
		        isPlaying = (mCurrentSong != null ? (mCurrentSong.isPlaying()) : false); 
		                
		        if(mCurrentSong != null)
		        {
		        	songName = mCurrentSong.getFileName();
		        	songTitle = mCurrentSong.getTitle();
		        	songArtist = mCurrentSong.getArtistName();
		        	songArtistPath = mCurrentSong.getAlbumArtPath();
		        }
		        
		        RemoteViews views = Widget.setLargeInterface(mAppContext, songIsFound, strListEmpty, songName, songArtist, songTitle, isPlaying, songArtistPath);
		          
		        if(widgetComponent != null)
		        	if(widgetManager != null)
		        		widgetManager.updateAppWidget(widgetComponent, views);
		
		        // As with the small widget, the skin is unloaded only if this method was the one
		        // that loaded it.
		        if(skinReloaded)
	            	SkinManager.unload();
	        }
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "updateWidgeLargetNoLock"); }
	}
	
	//Update Widget Static.
	public static void updateWidgetLargeNotRunning(Context pContext)
	{
		if(pContext != null)
		{
			try
			{
				PlaylistDatabase playlistDB = new PlaylistDatabase(pContext);
				playlistDB.open();
				Song currentSong = playlistDB.GetCurrentSong();
				
				boolean skinReloaded = false;
		        if(!SkinManager.isLoaded())
		        {
		        	SkinManager.load(pContext);
		        	skinReloaded = true;
		        }
		        
		        boolean isPlaying = false; 
		        boolean strListEmpty = false;
		        boolean songIsFound = false;
		        String songName = "";
		        String songTitle = "";
		        String songArtist = "";
		        String songAlbumPath = "";
		                
		        songIsFound = currentSong != null ? true : false;
		        strListEmpty = playlistDB != null ? (playlistDB.HasSongs() ? false : true) : false;
		        isPlaying = false;
		        
		        if(currentSong != null)
		        {
		        	songName = currentSong.getName();
		        	songTitle = currentSong.getTitle();
		        	songArtist = currentSong.getArtistName();
		        	songAlbumPath = currentSong.retrieveAlbumArtPath(pContext);
		        }
		        
		        if(playlistDB.isOpen())
		        	playlistDB.close();
		        
		        RemoteViews views = Widget.setLargeInterface(pContext, songIsFound, strListEmpty, songName, songArtist, songTitle, isPlaying, songAlbumPath);
		          
		        ComponentName widgetComponent = new ComponentName(pContext, NAPWidgetProviderLarge.class);
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(pContext);
		        
		        if(widgetComponent != null)
		        	if(widgetManager != null)
		        		widgetManager.updateAppWidget(widgetComponent, views);
		        
		        if(skinReloaded)
	            	SkinManager.unload();
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: updateWidgetLargeNotRunning");
			}
		}
	}
	
	//Get playlist file list by path.
	public static File[] getPaylistFileList(String pFilePath, boolean pIncludeDirectories)
	{
		File[] arrFiles = null;
		
		try
		{
			File cwd = new File(pFilePath);
			
			if(pIncludeDirectories)
				arrFiles = cwd.listFiles(new PlaylistFilterDirectories());
			else
				arrFiles = cwd.listFiles(new PlaylistFilter());
		}
		catch(Exception ex){ arrFiles = new File[0]; }
		
		return arrFiles;
	}
	
	//Getters.
	public static boolean hasCreatedNewPlaylist(){ return mCreatedNewPlaylist; }
	
	//Returns the resolved path of the current song if its ID matches the given one, otherwise null.
	public static String getCurrentSongPathForMatch(String pStrID)
	{		
		String resolvedPath = null;
		
		mLock.lock();
		
		try
		{
			if(mCurrentSong != null)
			{
				int songID;
				
				try
				{
					songID = Integer.parseInt(pStrID);
				}
				catch(Exception exSubUtility){ return resolvedPath; }
					
				if(mCurrentSong.getSongID() == songID)
					resolvedPath = mCurrentSong.getFilePathResolved();
			}
		}
		finally
		{
			mLock.unlock();
		}
		
		return resolvedPath;
	}
	
	/**
	 * Returns the current song's album art path when the given numeric ID matches the current
	 * song, otherwise null. Parse failures and other exceptions also yield null.
	 */
	public static String getCurrentSongAlbumArtPathForMatch(String pStrID)
	{		
		String resolvedAlbumPath = null;
		
		mLock.lock();
		
		try
		{
			if(mCurrentSong == null)
				return resolvedAlbumPath;

			int songID;
			
			try
			{
				songID = Integer.parseInt(pStrID);
			}
			catch(Exception exSubUtility){ return resolvedAlbumPath; }
				
			if(mCurrentSong.getSongID() == songID)
				resolvedAlbumPath = mCurrentSong.getAlbumArtPath();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getCurrentSongAlbumArtPathForMatch"); }
		finally
		{
			mLock.unlock();
		}
		
		return resolvedAlbumPath;
	}
}
