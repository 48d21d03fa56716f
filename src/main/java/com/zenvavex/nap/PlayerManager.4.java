package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Android service that dispatches playback, playlist, widget, sleep-timer and visualizer commands,
 * each named by the intent action. Its state is static, so it outlives one service instance and is
 * shared across restarts of the process's service.
 */
public class PlayerManager extends IntentService {

	// ================================================================
	// Class Elements
	// ================================================================
	private static long mLastActivityTime = new Date().getTime();
	// for playlist creation
	private static PlaylistDatabase mPlaylistDB = null;
	// for loading and saving
	private static volatile boolean mPlaylistIO = false;
	/**
	 * Save progress has three states as read by REQUEST_PLAYLIST_IO_STATE: 0 means idle, 1 and any
	 * other value report different save phases.
	 */
	private static volatile int mPlaylistSaving = 0;
	private static volatile boolean mPlaylistLoading = false;
	// reference to current song
	private static CurrentSong mCurrentSong = null;
	// app context
	private static Context mAppContext = null;
	// Streaming Thread
	private static Streaming mStreaming = Streaming.createStreaming();
	// Locks
	private static Lock mLock = new ReentrantLock ();
	// Sleep Timer
	private Timer mSleepTimer = null;
	/**
	 * -1 means no sleep timer is running. REQUEST_SLEEP_TIMER_REMAINING answers only when this
	 * differs from -1.
	 */
	private long mSleepTimerStartTime = -1;
	// guards shutdown checks against playlist IO
	private Object mPlaylistIOLock = new Object();
	
	
	// ================================================================
	// Procedure Implementation
	// ================================================================
	private int processStartCommand(Intent pIntent, int pStartID) {	
		// Any exception thrown by a command is caught below and reported as an error broadcast, so
		// the service never crashes on a bad intent.
		try {
			// if intent is null, then return the START NOT STICKY FLAG
			if(pIntent == null || pIntent.getAction() == null)
			{
				// Returning START_NOT_STICKY here and at the end means the system does not restart
				// the service with a null intent after killing it.
				return START_NOT_STICKY;
			}
			
			// Plain UPDATE_WIDGET refreshes do not count as user activity, so widget polling alone
			// does not keep the last-activity time fresh.
			if(!pIntent.getAction().equals("UPDATE_WIDGET"))
				mLastActivityTime = new Date().getTime(); 
			
	    	// The three EXIT_IF_* checks are separate ifs, not part of the dispatch chain below.
	    	// Even when the service stops itself, execution continues and the later steps still
	    	// run for this intent.
	    	if(pIntent.getAction().equals("EXIT_IF_NOT_PLAYING"))
	    	{
	    		// Holding the playlist IO lock makes the "is anything playing" check and the stop
	    		// act as one step against code that synchronizes on the same object.
	    		synchronized(mPlaylistIOLock) {
		    		Log.i("NAP", "PlayerManager Received Shutdown Request.");
					// Stops when nothing is playing or queued to play, or when there is no current
					// song at all.
					if((!isPlayingOrWillPlay() || mCurrentSong == null)) {
						stopForegroundWrapper();
						stopSelf();
					}
	    		}
	    	}
	    	// Same as above, but also requires that the activity has reported its interface as not
	    	// running.
	    	if(pIntent.getAction().equals("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING"))
	    	{
	    		synchronized(mPlaylistIOLock) {
		    		Log.i("NAP", "PlayerManager Received Shutdown Request.");
					// Reads a static flag on NAPActivity. The service stays alive while the
					// interface is up, even if idle.
					if(((!isPlayingOrWillPlay() || mCurrentSong == null)) && (!NAPActivity.mInterfaceRunning)) {
						stopForegroundWrapper();
						stopSelf();
					}
	    		}
	    	}
	    	// Adds a third condition: the synchronization service must not be running.
	    	if(pIntent.getAction().equals("EXIT_IF_NOT_PLAYING_AND_SYNCING_NOT_RUNNING"))
	    	{
	    		Log.i("NAP", "PlayerManager Received Shutdown Request.");
	    		
				// Despite its m prefix, this is a local flag set by scanning the running services.
				boolean mServiceRunning = false;
    		    
        		ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        		// Integer.MAX_VALUE asks for every running service, so SynchronizationManager
        		// cannot be missed because of a result limit. The match is by fully qualified
        		// class name, so renaming or moving that class breaks this check silently.
        		for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            	    if("com.zenvavex.nap.SynchronizationManager".equals(service.service.getClassName())) {
            	    	mServiceRunning = true;
            	    	break;
        			}
        		}
        		
        		if(!mServiceRunning){ 
    	    		synchronized(mPlaylistIOLock) {
    					if(((!isPlayingOrWillPlay() || mCurrentSong == null)) && (!NAPActivity.mInterfaceRunning)) {
    						stopForegroundWrapper();
    						stopSelf();
    					}
    	    		}
        		}
	    	}

			// Restarts the streaming thread when it is missing or has died. A Thread cannot be
			// started twice, so a new instance is created before start() is called.
			try {
				if(mStreaming == null || (mStreaming != null && !mStreaming.isAlive())) {
					mStreaming = Streaming.createStreaming();
					// Reload runs on the static Streaming state before the new thread starts. If
					// mAppContext is still null here, the value passed is null.
					Streaming.reload(mAppContext);
					mStreaming.start();
				}
			}catch(Exception p_Ex) {
				// Streaming failures are only logged, so the rest of the command still runs. The
				// trailing space avoids logging a bare null message.
				Log.e("NAP", p_Ex.getMessage() + " ");
			}
			
			// if the playlist database doesn't exist, create it first thing
			if(mPlaylistDB == null) {
				// initialize the PlaylistDatabase
				mPlaylistDB = new PlaylistDatabase(this);
				// open it
				mPlaylistDB.open();
				// The relative song index is rebuilt only when the database object is first
				// created, not when an existing one is merely reopened.
				mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
			}
			else if(mPlaylistDB.isOpen() == false)
				mPlaylistDB.open();
			
			// this command may have been started to post a specific action, if it is play, simply use the play function
			if(pIntent.getAction().equals("PLAY"))
			{
				// The PLAY extra picks a specific playlist entry. Without it, play() resumes the
				// current state.
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("PLAY"))
					play(pIntent.getExtras().getInt("PLAY"), false);
				else
					play();
			}
			else if(pIntent.getAction().equals("PAUSE"))
				pause();
			else if(pIntent.getAction().equals("NEXT"))
				next();
			else if(pIntent.getAction().equals("PREVIOUS"))
				previous();
			else if(pIntent.getAction().equals("SEEK")) {
				// SEEK and SEEK_ADJUST are ignored when their int extra is absent, rather than
				// seeking to the default value 0.
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SEEK"))
					seek(pIntent.getExtras().getInt("SEEK"));
			}
			else if(pIntent.getAction().equals("SEEK_ADJUST")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SEEK_ADJUST"))
					seekAdjust(pIntent.getExtras().getInt("SEEK_ADJUST"));
			}
			else if(pIntent.getAction().equals("SWITCH_SONG_PLAYING_STATE"))
				switchPlaying();
			else if(pIntent.getAction().equals("UPDATE_WIDGET_BOTH"))
				updateWidgets();
			else if(pIntent.getAction().equals("UPDATE_WIDGET"))
				updateWidgetSmall();
			else if(pIntent.getAction().equals("UPDATE_WIDGET_LARGE"))
				updateWidgetLarge();
			else if(pIntent.getAction().equals("UPDATE_WIDGET_NOT_RUNNING")) {
				// Widgets are refreshed first. Then a shutdown check is scheduled, so a service
				// started only to draw widgets exits if nothing plays.
				updateWidgets();
				// The check fires about 5000 ms later with RTC, not RTC_WAKEUP. If the device is
				// asleep, the check waits until it wakes.
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				if(am != null) {
					Intent i = new Intent(this, PlayerManager.class);
					i.setAction("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING");
					// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent. Repeated
					// requests replace the pending check instead of stacking several.
					PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					long triggerTime = System.currentTimeMillis() + 5000;
					// OS will not wake up to execute this task
					am.set(AlarmManager.RTC, triggerTime, pi);
				}
			}
			else if(pIntent.getAction().equals("UPDATE_NOTIFICATION"))
			{
				// The notification is rebuilt before the widgets, so both show the same song
				// state.
				performNotification();
				updateWidgets();
			}
			else if(pIntent.getAction().equals("SET_SLEEP_TIMER")) {
				// The sleep timer value is read from preferences in minutes. 0 means the timer is
				// off.
				int sleepTimer = NAPPreferences.getSleepTimer(mAppContext);
				// first we clear the sleep timer if set
				if(mSleepTimer != null) {
					// The old timer is cancelled and purged before any new one is made, so at most
					// one sleep timer exists.
					mSleepTimer.cancel();
					mSleepTimer.purge();
					mSleepTimer = null;
					mSleepTimerStartTime = -1;
				}
				if(sleepTimer != 0) {
					Log.i("NAP", "Sleep Timer Set for " + sleepTimer + " mins");
					// The start time is recorded before the timer is created. Remaining time is
					// later measured from this moment.
					mSleepTimerStartTime = new Date().getTime();
					makeSleepTimer(sleepTimer);
					if(mAppContext!=null) {
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_SLEEP_TIMER");
						// The broadcast carries milliseconds plus a 1500 ms margin. For example,
						// 30 min gives 30*60*1000 + 1500 = 1801500. The 1500L makes the sum a
						// long. The int product itself overflows only above about 35791 minutes.
						newIntent.putExtra("NAP_INTENT_FILTER_SLEEP_TIMER", (sleepTimer * 60 * 1000) + 1500L);
						mAppContext.sendBroadcast(newIntent);
					}
				}
				else if(mAppContext!=null) {
					// A zero timer is broadcast too, so listeners can clear any countdown they
					// show.
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_SLEEP_TIMER");
					// Here 0 is an int extra, while the set and remaining paths put a long under
					// the same key.
					newIntent.putExtra("NAP_INTENT_FILTER_SLEEP_TIMER", 0);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			else if(pIntent.getAction().equals("REQUEST_SLEEP_TIMER_REMAINING")) {
				// The preference is read again on each request. If it was cleared to 0 after the
				// timer was set, nothing is sent.
				if(mSleepTimerStartTime != -1 && NAPPreferences.getSleepTimer(mAppContext) != 0) {
					// This is elapsed time. The next two lines turn it into remaining time. For
					// example, a 10 min timer set 4 min ago gives 600000 - 240000 = 360000, and
					// 361500 is sent with the margin.
					long timeRemaining = new Date().getTime() - mSleepTimerStartTime;
					int sleepTimer = NAPPreferences.getSleepTimer(mAppContext) * 60 * 1000;
					timeRemaining = sleepTimer - timeRemaining;
					if(mAppContext!=null) {
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_SLEEP_TIMER");
						newIntent.putExtra("NAP_INTENT_FILTER_SLEEP_TIMER", 1500 + timeRemaining);
						mAppContext.sendBroadcast(newIntent);
					}
				}
			}
			else if(pIntent.getAction().equals("SONG_PREPARED"))
				songPrepared();
			else if(pIntent.getAction().equals("ENQUEUE_ALBUM")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("ENQUEUE_ALBUM"))
					enqueueAlbum(pIntent.getExtras().getIntArray("ENQUEUE_ALBUM"));
			}
			else if(pIntent.getAction().equals("DEQUEUE_ALBUM")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("DEQUEUE_ALBUM"))
					dequeueAlbum(pIntent.getExtras().getIntArray("DEQUEUE_ALBUM"));
			}
			else if(pIntent.getAction().equals("ENQUEUE_SINGLE")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("ENQUEUE_SINGLE"))
					enqueue(pIntent.getExtras().getInt("ENQUEUE_SINGLE"));
			}
			else if(pIntent.getAction().equals("ENQUEUE_MULTI")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("ENQUEUE_MULTI"))
					enqueue(pIntent.getExtras().getIntArray("ENQUEUE_MULTI"));
			}
			else if(pIntent.getAction().equals("DEQUEUE_SINGLE")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("DEQUEUE_SINGLE"))
					dequeue(pIntent.getExtras().getInt("DEQUEUE_SINGLE"));
			}
			else if(pIntent.getAction().equals("DEQUEUE_MULTI")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("DEQUEUE_MULTI"))
					dequeue(pIntent.getExtras().getIntArray("DEQUEUE_MULTI"));
			}
			else if(pIntent.getAction().equals("DEQUEUE_ALL"))
				dequeueAll();
			else if(pIntent.getAction().equals("REMOVE_MULTI_SONG")){
				// All of these playlist edits are dropped, not queued, while mPlaylistIO is set.
				// They are not replayed later, so callers must not count on them taking effect.
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REMOVE_MULTI_SONG"))
					{
						remove(pIntent.getExtras().getIntArray("REMOVE_MULTI_SONG"));
					}
				}
			}
			else if(pIntent.getAction().equals("REMOVE_SONG")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REMOVE_SONG"))
					{
						remove(pIntent.getExtras().getInt("REMOVE_SONG"));
					}
				}
			}
			else if(pIntent.getAction().equals("DELETE_MUTLI_SONG")){
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("DELETE_MUTLI_SONG"))
					{
						delete(pIntent.getExtras().getIntArray("DELETE_MUTLI_SONG"));
					}
				}
			}
			else if(pIntent.getAction().equals("REMOVE_GENRE")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REMOVE_GENRE"))
						removeGenre(pIntent.getExtras().getIntArray("REMOVE_GENRE"));
				}
			}
			else if(pIntent.getAction().equals("REMOVE_YEAR")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REMOVE_YEAR"))
						removeYear(pIntent.getExtras().getIntArray("REMOVE_YEAR"));
				}
			}
			else if(pIntent.getAction().equals("REMOVE_ARTIST")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REMOVE_ARTIST"))
						removeArtist(pIntent.getExtras().getIntArray("REMOVE_ARTIST"));
				}
			}
			else if(pIntent.getAction().equals("REMOVE_ALBUM")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REMOVE_ALBUM"))
						removeAlbum(pIntent.getExtras().getIntArray("REMOVE_ALBUM"));
				}
			}
			else if(pIntent.getAction().equals("MOVE_MULTI_SONG")) {
				if(!mPlaylistIO) {
					// A move is carried out only when both the source and TARGET_INDEX extras are
					// present.
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("MOVE_MULTI_SONG") && pIntent.getExtras().containsKey("TARGET_INDEX"))
						move(pIntent.getExtras().getIntArray("MOVE_MULTI_SONG"), pIntent.getExtras().getInt("TARGET_INDEX"));
				}
			}
			else if(pIntent.getAction().equals("MOVE_SONG")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("MOVE_SONG") && pIntent.getExtras().containsKey("TARGET_INDEX"))
						move(pIntent.getExtras().getInt("MOVE_SONG"), pIntent.getExtras().getInt("TARGET_INDEX"));
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS"))
			{
				// The three ADD_SONGS variants differ only in the two booleans passed: whether to
				// update and whether to read tags. A missing file array is ignored.
				if(pIntent.getExtras()!=null)
				{
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS");
					boolean refreshAllTags = pIntent.getExtras().getBoolean("ADD_SONGS_REFRESH_ALL_TAGS", false);
					// -1 is the default, meaning no start index was given for the tag refresh.
					int refreshTagsStartIndex = pIntent.getExtras().getInt("ADD_SONGS_REFRESH_TAGS_START_INDEX", -1);
					if(arrFiles != null)
						addSongs(arrFiles, true, true, refreshAllTags, refreshTagsStartIndex);
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_NO_UPDATE"))
			{
				if(pIntent.getExtras()!=null)
				{
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS_NO_UPDATE");
					boolean refreshAllTags = pIntent.getExtras().getBoolean("ADD_SONGS_REFRESH_ALL_TAGS", false);
					int refreshTagsStartIndex = pIntent.getExtras().getInt("ADD_SONGS_REFRESH_TAGS_START_INDEX", -1);
					if(arrFiles != null)
						addSongs(arrFiles, false, true, refreshAllTags, refreshTagsStartIndex);
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_NO_UPDATE_NO_TAGS"))
			{
				if(pIntent.getExtras()!=null)
				{
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS_NO_UPDATE_NO_TAGS");
					boolean refreshAllTags = pIntent.getExtras().getBoolean("ADD_SONGS_REFRESH_ALL_TAGS", false);
					int refreshTagsStartIndex = pIntent.getExtras().getInt("ADD_SONGS_REFRESH_TAGS_START_INDEX", -1);
					if(arrFiles != null)
						addSongs(arrFiles, false, false, refreshAllTags, refreshTagsStartIndex);
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS"))
			{
				if(pIntent.getExtras()!=null)
				{
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS");
					if(arrFiles != null)
						addSongsUnique(arrFiles, false, false, false);
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_PLAYLIST_EMPTY"))
			{
				if(pIntent.getExtras()!=null)
				{
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS_PLAYLIST_EMPTY");
					if(arrFiles != null)
					{
						// This repeats the lazy database creation, though the shared block above
						// has already created it on this path.
						if(mPlaylistDB == null) {
							mPlaylistDB = new PlaylistDatabase(this);
							mPlaylistDB.open();
							mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
						}

						boolean refreshAllTags = pIntent.getExtras().getBoolean("ADD_SONGS_REFRESH_ALL_TAGS", false);
						int refreshTagsStartIndex = pIntent.getExtras().getInt("ADD_SONGS_REFRESH_TAGS_START_INDEX", -1);

						// Songs are added only if the playlist is empty, so repeating this intent
						// cannot duplicate the initial content.
						if(mPlaylistDB.GetSongCount() == 0)
							addSongs(arrFiles, true, true, refreshAllTags, refreshTagsStartIndex);
					}
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS"))
			{
				if(pIntent.getExtras()!=null)
				{
					// Local files always come from the ADD_SONGS extra. The network list comes
					// from the extra named after the action. Both arrays are required.
					String[] arrLocalFiles = pIntent.getExtras().getStringArray("ADD_SONGS");
					String[] arrNetworkFiles = pIntent.getExtras().getStringArray("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS");
					if(arrLocalFiles != null && arrNetworkFiles != null) {
						addSongsOrChangeNetworkAddress(arrLocalFiles, arrNetworkFiles, true, true);
					}
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS"))
			{
				if(pIntent.getExtras()!=null)
				{
					String[] arrLocalFiles = pIntent.getExtras().getStringArray("ADD_SONGS");
					String[] arrNetworkFiles = pIntent.getExtras().getStringArray("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS");
					if(arrLocalFiles != null && arrNetworkFiles != null) {
						addSongsOrChangeNetworkAddress(arrLocalFiles, arrNetworkFiles, false, true);
					}
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE"))
			{
				if(pIntent.getExtras()!=null)
				{
					String[] arrLocalFiles = pIntent.getExtras().getStringArray("ADD_SONGS");
					String[] arrNetworkFiles = pIntent.getExtras().getStringArray("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE");
					if(arrLocalFiles != null && arrNetworkFiles != null) {
						addSongsOrChangeNetworkAddress(arrLocalFiles, arrNetworkFiles, false, false);
					}
				}
			}
			else if(pIntent.getAction().equals("VIEW_SONG_URI")) {
				if(pIntent.getExtras() != null)
				{
					String currentFile = pIntent.getExtras().getString("VIEW_SONG_URI");
					// An empty path is skipped. A null path still passes this test and reaches
					// addSongNoThread.
					if(!"".equals(currentFile))
					{
						// if playlist database is null, create it first
						if(mPlaylistDB == null) {
							// initialize the PlaylistDatabase
							mPlaylistDB = new PlaylistDatabase(this);
							// open it
							mPlaylistDB.open();
							mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
						}
						
						// This adds the song on the calling thread instead of a worker thread.
						// That lets the song be in the playlist before this command returns.
						addSongNoThread(new String[] { currentFile }, true, true, true);
					}
				}
			}
			else if(pIntent.getAction().equals("REQUEST_ENQUEUED"))
				sendEnqueued();
			else if(pIntent.getAction().equals("REQUEST_PLAYLIST_ENTRY"))
			{
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_PLAYLIST_ENTRY"))
					sendPlaylistEntry(pIntent.getExtras().getInt("REQUEST_PLAYLIST_ENTRY"));
			}
			else if(pIntent.getAction().equals("MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY"))
			{
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY"))
					sendPlaylistEntryAndRetrieveFileTags(pIntent.getExtras().getInt("MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY"));
			}
			else if(pIntent.getAction().equals("RETRIEVE_EXTENDED_TAGS"))
			{
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("RETRIEVE_EXTENDED_TAGS"))
					sendExtendedFileTags(pIntent.getExtras().getInt("RETRIEVE_EXTENDED_TAGS"));
			}
			else if(pIntent.getAction().equals("REQUEST_PLAYLIST"))
				sendPlaylist();
			else if(pIntent.getAction().equals("REQUEST_PLAYLIST_IO_STATE")) {
				// The IO flags are read under mLock, so the reported states form one consistent
				// snapshot.
				mLock.lock();
				try {
					// The IO state is sent as several separate broadcasts: a loading report first,
					// then a second loading report while general IO runs, then two save-phase
					// reports chosen by mPlaylistSaving.
					if(mPlaylistLoading)
						sendPlaylistIOState(false, false, true, true);
					else
						sendPlaylistIOState(false, false, false, false);
					
					if(mPlaylistIO)
						sendPlaylistIOState(false, false, true, true);
					if(mPlaylistSaving == 0) {
						sendPlaylistIOState(true, false, false, false);
						sendPlaylistIOState(true, true, false, false);
					}
					else if(mPlaylistSaving == 1) {
						sendPlaylistIOState(true, false, false, false);
						sendPlaylistIOState(true, true, true, false);
					}
					else {
						sendPlaylistIOState(true, false, true, false);
						sendPlaylistIOState(true, true, false, false);
					}
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("GET_PLAYLIST_LOGINS"))
				sendPlaylistLogins();
			else if(!mPlaylistIO && pIntent.getAction().equals("CHANGE_PLAYLIST_LOGIN"))
			{
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("NEW_PLAYLIST_LOGIN") && pIntent.getExtras().containsKey("CHANGE_PLAYLIST_LOGIN"))
					changePlaylistLogin(pIntent.getExtras().getString("CHANGE_PLAYLIST_LOGIN"), pIntent.getExtras().getString("NEW_PLAYLIST_LOGIN"));
			}
			else if(!mPlaylistIO && pIntent.getAction().equals("GET_PLAYLIST_NETWORK_ADDRESSES"))
				sendPlaylistNetworkAddresses();
			else if(pIntent.getAction().equals("CHANGE_PLAYLIST_NETWORK_ADDRESS"))
			{
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("NEW_PLAYLIST_ADDRESS") && pIntent.getExtras().containsKey("CHANGE_PLAYLIST_NETWORK_ADDRESS"))
						changePlaylistNetworkAddress(pIntent.getExtras().getString("CHANGE_PLAYLIST_NETWORK_ADDRESS"), pIntent.getExtras().getString("NEW_PLAYLIST_ADDRESS"));
				}
			}
			else if(pIntent.getAction().equals("UPDATE_PLAYLIST_ENTRY"))
			{
				if(!mPlaylistIO) {
					// Every tag extra must be present. A partial update is dropped entirely rather
					// than applied with missing fields.
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("NEW_PLAYLIST_ADDRESS") && pIntent.getExtras().containsKey("ARTIST") && pIntent.getExtras().containsKey("ALBUM") && pIntent.getExtras().containsKey("TITLE") && pIntent.getExtras().containsKey("GENRE") && pIntent.getExtras().containsKey("YEAR") && pIntent.getExtras().containsKey("UPDATE_PLAYLIST_ENTRY"))
						changePlaylistEntry(pIntent.getExtras().getInt("UPDATE_PLAYLIST_ENTRY"), pIntent.getExtras().getString("NEW_PLAYLIST_ADDRESS"), pIntent.getExtras().getString("ARTIST"), pIntent.getExtras().getString("ALBUM"), pIntent.getExtras().getString("TITLE"), pIntent.getExtras().getString("GENRE"), pIntent.getExtras().getString("YEAR"));
				}
			}
			else if(pIntent.getAction().equals("REFRESH_SONG_TAGS"))
			{
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REFRESH_SONG_TAGS"))
					refreshSongTags(pIntent.getExtras().getString("REFRESH_SONG_TAGS"));
			}
			else if(pIntent.getAction().equals("UPDATE_PLAYLIST_ENTRY_TAGS"))
			{
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("ARTIST") && pIntent.getExtras().containsKey("ALBUM") && pIntent.getExtras().containsKey("TITLE") && pIntent.getExtras().containsKey("GENRE") && pIntent.getExtras().containsKey("YEAR") && pIntent.getExtras().containsKey("UPDATE_PLAYLIST_ENTRY_TAGS"))
						changePlaylistEntryTags(pIntent.getExtras().getLong("UPDATE_PLAYLIST_ENTRY_TAGS"), pIntent.getExtras().getString("ARTIST"), pIntent.getExtras().getString("ALBUM"), pIntent.getExtras().getString("TITLE"), pIntent.getExtras().getString("GENRE"), pIntent.getExtras().getString("YEAR"));
				}
			}
			else if(pIntent.getAction().equals("UPDATE_PLAYLIST_FILE_LOCATION"))
			{
				// This guard checks only mPlaylistLoading, not mPlaylistIO, so file locations can
				// change during other IO such as saving.
				if(!mPlaylistLoading) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("NEW_PLAYLIST_ADDRESS") && pIntent.getExtras().containsKey("UPDATE_PLAYLIST_FILE_LOCATION"))
						changePlaylistFileLocation(pIntent.getExtras().getString("UPDATE_PLAYLIST_FILE_LOCATION"), pIntent.getExtras().getString("NEW_PLAYLIST_ADDRESS"));
				}
			}
			else if(pIntent.getAction().equals("CURRENT_SONG_REFRESH")) {
				// The current song is accessed under mLock. The broadcasts run after the lock is
				// released, so they do not hold it.
				mLock.lock();
				try {	
					if(mCurrentSong != null)
						mCurrentSong.populateTags();
				}finally {
					mLock.unlock();
				}
				sendCurrentSong(true);
				sendCurrentSongProgress(false);
			}
			else if(pIntent.getAction().equals("REQUEST_PLAYLIST_TAG_REFRESH")) {
				// With no extra, -1 is passed to refreshPlaylistTags.
				if(mPlaylistDB!=null && mAppContext!=null) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_PLAYLIST_TAG_REFRESH"))
						refreshPlaylistTags(pIntent.getExtras().getInt("REQUEST_PLAYLIST_TAG_REFRESH"));
					else
						refreshPlaylistTags(-1);
				}
			}
			else if(pIntent.getAction().equals("REQUEST_STREAMING_LAN_PRELOAD_SONG")) {
				sendPreloadNextLANSongBroadcast();
			}
			else if(pIntent.getAction().equals("REQUEST_STREAMING_PRELOAD_SONG")) {
				sendPreloadNextNetworkSongBroadcast();
			}
			else if(pIntent.getAction().equals("REQUEST_STREAMING_STOP_IF_USING_MOBILE_INTERNET")) {
				if(mStreaming != null)
					mStreaming.stopStreamingIfUsingMobileInternet();
			}
			else if(pIntent.getAction().equals("REQUEST_AUDIO_FOCUS")) {
				mLock.lock();
				try {
					if(mCurrentSong != null)
						mCurrentSong.requestAudioFocus();
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("REQUEST_APPLY_EQUALIZER")) {
				mLock.lock();
				try {
					if(mCurrentSong != null)
						mCurrentSong.applyEqualizer();
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("REQUEST_APPLY_VISUALIZER_IF_NOT_ALREADY_APPLIED")) {
				mLock.lock();
				try {
					if(mCurrentSong != null) {
						if(!VisualizerManager.isApplied()) {
							mCurrentSong.applyVisualizer();
							Log.i("NAP", "Visualizer Applied to Media Player.");
						}
					}
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("REQUEST_APPLY_VISUALIZER")) {
				mLock.lock();
				try {
					if(mCurrentSong != null) { 
						mCurrentSong.applyVisualizer();
						Log.i("NAP", "Visualizer Applied to Media Player.");
					}
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("REQUEST_UNAPPLY_VISUALIZER")) {
				mLock.lock();
				try {
					if(mCurrentSong != null) {
						mCurrentSong.unapplyVisualizer();
						Log.i("NAP", "Visualizer Removed.");
					}
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("REQUEST_UNAPPLY_VISUALIZER_IF_NOT_IN_USE")) {
				mLock.lock();
				try {
					if(mCurrentSong != null) {
						// While the visualizer is enabled or its activity is showing, the method
						// returns early. The finally block still releases mLock.
						if(NAPPreferences.getShowVisualizer(mAppContext) || NAPPreferences.getShowingVisualizerActivity(mAppContext))
							return START_NOT_STICKY;
						mCurrentSong.unapplyVisualizer();
						Log.i("NAP", "Visualizer Removed.");
					}
				}finally {
					mLock.unlock();
				}
			}
			else if(pIntent.getAction().equals("REQUEST_NAVIGATION_DISPLAY_CURRENT_SONG")) {
				if(!mPlaylistIO) 
					changeNavigationModeToCurrentSong();
			}
			else if(pIntent.getAction().equals("REQUEST_NAVIGATION_CHANGE")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_NAVIGATION_CHANGE") && pIntent.getExtras().containsKey("NAVIGATION_SELECTION") && pIntent.getExtras().containsKey("NAVIGATION_SELECTION_ALBUM"))
						changeNavigationMode(pIntent.getExtras().getInt("REQUEST_NAVIGATION_CHANGE"), pIntent.getExtras().getString("NAVIGATION_SELECTION"), pIntent.getExtras().getString("NAVIGATION_SELECTION_ALBUM"), false);
				}
			}
			else if(pIntent.getAction().equals("REQUEST_NAVIGATION_CHANGE_USE_ALL")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_NAVIGATION_CHANGE_USE_ALL") && pIntent.getExtras().containsKey("NAVIGATION_SELECTION") && pIntent.getExtras().containsKey("NAVIGATION_SELECTION_ALBUM"))
						changeNavigationMode(pIntent.getExtras().getInt("REQUEST_NAVIGATION_CHANGE_USE_ALL"), pIntent.getExtras().getString("NAVIGATION_SELECTION"), pIntent.getExtras().getString("NAVIGATION_SELECTION_ALBUM"), true);
				}
			}
			else if(pIntent.getAction().equals("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE"))
						switchNavigationMode(pIntent.getExtras().getInt("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE"));
				}
			}
			else if(!mPlaylistIO && pIntent.getAction().equals("REQUEST_NAVIGATION_SWITCH_BACK_TO_ALBUM_MODE")) {
				switchBackToAlbumNavigationMode();
			}
			else if(!mPlaylistIO && pIntent.getAction().equals("REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG")) {
				switchNavigationToCurrentSong();
			}
			else if(pIntent.getAction().equals("REQUEST_DOWNLOAD_TO_DEVICE")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_DOWNLOAD_TO_DEVICE") && pIntent.getExtras().containsKey("DESTINATION_FOLDER"))
					sendDownloadToDevice(pIntent.getExtras().getIntArray("REQUEST_DOWNLOAD_TO_DEVICE"), pIntent.getExtras().getString("DESTINATION_FOLDER"));
			}
			else if(pIntent.getAction().equals("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM") && pIntent.getExtras().containsKey("DESTINATION_FOLDER"))
					sendDownloadToDeviceAlbum(pIntent.getExtras().getIntArray("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM"), pIntent.getExtras().getString("DESTINATION_FOLDER"));
			}
			else if(pIntent.getAction().equals("STREAMING_DELETE_CACHE")) {
				// deleteCacheFiles is static, so the null check only gates whether the call is
				// made.
				if(mStreaming != null) 
					Streaming.deleteCacheFiles(false);
			}
			else if(pIntent.getAction().equals("CURRENT_SONG")) {
				sendCurrentSong(true);
				sendCurrentSongProgress(false);
			}
			else if(pIntent.getAction().equals("CURRENT_SONG_STATE"))
				sendCurrentSongState();
			else if(pIntent.getAction().equals("NEW_PLAYLIST"))
				newPlaylist();
			else if(pIntent.getAction().equals("SAVE_PLAYLIST")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SAVE_PLAYLIST"))
					savePlaylist(false, pIntent.getExtras().getString("SAVE_PLAYLIST"));
			}
			else if(pIntent.getAction().equals("SAVE_DEFAULT_PLAYLIST"))
				savePlaylist(true, "");
			else if(pIntent.getAction().equals("OPEN_PLAYLIST")) {
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("OPEN_PLAYLIST"))
						loadPlaylist(false, pIntent.getExtras().getString("OPEN_PLAYLIST"));
				}
			}
			else if(!mPlaylistIO && pIntent.getAction().equals("CYCLE_PLAYLIST_MODE"))
				cyclePlaylistMode();
			else if(!mPlaylistIO && pIntent.getAction().equals("SET_PLAYLIST_MODE")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SET_PLAYLIST_MODE"))
					setPlaylistMode(pIntent.getExtras().getInt("SET_PLAYLIST_MODE"));
			}
			else if(pIntent.getAction().equals("REQUEST_PLAYLIST_MODE"))
				sendCurrentModes();
			else if(pIntent.getAction().equals("REQUEST_SONG_REPEAT_MODE"))
				sendCurrentModes();
			else if(pIntent.getAction().equals("SONG_REPEAT")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SONG_REPEAT"))
					setRepeatEntireSong(pIntent.getExtras().getBoolean("SONG_REPEAT"));
			}
			else if(pIntent.getAction().equals("SONG_REPEAT_A")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SONG_REPEAT_A"))
					setRepeatA(pIntent.getExtras().getBoolean("SONG_REPEAT_A"));
				else
					setRepeatA();
			}
			else if(pIntent.getAction().equals("SONG_REPEAT_B")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SONG_REPEAT_B"))
					setRepeatB(pIntent.getExtras().getBoolean("SONG_REPEAT_B"));
				else
					setRepeatB();
			}
			else if(pIntent.getAction().equals("SONG_REPEAT_AB_CLEAR"))
				clearRepeatAB();
			else if(pIntent.getAction().equals("SET_CURRENT_VOLUME")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SET_CURRENT_VOLUME"))
				{
				    @SuppressWarnings("unused")
					int newVolume = pIntent.getExtras().getInt("SET_CURRENT_VOLUME");
				    mLock.lock();
					try {
						if(mCurrentSong != null)
							mCurrentSong.setVolume();
					}finally {
						mLock.unlock();
					}
				}
			}
			else if(pIntent.getAction().equals("RELOAD_CURRENT_SONG"))
				reloadCurrentSong();
			else if(pIntent.getAction().equals("STOP"))
			{
				// Unlike the EXIT_IF_* requests, STOP shuts the service down unconditionally.
				Log.i("NAP", "PlayerManager Received Shutdown Request.");
				stopForegroundWrapper();
				stopSelf();
			}
		}catch(Exception p_Ex) {
			// Only the exception message is forwarded, and it may be null.
			sendErrorBroadcast(p_Ex.getMessage(), "processStartCommand");
		}
		return START_NOT_STICKY;
	}
}
