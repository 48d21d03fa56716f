/*
 * Reads and writes the app's saved settings as static get/set pairs over one private
 * SharedPreferences file. Each call opens that file by name, and each write is committed with
 * commit(). Most getters return a hard-coded default when the key is absent, the context is null
 * or the read throws. Several setters clamp their input, or pass the new value on to a
 * RemoteNetworkService, the PlayerManager service or the Streaming cache code. Four entries are
 * delimiter-joined lists: recent playlist filters, past HTTP logins, browser history and failed
 * transfers. Each is changed by reading the whole list, editing it in memory and writing the whole
 * string back.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Holds no instance state: every member is static, and the only state shared between calls is the
 * preferences file named by NAP_PREFERENCES. Every getter and setter below works on that file
 * alone, and never on a cache kept in this class.
 */
public class NAPPreferences {
	public static final Locale LOCALE								= Locale.US;
	
	/**
	 * Name of the private SharedPreferences file that every accessor here opens. Changing it would
	 * make all stored settings unreachable, because SharedPreferences keeps each named file
	 * separately.
	 */
	public static final String NAP_PREFERENCES						= "NAP_Preferences";
	
	/**
	 * The string values of these constants, not the constant names, are the keys actually written
	 * to the file. Changing a value means earlier saved data under the old key is no longer read.
	 */
	public static final String PREFERENCE_VOLUME					= "NAP_CURRENT_VOLUME";
	/**
	 * This key and the one below are private and are reached only through their get/set pairs, so
	 * the key text is not used anywhere else in this class.
	 */
	private static final String PREFERENCE_REFRESH_TAGS_VERSION_31_UPGRADE = "NAP_REFRESH_TAGS_VERSION_31_UPGRAD";
	private static final String PREFERENCE_REFRESH_TAGS_VERSION_33_UPGRADE = "NAP_REFRESH_TAGS_VERSION_33_UPGRADE";
	/**
	 * Public key strings such as this one can be read or written by other classes directly. Only
	 * the accessor pair in this class applies its default, which is false here.
	 */
	public static final String PREFERENCE_SHOW_SYNC_FIRST_RUN_MESSAGE = "NAP_SHOW_SYNC_FIRST_RUN_MESSAGE";

	/**
	 * These three keys hold login text exactly as the setters received it. Only the HTTP one is
	 * parsed in this class, by getHTTPPastLogins through
	 * RemoteNetworkUtils.readLoginDetailsStreaming.
	 */
	public static final String PREFERENCES_LAN_DEFAULT_LOGIN		= "NAP_DEFAULT_LOGIN";
	public static final String PREFERENCES_FTP_DEFAULT_LOGIN		= "FTPDefaultLogin";
	public static final String PREFERENCES_HTTP_DEFAULT_LOGIN		= "NAP_HTTP_DEFAULT_LOGIN";
	
	/**
	 * Written by setDefaultDownloadLocation without any check that the folder exists.
	 * hasDefaultDownload treats an empty or whitespace-only stored value as "no default".
	 */
	public static final String PREFERENCES_DEFAULT_DOWNLOAD_LOCATION						= "NAP_DEFAULT_DOWNLOAD_LOCATION";
	public static final String PREFERENCES_USE_DEFAULT_DOWNLOAD_LOCATION					= "NAP_USE_DEFAULT_DOWNLOAD_LOCATION";
	public static final String APP_RELATIVE_SAVE_DIRECTORY									= "/Zenvavex/NAP";
	
	public static final String PREFERENCE_SEARCH_SONGS_STARTUP		= "SEARCH_SONGS_STARTUP";
	
	public static final String PREFERENCES_LONG_TOUCH_MODE			= "NAP_LONG_TOUCH_MODE";
	
	public static final String PREFERENCE_LAN_LAST_ADDRESS			= "NAP_LAN_LAST_ADDRESS";
	public static final String PREFERENCE_FTP_LAST_ADDRESS			= "NAP_FTP_LAST_ADDRESS";
	
	public static final String PREFERENCE_WEB_BROWSER_LAST_ADDRESS	= "NAP_PREFERENCE_WEB_BROWSER_LAST_ADDRESS";
	public static final String PREFERENCE_WEB_BROWSER_HOME_PAGE		= "NAP_PREFERENCE_WEB_BROWSER_HOME_PAGE";
	public static final String PREFERENCE_WEB_BROWSER_LAST_WEBPAGE	= "NAP_PREFERENCE_WEB_BROWSER_LAST_WEBPAGE";
	public static final String PREFERENCE_WEB_BROWSER_SHOW_START_FIRST_TIME	= "NAP_PREFERENCE_WEB_BROWSER_SHOW_START_FIRST_TIME";
	public static String PREFERENCE_WEB_BROWSER_SHOW_ZOOM_CONTROLS	= "NAP_PREFERENCE_WEB_BROWSER_SHOW_ZOOM_CONTROLS";
	public static String WEB_SITE_HOMEPAGE_DEFAULT					= "https://www.google.com";
	/**
	 * Cap on browser history entries used by addWebBrowserPastAddresses. It is compared after the
	 * home page entry has been removed from the in-memory list, and before the new address is
	 * appended.
	 */
	private static short WEB_SITE_HISTORY_MAX						= 30;
	/**
	 * Separates browser history entries inside one stored string. It contains the regex characters
	 * [ and ], so getWebBrowserPastAddresses splits on Pattern.quote of it rather than on the raw
	 * text.
	 */
	private static String WEB_SITE_DELIMITER						= "~[/]!";
	
	/**
	 * Cap used by addTransferFailedTransfers. The oldest entry is dropped only when the stored
	 * list is already longer than this value.
	 */
	private static short TRANSFER_FAILED_MAX						= 30;
	/**
	 * Separates whole failed-transfer entries. Each entry itself joins a path and an error with
	 * TRANSFER_FAILED_DELIMITER_PATH_ERROR, so the two delimiters must stay different for the
	 * entries to parse back.
	 */
	private static String TRANSFER_FAILED_DELIMITER					= "~[/]!";
	/**
	 * Splits one failed-transfer entry into its path part and its error part.
	 * getTransferFailedTransfers keeps only the first two parts it produces.
	 */
	private static String TRANSFER_FAILED_DELIMITER_PATH_ERROR		= "##!$$";
	
	/**
	 * Joins the recent playlist filters. String.split is called with it unquoted. That still
	 * matches the text literally, because none of its characters is a regex operator outside a
	 * character class.
	 */
	public static final String LAST_FILTER_DELIMITER				= ";;-Last-;;";
	public static final String PREFERENCE_LAST_PLAYLIST_FILTERS		= "NAP_PREFERENCE_LAST_PLAYLIST_FILTERS";
	public static final String PREFERENCE_BALANCE_LEFT				= "NAP_PREFERENCE_BALANCE_LEFT";
	public static final String PREFERENCE_BALANCE_RIGHT				= "NAP_PREFERENCE_BALANCE_RIGHT";
	public static final String PREFERENCE_BALANCE_WARNING			= "NAP_PREFERENCE_BALANCE_WARNING";
	
	public static final String PREFERENCE_ALLOW_MOBILE_DATA			= "NAP_ALLOW_MOBILE_DATA";
	
	public static final String PREFERENCE_LAN_AUTHENTICATION_TYPE	= "NAP_PREFERENCE_LAN_AUTHENTICATION_TYPE";
	public static final String PREFERENCE_AUTO_ROTATE_DISPLAY		= "NAP_AUTO_ROTATE_DISPLAY";
	public static final String PREFERENCE_RESPECT_AUDIO_FOCUS		= "NAP_PREFERENCE_RESPECT_AUDIO_FOCUS";
	public static final String PREFERENCE_PLAYLIST_USE_TAG_MODE		= "NAP_PLAYLIST_USE_TAG_MODE";
	public static final String PREFERENCE_PLAYLIST_SELECTION_MODE	= "NAP_PLAYLIST_SELECTION_MODE";
	public static final String PREFERENCE_NETWORK_SELECTION_MODE	= "NAP_NETWORK_SELECTION_MODE";
	public static final String PREFERENCE_NETWORK_SONG_FILTER_MODE	= "NAP_NETWORK_SONG_FILTER_MODE";
	public static final String PREFERENCE_ORIENTATION_MODE			= "NAP_PREFERENCE_ORIENTATION_MODE";
	public static final String PREFERENCE_ALLOW_INTERFACE_LOCK		= "NAP_PREFERENCE_ALLOW_INTERFACE_LOCK";
	public static final String PREFERENCE_PLAY_ERROR_SOUND			= "NAP_PREFERENCE_PLAY_ERROR_SOUND";
	public static final String PREFERENCE_SHOWING_VISUALIZER_ACTIVITY	= "NAP_SHOWING_VISUALIZER_ACTIVITY";
	public static final String PREFERENCE_SHOW_VISUALIZER			= "NAP_SHOW_VISUALIZER";
	public static final String PREFERENCE_USE_WAVE_FORM_VISUALIZER	= "NAP_USE_WAVE_FORM_VISUALIZER";
	public static final String PREFERENCE_VISUALIZER_CAPTURE_SIZE		= "NAP_PREFERENCE_VISUALIZER_CAPTURE_SIZE";
	public static final String PREFERENCE_SWIPE_TO_CHANGE_SONG		= "NAP_PREFERENCE_SWIPE_TO_CHANGE_SONG";
	public static final String PREFERENCE_ALLOW_LONG_TOUCH_FOR_PLAY_PAUSE = "NAP_PREFERENCE_ALLOW_LONG_TOUCH_FOR_PLAY_PAUSE";
	public static final String PREFERENCE_SLEEP_TIMER					= "NAP_SLEEP_TIMER";
	public static final String PREFERENCE_USE_SYSTEM_VOLUME			= "NAP_PREFERENCE_USE_SYSTEM_VOLUME";
	public static final String PREFERENCE_SHOW_WHEN_LOCKED			= "NAP_PREFERENCE_SHOW_WHEN_LOCKED";
	public static final String PREFERENCE_SHOW_NAP_PRO_MESSAGE		= "NAP_PREFERENCE_SHOW_NAP_PRO_MESSAGE";
	public static final String PREFERENCE_SHOW_NAP_PRO_MESSAGE_START_TIME = "NAP_PREFERENCE_SHOW_NAP_PRO_MESSAGE_START_TIME";
	public static final String PREFERENCE_TRANSFER_MODE				= "NAP_PREFERENCE_TRANSFER_MODE";
	public static final String PREFERENCE_TRANSFER_FAILED_TRANSFERS	= "NAP_PREFERENCE_TRANSFER_FAILED_TRANSFERS";

	/**
	 * Joins past HTTP logins. Both + and | are regex operators, which is why getHTTPPastLogins
	 * splits on Pattern.quote of this delimiter.
	 */
	public static final String HTTP_PAST_LOGINS_DELIMITER			= "+|!";
	public static final String PREFERENCE_HTTP_PAST_LOGINS			= "NAP_PREFERENCE_HTTP_PAST_LOGINS";
	/**
	 * Compared with the stored list size in addHTTPPastLogins before a new login is appended, so
	 * it bounds how many older logins are kept.
	 */
	public static final int HTTP_PAST_LOGINS_MAX					= 5;
	
	public static final String PREFERENCE_FTP_NETWORK_MODE			= "FTPNetworkMode";
	public static final String PREFERENCE_FTP_KEEP_ALIVE			= "FTPKeepAlive";
	public static final String PREFERENCE_FTP_PASSIVE				= "FTPPassive";
	public static final String PREFERENCE_FTP_TRANSFER_TYPE			= "FTPTransferType";	
	public static final String PREFERENCE_FTP_SECURITY				= "FTPSecurity";
	
	public static final String PREFERENCE_EULA						= "EULA_AGREED";
	
	public static final String PREFERENCE_USE_VOLUME_CONTROLS			= "NAP_USE_VOLUME_CONTROLS";
	public static final String PREFERENCE_VOLUME_UP_ACTION				= "NAP_PREFERENCE_VOLUME_UP_ACTION";
	public static final String PREFERENCE_VOLUME_DOWN_ACTION			= "NAP_PREFERENCE_VOLUME_DOWN_ACTION";
	public static final String PREFERENCE_VOLUME_DOWN_ACTION_HOLD		= "NAP_PREFERENCE_VOLUME_DOWN_ACTION_HOLD";
	public static final String PREFERENCE_VOLUME_UP_ACTION_HOLD			= "NAP_PREFERENCE_VOLUME_UP_ACTION_HOLD";
	public static final String PREFERENCE_USE_HOT_BUTTON_CONTROLS		= "NAP_PREFERENCE_USE_HOT_BUTTON_CONTROLS";
	public static final String PREFERENCE_HOT_BUTTON_ACTION				= "NAP_PREFERENCE_HOT_BUTTON_ACTION";
	public static final String PREFERENCE_HOT_BUTTON_ACTION_HOLD		= "NAP_PREFERENCE_HOT_BUTTON_ACTION_HOLD";
	public static final String PREFERENCE_USE_DPAD_CONTROLS				= "NAP_PREFERENCE_USE_DPAD_CONTROLS";
	public static final String PREFERENCE_KEEP_SCREEN_ON_WHILE_CHARGING = "NAP_PREFERENCE_KEEP_SCREEN_ON_WHILE_CHARGING";
	public static final String PREFERENCE_KEEP_SCREEN_ON_WHILE_HEADPHONES = "NAP_PREFERENCE_KEEP_SCREEN_ON_WHILE_HEADPHONES";
	public static final String PREFERENCE_USE_SCREEEN_DIM_LOCK			= "NAP_PREFERENCE_USE_SCREEEN_DIM_LOCK";
	public static final String PREFERENCE_USE_EQUALIZER					= "NAP_PREFERENCE_USE_EQUALIZER";
	
