package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

/**
 * Resolves each skin element either from a file path or from a built-in resource. A value of
 * "DEFAULT" selects the resource, as does any failure to load the file.
 */
public class Skin
{
	//Reflected density setters, only usable above API level 3
	private static Method mBitmapMethod = null;
	private static Method mBitmapDrawableMethod = null;

	//Holds the paths for the skin resources
	public String mFastForward = "";
	public String mNext = "";
	public String mCurrentSongBackground = "";
	public String mCurrentSongTab = "";
	public String mCurrentSongTextColor = "";
	public String mRepeatEntireOn = "";
	public String mRepeatEntireOff = "";
	public String mRepeatAOn = "";
	public String mRepeatAOff = "";
	public String mRepeatBOn = "";
	public String mRepeatBOff = "";
	public String mEditEntry = "";
	public String mVolume = "";
	public String mEqualizer = "";
	public String mPlaylistBackground = "";
	public String mPlaylistPlaying = "";
	public String mPlaylistSelected = "";
	public String mPlaylistTab = "";
	public String mPlaylistTextColor = "";
	public String mPlaylistAddSongsButton = "";
	public String mNetworkBackground = "";
	
	/**
	 * Used for every fallback, including inside the catch blocks, so it must be set before any
	 * getter is called.
	 */
	private Context mAppContext;
	/**
	 * Cache for the large background images, filled on the first call to the matching getter.
	 */
	private Drawable mCurrentSongBackgroundDrawable;
	private Drawable mPlaylistBackgroundDrawable;
	private Drawable mNetworkBackgroundDrawable;
	
	
	

