package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import java.lang.reflect.Method;

/**
 * Holds skin image paths, one public field per UI element. Each getter returns the decoded file,
 * or the bundled drawable when the path is "DEFAULT", blank, too large for free memory, or fails
 * to decode. Only the two background getters cache their result.
 */
public class Skin
{
	public String mSeekBarThumbPressed = "";
	public String mSeekBarThumbDisabled = "";
	
	public String mSeekBarTrack = "";
	public String mSeekBarProgressNormal = "";
	public String mSeekBarProgressDisabled = "";
	public String mVisualizerBackground = "";
	public String mAllOtherBackgrounds = "";
	public String mDefaultChromecastArtwork = "";
	public String mWebBrowserHeaderBackground = "";
	public String mWebBrowserToolBarBackground = "";
	public String mWebBrowserBackToNAP = "";
	public String mWebBrowserStopLoading = "";
	public String mWebBrowserHistoryForward = "";
	public String mWebBrowserHistoryBack = "";
	public String mWebBrowserAddSongs = "";
	public String mWebBrowserAccess = "";
	public String mWebBrowserDownloadSongs = "";
	public String mWebBrowserBookmark = "";
	
	/**
	 * Every getter dereferences this context on each path, including inside the catch blocks, so
	 * it must be set before any getter is called or they throw.
	 */
	private Context mAppContext = null;
	private Drawable mDefaultChromecastArtworkDrawable = null;
	private Drawable mAllOtherBackgroundsDrawable = null;
	
	/**
	 * Both reflective methods are static and shared by all Skin instances. While either one is
	 * null, the matching density step is skipped in every getter.
	 */
	private static Method mBitmapMethod = null;

	private static Method mBitmapDrawableMethod = null;
	
