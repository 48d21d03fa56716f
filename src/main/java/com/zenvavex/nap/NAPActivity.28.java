package com.zenvavex.nap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.Toast;
import it.sauronsoftware.ftp4j.FTPFile;
import jcifs.smb.SmbFile;

public class NAPActivity extends ActionBarActivity {
	//member vars
	private static boolean mFTPNetworkMode = false;
	
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	
	private static Context mContext = null;
	private boolean mHasCurrentSong = false;
	private boolean mPlaylistMoveToPlayingOnLoad = true;
	private boolean mNetworkConnected = false;
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int mNavigationMode = 1;
	
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;

	private ListView mlstPlaylist = null;
	private ListView mlstRemoteFiles = null;
	private AutoCompleteTextView mtxtFilterPlaylist = null;
	
	/***********************************************************************************
	 * Dialog Definitions
	 **********************************************************************************/
	public void showConfirmTransferExitDialog(){
		// Any exception while building or showing the dialog is reported through showErrorDialog
		// instead of crashing the activity. The other dialogs here follow the same pattern.
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Exiting the App will interrupt the current transfer, do you still want to proceed?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// finish is called before the dialog is cancelled, so choosing Yes
							// leaves the activity and interrupts the running transfer.
							finish();
							dialog.cancel();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog confirmExit = builder.create();
			// Key presses on this dialog go to PlayerControlKeyListener, so hardware player keys
			// keep working while the dialog is open. The other dialogs below do the same.
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showConfirmTransferExitDialog");
		}
	}
	
	public void showScrollPlaylistToDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Scroll Playlist To..");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Current Song", "Top", "Middle", "Bottom"},
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pSelectedIndex) {
					try{
						if(pSelectedIndex == 0){
							if(mlstPlaylist != null && mPlaylistArrayAdapter != null){
								// Offers a navigation switch only when a current song exists but
								// is not in the loaded playlist (playing index -1) and the mode is
								// neither 1 nor 6; the service is asked to load it, and the flag
								// makes the list jump to it once loaded.
								if(mHasCurrentSong && PlaylistArrayAdapter.mPlayingIndex == -1 && mNavigationMode != 1 && mNavigationMode != 6){
									if(mContext != null){
										mPlaylistMoveToPlayingOnLoad = true;
										Intent switchIntent = new Intent(mContext, PlayerManager.class);
										switchIntent.setAction("REQUEST_SWITCH_NAVIGATION_TO_CURRENT_SONG");
										mContext.startService(switchIntent);
									}
								}else if(PlaylistArrayAdapter.mPlayingIndex < mPlaylistArrayAdapter.getOriginalCount() && PlaylistArrayAdapter.mPlayingIndex >= 0 && PlaylistArrayAdapter.mPlayingIndex != -1){
									// Clears the filter box so its text agrees with the empty
									// filter applied below.
									if(mtxtFilterPlaylist != null)
										mtxtFilterPlaylist.setText("");
									
									// The selection is set in the filter callback because
									// filtering is asynchronous; calling setSelection right away
									// would index into the still-filtered list.
									mPlaylistArrayAdapter.getFilter().filter("", new Filter.FilterListener() {
									    public void onFilterComplete(int count) {
											if(mlstPlaylist != null)
												mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
									    }
									});
								}else
									showDialog("Unable to scroll to current song because there is no current song.", "Unable to Scroll");
							}
						}else if(pSelectedIndex == 1){ //top
							if(mlstPlaylist != null)
								mlstPlaylist.setSelection(0);
						}else if(pSelectedIndex == 2){ //middle
							// Skipped on an empty list. With 7 items the middle is 7 / 2 = 3, the
							// fourth row.
							if(mlstPlaylist != null && mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() != 0)
								mlstPlaylist.setSelection(mPlaylistArrayAdapter.getCount() / 2);
						}else if(pSelectedIndex == 3){ //bottom
							// Skipped on an empty list, where count - 1 would be -1.
							if(mlstPlaylist != null && mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() != 0)
								mlstPlaylist.setSelection(mPlaylistArrayAdapter.getCount() - 1);
						}
					}catch(Exception e){
						NAPActivity.showErrorDialog(e, "showScrollPlaylistToDialog");
					}
		        }
			});
			AlertDialog scrollTo = builder.create();
			scrollTo.setOnKeyListener(new PlayerControlKeyListener(scrollTo));
			scrollTo.show();
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showScrollPlaylistToDialog");
		}
	}
	
	public void showSleepDialog(){
		try{
			if(mContext != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Sleep Timer...");
				builder.setCancelable(true);
			    String[] sleepOptions = {"Off", "After 10 mins", "After 20 mins", "After 30 mins", "After 45 mins", "After 1 hr", "After 2 hrs"};
			    
			    int selectedIndex = 0;
			    // Maps the stored minutes back to a list position. Any value not in the table,
			    // including 0, shows "Off" as checked.
			    int sleepValue = NAPPreferences.getSleepTimer(mContext);
			    if(sleepValue == 10)
			    	selectedIndex = 1;
			    else if(sleepValue == 20)
			    	selectedIndex = 2;
			    else if(sleepValue == 30)
			    	selectedIndex = 3;
			    else if(sleepValue == 45)
			    	selectedIndex = 4;
			    else if(sleepValue == 60)
			    	selectedIndex = 5;
			    else if(sleepValue == 120)
			    	selectedIndex = 6;
			    
			    builder.setSingleChoiceItems(sleepOptions, selectedIndex, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int pSelectedIndex) {
			        	try{
			        		if(mContext != null){
								// Positions and minutes must stay in step with sleepOptions and
								// the reverse mapping above; index 5 is 60 and index 6 is 120
								// minutes.
								if(pSelectedIndex == 0)
									NAPPreferences.setSleepTimer(mContext, 0);
								else if(pSelectedIndex == 1)
									NAPPreferences.setSleepTimer(mContext, 10);
								else if(pSelectedIndex == 2)
									NAPPreferences.setSleepTimer(mContext, 20);
								else if(pSelectedIndex == 3)
									NAPPreferences.setSleepTimer(mContext, 30);
								else if(pSelectedIndex == 4)
									NAPPreferences.setSleepTimer(mContext, 45);
								else if(pSelectedIndex == 5)
									NAPPreferences.setSleepTimer(mContext, 60);
								else if(pSelectedIndex == 6)
									NAPPreferences.setSleepTimer(mContext, 120);
								
								//set the sleep timer
								Intent newIntent = new Intent(mContext, PlayerManager.class);
								// Preferences are written first so the service reads the new value
								// when it handles SET_SLEEP_TIMER.
								newIntent.setAction("SET_SLEEP_TIMER");
								startService(newIntent);
								
				                dialog.cancel();
			        		}
			        	}catch(Exception e){
			        		NAPActivity.showErrorDialog(e, "showSleepDialog");
			        	}
			        }
		        });
				
				AlertDialog sleepDialog = builder.create();
				sleepDialog.setOnKeyListener(new PlayerControlKeyListener(sleepDialog));
				sleepDialog.show();
			}
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showSleepDialog");
		}
	}
	
	public void showSkinOptionsDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Skin Options...");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Open New Skin", "Current Skin Details", "Restore Default Skin"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pSelectedIndex) {
							try{
								if(pSelectedIndex == 0){
									Intent openSkin = new Intent(mContext, FileBrowserActivity.class);
									openSkin.putExtra("StartupPath", "");
									openSkin.putExtra("Filter", 2);
						    		openSkin.putExtra("SelectMode", 0);
						    		openSkin.putExtra("FileMode", 2);
						    		openSkin.putExtra("Title", "Select Skin...");
						    		openSkin.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						    		openSkin.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						    		// Request code 5 identifies the skin file pick when the result
						    		// comes back to this activity.
						    		NAPActivity.this.startActivityForResult(openSkin, 5);
								}else if(pSelectedIndex == 1){
									showAboutSkinDialog();
								}else if(pSelectedIndex == 2){
									// After the default skin is loaded, the interface, the widgets
									// and the options menu are each refreshed, so all of them show
									// the restored skin.
									SkinManager.loadDefaultSkin();
									
									//refresh
									loadSkinInterface();
									
									//refresh widget
									if(mContext != null){
										//ask the player manager to update the widgets
										Intent defaultIntent = new Intent(mContext, PlayerManager.class);
										defaultIntent.setAction("UPDATE_WIDGET_BOTH");
										startService(defaultIntent);
									}
									refreshOptionsMenu();
									showSkinWarningDialog();
								}
							}catch(Exception e){
								NAPActivity.showErrorDialog(e, "showSkinOptionsDialog");
							}
				        }
					});
			AlertDialog skinDialog = builder.create();
			skinDialog.setOnKeyListener(new PlayerControlKeyListener(skinDialog));
			skinDialog.show();
		}catch(Exception e){
			NAPActivity.showErrorDialog(e, "showSkinOptionsDialog");
		}
	}

	public void showPlaylistSelectionDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Selection...");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Select All", "Unselect All"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pSelectedIndex) {
							try{
								if(mPlaylistArrayAdapter != null){
									if(pSelectedIndex == 0){
										// The toast appears only on the switch from single to
										// multi select, not when multi select is already on.
										if(!PlaylistArrayAdapter.mMultiSelectMode){
											CharSequence toastText = "Multi Select is now on.";
											Toast longToast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
											longToast.setGravity(Gravity.CENTER, 0, 0);
											longToast.show();
										}
										NAPPreferences.setPlaylistSelectionMode(mContext, true);
										PlaylistArrayAdapter.mMultiSelectMode = true;
										// Marks every row selected and makes row 0 the selected
										// index; with an empty array the selected index keeps its
										// old value.
										for(int x = 0; x < PlaylistArrayAdapter.mArrSelected.length; x++){
											PlaylistArrayAdapter.mArrSelected[x] = true;
											if(x == 0)
												PlaylistArrayAdapter.mSelectedIndex = x;
										}
									}else if(pSelectedIndex == 1){
										// Clearing also resets the selected index to -1, meaning
										// no row is selected.
										PlaylistArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < PlaylistArrayAdapter.mArrSelected.length; x++)
											PlaylistArrayAdapter.mArrSelected[x] = false;
									}
										
									// invalidateViews redraws the visible rows, which read the
									// static selection arrays; the adapter data itself is
									// unchanged.
									if(mlstPlaylist != null)
										mlstPlaylist.invalidateViews();
								}
							}catch(Exception e){
					        	NAPActivity.showErrorDialog(e, "showPlaylistSelectionDialog");
					        }
				        }
					});
			AlertDialog playlistSelectionDialog = builder.create();
			playlistSelectionDialog.setOnKeyListener(new PlayerControlKeyListener(playlistSelectionDialog));
			playlistSelectionDialog.show();
	    }catch(Exception e){
			NAPActivity.showErrorDialog(e, "showPlaylistSelectionDialog");
		}
	}
	
	public void showNetworkSelectionDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Selection...");
			builder.setCancelable(true);
			builder.setItems(new String[]{"Select All", "Unselect All", "Select All Songs", "Select All Files", "Select All Directories"},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int pSelectedIndex) {
							try{
								// LAN handling needs only an adapter; the FTP branch also needs an
								// active connection, so in FTP mode while disconnected nothing
								// happens.
								if(!mFTPNetworkMode && mLANArrayAdapter != null){
									// Every option except "Unselect All" turns on multi select.
									// Both LAN and FTP flags are set, so the two browsers stay in
									// the same selection mode.
									if(pSelectedIndex == 0 || pSelectedIndex == 2 || pSelectedIndex == 3 || pSelectedIndex == 4){
										if(!LANArrayAdapter.mMultiSelectMode){
											CharSequence toastText = "Multi Select is now on.";
											Toast longToast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
											longToast.setGravity(Gravity.CENTER, 0, 0);
											longToast.show();
										}
										NAPPreferences.setNetworkSelectionMode(mContext, true);
										LANArrayAdapter.mMultiSelectMode = true;
										FTPArrayAdapter.mMultiSelectMode = true;
									}
									
									//reset first
									mLANArrayAdapter.unselectAll();
								
									// The parent entry ".." is never selected. The selected index
									// becomes the first row that matches, or stays -1 when none
									// match.
									if(pSelectedIndex == 0){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											if(!mLANArrayAdapter.getItem(x).equalsIgnoreCase("..")){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 1){
										
									}else if(pSelectedIndex == 2){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											// Rows with no file object, such as "..", are skipped.
											// Only names that SongLoader accepts as songs are
											// selected.
											SmbFile currentFile = mLANArrayAdapter.getFile(x);
											if(currentFile != null && SongLoader.isSong(currentFile.getName())){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 3){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											// Entries prefixed ":?dir?:" are treated as
											// directories, so "Select All Files" leaves them out.
											if(!mLANArrayAdapter.getItem(x).equalsIgnoreCase("..") && !mLANArrayAdapter.getItem(x).startsWith(":?dir?:")){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 4){
										LANArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < LANArrayAdapter.mArrSelected.length; x++){
											// The reverse of option 3: only ":?dir?:" entries are
											// selected, and ".." is still left out.
											if(!mLANArrayAdapter.getItem(x).equalsIgnoreCase("..") && mLANArrayAdapter.getItem(x).startsWith(":?dir?:")){
												LANArrayAdapter.mArrSelected[x] = true;
												if(LANArrayAdapter.mSelectedIndex == -1)
													LANArrayAdapter.mSelectedIndex = x;
											}
										}
									}
										
									if(mlstRemoteFiles != null)
										mlstRemoteFiles.invalidateViews();
								}else if(mFTPNetworkMode && mNetworkConnected && mFTPArrayAdapter != null){
									// Same rules as the LAN branch above, applied to the FTP
									// adapter and its static arrays.
									if(pSelectedIndex == 0 || pSelectedIndex == 2 || pSelectedIndex == 3 || pSelectedIndex == 4){
										if(!FTPArrayAdapter.mMultiSelectMode){
											CharSequence toastText = "Multi Select is now on.";
											Toast longToast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
											longToast.setGravity(Gravity.CENTER, 0, 0);
											longToast.show();
										}
										NAPPreferences.setNetworkSelectionMode(mContext, true);
										FTPArrayAdapter.mMultiSelectMode = true;
										LANArrayAdapter.mMultiSelectMode = true;
									}
									
									//reset first
									mFTPArrayAdapter.unselectAll();
								
									if(pSelectedIndex == 0){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											if(!mFTPArrayAdapter.getItem(x).equalsIgnoreCase("..")){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 1){
										
									}else if(pSelectedIndex == 2){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											// Same song filter as in the LAN branch, checked
											// against the FTPFile names.
											FTPFile currentFile = mFTPArrayAdapter.getFile(x);
											if(currentFile != null && SongLoader.isSong(currentFile.getName())){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 3){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											// Same ":?dir?:" and ".." rules as in the LAN branch.
											if(!mFTPArrayAdapter.getItem(x).equalsIgnoreCase("..") && !mFTPArrayAdapter.getItem(x).startsWith(":?dir?:")){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}else if(pSelectedIndex == 4){
										FTPArrayAdapter.mSelectedIndex = -1;
										for(int x = 0; x < FTPArrayAdapter.mArrSelected.length; x++){
											if(!mFTPArrayAdapter.getItem(x).equalsIgnoreCase("..") && mFTPArrayAdapter.getItem(x).startsWith(":?dir?:")){
												FTPArrayAdapter.mArrSelected[x] = true;
												if(FTPArrayAdapter.mSelectedIndex == -1)
													FTPArrayAdapter.mSelectedIndex = x;
											}
										}
									}
										
									if(mlstRemoteFiles != null)
										mlstRemoteFiles.invalidateViews();
								}
							}catch(Exception e){
					        	NAPActivity.showErrorDialog(e, "showNetworkSelectionDialog");
					        }
				        }
					});
			AlertDialog networkSelectionDialog = builder.create();
			networkSelectionDialog.setOnKeyListener(new PlayerControlKeyListener(networkSelectionDialog));
			networkSelectionDialog.show();
	    }catch(Exception e){
			NAPActivity.showErrorDialog(e, "showNetworkSelectionDialog");
		}
	}
	
}
