/*
 * Runs an in-app web browser around a WebView that also finds song links on each page and offers
 * to add them to a playlist or download them. Navigation goes through WebViewClientNAP: song
 * addresses open an add-to-playlist dialog, and several other file types open a download dialog.
 * For other pages, onPageStarted starts a RetrievePageTask that fetches the page again on a
 * background thread, fills lstPageSongLinks with absolute song URLs and, in onPostExecute, shows
 * the add and download toolbar buttons. Downloads first open FileBrowserActivity with a request
 * code; onActivityResult then turns the chosen path into httpStartDownload calls on the bound
 * RemoteNetworkService. HTTP logins accepted in the WebView are kept in static mCurrentLogin
 * together with the page URL they were accepted at, so later song links under that path can carry
 * the credentials.
 */
package com.zenvavex.nap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;

public class WebBrowserActivity extends ActionBarActivity {

	/**
	 * Action put on the result intent when the login dialog saves a new default HTTP login, so the
	 * activity that started this browser can tell the default changed.
	 */
	public static final String HTTP_LOGIN_DEFAULT_CHANGED = "HTTP_LOGIN_DEFAULT_CHANGED";
	/**
	 * Extra key read in onCreate; its value, default 0, is handed to every AddWebNetworkSongTask
	 * this activity starts.
	 */
	public static final String RECEIVE_CURRENT_PLAYLIST_SONG_COUNT = "RECEIVE_CURRENT_PLAYLIST_SONG_COUNT";
	/**
	 * Set in onServiceConnected and cleared on disconnect and in onDestroy; every download path
	 * checks it for null and starts nothing while the service is unbound.
	 */
	private RemoteNetworkService mRemoteNetwork = null;
	private Context mContext = this;
	private Activity mActivity = this;
	/**
	 * Static so other activities can see that a browser screen exists; onDestroy reads the same
	 * kind of flag on other activities before deciding to end the process.
	 */
	public static boolean mInterfaceRunning = false;
	/**
	 * Receives key events first in dispatchKeyEvent, onKeyDown and onKeyUp; only keys it does not
	 * consume reach the normal handling.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	private AutoCompleteTextView mtxtWebAddress = null;
	private ImageButton mbtnWebGo = null;
	/**
	 * Absolute song URLs found on the current page. RetrievePageTask fills it on a background
	 * thread while the UI thread reads it for button visibility, dialog counts and task
	 * parameters, which is why it is a synchronized list. It is cleared when a non-song page
	 * starts and again when each fetch begins.
	 */
	private List<String> lstPageSongLinks = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Held for the whole body of doInBackground, so two page fetches never clear and fill
	 * lstPageSongLinks at the same time.
	 */
	private Object mWebTaskLock = new Object();
	/**
	 * Built once in onCreate and reused by every add-songs task; the showDialog overloads cancel
	 * it before showing their own message.
	 */
	private ProgressDialog mProgressDialog = null;
	private int mPlaylistCurrentSongCount = 0;
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult: 1 asks for one
	 * folder for all page songs, 3 for one file or folder for mSelectedURLForDownload, 4 for a
	 * save-as file for mDownloadCurrentURL, and 2 opens the options screen.
	 */
	public static final int ACTIVITY_WEB_BROWSER_OPTIONS = 2;
	public static final int ACTIVITY_DOWNLOAD_TO_DEVICE_ALL_URL = 1;
	public static final int ACTIVITY_DOWNLOAD_TO_DEVICE_SELECTED_URL = 3;
	public static final int ACTIVITY_DOWNLOAD_TO_DEVICE_CURRENT_URL = 4;
	/**
	 * Replaced in onCreate by the INITIAL_ORIENTATION extra, or the sensor default when that extra
	 * is absent, and passed on unchanged to every FileBrowserActivity this screen opens.
	 */
	private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	/**
	 * Static; decides whether the menu offers Find Next. onPageStarted resets it to false on every
	 * new page, and an empty search term resets it too.
	 */
	public static boolean mSearchFoundItems = false;
	private AlertDialog mLoginDialog = null;
	/**
	 * Last login typed into the dialog; the next login dialog is prefilled from it.
	 */
	private NtlmPasswordAuthentication mLastEnteredLogin = null;
	/**
	 * Default login parsed from preferences in onCreate; onReceivedHttpAuthRequest offers it at
	 * most once per host before asking the user.
	 */
	private NtlmPasswordAuthentication mDefaultLogin = null;
	/**
	 * Host that has already been offered the default login. When a second auth request comes for
	 * the same host, the default is skipped and the login dialog is shown instead, which stops a
	 * rejected default from being retried in a loop.
	 */
	private String mTriedDefaultLoginForHost = "";
	/**
	 * Past logins shown in the dialog's spinner; spinner position p refers to element p - 1,
	 * because position 0 is the "NONE" entry.
	 */
	private List<NtlmPasswordAuthentication> mPastLogins = null;
	/**
	 * Static login that was last accepted, paired with mCurrentLoginURL, the page where that
	 * happened. Link dialogs add the login to a URL only when the URL's parent path starts with
	 * the parent path of mCurrentLoginURL, and RetrievePageTask sends it only for that exact URL.
	 */
	private static NtlmPasswordAuthentication mCurrentLogin = null;
	private static String mCurrentLoginURL = "";
	/**
	 * Page currently being loaded. It is saved as the last web page in onDestroy, stored with each
	 * accepted login, and restored in shouldOverrideUrlLoading when a navigation is intercepted
	 * instead of loaded.
	 */
	private String mStartedLoadingURL = "";
	
	/**
	 * Single link picked for download from a dialog; it is consumed by the request 3 result or by
	 * processDownloadRequest, which then set it back to "".
	 */
	private String mSelectedURLForDownload = "";
	/**
	 * Source URL for the request 4 save-as result. It is set by the menu, by the save-as playlist
	 * dialog and by RetrievePageTask when it finds an attachment.
	 */
	private String mDownloadCurrentURL = "";
	
	/**
	 * Menu ids are offsets from Menu.FIRST; they must stay distinct from the inflated resource ids
	 * that onOptionsItemSelected also switches on.
	 */
	private static final int MENU_SCROLL_TOP = Menu.FIRST + 0;
	private static final int MENU_SCROLL_BOTTOM = Menu.FIRST + 1;
	private static final int MENU_FIND = Menu.FIRST + 2;
	private static final int MENU_FIND_NEXT = Menu.FIRST + 3;
	private static final int MENU_WEB_OPTIONS = Menu.FIRST + 4;
	private static final int MENU_GOTO_HOMEPAGE = Menu.FIRST + 5;
	private static final int MENU_SET_HOMEPAGE_CURRENT = Menu.FIRST + 6;
	private static final int MENU_USER_HISTORY = Menu.FIRST + 7;
	private static final int MENU_ADD_FAVOURITE = Menu.FIRST + 8;
	private static final int MENU_DOWNLOAD_CURRENT_ADDRESS = Menu.FIRST + 9;
	
	/**
	 * Every WebViewClientNAP callback holds this lock, so their reads and writes of
	 * mStartedLoadingURL, the login fields and mShownAddToPlaylist do not interleave.
	 */
	private Object mLock = new Object();

	@Override
	protected void onPause() {
		try {
			super.onPause();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onPause");
		} 
	}

