package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

/**
 * Holds the file paths and color strings that make up one skin, and turns each into a Drawable or
 * color int. For every value, "DEFAULT" in any letter case or a failed load gives the bundled
 * resource or built-in color.
 */
public class Skin
{

	// Density setters looked up by reflection; only used above API level 3
	private static Method mBitmapMethod = null;
	private static Method mBitmapDrawableMethod = null;
	
	/**
	 * Each path is passed straight to BitmapFactory.decodeFile. A null here makes equalsIgnoreCase
	 * throw inside the getter's try, so the getter returns the bundled default.
	 */
	public 	String mPlaylistSongIcon		= "";
	public 	String mPlaylistNetworkSongIcon	= "";
	public 	String mPlaylistArtistIcon		= "";
	public 	String mPlaylistGenreIcon		= "";
	public 	String mPlaylistYearIcon		= "";

	public 	String mTransferDownloadIcon	= "";
	public 	String mTransferLocalIcon		= "";
	public 	String mTransferCancelIcon		= "";

	/**
	 * Color strings go to Color.parseColor, so they take its formats, such as "#RRGGBB",
	 * "#AARRGGBB" or a color name it knows.
	 */
	public 	String mVisualizerLineColor		= "";
	public 	String mVisualizerAxisColor		= "";
	public 	String mVisualizerTextColor		= "";

	public 	String mLockInnerColor			= "";
	public 	String mLockOuterColor			= "";

	public 	String mTabDivider				= "";
	public 	String mTabStrips				= "";
	public 	String mTabSelected				= "";


	private Context mAppContext	= null;

	/**
	 * Cache for the playlist getters. Once filled, it is returned as is, even if the matching path
	 * string changes later. Set it back to null to make a new path take effect.
	 */
	private Drawable mPlaylistArtist		= null;
	private Drawable mPlaylistSong			= null;
	private Drawable mPlaylistNetworkSong	= null;
	private Drawable mPlaylistGenre			= null;
	private Drawable mPlaylistYear			= null;


