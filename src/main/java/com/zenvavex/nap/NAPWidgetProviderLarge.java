/*
 * Keeps the large home-screen widget in step with the player. On each update it first pushes an
 * idle large layout, then scans the running services for PlayerManager. If the service is running,
 * it is asked to redraw the large widget and then to exit if nothing plays and no interface is
 * open. Otherwise PlayerManager.updateWidgetLargeNotRunning fills the widget without starting the
 * service. Disabling or deleting the widget asks a running service to exit if idle, and every
 * error is logged under the "NAP" tag and not rethrown.
 */
package com.zenvavex.nap;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class NAPWidgetProviderLarge extends AppWidgetProvider {
	@Override
	public void onEnabled(Context pContext) {
	}

	@Override
	public void onDisabled(Context pContext) {
		exitWidget(pContext);
	}

	@Override
	public void onDeleted(Context pContext, int[] aiAppWidgetIds) {
		exitWidget(pContext);
	}

	@Override
	public void onUpdate(Context pContext, AppWidgetManager pAppWidgetManager, int [] aiAppWidgetIds) {
		try {

			// Loads the skin only once per process, before Widget.setLargeInterface builds views
			// from it.
			if (SkinManager.isLoaded() == false) {
				SkinManager.load(pContext);
			}
			
			// Every widget id gets the idle layout with empty texts first, so the widget is drawn
			// even if the service check below throws.
			RemoteViews updateViews = Widget.setLargeInterface(pContext, false, true, "", "", "", false, "");
			pAppWidgetManager.updateAppWidget(aiAppWidgetIds, updateViews);			

			boolean bServiceRunning = false;

			ActivityManager objManager = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE lifts the list limit so no running service is skipped; the match
			// is on the fully qualified class name only.
			for (ActivityManager.RunningServiceInfo service: objManager.getRunningServices(Integer.MAX_VALUE)) {				
				if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName()) == true) {
					bServiceRunning = true;
					break;
				}
			}

			// startService is called only when the service already runs, so a widget refresh never
			// launches the player by itself; the redraw request is sent before the exit request.
			if (bServiceRunning == true) {
				Intent objWidgetService = new Intent(pContext, PlayerManager.class);
				objWidgetService.setAction("UPDATE_WIDGET_LARGE");        			
				pContext.startService(objWidgetService);        			

				// Tell the player service to exit if it is not playing and no interface is running
				objWidgetService = new Intent(pContext, PlayerManager.class);
				objWidgetService.setAction("EXIT_IF_NOT_PLAYING_AND_INTERFACE_NOT_RUNNING");        			
				pContext.startService(objWidgetService);        			
			}
			else {
				// With no service running, the widget is filled directly from this process.
				PlayerManager.updateWidgetLargeNotRunning(pContext);
			}
		}
		catch(Exception e){
			Log.e("NAP", e.getMessage() + ". Source: NAPWidgetProviderLarge", e);
		}
	}

	// If the player service is running, ask it to exit when nothing is playing
	private void exitWidget(Context pContext){
		try {
			boolean bServiceRunning = false;

			ActivityManager objManager = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service: objManager.getRunningServices(Integer.MAX_VALUE)) {				
				if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName()) == true) {
					bServiceRunning = true;
					break;
				}
			}
			
			// When the service is not running nothing is sent, since startService would otherwise
			// create it just to have it exit.
			if (bServiceRunning == true) {
					Intent objWidgetService = new Intent(pContext, PlayerManager.class);
					objWidgetService.setAction("EXIT_IF_NOT_PLAYING");
					pContext.startService(objWidgetService);
			}			
		}
		catch(Exception e){
			Log.e("NAP", e.getMessage() + ". Source: NAPWidgetProviderLarge", e);
		}
	}
}
