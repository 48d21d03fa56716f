package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;
import java.util.Date;
import java.util.List;
import jcifs.smb.SmbFile;

/**
 * Main player screen. Dispatches every options-menu and action-bar item, mostly by sending action
 * intents to PlayerManager, SynchronizationManager or one of the option and browser activities.
 */
public class NAPActivity extends ActionBarActivity {
	/**
	 * Static, so the playlist adapter, context, activity and network service outlive a single
	 * instance of this screen and are shared by every instance.
	 */
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	
	private static Context mContext = null;
	private static Activity mActivity = null;

	private static boolean mFTPNetworkMode = false;
	private static RemoteNetworkService mRemoteNetwork = null;
	private static short mRequestLoginMode = 0;
	private static boolean mRequestLoginForStreaming = false;
	
	public enum NetworkPlaylistAddDownloadMode {
		ADD_SELECTED,
		ADD_ALL_FILES,
		ADD_ALL,
		ADD_ALL_DIRECTORIES
    };

	private boolean mCurrentSongPlaying = false;
	private boolean mHasCurrentSong = false;
	private int mPlaylistMode = Playlist.PLAYLIST_MODE_NONE;
	/**
	 * Milliseconds since the epoch of the last user action; every menu selection refreshes it.
	 */
	private long mLastUserActivity = (new Date()).getTime();
	
	private boolean mNetworkConnected = false;
	
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int mNavigationMode = 1;
	
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	
	private boolean mMovingPlaylistEntry = false;
	
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;
	
	//common controls
	private ImageButton mbtnConnectNetworkButton = null;
	
	//main controls
	private ListView mlstPlaylist = null;
	private ListView mlstRemoteFiles = null;
	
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
}
