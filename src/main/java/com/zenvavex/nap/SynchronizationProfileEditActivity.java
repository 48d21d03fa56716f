/*
 * Screen for adding or editing one synchronization profile. A profile pairs a remote SMB or FTP
 * location with a schedule and a sync mode, plus a local folder when files are downloaded.
 * onCreate reads the mode and the selected profile index from the launch extras, builds the form
 * and wires listeners that show or hide controls. It then fills the form either from the stored
 * profile through populateCurrentProfile or with defaults. saveOptions validates the form, packs
 * address, port, passive flag and login into one remote string, writes the profile through
 * SynchronizeDatabase and sends SynchronizationManager a reschedule action. mSelectedProfile is an
 * index into the array returned by GetProfiles, so populateCurrentProfile and saveOptions each
 * re-read that array and check the index against its bounds.
 */
package com.zenvavex.nap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import jcifs.smb.NtlmPasswordAuthentication;

public class SynchronizationProfileEditActivity extends ActionBarActivity {
	
	public static final int ACTIVITY_SYNCHRONIZATION_LOCAL_LOCATION = 1; // open file browser in synchronization mode
	/**
	 * True only while onDestroy runs. Every showErrorDialog call passes it, so the dialog manager
	 * can tell that the activity is being torn down.
	 */
	private boolean mDestroyingSelf = false;
	
	/**
	 * Values accepted for the MODE extra. onCreate turns any other value into MODE_ADD.
	 */
	public static final int MODE_EDIT = 1;
	public static final int MODE_ADD = 2;
	/**
	 * Extra key under which the caller passes MODE_EDIT or MODE_ADD.
	 */
	public static final String MODE = "MODE";
	
	// Options menu IDs
    private static final int MENU_RUN = Menu.FIRST;
    /**
     * Menu item IDs are offsets from Menu.FIRST, so the three items never collide, and
     * onOptionsItemSelected switches on them.
     */
    private static final int MENU_RESET = Menu.FIRST + 1;
    private static final int MENU_STOP_RUNNING = Menu.FIRST + 2;
	
	/**
	 * Created and initialized in onCreate and uninitialized in onDestroy. Every use is
	 * null-checked because error paths can run before creation or after teardown.
	 */
	private DialogManagerGeneral mDialogManager = null;
	/**
	 * Gets the first chance at every key event in dispatchKeyEvent, onKeyDown and onKeyUp. The
	 * framework handles a key only when this returns false.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;
	/**
	 * Defaults to add mode when the launch intent carries no MODE extra.
	 */
	private int mCurrentMode = MODE_ADD;
	/**
	 * Position of the profile in the array from SynchronizeDatabase.GetProfiles. -1 means no
	 * profile was passed, which disables editing, the Run, Stop and Reset menu items, and the edit
	 * branch of saveOptions.
	 */
	private int mSelectedProfile = -1;
	