	/**
	 * The suggestions are rebuilt on each resume because past addresses live in preferences, which
	 * other screens can change; onActivityResult also calls this method directly.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			populateAddressSuggestions();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onResume");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onSaveInstanceState");
		}
	}

	@Override
	protected void onStart() 
	{
		try
		{
			super.onStart();
		}
		catch (Exception ex)
		{
			this.showErrorDialog(ex, "NAP Web Browser - onStart");
		}
	}	

	@Override
	protected void onRestart() 
	{
		try
		{
			super.onRestart();
		}
		catch (Exception ex)
		{
			this.showErrorDialog(ex, "NAP Web Browser - onRestart");
		}
	}
	
	@Override
	protected void onStop() 
	{
		try
		{
			super.onStop();
		}
		catch (Exception ex)
		{
			this.showErrorDialog(ex, "NAP Web Browser - onStop");
		}
	}	

	/**
	 * Teardown order matters: the service is unbound before it is sent its new action, the current
	 * page is stored so the next onCreate can reopen it, and the receivers registered in onCreate
	 * are unregistered. The finally block runs even when a step above throws.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			mInterfaceRunning = false;
			// This only runs when the service has connected. Starting the service again with a
			// different action after unbinding lets the service decide for itself whether to keep
			// running.
			if (mRemoteNetwork != null) {
				unbindService(mConnection);
				mRemoteNetwork = null;
				
				Intent remoteNetworkService = new Intent(this,
						RemoteNetworkService.class);
				remoteNetworkService.setAction("MESSAGE_EXIT_IF_NOT_TRANSFERRING");
				startService(remoteNetworkService);
			}
		
			WebView webView = (WebView) findViewById(R.id.webView);
			if (webView != null)
			{
				WebBrowserFind.unload(webView);
				// mStartedLoadingURL, not webView.getUrl(), is stored, so an address that was
				// intercepted and restored in shouldOverrideUrlLoading is not the one reopened
				// next time.
				NAPPreferences.setWebBrowserLastWebpage(mContext, mStartedLoadingURL);
					
				webView.stopLoading();
			}
			mContext = null;
			mActivity = null;
			mPlayerControls = null;
			mtxtWebAddress = null;
			mbtnWebGo = null;
			AddWebNetworkSongTask.cancelTask();
			mLastEnteredLogin = null;
			
			// The three receivers registered in onCreate are removed here; a receiver left
			// registered would leak this destroyed activity.
			unregisterReceiver(downloadActiveReceiver);
			unregisterReceiver(downloadCompleteReceiver);
			unregisterReceiver(downloadFailedReceiver);
	
			WebFavouritesManager.unload();
			
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			
			if (mLoginDialog != null)
			{
			mLoginDialog.cancel();
			mLoginDialog = null;
			}
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onDestroy");
		} finally {
			// The whole process is ended only when no player, synchronization or remote network
			// service is running and none of the listed screens reports itself as running; before
			// that, the shared skin and cast state are released.
			if (!DeviceInfo.isPlayerServiceRunning(this)
					&& !DeviceInfo.isSynchronizationServiceRunning(this)
					&& !NAPActivity.mInterfaceRunning
					&& !DeviceInfo.isRemoteNetworkServiceRunning(this)
					&& !TransferActivity.mInterfaceRunning
					&& !WidgetLargeActivity.mInterfaceRunning
					&& !WidgetActivity.mInterfaceRunning) {
				
				Chromecast.uninitialize();
				SkinManager.unload();
				
				System.exit(0);
			}
		}
	}

	/**
	 * Setup order matters: the window features are requested before setContentView, the views are
	 * wired before the first page load, and the service is bound before any download can be asked
	 * for. Any failure is shown as an error dialog rather than ending the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		try {
			super.onCreate(savedInstanceState); 
			mInterfaceRunning = true;
			mPlayerControls = new PlayerControlKeyProcessor();
			
			// The service is started here as well as bound later, so it stays alive when onDestroy
			// unbinds; onDestroy then sends it a different action.
			Intent remoteNetworkService = new Intent(this,
					RemoteNetworkService.class);
			remoteNetworkService.setAction("MESSAGE_NO_OP");
			startService(remoteNetworkService);

			try {
				// Sensor orientation is the fallback when the launching intent has no
				// INITIAL_ORIENTATION extra.
				mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				if (this.getIntent() != null
						&& this.getIntent().getExtras() != null
						&& this.getIntent().getExtras()
								.containsKey("INITIAL_ORIENTATION")) {
					mInitialOrientation = this.getIntent().getExtras()
							.getInt("INITIAL_ORIENTATION",
									ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

				// Mode 3 locks landscape, 2 locks portrait, 1 reuses the orientation passed in by
				// the caller, and any other value follows the sensor. For example, mode 1 with an
				// extra of SCREEN_ORIENTATION_LANDSCAPE keeps landscape.
				int orientationMode = NAPPreferences
						.getOrientationMode(this);
				if (orientationMode == 3) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientationMode == 2) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientationMode == 1) {
					this.setRequestedOrientation(mInitialOrientation);
				} else {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} catch (Exception ex) {
				this.showErrorDialog(ex, "Set Orientation");
			}

			// Window features have to be requested before setContentView further down; requesting
			// them afterwards throws.
			this.getWindow().requestFeature(Window.FEATURE_PROGRESS);			
			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.setProgressBarIndeterminateVisibility(true);
			this.setProgressBarVisibility(true);

			// Each receiver is registered with the service's broadcast permission, so only senders
			// holding that permission can change mActiveDownload.
			IntentFilter activeFilter = new IntentFilter();
			activeFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
			this.registerReceiver(downloadActiveReceiver, activeFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);

			IntentFilter completeFilter = new IntentFilter();
			completeFilter
					.addAction("NAP_INTENT_FILTER_DOWNLOAD_COMPLETE");
			this.registerReceiver(downloadCompleteReceiver, completeFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);

			IntentFilter failedFilter = new IntentFilter();
			failedFilter
					.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
			this.registerReceiver(downloadFailedReceiver, failedFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);

			// Without extras the count stays 0.
			if (this.getIntent() != null
					&& this.getIntent().getExtras() != null) {
				mPlaylistCurrentSongCount = this.getIntent().getExtras()
						.getInt(RECEIVE_CURRENT_PLAYLIST_SONG_COUNT, 0);
			}
			
			setContentView(R.layout.web_browser);

			mtxtWebAddress = (AutoCompleteTextView) findViewById(R.id.txtWebAddress);
			// Go or Done on the soft keyboard behaves like pressing the Go button, then hides the
			// keyboard and the suggestion list. Returning true stops the IME's default action.
			mtxtWebAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(
						TextView v, int actionId, KeyEvent event) {
					boolean result = false;
					if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
						try
						{
							if (mbtnWebGo != null)
							{mbtnWebGo.performClick();}
							
							InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
							if (imm != null)
							{imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);}
							
							mtxtWebAddress.dismissDropDown();

							result = true;
						}
						catch (Exception ex)
						{Log.e("NAP", ex.getMessage() + " ");}
					}
					
					return result;
				}
			});
			// "[Clear Text]" is the first suggestion entry; picking it empties the field instead
			// of leaving that text as the address.
			mtxtWebAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent, View view, int position, long id) {
					try
					{
						if (mtxtWebAddress.getAdapter() != null && mtxtWebAddress.getAdapter().getItem(position) != null
								&& mtxtWebAddress.getAdapter().getItem(position).equals("[Clear Text]"))
						{mtxtWebAddress.setText("");}
					}
					catch (Exception ex)
					{Log.e("NAP", ex.getMessage() + " Source: Web Address - setOnItemClickListener");}
				}}
				);
			// Tapping the field opens the full suggestion list. The selection is read first and
			// set again afterwards so that the setText on older platforms does not move the
			// cursor.
			mtxtWebAddress.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View pView) {
					try
					{
						if (mtxtWebAddress != null)
						{
							int prevSelectionStart = mtxtWebAddress.getSelectionStart();
							int prevSelectionEnd = mtxtWebAddress.getSelectionEnd();
							// The flag is cleared here and set to true when a page loads;
							// WebSuggestionArrayAdapter reads it while filtering the suggestions.
							WebSuggestionArrayAdapter.mEmptyFilterResult = false;
							if (!AndroidVersions.isAboveGingerbread())
							{mtxtWebAddress.setText(mtxtWebAddress.getText());}
							mtxtWebAddress.setSelection(prevSelectionStart, prevSelectionEnd);							
							mtxtWebAddress.showDropDown();
						}
					}
					catch (Exception ex)
					{Log.e("NAP", ex.getMessage() + " Source: Web Address - setOnClickListener");}
				}});
			
			populateAddressSuggestions();

			mbtnWebGo = (ImageButton) findViewById(R.id.btnWebGo);
			// Builds the address from the text field, loads it, records it in past addresses and
			// rebuilds the suggestions. Favourites, history and the keyboard Go action all reach
			// page loads by setting the text and clicking this button.
			mbtnWebGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						if (!NAPActivity.isInternetAvailable()) {
							showErrorDialog(
									"Internet Access is currently unavailable. Mobile Data Use may be Disabled.",
									"");
						} else {
							
							String newAddress = mtxtWebAddress.getText().toString().trim();
							if (newAddress == "" || newAddress.equals("")) {
								showErrorDialog("Web Address can not be empty.",
										"");
							} else {
								if (!newAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !newAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
								{
									newAddress = "http://" + newAddress;
								}
								WebView webView = (WebView) findViewById(R.id.webView);
								
								webView.loadUrl(newAddress);
								WebSuggestionArrayAdapter.mEmptyFilterResult = true;
								mtxtWebAddress.setText(newAddress);
								mtxtWebAddress.setSelection(newAddress.length());
								// Recording the address before rebuilding the suggestions makes it
								// appear in the list at once.
								NAPPreferences.addWebBrowserPastAddresses(mContext, newAddress);
								populateAddressSuggestions();
								
								mbtnWebGo.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS);
								InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
								if (imm != null)
								{imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);}
								webView.requestFocus();
							}
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web Access");
					}
				}
			});

			ImageButton btnWebBackToNAP = (ImageButton) findViewById(R.id.btnWebBackToNAP);
			ImageButton btnWebBack = (ImageButton) findViewById(R.id.btnWebBack);
			ImageButton btnWebForward = (ImageButton) findViewById(R.id.btnWebForward);
			ImageButton btnWebStop = (ImageButton) findViewById(R.id.btnWebStop);
			
			ImageButton btnbtnAddSongsNetwork = (ImageButton) findViewById(R.id.btnAddSongsNetwork);
			ImageButton btnDownloadSongsNetwork = (ImageButton) findViewById(R.id.btnDownloadSongsNetwork);

			// Reopens the main screen only if it is not already running, then closes this browser.
			btnWebBackToNAP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					if (!NAPActivity.mInterfaceRunning) {
						Intent napActivityIntent = new Intent(mContext,
								NAPActivity.class);
						startActivity(napActivityIntent);
					}
					finish();
				}
			});

			// Back and Forward hide themselves when the WebView has no history in that direction;
			// onPageStarted and onPageFinished show them again when there is.
			btnWebBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						WebView webView = (WebView) findViewById(R.id.webView);
						if (webView != null) {
							if (webView.canGoBack()) {
								webView.goBack();
								webView.requestFocus();
							} else {
								pView.setVisibility(View.GONE);
							}
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web History Back");
					}
				}
			});

			btnWebForward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						WebView webView = (WebView) findViewById(R.id.webView);
						if (webView != null) {
							if (webView.canGoForward()) {
								webView.goForward();
								webView.requestFocus();
							} else {
								pView.setVisibility(View.GONE);
							}
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web History Forward");
					}
				}
			});

			btnWebStop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						WebView webView = (WebView) findViewById(R.id.webView);
						if (webView != null) {
							webView.stopLoading();

						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web Stop Loading");
					}
				}
			});
			
			// The add and download buttons can be stale if a new page started after they were
			// shown, so an empty list hides the button instead of opening a dialog.
			btnbtnAddSongsNetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						if (lstPageSongLinks != null && lstPageSongLinks.size() > 0)
						{
							showButtonAddToPlaylistDialog();
						}
						else
						{pView.setVisibility(View.GONE);}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web Stop Add Songs");
					}
				}
			});
			
			btnDownloadSongsNetwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						if (lstPageSongLinks != null && lstPageSongLinks.size() > 0)
						{
							showButtonDownloadToPlaylistDialog();
						}
						else
						{pView.setVisibility(View.GONE);}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web Stop Download Songs");
					}
				}
			});
			
			WebView webView = (WebView) findViewById(R.id.webView);
			// JavaScript and zoom are turned on, and the custom client takes over navigation,
			// auth, SSL errors and page start/finish handling.
			webView.getSettings().setJavaScriptEnabled(true);
			
			webView.getSettings().setBuiltInZoomControls(true);
			
			webView.setWebViewClient(new WebViewClientNAP());
			// Passing false clears only the in-memory cache; the disk cache is cleared with true
			// in onActivityResult after history is erased.
			webView.clearCache(false);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					try {
						if (mActivity != null) {

							// WebChromeClient reports 0 to 100, while the window progress bar runs
							// 0 to 10000, so 45 percent becomes 4500.
							mActivity.setProgress(progress * 100);
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web Update Progress");
					}
				}
			});

			// BIND_AUTO_CREATE creates the service if it is not running; mRemoteNetwork stays null
			// until onServiceConnected fires.
			Intent remoteNetworkServiceIntent = new Intent(this,
					RemoteNetworkService.class);
			bindService(remoteNetworkServiceIntent, mConnection,
					Context.BIND_AUTO_CREATE);

			if (!SkinManager.isLoaded())
			{SkinManager.load(mContext);}
			SkinManager.setActivityTitleBar(this);
			
			loadSkinInterface();
			
			// The dialog cannot be dismissed with Back; the only way out is its Cancel button,
			// which also cancels the running add-songs task.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(
					mProgressDialog));
			mProgressDialog.setMessage("Adding Network Songs. Please wait...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pInterface, int pInt) {
					try {
						AddWebNetworkSongTask.cancelTask();
						if (mProgressDialog != null)
						{mProgressDialog.cancel();}
					} catch (Exception ex) {
						showErrorDialog(ex, "Web Cancel");
					}
				}
			});
			
			// The default login is stored in preferences as a single string and parsed back here.
			mDefaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(NAPPreferences.getHTTPDefaultLogin(mContext));
			
			if (!WebFavouritesManager.isLoaded())
			{WebFavouritesManager.load();}
			
			if (!DeviceInfo.isInternetAvailable(this, "Web Browser"))
			{
				this.showErrorDialog("Internet Access is currently unavailable. Mobile Data Use may be disabled in Network Options.", "");
			}
			else
			{
				WebSuggestionArrayAdapter.mEmptyFilterResult = true;
				
				// The last page saved in onDestroy is reopened in preference to the homepage;
				// nothing is loaded when internet access is unavailable.
				if (NAPPreferences.getWebBrowserLastWebpage(mContext) != "" && !NAPPreferences.getWebBrowserLastWebpage(mContext).equals(""))
				{
					webView.loadUrl(NAPPreferences.getWebBrowserLastWebpage(mContext));
				}
				else
				{
					webView.loadUrl(NAPPreferences.getWebBrowserHomePage(mContext));
				}
				
			}
			
			try
			{
				ActionBar actionBarComp = getSupportActionBar();                    
				actionBarComp.setDisplayHomeAsUpEnabled(true);
				actionBarComp.setHomeAsUpIndicator(SkinManager.getTitleBarHomeButton());
			}
			catch (Exception ex)
			{Log.e("NAP", ex.getMessage() + " Source: Actionbar Home Button");}
			
			// The introduction dialog appears once; the flag is saved before the dialog is shown.
			if (!NAPPreferences.getWebBrowserShowStartFirstTime(mContext))
			{
				NAPPreferences.setWebBrowserShowStartFirstTime(mContext, true);
				showDialog(R.drawable.ftp, "The NAP Web Browser is a basic internet browser that has additional functions for adding songs to a playlist and downloading them to device storage.", "NAP Web Browser");
			}
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onCreate");
		}
	}

	/**
	 * The binder is cast to the service's local binder class, which works only while the service
	 * runs in this process.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				RemoteNetworkService.RemoteNetworkLocalBinder binder = (RemoteNetworkService.RemoteNetworkLocalBinder) service;
				mRemoteNetwork = binder.getService();
			} catch (Exception ex) {
				showErrorDialog(ex, "onServiceConnected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mRemoteNetwork = null;
		}
	};

	/**
	 * Applies the current skin's backgrounds and button images to the header, the toolbar and each
	 * toolbar button.
	 */
	private void loadSkinInterface()
	{
		try
		{
			LinearLayout llWebHeader = (LinearLayout)findViewById(R.id.llWebHeader);
			LinearLayout llWebToolBar = (LinearLayout)findViewById(R.id.llWebToolBar);
			
			llWebHeader.setBackgroundDrawable(SkinManager.getWebBrowserHeaderBackground());
			llWebToolBar.setBackgroundDrawable(SkinManager.getWebBrowserToolBarBackground());
			
			ImageButton btnWebBackToNAP = (ImageButton) findViewById(R.id.btnWebBackToNAP);
			btnWebBackToNAP.setImageDrawable(SkinManager.getWebBrowserBackToNAP());
			
			ImageButton btnWebStop = (ImageButton) findViewById(R.id.btnWebStop);
			btnWebStop.setImageDrawable(SkinManager.getWebBrowserStopLoading());
			
			ImageButton btnWebForward = (ImageButton) findViewById(R.id.btnWebForward);
			btnWebForward.setImageDrawable(SkinManager.getWebBrowserHistoryForward());
			
			ImageButton btnWebBack = (ImageButton) findViewById(R.id.btnWebBack);
			btnWebBack.setImageDrawable(SkinManager.getWebBrowserHistoryBack());
			
			ImageButton btnAddSongsNetwork = (ImageButton) findViewById(R.id.btnAddSongsNetwork);
			btnAddSongsNetwork.setImageDrawable(SkinManager.getWebBrowserAddSongs());
			
			ImageButton btnWebGo = (ImageButton) findViewById(R.id.btnWebGo);
			btnWebGo.setImageDrawable(SkinManager.getWebBrowserAccess());
			
			ImageButton btnDownloadSongsNetwork = (ImageButton) findViewById(R.id.btnDownloadSongsNetwork);
			btnDownloadSongsNetwork.setImageDrawable(SkinManager.getWebBrowserDownloadSongs());	
		}
		catch (Exception ex)
		{
			this.showErrorDialog(ex, "Web Browser Load Skin");
		}
	}
	
