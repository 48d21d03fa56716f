package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

/*
 * Holds the user's skin settings (file paths and colour strings) and turns them into
 * drawables and colours for the navigation, title bar, tabs, network and favourites screens.
 */

public class Skin
{
	//resize methods, looked up by reflection

	private static Method mBitmapMethod = null;
	/**
	 * Both fields stay null unless they are set elsewhere. Every use checks for null first, so a
	 * failed lookup only skips the density adjustment and does not break loading.
	 */
	private static Method mBitmapDrawableMethod = null;

	//The settings themselves

	public String mTabTextColor = "";
	/**
	 * Every image setting holds a file path. An empty string or "DEFAULT" selects the bundled
	 * resource.
	 */
	public String mTabBackground = "";

	public String mTitleBarBackground = "";
	public String mTitleBarTextColor = "";
	public String mTitleBarAppIcon = "";

	public String mAccessButton = "";
	public String mFavourites = "";
	public String mFavouritesBack = "";
	public String mNAPClose = "";
	public String mFTPDisconnect = "";

	public String mNetworkAddSongs = "";
	public String mNetworkToolBarBackground = "";
	public String mNetworkDownload = "";
	public String mNetworkOpenFileBrowser = "";

	/**
	 * Colour settings take any string Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or
	 * a colour name.
	 */
	public String mNavigationTextColor = "";
	public String mNavigationBackground = "";
	public String mNavigationArtist = "";
	public String mNavigationGenre = "";
	public String mNavigationYear = "";

	public String mSeekBarThumbNormal = "";

	public String mTitleBarHomeButton = "";
	public String mScreenLockedButton = "";
	public String mMainOptionsButton = "";
	public String mTransferActiveButton = "";

	//private support vars

	private Context mAppContext = null;

	//Methods to return the objects

	//Interface Toolbar

