/*
 * Handles the scheduled-sync alarm. When the intent's action matches, it takes a wake lock and
 * then asks SynchronizationManager to run the scheduled synchronization.
 */
package com.zenvavex.nap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
    	try
        {
            Log.i("NAP", "Alarm Intent Received");
            
	
	        if(pContext != null)
	        {
	            // Intents with any other action are ignored.
	            if(pIntent.getAction().equals("INTENT_FILTER_PROCESS_SCHEDULED_FILE_SYNCHRONIZATION"))
	            {
	            	//acquire wake lock before starting service so the system does not sleep
	            	SynchronizationManager.acquireWakeLock(pContext);
	            	
	            	Intent newIntent = new Intent(pContext, SynchronizationManager.class);
	               	newIntent.setAction("MESSAGE_SYNC_MANAGER_RUN_SCHEDULED_SYNCHRONIZATION");
	               	pContext.startService(newIntent);
	            }
	        }
        }
        catch(Exception e)
        {
			NAPActivity.showErrorDialog(e, "AlarmIntentReceiver - onReceive");
        }
    }

}
