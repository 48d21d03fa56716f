package com.zenvavex.nap;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import java.lang.reflect.Method;

public class Skin 
{
	/**
	 * Every string field starts empty. The getters treat an empty or "DEFAULT" value as a request
	 * for the built-in resource, and any other value as a file path to load.
	 */
	public float mSkinVersion = 1.0f;
	public String mName = "";
	public String mAuthor = "";
	public String mDescription = "";
	public float mFileVersion = 1.0f;
	public String mPreviewImage = "";	
		
	public String mDefaultArtwork = "";
	public String mArtistIcon = "";
	public String mAlbumIcon = "";
	public String mTitleIcon = "";
	public String mPrevious = "";
	public String mRewind = "";
	public String mPlay = "";
	public String mPause = "";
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
	public String mNetworkSelected = "";
	public String mNetworkTab = "";
	public String mNetworkTextColor = "";
	public String mFTPMode = "";
	public String mLANMode= "";
	
	public String mFolderIcon = "";
	public String mSongIcon = "";
	public String mZipIcon = "";
	public String mSkinIcon = "";
	public String mFileIcon = "";
	public String mImageIcon = "";
	public String mServerIcon= "";
	public String mUpDirectoryIcon = "";
	public String mPlaylistIcon = "";
	public String mPDFIcon = "";
	public String mVideoIcon = "";
	public String mDocumentIcon = "";
	public String mHTMLIcon = "";
	public String mAppIcon = "";
	public String mInstallerIcon = "";
	
	public String mFileBrowserBackground = "";
	public String mFileBrowserSelected = "";
	public String mFileBrowserButtonBorder = "";
	public String mFileBrowserTextColor = "";
	
	public String mWidgetBackground = "";
	public String mWidgetPlay = "";
	public String mWidgetPause = "";
	public String mWidgetNext = "";
	public String mWidgetPrevious = "";
	public String mWidgetTextColor = "";
	public String mWidgetLargeBackground = "";
	public String mWidgetDefaultArtwork = "";
	public String mWidgetPlaySeparator = "";
	public String mWidgetPreviousSeparator = "";
	public String mWidgetNextSeparator = "";
	public String mWidgetLargeSongInfoBorder = "";
	
	public String mNavigationSongListMode = "";
	public String mNavigationArtistMode = "";
	public String mNavigationAlbumMode = "";
	public String mNavigationArtistSongsMode = "";
	public String mNavigationGenreMode = "";
	public String mNavigationYearMode = "";
	
	public String mPlaylistSongIcon = "";
	public String mPlaylistNetworkSongIcon = "";
	public String mPlaylistArtistIcon = "";
	public String mPlaylistGenreIcon = "";
	public String mPlaylistYearIcon = "";
	
	public String mTransferDownloadIcon = "";
	public String mTransferLocalIcon = "";
	public String mTransferCancelIcon = "";
	
	public String mVisualizerLineColor = "";
	public String mVisualizerAxisColor = "";
	public String mVisualizerTextColor = "";
	public String mLockInnerColor = "";
	public String mLockOuterColor = "";
	public String mTabDivider = "";	
	public String mTabStrips = "";	
	public String mTabSelected = "";
	public String mTabTextColor = "";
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
	
	public String mNavigationTextColor = "";
	public String mNavigationBackground = "";	
	public String mNavigationArtist = "";
	public String mNavigationGenre = "";
	public String mNavigationYear = "";
	
	public String mSeekBarThumbNormal = "";
	public String mSeekBarThumbPressed = "";
	public String mSeekBarThumbDisabled = "";
	public String mSeekBarTrack = "";
	public String mSeekBarProgressNormal = "";
	public String mSeekBarProgressDisabled = "";
	public String mVisualizerBackground = "";
	public String mAllOtherBackgrounds = "";
	
	public String mDefaultChromecastArtwork = "";
	
