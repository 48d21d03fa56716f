/*
 * Common type for the audio focus versions; each subclass constructor stores its context here.
 */
package com.zenvavex.nap;

import android.content.Context;

public abstract class AudioFocusWrapper
{
	public Context mAppContext = null;
	
    public abstract boolean requestAudioFocus();
    public abstract void abandonAudioFocus();
}
