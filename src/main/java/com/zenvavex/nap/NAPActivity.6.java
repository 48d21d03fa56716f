package com.zenvavex.nap;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore.Audio.Media;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NAPActivity extends ActionBarActivity {
	private static RemoteNetworkService mRemoteNetwork = null;
	private static Context mContext = null;
	private boolean mCurrentSongPlaying = false;
	private long mLastUserActivity = new Date().getTime();
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mShowAlbumArtDialogOnload = false;
	private volatile boolean mHasScreenLock = false;
	private boolean mRemoteListWidthHackSeeSaw = true;
	private boolean mPlayListWidthHackSeeSaw = true;
	private boolean mSeekBarOldAndroidHackOnStart = false;
	private Timer mMiscTimer = null;
	private Timer mUpdateVisualizerTimer = null;
	private boolean mVolumeBarBeingUsed = false;
	private Handler mHandler = null;
	private ListView mlstPlaylist = null;
	private ListView mlstRemoteFiles = null;
	private SeekBar msbCurrentVolume = null;
	private VisualizerView mVisualizerView = null;
	private boolean mShowingLockIcon = false;
	
	/**
	 * Runs on a Timer thread every 1000 ms after a 1000 ms delay. UI work that needs the main
	 * thread is sent to mHandler as numbered messages rather than done here.
	 */
	private void makeMiscTimer() {
		mMiscTimer = new Timer();
		mMiscTimer.scheduleAtFixedRate(new TimerTask() {
			private long mStartRunTime = new Date().getTime();
			
			@Override
			public void run() {
				try {
					
					// The lock icon is cleared through the handler once the screen is no longer
					// locked.
					if (mShowingLockIcon && !DeviceInfo.isScreenLocked(mContext) && mHandler != null) {
						Message newMessage = mHandler.obtainMessage();
						newMessage.obj = null;
						newMessage.what = 36881;
						mHandler.sendMessage(newMessage);
					}
					
					// Skipped while the user is dragging the volume bar so the timer does not
					// fight the drag.
					if (!mVolumeBarBeingUsed) {
						if (!Chromecast.isCasting() && mContext != null && 
							msbCurrentVolume != null && NAPPreferences.getUseSystemVolume(mContext)) {
							AudioManager audioManager = (AudioManager) NAPActivity.this.getSystemService(Context.AUDIO_SERVICE);
							// The bar is resynced only when the system volume differs from its
							// progress; the max is reset too because the stream range comes from
							// AudioManager.
							if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != msbCurrentVolume.getProgress()) {
								msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
								msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
							}
						} else if (Chromecast.isCasting() && mContext != null && 
								msbCurrentVolume != null && mHandler != null) {
							Message newMessage = mHandler.obtainMessage();
							newMessage.obj = null;
							newMessage.what = 36873;
							mHandler.sendMessage(newMessage);
						}
						
						// Trick: Old Android versions need a hack for the seek bar to update.
						// Only look at this on start up and then shut off HACK
						if (!mSeekBarOldAndroidHackOnStart && !AndroidVersions.isAboveGingerbread()) {
							// Runs once, at least 4000 ms after this task was created; the flag is
							// set before the nudge so it never repeats. Setting progress to 1 and
							// back forces the bar to redraw even when the value is unchanged.
							if ((new Date().getTime() - mStartRunTime) >= 4000L ) {
								mSeekBarOldAndroidHackOnStart = true;
								if (msbCurrentVolume != null) {
									int temp = msbCurrentVolume.getProgress();
									msbCurrentVolume.setProgress(1);
									msbCurrentVolume.setProgress(temp);
								}
							}
						} else {
							mSeekBarOldAndroidHackOnStart = true;
						}
					}
					
					// The interface sleeps only when nothing is playing, no keep-on preference
					// applies, there has been no user activity for 5 * 60000 ms (5 minutes), and
					// no LAN download is running.
					if (mCurrentSongPlaying == false && !NAPPreferences.getUseScreenDimLock(mContext) && 
						!(DeviceInfo.isHeadsetPluggedIn(mContext) && NAPPreferences.getKeepScreenOnWhileHeadphones(mContext)) && 
						!(DeviceInfo.isCharging(mContext) && NAPPreferences.getKeepScreenOnWhileCharging(mContext)) &&
						(new Date().getTime() - mLastUserActivity) >= 5 * 60000L &&
						(mRemoteNetwork == null || (mRemoteNetwork != null && !mRemoteNetwork.isLANDownloading())) ) {
						// A transfer still in progress postpones the sleep; the whole check
						// repeats on the next one-second tick.
						if (mRemoteNetwork == null || (mRemoteNetwork != null && !mRemoteNetwork.isTransferring()) ) {
							Log.i("NAP", "Interface sleep timer activated...");
							Log.i("NAP", "Clearing Remote Files...");
							if (mHandler != null) {
								Message newMessage = mHandler.obtainMessage();
								newMessage.obj = null;
								newMessage.what = 36880;
								mHandler.sendMessage(newMessage);
							}
							try {
								if (mWakeLock != null && mWakeLock.isHeld()) {
									mHasScreenLock = false;
									Log.i("NAP", "Releasing Wake Lock.");
									mWakeLock.release();
									mWakeLock = null;
								}
							} catch (Exception ex) {
								Log.e("NAP", ex.getMessage() +
										  " Source: Release Wake Lock Misc Timer");
							}
							// Cancelling here stops this task from firing again, so once asleep
							// nothing restarts the checks until makeMiscTimer is called again.
							if (mMiscTimer != null) {
								mMiscTimer.cancel();
								mMiscTimer.purge();
								mMiscTimer = null;
							}
						}
					} else {
						// Whenever the sleep conditions fail, the wake lock is re-acquired if it
						// exists but is not held; a lock already nulled above is not recreated
						// here.
						try {
							if (mWakeLock != null && !mWakeLock.isHeld()) {
								mWakeLock.acquire();
							}
						} catch (Exception ex) {
							Log.e("NAP", ex.getMessage() +
									  " Source: Acquire Wake Lock Misc Timer");
						}
					}
					
				} catch (Exception e) {
					showErrorDialog(e, "Misc Timer");
				}
			}
			
		}, 1000, 1000);
	}
	
	/**
	 * Only one visualizer timer is created; a second call does nothing while
	 * mUpdateVisualizerTimer is non-null. Frames are posted to the view's thread every 1000/12 =
	 * 83 ms, about 12 per second.
	 */
	private void makeVisualizerTimer() {
		if (mUpdateVisualizerTimer == null) {
			mUpdateVisualizerTimer = new Timer();
			mUpdateVisualizerTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					try {
						if (mVisualizerView != null && 
							mVisualizerView.getVisibility() == View.VISIBLE) { 
							mVisualizerView.post(updateVisualizerOnUI);
						}
					} catch (Exception e) {
						showErrorDialog(e, "Update Timer");
					}

				}
			}, 1000/12, 1000/12);
		}
	}
	
	private void processViewIntent(Intent currentIntent) {
		if (currentIntent != null) {
			if (currentIntent.getAction() != null &&
				currentIntent.getAction().equals(Intent.ACTION_VIEW)) {
				Uri fileURI = currentIntent.getData();
				if ( fileURI != null) {
					String filePath = fileURI.getPath();
					
					// Content URIs are turned into a file path through the MediaStore DATA column.
					// If no row comes back, an error dialog is shown, but the service is still
					// started with the URI path.
					if (fileURI.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
						Log.i("NAP", "Converting Content URI to File URI.");
						Cursor cursor = getContentResolver().query(fileURI, new String[] { Media.DATA }, null, null, null);
						if (cursor != null && cursor.getCount() != 0) {
							cursor.moveToFirst();
							filePath = cursor.getString(0);
							cursor.close();
						} else {
							if (cursor != null) {
								cursor.close();
							}
							showDialog("View request was received, but could not find requested file.", "Error");
						}
					} else if (fileURI.getScheme().equalsIgnoreCase("http") || fileURI.getScheme().equalsIgnoreCase("https")) {
						filePath = fileURI.toString();
					}
					Intent currentSongState = new Intent(NAPActivity.this, 
							 							 PlayerManager.class);
					currentSongState.setAction("VIEW_SONG_URI");
					currentSongState.putExtra("VIEW_SONG_URI", filePath);
					startService(currentSongState);
				} else {
					showDialog("View request was received, but the request contained no file path.", "Error");
				}
			} else if (currentIntent.getAction() != null &&
					   currentIntent.getAction().equals("INTENT_SHOW_ALBUM_ARTWORK")) {
				// Only sets a flag; the album art dialog is shown later when the activity loads.
				mShowAlbumArtDialogOnload = true;
			}
		}
	}
	
	/**
	 * The volume bar's range depends on the source: the cast device's max while casting, the music
	 * stream max with system volume, or 0..100 for the stored preference volume.
	 */
	private void updateOnScreenVolume() {
		try {
			if (msbCurrentVolume != null) {
				if (Chromecast.isCasting()) {
					msbCurrentVolume.setMax(Chromecast.getMaxVolume());
					msbCurrentVolume.setProgress(Chromecast.getCurrentVolume());
				} else if (NAPPreferences.getUseSystemVolume(mContext)) {
					AudioManager audioManager = (AudioManager) NAPActivity.this.getSystemService(Context.AUDIO_SERVICE);
					msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
					msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				} else {
					msbCurrentVolume.setMax(100);
					msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
				}
			}
		} catch (Exception e) {
			showErrorDialog(e, "updateOnScreenVolume");
		}
	}
	
	// Returns the ActivityInfo screen orientation matching the current display rotation
	private int getScreenOrientation() {
	    int rotation = -1;

	    try {
	    	// Display.getRotation is looked up by reflection so a missing method lands in the
	    	// catch; rotation then stays -1 and the configuration-based fallback below decides.
	    	Method rotationDisplay = getWindowManager().getDefaultDisplay().getClass().getMethod("getRotation");
			if (rotationDisplay != null) {
				Object rotateResult = rotationDisplay.invoke(getWindowManager().getDefaultDisplay());
				if (rotateResult != null && rotateResult.getClass() == Integer.class) {
					rotation = (Integer) rotateResult;
				}
			}
		} catch (NoSuchMethodException e) {
			
		} catch (Exception e) {
			
		}
		
		if (rotation == -1) {
			try {
		    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					else
						return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} catch (Exception ex) {
				Log.i("NAP", ex.getMessage() +
										 " Source: getScreenOrientation");
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			
			try {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				    
				// Rotation alone does not say portrait or landscape, because a device's natural
				// orientation can be either. If the screen is taller than wide at 0/180, or wider
				// than tall at 90/270, the natural orientation is portrait; otherwise it is
				// landscape and the mapping below is swapped.
				if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || 
					((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
					switch(rotation) { 
						case Surface.ROTATION_0: 
							return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
						case Surface.ROTATION_90: 
							return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						case Surface.ROTATION_180:
							// Reverse orientations are only returned when
							// AndroidVersions.isGingerbreadAndAbove() is true; otherwise the plain
							// orientation is used.
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
							else
								return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						case Surface.ROTATION_270:
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							else
								return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						default: 
						    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
									return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
								else
									return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} 
				} else { 
					switch(rotation) { 
						case Surface.ROTATION_0: 
							return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; 
						case Surface.ROTATION_90: 
							return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						case Surface.ROTATION_180:
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							else
								return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						case Surface.ROTATION_270:
							if (AndroidVersions.isGingerbreadAndAbove())
								return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
							else
								return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						default: 
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
								return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							else
								return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} 
				}
			} catch (Exception ex) {
				Log.i("NAP", ex.getMessage() +
										 " Source: getScreenOrientation");
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
	}
	
	/**
	 * On target level 13 or below, each call alternates the list width between one pixel narrower
	 * and MATCH_PARENT, forcing a relayout. Two calls restore the original width.
	 */
	public void fixForSectionIndexerDisplayBugRemoteFiles() {
		if (AndroidVersions.isTargetLevelOrBelow(13) && mlstRemoteFiles != null) {
		    ViewGroup.LayoutParams newParam = mlstRemoteFiles.getLayoutParams();
		    if (mRemoteListWidthHackSeeSaw) {
		    	newParam.width = mlstRemoteFiles.getWidth() - 1;
		    	mRemoteListWidthHackSeeSaw = false;
		    } else {
		    	newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    	mRemoteListWidthHackSeeSaw = true;
		    }
		    mlstRemoteFiles.setLayoutParams(newParam);
		}
	}
	
	/**
	 * Same alternating width relayout as for the remote files list, kept in its own toggle so the
	 * two lists do not interfere.
	 */
	public void fixForSectionIndexerDisplayBugPlaylist() {
		if (AndroidVersions.isTargetLevelOrBelow(13) && mlstPlaylist != null) {
		    ViewGroup.LayoutParams newParam = mlstPlaylist.getLayoutParams();
		    if (mPlayListWidthHackSeeSaw) {
		    	newParam.width = mlstPlaylist.getWidth() - 1;
		    	mPlayListWidthHackSeeSaw = false;
		    } else {
		    	newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    	mPlayListWidthHackSeeSaw = true;
		    }
		    mlstPlaylist.setLayoutParams(newParam);
		}
	}
}
