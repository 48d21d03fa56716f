/*
 * Lets the user pick one of six LAN authentication levels (0 to 5) from a spinner and stores the
 * choice through NAPPreferences. onCreate applies the orientation preference, builds the spinner
 * and loads the stored value via populateOptions. saveOptions writes the spinner position back and
 * sets a result code that tells the caller whether the setting changed. mSuppressSettingChange and
 * mDidChangeSetting work together so that selections made by code are not counted as user changes.
 * Key events go to the player controls first and then to the base activity, while Back saves and
 * finishes.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class LANOptionsActivity extends ActionBarActivity 
{
	/**
	 * True only while onDestroy runs; saveOptions reads it to skip finish, and it is passed to the
	 * dialog manager.
	 */
	private boolean mDestroyingSelf = false;
	private DialogManagerGeneral mDialogManager = null;
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;
	/**
	 * Set by a user pick in the spinner or by restoring the default; it decides the result code in
	 * saveOptions.
	 */
	private boolean mDidChangeSetting = false;
	/**
	 * Raised before code sets the spinner so that the next onItemSelected callback is not counted
	 * as a user change.
	 */
	private boolean mSuppressSettingChange = false;
	private static final int MENU_RESTORE_DEFAULT = Menu.FIRST + 0; 
	
	
	@Override
	public void onDestroy()
	{
		try
		{
			mDestroyingSelf = true;
			super.onDestroy();
			
			// Saving runs after super.onDestroy, so saveOptions's setResult comes late in teardown,
			// and it does not finish the activity from here.
			saveOptions();
			
			mPlayerControls = null;
			
			mDialogManager.uninitialize();
			mDialogManager = null;
			
			mContext = null;
		}
		catch (Exception ex)
		{
			if (ex.getMessage() != null)
				Log.e("NAP", ex.getMessage() + " Source: LAN Options Activity - onDestroy");
		}
		finally 
		{	
			// Cleared in finally so the flag does not stay set if teardown throws.
			mDestroyingSelf = false;
		}
	}
	
	 
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
        	super.onCreate(savedInstanceState);
        	
        	mDestroyingSelf = false;
        	
        	mContext = this;
        	
        	mPlayerControls = new PlayerControlKeyProcessor();
        	mDialogManager = new DialogManagerGeneral();
        	mDialogManager.initialize(mContext);
        
			try
			{	
				//use the orientation passed in by the caller, if any
	        	int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	        	
				// INITIAL_ORIENTATION matters only when the orientation preference is 1; without
				// the extra, the sensor orientation is used.
				if (getIntent() != null
					&& getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
					defaultOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				
				int orientationMode = NAPPreferences.getOrientationMode(this);
				

					// Preference values: 3 locks landscape, 2 locks portrait, 1 uses the caller's
					// orientation, and anything else follows the sensor.
					if (orientationMode == 3)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else if (orientationMode == 2)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else if (orientationMode == 1)
						setRequestedOrientation(defaultOrientation);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				
				
			}
			catch (Exception ex)
			{
				if (mDialogManager != null)
					mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "LAN Options Activity - Set Orientation");
			}
			
			setContentView(R.layout.lan_options);
			LinearLayout llBackground = (LinearLayout)findViewById(R.id.llBackground);
			if (llBackground != null)
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
			
        	
        	//populate the auth spinner
        	Spinner cmbLANAuthType  = (Spinner) findViewById(R.id.cmbLANAuth);
        	// Positions 0 to 5 match the stored auth-type values, so a spinner position is saved
        	// as is.
        	String strLANAuthArray[] = {"0 - LM & NTLM (Try for Compatibility)", 
					      "1 - LM & NTLM/NTLMv2",
					      "2 - NTLM/NTLMv2",	
					      "3 - NTLMv2 (Default)",
					      "4 - NTLM/NTLMv2 Only",
					      "5 - NTLMv2 Only"};
		ArrayAdapter<String> lanAuthAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, strLANAuthArray);
		lanAuthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbLANAuthType.setAdapter(lanAuthAdapter);
		cmbLANAuthType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// The first callback after populateOptions only consumes the suppress flag; later
				// picks set mDidChangeSetting.
				if (!mSuppressSettingChange)
					mDidChangeSetting = true;
				
				mSuppressSettingChange = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
			
		});
		
		populateOptions();
		
		//sets the icon up in the title bar
        SkinManager.setActivityTitleBar(this);

        
        } 
        catch (Exception ex)
        { 
        	if (mDialogManager != null)
        		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "LAN Options Activity - onCreate");
        } 
    }
    

	/**
	 * Shows the stored auth type, falling back to position 3 for values outside 0 to 5, e.g. a
	 * stored 7 shows item 3.
	 */
	private void populateOptions()
	{
		try
		{		
			Spinner cmbLANAuthType  = (Spinner) findViewById(R.id.cmbLANAuth);
			int lanAuthType = NAPPreferences.getLANAuthType(mContext);
			
			// Set before setSelection so the resulting listener call is not taken as a user edit.
			mSuppressSettingChange = true;
	
			if (lanAuthType >= 0 && lanAuthType <= 5)
				cmbLANAuthType.setSelection(lanAuthType);
			else
				cmbLANAuthType.setSelection(3); //default
			
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "LAN Options Activity - populateOptions");
		}
	}
		

    /**
     * Saves the spinner position when it is within 0 to 5; otherwise it shows an error dialog
     * without saving. The result code is 0 if a setting changed and RESULT_OK if not, and finish
     * is called only when not already inside onDestroy.
     */
    private void saveOptions()
    {
    	try
    	{
    		Spinner cmbLANAuthType  = (Spinner) findViewById(R.id.cmbLANAuth);
    		
    		if (cmbLANAuthType.getSelectedItemPosition() >= 0 && cmbLANAuthType.getSelectedItemPosition() <= 5)
    			NAPPreferences.setLANAuthType(mContext, cmbLANAuthType.getSelectedItemPosition());
    		else if (mDialogManager != null)
    			mDialogManager.showDialog(mContext, mDestroyingSelf, "Invalid Selection.", "LAN Options Activity - saveOptions");
    		
    		if (mDidChangeSetting)
    			setResult(0);
    		else
    			setResult(RESULT_OK);
    		
    		if (mDestroyingSelf == false)
    			finish(); //exits activity
    		
    	}
    	catch (Exception ex)
    	{
    		if (mDialogManager != null)
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "LAN Options Activity - saveOptions");    		
    	}
    	
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		try
		{
			super.onCreateOptionsMenu(menu);
	    	
			// The single menu item restores the default auth type and is handled in
			// onOptionsItemSelected.
			menu.add(0, MENU_RESTORE_DEFAULT, Menu.NONE, R.string.restore_default);
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "LAN Options Activity - onCreateOptionsMenu");
			
			return false;
		}
		
		return true;
	}	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		try
		{
			switch (item.getItemId()) 
			{
				case MENU_RESTORE_DEFAULT:
					if (mContext != null)
					{
						// The default is written to preferences at once and the spinner is
						// reloaded; because populateOptions suppresses the change callback, the
						// change flag is set here by hand.
						NAPPreferences.setLANAuthType(mContext, 3);
						populateOptions();
						mDidChangeSetting = true;
					}
					
					break;
				default:
						return super.onOptionsItemSelected(item);
			}		
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "LAN Options Activity - onOptionsItemSelected");
		}
		
		return true;
	}
	
	
    /**
     * Player controls get every key event first, and the base activity sees only the events they
     * leave unhandled; an exception is reported and the event counts as unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	boolean handled = false;

    	
    		try
    		{	
    			handled = mPlayerControls.dispatchKeyEvent(this, event);
    			
          		if (!handled)
    			{
    				handled = super.dispatchKeyEvent(event);
    			}
    		}
    		catch (Exception ex)
    		{	
    			if (mDialogManager != null)
    				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "LAN Options Activity - dispatchKeyEvent");
    		}
    	
    	
    	return handled;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	
    	try
    	{   
    		// Back saves and finishes the activity; onDestroy then calls saveOptions again, which
    		// saves once more but skips finish.
    		if (keyCode == KeyEvent.KEYCODE_BACK)
    		{
     			saveOptions();
     			handled = true;
    		}
    		else
    		{
    			handled = mPlayerControls.onKeyDown(this, keyCode, event);
  			  		
    			if (!handled)
    			{
    				handled = super.onKeyDown(keyCode, event);
    			}
    		}  		
    	}
    	catch (Exception ex)
    	{
    		if (mDialogManager != null)
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "LAN Options Activity - onKeyDown");
    	}
    	
		return handled;
    }
    
    
    /**
     * Same order as onKeyDown: player controls first, then the base activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	boolean handled = false;

    	try
    	{	
    		
    		handled = mPlayerControls.onKeyUp(this, keyCode, event);
    		
          	if (!handled)
    		{
    			handled = super.onKeyUp(keyCode, event);
    		}
    	}
    	catch (Exception ex)
    	{	
    		if (mDialogManager != null)
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "LAN Options Activity - onKeyUp");
    	}
    	
    	return handled;
    }
    
    
}
