package com.zenvavex.nap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.SmbFile;

/**
 * Activity holding the playlist tab and the LAN file browser. Playlist adapter, context and both
 * locks are static, so they are shared by every instance of this activity.
 */
public class NAPActivity extends ActionBarActivity {
	private static boolean mPlaylistLoading = false;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private static Lock mActivityLock = new ReentrantLock();
	private static Lock mGeneralLock = new ReentrantLock();
	private boolean mPlaylistMoveToPlayingOnLoad = true;
	private int mNavigationMode = 1;
	private String mPreviousAlbumSelection = "";
	private String mPreviousArtistSelection = "";
	/**
	 * Integer.MIN_VALUE in either saved-position field means no position has been saved yet; both
	 * must be set before the list position is restored.
	 */
	int mPlaylistFirstItemVisible = Integer.MIN_VALUE;
	int mPlaylistFirstItemOffset = Integer.MIN_VALUE;
	private boolean mMovingPlaylistEntry = false;
	
	private LANArrayAdapter mLANArrayAdapter = null;
	private TextView mtxtTouchToDiscoverNetwork = null;
	
	private TextView mtxtLoadingPlaylist = null;
	private RelativeLayout mllLoadingPlaylist = null;
	private ProgressBar mpbLoadingPlaylist = null;
	
	private ListView mlstPlaylist = null;
	private ListView mlstRemoteFiles = null;
	private AutoCompleteTextView mtxtFilterPlaylist = null;
	
	private ProgressBar mNetworkBusy = null;

	private TextView mtxtAddSongsPaylist = null;
	private ImageButton mbtnChangeNavigationMode = null;

	private RelativeLayout mllAddSongsPlaylist = null;
	private RelativeLayout mllTouchToDiscoverNetwork = null;
	private ImageButton mbtnAddSongsNetwork = null;
	private ImageButton mbtnDownloadNetwork = null;
	
	private class UpdateLANFilesParams {
		public String mCurrentDirectory;
		public boolean mWorkgroupServer;
		public SmbFile[] arrFiles;
	}

	/**
	 * Rebuilds the playlist view from a bundle of PLAYLIST, REQUEST_ENQUEUED, ALBUM_ART_PATH,
	 * NETWORK_SONGS and related keys. The whole body runs under mGeneralLock, and any exception is
	 * shown in an error dialog instead of propagating.
	 */
	private void updatePlaylistView(Bundle pExtra) {
		mGeneralLock.lock();
		try {
			Log.i("NAP", "Updating Playlist.");
			mMovingPlaylistEntry = false;
			
			boolean newPlaylistView = false;
			
			int previousNavigation = mNavigationMode;
			PlaylistArrayAdapter.mPlayingIndex = pExtra.getInt("PLAYING_INDEX");
			
			mNavigationMode = pExtra.getInt("NAVIGATION_MODE");
			PlaylistArrayAdapter.mNavigationMode = mNavigationMode;
			
			PlaylistArrayAdapter.mSongCount = pExtra.getInt("SONG_COUNT");
			
			String[] arrPlaylist = pExtra.getStringArray("PLAYLIST");
			int[] arrEnqueued = pExtra.getIntArray("REQUEST_ENQUEUED");
			String[] arrAlbumPath = pExtra.getStringArray("ALBUM_ART_PATH");
			int[] arrNetworkSongs = pExtra.getIntArray("NETWORK_SONGS");
			
			LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
			// The artist/album info header is only shown for modes 3, 4, 5, 8 and 10. It is
			// visible in portrait unless the screen is small, and in landscape only on large
			// screens.
			if(mNavigationMode == 5 || mNavigationMode == 3 || mNavigationMode == 4 || mNavigationMode == 8 || mNavigationMode == 10) {
				if(llCurrentNavigationInfo != null) {
					if((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && DeviceInfo.isScreenSmall(mContext) == false)
							|| (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceInfo.isScreenLarge(mContext))) {
						llCurrentNavigationInfo.setVisibility(View.VISIBLE);
					} else {
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
				}

				String currentArtist = pExtra.getString("NAVIGATION_SELECTION");
				String currentAlbum = pExtra.getString("NAVIGATION_SELECTION_ALBUM");
				TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
				TextView txtAlbumNameInfo = (TextView)findViewById(R.id.txtAlbumNameInfo);
				if(txtArtistNameInfo != null) {
					txtArtistNameInfo.setText(currentArtist);
				}
				if(txtAlbumNameInfo != null) {
					if(mNavigationMode == 5) {
						txtAlbumNameInfo.setText(currentAlbum);
					} else if((mNavigationMode == 3 || mNavigationMode == 4 || mNavigationMode == 8 || mNavigationMode == 10) && pExtra.containsKey("ARTIST_SONG_COUNT")) {
						txtAlbumNameInfo.setText(Integer.toString(pExtra.getInt("ARTIST_SONG_COUNT")) + " song(s)");
					} else {
						txtAlbumNameInfo.setText("");
					}
				}
				
				ImageView imArtistAlbumInfo = (ImageView)findViewById(R.id.imArtistAlbumInfo);
				if(imArtistAlbumInfo != null) {
					if(mNavigationMode == 3 || mNavigationMode == 4) {
						imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationArtist());
					} else if(mNavigationMode == 8) {
						imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationGenre());
					} else if(mNavigationMode == 10) {
						imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationYear());
					} else {
						String albumArt = "";
						if(pExtra.containsKey("NAVIGATION_INFO_ALBUM_ART")) {
							albumArt = pExtra.getString("NAVIGATION_INFO_ALBUM_ART");
						}
						// Any failure to open or decode the art URI falls back to the default
						// artwork, so the header never keeps the previous album's image.
						if(!albumArt.equals("") && !albumArt.equalsIgnoreCase("")) {
							try {
								InputStream stmBitmapFile = mContext.getContentResolver().openInputStream(Uri.parse(albumArt));
								if (stmBitmapFile != null) {
									Bitmap newBitmap = BitmapFactory.decodeStream(stmBitmapFile);
									if(newBitmap != null) {
										imArtistAlbumInfo.setImageBitmap(newBitmap);
									} else {
										imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
									}
									stmBitmapFile.close();
								} else {
									imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
								}
							} catch(Exception ex) {
								imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
							}
						} else {
							imArtistAlbumInfo.setImageDrawable(SkinManager.getDefaultArtwork());
						}
					}
				}
			} else {
				if(llCurrentNavigationInfo != null) {
					llCurrentNavigationInfo.setVisibility(View.GONE);
				}
			}

