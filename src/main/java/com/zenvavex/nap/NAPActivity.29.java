package com.zenvavex.nap;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class NAPActivity extends ActionBarActivity {
	private static String mPlaylistPath = "DEFAULT";
	private static boolean mFTPNetworkMode = false;
	private static RemoteNetworkService mRemoteNetwork = null;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private boolean mHasCurrentSong = false;
	private boolean mNetworkConnected = false;
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	private boolean mFavouritesMode = false;
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;

	private TextView mtxtCurrentSongTitle = null;
	private TextView mtxtCurrentSongArtist = null;
	private TextView mtxtCurrentSongAlbum = null;
	private ListView mlstRemoteFiles = null;
	private AutoCompleteTextView mtxtIPAddress = null;
	private ProgressBar mNetworkBusy = null;
	private RelativeLayout mllTouchToDiscoverNetwork = null;
	private TextView mtxtTouchToDiscoverNetwork = null;
	private ImageButton mbtnAddSongsNetwork = null;
	private ImageButton mbtnDownloadNetwork = null;
	
	public void showExtendedTagsDialog(int pPlaylistIndex, String pCurrentFileName, String pCurrentArtist, String pCurrentAlbum, String pCurrentTitle, String pGenre, String pYear, String pAlbumArtist, String pBitRate, String pTrackNumber, String pDiscNumber, String Compilation, String pComposer, String pWriter, String pDuration, String pDate, long pFileSize) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Song Details.");
			builder.setCancelable(true);
			
			String newBitRate = pBitRate;
			
			// Blank, "Unknown" and "0" are shown as given. Anything that fails to parse as a long
			// is also left unchanged, because the exception is swallowed.
			if (!(pBitRate.equalsIgnoreCase("Unknown")) && !(pBitRate.equalsIgnoreCase("")) && !(pBitRate.equalsIgnoreCase("0"))) {
				try {
					long bitRate = Long.parseLong(newBitRate);
					
					// This uses integer division by 1024, so 128000 becomes "125kbps". A value of
					// exactly 1024 or less stays in bps, for example "1024bps".
					if (bitRate > 1024) {
						bitRate /= 1024;
						newBitRate = bitRate + "kbps";
					}
					else {
						newBitRate += "bps";
					}
				}
				catch (Exception ex) {
				
				}
			}
			
			String newDuration = pDuration;
			
			// Duration arrives in milliseconds. Non-numeric text leaves newDuration as the raw
			// string.
			if (!(pDuration.equalsIgnoreCase("Unknown")) && !(pDuration.equalsIgnoreCase("")) && !(pDuration.equalsIgnoreCase("0"))) {
				try {
					double length = Long.parseLong(newDuration);
				
					if (length != 0) {
						length /= 1000;		// Convert the length from milliseconds to seconds
					}
				
					// Anything of 60 seconds or less is shown as plain seconds, so exactly 60000
					// ms reads "60 seconds".
					if (length > 60) {
						// This splits whole minutes from the fractional remainder. For example,
						// 150000 ms is 150 s, which is 2.5 minutes, giving "2:30 minutes". Seconds
						// are truncated, not rounded, and padded to two digits.
						long lengthMinutes = (long)(length / 60);
						double lengthSeconds = (length / 60) - lengthMinutes;
						long seconds = (long)(lengthSeconds * 60);
						DecimalFormat floatFormat = new DecimalFormat("00");
					
						newDuration = lengthMinutes + ":";
					
						if (seconds != 0) {
							newDuration += floatFormat.format(seconds);
						}
						else {
							newDuration += "00";
						}
					
						newDuration += " minutes";
					}
					else {
						newDuration = (long)length + " seconds";
					}
				
				}
				catch (Exception ex) {
					
				}

			}
			
			String fileSize = "";
			
			// A negative size leaves fileSize empty, which selects the item list below that has no
			// "File Size" row.
			if (pFileSize >= 0) {
				try {
					DecimalFormat floatFormat = new DecimalFormat("#.##");
					Float newSize = (float)pFileSize;
					
					if (newSize != 0) {
						// Each unit step divides by 1024, and the result is shown with up to two
						// decimals. For example, 5242880 becomes 5120, then 5, giving "5MB". 500
						// gives "500B". There is no unit above MB.
						if (newSize > 1024) {
							newSize /= 1024;
							
							if (newSize > 1024) {
								newSize /= 1024;
								fileSize = floatFormat.format(newSize) + "MB";
							}
							else {
								fileSize = floatFormat.format(newSize) + "KB";
							}
						}
						else {
							fileSize = floatFormat.format(newSize) + "B";
						}
					}
					else {
						fileSize = floatFormat.format(newSize) + "B";
					}
				}
				catch (Exception ex) {
					
				}
			}

			// Network entries carry extra details in their name. These are stripped first, and FTP
			// delimiters are removed afterwards, because the FTP check runs on the
			// already-stripped name.
			if (SongLoader.isNetworkSong(pCurrentFileName)) {
				pCurrentFileName = RemoteNetworkUtils.removeDetails(pCurrentFileName);
				
				if (SongLoader.isFTPSong(pCurrentFileName)) {
					pCurrentFileName = RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(pCurrentFileName));
				}
			}
			
			// Both lists keep the same order. The only difference is whether the "File Size" row
			// appears.
			if (fileSize == "") {
				builder.setItems(new String[]{"File: " + pCurrentFileName, "Title: " + pCurrentTitle, "Artist: " + pCurrentArtist, "Album: " + pCurrentAlbum, "Album Artist: " + pAlbumArtist, "Composer: " + pComposer, "Writer: " + pWriter, "Genre: " + pGenre, "Year: " + pYear, "Track Number: " + pTrackNumber , "Disc Number: " + pDiscNumber, "Duration: " + newDuration, "Avg Bit Rate: " + newBitRate, "File Author Date: " + pDate}, null);
			}
			else {
				builder.setItems(new String[]{"File: " + pCurrentFileName, "Title: " + pCurrentTitle, "Artist: " + pCurrentArtist, "Album: " + pCurrentAlbum, "Album Artist: " + pAlbumArtist, "Composer: " + pComposer, "Writer: " + pWriter, "Genre: " + pGenre, "Year: " + pYear, "Track Number: " + pTrackNumber , "Disc Number: " + pDiscNumber, "Duration: " + newDuration, "Avg Bit Rate: " + newBitRate, "File Size: " + fileSize, "File Author Date: " + pDate}, null);
			}

			AlertDialog extTagsDialog = builder.create();

			// The key listener is attached to each dialog so player control keys keep working
			// while it is open.
			extTagsDialog.setOnKeyListener(new PlayerControlKeyListener(extTagsDialog));
			
			extTagsDialog.show();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showExtendedTagsDialog");
		}
	}
	
	/**
	 * Offers LAN or FTP. Picking one saves the choice, resets the remote browsing state and shows
	 * the "touch to discover" prompt again.
	 */
	public void showNetworkModeDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Network Mode.");
			builder.setCancelable(true);

			final ImageButton btnNetworkMode = (ImageButton)findViewById(R.id.btnNetworkMode);
			final String[] modesAvailable = {"LAN", "FTP"};
			
			builder.setItems(modesAvailable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
					try {
						if (pSelectedIndex >= 0) {
							if ((pSelectedIndex == 0) || (pSelectedIndex == 1)) {
								try {
									if (pSelectedIndex == 0) {
										mFTPNetworkMode = false;
									}
									else {
										mFTPNetworkMode = true;
									}
									
									// The mode is saved before the UI updates, so the choice
									// persists even if a later step throws.
									NAPPreferences.setFTPNetworkMode(mContext, mFTPNetworkMode);
									populateAddressSuggestions();
									// Remote paths from the previous mode are meaningless in the
									// new one, so they are cleared before any new browsing starts.
									mPreviousRemoteFolder = "";
									mPreviousRemotePath = "";
									
									if (mNetworkBusy != null) {
										// 8 is View.GONE and 0 is View.VISIBLE. The network busy
										// indicator is hidden because any pending operation
										// belongs to the old mode.
										mNetworkBusy.setVisibility(8);
									}

									if (mFTPNetworkMode) {
										btnNetworkMode.setImageDrawable(SkinManager.getFTPMode());
										mtxtIPAddress.setHint(R.string.ftp_hint);
										mtxtIPAddress.setHint(R.string.ftp_hint);
										
										mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp);
										
										// Switching mode always drops the connected state. The
										// user has to discover or connect again.
										mNetworkConnected = false;
									}
									else {
										btnNetworkMode.setImageDrawable(SkinManager.getLANMode());
										mtxtIPAddress.setHint(R.string.lan_hint);
										
										mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
										
										mNetworkConnected = false;
									}

									if (mFTPArrayAdapter != null) {
										// The FTP session is told to disconnect before its adapter
										// is cleared, so no listing from it is shown after the
										// switch.
										if (mRemoteNetwork != null) {
											mRemoteNetwork.ftpStartDisconnect(FTPArrayAdapter.mRootPath);
										}

										mFTPArrayAdapter.clear();
										mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
										
										if (mllTouchToDiscoverNetwork != null) {
											mllTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mtxtTouchToDiscoverNetwork != null) {
											mtxtTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mbtnAddSongsNetwork != null) {
											mbtnAddSongsNetwork.setVisibility(8);
										}
										
										if (mbtnDownloadNetwork != null) {
											mbtnDownloadNetwork.setVisibility(8);
										}
										
									}
									
									// When both adapters exist, the LAN adapter is applied last,
									// so it ends up as the list's adapter.
									if (mLANArrayAdapter != null) {
										mLANArrayAdapter.clear();
										mlstRemoteFiles.setAdapter(mLANArrayAdapter);
										
										if (mllTouchToDiscoverNetwork != null) {
											mllTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mtxtTouchToDiscoverNetwork != null) {
											mtxtTouchToDiscoverNetwork.setVisibility(0);
										}
										
										if (mbtnAddSongsNetwork != null) {
											mbtnAddSongsNetwork.setVisibility(8);
										}
										
										if (mbtnDownloadNetwork != null) {
											mbtnDownloadNetwork.setVisibility(8);
										}
									}
									
									// Favourites mode is turned off on every mode switch, and the
									// icon is refreshed to match.
									mFavouritesMode = false;
									
									setFavouritesIcon();
									
									btnNetworkMode.performHapticFeedback(3);
								}
								catch (Exception ex) {
									showErrorDialog(ex, "btnNetworkMode - onClick");
								}
							}
							else if (pSelectedIndex == 2) {
								Intent webBrowserIntent = new Intent(mContext, WebBrowserActivity.class);
								
								webBrowserIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
								
								if (mPlaylistArrayAdapter != null) {
									webBrowserIntent.putExtra("RECEIVE_CURRENT_PLAYLIST_SONG_COUNT", PlaylistArrayAdapter.mSongCount);
								}
								
								startActivityForResult(webBrowserIntent, 26);
							}
						}
					}
					catch (Exception ex) {
						showErrorDialog(ex, "showNetworkModeDialog");
					}
				}
			});

			AlertDialog networkModeDialog = builder.create();

			networkModeDialog.setOnKeyListener(new PlayerControlKeyListener(networkModeDialog));
			
			networkModeDialog.show();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showNetworkModeDialog");
		}
	}
	
	/**
	 * Shows the playlist's file name, the number of items currently loaded, the total song count
	 * and its path.
	 */
	public void showPlaylistDetailsDialog() {
		try {
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			
			builder.setTitle("Playlist Details.");
			builder.setCancelable(true);
			
			String playlistPath;
			String tempPath;
			String playlistName;
			int currentSongCount = 0;
			int totalSongCount = 0;
			
			// Without an adapter, both counts stay at 0.
			if (mPlaylistArrayAdapter != null) {
				currentSongCount = mPlaylistArrayAdapter.getCount();
				totalSongCount = PlaylistArrayAdapter.mSongCount;
			}
			
			// "DEFAULT" marks the internal database playlist rather than a file on disk.
			if ((mPlaylistPath != null) && mPlaylistPath.equalsIgnoreCase("DEFAULT")) {
				playlistPath = "[Internal Database]";
				playlistName = "Current Playlist";
			}
			else if (mPlaylistPath != null) {
				tempPath = mPlaylistPath;
				int lastDir = tempPath.lastIndexOf("/");
				
				// The name is whatever follows the last "/", so "/music/mix.m3u" gives "mix.m3u".
				// A path with no "/" or ending in "/" shows the whole path as the name.
				if ((lastDir != -1) && (lastDir + 1) < tempPath.length()) {
					playlistPath = mPlaylistPath;
					playlistName = tempPath.substring(lastDir + 1);
				}
				else {
					playlistPath = mPlaylistPath;
					playlistName = mPlaylistPath;
				}
			}
			else {
				// A null path is reset to "DEFAULT", so later callers see the internal playlist.
				mPlaylistPath = "DEFAULT";
				playlistPath = "[Internal Database]";
				playlistName = "Current Playlist";
			}
			
			builder.setItems(new String[]{"File Name: " + playlistName, "Current Number of Items: " + currentSongCount, "Total Number of Songs: " + totalSongCount, "Path: " + playlistPath}, null);
			AlertDialog playlistDetailsDialog = builder.create();
			
			playlistDetailsDialog.setOnKeyListener(new PlayerControlKeyListener(playlistDetailsDialog));
			
			playlistDetailsDialog.show();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showPlaylistDetailsDialog");
		}
	}
	
	/**
	 * Only opens when a song is loaded. Queries are built from the text currently shown in the
	 * song title, artist and album views.
	 */
	public void showCurrentSongInternetSearchDialog() {
		try {
			if (mHasCurrentSong) {
				AlertDialog.Builder builder;
				
				builder = new AlertDialog.Builder(this);
				
				builder.setTitle("Search Internet For...");
				builder.setCancelable(true);
				
				final LinkedList<String> lstItems = new LinkedList<String>();


				
				lstItems.add("Artist.");
				lstItems.add("Album.");
					lstItems.add("Song.");
					lstItems.add("Song Lyrics.");
					

				builder.setItems((String[])lstItems.toArray(new String[lstItems.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pSelectedIndex) {
						try {
							// The selected entry is matched by its label text rather than its
							// position, so the labels here must stay identical to the ones added
							// above.
							if (pSelectedIndex >= 0 && pSelectedIndex < lstItems.size()) {
								Intent search = new Intent(Intent.ACTION_WEB_SEARCH);

							if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Artist.")) {
								search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString());
							}
							else if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Album.")) {
									// The artist is prefixed to album and song queries to narrow
									// the search results.
									search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString() + " " + mtxtCurrentSongAlbum.getText().toString());
							}
							else if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Song.")) {
								search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString() + " " + mtxtCurrentSongTitle.getText().toString());
							}
							else if ((lstItems.get(pSelectedIndex)).equalsIgnoreCase("Song Lyrics.")) {
								search.putExtra(SearchManager.QUERY, mtxtCurrentSongArtist.getText().toString() + " " + mtxtCurrentSongTitle.getText().toString() + " lyrics");
							}
							
							startActivity(search);
							}
						}
						catch (Exception ex) {
							showErrorDialog(ex, "showCurrentSongInternetSearchDialog");
						}
					}
				});
			
				AlertDialog searchDialog = builder.create();
			
				searchDialog.setOnKeyListener(new PlayerControlKeyListener(searchDialog));
			
				searchDialog.show();
				}
		}
		catch (Exception ex) {
			showErrorDialog(ex, "showCurrentSongInternetSearchDialog");
		}
	}
}
