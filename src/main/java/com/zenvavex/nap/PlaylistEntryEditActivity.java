/*
 * Shows or edits one playlist entry held by the PlayerManager service. onCreate reads the mode and
 * entry index from the launching intent, shows a blocking progress dialog, registers
 * playlisyEntryReceiver and then asks the service for the entry. The service answers with a
 * NAP_RECEIVE_PLAYLIST_ENTRY broadcast, and populateCurrentSong fills the tag fields and picks the
 * local, LAN, FTP or HTTP panel from the filename. The streaming checkbox and network radio
 * listeners keep the panel visibility in step with the user's choices. saveOptions turns the
 * visible fields into an address, sends UPDATE_PLAYLIST_ENTRY to the service and returns the index
 * to the caller. mSelectedEntry == -1 is the shared "no entry" sentinel that turns off requests,
 * menu items and updates.
 */
package com.zenvavex.nap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * The receiver is registered in onCreate and unregistered in onDestroy, so replies are only
 * handled while this activity exists. Almost every method wraps its body in try/catch and reports
 * failures through mDialogManager instead of letting them escape.
 */
public class PlaylistEntryEditActivity extends ActionBarActivity {

	//Is this Activity being destroyed or finished
	private boolean mDestroyingSelf = false;

	/**
	 * Created and initialized at the start of onCreate and released in onDestroy. Every error path
	 * checks it for null first, because an exception can happen before it is built or after it has
	 * been cleared.
	 */
	private DialogManagerGeneral mDialogManager = null;
	/**
	 * Gets the first chance at every key event in dispatchKeyEvent, onKeyDown and onKeyUp; the
	 * activity's own handling runs only when it returns false.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;

	/**
	 * Extra key under which saveOptions hands mSelectedEntry back to the launching activity along
	 * with RESULT_OK.
	 */
	public static final String PLAYLIST_ENTRY_INDEX = "PLAYLIST_ENTRY_INDEX";

	/**
	 * MODE and SELECTED_ENTRY are read from the launch extras in onCreate. Any MODE other than
	 * MODE_EDIT or MODE_SHOW falls back to MODE_EDIT, and here the mode only changes the title.
	 */
	public static final String MODE = "MODE";
	public static final String SELECTED_ENTRY = "SELECTED_ENTRY";
	public static final int MODE_EDIT = 1;
	public static final int MODE_SHOW = 2;
	private int mCurrentMode = MODE_EDIT;
	/**
	 * -1 means no entry. With -1 no request is sent, the options menu stays empty and saveOptions
	 * skips the service update, though it still finishes with RESULT_OK.
	 */
	private int mSelectedEntry = -1;

	/**
	 * Shown from onCreate until populateCurrentSong cancels it, and shown again by MENU_RELOAD. It
	 * is not cancelable, so the user waits for the service reply.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Request code for the file browser launched by the change-location button; onActivityResult
	 * matches it to accept the chosen file.
	 */
	public static final int ACTIVITY_CHANGE_PLAYLIST_ENTRY_LOCATION = 9;

	/**
	 * Menu item ids. They are added only when a valid entry is selected and are handled in
	 * onOptionsItemSelected.
	 */
	public static final int MENU_RETRIEVE_TAGS = 1;
	public static final int MENU_RELOAD = 2;

