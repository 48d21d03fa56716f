package com.zenvavex.nap;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

// Class: MediaButtonIntentReceiver
//   Handels the intents passed by physical media buttons

public class MediaButtonIntentReceiver extends BroadcastReceiver
{

	public MediaButtonIntentReceiver()
	{
		super();
	}
	
	@Override
	public void onReceive(Context pContext, Intent pIntent)
	{
		try
		{
			if (pContext != null)
			{
	            // Is The Player Manager Service Already Running In The Background?
	            boolean nServiceAlreadyRunning = false;
	            // Key events are handled only while PlayerManager runs, so media keys do not start
	            // the service.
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
	                // The Service Is Not Running, Leave The Key Event Alone
	            	return;
	            }

	            // Determine If The Intent Was Launched By A Media Key
	            if (pIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) == false)
	            {
	                // The Media Button Was Not Used To Launch This Call
	            	return;
	            }
	            
	            // Fetch The Key Event
		        KeyEvent pKeyEvent = (KeyEvent)pIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		        
		        // Create A Intent To Send System Commands With
	            Intent newIntent = new Intent(pContext, PlayerManager.class);
		        
		        // Only Act On The Key Press
	            if (pKeyEvent.getAction() != KeyEvent.ACTION_DOWN)
		        {
		            // Return Without Performing Any Action
		        	return;
		        }
		        
		        // Send Required Information To The Service
		        if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)
		        {
		        	newIntent.setAction("PLAY");
		        	pContext.startService(newIntent);
		        	
		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE)
		        {
		        	newIntent.setAction("PAUSE");
		        	pContext.startService(newIntent);
		        	
		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT)
		        {
		        	newIntent.setAction("NEXT");
		        	pContext.startService(newIntent);
		        	
		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
		        {
		        	newIntent.setAction("PREVIOUS");
		        	pContext.startService(newIntent);

		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
		        {
		        	newIntent.setAction("SEEK_ADJUST");
		        	// Fast forward jumps 5000 ms ahead and rewind 6000 ms back, signed, in the
		        	// extra the service reads.
		        	newIntent.putExtra("SEEK_ADJUST", 5000);
		        	pContext.startService(newIntent);

		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND)
		        {
		        	newIntent.setAction("SEEK_ADJUST");
		        	newIntent.putExtra("SEEK_ADJUST", -6000);
		        	pContext.startService(newIntent);

		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP)
		        {
		        	newIntent.setAction("PAUSE");
		        	pContext.startService(newIntent);

		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
		        {
		        	newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
		        	pContext.startService(newIntent);

		        } else if (pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE ||
		        		   pKeyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
		        {
		        	// Mute And Headset Hook Pause Playback
		        	newIntent.setAction("PAUSE");
		        	pContext.startService(newIntent);
		        }

		        // Reached for any key, even one that sent no command, so while the service runs
		        // all ordered media button broadcasts stop here.
		        try
		        {
		        	// Abort Process Of The Key Event
					abortBroadcast();

				} catch (Exception ex)
				{
					// The Broadcast Might Not Be Abortable
				}
			}

		} catch (Exception ex)
		{
			// Log The Error
			Log.e("NAP", ex.getMessage() + " Source: MediaButtonIntentReceive");
		}
	}
}
