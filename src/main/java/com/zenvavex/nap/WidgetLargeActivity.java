/*
 * Lets the user pick a skin for a newly placed large home-screen widget from four list rows.
 * onCreate reads the widget ID from the configure intent, sets a cancelled result first, and
 * builds the list with WidgetArrayAdapter in large mode; a row click saves the choice, asks the
 * PlayerManager service to refresh widgets and returns an OK result. The static mInterfaceRunning
 * flag is set true on create and resume and false on destroy, and onDestroy can end the whole
 * process when neither the player nor the network service is running.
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

public class WidgetLargeActivity extends ActionBarActivity
{
	// *************************************************************
	// VARIABLES
	// *************************************************************
	private Context mContext = null;
	private boolean mDestroyingSelf = false;
	private DialogManagerGeneral mDialogManager = null;
	/**
	 * Stays 0 unless the configure intent supplies an ID; 0 equals
	 * AppWidgetManager.INVALID_APPWIDGET_ID, which makes onCreate call finish.
	 */
	private int mWidgetID = 0;
	// *************************************************************
	public static volatile boolean mInterfaceRunning = false;
	// *************************************************************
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
			
			// The ID is read only when the action is the widget configure action and the extras
			// carry the ID key.
			if (getIntent() != null &&
				getIntent().getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE) &&
				getIntent().getExtras() != null &&
				getIntent().getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
				mWidgetID = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			
			// CANCEL BY DEFAULT SO BACKING OUT DOES NOT ADD THE WIDGET
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
			setResult(RESULT_CANCELED, resultValue);
			
			if (mWidgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
				finish();
			
			if (!SkinManager.isLoaded())
				SkinManager.load(mContext);
			
			// Row order matters: positions 0 to 3 here are the ones getView and the click handler
			// map to current, default, charcoal and dirty white.
			String[] arrWidgetTypes = new String[] {"Current Skin", "Default Skin", "Charcoal Skin", "Dirty White Skin"};
			ListView lstWidgetOptions = (ListView)findViewById(R.id.lstWidgetOptions);
			WidgetArrayAdapter aaWidgetOptions = new WidgetArrayAdapter(mContext, R.layout.widget_configuration_item, R.id.txtName, arrWidgetTypes); 
			// Set after construction but before setAdapter, so the first rows drawn already use
			// the large background.
			WidgetArrayAdapter.mTypeLarge = true; // THE ADAPTER RENDERS DIFFERENTLY DEPENDING ON THIS
			lstWidgetOptions.setAdapter(aaWidgetOptions);
			lstWidgetOptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					// The stored value is the clicked position itself, 0 to 3; any other position
					// stores nothing but still refreshes and finishes.
					if (pPosition == 0) // USE CURRENT SKIN
						NAPPreferences.setWidgetLargeUseSkin(mContext, 0);
					else if (pPosition == 1) // USE DEFAULT
						NAPPreferences.setWidgetLargeUseSkin(mContext, 1);
					else if (pPosition == 2) // USE CHARCOAL
						NAPPreferences.setWidgetLargeUseSkin(mContext, 2);
					else if (pPosition == 3) // USE DIRTY WHITE
						NAPPreferences.setWidgetLargeUseSkin(mContext, 3);
					
					// RELOAD THE WIDGETS
					Intent iiPlayerManager = new Intent(mContext, PlayerManager.class);
					// The service receives this action string to redraw the widgets after the
					// preference changes.
					iiPlayerManager.setAction("UPDATE_WIDGET_BOTH");
					startService(iiPlayerManager);
					
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
					// OK with the same widget ID replaces the earlier cancelled result, so the
					// host keeps the widget.
					setResult(RESULT_OK, resultValue);
					
					finish();
				}
			});
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Widget Large Activity - onCreate");
		}
	}
	@Override
	public void onDestroy()
	{
		try
		{	
			super.onDestroy();
			mInterfaceRunning = false;
			
			// EXIT THE PROCESS IF NO PLAYER OR NETWORK SERVICE IS STILL RUNNING
			boolean bIsServiceRunning = false;
			ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Asks for every running service and matches the PlayerManager class name exactly.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
				if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName()))
				{
					bIsServiceRunning = true;
					break;
				}
			
			if (!isChangingConfigurations() && !bIsServiceRunning && !DeviceInfo.isRemoteNetworkServiceRunning(this))
			{
				// THE WHOLE PROCESS ENDS, NOT ONLY THIS ACTIVITY. THIS HAPPENS ONLY WHEN NEITHER
				// SERVICE IS RUNNING, AND NOT WHEN THE SCREEN IS ONLY RECREATED (E.G. ROTATED).
				System.exit(0);
			}
		}
		catch (Exception ex)
		{
			// Only errors that carry a message are logged; no dialog is shown because the activity
			// is going away.
			if (ex.getMessage() != null)
				Log.e("NAP", ex.getMessage() + " Source: Widget Large Activity - onDestroy");
		}
	}
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// Sets the flag again each time the activity returns to the foreground, as onCreate
			// does.
			mInterfaceRunning = true;
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Widget Large Activity - onCreate");
		}
	}
}