	public static final String PREFERENCE_STREAMING_CACHE_LOCATION			= "STREAMING_CACHE_DIRECTORY";
	public static final String PREFERENCE_STREAMING_BUFFER					= "STREAMING_STARTING_BUFFER";
	public static final String PREFERENCE_STREAMING_PRELOAD_NEXT_SONG		= "STREAMING_PRELOAD_NEXT_SONG";
	public static final String PREFERENCE_STREAMING_USE_RELOAD_ON_COMPLETE	= "STREAMING_USE_RELOAD_COMPLETE";
	public static final String PREFERENCE_STREAMING_SAVE_LOCATION			= "STREAMING_SAVE_LOCATION";
	public static final String PREFERENCE_STREAMING_SAVE_PERMANENTLY		= "STREAMING_SAVE_PERMANENTLY";
	public static final String PREFERENCE_STREAMING_CACHE_SIZE 				= "STREAMING_CACHE_SIZE";
	public static final String PREFERENCE_STREAMING_COMPLETE_DOWNLOAD_BEFORE_PLAYING = "STREAMING_COMPLETE_DOWNLOAD_BEFORE_PLAYING";
	public static final String PREFERENCE_STREAMING_DELETE_CACHE_EXIT				= "STREAMING_DELETE_CACHE_EXIT";
	public static final String PREFERENCE_REMEMBER_STOP_PLAYING_SONG_ON_CLOSE	= "NAP_PREFERENCE_REMEMBER_STOP_PLAYING_SONG_ON_CLOSE";
	public static final String PREFERENCE_STOP_PLAYING_SONG_ON_CLOSE			= "NAP_PREFERENCE_STOP_PLAYING_SONG_ON_CLOSE";
	
	public static final String PREFERENCE_ON_ADD_STREAMING_FILE_DOWNLOAD_TAGS = "NAP_PREFERENCE_ON_ADD_STREAMING_FILE_DOWNLOAD_TAGS";
	public static final String PREFERENCE_ON_ADD_STREAMING_FILE_ALWAYS_DOWNLOAD_TAGS = "NAP_PREFERENCE_ON_ADD_STREAMING_FILE_ALWAYS_DOWNLOAD_TAGS";
	public static final String PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE = "NAP_PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FIRST_SIZE";
	
	public static final String PREFERENCE_WIDGET_USE_SKIN					= "NAP_WIDGET_USE_SKIN";
	public static final String PREFERENCE_WIDGET_LARGE_USE_SKIN				= "NAP_WIDGET_LARGE_USE_SKIN";
	
	public static final String PREFERENCE_SHOW_SD_CARD_PERMISSION_MESSAGE	= "NAP_SHOW_SD_CARD_PERMISSION_MESSAGE";
	
	public static final String PREFERENCE_CHROMECAST_VOLUME					= "NAP_CHROMECAST_VOLUME";
	public static final String PREFERENCE_CHROMECAST_SESSION_ACTIVE			= "NAP_CHROMECAST_SESSION_ACTIVE";
	public static final String PREFERENCE_CHROMECAST_SESSION_ID				= "NAP_CHROMECAST_SESSION_ID";
	public static final String PREFERENCE_CHROMECAST_SESSION_ROUTE			= "NAP_CHROMECAST_SESSION_ROUTE";
	public static final String PREFERENCE_CHROMECAST_PASS_THROUGH_URL		= "NAP_PREFERENCE_CHROMECAST_PASS_THROUGH_URL";
	
	public static final String PREFERENCE_NAVIGATION_ARTIST_SONGS			= "NAP_NAVIGATION_ARTIST_SONGS";
	public static final String PREFERENCE_NAVIGATION_ALPHABETICAL_SONG_LIST	= "NAP_NAVIGATION_ALPHABETICAL_SONG_LIST";
	
	private static final String PREFERENCE_CONVERTED_DEFAULT_PLAYLIST_TO_DB	= "NAP_CONVERTED_DEFAULT_PLAYLIST_TO_DB";
	
	//-----------------------------------------------------------------
	//-- Determine if showing the SD Card Permission message
	//-----------------------------------------------------------------
	public static boolean getShowSDCardPermissionMessage(Context pContext)
	{
		boolean value = false;
		
		try
		{
			// A never-written key yields false, the same as getBoolean's default. A null context
			// throws here, and the catch logs it and also leaves false.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			if (lastSettings.contains(PREFERENCE_SHOW_SD_CARD_PERMISSION_MESSAGE) == true){
				value = lastSettings.getBoolean(PREFERENCE_SHOW_SD_CARD_PERMISSION_MESSAGE, false);
			}
		}
		
