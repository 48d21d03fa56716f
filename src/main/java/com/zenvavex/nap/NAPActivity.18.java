package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class NAPActivity extends ActionBarActivity {
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private boolean mCurrentSongPlaying = false;
	private boolean mHasCurrentSong = false;
	private String mCurrentAlbumArtPath = "NO_ARTWORK";
	private boolean mShowAlbumArtDialogOnload = false;
	private boolean mRequireSeekAcknowledge = false;
	private boolean mProgressBarBeingUsed = false;
	private boolean mMovingPlaylistEntry = false;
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
	private TextView mtxtBuffering = null;
	private TextView mtxtCurrentPosition = null;
	private ListView mlstPlaylist = null;
	private VisualizerView mVisualizerView = null;

	/**
	 * Switch Playlist Selection Mode to Multi and Normal
	 * 
	 */
	public void processMultiSelect() {
		try {
			if (PlaylistArrayAdapter.mMultiSelectMode) {
				NAPPreferences.setPlaylistSelectionMode(mContext, false);
				PlaylistArrayAdapter.mMultiSelectMode = false;

				if (mlstPlaylist != null) {
					mlstPlaylist.invalidateViews();
				}
			} else {
				NAPPreferences.setPlaylistSelectionMode(mContext, true);
				PlaylistArrayAdapter.mMultiSelectMode = true;

				for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
					// When entering multi-select, only the current single selection is kept, so
					// the mode starts from one highlighted row.
					if (i != PlaylistArrayAdapter.mSelectedIndex) {
						PlaylistArrayAdapter.mArrSelected[i] = false;
					}
				}
			}

			updateAvailablePlaylistButtons();
		} catch (Exception e) {
			showErrorDialog(e, "processMultiSelect");
		}
	}

	/**
	 * Cancels a pending playlist move when nothing is selected
	 * 
	 */
	public void updateAvailablePlaylistButtons() {
		try {
			if (PlaylistArrayAdapter.mMultiSelectMode) {
				int numSelected = 0;

				for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
					if (PlaylistArrayAdapter.mArrSelected[i]) {
						numSelected++;
					}
				}

				// If nothing is selected,
				// nothing to move therefore movement process should be canceled
				if (numSelected <= 0) {
					mMovingPlaylistEntry = false;
				}
				// In multi-select mode the single-selection check below does not apply.
				return;
			} else {
				// With no single selection, there is nothing to move either.
				if (PlaylistArrayAdapter.mSelectedIndex == -1) {
					mMovingPlaylistEntry = false;
				}
			}
		} catch (Exception e) {
			showErrorDialog(e, "updateAvailablePlaylistButtons");
		}
	}

	/**
	 * Update Selected Index Object Information with New Index,
	 * or move the selected songs to the given index if pProcessMove is true and a move is pending
	 * 
	 * @param pIndex New Currently Selected Index
	 * @param pProcessMove Allow move song parameter
	 * @param pAllowDeselect Allow unselecting an already selected index
	 * 
	 */
	public void updatePlaylistSelected(int pIndex, boolean pProcessMove, boolean pAllowDeselect) {
		try {
			if (mPlaylistArrayAdapter != null) {
				// The view position is converted to the real playlist index first, so the -1 check
				// and all array indexing use the converted value.
				pIndex = mPlaylistArrayAdapter.getRealPlaylistIndex(pIndex);
			}

			if (pProcessMove && mMovingPlaylistEntry && pIndex != -1) {
				// A pending move is used up by a single drop, even if the service start is skipped
				// because mContext is null.
				mMovingPlaylistEntry = false;

				if (PlaylistArrayAdapter.mMultiSelectMode) {
					List<Integer> lstSelectedIndex = new LinkedList<Integer>();
					int adjustSelectedPositions = 0;
					int adjustForwardOffset = 1;
					int i = 0;

					// Record the original indexes in ascending order before the flags are cleared.
					// The service receives these pre-move positions.
					for (i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
						if (PlaylistArrayAdapter.mArrSelected[i]) {
							lstSelectedIndex.add(i);
						}

						if (PlaylistArrayAdapter.mArrSelected[i] && i <= pIndex) {
							adjustSelectedPositions++;
							adjustForwardOffset = 0;
						}
					}

					// Clear every flag first, so the old positions don't stay highlighted next to
					// the new ones.
					for (i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
						PlaylistArrayAdapter.mArrSelected[i] = false;
					}

					int reselectStart = pIndex;

					if (pIndex == (PlaylistArrayAdapter.mArrSelected.length - 1)) {
						// A drop on the last row pins the block to the tail of the list. For
						// example, 10 rows with 3 selected reselects rows 7..9.
						reselectStart = PlaylistArrayAdapter.mArrSelected.length - lstSelectedIndex.size();
					} else {
						// Shift the target so the moved block lands where the user dropped it.
						// adjustSelectedPositions counts selected rows at or before the target,
						// since those rows leave the list ahead of it. adjustForwardOffset is 1
						// only when every selected row lies after the target. Example with 10
						// rows, rows {2,3} selected and target 5: adjust=2 and offset=0, so the
						// start is 5-1-0=4 and rows 4..5 get reselected. With rows {7,8} selected
						// and target 2: adjust=0 and offset=1, so the start is 2+1-1=2 and rows
						// 2..3 get reselected.
						reselectStart = reselectStart - (adjustSelectedPositions - 1) - adjustForwardOffset;
					}

					// The end bound mirrors the start formula, so the loop marks exactly
					// lstSelectedIndex.size() rows.
					for (i = reselectStart; i < (lstSelectedIndex.size() + pIndex - adjustSelectedPositions) + 1 - adjustForwardOffset; i++) {
						// Guards against the computed range running past the array end near the
						// tail.
						if (i < PlaylistArrayAdapter.mArrSelected.length)
							PlaylistArrayAdapter.mArrSelected[i] = true;
					}
					// The intent extra takes a primitive int array, so the list is copied into
					// one.
					int[] arrTemp = new int[lstSelectedIndex.size()];

					for (i = 0; i < lstSelectedIndex.size(); i++) {
						arrTemp[i] = lstSelectedIndex.get(i);
					}

					Intent newIntent = new Intent(NAPActivity.mContext, PlayerManager.class);
					newIntent.setAction("MOVE_MULTI_SONG");
					newIntent.putExtra("MOVE_MULTI_SONG", arrTemp);
					newIntent.putExtra("TARGET_INDEX", pIndex);

					if (mContext != null) {
						mContext.startService(newIntent);
					}
				} else {
					Intent newIntent = new Intent(NAPActivity.mContext, PlayerManager.class);
					newIntent.setAction("MOVE_SONG");
					newIntent.putExtra("MOVE_SONG", PlaylistArrayAdapter.mSelectedIndex);
					newIntent.putExtra("TARGET_INDEX", pIndex);

					if (mContext != null) {
						mContext.startService(newIntent);
					}

					// Keep the now-playing marker attached to the song being moved. Otherwise the
					// marker would stay on whatever song slides into the old slot.
					if (PlaylistArrayAdapter.mSelectedIndex == PlaylistArrayAdapter.mPlayingIndex) {
						PlaylistArrayAdapter.mPlayingIndex = pIndex;
					}

					// The single selection follows the moved song to its new position.
					PlaylistArrayAdapter.mSelectedIndex = pIndex;
				}
			} else {
				// A tap on an already selected row toggles it off, but only when the caller allows
				// deselecting.
				if (pAllowDeselect && pIndex >= 0 && pIndex < PlaylistArrayAdapter.mArrSelected.length && PlaylistArrayAdapter.mArrSelected[pIndex]) {
					PlaylistArrayAdapter.mArrSelected[pIndex] = false;
				} else if (pIndex >= 0 && pIndex < PlaylistArrayAdapter.mArrSelected.length) {
					PlaylistArrayAdapter.mArrSelected[pIndex] = true;

					// In single-select mode, selecting one row clears every other row.
					if (!PlaylistArrayAdapter.mMultiSelectMode) {
						for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
							if (i != pIndex && PlaylistArrayAdapter.mArrSelected[i]) {
								PlaylistArrayAdapter.mArrSelected[i] = false;
							}
						}
					}
				} else if (pIndex == -1) {
					for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++) {
						PlaylistArrayAdapter.mArrSelected[i] = false;
					}
				}

				// mSelectedIndex becomes -1 when the current selection is tapped again with
				// deselect allowed, or when -1 is passed in. Otherwise it follows pIndex.
				if ((pAllowDeselect && PlaylistArrayAdapter.mSelectedIndex == pIndex) || pIndex == -1) {
					PlaylistArrayAdapter.mSelectedIndex = -1;
				} else {
					PlaylistArrayAdapter.mSelectedIndex = pIndex;
				}
			}

			updateAvailablePlaylistButtons();
		} catch (Exception e) {
			showErrorDialog(e, "updatePlaylistSelected");
		}
	}

	/**
	 * Wrapper Method for Updating Progress Bar of Currently Playing Song
	 * 
	 * @param pMaxProgress Length of Whole Song
	 * @param pCurrentProgress Current Progress of Playing Song
	 * @param pSeekEnabled Update Current Seek Availability on Progress Bar
	 * 
	 */
	public void updateCurrentProgress(int pMaxProgress, int pCurrentProgress, boolean pSeekEnabled) {
		if (mProgressBar != null) {
			mProgressBar.setEnabled(pSeekEnabled);
		}

		updateCurrentProgress(pMaxProgress, pCurrentProgress);
	}

	/**
	 * Method for Updating Progress Bar of Currently Playing Song
	 * 
	 * @param pMaxProgress Length of Whole Song
	 * @param pCurrentProgress Current Progress of Playing Song
	 * 
	 */
	public void updateCurrentProgress(int pMaxProgress, int pCurrentProgress) {
		try {
			// Negative values, or a position past the end, leave the bar untouched. The text
			// fields are still updated.
			if (mProgressBar != null && pMaxProgress >= 0 && pCurrentProgress >= 0 && pCurrentProgress <= pMaxProgress) {
				// Skip the update while the user is dragging the bar, so the player's position
				// does not fight the thumb.
				if (!mProgressBarBeingUsed) {
					// A max of 0 is raised to 1, so the bar always has a nonzero range. The raised
					// value also reaches the length text below, which then prints "0:00".
					if (pMaxProgress == 0) {
						pMaxProgress++;
					}

					// The bar is only written when the value differs, which avoids redundant
					// redraws on every tick.
					if (mProgressBar.getMax() != pMaxProgress) {
						mProgressBar.setMax(pMaxProgress);
					}

					if (mProgressBar.getProgress() != pCurrentProgress) {
						mProgressBar.setProgress(pCurrentProgress);
					}
				}
			}

			if (mtxtSongLength != null) {
				if (pMaxProgress != 0) {
					// Times are in milliseconds. For example, 185000 ms is 3.083 minutes, giving 3
					// whole minutes, and 0.083*60 gives 5 seconds, shown as "3:05". The (int)
					// casts truncate, so partial seconds never round up.
					float minutesDecimal = (pMaxProgress / 1000.0f) / 60.0f;
					int minutesWhole = (int) ((pMaxProgress / 1000.0f) / 60.0f);
					float secondsDecimal = minutesDecimal - minutesWhole;
					int seconds = (int) (60.0f * secondsDecimal);
					String strTemp = minutesWhole + ":" + String.format("%02d", seconds);

					// The text is only set when it changes.
					if (!mtxtSongLength.getText().toString().equals(strTemp)) {
						mtxtSongLength.setText(strTemp);
					}
				} else {
					mtxtSongLength.setText("0:00");
				}
			}

			if (mtxtCurrentPosition != null) {
				float minutesDecimal = (pCurrentProgress / 1000.0f) / 60.0f;
				int minutesWhole = (int) ((pCurrentProgress / 1000.0f) / 60.0f);
				float secondsDecimal = minutesDecimal - minutesWhole;
				int seconds = (int) (60.0f * secondsDecimal);
				String strTemp = minutesWhole + ":" + String.format("%02d", seconds);

				if (!mtxtCurrentPosition.getText().toString().equals(strTemp)) {
					mtxtCurrentPosition.setText(strTemp);
				}
			}
		} catch (Exception e) {
			showErrorDialog(e, "updateCurrentProgress");
		}
	}

	/**
	 * Method for Updating Current State Information of Playing Song.
	 * 
	 * @param pState Player state: 3 is playing, 4 is paused, anything else means no current song
	 * 
	 */
	public void updateCurrentSongState(int pState) {
		try {
			if (pState == 3) {
				if (mbtnPlaySong != null) {
					// The background is swapped only when it differs from the target drawable, so
					// repeated state updates do not reset it.
					if (!mbtnPlaySong.getBackground().equals(SkinManager.getPause())) {
						mbtnPlaySong.setBackgroundDrawable(SkinManager.getPause());
					}
				}

				mCurrentSongPlaying = true;
				mHasCurrentSong = true;
			} else if (pState == 4) {
				if (mbtnPlaySong != null) {
					if (!mbtnPlaySong.getBackground().equals(SkinManager.getPlay())) {
						mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
					}
				}

				mCurrentSongPlaying = false;
				mHasCurrentSong = true;

				// Paused and stopped states post a visualizer refresh onto the view's UI thread.
				// The playing state does not post one.
				if (mVisualizerView != null) {
					mVisualizerView.post(updateVisualizerOnUI);
				}
			} else {
				if (mbtnPlaySong != null) {
					if (!mbtnPlaySong.getBackground().equals(SkinManager.getPlay())) {
						mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
					}
				}

				mCurrentSongPlaying = false;
				mHasCurrentSong = false;

				if (mVisualizerView != null) {
					mVisualizerView.post(updateVisualizerOnUI);
				}
			}

			// The options menu depends on mCurrentSongPlaying and mHasCurrentSong, so it is
			// refreshed after they change.
			refreshOptionsMenu();
		} catch (Exception e) {
			showErrorDialog(e, "updateCurrentSongState");
		}
	}

	/**
	 * Method for Load Album Artwork of the Song. Uses the bitmap cache when the artwork is already cached,
	 * and falls back to the default artwork when nothing could be loaded.
	 * 
	 * @param pAlbumArt Album Artwork Path
	 * 
	 */
	public void loadAlbumArtwork(String pAlbumArt) {
		boolean loadedArt = false;

		try {
			if (NAPActivity.mContext == null) {
				return;
			} else if (pAlbumArt != "" && !pAlbumArt.equalsIgnoreCase("")) {
				Bitmap tempCache = CachedBitmap.getBitmap(pAlbumArt);

				if (tempCache != null) {
					// An identical cached path skips setImageBitmap. loadedArt is still set, so
					// the path is kept below.
					if (!pAlbumArt.equals(mCurrentAlbumArtPath)) {
						mivCurrentSongAlbumArt.setImageBitmap(tempCache);
					}

					loadedArt = true;
				} else if (pAlbumArt.toLowerCase(NAPPreferences.LOCALE).startsWith("content://")) {
					InputStream stmBitmapFile = NAPActivity.mContext.getContentResolver().openInputStream(Uri.parse(pAlbumArt));
					if (stmBitmapFile != null) {
						Bitmap newBitmap = BitmapFactory.decodeStream(stmBitmapFile);

						if (newBitmap != null) {
							// Decoded bitmaps are cached under their path, so the next call for
							// the same song takes the cache branch.
							CachedBitmap.addBitmap(pAlbumArt, newBitmap);
							mivCurrentSongAlbumArt.setImageBitmap(newBitmap);
							loadedArt = true;
						}

						stmBitmapFile.close();
					}
				} else {
					byte[] arrAlbumArt = SongTags.GetRawAlbumArt(pAlbumArt);

					if (arrAlbumArt != null) {
						Bitmap newBitmap = null;
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inPurgeable = true;

						// First pass only reads the dimensions to pick a sample size
						bitmapOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);

						// Dimensions of -1 mean the bytes could not be parsed as an image, so the
						// full decode is skipped.
						if (bitmapOptions.outHeight != -1 && bitmapOptions.outWidth != -1) {
							bitmapOptions.inSampleSize = FileUtils.calculateInSampleSize(bitmapOptions, 256, 256);
							bitmapOptions.inJustDecodeBounds = false;
							newBitmap = BitmapFactory.decodeByteArray(arrAlbumArt, 0, arrAlbumArt.length, bitmapOptions);
						}

						if (newBitmap != null) {
							CachedBitmap.addBitmap(pAlbumArt, newBitmap);
							mivCurrentSongAlbumArt.setImageBitmap(newBitmap);
							loadedArt = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures fall through to the default artwork below
		}

		try {
			if (!loadedArt) {
				// The default artwork is applied only when switching away from a real artwork, not
				// on every failed load.
				if (mCurrentAlbumArtPath != "NO_ARTWORK") {
					mCurrentAlbumArtPath = "NO_ARTWORK";
					mivCurrentSongAlbumArt.setImageDrawable(SkinManager.getDefaultArtwork());
				}
			} else {
				// A recorded path lets later calls skip re-setting the same image.
				mCurrentAlbumArtPath = pAlbumArt;
			}

			// A dialog request made before the artwork was ready is served once, here, after the
			// image is resolved.
			if (mShowAlbumArtDialogOnload) {
				mShowAlbumArtDialogOnload = false;

				if (mivCurrentSongAlbumArt != null) {
					// With no artwork, the dialog shows the widget default artwork rather than the
					// view's drawable.
					if (!mCurrentAlbumArtPath.equalsIgnoreCase("NO_ARTWORK")) {
						showAlbumArtDialog(mivCurrentSongAlbumArt.getDrawable());
					} else {
						showAlbumArtDialog(new BitmapDrawable(SkinManager.getWidgetDefaultArtwork()));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method for Load Current Playing Song Information such as Artist, Album, Title, Song Length, Current Position and so on.
	 * 
	 * @param pFileName Name of File
	 * @param pArtist Name of Artist
	 * @param pAlbum Name of Album
	 * @param pTitle Name of Title
	 * @param pAlbumArt Song Album Artwork Path
	 * @param pCurrentProgressMax Progress Max of Current Song
	 * @param pCurrentProgress Progress of Current Song Position
	 * @param pSongIndex Index of Song. Index of playlist of the song
	 * @param pSongState Current Player Status
	 * 
	 */
	public void updateCurrentSong(String pFileName, String pArtist, String pAlbum, String pTitle, String pAlbumArt, int pCurrentProgressMax, int pCurrentProgress, int pSongIndex, int pSongState) {
		try {
			// Each new song update clears any pending seek acknowledgement.
			mRequireSeekAcknowledge = false;

			// An empty file name together with index -1 means there is no current song. The whole
			// panel is reset to its idle state.
			if (pFileName.equalsIgnoreCase("") && pSongIndex == -1) {
				PlaylistArrayAdapter.mPlayingIndex = -1;

				if (mlstPlaylist != null) {
					mlstPlaylist.invalidateViews();
				}

				if (mtxtBuffering != null) {
					mtxtBuffering.setAnimation(null);
					mtxtBuffering.setVisibility(View.GONE);
				}

				if (mtxtCurrentSong != null) {
					mtxtCurrentSong.setText("Select a Song.");
				}

				if (mtxtCurrentSongTitle != null) {
					mtxtCurrentSongTitle.setText("");
				}

				if (mtxtCurrentSongArtist != null) {
					mtxtCurrentSongArtist.setText("");
				}

				if (mtxtCurrentSongAlbum != null) {
					mtxtCurrentSongAlbum.setText("");
				}

				if (mivCurrentSongAlbumArt != null) {
					mivCurrentSongAlbumArt.setImageDrawable(SkinManager.getDefaultArtwork());
					// The path is reset together with the image, so a later loadAlbumArtwork for
					// any real path will set it again.
					mCurrentAlbumArtPath = "NO_ARTWORK";
				}

				if (mbtnFastForward != null) {
					mbtnFastForward.setEnabled(false);
				}

				if (mbtnRewind != null) {
					mbtnRewind.setEnabled(false);
				}

				if (mProgressBar != null) {
					// A max of 1 matches the zero-length rule in updateCurrentProgress.
					mProgressBar.setMax(1);
					mProgressBar.setProgress(0);
				}

				if (mtxtSongLength != null) {
					mtxtSongLength.setText("0:00");
				}

				if (mtxtCurrentPosition != null) {
					mtxtCurrentPosition.setText("0:00");
				}

				// A pending album art dialog is dropped when no song remains.
				mShowAlbumArtDialogOnload = false;
				ImageButton btnTags = (ImageButton) findViewById(R.id.btnTags);

				if (btnTags != null) {
					btnTags.setVisibility(View.GONE);
				}
			} else {
				// The list is only invalidated when the playing row actually changes.
				if (PlaylistArrayAdapter.mPlayingIndex != pSongIndex) {
					PlaylistArrayAdapter.mPlayingIndex = pSongIndex;

					if (mlstPlaylist != null) {
						mlstPlaylist.invalidateViews();
					}
				}

				if (mtxtCurrentSong != null) {
					if (!mtxtCurrentSong.getText().toString().equals(pFileName)) {
						mtxtCurrentSong.setText(pFileName);
						mtxtCurrentSong.setHighlightColor(Color.WHITE);
					}

					// Focus and selection let the file name text scroll as a marquee if it is
					// configured that way.
					mtxtCurrentSong.requestFocus();
					mtxtCurrentSong.setSelected(true);
				}

				if (mtxtCurrentSongTitle != null) {
					if (!mtxtCurrentSongTitle.getText().toString().equals(pTitle)) {
						mtxtCurrentSongTitle.setText(pTitle);
						mtxtCurrentSongTitle.setHighlightColor(Color.WHITE);
					}
				}

				if (mtxtCurrentSongArtist != null) {
					if (!mtxtCurrentSongArtist.getText().toString().equals(pArtist)) {
						mtxtCurrentSongArtist.setText(pArtist);
						mtxtCurrentSongArtist.setHighlightColor(Color.WHITE);
					}
				}

				if (mtxtCurrentSongAlbum != null) {
					if (!mtxtCurrentSongAlbum.getText().toString().equals(pAlbum)) {
						mtxtCurrentSongAlbum.setText(pAlbum);
						mtxtCurrentSongAlbum.setHighlightColor(Color.WHITE);
					}
				}

				if (mbtnFastForward != null) {
					if (!mbtnFastForward.isEnabled()) {
						mbtnFastForward.setEnabled(true);
					}
				}

				if (mbtnRewind != null) {
					if (!mbtnRewind.isEnabled()) {
						mbtnRewind.setEnabled(true);
					}
				}

				// The progress update runs before the artwork load. The artwork load may open the
				// album art dialog.
				updateCurrentProgress(pCurrentProgressMax, pCurrentProgress);
				loadAlbumArtwork(pAlbumArt);

				ImageButton btnTags = (ImageButton) findViewById(R.id.btnTags);

				if (btnTags != null) {
					if (btnTags.getVisibility() != View.VISIBLE) {
						btnTags.setVisibility(View.VISIBLE);
					}
				}
			}

			// The song state is applied last, after all fields and artwork are set, so the play
			// button and menu reflect the final state.
			updateCurrentSongState(pSongState);
		} catch (Exception e) {
			NAPActivity.showErrorDialog(e, "updateCurrentSong");
		}
	}
}
