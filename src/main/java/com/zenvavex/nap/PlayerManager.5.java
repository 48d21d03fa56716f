package com.zenvavex.nap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Core Android Service for periodic, blocking, cross-thread, asynchronous activities
// that may or may not interact with the Main Activity
public class PlayerManager extends IntentService
{
	// Android Activity and Media Player related variables and objects	
	private static long             mLastActivityTime          		= (new Date()).getTime();   // Keeps track of the last activity this service completed	
	
	private static PlaylistDatabase mPlaylistDB                		= null;                     // Our SQL Playlist Database	
	private static volatile boolean mPlaylistIO                		= false;                    // Flags current Playlist IO activity
	private static CurrentSong      mCurrentSong               		= null;                     // Current Song Object
	
	private static Context          mAppContext                		= null;				        // We need this for loading album art and getting sharedpreferences
	private static volatile int     mThreadCounter 		       		= 0;						// This counter helps us determine if there are any threads running - it prevents service from terminating
	private static Lock             mLock              		   		= new ReentrantLock();       // Lock used by worker threads	
	
	// Timer that allows you to automatically exit the program after a specified time 
	private Timer                   mSleepTimer          	   		= null;
	
	// Set when a shutdown has been requested
	private boolean                 mRequestedShutdown             = false;
	
    // Convenience Thread that grabs the current playlists enqueued array to send back to the UI
	private class SendEnqueuedThread extends Thread 
	{ 
		public void run()
		{
			// Takes the shared lock because getEnqueuedArrayNoLock() expects the caller to hold
			// it. The finally block releases it on every path.
			PlayerManager.mLock.lock();
			
			try
			{
				if (mAppContext != null)                                                         // Don't try broadcasting info to Interface thread if it is gone
			    {				
					final Intent localIntentP = new Intent();		
					localIntentP.setAction("NAP_RECEIVE_CURRENT_ENQUEUED");
					// Must be the NoLock variant. The lock is already held here, and this keeps
					// the locking in one place.
					localIntentP.putExtra("REQUEST_ENQUEUED", getEnqueuedArrayNoLock());        // Return the enqueued song indexes for the main activity to pick up
					mAppContext.sendBroadcast(localIntentP);
			    }	
			}
			catch (Exception localExcepP)
			{
				// Send Error Message to user interface thread for display
				sendErrorBroadcast(localExcepP.getMessage(), "sendEnqueued");				
			}
			finally
			{
				PlayerManager.mLock.unlock();
			}			
		}
	}	
	
	// Convenience Thread that sends the playlist
	private class SendPlaylistThread extends Thread 
	{ 
	    public void run()
		{
	    	sendPlaylistNoThread();	    	
	    	// Balances the increment in sendPlaylist(). It runs only after the send has returned,
	    	// so the service stays alive for the whole broadcast.
	    	PlayerManager.mThreadCounter--;    // DECREMENT ThreadCounter
		}
	 }
	
	// Method that tries to exit the program when there is no activity
	private void exitOnInactivity()
	{	
		// Stops the service when all of these hold: the UI is gone, no counted threads are
		// running, and either nothing is or will be playing for 120000 ms (2 minutes) since the
		// last activity, or there is no current song at all. Because && binds tighter than ||, a
		// null mCurrentSong matches even when the time has not passed.
		if (NAPActivity.mInterfaceRunning == false && mThreadCounter <= 0 && (isPlayingOrWillPlay() == false && ((new Date()).getTime() - mLastActivityTime >= 120000) || mCurrentSong == null))
		{
			// Never stop in the middle of playlist IO, even when every other condition allows it.
			// The next call will check again.
			if (mPlaylistIO == false)
			{
			   stopForegroundWrapper();
		       stopSelf();
			}
		} 
		else 
		{
			// Fallback when the UI is still running: the same test with a 360000 ms (6 minute)
			// wait. In this branch a null current song must also have waited the full 6 minutes.
			if (NAPActivity.mInterfaceRunning == true && mThreadCounter <= 0 && (isPlayingOrWillPlay() == false && ((new Date()).getTime() - mLastActivityTime >= 360000) || mCurrentSong == null && ((new Date()).getTime() - mLastActivityTime >= 360000)))
			{				
				if (mPlaylistIO == false)
				{					
			       stopForegroundWrapper();
			       stopSelf();
				}
			}
			else
			{
				// An explicit shutdown request with no UI shortens the wait to 60000 ms (1
				// minute). It still requires that nothing is playing or about to play.
				if (NAPActivity.mInterfaceRunning == false && mThreadCounter <= 0 && mRequestedShutdown && isPlayingOrWillPlay() == false && ((new Date()).getTime() - mLastActivityTime >= 60000)) 
			    {
					if (mPlaylistIO == false)
					{
				        stopForegroundWrapper();
				        stopSelf();
				     }				
			     }
			}
		}
	}
	
