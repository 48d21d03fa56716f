package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.List;

// Class: MusicIntentReceiver
//   Pauses playback when the audio output is about to become noisy (e.g. headphones disconnected)

public class MusicIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context pContext, Intent pIntent)
	{
		try
		{				
            // Is The Player Manager Service Already Running In The Background?
            boolean nServiceAlreadyRunning = false;
            // Checked first so a noisy event never starts the service just to pause it.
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
            if (nServiceAlreadyRunning == false)
            {
                // The Service Is Not Running, Nothing To Pause
            	return;
            }

			// Determine If The Request Came From The Wrong Location
			if (pIntent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) != true)
			{
				// Ignore The Request!!!
				return;
			}
			
			// Create A Intent To Send System Commands With
            Intent newIntent = new Intent(pContext, PlayerManager.class);
            newIntent.setAction("PAUSE");
            pContext.startService(newIntent);

		} catch (Exception ex)
		{
			// Shown as a dialog, unlike the other receivers, which only log.
			NAPActivity.showErrorDialog(ex, "MusicIntentReceiver - onReceive");
		}
	}
}