	public String mTitleBarHomeButton = "";
	public String mScreenLockedButton = "";
	public String mMainOptionsButton = "";
	
	public String mTransferActiveButton = "";
	
	public String mWebBrowserHeaderBackground = "";
	
	
	/**
	 * Only the extension is checked, after lowercasing with the app locale and trimming. For
	 * example, " Cover.JPG " passes. The file contents are never opened, so a renamed non-image
	 * still returns true.
	 */
	public boolean validImageType(String pFile)
	{
		// Throws NullPointerException when pFile is null.
		String aLowerCaseImageFile = pFile.toLowerCase(NAPPreferences.LOCALE).trim();
		
		boolean result = false;
		
		// check if jpg, jpeg, gif, bmp etc.
		if(aLowerCaseImageFile.endsWith(".bmp"))
		{
			result = true;
		}
		
		else if(aLowerCaseImageFile.endsWith(".jpg"))
		{
			result = true;
		}
		
		else if(aLowerCaseImageFile.endsWith(".jpeg"))
		{
			result = true;
		}
		
		else if(aLowerCaseImageFile.endsWith(".gif"))
		{
			result = true;
		}
	
		else if(aLowerCaseImageFile.endsWith(".png"))
		{
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Sets every image and colour entry to the "DEFAULT" placeholder, which the getters treat as a
	 * request for the built-in resource. Metadata is reset as well, and mPreviewImage is left
	 * empty.
	 */
	public void populateDefault()
	{
		mDefaultArtwork = "DEFAULT";
		mArtistIcon = "DEFAULT";
		mAlbumIcon = "DEFAULT";
		mTitleIcon = "DEFAULT";
		mPrevious = "DEFAULT";
		mRewind = "DEFAULT";
		mPlay = "DEFAULT";
		mPause = "DEFAULT";
		mFastForward = "DEFAULT"; 
		mNext = "DEFAULT";
		mCurrentSongBackground = "DEFAULT";
		mCurrentSongTab = "DEFAULT";
		mCurrentSongTextColor = "DEFAULT";
		mRepeatEntireOn = "DEFAULT";
		mRepeatEntireOff = "DEFAULT";
		mRepeatAOn = "DEFAULT";
		mRepeatAOff = "DEFAULT";
		mRepeatBOn = "DEFAULT";
		mRepeatBOff = "DEFAULT";
		mEditEntry = "DEFAULT";
		mVolume = "DEFAULT";
		mEqualizer = "DEFAULT";
		mPlaylistBackground = "DEFAULT";	
		mPlaylistPlaying = "DEFAULT";
		mPlaylistSelected = "DEFAULT";
		mPlaylistTab = "DEFAULT";
		mPlaylistTextColor = "DEFAULT";
		mPlaylistAddSongsButton = "DEFAULT";
		mNetworkBackground = "DEFAULT";
		mNetworkSelected = "DEFAULT";
		mNetworkTab = "DEFAULT";
		mNetworkTextColor = "DEFAULT";
		mFTPMode = "DEFAULT";
		mLANMode= "DEFAULT";
		
		mFolderIcon = "DEFAULT";
		mSongIcon = "DEFAULT";
		mZipIcon = "DEFAULT";
		mSkinIcon = "DEFAULT";
		mFileIcon = "DEFAULT";
		mImageIcon = "DEFAULT";
		mServerIcon= "DEFAULT";
		mUpDirectoryIcon = "DEFAULT";
		mPlaylistIcon = "DEFAULT";
		mPDFIcon = "DEFAULT";
		mVideoIcon = "DEFAULT";
		mDocumentIcon = "DEFAULT";
		mHTMLIcon = "DEFAULT";
		mAppIcon = "DEFAULT";
		mInstallerIcon = "DEFAULT";
		
		mFileBrowserBackground = "DEFAULT";
		mFileBrowserSelected = "DEFAULT";
		mFileBrowserButtonBorder = "DEFAULT";
		mFileBrowserTextColor = "DEFAULT";
		
		mWidgetBackground = "DEFAULT";
		mWidgetPlay = "DEFAULT";
		mWidgetPause = "DEFAULT";
		mWidgetNext = "DEFAULT";
		mWidgetPrevious = "DEFAULT";
		mWidgetTextColor = "DEFAULT";
		mWidgetPlaySeparator = "DEFAULT";
		mWidgetPreviousSeparator = "DEFAULT";
		mWidgetNextSeparator = "DEFAULT";
		mWidgetLargeSongInfoBorder = "DEFAULT";
		mWidgetLargeBackground = "DEFAULT";
		mWidgetDefaultArtwork = "DEFAULT";
		
		mNavigationSongListMode = "DEFAULT";
		mNavigationArtistMode = "DEFAULT";
		mNavigationAlbumMode = "DEFAULT";
		mNavigationArtistSongsMode = "DEFAULT";
		mNavigationGenreMode = "DEFAULT";
		mNavigationYearMode = "DEFAULT";
		
		mPlaylistSongIcon = "DEFAULT";
		mPlaylistNetworkSongIcon = "DEFAULT";
		mPlaylistArtistIcon = "DEFAULT";
		mPlaylistGenreIcon = "DEFAULT";
		mPlaylistYearIcon = "DEFAULT";
		
		mTransferDownloadIcon = "DEFAULT";
		mTransferLocalIcon = "DEFAULT";
		mTransferCancelIcon = "DEFAULT";
		
		mVisualizerLineColor = "DEFAULT";
		mVisualizerAxisColor = "DEFAULT";
		mVisualizerTextColor = "DEFAULT";
		mLockInnerColor = "DEFAULT";
		mLockOuterColor = "DEFAULT";
		mTabDivider = "DEFAULT";	
		mTabStrips = "DEFAULT";	
		mTabSelected = "DEFAULT";
		mTabTextColor = "DEFAULT";
		mTabBackground = "DEFAULT";
		mTitleBarBackground = "DEFAULT";
		mTitleBarAppIcon = "DEFAULT";
		mTitleBarTextColor = "DEFAULT";
		
		mTitleBarHomeButton = "DEFAULT";
		mScreenLockedButton = "DEFAULT";
		mMainOptionsButton = "DEFAULT";
		mTransferActiveButton = "DEFAULT";
		
		mAccessButton = "DEFAULT";
		mFavourites = "DEFAULT";
		mFavouritesBack = "DEFAULT";
		mNAPClose = "DEFAULT";
		mFTPDisconnect = "DEFAULT";
		mNetworkAddSongs = "DEFAULT";
		mNetworkToolBarBackground = "DEFAULT";
		
		mNetworkDownload = "DEFAULT";
		mNetworkOpenFileBrowser = "DEFAULT";
		
		mNavigationTextColor = "DEFAULT";
		mNavigationBackground = "DEFAULT";	
		mNavigationArtist= "DEFAULT";
		mNavigationGenre = "DEFAULT";
		mNavigationYear = "DEFAULT";
		
		mSeekBarThumbNormal = "DEFAULT";
		mSeekBarThumbPressed = "DEFAULT";
		mSeekBarThumbDisabled = "DEFAULT";
		mSeekBarTrack = "DEFAULT";
		mSeekBarProgressNormal = "DEFAULT";
		mSeekBarProgressDisabled = "DEFAULT";
		mVisualizerBackground = "DEFAULT";
		mAllOtherBackgrounds = "DEFAULT";
		
		mDefaultChromecastArtwork = "DEFAULT";
		
		mWebBrowserHeaderBackground = "DEFAULT";
		mWebBrowserToolBarBackground = "DEFAULT";
		mWebBrowserBackToNAP = "DEFAULT";
		mWebBrowserStopLoading = "DEFAULT";
		mWebBrowserHistoryForward = "DEFAULT";
		mWebBrowserHistoryBack = "DEFAULT";
		mWebBrowserAddSongs = "DEFAULT";
		mWebBrowserAccess = "DEFAULT";
		mWebBrowserDownloadSongs = "DEFAULT";
		mWebBrowserBookmark = "DEFAULT";
		
		// Marks the skin as coming from inside the app rather than from a file on disk.
		mFilePath = "[Internal File]";
		
		mSkinVersion = 1.0f;
		mFileVersion = 1.0f;
		mName = "Default Skin";
		mAuthor = "Example Studio";
		mDescription = "This is the Default NAP Skin.";
		mPreviewImage = "";		
	}
	
	
	/**
	 * Uses the same condition as the built-in branch of getDefaultArtwork, so callers can tell
	 * ahead of time which image that method will produce. Keep the two conditions in step.
	 */
	public boolean isUsingInbuiltDefaultArtwork()
	{
		// Determine if it is just using the inbuilt default artwork.
		if(mDefaultArtwork.equalsIgnoreCase("DEFAULT") || mDefaultArtwork.trim() == ""  || hasEnoughMemory(mDefaultArtwork) == false)
		{return true;}
		else
		{return false;}
	}
	
	
	/**
	 * Returns the cached artwork Drawable when one exists. The file path is read only on the first
	 * call after mDefaultArtworkDrawable is cleared. The "DEFAULT" check and hasEnoughMemory are
	 * still evaluated every call, and they choose which branch reuses the cache.
	 */
	public Drawable getDefaultArtwork()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			// checks to see is there is a custom defined drawable.
			if(mDefaultArtwork.equalsIgnoreCase("DEFAULT") || mDefaultArtwork.trim() == ""  || hasEnoughMemory(mDefaultArtwork) == false)
			{
				// Load the default if it hasn't before.
				if(mDefaultArtworkDrawable == null)
				{
					// Loaded once and kept in the field, so repeated calls return the same
					// Drawable instance rather than a fresh one each time.
					mDefaultArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
				}
				
				aReturnDrawable = mDefaultArtworkDrawable;
			}	
			else
			{
				// it checks to see if the file actually exists 
				if(mDefaultArtworkDrawable == null)
				{
					// Caches only a successful custom decode. When the file cannot be decoded, the
					// built-in drawable is cached instead, so later calls never retry the custom
					// path while this field stays set.
					aReturnDrawable = Drawable.createFromPath(mDefaultArtwork);

					if(aReturnDrawable == null)
					{
						if(mDefaultArtworkDrawable == null)
						{
							mDefaultArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
						}

						aReturnDrawable = mDefaultArtworkDrawable;
					}
					else
					{
						mDefaultArtworkDrawable = aReturnDrawable;	
					}
				}				
				else
				{
					aReturnDrawable = mDefaultArtworkDrawable;
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure in the branches above, including a throw from hasEnoughMemory, ends
			// here. The built-in artwork is cached so the method never returns null once the
			// resources can be read.
			if(mDefaultArtworkDrawable == null)
			{
				mDefaultArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
			}
			
			aReturnDrawable = mDefaultArtworkDrawable;
		}
		
		return aReturnDrawable;
	}	

	
	public Drawable getArtistIcon()
	{
		Drawable aReturnDrawable = null;
				
		try
		{
			if(mArtistIcon.equalsIgnoreCase("DEFAULT") || mArtistIcon.trim() == "")
			{
				aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.artist);
			}	
			else
			{
				// decodeFile returns null for a path that is missing or not decodable, which falls
				// to the built-in icon below rather than throwing.
				Bitmap aNewBitmap = BitmapFactory.decodeFile(mArtistIcon);
				
				if(aNewBitmap != null)
				{
					// The reflective calls run only above the level 3 check and only when the
					// Method objects are non-null. Every BitmapFactory or BitmapDrawable call in
					// between still runs on all levels.
					if(AndroidVersions.isAndroidLvl3OrBelow() == false)
					{
						if(mBitmapMethod != null)
						{
							// Invoked through reflection on the decoded Bitmap with the display's
							// default density, passed before the Bitmap is wrapped. An exception
							// thrown here is caught below and the built-in artist icon is used.
							mBitmapMethod.invoke(aNewBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						}
					}
					
					// Filtering is switched on after the drawable is already assigned to the
					// return value. It acts on the same object, so the returned drawable has
					// filtering enabled.
					BitmapDrawable newDrawable = new BitmapDrawable(aNewBitmap);
					aReturnDrawable = newDrawable;
					newDrawable.setFilterBitmap(true);
					
					if(AndroidVersions.isAndroidLvl3OrBelow() == false)
					{
						if(mBitmapDrawableMethod != null)
						{
							// Applied to the drawable rather than the bitmap, with the full
							// display metrics. It runs after setFilterBitmap, and the order
							// between the two is not relied on elsewhere in this method.
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						}
					}
				}
				else
				{
					aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.artist);
				}
			}
		}
		catch(Exception ex)
		{
			aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.artist);
		}
		
		return aReturnDrawable;
	}
	

