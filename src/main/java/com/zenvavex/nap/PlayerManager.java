/*
 * Runs the player as a long-lived Android service. Start requests from the UI, widgets,
 * notification buttons, alarms and its own timers are posted to a background handler thread, and
 * processStartCommand dispatches each one by its action string to playback, queue, playlist, tag,
 * navigation, widget and sleep-timer routines. Shared state sits in static fields: the playlist
 * database, the current song, the streaming object and the app context. The static reentrant mLock
 * guards song and database edits, and the mPlaylistIOLock monitor plus volatile flags guard
 * loading, saving, adding and tag refreshes. Results reach the UI as broadcasts, and most changes
 * end by resending the playlist or the current song, refreshing the notification and widgets, and
 * storing state in the database. Long jobs run on short-lived threads, most of them counted in
 * mThreadCounter, and a one-minute timer stops the service once it is idle, nothing plays and no
 * counted work is in flight.
 */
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
import android.app.PendingIntent;
import android.content.ComponentName;
import android.media.AudioManager;
import android.view.View;
import android.widget.RemoteViews;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import java.util.List;
import java.util.TimerTask;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.os.IBinder;
import java.io.File;
import java.util.LinkedList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

// Core Android Service for periodic, blocking, cross-thread, asynchronous activities
// that may or may not interact with the Main Activity
/**
 * IntentService that holds playback, playlist and notification state; most fields are static so
 * every instance and thread shares one playlist, current song and streaming object.
 * <p>
 * Android service that dispatches playback, playlist, widget, sleep-timer and visualizer commands,
 * each named by the intent action. Its state is static, so it outlives one service instance and is
 * shared across restarts of the process's service.
 */
public class PlayerManager extends IntentService {
	private static final String APP_SAVE_DIRECTORY = "/Android/data/com.zenvavex.nap/files";
	/**
	 * File name of the serialized default playlist. loadPlaylistNoThread builds the same name as a
	 * literal when it converts that file into the database, so the two values must stay equal.
	 */
	public static final String APP_TEMP_PLAYLIST = "/last_playlist.npl";
	public static final String NO_ALBUM_ART = "";
	/**
	 * From here to NETWORK_SONGS the constants are extra keys carried on request and broadcast
	 * intents. processStartCommand and the send methods write the same strings as literals, so
	 * changing a value here also means changing every matching literal below.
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
	/**
	 * From here down, the MESSAGE_ values are intent actions matched in processStartCommand and
	 * PlayerMessageHandler. Many actions also name the extra that carries their argument; SEEK,
	 * for example, carries its position under the key SEEK. Several values differ from their
	 * constant names, such as CURRENT_SONG_STATE or GET_PLAYLIST_LOGINS, so senders should use the
	 * constants rather than guess a string from the name.
	 */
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
	 * The value is spelled DELETE_MUTLI_SONG, and processStartCommand compares against exactly
	 * that literal, both as the action and as the key of the index array, so senders must use this
	 * constant rather than retyping the text.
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
	/**
	 * Unlike its siblings, this action string keeps the MESSAGE_ prefix, and it is also the extra
	 * key holding the playlist index whose file tags are re-read before the entry is sent back.
	 */
	public static final String MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY = "MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY";
	public static final String MESSAGE_ADD_SONGS_NO_UPDATE = "ADD_SONGS_NO_UPDATE";
	public static final String MESSAGE_ADD_SONGS_NO_UPDATE_NO_TAGS = "ADD_SONGS_NO_UPDATE_NO_TAGS";
	public static final String MESSAGE_ADD_SONGS_WHEN_PLAYLIST_EMPTY = "ADD_SONGS_PLAYLIST_EMPTY";
	public static final String MESSAGE_ADD_SONGS = "ADD_SONGS";
	public static final String MESSAGE_ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS = "ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS";
	public static final String MESSAGE_ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS = "ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS";
	public static final String MESSAGE_ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE = "ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS_NO_UPDATE";
	public static final String MESSAGE_ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS = "ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS_NO_TAGS";
	/**
	 * These two are extra keys, not actions: the ADD_SONGS family reads them with defaults false
	 * and -1, and a true refresh flag makes AddSongsThread re-read tags from the given start index
	 * once the new songs are in the database.
	 */
	public static final String MESSAGE_ADD_SONGS_REFRESH_ALL_TAGS = "ADD_SONGS_REFRESH_ALL_TAGS";
	public static final String MESSAGE_ADD_SONGS_REFRESH_TAGS_START_INDEX = "ADD_SONGS_REFRESH_TAGS_START_INDEX";
	public static final String MESSAGE_REFRESH_SONG_TAGS = "REFRESH_SONG_TAGS";
	public static final String MESSAGE_RETRIEVE_EXTENDED_TAGS = "RETRIEVE_EXTENDED_TAGS";
	/**
	 * SET_PLAYLIST_MODE carries an int under its own key; CYCLE_PLAYLIST_MODE carries nothing and
	 * steps the stored mode through 0, 1 and 2 and back to 0.
	 */
	public static final String MESSAGE_SET_PLAYLIST_MODE = "SET_PLAYLIST_MODE";
	public static final String MESSAGE_CYCLE_PLAYLIST_MODE = "CYCLE_PLAYLIST_MODE";
	public static final String MESSAGE_SWITCH_SONG_PLAYING_STATE = "SWITCH_SONG_PLAYING_STATE";
	public static final String MESSAGE_REQUEST_SLEEP_TIMER_REMAINING = "REQUEST_SLEEP_TIMER_REMAINING";
	/**
	 * The sleep timer starts the service with this action so that PlayerMessageHandler shows the
	 * expiry toast and then stops the service.
	 */
	public static final String MESSAGE_EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE = "EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE";
	public static final String MESSAGE_SET_SLEEP_TIMER = "SET_SLEEP_TIMER";
	/**
	 * Each EXIT action stops the service only when nothing is playing or about to play; the longer
	 * ones also require the main activity to be closed, and one of them also requires that
	 * SynchronizationManager is not running.
	 */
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
	/**
	 * Despite the MENU prefix this is an ordinary action; processStartCommand routes it to
	 * clearRepeatAB, which drops both the A and the B repeat points of the current song.
	 */
	public static final String MENU_REPEAT_AB_CLEAR = "SONG_REPEAT_AB_CLEAR";
	/**
	 * Extra key for the destination index of MOVE_SONG and MOVE_MULTI_SONG; both the indexes and
	 * the target must be present or the move request is ignored.
	 */
	public static final String MESSAGE_TARGET_INDEX = "TARGET_INDEX";
	public static final String MESSAGE_PLAYLIST = "PLAYLIST";
	/**
	 * Extra key of the highlighted row in playlist and current-song broadcasts; -1 means that no
	 * row should be marked in the view the UI is showing.
	 */
	public static final String MESSAGE_PLAYLIST_CURRENT_PLAYING = "PLAYING_INDEX";
	/**
	 * Answered in processStartCommand with a burst of NAP_RECEIVE_PLAYLIST_IO_STATE broadcasts
	 * that report loading, general IO and save progress, one flag combination per broadcast.
	 */
	public static final String MESSAGE_REQUEST_PLAYLIST_IO_STATE = "REQUEST_PLAYLIST_IO_STATE";
	public static final String MESSAGE_REQUEST_PLAYLIST_NETWORK_ADDRESSES = "GET_PLAYLIST_NETWORK_ADDRESSES";
	public static final String MESSAGE_REQUEST_PLAYLIST_LOGINS = "GET_PLAYLIST_LOGINS";
	public static final String MESSAGE_REQUEST_CURRENT_PLAYLIST_TAG_REFRESH = "REQUEST_PLAYLIST_TAG_REFRESH";
	/**
	 * Extra keys for the replacement value in the CHANGE_PLAYLIST actions; NEW_PLAYLIST_ADDRESS is
	 * also required by UPDATE_PLAYLIST_ENTRY and UPDATE_PLAYLIST_FILE_LOCATION as the new file
	 * location.
	 */
	public static final String NEW_PLAYLIST_ADDRESS = "NEW_PLAYLIST_ADDRESS";
	public static final String NEW_PLAYLIST_LOGIN = "NEW_PLAYLIST_LOGIN";
	
	/**
	 * onCreate registers receivers for the sleep shutdown and network preload broadcasts; the LAN
	 * preload is reached only as the service action REQUEST_STREAMING_LAN_PRELOAD_SONG, not
	 * through a receiver.
	 */
	public static final String INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN = "INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN";
	public static final String INTENT_FILTER_REQUEST_STREAMING_LAN_PRELOAD_SONG = "INTENT_FILTER_REQUEST_STREAMING_LAN_PRELOAD_SONG";
	public static final String INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG = "INTENT_FILTER_REQUEST_STREAMING_PRELOAD_SONG";

	/**
	 * ID of the single ongoing notification. performNotification, stopForegroundWrapper, unload
	 * and onCreate pass the literal 101, so this constant and those literals must stay equal.
	 */
	public static final int NOTIFICATION_ID = 101;

	/**
	 * 2 * 60 * 1000 = 120000 ms, 1 * 60 * 1000 = 60000 ms and 6 * 60 * 1000 = 360000 ms;
	 * exitOnInactivity compares the idle time against these same figures written as literals.
	 */
	private static final long SHUTDOWN_INACTIVITY_INTERVAL = 2 * 60 * 1000;
	private static final long SHUTDOWN_INACTIVITY_INTERVAL_REQUESTED_SHUTDOWN = 1 * 60 * 1000;
	private static final long SHUTDOWN_INTERFACE_RUNNING_INACTIVITY_INTERVAL = 6 * 60 * 1000;
	/**
	 * Margin added to every remaining-time figure sent to the UI; processStartCommand adds the
	 * literal 1500 rather than reading this constant.
	 */
	private static final int SLEEP_TIMER_FUDGE = 1500;
	/**
	 * Set true at the start of onDestroy and false in onCreate. While true, createNotification
	 * shows the shutting-down text and refreshPlaylistTagsNoThreadNoLock skips the tag pass.
	 */
	public static volatile boolean mShuttingDown = false;
	/**
	 * A start index of -1, or any value up to 0, makes refreshPlaylistTagsNoThreadNoLock refresh
	 * every song instead of a tail of the playlist; processStartCommand passes the literal -1.
	 */
	private static final int TAG_REFRESH_NO_START_INDEX = -1;
	/**
	 * Set when the class loads, so the inactivity countdown starts from class initialisation
	 * rather than service start.
	 */
	// Keeps track of the last activity this service completed
	private static long mLastActivityTime = new Date().getTime();
	/**
	 * Set by newPlaylist, reset to false in onCreate, and read from outside through
	 * hasCreatedNewPlaylist.
	 */
	private static boolean mCreatedNewPlaylist = false;
	/**
	 * Created lazily by several commands and replaced by loadPlaylistNoThread; onDestroy closes it
	 * and sets it to null, so code reached later must check it or recreate it.
	 */
	private static PlaylistDatabase mPlaylistDB = null;
	/**
	 * Volatile because these flags are read under the notification lock but may be set from other
	 * threads.
	 * Set and cleared around saves and song adds; it is only a flag, and mutual exclusion comes
	 * from mPlaylistIOLock.
	 */
	// Flags current Playlist IO activity
	private static volatile boolean mPlaylistIO = false;
	/**
	 * Tells loading from saving while mPlaylistIO is set; the remove-by-genre, year, artist and
	 * album methods also raise it so the notification reads as loading.
	 */
	private static volatile boolean mPlaylistLoading = false;
	/**
	 * Save progress has three states as read by REQUEST_PLAYLIST_IO_STATE: 0 means idle, 1 and any
	 * other value report different save phases.
	 * Only the values 0 and 2 are ever written here: 2 while a file save is in progress, and 0
	 * again when the save ends, whether it succeeded or failed.
	 */
	private static volatile int mPlaylistSaving = 0;
	/**
	 * Raised in onCreate and cleared at the end of onDestroy on both branches; other classes read
	 * it to learn whether the player service is alive.
	 */
	public static volatile boolean mServiceRunning = false;
	/**
	 * Null means nothing is loaded; the notification, widgets, broadcasts and shutdown checks all
	 * treat a null song as not playing.
	 */
	private static CurrentSong mCurrentSong = null;
	// We need this for loading album art and getting sharedpreferences
	private static Context mAppContext = null;
	/**
	 * Built when the class loads and started in onCreate. processStartCommand replaces it with a
	 * new instance whenever isAlive() reports false, and onDestroy interrupts it and sets it to
	 * null.
	 */
	private static Streaming mStreaming = Streaming.createStreaming();
	/**
	 * Volatile only guarantees visibility; increments from several threads are not atomic.
	 */
	// This counter helps us determine if there are any threads running - it prevents service from terminating
	private static volatile int mThreadCounter = 0;

	/**
	 * Shared by all instances because it guards static state.
	 * Guards the song and database edits made outside playlist I/O; ReentrantLock lets a holder
	 * call other methods that take the same lock without deadlocking.
	 */
	// Lock used by worker threads
	private static Lock mLock = new ReentrantLock();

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

	/**
	 * Reflective handles for the media-button calls, looked up once and kept in static fields so
	 * later service instances in the same process reuse them.
	 */
	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;

