package com.zenvavex.nap;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IntentService that holds playback, playlist and notification state; most fields are static so
 * every instance and thread shares one playlist, current song and streaming object.
 */
public class PlayerManager extends IntentService {
	private static final String APP_SAVE_DIRECTORY = "/Android/data/com.zenvavex.nap/files";
	public static final String APP_TEMP_PLAYLIST = "/last_playlist.npl";
	/**
	 * Empty string marks a song with no album art.
	 */
	public static final String NO_ALBUM_ART = "";
	/**
	 * The constant name spells "CURRNET"; references must match that spelling.
	 */
	public static final String CURRNET_SONG_STATE = "SONG_STATE";
	public static final String NAVIGATION_MODE = "NAVIGATION_MODE";
	public static final String NAVIGATION_SELECTION = "NAVIGATION_SELECTION";
	public static final String NAVIGATION_SELECTION_ALBUM = "NAVIGATION_SELECTION_ALBUM";
	public static final String NAVIGATION_INFO_ALBUM_ART = "NAVIGATION_INFO_ALBUM_ART";
	public static final String ARTIST_SONG_COUNT = "ARTIST_SONG_COUNT";
	public static final String CURRENT_SONG_FILENAME = "FILENAME";
	public static final String CURRENT_SONG_FILE_SIZE = "FILE_SIZE";
	public static final String CURRENT_SONG_COMPILATION = "COMPILATION";
	public static final String CURRENT_SONG_TITLE = "TITLE";
	public static final String CURRENT_SONG_ARTIST = "ARTIST";
	public static final String CURRENT_SONG_ALBUM = "ALBUM";
	public static final String CURRENT_SONG_ALBUM_ARTIST = "ALBUM_ARTIST";
	public static final String CURRENT_SONG_DATE = "DATE";
	public static final String CURRENT_SONG_YEAR = "YEAR";
	public static final String CURRENT_SONG_ALBUM_ART_PATH = "ARTWORK_PATH";
	public static final String CURRENT_SONG_COMPOSER = "COMPOSER";
	public static final String CURRENT_SONG_WRITER = "WRITER";
	public static final String CURRENT_SONG_DURATION = "DURATION";
	public static final String CURRENT_SONG_TRACK_NUMBER = "TRACK_NUMBER";
	public static final String CURRENT_SONG_DISC_NUMBER  = "DISC_NUMBER";
	public static final String CURRENT_SONG_GENRE  = "GENRE";
	public static final String CURRENT_SONG_BIT_RATE  = "BIT_RATE";
	public static final String CURRENT_SONG_PROGRESS_MAX  = "PROGRESS_MAX";
	public static final String CURRENT_SONG_PROGRESS_CURRENT  = "PROGRESS_CURRENT";
	public static final String DESTINATION_FOLDER  = "DESTINATION_FOLDER";
	public static final String SONG_COUNT = "SONG_COUNT";
	public static final String ALBUM_ART_PATH = "ALBUM_ART_PATH";
	public static final String NETWORK_SONGS = "NETWORK_SONGS";
	public static final String MESSAGE_PLAY = "PLAY";
	public static final String MESSAGE_PAUSE = "PAUSE";
	public static final String MESSAGE_SEEK = "SEEK";
	public static final String MESSAGE_NEXT = "NEXT";
	public static final String MESSAGE_PREVIOUS = "PREVIOUS";
	public static final String MESSAGE_STOP = "STOP";
	public static final String MESSAGE_REQUEST_ENQUEUED = "REQUEST_ENQUEUED";
	public static final String MESSAGE_REQUEST_PLAYLIST = "REQUEST_PLAYLIST";
	public static final String MESSAGE_REQUEST_STREAMING_PRELOAD_SONG = "REQUEST_STREAMING_PRELOAD_SONG";
	public static final String MESSAGE_REQUEST_STREAMING_LAN_PRELOAD_SONG = "REQUEST_STREAMING_LAN_PRELOAD_SONG";
	public static final String MESSAGE_REQUEST_STREAMING_STOP_IF_USING_MOBILE_INTERNET = "REQUEST_STREAMING_STOP_IF_USING_MOBILE_INTERNET";
	public static final String MESSAGE_REQUEST_PLAYLIST_ENTRY = "REQUEST_PLAYLIST_ENTRY";
	public static final String MESSAGE_REQUEST_DOWNLOAD_TO_DEVICE = "REQUEST_DOWNLOAD_TO_DEVICE";
	public static final String MESSAGE_REQUEST_DOWNLOAD_TO_DEVICE_ALBUM = "REQUEST_DOWNLOAD_TO_DEVICE_ALBUM";
	public static final String MESSAGE_REQUEST_NAVIGATION_CHANGE = "REQUEST_NAVIGATION_CHANGE";
	public static final String MESSAGE_REQUEST_NAVIGATION_CHANGE_USE_ALL = "REQUEST_NAVIGATION_CHANGE_USE_ALL";
	public static final String MESSAGE_REQUEST_NAVIGATION_DISPLAY_CURRENT_SONG = "REQUEST_NAVIGATION_DISPLAY_CURRENT_SONG";
	public static final String MESSAGE_REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG = "REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG";
	public static final String MESSAGE_REQUEST_NAVIGATION_SWITCH_ALBUM_MODE = "REQUEST_NAVIGATION_SWITCH_ALBUM_MODE";
	public static final String MESSAGE_REQUEST_NAVIGATION_SWITCH_BACK_TO_ALBUM_MODE = "REQUEST_NAVIGATION_SWITCH_BACK_TO_ALBUM_MODE";
	public static final String MESSAGE_REQUEST_CURRENT_SONG_STATE = "CURRENT_SONG_STATE";
	public static final String MESSAGE_REQUEST_CURRENT_SONG_REFRESH = "CURRENT_SONG_REFRESH";
	public static final String MESSAGE_REQUEST_CURRENT_SONG = "CURRENT_SONG";
	public static final String MESSAGE_REQUEST_UNAPPLY_VISUALIZER = "REQUEST_UNAPPLY_VISUALIZER";
	public static final String MESSAGE_REQUEST_UNAPPLY_VISUALIZER_IF_NOT_IN_USE = "REQUEST_UNAPPLY_VISUALIZER_IF_NOT_IN_USE";
	public static final String MESSAGE_REQUEST_APPLY_VISUALIZER = "REQUEST_APPLY_VISUALIZER";
	public static final String MESSAGE_REQUEST_APPLY_VISUALIZER_IF_NOT_ALREADY_APPLIED = "REQUEST_APPLY_VISUALIZER_IF_NOT_ALREADY_APPLIED";
	public static final String MESSAGE_REQUEST_APPLY_EQUALIZER = "REQUEST_APPLY_EQUALIZER";
	public static final String MESSAGE_REQUEST_AUDIO_FOCUS = "REQUEST_AUDIO_FOCUS";
	public static final String MESSAGE_SET_CURRENT_VOLUME = "SET_CURRENT_VOLUME";
	public static final String MESSAGE_SONG_PREPARED = "SONG_PREPARED";
	public static final String MESSAGE_UPDATE_WIDGET = "UPDATE_WIDGET";
	public static final String MESSAGE_UPDATE_WIDGET_LARGE = "UPDATE_WIDGET_LARGE";
	public static final String MESSAGE_UPDATE_WIDGET_BOTH = "UPDATE_WIDGET_BOTH";
	public static final String MESSAGE_UPDATE_WIDGET_NOT_RUNNING = "UPDATE_WIDGET_NOT_RUNNING";
	public static final String MESSAGE_STREAMING_DELETE_CACHE = "STREAMING_DELETE_CACHE";
	public static final String MESSAGE_UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION";
	public static final String MESSAGE_CHANGE_PLAYLIST_LOGIN = "CHANGE_PLAYLIST_LOGIN";
	public static final String MESSAGE_CHANGE_PLAYLIST_NETWORK_ADDRESS = "CHANGE_PLAYLIST_NETWORK_ADDRESS";
	public static final String MESSAGE_RELOAD_CURRENT_SONG = "RELOAD_CURRENT_SONG";
	public static final String MESSAGE_OPEN_PLAYLIST = "OPEN_PLAYLIST";
	public static final String MESSAGE_NEW_PLAYLIST = "NEW_PLAYLIST";
	public static final String MESSAGE_SAVE_PLAYLIST = "SAVE_PLAYLIST";
	public static final String MESSAGE_SAVE_DEFAULT_PLAYLIST = "SAVE_DEFAULT_PLAYLIST";
	public static final String MESSAGE_ENQUEUE_SINGLE = "ENQUEUE_SINGLE";
	public static final String MESSAGE_ENQUEUE_MULTI = "ENQUEUE_MULTI";
	public static final String MESSAGE_ENQUEUE_ALBUM = "ENQUEUE_ALBUM";
	public static final String MESSAGE_DEQUEUE_SINGLE = "DEQUEUE_SINGLE";
	public static final String MESSAGE_DEQUEUE_MULTI = "DEQUEUE_MULTI";
	public static final String MESSAGE_DEQUEUE_ALBUM = "DEQUEUE_ALBUM";
	public static final String MESSAGE_DEQUEUE_ALL = "DEQUEUE_ALL";
	public static final String MESSAGE_MOVE_SINGLE = "MOVE_SONG";
	public static final String MESSAGE_MOVE_MULTI = "MOVE_MULTI_SONG";
	public static final String MESSAGE_REMOVE_SINGLE = "REMOVE_SONG";
	public static final String MESSAGE_REMOVE_MULTI = "REMOVE_MULTI_SONG";
	/**
	 * The string value spells "MUTLI"; senders and receivers must use this constant rather than
	 * retyping the text.
	 */
	public static final String MESSAGE_DELETE_MULTI = "DELETE_MUTLI_SONG";
	public static final String MESSAGE_VIEW_SONG_URI = "VIEW_SONG_URI";
	public static final String MESSAGE_REMOVE_ARTIST = "REMOVE_ARTIST";
	public static final String MESSAGE_REMOVE_ALBUM = "REMOVE_ALBUM";
	public static final String MESSAGE_REMOVE_GENRE = "REMOVE_GENRE";
	public static final String MESSAGE_REMOVE_YEAR = "REMOVE_YEAR";
	public static final String MESSAGE_UPDATE_PLAYLIST_ENTRY = "UPDATE_PLAYLIST_ENTRY";
	public static final String MESSAGE_UPDATE_PLAYLIST_ENTRY_TAGS = "UPDATE_PLAYLIST_ENTRY_TAGS";
	public static final String MESSAGE_UPDATE_PLAYLIST_FILE_LOCATION = "UPDATE_PLAYLIST_FILE_LOCATION";
	public static final String MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY = "MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY";
	public static final String MESSAGE_ADD_SONGS_NO_UPDATE = "ADD_SONGS_NO_UPDATE";
	public static final String MESSAGE_ADD_SONGS_NO_UPDATE_NO_TAGS = "ADD_SONGS_NO_UPDATE_NO_TAGS";
	public static final String MESSAGE_ADD_SONGS_WHEN_PLAYLIST_EMPTY = "ADD_SONGS_PLAYLIST_EMPTY";
	public static final String MESSAGE_ADD_SONGS = "ADD_SONGS";
	public static final String MESSAGE_ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS = "ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS";
	public static final String MESSAGE_ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS = "ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS";
	public static final String MESSAGE_ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE = "ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE";
	public static final String MESSAGE_ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS = "ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS";
	public static final String MESSAGE_ADD_SONGS_REFRESH_ALL_TAGS = "ADD_SONGS_REFRESH_ALL_TAGS";
	public static final String MESSAGE_ADD_SONGS_REFRESH_TAGS_START_INDEX = "ADD_SONGS_REFRESH_TAGS_START_INDEX";
	public static final String MESSAGE_REFRESH_SONG_TAGS = "REFRESH_SONG_TAGS";
	public static final String MESSAGE_RETRIEVE_EXTENDED_TAGS = "RETRIEVE_EXTENDED_TAGS";
	public static final String MESSAGE_SET_PLAYLIST_MODE = "SET_PLAYLIST_MODE";
	public static final String MESSAGE_CYCLE_PLAYLIST_MODE = "CYCLE_PLAYLIST_MODE";
	public static final String MESSAGE_SWITCH_SONG_PLAYING_STATE = "SWITCH_SONG_PLAYING_STATE";
	public static final String MESSAGE_REQUEST_SLEEP_TIMER_REMAINING = "REQUEST_SLEEP_TIMER_REMAINING";
	public static final String MESSAGE_EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE = "EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE";
	public static final String MESSAGE_SET_SLEEP_TIMER = "SET_SLEEP_TIMER";
	public static final String MESSAGE_EXIT_IF_NOT_PLAYING = "EXIT_IF_NOT_PLAYING";
	public static final String MESSAGE_EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING = "EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING";
	public static final String MESSAGE_EXIT_IF_NOT_PLAYING_AND_SYNCING_NOT_RUNNING = "EXIT_IF_NOT_PLAYING_AND_SYNCING_NOT_RUNNING";
	public static final String MESSAGE_REQUEST_PLAYLIST_MODE = "REQUEST_PLAYLIST_MODE";
	public static final String MESSAGE_NO_ACTION = "NO_ACTION";
	public static final String MESSAGE_SONG_REPEAT = "SONG_REPEAT";
	public static final String MESSAGE_SONG_REPEAT_A = "SONG_REPEAT_A";
	public static final String MESSAGE_SONG_REPEAT_B = "SONG_REPEAT_B";
	public static final String MESSAGE_REQUEST_SONG_REPEAT_MODE = "REQUEST_SONG_REPEAT_MODE";
	public static final String MESSAGE_SEEK_ADJUST = "SEEK_ADJUST";
	public static final String MENU_REPEAT_AB_CLEAR = "SONG_REPEAT_AB_CLEAR";
	public static final String MESSAGE_TARGET_INDEX = "TARGET_INDEX";
	public static final String MESSAGE_PLAYLIST = "PLAYLIST";
	public static final String MESSAGE_PLAYLIST_CURRENT_PLAYING = "PLAYING_INDEX";
	public static final String MESSAGE_REQUEST_PLAYLIST_IO_STATE = "REQUEST_PLAYLIST_IO_STATE";
	public static final String MESSAGE_REQUEST_PLAYLIST_NETWORK_ADDRESSES = "GET_PLAYLIST_NETWORK_ADDRESSES";
	public static final String MESSAGE_REQUEST_PLAYLIST_LOGINS = "GET_PLAYLIST_LOGINS";
	public static final String MESSAGE_REQUEST_CURRENT_PLAYLIST_TAG_REFRESH = "REQUEST_PLAYLIST_TAG_REFRESH";
	public static final String NEW_PLAYLIST_ADDRESS = "NEW_PLAYLIST_ADDRESS";
	public static final String NEW_PLAYLIST_LOGIN = "NEW_PLAYLIST_LOGIN";
	
