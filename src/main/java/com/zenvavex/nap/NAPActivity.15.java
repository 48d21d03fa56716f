package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;
import java.util.Date;
import java.util.List;
import jcifs.smb.SmbFile;

/**
 * Main activity; this part routes context-menu selections by numeric item ID to playback,
 * playlist, browsing, sync and server-profile actions.
 */
public class NAPActivity extends ActionBarActivity 
{ 
	public static enum NetworkPlaylistAddDownloadMode
	{
		ADD_SELECTED,
		ADD_ALL_FILES,
		ADD_ALL,
		ADD_ALL_DIRECTORIES,
	};

	// Application specific data
	private static boolean mFTPNetworkMode = false;							// Set to true when browsing a FTP Network
	private static RemoteNetworkService mRemoteNetwork = null;				// Remote network service
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;		// Playlist adapter
	private static Context mContext = null;									// The shared Application context.
	private static Activity mActivity = null;								// The shared main Activity reference
	private long mLastUserActivity  = (new Date()).getTime();
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;	// 	Starting orientation for the activity
	private int mNavigationMode = 1;										// 	Current navigation mode
	private String mPreviousAlbumSelection = "";
	private String mPreviousArtistSelection = "";
	private boolean mFavouritesMode = false;
	private boolean mMovingPlaylistEntry = false;
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;
	private ListView mlstPlaylist = null;
	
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
}