			// The view counts as new when the navigation mode changed, no adapter exists yet, or
			// the playlist shrank below the adapter's unfiltered count. For example, 40 items
			// replaced by 12 is new, 40 replaced by 45 is not. A new view clears the filter text
			// and skips position restore.
			if (previousNavigation != mNavigationMode || mPlaylistArrayAdapter == null || (mPlaylistArrayAdapter != null && arrPlaylist != null && arrPlaylist.length < mPlaylistArrayAdapter.getOriginalCount())) {
				newPlaylistView = true;
				if(mtxtFilterPlaylist != null) {
					mtxtFilterPlaylist.setText("");
				}
			}
			
			if(mllAddSongsPlaylist != null && mtxtAddSongsPaylist != null) {
				if(arrPlaylist == null || arrPlaylist.length == 0) {
					// While a load is in progress an empty playlist keeps the loading indicator
					// instead of showing the add-songs prompt.
					if(!mPlaylistLoading) {
						mllLoadingPlaylist.setVisibility(View.GONE);
						mtxtLoadingPlaylist.setVisibility(View.GONE);
						mpbLoadingPlaylist.setVisibility(View.GONE);
						
						mtxtAddSongsPaylist.setVisibility(View.VISIBLE);
						mllAddSongsPlaylist.setVisibility(View.VISIBLE);
						
						mlstPlaylist.setVisibility(View.GONE);
					}
				} else {
					mPlaylistLoading = false;
					mtxtAddSongsPaylist.setVisibility(View.GONE);
					mllAddSongsPlaylist.setVisibility(View.GONE);
					
					mtxtLoadingPlaylist.setVisibility(View.GONE);
					mpbLoadingPlaylist.setVisibility(View.GONE);
					mllLoadingPlaylist.setVisibility(View.GONE);
					
					mlstPlaylist.setVisibility(View.VISIBLE);
				}
			}
			
