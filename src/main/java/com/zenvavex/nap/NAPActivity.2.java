package com.zenvavex.nap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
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

public class NAPActivity
  extends ActionBarActivity
{
  private static ProgressDialog mPlaylistIODialog = null;
  private boolean mBuffering = false;
  private boolean mStreamingSong = false;
  private boolean mStreamingSongComplete = false;
  private long mLastUserActivity = new Date().getTime();
  private String mPreviousAlbumSelection = "";
  private String mPreviousArtistSelection = "";
  private Timer mSleepTimer = null;
  private Handler mHandler = null;
  private static Context mContext = null;
  private static Activity mActivity = null;
  private static Lock mActivityLock = new ReentrantLock();
  private static Lock mGeneralLock = new ReentrantLock();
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
}
