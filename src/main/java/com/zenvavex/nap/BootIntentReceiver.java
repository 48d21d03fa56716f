package com.zenvavex.nap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context pContext, Intent pIntent)
    {
    	try
        {
    		//boot completed receiver schedules syncs after a reboot
            Log.i("NAP", "Boot Intent Received.");
   
	        if(pContext != null)
	        {
	        	//ask the synchronization manager to schedule the saved sync profiles
        	   Intent newIntent = new Intent(pContext, SynchronizationManager.class);
        	   newIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
        	   pContext.startService(newIntent);
	        }
        }
        catch(Exception e)
        {
			// A failure here only shows an error; the schedules are not set up again until the
			// next boot.
			NAPActivity.showErrorDialog(e, "BootIntentReceiver - onReceive");
        }
    }
}