	/**
	 * Decodes mAlbumIcon directly, with no "DEFAULT" branch. Any path that does not decode,
	 * including the "DEFAULT" placeholder, ends in the else branch with the built-in album icon.
	 */
	public Drawable getAlbumIcon()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			Bitmap aNewBitmap = BitmapFactory.decodeFile(mAlbumIcon);
			
			if(aNewBitmap != null)
			{
				if(AndroidVersions.isAndroidLvl3OrBelow() == false)
				{
					if(mBitmapMethod != null)
					{
						mBitmapMethod.invoke(aNewBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					}
				}
				
				BitmapDrawable newDrawable = new BitmapDrawable(aNewBitmap);
				aReturnDrawable = newDrawable;
				newDrawable.setFilterBitmap(true);
				
				if(AndroidVersions.isAndroidLvl3OrBelow() == false)
				{
					if(mBitmapDrawableMethod != null)
					{
						mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
					}
				}
			}
			else
			{
				aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.album);
			}
		}
		catch(Exception ex)
		{
			aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.album);
		}
		
		return aReturnDrawable;
	}
	
	
	/**
	 * Follows the same pattern as getArtistIcon. The built-in title icon covers the "DEFAULT"
	 * value, an undecodable file, and any exception.
	 */
	public Drawable getTitleIcon()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			if(mTitleIcon.equalsIgnoreCase("DEFAULT") || mTitleIcon.trim() == "")
			{
				aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.title);
			}	
			else
			{
				Bitmap aNewBitmap = BitmapFactory.decodeFile(mTitleIcon);
				
				if(aNewBitmap != null)
				{
					if(AndroidVersions.isAndroidLvl3OrBelow() == false)
					{
						if(mBitmapMethod != null)
						{
							mBitmapMethod.invoke(aNewBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						}
					}
					
					BitmapDrawable newDrawable = new BitmapDrawable(aNewBitmap);
					aReturnDrawable = newDrawable;
					newDrawable.setFilterBitmap(true);
					
					if(AndroidVersions.isAndroidLvl3OrBelow() == false)
					{
						if(mBitmapDrawableMethod != null)
						{
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						}
					}
				}
				else
				{
					aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.title);
				}
			}
		}
		catch(Exception ex)
		{
			aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.title);
		}
		
		return aReturnDrawable;
	}
	
	
	/**
	 * Not cached: every call builds a new Drawable from the file or from resources. createFromPath
	 * returns null when the file cannot be read, and that case maps to the built-in control.
	 */
	public Drawable getPrevious()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			// checks to see is there is a custom defined drawable.
			if(mPrevious.equalsIgnoreCase("DEFAULT") || mPrevious.trim() == "")
			{
				aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_previous);
			}	
			else
			{
				// it checks to see if the file actually exists 
				aReturnDrawable = Drawable.createFromPath(mPrevious);

				if(aReturnDrawable == null)
				{
					aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_previous);
				}
			}
		}
		catch(Exception ex)
		{
			aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_previous);
		}
		
		return aReturnDrawable;
	}
	
	

	/**
	 * Uses the same uncached pattern as getPrevious, with the rewind control as the fallback.
	 */
	public Drawable getRewind()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			// checks to see is there is a custom defined drawable.
			if(mRewind.equalsIgnoreCase("DEFAULT") || mRewind.trim() == "")
			{
				aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_rew);
			}	
			else
			{
				// it checks to see if the file actually exists 
				aReturnDrawable = Drawable.createFromPath(mRewind);

				if(aReturnDrawable == null)
				{ 
					aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_rew);
				}
			}
		}
		catch(Exception ex)
		{
			aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_rew);
		}
		
		return aReturnDrawable;
	}
	
	
	/**
	 * Cached in mPlaySongDrawable like the default artwork. After the first successful load, the
	 * path in mPlay is not reread until that field is cleared.
	 */
	public Drawable getPlay()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			// checks to see is there is a custom defined drawable.
			if(mPlay.equalsIgnoreCase("DEFAULT") || mPlay.trim() == "" || hasEnoughMemory(mPlay) == false)
			{
				// Load the default if it hasn't before.
				if(mPlaySongDrawable == null)
				{
					mPlaySongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_play);
				}
				
				aReturnDrawable = mPlaySongDrawable;
			}	
			else
			{
				// it checks to see if the file actually exists 
				if(mPlaySongDrawable == null)
				{
					aReturnDrawable = Drawable.createFromPath(mPlay);

					if(aReturnDrawable == null)
					{ 
						// Always true at this point, because the outer test already required a
						// null cache. It is kept so the fallback reads the same in every branch.
						if(mPlaySongDrawable == null)
						{
							mPlaySongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_play);
						}
						
						aReturnDrawable = mPlaySongDrawable;
					}
					else
					{
						mPlaySongDrawable = aReturnDrawable;	
					}
					
				}
				else
				{
					aReturnDrawable = mPlaySongDrawable;
				}
			}
		}
		catch(Exception ex)
		{
			if(mPlaySongDrawable == null)
			{
				mPlaySongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_play);
			}
			
			aReturnDrawable = mPlaySongDrawable;
		}
		
		return aReturnDrawable;
	}
	
	
	/**
	 * Uses the same caching rules as getPause's counterpart getPlay, with mPauseSongDrawable as
	 * the cache.
	 */
	public Drawable getPause()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			// checks to see is there is a custom defined drawable.
			if(mPause.equalsIgnoreCase("DEFAULT") || mPause.trim() == "" || hasEnoughMemory(mPause) == false)
			{
				// Load the default if it hasn't before.
				if(mPauseSongDrawable == null)
				{
					mPauseSongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_pause);
				}
				
				aReturnDrawable = mPauseSongDrawable;
			}	
			else
			{
				// it checks to see if the file actually exists 
				if(mPauseSongDrawable == null)
				{
					aReturnDrawable = Drawable.createFromPath(mPause);

					if(aReturnDrawable == null)
					{ 
						if(mPauseSongDrawable == null)
						{
							mPauseSongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_pause);
						}
						
						aReturnDrawable = mPauseSongDrawable;
					}
					else
					{
						mPauseSongDrawable = aReturnDrawable;	
					}
				}
				else
				{
					aReturnDrawable = mPauseSongDrawable;
				}
			}
		}
		catch(Exception ex)
		{
			if(mPauseSongDrawable == null)
			{
				mPauseSongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_pause);
			}
			
			aReturnDrawable = mPauseSongDrawable;
		}
		
		return aReturnDrawable;
	}
	
	
}