	/**
	 * Set in onCreate and set back to null by unload and onDestroy; performNotification does
	 * nothing while it is null.
	 */
	private NotificationManager mNM;
	/**
	 * Looked up by reflection in onCreate. mStartForeground and mStopForeground stay null where
	 * the platform lacks those methods, and that null selects the fallback branches in the two
	 * wrappers.
	 */
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Exact parameter types for the getMethod lookups; a mismatch would make the lookup throw
	 * NoSuchMethodException and leave the matching handle null.
	 */
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
			boolean.class };
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class<?>[] mStopForegroundSignature = new Class[] {
			boolean.class };

	/**
	 * Handler on a background HandlerThread. Both start entry points post each intent here, so
	 * commands run one at a time, in arrival order, off the main thread.
	 */
	private PlayerMessageHandler mServiceHandler;
	/**
	 * Fires every 60000 ms, starting 60000 ms after onCreate, to run exitOnInactivity; cancelled
	 * and purged in onDestroy.
	 */
	private Timer mShutdownTimer = null;
	/**
	 * Looper of the HandlerThread; onDestroy quits it, which ends that thread once its queue is
	 * drained.
	 */
	private Looper mServiceLooper;

	/**
	 * Sends a progress broadcast every 251 ms while the current song plays, so the UI seek bar
	 * moves without polling the service.
	 */
	private Timer mProgressTimer = null;
	// Timer that allows you to automatically exit the program after a specified time
	private Timer mSleepTimer = null;

	/**
	 * -1 marks that no sleep timer has been started.
	 * -1 means no sleep timer is running. REQUEST_SLEEP_TIMER_REMAINING answers only when this
	 * differs from -1.
	 */
	private long mSleepTimerStartTime = -1l;
	// Set when a shutdown has been requested
	private boolean mRequestedShutdown = false;
	/**
	 * Starts empty so the first notification text always differs from the previous one, and so
	 * the first non-null ticker text is always posted.
	 */
	private String mPreviousNotifcationText = "";

	/**
	 * Registered for AudioManager.ACTION_AUDIO_BECOMING_NOISY in onCreate, unregistered and set to
	 * null in onDestroy.
	 */
	private MusicIntentReceiver audioChangeListener = new MusicIntentReceiver();
	/**
	 * Partial wake lock taken in onCreate and released in onDestroy, keeping the CPU running while
	 * the screen is off so playback and timers continue.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Full-mode WiFi lock taken in onCreate and released in onDestroy, keeping the WiFi radio
	 * awake for network songs while the service lives.
	 */
	private WifiManager.WifiLock mWifiLock = null;

	/**
	 * Instance monitor for playlist IO, separate from the static lock.
	 * An instance field, so it only serialises saves, clears and adds made through the same
	 * service object.
	 */
	// guards shutdown checks against playlist IO
	private Object mPlaylistIOLock = new Object();

	public PlayerManager() {
		// The name is given to the worker thread that IntentService creates in its own onCreate.
		super("PlayerManagerService");
	}

	/**
	 * On ACTION_SHUTDOWN it calls unload first, which pauses and stores the song position in the
	 * database, before leaving the foreground and stopping.
	 */
	private BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try {
				unload();
				stopForegroundWrapper();
				stopSelf();
			} catch (Exception e) {
				sendErrorBroadcast(e.getMessage(), "shutdownReceiver");
			}
		}
	};

	/**
	 * Stops the service without calling unload here; onDestroy later pauses the song and saves
	 * state through its own unload call.
	 */
	private BroadcastReceiver sleepShutdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try {
				Log.i("NAP", "Sleep Shutdown Request Received.");
				stopForegroundWrapper();
				stopSelf();
			} catch (Exception e) {
				sendErrorBroadcast(e.getMessage(), "sleepShutdownReceiver");
			}
		}
	};

	/**
	 * Context-registered receivers run on the main thread, so this calls the preload method that
	 * uses tryLock and skips the broadcast rather than block the main thread on mLock.
	 */
	private BroadcastReceiver preloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try {
				sendPreloadNextNetworkSongBroadcast();
			} catch (Exception e) {
				sendErrorBroadcast(e.getMessage(), "preloadReceiver");
			}
		}
	};

	/**
	 * Last notification posted by performNotification; onCreate hands it to
	 * startForegroundWrapper, and onDestroy sets it back to null.
	 */
	private Notification mCurrentNotification = null;
	/**
	 * Argument arrays reused for every reflective call, so each call overwrites the previous
	 * values before invoking.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	/**
	 * Held for the whole body of onDestroy and released in its finally block before the wake lock
	 * is let go.
	 */
	private Lock mDestroyLock = new ReentrantLock();

	/**
	 * Invokes the given method reflectively on this service, logging any
	 * failure. Does nothing if the method is null.
	 */
	void invokeMethod(Method pMethod, Object[] pArgs) {
		if (pMethod != null) {
			try {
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
		// With startForeground available the notification becomes part of the foreground state;
		// otherwise the legacy setForeground(true) is tried and the notification is posted
		// directly under the same id, so it still shows.
		if (mStartForeground != null) {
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

		if (mNM != null) {
			if (notification != null) {
				mNM.notify(id, notification);
			}
		}
	}
	
	void stopForegroundWrapper(){	
		// true asks stopForeground to remove the notification as well; without that method, the
		// fallback cancels notification 101 and clears the legacy foreground flag.
		if(mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("NAP", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("NAP", "Unable to invoke stopForeground", e);
			}
		} else {
			if(mNM != null)
				mNM.cancel(101);
	
			mSetForegroundArgs[0] = Boolean.FALSE;
			if(mSetForeground != null)
				invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	/**
	 * Reached only from onCreate. Without an app context nothing is registered, and a
	 * NoSuchMethodException is swallowed so older platforms simply skip media-button routing.
	 */
	private static void registerMediaKeyEvent() {
		if (mAppContext != null) { 
			try {
				// Only the lookup sits under this if; the next three lines run on every call and
				// reuse the cached Method.
				if(mRegisterMediaButtonEventReceiver == null)
					mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
					AudioManager am = (AudioManager)mAppContext.getSystemService(Context.AUDIO_SERVICE);
					ComponentName remoteControlResponder = new ComponentName(mAppContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
					// Routes the hardware media buttons to MediaButtonIntentReceiver in this
					// package by invoking the looked-up method on the audio manager.
					mRegisterMediaButtonEventReceiver.invoke(am, remoteControlResponder);
			} catch(NoSuchMethodException e) {
		  		
		  	} catch (InvocationTargetException ex2) {
		  		Log.w("NAP", "Unable to invoke registerMediaKeyEvent", ex2);
		  	} catch (IllegalAccessException ex3) {
		  		Log.w("NAP", "Unable to invoke registerMediaKeyEvent", ex3);
	  		} catch (Exception ex) {
		  		Log.w("NAP", "Unable to invoke registerMediaKeyEvent", ex);
	  		}
		}
	}
  
	/**
	 * Mirror of registerMediaKeyEvent, called from onDestroy; it needs mAppContext, so it has to
	 * run before onDestroy sets that field to null.
	 */
	private static void unregisterMediaKeyEvent() {
		if (mAppContext != null) {
			try {			
				if(mUnregisterMediaButtonEventReceiver == null)
					mUnregisterMediaButtonEventReceiver = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
					AudioManager am = (AudioManager)mAppContext.getSystemService(Context.AUDIO_SERVICE);
					ComponentName remoteControlResponder = new ComponentName(mAppContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
					mUnregisterMediaButtonEventReceiver.invoke(am, remoteControlResponder);
			} catch (NoSuchMethodException e) {
		  		
		  	} catch (InvocationTargetException ex2) {
		  		Log.w("NAP", "Unable to invoke unregisterMediaKeyEvent", ex2);
		  	} catch (IllegalAccessException ex3) {
		  		Log.w("NAP", "Unable to invoke unregisterMediaKeyEvent", ex3);
	  		} catch (Exception ex) {
		  		Log.w("NAP", "Unable to invoke unregisterMediaKeyEvent", ex);
	  		}
		}
	}
	
	private Notification createNotification() {
		// Taken so the current song's state and the database are read as one consistent picture;
		// the finally block releases it on every path, including the early return from the catch.
		mLock.lock();
			
		Notification newNotif = null;
		try {
			newNotif = new Notification();
			// Custom layout used on newer platforms; on API level 10 and below it is built but
			// setLatestEventInfo supplies the standard layout instead.
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
			
			// Create intent for btnPlayPause button
			Intent ppIntent = new Intent(mAppContext, PlayerManager.class);
			// Both service PendingIntents use request code 0, but they differ in action, so
			// FLAG_UPDATE_CURRENT keeps them as two separate PendingIntents.
			ppIntent.setAction("SWITCH_SONG_PLAYING_STATE");
			PendingIntent ppPendingIntent = PendingIntent.getService(mAppContext, 0, ppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.btnNotificationPlayPause, ppPendingIntent);
			
			// Create intent for btnNext button
			Intent nIntent = new Intent(mAppContext, PlayerManager.class);
			nIntent.setAction("NEXT");
			PendingIntent nPendingIntent = PendingIntent.getService(mAppContext, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.btnNotificationNext, nPendingIntent);	
				
			// Create intent to open up the main Activity
			Intent notificationIntent = new Intent(mAppContext, NAPActivity.class);
			// Opens NAPActivity; set on the layout root, on the icon and as contentIntent so a tap
			// anywhere reaches the activity.
			PendingIntent pi = PendingIntent.getActivity(mAppContext, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);				
			contentView.setOnClickPendingIntent(R.id.llNotification, pi);
			contentView.setOnClickPendingIntent(R.id.btnNotificationIcon, pi);
			newNotif.contentIntent = pi;
			
			// Branches are tried in priority order: shutting down, playlist IO, error, login,
			// buffering, playing, then paused. The play or pause icon is set before them, from
			// isPlaying().
			if (mCurrentSong != null) {
				if (mCurrentSong.isPlaying()) {
					contentView.setImageViewResource(R.id.btnNotificationPlayPause, R.drawable.media_controls_pause);
				} else {
					contentView.setImageViewResource(R.id.btnNotificationPlayPause, R.drawable.media_controls_play);
				}
				
				// Shutdown wins over every other state; the playback buttons are hidden since
				// commands can no longer be served.
				if (mShuttingDown) {
					// Shutting down
					newNotif.number = 0;
					newNotif.tickerText = "Shutting Down.";
					newNotif.icon = R.drawable.notification_icon_idle;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					// API level 10 and below get the standard layout through setLatestEventInfo;
					// later levels get the custom RemoteViews filled in below.
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Shutting Down.", pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_idle);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
											
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;					
					}
				} else if (mPlaylistIO) {
					// Loading/Saving playlist
					if (mPlaylistLoading) {
						newNotif.tickerText = "Loading Playlist.";
						newNotif.number = 0;
					} else {
						newNotif.tickerText = "Saving Playlist.";
						newNotif.number = 0;
					}
					newNotif.icon = R.drawable.notification_icon_saving;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", newNotif.tickerText, pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_saving);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;					
					}
				} else if (mCurrentSong.hasError()) {
					// Error
					newNotif.number = 0;
					// The text carries the file name so the user can see which song failed; the
					// buttons stay visible so the user can still skip to the next song.
					newNotif.tickerText = "Error Playing: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_error;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Error Playing: " + mCurrentSong.getFileName(), pi);
					} else {
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_error);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isWaitingForLogin()) {
					// Waiting for login
					newNotif.number = 0;
					newNotif.tickerText = "Login Required: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_login;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Login Required: " + mCurrentSong.getFileName(), pi);
					} else {			
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_login);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isBuffering()) {
					// Buffering
					newNotif.number = 0;
					newNotif.tickerText = "Buffering: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_animation_buffering;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
										
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Buffering: " + mCurrentSong.getFileName(), pi);
					} else {
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_buffering_5);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isPlaying()) {
					// Playing
					newNotif.number = 0;
					newNotif.tickerText = "Playing: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_play;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
										
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Playing: " + mCurrentSong.getFileName(), pi);
					} else {
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_play);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isLoaded() && !mCurrentSong.isPlaying()) {
					// Paused
					newNotif.number = 0;
					newNotif.tickerText = "Paused: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_pause;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
										
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Paused: " + mCurrentSong.getFileName(), pi);
					} else {					
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_pause);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else {
					// A song exists but is neither playing nor loaded, nor in any state above;
					// null makes performNotification cancel the notification.
					newNotif = null;
				}
			} else {
				// Without a song, playlist IO is checked before shutdown, the reverse of the order
				// used when a song exists.
				if (mPlaylistIO) {
					// Loading/Saving playlist without a song
					if (mPlaylistLoading) {
						newNotif.tickerText = "Loading Playlist.";
						newNotif.number = 0;
					} else {
						newNotif.tickerText = "Saving Playlist.";
						newNotif.number = 0;
					}
					newNotif.icon = R.drawable.notification_icon_saving;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", newNotif.tickerText, pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_saving);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;
					}
				} else if (mShuttingDown) {
					// Shutting down
					newNotif.number = 0;
					newNotif.tickerText = "Shutting Down.";
					newNotif.icon = R.drawable.notification_icon_idle;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Shutting Down.", pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_idle);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;
					}
				} else {
					// Nothing playing
					newNotif.number = 0;
					newNotif.tickerText = "Idle.";
					newNotif.icon = R.drawable.notification_icon_idle;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Idle.", pi);
					} else {
					
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_idle);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						// In the idle state the play and next buttons appear only when the
						// database holds songs, and the play icon is forced since nothing is
						// playing.
						if (mPlaylistDB != null && mPlaylistDB.HasSongs()) {
							contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
							contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
							
							contentView.setImageViewResource(R.id.btnNotificationPlayPause, R.drawable.media_controls_play);
						} else {
							contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
							contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						}
						
						newNotif.contentView = contentView;
					}
				}
			}	
		} catch (Exception ex) {
			// The blank Notification has no ticker text, so performNotification does not post it.
			sendErrorBroadcast(ex.getMessage(), "createNotification");
			return new Notification();
		} finally {
			mLock.unlock();	
		}
		// Null reaches performNotification only from the song branch where no state matched.
		return newNotif;
	}
	private void performNotification() {
		try {
			if(mNM != null) {
				// Builds the notification under mLock, then posts it only when its ticker text
				// differs from the last one, ignoring case.
				Notification newNotif = createNotification();
				if (newNotif != null) {
					// A repeated text is skipped, so the 251 ms progress updates and repeated
					// commands do not re-post an unchanged notification.
					if (newNotif.tickerText != null && !newNotif.tickerText.toString().equalsIgnoreCase(mPreviousNotifcationText)) {
						mPreviousNotifcationText = newNotif.tickerText.toString();						
						// Cancelling before notifying replaces the entry outright instead of
						// updating it in place.
						mNM.cancel(101);
						mNM.notify(101, newNotif);
						mCurrentNotification = newNotif;
					}
				} else {
					// Clearing the stored text guarantees that the next non-null notification is
					// posted even if its text matches the one just removed.
					mPreviousNotifcationText = "";
					mNM.cancel(101);
				}
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "performNotification");
		}
	}
	
	private boolean isSynchronizationServiceRunning()
	{
		boolean lServiceRunning = false;
		
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service by class name; it returns true as soon as
		// SynchronizationManager is found and false when it is absent or the list is empty.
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
			// A new lock is created only when none exists or the old one is no longer held, so
			// repeated calls do not stack acquisitions.
			if(mWakeLock == null || (mWakeLock != null && !mWakeLock.isHeld()))
			{		
			    PowerManager powerManager = (PowerManager) pContext.getSystemService(Context.POWER_SERVICE);
			    
			    if(powerManager != null)
			    {
				    // A partial wake lock keeps the CPU running with the screen off; it is
				    // released in onDestroy's finally block.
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
			// IntentService's onCreate starts its own worker thread; this service adds its own
			// HandlerThread below for the commands it receives.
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
	    		// The service itself becomes the static context used for broadcasts, preferences
	    		// and the database; it stays valid until onDestroy sets it to null.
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
		        // The database is opened only when missing; a database that survived from an
		        // earlier instance in the same process is reused as it is.
		        mPlaylistDB = new PlaylistDatabase(this);
		        
		        // Open the Database
		        mPlaylistDB.open();
	    	}
	        
	        // Start a background HandlerThread for processing start requests
	        HandlerThread thread = new HandlerThread("PlayerManagerHandler", Process.THREAD_PRIORITY_BACKGROUND);
	        
	        // The thread must be started before getLooper, which waits until the looper exists, so
	        // the handler is built on a live looper.
	        thread.start();

	        // Initialize the Handler with the new HandlerThread Looper object
	        mServiceLooper = thread.getLooper();
	        mServiceHandler = new PlayerMessageHandler(mServiceLooper);
	        
	        if(mAppContext != null)
	        {
	        	// Acquire the WakeLock
	        	acquireWakeLock(mAppContext);
	        	
        		// The WiFi lock is taken only when the service has a context; the same null check
        		// guards the wake lock above.
        		WifiManager lWifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
	        	
        		if(lWifiManager != null)
        		{
        			mWifiLock = lWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PlayerManager Wifi Lock");
        			
        			if(mWifiLock != null)
        			{
        				mWifiLock.acquire();
        			}
        		}
	        }
	        
	        try
	        {
		        // Copies the LAN authentication setting into the jcifs lmCompatibility property
		        // before any SMB access; a setting of 3, for example, becomes the string "3". A
		        // failure is only logged, so startup continues.
		        jcifs.Config.setProperty("jcifs.smb.lmCompatibility", (new StringBuilder(String.valueOf(com.zenvavex.nap.NAPPreferences.getLANAuthType(this)))).toString());
	        }
	        catch(Exception pError)
	        {
	        	Log.e("NAP", pError.getMessage() + " Source: PlayerManager - onCreate");
	        }
	        
	        // Register the "Audio Becoming Noisy" Listener
	        IntentFilter lFilterAudioChanging = new IntentFilter();
	        
	        lFilterAudioChanging.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	        
	        // Each receiver registered here has a matching unregisterReceiver in onDestroy, where
	        // each call sits in its own try block.
	        registerReceiver(audioChangeListener, lFilterAudioChanging);
	        
	        // Register the "ACTION_SHUTDOWN" Listener
	        IntentFilter lFilterShutdown = new IntentFilter();
	        
	        lFilterShutdown.addAction(Intent.ACTION_SHUTDOWN);
	        
	        registerReceiver(shutdownReceiver, lFilterShutdown);
	        
	        // Register the "INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN" Listener
	        IntentFilter lFilterRequestSleepShutdown = new IntentFilter();
	        
	        // This receiver and the preload one below listen on plain action strings, so any
	        // sender in the process can trigger a shutdown or a preload.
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
	        
	        // A stored non-zero sleep time restarts the countdown from now on every service start;
	        // the time already used before a restart is not kept.
	        if(lSleepTimer != 0)
	        {
	        	Log.i("NAP", "Sleep Timer set for " + lSleepTimer + " mins.");

	        	mSleepTimerStartTime = (new Date()).getTime();
	        	
	        	makeSleepTimer(lSleepTimer);
	        }
	        
	        // Setup the Progress Timer Thread
	        mProgressTimer = new Timer();
	        // Runs on the Timer's thread and takes mPlaylistIOLock, so no progress is sent while a
	        // load, save or add holds that monitor, and the progress method then takes mLock.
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
	        // Starts after one minute and then repeats every minute; exitOnInactivity decides
	        // whether the service should stop.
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
	        
	        try 
	        {
	            // On platforms without startForeground both handles become null, and the wrappers
	            // then fall back to setForeground and direct notifications.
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
	            // setForeground is looked up separately because the legacy method and the newer
	            // pair exist on different platform levels; a missing method simply leaves it null.
	            mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
	        } 
	        catch(NoSuchMethodException e) 
	        {

	        }

	        // The field is null only after an earlier onDestroy in the same process, so a fresh
	        // streaming object is built before it is started.
	        if(mStreaming == null)
			{
	        	mStreaming = Streaming.createStreaming();
			}

	        // Gives the streaming code the current context before its thread starts.
	        Streaming.reload(mAppContext);
        	
	        // Starting the same object twice would throw; this line is reached once per onCreate.
	        mStreaming.start();
	        
	        // If the Equalizer Is Open, Uninitialize It
	        Equalizer.uninitialize(true);
	        
	        // Initialize the Equalizer
	        Equalizer.initialize(mAppContext);
	        
	        // Initialize the Visualizer
	        VisualizerManager.initialize(mAppContext);
	        
	        // Load the current playlist on startup
	        loadPlaylistNoThread(true, "", true);
	        
	        // The current playlist is loaded first, so the notification built here already
	        // reflects the restored song.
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
					
					// Only one tag refresh is queued per start: the second upgrade flag is checked
					// only when the first is already off. Each flag is cleared before the refresh
					// request is sent, so it runs at most once.
					Intent lRefreshPlaylist = new Intent(this, PlayerManager.class);
					lRefreshPlaylist.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
					
					// The refresh runs later as a command on the handler thread, so onCreate
					// returns without waiting for every song to be re-read.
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
			
			// Loads the skin now if nothing else has, so widgets and notifications built later
			// find it ready.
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
		// The destroy lock is taken before anything else and released in the finally block.
		mDestroyLock.lock();
		
		try
		{
			Log.i("NAP", "Shutting Down PlayerManager.");
			
			// The superclass quits IntentService's own worker thread; this service's HandlerThread
			// is quit later in the finally block.
			super.onDestroy();

			// Set mShuttingDown flag to True
			mShuttingDown = true;
			
			// Update the notification for the shutdown
			performNotification();
			
			// Unregister the AudioChangeListener
			try
			{
				// Each receiver is unregistered in its own try block, so a receiver that was never
				// registered does not stop the others from being removed.
				unregisterReceiver(audioChangeListener);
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
	        
	        // Taking mPlaylistIOLock waits for any running load, save or add to finish before the
	        // streaming object and the database are torn down.
	        synchronized(mPlaylistIOLock)
	        {
	        	try
	        	{
		        	if(mStreaming != null)
		        	{
		        		// Stops the streaming loop, then interrupts the thread and unloads the
		        		// cache state; errors in any step are ignored so the rest of shutdown
		        		// still runs.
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

	        	// Static references are cleared so a later onCreate in the same process rebuilds
	        	// them from scratch.
	        	mStreaming = null;
	        	
	        	// If the Database is Open
	        	if(mPlaylistDB != null && mPlaylistDB.isOpen() == true)
	        	{
	        		// Close database
	        		mPlaylistDB.close();
	        	}
	        	
				// The database is closed above before the reference is dropped, which lets the
				// next instance open a fresh one.
				mPlaylistDB = null;

				// Null the Reference to the Current Song Object
				mCurrentSong = null;
				// From here on, every broadcast helper skips its work, since each one checks
				// mAppContext first.
				mAppContext = null;
	        	
	        	// Cancel and Purge the Sleep Timer, If Active
	        	if(mSleepTimer != null)
	        	{
	        		// Cancelling and purging drops any pending expiry, so a destroyed service
	        		// cannot pause or stop itself again later.
	        		mSleepTimer.cancel();
	        		mSleepTimer.purge();
	        		mSleepTimer = null;
	        		mSleepTimerStartTime = -1;
	        	}
	        	
	        	// Cancel and Purge the Shutdown Timer
	        	mShutdownTimer.cancel();
	    		// Purge removes the cancelled tasks from the queue.
	    		mShutdownTimer.purge();
	    		mShutdownTimer = null;
	    		
	    		// Cancel and Purge the Progress Timer
    			mProgressTimer.cancel();
    			mProgressTimer.purge();
    			mProgressTimer = null;
    			
	    		// If the WifiLock is acquired, release the lock
	    		if(mWifiLock != null && mWifiLock.isHeld())
	    		{
	    			// The WiFi lock is released here and again in the finally block; the isHeld
	    			// check keeps the second release from running twice.
	    			mWifiLock.release();
	    		}

	    		
				try
				{
		    		stopForegroundWrapper();
				}
				catch(Exception e)
				{
					
				}
				
				// stopSelf inside onDestroy only repeats the stop request the system is already
				// carrying out.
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
				mWifiLock.release();
			}
			
			// Released before the wake lock, so the CPU stays awake until the destroy body has
			// finished.
			mDestroyLock.unlock();
			
			// If the WakeLock Exists and is Held, Release it.
			if(mWakeLock != null && mWakeLock.isHeld())
			{
				// Nulling the field lets acquireWakeLock create a fresh lock on the next onCreate.
				mWakeLock.release();
				mWakeLock = null;
			}
			
			mCurrentNotification = null;
			
			// Clear the Notification Manager
			mNM = null;
			
			// Quit the Looper
			if(mServiceLooper != null)
			{
				// Quitting ends PlayerMessageHandler's thread; any messages still queued are
				// dropped.
				mServiceLooper.quit();
				mServiceLooper = null;
				mServiceHandler = null;
			}
			
			// Set Service Running to false
			if(NAPActivity.mInterfaceRunning == false && WebBrowserActivity.mInterfaceRunning == false && TransferActivity.mInterfaceRunning == false && DeviceInfo.isRemoteNetworkServiceRunning(this) == false && isSynchronizationServiceRunning() == false && WidgetLargeActivity.mInterfaceRunning == false && WidgetActivity.mInterfaceRunning == false)
			{
				// System.exit ends the whole process only when no activity, remote network
				// service, SynchronizationManager or widget activity is running, which resets all
				// static state; otherwise the process is left alive.
				mServiceRunning = false;
				
				// The skin is unloaded only on the exit path; when the process stays alive the
				// skin stays loaded for the screens still running.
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
		// Runs the command on IntentService's worker thread; the start entry points below hand
		// requests to the custom handler instead.
		processStartCommand(pIntent, 0);
    }
    
    @Override
	public void onStart(Intent pIntent, int pStartID) 
	{
    	try
    	{
			// Legacy start entry point; like onStartCommand, it posts the intent and its start ID
			// to the custom handler.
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
	
	@Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartID) 
    {
		try
		{
	        // The superclass is not called, so requests go only to PlayerMessageHandler, which
	        // runs them one at a time on its looper thread.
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
		
        // START_STICKY asks the system to recreate the service after the process is killed; the
        // recreated start may bring a null intent, which processStartCommand ignores.
        return START_STICKY;
    }
	
	
	// ================================================================
	// Procedure Implementation
	// ================================================================
	private int processStartCommand(Intent pIntent, int pStartID) {	
		// Returns a start flag, but its callers do not use it; the meaningful work is the side
		// effect of the branch chosen by the intent's action.
		try {
			// if intent is null, then return the START NOT STICKY FLAG
			if(pIntent == null || pIntent.getAction() == null)
			{
				// A null intent arrives when the system recreates a sticky service; it carries no
				// command, so nothing is done.
				return START_NOT_STICKY;
			}
			
			// Widget refreshes come from the launcher and do not count as user activity, so they
			// must not keep the service from timing out.
			if(!pIntent.getAction().equals("UPDATE_WIDGET"))
				mLastActivityTime = new Date().getTime(); 
			
	    	// These three shutdown checks run before the dispatch chain, so a stop request still
	    	// falls through to the later branches, where no action matches.
	    	if(pIntent.getAction().equals("EXIT_IF_NOT_PLAYING"))
	    	{
	    		// Holding mPlaylistIOLock means the shutdown waits for any load, save or add in
	    		// progress instead of stopping in the middle of one.
	    		synchronized(mPlaylistIOLock) {
		    		Log.i("NAP", "PlayerManager Received Shutdown Request.");
					if((!isPlayingOrWillPlay() || mCurrentSong == null)) {
						stopForegroundWrapper();
						stopSelf();
					}
	    		}
	    	}
	    	if(pIntent.getAction().equals("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING"))
	    	{
	    		synchronized(mPlaylistIOLock) {
		    		Log.i("NAP", "PlayerManager Received Shutdown Request.");
					if(((!isPlayingOrWillPlay() || mCurrentSong == null)) && (!NAPActivity.mInterfaceRunning)) {
						stopForegroundWrapper();
						stopSelf();
					}
	    		}
	    	}
	    	if(pIntent.getAction().equals("EXIT_IF_NOT_PLAYING_AND_SYNCING_NOT_RUNNING"))
	    	{
	    		Log.i("NAP", "PlayerManager Received Shutdown Request.");
	    		
				// The local variable hides the static mServiceRunning, so this scan does not
				// change the field other classes read.
				boolean mServiceRunning = false;
    		    
        		// Same scan as isSynchronizationServiceRunning: it stops only if
        		// SynchronizationManager is absent, nothing plays and the main activity is closed.
        		ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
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

			try {
				// A streaming thread that has finished is replaced and restarted before the
				// command runs, so network songs can still load.
				if(mStreaming == null || (mStreaming != null && !mStreaming.isAlive())) {
					mStreaming = Streaming.createStreaming();
					Streaming.reload(mAppContext);
					mStreaming.start();
				}
			}catch(Exception p_Ex) {
				Log.e("NAP", p_Ex.getMessage() + " ");
			}
			
			// if the playlist database doesn't exist, create it first thing
			if(mPlaylistDB == null) {
				// initialize the PlaylistDatabase
				mPlaylistDB = new PlaylistDatabase(this);
				// open it
				mPlaylistDB.open();
				// A newly created database needs its relative song index rebuilt from the tag-mode
				// preference before any index-based command runs.
				mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
			}
			else if(mPlaylistDB.isOpen() == false)
				mPlaylistDB.open();
			
			// this command may have been started to post a specific action, if it is play, simply use the play function
			if(pIntent.getAction().equals("PLAY"))
			{
				// With a PLAY extra, that index is played through the navigation mapping; without
				// one, the current song resumes or the next one is picked.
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
				// A SEEK without its extra is ignored, as is a SEEK_ADJUST without its amount.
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
				// Refreshes both widgets, then schedules a conditional stop so a service started
				// only for this refresh does not linger.
				updateWidgets();
				// The alarm resends EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING about 5000 ms
				// later; RTC alarms wait until the device is awake anyway.
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				if(am != null) {
					Intent i = new Intent(this, PlayerManager.class);
					i.setAction("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING");
					PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					// Wall-clock time, because RTC alarms are matched against
					// System.currentTimeMillis.
					long triggerTime = System.currentTimeMillis() + 5000;
					// OS will not wake up to execute this task
					am.set(AlarmManager.RTC, triggerTime, pi);
				}
			}
			else if(pIntent.getAction().equals("UPDATE_NOTIFICATION"))
			{
				performNotification();
				updateWidgets();
			}
			else if(pIntent.getAction().equals("SET_SLEEP_TIMER")) {
				// The minutes come from preferences, not from the intent, so the UI must store the
				// new value before sending this action.
				int sleepTimer = NAPPreferences.getSleepTimer(mAppContext);
				// first we clear the sleep timer if set
				if(mSleepTimer != null) {
					// Any running countdown is cancelled first, so setting a new time replaces the
					// old timer rather than adding a second one.
					mSleepTimer.cancel();
					mSleepTimer.purge();
					mSleepTimer = null;
					mSleepTimerStartTime = -1;
				}
				// A value of 0 means the timer is off; the UI is then told 0 ms remain.
				if(sleepTimer != 0) {
					Log.i("NAP", "Sleep Timer Set for " + sleepTimer + " mins");
					// The start time is kept so REQUEST_SLEEP_TIMER_REMAINING can compute how much
					// of the delay is left.
					mSleepTimerStartTime = new Date().getTime();
					makeSleepTimer(sleepTimer);
					if(mAppContext!=null) {
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_INTENT_FILTER_SLEEP_TIMER");
						// Full duration plus the 1500 ms margin: a 30 minute timer sends 30 * 60 *
						// 1000 + 1500 = 1801500 ms.
						newIntent.putExtra("NAP_INTENT_FILTER_SLEEP_TIMER", (sleepTimer * 60 * 1000) + 1500L);
						mAppContext.sendBroadcast(newIntent);
					}
				}
				else if(mAppContext!=null) {
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_INTENT_FILTER_SLEEP_TIMER");
					newIntent.putExtra("NAP_INTENT_FILTER_SLEEP_TIMER", 0);
					mAppContext.sendBroadcast(newIntent);
				}
			}
			else if(pIntent.getAction().equals("REQUEST_SLEEP_TIMER_REMAINING")) {
				// Answers only while a timer runs and the preference is non-zero; otherwise the
				// request gets no reply.
				if(mSleepTimerStartTime != -1 && NAPPreferences.getSleepTimer(mAppContext) != 0) {
					// Elapsed time since the timer was set, subtracted below from the full delay.
					long timeRemaining = new Date().getTime() - mSleepTimerStartTime;
					int sleepTimer = NAPPreferences.getSleepTimer(mAppContext) * 60 * 1000;
					// A 30 minute timer set 10 minutes ago leaves 1800000 - 600000 = 1200000 ms,
					// sent as 1201500 once the margin is added.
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
				// Album indexes come from the album view; enqueueAlbum only acts in navigation
				// mode 4.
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
				// Playlist edits are refused while playlist IO is active, so removals cannot
				// interleave with a load, save or add; the request is dropped, not queued.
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
					// Moves need both the source indexes and TARGET_INDEX; a request missing
					// either is ignored.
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
				// The add variants differ only in whether listeners are updated and tags
				// retrieved: ADD_SONGS does both, the NO_UPDATE variants drop one or both.
				if(pIntent.getExtras()!=null)
				{
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS");
					// Optional extras: without them no tag refresh follows the add.
					boolean refreshAllTags = pIntent.getExtras().getBoolean("ADD_SONGS_REFRESH_ALL_TAGS", false);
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
					// The unique variant skips paths the database already holds, and runs without
					// listener updates or tag retrieval.
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS_IF_NOT_PRESENT_NO_UPDATE_NO_TAGS");
					if(arrFiles != null)
						addSongsUnique(arrFiles, false, false, false);
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_PLAYLIST_EMPTY"))
			{
				if(pIntent.getExtras()!=null)
				{
					// Songs are added only when the playlist is empty; a non-empty playlist makes
					// this request a no-op.
					String[] arrFiles = pIntent.getExtras().getStringArray("ADD_SONGS_PLAYLIST_EMPTY");
					if(arrFiles != null)
					{
						if(mPlaylistDB == null) {
							mPlaylistDB = new PlaylistDatabase(this);
							mPlaylistDB.open();
							mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
						}

						boolean refreshAllTags = pIntent.getExtras().getBoolean("ADD_SONGS_REFRESH_ALL_TAGS", false);
						int refreshTagsStartIndex = pIntent.getExtras().getInt("ADD_SONGS_REFRESH_TAGS_START_INDEX", -1);

						// Reads the song count on the handler thread before the add thread starts,
						// so an add already in flight can still make the playlist non-empty in
						// between.
						if(mPlaylistDB.GetSongCount() == 0)
							addSongs(arrFiles, true, true, refreshAllTags, refreshTagsStartIndex);
					}
				}
			}
			else if(pIntent.getAction().equals("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS"))
			{
				if(pIntent.getExtras()!=null)
				{
					// Local files and network addresses are two parallel arrays; both must be
					// present, and items are paired by position.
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
				// Opening a single song from outside adds it and plays it straight away.
				if(pIntent.getExtras() != null)
				{
					String currentFile = pIntent.getExtras().getString("VIEW_SONG_URI");
					// An empty URI string is ignored.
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
						
						// Runs synchronously on the handler thread, so commands queued behind it
						// wait until the song has been added and playback started.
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
				// The IO flags are read under mLock, so the burst below reflects a single moment.
				mLock.lock();
				try {
					// First broadcast: whether a load is in progress, asking the UI to show its
					// dialog and expect a playlist.
					if(mPlaylistLoading)
						sendPlaylistIOState(false, false, true, true);
					else
						sendPlaylistIOState(false, false, false, false);
					
					// General playlist IO, an add or a save, is reported the same way as a load.
					if(mPlaylistIO)
						sendPlaylistIOState(false, false, true, true);
					// With no save running, both save dialogs, the chosen-path one and the default
					// one, are reported as closed.
					if(mPlaylistSaving == 0) {
						sendPlaylistIOState(true, false, false, false);
						sendPlaylistIOState(true, true, false, false);
					}
					else if(mPlaylistSaving == 1) {
						// Value 1 reports the default save dialog as shown.
						sendPlaylistIOState(true, false, false, false);
						sendPlaylistIOState(true, true, true, false);
					}
					else {
						// Any other value, which in practice is 2 during a file save, reports the
						// chosen-path save dialog as shown and the default one as hidden.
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
				// Address changes are refused during playlist IO, like the other playlist edits.
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("NEW_PLAYLIST_ADDRESS") && pIntent.getExtras().containsKey("CHANGE_PLAYLIST_NETWORK_ADDRESS"))
						changePlaylistNetworkAddress(pIntent.getExtras().getString("CHANGE_PLAYLIST_NETWORK_ADDRESS"), pIntent.getExtras().getString("NEW_PLAYLIST_ADDRESS"));
				}
			}
			else if(pIntent.getAction().equals("UPDATE_PLAYLIST_ENTRY"))
			{
				if(!mPlaylistIO) {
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
				// File relocation is blocked only while a playlist loads, not during a save or an
				// add.
				if(!mPlaylistLoading) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("NEW_PLAYLIST_ADDRESS") && pIntent.getExtras().containsKey("UPDATE_PLAYLIST_FILE_LOCATION"))
						changePlaylistFileLocation(pIntent.getExtras().getString("UPDATE_PLAYLIST_FILE_LOCATION"), pIntent.getExtras().getString("NEW_PLAYLIST_ADDRESS"));
				}
			}
			else if(pIntent.getAction().equals("CURRENT_SONG_REFRESH")) {
				// Tags are re-read under mLock; the broadcasts that follow take the lock again on
				// their own.
				mLock.lock();
				try {	
					if(mCurrentSong != null)
						mCurrentSong.populateTags();
				}finally {
					mLock.unlock();
				}
				// Sent with relative-index refresh so the highlighted row follows any order change
				// the new tags cause.
				sendCurrentSong(true);
				sendCurrentSongProgress(false);
			}
			else if(pIntent.getAction().equals("REQUEST_PLAYLIST_TAG_REFRESH")) {
				// Without an index the whole playlist is refreshed; -1 takes the refresh-all path.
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
				// Asks the streaming object to stop if it is using the mobile network; the check
				// itself lives in the streaming class.
				if(mStreaming != null)
					mStreaming.stopStreamingIfUsingMobileInternet();
			}
			else if(pIntent.getAction().equals("REQUEST_AUDIO_FOCUS")) {
				// The audio-focus, equalizer and visualizer requests all act on the current song
				// under mLock and do nothing without one.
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
				// Applies the visualizer only if VisualizerManager says none is attached, so
				// repeated requests do not attach it twice.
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
				// Detaches the visualizer only if neither preference says it is shown; the early
				// return still releases the lock through finally.
				mLock.lock();
				try {
					if(mCurrentSong != null) {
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
				// Navigation changes are refused during playlist IO because the views they rebuild
				// read the playlist being loaded or saved.
				if(!mPlaylistIO) 
					changeNavigationModeToCurrentSong();
			}
			else if(pIntent.getAction().equals("REQUEST_NAVIGATION_CHANGE")) {
				// All three extras are required; the album selection may be ignored by
				// changeNavigationMode in mode 5.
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
				// The guard sits in the else-if condition, so during IO the chain moves on, finds
				// no other match and drops the request.
				switchBackToAlbumNavigationMode();
			}
			else if(!mPlaylistIO && pIntent.getAction().equals("REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG")) {
				switchNavigationToCurrentSong();
			}
			else if(pIntent.getAction().equals("REQUEST_DOWNLOAD_TO_DEVICE")) {
				// Only network songs are collected; the paths go back to the UI, which starts the
				// downloads into DESTINATION_FOLDER.
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_DOWNLOAD_TO_DEVICE") && pIntent.getExtras().containsKey("DESTINATION_FOLDER"))
					sendDownloadToDevice(pIntent.getExtras().getIntArray("REQUEST_DOWNLOAD_TO_DEVICE"), pIntent.getExtras().getString("DESTINATION_FOLDER"));
			}
			else if(pIntent.getAction().equals("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM")) {
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM") && pIntent.getExtras().containsKey("DESTINATION_FOLDER"))
					sendDownloadToDeviceAlbum(pIntent.getExtras().getIntArray("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM"), pIntent.getExtras().getString("DESTINATION_FOLDER"));
			}
			else if(pIntent.getAction().equals("STREAMING_DELETE_CACHE")) {
				// The cache is cleared through a static call, but only while a streaming object
				// exists.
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
				// A named save writes a playlist file on a worker thread; SAVE_DEFAULT_PLAYLIST
				// only stores the current song in the database.
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SAVE_PLAYLIST"))
					savePlaylist(false, pIntent.getExtras().getString("SAVE_PLAYLIST"));
			}
			else if(pIntent.getAction().equals("SAVE_DEFAULT_PLAYLIST"))
				savePlaylist(true, "");
			else if(pIntent.getAction().equals("OPEN_PLAYLIST")) {
				// Opening a file replaces the database contents on a worker thread; refused during
				// IO so two loads cannot run at once.
				if(!mPlaylistIO) {
					if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("OPEN_PLAYLIST"))
						loadPlaylist(false, pIntent.getExtras().getString("OPEN_PLAYLIST"));
				}
			}
			else if(!mPlaylistIO && pIntent.getAction().equals("CYCLE_PLAYLIST_MODE"))
				cyclePlaylistMode();
			else if(!mPlaylistIO && pIntent.getAction().equals("SET_PLAYLIST_MODE")) {
				// The mode is stored as given; no range check is made here.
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
				// With a boolean the A point is set or cleared; without one it is set at the
				// current position.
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
				// The extra must be present, but the current song's setVolume takes no argument.
				if(pIntent.getExtras() != null && pIntent.getExtras().containsKey("SET_CURRENT_VOLUME"))
				{
				    @SuppressWarnings("unused")
					int newVolume = pIntent.getExtras().getInt("SET_CURRENT_VOLUME");
				    // mLock guards the current song against being replaced during the call.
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
				// Leaves the foreground before stopping, so the notification is removed before
				// onDestroy runs.
				Log.i("NAP", "PlayerManager Received Shutdown Request.");
				stopForegroundWrapper();
				stopSelf();
			}
		}catch(Exception p_Ex) {
			// Any failure in a command becomes an error broadcast, so one bad request does not end
			// the handler thread.
			sendErrorBroadcast(p_Ex.getMessage(), "processStartCommand");
		}
		// Reached on every path that does not return early; the value is not used by the callers.
		return START_NOT_STICKY;
	}
	
    // Convenience Thread that grabs the current playlists enqueued array to send back to the UI
	private class SendEnqueuedThread extends Thread 
	{ 
		@Override
		public void run()
		{
			// Takes the shared lock because getEnqueuedArrayNoLock() expects the caller to hold
			// it. The finally block releases it on every path.
			// The enqueued indexes are read under mLock, so they reflect one consistent playlist
			// state.
			PlayerManager.mLock.lock();
			
			try
			{
				if (mAppContext != null)                                                         // Don't try broadcasting info to Interface thread if it is gone
			    {				
					final Intent localIntentP = new Intent();		
					localIntentP.setAction("NAP_RECEIVE_CURRENT_ENQUEUED");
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
	    /**
	     * Sends the playlist off the handler thread, then lowers the counter so exitOnInactivity
	     * can again treat the service as idle.
	     */
	    @Override
	    public void run()
		{
	    	// Takes mLock itself, so this thread waits while any edit holds the lock and then
	    	// sends the playlist state after that edit.
	    	sendPlaylistNoThread();	    	
	    	// Decremented only after sending, so the shutdown timer cannot stop the service
	    	// between the counter change and the broadcast.
	    	PlayerManager.mThreadCounter--;    // DECREMENT ThreadCounter
		}
	 }
	
	// Method that tries to exit the program when there is no activity
	private void exitOnInactivity()
	{	
		// With the main activity closed and no counted threads, the service stops if nothing has
		// played or will play for 120000 ms, or at once if there is no song. For example, a paused
		// song whose last command came 130000 ms ago passes, since 130000 >= 120000.
		if (NAPActivity.mInterfaceRunning == false && mThreadCounter <= 0 && (isPlayingOrWillPlay() == false && ((new Date()).getTime() - mLastActivityTime >= 120000) || mCurrentSong == null))
		{
			// Each stop branch waits for playlist IO to finish; the next timer tick checks again.
			if (mPlaylistIO == false)
			{
			   stopForegroundWrapper();
		       stopSelf();
			}
		} 
		else 
		{
			// With the main activity open the limit is 360000 ms, six minutes, and it now applies
			// both to a paused song and to no song at all.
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
				// A shutdown deferred by the handler, because IO or threads were active, is
				// honoured once nothing plays and 60000 ms have passed without commands.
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
		// A new Timer is created each time; callers cancel the old one first when they replace the
		// countdown.
		mSleepTimer = new Timer();
		// The delay is computed in int milliseconds, so it holds for up to 35791 minutes; 30
		// minutes gives 1800000 ms.
		mSleepTimer.schedule(new TimerTask()
        {
			@Override
			public void run()
			{				
				try
				{
					Log.i("NAP", "Sleep Timer Expired - Player Manager.");					
					
					// Pausing first stores the song and its position in the database before the
					// service stops.
					pause(); // Pause for a graceful exit

					// The open main activity is told to close itself through
					// NAP_INTENT_FILTER_SHUTDOWN.
					if (mAppContext != null && NAPActivity.mInterfaceRunning == true)
					{				
						final Intent localIntentP = new Intent();				
						localIntentP.setAction("NAP_INTENT_FILTER_SHUTDOWN");
						mAppContext.sendBroadcast(localIntentP);
					}
					
					if (mAppContext != null)
					{
						// The toast is shown by PlayerMessageHandler, which then stops the service
						// a second time.
						final Intent localIntentP = new Intent(mAppContext, PlayerManager.class);
						localIntentP.setAction("EXIT_FOR_SLEEP_SHOW_TOAST_MESSAGE");
						startService(localIntentP);
					}
					
					// The TimerTask runs on the Timer's thread, so this stop runs in parallel with
					// the toast request queued above.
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
		// Called when a song reports it is prepared; the notification is refreshed first so its
		// text matches the song being announced.
		try
		{
			performNotification(); // Create media notice in top bar with controls
			sendCurrentSong(false); // Inform UI that a song is prepared 
			// true acknowledges a seek, so the UI accepts the position that was restored when the
			// song was prepared.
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
		// Every exception is swallowed, since callers invoke this from their own catch blocks and
		// a throw here would escape them.
		try
		{
			// Skip if there is no context to broadcast with
			if (mAppContext != null)
			{					
				final Intent localErrorIntentP = new Intent();		
				localErrorIntentP.setAction("NAP_RECEIVE_ERROR_MESSAGE");
				localErrorIntentP.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
				localErrorIntentP.putExtra("RECEIVE_ERROR_SOURCE", pSource);
				
				// The message and its source travel as extras; a null message is sent as it is.
				mAppContext.sendBroadcast(localErrorIntentP);									                 
			}			
		}
		catch (Exception localErrorExcepP) {}		
	}
	
	// Broadcasts the path of the next song in the playlist for pre-loading a local network song into cache
	private void sendPreloadNextLANSongBroadcast()
	{
		// Blocks on mLock, unlike the network variant, because it is reached from a command rather
		// than from a receiver.
		mLock.lock();
				
		try
		{
			// Also requires the database to be open; the network variant checks only that it
			// exists.
			if (mAppContext != null && mPlaylistDB != null && mPlaylistDB.isOpen())
		    {
				// Passes false where play, next and switchPlaying pass true; the song found is
				// only broadcast here, never made current.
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
		// tryLock returns immediately when the lock is busy, so a call from a receiver or right
		// after a playback change may send nothing.
		if (mLock.tryLock())    // Do not wait
		{		
			try
			{
				if (mAppContext != null && mPlaylistDB != null)
			    {
					// Only network songs are announced; a local next song or the end of the
					// playlist sends no broadcast.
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
		// The lock keeps the index mapping and the song lookup consistent with each other.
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
					
					// In mode 1 the index already points into the playlist; every other mode shows
					// a filtered view whose row indexes must be translated first.
					if (mPlaylistDB.GetNavigationMode() == 1)
					{
						localSongP = mPlaylistDB.GetSong(pSongIndex);
					}
					else                                                            // Translate the relative index into an absolute playlist index
					{
						// -1 means the row has no song behind it; nothing is broadcast for such a
						// row.
						final int localAbsoluteIndexP = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);
						if (localAbsoluteIndexP != -1)
						{
							localSongP = mPlaylistDB.GetSong(localAbsoluteIndexP);
						}
					}
					
					if (localSongP != null)
					{
						// The reply echoes the row index the UI asked for, not the absolute index,
						// so the UI can match it to its own list.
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
		// Same lookup as sendPlaylistEntry, but the file tags are re-read from disk before the
		// reply is built.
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
						// The re-read happens under mLock, so a slow file or network read holds up
						// every other command that needs the lock.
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
		// Same row-to-song mapping as the entry requests, with a different reply action and index
		// key.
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
						// The extended fields are added only when the read returns a holder; a
						// failed read still sends the basic tags.
						final SongTagsHolderExtended localExtTagsP = localSongP.retrieveExtendedFileTags(mAppContext);
						
						localIntentP.putExtra("RETRIEVE_EXTENDED_TAGS", pSongIndex);
						localIntentP.putExtra("FILENAME", localSongP.getPath());
						localIntentP.putExtra("ARTIST", localSongP.getArtistName());
						localIntentP.putExtra("ALBUM", localSongP.getAlbumName());
						localIntentP.putExtra("TITLE", localSongP.getTitle());
						localIntentP.putExtra("GENRE", localSongP.getGenre());
						localIntentP.putExtra("YEAR", localSongP.getYear());
						
						// Null-checked because the extended read may fail while the basic tags are
						// already known.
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
		// The four flags mean: save IO active, default save rather than a chosen path, show the
		// dialog, and a playlist will follow.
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
				
				// The loading-type extra is attached only to save-state broadcasts.
				if (pPlaylistIOActive == true)                                       // Only include if true
				{
					localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_IO_SHOW_LOADING_TYPE", pUseDefaultLoad);		
				}
							
				// The UI always receives a path; "DEFAULT" stands in when the database is closed
				// or missing.
				if (mPlaylistDB != null && mPlaylistDB.isOpen())
				{
					localPlaylistIOBroadcastIntent.putExtra("RECEIVE_PLAYLIST_PATH", mPlaylistDB.GetCurrentPlaylistPath());  // Provide the path to the UI
				}
				else
				{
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
	
	/**
	 * The counter is raised before the thread starts, so the shutdown timer never sees zero while
	 * the send is pending.
	 */
	private void sendPlaylist()
	{	    
		final SendPlaylistThread localSendPlaylistThreadP = new SendPlaylistThread();
	    mThreadCounter++;   // INCREMENT ThreadCounter - Use BEFORE start but AFTER creating new object	    
	    localSendPlaylistThreadP.start();		
	}
	
	// Sends the playlist back to the main activity (on-demand) directly without a thread
	private void sendPlaylistNoThread()
	{
		// Takes mLock, then delegates; callers that already hold the lock or mPlaylistIOLock call
		// the NoLock variant directly.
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
		// Declared outside the try so the catch block can rebuild a fallback broadcast with the
		// same action.
		Intent localIntentP = null;
		
		try
		{
			// Skip if there is no context to broadcast with
			if (mAppContext != null)
			{					
				localIntentP = new Intent();		
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_UPDATE");
		        // A closed or missing database gets the empty fallback in the else branch rather
		        // than a failed read.
		        if (mPlaylistDB != null && mPlaylistDB.isOpen())
		        {
		        	final int localNavigationModeP = mPlaylistDB.GetNavigationMode();
		        	
		        	localIntentP.putExtra("NAVIGATION_MODE", localNavigationModeP);                        				
				    localIntentP.putExtra("NAVIGATION_SELECTION", mPlaylistDB.GetNavigationSelection());
				    localIntentP.putExtra("NAVIGATION_SELECTION_ALBUM", mPlaylistDB.GetNavigationSelectionAlbum());

				    // Only mode 5 carries album artwork, looked up from the selection and the
				    // selected album.
				    if (localNavigationModeP == 5) 
				    {
				    	// Album artwork for the selected album
				    	localIntentP.putExtra("NAVIGATION_INFO_ALBUM_ART", mPlaylistDB.GetAlbumArtworkForAlbum(mAppContext, mPlaylistDB.GetNavigationSelection(), mPlaylistDB.GetNavigationSelectionAlbum()));				    	
				    }

				    // One database call returns names, enqueued indexes, art paths and
				    // network-song indexes as parallel arrays for the current navigation mode.
				    final SongsForUIHolder localPlaylistP = mPlaylistDB.GetElementsForUI(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));  // Retrieve the playlist from Database               	    
				    localIntentP.putExtra("PLAYLIST", localPlaylistP.mArrSongNames);                        				
			    	localIntentP.putExtra("REQUEST_ENQUEUED", localPlaylistP.mArrEnqueuedIndexes);
			    	localIntentP.putExtra("ALBUM_ART_PATH", localPlaylistP.mArrAlbumArtPaths);
			    	localIntentP.putExtra("NETWORK_SONGS", localPlaylistP.mArrNetworkSongIndexes);
			    	localIntentP.putExtra("SONG_COUNT", mPlaylistDB.GetSongCount());
			    	
			    	// Modes 3 and 4 ask the database for the count of the selection; modes 8 and
			    	// 10 use the length of the returned array instead.
			    	if (localNavigationModeP == 3 || localNavigationModeP == 4)  // In these modes ask the database for the exact count of the selection
			    	{
			    		localIntentP.putExtra("ARTIST_SONG_COUNT", mPlaylistDB.GetArtistSongCount(mPlaylistDB.GetNavigationSelection()));            // Pass the number of songs for the selection
			    	}                        				
				    else                                                            // else just rely on the returned playlist array to know how many there are
				    {                        					
				    	// Other modes send no count.
				    	if (localPlaylistP.mArrSongNames != null && (localNavigationModeP == 8 || localNavigationModeP == 10))
				    	{
				    	    localIntentP.putExtra("ARTIST_SONG_COUNT", localPlaylistP.mArrSongNames.length);		    		
				    	}
				    }
				                        					
				    // Modes 2, 4, 7 and 9 list groups rather than songs, so no row is marked as
				    // playing.
				    if (localNavigationModeP == 2 || localNavigationModeP == 4 || localNavigationModeP == 9 || localNavigationModeP == 7)
				    {
				        localIntentP.putExtra("PLAYING_INDEX", -1);
				    }                        				
				    else 
				    {                        					
				    	// Mode 1 marks the song's position in the whole playlist; the remaining
				    	// modes mark its position within the filtered view.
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
		        	// NAVIGATION_MODE is written twice with the same value 1; the later put simply
		        	// replaces the earlier one.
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
			    // The fallback has the same shape as the no-database branch, so the UI always gets
			    // a complete playlist broadcast even after a failure.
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
	
	/**
	 * Runs on its own thread without touching mThreadCounter, so the shutdown timer does not wait
	 * for it.
	 */
	private void sendEnqueued()
	{
        final SendEnqueuedThread localSendEnqeueudThreadP = new SendEnqueuedThread();
        localSendEnqeueudThreadP.start();
	}
	
	// Sends the list of log-ins for the playlist to the UI
	private void sendPlaylistLogins()
	{
		// Reads the logins under mLock, and the broadcast is limited to this package through
		// setPackage.
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
		    {					
				final Intent localIntentP = new Intent();		
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_LOGINS");
				// setPackage keeps the login list from being delivered to receivers in other apps.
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
		// Like sendPlaylistLogins: read under mLock and limited to this package.
		mLock.lock();
		
		try
		{
			if (mAppContext != null)
		    {					
				final Intent localIntentP = new Intent();		
				localIntentP.setAction("NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES");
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
		// Announces a chosen song before its CurrentSong is built, so the UI updates immediately;
		// state 3 and zero progress are placeholders until the song is prepared.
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
		            // For network songs the art path comes from the cached streaming file without
		            // starting a download, so the call returns quickly.
		            if (pSongP.isNetworkSong())                                                         // Use the cached streaming file without downloading
		    		{ 
		            	localIntentP.putExtra("ARTWORK_PATH", SongTags.GetAlbumArtPath(mAppContext, Streaming.getStreamingFileNoDownload(pSongP.getPath())));
		    		}
		            else
		            {
		            	localIntentP.putExtra("ARTWORK_PATH", SongTags.GetAlbumArtPath(mAppContext, pSongP.getPath()));
		            }		            
		            // Zero progress and -1 for the playing index; the real values follow in the
		            // next sendCurrentSong.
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
	
	//Accessories.
	@Override
	public IBinder onBind(Intent pIntent) {return null;}
	
	//Send current song.
	private void sendCurrentSong(boolean pUpdateCurrentRelativeIndex)
	{	
		// The full song broadcast and the widget refresh run under mLock; the modes are sent after
		// the lock is released.
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{
		        Intent newIntent = new Intent();
		        
		        // A null song sends empty strings with state 4 and index -1, so the UI clears its
		        // display instead of keeping stale data.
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
			        
			        // The playing index follows the same mode rules as the playlist broadcast, so
			        // the marked row stays consistent with the list.
			        if(mPlaylistDB != null)
			        {
			        	int navigationMode = mPlaylistDB.GetNavigationMode();
			        	
			        	if(navigationMode == 2 || navigationMode == 4 ||
			        			navigationMode == 9 || navigationMode == 7)
			        		newIntent.putExtra("PLAYING_INDEX", -1);
			        	else
			        	{
				        	if(navigationMode == 1)
				        		newIntent.putExtra("PLAYING_INDEX", mPlaylistDB.GetCurrentSongIndex());
				        	else
				        	{
				        		// The relative index is rebuilt only when the caller says the song
				        		// or the order changed, since the rebuild may be costly.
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
		        
		        // Widgets are refreshed on every song broadcast; the lock is reentrant, so calling
		        // the locking helper here cannot deadlock.
		        updateWidgetsNoLock();
			}
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "sendCurrentSong"); }
		finally
		{
			// sendCurrentModes is called after the unlock and takes mLock again itself.
			mLock.unlock();
		}
		
		//Send modes.
		sendCurrentModes();
	}
		
	//Send current song's state.
	private void sendCurrentSongState()
	{			
		// Sends only the play state; 3 for playing or about to play, 4 for paused, 0 for no song,
		// then refreshes the widgets.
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
		// Position and length are read together under mLock so the pair comes from one moment.
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{
				Intent newIntent = new Intent();
				newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_PROGRESS");
				
				// Both helpers return 0 when there is no current song.
				int newPosition = getSongPositionNoLock();
				int newLength = getSongLengthNoLock();
				
				//Exceptional Case: If the current position is greater than current length, set the current length
				//to be the same as the current position.
				if(newPosition > newLength)
					newLength = newPosition;
				
				newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_PROGRESS", newPosition);
				newIntent.putExtra("RECEIVE_CURRENT_SONG_PROGRESS_MAX", newLength);
				
				// Without a song seeking is reported as enabled, so the UI bar is not disabled
				// while empty.
				if(mCurrentSong != null)
					newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", mCurrentSong.isSeekEnabled());
				else
					newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", true);
				
				// The flag lets the UI tell a reply to its own seek from the periodic 251 ms
				// updates, which pass false.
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
		// Each getter below takes mLock again; the lock is reentrant, so the nested calls do not
		// block.
		mLock.lock();
		
		try
		{
			if(mAppContext != null)
			{
				Intent newIntent = new Intent();				
				
				newIntent.setAction("NAP_RECEIVE_CURRENT_MODES");
				
				// Repeat-entire and the A and B points are false without a song; the playlist mode
				// is 0 when the database is closed.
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
		// Without a database it returns early; the finally block still releases the lock.
		mLock.lock();
		
		try
		{
			if(mPlaylistDB == null)
				return ;
			
			List<String> lstNetworkPaths = new LinkedList<String>();
			
			int navMode = mPlaylistDB.GetNavigationMode();
			
			// Each row index is mapped as in the entry requests; unmapped rows and local songs are
			// skipped.
			for(int i = 0; i < pSongIndexes.length; i++)
			{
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
					// -1 from the mapping means the row has no song; such rows are skipped.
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
			
			// The list is copied into an array because broadcasts carry String arrays; an empty
			// array is still sent.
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
		// Works only in navigation mode 4; in any other mode nothing is sent, not even an error.
		mLock.lock();
		
		try
		{
			if(mPlaylistDB == null)
				return ;
		
			List<String> lstNetworkPaths = new LinkedList<String>();
			
			int navMode = mPlaylistDB.GetNavigationMode();
			
			if(navMode == 4)
			{
				String filteredArtist = mPlaylistDB.GetNavigationSelection();
				
				// The names in this holder are the album titles shown in mode 4, so an album index
				// picks the album name to look up.
				SongsForUIHolder holder = mPlaylistDB.GetElementsForUI(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				
				if(holder != null)
				{
					for(int i = 0; i < pAlbumIndexes.length; i++)
					{
						// Out-of-range indexes are skipped rather than failing the whole request.
						if(pAlbumIndexes[i] >= 0 && pAlbumIndexes[i] < holder.mArrSongNames.length)
						{
							// Songs are looked up by the filtered artist and the album name; local
							// songs are skipped below.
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
					// Unlike the single-song version, an empty result becomes an error message
					// instead of an empty download request.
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
		// Loads the skin if needed and updates both widgets under mLock; the skin loaded here
		// stays loaded.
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
		// Same body as updateWidgets; it also takes mLock, which a caller already holding the lock
		// re-enters.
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
		// Updates only the small widget.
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
		// Updates only the large widget.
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
        // Returns early when no widgets of this kind are placed, so nothing is built for an empty
        // home screen.
        try
		{
	        if(mAppContext != null)
	        {		        	
		        ComponentName widgetComponent = new ComponentName(mAppContext, NAPWidgetProvider.class);
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mAppContext);
		        
		        if(widgetComponent == null || widgetManager == null)
		        	return ;
		        
		        // An empty ID array means no widget of this provider exists.
		        int [] arrWidgetIDs = widgetManager.getAppWidgetIds(widgetComponent);
	            
	            if(arrWidgetIDs == null || arrWidgetIDs.length == 0)
	            	return ;
	            
	            // A skin loaded only for this update is unloaded at the end, while one that was
	            // already loaded stays.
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
	                    
	            // The three flags and texts feed Widget.setInterface; with no song the texts stay
	            // empty.
	            songIsFound = mCurrentSong != null ? true : false;
	            // A missing database counts as not empty, so the widget does not show the
	            // empty-playlist state before the database exists.
	            strListEmpty = mPlaylistDB != null ? (mPlaylistDB.HasSongs() ? false : true) : false;
	            isPlaying = (mCurrentSong != null ? (mCurrentSong.isPlaying()) : false); 
	            
	            if(mCurrentSong != null)
	            {
	            	songName = mCurrentSong.getFileName();
	            	songTitle = mCurrentSong.getTitle();
	            	songArtist = mCurrentSong.getArtistName();
	            }
	        
	            // The views are built for the whole provider; updateAppWidget then applies them to
	            // every placed instance.
	            RemoteViews views = Widget.setInterface(mAppContext, songIsFound, strListEmpty, songName, songArtist, songTitle, isPlaying);
	            
	            if(widgetComponent != null)
	            	if(widgetManager != null)
	            		widgetManager.updateAppWidget(widgetComponent, views);
	
	            // The unload happens after the views are built, so they capture the skin's
	            // resources first.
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
		// Static, for callers outside a running service; it reads the stored state from a database
		// of its own and never touches the service's fields.
		if(pContext != null)
		{	
			try
			{
				// A separate database instance, opened and closed here, leaves the service's
				// shared mPlaylistDB alone.
				PlaylistDatabase playlistDB = new PlaylistDatabase(pContext);
				playlistDB.open();
				// The stored current song decides what the widget shows; isPlaying stays false,
				// since no player exists here.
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
		        
		        // Closed before the views are built, since everything needed has already been
		        // read.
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
        // Large-widget counterpart of updateWidgetNoLock; it also passes the album art path of the
        // current song.
        try
        {
	        if(mAppContext != null)
	        {
		        ComponentName widgetComponent = new ComponentName(mAppContext, NAPWidgetProviderLarge.class);
		        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mAppContext);
		        
		        if(widgetComponent == null || widgetManager == null)
		        	return ;
		        
		        int [] arrWidgetIDs = widgetManager.getAppWidgetIds(widgetComponent);
		        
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
		        
		        // Same state rules as the small widget: a missing database does not count as
		        // empty.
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
		        
		        // The album art path is empty when there is no song; Widget.setLargeInterface
		        // handles that case.
		        RemoteViews views = Widget.setLargeInterface(mAppContext, songIsFound, strListEmpty, songName, songArtist, songTitle, isPlaying, songArtistPath);
		          
		        if(widgetComponent != null)
		        	if(widgetManager != null)
		        		widgetManager.updateAppWidget(widgetComponent, views);
		
		        if(skinReloaded)
	            	SkinManager.unload();
	        }
		}
		catch(Exception ex){ sendErrorBroadcast(ex.getMessage(), "updateWidgeLargetNoLock"); }
	}
	
	//Update Widget Static.
	public static void updateWidgetLargeNotRunning(Context pContext)
	{
		// Static large-widget update from stored state, with its own database instance.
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
		        	// The art path must be read before the database closes below.
		        	songAlbumPath = currentSong.retrieveAlbumArtPath(pContext);
		        }
		        
		        // Closed only after every value has been read.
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
		// Null stays the result if listFiles returns null, which it does when the path is not a
		// directory or cannot be read; only an exception yields an empty array.
		File[] arrFiles = null;
		
		try
		{
			File cwd = new File(pFilePath);
			
			// The directories filter also lets folders through so the caller can browse; the other
			// filter returns only playlist files.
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
		// The ID arrives as text; a non-numeric value returns null instead of throwing.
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
					
				// For example "42" resolves a path only when the current song's ID is 42; any
				// other value returns null.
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
	
	public static String getCurrentSongAlbumArtPathForMatch(String pStrID)
	{		
		String resolvedAlbumPath = null;
		
		mLock.lock();
		
		try
		{
			// The early return still passes through finally, which releases the lock.
			if(mCurrentSong == null)
				return resolvedAlbumPath;

			int songID;
			
			try
			{
				songID = Integer.parseInt(pStrID);
			}
			catch(Exception exSubUtility){ return resolvedAlbumPath; }
				
			// Returns the art path only for a matching ID; a mismatch, a bad ID or no song gives
			// null.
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
	
	//SAVE PLAYLIST HOLDER OBJECT - CARRIES THE SAVE SETTINGS TO THE SAVE THREAD
	private class PlaylistIOHolder {
		/**
		 * Path of the file to load or save; an empty path makes a save store the current song
		 * only.
		 */
		public String mPath; //PLAYLIST FILE PATH
		/**
		 * For saves, true skips writing a file; for loads, true rebuilds the playlist from the
		 * database or the legacy default file instead of a chosen path.
		 */
		public boolean mShutdownSave; //ARE WE SAVING THIS FOR A SHUTDOWN OF THE SERVICE?
		/**
		 * When false, the save does not refresh the notification before and after the write.
		 */
		public boolean mNotification = true; //DO WE PERFORM NOTIFICATIONS FOR THE SAVE?
		
		PlaylistIOHolder()
		{
			mNotification = true;
		}
	}
	
	//Loading Playlist
	private class LoadPlaylistThread extends Thread {
		/**
		 * Set by loadPlaylist before start; without it, or without a path, run only lowers the
		 * thread counter.
		 */
		private PlaylistIOHolder mLoadProperties = null;
		
		@Override
		public void run()
		{
			if (mLoadProperties != null)
			{
				if (mLoadProperties.mPath != null)
				{
					// false because this thread is already off the handler thread, so the playlist
					// can be sent directly.
					loadPlaylistNoThread(mLoadProperties.mShutdownSave, mLoadProperties.mPath, false);
				}
			}
			
			// Decremented on every path, including the early skips, so the counter returns to its
			// earlier value.
			mThreadCounter--;
		}
	}
	
	//Default Album Art for Chromecast
	public static InputStream getAlbumArtStream(String pImagePath) {	
		// Not guarded by mLock; it reads only mAppContext and file data.
		InputStream stream = null;
		
		try {
			if (mAppContext != null) {
				if (pImagePath.toLowerCase(NAPPreferences.LOCALE).startsWith("content://")) {
					InputStream tempStream = mAppContext.getContentResolver().openInputStream(Uri.parse(pImagePath));
					if (tempStream != null) {
						// A null bitmap means the content is not a readable image, and null is
						// returned.
						Bitmap newBitmap = BitmapFactory.decodeStream(tempStream);
						if (newBitmap != null) {
							
							// The checked bitmap is recycled at once; only the reopened stream is
							// handed back.
							newBitmap.recycle();
							tempStream.close();
							stream = mAppContext.getContentResolver().openInputStream(Uri.parse(pImagePath));								
						}
						else {
							tempStream.close();
						}
					}
				}
				else if ((pImagePath != "") && (!pImagePath.equalsIgnoreCase(""))) {
					// File paths reuse a cached bitmap when one exists; otherwise the art embedded
					// in the file is decoded.
					Bitmap newBitmap = CachedBitmap.getBitmap(pImagePath);
					if (newBitmap == null) {
						byte[] arrAlbumArt = SongTags.GetRawAlbumArt(pImagePath);
						if (arrAlbumArt != null) {
							//Read the bounds first, then decode a downsampled bitmap
							BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
							// First pass reads only the image size; the bitmap is decoded in the
							// second pass.
							bitmapOptions.inPurgeable = true;
							bitmapOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
							// -1 dimensions mean the bytes are not an image; nothing is decoded
							// then.
							if (bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1) {
								// Downsamples toward 256 by 256 so a large cover does not load at
								// full size.
								bitmapOptions.inSampleSize = FileUtils.calculateInSampleSize(bitmapOptions, 256, 256);
								bitmapOptions.inJustDecodeBounds = false;
								newBitmap = BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
								if (newBitmap != null) {
									// Cached under the image path so the next request skips the
									// decode.
									CachedBitmap.addBitmap(pImagePath, newBitmap);
								}
							}
						}	
					}
						
					// The bitmap is re-encoded as PNG into the streaming cache folder and handed
					// back as a file stream.
					if (newBitmap != null) {
						try {
							String cacheDir = NAPPreferences.getStreamingCacheLocation(mAppContext);
							// With no cache location set, nothing is written and null is returned.
							if (!cacheDir.equalsIgnoreCase("")) {						
								File saveDir = new File(cacheDir);
								// mkdirs creates missing parent folders; the canWrite check below
								// decides whether to write.
								saveDir.mkdirs();
								if (saveDir.canWrite()) {
									// A fixed file name is reused, so each call overwrites the
									// previous temporary art.
									String strNewFile = FileUtils.joinPaths(saveDir.getPath(), "temp_chromecast_album_art.png");
									FileOutputStream newFileStream = new FileOutputStream(strNewFile, false);
									Log.i("NAP", "Compressing Temp Album Art File for Chromecast.");
									// Quality 100 is ignored for PNG, which is lossless; a failed
									// compress closes the file and returns null.
									if (newBitmap.compress(Bitmap.CompressFormat.PNG, 100, newFileStream)) {
										newFileStream.close();
										
										Log.i("NAP", "Finished Compressing Temp Album Art File for Chromecast.");
										stream = new FileInputStream(strNewFile);									
									}
									else {
										newFileStream.close();
									}
								}
							}
						} catch (Exception ex) {
							Log.e("NAP", ex.getMessage() + " Source: getAlbumArtStream");
						}
					}
				}
			}
		} catch (Exception ex) {
			
		}
		// Null means no art could be produced; callers fall back to the default artwork.
		return stream;
	}
	
	/**
	 * Returns ".png" whenever no better extension is known, including when there is no context.
	 */
	public static String getAlbumArtStreamExtension(String pImagePath) {
		String strExtension = ".png";
		
		mLock.lock();
		try {
			if (mAppContext == null) {
				return strExtension;
			}
			
			if (pImagePath.startsWith("content://")) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				// A "jpg" from the MIME map becomes ".jpg" below; a leading dot is kept as it is.
				strExtension = mime.getExtensionFromMimeType(mAppContext.getContentResolver().getType(Uri.parse(pImagePath)));
				
				// Both forms are accepted, so callers always get a dotted extension.
				if (strExtension.startsWith(".")) {
					return strExtension;
				}
				return "." + strExtension;
			}
			else if ((pImagePath != "") && (!pImagePath.equalsIgnoreCase(""))) {
				// File paths are always served as the PNG re-encoded by getAlbumArtStream, so the
				// extension comes from that fixed name: "png" becomes ".png".
				strExtension = FileUtils.getFileExtension("temp_chromecast_album_art.png");
				if (strExtension.startsWith(".")) {
					return strExtension;
				}
				return "." + strExtension;
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: getAlbumArtStreamExtension");
		} finally {
			mLock.unlock();
		}
		// Reached when the path is empty or the lookup failed.
		return ".png";
	}
	
	/**
	 * Returns the skin's default artwork when it is an existing image file, otherwise the built-in
	 * resource; null only without a context.
	 */
	public static InputStream getDefaultAlbumArtStream() {
		InputStream returnStream = null;
		
		mLock.lock();
		try {
			if (mAppContext == null) {
				return returnStream;
			}
			
			// Loads the skin if needed, so the artwork path is known; the skin stays loaded.
			if (!SkinManager.isLoaded()) {
				SkinManager.load(mAppContext);
			}
			
			// Built-in artwork skips the file check entirely.
			if (SkinManager.isUsingInbuiltDefaultArtwork()) {
				returnStream = mAppContext.getResources().openRawResource(R.drawable.default_artwork);
			}
			else {
				String artworkPath = SkinManager.getChromecastDefaultArtworkPath();
				File albumArtFile = new File(artworkPath);
				// A missing or non-image skin file falls back to the built-in resource rather than
				// returning null.
				if (FileUtils.isImage(artworkPath) && albumArtFile.exists()) {
					returnStream = new FileInputStream(albumArtFile);
				}
				else {
					returnStream = mAppContext.getResources().openRawResource(R.drawable.default_artwork);
				}
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "Source: getDefaultAlbumArtStream");
		} finally {
			mLock.unlock();
		}
		return returnStream;
	}
	
	/**
	 * Must make the same choice as getDefaultAlbumArtStream, so the extension matches the stream
	 * actually served.
	 */
	public static String getDefaultAlbumArtExtension() {
		String returnExt = ".png";
		
		mLock.lock();
		try {
			if (mAppContext == null) {
				return returnExt;
			}
			
			if (!SkinManager.isLoaded()) {
				SkinManager.load(mAppContext);
			}
			
			if (SkinManager.isUsingInbuiltDefaultArtwork()) {
				returnExt = ".png";
			}
			else {
				String artworkPath = SkinManager.getChromecastDefaultArtworkPath();
				File albumArtFile = new File(artworkPath);
				if (FileUtils.isImage(artworkPath) && albumArtFile.exists()) {
					// The dot is added here by hand, unlike the album art variants, which check
					// for one first.
					returnExt = "." + FileUtils.getFileExtension(artworkPath);
				}
				else {
					returnExt = ".png";
				}
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: getDefaultAlbumArtExtension");		
		} finally {
			mLock.unlock();
		}
		return returnExt;
	}
	
	/**
	 * Predicts the extension for a path without keeping a stream: content art, then file art, then
	 * the default artwork.
	 */
	public static String getExpectedAlbumArtExtension(String pImagePath) {
		String returnExt = ".png";
		InputStream tempStream = null;
		
		try {
			if (mAppContext != null) {
				// A content image is opened fully through getAlbumArtStream, so the check matches
				// what would be served; the stream is closed in finally.
				if (pImagePath.toLowerCase(NAPPreferences.LOCALE).startsWith("content://")) {
					try {
						// A null stream means the content is not an image, so the default artwork
						// rules below decide the extension.
						tempStream = getAlbumArtStream(pImagePath);
						if (tempStream != null) {
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							// Same MIME lookup as getAlbumArtStreamExtension.
							returnExt = mime.getExtensionFromMimeType(mAppContext.getContentResolver().getType(Uri.parse(pImagePath)));
							if (returnExt.startsWith(".")) {
								return returnExt;
							}
							return "." + returnExt;
						}
						
					} finally {
						// Runs after the returns above as well, so the stream is closed on every
						// path.
						if (tempStream != null) {
							tempStream.close();
						}
					}						
				}
				else if ((pImagePath != "") && (!pImagePath.equalsIgnoreCase(""))) {
					// Any non-empty file path yields the PNG extension, matching the re-encoded
					// file.
					String strExtension = FileUtils.getFileExtension("temp_chromecast_album_art.png");
					if (strExtension.startsWith(".")) {
						return strExtension;
					}
					return "." + strExtension;	
				}
				
				// Reached for an empty path or unreadable content; chooses like
				// getDefaultAlbumArtExtension.
				if (!SkinManager.isLoaded()) {
					SkinManager.load(mAppContext);
				}
				
				if (SkinManager.isUsingInbuiltDefaultArtwork()) {
					returnExt = ".png";
				}
				else {
					String artworkPath = SkinManager.getChromecastDefaultArtworkPath();
					File albumArtFile = new File(artworkPath);
					if (FileUtils.isImage(artworkPath) && albumArtFile.exists()) {
						returnExt = "." + FileUtils.getFileExtension(artworkPath);
					}
					else {
						returnExt = ".png";
					}
				}
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: getExpectedAlbumArtExtension");
			returnExt = ".png";
		}
		return returnExt;
	}
	
	//Loading Playlist
	private void loadPlaylist(boolean pShutdownSave, String pPath) {
		// Copies the arguments into a holder read by the load thread.
		PlaylistIOHolder newHolder = new PlaylistIOHolder();
		newHolder.mShutdownSave = pShutdownSave;
		newHolder.mPath = pPath;
		
		LoadPlaylistThread loadThread = new LoadPlaylistThread();
		loadThread.mLoadProperties = newHolder;
		// Counted before start, so the shutdown timer sees the load as pending from this moment.
		++mThreadCounter;
		loadThread.start();
	}
	
	private void loadPlaylistNoThread(boolean pShutdownSave, String pLoadPath, boolean pUseThreadToSend) {
				
		// Takes mPlaylistIOLock before mLock; the progress timer and the shutdown handlers nest
		// the two locks in the same order.
		synchronized(mPlaylistIOLock) {
			mLock.lock();
			try {
				// Raised before the notification is built so it shows the loading text.
				mPlaylistIO = true;
				mPlaylistLoading = true;
				performNotification();
				Log.i("NAP", "Started Loading Playlist.");
	
				// Tells the UI a load has started and that a playlist will follow.
				sendPlaylistIOState(false, false, true, true);
			
				// The old song is unloaded first because its database is about to be closed and
				// replaced.
				if (mCurrentSong != null) {
					mCurrentSong.unload();
					mCurrentSong = null;
				}
				
				// Closed here; each branch below opens a new database instance, and if none
				// applies the field stays closed until processStartCommand reopens it.
				if (mPlaylistDB != null) {
					if (mPlaylistDB.isOpen()) {
						mPlaylistDB.close();
					}
				}

				// Without external storage no branch runs, and the database stays closed until a
				// later command reopens it.
				if (SongLoader.isExternalStorageAvailable()) {
					// First shutdown load after an upgrade: the old serialized default playlist is
					// read once and moved into the database.
					if (pShutdownSave && (!NAPPreferences.getConvertedDefaultPlaylistToDB(mAppContext))) {
						//Convert the old serialized default playlist into the database
						File externDir = Environment.getExternalStorageDirectory();
						// Fixed legacy location under external storage; a missing or empty file
						// leaves the fresh empty Playlist in place.
						File savedFile = new File(externDir.getPath() + "/Zenvavex/NAP" + "/last_playlist.npl");
						Playlist currentPlaylist = new Playlist();
						if (savedFile.exists()) {
							// A zero-length file is skipped, since deserialising it would fail.
							if (savedFile.length() != 0)
							{
				                InputStream fileStream = null;  
				                ObjectInput objectStream = null;  
				                try {
				                    fileStream = new FileInputStream(savedFile);
				                    objectStream = new ObjectInputStream(fileStream);
				                    
									// A read failure leaves the empty Playlist and sends an error,
									// so the conversion continues with no songs.
									currentPlaylist = (Playlist) objectStream.readObject();
								} catch (ClassNotFoundException e) {
									Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
									sendErrorBroadcast("This Playlist File is wrongly formatted or corrupted.", "loadPlaylist");
								} catch (IOException e) {
									Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
									sendErrorBroadcast("Unable to find or access this Playlist File.", "loadPlaylist");
								} finally {  
				                    if(objectStream != null) {  
				                        objectStream.close();  
				                    }  
				                    if(fileStream != null) {  
				                        fileStream.close();  
				                    }  
				                }
							}
						}
						
						// The new instance replaces the closed one; the old reference is dropped.
						mPlaylistDB = new PlaylistDatabase(mAppContext);
						mPlaylistDB.open();
						if (currentPlaylist != null) {
							// Tags are filled in before the songs are stored, so the database
							// receives complete entries.
							mPlaylistDB.PopulateTagsMass(mAppContext, currentPlaylist.mSongList);
							
							int currentNavigationMode = mPlaylistDB.GetNavigationMode();
							// Only modes 1 and 6 survive a rebuild; every other stored mode falls
							// back to 2.
							switch (currentNavigationMode) {
								case 1:
								case 6:
									//OK, whatever it is.
									break;
									
								default:
									currentNavigationMode = 2;
									break;
							}
							// Clears every stored entry before the legacy songs are added, so
							// nothing is duplicated.
							mPlaylistDB.ClearAll();
							mPlaylistDB.AddAllToPlaylist(currentPlaylist.mSongList);
							
							// The path and mode come from the legacy file; the navigation mode is
							// the one adjusted above.
							mPlaylistDB.SetCurrentPlaylistInfo(currentPlaylist.mPlaylistPath,
														       currentPlaylist.mMode,
														       currentNavigationMode);
							
							
							// -1 means the legacy file had no current song, and none is restored.
							if (currentPlaylist.getCurrentSongIndex() != -1) {
								Song prevSong = currentPlaylist.getCurrentSong();
								if (prevSong != null) {
									mPlaylistDB.SetCurrentSong(prevSong.getID(), prevSong.getPath(), prevSong.getName(), currentPlaylist.getLastSongPosition());
									// The restored song resumes at the saved position.
									mCurrentSong = CurrentSongBuilder.build(mAppContext, prevSong, currentPlaylist.getLastSongPosition());
								}
							}
						}	
						
						// Marks the conversion done, so later starts take the database-only branch
						// below.
						NAPPreferences.setConvertedDefaultPlaylistToDB(mAppContext, true);
					}
					else if (pShutdownSave && (NAPPreferences.getConvertedDefaultPlaylistToDB(mAppContext))) {
						// Normal start: the database already holds the playlist, so only the
						// current song is rebuilt from it.
						mPlaylistDB = new PlaylistDatabase(mAppContext);
						mPlaylistDB.open();
						// Null when the database has no current song.
						mCurrentSong = mPlaylistDB.GetCurrentSongAsCurrentSong(mAppContext);
						
						if (mCurrentSong != null) {
							// Tags are copied from the stored song, since they may have been
							// refreshed after the current song was saved.
							Song refreshSong = mPlaylistDB.GetSongByID(mCurrentSong.getSongID());
							if (refreshSong != null) {
								mCurrentSong.setTags(refreshSong.getArtistName(), refreshSong.getTitle(), refreshSong.getAlbumName(), refreshSong.getGenre(), refreshSong.getYear());
							}
						}
					}
					else if (pLoadPath != null) {						
						// An empty path loads nothing, and the database stays closed after the
						// close above.
						if (pLoadPath != "")
						{
							File savedFile = new File(pLoadPath);
							Playlist currentPlaylist = new Playlist();
							if (savedFile.exists()) {
								// Unreadable, empty or missing files leave the fresh Playlist; a
								// failed read sets it to null.
								if (savedFile.length() != 0)
								{
									if (savedFile.canRead()) {										
						                InputStream fileStream = null;  
						                ObjectInput objectStream = null;  
						                try {
						                    fileStream = new FileInputStream(savedFile);
						                    objectStream = new ObjectInputStream(fileStream);
						                    
						                    currentPlaylist = (Playlist) objectStream.readObject();
										} catch (ClassNotFoundException e) {
											// null tells the code below not to touch the database
											// contents.
											currentPlaylist = null;
											Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
											sendErrorBroadcast("This Playlist File is wrongly formatted or corrupted.", "loadPlaylist");
										} catch (IOException e) {
											currentPlaylist = null;
											Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
											sendErrorBroadcast("Unable to find or access this Playlist File.", "loadPlaylist");
										} finally {  
						                    if(objectStream != null) {  
						                        objectStream.close();  
						                    }  
						                    if(fileStream != null) {  
						                        fileStream.close();  
						                    }  
						                }							
									}
								}
							}
							
							// The database is reopened even when the file failed, so the old
							// playlist stays usable.
							mPlaylistDB = new PlaylistDatabase(mAppContext);
							mPlaylistDB.open();
							
							// Only a read file replaces the database contents.
							if (currentPlaylist != null) {
								Log.i("NAP", "Populating Tags.");
								mPlaylistDB.PopulateTagsMass(mAppContext, currentPlaylist.mSongList);

								Log.i("NAP", "Building Playlist.");
								int currentNavigationMode = mPlaylistDB.GetNavigationMode();
								// The current repeat mode is kept; the loaded file's own mode is
								// not used.
								int currentPlaylsitMode = mPlaylistDB.GetCurrentPlaylistMode();
								switch (currentNavigationMode) {
									case 1:
									case 6:
										//OK, whatever it is.
										break;
										
									default:
										currentNavigationMode = 2;
										break;
								}
								mPlaylistDB.ClearAll();
								mPlaylistDB.AddAllToPlaylist(currentPlaylist.mSongList);
								
								// The loaded file's path becomes the current playlist path, so a
								// later save can target it.
								mPlaylistDB.SetCurrentPlaylistInfo(pLoadPath, currentPlaylsitMode, currentNavigationMode);
							}
						}
					}
					
					// Cleared again in finally; clearing here covers the case where notifications
					// run before finally.
					mPlaylistIO = false;
					mPlaylistLoading = false;	
				}
			} catch (Exception e) {
				// A failure clears the flags and reports; finally still sends the playlist so the
				// UI leaves its loading state.
				mPlaylistIO = false;
				mPlaylistLoading = false;
				Log.i("NAP", "Error Loading Playlist: " + e.getMessage());
				sendErrorBroadcast(e.getMessage(), "loadPlaylist");
			} finally {
				// mLock is released before the broadcasts below, which take it again through their
				// own helpers.
				mLock.unlock();
				mPlaylistIO = false;
				mPlaylistLoading = false;
				performNotification();
				Log.i("NAP", "Ended Loading Playlist.");
			
				// Tells the UI the load has ended and that a playlist follows.
				sendPlaylistIOState(false, false, false, true);
				
				// From onCreate a thread is used; from LoadPlaylistThread the playlist is sent
				// directly.
				if (pUseThreadToSend) {
					sendPlaylist();
				}
				else {
					sendPlaylistNoThread();
				}
				// Sends the restored song, or empty values when there is none.
				sendCurrentSong(false);
			}
		}
	}
	
	//THREAD CLASS TO HANDLE SAVING THE PLAYLIST
	private class SavePlaylistThread extends Thread
	{
		/**
		 * Set by savePlaylist before start; a null holder or path skips the save and only lowers
		 * the counter.
		 */
		private PlaylistIOHolder mSaveProperties = null; //DATA FOR THE THREAD
		
		@Override
		public void run()
		{
			// The holder's notification flag is passed on; savePlaylist always sets it to true.
			if (mSaveProperties != null && mSaveProperties.mPath != null)
				savePlaylistNoThread(mSaveProperties.mShutdownSave, mSaveProperties.mPath, mSaveProperties.mNotification);
			// Decremented after the save, so the shutdown timer waits for it.
			mThreadCounter--;
		}
	}
	
	//FUNCTION TO SAVE THE CURRENT PLAYLIST TO A FILE
	//SETS UP THE THREAD INFORMATION ABOUT WHAT KIND OF SAVE SHOULD HAPPEN.
	private void savePlaylist(boolean pShutdownSave, String pPath)
	{
		// Packs the arguments into a holder; most callers pass true and "" to store only the
		// current song in the database.
		PlaylistIOHolder newHolder = new PlaylistIOHolder();
		newHolder.mShutdownSave = pShutdownSave;
		newHolder.mPath = pPath;
		newHolder.mNotification = true;
		SavePlaylistThread saveThread = new SavePlaylistThread();
		saveThread.mSaveProperties = newHolder;
		// Counted before start, like the other worker threads.
		mThreadCounter++;
		saveThread.start();
	}
	
	//FUNCTION TO SAVE THE PLAYLIST WITHOUT USING THREADING
	//PERFORMS A PLAYLIST SAVE OPERATION
	private void savePlaylistNoThread(boolean pShutdownSave, String pPath, boolean pPerformNotifcation)
	{		
		// mPlaylistIOLock serialises this save with loads, adds, refreshes and the shutdown
		// checks; mLock is not taken here.
		synchronized(mPlaylistIOLock) //HANDLE THREAD SYNCHRONIZING
		{
			Log.i("NAP", "Starting Saving Playlist No Thread");
			mPlaylistIO = true; //MARK OUR I/O FLAG WITH A TRUE VALUE THAT WE ARE PERFORMING A PLAYLIST SAVE
			if (pPerformNotifcation)
				performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
			try
			{
				if (mPlaylistDB != null)
				{
					Log.i("NAP", "Beginning to Save Playlist");
					// The current song, its position and repeat points are written to the database
					// on every save, file or not.
					if (mCurrentSong != null) //UPDATE THE CURRENT SONG INFORMATION WITH THE CURRENT PLAYLIST DATABASE INFO
					{
						mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG
								mCurrentSong.getFilePath(), //FILE PATH NAME 
								mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
								mCurrentSong.getPosition(), //CURRENT POSITION
								mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
								mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
								mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
					}
					else //NO CURRENT SONG? PROCEED TO CLEAR IT
						mPlaylistDB.ClearCurrentSong();

					// A file is written only with external storage available, a non-shutdown save
					// and a non-empty path.
					if (SongLoader.isExternalStorageAvailable()) //ONLY WRITE THE FILE WHEN EXTERNAL STORAGE IS AVAILABLE
						if (!pShutdownSave && pPath != null && !pPath.isEmpty()) //A SHUTDOWN SAVE OR AN EMPTY PATH ONLY STORES THE CURRENT SONG IN THE DATABASE
						{				
							// Value 2 makes REQUEST_PLAYLIST_IO_STATE report the chosen-path save
							// dialog as shown.
							mPlaylistSaving = 2; //MARK THAT WE ARE IN THE PROCESS OF SAVING
							sendPlaylistIOState(true, false, true, false); //SEND THE MESSAGE TO THE CLIENT THAT WE'RE ABOUT TO SAVE
							
					        // The Playlist object is the serialized file format that
					        // loadPlaylistNoThread reads back.
					        Playlist currentPlaylist = new Playlist(); //CREATE A PLAYLIST OBJECT SO WE CAN DO FILE SERIALIZATION ON PLAYLISTS
					        	
							currentPlaylist.setPlaylistPath(mPlaylistDB.GetCurrentPlaylistPath()); //SET THE CURRENT PLAYLIST PATH OBJECT
							currentPlaylist.mSongList = mPlaylistDB.GetAllSongsFromPlaylistAsList(); //GRAB ALL SONGS FROM PLAYLIST TO A SONG LIST OBJECT
							
					        // The current song is read from the database, whose entry was updated
					        // just above.
					        Song currentSong = mPlaylistDB.GetCurrentSong(); //GRAB CURRENT SONG OBJECT
					        if (mCurrentSong != null)
					        {
					            currentPlaylist.mCurrentSongID = currentSong.getID(); //SET THE CURRENT SONG ID PROPERTY OF THE PLAYLIST OBJECT
					            currentPlaylist.mCurrentSongIndex = mPlaylistDB.GetCurrentSongIndex(); //SET THE CURRENT SORT INDEX OF THE CURRENT SONG ID
					            currentPlaylist.mLastSongID = currentSong.getID(); //SET THE LAST SONG ID FOR THE PLAYLIST OBJECT 
					            currentPlaylist.mLastSongPosition = mCurrentSong.getPosition(); //SET THE PLAYLIST OBJECT'S LAST SONG POSITION
								mPlaylistDB.SetCurrentSong(currentSong.getID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
										mCurrentSong.getFilePath(), //FILE PATH NAME 
										mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
										mCurrentSong.getPosition(), //CURRENT POSITION
										mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
										mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
										mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
					        }
					        else
					        {
					        	currentPlaylist.setLastSongPosition(0); //SET THE PLAYLIST OBJECT's LAST SONG POSITION TO 0 AS DEFAULT
					        	mPlaylistDB.ClearCurrentSong(); //CLEAR THE CURRENT SONG INFORMATION FOR THE DATABASE - WE DON'T HAVE A CURRENT SONG
					        }
					        
					        // The file is written at the new path, which replaces the old path
					        // inside the serialized object.
					        File saveFile = new File(pPath); //BEGIN THE PLAYLIST SAVE OPERATIONS
					        currentPlaylist.setShutDownSave(false); //WE ARE NOT A SHUTDOWN SAVE
					        currentPlaylist.setPlaylistPath(pPath); //SET THE NEW PATH PROPERTY BEFORE WE SAVE!
					        
					        OutputStream fileStream = null; //CREATE TEMPORARY VARIABLES
					        ObjectOutput outputStream = null;
					        try
							{
					            
								// createNewFile does nothing when the file exists;
								// FileOutputStream then truncates and overwrites it.
								saveFile.createNewFile(); //CREATE THE NEW SAVE FILE
								fileStream = new FileOutputStream(saveFile); //USE A FILE OUTPUT STREAM TO WRITE IT TO SAVE FILE
								outputStream = new ObjectOutputStream(fileStream); //CONVERT OUR FILE OUTPUT STREAM TO AN OBJECT OUTPUT STREAM 
						        outputStream.writeObject(currentPlaylist); //WRITE THE CURRENT PLAYLIST'S INFORMATION TO THE OBJECT OUTPUT STREAM
						        outputStream.flush(); //FLUSH THE OUTPUT STREAM OF DATA THAT DIDN'T WRITE BEFORE
						        outputStream.close(); //CLOSE THE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE
						        fileStream.close(); //CLOSE THE FILE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE				        
							}
							catch(IOException e)
							{
								// A write failure is reported with a fixed message; the streams
								// are closed here because the success path did not reach its
								// closes.
								Log.e("NAP", "Error Saving Playlist: " + e.getMessage());
								sendErrorBroadcast("Unable to save Playlist File to this location.", "savePlaylist");
					            if (outputStream != null)
					            	outputStream.close(); //CLOSE THE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE
					            if (fileStream != null)
					            	fileStream.close(); //CLOSE THE FILE OUTPUT STREAM - WE'RE NOT USING IT ANY MORE				        
							}
					        // Tells the UI the chosen-path save has ended.
					        sendPlaylistIOState(true, false, false, false); //SEND THE PLAYLIST I/O SAVE FINISHED MESSAGE
						}	
				}
			}
			catch (Exception ex)
			{
				// Any other failure closes both save dialogs in the UI.
				sendPlaylistIOState(true, true, false, false); //SEND THE DEFAULT SAVE END STATE
				sendPlaylistIOState(true, false, false, false); //NOTIFY THAT WE'VE ENDED SAVE
				Log.e("NAP", "Error Saving Playlist: " + ex.getMessage());
				sendErrorBroadcast(ex.getMessage(), "savePlaylist");
			}
			Log.i("NAP", "Ended Saving Playlist No Thread");
			// Cleared on every path so commands guarded by mPlaylistIO resume.
			mPlaylistIO = false; //MARK PLAYLIST I/O TO FALSE - WE'RE NOT DOING ANY I/O OPERATIONS
			mPlaylistSaving = 0; //MARK PLAYLIST SAVING TO FALSE
			if (pPerformNotifcation)
				performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
		}
    }
	
	//FUNCTION TO UNLOAD THE SERVICE - THIS UNLOADS ANY PLAYING SONG AND REMOVES THE NOTIFICATION
	private void unload()
	{
	    // pause runs before mLock is taken here; it stores the song and its position in the
	    // database.
	    pause();
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{	
			// Clears the song the streaming code considers current, so it stops serving data for
			// it.
			Streaming.setCurrentStreamingSong(null); //ENSURE OUR STREAMING CLASS PRIVATE VARIABLE IS EMPTY
			if (mCurrentSong != null) //UNLOAD THE CURRENT SONG IF IT EXISTS
			{
				mCurrentSong.unload(true); //UNLOAD THE CURRENT SONG
				mCurrentSong = null; //MARK NULL
			}		    
			if (mNM != null) //CHECK TO SEE IF WE HAVE ANY APP NOTIFICATIONS TO DELETE
			{
				mNM.cancel(101); //GET RID OF OUR NOTIFICATION
				// Once this is null, performNotification posts nothing more for this service
				// instance, since only onCreate sets the field.
				mNM = null; //MARK EMPTY SO THAT IF WE ARE NOTIFIED AGAIN IT GETS RECREATED
			}
		}	
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "unload");
		}
		finally
		{
			mLock.unlock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO RELOAD THE SERVICE USING NEW APP CONTEXT INFORMATION
	//USES A NEW APP CONTEXT TO SET UP OUR RELOAD OPERATIONS
	private void reload(Context pContext)
	{
		// Replaces the static context and opens a database only if none exists.
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			mAppContext = pContext; //GET A REFERENCE TO AN APP CONTEXT TO USE 
			if (mPlaylistDB == null)
			{
				mPlaylistDB = new PlaylistDatabase(pContext); //CREATE A NEW PLAYLIST DATABASE
				mPlaylistDB.open(); //OPEN THE PLAYLIST DATABASE
				mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			}
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "reload");
		}
		finally
		{
			mLock.unlock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO PERFORM A PLAYLIST CLEAR OPERATION
	private void clearPlaylist()
	{
		// Resets the playlist to an empty default and drops the current song, then stores that
		// state in the database.
		try
		{
			synchronized(mPlaylistIOLock) //LOCK DOWN OUR I/O OPERATION
			{
				if (mPlaylistDB != null) //CHECK TO MAKE SURE OUR PLAYLIST DATABASE EXISTS
				{
					int currentNavMode = mPlaylistDB.GetNavigationMode(); //CACHE OUR PREVIOUS MODES
					int repeatMode = mPlaylistDB.GetCurrentPlaylistMode();
					// Keeps navigation modes 1 and 6; any other mode falls back to 2 so the empty
					// view stays valid. The repeat mode is kept.
					if (currentNavMode != 1 && 
							currentNavMode != 6)
						currentNavMode = 2; //KEEP NAVIGATION MODES 1 AND 6, OTHERWISE FALL BACK TO MODE 2
					mPlaylistDB.ClearAll(); //CLEAR ALL PLAYLIST DATABASE ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", repeatMode, currentNavMode); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				else
				{
					// A missing database gets defaults of repeat mode 2 and navigation mode 2.
					mPlaylistDB = new PlaylistDatabase(this); //CREATE A NEW PLAYLIST DATABASE
					mPlaylistDB.open(); //OPEN A NEW PLAYLIST DATABASE CONNECTION
					mPlaylistDB.ClearAll(); //ENSURE THE PLAYLIST IS CLEARED OF EXISTING ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", 2, 2); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				sendPlaylistIOState(false, false, false, true); //SEND THE PLAYLIST I/O MESSAGE FOR THE RELOADED PLAYLIST, WITH THE PLAYLIST TO BE SENT
			}
			// The song is unloaded outside mPlaylistIOLock, after the database no longer refers to
			// it.
			if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
			{
				mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
				mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
			}
			sendPlaylist(); //SEND THE NEW PLAYLIST INFORMATION
			sendCurrentSong(false); //SEND CURRENT SONG OBJECT INFORMATION (AN EMPTY CURRENT SONG)
			performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
			// The save runs on a thread and stores only the cleared current song; no file is
			// written.
			savePlaylist(true, ""); //SHUTDOWN SAVE - STORES THE CURRENT SONG STATE IN THE PLAYLIST DATABASE WITHOUT WRITING A FILE
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "clearPlaylist");
		}
	}
	
	//FUNCTION TO PERFORM A NEW PLAYLIST OPERATION
	private void newPlaylist()
	{	
		// Like clearPlaylist, but it keeps more navigation modes, releases a remote player and
		// sets the new-playlist flag.
		try
		{
			synchronized(mPlaylistIOLock) //LOCK DOWN OUR I/O OPERATION
			{
				if (mPlaylistDB != null) //CHECK TO MAKE SURE OUR PLAYLIST DATABASE EXISTS
				{
					int currentNavMode = mPlaylistDB.GetNavigationMode(); //CACHE OUR PREVIOUS MODES
					int repeatMode = mPlaylistDB.GetCurrentPlaylistMode();
					
					// Modes 9 and 10 fall back to 9, modes 7 and 8 to 7, modes 1 and 6 are kept,
					// and the rest become 2. For example 10 becomes 9 and 3 becomes 2.
					if (currentNavMode == 9 || 
							 currentNavMode == 10) //MODES 9 AND 10 FALL BACK TO MODE 9
						currentNavMode = 9;
					else if (currentNavMode == 7 || 
							 currentNavMode == 8) //MODES 7 AND 8 FALL BACK TO MODE 7
						currentNavMode = 7;
					else if (currentNavMode != 1 && 
							currentNavMode != 6) //KEEP NAVIGATION MODES 1 AND 6, OTHERWISE FALL BACK TO MODE 2
						currentNavMode = 2;
					
					mPlaylistDB.ClearAll(); //CLEAR ALL PLAYLIST DATABASE ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", repeatMode, currentNavMode); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				else
				{
					mPlaylistDB = new PlaylistDatabase(this); //CREATE A NEW PLAYLIST DATABASE
					mPlaylistDB.open(); //OPEN A NEW PLAYLIST DATABASE CONNECTION
					mPlaylistDB.ClearAll(); //ENSURE THE PLAYLIST IS CLEARED OF EXISTING ITEMS
					mPlaylistDB.SetCurrentPlaylistInfo("DEFAULT", 2, 2); //SET THE DEFAULT PLAYLIST INFORMATION
				}
				if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
				{
					mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					// A remote song also holds a shared remote player that must be released, or it
					// would keep running.
					if (mCurrentSong instanceof CurrentSongRemote) //WATCH INCASE THIS IS A REMOTE SONG INSTANCE AND THEREFOE WE HAVE REMOTE PLAYER INSTANCE TO RELEASE
			        	CurrentSongRemote.unloadRemoteMediaPlayer(); //RELEASE THE REMOTE MEDIA PLAYER
					mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
				}				
				// Read by other classes through hasCreatedNewPlaylist.
				mCreatedNewPlaylist = true; //MARK WE HAVE CREATED A NEW PLAYLIST
				sendPlaylistIOState(false, false, false, true); //SEND THE PLAYLIST I/O MESSAGE FOR THE RELOADED PLAYLIST, WITH THE PLAYLIST TO BE SENT
			}
			sendPlaylist(); //SEND THE NEW PLAYLIST INFORMATION
			sendCurrentSong(false); //SEND CURRENT SONG OBJECT INFORMATION (AN EMPTY CURRENT SONG)
			performNotification(); //UPDATE ANY NOTIFICATIONS THAT NEED TO BE SENT
			// Stores the empty current-song state in the database on a worker thread.
			savePlaylist(true, ""); //SHUTDOWN SAVE - STORES THE CURRENT SONG STATE IN THE PLAYLIST DATABASE WITHOUT WRITING A FILE
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "newPlaylist");
		}
	}
	
	//FUNCTION TO CHANGE A PLAYLIST ENTRY PROPERTIES
	private void changePlaylistEntry(int pSongIndex, String pNewLocation, String pNewArtitst, String pNewAlbum, String pNewTitle, String pGenre, String pYear)
	{
		// Remembered under the lock and acted on after it is released, because play and
		// sendCurrentSong take the lock themselves.
		boolean playCurrentSong = false; //TRACK WHETHER WE NEED TO REPLAY THE CURRENT SONG FOR WHATEVER REASON
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			{
				int navMode = mPlaylistDB.GetNavigationMode(); //GRAB THE NAVIGATION MODE OF THE APPLICATION - WE NEED TO USE IT FOR CONVERTING THE SONG INDEX OF THE DATABASE
				// The index is converted before the edit, and the converted value is reused for
				// the comparison below.
				if (navMode != 1)
					pSongIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex); //CONVERT THE RELATIVE SONG INDEX TO THE ABSOLUTE INDEX USING THE PLAYLIST'S PREFERENCE MODE
			    mPlaylistDB.ChangePlaylistEntry(mAppContext, pSongIndex, pNewLocation, pNewArtitst, pNewAlbum, pNewTitle, pGenre, pYear);
			}
			if (mPlaylistDB != null && mCurrentSong != null)
			{
		        // The current song's ID is turned into an index so it can be compared with the
		        // edited row.
		        int currentSongIndex = mPlaylistDB.GetSongIndex(mCurrentSong.getSongID());
		        if (currentSongIndex != -1)
		        {
			        // Only an edit to the loaded song forces a rebuild; other edits only change
			        // the database.
			        if (currentSongIndex == pSongIndex) //IF WE CHANGED THE SONG THAT IS CURRENTLY LOADED, REBUILD ITS PLAYBACK
			        {
			        	// Position and play state are captured before unloading, so the rebuilt
			        	// song resumes where it was.
			        	int currentPos = mCurrentSong.getPosition();
			        	Song songCurrent = mPlaylistDB.GetSong(currentSongIndex);
			        	playCurrentSong = mCurrentSong.isPlaying();
			        	if (songCurrent != null)
			        	{
					        if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
					        {
					            mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					            mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
					        }
							// Rebuilt from the database entry so the new location and tags take
							// effect.
							mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos); //TRY TO BUILD THE CURRENT SONG FROM THE SONG OBJECT PUT INTO THE PLAYLIST DATABASE

		                	if (mCurrentSong != null) //CHECK TO MAKE SURE CURRENT SONG CREATION HAS SUCCEEDED BEFORE ATTEMPTING ANY OPERATIONS
		                	{
		                		mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
		                				mCurrentSong.getFilePath(), //FILE PATH NAME 
		                				mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
		                				currentPos, //CURRENT POSITION
		                				mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
		                				mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
		                				mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
		                	}
		                	else
		                		mPlaylistDB.ClearCurrentSong();
				        	// The relative index is rebuilt because the edited tags may move the
				        	// song within a filtered view.
				        	mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			        	}
			        }	
		        }
			}
			// Called while still holding mLock; the send thread waits on the lock until this
			// method releases it.
			sendPlaylist(); //SEND OUT THE NEW PLAYLIST VERSION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistEntry");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		// Playback restarts only if the song was playing before the edit.
		if (playCurrentSong) //CONFIRM AND PROCEED AS NECESSARY
		{
			sendCurrentSong(true); //SEND CURRENT SONG OBJECT INFORMATION
			play(); //TRIGGER A PLAY SONG EVENT
		}
	}
	
	//FUNCTION TO CHANGE THE TAGS OF A PLAYLIST ENTRY BY ITS SONG ID
	private void changePlaylistEntryTags(long pSongID, String pNewArtitst, String pNewAlbum, String pNewTitle, String pGenre, String pYear)
	{
		// Changes tags by song ID only; the loaded song is not rebuilt, so its displayed tags stay
		// until the next refresh.
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			// Argument order differs from the call: artist, title, album, genre, year.
			if (mPlaylistDB != null)
			    mPlaylistDB.SetSongTagsByID(pSongID, pNewArtitst, pNewTitle, pNewAlbum, pGenre, pYear);
			sendPlaylist(); //SEND OUT THE NEW PLAYLIST VERSION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistEntryTags");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO CHANGE WHERE THE FILE IS LOCATED FOR A PLAYLIST ENTRY PROPERTIES
	private void changePlaylistFileLocation(String pOriginalLocation, String pNewLocation)
	{
		// Moves an entry to a new path, then rebuilds the loaded song if it is the one that moved.
		boolean playCurrentSong = false; //TRACK WHETHER WE NEED TO REPLAY THE CURRENT SONG FOR WHATEVER REASON
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null && mAppContext != null)
			{
				// The song is fetched by its old path before the database row changes.
				Song changeSong = mPlaylistDB.GetSongByPath(pOriginalLocation); //RETURN OUR SONG OBJECT IN QUESTION FROM THE PLAYLIST DATABASE BEFORE WE PERFORM AN UPDATION OPERATION ON IT
				changeSong.setPath(pNewLocation);  //PERFORM AN UPDATION ON THE SONG PATH
				changeSong.createName(); //PERFORM AN UPDATION ON THE SONG NAME
			    mPlaylistDB.ChangeSongFileLocation(mAppContext, changeSong.getName(), pOriginalLocation, pNewLocation); //PERFORM UPDATION ON THE PLAYLIST DATABASE
		        if (mPlaylistDB != null && mCurrentSong != null && changeSong != null)
		        {
			        // Compares by ID, which stays the same when the path changes.
			        if (changeSong.getID() == mCurrentSong.getSongID())
			        {
			        	int currentPos = mCurrentSong.getPosition();
			        	Song songCurrent = mPlaylistDB.GetSongByID(changeSong.getID());
			        	playCurrentSong = mCurrentSong.isPlaying();
			        	if (songCurrent != null)
			        	{
					        if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
					        {
					            mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					            mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
					        }
							// Rebuilt from the updated row so playback reads from the new
							// location.
							mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos); //TRY TO BUILD THE CURRENT SONG FROM THE SONG OBJECT PUT INTO THE PLAYLIST DATABASE

		                	if (mCurrentSong != null) //CHECK TO MAKE SURE CURRENT SONG CREATION HAS SUCCEEDED BEFORE ATTEMPTING ANY OPERATIONS
		                	{
		                		mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
		                				mCurrentSong.getFilePath(), //FILE PATH NAME 
		                				mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
		                				currentPos, //CURRENT POSITION
		                				mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
		                				mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
		                				mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
		                	}
		                	else
		                		mPlaylistDB.ClearCurrentSong();
				        	mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			        	}
			        }	
		        }
			}
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistFileLocation");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		// Playback resumes after the lock is released, as in changePlaylistEntry.
		if (playCurrentSong) //CONFIRM AND PROCEED AS NECESSARY
		{
			sendCurrentSong(true); //SEND CURRENT SONG OBJECT INFORMATION
			play(); //TRIGGER A PLAY SONG EVENT
		}		
	}
	
	//FUNCTION TO CHANGE A PLAYLIST NETWORK ENTRY'S STORED LOGIN INFORMATION
	private void changePlaylistLogin(String pCurrentLogin, String pNewLogin)
	{
		// Updates stored logins in the database and in the streaming cache, so both keep matching.
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			    mPlaylistDB.ChangeNetworkSongLogin(pCurrentLogin, pNewLogin); //BEGIN OUR UPDATION OF LOCAL STORED LOGIN'S
			// Called even without a database, so the cache is updated in any case.
			Streaming.changeCacheLogins(pCurrentLogin, pNewLogin); //BEGIN OUR UPDATION OF CACHED LOGIN'S
			// Queued while mLock is held; the save thread blocks on mPlaylistIOLock only, not on
			// mLock.
			savePlaylist(true, ""); //STORE THE CURRENT STATE IN THE PLAYLIST DATABASE
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistLogin");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
	}
	
	//FUNCTION TO CHANGE A PLAYLIST NETWORK SONG ENTRY TO A NEW CONNECTION URI ADDRESS
	private void changePlaylistNetworkAddress(String pCurrentAddress, String pNewAddress)
	{
		// Points every song with the old network address at the new one, then rebuilds the loaded
		// song if it is affected.
		boolean playCurrentSong = false; //TRACK WHETHER WE NEED TO REPLAY THE CURRENT SONG FOR WHATEVER REASON
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
			{
				// Read before the change; afterwards the old address no longer finds the song.
				Song changeSong = mPlaylistDB.GetSongByPath(pCurrentAddress); //RETURN OUR SONG OBJECT IN QUESTION FROM THE PLAYLIST DATABASE BEFORE WE PERFORM AN UPDATION OPERATION ON IT
			    // The database rewrites the address itself; this method does not loop over songs.
			    mPlaylistDB.ChangeNetworkSongAddress(pCurrentAddress, pNewAddress); //PERFORM UPDATION ON THE PLAYLIST DATABASE
		        if (mPlaylistDB != null && mCurrentSong != null && changeSong != null)
		        {
			        // Compares by ID, which survives the address change.
			        if (changeSong.getID() == mCurrentSong.getSongID())
			        {
			        	int currentPos = mCurrentSong.getPosition();
			        	Song songCurrent = mPlaylistDB.GetSongByID(changeSong.getID());
			        	playCurrentSong = mCurrentSong.isPlaying();
			        	if (songCurrent != null)
			        	{
					        if (mCurrentSong != null) //MAKE SURE WE DON'T HAVE A CURRENT SONG BEFORE WE PERFORM ANY ACTIONS
					        {
					            mCurrentSong.unload(); //UNLOAD THE CURRENT SONG
					            mCurrentSong = null; //SET IT TO NULL TO ENSURE THE GARBAGE COLLECTOR OPERATES ON IT PROPERLY
					        }
							mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos); //TRY TO BUILD THE CURRENT SONG FROM THE SONG OBJECT PUT INTO THE PLAYLIST DATABASE

		                	if (mCurrentSong != null) //CHECK TO MAKE SURE CURRENT SONG CREATION HAS SUCCEEDED BEFORE ATTEMPTING ANY OPERATIONS
		                	{
		                		mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(), //SET CURRENT SONG IN THE PLAYLIST DATABASE FROM CURRENT SONG
		                				mCurrentSong.getFilePath(), //FILE PATH NAME 
		                				mCurrentSong.getFileName(), //FILE NAME WITHOUT EXTENSION
		                				currentPos, //CURRENT POSITION
		                				mCurrentSong.getRepeatEntire(), //REPEAT ENTIRE SONG FLAG
		                				mCurrentSong.getRepeatAPosition(), //REPEAT A POSITION NUMBER
		                				mCurrentSong.getRepeatBPosition()); //REPEAT B POSITION NUMBER
		                	}
		                	else
		                		mPlaylistDB.ClearCurrentSong();
				        	mPlaylistDB.RefreshRelativeSongIndex(mAppContext, NAPPreferences.getPlaylistUseTagMode(mAppContext)); //ENSURE THAT THE RELATIVE INDEX IS PROPER
			        	}
			        }	
		        }
			}
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "changePlaylistNetworkAddress");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		// Playback restarts only when the affected song was playing.
		if (playCurrentSong) //CONFIRM AND PROCEED AS NECESSARY
		{
			sendCurrentSong(true); //SEND CURRENT SONG OBJECT INFORMATION
			play(); //TRIGGER A PLAY SONG EVENT
		}				
	}
	
	//FUNCTION TO SET THE PLAYLIST MODE VALUE
	//THIS FUNCTION WILL SET A PLAYLIST'S MODE TO A CERTAIN VALUE
	private void setPlaylistMode(int pMode)
	{
		// Stores the mode without a range check and tells the UI the new modes.
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null) //WATCH FOR NULL DATABASE
			    mPlaylistDB.SetCurrentPlaylistMode(pMode); //SET A SPECIFIC CURRENT PLAYLIST MODE
			sendCurrentModes(); //NOW UPDATE THE MESSAGE INFOFMATION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "setPlaylistMode");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}		
	}
	
	//FUNCTION TO MANAGE THE PLAYLIST MODE
	private void cyclePlaylistMode()
	{
		// Advances the stored mode by one and wraps after 2: for example 2 becomes 3, which is
		// greater than 2, so 0 is stored.
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null) //WATCH FOR NULL DATABASE
			{
				int currentMode = mPlaylistDB.GetCurrentPlaylistMode(); //GRAB A REFERENCE OF THE CURRENT PLAYLIST MODE
				// The increment happens inside the comparison, so the compared value is the one
				// that gets stored.
				if (++currentMode > 2) //CYCLE THROUGH THE MODES
					currentMode = 0;
			    mPlaylistDB.SetCurrentPlaylistMode(currentMode); //SET THE NEW CURRENT PLAYLIST MODE
			}
			sendCurrentModes(); //NOW UPDATE THE MESSAGE INFOFMATION
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "cyclePlaylistMode");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}		
	}
	
	//FUNTION TO GRAB THE CURRENT PLAYLIST REPEAT MODE
	private int getPlaylistMode()
	{
		// Returns 0 when the database is missing or closed.
		int returnValue = 0; //HOLDER FOR RETURNING THE PLAYLIST MODE
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
				if (mPlaylistDB.isOpen()) //WATCH FOR NULL/CLOSED PLAYLIST DATABASE
					returnValue = mPlaylistDB.GetCurrentPlaylistMode(); //GRAB A REFERENCE OF THE CURRENT PLAYLIST MODE
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "getPlaylistMode");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		return returnValue; //RETURN THE PLAYLIST MODE
	}
	
	//FUNTION TO GRAB THE CURRENT SONG INDEX
	private int getCurrentSongIndex()
	{
		// Returns 0 when the database is missing or a read fails, the same as a real first row.
		int returnValue = 0; //HOLDER FOR RETURNING THE CURRENT SONG INDEX
		mLock.lock(); //HANDLE THREAD SYNCHRONIZATION CONCERNS
		try
		{
			if (mPlaylistDB != null)
				returnValue = mPlaylistDB.GetCurrentSongIndex(); //GRAB A REFERENCE OF THE CURRENT SONG INDEX
		}
		catch(Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "getCurrentSongIndex");
		}
		finally
		{
			mLock.unlock();  //HANDLE THREAD SYNCHRONIZATION CONCERNS
		}
		return returnValue; //RETURN THE CURRENT SONG INDEX
	}

	//HOLDER CLASS TO CARRY THE ADD SONGS SETTINGS TO THE ADD SONGS THREAD
	private class AddSongsHolder
	{
		/**
		 * Files or folders to scan; SongLoader turns them into Song objects.
		 */
		public String[] mArrFiles; //FILES WE NEED TO ADD
		/**
		 * When true, listeners get the playlist, notification and widget updates once the add
		 * ends.
		 */
		public boolean mUpdateListeners; //DO WE PROPERLY UPDATE OUR I/O LISTENERS?
		/**
		 * Captured when the add is requested; the thread clears it after the add.
		 */
		public Context mAppContext; //APPLICATION CONTEXT 
		/**
		 * When false, songs are stored without reading their tags.
		 */
		public boolean mRetrieveTags; //DO WE RETRIEVE TAGS FOR THE SONGS WE ARE ADDING?
		/**
		 * Defaults keep a plain add from starting a tag refresh.
		 */
		public boolean mRefreshAllTags = false; //ARE WE REFRESHING TAGS FOR ALL THE SONGS?
		public int mRefreshTagsStartIndex = -1; //START INDEX FOR REFRESHING SONG TAGS, -1 FOR NONE
		
		/**
		 * Repeats the field initialisers, so a new holder never requests a refresh.
		 */
		AddSongsHolder() {
			mRefreshAllTags = false;
			mRefreshTagsStartIndex = -1;
		}
	}
	
	//FUNCTION TO ADD SONG(s) TO THE PLAYLIST USING AN ARRAY
	//OUR PRIMARY CALL TO ADD MANY SONGS TO THE PLAYLIST USING AN ARRAY
	//PUTS INFORMATION INTO THE ADD SONGS HOLDER TO AIDE OUR ADDING SONGS SPECIFIC THREAD
	private void addSongs(String[] arrFiles, boolean pUpdateListeners, boolean pRetrieveTags, boolean pRefreshAllTags, int pStartIndexForRefresh)
	{
		// The holder carries every setting, so the thread does not read fields a later command
		// might change.
		AddSongsHolder newHolder = new AddSongsHolder();
		newHolder.mArrFiles = arrFiles;
		newHolder.mUpdateListeners = pUpdateListeners;
		newHolder.mAppContext = mAppContext;
		newHolder.mRetrieveTags = pRetrieveTags;
		newHolder.mRefreshAllTags = pRefreshAllTags;
		newHolder.mRefreshTagsStartIndex = pStartIndexForRefresh;
		AddSongsThread newAddSongs = new AddSongsThread();
		newAddSongs.mAddSongs = newHolder;
		// preRun runs on the calling thread and raises mPlaylistIO at once, so guarded commands
		// are refused before the thread even starts.
		newAddSongs.preRun();
		// Counted before start so the shutdown timer waits for the add.
		mThreadCounter++;
		newAddSongs.start(); //START THE ADDING OF SONG(S) OPERATION IN A THREAD
	}
	
	//FUNCTION TO ADD SONG(s) TO THE PLAYLIST without using a thread - only call this if in a thread, otherwise another thread or main thread will be locked up
	//call this from a thread only!
	private void addSongNoThread(String[] arrFiles, boolean pUpdateListeners, boolean pPlaySong, boolean pRetrieveTags)
	{
		// Runs on the calling thread; VIEW_SONG_URI uses it from the handler thread so the song is
		// ready before the next command.
		try
		{
		    if (arrFiles != null && mAppContext != null) //ADD THE SONGS TO THE PLAYLIST IF WE HAVE SONGS TO ADD AND AN ACTUAL APPLICATION CONTEXT
			{
		    	// Sent before the lock and again inside it, so the UI shows the busy state even
		    	// while the lock is being waited for.
		    	sendPlaylistIOState(false, false, true, pUpdateListeners); //TELL THE FRAMEWORK THAT WE ARE GOING TO DO I/O
				mPlaylistIO = true; //MARK PLAYLIST I/O AS TRUE - ALL OPERATIONS WE ARE DOING ARE I/O FOCUSED
		        List<Song> lstSongs = new LinkedList<Song>(); //LIST TO HOLD THE SONGS RETURNED BY OUR SONG LOADER CLASS
		        int songCount = 0;
		        // mPlaylistIOLock keeps this add apart from loads, saves and other adds.
		        synchronized(mPlaylistIOLock) //LOCK UP OUR PLAYLIST I/O OBJECT
                {
					sendPlaylistIOState(false, false, true, pUpdateListeners); //TELL THE FRAMEWORK THAT WE ARE GOING TO DO I/O
			        mPlaylistIO = true; //MARK THE CURRENT THREAD TO ENSURE OTHERS KNOW THAT WE ARE PERFORMING I/O
		        	if (mPlaylistDB == null) //HANDLE HOW TO CARRY OUT AN ADD SONG OPERATION FOR A PLAYLIST THAT WASN'T LOADED
		        	{
						mPlaylistDB = new PlaylistDatabase(this); //CREATE A NEW PLAYLIST DATABASE
						mPlaylistDB.open(); //OPEN A NEW PLAYLIST DATABASE CONNECTION
		        	}
		        	// The count before the add decides below whether the notification must be
		        	// rebuilt from the empty state.
		        	songCount = mPlaylistDB.GetSongCount();
					// IDs for the new songs start from a value the database provides, so they do
					// not clash with stored ones.
					SongLoader.loadMusic(arrFiles, mPlaylistDB.GenerateSongID(), lstSongs); //RETRIEVE THE LIST OF SONGS TO ADD TO THE PLAYLIST
					mPlaylistDB.AddSongs(this, lstSongs, pRetrieveTags); //PERFORM THE ADDITION OF SONGS TO THE PLAYLIST DATABASE
					if (pUpdateListeners)
						sendPlaylistNoThreadNoLock(); //NOW UPDATE THE MESSAGE INFOFMATION ABOUT THE CHANGING PLAYLIST	
					// Cleared only after the playlist is sent, so the UI never sees IO end before
					// the data arrives.
					mPlaylistIO = false; //MARK PLAYLIST I/O TO FALSE, WE'RE DONE - THE PLAYLIST MESSAGE IS SENT FIRST TO KEEP THE DATA CONSISTENT
					// When the playlist was and still is empty, the UI is told not to expect a
					// playlist.
					if (songCount == 0 && lstSongs.size() == 0)
						sendPlaylistIOState(false, false, false, false); //NOTIFY THE APP THAT THE I/O HAS ENDED AND THAT WE DON'T SEND DATA
					else
						sendPlaylistIOState(false, false, false, pUpdateListeners); //NOTIFY THE APP THAT THE I/O HAS ENDED AND SEND DATA OR NOT BASED OFF OF UPDATE LISTENERS VALUE
        		}
		        if (pUpdateListeners)
		        {
		        	// Adding to an empty playlist changes the idle notification's buttons, so the
		        	// stored text is cleared to force a repost.
		        	if (songCount == 0)
		        	{
	        			mPreviousNotifcationText = ""; //CLEAR THE PREVIOUS NOTICIATION TEXT TO ENSURE WE SEND OUT THE NEW NOTIFICATION
		        		performNotification();
		        	}
		        	updateWidgets(); //UPDATE ANY WIDGETS NEEDING TO BE UPDATED
		        }
		        if (pPlaySong)
		        	 if (lstSongs != null && lstSongs.size() != 0) //PLAY THE FIRST ADDED SONG IF IT EXISTS
		        	 {
			        	 // Plays the first added song by its absolute index, since true bypasses
			        	 // navigation mapping.
			        	 int addedIndex = mPlaylistDB.GetSongIndex(lstSongs.get(0).getID());
			        	 play(addedIndex, true);
		        	 }
		        	
		        //NOTIFY THE USER IF NO SONG FILES WERE FOUND
		        if (lstSongs != null)
		        	if (lstSongs.size() == 0)
				        sendErrorBroadcast("Attempted to add new songs but no song files were found at the specified location.", "");
			}
		}
		catch(Exception ex)
		{
			// A failure clears the IO flag and ends the busy state in the UI.
			mPlaylistIO = false; //MARK PLAYLIST I/O TO FALSE - WE ARE NOT DOING ANY I/O OPERATIONS
			sendPlaylistIOState(false, false, false, false); //SEND THE PLAYLIST I/O END MESSAGE FOR THE RELOADED PLAYLIST
			sendErrorBroadcast(ex.getMessage(), "addSongs");
		}
	}

	/*
	 -------------------------------------------------------------------------
	 Threads
	 -------------------------------------------------------------------------
	 */
	private class RefreshPlaylistTagsThread extends Thread {
		/**
		 * -1 or 0 refreshes every song; a larger value refreshes from that index on.
		 */
		public int mStartIndex = -1;

		@Override
		public void run() {
			try {
				// mPlaylistIOLock keeps the refresh apart from loads, saves and adds; the NoLock
				// method expects the caller to hold it.
				synchronized (mPlaylistIOLock) {
					refreshPlaylistTagsNoThreadNoLock(mStartIndex, true);
				}
			} catch (Exception ex) {
				// Reached only if the refresh throws past its own handler; clears the flag that
				// refreshPlaylistTags raised.
				mPlaylistIO = false;
				sendPlaylistIOState(false, false, false, true);
				Log.i("NAP",  "Error Refreshing Playlist Tags: " + ex.getMessage());
				sendErrorBroadcast(ex.getMessage(), "refreshPlaylistTags");
			} finally {
				Log.i("NAP",  "Ended Refreshing Playlist Tags Thread.");
			}
			// Decremented after the refresh, on both paths.
			mThreadCounter--;
		}
	}
	/**
	 * Fields are set by addSongsUnique before start and read once in run.
	 */
	private class AddSongsUniqueThread extends Thread {
		public String[] mArrFiles = null;
		public boolean mUpdateListeners = false;
		public boolean mPlaySong = false;
		public boolean mRetrieveTags = false;

		@Override
		public void run() {
			addSongsUniqueNoThread(mArrFiles, mUpdateListeners, mPlaySong,
							mRetrieveTags);
			// Decremented after the add, which catches its own errors.
			mThreadCounter--;
		}
	}

	/**
	 * Re-reads the tags of one file by path and updates both the database and, if it matches, the
	 * loaded song.
	 */
	private void refreshSongTags(String pFilePath) {
		try {
			if (mPlaylistDB != null) {
				Log.i("NAP",  "Requested Refresh of Tags: " + pFilePath);
				synchronized (mPlaylistIOLock) {
					// The path may be a cached streaming file, so a miss is retried with the
					// network address it came from.
					Song refreshSong = mPlaylistDB.GetSongByPath(pFilePath);
					if (refreshSong == null) {
						// The returned sentinel "/Streaming_Failed/" means no address is known;
						// the lookup is then skipped.
						String networkAddress  = Streaming.getNetworkAddressNoDownload(pFilePath);
						if (!networkAddress.equals("/Streaming_Failed/")) {
							refreshSong = mPlaylistDB.GetSongByPath(networkAddress);
						}
					}

					if (refreshSong != null) {
						// true is passed where addSongsOrChangeNetworkAddress passes false.
						refreshSong.populateTags(mAppContext, true);
						mPlaylistDB.SetSongTagsByID(refreshSong.getID(),
										refreshSong.getArtistName(),
										refreshSong.getTitle(), refreshSong.getAlbumName(),
										refreshSong.getGenre(), refreshSong.getYear());

						// The loaded song is updated in place, without a rebuild, so playback is
						// not interrupted.
						if (mCurrentSong != null && mCurrentSong.getSongID() == refreshSong.getID()) {
							mCurrentSong.setTags(refreshSong.getArtistName(),
											refreshSong.getTitle(), refreshSong.getAlbumName(),
											refreshSong.getGenre(), refreshSong.getYear());
							mCurrentSong.refreshAlbumArtwork();
							sendCurrentSong(true);
						}
					}
				}
			}

			// Sent even when nothing matched.
			sendPlaylist();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "refreshSongTags");
		}
	}


	/**
	 * Raises mPlaylistIO before the thread starts, so guarded commands are refused from this
	 * moment.
	 */
	private void refreshPlaylistTags(int pStartIndex) {
		RefreshPlaylistTagsThread newRefresh = new RefreshPlaylistTagsThread();
		newRefresh.mStartIndex = pStartIndex;
		// The thread clears this flag only through the listener path or its error handler.
		mPlaylistIO = true;
		mThreadCounter++;
		newRefresh.start();
	}

	/**
	 * Counterpart of addSongs that skips paths already in the database.
	 */
	private void addSongsUnique(String[] pArrFiles,
					boolean pUpdateListeners, boolean pPlaySong, boolean pRetrieveTags) {
		AddSongsUniqueThread newThread = new AddSongsUniqueThread();
		newThread.mArrFiles = pArrFiles;
		newThread.mUpdateListeners = pUpdateListeners;
		newThread.mPlaySong = pPlaySong;
		newThread.mRetrieveTags = pRetrieveTags;
		// Counted before start, like the other worker threads.
		mThreadCounter++;
		newThread.start();
	}

	/**
	 * The count before the add is kept outside the try so the finally block can decide on the
	 * notification.
	 */
	private void addSongsUniqueNoThread(String[] pArrFiles,
					boolean pUpdateListeners, boolean pPlaySong, boolean pRetrieveTags) {
		int songCount = 0;

		try {
			if (mAppContext != null) {
				if (pArrFiles != null) {
					Log.i("NAP",  "Started Adding Unique Songs.");
					sendPlaylistIOState(false, false, true, pUpdateListeners);
					// Raised before and again inside the lock, so the busy state holds while the
					// lock is awaited.
					mPlaylistIO = true;
					synchronized (mPlaylistIOLock) {
						sendPlaylistIOState(false, false, true, pUpdateListeners);
						mPlaylistIO = true;
						if (mPlaylistDB == null) {
							mPlaylistDB = new PlaylistDatabase(mAppContext);
							mPlaylistDB.open();
						}

						// Read before loading, for the notification decision in finally.
						songCount = mPlaylistDB.GetSongCount();
						List<Song> lstSongs = new LinkedList<Song>();
						SongLoader.loadMusic(pArrFiles, mPlaylistDB.GenerateSongID(),
										lstSongs);

						// Paths are checked against the database before any are added, so two
						// copies of one path in the same request both get through.
						List<Song> lstAddFiles = new LinkedList<Song>();
						for (int i1 = 0; i1 < lstSongs.size(); i1++) {
							// Only new paths are kept; existing entries keep their IDs and tags.
							if (!mPlaylistDB.HasSongByPath(lstSongs.get(i1).getPath())) {
								lstAddFiles.add(lstSongs.get(i1));
							}
						}

						mPlaylistDB.AddSongs(this, lstAddFiles, pRetrieveTags);
						// Looks up the first scanned song, which may be an existing entry that was
						// not added.
						if (pPlaySong) {
							if (lstSongs != null && lstSongs.size() != 0) {
								play(mPlaylistDB.GetSongIndex(lstSongs.get(0).getID()), true);
							}
						}

						// Cleared before the IO state broadcast, so the UI sees consistent flags.
						mPlaylistIO = false;
						sendPlaylistIOState(false, false, false, pUpdateListeners);

						if (pUpdateListeners) {
							sendPlaylistNoThreadNoLock();
						}
					}
				}
			}
		} catch (Exception ex) {
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, pUpdateListeners);
			sendErrorBroadcast(ex.getMessage(), "addSongsUnique");
		} finally {
			// Runs on every path, so listeners get the notification and widgets even after a
			// failure.
			if (pUpdateListeners) {
				if (songCount == 0) {
					mPreviousNotifcationText = "";
					performNotification();
				}
				updateWidgets();
			}
			
			Log.i("NAP",  "Finished Adding Unique Songs.");
		}
	}

	/**
	 * Locking wrapper for callers that do not already hold mPlaylistIOLock.
	 */
	private void refreshPlaylistTagsNoThread(int pStartIndex, boolean pUpdateListeners) {
		synchronized (mPlaylistIOLock) {
			refreshPlaylistTagsNoThreadNoLock(pStartIndex, pUpdateListeners);
		}
	}

	/**
	 * The caller must hold mPlaylistIOLock; AddSongsThread calls it with listeners off because it
	 * is already inside the lock.
	 */
	private void refreshPlaylistTagsNoThreadNoLock(int pStartIndex, boolean pUpdateListeners) {
		try {
			Log.i("NAP",  "Started Refreshing Playlist Tags.");
			// Only listener mode raises and clears mPlaylistIO; otherwise the caller owns the
			// flag.
			if (pUpdateListeners) {
				sendPlaylistIOState(false, false, true, true);
				mPlaylistIO = true;
			}
			boolean result = false;
			if (mPlaylistDB != null && mAppContext != null) {
				List<Song> lstSongs = null;
				// 0 and negative values take the whole playlist; for example 250 refreshes from
				// the 251st entry onward, counting from 0.
				if (pStartIndex <= 0) {
					lstSongs = mPlaylistDB.GetAllLightSongsFromPlaylistAsList();
					Log.i("NAP",  "Refreshing Tags Count: " + lstSongs.size());
				}
				else {
					lstSongs = mPlaylistDB.GetAllLightSongsFromPlaylistAsList(pStartIndex);
					Log.i("NAP",  "Total Count: " + mPlaylistDB.GetSongCount());
					Log.i("NAP",  "Refreshing Tags from Index: " + pStartIndex + ". Count: " + lstSongs.size());
				}
				// Skipped during shutdown so a long refresh does not delay onDestroy.
				if (!mShuttingDown) {
					result = mPlaylistDB.PopulateTagsMass(mAppContext, lstSongs);
					// Tags are written back only when the mass read reports success.
					if (result) {
						mPlaylistDB.UpdateAllTags(lstSongs);
					} else {
						Log.e("NAP",  "Refreshing Playlist Tags Failed.");
					}

					// Asks the collector to reclaim the song list after a large pass.
					System.gc();
				}
			}

			if (pUpdateListeners) {
				mPlaylistIO = false;
				sendPlaylistIOState(false, false, false, true);
				sendPlaylistNoThreadNoLock();
			}
		} catch (Exception ex) {
			// Error path mirrors the normal end, so the UI's busy state always closes.
			if (pUpdateListeners) {
				mPlaylistIO = false;
				sendPlaylistIOState(false, false, false, true);
			}
			Log.i("NAP",  "Error Refreshing Playlist Tags: " + ex.getMessage());
			sendErrorBroadcast(ex.getMessage(), "refreshPlaylistTags");
		} finally {
			Log.i("NAP",  "Ended Refreshing Playlist Tags.");
		}
	}

	/**
	 * For each pair, a known network address is moved to its local file; unknown local files are
	 * collected and added afterwards.
	 */
	private void addSongsOrChangeNetworkAddress(String[] pArrLocalFiles,
					String[] pArrNetworkAddress, boolean pUpdateTags, boolean pUpdateListeners) {
		List<String> lstAddFiles = new LinkedList<String>();
		boolean playCurrentSong = false;
		try {
			if (mAppContext != null) {
				// Announced before the lock, so the busy state shows while waiting.
				sendPlaylistIOState(false, false, true, pUpdateListeners);
				mPlaylistIO = true;
				synchronized (mPlaylistIOLock) {
					mPlaylistIO = true;
					sendPlaylistIOState(false, false, true, pUpdateListeners);
					if (mPlaylistDB == null) {
						mPlaylistDB = new PlaylistDatabase(mAppContext);
						mPlaylistDB.open();
					}

					// Pairs are matched by position up to the shorter array: three addresses and
					// two files give two pairs.
					for (int i = 0; i < pArrNetworkAddress.length && i < pArrLocalFiles.length; i++) {
						// A network song already in the playlist is relocated rather than added
						// again.
						if (mPlaylistDB.HasSongByPath(pArrNetworkAddress[i])) {
							Song changeSong = mPlaylistDB.GetSongByPath(pArrNetworkAddress[i]);
							changeSong.setPath(pArrLocalFiles[i]);
							changeSong.createName();
							
							mPlaylistDB.ChangeSongFileLocation(mAppContext, changeSong.getName(), pArrNetworkAddress[i], pArrLocalFiles[i]);
							// New tags are read from the local file only when requested.
							if (pUpdateTags) {
								if (changeSong != null) {
									changeSong.populateTags(mAppContext, false);
									mPlaylistDB.SetSongTagsByID(
											changeSong.getID(), changeSong.getArtistName(),
											changeSong.getTitle(), changeSong.getAlbumName(),
											changeSong.getGenre(), changeSong.getYear());
								}
							}

							// If the relocated song is loaded, it is rebuilt at its position so
							// playback uses the local file.
							if (mPlaylistDB != null && mCurrentSong != null && changeSong != null && changeSong.getID() == mCurrentSong.getSongID()) {
								// need to perform total change of current song because network address changed
								int 	currentPos = mCurrentSong.getPosition();
								Song 	songCurrent = mPlaylistDB.GetSongByID(changeSong.getID());
								playCurrentSong = mCurrentSong.isPlaying();

								if (songCurrent != null) {
									if (mCurrentSong != null) {
										mCurrentSong.unload();
										mCurrentSong = null;
									}
									mCurrentSong = CurrentSongBuilder.build(mAppContext, songCurrent, currentPos);
									if (mCurrentSong != null) {
										mPlaylistDB.SetCurrentSong(
												mCurrentSong.getSongID(),
												mCurrentSong.getFilePath(),
												mCurrentSong.getFileName(), currentPos,
												mCurrentSong.getRepeatEntire(),
												mCurrentSong.getRepeatAPosition(),
												mCurrentSong.getRepeatBPosition());
									} else {
										mPlaylistDB.ClearCurrentSong();
									}
									mPlaylistDB.RefreshRelativeSongIndex(mAppContext, 
												NAPPreferences.getPlaylistUseTagMode(mAppContext));
								}
							}

						} else {
							// Local files already present are skipped, so repeating the request
							// adds nothing twice.
							if (!mPlaylistDB.HasSongByPath(pArrLocalFiles[i])) {
								lstAddFiles.add(pArrLocalFiles[i]);
							}
						}
					}

					// Cleared before the lock is released; the collected adds run later on their
					// own thread.
					mPlaylistIO = false;
					sendPlaylistIOState(false, false, false, pUpdateListeners);
				}
			}
		} catch (Exception ex) {
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, pUpdateListeners);
			sendErrorBroadcast(ex.getMessage(), "addSongsOrChangeNetworkAddress");
		}

		// send all non-matching songs to be added
		if (lstAddFiles.size() != 0) {
			// The add starts after mPlaylistIOLock is released, so it does not wait on this
			// method.
			addSongs(lstAddFiles.toArray(new String[lstAddFiles.size()]),
					pUpdateListeners, pUpdateTags, false, -1);
		}

		// need to reset music if current was changed
		if (playCurrentSong) {
			// Playback resumes only if the relocated song was playing.
			sendCurrentSong(false);
			play();
		}
	}

	/**
	 * Returns false without a song or on error, which the modes broadcast reports as off.
	 */
	private boolean getRepeatA() {
		mLock.lock();

		try {
			if (mCurrentSong == null) {
				return false;
			}

			return mCurrentSong.getRepeatA();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getRepeatA");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Sets the A point without an argument; the stored repeat state is then written to the
	 * database so it survives restarts.
	 */
	private void setRepeatA() {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.setRepeatA();
				// The database copy is updated only when it exists; the UI is told either way.
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatA");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * true sets the point and false clears it; without a song nothing changes, but the modes are
	 * still broadcast.
	 */
	private void setRepeatA(boolean pRepeat) {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				if (pRepeat) {
					mCurrentSong.setRepeatA();
				} else {
					mCurrentSong.unsetRepeatA();
				}
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatA");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Returns false without a song or on error.
	 */
	private boolean getRepeatB() {
		mLock.lock();
		try {
			if (mCurrentSong == null) {
				return false;
			}

			return mCurrentSong.getRepeatB();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getRepeatB");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Sets the B point, then stores all three repeat values.
	 */
	private void setRepeatB() {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.setRepeatB();
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatB");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Mirror of setRepeatA with a boolean.
	 */
	private void setRepeatB(boolean pRepeat) {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				if (pRepeat) {
					mCurrentSong.setRepeatB();
				} else {
					mCurrentSong.unsetRepeatB();
				}
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - setRepeatB");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Clears both points in one step, then stores and broadcasts the state.
	 */
	private void clearRepeatAB() {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.unsetRepeatA();
				mCurrentSong.unsetRepeatB();
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - clearRepeatAB");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Returns false without a song or on error.
	 */
	private boolean getRepeatEntireSong() {
		mLock.lock();
		try {
			if (mCurrentSong == null) {
				return false;
			}

			return mCurrentSong.getRepeatEntire();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "getRepeatEntireSong");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Stores the new flag with the unchanged A and B points.
	 */
	private void setRepeatEntireSong(boolean pRepeat) {
		mLock.lock();
		try {
			if (mCurrentSong != null) {
				mCurrentSong.setRepeatEntire(pRepeat);
				if (mPlaylistDB != null) {
					mPlaylistDB.SetCurrentSongRepeatMode(
							mCurrentSong.getRepeatEntire(),
							mCurrentSong.getRepeatAPosition(),
							mCurrentSong.getRepeatBPosition());
				}
			}
			sendCurrentModes();
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "setRepeatEntireSong");
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Moves the view to the group that holds the current song.
	 */
	private void changeNavigationModeToCurrentSong() {
		// tryLock drops the request when the lock is busy; no playlist is sent in that case.
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null) {
					Song currentSong = mPlaylistDB.GetCurrentSong();
					if (currentSong != null) {
						// Each group mode maps to its detail mode: 7 to 8, 9 to 10, 2 to 3, 4 to 5
						// and 0 to 1; other modes stay.
						int navMode = mPlaylistDB.GetNavigationMode();
						if (navMode == 7) {
							navMode = 8;
						}
						else if (navMode == 9) {
							navMode = 10;
						}
						else if (navMode == 2) {
							navMode = 3;
						}
						else if (navMode == 4) {
							navMode = 5;
						}
						else if (navMode == 0) {
							navMode = 1;
						}

						// Mode 8 is filtered by genre, 10 by year, 3 by artist and 5 by artist and
						// album. Mode 1 has no branch, so a start in mode 0 changes nothing.
						if (navMode == 8) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getGenre(), "");

						}
						else if (navMode == 10) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getYear(), "");

						}
						else if (navMode == 3) {
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getArtistName(), "");
	
						}
						else if (navMode == 5) {
							// Mode 5 needs both the artist and the album of the song.
							mPlaylistDB.ChangeNavigationMode(
									navMode,
									currentSong.getArtistName(),
									currentSong.getAlbumName());
						}
					}
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "changeNavigationMode");
			} finally {
				mLock.unlock();
			}

			// Sent only when the lock was obtained.
			sendPlaylist();
		}
	}


	/**
	 * Applies a navigation change; tryLock drops the request when another command holds the lock.
	 */
	private void changeNavigationMode(int pNavigationMode, String pNavigationSelection, String pNavigationSelectionAlbum, boolean pUseAllSelections) {
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null) {
					// Without use-all, mode 5 keeps the stored selection and changes only the
					// album; use-all replaces both.
					if (!pUseAllSelections && pNavigationMode == 5) {
						mPlaylistDB.ChangeNavigationMode(pNavigationMode, mPlaylistDB.GetNavigationSelection(), pNavigationSelectionAlbum);
					}
					else {
						mPlaylistDB.ChangeNavigationMode(pNavigationMode, pNavigationSelection, pNavigationSelectionAlbum);
					}
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "changeNavigationMode");
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
		}
	}

	/**
	 * Only modes 3 and 4 are accepted; the stored selection is kept and the album is cleared.
	 */
	private void switchNavigationMode(int pNavigationMode) {
		if (mLock.tryLock()) {
			// The lock is already held here, so each branch must release it exactly once.
			if (pNavigationMode == 3 || pNavigationMode == 4) {
				try {
					if (mPlaylistDB != null) {
						mPlaylistDB.ChangeNavigationMode(pNavigationMode, mPlaylistDB.GetNavigationSelection(), "");
					}
				} catch (Exception ex) {
					sendErrorBroadcast(ex.getMessage(), "changeNavigationMode");
				} finally {
					mLock.unlock();
				}
				sendPlaylist();
			}
			else {
				// Any other mode is ignored; the lock is released and no playlist is sent.
				mLock.unlock();
			}
		}
	}

	/**
	 * Returns from mode 5 to mode 4 with the same selection; any other mode is left unchanged.
	 */
	private void switchBackToAlbumNavigationMode() {
		if (mLock.tryLock()) {
			try {
				// The mode is read under the lock, so a concurrent change cannot slip in between.
				if (mPlaylistDB != null && mPlaylistDB.GetNavigationMode() == 5) {
					mPlaylistDB.ChangeNavigationMode(4, mPlaylistDB.GetNavigationSelection(), "");
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "switchBackToAlbumNavigationMode");
			} finally {
				mLock.unlock();
			}
			sendPlaylist();
		}
	}

	/**
	 * Shows the current song's album: modes 3 and 5 stay, any other mode becomes 5.
	 */
	private void switchNavigationToCurrentSong() {
		if (mLock.tryLock()) {
			try {
				if (mPlaylistDB != null) {
					if (mCurrentSong != null) {						
						int navMode = mPlaylistDB.GetNavigationMode();
						// For example mode 2 becomes 5, while mode 3 stays 3 and is then filtered
						// by the song's artist.
						if (navMode != 5 && navMode != 3) {
							navMode = 5;
						}
			
						// Tags are refreshed from the database first, so the filter uses current
						// values.
						Song refreshSong = mPlaylistDB.GetSongByID(mCurrentSong.getSongID());
						if (refreshSong != null) {
							mCurrentSong.setTags(refreshSong.getArtistName(),
											refreshSong.getTitle(), refreshSong.getAlbumName(),
											refreshSong.getGenre(), refreshSong.getYear());
						}

						// The album argument is passed even in mode 3.
						mPlaylistDB.ChangeNavigationMode(navMode, mCurrentSong.getArtistName(), mCurrentSong.getAlbumName());
					}
				}
			} catch (Exception ex) {
				sendErrorBroadcast(ex.getMessage(), "switchNavigationToCurrentSong");
			} finally {
				mLock.unlock();
			}
			sendPlaylist();
		}
	} 


	/**
	 * Rebuilds the loaded song from its own Song at the same position, keeping the repeat
	 * settings.
	 */
	private void reloadCurrentSong() {
		mLock.lock();

		try {
			if(mCurrentSong != null) {
				// The old instance is kept until the new one exists, so its settings can be
				// copied.
				final CurrentSong tempCurrentSong = mCurrentSong;
				
				// Paused first, so the reported position does not move.
				tempCurrentSong.pause();

				int songPos = mCurrentSong.getPosition();
				
				// Remote songs may have a stored position that takes precedence.
				if (tempCurrentSong instanceof CurrentSongRemote) {
					int tempPos = CurrentSongRemote.getStoredSongPosition();

					if(tempPos != -1) {
						songPos = tempPos;
					}
				}
							

				// Built from the same Song object, so path and tags stay the same.
				mCurrentSong = CurrentSongBuilder.build(mAppContext, mCurrentSong.mSong, songPos);

				// Repeat-entire takes precedence; otherwise both A and B points are copied.
				if (tempCurrentSong.getRepeatEntire()) {
					mCurrentSong.setRepeatEntire(true);
				} else {
					mCurrentSong.setRepeatA(tempCurrentSong.getRepeatAPosition());
					mCurrentSong.setRepeatB(tempCurrentSong.getRepeatBPosition());
				}

				// The old instance is released only after the new one holds the copied settings.
				tempCurrentSong.unload(true);
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - reloadCurrentSong");
		} finally {
			mLock.unlock();
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Current Song                                                          //
	///////////////////////////////////////////////////////////////////////////
	private void play() {
		// Resumes the loaded song, or picks the next one and stores it as current when there is
		// none.
		try{
			boolean needIndexUpdate = false;

			mLock.lock();
			try {
				// The next song comes from the queue and the playlist mode; needIndexUpdate makes
				// sendCurrentSong recompute the marked row.
				if (mCurrentSong == null) {
					if(mPlaylistDB != null) {
						// true is passed here; the peek-style preload methods pass false.
						Song nextSong = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), true, NAPPreferences.getArtistSongsPerference(mAppContext));
						needIndexUpdate = true;

						if (nextSong != null) {
							mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);
							mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), mCurrentSong.getPosition());
						} else 	{
							mCurrentSong = null;
							mPlaylistDB.ClearCurrentSong();
						}
					}
				} else {
					// A loaded song is resumed and the database is not touched.
					mCurrentSong.play();
				}
			} finally {
				mLock.unlock();
			}

			// Broadcasts run after the lock is released, since each helper takes it again.
			performNotification();
			sendCurrentSong(needIndexUpdate);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - play");
		}
	}

	/**
	 * Toggles play and pause, or starts the next song when none is loaded.
	 */
	private void switchPlaying() {
		boolean needIndexUpdate = false;
		
		try {
			// Uses mPlaylistIOLock instead of mLock, so it waits for loads and saves but not for
			// other mLock holders.
			synchronized (mPlaylistIOLock) {
				// If no current song create the first song in the queue.
				if (mCurrentSong == null) {
					if(mPlaylistDB != null) {
						Song nextSong = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), true, NAPPreferences.getArtistSongsPerference(mAppContext));
						needIndexUpdate = true;

						// Update the current song in the database.
						if (nextSong != null) {
							mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);
							mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), mCurrentSong.getPosition());
						} else 	{
							mCurrentSong = null;
							mPlaylistDB.ClearCurrentSong();
						}
					}
				} else {
					// After toggling, the position is stored so a pause followed by a shutdown
					// resumes at the same place.
					mCurrentSong.switchPlaying();
					
					// Update position in the database.
					if(mPlaylistDB != null) {
						// Only the position is stored; repeat settings stay as they were.
						mPlaylistDB.SetCurrentSongPosition(mCurrentSong.getPosition());
					}
				}
			}

			performNotification();
			sendCurrentSong(needIndexUpdate);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "switchPlaying");
		}
	}

	/**
	 * Plays a row from the UI, or an absolute index when pIgnoreNavigation is true.
	 */
	private void play(int pPosition, boolean pIgnoreNavigation) {
		try{
			mLock.lock();
			try {
				if(mPlaylistDB != null) {
					if(mCurrentSong != null) {
						// The old song is unloaded before the lookup; if the lookup fails the
						// current song becomes null below.
						mCurrentSong.unload();
					}

					Song nextSong = null;
	
					// Outside navigation mode 1 the position is relative and must be mapped to an absolute index.
					if (mPlaylistDB.GetNavigationMode() != 1 &&
						!pIgnoreNavigation) {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pPosition);
	
						if(absoluteIndex != -1) {
							// An unmapped row, -1, leaves nextSong null, which clears the current
							// song.
							nextSong = mPlaylistDB.PlaySong(absoluteIndex);
						}
					} else 	{
						// In mode 1, or with ignore-navigation, the index is absolute.
						nextSong = mPlaylistDB.PlaySong(pPosition);
					}
	
					if (nextSong != null) {
						// Announces the song before it is built, so the UI updates at once.
						sendSong(nextSong);
	
						int navMode = mPlaylistDB.GetNavigationMode();
						// The view the song was started from is recorded so next and previous
						// follow it; group modes 2, 4, 7 and 9 reset it to 1.
						if (navMode != 2 &&
							navMode != 4 &&
							navMode != 9 &&
							navMode != 7) {
							mPlaylistDB.ChangePlayingNavigationMode(mPlaylistDB.GetNavigationMode(), mPlaylistDB.GetNavigationSelection(), mPlaylistDB.GetNavigationSelectionAlbum());
						} else 	{
							// Reset the playing navigation to mode 1.
							mPlaylistDB.ChangePlayingNavigationMode(1, "", "");
						}
	
						// A song picked by hand starts at position 0, which the database entry
						// below records.
						mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);
	
						// Update the current song in the database.
						mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), 0);
						// Picking a song by hand starts the shuffle history afresh.
						mPlaylistDB.ResetShuffleHistory(); 
					} else {
						mCurrentSong = null;
						mPlaylistDB.ClearCurrentSong();
					}
				}
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSong(true);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - play");
		}
	}

	/**
	 * Pauses only a playing song, but always refreshes the activity time, notification and state.
	 */
	private void pause() {
		try{
			mLock.lock();
			try {
				// A song that is not playing is left alone and nothing is written.
				if(mCurrentSong != null &&
					mCurrentSong.isPlaying()) {
					mCurrentSong.pause();
	
					// The full state is stored so a restart resumes at the paused position with
					// the same repeat points.
					mPlaylistDB.SetCurrentSong(mCurrentSong.getSongID(),
						mCurrentSong.getFilePath(),
						mCurrentSong.getFileName(),
						mCurrentSong.getPosition(),
						mCurrentSong.getRepeatEntire(),
						mCurrentSong.getRepeatAPosition(),
						mCurrentSong.getRepeatBPosition());
				}
	
				// Counts as activity, so exitOnInactivity waits another 120000 ms before stopping.
				mLastActivityTime = new Date().getTime();
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSongState();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - pause");
		}
	}

	/**
	 * Returns false without a song or on error.
	 */
	private boolean isPlaying() {
		mLock.lock();
		try {
			if(mCurrentSong == null) {
				return false;
			} else {
				return mCurrentSong.isPlaying();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isPlaying");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Used by the shutdown checks; it also counts songs about to play, such as buffering ones.
	 */
	private boolean isPlayingOrWillPlay() {
		mLock.lock();
		try {
			if(mCurrentSong == null) {
				return false;
			} else {
				return mCurrentSong.isPlayingOrWillPlay();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isPlayingOrWillPlay");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Returns false without a song or on error.
	 */
	private boolean isSongLoaded() {
		mLock.lock();
		try {
			if(mCurrentSong == null) {
				return false;
			} else {
				return mCurrentSong.isLoaded();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isSongLoaded");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Moves to the next song from the queue or the playlist, announcing it before the player is
	 * built.
	 */
	private void next() {
		boolean nextUsedEnqueued = false;
		
		try {
			mLock.lock();
			try {
				if(mPlaylistDB != null) {
					Song nextSong;

					if(mCurrentSong != null) {
						// The old song is released before the next one is chosen.
						mCurrentSong.unload(true);
					}

					// The next song may come from the enqueued list; null means the end was
					// reached, and the current song is cleared.
					nextSong = mPlaylistDB.NextSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), true, NAPPreferences.getArtistSongsPerference(mAppContext));

					if (nextSong != null) {
						// True when the song came from the queue, which changes the enqueued
						// markers the UI shows.
						nextUsedEnqueued = mPlaylistDB.GetNextConsumedEnqueued();
						
						// Announced immediately so the UI does not show the old song while the new
						// one loads.
						sendSong(nextSong);

						mCurrentSong = CurrentSongBuilder.build(mAppContext, nextSong);

						// Update the current song in the database.
						mPlaylistDB.SetCurrentSong(nextSong.getID(), mCurrentSong.getFilePath(), mCurrentSong.getFileName(), 0);
					} else {
						mCurrentSong = null;
						mPlaylistDB.ClearCurrentSong();
					}
				}
			} finally {
				mLock.unlock();
			}

			// When the queue was used the whole playlist is resent so enqueued markers update;
			// sendSong already gave the song details.
			performNotification();
			
			// If an enqueued song was consumed the whole playlist changed.
			if(nextUsedEnqueued) {
				sendPlaylist();
			} else {
				sendCurrentSong(true);
			}
			
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - next");
		}
	}

	/**
	 * Mirror of next without queue handling; the song starts at position 0.
	 */
	private void previous() {
		try{
			mLock.lock();
			try {
				if(mPlaylistDB != null) {
					Song prevSong;

					if(mCurrentSong != null) {
						mCurrentSong.unload(true);
					}

					// Null at the start of the list clears the current song.
					prevSong = mPlaylistDB.PreviousSong(NAPPreferences.getPlaylistUseTagMode(mAppContext), NAPPreferences.getArtistSongsPerference(mAppContext));

					if (prevSong != null) {
						// Announced before the build, as in next.
						sendSong(prevSong);

						mCurrentSong = CurrentSongBuilder.build(mAppContext, prevSong);

						// Update the current song in the database.
						mPlaylistDB.SetCurrentSong(prevSong.getID(),
							mCurrentSong.getFilePath(),
							mCurrentSong.getFileName(),
							0);
					} else {
						mCurrentSong = null;
						mPlaylistDB.ClearCurrentSong();
					}
				}
			} finally {
				mLock.unlock();
			}

			performNotification();
			sendCurrentSong(true);
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - previous");
		}
	}
	
	/**
	 * Seeks only in a loaded song; otherwise the request is dropped without a reply.
	 */
	private void seek(int pPosition) {
		mLock.lock();
		try {
			// isLoaded excludes songs still preparing.
			if(mCurrentSong != null &&
				mCurrentSong.isLoaded()) {
				mCurrentSong.seek(pPosition);
				
				// The acknowledged progress lets the UI accept the new position.
				sendCurrentSongProgress(true);
				sendCurrentModes();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - seek");
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Moves relative to the current position; the sign of the amount picks the direction.
	 */
	private void seekAdjust(int pAmount) {
		mLock.lock();
		try {
			if(mCurrentSong != null &&
				mCurrentSong.isLoaded()) {
				mCurrentSong.seekAdjust(pAmount);
				
				sendCurrentSongProgress(true);
				sendCurrentModes();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - seekAdjust");
		} finally {
			mLock.unlock();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Queue                                                                 //
	///////////////////////////////////////////////////////////////////////////
	private boolean isEnqueued(int pSongIndex) {
		// Maps a row to an absolute index as the other queue methods do; an unmapped row is not
		// enqueued.
		mLock.lock();
		try {
			if (mPlaylistDB == null) {
				return false;
			} else if(mPlaylistDB.GetNavigationMode() == 1) {
				return mPlaylistDB.IsEnqueued(pSongIndex);
			} else {
				int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);
		
				if(absoluteIndex == -1) {
					return false;
				} else {
					return mPlaylistDB.IsEnqueued(absoluteIndex);
				}
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - isEnqueued");
			return false;
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Removes whole albums from the queue; only navigation mode 4 is accepted.
	 */
	private void dequeueAlbum(int[] pIndex) {
		try {
			mLock.lock();
			try {
				if(mPlaylistDB != null && mAppContext != null &&
					mPlaylistDB.GetNavigationMode() == 4) {
					mPlaylistDB.DequeueAlbum(pIndex, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
			
			// Advances when no song is loaded, as enqueueAlbum does.
			if(mCurrentSong == null) {
				next();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeueAlbum");
		}
	}
	
	/**
	 * Queues whole albums by their rows in the mode 4 list.
	 */
	private void enqueueAlbum(int[] pIndex) {
		try {
			mLock.lock();
			try {
				// Albums are only enqueued in navigation mode 4.
				if(mPlaylistDB != null && mAppContext != null &&
					mPlaylistDB.GetNavigationMode() == 4) {
					mPlaylistDB.EnqueueAlbum(pIndex, NAPPreferences.getPlaylistUseTagMode(mAppContext));
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
			
			// If nothing is playing go to the next song so song enqueued can start playing.
			if(mCurrentSong == null) {
				next();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - enqueueAlbum");
		}
	}
	
	/**
	 * Queues one song and starts playback if nothing is loaded.
	 */
	private void enqueue(int pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					if(mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.EnqueueSong(pSongIndex);
					} else {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);

						if(absoluteIndex != -1) {
							mPlaylistDB.EnqueueSong(absoluteIndex);
						}
					}
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			// With no song, next takes the queued song; otherwise the preload is updated since the
			// next song may have changed.
			if(mCurrentSong == null) {
				next();
			} else {
				sendPreloadNextNetworkSongBroadcast();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - enqueue");
		}
	}

	/**
	 * Maps the rows in place, so the caller's array is changed.
	 */
	private void enqueue(int[] pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					Log.i("NAP", "Started Enqueuing Songs.");
					if(mPlaylistDB.GetNavigationMode() != 1) {
						for (int i=0; i<pSongIndex.length; i++) {
							// Unmapped rows stay -1 and are passed on; the single-index version
							// skips them instead.
							pSongIndex[i] = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
						}
						
						mPlaylistDB.EnqueueSong(pSongIndex);
					} else {
						mPlaylistDB.EnqueueSong(pSongIndex);
					}
					Log.i("NAP", "Finished Enqueuing Songs.");
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			// Same follow-up as the single enqueue.
			if(mCurrentSong == null) {
				next();
			} else {
				sendPreloadNextNetworkSongBroadcast();
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - enqueue");
		}
	}

	/**
	 * Removes one song from the queue; an unmapped row is ignored.
	 */
	private void dequeue(int pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					if(mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.DequeueSongIndex(pSongIndex);
					} else {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);

						if(absoluteIndex != -1) {
							mPlaylistDB.DequeueSongIndex(absoluteIndex);
						}
					}
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();
			
			// The next song may differ now, so the preload is refreshed.
			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeue");
		}
	}
	
	/**
	 * Removes several songs from the queue, mapping each row individually.
	 */
	private void dequeue(int[] pSongIndex) {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					for (int i=0; i<pSongIndex.length; i++) {
						// The mode is read on every pass; the lock keeps it fixed throughout the
						// loop.
						if(mPlaylistDB.GetNavigationMode() == 1) {
							mPlaylistDB.DequeueSongIndex(pSongIndex[i]);
						} else {
							int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
	
							if (absoluteIndex != -1) {
								mPlaylistDB.DequeueSongIndex(absoluteIndex);
							}
						}
					}
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeue");
		}
	}

	/**
	 * Empties the queue, then resends the playlist and refreshes the preload.
	 */
	private void dequeueAll() {
		try {
			mLock.lock();
			try {
				if (mPlaylistDB != null) {
					mPlaylistDB.DequeueAll();
				}
			} finally {
				mLock.unlock();
			}

			sendPlaylist();

			sendPreloadNextNetworkSongBroadcast();
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - dequeueAll");
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Playlist                                                              //
	///////////////////////////////////////////////////////////////////////////
	private void move(int pSongIndex, int pNewPosition) {
		// Reorders one song; only navigation mode 1 allows it.
		try {
			sendPlaylistIOState(false, false, true, true);
			// Raised before the lock, so guarded commands are refused while this waits.
			mPlaylistIO = true;

			synchronized ( mPlaylistIOLock ) {
				if (mPlaylistDB != null) {
					// Other modes get an error message; the finally block still resends and saves.
					if(mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.MoveSong(pSongIndex, pNewPosition);
					} else {
						sendErrorBroadcast("Moving Songs can only be performed in Song List Navigation mode.", "Move Song");
					}
				}
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - move");
		} finally {
			// The finally block runs on every path, so the UI leaves its busy state even after a
			// refusal.
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, true);
			sendPlaylist();
			sendCurrentSong(false);

			// Stores the new order's current song in the database on a worker thread.
			savePlaylist(true, "");
		}
	}

	/**
	 * Array variant; only a single selected row is moved, and longer selections are ignored.
	 */
	private void move(int[] pSongIndex, int pNewPosition) {
		try {
			sendPlaylistIOState(false, false, true, true);
			mPlaylistIO = true;

			synchronized ( mPlaylistIOLock ) {
				if (mPlaylistDB != null) {
					// Only a single selected song is moved.
					if(mPlaylistDB.GetNavigationMode() == 1) {
						// One row goes to the array form of MoveSong.
						if(pSongIndex.length == 1) {
							mPlaylistDB.MoveSong(pSongIndex, pNewPosition);
						}
					} else {
						sendErrorBroadcast("Moving Songs can only be performed in Song List Navigation mode.", "Move Song");
					}
				}
			}
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - move");
		} finally {
			mPlaylistIO = false;
			sendPlaylistIOState(false, false, false, true);
			sendPlaylist();
			sendCurrentSong(false);

			savePlaylist(true, "");
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// Remove                                                                //
	///////////////////////////////////////////////////////////////////////////
	private void removeGenre(final int[] pIndex) {
		// Removes genres by row; only navigation mode 7 is accepted. The loading flags make the
		// notification and UI show a busy state.
		try {
			mLock.lock();
			try {
				// Set under mLock, not mPlaylistIOLock, so a save may run alongside.
				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);

				if (mPlaylistDB != null) {
					// Other modes remove nothing; the checks, broadcasts and save below still run.
					if (mPlaylistDB.GetNavigationMode() == 7) {
						mPlaylistDB.RemoveGenre(pIndex);
					}

					// After the remove if database does not have a current song and the music manager does null the music manager.
					if (mCurrentSong != null &&
						mPlaylistDB.GetCurrentSong() == null) {
						mCurrentSong.unload();
						mCurrentSong = null;
					}
				}
			} finally {
				// Cleared in finally, before the lock is released, so the flags cannot stay raised
				// after an error.
				mPlaylistIO = false;
				mPlaylistLoading = false;

				sendPlaylistIOState(false, false, false, true);

				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();
			
			// Stores the new state in the database on a worker thread.
			savePlaylist(true, "");
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - removeGenre");
		}
	}

	/**
	 * Same as removeGenre for years, in navigation mode 9.
	 */
	private void removeYear(final int[] pIndex) {
		try {
			mLock.lock();
			try {
				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);

				if (mPlaylistDB != null) {
					// Only mode 9 removes anything.
					if (mPlaylistDB.GetNavigationMode() == 9) {
						mPlaylistDB.RemoveYear(pIndex);
					}

					// After the remove if database does not have a current song and the music manager does null the music manager.
					if (mCurrentSong != null &&
						mPlaylistDB.GetCurrentSong() == null) {
						mCurrentSong.unload();
						mCurrentSong = null;
					}
				}
			} finally {
				mPlaylistIO = false;
				mPlaylistLoading = false;

				sendPlaylistIOState(false, false, false, true);

				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();
			
			savePlaylist(true, "");
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - removeYear");
		}
	}

	/**
	 * Same as removeGenre for artists, in navigation mode 2.
	 */
	private void removeArtist(final int[] pIndex) {
		try {
			mLock.lock();
			try {
				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);

				if (mPlaylistDB != null) {
					// Only mode 2 removes anything.
					if (mPlaylistDB.GetNavigationMode() == 2) {
						mPlaylistDB.RemoveArtist(pIndex);
					}

					// After the remove if database does not have a current song and the music manager does null the music manager.
					if (mCurrentSong != null &&
						mPlaylistDB.GetCurrentSong() == null) {
						mCurrentSong.unload();
						mCurrentSong = null;
					}
				}
			} finally {
				mPlaylistIO = false;
				mPlaylistLoading = false;

				sendPlaylistIOState(false, false, false, true);

				mLock.unlock();
			}

			sendPlaylist();

			sendCurrentSong(false);

			performNotification();
			
			savePlaylist(true, "");
		} catch(Exception ex) {
			sendErrorBroadcast(ex.getMessage(), this.getClass().getSimpleName() + " - removeArtist");
		}
	}

	/**
	 * Adds songs off the handler thread; it must receive its holder, then preRun, before start.
	 */
	private class AddSongsThread extends Thread {

		/**
		 * Set by addSongs before preRun; preRun reads it without a null check.
		 */
		public AddSongsHolder mAddSongs = null;

		/**
		 * Runs on the calling thread, so the IO flag is raised before start returns.
		 */
		public void preRun()
		{
                        // Tells the UI the add has begun.
                        sendPlaylistIOState(false, false, true, this.mAddSongs.mUpdateListeners);
                        mPlaylistIO = true;
		}
		
		@Override
		public void run() {
			// Kept outside the try so the finally block can decide whether the notification needs
			// rebuilding.
			int songCount = 0;
			
			try {
				// The busy state is sent again from the worker thread, and a third time once the
				// lock is held.
				sendPlaylistIOState(false, false, true, mAddSongs.mUpdateListeners);				
				mPlaylistIO = true;
				
				// mPlaylistIOLock keeps adds apart from loads, saves and refreshes.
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
									// Created with the static context, not the holder's copy.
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


								// IDs for the new songs start from a value the database provides.
								SongLoader.loadMusic(mAddSongs.mArrFiles, mPlaylistDB.GenerateSongID(), lstSongs);
								mPlaylistDB.AddSongs(mAddSongs.mAppContext, lstSongs, mAddSongs.mRetrieveTags);
								
								if (this.mAddSongs != null) {
									// The tag refresh runs inside the same lock, so the UI sees
									// one busy period.
									if (this.mAddSongs.mRefreshAllTags) {
										refreshPlaylistTagsNoThreadNoLock(this.mAddSongs.mRefreshTagsStartIndex, false);
									}
								}
								
								if (this.mAddSongs != null) {
									if (this.mAddSongs.mUpdateListeners) {
										// The NoLock send is used because this thread holds
										// mPlaylistIOLock; it does not take mLock.
										sendPlaylistNoThreadNoLock();
									}
								}
								
								//
								// Send Intent to Mark that Busy Signal Can be
								// Ended
								//
								mPlaylistIO = false;

								// The IO state is reported after the flag is cleared.
								if (this.mAddSongs != null) {
									// An add to an empty playlist that found nothing tells the UI
									// not to expect a playlist.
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

								// The holder's references are dropped so the file list and context
								// can be collected.
								mAddSongs.mAppContext = null;
								mAddSongs.mArrFiles = null;
							}
						}
					}

					// Cleared again on the skip paths, where the holder lacked files or a context.
					mPlaylistIO = false;

				}

			} catch (Exception ex) {
				// An error clears the flag and ends the busy state.
				mPlaylistIO = false;

				if (this.mAddSongs != null) {
					sendPlaylistIOState(false, false, false, mAddSongs.mUpdateListeners);				}

				Log.i("NAP", "Error Adding Songs: " + ex.getMessage());

				sendErrorBroadcast(ex.getMessage(), "addSongs");
			} finally {

				if (this.mAddSongs != null) {
					if (this.mAddSongs.mUpdateListeners) {
						// Adding to an empty playlist changes the idle notification's buttons, so
						// the stored text is cleared to force a repost.
						if (songCount == 0) {
							mPreviousNotifcationText = "";

							performNotification();
						}
												
						updateWidgets();						
					}
				}
			}
			
			// Decremented after all updates.
			mThreadCounter--;
		}
	}

	/**
	 * Receives every start intent posted by onStart and onStartCommand and runs it on the
	 * HandlerThread.
	 */
	private final class PlayerMessageHandler extends Handler
	{
		/**
		 * Bound to the looper passed in, so handleMessage runs on that thread.
		 */
		public PlayerMessageHandler(Looper pLooper)
		{
			super(pLooper);
		}
		
		/**
		 * Shutdown and toast actions are handled here; everything else goes to
		 * processStartCommand.
		 */
		@Override 
		public void handleMessage(Message pMessage)
		{
			try
			{
				if (pMessage != null)
				{
					if (pMessage.obj != null)
					{
						// The start ID travels in arg1 and the intent in obj.
						Intent currentIntent = (Intent)pMessage.obj;

						if (currentIntent != null)
						{
							// Stop Playback and Close Service...
							if (currentIntent.getAction().equals("EXIT_IF_NOT_PLAYING"))
							{
								synchronized (mPlaylistIOLock)
								{
									Log.i("NAP", "PlayerManager Received Shutdown Request.");
									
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
									
									// Stops only when not playing and the main activity is closed;
									// busy IO or running threads defer the stop.
									if (!(isPlayingOrWillPlay() && mCurrentSong != null) && !NAPActivity.mInterfaceRunning)
									{
										// The stop is deferred instead of interrupting active
										// work.
										if (!mPlaylistIO && mThreadCounter == 0)
										{
											stopForegroundWrapper();
											
											stopSelf();
										} else {
											// exitOnInactivity honours the flag once nothing plays
											// and 60000 ms pass without commands.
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
								
								// Same scan as isSynchronizationServiceRunning.
								for (ActivityManager.RunningServiceInfo nextService : manager.getRunningServices(Integer.MAX_VALUE))
								{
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
								// The toast shows the expiry message; any failure here is ignored
								// so the service still stops.
								try
								{						
									// Uses the static context.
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
								// Synchronises on the handler object; commands already run one at
								// a time on this thread.
								synchronized (this)
								{
									// The start ID is passed along; processStartCommand does not
									// use it.
									processStartCommand(currentIntent, pMessage.arg1);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				
				// A failure is reported as an error broadcast, so the looper thread keeps handling
				// later messages.
				sendErrorBroadcast(ex.getMessage(), "processStartCommand");
			}
		}
	}

	/**
	 * Removes one row from the playlist and drops the loaded song if it was removed.
	 */
	private void remove(int pSongIndex) {
		try {
			mLock.lock();

			try {

				if (this.mPlaylistDB != null) {
					// In mode 1 the index is absolute; other modes are mapped, and unmapped rows
					// are skipped.
					if (mPlaylistDB.GetNavigationMode() == 1) {
						mPlaylistDB.RemoveSong(pSongIndex);
					} else {
						int absoluteIndex = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex);

						if (absoluteIndex != -1) {
							mPlaylistDB.RemoveSong(absoluteIndex);
						}
					}

					// The database no longer has a current song when the removed row was the
					// loaded one, so that player is released.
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

			// Stores the state in the database on a worker thread.
			savePlaylist(true, "");

		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "PlayerManager - remove");
		}
	}

	/**
	 * Maps the rows in place, so the caller's array is changed, and passes unmapped -1 entries on.
	 */
	private void remove(int[] pSongIndex) {
		try {
			mLock.lock();

			try {

				if (this.mPlaylistDB != null) {
					// Mapping is done for every row before one batch call.
					if (mPlaylistDB.GetNavigationMode() != 1) {

						for (int i = 0; i < pSongIndex.length; i++) {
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

	/**
	 * Same mapping and follow-up as remove; DeleteSong is used for the batch.
	 */
	private void delete(int[] pSongIndex) {
		try {
			mLock.lock();

			try {

				if (this.mPlaylistDB != null) {
					if (mPlaylistDB.GetNavigationMode() != 1) {

						for (int i = 0; i < pSongIndex.length; i++) {
							pSongIndex[i] = mPlaylistDB.GetAbsoluteSongIndex(NAPPreferences.getPlaylistUseTagMode(mAppContext), pSongIndex[i]);
						}

						// Unmapped rows stay -1 in the array that is passed on.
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

	/**
	 * Locking wrapper; returns 0 without a song.
	 */
	private int getSongLength() {
		int songLength = 0;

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

	/**
	 * Caller holds mLock; returns 0 without a song or on error.
	 */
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

	/**
	 * Locking wrapper; the variable name says length but it holds the position.
	 */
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

	/**
	 * Caller holds mLock; returns 0 without a song or on error.
	 */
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
	
	/**
	 * Caller holds mLock, as SendEnqueuedThread does.
	 */
	private int[] getEnqueuedArrayNoLock()
	{
		// Without a database the reply is a one-element array holding 0.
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
	
	/**
	 * Without a database the reply is a single empty string.
	 */
	private String[] getPlaylistLoginsArrayNoLock()
	{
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
	
	/**
	 * Without a database the reply is a single empty string.
	 */
	private String[] getPlaylistNetworkAddressesArrayNoLock()
	{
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
	
	/**
	 * Same as removeGenre for albums, in navigation mode 4.
	 */
	private void removeAlbum(int[] pIndex) {
		try {
			mLock.lock();

			try {

				mPlaylistIO = true;
				mPlaylistLoading = true;

				sendPlaylistIOState(false, false, true, true);
				
				if (mPlaylistDB != null) {
					// Only mode 4 removes anything; the broadcasts and save still run.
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