	/**
	 * Returns the song icon. The first call decodes the file or loads the bundled icon, and later
	 * calls return that same Drawable instance to every caller.
	 */
	public Drawable getPlaylistSongIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			// The cache check comes after the DEFAULT test. So if a custom icon is cached and the
			// path is then set to DEFAULT, the custom icon is still returned.
			if (mPlaylistSongIcon.equalsIgnoreCase("DEFAULT") || mPlaylistSongIcon.trim() == "" )
			{
				if (mPlaylistSong != null)
				{
					result_drawable = mPlaylistSong;
				}
				else
				{
					mPlaylistSong = mAppContext.getResources().getDrawable(R.drawable.song_icon);

					result_drawable = mPlaylistSong;
				}
			}
			else
			{
				if (mPlaylistSong != null)
				{
					result_drawable = mPlaylistSong;
				}
				else
				{

					// decodeFile returns null for a missing or undecodable file. That case goes to
					// the else branch and loads the bundled icon, which is also cached.
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mPlaylistSongIcon);

					if ((newBitmap != null))
					{
					
						// The bitmap's density is set before it is wrapped. This lets the
						// BitmapDrawable built next take its size from that density.
						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
						{
							// Any failure inside the reflective call comes back as an exception.
							// The catch below then replaces even a decoded bitmap with the bundled
							// icon.
							mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						} // END if
												
						BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
							
						// Filtering smooths the icon when it is scaled. The tab images below turn
						// it off.
						newDrawable.setFilterBitmap(true);

						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
						{
							// Setting the target density from the display metrics makes the
							// drawable report its size scaled for the screen.
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						} // END if

						mPlaylistSong = newDrawable;
						
						result_drawable = mPlaylistSong;

					}
					else
					{
						mPlaylistSong = mAppContext.getResources().getDrawable(R.drawable.song_icon);

						result_drawable = mPlaylistSong;

					}

				}

			}

		}
		catch (Exception ex)
		{

			// Any Exception lands here, including a null path or context. Errors such as
			// OutOfMemoryError are not Exceptions and still propagate. The bundled icon is cached,
			// so the custom path is not tried again until the field is cleared.
			mPlaylistSong = mAppContext.getResources().getDrawable(R.drawable.song_icon);

			result_drawable = mPlaylistSong;

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Same steps and caching as getPlaylistSongIcon, with the network song path and bundled icon.
	 */
	public Drawable getPlaylistNetworkSongIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mPlaylistNetworkSongIcon.equalsIgnoreCase("DEFAULT") || mPlaylistNetworkSongIcon.trim() == "" )
			{

				if (mPlaylistNetworkSong != null)
				{
					result_drawable = mPlaylistNetworkSong;
				}
				else
				{

					mPlaylistNetworkSong = mAppContext.getResources().getDrawable(R.drawable.network_song_icon);

					result_drawable = mPlaylistNetworkSong;
					
				}
				
			}
			else
			{
				if (mPlaylistNetworkSong != null)
				{
					result_drawable = mPlaylistNetworkSong;
				}
				else
				{
					
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mPlaylistNetworkSongIcon);

					if ((newBitmap != null))
					{
					
						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
						{
							mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						} // END if
						
						BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
							
						newDrawable.setFilterBitmap(true);

						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
						{
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						} // END if
						
						mPlaylistNetworkSong = newDrawable;
						
						result_drawable = mPlaylistNetworkSong;

					}
					else
					{
						mPlaylistNetworkSong = mAppContext.getResources().getDrawable(R.drawable.network_song_icon);

						result_drawable = mPlaylistNetworkSong;

					}

				}

			}

		}
		catch (Exception ex)
		{

			mPlaylistNetworkSong = mAppContext.getResources().getDrawable(R.drawable.network_song_icon);

			result_drawable = mPlaylistNetworkSong;

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Same steps and caching as getPlaylistSongIcon, with the artist path and bundled icon.
	 */
	public Drawable getPlaylistArtistIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mPlaylistArtistIcon.equalsIgnoreCase("DEFAULT") || mPlaylistArtistIcon.trim() == "" )
			{
				if (mPlaylistArtist != null)
				{
					result_drawable = mPlaylistArtist;
				}
				else
				{

					mPlaylistArtist = mAppContext.getResources().getDrawable(R.drawable.artist_icon);

					result_drawable = mPlaylistArtist;

				}
			}
			else
			{
				if (mPlaylistArtist != null)
				{
					result_drawable = mPlaylistArtist;
				}
				else
				{

					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mPlaylistArtistIcon);

					if ((newBitmap != null))
					{
					
						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
						{
							mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						} // END if
												
						BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
							
						newDrawable.setFilterBitmap(true);

						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
						{
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						} // END if

						mPlaylistArtist = newDrawable;
						
						result_drawable = mPlaylistArtist;

					}
					else
					{
						mPlaylistArtist = mAppContext.getResources().getDrawable(R.drawable.artist_icon);

						result_drawable = mPlaylistArtist;

					}

				}

			}

		}
		catch (Exception ex)
		{

			mPlaylistArtist = mAppContext.getResources().getDrawable(R.drawable.artist_icon);

			result_drawable = mPlaylistArtist;

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Same steps and caching as getPlaylistSongIcon, with the genre path and bundled icon.
	 */
	public Drawable getPlaylistGenreIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mPlaylistGenreIcon.equalsIgnoreCase("DEFAULT") || mPlaylistGenreIcon.trim() == "" )
			{
				if (mPlaylistGenre != null)
				{
					result_drawable = mPlaylistGenre;
				}
				else
				{
					mPlaylistGenre = mAppContext.getResources().getDrawable(R.drawable.genre);

					result_drawable = mPlaylistGenre;
					
				}
					
			}
			else
			{
				if (mPlaylistGenre != null)
				{
					result_drawable = mPlaylistGenre;
				}
				else
				{
					
				
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mPlaylistGenreIcon);

					if ((newBitmap != null))
					{
					
						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
						{
							mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						} // END if
						
						BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);

						newDrawable.setFilterBitmap(true);

						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
						{
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						} // END if
						
						mPlaylistGenre = newDrawable;
						
						result_drawable = mPlaylistGenre;

					}
					else
					{
						mPlaylistGenre = mAppContext.getResources().getDrawable(R.drawable.genre);

						result_drawable = mPlaylistGenre;

					}

				}

			}

		}
		catch (Exception ex)
		{

			mPlaylistGenre = mAppContext.getResources().getDrawable(R.drawable.genre);

			result_drawable = mPlaylistGenre;

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Same steps and caching as getPlaylistSongIcon, with the year path and bundled icon.
	 */
	public Drawable getPlaylistYearIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mPlaylistYearIcon.equalsIgnoreCase("DEFAULT") || mPlaylistYearIcon.trim() == "" )
			{
				if (mPlaylistYear != null)
				{
					result_drawable = mPlaylistYear;
				}
				else
				{

					mPlaylistYear = mAppContext.getResources().getDrawable(R.drawable.year); 

					result_drawable = mPlaylistYear;
					
				}
			}
			else
			{
				if (mPlaylistYear != null)
				{
					result_drawable = mPlaylistYear;
				}
				else
				{
					
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mPlaylistYearIcon);

					if ((newBitmap != null))
					{
					
						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
						{
							mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						} // END if
						
						BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);

						newDrawable.setFilterBitmap(true);

						if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
						{
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						} // END if
						
						mPlaylistYear = newDrawable;
						
						result_drawable = mPlaylistYear;

					}
					else
					{
						mPlaylistYear = mAppContext.getResources().getDrawable(R.drawable.year); 

						result_drawable = mPlaylistYear;
						
					}					
				}

			}

		}
		catch (Exception ex)
		{

			mPlaylistYear = mAppContext.getResources().getDrawable(R.drawable.year); 

			result_drawable = mPlaylistYear;

		}

		// Return the result-value.
		return result_drawable;

	} // END Method

	
	/**
	 * No cache: every call decodes the file again and returns a new Drawable. Callers that keep
	 * the result avoid repeat decoding.
	 */
	public Drawable getTransferDownloadIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mTransferDownloadIcon.equalsIgnoreCase("DEFAULT") || mTransferDownloadIcon.trim() == "" )
			{

				result_drawable = mAppContext.getResources().getDrawable(R.drawable.download_arrow);

			}
			else
			{
					
				Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTransferDownloadIcon);

				// An unreadable or missing file falls back to the bundled arrow rather than
				// returning null.
				if ((newBitmap != null))
				{
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if

					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					newDrawable.setFilterBitmap(true);

					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					} // END if
					
					result_drawable = newDrawable;

				}
				else
				{

					result_drawable = mAppContext.getResources().getDrawable(R.drawable.download_arrow);
					
				}

			}

		}
		catch (Exception ex)
		{

			result_drawable = mAppContext.getResources().getDrawable(R.drawable.download_arrow);

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Uncached like getTransferDownloadIcon, with the local-files path and bundled icon.
	 */
	public Drawable getTransferLocalIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mTransferLocalIcon.equalsIgnoreCase("DEFAULT") || mTransferLocalIcon.trim() == "" )
			{
				result_drawable = mAppContext.getResources().getDrawable(R.drawable.local_files_border_64);
			}
			else
			{
					
				Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTransferLocalIcon);

				if ((newBitmap != null))
				{
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if

					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					newDrawable.setFilterBitmap(true);

					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					} // END if

					result_drawable = newDrawable;

				}
				else
				{

					result_drawable = mAppContext.getResources().getDrawable(R.drawable.local_files_border_64);

				}

			}

		}
		catch (Exception ex)
		{

			result_drawable = mAppContext.getResources().getDrawable(R.drawable.local_files_border_64);

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Uncached like getTransferDownloadIcon, with the cancel path and bundled icon.
	 */
	public Drawable getTransferCancelIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mTransferCancelIcon.equalsIgnoreCase("DEFAULT") || mTransferCancelIcon.trim() == "" )
			{

				result_drawable = mAppContext.getResources().getDrawable(R.drawable.cancel_transfer);

			}
			else
			{
					
				Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTransferCancelIcon);

				if ((newBitmap != null))
				{
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if
					
					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					newDrawable.setFilterBitmap(true);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					} // END if
					
					result_drawable = newDrawable;
					
				}
				else
				{

					result_drawable = mAppContext.getResources().getDrawable(R.drawable.cancel_transfer);

				}

			}

		}
		catch (Exception ex)
		{

			result_drawable = mAppContext.getResources().getDrawable(R.drawable.cancel_transfer);

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Returns white for DEFAULT, for a null string, and for any string Color.parseColor rejects
	 * with an exception.
	 */
	public int getVisualizerLineColor()
	{

		int result_value = Color.WHITE;
		
		try
		{

			if (mVisualizerLineColor.equalsIgnoreCase("DEFAULT") || mVisualizerLineColor.trim() == "" )
			{
				result_value = Color.WHITE;
			}
			else
			{

				// Only this line can throw for a bad value, and its exception is caught below, so
				// the method always returns a color.
				result_value = Color.parseColor(mVisualizerLineColor);

			}

		}
		catch (Exception ex)
		{

			result_value = Color.WHITE;

		}

		// Return the result-value.
		return result_value;

	} // END Method


	/**
	 * Same rules as getVisualizerLineColor, for the axis color.
	 */
	public int getVisualizerAxisColor()
	{

		int result_value = Color.WHITE;
		
		try
		{

			if (mVisualizerAxisColor.equalsIgnoreCase("DEFAULT") || mVisualizerAxisColor.trim() == "" )
			{
				result_value = Color.WHITE;
			}
			else
			{

				result_value = Color.parseColor(mVisualizerAxisColor);

			}

		}
		catch (Exception ex)
		{

			result_value = Color.WHITE;

		}

		// Return the result-value.
		return result_value;

	} // END Method


	/**
	 * Same rules as getVisualizerLineColor, for the text color.
	 */
	public int getVisualizerTextColor()
	{

		int result_value = Color.WHITE;
		
		try
		{

			if (mVisualizerTextColor.equalsIgnoreCase("DEFAULT") || mVisualizerTextColor.trim() == "" )
			{
				result_value = Color.WHITE;
			}
			else
			{

				result_value = Color.parseColor(mVisualizerTextColor);

			}

		}
		catch (Exception ex)
		{

			result_value = Color.WHITE;

		}

		// Return the result-value.
		return result_value;

	} // END Method


	/**
	 * Unlike the other color getters, the default here is a fixed teal rather than white. Every
	 * path assigns result_value, so no initializer is needed.
	 */
	public int getLockInnerColor()
	{

		int result_value;
		
		try
		{

			if (mLockInnerColor.equalsIgnoreCase("DEFAULT") || mLockInnerColor.trim() == "" )
			{
				// This literal must stay a format Color.parseColor accepts. The catch below parses
				// the same literal, so a bad literal would throw out of the method.
				result_value = Color.parseColor("#1ec2c4");
			}
			else
			{

				result_value = Color.parseColor(mLockInnerColor);

			}

		}
		catch (Exception ex)
		{

			result_value =  Color.parseColor("#1ec2c4");

		}

		// Return the result-value.
		return result_value;

	} // END Method


	/**
	 * Same rules as getVisualizerLineColor, for the outer lock color.
	 */
	public int getLockOuterColor()
	{

		int result_value = Color.WHITE;
		
		try
		{

			if (mLockOuterColor.equalsIgnoreCase("DEFAULT") || mLockOuterColor.trim() == "" )
			{
				result_value = Color.WHITE;
			}
			else
			{

				result_value = Color.parseColor(mLockOuterColor);

			}

		}
		catch (Exception ex)
		{

			result_value = Color.WHITE;

		}

		// Return the result-value.
		return result_value;

	} // END Method
		
	
	/**
	 * Uncached. The file is decoded only when hasEnoughMemory allows it for this path. Otherwise
	 * the bundled divider is used.
	 */
	public Drawable getTabDivider()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mTabDivider.equalsIgnoreCase("DEFAULT") || mTabDivider.trim() == "" )
			{

				result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_divider);

			}
			else
			{

				if (hasEnoughMemory(mTabDivider) )
				{
					
					// This branch has no null check on the decoded bitmap, unlike the icon
					// getters. Any exception from the steps below is caught and gives the bundled
					// divider.
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTabDivider);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if
					
					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					// Filtering is off here, unlike the icons, so the image is scaled without
					// smoothing.
					newDrawable.setFilterBitmap(false);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					} // END if
					
					result_drawable = newDrawable;
					
				}
				else		// END if - Does not have enough memory to load the file
				{
					result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_divider);
				}

			}

		}
		catch (Exception ex)
		{

			result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_divider);

		}

		// Return the result-value.
		return result_drawable;

	} // END Method

	
	/**
	 * Same steps as getTabDivider, with the strip path and the bundled nine-patch strip.
	 */
	public Drawable getTabStrip()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mTabStrips.equalsIgnoreCase("DEFAULT") || mTabStrips.trim() == "" )
			{

				result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_strip_9_patch);

			}
			else
			{

				if (hasEnoughMemory(mTabStrips) )
				{
					
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTabStrips);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if
					
					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					newDrawable.setFilterBitmap(false);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					} // END if
					
					result_drawable = newDrawable;
					
				}
				else		// END if - Does not have enough memory to load the file
				{
					result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_strip_9_patch);
				}

			}

		}
		catch (Exception ex)
		{

			result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_strip_9_patch);

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Same steps as getTabDivider, with the selected-tab path and the bundled nine-patch
	 * indicator.
	 */
	public Drawable getTabSelected()
	{

		Drawable result_drawable = null;
		
		try
		{

			if (mTabSelected.equalsIgnoreCase("DEFAULT") || mTabSelected.trim() == "" )
			{

				result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_indicator_9_patch);

			}
			else
			{

				if (hasEnoughMemory(mTabSelected) )
				{
					
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTabSelected);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if
					
					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					newDrawable.setFilterBitmap(false);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapDrawableMethod != null ))
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					} // END if
					
					result_drawable = newDrawable;
					
				}
				else		// END if - Does not have enough memory to load the file
				{
					result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_indicator_9_patch);
				}

			}

		}
		catch (Exception ex)
		{

			result_drawable = mAppContext.getResources().getDrawable(R.drawable.tab_indicator_9_patch);

		}

		// Return the result-value.
		return result_drawable;

	} // END Method

	
} // END Class Skin
