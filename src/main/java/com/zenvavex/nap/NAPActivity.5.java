package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Main player screen. Most fields are static so that service callbacks, receivers and later
 * instances can reach the current activity, the playlist adapter and the shared dialogs after the
 * activity is recreated.
 */
public class NAPActivity extends ActionBarActivity
{
	private static MediaScannerConnection mMediaScanner = null;
	private static ProgressDialog mProgressDialog = null;
	private static ProgressDialog mPlaylistIODialog = null;
	public static boolean mInterfaceLocked = false;
	/**
	 * Time of the last user or network activity, in milliseconds since the epoch. The handler
	 * updates it on transfers, remote file listings and headphone plug-in.
	 */
	private long mLastUserActivity = (new Date()).getTime();

	private static int mDialogCount = 0;

	private boolean mNetworkConnected = false;
	public static volatile boolean mInterfaceRunning = false;
	private static volatile boolean mDestroyingSelf = false;

	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	private PowerManager.WakeLock mWakeLock = null;
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	private volatile boolean mHasScreenLock = false;
	private boolean mFavouritesMode = false;
	private static boolean mFTPNetworkMode = false;
	private static RemoteNetworkService mRemoteNetwork = null;
	private boolean mRestoredPlaylist = false;
	private static MediaPlayer mErrorSoundFX = null;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	/**
	 * mContext and mActivity always point at the newest instance. They are written under
	 * mActivityLock so that other threads never see one of them updated without the other.
	 */
	private static Context mContext = null;
	private static Activity mActivity = null;

	/**
	 * Guards the paired assignment of mContext and mActivity below.
	 */
	private static Lock mActivityLock = new ReentrantLock();

	private Handler mHandler = null;

	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;
	private ListView mlstRemoteFiles = null;
	private ProgressBar mNetworkBusy = null;
	private RelativeLayout mllTouchToDiscoverNetwork = null;
	private TextView mtxtTouchToDiscoverNetwork = null;
	private ImageButton mbtnAddSongsNetwork = null;
	private ImageButton mbtnDownloadNetwork = null;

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
			registerReceiver(downloadActiveReceiver, downloadActiveFilter);

			IntentFilter downloadCompleteFilter = new IntentFilter();
			downloadCompleteFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE");
			registerReceiver(downloadCompleteReceiver, downloadCompleteFilter);

			IntentFilter downloadFailedFilter = new IntentFilter();
			downloadFailedFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
			registerReceiver(downloadFailedReceiver, downloadFailedFilter);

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

}