	public Drawable getTabBackground()
	{
		Drawable tempDrawable = null;

		try
		{
			// Path-based images go through Drawable.createFromPath. That call returns null for a
			// file it cannot read or decode, so the null check below is what keeps the bundled tab
			// background as the result.
			if (mTabBackground.equalsIgnoreCase("DEFAULT") || mTabBackground.trim() == "" ||
			   !hasEnoughMemory(mTabBackground))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.tab_background);
			else
			{
				tempDrawable = Drawable.createFromPath(mTabBackground);

				// createFromPath gives null rather than throwing for an unreadable file, so this
				// check is needed in addition to the catch.
				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.tab_background);
			}
		}
		catch (Exception ex)
		{
			// Exceptions, including any raised by hasEnoughMemory, also end in the bundled
			// background. The method only fails if the resource lookup itself throws.
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.tab_background);
		}

		return tempDrawable;
	}

	public int getTabTextColor()
	{
		// White is both the default and the fallback. A string Color.parseColor rejects, such as
		// "#12345" or an unknown name, throws IllegalArgumentException. The empty catch swallows
		// it, so the method still returns white. For example, "#FF0000" gives 0xFFFF0000 and
		// "#80FF0000" gives half-transparent red.
		int tempInt = Color.WHITE;

		try
		{
			// "DEFAULT" is matched in any letter case, so "default" and "Default" also keep white.
			if (!mTabTextColor.equalsIgnoreCase("DEFAULT") && mTabTextColor.trim() != "")
				tempInt = Color.parseColor(mTabTextColor);
		}
		catch (Exception ex)
		{
		}

		return tempInt;
	}

	public Drawable getTitleBarBackground()
	{
		Drawable tempDrawable = null;

		try
		{
			// A custom image is decoded only when the setting is neither "DEFAULT" (any letter
			// case) nor blank, and hasEnoughMemory allows it. In every other case the bundled
			// 9-patch is used. Any exception in decoding or in the reflective calls also falls
			// back to the same 9-patch, so callers never see it.
			if (!(mTitleBarBackground.equalsIgnoreCase("DEFAULT") || mTitleBarBackground.trim() == "") &&
				hasEnoughMemory(mTitleBarBackground))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mTitleBarBackground);

				//de-scale the image to the default density

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					// Runs on the Bitmap before it is wrapped, so the BitmapDrawable built below
					// starts from a bitmap already marked with the default density
					// (DisplayMetrics.DENSITY_DEFAULT, 160). The call is skipped on level 3 and
					// below, or when the reflective lookup left the method null, and then the
					// bitmap keeps whatever density decodeFile gave it.
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				// Filtering is off for the title bar images, so a stretched title bar background
				// or icon is drawn without bitmap smoothing.
				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(false);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					// Runs only after the drawable exists, because it acts on the BitmapDrawable
					// and takes the screen's DisplayMetrics. Keep it after the constructor and
					// after the bitmap call above. Swapping the two calls would hand the drawable
					// a bitmap whose density has not been set yet.
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}

			}
			else	//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.title_bar_background_9_patch);
		}
		catch (Exception ex)
		{
			// The same resource as the default branch, so a failed custom skin looks exactly like
			// an unset one.
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.title_bar_background_9_patch);
		}

		return tempDrawable;
	}

	public Drawable getTitleBarAppIcon()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mTitleBarAppIcon.equalsIgnoreCase("DEFAULT") || mTitleBarAppIcon.trim() == "") &&
				hasEnoughMemory(mTitleBarAppIcon))
			{
				// The icon uses the decode-and-rescale path, not createFromPath, so the reflective
				// density calls below apply to it.
				Bitmap tempBitmap = BitmapFactory.decodeFile(mTitleBarAppIcon);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(false);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}
			}
			else	//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.icon);
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.icon);
		}

		return tempDrawable;
	}

	public int getTitleBarTextColor()
	{
		// The title bar text colour follows the same rules as the tab text colour: white unless a
		// string Color.parseColor accepts is set.
		int tempInt = Color.WHITE;

		try
		{
			if (!mTitleBarTextColor.equalsIgnoreCase("DEFAULT") && mTitleBarTextColor.trim() != "")
				tempInt = Color.parseColor(mTitleBarTextColor);
		}
		catch (Exception ex)
		{
		}

		return tempInt;
	}

	public Drawable getTitleBarHomeButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mTitleBarHomeButton.equalsIgnoreCase("DEFAULT") || mTitleBarHomeButton.trim() == "") &&
					hasEnoughMemory(mTitleBarHomeButton))
			{
				// The home button, screen-locked, main-options and transfer-active buttons all
				// follow the title bar pattern: decode, adjust density, then wrap, with filtering
				// off.
				Bitmap tempBitmap = BitmapFactory.decodeFile(mTitleBarHomeButton);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(false);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}
			}
			else	//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.home_cancel);
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.home_cancel);
		}

		return tempDrawable;
	}

	public Drawable getScreenLockedButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mScreenLockedButton.equalsIgnoreCase("DEFAULT") || mScreenLockedButton.trim() == "") &&
					hasEnoughMemory(mScreenLockedButton))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mScreenLockedButton);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(false);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}

			}
			else	//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.screen_locked);
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.screen_locked);
		}

		return tempDrawable;
	}

	public Drawable getMainOptionsButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mMainOptionsButton.equalsIgnoreCase("DEFAULT") || mMainOptionsButton.trim() == "") &&
					hasEnoughMemory(mMainOptionsButton))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mMainOptionsButton);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(false);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}
			}
			else	//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.main_options);
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.main_options);
		}

		return tempDrawable;
	}

	public Drawable getTransferActiveButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mTransferActiveButton.equalsIgnoreCase("DEFAULT") || mTransferActiveButton.trim() == "") &&
					hasEnoughMemory(mTransferActiveButton))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mTransferActiveButton);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(false);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}
			}
			else	//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.transfers_active);
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.transfers_active);
		}

		return tempDrawable;
	}

	/**
	 * The access button is decoded like the title bar images, but with filtering on.
	 */
	public Drawable getAccessButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mAccessButton.equalsIgnoreCase("DEFAULT") || mAccessButton.trim() == "") &&
					hasEnoughMemory(mAccessButton))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mAccessButton);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				// Unlike the title bar images, the access button is drawn with filtering on, so
				// scaled versions are smoothed.
				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(true);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}
			}
			else		//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.access);
		}
		catch(Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.access);
		}

		return tempDrawable;
	}

	public Drawable getFavouritesButton()
	{
		Drawable tempDrawable = null;

		try
		{
			// The favourites button takes the simpler path: no density adjustment and no filtering
			// choice. The drawable is used as createFromPath builds it.
			if (mFavourites.equalsIgnoreCase("DEFAULT") || mFavourites.trim() == ""
					|| !hasEnoughMemory(mFavourites))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.favourites);
			else
			{
				tempDrawable = Drawable.createFromPath(mFavourites);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.favourites);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.favourites);
		}

		return tempDrawable;
	}

	public Drawable getFavouritesBackButton()
	{
		Drawable tempDrawable = null;

		try
		{
			// The favourites back button falls back to the bundled undo image in every failure
			// case.
			if (mFavouritesBack.equalsIgnoreCase("DEFAULT") || mFavouritesBack.trim() == ""
					|| !hasEnoughMemory(mFavouritesBack))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.undo);
			else
			{
				tempDrawable = Drawable.createFromPath(mFavouritesBack);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.undo);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.undo);
		}

		return tempDrawable;
	}

	//NAPClose

	public Drawable getNAPCloseButton()
	{
		Drawable tempDrawable = null;

		try
		{
			// A blank or "DEFAULT" setting, a failed memory check, an unreadable file, and an
			// exception all give the bundled cancel icon.
			if (mNAPClose.equalsIgnoreCase("DEFAULT") || mNAPClose.trim() == ""
					|| !hasEnoughMemory(mNAPClose))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.cancel_icon);
			else
			{
				tempDrawable = Drawable.createFromPath(mNAPClose);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.cancel_icon);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.cancel_icon);
		}

		return tempDrawable;
	}

	//FTP Disconnect

	public Drawable getFTPDisconnectButton()
	{
		Drawable tempDrawable = null;

		try
		{
			// The FTP disconnect button follows the same fallback chain, using the bundled
			// disconnect image.
			if (mFTPDisconnect.equalsIgnoreCase("DEFAULT") || mFTPDisconnect.trim() == ""
					|| !hasEnoughMemory(mFTPDisconnect))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.disconnect);
			else
			{
				tempDrawable = Drawable.createFromPath(mFTPDisconnect);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.disconnect);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.disconnect);
		}

		return tempDrawable;
	}

	//Network Toolbar

	public Drawable getNetworkAddSongsButton()
	{
		Drawable tempDrawable = null;

		try
		{
			// The network toolbar buttons follow the same fallback chain as the favourites
			// buttons, each with its own bundled image.
			if (mNetworkAddSongs.equalsIgnoreCase("DEFAULT") || mNetworkAddSongs.trim() == ""
					|| !hasEnoughMemory(mNetworkAddSongs))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
			else
			{
				tempDrawable = Drawable.createFromPath(mNetworkAddSongs);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
		}

		return tempDrawable;
	}

	public Drawable getNetworkDownloadButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (mNetworkDownload.equalsIgnoreCase("DEFAULT") || mNetworkDownload.trim() == ""
					|| !hasEnoughMemory(mNetworkDownload))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.download_arrow);
			else
			{
				tempDrawable = Drawable.createFromPath(mNetworkDownload);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.download_arrow);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.download_arrow);
		}

		return tempDrawable;
	}

	public Drawable getNetworkOpenFileBrowserButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (mNetworkOpenFileBrowser.equalsIgnoreCase("DEFAULT") || mNetworkOpenFileBrowser.trim() == ""
					|| !hasEnoughMemory(mNetworkOpenFileBrowser))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_button);
			else
			{
				tempDrawable = Drawable.createFromPath(mNetworkOpenFileBrowser);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_button);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_button);
		}

		return tempDrawable;
	}

	public Drawable getNetworkToolBarBackground()
	{
		Drawable tempDrawable = null;

		try
		{
			// The network toolbar background shares its fallback resource with the navigation
			// background, so both look the same when unset.
			if (mNetworkToolBarBackground.equalsIgnoreCase("DEFAULT") || mNetworkToolBarBackground.trim() == ""
					|| !hasEnoughMemory(mNetworkToolBarBackground))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
			else
			{
				tempDrawable = Drawable.createFromPath(mNetworkToolBarBackground);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
			}

		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
		}

		return tempDrawable;
	}

	//Song Navigation

	public Drawable getNavigationArtist()
	{
		Drawable tempDrawable = null;

		try
		{
			// The artist, genre and year images each fall back to their own bundled image,
			// following the same rules as the other path-based settings.
			if (mNavigationArtist.equalsIgnoreCase("DEFAULT") || mNavigationArtist.trim() == ""
					|| !hasEnoughMemory(mNavigationArtist))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_artist);
			else
			{
				tempDrawable = Drawable.createFromPath(mNavigationArtist);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_artist);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_artist);
		}

		return tempDrawable;
	}

	public Drawable getNavigationGenre()
	{
		Drawable tempDrawable = null;

		try
		{
			if (mNavigationGenre.equalsIgnoreCase("DEFAULT") || mNavigationGenre.trim() == ""
					|| !hasEnoughMemory(mNavigationGenre))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.genre_96);
			else
			{
				tempDrawable = Drawable.createFromPath(mNavigationGenre);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.genre_96);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.genre_96);
		}

		return tempDrawable;
	}

	public Drawable getNavigationYear()
	{
		Drawable tempDrawable = null;

		try
		{
			if (mNavigationYear.equalsIgnoreCase("DEFAULT") || mNavigationYear.trim() == ""
					|| !hasEnoughMemory(mNavigationYear))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.year_96);
			else
			{
				tempDrawable = Drawable.createFromPath(mNavigationYear);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.year_96);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.year_96);
		}

		return tempDrawable;
	}

	public Drawable getNavigationBackground()
	{
		Drawable tempDrawable = null;

		try
		{
			// The navigation background uses the same bundled border as the network toolbar.
			if (mNavigationBackground.equalsIgnoreCase("DEFAULT") || mNavigationBackground.trim() == ""
					|| !hasEnoughMemory(mNavigationBackground))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
			else
			{
				tempDrawable = Drawable.createFromPath(mNavigationBackground);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
			}
		}
		catch(Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.navigation_info_border);
		}

		return tempDrawable;
	}

	public int getNavigationTextColor()
	{
		// The navigation text colour follows the same rules. A setting that fails to parse
		// silently falls back to white.
		int tempInt = Color.WHITE;

		try
		{
			if (!mNavigationTextColor.equalsIgnoreCase("DEFAULT") && mNavigationTextColor.trim() != "")
				tempInt = Color.parseColor(mNavigationTextColor);
		}
		catch (Exception ex)
		{
		}

		return tempInt;
	}

	//seekbar thumb

	public Drawable getSeekBarThumbNormal()
	{
		Drawable tempDrawable = null;

		try
		{
			// The seek bar thumb is decoded and density-adjusted like the title bar images. It
			// falls back to the bundled normal thumb.
			if (!(mSeekBarThumbNormal.equalsIgnoreCase("DEFAULT") || mSeekBarThumbNormal.trim() == "") &&
					hasEnoughMemory(mSeekBarThumbNormal))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mSeekBarThumbNormal);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

				// The seek bar thumb also keeps filtering on, which matches the access button and
				// differs from the title bar images.
				tempDrawable = new BitmapDrawable(tempBitmap);
				((BitmapDrawable)tempDrawable).setFilterBitmap(true);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null)
				{
					mBitmapDrawableMethod.invoke(tempDrawable, mAppContext.getResources().getDisplayMetrics());
				}
			}
			else		//default
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.seek_bar_normal);
		}
		catch(Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.seek_bar_normal);
		}

		return tempDrawable;
	}
	
}
