/*
 * Plays one song through an Android MediaPlayer, either a local file or a network path streamed
 * through Streaming, and reports progress through broadcast intents and PlayerManager service
 * starts. The constructor fills the fields and calls initializeMediaPlayer, which either prepares
 * the player asynchronously or, for a stream without enough data yet, enters a buffering state and
 * starts a 250 ms timer that later calls performBufferingNoLock to reset and re-prepare. The
 * MediaPlayer callbacks onPrepared, onCompletion and onError drive the state changes, and
 * reloadOnStreamingDownloadComplete swaps in a second player once a download finishes. Public
 * methods take mLock and delegate to NoLock variants that timers and callbacks call while holding
 * it, and unload ends the instance's use.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each MediaPlayer this class creates, except the secondary one until it is swapped in, gets this
 * instance as its prepared, completion and error listener, so all playback callbacks arrive at
 * onPrepared, onCompletion and onError below.
 */
public class CurrentSong implements OnPreparedListener, OnCompletionListener, OnErrorListener {

	// Current Song States
	public static final int SONG_NO_SONG = 0;
	/**
	 * NOT_LOADED means a player may exist but is not prepared; isLoadedNoLock, getPositionNoLock
	 * and getLengthNoLock treat it like NO_SONG and return false or 0.
	 */
	public static final int SONG_NOT_LOADED = 1;
	public static final int SONG_LOADED = 2;
	public static final int SONG_PLAYING = 3;
	public static final int SONG_PAUSED = 4;
	public static final int SONG_STOPPED = 5;
	/**
	 * BUFFERING is a paused song waiting for data; pauseNoLock turns BUFFERING_PLAYING into it and
	 * playNoLock turns it back.
	 */
	public static final int SONG_BUFFERING = 6;
	/**
	 * BUFFERING_PLAYING is a song waiting for data that should start once prepared; isPlaying
	 * reports true for it unless an error flag is set.
	 */
	public static final int SONG_BUFFERING_PLAYING = 7;
	
	/**
	 * Threshold on a local file's length, used only to pick the error message when setDataSource
	 * fails: a shorter file is reported as incomplete or corrupt.
	 */
	private static final long BAD_FILE_SIZE = 2000;
	/**
	 * Starting-buffer amount passed to Streaming.bufferingComplete in place of the user's
	 * starting-buffer preference, for M4A streams and for any stream after onError sets
	 * mUseMaxBufferSizeForStart.
	 */
	private static final long LAN_STARTING_BUFFER_M4A = 618000;
	
	// Repeat A/B Defaults
	public static final int REPEAT_A_NOT_SET = -1;
	/**
	 * Both repeat points share -1 as the unset marker; setRepeatB(int) treats an argument of -1 as
	 * a request to clear B.
	 */
	public static final int REPEAT_B_NOT_SET = -1;
	
	// Current Song Info Members
	public volatile int mState = 0; // Default value
	/**
	 * Set only by the constructor and cleared by unload; many methods read it without a null check
	 * on the streaming paths.
	 */
	public Song mSong = null;
	public String mArtistName = "Unknown";
	public String mAlbumName = "Unknown";
	public String mSongTitle = "Unknown";
	public String mGenre = "Unknown";
	public String mYear = "Unknown";
	public String mAlbumArtPath = "";
	/**
	 * The path as given by Song, which may be a network path; streaming code resolves it to the
	 * local path through Streaming before handing it to a MediaPlayer.
	 */
	protected String mCurrentFile = "";
	/**
	 * True from prepareAsync until onPrepared or onError; playNoLock uses it to avoid starting a
	 * second load, and onCompletion ignores stream completions while it is set.
	 */
	protected volatile boolean mMediaPlayerPreparing = false;
	
	/**
	 * Matches the prefix of the media-store URIs that retrieveAlbumArt builds, letting a caller
	 * tell a URI from a file path in mAlbumArtPath.
	 */
	public static final String ALBUM_ART_DELIMITER = "content://";	
	
	public Context mAppContext = null;
	/**
	 * Registered as the listener in performBufferingNoLock; unload sets it to null.
	 */
	public CurrentSong mSelf = null;
	
	/**
	 * When true and both points are set, the repeat timer jumps back from B to A; seeks outside
	 * the section turn it off.
	 */
	public boolean mRepeatSection = false;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Created and cancelled only through makeOrDestroyRepeatTimer and unload.
	 */
	public Timer mRepeatTimer = null;
	public boolean mRepeatSong = false;
	/**
	 * Tells onPrepared to start playback after seeking to mStartSeek; pauseNoLock clears it so a
	 * load in progress finishes paused.
	 */
	public boolean mPlayOnLoad = false;
	public int mRepeatAPos = REPEAT_A_NOT_SET;
	public int mRepeatBPos = REPEAT_B_NOT_SET;
	/**
	 * 0 means a fresh load that starts playing as soon as it is prepared; a positive value makes
	 * onPrepared seek there and then play only when mPlayOnLoad is set, after which onPrepared
	 * resets it to 1.
	 */
	public int mStartSeek = 0;
	/**
	 * Local or general error flag; hasError, isPlaying and the position and length getters consult
	 * it, and onPrepared clears it.
	 */
	protected volatile boolean mError = false;
	/**
	 * Lets one failure on a stream be absorbed by a retry instead of being reported; onPrepared
	 * and the player swap reset it.
	 */
	protected volatile boolean mSkipOnce = false;
	/**
	 * Limits recovery after a media-server-died error to one player reload for the lifetime of
	 * this instance.
	 */
	protected volatile boolean mReloadOnceOnMediaServerDied = false;
	
	/**
	 * Built in the constructor; playNoLock and onPrepared request focus and pause, unload and
	 * reloads abandon it.
	 */
	protected AudioFocusWrapper mAudioFocus = null;
	
	/**
	 * Polling timer for streams that checks every 250 ms whether enough data has arrived to
	 * prepare the player.
	 */
	protected Timer mBufferingTimer = null;
	
	/**
	 * Set in the constructor from SongLoader.isNetworkSong and fixed afterwards until unload
	 * clears it.
	 */
	protected volatile boolean mStreaming = false;
	
	/**
	 * Mid-song buffering: the timer waits until the buffer preference is met relative to
	 * mStreamingLastDownloadAmount before re-preparing.
	 */
	private volatile boolean mBuffering = false;
	/**
	 * Initial buffering from the start of the stream, checked against the starting buffer,
	 * LAN_STARTING_BUFFER_M4A or download completion by the timer.
	 */
	protected volatile boolean mBufferingStart = false;
	/**
	 * When set, onPrepared leaves a re-prepared stream paused instead of starting it; pause and
	 * the paused states set it, play clears it.
	 */
	protected volatile boolean mBufferDontPlayAfter = false;
	
	/**
	 * Set by onError when a stream fails before it ever loaded, so the next start buffering waits
	 * for LAN_STARTING_BUFFER_M4A whatever the file type.
	 */
	private volatile boolean mUseMaxBufferSizeForStart = false;
	
	/**
	 * True once the player reads the fully downloaded file; onCompletion then treats the end of
	 * playback as the real end of the song instead of a data stall.
	 */
	protected volatile boolean mStreamingSongReloadedOnComplete = false;
	/**
	 * Seekability reported to the UI for streams; isSeekEnabled consults it only for network M4A
	 * songs.
	 */
	protected volatile boolean mStreamingSeekEnabled = false;
	
	/**
	 * Position saved when a stream stalls or errors, so onPrepared can seek back to it after
	 * re-preparing; onPrepared clears it once used.
	 */
	protected volatile int mStreamingLastPosition = 0;
	/**
	 * Download amount recorded at the stall, passed to Streaming.bufferingComplete as the baseline
	 * for mid-song buffering.
	 */
	protected volatile long mStreamingLastDownloadAmount = 0;
	protected volatile boolean mStreamingError = false;
	
	/**
	 * Counts onError buffering workarounds that followed the previous one within 1200 ms; once it
	 * passes 8 the workaround stops and the error is handled normally.
	 */
	private volatile int mTroubleBufferingM4AFastLoadingCount = 0;
	/**
	 * Time in milliseconds of the last workaround run, 0 until the first one; playNoLock resets
	 * both counters.
	 */
	private volatile long mTroubleBufferingM4ALastRunTime = 0;
	
	// Objects
	protected Object mLock = new Object();
	/**
	 * Second player prepared on the completed download by reloadOnStreamingDownloadComplete and
	 * swapped into mMediaPlayer when ready.
	 */
	private MediaPlayer mMediaPlayerSecondary = null;
	/**
	 * Set after a swap so onCompletion can ignore the completion of the player that was replaced
	 * by comparing hash codes.
	 */
	private boolean mDidSwapMediaPlayerForReload = false;
	/**
	 * Set by seeks on a stream that is not fully downloaded; onCompletion then only flags
	 * mBuffering, and onPrepared skips its prepared notifications.
	 */
	private boolean mSeekingWhileNotComplete = false;
	
	/**
	 * Leaves every field at its default: no context, no player and state SONG_NO_SONG, so most
	 * methods return defaults or do nothing.
	 */
	public CurrentSong(){}; // Extra Default Constructor
	
	public CurrentSong(final Context pContext, final Song pSong)
	{
		// Null arguments leave the object in SONG_NO_SONG with no context, so later error reports
		// go only to the log.
		if(pContext == null || pSong == null){ Log.i("NAP", "Exited Song Constructor"); return; }
		try {
			Log.i("NAP", "Entered Song Constructor");
			mAppContext = pContext;
			// Registers this instance with Streaming as its current song; unload clears the
			// registration by passing null.
			Streaming.setContext(pContext);
			Streaming.setCurrentStreamingSong(this);
			mAudioFocus = AudioFocusBuilder.newInstance(pContext);
			mSelf = this;
			mSong = pSong;
			// Marks the song as not loaded before any player exists, so queries made during
			// initialization return false or 0.
			mState = SONG_NOT_LOADED;
			mCurrentFile = pSong.getPath();
			if(SongLoader.isNetworkSong(mCurrentFile)){
				mStreaming = true;
			}else{
				mStreaming = false;
			}
			// Stops any pending login wait and download before initializeMediaPlayer asks
			// Streaming for this song's file.
			Streaming.cancelWaitingForLoginAndStopDownload();
			initializeMediaPlayer(pContext);
		} catch (final Exception ex) {  
			// Clearing both buffering flags makes isBuffering report false, so the UI shows an
			// error instead of an endless buffering state.
			mError = true;
			mBufferingStart = false;
			mBuffering = false;
			sendErrorBroadcast(ex.getMessage(), "CurrentSong");
	    }finally{
	    	Log.i("NAP", "Exited Song Constructor");
	    }
	}
	
	// Constructor that starts the song at the given position
	public CurrentSong(final Context pContext, final Song pSong, final int pSongPosition)
	{
		// If that constructor returned early because pSong was null, the getPath call below throws
		// and the catch reports the error, which goes only to the log since no context was kept.
		this(pContext, pSong);
		try {
			// Network songs without a cached copy keep mStartSeek at 0 so they start from the
			// beginning and play at once; anything else gets a seek target of at least 1.
			if(	 (pSong.getPath().startsWith("smb://") || pSong.getPath().startsWith("[|ftp|]") || pSong.getPath().toLowerCase(NAPPreferences.LOCALE).startsWith("http://") 
				|| pSong.getPath().toLowerCase(NAPPreferences.LOCALE).startsWith("https://")) 
				&& !Streaming.hasCachedSong(pSong.getPath()) ){
				// Network songs without a cached copy start from the beginning.
			}else{
				// A position of 0 becomes 1, so onPrepared still takes its seek branch and stays
				// paused unless mPlayOnLoad was set; a position of 45000 seeks there.
				if(pSongPosition >= 1){ mStartSeek = pSongPosition; }else{ mStartSeek = 1; }
			}
		} catch (final Exception ex) {  
			sendErrorBroadcast(ex.getMessage(), "Song Constructor");
	    }
	}
	