	//Returns the fast forward graphic
	public Drawable getFastForward()
	{
		// Unlike the background getters, this builds a new Drawable on every call, so callers
		// should keep the result rather than call it repeatedly.
		Drawable imageDraw = null;
		try
		{
			// A null field throws here, and the catch below then returns the built-in image.
			// "DEFAULT" matches in any letter case.
			if(mFastForward.equalsIgnoreCase("DEFAULT") || mFastForward.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_ff);
			}
			else
			{
				// createFromPath returns null when the file is missing or cannot be decoded, which
				// the next check turns into the built-in image.
				imageDraw = Drawable.createFromPath(mFastForward);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_ff);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_ff);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the next graphic
	public Drawable getNext()
	{
		Drawable imageDraw = null;
		try
		{
			if(mNext.equalsIgnoreCase("DEFAULT") || mNext.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_next);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mNext);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_next);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_next);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the current song background graphic
	public Drawable getCurrentSongBackground()
	{
		try
		{
			if(mCurrentSongBackground.equalsIgnoreCase("DEFAULT") || mCurrentSongBackground.trim() == "")
			{
				if(mCurrentSongBackgroundDrawable == null)
				{
					// The first drawable stored here is kept for the life of this object, so later
					// changes to mCurrentSongBackground have no effect once any image has been
					// cached.
					mCurrentSongBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
				}
			}
			else if(!hasEnoughMemory(mCurrentSongBackground))
			{
				if(mCurrentSongBackgroundDrawable == null)
				{
					mCurrentSongBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
				}
			}
			else
			{
				if(mCurrentSongBackgroundDrawable == null)
				{
					Drawable imageDraw = null;
					imageDraw = Drawable.createFromPath(mCurrentSongBackground);
					if(imageDraw != null)
					{
						mCurrentSongBackgroundDrawable = imageDraw;
					}
					
					if(mCurrentSongBackgroundDrawable == null)
					{
						mCurrentSongBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Only fills the cache when it is still empty, so an image cached by an earlier call
			// survives a later failure. If mAppContext is null, this line throws again and the
			// exception leaves the method.
			if(mCurrentSongBackgroundDrawable == null)
			{
				
				mCurrentSongBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
			}
		}
		
		return mCurrentSongBackgroundDrawable;
	}
	
	
	

	
	
	
	//Returns the current song tab graphic
	public Drawable getCurrentSongTab()
	{
		Drawable imageDraw = null;
		try
		{
			if(mCurrentSongTab.equalsIgnoreCase("DEFAULT") || mCurrentSongTab.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.current_song);
			}
			else
			{
				Bitmap newBitmap = BitmapFactory.decodeFile(mCurrentSongTab);
				if(newBitmap != null)
				{				
					//Ensures that we set the density for the bitmap
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
					{
						// DENSITY_DEFAULT is a static constant, read here through the
						// DisplayMetrics instance.
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}//end if
					
					// imageDraw is assigned before the reflected calls, but if either invoke
					// throws, the catch replaces it with the built-in tab image.
					BitmapDrawable newBitDraw = new BitmapDrawable(newBitmap);
					imageDraw = newBitDraw;
					// Turns on bitmap filtering so the image is smoothed when it is scaled to the
					// view.
					newBitDraw.setFilterBitmap(true);
					
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
					{
						// Passes the display metrics so the drawable scales for this screen's
						// density.
						mBitmapDrawableMethod.invoke(newBitDraw, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.current_song);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.current_song);
		}
		
		return imageDraw;
	}
	

	
	

	//Returns the current song's text color
	public int getCurrentSongTextColor()
	{
		// White is returned for "DEFAULT", blank or unparseable values.
		int textColor = Color.WHITE;
		try
		{
			if(mCurrentSongTextColor.equalsIgnoreCase("DEFAULT") || mCurrentSongTextColor.trim() == "")
			{
				
			}
			else
			{
				// parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name like
				// "red". It throws IllegalArgumentException on other input, which is swallowed so
				// the white default stays.
				textColor = Color.parseColor(mCurrentSongTextColor);
			}
		}
		catch(Exception e)
		{
			
		}
		
		return textColor;
	}
	
	
	

	
	
	
	
	//Returns the repeat all on graphic
	public Drawable getRepeatEntireOn()
	{
		Drawable imageDraw = null;
		try
		{
			if(mRepeatEntireOn.equalsIgnoreCase("DEFAULT") || mRepeatEntireOn.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat);
			}
			else if(!hasEnoughMemory(mRepeatEntireOn))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mRepeatEntireOn);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the repeat all off graphic
	public Drawable getRepeatEntireOff()
	{
		Drawable imageDraw = null;
		try
		{
			if(mRepeatEntireOff.equalsIgnoreCase("DEFAULT") || mRepeatEntireOff.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_off);
			}
			else if(!hasEnoughMemory(mRepeatEntireOff))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_off);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mRepeatEntireOff);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_off);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_off);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the repeat "A" on graphic
	public Drawable getRepeatAOn()
	{
		Drawable imageDraw = null;
		try
		{
			if(mRepeatAOn.equalsIgnoreCase("DEFAULT") || mRepeatAOn.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a);
			}
			else if(!hasEnoughMemory(mRepeatAOn))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mRepeatAOn);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the repeat "A" off graphic
	public Drawable getRepeatAOff()
	{
		Drawable imageDraw = null;
		try
		{
			if(mRepeatAOff.equalsIgnoreCase("DEFAULT") || mRepeatAOff.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a_off);
			}
			else if(!hasEnoughMemory(mRepeatAOff))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a_off);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mRepeatAOff);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a_off);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_a_off);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the repeat "B" on graphic
	public Drawable getRepeatBOn()
	{
		Drawable imageDraw = null;
		try
		{
			if(mRepeatBOn.equalsIgnoreCase("DEFAULT") || mRepeatBOn.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b);
			}
			else if(!hasEnoughMemory(mRepeatBOn))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mRepeatBOn);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the repeat "B" off graphic
	public Drawable getRepeatBOff()
	{
		Drawable imageDraw = null;
		try
		{
			if(mRepeatBOff.equalsIgnoreCase("DEFAULT") || mRepeatBOff.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b_off);
			}
			else if(!hasEnoughMemory(mRepeatBOff))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b_off);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mRepeatBOff);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b_off);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.repeat_b_off);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the edit entry graphic
	public Drawable getEditEntry()
	{
		Drawable imageDraw = null;
		try
		{
			if(mEditEntry.equalsIgnoreCase("DEFAULT") || mEditEntry.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.tags);
			}
			else if(!hasEnoughMemory(mEditEntry))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.tags);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mEditEntry);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.tags);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.tags);
		}
		
		return imageDraw;
	}

	
	
	

	//Returns the volume graphic
	public Drawable getVolume()
	{
		Drawable imageDraw = null;
		try
		{
			if(mVolume.equalsIgnoreCase("DEFAULT") || mVolume.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.volume);
			}
			else if(!hasEnoughMemory(mVolume))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.volume);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mVolume);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.volume);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.volume);
		}
		
		return imageDraw;
	}

	
	
	
	

	//Returns the equalizer graphic
	public Drawable getEqualizer()
	{
		Drawable imageDraw = null;
		try
		{
			if(mEqualizer.equalsIgnoreCase("DEFAULT") || mEqualizer.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.equalizer);
			}
			else if(!hasEnoughMemory(mEqualizer))
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.equalizer);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mEqualizer);
				if(imageDraw == null)
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.equalizer);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.equalizer);
		}
		
		return imageDraw;
	}

	
	
	

	//Returns the playlist background graphic
	public Drawable getPlaylistBackground()
	{
		try
		{
			if(mPlaylistBackground.equalsIgnoreCase("DEFAULT") || mPlaylistBackground.trim() == "")
			{
				if(mPlaylistBackgroundDrawable == null)
				{
					// Cached like the current song background: once set, it is never reloaded,
					// even if mPlaylistBackground changes.
					mPlaylistBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.playlist_background);
				}
			}
			else if(!hasEnoughMemory(mPlaylistBackground))
			{
				if(mPlaylistBackgroundDrawable == null)
				{
					mPlaylistBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.playlist_background);
				}
			}
			else
			{
				if(mPlaylistBackgroundDrawable == null)
				{
					Drawable imageDraw = null;
					imageDraw = Drawable.createFromPath(mPlaylistBackground);
					if(imageDraw != null)
					{
						mPlaylistBackgroundDrawable = imageDraw;
					}
					
					if(mPlaylistBackgroundDrawable == null)
					{
						mPlaylistBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.playlist_background);
					}
				}
			}
		}
		catch(Exception e)
		{
			if(mPlaylistBackgroundDrawable == null)
			{
				
				mPlaylistBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.playlist_background);
			}
		}
		
		return mPlaylistBackgroundDrawable;
	}
	
	
	

	
	
	
	//Returns the playlist entry that is playing
	public Drawable getPlaylistPlaying()
	{
		Drawable imageDraw = null;
		try
		{
			if(mPlaylistPlaying.equalsIgnoreCase("DEFAULT") || mPlaylistPlaying.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_playing_selector);
			}
			else
			{
				// decodeFile loads the image at full size. It returns null for a missing or
				// unreadable file, and that case falls back to the selector resource.
				Bitmap newBitmap = BitmapFactory.decodeFile(mPlaylistPlaying);
				if(newBitmap != null)
				{
					//Ensures that we set the density for the bitmap
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}//end if
					
					// imageDraw is assigned before the density calls, but an exception from invoke
					// replaces it with the selector resource.
					BitmapDrawable newBitDraw = new BitmapDrawable(newBitmap);
					imageDraw = newBitDraw;
					newBitDraw.setFilterBitmap(true);
					
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
					{
						mBitmapDrawableMethod.invoke(newBitDraw, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_playing_selector);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_playing_selector);
		}
		
		return imageDraw;
	}

	
	
	

	//Returns the playlist entry that is selected
	public Drawable getPlaylistSelected()
	{
		Drawable imageDraw = null;
		try
		{
			if(mPlaylistSelected.equalsIgnoreCase("DEFAULT") || mPlaylistSelected.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_selector);
			}
			else
			{
				Bitmap newBitmap = BitmapFactory.decodeFile(mPlaylistSelected);
				if(newBitmap != null)
				{
					//Ensures that we set the density for the bitmap
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}//end if
					
					// imageDraw is assigned before the density calls, but an exception from invoke
					// replaces it with the selector resource.
					BitmapDrawable newBitDraw = new BitmapDrawable(newBitmap);
					imageDraw = newBitDraw;
					newBitDraw.setFilterBitmap(true);
					
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
					{
						mBitmapDrawableMethod.invoke(newBitDraw, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_selector);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_selector);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the playlist tab graphic
	public Drawable getPlaylistTab()
	{
		Drawable imageDraw = null;
		try
		{
			if(mPlaylistTab.equalsIgnoreCase("DEFAULT") || mPlaylistTab.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist);
			}
			else
			{
				Bitmap newBitmap = BitmapFactory.decodeFile(mPlaylistTab);
				if(newBitmap != null)
				{				
					//Ensures that we set the density for the bitmap
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}//end if
					
					// imageDraw is assigned before the density calls, but an exception from invoke
					// replaces it with the built-in playlist image.
					BitmapDrawable newBitDraw = new BitmapDrawable(newBitmap);
					imageDraw = newBitDraw;
					newBitDraw.setFilterBitmap(true);
					
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
					{
						mBitmapDrawableMethod.invoke(newBitDraw, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else
				{
					imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist);
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist);
		}
		
		return imageDraw;
	}
	
	
	
	

	//Returns the playlist text color
	public int getPlaylistTextColor()
	{
		// White is returned for "DEFAULT", blank or unparseable values, as for the current song
		// text.
		int textColor = Color.WHITE;
		try
		{
			if(mPlaylistTextColor.equalsIgnoreCase("DEFAULT") || mPlaylistTextColor.trim() == "")
			{
				
			}
			else
			{
				// Throws on an unrecognised colour string, and the catch leaves the white default
				// in place.
				textColor = Color.parseColor(mPlaylistTextColor);
			}
		}
		catch(Exception e)
		{
			
		}
		
		return textColor;
	}
	
	
	

	
	
	
	//Returns the playlist add songs button
	public Drawable getPlaylistAddSongsButton()
	{
		Drawable imageDraw = null;
		try
		{
			if(mPlaylistAddSongsButton.equalsIgnoreCase("DEFAULT") || mPlaylistAddSongsButton.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
			}
			else
			{
				// Any exception from decoding, the density calls or building the drawable sends
				// this getter to the add-song resource.
				Bitmap newBitmap = BitmapFactory.decodeFile(mPlaylistAddSongsButton);
				
				//Ensures that we set the density for the bitmap
				if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}//end if
				
				BitmapDrawable newBitDraw = new BitmapDrawable(newBitmap);
				imageDraw = newBitDraw;
				newBitDraw.setFilterBitmap(true);
				
				if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(newBitDraw, mAppContext.getResources().getDisplayMetrics());
				}
			}
		}
		catch(Exception e)
		{
			imageDraw = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
		}
		
		return imageDraw;
	}

	
	
	
	

	//Returns the network background graphic
	public Drawable getNetworkBackground()
	{
		try
		{
			if(mNetworkBackground.equalsIgnoreCase("DEFAULT") || mNetworkBackground.trim() == "")
			{
				if(mNetworkBackgroundDrawable == null)
				{
					// Cached like the other backgrounds: once set, it is never reloaded, even if
					// mNetworkBackground changes.
					mNetworkBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.network_background);
				}
			}
			else if(!hasEnoughMemory(mNetworkBackground))
			{
				if(mNetworkBackgroundDrawable == null)
				{
					mNetworkBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.network_background);
				}
			}
			else
			{
				if(mNetworkBackgroundDrawable == null)
				{
					Drawable imageDraw = null;
					imageDraw = Drawable.createFromPath(mNetworkBackground);
					if(imageDraw != null)
					{
						mNetworkBackgroundDrawable = imageDraw;
					}
					
					if(mNetworkBackgroundDrawable == null)
					{
						mNetworkBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.network_background);
					}
				}
			}
		}
		catch(Exception e)
		{
			if(mNetworkBackgroundDrawable == null)
			{
				
				mNetworkBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.network_background);
			}
		}
		
		return mNetworkBackgroundDrawable;
	}	
}
