/*
 * Requests and abandons music-stream audio focus through AudioManager. When focus is lost for
 * good, it pauses playback if the user's preference allows it. The same listener object is passed
 * to both calls, so abandoning releases the focus that was requested.
 */
package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

@TargetApi(8)
public class AudioFocusNew extends AudioFocusWrapper
{
	public AudioFocusNew(Context pContext)
	{
		mAppContext = pContext;
	}
    
    @Override
    public boolean requestAudioFocus()
    {
    	// Starts as true, so a null context or a failing call still reports success. Only an
    	// explicit refusal from AudioManager returns false.
    	boolean success = true;
    	
    	if(mAppContext != null)
    	{
	        try 
	        {
	        	AudioManager am = (AudioManager)mAppContext.getSystemService (Context.AUDIO_SERVICE);
	        	int result = am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	        	if(!(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED))
	        	{
	        		success = false;
	        	}
	        } 
	        catch (Exception ex) 
	        {
	        	Log.w("NAP", "Unable to invoke requestAudioFocus", ex);
	        }
    	}
    	
    	return success;
    }

    /**
     * Abandon audio focus for media playback
     */
    @Override
    public void abandonAudioFocus()
    {
    	if(mAppContext != null)
    	{
	        try 
	        {
	        	AudioManager am = (AudioManager)mAppContext.getSystemService (Context.AUDIO_SERVICE);
	        	am.abandonAudioFocus(mAudioFocusListener);
	        } 
	        catch (Exception ex) 
	        {
	        	Log.w("NAP", "Unable to invoke abandonAudioFocus", ex);
	        }
    	}
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
    {
       @Override
       public void onAudioFocusChange(int focusChange)
       {
            try
            {
            	Log.i("NAP", "Received audio focus change: " + focusChange);
  
	        	// Only a permanent loss is handled; transient losses and focus gains are ignored.
	        	if(focusChange == AudioManager.AUDIOFOCUS_LOSS)
	            {
                    if(NAPPreferences.getRespectAudioFocus(mAppContext))
                    {
	                    if(mAppContext != null)
	                    {
	                    	// Pausing goes through the PlayerManager service as a PAUSE intent
	                    	// rather than being done here directly.
	                    	Intent newIntent = new Intent(mAppContext, PlayerManager.class);
	                    	newIntent.setAction("PAUSE");
	                    	mAppContext.startService(newIntent);
	                    }
                    }
	            } 
            }
            catch(Exception ex)
            {
                Log.e("NAP", ex.getMessage() + " Source: " + "onAudioFocusChange");
            }
       }
    };
}
