package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

/**
 * Holds skin settings as file paths or "DEFAULT", and turns them into widget bitmaps, a text color
 * and navigation drawables. Every getter falls back to a bundled resource, so callers get the
 * built-in look when a skin file cannot be used.
 */
public class Skin {
	// Widget parameters
	public String mWidgetTextColor = "";
	public String mWidgetLargeBackground = "";
	public String mWidgetDefaultArtwork = "";
	public String mWidgetPlaySeparator = "";
	public String mWidgetPreviousSeparator = "";
	public String mWidgetNextSeparator = "";
	public String mWidgetLargeSongInfoBorder = "";
	
	// Navigation parameters
	public String mNavigationSongListMode = "";
	public String mNavigationArtistMode = "";
	public String mNavigationAlbumMode = "";
	public String mNavigationArtistSongsMode = "";
	public String mNavigationGenreMode = "";
	public String mNavigationYearMode = "";

	/**
	 * Every getter reads resources through this context; fallbacks cannot load without it.
	 */
	private Context mAppContext = null;

	// Cached bitmaps
	private Bitmap mWidgetPlaySeparatorBitmap = null;
	private Bitmap mWidgetPreviousSeparatorBitmap = null;
	private Bitmap mWidgetNextSeparatorBitmap = null;
	private Bitmap mWidgetLargeSongInfoBorderBitmap = null;

	// Cross-version support
	private static Method mBitmapMethod = null;
	private static Method mBitmapDrawableMethod = null;
	
