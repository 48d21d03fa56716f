package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.List;
import java.util.Timer;

public class NAPActivity extends ActionBarActivity
{
	/**
	 * These are static, so they are shared by every instance of this activity and outlive any one
	 * of them.
	 */
	private static boolean mFTPNetworkMode = false;
	private static RemoteNetworkService mRemoteNetwork = null;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	
	private static Context mContext = null;
	private static Activity mActivity = null;
	
	private boolean mNetworkConnected = false;
	
	private int mInitialOrientation = 1;
	
	private PowerManager.WakeLock mWakeLock = null;
	
	private int mNavigationMode = 1;
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	
	private volatile boolean mHasScreenLock = false;
	
	private boolean mFavouritesMode = false;
	
	private Timer mUpdateVisualizerTimer = null;
	
	private boolean mMovingPlaylistEntry = false;
	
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
	
	//MAIN VIEWS
	private ImageView mivCurrentSongAlbumArt = null;
	private ListView mlstPlaylist = null;
	private VisualizerView mVisualizerView = null;
	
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
	}
}