	//This is the initial orientation the parent Activity
	//was in when it launched
	private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try{

			super.onCreate(savedInstanceState);

			// Reset because this flag is passed to every error dialog, and onDestroy sets it while
			// tearing down.
			mDestroyingSelf = false;

			mContext = this;

			mPlayerControls = new PlayerControlKeyProcessor();
			mDialogManager = new DialogManagerGeneral();
			mDialogManager.initialize(mContext);

			// The dialog is built and shown before the entry is requested, so the empty form stays
			// covered until the reply arrives. A PlayerControlKeyListener is attached as its key
			// listener.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
			mProgressDialog.setMessage("Retrieving Tags...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			/** Register for the playlist entry Broadcast */
			IntentFilter playlistEntryIntentFilter = new IntentFilter();
			playlistEntryIntentFilter.addAction("NAP_RECEIVE_PLAYLIST_ENTRY");
			// Registering before the REQUEST_PLAYLIST_ENTRY service call near the end of onCreate
			// means the reply broadcast cannot arrive before the receiver is listening.
			registerReceiver(playlisyEntryReceiver, playlistEntryIntentFilter);

			try{
				// Used when the launcher passes no INITIAL_ORIENTATION. The value is also
				// forwarded to the file browser, so nested screens get the same starting
				// orientation.
				mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				if(getIntent() != null 
					&& getIntent().getExtras() != null 
					&& getIntent().getExtras().containsKey("INITIAL_ORIENTATION")){
					mInitialOrientation = 
						getIntent().getExtras().getInt("INITIAL_ORIENTATION", 
							ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

				// Preference values other than 1, 2 or 3 fall through to the sensor-driven
				// orientation.
				int orientation_mode = 
					NAPPreferences.getOrientationMode(PlaylistEntryEditActivity.this);

				//3 = landscape, 2 = portrait, 1 = inherit from the parent Activity
				if(orientation_mode == 3){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if(orientation_mode == 2){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if(orientation_mode == 1){
					setRequestedOrientation(mInitialOrientation);
				} else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}catch(Exception orientation_exception){
				//Since we don't require this to work, just show a 
				//message and don't exit

				if(mDialogManager != null){
					// An orientation failure is only reported. The rest of onCreate still runs
					// because it sits outside this inner try.
					mDialogManager.showErrorDialog(
						PlaylistEntryEditActivity.this,
						mDestroyingSelf,
						orientation_exception,
						"General Options Activity - Set Orientation");
				}
			}

			Bundle bundle = null;
			if(getIntent() != null){
				bundle = getIntent().getExtras();
			}

			// A missing MODE key keeps the field default MODE_EDIT.
			if(bundle != null && bundle.containsKey(MODE)){
				mCurrentMode = bundle.getInt(MODE);
				if(mCurrentMode != MODE_EDIT && mCurrentMode != MODE_SHOW){
					mCurrentMode = MODE_EDIT;
				}
			}
			if(bundle != null && bundle.containsKey(SELECTED_ENTRY)){
				mSelectedEntry = bundle.getInt(SELECTED_ENTRY);
			}
			// A missing index is reported, but the layout is still built. The fields stay empty
			// and no entry request is sent.
			if(mSelectedEntry == -1){
				if(mDialogManager != null){
					mDialogManager.showErrorDialog(
						this, 					//Parent
						mDestroyingSelf, 		//Activity is being destroyed
						"No Song Selected.", 	//Error Message
						"onCreate");			//Error Source
				}
			}

			if(mCurrentMode == MODE_EDIT){
				setTitle("Edit Playlist Entry");
			}else{
				setTitle("Playlist Entry");
			}

			// Must run before any findViewById call below, or each lookup returns null and the
			// first listener registration throws into the outer catch.
			setContentView(R.layout.playlist_entry);

			LinearLayout llBackground = 
				(LinearLayout)findViewById(R.id.llBackground);

			if(llBackground != null){
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
			}

			// Opens FileBrowserActivity in the folder of the current local path. For example,
			// "/sdcard/Music/a.mp3" starts in "/sdcard/Music" when that folder exists and can be
			// read; a bare name with no parent, or a missing folder, sends an empty StartupPath.
			Button btnChangeLocation = (Button)findViewById(R.id.btnChangeFileLocationPlaylistEntry);
			btnChangeLocation.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try{
						Intent activity = new Intent(mContext, FileBrowserActivity.class);

						TextView txtPlaylistEntryLocation = 
							(TextView)findViewById(R.id.txtFileLocationPlaylistEntry);

						File fileAddress = new File(txtPlaylistEntryLocation.getText().toString());

						if(fileAddress != null){
							File fileStartDirectory = fileAddress.getParentFile();
							if(fileStartDirectory != null
								&& fileStartDirectory.exists() 
								&& fileStartDirectory.canRead()){
								//Directory exists and is readable so try navigate to it
								activity.putExtra("StartupPath", fileStartDirectory.getPath());
							}else{
								//Directory does not exist or is not readable so leave empty
								activity.putExtra("StartupPath", "");
							}
						}

						// These numeric options and the title are read by FileBrowserActivity. Its
						// SelectedFiles reply comes back through onActivityResult under
						// ACTIVITY_CHANGE_PLAYLIST_ENTRY_LOCATION.
						activity.putExtra("Filter", 0);
						activity.putExtra("SelectMode", 0);
						activity.putExtra("FileMode", 2);
						activity.putExtra("Title", "Select Song...");
						activity.putExtra(
							"LongTouchMode", 
							NAPPreferences.getLongTouchMode(mContext));
						activity.putExtra("INITIAL_ORIENTATION", mInitialOrientation);

						// The result only updates the location text. Nothing is saved until OK is
						// pressed.
						startActivityForResult(activity, ACTIVITY_CHANGE_PLAYLIST_ENTRY_LOCATION);
					}catch(Exception clickEx){

						if(mDialogManager != null){
							mDialogManager.showErrorDialog(
								mContext, 
								mDestroyingSelf,
								clickEx,
								"Change Playlist Entry Location");
						}
					}
				}
			});

			// OK validates and sends the edit through saveOptions; that method finishes the
			// activity only when validation passes.
			Button btnOK = (Button)findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					saveOptions();
				}
			});

			CheckBox chkStreamingSong = (CheckBox)findViewById(R.id.chkStreamingSongPlaylistEntry);