	/**
	 * Creates and configures mMediaPlayer for mCurrentFile and ends in one of three ways: an error
	 * flag with a broadcast, a buffering state left for the timer to finish, or prepareAsync with
	 * this object as listener. Callers must have released any previous player first, because
	 * mMediaPlayer is overwritten.
	 */
	protected void initializeMediaPlayer(final Context pContext){
		try{
			synchronized(mLock){
				// A null or empty path skips loading and is reported by the else branch as an
				// unloadable file.
				if(mCurrentFile != null && mCurrentFile != "")
				{
					// Tags are filled first so the UI has a title and art even while a stream is
					// still buffering.
					populateTags();
					// HTTP songs are not loaded at all: the error flag is set and a dedicated
					// broadcast is sent, leaving mMediaPlayer null.
					if(SongLoader.isHTTPSong(mCurrentFile)){
						mError = true;
						if(mAppContext != null){
							Intent errorIntent = new Intent();
							errorIntent.setAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
							mAppContext.sendBroadcast(errorIntent);
						}
					}else{
						// For streams the path handed to the player is the one Streaming returns
						// for the network path.
						String currentFileLocal = mCurrentFile;
						if(SongLoader.isNetworkSong(mCurrentFile)){
							currentFileLocal = Streaming.getStreamingFile(mCurrentFile, false);
						}
						// Every new player gets the wake lock, music stream and balance-adjusted
						// volume; performBufferingNoLock repeats these calls after reset.
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setWakeMode( pContext, PowerManager.PARTIAL_WAKE_LOCK);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setVolume(getVolumeLeft(), getVolumeRight());
						
						try {			
							// Decides whether a stream must buffer first. With complete-download
							// or FLAC mode it buffers until the download is complete; otherwise it
							// buffers until the starting buffer is met, with M4A checked against
							// LAN_STARTING_BUFFER_M4A and other types against the starting-buffer
							// preference.
							if(mStreaming && (NAPPreferences.getCompleteDownloadBeforePlaying(mAppContext) || mSong.isFLAC() 
									|| ((mSong.isM4A() || !Streaming.bufferingComplete(mCurrentFile, 0, NAPPreferences.getStartingBuffer(mAppContext))) && (!mSong.isM4A() || !Streaming.bufferingComplete(mCurrentFile, 0, LAN_STARTING_BUFFER_M4A))))
									&& ((!NAPPreferences.getCompleteDownloadBeforePlaying(mAppContext) && !mSong.isFLAC()) || !Streaming.isDownloadComplete(mCurrentFile)) ){
								// The player is left without a data source; the buffer timer calls
								// performBufferingNoLock once the threshold is met, which sets the
								// source and prepares.
								mState = SONG_BUFFERING_PLAYING;
								mBufferingStart = true;
								sendBufferingBroadcast(true);
								Log.i("NAP", "Buffering Start.");
								makeBufferTimer();
							}else{
								// Streams that skip buffering either already have the whole
								// download, in which case seeking is enabled and tags are read
								// from the downloaded file, or get a buffer timer that is ready
								// for a later stall.
								if(mStreaming){
									if(Streaming.isDownloadComplete(mCurrentFile)){ 
										mStreamingSongReloadedOnComplete = true;
										mStreamingSeekEnabled = true;
										mSeekingWhileNotComplete = false;
										if(mSong != null && mAppContext != null){
											mSong.populateAndSetStreamingTags(mAppContext);
											mSongTitle = mSong.getTitle();
											mArtistName = mSong.getArtistName();
											mAlbumName = mSong.getAlbumName();
											mGenre = mSong.getGenre();
											mYear = mSong.getYear();
											retrieveAlbumArtWithExtractor(currentFileLocal);
										}
									}else{ makeBufferTimer(); }
								}
								
								// prepareAsync returns at once; onPrepared or onError follows on
								// the player's callback thread and clears mMediaPlayerPreparing.
								mMediaPlayer.setDataSource( currentFileLocal );
								mMediaPlayer.setOnPreparedListener(this);		
								mMediaPlayer.setOnCompletionListener(this);
								mMediaPlayer.setOnErrorListener(this);
								mMediaPlayer.prepareAsync();
								mMediaPlayerPreparing = true;
								sendBufferingBroadcast(false);
							}
						} catch (final IOException e) {
							// The file check picks one of three messages: a missing file, a file
							// shorter than BAD_FILE_SIZE, or any other unreadable file.
							mError = true;
							final File newFile = new File(currentFileLocal);
							if( !newFile.exists() ){ sendErrorBroadcast("File not found.", ""); }
							else if( newFile.length() < BAD_FILE_SIZE ){ sendErrorBroadcast("File exists but it's incomplete or corrupt.", ""); }
							else{ sendErrorBroadcast("Unable to load the current file. It may be incompatible or corrupt.", ""); }
						}
					}
				}
				else
				{
					// Reached for a null or empty path.
					mError = true;
					sendErrorBroadcast("Unable to load the current file. It may be incompatible or corrupt.", "");
				}
			}
		}catch(Exception ex){
			// Errors outside the IOException handler also clear the buffering flags so isBuffering
			// does not stay true.
			synchronized(mLock){
				mError = true;
				mBufferingStart = false;
				mBuffering = false;
			}
			sendErrorBroadcast(ex.getMessage(), "CurrentSong");
		}
	}
	
	/**
	 * Cancelling, purging and nulling the timer lets makeBufferTimer create a fresh one later,
	 * since it creates one only when the field is null.
	 */
	protected void destroyBufferTimer(){
		if(mBufferingTimer != null){
			mBufferingTimer.cancel();
			mBufferingTimer.purge();
			mBufferingTimer = null;
		}
	}
	
	/**
	 * Non-streaming songs get no buffer timer; for streams an existing timer is reused, so
	 * repeated calls do not multiply polling threads.
	 */
	protected void makeBufferTimer(){
		if(!mStreaming){ destroyBufferTimer(); }
		else if(mBufferingTimer == null){
			mBufferingTimer = new Timer();
			// Runs immediately and then every 250 ms on the Timer's own thread, so shared state is
			// changed only inside mLock.
			mBufferingTimer.scheduleAtFixedRate(
					new TimerTask(){
						public void run() {
							try{
								if(mStreaming){
									// Start buffering ends when, with no streaming error and no
									// login wait, either the normal mode reaches its starting
									// threshold (the preference, or LAN_STARTING_BUFFER_M4A for
									// M4A or after mUseMaxBufferSizeForStart) or complete-download
									// or FLAC mode sees the whole download.
									if((mBufferingStart && !mStreamingError && !Streaming.isWaitingForLogin() && !NAPPreferences.getCompleteDownloadBeforePlaying(mAppContext) && !mSong.isFLAC() && ((!mUseMaxBufferSizeForStart && !mSong.isM4A() && Streaming.bufferingComplete(mCurrentFile, 0, NAPPreferences.getStartingBuffer(mAppContext))) || ((mUseMaxBufferSizeForStart || mSong.isM4A()) && Streaming.bufferingComplete(mCurrentFile, 0, LAN_STARTING_BUFFER_M4A)) )) 
											|| (mBufferingStart && !mStreamingError && !Streaming.isWaitingForLogin() && (NAPPreferences.getCompleteDownloadBeforePlaying(mAppContext) || mSong.isFLAC()) && Streaming.isDownloadComplete(mCurrentFile))){
										// mBufferingStart is cleared before re-preparing so the
										// next tick does not start a second preparation; the
										// broadcast is sent after the lock is released.
										synchronized(mLock){
											mBufferingStart = false;
											Log.i("NAP", "Buffering Start");
											performBufferingNoLock();
										}
										sendBufferingBroadcast(false);
										Log.i("NAP", "Finished Buffering Start.");
									}else if( mBuffering && !mBufferingStart && !mStreamingError && !Streaming.isWaitingForLogin() && Streaming.bufferingComplete(mCurrentFile, mStreamingLastDownloadAmount, NAPPreferences.getBuffer(mAppContext)) ){
										synchronized(mLock){
											Log.i("NAP", "Buffering");
											performBufferingNoLock();
										}
										sendBufferingBroadcast(false);
										Log.i("NAP", "Finished Buffering.");
									}
								}
							}
							catch (final Exception ex) {
						    	// A first failure on a stream sets mSkipOnce and mBuffering so the
						    	// following ticks retry through the mid-song branch; a second
						    	// failure sets mStreamingError and reports the song as paused.
						    	synchronized(mLock){
						    		mState = SONG_NOT_LOADED;
									if(mStreaming && !mSkipOnce){
										mSkipOnce = true;
										mBuffering = true;
										Log.e("NAP", ex.getMessage() + " Source: Current Song Buffer Timer");
									}else{
										mStreamingError = true;
										// Notify the Streaming Song Exception
										Intent newIntent = new Intent();
										newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
										newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", SONG_PAUSED);
										if(mAppContext != null){ mAppContext.sendBroadcast(newIntent); }
										sendBufferingBroadcast(false);
										sendErrorBroadcast(ex.getMessage(), "CurrentSong - Buffer Timer");
									}
								}
						    }
						}
					}, 
					0, 250);
		}
	}
	
	/**
	 * Must be called with mLock held. Decides whether the stream should play after buffering,
	 * refreshes tags if the download finished, then resets mMediaPlayer onto the current streaming
	 * file and prepares it asynchronously; onPrepared then restores mStreamingLastPosition and
	 * starts or pauses.
	 */
	private void performBufferingNoLock(){
		try{
			mBuffering = false;
			// A song paused or in SONG_BUFFERING stays paused once prepared; any other state plays
			// on.
			if(mState == SONG_PAUSED || mState == SONG_BUFFERING){ mBufferDontPlayAfter = true; }
			else{ mBufferDontPlayAfter = false; }
			// When the download has finished, the re-preparation reads the complete file, so
			// seeking is enabled and tags are taken from it.
			if(Streaming.isDownloadComplete(mCurrentFile)){ 
				mStreamingSongReloadedOnComplete = true;
				mStreamingSeekEnabled = true;
				mSeekingWhileNotComplete = false;
				if(mSong != null && mAppContext != null){
					mSong.populateAndSetStreamingTags(mAppContext);
					mSongTitle = mSong.getTitle();
					mArtistName = mSong.getArtistName();
					mAlbumName = mSong.getAlbumName();
					mGenre = mSong.getGenre();
					mYear = mSong.getYear();
					retrieveAlbumArtWithExtractor(Streaming.getStreamingFileNoDownload(mCurrentFile));
				}
			}
			// NOT_LOADED makes position and length queries return 0 while the player is being
			// reset and prepared.
			mState = SONG_NOT_LOADED;
			// The visualizer is detached before reset because it is bound to this player.
			if(VisualizerManager.isSupported())
        	{ VisualizerManager.unapplyVisualizer(); }
			// reset returns the player to its idle state so setDataSource can be called again; the
			// wake mode, stream type and volume are then applied again.
			mMediaPlayer.reset();
			mMediaPlayer.setWakeMode( mAppContext, PowerManager.PARTIAL_WAKE_LOCK);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setVolume(getVolumeLeft(), getVolumeRight());
			// The path is fetched again because it is the file Streaming is writing the download
			// to.
			String currentFile = Streaming.getStreamingFile(mCurrentFile, false);
			try {
				mMediaPlayer.setDataSource( currentFile );
			} catch (final IOException e) {
				// Reports the failure with the same three-way message choice as
				// initializeMediaPlayer and sets mStreamingError.
				mStreamingError = true;
				final File newFile = new File(currentFile);
				if( !newFile.exists() ){ sendErrorBroadcast("File not found.", ""); }
				else if( newFile.length() < BAD_FILE_SIZE ){ sendErrorBroadcast("File exists but it's incomplete or corrupt.", ""); }
				else{ sendErrorBroadcast("Unable to load the current file. It may be incompatible or corrupt.", "Current Song Buffering Error."); }
			}
			// mSelf is this instance, so callbacks return to onPrepared, onCompletion and onError.
			mMediaPlayer.setOnPreparedListener(mSelf);		
			mMediaPlayer.setOnCompletionListener(mSelf);
			mMediaPlayer.setOnErrorListener(mSelf);
			mMediaPlayer.prepareAsync();
			mMediaPlayerPreparing = true;
		}catch(final Exception ex){
			// Same retry-once rule as the buffer timer: the first failure on a stream re-arms
			// mid-song buffering, a later one reports the song as paused with an error.
			mState = SONG_NOT_LOADED;
			if(mStreaming && !mSkipOnce){
				mSkipOnce = true;
				mBuffering = true;
				Log.e("NAP", ex.getMessage() + " Source: Current Song Buffer Timer");
			}else{
				mStreamingError = true;
				// Notify the Streaming Song Exception
				Intent newIntent = new Intent();
				newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
				newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", SONG_PAUSED);
				if(mAppContext != null){ mAppContext.sendBroadcast(newIntent); }
				sendBufferingBroadcast(false);
				sendErrorBroadcast(ex.getMessage(), "CurrentSong - Buffer Timer");
			}
		}
	}
	
	/**
	 * Creates the repeat timer when section repeat is on and none exists, and cancels it when
	 * section repeat is off; every repeat setter and onPrepared call this so the timer follows
	 * mRepeatSection.
	 */
	protected void makeOrDestroyRepeatTimer(){
		if(mRepeatSection){
			if(mRepeatTimer == null){
				mRepeatTimer = new Timer();
				mRepeatTimer.scheduleAtFixedRate(
						new TimerTask(){
							public void run() {
								synchronized(mLock){
									// The timer acts only while loaded, playing and with both
									// points set, and takes mLock because it runs on its own
									// thread.
									if(isLoadedNoLock() && isPlayingNoLock() && mRepeatSection && mRepeatAPos != REPEAT_A_NOT_SET && mRepeatBPos != REPEAT_B_NOT_SET)
									{
										// Negative A values other than the -1 marker, such as -5
										// from setRepeatA(int), are clamped to 0.
										if(mRepeatAPos < -1){ mRepeatAPos = 0; 	}
										// With A at 30000 and B at 45000, a tick that finds
										// position 45120 seeks to 30000; since 30000 lies inside
										// the section, seekNoLock leaves repeat on.
										if(getPositionNoLock() >= mRepeatBPos){ seekNoLock(mRepeatAPos); }
									}
								}
						    }
						}, 
						250, 250);
			}
		}else{
			// Turning repeat off cancels and drops the timer so a later enable creates a new one.
			if(mRepeatTimer != null){
				mRepeatTimer.cancel();
				mRepeatTimer.purge();
				mRepeatTimer = null;
			}
		}
	}
	