	// Seek Bar Thumb Pressed
	public Drawable getSeekBarThumbPressed()
	{
		Drawable returnArtwork = null;
		
		try
		{
			// The "DEFAULT" match ignores case. An empty or whitespace-only path also selects the
			// built-in drawable, and the memory probe runs only when both of those tests fail. A
			// null field would throw and be caught, which also gives the built-in drawable.
			if (mSeekBarThumbPressed.equalsIgnoreCase("DEFAULT") || mSeekBarThumbPressed.trim().length() == 0 || hasEnoughMemory(mSeekBarThumbPressed) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_pressed);
			}
			else
			{
        		// decodeFile returns null for an unreadable file. Unlike the bookmark getter there
        		// is no null check here, so the path relies on the reflective call or the
        		// BitmapDrawable setup throwing and landing in the catch block.
        		Bitmap aThumbPressed = BitmapFactory.decodeFile(mSeekBarThumbPressed);
            	// The density call goes through reflection and is skipped on API level 3 and below
            	// or when the Method was never looked up. In that case the bitmap keeps the
            	// density it was decoded with.
            	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                	mBitmapMethod.invoke(aThumbPressed, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
        		// The filter flag is set before the display metrics are applied, and both steps
        		// run only on this newly created drawable.
        		returnArtwork = new BitmapDrawable(aThumbPressed);
        		returnArtwork.setFilterBitmap(true);
                // Applies the display metrics to the drawable so its size follows the screen
                // density. Without this call the image is scaled by whatever density the drawable
                // was built with.
                if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapDrawableMethod != null))
                    mBitmapDrawableMethod.invoke(returnArtwork, mAppContext.getResources().getDisplayMetrics());
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_pressed);
		}
		
		return returnArtwork;
	}
	
	// Seek Bar Thumb Disabled
	public Drawable getSeekBarThumbDisabled()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mSeekBarThumbDisabled.equalsIgnoreCase("DEFAULT") || mSeekBarThumbDisabled.trim().length() == 0 || hasEnoughMemory(mSeekBarThumbDisabled) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_disabled);
			}
			else
			{
        		Bitmap aThumbDisabled = BitmapFactory.decodeFile(mSeekBarThumbDisabled);
            	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                	mBitmapMethod.invoke(aThumbDisabled, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
        		returnArtwork = new BitmapDrawable(aThumbDisabled);
        		returnArtwork.setFilterBitmap(true);
                if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapDrawableMethod != null))
                    mBitmapDrawableMethod.invoke(returnArtwork, mAppContext.getResources().getDisplayMetrics());
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_disabled);
		}
		
		return returnArtwork;
	}
	
	// The track of the seek bar
	public Drawable getSeekBarTrack()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mSeekBarTrack.equalsIgnoreCase("DEFAULT") || mSeekBarTrack.trim().length() == 0 || hasEnoughMemory(mSeekBarTrack) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_track);
			}
			else
			{
        		Bitmap aTrack = BitmapFactory.decodeFile(mSeekBarTrack);
            	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                	mBitmapMethod.invoke(aTrack, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
        		returnArtwork = new BitmapDrawable(aTrack);
        		returnArtwork.setFilterBitmap(true);
                if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapDrawableMethod != null))
                    mBitmapDrawableMethod.invoke(returnArtwork, mAppContext.getResources().getDisplayMetrics());
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_track);
		}
		
		return returnArtwork;
	}
	
	// The progress of the seek bar, this is the progress that already been played
	public Drawable getSeekBarProgressNormal()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mSeekBarProgressNormal.equalsIgnoreCase("DEFAULT") || mSeekBarProgressNormal.trim().length() == 0 || hasEnoughMemory(mSeekBarProgressNormal) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_primary);
			}
			else
			{
        		Bitmap aProgress = BitmapFactory.decodeFile(mSeekBarProgressNormal);
            	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                	mBitmapMethod.invoke(aProgress, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
        		returnArtwork = new BitmapDrawable(aProgress);
        		returnArtwork.setFilterBitmap(true);
                if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapDrawableMethod != null))
                    mBitmapDrawableMethod.invoke(returnArtwork, mAppContext.getResources().getDisplayMetrics());
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_primary);
		}
		
		return returnArtwork;
	}
	
	// The progress of the seek bar, this is the progress that is still unplayed
	public Drawable getSeekBarProgressDisabled()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mSeekBarProgressDisabled.equalsIgnoreCase("DEFAULT") || mSeekBarProgressDisabled.trim().length() == 0 || hasEnoughMemory(mSeekBarProgressDisabled) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_secondary);
			}
			else
			{
        		Bitmap aProgress = BitmapFactory.decodeFile(mSeekBarProgressDisabled);
            	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                	mBitmapMethod.invoke(aProgress, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
        		returnArtwork = new BitmapDrawable(aProgress);
        		returnArtwork.setFilterBitmap(true);
                if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapDrawableMethod != null))
                    mBitmapDrawableMethod.invoke(returnArtwork, mAppContext.getResources().getDisplayMetrics());
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_secondary);
		}
		
		return returnArtwork;
	}
	
	// The visualizer background
	public Drawable getVisualizerBackground()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mVisualizerBackground.equalsIgnoreCase("DEFAULT") || mVisualizerBackground.trim().length() == 0 || hasEnoughMemory(mVisualizerBackground) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
			}
			else
			{
				// createFromPath returns null when the file cannot be decoded, so the null check
				// below is what gives the built-in background for a bad file instead of a null
				// return.
				returnArtwork = Drawable.createFromPath(mVisualizerBackground);
				if (returnArtwork == null)
				{
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
				}
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
		}
		
		return returnArtwork;
	}
	
	// All other backgrounds
	public Drawable getAllOtherBackgrounds()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mAllOtherBackgrounds.equalsIgnoreCase("DEFAULT") || mAllOtherBackgrounds.trim().length() == 0 || hasEnoughMemory(mAllOtherBackgrounds) == false)
			{
				// The loaded background is cached in mAllOtherBackgroundsDrawable and returned on
				// every later call, whichever branch runs. Changing mAllOtherBackgrounds after the
				// first call has no effect until the field is reset to null.
				if (mAllOtherBackgroundsDrawable == null)
					mAllOtherBackgroundsDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
				returnArtwork = mAllOtherBackgroundsDrawable;
			}
			else
			{
				// Once something is cached, the file is not read again, so the same Drawable
				// instance is shared by every caller of this method.
				if (mAllOtherBackgroundsDrawable == null)
				{
					Drawable aTemp = Drawable.createFromPath(mAllOtherBackgrounds);
					if (aTemp != null)
						mAllOtherBackgroundsDrawable = aTemp;
					else
					{
						if (mAllOtherBackgroundsDrawable == null)
							mAllOtherBackgroundsDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
					}
				}

				returnArtwork = mAllOtherBackgroundsDrawable;
			}
		}
		catch (Exception e)
		{
			if (mAllOtherBackgroundsDrawable == null)
				mAllOtherBackgroundsDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
			returnArtwork = mAllOtherBackgroundsDrawable;
		}
		
		return returnArtwork;
	}
	
	// The Chromecast Default Artwork
	public Drawable getChromecastDefaultArtwork()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mDefaultChromecastArtwork.equalsIgnoreCase("DEFAULT") || mDefaultChromecastArtwork.trim().length() == 0 || hasEnoughMemory(mDefaultChromecastArtwork) == false)
			{
				// Caches the Chromecast artwork the same way as the other backgrounds: the first
				// result, file or built-in, is kept and returned from then on, even if
				// mDefaultChromecastArtwork changes later.
				if (mDefaultChromecastArtworkDrawable == null)
					mDefaultChromecastArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
				returnArtwork = mDefaultChromecastArtworkDrawable;
			}
			else
			{
				if (mDefaultChromecastArtworkDrawable == null)
				{
					Drawable aTemp = Drawable.createFromPath(mDefaultChromecastArtwork);
					if (aTemp != null)
						mDefaultChromecastArtworkDrawable = aTemp;
					else
					{
						mDefaultChromecastArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
						returnArtwork = mDefaultChromecastArtworkDrawable;
					}
				}

				// Both inner branches leave the cache non-null, so this always returns the cached
				// drawable.
				returnArtwork =  mDefaultChromecastArtworkDrawable;
			}
		}
		catch (Exception e)
		{
			if (mDefaultChromecastArtworkDrawable == null)
				mDefaultChromecastArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
			returnArtwork = mDefaultChromecastArtworkDrawable;
		}
		
		return returnArtwork;
	}
	
	// Web Browser Header Background
	public Drawable getWebBrowserHeaderBackground()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserHeaderBackground.equalsIgnoreCase("DEFAULT") || mWebBrowserHeaderBackground.trim().length() == 0 || hasEnoughMemory(mWebBrowserHeaderBackground) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.web_info_border);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserHeaderBackground);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.web_info_border);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.web_info_border);
		}
		
		return returnArtwork;
	}
	
	// Web Browser tool bar background
	public Drawable getWebBrowserToolBarBackground()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserToolBarBackground.equalsIgnoreCase("DEFAULT") || mWebBrowserToolBarBackground.trim().length() == 0 || hasEnoughMemory(mWebBrowserToolBarBackground) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserToolBarBackground);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
		}
		
		return returnArtwork;
	}
	
	// Back to NAP icon
	public Drawable getWebBrowserBackToNAP()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserBackToNAP.equalsIgnoreCase("DEFAULT") || mWebBrowserBackToNAP.trim().length() == 0 || hasEnoughMemory(mWebBrowserBackToNAP) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.back_to_nap);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserBackToNAP);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.back_to_nap);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.back_to_nap);
		}
		
		return returnArtwork;
	}
	
	// Stop loading page icon
	public Drawable getWebBrowserStopLoading()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserStopLoading.equalsIgnoreCase("DEFAULT") || mWebBrowserStopLoading.trim().length() == 0 || hasEnoughMemory(mWebBrowserStopLoading) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.stop_loading);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserStopLoading);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.stop_loading);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.stop_loading);
		}
		
		return returnArtwork;
	}
	
	// Forward navigation icon
	public Drawable getWebBrowserHistoryForward()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserHistoryForward.equalsIgnoreCase("DEFAULT") || mWebBrowserHistoryForward.trim().length() == 0 || hasEnoughMemory(mWebBrowserHistoryForward) == false)
			{
				// This getter uses the same built-in drawable, R.drawable.access, as
				// getWebBrowserAccess.
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.access);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserHistoryForward);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.access);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.access);
		}
		
		return returnArtwork;
	}
	
	// Back navigation icon
	public Drawable getWebBrowserHistoryBack()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserHistoryBack.equalsIgnoreCase("DEFAULT") || mWebBrowserHistoryBack.trim().length() == 0 || hasEnoughMemory(mWebBrowserHistoryBack) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.back);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserHistoryBack);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.back);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.back);
		}
		
		return returnArtwork;
	}
	
	// Add songs icon
	public Drawable getWebBrowserAddSongs()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserAddSongs.equalsIgnoreCase("DEFAULT") || mWebBrowserAddSongs.trim().length() == 0 || hasEnoughMemory(mWebBrowserAddSongs) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserAddSongs);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
		}
		
		return returnArtwork;
	}
	
	// Access icon
	public Drawable getWebBrowserAccess()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserAccess.equalsIgnoreCase("DEFAULT") || mWebBrowserAccess.trim().length() == 0 || hasEnoughMemory(mWebBrowserAccess) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.access);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserAccess);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.access);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.access);
		}
		
		return returnArtwork;
	}
	
	// Download Songs icon
	public Drawable getWebBrowserDownloadSongs()
	{
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserDownloadSongs.equalsIgnoreCase("DEFAULT") || mWebBrowserDownloadSongs.trim().length() == 0 || hasEnoughMemory(mWebBrowserDownloadSongs) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.download_song_plus);
			}
			else
			{
				returnArtwork = Drawable.createFromPath(mWebBrowserDownloadSongs);
				if (returnArtwork == null)
					returnArtwork = mAppContext.getResources().getDrawable(R.drawable.download_song_plus);
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.download_song_plus);
		}
		
		return returnArtwork;
	}
	
	// Bookmark icon
	public Drawable getWebBrowserBookmark()
	{
		Drawable returnArtwork = null;
		Bitmap aBookmark = null;
		
		try
		{
			if (mWebBrowserBookmark.equalsIgnoreCase("DEFAULT") || mWebBrowserBookmark.trim().length() == 0 || hasEnoughMemory(mWebBrowserBookmark) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.bookmark);
			}
			else
			{
        		aBookmark = BitmapFactory.decodeFile(mWebBrowserBookmark);
        		// A null bitmap goes straight to the built-in bookmark, so neither the reflective
        		// calls nor the BitmapDrawable constructor ever see a null bitmap here.
        		if (aBookmark == null)
        			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.bookmark);
        		else
        		{
                	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                    	mBitmapMethod.invoke(aBookmark, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
                	
            		returnArtwork = new BitmapDrawable(aBookmark);
            		returnArtwork.setFilterBitmap(true);
            		
            		if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapDrawableMethod != null))
                        mBitmapDrawableMethod.invoke(returnArtwork, mAppContext.getResources().getDisplayMetrics());
        		}
			}
		}
		catch (Exception e)
		{
			returnArtwork = mAppContext.getResources().getDrawable(R.drawable.bookmark);
		}
		
		return returnArtwork;
	}
	
	// Check to see if there is enough memory to decode a skin file
	public boolean hasEnoughMemory(String pFile)
	{
		boolean aReturnValue = true;
		
		try
		{
			BitmapFactory.Options aOptions = new BitmapFactory.Options();
			aOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the width and height are read and no pixels are
			// allocated. If the file cannot be read the bounds stay at their defaults, giving a
			// size of zero or less, so a missing file passes this check and fails later in the
			// real decode.
			BitmapFactory.decodeFile(pFile, aOptions);
			
			int aBitmapPixels = aOptions.outHeight * aOptions.outWidth;
			// Estimates the decoded size at 4 bytes per pixel, e.g. a 1000 x 800 image gives
			// 800,000 pixels and 3,200,000 bytes. The int product can overflow for very large
			// bounds, and a negative size would then pass the check.
			int aBitmapSize = aBitmapPixels * 4;
			
			// Leave a little room 
			int aFreeBufferSize = 25600;
	    	// Compares against the free space in the current heap only, not the maximum heap, so a
	    	// false result means "decode may not fit now" and the caller falls back to the
	    	// built-in drawable.
	    	if ((aBitmapSize + aFreeBufferSize) >= Runtime.getRuntime().freeMemory())
	    	{
	    		aReturnValue = false;
	    		Log.i("NAP", "Insufficient Memory to load skin image: " + pFile);
	    	}
		}
		catch (Exception ex)
    	{
			// Any failure while probing is treated as not enough memory, which sends every caller
			// down the built-in drawable path.
			aReturnValue = false;
			Log.e("NAP", ex.getMessage() + " Source: hasEnoughMemory");
    	}
		
		return aReturnValue;
	}
}
