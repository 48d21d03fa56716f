/*
 * Shows one saved synchronization profile, chosen by its position in the profile list passed in
 * the launching intent, and lets the user run it. onCreate sets up the dialog manager and key
 * processor, applies the orientation preference, inflates the layout, reads the index, wires the
 * run button and calls populateCurrentProfile, which reloads the profiles from the database and
 * fills the views. The run button reloads the list, sends the chosen profile's sync ID to the
 * SynchronizationManager service and closes the screen. Key events go to the player-control
 * processor first and reach the base class only when it does not consume them.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;

public class SynchronizationProfileViewActivity extends ActionBarActivity {

	/**
	 * True only while onDestroy runs (the finally block resets it), and passed along with every
	 * error report this class makes.
	 */
	private boolean mDestroyingSelf = false;
	private DialogManagerGeneral mDialogManager = null;
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;
	/**
	 * Replaced in onCreate by the INITIAL_ORIENTATION extra or by SCREEN_ORIENTATION_SENSOR;
	 * applied only when the orientation preference is 1.
	 */
	private int mInitialOrientation = 1;
	/**
	 * Index into the array returned by GetProfiles, not a sync ID; -1 means no profile was passed,
	 * and every use checks it against the array length.
	 */
	private int mSelectedProfile = -1;	
	private final static int MENU_REFRESH = Menu.FIRST;
	
    // release resources when the activity is destroyed
    @Override
    public void onDestroy() {
    	// The flag is raised before super.onDestroy so any error reported during teardown carries
    	// it. Any exception here is only logged, and only when it has a message.
    	try {
    		mDestroyingSelf = true;
    		super.onDestroy();
    		
    		// cleanup variables
    		mPlayerControls = null;
    		
    		// cleanup dialog manager
    		mDialogManager.uninitialize();
    		mDialogManager = null;

    		mContext = null;        	
    	}
    	catch (Exception e) {
    		if (e.getMessage() != null) {
    			Log.e("NAP", e.getMessage() + " Source: SynchronizationProfileView Activity - onDestroy");
    		}
    	}
    	finally {
    		mDestroyingSelf = false;
    	}
    }
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	try {
    		super.onCreate(savedInstanceState);
 
			mDestroyingSelf = false;    		
    		mContext = this; 
    		mPlayerControls = new PlayerControlKeyProcessor();
    		mDialogManager = new DialogManagerGeneral();
    		mDialogManager.initialize(this.mContext);
    		
			// try to set screen mode
			try {
				// Starts from sensor mode; the nested checks let a missing intent or missing
				// extras fall through to that default.
				mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				if (this.getIntent() != null) {
					if (this.getIntent().getExtras() != null) {
						if (this.getIntent().getExtras().containsKey("INITIAL_ORIENTATION")) {
							mInitialOrientation = this.getIntent().getExtras().getInt("INITIAL_ORIENTATION",
									ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					}
				}
				
				// Preference values map as 3 landscape, 2 portrait, 1 the orientation passed by
				// the caller, anything else sensor; this block has its own try so an orientation
				// failure is reported but the screen is still built.
				int screenOrientation = NAPPreferences.getOrientationMode(this);
				if (screenOrientation == 3) {
					// landscape
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if (screenOrientation == 2) {
					// portrait
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (screenOrientation == 1) {
					// keep the initial orientation
					this.setRequestedOrientation(mInitialOrientation);
				}
				else {
					// sensor based
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}				
			}
			catch (Exception e) {
				if (mDialogManager != null) mDialogManager.showErrorDialog(this,mDestroyingSelf,e, "Synchronization Profile View Activity - Set Orientation");	
			}   		
			
			// display screen
			this.setContentView(R.layout.sync_profiles_info);
			
			// set background
            ScrollView llBackground = (ScrollView) findViewById(R.id.scrollView1);
    		// A layout without this view keeps its default background.
    		if (llBackground != null) {
    			llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
    		}	
    		
    		// get intent data
    		Intent startingIntent = getIntent();
			// If the extra is absent the index keeps its current value, which is -1 on a first
			// create.
			Bundle startingBundle = null;
			if (startingIntent != null) startingBundle = startingIntent.getExtras();		
			if (startingBundle != null) {
				if (startingBundle.containsKey("SYNC_PROFILE_SELECTED")) {
					mSelectedProfile = startingBundle.getInt("SYNC_PROFILE_SELECTED");
				}
			}
			
    		// Setup continues after this dialog; populateCurrentProfile will then reject the same
    		// index with its own error.
    		if (mSelectedProfile == -1) {
    			if (mDialogManager != null) mDialogManager.showErrorDialog(this, mDestroyingSelf,
    					"No Sync Profile Selected.", "onCreate");
    		}
    		
    		// hook up run button
            Button btnSynRun = (Button) findViewById(R.id.btnSynRun);
            // The profile list is reloaded at click time instead of reusing the one shown, and the
            // index is checked against the new length; if it is out of range the click does
            // nothing.
            btnSynRun.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	try {
                		if (mContext != null) {
                			SynchronizeDatabase syncDB = new SynchronizeDatabase(mContext);
                        	syncDB.open();
                        	SyncProfile[] arrProfile = syncDB.GetProfiles();
                        	syncDB.close();
                        	
                        	if (mSelectedProfile >= 0 && mSelectedProfile < arrProfile.length) {
                        		Intent syncManagerIntent = new Intent(mContext, SynchronizationManager.class);
                        		syncManagerIntent.setAction("MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE");
                        		// The extra key is the same string as the action; the service
                        		// receives the profile's mSyncID, not the list index.
                        		syncManagerIntent.putExtra("MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE",
                                	arrProfile[mSelectedProfile].mSyncID);
                        		startService(syncManagerIntent);
                        		// The screen closes only after the service was started.
                        		finish();
                        	}
                		}                		
                	}
                	catch (Exception e) {
                		if (mDialogManager != null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf,e, "SynchronizationProfile View Activity - Run");
                	}
                }
            } );    		
    		
    		// populate the details
    		populateCurrentProfile();
    		
    		// load the correct skin
    		SkinManager.setActivityTitleBar(this);    		
		}
		catch (Exception e) {
			if (mDialogManager != null) mDialogManager.showErrorDialog(this, mDestroyingSelf,e, "SynchronizationProfile View Activity - onCreate");		
		}
	}
	
	/**
	 * Each text view already holds its label from the layout and the value is appended to it, so
	 * filling twice would duplicate values; the refresh path avoids this because onCreate calls
	 * setContentView again first.
	 */
	public void populateCurrentProfile() {
		SynchronizeDatabase syncDB = new SynchronizeDatabase(mContext);
    	syncDB.open();
    	SyncProfile[] arrProfile = syncDB.GetProfiles();
    	syncDB.close();    	
    	
    	// A null list or an index outside 0..length-1 shows an error and leaves every view with
    	// its bare label.
    	if (arrProfile == null || mSelectedProfile >= arrProfile.length || mSelectedProfile < 0) {
    		if (mDialogManager != null) mDialogManager.showErrorDialog(this, mDestroyingSelf,
					"Invalid Synchronization Profile.", "populateCurrentProfile");
    		return;
    	}
    	
    	SyncProfile currentProfile = arrProfile[mSelectedProfile];
    	
    	CheckBox chkSyncEnabled = (CheckBox) findViewById(R.id.chkSyncEnabled);
		chkSyncEnabled.setChecked(currentProfile.mSyncEnabled);		
		
		TextView txtSyncName = (TextView) findViewById(R.id.txtSyncName);
		txtSyncName.setText(txtSyncName.getText().toString() + " " + currentProfile.mSyncName);		
        
		CheckBox chkSyncFTPMode = (CheckBox) findViewById(R.id.chkSyncFTPMode);
		chkSyncFTPMode.setChecked(currentProfile.mFTPMode);
		
		TextView txtScheduledSyncTime = (TextView) findViewById(R.id.txtScheduledSyncTime);
		// mSyncTime is treated as minutes since midnight and shown on a 12-hour clock. Example:
		// 845 gives hours 14 and minutes 5, padded to "05", PM, and 14 minus 12 gives "2:05 PM"; 0
		// gives hours 0, shown as "12:00 AM"; 720 gives "12:00 PM".
		int hours = currentProfile.mSyncTime / 60;
		int minutes = currentProfile.mSyncTime - (hours * 60);
		String strMinutes = minutes + "";
		if (minutes == 0) strMinutes = "00";
		else
		if (minutes < 10) strMinutes = "0" + minutes;
		String timePerioad = " AM"; 
		if (hours >= 12) timePerioad = " PM";
		if (hours == 0) hours = 12;
		if (hours >= 13) txtScheduledSyncTime.setText(txtScheduledSyncTime.getText().toString() + " " + (hours - 12) + ":" + strMinutes + timePerioad);
		else
		txtScheduledSyncTime.setText(txtScheduledSyncTime.getText().toString() + " " + hours + ":" + strMinutes + timePerioad);
		
		TextView txtScheduledSyncInterval = (TextView) findViewById(R.id.txtScheduledSyncInterval);
		// 0 means daily and 1 to 7 are Monday to Sunday; any other value leaves the label without
		// a value.
		if (currentProfile.mSyncInterval == 0) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Daily");
		else
		if (currentProfile.mSyncInterval == 1) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Monday");
		else
		if (currentProfile.mSyncInterval == 2) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Tuesday");
		else
		if (currentProfile.mSyncInterval == 3) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Wednesday");
		else
		if (currentProfile.mSyncInterval == 4) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Thursday");
		else
		if (currentProfile.mSyncInterval == 5) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Friday");
		else
		if (currentProfile.mSyncInterval == 6) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Saturday");
		else
		if (currentProfile.mSyncInterval == 7) txtScheduledSyncInterval.setText(txtScheduledSyncInterval.getText() + " Sunday");		
		
		TextView txtSyncMode = (TextView) findViewById(R.id.txtSyncMode);
		// Modes 0 to 2 are the only ones named; any other value leaves the label unchanged.
		if (currentProfile.mSyncMode == 0) txtSyncMode.setText(txtSyncMode.getText() + " Add to Playlist.");
		else
		if (currentProfile.mSyncMode == 1) txtSyncMode.setText(txtSyncMode.getText() + " Download & Add to Playlist");
		else
		if (currentProfile.mSyncMode == 2) txtSyncMode.setText(txtSyncMode.getText() + " Download");
				
		TextView txtRemoteAddress = (TextView) findViewById(R.id.txtRemoteAddress);
		// FTP profiles pass the address through removeDetails, then ftpRemoveDelimiter, then
		// ftpRemoveRemoteDirectoryDelimiter, in that order; other profiles only through
		// removeDetails.
		if (currentProfile.mFTPMode == true) txtRemoteAddress.setText(
				RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(RemoteNetworkUtils.ftpRemoveDelimiter(
				RemoteNetworkUtils.removeDetails(currentProfile.mRemoteDirectory))));
		else txtRemoteAddress.setText(RemoteNetworkUtils.removeDetails(currentProfile.mRemoteDirectory));
		
		TextView txtLocalDirectory = (TextView) findViewById(R.id.txtLocalDirectory);
		txtLocalDirectory.setText(currentProfile.mLocalDirectory);
		
		TextView lblLocalDirectory = (TextView) findViewById(R.id.lblLocalDirectory);
		// Mode 0 is the one mode whose text does not mention downloading, and its local directory
		// row and label are hidden.
		if (currentProfile.mSyncMode == 0) {
			txtLocalDirectory.setVisibility(TextView.GONE);
			lblLocalDirectory.setVisibility(TextView.GONE);
		}
		
		TextView txtLastRun = (TextView) findViewById(R.id.txtSyncLastSyncTime);
		LinearLayout llStatus = (LinearLayout) findViewById(R.id.llSyncLastErrors);
		 		
		// mLastSyncTime is read as milliseconds since the epoch by the Date constructor; 0 marks a
		// profile that has never run.
		Date lastDate = new Date(arrProfile[mSelectedProfile].mLastSyncTime);
		if (arrProfile[mSelectedProfile].mLastSyncTime != 0) {
			txtLastRun.setText(txtLastRun.getText() + lastDate.toLocaleString());
		}
		else {
			txtLastRun.setText(txtLastRun.getText() + "Never Run.");
		}
		
		// Clears labels from an earlier fill, then adds one white medium-text label per stored
		// error with margins of 5, 5 and 8.
		llStatus.removeAllViews();
        String[] arrErrors = arrProfile[mSelectedProfile].GetErrorsAsArray();
        for(int i=0;i<arrErrors.length;i++) {
        	TextView errorLabel = new TextView(mContext);
        	errorLabel.setText(arrErrors[i]);
        	errorLabel.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
			errorLabel.setTextColor(this.getResources().getColor(android.R.color.white));
			LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listLayout.leftMargin = 5;
			listLayout.rightMargin = 5;
			listLayout.bottomMargin = 8;
			errorLabel.setLayoutParams(listLayout);
			llStatus.addView(errorLabel);
        }
        // "N/A" appears only when there are no errors and the profile has never run; a run with no
        // errors leaves the list empty.
        if (arrErrors.length == 0 && arrProfile[mSelectedProfile].mLastSyncTime == 0) {
        	TextView errorLabel = new TextView(mContext);
        	errorLabel.setText("N/A");
        	errorLabel.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
			errorLabel.setTextColor(this.getResources().getColor(android.R.color.white));
			LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listLayout.leftMargin = 5;
			listLayout.rightMargin = 5;
			listLayout.bottomMargin = 8;
			errorLabel.setLayoutParams(listLayout);
			llStatus.addView(errorLabel);        	
        }
	}
	
    ////////////////////////////
    // Handle options menu events
	
    public boolean onCreateOptionsMenu(Menu menu) {
    	try {
	    	super.onCreateOptionsMenu(menu);
	    	
	    	// Clearing drops anything the base class added, so Refresh is the only item.
	    	menu.clear();    	
	    	menu.add(0,MENU_REFRESH,0,R.string.refresh);
	    	
	        return true;
	    }
	    catch (Exception e) {
	    	if (mDialogManager != null) mDialogManager.showErrorDialog(this, mDestroyingSelf,
	    			e, "SynchronizationProfile View Activity - onCreateOptionsMenu");
	    	
	    	return false;
	    }
    }
    
    // handle menu item being selected
    public boolean onOptionsItemSelected(MenuItem item) {
    	try {
	    	boolean returnValue = true;
	    	
	    	switch (item.getItemId()) {
	    	case MENU_REFRESH:
	    		// Re-runs the whole setup with a null bundle: the layout is inflated again, which
	    		// resets the labels before they are refilled, the index is read again from the
	    		// same intent, and a new dialog manager and key processor are created.
	    		onCreate(null);
	    		break;
	    	default:
	    		returnValue = super.onOptionsItemSelected(item);
	    		break;
	    	}
	    	
	    	return returnValue;
    	}
    	catch (Exception e) {
    		if (mDialogManager != null) mDialogManager.showErrorDialog(this, mDestroyingSelf,
    				e, "SynchronizationProfile View Activity - onOptionsItemSelected");
    	}
    	
    	// Reached only after an exception, and reports the item as handled.
    	return true;
    }
    
    // start the context menu object
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	try {
	        super.onCreateContextMenu(menu, v, menuInfo);
	        
	        // The menu is emptied, so no context menu items are ever offered.
	        menu.clear(); 
    	}
    	catch (Exception e) {
    		if (mDialogManager != null) mDialogManager.showErrorDialog(this, mDestroyingSelf,
    				e, "SynchronizationProfile View Activity - onCreate");
    	}
    }
    
    // detect context menu item selected from context menu
    public boolean onContextItemSelected(MenuItem item) {
    	// Every context item is reported handled with no action taken.
    	return true;
    }
    
    ///////////////////////////
    // Key presses handlers
    
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// If the processor's dispatchKeyEvent consumes the event, the base class is skipped, so
    	// onKeyDown and onKeyUp below are never called for that event.
    	boolean keyEvent = false;
    	try {
    		// notify the key press processor
            keyEvent = mPlayerControls.dispatchKeyEvent(this, event);
            if (!keyEvent) {
            	keyEvent = super.dispatchKeyEvent(event);
            }

            return keyEvent;
    	}
    	catch (Exception e) {
    		if (mDialogManager != null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf,
    				e, "SynchronizationProfile View Activity - dispatchKeyEvent");
    	}
    	
    	// After an exception this returns whatever the processor or base class had set before the
    	// failure, false if neither returned.
    	return keyEvent;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean keyEvent = false;
    	try {
    		// Back is handled before the processor's onKeyDown sees it, though the processor's
    		// dispatchKeyEvent and onKeyUp still receive it.
    		if (keyCode == KeyEvent.KEYCODE_BACK) {
    			finish();
    			return true;
    		}    		
    		
    		// notify the key press processor
            keyEvent = mPlayerControls.onKeyDown(
                    this,
                    keyCode,
                    event);
            // Falls back to the base class only when the processor did not consume the key.
            if (!keyEvent) {
            	keyEvent = super.onKeyDown(keyCode, event);
            }

            return keyEvent;
    	}
    	catch (Exception e) {
    		if (mDialogManager != null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf,
    				e, "SynchronizationProfile View Activity - onKeyDown");
    	}
    	
    	return keyEvent;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean keyEvent = false;
    	try {
    		// notify the key press processor
            keyEvent = mPlayerControls.onKeyUp(
                    this,
                    keyCode,
                    event);
            // Same fallback as onKeyDown, without the Back special case.
            if (!keyEvent) {
            	keyEvent = super.onKeyUp(keyCode, event);
            }

            return keyEvent;
    	}
    	catch (Exception e) {
    		if (mDialogManager != null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf,
    				e, "SynchronizationProfile View Activity - onKeyUp");
    	}
    	
    	return keyEvent;
    }	    
}
