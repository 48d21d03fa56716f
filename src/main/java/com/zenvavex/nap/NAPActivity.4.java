package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Main player screen. Much of its state is static, so it is shared by every instance and outlives
 * any single one; onDestroy resets it so a new instance starts clean.
 */
public class NAPActivity extends ActionBarActivity {

  // basic members
  public static volatile boolean mInterfaceRunning = false;
  private static volatile boolean mDestroyingSelf = false;
  private static ProgressDialog mProgressDialog = null;
  private static AlertDialog mLockDialog = null;
  private static ProgressDialog mPlaylistIODialog = null;
  private static RemoteNetworkService mRemoteNetwork = null;
  private static MediaPlayer mErrorSoundFX = null;
  private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
  private static Context mContext = null;
  private static Activity mActivity = null;
  private static Lock mActivityLock = new ReentrantLock();
  private static Lock mGeneralLock = new ReentrantLock();

  // work related members
  private static volatile boolean mCancelDeleteTask = false;
  private static volatile boolean mCancelAddNetworkSongsTask = false;
  private PowerManager.WakeLock mWakeLock = null;
  private volatile boolean mHasScreenLock = false;

  // timers
  private Timer mMiscTimer = null;
  private Timer mUpdateVisualizerTimer = null;
  private Timer mSleepTimer = null;

  // dialogs
  private AlertDialog mTransferDialog = null;
  private AlertDialog mLoginDialog = null;
  private AlertDialog mPlaylistEntryDialog = null;

  // handler
  private Handler mHandler = null;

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
  private ImageButton mbtnRepeat = null;
  private ImageButton mbtnRepeatA = null;
  private ImageButton mbtnRepeatB = null;
  private TextView mtxtBuffering = null;
  private TextView mtxtCurrentPosition = null;

  // locking current interface
  private LockView mLockView = null;

  // network polling
  private ImageButton mbtnConnectNetworkButton = null;

  // playlist members
  private TextView mtxtLoadingPlaylist = null;
  private RelativeLayout mllLoadingPlaylist = null;
  private ProgressBar mpbLoadingPlaylist = null;
  private ListView mlstPlaylist = null;
  private ListView mlstRemoteFiles = null;
  private AutoCompleteTextView mtxtIPAddress = null;
  private AutoCompleteTextView mtxtFilterPlaylist = null;
  private ProgressBar mNetworkBusy = null;
  private ProgressBar mPlaylistSaving = null;

  // add to playlist members
  private TextView mtxtAddSongsPaylist = null;
  private ImageButton mbtnChangeNavigationMode = null;
  private RelativeLayout mllAddSongsPlaylist = null;
  private TextView mtxtNewName = null;
  private Spinner mcmbPlaylistLogins = null;
  private TextView mtxtDomainPlaylistLogins = null;
  private TextView mtxtUsernamePlaylistLogins = null;
  private TextView mtxtPasswordPlaylistLogins = null;
  private Spinner mcmbPlaylistAddr = null;
  private TextView mtxtNewNetworkAddress = null;
  private RelativeLayout mllTouchToDiscoverNetwork = null;
  private TextView mtxtTouchToDiscoverNetwork = null;
  private ImageButton mbtnAddSongsNetwork = null;
  private ImageButton mbtnDownloadNetwork = null;
  private TextView mtxtNetworkNewFolder = null;

  // volume control
  private SeekBar msbCurrentVolume = null;

  // spectral analyzer
  private VisualizerView mVisualizerView = null;

  // media scanner
  private static MediaScannerConnection mMediaScanner;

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


}