			if((newPlaylistView == false) && mlstPlaylist != null) {
				if(mPlaylistArrayAdapter == null || mPlaylistArrayAdapter.getCount() == 0) {
					// No playlist so no need to resave the position...
				} else {
					// The scroll position is re-captured on the playlist tab (tab 1), or when
					// nothing was saved yet. On other tabs the earlier saved position is kept,
					// because the list there may not reflect what the user last saw.
					if(mPlaylistFirstItemVisible == Integer.MIN_VALUE || mPlaylistFirstItemOffset == Integer.MIN_VALUE || ((TabHost)findViewById(R.id.tabhost)).getCurrentTab() == 1) {
						mPlaylistFirstItemVisible = mlstPlaylist.getFirstVisiblePosition();
						View firstItem = mlstPlaylist.getChildAt(0);
						if(firstItem != null) {
							mPlaylistFirstItemOffset = firstItem.getTop();
						}
					}
				}
			}

			if(arrPlaylist != null && arrEnqueued != null) {
				{
					// mActivityLock guards the static arrays in PlaylistArrayAdapter so they are
					// swapped together with the adapter that reads them.
					mActivityLock.lock();
					try {
						{
							// The selection flags are resized to the new playlist length, keeping
							// the flags at indices present in both. For example, 10 old flags and
							// a 6-item playlist keep flags 0 to 5, while a 12-item playlist leaves
							// 10 and 11 false.
							boolean[] arrTempSelected = new boolean[arrPlaylist.length];
							for(int i = 0; i < arrTempSelected.length && i < PlaylistArrayAdapter.mArrSelected.length; i++) {
								arrTempSelected[i] = PlaylistArrayAdapter.mArrSelected[i];
							}
							PlaylistArrayAdapter.mArrSelected = arrTempSelected;
						}
						PlaylistArrayAdapter.mArrPlaylistEnqueued = arrEnqueued;
						PlaylistArrayAdapter.mArrAlbumPath = arrAlbumPath;
						PlaylistArrayAdapter.mArrNetworkSongs = arrNetworkSongs;
						System.gc();
						PlaylistArrayAdapter.mNavigationMode = mNavigationMode;
						if(mNavigationMode == 2) {
							mPlaylistArrayAdapter = new PlaylistArrayAdapter( mContext, R.layout.playlist_item_songs, R.id.txtName, arrPlaylist);
						} else if(mNavigationMode == 4) {
							mPlaylistArrayAdapter = new PlaylistArrayAdapter( mContext, R.layout.playlist_item_album, R.id.txtName, arrPlaylist);
						} else {
							mPlaylistArrayAdapter = new PlaylistArrayAdapter( mContext, R.layout.playlist_item_songs, R.id.txtName, arrPlaylist);							
						}
						// An active filter is reapplied, because the new adapter starts unfiltered
						// while the filter box still shows the text.
						if(mtxtFilterPlaylist != null && mtxtFilterPlaylist.getText().toString().equalsIgnoreCase("") == false) {
							mPlaylistArrayAdapter.getFilter().filter(mtxtFilterPlaylist.getText());
						}
					} finally {
						mActivityLock.unlock();		
					}
					if(mlstPlaylist != null) {
						// On API 19 the ListView is replaced with a fresh one carrying the same
						// id, layout params, visibility, listeners, selector and context-menu
						// registration. It is inserted back at child index 2 of rlPlaylist, so any
						// change to that layout's child order must keep this index right.
						if(Build.VERSION.SDK_INT == 19 && mlstPlaylist != null) {
							// Hack for KitKat (4.4)...
							RelativeLayout.LayoutParams lpListView = (RelativeLayout.LayoutParams)mlstPlaylist.getLayoutParams();
							RelativeLayout rlPlaylist = (RelativeLayout)findViewById(R.id.rlPlaylist);
							if(rlPlaylist != null) {
								rlPlaylist.removeView(mlstPlaylist);
								ListView lstTemp = mlstPlaylist;
								unregisterForContextMenu(lstTemp);
								mlstPlaylist = new ListView(this);
								mlstPlaylist.setCacheColorHint(0);
								mlstPlaylist.setLayoutParams(lpListView);
								mlstPlaylist.setId(R.id.lstPlayList);
								mlstPlaylist.setVisibility(lstTemp.getVisibility());
								mlstPlaylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
								registerForContextMenu(mlstPlaylist);
								mlstPlaylist.setOnItemClickListener(lstTemp.getOnItemClickListener());
								mlstPlaylist.setOnItemLongClickListener(lstTemp.getOnItemLongClickListener());
								StateListDrawable playlistSelector = new StateListDrawable();
								playlistSelector.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getPlaylistSelected());
								playlistSelector.addState(new int[] { android.R.attr.state_focused }, SkinManager.getPlaylistSelected());
								mlstPlaylist.setSelector(playlistSelector);
								mlstPlaylist.setBackgroundColor(
										getResources().getColor(android.R.color.transparent));
								rlPlaylist.addView(mlstPlaylist, 2, lpListView);
							}
						}
						// The fast-scroll off/on toggle and the section-indexer fix must follow
						// setAdapter so the scroller picks up the new adapter's sections.
						mlstPlaylist.setAdapter(mPlaylistArrayAdapter);
						// Toggle fast scroll to refresh it...
						mlstPlaylist.setFastScrollEnabled(false);
						mlstPlaylist.setFastScrollEnabled(true);
						fixForSectionIndexerDisplayBugPlaylist();
					}
				}
			} else {
				if(mPlaylistArrayAdapter != null) {
					mPlaylistArrayAdapter.clear();
				}
			}
			// This also runs after a cleared playlist, using the position saved before the update.
			if(newPlaylistView == false && mPlaylistFirstItemVisible != Integer.MIN_VALUE && mPlaylistFirstItemOffset != Integer.MIN_VALUE) {
				// Restore playlist position...
				mlstPlaylist.setSelectionFromTop(mPlaylistFirstItemVisible, mPlaylistFirstItemOffset);
			}
			
			// The saved selection survives only on a new view and only while it is in range; every
			// other path resets it to -1.
			if(newPlaylistView && PlaylistArrayAdapter.mSelectedIndex >= 0 && PlaylistArrayAdapter.mSelectedIndex < mPlaylistArrayAdapter.getCount()) {
				if(mlstPlaylist != null) {
					mlstPlaylist.setSelection(PlaylistArrayAdapter.mSelectedIndex);
				}
			} else {
				PlaylistArrayAdapter.mSelectedIndex = -1;
			}
			if(mbtnChangeNavigationMode != null) {
				if(mNavigationMode == 2) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistMode());
				} else if(mNavigationMode == 4 || mNavigationMode == 5) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());
				} else if(mNavigationMode == 3) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode());
				} else if(mNavigationMode == 7 || mNavigationMode == 8) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationGenreMode());
				} else if(mNavigationMode == 9 || mNavigationMode == 10) {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationYearMode());
				} else {
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationSongListMode());
				}
			}

			// The jump to the playing song happens once, on the first update after creation. That
			// position is then saved with offset 0, so later updates restore it.
			if(mPlaylistMoveToPlayingOnLoad) {
				mPlaylistMoveToPlayingOnLoad = false;
				if(mlstPlaylist != null && PlaylistArrayAdapter.mPlayingIndex >= 0 && PlaylistArrayAdapter.mPlayingIndex < mPlaylistArrayAdapter.getCount()) {
					mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
					mPlaylistFirstItemVisible = PlaylistArrayAdapter.mPlayingIndex;
					mPlaylistFirstItemOffset = 0;
				}
			} else {
				// Modes 2, 4, 7 and 9 are the list levels. Going back to one re-selects the artist
				// or album entry the user drilled into, then clears the remembered names so the
				// jump happens only once.
				if(mlstPlaylist != null && (mNavigationMode == 2 || mNavigationMode == 4 || mNavigationMode == 7 || mNavigationMode == 9)) {
					String targetSelection = "";
					// These are reference comparisons with "", not content comparisons, so a
					// remembered name holds only when the field was assigned a different string
					// object.
					if((mNavigationMode == 2 || mNavigationMode == 7 || mNavigationMode == 9) && mPreviousArtistSelection != "") {
						targetSelection = mPreviousArtistSelection;
					} else if(mNavigationMode == 4 && mPreviousAlbumSelection != "") {
						targetSelection = mPreviousAlbumSelection;
					}
					if(targetSelection != "") {
						// Restore the selection...
						for(int i = 0; i < arrPlaylist.length; i++) {
							if(arrPlaylist[i].equals(targetSelection)) {
								mlstPlaylist.setSelection(i);
								break;
							}
						}
					}
					if(mNavigationMode == 2 || mNavigationMode == 7 || mNavigationMode == 9) {
						mPreviousArtistSelection = "";
						mPreviousAlbumSelection = "";
					} else {
						mPreviousAlbumSelection = "";
					}
				}
			}
			refreshOptionsMenu();
			// The replaced list on API 19 needs its scroll listener set again, so position
			// tracking continues while scrolling on the playlist tab.
			if(Build.VERSION.SDK_INT == 19) {
				mlstPlaylist.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						try {
							if(((TabHost)NAPActivity.this.findViewById(R.id.tabhost)).getCurrentTab() == 1) {
								mPlaylistFirstItemVisible = mlstPlaylist.getFirstVisiblePosition();
								View firstItem = mlstPlaylist.getChildAt(0);
								if(firstItem != null) {
									mPlaylistFirstItemOffset = firstItem.getTop();
								}
							}
						} catch(Exception ex) {
							showErrorDialog(ex, "Playlist onScroll");
						}
					}
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}
				});
			}
		} catch (Exception ex) {
			showErrorDialog(ex, "updatePlaylistView");
		} finally {
			mGeneralLock.unlock();
		}
	}

	/**
	 * Remote file listings are handed to UpdateLANFilesTask with the busy indicator shown. A null
	 * listing clears the adapter, shows the discover-network prompt and hides the add and download
	 * buttons. Nothing happens before the list view and context exist.
	 */
	public void updateRemoteFilesView(String pCurrentDirectory, SmbFile[] pFiles, boolean pIsWorkgroupServer) {
		try {
			if((mlstRemoteFiles == null) || (mContext == null)) {
				return;
			}
			if(pFiles != null) {
				if(mNetworkBusy != null) {
					if(!mNetworkBusy.isShown()) {
						mNetworkBusy.setVisibility(View.VISIBLE);
					}
				}
				
				UpdateLANFilesParams tempHolder = new UpdateLANFilesParams();
				tempHolder.mCurrentDirectory = pCurrentDirectory;
				tempHolder.mWorkgroupServer = pIsWorkgroupServer;
				tempHolder.arrFiles = pFiles;
				
				new UpdateLANFilesTask().execute(tempHolder);
			} else {
				if(mLANArrayAdapter != null) {
					mLANArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mLANArrayAdapter);
					if(mllTouchToDiscoverNetwork != null) {
						mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					}
				
					if(mtxtTouchToDiscoverNetwork != null) {
						mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					}
					
					if(mbtnAddSongsNetwork != null) {
						mbtnAddSongsNetwork.setVisibility(View.GONE);
					}
					if(mbtnDownloadNetwork != null) {
						mbtnDownloadNetwork.setVisibility(View.GONE);
					}
				}
			}
		} catch(Exception ex) {
			showErrorDialog(ex, "updateRemoteFilesView");
		}
	}

	/**
	 * The displayed index is first mapped through the adapter's real index. With pAllowDeselect, a
	 * click on a selected row deselects it. Otherwise the row is selected, and single-select mode
	 * clears all others. An index of -1 clears every flag. Other out-of-range indices leave the
	 * flags alone but still become mSelectedIndex.
	 */
	public void updateRemoteFilesSelected(int pIndex, boolean pProcessMove, boolean pAllowDeselect) {
		try {
			if(mLANArrayAdapter != null) {
				pIndex = mLANArrayAdapter.getRealPlaylistIndex(pIndex);
			}
			
			if(pAllowDeselect && pIndex >= 0 && pIndex < LANArrayAdapter.mArrSelected.length && LANArrayAdapter.mArrSelected[pIndex] == true) {
				LANArrayAdapter.mArrSelected[pIndex] = false;
			} else if(pIndex >= 0 && pIndex < LANArrayAdapter.mArrSelected.length) {
				LANArrayAdapter.mArrSelected[pIndex] = true;
				if(LANArrayAdapter.mMultiSelectMode == false) {
					for(int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
						if(i == pIndex) continue;
						if(LANArrayAdapter.mArrSelected[i] == true) {
							LANArrayAdapter.mArrSelected[i] = false;
						}
					}
				}
			} else if(pIndex == -1) {
				for(int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
					LANArrayAdapter.mArrSelected[i] = false;
				}
			}
			// mSelectedIndex drops to -1 when the deselected row was the current one, or when
			// everything was cleared.
			if((pAllowDeselect && LANArrayAdapter.mSelectedIndex == pIndex) || pIndex == -1) {
				LANArrayAdapter.mSelectedIndex = -1;
			} else {
				LANArrayAdapter.mSelectedIndex = pIndex;
			}
		} catch(Exception ex) {
			showErrorDialog( ex, "updateRemoteFilesSelected");
		}
	}

	
}
