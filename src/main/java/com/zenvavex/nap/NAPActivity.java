package com.zenvavex.nap;

import android.support.v7.app.ActionBarActivity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TabHost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.lang.reflect.Method;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.util.List;
import jcifs.smb.NtlmPasswordAuthentication;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import java.io.File;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.ViewGroup;
import android.graphics.Color;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Filter;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.google.android.gms.ads.AdListener;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.graphics.RectF;
import android.view.ViewConfiguration;
import it.sauronsoftware.ftp4j.FTPFile;
import java.io.IOException;
import java.util.LinkedList;
import jcifs.smb.SmbFile;
import android.view.ContextMenu;
import android.view.MenuItem;
import it.sauronsoftware.ftp4j.FTPClient;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.Menu;
import android.view.SubMenu;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import java.io.InputStream;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.graphics.drawable.LayerDrawable;
import java.util.IllegalFormatException;
import android.text.method.PasswordTransformationMethod;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.net.wifi.WifiManager;
import java.text.DecimalFormat;
import android.app.SearchManager;
import com.google.android.gms.common.api.Status;
import android.content.ContentValues;
import android.os.AsyncTask;
import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import java.net.MalformedURLException;
import java.io.FileOutputStream;
import jcifs.Config;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;

/**
 * Shared constants for the whole app. Most of these values act as keys or identifiers outside this
 * class, so renumbering or renaming any of them changes behaviour elsewhere.
 */
public class NAPActivity
        extends ActionBarActivity {
  // Constants.
  public static final String NO_ALBUM_ART_WORK = "NO_ARTWORK";
  /**
   * This extension is added to stored artwork file names. Files already saved with the old
   * extension would no longer match if it changed.
   */
  public static final String DEFAULT_ARTWORK_EXTENSION = ".png";

  // Used to keep track of whether the current build is a Pro version.
  public static final boolean NAP_IS_PRO_VERSION = false;
  /**
   * The prefix is empty here, so anything built by prepending it comes out unchanged.
   */
  public static final String NAP_IS_PRO_PREFIX = "";

  // The virtual directory indicators used to identify directories.
  public static final String DIRECTORY_INDICATOR = ":?dir?:";
  public static final String DIRECTORY_LINK_INDICATOR = ":?dirlk?:";

  // The delay for the NAP Pro message, in milliseconds.
  // Equates to 72 hours.
  public static final long NAP_PRO_MESSAGE_DELAY = 259200000L;

  // Marker that allows the download name to be overridden.
  public static final String HTTP_STREAMING_PLAYLIST_DOWNLOAD_ALLOW_NAME_OVERRIDE = "|AllowOverride|";

  // The configuration and orientation values used.
  public static final int ORIENTATION_MODE_AUTO = 0;
  /**
   * Orientation modes are stored as plain ints from 0 to 3. Code that reads a saved mode should
   * expect only these values. AUTO is 0, so it matches the default of an int preference read with
   * a zero default.
   */
  public static final int ORIENTATION_MODE_INITIAL = 1;
  public static final int ORIENTATION_MODE_FORCE_PORTRAIT = 2;
  public static final int ORIENTATION_MODE_FORCE_LANDSCAPE = 3;
  /**
   * This string is used as a key, not a mode value. It names where the initial orientation is
   * stored, separately from the mode numbers above.
   */
  public static final String INITIAL_ORIENTATION = "INITIAL_ORIENTATION";

  // Intent actions.
  public static final String INTENT_NO_OP = "NO_OP";
  /**
   * Intent actions are compared as exact strings. A sender and a receiver must use these same
   * constants, or the intent is silently ignored.
   */
  public static final String INTENT_SHOW_ALBUM_ARTWORK = "INTENT_SHOW_ALBUM_ARTWORK";

  // The GUI Task definition values.
  public static final int GUI_TASK_SHOW_BAD_LOGIN_DETAILED_MESSAGE = 36884;
  /**
   * The GUI task codes identify messages posted to the interface thread. They only need to be
   * unique among themselves. The order they are listed in does not matter, but a new code must not
   * reuse an existing number.
   */
  public static final int GUI_TASK_HEADSET_STATE_CHANGED = 36883;
  public static final int GUI_TASK_REFRESH_OPTIONS_MENU = 36881;
  public static final int GUI_TASK_REMOVE_REMOTE_CONNECTION = 36880;
  public static final int GUI_TASK_UPDATE_CHROMECAST_BUTTON = 36882;
  public static final int GUI_TASK_UPDATE_VOLUME = 36873;
  public static final int GUI_TASK_CHROMECAST_RESTORE_USER_VOLUME = 36872;
  public static final int GUI_TASK_FTP_NETWORK_SHOULD_DISCONNECT = 36871;
  public static final int GUI_TASK_FTP_NETWORK_RECONNECT = 36870;
  public static final int GUI_TASK_LAN_NETWORK_DISCONNECT = 36869;
  public static final int GUI_TASK_FTP_NETWORK_DISCONNECT = 36868;
  public static final int GUI_TASK_SHOW_TOAST_LONG = 36867;
  public static final int GUI_TASK_SHOW_TOAST_SHORT = 36866;
  public static final int GUI_TASK_SHOW_FTP_NETWORK_FILES = 36865;
  public static final int GUI_TASK_SHOW_NETWORK_TRANSFER_INCOMPLETE = 36864;
  public static final int GUI_TASK_SHOW_NETWORK_TRANSFER_COMPLETE = 35225;
  public static final int GUI_TASK_SHOW_NETWORK_ADDING_SONGS = 35222;
  public static final int GUI_TASK_SHOW_CHANGE_PLAYLIST_NETWORK_ADDRESS = 35223;
  public static final int GUI_TASK_SHOW_CHANGE_PLAYLIST_LOGINS = 35221;
  public static final int GUI_TASK_SHOW_NETWORK_BUSY = 35220;
  public static final int GUI_TASK_SHOW_BAD_LOGIN_MESSAGE = 35219;
  public static final int GUI_TASK_ADD_SONGS_NO_UPDATE = 35224;
  public static final int GUI_TASK_SHOW_NETWORK_FILES = 35218;
  public static final int GUI_TASK_SHOW_TRANSFER_DIALOG = 35208;
  public static final int GUI_TASK_UPDATE_TRANSFER_DIALOG = 35207;
  public static final int GUI_TASK_HIDE_TRANSFER_DIALOG = 35209;
  public static final int GUI_TASK_SHOW_ERROR_MESSAGE = 35217;
  public static final int GUI_TASK_SHOW_ERROR_OBJECT = 35216;

  // General Intent filters used.
  public static final String INTENT_FILTER_SHUTDOWN = "NAP_INTENT_FILTER_SHUTDOWN";
  /**
   * Broadcast filter actions must match on both the sending and registering sides. Changing a
   * string breaks delivery without any compile error. Note that some values do not follow the NAP_
   * naming of the others, so never derive an action from a constant's name.
   */
  public static final String INTENT_FILTER_SLEEP_TIMER = "NAP_INTENT_FILTER_SLEEP_TIMER";
  public static final String INTENT_FILTER_RECEIVE_CURRENT_MODES = "NAP_RECEIVE_CURRENT_MODES";
  public static final String INTENT_FILTER_RECEIVE_CURRENT_SONG = "NAP_RECEIVE_CURRENT_SONG";
  public static final String INTENT_FILTER_RECEIVE_CURRENT_SONG_PROGRESS = "NAP_RECEIVE_CURRENT_SONG_PROGRESS";
  public static final String INTENT_FILTER_RECEIVE_CURRENT_SONG_STATE = "NAP_RECEIVE_CURRENT_SONG_STATE";
  public static final String INTENT_FILTER_RECEIVE_PLAYLIST = "NAP_RECEIVE_PLAYLIST_UPDATE";
  public static final String INTENT_FILTER_RECEIVE_CURRENT_ENQUEUED = "NAP_RECEIVE_CURRENT_ENQUEUED";
  public static final String INTENT_FILTER_RECEIVE_LOGIN_REQUIRED = "NAP_RECEIVE_LOGIN_REQUIRED";
  public static final String INTENT_FILTER_RECEIVE_SCAN_FILE = "NAP_RECEIVE_SCAN_FILE";
  public static final String INTENT_FILTER_RECEIVE_ERROR_MESSAGE = "NAP_RECEIVE_ERROR_MESSAGE";
  public static final String INTENT_FILTER_RECEIVE_PLAYLIST_NETWORK_ADDRESSES = "NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES";
  public static final String INTENT_FILTER_RECEIVE_PLAYLIST_LOGINS = "NAP_RECEIVE_PLAYLIST_LOGINS";
  public static final String INTENT_FILTER_RECEIVE_PLAYLIST_IO_STATE = "NAP_RECEIVE_PLAYLIST_IO_STATE";
  public static final String INTENT_FILTER_RECEIVE_BUFFERING_MESSAGE = "NAP_RECEIVE_BUFFERING_MESSAGE";
  public static final String INTENT_FILTER_RECEIVE_PLAYLIST_ENTRY = "NAP_RECEIVE_PLAYLIST_ENTRY";
  public static final String INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD = "NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD";
  public static final String INTENT_FILTER_RECEIVE_EXTENDED_TAGS = "NAP_INTENT_EXTENDED_TAGS";
  public static final String INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP = "INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP";
  public static final String INTENT_FILTER_SHOW_SYNC_PROFILES_DIALOG = "INTENT_FILTER_SHOW_SYNC_PROFILES_DIALOG";
  public static final String INTENT_FILTER_CHROMECAST_RESTORE_USER_VOLUME = "NAP_INTENT_CHROMECAST_RESTORE_USER_VOLUME";

  // The list of activities that the NAPActivity invokes.
  public static final int ACTIVITY_ADD_SONGS = 1;
  /**
   * These activity codes are used as request codes to match results when an activity returns. Each
   * must be unique and non-negative. NONE is 6, placed in the middle of the range rather than at
   * either end, so never assume NONE marks the highest or lowest code.
   */
  public static final int ACTIVITY_NONE = 6;
  public static final int ACTIVITY_OPEN_PLAYLIST = 2;
  public static final int ACTIVITY_OPEN_SKIN = 5;
  public static final int ACTIVITY_SAVE_PLAYLIST = 3;
  public static final int ACTIVITY_TRANSFER_SONG = 4;
  public static final int ACTIVITY_VIEW_HELP_STARTUP = 7;
  public static final int ACTIVITY_STREAMING_SAVE_LOCATION = 8;
  public static final int ACTIVITY_CHANGE_PLAYLIST_ENTRY_LOCATION = 9;
  public static final int ACTIVITY_STREAMING_CACHE_LOCATION = 10;
  public static final int ACTIVITY_SELECT_DEFAULT_DOWNLOAD_LOCATION = 11;
  public static final int ACTIVITY_SYNCHRONIZATION_LOCAL_LOCATION = 12;
  public static final int ACTIVITY_DOWNLOAD_TO_DEVICE = 13;
  public static final int ACTIVITY_GENERAL_OPTIONS = 14;
  public static final int ACTIVITY_STREAMING_OPTIONS = 15;
  public static final int ACTIVITY_FTP_OPTIONS = 16;
  public static final int ACTIVITY_SERVER_PROFILE = 17;
  public static final int ACTIVITY_SYNCHRONIZATION_PROFILE = 18;
  public static final int ACTIVITY_DOWNLOAD_TO_DEVICE_ALBUM = 19;
  public static final int ACTIVITY_PLAYLIST_OPTIONS = 20;
  public static final int ACTIVITY_NETWORK_OPTIONS = 21;
  public static final int ACTIVITY_PLAYLIST_ENTRY = 22;
  public static final int ACTIVITY_GOOGLE_PLAY_MISSING_ERROR = 23;
  public static final int ACTIVITY_CHROMECAST_RESOLVABLE_ERROR = 24;
  public static final int ACTIVITY_LAN_OPTIONS = 25;
  public static final int ACTIVITY_WEB_BROWSER = 26;
  public static final int ACTIVITY_TRANSFER_ALL = 27;
  public static final int ACTIVITY_TRANSFER_ALL_DIRECTORIES = 28;
  public static final int ACTIVITY_TRANSFER_ALL_FILES = 29;

  // The actions that can be assigned to buttons.
  public static final int BUTTON_ACTION_PLAY_SWITCH = 0;
  /**
   * Button actions are stored as ints from 0 to 7. NONE is the highest value, so a range check
   * against 0 to NONE covers every action. A new action added after NONE would fall outside such a
   * check.
   */
  public static final int BUTTON_ACTION_NEXT_SONG = 1;
  public static final int BUTTON_ACTION_PREV_SONG = 2;
  public static final int BUTTON_ACTION_FASTFORWARD = 3;
  public static final int BUTTON_ACTION_REWIND = 4;
  public static final int BUTTON_ACTION_PLAY_FROM_BEGINNING = 5;
  public static final int BUTTON_ACTION_VOLUME_CHANGE = 6;
  public static final int BUTTON_ACTION_NONE = 7;

  // The sizes used for the artwork bitmap.
  public static final int ALBUM_ART_BITMAP_SAMPLE_SIZE = 256;
  /**
   * The larger value is used for decoding the artwork bitmap and the smaller one as the display
   * limit. Keep the sample size at or above the maximum size so scaling down does not lose more
   * detail than needed.
   */
  public static final int MAX_ALBUM_ART_SIZE = 88;

  // The preferences field values used.
  public static final String NAP_PREFERENCES = "NAP_Preferences";
  /**
   * These preference keys name values persisted on the device. Renaming a key orphans the stored
   * value and the setting falls back to its default. Key spellings are inconsistent (some have an
   * NAP_ prefix, some do not), so copy each key exactly.
   */
  public static final String PREFERENCES_DEFAULT_LOGIN = "NAP_DEFAULT_LOGIN";
  public static final String PREFERENCES_LONG_TOUCH_MODE = "NAP_LONG_TOUCH_MODE";
  public static final String PREFERENCES_DEFAULT_DOWNLOAD_LOCATION = "NAP_DEFAULT_DOWNLOAD_LOCATION";
  public static final String PREFERENCES_USE_DEFAULT_DOWNLOAD_LOCATION = "NAP_USE_DEFAULT_DOWNLOAD_LOCATION";
  public static final String PREFERENCES_FTP_DEFAULT_LOGIN = "FTPDefaultLogin";
  public static final String PREFERENCE_EULA = "EULA_AGREED";
  public static final String PREFERENCE_ORIENTATION_MODE = "NAP_PREFERENCE_ORIENTATION_MODE";
  public static final String PREFERENCE_ALLOW_INTERFACE_LOCK = "NAP_PREFERENCE_ALLOW_INTERFACE_LOCK";
  public static final String PREFERENCE_NETWORK_SELECTION_MODE = "NAP_NETWORK_SELECTION_MODE";
  public static final String PREFERENCE_NETWORK_SONG_FILTER_MODE = "NAP_NETWORK_SONG_FILTER_MODE";
  public static final String PREFERENCE_PLAYLIST_SELECTION_MODE = "NAP_PLAYLIST_SELECTION_MODE";
  public static final String PREFERENCE_AUTO_ROTATE_DISPLAY = "NAP_AUTO_ROTATE_DISPLAY";
  public static final String PREFERENCE_LAST_PLAYLIST_FILTERS = "NAP_PREFERENCE_LAST_PLAYLIST_FILTERS";
  public static final String PREFERENCE_LAN_LAST_ADDRESS = "NAP_LAN_LAST_ADDRESS";
  public static final String PREFERENCE_FTP_LAST_ADDRESS = "NAP_FTP_LAST_ADDRESS";
  public static final String PREFERENCE_FTP_PASSIVE = "FTPPassive";
  public static final String PREFERENCE_FTP_SECURITY = "FTPSecurity";
  public static final String PREFERENCE_FTP_TRANSFER_TYPE = "FTPTransferType";
  public static final String PREFERENCE_FTP_KEEP_ALIVE = "FTPKeepAlive";
  public static final String PREFERENCE_FTP_NETWORK_MODE = "FTPNetworkMode";
  public static final String PREFERENCE_ALLOW_MOBILE_DATA = "NAP_ALLOW_MOBILE_DATA";
  public static final String PREFERENCE_NAVIGATION_ARTIST_SONGS = "NAP_NAVIGATION_ARTIST_SONGS";
  public static final String PREFERENCE_NAVIGATION_ALPHABETICAL_SONG_LIST = "NAP_NAVIGATION_ALPHABETICAL_SONG_LIST";

  // The delay in milliseconds used when the back button is pressed and the interface
  // is locked.
  public static final int LOCK_TIME_BACK_BUTTON_DOWN = 1000;
  /**
   * This user-facing text is hard-coded here rather than loaded from resources, so it is shown in
   * this language only.
   */
  public static final String LOCKED_MESSAGE_UNAVAILABLE = "This function is unavailable while the screen is locked.";

  // The last filter field delimiter.
  public static final String LAST_FILTER_DELIMITER = ";;-Last-;;";

  // Options menu and context menu items.
  private static final int MENU_OPEN_PLAYLIST = 1;
  private static final int MENU_SAVE_PLAYLIST = 2;
  private static final int MENU_NEW_PLAYLIST = 3;
  private static final int MENU_MODE_PLAYLIST = 4;
  private static final int MENU_REPEAT_A_SONG = 5;
  private static final int MENU_REPEAT_B_SONG = 6;
  private static final int MENU_REPEAT_ENTIRE_SONG_OFF = 7;
  private static final int MENU_REPEAT_ENTIRE_SONG_ON = 8;
  private static final int MENU_ADD_SONGS = 9;
  private static final int MENU_SINGLE_SELECT = 10;
  private static final int MENU_MULTI_SELECT = 11;
  private static final int CONTEXT_MENU_PLAY = 12;
  private static final int CONTEXT_MENU_ENQUEUE = 13;
  private static final int CONTEXT_MENU_DEQUEUE = 14;
  private static final int CONTEXT_MENU_MOVE = 15;
  private static final int CONTEXT_MENU_REMOVE = 16;
  private static final int CONTEXT_MENU_EXIT = 17;
  private static final int MENU_NETWORK_SHOW_TRANSFER_DIALOG = 24;
  private static final int MENU_NETWORK_SHOW_SERVER_PROFILES = 25;
  private static final int MENU_ABOUT = 26;
  private static final int MENU_HELP = 27;
  private static final int MENU_OPEN_SKIN = 28;
  private static final int MENU_ABOUT_SKIN = 29;
  private static final int MENU_NETWORK_FILTER_ON = 30;
  private static final int MENU_NETWORK_FILTER_OFF = 31;
  private static final int MENU_NETWORK_RENAME = 35;
  private static final int CONTEXT_MENU_NETWORK_RENAME = 32;
  private static final int CONTEXT_MENU_NETWORK_DELETE = 33;
  private static final int CONTEXT_MENU_NETWORK_FILE_INFO = 34;

  /**
   * This id and MENU_NETWORK_RENAME share the value 35. A selection handler that compares ids sees
   * the same number for both.
   */
  private static final int CONTEXT_MENU_NETWORK_DOWNLOAD = 35;
  private static final int MENU_NETWORK_DELETE = 36;
  private static final int CONTEXT_MENU_NETWORK_ADD_PLAYLIST = 37;
  private static final int MENU_CHANGE_PLAYLIST_LOGIN = 38;
  private static final int MENU_NETWORK_ADD_PLAYLIST = 39;
  private static final int MENU_CHANGE_PLAYLIST_NETWORK_ADDRESSES = 40;
  private static final int MENU_NETWORK_ADD_SERVER_TO_PROFILES = 41;
  private static final int MENU_NETWORK_DISCOVER = 42;
  private static final int MENU_SHOW_STREAMING_OPTIONS_DIALOG = 43;
  private static final int MENU_REFRESH_CURRENT_SONG = 44;
  private static final int MENU_NETWORK_OPEN_FILE_BROWSER = 45;
  private static final int MENU_VOLUME_DOWN = 46;
  private static final int MENU_VOLUME_UP = 47;
  private static final int MENU_EDIT_TAGS = 48;
  private static final int MENU_NETWORK_CHANGE_LOGIN = 49;
  private static final int MENU_PLAYLIST_PATH = 50;
  private static final int MENU_MODE_PLAYLIST_SHUFFLE = 51;
  private static final int MENU_MODE_PLAYLIST_REPEAT = 52;
  private static final int MENU_MODE_PLAYLIST_NO_REPEAT = 53;
  private static final int MENU_PLAYLIST_USE_TAGS_ON = 54;
  private static final int MENU_PLAYLIST_USE_TAGS_OFF = 55;
  private static final int MENU_PLAYLIST_TAG_REFRESH = 56;
  private static final int MENU_LONG_TOUCH_MODE_OFF = 57;
  private static final int MENU_LONG_TOUCH_MODE_ON = 58;
  private static final int MENU_SET_VOLUME = 59;
  private static final int MENU_NETWORK_ADD_ALL_PLAYLIST = 60;
  private static final int MENU_NETWORK_ADD_ALL_FILES_PLAYLIST = 61;
  private static final int MENU_NETWORK_USE_DEFAULT_DOWNLOAD_LOCATION_OFF = 62;
  private static final int MENU_NETWORK_USE_DEFAULT_DOWNLOAD_LOCATION_ON = 63;
  private static final int MENU_NETWORK_SELECT_DEFAULT_DOWNLOAD_LOCATION = 64;
  private static final int MENU_NETWORK_DEFAULT_DOWNLOAD = 65;
  private static final int MENU_NETWORK_NEW_FOLDER = 67;
  private static final int CONTEXT_MENU_NETWORK_DEFAULT_DOWNLOAD = 68;
  private static final int CONTEXT_MENU_NETWORK_ADD_SYNC_PROFILE = 75;
  private static final int MENU_NETWORK_RUN_SYNC_PROFILES = 76;
  private static final int MENU_NETWORK_STOP_RUNNING_SYNC_PROFILES = 77;
  private static final int MENU_NETWORK_FTP_DISCONNECT = 78;
  private static final int MENU_GENERAL_OPTIONS = 79;
  private static final int MENU_REPEAT_AB_CLEAR = 80;
  private static final int MENU_EQUALIZER = 81;
  private static final int MENU_PLAYLIST_SCROLL_CURRENT = 82;
  private static final int MENU_PLAYLIST_ALPHABETICAL_SONG_LIST = 83;
  private static final int MENU_SHOW_PLAYLIST_SCROLL = 84;
  private static final int CONTEXT_MENU_DOWNLOAD_TO_DEVICE = 85;
  private static final int MENU_NETWORK_SHOW_ADD_TO_DIALOG = 86;
  private static final int CONTEXT_MENU_DOWNLOAD_TO_DEVICE_ALBUM = 87;
  private static final int MENU_SHOW_SLEEP_DIALOG = 88;
  private static final int MENU_PLAYLIST_DEQUEUE_ALL = 89;
  private static final int CONTEXT_MENU_ENQUEUE_ALBUM = 90;
  private static final int MENU_PLAYLIST_SELECTION = 91;
  private static final int MENU_NETWORK_SELECTION = 92;
  private static final int CONTEXT_MENU_DEQUEUE_ALBUM = 93;
  private static final int CONTEXT_MENU_SHOW_SONGS = 94;
  private static final int MENU_SHOW_PLAYLIST_OPTIONS = 95;
  private static final int MENU_SHOW_NETWORK_OPTIONS = 96;
  private static final int CONTEXT_MENU_REMOVE_ALBUM = 97;
  private static final int CONTEXT_MENU_REMOVE_ARTIST = 98;
  private static final int CONTEXT_MENU_SHOW_ARTIST_ALBUM = 99;
  private static final int CONTEXT_MENU_SONG_DETAILS = 106;
  private static final int CONTEXT_MENU_SHOW_ARTIST_SONGS = 100;
  private static final int MENU_RESTORE_DEFAULT_SKIN = 101;
  private static final int MENU_SKIN_OPENS = 102;
  private static final int MENU_VISUALIZER = 103;
  private static final int CONTEXT_MENU_INTERNET_SEARCH = 104;
  private static final int MENU_INTERNET_SEARCH_CURRENT_SONG = 105;
  private static final int CONTEXT_MENU_DELETE_SONG = 111;
  private static final int MENU_PLAYLIST_SCROLL_TOP = 69;
  private static final int MENU_PLAYLIST_SCROLL_MIDDLE = 70;
  private static final int MENU_PLAYLIST_SCROLL_BOTTOM = 71;
  private static final int MENU_NETWORK_FTP_OPTIONS = 72;
  private static final int MENU_NETWORK_ADD_SYNC_PROFILE = 73;
  private static final int MENU_NETWORK_SHOW_SYNC_PROFILES = 74;
  private static final int MENU_PLAYLIST_REFRESH = 110;
  private static final int MENU_NETWORK_LAN_OPTIONS = 112;
  private static final int MENU_NETWORK_OPEN_WEB_BROWSER = 113;
  private static final int MENU_NETWORK_MULTI_SELECT = 23;
  private static final int MENU_NETWORK_SINGLE_SELECT = 22;
  private static final int MENU_NETWORK_DOWNLOAD = 21;
  private static final int MENU_NETWORK_FILEINFO = 20;
  private static final int MENU_NETWORK_REFRESH = 19;
  private static final int MENU_NETWORK_DISCONNECT = 18;
  /**
   * This id and MENU_CHANGE_PLAYLIST_LOGIN share the value 38, so a handler matching on the id
   * cannot tell them apart by number alone.
   */
  private static final int CONTEXT_MENU_PLAYLIST_ENTRY = 38;
  private static final int CONTEXT_MENU_SHOW_GENRE_OR_YEAR_SONGS = 114;
  private static final int CONTEXT_MENU_REMOVE_YEAR = 115;
  private static final int CONTEXT_MENU_REMOVE_GENRE = 116;
  private static final int CONTEXT_MENU_NETWORK_SERVER_PROFILES_EDIT = 117;
  private static final int MENU_NETWORK_TRANSFER_MODE = 118;
  private static final int MENU_NAP_PRO_DIALOG = 119;
  private static final int CONTEXT_MENU_NETWORK_ADD_SERVER_PROFILE = 107;
  private static final int CONTEXT_MENU_NETWORK_SERVER_PROFILES_CONNECT = 108;
  private static final int CONTEXT_MENU_NETWORK_SERVER_PROFILES_REMOVE = 109;
  private static ProgressDialog mPlaylistIODialog = null;
  private boolean mBuffering = false;
  private boolean mStreamingSong = false;
  private boolean mStreamingSongComplete = false;
  /**
   * Time of the last user or network activity, in milliseconds since the epoch. The handler
   * updates it on transfers, remote file listings and headphone plug-in.
   */
  private long mLastUserActivity = new Date().getTime();
  private String mPreviousAlbumSelection = "";
  /**
   * Empty means no remembered selection; both values are reset whenever top-level navigation
   * changes.
   */
  private String mPreviousArtistSelection = "";
  private Timer mSleepTimer = null;
  private Handler mHandler = null;
  /**
   * mContext and mActivity always point at the newest instance. They are written under
   * mActivityLock so that other threads never see one of them updated without the other.
   */
  private static Context mContext = null;
  private static Activity mActivity = null;
  /**
   * Global Lock for NAPActivity.
   */
  private static Lock mActivityLock = new ReentrantLock();
  private static Lock mGeneralLock = new ReentrantLock();
  /**
   * Reference to the RemoteNetworkService used for streaming music over the network.
   */
  private static RemoteNetworkService mRemoteNetwork = null;
  private TextView mtxtBuffering = null;
  private TextView mtxtLoadingPlaylist = null;
  private static boolean mPlaylistLoading = false;
  private RelativeLayout mllLoadingPlaylist = null;
  private ProgressBar mpbLoadingPlaylist = null;
  private ListView mlstPlaylist = null;
  private static boolean mPlaylistIsSaving = false;
  private ProgressBar mPlaylistSaving = null;
  private TextView mtxtAddSongsPaylist = null;
  private RelativeLayout mllAddSongsPlaylist = null;
  private static boolean mPlaylistDefaultSaving = false;
  private static String mPlaylistPath = "DEFAULT";
  
  private BroadcastReceiver sleepTimerReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        if ((pIntent != null) && (pIntent.getAction().equalsIgnoreCase("NAP_INTENT_FILTER_SLEEP_TIMER")))
        {
          if ((pIntent.getExtras() != null) && (pIntent.getExtras().containsKey("NAP_INTENT_FILTER_SLEEP_TIMER")))
          {
            long remainingTime = pIntent.getExtras().getLong("NAP_INTENT_FILTER_SLEEP_TIMER");
            
            if (NAPActivity.this.mSleepTimer != null)
            {
              NAPActivity.this.mSleepTimer.cancel();
              NAPActivity.this.mSleepTimer.purge();
              NAPActivity.this.mSleepTimer = null;
            }
            if (remainingTime > 0L)
            {
              Log.i("NAP", "Interface Sleep Timer set with " + remainingTime / 1000L + " seconds remaining.");
              if (remainingTime <= 120000L)
              {
                int sleepTimer = (int)(remainingTime / 1000L);
                Toast longToast = Toast.makeText(NAPActivity.mContext, "Sleep timer is active & set for " + sleepTimer + " seconds from now.", 1);
                longToast.setGravity(17, 0, 0);
                longToast.show();
              }
              else
              {
                long sleepTimer = Math.round(remainingTime / 1000.0D / 60.0D);
                Toast longToast = Toast.makeText(NAPActivity.mContext, "Sleep timer is active & set for " + sleepTimer + " minutes from now.", 1);
                longToast.setGravity(17, 0, 0);
                longToast.show();
              }
              NAPActivity.this.mSleepTimer = new Timer();
              NAPActivity.this.mSleepTimer.schedule(new TimerTask()
              {
                public void run()
                {
                  Log.i("NAP", "Sleep Timer Expired - Interface.");
                  if (NAPActivity.this.mHandler != null)
                  {
                    Message newMessage = NAPActivity.this.mHandler.obtainMessage();
                    newMessage.obj = "Sleep Timer Expired. Shutting down...";
                    newMessage.what = 36867;
                    NAPActivity.this.mHandler.sendMessage(newMessage);
                  }
                  // Give the shutdown message time to be shown before closing
                  try
                  {
                    Thread.sleep(2000L);
                  }
                  catch (Exception localException)
                  {
                  }
                  NAPActivity.mGeneralLock.lock();
                  try
                  {
                    if (DeviceInfo.isPlayerServiceRunning(NAPActivity.mContext))
                    {
                      Intent playerShutdown = new Intent();
                      playerShutdown.setAction("INTENT_FILTER_REQUEST_SLEEP_SHUTDOWN");
                      if (NAPActivity.mActivity != null) {
                        NAPActivity.mActivity.sendBroadcast(playerShutdown);
                      }
                    }
                  }
                  finally
                  {
                    NAPActivity.mGeneralLock.unlock();
                  }
                  NAPActivity.this.finish();
                }
              }, remainingTime);
            }
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "sleepTimerReceiver");
      }
    }
  };
  
  private BroadcastReceiver shutdownReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        if ((pIntent != null) && (pIntent.getAction().equalsIgnoreCase("NAP_INTENT_FILTER_SHUTDOWN")))
        {
          Log.i("NAP", "Interface Received Shutdown Request.");
          NAPActivity.this.finish();
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "shutdownReceiver");
      }
    }
  };
  
  private BroadcastReceiver downloadDeviceReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD")) && (extra.containsKey("DESTINATION_FOLDER")) && (NAPActivity.mRemoteNetwork != null))
          {
            boolean warnHTTPOnce = false;
            String[] arrNetworkSongs = extra.getStringArray("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD");
            for (int i = 0; i < arrNetworkSongs.length; i++)
            {
              RemoteNetworkUtils.removeLoginDetails(arrNetworkSongs[i]);
              String localFileName = RemoteNetworkUtils.removeDetails(arrNetworkSongs[i]);
              localFileName = RemoteNetworkUtils.httpRemoveQueryString(localFileName);
              if (localFileName.endsWith("/")) {
                localFileName = localFileName.substring(0, localFileName.length() - 1);
              }
              int lastDir = localFileName.lastIndexOf("/");
              if ((lastDir != -1) && (lastDir != localFileName.length() - 1)) {
                localFileName = localFileName.substring(lastDir + 1, localFileName.length());
              } else {
                localFileName = "";
              }
              if ((localFileName.trim() == "") && (localFileName.trim().equalsIgnoreCase("")))
              {
                localFileName = "" + new Date().getTime() + new Random(100L).nextInt();
              }
              else if ((FileUtils.getFileNameWithoutExtension(localFileName).trim() == "") || (FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase("")))
              {
                localFileName = new Date().getTime() + new Random(100L).nextInt() + localFileName;
              }
              localFileName = FileUtils.joinPaths(extra.getString("DESTINATION_FOLDER"), localFileName);
              if (arrNetworkSongs[i].startsWith("[|ftp|]"))
              {
                NAPActivity.mRemoteNetwork.ftpStartDownload(localFileName, arrNetworkSongs[i], false, NAPPreferences.getNetworkSongFilterMode(NAPActivity.mContext));
              }
              else if ((arrNetworkSongs[i].toLowerCase(NAPPreferences.LOCALE).startsWith("http://")) || (arrNetworkSongs[i].toLowerCase(NAPPreferences.LOCALE).startsWith("https://")))
              {
                if (!warnHTTPOnce) {
                  NAPActivity.this.showHTTPRequiresNAPProDialog();
                }
                warnHTTPOnce = true;
              }
              else if (arrNetworkSongs[i].startsWith("smb://"))
              {
                NAPActivity.mRemoteNetwork.lanStartDownload(localFileName, arrNetworkSongs[i], NAPPreferences.getNetworkSongFilterMode(NAPActivity.mContext));
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "downloadDeviceReceiver");
      }
    }
  };
  
  private BroadcastReceiver playlistIOStateReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      NAPActivity.mGeneralLock.lock();
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_RECEIVE_PLAYLIST_IO_STATE")) && (extra.containsKey("RECEIVE_PLAYLIST_IO_SHOW")))
          {
            if (extra.containsKey("RECEIVE_PLAYLIST_PATH"))
            {
              NAPActivity.mPlaylistPath = extra.getString("RECEIVE_PLAYLIST_PATH");
              if (NAPActivity.mPlaylistPath == null) {
                NAPActivity.mPlaylistPath = "DEFAULT";
              }
            }
            if (extra.getBoolean("NAP_RECEIVE_PLAYLIST_IO_STATE"))
            {
              if (extra.containsKey("RECEIVE_PLAYLIST_IO_SHOW_LOADING_TYPE")) {
                if (extra.getBoolean("RECEIVE_PLAYLIST_IO_SHOW_LOADING_TYPE")) {
                  if (extra.getBoolean("RECEIVE_PLAYLIST_IO_SHOW"))
                  {
                    if (NAPActivity.this.mPlaylistSaving != null) {
                      NAPActivity.this.mPlaylistSaving.setVisibility(0);
                    }
                    NAPActivity.mPlaylistIsSaving = true;
                    NAPActivity.mPlaylistDefaultSaving = true;
                  }
                  else
                  {
                    if (NAPActivity.this.mPlaylistSaving != null) {
                      NAPActivity.this.mPlaylistSaving.setVisibility(8);
                    }
                    NAPActivity.mPlaylistIsSaving = false;
                    NAPActivity.mPlaylistDefaultSaving = false;
                  }
                }
                else if (extra.getBoolean("RECEIVE_PLAYLIST_IO_SHOW"))
                {
                  NAPActivity.mPlaylistIsSaving = true;
                  NAPActivity.mPlaylistDefaultSaving = false;
                  if (NAPActivity.mPlaylistIODialog != null)
                  {
                    NAPActivity.mPlaylistIODialog.setMessage("Saving Playlist. Please wait...");
                    NAPActivity.mPlaylistIODialog.show();
                  }
                }
                else
                {
                  NAPActivity.mPlaylistIsSaving = false;
                  NAPActivity.mPlaylistDefaultSaving = false;
                  if (NAPActivity.mPlaylistIODialog != null) {
                    NAPActivity.mPlaylistIODialog.cancel();
                  }
                }
              }
            }
            else if ((NAPActivity.this.mtxtAddSongsPaylist != null) && (NAPActivity.this.mllAddSongsPlaylist != null) && (NAPActivity.this.mlstPlaylist != null) && (NAPActivity.this.mllLoadingPlaylist != null) && (NAPActivity.this.mtxtLoadingPlaylist != null) && (NAPActivity.this.mpbLoadingPlaylist != null))
            {
              if (extra.getBoolean("RECEIVE_PLAYLIST_IO_SHOW"))
              {
                NAPActivity.mPlaylistLoading = true;
                NAPActivity.this.mtxtAddSongsPaylist.setVisibility(8);
                NAPActivity.this.mllAddSongsPlaylist.setVisibility(8);
                NAPActivity.this.mlstPlaylist.setVisibility(8);
                NAPActivity.this.mtxtLoadingPlaylist.setVisibility(0);
                NAPActivity.this.mpbLoadingPlaylist.setVisibility(0);
                NAPActivity.this.mllLoadingPlaylist.setVisibility(0);
              }
              else
              {
                NAPActivity.mPlaylistLoading = false;
                if (!extra.getBoolean("RECEIVE_PLAYLIST_WILL_SEND_PLAYLIST"))
                {
                  NAPActivity.this.mlstPlaylist.setVisibility(0);
                  NAPActivity.this.mtxtLoadingPlaylist.setVisibility(8);
                  NAPActivity.this.mpbLoadingPlaylist.setVisibility(8);
                  NAPActivity.this.mllLoadingPlaylist.setVisibility(8);
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "playlistIOStateReceiver");
      }
      finally
      {
        NAPActivity.mGeneralLock.unlock();
      }
    }
  };
  
  private BroadcastReceiver playlistNetworkAddressesReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES")) && (NAPActivity.this.mHandler != null))
          {
            Message newMessage = NAPActivity.this.mHandler.obtainMessage();
            newMessage.obj = extra.getStringArray("NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES");
            newMessage.what = 35223;
            NAPActivity.this.mHandler.sendMessage(newMessage);
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "playlistNetworkAddressesReceiver");
      }
    }
  };
  
  private BroadcastReceiver playlistLoginsReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_RECEIVE_PLAYLIST_LOGINS")) && (NAPActivity.this.mHandler != null))
          {
            Message newMessage = NAPActivity.this.mHandler.obtainMessage();
            newMessage.obj = extra.getStringArray("NAP_RECEIVE_PLAYLIST_LOGINS");
            newMessage.what = 35221;
            NAPActivity.this.mHandler.sendMessage(newMessage);
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "playlistLoginsReceiver");
      }
    }
  };
  
  private BroadcastReceiver scanfileReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_RECEIVE_SCAN_FILE")))
          {
            String scanFile = extra.getString("NAP_RECEIVE_SCAN_FILE");
            NAPActivity.scanPlaylistFile(scanFile);
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "scanfileReceiver");
      }
    }
  };
  
  private BroadcastReceiver loginReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_RECEIVE_LOGIN_REQUIRED")))
          {
            if (extra.containsKey("RECEIVE_LOGIN_TYPE")) {
              if (extra.containsKey("RECEIVE_LOGIN_STREAMING")) {
                NAPActivity.this.showBadLoginDialog(extra.getShort("RECEIVE_LOGIN_TYPE"), extra.getBoolean("RECEIVE_LOGIN_STREAMING"), false);
              } else {
                NAPActivity.this.showBadLoginDialog(extra.getShort("RECEIVE_LOGIN_TYPE"), false, false);
              }
            } else {
              NAPActivity.this.showBadLoginDialog((short)0, false, false);
            }
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "loginReceiver");
      }
    }
  };
  
  private BroadcastReceiver errorReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("NAP_RECEIVE_ERROR_MESSAGE")) && (extra.containsKey("RECEIVE_ERROR_SOURCE"))) {
            NAPActivity.showErrorDialog(extra.getString("NAP_RECEIVE_ERROR_MESSAGE"), extra.getString("RECEIVE_ERROR_SOURCE"));
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "errorReceiver");
      }
    }
  };
  
  private BroadcastReceiver bufferingReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      NAPActivity.mActivityLock.lock();
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("SONG_BUFFERING")))
          {
            Boolean buffering = Boolean.valueOf(extra.getBoolean("SONG_BUFFERING"));
            NAPActivity.this.mBuffering = buffering.booleanValue();
            if (NAPActivity.this.mtxtBuffering != null) {
              if (buffering.booleanValue())
              {
                NAPActivity.this.mtxtBuffering.setText("Buffering");
                Animation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(500L);
                animation.setRepeatCount(-1);
                animation.setRepeatMode(2);
                NAPActivity.this.mtxtBuffering.setAnimation(animation);
                NAPActivity.this.mtxtBuffering.setVisibility(0);
              }
              else
              {
                NAPActivity.this.mtxtBuffering.setAnimation(null);
                NAPActivity.this.mtxtBuffering.setVisibility(8);
              }
            }
          }
          else if ((extra != null) && (extra.containsKey("SONG_IS_STREAMING_SONG")))
          {
            NAPActivity.this.mBuffering = false;
            if ((extra.getBoolean("SONG_IS_STREAMING_SONG")) && (extra.containsKey("SONG_STREAMING_DOWNLOAD_COMPLETE")))
            {
              NAPActivity.this.mStreamingSong = extra.getBoolean("SONG_IS_STREAMING_SONG");
              NAPActivity.this.mStreamingSongComplete = extra.getBoolean("SONG_STREAMING_DOWNLOAD_COMPLETE");
              NAPActivity.this.setStreamingStatus(NAPActivity.this.mStreamingSongComplete);
            }
            else
            {
              NAPActivity.this.mStreamingSong = false;
              NAPActivity.this.mStreamingSongComplete = false;
              NAPActivity.this.mtxtBuffering.setAnimation(null);
              NAPActivity.this.mtxtBuffering.setVisibility(8);
            }
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "bufferingReceiver");
      }
      finally
      {
        NAPActivity.mActivityLock.unlock();
      }
    }
  };
  
  private BroadcastReceiver playListReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
      try
      {
        NAPActivity.this.mLastUserActivity = new Date().getTime();
        if (pIntent != null)
        {
          Bundle extra = pIntent.getExtras();
          if ((extra != null) && (extra.containsKey("PLAYLIST")) && (extra.containsKey("PLAYING_INDEX")) && (extra.containsKey("REQUEST_ENQUEUED")) && (extra.containsKey("NAVIGATION_MODE")) && (extra.containsKey("ALBUM_ART_PATH")) && (extra.containsKey("NETWORK_SONGS")) && (extra.containsKey("SONG_COUNT")))
          {
            if ((extra.containsKey("NAVIGATION_SELECTION")) && (extra.containsKey("NAVIGATION_SELECTION_ALBUM")))
            {
              if (NAPActivity.this.mPreviousArtistSelection == "") {
                NAPActivity.this.mPreviousArtistSelection = extra.getString("NAVIGATION_SELECTION");
              }
              if (NAPActivity.this.mPreviousAlbumSelection == "") {
                NAPActivity.this.mPreviousAlbumSelection = extra.getString("NAVIGATION_SELECTION_ALBUM");
              }
            }
            NAPActivity.this.updatePlaylistView(extra);
          }
        }
      }
      catch (Exception e)
      {
        NAPActivity.showErrorDialog(e, "playListReceiver");
      }
    }
  };
	//Run Flags
	private static int mDialogCount = 0;
	/**
	 * These flags are volatile because they are read from threads other than the UI thread, such
	 * as timer tasks and services.
	 */
	public static volatile boolean mInterfaceRunning = false;
	private static volatile boolean mDestroyingSelf = false;
	private Timer mMiscTimer = null;
	private Timer mUpdateVisualizerTimer = null;
	private VisualizerView mVisualizerView = null;
	
	//Common Controls
	private ImageButton mbtnRepeat = null;
	private ImageButton mbtnRepeatA = null;
	private ImageButton mbtnRepeatB = null;
	private AutoCompleteTextView mtxtIPAddress = null;
	private AutoCompleteTextView mtxtFilterPlaylist = null;
	
	//State Information
	private boolean mCurrentSongRepeatEntire = false;
	private boolean mCurrentSongRepeatA = false;
	private boolean mCurrentSongRepeatB = false;
	/**
	 * The playlist mode is passed to the playlist options screen.
	 */
	private int mPlaylistMode = Playlist.PLAYLIST_MODE_NONE;
	
	//Display / CPU Wake Lock
	private PowerManager.WakeLock mWakeLock = null;
	private volatile boolean mHasScreenLock = false;
	
	//Interrupt Seek Delay
	private boolean mRequireSeekAcknowledge = false;
	//Streaming from Server
	private boolean mActiveDownload = false;
	
	private BroadcastReceiver currentSongReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				// Every broadcast from the player counts as activity. This keeps mLastUserActivity
				// fresh while music is playing, not only on touches.
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						// A song update is applied only when all nine keys are present. A
						// broadcast carrying only some of them is ignored entirely, so the view
						// never shows half-updated song details.
						if(extra.containsKey("FILENAME") && extra.containsKey("ARTIST") &&
								extra.containsKey("ALBUM") && extra.containsKey("TITLE") && 
								extra.containsKey("ARTWORK_PATH") && extra.containsKey("PROGRESS_MAX") &&
								extra.containsKey("PROGRESS_CURRENT") && extra.containsKey("PLAYING_INDEX") &&
								extra.containsKey("SONG_STATE"))
						{
							updateCurrentSong(extra.getString("FILENAME"), extra.getString("ARTIST"), extra.getString("ALBUM"), extra.getString("TITLE"), 
									extra.getString("ARTWORK_PATH"), extra.getInt("PROGRESS_MAX"), extra.getInt("PROGRESS_CURRENT"),
									extra.getInt("PLAYING_INDEX"), extra.getInt("SONG_STATE") );
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentSongReceiver");
			}
		}
	};
	
	private BroadcastReceiver currentSongStateReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						if(extra.containsKey("NAP_RECEIVE_CURRENT_SONG_STATE"))
						{
							updateCurrentSongState( extra.getInt("NAP_RECEIVE_CURRENT_SONG_STATE") );
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentSongStateReceiver");
			}
		}
	};
	
	private BroadcastReceiver currentSongProgressReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						if(extra.containsKey("NAP_RECEIVE_CURRENT_SONG_PROGRESS") &&
							extra.containsKey("RECEIVE_SEEK_ACKNOWLEDGE") &&
							extra.containsKey("RECEIVE_CURRENT_SONG_PROGRESS_MAX"))
						{
							// A progress update is applied when no seek is pending, when the
							// service reports that seeking is disabled, or when it acknowledges
							// the pending seek. Otherwise it is dropped, so the progress bar does
							// not jump back to the old position before the service has acted on
							// the user's seek.
							if ( mRequireSeekAcknowledge == false || (extra.containsKey("RECEIVE_CURRENT_SEEK_ENABLED") && extra.getBoolean("RECEIVE_CURRENT_SEEK_ENABLED") == false) || (mRequireSeekAcknowledge == true && extra.getBoolean("RECEIVE_SEEK_ACKNOWLEDGE") == true))
							{
								// Any accepted update clears the pending seek, so later updates
								// flow through again.
								mRequireSeekAcknowledge = false;
								
								int maxProg = extra.getInt("RECEIVE_CURRENT_SONG_PROGRESS_MAX");
								int currentProg = extra.getInt("NAP_RECEIVE_CURRENT_SONG_PROGRESS");
								
								// The seek-enabled flag is optional in this broadcast. Without it,
								// the two-argument overload is used and the bar's seekable state
								// is left as it was.
								if (extra.containsKey("RECEIVE_CURRENT_SEEK_ENABLED"))
								{
									boolean seekEnabled = extra.getBoolean("RECEIVE_CURRENT_SEEK_ENABLED");
									updateCurrentProgress(maxProg, currentProg, seekEnabled);
								}
								else
								{
									updateCurrentProgress(maxProg, currentProg);
								}
							}
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentSongProgressReceiver");
			}
		}
	};
	
	private BroadcastReceiver currentModesReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						if(extra.containsKey("RECEIVE_CURRENT_SONG_REPEAT_MODE") && extra.containsKey("RECEIVE_CURRENT_SONG_REPEAT_A_MODE") &&
							extra.containsKey("RECEIVE_CURRENT_SONG_REPEAT_B_MODE") && extra.containsKey("RECEIVE_CURRENT_PLAYLIST_MODE"))
						{
							// The stored modes are updated before the buttons, so
							// refreshOptionsMenu sees the new values. Buttons not yet inflated are
							// skipped; their stored state is still kept.
							mCurrentSongRepeatEntire = extra.getBoolean("RECEIVE_CURRENT_SONG_REPEAT_MODE");
							mPlaylistMode = extra.getInt("RECEIVE_CURRENT_PLAYLIST_MODE");
							mCurrentSongRepeatA = extra.getBoolean("RECEIVE_CURRENT_SONG_REPEAT_A_MODE");
							mCurrentSongRepeatB = extra.getBoolean("RECEIVE_CURRENT_SONG_REPEAT_B_MODE");
							
							if (mbtnRepeat != null)
							{
								if (mCurrentSongRepeatEntire == false)
								{
									mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOff());
								}
								else
								{
									mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOn());
								}
							}
							
							if (mbtnRepeatA != null)
							{
								if (mCurrentSongRepeatA == false)
								{
									mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOff());
								}
								else
								{
									mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOn());
								}
							}
							
							if (mbtnRepeatB != null)
							{
								if (mCurrentSongRepeatB == false)
								{
									mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOff());
								}
								else
								{
									mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOn());
								}
							}
							
							refreshOptionsMenu();
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentModesReceiver");
			}
		}
	};
	
	private BroadcastReceiver headphonesChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				// The platform puts the plug state in "state": 1 plugged in, 0 unplugged.
				if(pIntent != null && pIntent.getExtras() != null && pIntent.getExtras().containsKey("state") && mHandler != null)
				{
					Message newMessage = mHandler.obtainMessage();
					newMessage.obj = (pIntent.getIntExtra("state", 0) == 1);
					newMessage.what = 36883;
					mHandler.sendMessage(newMessage);
				}
			}
			catch (Exception e)
			{
				showErrorDialog(e, "headphonesChangedReceiver");
			}
		}
	};
	
	private BroadcastReceiver chromecastUserVolumeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				if(pIntent != null && pIntent.getExtras() != null && mHandler != null)
				{
					Bundle extra = pIntent.getExtras();
					// Chromecast sends both the volume restore and the cast button update under
					// this action; the extra key tells them apart.
					if(extra.containsKey("RECEIVE_UPDATE_CHROMECAST_BUTTON") || extra.containsKey("NAP_INTENT_CHROMECAST_RESTORE_USER_VOLUME"))
					{
						Message newMessage = mHandler.obtainMessage();
						newMessage.what = extra.containsKey("RECEIVE_UPDATE_CHROMECAST_BUTTON") ? 36882 : 36872;
						mHandler.sendMessage(newMessage);
					}
				}
			}
			catch (Exception e)
			{
				showErrorDialog(e, "chromecastUserVolumeReceiver");
			}
		}
	};
	
	private BroadcastReceiver powerConnectionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				if(pIntent != null && NAPPreferences.getKeepScreenOnWhileCharging(mContext) == true)
				{
					boolean charging = DeviceInfo.isCharging(mContext);
					
					// Same rule as for headphones: on charge the screen lock is taken, and off
					// charge it is given back unless the dim-lock setting or the headphone rule
					// still needs it. The wake lock is released and acquired again so
					// acquireWakeLock can pick the lock type for the new state.
					if((charging && mHasScreenLock == false) || (!charging && mHasScreenLock == true && NAPPreferences.getUseScreenDimLock(mContext) == false && (DeviceInfo.isHeadsetPluggedIn(mContext) == false || NAPPreferences.getKeepScreenOnWhileHeadphones(mContext) == false)))
					{
						if(mWakeLock != null && mWakeLock.isHeld())
						{
							mHasScreenLock = false;
							Log.i("NAP", "Releasing Wake Lock." );
							mWakeLock.release();
							mWakeLock = null;
						}
						acquireWakeLock();
					}
				}
			}
			catch (Exception e)
			{
				showErrorDialog(e, "powerConnectionReceiver");
			}
		}
	};
	
	private BroadcastReceiver extendedTagsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null && extra.containsKey("RETRIEVE_EXTENDED_TAGS"))
					{
						// The extended tags come only when they could be read. Missing ones show
						// as "Unknown", and a size of -1 leaves out the file size row.
						showExtendedTagsDialog(extra.getInt("RETRIEVE_EXTENDED_TAGS"), extra.getString("FILENAME"), extra.getString("ARTIST"), extra.getString("ALBUM"), extra.getString("TITLE"), extra.getString("GENRE"), extra.getString("YEAR"),
							extra.getString("ALBUM_ARTIST", "Unknown"), extra.getString("BIT_RATE", "Unknown"), extra.getString("TRACK_NUMBER", "Unknown"), extra.getString("DISC_NUMBER", "Unknown"), extra.getString("COMPILATION", "Unknown"),
							extra.getString("COMPOSER", "Unknown"), extra.getString("WRITER", "Unknown"), extra.getString("DURATION", "Unknown"), extra.getString("DATE", "Unknown"), extra.getLong("FILE_SIZE", -1));
					}
				}
			}
			catch (Exception e)
			{
				showErrorDialog(e, "extendedTagsReceiver");
			}
		}
	};
	
	private BroadcastReceiver downloadActiveReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				// The menu is rebuilt only when the state changes, not on every active broadcast.
				if(pIntent != null && mActiveDownload == false)
				{
					mActiveDownload = true;
					refreshOptionsMenu();
				}
			}
			catch (Exception e)
			{
				Log.e("NAP", e.getMessage() + " Source: NAPActivity - downloadActiveReceiver");
			}
		}
	};
	
	// The service shows the completion and failure messages itself (through the handler), so
	// these two only take the transfers button out of the menu.
	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				if(pIntent != null)
				{
					mActiveDownload = false;
					refreshOptionsMenu();
				}
			}
			catch (Exception e)
			{
				Log.e("NAP", e.getMessage() + " Source: NAPActivity - downloadCompleteReceiver");
			}
		}
	};
	
	private BroadcastReceiver downloadFailedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				if(pIntent != null)
				{
					mActiveDownload = false;
					refreshOptionsMenu();
				}
			}
			catch (Exception e)
			{
				Log.e("NAP", e.getMessage() + " Source: NAPActivity - downloadFailedReceiver");
			}
		}
	};
	
	// The free version plays and downloads no HTTP songs; the services send this instead.
	private BroadcastReceiver proRequiredReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				if(pIntent != null)
				{
					showHTTPRequiresNAPProDialog();
				}
			}
			catch (Exception e)
			{
				showErrorDialog(e, "proRequiredReceiver");
			}
		}
	};
	
	private ServiceConnection mRemoteNetworkServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName pClassName, IBinder pService)
		{
			try
			{
				// The service reaches the interface through mHandler; onDestroy sets it back to
				// null before unbinding.
				mRemoteNetwork = ((RemoteNetworkService.RemoteNetworkLocalBinder)pService).getService();
				mRemoteNetwork.setupHandler(mHandler);
			}
			catch (Exception e)
			{
				showErrorDialog(e, "onServiceConnected");
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName pClassName)
		{
			mRemoteNetwork = null;
		}
	};
	
	private Runnable updateVisualizerOnUI = new Runnable() 
	{
		public void run() 
		{
			try
			{
				if(mVisualizerView != null)
				{
					boolean useWaveForm = NAPPreferences.getUseWaveFormVisualizer(mContext);
					// The preference is read a second time here, so a change between these two
					// reads could hand the view data captured in the other mode.
					VisualizerDataHolder newCaptureData = VisualizerManager.getCaptureData(NAPPreferences.getUseWaveFormVisualizer(mContext));
					
					// A capture type of -1 or missing data means there is nothing to draw. In that
					// case the view is fed a one-byte buffer with a sample rate of 0 rather than
					// null, so it always receives an array.
					if (newCaptureData != null && newCaptureData.mCaptureType != -1 && newCaptureData.mData != null)
					{
						mVisualizerView.setSongCapture(useWaveForm, newCaptureData.mSampleRate, newCaptureData.mData);
					}
					else
					{
						mVisualizerView.setSongCapture(useWaveForm, 0, new byte[1]);
					}
				}
			}
			catch(Exception e)
			{
				showErrorDialog(e, "Visualizer Activity - updateVisualizerOnUI");
			}
		}
	};
	
	//Volume Handling
	private long mVolumeUpPressTime = 0;
	private long mVolumeDownPressTime = 0;
	private long mHotButtonDownPressTime = 0;
	private long mBackButtonPressTime = 0;
	private boolean mSuppressKeyUp = false;
	
	//Touch Handling
	private float mTouchDownValueX = Float.MAX_VALUE;
	private float mTouchDownValueY = Float.MAX_VALUE;
	private long mTouchDownTime = 0;
	
	//Mouse Support
	private Method mPointerMethod = null;
	
	//Chromecast Support
	private boolean mAlreadyReportedChromecastButtonFailure = false;
	
	//Keep Lock Screen Visible
	private boolean mShowingLockIcon = false;
	
	/**
	 * Records which mode the current dialog was built for. The Pause button's enabled state is
	 * fixed when the dialog is built, so a change of mode means building a new dialog.
	 */
	private boolean mTransferDialogIsFTP_HTTP = false;
	
	/**
	 * true shows "Complete" and, after it fades out, clears both streaming flags. false shows "In
	 * Progress" and leaves it visible.
	 */
	private void setStreamingStatus(boolean pDownloadComplete)
	{
		if(pDownloadComplete == true)
		{
			mtxtBuffering.setText("Complete");
			Animation completeFadeIn = new AlphaAnimation(0, 1); 
            completeFadeIn.setDuration(1000); 
            completeFadeIn.setRepeatCount(0);
            completeFadeIn.setRepeatMode(Animation.REVERSE); 
            // Fill-after keeps the label at full opacity once the animation ends. Without it, the
            // label would snap back to its pre-animation alpha.
            completeFadeIn.setFillAfter(true);
            completeFadeIn.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) 
				{
					// The fade-out only runs if the label still reads "Complete". If a new stream
					// has switched it to "In Progress" during the 1000 ms fade-in, the label stays
					// visible and the streaming flags are kept.
					if(mtxtBuffering.getText().toString().equals("Complete"))
					{
						Animation completeFadeOut = new AlphaAnimation(1, 0); 
				        completeFadeOut.setDuration(900);
				        completeFadeOut.setRepeatCount(0);
				        completeFadeOut.setRepeatMode(Animation.REVERSE);
				        // The fade-out is scheduled to start 5000 ms after the fade-in ends, so
				        // "Complete" stays fully visible for about five seconds before a 900 ms
				        // fade.
				        completeFadeOut.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 5000);
				        completeFadeOut.setFillAfter(true);
						mtxtBuffering.setAnimation(completeFadeOut);
						mStreamingSong = false;
						mStreamingSongComplete = false;
					}
				}
			});
            mtxtBuffering.setAnimation(completeFadeIn);
			mtxtBuffering.setVisibility(View.VISIBLE);
			
		}
		else
		{
			mtxtBuffering.setText("In Progress");
			Animation inProgressFadeIn = new AlphaAnimation(0, 1); 
            inProgressFadeIn.setDuration(900); 
            inProgressFadeIn.setRepeatCount(0);
            inProgressFadeIn.setRepeatMode(Animation.REVERSE); 
            inProgressFadeIn.setFillAfter(true);
            
            mtxtBuffering.setAnimation(inProgressFadeIn);
			mtxtBuffering.setVisibility(View.VISIBLE);
		}
	}
	
	//Pause Event Handling
	@Override
	protected void onPause() 
	{
		try
		{
			super.onPause();
			
            // The visualizer timer is cancelled and dropped on pause. onResume recreates it only
            // while the show-visualizer preference is on.
            if(mUpdateVisualizerTimer != null)
            {
				mUpdateVisualizerTimer.cancel();
				mUpdateVisualizerTimer.purge();
				mUpdateVisualizerTimer = null;
            }
			
			AdView googleAd = (AdView)findViewById(R.id.adView);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewPlaylist);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewNetwork);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			// The media router is released in onPause only when the activity is finishing. A plain
			// pause keeps it registered; onStop releases it in either case.
			if(isFinishing())
			{
				Chromecast.unregisterMediaRouter();
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onPause");
		}
	}
	
	@Override 
	protected void onNewIntent(Intent intent)
	{
        super.onNewIntent(intent);
        Log.i("NAP", "Received New Intent");
        processViewIntent(intent);
	}
	
	//Resume Handling
	@Override
	protected void onResume() 
	{
		try
		{
			super.onResume();
			
			Log.i("NAP", "Resuming Interface Activity...");
	        // These run flags are reset on every resume. mDialogCount starts from zero again for
	        // each foreground period.
	        mInterfaceRunning = true;
			mDestroyingSelf = false;
			mDialogCount = 0;
			mLastUserActivity = (new Date()).getTime();
			
			//Resume the Network if Active and Keep Service Alive
			if(mRemoteNetwork == null)
			{
				// The service is started before it is bound, so it keeps running after this
				// activity unbinds. A bind alone would let it stop when the last client leaves.
				Intent serverIntent = new Intent(mContext, RemoteNetworkService.class);
				serverIntent.setAction("MESSAGE_NO_OP");
				startService(serverIntent);
				
				serverIntent = new Intent(this, RemoteNetworkService.class);
				bindService(serverIntent, mRemoteNetworkServiceConnection, Context.BIND_AUTO_CREATE);
			}
			
			// mRemoteNetwork is set through the service connection, which is asynchronous. Right
			// after the bind above it can still be null, leaving mActiveDownload unchanged on this
			// resume.
			if(mRemoteNetwork != null)
			{
				mActiveDownload = mRemoteNetwork.isTransferring();
			}
			
			//Activity Resume or Service Re-Create... Either way get everything back up and running
			if (mContext != null && mActivity != null)
			{
				if (SkinManager.isLoaded() == false)
				{
					SkinManager.load(mContext);
				}
				
		        if(mMiscTimer == null)
		        {
		        	makeMiscTimer();
		        }
				
				//Restore Visualizer if Enabled
		        if(NAPPreferences.getShowVisualizer(mContext) == true && mUpdateVisualizerTimer == null)
				{
					makeVisualizerTimer();
				}
				
				//Restore Above Lock Screen if Necessary
				try
				{
					// Show-when-locked is applied only at target level 5 or above and only when
					// the user enabled it. A failure is logged rather than shown, so resume
					// continues.
					if(AndroidVersions.isTargetLevelOrAbove(5) && mActivity != null && mContext != null && NAPPreferences.getShowWhenLocked(mContext) == true)
					{
						mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					}
				}
				catch(Exception ex)
				{
					Log.e("NAP", ex.getMessage() + " Source: Restore Above Lock Screen");
				}
			}
			else
			{
				//If Null Recreate Activity and get Audio Engine running...
				onCreate(null);
				
				Intent serverIntent = new Intent(this, PlayerManager.class);
				serverIntent.setAction("CURRENT_SONG");
				startService(serverIntent);
				
				serverIntent = new Intent(this, PlayerManager.class);
				serverIntent.setAction("CURRENT_SONG_STATE");
				startService(serverIntent);
				
				serverIntent = new Intent(this, PlayerManager.class);
				serverIntent.setAction("REQUEST_PLAYLIST_IO_STATE");
				startService(serverIntent);
			}
			
			refreshOptionsMenu();
			
			//Failsafe
			if(SkinManager.isLoaded() == false)
			{
				SkinManager.load(mContext);
			}
			
			acquireWakeLock();
			
			//Resume Ads
			AdView googleAd = (AdView)findViewById(R.id.adView);
			if(googleAd != null)
			{
				googleAd.resume();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewPlaylist);
			if(googleAd != null)
			{
				googleAd.resume();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewNetwork);
			if(googleAd != null)
			{
				googleAd.resume();
			}	
			
			Chromecast.registerMediaRouter();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onResume");
		}
	}
	
	private void acquireWakeLock() 
	{
		try
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// A new wake lock is created only when none is held. Repeated resumes therefore never
			// stack locks, and the dim or partial choice stays as it was until the held lock is
			// released.
			if(pm != null && (mWakeLock == null || mWakeLock.isHeld() == false))
			{
				// A dim screen lock is chosen if the dim-lock preference is on, or if the device
				// is charging with keep-on-while-charging set, or if a headset is plugged in with
				// keep-on-for-headphones set. Otherwise only the CPU is kept awake.
				if(NAPPreferences.getUseScreenDimLock(mContext) == true || (NAPPreferences.getKeepScreenOnWhileCharging(mContext) == true && DeviceInfo.isCharging(mContext) == true) || (DeviceInfo.isHeadsetPluggedIn(mContext) == true && NAPPreferences.getKeepScreenOnWhileHeadphones(mContext) == true))
				{
					Log.i("NAP", "Acquiring Screen Dim Lock.");
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NAP Interface Lock");
					// mHasScreenLock records which kind of lock was taken, for code that needs to
					// tell them apart.
					mHasScreenLock = true;
				}
				else
				{
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAP Interface Lock");
					mHasScreenLock = false;
				}
				
				mWakeLock.acquire();
			}
		} 
		catch (Exception ex) 
		{
			showErrorDialog(ex.getMessage(), "acquireWakeLock");
		}
	}
	
	//Save Interface State
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		try
		{
			super.onSaveInstanceState(outState);
			// Playlist selection and multi-select state are static fields of the adapter. They are
			// saved here so they survive process recreation, not just rotation.
			outState.putInt("PlaylistSelectedIndex", PlaylistArrayAdapter.mSelectedIndex);  
			outState.putBoolean("PlaylistMode", PlaylistArrayAdapter.mMultiSelectMode);
			
			if(mtxtFilterPlaylist != null)
			{
				outState.putCharSequence("PlaylistFilter", mtxtFilterPlaylist.getText());
			}
			
			if(mtxtIPAddress != null)
			{
				outState.putCharSequence("ConnectIP", mtxtIPAddress.getText());
			}
			
			TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
			// tabHost can be absent from the current layout, in which case no tab index is saved.
			if(tabHost != null)
			{
        		outState.putInt("SavedTab", tabHost.getCurrentTab());
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onSaveInstanceState");
		}
	}
	
	//Event Handlers
	@Override
	protected void onStart() 
	{
		// onStart, onRestart and onStop share one static lock. This serializes their ad and
		// media-router work across instances of this activity.
		mGeneralLock.lock();
		try
		{
			super.onStart();
	        mInterfaceRunning = true;
	        
	        Chromecast.registerMediaRouter();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onStart");
		}
		finally
		{
		  mGeneralLock.unlock();
		}
	}
	
	@Override
	protected void onRestart() 
	{
		mGeneralLock.lock();
		try
		{
			super.onRestart();
			// Ads are reloaded on restart only when Google Play services reports success. One
			// request object is reused for all three ad views.
			int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			if(playAvailableCode == ConnectionResult.SUCCESS)
			{
				AdView googleAd = (AdView)findViewById(R.id.adView);
				AdRequest request = new AdRequest.Builder().build();
				if(googleAd != null)
				{
					googleAd.loadAd(request);
				}
				
				googleAd = (AdView)findViewById(R.id.adViewPlaylist);
				if(googleAd != null)
				{
					googleAd.loadAd(request);
				}
				
				googleAd = (AdView)findViewById(R.id.adViewNetwork);
				if(googleAd != null)
				{
					googleAd.loadAd(request);
				}
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onRestart");
		}
		finally
		{
		  mGeneralLock.unlock();
		}
	}
	
	@Override
	protected void onStop() 
	{
		mGeneralLock.lock();
		try
		{
			super.onStop();
			
			AdView googleAd = (AdView)findViewById(R.id.adView);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewPlaylist);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewNetwork);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			Chromecast.unregisterMediaRouter();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onStop");
		}
		finally
		{
		  mGeneralLock.unlock();
		}
	}
  /**
   * Static, so a progress dialog opened by one action is visible to and replaced by the next.
   */
  private static ProgressDialog mProgressDialog = null;
  private static AlertDialog mLockDialog = null;
  //Sound effect played to notify the user of errors
  private static MediaPlayer mErrorSoundFX = null;
  private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;

  // work related members
  /**
   * Read by the delete tasks before each item and each recursion level, so setting it from
   * another thread stops a delete between items rather than mid-call; volatile makes the
   * background thread see that write without locking.
   */
  private static volatile boolean mCancelDeleteTask = false;
  private static volatile boolean mCancelAddNetworkSongsTask = false;

  // dialogs
  private AlertDialog mTransferDialog = null;
  private AlertDialog mLoginDialog = null;
  private AlertDialog mPlaylistEntryDialog = null;

  // lan
  private LANArrayAdapter mLANArrayAdapter = null;
  private List<NtlmPasswordAuthentication> mLANPastLogins = null;

  // ftp
  private FTPArrayAdapter mFTPArrayAdapter = null;
  private List<NtlmPasswordAuthentication> mFTPPastLogins = null;

  // http
  private List<NtlmPasswordAuthentication> mHTTPPastLogins = null;

  // current song
  private SeekBar mProgressBar = null;
  private TextView mtxtSongLength = null;
  private TextView mtxtCurrentSong = null;
  private TextView mtxtCurrentSongTitle = null;
  private TextView mtxtCurrentSongArtist = null;
  private TextView mtxtCurrentSongAlbum = null;
  private ImageView mivCurrentSongAlbumArt = null;
  private Button mbtnPlaySong = null;
  private Button mbtnFastForward = null;
  private Button mbtnRewind = null;
  private TextView mtxtCurrentPosition = null;

  // locking current interface
  private LockView mLockView = null;

  // network polling
  private ImageButton mbtnConnectNetworkButton = null;
  private ListView mlstRemoteFiles = null;
  private ProgressBar mNetworkBusy = null;
  private ImageButton mbtnChangeNavigationMode = null;
  private TextView mtxtNewName = null;
  /**
   * Spinner Object for all playlist logins.
   */
  private Spinner mcmbPlaylistLogins = null;
  /**
   * View Object for the Domain of an Login NETWORK Login.
   */
  private TextView mtxtDomainPlaylistLogins = null;
  /**
   * View Object for the Username of an Login NETWORK Login.
   */
  private TextView mtxtUsernamePlaylistLogins = null;
  /**
   * View Object for the Password of an Login NETWORK Login.
   */
  private TextView mtxtPasswordPlaylistLogins = null;
  /**
   * Spinner Object for all playlist addresses.
   */
  private Spinner mcmbPlaylistAddr = null;
  /**
   * View Object for the New Network Address.
   */
  private TextView mtxtNewNetworkAddress = null;
  private RelativeLayout mllTouchToDiscoverNetwork = null;
  private TextView mtxtTouchToDiscoverNetwork = null;
  private ImageButton mbtnAddSongsNetwork = null;
  private ImageButton mbtnDownloadNetwork = null;
  /** Text field of the new folder dialogs */
  private TextView mtxtNetworkNewFolder = null;

  // volume control
  private SeekBar msbCurrentVolume = null;

  // media scanner
  private static MediaScannerConnection mMediaScanner = null;

  // threads
  private DeleteLANFilesTask mDeleteLANTask = null;
  private DeleteFTPFilesTask mDeleteFTPTask = null;
  private AddLANNetworkSongTask mAddNetworkSongs = null;
  private AddFTPNetworkSongTask mAddFTPNetworkSongs = null;

  @Override
  protected void onDestroy() {
    boolean playerServiceRunning = false;
    boolean syncServiceRunning = false;

    mGeneralLock.lock();

    try {

      // mDestroyingSelf is set for the duration of teardown and cleared again on both the normal
      // and the exception path.
      mDestroyingSelf = true;
      mInterfaceRunning = false;
      Log.i("NAP", "Shutting Down Interface.");

      // The service's handler is cleared before unbinding so it holds no reference to this
      // activity once unbound.
      if ( mRemoteNetwork != null ) {
        mRemoteNetwork.ftpStartDisconnect();
        mRemoteNetwork.setupHandler(null);
        unbindService(mRemoteNetworkServiceConnection);
        mRemoteNetwork = null;
      }

      unloadSkinInterface();

      if ( mMiscTimer != null ) {
        mMiscTimer.cancel();
        mMiscTimer.purge();
        mMiscTimer = null;
      }

      if ( mUpdateVisualizerTimer != null ) {
        mUpdateVisualizerTimer.cancel();
        mUpdateVisualizerTimer.purge();
        mUpdateVisualizerTimer = null;
      }

      if ( mSleepTimer != null ) {
        mSleepTimer.cancel();
        mSleepTimer.purge();
        mSleepTimer = null;
      }

      NAPPreferences.setWebBrowserLastWebpage(mContext, "");

      ServerProfileManager.unload();
      CachedBitmap.clear();

      if ( mProgressDialog != null ) {
        mProgressDialog.cancel();
        mProgressDialog = null;
      }

      if ( mLockDialog != null ) {
        mLockDialog.cancel();
        mLockDialog = null;
      }

      if ( mPlaylistIODialog != null ) {
        mPlaylistIODialog.cancel();
        mPlaylistIODialog = null;
      }

      // The static cancel flags are set as well as calling cancel(true). Both delete tasks share
      // mCancelDeleteTask, and both add tasks share mCancelAddNetworkSongsTask, so setting either
      // flag reaches every task that reads it.
      if ( mDeleteLANTask != null ) {
        mCancelDeleteTask = true;
        mDeleteLANTask.cancel(true);
      }

      // Each task reference is cleared whether or not a task existed.
      mDeleteLANTask = null;

      if ( mDeleteFTPTask != null ) {
        mCancelDeleteTask = true;
        mDeleteFTPTask.cancel(true);
      }

      mDeleteFTPTask = null;

      if ( mAddNetworkSongs != null ) {
        mCancelAddNetworkSongsTask = true;
        mAddNetworkSongs.cancel(true);
      }

      mAddNetworkSongs = null;

      if ( mAddFTPNetworkSongs != null ) {
        mCancelAddNetworkSongsTask = true;
        mAddFTPNetworkSongs.cancel(true);
      }

      mAddFTPNetworkSongs = null;

      // The scanner is disconnected and cleared only while it is connected; a scanner that is not
      // connected keeps its static reference.
      if ( mMediaScanner != null && mMediaScanner.isConnected()) {
        mMediaScanner.disconnect();
        mMediaScanner = null;
      }

      // A dialog that is not showing is dropped without being cancelled; either way the field ends
      // up null.
      if ( mTransferDialog != null && mTransferDialog.isShowing() )
      {
        mTransferDialog.cancel();
        mTransferDialog = null;
      }
      else mTransferDialog = null;

      if ( mLoginDialog != null && mLoginDialog.isShowing() )
      {
        mLoginDialog.cancel();
        mLoginDialog = null;
      }
      else mLoginDialog = null;

      if ( mPlaylistEntryDialog != null && mPlaylistEntryDialog.isShowing() )
      {
        mPlaylistEntryDialog.cancel();
        mPlaylistEntryDialog = null;
      }
      else mPlaylistEntryDialog = null;

      if ( mLANPastLogins != null ) {
        mLANPastLogins.clear();
        mLANPastLogins = null;
      }

      if ( mFTPPastLogins != null ) {
        mFTPPastLogins.clear();
        mFTPPastLogins = null;
      }

      if ( mHTTPPastLogins != null ) {
        mHTTPPastLogins.clear();
        mHTTPPastLogins = null;
      }

      // These view fields are cleared so a retained instance does not keep the view tree alive.
      mProgressBar = null;
      mtxtSongLength = null;
      mtxtCurrentSong = null;
      mtxtCurrentSongTitle = null;
      mtxtCurrentSongArtist = null;
      mtxtCurrentSongAlbum = null;
      mivCurrentSongAlbumArt = null;
      mbtnPlaySong = null;
      mbtnFastForward = null;
      mbtnRewind = null;
      mbtnRepeat = null;
      mbtnRepeatA = null;
      mbtnRepeatB = null;
      mbtnConnectNetworkButton = null;
      mtxtLoadingPlaylist = null;
      mllLoadingPlaylist = null;
      mpbLoadingPlaylist = null;
      mlstPlaylist = null;
      mlstRemoteFiles = null;
      mtxtIPAddress = null;
      mtxtFilterPlaylist = null;
      mNetworkBusy = null;
      mPlaylistSaving = null;
      mtxtAddSongsPaylist = null;
      mllAddSongsPlaylist = null;
      mtxtNewName = null;
      mtxtBuffering = null;
      mtxtCurrentPosition = null;
      mcmbPlaylistLogins = null;
      mtxtDomainPlaylistLogins = null;
      mtxtUsernamePlaylistLogins = null;
      mtxtPasswordPlaylistLogins = null;
      mcmbPlaylistAddr = null;
      mtxtNewNetworkAddress = null;
      mllTouchToDiscoverNetwork = null;
      mtxtTouchToDiscoverNetwork = null;
      mtxtNetworkNewFolder = null;
      msbCurrentVolume = null;
      mbtnChangeNavigationMode = null;
      mVisualizerView = null;
      mLockView = null;
      mbtnAddSongsNetwork = null;
      mbtnDownloadNetwork = null;

      // Each receiver gets its own try, so one that was never registered (unregisterReceiver
      // throws IllegalArgumentException) does not stop the rest. If the call throws, that field is
      // not cleared.
      try { unregisterReceiver(headphonesChangedReceiver); headphonesChangedReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(chromecastUserVolumeReceiver); chromecastUserVolumeReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(powerConnectionReceiver); powerConnectionReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(extendedTagsReceiver); extendedTagsReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(sleepTimerReceiver); sleepTimerReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(shutdownReceiver); shutdownReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(downloadDeviceReceiver); downloadDeviceReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(playListReceiver); playListReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(currentSongReceiver); currentSongReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(currentSongStateReceiver); currentSongStateReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(currentSongProgressReceiver); currentSongProgressReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(currentModesReceiver); currentModesReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(bufferingReceiver); bufferingReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(scanfileReceiver); scanfileReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(loginReceiver); loginReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(errorReceiver); errorReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(playlistLoginsReceiver); playlistLoginsReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(playlistNetworkAddressesReceiver); playlistNetworkAddressesReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(playlistIOStateReceiver); playlistIOStateReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(downloadFailedReceiver); downloadFailedReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(downloadActiveReceiver); downloadActiveReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(downloadCompleteReceiver); downloadCompleteReceiver = null; } catch (Exception ignored) { }
      try { unregisterReceiver(proRequiredReceiver); proRequiredReceiver = null; } catch (Exception ignored) { }

      // Ad views may be missing from the current layout, so each lookup is checked for null before
      // destroy.
      AdView googleAd = (AdView) findViewById(R.id.adView);
      if ( googleAd != null )
        googleAd.destroy();

      googleAd = (AdView) findViewById(R.id.adViewPlaylist);
      if ( googleAd != null )
        googleAd.destroy();

      googleAd = (AdView) findViewById(R.id.adViewNetwork);
      if ( googleAd != null )
        googleAd.destroy();

      if ( mErrorSoundFX != null ) {
        mErrorSoundFX.release();
        mErrorSoundFX = null;
      }

      // Both service states are read here, before mContext is cleared below. The finally block
      // uses them again to decide whether to exit.
      syncServiceRunning = DeviceInfo.isSynchronizationServiceRunning(mContext);
      playerServiceRunning = DeviceInfo.isPlayerServiceRunning(mContext);
      // When the player service is running, it is asked to exit only if nothing is playing and
      // sync is not running. Otherwise the equalizer is released here.
      if ( playerServiceRunning ) {
        Intent newIntent = new Intent(NAPActivity.this, PlayerManager.class);
        newIntent.setAction("EXIT_IF_NOT_PLAYING_AND_SYNCING_NOT_RUNNING");
        startService(newIntent);
      } else {
        if ( Equalizer.isInitialized() )
          Equalizer.uninitialize(false);
      }

      try {
        // Thread.activeCount is only an estimate, so the loop is bounded by both the array length
        // and the count that enumerate returns. Any thread that was posted to mHandler as a
        // Runnable is removed from its queue. This has to happen before mHandler is set to null
        // below; if mHandler is already null, the catch absorbs the exception.
        Thread[] arrThreads = new Thread[Thread.activeCount()];
        int numThreads = Thread.enumerate(arrThreads);
        int i;
        for (i = 0; i < arrThreads.length && i < numThreads; i++ ) {
          mHandler.removeCallbacks(arrThreads[i]);
        }
      } catch(Exception ignored) {}

      // The handler, the adapters and the static context and activity are cleared under
      // mActivityLock. Code that reads them while holding the same lock sees either all of them or
      // none.
      mActivityLock.lock();
      try {
        mHandler = null;

        if ( mPlaylistArrayAdapter != null ) {
          mPlaylistArrayAdapter.clear();
          mPlaylistArrayAdapter = null;
        }

        if ( mLANArrayAdapter != null ) {
          mLANArrayAdapter.clear();
          mLANArrayAdapter = null;
        }

        if ( mFTPArrayAdapter != null ) {
          mFTPArrayAdapter.clear();
          mFTPArrayAdapter = null;
        }

        mContext = null;
        mActivity = null;
      }
      finally {
        mActivityLock.unlock();
      }

      // The wake lock is released only while held; a lock that is not held keeps its reference.
      // Any failure here is ignored so teardown continues.
      try {
        if ( mWakeLock != null && mWakeLock.isHeld() ) {
          mHasScreenLock = false;
          Log.i("NAP", "Releasing Wake Lock.");
          mWakeLock.release();
          mWakeLock = null;
        }
      } catch(Exception ignored) { }

      Log.i("NAP", "Shut Down Interface.");
      mDestroyingSelf = false;
    }
    catch (Exception ex) {
      mDestroyingSelf = false;
      showErrorDialog(ex, "onDestroy");
    }
    finally {
      mGeneralLock.unlock();
      super.onDestroy();
      System.gc();
      // The process is ended only when nothing else needs it: no player service, no web browser
      // screen, no sync service and no remote network service. If any of these is still running,
      // the shared Chromecast and skin state stay loaded.
      if ( !playerServiceRunning && !WebBrowserActivity.mInterfaceRunning && !syncServiceRunning && !DeviceInfo.isRemoteNetworkServiceRunning(this) ) {
        Chromecast.uninitialize();
        SkinManager.unload();
        // System.exit ends the whole process, static fields included, so it must stay last, after
        // super.onDestroy.
        System.exit(0);
      }
    }
  }
	/**
	 * Static, so the lock state is shared by every instance of this activity.
	 */
	public static boolean mInterfaceLocked = false;

	private boolean mNetworkConnected = false;

	/**
	 * The orientation is passed to every options screen as INITIAL_ORIENTATION.
	 */
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	private boolean mFavouritesMode = false;
	/**
	 * TRUE when the network browsing is done over FTP.
	 */
	private static boolean mFTPNetworkMode = false;
	private boolean mRestoredPlaylist = false;

	@Override
	public void onCreate(Bundle savedInstanceState){

		try {

			// These flags are set before super.onCreate so that anything checking them during
			// creation already sees the interface as running.
			mInterfaceRunning = true;
			mDestroyingSelf = false;
			super.onCreate(savedInstanceState);
			// The dialog count is static, so a recreated activity starts it from zero again.
			mDialogCount = 0;

			mActivityLock.lock();
			try {
				mContext = this;
				mActivity = this;
			}finally {
				mActivityLock.unlock();
			}

			// The static lock flag can survive from an earlier instance. It is cleared here so the
			// new screen does not start out locked.
			if (mInterfaceLocked){
				unlockInterface();
			}

			acquireWakeLock();

			int orientationMode = NAPPreferences.getOrientationMode(mContext);
			// The orientation is read before any requested orientation is applied. Mode 1 then
			// pins the screen to whatever it was at launch.
			mInitialOrientation = this.getScreenOrientation();

			try {
				// Orientation modes: 3 forces landscape, 2 forces portrait, 1 keeps the launch
				// orientation, and any other value follows the sensor.
				if (orientationMode == 3){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if (orientationMode == 2){
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (orientationMode == 1){
					this.setRequestedOrientation(mInitialOrientation);
				}
				else{
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}catch (Exception e){
				// A failure to set the orientation is only logged, so the rest of onCreate still
				// runs.
				Log.i("NAP", e.getMessage() + " Source: onCreate");
			}

			// The no-op action starts the network service without asking it to do any work, so it
			// is running before the bind further down.
			Intent intent = new Intent(mContext, RemoteNetworkService.class);
			intent.setAction("MESSAGE_NO_OP");
			startService(intent);

			//Prepare SoundFX
			try {
				AssetFileDescriptor des = mContext.getAssets().openFd("error_beep.mp3");
				mErrorSoundFX = new MediaPlayer();
				mErrorSoundFX.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mErrorSoundFX.setDataSource(des.getFileDescriptor(), des.getStartOffset(), des.getLength());
				// prepareAsync returns at once, so the sound may not be ready yet if an error
				// happens right after launch.
				mErrorSoundFX.prepareAsync();
				mErrorSoundFX.setLooping(false);
				// The stored volume is a percentage, so it is divided by 100 to give MediaPlayer's
				// 0 to 1 range. For example, 75 becomes 0.75.
				mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext) / 100f, NAPPreferences.getVolume(mContext) / 100f);
			}catch (Exception e){
				// If the sound asset cannot load, only a log entry is written and onCreate
				// continues.
				Log.e("NAP", "Error SoundFX failed to load: " + e.getMessage() );
			}

			// Built once per creation but kept static, so the playlist IO receiver can show or
			// hide it. It cannot be cancelled, and its key listener still passes player keys
			// through.
			mPlaylistIODialog = new ProgressDialog(mActivity);
			mPlaylistIODialog.setMessage("Loading Playlist. Please wait...");
			mPlaylistIODialog.setIndeterminate(true);
			mPlaylistIODialog.setCancelable(false);
			mPlaylistIODialog.setOnKeyListener( new PlayerControlKeyListener(mPlaylistIODialog));

			IntentFilter playListIntentFilter = new IntentFilter();
			playListIntentFilter.addAction("NAP_RECEIVE_PLAYLIST_UPDATE");
			// Every receiver registered here must be unregistered when the activity is torn down,
			// or the old instance leaks.
			registerReceiver(playListReceiver, playListIntentFilter);

			IntentFilter currentSongIntentFilter = new IntentFilter();
			currentSongIntentFilter.addAction("NAP_RECEIVE_CURRENT_SONG");
			registerReceiver(currentSongReceiver, currentSongIntentFilter);

			IntentFilter currentSongStateIntentFilter = new IntentFilter();
			currentSongStateIntentFilter.addAction("NAP_RECEIVE_CURRENT_SONG_STATE");
			registerReceiver(currentSongStateReceiver, currentSongStateIntentFilter);

			IntentFilter currentSongProgressIntentFilter = new IntentFilter();
			currentSongProgressIntentFilter.addAction("NAP_RECEIVE_CURRENT_SONG_PROGRESS");
			registerReceiver(currentSongProgressReceiver, currentSongProgressIntentFilter);

			IntentFilter currentModeIntentFilter = new IntentFilter();
			currentModeIntentFilter.addAction("NAP_RECEIVE_CURRENT_MODES");
			registerReceiver(currentModesReceiver, currentModeIntentFilter);

			IntentFilter bufferingIntentFilter = new IntentFilter();
			bufferingIntentFilter.addAction("NAP_RECEIVE_BUFFERING_MESSAGE");
			registerReceiver(bufferingReceiver, bufferingIntentFilter);

			IntentFilter errorIntentFilter = new IntentFilter();
			errorIntentFilter.addAction("NAP_RECEIVE_ERROR_MESSAGE");
			registerReceiver(errorReceiver, errorIntentFilter);

			IntentFilter loginIntentFilter = new IntentFilter();
			loginIntentFilter.addAction("NAP_RECEIVE_LOGIN_REQUIRED");
			registerReceiver(loginReceiver, loginIntentFilter);

			IntentFilter scanfileIntentFilter = new IntentFilter();
			scanfileIntentFilter.addAction("NAP_RECEIVE_SCAN_FILE");
			registerReceiver(scanfileReceiver, scanfileIntentFilter);

			IntentFilter playlistLoginsIntentFilter = new IntentFilter();
			playlistLoginsIntentFilter.addAction("NAP_RECEIVE_PLAYLIST_LOGINS");
			registerReceiver(playlistLoginsReceiver, playlistLoginsIntentFilter);

			IntentFilter playlistNetworkAddressesFilter = new IntentFilter();
			playlistNetworkAddressesFilter.addAction("NAP_RECEIVE_PLAYLIST_NETWORK_ADDRESSES");
			registerReceiver(playlistNetworkAddressesReceiver, playlistNetworkAddressesFilter);

			IntentFilter playListStateFilter = new IntentFilter();
			playListStateFilter.addAction("NAP_RECEIVE_PLAYLIST_IO_STATE");
			registerReceiver(playlistIOStateReceiver, playListStateFilter);

			IntentFilter downloadDeviceFilter = new IntentFilter();
			downloadDeviceFilter.addAction("NAP_INTENT_FILTER_RECEIVE_NETWORK_PATHS_FOR_DOWNLOAD");
			registerReceiver(downloadDeviceReceiver, downloadDeviceFilter);

			IntentFilter shutdownFilter = new IntentFilter();
			shutdownFilter.addAction("NAP_INTENT_FILTER_SHUTDOWN");
			registerReceiver(shutdownReceiver, shutdownFilter);

			IntentFilter sleepTimerFilter = new IntentFilter();
			sleepTimerFilter.addAction("NAP_INTENT_FILTER_SLEEP_TIMER");
			registerReceiver(sleepTimerReceiver, sleepTimerFilter);

			IntentFilter extendedTagFilter = new IntentFilter();
			extendedTagFilter.addAction("NAP_INTENT_EXTENDED_TAGS");
			registerReceiver(extendedTagsReceiver, extendedTagFilter);

			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is called right away
			// with the current battery state.
			IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(powerConnectionReceiver, batteryFilter);

			IntentFilter chromecastUserVolumeFilter = new IntentFilter();
			chromecastUserVolumeFilter.addAction("NAP_INTENT_CHROMECAST_RESTORE_USER_VOLUME");
			registerReceiver(chromecastUserVolumeReceiver, chromecastUserVolumeFilter);

			IntentFilter headphoneFilter = new IntentFilter();
			headphoneFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headphonesChangedReceiver, headphoneFilter);

			IntentFilter downloadActiveFilter = new IntentFilter();
			downloadActiveFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
			registerReceiver(downloadActiveReceiver, downloadActiveFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);

			IntentFilter downloadCompleteFilter = new IntentFilter();
			downloadCompleteFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE");
			registerReceiver(downloadCompleteReceiver, downloadCompleteFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);

			IntentFilter downloadFailedFilter = new IntentFilter();
			downloadFailedFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
			registerReceiver(downloadFailedReceiver, downloadFailedFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);

			IntentFilter proRequiredHTTPFilter = new IntentFilter();
			proRequiredHTTPFilter.addAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
			registerReceiver(proRequiredReceiver, proRequiredHTTPFilter);

			// The FTP mode flag must be read before the interface is built and before the handler
			// starts, because both branch on it.
			mFTPNetworkMode = NAPPreferences.getFTPNetworkMode(mContext);

			//Load Skin
			if (SkinManager.isLoaded() == false){
				SkinManager.load(mContext);
			}

			// The interface is initialized before the adapters and suggestions below, which depend
			// on the views that exist.
			initializeInterface(savedInstanceState, true);

			// The playlist adapter is static and kept across recreations. A new, empty one is made
			// only the first time.
			if (mPlaylistArrayAdapter == null) {
				mPlaylistArrayAdapter = new PlaylistArrayAdapter(this, R.layout.playlist_item, new String[0]);
			}

			//Media scanner
			if(mMediaScanner == null){
				// The application context is used because the scanner is static and outlives this
				// activity. Holding the activity here would leak it.
				mMediaScanner = new MediaScannerConnection(this.getApplicationContext(),
						new MediaScannerConnection.MediaScannerConnectionClient() {

					@Override
					public void onMediaScannerConnected() {
					}

					@Override
					public void onScanCompleted(String pPath, Uri pUri) {

						// A finished scan asks PlayerManager to reload the tags for the scanned
						// path. It goes through the current mContext because the activity that
						// started the scan may already be gone.
						if(NAPActivity.mContext != null){
							Intent intent = new Intent(NAPActivity.mContext, PlayerManager.class);
							intent.setAction("REFRESH_SONG_TAGS");
							intent.putExtra("REFRESH_SONG_TAGS", pPath);
							NAPActivity.mContext.startService(intent);
						}
					}

				});
			}

			// The static scanner may already be connected from an earlier instance, so it is
			// connected only when it is not.
			if (mMediaScanner.isConnected() == false){
				mMediaScanner.connect();
			}

			// The selection modes are static on each adapter class. The LAN and FTP adapters share
			// the network preference.
			PlaylistArrayAdapter.mMultiSelectMode  = NAPPreferences.getPlaylistSelectionMode(mContext);
			LANArrayAdapter.mMultiSelectMode  = NAPPreferences.getNetworkSelectionMode(mContext);
			FTPArrayAdapter.mMultiSelectMode  = NAPPreferences.getNetworkSelectionMode(mContext);

			populateAddressSuggestions();
			populatePlaylistSuggestions();

			// All UI updates posted from the services come through this handler on the main
			// thread. Any exception is shown as an error dialog instead of crashing.
			class NAPHandler extends Handler {
			    @Override
			    public void handleMessage(Message pMSG){

			    	try {

				    	switch (pMSG.what) {
				    	case 35207: //Transfer message

				    		mLastUserActivity = (new Date()).getTime();
				    		TransferDialogMessage msg = (TransferDialogMessage)pMSG.obj;

				    		break;

				    	case 35208: //Transfer message with menu refresh
				    		mLastUserActivity = (new Date()).getTime();
				    		refreshOptionsMenu();
				    		TransferDialogMessage msg1 = (TransferDialogMessage)pMSG.obj;

				    		break;

				    	case 35209:
				    		refreshOptionsMenu();

				    		break;

						case 35216: //Error as exception
							// The cast assumes anything posted with this code is an Exception. Any
							// other non-null type throws and ends up in the catch below.
							if (pMSG.obj != null){
								showErrorDialog((Exception)pMSG.obj,"");
							}
							break;

						case 35217: //Error as text
							// The type is checked with an exact class comparison, so subclasses
							// are never accepted here.
							if (pMSG.obj != null && pMSG.obj.getClass() == String.class){
								showErrorDialog((String)pMSG.obj,"");
							}
							break;

						case 35224: //Queue paths without playlist update

							if (pMSG.obj != null && pMSG.obj.getClass() == String[].class){

								Intent intent1 = new Intent(mActivity, PlayerManager.class);
								intent1.setAction("ADD_SONGS_NO_UPDATE");
								intent1.putExtra("ADD_SONGS_NO_UPDATE", (String[])pMSG.obj);
								startService(intent1);

							}

							break;

						case 35225:
							showDialog("All File Transfers Complete.", "Network Transfers");
							break;

						case 36864:
							showDialog("Some File Transfers Failed.", "Network Transfers");
							break;

						case 35218: //Remote files update
				    		mLastUserActivity = (new Date()).getTime();
				    		// LAN listings are applied only outside FTP mode. Otherwise the busy
				    		// spinner is hidden so it does not stay on screen.
				    		if (mFTPNetworkMode == false && pMSG.obj != null && pMSG.obj.getClass() == RemoteFilesUpdateHolder.class){
					    		RemoteFilesUpdateHolder filesHolder = (RemoteFilesUpdateHolder)pMSG.obj;
					    		updateRemoteFilesView(filesHolder.mCurrentDirectory, filesHolder.mFiles, filesHolder.mCurrentDirectoryIsWorkgroupServer);
				    		}else{
				    			if (mNetworkBusy != null && mNetworkBusy.isShown()){
				    				mNetworkBusy.setVisibility(View.GONE);
				    			}
				    		}

							break;

						case 36866: //Short toast

							if (pMSG.obj != null && pMSG.obj.getClass() == String.class && mContext != null){
								String toastMessage = (String)pMSG.obj;
								Toast toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
								toast.show();
							}
							break;

						case 36867: //Long toast

							if (pMSG.obj != null && pMSG.obj.getClass() == String.class && mContext != null){
								String toastMessage = (String)pMSG.obj;
								Toast toast = Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
								toast.show();
							}
							break;

						case 36865: //FTP files update
				    		mLastUserActivity = (new Date()).getTime();
				    		// The FTP counterpart of the LAN case: it is applied only in FTP mode,
				    		// and otherwise the spinner is hidden.
				    		if (mFTPNetworkMode == true && pMSG.obj != null && pMSG.obj.getClass() == FTPFilesUpdateHolder.class){

				    			Log.i("NAP", "Received FTP Files." );
				    			FTPFilesUpdateHolder filesHolder = (FTPFilesUpdateHolder)pMSG.obj;
				    			updateFTPFilesView(filesHolder.mCurrentRootAddress, filesHolder.mCurrentDirectory, filesHolder.mPortNumber, filesHolder.mFiles, filesHolder.mPassive);

				    		}
				    		else{
				    			if (mNetworkBusy != null && mNetworkBusy.isShown()){
				    				mNetworkBusy.setVisibility(View.GONE);
				    			}
				    		}

							break;

						case 35219: //Login required

				    		// The login type can arrive as a Boolean (true means 1, false means
				    		// 0), as a Short, or as a String. For a String, the current FTP mode
				    		// decides whether 1 or 0 is used.
				    		if (pMSG.obj != null && pMSG.obj.getClass() == Boolean.class){
				    			boolean loginType = (boolean)pMSG.obj;
				    			if (loginType == true){
				    				showBadLoginDialog((short)1, false, false);
				    			}
				    			else{
				    				showBadLoginDialog((short)0, false, false);
				    			}
				    		}
				    		else if (pMSG.obj != null && pMSG.obj.getClass() == Short.class){
				    			showBadLoginDialog((short)pMSG.obj, false, false);
				    		}
				    		else if (pMSG.obj != null && pMSG.obj.getClass() == String.class){
				    			if (mFTPNetworkMode == true){
				    				showBadLoginDialog((short)1, false, false);
				    			}
				    			else{
				    				showBadLoginDialog((short)0, false, false);
				    			}
				    		}

							break;

						case 36884: //Login required, pro

				    		// Same mapping as the login case above, except the third argument is
				    		// true.
				    		if (pMSG.obj != null && pMSG.obj.getClass() == Boolean.class){
				    			boolean loginType = (boolean)pMSG.obj;
				    			if (loginType == true){
				    				showBadLoginDialog((short)1, false, true);
				    			}
				    			else{
				    				showBadLoginDialog((short)0, false, true);
				    			}
				    		}
				    		else if (pMSG.obj != null && pMSG.obj.getClass() == Short.class){
				    			showBadLoginDialog((short)pMSG.obj, false, true);
				    		}
				    		else if (pMSG.obj != null && pMSG.obj.getClass() == String.class){
				    			if (mFTPNetworkMode == true){
				    				showBadLoginDialog((short)1, false, true);
				    			}
				    			else{
				    				showBadLoginDialog((short)0, false, true);
				    			}
				    		}

							break;

						case 35220: //Network busy indicator

							if (pMSG.obj != null && pMSG.obj.getClass() == Boolean.class && mNetworkBusy != null){
								if ((boolean)pMSG.obj){
									mNetworkBusy.setVisibility(View.VISIBLE);
								}
								else{
									mNetworkBusy.setVisibility(View.GONE);
								}
							}
							break;

						case 35221:

							if (pMSG.obj != null && pMSG.obj.getClass() == String[].class){
								showChangePlaylistLoginsDialog((String[])pMSG.obj);
							}
							break;

						case 35222:

							// The progress dialog is cancelled only when the flag is exactly false
							// and a dialog exists.
							if (pMSG.obj != null && pMSG.obj.getClass() == Boolean.class && (boolean)pMSG.obj == false && mProgressDialog != null){
								mProgressDialog.cancel();
							}
							break;

						case 35223:

							if (pMSG.obj != null && pMSG.obj.getClass() == String[].class){
								showChangePlaylistNetworkAddressDialog((String[])pMSG.obj);
							}
							break;

						case 36868: //FTP connection lost

							mNetworkConnected = false;
							setFTPDisconnectVisibility();

							// In favourites mode the list is left alone, so losing the connection
							// does not wipe the favourites view.
							if (mFavouritesMode == false){

								if (mFTPArrayAdapter != null){
									mFTPArrayAdapter.clear();
									if (mFTPNetworkMode == true){
										mlstRemoteFiles.setAdapter(mFTPArrayAdapter);

										if (mllTouchToDiscoverNetwork != null){
											mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
										}
										if (mtxtTouchToDiscoverNetwork != null){
											mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
										}
										if (mbtnAddSongsNetwork != null){
											mbtnAddSongsNetwork.setVisibility(View.GONE);
										}
										if (mbtnDownloadNetwork != null){
											mbtnDownloadNetwork.setVisibility(View.GONE);
										}
									}
								}

							}

							break;

						case 36870: //Reconnect FTP to the last location

							// A reconnect needs a known root path. An empty root means there is no
							// earlier location to return to.
							if (mRemoteNetwork != null && mFTPArrayAdapter != null && !"".equals(FTPArrayAdapter.mRootPath)){

								mNetworkConnected = false;
								// The root path, current path and port are copied before
								// disconnecting, in case the disconnect resets the adapter's
								// static fields.
								String rootPath = FTPArrayAdapter.mRootPath;
								String currentPath = FTPArrayAdapter.mCurrentPath;
								int portNum = FTPArrayAdapter.mPortNumber;
								mRemoteNetwork.ftpStartDisconnect();
								setFTPDisconnectVisibility();
								mRemoteNetwork.ftpStartConnect(rootPath, currentPath, portNum, NAPPreferences.getNetworkSongFilterMode(mContext) );

							}

							break;

						case 36871: //FTP disconnect

							if (mFTPNetworkMode == true && mRemoteNetwork != null){

								// The remembered remote location is cleared so a later connect
								// does not restore the old folder.
								mPreviousRemoteFolder = "";
								mPreviousRemotePath = "";
								mRemoteNetwork.ftpStartDisconnect();

							}

							break;

						case 36872:

							if (Chromecast.isCasting() == true){
								Chromecast.setUserPreferenceVolume(mContext);
							}
							updateOnScreenVolume();
							break;

						case 36873:
							updateOnScreenVolume();
							break;

						case 36880: //Clear network views and disconnect

				    		if (mbtnAddSongsNetwork != null){
				    			mbtnAddSongsNetwork.setVisibility(View.GONE);
				    		}

				    		if (mbtnDownloadNetwork != null){
				    			mbtnDownloadNetwork.setVisibility(View.GONE);
				    		}

				    		mNetworkConnected = false;

							if (mFTPArrayAdapter != null){
								mFTPArrayAdapter.clear();
								// The FTP adapter is attached and then replaced by the LAN adapter
								// when both exist, so the LAN adapter ends up shown.
								mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
								setFTPDisconnectVisibility();
								if (mRemoteNetwork != null && mFTPNetworkMode == true){
									mRemoteNetwork.ftpStartDisconnect();
								}
							}
							if (mLANArrayAdapter != null){
								mLANArrayAdapter.clear();
								mlstRemoteFiles.setAdapter(mLANArrayAdapter);
							}

							break;

						case 36881:

							Log.i("NAP", "Refreshing Options Menu." );
							refreshOptionsMenu();
							refreshOptionsMenuActionBar();
							break;

						case 36882:

							Log.i("NAP", "Refreshing Options Menu." );
							refreshOptionsMenu();
							refreshOptionsMenuActionBar();

							break;

						case 36883: //Headphones plugged in or out

							boolean pluggedIn = false;
							// A missing or non-Boolean value counts as unplugged.
							if (pMSG != null && pMSG.obj != null && pMSG.obj instanceof Boolean){
								pluggedIn = (boolean)pMSG.obj;
							}

							if (NAPPreferences.getKeepScreenOnWhileHeadphones(mContext) == true){

								if (pluggedIn){
									mLastUserActivity = (new Date()).getTime();

									if (mHasScreenLock == false){

										// The wake lock is released and acquired again so
										// acquireWakeLock can pick the lock type for the new
										// headphone state.
										if (mWakeLock != null && mWakeLock.isHeld()){
											mHasScreenLock = false;
											Log.i("NAP", "Releasing Wake Lock." );
											mWakeLock.release();
											mWakeLock = null;
										}

										acquireWakeLock();
									}
								}
								else if (NAPPreferences.getUseScreenDimLock(mContext) == false && (DeviceInfo.isCharging(mContext) == false || NAPPreferences.getKeepScreenOnWhileCharging(mContext) == false)){

									// On unplug, the lock is re-acquired only when neither the
									// dim-lock setting nor the charging rule needs the current
									// one.
									if (mWakeLock != null && mWakeLock.isHeld()){
										Log.i("NAP", "Releasing Wake Lock." );
										mWakeLock.release();
										mWakeLock = null;
									}
									acquireWakeLock();

								}
							}

							break;

						default:
			    			// Unknown codes go to the base Handler, which ignores them.
			    			super.handleMessage(pMSG);
							break;
				   		}

			    	}catch (Exception e){
			    		showErrorDialog(e,"handleMessage");
			    	}

			    }
			}

			mHandler = new NAPHandler();

			//Google Play Services Test
			int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			if (playAvailableCode != ConnectionResult.SUCCESS){

				String toastErrorMsg = "This App requires the Google Play Service which is missing or not functioning on this device. If missing, it can be obtained from the Play Store.";

				// A recoverable error shows the Play Services dialog, and cancelling that dialog
				// closes the app. Any other error shows an exit dialog.
				if (GooglePlayServicesUtil.isUserRecoverableError(playAvailableCode)){

					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playAvailableCode, this, 23);
					if (errorDialog != null){

						errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								if (mActivity != null){
									mActivity.finish();
								}
							}
						});

						errorDialog.show();
					}else{
						showDialogWithExit(toastErrorMsg, "Compatibility Error");
					}

				}else{
					showDialogWithExit(toastErrorMsg, "Compatibility Error");
				}

			}

			//Load Adverts
			AdView mAdView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			if (mAdView != null){
				mAdView.loadAd(adRequest);
			}

			// The second request object is reused for both the playlist ad view and the network ad
			// view.
			adRequest = new AdRequest.Builder().build();
			AdView naptAdView = (AdView) this.findViewById(R.id.adViewPlaylist);
			if (naptAdView != null){
				naptAdView.loadAd(adRequest);
			}

			AdView mAdViewNetwork = (AdView) this.findViewById(R.id.adViewNetwork);
			if (mAdViewNetwork != null){
				mAdViewNetwork.loadAd(adRequest);
			}

			Intent intentNetwork = new Intent(this, RemoteNetworkService.class);
			// BIND_AUTO_CREATE keeps the service alive at least while this binding lasts.
			// mRemoteNetwork stays null until the connection callback sets it.
			bindService(intentNetwork, mRemoteNetworkServiceConnection, BIND_AUTO_CREATE);

			// The playlist is requested only when the player service is already running, so the
			// request does not start it.
			if (DeviceInfo.isPlayerServiceRunning(mContext)){
				//Request Playlist
				Intent requestPlaylist = new Intent(this, PlayerManager.class);
				requestPlaylist.setAction("REQUEST_PLAYLIST");
				this.startService(requestPlaylist);
			}

			// The current song and its state are requested on every other creation. The flag flips
			// each time: false leads to the requests and sets it true, and true only resets it to
			// false.
			if (mRestoredPlaylist == false){

				Intent currentSong = new Intent(this, PlayerManager.class);
				currentSong.setAction("CURRENT_SONG");
				this.startService(currentSong);

				Intent currentSongState = new Intent(this, PlayerManager.class);
				currentSongState.setAction("CURRENT_SONG_STATE");
				this.startService(currentSongState);

				mRestoredPlaylist = true;
			}
			else{
				mRestoredPlaylist = false;
			}

			// Sent on every creation so the playlist IO dialog matches the service state.
			Intent currentPlaylistIO = new Intent(this, PlayerManager.class);
			currentPlaylistIO.setAction("REQUEST_PLAYLIST_IO_STATE");
			this.startService(currentPlaylistIO);

			Intent currentIntent = getIntent();
			processViewIntent(currentIntent);

			// The last web page is cleared each time the screen is created.
			NAPPreferences.setWebBrowserLastWebpage(mContext, "");

			Intent sleepTimerIntent = new Intent(this, PlayerManager.class);
			sleepTimerIntent.setAction("REQUEST_SLEEP_TIMER_REMAINING");
			this.startService(sleepTimerIntent);

			// FLAG_SHOW_WHEN_LOCKED is set or cleared explicitly, so the window always matches the
			// current preference.
			if (AndroidVersions.isTargetLevelOrAbove(5)){
				if (NAPPreferences.getShowWhenLocked(mContext) == true){
					mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
				else{
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
			}

			try{

				SharedPreferences settings = this.getSharedPreferences("NAP_Preferences", 0);
				// Until the agreement is accepted, the EULA dialog appears on every creation.
				// Declining it closes the activity.
				if (settings.getBoolean("EULA_AGREED", false) == false){

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("License Agreement");
					builder.setCancelable(false);
					LayoutInflater inflater = this.getLayoutInflater();
					View eulaLayout = inflater.inflate(R.layout.eula_dialog, null);
					builder.setView(eulaLayout);
					TextView txtEULA = (TextView)eulaLayout.findViewById(R.id.txtEULA);
					txtEULA.setText(R.string.eula);

					builder.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferences settings = NAPActivity.this.getSharedPreferences("NAP_Preferences", 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("EULA_AGREED", true);
							// commit writes the value synchronously, so the agreement is stored
							// before the help dialog opens.
							editor.commit();
							dialog.cancel();
							//Display Help dialog
							NAPActivity.this.showViewHelpFileDialog();
						}
					});

					builder.setNegativeButton("I Disagree", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							NAPActivity.mActivity.finish();
						}
					});

					AlertDialog eulaDialog = builder.create();
					eulaDialog.setOnKeyListener( new PlayerControlKeyListener(eulaDialog));
					eulaDialog.show();
				}
			}
			catch (Exception e){
				showErrorDialog(e,"onCreate - EULA");
				// If the EULA dialog cannot be shown, the activity finishes, so it never runs
				// without agreement.
				this.finish();
			}

			if (SongLoader.isExternalStorageAvailable() == false){
				showDialog("No external storage directory found. This App requires a directory to store and access songs.", "Warning");
			}

			if (NAPPreferences.hasTransferFailedTransfers(mContext) == true){
				showTransfersFailedDialog();
			}

			if (NAPPreferences.getShowNAPProMessage(mContext) == false){
				// The message appears once 259200000 ms, which is 3 × 24 × 60 × 60 × 1000 or three
				// days, have passed since the stored start time. It is then marked as shown so it
				// never appears again.
				long startTime = NAPPreferences.getShowNAPProMessageStartTime(mContext);
				NAPPreferences.setShowNAPProMessageStartTime(mContext, NAPPreferences.getShowNAPProMessageStartTime(mContext));//Writes back the stored start time
				if (((new Date()).getTime() - startTime) >= 259200000){
					NAPPreferences.setShowNAPProMessage(mContext, true);
					showNAPProDialog();
				}
			}

			try {

				// getExternalFilesDirs can return null entries for storage that is not mounted.
				// Each entry is checked before its directory is created. Index 0 is primary
				// storage and index 1 is secondary.
				if (AndroidVersions.isTargetLevelOrAbove(19)){
					File[] arrStroageDirs = ContextCompat.getExternalFilesDirs(this, "");
					if (arrStroageDirs != null && arrStroageDirs.length >= 2){
						if (arrStroageDirs[1] != null){
							arrStroageDirs[1].mkdirs();
						}
						if (arrStroageDirs[0] != null){
							arrStroageDirs[0].mkdirs();
						}

					}
				}

			}catch (Exception e){
				Log.e("NAP", "Unable to create external storage directories: " + e.getMessage());
			}

		}
		catch (Exception e){
			// Any failure during creation is shown as a dialog. The activity stays open in
			// whatever state it reached.
			showErrorDialog(e,"onCreate");
		}

	}
	private boolean mCurrentSongPlaying = false;
	private boolean mShowAlbumArtDialogOnload = false;
	// Track the hack for support <= Honeycomb 3.2 (ListView width can't be WRAP_CONTENT)
	private boolean mRemoteListWidthHackSeeSaw = true;
	private boolean mPlayListWidthHackSeeSaw = true;
	private boolean mSeekBarOldAndroidHackOnStart = false;
	private boolean mVolumeBarBeingUsed = false;
	
	/**
	 * Runs on a Timer thread every 1000 ms after a 1000 ms delay. UI work that needs the main
	 * thread is sent to mHandler as numbered messages rather than done here.
	 */
	private void makeMiscTimer() {
		mMiscTimer = new Timer();
		mMiscTimer.scheduleAtFixedRate(new TimerTask() {
			private long mStartRunTime = new Date().getTime();
			
			@Override
			public void run() {
				try {
					
					// The lock icon is cleared through the handler once the screen is no longer
					// locked.
					if (mShowingLockIcon && !DeviceInfo.isScreenLocked(mContext) && mHandler != null) {
						Message newMessage = mHandler.obtainMessage();
						newMessage.obj = null;
						newMessage.what = 36881;
						mHandler.sendMessage(newMessage);
					}
					
					// Skipped while the user is dragging the volume bar so the timer does not
					// fight the drag.
					if (!mVolumeBarBeingUsed) {
						if (!Chromecast.isCasting() && mContext != null && 
							msbCurrentVolume != null && NAPPreferences.getUseSystemVolume(mContext)) {
							AudioManager audioManager = (AudioManager) NAPActivity.this.getSystemService(Context.AUDIO_SERVICE);
							// The bar is resynced only when the system volume differs from its
							// progress; the max is reset too because the stream range comes from
							// AudioManager.
							if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != msbCurrentVolume.getProgress()) {
								msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
								msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
							}
						} else if (Chromecast.isCasting() && mContext != null && 
								msbCurrentVolume != null && mHandler != null) {
							Message newMessage = mHandler.obtainMessage();
							newMessage.obj = null;
							newMessage.what = 36873;
							mHandler.sendMessage(newMessage);
						}
						
						// Trick: Old Android versions need a hack for the seek bar to update.
						// Only look at this on start up and then shut off HACK
						if (!mSeekBarOldAndroidHackOnStart && !AndroidVersions.isAboveGingerbread()) {
							// Runs once, at least 4000 ms after this task was created; the flag is
							// set before the nudge so it never repeats. Setting progress to 1 and
							// back forces the bar to redraw even when the value is unchanged.
							if ((new Date().getTime() - mStartRunTime) >= 4000L ) {
								mSeekBarOldAndroidHackOnStart = true;
								if (msbCurrentVolume != null) {
									int temp = msbCurrentVolume.getProgress();
									msbCurrentVolume.setProgress(1);
									msbCurrentVolume.setProgress(temp);
								}
							}
						} else {
							mSeekBarOldAndroidHackOnStart = true;
						}
					}
					
					// The interface sleeps only when nothing is playing, no keep-on preference
					// applies, there has been no user activity for 5 * 60000 ms (5 minutes), and
					// no LAN download is running.
					if (mCurrentSongPlaying == false && !NAPPreferences.getUseScreenDimLock(mContext) && 
						!(DeviceInfo.isHeadsetPluggedIn(mContext) && NAPPreferences.getKeepScreenOnWhileHeadphones(mContext)) && 
						!(DeviceInfo.isCharging(mContext) && NAPPreferences.getKeepScreenOnWhileCharging(mContext)) &&
						(new Date().getTime() - mLastUserActivity) >= 5 * 60000L &&
						(mRemoteNetwork == null || (mRemoteNetwork != null && !mRemoteNetwork.isLANDownloading())) ) {
						// A transfer still in progress postpones the sleep; the whole check
						// repeats on the next one-second tick.
						if (mRemoteNetwork == null || (mRemoteNetwork != null && !mRemoteNetwork.isTransferring()) ) {
							Log.i("NAP", "Interface sleep timer activated...");
							Log.i("NAP", "Clearing Remote Files...");
							if (mHandler != null) {
								Message newMessage = mHandler.obtainMessage();
								newMessage.obj = null;
								newMessage.what = 36880;
								mHandler.sendMessage(newMessage);
							}
							try {
								if (mWakeLock != null && mWakeLock.isHeld()) {
									mHasScreenLock = false;
									Log.i("NAP", "Releasing Wake Lock.");
									mWakeLock.release();
									mWakeLock = null;
								}
							} catch (Exception ex) {
								Log.e("NAP", ex.getMessage() +
										  " Source: Release Wake Lock Misc Timer");
							}
							// Cancelling here stops this task from firing again, so once asleep
							// nothing restarts the checks until makeMiscTimer is called again.
							if (mMiscTimer != null) {
								mMiscTimer.cancel();
								mMiscTimer.purge();
								mMiscTimer = null;
							}
						}
					} else {
						// Whenever the sleep conditions fail, the wake lock is re-acquired if it
						// exists but is not held; a lock already nulled above is not recreated
						// here.
						try {
							if (mWakeLock != null && !mWakeLock.isHeld()) {
								mWakeLock.acquire();
							}
						} catch (Exception ex) {
							Log.e("NAP", ex.getMessage() +
									  " Source: Acquire Wake Lock Misc Timer");
						}
					}
					
				} catch (Exception e) {
					showErrorDialog(e, "Misc Timer");
				}
			}
			
		}, 1000, 1000);
	}
	
	/**
	 * Only one visualizer timer is created; a second call does nothing while
	 * mUpdateVisualizerTimer is non-null. Frames are posted to the view's thread every 1000/12 =
	 * 83 ms, about 12 per second.
	 */
	private void makeVisualizerTimer() {
		if (mUpdateVisualizerTimer == null) {
			mUpdateVisualizerTimer = new Timer();
			mUpdateVisualizerTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						if (mVisualizerView != null && 
							mVisualizerView.getVisibility() == View.VISIBLE) { 
							mVisualizerView.post(updateVisualizerOnUI);
						}
					} catch (Exception e) {
						showErrorDialog(e, "Update Timer");
					}

				}
			}, 1000/12, 1000/12);
		}
	}
	
	private void processViewIntent(Intent currentIntent) {
		if (currentIntent != null) {
			if (currentIntent.getAction() != null &&
				currentIntent.getAction().equals(Intent.ACTION_VIEW)) {
				Uri fileURI = currentIntent.getData();
				if ( fileURI != null) {
					String filePath = fileURI.getPath();
					
					// Content URIs are turned into a file path through the MediaStore DATA column.
					// If no row comes back, an error dialog is shown, but the service is still
					// started with the URI path.
					if (fileURI.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
						Log.i("NAP", "Converting Content URI to File URI.");
						Cursor cursor = getContentResolver().query(fileURI, new String[] { Media.DATA }, null, null, null);
						if (cursor != null && cursor.getCount() != 0) {
							cursor.moveToFirst();
							filePath = cursor.getString(0);
							cursor.close();
						} else {
							if (cursor != null) {
								cursor.close();
							}
							showDialog("View request was received, but could not find requested file.", "Error");
						}
					} else if (fileURI.getScheme().equalsIgnoreCase("http") || fileURI.getScheme().equalsIgnoreCase("https")) {
						filePath = fileURI.toString();
					}
					Intent currentSongState = new Intent(NAPActivity.this, 
							 							 PlayerManager.class);
					currentSongState.setAction("VIEW_SONG_URI");
					currentSongState.putExtra("VIEW_SONG_URI", filePath);
					startService(currentSongState);
				} else {
					showDialog("View request was received, but the request contained no file path.", "Error");
				}
			} else if (currentIntent.getAction() != null &&
					   currentIntent.getAction().equals("INTENT_SHOW_ALBUM_ARTWORK")) {
				// Only sets a flag; the album art dialog is shown later when the activity loads.
				mShowAlbumArtDialogOnload = true;
			}
		}
	}
	
	/**
	 * The volume bar's range depends on the source: the cast device's max while casting, the music
	 * stream max with system volume, or 0..100 for the stored preference volume.
	 */
	private void updateOnScreenVolume() {
		try {
			if (msbCurrentVolume != null) {
				if (Chromecast.isCasting()) {
					msbCurrentVolume.setMax(Chromecast.getMaxVolume());
					msbCurrentVolume.setProgress(Chromecast.getCurrentVolume());
				} else if (NAPPreferences.getUseSystemVolume(mContext)) {
					AudioManager audioManager = (AudioManager) NAPActivity.this.getSystemService(Context.AUDIO_SERVICE);
					msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				} else {
					msbCurrentVolume.setMax(100);
					msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
				}
			}
		} catch (Exception e) {
			showErrorDialog(e, "updateOnScreenVolume");
		}
	}
	
	// Returns the ActivityInfo screen orientation matching the current display rotation
	private int getScreenOrientation() {
	    int rotation = -1;

	    try {
	    	// Display.getRotation is looked up by reflection so a missing method lands in the
	    	// catch; rotation then stays -1 and the configuration-based fallback below decides.
	    	Method rotationDisplay = getWindowManager().getDefaultDisplay().getClass().getMethod("getRotation");
			if (rotationDisplay != null) {
				Object rotateResult = rotationDisplay.invoke(getWindowManager().getDefaultDisplay());
				if (rotateResult != null && rotateResult.getClass() == Integer.class) {
					rotation = (Integer) rotateResult;
				}
			}
		} catch (NoSuchMethodException e) {
			
		} catch (Exception e) {
			
		}
		
		if (rotation == -1) {
			try {
		    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					else
						return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} catch (Exception ex) {
				Log.i("NAP", ex.getMessage() +
										 " Source: getScreenOrientation");
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			
			try {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				    
				// Rotation alone does not say portrait or landscape, because a device's natural
				// orientation can be either. If the screen is taller than wide at 0/180, or wider
				// than tall at 90/270, the natural orientation is portrait; otherwise it is
				// landscape and the mapping below is swapped.
				if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || 
					((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
					switch(rotation) { 
						case Surface.ROTATION_0: 
							return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
						case Surface.ROTATION_90: 
							return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						case Surface.ROTATION_180:
							// Reverse orientations are only returned when
							// AndroidVersions.isGingerbreadAndAbove() is true; otherwise the plain
							// orientation is used.
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
							else
								return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						case Surface.ROTATION_270:
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							else
								return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						default: 
						    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
									return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
								else
									return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} 
				} else { 
					switch(rotation) { 
						case Surface.ROTATION_0: 
							return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
						case Surface.ROTATION_90: 
							return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						case Surface.ROTATION_180:
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							else
								return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						case Surface.ROTATION_270:
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
							else
								return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						default: 
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
								return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							else
								return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} 
				}
			} catch (Exception ex) {
				Log.i("NAP", ex.getMessage() +
										 " Source: getScreenOrientation");
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
	}
	
	/**
	 * On target level 13 or below, each call alternates the list width between one pixel narrower
	 * and MATCH_PARENT, forcing a relayout. Two calls restore the original width.
	 */
	public void fixForSectionIndexerDisplayBugRemoteFiles() {
		if (AndroidVersions.isTargetLevelOrBelow(13) && mlstRemoteFiles != null) {
		    ViewGroup.LayoutParams newParam = mlstRemoteFiles.getLayoutParams();
		    if (mRemoteListWidthHackSeeSaw) {
		    	newParam.width = mlstRemoteFiles.getWidth() - 1;
		    	mRemoteListWidthHackSeeSaw = false;
		    } else {
		    	newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    	mRemoteListWidthHackSeeSaw = true;
		    }
		    mlstRemoteFiles.setLayoutParams(newParam);
		}
	}
	
	/**
	 * Same alternating width relayout as for the remote files list, kept in its own toggle so the
	 * two lists do not interfere.
	 */
	public void fixForSectionIndexerDisplayBugPlaylist() {
		if (AndroidVersions.isTargetLevelOrBelow(13) && mlstPlaylist != null) {
		    ViewGroup.LayoutParams newParam = mlstPlaylist.getLayoutParams();
		    if (mPlayListWidthHackSeeSaw) {
		    	newParam.width = mlstPlaylist.getWidth() - 1;
		    	mPlayListWidthHackSeeSaw = false;
		    } else {
		    	newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    	mPlayListWidthHackSeeSaw = true;
		    }
		    mlstPlaylist.setLayoutParams(newParam);
		}
	}
    private boolean mHasCurrentSong = false;
    private boolean mPlaylistMoveToPlayingOnLoad = true;
    /**
     * The navigation mode decides which entries the navigation dialog offers; modes 3, 4 and 5
     * switch it to the album-screen choices.
     */
    private int mNavigationMode = 1;
    private boolean mProgressBarBeingUsed = false;
    private boolean mMovingPlaylistEntry = false;

    /**
     * Setup the various UI elements that streamline access to the player controls
     * 
     * @param pRootView View Object the holds all other ui elements 
     */
    public void initializeCurrentSongInterface(View pRootView)
    {
    	//Ads UI
		AdView googleAd = (AdView)pRootView.findViewById(R.id.adView);
		if(googleAd != null) {

			googleAd.setAdListener(new AdListener() {

				public void onAdOpened() {
					try {
						// The ad is looked up again through the activity rather than the captured
						// view. This callback only restores ads that an earlier load failure had
						// hidden with GONE.
						AdView googleAd = (AdView)findViewById(R.id.adView);
						if(googleAd != null)
						{
							if(googleAd.getVisibility() == View.GONE)
							{
								googleAd.setVisibility(View.VISIBLE);

								AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);
								// The secondary ads are shown again everywhere except landscape on
								// a screen that is not large.
								if(googleAd2 != null &&
								   (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
								   (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
								    DeviceInfo.isScreenLarge(mContext)))
								  )
								{
									googleAd2.setVisibility(View.VISIBLE);
								}

								AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);
								if(googleAd3 != null &&
								   (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
								   (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
								    DeviceInfo.isScreenLarge(mContext)))
								  )
								{
									googleAd3.setVisibility(View.VISIBLE);
								}
							}
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: onAdOpened");
					}
		        }

				public void onAdFailedToLoad(int errorCode) {
					try {
						// Ads are hidden only for a network error while no internet is available.
						// Any other failure leaves their visibility unchanged.
						if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
						{
							if(!isInternetAvailable())
							{
								AdView googleAd = (AdView)findViewById(R.id.adView);
								if(googleAd != null)
								{
									googleAd.setVisibility(View.GONE);
								}

								AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);
								if(googleAd2 != null)
								{
									googleAd2.setVisibility(View.GONE);
								}

								AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);
								if(googleAd3 != null)
								{
									googleAd3.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: onAdFailedToLoad");
					}
				}
			});
		}

    	//Current Song UI
    	mbtnPlaySong = (Button)pRootView.findViewById(R.id.btnPlay);
    	// The play, fast-forward, rewind and progress views are used without null checks, so every
    	// layout must contain them. Seeking starts disabled.
    	mbtnPlaySong.setEnabled(true);
    	mbtnFastForward = (Button)pRootView.findViewById(R.id.btnFastForward);
    	mbtnFastForward.setEnabled(false);
    	mbtnRewind = (Button)pRootView.findViewById(R.id.btnRewind);
    	mbtnRewind.setEnabled(false);
    	mtxtCurrentSong = (TextView)pRootView.findViewById(R.id.txtCurrentSong);
    	mtxtCurrentSong.setHighlightColor(Color.WHITE);
    	mtxtCurrentSongTitle  = (TextView)pRootView.findViewById(R.id.txtSongTitle);
    	mtxtCurrentSongTitle.setHighlightColor(Color.WHITE);
    	mtxtCurrentSongArtist  = (TextView)pRootView.findViewById(R.id.txtArtistName);
    	mtxtCurrentSongArtist.setHighlightColor(Color.WHITE);
    	mtxtCurrentSongAlbum  = (TextView)pRootView.findViewById(R.id.txtAlbumName);
    	mtxtCurrentSongAlbum.setHighlightColor(Color.WHITE);
    	mivCurrentSongAlbumArt  = (ImageView)pRootView.findViewById(R.id.ivAlbumArt);
    	mivCurrentSongAlbumArt.setAdjustViewBounds(true);
    	// Caps the album art at 88 px on each side, and adjustViewBounds keeps its aspect ratio
    	// within that box.
    	mivCurrentSongAlbumArt.setMaxHeight(88);
    	mivCurrentSongAlbumArt.setMaxWidth(88);
    	mtxtBuffering = (TextView)pRootView.findViewById(R.id.txtBuffering);
    	mtxtCurrentPosition = (TextView)pRootView.findViewById(R.id.txtSongStartLength);
    	mbtnRepeat = (ImageButton)pRootView.findViewById(R.id.btnRepeat);
    	mbtnRepeatA = (ImageButton)pRootView.findViewById(R.id.btnRepeatA);
    	mbtnRepeatB = (ImageButton)pRootView.findViewById(R.id.btnRepeatB);
    	mProgressBar = (SeekBar)pRootView.findViewById(R.id.sbProgress);
    	mtxtSongLength = (TextView)pRootView.findViewById(R.id.txtSongLength);
    	// Next and previous are also used without null checks, unlike the optional buttons below.
    	final Button btnNext = (Button)pRootView.findViewById(R.id.btnNext);
    	final Button btnPrevious = (Button)pRootView.findViewById(R.id.btnPrevious);
    	final ImageButton btnTags = (ImageButton)pRootView.findViewById(R.id.btnTags);
    	final ImageButton btnEqualizer = (ImageButton)pRootView.findViewById(R.id.btnEqaulizer);
    	msbCurrentVolume = (SeekBar)pRootView.findViewById(R.id.sbVolume);
    	mVisualizerView = (VisualizerView)pRootView.findViewById(R.id.vvVisualizer);

		if(mVisualizerView != null)
		{
			mVisualizerView.setLineColor(SkinManager.getVisualizerLineColor());
			mVisualizerView.setAxisColor(SkinManager.getVisualizerAxisColor());
			mVisualizerView.setTextColor(SkinManager.getVisualizerTextColor());
		}

    	//Pad the seek bars on older Android versions
    	if(AndroidVersions.isTargetLevelOrBelow(11))
    	{
    		DisplayMetrics metrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        			
        	final float scale = metrics.density;
            
        	// Converts 15 dp to pixels, and adding 0.5 before the int cast rounds to the nearest
        	// pixel. With density 1.5 this gives 15 * 1.5 + 0.5 = 23.0, so 23 px. With density
        	// 0.75 it gives 11.75, so 11 px.
        	int paddingAmountInPixels = (int) ((15.0 * scale) + 0.5);

            mProgressBar.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
            
            if(msbCurrentVolume != null)
            {
            	msbCurrentVolume.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
            }
    	}

    	//Decide which to show, visualizer or album art
    	if(mVisualizerView != null && mivCurrentSongAlbumArt != null)
    	{
			if(NAPPreferences.getShowVisualizer(mContext))
			{
				mVisualizerView.setVisibility(View.VISIBLE);
				mivCurrentSongAlbumArt.setVisibility(View.GONE);
			}
			else
			{
				mVisualizerView.setVisibility(View.GONE);
				mivCurrentSongAlbumArt.setVisibility(View.VISIBLE);
			}
    	}

		if(mVisualizerView != null)
		{
			mVisualizerView.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();

						//Start visualizer activity
						Intent newVVIntent = new Intent(mContext, VisualizerActivity.class);
						// The initial orientation is passed on so the started activity can use the
						// same orientation as this one.
						newVVIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivity(newVVIntent);
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Visualizer View");
					}
				}
			});
		}

		//On large screens, hide the equalizer and tags buttons in portrait and show them in landscape
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			// The screen layout value holds several fields, so the size is masked out before
			// comparing with SCREENLAYOUT_SIZE_LARGE. Screens of other sizes keep the layout's own
			// visibility for these buttons.
			if((DeviceInfo.getScreenSize(mContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				if(btnEqualizer != null)
				{
					btnEqualizer.setVisibility(View.GONE);
				}

				if(btnTags != null)
				{
					btnTags.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			if((DeviceInfo.getScreenSize(mContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				if(btnEqualizer != null)
				{
					btnEqualizer.setVisibility(View.VISIBLE);
				}

				if(btnTags != null)
				{
					btnTags.setVisibility(View.VISIBLE);
				}
			}
		}
    	
    	if(mivCurrentSongAlbumArt != null)
    	{
	    	mivCurrentSongAlbumArt.setOnClickListener(new OnClickListener(){
	    		
				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();
	    				
	    				if(mivCurrentSongAlbumArt != null)
						{
	    					showAlbumArtDialog(mivCurrentSongAlbumArt.getDrawable());
						}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Album Artwork");
					}
				}
	
			});
    	}
    	
    	if(mtxtCurrentSong != null)
    	{
    		mtxtCurrentSong.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				// Empty or whitespace-only song text does nothing, so no tab switch and no
	    				// navigation request happen.
	    				if(mtxtFilterPlaylist != null && mtxtCurrentSong != null && !mtxtCurrentSong.getText().toString().trim().equalsIgnoreCase(""))
						{
							TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
							if(tabHost != null)
							{
								tabHost.setCurrentTab(1);
							}

							// Modes 1 and 6 only clear the text filter and scroll. Modes 7 to 10
							// ask the service to display the current song and clear the remembered
							// artist and album. Every other mode reloads by the current artist and
							// album and remembers both.
							if(mNavigationMode != 1 &&
							   mNavigationMode != 6
							  )
							{
								if(mNavigationMode == 7 ||
								   mNavigationMode == 8 ||
								   mNavigationMode == 9 ||
								   mNavigationMode == 10
								  )
								{
									mMovingPlaylistEntry = false;

									//Clear selection
									if(mPlaylistArrayAdapter != null)
									{
										mPlaylistArrayAdapter.deselectAll();
									}

									//Move to the playing file if possible after the filter has been set and the song is loaded
									mPlaylistMoveToPlayingOnLoad = true;

									//Ask the player to display the current song
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("REQUEST_NAVIGATION_DISPLAY_CURRENT_SONG");
									startService(newIntent);

									mtxtFilterPlaylist.setText("");
									mPreviousAlbumSelection = "";
									mPreviousArtistSelection = "";
								}
								else
								{
									if(mtxtCurrentSongArtist != null && mtxtCurrentSongAlbum != null)
									{
										//If the current song is already in the list, just scroll to it instead of reloading everything
										if(mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1)
										{
											int itemPos = mPlaylistArrayAdapter.findItemPosition(mtxtCurrentSong.getText().toString());
											if(itemPos != -1)
											{
												if(mlstPlaylist != null)
												{
													mlstPlaylist.setSelection(itemPos);
													// If the current song is already in the loaded list,
													// the handler scrolls to it and returns early. This
													// skips deselection, the move-on-load flag and the
													// navigation request.
													return;
												}
											}
										}

										//Clear selection
										mMovingPlaylistEntry = false;
										if(mPlaylistArrayAdapter != null)
										{
											mPlaylistArrayAdapter.deselectAll();
										}

										//Move to the playing file if possible after the filter has been set and the song is loaded
										mPlaylistMoveToPlayingOnLoad = true;

										Intent newIntent = new Intent(mContext, PlayerManager.class);
										newIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
										newIntent.putExtra("REQUEST_NAVIGATION_CHANGE_USE_ALL", 5);
										newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
										newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mtxtCurrentSongAlbum.getText().toString());
										startService(newIntent);

										mtxtFilterPlaylist.setText("");
										mPreviousAlbumSelection = mtxtCurrentSongAlbum.getText().toString();
										mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
									}
								}
							}
							else
							{
								mtxtFilterPlaylist.setText("");

								//Scroll to currently playing file once the filter is cleared
								if(mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1)
								{
									// Filtering runs asynchronously, so the scroll to the playing
									// row is done in the completion callback. Selecting straight
									// after setText would target the list as it was before the
									// filter cleared.
									mPlaylistArrayAdapter.getFilter().filter("", new Filter.FilterListener(){

										public void onFilterComplete(int pCount) {
											if(mlstPlaylist != null)
											{
												mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
											}
										}
									});
								}
							}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song File Name");
					}
				}
			});
    	}

    	if(mtxtCurrentSongArtist != null)
    	{
    		mtxtCurrentSongArtist.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				if(mtxtFilterPlaylist != null && mtxtCurrentSongArtist != null && !mtxtCurrentSongArtist.getText().toString().trim().equalsIgnoreCase(""))
						{
							// In modes 1 and 6 the artist text is applied as a playlist filter and
							// saved to the filter history. In any other mode the filter is cleared
							// and the service is asked to navigate by artist instead.
							if(mNavigationMode == 1 ||
							   mNavigationMode == 6
							  )
							{
								mtxtFilterPlaylist.setText(mtxtCurrentSongArtist.getText());
								// Places the cursor after the inserted text so that further typing
								// appends to the filter.
								mtxtFilterPlaylist.setSelection(mtxtFilterPlaylist.getText().length());

		        				//Remember the filter in the filter history
		    					NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());

		    					//Refresh suggestions
		    					populatePlaylistSuggestions();
							}
							else
							{
								mtxtFilterPlaylist.setText("");

								//Clear selection
								mMovingPlaylistEntry = false;
								if(mPlaylistArrayAdapter != null)
								{
									mPlaylistArrayAdapter.deselectAll();
								}

								Intent newIntent = new Intent(mContext, PlayerManager.class);
								newIntent.setAction("REQUEST_NAVIGATION_CHANGE");
								// The artist songs preference chooses which navigation request
								// value, 3 or 4, is sent for the same artist selection.
								if(NAPPreferences.getArtistSongsPerference(mContext))
								{
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
								}
								else
								{
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
								}
								newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
								// An empty album is sent so the artist-only request carries no
								// album restriction.
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								startService(newIntent);

								// Only the artist is remembered here, and the album is cleared to
								// match the request just sent.
								mPreviousAlbumSelection = "";
								mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
							}

							TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
							if(tabHost != null)
							{
								tabHost.setCurrentTab(1);
							}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Artist");
					}
				}
			});
    	}

    	if(mtxtCurrentSongAlbum != null)
    	{
    		mtxtCurrentSongAlbum.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				if(mtxtFilterPlaylist != null && mtxtCurrentSongAlbum != null && !mtxtCurrentSongAlbum.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(mNavigationMode == 1 ||
							   mNavigationMode == 6
							  )
							{
								mtxtFilterPlaylist.setText(mtxtCurrentSongAlbum.getText());
								mtxtFilterPlaylist.setSelection(mtxtFilterPlaylist.getText().length());

		        				//Remember the filter in the filter history
		    					NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());

		    					//Refresh suggestions
		    					populatePlaylistSuggestions();
							}
							else
							{
								// The album request needs the artist as well. If the artist view
								// is missing, nothing is sent, but the tab still switches.
								if(mtxtCurrentSongArtist != null)
								{
									//Clear selection
									mMovingPlaylistEntry = false;
									if(mPlaylistArrayAdapter != null)
									{
										mPlaylistArrayAdapter.deselectAll();
									}

									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE_USE_ALL", 5);
									newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
									newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mtxtCurrentSongAlbum.getText().toString());
									startService(newIntent);

									mtxtFilterPlaylist.setText("");
									mPreviousAlbumSelection = mtxtCurrentSongAlbum.getText().toString();
									mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
								}
							}

							TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
							if(tabHost != null)
							{
								tabHost.setCurrentTab(1);
							}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Album");
					}
				}
			});
    	}

    	if(mtxtCurrentSongTitle != null)
    	{
    		mtxtCurrentSongTitle.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				if(mtxtFilterPlaylist != null && mtxtCurrentSongTitle != null && !mtxtCurrentSongTitle.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(mNavigationMode == 1 ||
							   mNavigationMode == 6
							  )
								{
									mtxtFilterPlaylist.setText(mtxtCurrentSongTitle.getText());
									mtxtFilterPlaylist.setSelection(mtxtFilterPlaylist.getText().length());

			        				//Remember the filter in the filter history
			    					NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());

			    					//Refresh suggestions
			    					populatePlaylistSuggestions();
								}
								else
								{
									// Unlike the artist and album handlers, the title handler also
									// sets the move-to-playing flag before requesting the artist
									// and album view.
									if(mtxtCurrentSongArtist != null && mtxtCurrentSongAlbum != null)
									{
										mMovingPlaylistEntry = false;
										if(mPlaylistArrayAdapter != null)
										{
											mPlaylistArrayAdapter.deselectAll();
										}

										mPlaylistMoveToPlayingOnLoad = true;

										Intent newIntent = new Intent(mContext, PlayerManager.class);
										newIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
										newIntent.putExtra("REQUEST_NAVIGATION_CHANGE_USE_ALL", 5);
										newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
										newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mtxtCurrentSongAlbum.getText().toString());
										startService(newIntent);

										mtxtFilterPlaylist.setText("");
										mPreviousAlbumSelection = mtxtCurrentSongAlbum.getText().toString();
										mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
									}
								}

								TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
								if(tabHost != null)
								{
									tabHost.setCurrentTab(1);
								}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Title");
					}
				}
			});
    	}

    	mbtnFastForward.setOnTouchListener(new OnTouchListener() {

            // While the button is held, this runnable sends one seek step and then reposts itself
            // 250 ms later. For example, holding for one second sends about five steps of +1000.
            // The loop only stops when the touch listener removes it on ACTION_UP or
            // ACTION_CANCEL.
            Runnable fastForwardRunnable = new Runnable()
            {
				public void run()
				{
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();

						if(mContext != null)
						{
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("SEEK_ADJUST");
							newIntent.putExtra("SEEK_ADJUST", 1000);
							startService(newIntent);
						}

						if(mHandler != null)
						{
						    mHandler.postDelayed(this, 250);
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: btnFastForward - run");
					}
				}
            };

            public boolean onTouch(View pView, MotionEvent pEvent)
            {
                // Masking with ACTION_MASK strips the pointer-index bits, so a press or release is
                // still recognised as ACTION_DOWN or ACTION_UP when more than one finger is on the
                // screen.
                switch (pEvent.getAction() & MotionEvent.ACTION_MASK)
                {
	                case MotionEvent.ACTION_DOWN:
	                	if(mHandler != null)
	                	{
	                	    // The first step is posted with no delay, so a short tap still sends
	                	    // exactly one seek step before the release removes the pending repeat.
	                	    mHandler.post(fastForwardRunnable);
	                	}
	                	break;

	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                	if(mHandler != null)
	                	{
	                	    // Removing the callback is the only thing that ends the self-reposting
	                	    // loop. Any new exit path from the held state must also remove it, or
	                	    // seeking would keep going after release.
	                	    mHandler.removeCallbacks(fastForwardRunnable);
	                	}
	                	break;
                }
                 
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // pressed-state and click handling alongside the repeating seek.
                return false;
            }
        });

    	mbtnRewind.setOnTouchListener(new OnTouchListener() {

            // This mirrors the fast-forward loop, but each step goes back 1200 instead of forward
            // 1000. Holding for one second therefore sends about five steps of -1200.
            Runnable rewindRunnable = new Runnable()
            {
				public void run()
				{
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();
						
						if(mContext != null)
						{
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("SEEK_ADJUST");
							// The rewind step is larger in size than the fast-forward step of
							// 1000. Changing one does not change the other.
							newIntent.putExtra("SEEK_ADJUST", -1200);
							startService(newIntent);
						}

						if(mHandler != null)
						{
							mHandler.postDelayed(this, 250);
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: btnRewind run");
					}
				}
            };

            public boolean onTouch(View pView, MotionEvent pEvent)
            {
            	switch (pEvent.getAction() & MotionEvent.ACTION_MASK)
	            {
	                case MotionEvent.ACTION_DOWN:
	                	if(mHandler != null)
	                	{
	                		mHandler.post(rewindRunnable);
	                	}
	                	break;

	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                	if(mHandler != null)
	                	{
	                		mHandler.removeCallbacks(rewindRunnable);
	                	}
	                	break;
	            }
            	
                return false;
            }
        });

    	mbtnPlaySong.setOnClickListener(new OnClickListener(){
    		  
			public void onClick(View pView) {
				try {
	    			//Update last input from user
					mLastUserActivity = new Date().getTime();
	
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    			
    				if(DeviceInfo.isPlayerServiceRunning(mContext))
	    			{
	        			if(mHasCurrentSong)
	        			{
	        				// The icon and mPlayingSong flag are toggled locally only when the
	        				// service is running and a song is loaded. The toggle request is still
	        				// sent in every case, so the service decides the real state.
	        				if(mCurrentSongPlaying)
	        				{
	        					((Button)pView).setBackgroundDrawable(SkinManager.getPlay());
	        					mCurrentSongPlaying = false;
	        				}
	        				else
	        				{
	        					((Button)pView).setBackgroundDrawable(SkinManager.getPause());
	        					mCurrentSongPlaying = true;
	        				}
	        			}
	    			}
    				
    		        Intent newIntent = new Intent(mContext, PlayerManager.class);
    		        newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
            		startService(newIntent);
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "Play");
				}
			}
		});

    	btnNext.setOnClickListener(new OnClickListener(){

			public void onClick(View pView) {
				
    			//Update last input from user
				mLastUserActivity = new Date().getTime();
				
				try {
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    			
	    	        Intent newIntent = new Intent(mContext, PlayerManager.class);
	    	        newIntent.setAction("NEXT");
	        		startService(newIntent);
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "Next");
				}
			}
		});
    	
    	btnPrevious.setOnClickListener(new OnClickListener(){

			public void onClick(View pView) {
				
    			//Update last input from user
				mLastUserActivity = new Date().getTime();
				
				try {
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    			
	    	        Intent newIntent = new Intent(mContext, PlayerManager.class);
	    	        newIntent.setAction("PREVIOUS");
	        		startService(newIntent);
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "Previous");
				}
			}
		});

    	//These buttons are optional
    	if(mbtnRepeat != null)
    	{
	    	mbtnRepeat.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();
						
		    			pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    			
		    			if(mHasCurrentSong)
		    			{
		    				if(mCurrentSongRepeatEntire)
		    				{
		    					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOff());
		    				}
		    				else
		    				{
		    					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOn());
		    				}
		    				
			    	        Intent newIntent = new Intent(mContext, PlayerManager.class);
			    	        newIntent.setAction("SONG_REPEAT");
			        		// The value sent is the negation of the last known repeat state. The
			        		// state field itself is not changed here, and only the button image is
			        		// switched ahead of the service.
			        		newIntent.putExtra("SONG_REPEAT", !mCurrentSongRepeatEntire);
			        		startService(newIntent);
		    			}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Repeat");
					}
				}
			});
    	}
    	
    	if(mbtnRepeatA != null)
    	{
	    	mbtnRepeatA.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					
	    			//Update last input from user
					mLastUserActivity = new Date().getTime();

					// Haptic feedback and the activity timestamp run outside the try, so a failure
					// there is not reported through the error dialog.
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					try {
						if(mHasCurrentSong)
						{
	        				if(mCurrentSongRepeatA)
	        				{
	        					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOff());
	        				}
	        				else
	        				{
	        					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOn());
	        				}
	
                            Intent newIntent = new Intent(mContext, PlayerManager.class);
                            newIntent.setAction("SONG_REPEAT_A");
                            // As with whole-song repeat, only the image changes here and
                            // mCurrentSongRepeatA is left as it was.
                            newIntent.putExtra("SONG_REPEAT_A", !mCurrentSongRepeatA);
                            startService(newIntent);
                        }
                    } catch (Exception e) {
                    	NAPActivity.showErrorDialog(e, "RepeatA");
                    }
				}
			});
    	}
    	
    	if(mbtnRepeatB != null)
    	{
    		mbtnRepeatB.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					
	    			//Update last input from user
					mLastUserActivity = new Date().getTime();

					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					try {
			            if(mHasCurrentSong)
			            {
	        				if(mCurrentSongRepeatB)
	        				{
	        					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOff());
	        				}
	        				else
	        				{
	        					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOn());
	        				}

                            Intent newIntent = new Intent(mContext, PlayerManager.class);
                            newIntent.setAction("SONG_REPEAT_B");
                            // As with whole-song repeat, only the image changes here and
                            // mCurrentSongRepeatB is left as it was.
                            newIntent.putExtra("SONG_REPEAT_B", !mCurrentSongRepeatB);
                            startService(newIntent);
                        }
                    } catch (Exception e) {
                    	NAPActivity.showErrorDialog(e, "RepeatB");
                    }
				}
			});
    	}

    	if(btnTags != null)
    	{
	    	btnTags.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					//Update last input from user
					mLastUserActivity = new Date().getTime();

					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					try {
			            if(mHasCurrentSong)
			            {
				            // Tag editing opens only when a song is loaded and the adapter has a
				            // playing index. An index of -1 means there is nothing to edit.
				            if(mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1)
				            {
				            	Intent playlistEntry = new Intent(mContext, PlaylistEntryEditActivity.class);
				            	playlistEntry.putExtra("MODE", 1);
				            	playlistEntry.putExtra("SELECTED_ENTRY", PlaylistArrayAdapter.mPlayingIndex);
								playlistEntry.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				            	// The result for this edit comes back to onActivityResult under
				            	// request code 22.
				            	startActivityForResult(playlistEntry, 22);
				            }
			            }
                    } catch (Exception e) {
                    	NAPActivity.showErrorDialog(e, "Edit Tags");
                    }
				}
			});	
    	}

    	if(btnEqualizer != null)
    	{
	    	btnEqualizer.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();

						pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

						//Start equalizer activity
						Intent newEQIntent = new Intent(mContext, EqualizerActivity.class);
						newEQIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivity(newEQIntent);
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Show Equalizer");
					}
				}
			});	
    	}

    	if(msbCurrentVolume != null)
    	{
    		// The bar's range must match the target that onStopTrackingTouch writes to. That is
    		// the cast device's range when casting, the music stream's range when system volume is
    		// used, and otherwise 0 to 100.
    		if(Chromecast.isCasting())
    		{
        		msbCurrentVolume.setMax(Chromecast.getMaxVolume());
        		msbCurrentVolume.setProgress(Chromecast.getCurrentVolume());
    		}
    		else
    		{
    			if(NAPPreferences.getUseSystemVolume(mContext))
    			{
    				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        			msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        			msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    			}
    			else
    			{
        			msbCurrentVolume.setMax(100);
        			msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
    			}
    		}
    		
    		msbCurrentVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar pSeekBar)
				{
					// Marks the volume bar as in use and resets the touch-down coordinates in the
					// same way as the progress bar.
					mVolumeBarBeingUsed = true;
					mTouchDownValueX = Float.MAX_VALUE;
					mTouchDownValueY = Float.MAX_VALUE;
				}

				@Override
				public void onStopTrackingTouch(SeekBar pSeekBar)
				{
					//Update last input from user
					mLastUserActivity = new Date().getTime();

					try {
						mVolumeBarBeingUsed = false;
						mTouchDownValueX = Float.MAX_VALUE;
						mTouchDownValueY = Float.MAX_VALUE;

						if(mContext != null)
						{
							// The casting state and the preference are checked again on release
							// rather than reused from setup. The target is chosen by the current
							// state, so the bar's range can differ from the target's if either
							// changed while the screen was open.
							if(Chromecast.isCasting())
							{
								Chromecast.setVolume(pSeekBar.getProgress(), mContext);
							}
							else
							{
					    		if(NAPPreferences.getUseSystemVolume(mContext))
					    		{
				    				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
				    				// Flags 0 changes the music stream volume without showing the
				    				// system volume panel or playing a sound.
				    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pSeekBar.getProgress(), 0);
					    		}
					    		else
					    		{
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("SET_CURRENT_VOLUME");
									newIntent.putExtra("SET_CURRENT_VOLUME", pSeekBar.getProgress());
									// The app's own volume is stored in preferences before the
									// service is asked to apply it, so the saved value is the one
									// used to fill the bar next time.
									NAPPreferences.setVolume(mContext, pSeekBar.getProgress());
									startService(newIntent);
					    		}
							}
						}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Set Volume");
					}
				}
    		});
    	}

    	mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// While this flag is true the user is dragging the progress bar. The touch-down
				// coordinates are reset to Float.MAX_VALUE, which acts as "no touch-down
				// recorded", so a drag here is not read as a volume gesture.
				mProgressBarBeingUsed = true;
				mTouchDownValueX = Float.MAX_VALUE;
				mTouchDownValueY = Float.MAX_VALUE;
			}

			public void onStopTrackingTouch(SeekBar pSeekBar)
			{
				//Update last input from user
				mLastUserActivity = new Date().getTime();

				try {
					// The flag is cleared before the seek is sent, whether or not a context is
					// available.
					mProgressBarBeingUsed = false;
					mTouchDownValueX = Float.MAX_VALUE;
					mTouchDownValueY = Float.MAX_VALUE;

					if(mContext != null)
					{
						// Raised before the seek request is sent, so it is already set whenever
						// the service's response comes back.
						mRequireSeekAcknowledge = true;

						Intent newIntent = new Intent(mContext, PlayerManager.class);
						newIntent.setAction("SEEK");
						newIntent.putExtra("SEEK", pSeekBar.getProgress());
						startService(newIntent);
					}
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "ProgressBar - onStopTrackingTouch");
				}
			}
		});
    }
	
	/**
	 * Integer.MIN_VALUE in either saved-position field means no position has been saved yet; both
	 * must be set before the list position is restored.
	 */
	int mPlaylistFirstItemVisible = Integer.MIN_VALUE,
			mPlaylistFirstItemOffset = Integer.MIN_VALUE;
		
	/**
	 * Builds the main three-tab screen and wires every listener. Called with pNewInstance true on
	 * a fresh create and false when the layout is rebuilt in the same activity, such as after an
	 * orientation change. Every step runs inside one try, so an exception part way through leaves
	 * the later controls without listeners and only shows an error dialog.
	 */
	public void initializeInterface(Bundle savedInstanceState, boolean pNewInstance)
	{					
		try
		{						
			// The old tab host is read before setContentView replaces the view tree; after that
			// call the lookup would find the new host and its current tab would always be 0.
			TabHost oldTabHost = (TabHost)findViewById(R.id.tabhost);
			int lastTab = 0;
			
			// Get last tab if activity has not been destroyed
			if(oldTabHost != null && !pNewInstance)							
				lastTab = oldTabHost.getCurrentTab();
			
			LayoutInflater inflater = getLayoutInflater();			
			View mainInterface = null;
			
			// The layout is picked from the current orientation, so main_horizontal and main must
			// both define every id looked up below, or the later casts and listener calls fail.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				mainInterface = inflater.inflate(R.layout.main_horizontal, null);				
			else
				mainInterface = inflater.inflate(R.layout.main, null); 				
			
			TabHost   tabHost = (TabHost)mainInterface.findViewById(R.id.tabhost);
		    // setup() is required on a TabHost that is not hosted by a TabActivity; addTab would
		    // fail without it.
		    tabHost.setup();
		        
		    // Tab divider methods are looked up by reflection since they are not available on every version
		    try
			{
				// Each method is looked up only on the levels that gate it, so getMethod is never
				// asked for a method the level check rules out. Any failure here is only logged
				// and the tabs keep their default dividers.
				if(AndroidVersions.isTargetLevelOrAbove(4))
				{
					TabWidget tabWidget = (TabWidget)tabHost.getTabWidget();
					Method setShowDividers = null;					 
					Method setDividerDrawable = null;
					Method setDividerPadding = null;
					
					if(AndroidVersions.isTargetLevelOrAbove(11))
					{
						setShowDividers = TabWidget.class.getMethod("setShowDividers", Integer.TYPE);
						if(setShowDividers != null)
							setShowDividers.invoke(tabWidget, 2);						
					}
																		
					setDividerDrawable = TabWidget.class.getMethod("setDividerDrawable", Drawable.class);
					if(setDividerDrawable != null)
						setDividerDrawable.invoke(tabWidget, SkinManager.getTabDivider());
					
					if(AndroidVersions.isTargetLevelOrAbove(14))
					{
						setDividerPadding = TabWidget.class.getMethod("setDividerPadding", Integer.TYPE);
						if(setDividerPadding != null)
							setDividerPadding.invoke(tabWidget, 0);	
					}
				}
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: Setting Tab Divider.");
			}
													
			// setIndicator stays null below level 4 or if the lookup throws. The tab code then
			// falls back to plain text labels, so a failed lookup degrades the look without
			// stopping tab creation.
			Method setIndicator = null;
			
			try
			{
				if(AndroidVersions.isTargetLevelOrAbove(4))
					setIndicator = TabHost.TabSpec.class.getMethod("setIndicator", View.class);				
			}			
			catch(Exception ex)
			{			
			}
						
		    // The tab tags "Tab 1" to "Tab 3" are what the tab change listener compares against,
		    // so renaming a tag here changes that behaviour.
		    TabHost.TabSpec tab = tabHost.newTabSpec("Tab 1");   	    
		    tab.setContent(R.id.tab1);
		    try
		    {	
		    	// A custom indicator view is inflated per tab so the skin's background and text
		    	// colour apply. If skinning throws, an error dialog is shown and the tab is still
		    	// added with no indicator set.
		    	if(AndroidVersions.isTargetLevelOrAbove(4) && setIndicator != null)
				{
					View tabIndicator = inflater.inflate(R.layout.main_tab_indicator_playing, null);
					tabIndicator.setBackgroundDrawable(SkinManager.getTabBackground());
				    		    			    	
			    	TextView txtTabName = (TextView)tabIndicator.findViewById(R.id.txtName);
			    	txtTabName.setTextColor(SkinManager.getTabTextColor());
				    txtTabName.setText("Playing"); 
				    
				    setIndicator.invoke(tab, tabIndicator);									
				}
				else
				{
					tab.setIndicator("Playing");					
				}	  	    	
		    }
		    catch(Exception ex)
		    {
		    	showErrorDialog("Problem Loading Skin - Current Song Tab.", "onCreate"); 		    
		    }
		    
		    tabHost.addTab(tab);		    
		    tab = tabHost.newTabSpec("Tab 2");
		    tab.setContent(R.id.tab2);
		    try
		    {		    	    		    	
		    	if(AndroidVersions.isTargetLevelOrAbove(4) && setIndicator != null)
				{
					View tabIndicator = inflater.inflate(R.layout.main_tab_indicator_playlist, null);
					tabIndicator.setBackgroundDrawable(SkinManager.getTabBackground());
				    		    			    	
			    	TextView txtTabName = (TextView)tabIndicator.findViewById(R.id.txtName);
			    	txtTabName.setTextColor(SkinManager.getTabTextColor());
				    txtTabName.setText("Playlist"); 
				    				   
				    setIndicator.invoke(tab, tabIndicator);
				}
				else
				{
					tab.setIndicator("Playlist"); 
				}	    		       
		    }
		    catch(Exception ex)
		    {
		    	showErrorDialog("Problem Loading Skin - Playlist Tab.", "onCreate"); 		    
		    }
		    
		    tabHost.addTab(tab);	    
		    tab = tabHost.newTabSpec("Tab 3");
		    tab.setContent(R.id.tab3);
		    try
		    {
		    	if(AndroidVersions.isTargetLevelOrAbove(4) && setIndicator != null)			
		    	{  	
		    		View tabIndicator = inflater.inflate(R.layout.main_tab_indicator_network, null);
					tabIndicator.setBackgroundDrawable(SkinManager.getTabBackground());
				    		    			    	
			    	TextView txtTabName = (TextView)tabIndicator.findViewById(R.id.txtName);
			    	txtTabName.setTextColor(SkinManager.getTabTextColor());
				    txtTabName.setText("Network"); 
				    
				    setIndicator.invoke(tab, tabIndicator);		    	
		    	}
				else
				{
					tab.setIndicator("Network"); 
				}	 
		    }
		    catch(Exception ex)
		    {
		    	showErrorDialog("Problem Loading Skin - Network Tab.", "onCreate");
		    }
		    
		    tabHost.addTab(tab);
		    	    
		    // Set correct tab if orientation was changed...
		    if(tabHost != null && !pNewInstance && (lastTab >= 0 && lastTab <= 2))
		    	tabHost.setCurrentTab(lastTab);
		    	    	    			    		
			// Set padding depending on version
			if(AndroidVersions.isTargetLevelOrBelow(3))
			{												
				((LinearLayout)mainInterface.findViewById(R.id.tab1)).setPadding(0, 65, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab2)).setPadding(0, 65, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab3)).setPadding(0, 65, 0, 0);								
			}
			
			// Honeycomb
			if(AndroidVersions.isTargetLevel(11) || AndroidVersions.isTargetLevel(12))
			{							
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);		
				// Converts 44 dp to pixels and rounds to nearest. For example, density 1.5 gives
				// 44 × 1.5 + 0.5 = 66.5, which truncates to 66 pixels.
				int paddingAmountInPixels = (int) (44.0*metrics.density + 0.5);
				((LinearLayout)mainInterface.findViewById(R.id.tab1)).setPadding(0, paddingAmountInPixels, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab2)).setPadding(0, paddingAmountInPixels, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab3)).setPadding(0, paddingAmountInPixels, 0, 0);										
			}
					    
		    // The current song controls are set up on the inflated tree before it becomes the
		    // content view.
		    initializeCurrentSongInterface(mainInterface);
		    
		    setContentView(mainInterface);
		    
		    // Lockview must be added after setContentView
		    mLockView = new LockView(mContext);
		    // The LockView is laid over the whole window with MATCH_PARENT, so it must be added
		    // after setContentView or the layout would replace it. The lock radius is the smallest
		    // swipe dimension plus 4.
		    mLockView.setLockRadius(getSwipeSmallestRequiredDimension() + 4);
		    mLockView.setVisibility(View.GONE);
			addContentView(mLockView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			    						
			// **** Find Form Controls on Interface ****
			
			mtxtFilterPlaylist = (AutoCompleteTextView)findViewById(R.id.txtFilterPlaylist);
			mllAddSongsPlaylist = (RelativeLayout)findViewById(R.id.llAddPlaylistSong);
			mtxtAddSongsPaylist = (TextView)findViewById(R.id.txtTouchToAdd);
			ImageButton btnAddSongsPlaylist = (ImageButton)findViewById(R.id.btnAddSongsPlaylist);							
			mbtnChangeNavigationMode = (ImageButton)findViewById(R.id.btnChangeNavigationMode);
			mlstPlaylist = (ListView)findViewById(R.id.lstPlayList);
				mlstPlaylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mlstPlaylist.setFastScrollEnabled(true);						
				
			mPlaylistSaving = (ProgressBar)findViewById(R.id.pbPlaylistSaving);
			mllLoadingPlaylist = (RelativeLayout)findViewById(R.id.llPlaylistLoading);				
			mtxtLoadingPlaylist = (TextView)findViewById(R.id.txtPlaylistLoading);
			mpbLoadingPlaylist = (ProgressBar)findViewById(R.id.pbPlaylistLoading); 
			mbtnAddSongsNetwork = (ImageButton)findViewById(R.id.btnAddSongsNetwork);
			mbtnDownloadNetwork = (ImageButton)findViewById(R.id.btnDownloadNetwork); 						
			
			// Showing this based on the current playlist state, system could be loading a lot of music data
			mGeneralLock.lock();
			try
			{
				// Only the loading case is handled; when no load is running the visibility set in
				// the layout is left as it is.
				if(mPlaylistLoading)
				{				
					mtxtAddSongsPaylist.setVisibility(View.GONE);
					mllAddSongsPlaylist.setVisibility(View.GONE);
					mlstPlaylist.setVisibility(View.GONE);
					
					mtxtLoadingPlaylist.setVisibility(View.VISIBLE);
					mpbLoadingPlaylist.setVisibility(View.VISIBLE);
					mllLoadingPlaylist.setVisibility(View.VISIBLE);			
				}
			}
			catch(Exception ex)
			{
			}
			finally
			{
				mGeneralLock.unlock();
			}	
			
			
			// The saving flags are static and outlive the activity, so a rebuilt screen shows the
			// save still running. A default save shows the small progress bar, and any other save
			// reopens the static dialog, which must already exist when this flag is set.
			if(mPlaylistIsSaving)
			{				
				if(mPlaylistDefaultSaving)
					mPlaylistSaving.setVisibility(View.VISIBLE);
				else
				{
					mPlaylistIODialog.setMessage("Saving Playlist. Please wait...");
					mPlaylistIODialog.show();
				}		
			}
						
			// Network 			
			mbtnConnectNetworkButton = (ImageButton)findViewById(R.id.btnConnect); 
				mbtnConnectNetworkButton.setEnabled(true);
			mlstRemoteFiles = (ListView)findViewById(R.id.lstRemoteFiles); 
				mlstRemoteFiles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mlstRemoteFiles.setHapticFeedbackEnabled(true);
				mlstRemoteFiles.setFastScrollEnabled(true);						
			mtxtIPAddress = (AutoCompleteTextView)findViewById(R.id.txtIPAddress);
			mNetworkBusy = (ProgressBar)findViewById(R.id.pbNetworkBusy);						
			mllTouchToDiscoverNetwork = (RelativeLayout)findViewById(R.id.llDiscoverNetwork);
			mtxtTouchToDiscoverNetwork = (TextView)findViewById(R.id.txtTouchToDiscover);
			
			ImageButton btnNetworkM = (ImageButton)findViewById(R.id.btnNetworkMode); 
			ImageButton btnFavourites = (ImageButton)findViewById(R.id.btnFavourites);
			ImageButton btnFTPDisconnect = (ImageButton)findViewById(R.id.btnFTPDisconnect);
												
			ImageButton btnExit = (ImageButton)findViewById(R.id.btnExit); 
			
			ImageButton btnOpenFileBrowser = (ImageButton)findViewById(R.id.btnOpenFileBrowser);
						
			// **** Initialize Visibility Status ****
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{				
				// Hide or show current navigation information depending on screen size
				LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
				
				if(llCurrentNavigationInfo != null)
				{
					// In landscape, the navigation info bar is shown only on large screens and
					// only in navigation modes 3, 4, 5, 8 and 10. Portrait below uses the opposite
					// test and hides it only on small screens. The two branches must be kept in
					// step when modes are added.
					if(DeviceInfo.isScreenLarge(mContext))
					{
						if(mNavigationMode == 4 || mNavigationMode == 3 ||
								mNavigationMode == 5 || mNavigationMode == 8 || 
								mNavigationMode == 10)
						{
							llCurrentNavigationInfo.setVisibility(View.VISIBLE);
						}					
						else
						{
							llCurrentNavigationInfo.setVisibility(View.GONE);	
						}																																
					}
					else
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}					
				}
				
				// Hide or show network toolbar depending on screen size
				LinearLayout llNetworkToolBar = (LinearLayout)findViewById(R.id.llNetworkToolBar);
				
				if(llNetworkToolBar != null)
				{
					if(DeviceInfo.isScreenLarge(mContext))
					{
						llNetworkToolBar.setVisibility(View.VISIBLE);
					}
					else
					{
						llNetworkToolBar.setVisibility(View.GONE);
					}
				}
				
				// Google Ads
				
				AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);
				
				// The playlist ad loses focus so it does not take focus from the list. Both side
				// ads are shown only on large screens.
				if(googleAd2 != null)
				{					
					googleAd2.clearFocus();
					if(!DeviceInfo.isScreenLarge(mContext))
						googleAd2.setVisibility(View.GONE);
					else
						googleAd2.setVisibility(View.VISIBLE);						
				}
				
				AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);
				
				if(googleAd3 != null)
				{
					if(!DeviceInfo.isScreenLarge(mContext))
						googleAd3.setVisibility(View.GONE);
					else
						googleAd3.setVisibility(View.VISIBLE);						
				}									
			}				
			else
			{ 
				// Hide or show current navigation information depending on screen size
				LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
				
				if(llCurrentNavigationInfo != null)
				{
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
					else
					{
						if(mNavigationMode == 4 || mNavigationMode == 3 ||
								mNavigationMode == 5 || mNavigationMode == 8 || 
								mNavigationMode == 10)
						{
							llCurrentNavigationInfo.setVisibility(View.VISIBLE);
						}					
						else
						{
							llCurrentNavigationInfo.setVisibility(View.GONE);	
						}		
					}
																								
				}				
				
				// Hide or show network toolbar depending on screen size
				LinearLayout llNetworkToolBar = (LinearLayout)findViewById(R.id.llNetworkToolBar);
				
				if(llNetworkToolBar != null)
				{
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llNetworkToolBar.setVisibility(View.GONE);
					}
					else
					{
						llNetworkToolBar.setVisibility(View.VISIBLE);
					}
				}
			}
								
			loadSkinInterface();
						
			//Register playlist for context menu
			registerForContextMenu(mlstPlaylist);
			
			//Register network file list for context menu
			registerForContextMenu(mlstRemoteFiles);
			
			// Restore previously persisted data
			if(pNewInstance)
			{												
				if(savedInstanceState != null)
				{										
					if(savedInstanceState.containsKey("PlaylistSelectedIndex"))					
					{											
						// The selected index is stored in a static field on the adapter, so it
						// applies to every adapter instance, not only this list.
						PlaylistArrayAdapter.mSelectedIndex = savedInstanceState.getInt("PlaylistSelectedIndex");								
						mlstPlaylist.setSelection(PlaylistArrayAdapter.mSelectedIndex);
					}
					
					if(savedInstanceState.containsKey("PlaylistMode"))									
						PlaylistArrayAdapter.mMultiSelectMode = savedInstanceState.getBoolean("PlaylistMode");
				
					if(savedInstanceState.containsKey("PlaylistFilter"))
						mtxtFilterPlaylist.setText((CharSequence)savedInstanceState.getCharSequence("PlaylistFilter"));										
					
					if(savedInstanceState.containsKey("ConnectIP"))
						mtxtIPAddress.setText((CharSequence)savedInstanceState.getCharSequence("ConnectIP"));
					
					if(savedInstanceState.containsKey("SavedTab") && tabHost != null)
					{
						int currentTab = savedInstanceState.getInt("SavedTab");
						
						// The saved tab is range checked to 0 to 2 in the same way as the
						// orientation restore above.
						if(currentTab >= 0 && currentTab <= 2)
							tabHost.setCurrentTab(currentTab);						
					}
				}
				
				// RetainDataHolder carries the network mode and the last listing across a
				// configuration change, so the remote browser is rebuilt without reconnecting. LAN
				// files are restored only in LAN mode and FTP files only in FTP mode, and each
				// only when its list is not null.
				RetainDataHolder appData = (RetainDataHolder)getLastNonConfigurationInstance();
								
				if(appData != null)
				{						
					mFTPNetworkMode = appData.mFTPNetworkMode;
					
					// The mode button image and the hints are set here and again below from
					// mFTPNetworkMode, so both places must agree.
					if(btnNetworkM != null)
					{
						if(mFTPNetworkMode)
						{
							btnNetworkM.setImageDrawable(SkinManager.getFTPMode());							
							mtxtIPAddress.setHint(R.string.ftp_hint);
							mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp); 
						}
						else
						{
							btnNetworkM.setImageDrawable(SkinManager.getLANMode());														
							mtxtIPAddress.setHint(R.string.lan_hint);
							mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
						}	    		
					}
						
					if(!appData.mFTPNetworkMode && appData.mNetworkFiles != null)						
						updateRemoteFilesView(appData.mCurrentDirectory, appData.mNetworkFiles, appData.mCurrentDirectoryIsWorkgroupServer);
					else if(appData.mFTPNetworkMode && appData.mFTPNetworkFiles != null)						
						updateFTPFilesView(appData.mFTPRootAddress, appData.mFTPCurrentDirectory, appData.mFTPPortNumber, appData.mFTPNetworkFiles, appData.mPassive);										
				}				
			}
			
			makeMiscTimer();
			
			// The visualizer flag is cleared first because this activity, not the visualizer, is
			// now in front. The visualizer timer is started only if that preference is on.
			NAPPreferences.setShowingVisualizerActivity(mContext, false);
			if(NAPPreferences.getShowVisualizer(mContext))
				makeVisualizerTimer();
						
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
			{				
				// Every tab switch cancels any pending playlist move and clears focus on the ads.
				public void onTabChanged(String tabId)
				{
					try
					{
						mLastUserActivity = new Date().getTime();
						mMovingPlaylistEntry = false;
						updateAvailablePlaylistButtons();
						
						AdView googleAd = (AdView)findViewById(R.id.adView);						
						if(googleAd != null)
							googleAd.clearFocus();
												
						AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);						
						if(googleAd2 != null)
							googleAd2.clearFocus();
					
						AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);						
						if(googleAd3 != null) 
							googleAd3.clearFocus();
						
						// Comparing with == relies on the same interned literal being passed in as
						// the tag; an equal string that is not the same object would not match.
						// The keyboard is hidden on the playing tab when a view has focus.
						if(tabId == "Tab 1")
						{
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(inputManager != null && getCurrentFocus() != null)
                            	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);                            
						}
					}
			    	catch(Exception ex)
					{
						showErrorDialog(ex, "Tab Change");
					}					
					
					// The options menu is refreshed even when an exception above has been
					// reported.
					refreshOptionsMenu();
				}				
			});
			
			ImageView imArtistAlbumInfo = (ImageView)findViewById(R.id.imArtistAlbumInfo);
						
			if(imArtistAlbumInfo != null)
			{
				imArtistAlbumInfo.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						try
						{
							mLastUserActivity = new Date().getTime();
							if(mNavigationMode == 5)							
								showAlbumArtDialog(((ImageView)pView).getDrawable());
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "Navigation Album Artwork");
						}
					}	
				});
			}					
			
			mlstPlaylist.setOnScrollListener(new AbsListView.OnScrollListener()
			{				
				public void onScrollStateChanged(AbsListView view, int scrollState)				
				{										
				}
				
				// The first visible position and its pixel offset are recorded so the scroll place
				// can be restored later. Integer.MIN_VALUE in these fields means no scroll has
				// been seen yet.
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)				
				{
					try
					{
						mPlaylistFirstItemVisible = mlstPlaylist.getFirstVisiblePosition();					
						View firstItem = mlstPlaylist.getChildAt(0);
						if(firstItem != null)
							mPlaylistFirstItemOffset = firstItem.getTop();					
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist onScroll");					
					}					
				}
			});
								
			LinearLayout llCurrentNavigationNameInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationNameInfo);
			if(llCurrentNavigationNameInfo != null)
			{	
				// The screen size is masked with SCREENLAYOUT_SIZE_MASK so only the size bits are
				// compared. The name bar is hidden only on small screens.
				if((DeviceInfo.getScreenSize(mContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
					llCurrentNavigationNameInfo.setVisibility(View.GONE);
				
				llCurrentNavigationNameInfo.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						try
						{
							mLastUserActivity = new Date().getTime();
							
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("REQUEST_NAVIGATION_CHANGE");
							
							// In mode 5 the tap always asks for mode 4 with the artist from the
							// info bar. In any other mode the artist songs preference picks 3 or
							// 4, and the remembered album is cleared.
							if(mNavigationMode == 5)
							{
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
								TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
								newIntent.putExtra("NAVIGATION_SELECTION", txtArtistNameInfo.getText().toString());
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = txtArtistNameInfo.getText().toString();
							}
							else
							{
								if(NAPPreferences.getArtistSongsPerference(mContext))
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
								else
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
								
								TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
								newIntent.putExtra("NAVIGATION_SELECTION", txtArtistNameInfo.getText().toString());
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = txtArtistNameInfo.getText().toString();
								mPreviousAlbumSelection = "";
							}													
														
							startService(newIntent);							
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "Navigation Change");				
						}
					}
				});
			}			
			
			if(mbtnAddSongsNetwork != null)
			{
				mbtnAddSongsNetwork.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						mLastUserActivity = new Date().getTime();
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						
						try
						{
							showAddToPlaylistDialog();
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "btnAddSongsNetwork - onClickListener");
						}			
					}
				});
			}
			
			if(mbtnDownloadNetwork != null)
			{
				mbtnDownloadNetwork.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						mLastUserActivity = new Date().getTime();
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						
						try
						{
							showDownloadToPlaylistDialog();
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "btnDownloadNetwork - onClickListener");
						}			
					}
				});
			}
			
			mllAddSongsPlaylist.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View pView)
				{			
					mLastUserActivity = new Date().getTime();
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					
					try
					{
						// The empty bar and the add button start the same file browser with the
						// same extras and request code 1; results are handled by that code, so the
						// two must stay the same.
						Intent addSong = new Intent(mContext, FileBrowserActivity.class);
	    				addSong.putExtra("StartupPath", "");
	    				addSong.putExtra("Filter", 0);
	    				addSong.putExtra("SelectMode", 1);
	    				addSong.putExtra("FileMode", 0);
	    				addSong.putExtra("Title", "Select Songs or Folders...");	        				
	    				addSong.putExtra("RestorePreviousPath", true);
	    				addSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
	    				addSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation); 
	    				startActivityForResult(addSong, 1);						
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist - onClickListener");
					}
				}
			});
			
			btnAddSongsPlaylist.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{
					mLastUserActivity = new Date().getTime();
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					try
					{
						Intent addSong = new Intent(mContext, FileBrowserActivity.class);
	    				addSong.putExtra("StartupPath", "");
	    				addSong.putExtra("Filter", 0);
	    				addSong.putExtra("SelectMode", 1);
	    				addSong.putExtra("FileMode", 0);
	    				addSong.putExtra("Title", "Select Songs or Folders...");	        				
	    				addSong.putExtra("RestorePreviousPath", true);
	    				addSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
	    				addSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation); 
	    				startActivityForResult(addSong, 1);
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Button Add Songs Playlist - onClickListener");
					}
				}			
			});

			mbtnChangeNavigationMode.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View pView)
				{
					mLastUserActivity = new Date().getTime();
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					
					try
					{
						mMovingPlaylistEntry = false;
						
						if(mPlaylistArrayAdapter != null)
							mPlaylistArrayAdapter.deselectAll();
						
						Intent newIntent = new Intent(mContext, PlayerManager.class);
						
						// Modes 4 and 5 switch to 3, and mode 3 switches to 4. The choice is saved
						// as a preference so later navigation uses it. Any other mode opens the
						// mode dialog instead.
						if(mNavigationMode == 4 || mNavigationMode == 5)
						{							
							NAPPreferences.setArtistSongsPerference(mContext, true);
							
							newIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE");	
							newIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 3);
							startService(newIntent);
							
							ImageButton btnChangeNavigationMode = (ImageButton)pView;
							
							btnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode() ); 		
							
						}
						else if(mNavigationMode == 3)
						{
							NAPPreferences.setArtistSongsPerference(mContext, false);
							
							newIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE");	
							newIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 4);
							startService(newIntent);
							
							ImageButton btnChangeNavigationMode = (ImageButton)pView;
							
							btnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());	
						}
						else
						{
							showPlaylistNavigationModeDialog();
						}							
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Change Navigation Mode - onClickListener");
					}
				}			
			});
									
			mlstPlaylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				// A long press only toggles selection, and only when no entry is being moved. It
				// returns false so the context menu registered above still opens.
				public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					mLastUserActivity = new Date().getTime();
					
					try
					{						
						if(!mMovingPlaylistEntry)
						{
							updatePlaylistSelected(pPosition, false, false);
							mlstPlaylist.invalidateViews();
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist - onItemLongClick");
					}
					
					return false;
				}
			});
						
			//Item clicked event	
			mlstPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					mLastUserActivity = new Date().getTime();
					
					try
					{																	
						// In the grouping modes a tap drills down instead of playing: 2 goes to 3
						// or 4 by preference, 9 goes to 10, 7 goes to 8, and 4 goes to 5 with an
						// album selection.
						if(mNavigationMode == 2 || mNavigationMode == 4 
								|| mNavigationMode == 9 || mNavigationMode == 7)
						{					
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("REQUEST_NAVIGATION_CHANGE");
							
							if(mNavigationMode == 2)
							{												
								// In multi-select mode, or at position -1, the tap only toggles
								// selection and no navigation request is sent.
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}
																
								if(NAPPreferences.getArtistSongsPerference(mContext))
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
								else
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
	
								newIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getItem(pPosition));
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = mPlaylistArrayAdapter.getItem(pPosition);
							}
							else if(mNavigationMode == 9)
							{
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}								
																
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 10);
									
								newIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getItem(pPosition));
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = mPlaylistArrayAdapter.getItem(pPosition);								
							}
							else if(mNavigationMode == 7)
							{
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}								
																
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 8);
									
								newIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getItem(pPosition));
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = mPlaylistArrayAdapter.getItem(pPosition);								
							}
							else
							{												
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}
								
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 5);
								newIntent.putExtra("NAVIGATION_SELECTION", "");
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mPlaylistArrayAdapter.getItem(pPosition));
								mPreviousAlbumSelection = mPlaylistArrayAdapter.getItem(pPosition);
							}	
																								
							startService(newIntent);
							
							mMovingPlaylistEntry = false;
							
							if(mPlaylistArrayAdapter != null)
								mPlaylistArrayAdapter.deselectAll();			
							
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
							
						}
						else
						{							
							if(mNavigationMode == 1)
							{
								// The moving flag is read before updatePlaylistSelected runs,
								// because that call can change it. A tap that finishes a move must
								// not also start playback.
								boolean tempMoving = mMovingPlaylistEntry;
															
								updatePlaylistSelected(pPosition, true, true);
								mlstPlaylist.invalidateViews();
								
								if(!tempMoving && !PlaylistArrayAdapter.mMultiSelectMode && pPosition != -1)
								{
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("PLAY");
									// The filtered list position is mapped back to the real
									// playlist index before it is sent, because filtering changes
									// positions.
									newIntent.putExtra("PLAY", mPlaylistArrayAdapter.getRealPlaylistIndex(pPosition));
									startService(newIntent);
								}
							}
							else
							{
								updatePlaylistSelected(pPosition, false, true);
								mlstPlaylist.invalidateViews();
							
								if(!PlaylistArrayAdapter.mMultiSelectMode && pPosition != -1)
								{
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("PLAY");
									newIntent.putExtra("PLAY", mPlaylistArrayAdapter.getRealPlaylistIndex(pPosition));
									startService(newIntent);
								}
							}														
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist - onItemClick");
					}
				}
			});
			
			// Executed when user enters text
			mtxtFilterPlaylist.addTextChangedListener(new TextWatcher() 
			{				
				public void onTextChanged(CharSequence pChars, int start, int before, int count) 
				{	
					mLastUserActivity = new Date().getTime();
					
					// mActivityLock serializes filtering with other users of the static adapter.
					mActivityLock.lock();
					
					try
					{
						if(mPlaylistArrayAdapter != null)
						{
							mPlaylistArrayAdapter.getFilter().filter(pChars);
							
							// Fast scroll is turned off and on again after filtering so the
							// scroller rebuilds its index for the new row count.
							mlstPlaylist.setFastScrollEnabled(false);
							mlstPlaylist.setFastScrollEnabled(true);	
						}									
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Filter - onTextChanged");
					}
					finally
					{
						mActivityLock.unlock();
					}							
				}								
                
                public void beforeTextChanged(CharSequence pChars, int start, int count, int after) 
                {
                }

                public void afterTextChanged(Editable pEditable) 
                {	    				
                }
            });
		
			mtxtFilterPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					try
					{
						// "[Clear Text]" is a special suggestion entry; choosing it clears the
						// field instead of filling it.
						if(mtxtFilterPlaylist.getAdapter() != null && mtxtFilterPlaylist.getAdapter().getItem(position) != null &&
								mtxtFilterPlaylist.getAdapter().getItem(position).equals("[Clear Text]"))
						{						
							mtxtFilterPlaylist.setText("");
						}								
					}
					catch(Exception ex)
					{
						Log.e("NAP", ex.getMessage() + " Source: Filter Playlist - setOnItemClickListener");
					}										
				}
			});
							
			mtxtFilterPlaylist.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View pView)
				{
					try
					{
						if(mtxtFilterPlaylist != null)
						{
							// The selection is read before setText, because setText moves the
							// cursor. It is then restored before the dropdown is shown.
							int prevSelectionStart = mtxtFilterPlaylist.getSelectionStart();
							int prevSelectionEnd = mtxtFilterPlaylist.getSelectionEnd();
							
							// On Gingerbread and below the text is set again before the dropdown is shown
							if(!AndroidVersions.isAboveGingerbread())							
								mtxtFilterPlaylist.setText(mtxtFilterPlaylist.getText());
								
							mtxtFilterPlaylist.setSelection(prevSelectionStart, prevSelectionEnd);							
							mtxtFilterPlaylist.showDropDown();							
						}																								
					}
					catch(Exception ex)
					{							
						Log.e("NAP", ex.getMessage() + " Source:Filter  Playlist - setOnClickListener");
					}	
				}
			});			
				
			mtxtFilterPlaylist.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{	
					boolean eventHandled = false;
					
					if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) 
					{
						try
						{
							// Pressing Go or Done stores the filter as a recent suggestion and
							// rebuilds the list. If this throws, false is returned and the default
							// editor action runs.
							NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());
							populatePlaylistSuggestions();
												
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        if(inputManager != null)
	                        	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                        				
	                        if(mtxtFilterPlaylist != null)
	                        	mtxtFilterPlaylist.dismissDropDown();
																
							eventHandled = true;
						}
						catch(Exception ex)
						{
							Log.e("NAP", ex.getMessage() + " Source: Filter Playlist - setOnEditorActionListener");
						}					
					}
					return eventHandled;				
				}
			});
			
			mlstRemoteFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()			
			{
				public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{					
					mLastUserActivity = new Date().getTime();
					
					// When the screen is locked, true is returned so the event is consumed and no
					// context menu opens.
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return true;
					}
					
					if(mRemoteNetwork != null)
					{
						try
						{
							if (mFavouritesMode)
							{
								mPreviousRemoteFolder = "";
								mPreviousRemotePath = ""; 
								
								if(NAPPreferences.getLongTouchMode(mContext))
								{
									ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
									
									// The position is checked against the profile array because
									// the list can be out of step with the stored profiles.
									if(arrProfiles != null && arrProfiles.length != 0 && pPosition < arrProfiles.length)
									{																		
										mFavouritesMode = false;
										setFavouritesIcon();								
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
										connectServerProfile(arrProfiles[pPosition]);									
										return true;
									}						
								}
								else if(!NAPPreferences.getLongTouchMode(mContext))							
								{
									// Entries that begin with ":?dir?:" are folders, and in FTP
									// mode ":?dirlk?:" is also a folder. Returning true when
									// nothing is selected stops the context menu; false lets it
									// open on the selection.
									if (mFTPNetworkMode && mFTPArrayAdapter != null && (mFTPArrayAdapter.getItem(pPosition).startsWith(":?dir?:") || mFTPArrayAdapter.getItem(pPosition).startsWith(":?dirlk?:")))
									{								
										updateFTPFilesSelected(pPosition, false, true);
										mlstRemoteFiles.invalidateViews();
										
										if(mFTPArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else	
										{										
											refreshOptionsMenu();
											return false;
										}														
									}
									else if(!mFTPNetworkMode && mLANArrayAdapter != null && (mLANArrayAdapter.getItem(pPosition).startsWith(":?dir?:")))
									{									
										
											updateRemoteFilesSelected(pPosition, false, true);
											mlstRemoteFiles.invalidateViews();
										
										if(mLANArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else	
										{											
											refreshOptionsMenu();
											return false;
										}									
									}
								}								
							}
							else if(!mFTPNetworkMode && mLANArrayAdapter != null)
							{
								if(NAPPreferences.getLongTouchMode(mContext))
								{
									String tempName = mLANArrayAdapter.getItem(pPosition);
									
									// ".." is the up entry only at position 0. Any entry with that
									// name at another position is treated as a normal file.
									if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
									{								
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE);								
										
										mRemoteNetwork.lanStartRemoteFiles(RemoteNetworkUtils.lanGetUpDirectory(LANArrayAdapter.mCurrentPath), NAPPreferences.getNetworkSongFilterMode(mContext));
										
										return true;
										
									}
									else if(tempName.startsWith(":?dir?:"))
									{									
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);									
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE);
										
										// The directory change runs in an AsyncTask so the network
										// call stays off the UI thread. The busy spinner is shown
										// first and is expected to be hidden when the listing
										// arrives.
										ChangeRemoteDirectoryTask changeRemoteDirectory = new ChangeRemoteDirectoryTask();
										changeRemoteDirectory.execute(pPosition);									
										
										return true;
									}								
								}						
								else
								{			
									// Don't support going up folders in checkbox remote file mode
									if(!NAPPreferences.getLongTouchMode(mContext) && pPosition == 0 && mLANArrayAdapter.getItem(pPosition).equalsIgnoreCase(".."))							
										return true;
									else if(!NAPPreferences.getLongTouchMode(mContext) && (mLANArrayAdapter.getItem(pPosition).startsWith(":?dir?:")))
									{									
										updateRemoteFilesSelected(pPosition, false, true);
										mlstRemoteFiles.invalidateViews();
										
										if(mLANArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else	
										{										
											refreshOptionsMenu();
											return false;
										}									
									}
								}
							}
							else if (mFTPArrayAdapter != null && mFTPNetworkMode)
							{
								if(NAPPreferences.getLongTouchMode(mContext))
								{
									String tempName = mFTPArrayAdapter.getItem(pPosition);
									
									if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
									{
										// The directory is not changed while the current FTP
										// client is downloading, because browsing reuses that
										// client.
										if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
										{										
											showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
											return true;
										}
										else
										{
											pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);										
											
											if(mNetworkBusy != null)
												mNetworkBusy.setVisibility(View.VISIBLE);

											mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, RemoteNetworkUtils.ftpGetUpDirectory(FTPArrayAdapter.mCurrentPath), FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));			
										}																			
										return true;
									}
									else if(tempName.startsWith(":?dir?:") || tempName.startsWith(":?dirlk?:"))
									{									
										if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
										{										
											showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
											return true;
										}
										else
										{										
											pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);										
											
											if(mNetworkBusy != null)
												mNetworkBusy.setVisibility(View.VISIBLE);
																						
											ChangeFTPDirectoryTask changeFTPDirectory = new ChangeFTPDirectoryTask();
											changeFTPDirectory.execute(pPosition);									
										}
										return true;
									}
								}	
								else
								{
									// Don't support going up folders in checkbox remote file mode
									if(!NAPPreferences.getLongTouchMode(mContext) && pPosition == 0 && mFTPArrayAdapter.getItem(pPosition).equalsIgnoreCase(".."))							
										return true;
									else if(!NAPPreferences.getLongTouchMode(mContext) && (mFTPArrayAdapter.getItem(pPosition).startsWith(":?dir?:") || mFTPArrayAdapter.getItem(pPosition).startsWith(":?dirlk?:")))
									{
										
										updateFTPFilesSelected(pPosition, false, true);
										mlstRemoteFiles.invalidateViews();						
										
										if(mFTPArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else
										{										
											refreshOptionsMenu();
											return false;
										}									
									}
								}
							}											
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "RemoteFiles - onItemLongClick");
						}
					}
					
					// Reached when no branch above consumed the event, including when
					// mRemoteNetwork is null. Selection is toggled and false lets the context menu
					// open.
					if(mFTPNetworkMode == false)							
						updateRemoteFilesSelected(pPosition, false, false);
					else
						updateFTPFilesSelected(pPosition, false, false);
					
					mlstRemoteFiles.invalidateViews();						
					refreshOptionsMenu();							
					
					return false;
				}
			});
						
			mlstRemoteFiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					mLastUserActivity = new Date().getTime();
					
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return;
					}
					
					try
					{
						// In long touch mode a short tap only selects, and a long press navigates.
						// Checkbox mode uses the reverse mapping.
						if(NAPPreferences.getLongTouchMode(mContext))
						{
							if(!mFTPNetworkMode)
								updateRemoteFilesSelected(pPosition, true, true);
							else
								updateFTPFilesSelected(pPosition, true, true);
							
							mlstRemoteFiles.invalidateViews();
							refreshOptionsMenu();
						}						
						else if (mFavouritesMode)
						{
							// Remove previous path
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = "";
							
							ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
							
							if(arrProfiles != null && arrProfiles.length != 0 && pPosition < arrProfiles.length)
							{																		
								mFavouritesMode = false;
								setFavouritesIcon();								
								pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
								connectServerProfile(arrProfiles[pPosition]);									
							}												
						}
						else if(!mFTPNetworkMode && mLANArrayAdapter != null && mRemoteNetwork != null)
						{
							try
							{							
								String tempName = mLANArrayAdapter.getItem(pPosition);
								
								if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
								{								
									pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
									
									if(mNetworkBusy != null)
										mNetworkBusy.setVisibility(View.VISIBLE);		
									
									mRemoteNetwork.lanStartRemoteFiles(RemoteNetworkUtils.lanGetUpDirectory(LANArrayAdapter.mCurrentPath), NAPPreferences.getNetworkSongFilterMode(mContext));									
									
									return;
									
								}
								else if(tempName.startsWith(":?dir?:"))
								{									
									pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
									
									if(mNetworkBusy != null)
										mNetworkBusy.setVisibility(View.VISIBLE);							
									
									ChangeRemoteDirectoryTask changeRemoteDirectory = new ChangeRemoteDirectoryTask();
									changeRemoteDirectory.execute(pPosition);
									return;
								}								
							}
							catch(Exception ex)
							{
								showErrorDialog(ex, "RemoteFiles - onItemLongClick");
							}

							// A tap on a file, or on a folder whose navigation threw, falls
							// through to a selection toggle.
							updateRemoteFilesSelected(pPosition, true, true);
							mlstRemoteFiles.invalidateViews();	
							refreshOptionsMenu();							
						}
						else if(mFTPNetworkMode && mFTPArrayAdapter != null && mRemoteNetwork != null)
						{
							try
							{			
								String tempName = mFTPArrayAdapter.getItem(pPosition);
								
								if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
								{
									if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
									{										
										showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
										return;
									}
									else
									{									
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE); 	
										
										mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, RemoteNetworkUtils.ftpGetUpDirectory(FTPArrayAdapter.mCurrentPath), FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
										
										return;
									}
								}
								else if(tempName.startsWith(":?dir?:") || tempName.startsWith(":?dirlk?:"))
								{									
									if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
									{										
										showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
										return;
									}
									else
									{
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE);
										
										ChangeFTPDirectoryTask changeFTPDirectory = new ChangeFTPDirectoryTask(); 
										changeFTPDirectory.execute(pPosition);
										
										return;
									}									
								}
								
							}
							catch(Exception ex)
							{
								showErrorDialog(ex, "RemoteFiles - onItemLongClick");
							}

							updateFTPFilesSelected(pPosition, true, true);
							mlstRemoteFiles.invalidateViews();	
							refreshOptionsMenu();							
						}											
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Remote Files - onItemLongClick");
					}

				}
			});
			
			mtxtIPAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					try
					{
						if(mtxtIPAddress.getAdapter() != null && mtxtIPAddress.getAdapter().getItem(position) != null && mtxtIPAddress.getAdapter().getItem(position).equals("[Clear Text]"))
						{						
							mtxtIPAddress.setText("");
						}								
					}
					catch(Exception ex)
					{
						Log.e("NAP", ex.getMessage() + " Source: IP Address - setOnItemClickListener");
					}										
				}
			});
			
			mtxtIPAddress.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{
					try
					{
						if(mtxtIPAddress != null)
						{
							int prevSelectionStart = mtxtIPAddress.getSelectionStart();
							int prevSelectionEnd = mtxtIPAddress.getSelectionEnd();
							
							// On Gingerbread and below the text is set again before the dropdown is shown
							if(!AndroidVersions.isAboveGingerbread())							
								mtxtIPAddress.setText(mtxtIPAddress.getText());
								
							mtxtIPAddress.setSelection(prevSelectionStart, prevSelectionEnd);							
							mtxtIPAddress.showDropDown();							
						}																								
					}
					catch(Exception ex)
					{							
						Log.e("NAP", ex.getMessage() + " Source: IP Address - setOnClickListener");
					}	
				}
			});
			
			mtxtIPAddress.addTextChangedListener(new TextWatcher() 
			{				
				
				public void onTextChanged(CharSequence pChars, int start, int before, int count) 
				{
					mLastUserActivity = new Date().getTime();
					
				}								
	            
	            public void beforeTextChanged(CharSequence pChars, int start, int count, int after) 
	            {
	            }

	            public void afterTextChanged(Editable pEditable) 
	            {
	  	    				
	            }
	        });

			
			mtxtIPAddress.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean retVal = false;
					
					if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) 
					{
						try
						{
							// The connect button is clicked in code, so the IME action and the
							// button follow the same path.
							if(mbtnConnectNetworkButton != null)	
								mbtnConnectNetworkButton.performClick();						
							
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        if(inputManager != null)
	                        	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                        
	                        mtxtIPAddress.dismissDropDown();
							
							retVal = true;
						}
						catch(Exception ex)
						{							
							Log.e("NAP", ex.getMessage() + " ");
						}					
					}
					
					return retVal;
				}
			});
			
			mbtnConnectNetworkButton.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{							
					mLastUserActivity = new Date().getTime();
					
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
					
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return;
					}
					
					try
					{
						mFavouritesMode = false;
						setFavouritesIcon();	
						mPreviousRemoteFolder = "";
						mPreviousRemotePath = ""; 
						
						if(!mFTPNetworkMode && mtxtIPAddress != null && mRemoteNetwork != null)
						{														
							String address =  mtxtIPAddress.getText().toString();
							
							if(address.equalsIgnoreCase(""))
								mRemoteNetwork.lanStartRemoteFiles("smb://", NAPPreferences.getNetworkSongFilterMode(mContext));
							else								
							{
								mRemoteNetwork.lanStartRemoteFiles(address, NAPPreferences.getNetworkSongFilterMode(mContext));
								
								NAPPreferences.setLANLastAddress(mContext, address);
								populateAddressSuggestions();   
								
								// Finished taking address.. hide keyboard
								InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(inputManager != null)
                                	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
						else if(mFTPNetworkMode && mtxtIPAddress != null && mRemoteNetwork != null) 
						{						
							String address =  mtxtIPAddress.getText().toString();
							
							// A new FTP connection is refused during a transfer. The message says
							// a disconnect first is allowed, and downloads carry on after it.
							if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
							{
								showDialog("You can not change FTP directories while the current FTP client is downloading. If you wish to connect to another server, please disconnect the current server first (any downloads will still continue).", "FTP");
							}
							else if(address.trim().equalsIgnoreCase(""))
							{
								showDialog("FTP address can not be empty.", "FTP Error");
							}
							else
							{							
								mRemoteNetwork.ftpStartConnect(address, NAPPreferences.getNetworkSongFilterMode(mContext));
                                NAPPreferences.setFTPLastAddress(mContext, address);
                                populateAddressSuggestions();

                                // Finished taking address.. hide keyboard
                                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(inputManager != null)
                                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Connect - onClick");					
					}				
				}			
			});
				
			mllTouchToDiscoverNetwork.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{
					mLastUserActivity = new Date().getTime();
					
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
					
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return;
					}
					
					try
					{
						if(!mFTPNetworkMode && mRemoteNetwork != null)
						{
							mRemoteNetwork.lanStartRemoteFiles("smb://", NAPPreferences.getNetworkSongFilterMode(mContext));
						}
						else if(mFTPNetworkMode)
						{										
							Intent newSPIntent = new Intent(mContext, ServerProfileActivity.class);
	                		newSPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
							// In FTP mode the discover area opens server profiles with request
							// code 17 instead of scanning.
							startActivityForResult(newSPIntent, 17);
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Discover Network - onClickListener");
					}
				}			
			});		
			
			if(btnExit != null)
			{
				btnExit.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
																	
						// The exit checks go in order: a running transfer, then a playing song
						// that has no remembered stop choice. Only when neither applies does exit
						// go ahead directly.
						if(mRemoteNetwork != null && mRemoteNetwork.isTransferring())							
							showConfirmTransferForceExitDialog();
						else if(mHasCurrentSong && mCurrentSongPlaying && !NAPPreferences.getRememberStopPlayingSongOnClose(mContext))
							showConfirmStopPlayingDialog();
						else						
						{
							// STOP is sent only if the player service is running, and either the
							// stop-on-close preference is set or nothing is playing.
							if(DeviceInfo.isPlayerServiceRunning(mContext) && mContext != null && (NAPPreferences.getStopPlayingSongOnClose(mContext) || (!mHasCurrentSong || (mHasCurrentSong && !mCurrentSongPlaying))))
							{							
								Intent stopAllIntent = new Intent(mContext, PlayerManager.class);
								stopAllIntent.setAction("STOP");
								startService(stopAllIntent);
							}							
							finish();
						}							
					}			
				});
			}
			
			
			if(btnOpenFileBrowser != null)
			{
				if(DeviceInfo.isScreenLarge(mContext))
					btnOpenFileBrowser.setVisibility(View.VISIBLE);
				else
					btnOpenFileBrowser.setVisibility(View.GONE);
					
				btnOpenFileBrowser.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{									
						try
						{
							mLastUserActivity = new Date().getTime();							
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
							
							Intent openBrowser = new Intent(mContext, FileBrowserActivity.class);
							openBrowser.putExtra("StartupPath", "");
							openBrowser.putExtra("Filter", 3);
		    				openBrowser.putExtra("SelectMode", 1);
		    				openBrowser.putExtra("FileMode", 4);
		    				openBrowser.putExtra("Title", "File Browser");	        				
		    				openBrowser.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
		    				openBrowser.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
		    				startActivityForResult(openBrowser, 6);
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "btnOpenFileBrowser");
						}			
					}			
				});
			}			
			
			if(btnFavourites != null)
			{
				// Safety check
				if( !ServerProfileManager.isLoaded())
					ServerProfileManager.load();
				
				ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
				
				if(arrProfiles != null && arrProfiles.length != 0)
					btnFavourites.setVisibility(View.VISIBLE);
				else
					btnFavourites.setVisibility(View.GONE);
						
				btnFavourites.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{																	
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
						
						if(DeviceInfo.isScreenLocked(mContext))
						{
							showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
							return;
						}
						
						try
						{
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = ""; 
							
							// Switching favourites mode in either direction empties both adapters
							// and disconnects an FTP session, so no remote listing is left mixed
							// with the profile list.
							if (mFavouritesMode)
							{
								mFavouritesMode = false;
								setFavouritesIcon();								
								
								if(mFTPArrayAdapter != null)
								{
									mFTPArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
									
									if(mRemoteNetwork != null && mNetworkConnected)
										mRemoteNetwork.ftpStartDisconnect();									
								}									
								
								if(mLANArrayAdapter != null)
								{
									mLANArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mLANArrayAdapter);
								}									
								
								if (mllTouchToDiscoverNetwork != null)								
									mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
								
								if(mtxtTouchToDiscoverNetwork != null)
									mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
														
								if(mbtnAddSongsNetwork != null)									
									mbtnAddSongsNetwork.setVisibility(View.GONE);
								
								if(mbtnDownloadNetwork != null)
									mbtnDownloadNetwork.setVisibility(View.GONE);
							}
							else
							{
								mFavouritesMode = true;
								setFavouritesIcon();
								
								if(mFTPArrayAdapter != null)
								{
									mFTPArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
									
									if(mRemoteNetwork != null && mNetworkConnected)
										mRemoteNetwork.ftpStartDisconnect();										
								}	
								
								
								if(mLANArrayAdapter != null)
								{
									mLANArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mLANArrayAdapter);
								}									
								
								populateServerProfiles();	
							}
							
							refreshOptionsMenu();							
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "btnFavourites - onClick");							
						}
					}	
				});
			}	
			
			if(btnFTPDisconnect != null)
			{							
				btnFTPDisconnect.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{				
						try
						{
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = ""; 
							
							if(mFTPArrayAdapter != null)
							{
								if(mRemoteNetwork != null && mRemoteNetwork.ftpHasClient())
								{
									mRemoteNetwork.ftpStartDisconnect();
								}
								else
								{
									// With no FTP client the disconnect button has no use and
									// hides itself.
									pView.setVisibility(View.GONE);									
								}								
							}																				
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "btnFTPDisconnect - onClick");							
						}
					}			
				});
			}		
			
			if(btnNetworkM != null)
			{
				if(mFTPNetworkMode)
				{
					btnNetworkM.setImageDrawable(SkinManager.getFTPMode());					
					mtxtIPAddress.setHint(R.string.ftp_hint);
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp); 
				}
				else
				{
					btnNetworkM.setImageDrawable(SkinManager.getLANMode());
					mtxtIPAddress.setHint(R.string.lan_hint);
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
				}	    		
				
				btnNetworkM.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						showNetworkModeDialog();
					}			
				});
			}		
			
			try
			{
				ActionBar actionBarComp = this.getSupportActionBar();
				actionBarComp.setDisplayHomeAsUpEnabled(true); // Show the Up button in the action bar.				
				
				// The skin sets the up indicator and icon. A missing support action bar is only
				// logged.
				actionBarComp.setHomeAsUpIndicator(SkinManager.getTitleBarHomeButton());				
				actionBarComp.setIcon(SkinManager.getTitleBarAppIcon());
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: Actionbar Home Button");
			}

		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "initializeInterface");
		}		
	} //! The reflection method for the pointer count for multi-touch detection
	
	/**
	 * This sets the locked flag before changing any UI, so touch dispatch is gated even if a later
	 * step throws. Any failure is reported through the error dialog.
	 */
	private void lockInterface()
	{
		try
		{
			mInterfaceLocked = true;
			
			if(mLockView!= null)
			{
				mLockView.setVisibility(View.GONE);
			}
	
			// The window flag and the system UI call are each wrapped separately, so a failure in
			// one still lets the toast and the haptic feedback run.
			try {
	            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
	            					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} catch (Exception e3) {
				Log.e("NAP", e3.getMessage() + " ");
			}	

		    try
		    {
				View tabhost = findViewById(R.id.tabhost);	            	
		    	// setSystemUiVisibility is called through reflection. At target level 19 and
		    	// above, 4098 is passed. Below that, 2 is passed. Errors here are silently
		    	// ignored.
		    	Method systemUIMethod = View.class.getMethod("setSystemUiVisibility", int.class);
		            	
		        if(AndroidVersions.isTargetLevelOrAbove(19))
		        	systemUIMethod.invoke(tabhost, 4098);
		        else
		            systemUIMethod.invoke(tabhost, 2);
		    }
            catch (Exception e) 
            {
            }
			
			Toast toast = Toast.makeText(mContext, "Interface Locked.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			View tabhost = findViewById(R.id.tabhost);
			
			if(tabhost != null)
				tabhost.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "lockInterface");
		}
	}
	
	private void unlockInterface()
	{
		try
		{
			mInterfaceLocked = false;
			
			if(mLockView != null)
			{
				mLockView.setVisibility(View.GONE);
			}
			
			// Unlocking counts as user activity.
			mLastUserActivity = new Date().getTime();
	
	        try
	        {
	            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        } catch (Exception e3)
	        {
	            Log.e("NAP", e3.getMessage() + " ");
	        }

		    try
		    {
				View tabhost = findViewById(R.id.tabhost);	            	
		    	Method systemUIMethod = View.class.getMethod("setSystemUiVisibility", int.class);
		            	
	            // Passing 0 clears every flag that was set when locking.
	            systemUIMethod.invoke(tabhost, 0);
            }
            catch (Exception e) 
            {
            }
		    	
			Toast toast = Toast.makeText(mContext, "Interface Unlocked.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			View tabhost = findViewById(R.id.tabhost);
			
			if(tabhost != null)
				tabhost.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "unlockInterface");
		}
	}
	
	/**
	 * The true argument selects the back button hint "Hold to Unlock". False selects the swipe
	 * hint.
	 */
	private void interfaceLockedMessage(boolean pBackButtonMessage)
	{
		if(pBackButtonMessage)
		{
			Toast toast = Toast.makeText(mContext, "Interface Locked. Hold to Unlock.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(mContext, "Interface Locked. Swipe to Unlock.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * This returns the unlock swipe distance: four thirds of the smaller of the width and height
	 * thresholds. It falls back to 100 on error.
	 */
	private int getSwipeSmallestRequiredDimension()
	{
		int screenRequiredDimension = 100;
		try
		{
			int screenHeightSwipeDistance 		= getSwipeRequiredHeight();
			int screenWidthSwipeDistance 		= getSwipeRequiredWidth();
			screenRequiredDimension 			= screenHeightSwipeDistance * 4 / 3;
			int screenRequiredDimensionWidth 	= screenWidthSwipeDistance * 4 / 3;
			
			if(screenRequiredDimensionWidth < screenRequiredDimension)
				screenRequiredDimension = screenRequiredDimensionWidth;
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getSwipeSmallestRequiredDimension");
			screenRequiredDimension = 100;
		}
			
		return screenRequiredDimension;
	}
	
	private int getSwipeRequiredHeight()
	{
		int screenHeightSwipeDistance = 100;
		try
		{
			ViewConfiguration vc = ViewConfiguration.get(mContext);
	        int mSlop = vc.getScaledTouchSlop();
	        DisplayMetrics displaymetrics = new DisplayMetrics();
   	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
   	        wm.getDefaultDisplay().getMetrics(displaymetrics);
            screenHeightSwipeDistance = displaymetrics.heightPixels;
            
	        // A reported dimension of 0 falls back to twice the touch slop. Otherwise a quarter of
	        // the dimension is used. Either way the result is capped at 300.
	        if(screenHeightSwipeDistance != 0)
	            screenHeightSwipeDistance /= 4;
	        else
	            screenHeightSwipeDistance = mSlop*2;
            
	        if(screenHeightSwipeDistance > 300)
	            screenHeightSwipeDistance = 300;
	        	
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getSwipeWipeRequiredHeight");
			screenHeightSwipeDistance = 100;
		}
			
		return screenHeightSwipeDistance;
	}
	
	private int getSwipeRequiredWidth()
	{
		int screenWidthSwipeDistance = 100;
		try
		{
			ViewConfiguration vc = ViewConfiguration.get(mContext);
	        int mSlop = vc.getScaledTouchSlop();
	        DisplayMetrics displaymetrics = new DisplayMetrics();
   	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
   	        wm.getDefaultDisplay().getMetrics(displaymetrics);
            screenWidthSwipeDistance = displaymetrics.widthPixels;
            
	        if(screenWidthSwipeDistance != 0)
	            screenWidthSwipeDistance /= 4;
	        else
	            screenWidthSwipeDistance = mSlop*2;
            
	        if(screenWidthSwipeDistance > 300)
		        screenWidthSwipeDistance = 300;
	        	
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getSwipeRequiredWidth");
			screenWidthSwipeDistance = 100;
		}
			
		return screenWidthSwipeDistance;
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) 
	{
		boolean usedMultiTouch = false;
        
		try
		{
		    // The pointer count method is looked up once and cached. Only the pointer count is
		    // obtained through reflection. If the lookup or call fails, the exception is swallowed
		    // and the touch is treated as single touch.
		    if(mPointerMethod == null)
		    {
		    	if(AndroidVersions.isTargetLevelOrAbove(5))
		    	{
        			mPointerMethod = MotionEvent.class.getMethod("getPointerCount", new Class[] {});
		    	}
		    }
		
	        if(mPointerMethod != null)
	            if((Integer) mPointerMethod.invoke(event, (Object[]) null) > 1)
	            	usedMultiTouch = true;
	    } catch(Exception ex) {}
	        
        // If the interface is currently locked, the only behavior we allow here is
        // the interface unlock behavior.
        if(mInterfaceLocked && 
        		NAPPreferences.getAllowInterfaceLock(mContext))
        {
        	// A second finger cancels any gesture in progress. The down position is reset to the
        	// Float.MAX_VALUE sentinel, so the next ACTION_UP cannot count as a swipe.
        	if(usedMultiTouch)
        	{
        		mTouchDownValueX 	= Float.MAX_VALUE;
                mTouchDownValueY 	= Float.MAX_VALUE;
        	
                if(mLockView!= null)
                {
        			mLockView.setVisibility(View.GONE);
        		}
        	}
        	else
        	{
	            if(event.getAction() == MotionEvent.ACTION_UP)
	            {
	            	if(mLockView!= null)
	            	{
	    				mLockView.setVisibility(View.GONE);
	    			}
	            	
	            	ViewConfiguration vc = ViewConfiguration.get(mContext);
	            	vc.getScaledTouchSlop();
	            	float deltaX 			= event.getRawX() - mTouchDownValueX;
	            	float deltaY 			= event.getRawY() - mTouchDownValueY;
	            	DisplayMetrics displaymetrics = new DisplayMetrics();
	       	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	       	        wm.getDefaultDisplay().getMetrics(displaymetrics);
	                int smallestScreenRequiredDimension = getSwipeSmallestRequiredDimension();
	            	
		            // An unlock needs a recorded down position and travel along either axis of at
		            // least the smallest required dimension. For example, on a 1080x1920 screen
		            // the width threshold is 270 and the height threshold is capped at 300. That
		            // gives 270*4/3 = 360 and 300*4/3 = 400, so 360 pixels are needed.
		            if(mTouchDownValueX != Float.MAX_VALUE
		            		&& mTouchDownValueY != Float.MAX_VALUE
			            	&& (Math.abs(deltaX) >= smallestScreenRequiredDimension || Math.abs(deltaY) >= smallestScreenRequiredDimension))
		            {
		            	// The swipe was long enough, so unlock the interface
		            	unlockInterface();
		            }
		            else
		            {
		            	// Leave the interface locked, but display message which lets the user know how to unlock the interface
		            	interfaceLockedMessage(false);
		            }
		            
		            // The sentinel is restored after every up, so a stray up with no matching down
		            // shows the hint message instead of unlocking.
		            mTouchDownValueX 	= Float.MAX_VALUE;
                    mTouchDownValueY 	= Float.MAX_VALUE;
	            }
	            else if(event.getAction() == MotionEvent.ACTION_DOWN)
	            {
		            // The down position is stored in raw screen coordinates, because the lock view
		            // draws its outer circle where the finger landed.
		            mTouchDownValueX 	= event.getRawX();
		            mTouchDownValueY 	= event.getRawY();
		            
		            if(mLockView!= null)
		            {
		            	mLockView.setOuterDrawPosition(event.getRawX(), event.getRawY());
	    				mLockView.setVisibility(View.VISIBLE);
	    			}
	            }
	            else if(event.getAction() == MotionEvent.ACTION_MOVE)
	            {
	            	if(mTouchDownValueX != Float.MAX_VALUE
		            		&& mTouchDownValueY != Float.MAX_VALUE)
	            	{
		            	if(mLockView!= null)
		            	{
		            		// The inner circle grows with the larger of the two axis distances,
		            		// which matches the either-axis rule used to unlock on up.
		            		float deltaX = Math.abs(event.getRawX() - mTouchDownValueX);
		            		float deltaY = Math.abs(event.getRawY() - mTouchDownValueY);
		            		
		            		float biggest = deltaX;
		            		if(deltaX < deltaY)
		            			biggest = deltaY;
		            		
		            		mLockView.setInnerDrawRadius(biggest);
		    				mLockView.setVisibility(View.VISIBLE);
		    			}
	            	}
	            }
	            else if(event.getAction() == MotionEvent.ACTION_CANCEL)
	            {
	            	if(mLockView!= null)
	            	{
	    				mLockView.setVisibility(View.GONE);
	    			}
	            	
	            	mTouchDownValueX 	= Float.MAX_VALUE;
	                mTouchDownValueY 	= Float.MAX_VALUE;
	            }
        	}
            
            // While locked, the event is always consumed and never passed to super, so no button
            // below can be pressed.
            return true;
        }
        else
        {
	        // If no gesture feature is enabled, the event is passed straight through and only the
	        // activity time is recorded. Interface lock counts as a gesture feature only when it
	        // is allowed and not already locked.
	        if(!NAPPreferences.getSwipeToChangeSong(mContext)
	        		&& !NAPPreferences.getAllowLongTouchForPlayPause(mContext)
	        		&& (mInterfaceLocked
	        				|| !NAPPreferences.getAllowInterfaceLock(mContext)))
	        {
	        	mLastUserActivity = new Date().getTime();
	        	
	            return super.dispatchTouchEvent(event);
	        }
	        
	        mLastUserActivity = new Date().getTime();
	        
	        // If the user waits too long (10 seconds), we reset the timer for how much time they have spent pressing
	        // another button, and so nothing should happen
	        if((new Date().getTime() - mTouchDownTime) >= 10000)
	        {
	        	mTouchDownTime 		= 0;
	        	mTouchDownValueX 	= Float.MAX_VALUE;
	            mTouchDownValueY 	= Float.MAX_VALUE;
	        }
	
	        if(usedMultiTouch)
	        {
	        	mTouchDownValueX 	= Float.MAX_VALUE;
	            mTouchDownValueY 	= Float.MAX_VALUE;
        		mTouchDownTime 		= 0;
	        	
	        	if(mLockView!= null)
	            {
	    			mLockView.setVisibility(View.GONE);
	    		}
	        }
	        else 
	        {        	
	            // The gestures on ACTION_UP are checked in a fixed order: horizontal swipe changes
	            // the song, vertical swipe locks, and a long touch toggles play/pause. All three
	            // apply only on the first tab.
	            if(event.getAction() == MotionEvent.ACTION_UP)
	            {
	            	// If long touch is preferred over swipe, the long touch is handled by looking at the time when
	            	// up is hit. If its more than 500 ms, and less than a tap, the play button is hit 
	                TabHost tabhost 					= (TabHost) findViewById(R.id.tabhost);
	            	DisplayMetrics displaymetrics 		= new DisplayMetrics();
	       	        WindowManager wm 					= (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	       	        wm.getDefaultDisplay().getMetrics(displaymetrics);
	       	        int screenWidthSwipeDistance 		= getSwipeRequiredWidth();
	       	        int screenHeightSwipeDistance 		= getSwipeRequiredHeight();
	       	        
		            if(mTouchDownValueX != Float.MAX_VALUE
		            		&& mTouchDownValueY != Float.MAX_VALUE)
		            { 
	            		// Analyze up and down values to check for horizontal or vertical
	            		// swipe
		            	float deltaX 			= event.getRawX() - mTouchDownValueX;
		            	float deltaY 			= event.getRawY() - mTouchDownValueY;

	            		// A horizontal swipe must be mostly horizontal and longer than a quarter
	            		// of the screen width, capped at 300 pixels. For example, a width of 720
	            		// gives a threshold of 180.
	            		if(NAPPreferences.getSwipeToChangeSong(mContext)
	                    		&& (Math.abs(deltaX) > Math.abs(deltaY))
	                    		&& (Math.abs(deltaX) > screenWidthSwipeDistance)
	                    		&& tabhost != null
	                            && tabhost.getCurrentTab() == 0) 
		            	{
				            // Reset up and down values, in case something good happened
				            mTouchDownValueX 	= Float.MAX_VALUE;
				            mTouchDownValueY 	= Float.MAX_VALUE;
			            	mTouchDownTime 		= 0;
				            
		            		// Send next/previous song intent value based on swipe direction
		                    if (deltaX < 0) 
		                    {
		                    	Intent newIntent = new Intent(mContext, PlayerManager.class);
		    					newIntent.setAction("PREVIOUS");
		    					startService(newIntent);
		    					
		    					if(mbtnChangeNavigationMode != null)
		    						mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		    					
		                        return true;
		                    } 
		                    else 
		                    {
		                    	Intent newIntent = new Intent(mContext, PlayerManager.class);
		    					newIntent.setAction("NEXT");
		    					startService(newIntent);
		    					
		    					if(mbtnChangeNavigationMode != null)
		    						mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		    					
		                        return true;
		                    }	            		
	            		}
	            		else if(NAPPreferences.getAllowInterfaceLock(mContext) 
	                    		&& (Math.abs(deltaX) < Math.abs(deltaY))
	                    		&& (Math.abs(deltaY) > screenHeightSwipeDistance)
	            				&& tabhost != null
	                            && tabhost.getCurrentTab() == 0)
	            		{
			            	// Reset up and down values, in case something good happened
			            	mTouchDownValueX 	= Float.MAX_VALUE;
			            	mTouchDownValueY 	= Float.MAX_VALUE;
			            	mTouchDownTime 		= 0;
			            	
			            	lockInterface();
			            	
		            		return true;
	            		}
	            		else if(NAPPreferences.getAllowLongTouchForPlayPause(mContext) 
	                    		&& mTouchDownTime != 0
	                    		&& Math.abs(deltaX) < screenWidthSwipeDistance
	                    		&& Math.abs(deltaY) < screenHeightSwipeDistance
				            	&& tabhost != null
	                            && tabhost.getCurrentTab() == 0)
	            		{
			            	mTouchDownValueX 	= Float.MAX_VALUE;
			            	mTouchDownValueY 	= Float.MAX_VALUE;
			            	
			            	// Don't allow the long touch button to process if the touch was on the fast forward
			            	// or rewind button
			            	int[] arrScreenPos 					= new int[2];
			            	// The transport buttons keep their own tap handling. An up over fast
			            	// forward, rewind, play, next or previous is passed through to the
			            	// button and never becomes a long touch. Fast forward, rewind and play
			            	// are assumed to be non-null here.
			            	mbtnFastForward.getLocationOnScreen(arrScreenPos);
			            	RectF recScreenPos					= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+mbtnFastForward.getWidth(), arrScreenPos[1]+mbtnFastForward.getHeight());

			            	if(recScreenPos.contains(event.getRawX(), event.getRawY())) 
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
			            	
			            	mbtnRewind.getLocationOnScreen(arrScreenPos);
			            	RectF recScreenPos1					= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+mbtnRewind.getWidth(), arrScreenPos[1]+mbtnRewind.getHeight());

			            	if(recScreenPos1.contains(event.getRawX(), event.getRawY())) 
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
			            	
			            	mbtnPlaySong.getLocationOnScreen(arrScreenPos);
			            	RectF recScreenPos2					= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+mbtnPlaySong.getWidth(), arrScreenPos[1]+mbtnPlaySong.getHeight());

			            	if(recScreenPos2.contains(event.getRawX(), event.getRawY())) 
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
			            	
			            	Button btnNextButton = (Button) findViewById(R.id.btnNext);
			            	Button btnPrevButton = (Button) findViewById(R.id.btnPrevious);
			            	
			            	if(btnNextButton != null)
			            	{
				            	btnNextButton.getLocationOnScreen(arrScreenPos);
				            	RectF recScreenPos3	= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+btnNextButton.getWidth(), arrScreenPos[1]+btnNextButton.getHeight());
	
				            	if(recScreenPos3.contains(event.getRawX(), event.getRawY())) 
				            	{
					            	mTouchDownTime = 0;
				            		return super.dispatchTouchEvent(event);
				            	}
			                }
			            	
			            	if(btnPrevButton != null)
			            	{
				            	btnPrevButton.getLocationOnScreen(arrScreenPos);
				            	RectF recScreenPos3	= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+btnPrevButton.getWidth(), arrScreenPos[1]+btnPrevButton.getHeight());
	
				            	if(recScreenPos3.contains(event.getRawX(), event.getRawY())) 
				            	{
					            	mTouchDownTime = 0;
				            		return super.dispatchTouchEvent(event);
				            	}
			                }
				            
				            // Handle the case where a tap is a tap, and not a long tap. If its
				            // less than 500 ms between down and up, its a single pass through
				            // motion event to be handled as by the navigation item
			            	if((new Date().getTime() - mTouchDownTime) < 500)
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
				            
				            // Perform long tap feedback when play/pause key performed by long touch
			            	mTouchDownTime = 0;
				            if(mbtnChangeNavigationMode != null)
				            	mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				            
				            // Switch the play/pause button to the correct state for current song playing/paused
				            if(mbtnPlaySong != null && mHasCurrentSong)
				            {
				            	if(mCurrentSongPlaying)
				            	{
				            		mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
				            		mCurrentSongPlaying = false;
				            	}
				            	else
				            	{
				            		mbtnPlaySong.setBackgroundDrawable(SkinManager.getPause());
				            		mCurrentSongPlaying = true;
				            	}
				            }

			            	Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
							startService(newIntent);
			            	
			            	return true;
	            		}
	            		else
	            		{
				            // If the current motion is more of a tap (ie can't determine the direction, reset values)
				            mTouchDownValueX 	= Float.MAX_VALUE;
				            mTouchDownValueY 	= Float.MAX_VALUE;
	            		}	            		
		            }
		            else
		            {
		            	// If we don't know what the initial down position was, we have to reset values and finish event
		            	mTouchDownValueX 	= Float.MAX_VALUE;
		                mTouchDownValueY 	= Float.MAX_VALUE;
		            }
	            }
	            else if(event.getAction() == MotionEvent.ACTION_DOWN)
	            {
		            mTouchDownValueX 	= event.getRawX();
		            mTouchDownValueY 	= event.getRawY();
		            // The down time is recorded only outside the locked mode. It marks a pending
		            // press for the long-touch and staleness checks.
		            mTouchDownTime 		= new Date().getTime();
	            }
	            else if(event.getAction() == MotionEvent.ACTION_CANCEL)
	            {
	            	mTouchDownValueX 	= Float.MAX_VALUE;
	                mTouchDownValueY 	= Float.MAX_VALUE;
	            	mTouchDownTime 		= 0;
	            }
	        }
	        
	        return super.dispatchTouchEvent(event);
        }
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean eventHandled 	= true;
		boolean touchScreenDevice = true;
	    // The touchscreen type, not the orientation, is read here, despite the variable name.
	    // NOTOUCH and UNDEFINED both disable the d-pad mapping.
	    int orientation = getResources().getConfiguration().touchscreen;

	    if ((orientation == Configuration.TOUCHSCREEN_NOTOUCH) 
	    		|| (orientation  == Configuration.TOUCHSCREEN_UNDEFINED)) 
	    {
	    	touchScreenDevice = false;
	    }

		if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("SEEK_ADJUST");
			// The seek adjustment is in the player's units. Right seeks forward by 1000 and left
			// seeks back by 1200, so the two are not symmetric.
			newIntent.putExtra("SEEK_ADJUST", 1000);
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("SEEK_ADJUST");
			newIntent.putExtra("SEEK_ADJUST", -1200);
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("NEXT");
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("PREVIOUS");
			startService(newIntent);
		}
		else
			eventHandled = super.dispatchKeyEvent(event);
		
		return eventHandled;
	}
    
    /**
     * This maps a volume key action code to a player service request: 0 toggles play/pause, 1 goes
     * to the next song, 2 to the previous song, 3 and 4 seek by +5000 and -6000, 5 restarts at 0
     * and plays, and 6 changes the volume. Any other code, or a null context, does nothing.
     * pVolumeUp is read only for code 6.
     */
    public static void doVolumeKeyAction(
    		Context pContext,
    		int pAction,
    		boolean pVolumeUp)
    {
        if(pContext != null)
        {
	        if(pAction == 0) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 3) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK_ADJUST");
				newIntent.putExtra("SEEK_ADJUST", 5000);
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 4) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK_ADJUST");
				newIntent.putExtra("SEEK_ADJUST", -6000);
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 5) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				// The seek to 0 is sent before the play request, so playback starts from the
				// beginning.
				newIntent.setAction("SEEK");
				newIntent.putExtra("SEEK", 0);
				pContext.startService(newIntent);
		    	
		    	Intent newIntentPlay = new Intent(pContext, PlayerManager.class);
				newIntentPlay.setAction("PLAY");
				pContext.startService(newIntentPlay);
	        } 
	        else if(pAction == 1) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("NEXT");
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 2) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("PREVIOUS");
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 6) 
	        {
	        	AudioManager audioManager 		= (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
	            
	            if (pVolumeUp) 
	            {
	            	// While casting, the volume is changed on the cast device, and the local
	            	// stream and the system volume UI are left untouched.
	            	if(Chromecast.isCasting())
	            		Chromecast.increaseVolume(pContext);
	            	else if (audioManager != null) 
	                {
	                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	                }
	            } 
	            else 
	            {
	            	if(Chromecast.isCasting())
	            		Chromecast.decreaseVolume(pContext);
	                else if (audioManager != null) 
	                {
	                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	                }
	            }	            
	        }
        }
    }

	/**
	 * Records the start of a press and fires long-hold actions. Short presses are left to onKeyUp,
	 * which compares the release time against the stored press time.
	 */
	@Override public boolean onKeyDown(final int iKeyCode, final KeyEvent keyEvent)
	{
		// Every key counts as user activity, including keys that are swallowed below.
		mLastUserActivity = new Date().getTime();

		final TabHost		mTabHost                = (TabHost) findViewById(R.id.tabhost);
		final Intent		iService;
		final AudioManager	audiomanager;

		if (iKeyCode == KeyEvent.KEYCODE_BACK)
		{
			// Only the first down event sets the start time, so auto-repeats keep measuring from
			// the original press.
			if (mBackButtonPressTime == 0)
			{
				mBackButtonPressTime = new Date().getTime();
			}

			if (NAPPreferences.getAllowInterfaceLock(this))
			{
				long                lPressDuration = new Date().getTime() - mBackButtonPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				// Repeated down events reach this check while the key is held, so the lock toggles
				// as soon as 1000 ms have passed. mSuppressKeyUp stops the release from also
				// running the back action.
				if (lPressLongHold)
				{
					// Interface lock
					mInterfaceLocked = !mInterfaceLocked;

					mBackButtonPressTime = 0;
					mSuppressKeyUp = true;

					if (mInterfaceLocked)
					{
						lockInterface();
					} else
					{
						unlockInterface();
					}
				}
			} else
			if (mTabHost != null && mTabHost.getCurrentTab() == 1)
			{
				// Handled when the key is released
			} else
			if (mTabHost != null && mTabHost.getCurrentTab() == 2)
			{
				// Handled when the key is released
			} else
			if (mRemoteNetwork != null && mRemoteNetwork.isTransferring())
			{
				// Clearing the press time makes onKeyUp skip its Back handling, so the dialog is
				// not shown a second time on release.
				mBackButtonPressTime = 0;
				showConfirmTransferExitDialog();
			} else
			{
				return super.onKeyDown(iKeyCode, keyEvent);
			}
		} else
		if (NAPPreferences.getAllowInterfaceLock(mContext) && mInterfaceLocked && (iKeyCode == KeyEvent.KEYCODE_MENU || iKeyCode == KeyEvent.KEYCODE_HOME))
		{
			// Do nothing, suppress the hardware keys
		} else
		{
			// This check reads keyEvent.getKeyCode() rather than iKeyCode. It is not part of the
			// else-if chain, so a matching key still falls through to the checks below.
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
			{
				iService = new Intent(mContext, PlayerManager.class);
				iService.setAction("PAUSE");
		        startService(iService);
			}

			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				if (NAPPreferences.getUseVolumeControls(mContext))
				{
					long lPressDuration = 0;
					final long            lCurrentTime = new Date().getTime();

					// The first down event only records the time. A later auto-repeat with at
					// least 1000 ms elapsed fires the hold action once.
					if (mVolumeUpPressTime == 0)
					{
						mVolumeUpPressTime = new Date().getTime();
					} else
					if (keyEvent.getRepeatCount() > 0)
					{
						lPressDuration = lCurrentTime - mVolumeUpPressTime;
						final boolean       lPressLongHold = lPressDuration >= 1000;

						if (lPressLongHold)
						{
							final int iAction = NAPPreferences.getVolumeUpActionHold(mContext);
							doVolumeKeyAction(this, iAction, true);

							// Resetting the time and setting mSuppressKeyUp keeps the release from
							// firing the short-press action as well.
							mVolumeUpPressTime = 0;
							mSuppressKeyUp = true;
						}
					}
				} else
				{
					// Without custom volume controls, the key adjusts the cast volume or the local
					// music stream directly, and the up event goes to the default handler.
					if (Chromecast.isCasting())
					{
						Chromecast.increaseVolume(mContext);
					} else
					{
						audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
						if (audiomanager != null)
						{
							audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
						}
					}
				}
			} else
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				if (NAPPreferences.getUseVolumeControls(mContext))
				{
					long lPressDuration = 0;
					final long            lCurrentTime = new Date().getTime();

					// Same hold timing as volume up: the first down event records the time, and a
					// repeat at 1000 ms or more fires the hold action.
					if (mVolumeDownPressTime == 0)
					{
						mVolumeDownPressTime = new Date().getTime();
					} else
					if (keyEvent.getRepeatCount() > 0)
					{
						lPressDuration = lCurrentTime - mVolumeDownPressTime;
						final boolean       lPressLongHold = lPressDuration >= 1000;

						if (lPressLongHold)
						{
							final int iAction = NAPPreferences.getVolumeDownActionHold(mContext);
							doVolumeKeyAction(this, iAction, false);

							mVolumeDownPressTime = 0;
							mSuppressKeyUp = true;
						}
					}
				} else
				{
					if (Chromecast.isCasting())
					{
						Chromecast.decreaseVolume(mContext);
					} else
					{
						audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
						if (audiomanager != null)
						{
							audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						}
					}
				}
			} else
			if (iKeyCode == 225 && NAPPreferences.getUseHotButtonControls(mContext))
			{
				// Unlike the volume keys, this branch sets no mSuppressKeyUp. After the hold
				// action, the press time goes back to 0, so the next repeat starts a new timing
				// window from that moment.
				if (mHotButtonDownPressTime == 0)
				{
					mHotButtonDownPressTime = new Date().getTime();
				}

				final long  lPressDuration = new Date().getTime() - mHotButtonDownPressTime;

				if (keyEvent.getRepeatCount() > 0)
				{
					final boolean       lPressLongHold = lPressDuration >= 1000;

					if (lPressLongHold)
					{
						final int iAction = NAPPreferences.getHotButtonActionHold(mContext);
						PlayerControlKeyListener.doKeyAction(this, iAction, false);
						mHotButtonDownPressTime = 0;
					}
				}
			} else
			if (NAPPreferences.getAllowInterfaceLock(mContext) && mInterfaceLocked && (iKeyCode == KeyEvent.KEYCODE_MENU || iKeyCode == KeyEvent.KEYCODE_HOME))
			{
				// Do nothing, suppress the hardware keys
			} else
			{
				return super.onKeyDown(iKeyCode, keyEvent);
			}
		}

		// Every branch that reaches here consumes the key, so the platform default never sees it.
		return true;
	}

	/**
	 * Runs short-press actions, or long-hold actions that onKeyDown has not already handled. It
	 * also resets the press times.
	 */
	@Override public boolean onKeyUp(final int iKeyCode, final KeyEvent keyEvent)
	{
		TabHost     mTabHost;

		boolean lResult;
		// A long hold already acted in onKeyDown. This release is swallowed, and all press times
		// are cleared so the next press starts fresh.
		if (mSuppressKeyUp)
		{
			mSuppressKeyUp = false;

			mVolumeUpPressTime = 0;
			mVolumeDownPressTime = 0;
			mBackButtonPressTime = 0;

			lResult = true;
		} else
		{
			mTabHost = (TabHost) findViewById(R.id.tabhost);

			// A press time of 0 means onKeyDown already dealt with Back (transfer dialog or lock
			// toggle), so the release is ignored.
			if (iKeyCode == KeyEvent.KEYCODE_BACK && mBackButtonPressTime != 0)
			{
				long                lPressDuration = new Date().getTime() - mBackButtonPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (NAPPreferences.getAllowInterfaceLock(this))
				{
					// A long hold toggled the lock on key-down. Returning here stops the release
					// from also navigating back or exiting.
					if (lPressLongHold)
					{
						mBackButtonPressTime = 0;
						return true;
					}
				}

				if (mTabHost != null && mTabHost.getCurrentTab() == 1 && !mInterfaceLocked)
				{
					mBackButtonPressTime = 0;

					// In modes 1, 2, 6, 7 and 9, Back skips navigation and goes straight to the
					// exit checks below. The other modes step back one level through
					// PlayerManager.
					if (mNavigationMode != 2
							&& mNavigationMode != 1
							&& mNavigationMode != 6
							&& mNavigationMode != 7
							&& mNavigationMode != 9)
					{
						if (mbtnChangeNavigationMode != null)
						{
							mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						}

						mMovingPlaylistEntry = false;

						if (mPlaylistArrayAdapter != null)
						{
							mPlaylistArrayAdapter.deselectAll();
						}

						final Intent    iService = new Intent(mContext, PlayerManager.class);

						// Modes 3 and 4 go back to mode 2. Mode 8 goes to 7 and mode 10 goes to 9,
						// each with the selections cleared. Mode 5 uses a dedicated action. Any
						// other mode sends an intent with no action.
						if (mNavigationMode != 4 && mNavigationMode != 3)
						{
							if (mNavigationMode == 5)
							{
								// Go to albums
								iService.setAction("REQUEST_NAVIGATION_SWITCH_BACK_TO_ALBUM_MODE");
							} else
							if (mNavigationMode == 8)
							{
								iService.setAction("REQUEST_NAVIGATION_CHANGE");
								iService.putExtra("REQUEST_NAVIGATION_CHANGE", 7);
								iService.putExtra("NAVIGATION_SELECTION", "");
								iService.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousAlbumSelection = "";
							} else
							if (mNavigationMode == 10)
							{
								iService.setAction("REQUEST_NAVIGATION_CHANGE");
								iService.putExtra("REQUEST_NAVIGATION_CHANGE", 9);
								iService.putExtra("NAVIGATION_SELECTION", "");
								iService.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousAlbumSelection = "";
							}
						} else
						{
							iService.setAction("REQUEST_NAVIGATION_CHANGE");
							iService.putExtra("REQUEST_NAVIGATION_CHANGE", 2);
							iService.putExtra("NAVIGATION_SELECTION", "");
							iService.putExtra("NAVIGATION_SELECTION_ALBUM", "");
							mPreviousAlbumSelection = "";
						}

						startService(iService);
						return true;
					}

					if (!mInterfaceLocked && mRemoteNetwork != null && mRemoteNetwork.isTransferring())
					{
						mBackButtonPressTime = 0;
						showConfirmTransferExitDialog();
						return true;
					}

					if (!mInterfaceLocked)
					{
						mBackButtonPressTime = 0;
						showConfirmExitDialog();
						return true;
					}
				} else
				if (mTabHost != null && mTabHost.getCurrentTab() == 2 && !mInterfaceLocked)
				{
					mBackButtonPressTime = 0;

					if (!mFavouritesMode && !mFTPNetworkMode && mLANArrayAdapter != null && !LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://"))
					{
						if (mbtnConnectNetworkButton != null) { mbtnConnectNetworkButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
						if (mLANArrayAdapter != null)
						{
							LANArrayAdapter.mSelectedIndex = -1;
							for (int iR = 0; iR < LANArrayAdapter.mArrSelected.length; iR++)
							{
								LANArrayAdapter.mArrSelected[iR] = false;
							}
						}

						if (mNetworkBusy != null) { mNetworkBusy.setVisibility(View.VISIBLE); }
						mRemoteNetwork.lanStartRemoteFiles(RemoteNetworkUtils.lanGetUpDirectory(LANArrayAdapter.mCurrentPath), NAPPreferences.getNetworkSongFilterMode(mContext));

						return true;
					} else
					if (!mFavouritesMode && mNetworkConnected && mFTPNetworkMode && mFTPArrayAdapter != null && !FTPArrayAdapter.mCurrentPath.equalsIgnoreCase("/") && !FTPArrayAdapter.mCurrentPath.equalsIgnoreCase(""))
					{
						if (mbtnConnectNetworkButton != null) { mbtnConnectNetworkButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
						// Changing directory is refused while the current FTP client is
						// downloading.
						if (mRemoteNetwork.isFTPTransferringWithCurrentClient())
						{
							showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
							return true;
						}

						if(mFTPArrayAdapter != null)
						{
							FTPArrayAdapter.mSelectedIndex = -1;
							for (int iR = 0; iR < FTPArrayAdapter.mArrSelected.length; iR++)
							{
								FTPArrayAdapter.mArrSelected[iR] = false;
							}
						}

						if (mNetworkBusy != null) { mNetworkBusy.setVisibility(View.VISIBLE); }
						// Unlike the LAN branch, this branch does not return true here. It falls
						// through to the key checks below, and for Back those end in
						// super.onKeyUp.
						mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, RemoteNetworkUtils.ftpGetUpDirectory(FTPArrayAdapter.mCurrentPath), FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
					} else
					{
						if (!mInterfaceLocked && mRemoteNetwork != null && mRemoteNetwork.isTransferring())
						{
							mBackButtonPressTime = 0;
							showConfirmTransferExitDialog();
							return true;
						}

						if (!mInterfaceLocked)
						{
							mBackButtonPressTime = 0;
							showConfirmExitDialog();
							return true;
						}
					}
				} else
				{
					if (!mInterfaceLocked && mRemoteNetwork != null && mRemoteNetwork.isTransferring())
					{
						mBackButtonPressTime = 0;
						showConfirmTransferExitDialog();
						return true;
					}

					// On any other tab, Back closes the activity with no confirmation. When
					// locked, it only shows the lock message.
					if (!mInterfaceLocked)
					{
						mBackButtonPressTime = 0;
						finish();
						return true;
					}

					if (mInterfaceLocked)
					{
						mBackButtonPressTime = 0;
						interfaceLockedMessage(true);
						return true;
					}
				}
			}

			// Menu and Home are swallowed on key-down while locked. On release, the lock message
			// is shown.
			if (NAPPreferences.getAllowInterfaceLock(mContext) && mInterfaceLocked && (iKeyCode == KeyEvent.KEYCODE_MENU || iKeyCode == KeyEvent.KEYCODE_HOME))
			{
				interfaceLockedMessage(false);
				lResult = true;
			} else
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP && NAPPreferences.getUseVolumeControls(mContext))
			{
				final long          lCurrentTime = new Date().getTime();
				// A long hold that fired in onKeyDown never reaches this point, because
				// mSuppressKeyUp diverts it. What arrives here is decided only by the time between
				// press and release.
				final long          lPressDuration = lCurrentTime - mVolumeUpPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (lPressLongHold)
				{
					// This press was a 'long hold'

					final int iAction = NAPPreferences.getVolumeUpActionHold(mContext);
					doVolumeKeyAction(this, iAction, true);

					mVolumeUpPressTime = 0;

					lResult = true;
				} else
				{
					// This was a normal up button press

					final int iAction = NAPPreferences.getVolumeUpAction(mContext);
					doVolumeKeyAction(this, iAction, true);

					mVolumeUpPressTime = 0;

					lResult = true;
				}
			} else
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN && NAPPreferences.getUseVolumeControls(mContext))
			{
				final long          lCurrentTime = new Date().getTime();
				// Same split as volume up: 1000 ms or more runs the hold action, anything shorter
				// runs the normal action.
				final long          lPressDuration = lCurrentTime - mVolumeDownPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (lPressLongHold)
				{
					final int iAction = NAPPreferences.getVolumeDownActionHold(mContext);
					doVolumeKeyAction(this, iAction, false);

					mVolumeDownPressTime = 0;

					lResult = true;
				} else
				{
					final int iAction = NAPPreferences.getVolumeDownAction(mContext);
					doVolumeKeyAction(this, iAction, false);

					mVolumeDownPressTime = 0;

					lResult = true;
				}
			} else
			if (iKeyCode == 225 && NAPPreferences.getUseHotButtonControls(mContext))
			{
				final long          lCurrentTime = new Date().getTime();
				// Since hot button holds do not set mSuppressKeyUp, a release after a hold is
				// still timed here against the press time the hold branch reset to 0.
				final long          lPressDuration = lCurrentTime - mHotButtonDownPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (lPressLongHold)
				{
					final int iAction = NAPPreferences.getHotButtonActionHold(mContext);
					PlayerControlKeyListener.doKeyAction(this, iAction, false);

					mHotButtonDownPressTime = 0;

					lResult = true;
				} else
				{
					final int iAction = NAPPreferences.getHotButtonAction(mContext);
					PlayerControlKeyListener.doKeyAction(this, iAction, false);

					mHotButtonDownPressTime = 0;

					lResult = true;
				}
			} else
			{
				lResult = super.onKeyUp(iKeyCode, keyEvent);
			}
		}

		return lResult;
	}
	
	// Interface state is stored so that it can be easily restored (e.g. onConfigurationChanged)
    private String mCurrentAlbumArtPath = "NO_ARTWORK";
	
	
	// Rebuilds the current song interface for the new orientation, keeping its displayed state
	@Override
	public void onConfigurationChanged(Configuration pConfig)
	{
		// Serialises interface rebuilds with other holders of the static lock; the finally block
		// always releases it, even when the rebuild throws.
		mActivityLock.lock();
		
		try
		{
			try
			{
				// Modes 3 and 2 force landscape and portrait, mode 1 restores the orientation
				// recorded in mInitialOrientation, and any other value leaves the requested
				// orientation unchanged.
				int orientationMode = NAPPreferences.getOrientationMode(mContext);
				
				if(orientationMode == 3)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if(orientationMode == 2)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if(orientationMode == 1)
				{
					setRequestedOrientation(mInitialOrientation);
				}
			}
			catch (Exception ex)
			{
				// A failure reading or applying the orientation preference is only logged, so the
				// interface is still rebuilt.
				Log.i("NAP", ex.getMessage() + " Source: onConfigurationChanged");
			}
			
			// On API level 13 and below the list widths are put back to MATCH_PARENT and the
			// see-saw flags are reset to true, so the width workaround starts again from a known
			// state.
			if(AndroidVersions.isTargetLevelOrBelow(13))
			{
				// Reset the list widths to MATCH_PARENT
				if(mlstRemoteFiles != null)
				{
					ViewGroup.LayoutParams newParam = mlstRemoteFiles.getLayoutParams();
					newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mlstRemoteFiles.setLayoutParams(newParam);
					mRemoteListWidthHackSeeSaw = true;
				}
				
				if(mlstPlaylist != null)
				{
					ViewGroup.LayoutParams newParam = mlstPlaylist.getLayoutParams();
					newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mlstPlaylist.setLayoutParams(newParam);
					mPlayListWidthHackSeeSaw = true;
				}
			}
			
			LayoutInflater inflater = getLayoutInflater();
			
			// Save the current interface state before the views are replaced
			String tempSong = "";
			if(mtxtCurrentSong != null)
			{
				tempSong = mtxtCurrentSong.getText().toString();
			}
			
			String tempSongTitle = "";
			if(mtxtCurrentSongTitle != null)
			{
				tempSongTitle = mtxtCurrentSongTitle.getText().toString();
			}
			
			String tempSongArtist = "";
			if(mtxtCurrentSongArtist != null)
			{
				tempSongArtist = mtxtCurrentSongArtist.getText().toString();
			}
			
			String tempSongAlbum = "";
			if(mtxtCurrentSongAlbum != null)
			{
				tempSongAlbum = mtxtCurrentSongAlbum.getText().toString();
			}
			
			// If there is no album art view, the default artwork is carried over and the stored
			// path is reset to "NO_ARTWORK".
			Drawable tempArt = SkinManager.getDefaultArtwork();
			if(mivCurrentSongAlbumArt != null)
			{
				tempArt = mivCurrentSongAlbumArt.getDrawable();
			}
			else
			{
				mCurrentAlbumArtPath = "NO_ARTWORK";
			}
			
			// Every cached control is cleared before inflation so that no reference to a view from
			// the old layout survives; initializeCurrentSongInterface is expected to look them up
			// again.
			mtxtCurrentSong = null;
			mtxtCurrentSongTitle = null;
			mtxtCurrentSongArtist = null;
			mtxtCurrentSongAlbum = null;
			mivCurrentSongAlbumArt = null;
			mProgressBar = null;
			mtxtSongLength = null;
			mtxtCurrentSong = null;
			mtxtCurrentSongTitle = null;
			mtxtCurrentSongArtist = null;
			mtxtCurrentSongAlbum = null;
			mivCurrentSongAlbumArt = null;
			mbtnPlaySong = null;
			mbtnFastForward = null;
			mbtnRewind = null;
			mbtnRepeat = null;
			mbtnRepeatA = null;
			mbtnRepeatB = null;
			mtxtBuffering = null;
			mtxtCurrentPosition = null;
			msbCurrentVolume = null;
			
			LinearLayout llCurrent = (LinearLayout) findViewById(R.id.llCurrentSong);
			
			// The new orientation is read from the resources rather than from pConfig.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				LinearLayout llCurrentNavigationInfo = (LinearLayout) findViewById(R.id.llCurrentNavigationInfo);
				if(llCurrentNavigationInfo != null)
				{
					if(DeviceInfo.isScreenLarge(mContext))
					{
						// Navigation modes 3, 4, 5, 8 and 10 keep the navigation info visible. Any
						// other mode hides it, and in landscape it is also hidden on screens that
						// are not large.
						if(mNavigationMode != 4 && mNavigationMode != 3 && mNavigationMode != 5
								&& mNavigationMode != 8 && mNavigationMode != 10)
						{
							llCurrentNavigationInfo.setVisibility(View.GONE);
						}
						else
						{
							llCurrentNavigationInfo.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
				}
				
				LinearLayout llNetworkToolBar = (LinearLayout) findViewById(R.id.llNetworkToolBar);
				if(llNetworkToolBar != null)
				{
					if(DeviceInfo.isScreenLarge(mContext))
					{
						llNetworkToolBar.setVisibility(View.VISIBLE);
					}
					else
					{
						llNetworkToolBar.setVisibility(View.GONE);
					}
				}
				
				// The ad in the old layout is destroyed before that layout is removed; the lookup
				// that follows finds the adView in the newly inflated layout.
				AdView googleAd = (AdView) findViewById(R.id.adView);
				if(googleAd != null)
				{
					googleAd.destroy();
				}
				
				// The layout is inflated without attaching (false) and then added at index 0 after
				// the old children are removed, so llCurrent holds only the new current song view.
				View horizView = inflater.inflate(R.layout.layout_current_song_horizontal, llCurrent, false);
				llCurrent.removeAllViews();
				llCurrent.addView(horizView, 0);
				
				AdView googleAd1 = (AdView) findViewById(R.id.adView);
				if(googleAd1 != null)
				{
					googleAd1.clearFocus();
					googleAd1.setVisibility(View.VISIBLE);
				}
				
				// In landscape the playlist and network ads are shown only on large screens, while
				// in portrait they are always shown.
				AdView googleAd2 = (AdView) findViewById(R.id.adViewPlaylist);
				if(googleAd2 != null)
				{
					googleAd2.clearFocus();
					
					if(!DeviceInfo.isScreenLarge(mContext))
					{
						googleAd2.setVisibility(View.GONE);
					}
					else
					{
						googleAd2.setVisibility(View.VISIBLE);
					}
				}
				
				AdView googleAd3 = (AdView) findViewById(R.id.adViewNetwork);
				if(googleAd3 != null)
				{
					googleAd3.clearFocus();
					
					if(!DeviceInfo.isScreenLarge(mContext))
					{
						googleAd3.setVisibility(View.GONE);
					}
					else
					{
						googleAd3.setVisibility(View.VISIBLE);
					}
				}
				
				// A new ad is requested only when Google Play services reports SUCCESS; otherwise
				// the new adView stays empty.
				int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				if(playAvailableCode == ConnectionResult.SUCCESS)
				{
					AdView googleAd4 = (AdView) findViewById(R.id.adView);
					AdRequest newRequest = new AdRequest.Builder().build();
					
					if(googleAd4 != null)
					{
						googleAd4.loadAd(newRequest);
					}
				}
			}
			else
			{
				LinearLayout llCurrentNavigationInfo = (LinearLayout) findViewById(R.id.llCurrentNavigationInfo);
				if(llCurrentNavigationInfo != null)
				{
					// In portrait the navigation info and network toolbar are hidden on small
					// screens whatever the navigation mode.
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
					else if(mNavigationMode != 4 && mNavigationMode != 3 && mNavigationMode != 5
							&& mNavigationMode != 8 && mNavigationMode != 10)
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
					else
					{
						llCurrentNavigationInfo.setVisibility(View.VISIBLE);
					}
				}
				
				LinearLayout llNetworkToolBar = (LinearLayout) findViewById(R.id.llNetworkToolBar);
				if(llNetworkToolBar != null)
				{
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llNetworkToolBar.setVisibility(View.GONE);
					}
					else
					{
						llNetworkToolBar.setVisibility(View.VISIBLE);
					}
				}
				
				AdView googleAd = (AdView) findViewById(R.id.adView);
				if(googleAd != null)
				{
					googleAd.destroy();
				}
				
				View vertView = inflater.inflate(R.layout.layout_current_song_vertical, llCurrent, false);
				llCurrent.removeAllViews();
				llCurrent.addView(vertView, 0);
				
				AdView googleAd1 = (AdView) findViewById(R.id.adView);
				if(googleAd1 != null)
				{
					googleAd1.clearFocus();
					googleAd1.setVisibility(View.VISIBLE);
				}
				
				AdView googleAd2 = (AdView) findViewById(R.id.adViewPlaylist);
				if(googleAd2 != null)
				{
					googleAd2.clearFocus();
					googleAd2.setVisibility(View.VISIBLE);
				}
				
				AdView googleAd3 = (AdView) findViewById(R.id.adViewNetwork);
				if(googleAd3 != null)
				{
					googleAd3.clearFocus();
					googleAd3.setVisibility(View.VISIBLE);
				}
				
				int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				if(playAvailableCode == ConnectionResult.SUCCESS)
				{
					AdView googleAd4 = (AdView) findViewById(R.id.adView);
					AdRequest newRequest = new AdRequest.Builder().build();
					
					if(googleAd4 != null)
					{
						googleAd4.loadAd(newRequest);
					}
				}
			}
			
			// This must run before the restore steps below, since it re-binds the cleared fields
			// to the new views; any field it leaves null is skipped during the restore.
			initializeCurrentSongInterface(findViewById(R.id.tabhost));
			loadSkinInterface();
			
			// Restore the saved interface state into the new views
			if(mtxtCurrentSong != null)
			{
				mtxtCurrentSong.setText(tempSong);
			}
			
			if(mtxtCurrentSongTitle != null)
			{
				mtxtCurrentSongTitle.setText(tempSongTitle);
			}
			
			if(mtxtCurrentSongArtist != null)
			{
				mtxtCurrentSongArtist.setText(tempSongArtist);
			}
			
			if(mtxtCurrentSongAlbum != null)
			{
				mtxtCurrentSongAlbum.setText(tempSongAlbum);
			}
			
			if(mivCurrentSongAlbumArt != null)
			{
				mivCurrentSongAlbumArt.setImageDrawable(tempArt);
			}
			
			if(mtxtBuffering != null)
			{
				// Buffering takes priority over the streaming status; when neither is active, the
				// label's animation is removed and the label is hidden.
				if(mBuffering)
				{
					// Fades from invisible to opaque over 500 ms, then reverses, repeating for as
					// long as buffering is shown.
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(500L);
					animation.setRepeatCount(Animation.INFINITE);
					animation.setRepeatMode(Animation.REVERSE);
					mtxtBuffering.setAnimation(animation);
					mtxtBuffering.setVisibility(View.VISIBLE);
				}
				else if(mStreamingSong)
				{
					setStreamingStatus(mStreamingSongComplete);
				}
				else
				{
					mtxtBuffering.setAnimation(null);
					mtxtBuffering.setVisibility(View.GONE);
				}
			}
			
			// On Gingerbread and below, the volume bar is set to 1 and then back to its old value
			// so that it redraws; the progress value itself ends up unchanged.
			if(!AndroidVersions.isAboveGingerbread())
			{
				// Nudge the seek bars so older versions redraw them
				if(msbCurrentVolume != null)
				{
					int temp = msbCurrentVolume.getProgress();
					msbCurrentVolume.setProgress(1);
					msbCurrentVolume.setProgress(temp);
					msbCurrentVolume.requestFocusFromTouch();
				}
				
				if(mProgressBar != null)
				{
					mProgressBar.requestFocusFromTouch();
				}
			}
			
			// Ask the player service to resend its current state
			Intent currentSong = new Intent(this, PlayerManager.class);
			// These three requests ask PlayerManager to resend the song, the player state and the
			// playlist IO state, so the new views pick up values that were not saved above.
			currentSong.setAction("CURRENT_SONG");
			startService(currentSong);
			
			Intent currentSongState = new Intent(this, PlayerManager.class);
			currentSongState.setAction("CURRENT_SONG_STATE");
			startService(currentSongState);
			
			Intent currentPlaylistIO = new Intent(this, PlayerManager.class);
			currentPlaylistIO.setAction("REQUEST_PLAYLIST_IO_STATE");
			startService(currentPlaylistIO);
		}
		catch (Exception ex)
		{
			showErrorDialog(ex, "onConfigurationChanged");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		// The base implementation runs only after the lock is released, so it never runs under
		// mActivityLock; an exception in the body is shown as a dialog and does not stop this
		// call.
		super.onConfigurationChanged(pConfig);
	}
	
	/**
	 * Which remote entries a download request returned from the folder chooser applies to.
	 */
	public enum NetworkPlaylistAddDownloadMode
	{
		ADD_SELECTED,
		ADD_ALL_FILES,
		ADD_ALL,
		ADD_ALL_DIRECTORIES
	}
	
	/**
	 * Every result first re-runs onResume, then branches on requestCode. Codes 7, 26, 25, 16, 21,
	 * 20, 15 and 14 act whatever the resultCode is; all other codes act only on RESULT_OK with
	 * non-null extras. Any exception ends in an error dialog instead of leaving the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, data);
			
			onResume();
			
			if (requestCode == 7)
			{
				startAllLocalAddSongs();
			}
			else if (requestCode == 26)
			{
				//If the default HTTP login was changed then pass it on to RemoteNetworkService:
				if (data != null && data.getAction().equals("HTTP_LOGIN_DEFAULT_CHANGED") == true)
				{
					String strLoginPrefSelected = NAPPreferences.getHTTPDefaultLogin(mContext);
					if (strLoginPrefSelected != "")
					{
						if (mRemoteNetwork != null)
						{
							mRemoteNetwork.httpSetLoginDetails(RemoteNetworkUtils.readLoginDetailsStreaming(strLoginPrefSelected));
						}
					}
				}
			}
			else if (requestCode == 25)
			{
				if (resultCode == 0)
				{
					showAskLANRestartDialog();
				}
			}
			else if (requestCode == 16)
			{
				if (mRemoteNetwork != null)
				{
					mRemoteNetwork.ftpSetKeepAlive(NAPPreferences.getFTPKeepAlive(mContext));
				}
				
				if (NAPPreferences.getAllowMobileData(mContext) == false)
				{
					//Check if we are using mobile data right now, if so then disconnect and stop all streaming:
					if (isInternetAvailableMobile() == true)
					{
						//Server:
						if (mRemoteNetwork != null)
						{
							//Cancel all active transfers:
							mRemoteNetwork.cancelFTPTransfersAll();
							
							//Disconnect:
							mRemoteNetwork.ftpStartDisconnect();
							
							// The remembered remote location is cleared with the disconnect, so
							// later navigation does not assume the old session.
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = "";
						}
						
						//Streaming:
						Intent intStopStreaming = new Intent(mContext, PlayerManager.class);
						intStopStreaming.setAction("REQUEST_STREAMING_STOP_IF_USING_MOBILE_INTERNET");
						mContext.startService(intStopStreaming);
					}
				}
				
				if (mRemoteNetwork != null)
				{
					mRemoteNetwork.ftpSetTransferType(NAPPreferences.getFTPTransferType(mContext));
				}
			}
			else if (requestCode == 21)
			{
				if (mRemoteNetwork != null && mContext != null)
				{
					mRemoteNetwork.setFilter(NAPPreferences.getNetworkSongFilterMode(mContext));
					
					//Refresh the LAN listing or the FTP listing:
					if (mFTPNetworkMode == false)
					{
						if (LANArrayAdapter.mCurrentPath != "")
						{
							if (mRemoteNetwork != null)
							{
								mRemoteNetwork.lanStartRemoteFiles(LANArrayAdapter.mCurrentPath, NAPPreferences.getNetworkSongFilterMode(mContext));
							}
						}
					}
					//FTP Mode:
					else
					{
						if (FTPArrayAdapter.mRootPath != "")
						{
							if (mRemoteNetwork != null)
							{
								mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
							}
						}
					}
				}
				
				//When switching into multiselect mode keep only the current selection:
				if (LANArrayAdapter.mMultiSelectMode == false && NAPPreferences.getNetworkSelectionMode(mContext) == true)
				{
					// Clear every other row before the mode flag below is updated. The test above
					// reads the old flag, so the trim happens only when switching from single to
					// multiselect.
					for (int intRow = 0; intRow < LANArrayAdapter.mArrSelected.length; intRow++)
					{
						if (intRow != LANArrayAdapter.mSelectedIndex)
						{
							LANArrayAdapter.mArrSelected[intRow] = false;
						}
					}
				}
				
				//Matching multiselect mode in LANArrayAdapter:
				LANArrayAdapter.mMultiSelectMode = NAPPreferences.getNetworkSelectionMode(mContext);
				
				//When switching into multiselect mode keep only the current selection:
				if (FTPArrayAdapter.mMultiSelectMode == false && NAPPreferences.getNetworkSelectionMode(mContext) == true)
				{
					for (int intRow = 0; intRow < FTPArrayAdapter.mArrSelected.length; intRow++)
					{
						if (intRow != FTPArrayAdapter.mSelectedIndex)
						{
							FTPArrayAdapter.mArrSelected[intRow] = false;
						}
					}
				}

				//Matching multiselect mode in FTPArrayAdapter:
				FTPArrayAdapter.mMultiSelectMode = NAPPreferences.getNetworkSelectionMode(mContext);
			}
			else if (requestCode == 20)
			{
				//When switching into multiselect mode keep only the current selection:
				if (mPlaylistArrayAdapter != null)
				{
					// Same ordering as the network lists: keep only mSelectedIndex, then copy the
					// new mode into the static flag.
					if (PlaylistArrayAdapter.mMultiSelectMode == false && NAPPreferences.getPlaylistSelectionMode(mContext) == true)
					{
						for (int intRow = 0; intRow < PlaylistArrayAdapter.mArrSelected.length; intRow++)
						{
							if (intRow != PlaylistArrayAdapter.mSelectedIndex)
							{
								PlaylistArrayAdapter.mArrSelected[intRow] = false;
							}
						}
					}
						
					PlaylistArrayAdapter.mMultiSelectMode = NAPPreferences.getPlaylistSelectionMode(mContext);
					
					if (mlstPlaylist != null)
					{
						mlstPlaylist.invalidateViews();
					}
				}
				
				//Refresh the current navigation in case the song list sorting changed:
				if (mNavigationMode == 1 || mNavigationMode == 6)
				{
					// A move in progress or a selection would point at rows that may be reordered
					// by the refresh, so both are dropped first.
					mMovingPlaylistEntry = false;
					
					if (mPlaylistArrayAdapter != null)
					{
						mPlaylistArrayAdapter.deselectAll();
					}
					
					Intent intNavigationChange = new Intent(mContext, PlayerManager.class);
					
					intNavigationChange.setAction("REQUEST_NAVIGATION_CHANGE");
					
					intNavigationChange.putExtra("NAVIGATION_SELECTION", "");
					intNavigationChange.putExtra("NAVIGATION_SELECTION_ALBUM", "");
					
					//Alphabetical song list or the plain song list:
					if (NAPPreferences.getAlphabeticalSongList(mContext) == true)
					{
						intNavigationChange.putExtra("REQUEST_NAVIGATION_CHANGE", 6);
					}
					else
					{
						intNavigationChange.putExtra("REQUEST_NAVIGATION_CHANGE", 1);
					}
					startService(intNavigationChange);
				}
				else if (mNavigationMode == 5 || mNavigationMode == 3 || mNavigationMode == 8 || mNavigationMode == 10)
				{
					Intent intPlaylistForServer = new Intent(this, PlayerManager.class);
					intPlaylistForServer.setAction("REQUEST_PLAYLIST");
					
					startService(intPlaylistForServer);
				}
			}
			else if (requestCode == 15)
			{
				if (NAPPreferences.getAllowMobileData(mContext) == false)
				{
					//Check if we are using mobile data right now, if so then disconnect and stop all streaming:
					if (isInternetAvailableMobile() == true)
					{
						//Server:
						if (mRemoteNetwork != null && mNetworkConnected == true)
						{
							mRemoteNetwork.cancelFTPTransfersAll();
							mRemoteNetwork.ftpStartDisconnect();
							
							// Only runs when connected here, unlike the options result above,
							// which disconnects whenever the service exists.
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = "";
						}
						
						//Streaming:
						Intent intStopStreaming = new Intent(mContext, PlayerManager.class);
						intStopStreaming.setAction("REQUEST_STREAMING_STOP_IF_USING_MOBILE_INTERNET");
						mContext.startService(intStopStreaming);
					}
				}
			}
			else if (requestCode == 14)
			{
				//Reacquire the wake lock:
				try
				{
					// A held lock is released and dropped before acquireWakeLock runs, so the new
					// preference takes effect on a fresh lock. mHasScreenLock is cleared before
					// the release so it never claims a lock that is already gone.
					if (mWakeLock != null)
					{
						if (mWakeLock.isHeld() == true)
						{
							mHasScreenLock = false;
							
							Log.i("NAP", "Releasing Wake Lock.");
							
							mWakeLock.release();
							mWakeLock = null;
						}
					}
					
					acquireWakeLock();
				}
				catch (Exception ex)
				{
					Log.i("NAP", ex.getMessage() + " Source: General Options Save.");
				}
				
				//Apply the orientation preference:
				try
				{
					// Mode 3 means landscape, 2 portrait, 1 the orientation saved in
					// mInitialOrientation, and any other value follows the sensor.
					int intScreenMode = NAPPreferences.getOrientationMode(mContext);
					if (intScreenMode == 3)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else if (intScreenMode == 2)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					else if (intScreenMode == 1)
					{
						setRequestedOrientation(mInitialOrientation);
					}
					else
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
				catch (Exception ex)
				{
					Log.i("NAP", ex.getMessage() + " Source: onConfigurationChanged");
				}
				
				//Show over lockscreen:
				if (AndroidVersions.isTargetLevelOrAbove(5) == true)
				{
					if (NAPPreferences.getShowWhenLocked(mContext) == true)
					{
						mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					}
					else
					{
						mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					}
				}
				
				// The visualizer and the album art fill the same place, so exactly one of them is
				// made visible.
				if (mVisualizerView != null && mivCurrentSongAlbumArt != null)
				{
					if (NAPPreferences.getShowVisualizer(mContext) == true)
					{
						mVisualizerView.setVisibility(View.VISIBLE);
						mivCurrentSongAlbumArt.setVisibility(View.GONE);
					}
					else
					{
						mVisualizerView.setVisibility(View.GONE);
						mivCurrentSongAlbumArt.setVisibility(View.VISIBLE);
					}
				}
				
				if (NAPPreferences.getShowVisualizer(mContext) == true)
				{
					//Start the refresh timer:
					makeVisualizerTimer();
					
					//Re-attach the visualizer to the current audio session:
					Intent intBindVisualizer = new Intent(mContext, PlayerManager.class);
					intBindVisualizer.setAction("REQUEST_APPLY_VISUALIZER");
					startService(intBindVisualizer);
				}
				else
				{
					//Stop the timer:
					if (mUpdateVisualizerTimer != null)
					{
						mUpdateVisualizerTimer.cancel();
						mUpdateVisualizerTimer.purge();
						mUpdateVisualizerTimer = null;
					}
					
					//Detach the visualizer if it is no longer in use:
					Intent intUnBindVisualizer = new Intent(mContext, PlayerManager.class);
					// The service decides whether the visualizer is still needed elsewhere before
					// detaching it.
					intUnBindVisualizer.setAction("REQUEST_UNAPPLY_VISUALIZER_IF_NOT_IN_USE");
					startService(intUnBindVisualizer);
				}
			}
			else if (resultCode == RESULT_OK)
			{
				Bundle strBundle = null;
				
				if (data != null)
				{
					strBundle = data.getExtras();
					
					if (strBundle != null)
					{
						if (requestCode == 2)
						{
							String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
							if (strArrSelectedFiles != null)
							{
								if (strArrSelectedFiles.length == 0)
								{
									//Do nothing
								}
								else
								{
									// The selection is reset and the list emptied before the
									// service is asked to open a playlist. Only the first chosen
									// file is opened.
									updatePlaylistSelected(-1, true, true);
									if (mPlaylistArrayAdapter != null)
									{
										mPlaylistArrayAdapter.clear();
									}
									mlstPlaylist.setAdapter(mPlaylistArrayAdapter);
									
									//Ask PlayerManager to load the playlist contents:
									Intent intOpenPlaylistSelect = new Intent(this, PlayerManager.class);
									intOpenPlaylistSelect.setAction("OPEN_PLAYLIST");
									
									intOpenPlaylistSelect.putExtra("OPEN_PLAYLIST", strArrSelectedFiles[0]);
									startService(intOpenPlaylistSelect);
								}
							}
						}
						else if (requestCode == 1)
						{
							String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
							if (strArrSelectedFiles != null)
							{
								if (strArrSelectedFiles.length == 0)
								{
									//Do nothing
								}
								else
								{
									Intent intAddSongs = new Intent(this, PlayerManager.class);
									intAddSongs.setAction("ADD_SONGS");
									
									intAddSongs.putExtra("ADD_SONGS", strArrSelectedFiles);
									startService(intAddSongs);
								}
							}
						}
						else if (requestCode == 22)
						{
							// -1 means no index came back, and then nothing is refreshed.
							int intMovedEntryIndex = -1;
							
							if (strBundle.containsKey("PLAYLIST_ENTRY_INDEX") == true)
							{
								intMovedEntryIndex = strBundle.getInt("PLAYLIST_ENTRY_INDEX");
							}
							
							if (intMovedEntryIndex != -1)
							{
								if (mContext != null)
								{
									//Refresh the player if the playing song was moved:
									if (mPlaylistArrayAdapter != null)
									{
										// The current song is refreshed only when the moved entry
										// is the one playing.
										if (PlaylistArrayAdapter.mPlayingIndex == intMovedEntryIndex)
										{
											Intent intRefreshCurrentSong = new Intent(mContext, PlayerManager.class);
											
											intRefreshCurrentSong.setAction("CURRENT_SONG_REFRESH");
												
											startService(intRefreshCurrentSong);
										}
									}
								}
							}
						}
						else if (requestCode == 3)
						{
							if (strBundle.containsKey("SavedFile") == true)
							{
								String strPlaylistToSave = strBundle.getString("SavedFile");
								
								Intent intSavePlaylist = new Intent(this, PlayerManager.class);
								intSavePlaylist.setAction("SAVE_PLAYLIST");
								
								intSavePlaylist.putExtra("SAVE_PLAYLIST", strPlaylistToSave);
								startService(intSavePlaylist);
							}
						}
						else if (requestCode == 19)
						{
							String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
							if (strArrSelectedFiles.length == 1)
							{
								if (mPlaylistArrayAdapter != null)
								{
									// The selected positions are copied into an int[] because that
									// is the form put into the Intent extra. An empty selection
									// still sends an empty array.
									List<Integer> lstSelectedIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
									
									int[] intArrSelectedIndexes = new int[lstSelectedIndexes.size()];
									for (int intLoop = 0; intLoop < intArrSelectedIndexes.length; intLoop++)
									{
										intArrSelectedIndexes[intLoop] = lstSelectedIndexes.get(intLoop);
									}
									
									//Ask PlayerManager to download the albums to the selected location:
									Intent intDownloadPlaylistSelected = new Intent(this, PlayerManager.class);
									intDownloadPlaylistSelected.setAction("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM");
									
									intDownloadPlaylistSelected.putExtra("REQUEST_DOWNLOAD_TO_DEVICE_ALBUM", intArrSelectedIndexes);
									intDownloadPlaylistSelected.putExtra("DESTINATION_FOLDER", strArrSelectedFiles[0]);
									startService(intDownloadPlaylistSelected);
									// Returns straight after the request is sent. If there is no
									// adapter, it falls through and the method ends normally.
									return;
								}
							}
						}
						else if (requestCode == 13)
						{
							String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
							if (strArrSelectedFiles.length == 1)
							{
								if (mPlaylistArrayAdapter != null)
								{
									List<Integer> lstSelectedIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
									
									int[] intArrSelectedIndexes = new int[lstSelectedIndexes.size()];
									for (int intLoop = 0; intLoop < intArrSelectedIndexes.length; intLoop++)
									{
										intArrSelectedIndexes[intLoop] = lstSelectedIndexes.get(intLoop);
									}
									
									//Ask PlayerManager to download the files to the selected location:
									Intent intDownloadPlaylistSelected = new Intent(this, PlayerManager.class);
									intDownloadPlaylistSelected.setAction("REQUEST_DOWNLOAD_TO_DEVICE");
									
									intDownloadPlaylistSelected.putExtra("REQUEST_DOWNLOAD_TO_DEVICE", intArrSelectedIndexes);
									intDownloadPlaylistSelected.putExtra("DESTINATION_FOLDER", strArrSelectedFiles[0]);
									startService(intDownloadPlaylistSelected);
									// Same early return as the album download above.
									return;
								}
							}
						}
						else if (requestCode == 4)
						{
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
								if (strArrSelectedFiles.length == 1)
								{
									// A destination counts only when exactly one folder was
									// chosen. Codes 4, 27, 28 and 29 differ only in which entries
									// the request covers.
									processDownloadRequest(strArrSelectedFiles[0], NetworkPlaylistAddDownloadMode.ADD_SELECTED);
								}
							}
						}
						else if (requestCode == 27)
						{
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
								if (strArrSelectedFiles.length == 1)
								{
									processDownloadRequest(strArrSelectedFiles[0], NetworkPlaylistAddDownloadMode.ADD_ALL);
								}
							}
						}
						else if (requestCode == 28)
						{
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
								if (strArrSelectedFiles.length == 1)
								{
									processDownloadRequest(strArrSelectedFiles[0], NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
								}
							}
						}
						else if (requestCode == 29)
						{
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
								if (strArrSelectedFiles.length == 1)
								{
									processDownloadRequest(strArrSelectedFiles[0], NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
								}
							}
						}
						else if (requestCode == 5)
						{
							//A skin was chosen, apply it:
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
								if (strArrSelectedFiles != null)
								{
									if (strArrSelectedFiles.length == 0)
									{
										//Do nothing
									}
									else
									{
										// The skin is loaded before the interface and the widgets
										// are redrawn, so both use the new skin.
										SkinManager.loadSkin(strArrSelectedFiles[0]);
										
										loadSkinInterface();
										
										//Update all widgets:
										Intent intUpdateWidget = new Intent(this, PlayerManager.class);
										intUpdateWidget.setAction("UPDATE_WIDGET_BOTH");
										startService(intUpdateWidget);
								
										showSkinWarningDialog();
									}
								}
							}
						}
						else if (requestCode == 12)
						{
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								int intLength = strBundle.getStringArray("SelectedFiles").length;
							}
						}
						else if (requestCode == 11)
						{
							if (strBundle.containsKey("SelectedFiles") == true)
							{
								String[] strArrSelectedFiles = strBundle.getStringArray("SelectedFiles");
								if (strArrSelectedFiles.length == 1)
								{
									// Only a single chosen folder becomes the default download
									// location.
									NAPPreferences.setDefaultDownloadLocation(mContext, strArrSelectedFiles[0]);
								}
							}
						}
						else if (requestCode == 17)
						{
							if (strBundle.containsKey("SERVER_PROFILE_SELECTED_FOR_CONNECT") == true)
							{
								Log.i("NAP", "Connecting to profile...");
								
								//No longer in favourites mode:
								mFavouritesMode = false;
								setFavouritesIcon();
								
								//Connect to the file or streaming server:
								ServerProfile bufferProfile = ServerProfileManager.getProfile(strBundle.getInt("SERVER_PROFILE_SELECTED_FOR_CONNECT"));
								connectServerProfile(bufferProfile);
							}
							else
							{
								// Code 17 repopulates the server profiles in every path that does
								// not connect. This covers a missing key, missing extras, missing
								// data and a result that is not OK.
								populateServerProfiles();
							}
						}
					}
					else
					{
						if (requestCode == 17)
						{
							populateServerProfiles();
						}
					}
				}
				else
				{
					if (requestCode == 17)
					{
						populateServerProfiles();
					}
				}
			}
			else
			{
				if (requestCode == 17)
				{
					populateServerProfiles();
				}
			}
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "onActivityResult");
		}
	}
	
	/**
	 * The disconnect button is shown only while mNetworkConnected is true. Nothing happens if the
	 * layout has no such button.
	 */
	private void setFTPDisconnectVisibility()
	{
		//Show the FTP Disconnect button only while connected:
		ImageButton btnFTPDisconnect = (ImageButton) findViewById(R.id.btnFTPDisconnect);
		if (btnFTPDisconnect != null)
		{
			if (mNetworkConnected == true)
			{
				btnFTPDisconnect.setVisibility(View.VISIBLE);
			}
			else
			{
				btnFTPDisconnect.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The favourites button shows the back image while in favourites mode and the normal image
	 * otherwise. Nothing happens if the button is absent.
	 */
	private void setFavouritesIcon()
	{
		//Set the appropriate favourites icon:
		ImageButton btnFavourites = (ImageButton) findViewById(R.id.btnFavourites);
		if (btnFavourites != null)
		{
			if (mFavouritesMode == true)
			{
				btnFavourites.setImageDrawable(SkinManager.getFavouritesBackButton());
			}
			else
			{
				btnFavourites.setImageDrawable(SkinManager.getFavouritesButton());
			}
		}
	};
	
	private void connectServerProfile(ServerProfile pProfile) {
		try {
			// Switches the UI to match the profile's mode, clears both lists, resets the
			// navigation history, and then connects with the stored credentials. A null profile or
			// service does nothing.
			if ((pProfile != null) && (mRemoteNetwork != null) && (pProfile.mFTPMode == false)) {
				mFTPNetworkMode = false;
				NAPPreferences.setFTPNetworkMode(mContext, mFTPNetworkMode);
				populateAddressSuggestions(); // Update the IP address filtering list with correct entries for Local Area Network
				ImageButton btnFTPMode = (ImageButton) findViewById(R.id.btnNetworkMode);
				if (btnFTPMode != null) {
					btnFTPMode.setImageDrawable(SkinManager.getLANMode());
				}
				if (mtxtTouchToDiscoverNetwork != null) {
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
				}
				if (mtxtIPAddress != null) {
					mtxtIPAddress.setHint(R.string.lan_hint);
				}
				if (mbtnAddSongsNetwork != null) {
					mbtnAddSongsNetwork.setVisibility(View.GONE);
				}
				if (mbtnDownloadNetwork != null) {
					mbtnDownloadNetwork.setVisibility(View.GONE);
				}
				if (mtxtIPAddress != null) {
					// Set before setText so the programmatic text change does not pop up
					// suggestion filtering.
					SuggestionArrayAdapter.mEmptyFilterResult = true;
					mtxtIPAddress.setText(pProfile.mAddress);
					mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
				}
				if (mFTPArrayAdapter != null) {
					mFTPArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
					if (mRemoteNetwork != null) {
						// Drops any open FTP session before a LAN browse starts. This only runs
						// when an FTP adapter exists.
						mRemoteNetwork.ftpStartDisconnect();
					}
				}
				if (mLANArrayAdapter != null) {
					mLANArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mLANArrayAdapter);
				}
				// Cleared before the new connection starts, so a stale "connected" state is never
				// shown for the old server.
				mNetworkConnected = false;
				mPreviousRemoteFolder = "";
				mPreviousRemotePath = "";
				mRemoteNetwork.lanSetLoginDetailsUsingPastLogin(new NtlmPasswordAuthentication(pProfile.mDomain, pProfile.mUserName, pProfile.getPassword()));
				mRemoteNetwork.lanStartRemoteFiles(pProfile.mAddress, NAPPreferences.getNetworkSongFilterMode(mContext));
			}
			else if ((pProfile != null) && (mRemoteNetwork != null) && (pProfile.mFTPMode == true)) {
				mFTPNetworkMode = true;
				NAPPreferences.setFTPNetworkMode(mContext, mFTPNetworkMode);
				populateAddressSuggestions(); // Update the IP address filtering list with correct entries for File Transfer Protocol
				ImageButton btnFTPMode = (ImageButton) findViewById(R.id.btnNetworkMode);
				if (btnFTPMode != null) {
					btnFTPMode.setImageDrawable(SkinManager.getFTPMode());
				}
				if (mtxtTouchToDiscoverNetwork != null) {
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp);
				}
				if (mtxtIPAddress != null) {
					mtxtIPAddress.setHint(R.string.ftp_hint);
				}
				if (mbtnAddSongsNetwork != null) {
					mbtnAddSongsNetwork.setVisibility(View.GONE);
				}
				if (mbtnDownloadNetwork != null) {
					mbtnDownloadNetwork.setVisibility(View.GONE);
				}
				if (mFTPArrayAdapter != null) {
					mFTPArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
					if (mRemoteNetwork != null) {
						// Ends any existing FTP session before connecting to the new profile's
						// host.
						mRemoteNetwork.ftpStartDisconnect(FTPArrayAdapter.mRootPath);
					}
				}
				if (mLANArrayAdapter != null) {
					mLANArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mLANArrayAdapter);
				}
				mNetworkConnected = false;
				String address = pProfile.mAddress;
				if (mtxtIPAddress != null) {
					SuggestionArrayAdapter.mEmptyFilterResult = true;
					mtxtIPAddress.setText(address);
					mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
				}
				mPreviousRemoteFolder = "";
				mPreviousRemotePath = "";
				// The FTP login reuses the NTLM credential type only as a holder for domain, user
				// and password.
				mRemoteNetwork.ftpSetLoginDetailsUsingPastLogin(new NtlmPasswordAuthentication(pProfile.mDomain, pProfile.mUserName, pProfile.getPassword()));
				mRemoteNetwork.ftpStartConnect(address, pProfile.mRemoteDirectory, pProfile.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext), pProfile.mPassive);
			}
		}
		catch (Exception e) {
			showErrorDialog(e, "connectServerProfile");
		}
	}
	
	public void addServerProfile() {
		try {
			// Requires a path to have been browsed. The != "" test compares references, so it
			// relies on the empty value being the same literal assigned elsewhere in this class.
			if ((mFTPNetworkMode == false) && (mRemoteNetwork != null) && (mLANArrayAdapter != null) && (LANArrayAdapter.mCurrentPath != "")) {
				String name = "New Server";
				int startPos = LANArrayAdapter.mCurrentPath.indexOf("//");
				if (startPos != -1) {
					int endPos = LANArrayAdapter.mCurrentPath.indexOf("/", startPos + 2);
					if (endPos != -1) {
						name = LANArrayAdapter.mCurrentPath.substring(startPos + 2, endPos);
					}
				}
				if (LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer == true) {
					List<SmbFile> lstFiles = mLANArrayAdapter.getSelectedFiles();
					List<String> lstItem = mLANArrayAdapter.getSelectedItems();
					// A single selected entry other than ".." is saved as its own profile.
					// Otherwise the current folder is saved. Inside a workgroup server listing,
					// any entry qualifies; elsewhere, it must be a directory.
					if ((lstFiles.size() == 1) && (lstItem.size() == 1) && (!lstItem.get(0).equalsIgnoreCase(".."))) {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						// getName on an SMB folder ends in "/", so slashes are stripped for the
						// display name. LAN profiles store port 21 and passive true only as
						// placeholders, since the LAN connect path never reads them.
						ServerProfileManager.addProfile(lstFiles.get(0).getName().replace("/", ""), lstFiles.get(0).getPath(), currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
					else {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						ServerProfileManager.addProfile(name, LANArrayAdapter.mCurrentPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
				}
				else {
					List<SmbFile> lstFiles = mLANArrayAdapter.getSelectedFiles();
					List<String> lstItem = mLANArrayAdapter.getSelectedItems();
					if ((lstFiles.size() == 1) && (lstItem.size() == 1) && (!lstItem.get(0).equalsIgnoreCase("..")) && (lstFiles.get(0).isDirectory() == true)) {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						ServerProfileManager.addProfile(lstFiles.get(0).getName().replace("/", ""), lstFiles.get(0).getPath(), currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
					else {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						ServerProfileManager.addProfile(name, LANArrayAdapter.mCurrentPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
				}
			}
			else if ((mFTPNetworkMode == true) && (mRemoteNetwork != null) && (mFTPArrayAdapter != null) && (FTPArrayAdapter.mRootPath != "")) {
				String name = "New FTP Server";
				int startPos = FTPArrayAdapter.mRootPath.indexOf("ftp.");
				if (startPos != -1) {
					int endPos = FTPArrayAdapter.mRootPath.indexOf(".", startPos + 4);
					if (endPos != -1) {
						name = FTPArrayAdapter.mRootPath.substring(startPos + 4, endPos);
					}
				}
				else {
					startPos = FTPArrayAdapter.mRootPath.indexOf("www.");
					if (startPos != -1) {
						int endPos = FTPArrayAdapter.mRootPath.indexOf(".", startPos + 4);
						if (endPos != -1) {
							name = FTPArrayAdapter.mRootPath.substring(startPos + 4, endPos);
						}
					}
					else {
						int endPos = FTPArrayAdapter.mRootPath.indexOf(".");
						int ipCount = FTPArrayAdapter.mRootPath.length()-(FTPArrayAdapter.mRootPath.replace(".", "").length());
						if ((endPos != -1) && (ipCount != 3)) {
							name = FTPArrayAdapter.mRootPath.substring(0, endPos);
						}
						else {
							endPos = FTPArrayAdapter.mRootPath.indexOf("/");
							if (endPos != -1) {
								name = FTPArrayAdapter.mRootPath.substring(0, endPos);
							}
							else {
								name = FTPArrayAdapter.mRootPath;
							}
						}
					}
				}
				List<FTPFile> lstFiles = mFTPArrayAdapter.getSelectedFiles();
				if ((lstFiles.size() == 1) && (!lstFiles.get(0).getName().equalsIgnoreCase("..")) && ((lstFiles.get(0).getType() == FTPFile.TYPE_DIRECTORY) || (lstFiles.get(0).getType() == FTPFile.TYPE_LINK))) {
					// The saved remote directory is the selected folder under the current path,
					// while the host stays mRootPath.
					String selectedDir = FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, lstFiles.get(0).getName());
					NtlmPasswordAuthentication currentLogin = RemoteNetworkService.ftpGetLoginDetails();
					ServerProfileManager.addProfile(lstFiles.get(0).getName(), FTPArrayAdapter.mRootPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), true, FTPArrayAdapter.mPortNumber, selectedDir, FTPArrayAdapter.mPassive);
				}
				else {
					NtlmPasswordAuthentication currentLogin = RemoteNetworkService.ftpGetLoginDetails();
					ServerProfileManager.addProfile(name, FTPArrayAdapter.mRootPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), true, FTPArrayAdapter.mPortNumber, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPassive);
				}
			}
			populateServerProfiles();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "addServerProfile");
		}
	}
	
	public void populateServerProfiles() {
		try {
			// Loads profiles lazily on first use. With no profiles, the favourites button is
			// hidden and all selection state is reset.
			if (ServerProfileManager.isLoaded() == false) {
				ServerProfileManager.load();
			}
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			if ((arrProfiles == null) || (arrProfiles.length == 0)) {
				ImageButton btnFavourites = (ImageButton) findViewById(R.id.btnFavourites);
				if (btnFavourites != null) {
					btnFavourites.setVisibility(View.GONE);
				}
				if (mFTPNetworkMode == false) {
					LANArrayAdapter.mSelectedIndex = -1;
					// Selection arrays are static and shared, so they are cleared by hand before
					// the adapter is replaced. Otherwise old indexes would mark rows in the new
					// list.
					for (int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
						LANArrayAdapter.mArrSelected[i] = false;
					}
					if (mLANArrayAdapter != null) {
						mLANArrayAdapter.clearFiles();
					}
				}
				else {
					FTPArrayAdapter.mSelectedIndex = -1;
					for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++) {
						FTPArrayAdapter.mArrSelected[i] = false;
					}
					if (mFTPArrayAdapter != null) {
						mFTPArrayAdapter.clear();
					}
				}
				if (mllTouchToDiscoverNetwork != null) {
					mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
				}
				if (mtxtTouchToDiscoverNetwork != null) {
					mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
				}
				if (mbtnAddSongsNetwork != null) {
					mbtnAddSongsNetwork.setVisibility(View.GONE);
				}
				if (mbtnDownloadNetwork != null) {
					mbtnDownloadNetwork.setVisibility(View.GONE);
				}
			}
			else {
				ImageButton btnFavourites = (ImageButton) findViewById(R.id.btnFavourites);
				if (btnFavourites != null) {
					btnFavourites.setVisibility(View.VISIBLE);
				}
				if (mFavouritesMode == true) {
					String[] arrNames = new String[arrProfiles.length];
					for (int i = 0; i < arrNames.length; i++) {
						String lastDir;
						if (arrProfiles[i].mFTPMode == true) {
							lastDir = RemoteNetworkUtils.getLastDirectory(arrProfiles[i].mRemoteDirectory);
						}
						else {
							lastDir = RemoteNetworkUtils.getLastDirectory(arrProfiles[i].mAddress);
						}
						// The ":?dir?:" prefix marks each row as a directory entry. The row label
						// is the last folder plus the host in brackets.
						arrNames[i] = ":?dir?:" + lastDir + " (" + RemoteNetworkUtils.getPrimaryAddress(arrProfiles[i].mAddress) + ")";
					}
					if (mFTPNetworkMode == false) {
						LANArrayAdapter.mSelectedIndex = -1;
						for (int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
							LANArrayAdapter.mArrSelected[i] = false;
						}
						if (mLANArrayAdapter != null) {
							mLANArrayAdapter.clearFiles();
						}
						// The file array is left all null, because favourite rows have no backing
						// remote file.
						mLANArrayAdapter = new LANArrayAdapter(mContext, arrNames, new SmbFile[arrNames.length]);
						if (mlstRemoteFiles != null) {
							mlstRemoteFiles.setAdapter(mLANArrayAdapter);
							// Toggling fast scroll off and on makes the list rebuild its section
							// index for the new adapter.
							mlstRemoteFiles.setFastScrollEnabled(false);
							mlstRemoteFiles.setFastScrollEnabled(true);
							fixForSectionIndexerDisplayBugRemoteFiles();
						}
						LANArrayAdapter.mCurrentPath = "";
						LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer = false;
					}
					else {
						FTPArrayAdapter.mSelectedIndex = -1;
						for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++) {
							FTPArrayAdapter.mArrSelected[i] = false;
						}
						// Only the FTP adapter swap is guarded. The lock is static and shared by
						// every instance of this activity.
						mActivityLock.lock();
						try {						
							mFTPArrayAdapter = new FTPArrayAdapter(mContext, arrNames, new FTPFile[arrNames.length]);
						}
						finally {
							mActivityLock.unlock();
						}
						if (mlstRemoteFiles != null) {
							mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
							mlstRemoteFiles.setFastScrollEnabled(false);
							mlstRemoteFiles.setFastScrollEnabled(true);
							fixForSectionIndexerDisplayBugRemoteFiles();
						}
						// Resets the FTP connection state to defaults (port 21, passive), so
						// favourites mode has no live root path. As a result, addServerProfile
						// will not save from this state.
						FTPArrayAdapter.mRootPath = "";
						FTPArrayAdapter.mCurrentPath = "";
						FTPArrayAdapter.mPortNumber = 21;
						FTPArrayAdapter.mPassive = true;
					}
					if (mllTouchToDiscoverNetwork != null) {
						mllTouchToDiscoverNetwork.setVisibility(View.GONE);
					}
					if (mtxtTouchToDiscoverNetwork != null) {
						mtxtTouchToDiscoverNetwork.setVisibility(View.GONE);
					}
					if (mbtnAddSongsNetwork != null) {
						mbtnAddSongsNetwork.setVisibility(View.GONE);
					}
					if (mbtnDownloadNetwork != null) {
						mbtnDownloadNetwork.setVisibility(View.GONE);
					}
					if (mNetworkBusy != null) {
						mNetworkBusy.setVisibility(View.GONE);
					}
					// mlstRemoteFiles is assumed non-null here and at invalidateViews, unlike the
					// guarded uses above. A null list ends up in the error dialog.
					mlstRemoteFiles.setVisibility(View.VISIBLE);
				}
			}
			mlstRemoteFiles.invalidateViews();
		}
		catch (Exception e) {
			showErrorDialog(e, "populateServerProfiles");
		}
	}
		
	/**
	 * Queues a download of the chosen remote entries into pDownloadPath for whichever network mode
	 * is active. ADD_SELECTED, or any other mode value, falls through to the current selection.
	 */
	private void processDownloadRequest(String pDownloadPath, NetworkPlaylistAddDownloadMode pDownloadMode) {
		try {
			// Creates the download folder before anything else, since isInsideFolder canonicalises
			// against it. The mkdirs result is not checked.
			File newFile = new File(pDownloadPath);
			if (!newFile.exists()) {
				newFile.mkdirs();
			}
			if (mFTPNetworkMode == false) {
				if (mLANArrayAdapter != null) {
					List<SmbFile> selectedFiles;
					if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES) {
						selectedFiles = mLANArrayAdapter.getAllDirectoryFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES) {
						selectedFiles = mLANArrayAdapter.getAllFileFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL) {
						selectedFiles = mLANArrayAdapter.getAllFilesGenuine();
					}
					else {
						selectedFiles = mLANArrayAdapter.getSelectedFiles();
					}
					if (selectedFiles != null) {
						List<String> localPath = new LinkedList<String>();
						List<String> downloadPath = new LinkedList<String>();
						String localFileName;
						for (int i = 0; i < selectedFiles.size(); i++) {
							localFileName = pDownloadPath;
							// Avoids a doubled separator when pDownloadPath already ends in "/".
							// For example, "/sdcard/dl" plus "a.mp3" gives "/sdcard/dl/a.mp3".
							if (!localFileName.endsWith("/")) {
								localFileName = localFileName + "/" + selectedFiles.get(i).getName();
							}
							else {
								localFileName = localFileName + selectedFiles.get(i).getName();
							}
							// Remote entry names come from the server, so each local target is
							// checked against the download folder before use. Entries that would
							// land outside it are skipped, not rejected, so the rest still
							// download.
							if (!isInsideFolder(newFile, localFileName)) {
								continue;
							}
							localPath.add(localFileName);
							downloadPath.add(selectedFiles.get(i).getPath());
						}
						if (mRemoteNetwork != null) {
							mRemoteNetwork.lanStartDownload(localPath, downloadPath, NAPPreferences.getNetworkSongFilterMode(mContext));
						}
					}
				}
			}
			else {
				if (mFTPArrayAdapter != null) {
					List<FTPFile> selectedFiles;
					if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES) {
						selectedFiles = mFTPArrayAdapter.getAllDirectoryFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES) {
						selectedFiles = mFTPArrayAdapter.getAllFileFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL) {
						selectedFiles = mFTPArrayAdapter.getAllFilesGenuine();
					}
					else {
						selectedFiles = mFTPArrayAdapter.getSelectedFiles();
					}
					if (selectedFiles != null) {
						List<String> localPath = new LinkedList<String>();
						List<String> downloadPath = new LinkedList<String>();
						// Must stay the same length and order as localPath and downloadPath.
						// ftpStartDownload pairs them by position.
						List<Boolean> isDirectory = new LinkedList<Boolean>();
						String localFileName;
						String rootFile = pDownloadPath;
						for (int i = 0; i < selectedFiles.size(); i++) {
							localFileName = rootFile;
							if (!localFileName.endsWith("/")) {
								localFileName = localFileName + "/" + selectedFiles.get(i).getName();
							}
							else {
								localFileName = localFileName + selectedFiles.get(i).getName();
							}
							// Same containment check as the LAN branch. Skipping an entry here
							// also skips its remote path and directory flag, which keeps the three
							// lists index-aligned.
							if (!isInsideFolder(newFile, localFileName)) {
								continue;
							}
							localPath.add(localFileName);
							downloadPath.add(FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, selectedFiles.get(i).getName()));
							// Links are treated as directories, matching how addServerProfile
							// accepts a link as a folder to save.
							if ((selectedFiles.get(i).getType() == FTPFile.TYPE_DIRECTORY) || (selectedFiles.get(i).getType() == FTPFile.TYPE_LINK)) {
								isDirectory.add(true);
							}
							else {
								isDirectory.add(false);
							}
						}
						if (mRemoteNetwork != null) {
							mRemoteNetwork.ftpStartDownload(localPath, downloadPath, isDirectory, NAPPreferences.getNetworkSongFilterMode(mContext));
						}
					}
				}
			}
		}
		catch (Exception e) {
			showErrorDialog(e, "processDownloadRequest");
		}
	}
	
	/**
	 * Returns true only when pPath resolves, after canonicalisation, to somewhere below pFolder.
	 * The trailing separator stops a sibling such as "/music2/x" passing as inside "/music". A
	 * name containing ".." that climbs out of the folder fails the check.
	 */
	private static boolean isInsideFolder(File pFolder, String pPath) throws IOException {
		String base = pFolder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(pPath).getCanonicalPath().startsWith(base);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			mLastUserActivity = new Date().getTime();

			if (v.getId() == R.id.lstPlayList && mPlaylistArrayAdapter != null)
			{
				// Counting only runs in multi select mode, so outside it this stays false even if
				// old flags remain in the selection array.
				boolean hasManySelected = false; // Set if at least two items are currently selected

				if (PlaylistArrayAdapter.mMultiSelectMode)
				{
					int numSelected = 0;

					for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; ++i)
						if (PlaylistArrayAdapter.mArrSelected[i]) ++numSelected;

					if (numSelected > 1)
						hasManySelected = true;
				}

				if (mNavigationMode == 4)
				{
					if (!hasManySelected)
						menu.add(0, 94, 0, R.string.show_songs);

					menu.add(0, 90, 0, R.string.enqueue_album);
					List<Integer> lstSelectedIndex = mPlaylistArrayAdapter.getSelectedIndexes();
					// Stays false when the selection list is empty, so Dequeue album is only
					// offered when at least one index is returned and every one of them is
					// enqueued.
					boolean allEnqueuedSongs = false; // Set if all selected songs are enqueued

					for (int i = 0; i < lstSelectedIndex.size(); ++i)
					{
						if (!mPlaylistArrayAdapter.isEnqueued(lstSelectedIndex.get(i)))
						{
							allEnqueuedSongs = false;
							break;
						}
						else
							allEnqueuedSongs = true;
					}

					if (allEnqueuedSongs)
						menu.add(0, 93, 0, R.string.dequeue_album);

					if (!hasManySelected)
						menu.add(0, 104, 0, R.string.playlist_entry_search);

					// Same pattern as the enqueued check: an empty selection leaves this false and
					// hides the album download entry.
					boolean allNetworkSongs = false; // Set if all selected songs are network songs

					for (int i = 0; i < lstSelectedIndex.size(); ++i)
					{
						if (!mPlaylistArrayAdapter.isNetworkSong(lstSelectedIndex.get(i)))
						{
							allNetworkSongs = false;
							break;
						}
						else
							allNetworkSongs = true;
					}

					if (allNetworkSongs)
						menu.add(0, 87, 0, R.string.download_album_to_device);

					if (!DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 97, 0, R.string.remove_songs);

					menu.add(0, 17, 0, R.string.exit);
				}
				else if (mNavigationMode == 9 || mNavigationMode == 7)
				{
					if (!hasManySelected)
						menu.add(0, 114, 0, R.string.show_songs);

					if (!DeviceInfo.isScreenLocked(mContext))
					{
						// Different item ids distinguish the two views
						if (mNavigationMode == 9)
							menu.add(0, 115, 0, R.string.remove_songs);
						else
							menu.add(0, 116, 0, R.string.remove_songs);
					}

					menu.add(0, 17, 0, R.string.exit);
				}
				else if (mNavigationMode == 2)
				{
					if (!hasManySelected)
					{
						menu.add(0, 100, 0, R.string.show_songs);
						menu.add(0, 99, 0, R.string.show_albums);
						menu.add(0, 104, 0, R.string.playlist_entry_search);
					}

					if (!DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 98, 0, R.string.remove_songs);

					menu.add(0, 17, 0, R.string.exit);
				}
				else
				{
					if (!hasManySelected)
						menu.add(0, 12, 0, R.string.play_song);

					if (!hasManySelected)
					{
						if (mPlaylistArrayAdapter.isEnqueued(PlaylistArrayAdapter.mSelectedIndex))
							menu.add(0, 14, 0, R.string.dequeue_song);
						else
							menu.add(0, 13, 0, R.string.enqueue_song);
					}
					else // hasManySelected
					{
						menu.add(0, 13, 0, R.string.enqueue_song); // Always shown for a multi selection

						if (mPlaylistArrayAdapter.isEnqueuedAny())
							menu.add(0, 14, 0, R.string.dequeue_song);
					}

					if (mPlaylistArrayAdapter.hasSelectedNetworkSongs())
						menu.add(0, 85, 0, R.string.download_to_device);

					if (!hasManySelected)
						menu.add(0, 104, 0, R.string.playlist_entry_search);

					if (!hasManySelected)
					{
						menu.add(0, 106, 0, R.string.show_song_details);
						menu.add(0, 38, 0, R.string.playlist_entry);
					}

					// Move on and move off share id 15; the label just reflects the current move
					// state, so the handler must toggle rather than read the label.
					if (mNavigationMode == 1 && !hasManySelected)
					{
						if (!mMovingPlaylistEntry)
							menu.add(0, 15, 0, R.string.move_song_on); // On
						else
							menu.add(0, 15, 0, R.string.move_song_off); // Off
					}

					if (!DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 16, 0, R.string.remove_song);

					// Delete appears only when no network song is selected, and like Remove it is
					// hidden while the screen is locked.
					if (mPlaylistArrayAdapter.hasntSelectedAnyNetworkSongs() && !DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 111, 0, R.string.delete_song);

					// The saving and loading flags are static and shared, so they are read under
					// the general lock to get a consistent pair; the unlock sits in finally so an
					// exception from findItem or setEnabled cannot leave the lock held.
					mGeneralLock.lock();

					try
					{
						// Items are added first and then disabled rather than left out, so the
						// menu keeps the same layout while the playlist is busy; findItem returns
						// null for items skipped above, such as those hidden when many are
						// selected.
						if (mPlaylistIsSaving || mPlaylistLoading)
						{
							// Disable entries that change the playlist while it is saving or loading
							MenuItem item = menu.findItem(16); // Remove song
							if (item != null)
								item.setEnabled(false);

							item = menu.findItem(106); // Song details
							if (item != null)
								item.setEnabled(false);

							item = menu.findItem(38); // Edit playlist entry
							if (item != null)
								item.setEnabled(false);

							// Item 15 is only added in navigation mode 1, so it is only looked up
							// there.
							if (mNavigationMode == 1)
							{
								item = menu.findItem(15); // Move song on/off
								if (item != null)
									item.setEnabled(false);
							}
						}
					}

					finally
					{
						mGeneralLock.unlock();
					}

					// Exit is added after the lock is released and after the disable pass, so it
					// always stays enabled and comes last in the menu.
					menu.add(0, 17, 0, R.string.exit);
				} // Other navigation modes
			} // lstPlayList
			else if (v.getId() == R.id.lstRemoteFiles && (mLANArrayAdapter != null|| mFTPArrayAdapter != null) ) // Directory list is filled
			{
				// With the screen locked the remote file list gets no entries at all, not even
				// Exit.
				if (!DeviceInfo.isScreenLocked(mContext))
				{
					// ############################# SMB SELECTED ###############

					if (!mFTPNetworkMode && mLANArrayAdapter != null) // SMB selected
					{
						boolean hasManySelected = false; // Set if at least two items are currently selected

						if (LANArrayAdapter.mMultiSelectMode)
						{
							int numSelected = 0;

							for (int i = 0; i < LANArrayAdapter.mArrSelected.length; ++i)
								if (LANArrayAdapter.mArrSelected[i]) ++numSelected;

							if (numSelected > 1)
								hasManySelected = true;
						}

						if (mFavouritesMode)
						{
							// Favourites has its own unique menu that lists Connect, Edit and Remove
							if (!hasManySelected)
							{
								menu.add(0, 108, 0, R.string.connect);
								menu.add(0, 117, 0, R.string.edit);
								menu.add(0, 109, 0, R.string.remove);
							}
						}
						else
						{
							// ********************* SINGLE SELECTION ***************
							if (!LANArrayAdapter.mMultiSelectMode && LANArrayAdapter.mSelectedIndex != -1 &&
								!LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") &&
								!LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer &&
								!mLANArrayAdapter.getItem(LANArrayAdapter.mSelectedIndex).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								if (mLANArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								// The hasManySelected checks here and below have effect only in
								// the multi selection branch; in the single selection branch multi
								// select mode is off, so the flag is always false.
								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // Single selection only (else part has multi selection)
							else if (LANArrayAdapter.mMultiSelectMode && mLANArrayAdapter.getSelectedItems().size() != 0 &&
								!((String) mLANArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */ &&
								!LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") &&
								!LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								// ********************* MULTI SELECTION ***************
								if (mLANArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // else if (mMultiSelectMode)

							if (!hasManySelected)
							{
								if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3)
								{
									menu.add(0, 32, 0, R.string.rename);
									menu.add(0, 33, 0, R.string.delete);
								} // Servers and shares can't be renamed or deleted

								menu.add(0, 34, 0, R.string.file_info);
							}
							else if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3 &&
								!((String) mLANArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..")) // Prevents Delete being shown for directory Up ".." option
								menu.add(0, 33, 0, R.string.delete);
						} // Standard views
					} // SMB selected
					// ############################# FTP SELECTED ###############
					else if (mFTPNetworkMode && mFTPArrayAdapter != null) // FTP selected
					{
						boolean hasManySelected = false; // Set if at least two items are currently selected

						if (FTPArrayAdapter.mMultiSelectMode)
						{
							int numSelected = 0;

							for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; ++i)
								if (FTPArrayAdapter.mArrSelected[i]) ++numSelected;

							if (numSelected > 1)
								hasManySelected = true;
						}

						if (mFavouritesMode)
						{
							// Favourites has its own unique menu that lists Connect, Edit and Remove
							if (!hasManySelected)
							{
								menu.add(0, 108, 0, R.string.connect);
								menu.add(0, 117, 0, R.string.edit);
								menu.add(0, 109, 0, R.string.remove);
							}
						}
						else
						{
							// ********************* SINGLE SELECTION ***************
							if (!FTPArrayAdapter.mMultiSelectMode && FTPArrayAdapter.mSelectedIndex != -1 &&
								!mFTPArrayAdapter.getItem(FTPArrayAdapter.mSelectedIndex).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								if (mFTPArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // Single selection only (else part has multi selection)
							else if (FTPArrayAdapter.mMultiSelectMode && mFTPArrayAdapter.getSelectedItems().size() != 0 &&
								!((String) mFTPArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								// ********************* MULTI SELECTION ***************
								if (mFTPArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // else if (mMultiSelectMode)

							// FTP has no share level, so Rename and Delete are offered at any path
							// depth.
							if (!hasManySelected)
							{
								menu.add(0, 32, 0, R.string.rename);
								menu.add(0, 33, 0, R.string.delete);
								menu.add(0, 34, 0, R.string.file_info);
							}
							else if (mFTPArrayAdapter.getSelectedItems().size() != 0 &&
								!((String) mFTPArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..")) // Prevents Delete being shown for directory Up ".." option
								menu.add(0, 33, 0, R.string.delete);
						} // Standard views
					} // FTP selected
					// ############################# AFTER SMB/FTP SELECTION ###############
					menu.add(0, 17, 0, R.string.exit);
				} // Screen not locked code path
			} // lstRemoteFiles
		} // try

		catch (Exception ex)
		{
			// Any failure while building the menu is reported in a dialog instead of escaping,
			// which can leave a partly built menu.
			showErrorDialog(ex, "onCreateContextMenu");
		} // catch
	}
	
    /**
     * Returns true for every ID listed below, even when its guard fails and nothing runs; only
     * unlisted IDs fall through to the superclass. Any exception is shown in an error dialog and
     * reported as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	try
    	{
    		boolean lbResult = false;
    		// Any context-menu choice counts as user activity, so the timestamp is refreshed
    		// before dispatch.
    		mLastUserActivity = (new Date()).getTime();
    	    // Handle item selection
	        switch (item.getItemId()) 
	        {
	        	case 12:
				{
	        		Intent lIntent = new Intent(mContext, PlayerManager.class);
	        		lIntent.setAction("PLAY");
		            lIntent.putExtra("PLAY", PlaylistArrayAdapter.mSelectedIndex);
		            startService(lIntent);
		            lbResult = true;
					break;
				}
				case 13:
				{
					processQueueing(false);
					lbResult = true;
					break;
				}
				case 14:
				{
					processQueueing(true);
					lbResult = true;
					break;
				}
				case 15:
				{
					if (mMovingPlaylistEntry)
						mMovingPlaylistEntry = false;
					else
						mMovingPlaylistEntry = true;

					lbResult = true;
					break;
				}
				case 16:
		        {
		        	processRemove();
		        	lbResult = true;
		        	break;
		        }

				case 32:
				{
					if (mFTPNetworkMode == false && mLANArrayAdapter != null)
						showRenameFileDialog();
					else if (mFTPNetworkMode && mFTPArrayAdapter != null)
						showRenameFTPFileDialog();
					lbResult = true;
					break;
				}
				case 33:
				{
					if (mFTPNetworkMode == false && mLANArrayAdapter != null)
						showDeleteLANFileDialog();
					else if (mFTPNetworkMode && mFTPArrayAdapter != null)
						showDeleteFTPFileDialog();
					lbResult = true;
					break;
				}
				case 34:
				{
					if (mFTPNetworkMode == false && mLANArrayAdapter != null)
					{
						List<Integer> lstSelected = mLANArrayAdapter.getSelectedIndexes();
						if (lstSelected.size() == 1)
							showLANFileInfo(lstSelected.get(0));
					}
					else if (mFTPNetworkMode && mFTPArrayAdapter != null)
					{
						List<Integer> lstSelected = mFTPArrayAdapter.getSelectedIndexes();
						if (lstSelected.size() == 1)
							showFTPFileInfo(lstSelected.get(0));
					}
					lbResult = true;
					break;
				}
				case 35:
				{
					// Moving a file needs one selected entry in whichever browser is active. The
					// destination chooser returns with request code 4.
					if ((mFTPNetworkMode == false && LANArrayAdapter.mSelectedIndex != -1) || (mFTPNetworkMode && FTPArrayAdapter.mSelectedIndex != -1))
					{
						Intent lIntent = new Intent(mContext, FileBrowserActivity.class);
						lIntent.putExtra("StartupPath", "");
						if (NAPPreferences.getNetworkSongFilterMode(mContext))
							lIntent.putExtra("Filter", 0);
						else
							lIntent.putExtra("Filter", 3);
						lIntent.putExtra("SelectMode", 0);
						lIntent.putExtra("FileMode", 1);
						lIntent.putExtra("Title", "Select Destination Folder...");
						lIntent.putExtra("RestorePreviousPath", true); 
						lIntent.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						lIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					    startActivityForResult(lIntent, 4);
					}
					lbResult = true;
					break;
				}
				case 37:
				{
					if (mFTPNetworkMode == false && mLANArrayAdapter != null && mLANArrayAdapter.checkSelectedIsDirectoryOrSong())
						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
					else if (mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.checkSelectedIsDirectoryOrSong())
						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
					lbResult = true;
					break;
				}
				case 38:
				{
					if (mPlaylistArrayAdapter != null)
					{
						List<Integer> lPlaylistSelectedIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
						if (lPlaylistSelectedIndexes.size() == 1)
						{
							Intent lIntent = new Intent(mContext, PlaylistEntryEditActivity.class);
							lIntent.putExtra("MODE", 1);
							lIntent.putExtra("SELECTED_ENTRY", lPlaylistSelectedIndexes.get(0));
							lIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
							startActivityForResult(lIntent, 22);
						}
					}
					lbResult = true;
					break;
				}
				case 68:
				{
					// Downloading goes straight to the default location only when one is set;
					// without it, this item does nothing.
					if ((mFTPNetworkMode == false && LANArrayAdapter.mSelectedIndex != -1) && NAPPreferences.hasDefaultDownload(mContext))
					{
						processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), NetworkPlaylistAddDownloadMode.ADD_SELECTED);
					}
					else if ((mFTPNetworkMode && FTPArrayAdapter.mSelectedIndex != -1) && NAPPreferences.hasDefaultDownload(mContext))
					{
						processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), NetworkPlaylistAddDownloadMode.ADD_SELECTED);
					}
					lbResult = true;
					// Items 85 and 87 open the same destination-folder chooser as item 35 but
					// return request codes 13 and 19, so the result handler can tell the uses
					// apart. Neither item checks for a selection.
					break;
				}
				case 85:
				{
						Intent lIntent = new Intent(mContext, FileBrowserActivity.class);
						lIntent.putExtra("StartupPath", "");
						if (NAPPreferences.getNetworkSongFilterMode(mContext))
							lIntent.putExtra("Filter", 0);
						else
							lIntent.putExtra("Filter", 3);
						lIntent.putExtra("SelectMode", 0);
						lIntent.putExtra("FileMode", 1);
						lIntent.putExtra("Title", "Select Destination Folder...");
						lIntent.putExtra("RestorePreviousPath", true); 
						lIntent.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						lIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					    startActivityForResult(lIntent, 13);
					lbResult = true;
					break;
				}
				case 87:
				{
						Intent lIntent = new Intent(mContext, FileBrowserActivity.class);
						lIntent.putExtra("StartupPath", "");
						if (NAPPreferences.getNetworkSongFilterMode(mContext))
							lIntent.putExtra("Filter", 0);
						else
							lIntent.putExtra("Filter", 3);
						lIntent.putExtra("SelectMode", 0);
						lIntent.putExtra("FileMode", 1);
						lIntent.putExtra("Title", "Select Destination Folder...");
						lIntent.putExtra("RestorePreviousPath", true); 
						lIntent.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						lIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					    startActivityForResult(lIntent, 19);
					lbResult = true;
					break;
				}
				// Item 17 is consumed with no action, which stops it from reaching the superclass.
				case 17:
				{
					lbResult = true;
					break;
				}
				case 75:
				{
					// Sync Profile LAN Directory case.
					if (mFTPNetworkMode == false && mLANArrayAdapter != null && mLANArrayAdapter.mCurrentPath != "" && mLANArrayAdapter.checkSelectedIsDirectory())
					{
						List<SmbFile> lstSelected = mLANArrayAdapter.getSelectedFiles();
						
						// Create a sync profile for every selection.
						for (int i = 0; i < lstSelected.size(); i++)
						{
							String lSyncName = "New Sync";
							String lCurrentAddr = lstSelected.get(i).getPath();
							int lStartPos = lCurrentAddr.indexOf("//");
							if (lStartPos != -1)
							{
								int lEndPos = lCurrentAddr.indexOf("/", lStartPos + 2);
								if (lEndPos != -1)
									lSyncName = lCurrentAddr.substring(lStartPos + 2, lEndPos);
							}
							lSyncName += " - " + lstSelected.get(i).getName().replace("/", "");
						
							SyncProfile lProfile = new SyncProfile();
							lProfile.mFTPMode = false;
							lProfile.mIncludeSubDirectories = true;
							// Each new profile syncs subdirectories, is enabled, and uses sync
							// time 1380 with interval and mode 0. The scheduled run time and
							// interval are derived from these fields below.
							lProfile.mSyncTime = 1380;
							lProfile.mSyncInterval = 0;
							lProfile.mSyncMode = 0;
							lProfile.mSyncEnabled = true;
							
							// Both branches set the same name and directory, so the
							// workgroup-server flag does not change the result.
							if (LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							{
								lProfile.mSyncName = lSyncName;
								lProfile.mRemoteDirectory = RemoteNetworkService.lanAddCurrentLoginDetailsForPlaylist(lstSelected.get(i).getPath());
							}
							else
							{
								lProfile.mSyncName = lSyncName;
								lProfile.mRemoteDirectory = RemoteNetworkService.lanAddCurrentLoginDetailsForPlaylist(lstSelected.get(i).getPath());
							}

							// Set the last sync time one interval before the next scheduled run time.
							lProfile.mScheduledLastSyncTime = SynchronizationManager.getSyncProfileRunTime(lProfile) - SynchronizationManager.getSyncProfileInterval(lProfile);
							
							// This test has no effect because its body is empty.
							if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || !NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
							{
							}
				
							// Add the new sync profile.
							SynchronizeDatabase lDB = new SynchronizeDatabase(this);
							lDB.open();
							lDB.AddProfile(lProfile);
							lDB.close();							
						}
						// The service is started only after all profiles are stored, so the
						// scheduling pass sees every new one. The profile list then opens for
						// editing.
						Intent lIntent = new Intent(mActivity, SynchronizationManager.class);
						lIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
						startService(lIntent);
						Intent lProfilesIntent = new Intent(mContext, SynchronizationProfileActivity.class);
						lProfilesIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				        startActivityForResult(lProfilesIntent, 18);
					}
					// Sync Profile FTP Directory case.
					else if (mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.mRootPath != "" && mFTPArrayAdapter.checkSelectedIsDirectory())
					{
						List<FTPFile> lstSelected = mFTPArrayAdapter.getSelectedFiles();
						
						for (int i = 0; i < lstSelected.size(); i++)
						{
							String lSyncName = "New FTP Sync";
							int lStartPos = mFTPArrayAdapter.mRootPath.indexOf("ftp.");
							if (lStartPos != -1)
							{
								int lEndPos = mFTPArrayAdapter.mRootPath.indexOf(".", lStartPos + 4);
								if (lEndPos != -1)
									lSyncName = mFTPArrayAdapter.mRootPath.substring(lStartPos + 4, lEndPos);
							}
							else
							{
								lStartPos = mFTPArrayAdapter.mRootPath.indexOf("www.");
								if (lStartPos != -1)
								{
									int lEndPos = mFTPArrayAdapter.mRootPath.indexOf(".", lStartPos + 4);
									if (lEndPos != -1)
										lSyncName = mFTPArrayAdapter.mRootPath.substring(lStartPos + 4, lEndPos);
								}
								else
								{
									int lEndPos = mFTPArrayAdapter.mRootPath.indexOf(".");
									int lCount = mFTPArrayAdapter.mRootPath.length() - mFTPArrayAdapter.mRootPath.replace(".", "").length();
									if (lEndPos != -1 && lCount != 3)
										lSyncName = mFTPArrayAdapter.mRootPath.substring(0, lEndPos);
									else
									{
										lEndPos = mFTPArrayAdapter.mRootPath.indexOf("/");
										if (lEndPos != -1)
											lSyncName = mFTPArrayAdapter.mRootPath.substring(0, lEndPos);
										else
											lSyncName = mFTPArrayAdapter.mRootPath;
									}
								}
							}
							lSyncName += " - " + lstSelected.get(i).getName();
						
							SyncProfile lProfile = new SyncProfile();
							lProfile.mFTPMode = true;
							lProfile.mIncludeSubDirectories = true;
							lProfile.mSyncTime = 1380;
							lProfile.mSyncInterval = 0;
							lProfile.mSyncMode = 0;
							lProfile.mFTPMobileData = NAPPreferences.getAllowMobileData(mContext);
							lProfile.mSyncEnabled = true;

							// Set the last sync time one interval before the next scheduled run time.
							lProfile.mScheduledLastSyncTime = SynchronizationManager.getSyncProfileRunTime(lProfile) - SynchronizationManager.getSyncProfileInterval(lProfile);
							
							if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || !NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
							{
							}
				
							// A profile is saved only when an FTP client is available, because the
							// remote directory string records that client's passive mode and port.
							// Selections made while no client exists are dropped silently, but the
							// scheduler and profile list still start.
							FTPClient lFTP = mRemoteNetwork.ftpGetClient();
							if (lFTP != null)
							{
								lProfile.mSyncName = lSyncName;
								String lCurrentDir = FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, lstSelected.get(i).getName());
								// The root and the directory are joined with the "[|RDir|]" marker
								// so they can be told apart when the string is read back.
								lProfile.mRemoteDirectory = FTPArrayAdapter.mRootPath + "[|RDir|]" + lCurrentDir + RemoteNetworkService.ftpAddCurrentDetailsForPlaylist(lFTP.isPassive(), lFTP.getPort());

								// Add the new sync profile.
								SynchronizeDatabase lDB = new SynchronizeDatabase(this);
								lDB.open();
								lDB.AddProfile(lProfile);
								lDB.close();							
							}
						}
						Intent lIntent = new Intent(mActivity, SynchronizationManager.class);
						lIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
						startService(lIntent);
						Intent lProfilesIntent = new Intent(mContext, SynchronizationProfileActivity.class);
						lProfilesIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				        startActivityForResult(lProfilesIntent, 18);
					}
					lbResult = true;
					break;
				}
				case 106:
				{
					if (mPlaylistArrayAdapter != null)
					{
						List<Integer> lPlaylistSelectedIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
						if (lPlaylistSelectedIndexes.size() == 1)
						{
							Intent cIntent = new Intent(mContext, PlayerManager.class);
							cIntent.setAction("RETRIEVE_EXTENDED_TAGS");
							cIntent.putExtra("RETRIEVE_EXTENDED_TAGS", lPlaylistSelectedIndexes.get(0));
							startService(cIntent);
						}
					}
					lbResult = true;
					break;
				}

				case 109:
				{
					// Server-profile operations need the profile list in memory, so it is loaded
					// on demand. Here the browser's selected index is used directly as the profile
					// index.
					if (!ServerProfileManager.isLoaded())
						ServerProfileManager.load();
					if ((mFTPNetworkMode == false && mLANArrayAdapter != null && mLANArrayAdapter.getSelectedIndexes().size() == 1))
					{
						ServerProfileManager.removeProfile(mLANArrayAdapter.getSelectedIndexes().get(0));
					}
					else if ((mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.getSelectedIndexes().size() == 1))
					{
						ServerProfileManager.removeProfile(mFTPArrayAdapter.getSelectedIndexes().get(0));
					}
					// The list is saved and the view refreshed even when nothing was removed.
					ServerProfileManager.save();
					populateServerProfiles();
					lbResult = true;
					break;
				}
				case 108:
				{
					if (!ServerProfileManager.isLoaded())
						ServerProfileManager.load();
					if ((mFTPNetworkMode == false && mLANArrayAdapter != null && mLANArrayAdapter.getSelectedIndexes().size() == 1))
					{
						// Favourites mode is cleared and its icon updated before connecting, so
						// the browser leaves the favourites list.
						mFavouritesMode = false;
						setFavouritesIcon();
						connectServerProfile(ServerProfileManager.getProfile(mLANArrayAdapter.getSelectedIndexes().get(0)));
					}
					else if ((mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.getSelectedIndexes().size() == 1))
					{
						mFavouritesMode = false;
						setFavouritesIcon();
						connectServerProfile(ServerProfileManager.getProfile(mFTPArrayAdapter.getSelectedIndexes().get(0)));
					}
					lbResult = true;
					break;
				}
				case 117:
				{
					if (!ServerProfileManager.isLoaded())
						ServerProfileManager.load();
					if ((mFTPNetworkMode == false && mLANArrayAdapter != null && mLANArrayAdapter.getSelectedIndexes().size() == 1))
					{
						Intent lIntent = new Intent(this, ServerProfileEditActivity.class);
						lIntent.putExtra("SERVER_PROFILE_SELECTED_FOR_CONNECT", mLANArrayAdapter.getSelectedIndexes().get(0));
						lIntent.putExtra("MODE", 1);
						lIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivityForResult(lIntent, 17);
					}
					else if ((mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.getSelectedIndexes().size() == 1))
					{
						Intent lIntent = new Intent(this, ServerProfileEditActivity.class);
						lIntent.putExtra("SERVER_PROFILE_SELECTED_FOR_CONNECT", mFTPArrayAdapter.getSelectedIndexes().get(0));
						lIntent.putExtra("MODE", 1);
						lIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivityForResult(lIntent, 17);
					}
					lbResult = true;
					break;
				}
				case 107:
				{
					addServerProfile();
					lbResult = true;
					break;
				}
				case 104:
				{
					showInternetSearchDialog();
					lbResult = true;
					break;
				}
				case 111:
				{
					showConfirmDeleteDialog();
					lbResult = true;
					break;
				}
				// Artists, albums, genres and years context menu selections used when a
				// menu item is long pressed in the playlist.
				case 114:
				{
					// Only navigation modes 7 and 9 allow this. Mode 9 requests navigation change
					// 10 and mode 7 requests 8, with the selected item as the artist selection and
					// an empty album.
					if (mPlaylistArrayAdapter != null && (mNavigationMode == 7 || mNavigationMode == 9))
					{
						Intent cIntent = new Intent(mContext, PlayerManager.class);
						cIntent.setAction("REQUEST_NAVIGATION_CHANGE");
						if (mNavigationMode == 9)
							cIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 10);
						else
							cIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 8);
						// The selection is read through getRealItem using the shared selected
						// index, and is also kept as the previous selection for returning later.
						// Both happen before deselectAll clears the selection.
						cIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
						cIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
						mPreviousArtistSelection = mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex);
						startService(cIntent);

						// After a navigation change, move mode is cancelled and the selection
						// cleared so stale indexes are not applied to the new list. Haptic
						// feedback constant 3 confirms the change.
						mMovingPlaylistEntry = false;

						if (mPlaylistArrayAdapter != null)
							mPlaylistArrayAdapter.deselectAll();
						if (mlstPlaylist != null)
							mlstPlaylist.performHapticFeedback(3);
					}
					lbResult = true;
					break;
				}
				case 94:
				{
					// Only mode 4 with a current selection drills into an album, requesting
					// navigation change 5 with the album set and the artist empty.
					if (mNavigationMode == 4 && mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mSelectedIndex != -1)
					{
						Intent cIntent = new Intent(mContext, PlayerManager.class);
						cIntent.setAction("REQUEST_NAVIGATION_CHANGE");
						cIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 5);
						cIntent.putExtra("NAVIGATION_SELECTION", "");
						cIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
						mPreviousAlbumSelection = mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex);
						startService(cIntent);

						mMovingPlaylistEntry = false;
						
						if (mPlaylistArrayAdapter != null)
							mPlaylistArrayAdapter.deselectAll();
						if (mlstPlaylist != null)
							mlstPlaylist.performHapticFeedback(3);
					}
					lbResult = true;
					break;
				}
				case 99:
				{
					// In mode 2, items 99 and 100 store the artist-songs preference as false or
					// true and request navigation change 4 or 3.
					if (mPlaylistArrayAdapter != null && mNavigationMode == 2)
					{
						NAPPreferences.setArtistSongsPerference(mContext, false);
						Intent cIntent = new Intent(mContext, PlayerManager.class);
						cIntent.setAction("REQUEST_NAVIGATION_CHANGE");
						cIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
						cIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
						cIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
						mPreviousArtistSelection = mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex);
						startService(cIntent);

						mMovingPlaylistEntry = false;

						if (mPlaylistArrayAdapter != null)
							mPlaylistArrayAdapter.deselectAll();
						if (mlstPlaylist != null)
							mlstPlaylist.performHapticFeedback(3);
					}
					lbResult = true;
					break;
				}
				case 100:
				{

					if (mPlaylistArrayAdapter != null && mNavigationMode == 2)
					{
						NAPPreferences.setArtistSongsPerference(mContext, true);
						Intent cIntent = new Intent(mContext, PlayerManager.class);
						cIntent.setAction("REQUEST_NAVIGATION_CHANGE");
						cIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
						cIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
						cIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
						mPreviousArtistSelection = mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex);
						startService(cIntent);

						mMovingPlaylistEntry = false;

						if (mPlaylistArrayAdapter != null)
							mPlaylistArrayAdapter.deselectAll();
						if (mlstPlaylist != null)
							mlstPlaylist.performHapticFeedback(3);
					}
					lbResult = true;
					break;
				}
				case 115:
				{
					if (mPlaylistArrayAdapter != null)
					{
						List<Integer> lPlaylistIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
				        // Selected indexes are copied into an int array because the intent extra
				        // takes a primitive array. The selection is cleared before the service
				        // runs, and an empty selection still sends an empty array.
				        int[] lIndexes = new int[lPlaylistIndexes.size()];
				        for (int i = 0; i < (int)lIndexes.length; i++)
				            lIndexes[i] = (int)lPlaylistIndexes.get(i);

				        mPlaylistArrayAdapter.deselectAll();
				        Intent cIntent = new Intent(this, PlayerManager.class);
				        cIntent.setAction("REMOVE_YEAR");
				        cIntent.putExtra("REMOVE_YEAR", lIndexes);
				        startService(cIntent);
					}
					lbResult = true;
					break;
				}
				case 116:
				{
					if (mPlaylistArrayAdapter != null)
					{
						List<Integer> lPlaylistIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
				        int[] lIndexes = new int[lPlaylistIndexes.size()];
				        for (int i = 0; i < (int)lIndexes.length; i++)
				            lIndexes[i] = (int)lPlaylistIndexes.get(i);

				        mPlaylistArrayAdapter.deselectAll();
				        Intent cIntent = new Intent(this, PlayerManager.class);
				        cIntent.setAction("REMOVE_GENRE");
				        cIntent.putExtra("REMOVE_GENRE", lIndexes);
				        startService(cIntent);
					}
					lbResult = true;
					break;
				}
				case 98:
				{
					if (mPlaylistArrayAdapter != null)
					{
						List<Integer> lPlaylistIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
				        int[] lIndexes = new int[lPlaylistIndexes.size()];
				        for (int i = 0; i < (int)lIndexes.length; i++)
				            lIndexes[i] = (int)lPlaylistIndexes.get(i);

				        mPlaylistArrayAdapter.deselectAll();
				        Intent cIntent = new Intent(this, PlayerManager.class);
				        cIntent.setAction("REMOVE_ARTIST");
				        cIntent.putExtra("REMOVE_ARTIST", lIndexes);
				        startService(cIntent);
					}
					lbResult = true;
					break;
				}
				case 97:
				{
					if (mPlaylistArrayAdapter != null)
					{
						List<Integer> lPlaylistIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
				        int[] lIndexes = new int[lPlaylistIndexes.size()];
				        for (int i = 0; i < (int)lIndexes.length; i++)
				            lIndexes[i] = (int)lPlaylistIndexes.get(i);

				        mPlaylistArrayAdapter.deselectAll();
				        Intent cIntent = new Intent(this, PlayerManager.class);
				        cIntent.setAction("REMOVE_ALBUM");
				        cIntent.putExtra("REMOVE_ALBUM", lIndexes);
				        startService(cIntent);
					}
					lbResult = true;
					break;
				}

				case 90:
				{
					if (mPlaylistArrayAdapter != null)
					{
				        // Unlike the remove cases, enqueue and dequeue keep the playlist selection
				        // after sending the indexes.
				        Intent cIntent = new Intent(mContext, PlayerManager.class);
				        cIntent.setAction("ENQUEUE_ALBUM");
				        List<Integer> lPlaylistIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
				        int[] lIndexes = new int[(int)lPlaylistIndexes.size()];
				        for (int i = 0; i < (int)lPlaylistIndexes.size(); i++)
				            lIndexes[i] = (int)lPlaylistIndexes.get(i);
				        cIntent.putExtra("ENQUEUE_ALBUM", lIndexes);
				        startService(cIntent);
					}
					lbResult = true;
					break;
				}
				case 93:
				{
					if (mPlaylistArrayAdapter != null)
					{
				        Intent cIntent = new Intent(mContext, PlayerManager.class);
				        cIntent.setAction("DEQUEUE_ALBUM");
				        List<Integer> lPlaylistIndexes = mPlaylistArrayAdapter.getSelectedIndexes();
				        int[] lIndexes = new int[(int)lPlaylistIndexes.size()];
				        for (int i = 0; i < (int)lPlaylistIndexes.size(); i++)
				            lIndexes[i] = (int)lPlaylistIndexes.get(i);
				        cIntent.putExtra("DEQUEUE_ALBUM", lIndexes);
				        startService(cIntent);
					}
					lbResult = true;
					break;
				}

			    default:
			        return super.onContextItemSelected(item);
	        }
	        return lbResult;
    	}
    	catch(Exception Ex)
    	{
    		// A failure in any branch reports the method name and still returns true, so the
    		// framework does not try to handle the item again.
    		showErrorDialog(Ex, "onContextItemSelected");
        	return true;
    	}
    }
  
  /**
   * Sends enqueue or dequeue requests for the current selection to PlayerManager as service
   * intents. Dequeue requests are only sent when something in the selection is enqueued; enqueue
   * requests are always sent. Any exception is shown as an error dialog instead of propagating.
   */
  public void processQueueing(boolean pDequeue) {
    try {
      // Multi-select mode takes priority; the single mSelectedIndex is ignored while it is on.
      if (PlaylistArrayAdapter.mMultiSelectMode) {
        
        List<Integer> lstSelectedIndex = mPlaylistArrayAdapter.getSelectedIndexes();
        // A multi-select list with exactly one entry is sent with the single-item actions, so
        // PlayerManager receives an int extra rather than an int array.
        if (lstSelectedIndex.size() == 1) {
          // Only dequeue if it was previously enqueued.
          if (pDequeue) {
            if (mPlaylistArrayAdapter.isEnqueued(lstSelectedIndex.get(0))) {
              Intent newIntent = new Intent(mContext, PlayerManager.class);
              newIntent.setAction("DEQUEUE_SINGLE");
              newIntent.putExtra("DEQUEUE_SINGLE", lstSelectedIndex.get(0));
              startService(newIntent);
            }
          } else {
            Intent newIntent = new Intent(mContext, PlayerManager.class);
            newIntent.setAction("ENQUEUE_SINGLE");
            newIntent.putExtra("ENQUEUE_SINGLE", lstSelectedIndex.get(0));
            startService(newIntent);
          }
        } else if (lstSelectedIndex.size() > 1) {
          if (!pDequeue) {
            Intent newIntent = new Intent(mContext, PlayerManager.class);
            newIntent.setAction("ENQUEUE_MULTI");
            // Intent extras need a primitive int array, so the boxed list is copied element by
            // element; for indexes [2, 5, 7] the extra is int[]{2, 5, 7}.
            int[] arrTemp = new int[lstSelectedIndex.size()];
            for (int i = 0; i < lstSelectedIndex.size(); i++) {
              arrTemp[i] = lstSelectedIndex.get(i);
            }
            
            newIntent.putExtra("ENQUEUE_MULTI", arrTemp);
            startService(newIntent);
          } else {
            
            // This checks for any enqueued entry in the adapter, not per selected index, so the
            // whole selection is sent even if only some of it is enqueued.
            if (mPlaylistArrayAdapter.isEnqueuedAny()) {
              Intent newIntent = new Intent(mContext, PlayerManager.class);
              newIntent.setAction("DEQUEUE_MULTI");
              int[] arrTemp = new int[lstSelectedIndex.size()];
              for (int i = 0; i < lstSelectedIndex.size(); i++) {
                arrTemp[i] = lstSelectedIndex.get(i);
              }
              
              newIntent.putExtra("DEQUEUE_MULTI", arrTemp);
              startService(newIntent);
            }
          }
        }
      } else if (!PlaylistArrayAdapter.mMultiSelectMode && PlaylistArrayAdapter.mSelectedIndex != -1) {
        
        if (pDequeue) {
          if (mPlaylistArrayAdapter.isEnqueued(PlaylistArrayAdapter.mSelectedIndex)) {
            Intent newIntent = new Intent(mContext, PlayerManager.class);
            newIntent.setAction("DEQUEUE_SINGLE");
            newIntent.putExtra("DEQUEUE_SINGLE", PlaylistArrayAdapter.mSelectedIndex);
            startService(newIntent);
          }
        } else {
          Intent newIntent = new Intent(mContext, PlayerManager.class);
          newIntent.setAction("ENQUEUE_SINGLE");
          newIntent.putExtra("ENQUEUE_SINGLE", PlaylistArrayAdapter.mSelectedIndex);
          startService(newIntent);
        }
      }
    } catch (Exception e) {
      NAPActivity.showErrorDialog(e, "processQueueing");
    }  
  }
  
  /**
   * Asks PlayerManager to remove the selected playlist entries. Selection is cleared before the
   * intent is sent so the UI does not keep pointing at an index that is about to vanish.
   */
  public void processRemove() {
    try {
      if (PlaylistArrayAdapter.mMultiSelectMode) {     
        List<Integer> lstSelectedIndex = new LinkedList<Integer>();
        
        // Indexes are rebuilt from mArrSelected in ascending order; an empty selection still sends
        // REMOVE_MULTI_SONG with an empty array.
        for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
          if (PlaylistArrayAdapter.mArrSelected[i]) {
            lstSelectedIndex.add(i);
          }
        }
               
        // Reset the currently selected file.
        updatePlaylistSelected(-1, true, true);
        
        int[] arrTemp = new int[lstSelectedIndex.size()]; 
        for (int i = 0; i < lstSelectedIndex.size(); i++) {
          arrTemp[i] = lstSelectedIndex.get(i);
        }
              
        Intent newIntent = new Intent(mContext, PlayerManager.class);
        newIntent.setAction("REMOVE_MULTI_SONG");
        newIntent.putExtra("REMOVE_MULTI_SONG",  arrTemp);
        startService(newIntent);    
      } else if (!PlaylistArrayAdapter.mMultiSelectMode && PlaylistArrayAdapter.mSelectedIndex != -1) {        
        // The index is copied first because updatePlaylistSelected(-1, ...) resets the selection
        // that the intent still needs.
        int tempSelected = PlaylistArrayAdapter.mSelectedIndex;
        
        // Reset the currently selected file.
        updatePlaylistSelected(-1, true, true);
        
        Intent newIntent = new Intent(mContext, PlayerManager.class);
        newIntent.setAction("REMOVE_SONG");
        newIntent.putExtra("REMOVE_SONG",  tempSelected);
        startService(newIntent);  
      }
    } catch (Exception e) {
      NAPActivity.showErrorDialog(e, "processRemove");
    }
  }
  
  /**
   * Rebuilds the whole options menu for the current tab; called from both onCreateOptionsMenu and
   * onPrepareOptionsMenu, so it must start from an empty menu each time. Returns false only when
   * the current tab is not 0, 1 or 2.
   */
  public boolean initializeMenu(Menu menu) {
    // Reset the idle timer. 
    mLastUserActivity = new java.util.Date().getTime();
    
    TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
    // Remove any items added by this tabs menus just in case.
    menu.clear();
    
    // Show the lock icon while the screen is locked.
    try {
      // Reset before the check so a stale true does not survive when the lock icon is not added.
      mShowingLockIcon = false;
      if (DeviceInfo.isScreenLocked(mContext) && AndroidVersions.isTargetLevelOrAbove(5)) {
        getMenuInflater().inflate(R.menu.screen_lock_menu, menu);
        MenuItem screenLockMenuItem = menu.findItem(R.id.mnuScreenLock);
        screenLockMenuItem.setIcon(SkinManager.getScreenLockedButton());
        MenuItemCompat.setShowAsAction(screenLockMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        mShowingLockIcon = true;
      }
    } catch (Exception ex) {
      // Lock-icon failures are only logged so the rest of the menu is still built.
      Log.e("NAP", ex.getMessage() + " " + "Source: Setup Lock Screen Button.");
    }
    
    try {
      // Chromecast must be initialized before the media route selector is requested below.
      Chromecast.initialize(this);
      getMenuInflater().inflate(R.menu.chromecast_menu, menu);
      MenuItem chromecastMenuItem = menu.findItem(R.id.media_route_menu_item);

      MenuItemCompat.setActionProvider(chromecastMenuItem, new MediaRouteActionProvider(this));
      MenuItemCompat.setShowAsAction(chromecastMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
      MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider)MenuItemCompat.getActionProvider(chromecastMenuItem);
      mediaRouteActionProvider.setRouteSelector(Chromecast.getMediaRouteSelector());
    } catch (Exception ex) {
      // Only the first failure is reported to the user; later ones are just logged.
      if (!mAlreadyReportedChromecastButtonFailure) {
        mAlreadyReportedChromecastButtonFailure = true;
        NAPActivity.showErrorDialog(ex, "Setup Chromecast Button");
      } else {
        Log.e("NAP", ex.getMessage() + " " + "Source: Setup Chromecast Button.");
      }
    }
    
    // Each action-bar button is built in its own try block, so a failure in one still leaves the
    // others and the tab menu in place.
    try {
      if (mActiveDownload) {
        getMenuInflater().inflate(R.menu.transfer_active_menu, menu);
        MenuItem mainOptionsMenuItem;
        mainOptionsMenuItem = menu.findItem(R.id.mnuTransfersActive);
        mainOptionsMenuItem.setIcon(SkinManager.getTransferActiveButton());
        MenuItemCompat.setShowAsAction(mainOptionsMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
    } catch (Exception ex) {
      Log.e("NAP", ex.getMessage() + " " + "Source: Transfer Active Menu Button.");
    }
    
    try {
      getMenuInflater().inflate(R.menu.main_options_menu, menu);
      MenuItem mainOptionsMenuItem;
      mainOptionsMenuItem = menu.findItem(R.id.mnuMainOptions);
      mainOptionsMenuItem.setIcon(SkinManager.getMainOptionsButton());
      MenuItemCompat.setShowAsAction(mainOptionsMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    } catch (Exception ex) {
      Log.e("NAP", ex.getMessage() + " " + "Source: Main Options Menu Button.");
    }
 
    // Tab 0 is the player, tab 1 the playlist and tab 2 the network browser.
    if (tabHost.getCurrentTab() == 0) { // Player menu.
      menu.add(0, 59, 0, "Volume & Balance");
      
      // We need to only allow the repeat option if it was playing something.
      if (mHasCurrentSong) {
        SubMenu repeatOptions;
        repeatOptions = menu.addSubMenu("Repeat Options");
        repeatOptions.add(0, 5, 0, R.string.repeat_song_a);
        repeatOptions.add(0, 6, 0, R.string.repeat_song_b);
        repeatOptions.add(0, 80, 0, R.string.repeat_song_ab_clear);
        
        if (mCurrentSongRepeatEntire) {
          MenuItem currentM = repeatOptions.add(0, 7, 0, R.string.repeat_song);
          currentM.setCheckable(true);
          currentM.setChecked(true);
        } else {
          MenuItem currentM = repeatOptions.add(0, 8, 0, R.string.repeat_song);
          currentM.setCheckable(true);
          currentM.setChecked(false);
        }
        
        // When the equalizer is unavailable or casting, tags move to their own top-level submenu
        // instead; the matching check below keeps them from also appearing under General Options.
        if (Equalizer.isSupported() && !Chromecast.isCasting()) {
          menu.add(0, 81, 0, R.string.equalizer);
        } else {
          SubMenu tags;
          tags = menu.addSubMenu("Tags");
          tags.add(0, 44, 0, R.string.refresh_tags);
          tags.add(0, 48, 0, R.string.edit_tags);
        }        
        
        if (VisualizerManager.isSupported() && !Chromecast.isCasting()) {
          menu.add(0, 103, 0, R.string.visualizer);
        }
      } else {
        if (Equalizer.isSupported() && !Chromecast.isCasting()) {
          menu.add(0, 81, 0, R.string.equalizer);
        }   
        
        if (VisualizerManager.isSupported() && !Chromecast.isCasting()) {
          menu.add(0, 103, 0, R.string.visualizer);
        }
      }
          
      SubMenu generalSubMenu;
      generalSubMenu = menu.addSubMenu("General Options");
      generalSubMenu.add(0, 79, 0, R.string.general_options);
      
      // We need to only allow these if it was playing something and the equalizer is supported. If the equalizer
      // isn't supported then the tags is promoted to the top level menu.
      if (Equalizer.isSupported() && mHasCurrentSong) {
        generalSubMenu.add(0, 44, 0, R.string.refresh_tags);
        generalSubMenu.add(0, 48, 0, R.string.edit_tags);
      }
      
      if (mHasCurrentSong) {
        generalSubMenu.add(0, 105, 0, R.string.playlist_entry_search);
      }
      
      generalSubMenu.add(0, 88, 0, R.string.sleep_timer);
      generalSubMenu.add(0, 102, 0, R.string.skin_options);
      menu.add(0, 27, 0, R.string.help);
      menu.add(0, 119, 0, R.string.nap_pro_menu);
      return true; 
    } else if (tabHost.getCurrentTab() == 1) {
      menu.add(0, 9, 0, R.string.add_song);
      menu.add(0, 3, 0, R.string.new_playlist);
      menu.add(0, 1, 0, R.string.open_playlist);
      menu.add(0, 2, 0, R.string.save_playlist);
      
      // Items must already exist before findItem is called on them, so these checks come after the
      // add calls.
      if (DeviceInfo.isScreenLocked(mContext)) {
        menu.findItem(3).setEnabled(false);
        menu.findItem(1).setEnabled(false);
        menu.findItem(2).setEnabled(false);
      }
  
      SubMenu playlistOptions;
      playlistOptions = menu.addSubMenu("Playlist Options");
      playlistOptions.add(0, 95, 0, R.string.playlist_options);
      if (mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() != 0) {
        playlistOptions.add(0, 84, 0, R.string.scroll_playlist_to);
        playlistOptions.add(0, 91, 0, R.string.selection);
      }
      playlistOptions.add(0, 89, 0, R.string.dequeue_all);
      playlistOptions.add(0, 110, 0, R.string.playlist_refresh);
      playlistOptions.add(0, 56, 0, R.string.playlist_tag_refresh);
      playlistOptions.add(0, 50, 0, R.string.playlist_details);
      
      SubMenu skinSubMenu;
      skinSubMenu = menu.addSubMenu("Streaming Options");
      skinSubMenu.add(0, 43, 0, R.string.streaming_options);
      skinSubMenu.add(0, 38, 0, R.string.change_streaming_logins);
      skinSubMenu.add(0, 40, 0, R.string.change_streaming_address);
        
      if (DeviceInfo.isScreenLocked(mContext)) {
        menu.findItem(38).setEnabled(false);
        menu.findItem(40).setEnabled(false);
      }
      
      // Loading and saving flags are static and read under the shared lock, which disables the
      // items that would change the playlist while it is busy.
      mGeneralLock.lock();
      try {      
        if (mPlaylistIsSaving || mPlaylistLoading) {
          menu.findItem(9).setEnabled(false);
          menu.findItem(3).setEnabled(false);
          menu.findItem(1).setEnabled(false);
          menu.findItem(2).setEnabled(false);
          menu.findItem(38).setEnabled(false);
          menu.findItem(40).setEnabled(false);
        }
      } finally {
        mGeneralLock.unlock();
      }
        
      return true; 
    } else if (tabHost.getCurrentTab() == 2) {
      SubMenu fileActions;
      
      if (mRemoteNetwork != null && mRemoteNetwork.isTransferring()) {
        menu.add(0, 24, 0, R.string.show_transfers);
      }
      
      if (!mFavouritesMode) {
        if (!mFTPNetworkMode && mLANArrayAdapter != null) {
          List<String> lstSelectedItems =  mLANArrayAdapter.getSelectedItems();
          fileActions = null;
          // These path checks use reference comparison with "", so only a path that is the same
          // String object as the literal counts as empty.
          if (LANArrayAdapter.mCurrentPath != "") {
            if (!DeviceInfo.isScreenLocked(mContext)) {
              fileActions = menu.addSubMenu("File Actions");
              fileActions.add(0, 19, 0, R.string.refresh);
            }
          }
          
          if (!LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer) {
            if (!DeviceInfo.isScreenLocked(mContext)) {
              // The File Actions submenu is created lazily so it appears once, and only when at
              // least one entry goes into it.
              if (fileActions == null) {
                fileActions = menu.addSubMenu("File Actions");
              }
              
              if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
                fileActions.add(0, 67, 0, R.string.new_folder);
              }
              fileActions.add(0, 86, 0, R.string.show_add_to_dialog);
            }
          }
          
          if (!DeviceInfo.isScreenLocked(mContext)) {
            if (lstSelectedItems.size() != 0 && !lstSelectedItems.get(0).equalsIgnoreCase("..") &&
                 !LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") &&
                 !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer) {
              if (fileActions == null) {
                fileActions = menu.addSubMenu("File Actions");
              }
              
              fileActions.add(0, 21, 0, R.string.download);
              if (NAPPreferences.hasDefaultDownload(mContext)) {
                fileActions.add(0, 65, 0, R.string.download_default);
              }
              
              if (lstSelectedItems.size() == 1) {
                if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
                  fileActions.add(0, 35, 0, R.string.rename);
                  fileActions.add(0, 36, 0, R.string.delete);
                }
                fileActions.add(0, 20, 0, R.string.file_info);
              } else {
                if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
                  fileActions.add(0, 36, 0, R.string.delete);
                }
              }
            }
          }
        } else if (mFTPNetworkMode && mFTPArrayAdapter != null) {
          List<String> lstSelectedItems = mFTPArrayAdapter.getSelectedItems();
          // In FTP mode the refresh, new folder and add-to entries are always offered once a root
          // path is set; fileActions is already non-null here, so the later null check never
          // creates a second submenu.
          if (FTPArrayAdapter.mRootPath != "") { 
            if (!DeviceInfo.isScreenLocked(mContext)) {
              fileActions = menu.addSubMenu("File Actions");
              fileActions.add(0, 19, 0, R.string.refresh);
              fileActions.add(0, 67, 0, R.string.new_folder);
              fileActions.add(0, 86, 0, R.string.show_add_to_dialog);
            
              if (lstSelectedItems.size() != 0 && !lstSelectedItems.get(0).equalsIgnoreCase("..")) {
                if (fileActions == null) {
                  fileActions = menu.addSubMenu("File Actions");
                }
                
                fileActions.add(0, 21, 0, R.string.download);
                if (NAPPreferences.hasDefaultDownload(mContext)) {
                  fileActions.add(0, 65, 0, R.string.download_default);
                }
                
                if (lstSelectedItems.size() == 1) {
                  fileActions.add(0, 35, 0, R.string.rename);
                  fileActions.add(0, 36, 0, R.string.delete);
                  fileActions.add(0, 20, 0, R.string.file_info);
                } else {
                  fileActions.add(0, 36, 0, R.string.delete);
                }
              }
            }
          }
        }
      }
      
      // Do server profile menu.
      SubMenu severProfile;
      severProfile = menu.addSubMenu("Favourites & Synced Folders");
      severProfile.add(0, 25, 0, R.string.server_profiles);
      
      // "Add to profiles" is offered when exactly one directory is selected or nothing is
      // selected, so the current location or the chosen folder can be saved.
      if (((!mFTPNetworkMode && mLANArrayAdapter != null && LANArrayAdapter.mCurrentPath != "" &&
          !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)) ||
          (mFTPNetworkMode && mFTPArrayAdapter != null && FTPArrayAdapter.mRootPath != "")) {        
        // The mode flag short-circuits first, so checkSelectedIsDirectory is only called on the
        // adapter for the active mode; the outer condition has already ensured that adapter is
        // non-null.
        if (((!mFTPNetworkMode && mLANArrayAdapter.checkSelectedIsDirectory() && mLANArrayAdapter != null &&
          mLANArrayAdapter.getSelectedItems().size() == 1)) ||
          (mFTPNetworkMode && mFTPArrayAdapter.checkSelectedIsDirectory() && mFTPArrayAdapter != null &&
            mFTPArrayAdapter.getSelectedItems().size() == 1)) {
          severProfile.add(0, 41, 0, R.string.add_server_to_profiles);
        } else if ((!mFTPNetworkMode && mLANArrayAdapter != null && mLANArrayAdapter.getSelectedItems().size() == 0) || 
                   (mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.getSelectedItems().size() == 0)) {
          severProfile.add(0, 41, 0, R.string.add_server_to_profiles);        
        }
      }
      
      severProfile.add(0, 74, 0, R.string.sync_profiles);
      
      // Sync profiles add the same slash-depth rule for LAN paths, so a bare server or share root
      // cannot be added as a sync directory.
      if (((!mFTPNetworkMode && mLANArrayAdapter != null && LANArrayAdapter.mCurrentPath != "" &&
          !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer && countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3)) ||
          (mFTPNetworkMode && mFTPArrayAdapter != null && FTPArrayAdapter.mRootPath != "")) {         
        if (((!mFTPNetworkMode && mLANArrayAdapter.checkSelectedIsDirectory() && mLANArrayAdapter != null &&
          mLANArrayAdapter.getSelectedItems().size() == 1)) ||
          (mFTPNetworkMode && mFTPArrayAdapter.checkSelectedIsDirectory() && mFTPArrayAdapter != null &&
            mFTPArrayAdapter.getSelectedItems().size() == 1)) {
          severProfile.add(0, 73, 0, R.string.add_server_directory_to_sync_profiles);
        } else if ((!mFTPNetworkMode && mLANArrayAdapter != null && mLANArrayAdapter.getSelectedItems().size() == 0) || 
                   (mFTPNetworkMode && mFTPArrayAdapter != null && mFTPArrayAdapter.getSelectedItems().size() == 0)) {
          severProfile.add(0, 73, 0, R.string.add_server_directory_to_sync_profiles);        
        }
      }
  
      SubMenu networkOptions;  
      networkOptions = menu.addSubMenu("Network Options");
      networkOptions.add(0, 96, 0, R.string.network_options);
      networkOptions.add(0, 112, 0, R.string.lan_options);
      networkOptions.add(0, 72, 0, R.string.ftp_options);
      if (mFTPNetworkMode && mRemoteNetwork != null && mNetworkConnected) {
        networkOptions.add(0, 78, 0, R.string.ftp_disconnect);
      }
      if (!mFTPNetworkMode) {
        networkOptions.add(0, 42, 0, R.string.discover);
      }
      networkOptions.add(0, 49, 0, R.string.change_login); 
      // The && binds tighter than ||, so in LAN mode Selection needs only a LAN adapter, while FTP
      // mode also needs an active connection.
      if (!mFTPNetworkMode && mLANArrayAdapter != null || (mFTPNetworkMode && mNetworkConnected && mFTPArrayAdapter != null)) {
        networkOptions.add(0, 92, 0, R.string.selection);
      }
      
      SubMenu browserOptions;
      browserOptions = menu.addSubMenu("Open Browser");  
      browserOptions.add(0, 45, 0, R.string.file_browser);
      
      menu.add(0, 26, 0, R.string.about);
      menu.add(0, 119, 0, R.string.nap_pro_menu);
      
      // Item 49 is always added above; the null check only guards the lookup.
      if (DeviceInfo.isScreenLocked(mContext)) {
        if (menu.findItem(49) != null) {
          menu.findItem(49).setEnabled(false);
        }
      }
      
      return true; 
    }
    
    return false; 
  }
  
  /**
   * Exceptions while building the menu are shown to the user and make the method return false, so
   * no menu is shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean result = false;
    try {
      super.onPrepareOptionsMenu(menu);
      result = initializeMenu(menu);
    } catch (Exception e) {
      NAPActivity.showErrorDialog(e, "onPrepareOptionsMenu");
    }
    
    return result;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    boolean result = false;
    try {
      super.onCreateOptionsMenu(menu);
      result = initializeMenu(menu);
    } catch (Exception e) {
      NAPActivity.showErrorDialog(e, "onCreateOptionsMenu");
    }
      
    return result;
  }
	// 0 = LAN, 1 = FTP, otherwise HTTP.
	private static short mRequestLoginMode = 0;
	private static boolean mRequestLoginForStreaming = false;
	
	/**
	 * Every branch sets returnResult to true, so a handled item never reaches the superclass. Only
	 * the default case defers to it. Any exception is caught and shown in a dialog, and the item
	 * still counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnResult = false;
		
		try {
	    	// update last used date
	    	mLastUserActivity = (new Date()).getTime();
	        
	        // handle item selection
	        switch (item.getItemId()) {
	        // Home (up) doubles as close. An active transfer is checked first, then a playing
	        // song, and only then does the screen finish. An exit during a transfer therefore
	        // always asks for confirmation, even when a song is playing.
	        case android.R.id.home:
	        	if (mbtnConnectNetworkButton != null) mbtnConnectNetworkButton.performHapticFeedback(3);
	        	
	        	if (mRemoteNetwork != null && mRemoteNetwork.isTransferring()) {
					showConfirmTransferForceExitDialog();
					returnResult = true;
	        	} else if (mHasCurrentSong && mCurrentSongPlaying && !NAPPreferences.getRememberStopPlayingSongOnClose(mContext)) {
					showConfirmStopPlayingDialog();
					returnResult = true;
	        	} else {
	        		// The player service is stopped only when it is running and either the
	        		// preference says stop on close or nothing is playing. Otherwise it keeps
	        		// playing after this screen finishes.
	        		if (DeviceInfo.isPlayerServiceRunning(mContext) && mContext != null &&
	        				(NAPPreferences.getStopPlayingSongOnClose(mContext) || 
	        				!mHasCurrentSong ||
	        				(mHasCurrentSong && !mCurrentSongPlaying)
	        				)
	        				) {
						Intent newIntent = new Intent(mContext, PlayerManager.class);
						newIntent.setAction("STOP");
						startService(newIntent);
	        		}
	        		
					// The screen finishes whether or not the STOP intent was sent.
					this.finish();
					
					returnResult = true;
	        	}
	        	break;
	        case R.id.mnuMainOptions:
	        	this.showMainOptionsDialog();
	        	returnResult = true;
	        	break;
	        case R.id.mnuTransfersActive:
	            {
	            	Intent newTAIntent = new Intent(this, TransferActivity.class);
	    			startActivity(newTAIntent);
					
					returnResult = true;
	            }
	        	break;
	        case R.id.mnuScreenLock:
	        	try {
		    		if (AndroidVersions.isTargetLevelOrAbove(5)) {
		    			if (mActivity != null) {
		    				mActivity.getWindow().clearFlags(524288);
		    			} else {
			        		Log.e("NAP", "Missing Activity in Screen Lock menu action");
		    			}
		    		}
	        	}
	        	catch (Exception ex) {
	        		Log.e("NAP", ex.getMessage() + " Source: Screen Lock menu action");
	        	}
	        	
	        	returnResult = true;
	        	break;
        	case 43:
	            {
					Intent newSOIntent = new Intent(mContext, StreamingOptionsActivity.class);
					newSOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newSOIntent, 15);
					
					returnResult = true;
	            }
	            break;
        	// Builds a new sync profile from the current LAN or FTP location, stores it, asks
        	// SynchronizationManager to reschedule, and then opens the profile editor.
        	case 73:
	            {
    				String strName = "New Sync";
    				String strTempString;
	            	
					if (!mFTPNetworkMode && mLANArrayAdapter != null &&
							LANArrayAdapter.mCurrentPath != "") {
	            		
						int startPos;
						startPos = LANArrayAdapter.mCurrentPath.indexOf("//");
						if (startPos != -1) {
							int endPos = LANArrayAdapter.mCurrentPath.indexOf("/", startPos + 2);
							if (endPos != -1) {
								strName = LANArrayAdapter.mCurrentPath.substring(startPos + 2, endPos);
							}
						}
						
						startPos = LANArrayAdapter.mCurrentPath.lastIndexOf("/");
						
						strTempString = LANArrayAdapter.mCurrentPath;
						
						// startPos != 0 stops a path that is only "/" from being cut to an empty
						// string.
						if (LANArrayAdapter.mCurrentPath.endsWith("/") && startPos != -1 && startPos != 0) {
							strTempString = LANArrayAdapter.mCurrentPath.substring(0, startPos);
							startPos = strTempString.lastIndexOf("/");
						}
						
						if (startPos != -1) {
							strName += " - " + strTempString.substring(startPos + 1);
						}
						
						SyncProfile newProfile = new SyncProfile();
						

						newProfile.mFTPMode = false;
						newProfile.mIncludeSubDirectories = true;
						// 23 * 60 = 1380, with interval and mode both 0, is the default schedule
						// for a new profile.
						newProfile.mSyncTime = 23 * 60;
						newProfile.mSyncInterval = 0;
						newProfile.mSyncMode = 0;
						newProfile.mSyncEnabled = true;
						// Derived from the fields set above, so it must stay after them. It sets
						// the last scheduled run one interval before the next run time.
						newProfile.mScheduledLastSyncTime = SynchronizationManager.getSyncProfileRunTime(newProfile) - SynchronizationManager.getSyncProfileInterval(newProfile);
						
						if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || !NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext)) {
						}
						
						
						//if single directory selection then use that as remote directory
						//also use the selected name as the profile name
						//else use a combination of current lan path and selected name
						if (LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer) {
							//get the selected file(s)
							List<SmbFile> lstFiles = mLANArrayAdapter.getSelectedFiles();
							List<String> lstItem = mLANArrayAdapter.getSelectedItems();
							
							if (lstFiles.size() == 1 && lstItem.size() == 1 && 
									(!lstItem.get(0).equalsIgnoreCase(".."))) {
								newProfile.mSyncName = lstFiles.get(0).getName().replace("/", "");
								newProfile.mRemoteDirectory = 
									RemoteNetworkService.lanAddCurrentLoginDetailsForPlaylist(
										lstFiles.get(0).getPath());

							} else {
								newProfile.mSyncName = strName;
								newProfile.mRemoteDirectory =
									RemoteNetworkService.lanAddCurrentLoginDetailsForPlaylist(
										LANArrayAdapter.mCurrentPath);
					        }
						} else {
							//get the selected file(s)
							List<SmbFile> lstFiles = mLANArrayAdapter.getSelectedFiles();
							List<String> lstItem = mLANArrayAdapter.getSelectedItems();
							
							if (lstFiles.size() == 1 && lstItem.size() == 1 && 
									(!lstItem.get(0).equalsIgnoreCase(".."))) {
								newProfile.mSyncName = lstFiles.get(0).getName().replace("/", "");
								newProfile.mRemoteDirectory = 
									RemoteNetworkService.lanAddCurrentLoginDetailsForPlaylist(
										lstFiles.get(0).getPath());

							} else {
								newProfile.mSyncName = strName;
								newProfile.mRemoteDirectory =
									RemoteNetworkService.lanAddCurrentLoginDetailsForPlaylist(
										LANArrayAdapter.mCurrentPath);
					        }
						}


						// The profile is saved before the scheduling request and the editor
						// launch, so both see the new profile.
						SynchronizeDatabase db = new SynchronizeDatabase(this);
						db.open();
						db.AddProfile(newProfile);
						db.close();
						
						// Asks the sync service to recompute its schedule now that a profile has
						// been added.
						Intent restartIntent = new Intent(mActivity, SynchronizationManager.class);
						restartIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
						startService(restartIntent);
						
						//launch sync profile editor
						Intent newSYPIntent = new Intent(mContext, SynchronizationProfileActivity.class);
						newSYPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivityForResult(newSYPIntent, 18);
					} else if (mFTPNetworkMode && mFTPArrayAdapter != null &&
							FTPArrayAdapter.mRootPath != "") {
						strName = "New FTP Sync";
						
						int endPos;
	            		int startPos = FTPArrayAdapter.mRootPath.indexOf("ftp.");
	            		
	            		if (startPos != -1) {		
	            			endPos = FTPArrayAdapter.mRootPath.indexOf(".", startPos + 4);
	            			if (endPos != -1) {
	            				strName = FTPArrayAdapter.mRootPath.substring(startPos + 4, endPos);
	            			}
	            		} else {
	            			startPos = FTPArrayAdapter.mRootPath.indexOf("www.");
		            		
	            			if (startPos != -1) {
                				endPos = FTPArrayAdapter.mRootPath.indexOf(".", startPos + 4);
	                			if (endPos != -1) {
	                				strName = FTPArrayAdapter.mRootPath.substring(startPos + 4, endPos);
	                			}
                			} else {
                				endPos = FTPArrayAdapter.mRootPath.indexOf(".");
                				int countCount;
                				
                				// three dots means the root is an IP address
                				countCount = FTPArrayAdapter.mRootPath.length() -
                						FTPArrayAdapter.mRootPath.replace(".", "").length();
                				if (endPos != -1 && countCount != 3) {
                					strName = FTPArrayAdapter.mRootPath.substring(0, endPos);
                				} else {
                					endPos = FTPArrayAdapter.mRootPath.indexOf("/");
                					if (endPos != -1) {
                						strName = FTPArrayAdapter.mRootPath.substring(0, endPos);
                					} else {
                						strName = FTPArrayAdapter.mRootPath;
                					}
                				}
                			}
	            		}
	            		
	            		// Appends the last segment of the current FTP path, trimming one trailing
	            		// slash first. "/pub/music/" gives " - music".
	            		startPos = FTPArrayAdapter.mCurrentPath.lastIndexOf("/");
	            		
	            		strTempString = FTPArrayAdapter.mCurrentPath;
	            		
						if (FTPArrayAdapter.mCurrentPath.endsWith("/") && startPos != -1 && startPos != 0) {
							strTempString = FTPArrayAdapter.mCurrentPath.substring(0, startPos);
							startPos = strTempString.lastIndexOf("/");
						}
						
						// Skips the suffix when the path still ends in "/". For example, a current
						// path of "/" adds nothing.
						if (startPos != -1 && startPos != strTempString.length() - 1) {
							strName += " - " + strTempString.substring(startPos + 1);
						}
						
						SyncProfile newProfile = new SyncProfile();
						

						newProfile.mFTPMode = true;
						newProfile.mIncludeSubDirectories = true;
						newProfile.mSyncTime = 23 * 60;
						newProfile.mSyncInterval = 0;
						newProfile.mSyncMode = 0;
						// FTP profiles also copy the current mobile-data preference.
						newProfile.mFTPMobileData = NAPPreferences.getAllowMobileData(mContext);
						newProfile.mSyncEnabled = true;
						newProfile.mScheduledLastSyncTime = SynchronizationManager.getSyncProfileRunTime(newProfile) - SynchronizationManager.getSyncProfileInterval(newProfile);
						
						if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || !NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext)) {
						}
						
						// The FTP profile needs the live client for its passive flag and port.
						// With no client, no profile is saved and the editor is not opened, though
						// the item still counts as handled.
						FTPClient currentFTP = mRemoteNetwork.ftpGetClient();
						
						if (currentFTP != null) {
							List<FTPFile> lstFiles = mFTPArrayAdapter.getSelectedFiles();

							// Only a single selected directory or link, other than "..", becomes
							// the sync target. Any other selection syncs the current path.
							if (lstFiles.size() == 1 && !lstFiles.get(0).getName().equalsIgnoreCase("..") && 
									(lstFiles.get(0).getType() == FTPFile.TYPE_DIRECTORY || lstFiles.get(0).getType() == FTPFile.TYPE_LINK)) {
								
								String selectedDir = FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, lstFiles.get(0).getName());

								newProfile.mSyncName = lstFiles.get(0).getName();
								// The stored remote directory has the form root + "[|RDir|]" +
								// path + connection details, so the root and the directory can be
								// told apart later.
								newProfile.mRemoteDirectory = FTPArrayAdapter.mRootPath + "[|RDir|]" + selectedDir + 
										RemoteNetworkService.ftpAddCurrentDetailsForPlaylist(currentFTP.isPassive(), currentFTP.getPort());
								
							} else {
								newProfile.mSyncName = strName;
								newProfile.mRemoteDirectory = FTPArrayAdapter.mRootPath + "[|RDir|]" + FTPArrayAdapter.mCurrentPath +
		        						RemoteNetworkService.ftpAddCurrentDetailsForPlaylist(currentFTP.isPassive(), currentFTP.getPort());
				        	}
							
							// The order is the same as in the LAN branch: save, reschedule, then
							// open the editor.
							SynchronizeDatabase db = new SynchronizeDatabase(this);
							db.open();
							db.AddProfile(newProfile);
							db.close();
							
							Intent restartIntent = new Intent(mActivity, SynchronizationManager.class);
							restartIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
							startService(restartIntent);
							
							//launch sync profile editor
							Intent newSYPIntent = new Intent(mContext, SynchronizationProfileActivity.class);
							newSYPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
							startActivityForResult(newSYPIntent, 18);
						}
					}
					
					returnResult = true;
	            }
	            break;
        	case 74:
	            {
					Intent newSYPIntent = new Intent(mContext, SynchronizationProfileActivity.class);
					newSYPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newSYPIntent, 18);
					
					returnResult = true;
	            }
	            break;
        	case 76:
        		{
    				Intent runIntent = new Intent(this, SynchronizationManager.class);
    				runIntent.setAction("MESSAGE_SYNC_MANAGER_RUN_SYNCHRONIZATION");
    				startService(runIntent);
					
					returnResult = true;
        		}
        		break;
        	case 77:
        		{
        			Intent stopIntent = new Intent(this, SynchronizationManager.class);
    				stopIntent.setAction("MESSAGE_SYNC_MANAGER_STOP");
    				startService(stopIntent);
					
					returnResult = true;
				}
        		break;
        	case 78:
        		// Previous remote folder and path are cleared before disconnecting, so a later
        		// connection does not restore a stale location.
        		if (mFTPNetworkMode && mRemoteNetwork != null && mRemoteNetwork.ftpHasClient()) {
        			mPreviousRemoteFolder = "";
        			mPreviousRemotePath = "";
        			mRemoteNetwork.ftpStartDisconnect();
        		}
        		
        		returnResult = true;
        		break;
			case 83:
	            {
					// Flips the alphabetical-song-list preference. The navigation refresh below
					// runs only in navigation modes 1 and 6.
					NAPPreferences.setAlphabeticalSongList(mContext, !NAPPreferences.getAlphabeticalSongList(mContext));
					
					if (mNavigationMode == 1 || mNavigationMode == 6) {
						// Any in-progress playlist entry move and all selections are dropped,
						// because the list is about to be reloaded in the new order.
						mMovingPlaylistEntry = false;
						
						if (mPlaylistArrayAdapter != null) {
							mPlaylistArrayAdapter.deselectAll();
						}
						
		    			Intent newIntent2 = new Intent(mContext, PlayerManager.class);
						newIntent2.setAction("REQUEST_NAVIGATION_CHANGE");
						newIntent2.putExtra("NAVIGATION_SELECTION", "");
						newIntent2.putExtra("NAVIGATION_SELECTION_ALBUM", "");
						
						// Reads the preference just written. Alphabetical asks for navigation 6,
						// otherwise 1.
						if (NAPPreferences.getAlphabeticalSongList(mContext)) {
							newIntent2.putExtra("REQUEST_NAVIGATION_CHANGE", 6);
						} else {
							newIntent2.putExtra("REQUEST_NAVIGATION_CHANGE", 1);
						}
						startService(newIntent2);
					}
					
					returnResult = true;
	            }
	            break;
			case 2:
	            {
					Intent newIntent2 = new Intent(this, FileBrowserActivity.class);
					newIntent2.putExtra("StartupPath", "");
					newIntent2.putExtra("Filter", 1);
					newIntent2.putExtra("SelectMode", 0);
					newIntent2.putExtra("FileMode", 3);
					newIntent2.putExtra("Title", "Save Playlist...");
					newIntent2.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
					newIntent2.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newIntent2, 3);
					
					returnResult = true;
	            }
	            break;
			case 95:
        		{
					Intent newPOIntent = new Intent(mContext, PlaylistOptionsActivity.class);
					newPOIntent.putExtra("PLAYLIST_MODE", mPlaylistMode);
					newPOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newPOIntent, 20);
				
					returnResult = true;
				}
        		break;
			case 96:
        		{
					Intent newNOIntent = new Intent(mContext, NetworkOptionsActivity.class);
					newNOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newNOIntent, 21);
				
					returnResult = true;
				}
        		break;
			case 26:
	            this.showAboutDialog();
	            
	            returnResult = true;
				break;
			case 27:
	            {
	            	Intent helpIntent = new Intent(mContext, HelpActivity.class);
	    			helpIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
	    			startActivity(helpIntent);
					
					returnResult = true;
	            }
	            break;
			case 113:
				{
					Intent newPlIntent = new Intent(mContext, WebBrowserActivity.class);
					newPlIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);

					if (mPlaylistArrayAdapter != null) {
						newPlIntent.putExtra("RECEIVE_CURRENT_PLAYLIST_SONG_COUNT", PlaylistArrayAdapter.mSongCount);
					}
					
	            	startActivityForResult(newPlIntent, 26);
				}
				
				returnResult = true;
				break;
			case 4:
				{
					Intent cycleIntent = new Intent(this, PlayerManager.class);
					cycleIntent.setAction("CYCLE_PLAYLIST_MODE");
					startService(cycleIntent);
					
					returnResult = true;
				}
				break;
			case 5:
				{
					Intent repeatAIntent = new Intent(this, PlayerManager.class);
					repeatAIntent.setAction("SONG_REPEAT_A");
					startService(repeatAIntent);
					
					returnResult = true;
				}
				break;
			case 6:
				{
					Intent repeatBIntent = new Intent(this, PlayerManager.class);
					repeatBIntent.setAction("SONG_REPEAT_B");
					startService(repeatBIntent);
					
					returnResult = true;
				}
				break;
			case 7:
				{
					Intent repeatOffIntent = new Intent(this, PlayerManager.class);
					repeatOffIntent.setAction("SONG_REPEAT");
					repeatOffIntent.putExtra("SONG_REPEAT", false);
					startService(repeatOffIntent);
					
					returnResult = true;
				}
				break;
			case 8:
				{
					Intent repeatIntent = new Intent(this, PlayerManager.class);
					repeatIntent.setAction("SONG_REPEAT");
					repeatIntent.putExtra("SONG_REPEAT", true);
					startService(repeatIntent);
					
					returnResult = true;
				}
				break;
			case 80:
				{
					Intent repeatClearIntent = new Intent(this, PlayerManager.class);
					repeatClearIntent.setAction("SONG_REPEAT_AB_CLEAR");
					startService(repeatClearIntent);
					
					returnResult = true;
				}
				break;
			case 105:
				if (mHasCurrentSong) {
					this.showCurrentSongInternetSearchDialog();
				}
				
				returnResult = true;
				break;
			case 18:
				returnResult = true;
				break;
			case 25:
			{
				Intent newSPIntent = new Intent(mContext, ServerProfileActivity.class);
				newSPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				startActivityForResult(newSPIntent, 17);
				
				returnResult = true;
            }
        	break;
			case 81:
				if (Equalizer.isSupported()) {
					Intent newEQIntent = new Intent(mContext, EqualizerActivity.class);
					newEQIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivity(newEQIntent);
				} else {
					this.showDialog("The Equalizer is not supported on this version of android.", "Unsupported");
				}
				
				returnResult = true;
				break;
			case 103:
				if (VisualizerManager.isSupported()) {
					Intent newVVIntent = new Intent(mContext, VisualizerActivity.class);
					newVVIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivity(newVVIntent);
				} else {
					this.showDialog("The Visualizer is not supported on this version of android.", "Unsupported");
				}
				
				returnResult = true;
				break;
			case 79:
	            {
					Intent newGOIntent = new Intent(mContext, GeneralOptionsActivity.class);
					newGOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newGOIntent, 14);
					
					returnResult = true;
	            }
	            break;
			case 112:
	            {
					Intent newLOIntent = new Intent(mContext, LANOptionsActivity.class);
					newLOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newLOIntent, 25);
					
					returnResult = true;
	            }
	            break;
			case 72:
	            {
					Intent newFOIntent = new Intent(mContext, FTPOptionsActivity.class);
					newFOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newFOIntent, 16);
					
					returnResult = true;
	            }
	            break;
			case 101:
				SkinManager.loadDefaultSkin();
				
				loadSkinInterface();
				
				//update widget
				if (mContext != null) {
		    		Intent newIntent2 = new Intent(mContext, PlayerManager.class);
		            newIntent2.setAction("UPDATE_WIDGET_BOTH");
		            startService(newIntent2);	
				}
				
				refreshOptionsMenu();
				showSkinWarningDialog();
				
				returnResult = true;
				break;
			case 28:
	            {
					Intent newIntent2 = new Intent(mContext, FileBrowserActivity.class);
					newIntent2.putExtra("StartupPath", "");
					newIntent2.putExtra("Filter", 2);
					newIntent2.putExtra("SelectMode", 0);
					newIntent2.putExtra("FileMode", 2);
					newIntent2.putExtra("Title", "Select Skin...");
					newIntent2.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
					newIntent2.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(newIntent2, 5);
					
					returnResult = true;
	            }
	            break;	
			case 45:
	            {
	            	Intent openBrowser = new Intent(mContext, FileBrowserActivity.class);
	            	openBrowser.putExtra("StartupPath", "");
	            	openBrowser.putExtra("Filter", 3);
	            	openBrowser.putExtra("SelectMode", 1);
	            	openBrowser.putExtra("FileMode", 4);
	            	openBrowser.putExtra("Title", "File Browser");
					openBrowser.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
					openBrowser.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
	            	startActivityForResult(openBrowser, 6);
					
					returnResult = true;
	            }
	            break;
			case 59:
	            this.showVolumeDialog();
	            
	            returnResult = true;
				break;
			case 46:
			   	{
	        		// Volume steps down by 10 and is clamped at 0. For example, 5 becomes 0.
	        		int iVolume = NAPPreferences.getVolume(mContext);
	        		
	        		iVolume -= 10;
	        		if (iVolume < 0) {
	        			iVolume = 0;
	        		}
	        		
	            	Intent newIntent2 = new Intent(mContext, PlayerManager.class);
            		newIntent2.setAction("SET_CURRENT_VOLUME");
            		newIntent2.putExtra("SET_CURRENT_VOLUME", iVolume);
            		
            		// The preference is stored before the service is started, so the stored volume
            		// matches the one sent.
            		NAPPreferences.setVolume(mContext, iVolume);
            		
            		startService(newIntent2);
	                
		     		// The on-screen slider, if present, is synced so it does not show the old
		     		// level.
		     		SeekBar sbSeekbar = (SeekBar)findViewById(R.id.sbVolume);
		     		if (sbSeekbar != null) {
		     			sbSeekbar.setProgress(iVolume);
		     		}
		     		
					returnResult = true;
	            }
			   	break;
			case 47:
	            {
	        		int iVolume = NAPPreferences.getVolume(mContext);
	        		
	        		// Volume steps up by 10 and is clamped at 100. For example, 95 becomes 100.
	        		iVolume += 10;
	        		if (iVolume > 100) {
	        			iVolume = 100;
	        		}
	        		
	            	Intent newIntent2 = new Intent(mContext, PlayerManager.class);
            		newIntent2.setAction("SET_CURRENT_VOLUME");
            		newIntent2.putExtra("SET_CURRENT_VOLUME", iVolume);
            		
            		NAPPreferences.setVolume(mContext, iVolume);
            		startService(newIntent2);
	                
		     		SeekBar sbSeekbar = (SeekBar)findViewById(R.id.sbVolume);
		     		if (sbSeekbar != null) {
		     			sbSeekbar.setProgress(iVolume);
		     		}
		     		
					returnResult = true;
	            }
	            break;
				
			case 84:
				this.showScrollPlaylistToDialog();
	            
	            returnResult = true;
				break;
			case 82:
				if (mlstPlaylist != null) {
					if (mPlaylistArrayAdapter != null) {
						// Scrolls to the playing entry only when its index lies inside the
						// adapter's range.
						if (PlaylistArrayAdapter.mPlayingIndex < mPlaylistArrayAdapter.getCount() && PlaylistArrayAdapter.mPlayingIndex >= 0 && 
								PlaylistArrayAdapter.mPlayingIndex != -1) {
							
							mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
						} else if (PlaylistArrayAdapter.mPlayingIndex == -1 && mNavigationMode == 2 || mNavigationMode == 4)
							
						{
							Intent intent = new Intent(this, PlayerManager.class);
							intent.setAction("REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG");
							startService(intent);
						}
					}
				}
				
				returnResult = true;
				break;
			case 3:
				{
					// Clears the local list and selection first, then tells the service to start a
					// new playlist.
					if (mPlaylistArrayAdapter != null) {
						mPlaylistArrayAdapter.clear();
					}
					
					mlstPlaylist.setAdapter(mPlaylistArrayAdapter);
					
					// -1 means no entry is selected.
					updatePlaylistSelected(-1, true, true);
					
					Intent newIntent2 = new Intent(this, PlayerManager.class);
					newIntent2.setAction("NEW_PLAYLIST");
					startService(newIntent2);
					
					returnResult = true;
				}
				break;
			case 50:
				this.showPlaylistDetailsDialog();
	            
	            returnResult = true;
				break;
			case 48:
				// Editing the current entry needs a playing index. With -1, nothing opens.
				if (mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1) {
					Intent entryIntent = new Intent(mContext, PlaylistEntryEditActivity.class);
					entryIntent.putExtra("MODE", 1);
					entryIntent.putExtra("SELECTED_ENTRY", PlaylistArrayAdapter.mPlayingIndex);
					entryIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(entryIntent, 22);
				}
				
				returnResult = true;
				break;
			case 20:
				// In multi-select mode, file info is shown only when exactly one item is selected.
				// Otherwise the single selected index is used, and -1 means nothing is shown.
				if (!mFTPNetworkMode && LANArrayAdapter.mMultiSelectMode) {
					List<Integer> lstSelection = mLANArrayAdapter.getSelectedIndexes();
					
					if (lstSelection.size() == 1) {
						this.showLANFileInfo(lstSelection.get(0));
					}
				} else if (!mFTPNetworkMode && LANArrayAdapter.mSelectedIndex != -1) {
					this.showLANFileInfo(LANArrayAdapter.mSelectedIndex);
				} else if (mFTPNetworkMode && FTPArrayAdapter.mMultiSelectMode) {
					List<Integer> lstSelection = mFTPArrayAdapter.getSelectedIndexes();
					
					if (lstSelection.size() == 1) {
						this.showFTPFileInfo(lstSelection.get(0));
					}
				} else if (mFTPNetworkMode && FTPArrayAdapter.mSelectedIndex != -1) {
					this.showFTPFileInfo(FTPArrayAdapter.mSelectedIndex);
				}
				
				returnResult = true;
				break;
			case 21:
				// Download to a chosen folder needs a selected remote entry in the active mode.
				if ((!mFTPNetworkMode && LANArrayAdapter.mSelectedIndex != -1) ||
						(mFTPNetworkMode && FTPArrayAdapter.mSelectedIndex != -1)) {
					Intent transferIntent = new Intent(mContext, FileBrowserActivity.class);
					transferIntent.putExtra("StartupPath", "");
					
					// The destination browser uses filter 0 when the network song filter is on,
					// otherwise filter 3.
					if (NAPPreferences.getNetworkSongFilterMode(mContext)) {
						transferIntent.putExtra("Filter", 0);
					} else {
						transferIntent.putExtra("Filter", 3);
					}
					
					transferIntent.putExtra("SelectMode", 0);
					transferIntent.putExtra("FileMode", 1);
					transferIntent.putExtra("Title", "Select Destination Folder...");
					transferIntent.putExtra("RestorePreviousPath", true);
					transferIntent.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
					transferIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					startActivityForResult(transferIntent, 4);
				}
				
				returnResult = true;
				break;
			case 24:
				{
					Intent transferMenuIntent = new Intent(this, TransferActivity.class);
					startActivity(transferMenuIntent);
					
					returnResult = true;
				}
				break;
			case 36:
				if (!mFTPNetworkMode && mLANArrayAdapter != null) {
	            	showDeleteLANFileDialog();
	            } else if (mFTPNetworkMode && mFTPArrayAdapter != null) {
	            	showDeleteFTPFileDialog();
	            }
	            
	            returnResult = true;
				break;
			case 35:
	            if (!mFTPNetworkMode && mLANArrayAdapter != null) {
	            	showRenameFileDialog();
	            } else if (mFTPNetworkMode && mFTPArrayAdapter != null) {
	            	showRenameFTPFileDialog();
	            }
	            
	            returnResult = true;
				break;
			case 9:
				Intent newIntent3 = new Intent(mContext, FileBrowserActivity.class);
				newIntent3.putExtra("StartupPath", "");
				newIntent3.putExtra("Filter", 0);
				newIntent3.putExtra("SelectMode", 1);
				newIntent3.putExtra("FileMode", 0);
				newIntent3.putExtra("Title", "Select Songs or Folders...");
				newIntent3.putExtra("RestorePreviousPath", true);
				newIntent3.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
				newIntent3.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				startActivityForResult(newIntent3, 1);
				
				returnResult = true;
				break;
			case 10:
				processMultiSelect();
				
				returnResult = true;
				break;
			case 11:
				processMultiSelect();
				
				returnResult = true;
				break;
			case 102:
				this.showSkinOptionsDialog();
	            
	            returnResult = true;
				break;
			case 42:
			{
				if (mRemoteNetwork != null) {
					mRemoteNetwork.lanStartRemoteFiles("smb://", NAPPreferences.getNetworkSongFilterMode(mContext));
				}
				
				returnResult = true;
            }
        	break;
        	case 67:
	            if (!mFTPNetworkMode && mLANArrayAdapter != null && 
	            		LANArrayAdapter.mCurrentPath != "" && countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
	                showNetworkNewFolderDialog();
	            } else if (mFTPNetworkMode && mFTPArrayAdapter != null &&
	            		FTPArrayAdapter.mRootPath != "") {
	            	showFTPNewFolderDialog();
	            }

	            returnResult = true;
	            break;
			case 118:
				returnResult = true;
				break;
	        case 64:
				Intent newIntent4 = new Intent(mContext, FileBrowserActivity.class);
				newIntent4.putExtra("StartupPath", NAPPreferences.getDefaultDownloadLocation(mContext));
				newIntent4.putExtra("Filter", 3);
				newIntent4.putExtra("SelectMode", 0);
				newIntent4.putExtra("FileMode", 1);
				newIntent4.putExtra("Title", "Select Default Download Folder...");
				newIntent4.putExtra("RestorePreviousPath", false);
				newIntent4.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
				newIntent4.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				startActivityForResult(newIntent4, 11);
				
				returnResult = true;
				break;
			case 69:
				if (mlstPlaylist != null) {
					mlstPlaylist.setSelection(0);
				}
				
				returnResult = true;
				break;
			case 70:
				if (mlstPlaylist != null) {
					if (mPlaylistArrayAdapter != null) {
						if (mPlaylistArrayAdapter.getCount() != 0) {
							// Scrolls to the middle entry. A count of 7 gives index 3. Empty lists
							// are skipped.
							mlstPlaylist.setSelection(mPlaylistArrayAdapter.getCount() / 2);
						}
					}
				}
				
				returnResult = true;
				break;
			case 71:
				if (mlstPlaylist != null) {
					if (mPlaylistArrayAdapter != null) {
						if (mPlaylistArrayAdapter.getCount() != 0) {
							// The last entry is count - 1, so empty lists are skipped.
							mlstPlaylist.setSelection(mPlaylistArrayAdapter.getCount() - 1);
						}
					}
				}
				
				returnResult = true;
				break;
			case 1:
			    {
					Intent newIntent2 = new Intent(this, FileBrowserActivity.class);
					newIntent2.putExtra("StartupPath", "");
					newIntent2.putExtra("Filter", 1);
					newIntent2.putExtra("SelectMode", 0);
					newIntent2.putExtra("FileMode", 2);
					newIntent2.putExtra("Title", "Select Playlist to Open...");
					newIntent2.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
					newIntent2.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
	            	startActivityForResult(newIntent2, 2);
					
					returnResult = true;
			    }
				break;
			case 52:
			    {
					Intent intent = new Intent(this, PlayerManager.class);
					intent.setAction("SET_PLAYLIST_MODE");
					intent.putExtra("SET_PLAYLIST_MODE", 0);
					startService(intent);
					
					returnResult = true;
			    }
				break;
			case 53:
				{
					Intent intent = new Intent(this, PlayerManager.class);
					intent.setAction("SET_PLAYLIST_MODE");
					intent.putExtra("SET_PLAYLIST_MODE", 2);
					startService(intent);
					
					returnResult = true;
				}
				break;
			case 51:
			    {
					Intent intent = new Intent(this, PlayerManager.class);
					intent.setAction("SET_PLAYLIST_MODE");
					intent.putExtra("SET_PLAYLIST_MODE", 1);
					startService(intent);
					
					returnResult = true;
			    }
				break;
			case 54:
				NAPPreferences.setPlaylistUseTagMode(mContext, true);
				
				//refresh playlist to update tag changes
    	        Intent newIntent5 = new Intent(this, PlayerManager.class);
            	newIntent5.setAction("REQUEST_PLAYLIST");
			    startService(newIntent5);
	            
	            returnResult = true;
	            break;
			case 55:
				NAPPreferences.setPlaylistUseTagMode(mContext, false);
				
				//refresh playlist to update tag changes
    	        Intent newIntent6 = new Intent(this, PlayerManager.class);
            	newIntent6.setAction("REQUEST_PLAYLIST");
			    startService(newIntent6);
	            
	            returnResult = true;
	            break;
			case 56:
				//send message to service
    	        Intent newIntent7 = new Intent(this, PlayerManager.class);
            	newIntent7.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
			    startService(newIntent7);
	            
			    // Sends the tag refresh first and only warns afterwards, so large playlists still
			    // refresh. The warning appears at 1000 songs or more.
			    boolean bRequestUserConfirmation = false;
			    
			    if (mPlaylistArrayAdapter != null) {
			    	if (PlaylistArrayAdapter.mSongCount >= 1000) {
			    		bRequestUserConfirmation = true;
			    	}
			    }
			   	
			    if (bRequestUserConfirmation) {
			    	this.showDialog("Refreshing Tags may take some time for large playlists.", "Note");
			    }
	            
	            returnResult = true;
	            break;
			case 89:
				Intent dequeueIntent = new Intent(mContext, PlayerManager.class);
				dequeueIntent.setAction("DEQUEUE_ALL");
				startService(dequeueIntent);
				
				returnResult = true;
				break;
			case 57:
				NAPPreferences.setLongTouchMode(mContext, false);
	            
	            returnResult = true;
	            break;
			case 58:
				NAPPreferences.setLongTouchMode(mContext, true);
	            
	            returnResult = true;
	            break;
			case 119:
	            this.showNAPProDialog();
	            
	            returnResult = true;
				break;	
			case 29:
	            this.showAboutSkinDialog();
	            
	            returnResult = true;
				break;	
			case 49:
				// The login dialog reads mRequestLoginMode: 1 for FTP, 0 for LAN. This is not a
				// streaming login.
				if (mFTPNetworkMode) {
					mRequestLoginMode = 1;
				} else {
					mRequestLoginMode = 0;
				}
				
				mRequestLoginForStreaming = false;
				
				showLoginDialog();
				
				returnResult = true;
				break;
			case 38:
				{
					Intent loginsIntent = new Intent(this, PlayerManager.class);
					loginsIntent.setAction("GET_PLAYLIST_LOGINS");
					startService(loginsIntent);
					
					returnResult = true;
				}
				break;
			case 40:
				{
					Intent addressesIntent = new Intent(this, PlayerManager.class);
					addressesIntent.setAction("GET_PLAYLIST_NETWORK_ADDRESSES");
					startService(addressesIntent);
					
					returnResult = true;
				}
				break;
			case 41:
				addServerProfile();
				
				returnResult = true;
				break;
			case 44:
				{
					Intent currentSongIntent = new Intent(this, PlayerManager.class);
					currentSongIntent.setAction("CURRENT_SONG_REFRESH");
					startService(currentSongIntent);
					
					returnResult = true;
				}
				break;
			case 86:
				showAddToPlaylistDialog();
				
				returnResult = true;
				break;
			case 88:
				showSleepDialog();
				
				returnResult = true;
				break;
			case 91:
				if (mPlaylistArrayAdapter != null) {
					showPlaylistSelectionDialog();
				}
				
				returnResult = true;
				break;
			case 110:
				{
					Intent refreshIntent = new Intent(this, PlayerManager.class);
					refreshIntent.setAction("REQUEST_PLAYLIST");
					startService(refreshIntent);
					
					Intent ioStateIntent = new Intent(this, PlayerManager.class);
					ioStateIntent.setAction("REQUEST_PLAYLIST_IO_STATE");
					startService(ioStateIntent);
					
					returnResult = true;
				}
				break;
        case 30:
            //set network file filter to media only
            NAPPreferences.setNetworkSongFilterMode(mContext, true);
            
            if (mRemoteNetwork != null) {
            	mRemoteNetwork.setFilter(true);
                
                //refresh current ftp or LAN network listing so Directories / Files are correctly filtered
                if (!mFTPNetworkMode && LANArrayAdapter.mCurrentPath != "" && mRemoteNetwork != null) {
                	mRemoteNetwork.lanStartRemoteFiles(LANArrayAdapter.mCurrentPath, NAPPreferences.getNetworkSongFilterMode(mContext));
				} else if (mFTPNetworkMode && FTPArrayAdapter.mRootPath != "" && mRemoteNetwork != null) {
					// FTP is refreshed by reconnecting to the same root, path and port.
					mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
				}
            }
            
            returnResult = true;
            break;
        case 31:
            //set network file filter to all file types
            NAPPreferences.setNetworkSongFilterMode(mContext, false);
            
            if (mRemoteNetwork != null) {
            	mRemoteNetwork.setFilter(false);
                
                //refresh current ftp or LAN network listing so Directories / Files are correctly filtered
                if (!mFTPNetworkMode && LANArrayAdapter.mCurrentPath != "" && mRemoteNetwork != null) {
                	mRemoteNetwork.lanStartRemoteFiles(LANArrayAdapter.mCurrentPath, NAPPreferences.getNetworkSongFilterMode(mContext));
				} else if (mFTPNetworkMode && FTPArrayAdapter.mRootPath != "" && mRemoteNetwork != null) {
					mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
				}
            }
            
            returnResult = true;
            break;
        case 39:
            if (!mFTPNetworkMode && mLANArrayAdapter != null) {
            	startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
            } else if (mFTPNetworkMode && mFTPArrayAdapter != null) {
            	startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
            }
            
            returnResult = true;
            break;	
        case 65:
            // Needs a selection in the active mode and a default download location. Otherwise
            // nothing happens.
            if (!mFTPNetworkMode && LANArrayAdapter.mSelectedIndex != -1 && NAPPreferences.hasDefaultDownload(mContext)) {
            	//LAN mode
            	processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), NetworkPlaylistAddDownloadMode.ADD_SELECTED);
            } else if (mFTPNetworkMode && FTPArrayAdapter.mSelectedIndex != -1 && NAPPreferences.hasDefaultDownload(mContext)) {
            	//FTP mode
            	processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), NetworkPlaylistAddDownloadMode.ADD_SELECTED);
            }
            
            returnResult = true;
            break;
        case 60:
            if (!mFTPNetworkMode && mLANArrayAdapter != null) {
            	startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL);
            } else if (mFTPNetworkMode && mFTPArrayAdapter != null) {
            	startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL);
            }
            
            returnResult = true;
            break;
        case 61:
            if (!mFTPNetworkMode && mLANArrayAdapter != null) {
            	startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
            } else if (mFTPNetworkMode && mFTPArrayAdapter != null) {
            	startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
            }
            
            returnResult = true;
            break;
        case 92:
            // LAN selection needs only an adapter. FTP selection also needs a live connection.
            if ((!mFTPNetworkMode && mLANArrayAdapter != null) || (mFTPNetworkMode && mNetworkConnected && mFTPArrayAdapter != null)) {
            	showNetworkSelectionDialog();
            }
            
            returnResult = true;
            break;
        case 22:
            // Leaving multi-select resets both adapters, so switching mode later starts in single
            // select.
            NAPPreferences.setNetworkSelectionMode(mContext, false);
            
            LANArrayAdapter.mMultiSelectMode = false;
            FTPArrayAdapter.mMultiSelectMode = false;
            
            if (mlstRemoteFiles != null) {
                mlstRemoteFiles.invalidateViews();
            }
            
            returnResult = true;
            break;
        case 23:
            NAPPreferences.setNetworkSelectionMode(mContext, true);
            
            int x;
            // Entering multi-select keeps only the current single selection, in both the LAN and
            // FTP adapters.
            for (x = 0; x < LANArrayAdapter.mArrSelected.length; x++) {
                if (x != LANArrayAdapter.mSelectedIndex) {
                    LANArrayAdapter.mArrSelected[x] = false;
                }
            }
            LANArrayAdapter.mMultiSelectMode = true;
            
            for (x = 0; x < FTPArrayAdapter.mArrSelected.length; x++) {
                if (x != FTPArrayAdapter.mSelectedIndex) {
                    FTPArrayAdapter.mArrSelected[x] = false;
                }
            }
            FTPArrayAdapter.mMultiSelectMode = true;
            
            returnResult = true;
            break;
        case 19:
            // Reloads the current listing in the active mode. With no current location, nothing
            // happens.
            if (!mFTPNetworkMode && LANArrayAdapter.mCurrentPath != "" && mRemoteNetwork != null) {
            	mRemoteNetwork.lanStartRemoteFiles(LANArrayAdapter.mCurrentPath, NAPPreferences.getNetworkSongFilterMode(mContext));
			} else if (mFTPNetworkMode && FTPArrayAdapter.mRootPath != "" && mRemoteNetwork != null) {
				mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
			}
            
            returnResult = true;
            break;
        default:
        	returnResult = super.onOptionsItemSelected(item);
        	break;
	        }
		} catch (Exception ex) {
			// Any failure while handling an item is reported by name, and the item is still
			// treated as handled.
			showErrorDialog(ex, "onOptionsItemSelected");
			
			returnResult = true;
		}
        
        return returnResult;
    }

	/**
	 * Switch Playlist Selection Mode to Multi and Normal
	 * 
	 */
	public void processMultiSelect() {
		try {
			if (PlaylistArrayAdapter.mMultiSelectMode) {
				NAPPreferences.setPlaylistSelectionMode(mContext, false);
				PlaylistArrayAdapter.mMultiSelectMode = false;

				if (mlstPlaylist != null) {
					mlstPlaylist.invalidateViews();
				}
			} else {
				NAPPreferences.setPlaylistSelectionMode(mContext, true);
				PlaylistArrayAdapter.mMultiSelectMode = true;

				for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
					// When entering multi-select, only the current single selection is kept, so
					// the mode starts from one highlighted row.
					if (i != PlaylistArrayAdapter.mSelectedIndex) {
						PlaylistArrayAdapter.mArrSelected[i] = false;
					}
				}
			}

			updateAvailablePlaylistButtons();
		} catch (Exception e) {
			showErrorDialog(e, "processMultiSelect");
		}
	}

	/**
	 * Cancels a pending playlist move when nothing is selected
	 * 
	 */
	public void updateAvailablePlaylistButtons() {
		try {
			if (PlaylistArrayAdapter.mMultiSelectMode) {
				int numSelected = 0;

				for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
					if (PlaylistArrayAdapter.mArrSelected[i]) {
						numSelected++;
					}
				}

				// If nothing is selected,
				// nothing to move therefore movement process should be canceled
				if (numSelected <= 0) {
					mMovingPlaylistEntry = false;
				}
				// In multi-select mode the single-selection check below does not apply.
				return;
			} else {
				// With no single selection, there is nothing to move either.
				if (PlaylistArrayAdapter.mSelectedIndex == -1) {
					mMovingPlaylistEntry = false;
				}
			}
		} catch (Exception e) {
			showErrorDialog(e, "updateAvailablePlaylistButtons");
		}
	}

	/**
	 * Update Selected Index Object Information with New Index,
	 * or move the selected songs to the given index if pProcessMove is true and a move is pending
	 * 
	 * @param pIndex New Currently Selected Index
	 * @param pProcessMove Allow move song parameter
	 * @param pAllowDeselect Allow unselecting an already selected index
	 * 
	 */
	public void updatePlaylistSelected(int pIndex, boolean pProcessMove, boolean pAllowDeselect) {
		try {
			if (mPlaylistArrayAdapter != null) {
				// The view position is converted to the real playlist index first, so the -1 check
				// and all array indexing use the converted value.
				pIndex = mPlaylistArrayAdapter.getRealPlaylistIndex(pIndex);
			}

			if (pProcessMove && mMovingPlaylistEntry && pIndex != -1) {
				// A pending move is used up by a single drop, even if the service start is skipped
				// because mContext is null.
				mMovingPlaylistEntry = false;

				if (PlaylistArrayAdapter.mMultiSelectMode) {
					List<Integer> lstSelectedIndex = new LinkedList<Integer>();
					int adjustSelectedPositions = 0;
					int adjustForwardOffset = 1;
					int i = 0;

					// Record the original indexes in ascending order before the flags are cleared.
					// The service receives these pre-move positions.
					for (i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
						if (PlaylistArrayAdapter.mArrSelected[i]) {
							lstSelectedIndex.add(i);
						}

						if (PlaylistArrayAdapter.mArrSelected[i] && i <= pIndex) {
							adjustSelectedPositions++;
							adjustForwardOffset = 0;
						}
					}

					// Clear every flag first, so the old positions don't stay highlighted next to
					// the new ones.
					for (i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
						PlaylistArrayAdapter.mArrSelected[i] = false;
					}

					int reselectStart = pIndex;

					if (pIndex == (PlaylistArrayAdapter.mArrSelected.length - 1)) {
						// A drop on the last row pins the block to the tail of the list. For
						// example, 10 rows with 3 selected reselects rows 7..9.
						reselectStart = PlaylistArrayAdapter.mArrSelected.length - lstSelectedIndex.size();
					} else {
						// Shift the target so the moved block lands where the user dropped it.
						// adjustSelectedPositions counts selected rows at or before the target,
						// since those rows leave the list ahead of it. adjustForwardOffset is 1
						// only when every selected row lies after the target. Example with 10
						// rows, rows {2,3} selected and target 5: adjust=2 and offset=0, so the
						// start is 5-1-0=4 and rows 4..5 get reselected. With rows {7,8} selected
						// and target 2: adjust=0 and offset=1, so the start is 2+1-1=2 and rows
						// 2..3 get reselected.
						reselectStart = reselectStart - (adjustSelectedPositions - 1) - adjustForwardOffset;
					}

					// The end bound mirrors the start formula, so the loop marks exactly
					// lstSelectedIndex.size() rows.
					for (i = reselectStart; i < (lstSelectedIndex.size() + pIndex - adjustSelectedPositions) + 1 - adjustForwardOffset; i++) {
						// Guards against the computed range running past the array end near the
						// tail.
						if (i < PlaylistArrayAdapter.mArrSelected.length)
							PlaylistArrayAdapter.mArrSelected[i] = true;
					}
					// The intent extra takes a primitive int array, so the list is copied into
					// one.
					int[] arrTemp = new int[lstSelectedIndex.size()];

					for (i = 0; i < lstSelectedIndex.size(); i++) {
						arrTemp[i] = lstSelectedIndex.get(i);
					}

					Intent newIntent = new Intent(NAPActivity.mContext, PlayerManager.class);
					newIntent.setAction("MOVE_MULTI_SONG");
					newIntent.putExtra("MOVE_MULTI_SONG", arrTemp);
					newIntent.putExtra("TARGET_INDEX", pIndex);

					if (mContext != null) {
						mContext.startService(newIntent);
					}
				} else {
					Intent newIntent = new Intent(NAPActivity.mContext, PlayerManager.class);
					newIntent.setAction("MOVE_SONG");
					newIntent.putExtra("MOVE_SONG", PlaylistArrayAdapter.mSelectedIndex);
					newIntent.putExtra("TARGET_INDEX", pIndex);

					if (mContext != null) {
						mContext.startService(newIntent);
					}

					// Keep the now-playing marker attached to the song being moved. Otherwise the
					// marker would stay on whatever song slides into the old slot.
					if (PlaylistArrayAdapter.mSelectedIndex == PlaylistArrayAdapter.mPlayingIndex) {
						PlaylistArrayAdapter.mPlayingIndex = pIndex;
					}

					// The single selection follows the moved song to its new position.
					PlaylistArrayAdapter.mSelectedIndex = pIndex;
				}
			} else {
				// A tap on an already selected row toggles it off, but only when the caller allows
				// deselecting.
				if (pAllowDeselect && pIndex >= 0 && pIndex < PlaylistArrayAdapter.mArrSelected.length && PlaylistArrayAdapter.mArrSelected[pIndex]) {
					PlaylistArrayAdapter.mArrSelected[pIndex] = false;
				} else if (pIndex >= 0 && pIndex < PlaylistArrayAdapter.mArrSelected.length) {
					PlaylistArrayAdapter.mArrSelected[pIndex] = true;

					// In single-select mode, selecting one row clears every other row.
					if (!PlaylistArrayAdapter.mMultiSelectMode) {
						for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
							if (i != pIndex && PlaylistArrayAdapter.mArrSelected[i]) {
								PlaylistArrayAdapter.mArrSelected[i] = false;
							}
						}
					}
				} else if (pIndex == -1) {
					for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
						PlaylistArrayAdapter.mArrSelected[i] = false;
					}
				}

				// mSelectedIndex becomes -1 when the current selection is tapped again with
				// deselect allowed, or when -1 is passed in. Otherwise it follows pIndex.
				if ((pAllowDeselect && PlaylistArrayAdapter.mSelectedIndex == pIndex) || pIndex == -1) {
					PlaylistArrayAdapter.mSelectedIndex = -1;
				} else {
					PlaylistArrayAdapter.mSelectedIndex = pIndex;
				}
			}

			updateAvailablePlaylistButtons();
		} catch (Exception e) {
			showErrorDialog(e, "updatePlaylistSelected");
		}
	}

	/**
	 * Wrapper Method for Updating Progress Bar of Currently Playing Song
	 * 
	 * @param pMaxProgress Length of Whole Song
	 * @param pCurrentProgress Current Progress of Playing Song
	 * @param pSeekEnabled Update Current Seek Availability on Progress Bar
	 * 
	 */
	public void updateCurrentProgress(int pMaxProgress, int pCurrentProgress, boolean pSeekEnabled) {
		if (mProgressBar != null) {
			mProgressBar.setEnabled(pSeekEnabled);
		}

		updateCurrentProgress(pMaxProgress, pCurrentProgress);
	}

	/**
	 * Method for Updating Progress Bar of Currently Playing Song
	 * 
	 * @param pMaxProgress Length of Whole Song
	 * @param pCurrentProgress Current Progress of Playing Song
	 * 
	 */
	public void updateCurrentProgress(int pMaxProgress, int pCurrentProgress) {
		try {
			// Negative values, or a position past the end, leave the bar untouched. The text
			// fields are still updated.
			if (mProgressBar != null && pMaxProgress >= 0 && pCurrentProgress >= 0 && pCurrentProgress <= pMaxProgress) {
				// Skip the update while the user is dragging the bar, so the player's position
				// does not fight the thumb.
				if (!mProgressBarBeingUsed) {
					// A max of 0 is raised to 1, so the bar always has a nonzero range. The raised
					// value also reaches the length text below, which then prints "0:00".
					if (pMaxProgress == 0) {
						pMaxProgress++;
					}

					// The bar is only written when the value differs, which avoids redundant
					// redraws on every tick.
					if (mProgressBar.getMax() != pMaxProgress) {
						mProgressBar.setMax(pMaxProgress);
					}

					if (mProgressBar.getProgress() != pCurrentProgress) {
						mProgressBar.setProgress(pCurrentProgress);
					}
				}
			}

			if (mtxtSongLength != null) {
				if (pMaxProgress != 0) {
					// Times are in milliseconds. For example, 185000 ms is 185 whole seconds, giving
					// 3 whole minutes and 5 seconds, shown as "3:05". Partial seconds never round up.
					int minutesWhole = pMaxProgress / 60000;
					int seconds = (pMaxProgress / 1000) % 60;
					String strTemp = minutesWhole + ":" + String.format("%02d", seconds);

					// The text is only set when it changes.
					if (!mtxtSongLength.getText().toString().equals(strTemp)) {
						mtxtSongLength.setText(strTemp);
					}
				} else {
					mtxtSongLength.setText("0:00");
				}
			}

			if (mtxtCurrentPosition != null) {
				int minutesWhole = pCurrentProgress / 60000;
				int seconds = (pCurrentProgress / 1000) % 60;
				String strTemp = minutesWhole + ":" + String.format("%02d", seconds);

				if (!mtxtCurrentPosition.getText().toString().equals(strTemp)) {
					mtxtCurrentPosition.setText(strTemp);
				}
			}
		} catch (Exception e) {
			showErrorDialog(e, "updateCurrentProgress");
		}
	}

	/**
	 * Method for Updating Current State Information of Playing Song.
	 * 
	 * @param pState Player state: 3 is playing, 4 is paused, anything else means no current song
	 * 
	 */
	public void updateCurrentSongState(int pState) {
		try {
			if (pState == 3) {
				if (mbtnPlaySong != null) {
					// The background is swapped only when it differs from the target drawable, so
					// repeated state updates do not reset it.
					if (!mbtnPlaySong.getBackground().equals(SkinManager.getPause())) {
						mbtnPlaySong.setBackgroundDrawable(SkinManager.getPause());
					}
				}

				mCurrentSongPlaying = true;
				mHasCurrentSong = true;
			} else if (pState == 4) {
				if (mbtnPlaySong != null) {
					if (!mbtnPlaySong.getBackground().equals(SkinManager.getPlay())) {
						mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
					}
				}

				mCurrentSongPlaying = false;
				mHasCurrentSong = true;

				// Paused and stopped states post a visualizer refresh onto the view's UI thread.
				// The playing state does not post one.
				if (mVisualizerView != null) {
					mVisualizerView.post(updateVisualizerOnUI);
				}
			} else {
				if (mbtnPlaySong != null) {
					if (!mbtnPlaySong.getBackground().equals(SkinManager.getPlay())) {
						mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
					}
				}

				mCurrentSongPlaying = false;
				mHasCurrentSong = false;

				if (mVisualizerView != null) {
					mVisualizerView.post(updateVisualizerOnUI);
				}
			}

			// The options menu depends on mCurrentSongPlaying and mHasCurrentSong, so it is
			// refreshed after they change.
			refreshOptionsMenu();
		} catch (Exception e) {
			showErrorDialog(e, "updateCurrentSongState");
		}
	}

	/**
	 * Method for Load Album Artwork of the Song. Uses the bitmap cache when the artwork is already cached,
	 * and falls back to the default artwork when nothing could be loaded.
	 * 
	 * @param pAlbumArt Album Artwork Path
	 * 
	 */
	public void loadAlbumArtwork(String pAlbumArt) {
		boolean loadedArt = false;

		try {
			if (NAPActivity.mContext == null) {
				return;
			} else if (pAlbumArt != "" && !pAlbumArt.equalsIgnoreCase("")) {
				Bitmap tempCache = CachedBitmap.getBitmap(pAlbumArt);

				if (tempCache != null) {
					// An identical cached path skips setImageBitmap. loadedArt is still set, so
					// the path is kept below.
					if (!pAlbumArt.equals(mCurrentAlbumArtPath)) {
						mivCurrentSongAlbumArt.setImageBitmap(tempCache);
					}

					loadedArt = true;
				} else if (pAlbumArt.toLowerCase(NAPPreferences.LOCALE).startsWith("content://")) {
					InputStream stmBitmapFile = NAPActivity.mContext.getContentResolver().openInputStream(Uri.parse(pAlbumArt));
					if (stmBitmapFile != null) {
						Bitmap newBitmap = BitmapFactory.decodeStream(stmBitmapFile);

						if (newBitmap != null) {
							// Decoded bitmaps are cached under their path, so the next call for
							// the same song takes the cache branch.
							CachedBitmap.addBitmap(pAlbumArt, newBitmap);
							mivCurrentSongAlbumArt.setImageBitmap(newBitmap);
							loadedArt = true;
						}

						stmBitmapFile.close();
					}
				} else {
					byte[] arrAlbumArt = SongTags.GetRawAlbumArt(pAlbumArt);

					if (arrAlbumArt != null) {
						Bitmap newBitmap = null;
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inPurgeable = true;

						// First pass only reads the dimensions to pick a sample size
						bitmapOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);

						// Dimensions of -1 mean the bytes could not be parsed as an image, so the
						// full decode is skipped.
						if (bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1) {
							bitmapOptions.inSampleSize = FileUtils.calculateInSampleSize(bitmapOptions, 256, 256);
							bitmapOptions.inJustDecodeBounds = false;
							newBitmap = BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
						}

						if (newBitmap != null) {
							CachedBitmap.addBitmap(pAlbumArt, newBitmap);
							mivCurrentSongAlbumArt.setImageBitmap(newBitmap);
							loadedArt = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures fall through to the default artwork below
		}

		try {
			if (!loadedArt) {
				// The default artwork is applied only when switching away from a real artwork, not
				// on every failed load.
				if (mCurrentAlbumArtPath != "NO_ARTWORK") {
					mCurrentAlbumArtPath = "NO_ARTWORK";
					mivCurrentSongAlbumArt.setImageDrawable(SkinManager.getDefaultArtwork());
				}
			} else {
				// A recorded path lets later calls skip re-setting the same image.
				mCurrentAlbumArtPath = pAlbumArt;
			}

			// A dialog request made before the artwork was ready is served once, here, after the
			// image is resolved.
			if (mShowAlbumArtDialogOnload) {
				mShowAlbumArtDialogOnload = false;

				if (mivCurrentSongAlbumArt != null) {
					// With no artwork, the dialog shows the widget default artwork rather than the
					// view's drawable.
					if (!mCurrentAlbumArtPath.equalsIgnoreCase("NO_ARTWORK")) {
						showAlbumArtDialog(mivCurrentSongAlbumArt.getDrawable());
					} else {
						showAlbumArtDialog(new BitmapDrawable(SkinManager.getWidgetDefaultArtwork()));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method for Load Current Playing Song Information such as Artist, Album, Title, Song Length, Current Position and so on.
	 * 
	 * @param pFileName Name of File
	 * @param pArtist Name of Artist
	 * @param pAlbum Name of Album
	 * @param pTitle Name of Title
	 * @param pAlbumArt Song Album Artwork Path
	 * @param pCurrentProgressMax Progress Max of Current Song
	 * @param pCurrentProgress Progress of Current Song Position
	 * @param pSongIndex Index of Song. Index of playlist of the song
	 * @param pSongState Current Player Status
	 * 
	 */
	public void updateCurrentSong(String pFileName, String pArtist, String pAlbum, String pTitle, String pAlbumArt, int pCurrentProgressMax, int pCurrentProgress, int pSongIndex, int pSongState) {
		try {
			// Each new song update clears any pending seek acknowledgement.
			mRequireSeekAcknowledge = false;

			// An empty file name together with index -1 means there is no current song. The whole
			// panel is reset to its idle state.
			if (pFileName.equalsIgnoreCase("") && pSongIndex == -1) {
				PlaylistArrayAdapter.mPlayingIndex = -1;

				if (mlstPlaylist != null) {
					mlstPlaylist.invalidateViews();
				}

				if (mtxtBuffering != null) {
					mtxtBuffering.setAnimation(null);
					mtxtBuffering.setVisibility(View.GONE);
				}

				if (mtxtCurrentSong != null) {
					mtxtCurrentSong.setText("Select a Song.");
				}

				if (mtxtCurrentSongTitle != null) {
					mtxtCurrentSongTitle.setText("");
				}

				if (mtxtCurrentSongArtist != null) {
					mtxtCurrentSongArtist.setText("");
				}

				if (mtxtCurrentSongAlbum != null) {
					mtxtCurrentSongAlbum.setText("");
				}

				if (mivCurrentSongAlbumArt != null) {
					mivCurrentSongAlbumArt.setImageDrawable(SkinManager.getDefaultArtwork());
					// The path is reset together with the image, so a later loadAlbumArtwork for
					// any real path will set it again.
					mCurrentAlbumArtPath = "NO_ARTWORK";
				}

				if (mbtnFastForward != null) {
					mbtnFastForward.setEnabled(false);
				}

				if (mbtnRewind != null) {
					mbtnRewind.setEnabled(false);
				}

				if (mProgressBar != null) {
					// A max of 1 matches the zero-length rule in updateCurrentProgress.
					mProgressBar.setMax(1);
					mProgressBar.setProgress(0);
				}

				if (mtxtSongLength != null) {
					mtxtSongLength.setText("0:00");
				}

				if (mtxtCurrentPosition != null) {
					mtxtCurrentPosition.setText("0:00");
				}

				// A pending album art dialog is dropped when no song remains.
				mShowAlbumArtDialogOnload = false;
				ImageButton btnTags = (ImageButton) findViewById(R.id.btnTags);

				if (btnTags != null) {
					btnTags.setVisibility(View.GONE);
				}
			} else {
				// The list is only invalidated when the playing row actually changes.
				if (PlaylistArrayAdapter.mPlayingIndex != pSongIndex) {
					PlaylistArrayAdapter.mPlayingIndex = pSongIndex;

					if (mlstPlaylist != null) {
						mlstPlaylist.invalidateViews();
					}
				}

				if (mtxtCurrentSong != null) {
					if (!mtxtCurrentSong.getText().toString().equals(pFileName)) {
						mtxtCurrentSong.setText(pFileName);
						mtxtCurrentSong.setHighlightColor(Color.WHITE);
					}

					// Focus and selection let the file name text scroll as a marquee if it is
					// configured that way.
					mtxtCurrentSong.requestFocus();
					mtxtCurrentSong.setSelected(true);
				}

				if (mtxtCurrentSongTitle != null) {
					if (!mtxtCurrentSongTitle.getText().toString().equals(pTitle)) {
						mtxtCurrentSongTitle.setText(pTitle);
						mtxtCurrentSongTitle.setHighlightColor(Color.WHITE);
					}
				}

				if (mtxtCurrentSongArtist != null) {
					if (!mtxtCurrentSongArtist.getText().toString().equals(pArtist)) {
						mtxtCurrentSongArtist.setText(pArtist);
						mtxtCurrentSongArtist.setHighlightColor(Color.WHITE);
					}
				}

				if (mtxtCurrentSongAlbum != null) {
					if (!mtxtCurrentSongAlbum.getText().toString().equals(pAlbum)) {
						mtxtCurrentSongAlbum.setText(pAlbum);
						mtxtCurrentSongAlbum.setHighlightColor(Color.WHITE);
					}
				}

				if (mbtnFastForward != null) {
					if (!mbtnFastForward.isEnabled()) {
						mbtnFastForward.setEnabled(true);
					}
				}

				if (mbtnRewind != null) {
					if (!mbtnRewind.isEnabled()) {
						mbtnRewind.setEnabled(true);
					}
				}

				// The progress update runs before the artwork load. The artwork load may open the
				// album art dialog.
				updateCurrentProgress(pCurrentProgressMax, pCurrentProgress);
				loadAlbumArtwork(pAlbumArt);

				ImageButton btnTags = (ImageButton) findViewById(R.id.btnTags);

				if (btnTags != null) {
					if (btnTags.getVisibility() != View.VISIBLE) {
						btnTags.setVisibility(View.VISIBLE);
					}
				}
			}

			// The song state is applied last, after all fields and artwork are set, so the play
			// button and menu reflect the final state.
			updateCurrentSongState(pSongState);
		} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "updateCurrentSong");
		}
	}
	
	private class UpdateLANFilesParams {
		public String mCurrentDirectory;
		public boolean mWorkgroupServer;
		public SmbFile[] arrFiles;
	}

	/**
	 * Rebuilds the playlist view from a bundle of PLAYLIST, REQUEST_ENQUEUED, ALBUM_ART_PATH,
	 * NETWORK_SONGS and related keys. The whole body runs under mGeneralLock, and any exception is
	 * shown in an error dialog instead of propagating.
	 */
	private void updatePlaylistView(Bundle pExtra) {
		mGeneralLock.lock();
		try {
			Log.i("NAP", "Updating Playlist.");
			mMovingPlaylistEntry = false;
			
			boolean newPlaylistView = false;
			
			int previousNavigation = mNavigationMode;
			PlaylistArrayAdapter.mPlayingIndex = pExtra.getInt("PLAYING_INDEX");
			
			mNavigationMode = pExtra.getInt("NAVIGATION_MODE");
			PlaylistArrayAdapter.mNavigationMode = mNavigationMode;
			
			PlaylistArrayAdapter.mSongCount = pExtra.getInt("SONG_COUNT");
			
			String[] arrPlaylist = pExtra.getStringArray("PLAYLIST");
			int[] arrEnqueued = pExtra.getIntArray("REQUEST_ENQUEUED");
			String[] arrAlbumPath = pExtra.getStringArray("ALBUM_ART_PATH");
			int[] arrNetworkSongs = pExtra.getIntArray("NETWORK_SONGS");
			
			LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
			// The artist/album info header is only shown for modes 3, 4, 5, 8 and 10. It is
			// visible in portrait unless the screen is small, and in landscape only on large
			// screens.
			if(mNavigationMode == 5 || mNavigationMode == 3 || mNavigationMode == 4 || mNavigationMode == 8 || mNavigationMode == 10) {
				if(llCurrentNavigationInfo != null) {
					if((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && DeviceInfo.isScreenSmall(mContext) == false)
							|| (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceInfo.isScreenLarge(mContext))) {
						llCurrentNavigationInfo.setVisibility(View.VISIBLE);
					} else {
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
				}

				String currentArtist = pExtra.getString("NAVIGATION_SELECTION");
				String currentAlbum = pExtra.getString("NAVIGATION_SELECTION_ALBUM");
				TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
				TextView txtAlbumNameInfo = (TextView)findViewById(R.id.txtAlbumNameInfo);
				if(txtArtistNameInfo != null) {
					txtArtistNameInfo.setText(currentArtist);
				}
				if(txtAlbumNameInfo != null) {
					if(mNavigationMode == 5) {
						txtAlbumNameInfo.setText(currentAlbum);
					} else if((mNavigationMode == 3 || mNavigationMode == 4 || mNavigationMode == 8 || mNavigationMode == 10) && pExtra.containsKey("ARTIST_SONG_COUNT")) {
						txtAlbumNameInfo.setText(Integer.toString(pExtra.getInt("ARTIST_SONG_COUNT")) + " song(s)");
					} else {
						txtAlbumNameInfo.setText("");
					}
				}
				
				ImageView imArtistAlbumInfo = (ImageView)findViewById(R.id.imArtistAlbumInfo);
				if(imArtistAlbumInfo != null) {
					if(mNavigationMode == 3 || mNavigationMode == 4) {
						imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationArtist());
					} else if(mNavigationMode == 8) {
						imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationGenre());
					} else if(mNavigationMode == 10) {
						imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationYear());
					} else {
						String albumArt = "";
						if(pExtra.containsKey("NAVIGATION_INFO_ALBUM_ART")) {
							albumArt = pExtra.getString("NAVIGATION_INFO_ALBUM_ART");
						}
						// Any failure to open or decode the art URI falls back to the default
						// artwork, so the header never keeps the previous album's image.
						if(!albumArt.equals("") && !albumArt.equalsIgnoreCase("")) {
							try {
								InputStream stmBitmapFile = mContext.getContentResolver().openInputStream(Uri.parse(albumArt));
								if (stmBitmapFile != null) {
									Bitmap newBitmap = BitmapFactory.decodeStream(stmBitmapFile);
									if(newBitmap != null) {
										imArtistAlbumInfo.setImageBitmap(newBitmap);
									} else {
										imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
									}
									stmBitmapFile.close();
								} else {
									imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
								}
							} catch(Exception ex) {
								imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
							}
						} else {
							imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
						}
					}
				}
			} else {
				if(llCurrentNavigationInfo != null) {
					llCurrentNavigationInfo.setVisibility(View.GONE);
				}
			}

			// The view counts as new when the navigation mode changed, no adapter exists yet, or
			// the playlist shrank below the adapter's unfiltered count. For example, 40 items
			// replaced by 12 is new, 40 replaced by 45 is not. A new view clears the filter text
			// and skips position restore.
			if (previousNavigation != mNavigationMode || mPlaylistArrayAdapter == null || (mPlaylistArrayAdapter != null && arrPlaylist != null && arrPlaylist.length < mPlaylistArrayAdapter.getOriginalCount())) {
				newPlaylistView = true;
				if(mtxtFilterPlaylist != null) {
					mtxtFilterPlaylist.setText("");
				}
			}
			
			if(mllAddSongsPlaylist != null && mtxtAddSongsPaylist != null) {
				if(arrPlaylist == null || arrPlaylist.length == 0) {
					// While a load is in progress an empty playlist keeps the loading indicator
					// instead of showing the add-songs prompt.
					if(!mPlaylistLoading) {
						mllLoadingPlaylist.setVisibility(View.GONE);
						mtxtLoadingPlaylist.setVisibility(View.GONE);
						mpbLoadingPlaylist.setVisibility(View.GONE);
						
						mtxtAddSongsPaylist.setVisibility(View.VISIBLE);
						mllAddSongsPlaylist.setVisibility(View.VISIBLE);
						
						mlstPlaylist.setVisibility(View.GONE);
					}
				} else {
					mPlaylistLoading = false;
					mtxtAddSongsPaylist.setVisibility(View.GONE);
					mllAddSongsPlaylist.setVisibility(View.GONE);
					
					mtxtLoadingPlaylist.setVisibility(View.GONE);
					mpbLoadingPlaylist.setVisibility(View.GONE);
					mllLoadingPlaylist.setVisibility(View.GONE);
					
					mlstPlaylist.setVisibility(View.VISIBLE);
				}
			}
			
			if((newPlaylistView == false) && mlstPlaylist != null) {
				if(mPlaylistArrayAdapter == null || mPlaylistArrayAdapter.getCount() == 0) {
					// No playlist so no need to resave the position...
				} else {
					// The scroll position is re-captured on the playlist tab (tab 1), or when
					// nothing was saved yet. On other tabs the earlier saved position is kept,
					// because the list there may not reflect what the user last saw.
					if(mPlaylistFirstItemVisible == Integer.MIN_VALUE || mPlaylistFirstItemOffset == Integer.MIN_VALUE || ((TabHost)findViewById(R.id.tabhost)).getCurrentTab() == 1) {
						mPlaylistFirstItemVisible = mlstPlaylist.getFirstVisiblePosition();
						View firstItem = mlstPlaylist.getChildAt(0);
						if(firstItem != null) {
							mPlaylistFirstItemOffset = firstItem.getTop();
						}
					}
				}
			}

			if(arrPlaylist != null && arrEnqueued != null) {
				{
					// mActivityLock guards the static arrays in PlaylistArrayAdapter so they are
					// swapped together with the adapter that reads them.
					mActivityLock.lock();
					try {
						{
							// The selection flags are resized to the new playlist length, keeping
							// the flags at indices present in both. For example, 10 old flags and
							// a 6-item playlist keep flags 0 to 5, while a 12-item playlist leaves
							// 10 and 11 false.
							boolean[] arrTempSelected = new boolean[arrPlaylist.length];
							for(int i = 0; i < arrTempSelected.length && i < PlaylistArrayAdapter.mArrSelected.length; i++) {
								arrTempSelected[i] = PlaylistArrayAdapter.mArrSelected[i];
							}
							PlaylistArrayAdapter.mArrSelected = arrTempSelected;
						}
						PlaylistArrayAdapter.mArrPlaylistEnqueued = arrEnqueued;
						PlaylistArrayAdapter.mArrAlbumPath = arrAlbumPath;
						PlaylistArrayAdapter.mArrNetworkSongs = arrNetworkSongs;
						System.gc();
						PlaylistArrayAdapter.mNavigationMode = mNavigationMode;
						if(mNavigationMode == 2) {
							mPlaylistArrayAdapter = new PlaylistArrayAdapter( mContext, R.layout.playlist_item_songs, R.id.txtName, arrPlaylist);
						} else if(mNavigationMode == 4) {
							mPlaylistArrayAdapter = new PlaylistArrayAdapter( mContext, R.layout.playlist_item_album, R.id.txtName, arrPlaylist);
						} else {
							mPlaylistArrayAdapter = new PlaylistArrayAdapter( mContext, R.layout.playlist_item_songs, R.id.txtName, arrPlaylist);							
						}
						// An active filter is reapplied, because the new adapter starts unfiltered
						// while the filter box still shows the text.
						if(mtxtFilterPlaylist != null && mtxtFilterPlaylist.getText().toString().equalsIgnoreCase("") == false) {
							mPlaylistArrayAdapter.getFilter().filter(mtxtFilterPlaylist.getText());
						}
					} finally {
						mActivityLock.unlock();		
					}
					if(mlstPlaylist != null) {
						// On API 19 the ListView is replaced with a fresh one carrying the same
						// id, layout params, visibility, listeners, selector and context-menu
						// registration. It is inserted back at child index 2 of rlPlaylist, so any
						// change to that layout's child order must keep this index right.
						if(Build.VERSION.SDK_INT == 19 && mlstPlaylist != null) {
							// Hack for KitKat (4.4)...
							RelativeLayout.LayoutParams lpListView = (RelativeLayout.LayoutParams)mlstPlaylist.getLayoutParams();
							RelativeLayout rlPlaylist = (RelativeLayout)findViewById(R.id.rlPlaylist);
							if(rlPlaylist != null) {
								rlPlaylist.removeView(mlstPlaylist);
								ListView lstTemp = mlstPlaylist;
								unregisterForContextMenu(lstTemp);
								mlstPlaylist = new ListView(this);
								mlstPlaylist.setCacheColorHint(0);
								mlstPlaylist.setLayoutParams(lpListView);
								mlstPlaylist.setId(R.id.lstPlayList);
								mlstPlaylist.setVisibility(lstTemp.getVisibility());
								mlstPlaylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								registerForContextMenu(mlstPlaylist);
								mlstPlaylist.setOnItemClickListener(lstTemp.getOnItemClickListener());
								mlstPlaylist.setOnItemLongClickListener(lstTemp.getOnItemLongClickListener());
								StateListDrawable playlistSelector = new StateListDrawable();
								playlistSelector.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getPlaylistSelected());
								playlistSelector.addState(new int[] { android.R.attr.state_focused }, SkinManager.getPlaylistSelected());
								mlstPlaylist.setSelector(playlistSelector);
								mlstPlaylist.setBackgroundColor(
										getResources().getColor(android.R.color.transparent));
								rlPlaylist.addView(mlstPlaylist, 2, lpListView);
							}
						}
						// The fast-scroll off/on toggle and the section-indexer fix must follow
						// setAdapter so the scroller picks up the new adapter's sections.
						mlstPlaylist.setAdapter(mPlaylistArrayAdapter);
						// Toggle fast scroll to refresh it...
						mlstPlaylist.setFastScrollEnabled(false);
						mlstPlaylist.setFastScrollEnabled(true);
						fixForSectionIndexerDisplayBugPlaylist();
					}
				}
			} else {
				if(mPlaylistArrayAdapter != null) {
					mPlaylistArrayAdapter.clear();
				}
			}
			// This also runs after a cleared playlist, using the position saved before the update.
			if(newPlaylistView == false && mPlaylistFirstItemVisible != Integer.MIN_VALUE && mPlaylistFirstItemOffset != Integer.MIN_VALUE) {
				// Restore playlist position...
				mlstPlaylist.setSelectionFromTop(mPlaylistFirstItemVisible, mPlaylistFirstItemOffset);
			}
			
			// The saved selection survives only on a new view and only while it is in range; every
			// other path resets it to -1.
			if(newPlaylistView && PlaylistArrayAdapter.mSelectedIndex >= 0 && PlaylistArrayAdapter.mSelectedIndex < mPlaylistArrayAdapter.getCount()) {
				if(mlstPlaylist != null) {
					mlstPlaylist.setSelection(PlaylistArrayAdapter.mSelectedIndex);
				}
			} else {
				PlaylistArrayAdapter.mSelectedIndex = -1;
			}
			if(mbtnChangeNavigationMode != null) {
				if(mNavigationMode == 2) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistMode());
				} else if(mNavigationMode == 4 || mNavigationMode == 5) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());
				} else if(mNavigationMode == 3) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode());
				} else if(mNavigationMode == 7 || mNavigationMode == 8) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationGenreMode());
				} else if(mNavigationMode == 9 || mNavigationMode == 10) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationYearMode());
				} else {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationSongListMode());
				}
			}

			// The jump to the playing song happens once, on the first update after creation. That
			// position is then saved with offset 0, so later updates restore it.
			if(mPlaylistMoveToPlayingOnLoad) {
				mPlaylistMoveToPlayingOnLoad = false;
				if(mlstPlaylist != null && PlaylistArrayAdapter.mPlayingIndex >= 0 && PlaylistArrayAdapter.mPlayingIndex < mPlaylistArrayAdapter.getCount()) {
					mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
					mPlaylistFirstItemVisible = PlaylistArrayAdapter.mPlayingIndex;
					mPlaylistFirstItemOffset = 0;
				}
			} else {
				// Modes 2, 4, 7 and 9 are the list levels. Going back to one re-selects the artist
				// or album entry the user drilled into, then clears the remembered names so the
				// jump happens only once.
				if(mlstPlaylist != null && (mNavigationMode == 2 || mNavigationMode == 4 || mNavigationMode == 7 || mNavigationMode == 9)) {
					String targetSelection = "";
					// These are reference comparisons with "", not content comparisons, so a
					// remembered name holds only when the field was assigned a different string
					// object.
					if((mNavigationMode == 2 || mNavigationMode == 7 || mNavigationMode == 9) && mPreviousArtistSelection != "") {
						targetSelection = mPreviousArtistSelection;
					} else if(mNavigationMode == 4 && mPreviousAlbumSelection != "") {
						targetSelection = mPreviousAlbumSelection;
					}
					if(targetSelection != "") {
						// Restore the selection...
						for(int i = 0; i < arrPlaylist.length; i++) {
							if(arrPlaylist[i].equals(targetSelection)) {
								mlstPlaylist.setSelection(i);
								break;
							}
						}
					}
					if(mNavigationMode == 2 || mNavigationMode == 7 || mNavigationMode == 9) {
						mPreviousArtistSelection = "";
						mPreviousAlbumSelection = "";
					} else {
						mPreviousAlbumSelection = "";
					}
				}
			}
			refreshOptionsMenu();
			// The replaced list on API 19 needs its scroll listener set again, so position
			// tracking continues while scrolling on the playlist tab.
			if(Build.VERSION.SDK_INT == 19) {
				mlstPlaylist.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						try {
							if(((TabHost)NAPActivity.this.findViewById(R.id.tabhost)).getCurrentTab() == 1) {
								mPlaylistFirstItemVisible = mlstPlaylist.getFirstVisiblePosition();
								View firstItem = mlstPlaylist.getChildAt(0);
								if(firstItem != null) {
									mPlaylistFirstItemOffset = firstItem.getTop();
								}
							}
						} catch(Exception ex) {
							showErrorDialog(ex, "Playlist onScroll");
						}
					}
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
				});
			}
		} catch (Exception ex) {
			showErrorDialog(ex, "updatePlaylistView");
		} finally {
			mGeneralLock.unlock();
		}
	}

	/**
	 * Remote file listings are handed to UpdateLANFilesTask with the busy indicator shown. A null
	 * listing clears the adapter, shows the discover-network prompt and hides the add and download
	 * buttons. Nothing happens before the list view and context exist.
	 */
	public void updateRemoteFilesView(String pCurrentDirectory, SmbFile[] pFiles, boolean pIsWorkgroupServer) {
		try {
			if((mlstRemoteFiles == null) || (mContext == null)) {
				return;
			}
			if(pFiles != null) {
				if(mNetworkBusy != null) {
					if(!mNetworkBusy.isShown()) {
						mNetworkBusy.setVisibility(View.VISIBLE);
					}
				}
				
				UpdateLANFilesParams tempHolder = new UpdateLANFilesParams();
				tempHolder.mCurrentDirectory = pCurrentDirectory;
				tempHolder.mWorkgroupServer = pIsWorkgroupServer;
				tempHolder.arrFiles = pFiles;
				
				new UpdateLANFilesTask().execute(tempHolder);
			} else {
				if(mLANArrayAdapter != null) {
					mLANArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mLANArrayAdapter);
					if(mllTouchToDiscoverNetwork != null) {
						mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					}
				
					if(mtxtTouchToDiscoverNetwork != null) {
						mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					}
					
					if(mbtnAddSongsNetwork != null) {
						mbtnAddSongsNetwork.setVisibility(View.GONE);
					}
					if(mbtnDownloadNetwork != null) {
						mbtnDownloadNetwork.setVisibility(View.GONE);
					}
				}
			}
		} catch(Exception ex) {
			showErrorDialog(ex, "updateRemoteFilesView");
		}
	}

	/**
	 * The displayed index is first mapped through the adapter's real index. With pAllowDeselect, a
	 * click on a selected row deselects it. Otherwise the row is selected, and single-select mode
	 * clears all others. An index of -1 clears every flag. Other out-of-range indices leave the
	 * flags alone but still become mSelectedIndex.
	 */
	public void updateRemoteFilesSelected(int pIndex, boolean pProcessMove, boolean pAllowDeselect) {
		try {
			if(mLANArrayAdapter != null) {
				pIndex = mLANArrayAdapter.getRealPlaylistIndex(pIndex);
			}
			
			if(pAllowDeselect && pIndex >= 0 && pIndex < LANArrayAdapter.mArrSelected.length && LANArrayAdapter.mArrSelected[pIndex] == true) {
				LANArrayAdapter.mArrSelected[pIndex] = false;
			} else if(pIndex >= 0 && pIndex < LANArrayAdapter.mArrSelected.length) {
				LANArrayAdapter.mArrSelected[pIndex] = true;
				if(LANArrayAdapter.mMultiSelectMode == false) {
					for(int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
						if(i == pIndex) continue;
						if(LANArrayAdapter.mArrSelected[i] == true) {
							LANArrayAdapter.mArrSelected[i] = false;
						}
					}
				}
			} else if(pIndex == -1) {
				for(int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
					LANArrayAdapter.mArrSelected[i] = false;
				}
			}
			// mSelectedIndex drops to -1 when the deselected row was the current one, or when
			// everything was cleared.
			if((pAllowDeselect && LANArrayAdapter.mSelectedIndex == pIndex) || pIndex == -1) {
				LANArrayAdapter.mSelectedIndex = -1;
			} else {
				LANArrayAdapter.mSelectedIndex = pIndex;
			}
		} catch(Exception ex) {
			showErrorDialog( ex, "updateRemoteFilesSelected");
		}
	}
	
	/**
	 * Carries the same fields as UpdateFTPFilesHolder except the name array.
	 */
	private class UpdateFTPFilesParams
	{
		public String	mCurrentRootAddress;
		public String 	mCurrentDirectory;
		public int 		mPortNumber = 21; //This is the default FTP port #.
		public FTPFile arrFiles[];
		public boolean	mWorkgroupServer;
		public boolean mPassive = true; //Passive mode by default.
	}


	public void updateFTPFilesSelected(int iSelected, boolean pProcessMove, boolean pAllowDeselect)
	{
		try
		{
			// Callers pass a list position. It is mapped to the adapter's real playlist index
			// before any bounds check, so every check below works on the real index.
			if (mFTPArrayAdapter != null)
				iSelected = mFTPArrayAdapter.getRealPlaylistIndex(iSelected);
			
			// Tapping an item that is already selected only toggles it off when pAllowDeselect is
			// set. Otherwise the same tap leaves it selected.
			if (pAllowDeselect && (iSelected >= 0) && (iSelected < FTPArrayAdapter.mArrSelected.length) && FTPArrayAdapter.mArrSelected[iSelected])
				FTPArrayAdapter.mArrSelected[iSelected] = false;
			else if ((iSelected >= 0) && (iSelected < FTPArrayAdapter.mArrSelected.length))
			{
				FTPArrayAdapter.mArrSelected[iSelected] = true;

				// In single-select mode, choosing one item clears every other flag, so at most one
				// entry stays true.
				if (!FTPArrayAdapter.mMultiSelectMode)
				{
					for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++)
					{
						if ((i != iSelected) && FTPArrayAdapter.mArrSelected[i])
							FTPArrayAdapter.mArrSelected[i] = false;
					}
				}
			}
			else if (iSelected == -1)
			{
				for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++)
					FTPArrayAdapter.mArrSelected[i] = false;
			}
			
			// mSelectedIndex becomes -1 after a clear, or when the current index is tapped again
			// with deselect allowed. In every other case it follows iSelected, and that includes
			// an out-of-range value.
			if ((pAllowDeselect && (FTPArrayAdapter.mSelectedIndex == iSelected)) || (iSelected == -1))
				FTPArrayAdapter.mSelectedIndex = -1;
			else
				FTPArrayAdapter.mSelectedIndex = iSelected;
		}
		catch(Exception e)
		{
			// Any failure while updating the selection is reported through the error dialog and is
			// not rethrown to the caller.
			showErrorDialog(e, "updateFTPFilesSelected");
		}		
	}

	/**
	 * A non-null pFiles means a listing arrived and the view should be filled in. A null pFiles
	 * means the connection is gone: the list is emptied and the discover prompt comes back.
	 */
	public void updateFTPFilesView(String pCurrentRootAddress, String pCurrentDirectory, int pPortNumber, FTPFile[] pFiles, boolean pPassive)
    {
		try
		{
			// Nothing runs until both the remote list and the static context are set. An early
			// call is dropped silently.
			if ((mlstRemoteFiles != null) && (mContext != null))
			{
				if (pFiles != null)
				{
					
					// The busy indicator is shown before the background task starts, so it is
					// already visible while the files are processed.
					if ((mNetworkBusy != null) && (!mNetworkBusy.isShown()))
						mNetworkBusy.setVisibility(View.VISIBLE);
					
					mNetworkConnected = true;
					setFTPDisconnectVisibility();
					// The listing details are packed into one holder, because the task takes a
					// single parameter. mWorkgroupServer is never set here, so it stays false. The
					// port default of 21 is always replaced by pPortNumber.
					UpdateFTPFilesParams tempHolder = new UpdateFTPFilesParams();
					tempHolder.mCurrentRootAddress = pCurrentRootAddress;
					tempHolder.mCurrentDirectory = pCurrentDirectory;
					tempHolder.mPortNumber = pPortNumber;
					tempHolder.arrFiles = pFiles;
					tempHolder.mPassive = pPassive;
					new UpdateFTPFilesTask().execute(tempHolder);
				}
				else if (mFTPArrayAdapter != null)
				{
					mNetworkConnected = false;
					setFTPDisconnectVisibility();
					mFTPArrayAdapter.clear();
					// The cleared adapter is set on the list again so the now-empty contents are
					// shown.
					mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
					if (mllTouchToDiscoverNetwork != null)
						mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					if (mtxtTouchToDiscoverNetwork != null)
						mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					// With no connection the add and download buttons are hidden (GONE), so they
					// also take up no space.
					if (mbtnAddSongsNetwork != null)
						mbtnAddSongsNetwork.setVisibility(View.GONE);
					if (mbtnDownloadNetwork != null)
						mbtnDownloadNetwork.setVisibility(View.GONE);

				}
				
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "updateFTPFilesView");
		}
	}
	
	// Looked up by reflection; falls back to the support action bar variant when the method is missing.
	public void refreshOptionsMenu()
	{
		try
		{
			// Passing a null parameter-type array looks up the no-argument overload. When the
			// method is found, the support variant is still called afterwards, so both menus get
			// refreshed.
			Method invalidateMethod = this.getClass().getMethod("invalidateOptionsMenu",(Class<?>[])null);
			if (invalidateMethod != null)
				invalidateMethod.invoke(this,(Object[])null);
			
			refreshOptionsMenuActionBar();
		}
		catch(NoSuchMethodException e)
		{
			refreshOptionsMenuActionBar();
		}
		catch(Exception e)
		{
			// Failures other than a missing method are only logged. The support variant is then
			// not attempted.
			Log.w("NAP","Unable to call invalidateOptionsMenu", e);
		}
	}

	public void refreshOptionsMenuActionBar()
	{
		try
		{
			Method invalidateMethod = this.getClass().getMethod("supportInvalidateOptionsMenu",(Class<?>[])null);
			if (invalidateMethod != null)
				invalidateMethod.invoke(this,(Object[])null);
		}
		catch(NoSuchMethodException e)
		{
		}
		catch(Exception e)
		{
			Log.w("NAP","Unable to call supportInvalidateOptionsMenu", e);
		}
	}

	
	public void loadSkinInterface()
	{
		try
		{
			// The current skin is unloaded first, so every drawable and colour below is applied
			// fresh and none are left over from the previous skin.
			unloadSkinInterface();
			
			SkinManager.setActivityTitleBar(this);
			
			ImageButton btnNetworkM = (ImageButton)findViewById(R.id.btnNetworkMode);
			// The network-mode button shows the FTP or the LAN icon, following the static mode
			// flag.
			if (mFTPNetworkMode)
				btnNetworkM.setImageDrawable(SkinManager.getFTPMode());
			else
				btnNetworkM.setImageDrawable(SkinManager.getLANMode());
			
			if (mivCurrentSongAlbumArt != null) 
			{
				// The stored artwork path is reset to match the default artwork drawn here. The
				// artwork shown and the path kept for it stay in step.
				mCurrentAlbumArtPath = "NO_ARTWORK";
				mivCurrentSongAlbumArt.setImageDrawable(SkinManager.getDefaultArtwork());
			}
			
			Button prevButton = (Button)findViewById(R.id.btnPrevious);	
			if (prevButton != null) 
				prevButton.setBackgroundDrawable(SkinManager.getPrevious());
			
			if (mbtnRewind != null) 
				mbtnRewind.setBackgroundDrawable(SkinManager.getRewind());
			
			// The pause image appears only when a song is loaded and playing. In every other state
			// the play image is shown.
			if ((mbtnPlaySong != null) && mHasCurrentSong && mCurrentSongPlaying) 
				mbtnPlaySong.setBackgroundDrawable(SkinManager.getPause());
			else if ((mbtnPlaySong != null))
				mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
			
			if (mbtnFastForward != null) 
				mbtnFastForward.setBackgroundDrawable(SkinManager.getFastForward());
			
			Button nextButton = (Button)findViewById(R.id.btnNext);
			if (nextButton != null) 
				nextButton.setBackgroundDrawable(SkinManager.getNext());
			
			ImageView ivArtist = (ImageView)findViewById(R.id.ivArtist);
			if (ivArtist != null) 
				ivArtist.setImageDrawable(SkinManager.getArtistIcon());
			
			ImageView ivAlbum = (ImageView)findViewById(R.id.ivAlbum);
			if (ivAlbum != null) 
				ivAlbum.setImageDrawable(SkinManager.getAlbumIcon());
			
			ImageView ivTitle = (ImageView)findViewById(R.id.ivTitle);
			if (ivTitle != null) 
				ivTitle.setImageDrawable(SkinManager.getTitleIcon());
			
			if (mProgressBar != null)
			{
				// Each seek bar gets its own thumb and progress drawables from a separate call. A
				// Drawable keeps a single callback, so sharing one instance between two views
				// would tie their states together.
				StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
	
				mProgressBar.setThumb(seekbarThumbSelector);
				mProgressBar.setProgressDrawable(seekBarProgressDrawables);				
			}

			SeekBar sbVolume = (SeekBar)findViewById(R.id.sbVolume);
			if (sbVolume != null) 
			{
				StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
	
				sbVolume.setThumb(seekbarThumbSelector);
				sbVolume.setProgressDrawable(seekBarProgressDrawables);
			}
			
			if (mbtnChangeNavigationMode != null)
			{
				// Navigation modes map to icons in pairs where two modes share one: 4 and 5 use
				// album, 7 and 8 use genre, 9 and 10 use year. 2 uses artist, 3 uses artist-songs,
				// and any other value falls back to the song-list icon.
				if (mNavigationMode == 2)
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistMode());
				else if ((mNavigationMode == 4)||(mNavigationMode == 5))
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());
				else if (mNavigationMode == 3)
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode());
				else if ((mNavigationMode == 7)||(mNavigationMode == 8))
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationGenreMode());
				else if ((mNavigationMode == 9)||(mNavigationMode == 10))
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationYearMode());
				else
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationSongListMode());
			}
			
			if (mLockView != null)
			{
				mLockView.setInnerLineColor(SkinManager.getLockInnerColor());
				mLockView.setOuterLineColor(SkinManager.getLockOuterColor());				
			}
			
			// These text views are used without null checks, so they must already be bound. If one
			// is null, the catch below aborts every remaining skin step.
			int currentTextColor = SkinManager.getCurrentSongTextColor();
			mtxtCurrentSong.setTextColor(currentTextColor);
			mtxtCurrentSongTitle.setTextColor(currentTextColor);
			mtxtCurrentSongArtist.setTextColor(currentTextColor);
			mtxtCurrentSongAlbum.setTextColor(currentTextColor);
			mtxtSongLength.setTextColor(currentTextColor);
			if (mtxtCurrentPosition != null)
				mtxtCurrentPosition.setTextColor(currentTextColor);
			mtxtBuffering.setTextColor(currentTextColor);
			
			TextView txtSongStartLength = (TextView)findViewById(R.id.txtSongStartLength);
			txtSongStartLength.setTextColor(currentTextColor);
			
			if (mbtnRepeat != null)
			{
				if (mCurrentSongRepeatEntire)				
					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOff());
				else
					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOn());					
			}

			if (mbtnRepeatA != null)
			{
				if (mCurrentSongRepeatA)				
					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOff());
				else
					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOn());					
			}

			if (mbtnRepeatB != null)
			{
				if (mCurrentSongRepeatB)				
					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOff());
				else
					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOn());					
			}

			ImageButton btnEditEntry = (ImageButton)findViewById(R.id.btnTags);
			if (btnEditEntry != null)
				btnEditEntry.setImageDrawable(SkinManager.getEditEntry());
			ImageView imVolume = (ImageView)findViewById(R.id.imVolume);
			if (imVolume != null) 
				imVolume.setImageDrawable(SkinManager.getVolume());
			ImageButton imEqualier = (ImageButton)findViewById(R.id.btnEqaulizer);
			if (imEqualier != null)
				imEqualier.setImageDrawable(SkinManager.getEqualizer());
			
			mVisualizerView = (VisualizerView)findViewById(R.id.vvVisualizer);
			if (mVisualizerView != null)
			{
				mVisualizerView.setLineColor(SkinManager.getVisualizerLineColor());
				mVisualizerView.setAxisColor(SkinManager.getVisualizerAxisColor());
				mVisualizerView.setTextColor(SkinManager.getVisualizerTextColor());
			}

			ImageButton addSongsButton = (ImageButton)findViewById(R.id.btnAddSongsPlaylist);
			if (addSongsButton != null)
				addSongsButton.setImageDrawable(SkinManager.getPlaylistAddSongsButton());
			
			currentTextColor = SkinManager.getPlaylistTextColor();
			mtxtLoadingPlaylist.setTextColor(currentTextColor);
			mtxtAddSongsPaylist.setTextColor(currentTextColor);

			LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
			if (llCurrentNavigationInfo != null)
				llCurrentNavigationInfo.setBackgroundDrawable(SkinManager.getNavigationBackground());
			TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
			TextView txtAlbumNameInfo = (TextView)findViewById(R.id.txtAlbumNameInfo);
			if (txtArtistNameInfo != null)
				txtArtistNameInfo.setTextColor(SkinManager.getNavigationTextColor());
			if (txtAlbumNameInfo != null)
				txtAlbumNameInfo.setTextColor(SkinManager.getNavigationTextColor());
			ImageView imArtistAlbumInfo = (ImageView)findViewById(R.id.imArtistAlbumInfo);
			if (imArtistAlbumInfo != null)
			{
				// Only modes 3, 4, 8 and 10 change the info icon. Any other mode keeps whatever
				// image it already had.
				if ((mNavigationMode == 3)||(mNavigationMode == 4))
					imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationArtist());
				else if (mNavigationMode == 10)
					imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationYear());
				else if (mNavigationMode == 8)
					imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationGenre());				
			}
			
			currentTextColor = SkinManager.getNetworkTextColor();
			
			TextView txtTouchToDiscover = (TextView)findViewById(R.id.txtTouchToDiscover);
			txtTouchToDiscover.setTextColor(currentTextColor);
			
			ImageButton btnConnect = (ImageButton)findViewById(R.id.btnConnect);
			if (btnConnect != null)
				btnConnect.setImageDrawable(SkinManager.getAccessButton());
			
			// The favourites icon is applied by its own routine, because it depends on state kept
			// outside this method.
			setFavouritesIcon();
			
			ImageButton btnFTPDisconnect = (ImageButton)findViewById(R.id.btnFTPDisconnect);
			if (btnFTPDisconnect != null)
				btnFTPDisconnect.setImageDrawable(SkinManager.getFTPDisconnectButton());
			ImageButton btnExit = (ImageButton)findViewById(R.id.btnExit);
			if (btnExit != null)
				btnExit.setImageDrawable(SkinManager.getNAPCloseButton());
			ImageButton btnOpenFileBrowser = (ImageButton)findViewById(R.id.btnOpenFileBrowser);
			if (btnOpenFileBrowser != null)
				btnOpenFileBrowser.setImageDrawable(SkinManager.getNetworkOpenFileBrowserButton());
			ImageButton btnAddSongsNetwork = (ImageButton)findViewById(R.id.btnAddSongsNetwork);
			if (btnAddSongsNetwork != null)
				btnAddSongsNetwork.setImageDrawable(SkinManager.getNetworkAddSongsButton());
			ImageButton btnDownloadNetwork = (ImageButton)findViewById(R.id.btnDownloadNetwork);
			if (btnDownloadNetwork != null)
				btnDownloadNetwork.setImageDrawable(SkinManager.getNetworkDownloadButton());

			LinearLayout llNetworkToolBar = (LinearLayout)findViewById(R.id.llNetworkToolBar);
			if (llNetworkToolBar != null)
				llNetworkToolBar.setBackgroundDrawable(SkinManager.getNetworkToolBarBackground());

			LinearLayout llCurrent = (LinearLayout)findViewById(R.id.llCurrentSong);
			if (llCurrent != null)
				llCurrent.setBackgroundDrawable(SkinManager.getCurrentSongBackground());

			LinearLayout llPlaylist = (LinearLayout)findViewById(R.id.llPlaylist);
			if (llPlaylist != null)
				llPlaylist.setBackgroundDrawable(SkinManager.getPlaylistBackground());

			LinearLayout llNetwork = (LinearLayout)findViewById(R.id.llNetwork);
			if (llNetwork != null)
				llNetwork.setBackgroundDrawable(SkinManager.getNetworkBackground());

			// A state list uses the first entry that matches. Listing "selected and not pressed"
			// first means a pressed row gets no skinned highlight from that entry. Focus alone
			// also shows the selected image.
			StateListDrawable playlistSelector = new StateListDrawable();
			playlistSelector.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getPlaylistSelected());
			playlistSelector.addState(new int[] {  android.R.attr.state_focused }, SkinManager.getPlaylistSelected());
		
			mlstPlaylist.setSelector(playlistSelector);
			
			StateListDrawable remoteSelector = new StateListDrawable();
			remoteSelector.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getNetworkSelected());
			remoteSelector.addState(new int[] {  android.R.attr.state_focused }, SkinManager.getNetworkSelected());
		
			mlstRemoteFiles.setSelector(remoteSelector);
			
			// The rows are redrawn so that views already on screen pick up the new colours.
			mlstPlaylist.invalidateViews();
			mlstRemoteFiles.invalidateViews();
			
			
			TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
			
			DisplayMetrics metrics = new DisplayMetrics();
			NAPActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// 10 dp is converted to pixels and rounded. For example, density 1.5 gives 15.5, which
			// becomes 15 px, and density 2.0 gives 20.5, which becomes 20 px.
			int paddingAmountInPixels = (int) ((10.0 * metrics.density) + 0.5);

			View playTab = tabHost.getTabWidget().findViewById(R.id.llTabBackgroundPlaying);
			if (playTab != null)
			{
				// Each tab builds its own selector instead of reusing one, so no drawable is
				// shared between tab views.
				StateListDrawable tabSelector = new StateListDrawable();
				tabSelector.addState(new int[] { android.R.attr.state_selected }, SkinManager.getTabSelected());
				tabSelector.addState(new int[] { -android.R.attr.state_selected }, SkinManager.getTabStrip());
				
				playTab.setBackgroundDrawable(SkinManager.getTabBackground());
				View llTab = (View)playTab.findViewById(R.id.rlTabSelection);
				if (llTab != null)
				{
					llTab.setBackgroundDrawable(tabSelector);	
					// Only the top and bottom padding are set. Left and right are forced to 0.
					llTab.setPadding(0, paddingAmountInPixels, 0, paddingAmountInPixels);
				}
				
				View txtTabText = playTab.findViewById(R.id.txtName);
				if (txtTabText != null)
					((TextView)txtTabText).setTextColor(SkinManager.getTabTextColor());
				
			}
			
			View playlistTab = tabHost.getTabWidget().findViewById(R.id.llTabBackgroundPlaylist);
			if (playlistTab != null)
			{
				StateListDrawable tabSelector = new StateListDrawable();
				tabSelector.addState(new int[] { android.R.attr.state_selected }, SkinManager.getTabSelected());
				tabSelector.addState(new int[] { -android.R.attr.state_selected }, SkinManager.getTabStrip());
				
				playlistTab.setBackgroundDrawable(SkinManager.getTabBackground());
				View llTab = (View)playlistTab.findViewById(R.id.rlTabSelection);
				if (llTab != null)
				{
					llTab.setBackgroundDrawable(tabSelector);
					llTab.setPadding(0, paddingAmountInPixels, 0, paddingAmountInPixels);
				}
				
				View txtTabText = playlistTab.findViewById(R.id.txtName);
				if (txtTabText != null)
					((TextView)txtTabText).setTextColor(SkinManager.getTabTextColor());
			}
			
			View networkTab = tabHost.getTabWidget().findViewById(R.id.llTabBackgroundNetwork);
			if (networkTab != null)
			{
				StateListDrawable tabSelector = new StateListDrawable();
				tabSelector.addState(new int[] { android.R.attr.state_selected }, SkinManager.getTabSelected());
				tabSelector.addState(new int[] { -android.R.attr.state_selected }, SkinManager.getTabStrip());
				
				networkTab.setBackgroundDrawable(SkinManager.getTabBackground());
				View llTab = (View)networkTab.findViewById(R.id.rlTabSelection);
				if (llTab != null)
				{
					llTab.setBackgroundDrawable(tabSelector);
					llTab.setPadding(0, paddingAmountInPixels, 0, paddingAmountInPixels);
				}
					
				View txtTabText = networkTab.findViewById(R.id.txtName);
				if (txtTabText != null)
					((TextView)txtTabText).setTextColor(SkinManager.getTabTextColor());
				
			}	
			
		}
		catch(Exception ex)
		{
			Log.e("NAP",ex.getMessage()+" ");
			showErrorDialog("Problem Loading Skin.", "loadSkinInterface");
		}
	}
	private static volatile boolean mCancelLocalSongsTask = false;
	
	// Class for storing FTP network songs retrieval parameters
	private class AddFTPNetworkSongsHolder 
	{
		public NtlmPasswordAuthentication mLoginDetail = null;
		public List<FTPFile> mRootFiles = new LinkedList<FTPFile>();
		public List<String> mRootFileNames = new LinkedList<String>();
		public String mRootPath = "";
		public String mRemoteDirectory = "";
		public int mPortNumber = 21;
	}
	
	// Class for storing LAN network songs retrieval parameters
	private class AddLANNetworkSongsHolder 
	{
		public NtlmPasswordAuthentication mLoginDetail = null;
		public List<SmbFile> mRootFiles = new LinkedList<SmbFile>();
		public List<String> mRootFileNames = new LinkedList<String>();
	}
	
	// Class for holding the two halves of a split list
	private class SplitListHolder 
	{
		public List<String> mFirstList;
		public List<String> mSecondList;
	}
	
	// Releases the skin drawables of the player interface
	public void unloadSkinInterface()
	{
		try
		{
			if (mivCurrentSongAlbumArt != null)
			{
				if (mivCurrentSongAlbumArt.getDrawable() != null)
				{
					// Clearing the callback before dropping the drawable stops it holding a
					// reference back to the view, which would keep the whole view tree alive after
					// the skin is unloaded.
					mivCurrentSongAlbumArt.getDrawable().setCallback(null);
				}
				mivCurrentSongAlbumArt.setImageDrawable(null);
				// Resetting the path marks that no artwork is shown, so the next artwork load
				// cannot be skipped as already displayed.
				mCurrentAlbumArtPath = "NO_ARTWORK";
			}
			
			// Views looked up here may be absent from the current layout, so each one is
			// null-checked and skipped rather than failing the whole unload.
			Button prevButton = (Button) findViewById(R.id.btnPrevious);
			if (prevButton != null)
			{
				if (prevButton.getBackground() != null)
				{
					prevButton.getBackground().setCallback(null);
				}
				prevButton.setBackgroundDrawable(null);
			}
			
			if (mbtnRewind != null)
			{
				if (mbtnRewind.getBackground() != null)
				{
					mbtnRewind.getBackground().setCallback(null);
				}
				mbtnRewind.setBackgroundDrawable(null);
			}
			
			if (mbtnPlaySong != null)
			{
				if (mbtnPlaySong.getBackground() != null)
				{
					mbtnPlaySong.getBackground().setCallback(null);
				}
				mbtnPlaySong.setBackgroundDrawable(null);
			}
			
			if (mbtnFastForward != null)
			{
				if (mbtnFastForward.getBackground() != null)
				{
					mbtnFastForward.getBackground().setCallback(null);
				}
				mbtnFastForward.setBackgroundDrawable(null);
			}
			
			Button nextButton = (Button) findViewById(R.id.btnNext);
			if (nextButton != null)
			{
				if (nextButton.getBackground() != null)
				{
					nextButton.getBackground().setCallback(null);
				}
				nextButton.setBackgroundDrawable(null);
			}
			
			ImageView ivArtist = (ImageView) findViewById(R.id.ivArtist);
			if (ivArtist != null)
			{
				ivArtist.setImageDrawable(null);
			}
			
			ImageView ivAlbum = (ImageView) findViewById(R.id.ivAlbum);
			if (ivAlbum != null)
			{
				ivAlbum.setImageDrawable(null);
			}
			
			ImageView ivTitle = (ImageView) findViewById(R.id.ivTitle);
			if (ivTitle != null)
			{
				ivTitle.setImageDrawable(null);
			}
			
			if (mbtnChangeNavigationMode != null)
			{
				mbtnChangeNavigationMode.setImageDrawable(null);
			}
			
			ImageButton btnRepeatEntire = (ImageButton) findViewById(R.id.btnRepeat);
			if (btnRepeatEntire != null)
			{
				btnRepeatEntire.setImageDrawable(null);
			}
			
			ImageButton btnRepeatA = (ImageButton) findViewById(R.id.btnRepeatA);
			if (btnRepeatA != null)
			{
				btnRepeatA.setImageDrawable(null);
			}
			
			ImageButton btnRepeatB = (ImageButton) findViewById(R.id.btnRepeatB);
			if (btnRepeatB != null)
			{
				btnRepeatB.setImageDrawable(null);
			}
			
			ImageButton btnEditEntry = (ImageButton) findViewById(R.id.btnTags);
			if (btnEditEntry != null)
			{
				btnEditEntry.setImageDrawable(null);
			}
			
			ImageView imVolume = (ImageView) findViewById(R.id.imVolume);
			if (imVolume != null)
			{
				imVolume.setImageDrawable(null);
			}
			
			ImageButton addSongsButton = (ImageButton) findViewById(R.id.btnAddSongsPlaylist);
			if (addSongsButton != null)
			{
				addSongsButton.setImageDrawable(null);
			}
			
			LinearLayout llCurrent = (LinearLayout) findViewById(R.id.llCurrentSong);
			if (llCurrent != null)
			{
				if (llCurrent.getBackground() != null)
				{
					llCurrent.getBackground().setCallback(null);
				}
				llCurrent.setBackgroundDrawable(null);
			}
			
			LinearLayout llPlaylist = (LinearLayout) findViewById(R.id.llPlaylist);
			if (llPlaylist != null)
			{
				if (llPlaylist.getBackground() != null)
				{
					llPlaylist.getBackground().setCallback(null);
				}
				llPlaylist.setBackgroundDrawable(null);
			}
			
			LinearLayout llNetwork = (LinearLayout) findViewById(R.id.llNetwork);
			if (llNetwork != null)
			{
				if (llNetwork.getBackground() != null)
				{
					llNetwork.getBackground().setCallback(null);
				}
				llNetwork.setBackgroundDrawable(null);
			}
			
			// Requests a collection after all skin drawables have been detached so the released
			// bitmaps can be reclaimed before the next skin loads; it is only a hint to the
			// runtime.
			System.gc();
		}
		catch (Exception ex)
		{
			// Any failure only logs, so a partial unload leaves the remaining drawables attached.
			Log.e("NAP", ex.getMessage() + " Source: unloadSkinInterface");
		}
	}
	
	// Splits a list in half
	public SplitListHolder splitListInHalf(List<String> pOriginalList)
	{
		SplitListHolder newHolder;
		try
		{
			newHolder = new SplitListHolder();
			newHolder.mFirstList = new LinkedList<String>();
			newHolder.mSecondList = new LinkedList<String>();
	    	
			// With zero or one element no split is made and the input list itself, not a copy, is
			// returned as the first half.
			if (pOriginalList.size() > 1)
			{
				// Integer division puts the odd element in the second half: 5 items give 2 in the
				// first list and 3 in the second.
				int firstListSize = (pOriginalList.size() / 2);
	    		
				for (int i = 0; i < firstListSize; i++)
				{
					newHolder.mFirstList.add(pOriginalList.get(i));
				}
	    		
				for (int i = firstListSize; i < pOriginalList.size(); i++)
				{
					newHolder.mSecondList.add(pOriginalList.get(i));
				}	
			}
			else
			{
				// The second list stays empty here, so callers can rely on both lists being
				// non-null on this path.
				newHolder.mFirstList = pOriginalList;
			}
		}
		catch (Exception ex)
		{
			//Return first list if there is an exception
			newHolder = new SplitListHolder();
			// On failure the second list is left null, unlike the normal path, so callers must
			// null-check it.
			newHolder.mFirstList = pOriginalList;
		}
		
		return newHolder;
	}
	
	public void showLANFileInfo(int pPosition)
	{
		new ShowLANFileInfoTask().execute(pPosition);
	}
	
	public void showFTPFileInfo(int pPosition)
	{
		new ShowFTPFileInfoTask().execute(pPosition);
	}
	
	// Searches for all local songs once, unless that search has already been done
	public void startAllLocalAddSongs()
	{
		// The static lock serialises this with the other playlist and network entry points, which
		// share the static dialog and cancel flags.
		mActivityLock.lock();
		
		try
		{
			SharedPreferences lastSettings = this.getSharedPreferences("NAP_Preferences", 0);
			
			// The preference flag makes the full local search run at most once; it is set before
			// the task starts, so a search cancelled or interrupted part way is not retried.
			if (!lastSettings.getBoolean("SEARCH_SONGS_STARTUP", false))
			{
				if (mProgressDialog != null)
				{
					// Only one progress dialog is kept in the shared field, so any earlier one is
					// closed before it is replaced.
					mProgressDialog.cancel();
				}
				
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
				mProgressDialog.setMessage("Searching For Songs. Please wait...");
				mProgressDialog.setIndeterminate(true);
				// The dialog can only be dismissed through its Cancel button, which also raises
				// the cancel flag for the running search.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface pInterface, int pInt)
			        {
			        	mCancelLocalSongsTask = true;
			        	
			        	if (mProgressDialog != null)
						{
			        		mProgressDialog.cancel();
			        	}
			        }
				});
				
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean("SEARCH_SONGS_STARTUP", true);
				updateSettings.commit();
				
				// The flag is cleared before starting, otherwise a cancel from an earlier run
				// would stop the new task at once.
				mCancelLocalSongsTask = false;
				// The search only starts when the playlist is empty or not yet created, so an
				// existing playlist is never refilled from the local scan; the preference is still
				// marked done either way.
				if ((mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() == 0) || mPlaylistArrayAdapter == null)
				{
					mProgressDialog.show();
					
					new AddAllLocalSongTask().execute();
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "startAllLocalAddSongs");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Adds LAN files to the playlist according to the given mode
	public void startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode pMode)
	{
		mActivityLock.lock();
		
		try
		{
			//Start New Add Songs Task
			if (mLANArrayAdapter != null)
			{
				List<String> lstSelectedFiles = null;
				List<SmbFile> lstFiles = null;
				
				if (pMode == NetworkPlaylistAddDownloadMode.ADD_SELECTED)
				{
					lstSelectedFiles = mLANArrayAdapter.getSelectedItems();
					lstFiles = mLANArrayAdapter.getSelectedFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<SmbFile>();
					
					List<String> allItems = mLANArrayAdapter.getAllItems();
					List<SmbFile> allFiles = mLANArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						// Entries tagged with the directory marker are skipped so only plain files
						// are added; names and file objects are kept at matching indexes.
						if (!allItems.get(i).startsWith(":?dir?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL)
				{
					lstSelectedFiles = mLANArrayAdapter.getAllItems();
					lstFiles = mLANArrayAdapter.getAllFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<SmbFile>();
					
					List<String> allItems = mLANArrayAdapter.getAllItems();
					List<SmbFile> allFiles = mLANArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						if (allItems.get(i).startsWith(":?dir?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				
				// A leading ".." entry is the parent-directory link and is dropped from both lists
				// together to keep their indexes aligned.
				if (lstSelectedFiles.size() != 0 && lstSelectedFiles.get(0).equalsIgnoreCase(".."))
				{
					lstSelectedFiles.remove(0);
					lstFiles.remove(0);
				}
				
				//Only create new task if there are selected files
				if (lstSelectedFiles != null && lstSelectedFiles.size() > 0)
				{
					//If task hasn't finished we cancel current task
					if (mAddNetworkSongs != null)
					{
						// Only the shared cancel flag is raised; the old task is not waited for,
						// and the flag is cleared again below before the new task starts.
						mCancelAddNetworkSongsTask = true;
					}
				
					//Cancel any dialogs that is being displayed
					if (mProgressDialog != null)
					{
						mProgressDialog.cancel();
					}
				
					//Create new progress dialog that will display indeterminate progress
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
					mProgressDialog.setMessage("Adding Network Songs. Please wait...");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface pInterface, int pInt)
				        {
				           //If Add Songs task is running request cancellation of task
				           if (mAddNetworkSongs != null)
				           {
				        	   mCancelAddNetworkSongsTask = true;
				           }
				        }
					});
					// Cleared after the old task was signalled, so the old task must see the flag
					// before this reset to stop; both LAN and FTP tasks share this one flag.
					mCancelAddNetworkSongsTask = false;
				
					//Create the new task
					mAddNetworkSongs = new AddLANNetworkSongTask();
				
					//Set up tasks parameters
					AddLANNetworkSongsHolder newSongRetrieval = new AddLANNetworkSongsHolder();
					newSongRetrieval.mRootFiles = lstFiles;
					newSongRetrieval.mRootFileNames = lstSelectedFiles;
					// Login details are read once here, so credentials changed while the task runs
					// do not affect it.
					newSongRetrieval.mLoginDetail = RemoteNetworkService.lanGetLoginDetails();
					
					//Display dialog while task is running
					mProgressDialog.show();
				
					//Start songs retrieval task
					mAddNetworkSongs.execute(newSongRetrieval);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "startNetworkAddSongs");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Adds FTP files to the playlist according to the given mode
	public void startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode pMode)
	{
		mActivityLock.lock();
		
		try
		{
			//Start New Add Songs Task
			if (mFTPArrayAdapter != null)
			{
				List<String> lstSelectedFiles = null;
				List<FTPFile> lstFiles = null;
				
				if (pMode == NetworkPlaylistAddDownloadMode.ADD_SELECTED)
				{
					lstSelectedFiles = mFTPArrayAdapter.getSelectedItems();
					lstFiles = mFTPArrayAdapter.getSelectedFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<FTPFile>();
					
					List<String> allItems = mFTPArrayAdapter.getAllItems();
					List<FTPFile> allFiles = mFTPArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						// FTP listings use a second directory marker as well as the plain one, and
						// both must be excluded when adding files only.
						if (!allItems.get(i).startsWith(":?dir?:") && !allItems.get(i).startsWith(":?dirlk?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL)
				{
					lstSelectedFiles = mFTPArrayAdapter.getAllItems();
					lstFiles = mFTPArrayAdapter.getAllFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<FTPFile>();
					
					List<String> allItems = mFTPArrayAdapter.getAllItems();
					List<FTPFile> allFiles = mFTPArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						// Both FTP directory markers count as directories for the
						// add-all-directories mode.
						if (allItems.get(i).startsWith(":?dir?:") || allItems.get(i).startsWith(":?dirlk?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				
				if (lstSelectedFiles.size() != 0 && lstSelectedFiles.get(0).equalsIgnoreCase(".."))
				{
					lstSelectedFiles.remove(0);
					lstFiles.remove(0);
				}
				
				//Only create new task if there are selected files
				if (lstSelectedFiles != null && lstSelectedFiles.size() > 0)
				{
					//If task hasn't finished we cancel current task
					if (mAddFTPNetworkSongs != null)
					{
						mCancelAddNetworkSongsTask = true;
					}
				
					//Cancel any dialogs that is being displayed
					if (mProgressDialog != null)
					{
						mProgressDialog.cancel();
					}
				
					//Create new progress dialog that will display indeterminate progress
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
					mProgressDialog.setMessage("Adding Network Songs. Please wait...");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface pInterface, int pInt)
				        {
				           //If Add Songs task is running request cancellation of task
				           if (mAddFTPNetworkSongs != null)
				           {
				        	   mCancelAddNetworkSongsTask = true;
				           }
				        }
					});
					mCancelAddNetworkSongsTask = false;
				
					//Create the new task
					mAddFTPNetworkSongs = new AddFTPNetworkSongTask();
				
					//Set up tasks parameters
					AddFTPNetworkSongsHolder newSongRetrieval = new AddFTPNetworkSongsHolder();
					newSongRetrieval.mRootFiles = lstFiles;
					newSongRetrieval.mRootFileNames = lstSelectedFiles;
					newSongRetrieval.mLoginDetail = RemoteNetworkService.ftpGetLoginDetails();
					// Path and port are copied from the adapter's shared static state at start, so
					// later navigation in the browser does not change what this task downloads.
					newSongRetrieval.mRootPath = FTPArrayAdapter.mRootPath;
					newSongRetrieval.mRemoteDirectory = FTPArrayAdapter.mCurrentPath;
					newSongRetrieval.mPortNumber = FTPArrayAdapter.mPortNumber;
					
					//Display dialog while task is running
					mProgressDialog.show();
				
					//Start songs retrieval task
					mAddFTPNetworkSongs.execute(newSongRetrieval);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "startFTPNetworkAddSongs");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Passes a local playlist file to the media scanner
	public static void scanPlaylistFile(String pFile)
	{
		mActivityLock.lock();
		
		try
		{
			// Only local files are scanned; network song paths are skipped, and nothing happens
			// until the scanner connection is established.
			if (mActivity != null && mMediaScanner != null && mMediaScanner.isConnected() && !SongLoader.isNetworkSong(pFile))
			{
				new File(pFile);
				mMediaScanner.scanFile(pFile, null);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	public static void addToPlaylist(String pFile)
	{
		mActivityLock.lock();
		
		try
		{
			if (mActivity != null)
			{
				if (SongLoader.isSong(pFile))
				{
					Intent newIntent = new Intent(mActivity, PlayerManager.class);
					newIntent.setAction("ADD_SONGS");
					// The service expects an array of paths under the same key as the action name,
					// even for a single file.
					newIntent.putExtra("ADD_SONGS", new String[] {pFile});
					mActivity.startService(newIntent);
				}
				
				// Unlike scanPlaylistFile, this assumes the scanner has been created whenever the
				// activity is set; any exception is swallowed silently.
				if (mMediaScanner.isConnected())
				{
					mMediaScanner.scanFile(pFile, null);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	public static void addToPlaylistOrChangeNetworkAddress(Context pContext, String pLocalFile, String pNetworkAddress)
	{
		// This overload uses the caller's context and takes no lock, so it can run when the
		// activity is not set; the scan step still depends on the activity.
		if (pContext != null)
		{
			try
			{
				if (SongLoader.isSong(pLocalFile))
				{
					Intent newIntent = new Intent(pContext, PlayerManager.class);
					newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS");
					newIntent.putExtra("ADD_SONGS", new String[] {pLocalFile});
					// The network address is passed alongside the local path so the service can
					// either add the song or update the address of an existing entry.
					newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS", new String[] {pNetworkAddress});
					pContext.startService(newIntent);
				}
				
				scanPlaylistFile(pLocalFile);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public static void addToPlaylistOrChangeNetworkAddress(String pLocalFile, String pNetworkAddress)
	{
		mActivityLock.lock();
		
		try
		{
			if (mActivity != null)
			{
				if (SongLoader.isSong(pLocalFile))
				{
					Intent newIntent = new Intent(mActivity, PlayerManager.class);
					newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS");
					newIntent.putExtra("ADD_SONGS", new String[] {pLocalFile});
					newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS", new String[] {pNetworkAddress});
					mActivity.startService(newIntent);
				}
				
				if (mMediaScanner.isConnected())
				{
					mMediaScanner.scanFile(pLocalFile, null);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Checks if the device is connected to a network
	public static boolean isNetworkAvailable()
	{
		mActivityLock.lock();
		
		try
		{
			// The shared context is read under the lock; if it is not set the check may throw,
			// which reports an error and returns false.
			return DeviceInfo.isNetworkAvailable(mContext, "");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "isNetworkAvailable");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return false;
	}
	
	// Checks if the device is connected to the internet over a mobile connection
	public static boolean isInternetAvailableMobile()
	{
		mActivityLock.lock();
		
		try
		{
			return DeviceInfo.isInternetAvailableMobile(mContext, "");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "isInternetAvailableMobile");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return false;
	}
	
	// Checks if the device is connected to the internet
	public static boolean isInternetAvailable()
	{
		mActivityLock.lock();
		
		try
		{
			return DeviceInfo.isInternetAvailable(mContext, "");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "isInternetAvailable");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return false;
	}
	
	// Returns the Wifi IP Address
	public static String getWifiIP()
	{
		mActivityLock.lock();
		
		try
		{
			return DeviceInfo.getWifiIP(mContext, "");
		}
		catch (IllegalFormatException exFormat)
		{
			Log.e("NAP", exFormat.getMessage() + " Source: getWifiIP");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "getWifiIP");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return "";
	}
	
	/**
	 * Returns the IP address of the device, or an empty String on failure.
	 */
	public static String getMobileIP()
	{
		// The shared lock covers reads of the static context; a failure shows a dialog and falls
		// through to return an empty String.
		mActivityLock.lock();
		try
		{
			return DeviceInfo.getMobileIP(mContext, "");
		}
		catch (Exception ex)
		{
			showErrorDialog(ex, "getMobileIP");
		}
		finally
		{
			mActivityLock.unlock();
		}
		return "";
	}
	
    /**
     * Reconnects to the FTP Server when in FTP network mode.
     */
	public static void reconnectFTP(String pDirectory)
	{
		try
		{
			// Runs only when an FTP session has been set up before; an empty root path means there
			// is no server to reconnect to.
			if (mRemoteNetwork != null && mFTPNetworkMode)
			{
				if (!FTPArrayAdapter.mRootPath.equalsIgnoreCase(""))
				{
					Log.i("NAP", "Reconnecting to disconnected FTP Server...");
					mRemoteNetwork.ftpStartConnect(
							FTPArrayAdapter.mRootPath,
							pDirectory,
							FTPArrayAdapter.mPortNumber,
							NAPPreferences.getNetworkSongFilterMode(mContext));
				}
			}			
		}
		catch (Exception ex)
		{
		}
	}
	
    /**
     * This function counts how many chars a string contains of a certain char.
     * @param pHaystack Source String.
     * @param pNeddle Char to count the number of instances in source String.
     * @return int Number of characters of the string containing the same char.
     */
    public int countCharInstances(String pHaystack, char pNeddle)
    {
        int count = 0, pos = 0;
        // The loop ends when indexOf finds no further match and returns -1.
        while (pos != -1)
        {
            pos = pHaystack.indexOf(pNeddle, pos + 1);
            if (pos != -1)
            {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Open the Help File Dialog.
     */
	public void showViewHelpFileDialog()
	{
		// The positive button opens help, and the negative button goes on to add local songs, so
		// both answers lead on to a next step.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("View Help File?");
    	builder.setCancelable(true);
    	
    	View eulaLayout = getLayoutInflater().inflate(R.layout.eula_dialog, null);
    	builder.setView(eulaLayout);
    	
    	TextView txtEULA = (TextView)eulaLayout.findViewById(R.id.txtEULA);
    	txtEULA.setText(R.string.open_help);
		
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
    		public void onClick(DialogInterface dialog, int id) 
    		{
    			Intent startHelp = new Intent(mContext, HelpActivity.class);
    			// The help screen gets the orientation that was current at start, not any later
    			// rotation.
    			startHelp.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
    			// Request code 7 identifies the help screen's result when it returns to this
    			// activity.
    			startActivityForResult(startHelp, 7);
    			dialog.cancel();
    		}
    	});

    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int id) 
    		{
    			dialog.cancel();
    			startAllLocalAddSongs();
    		}
    	});
    	
    	AlertDialog helpDialog = builder.create();
    	// Player control keys keep working while this dialog has focus.
    	helpDialog.setOnKeyListener(new PlayerControlKeyListener(helpDialog));
    	helpDialog.show();
	}
    
    /**
     * Shows a dialog for changing playlist NETWORK logins.
     */
    public void showChangePlaylistLoginsDialog(String[] pArrEncLogins)
    {
    	// The lock is held only while the dialog is built and shown. The button and selection
    	// listeners run later without it.
    	mActivityLock.lock();
    	try
    	{
    		// Nothing is shown when no activity reference is set.
    		if (mActivity != null)
    		{
    			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);            	
            	
            	View loginsLayout = mActivity.getLayoutInflater().inflate(R.layout.change_playlist_logins_dialog, null);
            	alertBuilder.setView(loginsLayout);
            	
            	AlertDialog loginsDialog = alertBuilder.create(); 
            	loginsDialog.setOnKeyListener(new PlayerControlKeyListener(loginsDialog));
            	
            	loginsDialog.setTitle( R.string.change_playlist_logins_dialog);
            	loginsDialog.setCancelable(true);
            	loginsDialog.setIcon(R.drawable.tags);
            	
            	mcmbPlaylistLogins = (Spinner)loginsLayout.findViewById(R.id.cmbLogins);
            	mtxtDomainPlaylistLogins = (TextView)loginsLayout.findViewById(R.id.txtDomain);
            	mtxtUsernamePlaylistLogins = (TextView)loginsLayout.findViewById(R.id.txtUserName);
            	mtxtPasswordPlaylistLogins = (TextView)loginsLayout.findViewById(R.id.txtPassword);
            	// With a null or empty array the spinner gets no adapter and no tag, so the Change
            	// button does nothing.
            	if (mcmbPlaylistLogins != null && pArrEncLogins != null && pArrEncLogins.length != 0)
            	{
    				final ArrayAdapter<String> adapterPlaylistLogins = new ArrayAdapter<String>(
    						mContext, 
    						android.R.layout.simple_spinner_item, 
    						RemoteNetworkService.getPlaylistLogins(pArrEncLogins)); 
    				adapterPlaylistLogins.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    				mcmbPlaylistLogins.setAdapter(adapterPlaylistLogins);
    				// The spinner shows names from getPlaylistLogins, while its tag keeps the
    				// encrypted logins in the same order, so a spinner position indexes both.
    				mcmbPlaylistLogins.setTag(pArrEncLogins);
    			}
            	// The password starts masked, matching the show-password box, which is set to
            	// unchecked below.
            	if (mtxtPasswordPlaylistLogins != null) mtxtPasswordPlaylistLogins.setTransformationMethod(new PasswordTransformationMethod());
            	
            	final CheckBox chkShowPassword = (CheckBox)loginsLayout.findViewById(R.id.chkShowPassword);
            	if (chkShowPassword != null) chkShowPassword.setChecked(false);
            	
            	mcmbPlaylistLogins.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            	{
					@Override
					public void onItemSelected(AdapterView<?> pAdapter, View pView, int pPosition, long pID)
					{
						try
						{
							if (pPosition != Spinner.INVALID_POSITION && mcmbPlaylistLogins != null)
							{
								if (mcmbPlaylistLogins.getTag() != null)
								{
									// The tag is read again on each selection because the Change
									// button replaces it after a successful change.
									String[] arrLogins = (String[])mcmbPlaylistLogins.getTag();
									// A position past the end of the tag array clears the fields
									// instead of throwing.
									if (pPosition < arrLogins.length) 
									{
										NtlmPasswordAuthentication login = RemoteNetworkUtils.readLoginDetails(arrLogins[pPosition]);
										// When a stored login cannot be read, the fields are
										// cleared so that details from an earlier selection do not
										// remain.
										if (login != null) 
										{
											mtxtDomainPlaylistLogins.setText(login.getDomain());
											mtxtUsernamePlaylistLogins.setText(login.getUsername());
											mtxtPasswordPlaylistLogins.setText(login.getPassword());
										}
										else 
										{
											mtxtDomainPlaylistLogins.setText("");
											mtxtUsernamePlaylistLogins.setText("");
											mtxtPasswordPlaylistLogins.setText("");
										}
									}
									else 
									{
										mtxtDomainPlaylistLogins.setText("");
										mtxtUsernamePlaylistLogins.setText("");
										mtxtPasswordPlaylistLogins.setText("");
									}
								}
								else 
								{
									mtxtDomainPlaylistLogins.setText("");
									mtxtUsernamePlaylistLogins.setText("");
									mtxtPasswordPlaylistLogins.setText("");
								}
							}
							else 
							{
								mtxtDomainPlaylistLogins.setText("");
								mtxtUsernamePlaylistLogins.setText("");
								mtxtPasswordPlaylistLogins.setText("");
							}
						}
						catch (Exception ex)
						{
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - onItemSelected");
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> pAdapter) { }            		
            	});
            	
				chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            	{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						try
						{
							if (mtxtPasswordPlaylistLogins != null)
        					{
								// A null transformation shows the password as plain text; checking
								// the box again restores the masking.
								if (isChecked) mtxtPasswordPlaylistLogins.setTransformationMethod(null);
									else mtxtPasswordPlaylistLogins.setTransformationMethod(new PasswordTransformationMethod());
        					}
						}
						catch (Exception ex)
						{
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - onCheckedChanged");
						}
					}            		
				});
            	
            	loginsDialog.setButton("Change", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						try
						{
							if (mtxtDomainPlaylistLogins != null && mtxtUsernamePlaylistLogins != null && mtxtPasswordPlaylistLogins != null)
							{
								if (mcmbPlaylistLogins != null && mcmbPlaylistLogins.getSelectedItemPosition() != Spinner.INVALID_POSITION)
								{
									if (mcmbPlaylistLogins.getTag() != null)
									{
										String[] arrLogins = (String[])mcmbPlaylistLogins.getTag();
										if (mcmbPlaylistLogins.getSelectedItemPosition() < arrLogins.length)
										{
											// Domain, user name and password are joined with "[;]"
											// before encryption, the form that readLoginDetails is
											// given back when an entry is selected.
											String encLogin = RemoteNetworkUtils.encrypt(mtxtDomainPlaylistLogins.getText() + "[;]" + mtxtUsernamePlaylistLogins.getText() + "[;]" + mtxtPasswordPlaylistLogins.getText());
											
											Intent newIntent = new Intent(mActivity, PlayerManager.class);
							        		newIntent.setAction("CHANGE_PLAYLIST_LOGIN");
							    			// The service finds the login to replace by its old
							    			// encrypted value, so the tag must hold the encrypted
							    			// strings, not the display names shown in the spinner.
							    			newIntent.putExtra("CHANGE_PLAYLIST_LOGIN", arrLogins[mcmbPlaylistLogins.getSelectedItemPosition()]);
							    			newIntent.putExtra("NEW_PLAYLIST_LOGIN", encLogin);
							    			mActivity.startService(newIntent);
											
							    			// The tag array is updated in place so a second Change
							    			// on the same entry sends the new encrypted login as
							    			// the one to replace, matching what the service now
							    			// holds.
							    			arrLogins[mcmbPlaylistLogins.getSelectedItemPosition()] = encLogin;
							    			mcmbPlaylistLogins.setTag(arrLogins);
										}
									}
								}
							}
						}
						catch (Exception ex)
						{
							// A failed change closes the dialog before the error is shown, so the
							// two dialogs do not stay open together.
							dialog.cancel();
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - Change");
						}
					}            		
            	});
            	
            	loginsDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						// The view fields are cleared on Cancel and on any other cancel, so
						// listeners from a closed dialog find null and do nothing.
						mcmbPlaylistLogins = null;
						mtxtDomainPlaylistLogins = null;
						mtxtUsernamePlaylistLogins = null;
						mtxtPasswordPlaylistLogins = null;
						
						dialog.cancel();
					}            		
            	});
            	
            	loginsDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            	{
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                	// Runs for Back, touches outside the dialog and dialog.cancel() calls,
	                	// including the cancel from the Cancel button.
	                	mcmbPlaylistLogins = null;
						mtxtDomainPlaylistLogins = null;
						mtxtUsernamePlaylistLogins = null;
						mtxtPasswordPlaylistLogins = null;
	                }
	            });
            	
            	loginsDialog.show();
    		}
    	}
    	catch (Exception ex)
    	{
		   showErrorDialog(ex, "showChangePlaylistLoginsDialog");
		}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
    
    /**
     * Shows a dialog for changing playlist network addresses.
     */
    public void showChangePlaylistNetworkAddressDialog(String[] pArrNetworkAddr)
    {
    	// As with the logins dialog, the listeners run later, after the lock has been released.
    	mActivityLock.lock();
    	try
    	{
            if (mActivity != null)
    		{
    			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);            	
            	
            	View loginsLayout = mActivity.getLayoutInflater().inflate(R.layout.change_playlist_network_address_dialog, null);
            	alertBuilder.setView(loginsLayout);
            	
            	AlertDialog addrDialog = alertBuilder.create();
            	addrDialog.setOnKeyListener(new PlayerControlKeyListener(addrDialog));
            	
            	addrDialog.setTitle( R.string.change_streaming_address);
            	addrDialog.setCancelable(true);
            	addrDialog.setIcon(R.drawable.tags);
            	
            	mcmbPlaylistAddr = (Spinner)loginsLayout.findViewById(R.id.cmbAddresses);
            	mtxtNewNetworkAddress = (TextView)loginsLayout.findViewById(R.id.txtNewAddress);
            	// With a null or empty array, no adapter or tag is set, and Change does nothing.
            	if (mcmbPlaylistAddr != null && pArrNetworkAddr != null && pArrNetworkAddr.length != 0)
            	{
            		String arrNetwork[] = new String[pArrNetworkAddr.length];
            		for(int i = 0; i < arrNetwork.length; i++)
        			{
        				// Only the address part is shown in the spinner: the details and the FTP
        				// delimiter are removed. The tag keeps the full stored strings for the
        				// service.
        				arrNetwork[i] = RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.removeDetails(pArrNetworkAddr[i])); 
        			}
            		
    				final ArrayAdapter<String> adapterPlaylistAddr = new ArrayAdapter<String>(
    						mContext, 
    						android.R.layout.simple_spinner_item, 
    						arrNetwork);
    				adapterPlaylistAddr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    				mcmbPlaylistAddr.setAdapter(adapterPlaylistAddr);
    				mcmbPlaylistAddr.setTag(pArrNetworkAddr);
    			}
            	
            	mcmbPlaylistAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            	{
					@Override
					public void onItemSelected(AdapterView<?> pAdapter, View pView, int pPosition, long pID)
					{
						try
						{
							if (pPosition != Spinner.INVALID_POSITION && mcmbPlaylistAddr != null)
							{
								if (mcmbPlaylistAddr.getTag() != null)
								{
									String[] arrAddr = (String[])mcmbPlaylistAddr.getTag();
									if (pPosition < arrAddr.length) 
									{
										String addr = arrAddr[pPosition];
										// The edit box gets the stored address with only the FTP
										// delimiter removed, so a user editing an FTP address
										// types it without the "[|ftp|]" prefix.
										mtxtNewNetworkAddress.setText(RemoteNetworkUtils.ftpRemoveDelimiter(addr));
									}
									else 
									{
										mtxtNewNetworkAddress.setText("");
									}
								}
								else 
								{
									mtxtNewNetworkAddress.setText("");
								}
							}
							else 
							{
								mtxtNewNetworkAddress.setText("");
							}
						}
						catch (Exception ex)
						{
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - onItemSelected");
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> pAdapter) { }            		
            	});
            	
            	addrDialog.setButton("Change", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						try
						{
							// mActivity is checked here because the click can come after the
							// activity reference has changed.
							if (mActivity != null && mtxtNewNetworkAddress != null)
							{
								if (mcmbPlaylistAddr != null && mcmbPlaylistAddr.getSelectedItemPosition() != Spinner.INVALID_POSITION)
								{
									if (mcmbPlaylistAddr.getTag() != null)
									{
										String[] arrAddr = (String[])mcmbPlaylistAddr.getTag();
										if (mcmbPlaylistAddr.getSelectedItemPosition() < arrAddr.length)
										{
											String currentAddress = mtxtNewNetworkAddress.getText().toString();
											
											if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("smb://") && currentAddress.startsWith("ftp")) 
											{
												showDialog("Cant swap protocal from LAN to FTP.", "Unable to Perform Action");
											}
											else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("[|ftp|]") && currentAddress.startsWith("smb://")) 
											{
												showDialog("Cant swap protocal from FTP to LAN.", "Unable to Perform Action");
											}
											else
											{
												// Address typed without a protocol prefix takes the prefix of the selected entry
												if ( !currentAddress.startsWith("[|ftp|]") && !currentAddress.startsWith("smb://") 
													&& !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
												{
													if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("[|ftp|]")) currentAddress = "[|ftp|]" + currentAddress;
														else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("http://")) currentAddress = "http://" + currentAddress;
														else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("https://")) currentAddress = "https://" + currentAddress;
															else currentAddress = "smb://" + currentAddress;
												}
												
												// After prefixing, the new address must keep the
												// protocol family of the old one. http and https
												// count as one family, so a change between them is
												// allowed.
												if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("[|ftp|]") && !currentAddress.startsWith("[|ftp|]"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("smb://") && !currentAddress.startsWith("smb://"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("http://")
														&& !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("https://")
														&& !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else
												{
													Intent newIntent = new Intent(mActivity, PlayerManager.class);
													newIntent.setAction("CHANGE_PLAYLIST_NETWORK_ADDRESS");
													// The service finds the address to replace by its
													// old full stored value, so the tag must keep the
													// entries exactly as they were passed in.
													newIntent.putExtra("CHANGE_PLAYLIST_NETWORK_ADDRESS", arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()]);
													newIntent.putExtra("NEW_PLAYLIST_ADDRESS", currentAddress);
													mActivity.startService(newIntent);
													
													// The tag is updated in place so a later change of
													// the same entry sends the new address as the old
													// value.
													arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()] = currentAddress;
													mcmbPlaylistAddr.setTag(arrAddr);
												}
											}
										}
									}
								}
							}
						}
						catch (Exception ex)
						{
							dialog.cancel();
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - Change");
						}
					}            		
            	});
            	
            	addrDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						// Clearing the fields makes any late listener calls from this dialog do
						// nothing.
						mcmbPlaylistAddr = null;
						mtxtNewNetworkAddress = null;
						
						dialog.cancel();
					}            		
            	});
            	
            	addrDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            	{
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                	mcmbPlaylistAddr = null;
	                	mtxtNewNetworkAddress = null;
	                }
	            });
            	
            	addrDialog.show();
    		}
    	}
    	catch (Exception ex)
    	{
		   showErrorDialog(ex, "showChangePlaylistNetworkAddressDialog");
		}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }

	
	/**
	 * Carries the chosen list index and the new name to the rename task as one argument.
	 */
	private class RenameFileHolder {
		public int mFileIndex = 0;
		public String mFileName = "";
	}
	
	public void showRenameFileDialog() {
		// Released in the finally block, including on the early return when the activity or
		// adapter is missing.
		mActivityLock.lock();
		try {
			if(mActivity == null || mLANArrayAdapter == null) {return;}

			List<String> lstSelectedFiles = mLANArrayAdapter.getSelectedItems();
			// Rename is offered only when exactly one item is selected and the current path holds
			// more than three '/' characters, so shallow levels of the LAN tree cannot be renamed.
			if(lstSelectedFiles.size() == 1 && countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);

		        View renameLayout = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
		        alertBuilder.setView(renameLayout);
		        AlertDialog renameDialog = alertBuilder.create();
		        renameDialog.setOnKeyListener(new PlayerControlKeyListener(renameDialog));

				renameDialog.setTitle("Rename File or Folder");
				renameDialog.setCancelable(true);
				renameDialog.setIcon(android.R.drawable.ic_dialog_info);

				TextView txtName = (TextView)renameLayout.findViewById(R.id.txtExistingName);
				String strName = lstSelectedFiles.get(0);
				// Directory entries carry a ":?dir?:" prefix in the adapter; it is stripped so the
				// user sees and edits the bare name.
				if(strName.startsWith(":?dir?:")) {
					strName = strName.substring(":?dir?:".length(), strName.length());
				}
				txtName.setText("Renaming: " + strName);

				// Kept in a field so the OK handler can read the text the user entered.
				mtxtNewName = (TextView)renameLayout.findViewById(R.id.txtNewName);
				mtxtNewName.setText(strName);
				
		        renameDialog.setCancelable(true);
		        renameDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		// Selection is read again when OK is pressed, because it may have changed
		        		// while the dialog was open; nothing is renamed unless exactly one item is
		        		// still selected.
		        		List<Integer> lstSelectedFiles = mLANArrayAdapter.getSelectedIndexes();
		        		if(lstSelectedFiles.size() == 1) {
		        			RenameFileHolder newName = new RenameFileHolder();
		        			newName.mFileName = mtxtNewName.getText().toString();
		        			newName.mFileIndex = lstSelectedFiles.get(0);

		        			// A blank or whitespace-only name starts no task, but the dialog is
		        			// still closed below.
		        			if(!newName.mFileName.trim().equalsIgnoreCase("")) {
            					// Only one progress dialog is kept in the static field, so any
            					// earlier one is dismissed before it is replaced.
            					if(mProgressDialog != null) {
            						mProgressDialog.dismiss();
            						mProgressDialog = null;
            					}
            					mProgressDialog = new ProgressDialog(mActivity);
            					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
            					mProgressDialog.setMessage("Renaming. Please wait...");
            					mProgressDialog.setIndeterminate(true);
            					// The LAN rename progress cannot be dismissed by the user; the
            					// task is expected to close it.
            					mProgressDialog.setCancelable(false);
            					mProgressDialog.show();
            					
            					new RenameRemoteFileTask().execute(newName);
		        			}
		        		}
		        		
		        		dialog.cancel();
		        	}
		        });
		        renameDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.cancel();
		        	}
		        });
		        
		        renameDialog.show();
			}
		}
		catch(Exception e) {
			showErrorDialog(e, "showRenameFileDialog");
		}
		finally {
			mActivityLock.unlock();
		}
	}

	public void showRenameFTPFileDialog() {
		mActivityLock.lock();
		try {
			if(mActivity == null || mFTPArrayAdapter == null) {return;}

			List<String> lstSelectedFiles = mFTPArrayAdapter.getSelectedItems();
			if(lstSelectedFiles.size() == 1) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);

		        View renameLayout = mActivity.getLayoutInflater().inflate(R.layout.rename_dialog, null);
		        alertBuilder.setView(renameLayout);
		        AlertDialog renameDialog = alertBuilder.create();
		        renameDialog.setOnKeyListener(new PlayerControlKeyListener(renameDialog));

				renameDialog.setTitle("Rename FTP File or Folder");
				renameDialog.setCancelable(true);
				renameDialog.setIcon(android.R.drawable.ic_dialog_info);

				TextView txtName = (TextView)renameLayout.findViewById(R.id.txtExistingName);
				String strName = lstSelectedFiles.get(0);
				if(strName.startsWith(":?dir?:")) {
					strName = strName.substring(":?dir?:".length(), strName.length());
				}
				else if(strName.startsWith(":?dirlk?:")) {
					strName = strName.substring(":?dirlk?:".length(), strName.length());
				}
				txtName.setText("Renaming: " + strName);

				mtxtNewName = (TextView)renameLayout.findViewById(R.id.txtNewName);
				mtxtNewName.setText(strName);
				
		        renameDialog.setCancelable(true);
		        renameDialog.setButton("OK", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		List<Integer> lstSelectedFiles = mFTPArrayAdapter.getSelectedIndexes();
		        		if(lstSelectedFiles.size() == 1) {
		        			RenameFileHolder newName = new RenameFileHolder();
		        			newName.mFileName = mtxtNewName.getText().toString();
		        			newName.mFileIndex = lstSelectedFiles.get(0);

		        			if(!newName.mFileName.trim().equalsIgnoreCase("")) {
            					if(mProgressDialog != null) {
            						mProgressDialog.dismiss();
            						mProgressDialog = null;
            					}
            					mProgressDialog = new ProgressDialog(mActivity);
            					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
            					mProgressDialog.setMessage("Renaming. Please wait...");
            					mProgressDialog.setIndeterminate(true);
            					// The FTP progress can be cancelled, but the Cancel button only
            					// cancels the dialog itself.
            					mProgressDialog.setCancelable(true);
            					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            		        		@Override
            		        		public void onClick(DialogInterface pInterface, int pInt) {
            		        			mProgressDialog.cancel();
            		        		}
            		        	});
            					mProgressDialog.show();
            					
            					new RenameFTPFileTask().execute(newName);
		        			}
		        		}
		        		
		        		dialog.cancel();
		        	}
		        });
		        renameDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int id) {
		        		dialog.cancel();
		        	}
		        });
		        
		        renameDialog.show();
			}
		}
		catch(Exception e) {
			showErrorDialog(e, "showRenameFTPFileDialog");
		}
		finally {
			mActivityLock.unlock();
		}
	}

	public void showDeleteLANFileDialog() {
		mActivityLock.lock();
		try {
			if(mActivity == null || mLANArrayAdapter == null) {return;}
	
			List<String> lstSelectedFiles = mLANArrayAdapter.getSelectedItems();
			// Delete uses the same depth rule as rename, but any number of selected items is
			// allowed.
			if(lstSelectedFiles.size() >= 1 && countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("Delete?");
				builder.setMessage("Are you sure you want to delete the selected file(s)?");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						List<SmbFile> lstSelectedFiles = mLANArrayAdapter.getSelectedFiles();
						if(lstSelectedFiles.size() > 0) {
							if(mDeleteLANTask != null) {mCancelDeleteTask = true;}
							
	    					if(mProgressDialog != null) {
	    						mProgressDialog.dismiss();
	    						mProgressDialog = null;
	    					}
	    					mProgressDialog = new ProgressDialog(mActivity);
	    					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
	    					mProgressDialog.setMessage("Deleting. Please wait...");
	    					mProgressDialog.setIndeterminate(true);
	    					mProgressDialog.setCancelable(false);
	    					// Cancelling the progress dialog by any route asks the running delete
	    					// task to stop through the shared flag.
	    					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		    			@Override
	    		    			public void onCancel(DialogInterface pInterface) {
	    		    				if(mDeleteLANTask != null) {mCancelDeleteTask = true;}
	    		    			}
	    		    		});
	    					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	            		        @Override
	            		        public void onClick(DialogInterface pInterface, int pInt) {
	            		        	if(mDeleteLANTask != null) {mCancelDeleteTask = true;}
	        						
	            		        	mProgressDialog.cancel();
	            		        }
	            		    });
	    					// The flag is cleared just before the new task starts, so the new task
	    					// does not stop at once on a request raised earlier.
	    					mCancelDeleteTask = false;
	    					
	    					mDeleteLANTask = new DeleteLANFilesTask();
	    					mDeleteLANTask.execute(lstSelectedFiles);
	    					
	    					mProgressDialog.show();
						}
						
						dialog.cancel();
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
				
				AlertDialog confirmDeletion = builder.create();
				confirmDeletion.setOnKeyListener(new PlayerControlKeyListener(confirmDeletion));
				confirmDeletion.show();
			}
		}
		catch(Exception e) {
			showErrorDialog(e, "showDeleteLANFileDialog");
		}
		finally {
			mActivityLock.unlock();
		}
	}
	
	/** 
	 * Shows a dialog to select volume/balance.
	 */
	public void showVolumeDialog()
	{
		// The static lock serialises access to the shared mActivity. Held until the dialog is
		// shown and released in finally. Nothing is shown when mActivity is null.
		mActivityLock.lock();
		try
		{
			if(mActivity != null)
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
				LayoutInflater inflater = mActivity.getLayoutInflater();
				final View volumeLayout = inflater.inflate(R.layout.volume_balance_dialog, null);
			        
				alertBuilder.setView(volumeLayout);
						
				final AlertDialog volumeDialog = alertBuilder.create();
							
				// Handle other keys
				volumeDialog.setOnKeyListener(new PlayerControlKeyListener(volumeDialog));
						
				volumeDialog.setTitle("Volume & Balance Control");
				volumeDialog.setCancelable(true);
				volumeDialog.setIcon(R.drawable.volume_icon);
						
				final SeekBar pbVolume = (SeekBar)volumeLayout.findViewById(R.id.pbVolume);
				final CheckBox chkSystemVolume = (CheckBox)volumeLayout.findViewById(R.id.chkSystemVolume);
				final SeekBar seekbar_balance = (SeekBar)volumeLayout.findViewById(R.id.pbBalance);
				final Button btnCenterBalance = (Button)volumeLayout.findViewById(R.id.btnCenterBalance);
						
				int paddingAmountInPixels = 0;
				        
				// Extra horizontal padding of 15 dp is added only on platform level 11 or lower.
				// Adding 0.5 before the int cast rounds: density 1.5 gives 23 px.
				if (AndroidVersions.isTargetLevelOrBelow(11)) 
				{
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
				    paddingAmountInPixels = (int) (metrics.density * 15.0 + 0.5); // Convert the dps to pixels, based on density scale
				}
					 
				StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
						            
				pbVolume.setThumb(seekbarThumbSelector);
				pbVolume.setProgressDrawable(seekBarProgressDrawables);
						        		        		        
				if (AndroidVersions.isTargetLevelOrBelow(11)) 
				{ 
                    pbVolume.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
				}
						
				// Each seek bar gets fresh drawables from the skin manager, so the two bars do not
				// share one drawable's state.
				seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				seekBarProgressDrawables = SkinManager.getSeekBarProgress();
						            
				seekbar_balance.setThumb(seekbarThumbSelector);
				seekbar_balance.setProgressDrawable(seekBarProgressDrawables);
						        		        		        
				if (AndroidVersions.isTargetLevelOrBelow(11)) 
				{ 
                    seekbar_balance.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
				}
				        				        
				// While casting only the volume bar stays usable; balance and the system-volume
				// switch are disabled.
				if(Chromecast.isCasting())
				{
					seekbar_balance.setEnabled(false);
					btnCenterBalance.setEnabled(false);
					chkSystemVolume.setEnabled(false);
				}
						
				seekbar_balance.setMax(100);
					
				int balanceRight = NAPPreferences.getBalanceRight(mContext);
				int balanceLeft = NAPPreferences.getBalanceLeft(mContext);
						
				// Both channels at 100 is the centred state; the balance bar runs 0..100 with 50
				// as centre.
				if((balanceLeft == 100) && (balanceRight == 100))
				{
					seekbar_balance.setProgress(50);
				}
				else if(balanceRight == 100)
				{
					// Only the left channel is cut: left 100 gives 50 (centre), left 0 gives 100
					// (full right), left 40 gives 80.
					int thesize = (int)(50*(1.0f-((float)balanceLeft/100.0f))+50);
					seekbar_balance.setProgress(thesize);									
				}
				else
				{										
					// Here the right channel is the one cut: right 100 gives 50, right 0 gives 0
					// (full left), right 40 gives 20. Reached for any pair whose right is not 100,
					// so a stored left below 100 is ignored.
					int thesize = (int)(50*((float)balanceRight/100.0f));					
					seekbar_balance.setProgress(thesize);
				}
										        
				chkSystemVolume.setChecked(NAPPreferences.getUseSystemVolume(mContext));
						        
				// Volume source priority: the cast device, then the system music stream if
				// enabled, else the app's own 0..100 setting.
				if(Chromecast.isCasting())
				{
					pbVolume.setMax(Chromecast.getMaxVolume());
					pbVolume.setProgress(Chromecast.getCurrentVolume());
				}
				else if(NAPPreferences.getUseSystemVolume(mContext))
				{						    	
					AudioManager audioManager;
					audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					pbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
					pbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 
				}
				else
				{
					pbVolume.setMax(100);
					pbVolume.setProgress(NAPPreferences.getVolume(mContext));  
				}
				
				// Reset before the timer starts so polling is not suppressed by a flag left set by
				// an earlier drag.
				mVolumeBarBeingUsed = false;
				final Timer updateVolumeTimer = new Timer();
				// Every 500 ms, after a 500 ms delay, resyncs the bar with the music stream so
				// changes made with the hardware keys show up. Skipped while casting or while the
				// user is dragging a bar, so the drag is not overwritten.
				updateVolumeTimer.scheduleAtFixedRate(new TimerTask() 
				{
					public void run()
					{
						try
						{
							if(!Chromecast.isCasting() && !mVolumeBarBeingUsed)
							{
								if ((mContext != null) && NAPPreferences.getUseSystemVolume(mContext))
								{					                    	
									AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
									// Only rewrites the bar when the stream level differs from it,
									// to avoid redundant updates every tick.
									if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != pbVolume.getProgress())
									{
										pbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
										pbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 
									}							
								}
							}
						}
						catch(Exception ex)
						{
							// Exceptions are logged and swallowed so a failing tick does not
							// cancel the timer.
							Log.e("NAP", ex.getMessage() + " Source: updateVolumeTimer");
						}
					}
				}, 500, 500);
												
				// Handle system volume
				pbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar pSeekBar)
					{
						try
						{
							if(mContext != null)
							{
								if(Chromecast.isCasting())
								{
									// While casting, the bar range comes from the cast device, so
									// its progress is passed through unchanged.
									Chromecast.setVolume(pSeekBar.getProgress(), mContext);
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(Chromecast.getMaxVolume());
										msbCurrentVolume.setProgress(pSeekBar.getProgress());
									}									
								}
								else if(NAPPreferences.getUseSystemVolume(mContext))
								{
									AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
									// Flags 0 sets the stream volume without showing the system
									// volume UI or playing a sound.
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pSeekBar.getProgress(), 0);
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
										msbCurrentVolume.setProgress(pSeekBar.getProgress());
									}								
								}
								else
								{
									// In app-volume mode the level is stored on a 0..100 scale and
									// sent to the player service to apply.
									NAPPreferences.setVolume(mContext, pSeekBar.getProgress());
									Intent tmpIntent = new Intent(mContext, PlayerManager.class);
									tmpIntent.setAction("SET_CURRENT_VOLUME");
									tmpIntent.putExtra("SET_CURRENT_VOLUME", pSeekBar.getProgress());
									// Progress here is the volume level; the balance handlers send
									// this same action with 0.
									startService(tmpIntent);
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(100);
										msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
									}
								}
							}	
						}
						catch(Exception ex)
						{}
						finally
						{
							// Cleared in finally so the timer resumes even if applying the volume
							// throws.
							mVolumeBarBeingUsed = false;
						}
					}
															
					@Override
					public void onStartTrackingTouch(SeekBar pSeekBar)
					{
						// Pauses the polling timer while the user drags; cleared again in
						// onStopTrackingTouch.
						mVolumeBarBeingUsed = true;
					}
							
					@Override
					public void onProgressChanged(SeekBar seekbar_progress, int pProgress, boolean pFromUser)
					{
						// Do Nothing
					}
				});
						
				// Handle System Volume
				chkSystemVolume.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
                    public void onCheckedChanged(CompoundButton pButtonView, boolean pChecked)
                    {
						try
						{
							// The checkbox is disabled while casting; this check also ignores
							// changes if casting starts after the dialog opened.
							if(!Chromecast.isCasting())
							{
								NAPPreferences.setUseSystemVolume(mContext, pChecked);
								if(pChecked == true)
								{	     					    	
									AudioManager audioManager;
									audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
								    
							    	// Max must be set before progress, otherwise progress is
							    	// clamped to the old range.
							    	pbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 						    	
							    	pbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 
							    	if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
										msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
									}	
								}
								else
								{	     					    	
									pbVolume.setMax(100);
									pbVolume.setProgress(NAPPreferences.getVolume(mContext));
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(100);
										msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
									}
								}
							}
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "Volume - onCheckedChanged");
						}
                    }
				});
						
				btnCenterBalance.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View pView) 
					{
						try
						{        						
							seekbar_balance.setProgress(50);
	        				
							NAPPreferences.setBalanceLeft(mContext, 100);
							NAPPreferences.setBalanceRight(mContext, 100);
		     				Intent theIntent = new Intent(mContext, PlayerManager.class);
		     				theIntent.setAction("SET_CURRENT_VOLUME");
					    	// The balance handlers send this action with 0, apparently only to
					    	// make the player reread the stored balance values.
					    	theIntent.putExtra("SET_CURRENT_VOLUME", 0);
					    	startService(theIntent);
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "Center Balance - onClick");
						}
					}
				});
						
						
				// Left and Right Balance
				seekbar_balance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar pSeekBar)
					{
						try
						{
							if(mContext != null)
							{
								int theleft = 100;
								int theright = 100;	        					
								int currentbal = pSeekBar.getProgress();
					        			        					        				
								if(currentbal < 50)
								{
									theleft = 100;
									// Left of centre keeps left at full and scales right linearly:
									// progress 0 gives right 0, progress 25 gives right 50. The
									// (int) cast truncates.
									theright =  (int)(currentbal/50.0f* 100.0f);
								}
								else if(currentbal > 50)
								{
								    int tmpbalance = (currentbal-50);
								    // Right of centre keeps right at full and scales left down:
								    // progress 75 gives left 50, progress 100 gives left 0. This
								    // is the inverse of the mapping used to place the bar when the
								    // dialog opens.
								    theleft = (int)((1.0f-((float)tmpbalance/(float)50.0f))*100.0f);
					        				
					        		theright = 100;
								}
								else
								{
									theright = 100;	        					
									theleft = 100;
								}
					        			        					        				
								NAPPreferences.setBalanceLeft(mContext, theleft);
								NAPPreferences.setBalanceRight(mContext, theright);
					        	
								Intent theIntent = new Intent(mContext, PlayerManager.class);
								theIntent.setAction("SET_CURRENT_VOLUME");
								theIntent.putExtra("SET_CURRENT_VOLUME", 0);
								startService(theIntent);
					        				
								// The warning toast is shown on at most the first two balance
								// changes ever made, counted in preferences.
								if(NAPPreferences.getBalanceWarning(mContext) < 2)
								{
									NAPPreferences.setBalanceWarning(mContext, NAPPreferences.getBalanceWarning(mContext)+1);
									Toast toast = Toast.makeText(mContext, "Warning: Balance does not work or may cause problems on some devices.", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();            					        				               					        				     					        				
								}
							}
						}
						catch(Exception ex)
						{}
						finally
						{
							// Cleared in finally so a failure while saving the balance cannot
							// leave polling paused.
							mVolumeBarBeingUsed = false;
						}
					}
	
					@Override
					public void onStartTrackingTouch(SeekBar pSeekBar)
					{
						// Both bars share the same flag, so dragging either one pauses the volume
						// poll.
						mVolumeBarBeingUsed = true;
					}
		
					@Override
					public void onProgressChanged(SeekBar seekbar_progress, int pProgress, boolean paramBoolean) 
					{
						// Do Nothing
					}
				});
						
				volumeDialog.setCancelable(true);
				volumeDialog.setButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
		        	public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
		    	});
						
				// OK also goes through cancel, so this is the single place that stops the poll
				// timer. Without it the timer thread would keep running after the dialog closes.
				volumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface pInterface) 
					{
						if(updateVolumeTimer != null)
						{
							updateVolumeTimer.cancel();
    						updateVolumeTimer.purge();		
						}
					}
				});

				volumeDialog.show();
			}
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "showVolumeDialog");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	/** 
	 * Shows a dialog for entering the name of a new network folder.
	 */
	public void showNetworkNewFolderDialog()
	{
		try
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
		    View alertLayout = inflater.inflate(R.layout.network_newfolder_dialog, null);
		    
		    alertBuilder.setView(alertLayout);
		        
			final AlertDialog alert = alertBuilder.create();
			
			// Handle other keys
			alert.setOnKeyListener(new PlayerControlKeyListener(alert));
			
			alert.setTitle("New Network Folder");
			alert.setCancelable(true);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			
			// The field is shared by the network and FTP dialogs, so opening one replaces the
			// other's text box. Every close path sets it back to null.
			mtxtNetworkNewFolder = (EditText)alertLayout.findViewById(R.id.txtNewFolderName);
			
			alert.setButton2("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					mtxtNetworkNewFolder = null;
				}
			});

			alert.setButton("OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						if(mtxtNetworkNewFolder != null)
						{
							String newFolderName = mtxtNetworkNewFolder.getText().toString();
							// Blank or whitespace-only names are ignored silently and the dialog
							// still closes.
							if(!newFolderName.trim().equalsIgnoreCase(""))
							{
								if(mLANArrayAdapter != null)
								{
									String tmpPath = LANArrayAdapter.mCurrentPath;
									
									// The path and name are joined with exactly one slash when the
									// name has none: path "/a" with name "b" gives "/a/b", and
									// with name "/b" also gives "/a/b".
									if(!newFolderName.startsWith("/"))
									{
										tmpPath = tmpPath + "/" + newFolderName;
									}
									else
									{
										tmpPath = tmpPath + newFolderName;
									}
			                        
									if(mProgressDialog != null)
									{
										// Only one static progress dialog is kept; any earlier one
										// is closed before it is replaced.
										mProgressDialog.cancel();
									}
									
									mProgressDialog = new ProgressDialog(mActivity);
				    		    	// Handle other keys
									mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
									mProgressDialog.setMessage("Creating Network Folder. Please wait...");
									mProgressDialog.setIndeterminate(true);
									// Not cancellable, so the user waits for the creation task,
									// which is presumably what closes it.
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();

									new NewRemoteFolderTask().execute(tmpPath);
									mtxtNetworkNewFolder = null;
								}
							}
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "New Network Folder - OK Button");
					}
				}
		   	});
			
			alert.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mtxtNetworkNewFolder = null;				
				}	       
			});
			
			alert.show();
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "showNetworkNewFolderDialog");
		}
	}
	
	/** 
	 * Shows a dialog for entering the name of a new FTP folder.
	 */
	public void showFTPNewFolderDialog()
	{
		try
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
		    View alertLayout = inflater.inflate(R.layout.network_newfolder_dialog, null);
		    
		    alertBuilder.setView(alertLayout);
		        
			final AlertDialog alert = alertBuilder.create();
			
			// Handle other keys
			alert.setOnKeyListener(new PlayerControlKeyListener(alert));
			
			alert.setTitle("New FTP Folder");
			alert.setCancelable(true);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			
			mtxtNetworkNewFolder = (EditText)alertLayout.findViewById(R.id.txtNewFolderName);
			
			alert.setButton2("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					mtxtNetworkNewFolder = null;
				}
			});

			alert.setButton("OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{						
						if(mtxtNetworkNewFolder != null)
						{
							String newFolderName = mtxtNetworkNewFolder.getText().toString();
							if(!newFolderName.trim().equalsIgnoreCase(""))
							{
								if(mFTPArrayAdapter != null)
								{
									// Built the same way as the network folder path, but using the
									// FTP adapter's current path.
									String tmpPath = FTPArrayAdapter.mCurrentPath;
									
									if(!newFolderName.startsWith("/"))
									{
										tmpPath = tmpPath + "/" + newFolderName;
									}
									else
									{
										tmpPath = tmpPath + newFolderName;
									}
			                        
									if(mProgressDialog != null)
									{
										mProgressDialog.cancel();
									}
									
									mProgressDialog = new ProgressDialog(mActivity);
				    		    	// Handle other keys
									mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
									mProgressDialog.setMessage("Creating FTP Folder. Please wait...");
									mProgressDialog.setIndeterminate(true);
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();

									new NewFTPFolderTask().execute(tmpPath);
									mtxtNetworkNewFolder = null;
								}
							}
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "New FTP Folder - OK Button");
					}
				}
		   	});
			
			alert.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mtxtNetworkNewFolder = null;				
				}	       
			});
			
			alert.show();
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "showFTPNewFolderDialog");
		}
	}     
    
    
    
    /**
     * Asks the user to confirm deletion of the selected FTP files, then deletes them
     */
     public void showDeleteFTPFileDialog() { 
        // Every dialog method here holds this shared static lock while it builds and shows its
        // dialog, so only one thread builds a dialog at a time. The button callbacks run later,
        // after the lock has been released in the finally block.
        mActivityLock.lock();   
        try {
            // Nothing is shown while there is no current Activity or adapter.
            if(mActivity!=null  && mFTPArrayAdapter != null) {
                // get the selected files
                List<String> lstSelectedFiles =  mFTPArrayAdapter.getSelectedItems(); 

                // An empty selection returns at once, without asking the user anything.
                if(lstSelectedFiles.size() < 1) {
                    return;
                }
                // Dialog to alert users that they are about to delete a file
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Delete?"); 
                builder.setMessage("Are you sure you want to delete the selected file(s)?");
                builder.setCancelable(true);  
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // The selection is read again, as FTPFile objects, when the user confirms.
                        // Anything that changed while the dialog was open is honoured.
                        List<FTPFile> lstSelectedFiles =  mFTPArrayAdapter.getSelectedFiles(); 
                        if(lstSelectedFiles.size() > 0) { 
                            // Signal any running delete task to stop
                            if (mDeleteLANTask != null ) mCancelDeleteTask = true; 
                            if (mDeleteFTPTask != null ) mCancelDeleteTask = true;
                            
                            // Close the existing dialog
                            if (mProgressDialog != null) { 
                                mProgressDialog.dismiss(); 
                                mProgressDialog = null;
                            }
                            
                            // Create a new dialog
                            mProgressDialog = new ProgressDialog(mActivity);
                            // Keys pressed while the progress dialog is up are routed through the
                            // player key listener.
                            mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
                            mProgressDialog.setMessage("Deleting. Please wait..."); 
                            mProgressDialog.setIndeterminate(true);
                            // The back key cannot dismiss this dialog, so the Cancel button is the
                            // only way the user can close it.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {    
                                @Override
                                public void onCancel(DialogInterface pInterface) {
                                    // Update cancellation state   
                                    if (mDeleteLANTask != null ) mCancelDeleteTask = true; 
                                    if (mDeleteFTPTask != null ) mCancelDeleteTask = true; 
                                }
                            });
                            mProgressDialog.setButton("Cancel", new  DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface pInterface, int pInt) {
                                    // Interrupt the Network Request
                                    if (mDeleteLANTask != null ) mCancelDeleteTask = true;
                                    if (mDeleteFTPTask != null ) mCancelDeleteTask = true;
                                    // cancel() also fires the OnCancelListener above, so the
                                    // cancel flag is set on both paths.
                                    mProgressDialog.cancel();
                                }
                            }); 

                            // Kick off the Async work 
                            mCancelDeleteTask = false; 
                            mDeleteFTPTask = new DeleteFTPFilesTask(); 
                            // The progress dialog is shown after the task is started. Both calls
                            // happen on the UI thread inside this click handler.
                            mDeleteFTPTask.execute(lstSelectedFiles);
                            mProgressDialog.show();  
                        }
                        dialog.cancel();
                   }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	    dialog.cancel();
                   }
                });
                 
                AlertDialog confirmDeletion = builder.create();
                // The same player key mapping applies while the confirmation is open.
                confirmDeletion.setOnKeyListener(new PlayerControlKeyListener(confirmDeletion));
                confirmDeletion.show();
            }
        }
        catch(Exception e){  
            // Any failure while building the dialog is reported through the shared error dialog,
            // tagged with this method's name.
            showErrorDialog(e, "showDeleteFTPFileDialog");
        } 
        finally {
            // The lock is released in finally, so an exception cannot leave it held.
            mActivityLock.unlock();
        }
    }

	
	/**
	 * Displays details on the currently loaded Skin
	 */
	public void showAboutSkinDialog() { 
		mActivityLock.lock();
	    try { 
	    	if(mActivity!=null) {  
	    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity); 
				View aboutLayout = mActivity.getLayoutInflater().inflate(R.layout.skin_about, null); 
				alertBuilder.setView(aboutLayout);
				AlertDialog aboutDialog = alertBuilder.create();
				aboutDialog.setOnKeyListener(new PlayerControlKeyListener(aboutDialog)); 
				aboutDialog.setTitle("About Skin"); 
				aboutDialog.setCancelable(true);
				aboutDialog.setIcon(SkinManager.getSkinIcon());
				
				// populate version details
				 
				TextView txtDetails = (TextView)aboutLayout.findViewById(R.id.txtSkinDetails); 

				// The details are built from SkinManager getters. Each value is appended as
				// returned.
				String strDetails = "File Path: " + SkinManager.getFilePath() + 
						"\nName: " + SkinManager.getName() +
						"\nAuthor: " + SkinManager.getAuthor() + 
						"\nFile Version: " + SkinManager.getFileVersion() + 
						"\nSkin Version: " + SkinManager.getSkinVersion();  
				
				// Default text if no details are present    
				if(strDetails.trim().equals(""))
					strDetails = "This Skin's details have not been entered."; 
				txtDetails.setText(strDetails);    
                
				// populate description
				TextView txtDesc = (TextView)aboutLayout.findViewById(R.id.txtSkinDescription); 
                txtDesc.setText("\nDescription: " + SkinManager.getDescription()); 

                aboutDialog.setCancelable(true);
				// listen for the 1st Button
				aboutDialog.setButton("Use Default Skin", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The default skin is loaded before the interface is rebuilt from it.
						SkinManager.loadDefaultSkin();
						
						// Load the default skin back into the Interface
						loadSkinInterface();
						
						// Notify the Widget that we are again using it's skin
		        		if(mContext!=null) {
		        			// PlayerManager is told with UPDATE_WIDGET_BOTH, so the widget
		        			// switches back to the default skin as well.
		        			Intent newIntent = new Intent(mContext, PlayerManager.class);
		        			newIntent.setAction("UPDATE_WIDGET_BOTH"); 
		              		startService(newIntent); 
		          		} 
		        		
						dialog.cancel();
						// This is called from the click callback after the outer method has
						// returned, so it takes the lock itself.
						showSkinWarningDialog();  
					}
				});
				
				// Listen for the 2nd Button
				aboutDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});
		      
				aboutDialog.show();
			}
	    } 
	    catch(Exception e) 
		{ 
	    	showErrorDialog(e, "showAboutSkinDialog");
	    }
		finally { 
			mActivityLock.unlock(); 
		}
	}
	
	
	
	/**
	 * Asks the users to perform an application restart to finish loading 
	 * the new skin
	 */
	public void showSkinWarningDialog() {
		mActivityLock.lock();
	    try {   
	    	if(mActivity!=null) {  
	    		// Dialog to ask users to restart the App
	            AlertDialog warnDialog = new AlertDialog.Builder(mActivity).create();
	            warnDialog.setTitle("Restart App?"); 
	            warnDialog.setIcon(android.R.drawable.ic_dialog_alert);              
	            warnDialog.setOnKeyListener(new PlayerControlKeyListener(warnDialog));

	            // Exit options
	            warnDialog.setCancelable(true); 
	            warnDialog.setMessage("The App may need to restart to finish loading the new Skin. Restart the App?");
	            
	            // Yes.
	            warnDialog.setButton("Yes", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) {	
	            		// Restart the program (via NAPActivity) with an alarm, then finish
	            		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	                    // The alarm relaunches this Activity with the NO_OP action.
	                    Intent alarmIntent = new Intent(mContext, NAPActivity.class);
	                    alarmIntent.setAction("NO_OP");
	                    // Request code 0 with FLAG_UPDATE_CURRENT gives both restart dialogs the
	                    // same PendingIntent. A later alarm set with it replaces an earlier one
	                    // instead of adding a second.
	                    PendingIntent pi = PendingIntent.getActivity(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                    // The alarm runs on wall-clock time and wakes the device. Example: if now
	                    // is T ms, it fires at T + 4000, four seconds after finish() below.
	                    am.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 4000, pi); // Wait 4 secs then restart
	                    	
	            	    dialog.cancel();
	            	    // The Activity finishes right after the alarm is scheduled. The relaunch
	            	    // comes from the alarm, not from this call.
	            	    finish();
	                }
	            });
	              
				// No
	            warnDialog.setButton2("No", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});
		        
	            warnDialog.show();  
	    	}
	   	}
		catch(Exception e){  
			showErrorDialog(e, "showSkinWarningDialog");
		} 
		finally  {
			mActivityLock.unlock();
		}
	}
	
	
	
	/**
	 * Asks the users to exit and restart the application so that changed Lan network 
	 * settings can be applied.
	 */
	public void showAskLANRestartDialog() { 
		mActivityLock.lock();
	    try {   
	    	if(mActivity!=null) {  
	    		// Dialog to ask users to restart the App
	            AlertDialog warnDialog = new AlertDialog.Builder(mActivity).create();
	            warnDialog.setTitle("Restart App?"); 
	            warnDialog.setIcon(android.R.drawable.ic_dialog_alert);              
	            warnDialog.setOnKeyListener(new PlayerControlKeyListener(warnDialog));

	            // Exit options
	            warnDialog.setCancelable(true); 
	            warnDialog.setMessage("The App needs to restart to use the new LAN settings. Restart the App?");
	            
	            // Yes.
	            warnDialog.setButton("Yes", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) {	
	            		// Stop all active services
	            		
	            		// Music Player
	            		if(DeviceInfo.isPlayerServiceRunning(mContext)) {
	                			Intent playerShutdown =  new Intent(mContext, PlayerManager.class);
	                			playerShutdown.setAction("STOP");
	                			startService(playerShutdown);
	                    }
	            		
	            		// Synchronization 
	            		if(DeviceInfo.isSynchronizationServiceRunning(mContext)) {  
	                			Intent syncShutdown = new Intent(mContext, SynchronizationManager.class);
	                			syncShutdown.setAction("MESSAGE_SYNC_MANAGER_STOP");
	                			startService(syncShutdown);
	                   } 
	            		
	            		// Remote Network
	            		if(DeviceInfo.isRemoteNetworkServiceRunning(mContext)) {  
	                			Intent remoteNetworkShutdown = new Intent(mContext, RemoteNetworkService.class);
	                			remoteNetworkShutdown.setAction("MESSAGE_STOP");
	                			startService(remoteNetworkShutdown);
	                  } 
	            		
	            		// Restarts the application
	            		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	                    Intent alarmIntent = new Intent(mContext, NAPActivity.class);
	                    alarmIntent.setAction("NO_OP");
	                    PendingIntent pi = PendingIntent.getActivity(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                    // The delay here is 12000 ms rather than 4000. That leaves 12 seconds
	                    // between the stop requests above and the relaunch.
	                    am.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 12000, pi); // Wait 12 secs then restart
	                    	
	            	    dialog.cancel();
	            	    // The Activity finishes at once. The services are only asked to stop and
	            	    // are not waited on.
	            	    finish();
	                }
	            });
	              
				// No
	            warnDialog.setButton2("No", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});
		        
	            warnDialog.show();  
	    	}
	   	}
		catch(Exception e){  
			showErrorDialog(e, "showAskLANRestartDialog");
		} 
		finally  {
			mActivityLock.unlock();
		}
	}
	
	
	/**
	 * Shows a Dialog with the given album artwork
	 */
	public void showAlbumArtDialog(Drawable pAlbumArtwork) { 
	    // Unlike the other dialogs, this one takes no lock and does not check mActivity; it builds
	    // on this instance directly.
	    try {    
    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this); 
			View albumArtLayout = getLayoutInflater().inflate(R.layout.album_art_dialog, null); 
			alertBuilder.setView(albumArtLayout);

        	AlertDialog albumArtDialog = alertBuilder.create();
        	albumArtDialog.setOnKeyListener(new PlayerControlKeyListener(albumArtDialog));
        	albumArtDialog.setCancelable(true);
        	
			// setup the image view
			ImageView imAlbumArt = (ImageView)albumArtLayout.findViewById(R.id.imAlbumArtImage);  
        	// The drawable is shown exactly as passed in.
        	imAlbumArt.setImageDrawable(pAlbumArtwork); 
        	        	
        	// listen for the Button as normal  
        	albumArtDialog.setCancelable(true);
			albumArtDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{   dialog.cancel();   }
	       	});
	      
        	albumArtDialog.show();  
	   	}
		catch(Exception e) { 
			showErrorDialog(e, "showAlbumArtDialog");
		} 
	}
	
	
	/**
	 * Shows the About Dialog
	 */
	public void showAboutDialog() {
		mActivityLock.lock();
	    try {  
    		if(mActivity!=null) {
	    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity); 
				View aboutLayout = mActivity.getLayoutInflater().inflate(R.layout.about, null); 
				alertBuilder.setView(aboutLayout);

				// Get the version details
				String version = "";
				try {  
					// If the package lookup fails, version stays empty and the text reads "NAP v"
					// with no number.
					version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName; 
				} 
				catch(Exception f) { 

				} 

	        	AlertDialog aboutDialog = alertBuilder.create();
	        	aboutDialog.setOnKeyListener(new PlayerControlKeyListener(aboutDialog));
	        	aboutDialog.setTitle("About"); 
	        	aboutDialog.setCancelable(true);
				aboutDialog.setIcon(R.drawable.icon);
				
				// populate version details  
				TextView txtAbout = (TextView)aboutLayout.findViewById(R.id.txtAbout);  
				// The text colour is forced to white.
				txtAbout.setTextColor(getResources().getColor(android.R.color.white));
	        	txtAbout.setText(Html.fromHtml("<center>NAP v" + version + "<br>Bluefern Labs 2011-15"
	        			+ "<br><a href='http://www.bluefern.example'>www.bluefern.example</a>" 
						+ "<br><br>Support Address: <a href='mailto:support@bluefern.example'>support@bluefern.example</a>" 
						+ "<br><br>Uses JCIFS library under LGPL version 2.1." 
						+ "<br>Source Code available from: <a href='http://jcifs.samba.org/'>http://jcifs.samba.org</a>" 
						+ "<br><br>Uses ftp4j library under LGPL version 2.1." 
						+ "<br>Source Code available from: <a href='http://www.sauronsoftware.it/projects/ftp4j/'>http://www.sauronsoftware.it/projects/ftp4j/</a>" 
						+ "<br><br>Error SoundFX recorded by Alex Doe." 
						+"</center>")); 
	        	// Without LinkMovementMethod, the anchors produced by Html.fromHtml would show but
	        	// could not be tapped.
	        	txtAbout.setMovementMethod(LinkMovementMethod.getInstance());

	        	// Default cancellable
	        	aboutDialog.setCancelable(true);
				// listen for the Button   
				aboutDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});

	        	aboutDialog.show(); 
    		}
	   	} 
		catch(Exception e) { 
			showErrorDialog(e, "showAboutDialog");
		} 
		finally {
			mActivityLock.unlock();
		}
	}
	
	
	
	/**
	 * Asks the User to submit login details in an attempt to retry the connection.
	 * 
	 * @param pLoginType the type of login that failed
	 * @param pStreamingLogin true if the login failed during handling a media stream.
	 * @param pDetailedMessage true to show the detailed LAN failure message
	 */
	public void showBadLoginDialog(short pLoginType, boolean pStreamingLogin, boolean pDetailedMessage) {
		mActivityLock.lock();
	    try { 
	    	if(mActivity!=null) {
	    		// Update the class with the reason we need to open the Dialog (So we can re-open it later) 
	    		mRequestLoginMode = pLoginType; 
	    		mRequestLoginForStreaming = pStreamingLogin; 
	    		
	    		AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
	    		// Map key access to the player while the dialog is open
	    		errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
	    		errorDialog.setTitle("Login Details Required"); 
	    		errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

	    		// Types 1 and 2 always get the short message. Type 0 gets the long LAN advice only
	    		// when pDetailedMessage is true. Any other type with pDetailedMessage true is
	    		// given no message text.
	    		if(pDetailedMessage && pLoginType != 1 && pLoginType != 2) {
	    			if (pDetailedMessage && pLoginType == 0)
	    				errorDialog.setMessage("Login authentication failed. If the username, password & domain (usually left blank) are actually correct, you may need to change the LAN Authentication method under Network Options -> LAN Options to access this network device. Alternatively try the Guest or Anonymous login from the drop down box.");
	    		}
	    		else
	    			errorDialog.setMessage("Login authentication failed.");  
	    		
	    		// Set cancellable   
	    		errorDialog.setCancelable(true); 
	    		errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				// The error dialog closes first, and then the login dialog opens again.
	    				dialog.cancel(); 

	    				// Open the login dialog again 
	    				showLoginDialog();   
	    			}
	    		}); 
	    		errorDialog.show();
	    	} 
	   	} 
		catch(Exception e) {  
		} 
		finally {
			// The lock is released in finally whatever happens while the dialog is built.
			mActivityLock.unlock();
		}
	}
	
	/**
	 * Builds and shows the login dialog for the mode in mRequestLoginMode. Any exception is caught
	 * and reported with showErrorDialog, and the lock is always released in the finally block.
	 */
	public void showLoginDialog() {	
		mActivityLock.lock();
		try {
			// A dialog that is already showing is cancelled first, so only one login dialog is
			// open at a time.
			if (mLoginDialog != null) {
				if (mLoginDialog.isShowing()) {
					mLoginDialog.cancel();
					mLoginDialog = null;
				}
			}
			
			LayoutInflater inflater = getLayoutInflater();
			View loginLayout = inflater.inflate(R.layout.login_dialog, null);
			
			final Button btnLogin = (Button)loginLayout.findViewById(R.id.btnLogin);
			btnLogin.setText("OK");
			final Button btnLoginCancel = (Button)loginLayout.findViewById(R.id.btnLoginCancel);
			btnLoginCancel.setText("Cancel");
			final CheckBox chkShowPassword = (CheckBox)loginLayout.findViewById(R.id.chkShowPassword);
			
			final Spinner cmbPastLogins = (Spinner)loginLayout.findViewById(R.id.cmbPastLogins);  
			
			// Index 0 of the past-logins spinner is "NONE", so spinner position p maps to past
			// login p - 1. When nothing valid is selected (position below 1, position past the end
			// of the list, or no list at all), the typed fields are used instead.
			btnLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {				
					try {
						if (mRequestLoginMode == 0) {
							// LAN mode.
							if (cmbPastLogins == null || mLANPastLogins == null || mLANPastLogins.size() <= 0 || cmbPastLogins.getSelectedItemPosition() < 1 || cmbPastLogins.getSelectedItemPosition() - 1 >= mLANPastLogins.size()) {
								TextView txtDomain = (TextView)mLoginDialog.findViewById(R.id.txtDomain);
								TextView txtUserName = (TextView)mLoginDialog.findViewById(R.id.txtUserName);
								TextView txtPassword = (TextView)mLoginDialog.findViewById(R.id.txtPassword);
								mRemoteNetwork.lanSetLoginDetails(txtDomain.getText().toString(), 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								mRemoteNetwork.setLastEnteredLogin(txtDomain.getText().toString(), 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setLANDefaultLogin(mContext, RemoteNetworkService.lanGetCurrentLoginDetailsForPlaylist());
									}
								}
							} else {
								// use the selected login from the list.
								NtlmPasswordAuthentication newLogin = mLANPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
								mRemoteNetwork.lanSetLoginDetailsUsingPastLogin(newLogin);
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setLANDefaultLogin(mContext, RemoteNetworkService.lanGetCurrentLoginDetailsForPlaylist());
									}
								}
							}
							
							// Listing remote LAN files starts only in LAN network mode and only
							// when the login was not requested for streaming. It is also skipped
							// while the current directory is a workgroup server.
							if (mFTPNetworkMode == false && mRequestLoginForStreaming == false) {
								if (mLANArrayAdapter == null || mLANArrayAdapter != null && LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer == false) {
									// LAN/SMB mode.
									mRemoteNetwork.lanStartRemoteFiles(mtxtIPAddress.getText().toString(), 
											NAPPreferences.getNetworkSongFilterMode(mContext));
								}
							}
						} else if (mRequestLoginMode == 1) {
							// The FTP branch ignores the domain. Logins typed here are stored as
							// the last entered login with an empty domain.
							if (cmbPastLogins == null || mFTPPastLogins == null || mFTPPastLogins.size() <= 0 || cmbPastLogins.getSelectedItemPosition() < 1 || cmbPastLogins.getSelectedItemPosition() - 1 >= mFTPPastLogins.size()) {								
								TextView txtUserName = (TextView)mLoginDialog.findViewById(R.id.txtUserName);
								TextView txtPassword = (TextView)mLoginDialog.findViewById(R.id.txtPassword);
								mRemoteNetwork.ftpSetLoginDetails(txtUserName.getText().toString(), 
										txtPassword.getText().toString());
								mRemoteNetwork.setLastEnteredLogin("", 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setFTPDefaultLogin(mContext, RemoteNetworkService.ftpAddCurrentLoginDetailsForPlaylist());
									}
								}
							} else {
								// use the selected login from the list.
								NtlmPasswordAuthentication newLogin = mFTPPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
								mRemoteNetwork.ftpSetLoginDetailsUsingPastLogin(newLogin);
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setFTPDefaultLogin(mContext, RemoteNetworkService.ftpAddCurrentLoginDetailsForPlaylist());
									}
								}
							}
							
							// Reconnects by clicking the connect button again. This only happens
							// in FTP network mode, outside streaming, and when an address has been
							// entered.
							if (mFTPNetworkMode == true && mRequestLoginForStreaming == false) {
								if (mbtnConnectNetworkButton != null && mtxtIPAddress != null &&
									!mtxtIPAddress.getText().toString().equalsIgnoreCase("")) {
	
									// FTP mode.
									mbtnConnectNetworkButton.performClick();
								}
							}
						} else {
							// HTTP mode.
							if (cmbPastLogins == null || mHTTPPastLogins == null || mHTTPPastLogins.size() <= 0 || cmbPastLogins.getSelectedItemPosition() < 1 || cmbPastLogins.getSelectedItemPosition() - 1 >= mHTTPPastLogins.size()) {
								TextView txtUserName = (TextView)mLoginDialog.findViewById(R.id.txtUserName);
								TextView txtPassword = (TextView)mLoginDialog.findViewById(R.id.txtPassword);
								mRemoteNetwork.httpSetLoginDetails(txtUserName.getText().toString(), 
										txtPassword.getText().toString());
								mRemoteNetwork.setLastEnteredLogin("", 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										// For HTTP, the saved default is built from the typed
										// fields with an empty domain, not read back from the
										// remote service.
										NAPPreferences.setHTTPDefaultLogin(mContext, RemoteNetworkUtils.addLoginDetailsForPlaylist(
												new NtlmPasswordAuthentication("", txtUserName.getText().toString(), txtPassword.getText().toString())));
									}
								}
							} else {
								// use the selected login from the list.
								NtlmPasswordAuthentication newLogin = mHTTPPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
								mRemoteNetwork.httpSetLoginDetailsUsingPastLogin(newLogin);
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setHTTPDefaultLogin(mContext, RemoteNetworkUtils.addLoginDetailsForPlaylist(newLogin));
									}
								}
							}
						}
						
						// The dialog is cancelled only after every step above has succeeded. If
						// any step throws, the error is shown and the dialog stays open.
						mLoginDialog.cancel();
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - OK");
					}
				}
			});
			
			btnLoginCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					try {
						// The cancel listener may already have set mLoginDialog to null, so it is
						// checked before use.
						if (mLoginDialog != null) {
							mLoginDialog.cancel();
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - Cancel");
					}
				}
			});
			
			chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					try {
						// This guard matters because setChecked(false) below can fire the listener
						// while mLoginDialog is null or still points at a previous dialog.
						if (mLoginDialog != null) {
							EditText txtPassword = (EditText)mLoginDialog.findViewById(R.id.txtPassword);
							if (isChecked) {
								// A null transformation method shows the password as plain text.
								// Unchecking restores the masking.
								txtPassword.setTransformationMethod(null);
							} else {
								txtPassword.setTransformationMethod(new PasswordTransformationMethod());
							}
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - Show Password");
					}
				}
			});
			
			// Password masking starts off every time the dialog opens.
			chkShowPassword.setChecked(false);
			
			if (mRequestLoginMode == 0) {
				mLANPastLogins = mRemoteNetwork.lanGetPastLoginList();
				if (mLANPastLogins != null) {
					String defLogin = NAPPreferences.getLANDefaultLogin(mContext);
					NtlmPasswordAuthentication defaultLogin = null;
					if (defLogin != "") {
						if (mRemoteNetwork != null) {
							defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
						}
					}
					
					// The array has one extra slot because index 0 is the "NONE" entry that keeps
					// typed input in use.
					String[] arrNames = new String[mLANPastLogins.size() + 1];
					arrNames[0] = "NONE";
					for (int i = 0; i < mLANPastLogins.size(); i++) {
						if (defaultLogin != null && defaultLogin.getDomain().equals(mLANPastLogins.get(i).getDomain()) &&
							defaultLogin.getUsername().equals(mLANPastLogins.get(i).getUsername()) &&
							defaultLogin.getPassword().equals(mLANPastLogins.get(i).getPassword())) {
							arrNames[i + 1] = mLANPastLogins.get(i).getUsername() + " (Default)";
						} else {
							arrNames[i + 1] = mLANPastLogins.get(i).getUsername();
						}
					}
					
					// The labels of the first two LAN past logins are replaced by "Anonymous" and
					// "Guest". The entries in the list must keep that order for the labels to
					// match the logins chosen.
					if (arrNames.length >= 2)
						arrNames[1] = "Anonymous";
					
					if (arrNames.length >= 3)
						arrNames[2] = "Guest";
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
							android.R.layout.simple_spinner_item, arrNames); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					cmbPastLogins.setAdapter(adapter);
				}
				
				TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
				if (txtDomain != null) {
					txtDomain.setVisibility(View.VISIBLE);
				}
			} else if (mRequestLoginMode == 1) {
				mFTPPastLogins = mRemoteNetwork.ftpGetPastLoginList();
				if (mFTPPastLogins != null) {
					String defLogin = NAPPreferences.getFTPDefaultLogin(mContext);
					NtlmPasswordAuthentication defaultLogin = null;
					if (defLogin != "") {
						if (mRemoteNetwork != null) {
							defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
						}
					}
					
					String[] arrNames = new String[mFTPPastLogins.size() + 1];
					arrNames[0] = "NONE";
					for (int i = 0; i < mFTPPastLogins.size(); i++) {
						// FTP matches the default login on user name and password only; the domain
						// is not compared.
						if (defaultLogin != null && defaultLogin.getUsername().equals(mFTPPastLogins.get(i).getUsername()) && 
							defaultLogin.getPassword().equals(mFTPPastLogins.get(i).getPassword())) {
							arrNames[i + 1] = mFTPPastLogins.get(i).getUsername() + " (Default)";
						} else {
							arrNames[i + 1] = mFTPPastLogins.get(i).getUsername();
						}
					}
					
					// Only the first FTP past login is relabelled, as "Anonymous".
					if (arrNames.length >= 2)
						arrNames[1] = "Anonymous";
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
							android.R.layout.simple_spinner_item, arrNames); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					cmbPastLogins.setAdapter(adapter);
				}
				
				TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
				if (txtDomain != null) {
					// FTP and HTTP logins have no domain, so the domain field is hidden.
					txtDomain.setVisibility(View.GONE);
				}
			} else {
				// HTTP past logins come from preferences, while the LAN and FTP lists come from
				// the remote network service.
				mHTTPPastLogins = NAPPreferences.getHTTPPastLogins(mContext, true);
				if (mHTTPPastLogins != null) {
					String defLogin = NAPPreferences.getHTTPDefaultLogin(mContext);
					NtlmPasswordAuthentication defaultLogin = null;
					if (defLogin != "") {
						defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
					}
					
					// No HTTP entries are relabelled, unlike LAN and FTP.
					String[] arrNames = new String[mHTTPPastLogins.size() + 1];
					arrNames[0] = "NONE";
					for (int i = 0; i < mHTTPPastLogins.size(); i++) {
						if (defaultLogin != null && defaultLogin.getDomain().equals(mHTTPPastLogins.get(i).getDomain()) &&
							defaultLogin.getUsername().equals(mHTTPPastLogins.get(i).getUsername()) &&
							defaultLogin.getPassword().equals(mHTTPPastLogins.get(i).getPassword())) {
							arrNames[i + 1] = mHTTPPastLogins.get(i).getUsername() + " (Default)";
						} else {
							arrNames[i + 1] = mHTTPPastLogins.get(i).getUsername();
						}
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
							android.R.layout.simple_spinner_item, arrNames); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					cmbPastLogins.setAdapter(adapter);
				}
				
				TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
				if (txtDomain != null) {
					txtDomain.setVisibility(View.GONE);
				}				
			}
			
			// Fields are filled from the last entered login, whatever mode it was entered in.
			if (mRemoteNetwork != null) {
				NtlmPasswordAuthentication lastLogin = mRemoteNetwork.getLastEnteredLogin();
				if (lastLogin != null) {
					// populate login fields.
					TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
					if (txtDomain != null) {
						txtDomain.setText(lastLogin.getDomain());
					}
					
					TextView txtUserName = (TextView)loginLayout.findViewById(R.id.txtUserName);
					if (txtUserName != null) {
						txtUserName.setText(lastLogin.getUsername());
					}

					TextView txtPassword = (TextView)loginLayout.findViewById(R.id.txtPassword);
					if (txtPassword != null) {
						txtPassword.setText(lastLogin.getPassword());
					}
				}
			}
			
			// "Use as default" starts unchecked each time, so a default login is saved only when
			// the user ticks it for this login.
			CheckBox defaultLogin = (CheckBox)loginLayout.findViewById(R.id.chkUseAsDefaultLogin);
			if (defaultLogin != null) {
				defaultLogin.setChecked(false);
			}
			
			// create alert.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);		
			alertBuilder.setView(loginLayout);
			mLoginDialog = alertBuilder.create();

			// Key presses on the dialog go to the player control key listener.
			mLoginDialog.setOnKeyListener(new PlayerControlKeyListener(mLoginDialog));
			
			if (mRequestLoginMode == 1) {
				mLoginDialog.setTitle("Enter FTP Login Details");
			} else if (mRequestLoginMode == 2) {
				mLoginDialog.setTitle("Enter HTTP Login Details");
			} else if (mRequestLoginMode == 0) {
				mLoginDialog.setTitle("Enter LAN Login Details");
			} else {
				mLoginDialog.setTitle("Enter Login Details");
			}
			mLoginDialog.setCancelable(true);
			// Every cancel, including the one done by the OK handler, clears the field, so a later
			// showLoginDialog builds a new dialog.
			mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					mLoginDialog = null;							
				}
			});
			
			// Every mode except LAN, including HTTP, uses the FTP icon.
			if (mRequestLoginMode == 0) {
				mLoginDialog.setIcon(SkinManager.getLANMode());
			} else {
				mLoginDialog.setIcon(SkinManager.getFTPMode());
			}
			
			mLoginDialog.show();
		} catch (Exception ex) {
			showErrorDialog(ex, "Login Dialog");
		} finally {
			mActivityLock.unlock();
		}
	}

	/**
	 * Fills the address box suggestions: a clear entry, then the last address for the current
	 * mode, then the saved server profiles that match the current mode. Failures are only logged.
	 */
	public void populateAddressSuggestions() {
		try {
			if (ServerProfileManager.isLoaded() == false) {
				ServerProfileManager.load();
			}
	
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			List<String> lstAddressSuggestions = new LinkedList<String>();
			
			// This entry is always added first, so the list is never empty.
			lstAddressSuggestions.add("[Clear Text]");
			
			// first add the last used address to the suggestions.	
			if (mFTPNetworkMode == true && NAPPreferences.getFTPLastAddress(mContext) != "") {
				lstAddressSuggestions.add(NAPPreferences.getFTPLastAddress(mContext));
			} else if (mFTPNetworkMode == false && NAPPreferences.getLANLastAddress(mContext) != "") {
				lstAddressSuggestions.add(NAPPreferences.getLANLastAddress(mContext));
			}
			
			for (int i = 0; i < arrProfiles.length; i++) {
				if (arrProfiles[i].mFTPMode == true && mFTPNetworkMode == true) {
					// A port is appended only when the address has no ':' and the port is not 21.
					// Example: "host" with port 2121 gives "host:2121", and "host" with port 21
					// stays "host".
					if (arrProfiles[i].mAddress.contains(":") == false && arrProfiles[i].mPortNumber != 21) {
						lstAddressSuggestions.add(arrProfiles[i].mAddress + ":" + arrProfiles[i].mPortNumber);
					} else {
						lstAddressSuggestions.add(arrProfiles[i].mAddress);
					}
				} else if (arrProfiles[i].mFTPMode == false && mFTPNetworkMode == false) {
					lstAddressSuggestions.add(arrProfiles[i].mAddress);
				}
			}
			
			if (mtxtIPAddress != null && lstAddressSuggestions.size() != 0) {
				SuggestionArrayAdapter adapter = new SuggestionArrayAdapter(this, R.layout.network_address_suggestions, R.id.txtName, lstAddressSuggestions.toArray(new String[lstAddressSuggestions.size()]));
		    	mtxtIPAddress.setAdapter(adapter);
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "\nSource: populateAddressSuggestions");
		}
	}
	
	/**
	 * Fills the playlist filter suggestions: a clear entry, then the saved past filters with null
	 * entries skipped. Failures are only logged.
	 */
	public void populatePlaylistSuggestions() {
		try {
			List<String> lstSuggestions = new LinkedList<String>();
			
			lstSuggestions.add("[Clear Text]");

			String[] arrLastFilters = NAPPreferences.getLastPlaylistFilters(mContext);
			if (arrLastFilters != null) {
				for (int i = 0; i < arrLastFilters.length; i++) {
					if (arrLastFilters[i] != null) {
						lstSuggestions.add(arrLastFilters[i]);
					}
				}
			}
			
			if (mtxtFilterPlaylist != null && lstSuggestions.size() != 0) {
				SuggestionArrayAdapter adapter = new SuggestionArrayAdapter(this, R.layout.network_address_suggestions, R.id.txtName, lstSuggestions.toArray(new String[lstSuggestions.size()]));
		    	mtxtFilterPlaylist.setAdapter(adapter);
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "\nSource: populatePlaylistSuggestions");
		}
	}
	/**
	 * Once the user presses Hide, this stays true, so progress updates keep the dialog hidden
	 * instead of reopening it.
	 */
	private boolean mHideTransferDialog = false;
	
	/**
	 * Initializes the transfer dialog.
	 */
	public void initializeTransferDialog(boolean pFTP_HTTP)
	{
		try
		{
			if(mTransferDialog != null)
			{
				if(mTransferDialog.isShowing() == true)
					mTransferDialog.cancel();
			}
			
			// Cleared before building, so a failure part way leaves no half-built dialog for the
			// other methods to use.
			mTransferDialog = null;
			mTransferDialogIsFTP_HTTP = pFTP_HTTP;
			mHideTransferDialog = false;
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			
	        View transferLayout = getLayoutInflater().inflate(R.layout.transfer_dialog, null);
	        
	        // Initialize the remote file icon.
	        ImageView remoteFile = (ImageView)transferLayout.findViewById(R.id.imRemoteFile);
	        if(remoteFile != null)
	        {
	        	remoteFile.setImageDrawable(SkinManager.getTransferDownloadIcon());
	        }
	        
	        // Initialize the local file icon.
	        ImageView localFile = (ImageView)transferLayout.findViewById(R.id.imLocalFile);
	        if(localFile != null)
	        {
	        	localFile.setImageDrawable(SkinManager.getTransferLocalIcon());
	        }
	        
	        // Initialize the Text Fields
	        TextView txtRemoteTransfer = (TextView)transferLayout.findViewById(R.id.txtRemoteFile);
			txtRemoteTransfer.setText("Waiting for Download to Begin.");
			TextView txtLocalTransfer = (TextView)transferLayout.findViewById(R.id.txtLocalFile);
			txtLocalTransfer.setText("");
			TextView txtSizeTransfer = (TextView)transferLayout.findViewById(R.id.txtSize);
			txtSizeTransfer.setText("");
			TextView txtRemainingFilesTransfer = (TextView)transferLayout.findViewById(R.id.txtRemainingFiles);
			txtRemainingFilesTransfer.setText("");
			TextView txtSpeedTransfer = (TextView)transferLayout.findViewById(R.id.txtSpeed);
			txtSpeedTransfer.setText("");
			ProgressBar pbProgressTransfer = (ProgressBar)transferLayout.findViewById(R.id.pbProgress);
			pbProgressTransfer.setProgress(0);
			
			// Initialize the Buttons
			Button btnHide = (Button)transferLayout.findViewById(R.id.btnHide);
			btnHide.setText("Hide");
			btnHide.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if(mTransferDialog != null)
							{
								mTransferDialog.hide();
								mHideTransferDialog = true;
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer Hide - onClick");
						}
					}
				}
            );
			
			Button btnPauseTransfer = (Button)transferLayout.findViewById(R.id.btnPauseResume);
			btnPauseTransfer.setText("Pause");
			
			// Pause/Resume is available only when the transfer is not FTP/HTTP.
			if(pFTP_HTTP == false)
				btnPauseTransfer.setEnabled(true);
			else
				btnPauseTransfer.setEnabled(false);
			
			btnPauseTransfer.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if((mTransferDialog != null) && (mRemoteNetwork != null))
							{
								// The button is looked up through the dialog rather than captured,
								// because the dialog may have been rebuilt since this listener was
								// made.
								Button btnPause = (Button)mTransferDialog.findViewById(R.id.btnPauseResume);
								
								// Toggles on the service's own paused state, not the button label,
								// so the label follows the service even if the two got out of
								// step.
								if(mRemoteNetwork.isDownloadPaused() == true)
								{
									mRemoteNetwork.lanResumeDownload();
									btnPause.setText("Pause");
								}
								else
								{
									mRemoteNetwork.pauseDownload();
									btnPause.setText("Resume");
								}
								
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer Pause - onClick");
						}
					}
				}
            );
			
			Button btnCancel = (Button)transferLayout.findViewById(R.id.btnCancel);
			btnCancel.setText("Cancel");
			btnCancel.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if((mTransferDialog != null) && (mRemoteNetwork != null))
							{
								mRemoteNetwork.cancelDownload();
								// Hides rather than cancels, so the dialog can be shown again for
								// the next file without being rebuilt.
								mTransferDialog.hide();
								
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer - Cancel");
						}
					}
				}
            );
			
			Button btnCancelAll = (Button)transferLayout.findViewById(R.id.btnCancelAll);
			btnCancelAll.setText("Cancel All");
			btnCancelAll.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if((mTransferDialog != null) && (mRemoteNetwork != null))
							{
								mRemoteNetwork.cancelDownloadsAll();
								mTransferDialog.hide();
								
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer - Cancel All");
						}
					}
				}
            );
			
			alertBuilder.setView(transferLayout);
			
			mTransferDialog = alertBuilder.create();
			// Lets player-control keys reach the player while the dialog has focus.
			mTransferDialog.setOnKeyListener(new PlayerControlKeyListener(mTransferDialog));
			mTransferDialog.setTitle("File Transfer");
		}
		catch(Exception ex)
		{
			this.showErrorDialog(ex, "initializeTransferDialog");
		}
	}
	
	/**
	 * Resets the transfer progress dialog.
	 */
	public void resetTransferProgress()
	{
		try
		{
			// Does nothing when the dialog is absent or not showing, so a hidden dialog keeps its
			// old values until the next update.
			if((mTransferDialog != null) && (mTransferDialog.isShowing() == true))
			{
				TextView txtRemoteTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtSizeTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSize);
				TextView txtRemainingFilesTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSpeed);
				ProgressBar pbProgressTransfer = (ProgressBar)mTransferDialog.findViewById(R.id.pbProgress);
				
				if(txtRemoteTransfer != null)
					txtRemoteTransfer.setText("Waiting for Download to Begin.");
				
				if(txtLocalTransfer != null)
					txtLocalTransfer.setText("");
				
				if(txtSizeTransfer != null)
					txtSizeTransfer.setText("");
				
				if(txtSpeedTransfer != null)
					txtSpeedTransfer.setText("");
				
				if(pbProgressTransfer != null)
					pbProgressTransfer.setProgress(0);
				
				if(txtRemainingFilesTransfer != null)
					txtRemainingFilesTransfer.setText("");
			}
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "resetTransferProgress");
		}
	}
	
	/**
	 * Hides the Transfer Progress Dialog.
	 */
	public void hideTransferProgress()
	{
		// Resets the fields, then drops the dialog so the next showTransferProgress builds a new
		// one. The options menu is refreshed because its states depend on whether a transfer is
		// active.
		try
		{
			resetTransferProgress();
			
			if((mTransferDialog != null) && (mTransferDialog.isShowing() == true))
				mTransferDialog.cancel();
			
			mTransferDialog = null;
			
			// Reset the Options Menu states.
			refreshOptionsMenu();
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "hideTransferProgress");
		}
	}
	
	/**
	 * Updates the transfer progress dialog.
	 */
	public void updateTransferProgress(boolean pUpload, String pRemoteFile, String pLocalFile, Long pSize, Long pTransferred, Integer pSpeed, Integer pRemainingFiles)
	{
		try
		{
			if(mTransferDialog != null)
			{
				if((mTransferDialog.isShowing() == false) && (mHideTransferDialog == false))
					mTransferDialog.show();
				
				TextView txtRemoteTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtSizeTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSize);
				TextView txtRemainingFilesTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSpeed);
				ProgressBar pbProgressTransfer = (ProgressBar)mTransferDialog.findViewById(R.id.pbProgress);
				
				if(txtRemoteTransfer != null)
					txtRemoteTransfer.setText(pRemoteFile);
				
				if(txtLocalTransfer != null)
					txtLocalTransfer.setText(pLocalFile);
				
				String strSize = "";
				DecimalFormat floatFormat = new DecimalFormat("#.##");
				
				// Float is used so the scaled value keeps up to two decimals through the "#.##"
				// format.
				Float newSize = ((float)pSize);
				if(newSize != 0)
				{
					if(newSize > 1024)
					{
						newSize /= 1024;
						
						if(newSize > 1024)
						{
							newSize /= 1024;
							strSize = floatFormat.format(newSize) + "MB";
						}
						else
						{
							strSize = floatFormat.format(newSize) + "KB";
						}
					}
					else
					{
						strSize = floatFormat.format(newSize) + "B";
					}
				}
				else
				{
					strSize = floatFormat.format(newSize) + "B";
				}
				
				Float newTransferred = ((float)pTransferred);
				if(newTransferred != 0)
				{
					if(newTransferred > 1024)
					{
						newTransferred /= 1024;
						
						if(newTransferred > 1024)
						{
							newTransferred /= 1024;
							strSize = floatFormat.format(newTransferred) + "MB / " + strSize;
						}
						else
						{
							strSize = floatFormat.format(newTransferred) + "KB / " + strSize;
						}
					}
					else
					{
						strSize = floatFormat.format(newTransferred) + "B / " + strSize;
					}
				}
				else
				{
					strSize = floatFormat.format(newTransferred) + "B / " + strSize;
				}

				
				if(txtSizeTransfer != null)
					txtSizeTransfer.setText(strSize);
				
				if(txtSpeedTransfer != null)
					txtSpeedTransfer.setText(pSpeed.toString() + "KBps");
				
				if(txtRemainingFilesTransfer != null)
					txtRemainingFilesTransfer.setText("Remaining Files: " + pRemainingFiles);
				
				// When either value is zero or negative, the bar keeps its last position. For
				// example, 512 of 2048 bytes gives 25. A transferred count above the size is
				// clamped to 100.
				if((pTransferred > 0) && (pSize > 0))
				{
					if(pTransferred <= pSize)
					{
						// Show the percentage transferred so far.
						float progress = ((float)pTransferred) / pSize * 100;
						
						if(pbProgressTransfer != null)
							pbProgressTransfer.setProgress((int)progress);
					}
					else
					{
						if(pbProgressTransfer != null)
							pbProgressTransfer.setProgress(100);
					}
				}
			}
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "updateTransferProgress");
		}
	}
	
	/**
	 * Shows the Transfer Progress Dialog.
	 */
	public void showTransferProgress(boolean pUpload, boolean pFTP_HTTP, String pRemoteFile, String pLocalFile, Long pSize, Integer pRemainingFiles)
	{
		try
		{
			if((this.mTransferDialogIsFTP_HTTP != pFTP_HTTP) || (this.mTransferDialog == null))
			{
				if(mTransferDialog != null)
				{
					mTransferDialog.cancel();
					mTransferDialog = null;
				}
				
				initializeTransferDialog(pFTP_HTTP);
			}
			
			if(mTransferDialog != null)
			{
				// The dialog is shown before its views are looked up, because an AlertDialog
				// installs its content view only on first show, and findViewById would return null
				// before that. It is hidden again at once if the user chose Hide.
				mTransferDialog.show();
				if(mHideTransferDialog == true)
					mTransferDialog.hide();
			
				TextView txtRemoteTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtRemainingFilesTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSpeed);
				TextView txtSizeTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSize);
				ProgressBar pbProgressTransfer = (ProgressBar)mTransferDialog.findViewById(R.id.pbProgress);
				
				if(txtRemoteTransfer != null)
					txtRemoteTransfer.setText(pRemoteFile);
				
				if(txtLocalTransfer != null)
					txtLocalTransfer.setText(pLocalFile);
				
				DecimalFormat floatFormat = new DecimalFormat("#.##");
				
				// Show the size of the file.
				if(pSize != 0)
				{
					if(txtSizeTransfer != null)
					{
						if(pSize > 1024)
						{
							// Uses long division, so fractions are dropped. For example, 3,500,000
							// bytes gives 3417 KB and then "3MB", not 3.34MB.
							Long size = pSize / 1024;
							
							if(size > 1024)
							{
								txtSizeTransfer.setText("0MB / " + floatFormat.format(size / 1024) + "MB");
							}
							else
							{
								txtSizeTransfer.setText("0KB / " + floatFormat.format(size) + "KB");
							}
						}
						else
						{
							txtSizeTransfer.setText("0B / " + floatFormat.format(pSize) + "B");
						}
					}
				}
				else
				{
					if(txtSizeTransfer != null)
						txtSizeTransfer.setText("0B / " + floatFormat.format(pSize) + "B");
				}
				
				if(txtSpeedTransfer != null)
					txtSpeedTransfer.setText("0KBps");
				
				if(pbProgressTransfer != null)
					pbProgressTransfer.setProgress(0);
				
				if(txtRemainingFilesTransfer != null)
					txtRemainingFilesTransfer.setText("Remaining Files: " + pRemainingFiles);
				
				// The Pause button label is synced to the service, since a paused download may
				// continue into the next file.
				if(mRemoteNetwork != null)
				{
					Button btnPauseTransfer = (Button)mTransferDialog.findViewById(R.id.btnPauseResume);
					if(mRemoteNetwork.isDownloadPaused() == true)
					{
						btnPauseTransfer.setText("Resume");
					}
					else
					{
						btnPauseTransfer.setText("Pause");
					}
				}
				
				// Shown a second time after the fields are filled, which is harmless when the
				// dialog is already showing.
				if(mHideTransferDialog == false)
					mTransferDialog.show();
			}
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "showTransferProgress");
		}
	}
	
	/**
	 * Gets the current Power Manager.
	 */
	public static PowerManager getPowerManager()
	{
		mActivityLock.lock();
		
		try
		{
			if(mActivity != null)
			{
				return (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
			}
		}
		catch(Exception e)
		{
			;
		}
		finally
		{
			mActivityLock.unlock();
		}

		return null;
	}
	
	/**
	 * Gets the current Wifi Manager.
	 */
	public static WifiManager getWifiManager()
	{
		mActivityLock.lock();
		
		try
		{
			if(mActivity != null)
			{
				return (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			}
		}
		catch(Exception e)
		{
			;
		}
		finally
		{
			mActivityLock.unlock();
		}

		return null;
	}
	
	/**
	 * Displays the confirmation dialog for song deletion.
	 */
	public void showConfirmDeleteDialog()
	{
		try
		{
			if(mPlaylistArrayAdapter != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Delete?");
				
				List<Integer> lstSelected = mPlaylistArrayAdapter.getSelectedIndexes();
				
				builder.setMessage("Do you want to delete the " + lstSelected.size() + " selected file(s)?");
				builder.setCancelable(true);
				builder.setPositiveButton
				(
					"Yes", 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if((mPlaylistArrayAdapter != null) && (mContext != null))
							{
								List<Integer> lstSelected = mPlaylistArrayAdapter.getSelectedIndexes();
								// Copied into an int[] because the intent extra carries a
								// primitive array, not a List.
								int[] arrTemp = new int[lstSelected.size()];
								for(int i = 0; i < lstSelected.size(); i++)
									arrTemp[i] = lstSelected.get(i);

								Intent newIntent = new Intent(mContext, PlayerManager.class);
								newIntent.setAction("DELETE_MUTLI_SONG");
								newIntent.putExtra("DELETE_MUTLI_SONG", arrTemp);
								startService(newIntent);
								
								dialog.cancel();
							}
						}
					}
				);
				builder.setNegativeButton
				(
					"No", 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					}
				);
				
				AlertDialog confirmExit = builder.create();
				confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
				confirmExit.show();
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmDeleteDialog");
		}
	}
	
	/**
	 * Displays the confirmation dialog for stopping the current song before closing.
	 */
	public void showConfirmStopPlayingDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Stop Playing?");
			
			builder.setMessage("Do you want to stop the current song?");
			builder.setCancelable(true);
			
			View stopLayout = getLayoutInflater().inflate(R.layout.stop_playing_dialog, null);
			final CheckBox chkCurrentSongStopRemember = (CheckBox)stopLayout.findViewById(R.id.chkCurrentSongStopRemember);
			
			builder.setPositiveButton
			(
				"Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Stopping the player works through the service. Sending STOP when the
						// service is not running would start it only to stop it.
						if((DeviceInfo.isPlayerServiceRunning(mContext) == true) && (mContext != null))
						{
							Intent stopAllIntent = new Intent(mContext, PlayerManager.class);
							stopAllIntent.setAction("STOP");
							
							startService(stopAllIntent);
						}
						
						// Store the preference to always stop the current song.
						if(chkCurrentSongStopRemember.isChecked() == true)
						{
							NAPPreferences.setRememberStopPlayingSongOnClose(mContext, true);
							NAPPreferences.setStopPlayingSongOnClose(mContext, true);
						}
						
						finish();
						
						dialog.cancel();
					}
				}
			);
			builder.setNegativeButton
			(
				"No", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Store the preference to not always stop the current song.
						if(chkCurrentSongStopRemember.isChecked() == true)
						{
							NAPPreferences.setRememberStopPlayingSongOnClose(mContext, true);
							NAPPreferences.setStopPlayingSongOnClose(mContext, false);
						}
						
						finish();
						
						dialog.cancel();
					}
				}
			);
			
			builder.setView(stopLayout);
			
			AlertDialog confirmStop = builder.create();
			confirmStop.setOnKeyListener(new PlayerControlKeyListener(confirmStop));
			confirmStop.show();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmStopPlayingDialog");
		}
	}
	
	public void showConfirmExitDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Do you want to exit the App?");
			builder.setCancelable(true);
			builder.setPositiveButton
			(
				"Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
						dialog.cancel();
					}
				}
			);
			builder.setNegativeButton
			(
				"No", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}
			);
			
			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmExitDialog");
		}
	}
	
	/**
	 * Used when a transfer is in progress. Yes stops the player service, if it is running, before
	 * finishing, which ends the transfer with it.
	 */
	public void showConfirmTransferForceExitDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Exiting the App will interrupt the current transfer, do you still want to proceed?");
			builder.setCancelable(true);
			builder.setPositiveButton
			(
				"Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(DeviceInfo.isPlayerServiceRunning(mContext) == true)
						{
							Intent stopAllIntent = new Intent(mContext, PlayerManager.class);
							stopAllIntent.setAction("STOP");
							
							startService(stopAllIntent);
						}
						
						finish();
						dialog.cancel();
					}
				}
			);
			builder.setNegativeButton
			(
				"No", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}
			);
			
			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmTransferForceExitDialog");
		}
	}
	
	/***********************************************************************************
	 * Dialog Definitions
	 **********************************************************************************/
	public void showConfirmTransferExitDialog(){
		// Any exception while building or showing the dialog is reported through showErrorDialog
		// instead of crashing the activity. The other dialogs here follow the same pattern.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Exiting the App will interrupt the current transfer, do you still want to proceed?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// finish is called before the dialog is cancelled, so choosing Yes
							// leaves the activity and interrupts the running transfer.
							finish();
							dialog.cancel();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog confirmExit = builder.create();
			// Key presses on this dialog go to PlayerControlKeyListener, so hardware player keys
			// keep working while the dialog is open. The other dialogs below do the same.
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showConfirmTransferExitDialog");
		}
	}
	
	public void showScrollPlaylistToDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Scroll Playlist To..");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Current Song", "Top", "Middle", "Bottom"},
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
					try{
						if(pSelectedIndex == 0){
							if(mlstPlaylist != null && mPlaylistArrayAdapter != null){
								// Offers a navigation switch only when a current song exists but
								// is not in the loaded playlist (playing index -1) and the mode is
								// neither 1 nor 6; the service is asked to load it, and the flag
								// makes the list jump to it once loaded.
								if(mHasCurrentSong && PlaylistArrayAdapter.mPlayingIndex == -1 && mNavigationMode != 1 && mNavigationMode != 6){
									if(mContext != null){
										mPlaylistMoveToPlayingOnLoad = true;
										Intent switchIntent = new Intent(mContext, PlayerManager.class);
										switchIntent.setAction("REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG");
										mContext.startService(switchIntent);
									}
								}else if(PlaylistArrayAdapter.mPlayingIndex < mPlaylistArrayAdapter.getOriginalCount() && PlaylistArrayAdapter.mPlayingIndex >= 0 && PlaylistArrayAdapter.mPlayingIndex != -1){
									// Clears the filter box so its text agrees with the empty
									// filter applied below.
									if(mtxtFilterPlaylist != null)
										mtxtFilterPlaylist.setText("");
									
									// The selection is set in the filter callback because
									// filtering is asynchronous; calling setSelection right away
									// would index into the still-filtered list.
									mPlaylistArrayAdapter.getFilter().filter("", new Filter.FilterListener() {
									    public void onFilterComplete(int count) {
											if(mlstPlaylist != null)
												mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
									    }
									});
								}else
									showDialog("Unable to scroll to current song because there is no current song.", "Unable to Scroll");
							}
						}else if(pSelectedIndex == 1){ //top
							if(mlstPlaylist != null)
								mlstPlaylist.setSelection(0);
						}else if(pSelectedIndex == 2){ //middle
							// Skipped on an empty list. With 7 items the middle is 7 / 2 = 3, the
							// fourth row.
							if(mlstPlaylist != null && mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() != 0)
								mlstPlaylist.setSelection(mPlaylistArrayAdapter.getCount() / 2);
						}else if(pSelectedIndex == 3){ //bottom
							// Skipped on an empty list, where count - 1 would be -1.
							if(mlstPlaylist != null && mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() != 0)
								mlstPlaylist.setSelection(mPlaylistArrayAdapter.getCount() - 1);
						}
					}catch(Exception e){
						NAPActivity.showErrorDialog(e, "showScrollPlaylistToDialog");
					}
		        }
			});
			AlertDialog scrollTo = builder.create();
			scrollTo.setOnKeyListener(new PlayerControlKeyListener(scrollTo));
			scrollTo.show();
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showScrollPlaylistToDialog");
		}
	}
	
	public void showSleepDialog(){
		try{
			if(mContext != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Sleep Timer...");
				builder.setCancelable(true);
			    String[] sleepOptions = {"Off", "After 10 mins", "After 20 mins", "After 30 mins", "After 45 mins", "After 1 hr", "After 2 hrs"};
			    
			    int selectedIndex = 0;
			    // Maps the stored minutes back to a list position. Any value not in the table,
			    // including 0, shows "Off" as checked.
			    int sleepValue = NAPPreferences.getSleepTimer(mContext);
			    if(sleepValue == 10)
			    	selectedIndex = 1;
			    else if(sleepValue == 20)
			    	selectedIndex = 2;
			    else if(sleepValue == 30)
			    	selectedIndex = 3;
			    else if(sleepValue == 45)
			    	selectedIndex = 4;
			    else if(sleepValue == 60)
			    	selectedIndex = 5;
			    else if(sleepValue == 120)
			    	selectedIndex = 6;
			    
			    builder.setSingleChoiceItems(sleepOptions, selectedIndex, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int pSelectedIndex) {
			        	try{
			        		if(mContext != null){
								// Positions and minutes must stay in step with sleepOptions and
								// the reverse mapping above; index 5 is 60 and index 6 is 120
								// minutes.
								if(pSelectedIndex == 0)
									NAPPreferences.setSleepTimer(mContext, 0);
								else if(pSelectedIndex == 1)
									NAPPreferences.setSleepTimer(mContext, 10);
								else if(pSelectedIndex == 2)
									NAPPreferences.setSleepTimer(mContext, 20);
								else if(pSelectedIndex == 3)
									NAPPreferences.setSleepTimer(mContext, 30);
								else if(pSelectedIndex == 4)
									NAPPreferences.setSleepTimer(mContext, 45);
								else if(pSelectedIndex == 5)
									NAPPreferences.setSleepTimer(mContext, 60);
								else if(pSelectedIndex == 6)
									NAPPreferences.setSleepTimer(mContext, 120);
								
								//set the sleep timer
								Intent newIntent = new Intent(mContext, PlayerManager.class);
								// Preferences are written first so the service reads the new value
								// when it handles SET_SLEEP_TIMER.
								newIntent.setAction("SET_SLEEP_TIMER");
								startService(newIntent);
								
				                dialog.cancel();
			        		}
			        	}catch(Exception e){
			        		NAPActivity.showErrorDialog(e, "showSleepDialog");
			        	}
			        }
		        });
				
				AlertDialog sleepDialog = builder.create();
				sleepDialog.setOnKeyListener(new PlayerControlKeyListener(sleepDialog));
				sleepDialog.show();
			}
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showSleepDialog");
		}
	}
	
	public void showSkinOptionsDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Skin Options...");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Open New Skin", "Current Skin Details", "Restore Default Skin"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pSelectedIndex) {
							try{
								if(pSelectedIndex == 0){
									Intent openSkin = new Intent(mContext, FileBrowserActivity.class);
									openSkin.putExtra("StartupPath", "");
									openSkin.putExtra("Filter", 2);
						    		openSkin.putExtra("SelectMode", 0);
						    		openSkin.putExtra("FileMode", 2);
						    		openSkin.putExtra("Title", "Select Skin...");
						    		openSkin.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						    		openSkin.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						    		// Request code 5 identifies the skin file pick when the result
						    		// comes back to this activity.
						    		NAPActivity.this.startActivityForResult(openSkin, 5);
								}else if(pSelectedIndex == 1){
									showAboutSkinDialog();
								}else if(pSelectedIndex == 2){
									// After the default skin is loaded, the interface, the widgets
									// and the options menu are each refreshed, so all of them show
									// the restored skin.
									SkinManager.loadDefaultSkin();
									
									//refresh
									loadSkinInterface();
									
									//refresh widget
									if(mContext != null){
										//ask the player manager to update the widgets
										Intent defaultIntent = new Intent(mContext, PlayerManager.class);
										defaultIntent.setAction("UPDATE_WIDGET_BOTH");
										startService(defaultIntent);
									}
									refreshOptionsMenu();
									showSkinWarningDialog();
								}
							}catch(Exception e){
								NAPActivity.showErrorDialog(e, "showSkinOptionsDialog");
							}
				        }
					});
			AlertDialog skinDialog = builder.create();
			skinDialog.setOnKeyListener(new PlayerControlKeyListener(skinDialog));
			skinDialog.show();
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showSkinOptionsDialog");
		}
	}

	public void showPlaylistSelectionDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Selection...");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Select All", "Unselect All"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pSelectedIndex) {
							try{
								if(mPlaylistArrayAdapter != null){
									if(pSelectedIndex == 0){
										// The toast appears only on the switch from single to
										// multi select, not when multi select is already on.
										if(!PlaylistArrayAdapter.mMultiSelectMode){
											CharSequence toastText = "Multi Select is now on.";
											Toast longToast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
											longToast.setGravity(Gravity.CENTER, 0, 0);
											longToast.show();
										}
										NAPPreferences.setPlaylistSelectionMode(mContext, true);
										PlaylistArrayAdapter.mMultiSelectMode = true;
										// Marks every row selected and makes row 0 the selected
										// index; with an empty array the selected index keeps its
										// old value.
										for(int x = 0; x < PlaylistArrayAdapter.mArrSelected.length; x++){
											PlaylistArrayAdapter.mArrSelected[x] = true;
											if(x == 0)
												PlaylistArrayAdapter.mSelectedIndex = x;
										}
									}else if(pSelectedIndex == 1){
										// Clearing also resets the selected index to -1, meaning
										// no row is selected.
										PlaylistArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < PlaylistArrayAdapter.mArrSelected.length; x++)
											PlaylistArrayAdapter.mArrSelected[x] = false;
									}
										
									// invalidateViews redraws the visible rows, which read the
									// static selection arrays; the adapter data itself is
									// unchanged.
									if(mlstPlaylist != null)
										mlstPlaylist.invalidateViews();
								}
							}catch(Exception e){
					        	NAPActivity.showErrorDialog(e, "showPlaylistSelectionDialog");
					        }
				        }
					});
			AlertDialog playlistSelectionDialog = builder.create();
			playlistSelectionDialog.setOnKeyListener(new PlayerControlKeyListener(playlistSelectionDialog));
			playlistSelectionDialog.show();
	    }catch(Exception e){
			NAPActivity.showErrorDialog(e, "showPlaylistSelectionDialog");
		}
	}
	
	public void showNetworkSelectionDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Selection...");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Select All", "Unselect All", "Select All Songs", "Select All Files", "Select All Directories"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pSelectedIndex) {
							try{
								// LAN handling needs only an adapter; the FTP branch also needs an
								// active connection, so in FTP mode while disconnected nothing
								// happens.
								if(!mFTPNetworkMode && mLANArrayAdapter != null){
									// Every option except "Unselect All" turns on multi select.
									// Both LAN and FTP flags are set, so the two browsers stay in
									// the same selection mode.
									if(pSelectedIndex == 0 || pSelectedIndex == 2 || pSelectedIndex == 3 || pSelectedIndex == 4){
										if(!LANArrayAdapter.mMultiSelectMode){
											CharSequence toastText = "Multi Select is now on.";
											Toast longToast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
											longToast.setGravity(Gravity.CENTER, 0, 0);
											longToast.show();
										}
										NAPPreferences.setNetworkSelectionMode(mContext, true);
										LANArrayAdapter.mMultiSelectMode = true;
										FTPArrayAdapter.mMultiSelectMode = true;
									}
									
									//reset first
									mLANArrayAdapter.unselectAll();
								
									// The parent entry ".." is never selected. The selected index
									// becomes the first row that matches, or stays -1 when none
									// match.
									if(pSelectedIndex == 0){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											if(!mLANArrayAdapter.getItem(x).equalsIgnoreCase("..")){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 1){
										
									}else if(pSelectedIndex == 2){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											// Rows with no file object, such as "..", are skipped.
											// Only names that SongLoader accepts as songs are
											// selected.
											SmbFile currentFile = mLANArrayAdapter.getFile(x);
											if(currentFile != null && SongLoader.isSong(currentFile.getName())){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 3){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											// Entries prefixed ":?dir?:" are treated as
											// directories, so "Select All Files" leaves them out.
											if(!mLANArrayAdapter.getItem(x).equalsIgnoreCase("..") && !mLANArrayAdapter.getItem(x).startsWith(":?dir?:")){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 4){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											// The reverse of option 3: only ":?dir?:" entries are
											// selected, and ".." is still left out.
											if(!mLANArrayAdapter.getItem(x).equalsIgnoreCase("..") && mLANArrayAdapter.getItem(x).startsWith(":?dir?:")){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}
										
									if(mlstRemoteFiles != null)
										mlstRemoteFiles.invalidateViews();
								}else if(mFTPNetworkMode && mNetworkConnected && mFTPArrayAdapter != null){
									// Same rules as the LAN branch above, applied to the FTP
									// adapter and its static arrays.
									if(pSelectedIndex == 0 || pSelectedIndex == 2 || pSelectedIndex == 3 || pSelectedIndex == 4){
										if(!FTPArrayAdapter.mMultiSelectMode){
											CharSequence toastText = "Multi Select is now on.";
											Toast longToast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
											longToast.setGravity(Gravity.CENTER, 0, 0);
											longToast.show();
										}
										NAPPreferences.setNetworkSelectionMode(mContext, true);
										FTPArrayAdapter.mMultiSelectMode = true;
										LANArrayAdapter.mMultiSelectMode = true;
									}
									
									//reset first
									mFTPArrayAdapter.unselectAll();
								
									if(pSelectedIndex == 0){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											if(!mFTPArrayAdapter.getItem(x).equalsIgnoreCase("..")){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 1){
										
									}else if(pSelectedIndex == 2){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											// Same song filter as in the LAN branch, checked
											// against the FTPFile names.
											FTPFile currentFile = mFTPArrayAdapter.getFile(x);
											if(currentFile != null && SongLoader.isSong(currentFile.getName())){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 3){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											// Same ":?dir?:" and ".." rules as in the LAN branch.
											if(!mFTPArrayAdapter.getItem(x).equalsIgnoreCase("..") && !mFTPArrayAdapter.getItem(x).startsWith(":?dir?:")){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 4){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											if(!mFTPArrayAdapter.getItem(x).equalsIgnoreCase("..") && mFTPArrayAdapter.getItem(x).startsWith(":?dir?:")){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}
										
									if(mlstRemoteFiles != null)
										mlstRemoteFiles.invalidateViews();
								}
							}catch(Exception e){
					        	NAPActivity.showErrorDialog(e, "showNetworkSelectionDialog");
					        }
				        }
					});
			AlertDialog networkSelectionDialog = builder.create();
			networkSelectionDialog.setOnKeyListener(new PlayerControlKeyListener(networkSelectionDialog));
			networkSelectionDialog.show();
	    }catch(Exception e){
			NAPActivity.showErrorDialog(e, "showNetworkSelectionDialog");
		}
	}
	
	public void showExtendedTagsDialog(int pPlaylistIndex, String pCurrentFileName, String pCurrentArtist, String pCurrentAlbum, String pCurrentTitle, String pGenre, String pYear, String pAlbumArtist, String pBitRate, String pTrackNumber, String pDiscNumber, String Compilation, String pComposer, String pWriter, String pDuration, String pDate, long pFileSize) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Song Details.");
			builder.setCancelable(true);
			
			String newBitRate = pBitRate;
			
			// Blank, "Unknown" and "0" are shown as given. Anything that fails to parse as a long
			// is also left unchanged, because the exception is swallowed.
			if (!(pBitRate.equalsIgnoreCase("Unknown")) && !(pBitRate.equalsIgnoreCase("")) && !(pBitRate.equalsIgnoreCase("0"))) {
				try {
					long bitRate = Long.parseLong(newBitRate);
					
					// This uses integer division by 1024, so 128000 becomes "125kbps". A value of
					// exactly 1024 or less stays in bps, for example "1024bps".
					if (bitRate > 1024) {
						bitRate /= 1024;
						newBitRate = bitRate + "kbps";
					}
					else {
						newBitRate += "bps";
					}
				}
				catch (Exception ex) {
				
				}
			}
			
			String newDuration = pDuration;
			
			// Duration arrives in milliseconds. Non-numeric text leaves newDuration as the raw
			// string.
			if (!(pDuration.equalsIgnoreCase("Unknown")) && !(pDuration.equalsIgnoreCase("")) && !(pDuration.equalsIgnoreCase("0"))) {
				try {
					double length = Long.parseLong(newDuration);
				
					if (length != 0) {
						length /= 1000;		// Convert the length from milliseconds to seconds
					}
				
					// Anything of 60 seconds or less is shown as plain seconds, so exactly 60000
					// ms reads "60 seconds".
					if (length > 60) {
						// This splits whole minutes from the fractional remainder. For example,
						// 150000 ms is 150 s, which is 2.5 minutes, giving "2:30 minutes". Seconds
						// are truncated, not rounded, and padded to two digits.
						long lengthMinutes = (long)(length / 60);
						double lengthSeconds = (length / 60) - lengthMinutes;
						long seconds = (long)(lengthSeconds * 60);
						DecimalFormat floatFormat = new DecimalFormat("00");
					
						newDuration = lengthMinutes + ":";
					
						if (seconds != 0) {
							newDuration += floatFormat.format(seconds);
						}
						else {
							newDuration += "00";
						}
					
						newDuration += " minutes";
					}
					else {
						newDuration = (long)length + " seconds";
					}
				
				}
				catch (Exception ex) {
					
				}

			}
			
			String fileSize = "";
			
			// A negative size leaves fileSize empty, which selects the item list below that has no
			// "File Size" row.
			if (pFileSize >= 0) {
				try {
					DecimalFormat floatFormat = new DecimalFormat("#.##");
					Float newSize = (float)pFileSize;
					
					if (newSize != 0) {
						// Each unit step divides by 1024, and the result is shown with up to two
						// decimals. For example, 5242880 becomes 5120, then 5, giving "5MB". 500
						// gives "500B". There is no unit above MB.
						if (newSize > 1024) {
							newSize /= 1024;
							
							if (newSize > 1024) {
								newSize /= 1024;
								fileSize = floatFormat.format(newSize) + "MB";
							}
							else {
								fileSize = floatFormat.format(newSize) + "KB";
							}
						}
						else {
							fileSize = floatFormat.format(newSize) + "B";
						}
					}
					else {
						fileSize = floatFormat.format(newSize) + "B";
					}
				}
				catch (Exception ex) {
					
				}
			}

			// Network entries carry extra details in their name. These are stripped first, and FTP
			// delimiters are removed afterwards, because the FTP check runs on the
			// already-stripped name.
			if (SongLoader.isNetworkSong(pCurrentFileName)) {
				pCurrentFileName = RemoteNetworkUtils.removeDetails(pCurrentFileName);
				
				if (SongLoader.isFTPSong(pCurrentFileName)) {
					pCurrentFileName = RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pCurrentFileName));
				}
			}
			
			// Both lists keep the same order. The only difference is whether the "File Size" row
			// appears.
			if (fileSize == "") {
				builder.setItems(new String[]{"File: " + pCurrentFileName, "Title: " + pCurrentTitle, "Artist: " + pCurrentArtist, "Album: " + pCurrentAlbum, "Album Artist: " + pAlbumArtist, "Composer: " + pComposer, "Writer: " + pWriter, "Genre: " + pGenre, "Year: " + pYear, "Track Number: " + pTrackNumber , "Disc Number: " + pDiscNumber, "Duration: " + newDuration, "Avg Bit Rate: " + newBitRate, "File Author Date: " + pDate}, null);
			}
			else {
				builder.setItems(new String[]{"File: " + pCurrentFileName, "Title: " + pCurrentTitle, "Artist: " + pCurrentArtist, "Album: " + pCurrentAlbum, "Album Artist: " + pAlbumArtist, "Composer: " + pComposer, "Writer: " + pWriter, "Genre: " + pGenre, "Year: " + pYear, "Track Number: " + pTrackNumber , "Disc Number: " + pDiscNumber, "Duration: " + newDuration, "Avg Bit Rate: " + newBitRate, "File Size: " + fileSize, "File Author Date: " + pDate}, null);
			}

			AlertDialog extTagsDialog = builder.create();

			// The key listener is attached to each dialog so player control keys keep working
			// while it is open.
			extTagsDialog.setOnKeyListener(new PlayerControlKeyListener(extTagsDialog));
			
			extTagsDialog.show();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showExtendedTagsDialog");
		}
	}
	
	/**
	 * Offers LAN, FTP or Web. Picking LAN or FTP saves the choice, resets the remote browsing state
	 * and shows the "touch to discover" prompt again; Web opens the web browser.
	 */
	public void showNetworkModeDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Network Mode.");
			builder.setCancelable(true);

			final ImageButton btnNetworkMode = (ImageButton)findViewById(R.id.btnNetworkMode);
			final String[] modesAvailable = {"LAN", "FTP", "Web"};
			
			builder.setItems(modesAvailable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
					try {
						if (pSelectedIndex >= 0) {
							if ((pSelectedIndex == 0) || (pSelectedIndex == 1)) {
								try {
									if (pSelectedIndex == 0) {
										mFTPNetworkMode = false;
									}
									else {
										mFTPNetworkMode = true;
									}
									
									// The mode is saved before the UI updates, so the choice
									// persists even if a later step throws.
									NAPPreferences.setFTPNetworkMode(mContext, mFTPNetworkMode);
									populateAddressSuggestions();
									// Remote paths from the previous mode are meaningless in the
									// new one, so they are cleared before any new browsing starts.
									mPreviousRemoteFolder = "";
									mPreviousRemotePath = "";
									
									if (mNetworkBusy != null) {
										// 8 is View.GONE and 0 is View.VISIBLE. The network busy
										// indicator is hidden because any pending operation
										// belongs to the old mode.
										mNetworkBusy.setVisibility(8);
									}

									if (mFTPNetworkMode) {
										btnNetworkMode.setImageDrawable(SkinManager.getFTPMode());
										mtxtIPAddress.setHint(R.string.ftp_hint);
										mtxtIPAddress.setHint(R.string.ftp_hint);
										
										mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp);
										
										// Switching mode always drops the connected state. The
										// user has to discover or connect again.
										mNetworkConnected = false;
									}
									else {
										btnNetworkMode.setImageDrawable(SkinManager.getLANMode());
										mtxtIPAddress.setHint(R.string.lan_hint);
										
										mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
										
										mNetworkConnected = false;
									}

									if (mFTPArrayAdapter != null) {
										// The FTP session is told to disconnect before its adapter
										// is cleared, so no listing from it is shown after the
										// switch.
										if (mRemoteNetwork != null) {
											mRemoteNetwork.ftpStartDisconnect(FTPArrayAdapter.mRootPath);
										}

										mFTPArrayAdapter.clear();
										mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
										
										if (mllTouchToDiscoverNetwork != null) {
											mllTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mtxtTouchToDiscoverNetwork != null) {
											mtxtTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mbtnAddSongsNetwork != null) {
											mbtnAddSongsNetwork.setVisibility(8);
										}
										
										if (mbtnDownloadNetwork != null) {
											mbtnDownloadNetwork.setVisibility(8);
										}
										
									}
									
									// When both adapters exist, the LAN adapter is applied last,
									// so it ends up as the list's adapter.
									if (mLANArrayAdapter != null) {
										mLANArrayAdapter.clear();
										mlstRemoteFiles.setAdapter(mLANArrayAdapter);
										
										if (mllTouchToDiscoverNetwork != null) {
											mllTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mtxtTouchToDiscoverNetwork != null) {
											mtxtTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mbtnAddSongsNetwork != null) {
											mbtnAddSongsNetwork.setVisibility(8);
										}
										
										if (mbtnDownloadNetwork != null) {
											mbtnDownloadNetwork.setVisibility(8);
										}
									}
									
									// Favourites mode is turned off on every mode switch, and the
									// icon is refreshed to match.
									mFavouritesMode = false;
									
									setFavouritesIcon();
									
									btnNetworkMode.performHapticFeedback(3);
								}
								catch (Exception ex) {
									showErrorDialog(ex, "btnNetworkMode - onClick");
								}
							}
							else if (pSelectedIndex == 2) {
								Intent webBrowserIntent = new Intent(mContext, WebBrowserActivity.class);
								
								webBrowserIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
								
								if (mPlaylistArrayAdapter != null) {
									webBrowserIntent.putExtra("RECEIVE_CURRENT_PLAYLIST_SONG_COUNT", PlaylistArrayAdapter.mSongCount);
								}
								
								startActivityForResult(webBrowserIntent, 26);
							}
						}
					}
					catch (Exception ex) {
						showErrorDialog(ex, "showNetworkModeDialog");
					}
				}
			});

			AlertDialog networkModeDialog = builder.create();

			networkModeDialog.setOnKeyListener(new PlayerControlKeyListener(networkModeDialog));
			
			networkModeDialog.show();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showNetworkModeDialog");
		}
	}
	
	/**
	 * Shows the playlist's file name, the number of items currently loaded, the total song count
	 * and its path.
	 */
	public void showPlaylistDetailsDialog() {
		try {
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			
			builder.setTitle("Playlist Details.");
			builder.setCancelable(true);
			
			String playlistPath;
			String tempPath;
			String playlistName;
			int currentSongCount = 0;
			int totalSongCount = 0;
			
			// Without an adapter, both counts stay at 0.
			if (mPlaylistArrayAdapter != null) {
				currentSongCount = mPlaylistArrayAdapter.getCount();
				totalSongCount = PlaylistArrayAdapter.mSongCount;
			}
			
			// "DEFAULT" marks the internal database playlist rather than a file on disk.
			if ((mPlaylistPath != null) && mPlaylistPath.equalsIgnoreCase("DEFAULT")) {
				playlistPath = "[Internal Database]";
				playlistName = "Current Playlist";
			}
			else if (mPlaylistPath != null) {
				tempPath = mPlaylistPath;
				int lastDir = tempPath.lastIndexOf("/");
				
				// The name is whatever follows the last "/", so "/music/mix.m3u" gives "mix.m3u".
				// A path with no "/" or ending in "/" shows the whole path as the name.
				if ((lastDir != -1) && (lastDir + 1) < tempPath.length()) {
					playlistPath = mPlaylistPath;
					playlistName = tempPath.substring(lastDir + 1);
				}
				else {
					playlistPath = mPlaylistPath;
					playlistName = mPlaylistPath;
				}
			}
			else {
				// A null path is reset to "DEFAULT", so later callers see the internal playlist.
				mPlaylistPath = "DEFAULT";
				playlistPath = "[Internal Database]";
				playlistName = "Current Playlist";
			}
			
			builder.setItems(new String[]{"File Name: " + playlistName, "Current Number of Items: " + currentSongCount, "Total Number of Songs: " + totalSongCount, "Path: " + playlistPath}, null);
			AlertDialog playlistDetailsDialog = builder.create();
			
			playlistDetailsDialog.setOnKeyListener(new PlayerControlKeyListener(playlistDetailsDialog));
			
			playlistDetailsDialog.show();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showPlaylistDetailsDialog");
		}
	}
	
	/**
	 * Only opens when a song is loaded. Queries are built from the text currently shown in the
	 * song title, artist and album views.
	 */
	public void showCurrentSongInternetSearchDialog() {
		try {
			if (mHasCurrentSong) {
				AlertDialog.Builder builder;
				
				builder = new AlertDialog.Builder(this);
				
				builder.setTitle("Search Internet For...");
				builder.setCancelable(true);
				
				final LinkedList<String> lstItems = new LinkedList<String>();


				
				lstItems.add("Artist.");
				lstItems.add("Album.");
					lstItems.add("Song.");
					lstItems.add("Song Lyrics.");
					

				builder.setItems((String[])lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pSelectedIndex) {
						try {
							// The selected entry is matched by its label text rather than its
							// position, so the labels here must stay identical to the ones added
							// above.
							if (pSelectedIndex >= 0 && pSelectedIndex < lstItems.size()) {
								Intent search = new Intent(Intent.ACTION_WEB_SEARCH);

							if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Artist.")) {
								search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString());
							}
							else if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Album.")) {
									// The artist is prefixed to album and song queries to narrow
									// the search results.
									search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString() + " " + mtxtCurrentSongAlbum.getText().toString());
							}
							else if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Song.")) {
								search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString() + " " + mtxtCurrentSongTitle.getText().toString());
							}
							else if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Song Lyrics.")) {
								search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString() + " " + mtxtCurrentSongTitle.getText().toString() + " lyrics");
							}
							
							startActivity(search);
							}
						}
						catch (Exception ex) {
							showErrorDialog(ex, "showCurrentSongInternetSearchDialog");
						}
					}
				});
			
				AlertDialog searchDialog = builder.create();
			
				searchDialog.setOnKeyListener(new PlayerControlKeyListener(searchDialog));
			
				searchDialog.show();
				}
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showCurrentSongInternetSearchDialog");
		}
	}

	/**
	 * Offers web searches for the one selected playlist entry. Nothing is shown unless exactly one
	 * index is selected and the shared selected index is set.
	 */
	public void showInternetSearchDialog() {
		try {
		// A multi-selection or an unset index (-1) skips the dialog silently, because each query
		// below reads a single item through mSelectedIndex.
		if ((mPlaylistArrayAdapter != null) && (mPlaylistArrayAdapter.getSelectedIndexes().size() == 1) && (PlaylistArrayAdapter.mSelectedIndex != -1)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Search Internet For...");
			builder.setCancelable(true);
            // the offered search targets depend on the current navigation mode
            final LinkedList<String> lstItems = new LinkedList<String>();
            // The offered entries depend on the navigation mode: 2 gives Artist only, 4 gives
            // Artist and Album, 1 and 6 give Song and Song Lyrics, 3 gives everything except
            // Album, and any other mode gives all four.
            if (mNavigationMode == 2) {
            	lstItems.add("Artist.");
            } else if (mNavigationMode == 4) {
            	lstItems.add("Artist.");
            	lstItems.add("Album.");
            } else if ((mNavigationMode == 1) || (mNavigationMode == 6)) {
            	lstItems.add("Song.");
            	lstItems.add("Song Lyrics.");
            } else {
            	lstItems.add("Artist.");
                if (mNavigationMode != 3) lstItems.add("Album.");
                lstItems.add("Song.");
                lstItems.add("Song Lyrics.");
            }
			// The listener is passed a position in this mode-dependent list. It maps that position
			// back to a label through lstItems, so the strings in onClick have to match the
			// strings added above.
			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int pSelectedIndex) {
		            	   try {
		            	   	// Guards the lstItems.get calls below against a position outside the
		            	   	// list.
		            	   	if ((pSelectedIndex >= 0) && (pSelectedIndex < lstItems.size())) {
		            	   		Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
		            	   		if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Artist.")) {
		            	   			if (mNavigationMode == 2) {
		            	   				// In mode 2 the selected row is itself the artist. In
		            	   				// every other mode the artist remembered from the previous
		            	   				// level is used.
		            	   				search.putExtra(SearchManager.QUERY, mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
		            	   			} else {
		            	   				search.putExtra(SearchManager.QUERY, mPreviousArtistSelection);
		            	   			}
		            	   		} else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Album.")) {
		            	   			if (mNavigationMode == 4) {
		            	   				// In mode 4 the row is the album, so the query is the
		            	   				// remembered artist, a space, then the row. For example,
		            	   				// artist "A" and row "B" give "A B".
		            	   				search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " +  mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
		            	   			} else {
		            	   				search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " +  mPreviousAlbumSelection);
		            	   			}
		            	   		} else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Song.")) {             	           		
		        					if ((mNavigationMode == 1) || (mNavigationMode == 6)) {
		        						// In tag mode the row already holds the title. Otherwise
		        						// the row is treated as a file name and its extension is
		        						// dropped through getSongWithOutExt.
		        						if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
		        							search.putExtra(SearchManager.QUERY, mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
		        						} else {
		        							search.putExtra(SearchManager.QUERY, SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)));
		        						}
		        					} else {
				        				if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
				        					// Outside modes 1 and 6, the remembered artist is
				        					// prefixed to narrow the search. An empty artist still
				        					// leaves the leading space.
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
				        				} else {
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)));
				        				}
		        					}
		            	   		} else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Song Lyrics.")) {
		        					if ((mNavigationMode == 1) || (mNavigationMode == 6)) {
		        						if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
		        							// The same query as Song, with " lyrics" appended. For
		        							// example, "T" becomes "T lyrics".
		        							search.putExtra(SearchManager.QUERY, mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex) + " lyrics");
		        						} else {
		        							search.putExtra(SearchManager.QUERY, SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)) + " lyrics");
		        						}
		        					} else {
				        				if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex) + " lyrics");
				        				} else {
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)) + " lyrics");
				        				}
		        					}
		            	   		}

		            	   		// This is reached even if no label matched, and then the web
		            	   		// search intent is started without a query.
		            	   		startActivity(search);
		            	   	}
		            	   } catch (Exception e) {
		       				// The click runs after this method has returned, so it needs its own
		       				// catch. The outer try does not cover it.
		       				showErrorDialog(e, "showInternetSearchDialog");
		            	   }
		               }
		        });
			AlertDialog internetDialog = builder.create();
			// The key listener keeps player control keys working while the dialog is open.
			internetDialog.setOnKeyListener(new PlayerControlKeyListener(internetDialog));
			internetDialog.show();
		}
		} catch (Exception e) {
			showErrorDialog(e, "showInternetSearchDialog");
  	   }
	}

	/**
	 * Lists only the add options that the current LAN or FTP listing supports. Each choice starts
	 * the add right away, with no location prompt.
	 */
	public void showAddToPlaylistDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Add to Playlist...");
			builder.setCancelable(true);

			final LinkedList<String> lstItems = new LinkedList<String>();
			// mFTPNetworkMode selects which adapter is consulted. The other adapter is ignored
			// even if it is not null.
			if (((mFTPNetworkMode == false) && (mLANArrayAdapter.checkSelectedIsDirectoryOrSong())) ||
					((mFTPNetworkMode == true) && (mFTPArrayAdapter.checkSelectedIsDirectoryOrSong()))) {
				lstItems.add("Selected.");
			}
			// Each option appears only when its adapter is present and reports matching content.
			// If none qualify, the dialog shows a title with no entries.
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasSongs()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasSongs())))) {
				lstItems.add("All Songs.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFolders())))) {
				lstItems.add("All Folders.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasSongsAndFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasSongsAndFolders())))) {
				lstItems.add("All Songs & Folders.");
			}
			
			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int pSelectedIndex) {
	            	   try {
	            		   if ((pSelectedIndex >= 0) && (pSelectedIndex < lstItems.size())) {
	            			   if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Selected.")) {
	               					// The mode and the adapter are checked again at click time.
	               					// The static mode flag can change between showing the dialog
	               					// and the click.
	               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
	               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
	               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
	               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
	               					}
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Songs.")) {
               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
               					}
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Folders.")) {
               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
               					}
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Songs & Folders.")) {
               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL);
               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL);
               					}
	            			   }
	            		   }
	            	   } catch (Exception e) {
		       				showErrorDialog(e, "showAddToPlaylistDialog");
	            	   }
	               }
	        });
			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog.setOnKeyListener(new PlayerControlKeyListener(addToPlaylistDialog));
			addToPlaylistDialog.show();
		} catch (Exception e) {
			showErrorDialog(e, "showAddToPlaylistDialog");
  	   }
	}

	/**
	 * Asks where downloaded entries should go, then carries pMode through to the folder browser or
	 * to processDownloadRequest.
	 */
	public void showDownloadToPlaylistLocationDialog(final NetworkPlaylistAddDownloadMode pMode) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Select Download Location...");
			builder.setCancelable(true);

			final NetworkPlaylistAddDownloadMode selectionMode = pMode;
			final LinkedList<String> lstItems = new LinkedList<String>();
	        // Specify Location is always added first, so it is always position 0.
	        lstItems.add("Specify Location...");
	        // Default Location exists only when a default download folder is stored, so position 1
	        // means that choice.
	        if (NAPPreferences.hasDefaultDownload(mContext)) {
                lstItems.add("Default Location.");
	        }

			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int pSelectedIndex) {
	            	   try {
	            	   		// Any position other than 0 is taken as Default Location. This holds
	            	   		// only while the list has at most these two entries.
	            	   		if (pSelectedIndex >= 0) {
	            	   			if (pSelectedIndex == 0) {
	            	   				Intent transferSong = new Intent(mContext, FileBrowserActivity.class);
	            	   				// With an empty StartupPath and RestorePreviousPath set to
	            	   				// true, the browser can reopen at the last folder used.
	            	   				transferSong.putExtra("StartupPath", "");
	            	   				// The network song filter preference picks Filter 0 or Filter
	            	   				// 3 for the browser.
	            	   				if (NAPPreferences.getNetworkSongFilterMode(mContext)) {
	            	   					transferSong.putExtra("Filter", 0);
	            	   	            } else {
	            	   	            	transferSong.putExtra("Filter", 3);
	            	   	            }
	            	   				transferSong.putExtra("SelectMode", 0);
	            	   				transferSong.putExtra("FileMode", 1);
	            	   				transferSong.putExtra("Title", "Select Destination Folder...");
	            	   				transferSong.putExtra("RestorePreviousPath", true);
	            	   				transferSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
	            	   				// The initial orientation is passed on so the browser can
	            	   				// match this activity.
	            	   				transferSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
	            	   			
	            	   				// the request code tells which download mode was chosen
	            	   				if (selectionMode == NetworkPlaylistAddDownloadMode.ADD_ALL) {
	            	   					startActivityForResult(transferSong, 27);
		            	   			} else if (selectionMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES) {
	            	   					startActivityForResult(transferSong, 28);
		            	   			} else if (selectionMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES) {
	            	   					startActivityForResult(transferSong, 29);
		            	   			} else {
	            	   					startActivityForResult(transferSong, 4);
		            	   			}
            	   			} else {
	            	   				// The stored default location skips the browser and goes
	            	   				// straight to processDownloadRequest with the same mode.
	            	   				processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), selectionMode);
            	   		   }
	            	   	}
	            	   } catch (Exception e) {
		       				showErrorDialog(e, "showDownloadToPlaylistLocationDialog");
	            	   }
	               }
	        });
			AlertDialog downloadToPlaylistDialog = builder.create();
			downloadToPlaylistDialog.setOnKeyListener(new PlayerControlKeyListener(downloadToPlaylistDialog));
			downloadToPlaylistDialog.show();
		} catch (Exception e) {
			showErrorDialog(e, "showDownloadToPlaylistLocationDialog");
  	   }
	}

	/**
	 * First step of a download. The choice made here only opens the location dialog, which then
	 * does the transfer.
	 */
	public void showDownloadToPlaylistDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Download...");
			builder.setCancelable(true);

			final LinkedList<String> lstItems = new LinkedList<String>();
			// This uses the file-based checks (checkSelectedIsDirectoryOrFile, hasFiles and so on)
			// rather than the song-based checks used for adding.
			if (((mFTPNetworkMode == false) && (mLANArrayAdapter.checkSelectedIsDirectoryOrFile())) ||
					((mFTPNetworkMode == true) && (mFTPArrayAdapter.checkSelectedIsDirectoryOrFile()))) {
				lstItems.add("Selected.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFiles()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFiles())))) {
				lstItems.add("All Files.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFolders())))) {
				lstItems.add("All Folders.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFilesAndFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFilesAndFolders())))) {
				lstItems.add("All Files & Folders.");
			}
			
			// Labels are matched case-insensitively against the strings added above. Renaming one
			// side without the other makes that option do nothing.
			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int pSelectedIndex) {
	            	   try {
	            		   if ((pSelectedIndex >= 0) && (pSelectedIndex < lstItems.size())) {
	            			   if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Selected.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Files.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Folders.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Files & Folders.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_ALL);
	            			   }
	            		   }
	            	   } catch (Exception e) {
		       				showErrorDialog(e, "showDownloadToPlaylistDialog");
	            	   }
	               }
	        });
			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog.setOnKeyListener(new PlayerControlKeyListener(addToPlaylistDialog));
			addToPlaylistDialog.show();
		} catch (Exception e) {
			showErrorDialog(e, "showDownloadToPlaylistDialog");
	   }
	}
    
    //Routine to show the shortcuts dialog leading to the option screens
    public void showMainOptionsDialog ()
    {
       try
       {
          //Create a new dialog builder
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
                       
          //Set the Dialog Title
          builder.setTitle("Shortcuts...");
          
          //Make the dialog cancellable
          builder.setCancelable(true);
          
          //Define a list to show the shortcut options
          final LinkedList<String> lstItems = new LinkedList<String>();
          lstItems.add("Help.");
          lstItems.add("General Options.");
          lstItems.add("Playlist Options."); 
          lstItems.add("Streaming Options.");
          lstItems.add("Network Options.");
          lstItems.add("LAN Options.");
          lstItems.add("FTP Options.");
          lstItems.add("Network Favourites.");
          lstItems.add("Sync Network Folders.");

          android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
          {
           public void onClick(DialogInterface dialog, int pSelectedIndex)
           {
             try
             {
                 // This guards lstItems.get against an out-of-range index.
                 if (pSelectedIndex >= 0 && pSelectedIndex < lstItems.size())
                 {
                   // Choices are matched by their text, so any label added to lstItems needs a
                   // branch here with identical wording to do anything.
                   if (lstItems.get(pSelectedIndex).equalsIgnoreCase("General Options."))
                   {
                     Intent newGOIntent = new Intent(mContext, GeneralOptionsActivity.class); 
                     newGOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     // Each options screen is started with its own request code so that its result
                     // can be told apart when it returns.
                     startActivityForResult(newGOIntent, 14);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Playlist Options."))
                   {
                     Intent newPOIntent = new Intent(mContext, PlaylistOptionsActivity.class); 
                     newPOIntent.putExtra("PLAYLIST_MODE", mPlaylistMode);
                     newPOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newPOIntent, 20);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Streaming Options."))
                   {
                     Intent newSOIntent = new Intent(mContext, StreamingOptionsActivity.class);
                     newSOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newSOIntent, 15);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Network Options."))
                   {
                     Intent newNOIntent = new Intent(mContext, NetworkOptionsActivity.class);
                     newNOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newNOIntent, 21);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Transfer Mode."))
                   {
                	 showTransferModeDialog();
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("LAN Options."))
                   {
                      Intent newLOIntent = new Intent(mContext, LANOptionsActivity.class);
                      newLOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                      startActivityForResult(newLOIntent, 25);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("FTP Options."))
                   {
                     Intent newFOIntent = new Intent(mContext, FTPOptionsActivity.class);
                     newFOIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newFOIntent, 16);
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Network Favourites."))
                   {
                     Intent newSPIntent = new Intent(mContext, ServerProfileActivity.class);
                     newSPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newSPIntent, 17);  
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Sync Network Folders."))
                   {
                     Intent newSYPIntent = new Intent(mContext, SynchronizationProfileActivity.class);
                     newSYPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     startActivityForResult(newSYPIntent, 18);  
                   }
                   else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Help."))
                   {
                     Intent startHelp = new Intent(mContext, HelpActivity.class);
                     startHelp.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                     // Help is started without expecting a result.
                     startActivity(startHelp);
                   }
                 }
                 // The dialog is cancelled even when the index was out of range.
                 dialog.cancel();
             }
             catch(Exception ex)
             {
               showErrorDialog(ex, "showMainOptionsDialog");
             }
            }
          };

          //Set the list items
          builder.setItems(lstItems.toArray(new String[lstItems.size()]), listener);
                       
          //Create an actual dialog instance
          final AlertDialog optionsDialog = builder.create();
          // The key listener is attached before show, so player control keys keep working while
          // the dialog is open.
          optionsDialog.setOnKeyListener(new PlayerControlKeyListener(optionsDialog));          
          //Show the dialog to the user
          optionsDialog.show();
       }
       catch(Exception ex)
       {
         showErrorDialog(ex, "showMainOptionsDialog"); 
       }
    }
    
    /**
     * This shows the navigation choices and sends the chosen change to PlayerManager as a service
     * request.
     */
    public void showPlaylistNavigationModeDialog ()
    {
       try
       {
         //Create a new dialog builder
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
                       
         //Set the Dialog Title
         builder.setTitle("Select Playlist Navigation...");

         //Make the dialog cancellable
         builder.setCancelable(true);

         //Define a list to show the navigation options
         final LinkedList<String> lstItems = new LinkedList<String>();
         // Navigation modes 3, 4 and 5 offer only the album-screen view choices. Every other mode
         // offers the top-level navigation lists.
         if (mNavigationMode == 3 || mNavigationMode == 5 || mNavigationMode == 4)
         {
           lstItems.add("Artist Songs.");
           lstItems.add("Albums.");
         }
         else
         {
           //For all other cases add the normal navigation options
           lstItems.add("Song List.");
          lstItems.add("Artists.");  
          lstItems.add("Genres.");
          lstItems.add("Years.");
         }
       
         android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
         {
      
          public void onClick(DialogInterface dialog, int pSelectedIndex) 
          {
            try
            {
               // Indexes outside the list are ignored, and no request is sent for them.
               if (pSelectedIndex >= 0 && pSelectedIndex < lstItems.size())
               {
                 Intent navIntent = new Intent(mContext, PlayerManager.class);
                 // This is the default action, and each recognised choice below replaces it.
                 navIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
            
                 if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Artist Songs."))
                 {
                   // The artist-songs preference is saved before the request is sent, so the
                   // stored setting matches the mode asked for.
                   NAPPreferences.setArtistSongsPerference(mContext, true);
                   navIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE"); // Special request used to change viewing mode of album selection screen
                   // Value 3 requests the artist-songs view and value 4 requests the albums view.
                   // These are the same numbers as the navigation modes checked when the list was
                   // built.
                   navIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 3);
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode());
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Albums."))
                 {
                   NAPPreferences.setArtistSongsPerference(mContext, false);
                   navIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE"); // Special request used to change viewing mode of album selection screen
                   navIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 4);
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Song List."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   // The song list request uses 6 when the alphabetical preference is on and 1
                   // otherwise.
                   if (NAPPreferences.getAlphabeticalSongList(mContext))
                   {
                     navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 6);   
                   }
                   else
                   {
                     navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 1);
                   }
                   // Empty selections request the list unfiltered.
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);   
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationSongListMode());  
                   // The remembered artist and album are cleared, so a later restore does not
                   // reapply a selection from the previous navigation.
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = ""; 
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Artists."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 2);
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistMode());
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = "";
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Genres."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 7);
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationGenreMode());
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = "";
                 }
                 else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Years."))
                 {
                   navIntent.setAction("REQUEST_NAVIGATION_CHANGE");
                   navIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 9);
                   navIntent.putExtra("NAVIGATION_SELECTION", "");
                   navIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
                   startService(navIntent);
                   mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationYearMode());
                   mPreviousArtistSelection = "";
                   mPreviousAlbumSelection = "";
                 }

                 startService(navIntent);
               }
            }
            catch(Exception ex)
            {
             showErrorDialog(ex, "showPlaylistNavigationModeDialog");   
            }
           }
          };

          //Set the list items
          builder.setItems(lstItems.toArray(new String[lstItems.size()]), listener);
                       
          //Create an actual dialog instance
          final AlertDialog navigationDialog = builder.create();
          // The key listener is attached before show, so player control keys keep working while
          // this dialog is open.
          navigationDialog.setOnKeyListener(new PlayerControlKeyListener(navigationDialog)); 
          //Show the dialog to the user
          navigationDialog.show();
       }
       catch(Exception ex)
       {
         showErrorDialog(ex, "showPlaylistNavigationModeDialog");  
       }
    }
    
    /**
     * This lets the user pick whether transfers resume or overwrite, with the current stored mode
     * preselected.
     */
    public void showTransferModeDialog ()
    {
    	try
    	{
		   //Create a new dialog builder
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		                
		   //Set the Dialog Title
		   builder.setTitle("Transfer Mode.");
		                
		   //Make the dialog cancellable
		   builder.setCancelable(true);
		   
		   //Define the item you want to be selected by default
		   int currentMode = NAPPreferences.getTransferMode(mContext);
           // setSingleChoiceItems takes an index into the two-entry array below, so the stored
           // mode is clamped to 0..1 before use. For example, a stored 2 becomes 1 and a stored -1
           // becomes 0.
           if (currentMode > 1)
           {
        	  currentMode = 1;
           }
           else if (currentMode < 0)
           {
        	  currentMode = 0;
           }
		       
		   //Define a list to show the transfer mode options
		   final String[] lstStrings = {"Resume All", "Overwrite All"};
		                
		   android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
		   {
		      
		        public void onClick(DialogInterface dialog, int pSelectedIndex) 
		        {
		          try
		          {
		             // Index 0 stores mode 0, and any other non-negative index stores mode 1.
		             if (pSelectedIndex >= 0)
		             {
		               if (pSelectedIndex == 0)
		               {
		            	  NAPPreferences.setTransferMode(mContext, 0);
		               }
		               else
		               {
		            	  NAPPreferences.setTransferMode(mContext, 1);
		               }
		             }
		             // The dialog closes as soon as a choice is made, so one tap both selects and
		             // confirms.
		             dialog.cancel();
		          }
		          catch(Exception ex)
		          {
		        	showErrorDialog(ex, "showTransferModeDialog");
		          }
		        }
		   };

		   //Set the single choice setting                
		   builder.setSingleChoiceItems(lstStrings, currentMode, listener);
		                
		   //Create an actual dialog instance
		   final AlertDialog transferDialog = builder.create();
		   transferDialog.setOnKeyListener(new PlayerControlKeyListener(transferDialog));
		   
		   //Show the dialog to the user
		   transferDialog.show();
        }
        catch(Exception ex)
        {
          showErrorDialog(ex, "showTransferModeDialog");	
        }
    }
    
    /**
     * This lists the stored failed transfers once and then clears them.
     */
    public void showTransfersFailedDialog ()
    {
    	try
    	{
		   //Create a new dialog builder
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		                
		   //Set the Dialog Title
		   builder.setTitle("These Transfers Failed: "); 
		         
		   //Make the dialog cancellable
		   builder.setCancelable(true);
		   
		   //Get the failed transfers
		   List<String> lstFailed = NAPPreferences.getTransferFailedTransfers(mContext, true);
		   int i = 0;
		   // Failed transfers come back as alternating file/error pairs. Step by two and stop
		   // before the last index so that get(i + 1) stays in range. An empty list gives size - 1
		   // = -1 and the loop never runs. With 5 entries, i is 0 and then 2, and the unpaired
		   // entry at index 4 keeps its text without a prefix.
		   for (i=0;i<(lstFailed.size() - 1);i+=2)
		   {
			   lstFailed.set(i, "File: " + lstFailed.get(i));
			   lstFailed.set(i + 1, "Error: " + lstFailed.get(i + 1));
		   }
                       
		   android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener()
		   {
		      
		        public void onClick(DialogInterface dialog, int pSelectedIndex) 
		        {
		        	//Nothing to do. Just close the dialog
		             dialog.cancel();
		        }
		   };

		   //Set the list items
		   builder.setItems(lstFailed.toArray(new String[lstFailed.size()]), listener);
		                
		   //Create an actual dialog instance
		   final AlertDialog transferDialog = builder.create();
		   transferDialog.setOnKeyListener(new PlayerControlKeyListener(transferDialog)); 
		   
		   //Show the dialog to the user
		   transferDialog.show();
		   
		   // The stored failures are cleared only after the dialog is built from its own array, so
		   // the list shown is not affected.
		   NAPPreferences.setTransferFailedTransfers(mContext, "");
		}
		catch(Exception ex)
		{
		  showErrorDialog(ex, "showTransfersFailedDialog");	
		}
    }
    
    //Routine to launch the resolution of a resolvable connection error
    public static void startChromecastResolution (ConnectionResult pResult)
    {
    	// mActivity is static and this method is static, so it can be called without an activity
    	// instance. The lock keeps the activity reference and the destroying flag from changing
    	// between the check and the launch.
    	mActivityLock.lock();
    	try
    	{
    		// A null result, no current activity, or an activity that is being torn down only logs
    		// the problem. No resolution is started in these cases.
    		if (mActivity != null && !mDestroyingSelf && pResult != null)
    		{
    			// The resolution result comes back to the activity under request code 24.
    			pResult.startResolutionForResult(mActivity, 24);
    		}
    		else
		    {
		    	Log.e("NAP", "Unable to launch resolvable error.");
		    }
    	}
    	catch (Exception ex)
    	{
    		Log.e("NAP", ex.getMessage() + ". Source: startChromecastResolution");	
    	}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
    
    /**
     * This does the same as the ConnectionResult overload, but for a Status that carries its own
     * resolution.
     */
    public static void startChromecastResolution (Status pStatus)
    {
    	mActivityLock.lock();
    	try
    	{
    		if (mActivity != null && !mDestroyingSelf && pStatus != null)
    		{
    			pStatus.startResolutionForResult(mActivity, 24);
    		}
    		else
		    {
		    	Log.e("NAP", "Unable to launch resolvable error.");
		    }
    	}
    	catch (Exception ex)
    	{
    		Log.e("NAP", ex.getMessage() + ". Source: startChromecastResolution");	
    	}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
   
    /**
     * This shows the upgrade offer, with a button that opens the store listing.
     */
    public void showNAPProDialog ()
    {
      // The dialog is built on mActivity under the same lock rather than on this instance. It is
      // shown only while that activity is set and not being destroyed.
      mActivityLock.lock();
      try
      {
        if (mActivity != null && !mDestroyingSelf)
        {
          AlertDialog napProDialog = new AlertDialog.Builder(mActivity).create();
          napProDialog.setTitle("NAP Pro");
          napProDialog.setIcon(R.drawable.icon); 
          napProDialog.setOnKeyListener(new PlayerControlKeyListener(napProDialog));
          napProDialog.setMessage("NAP now has an Ad Free version available for purchase from the Play Store. This version also features streaming/downloading over HTTP, a web browser, transfer resuming, and downloading without the interface running.");
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_POSITIVE, "View Play Store", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.zenvavex.nappro"));
            startActivity(intent);
            dialog.cancel();
          }
          });
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
          });       
          napProDialog.show();
        }
      }
      catch (Exception ex)
      {
    	Log.e("NAP", ex.getMessage() + ". Source: showNAPProDialog");  
      }
      finally
      {
    	mActivityLock.unlock();  
      }
    }
   
    /**
     * This tells the user that HTTP streaming needs the other edition, plays the error sound, and
     * offers the store listing.
     */
    public void showHTTPRequiresNAPProDialog ()
    {
      mActivityLock.lock();
      try
      {
        if (mActivity != null && !mDestroyingSelf)
        {
          AlertDialog napProDialog = new AlertDialog.Builder(mActivity).create();
          napProDialog.setTitle("Requires NAP Pro");
          napProDialog.setIcon(android.R.drawable.ic_dialog_alert); 
          napProDialog.setOnKeyListener(new PlayerControlKeyListener(napProDialog));
          napProDialog.setMessage("HTTP Streaming is only available in NAP Pro, which can be purchased from the Play Store. It's Ads free and also features a Web Browser, transfer resuming, and downloading without the interface running.");
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_POSITIVE, "View Play Store", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + "com.zenvavex.nappro"));
            startActivity(intent);
            dialog.cancel();
          }
          });
          napProDialog.setCancelable(true);
          napProDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", 
          new DialogInterface.OnClickListener()
          {
          public void onClick(DialogInterface dialog, int id)
          {
            dialog.cancel();
          }
          });       
         // The sound is played inside its own try block, so a playback failure is logged and the
         // dialog below is still shown.
         try
             {
               // The error sound plays only when the player exists and the user preference allows
               // it.
               if (mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(mContext)) 
               {
                 // The player is rewound first, so a sound that has already played starts again
                 // from the beginning.
                 mErrorSoundFX.seekTo(0);
                 if (mContext != null) 
                 {
                    // The stored volume is on a 0..100 scale and MediaPlayer expects 0.0..1.0. For
                    // example, 75 becomes 0.75 on both channels.
                    mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext) / 100f, NAPPreferences.getVolume(mContext) / 100f);
                 }
                 mErrorSoundFX.start();
               }
             }
             catch(Exception ex)
             {
               Log.e("NAP", "Failed to play Error SoundFX: " + ex.getMessage());
             }
          napProDialog.show();
        }
       }
       catch (Exception ex)
       {
         Log.e("NAP", ex.getMessage() + ". Source: showHTTPRequiresNAPProDialog");  
       }
       finally
       {
         mActivityLock.unlock();  
       }
    }

	public static void showErrorDialog(Exception pEx, String pSource)
    {
	    mActivityLock.lock();

	    try
        {
            if (mActivity != null && !mDestroyingSelf)
            {
                AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
                errorDialog.setTitle("Error");

                errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
                errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

                String errorMessage = "";

                if (pEx.getMessage() != null && !pEx.getMessage().equalsIgnoreCase(""))
                {
                    errorMessage = pEx.getMessage();
                }
                else
                {
                    errorMessage = pEx.getClass().getName();
                }

                if (errorMessage.contains("timedout") || errorMessage.contains("timed out") || errorMessage.contains("timeout") || errorMessage.contains("time out"))
                {
                    int startFileName = errorMessage.indexOf("filename=");
                    int endFileName = errorMessage.lastIndexOf("]");

                    if (startFileName != -1 && endFileName != -1)
                    {
                        errorMessage = "Network timed out accessing: " + errorMessage.substring(startFileName + 9, endFileName);
                    }
                    else
                    {
                        errorMessage = "Network timed out accessing the current address.";
                    }
                }

                if (pSource != "" && pSource != null)
                {
                	errorMessage += "\nSource: " + pSource;
                }

            	errorDialog.setMessage(errorMessage);

                errorDialog.setCancelable(true);
                errorDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                	@Override
                    public void onClick(DialogInterface dialog, int id)
                	{
                		dialog.cancel();
                	}
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                	@Override
                	public void onDismiss(DialogInterface dialog)
                	{
                		mDialogCount--;
                	}
                });
                Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);

                boolean shouldShowError = false;

                // Limit the number of error dialogs open at once
                if (mDialogCount <= DialogManagerGeneral.MAX_DIALOG_COUNT)
                {
                	mDialogCount++;
                	shouldShowError = true;
                }

                if (shouldShowError)
                {
                    try
                    {
                        if (mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(mContext))
                        {
                        	mErrorSoundFX.seekTo(0);

                            if (mContext != null)
                            {
                            	mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext)/100F, NAPPreferences.getVolume(mContext)/100F);
                            }

                            mErrorSoundFX.start();
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("NAP", "Failed to play Error SoundFX: " + ex.getMessage());
                    }

                	errorDialog.show();
                }
            }
            else
            {
            	Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);
            }
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);
        }
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }

	public static void showErrorDialog(String pMessage, String pSource)
    {
        mActivityLock.lock();

	    try
        {
            if (mActivity != null && !mDestroyingSelf)
            {
                AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
                errorDialog.setTitle("Error");
                errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
                errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

                if (pMessage.contains("timedout") || pMessage.contains("timed out") || pMessage.contains("timeout") || pMessage.contains("time out"))
                {
                    int startFileName = pMessage.indexOf("filename=");
                    int endFileName = pMessage.lastIndexOf("]");

                    if (startFileName != -1 && endFileName != -1)
                    {
                        pMessage = "Network timed out accessing: " + pMessage.substring(startFileName + 9, endFileName);
                    }
                    else
                    {
                        pMessage = "Network timed out accessing the current address.";
                    }
                }

                if (pSource != null && pSource != "" && !pSource.trim().equalsIgnoreCase(""))
                {
                	errorDialog.setMessage(pMessage + "\nSource: " + pSource);
                }
                else
                {
                	errorDialog.setMessage(pMessage);
                }

                errorDialog.setCancelable(true);
                errorDialog.setButton("OK", new DialogInterface.OnClickListener()
                {
                	@Override
                    public void onClick(DialogInterface dialog, int id)
                	{
                		dialog.cancel();
                	}
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                	@Override
                	public void onDismiss(DialogInterface dialog)
                	{
                		mDialogCount--;
                	}
                });

                Log.e("NAP", pMessage + ". Source: " + pSource);

                boolean shouldShowError = false;

                // Limit the number of error dialogs open at once
                if (mDialogCount <= DialogManagerGeneral.MAX_DIALOG_COUNT)
                {
                	mDialogCount++;
                	shouldShowError = true;
                }

                if (shouldShowError)
                {
                    try
                    {
                        if (mErrorSoundFX != null && NAPPreferences.getPlayErrorSound(mContext))
                        {
                            if (mContext != null)
                            {
                            	mErrorSoundFX.setVolume(NAPPreferences.getVolume(mContext)/100F, NAPPreferences.getVolume(mContext)/100F);

                            }

                        	mErrorSoundFX.seekTo(0);
                            mErrorSoundFX.start();
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("NAP", "Failed to play Error SoundFX: " + ex.getMessage());
                    }

                	errorDialog.show();
                }
            }
            else
            {
            	Log.e("NAP", pMessage + ". Source: " + pSource);
            }
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pMessage + ". Source: " + pSource);
        }
        finally
        {
            mActivityLock.unlock();
        }
    }

    public void showDialogWithExit(String pMessage, String pTitle)
    {
	    try
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.cancel();
            }

            AlertDialog errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

            errorDialog.setTitle(pTitle);
            errorDialog.setMessage(pMessage);
            errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

            errorDialog.setCancelable(true);

            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (mActivity != null)
                    {
                        mActivity.finish();
                    }
                }
            });

            errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    if (mActivity != null)
                    {
                        mActivity.finish();
                    }
                }
            });

            errorDialog.show();
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pMessage + ". Source: showDialogWithExit");
        }
    }

    public void showDialog(String pMessage, String pTitle)
    {
	    try
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.cancel();
            }

            AlertDialog errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));

            errorDialog.setTitle(pTitle);
            errorDialog.setMessage(pMessage);
            errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

            errorDialog.setCancelable(true);

            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

            errorDialog.show();
        }
        catch (Exception ex)
        {
        	Log.e("NAP", pMessage + ". Source: showDialog");
        }
    }

    private class AddAllLocalSongTask
        extends AsyncTask<Void, Void, List<String>>
    {
        protected void hideNetworkBusy()
        {
            if (mHandler != null)
            {
                Message newMessage = mHandler.obtainMessage();

                newMessage.obj = (Boolean)false;
                // Update the network busy indicator
                newMessage.what = 35222;

                mHandler.sendMessage(newMessage);
            }
        }

        @Override
        protected List<String> doInBackground(Void... pParams)
        {
            List<String> songs = null;

            try
            {
                if (!mCancelLocalSongsTask)
                {
                    songs = SongLoader.getAllSongFiles(true);
                }

                if (mCancelLocalSongsTask)
                {
                    songs = new LinkedList<String>();
                }
            }
            catch (Exception ex)
            {
                Log.e("NAP", ex.getMessage());

                if (mHandler != null)
                {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    // Show an error dialog for the exception
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                hideNetworkBusy();

                songs = new LinkedList<String>();
            }

            return songs;
        }

        @Override
        protected void onPostExecute(final List<String> pResult)
        {
            if (pResult != null && pResult.size() != 0)
            {
                try
                {
                    Intent newIntent = new Intent(mActivity, PlayerManager.class);
                    newIntent.setAction("ADD_SONGS_PLAYLIST_EMPTY");

                    newIntent.putExtra("ADD_SONGS_PLAYLIST_EMPTY", pResult.toArray(new String[pResult.size()]));

                    mActivity.startService(newIntent);
                }
                catch (Exception e)
                {
                    showErrorDialog(e, "AddAllLocalSongTask - onPostExecute");
                }
            }

            if (mProgressDialog != null)
            {
                mProgressDialog.cancel();
            }
        }
    }

    private class AddFTPNetworkSongTask
        extends AsyncTask<AddFTPNetworkSongsHolder, String, List<String>>
    {
        private int mInitialSongCount = 0;
        private String mFTPDetails = "";
        private SongTagDatabase mNAPTagDatabase = new SongTagDatabase(mContext);
        private final String TEMP_TAG_FILE_WITHOUT_EXT = FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(mContext), "/temp_network_tag.");

        protected void hideNetworkBusy()
        {
            if (mHandler != null)
            {
                Message newMessage = mHandler.obtainMessage();

                newMessage.obj = (Boolean)false;
                // Update the network busy indicator
                newMessage.what = 35222;

                mHandler.sendMessage(newMessage);
            }
        }

        private void sendSongs(List<String> pSongs, boolean pFlush, boolean pFinalFlush)
        {
            if (pSongs.size() > 150 || (pFlush && pSongs.size() > 0))
            {
                for (int i = 0; i < pSongs.size(); i++)
                {
                    pSongs.set(i, pSongs.get(i) + mFTPDetails);

                    if (!pSongs.get(i).startsWith("[|ftp|]"))
                    {
                        pSongs.set(i, "[|ftp|]" + pSongs.get(i));
                    }
                }

                Intent newIntent = new Intent(mActivity, PlayerManager.class);
                newIntent.setAction("ADD_SONGS_NO_UPDATE_NO_TAGS");

                newIntent.putExtra("ADD_SONGS_NO_UPDATE_NO_TAGS", pSongs.toArray(new String[pSongs.size()]));

                if (pFinalFlush)
                {
                    newIntent.putExtra("ADD_SONGS_REFRESH_ALL_TAGS", true);
                    newIntent.putExtra("ADD_SONGS_REFRESH_TAGS_START_INDEX", mInitialSongCount);
                }

                mActivity.startService(newIntent);

                pSongs.clear();
            }
        }

        private void processFTPException(FTPClient pClient, FTPException ex)
        {
            Log.e("NAP", ex.getMessage());

            if (mHandler != null)
            {
                Message newMessage = mHandler.obtainMessage();

                if (ex.getMessage().equalsIgnoreCase("Login authentication failed") ||
                    ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("login") ||
                    ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("log in"))
                {
                    newMessage.obj = "Login authentication failed while adding network songs.";
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }
                else if (ex.getMessage().equalsIgnoreCase("Socket is not connected"))
                {
                    newMessage.obj = "Timed out trying to connect to FTP Server.";
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }
                else if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("timeout") || ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("broken pipe"))
                {
                    newMessage.obj = "The FTP Connection has timed out.";
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }
                else
                {
                    newMessage.obj = ex.getMessage();
                    newMessage.what = 35217;

                    mHandler.sendMessage(newMessage);
                }

                if (pClient != null)
                {
                    try
                    {
                        pClient.disconnect(false);
                    }
                    catch (Exception ex2)
                    {
                        // Nothing to do here
                    }
                }
            }
        }

        protected void downloadTags(FTPClient pCurrentClient, String pPath, String pFileName)
        {
            try
            {
                if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) || NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
                {
                    String songPathWithLogin = pPath + mFTPDetails;

                    if (!songPathWithLogin.startsWith("[|ftp|]"))
                    {
                        songPathWithLogin = "[|ftp|]" + songPathWithLogin;
                    }

                    if (!mNAPTagDatabase.isOpen())
                    {
                        mNAPTagDatabase.open();
                    }

                    if (!NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
                    {
                        Cursor napDB = mNAPTagDatabase.runQuery(new String[]{"Title"}, "Path = ?", new String[]{songPathWithLogin}, "", "", "");

                        if (napDB != null)
                        {
                            if (napDB.getCount() > 0)
                            {
                                napDB.close();

                                return;
                            }
                            else
                            {
                                napDB.close();
                            }
                        }
                    }

                    publishProgress(pFileName);

                    String tempTagFile = TEMP_TAG_FILE_WITHOUT_EXT + FileUtils.getFileExtension(pPath);

                    try
                    {
                        (new File(TEMP_TAG_FILE_WITHOUT_EXT)).mkdirs();

                        File newFile = new File(tempTagFile);
                        newFile.createNewFile();

                        if (newFile.exists() && newFile.canWrite())
                        {
                            Log.i("NAP", "Started Downloading for Tags: " + pPath);

                            AddFTPTagsDownloadListener newFTPListener = new AddFTPTagsDownloadListener();
                            newFTPListener.mCurrentFTPClient = pCurrentClient;

                            try
                            {
                                pCurrentClient.download(pFileName, newFile, newFTPListener);
                            }
                            catch (FTPDataTransferException exTrans)
                            {
                                Log.e("NAP", "FTP Download Error: " + exTrans.getMessage());
                            }
                            catch (FTPAbortedException exTrans)
                            {
                                // Expected when the listener aborts the download once enough data for the tags has arrived
                            }

                            SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(tempTagFile, true);

                            if (currentSongTags != null)
                            {
                                ContentValues napUpdateValues = new ContentValues();

                                napUpdateValues.put("Artist", currentSongTags.mArtist);
                                napUpdateValues.put("Title", currentSongTags.mTitle);
                                napUpdateValues.put("Path", songPathWithLogin);
                                napUpdateValues.put("Album", currentSongTags.mAlbum);
                                napUpdateValues.put("Genre", currentSongTags.mGenre);
                                napUpdateValues.put("Year", currentSongTags.mYear);

                                mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, "Path = ?", new String[] { songPathWithLogin });
                            }
                            else
                            {
                                Log.i("NAP", "Failed to Extract Song Tags For: " + pPath);
                            }
                        }
                    }
                    finally
                    {
                        File currentFile = new File(tempTagFile);

                        if (currentFile.exists())
                        {
                            currentFile.delete();
                        }
                    }
                }
            }
            catch (FTPException ex)
            {
                processFTPException(pCurrentClient, ex);
            }
            catch (Exception ex)
            {
                if (mHandler != null)
                {
                    Message newMessage = mHandler.obtainMessage();

                    newMessage.obj = ex;
                    // Show an error dialog for the exception
                    newMessage.what = 35216;

                    mHandler.sendMessage(newMessage);
                }
            }
        }
		
		@Override
		protected void onProgressUpdate(String... pLastDir)
		{				
			String l_obj;
			
			try{
				if(pLastDir.length != 0)
				{
					// Finds the last "/". The next lookup finds the one before it, so only the
					// final path segment is shown. For example, "/a/b/c/" gives "/c/", and "a/b"
					// gives "a/".
					int l_2SlashPos = pLastDir[0].lastIndexOf("/");
					
					if(l_2SlashPos != -1)
					{
						// Show only the last directory segment, including its surrounding slashes
						l_2SlashPos = pLastDir[0].lastIndexOf("/", l_2SlashPos - 1);
						
						if(l_2SlashPos != -1)
							l_obj = pLastDir[0].substring(l_2SlashPos, pLastDir[0].lastIndexOf("/") + 1);
						else
							l_obj = pLastDir[0];
					}
					else
						l_obj = pLastDir[0];
					
					if(mProgressDialog != null)
						mProgressDialog.setMessage("Adding Network Songs. Please wait...\nDiscovering: " + l_obj);
				}
			}catch(Exception e1){
				Log.e("NAP", "AddFTPNetworkSongTask - onProgressUpdate: " + e1.getMessage());
			}
		     
		    super.onProgressUpdate(pLastDir);
		}
		
		protected List<String> discoverDirectory(FTPClient pClient, String pRootPath, String pRemoteDirectory)
		{
			FTPFile[] 						l_Files;
			List<String> 					l_lstFoundFiles = new LinkedList<String>();
			FTPFile							l_FTPFileTemp;
			mLastUserActivity = (new Date()).getTime();
			
			try
			{
				this.publishProgress(pRemoteDirectory);
				
				if(!mCancelAddNetworkSongsTask && pClient.isConnected())
				{
					pClient.changeDirectory(pRemoteDirectory);
					
					l_Files = pClient.list();
					
					if(l_Files != null)
					{
						// Sort the listing by name, ignoring case
						for(int i = 0; i < l_Files.length; i++)
						{
							for(int x = 0; x < l_Files.length; x++)
							{
								// Swaps whenever element i sorts before element x, for every pair
								// with x != i. Each outer pass leaves the largest remaining name
								// at position i, so the listing ends in ascending case-insensitive
								// order. Cost is quadratic in the directory size.
								if(x != i && l_Files[i].getName().compareToIgnoreCase(l_Files[x].getName()) < 0)
								{
									l_FTPFileTemp = l_Files[i];
									l_Files[i] = l_Files[x];
									l_Files[x] = l_FTPFileTemp;
								}
							}
						}
						
						for(int i = 0; i < l_Files.length; i++)
						{
							if(mCancelAddNetworkSongsTask)
								return(l_lstFoundFiles);
							
							try{
								// Directories and links are walked first, depth first, so a
								// subfolder's songs are added before this folder's own files. A
								// failure inside one entry is reported and the loop moves on to
								// the next entry.
								if(l_Files[i].getType() == FTPFile.TYPE_DIRECTORY || l_Files[i].getType() == FTPFile.TYPE_LINK)
								{
									String l_RemoteFileName = pRemoteDirectory;
									
									if(!l_RemoteFileName.endsWith("/"))
										l_RemoteFileName += "/" + l_Files[i].getName();
									else
										l_RemoteFileName += l_Files[i].getName();
									
									// The recursion has no depth limit and keeps no record of
									// visited paths. A link that points back up the tree is
									// followed again until a server error or cancellation stops
									// it.
									discoverDirectory(pClient, pRootPath, l_RemoteFileName);
								}
							}catch(Exception e1){
								Log.e("NAP", e1.getMessage());
								
                            	if(mHandler != null)
                            	{
	                            	Message			l_Message = mHandler.obtainMessage();
	                            	l_Message.obj = "Invalid Network Address.";
	                            	l_Message.what = 0x8991;
	                            	mHandler.sendMessage(l_Message);
                            	}
							}
						}
						
						mLastUserActivity = (new Date()).getTime();
				
						for(int i = 0; i < l_Files.length; i++)
						{
							mLastUserActivity = (new Date()).getTime();
							if(mCancelAddNetworkSongsTask)
								return(l_lstFoundFiles);
							
							try{
								if(l_Files[i].getType() == FTPFile.TYPE_FILE && SongLoader.isSong(l_Files[i].getName()))
								{
									String l_RemoteFileName = pRootPath;
									
									if(!l_RemoteFileName.endsWith("/") && !pRemoteDirectory.startsWith("/"))
										l_RemoteFileName += "/[|RDir|]" + pRemoteDirectory;
									else
										l_RemoteFileName += "[|RDir|]" + pRemoteDirectory;
									
									if(!l_RemoteFileName.endsWith("/"))
										l_RemoteFileName += "/" + l_Files[i].getName();
									else
										l_RemoteFileName += l_Files[i].getName();
									
									l_lstFoundFiles.add(l_RemoteFileName);
									
									downloadTags(pClient, l_RemoteFileName, l_Files[i].getName());
									
									// The list grows with every song found. Each call passes the
									// whole list so far, flagged as not final, so results show up
									// while the walk is still running.
									sendSongs(l_lstFoundFiles, false, false);
								}
							}catch(Exception e1){
								Log.e("NAP", e1.getMessage());
								
                            	if(mHandler != null)
                            	{
	                            	Message			l_Message = mHandler.obtainMessage();
	                            	l_Message.obj = "Invalid Network Address.";
	                            	l_Message.what = 0x8991;
	                            	mHandler.sendMessage(l_Message);
                            	}
							}
						}
						
						// Sent as final once all subfolders and files in this directory are done.
						// The error paths below also send what was found so far as final, so
						// partial results are never lost.
						sendSongs(l_lstFoundFiles, true, false);
					}
				}
			}catch(MalformedURLException e1){
				Log.e("NAP", e1.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = "Invalid Network Address.";
	            	l_Message.what = 0x8991;
	            	mHandler.sendMessage(l_Message);
            	}
            	
            	sendSongs(l_lstFoundFiles, true, false);
			}catch(FTPException ex){
				// The client is passed here, unlike the outer handler in doInBackground, which
				// passes null.
				processFTPException(pClient, ex);
				sendSongs(l_lstFoundFiles, true, false);
			}catch(Exception ex){
				Log.e("NAP", ex.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = ex;
	            	l_Message.what = 0x8990;
	            	mHandler.sendMessage(l_Message);
            	}
            	
            	sendSongs(l_lstFoundFiles, true, false);
			}
			
			return(l_lstFoundFiles);
		}

		@Override
		protected List<String> doInBackground(AddFTPNetworkSongsHolder... pParams)
		{
			List<String> 						l_lstFoundFiles = new LinkedList<String>();
			
			try{
				// With no parameters or no remote service, an empty list is returned.
				// onPostExecute then takes the tag-refresh branch.
				if(pParams.length == 0 || mRemoteNetwork == null)
					return(l_lstFoundFiles); // Nothing we can do now, just complete
				
				if(mPlaylistArrayAdapter != null)
					mInitialSongCount = PlaylistArrayAdapter.mSongCount;
				
				FTPClient l_CurrentFTP = mRemoteNetwork.ftpGetClient();
				
				// The client is only set up and connected when it is not already connected, so an
				// open browsing session is reused.
				if(!l_CurrentFTP.isConnected())
					mRemoteNetwork.ftpSetupAndConnectClient(l_CurrentFTP, RemoteNetworkService.ftpGetLoginDetails(), pParams[0].mRootPath, pParams[0].mRemoteDirectory, pParams[0].mPortNumber);
				
				mFTPDetails = RemoteNetworkService.ftpAddCurrentDetailsForPlaylist(l_CurrentFTP.isPassive(), l_CurrentFTP.getPort());
				
				Log.i("NAP", "Started Adding FTP Network Songs.");
				
				// mRootFiles and mRootFileNames are matched by index. Only the shorter length is
				// walked, so a mismatch silently drops the extra entries.
				for(int idx = 0; idx < pParams[0].mRootFiles.size() && idx < pParams[0].mRootFileNames.size(); idx++)
				{
					if(mCancelAddNetworkSongsTask)
						break;
					
					// Entries whose display name starts with ":?dir?:" or ":?dirlk?:" are folders
					// or folder links. This first pass walks only those, and the second pass
					// handles plain files.
					if(pParams[0].mRootFileNames.get(idx).startsWith(":?dir?:") ||
					   pParams[0].mRootFileNames.get(idx).startsWith(":?dirlk?:"))
					{
						String l_RemoteFileName = pParams[0].mRemoteDirectory;
						
						if(!l_RemoteFileName.endsWith("/"))
							l_RemoteFileName += "/" + pParams[0].mRootFiles.get(idx).getName();
						else
							l_RemoteFileName += pParams[0].mRootFiles.get(idx).getName();
						
						discoverDirectory(l_CurrentFTP, pParams[0].mRootPath, l_RemoteFileName);
					}
				}
				
				mLastUserActivity = (new Date()).getTime();
				
				for(int idx = 0; idx < pParams[0].mRootFiles.size() && idx < pParams[0].mRootFileNames.size(); idx++)
				{
					mLastUserActivity = (new Date()).getTime();
					if(mCancelAddNetworkSongsTask)
						break;
					
					if(!pParams[0].mRootFileNames.get(idx).startsWith(":?dir?:") && !pParams[0].mRootFileNames.get(idx).startsWith(":?dirlk?:"))
					{
						if(SongLoader.isSong(pParams[0].mRootFiles.get(idx).getName()))
						{
							String l_RemoteFileName = pParams[0].mRootPath;
							
							if(!l_RemoteFileName.endsWith("/") && !pParams[0].mRemoteDirectory.startsWith("/"))
								l_RemoteFileName += "/[|RDir|]" + pParams[0].mRemoteDirectory;
							else
								l_RemoteFileName += "[|RDir|]" + pParams[0].mRemoteDirectory;
							
							if(!l_RemoteFileName.endsWith("/"))
								l_RemoteFileName += "/" + pParams[0].mRootFiles.get(idx).getName();
							else
								l_RemoteFileName += pParams[0].mRootFiles.get(idx).getName();
							
							l_lstFoundFiles.add(l_RemoteFileName);
							
							downloadTags(l_CurrentFTP, l_RemoteFileName, pParams[0].mRootFiles.get(idx).getName());
							
							sendSongs(l_lstFoundFiles, false, false);
						}
					}
				}
				
				// An empty result sends nothing here. onPostExecute still runs its own final send
				// or tag refresh.
				if(l_lstFoundFiles.size() > 0)
				{
					sendSongs(l_lstFoundFiles, true, true);
				}
				
				Thread.currentThread();
				// Short pause after the final send, before the task completes.
				Thread.sleep(200);
				
				Log.i("NAP", "Finished Adding FTP Network Songs.");
			}catch(FTPIllegalReplyException ftpEx){
				Log.e("NAP", ftpEx.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = ftpEx;
	            	l_Message.what = 0x8990;
	            	mHandler.sendMessage(l_Message);
            	}
            	
            	// Hide the network busy indicator at this point
            	hideNetworkBusy();
            	
            	sendSongs(l_lstFoundFiles, true, false);
			}catch(FTPException ftpEx){
				// Null is passed as the client because the failure may have come from connecting.
				processFTPException(null, ftpEx);
				
            	// Hide the network busy indicator at this point
            	hideNetworkBusy();
            	
            	sendSongs(l_lstFoundFiles, true, false);
        	}catch(Exception ex){
				Log.e("NAP", ex.getMessage());
				
            	if(mHandler != null)
            	{
	            	Message			l_Message = mHandler.obtainMessage();
	            	l_Message.obj = ex;
	            	l_Message.what = 0x8990;
	            	mHandler.sendMessage(l_Message);
            	}
	            	
            	// Hide the network busy indicator at this point
            	hideNetworkBusy();
            	
            	sendSongs(l_lstFoundFiles, true, false);
        	}
			
			return(l_lstFoundFiles);
		}
		
		@Override
		protected void onPostExecute(List<String> pResult)
		{	
			// The tag database is created with the task and closed here on the UI thread once the
			// work is done.
			if(mNAPTagDatabase.isOpen())
				mNAPTagDatabase.close();
			
			// Reconnects the browsing view to the path it was showing, so the FTP list adapter is
			// current again after the add.
			if(mRemoteNetwork != null && mFTPArrayAdapter != null)
				mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
			
			// Songs found means one more final send. Otherwise the player service is asked for a
			// tag refresh, with the earlier song count only when it was above zero.
			if(pResult != null && pResult.size() > 0)
			{
				sendSongs(pResult, true, true);
			}
			else
			{
				// The lock guards mActivity, a static that other code may clear, while the service
				// intent is built and started.
				mActivityLock.lock();
				
				try{
					if(mActivity != null)
					{
						Intent					l_NewTagIntent = new Intent(mActivity, PlayerManager.class);
						l_NewTagIntent.setAction("REQUEST_PLAYLIST_TAG_REFRESH");
						
						if(mPlaylistArrayAdapter != null && mInitialSongCount > 0)
							l_NewTagIntent.putExtra("REQUEST_PLAYLIST_TAG_REFRESH", mInitialSongCount);
						
						mActivity.startService(l_NewTagIntent);
					}
				}catch(Exception e1){
					showErrorDialog(e1, "AddFTPNetworkSongTask - onPostExecute");
				}finally{
					mActivityLock.unlock();
				}
			}
			
			if(pResult != null)
				pResult.size();
			
			if(mProgressDialog != null)
				mProgressDialog.cancel();
		}
    }

    public class AddFTPTagsDownloadListener
        implements FTPDataTransferListener
    {
        private long mTotalBytesTransferred = 0;
        /**
         * Read once when the listener is created. It is the number of bytes to fetch per file
         * before the transfer is stopped.
         */
        private final long TAG_DOWNLOAD_LIMIT = NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);

        public FTPClient mCurrentFTPClient = null;

        @Override
        public void started()
        {
        }

        @Override
        public void transferred(int length)
        {
            // The running total is never reset, so each file's download needs its own listener
            // instance.
            mTotalBytesTransferred += length;

            try
            {
                // Only the start of the file is needed for the tags
                if (mTotalBytesTransferred >= TAG_DOWNLOAD_LIMIT || mCancelAddNetworkSongsTask)
                {
                    if (mCurrentFTPClient != null)
                    {
                        mCurrentFTPClient.abortCurrentDataTransfer(true);
                    }
                }
            }
            catch (Exception ex)
            {
                // Nothing to do here
            }
        }

        @Override
        public void completed()
        {
        }

        @Override
        public void aborted()
        {
        }

        @Override
        public void failed()
        {
            Log.i("NAP", "Failed to Download Song File for Tags.");
        }
    }
	
	private class AddLANNetworkSongTask extends AsyncTask<AddLANNetworkSongsHolder, String, List<String>>
	{
		private final String TEMP_TAG_FILE_WITHOUT_EXT = 
        		FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(mContext), "/temp_network_tag.");
		private final long TAG_DOWNLOAD_LIMIT = 
				NAPPreferences.getOnAddStreamingFileDownloadFirst(mContext);
		private final int BUFFZER_SIZE = 8192;
		private int mInitialSongCount = 0;
		private String mLoginDetails = "";
		private SongTagDatabase mNAPTagDatabase = new SongTagDatabase(mContext);
		
		protected void hideNetworkBusy()
		{
			if (mHandler != null) {
	    		//hide the 'busy' indicator
	            Message newMessage = mHandler.obtainMessage();
				newMessage.obj = false;
				newMessage.what = 35222;
	            mHandler.sendMessage(newMessage);    
			}			
		}
		
		private void sendSongs(List<String> pSongs, boolean pFlush, boolean pFinalFlush)
		{
			//send a batch once more than 150 songs are collected, or whatever is left when flushing
			if (pSongs.size() > 150 || (pFlush && pSongs.size() > 0))
			{
				for (int i=0;i<pSongs.size();i++)
				{
					// The current login details are appended to every path, so songs reach the
					// player with the same key the tag database uses in downloadTags.
					pSongs.set(i, pSongs.get(i)+mLoginDetails);
				}
				
				Intent newIntent = new Intent(mActivity, PlayerManager.class);
	    		newIntent.setAction("ADD_SONGS_NO_UPDATE_NO_TAGS");
	    		newIntent.putExtra("ADD_SONGS_NO_UPDATE_NO_TAGS", pSongs.toArray(new String[pSongs.size()]));
	    		if (pFinalFlush)
            	{
	    			// Only the final flush asks the player to refresh tags, starting at the song
	    			// count from before this task, so songs that were already there keep their
	    			// tags.
	    			newIntent.putExtra("ADD_SONGS_REFRESH_ALL_TAGS", true);
	    			newIntent.putExtra("ADD_SONGS_REFRESH_TAGS_START_INDEX", mInitialSongCount); 	    				    		
            	}
	    		mActivity.startService(newIntent);
				// The caller's list is cleared after sending, so a later flush never sends the
				// same song twice.
				pSongs.clear();
			}			
		}
		
		private void processSmbException(SmbException ex)
		{
			Log.e("NAP", ex.getMessage());
			// Timeouts are matched by text; the file name is taken from the text between
			// "filename=" and the last "]" when both are present.
			if (ex.getMessage().contains("timedout"))
			{
				if (mHandler != null) {
		            Message newMessage = mHandler.obtainMessage();
					
		            int startFileName = ex.getMessage().indexOf("filename=");
		            int endFileName = ex.getMessage().lastIndexOf("]");
		            if (startFileName != -1 && endFileName != -1)
		            {
		            	String fileNameTimeout = 
		                		ex.getMessage().
		                		substring(startFileName+"filename=".length(), endFileName);
		            	
		            	newMessage.obj = "Network Timed Out Accessing: " + fileNameTimeout;
		            }
		            else
		            {
		            	newMessage.obj = "Network Timed Out Accessing a file.";
		            }
					
					newMessage.what = 35217;
		            mHandler.sendMessage(newMessage);			
				}
			}
			else
			{
				if (mHandler != null) {
		            Message newMessage = mHandler.obtainMessage();
					newMessage.obj = ex.getMessage();				
					newMessage.what = 35217;
		            mHandler.sendMessage(newMessage);	
				}
			}
		}
		
		protected void downloadTags(String pPath, NtlmPasswordAuthentication pLogin)
		{
			
			try {
				if (NAPPreferences.getOnAddStreamingFileDownloadTags(mContext) ||
						NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext))
				{					
					String setLocation = TEMP_TAG_FILE_WITHOUT_EXT;
					String songPathWithLogin = pPath + mLoginDetails;
					if (!mNAPTagDatabase.isOpen()) {
						mNAPTagDatabase.open();
					}
					
					//check if song is already in database
					if (!NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext)) {						
						Cursor napDB = mNAPTagDatabase.runQuery(
						new String[]{ "Title" },
						"Path = ?",
						new String[]{ songPathWithLogin },
						"",
						"",
						"");
						if (napDB != null) {
							if (napDB.getCount() > 0) {
								//song already in db
								napDB.close();
								return;
							} else {
								napDB.close();
							}
						}							
					}
					
					SmbFile dlFile = new SmbFile(pPath, pLogin);
					dlFile.setReadTimeout(7000); //timeout after 7 seconds
					InputStream inStream = dlFile.getInputStream();
					publishProgress(dlFile.getName());
					
					setLocation += FileUtils.getFileExtension(pPath);
					try {

						// Creates TEMP_TAG_FILE_WITHOUT_EXT itself as a folder path before opening
						// the file with an extension added, so the parent folders exist.
						File storage = new File(TEMP_TAG_FILE_WITHOUT_EXT);
						storage.mkdirs();						
						FileOutputStream outStream = new FileOutputStream(setLocation, false);						

						if (inStream != null && outStream != null)
						{
							Log.i("NAP", "Started Downloading for Tags: " + pPath);
							
							int bytesRead = 0;
							long totalBytes = 0;
							byte[] arrData = new byte[BUFFZER_SIZE];
							// Stops once TAG_DOWNLOAD_LIMIT bytes are read or the task is
							// cancelled; only the head of the file is fetched for tag reading, and
							// a cancelled partial download is still parsed below.
							while (bytesRead != -1 && !mCancelAddNetworkSongsTask)
							{
								bytesRead = inStream.read(arrData, 0, BUFFZER_SIZE);
								// At end of stream read returns -1, which is added once before the
								// loop exits; the total is only used for the limit check, so that
								// step does not matter.
								totalBytes += bytesRead;
								if (bytesRead > 0 && bytesRead <= arrData.length)
								{
									outStream.write(arrData, 0, bytesRead);
								}								
								// With a limit of zero or less, the loop breaks after the first
								// block, so at most one buffer (8192 bytes) is written.
								if (totalBytes >= TAG_DOWNLOAD_LIMIT) {
									break;
								}	
							}						
							
							inStream.close();
							outStream.close();					
							SongTagsHolder currentSongTags = SongTags.RetrieveFileTags(setLocation, true);
							if (currentSongTags != null)
							{
								ContentValues napUpdateValues = new ContentValues();
								napUpdateValues.put("Artist", currentSongTags.mArtist);
								napUpdateValues.put("Title", currentSongTags.mTitle);
								napUpdateValues.put("Path", songPathWithLogin);
								napUpdateValues.put("Album", currentSongTags.mAlbum);
								napUpdateValues.put("Genre", currentSongTags.mGenre);
								napUpdateValues.put("Year", currentSongTags.mYear);
								
								mNAPTagDatabase.updateOrInsertQuery(napUpdateValues, 
									"Path = ?", 
									new String[] { songPathWithLogin });
							}
							else
							{
								Log.i("NAP", "Failed to Extract Song Tags For: " + pPath);
							}
						}
					} finally
					{
						// The temporary tag file is removed whether or not parsing worked, so each
						// song reuses the same name without stale data from the last one.
						File currentFile = new File(setLocation);
						if (currentFile.exists()) { currentFile.delete(); }
					}
				}								
			} catch (SmbException ex)
			{
				processSmbException(ex);
			} catch (Exception ex)
			{
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
			}
		}
		
		protected List<String> discoverDirectory(final String pPath, final NtlmPasswordAuthentication pLogin)
		{		
			mLastUserActivity = new Date().getTime();
			List<String> lstFoundFiles = new LinkedList<String>();
			try {
				SmbFile currentFile = new SmbFile(pPath, pLogin);			
				currentFile.setReadTimeout(12000);
				publishProgress(pPath);					
				if (mCancelAddNetworkSongsTask) {
					return lstFoundFiles;
				}
				SmbFile[] arrFiles = currentFile.listFiles(new RemoteFileFilterSongsDirectories());
				if (arrFiles != null) {
					//sort by name, ignoring case
					for (int i=0;i<arrFiles.length;i++) {
						for (int x=0;x<arrFiles.length;x++) {
							if (x == i) {
								continue;
							}
							if (arrFiles[i].getName().compareToIgnoreCase(arrFiles[x].getName()) < 0) {
								SmbFile temp = arrFiles[i];
								arrFiles[i] = arrFiles[x];
								arrFiles[x] = temp;
							}
						}
					}
					
					// Subdirectories are recursed first and their songs sent before this folder's
					// own files, which keeps the order alphabetical for the user.
					for (int i=0;i<arrFiles.length;i++) {
						if (mCancelAddNetworkSongsTask) {
							return lstFoundFiles;
						}
						//first read all the directories so that the
						//user receives the songs in alphabetical order
						try {		
							if (arrFiles[i].isDirectory()) {
								// The list the recursion returns is ignored; the songs reach the
								// player through the sendSongs calls inside the recursion.
								discoverDirectory(arrFiles[i].getPath(), pLogin);
							}
						} catch (SmbException ex) {
							processSmbException(ex);
						}
					}
					
					mLastUserActivity = new Date().getTime();
					for (int i=0;i<arrFiles.length;i++) {
						mLastUserActivity = new Date().getTime();
						if (mCancelAddNetworkSongsTask) {
							return lstFoundFiles;
						}
						try {
							if (arrFiles[i].isFile()) {
								lstFoundFiles.add(arrFiles[i].getPath());
								downloadTags(arrFiles[i].getPath(), pLogin);
								// Without a flush this only sends once more than 150 songs are
								// collected; the flush after the loop sends the rest of this
								// folder.
								sendSongs(lstFoundFiles, false, false);	
							}								
						} catch (SmbException ex) {
							processSmbException(ex);
						}
					}
					sendSongs(lstFoundFiles, true, false);								
				}
			} catch (MalformedURLException e) {
				Log.e("NAP", e.getMessage());
				if (mHandler != null) {
		            Message newMessage = mHandler.obtainMessage();
					newMessage.obj = "Invalid Network Address.";				
					newMessage.what = 35217;
		            mHandler.sendMessage(newMessage);	
				}
				// Each error path flushes whatever this folder had already found, so partly
				// discovered songs are still added.
				sendSongs(lstFoundFiles, true, false);	
			} catch (SmbAuthException e) {
				Log.e("NAP", e.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = false;				
    				newMessage.what = 35219;
                    mHandler.sendMessage(newMessage);	
                }
				sendSongs(lstFoundFiles, true, false);	
			} catch (SmbException ex) {
				processSmbException(ex);
				sendSongs(lstFoundFiles, true, false);	
			} catch (Exception ex) {
				Log.e("NAP", ex.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
				sendSongs(lstFoundFiles, true, false);	
			}
			return lstFoundFiles;
		}

		@Override
		protected List<String> doInBackground(AddLANNetworkSongsHolder... params) {	
			List<String> lstFoundFiles = new LinkedList<String>();
			try
			{
				if (params.length == 0) {
					return lstFoundFiles;
				}
				
				// Socket and response timeouts for jcifs are set to 12 seconds before any
				// connection is made in this task.
				Config.setProperty("jcifs.smb.client.soTimeout", "12000"); 
				Config.setProperty("jcifs.smb.client.responseTimeout", "12000");
				
				mLoginDetails = RemoteNetworkService.lanGetCurrentLoginDetailsForPlaylist();
				Log.i("NAP", "Started Adding Network Songs.");
				
				if (mPlaylistArrayAdapter != null) {
					// The playlist size is recorded before any songs are added, so the tag refresh
					// can start at the first new song.
					mInitialSongCount = PlaylistArrayAdapter.mSongCount;
				}
				
				// Root entries are matched by index across two lists; iteration stops at the
				// shorter one. Names beginning with ":?dir?:" mark directories.
				for (int i=0;i<params[0].mRootFiles.size() &&
						i<params[0].mRootFileNames.size() && !mCancelAddNetworkSongsTask;i++)
				{
					//directories must be recursed first in order to be able to sort
					//the added songs by name correctly
					if (params[0].mRootFileNames.get(i).startsWith(":?dir?:"))
					{
						discoverDirectory(params[0].mRootFiles.get(i).getPath(), params[0].mLoginDetail);
					}					
				}				
				mLastUserActivity = new Date().getTime();
				// Second pass: single files at the root are added after every directory has been
				// walked.
				for (int i=0;i<params[0].mRootFiles.size() &&
						i<params[0].mRootFileNames.size();i++)
				{
					mLastUserActivity = new Date().getTime();
					if (mCancelAddNetworkSongsTask) {
						break;
					}
					if (!params[0].mRootFileNames.get(i).startsWith(":?dir?:"))
					{
						if (SongLoader.isSong(params[0].mRootFiles.get(i).getPath()))
						{
							lstFoundFiles.add(params[0].mRootFiles.get(i).getPath());
							downloadTags(params[0].mRootFiles.get(i).getPath(),
									params[0].mLoginDetail);
							sendSongs(lstFoundFiles, false, false);
						}					
					}
				}
				// Root-level songs left over get the final flush; when directories alone were
				// added, the final flush with tag refresh never happens here.
				if (lstFoundFiles.size() > 0) {
					sendSongs(lstFoundFiles, true, true);
				}
				Thread.sleep(200);
				Log.i("NAP", "Finished Adding Network Songs.");
			} catch (Exception ex) {
				Log.e("NAP", ex.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
				hideNetworkBusy();
				// After an error the songs still waiting are sent without a tag refresh.
				sendSongs(lstFoundFiles, true, false);
			}
			return lstFoundFiles;
		}
		
		@Override
		protected void onProgressUpdate(String... pLastDir)
		{
			try
			{
				if (pLastDir.length == 0)
				{
					super.onProgressUpdate(pLastDir);
					return;
				}
				String displayText = "";
				//make string nicer and trim off the path
				//e.g smb://192.168.0.12/dir/subdir/current_discovery/ -> /current_discovery/
				int endPos = pLastDir[0].lastIndexOf("/");
				if (endPos != -1)
				{
					int startPos = pLastDir[0].lastIndexOf("/",endPos-1);
					if (startPos != -1)
					{						
						displayText = pLastDir[0].substring(startPos, endPos+1);
					}
					else 
					{
						displayText = pLastDir[0];
					}					
				}
				else
				{
					displayText = pLastDir[0];
				}
				if (mProgressDialog != null) 
				{
					mProgressDialog.setMessage("Adding Network Songs. Please wait...\nDiscovering: " + 
						displayText);					
				}
			} catch (Exception ex)
			{
				Log.e("NAP", "AddNetworkSongTask - onProgressUpdate: " + ex.getMessage());				
			}			
			super.onProgressUpdate(pLastDir);
		}

		@Override
		protected void onPostExecute(List<String> pResult)
		{
			if (mNAPTagDatabase.isOpen()) {
				mNAPTagDatabase.close();
			}
			if (pResult != null && pResult.size() > 0) {
				// Result is the list from doInBackground; sendSongs clears it after each send, so
				// it is usually empty here unless the last flush did not run.
				sendSongs(pResult, true, true); //for best tags, refresh them all
			}
			else
			{
				// The lock guards the shared static activity while the service is started from the
				// UI thread.
				mActivityLock.lock();
		    	try {
		    		if (mActivity != null) {
		    			Intent newTagIntent = new Intent(mActivity, PlayerManager.class);
		            	newTagIntent.setAction("REQUEST_PLAYLIST_TAG_REFRESH");	 
		            	// A start index is passed only when there were songs before this task;
		            	// otherwise the request carries no index.
		            	if (mPlaylistArrayAdapter != null && mInitialSongCount > 0) {
		            		newTagIntent.putExtra("REQUEST_PLAYLIST_TAG_REFRESH", mInitialSongCount);    
		            	}		            	
		            	mActivity.startService(newTagIntent);
		    		}		    		
		    	} catch (Exception e) {
		    		NAPActivity.showErrorDialog(e, "AddNetworkSongTask - onPostExecute");
		    	} finally {
		    		mActivityLock.unlock();
		    	}
			}
			if (pResult != null) {
				final int finalCount = pResult.size(); //0 == none
			}
			if (mProgressDialog != null) {
				mProgressDialog.cancel();	
			}
		}		
	}

	//task to add local songs to the now playing list	
	private class AddLocalSongTask extends AsyncTask<String[], Void, List<String>> {
		
		protected void hideNetworkBusy()
		{
			if (mHandler != null) {
        		//hide the 'busy' indicator
                Message newMessage = mHandler.obtainMessage();
				newMessage.obj = false;
				newMessage.what = 35222;
                mHandler.sendMessage(newMessage);    
			}			
		}
		
		@Override
		protected List<String> doInBackground(String[]... params) {	
			try
			{
				// A null or empty argument returns an empty list, so onPostExecute starts no
				// service.
				if (params == null) { return new LinkedList<String>(); }
				if (params.length == 0) { return new LinkedList<String>(); }				
				List<String> lstAddedSongs = new LinkedList<String>();
				
				for (int i=0;i<params[0].length;i++)
				{						
					List<String> lstFoundFiles = SongLoader.getSongFiles(params[0][i]);
					for (int x=0;x<lstFoundFiles.size();x++)
					{
						lstAddedSongs.add(lstFoundFiles.get(x));
					}
				}
				return lstAddedSongs;
			} catch (Exception ex)
			{		
				Log.e("NAP", ex.getMessage());
				if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
    				newMessage.obj = ex;				
    				newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
            	}
				hideNetworkBusy();
				return new LinkedList<String>();
			}
		}

		@Override
		protected void onPostExecute(List<String> pResult)
		{
			if (pResult != null && pResult.size() != 0)
			{
				try
				{
					Intent newIntent = new Intent(mActivity, PlayerManager.class);
		    		newIntent.setAction("ADD_SONGS");
		    		newIntent.putExtra("ADD_SONGS", pResult.toArray(new String[pResult.size()]));
		    		mActivity.startService(newIntent);
				} catch (Exception e)
				{
					showErrorDialog(e, "AddLocalSongTask - onPostExecute");
				}
			}
			if (mProgressDialog != null) {
				mProgressDialog.cancel();	
			}
		}		
	}
	
	private class ChangeFTPDirectoryTask extends AsyncTask<Integer, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			 Boolean result = true;
			 try {
				 if (params.length != 0) {
					 // params[0] is a list position in mFTPArrayAdapter; directories and links are
					 // opened, and any other entry shows file info.
					 FTPFile newDirectory = mFTPArrayAdapter.getFile(params[0]);
					 
					 if (newDirectory.getType() == FTPFile.TYPE_DIRECTORY ||
								newDirectory.getType() == FTPFile.TYPE_LINK) {
						
						String newPath = FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, newDirectory.getName());	
						// The path passed on always starts with "/", whatever joinPaths returns.
						if (!newPath.startsWith("/")) {
							newPath = "/" + newPath;
						}
						if (newDirectory.getType() == FTPFile.TYPE_DIRECTORY)
						{
							// The folder name is stored with a prefix that keeps directories
							// (":?dir?:") apart from links (":?dirlk?:").
							mPreviousRemoteFolder = ":?dir?:" + newDirectory.getName();
						} else
						{
							mPreviousRemoteFolder = ":?dirlk?:" + newDirectory.getName();
						}
						mPreviousRemotePath = FTPArrayAdapter.mCurrentPath;
						mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, 
							newPath, FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
						
					 } else
					 {
						 showFTPFileInfo(params[0]);
					 }
				 }			 
			 } catch (Exception ex)
			 {
				 if (mHandler != null) {
	                Message newMessage = mHandler.obtainMessage();
					newMessage.obj = ex;				
					newMessage.what = 35216;
	                mHandler.sendMessage(newMessage);
	             }
				 result = false;
			 }			 			 
			 return result;
		}
		
		@Override
		protected void onPostExecute(Boolean pResult)
		{
			 if (mlstRemoteFiles != null) {
				 // Haptic feedback runs only when the change completed without an exception.
				 if (pResult) {
					 mlstRemoteFiles.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				 }
			 }			   
		}
	}

    private class RenameFTPFileTask extends AsyncTask<RenameFileHolder, Void, Boolean> {

        @Override
        protected Boolean doInBackground(RenameFileHolder... pParams) {
            FTPFile currentFile = null;
            String strNewName = "";
            FTPClient client = null;

            try {
                if (pParams.length != 0) {
                    if (mRemoteNetwork != null && mFTPArrayAdapter != null) {
                        currentFile = mFTPArrayAdapter.getFile(pParams[0].mFileIndex);

                        strNewName = pParams[0].mFileName;

                        // The busy flag is raised before the shared FTP client is taken and
                        // lowered in finally, so it is cleared on success, on early exit and on
                        // exception alike.
                        mRemoteNetwork.ftpSetBusy(true);

                        client = mRemoteNetwork.ftpGetClient();

                        if (client != null) {
                            if (client.isConnected()) {
                                client.rename(currentFile.getName(), strNewName);
                            }
                        }
                    }
                }

                // Returns true even when no rename was sent (no client, or not connected), so the
                // listing is reloaded anyway.
                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    // Code 35216 carries the Exception object in obj. Code 35217, used elsewhere
                    // in this class, carries a ready-made text message instead.
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            } finally {
                if (mRemoteNetwork != null) mRemoteNetwork.ftpSetBusy(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                // Reconnects with the stored root, current path and port, so the list shows the
                // renamed entry in the same folder.
                if (FTPArrayAdapter.mRootPath != "") {
                    if (mRemoteNetwork != null)
                        mRemoteNetwork.ftpStartConnect(
                                FTPArrayAdapter.mRootPath,
                                FTPArrayAdapter.mCurrentPath,
                                FTPArrayAdapter.mPortNumber,
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                }
            }

            // The progress dialog is closed on both success and failure. It is static, so it
            // belongs to whichever activity instance last created it.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class RenameRemoteFileTask extends AsyncTask<RenameFileHolder, Void, Boolean> {

        @Override
        protected Boolean doInBackground(RenameFileHolder... pParams) {
            SmbFile currentFile = null;
            SmbFile newFile = null;
            String strNewPath = "";

            try {
                if (pParams.length != 0) {
                    currentFile = mLANArrayAdapter.getFile(pParams[0].mFileIndex);

                    // The new name is placed in the same parent folder as the old file, so this
                    // task only renames and never moves.
                    strNewPath = currentFile.getParent();

                    strNewPath = FileUtils.joinPaths(strNewPath, pParams[0].mFileName);

                    if (currentFile.exists()) {
                        newFile = new SmbFile(strNewPath, RemoteNetworkService.lanGetLoginDetails());

                        // The rename is refused when the target already exists. The user gets a
                        // plain text message (code 35217), and the listing is not reloaded.
                        if (newFile.exists()) {
                            if (mHandler != null) {
                                Message newMessage = mHandler.obtainMessage();
                                newMessage.obj = "A File or Folder with this name already exists.";
                                newMessage.what = 35217;
                                mHandler.sendMessage(newMessage);
                            }

                            return false;
                        }

                        currentFile.renameTo(newFile);
                    }
                }

                // A source that no longer exists is skipped silently and still counts as success.
                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (LANArrayAdapter.mCurrentPath != "") {
                    if (mRemoteNetwork != null)
                        mRemoteNetwork.lanStartRemoteFiles(
                                LANArrayAdapter.mCurrentPath,
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                }
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class NewRemoteFolderTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... pParams) {
            SmbFile newFolder = null;

            try {
                if (pParams != null) {
                    if (pParams.length != 0) {
                        newFolder = new SmbFile(pParams[0], RemoteNetworkService.lanGetLoginDetails());

                        newFolder.mkdir();

                        // The new folder's name is stored with the ":?dir?:" prefix, together with
                        // the path it was made in. Directory entries elsewhere are marked with the
                        // same prefix, so these values can be compared directly.
                        mPreviousRemoteFolder = ":?dir?:" + RemoteNetworkUtils.getLastDirectory(pParams[0]);

                        if (mLANArrayAdapter != null) {
                            mPreviousRemotePath = LANArrayAdapter.mCurrentPath;
                        }
                    }
                }

                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = "Error Moving Network File: " + ex.getMessage();
                    newMessage.what = 35217;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                // The listing is refreshed only when a current LAN path is recorded. Otherwise
                // only the dialog is closed.
                if (mRemoteNetwork != null && LANArrayAdapter.mCurrentPath != "")
                    mRemoteNetwork.lanStartRemoteFiles(
                            LANArrayAdapter.mCurrentPath,
                            NAPPreferences.getNetworkSongFilterMode(mContext)
                    );
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class NewFTPFolderTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... pParams) {
            try {
                if (pParams != null) {
                    if (pParams.length != 0) {
                        if (mRemoteNetwork != null) {
                            mRemoteNetwork.ftpSetBusy(true);

                            FTPClient ftpClient = mRemoteNetwork.ftpGetClient();

                            if (ftpClient != null) {
                                if (ftpClient.isConnected()) {
                                    ftpClient.createDirectory(pParams[0]);
                                }
                            }

                            // This is set even when the client was missing or not connected and no
                            // folder was made.
                            mPreviousRemoteFolder = ":?dir?:" + RemoteNetworkUtils.getLastDirectory(pParams[0]);

                            if (mFTPArrayAdapter != null) {
                                mPreviousRemotePath = FTPArrayAdapter.mCurrentPath;
                            }
                        }
                    }
                }

                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = "Error Moving FTP File: " + ex.getMessage();
                    newMessage.what = 35217;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            } finally {
                if (mRemoteNetwork != null) mRemoteNetwork.ftpSetBusy(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (mFTPArrayAdapter != null) {
                    if (FTPArrayAdapter.mRootPath != "") {
                        if (mRemoteNetwork != null)
                            mRemoteNetwork.ftpStartConnect(
                                    FTPArrayAdapter.mRootPath,
                                    FTPArrayAdapter.mCurrentPath,
                                    FTPArrayAdapter.mPortNumber,
                                    NAPPreferences.getNetworkSongFilterMode(mContext)
                            );
                    }
                }
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class DeleteLANFilesTask extends AsyncTask<List<SmbFile>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(List<SmbFile>... pFiles) {
            try {
                if (pFiles.length != 0) {
                    // Files are deleted one at a time in list order. Entries that are already gone
                    // are skipped rather than treated as errors.
                    for (int i = 0; i < pFiles[0].size(); i++) {
                        if (mCancelDeleteTask == false) {
                            if (pFiles[0].get(i).exists())
                                pFiles[0].get(i).delete();
                        } else {
                            return true;
                        }
                    }

                    return true;
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }

            // Reached after an exception or an empty argument array. Files deleted before the
            // failure stay deleted, but the listing is not reloaded.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (LANArrayAdapter.mCurrentPath != "") {
                    if (mRemoteNetwork != null) {
                        mRemoteNetwork.lanStartRemoteFiles(
                                LANArrayAdapter.mCurrentPath,
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                    }
                }
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class DeleteFTPFilesTask extends AsyncTask<List<FTPFile>, Void, Boolean> {
        /**
         * Empties a remote directory depth-first, so each subdirectory is cleared before the
         * server is asked to remove it. The caller removes pAbsDirectory itself afterwards. An
         * exception is reported through the handler and ends only this level, so the caller
         * carries on with its next item.
         */
        private void deleteDirectory(FTPClient pClient, String pAbsDirectory) {
            FTPFile[] arrFiles = null;

            try {
                if (mCancelDeleteTask == false) {
                    // The listing depends on the client's working directory, so the directory must
                    // be changed before list() is called. The client goes back up afterwards, as a
                    // server refuses to remove the folder it is in.
                    pClient.changeDirectory(pAbsDirectory);

                    arrFiles = pClient.list();

                    for (int i = 0; i < arrFiles.length; i++) {
                        if (mCancelDeleteTask == false) {
                            if (arrFiles[i].getType() == FTPFile.TYPE_FILE) {
                                pClient.deleteFile(FileUtils.joinPaths(pAbsDirectory, arrFiles[i].getName()));
                            } else {
                                // The child is emptied first, then removed only if no cancel
                                // arrived while emptying it. This avoids asking the server to
                                // remove a folder that may still hold files.
                                deleteDirectory(pClient, FileUtils.joinPaths(pAbsDirectory, arrFiles[i].getName()));

                                if (mCancelDeleteTask == false) {
                                    pClient.deleteDirectory(FileUtils.joinPaths(pAbsDirectory, arrFiles[i].getName()));
                                }
                            }
                        }
                    }

                    pClient.changeDirectory(RemoteNetworkUtils.ftpGetUpDirectory(pAbsDirectory));
                } else {
                    return;
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }
        }

        @Override
        protected Boolean doInBackground(List<FTPFile>... pFiles) {
            FTPClient ftpClient = null;
            String currentDir = "";

            try {
                if (pFiles.length != 0) {
                    if (mRemoteNetwork != null) {
                        mRemoteNetwork.ftpSetBusy(true);

                        ftpClient = mRemoteNetwork.ftpGetClient();
                        // Names in the selected list are relative to the folder shown at the time
                        // the task runs. Each one is joined to this path to form an absolute path
                        // for the server.
                        currentDir = FTPArrayAdapter.mCurrentPath;

                        if (ftpClient != null) {
                            for (int i = 0; i < pFiles[0].size(); i++) {
                                if (mCancelDeleteTask == false) {
                                    if (pFiles[0].get(i).getType() == FTPFile.TYPE_FILE) {
                                        ftpClient.deleteFile(FileUtils.joinPaths(currentDir, pFiles[0].get(i).getName()));
                                    } else {
                                        deleteDirectory(ftpClient, FileUtils.joinPaths(currentDir, pFiles[0].get(i).getName()));

                                        if (mCancelDeleteTask == false) {
                                            ftpClient.deleteDirectory(FileUtils.joinPaths(currentDir, pFiles[0].get(i).getName()));
                                        }
                                    }
                                } else {
                                    // A cancel returns true, so onPostExecute still reloads the
                                    // listing and shows what was actually deleted before the stop.
                                    return true;
                                }
                            }
                        }

                        return true;
                    }
                }

                // This is reached only with no list argument or no network service. In that case
                // onPostExecute skips the reload but still closes the progress dialog.
                return false;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            } finally {
                if (mRemoteNetwork != null) mRemoteNetwork.ftpSetBusy(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                if (FTPArrayAdapter.mRootPath != "" && mRemoteNetwork != null)
                    mRemoteNetwork.ftpStartConnect(
                            FTPArrayAdapter.mRootPath,
                            FTPArrayAdapter.mCurrentPath,
                            FTPArrayAdapter.mPortNumber,
                            NAPPreferences.getNetworkSongFilterMode(mContext)
                    );
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }
    }

    private class ChangeRemoteDirectoryTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... pParams) {
            SmbFile newDirectory = null;

            try {
                if (pParams.length != 0) {
                    newDirectory = mLANArrayAdapter.getFile(pParams[0]);

                    if (newDirectory.isDirectory()) {
                        // Slashes are stripped from the folder name so the stored value matches
                        // the ":?dir?:" entry form used for the new-folder case.
                        mPreviousRemoteFolder = ":?dir?:" + newDirectory.getName().replace("/", "");
                        mPreviousRemotePath = LANArrayAdapter.mCurrentPath;

                        // Loading of the chosen folder is started from the background thread. The
                        // result only decides the haptic feedback in onPostExecute.
                        mRemoteNetwork.lanStartRemoteFiles(
                                newDirectory.getPath(),
                                NAPPreferences.getNetworkSongFilterMode(mContext)
                        );
                    } else {
                        // Picking a plain file shows its details instead of entering it.
                        showLANFileInfo(pParams[0]);
                    }
                }

                return true;
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            // Haptic feedback is given only when the item was handled without an exception.
            if (mlstRemoteFiles != null) {
                if (pResult) {
                    mlstRemoteFiles.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            }
        }
    }

    private class ShowFTPFileInfoTask extends AsyncTask<Integer, Void, String[]> {
        @Override
        protected String[] doInBackground(Integer... pPosition) {
            FTPFile currentFile = null;
            String strFileSize = "";

            try {
                if (pPosition.length != 0) {
                    if (mFTPArrayAdapter != null) {
                        currentFile = mFTPArrayAdapter.getFile(pPosition[0]);

                        if (currentFile != null) {
                            // A size of zero is shown as "0B" directly instead of being passed to
                            // the size formatter.
                            if (currentFile.getSize() != 0) {
                                strFileSize = FileUtils.convertToFileSizeString(
                                        (long) currentFile.getSize(), false
                                );
                            } else {
                                strFileSize = "0B";
                            }

                            // The three lines become list items in the dialog. The date comes
                            // after a line break, so it sits on its own line under its label.
                            return new String[] {
                                    "File Name: " + currentFile.getName(),
                                    "Modification Date: " + "\n" + currentFile.getModifiedDate().toString(),
                                    "File Size: " + strFileSize
                            };
                        }
                    }
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }

            // Null means nothing to show, either because no file was found at that position or
            // because an exception was already reported. onPostExecute then shows no dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String[] pMessage) {
            mActivityLock.lock();

            try {
                if (pMessage != null) {
                    if (pMessage.length != 0) {
                        if (mActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("File Info.");
                            builder.setCancelable(true);
                            builder.setItems(pMessage, null);

                            AlertDialog infoDialog = builder.create();
                            // The key listener is attached so player control keys still work while
                            // the dialog is open.
                            infoDialog.setOnKeyListener(new PlayerControlKeyListener(infoDialog));
                            infoDialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                showErrorDialog(ex, "showFTPFileInfo");
            } finally {
                mActivityLock.unlock();
            }
        }
    }

    private class ShowLANFileInfoTask extends AsyncTask<Integer, Void, String[]> {

        @Override
        protected String[] doInBackground(Integer... pPosition) {
            SmbFile currentFile = null;
            String strFileSize = "";

            try {
                if (pPosition.length != 0) {
                    if (mLANArrayAdapter != null) {
                        currentFile = mLANArrayAdapter.getFile(pPosition[0]);

                        if (currentFile != null) {
                            // length() is read once and reused for both the zero check and the
                            // formatting, so it costs only one remote query.
                            long currentSize = currentFile.length();

                            if (currentSize != 0) {
                                strFileSize = FileUtils.convertToFileSizeString(
                                        currentSize, false
                                );
                            } else {
                                strFileSize = "0B";
                            }

                            return new String[] {
                                    "File Name: " + currentFile.getName(),
                                    "Modification Date: " + "\n" + new Date(currentFile.getLastModified()).toString(),
                                    "File Size: " + strFileSize
                            };
                        }
                    }
                }
            } catch (Exception ex) {
                if (mHandler != null) {
                    Message newMessage = mHandler.obtainMessage();
                    newMessage.obj = ex;
                    newMessage.what = 35216;
                    mHandler.sendMessage(newMessage);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] pMessage) {
            mActivityLock.lock();

            try {
                if (pMessage != null) {
                    if (pMessage.length != 0) {
                        if (mActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle("File Info.");
                            builder.setCancelable(true);
                            builder.setItems(pMessage, null);

                            AlertDialog infoDialog = builder.create();
                            infoDialog.setOnKeyListener(new PlayerControlKeyListener(infoDialog));
                            infoDialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                showErrorDialog(ex, "showLANFileInfo");
            } finally {
                mActivityLock.unlock();
            }
        }
    }

    /**
     * Fields that describe one FTP listing. Port defaults to 21 and passive mode to on unless set.
     */
    private class UpdateFTPFilesHolder {
        public String mCurrentDirectory;
        public String mCurrentRootAddress;
        public String[] arrFileNames;
        public FTPFile[] arrFiles;
        public int mPortNumber = 21; //This is the default FTP port #.
        public boolean mPassive = true; //Passive mode by default.
        public boolean mWorkgroupServer;
    }

	private class UpdateLANFilesHolder
	{
		public String[] arrFileNames;
		public SmbFile[] arrFiles;
		public String mCurrentDirectory;
		public boolean mWorkgroupServer;
	}

	/**
	 * Turns an SMB listing into parallel name and file arrays on a worker thread, then rebuilds
	 * the LAN adapter and the controls on the UI thread.
	 */
	private class UpdateLANFilesTask extends AsyncTask<UpdateLANFilesParams, Void, UpdateLANFilesHolder>
	{
		@Override
		protected UpdateLANFilesHolder doInBackground(UpdateLANFilesParams... pParams)
		{
			try
			{

				if (pParams.length != 0)
				{
					String[] arrFileNames;
					SmbFile[] arrFiles;

					int index = 1;
					if (!pParams[0].mCurrentDirectory.equalsIgnoreCase("smb://"))
					{
						arrFileNames = new String[pParams[0].arrFiles.length + 1];
						arrFileNames[0] = "..";
					}
					else
					{
						index = 0;
						arrFileNames = new String[pParams[0].arrFiles.length];
					}

					for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
					{
						// A name ending in "/" counts as a folder even when isDirectory() says
						// otherwise. Folders get the ":?dir?:" prefix, and the slash is dropped,
						// so "Music/" becomes ":?dir?:Music".
						if (pParams[0].arrFiles[i].isDirectory() || (pParams[0].arrFiles[i].getName()).endsWith("/"))
							arrFileNames[index] = ":?dir?:" + pParams[0].arrFiles[i].getName().replace("/", "");
						else
							arrFileNames[index] = pParams[0].arrFiles[i].getName();

					}


					// The file array must stay index-aligned with the name array. With 3 files
					// below the root, both arrays hold 4 entries and file i sits at index i+1.
					if (!pParams[0].mCurrentDirectory.equalsIgnoreCase("smb://"))
					{
						arrFiles = new SmbFile[pParams[0].arrFiles.length + 1];
						// Slot 0 pairs with ".." and holds the first file's reference; with an
						// empty listing it stays null.
						if (pParams[0].arrFiles.length > 0)
							arrFiles[0] = pParams[0].arrFiles[0];

						index = 1;
						for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
							arrFiles[index] = pParams[0].arrFiles[i];

					}
					else
						arrFiles = pParams[0].arrFiles;


					UpdateLANFilesHolder holder = new UpdateLANFilesHolder();
					holder.arrFileNames = arrFileNames;
					holder.arrFiles = arrFiles;

					holder.mCurrentDirectory = pParams[0].mCurrentDirectory;
					holder.mWorkgroupServer = pParams[0].mWorkgroupServer;

					return holder;
				}

				return null;
			}
			catch (final Exception e)
			{
				// Errors are handed to the activity's handler with code 35216 rather than thrown,
				// so the task finishes with a null result.
				if (mHandler != null)
				{
					final Message newMessage = mHandler.obtainMessage();
					newMessage.obj = e;
					newMessage.what = 35216;
					mHandler.sendMessage(newMessage);
				}
				return null;
			}

		}

		@Override
		protected void onPostExecute(UpdateLANFilesHolder pUpdate)
		{

			try
			{
				if (pUpdate != null && pUpdate.arrFileNames != null && pUpdate.arrFiles != null && mContext != null)
				{
					// The adapter fields are shared with other code using the same lock; the
					// selection reset, adapter swap and path update happen together under it.
					mActivityLock.lock();
					try
					{
						int i = 0;
						// Selection state is static on the adapter class, so it is cleared before
						// a new listing is shown.
						LANArrayAdapter.mSelectedIndex = -1;
						for (i = 0; i < LANArrayAdapter.mArrSelected.length; i++)
							LANArrayAdapter.mArrSelected[i] = false;

						//Clear the array adapter before creating a new one.
						if (mLANArrayAdapter != null)
							mLANArrayAdapter.clearFiles();

						mLANArrayAdapter = new LANArrayAdapter(mContext, pUpdate.arrFileNames, pUpdate.arrFiles);

						if (mlstRemoteFiles != null)
						{
							mlstRemoteFiles.setAdapter(mLANArrayAdapter);
							// Turning fast scroll off and on again makes the list pick up the new
							// adapter's sections.
							mlstRemoteFiles.setFastScrollEnabled(false);
							mlstRemoteFiles.setFastScrollEnabled(true);
							fixForSectionIndexerDisplayBugRemoteFiles();
						}

						if (mNetworkBusy != null)
							mNetworkBusy.setVisibility(View.GONE);

						if (LANArrayAdapter.mSelectedIndex >= 0 && LANArrayAdapter.mSelectedIndex < mLANArrayAdapter.getCount())
							mlstRemoteFiles.setSelection(LANArrayAdapter.mSelectedIndex);
						else
							LANArrayAdapter.mSelectedIndex = -1;

						// The path is set only after the adapter is built, so it always describes
						// the listing now shown.
						LANArrayAdapter.mCurrentPath = pUpdate.mCurrentDirectory;
						LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer = pUpdate.mWorkgroupServer;


						//When coming back to the previous path, select the folder that was open before.
						if (mlstRemoteFiles != null && pUpdate.arrFileNames != null)
						{
							// The folder left earlier is reselected only when returning to the
							// same path; both markers are cleared after one use, even if the
							// folder is no longer listed.
							if (!mPreviousRemoteFolder.equalsIgnoreCase("") && mlstRemoteFiles.getCount() > 0)
							{
								if (mPreviousRemotePath.equals(LANArrayAdapter.mCurrentPath))
								{
									for (i = 0; i < pUpdate.arrFileNames.length; i++)
									{
										if (pUpdate.arrFileNames[i].equals(mPreviousRemoteFolder))
										{
											mlstRemoteFiles.setSelection(i);
											break;
										}
									}

									mPreviousRemoteFolder = "";
									mPreviousRemotePath = "";
								}
							}
						}
					}
					finally
					{
						mActivityLock.unlock();
					}

					if (mllTouchToDiscoverNetwork != null)
						mllTouchToDiscoverNetwork.setVisibility(View.GONE);

					if (mtxtTouchToDiscoverNetwork != null)
						mtxtTouchToDiscoverNetwork.setVisibility(View.GONE);

					if (mbtnAddSongsNetwork != null)
					{
						// Add and download stay hidden while showing a workgroup or server level,
						// even if entries exist.
						if (mLANArrayAdapter.hasSongsOrFolders() && !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							mbtnAddSongsNetwork.setVisibility(View.VISIBLE);
						else
							mbtnAddSongsNetwork.setVisibility(View.GONE);
					}

					if (mbtnDownloadNetwork != null)
					{
						if (mLANArrayAdapter.hasFilesOrFolders() && !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							mbtnDownloadNetwork.setVisibility(View.VISIBLE);
						else
							mbtnDownloadNetwork.setVisibility(View.GONE);
					}

					if (mtxtIPAddress != null)
					{
						// Set before setText so that filling in the path does not pop up address
						// suggestions.
						SuggestionArrayAdapter.mEmptyFilterResult = true;
						mtxtIPAddress.setText(LANArrayAdapter.mCurrentPath);
						mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
					}

					refreshOptionsMenu();
				}
				else
				{
					if (mNetworkBusy != null)
						mNetworkBusy.setVisibility(View.GONE);
				}

				//Nothing was found at the top level of the network.
				if (LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") && (pUpdate.arrFiles == null || (pUpdate.arrFiles != null && pUpdate.arrFiles.length == 0)))
					showDialog("No local network devices supporting file sharing were found. If this is incorrect, try accessing a device using it's IP address or check it's network and file sharing settings.", "No Devices Found");

				System.gc();

			}
			catch (Exception e)
			{
				showErrorDialog(e, "updateRemoteFilesView");
				if (mNetworkBusy != null)
					mNetworkBusy.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The FTP counterpart of the LAN task; it also carries the root address, port and passive flag
	 * through to the adapter's static fields.
	 */
	private class UpdateFTPFilesTask extends AsyncTask<UpdateFTPFilesParams, Void, UpdateFTPFilesHolder>
	{
		@Override
		protected UpdateFTPFilesHolder doInBackground(UpdateFTPFilesParams... pParams)
		{
			try
			{

				if (pParams.length != 0)
				{
					String[] arrFileNames;
					FTPFile[] arrFiles;

					int index = 1;
					// The FTP root may be "/" or an empty string; neither gets a ".." entry.
					if (!pParams[0].mCurrentDirectory.equalsIgnoreCase("/") && !pParams[0].mCurrentDirectory.equalsIgnoreCase(""))
					{
						arrFileNames = new String[pParams[0].arrFiles.length + 1];
						arrFileNames[0] = "..";
					}
					else
					{
						index = 0;
						arrFileNames = new String[pParams[0].arrFiles.length];
					}

					for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
					{
						// Links are listed as folders, the same as directories.
						if (pParams[0].arrFiles[i].getType() == FTPFile.TYPE_DIRECTORY || pParams[0].arrFiles[i].getType() == FTPFile.TYPE_LINK)
							arrFileNames[index] = ":?dir?:" + pParams[0].arrFiles[i].getName().replace("/", "");
						else
							arrFileNames[index] = pParams[0].arrFiles[i].getName();

					}


					// A name array longer than the file list means a ".." slot was added, so files
					// are shifted by one, just as in the LAN task.
					if (pParams[0].arrFiles.length < arrFileNames.length)
					{
						arrFiles = new FTPFile[pParams[0].arrFiles.length + 1];
						if (pParams[0].arrFiles.length > 0)
							arrFiles[0] = pParams[0].arrFiles[0];

						index = 1;
						for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
							arrFiles[index] = pParams[0].arrFiles[i];

					}
					else
						arrFiles = pParams[0].arrFiles;


					UpdateFTPFilesHolder holder = new UpdateFTPFilesHolder();
					holder.arrFileNames = arrFileNames;
					holder.arrFiles = arrFiles;

					holder.mCurrentRootAddress = pParams[0].mCurrentRootAddress;
					holder.mCurrentDirectory = pParams[0].mCurrentDirectory;
					holder.mPortNumber = pParams[0].mPortNumber;
					holder.mWorkgroupServer = pParams[0].mWorkgroupServer;
					holder.mPassive = pParams[0].mPassive;

					return holder;
				}

				return null;
			}
			catch (final Exception e)
			{
				if (mHandler != null)
				{
					final Message newMessage = mHandler.obtainMessage();
					newMessage.obj = e;
					newMessage.what = 35216;
					mHandler.sendMessage(newMessage);
				}
				return null;
			}

		}

		@Override
		protected void onPostExecute(UpdateFTPFilesHolder pUpdate)
		{

			try
			{
				if (pUpdate != null)
				{
					if (pUpdate.arrFileNames != null && pUpdate.arrFiles != null && mContext != null)
					{
						int i = 0;
						FTPArrayAdapter.mSelectedIndex = -1;
						for (i = 0; i < FTPArrayAdapter.mArrSelected.length; i++)
							FTPArrayAdapter.mArrSelected[i] = false;

						// Only the adapter creation is under the lock here; the list view is
						// updated after it is released.
						mActivityLock.lock();

						try
						{
							mFTPArrayAdapter = new FTPArrayAdapter(mContext, pUpdate.arrFileNames, pUpdate.arrFiles);
						}
						finally
						{
							mActivityLock.unlock();
						}

						mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
						mlstRemoteFiles.setFastScrollEnabled(false);
						mlstRemoteFiles.setFastScrollEnabled(true);
						fixForSectionIndexerDisplayBugRemoteFiles();

						if (mNetworkBusy != null)
							mNetworkBusy.setVisibility(View.GONE);

						if (mllTouchToDiscoverNetwork != null)
							mllTouchToDiscoverNetwork.setVisibility(View.GONE);

						if (mtxtTouchToDiscoverNetwork != null)
							mtxtTouchToDiscoverNetwork.setVisibility(View.GONE);

						if (mbtnAddSongsNetwork != null)
						{
							if (mFTPArrayAdapter.hasSongsOrFolders())
								mbtnAddSongsNetwork.setVisibility(View.VISIBLE);
							else
								mbtnAddSongsNetwork.setVisibility(View.GONE);
						}

						if (mbtnDownloadNetwork != null)
						{
							if (mFTPArrayAdapter.hasFilesOrFolders())
								mbtnDownloadNetwork.setVisibility(View.VISIBLE);
							else
								mbtnDownloadNetwork.setVisibility(View.GONE);
						}

						if (FTPArrayAdapter.mSelectedIndex >= 0 && FTPArrayAdapter.mSelectedIndex < mFTPArrayAdapter.getCount())
							mlstRemoteFiles.setSelection(FTPArrayAdapter.mSelectedIndex);
						else
							FTPArrayAdapter.mSelectedIndex = -1;

						// These static fields are what later navigation reads, so they must match
						// the listing just shown.
						FTPArrayAdapter.mRootPath = pUpdate.mCurrentRootAddress;
						FTPArrayAdapter.mCurrentPath = pUpdate.mCurrentDirectory;
						FTPArrayAdapter.mPortNumber = pUpdate.mPortNumber;
						FTPArrayAdapter.mPassive = pUpdate.mPassive;


						//When coming back to the previous path, select the folder that was open before.
						if (mlstRemoteFiles != null && pUpdate.arrFileNames != null)
						{
							if (!mPreviousRemoteFolder.equalsIgnoreCase("") && mlstRemoteFiles.getCount() > 0)
							{
								if (mPreviousRemotePath.equals(FTPArrayAdapter.mCurrentPath))
								{
									for (i = 0; i < pUpdate.arrFileNames.length; i++)
									{
										if (pUpdate.arrFileNames[i].equals(mPreviousRemoteFolder))
										{
											mlstRemoteFiles.setSelection(i);
											break;
										}
									}

									mPreviousRemoteFolder = "";
									mPreviousRemotePath = "";
								}
							}
						}

						if (mtxtIPAddress != null)
						{
							SuggestionArrayAdapter.mEmptyFilterResult = true;
							// The address box shows the root and the current directory joined into
							// one path.
							mtxtIPAddress.setText(FileUtils.joinPaths(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath));
							mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
						}

						refreshOptionsMenu();
					}
					else
					{
						if (mNetworkBusy != null)
							mNetworkBusy.setVisibility(View.GONE);
					}

				}
				else
				{
					if (mNetworkBusy != null)
						mNetworkBusy.setVisibility(View.GONE);
				}

			}
			catch (Exception e)
			{
				showErrorDialog(e, "updateFTPFilesView");
				if (mNetworkBusy != null)
					mNetworkBusy.setVisibility(View.GONE);
			}
		}

	}

	private class UpdatePlaylistViewHolder
	{
		Bundle mExtra = null;
		int mSongPosition = -1;
		int mNavigationMode = 1;
	}


}