		catch(Exception ex){ Log.e("LR_FILE_BROWSER", ex.getMessage() + " Source: getShowSDCardPermissionMessage"); }
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set whether to show the SD Card Permission message
	//-----------------------------------------------------------------
	public static void setShowSDCardPermissionMessage(Context pContext, boolean pMode)
	{
		try
		{
			// There is no null check: a null context throws on this line, the catch only logs the
			// message, and nothing is stored.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			editSetting.putBoolean(PREFERENCE_SHOW_SD_CARD_PERMISSION_MESSAGE, pMode);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("LR_FILE_BROWSER", ex.getMessage() + " Source: setShowSDCardPermissionMessage"); }
	}
	
	//-----------------------------------------------------------------
	//-- Get the "global" volume - this is the playback level
	//-----------------------------------------------------------------
	public static int getVolume(Context pContext)
	{
		// Full volume, 100, is the result when the context is null, the key was never written or
		// the read throws.
		int currentVolume = 100;
		
		if (pContext != null) {
			try {
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				currentVolume = lastSettings.getInt(PREFERENCE_VOLUME, 100);
				// The stored value is clamped into 0..100 on read as well as on write. A stored
				// 130 comes back as 100, and a stored -5 comes back as 0.
				if (currentVolume < 0){
					currentVolume = 0;
				}
				if (currentVolume > 100){
					currentVolume = 100;
				}
			}
			catch(Exception ex){ }
		}
		
		return currentVolume;
	}
	
	//-----------------------------------------------------------------
	//-- Set the "Global" playback volume
	//-----------------------------------------------------------------
	public static void setVolume(Context pContext, int pVolume)
	{
		if (pContext != null) {
			try {
				// Clamps before storing, so setVolume(ctx, 150) saves 100 and setVolume(ctx, -20)
				// saves 0. A null context skips the whole write, with no logging.
				if (pVolume < 0){
					pVolume = 0;
				}
				if (pVolume > 100){
					pVolume = 100;
				}
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putInt(PREFERENCE_VOLUME, pVolume);
				updateSettings.commit();
			}
			catch(Exception ex){  }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get balance left level (0 - 100)
	//-----------------------------------------------------------------
	public static int getBalanceLeft(Context pContext)
	{
		// The left channel level defaults to 100 for a null context, a missing key or a failed
		// read, and is clamped to 0..100 like the global volume.
		int balanceLeft = 100;
		
		if (pContext != null) {
			try {
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				balanceLeft = lastSettings.getInt(PREFERENCE_BALANCE_LEFT, 100);
				if (balanceLeft < 0){
					balanceLeft = 0;
				}
				if (balanceLeft > 100){
					balanceLeft = 100;
				}
			}
			catch(Exception ex){ }
		}
		
		return balanceLeft;
	}
	
	//-----------------------------------------------------------------
	//-- Set balance left playback
	//-----------------------------------------------------------------
	public static void setBalanceLeft(Context pContext, int pBalance)
	{
		if (pContext != null) {
			try {
				// Applies the same 0..100 clamp as setVolume, so 140 is saved as 100 and -1 as 0,
				// before committing under PREFERENCE_BALANCE_LEFT.
				if (pBalance < 0){
					pBalance = 0;
				}
				if (pBalance > 100){
					pBalance = 100;
				}
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putInt(PREFERENCE_BALANCE_LEFT, pBalance);
				updateSettings.commit();
			}
			catch(Exception ex){ }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get balance right level (0 - 100)
	//-----------------------------------------------------------------
	public static int getBalanceRight(Context pContext)
	{
		// The right channel level mirrors getBalanceLeft: default 100 and a 0..100 clamp on every
		// read.
		int balanceRight = 100;
		
		if (pContext != null) {
			try {
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				balanceRight = lastSettings.getInt(PREFERENCE_BALANCE_RIGHT, 100);
				if (balanceRight < 0){
					balanceRight = 0;
				}
				if (balanceRight > 100){
					balanceRight = 100;
				}
			}
			catch(Exception ex){ }
		}
		
		return balanceRight;
	}
	
	//-----------------------------------------------------------------
	//-- Set balance right playback
	//-----------------------------------------------------------------
	public static void setBalanceRight(Context pContext, int pBalance)
	{
		if (pContext != null) {
			try {
				// Clamps the right balance into 0..100 before storing, for example 250 becomes
				// 100. Failures are swallowed without logging.
				if (pBalance < 0){
					pBalance = 0;
				}
				if (pBalance > 100){
					pBalance = 100;
				}
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putInt(PREFERENCE_BALANCE_RIGHT, pBalance);
				updateSettings.commit();
			}
			catch(Exception ex){ }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get balance warning thresholds (0 - Off, 1 - On, 2 - On with Sound)
	//-----------------------------------------------------------------
	public static int getBalanceWarning(Context pContext)
	{
		int balanceWarning = 2;
		
		if (pContext != null) {
			try {
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The stored level is returned without a range check. setBalanceWarning is the
				// place where the 0..2 clamp is applied.
				balanceWarning = lastSettings.getInt(PREFERENCE_BALANCE_WARNING, 0);
			}
			catch(Exception ex){ }
		}
		
		return balanceWarning;		
	}
	
	//-----------------------------------------------------------------
	//-- Set balance warning thresholds (0 - Off, 1 - On, 2 - On with Sound)
	//-----------------------------------------------------------------
	public static void setBalanceWarning(Context pContext, int pBalance)
	{
		if (pContext != null) {
			try {
				// Clamps into the three documented levels before storing, so 3 becomes 2 and -1
				// becomes 0.
				if (pBalance < 0){
					pBalance = 0;
				}
				if (pBalance > 2){
					pBalance = 2;
				}
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putInt(PREFERENCE_BALANCE_WARNING, pBalance);
				updateSettings.commit();
			}
			catch(Exception ex){ }
		}
	}

	//-----------------------------------------------------------------
	//-- Get the last playlist filters used
	//-----------------------------------------------------------------
	public static String[] getLastPlaylistFilters(Context pContext)
	{
		String lastFilters = "";
		// Stays null when the context is null, when the read throws or when the split below is
		// skipped. Callers must therefore handle a null array as well as a filled one.
		String[] arrLast = null;
		
		if (pContext != null) {
			try {
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				lastFilters = lastSettings.getString(PREFERENCE_LAST_PLAYLIST_FILTERS, "");
				
				if(lastFilters.trim() != ""){
					// split drops trailing empty strings, so the trailing delimiter that
					// addLastPlaylistFilters always writes leaves no empty last element. For
					// example, "A;;-Last-;;B;;-Last-;;" gives the two entries A and B.
					arrLast = lastFilters.split(LAST_FILTER_DELIMITER);
				}
			}
			catch(Exception ex){  }
		}
		return arrLast;
	}
	
	//-----------------------------------------------------------------
	//-- Add a new playlist filter - only the last 2 recorded
	//-----------------------------------------------------------------
	public static void addLastPlaylistFilters(Context pContext, String pAddFilter)
	{
		try	{
			// Nothing is stored for a null context, a blank filter, or the text "select a song."
			// in any letter case. A null pAddFilter with a non-null context throws here, and the
			// empty catch swallows it.
			if (pContext != null && !pAddFilter.equalsIgnoreCase("select a song.") && !pAddFilter.trim().equalsIgnoreCase("")){
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				
				String lastFilters = lastSettings.getString(PREFERENCE_LAST_PLAYLIST_FILTERS, "");
				// When nothing is stored, split returns one empty element. The rebuild below then
				// copies an empty slot after the new filter, and the next split discards it as a
				// trailing empty string.
				String[] arrLast = lastFilters.split(LAST_FILTER_DELIMITER);
				String newLastString = "";			
				
				if (arrLast != null){
					//check if the filter is already one of the first two entries
					boolean foundFilter = false;
					int pastEntryLimit = 0;
					// Checks only indexes 0 and 1, because at most two filters are ever written
					// back. The i <= 1 bound also protects a stored string that has only one
					// entry.
					for (int i = 0; i < arrLast.length && i <= 1; i++){
						if (pAddFilter.equals(arrLast[i])){
							foundFilter = true;
						}
					}
					// A new filter goes to the front and only the previous newest entry follows
					// it. A filter already stored leaves the order unchanged with both entries
					// copied. Trace with stored A then B: adding C writes C then A; adding B or A
					// rewrites A then B.
					if (!foundFilter){
						newLastString = pAddFilter + LAST_FILTER_DELIMITER;
					}
					else{
						pastEntryLimit = 1;
					}
					
					// pastEntryLimit is 0 when a new filter was put in front, and 1 when the
					// filter was found. Either way the rebuilt string holds at most two filters,
					// each followed by the delimiter.
					for (int i = 0; i < arrLast.length && i <= pastEntryLimit; i++){
						newLastString += arrLast[i] + LAST_FILTER_DELIMITER;
					}
				}
				else{
					newLastString = pAddFilter + LAST_FILTER_DELIMITER;
				}
				
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putString(PREFERENCE_LAST_PLAYLIST_FILTERS, newLastString);
				updateSettings.commit();
			}
		}
		catch(Exception ex){ }
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to respect audio focus like phone calls
	//-----------------------------------------------------------------
	public static boolean getRespectAudioFocus(Context pContext)
	{
		// Defaults to true, so audio focus is respected until the setting is explicitly stored as
		// false, and also when the context is null.
		boolean value = true;
		
		if (pContext != null) {
			try {
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				value = lastSettings.getBoolean(PREFERENCE_RESPECT_AUDIO_FOCUS, true);
			}
			catch(Exception ex){ }
		}
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set audio focus mode
	//-----------------------------------------------------------------
	public static void setRespectAudioFocus(Context pContext, boolean pRespect)
	{
		if (pContext != null) {
			try {
				// The old value is read before the new one is committed. Reading it after the
				// commit would always equal pRespect, and the focus request below would never be
				// sent.
				boolean currentAudioFocus = getRespectAudioFocus(pContext);
				
				// Only a change from false to true starts the PlayerManager service with the
				// REQUEST_AUDIO_FOCUS action. Turning the setting off, or setting true again, only
				// stores the value.
				if (currentAudioFocus == false && pRespect == true){
					//reconnect audio focus listerner
					Intent newIntent = new Intent(pContext, PlayerManager.class);
					newIntent.setAction("REQUEST_AUDIO_FOCUS");
					pContext.startService(newIntent);
				}
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_RESPECT_AUDIO_FOCUS, pRespect);
				updateSettings.commit();
			}
			catch(Exception ex){ }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to use tag mode or filename mode
	//-----------------------------------------------------------------
	public static boolean getPlaylistUseTagMode(Context pContext)
	{
		boolean value = false;
		
		try
		{
			// There is no null check: a null context throws inside the try, and the catch returns
			// the false default without logging.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getBoolean(PREFERENCE_PLAYLIST_USE_TAG_MODE, false);
		}
		catch(Exception ex){ }
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set tag usage mode
	//-----------------------------------------------------------------
	public static void setPlaylistUseTagMode(Context pContext, boolean pUse)
	{
		try
		{
			// A null context throws before any edit is made, and the empty catch hides the failure
			// from the caller.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_PLAYLIST_USE_TAG_MODE, pUse);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Single Selection or Multi Selection Mode
	//-----------------------------------------------------------------
	public static boolean getPlaylistSelectionMode(Context pContext)
	{
		boolean value = false;
		
		try
		{
			// Defaults to false when nothing is stored, the context is null or the read fails. The
			// single boolean is the whole selection mode.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getBoolean(PREFERENCE_PLAYLIST_SELECTION_MODE, false);
		}
		catch(Exception ex){  }
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set Play/Download tag selection mode
	//-----------------------------------------------------------------
	public static void setPlaylistSelectionMode(Context pContext, boolean pMode)
	{
		try
		{
			// Stores the flag that getPlaylistSelectionMode returns. As in the other setters
			// without a null guard, a null context throws and is silently ignored.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_PLAYLIST_SELECTION_MODE, pMode);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}

	
	//-----------------------------------------------------------------
	//-- Single Selection or Multi Selection | Show Playlists Mode
	//-----------------------------------------------------------------
	public static boolean getNetworkSelectionMode(Context pContext) 
	{
		boolean value = true;
		
		try
		{
			// Unlike the playlist selection mode, this flag defaults to true when nothing is
			// stored or the read fails.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getBoolean(PREFERENCE_NETWORK_SELECTION_MODE, true);
		}
		catch(Exception ex){  }
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set Play/Download NAP Selection Mode
	//-----------------------------------------------------------------
	public static void setNetworkSelectionMode(Context pContext, boolean pMode)
	{
		try {
			// Writes the network selection flag with commit(). A failure, including a null
			// context, leaves the previous value in place.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_NETWORK_SELECTION_MODE, pMode);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Filter out music and folders that you cannot play
	//-----------------------------------------------------------------
	public static boolean getNetworkSongFilterMode(Context pContext)
	{
		boolean value = false;
		if(pContext != null)
		{
			try
			{
				// This getter checks for a null context before reading, while its setter relies on
				// the catch for the same case. The default is false.
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				value = lastSettings.getBoolean(PREFERENCE_NETWORK_SONG_FILTER_MODE, false);
			}
			catch(Exception ex){  }
		}
		
		return value;
	}
	/**
	 * Stores the song filter flag read by getNetworkSongFilterMode. A null context throws inside
	 * the try and is ignored, so the stored value stays unchanged.
	 */
	public static void setNetworkSongFilterMode(Context pContext, boolean pMode)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(NAPPreferences.PREFERENCE_NETWORK_SONG_FILTER_MODE, pMode);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Use long touch mode for music queue
	//-----------------------------------------------------------------
	public static boolean getLongTouchMode(Context pContext)
	{
		boolean value = false;
		
		try {
			// Returns false when the flag was never written, and also when a null context makes
			// the call throw.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getBoolean(PREFERENCES_LONG_TOUCH_MODE, false);
		}
		catch(Exception ex){  }
		
		return value;
	}
	/**
	 * Writes the flag that getLongTouchMode returns. There is no guard, so a null context fails
	 * silently inside the try.
	 */
	public static void setLongTouchMode(Context pContext, boolean pMode)
	{
		try {
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCES_LONG_TOUCH_MODE, pMode);
			updateSettings.commit();
		}
		catch(Exception ex){  }		
	}
	
	//-----------------------------------------------------------------
	//-- Get LAN default login info
	//-----------------------------------------------------------------
	public static String getLANDefaultLogin(Context pContext)
	{
		String login = "";
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Returns the stored LAN login text unchanged, or "" when it is unset or the read
			// fails. Any parsing of the text is left to the caller.
			login = lastSettings.getString(PREFERENCES_LAN_DEFAULT_LOGIN, "");
		}
		catch(Exception ex){  }
		
		return login;
	}
	
	//-----------------------------------------------------------------
	//-- Set LAN default login
	//-----------------------------------------------------------------
	public static void setLANDefaultLogin(Context pContext, String pLogin)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			// Saved exactly as given. SharedPreferences treats putString with a null value as
			// removing the key, so the getter then returns "" again.
			updateSettings.putString(PREFERENCES_LAN_DEFAULT_LOGIN, pLogin);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Get FTP default login info
	//-----------------------------------------------------------------
	public static String getFTPDefaultLogin(Context pContext)
	{
		String login = "";
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Uses the same "" fallback as the LAN login, but under PREFERENCES_FTP_DEFAULT_LOGIN,
			// a key without the prefix the other login keys carry.
			login = lastSettings.getString(PREFERENCES_FTP_DEFAULT_LOGIN, "");
		}
		catch(Exception ex){  }
		
		return login;
	}
	
	//-----------------------------------------------------------------
	//-- Set FTP default login
	//-----------------------------------------------------------------
	public static void setFTPDefaultLogin(Context pContext, String pLogin)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putString(PREFERENCES_FTP_DEFAULT_LOGIN, pLogin);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Get HTTP default login info
	//-----------------------------------------------------------------
	public static String getHTTPDefaultLogin(Context pContext)
	{
		String login = "";
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// getHTTPPastLogins reads this value and, when it parses to a login, puts that login
			// first in the returned list.
			login = lastSettings.getString(PREFERENCES_HTTP_DEFAULT_LOGIN, "");
		}
		catch(Exception ex){  }
		
		return login;
	}
	
	//-----------------------------------------------------------------
	//-- Set HTTP default login
	//-----------------------------------------------------------------
	public static void setHTTPDefaultLogin(Context pContext, String pLogin)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			// Replaces the default HTTP login text. Past logins stored under
			// PREFERENCE_HTTP_PAST_LOGINS are not touched.
			updateSettings.putString(PREFERENCES_HTTP_DEFAULT_LOGIN, pLogin);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Return the last used HTTP logins
	//-----------------------------------------------------------------
	public static List<NtlmPasswordAuthentication> getHTTPPastLogins(Context pContext, boolean pIncludeDefault)
	{
		// Every path ends with a list rather than null: a null context gives an empty LinkedList,
		// and so does any exception caught below.
		List<NtlmPasswordAuthentication> list = null;
		
		try
		{
			if (pContext != null)
			{
				String strPastLogins = "";
				String[] arrPastLogins = null;
				
				list = new LinkedList<NtlmPasswordAuthentication>();
				
				//Read the default login if it is there
				NtlmPasswordAuthentication defaultLogin = null;
				// With pIncludeDefault, the parsed default login is placed at index 0. The
				// duplicate pass below relies on that position.
				if(pIncludeDefault){
					String defLogin = getHTTPDefaultLogin(pContext);
					if(defLogin != ""){
						// RemoteNetworkUtils.readLoginDetailsStreaming turns the stored text into
						// an NtlmPasswordAuthentication. If it returns null, the default is simply
						// not added.
						defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
					}
					
					if(defaultLogin != null){
						list.add(defaultLogin);
					}
				}
				
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				strPastLogins = lastSettings.getString(PREFERENCE_HTTP_PAST_LOGINS, "");
				// Splitting on the quoted delimiter treats + and | literally. The trailing
				// delimiter written by addHTTPPastLogins produces no trailing element, because
				// split drops trailing empty strings.
				arrPastLogins = strPastLogins.split(Pattern.quote(HTTP_PAST_LOGINS_DELIMITER));
				if(arrPastLogins != null)
				{
					for(int i = 0; i < arrPastLogins.length; i++)
					{
						if(arrPastLogins[i] != null && arrPastLogins[i] != "")
						{
							// Each stored entry is parsed with the same routine as the default
							// login, and is added in stored order, oldest first.
							list.add(RemoteNetworkUtils.readLoginDetailsStreaming(arrPastLogins[i]));
						}
					}
				}
				
				//Remove duplicates of the default login - step back after each removal
				if(defaultLogin != null && list.size() > 1){
					for(int i = 1; i < list.size(); i++){
						if(defaultLogin.getDomain().equals(list.get(i).getDomain()) && defaultLogin.getUsername().equals(list.get(i).getUsername()) && defaultLogin.getPassword().equals(list.get(i).getPassword())){
							list.remove(i);
							i--;
						}
					}
				}
			}
			else
				list = new LinkedList<NtlmPasswordAuthentication>();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getHTTPPastLogins"); list = new LinkedList<NtlmPasswordAuthentication>(); }
		
		return list;
	}
	
	//-----------------------------------------------------------------
	//-- Add HTTP Login Information with Default Domain
	//-----------------------------------------------------------------
	public static void addHTTPPastLogins(Context pContext, String pUsername, String pPassword)
	{
		try
		{
			//Read existing logins and stop if this login is already stored
			List<NtlmPasswordAuthentication> lstPastLogins = getHTTPPastLogins(pContext, false);
			if(lstPastLogins != null)
				for(int i = 0; i < lstPastLogins.size(); i++)
					if(lstPastLogins != null && lstPastLogins.get(i).getUsername().equals(pUsername) == true && lstPastLogins.get(i).getPassword().equals(pPassword) == true)
						return;
			
			// The oldest login, at index 0, is dropped only when more than HTTP_PAST_LOGINS_MAX
			// are stored, and then the new one is appended. Five stored logins become six; six
			// drop to five and return to six.
			if(lstPastLogins.size() > HTTP_PAST_LOGINS_MAX)
				lstPastLogins.remove(0);
			
			//Add New Login to End of List
			String strLogins = "";
			// Rebuilds the whole stored string. Each login is serialized with
			// RemoteNetworkUtils.addLoginDetailsForPlaylist and followed by the delimiter, so the
			// value always ends with the delimiter.
			for(int i = 0; i < lstPastLogins.size(); i++)
				strLogins += RemoteNetworkUtils.addLoginDetailsForPlaylist(lstPastLogins.get(i)) + HTTP_PAST_LOGINS_DELIMITER;
			// The new login is built with an empty domain, whatever domain the earlier entries
			// carry.
			strLogins += RemoteNetworkUtils.addLoginDetailsForPlaylist(new NtlmPasswordAuthentication("", pUsername, pPassword)) + HTTP_PAST_LOGINS_DELIMITER;
			
			//Store the logins
			if (pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putString(PREFERENCE_HTTP_PAST_LOGINS, strLogins);
				editSetting.commit();
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: addHTTPPastLogins"); }
	}
	
	//-----------------------------------------------------------------
	//-- FTP Network Connection Mode
	//-----------------------------------------------------------------
	public static boolean getFTPNetworkMode(Context pContext)
	{
		boolean value = false;
		
		try
		{
			// An absent key gives false, so FTP network mode is off until a value is saved. A read
			// failure is logged and also gives false.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			if (lastSettings.contains(PREFERENCE_FTP_NETWORK_MODE) == true)
				value = lastSettings.getBoolean(PREFERENCE_FTP_NETWORK_MODE, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getFTPNetworkMode"); }
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set using FTP Network Mode
	//-----------------------------------------------------------------
	public static void setFTPNetworkMode(Context pContext, boolean pMode)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			editSetting.putBoolean(PREFERENCE_FTP_NETWORK_MODE, pMode);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setFTPNetworkMode"); }
	}
	
	//-----------------------------------------------------------------
	//-- Allow Using Mobile Data for Downloading and Transfers
	//-----------------------------------------------------------------
	public static boolean getAllowMobileData(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				// Mobile data stays disallowed until true is explicitly stored. A null context or
				// a failed read also gives false.
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				if (lastSettings.contains(PREFERENCE_ALLOW_MOBILE_DATA) == true)
				{
					value = lastSettings.getBoolean(PREFERENCE_ALLOW_MOBILE_DATA, false);
				}
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getAllowMobileData"); }
		}
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set allowing Mobile Data
	//-----------------------------------------------------------------
	public static void setAllowMobileData(Context pContext, RemoteNetworkService pRemoteNetwork, boolean pMode)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				// The new value is committed before any transfer is stopped, so the stored flag
				// already reflects the change while the stop requests below run.
				editSetting.putBoolean(PREFERENCE_ALLOW_MOBILE_DATA, pMode);
				editSetting.commit();
				
				// Transfers are stopped only when switching off, a RemoteNetworkService was
				// passed, and DeviceInfo.isInternetAvailableMobile reports true. Turning the
				// setting on never starts anything here.
				if(pMode == false && pRemoteNetwork != null && DeviceInfo.isInternetAvailableMobile(pContext, "Allow Mobile Data") == true)
				{
					//Stop transfers and downloads
					pRemoteNetwork.cancelFTPTransfersAll();
					// Cancels every FTP transfer before starting the FTP disconnect, and both
					// happen before the PlayerManager service is asked to stop streaming over
					// mobile internet.
					pRemoteNetwork.ftpStartDisconnect();
				
					//Stop any streaming
					Intent newIntent = new Intent(pContext, PlayerManager.class);
					newIntent.setAction("REQUEST_STREAMING_STOP_IF_USING_MOBILE_INTERNET");
					pContext.startService(newIntent);
				}
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source:  setAllowMobileData"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- LAN Authentication Type to Use
	//-----------------------------------------------------------------
	public static int getLANAuthType(Context pContext)
	{
		int value = 3;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The stored int is returned as-is only when it is within 0..5. Anything else, for
				// example a stored 7 or -1, is replaced with the default 3.
				value = lastSettings.getInt(PREFERENCE_LAN_AUTHENTICATION_TYPE, 3);
				if(value < 0 || value > 5)
					value = 3;
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getLANAuthType"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Set LAN Authentication Type to Use
	//-----------------------------------------------------------------
	public static void setLANAuthType(Context pContext, int pMode)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				// The mode is stored without a range check, so the 0..5 check in getLANAuthType is
				// the only guard on this value.
				editSetting.putInt(PREFERENCE_LAN_AUTHENTICATION_TYPE, pMode);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setLANAuthType"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Try to keep the FTP Connection Alive
	//-----------------------------------------------------------------
	public static boolean getFTPKeepAlive(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Keep-alive is off until a value is stored. The contains check gives the same
				// false as getBoolean's own default.
				if (lastSettings.contains(PREFERENCE_FTP_KEEP_ALIVE) == true)
					value = lastSettings.getBoolean(PREFERENCE_FTP_KEEP_ALIVE, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getFTPKeepAlive"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Set using FTP KeepAlive Mode
	//-----------------------------------------------------------------
	public static void setFTPKeepAlive(Context pContext, RemoteNetworkService pRemoteNetwork, boolean pMode)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putBoolean(PREFERENCE_FTP_KEEP_ALIVE, pMode);
				// The flag is committed first. It is then passed to the running service through
				// ftpSetKeepAlive when one is given, so both the service and later reads see the
				// change.
				editSetting.commit();
				
				if(pRemoteNetwork != null)
					pRemoteNetwork.ftpSetKeepAlive(pMode);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setFTPKeepAlive"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- FTP Passive Mode
	//-----------------------------------------------------------------
	public static boolean getFTPPassive(Context pContext)
	{
		boolean value = true;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Passive mode is on by default: true for an unset key, a null context or a failed
				// read.
				if (lastSettings.contains(PREFERENCE_FTP_PASSIVE) == true)
					value = lastSettings.getBoolean(PREFERENCE_FTP_PASSIVE, true);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getFTPPassive"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Set using FTP Passive Mode
	//-----------------------------------------------------------------
	public static void setFTPPassive(Context pContext, boolean pMode)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				// Only stores the flag. Unlike keep-alive and transfer type, no
				// RemoteNetworkService is told about the change here.
				editSetting.putBoolean(PREFERENCE_FTP_PASSIVE, pMode);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setFTPPassive"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- FTP Transfer Type
	//-----------------------------------------------------------------
	public static int getFTPTransferType(Context pContext)
	{
		int value = 0;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns 0 when unset, and returns the stored int without a range check
				// otherwise.
				if (lastSettings.contains(PREFERENCE_FTP_TRANSFER_TYPE) == true)
					value = lastSettings.getInt(PREFERENCE_FTP_TRANSFER_TYPE, 0);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getFTPTransferType"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Set using FTP Transfer Type
	//-----------------------------------------------------------------
	public static void setFTPTransferType(Context pContext, RemoteNetworkService pRemoteNetwork, int pMode)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putInt(PREFERENCE_FTP_TRANSFER_TYPE, pMode);
				// Like setFTPKeepAlive, this commits first and then passes the value to the
				// running service through ftpSetTransferType when a service is given.
				editSetting.commit();
				
				if(pRemoteNetwork != null)
					pRemoteNetwork.ftpSetTransferType(pMode);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setFTPTransferType"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Is an Absolute Download Location Set
	//-----------------------------------------------------------------
	public static boolean hasDefaultDownload(Context pContext)
	{
		// True only when the stored download path contains non-whitespace text. Because
		// getDefaultDownloadLocation returns "" on failure, a null context gives false instead of
		// throwing.
		return !getDefaultDownloadLocation(pContext).trim().equalsIgnoreCase("");
	}
	
	//-----------------------------------------------------------------
	//-- Return the default download location
	//-----------------------------------------------------------------
	public static String getDefaultDownloadLocation(Context pContext)
	{
		String location = "";
		
		try {
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Returns the stored absolute path, or "" when unset or when a null context makes the
			// call throw.
			location = lastSettings.getString(PREFERENCES_DEFAULT_DOWNLOAD_LOCATION, "");
		}
		catch(Exception ex){ }
		return location;
	}
	
	//-----------------------------------------------------------------
	//-- Set the default absolute download location for files
	//-----------------------------------------------------------------
	public static void setDefaultDownloadLocation(Context pContext, String pAbsoluteLocation)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			// Stored as given, with no check that the folder exists, unlike
			// setStreamingSaveLocation below.
			updateSettings.putString(PREFERENCES_DEFAULT_DOWNLOAD_LOCATION, pAbsoluteLocation);
			updateSettings.commit();
		}
		catch(Exception ex){  }
	}
	
	//-----------------------------------------------------------------
	//-- Get last AddressEntered
	//-----------------------------------------------------------------
	public static String getLANLastAddress(Context pContext)
	{
		String address = "";
		
		try
		{
			if(pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns "" when the context is null, the key is unset or the read fails.
				address = lastSettings.getString(PREFERENCE_LAN_LAST_ADDRESS, "");
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getLANLastAddress"); }
		
		return address;
	}
	//-----------------------------------------------------------------
	//-- Set last AddressEntered
	//-----------------------------------------------------------------
	public static void setLANLastAddress(Context pContext, String pLastAddress)
	{
		try
		{
			// An address equal to the address of any saved non-FTP ServerProfile is not stored. In
			// that case the method returns early and the previous last address stays.
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			if(arrProfiles != null){
				for(int i = 0; i < arrProfiles.length; i++){
					if(arrProfiles[i].mFTPMode == false){
						String targetString = arrProfiles[i].mAddress;					
						if(targetString.equals(pLastAddress)){
							return;
						}
					}
				}
			}
			
			// The profile scan runs before this null check. A null context therefore still scans
			// the profiles and then stores nothing.
			if(pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putString(PREFERENCE_LAN_LAST_ADDRESS, pLastAddress);
				editSetting.commit();
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setLANLastAddress"); }
	}
	
	//-----------------------------------------------------------------
	//-- Get last FTP Address Entered
	//-----------------------------------------------------------------
	public static String getFTPLastAddress(Context pContext)
	{
		String lastAddress = "";
		
		try
		{
			if(pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns the last FTP address text, or "" when the context is null, the key is
				// unset or the read fails.
				lastAddress = lastSettings.getString(PREFERENCE_FTP_LAST_ADDRESS, "");
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getFTPLastAddress"); }
		
		return lastAddress;
	}
	
	//-----------------------------------------------------------------
	//-- Set last AddressEntered
	//-----------------------------------------------------------------
	public static void setFTPLastAddress(Context pContext, String pLastAddress)
	{
		try
		{
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			if(arrProfiles != null){
				for(int i = 0; i < arrProfiles.length; i++){
					if(arrProfiles[i].mFTPMode){
						String targetString;
						// Builds each FTP profile's address as it would be written with a port.
						// The address is used alone when it already has a colon or the port is 21;
						// otherwise it becomes address:port. A profile "host" on port 2121 blocks
						// "host:2121", and on port 21 it blocks "host".
						if(arrProfiles[i].mAddress.contains(":") || arrProfiles[i].mPortNumber == 21){
							targetString = arrProfiles[i].mAddress;
						}
						else{
							targetString = arrProfiles[i].mAddress + ":" + arrProfiles[i].mPortNumber;
						}
						// The match is exact and case-sensitive. A match returns without storing,
						// and the previous FTP last address is kept.
						if(targetString.equals(pLastAddress)){
							return;
						}
					}
				}
			}
			
			if(pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putString(PREFERENCE_FTP_LAST_ADDRESS, pLastAddress);
				editSetting.commit();
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setFTPLastAddress"); }
	}
	
	//-----------------------------------------------------------------
	//-- Auto rotate the display when changing orientation
	//-----------------------------------------------------------------
	public static boolean getAutoRotateDisplay(Context pContext)
	{
		boolean rotate = true;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Auto rotate is on by default, both when unset and when the context is null.
				rotate = lastSettings.getBoolean(PREFERENCE_AUTO_ROTATE_DISPLAY, true);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getAutoRotateDisplay"); }
		}
		
		return rotate;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the value of using Auto Rotate
	//-----------------------------------------------------------------
	public static void setAutoRotateDisplay(Context pContext, boolean pAutoRotate)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_AUTO_ROTATE_DISPLAY, pAutoRotate);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setAutoRotateDisplay"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get the mode for setting the orientation. (0 - Automatically, 1 - Keep in Current Mode, 2 - Portrait, 3 - Landscape)
	//-----------------------------------------------------------------
	public static int getOrientationMode(Context pContext)
	{
		int mode = 0;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns 0 when unset. The value is not range checked here or in
				// setOrientationMode.
				mode = lastSettings.getInt(PREFERENCE_ORIENTATION_MODE, 0);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getOrientationMode"); }
		}
		
		return mode;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the mode for setting the orientation. (0 - Automatically, 1 - Keep in Current Mode, 2 - Portrait, 3 - Landscape)
	//-----------------------------------------------------------------
	public static void setOrientationMode(Context pContext, int pMode)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_ORIENTATION_MODE, pMode);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setOrientationMode"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Do you want interface locking to be allowed
	//-----------------------------------------------------------------
	public static boolean getAllowInterfaceLock(Context pContext)
	{
		boolean allowInterfaceLock = false;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Interface locking is off until true is stored, and also when the context is null
				// or the read fails.
				allowInterfaceLock = lastSettings.getBoolean(PREFERENCE_ALLOW_INTERFACE_LOCK, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getAllowInterfaceLock"); }
		}
		
		return allowInterfaceLock;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the ability to allow the user to locking of the interface
	//-----------------------------------------------------------------
	public static void setAllowInterfaceLock(Context pContext, boolean pAllow)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_ALLOW_INTERFACE_LOCK, pAllow);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setAllowInterfaceLock"); }
		}		
	}

	//-----------------------------------------------------------------
	//-- If there is a playback error and it is the same as the previous
	//--   error do you want a sound to play
	//-----------------------------------------------------------------
	public static boolean getPlayErrorSound(Context pContext)
	{
		boolean playSound = true;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The error sound is on by default. A null context or a failed read also gives
				// true.
				playSound = lastSettings.getBoolean(PREFERENCE_PLAY_ERROR_SOUND, true);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getPlayErrorSound");}
		}
		
		return playSound;
	}
	
	//-----------------------------------------------------------------
	//-- Sets whether you would like a sound played when the errors are the same.
	//-----------------------------------------------------------------
	public static void setPlayErrorSound(Context pContext, boolean pSound)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_PLAY_ERROR_SOUND, pSound);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setPlayErrorSound");}
		}
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to use the phone's volume controls to control the overall player volume
	//-----------------------------------------------------------------
	public static boolean getUseVolumeControls(Context pContext)
	{
		boolean useVolume = false;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Hardware volume keys are not used for the player volume unless true is stored.
				useVolume = lastSettings.getBoolean(PREFERENCE_USE_VOLUME_CONTROLS, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getUseVolumeControls"); }
		}
		
		return useVolume;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the ability to use the physical volume controls of the device to change the NAP Volume
	//-----------------------------------------------------------------
	public static void setUseVolumeControls(Context pContext, boolean pUseVolume)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_USE_VOLUME_CONTROLS, pUseVolume);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setUseVolumeControls"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Determine what action to take when the volume up button is initially pressed
	//-----------------------------------------------------------------
	public static int getVolumeUpAction(Context pContext)
	{
		int action = 0;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns 0 when unset, the first code in the list documented on the setter.
				action = lastSettings.getInt(PREFERENCE_VOLUME_UP_ACTION, 0);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getVolumeUpAction"); }
		}
		
		return action;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the action to use when the Volume Up button is released
	//---0 - Default , 1 - Next Song, 2 - Previous Song, 3 - Toggle 5, 4 - Toggle 10, 5 - Toggle Equalizer Preset, 6 - Toggle Sleep Timer , 7 - Play/Pause
	//-----------------------------------------------------------------
	public static void setVolumeUpAction(Context pContext, int pAction)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_VOLUME_UP_ACTION, pAction);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setVolumeUpAction");}
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Determine what action to take when the volume down button is initially pressed
	//-----------------------------------------------------------------
	public static int getVolumeDownAction(Context pContext)
	{
		int action = 1;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Unlike volume up, volume down defaults to 1 when nothing is stored.
				action = lastSettings.getInt(PREFERENCE_VOLUME_DOWN_ACTION, 1);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getVolumeDownAction"); }
		}
		
		return action;
	}
	//-----------------------------------------------------------------
	//-- Sets the action to use when the Volume Down button is released
	//---0 - Default, 1 - Previous Song, 2 - Next Song, 3 - Toggle 5, 4 - Toggle 10, 5 - Toggle Equalizer Preset, 6 - Toggle Sleep Timer, 7 - Play/Pause
	//-----------------------------------------------------------------
	public static void setVolumeDownAction(Context pContext, int pAction)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_VOLUME_DOWN_ACTION, pAction);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setVolumeDownAction");}
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Determine what action to take when the volume down button is held down (after it is initially pressed)
	//-----------------------------------------------------------------
	public static int getVolumeDownActionHold(Context pContext)
	{
		int action = 6;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Holding volume down defaults to 6 when nothing is stored or the read fails.
				action = lastSettings.getInt(PREFERENCE_VOLUME_DOWN_ACTION_HOLD, 6);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getVolumeDownActionHold"); }
		}
		
		return action;
	}
	//-----------------------------------------------------------------
	//-- Sets the action to use when the Volume Down button is held long (after it is initially pressed)
	//---0 - Default, 1 - Previous Song, 2 - Next Song, 3 - Toggle 5, 4 - Toggle 10, 5 - Toggle Equalizer Preset, 6 - Toggle Sleep Timer, 7 - Play/Pause
	//-----------------------------------------------------------------
	public static void setVolumeDownActionHold(Context pContext, int pAction)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_VOLUME_DOWN_ACTION_HOLD, pAction);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setVolumeDownActionHold");}
		}		
	}	
	
	//-----------------------------------------------------------------
	//-- Determine what action to take when the volume up button is held down (after it is initially pressed)
	//-----------------------------------------------------------------
	public static int getVolumeUpActionHold(Context pContext)
	{
		int action = 6;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Holding volume up also defaults to 6, the same as holding volume down.
				action = lastSettings.getInt(PREFERENCE_VOLUME_UP_ACTION_HOLD, 6);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getVolumeUpActionHold"); }
		}
		
		return action;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the action to use when the Volume Up button is held long (after it is initially pressed)
	//---0 - Default, 1 - Next Song, 2 - Previous Song, 3 - Toggle 5, 4 - Toggle 10, 5 - Toggle Equalizer Preset, 6 - Toggle Sleep Timer, 7 - Play/Pause
	//-----------------------------------------------------------------
	public static void setVolumeUpActionHold(Context pContext, int pAction)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_VOLUME_UP_ACTION_HOLD, pAction);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setVolumeUpActionHold");}
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to use the hot button control access
	//-----------------------------------------------------------------
	public static boolean getUseHotButtonControls(Context pContext)
	{
		boolean useControls = false;
		
		if (pContext != null)
		{
			try
			{
				// The stored flag is read only when AndroidVersions.isTargetLevelOrBelow(18) is
				// true. Otherwise this returns false whatever was saved, while
				// setUseHotButtonControls still stores the flag.
				if(AndroidVersions.isTargetLevelOrBelow(18) == true){
					SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
					useControls = lastSettings.getBoolean(PREFERENCE_USE_HOT_BUTTON_CONTROLS, false);
				}
				else{
					useControls = false;
				}
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getUseHotButtonControls"); }
		}
		
		return useControls;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the ability to use the hot button of the device to control playback
	//-----------------------------------------------------------------
	public static void setUseHotButtonControls(Context pContext, boolean pUseHotButton)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_USE_HOT_BUTTON_CONTROLS, pUseHotButton);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setUseHotButtonControls"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Determine what action to take when the hot button is initially pressed
	//-----------------------------------------------------------------
	public static int getHotButtonAction(Context pContext)
	{
		int action = 0;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The hot button press action defaults to 0 when unset.
				action = lastSettings.getInt(PREFERENCE_HOT_BUTTON_ACTION, 0);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getHotButtonAction"); }
		}
		
		return action;
	}	
	//-----------------------------------------------------------------
	//-- Sets the action to use when the Hot Button is released
	//---0 - Default , 1 - Next Song, 2 - Previous Song, 3 - Toggle 5, 4 - Toggle 10, 5 - Toggle Equalizer Preset, 6 - Toggle Sleep Timer , 7 - Play/Pause
	//-----------------------------------------------------------------
	public static void setHotButtonAction(Context pContext, int pAction)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_HOT_BUTTON_ACTION, pAction);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setHotButtonAction");}
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Determine what action to take when the hot button is held down
	//-----------------------------------------------------------------
	public static int getHotButtonActionHold(Context pContext)
	{
		int action = 7;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Holding the hot button defaults to 7 when nothing is stored.
				action = lastSettings.getInt(PREFERENCE_HOT_BUTTON_ACTION_HOLD, 7);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getHotButtonActionHold"); }
		}
		
		return action;
	}
	//-----------------------------------------------------------------
	//-- Sets the action to use when the Hot Button is held down
	//---0 - Default , 1 - Next Song, 2 - Previous Song, 3 - Toggle 5, 4 - Toggle 10, 5 - Toggle Equalizer Preset, 6 - Toggle Sleep Timer , 7 - Play/Pause
	//-----------------------------------------------------------------
	public static void setHotButtonActionHold(Context pContext, int pAction)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_HOT_BUTTON_ACTION_HOLD, pAction);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setHotButtonActionHold");}
		}		
	}	
	
	
	//-----------------------------------------------------------------
	//-- Do you want to use the d pad control access
	//-----------------------------------------------------------------
	public static boolean getUseDPadControls(Context pContext)
	{
		boolean useControls = false;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// D-pad control is off until true is stored.
				useControls = lastSettings.getBoolean(PREFERENCE_USE_DPAD_CONTROLS, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getUseDPadControls"); }
		}
		
		return useControls;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the ability to use the d pad of the device to control playback
	//-----------------------------------------------------------------
	public static void setUseDPadControls(Context pContext, boolean pUseDPad)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_USE_DPAD_CONTROLS, pUseDPad);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setUseDPadControls"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to keep the screen on while the device is charging
	//-----------------------------------------------------------------
	public static boolean getKeepScreenOnWhileCharging(Context pContext)
	{
		boolean useScreenLock = false;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Keep-screen-on while charging defaults to false, including for a null context.
				useScreenLock = lastSettings.getBoolean(PREFERENCE_KEEP_SCREEN_ON_WHILE_CHARGING, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getKeepScreenOnWhileCharging"); }
		}
		
		return useScreenLock;
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to keep the screen on while the device is charging
	//-----------------------------------------------------------------
	public static void setKeepScreenOnWhileCharging(Context pContext, boolean pUseDimLock)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_KEEP_SCREEN_ON_WHILE_CHARGING, pUseDimLock);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setKeepScreenOnWhileCharging"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to keep the screen on while the device is connected to headphones
	//-----------------------------------------------------------------
	public static boolean getKeepScreenOnWhileHeadphones(Context pContext)
	{
		boolean useScreenLock = false;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Keep-screen-on while headphones are connected defaults to false.
				useScreenLock = lastSettings.getBoolean(PREFERENCE_KEEP_SCREEN_ON_WHILE_HEADPHONES, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getKeepScreenOnWhileHeadphones"); }
		}
		
		return useScreenLock;
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to keep the screen on while the device is connected to headphones
	//-----------------------------------------------------------------
	public static void setKeepScreenOnWhileHeadphones(Context pContext, boolean pUseDimLock)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_KEEP_SCREEN_ON_WHILE_HEADPHONES, pUseDimLock);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setKeepScreenOnWhileHeadphones"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to keep the screen from locking prematurely
	//-----------------------------------------------------------------
	public static boolean getUseScreenDimLock(Context pContext)
	{
		boolean useScreenLock = false;
		
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The dim lock flag defaults to false when unset or unreadable.
				useScreenLock = lastSettings.getBoolean(PREFERENCE_USE_SCREEEN_DIM_LOCK, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getUseScreenDimLock"); }
		}
		
		return useScreenLock;
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to keep the screen from locking prematurely
	//-----------------------------------------------------------------
	public static void setUseScreenDimLock(Context pContext, boolean pUseDimLock)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putBoolean(PREFERENCE_USE_SCREEEN_DIM_LOCK, pUseDimLock);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setUseScreenDimLock"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Determine whether the artist navigation shows songs
	//-----------------------------------------------------------------
	public static boolean getArtistSongsPerference(Context pContext)
	{
		boolean artistSongs = false;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// There is no null guard: a null context throws, the message is logged, and false is
			// returned.
			artistSongs = lastSettings.getBoolean(PREFERENCE_NAVIGATION_ARTIST_SONGS, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getArtistSongsPerference"); }
		
		return artistSongs;		
	}
	
	//-----------------------------------------------------------------
	//-- Sets the type of artist view to use
	//-----------------------------------------------------------------
	public static void setArtistSongsPerference(Context pContext, boolean pUse)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_NAVIGATION_ARTIST_SONGS, pUse);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setArtistSongsPerference");}
	}
	
	//-----------------------------------------------------------------
	//-- Determine if you want to show the alphabetical song list
	//-----------------------------------------------------------------
	public static boolean getAlphabeticalSongList(Context pContext)
	{
		boolean useDialog = false;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// The alphabetical song list flag defaults to false. A null context is logged and also
			// gives false.
			useDialog = lastSettings.getBoolean(PREFERENCE_NAVIGATION_ALPHABETICAL_SONG_LIST, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getAlphabeticalSongList"); }
		
		return useDialog;
	}
	
	//-----------------------------------------------------------------
	//-- Sets whether to show the dialog box listing of letters of the alphabet.
	//-----------------------------------------------------------------
	public static void setAlphabeticalSongList(Context pContext, boolean pUse)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_NAVIGATION_ALPHABETICAL_SONG_LIST, pUse);
			editSetting.commit();

		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setAlphabeticalSongList");}
	}
	
	/**
	 * Returns the flag last written by setShowingVisualizerActivity, or false when it was never
	 * set or the read fails.
	 */
	public static boolean getShowingVisualizerActivity(Context pContext)
	{
		boolean showingVisualizerActivity = false;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			showingVisualizerActivity = lastSettings.getBoolean(PREFERENCE_SHOWING_VISUALIZER_ACTIVITY, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getShowingVisualizerActivity"); }
		
		return showingVisualizerActivity; 
	}
	//-----------------------------------------------------------------
	//-- Set whether or not you are currently showing the Visualizer Activity
	//-----------------------------------------------------------------
	public static void setShowingVisualizerActivity(Context pContext, boolean pShowing)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_SHOWING_VISUALIZER_ACTIVITY, pShowing);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setShowingVisualizerActivity"); }
	}
	
	//-----------------------------------------------------------------
	//-- Determine whether or not you would like to show the Visualizer or the Artist View
	//-----------------------------------------------------------------
	public static boolean getShowVisualizer(Context pContext)
	{
		boolean showVisualizer = false;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Returns false when unset, so the visualizer is not shown until true is stored.
			showVisualizer = lastSettings.getBoolean(PREFERENCE_SHOW_VISUALIZER, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getShowVisualizer"); }
		
		return showVisualizer;
	}
	//-----------------------------------------------------------------
	//-- Set whether or not you would like to show the Visualizer or Artist View
	//-----------------------------------------------------------------
	public static void setShowVisualizer(Context pContext, boolean pShow)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_SHOW_VISUALIZER, pShow);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setShowVisualizer"); }
	}
	
	//-----------------------------------------------------------------
	//-- Determine whether or not you would like to use the WaveForm type visualizer or Fire Visualizer
	//-----------------------------------------------------------------
	public static boolean getUseWaveFormVisualizer(Context pContext)
	{
		boolean useWaveForm = true;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Defaults to true, so the wave form visualizer is chosen until false is stored.
			useWaveForm = lastSettings.getBoolean(PREFERENCE_USE_WAVE_FORM_VISUALIZER, true);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getUseWaveFormVisualizer"); }
		
		return useWaveForm;
	}
	//-----------------------------------------------------------------
	//-- Set whether or not you would like to use the WaveForm type visualizer or Fire Visualizer
	//-----------------------------------------------------------------
	public static void setUseWaveFormVisualizer(Context pContext, boolean pUse)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_USE_WAVE_FORM_VISUALIZER, pUse);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setUseWaveFormVisualizer"); }
	}
	
	//-----------------------------------------------------------------
	//-- Determine the rate for the Visualizer Capture sizes
	//-----------------------------------------------------------------
	public static int getVisualizerCaptureSize(Context pContext)
	{
		int desiredSize = 0;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Returns 0 when unset. The stored int is passed back without any range check.
			desiredSize = lastSettings.getInt(PREFERENCE_VISUALIZER_CAPTURE_SIZE, 0);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getVisualizerCaptureSize"); }
		
		return desiredSize;
	}
	
	//-----------------------------------------------------------------
	//-- Set the rate for the Visualizer Capture Size
	//-----------------------------------------------------------------
	public static void setVisualizerCaptureSize(Context pContext, int pRate)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putInt(PREFERENCE_VISUALIZER_CAPTURE_SIZE, pRate);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setVisualizerCaptureSize"); }
	}
	
	//-----------------------------------------------------------------
	//-- Determine if a user wants to be able to swipe to change song
	//-----------------------------------------------------------------
	public static boolean getSwipeToChangeSong(Context pContext)
	{
		boolean useSwipe = true;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Swipe to change song is on by default.
			useSwipe = lastSettings.getBoolean(PREFERENCE_SWIPE_TO_CHANGE_SONG, true);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getSwipeToChangeSong"); }
		
		return useSwipe;		
	}
	
	//-----------------------------------------------------------------
	//-- Sets whether or not a user wants to swipe to change a song
	//-----------------------------------------------------------------
	public static void setSwipeToChangeSong(Context pContext, boolean pUse)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_SWIPE_TO_CHANGE_SONG, pUse);
			editSetting.commit();

		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setSwipeToChangeSong");}
	}
	
	//-----------------------------------------------------------------
	//-- Determine if a user wants to be able to long touch for play/pause
	//-----------------------------------------------------------------
	public static boolean getAllowLongTouchForPlayPause(Context pContext)
	{
		boolean useLong = true;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Long touch for play/pause is on by default, and also on a failed read.
			useLong = lastSettings.getBoolean(PREFERENCE_ALLOW_LONG_TOUCH_FOR_PLAY_PAUSE, true);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getAllowLongTouchForPlayPause"); }
		
		return useLong;		
	}
	
	//-----------------------------------------------------------------
	//-- Sets whether or not a user want's to be able to long touch for play/pause
	//-----------------------------------------------------------------
	public static void setAllowLongTouchForPlayPause(Context pContext, boolean pUse)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_ALLOW_LONG_TOUCH_FOR_PLAY_PAUSE, pUse);
			editSetting.commit();

		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setAllowLongTouchForPlayPause");}
	}
	
	//-----------------------------------------------------------------
	//-- Sleep Timer
	//-----------------------------------------------------------------
	public static int getSleepTimer(Context pContext)
	{
		int timer = 0;
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns 0 when unset or when the context is null.
				timer = lastSettings.getInt(PREFERENCE_SLEEP_TIMER, 0);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getSleepTimer"); }
		}
		
		return timer;
	}
	