	/** Sleep Timer, Thus we can exit after a period of time */
	private void makeSleepTimer(int pMinutes)
	{
		// Schedules a single run after pMinutes minutes, for example 30 minutes gives 30 * 60 *
		// 1000 = 1800000 ms. The product is int arithmetic and overflows above about 35791
		// minutes.
		mSleepTimer = new Timer();
		mSleepTimer.schedule(new TimerTask()
        {
			@Override
			public void run()
			{				
				try
				{
					Log.i("NAP", "Sleep Timer Expired - Player Manager.");					
					
					// Pause first so playback stops cleanly before the service is torn down.
					pause(); // Pause for a graceful exit

					// Tells a visible UI to close itself. When no interface is running this
					// broadcast is skipped.
					if (mAppContext != null && NAPActivity.mInterfaceRunning == true)
					{				
						final Intent localIntentP = new Intent();				
						localIntentP.setAction("NAP_INTENT_FILTER_SHUTDOWN");
						mAppContext.sendBroadcast(localIntentP);
					}
					
					if (mAppContext != null)
					{
						// Sends a new start request to this service so the sleep toast message can
						// still be shown after the stop below.
						final Intent localIntentP = new Intent(mAppContext, PlayerManager.class);
						localIntentP.setAction("EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE");
						startService(localIntentP);
					}
					
					stopForegroundWrapper();
					stopSelf();	
				}
			    catch (Exception localExcepP)
			    {
			    	// Send Error Message to user interface thread for display				
					sendErrorBroadcast(localExcepP.getMessage(), "SleepTimer");
			    }
			}
        }, pMinutes * 60 * 1000);
	}	
	
	// Internal version of onPrepared
	private void songPrepared()
	{
		try
		{
			// Order matters: the notification is created first, then the UI gets the song and then
			// its progress.
			performNotification(); // Create media notice in top bar with controls
			sendCurrentSong(false); // Inform UI that a song is prepared 
			sendCurrentSongProgress(true);  // Inform UI of the current selections progress
		}
		catch (Exception localExcepP)
		{			
			// Broadcast any exception as an Error Message for display to the user
			sendErrorBroadcast(localExcepP.getMessage(), "PlayerManager - onPrepared");			
		}
	}
	
	// Convenience method for sending error messages to the user interface thread
	private void sendErrorBroadcast(String pMessage, String pSource)
	{
		// Errors raised while reporting an error are swallowed on purpose. Rethrowing here would
		// recurse or escape through the catch blocks of the callers.
		try
		{
			// Skip if there is no context to broadcast with
			if (mAppContext != null)
			{					
				final Intent localErrorIntentP = new Intent();		
				localErrorIntentP.setAction("NAP_RECEIVE_ERROR_MESSAGE");
				localErrorIntentP.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
				localErrorIntentP.putExtra("RECEIVE_ERROR_SOURCE", pSource);
				
				mAppContext.sendBroadcast(localErrorIntentP);									                 
			}			
		}
		catch (Exception localErrorExcepP) {}		
	}
	
