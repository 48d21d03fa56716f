package com.zenvavex.nap;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerManager extends IntentService {

	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;
	private Method mStopForeground;
	private Method mSetForeground;
	private NotificationManager mNM;

	public static volatile boolean mShuttingDown = false;
	private static PlaylistDatabase mPlaylistDB = null;
	private static CurrentSong mCurrentSong = null;
	
	private static Context mAppContext = null;
	
	private static Lock mLock = new ReentrantLock();
	
	/**
	 * Uses stopForeground(true) when it was found by reflection; otherwise cancels notification
	 * 101 and falls back to setForeground(false).
	 */
	void stopForegroundWrapper(){	
		if(mStopForeground != null) {
			// The shared argument array is rewritten on each call, so concurrent callers would
			// race on its contents.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("NAP", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("NAP", "Unable to invoke stopForeground", e);
			}
		} else {
			// Notification 101 must be cancelled by hand on this path because setForeground does
			// not remove it.
			if(mNM != null)
				mNM.cancel(101);
	
			mSetForegroundArgs[0] = Boolean.FALSE;
			if(mSetForeground != null)
				invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	/**
	 * Registers MediaButtonIntentReceiver for media keys through reflection; it does nothing until
	 * mAppContext is set.
	 */
	private static void registerMediaKeyEvent() {
		if (mAppContext != null) { 
			try {
				// The Method is looked up once and cached in the static field for later calls.
				if(mRegisterMediaButtonEventReceiver == null)
					mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
					// These lines run on every call even though the indentation suggests they
					// belong to the null check above.
					AudioManager am = (AudioManager)mAppContext.getSystemService(Context.AUDIO_SERVICE);
					ComponentName remoteControlResponder = new ComponentName(mAppContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
					mRegisterMediaButtonEventReceiver.invoke(am, remoteControlResponder);
			} catch(NoSuchMethodException e) {
		  		
		  	} catch (InvocationTargetException ex2) {
		  		Log.w("NAP", "Unable to invoke registerMediaKeyEvent", ex2);
		  	} catch (IllegalAccessException ex3) {
		  		Log.w("NAP", "Unable to invoke registerMediaKeyEvent", ex3);
	  		} catch (Exception ex) {
		  		Log.w("NAP", "Unable to invoke registerMediaKeyEvent", ex);
	  		}
		}
	}
  
	/**
	 * Mirror of registerMediaKeyEvent; it needs the same package and receiver class name to undo
	 * that registration.
	 */
	private static void unregisterMediaKeyEvent() {
		if (mAppContext != null) {
			try {			
				if(mUnregisterMediaButtonEventReceiver == null)
					mUnregisterMediaButtonEventReceiver = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class);
					AudioManager am = (AudioManager)mAppContext.getSystemService(Context.AUDIO_SERVICE);
					ComponentName remoteControlResponder = new ComponentName(mAppContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
					mUnregisterMediaButtonEventReceiver.invoke(am, remoteControlResponder);
			} catch (NoSuchMethodException e) {
		  		
		  	} catch (InvocationTargetException ex2) {
		  		Log.w("NAP", "Unable to invoke unregisterMediaKeyEvent", ex2);
		  	} catch (IllegalAccessException ex3) {
		  		Log.w("NAP", "Unable to invoke unregisterMediaKeyEvent", ex3);
	  		} catch (Exception ex) {
		  		Log.w("NAP", "Unable to invoke unregisterMediaKeyEvent", ex);
	  		}
		}
	}
	
	/**
	 * Builds the notification for the current state; with a song, shutdown wins over playlist I/O,
	 * while without a song, playlist I/O is checked before shutdown.
	 */
	private Notification createNotification() {
		// The lock is taken before the try and released in finally, so every return path,
		// including the error one, unlocks it.
		mLock.lock();
			
		Notification newNotif = null;
		try {
			newNotif = new Notification();
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
			
			// Create intent for btnPlayPause button
			Intent ppIntent = new Intent(mAppContext, PlayerManager.class);
			ppIntent.setAction("SWITCH_SONG_PLAYING_STATE");
			// All three PendingIntents use request code 0; they stay distinct only because their
			// actions or targets differ, and FLAG_UPDATE_CURRENT refreshes extras on reuse.
			PendingIntent ppPendingIntent = PendingIntent.getService(mAppContext, 0, ppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.btnNotificationPlayPause, ppPendingIntent);
			
			// Create intent for btnNext button
			Intent nIntent = new Intent(mAppContext, PlayerManager.class);
			nIntent.setAction("NEXT");
			PendingIntent nPendingIntent = PendingIntent.getService(mAppContext, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.btnNotificationNext, nPendingIntent);	
				
			// Create intent to open up the main Activity
			Intent notificationIntent = new Intent(mAppContext, NAPActivity.class);
			PendingIntent pi = PendingIntent.getActivity(mAppContext, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);				
			contentView.setOnClickPendingIntent(R.id.llNotification, pi);
			contentView.setOnClickPendingIntent(R.id.btnNotificationIcon, pi);
			newNotif.contentIntent = pi;
			
			if (mCurrentSong != null) {
				if (mCurrentSong.isPlaying()) {
					contentView.setImageViewResource(R.id.btnNotificationPlayPause, R.drawable.media_controls_pause);
				} else {
					contentView.setImageViewResource(R.id.btnNotificationPlayPause, R.drawable.media_controls_play);
				}
				
				if (mShuttingDown) {
					// Shutting down
					newNotif.number = 0;
					newNotif.tickerText = "Shutting Down.";
					newNotif.icon = R.drawable.notification_icon_idle;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					// Target level 10 and below use the built-in layout via setLatestEventInfo;
					// the custom RemoteViews is only attached on newer targets.
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Shutting Down.", pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_idle);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
											
						// Playback buttons are hidden while shutting down or doing playlist I/O so
						// they cannot send commands then.
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;					
					}
				} else if (mPlaylistIO) {
					// Loading/Saving playlist
					if (mPlaylistLoading) {
						newNotif.tickerText = "Loading Playlist.";
						newNotif.number = 0;
					} else {
						newNotif.tickerText = "Saving Playlist.";
						newNotif.number = 0;
					}
					newNotif.icon = R.drawable.notification_icon_saving;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", newNotif.tickerText, pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_saving);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;					
					}
				} else if (mCurrentSong.hasError()) {
					// Error
					newNotif.number = 0;
					newNotif.tickerText = "Error Playing: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_error;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Error Playing: " + mCurrentSong.getFileName(), pi);
					} else {
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_error);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isWaitingForLogin()) {
					// Waiting for login
					newNotif.number = 0;
					newNotif.tickerText = "Login Required: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_login;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Login Required: " + mCurrentSong.getFileName(), pi);
					} else {			
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_login);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isBuffering()) {
					// Buffering
					newNotif.number = 0;
					newNotif.tickerText = "Buffering: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_animation_buffering;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
										
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Buffering: " + mCurrentSong.getFileName(), pi);
					} else {
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_buffering_5);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isPlaying()) {
					// Playing
					newNotif.number = 0;
					newNotif.tickerText = "Playing: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_play;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
										
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Playing: " + mCurrentSong.getFileName(), pi);
					} else {
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_play);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else if (mCurrentSong.isLoaded() && !mCurrentSong.isPlaying()) {
					// Paused
					newNotif.number = 0;
					newNotif.tickerText = "Paused: " + mCurrentSong.getFileName();
					newNotif.icon = R.drawable.notification_icon_pause;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
										
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Paused: " + mCurrentSong.getFileName(), pi);
					} else {					
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
						
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_pause);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						newNotif.contentView = contentView;
					}
				} else {
					// Null tells performNotification to remove the notification: a song that is
					// not errored, waiting, buffering, playing or loaded gets none.
					newNotif = null;
				}
			} else {
				if (mPlaylistIO) {
					// Loading/Saving playlist without a song
					if (mPlaylistLoading) {
						newNotif.tickerText = "Loading Playlist.";
						newNotif.number = 0;
					} else {
						newNotif.tickerText = "Saving Playlist.";
						newNotif.number = 0;
					}
					newNotif.icon = R.drawable.notification_icon_saving;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", newNotif.tickerText, pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_saving);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;
					}
				} else if (mShuttingDown) {
					// Shutting down
					newNotif.number = 0;
					newNotif.tickerText = "Shutting Down.";
					newNotif.icon = R.drawable.notification_icon_idle;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Shutting Down.", pi);
					} else {
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_idle);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
						contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						
						newNotif.contentView = contentView;
					}
				} else {
					// Nothing playing
					newNotif.number = 0;
					newNotif.tickerText = "Idle.";
					newNotif.icon = R.drawable.notification_icon_idle;
					newNotif.flags |= Notification.FLAG_ONGOING_EVENT;
					
					if(AndroidVersions.isTargetLevelOrBelow(10)) { // Android 2.3 and below
						newNotif.setLatestEventInfo(mAppContext, "NAP", "Idle.", pi);
					} else {
					
						contentView.setImageViewResource(R.id.btnNotificationIcon, R.drawable.notification_icon_idle);
						contentView.setTextViewText(R.id.txtNotification, newNotif.tickerText);
						
						// With no song selected, play and next are offered only when the playlist
						// has songs, and the button always shows the play image.
						if (mPlaylistDB != null && mPlaylistDB.HasSongs()) {
							contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.VISIBLE);
							contentView.setViewVisibility(R.id.btnNotificationNext, View.VISIBLE);
							
							contentView.setImageViewResource(R.id.btnNotificationPlayPause, R.drawable.media_controls_play);
						} else {
							contentView.setViewVisibility(R.id.btnNotificationPlayPause, View.GONE);
							contentView.setViewVisibility(R.id.btnNotificationNext, View.GONE);
						}
						
						newNotif.contentView = contentView;
					}
				}
			}	
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "createNotification");
			// On failure an empty Notification is returned rather than null, so
			// performNotification keeps a notification posted instead of cancelling it.
			return new Notification();
		} finally {
			mLock.unlock();	
		}
		return newNotif;
	}
		
	/**
	 * Starts empty so the first non-null ticker text is always posted.
	 */
	private String mPreviousNotifcationText = "";
	private Notification mCurrentNotification = null;
	private void performNotification() {
		try {
			if(mNM != null) {
				Notification newNotif = createNotification();
				if (newNotif != null) {
					// The text check is case-insensitive, so a state change that only alters case
					// never re-posts; a null ticker text is never posted either.
					if (newNotif.tickerText != null && !newNotif.tickerText.toString().equalsIgnoreCase(mPreviousNotifcationText)) {
						mPreviousNotifcationText = newNotif.tickerText.toString();						
						// Cancel before notify so id 101 is fully replaced, not merged with the
						// old notification's fields.
						mNM.cancel(101);
						mNM.notify(101, newNotif);
						mCurrentNotification = newNotif;
					}
				} else {
					// Clearing the remembered text makes the next non-null notification post even
					// if its text matches the one shown before.
					mPreviousNotifcationText = "";
					mNM.cancel(101);
				}
			}
		} catch (Exception ex) {
			sendErrorBroadcast(ex.getMessage(), "performNotification");
		}
	}
	
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStopForegroundArgs = new Object[1];
	
	/**
	 * Volatile because these flags are read under the notification lock but may be set from other
	 * threads.
	 */
	private static volatile boolean mPlaylistIO = false;	
	private static volatile boolean mPlaylistLoading = false;

}