	// Getters
	public Bitmap getWidgetPlaySeparator() {
		try {
			// "DEFAULT" is matched case-insensitively and selects the bundled resource, as does
			// any path for which hasEnoughMemory returns false.
			if (mWidgetPlaySeparator.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetPlaySeparator.trim() != "" && hasEnoughMemory(mWidgetPlaySeparator) == true) {
				// The decoded bitmap is cached on first success and the shown code never clears
				// it, so a later change to the path has no effect on this instance.
				if (mWidgetPlaySeparatorBitmap == null) {
					Bitmap mBitmap = BitmapFactory.decodeFile(mWidgetPlaySeparator);
					if (mBitmap != null) {
						mWidgetPlaySeparatorBitmap = mBitmap;
					}
					else {
						// An unreadable or missing file gives a null from decodeFile, which falls
						// back to the bundled separator instead of caching null.
						mWidgetPlaySeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
							R.drawable.widget_button_separator_both);
					}
				}
			}
			else {
				if (mWidgetPlaySeparatorBitmap == null) {
					mWidgetPlaySeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
						R.drawable.widget_button_separator_both);
				}
			}
		} catch (Exception e) {
			// Any exception on the way falls back to the bundled image, but only if nothing is
			// cached yet, so an earlier good bitmap survives a later failure.
			if (mWidgetPlaySeparatorBitmap == null) {
				mWidgetPlaySeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_button_separator_both);
			}
		}
		return mWidgetPlaySeparatorBitmap;
	}

	/**
	 * Same load, cache and fallback rules as the play separator, with its own bundled image.
	 */
	public Bitmap getWidgetPreviousSeparator() {
		try {
			if (mWidgetPreviousSeparator.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetPreviousSeparator.trim() != "" && hasEnoughMemory(mWidgetPreviousSeparator) == true) {
				if (mWidgetPreviousSeparatorBitmap == null) {
					Bitmap mBitmap = BitmapFactory.decodeFile(mWidgetPreviousSeparator);
					if (mBitmap != null) {
						mWidgetPreviousSeparatorBitmap = mBitmap;
					}
					else {
						mWidgetPreviousSeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
							R.drawable.widget_button_separator);
					}
				}
			}
			else {
				if (mWidgetPreviousSeparatorBitmap == null) {
					mWidgetPreviousSeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
						R.drawable.widget_button_separator);
				}
			}
		} catch (Exception e) {
			if (mWidgetPreviousSeparatorBitmap == null) {
				mWidgetPreviousSeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_button_separator);
			}
		}
		return mWidgetPreviousSeparatorBitmap;
	}

	/**
	 * Same load, cache and fallback rules as the play separator; the fallback is the transparent
	 * separator.
	 */
	public Bitmap getWidgetNextSeparator() {
		try {
			if (mWidgetNextSeparator.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetNextSeparator.trim() != "" && hasEnoughMemory(mWidgetNextSeparator) == true) {
				if (mWidgetNextSeparatorBitmap == null) {
					Bitmap mBitmap = BitmapFactory.decodeFile(mWidgetNextSeparator);
					if (mBitmap != null) {
						mWidgetNextSeparatorBitmap = mBitmap;
					}
					else {
						mWidgetNextSeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
							R.drawable.widget_separator_transparent);
					}
				}
			}
			else {
				if (mWidgetNextSeparatorBitmap == null) {
					mWidgetNextSeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
						R.drawable.widget_separator_transparent);
				}
	    	}
		} catch (Exception e) {
			if (mWidgetNextSeparatorBitmap == null) {
				mWidgetNextSeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_separator_transparent);
    		}
		}
		return mWidgetNextSeparatorBitmap;
	}

	/**
	 * Same load, cache and fallback rules as the play separator, with the large border as
	 * fallback.
	 */
	public Bitmap getWidgetLargeSongInfoBorder() {
		try {
			if (mWidgetLargeSongInfoBorder.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetLargeSongInfoBorder.trim() != "" && hasEnoughMemory(mWidgetLargeSongInfoBorder) == true) {
				if (mWidgetLargeSongInfoBorderBitmap == null) {
					Bitmap mBitmap = BitmapFactory.decodeFile(mWidgetLargeSongInfoBorder);
					if (mBitmap != null) {
						mWidgetLargeSongInfoBorderBitmap = mBitmap;
					}
					else {
						mWidgetLargeSongInfoBorderBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
							R.drawable.widget_large_border);
					}
				}
			}
			else {
				if (mWidgetLargeSongInfoBorderBitmap == null) {
					mWidgetLargeSongInfoBorderBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
						R.drawable.widget_large_border);
				}
	    	}
		} catch (Exception e) {
			if (mWidgetLargeSongInfoBorderBitmap == null) {
				mWidgetLargeSongInfoBorderBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_large_border);
    		}
		}
		return mWidgetLargeSongInfoBorderBitmap;
	}
	
	/**
	 * Not cached; the string is parsed on every call.
	 */
	public int getWidgetTextColor() {
		// Opaque white, used for "DEFAULT" and whenever parsing throws, such as for an
		// unrecognised color string.
		int mOpaqueColor = 0xFFFFFFFF;
		int mColor = mOpaqueColor;
		try {
			if (mWidgetTextColor.equalsIgnoreCase("DEFAULT") == false && mWidgetTextColor.trim() != "")
				mColor = Color.parseColor(mWidgetTextColor);
			else
				mColor = mOpaqueColor;
		} catch (Exception e) {
			mColor = mOpaqueColor;
		}
		return mColor;
	}
	
	private Bitmap mWidgetLargeBackgroundBitmap = null;
	public Bitmap getWidgetLargeBackground() {
		// The bundled background is always scaled to 294 by 144; a bitmap decoded from the skin
		// file is kept at the size it was decoded at.
		int mExpectedWidth = 294;
		int mExpectedHeight = 144;
		Bitmap mBitmap = null;
		try {
			if (mWidgetLargeBackground.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetLargeBackground.trim() != "" && hasEnoughMemory(mWidgetLargeBackground) == true) {
				// Cached on first success, like the separators, so the scaling below runs at most
				// once per instance.
				if (mWidgetLargeBackgroundBitmap == null) {
					mBitmap = BitmapFactory.decodeFile(mWidgetLargeBackground);
					if (mBitmap == null) {
						mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
							R.drawable.widget_background_large);
						mWidgetLargeBackgroundBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth,
							mExpectedHeight, true);
					}
					else {
						mWidgetLargeBackgroundBitmap = mBitmap;
					}
				}
			}
			else {
				if (mWidgetLargeBackgroundBitmap == null) {
					mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
						R.drawable.widget_background_large);
					mWidgetLargeBackgroundBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth,
						mExpectedHeight, true);
				}
			}
		} catch (Exception e) {
			// If scaling or decoding throws before the cache is set, the bundled background is
			// tried again here.
			if (mWidgetLargeBackgroundBitmap == null) {
				mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_background_large);
				mWidgetLargeBackgroundBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth,
					mExpectedHeight, true);
			}
		}
		return mWidgetLargeBackgroundBitmap;
	}

	private Bitmap mWidgetDefaultArtworkBitmap = null;
	public Bitmap getWidgetDefaultArtwork() {
		// Both the skin file and the bundled artwork end up as 128 by 128, so the widget gets the
		// same size either way.
		int mExpectedWidth = 128;
		int mExpectedHeight = 128;
		Bitmap mBitmap;
		try {
			if (mWidgetDefaultArtwork.equalsIgnoreCase("DEFAULT") == false && mWidgetDefaultArtwork.trim() != "" && hasEnoughMemory(mWidgetDefaultArtwork) == true) {
				if (mWidgetDefaultArtworkBitmap == null) {
					mBitmap = BitmapFactory.decodeFile(mWidgetDefaultArtwork);
					mBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth, mExpectedHeight, true);
					if (mBitmap != null) {
						mWidgetDefaultArtworkBitmap = mBitmap;
					}
					else {
						mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_default_artwork);
						mWidgetDefaultArtworkBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth, mExpectedHeight, true);
					}
				}
			}
			else {
				if (mWidgetDefaultArtworkBitmap == null) {
					mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_default_artwork);
					mWidgetDefaultArtworkBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth, mExpectedHeight, true);
				}
			}
		} catch (Exception e) {
			// Any exception during the file path, including one from scaling, lands here and loads
			// the bundled artwork instead.
			if (mWidgetDefaultArtworkBitmap == null) {
				mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_default_artwork);
				mWidgetDefaultArtworkBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth, mExpectedHeight, true);
			}
		}
		return mWidgetDefaultArtworkBitmap;
	}

	/**
	 * Unlike the widget getters, nothing is cached: the file is decoded and a new drawable built
	 * on every call.
	 */
	public Drawable getNavigationSongListMode() {
		Drawable mRes;
		try {
			if (mNavigationSongListMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationSongListMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationSongListMode);
				if (mBitmap != null) {
					// The reflective density calls run only above API level 3 and only when the
					// methods were found, so older platforms still get a plain drawable.
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapMethod != null) {
						mBitmapMethod.invoke(mBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
					mRes = new BitmapDrawable(mBitmap);
					// Filtering smooths the bitmap when the drawable is drawn at a size other than
					// its own.
					mRes.setFilterBitmap(true);
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapDrawableMethod != null) {
						mBitmapDrawableMethod.invoke(mRes, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else {
					mRes = mAppContext.getResources().getDrawable(R.drawable.song_list);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.song_list);
			}
		} catch (Exception e) {
			// Any failure, including from the reflective calls, yields the bundled list icon.
			mRes = mAppContext.getResources().getDrawable(R.drawable.song_list);
		}
		return mRes;
	}

	/**
	 * Same decode, density and fallback steps as the song list getter, with the artist icon as
	 * fallback.
	 */
	public Drawable getNavigationArtistMode() {
		Drawable mRes;
		try {
			if (mNavigationArtistMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationArtistMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationArtistMode);
				if (mBitmap != null) {
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapMethod != null) {
						mBitmapMethod.invoke(mBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
					mRes = new BitmapDrawable(mBitmap);
					mRes.setFilterBitmap(true);
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapDrawableMethod != null) {
						mBitmapDrawableMethod.invoke(mRes, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else {
					mRes = mAppContext.getResources().getDrawable(R.drawable.artist_mode);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.artist_mode);
			}
		} catch (Exception e) {
			mRes = mAppContext.getResources().getDrawable(R.drawable.artist_mode);
		}
		return mRes;
	}

	/**
	 * Same decode, density and fallback steps as the song list getter, with the album icon as
	 * fallback.
	 */
	public Drawable getNavigationAlbumMode() {
		Drawable mRes;
		try {
			if (mNavigationAlbumMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationAlbumMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationAlbumMode);
				if (mBitmap != null) {
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapMethod != null) {
						mBitmapMethod.invoke(mBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
					mRes = new BitmapDrawable(mBitmap);
					mRes.setFilterBitmap(true);
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapDrawableMethod != null) {
						mBitmapDrawableMethod.invoke(mRes, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else {
					mRes = mAppContext.getResources().getDrawable(R.drawable.album_mode);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.album_mode);
			}
		} catch (Exception e) {
			mRes = mAppContext.getResources().getDrawable(R.drawable.album_mode);
		}
		return mRes;
	}

	/**
	 * Same decode, density and fallback steps as the song list getter, with the artist songs icon
	 * as fallback.
	 */
	public Drawable getNavigationArtistSongsMode() {
		Drawable mRes;
		try {
			if (mNavigationArtistSongsMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationArtistSongsMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationArtistSongsMode);
				if (mBitmap != null) {
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapMethod != null) {
						mBitmapMethod.invoke(mBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
					mRes = new BitmapDrawable(mBitmap);
					mRes.setFilterBitmap(true);
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapDrawableMethod != null) {
						mBitmapDrawableMethod.invoke(mRes, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else {
					mRes = mAppContext.getResources().getDrawable(R.drawable.artist_songs);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.artist_songs);
			}
		} catch (Exception e) {
			mRes = mAppContext.getResources().getDrawable(R.drawable.artist_songs);
		}
		return mRes;
	}

	/**
	 * Same decode, density and fallback steps as the song list getter, with the genre icon as
	 * fallback.
	 */
	public Drawable getNavigationGenreMode() {
		Drawable mRes;
		try {
			if (mNavigationGenreMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationGenreMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationGenreMode);
				if (mBitmap != null) {
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapMethod != null) {
						mBitmapMethod.invoke(mBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
					mRes = new BitmapDrawable(mBitmap);
					mRes.setFilterBitmap(true);
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapDrawableMethod != null) {
						mBitmapDrawableMethod.invoke(mRes, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else {
					mRes = mAppContext.getResources().getDrawable(R.drawable.genre_mode);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.genre_mode);
			}
		} catch (Exception e) {
			mRes = mAppContext.getResources().getDrawable(R.drawable.genre_mode);
		}
		return mRes;
	}

	/**
	 * Same decode, density and fallback steps as the song list getter, with the year icon as
	 * fallback.
	 */
	public Drawable getNavigationYearMode() {
		Drawable mRes;
		try {
			if (mNavigationYearMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationYearMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationYearMode);
				if (mBitmap != null) {
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapMethod != null) {
						mBitmapMethod.invoke(mBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
					mRes = new BitmapDrawable(mBitmap);
					mRes.setFilterBitmap(true);
					if (AndroidVersions.isAndroidLvl3OrBelow() == false && mBitmapDrawableMethod != null) {
						mBitmapDrawableMethod.invoke(mRes, mAppContext.getResources().getDisplayMetrics());
					}
				}
				else {
					mRes = mAppContext.getResources().getDrawable(R.drawable.year_mode);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.year_mode);
			}
		} catch (Exception e) {
			mRes = mAppContext.getResources().getDrawable(R.drawable.year_mode);
		}
		return mRes;
	}

}