			RadioButton rdNetworkTypeLAN = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeLAN);
			RadioButton rdNetworkTypeFTP = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeFTP);
			RadioButton rdNetworkTypeHTTP = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeHTTP);

			// Unchecked shows only the local panel and disables all three network radios. Checked
			// enables LAN and FTP, leaves HTTP disabled, and shows the panel of the checked radio.
			// When neither LAN nor FTP is checked, the HTTP panel is shown, for example for an
			// entry loaded as HTTP.
			chkStreamingSong.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button,
						boolean isChecked) {

					try{
						// The views are looked up again here rather than captured from onCreate,
						// so the listener always works on the views currently in the layout.
						LinearLayout llLocalFile = (LinearLayout)findViewById(R.id.LayoutLocalFile);
						LinearLayout llStreamingFile = (LinearLayout)findViewById(R.id.llStreamingFile);
						LinearLayout llFTPFile = (LinearLayout)findViewById(R.id.llFTPFile);
						LinearLayout llHTTPFile = (LinearLayout)findViewById(R.id.llHTTPFile);
						RadioButton rdNetworkTypeLAN = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeLAN);
						RadioButton rdNetworkTypeFTP = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeFTP);
						RadioButton rdNetworkTypeHTTP = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeHTTP);

						if(!isChecked){
							//Show Local File Controls
							llLocalFile.setVisibility(View.VISIBLE);

							//Hide all remote file controls
							llFTPFile.setVisibility(View.GONE);
							llStreamingFile.setVisibility(View.GONE);
							llHTTPFile.setVisibility(View.GONE);

							//Disable remote Network Types
							rdNetworkTypeLAN.setEnabled(false);
							rdNetworkTypeFTP.setEnabled(false);
							rdNetworkTypeHTTP.setEnabled(false);

						}else{

							//Enable only LAN and FTP, HTTP stays disabled
							rdNetworkTypeLAN.setEnabled(true);
							rdNetworkTypeFTP.setEnabled(true);

							//Hide Local File Controls
							llLocalFile.setVisibility(View.GONE);

							//Show the network Type that is currently selected
							//while hiding all others
							if(rdNetworkTypeLAN.isChecked()){

								llFTPFile.setVisibility(View.GONE);
								llHTTPFile.setVisibility(View.GONE);
								llStreamingFile.setVisibility(View.VISIBLE);

							}else if(rdNetworkTypeFTP.isChecked()){

								llFTPFile.setVisibility(View.VISIBLE);
								llStreamingFile.setVisibility(View.GONE);
								llHTTPFile.setVisibility(View.GONE);

							}else{

								llFTPFile.setVisibility(View.GONE);
								llStreamingFile.setVisibility(View.GONE);
								llHTTPFile.setVisibility(View.VISIBLE);
							}
						}

					}catch(Exception streamingEx){

						if(mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, streamingEx, "Streaming");
						}
					}
				}
			});

			// Shared by all three network radios. It ignores its isChecked argument and reads the
			// checkbox and radio states directly, so no matter which radio fires (the one being
			// cleared or the one being set), the panels end up matching the current selection.
			// Unlike the checkbox listener, it never changes whether the radios are enabled.
			OnCheckedChangeListener networkTypeListerner = new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button,
						boolean isChecked) {

					try{
						//Hide/Show The appropriate controls
						LinearLayout llLocalFile = (LinearLayout)findViewById(R.id.LayoutLocalFile);
						LinearLayout llStreamingFile = (LinearLayout)findViewById(R.id.llStreamingFile);
						LinearLayout llFTPFile = (LinearLayout)findViewById(R.id.llFTPFile);
						LinearLayout llHTTPFile = (LinearLayout)findViewById(R.id.llHTTPFile);
						CheckBox chkStreamingSong = (CheckBox)findViewById(R.id.chkStreamingSongPlaylistEntry);
						RadioButton rdNetworkTypeLAN = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeLAN);
						RadioButton rdNetworkTypeFTP = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeFTP);
						RadioButton rdNetworkTypeHTTP = (RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeHTTP);

						if(!chkStreamingSong.isChecked()){
							//Show Local File Controls
							llLocalFile.setVisibility(View.VISIBLE);

							//Hide all remote file controls
							llFTPFile.setVisibility(View.GONE);
							llStreamingFile.setVisibility(View.GONE);
							llHTTPFile.setVisibility(View.GONE);
						}else{
							//Hide Local File Controls
							llLocalFile.setVisibility(View.GONE);

							//Show the network Type that is currently selected
							//while hiding all others
							if(rdNetworkTypeLAN.isChecked()){

								llFTPFile.setVisibility(View.GONE);
								llHTTPFile.setVisibility(View.GONE);
								llStreamingFile.setVisibility(View.VISIBLE);

							}else if(rdNetworkTypeFTP.isChecked()){

								llFTPFile.setVisibility(View.VISIBLE);
								llStreamingFile.setVisibility(View.GONE);
								llHTTPFile.setVisibility(View.GONE);

							}else{

								llFTPFile.setVisibility(View.GONE);
								llStreamingFile.setVisibility(View.GONE);
								llHTTPFile.setVisibility(View.VISIBLE);

							}
						}
					}catch(Exception networkEx){
						if(mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, networkEx, "Network Type");
						}
					}
				}
			};

			rdNetworkTypeLAN.setOnCheckedChangeListener(networkTypeListerner);
			rdNetworkTypeFTP.setOnCheckedChangeListener(networkTypeListerner);
			rdNetworkTypeHTTP.setOnCheckedChangeListener(networkTypeListerner);

			final TextView txtPlaylistEntryRemotePassword = (TextView)findViewById(R.id.txtPasswordPlaylistEntry);
			CheckBox chkPlaylistEntryRemotePassword = (CheckBox)findViewById(R.id.chkShowPasswordPlaylistEntry);

			// Show-password toggle for the LAN panel. A null transformation displays the text in
			// plain form, and unchecking restores masking. The FTP and HTTP panels below repeat
			// this logic for their own fields.
			chkPlaylistEntryRemotePassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try{
						if(txtPlaylistEntryRemotePassword != null){
							if(isChecked){
								txtPlaylistEntryRemotePassword.setTransformationMethod(null);
							}else{
								txtPlaylistEntryRemotePassword.setTransformationMethod(new PasswordTransformationMethod());
							}
						}
					}catch(Exception ex){
						if(mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Edit Entry - onCheckedChanged");
						}
					}
				}
			});

			final TextView txtPlaylistEntryRemotePasswordFTP = (TextView)findViewById(R.id.txtPasswordPlaylistEntryFTP);
			CheckBox chkPlaylistEntryRemotePasswordFTP = (CheckBox)findViewById(R.id.chkShowPasswordPlaylistEntryFTP);

			chkPlaylistEntryRemotePasswordFTP.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					try{
						if(txtPlaylistEntryRemotePasswordFTP != null){
							if(isChecked){
								txtPlaylistEntryRemotePasswordFTP.setTransformationMethod(null);
							}else{
								txtPlaylistEntryRemotePasswordFTP.setTransformationMethod(new PasswordTransformationMethod());
							}
						}
					}catch(Exception ex){
						if(mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Edit Entry - onCheckedChanged");
						}
					}
				}
			});

			final TextView txtPlaylistEntryRemotePasswordHTTP = (TextView)findViewById(R.id.txtPasswordPlaylistEntryHTTP);
			CheckBox chkPlaylistEntryRemotePasswordHTTP = (CheckBox)findViewById(R.id.chkShowPasswordPlaylistEntryHTTP);

			chkPlaylistEntryRemotePasswordHTTP.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					try{
						if(txtPlaylistEntryRemotePasswordHTTP != null){
							if(isChecked){
								txtPlaylistEntryRemotePasswordHTTP.setTransformationMethod(null);
							}else{
								txtPlaylistEntryRemotePasswordHTTP.setTransformationMethod(new PasswordTransformationMethod());
							}
						}
					}catch(Exception ex){
						if(mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Edit Entry - onCheckedChanged");
						}
					}
				}
			});

			// The service replies asynchronously through the NAP_RECEIVE_PLAYLIST_ENTRY broadcast,
			// which playlisyEntryReceiver passes to populateCurrentSong.
			if(mSelectedEntry != -1){
				//Request the playlist entry details
				Intent serviceIntent = new Intent(mContext, PlayerManager.class);
				serviceIntent.setAction("REQUEST_PLAYLIST_ENTRY");
				serviceIntent.putExtra("REQUEST_PLAYLIST_ENTRY", mSelectedEntry);
				startService(serviceIntent);
			}

			//HTTP can not be selected as a network type here
			rdNetworkTypeHTTP.setEnabled(false);

			// Set SkinManager Color scheme
			SkinManager.setActivityTitleBar(this);

		}catch(Exception ex){

			// An exception anywhere in setup lands here. Later views and listeners are not set up,
			// but the activity stays open.
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					this,
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - onCreate");
			}
		}
	}

	/**
	 * mDestroyingSelf is true during teardown so that error dialogs raised here know the activity
	 * is going away; the finally block resets it.
	 */
	@Override
	public void onDestroy() {
		try{
			mDestroyingSelf = true;

			super.onDestroy();

			if(mProgressDialog != null 
				&& mProgressDialog.isShowing()){
				// Cancelled so a still-visible progress dialog is not left attached to a destroyed
				// window.
				mProgressDialog.cancel();
			}
			mProgressDialog = null;
			
			/** De-register for the playlist entry Broadcast */
			try{
				// Wrapped in its own try so that an unregister failure does not skip the cleanup
				// after it.
				unregisterReceiver(playlisyEntryReceiver);
				playlisyEntryReceiver = null;
			}catch(Exception broadcastEx){
				//There was an error. Do nothing because we are Exiting the player
			}
			mPlayerControls = null;
			mDialogManager.uninitialize();
			mDialogManager = null;
			mContext = null;

		}catch(Exception ex){
			// Errors during teardown are only logged, and only when they carry a message.
			if(ex.getMessage() != null){
				Log.e("NAP", ex.getMessage() + " Source: PlaylistEntryEdit Activity - onDestroy");
			}
		}finally{
			mDestroyingSelf = false;
		}
	}

	/**
	 * Called only from playlisyEntryReceiver. It cancels the progress dialog, fills the tag
	 * fields, and decides the panel from the filename: a non-network name goes to the local panel,
	 * otherwise HTTP is tested first, then FTP, and anything else is treated as LAN. Edits the
	 * user has made are overwritten.
	 */
	private void populateCurrentSong(int index,
			String filename, String artist, String album, 
			String title, String genre, String year){

		try{

			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.cancel();
			}
			// mContext is cleared in onDestroy; this guard skips touching views after that.
			if(mContext != null){

				NtlmPasswordAuthentication authentication = null;

				TextView txtPlaylistEntryArtist = 
					(TextView)findViewById(R.id.txtArtistPlaylistEntry);
				
				TextView txtPlaylistEntryTitle = 
					(TextView)findViewById(R.id.txtSongTitlePlaylistEntry);
				
				TextView txtPlaylistEntryAlbum = 
					(TextView)findViewById(R.id.txtAlbumPlaylistEntry);
				
				CheckBox chkStreamingSong = 
					(CheckBox)findViewById(R.id.chkStreamingSongPlaylistEntry);
				
				TextView txtPlaylistEntryLocation = 
					(TextView)findViewById(R.id.txtFileLocationPlaylistEntry);

				TextView txtSongGenrePlaylistEntry = 
					(TextView)findViewById(R.id.txtSongGenrePlaylistEntry);

				TextView txtSongYearPlaylistEntry = 
					(TextView)findViewById(R.id.txtSongYearPlaylistEntry);

				RadioButton rdNetworkTypeLAN = 
						(RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeLAN);
				RadioButton rdNetworkTypeFTP = 
						(RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeFTP);
				RadioButton rdNetworkTypeHTTP = 
						(RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeHTTP);

				txtPlaylistEntryArtist.setText(artist);
				txtPlaylistEntryTitle.setText(title);
				txtPlaylistEntryAlbum.setText(album);
				// setChecked fires the streaming listener when the state changes, and that
				// listener sets panels from the current radio state. The branches below then set
				// the panels and radios explicitly, so the final layout follows the filename.
				chkStreamingSong.setChecked(SongLoader.isNetworkSong(filename));

				txtSongGenrePlaylistEntry.setText(genre);
				txtSongYearPlaylistEntry.setText(year);

				LinearLayout llPlaylistEntryFile = 
						(LinearLayout)findViewById(R.id.LayoutLocalFile);

				LinearLayout llPlaylistEntryStreamingFile = 
						(LinearLayout)findViewById(R.id.llStreamingFile);
				
				LinearLayout llPlaylistEntryFTPFile = 
						(LinearLayout)findViewById(R.id.llFTPFile);
				
				LinearLayout llPlaylistEntryHTTPFile = 
						(LinearLayout)findViewById(R.id.llHTTPFile);
				
				// Only local entries put the raw filename in the location field. Network entries
				// spread it over their panel fields instead.
				if(!chkStreamingSong.isChecked()){

					txtPlaylistEntryLocation.setText(filename);

					//Show Local File Controls
					llPlaylistEntryFile.setVisibility(View.VISIBLE);

					//Hide all remote file controls
					llPlaylistEntryFTPFile.setVisibility(View.GONE);
					llPlaylistEntryStreamingFile.setVisibility(View.GONE);
					llPlaylistEntryHTTPFile.setVisibility(View.GONE);

					//Disable remote Network Types
					rdNetworkTypeLAN.setEnabled(false);
					rdNetworkTypeFTP.setEnabled(false);
					rdNetworkTypeHTTP.setEnabled(false);

				}else{

					// The HTTP radio is checked here programmatically even though onCreate
					// disabled it. This is the only way an entry ends up in the HTTP branch of
					// saveOptions.
					if(SongLoader.isHTTPSong(filename)){

						//Hide Local File Controls
						llPlaylistEntryFile.setVisibility(View.GONE);

						//Hide any other network type
						llPlaylistEntryFTPFile.setVisibility(View.GONE);
						llPlaylistEntryStreamingFile.setVisibility(View.GONE);

						//Show only the HTTP remote file controls
						llPlaylistEntryHTTPFile.setVisibility(View.VISIBLE);

						//Check the HTTP radio button
						rdNetworkTypeHTTP.setChecked(true);

						TextView txtHTTPLocation =
								(TextView)findViewById(R.id.txtHTTPFileLocationPlaylistEntry);
						TextView txtHTTPUsername =
								(TextView)findViewById(R.id.txtUserNamePlaylistEntryHTTP);
						TextView txtHTTPPassword =
								(TextView)findViewById(R.id.txtPasswordPlaylistEntryHTTP);
						TextView txtHTTPDomain =
								(TextView)findViewById(R.id.txtDomainPlaylistEntryHTTP);
						CheckBox chkPlaylistEntryRemotePassword = 
								(CheckBox)findViewById(R.id.chkShowPasswordPlaylistEntryHTTP);

						//Reset the password controls to their defaults
						chkPlaylistEntryRemotePassword.setChecked(false);
						txtHTTPPassword.setTransformationMethod(new PasswordTransformationMethod());

						// The location shown is the filename with its login details removed. The
						// credentials are read back separately into their own fields.
						txtHTTPLocation.setText(RemoteNetworkUtils.removeDetails(filename));

						//Read the users login details for this remote server
						authentication = RemoteNetworkUtils.readLoginDetailsStreaming(filename);

						// When no credentials can be read, the fields keep whatever they already
						// held.
						if(authentication != null){
							txtHTTPDomain.setText(authentication.getDomain());
							txtHTTPUsername.setText(authentication.getUsername());
							txtHTTPPassword.setText(authentication.getPassword());
						}

					}else if(SongLoader.isFTPSong(filename)){

						//Hide Local File Controls
						llPlaylistEntryFile.setVisibility(View.GONE);

						//Hide Streaming Controls
						llPlaylistEntryStreamingFile.setVisibility(View.GONE);
						
						//Show only FTP File Controls
						llPlaylistEntryFTPFile.setVisibility(View.VISIBLE);

						//Hide HTTP Controls
						llPlaylistEntryHTTPFile.setVisibility(View.GONE);

						rdNetworkTypeFTP.setChecked(true);

						//Get all the controls
						TextView txtFTPServer = 
								(TextView)findViewById(R.id.txtRemoteFileLocationPlaylistEntryFTP);
						
						TextView txtFTPDirectory = 
								(TextView)findViewById(R.id.txtRemoteDirectoryFTP);
						
						TextView txtFTPUsername =
								(TextView)findViewById(R.id.txtUserNamePlaylistEntryFTP);
						TextView txtFTPPassword =
								(TextView)findViewById(R.id.txtPasswordPlaylistEntryFTP);
						TextView txtFTPDomain =
								(TextView)findViewById(R.id.txtDomainPlaylistEntryFTP);
						CheckBox chkPlaylistEntryRemotePassive = 
								(CheckBox)findViewById(R.id.chkFTPPassive);
						
						TextView txtFTPPort = 
								(TextView)findViewById(R.id.txtFTPPort);
						
						CheckBox chkPlaylistEntryRemotePassword = 
								(CheckBox)findViewById(R.id.chkShowPasswordPlaylistEntryFTP);
						
						//Reset the password controls to their defaults
						chkPlaylistEntryRemotePassword.setChecked(false);
						txtFTPPassword.setTransformationMethod(new PasswordTransformationMethod());

						FTPDetails ftpDetails = RemoteNetworkUtils.ftpReadDetails(filename);

						//Set the controls from the ftp details
						
						//Server location from filename gets put in server field,
						//need to parse this into Server & Directory
						chkPlaylistEntryRemotePassive.setChecked(ftpDetails.mPassive);
						// The port is shown as a decimal string. saveOptions parses it back and
						// falls back to 21 when it cannot.
						txtFTPPort.setText(String.valueOf(ftpDetails.mPortNumber));
						
						// The address is stripped by the two RemoteNetworkUtils calls and then
						// split at the first "[|RDir|]". For example "host[|RDir|]/music/a.mp3"
						// gives pos 4, server "host" and directory "/music/a.mp3". Without the
						// delimiter, the whole string becomes the server and the directory stays
						// empty.
						String removedDetails = RemoteNetworkUtils.removeDetails(filename);
						String strDelimiter = "[|RDir|]";
						removedDetails = RemoteNetworkUtils.ftpRemoveDelimiter(removedDetails);
						String strServer = removedDetails;
						String strDirectory = "";
						
						int pos = strServer.indexOf(strDelimiter);
						if(pos != -1 && pos != strServer.length() - 1){
							//Get Server into strServer and Directory into strDirectory
							strDirectory = strServer.substring(pos + strDelimiter.length());
							strServer = strServer.substring(0, pos);
						}
						
						txtFTPServer.setText(strServer);
						txtFTPDirectory.setText(strDirectory);
						
						//Just check this to make sure it's not null
						if(ftpDetails.mLoginDetails != null){
							txtFTPDomain.setText(ftpDetails.mLoginDetails.getDomain());
							txtFTPUsername.setText(ftpDetails.mLoginDetails.getUsername());
							txtFTPPassword.setText(ftpDetails.mLoginDetails.getPassword());
						}

					}else{

						//Hide Local File Controls
						llPlaylistEntryFile.setVisibility(View.GONE);

						//Hide FTP Controls
						llPlaylistEntryFTPFile.setVisibility(View.GONE);
						
						//Show only Streaming Controls
						llPlaylistEntryStreamingFile.setVisibility(View.VISIBLE);
						
						//Hide HTTP Controls
						llPlaylistEntryHTTPFile.setVisibility(View.GONE);

						// Any network song that is not HTTP or FTP is shown as LAN, including the
						// password reset and the credential read-back.
						rdNetworkTypeLAN.setChecked(true);

						//Get all the controls
						TextView txtLANUsername = 
								(TextView)findViewById(R.id.txtUserNamePlaylistEntry);
						TextView txtLANPassword = 
								(TextView)findViewById(R.id.txtPasswordPlaylistEntry);
						TextView txtUANDomain = 
								(TextView)findViewById(R.id.txtDomainPlaylistEntry);
						TextView txtLANLocation =
								(TextView)findViewById(R.id.txtRemoteFileLocationPlaylistEntry);
						CheckBox chkPlaylistEntryRemotePassword = 
								(CheckBox)findViewById(R.id.chkShowPasswordPlaylistEntry);

						//Reset the password controls to their defaults
						chkPlaylistEntryRemotePassword.setChecked(false);
						txtLANPassword.setTransformationMethod(new PasswordTransformationMethod());

						txtLANLocation.setText(RemoteNetworkUtils.removeDetails(filename));

						//Read the users login details for this remote server
						authentication = RemoteNetworkUtils.readLoginDetailsStreaming(filename);

						//Just check this to make sure it's not null
						if(authentication != null){
							txtUANDomain.setText(authentication.getDomain());
							txtLANUsername.setText(authentication.getUsername());
							txtLANPassword.setText(authentication.getPassword());
						}
					}
				}
			}

		}catch(Exception ex){

			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					this, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - populateCurrentSong");
			}
		}
	}

	/**
	 * The reply is used only when all seven keys are present; any other broadcast is ignored and
	 * leaves the progress dialog showing. The if without braces guards the whole try block.
	 */
	private BroadcastReceiver playlisyEntryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent != null)
				try{
					Bundle bundle = intent.getExtras();
					if(bundle != null){
						if(bundle.containsKey("REQUEST_PLAYLIST_ENTRY") 
							&& bundle.containsKey("FILENAME") 
							&& bundle.containsKey("ARTIST") 
							&& bundle.containsKey("ALBUM") 
							&& bundle.containsKey("TITLE")
							&& bundle.containsKey("GENRE")
							&& bundle.containsKey("YEAR")){

							//Present the results of this request
							populateCurrentSong(
								bundle.getInt("REQUEST_PLAYLIST_ENTRY"), 
								bundle.getString("FILENAME"),
								bundle.getString("ARTIST"),
								bundle.getString("ALBUM"),
								bundle.getString("TITLE"),
								bundle.getString("GENRE"),
								bundle.getString("YEAR"));
						}
					}

				}catch(Exception ex){
					if(mDialogManager != null){
						mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "playlisyEntryReceiver");
					}
				}
		}
	};

	/**
	 * The tags are added to the intent first. The address is then built and checked for the chosen
	 * location type, and startService runs only after every check passes. A failed check returns
	 * early, so nothing is sent and the activity stays open for correction. With mSelectedEntry ==
	 * -1, nothing is sent, but the activity still finishes with RESULT_OK and index -1.
	 */
	private void saveOptions(){
		try{

			if(mSelectedEntry != -1){

				//Send the updated entry to the player service
				Intent serviceIntent = new Intent(mContext, PlayerManager.class);

				TextView txtPlaylistEntryArtist = 
					(TextView)findViewById(R.id.txtArtistPlaylistEntry);
				
				TextView txtPlaylistEntryTitle = 
					(TextView)findViewById(R.id.txtSongTitlePlaylistEntry);
				
				TextView txtPlaylistEntryAlbum = 
					(TextView)findViewById(R.id.txtAlbumPlaylistEntry);
				
				CheckBox chkStreamingSong = 
					(CheckBox)findViewById(R.id.chkStreamingSongPlaylistEntry);
				
				TextView txtPlaylistEntryLocation = 
					(TextView)findViewById(R.id.txtFileLocationPlaylistEntry);

				CheckBox chkPlaylistEntryRemotePassive = 
					(CheckBox)findViewById(R.id.chkFTPPassive);

				TextView txtSongGenrePlaylistEntry = 
					(TextView)findViewById(R.id.txtSongGenrePlaylistEntry);

				TextView txtSongYearPlaylistEntry = 
					(TextView)findViewById(R.id.txtSongYearPlaylistEntry);

				RadioButton rdNetworkTypeLAN = 
						(RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeLAN);
				RadioButton rdNetworkTypeFTP = 
						(RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeFTP);
				RadioButton rdNetworkTypeHTTP = 
						(RadioButton)findViewById(R.id.rdPlistEntryNetworkTypeHTTP);

				serviceIntent.setAction("UPDATE_PLAYLIST_ENTRY");
				serviceIntent.putExtra("UPDATE_PLAYLIST_ENTRY", mSelectedEntry);
				serviceIntent.putExtra("ARTIST", txtPlaylistEntryArtist.getText().toString());
				serviceIntent.putExtra("ALBUM", txtPlaylistEntryAlbum.getText().toString());
				serviceIntent.putExtra("TITLE", txtPlaylistEntryTitle.getText().toString());
				serviceIntent.putExtra("GENRE", txtSongGenrePlaylistEntry.getText().toString());
				serviceIntent.putExtra("YEAR", txtSongYearPlaylistEntry.getText().toString());

				// The streaming checkbox, not the original filename, decides which fields are
				// saved. Turning it off saves the local path and drops any network address.
				if(!chkStreamingSong.isChecked()){

					serviceIntent.putExtra(
						"NEW_PLAYLIST_ADDRESS", 
						txtPlaylistEntryLocation.getText().toString());

					// The extra is already set, but an early return here drops the intent unsent.
					// A location made only of whitespace counts as empty.
					if(txtPlaylistEntryLocation.getText().toString().trim().equals("")){
						if(mDialogManager != null){
							mDialogManager.showErrorDialog(
								PlaylistEntryEditActivity.this, 
								mDestroyingSelf, 
								new Exception("File Location can not be empty."), 
								"");
						}
						return;
					}
				}else{
					if(rdNetworkTypeFTP.isChecked()){

						//Get all the controls
						TextView txtFTPUsername = 
								(TextView)findViewById(R.id.txtUserNamePlaylistEntryFTP);
						TextView txtFTPPassword = 
								(TextView)findViewById(R.id.txtPasswordPlaylistEntryFTP);
						TextView txtFTPDomain = 
								(TextView)findViewById(R.id.txtDomainPlaylistEntryFTP);
						
						TextView txtFTPDirectory = 
								(TextView)findViewById(R.id.txtRemoteDirectoryFTP);
						
						TextView txtFTPPort = 
								(TextView)findViewById(R.id.txtFTPPort);
						
						TextView txtFTPServer =
								(TextView)findViewById(R.id.txtRemoteFileLocationPlaylistEntryFTP);

						// The address is built as "[|ftp|]" + server + "[|RDir|]" + directory. For
						// example server "host" and directory "/music/a.mp3" become
						// "[|ftp|]host[|RDir|]/music/a.mp3". ftpAddDetailsForPlaylist then adds
						// the passive flag, port and credentials; populateCurrentSong reads this
						// format back.
						NtlmPasswordAuthentication authentication = 
							new NtlmPasswordAuthentication(
								txtFTPDomain.getText().toString(),
								txtFTPUsername.getText().toString(), 
								txtFTPPassword.getText().toString());
						
						String strAddress = txtFTPServer.getText().toString();
						
						//Add the directory for the remote file
						strAddress += "[|RDir|]";
						strAddress += txtFTPDirectory.getText().toString();
						
						//Add the ftp delimiter 
						strAddress = "[|ftp|]" + strAddress;
						
						String strNewAddress = "";
						int intPort = 21;
						
						// An empty or non-numeric port, such as "abc", leaves intPort at 21.
						try{
							intPort = Integer.parseInt(txtFTPPort.getText().toString());
						}catch(Exception ex){
							//If we couldn't parse the right port, just use the default port
						}
						
						strNewAddress = 
								RemoteNetworkUtils.ftpAddDetailsForPlaylist(
									chkPlaylistEntryRemotePassive.isChecked(), 
									intPort, 
									strAddress, 
									authentication);
						
						serviceIntent.putExtra(
								"NEW_PLAYLIST_ADDRESS",
								strNewAddress);
						
						// The server and the directory are checked separately, and both must be
						// non-blank before the update is sent.
						if(txtFTPServer.getText().toString().trim().equals("")){
							if(mDialogManager != null){
								mDialogManager.showErrorDialog(
									PlaylistEntryEditActivity.this, 
									mDestroyingSelf, 
									new Exception("Remote Address can not be empty."),
									"");
							}
							return;
						}
						
						if(txtFTPDirectory.getText().toString().trim().equals("")){
							if(mDialogManager != null){
								mDialogManager.showErrorDialog(
									PlaylistEntryEditActivity.this, 
									mDestroyingSelf, 
									new Exception("Remote Directory & File can not be empty."),
									"");
							}
							return;
						}
						
					}else if(rdNetworkTypeHTTP.isChecked()){

						//Get all the controls
						TextView txtHTTPUsername = 
								(TextView)findViewById(R.id.txtUserNamePlaylistEntryHTTP);
						TextView txtHTTPPassword = 
								(TextView)findViewById(R.id.txtPasswordPlaylistEntryHTTP);
						TextView txtHTTPDomain = 
								(TextView)findViewById(R.id.txtDomainPlaylistEntryHTTP);
						TextView txtHTTPLocation =
								(TextView)findViewById(R.id.txtHTTPFileLocationPlaylistEntry);
						String strAddress = txtHTTPLocation.getText().toString();

						//Add the http delimiter 
						strAddress = RemoteNetworkUtils.httpAppendAddress(strAddress);

						//Build the authentication from the entered details
						NtlmPasswordAuthentication authentication = 
								new NtlmPasswordAuthentication(
										txtHTTPDomain.getText().toString(),
										txtHTTPUsername.getText().toString(), 
										txtHTTPPassword.getText().toString()); 

						//Add this new address
						String strNewAddress = RemoteNetworkUtils.addLoginDetailsForPlaylist(
								strAddress, 
								authentication);

						serviceIntent.putExtra(
								"NEW_PLAYLIST_ADDRESS",
								strNewAddress);

						//Make sure the remote file name is not empty
						if(txtHTTPLocation.getText().toString().trim().equals("")){
							if(mDialogManager != null){
								mDialogManager.showErrorDialog(
									PlaylistEntryEditActivity.this, 
									mDestroyingSelf, 
									new Exception("Remote Location can not be empty."),
									"");
							}
							return;
						}
					}else{

						//Get all the controls
						TextView txtLANUsername = 
								(TextView)findViewById(R.id.txtUserNamePlaylistEntry);
						TextView txtLANPassword = 
								(TextView)findViewById(R.id.txtPasswordPlaylistEntry);
						TextView txtUANDomain = 
								(TextView)findViewById(R.id.txtDomainPlaylistEntry);
						TextView txtLANLocation =
								(TextView)findViewById(R.id.txtRemoteFileLocationPlaylistEntry);
						String strAddress = txtLANLocation.getText().toString();

						//Add the LAN delimiter 
						strAddress = RemoteNetworkUtils.lanAppendAddress(strAddress);

						//Build the authentication from the entered details
						NtlmPasswordAuthentication authentication = 
								new NtlmPasswordAuthentication(
										txtUANDomain.getText().toString(),
										txtLANUsername.getText().toString(), 
										txtLANPassword.getText().toString()); 

						//Add this new address
						String strNewAddress = RemoteNetworkUtils.lanAddLoginDetailsForPlaylist(
								strAddress, 
								authentication);

						serviceIntent.putExtra(
								"NEW_PLAYLIST_ADDRESS",
								strNewAddress);

						//Make sure the remote file name is not empty
						if(txtLANLocation.getText().toString().trim().equals("")){
							if(mDialogManager != null){
								mDialogManager.showErrorDialog(
									PlaylistEntryEditActivity.this, 
									mDestroyingSelf, 
									new Exception("Remote Location can not be empty."),
									"");
							}
							return;
						}
					}
				}
				// Reached only when every check for the chosen location type has passed.
				startService(serviceIntent);
			}
			// The caller receives the edited index, or -1, with RESULT_OK even when no update was
			// sent.
			Intent intent = new Intent();
			intent.putExtra(PLAYLIST_ENTRY_INDEX, mSelectedEntry);
			setResult(RESULT_OK, intent);
			finish();

		}catch(Exception ex){

			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					PlaylistEntryEditActivity.this, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - saveOptions");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);

			String[] arrFiles;
			Bundle bundle;

			// Cancelled or empty results are ignored, so the location text keeps its previous
			// value.
			if(resultCode == RESULT_OK 
				&& data != null 
				&& (bundle = data.getExtras()) != null){
				switch(requestCode){
				case ACTIVITY_CHANGE_PLAYLIST_ENTRY_LOCATION:
					// Exactly one selected file is accepted. An empty or multi-file selection
					// leaves the field unchanged.
					if(bundle.containsKey("SelectedFiles") 
						&& (arrFiles = bundle.getStringArray("SelectedFiles")).length == 1){
						TextView txtPlaylistEntryLocation = 
							(TextView)findViewById(R.id.txtFileLocationPlaylistEntry);
						if(txtPlaylistEntryLocation != null){
							txtPlaylistEntryLocation.setText(arrFiles[0]);
						}
					}
					break;
				}	
			}
		}catch(Exception ex){

			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					PlaylistEntryEditActivity.this, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - onActivityResult");
			}
		}
	}

	/**
	 * Items are added only when an entry is selected; with -1 the menu is empty. An exception
	 * makes the method return false.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = true;

		try{
			super.onCreateOptionsMenu(menu);

			if(mSelectedEntry != -1){
				menu.add(Menu.NONE, MENU_RETRIEVE_TAGS, Menu.NONE, R.string.retrieve_file_tags);
				menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE, R.string.reload);
			}

		}catch(Exception ex){
			retVal = false;
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					PlaylistEntryEditActivity.this, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - onCreateOptionsMenu");
			}
		}
		return retVal;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		try{
			switch (item.getItemId()) {

			// Asks the service to read the file's tags again. No progress dialog is shown for this
			// request.
			case MENU_RETRIEVE_TAGS:
				if(mSelectedEntry != -1){
					//Ask the player service to re-read the file tags
					Intent serviceIntent = new Intent(mContext, PlayerManager.class);
					serviceIntent.setAction("MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY");
					serviceIntent.putExtra("MESSAGE_RETRIEVE_FILE_TAGS_RESHOW_PLAYLIST_ENTRY", mSelectedEntry);
					startService(serviceIntent);
				}
				break;
			// Repeats the onCreate request behind the progress dialog. The reply goes through
			// populateCurrentSong and replaces any unsaved edits.
			case MENU_RELOAD:
				if(mSelectedEntry != -1){
					if(!mProgressDialog.isShowing()){
						mProgressDialog.show();
					}
					//Request the playlist entry details
					Intent serviceIntent = new Intent(mContext, PlayerManager.class);
					serviceIntent.setAction("REQUEST_PLAYLIST_ENTRY");
					serviceIntent.putExtra("REQUEST_PLAYLIST_ENTRY", mSelectedEntry);
					startService(serviceIntent);
				}
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
			}
		}catch(Exception ex){
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					PlaylistEntryEditActivity.this, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - onOptionsItemSelected");
			}
		}
		return retVal;
	}

	/**
	 * If mPlayerControls consumes the event, super is skipped. The framework's onKeyDown and
	 * onKeyUp, including the back handling below, are then never called for it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retVal = false;
		try{
			retVal = mPlayerControls.dispatchKeyEvent(this, event);
			if(!retVal){
				retVal = super.dispatchKeyEvent(event);
			}
		}catch(Exception ex){
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					mContext, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - dispatchKeyEvent");
			}
		}
		return retVal;
	}

	/**
	 * Back never closes the activity directly; it always opens the exit confirmation. All other
	 * keys go to mPlayerControls first and to the default handling only when it returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		try{
			if(keyCode == KeyEvent.KEYCODE_BACK){
				retVal = true;
				showConfirmExitDialog();
			}else{
				retVal = mPlayerControls.onKeyDown(this, keyCode, event);
				if(!retVal){
					retVal = super.onKeyDown(keyCode, event);
				}
			}
		}catch(Exception ex){
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					mContext, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - onKeyDown");
			}
			// After a failure the event is reported as not handled.
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Same delegation order as onKeyDown, without the special back handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retVal = false;
		try{
			retVal = mPlayerControls.onKeyUp(this, keyCode, event);
			if(!retVal){
				retVal = super.onKeyUp(keyCode, event);
			}
		}catch(Exception ex){
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					mContext, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - onKeyUp");
			}
		}
		return retVal;
	}

	/**
	 * "Yes" sets RESULT_CANCELED and finishes without sending anything to the service. "No", the
	 * back key or a touch outside only closes the dialog and keeps the edits.
	 */
	public void showConfirmExitDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Exit without saving?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							setResult(RESULT_CANCELED);
							PlaylistEntryEditActivity.this.finish();
							dialog.cancel();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog confirmExit = builder.create();
			// Key events while the dialog is open are routed through PlayerControlKeyListener.
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();

		}catch(Exception ex){
			if(mDialogManager != null){
				mDialogManager.showErrorDialog(
					mContext, 
					mDestroyingSelf,
					ex,
					"PlaylistEntryEdit Activity - showConfirmExitDialog");
			}
		}
	}
}
