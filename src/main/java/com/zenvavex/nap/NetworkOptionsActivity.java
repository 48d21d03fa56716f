/*
 * Lets the user edit the network preferences: song filter, long-touch mode, single or multi
 * playlist selection, default download folder and mobile-data use. onCreate applies the
 * orientation, inflates network_options, wires the folder button to FileBrowserActivity and copies
 * the stored values into the views through populateOptions. saveOptions writes the views back to
 * NAPPreferences, sets RESULT_OK and finishes. Both the back key and onDestroy call it. Errors are
 * shown through DialogManagerGeneral only when it exists, and mDestroyingSelf, true only inside
 * onDestroy, keeps saveOptions from calling finish during teardown.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class NetworkOptionsActivity extends ActionBarActivity {
	
	/**
	 * Reads each preference into its view; exactly one radio button ends up checked, the multi one
	 * when getNetworkSelectionMode returns true, otherwise the single one.
	 */
	private void populateOptions(){
		try {

			CheckBox chkSongFilter = (CheckBox)findViewById(R.id.chkSongFilter);
			CheckBox chkLongTouchMode = (CheckBox)findViewById(R.id.chkLongTouchMode);
			RadioButton rdbSingle = (RadioButton)findViewById(R.id.rdPlaylistSingleSelect);
			RadioButton rdbMulti = (RadioButton)findViewById(R.id.rdPlaylistMutliSelect);
			TextView txtDefaultDownloadLocation = (TextView)findViewById(R.id.txtDefaultDownloadLocation);
			CheckBox chkAllowDataRoaming = (CheckBox)findViewById(R.id.chkAllowDataRoaming);

			chkSongFilter.setChecked(NAPPreferences.getNetworkSongFilterMode(mContext));
			chkLongTouchMode.setChecked(NAPPreferences.getLongTouchMode(mContext));
			if (NAPPreferences.getNetworkSelectionMode(mContext) == true) {
				rdbMulti.setChecked(true);
			}
			else {
				rdbSingle.setChecked(true);
			}
			txtDefaultDownloadLocation.setText(NAPPreferences.getDefaultDownloadLocation(mContext));
			chkAllowDataRoaming.setChecked(NAPPreferences.getAllowMobileData(mContext));
		} 
		catch(Exception e){
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, e, "Network Options Activity - populateOptions");
			}
		}
	}

	/**
	 * Mirror of populateOptions: each view state goes to the same preference it was read from, so
	 * a value left untouched is written back unchanged.
	 */
	private void saveOptions(){
		try {
			CheckBox chkSongFilter = (CheckBox)findViewById(R.id.chkSongFilter);
			CheckBox chkLongTouchMode = (CheckBox)findViewById(R.id.chkLongTouchMode);
			RadioButton rdbSingle = (RadioButton)findViewById(R.id.rdPlaylistSingleSelect);
			RadioButton rdbMulti = (RadioButton)findViewById(R.id.rdPlaylistMutliSelect);
			TextView txtDefaultDownloadLocation = (TextView)findViewById(R.id.txtDefaultDownloadLocation);
			CheckBox chkAllowDataRoaming = (CheckBox)findViewById(R.id.chkAllowDataRoaming);

			NAPPreferences.setNetworkSongFilterMode(mContext, chkSongFilter.isChecked());
			NAPPreferences.setLongTouchMode(mContext, chkLongTouchMode.isChecked());
			if (rdbMulti.isChecked() == true) {
				NAPPreferences.setNetworkSelectionMode(mContext, true);
			}
			else {
				NAPPreferences.setNetworkSelectionMode(mContext, false);
			}
			NAPPreferences.setDefaultDownloadLocation(mContext, txtDefaultDownloadLocation.getText().toString());
			NAPPreferences.setAllowMobileData(mContext, null, chkAllowDataRoaming.isChecked());

			// RESULT_OK is set before finish so the caller receives it; during onDestroy finish is
			// skipped because the activity is already going away.
			setResult(RESULT_OK);
			if (mDestroyingSelf == false)
				finish();
		}
		catch(Exception e){
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, e, "Network Options Activity - saveOptions");
			}
		}
	}

	// Player control functionability
	private PlayerControlKeyProcessor mPlayerControls = null;
	
	// General control functionability
	private Context mContext = null;
	
	// Dialog utility
	private DialogManagerGeneral mDialogManager = null;
	
	/**
	 * Set at the start of onDestroy and cleared in its finally block; saveOptions checks it, and
	 * every error dialog call receives it.
	 */
	private boolean mDestroyingSelf = false;
	
	/**
	 * onCreate overwrites this with SCREEN_ORIENTATION_SENSOR before reading the intent, so the
	 * portrait value is never used. It is forwarded to FileBrowserActivity under the same extra
	 * name.
	 */
	private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	@Override
	public void onDestroy(){
		try {
			// Must be set before saveOptions runs so that it skips finish.
			mDestroyingSelf = true;
			super.onDestroy();
			// Runs after super.onDestroy, so saveOptions reads views from an activity that is
			// already being destroyed. It does not finish the activity from here.
			saveOptions();
			mPlayerControls = null;
			// If uninitialize throws, the remaining fields are left set and only a log line is
			// written.
			mDialogManager.uninitialize();
			mDialogManager = null;
			mContext = null;
		}
		catch(Exception e){
			// Only exceptions with a message are logged; others pass silently.
			if (e.getMessage() != null) {
				Log.e("NAP", e.getMessage() + " Source: Network Options Activity - onDestroy");
			}
		}
		finally{
			mDestroyingSelf = false;
		}
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState){
		try {
			super.onCreate(pSavedInstanceState);

			mDestroyingSelf = false;
			mContext = this;
			mPlayerControls = new PlayerControlKeyProcessor();

			// Initialize the dialog manager
			mDialogManager = new DialogManagerGeneral();
			// The dialog manager is created before the orientation block so its errors can be
			// reported.
			mDialogManager.initialize(mContext);

			try {
				// Sensor is the fallback when the caller passed no INITIAL_ORIENTATION extra.
				mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				if (getIntent() != null && getIntent().getExtras() != null) {
					if (getIntent().getExtras().containsKey("INITIAL_ORIENTATION") == true) {
						mInitialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", 
								ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}

				// Orientation modes: 3 = landscape, 2 = portrait, 1 = follow the initial orientation
				int iOrientationMode = NAPPreferences.getOrientationMode(this);
				if (iOrientationMode == 3) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if (iOrientationMode == 2) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (iOrientationMode == 1) {
					// Example: mode 1 with an INITIAL_ORIENTATION extra of
					// SCREEN_ORIENTATION_LANDSCAPE gives landscape; mode 1 without the extra gives
					// sensor.
					setRequestedOrientation(mInitialOrientation);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);				
				}
			}
			catch(Exception e) {
				if (mDialogManager != null) {
					mDialogManager.showErrorDialog(this, mDestroyingSelf, e, "General Options Activity - Set Orientation");
				}				
			}
			
			// The layout is inflated only after the orientation request, and every findViewById
			// below depends on it.
			setContentView(R.layout.network_options);

			LinearLayout llBG = (LinearLayout)findViewById(R.id.llBackground);
			// The background is skinned only if the layout has an llBackground view.
			if (llBG != null) {
				llBG.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
			}

			final Button btnDefaultDownloadLocation = (Button)this.findViewById(R.id.btnChooseDownloadLocation);
			// Opens the file browser at the folder currently shown. The pick comes back in
			// onActivityResult under ACTIVITY_SELECT_DEFAULT_DOWNLOAD_LOCATION.
			btnDefaultDownloadLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						TextView view = (TextView)NetworkOptionsActivity.this.findViewById(R.id.txtDefaultDownloadLocation);
						Intent objBrowser = new Intent(mContext, FileBrowserActivity.class);
						// The extra holds the TextView's CharSequence, not a String.
						objBrowser.putExtra("StartupPath", view.getText());
						objBrowser.putExtra("Filter", 3);
						objBrowser.putExtra("SelectMode", 0);
						objBrowser.putExtra("FileMode", 1);
						objBrowser.putExtra("Title", "Select Default Download Folder...");
						objBrowser.putExtra("RestorePreviousPath", false);
						objBrowser.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));			
						objBrowser.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						NetworkOptionsActivity.this.startActivityForResult(objBrowser, ACTIVITY_SELECT_DEFAULT_DOWNLOAD_LOCATION);						
					}
					catch(Exception e){
						if (mDialogManager != null) {
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, e, "Select Location");
						}
					}
				}
			});
			// Runs after setContentView because it looks up the views it fills.
			populateOptions();
			SkinManager.setActivityTitleBar(this);
		}
		catch(Exception e){
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, e, "Network Options Activity - onCreate");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			onResume();

			// A cancelled browser or one returning no data leaves the folder text as it was.
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();

				switch (requestCode) {
				case ACTIVITY_SELECT_DEFAULT_DOWNLOAD_LOCATION:
					if (extras != null && extras.containsKey("SelectedFiles")){
						String [] strFiles = extras.getStringArray("SelectedFiles");
						// Only a single selected entry is accepted; zero or several entries leave
						// the text unchanged. The text reaches preferences only when saveOptions
						// runs.
						if (strFiles.length == 1){
							TextView txtSaveLocation = (TextView)findViewById(R.id.txtDefaultDownloadLocation);
							if (txtSaveLocation != null) {
								txtSaveLocation.setText(strFiles[0]);
							}
						}
					}				
					break;
				}
			}
		}
		catch(Exception e){
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, e, "Network Options Activity - onActivityResult");
			}
		}				
	}
	
	// Menu options
	private static final int MENU_RESTORE_DEFAULT = Menu.FIRST;

	// Activities
	private static final int ACTIVITY_SELECT_DEFAULT_DOWNLOAD_LOCATION = 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		try {
			super.onCreateOptionsMenu(pMenu);
			// Adds the only menu entry this screen has.
			pMenu.add(0, MENU_RESTORE_DEFAULT, 0, R.string.restore_default);					
			return true;
		}
		catch(Exception e){
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, e, "Network Options Activity - onCreateOptionsMenu");
			}
			return false;
		}
	}			


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case MENU_RESTORE_DEFAULT:
				// Defaults go straight to preferences and are then read back into the views:
				// filter off, long touch off, multi-select on, empty download folder, mobile data
				// off.
				if (mContext != null) {
					NAPPreferences.setNetworkSongFilterMode(mContext, false);
					NAPPreferences.setLongTouchMode(mContext, false);
					NAPPreferences.setNetworkSelectionMode(mContext, true);
					NAPPreferences.setDefaultDownloadLocation(mContext, "");
					NAPPreferences.setAllowMobileData(mContext, null, false);
					populateOptions();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		catch(Exception e) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, e, "Network Options Activity - " 
						+ "onOptionsItemSelected");
			}
		}

		// Reached only after an exception, and reports the item as handled.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent pEvent){
		try {
			// Player key handling gets the event first; only keys it does not consume reach the
			// normal dispatch.
			if (mPlayerControls.dispatchKeyEvent(this, pEvent) == true) {
				return true;
			}
			else {
				return super.dispatchKeyEvent(pEvent);
			}
		}
		catch(Exception e) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, e, "Network Options Activity - "
						+ "dispatchKeyEvent");
			}
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		try {
			// Back is consumed here: saveOptions stores the values and finishes. If saving throws,
			// finish is never reached and the screen stays open.
			if (pKeyCode == KeyEvent.KEYCODE_BACK) {
				saveOptions();
				return true;
			}
			else if (mPlayerControls.onKeyDown(this, pKeyCode, pEvent) == true) {
				return true;
			}
			else {
				return super.onKeyDown(pKeyCode, pEvent);
			}
		}
		catch(Exception e) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, e, "Network Options Activity - "
						+ "onKeyDown");
			}
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int pKeyCode, KeyEvent pEvent) {
		try {
			// Key-up events follow the same order as dispatchKeyEvent: the player controls first,
			// then the default handling.
			if (mPlayerControls.onKeyUp(this, pKeyCode, pEvent) == true) {
				return true;
			}
			else {
				return super.onKeyUp(pKeyCode, pEvent);
			}
		}
		catch(Exception e) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, e, "Network Options Activity - "
						+ "onKeyUp");
			}
			return false;
		}
	}
}