	//-----------------------------------------------------------------
	//-- Sets the value of the sleep timer
	//-----------------------------------------------------------------
	public static void setSleepTimer(Context pContext, int pValue)
	{
		if(pContext != null)
		{
			try
			{
				// Negative values are stored as 0, so -15 becomes 0. No upper limit is applied.
				if(pValue < 0)
					pValue = 0;
				
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				
				editSetting.putInt(PREFERENCE_SLEEP_TIMER, pValue);
				editSetting.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setSleepTimer"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Use System Volume in addition to available NAP Balancing
	//-----------------------------------------------------------------
	public static boolean getUseSystemVolume(Context pContext)
	{
		boolean useSystemVolume = false;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// The system volume is not used in addition to the internal balancing until true is
			// stored.
			useSystemVolume = lastSettings.getBoolean(PREFERENCE_USE_SYSTEM_VOLUME, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getUseSystemVolume"); }
		
		return useSystemVolume;
	}
	//-----------------------------------------------------------------
	//-- Set whether or not you would like to  System Volume in addition to the internal balancing
	//-----------------------------------------------------------------
	public static void setUseSystemVolume(Context pContext, boolean pUse)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_USE_SYSTEM_VOLUME, pUse);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setUseSystemVolume"); }
	}
	
	//-----------------------------------------------------------------
	//-- Determine whether or not to show the playback controls on the locked screen
	//-----------------------------------------------------------------
	public static boolean getShowWhenLocked(Context pContext)
	{
		boolean showWhenLocked = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Unlike most getters here, a failed read is not logged. It just leaves the false
				// default.
				showWhenLocked = lastSettings.getBoolean(PREFERENCE_SHOW_WHEN_LOCKED, false);
			}
			catch(Exception ex){ }
		}
				
		return showWhenLocked;
	}
	
