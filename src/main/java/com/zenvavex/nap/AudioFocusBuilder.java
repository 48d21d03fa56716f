/*
 * Picks the audio focus implementation that fits the running Android version.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.util.Log;

public class AudioFocusBuilder
{
     public static AudioFocusWrapper newInstance(Context pContext)
     {
    	 // A null context is only logged and is still passed on.
    	 if(pContext == null)
    	 {
    		 Log.e("NAP", "Passed null context to AudioFocusWrapper.");
    	 }

         // isFroyoAndAbove returns false when the SDK level cannot be read, and in that case the
         // do-nothing AudioFocusOld is used.
         if(AndroidVersions.isFroyoAndAbove())
         {
             return new AudioFocusNew(pContext);
         } 
         else
         {
             return new AudioFocusOld(pContext);
         }
     }
}
