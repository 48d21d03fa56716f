package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService 
{
	public static volatile boolean mShuttingDown = false;
	private static boolean mCreatedNewPlaylist = false;
	private static PlaylistDatabase mPlaylistDB = null;
	public static volatile boolean mServiceRunning = false;
	private static CurrentSong mCurrentSong = null;
	private static Context mAppContext = null;
	private static Streaming mStreaming = Streaming.createStreaming();
	private static volatile int mThreadCounter = 0;
	private static Lock mLock = new ReentrantLock();
	private static final Class<?>[] mSetForegroundSignature = {boolean.class};
	private static final Class<?>[] mStartForegroundSignature = {int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = {boolean.class};
	private NotificationManager mNM;
	private PlayerMessageHandler mServiceHandler;
	private Looper mServiceLooper;
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Timer mShutdownTimer = null;
	private Timer mProgressTimer = null;
	private Timer mSleepTimer = null;
	private long mSleepTimerStartTime = -1L;
	private MusicIntentReceiver audioChangeListener = new MusicIntentReceiver();
	private PowerManager.WakeLock mWakeLock = null;
	private WifiManager.WifiLock mWifiLock = null;
	private Object mPlaylistIOLock = new Object();
	private Notification mCurrentNotification = null;
	private Lock mDestroyLock = new ReentrantLock();
	
	/**
	 * Scans every running service (the limit is Integer.MAX_VALUE) for one whose class name
	 * matches exactly; returns false if none is found.
	 */
	private boolean isSynchronizationServiceRunning()
	{
		boolean lServiceRunning = false;
		
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		
		RunningServiceInfo lRunningServiceInfo;
		
		for(int i = 0; i < services.size(); i++)
		{
			lRunningServiceInfo = services.get(i);
			
			if(lRunningServiceInfo.service.getClassName().equals("com.zenvavex.nap.SynchronizationManager"))
			{
				lServiceRunning = true;
				
				break;
			}
		}
		
		return lServiceRunning;
	}
	
	public void acquireWakeLock(Context pContext)
	{
		if(pContext != null)
		{
			// A new wake lock is built only when none is held, so calling this again does not
			// stack a second acquire on a lock already held.
			if(mWakeLock == null || (mWakeLock != null && !mWakeLock.isHeld()))
			{		
			    PowerManager powerManager = (PowerManager) pContext.getSystemService(Context.POWER_SERVICE);
			    
			    if(powerManager != null)
			    {
				    // A partial wake lock keeps the CPU running with the screen off so playback
				    // and the timers keep working.
				    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerManager Lock");
				        
				    if(mWakeLock != null)
				    {
				    	mWakeLock.acquire();
				    }
			    }
			}
		}
	}
	
	@Override
    public void onCreate() 
	{
		try
		{
			super.onCreate();
			
			Log.i("NAP", "Starting PlayerManager.");
			
			// Reset the reference counter to 0
			mThreadCounter = 0;
			
	    	// Set the created new playlist flag to false
			mCreatedNewPlaylist = false;
			
	    	// Mark the Base Player Service as Running
	    	mServiceRunning = true;
	    	
	    	// Set Shutting Down flag to False
	    	mShuttingDown = false;

	    	// Store the Application Context and the Notification Manager
	    	mLock.lock();
	    	
	    	try
	    	{
	    		mAppContext = this;
	    		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    	}
	    	finally
	    	{
	    		mLock.unlock();
	    	}

	        // Make sure the Playlist Database Instance is Build
	    	if(mPlaylistDB == null)
	    	{
		        mPlaylistDB = new PlaylistDatabase(this);
		        
		        // Open the Database
		        mPlaylistDB.open();
	    	}
	        
	        // Start a background HandlerThread for processing start requests
	        HandlerThread thread = new HandlerThread("PlayerManagerHandler", Process.THREAD_PRIORITY_BACKGROUND);
	        
	        thread.start();

	        // Initialize the Handler with the new HandlerThread Looper object
	        mServiceLooper = thread.getLooper();
	        mServiceHandler = new PlayerMessageHandler(mServiceLooper);
	        
	        if(mAppContext != null)
	        {
	        	// Acquire the WakeLock
	        	acquireWakeLock(mAppContext);
	        	
        		WifiManager lWifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
	        	
        		if(lWifiManager != null)
        		{
        			// WIFI_MODE_FULL keeps the wifi radio on for network playback while the device
        			// sleeps.
        			mWifiLock = lWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PlayerManager Wifi Lock");
        			
        			if(mWifiLock != null)
        			{
        				mWifiLock.acquire();
        			}
        		}
	        }
	        
	        try
	        {
		        // Any failure here is only logged, so the rest of startup still runs.
		        jcifs.Config.setProperty("jcifs.smb.lmCompatibility", (new StringBuilder(String.valueOf(com.zenvavex.nap.NAPPreferences.getLANAuthType(this)))).toString());
	        }
	        catch(Exception pError)
	        {
	        	Log.e("NAP", pError.getMessage() + " Source: PlayerManager - onCreate");
	        }
	        
	        // Register the "Audio Becoming Noisy" Listener
	        IntentFilter lFilterAudioChanging = new IntentFilter();
	        
	        lFilterAudioChanging.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	        
	        registerReceiver(audioChangeListener, lFilterAudioChanging);
	        
	        // Register the "ACTION_SHUTDOWN" Listener
	        IntentFilter lFilterShutdown = new IntentFilter();
	        
	        lFilterShutdown.addAction(Intent.ACTION_SHUTDOWN);
	        
	        registerReceiver(shutdownReceiver, lFilterShutdown);
	        
	        // Register the "INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN" Listener
	        IntentFilter lFilterRequestSleepShutdown = new IntentFilter();
	        
	        lFilterRequestSleepShutdown.addAction("INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN");
	        
	        registerReceiver(sleepShutdownReceiver, lFilterRequestSleepShutdown);
	        
	        // Register the "INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG" Listener
	        IntentFilter lFilterRequestSongPreload = new IntentFilter();
	        
	        lFilterRequestSongPreload.addAction("INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG");
	        
	        registerReceiver(preloadReceiver, lFilterRequestSongPreload);

	        // Register for media key events
	        registerMediaKeyEvent();

	        // Make Sleep Shutdown Timer, if Active
	        int lSleepTimer = NAPPreferences.getSleepTimer(mAppContext);
	        
	        if(lSleepTimer != 0)
	        {
	        	Log.i("NAP", "Sleep Timer set for " + lSleepTimer + " mins.");

	        	mSleepTimerStartTime = (new Date()).getTime();
	        	
	        	makeSleepTimer(lSleepTimer);
	        }
	        
	        // Setup the Progress Timer Thread
	        mProgressTimer = new Timer();
	        // Every 251 ms, progress is sent only while a song is playing, and under the playlist
	        // IO lock.
	        mProgressTimer.scheduleAtFixedRate(new TimerTask()
	        {
				@Override
				public void run() 
				{
					try
					{
				    	synchronized(mPlaylistIOLock)
				    	{
							if(mCurrentSong != null && mCurrentSong.isPlaying())
							{
								sendCurrentSongProgress(false);
							}
				    	}
					}
					catch(Exception pError)
					{
						sendErrorBroadcast(pError.getMessage(), "ProgressTimer");
					}
				}
	        	
	        }, 251, 251);
	        
	        // Setup the Shutdown Timer Thread
	        mShutdownTimer = new Timer();
	        // Checks for inactivity once a minute; the first check comes one minute after start.
	        mShutdownTimer.scheduleAtFixedRate(new TimerTask()
	        {
				@Override
				public void run() 
				{
					try
					{
						exitOnInactivity();
					}
					catch(Exception pError)
					{
						sendErrorBroadcast(pError.getMessage(), "ShutdownTimer");
					}
				}
	        	
	        }, 60000, 60000);
	        
	        // The foreground methods are looked up by reflection; on an older platform both are
	        // left null and the wrappers have to handle that.
	        try 
	        {
	            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
	            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
	        } 
	        catch(NoSuchMethodException e) 
	        {
	            // Running on an older platform.
	            mStartForeground = mStopForeground = null;
	        }
	        
	        try 
	        {
	            mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
	        } 
	        catch(NoSuchMethodException e) 
	        {

	        }

	        if(mStreaming == null)
			{
	        	mStreaming = Streaming.createStreaming();
			}

	        Streaming.reload(mAppContext);
        	
	        mStreaming.start();
	        
	        // If the Equalizer Is Open, Uninitialize It
	        Equalizer.uninitialize(true);
	        
	        // Initialize the Equalizer
	        Equalizer.initialize(mAppContext);
	        
	        // Initialize the Visualizer
	        VisualizerManager.initialize(mAppContext);
	        
	        // Load the current playlist on startup
	        loadPlaylistNoThread(true, "", true);
	        
	        try
	        {
	            // Build the notification if none exists yet
	        	if(mCurrentNotification == null)
	        	{
	        		performNotification();
	        	}
	        	
		        // Start Foreground
		        startForegroundWrapper(101, mCurrentNotification);
	        }
	        catch(Exception pError2)
	        {
	        	Log.e("Failed to Start Foreground Service", "PlayerManager - onCreate", pError2);
	        }

	        // Initialize Google Chromecast
	        Chromecast.initialize(mAppContext);
	        
			// Check Version and Refresh Song Tags for Upgrades
			if(mPlaylistDB != null && NAPPreferences.getRefreshTagsVersion31Upgrade(this) == true)
			{
				// Set Flag off
				NAPPreferences.setRefreshTagsVersion31Upgrade(this, false);
				
				// If the Count of Songs > 0
				if(mPlaylistDB.GetSongCount() != 0)
				{
					// Refresh the Playlist after upgrade
					Log.w("NAP", "Refreshing Playlist on Upgrade to v3.1.");
					
					Intent lRefreshPlaylist = new Intent(this, PlayerManager.class);
					lRefreshPlaylist.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
					
					// The refresh is sent as a new start request through onStartCommand instead of
					// running here, so it is handled on the handler thread.
					startService(lRefreshPlaylist);
				}
			}
			else if(mPlaylistDB != null && NAPPreferences.getRefreshTagsVersion33Upgrade(this) == true)
			{
				// Set Flag off
				NAPPreferences.setRefreshTagsVersion33Upgrade(this, false);
				
				if(mPlaylistDB.GetSongCount() != 0)
				{
					// Refresh the Playlist after upgrade
					Log.w("NAP", "Refreshing Playlist on Upgrade to v3.3.");
					
					Intent lRefreshPlaylist = new Intent(this, PlayerManager.class);
					lRefreshPlaylist.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
					
					startService(lRefreshPlaylist);
				}
			}
			
			if(SkinManager.isLoaded() == false)
			{
				SkinManager.load(mAppContext);
			}
		}
		catch(Exception pError)
		{
			sendErrorBroadcast(pError.getMessage(), "PlayerManager - onCreate");
		}
    }
	
	@Override
	public void onDestroy()
	{
		// The destroy lock is released in the finally block before the wake lock is let go and the
		// looper is quit, so those last steps run unguarded.
		mDestroyLock.lock();
		
		try
		{
			Log.i("NAP", "Shutting Down PlayerManager.");
			
			super.onDestroy();

			// Set mShuttingDown flag to True
			mShuttingDown = true;
			
			// Update the notification for the shutdown
			performNotification();
			
			// Unregister the AudioChangeListener
			try
			{
				unregisterReceiver(audioChangeListener);
				// Each receiver is set to null after it is unregistered, and any failure is
				// swallowed, so a receiver that was never registered does not stop the shutdown.
				audioChangeListener = null;
			}
			catch(Exception pError2)
			{
				
			}
	        
	        // Unregister the Shutdown Receiver
	        try
	        {
		        unregisterReceiver(shutdownReceiver);
				shutdownReceiver = null;
	        }
	        catch(Exception pError2)
	        {
	       
	        }

	        // Unregister the Sleep Shutdown Receiver
	        try
	        {
				unregisterReceiver(sleepShutdownReceiver);
				sleepShutdownReceiver = null;
	        }
	        catch(Exception pError2)
	        {
	        	
	        }

	        // Unregister the Request Song Preload Receiver
			try
			{
				unregisterReceiver(preloadReceiver);
				preloadReceiver = null;
			}
			catch(Exception pError2)
			{
				
			}
	        
			// Unregister for media key events
			unregisterMediaKeyEvent();
			
			// Save the Current Playlist
			savePlaylistNoThread(true, "", false);
			
	        // Unintialize the Equalizer
	        Equalizer.uninitialize(false);
	        
	        // Unitialize the Visualizer
	        VisualizerManager.uninitialize();
	        
	        // Destroy Google Chromecast
	        Chromecast.uninitialize();
	        
	        // Unload
	        unload();
	        
	        // Clear the Cached Widget Bitmap
			CachedWidgetBitmap.clear();
	        
	        // Streaming teardown, the database close and clearing the static references happen
	        // under the playlist IO lock, so the progress timer cannot read mCurrentSong while it
	        // is being set to null.
	        synchronized(mPlaylistIOLock)
	        {
	        	try
	        	{
		        	if(mStreaming != null)
		        	{
		        		Streaming.stopRunning();
		        		
		        		try
		        		{
		        			mStreaming.interrupt();
		        		}
		        		catch(Exception e)
		        		{
		        			
		        		}
		        		
		        		Streaming.unload();
		        	}
	        	}
	        	catch(Exception e)
	        	{
	        		
	        	}

	        	// This is static, so it stays null until the next onCreate builds a new instance.
	        	mStreaming = null;
	        	
	        	// If the Database is Open
	        	if(mPlaylistDB != null && mPlaylistDB.isOpen() == true)
	        	{
	        		// Close database
	        		mPlaylistDB.close();
	        	}
	        	
				mPlaylistDB = null;

				// Null the Reference to the Current Song Object
				mCurrentSong = null;
				mAppContext = null;
	        	
	        	// Cancel and Purge the Sleep Timer, If Active
	        	if(mSleepTimer != null)
	        	{
	        		mSleepTimer.cancel();
	        		mSleepTimer.purge();
	        		mSleepTimer = null;
	        		mSleepTimerStartTime = -1;
	        	}
	        	
	        	// Cancel and Purge the Shutdown Timer
	        	mShutdownTimer.cancel();
	    		mShutdownTimer.purge();
	    		mShutdownTimer = null;
	    		
	    		// Cancel and Purge the Progress Timer
    			mProgressTimer.cancel();
    			mProgressTimer.purge();
    			mProgressTimer = null;
    			
	    		// If the WifiLock is acquired, release the lock
	    		if(mWifiLock != null && mWifiLock.isHeld())
	    		{
	    			mWifiLock.release();
	    		}

	    		
				try
				{
		    		stopForegroundWrapper();
				}
				catch(Exception e)
				{
					
				}
				
				// stopSelf runs while the service is already in onDestroy.
				stopSelf();

				Log.i("NAP", "Shut Down PlayerManager.");
	        }
		}
		catch(Exception pError)
		{
			sendErrorBroadcast(pError.getMessage(), "PlayerManager - onDestroy");
		}
		finally
		{
    		// If the WifiLock is acquired, release the lock
			if(mWifiLock != null && mWifiLock.isHeld())
			{
				// Repeats the release above so the wifi lock is still let go when an exception
				// skipped the try body.
				mWifiLock.release();
			}
			
			mDestroyLock.unlock();
			
			// If the WakeLock Exists and is Held, Release it.
			if(mWakeLock != null && mWakeLock.isHeld())
			{
				mWakeLock.release();
				mWakeLock = null;
			}
			
			mCurrentNotification = null;
			
			// Clear the Notification Manager
			mNM = null;
			
			// Quit the Looper
			if(mServiceLooper != null)
			{
				mServiceLooper.quit();
				mServiceLooper = null;
				mServiceHandler = null;
			}
			
			// Set Service Running to false
			if(NAPActivity.mInterfaceRunning == false && WebBrowserActivity.mInterfaceRunning == false && TransferActivity.mInterfaceRunning == false && DeviceInfo.isRemoteNetworkServiceRunning(this) == false && isSynchronizationServiceRunning() == false && WidgetLargeActivity.mInterfaceRunning == false && WidgetActivity.mInterfaceRunning == false)
			{
				mServiceRunning = false;
				
				SkinManager.unload();
				
				// Exit
				System.exit(0);
			}
			else
			{
				mServiceRunning = false;
			}
		}
	}
	
    @Override
    public void onHandleIntent(Intent pIntent)
    {
		// Delivered with start ID 0 rather than the real ID, so processStartCommand cannot tell
		// which start request it is handling.
		processStartCommand(pIntent, 0);
    }
    
    @Override
	public void onStart(Intent pIntent, int pStartID) 
	{
    	try
    	{
			if(mServiceHandler != null)
			{
				Message msg = mServiceHandler.obtainMessage();
				msg.arg1 = pStartID;
				msg.obj = pIntent;
				mServiceHandler.sendMessage(msg);
			}
    	}
    	catch(Exception pError)
    	{
    		sendErrorBroadcast(pError.getMessage(), "PlayerManager - onStart");
    	}
	}
	
	/**
	 * onStart and onStartCommand do not call the IntentService versions; each start is posted to
	 * this class's own handler thread instead. If onCreate failed before the handler existed, the
	 * request is dropped without notice.
	 */
	@Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartID) 
    {
		try
		{
	        if(mServiceHandler != null)
	        {
		        Message lMessage = mServiceHandler.obtainMessage();
		        lMessage.arg1 = pStartID;
		        lMessage.obj = pIntent;
		        mServiceHandler.sendMessage(lMessage);
	        }
		}
		catch(Exception pError)
		{
			sendErrorBroadcast(pError.getMessage(), "PlayerManager - onStartCommand");
		}
		
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-acquires the locks and timers.
        return START_STICKY;
    }
}
