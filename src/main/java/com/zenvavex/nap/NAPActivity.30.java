package com.zenvavex.nap;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import java.util.LinkedList;

public class NAPActivity extends ActionBarActivity {
	/**
	 * Modes for adding or downloading network entries: only the selected entry, all files, all
	 * folders, or both.
	 */
	public enum NetworkPlaylistAddDownloadMode { ADD_SELECTED, ADD_ALL_FILES, ADD_ALL, ADD_ALL_DIRECTORIES };
	private static boolean mFTPNetworkMode = false;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int mNavigationMode = 1;
	private String mPreviousAlbumSelection = "";
	private String mPreviousArtistSelection = "";
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;

	/**
	 * Offers web searches for the one selected playlist entry. Nothing is shown unless exactly one
	 * index is selected and the shared selected index is set.
	 */
	public void showInternetSearchDialog() {
		try {
		// A multi-selection or an unset index (-1) skips the dialog silently, because each query
		// below reads a single item through mSelectedIndex.
		if ((mPlaylistArrayAdapter != null) && (mPlaylistArrayAdapter.getSelectedIndexes().size() == 1) && (PlaylistArrayAdapter.mSelectedIndex != -1)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Search Internet For...");
			builder.setCancelable(true);
            // the offered search targets depend on the current navigation mode
            final LinkedList<String> lstItems = new LinkedList<String>();
            // The offered entries depend on the navigation mode: 2 gives Artist only, 4 gives
            // Artist and Album, 1 and 6 give Song and Song Lyrics, 3 gives everything except
            // Album, and any other mode gives all four.
            if (mNavigationMode == 2) {
            	lstItems.add("Artist.");
            } else if (mNavigationMode == 4) {
            	lstItems.add("Artist.");
            	lstItems.add("Album.");
            } else if ((mNavigationMode == 1) || (mNavigationMode == 6)) {
            	lstItems.add("Song.");
            	lstItems.add("Song Lyrics.");
            } else {
            	lstItems.add("Artist.");
                if (mNavigationMode != 3) lstItems.add("Album.");
                lstItems.add("Song.");
                lstItems.add("Song Lyrics.");
            }
			// The listener is passed a position in this mode-dependent list. It maps that position
			// back to a label through lstItems, so the strings in onClick have to match the
			// strings added above.
			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
		               @Override
		               public void onClick(DialogInterface dialog, int pSelectedIndex) {
		            	   try {
		            	   	// Guards the lstItems.get calls below against a position outside the
		            	   	// list.
		            	   	if ((pSelectedIndex >= 0) && (pSelectedIndex < lstItems.size())) {
		            	   		Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
		            	   		if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Artist.")) {
		            	   			if (mNavigationMode == 2) {
		            	   				// In mode 2 the selected row is itself the artist. In
		            	   				// every other mode the artist remembered from the previous
		            	   				// level is used.
		            	   				search.putExtra(SearchManager.QUERY, mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
		            	   			} else {
		            	   				search.putExtra(SearchManager.QUERY, mPreviousArtistSelection);
		            	   			}
		            	   		} else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Album.")) {
		            	   			if (mNavigationMode == 4) {
		            	   				// In mode 4 the row is the album, so the query is the
		            	   				// remembered artist, a space, then the row. For example,
		            	   				// artist "A" and row "B" give "A B".
		            	   				search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " +  mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
		            	   			} else {
		            	   				search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " +  mPreviousAlbumSelection);
		            	   			}
		            	   		} else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Song.")) {             	           		
		        					if ((mNavigationMode == 1) || (mNavigationMode == 6)) {
		        						// In tag mode the row already holds the title. Otherwise
		        						// the row is treated as a file name and its extension is
		        						// dropped through getSongWithOutExt.
		        						if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
		        							search.putExtra(SearchManager.QUERY, mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
		        						} else {
		        							search.putExtra(SearchManager.QUERY, SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)));
		        						}
		        					} else {
				        				if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
				        					// Outside modes 1 and 6, the remembered artist is
				        					// prefixed to narrow the search. An empty artist still
				        					// leaves the leading space.
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex));
				        				} else {
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)));
				        				}
		        					}
		            	   		} else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Song Lyrics.")) {
		        					if ((mNavigationMode == 1) || (mNavigationMode == 6)) {
		        						if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
		        							// The same query as Song, with " lyrics" appended. For
		        							// example, "T" becomes "T lyrics".
		        							search.putExtra(SearchManager.QUERY, mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex) + " lyrics");
		        						} else {
		        							search.putExtra(SearchManager.QUERY, SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)) + " lyrics");
		        						}
		        					} else {
				        				if (NAPPreferences.getPlaylistUseTagMode(mContext)) {
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex) + " lyrics");
				        				} else {
				        					search.putExtra(SearchManager.QUERY, mPreviousArtistSelection + " " + SongLoader.getSongWithOutExt(mPlaylistArrayAdapter.getRealItem(PlaylistArrayAdapter.mSelectedIndex)) + " lyrics");
				        				}
		        					}
		            	   		}

		            	   		// This is reached even if no label matched, and then the web
		            	   		// search intent is started without a query.
		            	   		startActivity(search);
		            	   	}
		            	   } catch (Exception e) {
		       				// The click runs after this method has returned, so it needs its own
		       				// catch. The outer try does not cover it.
		       				showErrorDialog(e, "showInternetSearchDialog");
		            	   }
		               }
		        });
			AlertDialog internetDialog = builder.create();
			// The key listener keeps player control keys working while the dialog is open.
			internetDialog.setOnKeyListener(new PlayerControlKeyListener(internetDialog));
			internetDialog.show();
		}
		} catch (Exception e) {
			showErrorDialog(e, "showInternetSearchDialog");
  	   }
	}

	/**
	 * Lists only the add options that the current LAN or FTP listing supports. Each choice starts
	 * the add right away, with no location prompt.
	 */
	public void showAddToPlaylistDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Add to Playlist...");
			builder.setCancelable(true);

			final LinkedList<String> lstItems = new LinkedList<String>();
			// mFTPNetworkMode selects which adapter is consulted. The other adapter is ignored
			// even if it is not null.
			if (((mFTPNetworkMode == false) && (mLANArrayAdapter.checkSelectedIsDirectoryOrSong())) ||
					((mFTPNetworkMode == true) && (mFTPArrayAdapter.checkSelectedIsDirectoryOrSong()))) {
				lstItems.add("Selected.");
			}
			// Each option appears only when its adapter is present and reports matching content.
			// If none qualify, the dialog shows a title with no entries.
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasSongs()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasSongs())))) {
				lstItems.add("All Songs.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFolders())))) {
				lstItems.add("All Folders.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasSongsAndFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasSongsAndFolders())))) {
				lstItems.add("All Songs & Folders.");
			}
			
			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int pSelectedIndex) {
	            	   try {
	            		   if ((pSelectedIndex >= 0) && (pSelectedIndex < lstItems.size())) {
	            			   if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Selected.")) {
	               					// The mode and the adapter are checked again at click time.
	               					// The static mode flag can change between showing the dialog
	               					// and the click.
	               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
	               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
	               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
	               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
	               					}
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Songs.")) {
               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
               					}
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Folders.")) {
               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
               					}
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Songs & Folders.")) {
               					if ((mFTPNetworkMode == false) && (mLANArrayAdapter != null)) {
               						startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL);
               					} else if ((mFTPNetworkMode == true) && (mFTPArrayAdapter != null)) {
               						startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode.ADD_ALL);
               					}
	            			   }
	            		   }
	            	   } catch (Exception e) {
		       				showErrorDialog(e, "showAddToPlaylistDialog");
	            	   }
	               }
	        });
			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog.setOnKeyListener(new PlayerControlKeyListener(addToPlaylistDialog));
			addToPlaylistDialog.show();
		} catch (Exception e) {
			showErrorDialog(e, "showAddToPlaylistDialog");
  	   }
	}

	/**
	 * Asks where downloaded entries should go, then carries pMode through to the folder browser or
	 * to processDownloadRequest.
	 */
	public void showDownloadToPlaylistLocationDialog(final NetworkPlaylistAddDownloadMode pMode) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Select Download Location...");
			builder.setCancelable(true);

			final NetworkPlaylistAddDownloadMode selectionMode = pMode;
			final LinkedList<String> lstItems = new LinkedList<String>();
	        // Specify Location is always added first, so it is always position 0.
	        lstItems.add("Specify Location...");
	        // Default Location exists only when a default download folder is stored, so position 1
	        // means that choice.
	        if (NAPPreferences.hasDefaultDownload(mContext)) {
                lstItems.add("Default Location.");
	        }

			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int pSelectedIndex) {
	            	   try {
	            	   		// Any position other than 0 is taken as Default Location. This holds
	            	   		// only while the list has at most these two entries.
	            	   		if (pSelectedIndex >= 0) {
	            	   			if (pSelectedIndex == 0) {
	            	   				Intent transferSong = new Intent(mContext, FileBrowserActivity.class);
	            	   				// With an empty StartupPath and RestorePreviousPath set to
	            	   				// true, the browser can reopen at the last folder used.
	            	   				transferSong.putExtra("StartupPath", "");
	            	   				// The network song filter preference picks Filter 0 or Filter
	            	   				// 3 for the browser.
	            	   				if (NAPPreferences.getNetworkSongFilterMode(mContext)) {
	            	   					transferSong.putExtra("Filter", 0);
	            	   	            } else {
	            	   	            	transferSong.putExtra("Filter", 3);
	            	   	            }
	            	   				transferSong.putExtra("SelectMode", 0);
	            	   				transferSong.putExtra("FileMode", 1);
	            	   				transferSong.putExtra("Title", "Select Destination Folder...");
	            	   				transferSong.putExtra("RestorePreviousPath", true);
	            	   				transferSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
	            	   				// The initial orientation is passed on so the browser can
	            	   				// match this activity.
	            	   				transferSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
	            	   			
	            	   				// the request code tells which download mode was chosen
	            	   				if (selectionMode == NetworkPlaylistAddDownloadMode.ADD_ALL) {
	            	   					startActivityForResult(transferSong, 27);
		            	   			} else if (selectionMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES) {
	            	   					startActivityForResult(transferSong, 28);
		            	   			} else if (selectionMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES) {
	            	   					startActivityForResult(transferSong, 29);
		            	   			} else {
	            	   					startActivityForResult(transferSong, 4);
		            	   			}
            	   			} else {
	            	   				// The stored default location skips the browser and goes
	            	   				// straight to processDownloadRequest with the same mode.
	            	   				processDownloadRequest(NAPPreferences.getDefaultDownloadLocation(mContext), selectionMode);
            	   		   }
	            	   	}
	            	   } catch (Exception e) {
		       				showErrorDialog(e, "showDownloadToPlaylistLocationDialog");
	            	   }
	               }
	        });
			AlertDialog downloadToPlaylistDialog = builder.create();
			downloadToPlaylistDialog.setOnKeyListener(new PlayerControlKeyListener(downloadToPlaylistDialog));
			downloadToPlaylistDialog.show();
		} catch (Exception e) {
			showErrorDialog(e, "showDownloadToPlaylistLocationDialog");
  	   }
	}

	/**
	 * First step of a download. The choice made here only opens the location dialog, which then
	 * does the transfer.
	 */
	public void showDownloadToPlaylistDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(NAPActivity.this);             
			builder.setTitle("Download...");
			builder.setCancelable(true);

			final LinkedList<String> lstItems = new LinkedList<String>();
			// This uses the file-based checks (checkSelectedIsDirectoryOrFile, hasFiles and so on)
			// rather than the song-based checks used for adding.
			if (((mFTPNetworkMode == false) && (mLANArrayAdapter.checkSelectedIsDirectoryOrFile())) ||
					((mFTPNetworkMode == true) && (mFTPArrayAdapter.checkSelectedIsDirectoryOrFile()))) {
				lstItems.add("Selected.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFiles()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFiles())))) {
				lstItems.add("All Files.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFolders())))) {
				lstItems.add("All Folders.");
			}
			if (((mFTPNetworkMode == false) && ((mLANArrayAdapter != null) && (mLANArrayAdapter.hasFilesAndFolders()))) ||
					((mFTPNetworkMode == true) && ((mFTPArrayAdapter != null) && (mFTPArrayAdapter.hasFilesAndFolders())))) {
				lstItems.add("All Files & Folders.");
			}
			
			// Labels are matched case-insensitively against the strings added above. Renaming one
			// side without the other makes that option do nothing.
			builder.setItems(lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int pSelectedIndex) {
	            	   try {
	            		   if ((pSelectedIndex >= 0) && (pSelectedIndex < lstItems.size())) {
	            			   if (lstItems.get(pSelectedIndex).equalsIgnoreCase("Selected.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_SELECTED);
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Files.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_ALL_FILES);
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Folders.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES);
	            			   } else if (lstItems.get(pSelectedIndex).equalsIgnoreCase("All Files & Folders.")) {
	            				   showDownloadToPlaylistLocationDialog(NetworkPlaylistAddDownloadMode.ADD_ALL);
	            			   }
	            		   }
	            	   } catch (Exception e) {
		       				showErrorDialog(e, "showDownloadToPlaylistDialog");
	            	   }
	               }
	        });
			AlertDialog addToPlaylistDialog = builder.create();
			addToPlaylistDialog.setOnKeyListener(new PlayerControlKeyListener(addToPlaylistDialog));
			addToPlaylistDialog.show();
		} catch (Exception e) {
			showErrorDialog(e, "showDownloadToPlaylistDialog");
	   }
	}
}
