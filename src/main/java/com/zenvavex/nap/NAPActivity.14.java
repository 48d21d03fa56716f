package com.zenvavex.nap;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NAPActivity extends ActionBarActivity
{
	private static boolean mPlaylistLoading = false;
	private static boolean mPlaylistIsSaving = false;
	private static boolean mFTPNetworkMode = false; // false = SMB network mode, true = FTP network mode
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private static Lock mGeneralLock = new ReentrantLock();

	private long mLastUserActivity = new Date().getTime();
	private int mNavigationMode = 1;
	private boolean mFavouritesMode = false;
	private boolean mMovingPlaylistEntry = false; // Tracks whether a playlist entry has been toggled into move mode
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			mLastUserActivity = new Date().getTime();

			if (v.getId() == R.id.lstPlayList && mPlaylistArrayAdapter != null)
			{
				// Counting only runs in multi select mode, so outside it this stays false even if
				// old flags remain in the selection array.
				boolean hasManySelected = false; // Set if at least two items are currently selected

				if (PlaylistArrayAdapter.mMultiSelectMode)
				{
					int numSelected = 0;

					for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; ++i)
						if (PlaylistArrayAdapter.mArrSelected[i]) ++numSelected;

					if (numSelected > 1)
						hasManySelected = true;
				}

				if (mNavigationMode == 4)
				{
					if (!hasManySelected)
						menu.add(0, 94, 0, R.string.show_songs);

					menu.add(0, 90, 0, R.string.enqueue_album);
					List<Integer> lstSelectedIndex = mPlaylistArrayAdapter.getSelectedIndexes();
					// Stays false when the selection list is empty, so Dequeue album is only
					// offered when at least one index is returned and every one of them is
					// enqueued.
					boolean allEnqueuedSongs = false; // Set if all selected songs are enqueued

					for (int i = 0; i < lstSelectedIndex.size(); ++i)
					{
						if (!mPlaylistArrayAdapter.isEnqueued(lstSelectedIndex.get(i)))
						{
							allEnqueuedSongs = false;
							break;
						}
						else
							allEnqueuedSongs = true;
					}

					if (allEnqueuedSongs)
						menu.add(0, 93, 0, R.string.dequeue_album);

					if (!hasManySelected)
						menu.add(0, 104, 0, R.string.playlist_entry_search);

					// Same pattern as the enqueued check: an empty selection leaves this false and
					// hides the album download entry.
					boolean allNetworkSongs = false; // Set if all selected songs are network songs

					for (int i = 0; i < lstSelectedIndex.size(); ++i)
					{
						if (!mPlaylistArrayAdapter.isNetworkSong(lstSelectedIndex.get(i)))
						{
							allNetworkSongs = false;
							break;
						}
						else
							allNetworkSongs = true;
					}

					if (allNetworkSongs)
						menu.add(0, 87, 0, R.string.download_album_to_device);

					if (!DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 97, 0, R.string.remove_songs);

					menu.add(0, 17, 0, R.string.exit);
				}
				else if (mNavigationMode == 9 || mNavigationMode == 7)
				{
					if (!hasManySelected)
						menu.add(0, 114, 0, R.string.show_songs);

					if (!DeviceInfo.isScreenLocked(mContext))
					{
						// Different item ids distinguish the two views
						if (mNavigationMode == 9)
							menu.add(0, 115, 0, R.string.remove_songs);
						else
							menu.add(0, 116, 0, R.string.remove_songs);
					}

					menu.add(0, 17, 0, R.string.exit);
				}
				else if (mNavigationMode == 2)
				{
					if (!hasManySelected)
					{
						menu.add(0, 100, 0, R.string.show_songs);
						menu.add(0, 99, 0, R.string.show_albums);
						menu.add(0, 104, 0, R.string.playlist_entry_search);
					}

					if (!DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 98, 0, R.string.remove_songs);

					menu.add(0, 17, 0, R.string.exit);
				}
				else
				{
					if (!hasManySelected)
						menu.add(0, 12, 0, R.string.play_song);

					if (!hasManySelected)
					{
						if (mPlaylistArrayAdapter.isEnqueued(PlaylistArrayAdapter.mSelectedIndex))
							menu.add(0, 14, 0, R.string.dequeue_song);
						else
							menu.add(0, 13, 0, R.string.enqueue_song);
					}
					else // hasManySelected
					{
						menu.add(0, 13, 0, R.string.enqueue_song); // Always shown for a multi selection

						if (mPlaylistArrayAdapter.isEnqueuedAny())
							menu.add(0, 14, 0, R.string.dequeue_song);
					}

					if (mPlaylistArrayAdapter.hasSelectedNetworkSongs())
						menu.add(0, 85, 0, R.string.download_to_device);

					if (!hasManySelected)
						menu.add(0, 104, 0, R.string.playlist_entry_search);

					if (!hasManySelected)
					{
						menu.add(0, 106, 0, R.string.show_song_details);
						menu.add(0, 38, 0, R.string.playlist_entry);
					}

					// Move on and move off share id 15; the label just reflects the current move
					// state, so the handler must toggle rather than read the label.
					if (mNavigationMode == 1 && !hasManySelected)
					{
						if (!mMovingPlaylistEntry)
							menu.add(0, 15, 0, R.string.move_song_on); // On
						else
							menu.add(0, 15, 0, R.string.move_song_off); // Off
					}

					if (!DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 16, 0, R.string.remove_song);

					// Delete appears only when no network song is selected, and like Remove it is
					// hidden while the screen is locked.
					if (mPlaylistArrayAdapter.hasntSelectedAnyNetworkSongs() && !DeviceInfo.isScreenLocked(mContext))
						menu.add(0, 111, 0, R.string.delete_song);

					// The saving and loading flags are static and shared, so they are read under
					// the general lock to get a consistent pair; the unlock sits in finally so an
					// exception from findItem or setEnabled cannot leave the lock held.
					mGeneralLock.lock();

					try
					{
						// Items are added first and then disabled rather than left out, so the
						// menu keeps the same layout while the playlist is busy; findItem returns
						// null for items skipped above, such as those hidden when many are
						// selected.
						if (mPlaylistIsSaving || mPlaylistLoading)
						{
							// Disable entries that change the playlist while it is saving or loading
							MenuItem item = menu.findItem(16); // Remove song
							if (item != null)
								item.setEnabled(false);

							item = menu.findItem(106); // Song details
							if (item != null)
								item.setEnabled(false);

							item = menu.findItem(38); // Edit playlist entry
							if (item != null)
								item.setEnabled(false);

							// Item 15 is only added in navigation mode 1, so it is only looked up
							// there.
							if (mNavigationMode == 1)
							{
								item = menu.findItem(15); // Move song on/off
								if (item != null)
									item.setEnabled(false);
							}
						}
					}

					finally
					{
						mGeneralLock.unlock();
					}

					// Exit is added after the lock is released and after the disable pass, so it
					// always stays enabled and comes last in the menu.
					menu.add(0, 17, 0, R.string.exit);
				} // Other navigation modes
			} // lstPlayList
			else if (v.getId() == R.id.lstRemoteFiles && (mLANArrayAdapter != null|| mFTPArrayAdapter != null) ) // Directory list is filled
			{
				// With the screen locked the remote file list gets no entries at all, not even
				// Exit.
				if (!DeviceInfo.isScreenLocked(mContext))
				{
					// ############################# SMB SELECTED ###############

					if (!mFTPNetworkMode && mLANArrayAdapter != null) // SMB selected
					{
						boolean hasManySelected = false; // Set if at least two items are currently selected

						if (LANArrayAdapter.mMultiSelectMode)
						{
							int numSelected = 0;

							for (int i = 0; i < LANArrayAdapter.mArrSelected.length; ++i)
								if (LANArrayAdapter.mArrSelected[i]) ++numSelected;

							if (numSelected > 1)
								hasManySelected = true;
						}

						if (mFavouritesMode)
						{
							// Favourites has its own unique menu that lists Connect, Edit and Remove
							if (!hasManySelected)
							{
								menu.add(0, 108, 0, R.string.connect);
								menu.add(0, 117, 0, R.string.edit);
								menu.add(0, 109, 0, R.string.remove);
							}
						}
						else
						{
							// ********************* SINGLE SELECTION ***************
							if (!LANArrayAdapter.mMultiSelectMode && LANArrayAdapter.mSelectedIndex != -1 &&
								!LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") &&
								!LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer &&
								!mLANArrayAdapter.getItem(LANArrayAdapter.mSelectedIndex).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								if (mLANArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								// The hasManySelected checks here and below have effect only in
								// the multi selection branch; in the single selection branch multi
								// select mode is off, so the flag is always false.
								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // Single selection only (else part has multi selection)
							else if (LANArrayAdapter.mMultiSelectMode && mLANArrayAdapter.getSelectedItems().size() != 0 &&
								!((String) mLANArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */ &&
								!LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") &&
								!LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								// ********************* MULTI SELECTION ***************
								if (mLANArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mLANArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // else if (mMultiSelectMode)

							if (!hasManySelected)
							{
								if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3)
								{
									menu.add(0, 32, 0, R.string.rename);
									menu.add(0, 33, 0, R.string.delete);
								} // Servers and shares can't be renamed or deleted

								menu.add(0, 34, 0, R.string.file_info);
							}
							else if (countCharInstances(LANArrayAdapter.mCurrentPath, '/') > 3 &&
								!((String) mLANArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..")) // Prevents Delete being shown for directory Up ".." option
								menu.add(0, 33, 0, R.string.delete);
						} // Standard views
					} // SMB selected
					// ############################# FTP SELECTED ###############
					else if (mFTPNetworkMode && mFTPArrayAdapter != null) // FTP selected
					{
						boolean hasManySelected = false; // Set if at least two items are currently selected

						if (FTPArrayAdapter.mMultiSelectMode)
						{
							int numSelected = 0;

							for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; ++i)
								if (FTPArrayAdapter.mArrSelected[i]) ++numSelected;

							if (numSelected > 1)
								hasManySelected = true;
						}

						if (mFavouritesMode)
						{
							// Favourites has its own unique menu that lists Connect, Edit and Remove
							if (!hasManySelected)
							{
								menu.add(0, 108, 0, R.string.connect);
								menu.add(0, 117, 0, R.string.edit);
								menu.add(0, 109, 0, R.string.remove);
							}
						}
						else
						{
							// ********************* SINGLE SELECTION ***************
							if (!FTPArrayAdapter.mMultiSelectMode && FTPArrayAdapter.mSelectedIndex != -1 &&
								!mFTPArrayAdapter.getItem(FTPArrayAdapter.mSelectedIndex).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								if (mFTPArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // Single selection only (else part has multi selection)
							else if (FTPArrayAdapter.mMultiSelectMode && mFTPArrayAdapter.getSelectedItems().size() != 0 &&
								!((String) mFTPArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..") /* Prevents Download being shown for directory Up ".." option */)
							{
								menu.add(0, 35, 0, R.string.download);

								if (NAPPreferences.hasDefaultDownload(mContext))
									menu.add(0, 68, 0, R.string.download_default);

								// ********************* MULTI SELECTION ***************
								if (mFTPArrayAdapter.checkSelectedIsDirectoryOrSong())
									menu.add(0, 37, 0, R.string.add_to_playlist);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 107, 0, R.string.add_server_to_profiles);

								if (mFTPArrayAdapter.checkSelectedIsDirectory() && !hasManySelected)
									menu.add(0, 75, 0, R.string.add_server_directory_to_sync_profiles);
							} // else if (mMultiSelectMode)

							// FTP has no share level, so Rename and Delete are offered at any path
							// depth.
							if (!hasManySelected)
							{
								menu.add(0, 32, 0, R.string.rename);
								menu.add(0, 33, 0, R.string.delete);
								menu.add(0, 34, 0, R.string.file_info);
							}
							else if (mFTPArrayAdapter.getSelectedItems().size() != 0 &&
								!((String) mFTPArrayAdapter.getSelectedItems().get(0)).equalsIgnoreCase("..")) // Prevents Delete being shown for directory Up ".." option
								menu.add(0, 33, 0, R.string.delete);
						} // Standard views
					} // FTP selected
					// ############################# AFTER SMB/FTP SELECTION ###############
					menu.add(0, 17, 0, R.string.exit);
				} // Screen not locked code path
			} // lstRemoteFiles
		} // try

		catch (Exception ex)
		{
			// Any failure while building the menu is reported in a dialog instead of escaping,
			// which can leave a partly built menu.
			showErrorDialog(ex, "onCreateContextMenu");
		} // catch
	} // onCreateContextMenu
} // NAPActivity