	public static final String INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN = "INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN";
	public static final String INTENT_FILTER_REQUEST_STREAMING_LAN_PRELOAD_SONG = "INTENT_FILTER_REQUEST_STREAMING_LAN_PRELOAD_SONG";
	public static final String INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG = "INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG";

	public static final int NOTIFICATION_ID = 101;

	/**
	 * Inactivity before an automatic shutdown: 2 * 60 * 1000 = 120000 ms, two minutes.
	 */
	private static final long SHUTDOWN_INACTIVITY_INTERVAL = 2 * 60 * 1000;
	/**
	 * Shorter wait, 60000 ms, used once a shutdown has been requested.
	 */
	private static final long SHUTDOWN_INACTIVITY_INTERVAL_REQUESTED_SHUTDOWN = 1 * 60 * 1000;
	/**
	 * Longer wait, 360000 ms, six minutes, applied while the user interface is running.
	 */
	private static final long SHUTDOWN_INTERFACE_RUNNING_INACTIVITY_INTERVAL = 6 * 60 * 1000;
	/**
	 * Extra milliseconds added to sleep timer calculations.
	 */
	private static final int SLEEP_TIMER_FUDGE = 1500;
	/**
	 * Volatile so that other threads see a shutdown in progress without taking a lock.
	 */
	public static volatile boolean mShuttingDown = false;
	private static final int TAG_REFRESH_NO_START_INDEX = -1;
	/**
	 * Set when the class loads, so the inactivity countdown starts from class initialisation
	 * rather than service start.
	 */
	private static long mLastActivityTime = new Date().getTime();
	private static boolean mCreatedNewPlaylist = false;
	private static PlaylistDatabase mPlaylistDB = null;
	private static volatile boolean mPlaylistIO = false;
	private static volatile boolean mPlaylistLoading = false;
	/**
	 * A counter rather than a flag, so overlapping saves can each be tracked.
	 */
	private static volatile int mPlaylistSaving = 0;
	public static volatile boolean mServiceRunning = false;
	private static CurrentSong mCurrentSong = null;
	private static Context mAppContext = null;
	private static Streaming mStreaming = Streaming.createStreaming();
	/**
	 * Volatile only guarantees visibility; increments from several threads are not atomic.
	 */
	private static volatile int mThreadCounter = 0;

