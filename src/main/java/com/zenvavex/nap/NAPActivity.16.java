package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TabHost;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Main activity holding playlist, player and network-browser state; static fields are shared
 * across instances, so flags set by one instance are seen by every other.
 */
public class NAPActivity extends ActionBarActivity {
  
  private static boolean mPlaylistLoading = false;
  private static boolean mPlaylistIsSaving = false;
  private static boolean mFTPNetworkMode = false;
  
  private static RemoteNetworkService mRemoteNetwork = null;
  private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
  
  private static Context mContext = null;
  private static Lock mGeneralLock = new ReentrantLock();
  
  private boolean mHasCurrentSong = false;
  private boolean mCurrentSongRepeatEntire = false;

  private long mLastUserActivity = new Date().getTime();
  private boolean mNetworkConnected = false;
  private boolean mFavouritesMode = false;
  private boolean mActiveDownload = false;
  
  private LANArrayAdapter mLANArrayAdapter = null;
  private FTPArrayAdapter mFTPArrayAdapter = null;
  
  private boolean mAlreadyReportedChromecastButtonFailure = false;

  private boolean mShowingLockIcon = false;
  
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
}
