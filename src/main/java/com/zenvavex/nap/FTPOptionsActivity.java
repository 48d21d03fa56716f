/*
 * Presents the FTP settings screen: populateOptions copies the stored keep-alive, passive,
 * mobile-data and transfer-type preferences into three checkboxes and a spinner, and saveOptions
 * writes them back, on the back key or during onDestroy. The mDestroyingSelf flag is shared state:
 * onDestroy raises it so that saveOptions skips finish() and so that error dialogs know the
 * activity is going away. The options menu writes default values straight to the preferences and
 * then reloads the views. Every key event goes to PlayerControlKeyProcessor first, and the
 * framework handles it only if the processor declines.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class FTPOptionsActivity extends ActionBarActivity
{
	/** keep track of the fact that onDestroy has been called **/
	private boolean mDestroyingSelf = false;
	/** dialog manager **/
	private DialogManagerGeneral mDialogManager=null;
	/** controls for the player **/
	private PlayerControlKeyProcessor mPlayerControls=null;
	/** certain functionality depends on the current context... **/
	private Context mContext=null;   

	/** handle destruction **/
	@Override
	public void onDestroy()
	{
		try
		{
			// Must be set before saveOptions runs so that saveOptions does not call finish() on an
			// activity that is already being destroyed.
			mDestroyingSelf=true;
			
			super.onDestroy();
			// Runs after super.onDestroy, so the views must still be findable here. saveOptions
			// finishes the activity only when it was not called from here.
			saveOptions();
			
			mPlayerControls=null;
			// The dialog manager is released only after saveOptions, so that an error while saving
			// can still be reported through it.
			mDialogManager.uninitialize();
			mDialogManager=null;

			mContext=null;
		}
		catch(Exception ex)
		{
			// Exceptions with a null message are swallowed without any log entry.
			if (ex.getMessage()!=null)
				Log.e("NAP", ex.getMessage()+ " Source: FTP Options Activity - onDestroy");
		}
		finally
		{
			// Cleared in finally so that the flag ends up false even when teardown throws.
			mDestroyingSelf=false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			mDestroyingSelf=false;  //just in case

			mContext=this;
			mPlayerControls = new PlayerControlKeyProcessor();
	
			//initialize the variables
			mDialogManager=new DialogManagerGeneral();
			// Created before the orientation block so that errors from that block can be shown in
			// a dialog.
			mDialogManager.initialize(mContext);

			try
			{
				//set up variables for the orientation preferences to take effect
				int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR; 
				// If the caller passed no INITIAL_ORIENTATION extra, initialOrientation stays
				// SENSOR and only matters when the preference value is 1.
				if ((this.getIntent()!=null) && (this.getIntent().getExtras()!=null) && (this.getIntent().getExtras().containsKey("INITIAL_ORIENTATION")))
				{
					//the caller supplied an orientation, so use it
					initialOrientation = this.getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				
    			//orientation start
    			final int pOrientation=NAPPreferences.getOrientationMode(this);
    			// Preference mapping: 3 gives landscape, 2 gives portrait, 1 keeps the caller's
    			// orientation, and any other value (for example 0) follows the sensor.
    			if (pOrientation==3)  //landscape only
    				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			else if (pOrientation==2)  //portrait only
    				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			else if (pOrientation==1)  //keep the initial orientation
    				this.setRequestedOrientation(initialOrientation);
    			else 
    				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    			//orientation end
			}
			catch(Exception ex)
			{
		    	if (mDialogManager!=null) mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "FTP Options Activity - Set Orientation");
			}

	    	// Has to come before populateOptions, because findViewById returns null until the
	    	// layout is set, and the resulting exception would leave every control unfilled.
	    	setContentView(R.layout.ftp_options);

	    	//initialize background
			LinearLayout llBackground = (LinearLayout) findViewById(R.id.llBackground);
			if (llBackground!=null)
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());

			populateOptions();

			//brand the menubar
	    	SkinManager.setActivityTitleBar(this);
		}
		catch(Exception ex)
		{
	    	if (mDialogManager!=null) mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "FTP Options Activity - onCreate");
		}
	}

	private void populateOptions()
	{
		try
		{
			// The view id is used exactly as it is spelled in the layout resource.
			CheckBox chkKeepAlive = (CheckBox) findViewById(R.id.chkFTPKeelAlive);
			chkKeepAlive.setChecked(NAPPreferences.getFTPKeepAlive(mContext));
			
			CheckBox chkPassive = (CheckBox) findViewById(R.id.chkFTPPassive);
			chkPassive.setChecked(NAPPreferences.getFTPPassive(mContext));
			
			CheckBox chkFTPAllowDataRoaming = (CheckBox) findViewById(R.id.chkAllowDataRoaming);
			// This roaming checkbox is bound to the mobile-data preference, both here and in
			// saveOptions.
			chkFTPAllowDataRoaming.setChecked(NAPPreferences.getAllowMobileData(mContext));

			Spinner cmbTransferType = (Spinner) findViewById(R.id.cmbTransferType);
			int pCurrentTransfer = NAPPreferences.getFTPTransferType(mContext);

			// The array order must match the stored codes: position 0 is Auto (0), 1 is Textual
			// (1) and 2 is Binary (2).
			String[] arrTypes = new String[]{ "Auto", "Textual", "Binary"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrTypes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cmbTransferType.setAdapter(adapter);		
			
			// An unrecognised stored value, such as 5, falls through to position 0, which is Auto.
			if (pCurrentTransfer == 1)  //textual
				cmbTransferType.setSelection(1);
			else if (pCurrentTransfer == 2)  //binary
				cmbTransferType.setSelection(2);
			else
				cmbTransferType.setSelection(0);				
		}
		catch(Exception ex)
		{
	    	if (mDialogManager!=null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "FTP Options Activity - populateOptions");
		}
	}
	
	private void saveOptions()
	{
		try
		{
			CheckBox chkKeepAlive = (CheckBox) findViewById(R.id.chkFTPKeelAlive);
			CheckBox chkPassive = (CheckBox) findViewById(R.id.chkFTPPassive);
			CheckBox chkFTPAllowDataRoaming = (CheckBox) findViewById(R.id.chkAllowDataRoaming);
			Spinner cmbTransferType = (Spinner) findViewById(R.id.cmbTransferType);

			NAPPreferences.setFTPKeepAlive(mContext, null, chkKeepAlive.isChecked());
			NAPPreferences.setFTPPassive(mContext, chkPassive.isChecked());
			NAPPreferences.setAllowMobileData(mContext, null, chkFTPAllowDataRoaming.isChecked());

			// A selected position outside 0–2, such as -1 when nothing is selected, writes no
			// transfer type and leaves the earlier value in place.
			if (cmbTransferType.getSelectedItemPosition() == 0)
				NAPPreferences.setFTPTransferType(mContext, null, 0);  //automatic
			else if (cmbTransferType.getSelectedItemPosition() == 1)
				NAPPreferences.setFTPTransferType(mContext, null, 1);  //textual
			else if (cmbTransferType.getSelectedItemPosition() == 2)
				NAPPreferences.setFTPTransferType(mContext, null, 2);  //binary

			// The result is set before finish() so that the calling activity receives RESULT_OK.
			setResult(Activity.RESULT_OK);
			if (mDestroyingSelf == false)
				finish();  //kill it
		}
		catch(Exception ex)
		{
	    	if (mDialogManager!=null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "FTP Options Activity - saveOptions");
		}
	}

	//create an options menu that will restore the defaults...
	private static final int MENU_RESTORE_DEFAULT = Menu.FIRST;
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean bSuccess=true;
		try
		{
			super.onCreateOptionsMenu(menu);
			// Group 0 with id Menu.FIRST; onOptionsItemSelected matches on this same id.
			menu.add(0, MENU_RESTORE_DEFAULT, 0, R.string.restore_default);
    	}
    	catch (Exception ex)
    	{
    		if (mDialogManager!=null) mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "FTP Options Activity - onCreateOptionsMenu");
    		// Returning false tells the framework not to show the menu.
    		bSuccess=false;
    	}

    	return bSuccess;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bSuccess=true;
		try
		{
			switch(item.getItemId())
			{
				case MENU_RESTORE_DEFAULT:
					// mContext is null after onDestroy, so a late selection does nothing.
					if (mContext!=null)
					{
						//restore the default options
						NAPPreferences.setFTPKeepAlive(mContext, null, false);
						// The defaults are keep-alive off, passive on, mobile data off and Auto
						// transfer; populateOptions then reads them back into the views.
						NAPPreferences.setFTPPassive(mContext, true);
						NAPPreferences.setAllowMobileData(mContext, null, false);
						NAPPreferences.setFTPTransferType(mContext, null, 0);  //automatic
						//reload
						populateOptions();
					}
					break;
					
				default:  //other options are handled by default implementation.
		    		// Items this activity did not add, such as the action bar's home item, keep
		    		// the base class result.
		    		bSuccess=super.onOptionsItemSelected(item);
					break;
			}
		}
		catch (Exception ex)
		{
    		if (mDialogManager!=null) mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "FTP Options Activity - onOptionsItemSelected");
		}
		
    	// Stays true when the restore step throws, so the event still counts as handled.
    	return bSuccess;
	}

	//process player keys...
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean dispatchKeyEvent=false;
		try
		{
			// When the player processor claims the event, super.dispatchKeyEvent is skipped, so
			// onKeyDown and onKeyUp are not reached for that event. If mPlayerControls is null
			// after onDestroy, the exception is caught and the method returns false.
			dispatchKeyEvent = mPlayerControls.dispatchKeyEvent(this, event);
			if (!dispatchKeyEvent)
				dispatchKeyEvent=super.dispatchKeyEvent(event);
		}
		catch(Exception ex)
		{
	    	if (mDialogManager!=null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "FTP Options Activity - dispatchKeyEvent");
		}
		
		return dispatchKeyEvent;
	}

	//process player keys...
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean onKeyDown=false;
		try
		{
			// Back saves the settings, and saveOptions then finishes the activity. Returning true
			// keeps the key from the player processor and from super.onKeyDown.
			if ((keyCode == KeyEvent.KEYCODE_BACK))
			{
				//just save the options on back
				saveOptions();
				onKeyDown=true;
			}
			else
			{
				onKeyDown = mPlayerControls.onKeyDown(this, keyCode, event);
				if (!onKeyDown)
					onKeyDown=super.onKeyDown(keyCode, event);
			}
		}
		catch(Exception ex)
		{
	    	if (mDialogManager!=null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "FTP Options Activity - onKeyDown");
		}
		
		return onKeyDown;
	}

	//process player keys...
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean onKeyUp=false;
		try
		{
			// Key-up follows the same order as key-down: the player processor first, then the
			// framework.
			onKeyUp = mPlayerControls.onKeyUp(this, keyCode, event);
			if (!onKeyUp)
				onKeyUp=super.onKeyUp(keyCode, event);
		}
		catch(Exception ex)
		{
	    	if (mDialogManager!=null) mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "FTP Options Activity - onKeyUp");
		}
		
		return onKeyUp;
	}
}
