/*
 * Pauses playback on phone-state broadcasts. When the intent action is
 * android.intent.action.PHONE_STATE and the PlayerManager service is already running, it sends the
 * service a PAUSE request, so the service is never started just for this. Any exception goes to
 * NAPActivity.showErrorDialog.
 */
package com.zenvavex.nap;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneCallIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context pContext, Intent pIntent){
		try {
			boolean bServiceRunning = false;

			ActivityManager objManager = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service: objManager.getRunningServices(Integer.MAX_VALUE)) {				
				if ("com.zenvavex.nap.PlayerManager".equals(service.service.getClassName()) == true) {
					bServiceRunning = true;
					break;
				}
			}

			// Every PHONE_STATE broadcast sends PAUSE; the intent's extras describing the call
			// state are not read.
			if (bServiceRunning == true 
					&& pIntent.getAction().equals("android.intent.action.PHONE_STATE")) {
				Intent objWidgetService = new Intent(pContext, PlayerManager.class);
				objWidgetService.setAction("PAUSE");        			
				pContext.startService(objWidgetService);        			
			}
		}
		catch(Exception e){
			NAPActivity.showErrorDialog(e, "PhoneCallIntentReceiver - onReceive");
		}
	}
}