	/**
	 * Replaced with SCREEN_ORIENTATION_SENSOR at the start of onCreate, then with the caller's
	 * INITIAL_ORIENTATION extra if one is present. It is also forwarded to the file browser so
	 * that screen opens in the same orientation.
	 */
	private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	@Override
    public void onDestroy(){
		
    	try
    	{
    		// Set before super.onDestroy, so any error dialog raised during teardown is told the
    		// activity is going away. The finally block clears the flag again whatever happens.
    		mDestroyingSelf = true;
    		super.onDestroy();
    		
    		mPlayerControls = null;
    		
    		// Releases the dialog manager that onCreate created. The field is then nulled, and the
    		// null checks elsewhere skip any later error dialogs.
    		mDialogManager.uninitialize();
    		mDialogManager = null;
    		
    		mContext = null;
    		
    	}
    	catch (final Exception ex){
    		// Only exceptions that carry a message are logged. An exception without one is
    		// swallowed silently.
    		if (ex.getMessage() != null)
    			Log.e("NAP", ex.getMessage() + " Source: SynchronizationProfileEdit Activity - onDestroy");
    	}
    	finally
    	{
    		mDestroyingSelf = false;
    	}
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try
		{
			super.onCreate(savedInstanceState);
			// Cleared explicitly because the same instance flag is also used to guard dialogs
			// during creation.
			mDestroyingSelf = false;
			mContext = this;
			
			mPlayerControls = new PlayerControlKeyProcessor();

			mDialogManager = new DialogManagerGeneral();
			// Created before anything else that can fail, so each later catch block in onCreate
			// can report its error through it.
			mDialogManager.initialize(mContext);
			
			// Orientation errors are caught here on their own, so a failure in this step does not
			// stop the rest of the form from being built.
			try
			{
			//Orientation.
			mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			
			if (getIntent() != null)
			{
				if (getIntent().getExtras() != null)
				{
					if (getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
					{
						// Falls back to sensor orientation if the key is present but holds no int.
						mInitialOrientation = 
							getIntent().getExtras().getInt("INITIAL_ORIENTATION", 
									ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
			}
			
			// Preference 3 forces landscape and 2 forces portrait. 1 reuses the orientation the
			// caller passed in. Any other value lets the sensor decide. For example, a caller that
			// passes landscape with preference 1 keeps this screen in landscape.
			int orientationMode = NAPPreferences.getOrientationMode(this);
			if (orientationMode == 3)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else if (orientationMode == 2)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else if (orientationMode == 1)
			{
				setRequestedOrientation(mInitialOrientation);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			}
			catch(Exception ex){
				if (mDialogManager != null)
				{
					mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
					"Synchronization Profile Edit Activity - Set Orientation");
				}
			}
			
			// read variables set up by calling activity
			Intent launchIntent = getIntent();
			Bundle extras = null;
			if (launchIntent != null)
			{
				extras = launchIntent.getExtras();
			}
			if (extras != null)
			{
				// Only an explicit MODE extra changes the mode. An out-of-range value such as 5 is
				// reset to MODE_ADD, so later checks only ever see the two known modes.
				if (extras.containsKey(SynchronizationProfileEditActivity.MODE))
				{
					mCurrentMode = extras.getInt(SynchronizationProfileEditActivity.MODE);
					
					// check sanity
					if (mCurrentMode != MODE_EDIT && mCurrentMode != MODE_ADD)
						mCurrentMode = MODE_ADD;
				}
				
				// The index is taken as given here. Its bounds are checked against the database
				// contents only when the profile is loaded or saved.
				if (extras.containsKey("SYNC_PROFILE_SELECTED"))
				{
					mSelectedProfile = extras.getInt("SYNC_PROFILE_SELECTED");
				}
				
			}
			
			// Edit mode without a profile index only shows an error. Construction goes on, and the
			// form later falls into the branch that fills in defaults.
			if (mCurrentMode == MODE_EDIT && mSelectedProfile == -1 && mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, "No Sync Profile Selected.", "onCreate");
			}
			
			if (mCurrentMode == SynchronizationProfileEditActivity.MODE_EDIT)
			{
				this.setTitle("Edit Synced Network Folder");
			}
			else
			{
				this.setTitle("Add Synced Network Folder");
			}
			
			// The layout must be inflated before any findViewById call below, or every lookup
			// would return null.
			setContentView(R.layout.sync_profiles);

			// Set Backgrounds
			ScrollView llBackground = (ScrollView) findViewById(R.id.scrollView1);
			// Null-checked because the background only matters for looks; the form still works if
			// the scroll view is missing.
			if (llBackground != null)
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
			
			final EditText txtName = (EditText)findViewById(R.id.txtSyncName);
			final TextView txtLocalDir = (TextView)findViewById(R.id.txtSyncLocalDirectory);
			final EditText txtRemoteAddr = (EditText)findViewById(R.id.txtSyncRemoteAddress);
			final EditText txtRemoteDir = (EditText)findViewById(R.id.txtSyncRemoteDirectory);
			final CheckBox chkIncludeSubDir = (CheckBox)findViewById(R.id.chkSyncIncludeSubDirectory);
			final CheckBox chkFTPMode = (CheckBox)findViewById(R.id.chkSyncFTPMode);
			final CheckBox chkSyncFTPDataRoaming = (CheckBox)findViewById(R.id.chkSyncFTPDataRoaming);
			final Spinner cmbSyncInterval = (Spinner)findViewById(R.id.cmbSyncInterval);
			final RadioButton rdAddToPMode = (RadioButton)findViewById(R.id.rdSyncAddToPlaylist);
			final RadioButton rdDownloadMode = (RadioButton)findViewById(R.id.rdSyncDownloadAddToPlaylist);
			final RadioButton rdDownloadOnlyMode = (RadioButton)findViewById(R.id.rdSyncDownload);
			final TimePicker tpSyncTime = (TimePicker)findViewById(R.id.tpSyncTime);
			final CheckBox chkSyncFTPPassive = (CheckBox)findViewById(R.id.chkSyncFTPPassive);
			final EditText txtSyncFTPPort = (EditText)findViewById(R.id.txtSyncFTPPort);
			final TextView lblFTPPort = (TextView)findViewById(R.id.lblFTPPort);
			final TextView lblRemoteDirectory = (TextView)findViewById(R.id.lblRemoteDirectory);
			final EditText txtSyncDomain = (EditText)findViewById(R.id.txtSyncDomain);
			final EditText txtSyncUserName = (EditText)findViewById(R.id.txtSyncUserName);
			final EditText txtSyncPassword = (EditText)findViewById(R.id.txtSyncPassword);
			final CheckBox chkProfileEnabled = (CheckBox)findViewById(R.id.chkSyncEnabled);
			final Button btnBrowseLocalLocationsSync = (Button)findViewById(R.id.btnSyncLocalDir);
			final CheckBox chkSyncShowPassword = (CheckBox)findViewById(R.id.chkSyncShowPassword);
			
			Button btnOK = (Button)findViewById(R.id.btnOK);

			// Populate list of sync intervals
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, new String[] {
							"Daily", "Monday", "Tuesday", "Wednesday",
							"Thursday", "Friday", "Saturday", "Sunday" });
			// The eight spinner positions 0 to 7 are what get stored as mSyncInterval. Position 0
			// is Daily and 1 to 7 are Monday to Sunday, so changing the order of this array
			// changes the meaning of saved profiles.
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cmbSyncInterval.setAdapter(adapter);
			cmbSyncInterval.setSelection(0);
			
			// Save any changes and exit activity			
			btnOK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					try
					{
						// saveOptions calls finish itself on success. On a validation error it
						// returns early, and the activity stays open for correction.
						saveOptions();
					}
					catch (Exception ex)
					{
						if (mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - OK");
						}
					}
					
				}

			});
			
			// Opens the folder browser and passes the current local path as the starting point.
			// The chosen folder comes back in onActivityResult under
			// ACTIVITY_SYNCHRONIZATION_LOCAL_LOCATION.
			btnBrowseLocalLocationsSync.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					try
					{
						TextView txtLocalDir = (TextView)findViewById(R.id.txtSyncLocalDirectory);
						
						Intent fileSelect = new Intent(mContext, FileBrowserActivity.class);
						
						//Path...
						fileSelect.putExtra("StartupPath", txtLocalDir.getText().toString());
						
						//Filter...
						fileSelect.putExtra("Filter", 3);
						
						//Selection Mode
						fileSelect.putExtra("SelectMode", 0);
						
						//File/Folder Mode
						fileSelect.putExtra("FileMode", 1);
						
						//Title
						fileSelect.putExtra("Title", "Select Folder...");
						
						//Touch Mode
						fileSelect.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
						
						// Pass through the initial orientation.
						fileSelect.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						
						// The request code must match the value onActivityResult compares against,
						// or the selected folder is ignored.
						startActivityForResult(fileSelect, ACTIVITY_SYNCHRONIZATION_LOCAL_LOCATION);
					}
					catch (final Exception ex)
					{
						if (mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - Browse Locations");
						}
					}
				}

			});
			
			// Each mode radio button acts only when it becomes checked. The button being unchecked
			// in the same group fires with false and does nothing, so only the newly selected mode
			// decides the visibility of the local directory controls.
			rdDownloadOnlyMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
				{
					if (isChecked){
						try
						{
							Button btnBrowseLocalLocationsSync = (Button) findViewById(R.id.btnSyncLocalDir);
							TextView txtLocalDir = (TextView) findViewById(R.id.txtSyncLocalDirectory);
							TextView lblLocalDirectory = (TextView) findViewById(R.id.lblLocalDirectory);

							// Inside the outer isChecked test this always takes the visible
							// branch. Download-only mode needs a local folder to save into.
							if (isChecked)
							{
								txtLocalDir.setVisibility(View.VISIBLE);
								btnBrowseLocalLocationsSync.setVisibility(View.VISIBLE);
								lblLocalDirectory.setVisibility(View.VISIBLE);
							}
							else
							{
								txtLocalDir.setVisibility(View.GONE);
								btnBrowseLocalLocationsSync.setVisibility(View.GONE);
								lblLocalDirectory.setVisibility(View.GONE);
							}
						}
						catch (final Exception ex)
						{
							if (mDialogManager != null){
								mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - onCheckedChanged");
							}
						}
					}
				}

			});

			// Choosing add-to-playlist mode hides the local directory field, its browse button and
			// its label, because saveOptions does not require a local folder in that mode.
			rdAddToPMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
				{
					if (isChecked){
						try{
							Button btnBrowseLocalLocationsSync = (Button) findViewById(R.id.btnSyncLocalDir);
							TextView txtLocalDir = (TextView) findViewById(R.id.txtSyncLocalDirectory);
							TextView lblLocalDirectory = (TextView) findViewById(R.id.lblLocalDirectory);

							if (!isChecked)
							{
								txtLocalDir.setVisibility(View.VISIBLE);
								btnBrowseLocalLocationsSync.setVisibility(View.VISIBLE);
								lblLocalDirectory.setVisibility(View.VISIBLE);
							}
							else
							{
								txtLocalDir.setVisibility(View.GONE);
								btnBrowseLocalLocationsSync.setVisibility(View.GONE);
								lblLocalDirectory.setVisibility(View.GONE);
							}
						}
						catch (final Exception ex)
						{
							if (mDialogManager != null){
								mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - onCheckedChanged");
							}
						}
					}
				}

			});

			// Download-and-add mode, like download-only, shows the local directory controls,
			// because saveOptions rejects an empty local folder in these modes.
			rdDownloadMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
				{
					if(isChecked){
						try
						{
							Button btnBrowseLocalLocationsSync = (Button) findViewById(R.id.btnSyncLocalDir);
							TextView txtLocalDir = (TextView) findViewById(R.id.txtSyncLocalDirectory);
							TextView lblLocalDirectory = (TextView) findViewById(R.id.lblLocalDirectory);

							if (isChecked)
							{
								txtLocalDir.setVisibility(View.VISIBLE);
								btnBrowseLocalLocationsSync.setVisibility(View.VISIBLE);
								lblLocalDirectory.setVisibility(View.VISIBLE);
							}
							else
							{
								txtLocalDir.setVisibility(View.GONE);
								btnBrowseLocalLocationsSync.setVisibility(View.GONE);
								lblLocalDirectory.setVisibility(View.GONE);
							}
						}
						catch (final Exception ex)
						{
							if (mDialogManager != null){
								mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - onCheckedChanged");
							}
						}
					}
				}

			});
			
			// A null transformation method shows the password as plain text. Installing a new
			// PasswordTransformationMethod masks it again.
			chkSyncShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
				{
					try
					{
						EditText txtPassword = (EditText) findViewById(R.id.txtSyncPassword);

						if (isChecked)
						{
							
							txtPassword.setTransformationMethod(null);
						}
						else
						{
							txtPassword.setTransformationMethod(new PasswordTransformationMethod());
						
						}
					}
					catch (final Exception ex)
					{
						if (mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - onCheckedChanged");
						}
					}
				}

			});
			
			// Switches the form between FTP and SMB fields. FTP shows the port, passive, remote
			// directory and mobile data controls and hides the domain. SMB does the reverse.
			chkFTPMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
				{
					try
					{
						CheckBox chkSyncFTPPassive = (CheckBox) findViewById(R.id.chkSyncFTPPassive);
						EditText txtSyncFTPPort = (EditText) findViewById(R.id.txtSyncFTPPort);
						EditText txtRemoteDir = (EditText) findViewById(R.id.txtSyncRemoteDirectory);
						CheckBox chkSyncFTPDataRoaming = (CheckBox) findViewById(R.id.chkSyncFTPDataRoaming);
						EditText txtDomain = (EditText) findViewById(R.id.txtSyncDomain);
						TextView lblFTPPort = (TextView) findViewById(R.id.lblFTPPort);
						TextView lblRemoteDirectory = (TextView) findViewById(R.id.lblRemoteDirectory);

						if (isChecked)
						{
							chkSyncFTPPassive.setVisibility(View.VISIBLE);
							txtSyncFTPPort.setVisibility(View.VISIBLE);
							txtRemoteDir.setVisibility(View.VISIBLE);
							chkSyncFTPDataRoaming.setVisibility(View.VISIBLE);
							txtDomain.setVisibility(View.GONE);
							lblFTPPort.setVisibility(View.VISIBLE);
							lblRemoteDirectory.setVisibility(View.VISIBLE);
						}
						else
						{
							chkSyncFTPPassive.setVisibility(View.GONE);
							txtSyncFTPPort.setVisibility(View.GONE);
							// The remote directory is cleared when leaving FTP mode because
							// saveOptions only appends it to the address for FTP profiles.
							// Restoring FTP mode therefore starts with an empty directory.
							txtRemoteDir.setText("");
							txtRemoteDir.setVisibility(View.GONE);
							chkSyncFTPDataRoaming.setVisibility(View.GONE);
							txtDomain.setVisibility(View.VISIBLE);
							lblFTPPort.setVisibility(View.GONE);
							lblRemoteDirectory.setVisibility(View.GONE);
						}
					}
					catch (final Exception ex)
					{
						if (mDialogManager != null){
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "SyncProfiles - FTP Mode");
						}
					}
				}

			});
			
			// if we are editing the profile then it should be populated with existing values
			if (mCurrentMode == MODE_EDIT && mSelectedProfile != -1)
			{
				// The listeners above are already registered, so setChecked calls made while
				// filling the form can fire them. The explicit visibility calls that follow leave
				// the layout matching the loaded values either way.
				populateCurrentProfile();
			}
			else
			{
				// initialize default values...
				chkProfileEnabled.setChecked(true);
				txtName.setText("New");
				txtLocalDir.setText("");
				txtRemoteAddr.setText("");
				txtRemoteDir.setText("");
				rdAddToPMode.setChecked(true);
				rdDownloadMode.setChecked(false);
				rdDownloadOnlyMode.setChecked(false);
				cmbSyncInterval.setSelection((int)0);
				chkIncludeSubDir.setChecked(true);
				chkFTPMode.setChecked(false);
				chkSyncFTPDataRoaming.setChecked(false);
				chkSyncFTPPassive.setChecked(true);
				txtSyncFTPPort.setText("21");
				chkSyncFTPPassive.setVisibility(View.GONE);
				chkSyncFTPDataRoaming.setVisibility(View.GONE);
				txtSyncFTPPort.setVisibility(View.GONE);
				txtRemoteDir.setVisibility(View.GONE);
				txtSyncDomain.setVisibility(View.VISIBLE);
				lblFTPPort.setVisibility(View.GONE);
				lblRemoteDirectory.setVisibility(View.GONE);
				txtSyncDomain.setText("");
				txtSyncUserName.setText("");
				txtSyncPassword.setText("");
				// 23:00 is stored by saveOptions as 23 * 60 + 0 = 1380 minutes after midnight.
				tpSyncTime.setCurrentHour(Integer.valueOf(23));
				tpSyncTime.setCurrentMinute(Integer.valueOf(0));
			}
			
			// Called last, after the layout and the field values are in place.
			SkinManager.setActivityTitleBar(this);
		}
		catch(Exception ex)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
					"SynchronizationProfileEdit Activity - onCreate");
			}
		}
	}
	
	/**
	 * Loads the selected profile from the database and copies each stored value into the form,
	 * including visibility. It is also used by the Reset menu item to throw away unsaved edits. If
	 * the index is out of range for the array just read, an error dialog is shown and the form is
	 * left as it was.
	 */
	private void populateCurrentProfile()
	{
		try
		{

			if (mContext != null)
			{
				final EditText txtName = (EditText) findViewById(R.id.txtSyncName);
				final TextView txtLocalDir = (TextView) findViewById(R.id.txtSyncLocalDirectory);
				final EditText txtRemoteAddr = (EditText) findViewById(R.id.txtSyncRemoteAddress);
				final EditText txtRemoteDir = (EditText) findViewById(R.id.txtSyncRemoteDirectory);
				final CheckBox chkIncludeSubDir = (CheckBox) findViewById(R.id.chkSyncIncludeSubDirectory);
				final CheckBox chkFTPMode = (CheckBox) findViewById(R.id.chkSyncFTPMode);
				final CheckBox chkSyncFTPDataRoaming = (CheckBox) findViewById(R.id.chkSyncFTPDataRoaming);
				final Spinner cmbSyncInterval = (Spinner) findViewById(R.id.cmbSyncInterval);
				final RadioButton rdAddToPMode = (RadioButton) findViewById(R.id.rdSyncAddToPlaylist);
				final RadioButton rdDownloadMode = (RadioButton) findViewById(R.id.rdSyncDownloadAddToPlaylist);
				final RadioButton rdDownloadOnlyMode = (RadioButton) findViewById(R.id.rdSyncDownload);
				final TimePicker tpSyncTime = (TimePicker) findViewById(R.id.tpSyncTime);
				final CheckBox chkSyncFTPPassive = (CheckBox) findViewById(R.id.chkSyncFTPPassive);
				final EditText txtSyncFTPPort = (EditText) findViewById(R.id.txtSyncFTPPort);
				final EditText txtSyncDomain = (EditText) findViewById(R.id.txtSyncDomain);
				final EditText txtSyncUserName = (EditText) findViewById(R.id.txtSyncUserName);
				final EditText txtSyncPassword = (EditText) findViewById(R.id.txtSyncPassword);
				final CheckBox chkProfileEnabled = (CheckBox) findViewById(R.id.chkSyncEnabled);
				final Button btnBrowseLocalLocationsSync = (Button) findViewById(R.id.btnSyncLocalDir);
				final TextView lblFTPPort = (TextView) findViewById(R.id.lblFTPPort);
				final TextView lblRemoteDirectory = (TextView) findViewById(R.id.lblRemoteDirectory);
				final TextView lblLocalDirectory = (TextView) findViewById(R.id.lblLocalDirectory);

				final RadioButton rdSyncDownloadTagsModeNever = (RadioButton) findViewById(R.id.rdSyncDownloadTagsModeNever);
				final RadioButton rdSyncDownloadTagsModeCache = (RadioButton) findViewById(R.id.rdSyncDownloadTagsModeCache);
				final RadioButton rdSyncDownloadTagsModeAlways = (RadioButton) findViewById(R.id.rdSyncDownloadTagsModeAlways);

				// The database is opened only for the read and closed right after, so no
				// connection stays open while the user edits.
				SynchronizeDatabase syncDB = new SynchronizeDatabase(mContext);
				syncDB.open();
				SyncProfile[] arrProfile = syncDB.GetProfiles();
				syncDB.close();

				// be sure to double check the profile id we are working with is valid...
				if (arrProfile != null && mSelectedProfile < arrProfile.length && mSelectedProfile >= 0)
				{
					SyncProfile currentProfile = arrProfile[mSelectedProfile];

					txtName.setText(currentProfile.mSyncName);
					txtLocalDir.setText(currentProfile.mLocalDirectory);

					chkProfileEnabled.setChecked(currentProfile.mSyncEnabled);

					if (currentProfile.mFTPMode == true)
					{
						txtRemoteDir.setVisibility(View.VISIBLE);

						// Both removeDetails and ftpRemoveDelimiter are applied to the stored
						// string before it is split into host and remote directory.
						String strAddress = RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils
								.removeDetails(currentProfile.mRemoteDirectory));
						String strDirectory = "";

						// split the stored address into host and remote directory
						int endDomainPos = strAddress.indexOf("[|RDir|]");
						// Splits on the same delimiter saveOptions inserts. For example,
						// "host[|RDir|]music" has the delimiter at 4, so the directory is "music"
						// and the address is "host". Without a delimiter, the whole string stays
						// the address and the directory stays empty.
						if (endDomainPos != -1 && endDomainPos != strAddress.length() - 1)
						{
							strDirectory = strAddress.substring(endDomainPos
									+ "[|RDir|]".length());
							strAddress = strAddress.substring(0, endDomainPos);
						}

						txtRemoteAddr.setText(strAddress);
						txtRemoteDir.setText(strDirectory);
					}
					else
					{
						txtRemoteAddr.setText(RemoteNetworkUtils.removeDetails(currentProfile.mRemoteDirectory));
						txtRemoteDir.setText("");
						txtRemoteDir.setVisibility(View.GONE);
					}

					// Sync mode 0 is add-to-playlist, 1 is download and add, and any other value
					// is treated as download only. These are the same codes saveOptions writes.
					if (currentProfile.mSyncMode == 0)
					{
						rdAddToPMode.setChecked(true);
						rdDownloadMode.setChecked(false);
						rdDownloadOnlyMode.setChecked(false);

						txtLocalDir.setVisibility(View.GONE);
						btnBrowseLocalLocationsSync.setVisibility(View.GONE);
						lblLocalDirectory.setVisibility(View.GONE);
					}
					else if (currentProfile.mSyncMode == 1)
					{
						rdAddToPMode.setChecked(false);
						rdDownloadMode.setChecked(true);
						rdDownloadOnlyMode.setChecked(false);

						txtLocalDir.setVisibility(View.VISIBLE);
						btnBrowseLocalLocationsSync.setVisibility(View.VISIBLE);
						lblLocalDirectory.setVisibility(View.VISIBLE);
					}
					else
					{
						// download only mode
						rdAddToPMode.setChecked(false);
						rdDownloadMode.setChecked(false);
						rdDownloadOnlyMode.setChecked(true);

						txtLocalDir.setVisibility(View.VISIBLE);
						btnBrowseLocalLocationsSync.setVisibility(View.VISIBLE);
						lblLocalDirectory.setVisibility(View.VISIBLE);
					}

					// Tag mode 1 maps to the cache radio and 2 to always. Anything else, including
					// 0, selects never, which matches what saveOptions writes when neither of the
					// other two is checked.
					if (currentProfile.mSyncDownloadTagMode == 1)
					{
						rdSyncDownloadTagsModeNever.setChecked(false);
						rdSyncDownloadTagsModeCache.setChecked(true);
						rdSyncDownloadTagsModeAlways.setChecked(false);
						
					}
					else if (currentProfile.mSyncDownloadTagMode == 2)
					{
						rdSyncDownloadTagsModeNever.setChecked(false);
						rdSyncDownloadTagsModeCache.setChecked(false);
						rdSyncDownloadTagsModeAlways.setChecked(true);
					}
					else
					{
						// default is never
						rdSyncDownloadTagsModeNever.setChecked(true);
						rdSyncDownloadTagsModeCache.setChecked(false);
						rdSyncDownloadTagsModeAlways.setChecked(false);
					}
					
					// Only values 0 to 7 match a spinner position. Anything else shows Daily
					// instead of throwing.
					if (currentProfile.mSyncInterval >= 0 && currentProfile.mSyncInterval <= 7)
						cmbSyncInterval.setSelection(currentProfile.mSyncInterval);
					else
						cmbSyncInterval.setSelection((int) 0);

					chkIncludeSubDir.setChecked(currentProfile.mIncludeSubDirectories);

					// FTP Options
					chkFTPMode.setChecked(currentProfile.mFTPMode);
					chkSyncFTPDataRoaming.setChecked(currentProfile.mFTPMobileData);

					if (currentProfile.mFTPMode)
					{
						// The port and passive flag are read from the encoded remote string. If
						// nothing can be read, the form shows passive mode on port 21, the same
						// defaults a new profile gets.
						FTPDetails ftpDetails = RemoteNetworkUtils.ftpReadDetails(currentProfile.mRemoteDirectory);
						if (ftpDetails != null)
						{
							chkSyncFTPPassive.setChecked(ftpDetails.mPassive);
							txtSyncFTPPort.setText("" + ftpDetails.mPortNumber);
						}
						else
						{
							chkSyncFTPPassive.setChecked(true);
							txtSyncFTPPort.setText("21");
						}

						chkSyncFTPDataRoaming.setVisibility(View.VISIBLE);
						txtRemoteDir.setVisibility(View.VISIBLE);
						txtSyncDomain.setVisibility(View.GONE);
						lblFTPPort.setVisibility(View.VISIBLE);
						lblRemoteDirectory.setVisibility(View.VISIBLE);
					}
					else
					{
						chkSyncFTPPassive.setChecked(true);
						chkSyncFTPPassive.setVisibility(View.GONE);
						txtSyncFTPPort.setText("21");
						txtSyncFTPPort.setVisibility(View.GONE);
						chkSyncFTPDataRoaming.setVisibility(View.GONE);
						txtRemoteDir.setVisibility(View.GONE);
						txtSyncDomain.setVisibility(View.VISIBLE);
						lblFTPPort.setVisibility(View.GONE);
						lblRemoteDirectory.setVisibility(View.GONE);
					}

					// Read Auth Details
					NtlmPasswordAuthentication login = RemoteNetworkUtils
							.readLoginDetailsStreaming(currentProfile.mRemoteDirectory);
					if (login != null)
					{
						txtSyncDomain.setText(login.getDomain());
						txtSyncUserName.setText(login.getUsername());
						txtSyncPassword.setText(login.getPassword());
					}
					else
					{
						txtSyncDomain.setText("");
						txtSyncUserName.setText("");
						txtSyncPassword.setText("");
					}

					// mSyncTime counts minutes after midnight. For example, 605 gives 605 / 60 =
					// 10 hours and 605 - 600 = 5 minutes, so the picker shows 10:05.
					int hours = currentProfile.mSyncTime / 60;

					tpSyncTime.setCurrentHour(Integer.valueOf(hours));
					tpSyncTime.setCurrentMinute(Integer
							.valueOf(currentProfile.mSyncTime - (hours * 60)));
				}
				else
				{
					if (mDialogManager != null)
					{
						mDialogManager.showErrorDialog(this, mDestroyingSelf, "Invalid Synchronization Profile.",
								"populateCurrentProfile");
					}
				}
			}
		} // try
		catch (Exception ex)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfileEdit Activity - populateCurrentProfile");
			}
			
		}

	}

	/**
	 * Validates the form and writes it to the database, either updating the selected profile or
	 * adding a new one, and then asks SynchronizationManager to reschedule. Each validation
	 * failure shows a dialog and returns before setResult, so the activity stays open. The
	 * activity finishes with RESULT_OK whenever neither branch returns early.
	 */
	private void saveOptions()
	{
		try
		{
			final EditText txtName = (EditText) findViewById(R.id.txtSyncName);
			final TextView txtLocalDir = (TextView) findViewById(R.id.txtSyncLocalDirectory);
			final EditText txtRemoteAddr = (EditText) findViewById(R.id.txtSyncRemoteAddress);
			final EditText txtRemoteDir = (EditText) findViewById(R.id.txtSyncRemoteDirectory);
			final CheckBox chkIncludeSubDir = (CheckBox) findViewById(R.id.chkSyncIncludeSubDirectory);
			final CheckBox chkFTPMode = (CheckBox) findViewById(R.id.chkSyncFTPMode);
			final CheckBox chkSyncFTPDataRoaming = (CheckBox) findViewById(R.id.chkSyncFTPDataRoaming);
			final Spinner cmbSyncInterval = (Spinner) findViewById(R.id.cmbSyncInterval);
			final RadioButton rdAddToPMode = (RadioButton) findViewById(R.id.rdSyncAddToPlaylist);
			final RadioButton rdDownloadMode = (RadioButton) findViewById(R.id.rdSyncDownloadAddToPlaylist);
			final TimePicker tpSyncTime = (TimePicker) findViewById(R.id.tpSyncTime);
			final CheckBox chkSyncFTPPassive = (CheckBox) findViewById(R.id.chkSyncFTPPassive);
			final EditText txtSyncFTPPort = (EditText) findViewById(R.id.txtSyncFTPPort);
			final EditText txtSyncDomain = (EditText) findViewById(R.id.txtSyncDomain);
			final EditText txtSyncUserName = (EditText) findViewById(R.id.txtSyncUserName);
			final EditText txtSyncPassword = (EditText) findViewById(R.id.txtSyncPassword);
			final CheckBox chkProfileEnabled = (CheckBox) findViewById(R.id.chkSyncEnabled);

			final RadioButton rdSyncDownloadTagsModeCache = (RadioButton) findViewById(R.id.rdSyncDownloadTagsModeCache);
			final RadioButton rdSyncDownloadTagsModeAlways = (RadioButton) findViewById(R.id.rdSyncDownloadTagsModeAlways);

			// Edit mode re-reads every profile and changes the one at mSelectedProfile in place.
			// Fields that the form does not show keep their stored values when the update is
			// written back.
			if (mCurrentMode == MODE_EDIT && mSelectedProfile != -1)
			{

				SynchronizeDatabase syncDB = new SynchronizeDatabase(mContext);
				syncDB.open();
				SyncProfile[] arrProfile = syncDB.GetProfiles();
				syncDB.close();

				if (arrProfile == null || mSelectedProfile >= arrProfile.length || mSelectedProfile < 0)
				{
					if (mDialogManager != null)
					{
						mDialogManager.showErrorDialog(this, mDestroyingSelf, "Invalid Synchronization Profile.",
								"SynchronizationProfileEdit Activity - onCreate");
					}
					return;
				}

				SyncProfile currentProfile = arrProfile[mSelectedProfile];

				// do some quick validations to make sure values entered are sensible
				if (txtRemoteAddr.getText().toString().equalsIgnoreCase(""))
				{
					if (mDialogManager != null)
					{
						mDialogManager.showDialog(this, mDestroyingSelf, "Remote Address can not be empty.", "Error");
					}
					
					return;
				}

				if (rdAddToPMode.isChecked() == false && txtLocalDir.getText().toString().equalsIgnoreCase(""))
				{
					// Download only, or Download and add to playlist modes require a valid local directory to save files to.
					if (mDialogManager != null)
						mDialogManager.showDialog(this, mDestroyingSelf, "Local Directory can not be empty.", "Error");

					return;
				}

				// determine if the sync profile schedule has changed...
				// if so we will reset the next run time while updating this profile...
				boolean scheduleChanged = false;
				// The old interval and time are compared before the profile is overwritten below.
				// Moving this check after the assignments would always report no change. For
				// example, a stored 1380 minutes and a picker at 22:30 (1350) sets
				// scheduleChanged.
				if (cmbSyncInterval.getSelectedItemPosition() >= 0
						&& currentProfile.mSyncInterval != cmbSyncInterval.getSelectedItemPosition())
					scheduleChanged = true;

				if (currentProfile.mSyncTime != (tpSyncTime.getCurrentHour().intValue() * 60)
						+ tpSyncTime.getCurrentMinute().intValue())
					scheduleChanged = true;

				// Read into memory
				currentProfile.mSyncName = txtName.getText().toString();
				currentProfile.mSyncTime = (tpSyncTime.getCurrentHour().intValue() * 60)
						+ tpSyncTime.getCurrentMinute().intValue();

				if (cmbSyncInterval.getSelectedItemPosition() >= 0)
					currentProfile.mSyncInterval = cmbSyncInterval.getSelectedItemPosition();

				if (rdAddToPMode.isChecked())
					currentProfile.mSyncMode = 0;
				else if (rdDownloadMode.isChecked())
					currentProfile.mSyncMode = 1;
				else
					currentProfile.mSyncMode = 2;

				currentProfile.mIncludeSubDirectories = chkIncludeSubDir.isChecked();
				currentProfile.mLocalDirectory = txtLocalDir.getText().toString();

				// FTP Options
				currentProfile.mFTPMode = chkFTPMode.isChecked();
				currentProfile.mFTPMobileData = chkSyncFTPDataRoaming.isChecked();

				// Streaming Options (FTP or SMB)
				
				// set default port in case port value read fails
				int portNum = 21;
				// Any text that is not an integer, including an empty field, leaves the port at
				// 21. The value is parsed even for SMB profiles, where it is not used.
				try
				{
					portNum = Integer.parseInt(txtSyncFTPPort.getText().toString());
				}
				catch(NumberFormatException numEx)
				{
					// Ignore, use default
				}

				// Domain, user name and password are bundled into one jcifs credential object.
				// Both the FTP and the SMB encoders take it, so credentials travel inside the
				// stored remote string.
				NtlmPasswordAuthentication login = new NtlmPasswordAuthentication(txtSyncDomain.getText().toString(),
						txtSyncUserName.getText().toString(), txtSyncPassword.getText().toString());

				String remoteAddr = txtRemoteAddr.getText().toString();
				if (chkFTPMode.isChecked())
				{
					remoteAddr = remoteAddr
							+ "[|RDir|]"
							+ txtRemoteDir.getText().toString();

					remoteAddr = RemoteNetworkUtils.ftpAddDetailsForPlaylist(chkSyncFTPPassive.isChecked(), portNum,
							remoteAddr, login);
				}
				else
				{
					// add smb preamble
					if (!remoteAddr.startsWith("smb://"))
						remoteAddr = "smb://" + remoteAddr;
					
					remoteAddr = RemoteNetworkUtils.lanAddLoginDetailsForPlaylist(remoteAddr, login);
				}

				currentProfile.mRemoteDirectory = remoteAddr;

				currentProfile.mSyncEnabled = chkProfileEnabled.isChecked();
				
				if (rdSyncDownloadTagsModeCache.isChecked())
				{
					currentProfile.mSyncDownloadTagMode = 1;
				}
				else if (rdSyncDownloadTagsModeAlways.isChecked())
				{
					currentProfile.mSyncDownloadTagMode = 2;
				}
				else
				{
					currentProfile.mSyncDownloadTagMode = 0;
				}

				// The same database instance that was closed after the read is reopened for the
				// writes and closed again once they are done.
				syncDB.open();
				// do not update the 'last run' time...
				syncDB.UpdateProfileIgnoreLastStatus(currentProfile);
				
				// Only a changed interval or time resets the scheduled last run time to the next
				// run time minus one interval. Editing other fields keeps the schedule the profile
				// already had.
				if (scheduleChanged)
				{
					// reset the scheduled last run time for this profile, to ensure it runs how
					// the user expects with this new schedule...
					currentProfile.mScheduledLastSyncTime = SynchronizationManager
							.getSyncProfileRunTime(currentProfile)
							- SynchronizationManager.getSyncProfileInterval(currentProfile);

					syncDB.UpdateProfileScheduledLastRunTime(currentProfile);
				}
				syncDB.close();

				Intent scheduleSyncIntent = new Intent(this, SynchronizationManager.class);
				scheduleSyncIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
				// Runs after the database is closed, so the reschedule sees the updated profile.
				startService(scheduleSyncIntent); // schedule the sync profiles
			}
			else if (mCurrentMode == MODE_ADD)
			{
				if (txtRemoteAddr.getText().toString().equalsIgnoreCase(""))
				{
					if (mDialogManager != null)
					{
						mDialogManager.showDialog(this, mDestroyingSelf, "Remote Address can not be empty.", "Error");
					}
					return;
				}

				if (rdAddToPMode.isChecked() == false && txtLocalDir.getText().toString().equalsIgnoreCase(""))
				{
					// Download only, or Download and add to playlist modes require a valid local directory to save files to.
					if (mDialogManager != null)
						mDialogManager.showDialog(this, mDestroyingSelf, "Local Directory can not be empty.", "Error");

					return;
				}

				// Same mode codes as the edit branch: 0 add-to-playlist, 1 download and add, 2
				// download only.
				int syncMode = 0;
				if (rdAddToPMode.isChecked())
					syncMode = 0;
				else if (rdDownloadMode.isChecked())
					syncMode = 1;
				else
					syncMode = 2;

				// Minutes after midnight, for example 23:00 gives 0 + 23 * 60 = 1380.
				int syncTime = tpSyncTime.getCurrentMinute().intValue()
						+ (tpSyncTime.getCurrentHour().intValue() * 60);
				int syncInterval = 0;
				if (cmbSyncInterval.getSelectedItemPosition() >= 0)
					syncInterval = cmbSyncInterval.getSelectedItemPosition();

				// The add path passes booleans to the SyncProfile constructor as 0 or 1 ints,
				// unlike the edit path, which sets boolean fields directly.
				int includeSubDir = 0;
				if (chkIncludeSubDir.isChecked())
					includeSubDir = 1;

				int ftpMode = 0;
				if (chkFTPMode.isChecked())
					ftpMode = 1;

				int ftpMobileData = 0;
				if (chkSyncFTPDataRoaming.isChecked())
					ftpMobileData = 1;

				// set default port in case port value read fails
				int portNum = 21;
				try
				{
					portNum = Integer.parseInt(txtSyncFTPPort.getText().toString());
				}
				catch(NumberFormatException numEx)
				{
					// Ignore, use default
				}

				NtlmPasswordAuthentication login = new NtlmPasswordAuthentication(txtSyncDomain.getText().toString(),
						txtSyncUserName.getText().toString(), txtSyncPassword.getText().toString());

				String remoteAddr = txtRemoteAddr.getText().toString();
				if (chkFTPMode.isChecked())
				{
					remoteAddr = remoteAddr
							+ "[|RDir|]"
							+ txtRemoteDir.getText().toString();

					remoteAddr = RemoteNetworkUtils.ftpAddDetailsForPlaylist(chkSyncFTPPassive.isChecked(), portNum,
							remoteAddr, login);
				}
				else
				{
					// add smb preamble
					if (!remoteAddr.startsWith("smb://"))
						remoteAddr = "smb://" + remoteAddr;
					
					remoteAddr = RemoteNetworkUtils.lanAddLoginDetailsForPlaylist(remoteAddr, login);
				}
				
				int profileEnabled = 0;
				if (chkProfileEnabled.isChecked())
					profileEnabled = 1;				
				
				int txtTagMode = 0;
				if (rdSyncDownloadTagsModeCache.isChecked())
				{
					txtTagMode = 1;
				}
				else if (rdSyncDownloadTagsModeAlways.isChecked())
				{
					txtTagMode = 2;
				}
				
				// The values collected above are passed in the constructor's order. Mode, time,
				// interval, subdirectory flag, local directory, FTP flag, remote string, mobile
				// data flag, enabled flag and tag mode must stay in these positions.
				SyncProfile newProfile = new SyncProfile(0, txtName.getText().toString(), syncMode, syncTime,
						syncInterval, includeSubDir, txtLocalDir.getText().toString(), ftpMode, remoteAddr, 0L, 
						"", 0L, ftpMobileData, profileEnabled, txtTagMode);

				// reset the scheduled last run time for this profile, to ensure it runs how the user expects...
				newProfile.mScheduledLastSyncTime = SynchronizationManager.getSyncProfileRunTime(newProfile)
						- SynchronizationManager.getSyncProfileInterval(newProfile);

				SynchronizeDatabase syncDB = new SynchronizeDatabase(this);
				syncDB.open();
				syncDB.AddProfile(newProfile);
				syncDB.close();

				// Schedule the sync profiles
				Intent scheduleSyncIntent = new Intent(this, SynchronizationManager.class);
				scheduleSyncIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
				startService(scheduleSyncIntent);
			}

			// Reached only when no validation return fired. The caller sees RESULT_OK here and
			// RESULT_CANCELED when leaving through the exit dialog.
			setResult(RESULT_OK);
			finish();
		}
		catch (Exception ex)
		{
			if (mDialogManager != null){
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfileEdit Activity - saveOptions");
			}
		}
	}
	
	
	/**
	 * Called when a folder is selected.
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		try{
			
			super.onActivityResult(requestCode, resultCode, intent);
			if (resultCode == RESULT_OK && intent != null)
			{
				Bundle extra = intent.getExtras();
				if (extra == null)
					return;
		
				// 1 is the request code the browse button uses. A folder is accepted only when
				// exactly one path comes back. Otherwise the local directory field keeps its text.
				if (requestCode ==  1 && extra.containsKey("SelectedFiles"))
				{
					String[] arrFiles = extra.getStringArray("SelectedFiles");
					
					// should only return one file path, the selected folder to synchronize...
					if (arrFiles.length == 1)
					{
						final TextView txtLocalDir = (TextView)findViewById(R.id.txtSyncLocalDirectory);
						txtLocalDir.setText(arrFiles[0]);
					}
				}
				
			}
		}
		catch (final Exception ex){
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
				"SynchronizationProfileEdit Activity - onActivityResult");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		boolean value = true;
		
    	try
    	{     
    		super.onCreateOptionsMenu(menu);
    		
    		// Run, Stop and Reset act on a stored profile, so they are added only when editing a
    		// selected one. In add mode the menu has no items from this class.
    		if (mCurrentMode == MODE_EDIT && mSelectedProfile != -1)
    		{
	    		menu.add(0, MENU_RUN, 0, R.string.run);
	    		menu.add(0, MENU_STOP_RUNNING, 0, R.string.stop_running);
	    		menu.add(0, MENU_RESET, 0, R.string.reset);
    		}
    	}
    	catch (final Exception ex)
    	{
    		if (mDialogManager != null)
    		{
    			mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
    			"SynchronizationProfileEdit Activity - onCreateOptionsMenu");
    		}
    		value = false;
    	}
    	
    	return value;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean value = true;
		
    	try
    	{
    		switch (item.getItemId())
    		{
    		
    		// Sends the selected profile's mSyncID, not its array index, so the service can find
    		// the profile even if the array order differs.
    		case MENU_RUN:

    			if (mContext != null)
    			{
    				SynchronizeDatabase syncDB = new SynchronizeDatabase(mContext);
    				syncDB.open();
    				SyncProfile[] arrProfiles = syncDB.GetProfiles();
    				syncDB.close();
    				
    				if (arrProfiles == null || mSelectedProfile >= arrProfiles.length || mSelectedProfile < 0){
    					if (mDialogManager != null){
		    				mDialogManager.showErrorDialog(this, mDestroyingSelf, "Invalid Synchronization Profile.", 
		    						"populateCurrentProfile");
    					}
    				}
    				
    				Intent runSyncIntent = new Intent(mContext, SynchronizationManager.class);
    				runSyncIntent.setAction("MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE");
    				runSyncIntent.putExtra("MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE", arrProfiles[mSelectedProfile].mSyncID);
    				startService(runSyncIntent);
    			}
    			
    			break;
    			
    		// Reloads the form from the database, discarding any unsaved changes.
    		case MENU_RESET:
    			
    			if (mCurrentMode == MODE_EDIT && mSelectedProfile != -1)
    			{
    				populateCurrentProfile();
    			}
    			break;
    			
    		// The stop action carries no profile ID.
    		case MENU_STOP_RUNNING:
    			
    			if (mContext != null)
    			{
    				Intent stopSyncIntent = new Intent(mContext, SynchronizationManager.class);
    				stopSyncIntent.setAction("MESSAGE_SYNC_MANAGER_STOP");
    				startService(stopSyncIntent);
    			}
    			
    			break;
    			
    		default:
    			// Unknown items go to the base class so framework items still work.
    			value = super.onOptionsItemSelected(item);
    			break;
    				
    		}
    	}
    	catch (final Exception ex)
    	{
    		if (mDialogManager != null){
    			mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, 
    					"SynchronizationProfileEdit Activity - onOptionsItemSelected");
    		}
    	}
    	
    	return value;
	}
	
	/* # PlayerControlKeyProcessor Start */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
    {
    	boolean value = false;
    	
    	try
    	{
    		// Player control keys are handled first. The normal dispatch runs only when the
    		// processor returns false.
    		value = mPlayerControls.dispatchKeyEvent(this, event);

        	
        	if (!value)
        	{
	    	    value = super.dispatchKeyEvent(event);
	    	}
    	}
    	catch (final Exception ex){
    		if (mDialogManager != null)
    		{
	    		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, 
		    		"SynchronizationProfileEdit Activity - dispatchKeyEvent");
    		}
    		
    		value = false;
    	}
    	
    	
    	return value;
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean value = false;
    	
    	try
    	{
			// Back is intercepted and routed to the confirmation dialog. Returning true stops the
			// default back handling from closing the activity without asking.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
                showConfirmExitDialog();
                value = true;
			}
    		else{
        
    			value = mPlayerControls.onKeyDown(this, keyCode, event);
                
    			if (!value)
    				value = super.onKeyDown(keyCode, event);
    		}
    	}
    	catch (final Exception ex){
    		
    		if (mDialogManager != null){
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, 
	    			"SynchronizationProfileEdit Activity - onKeyDown");
    		}
    		
    		value = false;
    	}
    	
    	
    	return value;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
    	boolean value = false;
    	
    	try
    	{
			// Key-up events go through the same processor as key-down, so media keys pressed on
			// this screen still control playback.
			value = mPlayerControls.onKeyUp(this, keyCode, event);
			
			if (!value)
			{
			    value = super.onKeyUp(keyCode, event);
			}
    	}
    	catch (final Exception ex){
    		if (mDialogManager != null){
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, 
    					"SynchronizationProfileEdit Activity - onKeyUp");
    		}
    		
    		value = false;
    	}
    	
    	return value;
    }
    /* PlayerControlKeyProcessor End # */
    
    public void showConfirmExitDialog()
    {
    	try
    	{
	    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Exit?");
	        builder.setMessage("Exit without saving?");
	        builder.setCancelable(true);
	        // Confirming exit finishes with RESULT_CANCELED, so the caller can tell that nothing
	        // was saved.
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	
	            	setResult(RESULT_CANCELED);
	            	finish();
	            	                
	                dialog.cancel();
	            }
	        });
	        // Declining only closes the dialog, and the form keeps its unsaved values.
	        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	            }
	        });
	        AlertDialog confirmExit = builder.create();
	        
	        // The key listener lets player control keys keep working while the dialog has focus.
	        confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
	        
	        confirmExit.show();
    	}
    	catch (final Exception ex){
    		
    		if (mDialogManager != null){
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, 
	    			"SynchronizationProfileEdit Activity - showConfirmExitDialog");
    		}
    	}
    	
    }
}