	// Broadcasts the path of the next song in the playlist for pre-loading a local network song into cache
	private void sendPreloadNextLANSongBroadcast()
	{
		mLock.lock();
				
		try
		{
			if (mAppContext != null && mPlaylistDB != null && mPlaylistDB.isOpen())
		    {
				// The second argument is false, which keeps this call separate from an actual
				// advance of the playlist; this is the same call the other preload method uses.
				Song localSongP = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), false, NAPPreferences.getArtistSongsPerference(mAppContext));  			
	            if (localSongP != null && localSongP.isNetworkSong())
	            {
	            	final Intent localIntentP = new Intent();		
	    			localIntentP.setAction("NAP_RECEIVE_STREAMING_LAN_PRELOAD_SONG");
	    			localIntentP.putExtra("NAP_RECEIVE_STREAMING_LAN_PRELOAD_SONG", localSongP.getPath());
	    			mAppContext.sendBroadcast(localIntentP);	            	
	            }				
		    }
		}
		catch (Exception localExcepP)
		{
			// A failed preload is dropped silently. No error broadcast is sent because preloading
			// is optional.
			return;			
		}
		finally
		{
			mLock.unlock();
		}		
	}
	
	// Broadcasts the path of the next song in the playlist for pre-loading a network song into cache
	private void sendPreloadNextNetworkSongBroadcast()
	{
		// Unlike the LAN variant, this gives up at once if another thread holds the lock, so no
		// preload is sent in that case. It also skips the isOpen() check that the LAN variant
		// makes.
		if (mLock.tryLock())    // Do not wait
		{		
			try
			{
				if (mAppContext != null && mPlaylistDB != null)
			    {
					Song localSongP = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), false, NAPPreferences.getArtistSongsPerference(mAppContext));			
		            if (localSongP != null && localSongP.isNetworkSong())
		            {
		            	final Intent localIntentP = new Intent();		
		    			localIntentP.setAction("NAP_RECEIVE_STREAMING_PRELOAD_SONG");
		    			localIntentP.putExtra("NAP_RECEIVE_STREAMING_PRELOAD_SONG", localSongP.getPath());
		    			mAppContext.sendBroadcast(localIntentP);		            	
		            }							
			    }
			}
			catch (Exception localExcepP)
			{
				return;			
			}
			finally
			{
				mLock.unlock();
			}
		}
	}	
	
	// Sends the tags of a playlist entry to the UI
	private void sendPlaylistEntry(int pSongIndex)
	{
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
			{
				final Intent localIntentP = new Intent();
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_ENTRY");
				if (mPlaylistDB != null)
				{
					Song localSongP = null;
					
					// Mode 1 uses absolute playlist indexes. Every other mode passes an index
					// relative to the current selection, which must be translated first; -1 means
					// there is no match and nothing is sent.
					if (mPlaylistDB.GetNavigationMode() == 1)
					{
						localSongP = mPlaylistDB.GetSong(pSongIndex);
					}
					else                                                            // Translate the relative index into an absolute playlist index
					{
						final int localAbsoluteIndexP = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);
						if (localAbsoluteIndexP != -1)
						{
							localSongP = mPlaylistDB.GetSong(localAbsoluteIndexP);
						}
					}
					
					if (localSongP != null)
					{
						localIntentP.putExtra("REQUEST_PLAYLIST_ENTRY", pSongIndex);
						localIntentP.putExtra("FILENAME", localSongP.getPath());
						localIntentP.putExtra("ARTIST", localSongP.getArtistName());
						localIntentP.putExtra("ALBUM", localSongP.getAlbumName());
						localIntentP.putExtra("TITLE", localSongP.getTitle());
						localIntentP.putExtra("GENRE", localSongP.getGenre());
						localIntentP.putExtra("YEAR", localSongP.getYear());
						mAppContext.sendBroadcast(localIntentP);
					}
				}
			}
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendPlaylistEntry");
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	// Reads the file tags of a playlist entry and sends them to the UI
	private void sendPlaylistEntryAndRetrieveFileTags(int pSongIndex)
	{
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
			{
				final Intent localIntentP = new Intent();
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_ENTRY");
				if (mPlaylistDB != null)
				{
					Song localSongP = null;
					
					// Same index translation as in sendPlaylistEntry(). The file tags are read
					// before the extras are filled so the broadcast carries the refreshed values.
					if (mPlaylistDB.GetNavigationMode() == 1)
					{
						localSongP = mPlaylistDB.GetSong(pSongIndex);
					}
					else                                                            // Translate the relative index into an absolute playlist index
					{
						final int localAbsoluteIndexP = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);
						if (localAbsoluteIndexP != -1)
						{
							localSongP = mPlaylistDB.GetSong(localAbsoluteIndexP);
						}
					}
					
					if (localSongP != null)
					{
						localSongP.retrieveFileTags(mAppContext);
						
						localIntentP.putExtra("REQUEST_PLAYLIST_ENTRY", pSongIndex);
						localIntentP.putExtra("FILENAME", localSongP.getPath());
						localIntentP.putExtra("ARTIST", localSongP.getArtistName());
						localIntentP.putExtra("ALBUM", localSongP.getAlbumName());
						localIntentP.putExtra("TITLE", localSongP.getTitle());
						localIntentP.putExtra("GENRE", localSongP.getGenre());
						localIntentP.putExtra("YEAR", localSongP.getYear());
						mAppContext.sendBroadcast(localIntentP);
					}
				}
			}
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendPlaylistEntryAndRetrieveFileTags");
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	// Reads the extended file tags of a playlist entry and sends them to the UI
	private void sendExtendedFileTags(int pSongIndex)
	{
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
			{
				final Intent localIntentP = new Intent();
				localIntentP.setAction("NAP_INTENT_EXTENDED_TAGS");
				if (mPlaylistDB != null)
				{
					Song localSongP = null;
					
					// Same index translation as in sendPlaylistEntry().
					if (mPlaylistDB.GetNavigationMode() == 1)
					{
						localSongP = mPlaylistDB.GetSong(pSongIndex);
					}
					else                                                            // Translate the relative index into an absolute playlist index
					{
						final int localAbsoluteIndexP = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);
						if (localAbsoluteIndexP != -1)
						{
							localSongP = mPlaylistDB.GetSong(localAbsoluteIndexP);
						}
					}
					
					if (localSongP != null)
					{
						final SongTagsHolderExtended localExtTagsP = localSongP.retrieveExtendedFileTags(mAppContext);
						
						localIntentP.putExtra("RETRIEVE_EXTENDED_TAGS", pSongIndex);
						localIntentP.putExtra("FILENAME", localSongP.getPath());
						localIntentP.putExtra("ARTIST", localSongP.getArtistName());
						localIntentP.putExtra("ALBUM", localSongP.getAlbumName());
						localIntentP.putExtra("TITLE", localSongP.getTitle());
						localIntentP.putExtra("GENRE", localSongP.getGenre());
						localIntentP.putExtra("YEAR", localSongP.getYear());
						
						// Basic tags are always sent. Extended tags are added only when they could
						// be read.
						if (localExtTagsP != null)
						{
							localIntentP.putExtra("ALBUM_ARTIST", localExtTagsP.mAlbumArtist);
							localIntentP.putExtra("BIT_RATE", localExtTagsP.mBitRate);
							localIntentP.putExtra("TRACK_NUMBER", localExtTagsP.mTrackNumber);
							localIntentP.putExtra("DISC_NUMBER", localExtTagsP.mDiscNumber);
							localIntentP.putExtra("COMPILATION", localExtTagsP.mCompilation);
							localIntentP.putExtra("COMPOSER", localExtTagsP.mComposer);
							localIntentP.putExtra("WRITER", localExtTagsP.mWriter);
							localIntentP.putExtra("DURATION", localExtTagsP.mDuration);
							localIntentP.putExtra("DATE", localExtTagsP.mDate);
							localIntentP.putExtra("FILE_SIZE", localExtTagsP.mFileSize);
						}
						
						mAppContext.sendBroadcast(localIntentP);
					}
				}
			}
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendExtendedFileTags");
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	// Informs the UI about the state of playlist IO activity
	private void sendPlaylistIOState(boolean pPlaylistIOActive, boolean pUseDefaultLoad, boolean pShowDialog, boolean pWillTriggerPlaylistSend)
	{
		try
		{
			// Skip if there is no context to broadcast with
			if (mAppContext != null)
			{					
				final Intent localPlaylistIOBroadcastIntent = new Intent();		
				localPlaylistIOBroadcastIntent.setAction("NAP_RECEIVE_PLAYLIST_IO_STATE");
				localPlaylistIOBroadcastIntent.putExtra("NAP_RECEIVE_PLAYLIST_IO_STATE", pPlaylistIOActive);
				localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_IO_SHOW", pShowDialog);
				localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_WILL_SEND_PLAYLIST", pWillTriggerPlaylistSend);
				
				// The loading type is only meaningful while IO is active, so receivers must not
				// expect it otherwise.
				if (pPlaylistIOActive == true)                                       // Only include if true
				{
					localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_IO_SHOW_LOADING_TYPE", pUseDefaultLoad);		
				}
							
				if (mPlaylistDB != null && mPlaylistDB.isOpen())
				{
					localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_PATH", mPlaylistDB.GetCurrentPlaylistPath());  // Provide the path to the UI
				}
				else
				{
					// The literal "DEFAULT" tells the UI that no playlist database is open.
					localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_PATH", "DEFAULT");  // Provide the DEFAULT path to the UI since we don't have one
				}
				
				mAppContext.sendBroadcast(localPlaylistIOBroadcastIntent);									                 
			}			
		}
		catch (Exception localErrorExcepP)
		{			
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localErrorExcepP.getMessage(), "sendPlaylistIOState");				
		}
	}
	
	private void sendPlaylist()
	{	    
		final SendPlaylistThread localSendPlaylistThreadP = new SendPlaylistThread();
	    // The counter must go up before start(), or exitOnInactivity() could see zero while the
	    // thread is starting and stop the service. SendPlaylistThread takes it back down when it
	    // finishes. The ++ and -- on a volatile field are not atomic.
	    mThreadCounter++;   // INCREMENT ThreadCounter - Use BEFORE start but AFTER creating new object	    
	    localSendPlaylistThreadP.start();		
	}
	
	// Sends the playlist back to the main activity (on-demand) directly without a thread
	private void sendPlaylistNoThread()
	{
		// The lock is released in finally even when the send throws. The NoLock variant catches
		// its own exceptions.
		mLock.lock();
		
		try
		{				
			sendPlaylistNoThreadNoLock();
		}		
		finally
		{
			mLock.unlock();
		}		
	}
	
	// Same as sendPlaylistNoThread() but without acquiring the lock
	private void sendPlaylistNoThreadNoLock()
	{
		Intent localIntentP = null;
		
		try
		{
			// Skip if there is no context to broadcast with
			if (mAppContext != null)
			{					
				localIntentP = new Intent();		
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_UPDATE");
		        if (mPlaylistDB != null && mPlaylistDB.isOpen())
		        {
		        	final int localNavigationModeP = mPlaylistDB.GetNavigationMode();
		        	
		        	localIntentP.putExtra("NAVIGATION_MODE", localNavigationModeP);                        				
				    localIntentP.putExtra("NAVIGATION_SELECTION", mPlaylistDB.GetNavigationSelection());
				    localIntentP.putExtra("NAVIGATION_SELECTION_ALBUM", mPlaylistDB.GetNavigationSelectionAlbum());

				    // Only mode 5 attaches album artwork for the selected album.
				    if (localNavigationModeP == 5) 
				    {
				    	// Album artwork for the selected album
				    	localIntentP.putExtra("NAVIGATION_INFO_ALBUM_ART", mPlaylistDB.GetAlbumArtworkForAlbum(mAppContext, mPlaylistDB.GetNavigationSelection(), mPlaylistDB.GetNavigationSelectionAlbum()));				    	
				    }

				    final SongsForUIHolder localPlaylistP = mPlaylistDB.GetElementsForUI(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));  // Retrieve the playlist from Database               	    
				    localIntentP.putExtra("PLAYLIST", localPlaylistP.mArrSongNames);                        				
			    	localIntentP.putExtra("REQUEST_ENQUEUED", localPlaylistP.mArrEnqueuedIndexes);
			    	localIntentP.putExtra("ALBUM_ART_PATH", localPlaylistP.mArrAlbumArtPaths);
			    	localIntentP.putExtra("NETWORK_SONGS", localPlaylistP.mArrNetworkSongIndexes);
			    	localIntentP.putExtra("SONG_COUNT", mPlaylistDB.GetSongCount());
			    	
			    	// Modes 3 and 4 ask the database for the count of the selection, while modes 8
			    	// and 10 use the length of the returned array. In all other modes
			    	// ARTIST_SONG_COUNT is omitted.
			    	if (localNavigationModeP == 3 || localNavigationModeP == 4)  // In these modes ask the database for the exact count of the selection
			    	{
			    		localIntentP.putExtra("ARTIST_SONG_COUNT", mPlaylistDB.GetArtistSongCount(mPlaylistDB.GetNavigationSelection()));            // Pass the number of songs for the selection
			    	}                        				
				    else                                                            // else just rely on the returned playlist array to know how many there are
				    {                        					
				    	if (localPlaylistP.mArrSongNames != null && (localNavigationModeP == 8 || localNavigationModeP == 10))
				    	{
				    	    localIntentP.putExtra("ARTIST_SONG_COUNT", localPlaylistP.mArrSongNames.length);		    		
				    	}
				    }
				                        					
				    // Modes 2, 4, 7 and 9 report no playing index (-1). Mode 1 reports the
				    // absolute index, and the rest report the index within the selection.
				    if (localNavigationModeP == 2 || localNavigationModeP == 4 || localNavigationModeP == 9 || localNavigationModeP == 7)
				    {
				        localIntentP.putExtra("PLAYING_INDEX", -1);
				    }                        				
				    else 
				    {                        					
				    	if (localNavigationModeP == 1)  // Index of song currently in player
				    	{
				    		localIntentP.putExtra("PLAYING_INDEX", mPlaylistDB.GetCurrentSongIndex());        // Pass the playing index	
				    	}
				    	else                                                            // in other navigation modes show the index relative to the current selection
				    	{
				    		localIntentP.putExtra("PLAYING_INDEX", mPlaylistDB.GetRelativeSongIndex());        // Pass the playing index
				    	}
				    }
		        }
		        else
		        {
		        	// Without an open database the UI gets an empty playlist in mode 1 instead of
		        	// no reply.
		        	localIntentP.putExtra("NAVIGATION_MODE", 1);
		            localIntentP.putExtra("PLAYLIST", new String[0]);                        				
			    	localIntentP.putExtra("REQUEST_ENQUEUED", new int[0]);
			    	localIntentP.putExtra("NETWORK_SONGS", new int[0]);
			    	localIntentP.putExtra("ALBUM_ART_PATH", new String[0]);
			        localIntentP.putExtra("PLAYING_INDEX", -1);
			        localIntentP.putExtra("NAVIGATION_MODE", 1);            // Without a database, fall back to Playlist mode
			        localIntentP.putExtra("SONG_COUNT", 0);
		        }	
		        
		        mAppContext.sendBroadcast(localIntentP);								                 
			}			
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendPlaylist");
			
			// Provide an empty playlist to the main activity so it doesn't wait forever for a playlist update broadcast
			if (mAppContext != null)
			{					
			    // A fresh intent replaces any half-filled one, so a reply is always sent and the
			    // UI does not wait forever for it.
			    localIntentP = new Intent();		
			    localIntentP.setAction("NAP_RECEIVE_PLAYLIST_UPDATE");
				
				localIntentP.putExtra("NAVIGATION_MODE", 1);
		        localIntentP.putExtra("PLAYLIST", new String[0]);                        				
		    	localIntentP.putExtra("REQUEST_ENQUEUED", new int[0]);
		    	localIntentP.putExtra("NETWORK_SONGS", new int[0]);
		    	localIntentP.putExtra("ALBUM_ART_PATH", new String[0]);
		        localIntentP.putExtra("PLAYING_INDEX", -1);
		        localIntentP.putExtra("NAVIGATION_MODE", 1);            // Fall back to Playlist mode
		        localIntentP.putExtra("SONG_COUNT", 0);
				
				mAppContext.sendBroadcast(localIntentP);									                 
			}
		}
	}	
	
	private void sendEnqueued()
	{
        // Unlike sendPlaylist(), this thread is not counted in mThreadCounter, so it does not keep
        // the service from terminating.
        final SendEnqueuedThread localSendEnqeueudThreadP = new SendEnqueuedThread();
        localSendEnqeueudThreadP.start();
	}
	
	// Sends the list of log-ins for the playlist to the UI
	private void sendPlaylistLogins()
	{
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
		    {					
				final Intent localIntentP = new Intent();		
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_LOGINS");
				// Restricted to this app's package, so only its own receivers get the login list.
				localIntentP.setPackage(mAppContext.getPackageName());
		    	localIntentP.putExtra("NAP_RECEIVE_PLAYLIST_LOGINS", getPlaylistLoginsArrayNoLock());
		    	mAppContext.sendBroadcast(localIntentP);	
		    }		    
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendPlaylistLogins");				
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	// Sends the network addresses of the playlist to the UI
	private void sendPlaylistNetworkAddresses()
	{
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
		    {					
				final Intent localIntentP = new Intent();		
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES");
				// Restricted to this app's package, so only its own receivers get the network
				// address list.
				localIntentP.setPackage(mAppContext.getPackageName());
		    	localIntentP.putExtra("NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES", getPlaylistNetworkAddressesArrayNoLock());
		    	mAppContext.sendBroadcast(localIntentP);
		    }		    
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendPlaylistNetworkAddresses");				
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	// Sends song details back to activity		
	private void sendSong(Song pSongP)
	{
		try
		{
			// Skip if there is no context to broadcast with
			if (mAppContext != null)
			{
				final Intent localIntentP = new Intent();
				
				// Return what we know about the song
				if (pSongP != null)
				{					
					localIntentP.setAction("NAP_RECEIVE_CURRENT_SONG");
					localIntentP.putExtra("FILENAME", pSongP.getName());
		            localIntentP.putExtra("ARTIST", pSongP.getArtistName());
		            localIntentP.putExtra("ALBUM", pSongP.getAlbumName());
		            localIntentP.putExtra("TITLE", pSongP.getTitle());
		            // For network songs the cached streaming file is used without starting a
		            // download. The artwork lookup must not block on network IO.
		            if (pSongP.isNetworkSong())                                                         // Use the cached streaming file without downloading
		    		{ 
		            	localIntentP.putExtra("ARTWORK_PATH", SongTags.GetAlbumArtPath(mAppContext, Streaming.getStreamingFileNoDownload(pSongP.getPath())));
		    		}
		            else
		            {
		            	localIntentP.putExtra("ARTWORK_PATH", SongTags.GetAlbumArtPath(mAppContext, pSongP.getPath()));
		            }		            
		            // Progress values are zeroed and PLAYING_INDEX is set to -1, which describes
		            // the song without claiming it is playing.
		            localIntentP.putExtra("PROGRESS_MAX", 0);
		            localIntentP.putExtra("PROGRESS_CURRENT", 0);
		            localIntentP.putExtra("SONG_STATE", 3);
				    localIntentP.putExtra("PLAYING_INDEX", -1); 
				    
				    mAppContext.sendBroadcast(localIntentP);		            
				}
			}			
		}
		catch (Exception localExcepP)
		{
			// Send Error Message to user interface thread for display
			sendErrorBroadcast(localExcepP.getMessage(), "sendSong");				
		}
	}
}
