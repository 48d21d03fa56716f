/*
 * Describes one visual skin as plain public string fields and turns each field, on request, into a
 * Drawable, a widget Bitmap or a color int. Each field holds the marker DEFAULT, an image file
 * path or a colour string. The fields have no setters and are assigned directly; validate()
 * rewrites every missing file, unknown extension or unparseable colour to its fallback, and
 * populateDefault() sets all of them to DEFAULT at once. setContext must run before any getter,
 * since every fallback loads a bundled resource through the stored Context, and unload() drops
 * that Context together with every cached image. Custom images are decoded with BitmapFactory or
 * Drawable.createFromPath, many of them only after the hasEnoughMemory check, and are rescaled for
 * the screen through two Android methods found once by reflection and kept in static fields.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import java.lang.reflect.Method;
import android.graphics.Color;
import java.io.File;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Holds the file paths and colour strings that make up one skin, and turns each into a Drawable or
 * color int. For every value, "DEFAULT" in any letter case or a failed load gives the bundled
 * resource or built-in color. Every field starts as an empty string, so validate() resets any
 * value that is never assigned to its fallback.
 * <p>
 * Several image getters also give the bundled drawable when the path is blank or too large for
 * free memory.
 */
public class Skin {
    /**
     * All constants except DEFAULT_PREVIEW_IMAGE hold the same marker text that the getters
     * compare with equalsIgnoreCase, so a field holding default, Default or DEFAULT is read as the
     * marker.
     */
    public static final String DEFAULT_ALBUM_ICON = "DEFAULT";
    public static final String DEFAULT_APP_ICON = "DEFAULT";
    public static final String DEFAULT_ARTIST_ICON = "DEFAULT";
    public static final String DEFAULT_CURRENT_SONG_BACKGROUND = "DEFAULT";
    public static final String DEFAULT_CURRENT_SONG_TAB = "DEFAULT";
    public static final String DEFAULT_CURRENT_SONG_TEXT_COLOR = "DEFAULT";
    public static final String DEFAULT_DEFAULT_ARTWORK = "DEFAULT";
    public static final String DEFAULT_DOCUMENT_ICON = "DEFAULT";
    public static final String DEFAULT_EDIT_ENTRY = "DEFAULT";
    public static final String DEFAULT_FASTFORWARD = "DEFAULT";
    public static final String DEFAULT_FILE_BROWSER_BACKGROUND = "DEFAULT";
    public static final String DEFAULT_FILE_BROWSER_BUTTON_BORDER = "DEFAULT";
    public static final String DEFAULT_FILE_BROWSER_SELECTED = "DEFAULT";
    public static final String DEFAULT_FILE_BROWSER_TEXT_COLOR = "DEFAULT";
    public static final String DEFAULT_FILE_ICON = "DEFAULT";
    public static final String DEFAULT_FOLDER_ICON = "DEFAULT";
    public static final String DEFAULT_GENERAL = "DEFAULT";
    public static final String DEFAULT_HTML_ICON = "DEFAULT";
    public static final String DEFAULT_IMAGE_ICON = "DEFAULT";
    public static final String DEFAULT_INSTALLER_ICON = "DEFAULT";
    public static final String DEFAULT_NAVIGATION_ALBUM_MODE = "DEFAULT";
    public static final String DEFAULT_NAVIGATION_ARTIST_MODE = "DEFAULT";
    public static final String DEFAULT_NAVIGATION_ARTIST_SONGS_MODE = "DEFAULT";
    public static final String DEFAULT_NAVIGATION_SONG_LIST_MODE = "DEFAULT";
    public static final String DEFAULT_NETWORK_BACKGROUND = "DEFAULT";
    public static final String DEFAULT_NETWORK_SELECTED = "DEFAULT";
    public static final String DEFAULT_NETWORK_TAB = "DEFAULT";
    public static final String DEFAULT_NETWORK_TEXT_COLOR = "DEFAULT";
    public static final String DEFAULT_NEXT = "DEFAULT";
    public static final String DEFAULT_PAUSE = "DEFAULT";
    public static final String DEFAULT_PDF_ICON = "DEFAULT";
    public static final String DEFAULT_PLAY = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_ADD_SONG_BUTTON = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_BACKGROUND = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_ICON = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_NETWORK_SONG_ICON = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_PLAYING = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_SELECTED = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_SONG_ICON = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_TAB = "DEFAULT";
    public static final String DEFAULT_PLAYLIST_TEXT_COLOR = "DEFAULT";
    public static final String DEFAULT_PREVIEW_IMAGE = "";
    public static final String DEFAULT_PREVIOUS = "DEFAULT";
    public static final String DEFAULT_REPEAT_A_OFF = "DEFAULT";
    public static final String DEFAULT_REPEAT_A_ON = "DEFAULT";
    public static final String DEFAULT_REPEAT_B_OFF = "DEFAULT";
    public static final String DEFAULT_REPEAT_B_ON = "DEFAULT";
    public static final String DEFAULT_REPEAT_ENTIRE_OFF = "DEFAULT";
    public static final String DEFAULT_REPEAT_ENTIRE_ON = "DEFAULT";
    public static final String DEFAULT_REWIND = "DEFAULT";
    public static final String DEFAULT_SERVER_ICON = "DEFAULT";
    public static final String DEFAULT_SKIN_ICON = "DEFAULT";
    public static final String DEFAULT_SONG_ICON = "DEFAULT";
    public static final String DEFAULT_TITLE_ICON = "DEFAULT";
    public static final String DEFAULT_TRANSFER_DOWNLOAD_ICON = "DEFAULT";
    public static final String DEFAULT_TRANSFER_LOCAL_ICON = "DEFAULT";
    public static final String DEFAULT_UPDIRECTORY_ICON = "DEFAULT";
    public static final String DEFAULT_VIDEO_ICON = "DEFAULT";
    public static final String DEFAULT_VISUALIZER_AXIS_COLOR = "DEFAULT";
    public static final String DEFAULT_VISUALIZER_LINE_COLOR = "DEFAULT";
    public static final String DEFAULT_VISUALIZER_TEXT_COLOR = "DEFAULT";
    public static final String DEFAULT_VOLUME = "DEFAULT";
    public static final String DEFAULT_WIDGET_BACKGROUND = "DEFAULT";
    public static final String DEFAULT_WIDGET_DEFAULT_ARTWORK = "DEFAULT";
    public static final String DEFAULT_WIDGET_LARGE_BACKGROUND = "DEFAULT";
    public static final String DEFAULT_WIDGET_LARGE_SONG_INFO_BORDER = "DEFAULT";
    public static final String DEFAULT_WIDGET_NEXT = "DEFAULT";
    public static final String DEFAULT_WIDGET_NEXT_SEPARATOR = "DEFAULT";
    public static final String DEFAULT_WIDGET_PAUSE = "DEFAULT";
    public static final String DEFAULT_WIDGET_PLAY = "DEFAULT";
    public static final String DEFAULT_WIDGET_PLAY_SEPARATOR = "DEFAULT";
    public static final String DEFAULT_WIDGET_PREVIOUS = "DEFAULT";
    public static final String DEFAULT_WIDGET_PREVIOUS_SEPARATOR = "DEFAULT";
    public static final String DEFAULT_WIDGET_TEXT_COLOR = "DEFAULT";
    public static final String DEFAULT_ZIP_ICON = "DEFAULT";
    /**
     * Parameter list used to look up Bitmap.setDensity(int). Integer.TYPE is the class of
     * primitive int, so getMethod matches the int parameter and not an Integer one. At invoke time
     * the argument is boxed and then unboxed again by reflection.
     */
    private static final Class<?>[] mBitmapDensitySignature = new Class[]{Integer.TYPE};
    /**
     * Static and shared by every Skin instance, so the reflective lookup happens at most once per
     * process when it succeeds; stays null on API level 3 and below or when the lookup fails.
     * While either reflective method is null, the matching density step is skipped in every
     * getter.
     */
    private static Method mBitmapMethod = null;
    /**
     * Parameter list for the DisplayMetrics overload of BitmapDrawable.setTargetDensity. That
     * class also has overloads taking a Canvas and an int, and this array selects the one every
     * getter feeds with getDisplayMetrics().
     */
    private static final Class<?>[] mBitmapTargetDensitySignature = new Class[]{DisplayMetrics.class};
    /**
     * Looked up right after mBitmapMethod in the constructor. If this second lookup throws, it
     * stays null while mBitmapMethod is already set, and the next Skin constructed tries both
     * lookups again.
     */
    private static Method mBitmapDrawableMethod = null;
    /**
     * populateDefault sets this to the label [Internal File] instead of a filesystem path, and
     * validate does not check it.
     */
    public String mFilePath = "";
    /**
     * Neither validate nor populateDefault touches this field, so it keeps whatever was last
     * assigned even after the skin is reset to defaults.
     */
    public String mParentPath = "";
    /**
     * Both version numbers start at 1 and populateDefault sets them back to 1.0. They are plain
     * data and take no part in loading images.
     */
    public float mSkinVersion = 1f;
    /**
     * mName, mAuthor and mDescription are free text. validate leaves them as they are, and
     * populateDefault fills them with built-in wording.
     */
    public String mName = "";
    public String mAuthor = "";
    public String mDescription = "";
    public float mFileVersion = 1f;
    /**
     * Starts as the empty DEFAULT_PREVIEW_IMAGE, while every other resource field starts as an
     * empty string without a DEFAULT_* constant.
     * Preview image path. Unlike the other images it falls back to an empty string, not "DEFAULT".
     */
    public String mPreviewImage = DEFAULT_PREVIEW_IMAGE;
    /**
     * Every string field starts empty. The getters treat an empty or "DEFAULT" value as a request
     * for the built-in resource, and any other value as a file path to load.
     * Each path is passed straight to BitmapFactory.decodeFile. A null here makes equalsIgnoreCase
     * throw inside the getter's try, so the getter returns the bundled default.
     */
    public String mDefaultArtwork = "";
    /**
     * Read only by getChromecastDefaultArtwork. It falls back to the same bundled default_artwork
     * resource as mDefaultArtwork but keeps its own cache field, so the two can show different
     * images.
     */
    public String mDefaultChromecastArtwork = "";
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
     * The fields whose names end in TextColor or Color hold strings for Color.parseColor, such as
     * #RRGGBB or #AARRGGBB, not file paths. validate tests them by parsing them rather than with
     * File.exists, and their getters return ints.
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
    /**
     * mFTPMode and mLANMode are image paths like the icons around them. getFTPMode and getLANMode
     * load them, falling back to the ftp and lan resources.
     */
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
    /**
     * Unlike the other colour fields, its fallback in getLockInnerColor is a fixed colour parsed
     * from a hex string rather than Color.WHITE.
     */
    public String mLockInnerColor = "";
    public String mLockOuterColor = "";
    public String mTabDivider = "";
    /**
     * Read by getTabStrip; the method name is singular although the field is plural.
     */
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
    /**
     * Its getter caches the loaded image in mAllOtherBackgroundsDrawable. Its fallback is the same
     * current_song_background resource used by the current song and visualizer backgrounds.
     */
    public String mAllOtherBackgrounds = "";
    public String mTitleBarHomeButton = "";
    public String mScreenLockedButton = "";
    public String mMainOptionsButton = "";
    public String mTransferActiveButton = "";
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
     * Set through setContext and cleared by unload; null until setContext has been called.
     * Used for every fallback, including inside the catch blocks, so it must be set before any
     * getter is called.
     */
    private Context mAppContext = null;
    /**
     * Drawable and bitmap caches below start null and are released by unload.
     * Cache for the large background images, filled on the first call to the matching getter.
     */
    private Drawable mCurrentSongBackgroundDrawable = null;
    private Drawable mPlaylistBackgroundDrawable = null;
    private Drawable mNetworkBackgroundDrawable = null;
    private Drawable mDefaultArtworkDrawable = null;
    private Drawable mDefaultChromecastArtworkDrawable = null;
    private Drawable mPlaylistArtist = null;
    private Drawable mPlaylistSong = null;
    private Drawable mPlaylistNetworkSong = null;
    private Drawable mPlaylistGenre = null;
    private Drawable mPlaylistYear = null;
    private Drawable mPlaySongDrawable = null;
    private Drawable mPauseSongDrawable = null;
    private Drawable mAllOtherBackgroundsDrawable = null;
    /**
     * Widget images are kept as raw Bitmaps, not Drawables, and are the only fields unload
     * recycles explicitly.
     * These cached bitmaps are shared by every caller of the widget getters. Recycling one would
     * break all later calls.
     */
    private Bitmap mWidgetBackgroundBitmap = null;
    private Bitmap mWidgetLargeBackgroundBitmap = null;
    private Bitmap mWidgetDefaultArtworkBitmap = null;
    private Bitmap mWidgetPlayBitmap = null;
    private Bitmap mWidgetPauseBitmap = null;
    private Bitmap mWidgetPreviousBitmap = null;
    private Bitmap mWidgetNextBitmap = null;
    private Bitmap mWidgetPlaySeparatorBitmap = null;
    private Bitmap mWidgetPreviousSeparatorBitmap = null;
    private Bitmap mWidgetNextSeparatorBitmap = null;
    private Bitmap mWidgetLargeSongInfoBorderBitmap = null;
    /**
     * Construction only refreshes the shared reflective methods and sets no instance state. A new
     * Skin has every string field empty, no Context and empty caches until the caller assigns
     * fields, calls validate or populateDefault, and calls setContext.
     */
    public Skin() {
        // The density methods are looked up by reflection since they are missing on API level 3 and below
        try {
            // Checked on every construction; once both statics hold methods, later instances skip
            // the lookup entirely. A NoSuchMethodException from either getMethod call is swallowed
            // by the empty catch below, and the remaining static stays null.
            if (!AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod == null || mBitmapDrawableMethod == null)) {
                mBitmapMethod = Bitmap.class.getMethod("setDensity", mBitmapDensitySignature);
                // Runs only if the setDensity lookup on the previous line succeeded, since a throw
                // there jumps straight to the catch.
                mBitmapDrawableMethod = BitmapDrawable.class.getMethod("setTargetDensity", mBitmapTargetDensitySignature);
            }
        } catch (Exception exception) {}
    }

    /**
     * Releases everything this instance loaded and detaches its Context. Afterwards setContext
     * must be called before any getter that reaches the bundled resources or the display metrics.
     * With a null Context the lookup inside the try throws and is caught, then the same lookup in
     * the catch throws again and escapes the getter. The string fields are left unchanged, so the
     * same skin can be served again once a Context is set.
     */
    public void unload() {
        // Dropping the reference lets the Context be reclaimed even while this Skin object is
        // still held.
        this.mAppContext = null;
        // Drawables are only dereferenced, not recycled. The next call to each cached getter
        // rebuilds its cache from the current string field, so a changed path takes effect after
        // unload.
        this.mCurrentSongBackgroundDrawable = null;
        this.mPlaylistBackgroundDrawable = null;
        this.mNetworkBackgroundDrawable = null;
        this.mDefaultArtworkDrawable = null;
        this.mPlaylistArtist = null;
        this.mPlaylistSong = null;
        this.mPlaylistNetworkSong = null;
        this.mPlaylistGenre = null;
        this.mPlaylistYear = null;
        this.mPlaySongDrawable = null;
        this.mPauseSongDrawable = null;
        this.mAllOtherBackgroundsDrawable = null;
        this.mDefaultChromecastArtworkDrawable = null;
        // recycle() frees the pixel memory at once. Any widget bitmap a caller obtained before
        // unload is the same object and is unusable afterwards, because drawing a recycled bitmap
        // throws.
        if (this.mWidgetBackgroundBitmap != null) {
            this.mWidgetBackgroundBitmap.recycle();
        }
        // Each field is recycled only when non-null, since a widget getter that was never called
        // left its cache empty.
        if (this.mWidgetLargeBackgroundBitmap != null) {
            this.mWidgetLargeBackgroundBitmap.recycle();
        }
        if (this.mWidgetDefaultArtworkBitmap != null) {
            this.mWidgetDefaultArtworkBitmap.recycle();
        }
        if (this.mWidgetPlayBitmap != null) {
            this.mWidgetPlayBitmap.recycle();
        }
        if (this.mWidgetPauseBitmap != null) {
            this.mWidgetPauseBitmap.recycle();
        }
        if (this.mWidgetPreviousBitmap != null) {
            this.mWidgetPreviousBitmap.recycle();
        }
        if (this.mWidgetNextBitmap != null) {
            this.mWidgetNextBitmap.recycle();
        }
        if (this.mWidgetPlaySeparatorBitmap != null) {
            this.mWidgetPlaySeparatorBitmap.recycle();
        }
        if (this.mWidgetPreviousSeparatorBitmap != null) {
            this.mWidgetPreviousSeparatorBitmap.recycle();
        }
        if (this.mWidgetNextSeparatorBitmap != null) {
            this.mWidgetNextSeparatorBitmap.recycle();
        }
        if (this.mWidgetLargeSongInfoBorderBitmap != null) {
            this.mWidgetLargeSongInfoBorderBitmap.recycle();
        }
        // Nulling after recycling makes each widget getter decode afresh on its next call instead
        // of returning a recycled bitmap.
        this.mWidgetBackgroundBitmap = null;
        this.mWidgetLargeBackgroundBitmap = null;
        this.mWidgetDefaultArtworkBitmap = null;
        this.mWidgetPlayBitmap = null;
        this.mWidgetPauseBitmap = null;
        this.mWidgetPreviousBitmap = null;
        this.mWidgetNextBitmap = null;
        this.mWidgetPlaySeparatorBitmap = null;
        this.mWidgetPreviousSeparatorBitmap = null;
        this.mWidgetNextSeparatorBitmap = null;
        this.mWidgetLargeSongInfoBorderBitmap = null;
    }

    /**
     * Stores the Context reference as given. Every getter reads getResources() and
     * getDisplayMetrics() from it on each call, so it must be set before the first getter and
     * again after each unload. Caches filled under an earlier Context are kept when it is
     * replaced.
     */
    public void setContext(Context context) {
        this.mAppContext = context;
    }

	/**
	 * Rewrites failed values in place so that later getters go straight to their fallback branch.
	 * An image path must name an existing file whose name ends in a known image extension; a
	 * failed image becomes DEFAULT, except mPreviewImage, which becomes the empty string. A colour
	 * string must be non-blank and accepted by Color.parseColor; a failed colour becomes DEFAULT.
	 * Cached drawables and bitmaps are not cleared, so an image cached before validate keeps being
	 * returned until unload.
	 */
	public void validate()
	{
		//Check all Images in this skin exist and are of a compatible type.
		File testFile = null;
		
		// A field still holding DEFAULT or its empty starting value names no existing file, so it
		// fails exists() and is set to DEFAULT again. A null field makes new File(null) throw
		// NullPointerException. No catch surrounds the image checks, so that exception reaches the
		// caller and the later fields are left unchecked.
		testFile = new File(mDefaultArtwork);
		// The || short-circuits, so validImageType only sees paths that exist. For example, an
		// existing skin/play.webp passes exists() but fails the extension test and is reset, while
		// skin/Play.PNG is kept.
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
		
		// Large background paths are checked here only for existence and extension. Their size is
		// judged later by hasEnoughMemory in the getters, which can still fall back on a file
		// validate accepted.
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
		
		// The FTP and LAN mode icons follow the network images with the same
		// existence-and-extension test.
		testFile = new File(mFTPMode);
		if(!testFile.exists() || !validImageType(mFTPMode))
			mFTPMode = "DEFAULT";
		
		testFile = new File(mLANMode);
		if(!testFile.exists() || !validImageType(mLANMode))
			mLANMode = "DEFAULT";
		
		// The reset value is the empty string because getPreviewImage treats an empty value, not
		// DEFAULT, as having no preview. A value of DEFAULT would still end at the bundled preview
		// image, but only through a failed decode.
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
		
		// The widget images are checked the same way. Their getters cache raw Bitmaps, so a path
		// that passes here is decoded once and kept until unload.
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
		
		// Colours are checked by parsing and discarding the result. The blank test trims, but
		// parseColor receives the untrimmed string. So #ff8800 is kept as is, while a value with a
		// leading space passes the blank test, makes parseColor throw, and is reset to DEFAULT.
		try{
			if(mWidgetTextColor.trim().equals(""))
			{
				mWidgetTextColor = "DEFAULT";
			}
			else
			{
				// A value already set to DEFAULT also reaches here. DEFAULT is not a colour name
				// parseColor knows, so it throws IllegalArgumentException and the catch writes
				// DEFAULT back. A null field throws NullPointerException at trim(), and this catch
				// turns that into DEFAULT too.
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
		
		// The navigation mode images are checked after the first colour block. Each check touches
		// only its own field, so the order of the blocks does not change the outcome.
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
		
		// Visualizer and lock colours use the same parse test. For DEFAULT, getLockInnerColor
		// later supplies a non-white fallback while the others return white.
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
		
		// getTabDivider, getTabStrip and getTabSelected turn a tab file that passes here into an
		// unfiltered BitmapDrawable.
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

        // Seek bar images; their getters each decode a fresh BitmapDrawable per call after a
        // memory check.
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

        testFile = new File(mAllOtherBackgrounds);
        if(!testFile.exists() || !validImageType(mAllOtherBackgrounds))
            mAllOtherBackgrounds = "DEFAULT";

        // The second artwork field is validated here, late in the sequence, with the same rule as
        // mDefaultArtwork at the top.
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

        // After this last check, every image field holds DEFAULT or a path that existed and had an
        // accepted extension, and mPreviewImage holds the empty string or such a path. Every
        // colour field holds DEFAULT or a string parseColor accepted.
        testFile = new File(mWebBrowserBookmark);
        if(!testFile.exists() || !validImageType(mWebBrowserBookmark))
            mWebBrowserBookmark = "DEFAULT";
	}
	
	
	/**
	 * Decides by file name alone. The text is lower-cased with NAPPreferences.LOCALE, trimmed, and
	 * accepted when it ends in .bmp, .jpg, .jpeg, .gif or .png. The file content is never read, so
	 * a renamed non-image passes here and only falls back later, when a getter's decode returns
	 * null. A null argument throws NullPointerException at toLowerCase.
	 */
	public boolean validImageType(String pFile)
	{
		// Lower-casing makes the test case-insensitive, so Cover.JPG passes. Trimming strips
		// trailing spaces that would otherwise hide the extension. The trimmed text is used only
		// here; validate keeps the original path, which already passed File.exists().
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
		
		// The else-if chain stops at the first matching suffix. The five suffixes cannot overlap,
		// so the order of the tests does not change the result.
		return result;
	}
	
	
	/**
	 * Points every image and colour field at DEFAULT, so each getter returns its bundled resource.
	 * It then fills the metadata with built-in values and empties mPreviewImage, which
	 * getPreviewImage reads as no preview, and leaves mParentPath as it was. Cached drawables and
	 * widget bitmaps are not cleared, so images cached from earlier custom values keep being
	 * returned until unload.
	 */
	public void populateDefault()
	{
		// Assignments follow the field groups. A new image or colour field must be added here and
		// in validate, or it keeps whatever value it had before this call.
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
		
		// The path field gets a bracketed label rather than a filesystem path; no image of this
		// skin is read from disk.
		mFilePath = "[Internal File]";
		
		mSkinVersion = 1.0f;
		mFileVersion = 1.0f;
		mName = "Default Skin";
		mAuthor = "Example Studio";
		mDescription = "This is the Default NAP Skin.";
		// Empty, not DEFAULT, matching the reset value validate uses for this field.
		mPreviewImage = "";		
	}
	
	
	/**
	 * Repeats the first test of getDefaultArtwork without decoding: true for DEFAULT in any letter
	 * case, or when hasEnoughMemory refuses the file. It ignores the cache and tries no decode. So
	 * a file that passes the memory test but fails Drawable.createFromPath gives false here, while
	 * getDefaultArtwork returns the bundled artwork. There is no try, so a null mDefaultArtwork
	 * throws NullPointerException to the caller, where the getter would catch it.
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
	 * Keeps one Drawable per instance in mDefaultArtworkDrawable. The first call fills the cache
	 * with either the custom file or the bundled default_artwork, and every later call returns
	 * that same object, so all callers share its bounds and state. Changing mDefaultArtwork
	 * afterwards has no effect until unload clears the cache. The custom file is loaded with
	 * Drawable.createFromPath, so the reflective density steps used by the icon getters are not
	 * applied to it.
	 */
	public Drawable getDefaultArtwork()
	{
		// Assigned on every path through the try or the catch before the return.
		Drawable aReturnDrawable = null;
		
		try
		{
			// checks to see is there is a custom defined drawable.
			if(mDefaultArtwork.equalsIgnoreCase("DEFAULT") || mDefaultArtwork.trim() == ""  || hasEnoughMemory(mDefaultArtwork) == false)
			{
				// Load the default if it hasn't before.
				if(mDefaultArtworkDrawable == null)
				{
					// Once the cache holds the custom image, a later call whose memory test fails
					// still lands here. It finds the cache non-null and returns the custom image
					// instead of loading the bundled one.
					mDefaultArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
				}
				
				aReturnDrawable = mDefaultArtworkDrawable;
			}	
			else
			{
				// it checks to see if the file actually exists 
				if(mDefaultArtworkDrawable == null)
				{
					// createFromPath returns null for a missing or undecodable file, which sends
					// control to the bundled fallback below instead of caching null.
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
						// Caching the decoded file means it is read once per instance. Later calls
						// take the else branch below without decoding the file, though the memory
						// test above still reads its header.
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
			// Any exception in the try ends here, such as one from a null field. If the Context is
			// null, this lookup throws again and the exception leaves the method.
			if(mDefaultArtworkDrawable == null)
			{
				mDefaultArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
			}
			
			aReturnDrawable = mDefaultArtworkDrawable;
		}
		
		return aReturnDrawable;
	}	

	
	/**
	 * Builds a new Drawable on every call, with no cache. A custom path is decoded to a Bitmap,
	 * its density is set to DisplayMetrics.DENSITY_DEFAULT (160), and the wrapping BitmapDrawable
	 * is retargeted to the screen's metrics. So a 48-pixel-wide file is drawn 96 pixels wide on a
	 * 320 dpi screen. DEFAULT, a failed decode or any exception returns the bundled artist icon.
	 */
	public Drawable getArtistIcon()
	{
		Drawable aReturnDrawable = null;
				
		try
		{
			// The DEFAULT test ignores case, so a skin value written as default or Default also
			// selects the bundled artist icon.
			if(mArtistIcon.equalsIgnoreCase("DEFAULT") || mArtistIcon.trim() == "")
			{
				aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.artist);
			}	
			else
			{
				// decodeFile returns null rather than throwing when the path is missing or not an
				// image; the null test below routes that to the fallback.
				Bitmap aNewBitmap = BitmapFactory.decodeFile(mArtistIcon);
				
				if(aNewBitmap != null)
				{
					if(AndroidVersions.isAndroidLvl3OrBelow() == false)
					{
						if(mBitmapMethod != null)
						{
							// DENSITY_DEFAULT is a static constant read through the metrics
							// instance, and invoke boxes it for the int parameter. Together with
							// the retargeting below, marking the file as 160-dpi artwork lets the
							// drawable scale it up on denser screens.
							mBitmapMethod.invoke(aNewBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
						}
					}
					
					// The BitmapDrawable constructor without Resources starts from the default 160
					// target density, not the screen's. The setTargetDensity call below replaces
					// it with the display's density.
					BitmapDrawable newDrawable = new BitmapDrawable(aNewBitmap);
					aReturnDrawable = newDrawable;
					// Filtering smooths the pixels when the density change scales the bitmap.
					newDrawable.setFilterBitmap(true);
					
					if(AndroidVersions.isAndroidLvl3OrBelow() == false)
					{
						if(mBitmapDrawableMethod != null)
						{
							// Invoked after setDensity, so the size the drawable computes already
							// uses the bitmap's 160 density together with the display's density.
							mBitmapDrawableMethod.invoke(newDrawable, mAppContext.getResources().getDisplayMetrics());
						}
					}
				}
				else
				{
					// A failed decode yields the bundled icon instead of a null result.
					aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.artist);
				}
			}
		}
		catch(Exception ex)
		{
			// Reflection failures land here too. invoke wraps an exception thrown by the target
			// method in InvocationTargetException, which this catch treats like any other
			// exception.
			aReturnDrawable = mAppContext.getResources().getDrawable(R.drawable.artist);
		}
		
		return aReturnDrawable;
	}
	

	/**
	 * Has no DEFAULT test: the field goes straight to decodeFile, which returns null when the
	 * value names no decodable image, as DEFAULT normally does. That null selects the bundled
	 * album icon. A decoded file gets the same density steps and filtering as getArtistIcon, and a
	 * new Drawable is built on each call.
	 */
	public Drawable getAlbumIcon()
	{
		Drawable aReturnDrawable = null;
		
		try
		{
			// For an empty field decodeFile also returns null, so the empty starting value ends at
			// the bundled icon as well.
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
	 * Same flow as getArtistIcon, with the bundled title icon as fallback. Nothing is cached, so
	 * each call decodes the file again.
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
				// Reached only for values other than DEFAULT. The decoded image is
				// density-adjusted and filtered before it is returned.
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
	 * A custom file goes through Drawable.createFromPath with no memory test, no density step and
	 * no filtering, so it keeps the size createFromPath gives it. A new Drawable is built on each
	 * call, either from the file or from the bundled media_controls_previous resource.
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

				// null here means the file is missing or undecodable; replacing it keeps callers
				// from receiving null.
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
	 * Same flow as getPrevious, with media_controls_rew as the fallback. The file is decoded on
	 * every call with no memory test.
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
	 * Caches like getDefaultArtwork: mPlaySongDrawable holds whichever image the first call
	 * settled on, and every later call returns that same object. For a custom path,
	 * hasEnoughMemory runs on every call before the cache check, so each call still reads the file
	 * header even when the cached drawable is returned.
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
					// The file is decoded only while the cache is empty; once the cache is filled,
					// the branch below returns the cached object.
					aReturnDrawable = Drawable.createFromPath(mPlay);

					if(aReturnDrawable == null)
					{ 
						if(mPlaySongDrawable == null)
						{
							mPlaySongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_play);
						}
						
						aReturnDrawable = mPlaySongDrawable;
					}
					else
					{
						// From here on mPlay is used only for the DEFAULT and memory tests. The
						// file is not decoded again until unload clears the cache.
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
			// Keeps an existing cache; an exception loads the bundled play control only when
			// nothing is cached yet.
			if(mPlaySongDrawable == null)
			{
				mPlaySongDrawable = mAppContext.getResources().getDrawable(R.drawable.media_controls_play);
			}
			
			aReturnDrawable = mPlaySongDrawable;
		}
		
		return aReturnDrawable;
	}
	
	
	/**
	 * Mirror of getPlay using mPauseSongDrawable and media_controls_pause. The two caches are
	 * filled independently, so a custom play image can sit beside the bundled pause image when
	 * only one of the two files decodes.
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
	
	
	

	//Returns the fast forward graphic
	public Drawable getFastForward()
	{
		// Uncached, like getPrevious. Each call either loads the bundled media_controls_ff or
		// decodes the custom file with createFromPath, with no memory test, so a large file is
		// decoded in full on every call.
		Drawable imageDraw = null;
		try
		{
			if(mFastForward.equalsIgnoreCase("DEFAULT") || mFastForward.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.media_controls_ff);
			}
			else
			{
				imageDraw = Drawable.createFromPath(mFastForward);
				// A null from createFromPath, for a missing or undecodable file, gives the bundled
				// image.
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
		// Same pattern as getFastForward, with media_controls_next as the fallback.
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
		// Returns the cache field itself, so every branch only has to make sure it is filled. The
		// memory test sits between the DEFAULT test and the load, so a file too large for the free
		// heap yields the bundled current_song_background. Once anything is cached, neither the
		// memory test nor a changed path alters the result until unload.
		try
		{
			if(mCurrentSongBackground.equalsIgnoreCase("DEFAULT") || mCurrentSongBackground.trim() == "")
			{
				if(mCurrentSongBackgroundDrawable == null)
				{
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
					// Decoded only when the cache is empty, so a large background is read once per
					// instance.
					imageDraw = Drawable.createFromPath(mCurrentSongBackground);
					if(imageDraw != null)
					{
						mCurrentSongBackgroundDrawable = imageDraw;
					}
					
					// Covers a null decode: the cache is still empty here, so it is filled with
					// the bundled background and the method does not return null.
					if(mCurrentSongBackgroundDrawable == null)
					{
						mCurrentSongBackgroundDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Reached when a resource lookup inside the try threw; this retries it once. With a
			// null Context it throws again, out of the method.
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
		// Uncached. A custom tab image is decoded with BitmapFactory and density-adjusted like the
		// icon getters, so it scales with the screen instead of keeping the file's raw pixel size.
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
		// Starts from Color.WHITE and replaces it only with a successfully parsed value; DEFAULT,
		// a parse failure or a null field all leave white. For example, #80FF0000 parses to
		// 0x80FF0000, a colour with alpha 0x80, because parseColor accepts both #RRGGBB and
		// #AARRGGBB.
		int textColor = Color.WHITE;
		try
		{
			if(mCurrentSongTextColor.equalsIgnoreCase("DEFAULT") || mCurrentSongTextColor.trim() == "")
			{
				
			}
			else
			{
				// parseColor throws IllegalArgumentException for an unknown name or bad hex. The
				// empty catch absorbs it, so the white default is returned.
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
		// Uncached. The memory test has its own branch, so an oversized file falls back to the
		// bundled repeat image without being decoded. The same three-way fallback (DEFAULT, then
		// low memory, then decode) repeats in the other repeat getters and in getEditEntry,
		// getVolume and getEqualizer, each with its own resource.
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
				// createFromPath is reached only after the memory test passed, so the decode is
				// expected to fit in the free heap measured a moment earlier.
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
		// Same pattern as getRepeatEntireOn, with repeat_off as the fallback.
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
		// Same pattern with repeat_a as the fallback; a new Drawable is built on every call.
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
		// Same pattern with repeat_a_off as the fallback.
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
		// Same pattern with repeat_b as the fallback.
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
		// Same pattern with repeat_b_off as the fallback.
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
		// Same pattern, with the bundled tags resource as fallback for the edit-entry image.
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
		// Same pattern with the bundled volume resource as the fallback.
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
		// Same pattern with the bundled equalizer resource as the fallback.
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
		// Cached in mPlaylistBackgroundDrawable, like getCurrentSongBackground. The first call
		// settles on the custom file or the bundled playlist_background, and that object is
		// returned until unload. The memory test runs before the cache check, so it reads the file
		// header on each call.
		try
		{
			if(mPlaylistBackground.equalsIgnoreCase("DEFAULT") || mPlaylistBackground.trim() == "")
			{
				if(mPlaylistBackgroundDrawable == null)
				{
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
					// Decoded only while the cache is empty.
					imageDraw = Drawable.createFromPath(mPlaylistBackground);
					if(imageDraw != null)
					{
						mPlaylistBackgroundDrawable = imageDraw;
					}
					
					// A null decode leaves the cache empty, so it is filled with the bundled
					// background here.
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
		// Uncached. A custom file becomes a single density-adjusted BitmapDrawable, whereas the
		// fallback is whatever drawable the playlist_playing_selector resource defines.
		Drawable imageDraw = null;
		try
		{
			if(mPlaylistPlaying.equalsIgnoreCase("DEFAULT") || mPlaylistPlaying.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.playlist_playing_selector);
			}
			else
			{
				Bitmap newBitmap = BitmapFactory.decodeFile(mPlaylistPlaying);
				if(newBitmap != null)
				{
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
		// Same as getPlaylistPlaying for the selected entry, with playlist_selector as the
		// fallback.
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
		// Same BitmapFactory flow, with the bundled playlist resource as the fallback tab image.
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
		// Same parsing rule as getCurrentSongTextColor: white unless the value parses.
		int textColor = Color.WHITE;
		try
		{
			if(mPlaylistTextColor.equalsIgnoreCase("DEFAULT") || mPlaylistTextColor.trim() == "")
			{
				
			}
			else
			{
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
		// The decoded bitmap goes straight into the density steps. When decodeFile returns null
		// and setDensity was found, the call below throws and the catch returns the bundled
		// add_song_plus image.
		Drawable imageDraw = null;
		try
		{
			if(mPlaylistAddSongsButton.equalsIgnoreCase("DEFAULT") || mPlaylistAddSongsButton.trim() == "")
			{
				imageDraw = mAppContext.getResources().getDrawable(R.drawable.add_song_plus);
			}
			else
			{
				Bitmap newBitmap = BitmapFactory.decodeFile(mPlaylistAddSongsButton);
				
				//Ensures that we set the density for the bitmap
				if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					// invoke with a null receiver throws NullPointerException for an instance
					// method; this is the route a failed decode takes to the fallback here.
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
		// Cached in mNetworkBackgroundDrawable with the same three branches as the other
		// background getters; the bundled fallback is network_background.
		try
		{
			if(mNetworkBackground.equalsIgnoreCase("DEFAULT") || mNetworkBackground.trim() == "")
			{
				if(mNetworkBackgroundDrawable == null)
				{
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

	/**
	 * Uses early returns instead of a result variable, but the outcomes match the other
	 * BitmapFactory getters. A decoded custom file becomes a new density-adjusted, filtered
	 * BitmapDrawable; DEFAULT, a failed decode or any exception gives network_selector. The empty
	 * catch falls through to the final return, the only exit after an exception.
	 */
	public Drawable getNetworkSelected()
	{
		try
		{
			// The test is the negation of the fallback test used by the earlier getters, so the
			// custom branch comes first.
			if ( !mNetworkSelected.equalsIgnoreCase( "DEFAULT" ) && mNetworkSelected.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mNetworkSelected );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					// Each successful call returns a new drawable over a freshly decoded bitmap,
					// and nothing is kept.
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.network_selector ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.network_selector ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.network_selector ) );
	}
	
	/**
	 * Same early-return flow, with the bundled network resource as the fallback tab image.
	 */
	public Drawable getNetworkTab()
	{
		try
		{
			if ( !mNetworkTab.equalsIgnoreCase( "DEFAULT" ) && mNetworkTab.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mNetworkTab );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.network ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.network ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.network ) );
	}		
	
	/**
	 * Same flow for the FTP mode image, falling back to the bundled ftp resource.
	 */
	public Drawable getFTPMode()
	{
		try
		{
			if ( !mFTPMode.equalsIgnoreCase( "DEFAULT" ) && mFTPMode.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mFTPMode );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.ftp ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.ftp ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.ftp ) );
	}		
	
	/**
	 * Same flow for the LAN mode image, falling back to the bundled lan resource.
	 */
	public Drawable getLANMode()
	{
		try
		{
			if ( !mLANMode.equalsIgnoreCase( "DEFAULT" ) && mLANMode.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mLANMode );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.lan ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.lan ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.lan ) );
	}			
	
	/**
	 * Returns Color.WHITE for DEFAULT or any parse failure. The catch is empty because the return
	 * after it supplies the default.
	 */
	public int getNetworkTextColor()
	{
		try
		{
			if ( !mNetworkTextColor.equalsIgnoreCase( "DEFAULT" ) && mNetworkTextColor.trim() != "" )
			{
				return( Color.parseColor( mNetworkTextColor ) );
			}
			else
				return( Color.WHITE );
		}
		catch ( Exception err )
		{
		}
		return( Color.WHITE );
	}			
	
	/**
	 * Treats the empty string, not DEFAULT, as no preview. validate and populateDefault both leave
	 * mPreviewImage empty when there is none, and an empty value gives the bundled no_skin_preview
	 * image. A value of DEFAULT is tried as a path here, fails to decode and also ends at
	 * no_skin_preview.
	 */
	public Drawable getPreviewImage()
	{
		try
		{
			// equalsIgnoreCase with the empty string is just an emptiness test, since an empty
			// string has no letters whose case could differ.
			if ( !mPreviewImage.equalsIgnoreCase( "" ) && mPreviewImage.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mPreviewImage );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.no_skin_preview ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.no_skin_preview ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.no_skin_preview ) );
	}
	
	/**
	 * The folder, song, zip, skin, file, image, server, up-directory and playlist icon getters
	 * share this shape and differ only in field and fallback resource. Nothing is cached, so every
	 * call costs a full decode of the custom file.
	 */
	public Drawable getFolderIcon()
	{
		try
		{
			if ( !mFolderIcon.equalsIgnoreCase( "DEFAULT" ) && mFolderIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mFolderIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.folder_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.folder_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.folder_icon ) );
	}
	
	/**
	 * Its fallback song_icon is the same resource getPlaylistSongIcon uses, but this getter
	 * returns a new drawable per call while that one keeps a cache.
	 */
	public Drawable getSongIcon()
	{
		try
		{
			if ( !mSongIcon.equalsIgnoreCase( "DEFAULT" ) && mSongIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mSongIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.song_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.song_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.song_icon ) );
	}
	
	/**
	 * Same flow for the zip archive icon, with zip_icon as fallback.
	 */
	public Drawable getZipIcon()
	{
		try
		{
			if ( !mZipIcon.equalsIgnoreCase( "DEFAULT" ) && mZipIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mZipIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.zip_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.zip_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.zip_icon ) );
	}
	
	/**
	 * Same flow for the skin-file icon, with skin_icon as fallback.
	 */
	public Drawable getSkinIcon()
	{
		try
		{
			if ( !mSkinIcon.equalsIgnoreCase( "DEFAULT" ) && mSkinIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mSkinIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.skin_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.skin_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.skin_icon ) );
	}
	
	/**
	 * Same flow for generic files, with file_icon as fallback.
	 */
	public Drawable getFileIcon()	
	{
		try
		{
			if ( !mFileIcon.equalsIgnoreCase( "DEFAULT" ) && mFileIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mFileIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.file_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.file_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.file_icon ) );
	}

	/**
	 * Same flow for image files, with image_icon as fallback.
	 */
	public Drawable getImageIcon()	
	{
		try
		{
			if ( !mImageIcon.equalsIgnoreCase( "DEFAULT" ) && mImageIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mImageIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.image_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.image_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.image_icon ) );
	}
	
	/**
	 * Same flow for the server icon, with server_icon as fallback.
	 */
	public Drawable getServerIcon()
	{
		try
		{
			if ( !mServerIcon.equalsIgnoreCase( "DEFAULT" ) && mServerIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mServerIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.server_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.server_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.server_icon ) );
	}
	
	/**
	 * Same flow for the up-directory entry, with up_directory as fallback.
	 */
	public Drawable getUpDirectoryIcon()
	{
		try
		{
			if ( !mUpDirectoryIcon.equalsIgnoreCase( "DEFAULT" ) && mUpDirectoryIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mUpDirectoryIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.up_directory ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.up_directory ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.up_directory ) );
	}				
	
	/**
	 * Same flow with playlist_icon as fallback.
	 */
	public Drawable getPlaylistIcon()
	{
		try
		{
			if ( !mPlaylistIcon.equalsIgnoreCase( "DEFAULT" ) && mPlaylistIcon.trim() != "" )
			{
				Bitmap bm = BitmapFactory.decodeFile( mPlaylistIcon );
				if ( bm != null )
				{
				    if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null )
				    	mBitmapMethod.invoke( bm, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT );
					
					BitmapDrawable dr = new BitmapDrawable( bm );
					dr.setFilterBitmap( true );
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null )
						mBitmapDrawableMethod.invoke( dr, mAppContext.getResources().getDisplayMetrics() );
					
					return( dr );
				}
				else
					return( mAppContext.getResources().getDrawable( R.drawable.playlist_icon ) );
			}
			else
				return( mAppContext.getResources().getDrawable( R.drawable.playlist_icon ) );
		}
		catch ( Exception err )
		{
		}
		return( mAppContext.getResources().getDrawable( R.drawable.playlist_icon ) );
	}
	
	/**
	 * Same flow again in a different layout: bDrawable is declared without a value, and every
	 * branch assigns it. The setDensity argument is wrapped in an explicit Object[], which for a
	 * one-parameter invoke is the same as passing the boxed int directly.
	 */
	public Drawable getPDFIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mPDFIcon.equalsIgnoreCase("DEFAULT") && mPDFIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mPDFIcon);
        	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					// setFilterBitmap is declared on Drawable, so it works on the Drawable-typed
					// variable without a cast.
					bDrawable.setFilterBitmap(true);
		      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.pdf_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.pdf_icon);
			}	
		}
		catch(Exception e){
	    	bDrawable = mAppContext.getResources().getDrawable(R.drawable.pdf_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Same as getPDFIcon, with video_icon as the fallback.
	 */
	public Drawable getVideoIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mVideoIcon.equalsIgnoreCase("DEFAULT") && mVideoIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mVideoIcon);
		  	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}			   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.video_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.video_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.video_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Same as getPDFIcon, with document_icon as the fallback.
	 */
	public Drawable getDocumentIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mDocumentIcon.equalsIgnoreCase("DEFAULT") && mDocumentIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mDocumentIcon);
		  	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.document_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.document_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.document_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Same as getPDFIcon, with html_icon as the fallback.
	 */
	public Drawable getHTMLIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mHTMLIcon.equalsIgnoreCase("DEFAULT") && mHTMLIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mHTMLIcon);
		  	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.html_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.html_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.html_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Same as getPDFIcon, with app_icon as the fallback.
	 */
	public Drawable getAppIcon(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mAppIcon.equalsIgnoreCase("DEFAULT") && mAppIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mAppIcon);
        	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.app_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.app_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.app_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Same as getPDFIcon, with installer_icon as the fallback.
	 */
	public Drawable getInstallerIcon(){
		
	    Drawable bDrawable;
	    Bitmap bBitmap;	   
		try{
			if (!mInstallerIcon.equalsIgnoreCase("DEFAULT") && mInstallerIcon.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mInstallerIcon);
	     	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
		      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.installer_icon);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.installer_icon);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.installer_icon);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Folds the memory test into the main condition, so DEFAULT or a file the memory test refuses
	 * both take the bundled file_browser_background. A file that passes is loaded with
	 * createFromPath on every call. There is no cache and no density step, unlike the cached
	 * current-song, playlist and network backgrounds.
	 */
	public Drawable getFileBrowserBackground(){
		
		Drawable bDrawable;
	   	   	   
		try{
			if (!mFileBrowserBackground.equalsIgnoreCase("DEFAULT") && mFileBrowserBackground.trim() != "" && hasEnoughMemory(mFileBrowserBackground)){	
		   		bDrawable = Drawable.createFromPath(mFileBrowserBackground);
		   		
		   		if(bDrawable == null){
		   		bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_background);
		   		}
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_background);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_background);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * BitmapFactory flow with file_browser_selector as the fallback.
	 */
	public Drawable getFileBrowserSelected(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mFileBrowserSelected.equalsIgnoreCase("DEFAULT") && mFileBrowserSelected.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mFileBrowserSelected);
        	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_selector);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_selector);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.file_browser_selector);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * Same flow with controls_border as the fallback.
	 */
	public Drawable getFileBrowserButtonBorder(){
		
		Drawable bDrawable;
		Bitmap bBitmap;	   
		try{
			if (!mFileBrowserButtonBorder.equalsIgnoreCase("DEFAULT") && mFileBrowserButtonBorder.trim() != ""){
				bBitmap = BitmapFactory.decodeFile(mFileBrowserButtonBorder);
              	   
				if (bBitmap != null){		   
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null){
						mBitmapMethod.invoke(bBitmap, new Object[] {mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT });
					}		   	   	   	   
					bDrawable = new BitmapDrawable(bBitmap);
					bDrawable.setFilterBitmap(true);
			      
					if(!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapDrawableMethod != null){	
						mBitmapDrawableMethod.invoke(bDrawable,mAppContext.getResources().getDisplayMetrics());
					}
				}
				else{
					bDrawable = mAppContext.getResources().getDrawable(R.drawable.controls_border);
				}			
			}
			else{
				bDrawable = mAppContext.getResources().getDrawable(R.drawable.controls_border);
			}	
		}
		catch(Exception e){
			bDrawable = mAppContext.getResources().getDrawable(R.drawable.controls_border);
		}
		
		return bDrawable;
		
	}
	
	/**
	 * White unless the value parses. The catch is empty because TextColor already holds white.
	 */
	public int getFileBrowserTextColor(){
		
		int TextColor = Color.WHITE;
		
		try{
			if (!mFileBrowserTextColor.equalsIgnoreCase("DEFAULT") && mFileBrowserTextColor.trim() != ""){         
			   TextColor = Color.parseColor(mFileBrowserTextColor);
			}
		}
		catch(Exception e){}
		
		return TextColor;
		
	}
	
	/**
	 * Returns the Bitmap cached in mWidgetBackgroundBitmap, so every caller gets the same object
	 * until unload recycles it. A custom file is decoded at its own size with no density step. A
	 * failed decode caches the bundled widget_background instead, and that choice also lasts until
	 * unload.
	 */
	public Bitmap getWidgetBackground()
	{
	   try{
		   // For a custom path the memory test runs before the cache check, so each call reads the
		   // file header even when the cached bitmap is returned. A refusal after caching still
		   // returns the cached bitmap, because the else branch loads only when the cache is
		   // empty.
		   if (!mWidgetBackground.equalsIgnoreCase("DEFAULT") && mWidgetBackground.trim() != "" && hasEnoughMemory(mWidgetBackground)){	   
			   if(mWidgetBackgroundBitmap == null){
				   mWidgetBackgroundBitmap = BitmapFactory.decodeFile(mWidgetBackground);	          
				   if(mWidgetBackgroundBitmap == null){
					   mWidgetBackgroundBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_background);
				   }	   
			   }
			   
			   // Returned from inside the try. The cache is non-null here unless the bundled
			   // resource itself failed to decode, because a null file decode was replaced on the
			   // lines above.
			   return mWidgetBackgroundBitmap;
		   }
		   else{
			   if(mWidgetBackgroundBitmap == null){
				   mWidgetBackgroundBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_background);
			   }
			   
			   return mWidgetBackgroundBitmap;
		   }		
	   }
	   catch(Exception e){
		   // If an exception hit after the cache was filled, the cached bitmap is returned
		   // unchanged; only an empty cache triggers the resource decode.
		   if(mWidgetBackgroundBitmap == null){
			   mWidgetBackgroundBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_background);
		   }
		   
		   return mWidgetBackgroundBitmap;
	   }	
	}
	
	/**
	 * Caches separately from getPlay: this keeps a Bitmap decoded from media_controls_play even
	 * when getPlay holds a Drawable of the same resource, so the image can be in memory twice.
	 */
	public Bitmap getWidgetPlay()
	{
	   try{
		   if (!mWidgetPlay.equalsIgnoreCase("DEFAULT") && mWidgetPlay.trim() != "" && hasEnoughMemory(mWidgetPlay)){	   
			   if(mWidgetPlayBitmap == null){
				   mWidgetPlayBitmap = BitmapFactory.decodeFile(mWidgetPlay);	          
				   if(mWidgetPlayBitmap == null){
					   mWidgetPlayBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_play);
				   }	   
			   }
			   
			   return mWidgetPlayBitmap;
		   }
		   else{
			   if(mWidgetPlayBitmap == null){
				   mWidgetPlayBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_play);
			   }
			   
			   return mWidgetPlayBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetPlayBitmap == null){
			   mWidgetPlayBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_play);
		   }
		   
		   return mWidgetPlayBitmap;
	   }
	}
	   
	/**
	 * Same caching as getWidgetPlay, with media_controls_pause.
	 */
	public Bitmap getWidgetPause()
	{
	   try{
		   if (!mWidgetPause.equalsIgnoreCase("DEFAULT") && mWidgetPause.trim() != "" && hasEnoughMemory(mWidgetPause)){	   
			   if(mWidgetPauseBitmap == null){
				   mWidgetPauseBitmap = BitmapFactory.decodeFile(mWidgetPause);	          
				   if(mWidgetPauseBitmap == null){
					   mWidgetPauseBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_pause);
				   }	   
			   }
			   
			   return mWidgetPauseBitmap;
		   }
		   else{
			   if(mWidgetPauseBitmap == null){
				   mWidgetPauseBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_pause);
			   }
			   
			   return mWidgetPauseBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetPauseBitmap == null){
			   mWidgetPauseBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_pause);
		   }
		   
		   return mWidgetPauseBitmap;
	   }
	}
	   
	/**
	 * Same caching as getWidgetPlay, with media_controls_next.
	 */
	public Bitmap getWidgetNext()
	{
	   try{
		   if (!mWidgetNext.equalsIgnoreCase("DEFAULT") && mWidgetNext.trim() != "" && hasEnoughMemory(mWidgetNext)){	   
			   if(mWidgetNextBitmap == null){
				   mWidgetNextBitmap = BitmapFactory.decodeFile(mWidgetNext);	          
				   if(mWidgetNextBitmap == null){
					   mWidgetNextBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_next);
				   }	   
			   }
			   
			   return mWidgetNextBitmap;
		   }
		   else{
			   if(mWidgetNextBitmap == null){
				   mWidgetNextBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_next);
			   }
			   
			   return mWidgetNextBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetNextBitmap == null){
			   mWidgetNextBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_next);
		   }
		   
		   return mWidgetNextBitmap;
	   }
	}
	   
	/**
	 * Same caching as getWidgetPlay, with media_controls_previous.
	 */
	public Bitmap getWidgetPrevious()
	{
	   try{
		   if (!mWidgetPrevious.equalsIgnoreCase("DEFAULT") && mWidgetPrevious.trim() != "" && hasEnoughMemory(mWidgetPrevious)){	   
			   if(mWidgetPreviousBitmap == null){
				   mWidgetPreviousBitmap = BitmapFactory.decodeFile(mWidgetPrevious);	          
				   if(mWidgetPreviousBitmap == null){
					   mWidgetPreviousBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_previous);
				   }	   
			   }
			   
			   return mWidgetPreviousBitmap;
		   }
		   else{
			   if(mWidgetPreviousBitmap == null){
				   mWidgetPreviousBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_previous);
			   }
			   
			   return mWidgetPreviousBitmap;
		   }		
	   }
	   catch(Exception e){
		   if(mWidgetPreviousBitmap == null){
			   mWidgetPreviousBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.media_controls_previous);
		   }
		   
		   return mWidgetPreviousBitmap;
	   }
	}
	
	// Getters
	public Bitmap getWidgetPlaySeparator() {
		// Same caching as the other widget bitmaps, but it decodes into a local first, so a null
		// decode is never stored. The fallback is widget_button_separator_both; the previous and
		// next separators use their own resources.
		try {
			if (mWidgetPlaySeparator.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetPlaySeparator.trim() != "" && hasEnoughMemory(mWidgetPlaySeparator) == true) {
				if (mWidgetPlaySeparatorBitmap == null) {
					Bitmap mBitmap = BitmapFactory.decodeFile(mWidgetPlaySeparator);
					if (mBitmap != null) {
						mWidgetPlaySeparatorBitmap = mBitmap;
					}
					else {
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
			if (mWidgetPlaySeparatorBitmap == null) {
				mWidgetPlaySeparatorBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_button_separator_both);
			}
		}
		return mWidgetPlaySeparatorBitmap;
	}

	/**
	 * Same flow with widget_button_separator as the fallback.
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
	 * Same flow with widget_separator_transparent as the fallback.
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
	 * Same flow for the large widget's song info border, with widget_large_border as the fallback.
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
	 * 0xFFFFFFFF is opaque white, the same int as Color.WHITE in the other colour getters; DEFAULT
	 * or an unparseable value returns it.
	 */
	public int getWidgetTextColor() {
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
	/**
	 * Only the bundled image is resized: it is scaled with filtering to exactly 294 by 144 pixels,
	 * while a custom file is cached at its own dimensions. For example, a 588 by 288 resource is
	 * halved in each direction, but a 400 by 200 custom file stays 400 by 200. The result is
	 * cached in mWidgetLargeBackgroundBitmap until unload.
	 */
	public Bitmap getWidgetLargeBackground() {
		int mExpectedWidth = 294;
		int mExpectedHeight = 144;
		Bitmap mBitmap = null;
		try {
			if (mWidgetLargeBackground.equalsIgnoreCase("DEFAULT") == false &&
				mWidgetLargeBackground.trim() != "" && hasEnoughMemory(mWidgetLargeBackground) == true) {
				if (mWidgetLargeBackgroundBitmap == null) {
					// mBitmap holds the decoded file only until it is stored; after a failed
					// decode it is reused for the resource before scaling.
					mBitmap = BitmapFactory.decodeFile(mWidgetLargeBackground);
					if (mBitmap == null) {
						mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
							R.drawable.widget_background_large);
						// The last argument turns on filtering, so the resize is smoothed.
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
					// The default branch scales the resource the same way, so the bundled large
					// background is 294 by 144 whichever branch loaded it.
					mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
						R.drawable.widget_background_large);
					mWidgetLargeBackgroundBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth,
						mExpectedHeight, true);
				}
			}
		} catch (Exception e) {
			if (mWidgetLargeBackgroundBitmap == null) {
				mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(),
					R.drawable.widget_background_large);
				mWidgetLargeBackgroundBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth,
					mExpectedHeight, true);
			}
		}
		return mWidgetLargeBackgroundBitmap;
	}
	/**
	 * Both paths are scaled to 128 by 128, so a 500 by 300 custom cover is stretched to a square.
	 * When decodeFile returns null, createScaledBitmap throws on the null source, and the catch
	 * caches the bundled widget_default_artwork at the same size.
	 */
	public Bitmap getWidgetDefaultArtwork() {
		int mExpectedWidth = 128;
		int mExpectedHeight = 128;
		Bitmap mBitmap;
		try {
			if (mWidgetDefaultArtwork.equalsIgnoreCase("DEFAULT") == false && mWidgetDefaultArtwork.trim() != "" && hasEnoughMemory(mWidgetDefaultArtwork) == true) {
				if (mWidgetDefaultArtworkBitmap == null) {
					mBitmap = BitmapFactory.decodeFile(mWidgetDefaultArtwork);
					// Scaling happens before the cache is set, so the full-size decode is dropped
					// at once and the cache holds only the 128-pixel copy.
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
					// The bundled artwork gets the same 128 by 128 scaling as a custom file.
					mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_default_artwork);
					mWidgetDefaultArtworkBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth, mExpectedHeight, true);
				}
			}
		} catch (Exception e) {
			if (mWidgetDefaultArtworkBitmap == null) {
				mBitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.widget_default_artwork);
				mWidgetDefaultArtworkBitmap = Bitmap.createScaledBitmap(mBitmap, mExpectedWidth, mExpectedHeight, true);
			}
		}
		return mWidgetDefaultArtworkBitmap;
	}

	/**
	 * Uncached. DEFAULT gives song_list, and a decoded file becomes a density-adjusted, filtered
	 * BitmapDrawable. The artist, album, artist-songs, genre and year mode getters below repeat
	 * this with their own field and resource.
	 */
	public Drawable getNavigationSongListMode() {
		Drawable mRes;
		try {
			if (mNavigationSongListMode.equalsIgnoreCase("DEFAULT") == false &&
				mNavigationSongListMode.trim() != "") {
				Bitmap mBitmap = BitmapFactory.decodeFile(mNavigationSongListMode);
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
					mRes = mAppContext.getResources().getDrawable(R.drawable.song_list);
				}
			}
			else {
				mRes = mAppContext.getResources().getDrawable(R.drawable.song_list);
			}
		} catch (Exception e) {
			mRes = mAppContext.getResources().getDrawable(R.drawable.song_list);
		}
		return mRes;
	}

	/**
	 * Same flow with artist_mode as the fallback.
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
	 * Same flow with album_mode as the fallback.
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
	 * Same flow with artist_songs as the fallback.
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
	 * Same flow with genre_mode as the fallback.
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
	 * Same flow with year_mode as the fallback.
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


	/**
	 * Caches in mPlaylistSong whichever image the first call yields, so every caller shares one
	 * Drawable. The cache check comes before any decode, so the file is read once per instance.
	 * Unlike the other cached getters, the catch replaces the cache unconditionally with the
	 * bundled song_icon. An exception after a custom image was cached, for instance from a null
	 * field, therefore swaps it out.
	 */
	public Drawable getPlaylistSongIcon()
	{

		Drawable result_drawable = null;
		
		try
		{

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

					// Reached only while the cache is empty, so a custom icon costs one decode for
					// the life of the cache.
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mPlaylistSongIcon);

					if ((newBitmap != null))
					{
					
						// The density steps run before the drawable is cached, so the shared
						// object already carries the screen's density.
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

			mPlaylistSong = mAppContext.getResources().getDrawable(R.drawable.song_icon);

			result_drawable = mPlaylistSong;

		}

		// Return the result-value.
		return result_drawable;

	} // END Method


	/**
	 * Same caching scheme as getPlaylistSongIcon, in mPlaylistNetworkSong, with network_song_icon
	 * as the fallback.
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
	 * Same caching scheme in mPlaylistArtist, with artist_icon as the fallback. getArtistIcon
	 * reads a different field and builds a fresh drawable on each call.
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
	 * Same caching scheme in mPlaylistGenre, with the bundled genre resource as the fallback.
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
	 * Same caching scheme in mPlaylistYear, with the bundled year resource as the fallback.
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
	 * Uncached; a decoded file is density-adjusted and filtered. Its fallback download_arrow is
	 * also the fallback of getNetworkDownloadButton, so both show the same default image unless
	 * each field is skinned.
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
	 * Same flow with local_files_border_64 as the fallback.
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
	 * Same flow with cancel_transfer as the fallback.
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
	 * White for DEFAULT, an unparseable value or any exception; otherwise the parsed int. For
	 * instance, #00FF00 gives 0xFF00FF00, because a six-digit value gets full alpha.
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
	 * Same rule for the axis colour.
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
	 * Same rule for the visualizer text colour.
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
	 * The only colour getter whose fallback is not white: DEFAULT, an unparseable value or any
	 * exception returns Color.parseColor of a fixed hex string. result_value needs no initial
	 * value because every path through the try and the catch assigns it.
	 */
	public int getLockInnerColor()
	{

		int result_value;
		
		try
		{

			if (mLockInnerColor.equalsIgnoreCase("DEFAULT") || mLockInnerColor.trim() == "" )
			{
				// Parsed here rather than stored as an int constant, so each DEFAULT call repeats
				// the parse.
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
	 * The outer lock colour returns to the white default used by the other colour getters.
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
	 * Filtering is off, so the divider keeps hard pixel edges when the density step rescales it.
	 * The memory test is nested inside the custom branch. When decodeFile returns null and
	 * setDensity was found, invoking it on the null bitmap throws, and the catch returns
	 * tab_divider.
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
					
					Bitmap 		newBitmap 		= BitmapFactory.decodeFile(mTabDivider);
					
					if ( !AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod != null )) 
					{
						mBitmapMethod.invoke(newBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
					} // END if
					
					BitmapDrawable 	newDrawable 	= new BitmapDrawable(newBitmap);
						
					// false turns bitmap filtering off, so scaled pixels are copied without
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
	 * Reads mTabStrips. A custom file becomes a plain unfiltered BitmapDrawable, whatever kind of
	 * drawable the tab_strip_9_patch fallback resource is.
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
	 * Same as getTabStrip for the selected-tab indicator, falling back to tab_indicator_9_patch.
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

	}

	//Methods to return the objects

	//Interface Toolbar

	public Drawable getTabBackground()
	{
		// Loaded with createFromPath after the memory test, uncached, with tab_background as the
		// fallback.
		Drawable tempDrawable = null;

		try
		{
			if (mTabBackground.equalsIgnoreCase("DEFAULT") || mTabBackground.trim() == "" ||
			   !hasEnoughMemory(mTabBackground))
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.tab_background);
			else
			{
				tempDrawable = Drawable.createFromPath(mTabBackground);

				if (tempDrawable == null)
					tempDrawable = mAppContext.getResources().getDrawable(R.drawable.tab_background);
			}
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.tab_background);
		}

		return tempDrawable;
	}

	/**
	 * White unless the value parses.
	 */
	public int getTabTextColor()
	{
		int tempInt = Color.WHITE;

		try
		{
			if (!mTabTextColor.equalsIgnoreCase("DEFAULT") && mTabTextColor.trim() != "")
				tempInt = Color.parseColor(mTabTextColor);
		}
		catch (Exception ex)
		{
		}

		return tempInt;
	}

	/**
	 * The DEFAULT-or-blank test is negated and combined with the memory test, so a DEFAULT value
	 * or a refused file falls to the bundled title bar background. A custom file is decoded, set
	 * to density 160, wrapped unfiltered and retargeted to the screen. A failed decode reaches the
	 * catch through the setDensity call on a null bitmap when that method was found.
	 */
	public Drawable getTitleBarBackground()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mTitleBarBackground.equalsIgnoreCase("DEFAULT") || mTitleBarBackground.trim() == "") &&
				hasEnoughMemory(mTitleBarBackground))
			{
				// Decoding happens only after the memory test, so no full decode is attempted when
				// the estimate says it will not fit.
				Bitmap tempBitmap = BitmapFactory.decodeFile(mTitleBarBackground);

				//de-scale the image to the default density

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
				tempDrawable = mAppContext.getResources().getDrawable(R.drawable.title_bar_background_9_patch);
		}
		catch (Exception ex)
		{
			tempDrawable = mAppContext.getResources().getDrawable(R.drawable.title_bar_background_9_patch);
		}

		return tempDrawable;
	}

	/**
	 * Same flow as getTitleBarBackground, with the bundled icon resource as the fallback.
	 */
	public Drawable getTitleBarAppIcon()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mTitleBarAppIcon.equalsIgnoreCase("DEFAULT") || mTitleBarAppIcon.trim() == "") &&
				hasEnoughMemory(mTitleBarAppIcon))
			{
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

	/**
	 * White unless the value parses.
	 */
	public int getTitleBarTextColor()
	{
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

	/**
	 * Same flow with home_cancel as the fallback; each call decodes the file again.
	 */
	public Drawable getTitleBarHomeButton()
	{
		Drawable tempDrawable = null;

		try
		{
			if (!(mTitleBarHomeButton.equalsIgnoreCase("DEFAULT") || mTitleBarHomeButton.trim() == "") &&
					hasEnoughMemory(mTitleBarHomeButton))
			{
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

	/**
	 * Same flow with screen_locked as the fallback.
	 */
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

	/**
	 * Same flow with main_options as the fallback.
	 */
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

	/**
	 * Same flow with transfers_active as the fallback.
	 */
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
	 * Same flow as the title bar buttons, except that filtering is on, so the scaled image is
	 * smoothed. It falls back to the bundled access resource, which getWebBrowserAccess and
	 * getWebBrowserHistoryForward also use.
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

	/**
	 * A createFromPath getter: DEFAULT or a file refused by the memory test gives the bundled
	 * favourites image. Otherwise the file is loaded without density adjustment on every call.
	 */
	public Drawable getFavouritesButton()
	{
		Drawable tempDrawable = null;

		try
		{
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

	/**
	 * Same flow with the bundled undo resource as the fallback.
	 */
	public Drawable getFavouritesBackButton()
	{
		Drawable tempDrawable = null;

		try
		{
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
		// Same flow with cancel_icon as the fallback.
		Drawable tempDrawable = null;

		try
		{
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
		// Same flow with disconnect as the fallback.
		Drawable tempDrawable = null;

		try
		{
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
		// Same flow with add_song_plus, the fallback also used by getPlaylistAddSongsButton and
		// getWebBrowserAddSongs.
		Drawable tempDrawable = null;

		try
		{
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

	/**
	 * Same flow with download_arrow as the fallback.
	 */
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

	/**
	 * Same flow with file_browser_button as the fallback.
	 */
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

	/**
	 * Same flow with navigation_info_border, which getNavigationBackground and
	 * getWebBrowserToolBarBackground also fall back to.
	 */
	public Drawable getNetworkToolBarBackground()
	{
		Drawable tempDrawable = null;

		try
		{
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
		// Same flow with navigation_artist as the fallback.
		Drawable tempDrawable = null;

		try
		{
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

	/**
	 * Same flow with genre_96 as the fallback.
	 */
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

	/**
	 * Same flow with year_96 as the fallback.
	 */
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

	/**
	 * Same flow with navigation_info_border as the fallback.
	 */
	public Drawable getNavigationBackground()
	{
		Drawable tempDrawable = null;

		try
		{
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

	/**
	 * White unless the value parses.
	 */
	public int getNavigationTextColor()
	{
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
		// Memory-checked BitmapFactory flow with filtering on and seek_bar_normal as the fallback.
		// A failed decode reaches the catch through the setDensity call on a null bitmap when that
		// method was found.
		Drawable tempDrawable = null;

		try
		{
			if (!(mSeekBarThumbNormal.equalsIgnoreCase("DEFAULT") || mSeekBarThumbNormal.trim() == "") &&
					hasEnoughMemory(mSeekBarThumbNormal))
			{
				Bitmap tempBitmap = BitmapFactory.decodeFile(mSeekBarThumbNormal);

				if (!AndroidVersions.isAndroidLvl3OrBelow() && mBitmapMethod != null)
				{
					mBitmapMethod.invoke(tempBitmap, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
				}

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
	
	// Seek Bar Thumb Pressed
	public Drawable getSeekBarThumbPressed()
	{
		// DEFAULT, a value that trims to nothing, or a file refused by hasEnoughMemory gives
		// seek_bar_pressed. Otherwise the file is decoded, density-adjusted and filtered into a
		// new drawable on each call.
		Drawable returnArtwork = null;
		
		try
		{
			if (mSeekBarThumbPressed.equalsIgnoreCase("DEFAULT") || mSeekBarThumbPressed.trim().length() == 0 || hasEnoughMemory(mSeekBarThumbPressed) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.seek_bar_pressed);
			}
			else
			{
        		// decodeFile's result is wrapped as is. A null bitmap reaches the catch through
        		// the setDensity call when that method was found.
        		Bitmap aThumbPressed = BitmapFactory.decodeFile(mSeekBarThumbPressed);
            	if ((!AndroidVersions.isAndroidLvl3OrBelow()) && (mBitmapMethod != null))
                	mBitmapMethod.invoke(aThumbPressed, mAppContext.getResources().getDisplayMetrics().DENSITY_DEFAULT);
        		returnArtwork = new BitmapDrawable(aThumbPressed);
        		returnArtwork.setFilterBitmap(true);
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
		// Same flow with seek_bar_disabled as the fallback.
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
		// Same flow for the track, with seek_bar_track as the fallback.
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
		// Same flow with seek_bar_primary as the fallback.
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
		// Same flow with seek_bar_secondary as the fallback.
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
		// Uncached createFromPath flow. Its fallback is the same current_song_background used by
		// getCurrentSongBackground, but this returns a new drawable on each call instead of a
		// cached one.
		Drawable returnArtwork = null;
		
		try
		{
			if (mVisualizerBackground.equalsIgnoreCase("DEFAULT") || mVisualizerBackground.trim().length() == 0 || hasEnoughMemory(mVisualizerBackground) == false)
			{
				returnArtwork = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
			}
			else
			{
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
		// Cached in mAllOtherBackgroundsDrawable: whichever branch runs first fills the cache, and
		// every later call returns that object until unload. If the memory test refuses the file
		// after a custom image was cached, the cached custom image is still returned, since the
		// load is skipped when the cache is filled.
		Drawable returnArtwork = null;
		
		try
		{
			if (mAllOtherBackgrounds.equalsIgnoreCase("DEFAULT") || mAllOtherBackgrounds.trim().length() == 0 || hasEnoughMemory(mAllOtherBackgrounds) == false)
			{
				if (mAllOtherBackgroundsDrawable == null)
					mAllOtherBackgroundsDrawable = mAppContext.getResources().getDrawable(R.drawable.current_song_background);
				returnArtwork = mAllOtherBackgroundsDrawable;
			}
			else
			{
				if (mAllOtherBackgroundsDrawable == null)
				{
					// Decoding into a local keeps a null result out of the cache.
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
		// Cached in mDefaultChromecastArtworkDrawable, separately from mDefaultArtworkDrawable,
		// although both fall back to default_artwork, so the bundled artwork may be held as two
		// Drawable objects.
		Drawable returnArtwork = null;
		
		try
		{
			if (mDefaultChromecastArtwork.equalsIgnoreCase("DEFAULT") || mDefaultChromecastArtwork.trim().length() == 0 || hasEnoughMemory(mDefaultChromecastArtwork) == false)
			{
				if (mDefaultChromecastArtworkDrawable == null)
					mDefaultChromecastArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
				returnArtwork = mDefaultChromecastArtworkDrawable;
			}
			else
			{
				if (mDefaultChromecastArtworkDrawable == null)
				{
					// Loaded only while the cache is empty; a null decode fills the cache with the
					// bundled artwork instead.
					Drawable aTemp = Drawable.createFromPath(mDefaultChromecastArtwork);
					if (aTemp != null)
						mDefaultChromecastArtworkDrawable = aTemp;
					else
					{
						mDefaultChromecastArtworkDrawable = mAppContext.getResources().getDrawable(R.drawable.default_artwork);
						returnArtwork = mDefaultChromecastArtworkDrawable;
					}
				}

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
		// Uncached createFromPath flow with web_info_border as the fallback. The web browser
		// getters below repeat it with their own field and resource.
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
		// Same flow with navigation_info_border as the fallback.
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
		// Same flow with back_to_nap as the fallback.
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
		// Same flow with stop_loading as the fallback.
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
		// Same flow with the bundled access resource, the same fallback as getAccessButton.
		Drawable returnArtwork = null;
		
		try
		{
			if (mWebBrowserHistoryForward.equalsIgnoreCase("DEFAULT") || mWebBrowserHistoryForward.trim().length() == 0 || hasEnoughMemory(mWebBrowserHistoryForward) == false)
			{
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
		// Same flow with the bundled back resource as the fallback.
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
		// Same flow with add_song_plus as the fallback.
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
		// Same flow with the bundled access resource as the fallback.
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
		// Same flow with download_song_plus as the fallback.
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
		// The only web browser getter that decodes with BitmapFactory. A null decode returns the
		// bundled bookmark directly, and a decoded file gets the density steps and filtering.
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
        		// The memory test has already passed here, so this full decode is expected to fit.
        		aBookmark = BitmapFactory.decodeFile(mWebBrowserBookmark);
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
		// Estimates the memory a full decode would need without allocating pixels.
		// inJustDecodeBounds makes decodeFile fill only outWidth and outHeight; width times height
		// times 4 bytes, plus a 25600-byte margin, is then compared with Runtime.freeMemory(). For
		// a 1000 by 800 image that is 3,200,000 plus 25,600, or 3,225,600 bytes, so with 3,000,000
		// bytes free it logs and returns false. freeMemory() counts only free space in the heap at
		// its current size, so the answer can change between calls.
		boolean aReturnValue = true;
		
		try
		{
			// A fresh Options object per call, since decodeFile writes its results into it.
			BitmapFactory.Options aOptions = new BitmapFactory.Options();
			aOptions.inJustDecodeBounds = true;
			// In bounds-only mode the returned bitmap is null, and only the options carry the
			// result. For a missing or non-image file, outWidth and outHeight are -1, so the
			// product is 1 pixel and 4 bytes. The test then nearly always passes, leaving the real
			// decode to fail and fall back.
			BitmapFactory.decodeFile(pFile, aOptions);
			
			int aBitmapPixels = aOptions.outHeight * aOptions.outWidth;
			// Four bytes per pixel matches the ARGB_8888 format decodeFile uses by default.
			int aBitmapSize = aBitmapPixels * 4;
			
			// Leave a little room 
			int aFreeBufferSize = 25600;
	    	// The comparison uses >=, so an estimate exactly equal to the free memory also counts
	    	// as not enough.
	    	if ((aBitmapSize + aFreeBufferSize) >= Runtime.getRuntime().freeMemory())
	    	{
	    		aReturnValue = false;
	    		Log.i("NAP", "Insufficient Memory to load skin image: " + pFile);
	    	}
		}
		catch (Exception ex)
    	{
			// Any exception counts as not enough memory, which each caller turns into its bundled
			// image or its existing cache.
			aReturnValue = false;
			// getMessage() may be null, in which case the log reads null followed by the source
			// tag.
			Log.e("NAP", ex.getMessage() + " Source: hasEnoughMemory");
    	}
		
		return aReturnValue;
	}
}