	/**
	 * Shared by all instances because it guards static state.
	 */
	private static Lock mLock = new ReentrantLock();

	/**
	 * Every notification state constant has the value 0, so comparing them cannot tell the states
	 * apart.
	 */
	public static final int NOTIFICATION_LOADING = 0;
	public static final int NOTIFICATION_UNKNOWN = 0;
	public static final int NOTIFICATION_PLAYING = 0;
	public static final int NOTIFICATION_PAUSED = 0;
	public static final int NOTIFICATION_AWAITING_SELECTION = 0;
	public static final int NOTIFICATION_LOGIN = 0;
	public static final int NOTIFICATION_SAVING = 0;
	public static final int NOTIFICATION_IDLE = 0;
	public static final int NOTIFICATION_IDLE_START = 0;
	public static final int NOTIFICATION_BUFFERING = 0;
	public static final int NOTIFICATION_ERROR = 0;

	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;

	private NotificationManager mNM;
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Parameter types used to look up setForeground(boolean) by reflection.
	 */
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
			boolean.class };
	/**
	 * Parameter types used to look up startForeground(int, Notification) by reflection.
	 */
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	/**
	 * Parameter types used to look up stopForeground(boolean) by reflection.
	 */
	private static final Class<?>[] mStopForegroundSignature = new Class[] {
			boolean.class };

	private PlayerMessageHandler mServiceHandler;
	private Timer mShutdownTimer = null;
	private Looper mServiceLooper;

	private Timer mProgressTimer = null;
	private Timer mSleepTimer = null;

	/**
	 * -1 marks that no sleep timer has been started.
	 */
	private long mSleepTimerStartTime = -1l;
	private boolean mRequestedShutdown = false;
	/**
	 * Starts empty so the first notification text always differs from the previous one.
	 */
	private String mPreviousNotifcationText = "";

	private MusicIntentReceiver audioChangeListener = new MusicIntentReceiver();
	private PowerManager.WakeLock mWakeLock = null;
	private WifiManager.WifiLock mWifiLock = null;

	/**
	 * Instance monitor for playlist IO, separate from the static lock.
	 */
	private Object mPlaylistIOLock = new Object();

	public PlayerManager() {
		// The name given to IntentService identifies its worker thread.
		super("PlayerManagerService");
	}

	private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try {
				// Playback state is released before leaving the foreground and stopping, so
				// stopSelf does not run while resources are still held.
				unload();
				stopForegroundWrapper();
				stopSelf();
			} catch (Exception e) {
				// Any failure during shutdown is reported by broadcast instead of propagating out
				// of onReceive.
				sendErrorBroadcast(e.getMessage(), "shutdownReceiver");
			}
		}
	};

	private BroadcastReceiver sleepShutdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try {
				Log.i("NAP", "Sleep Shutdown Request Received.");
				// Unlike the general shutdown receiver, this path does not call unload before
				// stopping.
				stopForegroundWrapper();
				stopSelf();
			} catch (Exception e) {
				sendErrorBroadcast(e.getMessage(), "sleepShutdownReceiver");
			}
		}
	};

	private BroadcastReceiver preloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try {
				// Preload requests arriving by broadcast are forwarded as a preload broadcast for
				// the next network song.
				sendPreloadNextNetworkSongBroadcast();
			} catch (Exception e) {
				sendErrorBroadcast(e.getMessage(), "preloadReceiver");
			}
		}
	};

	private Notification mCurrentNotification = null;
	/**
	 * Argument arrays are allocated once and refilled on each reflective call.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	/**
	 * Separate lock for destroy handling, distinct from the shared static lock.
	 */
	private Lock mDestroyLock = new ReentrantLock();

	/**
	 * Invokes the given method reflectively on this service, logging any
	 * failure. Does nothing if the method is null.
	 */
	void invokeMethod(Method pMethod, Object[] pArgs) {
		// A null method means that API was not found, so the call is silently skipped rather than
		// thrown.
		if (pMethod != null) {
			try {
				// The method is invoked on this service; failures inside it or access errors are
				// only logged, so callers cannot tell whether the call took effect.
				pMethod.invoke(this, pArgs);
			} catch (InvocationTargetException e) {
				Log.w("NAP", "Unable to invoke method", e);
			} catch (IllegalAccessException e) {
				Log.w("NAP", "Unable to invoke method", e);
			}
		}
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundWrapper(int id, Notification notification) {
		// When startForeground was resolved it is the only path taken; the early return keeps
		// setForeground and a separate notify call from also running.
		if (mStartForeground != null) {
			// The argument array is reused across calls, so concurrent callers would overwrite
			// each other's id and notification before invoke runs.
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		// ensure we are back to foreground as much as possible in older OS
		mSetForegroundArgs[0] = Boolean.TRUE;
		if (mSetForeground != null) {
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}

		// Without startForeground the notification is posted directly; a null manager or null
		// notification means nothing is shown.
		if (mNM != null) {
			if (notification != null) {
				mNM.notify(id, notification);
			}
		}
	}
}
