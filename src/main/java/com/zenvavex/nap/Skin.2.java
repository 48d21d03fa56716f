package com.zenvavex.nap;
import android.graphics.Color;

import java.io.File;

/**
 * Holds the file paths and colour strings that make up one skin. Every field starts as an empty
 * string, so validate() resets any value that is never assigned to its fallback.
 */
public class Skin
{
	/**
	 * Preview image path. Unlike the other images it falls back to an empty string, not "DEFAULT".
	 */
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
	/**
	 * Colour fields hold text that Color.parseColor accepts, such as "#RRGGBB", "#AARRGGBB" or a
	 * colour name. They are checked by parsing, not by looking for a file.
	 */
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
	public String mLANMode = "";
	
	public String mFolderIcon = "";
	public String mSongIcon = "";
	public String mZipIcon = "";
	public String mSkinIcon = "";
	public String mFileIcon = "";
	public String mImageIcon = "";
	public String mServerIcon = "";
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
    public String mWebBrowserToolBarBackground = "";
    public String mWebBrowserBackToNAP = "";
    public String mWebBrowserStopLoading = "";

	/**
	 * Rewrites each field in place so that callers only see a usable path, a usable colour string
	 * or the "DEFAULT" marker. A field already set to "DEFAULT" normally stays "DEFAULT" on a
	 * second run, because that name is treated as a relative path that fails the existence check.
	 * A null field throws NullPointerException at new File(null), since only the colour checks sit
	 * inside try blocks.
	 */
	public void validate()
	{
		//Check all Images in this skin exist and are of a compatible type.
		File testFile = null;
		
		// exists() runs first, and || short-circuits, so validImageType only sees paths that
		// exist. An empty path gives a File that does not exist, so an unset image becomes
		// "DEFAULT".
		testFile = new File(mDefaultArtwork);
		if(!testFile.exists() || !validImageType(mDefaultArtwork))
			mDefaultArtwork = "DEFAULT";
		
		testFile = new File(mArtistIcon);
		if(!testFile.exists() || !validImageType(mArtistIcon))
			mArtistIcon = "DEFAULT";
		
		testFile = new File(mAlbumIcon);
		if(!testFile.exists() || !validImageType(mAlbumIcon))
			mAlbumIcon = "DEFAULT";
		
		testFile = new File(mTitleIcon);
		if(!testFile.exists() || !validImageType(mTitleIcon))
			mTitleIcon = "DEFAULT";
		
		testFile = new File(mPrevious);
		if(!testFile.exists() || !validImageType(mPrevious))
			mPrevious = "DEFAULT";
		
		testFile = new File(mRewind);
		if(!testFile.exists() || !validImageType(mRewind))
			mRewind = "DEFAULT";
		
		testFile = new File(mPlay);
		if(!testFile.exists() || !validImageType(mPlay))
			mPlay = "DEFAULT";
		
		testFile = new File(mPause);
		if(!testFile.exists() || !validImageType(mPause))
			mPause = "DEFAULT";
		
		testFile = new File(mFastForward);
		if(!testFile.exists() || !validImageType(mFastForward))
			mFastForward = "DEFAULT";
		
		testFile = new File(mNext);
		if(!testFile.exists() || !validImageType(mNext))
			mNext = "DEFAULT";
		
		testFile = new File(mCurrentSongBackground);
		if(!testFile.exists() || !validImageType(mCurrentSongBackground))
			mCurrentSongBackground = "DEFAULT";
		
		testFile = new File(mCurrentSongTab);
		if(!testFile.exists() || !validImageType(mCurrentSongTab))
			mCurrentSongTab = "DEFAULT";
		
		testFile = new File(mRepeatEntireOn);
		if(!testFile.exists() || !validImageType(mRepeatEntireOn))
			mRepeatEntireOn = "DEFAULT";
		
		testFile = new File(mRepeatEntireOff);
		if(!testFile.exists() || !validImageType(mRepeatEntireOff))
			mRepeatEntireOff = "DEFAULT";
		
		testFile = new File(mRepeatAOn);
		if(!testFile.exists() || !validImageType(mRepeatAOn))
			mRepeatAOn = "DEFAULT";
		
		testFile = new File(mRepeatAOff);
		if(!testFile.exists() || !validImageType(mRepeatAOff))
			mRepeatAOff = "DEFAULT";
		
		testFile = new File(mRepeatBOn);
		if(!testFile.exists() || !validImageType(mRepeatBOn))
			mRepeatBOn = "DEFAULT";
		
		testFile = new File(mRepeatBOff);
		if(!testFile.exists() || !validImageType(mRepeatBOff))
			mRepeatBOff = "DEFAULT";
		
		testFile = new File(mEditEntry);
		if(!testFile.exists() || !validImageType(mEditEntry))
			mEditEntry = "DEFAULT";
		
		testFile = new File(mVolume);
		if(!testFile.exists() || !validImageType(mVolume))
			mVolume = "DEFAULT";
		
		testFile = new File(mEqualizer);
		if(!testFile.exists() || !validImageType(mEqualizer))
			mEqualizer = "DEFAULT";
		
		testFile = new File(mPlaylistBackground);
		if(!testFile.exists() || !validImageType(mPlaylistBackground))
			mPlaylistBackground = "DEFAULT";
		
		testFile = new File(mPlaylistPlaying);
		if(!testFile.exists() || !validImageType(mPlaylistPlaying))
			mPlaylistPlaying = "DEFAULT";
		
		testFile = new File(mPlaylistSelected);
		if(!testFile.exists() || !validImageType(mPlaylistSelected))
			mPlaylistSelected = "DEFAULT";
		
		testFile = new File(mPlaylistTab);
		if(!testFile.exists() || !validImageType(mPlaylistTab))
			mPlaylistTab = "DEFAULT";
		
		testFile = new File(mPlaylistAddSongsButton);
		if(!testFile.exists() || !validImageType(mPlaylistAddSongsButton))
			mPlaylistAddSongsButton = "DEFAULT";
		
		testFile = new File(mNetworkBackground);
		if(!testFile.exists() || !validImageType(mNetworkBackground))
			mNetworkBackground = "DEFAULT";
		
		testFile = new File(mNetworkSelected);
		if(!testFile.exists() || !validImageType(mNetworkSelected))
			mNetworkSelected = "DEFAULT";
		
		testFile = new File(mNetworkTab);
		if(!testFile.exists() || !validImageType(mNetworkTab))
			mNetworkTab = "DEFAULT";
		
		testFile = new File(mFTPMode);
		if(!testFile.exists() || !validImageType(mFTPMode))
			mFTPMode = "DEFAULT";
		
		testFile = new File(mLANMode);
		if(!testFile.exists() || !validImageType(mLANMode))
			mLANMode = "DEFAULT";
		
		// The preview image resets to "" rather than "DEFAULT", so code that shows previews must
		// treat an empty string as "no preview".
		testFile = new File(mPreviewImage);
		if(!testFile.exists() || !validImageType(mPreviewImage))
			mPreviewImage = "";
		
		testFile = new File(mFolderIcon);
		if(!testFile.exists() || !validImageType(mFolderIcon))
			mFolderIcon = "DEFAULT";
		
		testFile = new File(mSongIcon);
		if(!testFile.exists() || !validImageType(mSongIcon))
			mSongIcon = "DEFAULT";
		
		testFile = new File(mZipIcon);
		if(!testFile.exists() || !validImageType(mZipIcon))
			mZipIcon = "DEFAULT";
		
		testFile = new File(mSkinIcon);
		if(!testFile.exists() || !validImageType(mSkinIcon))
			mSkinIcon = "DEFAULT";
		
		testFile = new File(mFileIcon);
		if(!testFile.exists() || !validImageType(mFileIcon))
			mFileIcon = "DEFAULT";
		
		testFile = new File(mImageIcon);
		if(!testFile.exists() || !validImageType(mImageIcon))
			mImageIcon = "DEFAULT";
		
		testFile = new File(mServerIcon);
		if(!testFile.exists() || !validImageType(mServerIcon))
			mServerIcon = "DEFAULT";
		
		testFile = new File(mUpDirectoryIcon);
		if(!testFile.exists() || !validImageType(mUpDirectoryIcon))
			mUpDirectoryIcon = "DEFAULT";
		
		testFile = new File(mPlaylistIcon);
		if(!testFile.exists() || !validImageType(mPlaylistIcon))
			mPlaylistIcon = "DEFAULT";
		
		testFile = new File(mPDFIcon);
		if(!testFile.exists() || !validImageType(mPDFIcon))
			mPDFIcon = "DEFAULT";
		
		testFile = new File(mVideoIcon);
		if(!testFile.exists() || !validImageType(mVideoIcon))
			mVideoIcon = "DEFAULT";
		
		testFile = new File(mDocumentIcon);
		if(!testFile.exists() || !validImageType(mDocumentIcon))
			mDocumentIcon = "DEFAULT";
		
		testFile = new File(mHTMLIcon);
		if(!testFile.exists() || !validImageType(mHTMLIcon))
			mHTMLIcon = "DEFAULT";
		
		testFile = new File(mAppIcon);
		if(!testFile.exists() || !validImageType(mAppIcon))
			mAppIcon = "DEFAULT";
		
		testFile = new File(mInstallerIcon);
		if(!testFile.exists() || !validImageType(mInstallerIcon))
			mInstallerIcon = "DEFAULT";
		
		testFile = new File(mFileBrowserBackground);
		if(!testFile.exists() || !validImageType(mFileBrowserBackground))
			mFileBrowserBackground = "DEFAULT";
		
		testFile = new File(mFileBrowserSelected);
		if(!testFile.exists() || !validImageType(mFileBrowserSelected))
			mFileBrowserSelected = "DEFAULT";
		
		testFile = new File(mFileBrowserButtonBorder);
		if(!testFile.exists() || !validImageType(mFileBrowserButtonBorder))
			mFileBrowserButtonBorder = "DEFAULT";
		
		testFile = new File(mWidgetBackground);
		if(!testFile.exists() || !validImageType(mWidgetBackground))
			mWidgetBackground = "DEFAULT";
		
		testFile = new File(mWidgetPlay);
		if(!testFile.exists() || !validImageType(mWidgetPlay))
			mWidgetPlay = "DEFAULT";
		
		testFile = new File(mWidgetPause);
		if(!testFile.exists() || !validImageType(mWidgetPause))
			mWidgetPause = "DEFAULT";
		
		testFile = new File(mWidgetNext);
		if(!testFile.exists() || !validImageType(mWidgetNext))
			mWidgetNext = "DEFAULT";
		
		testFile = new File(mWidgetPrevious);
		if(!testFile.exists() || !validImageType(mWidgetPrevious))
			mWidgetPrevious = "DEFAULT";

        testFile = new File(mWidgetLargeBackground);
        if(!testFile.exists() || !validImageType(mWidgetLargeBackground))
            mWidgetLargeBackground = "DEFAULT";

        testFile = new File(mWidgetDefaultArtwork);
        if(!testFile.exists() || !validImageType(mWidgetDefaultArtwork))
            mWidgetDefaultArtwork = "DEFAULT";

        testFile = new File(mWidgetPlaySeparator);
        if(!testFile.exists() || !validImageType(mWidgetPlaySeparator))
            mWidgetPlaySeparator = "DEFAULT";

        testFile = new File(mWidgetPreviousSeparator);
        if(!testFile.exists() || !validImageType(mWidgetPreviousSeparator))
            mWidgetPreviousSeparator = "DEFAULT";

        testFile = new File(mWidgetNextSeparator);
        if(!testFile.exists() || !validImageType(mWidgetNextSeparator))
            mWidgetNextSeparator = "DEFAULT";

        testFile = new File(mWidgetLargeSongInfoBorder);
        if(!testFile.exists() || !validImageType(mWidgetLargeSongInfoBorder))
            mWidgetLargeSongInfoBorder = "DEFAULT";
		
		// An empty or blank value is mapped straight to "DEFAULT" before parsing, so parseColor is
		// never given an empty string. The trim() is used only for this test. The stored value
		// keeps its spaces, and a padded value such as " #FFFFFF" fails to parse and also becomes
		// "DEFAULT".
		try{
			if(mWidgetTextColor.trim().equals(""))
			{
				mWidgetTextColor = "DEFAULT";
			}
			else
			{
				// The parsed int is thrown away. The call only proves the string is valid, so the
				// original text stays in the field for later parsing. An unknown colour makes
				// parseColor throw IllegalArgumentException, which the catch turns into "DEFAULT".
				Color.parseColor(mWidgetTextColor);
			}
		}catch(Exception e){mWidgetTextColor = "DEFAULT";}
		
		try{
			if(mCurrentSongTextColor.trim().equals(""))
			{
				mCurrentSongTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mCurrentSongTextColor);
			}
		}catch(Exception e){mCurrentSongTextColor = "DEFAULT";}
		