	/**
	 * Handles the file browser and options results. onResume is called first so the address
	 * suggestions reflect any history change, and then the request code decides how the returned
	 * path becomes a download.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			onResume();

			if (resultCode == RESULT_OK && intent != null) {
				Bundle extra = intent.getExtras();

				if (extra != null) {
					// Only a single selected folder starts the download of every page song; any
					// other number of selections is ignored.
					if (requestCode == ACTIVITY_DOWNLOAD_TO_DEVICE_ALL_URL) {
						String[] arrFiles = extra
								.getStringArray("SelectedFiles");

						if (arrFiles.length == 1) {
							processDownloadRequest(arrFiles[0], false);
						}
					}
					else if (requestCode == ACTIVITY_DOWNLOAD_TO_DEVICE_SELECTED_URL) {
						// A save-as result returns "SavedFile", and the link downloads straight to
						// that path; otherwise one selected folder is passed to
						// processDownloadRequest, which builds the file name.
						String arrFile = extra
								.getString("SavedFile");

						if (arrFile != null) {
							List<String> localPath = new LinkedList<String>();
							List<String> downloadPath = new LinkedList<String>();
							
							localPath.add(arrFile);
							downloadPath.add(mSelectedURLForDownload);
							
							if (mRemoteNetwork != null)
							{mRemoteNetwork.httpStartDownload(localPath, downloadPath, false);}
						}
						
						if (arrFile == null) {
							String[] arrFolders = extra.getStringArray("SelectedFiles");
							if (arrFolders != null && arrFolders.length == 1)
							{processDownloadRequest(arrFolders[0], true);}
						}
						// The pending link is cleared in every case, so a later result cannot
						// download it again.
						mSelectedURLForDownload = "";
						
					}
					else if (requestCode == ACTIVITY_DOWNLOAD_TO_DEVICE_CURRENT_URL) {
						// A save-as result for the current address downloads mDownloadCurrentURL
						// to the returned file path.
						String arrFile = extra
								.getString("SavedFile");

						if (arrFile != null) {
							List<String> localPath = new LinkedList<String>();
							List<String> downloadPath = new LinkedList<String>();
							
							localPath.add(arrFile);
							downloadPath.add(mDownloadCurrentURL);
							
							if (mRemoteNetwork != null)
							{mRemoteNetwork.httpStartDownload(localPath, downloadPath, false);}
						}						
					}
				}

				// The options screen signals that history was erased through the result intent's
				// action; the WebView's history, form data, full cache and cookies are then
				// cleared to match.
				if (requestCode == ACTIVITY_WEB_BROWSER_OPTIONS
						&& intent.getAction().equals(
								"WEB_BROWSER_OPTIONS_ERASED_HISTORY")) {

					WebView webView = (WebView) findViewById(R.id.webView);
					webView.clearHistory();
					webView.clearFormData();
					webView.clearCache(true);
					populateAddressSuggestions();
					CookieManager.getInstance().removeAllCookie();
				}
			}
		} catch (Exception ex) {
			this.showErrorDialog(ex, "onActivityResult");
		}
	}

	/**
	 * Builds two parallel lists, local file path and source URL at the same index, and hands them
	 * to the service in one call. With pUseSelectedURL false it covers every page song link; with
	 * true it covers only mSelectedURLForDownload.
	 */
	private void processDownloadRequest(String pDownloadPath, boolean pUseSelectedURL)
	{
		try
		{
			File newFile = new File(pDownloadPath);
			
			// The destination folder is created, including any parents, if it does not exist.
			if (!newFile.exists())
			{newFile.mkdirs();}
			
			if (!pUseSelectedURL)
			{
				if (lstPageSongLinks != null && lstPageSongLinks.size() > 0)
				{
					List<String> localPath = new LinkedList<String>();
					List<String> downloadPath = new LinkedList<String>();
					
					for (int i=0;i<lstPageSongLinks.size();i++)
					{
						String localFileName = lstPageSongLinks.get(i);
						
						// A trailing slash is dropped first so the last path segment becomes the
						// file name.
						if (localFileName.endsWith("/")) {
							localFileName = localFileName.substring(0,
									localFileName.length() - 1);
						}
						
						localFileName = FileUtils.getFileName(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeLoginDetails(localFileName)));
						if (localFileName.trim() == "" && localFileName.trim().equalsIgnoreCase(""))
						{
							// A link with no usable name gets a generated numeric name based on
							// the current time; a name that is only an extension, such as ".mp3",
							// gets that number put in front of it.
							localFileName = "" + new Date().getTime() + new Random(100).nextInt();
						}
						else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
						{localFileName = new Date().getTime() + new Random(100).nextInt() + localFileName;}
						
						localFileName = FileUtils.joinPaths(pDownloadPath, localFileName);
						localPath.add(localFileName);
						downloadPath.add(lstPageSongLinks.get(i));						
						
					}
					
					if (mRemoteNetwork != null)
					{mRemoteNetwork.httpStartDownload(localPath, downloadPath, false);}
				}
			}
			else
			{
				// Nothing is downloaded when no link is pending.
				if (mSelectedURLForDownload != "")
				{
					List<String> localPath = new LinkedList<String>();
					List<String> downloadPath = new LinkedList<String>();
					String localFileName = mSelectedURLForDownload;
					
					if (localFileName.endsWith("/")) {
						localFileName = localFileName.substring(0,
								localFileName.length() - 1);
					}
					
					localFileName = FileUtils.getFileName(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeLoginDetails(localFileName)));
					if (localFileName.trim() == "" && localFileName.trim().equalsIgnoreCase(""))
					{
						localFileName = "" + new Date().getTime() + new Random(100).nextInt();
					}
					else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
					{localFileName = new Date().getTime() + new Random(100).nextInt() + localFileName;}
					
					localFileName = FileUtils.joinPaths(pDownloadPath, localFileName);
					localPath.add(localFileName);
					downloadPath.add(mSelectedURLForDownload);
					
					if (mRemoteNetwork != null)
					{mRemoteNetwork.httpStartDownload(localPath, downloadPath, false);}
					// The pending link is cleared once it has been handed to the service.
					mSelectedURLForDownload = "";
				}
			}
		}
		catch (Exception ex)
		{this.showErrorDialog(ex, "processDownloadRequest");}
	}
	
	/**
	 * The "[Clear Text]" entry always comes first, followed by the stored past addresses in the
	 * order preferences return them; the adapter is replaced on each call.
	 */
	public void populateAddressSuggestions()
	{
		try
		{
			List<String> lstAddressSuggestions = new LinkedList<String>();
			lstAddressSuggestions.add("[Clear Text]");
			lstAddressSuggestions.addAll(NAPPreferences.getWebBrowserPastAddresses(mContext));
			
			if (mtxtWebAddress != null && lstAddressSuggestions.size() != 0)
			{
				WebSuggestionArrayAdapter adapter = new WebSuggestionArrayAdapter(this,
						R.layout.web_browser_address_suggestions, R.id.txtName, lstAddressSuggestions.toArray(new String[lstAddressSuggestions.size()]));
				mtxtWebAddress.setAdapter(adapter);
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", ex.getMessage() + "\n" + "Source: " + "populateAddressSuggestions");
		}	
	}
	
	/**
	 * A failed or completed download both clear mActiveDownload and redraw the menu so the
	 * active-transfer icon disappears.
	 */
	private BroadcastReceiver downloadFailedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			if (pIntent != null)
			{
				try
				{
					mActiveDownload = false;
					refreshOptionsMenu();
				}
				catch (Exception ex)
				{Log.e("NAP", ex.getMessage() + " Source: NAPActivity - downloadFailedReceiver");}
			}
		}
	};

	/**
	 * Written by the receivers and read in initializeMenu when the menu is rebuilt; volatile keeps
	 * the latest value visible.
	 */
	private volatile boolean mActiveDownload = false;
	/**
	 * The flag guard means a stream of active broadcasts refreshes the menu only on the first one.
	 */
	private BroadcastReceiver downloadActiveReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			try
			{
				if (pIntent != null && !mActiveDownload) {
					mActiveDownload = true;
					refreshOptionsMenu();
				}
			}
			catch (Exception ex)
			{Log.e("NAP", ex.getMessage() + " Source: NAPActivity - downloadActiveReceiver");}
		}
	};

	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			if (pIntent != null) {
				try {
					mActiveDownload = false;
					refreshOptionsMenu();
				} catch (Exception ex) {
					Log.e("NAP", ex.getMessage()
							+ " Source: NAPActivity - downloadCompleteReceiver");
				}
			}
		}
	};

	/**
	 * invalidateOptionsMenu is looked up by reflection because it does not exist on older
	 * platforms. When it is missing, only the support-library refresh runs; when it exists, both
	 * run.
	 */
	public void refreshOptionsMenu()
	{
		try
		{
			// getMethod also finds public methods inherited from the platform and support base
			// classes.
			Method invalidateOptions =
			    getClass().getMethod("invalidateOptionsMenu");

			if (invalidateOptions!= null)
			{invalidateOptions.invoke(this);}
			
			refreshOptionsMenuActionBar();
		}
		catch (NoSuchMethodException ex)
		{
			refreshOptionsMenuActionBar();
		}
		catch (Exception ex)
		{Log.w("NAP", "Unable to call invalidateOptionsMenu", ex);}
	}
	
	/**
	 * Looks up the support library's own invalidate call by reflection; if it is absent, nothing
	 * happens.
	 */
	public void refreshOptionsMenuActionBar()
	{
		try
		{
			Method invalidateOptions =
			    getClass().getMethod("supportInvalidateOptionsMenu");

			if (invalidateOptions!= null)
			{invalidateOptions.invoke(this);}
		}
		catch (NoSuchMethodException ex)
		{
			
		}
		catch (Exception ex)
		{Log.w("NAP", "Unable to call supportInvalidateOptionsMenu", ex);}
	}

	/**
	 * Rebuilds the whole menu from current state each time: the transfer icon only while a
	 * download is active, the bookmark icon only when favourites exist, and Find Next only after a
	 * successful search.
	 */
	@SuppressLint("NewApi")
	public void initializeMenu(Menu menu) {
		// Both onCreateOptionsMenu and onPrepareOptionsMenu call this method, so clearing first
		// keeps items from being added twice.
		menu.clear();
                
        try
        {                
	        if (mActiveDownload)
	        {
	        	this.getMenuInflater().inflate(R.menu.transfer_active_menu, menu);
	        	
	        	MenuItem mainOptionsMenuItem = (MenuItem)menu.findItem(R.id.mnuTransfersActive);
                mainOptionsMenuItem.setIcon(SkinManager.getTransferActiveButton());
                                        
				// The value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the icon in the
				// action bar.
				MenuItemCompat.setShowAsAction(mainOptionsMenuItem, 2);
	        }	
        }
        catch (Exception ex)
        {
        	Log.e("NAP", ex.getMessage() + " Source: Transfer Active Menu Button.");
        }
                
        try
        {
        	if (WebFavouritesManager.getFavourites().length != 0)
        	{
        		this.getMenuInflater().inflate(R.menu.web_favourites_menu, menu);
        		
        		MenuItem mainOptionsMenuItem = (MenuItem)menu.findItem(R.id.mnuWebFavourite);
                mainOptionsMenuItem.setIcon(SkinManager.getWebBrowserBookmark());
                                        
				MenuItemCompat.setShowAsAction(mainOptionsMenuItem, 2);
        	}
        }
        catch (Exception ex)
        {
        	Log.e("NAP", ex.getMessage() + " Source: Web Bookmarks Menu Button.");
        }
        
        SubMenu pageMenu = menu.addSubMenu("Page Actions");
        pageMenu.add(0, MENU_SCROLL_TOP, 0, R.string.scroll_top);
        pageMenu.add(0, MENU_SCROLL_BOTTOM, 0, R.string.scroll_bottom);
        pageMenu.add(0, MENU_SET_HOMEPAGE_CURRENT, 0, R.string.set_current_hompage);
		pageMenu.add(0, MENU_ADD_FAVOURITE, 0, R.string.add_web_favourite);
		pageMenu.add(0, MENU_DOWNLOAD_CURRENT_ADDRESS, 0, R.string.download_current_address);

        // Find Next appears above Find only while the last search found matches.
        if (mSearchFoundItems)
		{menu.add(0, MENU_FIND_NEXT, 0, R.string.next_search);}
            menu.add(0, MENU_FIND, 0, R.string.search_webpage);

            menu.add(0, MENU_GOTO_HOMEPAGE, 0, R.string.goto_hompage);
            menu.add(0, MENU_USER_HISTORY, 0, R.string.user_history);
            menu.add(0, MENU_WEB_OPTIONS, 0, R.string.web_browser_options);
    }

	/**
	 * Returns false, which hides the menu, only when building it throws.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
        	super.onCreateOptionsMenu(menu);
            initializeMenu(menu);
                        
            return true;
        }
        catch (Exception ex)
        {
            this.showErrorDialog(ex, "NAP Web Browser - onCreateOptionsMenu");
            return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            super.onPrepareOptionsMenu(menu);
            initializeMenu(menu);
            
            return true;
        }
        catch (Exception ex)
        {
            this.showErrorDialog(ex, "NAP Web Browser - onPrepareOptionsMenu");
            return false;
        }
    }

    /**
     * Dispatches both the fixed menu ids and the inflated resource ids. Each handled case returns
     * true, so the superclass sees only unknown items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            final WebView webView = (WebView) findViewById(R.id.webView);

            switch (item.getItemId())
            {
	            case MENU_SCROLL_TOP:
	            {
					webView.pageUp(true);

	                return true;
	            }
	            case MENU_SCROLL_BOTTOM:
	            {
					webView.pageDown(true);

	                return true;
	            }
	            case MENU_FIND:
	            {
	            	showSearchDialog();
	            	return true;
	            }
	            case MENU_FIND_NEXT:
	            {
					if (mSearchFoundItems) {
						webView.findNext(true);
					}

	            	return true;
	            }
	            case MENU_WEB_OPTIONS:
	            {
	            	Intent webIntent = new Intent(mContext, WebBrowserOptionsActivity.class);
	            	startActivityForResult(webIntent, ACTIVITY_WEB_BROWSER_OPTIONS);
	            	return true;
	            }
	            case MENU_GOTO_HOMEPAGE:
	            {
	            	if (NAPActivity.isInternetAvailable())
                	{                		
						WebSuggestionArrayAdapter.mEmptyFilterResult = true;
						webView.loadUrl(NAPPreferences.getWebBrowserHomePage(mContext));
	                }
                	else
                	{
                		this.showErrorDialog("Internet Access is currently unavailable. Mobile Data Use may be Disabled.", "");
                	}
	            	
	            	return true;
	            }
	            case MENU_USER_HISTORY:
	            {
	            	showUserHistoryDialog();
	            	return true;
	            }
				case MENU_SET_HOMEPAGE_CURRENT: {
					if (mtxtWebAddress != null) {
						String currentAddress = mtxtWebAddress.getText()
								.toString();
						if (currentAddress.trim().equals("")) {
							this.showErrorDialog("Homepage address cant be empty.", "");
							return true;
						} else {
							if (!currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://")
									&& !currentAddress.startsWith("https://")) {
								currentAddress = "http://" + currentAddress;
							}
							NAPPreferences.setWebBrowserHomePage(mContext, currentAddress);
						}
					}

					return true;
				}
				case MENU_ADD_FAVOURITE: {
					showAddFavouriteDialog();
					return true;
				}
				// Saves the page now shown. A suggested file name is derived the same way
				// processDownloadRequest derives one, the file browser is opened in save-as mode,
				// and the result comes back under request code 4.
				case MENU_DOWNLOAD_CURRENT_ADDRESS:
				{
					// The URL is kept in a field because the download only starts later, when
					// onActivityResult receives the chosen file.
					mDownloadCurrentURL = webView.getUrl();
					
					String localFileName = mDownloadCurrentURL;
					
					if (localFileName.endsWith("/")) {
						localFileName = localFileName.substring(0,
								localFileName.length() - 1);
					}
					
					localFileName = FileUtils.getFileName(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeLoginDetails(localFileName)));
					if (localFileName.trim() == "" && localFileName.trim().equalsIgnoreCase(""))
					{
						localFileName = "" + new Date().getTime() + new Random(100).nextInt();
					}
					else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
					{localFileName = new Date().getTime() + new Random(100).nextInt() + localFileName;}
					
					Intent deviceDownloadSong = new Intent(mContext,
							FileBrowserActivity.class);
					deviceDownloadSong.putExtra("StartupPath", "");
					deviceDownloadSong.putExtra("Filter", 3);
					deviceDownloadSong.putExtra("SelectMode", 0);
					deviceDownloadSong.putExtra("FileMode", 3);
					deviceDownloadSong.putExtra("Title", "Save File As...");
					deviceDownloadSong.putExtra("RestorePreviousPath", true);
					deviceDownloadSong.putExtra("LongTouchMode", NAPPreferences
							.getLongTouchMode(mContext));
					deviceDownloadSong.putExtra("INITIAL_ORIENTATION",
							mInitialOrientation);
					deviceDownloadSong.putExtra("InitialSaveFileName", localFileName);
					startActivityForResult(deviceDownloadSong,
							ACTIVITY_DOWNLOAD_TO_DEVICE_CURRENT_URL);
					
					return true;
				}
	            // The action bar's up button closes the browser.
	            case android.R.id.home: {
	                finish();
	                return true;
	            }
                case R.id.mnuTransfersActive:
                {
                	Intent transferIntent = new Intent(this, TransferActivity.class);
                	startActivity(transferIntent);
                	return true;
                }
	            case R.id.mnuWebFavourite:
	            {
	            	showFavouritesDialog();
	            	return true;
	            }
	            default:
	            	return super.onOptionsItemSelected(item);
            }
        }
        catch (Exception ex)
        {
        	this.showErrorDialog(ex, "NAP Web Browser - onOptionsItemSelected");
        	return true;
        }
    }
	
	/**
	 * Player controls see every key first. Back on key down is always consumed here: it steps back
	 * in WebView history, or asks to leave when there is none, and is not passed on to the
	 * superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			boolean result = mPlayerControls.dispatchKeyEvent(this, event);

			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				WebView webView = (WebView) this.findViewById(R.id.webView);
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					this.showConfirmExitDialog();
				}
				result = true;
			} else if (!result) {
				result = super.dispatchKeyEvent(event);
			}

			return result;
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - dispatchKeyEvent");
		}

		return false;
	}

	/**
	 * Keys other than Back go to the player controls first and reach the superclass only if they
	 * were not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			boolean result = false;
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				result = true;
			} else {
				result = mPlayerControls.onKeyDown(this, keyCode, event);

				if (!result) {
					result = super.onKeyDown(keyCode, event);
				}
			}

			return result;
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onKeyDown");
		}

		return false;
	}

	/**
	 * Key-up events follow the same order: player controls first, then the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		try {
			result = mPlayerControls.onKeyUp(this, keyCode, event);

			if (!result) {
				result = super.onKeyUp(keyCode, event);
			}
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - onKeyUp");
		}

		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Shows the favourites as a list. A tap loads the address through the Go button; a long press
	 * offers to show or remove it.
	 */
	public void showFavouritesDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View favouriteLayout = this.getLayoutInflater().inflate(
					R.layout.web_favourites, null);
			builder.setView(favouriteLayout);

			String[] arrFavourites = WebFavouritesManager.getFavouritesArray();
			ListView lstFavourites = (ListView) favouriteLayout
					.findViewById(R.id.lstFavourites);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_list_item_1, arrFavourites);
			lstFavourites.setAdapter(adapter);

			final AlertDialog favouritesDialog = builder.create();
			
			lstFavourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> pAdapterView, View pView,
						int pSelectedIndex, long pID) {
					// The index is checked against a fresh copy of the favourites, so a list that
					// changed since the dialog opened cannot index past its end.
					WebFavourite[] arrFavourites = WebFavouritesManager.getFavourites();
					
					if (mtxtWebAddress != null && mbtnWebGo != null
							&& pSelectedIndex < arrFavourites.length && pSelectedIndex >= 0) {
						mtxtWebAddress.setText(arrFavourites[pSelectedIndex].mAddress);
						mbtnWebGo.performClick();
					}
					
					favouritesDialog.cancel();
				}
			});
			
			// Returning true consumes the long press, so the normal tap handler does not also load
			// the address.
			lstFavourites.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> pAdapterView,
						View pView, int pSelectedIndex, long pID) {
					WebFavourite[] arrFavourites = WebFavouritesManager.getFavourites();
					
					if (pSelectedIndex < arrFavourites.length && pSelectedIndex >= 0) {
						final int currentFavouriteIndex = pSelectedIndex;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						
						builder.setItems(new CharSequence[] { "Address", "Remove" }, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int pSelectedIndex) {
									try {
										if (pSelectedIndex == 0) {
											WebFavourite fav = WebFavouritesManager.getFavourite(currentFavouriteIndex);
											if (fav != null) 
											{showDialog(SkinManager.getWebBrowserBookmark(), fav.mAddress, "Address");}
										}
										else if (pSelectedIndex == 1)
										{
											// After a removal the list is saved, the dialog is
											// closed and reopened to show the new list, and the
											// menu is refreshed so the bookmark icon goes away
											// when no favourites remain.
											WebFavouritesManager.removeFavourite(currentFavouriteIndex);
											WebFavouritesManager.save();
											
											favouritesDialog.cancel();
											showFavouritesDialog();
											
											refreshOptionsMenu();
										}
										
										dialog.cancel();
									} catch (Exception ex) {
										showErrorDialog(ex, "showFavouritesDialog");
									}
								}
							});
						
						AlertDialog contextDialog = builder.create();
						contextDialog.show();
					}
					return true;
				}
			});
			
			favouritesDialog.setTitle("Bookmarks");
			favouritesDialog.setIcon(SkinManager.getWebBrowserBookmark());
			favouritesDialog.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "showFavouritesDialog");
		}
	}
	
	/**
	 * Prefills the bookmark with the current page title and URL, with the cursor at the end of
	 * each. Saving stores the entry and refreshes the menu so the bookmark icon can appear.
	 */
	public void showAddFavouriteDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add Bookmark");
			builder.setIcon(SkinManager.getWebBrowserBookmark());
			builder.setCancelable(true);
			
			View favouriteLayout = this.getLayoutInflater().inflate(
					R.layout.web_favourite_add_dialog, null);
			builder.setView(favouriteLayout);

			final EditText txtName = (EditText) favouriteLayout
					.findViewById(R.id.txtFavouriteName);
			final EditText txtAddress = (EditText) favouriteLayout
					.findViewById(R.id.txtFavouriteAddress);
			
			WebView webView = (WebView)findViewById(R.id.webView);
			
			if (webView != null)
			{
				txtName.setText(webView.getTitle());
				txtAddress.setText(webView.getUrl());
				
				txtName.setSelection(txtName.getText().length());
				txtAddress.setSelection(txtAddress.getText().length());
			}
			
			builder.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								WebFavouritesManager.addFavourite(txtName.getText().toString(), 
										txtAddress.getText().toString());
								WebFavouritesManager.save();
								
								refreshOptionsMenu();
								
								dialog.cancel();
							} catch (Exception ex) {
								showErrorDialog(ex, "showAddFavouriteDialog - save");
							}
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			final AlertDialog favouriteDialog = builder.create();
			favouriteDialog.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "showAddFavouriteDialog");
		}
	}
	
	/**
	 * Lists the stored past addresses; picking one loads it through the Go button, which records
	 * it in the history again.
	 */
	public void showUserHistoryDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final List<String> lstRecentAddresses = NAPPreferences.getWebBrowserPastAddresses(mContext);
			
			builder.setItems(lstRecentAddresses.toArray(new String[lstRecentAddresses.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
					if (mtxtWebAddress != null && mbtnWebGo != null
							&& pSelectedIndex < lstRecentAddresses.size() && pSelectedIndex >= 0) {
						mtxtWebAddress.setText(lstRecentAddresses.get(pSelectedIndex));
						mbtnWebGo.performClick();
					}
					
					dialog.cancel();
				}
			});

			AlertDialog historyDialog = builder.create();
			historyDialog.setTitle("User Entered History");
			historyDialog.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "showUserHistoryDialog");
		}
	}
	
	/**
	 * Runs the page search through WebBrowserFind and then reads mSearchFoundItems to decide what
	 * to show. Any exception while building the dialog is swallowed, so no dialog appears.
	 */
	public void showSearchDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View searchLayout = this.getLayoutInflater().inflate(
					R.layout.search_dialog, null);
			builder.setView(searchLayout);
	
			AlertDialog searchDialog = builder.create();
			searchDialog.setTitle("Search Webpage");

			final TextView txtSearchTerm = (TextView) searchLayout
					.findViewById(R.id.txtSearch);
			searchDialog.setCancelable(true);
			searchDialog.setButton("Search", new DialogInterface.OnClickListener() { 	
				public void onClick(DialogInterface dialog, int id) {
					try {
						final WebView webView = (WebView) findViewById(R.id.webView);
						
						String strTerm = txtSearchTerm.getText().toString();

						// An empty or blank term does not search; it only clears the found flag so
						// Find Next disappears.
						if (!strTerm.trim().equalsIgnoreCase("")) {
							WebBrowserFind.find((WebBrowserActivity) mActivity, webView, strTerm);
						}
						else
						{
							mSearchFoundItems = false;
						}

						refreshOptionsMenu();

						// Below target level 19, the WebView's hidden find highlight is switched
						// on or off by reflection; any failure of that call is ignored.
						if (!AndroidVersions.isTargetLevelOrAbove(19))
						{
							if (mSearchFoundItems) {
								try {
									java.lang.reflect.Method m = WebView.class
											.getMethod("setFindIsUp",
													new Class[] { Boolean.TYPE });
									m.setAccessible(true);
									m.invoke(webView, true);
								} catch (Exception ignored) {
								}

								dialog.cancel();
							} else {
								try {
									java.lang.reflect.Method m = WebView.class
											.getMethod("setFindIsUp",
													new Class[] { Boolean.TYPE });
									m.setAccessible(true);
									m.invoke(webView, false);
								} catch (Exception ignored) {
								}

								// The "no matches" toast is shown only on target level 15 and
								// below.
								if (AndroidVersions.isTargetLevelOrBelow(15)) {
									Toast longToast = Toast
											.makeText(
													mContext,
													"Failed to find any items matching this search term.",
													Toast.LENGTH_LONG);
									longToast
											.setGravity(Gravity.CENTER, 0, 0);
									longToast.show();
								}
							}
						}			
					} catch (Exception ex) {
						showErrorDialog(ex, "NAP Web Browser - Search");
					}
				}
			});
			searchDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			searchDialog.show();
		} catch (Exception ex) {}
	}

	/**
	 * Offers to download every page song link, with the file count in each entry. When a default
	 * download folder is set, it is offered first and the item indexes move up by one.
	 */
	public void showButtonDownloadToPlaylistDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Download Songs & Add to Playlist?");
			builder.setCancelable(true);
			
			String[] arrItems = null;
			final boolean hasDefaultDownload = NAPPreferences.hasDefaultDownload(mContext);
			
			// Without a default folder, index 0 is the folder picker and index 1 means don't
			// download; with one, 0 downloads to the default, 1 opens the picker and 2 means don't
			// download.
			if (hasDefaultDownload)
			{
				arrItems = new String[] {
						"Download to Default Location - " + lstPageSongLinks.size() + " file(s)",
						"Download to Specified Folder - " + lstPageSongLinks.size() + " file(s)", "Don't Download" };
			}
			else
			{
				arrItems = new String[] {
						"Download to Specified Folder - " + lstPageSongLinks.size() + " file(s)", "Don't Download" };
			}
			
			// Choosing a folder returns through request code 1; the default location calls
			// processDownloadRequest directly.
			builder.setItems(arrItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
					if (!hasDefaultDownload)
					{
						if (pSelectedIndex == 0) {
							Intent deviceDownloadSong = new Intent(
									mContext, FileBrowserActivity.class);
							deviceDownloadSong.putExtra("StartupPath", "");
							deviceDownloadSong
									.putExtra(
											"Filter",
											0);
							deviceDownloadSong.putExtra("SelectMode",
									0);
							deviceDownloadSong.putExtra("FileMode",
									1);
							deviceDownloadSong.putExtra("Title", "Select Destination Folder...");
							deviceDownloadSong.putExtra(
									"RestorePreviousPath", true);
							deviceDownloadSong.putExtra("LongTouchMode",
									NAPPreferences.getLongTouchMode(mContext));
							deviceDownloadSong.putExtra("INITIAL_ORIENTATION",
									mInitialOrientation);
							startActivityForResult(
									deviceDownloadSong,
									ACTIVITY_DOWNLOAD_TO_DEVICE_ALL_URL);
						}
					}
					else
					{
						if (pSelectedIndex == 0) {
							processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), false);
						}
						else if (pSelectedIndex == 1)
						{
							Intent deviceDownloadSong = new Intent(
									mContext, FileBrowserActivity.class);
							deviceDownloadSong.putExtra("StartupPath", "");
							deviceDownloadSong
									.putExtra(
											"Filter",
											0);
							deviceDownloadSong.putExtra("SelectMode",
									0);
							deviceDownloadSong.putExtra("FileMode",
									1);
							deviceDownloadSong.putExtra("Title", "Select Destination Folder...");
							deviceDownloadSong.putExtra(
									"RestorePreviousPath", true);
							deviceDownloadSong.putExtra("LongTouchMode",
									NAPPreferences.getLongTouchMode(mContext));
							deviceDownloadSong.putExtra("INITIAL_ORIENTATION",
									mInitialOrientation);
							startActivityForResult(
									deviceDownloadSong,
									ACTIVITY_DOWNLOAD_TO_DEVICE_ALL_URL);
						}
					}
				
					dialog.cancel();
				}
			});
		
			AlertDialog downloadToPlaylistDialog = builder.create();
			downloadToPlaylistDialog
					.setOnKeyListener(new PlayerControlKeyListener(
							downloadToPlaylistDialog));
			downloadToPlaylistDialog.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - showButtonAddToPlaylistDialog");
		}
	}

	/**
	 * Asks whether to download one intercepted file link. Yes picks a folder and returns through
	 * request code 3, and the last choice opens the link outside this browser.
	 */
	public void showDownloadDialog(String pWebAddress)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Download this file?");
			builder.setCancelable(true);
			
			final String currentWebAddress = pWebAddress;
			String urlWithlogin = pWebAddress;
			if (mCurrentLogin != null && FileUtils.getParentPath(pWebAddress).startsWith(FileUtils.getParentPath(mCurrentLoginURL)))
			{urlWithlogin = RemoteNetworkUtils.addLoginDetailsForPlaylist(pWebAddress, mCurrentLogin);}
			final String currentWebAddressWithLogin = urlWithlogin;
			
			builder.setItems(new String[] { "Yes", "No", "No, View in Browser" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
											
				// The link including login is stored, because the download only starts after the
				// folder is chosen.
				if (pSelectedIndex == 0) {
					mSelectedURLForDownload = currentWebAddressWithLogin;
					
					Intent deviceDownloadSong = new Intent(
							mContext, FileBrowserActivity.class);
					deviceDownloadSong.putExtra("StartupPath", "");
					deviceDownloadSong
							.putExtra(
									"Filter",
									0);
					deviceDownloadSong.putExtra("SelectMode",
							0);
					deviceDownloadSong.putExtra("FileMode",
							1);
					deviceDownloadSong.putExtra("Title", "Select Destination Folder...");
					deviceDownloadSong.putExtra(
							"RestorePreviousPath", true);
					deviceDownloadSong.putExtra("LongTouchMode",
							NAPPreferences.getLongTouchMode(mContext));
					deviceDownloadSong.putExtra("INITIAL_ORIENTATION",
							mInitialOrientation);
					startActivityForResult(
							deviceDownloadSong,
							ACTIVITY_DOWNLOAD_TO_DEVICE_SELECTED_URL);
					}
					else if (pSelectedIndex == 1)
					{
					}
					else if (pSelectedIndex == 2) {
						// The external viewer receives the address without login details.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(currentWebAddress));
						startActivity(i);
					}
					
				dialog.cancel();
				}
			});
		
			AlertDialog downloadDialog = builder.create();
			downloadDialog
					.setOnKeyListener(new PlayerControlKeyListener(
							downloadDialog));
			downloadDialog.show();
		}
		catch (Exception ex)
		{this.showErrorDialog(ex, "NAP Web Browser - showDownloadDialog");}
	}
	
	/**
	 * Starts one background task that adds every page song link to the playlist, showing the
	 * shared progress dialog while it runs.
	 */
	public void showButtonAddToPlaylistDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add All Songs to Playlist?");
			builder.setCancelable(true);
			builder.setItems(new String[] {
					"Yes - " + lstPageSongLinks.size() + " file(s)", "No" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int pSelectedIndex) {
							if (pSelectedIndex == 0) {
								if (mProgressDialog != null) {
									mProgressDialog
											.setMessage("Adding Network Songs. Please wait...");
									mProgressDialog.show();
								}

								AddWebNetworkSongTask webTask = new AddWebNetworkSongTask();
								webTask.initialize(
										(WebBrowserActivity)mActivity, mContext, 
										mPlaylistCurrentSongCount,
										mProgressDialog);
								// The links are copied into the task's own holder, so a new page
								// clearing lstPageSongLinks does not change the running task's
								// list.
								AddWebNetworkSongsHolder newTaskParams = new AddWebNetworkSongsHolder();
								for (int i = 0; i < lstPageSongLinks.size(); i++) {
									newTaskParams.mRootFiles.add(lstPageSongLinks.get(i));
								}

								webTask.execute(newTaskParams);
							}

							dialog.cancel();
						}
					});

			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog
					.setOnKeyListener(new PlayerControlKeyListener(
							addToPlaylistDialog));
			addToPlaylistDialog.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - showButtonAddToPlaylistDialog");
		}
	}	
	
	/**
	 * Offers four actions for one song link: add it to the playlist, do nothing, save it to a
	 * chosen file (request code 3), or open it outside this browser. A suggested file name is
	 * derived up front for the save-as choice.
	 */
	public void showAddToPlaylistDialog(String pWebAddress)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add this Song to Playlist?");
			builder.setCancelable(true);
			
			final String currentWebAddress = pWebAddress;
			String urlWithlogin = pWebAddress;
			// The same path-prefix rule as in showDownloadDialog decides whether the saved
			// download URL carries the login.
			if (mCurrentLogin != null && FileUtils.getParentPath(pWebAddress).startsWith(FileUtils.getParentPath(mCurrentLoginURL)))
			{urlWithlogin = RemoteNetworkUtils.addLoginDetailsForPlaylist(pWebAddress, mCurrentLogin);}
			final String currentWebAddressWithLogin = urlWithlogin;
			
			// The suggested name is built with the same rules as in processDownloadRequest:
			// trailing slash dropped, login and query removed, a generated number used or added
			// when the name is empty or only an extension.
			String localFileName = pWebAddress;
			
			if (localFileName.endsWith("/")) {
				localFileName = localFileName.substring(0,
						localFileName.length() - 1);
			}
			
			localFileName = FileUtils.getFileName(RemoteNetworkUtils.httpRemoveQueryString(RemoteNetworkUtils.removeLoginDetails(localFileName)));
			if (localFileName.trim() == "" && localFileName.trim().equalsIgnoreCase(""))
			{
				localFileName = "" + new Date().getTime() + new Random(100).nextInt();
			}
			else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
			{localFileName = new Date().getTime() + new Random(100).nextInt() + localFileName;}
			
			final String currentLocalFileName = localFileName;
			
			builder.setItems(new String[] { "Yes", "No", "No, Download", "No, View in Browser" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
											
				// The playlist task receives the address without login details; only the download
				// choice uses the address with login.
				if (pSelectedIndex == 0) {
					if (mProgressDialog != null)
					{
						mProgressDialog.setMessage("Adding Network Songs. Please wait...");
						mProgressDialog.show();
					}
							
					AddWebNetworkSongTask webTask = new AddWebNetworkSongTask();
					webTask.initialize(
					(WebBrowserActivity)mActivity, mContext, mPlaylistCurrentSongCount, mProgressDialog);
					AddWebNetworkSongsHolder newTaskParams = new AddWebNetworkSongsHolder();
					newTaskParams.mRootFiles.add(currentWebAddress);
						
						webTask.execute(newTaskParams);
					}
					else if (pSelectedIndex == 1)
					{
					}
					else if (pSelectedIndex == 2)
					{						
						// The save-as choice returns under request code 3, and its "SavedFile"
						// branch in onActivityResult downloads mSelectedURLForDownload.
						mSelectedURLForDownload = currentWebAddressWithLogin;
						
						Intent deviceDownloadSong = new Intent(
								mContext, FileBrowserActivity.class);
						deviceDownloadSong.putExtra("StartupPath", "");
						deviceDownloadSong
								.putExtra(
										"Filter",
										3);
						deviceDownloadSong.putExtra("SelectMode",
								0);
						deviceDownloadSong.putExtra("FileMode",
								3);
						deviceDownloadSong.putExtra("Title", "Save File As...");
						deviceDownloadSong.putExtra(
								"RestorePreviousPath", true);
						deviceDownloadSong.putExtra("LongTouchMode",
								NAPPreferences.getLongTouchMode(mContext));
						deviceDownloadSong.putExtra("INITIAL_ORIENTATION",
								mInitialOrientation);
						deviceDownloadSong.putExtra("InitialSaveFileName", currentLocalFileName);
						startActivityForResult(
								deviceDownloadSong,
								ACTIVITY_DOWNLOAD_TO_DEVICE_SELECTED_URL);
					}
					else if (pSelectedIndex == 3) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(currentWebAddress));
						startActivity(i);
					}
					
				dialog.cancel();
				}
			});
		
			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog
					.setOnKeyListener(new PlayerControlKeyListener(
							addToPlaylistDialog));
			addToPlaylistDialog.show();
		}
		catch (Exception ex)
		{this.showErrorDialog(ex, "NAP Web Browser - showAddToPlaylistDialog");}
	}
	
	/**
	 * Same four choices as showAddToPlaylistDialog, but the suggested save-as name comes from the
	 * caller; RetrievePageTask passes the name it read from Content-Disposition.
	 */
	public void showAddToPlaylistWithSaveAsDialog(String pWebAddress, String pLocalFileName)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Add this Song to Playlist?");
			builder.setCancelable(true);
			
			final String currentWebAddress = pWebAddress;
			String urlWithlogin = pWebAddress;
			if (mCurrentLogin != null && FileUtils.getParentPath(pWebAddress).startsWith(FileUtils.getParentPath(mCurrentLoginURL)))
			{urlWithlogin = RemoteNetworkUtils.addLoginDetailsForPlaylist(pWebAddress, mCurrentLogin);}
			final String currentWebAddressWithLogin = urlWithlogin;
			
			final String currentLocalFileName = pLocalFileName;
			
			builder.setItems(new String[] { "Yes", "No", "No, Download", "No, View in Browser" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
											
				if (pSelectedIndex == 0) {
					if (mProgressDialog != null)
					{
						mProgressDialog.setMessage("Adding Network Songs. Please wait...");
						mProgressDialog.show();
					}
							
					AddWebNetworkSongTask webTask = new AddWebNetworkSongTask();
					webTask.initialize(
					(WebBrowserActivity)mActivity, mContext, mPlaylistCurrentSongCount, mProgressDialog);
					AddWebNetworkSongsHolder newTaskParams = new AddWebNetworkSongsHolder();
					newTaskParams.mRootFiles.add(currentWebAddress);
					
					webTask.execute(newTaskParams);
					}
					else if (pSelectedIndex == 1)
					{	
					}
					else if (pSelectedIndex == 2)
					{		
						// Unlike showAddToPlaylistDialog, this download goes through request code
						// 4, so the URL is stored in mDownloadCurrentURL.
						mDownloadCurrentURL = currentWebAddressWithLogin;
						
						String localFileName = currentLocalFileName;
						if (localFileName.trim() == "" && localFileName.trim().equalsIgnoreCase(""))
						{
							localFileName = "" + new Date().getTime() + new Random(100).nextInt();
						}
						else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
						{localFileName = new Date().getTime() + new Random(100).nextInt() + localFileName;}
						
						Intent deviceDownloadSong = new Intent(mContext, FileBrowserActivity.class);
						deviceDownloadSong.putExtra("StartupPath", "");
						deviceDownloadSong.putExtra("Filter", 3);
						deviceDownloadSong.putExtra("SelectMode", 0);
						deviceDownloadSong.putExtra("FileMode", 3);
						deviceDownloadSong.putExtra("Title", "Save File As...");
						deviceDownloadSong.putExtra("RestorePreviousPath", true);
						deviceDownloadSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						deviceDownloadSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						// Any query string is removed from the suggested name before the file
						// browser shows it.
						deviceDownloadSong.putExtra("InitialSaveFileName", RemoteNetworkUtils.httpRemoveQueryString(localFileName));
						startActivityForResult(deviceDownloadSong, ACTIVITY_DOWNLOAD_TO_DEVICE_CURRENT_URL);
					}
					else if (pSelectedIndex == 3) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(currentWebAddress));
						startActivity(i);
					}
					
				dialog.cancel();
				}
			});
		
			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog
					.setOnKeyListener(new PlayerControlKeyListener(
							addToPlaylistDialog));
			addToPlaylistDialog.show();
		}
		catch (Exception ex)
		{this.showErrorDialog(ex, "NAP Web Browser - showAddToPlaylistWithSaveAsDialog");}
	}
	
	/**
	 * Reached when Back is pressed with no WebView history left; Yes closes the browser.
	 */
	public void showConfirmExitDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit Browser?");
			builder.setMessage("Do you want to exit the Web Browser?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							dialog.cancel();
						}
					});

			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(
					confirmExit));
			confirmExit.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - showConfirmExitDialog");
		}
	}
	
	/**
	 * The progress dialog is cancelled first so this message is not hidden behind it. If showing
	 * fails, only the message is logged.
	 */
	public void showDialog(Drawable pIcon, String pMessage, String pTitle)
	{
		try
		{
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			
			AlertDialog errorDialog = new AlertDialog.Builder(this).create();
			errorDialog.setOnKeyListener(new PlayerControlKeyListener(
					errorDialog));
			errorDialog.setTitle(pTitle);
			errorDialog.setMessage(pMessage);
			errorDialog.setIcon(pIcon);
			errorDialog.setCancelable(true);
			errorDialog.setButton("OK", new DialogInterface.OnClickListener() { 	
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			errorDialog.show();
		}
		catch (Exception ex)
		{Log.e("NAP", pMessage + ". Source: showDialog");}
	}
	
	/**
	 * Same as the Drawable overload, but the icon is given as a resource id.
	 */
	public void showDialog(int pIconID, String pMessage, String pTitle)
	{
		try
		{
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			
			AlertDialog errorDialog = new AlertDialog.Builder(this).create();
			errorDialog.setOnKeyListener(new PlayerControlKeyListener(
					errorDialog));
			errorDialog.setTitle(pTitle);
			errorDialog.setMessage(pMessage);
			errorDialog.setIcon(pIconID);
			errorDialog.setCancelable(true);
			errorDialog.setButton("OK", new DialogInterface.OnClickListener() { 	
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			errorDialog.show();
		}
		catch (Exception ex)
		{Log.e("NAP", pMessage + ". Source: showDialog");}
	}
	
	/**
	 * Shows the exception message, or the exception class name when the message is null or empty,
	 * with the source appended, and logs the stack trace. Any failure while showing the dialog is
	 * swallowed.
	 */
	public void showErrorDialog(Exception pEx, String pSource)
	{
		try
		{			
			AlertDialog errorDialog = new AlertDialog.Builder(this).create();
			errorDialog.setTitle("Error");
			errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
			
			String errorMessage = "";
			if (pEx.getMessage() != null && !pEx.getMessage().equalsIgnoreCase(""))
			{errorMessage = pEx.getMessage();}
			else
			{errorMessage = pEx.getClass().getName();}
			
			if (pSource != "")
			{errorMessage = errorMessage + "\n" + "Source: " + pSource;}
			
			errorDialog.setMessage(errorMessage);
			errorDialog.setCancelable(true);
			errorDialog.setButton("OK", new DialogInterface.OnClickListener() { 	
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);
			errorDialog.show();
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Plain-text variant: the source line is appended only when a source is given, and the message
	 * is logged without a stack trace.
	 */
	public void showErrorDialog(String pMessage, String pSource)
	{
		try
		{			
			AlertDialog errorDialog = new AlertDialog.Builder(this).create();
			errorDialog.setTitle("Error");
			errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
			
			if (pSource != "")
			{errorDialog.setMessage(pMessage + "\n" + "Source: " + pSource);}
			else
			{errorDialog.setMessage(pMessage);}
			
			errorDialog.setCancelable(true);
			errorDialog.setButton("OK", new DialogInterface.OnClickListener() { 	
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			Log.e("NAP", pMessage + ". Source: " + pSource);
			errorDialog.show();
		}
		catch (Exception ex)
		{}
	}

	/**
	 * The WebView waits on the handler until the user answers: Yes calls proceed and loads the
	 * page, No calls cancel.
	 */
	public void showConfirmSslError(String pError, SslErrorHandler pErrorHandler)
	{		
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("SSL Error - Proceed?");
			builder.setMessage(pError + ". Do you want to view the page anyway?");
			builder.setCancelable(true);
			final SslErrorHandler errorHandler = pErrorHandler;
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							errorHandler.proceed();
							dialog.cancel();
						}
					});

			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							errorHandler.cancel();
							dialog.cancel();
						}
					});

			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(
					confirmExit));
			confirmExit.show();
		} catch (Exception ex) {
			this.showErrorDialog(ex, "NAP Web Browser - showConfirmSslError");
		}
	}

	/**
	 * Shown after an auth request was cancelled; OK opens the login dialog so the user can enter
	 * credentials and have the page reloaded.
	 */
	public void showBadLoginDialog(String pRealm, String pHost) {
		try {		
			if (mActivity != null)
			{
				AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
				errorDialog.setOnKeyListener(new PlayerControlKeyListener(
						errorDialog));
						
				errorDialog.setTitle("Login Details Required");
				
				errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
				
				errorDialog.setMessage("Login authentication failed.");
				
				errorDialog.setCancelable(true);
				
				final String currentRealm = pRealm;
				final String currentHost = pHost;
				
				errorDialog.setButton("OK", new DialogInterface.OnClickListener() { 	
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						showLoginDialog(currentRealm, currentHost);
					}
				});
				errorDialog.show();
			}
		}
		catch (Exception ex)
		{}
	}

	/**
	 * Shows the login form for one host and realm, closing a dialog that is already showing first.
	 * Either path, a past login picked from the spinner or typed fields, stores the credentials in
	 * the WebView for that host and realm, records them as mCurrentLogin for the page being
	 * loaded, and reloads the page.
	 */
	public void showLoginDialog(String pCurrentRealm, String pCurrentHost)
	{
		try
		{
			if (mLoginDialog != null && mLoginDialog.isShowing())
			{
				mLoginDialog.cancel();
				mLoginDialog = null;				
			}
			
			final String currentRealm = pCurrentRealm;
			final String currentHost =pCurrentHost;
			
			LayoutInflater inflater = getLayoutInflater();
			View loginLayout = inflater.inflate(R.layout.login_dialog, null);	
			
			Button btnLogin = (Button) loginLayout.findViewById(R.id.btnLogin);
			btnLogin.setText("OK");
			
			Button btnLoginCancel = (Button) loginLayout.findViewById(R.id.btnLoginCancel);
			btnLoginCancel.setText("Cancel");
			
			CheckBox chkShowPassword = (CheckBox) loginLayout.findViewById(R.id.chkShowPassword);
			final Spinner cmbPastLogins = (Spinner) loginLayout.findViewById(R.id.cmbPastLogins);
						
			btnLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					try {
						// Spinner position 0 is "NONE", so only positions from 1 up to the list
						// size select a past login, at index position - 1.
						if (cmbPastLogins != null && mPastLogins != null && mPastLogins.size() > 0
								&& cmbPastLogins.getSelectedItemPosition() >= 1 &&
								cmbPastLogins.getSelectedItemPosition() - 1 < mPastLogins.size())
						{
							NtlmPasswordAuthentication newLogin = mPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
							
							// When "use as default" is checked, the login is saved as the default,
							// the result intent is set for the caller, and the host is marked as
							// tried, so the automatic default step is not repeated for it.
							CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
							if (defaultLogin != null && defaultLogin.isChecked())
							{
								mDefaultLogin = newLogin;
								NAPPreferences.setHTTPDefaultLogin(mContext, RemoteNetworkUtils.addLoginDetailsForPlaylist(newLogin));
								mTriedDefaultLoginForHost = currentHost;
								Intent intent = new Intent();
								intent.setAction(HTTP_LOGIN_DEFAULT_CHANGED);
								setResult(RESULT_OK, intent);
							}
							
							WebView webView = (WebView) findViewById(R.id.webView);
							// Storing the credentials for this host and realm lets the first
							// branch of onReceivedHttpAuthRequest answer the next challenge
							// without asking; the reload right after triggers it.
							webView.setHttpAuthUsernamePassword(currentHost, currentRealm, newLogin.getUsername(), newLogin.getPassword());
							
							// The domain is always stored empty here; the same login is what song
							// links under this page will carry.
							mCurrentLogin = new NtlmPasswordAuthentication("", newLogin.getUsername(), newLogin.getPassword());
							mCurrentLoginURL = mStartedLoadingURL;
							webView.reload();
						}
						else
						{
							TextView txtDomain = (TextView) mLoginDialog
									.findViewById(R.id.txtDomain);
							TextView txtLogin = (TextView) mLoginDialog
									.findViewById(R.id.txtUserName);
							TextView txtPassword = (TextView) mLoginDialog
									.findViewById(R.id.txtPassword);
							
							WebView webView = (WebView) findViewById(R.id.webView);
							
							String strUsername = txtLogin.getText().toString();
							String strPassord = txtPassword.getText().toString();
							mLastEnteredLogin = new NtlmPasswordAuthentication(txtDomain.getText().toString(), strUsername, strPassord);

							// Typed credentials are added to the past logins so the spinner can
							// offer them next time.
							NAPPreferences.addHTTPPastLogins(mContext, strUsername, strPassord);
							
							CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
							if (defaultLogin != null && defaultLogin.isChecked())
							{
								mDefaultLogin = new NtlmPasswordAuthentication("", strUsername, strPassord);
								NAPPreferences.setHTTPDefaultLogin(mContext, RemoteNetworkUtils.addLoginDetailsForPlaylist(mDefaultLogin));
								mTriedDefaultLoginForHost = currentHost;
								Intent intent = new Intent();
								intent.setAction(HTTP_LOGIN_DEFAULT_CHANGED);
								setResult(RESULT_OK, intent);
							}
							
							webView.setHttpAuthUsernamePassword(currentHost, currentRealm, strUsername, strPassord);
							
							mCurrentLogin = new NtlmPasswordAuthentication("", strUsername, strPassord);
							mCurrentLoginURL = mStartedLoadingURL;
							webView.reload();
						}
						
						mLoginDialog.cancel();
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - OK");
					}
				}
			});
			
			btnLoginCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					try {
						if (mLoginDialog != null)
						{mLoginDialog.cancel();}
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - Cancel");
					}
				}
			});
			
			chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try
					{
						if (mLoginDialog != null)
						{						
							EditText txtPassword = (EditText) mLoginDialog
									.findViewById(R.id.txtPassword);
							
							if (isChecked)
							{
								txtPassword.setTransformationMethod(null);
							}
							else
							{	
								txtPassword.setTransformationMethod(new PasswordTransformationMethod());
							}
						}
					}
					catch (Exception ex)
					{showErrorDialog(ex, "Login - Show Password");}
				}
			});
			
			chkShowPassword.setChecked(false);
			
			// The list is read fresh on each dialog, so logins added by the previous dialog
			// appear.
			mPastLogins = NAPPreferences.getHTTPPastLogins(mContext, true);
			
			if (mPastLogins != null) {
				String defLogin = NAPPreferences.getHTTPDefaultLogin(mContext);
				NtlmPasswordAuthentication defaultLogin = null;
									
				if (defLogin != "")
				{defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);}
									
				// One slot more than the past logins, for the "NONE" entry at position 0.
				String[] arrNames = new String[mPastLogins.size() + 1];
				
				arrNames[0] = "NONE";
				
				for (int i = 0; i < mPastLogins.size(); i++) {
					// A past login is marked "(Default)" only when its domain, user name and
					// password all match the stored default; with past logins user1 and user2 and
					// default user2, the spinner shows "NONE", "user1", "user2 (Default)".
					if (defaultLogin != null &&
							defaultLogin.getDomain().equals(mPastLogins.get(i).getDomain()) &&
							defaultLogin.getUsername().equals(mPastLogins.get(i).getUsername()) &&
							defaultLogin.getPassword().equals(mPastLogins.get(i).getPassword()))
					{arrNames[i + 1] = mPastLogins.get(i).getUsername() + " (Default)";}
					else
					{arrNames[i + 1] = mPastLogins.get(i).getUsername();}
				}
	
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item, arrNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				cmbPastLogins.setAdapter(adapter);
			}
			
			// The fields are prefilled from the last typed login, which survives between dialogs
			// but is cleared in onDestroy.
			if (mLastEnteredLogin != null) {
				TextView txtDomain = (TextView) loginLayout
						.findViewById(R.id.txtDomain);
				if (txtDomain != null)
				{
					txtDomain.setText(mLastEnteredLogin.getDomain());
				}
	
				TextView txtUserName = (TextView) loginLayout
						.findViewById(R.id.txtUserName);
				if (txtUserName != null)
				{
					txtUserName.setText(mLastEnteredLogin.getUsername());
				}
				
				TextView txtPassword = (TextView) loginLayout
						.findViewById(R.id.txtPassword);
				if (txtPassword != null)
				{
					txtPassword.setText(mLastEnteredLogin.getPassword());
				}
			}		
	
			TextView txtDomain = (TextView) loginLayout
					.findViewById(R.id.txtDomain);
				// The domain field stays hidden and the default checkbox always starts unchecked.
				txtDomain.setVisibility(View.GONE);
				
				CheckBox defaultLogin = (CheckBox)loginLayout.findViewById(R.id.chkUseAsDefaultLogin);
				if (defaultLogin != null)
				{defaultLogin.setChecked(false);}
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setView(loginLayout);
	
			mLoginDialog = alertBuilder.create();
			mLoginDialog
					.setOnKeyListener(new PlayerControlKeyListener(
							mLoginDialog));
			mLoginDialog.setTitle("Enter Login Details");
			mLoginDialog.setCancelable(true);
			
			// Cancelling, which the OK and Cancel buttons also do, clears the field so a new
			// dialog can be created next time.
			mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mLoginDialog = null;
				}
			});
			
			mLoginDialog.setIcon(SkinManager.getFTPMode());
			mLoginDialog.show();
		}
		catch (Exception ex)
		{
			this.showErrorDialog(ex, "Login Dialog");
		}
	}
	
	/**
	 * WebView callbacks that hook navigation into the song and download dialogs, answer HTTP auth
	 * and SSL prompts, and keep the toolbar and address field in step with the page.
	 */
	public class WebViewClientNAP extends WebViewClient {

		/**
		 * Set when shouldOverrideUrlLoading has already shown the add dialog for a song link, so
		 * onPageFinished does not show it a second time for the same address.
		 */
		private boolean mShownAddToPlaylist = false;
		
		/**
		 * Answers an auth challenge in three steps: credentials the WebView already holds for this
		 * host and realm, then the default login once per host, then cancelling and asking the
		 * user. Each accepted login becomes mCurrentLogin for the page being loaded.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			synchronized (mLock) {
				// Stored credentials are used only when the handler allows it;
				// getHttpAuthUsernamePassword returns user name at index 0 and password at index
				// 1.
				if (handler.useHttpAuthUsernamePassword() && view.getHttpAuthUsernamePassword(host, realm) != null) {
					mCurrentLogin = new NtlmPasswordAuthentication("",
							view.getHttpAuthUsernamePassword(host, realm)[0],
							view.getHttpAuthUsernamePassword(host, realm)[1]);
					mCurrentLoginURL = mStartedLoadingURL;
					
					handler.proceed(view.getHttpAuthUsernamePassword(host, realm)[0],
							view.getHttpAuthUsernamePassword(host, realm)[1]);
				} else {
					// mTriedDefaultLoginForHost is set before proceeding, so if the server rejects
					// the default, the next challenge for that host skips to the dialog.
					if (mDefaultLogin != null && !mTriedDefaultLoginForHost.equals(host)) {
						mTriedDefaultLoginForHost = host;
						mCurrentLogin = mDefaultLogin;
						mCurrentLoginURL = mStartedLoadingURL;
						handler.proceed(mDefaultLogin.getUsername(), mDefaultLogin.getPassword());
					} else {
						// The request is cancelled before the dialog shows; the login dialog
						// reloads the page afterwards.
						handler.cancel();
						showBadLoginDialog(realm, host);
					}
				}
			}
		}

		/**
		 * Maps the primary SSL error to a readable message and leaves the proceed or cancel choice
		 * to showConfirmSslError.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {			
			synchronized (mLock) {
				if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
					showConfirmSslError("SSL Certificate date is invalid.",
							handler);
				} else if (error.getPrimaryError() == SslError.SSL_EXPIRED) {
					showConfirmSslError("SSL Certificate has expired.", handler);
				} else if (error.getPrimaryError() == SslError.SSL_INVALID) {
					showConfirmSslError("SSL Certificate is invalid.", handler);
				} else if (error.getPrimaryError() == SslError.SSL_NOTYETVALID) {
					showConfirmSslError("SSL Certificate is not yet valid.",
							handler);
				} else if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
					showConfirmSslError(
							"SSL Certificate authority is not trusted.", handler);
				} else if (error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
					showConfirmSslError(
							"SSL Certificate hostname doesn't match the current hostname.", handler);
				}
				else
				{
					showConfirmSslError("Unknown SSL Certificate error.",
							handler);
				}
			}
		}

		/**
		 * Returning true stops the WebView from loading the address. Song links open the add
		 * dialog and several other file types open the download dialog; any other address returns
		 * false and loads normally, as it also does after an exception.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			synchronized (mLock) {
				try {
					// mStartedLoadingURL is set first and put back when the address is
					// intercepted, so the saved last page and the login URL keep pointing at the
					// page actually shown.
					String previousURL = mStartedLoadingURL;
					
					mStartedLoadingURL = url;
					
					String urlWithOutQuery = RemoteNetworkUtils.httpRemoveQueryString(url);
					
					// The song check runs on the address without its query string, so "a.mp3?id=1"
					// counts as a song.
					if (SongLoader.isSong(urlWithOutQuery)) {
						view.stopLoading();
						mShownAddToPlaylist = true;
						
						mStartedLoadingURL = previousURL;
						
						showAddToPlaylistDialog(url);
						return true;
					}
					else if (FileUtils.isExecutable(urlWithOutQuery) || FileUtils.isAndroidApp(urlWithOutQuery) || FileUtils.isImage(urlWithOutQuery) || FileUtils.isPDF(urlWithOutQuery) ||
							FileUtils.isZip(urlWithOutQuery) || FileUtils.isVideo(urlWithOutQuery))
					{
						// Executables, apps, images, PDFs, archives and videos are offered for
						// download instead of being shown.
						showDownloadDialog(url);
						
						mStartedLoadingURL = previousURL;
						
						return true;
					}
					else
					{mShownAddToPlaylist = false;}
				} catch (Exception ex) {
					showErrorDialog(ex, "Web Browser - shouldOverrideUrlLoading");
				}

				return false;
			}
		}
		
		/**
		 * Runs when each page starts loading. It refreshes Back and Forward, resets search, and
		 * for non-song addresses hides the song buttons, empties the link list, updates the
		 * address field and starts a RetrievePageTask to find the page's song links.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			synchronized (mLock) {
				try {
					ImageButton btnWebBack = (ImageButton) findViewById(R.id.btnWebBack);
					ImageButton btnWebForward = (ImageButton) findViewById(R.id.btnWebForward);
					ImageButton btnAddSongs = (ImageButton) findViewById(R.id.btnAddSongsNetwork);
					ImageButton btnDownloadSongsNetwork = (ImageButton) findViewById(R.id.btnDownloadSongsNetwork);
					
					// A button is shown only when the WebView has history in its direction.
					if (btnWebBack != null && view.canGoBack()) {
						btnWebBack.setVisibility(View.VISIBLE);
					} else if (btnWebBack != null) {
						btnWebBack.setVisibility(View.GONE);
					}

					if (btnWebForward != null && view.canGoForward()) {
						btnWebForward.setVisibility(View.VISIBLE);
					} else if (btnWebForward != null) {
						btnWebForward.setVisibility(View.GONE);
					}

					mStartedLoadingURL = url;
					
					mSearchFoundItems = false;
					refreshOptionsMenu();
					
					// A song address keeps the existing link list and buttons, since it is handled
					// by the add dialog instead of being scanned.
					if (!SongLoader.isSong(RemoteNetworkUtils.httpRemoveQueryString(url)))
					{
						if (btnAddSongs != null)
						{btnAddSongs.setVisibility(View.GONE);}
						
						if (btnDownloadSongsNetwork != null)
						{btnDownloadSongsNetwork.setVisibility(View.GONE);}
						
						lstPageSongLinks.clear();											
						
						WebSuggestionArrayAdapter.mEmptyFilterResult = true;
						// The address field is overwritten only when the user is not typing in it,
						// so a half-typed address is not lost.
						if (mtxtWebAddress != null && (!mtxtWebAddress.hasFocus() || !mtxtWebAddress.isInputMethodTarget()))
						{
							mtxtWebAddress.setText(url);
							mtxtWebAddress.setSelection(url.length());
						}
						
						// The task receives the login as it is now, so a login change while it
						// runs does not affect the fetch.
						RetrievePageTask newTask = new RetrievePageTask();
						newTask.mTaskCurrentLogin = mCurrentLogin;
						newTask.mTaskCurrentLoginURL = mCurrentLoginURL;
						newTask.execute(url);
					}
				} catch (Exception ex) {
					showErrorDialog(ex, "Web Browser - onPageStarted");
				}
			}
		}

		/**
		 * Runs when a page finishes: refreshes Back and Forward and the address field, or for a
		 * song address shows the add dialog unless shouldOverrideUrlLoading already did.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			synchronized (mLock) {
				try {
					ImageButton btnWebBack = (ImageButton) findViewById(R.id.btnWebBack);
					ImageButton btnWebForward = (ImageButton) findViewById(R.id.btnWebForward);					
					
					if (btnWebBack != null && view.canGoBack()) {
						btnWebBack.setVisibility(View.VISIBLE);
					} else if (btnWebBack != null) {
						btnWebBack.setVisibility(View.GONE);
					}

					if (btnWebForward != null && view.canGoForward()) {
						btnWebForward.setVisibility(View.VISIBLE);
					} else if (btnWebForward != null) {
						btnWebForward.setVisibility(View.GONE);
					}
					
					if (!SongLoader.isSong(RemoteNetworkUtils.httpRemoveQueryString(url)))
					{
						WebSuggestionArrayAdapter.mEmptyFilterResult = true;
						if (mtxtWebAddress != null && (!mtxtWebAddress.hasFocus() || !mtxtWebAddress.isInputMethodTarget()))
						{
							mtxtWebAddress.setText(url);
							mtxtWebAddress.setSelection(url.length());
						}
					}
					else
					{
						// The flag is reset after each song page, so the next song page shows its
						// dialog again.
						if (!mShownAddToPlaylist)
						{showAddToPlaylistDialog(url);}
						
						mShownAddToPlaylist = false;
					}
				} catch (Exception ex) {
					showErrorDialog(ex, "Web Browser - onPageFinished");
				}
			}
		}
		
		/**
		 * Each load error shows the WebView's description as an error dialog.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
		{
			synchronized (mLock) {				
				showErrorDialog(description, "Web Error");
			}
		}
	}

	/**
	 * Fetches a page again outside the WebView to find song links. It also recognises a direct
	 * audio response or a file attachment and leads to the matching dialog. It returns true when
	 * the page was scanned or a file was recognised, false on failure or when the body is too
	 * large.
	 */
	private class RetrievePageTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Copied from the activity when the task is created, so the fetch uses the login of the
		 * moment the page started.
		 */
		public NtlmPasswordAuthentication mTaskCurrentLogin = null;
	    public String mTaskCurrentLoginURL = "";
	    
		/**
		 * Set when the response itself is audio; onPostExecute then shows an add dialog for
		 * mShowAddToDownloadAudioFileURL, using mShowAddToDownloadAudioFileLocalName as the
		 * suggested name when an attachment name was found.
		 */
		private boolean mShowAddDownloadAudioFile = false;
		public String mShowAddToDownloadAudioFileURL = "";
		public String mShowAddToDownloadAudioFileLocalName = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			// Held for the whole fetch, so a second task waits until the first has finished
			// filling the list.
			synchronized (mWebTaskLock) {
				HttpURLConnection httpConnection = null;
				
				try {
					if (urls == null || urls.length < 1)
					{
						Log.i("NAP", "Not a valid url for web page retrieval.");
						return false;
					}
					
					// The list is cleared again here because onPageStarted may have run for
					// another page before this task began.
					lstPageSongLinks.clear();
					
					URL url = new URL(RemoteNetworkUtils.httpReplaceSpaces(urls[0]));
					
					httpConnection = (HttpURLConnection) url.openConnection();
			        httpConnection.setUseCaches(false);
			        // A 5 second connect and 7 second read timeout keep a slow server from holding
			        // the lock for long.
			        httpConnection.setConnectTimeout(5000);
			        httpConnection.setReadTimeout(7000);
			        httpConnection.setInstanceFollowRedirects(true);
			        
			        boolean useLogin = false;
			        // The login is sent only when the address equals the exact URL where it was
			        // accepted; song links found on this page then carry it too.
			        if (mTaskCurrentLogin != null && urls[0].equals(mTaskCurrentLoginURL)) {
			        	useLogin = true;
			        	// Basic authentication is Base64 of "user:password". For example "bob:pw"
			        	// becomes "Ym9iOnB3". Base64.NO_WRAP keeps the encoded value on one
			        	// line.
			        	httpConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((mTaskCurrentLogin.getUsername() + ":" 
						+ mTaskCurrentLogin.getPassword()).getBytes(), Base64.NO_WRAP));
			        }
					
					// HTTP keep-alive is turned off on platform levels below 8.
					if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8)
					{System.setProperty("http.keepAlive", "false");}

					// Song addresses skip the header checks and go straight to the size check and
					// page scan.
					if (!SongLoader.isSong(RemoteNetworkUtils.httpRemoveQueryString(urls[0])))
					{
						int statusCode = httpConnection.getResponseCode();
						
						String contentType = httpConnection.getHeaderField("Content-Type");
						String contentDisposition = httpConnection.getHeaderField("Content-Disposition");
				        // Only a 2xx response with a Content-Type header is checked for audio.
				        if (contentType != null && statusCode >= 200 && statusCode < 300)
				        {
				        	// The type is lowered and its spaces removed before matching, so
				        	// "Audio/MPEG" becomes "audio/mpeg". FLAC and AAC types count only on
				        	// API level 12 and above.
				        	contentType = contentType.toLowerCase(NAPPreferences.LOCALE).replace(" ", "");
				        	if (contentType.equalsIgnoreCase("audio/*") || contentType.equalsIgnoreCase("audio/vorbis") || contentType.equalsIgnoreCase("audio/ogg") ||
				        			contentType.equalsIgnoreCase("audio/x-ogg") || contentType.equalsIgnoreCase("audio/x-vorbis") ||
				        			contentType.equalsIgnoreCase("audio/vnd.wave") || contentType.equalsIgnoreCase("audio/wav") || contentType.equalsIgnoreCase("audio/wave") ||
				        			contentType.equalsIgnoreCase("audio/x-wav") || contentType.equalsIgnoreCase("audio/mpeg3") || contentType.equalsIgnoreCase("audio/x-mpeg-3") ||
				        			contentType.equalsIgnoreCase("audio/mpeg") || contentType.equalsIgnoreCase("audio/mp3") || 
				        			contentType.equalsIgnoreCase("audio/mid") || contentType.equalsIgnoreCase("audio/x-mid") ||
				        			contentType.equalsIgnoreCase("audio/midi") || contentType.equalsIgnoreCase("audio/x-midi") ||
				        			contentType.equalsIgnoreCase("audio/m4a") || contentType.equalsIgnoreCase("audio/x-m4a") ||
				        			contentType.equalsIgnoreCase("audio/mp4") || contentType.equalsIgnoreCase("audio/x-mp4") ||
				        			contentType.equalsIgnoreCase("audio/rtttl") || contentType.equalsIgnoreCase("audio/x-rtttl") ||
				        			contentType.equalsIgnoreCase("audio/rtx") || contentType.equalsIgnoreCase("audio/x-rtx") ||
				        			contentType.equalsIgnoreCase("audio/xmf") || contentType.equalsIgnoreCase("audio/x-xmf") ||
				        			contentType.equalsIgnoreCase("audio/mxmf") || contentType.equalsIgnoreCase("audio/x-mxmf") ||
				        			contentType.equalsIgnoreCase("audio/ota") || contentType.equalsIgnoreCase("audio/x-ota") ||
				        			contentType.equalsIgnoreCase("audio/imy") || contentType.equalsIgnoreCase("audio/x-imy") ||
				        			contentType.equalsIgnoreCase("audio/3gp") || contentType.equalsIgnoreCase("audio/x-3gp") ||
				        			contentType.equalsIgnoreCase("audio/3gpp") || contentType.equalsIgnoreCase("audio/x-3gpp") ||
				        			(AndroidVersions.isAPILevel12AndAbove() && (contentType.equalsIgnoreCase("audio/flac") || contentType.equalsIgnoreCase("audio/x-flac") ||
				        					contentType.equalsIgnoreCase("audio/aac") || contentType.equalsIgnoreCase("audio/x-aac"))))
				        	{
				        		// Audio without an attachment header that gives a file name ends
				        		// the task here; audio with one goes on so the file name can be
				        		// read.
				        		mShowAddDownloadAudioFile = true;
				        		mShowAddToDownloadAudioFileURL = urls[0];
				        		
				        		if (contentDisposition == null || !contentDisposition.toLowerCase(NAPPreferences.LOCALE).contains("attachment") ||
				        				!contentDisposition.toLowerCase(NAPPreferences.LOCALE).contains("filename"))
				        		{
				        			httpConnection.disconnect();
				        			return true;
				        		}
				        	}				        	
				        }	

				        // An attachment header with a file name is parsed whether or not the
				        // response is audio.
				        if (contentDisposition != null && statusCode >= 200 && statusCode < 300 && contentDisposition.toLowerCase(NAPPreferences.LOCALE).contains("attachment") &&
				        		contentDisposition.toLowerCase(NAPPreferences.LOCALE).contains("filename"))
				        {
				        	// The search starts at "filename" so quotes that come earlier in the
				        	// header are not used.
				        	int fileNameStart = contentDisposition.toLowerCase(NAPPreferences.LOCALE).indexOf("filename");
				        	if (fileNameStart >= 0)
				        	{		
				        		contentDisposition = contentDisposition.substring(fileNameStart);
				        		
				        		// The name is taken between the first and last double quote, else
				        		// between single quotes, else from "=" to the end. For example,
				        		// filename="track 01.mp3" gives "track 01.mp3", and filename=a.zip
				        		// gives "a.zip".
				        		int startFileNamePos = contentDisposition.indexOf("\"");
				        		int endFileNamePos = contentDisposition.lastIndexOf("\"");
				        		
				        		if (startFileNamePos < 0 || endFileNamePos < 0)
				        		{
				        			startFileNamePos = contentDisposition.indexOf("'");
				        			endFileNamePos = contentDisposition.lastIndexOf("'");
				        		}
				        		
				        		if (startFileNamePos < 0 && endFileNamePos < 0)
				        		{
				        			startFileNamePos = contentDisposition.indexOf("=");
				        			endFileNamePos = contentDisposition.length();
				        		}
				        		
				        		// A single quote makes both positions equal, and no name is taken.
				        		if (startFileNamePos == endFileNamePos || startFileNamePos < 0 || endFileNamePos < 0)
				        		{}
				        		else
				        		{				        		
					        		// A non-audio attachment opens the save-as file browser
					        		// directly and returns under request code 4 with this URL.
					        		mDownloadCurrentURL = urls[0];
					        		
					        		String localFileName = contentDisposition.substring(startFileNamePos + 1, endFileNamePos);
					        		
					        		if (localFileName.trim() == "" && localFileName.trim().equalsIgnoreCase(""))
									{localFileName = new Date().getTime() + "" + new Random(100).nextInt();}
									else if (FileUtils.getFileNameWithoutExtension(localFileName).trim() == "" || FileUtils.getFileNameWithoutExtension(localFileName).trim().equalsIgnoreCase(""))
									{localFileName = new Date().getTime() + new Random(100).nextInt() + localFileName;}
					        		
					        		if (!mShowAddDownloadAudioFile)
					        		{
					        			Intent deviceDownloadSong = new Intent(mContext, FileBrowserActivity.class);
										deviceDownloadSong.putExtra("StartupPath", "");
										deviceDownloadSong.putExtra("Filter", 3);
										deviceDownloadSong.putExtra("SelectMode", 0);
										deviceDownloadSong.putExtra("FileMode", 3);
										deviceDownloadSong.putExtra("Title", "Save File As...");
										deviceDownloadSong.putExtra("RestorePreviousPath", true);
										deviceDownloadSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
										deviceDownloadSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
								    	deviceDownloadSong.putExtra("InitialSaveFileName", RemoteNetworkUtils.httpRemoveQueryString(localFileName));
								    	httpConnection.disconnect();
					        			startActivityForResult(deviceDownloadSong, ACTIVITY_DOWNLOAD_TO_DEVICE_CURRENT_URL);
					        			return true;
					        		}
					        		else
					        		{
					        			// For audio, the name is kept for the add dialog instead,
					        			// and mDownloadCurrentURL is cleared, since that dialog
					        			// sets it again if the user chooses to download.
					        			mDownloadCurrentURL = "";
					        			mShowAddToDownloadAudioFileLocalName = localFileName;
					        		}
				        		}
				        	}
				        }
					}
						
						// A body over 500000 bytes is treated as a file, not a page, and is not
						// scanned; an unknown length of -1 passes this check.
						int contentLength = httpConnection.getContentLength();
						if (contentLength > 500000)
	        			{
							Log.e("NAP", "Retrieving Webpage failed because its too big - might be a file? ");
							httpConnection.disconnect();
							return false;
	        			}
						
						// Lines are joined without line breaks, so an anchor tag split over
						// several lines is matched by the patterns below as one piece of text.
						StringBuilder stringBuilder = new StringBuilder();
						BufferedReader rd = new BufferedReader(
			    				new InputStreamReader(httpConnection.getInputStream()));
						
			            String currentLine = "";
			            while ((currentLine = rd.readLine()) != null)
			            {stringBuilder.append(currentLine);}
			            
			            String pageContent = stringBuilder.toString();
		                int statusCode = httpConnection.getResponseCode();
				        // The scan runs only on a non-empty body with a 2xx status; anything else
				        // is logged and returns false.
				        if (pageContent != null && pageContent != "" && statusCode >= 200 && statusCode < 300)
				        {			            
			            
			            String baseHostURL = Uri.parse(urls[0]).getHost();
			            String baseFullURL = urls[0];
			            
			            // A base href tag, when present, replaces both the host and the full URL
			            // used to resolve relative links.
			            Pattern basePattern = Pattern
		        				.compile(
		        						"< *?base *?href *?= *?['\"](.*?)['\"].*?>",
		        						Pattern.CASE_INSENSITIVE);
		        		Matcher baseMatch = basePattern.matcher(pageContent);
		        		if (baseMatch.find())
		        		{
		        			if (baseMatch.groupCount() == 1) {
		        				baseHostURL = Uri.parse(baseMatch.group(1)).getHost();
		        				baseFullURL = baseMatch.group(1);
		        			}
		        		}
            
			            // Each anchor's href value is captured, but only addresses that look like
			            // songs once the query string is removed are kept.
			            Pattern pattern = Pattern
		        				.compile(
		        						"< *?a.*?href *?= *?['\"](.*?)['\"].*?>",
		        						Pattern.CASE_INSENSITIVE);
		        		Matcher matcher = pattern.matcher(pageContent);
		        		while (matcher.find()) {
		        			if (matcher.groupCount() == 1) {
		        				String currentURL = matcher.group(1).trim();
		        				
		        				if (SongLoader.isSong(RemoteNetworkUtils.httpRemoveQueryString(currentURL))) {
		        				
		        				// A protocol-relative link such as "//h/x.mp3" takes the scheme of
		        				// the fetched page.
		        				if (currentURL.startsWith("//"))
		        				{                	
		        					if (urls[0].toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
		        					{currentURL = "https://" + currentURL.substring(2);}
		        					else
		        					{currentURL = "http://" + currentURL.substring(2);}
		        				}
		        				
		        				// Links that look relative are resolved against the page or base address
		        				if (currentURL.startsWith("/") || currentURL.startsWith("..") || currentURL.startsWith("./") ||
		        						(!currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("ftp://") && !currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("ftp.") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("https://") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("www") && !currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".com") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".org") && !currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".net") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".tw") && !currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".cn") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".biz") && !currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".tv") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".info") && !currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".mobi") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".fm") && !currentURL.toLowerCase(NAPPreferences.LOCALE).contains(".name")))
		        				{	                	    
		        					if (currentURL.startsWith(".."))
		        					{
		        						String newBaseURL = RemoteNetworkUtils.removeTrailingSlash(baseFullURL.trim());
		                    	    	currentURL = currentURL.substring(2);
		                    	    	
		                    	    	int lastDirPos = newBaseURL.lastIndexOf('/');
		                            	if (lastDirPos != -1) {
		                            		if (newBaseURL.substring(lastDirPos).contains("."))
		                            		{
		                            			newBaseURL = newBaseURL.substring(0, lastDirPos);
		                        	        	
		                        	        	lastDirPos = newBaseURL.lastIndexOf('/');
		                            			if (lastDirPos != -1) {
		                            				newBaseURL = newBaseURL.substring(0, lastDirPos);
		                            				
		                            				currentURL = FileUtils.joinPaths(newBaseURL.substring(0, lastDirPos), currentURL);
			                            		} else {
			                            			currentURL = FileUtils.joinPaths(newBaseURL, currentURL);
			                            		}
		                            		}
		                            		else
		                            		{
		                            			newBaseURL = newBaseURL.substring(0, lastDirPos);
		                            			
		                            			currentURL = FileUtils.joinPaths(newBaseURL.substring(0, lastDirPos), currentURL);
		                            		}
		                	            } else {
		                	            	currentURL = FileUtils.joinPaths(newBaseURL, currentURL);
		                	            }
		        					}
		        					else if (currentURL.startsWith("./"))
		        					{
		        						currentURL = currentURL.substring(2);
		                    	    	
		                            	int lastDirPos = baseFullURL.lastIndexOf('/');
		                            	if (lastDirPos != -1) {
		                            		currentURL = FileUtils.joinPaths(baseFullURL.substring(0, lastDirPos), currentURL);
		                	            } else {
		                	            	currentURL = FileUtils.joinPaths(baseFullURL, currentURL);
		                	            }
		        					}
		        					else if (currentURL.startsWith("/"))
		        					{
		                    	    	currentURL = FileUtils.joinPaths(baseHostURL, currentURL);
		        					}
		        					else
		        					{
		        						int lastDirPos = baseFullURL.lastIndexOf('/');
		                            	if (lastDirPos != -1) {
		                            		currentURL = FileUtils.joinPaths(baseFullURL.substring(0, lastDirPos), currentURL);
		                	            } else {
		                	            	currentURL = FileUtils.joinPaths(baseFullURL, currentURL);
		                	            }
		        					}
		        				}
		        				
		        				if (!currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("https://") &&
		        						!currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("ftp://") && !currentURL.toLowerCase(NAPPreferences.LOCALE).startsWith("ftp."))
		        				{currentURL = "http://" + currentURL;}
		        				
		        				// With a login in use, each song link gets the credentials added,
		        				// so the playlist and downloads can fetch it without prompting.
		        				if (useLogin) {
		        					currentURL = RemoteNetworkUtils
											.addLoginDetailsForPlaylist(currentURL, mTaskCurrentLogin);
		        				}
		        				
		        				lstPageSongLinks.add(currentURL);
		        				
		        				}
		        			}
	                    }
		        		
		        		// True means the page was scanned, even when no song links were found;
		        		// onPostExecute decides from the list size.
		        		return true;
			            }			            
			            else
			            {
			            	Log.e("NAP", "Retrieving Webpage failed with status code: " + statusCode);
			            	return false;	
			            }
				} catch (Exception ex) {
					
					// For a failed request, the server's status and message are logged when they
					// can be read; otherwise the exception message is logged.
					if (httpConnection != null)
	        		{
	        			try
	        			{
			        		if (httpConnection.getResponseCode() >= 300 || httpConnection.getResponseCode() < 200)
			        		{Log.e("NAP", "The current song's Web Server returned a bad status code - " + httpConnection.getResponseCode() +
			        				" - " + httpConnection.getResponseMessage() +
			        				".\n" + "Web Address: " + urls[0] + " Source: Retrieve Webpage - doInBackground");
			        		}
			        		else
			        		{Log.e("NAP", ex.getMessage() + " Source: Retrieve Webpage - doInBackground");}
	        			}
	        			catch (Exception ex2)
	        			{Log.e("NAP", ex.getMessage() + " Source: Retrieve Webpage - doInBackground");}
	        		}
	        		else
	        		{Log.e("NAP", ex.getMessage() + " Source: Retrieve Webpage - doInBackground");}
					
					return false;
				}
				finally
				{
					// The connection is closed on every return path, including those that already
					// disconnected.
					if (httpConnection != null)
					{httpConnection.disconnect();}
				}
			}
		}

		protected void onProgressUpdate(Integer progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The button visibility is decided under the list's own lock, so it never reads the
			// list in the middle of a change.
			synchronized (lstPageSongLinks) {
				try {
					ImageButton btnAddSongs = (ImageButton) findViewById(R.id.btnAddSongsNetwork);
					ImageButton btnDownloadSongsNetwork = (ImageButton) findViewById(R.id.btnDownloadSongsNetwork);
					
					if (btnAddSongs != null) {
						if (lstPageSongLinks.size() > 0) {
							btnAddSongs.setVisibility(View.VISIBLE);
						} else {
							btnAddSongs.setVisibility(View.GONE);
						}
					}
					
					if (btnDownloadSongsNetwork != null) {
						if (lstPageSongLinks.size() > 0) {
							btnDownloadSongsNetwork.setVisibility(View.VISIBLE);
						} else {
							btnDownloadSongsNetwork.setVisibility(View.GONE);
						}
					}
					
					// A direct audio response found by this task opens the add dialog on the UI
					// thread; the save-as variant is used when an attachment file name was read.
					if (mShowAddDownloadAudioFile)
					{
						if (mShowAddToDownloadAudioFileLocalName != "")
						{showAddToPlaylistWithSaveAsDialog(mShowAddToDownloadAudioFileURL, mShowAddToDownloadAudioFileLocalName);}
						else
						{showAddToPlaylistDialog(mShowAddToDownloadAudioFileURL);}
					}
				} catch (Exception ex) {
					Log.e("NAP", ex.getMessage() + " Source: Retrieve Webpage - onPostExecute");
				}
			}
		}
	}
}
