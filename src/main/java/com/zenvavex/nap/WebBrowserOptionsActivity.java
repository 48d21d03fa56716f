/*
 * Lets the user edit the web browser home page, restore it to the default or erase the stored past
 * addresses. onCreate sets up the dialog manager and the player-key handler, applies the
 * orientation preference, inflates the layout and fills the home-page box through populateOptions.
 * saveOptions writes edits back; it runs when the back key is pressed and again from onDestroy,
 * and mDestroyingSelf tells it whether to call finish. Key events go to the player-control
 * processor first and reach the activity's default handling only when that processor declines
 * them.
 */
package com.zenvavex.nap;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebBrowserOptionsActivity extends ActionBarActivity 
{
	/**
	 * True only while onDestroy runs; saveOptions reads it to skip finish, and it is passed to
	 * every error dialog.
	 */
	private boolean mDestroyingSelf = false;
	private DialogManagerGeneral mDialogManager = null;
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;
	/**
	 * Intent action set on the result when history is cleared, so the caller can tell that apart
	 * from a plain close.
	 */
	public static final String WEB_BROWSER_OPTIONS_ERASED_HISTORY = "WEB_BROWSER_OPTIONS_ERASED_HISTORY";
	/**
	 * Item id of the single menu entry added in onCreateOptionsMenu.
	 */
	private static final int MENU_RESTORE_DEFAULT = 1;
	
    @Override 
    public void onDestroy() 
    {
    	try
    	{
    		// Set before super.onDestroy and saveOptions, so the save on this path does not call
    		// finish on an activity that is already being destroyed.
    		mDestroyingSelf = true;
    		
    		//Destroy ActionBar Activity
			//--
    		super.onDestroy();
    		
    		//Save Options
    		//--
    		saveOptions();
    		
    		//Unassign Objects
    		//--
    		this.mPlayerControls = null;
    		this.mDialogManager.uninitialize();
    		this.mDialogManager = null;
    		this.mContext = null;
    		
    		//Set Result so parent activity can know this activity passed a Result
            //--
            this.setResult(Activity.RESULT_OK);
    	}
    	catch(Exception ex)
    	{    		
    		// An exception from any step above is logged only if it carries a message; the finally
    		// block clears the flag in every case.
    		if(ex.getMessage() != null)
    		{
    			Log.e("NAP", ex.getMessage() + " Source: Web Browser Options Activity - onDestroy");
    		}
    	}
    	finally
    	{
    		mDestroyingSelf = false;
    	}
    }
    
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
            super.onCreate(savedInstanceState);
    		mDestroyingSelf = false;
    		// Kept so the click listener and the preference calls can use the activity as a
    		// Context.
    		this.mContext = this;
            this.mPlayerControls = new PlayerControlKeyProcessor();
            
            //Create Dialog Manager
			//--
			this.mDialogManager = new DialogManagerGeneral();
			this.mDialogManager.initialize(this.mContext);
			
    		//Set Orientation of the Screen
    		//--
    		try
    		{
    			//Default the Original Orientation of the Screen to Sensor if not passed otherwise
    			int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    			// The INITIAL_ORIENTATION extra is used only when the preference is 1; a missing
    			// intent, missing extras or a missing key leave the sensor default.
    			if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
    			{
    				//Cache the Original Orientation of the Screen
    				//--
    				originalOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    			}
    			//Get Current Screen Orientation Preference
    			//--
	        	int orientationPreference = NAPPreferences.getOrientationMode(this); //No Change, Portrait, Landscape
    			
	        	//Set Screen Orientation and Force Ignore Orientation Preference
                //--
	        	if(orientationPreference == 3)
	        	{
	        		// Preference mapping: 3 forces landscape, 2 forces portrait, 1 restores the
	        		// orientation passed in, and any other value follows the sensor.
	        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	}
	        	else if(orientationPreference == 2)
	        	{
	        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	}
	        	else if(orientationPreference == 1)
	        	{
	        		this.setRequestedOrientation(originalOrientation);
	        	}
	        	else
	        	{
	        		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	        	}
    		}
    		catch(Exception ex)
        	{
    			if(this.mDialogManager != null)
    			{
    				// An orientation failure shows an error but does not stop the rest of
    				// onCreate.
    				this.mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "LAN Options Activity - Set Orientation");
    			}
        	}
            
	        //Set UI Options
			//--
        	setContentView(R.layout.web_browser_options);

			//Set Skin
	        //--
			LinearLayout llBackground = (LinearLayout)findViewById(R.id.llBackground);
			if(llBackground != null)
			{
				// The background comes from the skin manager and is skipped if the layout has no
				// llBackground.
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
			}
			
			//Set Button Click Event Handlers
    		//--
    		Button btnClearHistory = (Button) findViewById(R.id.btnClearHistory);
    		// Clearing history does not close the screen. It stores an empty address list and sets
    		// a result carrying the erased-history action, which the caller receives when this
    		// activity ends.
    		btnClearHistory.setOnClickListener(new View.OnClickListener() 
	    	{
	            @Override
	            public void onClick(View pView) 
	            {
	            	try
	            	{
	            		//Clear Web Browser Past Addresses
	            		//--
		    			NAPPreferences.setWebBrowserPastAddresses(mContext, "");
		    			
		    			//Fire Result
		        		//--
		                Intent resultData = new Intent();
		                resultData.setAction(WEB_BROWSER_OPTIONS_ERASED_HISTORY);
		                setResult(Activity.RESULT_OK, resultData);
	            	}
	            	catch(Exception ex)
	            	{
	            		Log.e("NAP", ex.getMessage() + " Source: Clear History - setOnClickListener");
	            	}
	            }
	    	});
    		
    		//Populate Options
    		//--
    		populateOptions();
    		
			//Set Title Bar
    		//--
    		SkinManager.setActivityTitleBar(this);
    	}
    	catch(Exception ex)
    	{
    		// A failure anywhere in onCreate after the dialog manager exists is reported through
    		// it; if the manager was never created, the failure is swallowed.
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Web Browser Options Activity - onCreate");
    		}
    	}
    }
    
    /**
     * Populate Web Browser Options from the Preferences
     */
    private void populateOptions()
    {
    	try
    	{
    		//Get Home Page
    		TextView txtHomepage = (TextView) findViewById(R.id.txtHomepage);
    		// Fills the box from the stored home page; the restore-default menu item also calls
    		// this to show the new value.
    		txtHomepage.setText(NAPPreferences.getWebBrowserHomePage(this.mContext));
    	}
    	catch(Exception ex)
    	{
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex, "Web Browser Options Activity - populateOptions");
    		}
    	}
    }
    
    /**
     * Save Web Browser Options to the Preferences
     */
    private void saveOptions()
    {
    	try
    	{
    		//Save Home Page
    		TextView txtHomepage = (TextView) findViewById(R.id.txtHomepage);
    		String strHomepage = txtHomepage.getText().toString();
    		if(!strHomepage.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !strHomepage.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
    		{
    			strHomepage = "http://" + strHomepage;
    		}

    		//Set the Homepage
    		NAPPreferences.setWebBrowserHomePage(this.mContext, strHomepage);
    		
    		//Close the Activity
            if (mDestroyingSelf == false)
                this.finish();
    	}
        catch(Exception ex)
        {
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex, "Web Browser Options Activity - saveOptions");
    		}
        }
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	try
    	{
            super.onCreateOptionsMenu(menu);
            // Adds the restore-default entry with group 0 and order 0.
            menu.add(0, MENU_RESTORE_DEFAULT, 0, R.string.restore_default);
    	}
        catch(Exception ex)
        {
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Web Browser Options Activity - onCreateOptionsMenu");
    		}
            // Returning false after a failure means no options menu is shown.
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
	            	//Set Default Homepage at the Preferences
	            	if(this.mContext != null)
	            	{
	            		// Writes the default straight to the preferences and reloads the box, so
	            		// the text box and the stored value match.
	            		NAPPreferences.setWebBrowserHomePage(this.mContext, NAPPreferences.WEB_SITE_HOMEPAGE_DEFAULT);
	            		
	            		//Repopulate TextBoxes
	            		this.populateOptions();	            		
	            	}
	            return true;
	        }

	        // Other items go to the base class.
	        return super.onOptionsItemSelected(item);
    	}
        catch(Exception ex)
        {
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Web Browser Options Activity - onOptionsItemSelected");
    		}
            // A failure is reported as handled, so the base class does not also process the item.
            return true;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent pKeyEvent) 
    {
    	boolean dispatched = false;
    	
    	// The player controls see every key event first; the base class dispatch runs only for
    	// events they do not consume.
    	try
    	{
    		//Dispatch Key Event to the Player Control Key Processor
    		dispatched = this.mPlayerControls.dispatchKeyEvent(this, pKeyEvent);
    		
    		if(!dispatched)
    		{
    			//Call OnKeyDown for this Activity
    			//--
				dispatched = super.dispatchKeyEvent(pKeyEvent);
    		}
    		
    		return dispatched;
    	}
    	catch(Exception ex)
    	{
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex, "Web Browser Options Activity - dispatchKeyEvent");
    		}
    	}
    	
    	// On an exception this returns false, because dispatched can only be true when no
    	// exception was raised.
    	return dispatched;
    }
    
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) 
	{
    	boolean processed = false;
    	
    	try
    	{
    		//Check for Back Button Keys on the Keyboard
			//--
    		if(pKeyCode == KeyEvent.KEYCODE_BACK) //Back Button 
	    	{
    			// Back is consumed here and never reaches super.onKeyDown; saveOptions stores the
    			// home page and finishes the activity itself.
    			processed = true;
	    		//--
	        	//Save current preferences before the Activity is destroyed
		        this.saveOptions();
		        return processed; //Stop here
	    	}

    		//Check for Other Keys on the Keyboard
			//--
    		processed = this.mPlayerControls.onKeyDown(this, pKeyCode, pKeyEvent);
    	}
    	catch(Exception ex)
    	{
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex, "Web Browser Options Activity - onKeyDown");
    		}
    		return false;
    	}

    	// Keys the player controls leave unhandled fall through to the default handling, which has
    	// its own error reporting.
    	if(!processed)
    	{
			//Call OnKeyDown for this Activity
			//--
			try 
			{
				processed = super.onKeyDown(pKeyCode, pKeyEvent);
			} 
			catch (Exception e) 
			{
				if(this.mDialogManager != null)
	    		{
	    			this.mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, e, "Web Browser Options Activity - onKeyDown");
	    		}
				return false;
			}
    	}
    	
    	return processed;
	}
    
    @Override
    public boolean onKeyUp(int pKeyCode, KeyEvent pKeyEvent) 
    {
    	boolean processed = false;

    	try
    	{
    		// Key-up follows the same order as key-down: the player controls first, then the base
    		// class.
    		processed = this.mPlayerControls.onKeyUp(this, pKeyCode, pKeyEvent);
    		
    		if(!processed)
    		{
    			//Call OnKeyUp for this Activity
    			//--
    			processed = super.onKeyUp(pKeyCode, pKeyEvent);
    		}
    	}
    	catch(Exception ex)
    	{
    		if(this.mDialogManager != null)
    		{
    			this.mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex, "Web Browser Options Activity - onKeyUp");
    		}
    		// On failure this returns false, since processed can only be true when no exception
    		// was raised.
    		return processed;
    	}
    	
    	return processed;
    }
}
