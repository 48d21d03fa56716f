package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService {

	private static PlaylistDatabase mPlaylistDB = null;
	private static volatile boolean mPlaylistIO = false;
	private static volatile boolean mPlaylistLoading = false;
	private static CurrentSong mCurrentSong = null;
	private static Context mAppContext = null;
	private static volatile int mThreadCounter = 0;
	private static Lock mLock = new ReentrantLock();
	private boolean mRequestedShutdown = false;
	private String mPreviousNotifcationText = "";
	private Object mPlaylistIOLock = new Object();
	
	private class PlaylistIOHolder
	{
		public String mPath;
		public boolean mShutdownSave;
		public boolean mNotification;
		
		PlaylistIOHolder()
		{
			// Save operations show a notification unless a caller turns it off.
			mNotification = true;
		}
	}

	private class AddSongsHolder {
		public Context mAppContext;
		public String[] mArrFiles;
		public boolean mUpdateListeners;
		public boolean mRetrieveTags;
		public boolean mRefreshAllTags;
		public int mRefreshTagsStartIndex;
		
		AddSongsHolder() {
			mRefreshAllTags = false;
			// -1 is the value used for the tag refresh start index when no index has been set.
			mRefreshTagsStartIndex = -1;
		}
	}
	
	private class LoadPlaylistThread extends Thread
	{
		private PlaylistIOHolder mLoadProperties = null;
		
		@Override
		public void run()
		{
			if (mLoadProperties != null)
			{
				if (mLoadProperties.mPath != null)
				{
					loadPlaylistNoThread(mLoadProperties.mShutdownSave, mLoadProperties.mPath, false);
				}
			}
			
			// Every worker thread decrements mThreadCounter when it ends, whether or not it had a
			// path to work on, so the shutdown check in the handler can see when it reaches 0.
			mThreadCounter--;
		}
	}
	
	private class SavePlaylistThread extends Thread
	{
		private PlaylistIOHolder mSaveProperties = null;
		
		@Override
		public void run()
		{
			if (mSaveProperties != null)
			{
				if (mSaveProperties.mPath != null)
				{
					savePlaylistNoThread(mSaveProperties.mShutdownSave, mSaveProperties.mPath, mSaveProperties.mNotification);
				}
			}
			
			mThreadCounter--;
		}
	}

	private class AddSongsThread extends Thread {

		public AddSongsHolder mAddSongs = null;

		public void preRun()
		{
                        // This marks the service busy and notifies listeners before the thread
                        // starts. run repeats the same steps on its own.
                        sendPlaylistIOState(false, false, true, this.mAddSongs.mUpdateListeners);
                        mPlaylistIO = true;
		}
		
		@Override
		public void run() {
			int songCount = 0;
			
			try {
				sendPlaylistIOState(false, false, true, mAddSongs.mUpdateListeners);				
				mPlaylistIO = true;
				
				synchronized (mPlaylistIOLock)
				{

					if (this.mAddSongs != null) {
						if (this.mAddSongs.mArrFiles != null) {
							if (this.mAddSongs.mAppContext != null) {
								//
								// Send Starting Intent
								//

								sendPlaylistIOState(false, false, true, mAddSongs.mUpdateListeners);			

								mPlaylistIO = true;

								//
								// Open Playlist Database
								//
								if (mPlaylistDB == null) {
									mPlaylistDB = new PlaylistDatabase(mAppContext);
									
									mPlaylistDB.open();
								}

								//
								// Determine Number of Songs Previously in Playlist
								//

								songCount = mPlaylistDB.GetSongCount();

								//
								// Add Songs to Playlist Database
								//

								List<Song> lstSongs = new LinkedList<Song>();


								SongLoader.loadMusic(mAddSongs.mArrFiles, mPlaylistDB.GenerateSongID(), lstSongs);
								mPlaylistDB.AddSongs(mAddSongs.mAppContext, lstSongs, mAddSongs.mRetrieveTags);
								
								if (this.mAddSongs != null) {
									if (this.mAddSongs.mRefreshAllTags) {
										// The NoLock variants are used here because
										// mPlaylistIOLock is already held by this block.
										refreshPlaylistTagsNoThreadNoLock(this.mAddSongs.mRefreshTagsStartIndex, false);
									}
								}
								
								if (this.mAddSongs != null) {
									if (this.mAddSongs.mUpdateListeners) {
										// The playlist is sent to listeners before mPlaylistIO is
										// cleared, so receivers still see the busy state while the
										// new list arrives.
										sendPlaylistNoThreadNoLock();
									}
								}
								
								//
								// Send Intent to Mark that Busy Signal Can be
								// Ended
								//
								mPlaylistIO = false;

								if (this.mAddSongs != null) {
									// If the playlist was empty and nothing was loaded, listeners
									// are told that IO ended but not asked to refresh, since the
									// playlist did not change.
									if (songCount == 0 && lstSongs.size() == 0) {
										//
										// Send Playlist IO State on Add Songs
										//

										sendPlaylistIOState(false, false, false, false);
									} else {
										//
										// Send Playlist IO State on Add Songs
										//

										sendPlaylistIOState(false, false, false, mAddSongs.mUpdateListeners);
									}
								}

								// The context and file list are dropped once processed so the
								// holder keeps no references after the run.
								mAddSongs.mAppContext = null;
								mAddSongs.mArrFiles = null;
							}
						}
					}

					mPlaylistIO = false;

				}

			} catch (Exception ex) {
				// mPlaylistIO is cleared on failure so a pending shutdown or a later operation is
				// not blocked by a stuck busy flag.
				mPlaylistIO = false;

				if (this.mAddSongs != null) {
					sendPlaylistIOState(false, false, false, mAddSongs.mUpdateListeners);				}

				Log.i("NAP", "Error Adding Songs: " + ex.getMessage());

				sendErrorBroadcast(ex.getMessage(), "addSongs");
			} finally {

				if (this.mAddSongs != null) {
					if (this.mAddSongs.mUpdateListeners) {
						// The notification text is cleared when the playlist started empty, so
						// performNotification builds it fresh instead of comparing against stale
						// text.
						if (songCount == 0) {
							mPreviousNotifcationText = "";

							performNotification();
						}
												
						updateWidgets();						
					}
				}
			}
			
			// The counter is decremented after the finally block, so it also drops when adding
			// songs throws.
			mThreadCounter--;
		}
	}
	
	private class SendPlaylistThread extends Thread {

		@Override
		public void run() {
			sendPlaylistNoThread();
			
			mThreadCounter--;
		}
	}
	
	private class SendEnqueuedThread extends Thread {

		@Override
		public void run() {
			// The enqueued indexes are read under mLock, so they reflect one consistent playlist
			// state.
			mLock.lock();
			
			try {
				if (mAppContext != null) {
					Intent intent = new Intent();
					intent.setAction("NAP_RECEIVE_CURRENT_ENQUEUED");
					intent.putExtra("REQUEST_ENQUEUED", getEnqueuedArrayNoLock());
					mAppContext.sendBroadcast(intent);
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "sendEnqueued");
			} finally {
				mLock.unlock();
			}
		}
	}
		
	private class AddSongsUniqueThread extends Thread
	{
		boolean mUpdateListeners;
		String[] mArrFiles;
		boolean mPlaySong;
		boolean mRetrieveTags;
		
		@Override
		public void run()
		{
			addSongsUniqueNoThread(this.mArrFiles, this.mUpdateListeners, this.mPlaySong, this.mRetrieveTags);
			
			mThreadCounter--;
		}
	}
	
	private class RefreshPlaylistTagsThread extends Thread {
		
		public int mStartIndex = -1;

		@Override
		public void run() {
			try {
				synchronized (mPlaylistIOLock)
				{
					// The refresh runs under mPlaylistIOLock, so it does not overlap an add-songs
					// run. The NoLock variant is called because this block already holds that
					// lock.
					refreshPlaylistTagsNoThreadNoLock(mStartIndex, true);
				}
			} catch (Exception ex) {
				mPlaylistIO = false;
				
				sendPlaylistIOState(false, false, false, true);
				
				Log.i("NAP", "Error Refreshing Playlist Tags: " + ex.getMessage());

				sendErrorBroadcast(ex.getMessage(), "refreshPlaylistTags");
			} finally {

				Log.i("NAP", "Ended Refreshing Playlist Tags Thread.");
			}
			
			mThreadCounter--;
		}
	}

	private final class PlayerMessageHandler extends Handler
	{
		public PlayerMessageHandler(Looper pLooper)
		{
			super(pLooper);
		}
		
		@Override 
		public void handleMessage(Message pMessage)
		{
			try
			{
				if (pMessage != null)
				{
					if (pMessage.obj != null)
					{
						Intent currentIntent = (Intent)pMessage.obj;

						if (currentIntent != null)
						{
							// Stop Playback and Close Service...
							if (currentIntent.getAction().equals("EXIT_IF_NOT_PLAYING"))
							{
								synchronized (mPlaylistIOLock)
								{
									Log.i("NAP", "PlayerManager Received Shutdown Request.");
									
									// The service stops when nothing is playing or queued to play,
									// or when there is no loaded song.
									if (!isPlayingOrWillPlay() || mCurrentSong == null)
									{
										stopForegroundWrapper();
										
										stopSelf();
									}								
								}
							} else if (currentIntent.getAction().equals("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING"))
							{
								synchronized (mPlaylistIOLock)
								{
									Log.i("NAP", "PlayerManager Received Shutdown Request.");
									
									if (!(isPlayingOrWillPlay() && mCurrentSong != null) && !NAPActivity.mInterfaceRunning)
									{
										// Shutdown is deferred while a playlist operation or
										// worker thread is still active; mRequestedShutdown
										// records the request instead of stopping the service
										// underneath running work.
										if (!mPlaylistIO && mThreadCounter == 0)
										{
											stopForegroundWrapper();
											
											stopSelf();
										} else {
											mRequestedShutdown = true;
										}
									}							
								}
							} else if (currentIntent.getAction().equals("EXIT_IF_NOT_PLAYING_AND_SYNCING_NOT_RUNNING"))
							{
								Log.i("NAP", "PlayerManager Received Shutdown Request.");	
								
								boolean lFound = false;
								
								//
								// Determine if Synchronization is Running
								//	
								
								ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
								
								for (ActivityManager.RunningServiceInfo nextService : manager.getRunningServices(Integer.MAX_VALUE))
								{
									// The shutdown proceeds only if no service with this class
									// name is running, so an active synchronization keeps the
									// player alive.
									if ("com.zenvavex.nap.SynchronizationManager".equals(nextService.service.getClassName()))
									{
										lFound = true;
										break;
									}
								}
								
								if (!lFound)
								{
									synchronized (mPlaylistIOLock)
									{									
										if (!(isPlayingOrWillPlay() && mCurrentSong != null) && !NAPActivity.mInterfaceRunning)
										{
											stopForegroundWrapper();
											
											stopSelf();
										}								
									}
								}
							} else if (currentIntent.getAction().equals("EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE"))
							{
								try
								{						
									// The toast is shown before stopping, so the user learns why
									// the app is closing.
									Toast toast = Toast.makeText(mAppContext, "Sleep Timer Expired. NAP is shutting down.", Toast.LENGTH_LONG);	
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									
									Thread.currentThread().wait(3000);
								} catch (Exception ex){}
								
								stopForegroundWrapper();
								
								stopSelf();
							} else if (currentIntent.getAction().equals("STOP"))
							{
								Log.i("NAP", "PlayerManager Received Shutdown Request.");
								
								stopForegroundWrapper();
								
								stopSelf();
							} else {							
								// All remaining actions are handled one at a time under this
								// handler's monitor, and arg1 is passed through as the start id.
								synchronized (this)
								{
									processStartCommand(currentIntent, pMessage.arg1);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				
				sendErrorBroadcast(ex.getMessage(), "processStartCommand");
			}
		}
	}

	private void remove(int pSongIndex) {
		try {
			mLock.lock();

			try {

				if (this.mPlaylistDB != null) {
					// In navigation mode 1 the index is used directly. Other modes map the view
					// index to an absolute playlist index, and -1 means there is no matching song,
					// so nothing is removed.
					if (mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.RemoveSong(pSongIndex);
					} else {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);

						if (absoluteIndex != -1) {
							mPlaylistDB.RemoveSong(absoluteIndex);
						}
					}

					// If the database no longer has a current song, the loaded song is unloaded
					// and the reference dropped, so playback state matches the playlist.
					if (mCurrentSong != null) {
						if (mPlaylistDB.GetCurrentSong() == null) {
							mCurrentSong.unload();
							mCurrentSong = null;
						}
					}
				}

			} finally {
				mLock.unlock();
			}

			// The broadcasts, notification and save run after mLock is released, so they do not
			// run while the lock is held.
			sendPlaylist();

			sendCurrentSong(false);

			performNotification();

			savePlaylist(true, "");

		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - remove");
		}
	}

	private void remove(int[] pSongIndex) {
		try {
			mLock.lock();

			try {

				if (this.mPlaylistDB != null) {
					if (mPlaylistDB.GetNavigationMode() != 1) {

						for (int i = 0; i < pSongIndex.length; i++) {
							// The caller's array is overwritten in place with absolute indexes, so
							// callers must not reuse it afterwards.
							pSongIndex[i] = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
						}

						mPlaylistDB.RemoveSong(pSongIndex);
					} else {
						mPlaylistDB.RemoveSong(pSongIndex);
					}

					if (mCurrentSong != null) {
						if (mPlaylistDB.GetCurrentSong() == null) {
							mCurrentSong.unload();
							mCurrentSong = null;
						}
					}
				}

			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();

			savePlaylist(true, "");

		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - remove");
		}
	}

	private void delete(int[] pSongIndex) {
		try {
			mLock.lock();

			try {

				if (this.mPlaylistDB != null) {
					if (mPlaylistDB.GetNavigationMode() != 1) {

						for (int i = 0; i < pSongIndex.length; i++) {
							pSongIndex[i] = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
						}

						mPlaylistDB.DeleteSong(pSongIndex);
					} else {
						mPlaylistDB.DeleteSong(pSongIndex);
					}

					if (mCurrentSong != null) {
						if (mPlaylistDB.GetCurrentSong() == null) {
							mCurrentSong.unload();
							mCurrentSong = null;
						}
					}
				}

			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();

			savePlaylist(true, "");

		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - delete");
		}
	}

	private int getSongLength() {
		int songLength = 0;

		// The lock is taken before try so that unlock in finally only runs after a successful
		// lock.
		mLock.lock();

		try {
			songLength = getSongLengthNoLock();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getSongLength");
		} finally {
			mLock.unlock();
		}
		
		return songLength;
	}

	private int getSongLengthNoLock() {
		int songLength = 0;
		
		try {
			if (this.mCurrentSong != null) {
				songLength = this.mCurrentSong.getLength();
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getSongLength");
		} 

		return songLength;
	}

	private int getSongPosition() {
		int songLength = 0;

		mLock.lock();

		try {
			songLength = getSongPositionNoLock();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getSongPosition");
		} finally {
			mLock.unlock();
		}

		return songLength;
	}

	private int getSongPositionNoLock() {
		int songLength = 0;

		try {
			if (this.mCurrentSong != null) {
				songLength = this.mCurrentSong.getPosition();
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getSongPositionNoLock");
		}

		return songLength;
	}
	
	private int[] getEnqueuedArrayNoLock()
	{
		// With no database this returns a one-element array holding 0 rather than null, so
		// receivers always get an array.
		int[] enqueuedArray = new int[1];
		
		try {
			if (mPlaylistDB != null) 
			{
				enqueuedArray = mPlaylistDB.GetEnqueuedIndexesAsArray();
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getEnqueuedArrayNoLock");
		}

		return enqueuedArray;
	}
	
	private String[] getPlaylistLoginsArrayNoLock()
	{
		// The fallback is a single empty string, so callers always receive a non-null, non-empty
		// array.
		String[] loginsArray = new String[1];
		loginsArray[0] = "";
		
		try {
			if (mPlaylistDB != null) 
			{
				loginsArray = mPlaylistDB.GetLoginsArray();
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getPlaylistLoginsArrayNoLock");
		}

		return loginsArray;
	}
	
	private String[] getPlaylistNetworkAddressesArrayNoLock()
	{
		// The fallback is one empty string when there is no database or the query fails.
		String[] networkAddressesArray = new String[1];
		networkAddressesArray[0] = "";
		
		try {
			if (mPlaylistDB != null) 
			{
				networkAddressesArray = mPlaylistDB.GetNetworkAddressesArray();
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getPlaylistNetworkAddressesArrayNoLock");
		}

		return networkAddressesArray;
	}
	
	private void removeAlbum(int[] pIndex) {
		try {
			mLock.lock();

			try {

				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);
				
				if (mPlaylistDB != null) {
					// Albums are removed only in navigation mode 4; in other modes the call just
					// toggles the busy state.
					if (mPlaylistDB.GetNavigationMode() == 4) {
						mPlaylistDB.RemoveAlbum(pIndex);
					}

					if (mCurrentSong != null) {
						if (mPlaylistDB.GetCurrentSong() == null) {
							mCurrentSong.unload();
							mCurrentSong = null;
						}
					}
				}

			} finally {
				
				// The busy flags are cleared and the end state is sent before the unlock, even if
				// removal throws, so listeners never stay in the loading state.
				mPlaylistIO = false;
				mPlaylistLoading = false;
				
				sendPlaylistIOState(false, false, false, true);
				
				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();

			savePlaylist(true, "");

		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - removeAlbum");
		}
	}

}
