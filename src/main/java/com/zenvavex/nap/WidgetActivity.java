/*
 * Configuration screen shown when a widget is placed. It reads the widget id from the configure
 * intent and lists four skin choices. On a tap it stores the chosen skin number, asks the player
 * service to update the widgets and returns RESULT_OK. Leaving without a choice keeps the
 * RESULT_CANCELED set in onCreate. A static flag records whether this screen is up, and closing
 * the screen can end the whole process.
 */
package com.zenvavex.nap;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class WidgetActivity extends ActionBarActivity
{
	private Context mContext = null;
		
	/**
	 * Passed through to the error dialog when a failure is reported.
	 */
	private boolean mDestroyingSelf = false;
	
	/**
	 * Stays 0 if the intent carries no widget id, and 0 equals
	 * AppWidgetManager.INVALID_APPWIDGET_ID.
	 */
	private int mWidgetID = 0;	
		
	private DialogManagerGeneral mDialogManager = null;
	
	// Interface running bool 
	public static volatile boolean mInterfaceRunning = false;
	
	@Override
	public void onDestroy()
	{
		try
		{
			super.onDestroy();
			
			mInterfaceRunning = false;
			
			// If neither the player service nor the remote network service is running, the whole
			// process exits when this screen closes (not when it is only recreated, e.g. rotated).
			boolean serviceAlreadyRunning = false;
	        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
	        {
	            // Matched by fully qualified class name, so moving or renaming PlayerManager
	            // requires changing this string.
	            if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName()))
	            {
	                serviceAlreadyRunning = true;
	                break;
	            }
	        }
			if (!isChangingConfigurations() && !serviceAlreadyRunning && !DeviceInfo.isRemoteNetworkServiceRunning(this))
			{
				System.exit(0);
			}
		}
		catch (Exception ex)
		{
			if (ex.getMessage() != null)
				Log.e("NAP", ex.getMessage() + " Source: Widget Activity - onDestroy");
		}
	}
	
	@Override
	public void onResume() 
	{		
		try
		{
			super.onResume();
			
			mInterfaceRunning = true;
		}
		catch (Exception ex)
		{
			if (mDialogManager != null) 
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Widget Activity - onCreate");

		}
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			mContext = this;
			
			mDialogManager = new DialogManagerGeneral();
			
			mDestroyingSelf = false;
			
			mInterfaceRunning = true;
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			setContentView(R.layout.widget_configuration);
			
			setTitle("Choose Widget Skin...");
			
			if (getIntent() != null && getIntent().getAction().equals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE))
			{
				if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID))
				{
					mWidgetID = getIntent().getExtras().getInt(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID);
				}
			}
			
			// Set result as cancelled for now in case user backs out 
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
			setResult(RESULT_CANCELED, resultValue);
			
			if (mWidgetID == AppWidgetManager.INVALID_APPWIDGET_ID) 
				finish();
			
			// Loads skin assets on demand so that the list and a skin-0 widget have bitmaps to
			// show.
			if (!SkinManager.isLoaded())
				SkinManager.load(mContext);
						
			// A choice's index in this list is the stored skin number that Widget checks: 0
			// current skin, 1 default, 2 charcoal, 3 dirty white.
			String[] widgetOptions = {"Current Skin", 
					  				  "Default Skin",
					  				  "Charcoal Skin",
					  				  "Dirty White Skin"}; 			
			
	        ListView lstWidgetOptions = (ListView) findViewById(R.id.lstWidgetOptions);
	         
	        WidgetArrayAdapter widgetAdapter = new WidgetArrayAdapter(mContext, R.layout.widget_configuration_item, R.id.txtName, widgetOptions);
	        // Static flag shared by all adapter instances; it is set false here because this
	        // screen writes the small-widget skin preference.
	        WidgetArrayAdapter.mTypeLarge = false;
	        lstWidgetOptions.setAdapter(widgetAdapter);
			
	        lstWidgetOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    	{
		    	@Override
		    	public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
		    		Intent newIntent;
		    		
		    		if (pPosition == 0) 
		    			NAPPreferences.setWidgetUseSkin(mContext, 0);
		    		else if (pPosition == 1) 
		    			NAPPreferences.setWidgetUseSkin(mContext, 1);
		    		else if (pPosition == 2) 
		    			NAPPreferences.setWidgetUseSkin(mContext, 2);
		    		else if (pPosition == 3) 
		    			NAPPreferences.setWidgetUseSkin(mContext, 3);
		    		
		    		// The preference is written before the service is started, so the widget
		    		// update it requests sees the new skin.
		    		newIntent = new Intent(mContext, PlayerManager.class);
		    		newIntent.setAction("UPDATE_WIDGET_BOTH");
		    		startService(newIntent);
        		    
        		    Intent resultValue = new Intent();
        		    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
        		    // The result carries the same widget id with RESULT_OK so the host keeps the
        		    // widget.
        		    setResult(RESULT_OK, resultValue);
        		    finish();
				}
	    	});  
		}
		catch (Exception ex)
		{
			if (mDialogManager != null) 
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Widget Activity - onCreate");

		}	
	}	
}
