/*
 * Plays the current song on a Chromecast receiver through the Cast RemoteMediaPlayer instead of a
 * local MediaPlayer, while keeping the song-state, buffering and repeat contract of CurrentSong.
 * Construction resolves the song's file, waits briefly for the built-in webserver, then
 * initializeRemoteMediaPlayerNoLock asks the receiver for status; that callback stops any playing
 * media and performRemoteMediaLoadingNoLock sends a load request pointing at this device's Wi-Fi
 * address, whose result reaches onPreparedNoLock to seek, play or pause. A streamed song that is
 * not fully downloaded goes through a 250 ms buffer timer, which re-runs initialization once the
 * download completes. One static player, one static lock and a few static fields are shared by
 * every instance, so callbacks that arrive after unload check mDestroyed and do nothing. Public
 * methods take mLock and delegate to NoLock variants, which the callbacks and timers call while
 * already holding it.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.io.File;
import java.io.IOException;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CurrentSongRemote extends CurrentSong {
    /**
     * Static and shared by every instance: unload leaves the player in place, and a later song
     * reuses it unless it is null or the init-retry flag forces it to be rebuilt.
     */
    protected static RemoteMediaPlayer mRemoteMediaPlayer = null;

    /**
     * Sentinel meaning no load-failure message has been shown yet; unloadRemoteMediaPlayer puts it
     * back.
     */
    private static String FAILURE_TO_LOAD_EMPTY = "";
    /**
     * Path of the last file whose load failed with a message shown, so that a second code-1
     * failure for the same file gets the longer troubleshooting message.
     */
    private static volatile String mShownFailureToLoadForFile = FAILURE_TO_LOAD_EMPTY;
    /**
     * Static position in milliseconds captured by setStoredSongPosition, or
     * NO_STORED_SONG_POSITION when there is none.
     */
    private static int mStoredSongPosition = -1;
    public static final int NO_STORED_SONG_POSITION = -1;
    /**
     * Static lock guarding the shared player and the state of whichever instance is current;
     * timers, Cast callbacks and public methods all synchronize on it, and because Java monitors
     * are reentrant, nested locked calls from a thread that already holds it do not deadlock.
     */
    private static Object mLock = new Object();
    /**
     * Set after the first requestStatus failure that gets a retry; while true, initialization
     * discards the existing player and builds a new one, and a second failure broadcasts an error
     * instead of retrying. Cleared on a successful status result.
     */
    private volatile boolean mFailedToInitializeRemoteMediaPlayerRetry = false;
    /**
     * Set after the first load failure with status code 1 so that the unload, wait and
     * reinitialize sequence happens only once for this instance.
     */
    private volatile boolean mFailedToLoadRemoteMediaPlayerRetry = false;
    /**
     * Set by unload so that Cast results and status updates arriving later for this instance are
     * only logged and change no shared state.
     */
    private volatile boolean mDestroyed = false;
    /**
     * True while a requestStatus call is outstanding; unload polls it, together with
     * mMediaPlayerPreparing, before tearing down.
     */
    private volatile boolean mMediaPlayerRequestingStatus = false;
    /**
     * Milliseconds to wait inside Cast callbacks: the stop await before loading, and the sleep
     * before reinitializing after a failed load.
     */
    private static final int WAIT_TIMEOUT_ON_UI_THREAD = 1700;
    /**
     * Milliseconds to wait for Cast calls made outside callbacks (stop, pause), and the upper
     * bound on unload's wait for outstanding callbacks.
     */
    private static final int WAIT_TIMEOUT = 2000;

    /**
     * Reads the static stored position under the lock; it returns -1 until setStoredSongPosition
     * has captured a value.
     */
    public static int getStoredSongPosition() {
        synchronized (mLock) {
            return mStoredSongPosition;
        }
    }

    /**
     * Captures the shared player's approximate stream position as an int of milliseconds; with no
     * player, a negative reading or any exception it stores NO_STORED_SONG_POSITION instead.
     */
    public static void setStoredSongPosition() {
        try {
            synchronized (mLock) {
                if (mRemoteMediaPlayer != null) {
                    mStoredSongPosition = (int)mRemoteMediaPlayer.getApproximateStreamPosition();
                    if (mStoredSongPosition < 0) {
                        mStoredSongPosition = NO_STORED_SONG_POSITION;
                    }
                } else {
                    mStoredSongPosition = NO_STORED_SONG_POSITION;
                }
            }
        } catch (Exception ex) {
            Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - setStoredSongPosition");
            // This fallback assignment runs outside the lock, because the exception may have been
            // thrown after the lock was released.
            mStoredSongPosition = NO_STORED_SONG_POSITION;
        }
    }

    /**
     * Sets up the instance as the current streaming song and starts remote initialization. Errors
     * are caught, set mError and go out as an error broadcast, so the constructor itself does not
     * throw.
     */
    public CurrentSongRemote(Context pContext, Song pSong) {
        super();
        // With a null context or song it returns right after super(), leaving every field at the
        // superclass defaults.
        if (pContext == null || pSong == null) {
            Log.i("NAP", "Exited Remote Song Constructor");
            return;
        }
        try {
            Log.i("NAP", "Entered Remote Song Constructor");
            mAppContext = pContext;

            // Registers the context and this instance with Streaming before anything else, so
            // download callbacks can reach this song while it initializes.
            Streaming.setContext(pContext);
            Streaming.setCurrentStreamingSong(this);

            mAudioFocus = AudioFocusBuilder.newInstance(pContext);

            mSelf = this;
            mSong = pSong;
            mState = SONG_NOT_LOADED;
            // Resets the static stored position, so a value captured for an earlier song cannot
            // carry over to this one.
            mStoredSongPosition = NO_STORED_SONG_POSITION;

            mCurrentFile = pSong.getPath();
            // Streaming mode is decided once from the path; it then selects between the
            // download-and-buffer path and the direct-load path throughout the class.
            if (SongLoader.isNetworkSong(mCurrentFile))
                mStreaming = true;
            else
                mStreaming = false;

            // Stops any earlier login wait and download before this song starts its own.
            Streaming.cancelWaitingForLoginAndStopDownload();

            try {
                // Polls every 200 ms for up to 2000 ms for the webserver, because loading on the
                // receiver needs it; if it is still not up, initialization reports that error and
                // stops.
                if (!Chromecast.isWebserverRunning()) {
                    Log.i("NAP", "Waiting for Chromecast Webserver to start...");
                    long startTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - startTime < 2000 && !Chromecast.isWebserverRunning()) {
                            Thread.sleep(200);
                    }
                    Log.i("NAP", "Finished waiting for Chromecast Webserver to start.");
                }
            } catch (Exception ex) {
                Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - Constructor Webserver Check");
            }

            // Runs initialization synchronously under mLock; the actual load completes later in
            // Cast callbacks.
            initializeMediaPlayer(pContext);
        } catch (Exception ex) {
            // Marks the song errored and not buffering, so isPlaying and getPosition report
            // nothing while the error stands.
            mError = true;
            mBufferingStart = false;
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote");
        } finally {
            Log.i("NAP", "Exited Remote Song Constructor");
        }
    }

    /**
     * Same as the two-argument constructor, then records a start position that onPreparedNoLock
     * applies once the load result arrives.
     */
    public CurrentSongRemote(Context pContext, Song pSong, int pSongPosition) {
        this(pContext, pSong);
        try {
            // True for local paths, or for smb, ftp, http or https paths that Streaming already
            // has cached; a network song that still has to download gets no start seek here.
            if ((!pSong.getPath().startsWith("smb://") && !pSong.getPath().startsWith("[|ftp|]") && !pSong.getPath().toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !pSong.getPath().toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
                    || ((pSong.getPath().startsWith("smb://") || pSong.getPath().startsWith("[|ftp|]") || pSong.getPath().toLowerCase(NAPPreferences.LOCALE).startsWith("http://") || pSong.getPath().toLowerCase(NAPPreferences.LOCALE).startsWith("https://")) && Streaming.hasCachedSong(pSong.getPath()))) {
                // Positions below 1 become 1, so mStartSeek stays positive and onPreparedNoLock
                // takes its seek branch; for example, 0 becomes 1 and 42000 stays 42000.
                if (pSongPosition >= 1) {
                    mStartSeek = pSongPosition;
                }
                else {
                    mStartSeek = 1;
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Remote Song Constructor");
        }
    }

    /**
     * Locked teardown of the shared player; it also forgets which file last showed a load failure,
     * so the next failure shows the short message first.
     */
    public static void unloadRemoteMediaPlayer() {
        try {
            synchronized (mLock) {
                unloadRemoteMediaPlayerNoLock();
                mShownFailureToLoadForFile = FAILURE_TO_LOAD_EMPTY;
            }
        } catch (Exception ex) {
            Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - unloadRemoteMediaPlayer.");
        }
    }

    /**
     * Callers must hold mLock. It sleeps one second on the calling thread, so the lock stays held
     * for at least that long whenever a player exists.
     */
    private static void unloadRemoteMediaPlayerNoLock() {
        //Try To Stop and Unload the RemoteMediaPlayer
        if (mRemoteMediaPlayer != null) {
            try {
                // Listeners are removed before stop so that the stop does not deliver a status
                // update into an instance's state machine.
                mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
                mRemoteMediaPlayer.setOnMetadataUpdatedListener(null);
                mRemoteMediaPlayer.stop(Chromecast.getCurrentDeviceConnection());
                // The stop result is not awaited; this fixed one-second pause runs before the
                // message channel is detached.
                Thread.currentThread().sleep(1000);
            } catch (Exception ex) {
                Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - unload remote media player listeners.");
            }

            try {
                // Detaches the media namespace from the device connection; an IOException here is
                // logged, and the player reference is still cleared below.
                Cast.CastApi.removeMessageReceivedCallbacks(Chromecast.getCurrentDeviceConnection(), mRemoteMediaPlayer.getNamespace());
            } catch (IOException ex) {
                Log.e("NAP", ex.getMessage() + " Source: unload - remove message callback.");
            }
        }
        // Cleared even when the player was already null, so the next initialization always creates
        // a new player and channel.
        mRemoteMediaPlayer = null;
    }

    /**
     * Marks the instance destroyed under the lock before the teardown, so Cast results arriving
     * during the wait below are ignored.
     */
    @Override
    public void unload() {
        synchronized (mLock) {
            mDestroyed = true;
        }
        unload(false);
    }

    /**
     * Tears this song down but keeps the shared player, pausing it if it is playing. When
     * pNoSongStateUpdate is true, the cleared-state broadcast is suppressed.
     */
    @Override
    public void unload(boolean pNoSongStateUpdate) {
        try {
            // Detaches from Streaming first so download events stop reaching this instance; the
            // finally block repeats it in case of an exception.
            Streaming.setCurrentStreamingSong(null);

            // Waits up to WAIT_TIMEOUT, sampling every 200 ms, for an outstanding requestStatus or
            // load callback. The flags are read under the lock but the sleep happens outside it,
            // which lets the callback take mLock and clear its flag.
            try {
                //Wait for the callback to finish first
                if (mRemoteMediaPlayer != null && (mMediaPlayerPreparing || mMediaPlayerRequestingStatus)) {
                   Log.i("NAP", "Waiting for Chromecast callback...");
                   long startTime = System.currentTimeMillis();
                   while (System.currentTimeMillis() - startTime < WAIT_TIMEOUT) {
                       boolean waiting;
                       // Rechecks under the lock because the callback clears these flags while
                       // holding mLock.
                       synchronized (mLock) {
                           waiting = mRemoteMediaPlayer != null && (mMediaPlayerPreparing || mMediaPlayerRequestingStatus);
                       }
                       if (!waiting) {
                           break;
                       }
                       Thread.sleep(200);
                   }
                   Log.i("NAP", "Finished waiting for Chromecast callback.");
                }
            } catch (Exception ex) {
                Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - Unload Remote Player Callback Check");
            }

            // Set again here so that calling this overload directly also blocks late callbacks.
            synchronized (mLock) {
                mDestroyed = true;
                //Remove Buffering Timer
                if (mBufferingTimer != null) {
                    // Cancels and purges the buffer timer so that no further tick can re-run
                    // initialization for this song.
                    mBufferingTimer.cancel();
                    mBufferingTimer.purge();
                    mBufferingTimer = null;
                }

                //Remove the RemoteMediaPlayer listeners
                if (mRemoteMediaPlayer != null) {
                    // Only the listeners are removed; the player stays attached to the device for
                    // reuse by the next song.
                    try {
                        mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
                        mRemoteMediaPlayer.setOnMetadataUpdatedListener(null);
                    } catch (Exception ex) {
                        Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - unload remote media player listeners.");
                    }
                }

                try {
                    //Pause the currently playing song
                    if (mRemoteMediaPlayer != null && Chromecast.isCasting() && mRemoteMediaPlayer.getMediaStatus() != null && mRemoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        // Pauses rather than stops, and waits up to WAIT_TIMEOUT for the result
                        // while holding mLock.
                        mRemoteMediaPlayer.pause(Chromecast.getCurrentDeviceConnection()).await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception ex) {
                    Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - unload stop playback");
                }

                mState = SONG_NO_SONG;

                //Set Unload Defaults
                if (mRepeatTimer != null) {
                    mRepeatTimer.cancel();
                    mRepeatTimer.purge();
                    mRepeatTimer = null;
                }
                // Resets every per-song field to its empty default so that state queries on this
                // instance report no song after unload.
                mSelf = null;
                mRepeatTimer = null;
                mBufferingTimer = null;
                mSong = null;
                mState = SONG_NO_SONG;
                mArtistName = "";
                mAlbumName = "";
                mSongTitle = "";
                mAlbumArtPath = "";
                mRepeatSong = false;
                mRepeatSection = false;
                mPlayOnLoad = false;
                mRepeatAPos = -1;
                mRepeatBPos = -1;
                mStartSeek = 0;
                mStreaming = false;
                mBufferingStart = false;
                mStreamingLastPosition = 0;
                mStreamingLastDownloadAmount = 0;

                //Send Current Song Cleared Broadcast
                if (mAppContext != null && !pNoSongStateUpdate) {
                    // Broadcasts song state 0 to listeners of NAP_RECEIVE_CURRENT_SONG_STATE
                    // unless the caller asked to skip the update.
                    Intent newIntent = new Intent();
                    newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
                    newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 0);
                    mAppContext.sendBroadcast(newIntent);
                }

                // The context is cleared last because the broadcast above still needs it; after
                // this, sendStatus and the broadcasts in this class only log or skip.
                mAppContext = null;
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Unload CurrentSongRemote");
        } finally {
            // Runs even when teardown throws, so Streaming never keeps a reference to an unloaded
            // song.
            Streaming.setCurrentStreamingSong(null);
        }
    }

    /**
     * Checks only the lower-cased, trimmed extension; for example "Song.MP3 " passes and
     * "song.flac" does not. A null path throws inside the try and returns false.
     */
    private boolean isCompatible(String pFile) {
        boolean out = false;
        try {
            String file = pFile.toLowerCase(NAPPreferences.LOCALE).trim();

            //Formats the Chromecast can play
            if (file.endsWith(".mp3") || file.endsWith(".wav") || file.endsWith(".mp4") || file.endsWith(".m4a") || file.endsWith(".ogg")) {
                out = true;
            }
        } catch (Exception ex) {
            Log.e("NAP", ex.getMessage() + " Source: CurrentSongRemote - isCompatible");
        }
        return out;
    }

    /**
     * Locked entry point used by the constructor; the body needs mLock because its Cast callbacks
     * share state with the timers.
     */
    @Override
    protected void initializeMediaPlayer(Context pContext) {
        synchronized (mLock) {
            initializeRemoteMediaPlayerNoLock(pContext);
        }
    }

    /**
     * Caller must hold mLock. It validates the file and the Cast connection, then either asks the
     * receiver for status, which leads on to loading, or enters buffering until a stream finishes
     * downloading. Every exit, early returns included, reaches sendStatus in the finally block.
     */
    protected void initializeRemoteMediaPlayerNoLock(final Context pContext) {
        try {
            // With no path there is nothing to load, so the song is marked errored.
            if (mCurrentFile == null || mCurrentFile.isEmpty()) {
                mError = true;
                sendErrorBroadcast("Unable to load the current file. It may be incompatible or corrupt.", "");
                return;
            }

            // Fills the tag fields before any branch can return, so error screens still show the
            // song's details.
            populateTags();

            // An HTTP song broadcasts INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP and stops here with
            // mError set.
            if (SongLoader.isHTTPSong(mCurrentFile)) {
                mError = true;
                if (mAppContext != null) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
                    mAppContext.sendBroadcast(errorIntent);
                }
                return;
            }

            //Setup Local Current File
            final String currentFileLocal;
            // Maps the song path to the file the webserver will serve: a network song goes through
            // Streaming's local file, or through its URL without login details when HTTP
            // pass-through is on; a local song is served as is.
            if (SongLoader.isNetworkSong(mCurrentFile)) {
                if (!SongLoader.isHTTPSong(mCurrentFile) || (SongLoader.isHTTPSong(mCurrentFile) && !NAPPreferences.getChromecastPassThroughURL(mAppContext))) {
                    currentFileLocal = Streaming.getStreamingFile(mCurrentFile, false);
                } else if (SongLoader.isHTTPSong(mCurrentFile) && NAPPreferences.getChromecastPassThroughURL(mAppContext)) {
                    currentFileLocal = RemoteNetworkUtils.removeLoginDetails(mCurrentFile);
                } else {
                    currentFileLocal = mCurrentFile;
                }
            } else {
                currentFileLocal = mCurrentFile;
            }

            // Compatibility is judged on the resolved path, so a streamed song is checked by the
            // extension of its local file.
            if (!isCompatible(currentFileLocal)) {
                mError = true;
                sendErrorBroadcast("Chromecast does not support this file format: " + FileUtils.getFileExtension(currentFileLocal), "");
                return;
            }

            // Connection checks come after file checks, so a bad file is reported even when no
            // device is connected.
            if (!Chromecast.isCasting()) {
                sendErrorBroadcast("No Device Available for Chromecasting", "initializeRemoteMediaPlayer");
                mError = true;
                return;
            }

            if (!Chromecast.isWebserverRunning()) {
                sendErrorBroadcast("NAP's inbuilt webserver is not running. Chromecast will not function without it.", "initializeRemoteMediaPlayer");
                mError = true;
                return;
            }

            // The same connection is used for the status request below; a null one is reported the
            // same way as not casting.
            final GoogleApiClient apiClient = Chromecast.getCurrentDeviceConnection();
            if (apiClient == null) {
                sendErrorBroadcast("No Device Available for Chromecasting", "initializeRemoteMediaPlayer");
                mError = true;
                return;
            }

            try {
                // Loading can begin when the file is local, when a stream has finished
                // downloading, or when an HTTP URL is passed through; any other stream goes to the
                // buffering branch at the bottom.
                if (!mStreaming || mStreaming && Streaming.isDownloadComplete(mCurrentFile) || SongLoader.isHTTPSong(mCurrentFile) && NAPPreferences.getChromecastPassThroughURL(mAppContext)) {
                    // Only files served from this device are checked on disk; a passed-through URL
                    // has no local file to check.
                    if (!SongLoader.isHTTPSong(mCurrentFile) || (SongLoader.isHTTPSong(mCurrentFile) && !NAPPreferences.getChromecastPassThroughURL(mAppContext))) {
                        //Validate the file exists
                        File newFile = new File(currentFileLocal);
                        //Stop everything and send error if missing file
                        if (!newFile.exists()) {
                            mError = true;
                            sendErrorBroadcast("File not found.", "");
                            return;
                        }

                        //Stop everything and send error if file has no data
                        if (newFile.length() == 0) {
                            mError = true;
                            sendErrorBroadcast("File exists but its' size is zero.", "");
                            return;
                        }
                    }

                    //Populate Song Meta Data If Streaming
                    if (mStreaming) {
                        // A stream that reaches this point is complete, so reloading-on-complete
                        // is marked done and seeking is enabled.
                        mStreamingSongReloadedOnComplete = true;
                        mStreamingSeekEnabled = true;

                        //Populate Tags For Now Playing Screen
                        if (mSong != null && mAppContext != null) {
                            //Ensure Tags Are Populated
                            mSong.populateAndSetStreamingTags(mAppContext);

                            // Copies the streaming tags into the fields that
                            // performRemoteMediaLoadingNoLock puts into the Cast metadata.
                            mSongTitle = mSong.getTitle();
                            mArtistName = mSong.getArtistName();
                            mAlbumName = mSong.getAlbumName();
                            mGenre = mSong.getGenre();
                            mYear = mSong.getYear();

                            //Get AlbumArt
                            retrieveAlbumArtWithExtractor(Streaming.getStreamingFileNoDownload(mCurrentFile));
                        }

                        // Sent after the tags and album art are set, so listeners see the updated
                        // values.
                        sendStreamingStatusBroadcast();
                    }

                    //Initialize New Media Player
                    if (mRemoteMediaPlayer == null || mFailedToInitializeRemoteMediaPlayerRetry) {
                        // This branch runs when there is no player or a status retry is under way;
                        // in the retry case the old player is unloaded first (reentrant lock) and
                        // replaced.
                        if (mRemoteMediaPlayer != null) {
                            unloadRemoteMediaPlayer();
                        }

                        // A new player needs its namespace registered on the device connection
                        // before requests can be sent over it.
                        mRemoteMediaPlayer = new RemoteMediaPlayer();

                        try {
                            // On failure the new player is left in the shared field without a
                            // channel; mError is set and initialization stops.
                            Cast.CastApi.setMessageReceivedCallbacks(Chromecast.getCurrentDeviceConnection(), mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
                        } catch (IOException ex) {
                            sendErrorBroadcast("Unable to create Chromecast media channel: " + ex.getMessage(), "initializeRemoteMediaPlayer");
                            mError = true;
                            return;
                        }
                    }

                    //Request the player status before loading the media
                    mMediaPlayerRequestingStatus = true;
                    // Status is requested before loading; the flag set just above tells unload to
                    // wait for this callback.
                    mRemoteMediaPlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            try {
                                synchronized (mLock) {
                                    // The flag is cleared before anything else so unload's wait
                                    // loop can finish even when the rest of this callback throws.
                                    mMediaPlayerRequestingStatus = false;
                                    // A result for an unloaded song is only logged; no retry or
                                    // load is started.
                                    if (mDestroyed) {
                                        Log.e("NAP", "requestStatus called while destroyed. Source: CurrentSongRemote");
                                    }
                                    else if (result == null || !result.getStatus().isSuccess()) {
                                        // Any failed status result sets mError; the branches below
                                        // only pick how it is reported or retried.
                                        mError = true;
                                        if (result == null) {
                                            sendErrorBroadcast("Chromecast Media Player failed to initialize with an unknown error.", "Chromecast Status");
                                            if (mAppContext == null) {
                                                sendErrorBroadcast("Chromecast Media Player failed to initialize with an unknown error.", "Chromecast Status");
                                            }
                                        } else {
                                            int statusCode = result.getStatus().getStatusCode();
                                            // A resolvable failure is handed to NAPActivity to
                                            // start the resolution flow.
                                            if (result.getStatus().hasResolution()) {
                                                Log.e("NAP", "Chromecast Media Player failed to initialize with error code: " + result.getStatus().getStatusCode() + "Source: Chromecast Status");
                                                NAPActivity.startChromecastResolution(result.getStatus());
                                            } else if (statusCode == 3) {
                                                // Status codes 3, 4 and 2 are handled as the
                                                // messages say: timeout is reported, repeat and
                                                // cancel are only logged.
                                                sendErrorBroadcast("Chromecast Media Player request has timed out.", "Chromecast Status");
                                            } else if (statusCode == 4) {
                                                Log.i("NAP", "Repeat command issued to Chromecast Media Player: " + result.getStatus().getStatusMessage());
                                            } else if (statusCode == 2) {
                                                Log.i("NAP", "Request to Chromecast Media Player was cancelled: " + result.getStatus().getStatusMessage());
                                            } else if (!mFailedToInitializeRemoteMediaPlayerRetry) {
                                                // Any other code gets one retry: the flag makes the
                                                // recursive call rebuild the player, and the next
                                                // failure falls to the error branch below.
                                                Log.i("NAP", "Retrying Chromecast Media Player initialization after failure with error code: " + result.getStatus().getStatusCode() + ". Error Message: " + result.getStatus().getStatusMessage());
                                                mFailedToInitializeRemoteMediaPlayerRetry = true;
                                                // Runs the whole initialization again inside this
                                                // callback while mLock is held.
                                                initializeRemoteMediaPlayerNoLock(mAppContext);
                                            } else {
                                                sendErrorBroadcast("Chromecast Media Player failed to initialize with error code: " + result.getStatus().getStatusCode() + ". Error Message: " + result.getStatus().getStatusMessage(), "Chromecast Status");
                                            }
                                        }
                                    } else {
                                        // Successful status: the error and retry flags are cleared
                                        // so that a later failure for this song gets its own
                                        // retry.
                                        Log.i("NAP", "Chromecast Media Player successfully initialized.");

                                        mError = false;
                                        mFailedToInitializeRemoteMediaPlayerRetry = false;

                                        // Reads the shared player once so the stop below acts on
                                        // the same object it inspected.
                                        final RemoteMediaPlayer remoteMediaPlayer = mRemoteMediaPlayer;

                                        //Force Stop on Reload/New Song
                                        try {
                                            //Stop the currently playing song
                                            if (remoteMediaPlayer != null) {
                                                MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
                                                if (mediaStatus != null && mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                                                    Log.i("NAP", "Chromecast already playing. Stopping...");

                                                    // Media already playing on the receiver is stopped
                                                    // before the new load, waiting up to
                                                    // WAIT_TIMEOUT_ON_UI_THREAD for the result.
                                                    remoteMediaPlayer.stop(Chromecast.getCurrentDeviceConnection()).await(WAIT_TIMEOUT_ON_UI_THREAD, TimeUnit.MILLISECONDS);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("NAP", ex.getMessage() + " Source: Chromecast Status - Player already Playing");
                                        }

                                        // Loading continues in the same locked callback.
                                        performRemoteMediaLoadingNoLock();
                                    }
                                }
                            } catch (Exception ex) {
                                // The outstanding-request flag is cleared here as well so unload
                                // is not left waiting after an exception.
                                synchronized (mLock) {
                                    mMediaPlayerRequestingStatus = false;
                                    if (!mDestroyed) {
                                        mError = false;
                                        sendErrorBroadcast(ex.getMessage(), "Chromecast Status Request");
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Stream not yet downloaded: the song enters buffering-to-play, and the buffer
                    // timer re-runs this method once the download completes.
                    mState = SONG_BUFFERING_PLAYING;
                    mBufferingStart = true;

                    //SEND STREAMING PLAYBACK BROADCAST HERE THAT WE ARE BUFFERING
                    sendBufferingBroadcast(true);
                    Log.i("NAP", "Buffering Start.");

                    // Creates the timer only if none exists; a non-streaming song cannot reach
                    // this branch.
                    makeBufferTimer();
                }
            } catch (Exception ex) {
                mError = true;
                sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - initializeRemoteMediaPlayerNoLock");
            }
        } catch (Exception ex) {
            mError = true;
            mBufferingStart = false;
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - initializeRemoteMediaPlayerNoLock");
        } finally {
            // Tells PlayerManager to refresh the song state after every initialization attempt,
            // successful or not.
            sendStatus();
        }
    }

    /**
     * Installs fresh status and metadata listeners on the shared player before each load; with no
     * player it does nothing.
     */
    private void setupRemoteMediaPlayerListener() {
        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                @Override
                public void onStatusUpdated() {
                    try {
                        synchronized (mLock) {
                            // Updates after unload are ignored, because the static player may
                            // already belong to a newer song.
                            if (mDestroyed) {
                                Log.e("NAP", "onStatusUpdated called while destroyed. Source: CurrentSongRemote");
                            } else {

                                // Any status update ends preparation, so isPlayingOrWillPlay no
                                // longer treats the song as loading.
                                mMediaPlayerPreparing = false;
                                if (mRemoteMediaPlayer != null) {
                                    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                                    if (mediaStatus != null) {
                                        //Status Update
                                        int currentState = mediaStatus.getPlayerState();
                                        // Maps the receiver's player state onto the song states,
                                        // clearing the buffering indicator for playing and paused.
                                        if (currentState == MediaStatus.PLAYER_STATE_PLAYING) {
                                            mState = SONG_PLAYING;
                                            sendBufferingBroadcast(false);
                                        } else if (currentState == MediaStatus.PLAYER_STATE_PAUSED) {
                                            mState = SONG_PAUSED;
                                            sendBufferingBroadcast(false);
                                        } else if (currentState == MediaStatus.PLAYER_STATE_BUFFERING) {
                                            // Buffering keeps the play intent: a playing song
                                            // becomes SONG_BUFFERING_PLAYING, any other becomes
                                            // SONG_BUFFERING, which pauseNoLock and playNoLock
                                            // toggle.
                                            if (mState == SONG_PLAYING) {
                                                mState = SONG_BUFFERING_PLAYING;
                                            } else {
                                                mState = SONG_BUFFERING;
                                            }
                                            sendBufferingBroadcast(true);
                                        } else if (currentState == MediaStatus.PLAYER_STATE_UNKNOWN) {
                                            // An unknown receiver state makes isLoaded false until
                                            // a later update.
                                            mState = SONG_NOT_LOADED;
                                            sendBufferingBroadcast(false);
                                        } else if (currentState == MediaStatus.PLAYER_STATE_IDLE) {
                                            //Check Idle Reason
                                            sendBufferingBroadcast(false);

                                            // Idle is split by reason; only the finished reason
                                            // advances the song.
                                            int idleReason = mediaStatus.getIdleReason();
                                            if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                                                // Natural end of media: repeats or moves to the next
                                                // song, still under mLock.
                                                onCompletion();
                                            } else if (idleReason == MediaStatus.IDLE_REASON_CANCELED) {
                                                // Cancelled media is treated as unloaded, so play
                                                // reloads it.
                                                mState = SONG_NOT_LOADED;
                                            } else if (idleReason == MediaStatus.IDLE_REASON_INTERRUPTED) {
                                                // Interrupted media counts as paused, so play
                                                // resumes it on the receiver.
                                                mState = SONG_PAUSED;
                                            } else if (idleReason == MediaStatus.IDLE_REASON_ERROR) {
                                                // Error idle marks the song errored; a later play
                                                // then reloads it.
                                                mError = true;
                                                sendErrorBroadcast("Chromecast playback was interrupted due to an unknown error.", "Chromecast Status");
                                            }
                                        }
                                        // Every handled status update is followed by a state
                                        // refresh to PlayerManager.
                                        sendStatus();
                                    } else {
                                        // Without a media status the song counts as not loaded.
                                        mMediaPlayerPreparing = false;
                                        mState = SONG_NOT_LOADED;
                                        Log.e("NAP", "Missing Remote Media Player Status.");
                                    }
                                } else {
                                    mMediaPlayerPreparing = false;
                                    mState = SONG_NOT_LOADED;
                                    Log.e("NAP", "Missing Remote Media Player.");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        synchronized (mLock) {
                            if (!mDestroyed) {
                                mMediaPlayerPreparing = false;
                                mError = true;
                                sendErrorBroadcast(ex.getMessage(), "Chromecast Status Updated");
                            }
                        }
                    }
                }
            });

            // The metadata listener changes nothing; it only logs calls that arrive after unload.
            mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                @Override
                public void onMetadataUpdated() {
                    synchronized (mLock) {
                        if (mDestroyed) {
                            Log.e("NAP", "onMetadataUpdated called while destroyed. Source: CurrentSongRemote");
                        }
                    }
                }
            });
        }
    }

    /**
     * Locked wrapper for callers that do not already hold mLock.
     */
    private void performRemoteMediaLoading() {
        synchronized (mLock) {
            performRemoteMediaLoadingNoLock();
        }
    }

    /**
     * Caller must hold mLock. It builds the Cast media description pointing at this device's
     * webserver, or at the passed-through URL, installs listeners and sends the load with autoplay
     * off; onPreparedNoLock then decides whether to play.
     */
    private void performRemoteMediaLoadingNoLock() {
        try {
            Log.i("NAP", "Loading Chromecast Media Player...");

            //Figure Out Playing File or Server URL if network file is set
            final String address;
            // The receiver fetches the file from this device over Wi-Fi, so without an address no
            // load is sent.
            String serverIP = getWifiIPNoLock();
            if (serverIP.trim().equalsIgnoreCase("")) {
                sendErrorBroadcast("Unable to discover Wifi IP Address. Chromecasting can't function without it.", "Chromecast Error");
            } else {
                //Setup Local Current File
                final String currentFileLocal;
                // Resolved again here in the same way as during initialization, because the file
                // name's hash and extension form the URL.
                if (SongLoader.isNetworkSong(mCurrentFile)) {
                    if (!SongLoader.isHTTPSong(mCurrentFile) || (SongLoader.isHTTPSong(mCurrentFile) && !NAPPreferences.getChromecastPassThroughURL(mAppContext))) {
                        currentFileLocal = Streaming.getStreamingFile(mCurrentFile, false);
                    } else if (SongLoader.isHTTPSong(mCurrentFile) && NAPPreferences.getChromecastPassThroughURL(mAppContext)) {
                        currentFileLocal = RemoteNetworkUtils.removeLoginDetails(mCurrentFile);
                    } else {
                        currentFileLocal = mCurrentFile;
                    }
                } else {
                    currentFileLocal = mCurrentFile;
                }

                if (!Chromecast.isWebserverRunning()) {
                    sendErrorBroadcast("NAP's inbuilt webserver is not running. Chromecast will not function without it.", "initializeRemoteMediaPlayer");
                    mError = true;
                    sendStatus();
                } else {
                    //The inbuilt webserver serves the file under the hash of its path
                    address = "http://" + serverIP + ":2100/" + Math.abs(currentFileLocal.hashCode()) + "/";

                    // Metadata for the receiver's display comes from the tag fields filled during
                    // initialization.
                    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                    mediaMetadata.putString(MediaMetadata.KEY_ARTIST, mArtistName);
                    mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, mAlbumName);
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, mSongTitle);
                    // Album art is requested from the same webserver path as the song ID plus the
                    // extension that PlayerManager expects for mAlbumArtPath.
                    WebImage newAlbumArt = new WebImage(Uri.parse(address + getSongID() + PlayerManager.getExpectedAlbumArtExtension(mAlbumArtPath)));
                    mediaMetadata.addImage(newAlbumArt);

                    final String fileAddress;
                    //Passthrough HTTP Requests Directly
                    if (SongLoader.isHTTPSong(mCurrentFile) && NAPPreferences.getChromecastPassThroughURL(mAppContext)) {
                        //Login details are stripped from the URL
                        fileAddress = RemoteNetworkUtils.removeLoginDetails(mCurrentFile);
                    } else {
                        fileAddress = address + getSongID() + "." + FileUtils.getFileExtension(currentFileLocal);
                    }

                    // Content type comes from the resolved file, and the stream type is buffered,
                    // not live.
                    MediaInfo mediaInfo =
                            new MediaInfo.Builder(fileAddress).setContentType(FileUtils.getMimeType(currentFileLocal))
                                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata)
                                    .build();

                    // Listeners are attached before load so the first status update after loading
                    // is handled.
                    setupRemoteMediaPlayerListener();

                    try {
                        // Marks preparation before sending, so unload waits for this load's result
                        // and state queries treat the song as loading.
                        mMediaPlayerPreparing = true;
                        setVolumeNoLock();
                        // Autoplay is false, so the receiver loads paused and onPreparedNoLock
                        // chooses the seek and whether to play.
                        mRemoteMediaPlayer.load(Chromecast.getCurrentDeviceConnection(), mediaInfo, false).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                    try {
                                        Log.i("NAP", "Load State Changed for Chromecast Media Player.");
                                        synchronized (mLock) {
                                            // Preparation ends with any result, so unload's wait
                                            // can finish whatever happens next.
                                            mMediaPlayerPreparing = false;
                                            if (mDestroyed) {
                                                Log.e("NAP", "Load result called while destroyed. Source: CurrentSongRemote");
                                            }
                                            else {
                                                // The buffering indicator is cleared whether the
                                                // load succeeded or failed.
                                                sendBufferingBroadcast(false);

                                                // A missing result or status goes to the
                                                // unknown-error branch at the end.
                                                if (result != null && result.getStatus() != null) {
                                                    if (result.getStatus().isSuccess()) {
                                                        mError = false;
                                                        Log.i("NAP", "Media loaded successfully.");

                                                        // Success applies the start seek and play or pause,
                                                        // then sends the prepared broadcasts.
                                                        onPreparedNoLock();
                                                    } else {
                                                        // Failure first marks the song errored and not
                                                        // loaded, so a later play reloads it.
                                                        mError = true;
                                                        mState = SONG_NOT_LOADED;
                                                        sendStatus();

                                                        // A resolvable failure is handed to NAPActivity, as
                                                        // with status requests.
                                                        if (result.getStatus().hasResolution()) {
                                                            Log.e("NAP", "Chromecast Media Player failed to load with error code: " + result.getStatus().getStatusCode() + "Source: Chromecast Status");
                                                            NAPActivity.startChromecastResolution(result.getStatus());
                                                        } else {
                                                            int statusCode = result.getStatus().getStatusCode();
                                                            // Code 3 is reported as a timeout and code 4 only
                                                            // logged, as their messages say.
                                                            if (statusCode == 3) {
                                                                sendErrorBroadcast("Chromecast Media Player request has timed out.", "");
                                                            } else if (statusCode == 4) {
                                                                Log.i("NAP", "Repeat command issued to Chromecast Media Player: " + result.getStatus().getStatusMessage());
                                                            } else if (statusCode == 2) {
                                                                Log.i("NAP", "Request to Chromecast Media Player was cancelled: " + result.getStatus().getStatusMessage());
                                                                // A cancelled load records this file as already
                                                                // having shown a failure, so a later code-1 failure
                                                                // for it shows the longer message.
                                                                mError = true;
                                                                mShownFailureToLoadForFile = mCurrentFile;
                                                                sendErrorBroadcast("The Chromecast Media Player failed to load the song with Request Canceled. Please try playing the song again.", "");
                                                            } else if (statusCode == 1) {
                                                                // The first code-1 failure tears the player down and
                                                                // reinitializes from scratch once; later ones only
                                                                // report.
                                                                if (!mFailedToLoadRemoteMediaPlayerRetry) {
                                                                    Log.i("NAP", "Reloading Chromecast Media Player after failure to load with Status Failed.");

                                                                    mFailedToLoadRemoteMediaPlayerRetry = true;
                                                                    mError = false;

                                                                    //Force Kill the current Chromecast load
                                                                    sendBufferingBroadcast(false);
                                                                    mBufferingStart = false;
                                                                    mState = SONG_NOT_LOADED;

                                                                    // Unloading here also sleeps one second while mLock
                                                                    // is held.
                                                                    unloadRemoteMediaPlayerNoLock();

                                                                    // Waits a further WAIT_TIMEOUT_ON_UI_THREAD before
                                                                    // reinitializing, on the callback's thread and under
                                                                    // mLock.
                                                                    Thread.currentThread().sleep(WAIT_TIMEOUT_ON_UI_THREAD);
                                                                    // With the player now null, initialization builds a
                                                                    // new player and channel and requests status again.
                                                                    initializeRemoteMediaPlayerNoLock(mAppContext);
                                                                } else {
                                                                    // The first failure for a file gets the short retry
                                                                    // message; a repeat for the same file gets the
                                                                    // message about port 2100 and reconnecting.
                                                                    if (!mCurrentFile.equals(mShownFailureToLoadForFile)) {
                                                                        mShownFailureToLoadForFile = mCurrentFile;
                                                                        sendErrorBroadcast("The Chromecast Media Player failed to load the song. Please try playing the song again.", "");
                                                                    } else {
                                                                        sendErrorBroadcast("The Chromecast Media Player failed to load the song. The file might be corrupt or incompatible or the current Chromecast session might need to be reconnected. Chromecast must also be able to connect to your Android device over the local network using port 2100. Please make sure this port number is accessable through any device or network firewall.", "");
                                                                    }
                                                                }
                                                            } else {
                                                                // Any other code is reported with its number and
                                                                // message.
                                                                sendErrorBroadcast("The Chromecast Media Player failed to load with error code: " + result.getStatus().getStatusCode() + ". Error Message: " + result.getStatus().getStatusMessage(), "");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // With no usable result, the song is only marked
                                                    // errored; its state is left as it was.
                                                    mError = true;
                                                    sendErrorBroadcast("Chromecast Media Player failed to load with an unknown error.", "");
                                                    sendStatus();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Errors inside the load callback leave the song errored
                                        // and not loaded unless it was already unloaded.
                                        synchronized (mLock) {
                                            if (!mDestroyed) {
                                                mError = true;
                                                mState = SONG_NOT_LOADED;
                                                sendStatus();
                                                sendErrorBroadcast(ex.getMessage(), "Chromecast Load");
                                            }
                                        }
                                    }
                                }
                        });
                    } catch (IllegalStateException ex) {
                        // A failing load call clears the preparing flag so unload and
                        // isPlayingOrWillPlay do not wait on a result that will not come.
                        mMediaPlayerPreparing = false;
                        sendErrorBroadcast(ex.getMessage(), "Chromecast Peform Load");
                    } catch (Exception ex) {
                        mMediaPlayerPreparing = false;
                        sendErrorBroadcast(ex.getMessage(), "Chromecast Peform Load");
                    }
                }
            }
        } catch (Exception ex) {
            mMediaPlayerPreparing = false;
            sendErrorBroadcast(ex.getMessage(), "Chromecast Peform Load");
        }
    }

    /**
     * Returns the Wi-Fi IPv4 address as dotted text, or an empty string when there is no context,
     * Wi-Fi is off, or the lookup fails.
     */
    private String getWifiIPNoLock() {
        String out = "";
        try {
            if (mAppContext != null) {
                WifiManager wm = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
                if (wm.isWifiEnabled()) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();

                    if (wifiInfo != null) {
                        int ip = wifiInfo.getIpAddress();
                        out = String.format(
                                Locale.US, "%d.%d.%d.%d",
                                (ip & 0xff),
                                (ip >> 8 & 0xff),
                                (ip >> 16 & 0xff),
                                (ip >> 24 & 0xff));
                    }
                }
            }
        } catch (IllegalFormatException exFormat) {
            // A formatting failure is only logged, while other exceptions are also broadcast as
            // errors.
            Log.e("NAP", exFormat.getMessage() + " Source: getWifiIPNoLock");
            out = "";
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - getWifiIPNoLock");
            out = "";
        }
        return out;
    }

    /**
     * Starts a fixed-rate poll, first run immediately and then every 250 ms, that reloads a
     * streaming song once its download is complete. A non-streaming song gets its timer destroyed
     * instead.
     */
    @Override
    protected void makeBufferTimer() {
        if (!mStreaming) {
            destroyBufferTimer();
            return;
        }

        // Only one timer per song; a call while one exists does nothing, and unload or
        // destroyBufferTimer clears the field.
        if (mBufferingTimer == null) {
            mBufferingTimer = new Timer();
            mBufferingTimer.scheduleAtFixedRate(
                    new TimerTask() {
                        @Override
                        public void run() {
                            try {

                                //Reload once the download is complete
                                if (mStreaming && mBufferingStart && !mStreamingError && !Streaming.isWaitingForLogin()) {

                                    // The fields are read without the lock; only the reload step
                                    // below takes mLock.
                                    if (Streaming.isDownloadComplete(mCurrentFile)) {
                                        synchronized (mLock) {
                                            // mBufferingStart is cleared before the reload so
                                            // later ticks skip this branch even though the timer
                                            // keeps running until onPreparedNoLock destroys it.
                                            mBufferingStart = false;
                                            Log.i("NAP", "Buffering Start");
                                            // Reload happens on the timer thread while mLock is
                                            // held.
                                            performBufferingNoLock();
                                        }
                                        Log.i("NAP", "Finished Buffering Start.");
                                    }
                                }
                            } catch (Exception ex) {
                                // The first exception while streaming is only logged; the next
                                // sets mStreamingError, which stops later ticks, and reports the
                                // error.
                                synchronized (mLock) {
                                    mState = SONG_NOT_LOADED;
                                    if (mStreaming && !mSkipOnce) {
                                        mSkipOnce = true;
                                        Log.e("NAP", ex.getMessage() + " Source: Current Song Remote - Buffer Timer");
                                    } else {
                                        mStreamingError = true;
                                        //Send Current Song State Broadcast
                                        Intent newIntent = new Intent();
                                        // Song state 4 is broadcast before the buffering indicator
                                        // is cleared and the error is shown.
                                        newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
                                        newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 4);
                                        if (mAppContext != null) {
                                            mAppContext.sendBroadcast(newIntent);
                                        }

                                        sendBufferingBroadcast(false);

                                        sendErrorBroadcast(ex.getMessage(), "Current Song Remote - Buffer Timer");
                                    }
                                }
                            }
                        }
                    },
                    0,
                    250);
        }
    }


    /**
     * Caller must hold mLock. It turns a completed download into a fresh initialization,
     * remembering whether the user had paused during buffering so that onPreparedNoLock pauses
     * after loading.
     */
    private void performBufferingNoLock() {
        try {
            //Manually Load Again
            if (mState == SONG_PAUSED) {
                // A pause during buffering leaves SONG_PAUSED or SONG_BUFFERING; both set
                // mBufferDontPlayAfter so playback does not start on its own.
                mState = SONG_NOT_LOADED;
                mBufferDontPlayAfter = true;
            } else if (mState == SONG_BUFFERING) {
                mState = SONG_NOT_LOADED;
                mBufferDontPlayAfter = true;
            } else {
                // Any other state, SONG_BUFFERING_PLAYING for instance, plays after loading.
                mBufferDontPlayAfter = false;
            }
            // Not-loaded is set on every path, so isLoaded is false until the new load is
            // prepared.
            mState = SONG_NOT_LOADED;
            initializeRemoteMediaPlayerNoLock(mAppContext);
        } catch (Exception ex) {
            // Same one-skip rule as the timer: the first exception while streaming is only logged,
            // the next reports a streaming error.
            mState = SONG_NOT_LOADED;
            if (mStreaming && !mSkipOnce) {
                mSkipOnce = true;
                Log.e("NAP", ex.getMessage() + " Source: Current Song Remote - Buffer Timer");
            } else {
                mStreamingError = true;
                //Send Current Song State Broadcast
                Intent newIntent = new Intent();
                newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
                newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 4);
                if (mAppContext != null) {
                    mAppContext.sendBroadcast(newIntent);
                }

                sendBufferingBroadcast(false);

                sendErrorBroadcast(ex.getMessage(), "Current Song Remote - Buffer Timer");
            }
        }
    }

    /**
     * Starts or stops the A-B loop timer to match mRepeatSection; callers hold mLock, and repeated
     * calls while enabled keep the existing timer.
     */
    @Override
    protected void makeOrDestroyRepeatTimer() {
        if (mRepeatSection) {
            if (mRepeatTimer == null) {
                mRepeatTimer = new Timer();
                // Checks every 250 ms after an initial 250 ms delay; the loop therefore overshoots
                // B by up to about a quarter second.
                mRepeatTimer.scheduleAtFixedRate(
                        new TimerTask() {
                            @Override
                            public void run() {
                                synchronized (mLock) {
                                    // Loops only while loaded, playing and with both markers set.
                                    if (isLoadedNoLock() && isPlayingNoLock() && mRepeatSection && mRepeatAPos != -1 && mRepeatBPos != -1) {
                                        if (mRepeatAPos < -1) {
                                            mRepeatAPos = 0;
                                        }
                                        // For example, with A at 30000 and B at 45000, a tick
                                        // reading 45100 seeks back to 30000.
                                        if (getPositionNoLock() >= mRepeatBPos) {
                                            seekNoLock(mRepeatAPos);
                                        }
                                    }
                                }
                            }
                        },
                        250,
                        250);
            }
        } else {
            if (mRepeatTimer != null) {
                // Turning the section off cancels the timer and clears the field so a later enable
                // creates a new one.
                mRepeatTimer.cancel();
                mRepeatTimer.purge();
                mRepeatTimer = null;
            }
        }
    }

    /**
     * Locked wrapper that logs any exception from setVolumeNoLock instead of reporting it to the
     * user.
     */
    @Override
    public void setVolume() {
        synchronized (mLock) {
            try {
                setVolumeNoLock();
            } catch (Exception ex) {
                Log.e("NAP", ex.getMessage() + " Source: Current Song Remote - setVolume");
            }
        }
    }

    public void setVolumeNoLock() {
    }


    /**
     * True while a stream waits for its download, or while the song is in SONG_BUFFERING_PLAYING.
     */
    @Override
    public boolean isBuffering() {
        synchronized (mLock) {
            return (mStreaming && mBufferingStart) || mState == SONG_BUFFERING_PLAYING;
        }
    }

    @Override
    public boolean isLoaded() {
        synchronized (mLock) {
            return isLoadedNoLock();
        }
    }

    /**
     * Loaded means a shared player exists and the state is neither not-loaded nor no-song; paused,
     * stopped and buffering states all count as loaded.
     */
    private boolean isLoadedNoLock() {
        boolean out = true;
        try {
            if (mRemoteMediaPlayer == null) {
                out = false;
            } else if (mState == SONG_NOT_LOADED || mState == SONG_NO_SONG) {
                out = false;
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - isLoaded");
            out = false;
        }
        return out;
    }

    /**
     * Loading means a player exists but the state is still SONG_NOT_LOADED; with no player it
     * reports false even when initialization is under way.
     */
    @Override
    public boolean isLoading() {
        synchronized (mLock) {
            try {
                if (mRemoteMediaPlayer == null) {
                    return false;
                } else if (mState == SONG_NOT_LOADED) {
                    return true;
                }
                return false;
            } catch (Exception ex) {
                sendErrorBroadcast(ex.getMessage(), "Current Song Remote - isLoading");
                return false;
            }
        }
    }

    @Override
    public boolean getRepeatSection() {
        return mRepeatSection;
    }

    /**
     * Disabling the section clears both markers, so re-enabling requires setting A and B again.
     */
    @Override
    public void setRepeatSection(boolean pSection) {
        synchronized(mLock) {
            mRepeatSection = pSection;
            if (!mRepeatSection) {
                mRepeatAPos = -1;
                mRepeatBPos = -1;
            }
            makeOrDestroyRepeatTimer();
        }
    }

    /**
     * Reports an A marker only while loaded, so a marker left from before a reload reads as unset.
     */
    @Override
    public boolean getRepeatA() {
        synchronized (mLock) {
            boolean out = false;
            if (isLoadedNoLock() && mRepeatAPos != -1) {
                out = true;
            }
            return out;
        }
    }

    @Override
    public int getRepeatAPosition() {
        synchronized (mLock) {
            return mRepeatAPos;
        }
    }

    /**
     * Sets A at the current position and switches from whole-song repeat to section repeat; it
     * does nothing unless the song is loaded.
     */
    @Override
    public void setRepeatA() {
        synchronized (mLock) {
            if (isLoadedNoLock()) {
                mRepeatSection = true;
                mRepeatSong = false;
                int tempPos = getPositionNoLock();
                // When the current position is past B, the markers are reordered: with B at 20000
                // and the position at 25000, A becomes 20000 and B becomes 25000.
                if (mRepeatBPos != -1 && tempPos > mRepeatBPos) {
                    mRepeatAPos = mRepeatBPos;
                    mRepeatBPos = tempPos;
                } else {
                    mRepeatAPos = tempPos;
                }
                makeOrDestroyRepeatTimer();
            }
        }
    }

    /**
     * Same reordering as setRepeatA() but with a given position and without requiring the song to
     * be loaded.
     */
    @Override
    public void setRepeatA(int pPosition) {
        synchronized (mLock) {
            mRepeatSection = true;
            mRepeatSong = false;
            int tempPos = pPosition;
            if (mRepeatBPos != -1 && tempPos > mRepeatBPos) {
                mRepeatAPos = mRepeatBPos;
                mRepeatBPos = tempPos;
            } else {
                mRepeatAPos = tempPos;
            }
            makeOrDestroyRepeatTimer();
        }
    }

    /**
     * Clearing A also turns section repeat off and stops the timer; it does nothing unless loaded.
     */
    @Override
    public void unsetRepeatA() {
        synchronized (mLock) {
            if (isLoadedNoLock()) {
                mRepeatSection = false;
                mRepeatAPos = -1;
                makeOrDestroyRepeatTimer();
            }
        }
    }

    /**
     * Reports a B marker only while loaded, like getRepeatA.
     */
    @Override
    public boolean getRepeatB() {
        synchronized (mLock) {
            boolean out = false;
            if (isLoadedNoLock() && mRepeatBPos != -1) {
                out = true;
            }
            return out;
        }
    }

    @Override
    public int getRepeatBPosition() {
        synchronized (mLock) {
            return mRepeatBPos;
        }
    }

    /**
     * Sets B at the current position; it does nothing unless loaded.
     */
    @Override
    public void setRepeatB() {
        synchronized(mLock) {
            if (isLoadedNoLock()) {
                mRepeatSection = true;
                mRepeatSong = false;
                int tempPos = getPositionNoLock();
                // Without an A marker, the section starts at the beginning of the song.
                if (mRepeatAPos == -1) {
                    mRepeatAPos = 0;
                }
                // A position before A swaps them: with A at 40000 and the position at 10000, A
                // becomes 10000 and B becomes 40000.
                if (tempPos < mRepeatAPos) {
                    mRepeatBPos = mRepeatAPos;
                    mRepeatAPos = tempPos;
                } else {
                    mRepeatBPos = tempPos;
                }
                makeOrDestroyRepeatTimer();
            }
        }
    }

    /**
     * Sets B to a given position without requiring the song to be loaded; -1 only clears B.
     */
    @Override
    public void setRepeatB(int pPosition) {
        synchronized(mLock) {
            // Clearing B leaves mRepeatSection unchanged, and the timer stays but skips its loop
            // while B is -1.
            if (pPosition == -1) {
                mRepeatBPos = -1;
            }
            else {
                mRepeatSection = true;
                mRepeatSong = false;
                int tempPos = pPosition;
                // Only reorders against an existing A; with A at -1 no position is lower, so B is
                // set and A stays unset, and the timer does not loop until A is set.
                if (tempPos < mRepeatAPos) {
                    mRepeatBPos = mRepeatAPos;
                    mRepeatAPos = tempPos;
                } else {
                    mRepeatBPos = tempPos;
                }
            }
            makeOrDestroyRepeatTimer();
        }
    }

    /**
     * Clears only B; section repeat stays on but idle until B is set again. It does nothing unless
     * loaded.
     */
    @Override
    public void unsetRepeatB() {
        synchronized(mLock) {
            if (isLoadedNoLock()) {
                mRepeatBPos = -1;
                makeOrDestroyRepeatTimer();
            }
        }
    }

    @Override
    public boolean getRepeatEntire() {
        return mRepeatSong;
    }

    /**
     * Whole-song repeat and section repeat exclude each other: enabling whole-song repeat clears
     * the section and its markers, and the timer is then stopped.
     */
    @Override
    public void setRepeatEntire(boolean pRepeat) {
        synchronized (mLock) {
            mRepeatSong = pRepeat;
            if (mRepeatSong) {
                mRepeatSection = false;
                mRepeatAPos = -1;
                mRepeatBPos = -1;
            }
            makeOrDestroyRepeatTimer();
        }
    }

    /**
     * Answers whether playback is under way or will start once loading or buffering finishes, so
     * UI and notifications can show the play state before the receiver reports it.
     */
    @Override
    public boolean isPlayingOrWillPlay() {
        boolean out = false;
        try {
            synchronized (mLock) {
                // True when buffering to play without errors, or when not loaded, error-free and
                // either: a positive start seek with play-on-load; no start seek and either not
                // streaming or not marked don't-play-after; or streaming while preparing and not
                // marked don't-play-after.
                if ((mState == SONG_BUFFERING_PLAYING && !mError && !mStreamingError) || (!mError && !mStreamingError && mState == SONG_NOT_LOADED && ((mStartSeek > 0 && mPlayOnLoad) || (mStartSeek <= 0 && ((mStreaming && (mStreaming && !mBufferDontPlayAfter)) || !mStreaming)) || (mStreaming && mMediaPlayerPreparing && !mBufferDontPlayAfter)))) {
                    out = true;
                }
                else if (mState == SONG_BUFFERING || mState == SONG_PAUSED) {
                    //Song is paused or was paused while buffering
                    out = false;
                }
                else if (mRemoteMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG) {
                    // Otherwise the receiver's own state decides, with a pending buffer start
                    // counted as playing.
                    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                    if ((mediaStatus != null && (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING)) || mBufferingStart) {
                        //Not Unless Streaming File Passed Buffering
                        if (Streaming.isWaitingForLogin() || mError || mStreamingError) {
                            // A login wait or either error flag reports not playing even when the
                            // receiver is playing.
                            out = false;
                        } else {
                            out = true;
                        }
                    }
                }
                else {
                    out = false;
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - isPlayingOrWillPlayer");
            out = false;
        }
        return out;
    }

    /**
     * Locked wrapper that reports false if the check throws.
     */
    @Override
    public boolean isPlaying() {
        boolean out = false;
        try {
            synchronized (mLock) {
                return isPlayingNoLock();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - isPlaying");
            out = false;
        }
        return out;
    }

    /**
     * Same rules as isPlayingOrWillPlay minus the not-loaded cases, so a song that is still
     * loading reports false.
     */
    private boolean isPlayingNoLock() {
        boolean out = false;
        try {
            if ((mState == SONG_BUFFERING_PLAYING && !mError && !mStreamingError)) {
                out = true;
            }
            else if (mState == SONG_BUFFERING || mState == SONG_PAUSED) {
                //Song is paused or was paused while buffering
                out = false;
            }
            else if (mRemoteMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG) {
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if ((mediaStatus != null && (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING)) || mBufferingStart) {
                    //Not Unless Streaming File Passed Buffering
                    if (Streaming.isWaitingForLogin() || mError || mStreamingError) {
                        out = false;
                    } else {
                        out = true;
                    }
                }
            }
            else {
                out = false;
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - isPlayingNoLock");
            out = false;
        }
        return out;
    }

    /**
     * Reports focus granted without requesting any, so callers continue straight to playback.
     */
    @Override
    public boolean requestAudioFocus() {
        return true;
    }

    /**
     * Toggles based on isPlayingNoLock, so a song buffering to play is paused rather than started
     * again.
     */
    @Override
    public void switchPlaying() {
        try {
            synchronized (mLock) {
                if (isPlayingNoLock() ) {
                    pauseNoLock();
                } else {
                    playNoLock();
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - switchPlaying");
        }
    }

    @Override
    public void play() {
        try {
            synchronized (mLock) {
                playNoLock();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - play");
        }
    }

    /**
     * Caller must hold mLock. It records the intent to play and then, depending on state, resumes
     * the receiver, turns buffering into buffering-to-play, or reloads the song from its current
     * position.
     */
    private void playNoLock() {
        try {
            //Cancel Any Existing Waiting For Login Message
            Streaming.cancelWaitingForLogin();

            // HTTP songs are refused here as in initialization, before the play-on-load flag is
            // set.
            if (SongLoader.isHTTPSong(mCurrentFile)) {
                mError = true;
                if (mAppContext != null) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
                    mAppContext.sendBroadcast(errorIntent);
                }
                return;
            }

            //Play Song and Set PlayOnLoad
            mPlayOnLoad = true;

            // A loaded song is resumed or recovered in place; a not-loaded song is handled in the
            // else branch below.
            if (mState != SONG_NOT_LOADED && mState != SONG_NO_SONG) {
                if (mState == SONG_BUFFERING) {
                    // Buffering songs are not played directly; the state change lets the buffer
                    // timer or status updates start playback.
                    mState = SONG_BUFFERING_PLAYING;
                    mBufferDontPlayAfter = false;

                    // The buffering indicator is shown again only when the complete-download
                    // preference is on and the song is not FLAC.
                    if (mStreaming && NAPPreferences.getCompleteDownloadBeforePlaying(mAppContext) && !mSong.isFLAC()) {
                        sendBufferingBroadcast(true);
                    }
                } else if (mStreamingError || (mError && mStreaming) ) {
                    // With a streaming error, the song waits to buffer again instead of sending
                    // play to the receiver.
                    mState = SONG_BUFFERING_PLAYING;
                    sendBufferingBroadcast(true);
                } else if (!mStreaming && mError) {
                    // A local song with an error is reloaded from its current position on a fresh
                    // player.
                    Log.i("NAP", "Reloading song after error...");

                    sendBufferingBroadcast(false);

                    // The error and buffer-start flags are cleared before reading the position,
                    // because getPositionNoLock returns 0 while either is set.
                    mError = false;
                    mBufferingStart = false;
                    // Becomes the start seek that onPreparedNoLock applies after the reload.
                    mStartSeek = getPosition();
                    mPlayOnLoad = true;
                    mState = SONG_NOT_LOADED;

                    if (mRemoteMediaPlayer != null) {
                        // Stops the receiver and waits up to WAIT_TIMEOUT before the player
                        // reference is dropped.
                        mRemoteMediaPlayer.stop(Chromecast.getCurrentDeviceConnection()).await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                    }

                    //Perform Initialization of New Media Player
                    mRemoteMediaPlayer = null;
                    // The null player forces initialization to create a new player and channel;
                    // the early return skips the error clearing at the end.
                    initializeRemoteMediaPlayerNoLock(mAppContext);
                    return;
                } else if (mState != SONG_BUFFERING_PLAYING) {
                    // Any other loaded state except buffering-to-play sends play to the receiver
                    // without waiting for the result.
                    if (mRemoteMediaPlayer != null) {
                        mRemoteMediaPlayer.play(Chromecast.getCurrentDeviceConnection());
                    }
                    mState = SONG_PLAYING;
                }
            }
            else {
                // Not loaded: a stream waits on the buffer timer, and a local song is reloaded
                // unless a load is already in flight.
                mPlayOnLoad = true;
                if (mStreaming) {
                    mBufferDontPlayAfter = false;
                    if (!mMediaPlayerPreparing) {
                        // While a load is in flight, only the play intent and the don't-play flag
                        // change; onPreparedNoLock then plays.
                        mState = SONG_BUFFERING_PLAYING;

                        makeBufferTimer();

                        if (!mBufferingStart) {
                            mBufferingStart = true;
                        }
                    }
                } else {
                    // Reload of a local song from its current position; the read returns 0 here
                    // because the state is not loaded.
                    if (!mMediaPlayerPreparing) {
                        mError = false;
                        sendBufferingBroadcast(false);
                        mBufferingStart = false;
                        mStartSeek = getPosition();
                        mPlayOnLoad = true;
                        mState = SONG_NOT_LOADED;

                        //Perform Initialization of New Media Player
                        unloadRemoteMediaPlayerNoLock();
                        // The early return skips the error clearing below.
                        initializeRemoteMediaPlayerNoLock(mAppContext);
                        return;
                    }
                }
            }
            // Reached only when no reload was started; a play request clears both error flags.
            mStreamingError = false;
            mError = false;
        } catch (Exception ex) {
            // A receiver reporting no current media session is recovered by rebuilding the player
            // and reloading; other exceptions are reported.
            if (ex.getMessage().toLowerCase(NAPPreferences.LOCALE).contains("no current media session")) {
                unloadRemoteMediaPlayerNoLock();
                initializeRemoteMediaPlayerNoLock(mAppContext);
            } else {
                sendErrorBroadcast(ex.getMessage(), "Current Song Remote - play");
            }
        }
    }

    @Override
    public void pause() {
        try {
            synchronized(mLock) {
                pauseNoLock();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song - pause");
        }
    }

    /**
     * Caller must hold mLock. It clears play-on-load and, depending on state, pauses the receiver
     * or marks buffering so playback does not begin after loading.
     */
    private void pauseNoLock() {
        try {
            mPlayOnLoad = false;
            // Only a playing song sends pause to the receiver; the call is not awaited.
            if (mState == SONG_PLAYING) {
                if (mRemoteMediaPlayer != null) {
                    mRemoteMediaPlayer.pause(Chromecast.getCurrentDeviceConnection());
                }
                mState = SONG_PAUSED;
            } else if (mState == SONG_BUFFERING_PLAYING) {
                // Buffering-to-play becomes plain buffering, and the flag makes onPreparedNoLock
                // pause after the reload.
                mState = SONG_BUFFERING;
                mBufferDontPlayAfter = true;
            } else if (mState != SONG_BUFFERING) {
                // Any other state, not-loaded included, becomes paused with no command sent to the
                // receiver.
                mState = SONG_PAUSED;
                mBufferDontPlayAfter = true;
            } else {
                //Song was already buffering, but not playing so don't start playing again
                mBufferDontPlayAfter = true;
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - pause");
        }
    }

    /**
     * Stops the receiver and waits up to WAIT_TIMEOUT; the state changes only when a player
     * exists.
     */
    @Override
    public void stop() {
        try {
            synchronized (mLock) {
                if (mRemoteMediaPlayer != null) {
                    mRemoteMediaPlayer.stop(Chromecast.getCurrentDeviceConnection()).await(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                    mState = SONG_STOPPED;
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - stop");
        }
    }

    @Override
    public void seek(int pPosition) {
        try {
            synchronized (mLock) {
                seekNoLock(pPosition);
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - seek");
        }
    }

    /**
     * Moves the position by pAmount milliseconds, clamped to the stream, for loaded songs only.
     */
    @Override
    public void seekAdjust(int pAmount) {
        try {
            synchronized(mLock) {
                if (mRemoteMediaPlayer != null && (mState != SONG_NOT_LOADED && mState != SONG_NO_SONG)) {
                    // Uses the approximate position, so the target is relative to an estimate
                    // rather than a confirmed receiver position.
                    int currentPos = (int)mRemoteMediaPlayer.getApproximateStreamPosition();
                    currentPos += pAmount;

                    // Clamped to the range from zero to the duration; for example, a position of
                    // 5000 with an amount of -10000 seeks to 0.
                    if (currentPos < 0) {
                        currentPos = 0;
                    }
                    if (currentPos > mRemoteMediaPlayer.getStreamDuration()) {
                        currentPos = (int)mRemoteMediaPlayer.getStreamDuration();
                    }

                    // Leaving the A-B section turns section repeat off and clears the marker that
                    // was passed: with A at 10000 and B at 20000, a target of 25000 clears B and
                    // keeps A.
                    if (mRepeatSection && mRepeatBPos != -1 && (currentPos > mRepeatBPos || currentPos < mRepeatAPos)) {
                        mRepeatSection = false;
                        if (currentPos < mRepeatAPos) {
                            mRepeatAPos = -1;
                        }
                        if (currentPos > mRepeatBPos) {
                            mRepeatBPos = -1;
                        }
                    }

                    // After clamping this always holds; the seek is sent without waiting for the
                    // result.
                    if (currentPos >= 0 && currentPos <= mRemoteMediaPlayer.getStreamDuration()) {
                        mRemoteMediaPlayer.seek(Chromecast.getCurrentDeviceConnection(), currentPos);
                    }
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - seekAdjust");
        }
    }

    /**
     * Caller must hold mLock. It seeks to pPosition milliseconds with the same repeat-section rule
     * as seekAdjust; it does nothing unless loaded.
     */
    private void seekNoLock(int pPosition) {
        try {
            if (mRemoteMediaPlayer != null && (mState != SONG_NOT_LOADED && mState != SONG_NO_SONG)) {
                // Seeking outside the section disables it and clears the marker on the side that
                // was crossed.
                if (mRepeatSection && mRepeatBPos != -1 && (pPosition > mRepeatBPos || pPosition < mRepeatAPos)) {
                    mRepeatSection = false;
                    if (pPosition < mRepeatAPos) {
                        mRepeatAPos = -1;
                    }
                    if (pPosition > mRepeatBPos) {
                        mRepeatBPos = -1;
                    }
                }
                // Positions past the duration are not sent, and negative positions seek to 0.
                if (pPosition >= 0 && pPosition <= mRemoteMediaPlayer.getStreamDuration()) {
                    mRemoteMediaPlayer.seek(Chromecast.getCurrentDeviceConnection(), pPosition);
                } else if (pPosition < 0) {
                    mRemoteMediaPlayer.seek(Chromecast.getCurrentDeviceConnection(), 0);
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - seek");
        }
    }

    @Override
    public int getLength() {
        int out = 0;
        try {
            synchronized(mLock) {
                out = getLengthNoLock();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - getLength");
            out = 0;
        }
        return out;
    }

    /**
     * Returns the receiver's stream duration in milliseconds, or 0 while not loaded, errored or
     * waiting to buffer.
     */
    @Override
    public int getLengthNoLock() {
        int out = 0;
        try {
            // The same gate as getPositionNoLock, so both values are either available together or
            // both 0.
            if (mRemoteMediaPlayer != null && (mState != SONG_NOT_LOADED && mState != SONG_NO_SONG) && !mError && !mBufferingStart) {
                out = (int)mRemoteMediaPlayer.getStreamDuration();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - getLength");
        }
        return out;
    }

    @Override
    public int getPosition() {
        int out = 0;
        try {
            synchronized(mLock) {
                out = getPositionNoLock();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - getPosition");
            out = 0;
        }
        return out;
    }

    /**
     * Returns the approximate receiver position in milliseconds, or 0 while not loaded, errored or
     * waiting to buffer.
     */
    private int getPositionNoLock() {
        int out = 0;
        try {
            if (mRemoteMediaPlayer != null && (mState != SONG_NOT_LOADED && mState != SONG_NO_SONG) && !mError && !mBufferingStart) {
                out = (int)mRemoteMediaPlayer.getApproximateStreamPosition();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - getPosition");
        }
        return out;
    }

    @Override
    public void applyEqualizer() {
    }

    @Override
    public void applyVisualizer() {
    }

    @Override
    public void unapplyVisualizer()
    {
    }

    @Override
    public void reloadOnStreamingDownloadComplete(String pNetworkPath, long pDownloadAmount) {
    }

    /**
     * Called when a download fails: it stops the buffering wait, keeps the song from auto-playing,
     * and tells PlayerManager and listeners the new state.
     */
    @Override
    public void onStreamingError() {
        try {
            // The error flag is set before taking the lock, so the buffer timer's next tick can
            // see it.
            mStreamingError = true;

            synchronized(mLock) {
                mBufferingStart = false;
                // With a load in flight, the flag makes onPreparedNoLock pause instead of play;
                // otherwise any loaded state becomes paused.
                if (mState != SONG_NOT_LOADED && mMediaPlayerPreparing) {
                    mBufferDontPlayAfter = true;
                }
                else if (mState != SONG_NOT_LOADED) {
                    mState = SONG_PAUSED;
                }
            }

            sendBufferingBroadcast(false);

            if (mAppContext != null) {
                // Asks PlayerManager to refresh the notification, then broadcasts the current
                // state number.
                Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
                preparedIntent.setAction("UPDATE_NOTIFICATION");
                mAppContext.startService(preparedIntent);

                //Send Current Song State Broadcast
                Intent newIntent = new Intent();
                newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
                newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);

                mAppContext.sendBroadcast(newIntent);
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote -  onStreamingError");
        }
    }

    /**
     * Streams report mStreamingSeekEnabled, which initialization sets once the download is
     * complete; local songs can always seek.
     */
    @Override
    public boolean isSeekEnabled() {
        try {
            synchronized (mLock) {
                if (mStreaming)
                    return mStreamingSeekEnabled;
                else
                    return true;
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - isSeekEnabled");
            return true;
        }
    }

    /**
     * Asks the PlayerManager service to publish the current song state; with no context it only
     * logs.
     */
    public void sendStatus() {
        try {
            if (mAppContext != null) {
                Intent newIntent = new Intent(mAppContext, PlayerManager.class);
                newIntent.setAction("CURRENT_SONG_STATE");
                mAppContext.startService(newIntent);
            } else {
                Log.e("NAP", "Missing Context in sendStatus. Source: CurrentSongRemote.");
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - sendStatus");
        }
    }

    @Override
    public void onUpdateSongProgress() {
        try {
            synchronized(mLock) {
                onUpdateSongProgressNoLock();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - onUpdateSongProgress");
        }
    }

    /**
     * Broadcasts position, maximum and seek permission for the progress bar; with a zero length
     * (not loaded, errored or buffering) nothing is sent.
     */
    private void onUpdateSongProgressNoLock() {
        try {
            int currentLength = getLengthNoLock();
            if (currentLength > 0) {
                //Set Current Song Progress Broadcast Data
                Intent newIntent = new Intent();
                newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_PROGRESS");

                int currentPosition = getPositionNoLock();

                //Make it so that the position is never greater than the max
                if (currentPosition > currentLength) {
                    // The maximum is raised to match the position: a length of 180000 with a
                    // position of 180400 sends 180400 for both.
                    currentLength = currentPosition;
                }

                newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_PROGRESS", currentPosition);
                newIntent.putExtra("RECEIVE_CURRENT_SONG_PROGRESS_MAX", currentLength);

                //Seek Bar Either Enabled or Disabled Based on Streaming State
                if (mStreaming) {
                    // Streaming songs allow seeking only once mStreamingSeekEnabled is set, that
                    // is, after the download is complete.
                    newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", mStreamingSeekEnabled);
                } else {
                    newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", true);
                }

                //Send Current Song Progress Broadcast
                if (mAppContext != null) {
                    mAppContext.sendBroadcast(newIntent);
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - onUpdateSongProgress");
        }
    }

    /**
     * The local MediaPlayer callback does nothing here; Cast load results use the no-argument
     * onPrepared instead.
     */
    @Override
    public void onPrepared(MediaPlayer pPlayer) {
    }

    /**
     * Locked wrapper for callers that do not already hold mLock.
     */
    public void onPrepared() {
        synchronized (mLock) {
            onPreparedNoLock();
        }
    }

    /**
     * Caller must hold mLock. It runs after a successful load: it clears error flags, applies the
     * start seek and play or pause decision, stops the buffer timer for completed streams, and
     * sends the prepared, state and progress updates.
     */
    private void onPreparedNoLock() {
        try {
            // Runs nothing if the player was dropped or casting stopped after the load.
            if (mRemoteMediaPlayer != null && Chromecast.isCasting()) {
                mStreamingError = false;
                mError = false;
                mSkipOnce = false;
                mMediaPlayerPreparing = false;

                sendBufferingBroadcast(false);

                // A positive start seek takes precedence over the don't-play-after flag.
                if (mStartSeek > 0) {
                    // A seek inside the duration is applied; for example, a start seek of 42000 in
                    // a 180000 song seeks there, then plays or pauses according to mPlayOnLoad.
                    if (mStartSeek < mRemoteMediaPlayer.getStreamDuration()) {
                        mRemoteMediaPlayer.seek(Chromecast.getCurrentDeviceConnection(), mStartSeek);

                        // Reset to 1 after use, so a later reload without a new position starts
                        // just after zero and still takes this branch.
                        mStartSeek = 1;
                        if (mPlayOnLoad) {
                            mPlayOnLoad = false;
                            mRemoteMediaPlayer.play(Chromecast.getCurrentDeviceConnection());

                            mState = SONG_PLAYING;
                        } else {
                            // Without play-on-load the receiver is played then paused, leaving the
                            // media paused at the seek point.
                            mRemoteMediaPlayer.play(Chromecast.getCurrentDeviceConnection());
                            mRemoteMediaPlayer.pause(Chromecast.getCurrentDeviceConnection());

                            mState = SONG_PAUSED;
                        }
                    } else {
                        // A start seek at or past the duration is ignored and the song is left
                        // paused at its start.
                        mRemoteMediaPlayer.play(Chromecast.getCurrentDeviceConnection());
                        mRemoteMediaPlayer.pause(Chromecast.getCurrentDeviceConnection());
                        mState = SONG_PAUSED;
                    }
                } else if (mStreaming && mBufferDontPlayAfter) {
                    // A stream that was paused while buffering stays paused after loading.
                    mRemoteMediaPlayer.pause(Chromecast.getCurrentDeviceConnection());
                    mState = SONG_PAUSED;
                } else {
                    // No start seek: the song plays at once and the start seek becomes 1 for the
                    // next reload.
                    mStartSeek = 1;
                    mPlayOnLoad = false;
                    mRemoteMediaPlayer.play(Chromecast.getCurrentDeviceConnection());
                    mState = SONG_PLAYING;
                }

                //Destroy Streaming Buffer Checking Timer Once Song is Done Reloading After Download Complete
                if (mStreamingSongReloadedOnComplete) {
                    // A stream that reloaded after its download completed no longer needs the
                    // buffer poll.
                    destroyBufferTimer();
                }


                //Send Song Prepared and State Broadcasts
                if (mAppContext != null) {
                    // Tells PlayerManager the song is prepared, then broadcasts the resulting play
                    // or pause state.
                    Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
                    preparedIntent.setAction("SONG_PREPARED");
                    mAppContext.startService(preparedIntent);

                    Intent newIntent = new Intent();
                    newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
                    newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);
                    mAppContext.sendBroadcast(newIntent);
                } else {
                    Log.e("NAP", "Missing Context in onPrepared Current Song.");
                }

                //Set Progress Values Immediately
                onUpdateSongProgressNoLock();

                // Restarts the A-B loop timer if section repeat was on before the reload.
                makeOrDestroyRepeatTimer();

                sendStreamingStatusBroadcast();
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "CurrentSongRemote - onPrepared");
        }
    }

    @Override
    public void onCompletion(MediaPlayer pPlayer) {
    }

    /**
     * Runs when the receiver reports the media finished: whole-song repeat reloads the same song
     * to play from the start; otherwise state 0 is broadcast and PlayerManager is asked to
     * advance.
     */
    public void onCompletion() {
        try {
            synchronized(mLock) {
                if (mRepeatSong) {
                    if (mAppContext != null) {
                        // The repeat reload goes through full initialization with play-on-load set
                        // and the don't-play flag cleared, so onPreparedNoLock starts playback.
                        mState = SONG_NOT_LOADED;
                        mPlayOnLoad = true;
                        mBufferDontPlayAfter = false;
                        initializeRemoteMediaPlayerNoLock(mAppContext);
                    } else {
                        sendErrorBroadcast("Missing Context. Cant Repeat.", "CurrentSongRemote - onCompletion");
                    }
                } else {
                    if (mAppContext != null) {
                        //Send Current Song State Broadcast
                        Intent newIntent = new Intent();
                        // Without repeat, state 0 is broadcast before the NEXT request, so
                        // listeners see this song end first.
                        newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
                        newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", 0);
                        mAppContext.sendBroadcast(newIntent);

                        // Song advancement is left to the PlayerManager service.
                        Intent nextIntent = new Intent(mAppContext, PlayerManager.class);
                        nextIntent.setAction("NEXT");
                        mAppContext.startService(nextIntent);
                    } else {
                        Log.e("NAP", "Missing Context in Current Song Remote - onCompletion");
                    }
                }
            }
        } catch (Exception ex) {
            sendErrorBroadcast(ex.getMessage(), "Current Song Remote - onCompletion");
        }
    }
}
