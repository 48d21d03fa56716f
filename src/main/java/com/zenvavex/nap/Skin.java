package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import java.lang.reflect.Method;

public class Skin {
    /**
     * Every DEFAULT_* value except the preview image shares the same "DEFAULT" marker, so a skin
     * entry holding it is told apart by which field it sits in, not by the value itself.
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
    /**
     * The only default that is not the "DEFAULT" marker; an empty preview image path means the
     * skin supplies no preview.
     */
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
     * Parameter types for the reflective setDensity(int) lookup; Integer.TYPE is the primitive int
     * class, not java.lang.Integer.
     */
    private static final Class<?>[] mBitmapDensitySignature = new Class[]{Integer.TYPE};
    /**
     * Static and shared by every Skin instance, so the reflective lookup happens at most once per
     * process when it succeeds; stays null on API level 3 and below or when the lookup fails.
     */
    private static Method mBitmapMethod = null;
    /**
     * Parameter types for the reflective setTargetDensity(DisplayMetrics) lookup on
     * BitmapDrawable.
     */
    private static final Class<?>[] mBitmapTargetDensitySignature = new Class[]{DisplayMetrics.class};
    /**
     * Static like mBitmapMethod; null means the target density cannot be set and drawables are
     * used at their default density.
     */
    private static Method mBitmapDrawableMethod = null;
    /**
     * Path of the skin file this object was read from; empty until it is set.
     */
    public String mFilePath = "";
    /**
     * Directory holding the skin file, kept apart from mFilePath; empty until it is set.
     */
    public String mParentPath = "";
    /**
     * Both version numbers start at 1 so a skin that never sets them still reads as version 1.
     */
    public float mSkinVersion = 1f;
    public String mName = "";
    public String mAuthor = "";
    public String mDescription = "";
    public float mFileVersion = 1f;
    /**
     * Starts as the empty DEFAULT_PREVIEW_IMAGE, while every other resource field starts as an
     * empty string without a DEFAULT_* constant.
     */
    public String mPreviewImage = DEFAULT_PREVIEW_IMAGE;
    public String mDefaultArtwork = "";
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
     */
    private Context mAppContext = null;
    /**
     * Drawable and bitmap caches below start null and are released by unload.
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
     * The constructor only prepares the shared density methods; every skin field keeps its
     * declared default until it is assigned.
     */
    public Skin() {
        // The density methods are looked up by reflection since they are missing on API level 3 and below
        try {
            // The lookup runs only while either cached Method is still null, so a later Skin skips
            // reflection once both are found. A failure leaves whichever was not yet assigned
            // null, and the exception is swallowed, so callers must treat a null Method as
            // "density adjustment unavailable", not as an error.
            if (!AndroidVersions.isAndroidLvl3OrBelow() && (mBitmapMethod == null || mBitmapDrawableMethod == null)) {
                // Bitmap.setDensity takes a single int, matching mBitmapDensitySignature. If this
                // throws, mBitmapDrawableMethod is never looked up, so both stay null together in
                // that case.
                mBitmapMethod = Bitmap.class.getMethod("setDensity", mBitmapDensitySignature);
                // BitmapDrawable.setTargetDensity is resolved with the DisplayMetrics overload, so
                // any later invoke must pass a DisplayMetrics rather than an int density.
                mBitmapDrawableMethod = BitmapDrawable.class.getMethod("setTargetDensity", mBitmapTargetDensitySignature);
            }
        } catch (Exception exception) {}
    }

    /**
     * Drops every cached drawable and recycles every widget bitmap so a discarded skin releases
     * its image memory. After this call the Skin still holds its path strings, but the context is
     * gone, so setContext must be called again before anything needs it.
     */
    public void unload() {
        // Clearing the context lets the Activity or Application it points to be collected even
        // while this Skin object is still referenced.
        this.mAppContext = null;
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
        // The Chromecast artwork drawable is cleared here too, even though it is listed last;
        // every Drawable field declared above is reset in this block.
        this.mDefaultChromecastArtworkDrawable = null;
        // Bitmaps are recycled before their references are cleared; any RemoteViews or view still
        // drawing one of these after unload would fail, so callers must stop using them first.
        // Recycling first and nulling afterwards also means a second unload call finds nulls and
        // does nothing.
        if (this.mWidgetBackgroundBitmap != null) {
            this.mWidgetBackgroundBitmap.recycle();
        }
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
        // Nulling after recycle keeps a later unload from calling recycle on an already recycled
        // bitmap.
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
     * The stored context is held until unload or the next call; passing null clears it just like
     * unload does for this field.
     */
    public void setContext(Context context) {
        this.mAppContext = context;
    }
}
