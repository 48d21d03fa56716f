/*
 * Fallback for Android versions before Froyo: it does nothing, and a focus request always
 * succeeds.
 */
package com.zenvavex.nap;

import android.content.Context;

public class AudioFocusOld extends AudioFocusWrapper
{
	public AudioFocusOld(Context pContext)
	{
		mAppContext = pContext;
	}
	
    @Override
    public boolean requestAudioFocus()
    {
        return true;
    }

    @Override
    public void  abandonAudioFocus()
    {

    }
}