		try{
			if(mPlaylistTextColor.trim().equals(""))
			{
				mPlaylistTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mPlaylistTextColor);
			}
		}catch(Exception e){mPlaylistTextColor = "DEFAULT";}
		
		try{
			if(mNetworkTextColor.trim().equals(""))
			{
				mNetworkTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mNetworkTextColor);
			}
		}catch(Exception e){mNetworkTextColor = "DEFAULT";}
		
		try{
			if(mFileBrowserTextColor.trim().equals(""))
			{
				mFileBrowserTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mFileBrowserTextColor);
			}
		}catch(Exception e){mFileBrowserTextColor = "DEFAULT";}
		
		testFile = new File(mNavigationSongListMode);
		if(!testFile.exists() || !validImageType(mNavigationSongListMode))
			mNavigationSongListMode = "DEFAULT";
		
		testFile = new File(mNavigationArtistMode);
		if(!testFile.exists() || !validImageType(mNavigationArtistMode))
			mNavigationArtistMode = "DEFAULT";
		
		testFile = new File(mNavigationAlbumMode);
		if(!testFile.exists() || !validImageType(mNavigationAlbumMode))
			mNavigationAlbumMode = "DEFAULT";
		
		testFile = new File(mNavigationArtistSongsMode);
		if(!testFile.exists() || !validImageType(mNavigationArtistSongsMode))
			mNavigationArtistSongsMode = "DEFAULT";
		
		testFile = new File(mNavigationGenreMode);
		if(!testFile.exists() || !validImageType(mNavigationGenreMode))
			mNavigationGenreMode = "DEFAULT";
		
		testFile = new File(mNavigationYearMode);
		if(!testFile.exists() || !validImageType(mNavigationYearMode))
			mNavigationYearMode = "DEFAULT";
		
		testFile = new File(mPlaylistSongIcon);
		if(!testFile.exists() || !validImageType(mPlaylistSongIcon))
			mPlaylistSongIcon = "DEFAULT";
		
		testFile = new File(mPlaylistNetworkSongIcon);
		if(!testFile.exists() || !validImageType(mPlaylistNetworkSongIcon))
			mPlaylistNetworkSongIcon = "DEFAULT";
		
		testFile = new File(mPlaylistArtistIcon);
		if(!testFile.exists() || !validImageType(mPlaylistArtistIcon))
			mPlaylistArtistIcon = "DEFAULT";
		
		testFile = new File(mPlaylistGenreIcon);
		if(!testFile.exists() || !validImageType(mPlaylistGenreIcon))
			mPlaylistGenreIcon = "DEFAULT";
		
		testFile = new File(mPlaylistYearIcon);
		if(!testFile.exists() || !validImageType(mPlaylistYearIcon))
			mPlaylistYearIcon = "DEFAULT";
		
		testFile = new File(mTransferDownloadIcon);
		if(!testFile.exists() || !validImageType(mTransferDownloadIcon))
			mTransferDownloadIcon = "DEFAULT";
		
		testFile = new File(mTransferLocalIcon);
		if(!testFile.exists() || !validImageType(mTransferLocalIcon))
			mTransferLocalIcon = "DEFAULT";
		
		testFile = new File(mTransferCancelIcon);
		if(!testFile.exists() || !validImageType(mTransferCancelIcon))
			mTransferCancelIcon = "DEFAULT";
		
		// The visualizer and lock colours follow the same rule as the other colour fields: blank
		// or unparseable values become "DEFAULT".
		try{
			if(mVisualizerLineColor.trim().equals(""))
			{
				mVisualizerLineColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mVisualizerLineColor);
			}
		}catch(Exception e){mVisualizerLineColor = "DEFAULT";}
		
		try{
			if(mVisualizerAxisColor.trim().equals(""))
			{
				mVisualizerAxisColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mVisualizerAxisColor);
			}
		}catch(Exception e){mVisualizerAxisColor = "DEFAULT";}

        try{
            if(mVisualizerTextColor.trim().equals(""))
            {
                mVisualizerTextColor = "DEFAULT";
            }
            else
            {
                Color.parseColor(mVisualizerTextColor);
            }
        }catch(Exception e){mVisualizerTextColor = "DEFAULT";}

        try{
            if(mLockInnerColor.trim().equals(""))
            {
                mLockInnerColor = "DEFAULT";
            }
            else
            {
                Color.parseColor(mLockInnerColor);
            }
        }catch(Exception e){mLockInnerColor = "DEFAULT";}

        try{
            if(mLockOuterColor.trim().equals(""))
            {
                mLockOuterColor = "DEFAULT";
            }
            else
            {
                Color.parseColor(mLockOuterColor);
            }
        }catch(Exception e){mLockOuterColor = "DEFAULT";}
		
		testFile = new File(mTabDivider);
		if(!testFile.exists() || !validImageType(mTabDivider))
			mTabDivider = "DEFAULT";
		
		testFile = new File(mTabStrips);
		if(!testFile.exists() || !validImageType(mTabStrips))
			mTabStrips = "DEFAULT";
		
		testFile = new File(mTabSelected);
		if(!testFile.exists() || !validImageType(mTabSelected))
			mTabSelected = "DEFAULT";
		
		testFile = new File(mTabBackground);
		if(!testFile.exists() || !validImageType(mTabBackground))
			mTabBackground = "DEFAULT";
		
		// The tab text colour is checked after the tab images. Each check touches only its own
		// field, so the order of the blocks does not change the result.
		try{
			if(mTabTextColor.trim().equals(""))
			{
				mTabTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mTabTextColor);
			}
		}catch(Exception e){mTabTextColor = "DEFAULT";}
		
		testFile = new File(mTitleBarBackground);
		if(!testFile.exists() || !validImageType(mTitleBarBackground))
			mTitleBarBackground = "DEFAULT";
		
		testFile = new File(mTitleBarAppIcon);
		if(!testFile.exists() || !validImageType(mTitleBarAppIcon))
			mTitleBarAppIcon = "DEFAULT";
		
		// The title bar text colour is a colour string, while the title bar background and icon
		// next to it are image paths. Moving a field from one kind of check to the other changes
		// which fallback rules apply.
		try{
			if(mTitleBarTextColor.trim().equals(""))
			{
				mTitleBarTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mTitleBarTextColor);
			}
		}catch(Exception e){mTitleBarTextColor = "DEFAULT";}

        testFile = new File(mTitleBarHomeButton);
        if(!testFile.exists() || !validImageType(mTitleBarHomeButton))
            mTitleBarHomeButton = "DEFAULT";

        testFile = new File(mScreenLockedButton);
        if(!testFile.exists() || !validImageType(mScreenLockedButton))
            mScreenLockedButton = "DEFAULT";

        testFile = new File(mMainOptionsButton);
        if(!testFile.exists() || !validImageType(mMainOptionsButton))
            mMainOptionsButton = "DEFAULT";

        testFile = new File(mTransferActiveButton);
        if(!testFile.exists() || !validImageType(mTransferActiveButton))
            mTransferActiveButton = "DEFAULT";
		
		testFile = new File(mAccessButton);
		if(!testFile.exists() || !validImageType(mAccessButton))
			mAccessButton = "DEFAULT";
		
		testFile = new File(mFavourites);
		if(!testFile.exists() || !validImageType(mFavourites))
			mFavourites = "DEFAULT";
		
		testFile = new File(mFavouritesBack);
		if(!testFile.exists() || !validImageType(mFavouritesBack))
			mFavouritesBack = "DEFAULT";
		
		testFile = new File(mNAPClose);
		if(!testFile.exists() || !validImageType(mNAPClose))
			mNAPClose = "DEFAULT";
		
		testFile = new File(mFTPDisconnect);
		if(!testFile.exists() || !validImageType(mFTPDisconnect))
			mFTPDisconnect = "DEFAULT";
		
		testFile = new File(mNetworkAddSongs);
		if(!testFile.exists() || !validImageType(mNetworkAddSongs))
			mNetworkAddSongs = "DEFAULT";
		
		testFile = new File(mNetworkDownload);
		if(!testFile.exists() || !validImageType(mNetworkDownload))
			mNetworkDownload = "DEFAULT";
		
		testFile = new File(mNetworkOpenFileBrowser);
		if(!testFile.exists() || !validImageType(mNetworkOpenFileBrowser))
			mNetworkOpenFileBrowser = "DEFAULT";
		
		testFile = new File(mNetworkToolBarBackground);
		if(!testFile.exists() || !validImageType(mNetworkToolBarBackground))
			mNetworkToolBarBackground = "DEFAULT";
		
		testFile = new File(mNavigationArtist);
		if(!testFile.exists() || !validImageType(mNavigationArtist))
			mNavigationArtist = "DEFAULT";
		
		testFile = new File(mNavigationYear);
		if(!testFile.exists() || !validImageType(mNavigationYear))
			mNavigationYear = "DEFAULT";
		
		testFile = new File(mNavigationGenre);
		if(!testFile.exists() || !validImageType(mNavigationGenre))
			mNavigationGenre = "DEFAULT";
		
		testFile = new File(mNavigationBackground);
		if(!testFile.exists() || !validImageType(mNavigationBackground))
			mNavigationBackground = "DEFAULT";
		
		// The navigation text colour is the last colour field checked here. Every other navigation
		// field is an image path.
		try{
			if(mNavigationTextColor.trim().equals(""))
			{
				mNavigationTextColor = "DEFAULT";
			}
			else
			{
				Color.parseColor(mNavigationTextColor);
			}
		}catch(Exception e){mNavigationTextColor = "DEFAULT";}

        testFile = new File(mSeekBarThumbNormal);
        if(!testFile.exists() || !validImageType(mSeekBarThumbNormal))
            mSeekBarThumbNormal = "DEFAULT";

        testFile = new File(mSeekBarThumbPressed);
        if(!testFile.exists() || !validImageType(mSeekBarThumbPressed))
            mSeekBarThumbPressed = "DEFAULT";

        testFile = new File(mSeekBarThumbDisabled);
        if(!testFile.exists() || !validImageType(mSeekBarThumbDisabled))
            mSeekBarThumbDisabled = "DEFAULT";

        testFile = new File(mSeekBarTrack);
        if(!testFile.exists() || !validImageType(mSeekBarTrack))
            mSeekBarTrack = "DEFAULT";

        testFile = new File(mSeekBarProgressNormal);
        if(!testFile.exists() || !validImageType(mSeekBarProgressNormal))
            mSeekBarProgressNormal = "DEFAULT";

        testFile = new File(mSeekBarProgressDisabled);
        if(!testFile.exists() || !validImageType(mSeekBarProgressDisabled))
            mSeekBarProgressDisabled = "DEFAULT";

        testFile = new File(mVisualizerBackground);
        if(!testFile.exists() || !validImageType(mVisualizerBackground))
            mVisualizerBackground = "DEFAULT";

        // One fallback image covers all backgrounds not named by their own field. It is validated
        // like any other image.
        testFile = new File(mAllOtherBackgrounds);
        if(!testFile.exists() || !validImageType(mAllOtherBackgrounds))
            mAllOtherBackgrounds = "DEFAULT";

        testFile = new File(mDefaultChromecastArtwork);
        if(!testFile.exists() || !validImageType(mDefaultChromecastArtwork))
            mDefaultChromecastArtwork = "DEFAULT";

        testFile = new File(mWebBrowserHeaderBackground);
        if(!testFile.exists() || !validImageType(mWebBrowserHeaderBackground))
            mWebBrowserHeaderBackground = "DEFAULT";

        testFile = new File(mWebBrowserToolBarBackground);
        if(!testFile.exists() || !validImageType(mWebBrowserToolBarBackground))
            mWebBrowserToolBarBackground = "DEFAULT";

        testFile = new File(mWebBrowserBackToNAP);
        if(!testFile.exists() || !validImageType(mWebBrowserBackToNAP))
            mWebBrowserBackToNAP = "DEFAULT";

        testFile = new File(mWebBrowserStopLoading);
        if(!testFile.exists() || !validImageType(mWebBrowserStopLoading))
            mWebBrowserStopLoading = "DEFAULT";

        // The web browser image fields checked here follow the same rule: a missing file or a
        // rejected type becomes "DEFAULT".
        testFile = new File(mWebBrowserHistoryForward);
        if(!testFile.exists() || !validImageType(mWebBrowserHistoryForward))
            mWebBrowserHistoryForward = "DEFAULT";

        testFile = new File(mWebBrowserHistoryBack);
        if(!testFile.exists() || !validImageType(mWebBrowserHistoryBack))
            mWebBrowserHistoryBack = "DEFAULT";

        testFile = new File(mWebBrowserAddSongs);
        if(!testFile.exists() || !validImageType(mWebBrowserAddSongs))
            mWebBrowserAddSongs = "DEFAULT";

        testFile = new File(mWebBrowserAccess);
        if(!testFile.exists() || !validImageType(mWebBrowserAccess))
            mWebBrowserAccess = "DEFAULT";

        testFile = new File(mWebBrowserDownloadSongs);
        if(!testFile.exists() || !validImageType(mWebBrowserDownloadSongs))
            mWebBrowserDownloadSongs = "DEFAULT";

        testFile = new File(mWebBrowserBookmark);
        if(!testFile.exists() || !validImageType(mWebBrowserBookmark))
            mWebBrowserBookmark = "DEFAULT";
	}
}
