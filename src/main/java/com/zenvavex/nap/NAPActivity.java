package com.zenvavex.nap;

import android.support.v7.app.ActionBarActivity;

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


}