	/**
	 * Fills the tag fields from the first source that has the song: the app's tag database looked
	 * up by the original path, then the external and internal MediaStore by file path, then the
	 * file's own tags, and finally defaults. Album art is looked up alongside, preferring art
	 * embedded in the file. Any exception is reported and leaves the fields partly filled.
	 */
	public void populateTags()
	{
		try{
			Log.i("NAP", "Started Populating Tags.");
			// For streams the MediaStore and file lookups use the path Streaming returns without
			// starting a download, while the tag database query below uses the original
			// mCurrentFile.
			String currentFile = mCurrentFile;
			if(mStreaming){
				currentFile = Streaming.getStreamingFileNoDownload(currentFile);
			}
			// Without a context or a path, the tags keep their earlier values, "Unknown" for a new
			// song.
			if(!(mAppContext == null || currentFile == null || currentFile == "")){
				// Find Album Art
				String[] projection = {
					    android.provider.MediaStore.Audio.Media.TITLE,
					    android.provider.MediaStore.Audio.Media.ARTIST,
					    android.provider.MediaStore.Audio.Media.ALBUM,
					    android.provider.MediaStore.Audio.Media.ALBUM_ID,
					    android.provider.MediaStore.Audio.Media._ID,
					    android.provider.MediaStore.Audio.Media.YEAR
					};
				// Use Tags From NAP Tag DB if present
				SongTagDatabase mNAPTagDB = new SongTagDatabase(mAppContext);
				// The database is opened on demand and closed on each path out of this block.
				if(!mNAPTagDB.isOpen()){ mNAPTagDB.open(); }
				// Tags saved for this exact path take priority over MediaStore and file tags.
				final Cursor napDB = mNAPTagDB.runQuery(new String[]{"Title", "Artist", "Album", "Genre", "Year"}, "Path = ?", new String[]{ mCurrentFile }, "", "", "");
				if(napDB != null){
					if(napDB.getCount() > 0){
						napDB.moveToFirst();
						mSongTitle = napDB.getString(napDB.getColumnIndex("Title"));
						mArtistName = napDB.getString(napDB.getColumnIndex("Artist"));
						mAlbumName = napDB.getString(napDB.getColumnIndex("Album"));
						mGenre = napDB.getString(napDB.getColumnIndex("Genre"));
						// Year is read by position 4, the fifth column of the requested list.
						mYear = napDB.getString(4);
						// Update Album Art
						final Cursor metaData = mAppContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", new String[]{ currentFile }, null );
						if(metaData != null && metaData.getCount() > 0)
	        			{
	        				// We found the music file so now find the album art
	        				metaData.moveToFirst();
		        			retrieveAlbumArt(mAppContext, metaData.getLong(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)), metaData.getLong(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID)), false, currentFile);
	        			}
						else{
							// External storage had no match, so the internal MediaStore is tried
							// for art ids.
							if(metaData != null){ metaData.close(); }
							// Try internal storage
							final Cursor metaDataInternal = mAppContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", new String[]{ currentFile }, null );
							if(metaDataInternal != null && metaDataInternal.getCount() > 0)
		        			{
		        				// We found the music file so now find the album art
		        				metaDataInternal.moveToFirst();
			        			retrieveAlbumArt(mAppContext, metaDataInternal.getLong(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)), metaDataInternal.getLong(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID)), true, currentFile);
		        			}
							if(metaDataInternal != null){ metaDataInternal.close(); }
						}
	        			// Returning here keeps the MediaStore branch below from overwriting the
	        			// database tags.
	        			napDB.close();
	        			mNAPTagDB.close();
	        			if(metaData != null && !metaData.isClosed()){ metaData.close(); }
						return;
					}
					napDB.close();
					mNAPTagDB.close();
				}
				mNAPTagDB.close();
				// Matches the file path against MediaStore's DATA column on external storage.
				final Cursor metaData = mAppContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", new String[]{ currentFile }, null );
				if(metaData != null && metaData.getCount() > 0)
    			{
    				// We found the music file so now find the album art
    				metaData.moveToFirst();
    				mSongTitle = metaData.getString(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
    				mArtistName = metaData.getString(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
    				mAlbumName = metaData.getString(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
    				mYear = metaData.getString(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media.YEAR));
    				// Genre is not in the projection, so it is fetched separately by the song's
    				// media id.
    				mGenre = SongTags.GetExternalGenre(mAppContext, metaData.getInt(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)));
    				retrieveAlbumArt(mAppContext, metaData.getLong(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)), metaData.getLong(metaData.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID)), false, currentFile);
    			}else{
					// No external match; the internal MediaStore is tried next with the same
					// query.
					if(metaData != null && !metaData.isClosed()){ metaData.close(); }
					// Try internal storage
					final Cursor metaDataInternal = mAppContext.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", new String[]{ currentFile }, null );
					if(metaDataInternal != null && metaDataInternal.getCount() > 0)
    				{
    					// We found the music file so now find the album art
    					metaDataInternal.moveToFirst();
	    				mSongTitle = metaDataInternal.getString(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
	    				mArtistName = metaDataInternal.getString(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
	    				mAlbumName = metaDataInternal.getString(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
	    				mYear = metaDataInternal.getString(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media.YEAR));
	    				mGenre = SongTags.GetInternalGenre(mAppContext, metaDataInternal.getInt(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)));
	    				retrieveAlbumArt(mAppContext, metaDataInternal.getLong(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)), metaDataInternal.getLong(metaDataInternal.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID)), true, currentFile);
    				}else{
    					// Information was not found in either location, read the tags from the file itself
    					if(!readFileTagsWithMetaExtractor(currentFile)){
	    					// Neither MediaStore nor the file tags had data, so defaults are set.
	    					mSongTitle = "Unknown";
							mArtistName = "Unknown";
							// Network songs show "Streaming" as album so they can be told apart
							// from local songs with missing tags.
							if(mSong != null && mSong.isNetworkSong())
							{ mAlbumName = "Streaming"; }
							else
							{ mAlbumName = "Unknown"; }
							mAlbumArtPath = "";
							mGenre = "Unknown";
							mYear = "Unknown";
							// Asks the app to scan this file into the media library.
							NAPActivity.scanPlaylistFile(currentFile);
						}
					}
					if(metaDataInternal != null){ metaDataInternal.close(); }
				}
				if(metaData != null && !metaData.isClosed()){ metaData.close(); }
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "CurrentSong - populateTags");
		}
	}
	
	/**
	 * Returns false only when SongTags returns no tags; the second argument tells it whether the
	 * file belongs to a network song.
	 */
	private boolean readFileTagsWithMetaExtractor(String pFilePath)
	{
		boolean result = true;
		
		// Use Meta Data Extractor Library on file	
		SongTagsHolder songTags = SongTags.RetrieveFileTags(pFilePath, (mSong != null && mSong.isNetworkSong()) );	
		if(songTags != null)
		{
			mSongTitle = songTags.mTitle;
			mArtistName = songTags.mArtist;
			mAlbumName = songTags.mAlbum;
			mGenre = songTags.mGenre;
			mYear = songTags.mYear;
			// Art is cleared before the extractor check so art from an earlier song is not kept
			// when the file has none.
			mAlbumArtPath = "";
			retrieveAlbumArtWithExtractor(pFilePath);
		}else{
			result = false;
		}

		return result;
	}
	
	private void retrieveAlbumArt(final Context pContext, final long pSongID, final long pAlbumID, final boolean pInternal, final String pFilePath)
	{
		try{
			retrieveAlbumArtWithExtractor(pFilePath);
			if(mAlbumArtPath == "" || mAlbumArtPath.equalsIgnoreCase("")){ // Try to retrieve the album art from Android if it was not found yet.
				if( pAlbumID < 0 && pSongID < 0 ){ mAlbumArtPath = ""; }
				else if( pAlbumID < 0 )
				{
					if(!pInternal){ mAlbumArtPath = "content://media/external/audio/media/" + pSongID + "/albumart"; }
					else{ mAlbumArtPath = "content://media/internal/audio/media/" + pSongID + "/albumart"; }
					
				}else{
					if(!pInternal){ mAlbumArtPath = "content://media/external/audio/albumart/" + pAlbumID; }
				    else{ mAlbumArtPath = "content://media/internal/audio/albumart/" + pAlbumID; }
	    		}
			}
		}catch(final Exception ex){ sendErrorBroadcast(ex.getMessage(), "retrieveAlbumArt"); }
	}
	
	/**
	 * Streams use the downloaded path without starting a download, so art appears once enough of
	 * the file is present.
	 */
	public void refreshAlbumArtwork()
	{
		try{
			if(mStreaming){ retrieveAlbumArtWithExtractor(Streaming.getStreamingFileNoDownload(mCurrentFile)); }
			else{ retrieveAlbumArtWithExtractor(mCurrentFile); }
		}catch(final Exception ex){ sendErrorBroadcast(ex.getMessage(), "refreshAlbumArtwork"); }
	}
	
	/**
	 * Sets mAlbumArtPath to the file path itself when the embedded art bytes decode as an image,
	 * so consumers read the art from the song file; otherwise the path keeps its earlier value.
	 */
	public void retrieveAlbumArtWithExtractor(final String pFilePath)
	{
		try{
			byte[] arrBitmap = SongTags.GetRawAlbumArt(pFilePath);
			if (arrBitmap != null) {
		        Options newOptions = new Options();
		        // Decoding only the bounds checks that the bytes form an image without allocating
		        // the bitmap; failed decoding leaves the width and height at -1.
		        newOptions.inJustDecodeBounds = true;
		        BitmapFactory.decodeByteArray(arrBitmap, 0, arrBitmap.length, newOptions);
		        // Exceptions are ignored so missing or unreadable art never stops tag loading.
		        if (newOptions.outWidth != -1 && newOptions.outHeight != -1) { mAlbumArtPath = pFilePath; }
		    }
		}catch(final Exception ex){}
	}
	
	/**
	 * Unloads and broadcasts SONG_NO_SONG so listeners clear the current song.
	 */
	public void unload(){ unload(false); }
	
	/**
	 * Releases both players, the timers and audio focus, and resets every playback field. Passing
	 * true suppresses the SONG_NO_SONG broadcast. Because mAppContext and mMediaPlayer end up
	 * null, later calls only return defaults and errors go to the log, so a new CurrentSong is
	 * needed for the next song.
	 */
	public void unload(final boolean pNoSongStateUpdate){
		try{
			// Cleared at the start and again in finally so Streaming stops calling into this song
			// even if the cleanup below throws.
			Streaming.setCurrentStreamingSong(null);
			synchronized(mLock){
				if(mAudioFocus != null){ mAudioFocus.abandonAudioFocus(); }
				// The visualizer is detached before the state changes, because unapplyVisualizer
				// only acts while the song counts as loaded.
				unapplyVisualizer();
				
				if(mBufferingTimer != null){
					mBufferingTimer.cancel();
					mBufferingTimer.purge();
					mBufferingTimer = null;
				}
				mState = SONG_NO_SONG;
				
				// The primary player is released and dropped; position and length queries then
				// return 0.
				if(mMediaPlayer != null){ mMediaPlayer.release(); }
				mMediaPlayer = null;
				
				if(mMediaPlayerSecondary != null){ mMediaPlayerSecondary.release(); }
				
				if(mRepeatTimer != null)
				{
					mRepeatTimer.cancel();
					mRepeatTimer.purge();
					mRepeatTimer = null;
				}
	
				mSelf = null;
				mRepeatTimer = null;
				mBufferingTimer = null;
				mSong = null;
				
				mState = SONG_NO_SONG;
				mArtistName = "";
				mAlbumName = "";
				mSongTitle = "";
				mAlbumArtPath = "";
				mRepeatSection = false;
				mRepeatSong = false;
				mPlayOnLoad = false;
				mRepeatAPos = REPEAT_A_NOT_SET;
				mRepeatBPos = REPEAT_B_NOT_SET;
				mStartSeek = 0;
				mStreaming = false;
				mBuffering = false;
				mBufferingStart = false;
				
				mStreamingLastPosition = 0;
				mStreamingLastDownloadAmount = 0;
				
				// The state broadcast goes out before the context is dropped, since the context is
				// needed to send it.
				if(mAppContext != null && !pNoSongStateUpdate){
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
					newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", SONG_NO_SONG);
					mAppContext.sendBroadcast(newIntent);
				}
				
				// From here sendErrorBroadcast and the broadcast helpers only log.
				mAppContext = null;
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Unload Current Song");
		} finally{
			Streaming.setCurrentStreamingSong(null);
		}
	}
	
	/**
	 * Updates the Song's stored path only when it equals pOriginalLocation; mCurrentFile and the
	 * prepared player keep the old path.
	 */
	public void ChangeSongFileLocation(String pOriginalLocation, String pNewLocation){
		synchronized(mLock){
			try{
				if(mSong != null && pOriginalLocation.equals(mSong.getPath())){
					mSong.mSongPath = pNewLocation;
				}
			}catch(final Exception ex){
				Log.e("NAP", ex.getMessage() + " Source: CurrentSong - ChangeSongFileLocation");
			}
		}
	}
	
	/**
	 * Scales the volume preference by the left balance percentage and divides by 100. For volume
	 * 80 and balance 50: 80 × 0.5 / 100 = 0.4. A balance of 0 or less gives 0, and a missing
	 * context or a failed preference read gives 1.
	 */
	public float getVolumeLeft(){
		float volumeLeft = 1;
		synchronized(mLock){
			int currentVolume = 100;
			int currentBalance = 100;
			try {
				if(mAppContext == null){ return 1; }
				currentVolume = NAPPreferences.getVolume(mAppContext);
				currentBalance = NAPPreferences.getBalanceLeft(mAppContext);
			}catch(final Exception ex){ return 1; }
			if(currentBalance > 0){ volumeLeft = ((((currentVolume) * ((float)currentBalance/100))/100)); }
			else{ volumeLeft = 0; }
		}
		return volumeLeft;
	}
	
	/**
	 * Same calculation as getVolumeLeft using the right balance preference.
	 */
	public float getVolumeRight(){
		float volumeRight = 1;
		synchronized(mLock){
			int currentVolume = 100;
			int currentBalance = 100;
			try {
				if(mAppContext == null){ return 1; }
				currentVolume = NAPPreferences.getVolume(mAppContext);
				currentBalance = NAPPreferences.getBalanceRight(mAppContext);
			}catch(final Exception ex){ return 1; }
			if(currentBalance > 0){ volumeRight = ((((currentVolume) * ((float)currentBalance/100))/100)); }
			else{ volumeRight = 0; }
		}
		return volumeRight;
	}
	
	/**
	 * Get the current volume
	 * @return - NAP volume
	 */
	public int getVolume(){
		// Reads the stored volume directly from shared preferences and clamps it to 0–100; 100 is
		// returned without a context or on failure.
		int volume = 100;
		synchronized(mLock){
			try{
				if(mAppContext == null){ return 100; }
				volume = mAppContext.getSharedPreferences("NAP_Preferences", 0).getInt("NAP_CURRENT_VOLUME", 100);
				
			}catch(final Exception ex){ return 100; }
		}
		
		if(volume < 0){ volume = 0; }
		if(volume > 100){ volume = 100; }
	
        return volume;
	}
	
	/**
	 * Adjust the Current Volume level over on the Current Song Object
	 */
	public void setVolume(){
		// Re-applies the balance-adjusted volumes to the current player after a preference change.
		synchronized(mLock){
			try{
				if(mMediaPlayer != null){ mMediaPlayer.setVolume(getVolumeLeft(), getVolumeRight()); }
			}catch(final Exception ex){
				Log.e("NAP", ex.getMessage() + " Source: CurrentSong - setVolume");
			}
	    }
	}
	
	/**
	 * Local files are not affected by Streaming's login wait.
	 */
	public boolean isWaitingForLogin(){
		if(mStreaming && Streaming.isWaitingForLogin()){ return true; } // Local files are never waiting for login
		else{ return false; }
	}
	
	/**
	 * A streaming error counts only for streams; mError counts for every song.
	 */
	public boolean hasError(){
		synchronized(mLock){
			if(mStreaming && mStreamingError){ return true; }
			if(mError){ return true; }
			else{ return false; }
		}
	}
	
	/**
	 * Local songs report false even if a buffering flag is left set.
	 */
	public boolean isBuffering(){
		synchronized(mLock){
			if(!mStreaming){ return false; }
			if(mBuffering || mBufferingStart){ return true; }
			else{ return false; }
		}
	}
	
	/**
	 * Check if a song has loaded
	 * @return true if loaded
	 */
	public boolean isLoaded()
	{
		synchronized(mLock){
			return isLoadedNoLock();
		}
	}
	
	/**
	 * Caller must hold mLock. BUFFERING, PAUSED, STOPPED and PLAYING all count as loaded once a
	 * player exists.
	 */
	private boolean isLoadedNoLock(){
		try {
			if(mMediaPlayer == null || mState == SONG_NOT_LOADED || mState == SONG_NO_SONG ){ return false; }
			else{ return true; }
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "isLoaded");
			return false;
		}
	}
	
	/**
	 * Check if song is loading
	 * @return true if currently loading, false if loaded
	 */
	public boolean isLoading(){
		// True only when a player exists and the state is SONG_NOT_LOADED; a song with no player
		// reports false.
		synchronized(mLock){
			try {
				if(mMediaPlayer == null){ return false; }
				if(mState == SONG_NOT_LOADED){ return true; }
			}catch(final Exception ex){
				sendErrorBroadcast(ex.getMessage(), "isLoading");
				return false;
			}
			return false;
	    }
	}
	
	/**
	 * Get the current song state
	 * @return the current song state
	 */
	public int getState()
	{
		// DO NOT use for determining if an action can take place, as it may not be thread safe, use isLoaded, isPlaying, etc instead
		return mState;
	}
	
	/**
	 * -1 when no song is set, for example after unload.
	 */
	public long getSongID(){
		synchronized(mLock){
			long id = -1;
			if(mSong != null){ id = mSong.getID(); }
			return id;
		}
	}
	
	public String getArtistName(){ return mArtistName; }
	
	public String getAlbumName(){ return mAlbumName; }
	
	public String getTitle(){ return mSongTitle; }
	
	public String getGenre(){ return mGenre; }
	
	public String getYear(){ return mYear; }
	
	/**
	 * Updates both this object's fields and the Song so edited tags survive a reload.
	 */
	public void setTags(String pArtistName, String pSongTitle, String pAlbumName, String pGenre, String pYear)
	{
		synchronized(mLock){
			mArtistName = pArtistName;
			mAlbumName = pAlbumName;
			mSongTitle = pSongTitle;
			mGenre = pGenre;
			mYear = pYear;
			
			if(mSong != null){ mSong.setTags(pArtistName, pSongTitle, pAlbumName, pGenre, pYear); }
		}
	}
	
	public String getFileName(){ 
		String fileName = "";
		synchronized(mLock){
			if(mSong != null){ fileName = mSong.getName(); }
		}
		return fileName;
	}
	
	public String getFilePath(){
		String filePath = "";
		synchronized(mLock){
			if(mSong != null){ filePath = mSong.getPath(); }
		}
		return filePath;
	}
	
	/**
	 * Streams return the path Streaming gives without starting a download; local songs return
	 * their stored path.
	 */
	public String getFilePathResolved(){
		String filePath = "";
		synchronized(mLock){
			if(mSong != null){
				if(mStreaming){
					filePath = Streaming.getStreamingFileNoDownload(mSong.getPath());
				}else{
					filePath = mSong.getPath();
				}
			}
		}
		return filePath;
	}
	
	public String getAlbumArtPath(){ return mAlbumArtPath; }
	
	/**
	 * Get Repeat Section Value
	 * @return true if repeat is on
	 */
	public boolean getRepeatSection() { return mRepeatSection; }
	
	/**
	 * Set Repeat Section Value
	 * @param pSection - Set to true for on
	 */
	public void setRepeatSection(final boolean pSection){
		// Turning section repeat off clears both points, and the timer is stopped or started to
		// match.
		synchronized(mLock){
			mRepeatSection = pSection;

			if(!mRepeatSection){
				mRepeatAPos = REPEAT_A_NOT_SET;
				mRepeatBPos = REPEAT_B_NOT_SET;
			}
			
			makeOrDestroyRepeatTimer();
		}
	}
	
	/**
	 * Get Repeat A Value
	 * @return true if repeat A is set
	 */
	public boolean getRepeatA(){
		// A point counts as set only while the song is loaded.
		synchronized(mLock){
			return isLoadedNoLock() && mRepeatAPos != REPEAT_A_NOT_SET;
		}
	}
	
	/**
	 * Get Repeat A Position
	 * @return position in milliseconds that repeat A is set to
	 */
	public int getRepeatAPosition()
	{
		synchronized(mLock){
			return mRepeatAPos;
		}
	}
	
	/**
	 * Set the Repeat A start point
	 */
	public void setRepeatA(){
		// A is taken from the current position; if that lies past B the two are swapped so A stays
		// below B. With B at 40000 and position 52000, A becomes 40000 and B 52000. Setting a
		// point turns off whole-song repeat.
		synchronized(mLock){
			if(isLoadedNoLock())
			{
				mRepeatSection = true;
				mRepeatSong = false;
				
				int tempPos = getPositionNoLock();
				if(mRepeatBPos != REPEAT_B_NOT_SET && tempPos > mRepeatBPos)
				{
					mRepeatAPos = mRepeatBPos;
					mRepeatBPos = tempPos;
				}
				else
				{
					mRepeatAPos = tempPos;
				}
				
				makeOrDestroyRepeatTimer();
			}
		}
	}
	
	/**
	 * Set the Repeat A start point
	 */
	public void setRepeatA(final int pPosition){
		// Unlike setRepeatA(), this applies without checking that the song is loaded, so a point
		// can be set before loading completes.
		synchronized(mLock){
			mRepeatSection = true;
			mRepeatSong = false;
			
			int tempPos = pPosition;
			if(mRepeatBPos != REPEAT_B_NOT_SET && tempPos > mRepeatBPos)
			{
				mRepeatAPos = mRepeatBPos;
				mRepeatBPos = tempPos;
			}else{
				mRepeatAPos = tempPos;
			}
			
			makeOrDestroyRepeatTimer();
		}
	}
	
	/**
	 * Unset the Repeat A start point
	 */
	public void unsetRepeatA() 
	{
		// Clears A and turns section repeat off while keeping B, so setting A again restores a
		// section.
		synchronized(mLock){
			if(isLoadedNoLock())
			{
				mRepeatSection = false;
				mRepeatAPos = REPEAT_A_NOT_SET;
				
				makeOrDestroyRepeatTimer();
			}
		}
	}
	
	/**
	 * Get Repeat B Value
	 * @return true if repeat B is set
	 */
	public boolean getRepeatB() { 
		// Like getRepeatA, B counts as set only while the song is loaded.
		synchronized(mLock){ return isLoadedNoLock() && mRepeatBPos != REPEAT_B_NOT_SET; }
	}
	
	/**
	 * Get Repeat B Position
	 * @return position in milliseconds that repeat B is set to
	 */
	public int getRepeatBPosition() 
	{ 
		synchronized(mLock){ return mRepeatBPos; }
	}
	
	/**
	 * Set the Repeat B start point
	 */
	public void setRepeatB(){
		// An unset A becomes 0 so the section starts at the beginning; a position before A swaps
		// the points. With A at 60000 and position 20000, A becomes 20000 and B 60000.
		synchronized(mLock){
			if(isLoadedNoLock()) 
			{
				mRepeatSection = true;
				mRepeatSong = false;
				
				int tempPos = getPositionNoLock();
				if(mRepeatAPos == REPEAT_A_NOT_SET){ mRepeatAPos = 0; } // If A is not set and B is being set, set A to 0
				if(tempPos < mRepeatAPos )
				{
					mRepeatBPos = mRepeatAPos;
					mRepeatAPos = tempPos;
				}
				else
				{
					mRepeatBPos = tempPos;
				}
				
				makeOrDestroyRepeatTimer();
			}
	    }
	}
	
	/**
	 * Set the Repeat B start point
	 * @param pPosition - position to set B repeat to, -1 to unset
	 */
	public void setRepeatB(final int pPosition){
		// -1 clears only B and leaves mRepeatSection as it was. With A still unset, a non-negative
		// position becomes B while A stays -1, and the repeat timer waits until A is set.
		synchronized(mLock){
			if(pPosition == REPEAT_B_NOT_SET){ mRepeatBPos = REPEAT_B_NOT_SET; }
			else
			{
				mRepeatSection = true;
				mRepeatSong = false;
				
				int tempPos = pPosition;
				if(tempPos < mRepeatAPos )
				{
					mRepeatBPos = mRepeatAPos;
					mRepeatAPos = tempPos;
				}
				else
				{
					mRepeatBPos = tempPos;
				}
			}
			
			makeOrDestroyRepeatTimer();
	    }
	}
	
	/**
	 * Unset the Repeat B start point
	 */
	public void unsetRepeatB(){ 
		synchronized(mLock){
			if(isLoadedNoLock())
			{
				mRepeatBPos = REPEAT_B_NOT_SET;
				
				makeOrDestroyRepeatTimer();
			}
		}
	}
	
	/**
	 * Get if entire song is repeating
	 * @return true if entire song is repeating
	 */
	public boolean getRepeatEntire() { return mRepeatSong; }
	
	/**
	 * Set if the entire song should be repeating
	 * @param pRepeat - true to set on
	 */
	public void setRepeatEntire(final boolean pRepeat){
		// Turning whole-song repeat on clears section repeat; turning it off leaves section
		// settings untouched. onCompletion consults this flag.
		synchronized(mLock){
			mRepeatSong = pRepeat;
			
			if(mRepeatSong)
			{
				mRepeatSection = false;
				mRepeatAPos = REPEAT_A_NOT_SET;
				mRepeatBPos = REPEAT_B_NOT_SET;
			}
			
			makeOrDestroyRepeatTimer();
		}
	}
	
	/**
	 * Check if song is playing or if it will be playing when it loads
	 * @return true if playing or will play after loading
	 */
	public boolean isPlayingOrWillPlay()
	{
		try{
			synchronized(mLock){
				// Besides the playing states, a song still loading reports true when it will start
				// once prepared: a start seek with mPlayOnLoad set, a fresh load with mStartSeek
				// at 0 unless a stream was told not to play after buffering, or a stream that is
				// preparing without that flag.
				if(mState == SONG_BUFFERING_PLAYING && !mError && !mStreamingError) {
					return true;
				}else if(!mError && !mStreamingError && mState == SONG_NOT_LOADED && ( ( mStartSeek > 0 && mPlayOnLoad ) || ( mStartSeek <= 0 && !(mStreaming && mBufferDontPlayAfter) ) || (mStreaming && mMediaPlayerPreparing && !mBufferDontPlayAfter) ) ){ 
					return true; 
				}else if(mState == SONG_BUFFERING || mState == SONG_PAUSED){ return false; }
				else if( mMediaPlayer == null || mState == SONG_NOT_LOADED || mState == SONG_NO_SONG ){ return false; }
				else{ 
					// In loaded states the song counts as playing while the player plays or a
					// buffering flag is set, unless a login wait or an error stops it.
					if( (!mMediaPlayer.isPlaying() && !mBufferingStart && !mBuffering) || Streaming.isWaitingForLogin() || mError || mStreamingError ){ return false; }
					else{ return true; } 
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - isPlayingOrWillPlay");
			return false;
		}
	}
	
	/**
	 * Check if song is playing
	 * @return true if playing
	 */
	public boolean isPlaying() 
	{
		try{
			synchronized(mLock){
				if(mState == SONG_BUFFERING_PLAYING && !mError && !mStreamingError) { return true; }
				else if(mState == SONG_BUFFERING || mState == SONG_PAUSED){ return false; }
				else if( mMediaPlayer == null || mState == SONG_NOT_LOADED || mState == SONG_NO_SONG ){ return false; }
				else{ 
					if( (!mMediaPlayer.isPlaying() && !mBufferingStart && !mBuffering) || Streaming.isWaitingForLogin() || mError || mStreamingError ){ return false; }
					else{ return true; } 
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - isPlaying");
			return false;
		}
	}
	
	/**
	 * Same rules as isPlaying without taking the lock; used by switchPlaying and the repeat timer,
	 * which already hold mLock.
	 */
	private boolean isPlayingNoLock() 
	{
		try{
			if(mState == SONG_BUFFERING_PLAYING && !mError && !mStreamingError) { return true; }
			else if(mState == SONG_BUFFERING || mState == SONG_PAUSED){ return false; }
			else if( mMediaPlayer == null || mState == SONG_NOT_LOADED || mState == SONG_NO_SONG ){ return false; }
			else{ 
				if( (!mMediaPlayer.isPlaying() && !mBufferingStart && !mBuffering) || Streaming.isWaitingForLogin() || mError || mStreamingError ){ return false; }
				else{ return true; } 
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - isPlayingNoLock");
			return false;
		}
	}
	
	/**
	 * Try to request audio focus for playback
	 * @return true if audio focus was granted
	 */
	public boolean requestAudioFocus(){
		// Reports granted when there is no focus wrapper or the request throws.
		boolean focusGranted = true;
		try {
			if(mAudioFocus != null){ focusGranted = mAudioFocus.requestAudioFocus(); }
		} catch (final Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "Current Song - requestAudioFocus");
		}
		return focusGranted;
	}
	
	/**
	 * Switch playing
	 */
	public void switchPlaying()
	{
		try
		{
			// The play or pause choice and the action run under one lock so another thread cannot
			// change state between them.
			synchronized(mLock){
				if(isPlayingNoLock())
				{
					pauseNoLock();
				}
				else
				{
					playNoLock();
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - switchPlaying");
		}
	}
	
	/**
	 * Start playing the song
	 */
	public void play()
	{
		try{
			synchronized(mLock){
				playNoLock();
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - play");
		}
	}
	
	/**
	 * Start playing the song
	 */
	private void playNoLock()
	{
		try{
			// Any pending login wait is cancelled before playing.
			Streaming.cancelWaitingForLogin();
			// HTTP songs are refused here as in initializeMediaPlayer.
			if(SongLoader.isHTTPSong(mCurrentFile)){
				mError = true;
				if(mAppContext != null){
					Intent errorIntent = new Intent();
					errorIntent.setAction("INTENT_FILTER_RECEIVE_PRO_REQUIRED_HTTP");
					mAppContext.sendBroadcast(errorIntent);
				}
			}else{
				// A focus refusal blocks playback only when the respect-audio-focus preference is
				// on; otherwise playback goes ahead without focus.
				if(mAudioFocus != null && !mAudioFocus.requestAudioFocus() && NAPPreferences.getRespectAudioFocus(mAppContext)){
					sendErrorBroadcast("Unable to play audio because audio focus could not be acquired.", "Play Error");
				}else{
					// The M4A workaround counters restart with each play request so earlier rapid
					// errors do not disable it.
					mPlayOnLoad = true;
					mTroubleBufferingM4AFastLoadingCount = 0;
					mTroubleBufferingM4ALastRunTime = 0;
					// A stream still loading is marked to play after buffering unless preparation
					// is underway; the buffer timer or onPrepared then starts it.
					if(mState == SONG_NOT_LOADED || mState == SONG_NO_SONG ){ 
						mPlayOnLoad = true;
						if(mStreaming){ mBufferDontPlayAfter = false; 
							if(!mMediaPlayerPreparing){
								mState = SONG_BUFFERING_PLAYING;
								if(!mBufferingStart){ mBufferingStart = true; }
							}
						}else if(!mMediaPlayerPreparing){
							// A local song not loaded and not preparing is reloaded from scratch;
							// getPosition returns 0 in SONG_NOT_LOADED, so mStartSeek becomes 0
							// and onPrepared starts from the beginning.
							mError = false;
							mBuffering = false;
							mBufferingStart = false;
							// getPosition takes mLock again, which Java allows because the thread
							// already holds it.
							mStartSeek = getPosition();
							mPlayOnLoad = true;
							mState = SONG_NOT_LOADED;
							if(mAudioFocus != null){ mAudioFocus.abandonAudioFocus(); }
							unapplyVisualizer();
							if(mMediaPlayer != null){ mMediaPlayer.release(); }
							mMediaPlayer = null;
							initializeMediaPlayer(mAppContext);
							return;
						}
					}
					else if(mState == SONG_BUFFERING){ 
						// Resuming during buffering only changes the state; in complete-download
						// mode the start buffering is turned into mid-song buffering so the timer
						// compares against the saved download amount.
						mState = SONG_BUFFERING_PLAYING; 
						mBufferDontPlayAfter = false;
						if(mStreaming && NAPPreferences.getCompleteDownloadBeforePlaying(mAppContext) && !mSong.isFLAC()){
							mBufferingStart = false;
							mBuffering = true;
							sendBufferingBroadcast(true);
						}
					}
					else if(mStreamingError || (mError && mStreaming)){
						// A stream in error is sent back through mid-song buffering instead of
						// restarting the player directly.
						mState = SONG_BUFFERING_PLAYING; 
						mBuffering = true;
						sendBufferingBroadcast(true);
					}else if(!mStreaming && mError){
						// A local song in error is reloaded at its position: mError is cleared
						// first so getPosition reads the player. An error at 90000 gives
						// mStartSeek 90000 and mPlayOnLoad true, so onPrepared seeks there and
						// starts.
						Log.i("NAP", "Reloading song after error...");
						// try to reload first
						mError = false;
						mBuffering = false;
						mBufferingStart = false;
						mStartSeek = getPosition();
						mPlayOnLoad = true;
						mState = SONG_NOT_LOADED;
						if(mAudioFocus != null){ mAudioFocus.abandonAudioFocus(); }
						unapplyVisualizer();
						if(mMediaPlayer != null){ mMediaPlayer.release(); }
						mMediaPlayer = null;
						initializeMediaPlayer(mAppContext);
						return;
					}else{
						// BUFFERING_PLAYING is left alone because buffering completion will start
						// it.
						if(mState != SONG_BUFFERING_PLAYING){
							if(mMediaPlayer != null){
								// A stopped player must be prepared again before it can start.
								if(mState == SONG_STOPPED){ mMediaPlayer.prepare(); }
								// A STOPPED player was prepared again just above, since
								// MediaPlayer cannot start from the stopped state.
								mMediaPlayer.start();
							}
							mState = SONG_PLAYING;
						}
					}
					// Error flags are cleared after any branch that did not return.
					mStreamingError = false;
					mError = false;
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - play");
		}
	}
	
	/**
	 * Pause the song
	 */
	public void pause()
	{
		try{
			synchronized(mLock){
				pauseNoLock();
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - pause");
		}
	}
	
	/**
	 * Pause the song
	 */
	private void pauseNoLock()
	{
		try{
			// Focus is given up on every pause, so the next play has to request it again.
			if(mAudioFocus != null){ mAudioFocus.abandonAudioFocus(); }
			// Clearing mPlayOnLoad makes a load in progress finish paused.
			mPlayOnLoad = false;
			// Only a playing song needs the player paused; other states change flags alone.
			if(mState == SONG_PLAYING){
				if(mMediaPlayer != null){ mMediaPlayer.pause(); }
				mState = SONG_PAUSED; 
			}else if(mState == SONG_BUFFERING_PLAYING){ 
				// A stream waiting to play keeps buffering but will stay paused once prepared.
				mState = SONG_BUFFERING;
				mBufferDontPlayAfter = true;
			}
			else if(mState != SONG_BUFFERING){ 
				// Loading, stopped or paused songs become SONG_PAUSED and will not start when
				// prepared.
				mState = SONG_PAUSED; 
				mBufferDontPlayAfter = true;
			}else{ mBufferDontPlayAfter = true; }
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - pause");
		}
	}
	
	/**
	 * Stop the song
	 */
	public void stop()
	{
		try{
			synchronized(mLock){
				// Stops only a playing player; playNoLock prepares a STOPPED player again before
				// starting it.
				if( mMediaPlayer != null && mMediaPlayer.isPlaying() )
		        {
		            mMediaPlayer.stop();
		            mState = SONG_STOPPED;
		        }
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - stop");
		}
	}
	
	/**
	 * Seek to position
	 * @param pPosition - position in milliseconds
	 */
	public void seek(final int pPosition)
	{
		try{
			synchronized(mLock){
				// Callers outside this class go through the lock; the repeat timer calls
				// seekNoLock directly.
				seekNoLock(pPosition);
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - seek");
		}
	}
	
	/**
	 * Seek to adjusted position relative to current pos
	 * @param pAmount - amount to adjust by positive/negative for forward/back
	 */
	public void seekAdjust(final int pAmount)
	{
		try{
			synchronized(mLock){
				// Adds pAmount to the position, clamps the result to 0 through the duration, and
				// disables section repeat when the target leaves the section.
				if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG ){
					int currentPos = mMediaPlayer.getCurrentPosition();
					currentPos += pAmount;
					
					// Make sure we don't go over
					if( currentPos < 0 ){ currentPos = 0; }
					if( currentPos > mMediaPlayer.getDuration() ){ currentPos = mMediaPlayer.getDuration(); }
					// Leaving the section turns repeat off and clears the crossed point. With A
					// 30000, B 45000 and position 40000, +10000 gives 50000, so B is cleared and A
					// kept.
					if( mRepeatSection && mRepeatBPos != REPEAT_B_NOT_SET && ( currentPos > mRepeatBPos || currentPos < mRepeatAPos ) ){
						mRepeatSection = false;
						if( currentPos < mRepeatAPos ){ mRepeatAPos = REPEAT_A_NOT_SET; }
						if( currentPos > mRepeatBPos ){ mRepeatBPos = REPEAT_B_NOT_SET; }
					}
					if( currentPos >= 0 && currentPos <= mMediaPlayer.getDuration() ){ mMediaPlayer.seekTo( currentPos ); }
					
					// A seek on a stream that is not fully downloaded may land beyond the data, so
					// onCompletion will treat the next completion as a stall to buffer.
					if(mStreaming && !mStreamingSongReloadedOnComplete){
						mSeekingWhileNotComplete = true;
					}else{
						mSeekingWhileNotComplete = false;
					}
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - seekAdjust");
		}
	}
	
	/**
	 * Seek to position not thread safe
	 * @param pPosition - position in milliseconds
	 */
	private void seekNoLock(final int pPosition)
	{
		try{
			// Seeking before the player is loaded does nothing, so repeat and start positions are
			// applied by onPrepared instead.
			if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG ){
				// A target outside the section turns section repeat off and clears the point that
				// was crossed.
				if( mRepeatSection && mRepeatBPos != REPEAT_B_NOT_SET && ( pPosition > mRepeatBPos || pPosition < mRepeatAPos ) ){
					mRepeatSection = false;
					if( pPosition < mRepeatAPos ){ mRepeatAPos = REPEAT_A_NOT_SET; }
					if( pPosition > mRepeatBPos ){ mRepeatBPos = REPEAT_B_NOT_SET; }
				}
				// Targets past the duration are ignored; negative targets seek to 0.
				if( pPosition >= 0 && pPosition <= mMediaPlayer.getDuration() ){ mMediaPlayer.seekTo( pPosition ); }
				else if( pPosition < 0 ){ mMediaPlayer.seekTo( 0 ); }
				
				if(mStreaming && !mStreamingSongReloadedOnComplete){
					mSeekingWhileNotComplete = true;
				}else{
					mSeekingWhileNotComplete = false;
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - seek");
		}
	}
	
	/**
	 * Get current song length
	 * @return length of song in milliseconds
	 */
	public int getLength(){
		// Returns 0 when not loaded, in error or start buffering.
		int length = 0;
		try{
			synchronized(mLock){
				length = getLengthNoLock();
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - getLength");
		}
		return length;
	}
	
	/**
	 * Get current song length not Thread safe
	 * @return length of song in milliseconds
	 */
	public int getLengthNoLock(){
		int length = 0;
		try{
			// Reads the duration only from a loaded player that is not in error or start
			// buffering; otherwise returns 0, and it may be called without the lock.
			if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG ){
				if(!mError && !mBufferingStart){ length = mMediaPlayer.getDuration(); }
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - getLength");
		}
		return length;
	}
	
	/**
	 * Get the current song position
	 * @return position of song in milliseconds
	 */
	public int getPosition()
	{
		// Takes the lock around getPositionNoLock; returns 0 on failure.
		int position = 0;
		try{
			synchronized(mLock){
				position = getPositionNoLock();
			}
		}catch(final Exception ex){ sendErrorBroadcast(ex.getMessage(), "Current Song - getPosition"); }
		return position;
	}
	
	/**
	 * Get the current song position
	 * @return position of song in milliseconds
	 */
	private int getPositionNoLock()
	{
		// Same conditions as getLengthNoLock; returns 0 while loading, in error or start
		// buffering.
		int position = 0;
		try{
			if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG ){
				if(!mError && !mBufferingStart){ position = mMediaPlayer.getCurrentPosition(); }
			}
		}catch(final Exception ex){ sendErrorBroadcast(ex.getMessage(), "Current Song - getPosition"); }
		return position;
	}
	
	/**
	 * Attaches or detaches the equalizer according to its enabled setting, but only while a player
	 * is loaded and usable.
	 */
	public void applyEqualizer(){
		try
		{
			synchronized(mLock){
				// Attaching audio effects needs a prepared player, so the same loaded, error-free
				// and not start-buffering check appears in the visualizer methods.
				if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG && !mError && !mBufferingStart ){
					if(Equalizer.isEnabled(mAppContext)){ Equalizer.applyEqualizer(mMediaPlayer); }
					else{ Equalizer.unapplyEqualizer(); }
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - applyEqualizer");
		}
	}
	
	/**
	 * Attaches the visualizer to the loaded player when supported, otherwise detaches it.
	 */
	public void applyVisualizer(){
		try
		{
			synchronized(mLock){
				if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG && !mError && !mBufferingStart ){
					if(VisualizerManager.isSupported()){ 
						VisualizerManager.applyVisualizer(mMediaPlayer);
					}
					else{ 
						VisualizerManager.unapplyVisualizer();
					}
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - applyVisualizer");
		}
	}
	
	/**
	 * Called from places that already hold mLock, which Java monitors allow to be taken again.
	 */
	public void unapplyVisualizer(){
		try
		{
			synchronized(mLock){
				if( mMediaPlayer != null && mState != SONG_NOT_LOADED && mState != SONG_NO_SONG && !mError && !mBufferingStart ){
					if(VisualizerManager.isSupported())
		        	{ VisualizerManager.unapplyVisualizer(); }
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - unapplyVisualizer");
		}
	}
	
	/**
	 * Broadcasts the message and source when a context exists; without one, for example after
	 * unload, it only logs.
	 */
	protected void sendErrorBroadcast(String pMessage, String pSource){
		try{
			if(mAppContext != null)
			{
				Intent errorIntent = new Intent();
				errorIntent.setAction("NAP_RECEIVE_ERROR_MESSAGE");
				errorIntent.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pMessage);
				errorIntent.putExtra("RECEIVE_ERROR_SOURCE", pSource);
				mAppContext.sendBroadcast(errorIntent);
			}
			else
			{
				Log.e("NAP", pMessage + " Source: " + pSource);
			}
		}catch(final Exception ex){
			Log.e("NAP", ex.getMessage() + "Source: " + pSource);
		}
	}
	
	/**
	 * Besides the buffering broadcast, starts PlayerManager with UPDATE_NOTIFICATION so the player
	 * notification shows the new state.
	 */
	protected void sendBufferingBroadcast(Boolean pBuffering){
		try{
			if(mAppContext != null)
			{
				Intent bufferingIntent = new Intent();
				bufferingIntent.setAction("NAP_RECEIVE_BUFFERING_MESSAGE");
				bufferingIntent.putExtra("SONG_BUFFERING", pBuffering);
				mAppContext.sendBroadcast(bufferingIntent);
				
				// Update Player Now
				Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
				preparedIntent.setAction("UPDATE_NOTIFICATION");
				mAppContext.startService(preparedIntent);
			}
			else
			{
				Log.e("NAP", "Missing Context in Current Song sendBufferingBroadcast");
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - sendBufferingBroadcast");
		}
	}
	
	/**
	 * Uses the buffering action but carries the streaming and download-complete flags instead of a
	 * buffering flag.
	 */
	protected void sendStreamingStatusBroadcast(){
		try{
			if(mAppContext != null)
			{
				Intent bufferingIntent = new Intent();
				bufferingIntent.setAction("NAP_RECEIVE_BUFFERING_MESSAGE");
				bufferingIntent.putExtra("SONG_IS_STREAMING_SONG", mStreaming);
				bufferingIntent.putExtra("SONG_STREAMING_DOWNLOAD_COMPLETE", mStreamingSongReloadedOnComplete);
				mAppContext.sendBroadcast(bufferingIntent);
			}
			else
			{
				Log.e("NAP", "Missing Context in Current Song sendStreamingStatusBroadcast");
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "Current Song - sendStreamingStatusBroadcast");
		}
	}
	
	/** Method called by the MediaPlayer Object when an error occurs. */
	public boolean onError(final MediaPlayer pPlayer, final int pError, final int pExtra)
	{
		// Returns true in every path so MediaPlayer treats the error as handled and does not go on
		// to call onCompletion.
		try
		{
			synchronized(mLock){
				// Any error ends a preparation, so a play request can start a new load.
				mMediaPlayerPreparing = false;
				
				// Work around errors on partially downloaded M4A, OGG and FLAC streams by buffering again.
				if(mStreaming && mSong != null && (mSong.isM4A() || mSong.isOGG() || mSong.isFLAC()) && !mStreamingSongReloadedOnComplete && ( pExtra == MediaPlayer.MEDIA_ERROR_IO || ( pError == -38 && pExtra == 0 )  )){
					// Runs that arrive within 1200 ms of the last one are counted. The first run
					// compares against a stored time of 0 and is not counted; after nine rapid
					// repeats this branch is skipped and the error is handled below.
					if(mTroubleBufferingM4AFastLoadingCount <= 8){
						Log.i("NAP", "Using Streaming Buffer as Error Workaround.");
						sendBufferingBroadcast(true);
					
						mStreamingLastPosition = mMediaPlayer.getCurrentPosition();
						mStreamingLastDownloadAmount = Streaming.getDownloadedAmount(mCurrentFile);
						
						if(mState == SONG_PLAYING || mState == SONG_BUFFERING_PLAYING){ 
							mPlayOnLoad = true; 
							mBufferDontPlayAfter = false;
							mState = SONG_BUFFERING_PLAYING;
						} else{ 
							mPlayOnLoad = false; 
							mBufferDontPlayAfter = true;
							mState = SONG_NOT_LOADED;
						}
						if(mTroubleBufferingM4ALastRunTime == 0){ mBufferingStart = true; }
						else{ mBuffering = true; }
						if( (new Date()).getTime() - mTroubleBufferingM4ALastRunTime < 1200 ){
							mTroubleBufferingM4AFastLoadingCount++;
						}
						mTroubleBufferingM4ALastRunTime = (new Date()).getTime();
						
						return true;
					}
				}else if(mStreaming && mSong != null && (mSong.isM4A() || mSong.isOGG() || mSong.isFLAC()) && pError == 1 && pExtra == 31 ){
					return true;
				}
				
				// A stream error is absorbed once when playback got past 100 ms of an incomplete
				// download, or when the download is complete and more than 600 ms remain; only
				// mSkipOnce is set.
				if( (mStreaming && pError != MediaPlayer.MEDIA_ERROR_SERVER_DIED && mMediaPlayer.getCurrentPosition() > 100 && !mSkipOnce && !Streaming.isDownloadComplete(mCurrentFile))
				|| (mStreaming && !mSkipOnce && pError != MediaPlayer.MEDIA_ERROR_SERVER_DIED && Streaming.isDownloadComplete(mCurrentFile) && mMediaPlayer.getCurrentPosition() + 600 < getLengthNoLock()) ){
					mSkipOnce = true;
				}else if(mStreaming && pError != MediaPlayer.MEDIA_ERROR_SERVER_DIED && !mSkipOnce && mState == SONG_NOT_LOADED){
					mSkipOnce = true;
					mUseMaxBufferSizeForStart = true;
					mBufferingStart = true;
				}
				else{
					// The general path marks the error and pauses. Messages go out only when no
					// error was already flagged, so repeated callbacks produce a single report.
					boolean mOriginalErrorFlag = mError;
					mError = true;
					int originalState = mState;
					mState = SONG_PAUSED;
					// A missing local file gets its own message and returns before the state
					// broadcast.
					if(!mStreaming){
						final File currentFile = new File(mCurrentFile);
						if( !currentFile.exists() ){
							sendErrorBroadcast("This song no longer exists at the specified file path.", "");
							return true;
						}
					}
					if(pError == MediaPlayer.MEDIA_ERROR_UNKNOWN){
						if(!mOriginalErrorFlag){ sendErrorBroadcast("The Media Player encountered an unknown error.", ""); }
					}
					else if(pError == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
					{
						// After a media-server-died error the player is rebuilt once: streams
						// resume through mStreamingLastPosition, local songs through mStartSeek,
						// and play-after follows the state before the error.
						if(!mReloadOnceOnMediaServerDied && mAppContext != null)
						{
							// try to reload the media player first
							mError = false;
							mBuffering = false;
							mBufferingStart = false;
							if(mStreaming){
								mStreamingLastPosition = mMediaPlayer.getCurrentPosition();
								mStreamingLastDownloadAmount = Streaming.getDownloadedAmount(mCurrentFile);
							}else{
								mStartSeek = mMediaPlayer.getCurrentPosition();
							}
							if(originalState == SONG_PLAYING || originalState == SONG_BUFFERING_PLAYING){ 
								mPlayOnLoad = true; 
								mBufferDontPlayAfter = false;
								if(mStreaming){ mState = SONG_BUFFERING_PLAYING; }
							}
							else{ 
								mPlayOnLoad = false; 
								mBufferDontPlayAfter = true;
								mState = SONG_NOT_LOADED;
							}
							if(mAudioFocus != null){ mAudioFocus.abandonAudioFocus(); }
							unapplyVisualizer();
							if(mMediaPlayer != null){ mMediaPlayer.release(); }
							mMediaPlayer = null;
							mReloadOnceOnMediaServerDied = true;
							initializeMediaPlayer(mAppContext);
						}
						// Set again outside the reload so a second server-died error only reports.
						mReloadOnceOnMediaServerDied = true;
						if(!mOriginalErrorFlag){ sendErrorBroadcast("The Media Server died.", ""); }
					}else if(pError == 800)
					{
						if(!mOriginalErrorFlag){ sendErrorBroadcast("This file contains bad interleaving.", ""); }
					}
					else if(pError == 801 )
					{
						// The branch that reports the file as not seekable also drops section
						// repeat and turns off streaming seek.
						mRepeatSection = false;
						mRepeatAPos = REPEAT_A_NOT_SET;
						mRepeatBPos = REPEAT_B_NOT_SET;
						mStreamingSeekEnabled = false;
						if(!mOriginalErrorFlag){ sendErrorBroadcast("This file is not seekable.", ""); }
					}
					else if(pExtra == MediaPlayer.MEDIA_ERROR_IO)
					{
						if(!mOriginalErrorFlag){ sendErrorBroadcast("The Media Player encountered an IO error.", ""); }
					}
					else if(pExtra == MediaPlayer.MEDIA_ERROR_MALFORMED)
					{
						if(!mOriginalErrorFlag){ sendErrorBroadcast("The Media Player encountered an incorrectly encoded bitstream.", ""); }
					}
					else if(pExtra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
					{
						if(!mOriginalErrorFlag){ sendErrorBroadcast("The Media Player timed out trying to play the file.", ""); }
					}
					else if(pExtra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
					{
						if(!mOriginalErrorFlag){ sendErrorBroadcast("Unsupported file type.", ""); }
					}
					else
					{
						if(!mOriginalErrorFlag){ sendErrorBroadcast("The Media Player encountered an unknown error.", ""); }
					}
					
					// Broadcasts the new state and asks PlayerManager to refresh its notification.
					if(mAppContext != null)
					{
						// Notify the Current Song Error
						Intent newIntent = new Intent();
						newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
						newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);
						mAppContext.sendBroadcast(newIntent);
						
						// Update Player Now
						Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
						preparedIntent.setAction("UPDATE_NOTIFICATION");
						mAppContext.startService(preparedIntent);
					}
					else
					{
						Log.e("NAP", "Missing Context in Curreng Song onError");
					}
				}
			}
		}catch(Exception ex){
			// A failure inside the handler still marks the error and sends the state and
			// notification updates.
			synchronized(mLock){ mError = true; }
			if(ex != null){ sendErrorBroadcast(ex.getMessage(), "Current Song - onError"); }
			else{ sendErrorBroadcast("Error", "Current Song - onError"); }
			
			if(mAppContext != null)
			{
				// Notify the Current Song Error
				Intent newIntent = new Intent();
				newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
				newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);
				mAppContext.sendBroadcast(newIntent);
				
				// Update Player Now
				Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
				preparedIntent.setAction("UPDATE_NOTIFICATION");
				mAppContext.startService(preparedIntent);
			}
			else
			{
				Log.e("NAP", "Missing Context in Curreng Song onError");
			}
		}
        // Handled, so no completion callback follows.
        return true;
    }
	
	/**
	 * Plays the bundled error_beep.mp3 asset on a separate player that releases itself when
	 * playback completes.
	 */
	private void playErrorSound(){
		if(mAppContext != null)
		{
			try{
				AssetManager manager = mAppContext.getAssets();
				AssetFileDescriptor errorSound = manager.openFd("error_beep.mp3");	
				MediaPlayer errorSoundFX = new MediaPlayer();
				errorSoundFX.setOnCompletionListener(new OnCompletionListener(){
					public void onCompletion(final MediaPlayer pPlayer){
						if(pPlayer != null){ pPlayer.release(); }
					}
				});
				errorSoundFX.setAudioStreamType(AudioManager.STREAM_MUSIC);
				errorSoundFX.setDataSource(errorSound.getFileDescriptor(), errorSound.getStartOffset(), errorSound.getLength());
				errorSoundFX.prepare();
				errorSoundFX.setLooping(false);
				// getVolume returns an int from 0 to 100 and it is passed here as both channel
				// volumes.
				errorSoundFX.setVolume(getVolume(), getVolume());
				errorSoundFX.start();
			}catch(Exception ex){
				Log.e("NAP", "Error SoundFX failed to load: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Called with a network path and download amount; acts only when the path is this song's, the
	 * song is a non-FLAC stream, and nothing is buffering or in error. A loaded song not yet
	 * reloaded gets a secondary player on the complete file; otherwise only seeking, tags and the
	 * notification are refreshed.
	 */
	public void reloadOnStreamingDownloadComplete(final String pNetworkPath, final long pDownloadAmount){
		Log.i("NAP", "Requested Song Reload on Download Complete.");
		try
		{
			synchronized(mLock){
				if(mStreaming && !mStreamingError &&!mError && !mBufferingStart && !mBuffering && mSong != null && mMediaPlayer != null && pNetworkPath.equals(mCurrentFile) && (mSong == null || !mSong.isFLAC())){
					// A song that is not loaded, or was already reloaded, skips the double-buffer
					// swap.
					if(mState != SONG_NOT_LOADED && !mStreamingSongReloadedOnComplete){
						Log.i("NAP", "Setting Song Reload on Download Complete...");
						// The secondary player gets the same wake lock, stream type and volume as
						// the primary before preparing.
						mMediaPlayerSecondary = new MediaPlayer();
						mMediaPlayerSecondary.setWakeMode( mAppContext, PowerManager.PARTIAL_WAKE_LOCK);
						mMediaPlayerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayerSecondary.setVolume(getVolumeLeft(), getVolumeRight());
						mMediaPlayerSecondary.setOnPreparedListener(new OnPreparedListener(){
							// Runs when the secondary player is prepared, which may be long after
							// the request, so the conditions are checked again under mLock before
							// swapping.
							public void onPrepared(final MediaPlayer pPlayer){
								synchronized(mLock){
									try{
										if(mMediaPlayerSecondary != null){
											if(mMediaPlayer != null && mAppContext != null && mStreaming && !mStreamingSongReloadedOnComplete && !mBufferingStart && !mBuffering && !mMediaPlayerPreparing && mState != SONG_BUFFERING && mState != SONG_BUFFERING_PLAYING && mState != SONG_NOT_LOADED && !mStreamingSongReloadedOnComplete){
												// Listeners are pointed at this object so the new
												// player's later callbacks reach the main handlers.
												mMediaPlayerSecondary.setOnCompletionListener(CurrentSong.this);
												mMediaPlayerSecondary.setOnPreparedListener(CurrentSong.this);
												mMediaPlayerSecondary.setVolume(getVolumeLeft(), getVolumeRight());
												// The old player is kept so it can be released after
												// the swap.
												MediaPlayer temp = mMediaPlayer;
												int currentPos = mMediaPlayer.getCurrentPosition();
												mMediaPlayerSecondary.seekTo(currentPos);
												// The swap happens only if the secondary player
												// reports exactly the old position after seeking;
												// otherwise it is discarded and the old player keeps
												// playing.
												if(mMediaPlayerSecondary.getCurrentPosition() == currentPos){
													mMediaPlayerSecondary.setOnErrorListener(CurrentSong.this);
													unapplyVisualizer();
													if(VisualizerManager.isSupported() && (NAPPreferences.getShowVisualizer(mAppContext) || NAPPreferences.getShowingVisualizerActivity(mAppContext)) )
										        	{ VisualizerManager.applyVisualizer(mMediaPlayerSecondary); }
													// A paused song is swapped without starting, so it
													// stays paused on the new player.
													if(mState != SONG_PAUSED){
														if(mMediaPlayer.isPlaying()){
															mMediaPlayer.pause();
															// After pausing the old player, the secondary is
															// seeked again to cover the time played since the
															// first seek.
															mMediaPlayerSecondary.seekTo(mMediaPlayer.getCurrentPosition());
														}
														if(Equalizer.isEnabled(mAppContext))
														{ Equalizer.applyEqualizer(mMediaPlayerSecondary); }
														mMediaPlayerSecondary.start();
													}else{ 
														if(Equalizer.isEnabled(mAppContext))
														{ Equalizer.applyEqualizer(mMediaPlayerSecondary); }
													}
													Log.i("NAP", "Swapping Media Players for Reload on Download Completion.");
													// From here the complete file is playing, so
													// completion means the real end and the buffer timer
													// is no longer needed.
													mMediaPlayer = mMediaPlayerSecondary;
													mDidSwapMediaPlayerForReload = true;
													mStreamingError = false;
													mError = false;
													mSkipOnce = false;
													mStreamingSongReloadedOnComplete = true;
													mStreamingSeekEnabled = true;
													mSeekingWhileNotComplete = false;
													// The old player is released; if its completion
													// still arrives, onCompletion ignores it by
													// comparing hash codes.
													temp.release();
													mMediaPlayerSecondary = null;
													destroyBufferTimer();
													if(mSong != null && mAppContext != null){
														mSong.populateAndSetStreamingTags(mAppContext);
														mSongTitle = mSong.getTitle();
														mArtistName = mSong.getArtistName();
														mAlbumName = mSong.getAlbumName();
														mGenre = mSong.getGenre();
														mYear = mSong.getYear();
														retrieveAlbumArtWithExtractor(Streaming.getStreamingFileNoDownload(mCurrentFile));
													}
													if(mAppContext != null)
													{
														// Update Player Now
														Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
														preparedIntent.setAction("SONG_PREPARED");
														mAppContext.startService(preparedIntent);
													}
													sendStreamingStatusBroadcast();
												}else{
													// The position check failed, so the old player stays
													// in use.
													mMediaPlayerSecondary.release();
													mMediaPlayerSecondary = null;
												}
											}else{
												// Conditions changed during preparation, so the
												// secondary is dropped but tags and the notification
												// are still refreshed from the complete file.
												mMediaPlayerSecondary.release();
												mMediaPlayerSecondary = null;
												if(mSong != null && mAppContext != null){
													mSong.populateAndSetStreamingTags(mAppContext);
													mSongTitle = mSong.getTitle();
													mArtistName = mSong.getArtistName();
													mAlbumName = mSong.getAlbumName();
													mGenre = mSong.getGenre();
													mYear = mSong.getYear();
													retrieveAlbumArtWithExtractor(Streaming.getStreamingFileNoDownload(mCurrentFile));
												}
												if(mAppContext != null)
												{
													// Update Player Now
													Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
													preparedIntent.setAction("SONG_PREPARED");
													mAppContext.startService(preparedIntent);
												}
											}
										}
									}catch(final Exception ex){
										sendErrorBroadcast(ex.getMessage(), "onPrepared - Double Buffer");
									}
								}
							}
						});		
						// A failing secondary player is released and the primary keeps playing.
						mMediaPlayerSecondary.setOnErrorListener(new OnErrorListener(){
							public boolean onError(MediaPlayer pPlayer, int pError, int pExtra){
								synchronized(mLock){
									if(mMediaPlayerSecondary != null){
										mMediaPlayerSecondary.release();
										mMediaPlayerSecondary = null;
									}
								}
								// Returning false lets MediaPlayer call its completion listener,
								// which at this point is not this object.
								return false;
							}
						});
						// The secondary reads the path Streaming returns for the completed
						// download.
						String currentFileLocal = mCurrentFile;
						if(mStreaming){
							currentFileLocal = Streaming.getStreamingFile(mCurrentFile, false);
						}	
						try {
							mMediaPlayerSecondary.setDataSource( currentFileLocal );
							mMediaPlayerSecondary.prepareAsync();
						} catch (final Exception e) {
							mStreamingError = true;
							final File newFile = new File(currentFileLocal);
							if( !newFile.exists() ){ sendErrorBroadcast("File not found.", ""); }
							else if( newFile.length() < BAD_FILE_SIZE ){ sendErrorBroadcast("File exists but it's incomplete or corrupt.", ""); }
							else{ sendErrorBroadcast("Unable to load the current file. It may be incompatible or corrupt.", "Current Song Buffering Error."); }
						}
					}
					else{
						// Without a swap the song keeps its player, but seeking is enabled because
						// the full file is present.
						mStreamingSeekEnabled = true;
						if(mSong != null && mAppContext != null){
							mSong.populateAndSetStreamingTags(mAppContext);
							mSongTitle = mSong.getTitle();
							mArtistName = mSong.getArtistName();
							mAlbumName = mSong.getAlbumName();
							mGenre = mSong.getGenre();
							mYear = mSong.getYear();
							retrieveAlbumArtWithExtractor(Streaming.getStreamingFileNoDownload(mCurrentFile));
						}
						if(mAppContext != null)
						{
							// Update Player Now
							Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
							preparedIntent.setAction("SONG_PREPARED");
							mAppContext.startService(preparedIntent);
						}
					}
				}
			}
		}catch(final Exception ex){ sendErrorBroadcast(ex.getMessage(), "CurrentSong - reloadOnStreamingDownloadComplete"); }
	}
	
	public void onStreamingError(){ 
		// The flag is set before taking the lock, so isPlaying and hasError can see it at once.
		mStreamingError = true; 
		synchronized(mLock){
			mBufferingStart = false;
			mBuffering = false;
			// A preparation in progress is told to stay paused; a loaded song becomes SONG_PAUSED.
			if(mState != SONG_NOT_LOADED && mMediaPlayerPreparing){
				mBufferDontPlayAfter = true;
			}else if(mState != SONG_NOT_LOADED){
				mState = SONG_PAUSED;
			}
			if( mMediaPlayer != null && mMediaPlayer.isPlaying() ){
				mMediaPlayer.pause();
			}
		}
		// Broadcasts and service starts happen outside the lock.
		sendBufferingBroadcast(false);
		if(mAppContext != null)
		{
			// Update Player Now
			Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
			preparedIntent.setAction("UPDATE_NOTIFICATION");
			mAppContext.startService(preparedIntent);
			// Update current song status
			Intent newIntent = new Intent();
			newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
			newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);
			mAppContext.sendBroadcast(newIntent);
		}
	}
	
	/**
	 * Refreshes the notification and state; if the login wait has ended, the file is requested
	 * from Streaming again.
	 */
	public void onWaitingForLogin(){ 
		if(mAppContext != null)
		{
			// Update Player Now
			Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
			preparedIntent.setAction("UPDATE_NOTIFICATION");
			mAppContext.startService(preparedIntent);
			
			// Update current song status
			Intent newIntent = new Intent();
			newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
			newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);
			mAppContext.sendBroadcast(newIntent);
			
			if(mStreaming && !Streaming.isWaitingForLogin()){ Streaming.getStreamingFile(mCurrentFile, false); } // reprompt
		}
	}
	
	/**
	 * Only network M4A streams depend on mStreamingSeekEnabled; other songs report true, including
	 * when the check fails.
	 */
	public boolean isSeekEnabled(){
		
		boolean streamingSeek = true;
		
		try{
			synchronized(mLock){
				if(mStreaming && mSong.isNetworkSong() && mSong.isM4A()) {
					streamingSeek = mStreamingSeekEnabled;
				}else if(mStreaming && mSong.isNetworkSong()){
					streamingSeek = true;
				}
			}
		}catch(final Exception ex){
			// A stream with no Song set throws above and the method then reports true.
			sendErrorBroadcast(ex.getMessage(), "isSeekEnabled");
		}
		
		return streamingSeek; 
	}
	
	/**
	 * Sends position, maximum and seek permission only when a length is known.
	 */
	public void onUpdateSongProgress(){
		try{
			synchronized(mLock){
				int currentLength = getLengthNoLock();
				if(currentLength > 0)
				{
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_PROGRESS");
					// When the position runs past the reported duration, the maximum is raised to
					// match: length 180000 with position 180400 sends 180400 as the maximum.
					int currentPosition = getPositionNoLock();
					// Time stamps are out of synch so update maximum length
					if(currentPosition > currentLength){ currentLength = currentPosition; }
					newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_PROGRESS", currentPosition);
					newIntent.putExtra("RECEIVE_CURRENT_SONG_PROGRESS_MAX", currentLength);
					if(mStreaming){
						newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", mStreamingSeekEnabled);
					}
					else{
						newIntent.putExtra("RECEIVE_CURRENT_SEEK_ENABLED", true);
					}
				
					if(mAppContext != null){ mAppContext.sendBroadcast(newIntent); }
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "onUpdateSongProgress");
		}
	}
	
	/** Method called by the MediaPlayer Object once initializing is complete. */
	public void onPrepared(final MediaPlayer pPlayer) 
	{
		// Picks the start behaviour in order: resume a stream at mStreamingLastPosition, seek to
		// mStartSeek, stay paused for a stream told not to play after buffering, or start. Audio
		// focus refusal with the respect preference leaves the song paused with an error message.
		try{
			synchronized(mLock){
				// A missing primary player is replaced by the one that just prepared.
				if(mMediaPlayer == null)
				{
					mMediaPlayer = pPlayer;
					Log.e("NAP", "Media Player Missing - using on Prepared.");
				}
				// A successful preparation clears all error flags and the retry allowance.
				mStreamingError = false;
				mError = false;
				mSkipOnce = false;
				
				mMediaPlayerPreparing = false;
				
				sendBufferingBroadcast(false);
				
				// Effects are attached here because they need a prepared player.
				if(Equalizer.isEnabled(mAppContext))
				{ Equalizer.applyEqualizer(mMediaPlayer); }
				if(VisualizerManager.isSupported() && (NAPPreferences.getShowVisualizer(mAppContext) || NAPPreferences.getShowingVisualizerActivity(mAppContext)) )
	        	{ VisualizerManager.applyVisualizer(mMediaPlayer); }
				
				// A saved position beyond the duration is ignored and falls through to the later
				// branches.
				if(mStreaming && mStreamingLastPosition > 0 && mStreamingLastPosition <= mMediaPlayer.getDuration()){
					mMediaPlayer.seekTo(mStreamingLastPosition);
					mStreamingLastPosition = 0;
					// mBufferDontPlayAfter decides between starting and staying paused, and it is
					// cleared in each case so the next buffering starts fresh.
					if(!mBufferDontPlayAfter){
						if(mAudioFocus != null && !mAudioFocus.requestAudioFocus() && NAPPreferences.getRespectAudioFocus(mAppContext)){
							mState = SONG_PAUSED;
							mBufferDontPlayAfter = false;
							mPlayOnLoad = false;
							sendErrorBroadcast("Unable to play audio because audio focus could not be acquired.", "Play Error");
						}else{
							mMediaPlayer.start();
							mState = SONG_PLAYING;
							mBufferDontPlayAfter = false;
							mPlayOnLoad = false;
						}
					}
					else{
						mState = SONG_PAUSED;
						mBufferDontPlayAfter = false;
						mPlayOnLoad = false;
					}
				}else if(mStartSeek > 0){
					// A start position at or past the duration leaves the song paused without
					// seeking.
					if(mStartSeek < mMediaPlayer.getDuration()){
						mMediaPlayer.seekTo(mStartSeek);
						// Reset to 1 so a later re-preparation still takes this branch but does
						// not jump back to the old position.
						mStartSeek = 1;
						if(mPlayOnLoad){
							mPlayOnLoad = false;
							if(mAudioFocus != null && !mAudioFocus.requestAudioFocus() && NAPPreferences.getRespectAudioFocus(mAppContext)){
								mState = SONG_PAUSED;
								sendErrorBroadcast("Unable to play audio because audio focus could not be acquired.", "Play Error");
							}else{
								mMediaPlayer.start();
								mState = SONG_PLAYING;
							}
						}else{ 
							mState = SONG_PAUSED; 
						}
					}else{ 
						mState = SONG_PAUSED; 
					}
				}else if(mStreaming && (!mStreaming || mBufferDontPlayAfter)){
					mState = SONG_PAUSED;
				}else{
					// A fresh load starts here and sets mStartSeek to 1 so later preparations take
					// the seek branch.
					mStartSeek = 1; // Done initializing, don't try to start again here.
					mPlayOnLoad = false;
					if(mAudioFocus != null && !mAudioFocus.requestAudioFocus() && NAPPreferences.getRespectAudioFocus(mAppContext)){
						mState = SONG_PAUSED;
						sendErrorBroadcast("Unable to play audio because audio focus could not be acquired.", "Play Error");
					}else{
						mMediaPlayer.start();
						mState = SONG_PLAYING;
					}
				}
				
				// Once the complete file is in use, stalls can no longer happen, so the buffer
				// timer is stopped.
				if(mStreamingSongReloadedOnComplete){
					destroyBufferTimer();
				}
			}
			
			// Notifications go out after the lock is released; a seek on a partial stream skips
			// them so the UI does not treat a re-preparation as a new song.
			if(!mStreaming || ( mStreaming && !mSeekingWhileNotComplete) ){
				if(mAppContext != null)
				{
					// Update Player Now
					Intent preparedIntent = new Intent(mAppContext, PlayerManager.class);
					preparedIntent.setAction("SONG_PREPARED");
					mAppContext.startService(preparedIntent);
					
					// Notify the Current Song Prepared
					Intent newIntent = new Intent();
					newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
					newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", mState);
					mAppContext.sendBroadcast(newIntent);
					
				}
				else
				{
					Log.e("NAP", "Missing Context in onPrepared Current Song.");
				}
			}
			// Progress, the repeat timer and the streaming status are refreshed after every
			// preparation.
			onUpdateSongProgress();
			makeOrDestroyRepeatTimer();
			sendStreamingStatusBroadcast();
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "CurrentSong - onPrepared");
		}
	}
	
	/**
	 * Method called by the MediaPlayer once complete
	 */
	public void onCompletion(final MediaPlayer pPlayer)
	{
		try{
			synchronized(mLock){
				// Local songs always pass this filter. Stream completions are ignored while a
				// preparation is running, while buffering after the full reload, and when, after a
				// swap, they come from a player other than mMediaPlayer.
				if( (!mStreaming || (mStreaming && !mBuffering) || (mStreaming && !mStreamingSongReloadedOnComplete)) && (!mStreaming || (mStreaming && !mStreamingSongReloadedOnComplete) || (mStreaming && !mDidSwapMediaPlayerForReload) || (mStreaming && pPlayer.hashCode() == mMediaPlayer.hashCode()))  && (!mStreaming || (mStreaming && !mMediaPlayerPreparing)) ){
					// On a stream not yet fully downloaded, completion means playback ran out of
					// data: the position and download amount are saved for the resume.
					if(mStreaming && !mStreamingSongReloadedOnComplete){
						sendBufferingBroadcast(true);
						mStreamingLastPosition = mMediaPlayer.getCurrentPosition();
						mStreamingLastDownloadAmount = Streaming.getDownloadedAmount(mCurrentFile);
						Log.i("NAP", "Buffering. Current Download Progress: " + mStreamingLastDownloadAmount);
						// After a seek on a partial stream, only mBuffering is set and the timer
						// waits for data; otherwise the player is re-prepared at once, keeping the
						// playing or paused intent in the state.
						if(mSeekingWhileNotComplete){ mBuffering = true; }
						else{ 
							if(mState == SONG_PLAYING){ mState = SONG_BUFFERING_PLAYING; }
							else{ mState = SONG_BUFFERING; }
							performBufferingNoLock();
						}
					}else if(mRepeatSong){
						// Reset the current song
						if(mSong != null && mSong.isMID()){
							// MIDI songs are repeated by building a new player and preparing it;
							// since mStartSeek is at least 1 after the first preparation,
							// mPlayOnLoad set here makes onPrepared start it.
							String currentFileLocal = mCurrentFile;
							try {
								mState = SONG_BUFFERING_PLAYING;
								mBufferDontPlayAfter = false;
								mPlayOnLoad = true;
								mMediaPlayer.release();
								mMediaPlayer = new MediaPlayer();
								mMediaPlayer.setWakeMode( mAppContext, PowerManager.PARTIAL_WAKE_LOCK);
								mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								mMediaPlayer.setVolume(getVolumeLeft(), getVolumeRight());
								mMediaPlayer.setOnPreparedListener(this);
								mMediaPlayer.setOnCompletionListener(this);
								mMediaPlayer.setOnErrorListener(this);
								if(mStreaming){
									currentFileLocal = Streaming.getStreamingFile(mCurrentFile, false);
								}
								mMediaPlayer.setDataSource( currentFileLocal );
								mMediaPlayer.prepareAsync();
								mMediaPlayerPreparing = true;
							} catch (final IOException e) {
								final File newFile = new File(currentFileLocal);
								if( !newFile.exists() ){ sendErrorBroadcast("File not found.", ""); }
								else if( newFile.length() < BAD_FILE_SIZE ){ sendErrorBroadcast("File exists but it's incomplete or corrupt.", ""); }
								else{ sendErrorBroadcast("Unable to load the current file. It may be incompatible or corrupt.", "Current Song Reload Error."); }
							}
						}else{
							// Other songs restart by calling start on the completed player, which
							// plays from the beginning.
							mMediaPlayer.start();
						}
					}
					else
					{
						// Without repeat, the song reports SONG_NO_SONG and asks PlayerManager to
						// move to the next song.
						if(mAppContext != null)
						{
							// Notify the Current Song Completion
							Intent newIntent = new Intent();
							newIntent.setAction("NAP_RECEIVE_CURRENT_SONG_STATE");
							newIntent.putExtra("NAP_RECEIVE_CURRENT_SONG_STATE", SONG_NO_SONG);
							mAppContext.sendBroadcast(newIntent);
							
							// Go to the next song
							Intent nextIntent = new Intent(mAppContext, PlayerManager.class);
							nextIntent.setAction("NEXT");
							mAppContext.startService(nextIntent);
							
						}
						else
						{
							Log.e("NAP", "Missing Context in Current Song onCompletion");
						}
					}
				}else{
					// Likely from the original Media Player loaded when it finishes playing
				}
			}
		}catch(final Exception ex){
			sendErrorBroadcast(ex.getMessage(), "onCompletion");
		}
	}
}
