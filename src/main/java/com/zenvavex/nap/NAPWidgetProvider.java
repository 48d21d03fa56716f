package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

// Class: NAPWidgetProvider
//   Handels various messages from the system relating to the state of the widget.
// The class recieves update calls when it is created, refreshed and removed.

public class NAPWidgetProvider extends AppWidgetProvider
{
	// exitWidget - GUI Call
	// If the Player Manager service is running, ask it to exit if nothing is playing.
	private void exitWidget(Context pContext)
	{
		try
		{
            // Is The Player Manager Service Already Running In The Background?
            boolean nServiceAlreadyRunning = false;
            final ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
            final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (RunningServiceInfo runningServiceInfo : services)
            {
                if ("com.zenvavex.nap.PlayerManager".equals(runningServiceInfo.service.getClassName()))
                {
                    // The Service Is Running
                    nServiceAlreadyRunning = true;
                    break;
                }
            }

            // Only Notify The Service If It Is Running
            if (nServiceAlreadyRunning == true)
            {
				// Ask The Service To Exit If Nothing Is Playing
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				// The service decides whether to exit, so deleting a widget does not stop current
				// playback.
				newIntent.setAction("EXIT_IF_NOT_PLAYING");
				pContext.startService(newIntent);
            }

		} catch (Exception ex)
		{
        	// Display The Error
			Log.e("NAP", ex.getMessage() + ". Source: NAPWidgetProvider", ex);
		}
	}

	// onDeleted - Enforced Method
	// When The Created Widget Is Deleted From The Display
	@Override
	public void onDeleted (Context pContext, int[] pAppWidgetIds)
	{
		this.exitWidget(pContext);
	}

	// onEnabled - Enforced Method
	// Called When The First Widget Is Created
	@Override
	public void onEnabled(Context pContext) {
	}

	// onDisabled - Enforced Method
	// Called When All Widgets Have Been Removed From The Display
	@Override
	public void onDisabled(Context pContext) {
		this.exitWidget(pContext);
	}

	// onUpdate - Enforced Method
	// Called To Update The Display Of The Widget
	@Override
	public void onUpdate(Context pContext, AppWidgetManager pAppWidgetManager, int[] pAppWidgetIds)
	{
		try
		{
			// If The Skin Manager Has Not Been Loaded Then Load The Default Context Skin
			if (SkinManager.isLoaded() == false)
			{
				// The skin must be loaded before Widget.setInterface builds the views.
				SkinManager.load(pContext);
			}

			// Configure The Views
			RemoteViews views = Widget.setInterface(pContext, false, true, "", "", "", false);

			// Send Those Views To The Screen
			pAppWidgetManager.updateAppWidget(pAppWidgetIds, views);

            // Is The Player Manager Service Already Running In The Background?
            boolean nServiceAlreadyRunning = false;
            final ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
            final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (RunningServiceInfo runningServiceInfo : services)
            {
                if ("com.zenvavex.nap.PlayerManager".equals(runningServiceInfo.service.getClassName()))
                {
                    // The Service Is Running
                    nServiceAlreadyRunning = true;
                    break;
                }
            }

            // The Player Manager Is Currently Running As A Service (In The Background)
            // Send The Service Information
            if (nServiceAlreadyRunning == true)
            {
				// Update The Interface To Present What's Playing
				Intent updateIntent = new Intent(pContext, PlayerManager.class);
				// Sent before the exit request so the widget is refreshed even if the service then
				// stops.
				updateIntent.setAction("UPDATE_WIDGET");
				pContext.startService(updateIntent);

            	// Ask The Service To Exit If Nothing Is Playing And The Interface Is Not Running
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING");
				pContext.startService(newIntent);

            // The Service Is Not Running In The Background
            } else {
            	// Called directly with no service, so updating the widget does not start the
            	// player.
            	PlayerManager.updateWidgetNotRunning(pContext);
            }

		} catch (Exception ex)
		{
        	// Display The Error
			Log.e("NAP", ex.getMessage() + ". Source: NAPWidgetProvider", ex);
		}
	}
}