	//-----------------------------------------------------------------
	//-- Set whether or not you would like to show the playback controls on the locked screen
	//-----------------------------------------------------------------
	public static void setShowWhenLocked(Context pContext, boolean pUse)
	{
		try
		{
			// There is no null guard: a null context throws inside the try and is logged, and
			// nothing is written.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_SHOW_WHEN_LOCKED, pUse);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setShowWhenLocked"); }
	}
	
	//-------------------------------------------------------------------------------------------
	//-- Show NAP Pro Message at Startup
	//-------------------------------------------------------------------------------------------
	public static void setShowNAPProMessage(Context pContext, boolean pShown)
	{
		try
		{
			// Stores the flag as given. A failure, including a null context, is logged under this
			// method's name.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putBoolean(PREFERENCE_SHOW_NAP_PRO_MESSAGE, pShown);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setShowNAPProMessage"); }
	}
	/**
	 * Reads the flag written by setShowNAPProMessage. Failures are logged under this method's
	 * name.
	 */
	public static boolean getShowNAPProMessage(Context pContext)
	{
		boolean value = true;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getBoolean(PREFERENCE_SHOW_NAP_PRO_MESSAGE, false);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getShowNAPProMessage"); }
		
		return value;
	}
	
	//-------------------------------------------------------------------------------------------
	//-- NAP Pro Message Start Time
	//-------------------------------------------------------------------------------------------
	public static void setShowNAPProMessageStartTime(Context pContext, long pStartTime)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			// Stored as a long. The getter's fallback is Date.getTime, milliseconds since the
			// epoch, so stored values should use the same unit to be comparable.
			editSetting.putLong(PREFERENCE_SHOW_NAP_PRO_MESSAGE_START_TIME, pStartTime);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setShowNAPProMessageStartTime"); }
	}
	/**
	 * When nothing is stored, or the read fails, returns the current time. Until a start time is
	 * saved, each call therefore reports the moment of that call.
	 */
	public static long getShowNAPProMessageStartTime(Context pContext)
	{
		long value = new Date().getTime();
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getLong(PREFERENCE_SHOW_NAP_PRO_MESSAGE_START_TIME, new Date().getTime());
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getShowNAPProMessageStartTime"); }
		
		return value;
	}
	
	//-------------------------------------------------------------------------------------------
	//-- Set Transfer Mode: 0 - Manual, 1 - Automatic Single, 2 - AutoMatic Multiple
	//-------------------------------------------------------------------------------------------
	public static void setTransferMode(Context pContext, int pMode)
	{
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editSetting = lastSettings.edit();
			
			editSetting.putInt(PREFERENCE_TRANSFER_MODE, pMode);
			editSetting.commit();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setTransferMode"); }
	}
	/**
	 * Defaults to 1, automatic single per the setter's documented list, when unset or when the
	 * read fails.
	 */
	public static int getTransferMode(Context pContext)
	{
		int value = 1;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			value = lastSettings.getInt(PREFERENCE_TRANSFER_MODE, 1);
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getTransferMode"); }
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Determine if the Android Device already converted the Default NAP Files to the SQLite DB
	//-----------------------------------------------------------------
	public static boolean getConvertedDefaultPlaylistToDB(Context pContext)
	{
		boolean used = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Stays false until setConvertedDefaultPlaylistToDB stores true, so on a fresh
				// settings file the conversion is reported as not done.
				used = lastSettings.getBoolean(PREFERENCE_CONVERTED_DEFAULT_PLAYLIST_TO_DB, false);
			}
			catch(Exception ex){  }
		}
		
		return used;
	}
	
	//-----------------------------------------------------------------
	//-- Set whether the default nap file has been converted to SQLite
	//-----------------------------------------------------------------
	public static void setConvertedDefaultPlaylistToDB(Context pContext, boolean pConverted)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_CONVERTED_DEFAULT_PLAYLIST_TO_DB, pConverted);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Determine if the tags still need to be refreshed for the version 3.1 upgrade
	//-----------------------------------------------------------------
	public static boolean getRefreshTagsVersion31Upgrade(Context pContext)
	{
		boolean refreshed = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Defaults to true, meaning a refresh is still due, until the setter stores false.
				// A null context returns false instead.
				refreshed = lastSettings.getBoolean(PREFERENCE_REFRESH_TAGS_VERSION_31_UPGRADE, true);
			}
			catch(Exception ex){  }
		}
		
		return refreshed;
	}
	//-----------------------------------------------------------------
	//-- Set the tag refresh state for the version 3.1 upgrade
	//-----------------------------------------------------------------
	public static void setRefreshTagsVersion31Upgrade(Context pContext, boolean pRefreshed)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_REFRESH_TAGS_VERSION_31_UPGRADE, pRefreshed);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Determine if the tags still need to be refreshed for the version 3.3 upgrade
	//-----------------------------------------------------------------
	public static boolean getRefreshTagsVersion33Upgrade(Context pContext)
	{
		boolean refreshed = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Same rule as the 3.1 flag: true until false is stored, and false for a null
				// context.
				refreshed = lastSettings.getBoolean(PREFERENCE_REFRESH_TAGS_VERSION_33_UPGRADE, true);
			}
			catch(Exception ex){  }
		}
		
		return refreshed;
	}
	//-----------------------------------------------------------------
	//-- Set the tag refresh state for the version 3.3 upgrade
	//-----------------------------------------------------------------
	public static void setRefreshTagsVersion33Upgrade(Context pContext, boolean pRefreshed)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_REFRESH_TAGS_VERSION_33_UPGRADE, pRefreshed);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//----------------------------------------------------------------------------------------------
	//-- Buffering Settings
	//----------------------------------------------------------------------------------------------
	public static long getBuffer(Context pContext)
	{
		long value;
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Returns the stored byte count as-is when present. Otherwise, and on any failure, it
			// returns Streaming.STARTING_BUFFER.
			if(lastSettings.contains(PREFERENCE_STREAMING_BUFFER))
				value = lastSettings.getLong(PREFERENCE_STREAMING_BUFFER, Streaming.STARTING_BUFFER);
			else
				value = Streaming.STARTING_BUFFER;
		}
		catch(Exception e){ value = Streaming.STARTING_BUFFER; }
		
		return value;
	}
	public static long getStartingBuffer(Context pContext)
	{
		long value;
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			// Same read as getBuffer, but Math.max raises any smaller stored value up to
			// Streaming.STARTING_BUFFER, so the result never falls below that constant.
			if(lastSettings.contains(PREFERENCE_STREAMING_BUFFER))
				value = Math.max(lastSettings.getLong(PREFERENCE_STREAMING_BUFFER, Streaming.STARTING_BUFFER), Streaming.STARTING_BUFFER);
			else
				value = Streaming.STARTING_BUFFER;
		}
		catch(Exception e){ value = Streaming.STARTING_BUFFER; }
		
		return value;
	}
	/**
	 * Maps the stored byte count to its position in getBufferSizes. For example, 200000 gives 4,
	 * the 200KB label, and any count not in the list gives 3, the 150KB entry.
	 */
	public static int getBufferIndex(Context pContext)
	{
		int newBuffer = 3;
		long currentBuffer = getBuffer(pContext);
		Log.i("NAP", "Current Streaming Buffer: " + currentBuffer);
		if(currentBuffer == 75000L)
			newBuffer = 0;
		else if(currentBuffer == 100000L)
			newBuffer = 1;
		else if(currentBuffer == 125000L)
			newBuffer = 2;
		else if(currentBuffer == 150000L)
			newBuffer = 3;
		else if(currentBuffer == 200000L)
			newBuffer = 4;
		else if(currentBuffer == 300000L)
			newBuffer = 5;
		else if(currentBuffer == 500000L)
			newBuffer = 6;
		return newBuffer;
	}
	/**
	 * Labels in index order. getBufferIndex and setBufferSize use the same positions, so adding a
	 * size means changing all three together.
	 */
	public static String[] getBufferSizes()
	{
		String[] newBuffer = { "75KB", "100KB" , "125KB", "150KB", "200KB", "300KB", "500KB" };
		return newBuffer;
	}
	/**
	 * Indexes 0..6 store 75000..500000 bytes in the order of getBufferSizes. Any other index
	 * writes nothing, but the commit still runs.
	 */
	public static void setBufferSize(Context pContext, int pIndex)
	{
		if(pContext != null)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			if(pIndex == 0)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 75000L);
			else if(pIndex == 1)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 100000L);
			else if(pIndex == 2)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 125000L);
			else if(pIndex == 3)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 150000L);
			else if(pIndex == 4)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 200000L);
			else if(pIndex == 5)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 300000L);
			else if(pIndex == 6)
				updateSettings.putLong(PREFERENCE_STREAMING_BUFFER, 500000L);
			updateSettings.commit();
		}
	}
	
	//----------------------------------------------------------------------------------------------
	//-- Get Caching Settings
	//----------------------------------------------------------------------------------------------
	public static int getStreamingCacheSize(Context pContext)
	{
		// Returns 5 when unset or when the context is null. This getter has no try block, unlike
		// most getters here.
		return ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getInt(PREFERENCE_STREAMING_CACHE_SIZE, 5) : 5);
	}
	/**
	 * Only sizes of at least 1 are stored, and Streaming.enforceCacheLimit runs after the commit,
	 * with the new size already saved. A size below 1 shows an error dialog even with a null
	 * context. A null context with a valid size does nothing.
	 */
	public static void setStreamingCacheSize(Context pContext, int pSize)
	{
		if(pContext != null && pSize >= 1)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putInt(PREFERENCE_STREAMING_CACHE_SIZE, pSize);
			updateSettings.commit();
			
			Streaming.enforceCacheLimit();
		}
		else if(pSize < 1)
			NAPActivity.showErrorDialog("Streaming Cache Size must be a number greater than zero.", "Streaming Options");
	}
	/**
	 * Text overload. A value that Integer.parseInt rejects, such as "abc" or "2.5", shows the same
	 * error dialog. An exception thrown inside the int overload also ends in this dialog.
	 */
	public static void setStreamingCacheSize(Context pContext, String pSize)
	{
		try
		{
			int intSize = Integer.parseInt(pSize);
			setStreamingCacheSize(pContext, intSize);
		}
		catch(Exception e){ NAPActivity.showErrorDialog("Streaming Cache Size must be a number greater than zero.", "Streaming Options"); }
	}
	
	/**
	 * Off unless true is stored. A null context gives false without touching the file.
	 */
	public static boolean getCompleteDownloadBeforePlaying(Context pContext)
	{
		return ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(PREFERENCE_STREAMING_COMPLETE_DOWNLOAD_BEFORE_PLAYING, false) : false);
	}
	public static void setCompleteDownloadBeforePlaying(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_STREAMING_COMPLETE_DOWNLOAD_BEFORE_PLAYING, pUse);
			updateSettings.commit();
		}
	}
	
	/**
	 * Preloading the next song is on by default, including for a null context.
	 */
	public static boolean getStreamingPreloadNextSong(Context pContext)
	{
		return ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(PREFERENCE_STREAMING_PRELOAD_NEXT_SONG, true) : true);
	}
	public static void setStreamingPreloadNextSong(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_STREAMING_PRELOAD_NEXT_SONG, pUse);
			updateSettings.commit();
		}
	}
	
	/**
	 * Reload on download complete is on by default, including for a null context.
	 */
	public static boolean getUseReloadOnDownloadComplete(Context pContext)
	{
		return ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(PREFERENCE_STREAMING_USE_RELOAD_ON_COMPLETE, true) : true);
	}
	public static void setUseReloadOnDownloadComplete(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_STREAMING_USE_RELOAD_ON_COMPLETE, pUse);
			updateSettings.commit();
		}
	}
	
	/**
	 * Starts from a fixed cache folder under the external storage root when DeviceInfo reports
	 * external storage. A non-empty stored path overrides it. A stored path missing on disk is
	 * created with mkdirs and returned without checking the result. With no external storage and
	 * no stored path the result is "".
	 */
	public static String getStreamingCacheLocation(Context pContext)
	{
		
			String location = "";
			try
			{
				// Check if External Storage Is available first
				if(DeviceInfo.isExternalStorageAvailable() == true)
				{
					//Set the default save paths if external is available
					File externDir = Environment.getExternalStorageDirectory();
					location = externDir.getPath() + "/Android/data/com.zenvavex.nap/files/cache";
				}
				
				
				if(pContext != null)
				{
					// Reading the stored path can create its folder. Even a plain get of the cache
					// location can therefore change the file system.
					String saveLocation = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getString(PREFERENCE_STREAMING_CACHE_LOCATION, "");
					File newLocation = new File(saveLocation);
					if(!saveLocation.equalsIgnoreCase("") && newLocation.exists())
					{
						location = newLocation.getAbsolutePath();
					}
					else if(!saveLocation.equalsIgnoreCase(""))
					{
						newLocation.mkdirs();
						location = newLocation.getAbsolutePath();
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure recomputes the external storage default, or "" without external
				// storage, and discards a stored override that may already have been applied.
				if(DeviceInfo.isExternalStorageAvailable() == true)
				{
					//Set the default save paths if external is available
					File externDir = Environment.getExternalStorageDirectory();
					location = externDir.getPath() + "/Android/data/com.zenvavex.nap/files/cache";
				}
				else
				{
					location = "";
				}
			}
			
			return location;
	}
	/**
	 * When the new path differs from the current one, ignoring case, two things are removed before
	 * storing: the CacheDescriptor.cnap file in the current folder, and the temporary album art
	 * through Chromecast.deleteTemporaryAlbumArt. This must run before the commit. After it,
	 * getStreamingCacheLocation would return the new path and the old descriptor would be missed.
	 */
	public static void setStreamingCacheLocation(Context pContext, String pAbsoluteLocation)
	{
		if(pContext != null)
		{
			//Remove Old Cache Descriptor
			try
			{
				// Each getStreamingCacheLocation call here can create the current folder as a side
				// effect, and it is called up to three times before the store.
				if(pAbsoluteLocation.equalsIgnoreCase(NAPPreferences.getStreamingCacheLocation(pContext)) == false)
				{
					File newFile = new File(FileUtils.joinPaths(NAPPreferences.getStreamingCacheLocation(pContext), "CacheDescriptor.cnap"));
					if(newFile.exists())
						newFile.delete();
				}
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: Remove Cache Descriptor"); }
			
			//Remove Old Album Art if Needed
			if(!pAbsoluteLocation.equalsIgnoreCase(NAPPreferences.getStreamingCacheLocation(pContext)))
				Chromecast.deleteTemporaryAlbumArt();
			
			// The new path is stored even if it does not exist yet. The getter creates it with
			// mkdirs on its next read.
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putString(PREFERENCE_STREAMING_CACHE_LOCATION, pAbsoluteLocation);
			updateSettings.commit();
		}
	}

	/**
	 * Unlike the cache location, there is no default folder: an empty stored value or a null
	 * context gives "". A stored path missing on disk is recreated with mkdirs and returned.
	 */
	public static String getStreamingSaveLocation(Context pContext)
	{
		String location = "";
		
		try
		{	
			if (pContext != null)
			{
				String saveLocation = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getString(PREFERENCE_STREAMING_SAVE_LOCATION, "");
				File newLocation = new File(saveLocation);
				if (!saveLocation.equalsIgnoreCase("") && newLocation.exists()){
					location = newLocation.getAbsolutePath();
				}
				else if (!saveLocation.equalsIgnoreCase("")) {
					newLocation.mkdirs();
					location = newLocation.getAbsolutePath();
				}
				else {
					location = "";
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		
		return location;
	}
	/**
	 * Only a path that already exists is stored. Any other path is ignored without notice, and the
	 * previous save location stays.
	 */
	public static void setStreamingSaveLocation(Context pContext, String pAbsoluteLocation)
	{
		//Ensure that the Directory Exists on the Device
		if(pContext != null)
		{
			File newLocation = new File(pAbsoluteLocation);
			if(newLocation.exists()){				
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putString(PREFERENCE_STREAMING_SAVE_LOCATION, pAbsoluteLocation);
				updateSettings.commit();
			}
		}
	}

	/**
	 * Permanent saving is off by default and for a null context.
	 */
	public static boolean getPermanentlySaveFiles(Context pContext)
	{
		return ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getBoolean(PREFERENCE_STREAMING_SAVE_PERMANENTLY, false) : false);
	}
	/**
	 * Turning it on calls Streaming.moveCacheFilesToPermanentSaveLocation right after the commit.
	 * Turning it off moves nothing back.
	 */
	public static void setPermanentlySaveFiles(Context pContext, boolean pState)
	{
		if(pContext != null)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			updateSettings.putBoolean(PREFERENCE_STREAMING_SAVE_PERMANENTLY, pState);
			updateSettings.commit();
			
			if(pState == true)
				Streaming.moveCacheFilesToPermanentSaveLocation();
		}
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to delete the cache data on exit
	//-----------------------------------------------------------------
	public static boolean getDeleteCacheOnExit(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Deleting the cache on exit is off until true is stored.
				value = lastSettings.getBoolean(PREFERENCE_STREAMING_DELETE_CACHE_EXIT, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getDeleteCacheOnExit"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Sets whether a user would like to delete the cache contents on exit
	//-----------------------------------------------------------------
	public static void setDeleteCacheOnExit(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_STREAMING_DELETE_CACHE_EXIT, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setDeleteCacheOnExit"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Do you want to save the last song that was playing and the time (and remember through life cycles
	//-----------------------------------------------------------------
	public static boolean getRememberStopPlayingSongOnClose(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Remembering the stopped song across closes is off by default.
				value = lastSettings.getBoolean(PREFERENCE_REMEMBER_STOP_PLAYING_SONG_ON_CLOSE, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getRememberStopPlayingSongOnClose"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Sets whether a user would like to save the last song that was playing and the time (and remember through life cycles)
	//-----------------------------------------------------------------
	public static void setRememberStopPlayingSongOnClose(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_REMEMBER_STOP_PLAYING_SONG_ON_CLOSE, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setRememberStopPlayingSongOnClose"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Do you want stop playing and reset the song and time on closing of NAP
	//-----------------------------------------------------------------
	public static boolean getStopPlayingSongOnClose(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Stopping playback on close is off by default, independent of the remember flag
				// above.
				value = lastSettings.getBoolean(PREFERENCE_STOP_PLAYING_SONG_ON_CLOSE, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getStopPlayingSongOnClose"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Sets whether a user would like to stop playing and reset the song and time on closing of NAP
	//-----------------------------------------------------------------
	public static void setStopPlayingSongOnClose(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_STOP_PLAYING_SONG_ON_CLOSE, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setStopPlayingSongOnClose"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Get whether or not a user would like to download tags for a file that is streamed
	//-----------------------------------------------------------------
	public static boolean getOnAddStreamingFileDownloadTags(Context pContext)
	{
		boolean value = true;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Downloading tags for added streamed files is on by default, including for a null
				// context.
				value = lastSettings.getBoolean(PREFERENCE_ON_ADD_STREAMING_FILE_DOWNLOAD_TAGS, true);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getOnAddStreamingFileDownloadTags"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Sets whether a user would like to download tags for a file that is streamed
	//-----------------------------------------------------------------
	public static void setOnAddStreamingFileDownloadTags(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_ON_ADD_STREAMING_FILE_DOWNLOAD_TAGS, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setOnAddStreamingFileDownloadTags"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Get whether or not a user would like to always download tags for a file that is streamed
	//-----------------------------------------------------------------
	public static boolean getOnAddStreamingFileAlwaysDownloadTags(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Always downloading tags is off by default, unlike the plain tag download flag
				// above.
				value = lastSettings.getBoolean(PREFERENCE_ON_ADD_STREAMING_FILE_ALWAYS_DOWNLOAD_TAGS, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getOnAddStreamingFileAlwaysDownloadTags"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Sets whether a user would like to always download tags for a file that is streamed
	//-----------------------------------------------------------------
	public static void setOnAddStreamingFileAlwaysDownloadTags(Context pContext, boolean pUse)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_ON_ADD_STREAMING_FILE_ALWAYS_DOWNLOAD_TAGS, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setOnAddStreamingFileAlwaysDownloadTags"); }
		}		
	}
	
	//-----------------------------------------------------------------
	//-- Get the size of the file to download first before continuing.
	//-----------------------------------------------------------------
	public static long getOnAddStreamingFileDownloadFirst(Context pContext)
	{
		// 500000 bytes, the 500KB entry, when unset, when the context is null or when the read
		// fails.
		long value = 500000L;
		
		try
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			if(lastSettings.contains(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE))
				value = lastSettings.getLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 500000L);
		}
		catch(Exception e){  }
		
		return value;
	}
	
	/**
	 * Maps the stored size to its index in getOnAddStreamingFileDownloadFirstSizes. For example,
	 * 800000 gives 4, and any unlisted value gives 2, the 500KB default.
	 */
	public static int getOnAddStreamingFileDownloadFirstIndex(Context pContext)
	{
		int newBuffer = 2;
		
		long currentBuffer = getOnAddStreamingFileDownloadFirst(pContext);
		
		if(currentBuffer == 200000L)
			newBuffer = 0;
		else if(currentBuffer == 300000L)
			newBuffer = 1;
		else if(currentBuffer == 500000L)
			newBuffer = 2;
		else if(currentBuffer == 600000L)
			newBuffer = 3;
		else if(currentBuffer == 800000L)
			newBuffer = 4;
		else if(currentBuffer == 1000000L)
			newBuffer = 5;
		
		return newBuffer;
	}
	
	/**
	 * These labels share their indexes with the index getter and the setter, so the three must
	 * change together.
	 */
	public static String[] getOnAddStreamingFileDownloadFirstSizes()
	{
		String[] newBuffer = { "200KB", "300KB" , "500KB", "600KB", "800KB", "1000KB" };
		
		return newBuffer;
	}
	
	/**
	 * Indexes 0..5 store 200000..1000000 bytes in label order. Any other index leaves the stored
	 * value unchanged, though the commit still runs.
	 */
	public static void setOnAddStreamingFileDownloadFirstSize(Context pContext, int pIndex)
	{
		if(pContext != null)
		{
			SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor updateSettings = lastSettings.edit();
			
			if(pIndex == 0)
				updateSettings.putLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 200000L);
			else if(pIndex == 1)
				updateSettings.putLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 300000L);
			else if(pIndex == 2)
				updateSettings.putLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 500000L);
			else if(pIndex == 3)
				updateSettings.putLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 600000L);
			else if(pIndex == 4)
				updateSettings.putLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 800000L);
			else if(pIndex == 5)
				updateSettings.putLong(PREFERENCE_ON_ADD_STREAMING_DOWNLOAD_FILES_FIRST_SIZE, 1000000L);
			
			updateSettings.commit();
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get whether a user would like to use the Blue, Red, or Auto Widget Theme (0 = Auto, 1 = Blue, 2 = Red)
	//-----------------------------------------------------------------
	public static int getWidgetUseSkin(Context pContext)
	{
		int value = 1;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns 1 when unset, which the setter's documented list names as Blue.
				value = lastSettings.getInt(PREFERENCE_WIDGET_USE_SKIN, 1);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getWidgetUseSkin"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Set whether or not a user would like to use the Blue, Red, or Auto Widget Theme (0 = Auto, 1 = Blue, 2 = Red)
	//-----------------------------------------------------------------
	public static void setWidgetUseSkin(Context pContext, int pUse)
	{
		// Negative values are ignored and the previous skin stays. Values above 2 are stored as
		// given.
		if(pContext != null && pUse >= 0)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putInt(PREFERENCE_WIDGET_USE_SKIN, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setWidgetUseSkin"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get whether a user would like to use the Blue, Red, or Auto Widget Theme (0 = Auto, 1 = Blue, 2 = Red)
	//-----------------------------------------------------------------
	public static int getWidgetLargeUseSkin(Context pContext)
	{
		int value = 1;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The large widget has its own skin key, defaulting to 1 separately from the small
				// widget.
				value = lastSettings.getInt(PREFERENCE_WIDGET_LARGE_USE_SKIN, 1);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getWidgetLargeUseSkin"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Set whether or not a user would like to use the Blue, Red, or Auto Widget Theme (0 = Auto, 1 = Blue, 2 = Red)
	//-----------------------------------------------------------------
	public static void setWidgetLargeUseSkin(Context pContext, int pUse)
	{
		// Uses the same negative-value guard as setWidgetUseSkin, and likewise has no upper bound.
		if(pContext != null && pUse >= 0)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putInt(PREFERENCE_WIDGET_LARGE_USE_SKIN, pUse);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setWidgetLargeUseSkin"); }
		}
	}
	
	
	//-----------------------------------------------------------------
	//-- Show the sync first run message
	//-----------------------------------------------------------------
	public static boolean getShowSyncFirstRunMessage(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// The sync first run message flag defaults to false.
				value = lastSettings.getBoolean(PREFERENCE_SHOW_SYNC_FIRST_RUN_MESSAGE, false);
			}
			catch(Exception ex){  }
		}
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set whether or not to show the sync first run message
	//-----------------------------------------------------------------
	public static void setShowSyncFirstRunMessage(Context pContext, boolean pRun)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_SHOW_SYNC_FIRST_RUN_MESSAGE, pRun);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get the Current Preferred Chromecast Volume
	//-----------------------------------------------------------------
	public static int getChromecastVolume(Context pContext)
	{
		int value = 100;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Returns 100 when unset. Unlike getVolume, the stored value is not clamped.
				value = lastSettings.getInt(PREFERENCE_CHROMECAST_VOLUME, 100);
			}
			catch(Exception ex){  }
		}
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set the Preferred Volume for Chromecast
	//-----------------------------------------------------------------
	public static void setChromecastVolume(Context pContext, int pVolume)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				// Stored without the 0..100 clamp that setVolume applies.
				updateSettings.putInt(PREFERENCE_CHROMECAST_VOLUME, pVolume);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get the Current Preferred Chromecast Session Active
	//-----------------------------------------------------------------
	public static boolean getChromecastSessionActive(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// A session is reported inactive until true is stored.
				value = lastSettings.getBoolean(PREFERENCE_CHROMECAST_SESSION_ACTIVE, false);
			}
			catch(Exception ex){  }
		}
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//-- Set the Preferred Chromecast Session Active
	//-----------------------------------------------------------------
	public static void setChromecastSessionActive(Context pContext, boolean pSessionActive)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_CHROMECAST_SESSION_ACTIVE, pSessionActive);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get the Current Preferred Chromecast Session ID
	//-----------------------------------------------------------------
	public static String getChromecastSessionID(Context pContext)
	{
		String sessionId = "";
		
		try
		{
			// The ternary handles a null context and the try covers a failed read. Both give "".
			sessionId = ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getString(PREFERENCE_CHROMECAST_SESSION_ID, "") : "");
		}
		catch(Exception ex){  }
		
		return sessionId;
	}
	
	//-----------------------------------------------------------------
	//-- Set the Preferred Chromecast Session ID
	//-----------------------------------------------------------------
	public static void setChromecastSessionID(Context pContext, String pSessionID)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				// Saved exactly as given. A null id removes the key, which then reads back as "".
				updateSettings.putString(PREFERENCE_CHROMECAST_SESSION_ID, pSessionID);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get the Current Preferred Chromecast Session Route
	//-----------------------------------------------------------------
	public static String getChromecastSessionRoute(Context pContext)
	{
		String route = "";
		
		try
		{
			// Same null handling and "" fallback as the session id.
			route = ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getString(PREFERENCE_CHROMECAST_SESSION_ROUTE, "") : "");
		}
		catch(Exception ex){  }
		
		return route;
	}
	
	//-----------------------------------------------------------------
	//-- Set the Preferred Chromecast Session Route
	//-----------------------------------------------------------------
	public static void setChromecastSessionRoute(Context pContext, String pRoute)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putString(PREFERENCE_CHROMECAST_SESSION_ROUTE, pRoute);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " "); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get whether or not a user want's to pass through the real address or use tagging
	//-----------------------------------------------------------------
	public static boolean getChromecastPassThroughURL(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Pass-through is off by default, including for a null context.
				value = lastSettings.getBoolean(PREFERENCE_CHROMECAST_PASS_THROUGH_URL, false);
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getChromecastPassThroughURL"); }
		}
		
		return value;
	}
	//-----------------------------------------------------------------
	//-- Sets whether a user would like to use tagging or the real address
	//-----------------------------------------------------------------
	public static void setChromecastPassThroughURL(Context pContext, boolean pState)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_CHROMECAST_PASS_THROUGH_URL, pState);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setChromecastPassThroughURL"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get Browser History
	//-----------------------------------------------------------------
	public static List<String> getWebBrowserPastAddresses(Context pContext)
	{
		// Never null: a null context or a failed read gives an empty list, without the home page.
		List<String> list = null;
		
		try
		{
			if (pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				String history = lastSettings.getString(PREFERENCE_WEB_BROWSER_LAST_ADDRESS, "");
				// Quoted because the delimiter contains [ and ]. The trailing delimiter written by
				// addWebBrowserPastAddresses produces no trailing element.
				String[] arrHistory = history.split(Pattern.quote(WEB_SITE_DELIMITER));
				
				// The current home page is always placed at index 0, ahead of the stored history,
				// even though it is not part of the saved string.
				list = new LinkedList<String>();
				
				//Add Default Home Page
				list.add(getWebBrowserHomePage(pContext));
				
				if(arrHistory != null)
				{
					for(int i = 0; i < arrHistory.length; i++)
					{
						if(arrHistory[i] != null && arrHistory[i] != "")
						{
							list.add(arrHistory[i]);
						}
					}
				}
			}
			else
				list = new LinkedList<String>();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getWebBrowserPastAddresses"); list = new LinkedList<String>(); }
		
		return list;
	}
	//-----------------------------------------------------------------
	//-- Add Last Used Webpage
	//-----------------------------------------------------------------
	public static void addWebBrowserPastAddresses(Context pContext, String pLastAddress)
	{
		try
		{
			//Read the existing history and stop if the address is already in it
			List<String> lstHistory = getWebBrowserPastAddresses(pContext);
			if(lstHistory != null){
				for(int i = 0; i < lstHistory.size(); i++){
					if((lstHistory.get(i)).equalsIgnoreCase(pLastAddress) == true || ("http://" + lstHistory.get(i)).equalsIgnoreCase(pLastAddress) == true  || ("https://" + lstHistory.get(i)).equalsIgnoreCase(pLastAddress) == true || lstHistory.get(i).equalsIgnoreCase("http://" + pLastAddress) == true || lstHistory.get(i).equalsIgnoreCase("https://" + pLastAddress) == true){
						return;
					}
				}
			}
			
			//Remove the Home Page entry
			if(lstHistory.size() != 0)
				lstHistory.remove(0);
			
			//If History Exceeds Maximum then remove the oldest entry
			if(lstHistory.size() > WEB_SITE_HISTORY_MAX)
				lstHistory.remove(0);
			
			//Add New Last Address to End of List
			lstHistory.add(pLastAddress);
			
			//Combine List to a  String
			String history = "";
			// Joins entries oldest first, each followed by the delimiter. With 30 saved, the list
			// is 31 with the home page, 30 after removing it, and 31 after the add. With 31 saved,
			// the oldest is dropped first, so at most 31 addresses are kept.
			for(int i = 0; i < lstHistory.size(); i++)
				history += lstHistory.get(i) + WEB_SITE_DELIMITER;
			
			// With a null context the getter returned an empty list, and nothing is written here.
			if (pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putString(PREFERENCE_WEB_BROWSER_LAST_ADDRESS, history);
				editSetting.commit();
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: addWebBrowserPastAddresses"); }
	}
	
	//-----------------------------------------------------------------
	//-- Edit Last Used Webpage
	//-----------------------------------------------------------------
	public static void setWebBrowserPastAddresses(Context pContext, String pHistory)
	{
		if (pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				// Replaces the stored history string exactly as given, with no parsing or cap. For
				// example, "" clears the history.
				updateSettings.putString(PREFERENCE_WEB_BROWSER_LAST_ADDRESS, pHistory);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setWebBrowserPastAddresses"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Browser Home Page
	//-----------------------------------------------------------------
	public static String getWebBrowserHomePage(Context pContext)
	{
		String homePage = "";
		
		try
		{
			if (pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// WEB_SITE_HOMEPAGE_DEFAULT is the fallback for an unset key, a null context and a
				// failed read alike.
				homePage = lastSettings.getString(PREFERENCE_WEB_BROWSER_HOME_PAGE, NAPPreferences.WEB_SITE_HOMEPAGE_DEFAULT);
			}
			else
				homePage = NAPPreferences.WEB_SITE_HOMEPAGE_DEFAULT;
		}
		catch(Exception ex){ homePage = NAPPreferences.WEB_SITE_HOMEPAGE_DEFAULT; }
		
		
		return homePage;
	}
	//-----------------------------------------------------------------
	//-- Set Browser Home Page
	//-----------------------------------------------------------------
	public static void setWebBrowserHomePage(Context pContext, String pPage)
	{
		if(pContext != null)
		{
			try
			{
				// Blank input resets the home page to WEB_SITE_HOMEPAGE_DEFAULT instead of storing
				// an empty page. A null pPage throws here and is logged.
				if(pPage.trim().equals(""))
					pPage = NAPPreferences.WEB_SITE_HOMEPAGE_DEFAULT;
				
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putString(PREFERENCE_WEB_BROWSER_HOME_PAGE, pPage);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setWebBrowserHomePage"); }
		}
	}
	
	//-----------------------------------------------------------------
	//-- Get last Used Web Page
	//-----------------------------------------------------------------
	public static String getWebBrowserLastWebpage(Context pContext)
	{
		String webpage = "";
		
		try
		{
			// Returns "" for a null context, an unset key or a failed read.
			webpage = ((pContext != null) ? pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE).getString(PREFERENCE_WEB_BROWSER_LAST_WEBPAGE, "") : "");
		}
		catch(Exception ex){  }		
		
		return webpage;
	}
	//-----------------------------------------------------------------
	//-- Set last Used Web Page
	//-----------------------------------------------------------------
	public static void setWebBrowserLastWebpage(Context pContext, String pPage)
	{
		if(pContext != null)
		{
			try
			{				
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putString(PREFERENCE_WEB_BROWSER_LAST_WEBPAGE, pPage);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setWebBrowserLastWebpage"); }
		}
	}
	
	//-----------------------------------------------------------------
	//---- Get Show Start Screen on First Run
	//-----------------------------------------------------------------
	public static boolean getWebBrowserShowStartFirstTime(Context pContext)
	{
		boolean value = false;
		
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				// Showing the start screen defaults to false.
				value = lastSettings.getBoolean(PREFERENCE_WEB_BROWSER_SHOW_START_FIRST_TIME, false);
			}
			catch(Exception ex){  }
		}
		
		return value;
	}
	
	//-----------------------------------------------------------------
	//---- Set Show Start Screen on First Run
	//-----------------------------------------------------------------
	public static void setWebBrowserShowStartFirstTime(Context pContext, boolean pState)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean(PREFERENCE_WEB_BROWSER_SHOW_START_FIRST_TIME, pState);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setWebBrowserShowStartFirstTime"); }
		}
	}
	
	
	//-----------------------------------------------------------------
	//---- Get Transfer Failed Items
	//-----------------------------------------------------------------
	public static List<String> getTransferFailedTransfers(Context pContext, boolean pSeparatePathAndError)
	{
		// Never null: a null context or a caught exception gives an empty list.
		List<String> list = null;
		
		try
		{
			if (pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				String history = lastSettings.getString(PREFERENCE_TRANSFER_FAILED_TRANSFERS, "");
				// Quoted split on the entry delimiter. The trailing delimiter that
				// addTransferFailedTransfers writes leaves no trailing element.
				String[] arrHistory = history.split(Pattern.quote(TRANSFER_FAILED_DELIMITER));
				
				list = new LinkedList<String>();
				
				if(arrHistory != null)
				{
					for(int i = 0; i < arrHistory.length; i++)
					{
						if(arrHistory[i] != null && arrHistory[i] != "")
						{
							list.add(arrHistory[i]);
						}
					}
					
					// With pSeparatePathAndError, the result is a flat list alternating path and
					// error, so one stored entry "p##!$$e" gives [p, e]. Entries without the inner
					// delimiter are skipped, and parts past the second are dropped.
					if(pSeparatePathAndError)
					{
						List<String> lstSeparateHistory = new LinkedList<String>();
						String[] arrCurrent;
					
						for(int i = 0; i < list.size(); i++)
						{
							if(list.get(i) != null && list.get(i) != "")
							{
								arrCurrent = list.get(i).split(Pattern.quote(TRANSFER_FAILED_DELIMITER_PATH_ERROR));
								if(arrCurrent.length >= 2)
								{
									lstSeparateHistory.add(arrCurrent[0]);
									lstSeparateHistory.add(arrCurrent[1]);
								}
							}
						}
						// Returns from inside the try, so the caller gets the separated list
						// instead of the combined one. Index 2k holds a path and index 2k+1 holds
						// its error.
						return lstSeparateHistory;
					}
				}
			}
			else
				list = new LinkedList<String>();
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: getTransferFailedTransfers"); list = new LinkedList<String>(); }		
		
		return list;
	}
	
	//-----------------------------------------------------------------
	//---- Are there Transfer Failed Items
	//-----------------------------------------------------------------
	public static boolean hasTransferFailedTransfers(Context pContext)
	{
		boolean value = false;
		
		try
		{
			// Relies on the getter never returning null. A null context gives an empty list, and
			// so false.
			List<String> lstHistory = getTransferFailedTransfers(pContext, false);
			if(lstHistory.size() > 0)
				value = true;
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: hasTransferFailedTransfers"); }
		
		return value;
	}
	//-----------------------------------------------------------------
	//---- Add Transfer Failed Item
	//-----------------------------------------------------------------
	public static void addTransferFailedTransfers(Context pContext, String pAddress, String pError)
	{
		try
		{
			// Reads the combined form without splitting, so existing entries are written back
			// exactly as they were stored.
			List<String> lstHistory = getTransferFailedTransfers(pContext, false);
			// The oldest entry is dropped only when more than TRANSFER_FAILED_MAX are stored.
			// Thirty stored entries grow to 31 after the add, and 31 stay at 31.
			if(lstHistory.size() > TRANSFER_FAILED_MAX)
				lstHistory.remove(0);
			
			// Joins path and error with the inner delimiter. Text containing either delimiter
			// would split into different parts on the next read.
			lstHistory.add(pAddress + TRANSFER_FAILED_DELIMITER_PATH_ERROR + pError);
			
			String history = "";
			for(int i = 0; i < lstHistory.size(); i++)
				history += lstHistory.get(i) + TRANSFER_FAILED_DELIMITER;
			
			// With a null context the getter returned an empty list, the new entry was built, and
			// nothing is stored.
			if (pContext != null)
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editSetting = lastSettings.edit();
				editSetting.putString(PREFERENCE_TRANSFER_FAILED_TRANSFERS, history);
				editSetting.commit();
			}
		}
		catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: addTransferFailedTransfers"); }
	}
	//-----------------------------------------------------------------
	//---- Set Transfer Failed Items
	//-----------------------------------------------------------------
	public static void setTransferFailedTransfers(Context pContext, String pHistory)
	{
		if(pContext != null)
		{
			try
			{
				SharedPreferences lastSettings = pContext.getSharedPreferences(NAP_PREFERENCES, Activity.MODE_PRIVATE);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				// Overwrites the whole list exactly as given. Pass "" to clear every failed
				// transfer, or a string built with both delimiters in the format the getter
				// parses.
				updateSettings.putString(PREFERENCE_TRANSFER_FAILED_TRANSFERS, pHistory);
				updateSettings.commit();
			}
			catch(Exception ex){ Log.e("NAP", ex.getMessage() + " Source: setTransferFailedTransfers"); }
		}
	}
}
