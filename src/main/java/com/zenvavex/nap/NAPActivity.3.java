package com.zenvavex.nap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NAPActivity extends ActionBarActivity {
	//Run Flags
	private static int mDialogCount = 0;
	/**
	 * These flags are volatile because they are read from threads other than the UI thread, such
	 * as timer tasks and services.
	 */
	public static volatile boolean mInterfaceRunning = false;
	private static volatile boolean mDestroyingSelf = false;
	
	//UI Components
	private static RemoteNetworkService mRemoteNetwork = null;
	private Timer mMiscTimer = null;
	private Timer mUpdateVisualizerTimer = null;
	private VisualizerView mVisualizerView = null;
	private TextView mtxtBuffering = null;
	private boolean mStreamingSong = false;
	private boolean mStreamingSongComplete = false;
	
	//Common Controls
	private ImageButton mbtnRepeat = null;
	private ImageButton mbtnRepeatA = null;
	private ImageButton mbtnRepeatB = null;
	private AutoCompleteTextView mtxtIPAddress = null;
	private AutoCompleteTextView mtxtFilterPlaylist = null;
	
	//Static Context and Lock
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static Lock mGeneralLock = new ReentrantLock();
	
	//State Information
	private boolean mCurrentSongRepeatEntire = false;
	private boolean mCurrentSongRepeatA = false;
	private boolean mCurrentSongRepeatB = false;
	private int mPlaylistMode = Playlist.PLAYLIST_MODE_NONE;
	
	/**
	 * The field starts at construction time, so an idle check has a baseline before any broadcast
	 * or resume.
	 */
	private long mLastUserActivity = new Date().getTime();
	
	//Display / CPU Wake Lock
	private PowerManager.WakeLock mWakeLock = null;
	private volatile boolean mHasScreenLock = false;
	
	//Interrupt Seek Delay
	private boolean mRequireSeekAcknowledge = false;
	//Streaming from Server
	private boolean mActiveDownload = false;
	
	private BroadcastReceiver currentSongReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				// Every broadcast from the player counts as activity. This keeps mLastUserActivity
				// fresh while music is playing, not only on touches.
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						// A song update is applied only when all nine keys are present. A
						// broadcast carrying only some of them is ignored entirely, so the view
						// never shows half-updated song details.
						if(extra.containsKey("FILENAME") && extra.containsKey("ARTIST") &&
								extra.containsKey("ALBUM") && extra.containsKey("TITLE") && 
								extra.containsKey("ARTWORK_PATH") && extra.containsKey("PROGRESS_MAX") &&
								extra.containsKey("PROGRESS_CURRENT") && extra.containsKey("PLAYING_INDEX") &&
								extra.containsKey("SONG_STATE"))
						{
							updateCurrentSong(extra.getString("FILENAME"), extra.getString("ARTIST"), extra.getString("ALBUM"), extra.getString("TITLE"), 
									extra.getString("ARTWORK_PATH"), extra.getInt("PROGRESS_MAX"), extra.getInt("PROGRESS_CURRENT"),
									extra.getInt("PLAYING_INDEX"), extra.getInt("SONG_STATE") );
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentSongReceiver");
			}
		}
	};
	
	private BroadcastReceiver currentSongStateReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						if(extra.containsKey("NAP_RECEIVE_CURRENT_SONG_STATE"))
						{
							updateCurrentSongState( extra.getInt("NAP_RECEIVE_CURRENT_SONG_STATE") );
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentSongStateReceiver");
			}
		}
	};
	
	private BroadcastReceiver currentSongProgressReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						if(extra.containsKey("NAP_RECEIVE_CURRENT_SONG_PROGRESS") &&
							extra.containsKey("RECEIVE_SEEK_ACKNOWLEDGE") &&
							extra.containsKey("RECEIVE_CURRENT_SONG_PROGRESS_MAX"))
						{
							// A progress update is applied when no seek is pending, when the
							// service reports that seeking is disabled, or when it acknowledges
							// the pending seek. Otherwise it is dropped, so the progress bar does
							// not jump back to the old position before the service has acted on
							// the user's seek.
							if ( mRequireSeekAcknowledge == false || (extra.containsKey("RECEIVE_CURRENT_SEEK_ENABLED") && extra.getBoolean("RECEIVE_CURRENT_SEEK_ENABLED") == false) || (mRequireSeekAcknowledge == true && extra.getBoolean("RECEIVE_SEEK_ACKNOWLEDGE") == true))
							{
								// Any accepted update clears the pending seek, so later updates
								// flow through again.
								mRequireSeekAcknowledge = false;
								
								int maxProg = extra.getInt("RECEIVE_CURRENT_SONG_PROGRESS_MAX");
								int currentProg = extra.getInt("NAP_RECEIVE_CURRENT_SONG_PROGRESS");
								
								// The seek-enabled flag is optional in this broadcast. Without it,
								// the two-argument overload is used and the bar's seekable state
								// is left as it was.
								if (extra.containsKey("RECEIVE_CURRENT_SEEK_ENABLED"))
								{
									boolean seekEnabled = extra.getBoolean("RECEIVE_CURRENT_SEEK_ENABLED");
									updateCurrentProgress(maxProg, currentProg, seekEnabled);
								}
								else
								{
									updateCurrentProgress(maxProg, currentProg);
								}
							}
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentSongProgressReceiver");
			}
		}
	};
	
	private BroadcastReceiver currentModesReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context pContext, Intent pIntent)
		{
			try
			{
				mLastUserActivity = new Date().getTime();
				if(pIntent != null)
				{
					Bundle extra = pIntent.getExtras();
					if(extra != null)
					{
						if(extra.containsKey("RECEIVE_CURRENT_SONG_REPEAT_MODE") && extra.containsKey("RECEIVE_CURRENT_SONG_REPEAT_A_MODE") &&
							extra.containsKey("RECEIVE_CURRENT_SONG_REPEAT_B_MODE") && extra.containsKey("RECEIVE_CURRENT_PLAYLIST_MODE"))
						{
							// The stored modes are updated before the buttons, so
							// refreshOptionsMenu sees the new values. Buttons not yet inflated are
							// skipped; their stored state is still kept.
							mCurrentSongRepeatEntire = extra.getBoolean("RECEIVE_CURRENT_SONG_REPEAT_MODE");
							mPlaylistMode = extra.getInt("RECEIVE_CURRENT_PLAYLIST_MODE");
							mCurrentSongRepeatA = extra.getBoolean("RECEIVE_CURRENT_SONG_REPEAT_A_MODE");
							mCurrentSongRepeatB = extra.getBoolean("RECEIVE_CURRENT_SONG_REPEAT_B_MODE");
							
							if (mbtnRepeat != null)
							{
								if (mCurrentSongRepeatEntire == false)
								{
									mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOff());
								}
								else
								{
									mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOn());
								}
							}
							
							if (mbtnRepeatA != null)
							{
								if (mCurrentSongRepeatA == false)
								{
									mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOff());
								}
								else
								{
									mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOn());
								}
							}
							
							if (mbtnRepeatB != null)
							{
								if (mCurrentSongRepeatB == false)
								{
									mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOff());
								}
								else
								{
									mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOn());
								}
							}
							
							refreshOptionsMenu();
						}
					}
				}
			} 
			catch (Exception e) 
			{
				showErrorDialog(e, "currentModesReceiver");
			}
		}
	};
	
	private Runnable updateVisualizerOnUI = new Runnable() 
	{
		public void run() 
		{
			try
			{
				if(mVisualizerView != null)
				{
					boolean useWaveForm = NAPPreferences.getUseWaveFormVisualizer(mContext);
					// The preference is read a second time here, so a change between these two
					// reads could hand the view data captured in the other mode.
					VisualizerDataHolder newCaptureData = VisualizerManager.getCaptureData(NAPPreferences.getUseWaveFormVisualizer(mContext));
					
					// A capture type of -1 or missing data means there is nothing to draw. In that
					// case the view is fed a one-byte buffer with a sample rate of 0 rather than
					// null, so it always receives an array.
					if (newCaptureData != null && newCaptureData.mCaptureType != -1 && newCaptureData.mData != null)
					{
						mVisualizerView.setSongCapture(useWaveForm, newCaptureData.mSampleRate, newCaptureData.mData);
					}
					else
					{
						mVisualizerView.setSongCapture(useWaveForm, 0, new byte[1]);
					}
				}
			}
			catch(Exception e)
			{
				showErrorDialog(e, "Visualizer Activity - updateVisualizerOnUI");
			}
		}
	};
	
	//Volume Handling
	private long mVolumeUpPressTime = 0;
	private long mVolumeDownPressTime = 0;
	private long mHotButtonDownPressTime = 0;
	private long mBackButtonPressTime = 0;
	private boolean mSuppressKeyUp = false;
	
	//Touch Handling
	private float mTouchDownValueX = Float.MAX_VALUE;
	private float mTouchDownValueY = Float.MAX_VALUE;
	private long mTouchDownTime = 0;
	
	//Mouse Support
	private Method mPointerMethod = null;
	
	//Chromecast Support
	private boolean mAlreadyReportedChromecastButtonFailure = false;
	
	//Keep Lock Screen Visible
	private boolean mShowingLockIcon = false;
	
	private boolean mTransferDialogIsFTP_HTTP = false;
	
	/**
	 * true shows "Complete" and, after it fades out, clears both streaming flags. false shows "In
	 * Progress" and leaves it visible.
	 */
	private void setStreamingStatus(boolean pDownloadComplete)
	{
		if(pDownloadComplete == true)
		{
			mtxtBuffering.setText("Complete");
			Animation completeFadeIn = new AlphaAnimation(0, 1); 
            completeFadeIn.setDuration(1000); 
            completeFadeIn.setRepeatCount(0);
            completeFadeIn.setRepeatMode(Animation.REVERSE); 
            // Fill-after keeps the label at full opacity once the animation ends. Without it, the
            // label would snap back to its pre-animation alpha.
            completeFadeIn.setFillAfter(true);
            completeFadeIn.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) 
				{
					// The fade-out only runs if the label still reads "Complete". If a new stream
					// has switched it to "In Progress" during the 1000 ms fade-in, the label stays
					// visible and the streaming flags are kept.
					if(mtxtBuffering.getText().toString().equals("Complete"))
					{
						Animation completeFadeOut = new AlphaAnimation(1, 0); 
				        completeFadeOut.setDuration(900);
				        completeFadeOut.setRepeatCount(0);
				        completeFadeOut.setRepeatMode(Animation.REVERSE);
				        // The fade-out is scheduled to start 5000 ms after the fade-in ends, so
				        // "Complete" stays fully visible for about five seconds before a 900 ms
				        // fade.
				        completeFadeOut.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 5000);
				        completeFadeOut.setFillAfter(true);
						mtxtBuffering.setAnimation(completeFadeOut);
						mStreamingSong = false;
						mStreamingSongComplete = false;
					}
				}
			});
            mtxtBuffering.setAnimation(completeFadeIn);
			mtxtBuffering.setVisibility(View.VISIBLE);
			
		}
		else
		{
			mtxtBuffering.setText("In Progress");
			Animation inProgressFadeIn = new AlphaAnimation(0, 1); 
            inProgressFadeIn.setDuration(900); 
            inProgressFadeIn.setRepeatCount(0);
            inProgressFadeIn.setRepeatMode(Animation.REVERSE); 
            inProgressFadeIn.setFillAfter(true);
            
            mtxtBuffering.setAnimation(inProgressFadeIn);
			mtxtBuffering.setVisibility(View.VISIBLE);
		}
	}
	
	//Pause Event Handling
	@Override
	protected void onPause() 
	{
		try
		{
			super.onPause();
			
            // The visualizer timer is cancelled and dropped on pause. onResume recreates it only
            // while the show-visualizer preference is on.
            if(mUpdateVisualizerTimer != null)
            {
				mUpdateVisualizerTimer.cancel();
				mUpdateVisualizerTimer.purge();
				mUpdateVisualizerTimer = null;
            }
			
			AdView googleAd = (AdView)findViewById(R.id.adView);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewPlaylist);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewNetwork);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			// The media router is released in onPause only when the activity is finishing. A plain
			// pause keeps it registered; onStop releases it in either case.
			if(isFinishing())
			{
				Chromecast.unregisterMediaRouter();
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onPause");
		}
	}
	
	@Override 
	protected void onNewIntent(Intent intent)
	{
        super.onNewIntent(intent);
        Log.i("NAP", "Received New Intent");
        processViewIntent(intent);
	}
	
	//Resume Handling
	@Override
	protected void onResume() 
	{
		try
		{
			super.onResume();
			
			Log.i("NAP", "Resuming Interface Activity...");
	        // These run flags are reset on every resume. mDialogCount starts from zero again for
	        // each foreground period.
	        mInterfaceRunning = true;
			mDestroyingSelf = false;
			mDialogCount = 0;
			mLastUserActivity = (new Date()).getTime();
			
			//Resume the Network if Active and Keep Service Alive
			if(mRemoteNetwork == null)
			{
				// The service is started before it is bound, so it keeps running after this
				// activity unbinds. A bind alone would let it stop when the last client leaves.
				Intent serverIntent = new Intent(mContext, RemoteNetworkService.class);
				serverIntent.setAction("MESSAGE_NO_OP");
				startService(serverIntent);
				
				serverIntent = new Intent(this, RemoteNetworkService.class);
				bindService(serverIntent, mRemoteNetworkServiceConnection, Context.BIND_AUTO_CREATE);
			}
			
			// mRemoteNetwork is set through the service connection, which is asynchronous. Right
			// after the bind above it can still be null, leaving mActiveDownload unchanged on this
			// resume.
			if(mRemoteNetwork != null)
			{
				mActiveDownload = mRemoteNetwork.isTransferring();
			}
			
			//Activity Resume or Service Re-Create... Either way get everything back up and running
			if (mContext != null && mActivity != null)
			{
				if (SkinManager.isLoaded() == false)
				{
					SkinManager.load(mContext);
				}
				
		        if(mMiscTimer == null)
		        {
		        	makeMiscTimer();
		        }
				
				//Restore Visualizer if Enabled
		        if(NAPPreferences.getShowVisualizer(mContext) == true && mUpdateVisualizerTimer == null)
				{
					makeVisualizerTimer();
				}
				
				//Restore Above Lock Screen if Necessary
				try
				{
					// Show-when-locked is applied only at target level 5 or above and only when
					// the user enabled it. A failure is logged rather than shown, so resume
					// continues.
					if(AndroidVersions.isTargetLevelOrAbove(5) && mActivity != null && mContext != null && NAPPreferences.getShowWhenLocked(mContext) == true)
					{
						mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					}
				}
				catch(Exception ex)
				{
					Log.e("NAP", ex.getMessage() + " Source: Restore Above Lock Screen");
				}
			}
			else
			{
				//If Null Recreate Activity and get Audio Engine running...
				onCreate(null);
				
				Intent serverIntent = new Intent(this, PlayerManager.class);
				serverIntent.setAction("CURRENT_SONG");
				startService(serverIntent);
				
				serverIntent = new Intent(this, PlayerManager.class);
				serverIntent.setAction("CURRENT_SONG_STATE");
				startService(serverIntent);
				
				serverIntent = new Intent(this, PlayerManager.class);
				serverIntent.setAction("REQUEST_PLAYLIST_IO_STATE");
				startService(serverIntent);
			}
			
			refreshOptionsMenu();
			
			//Failsafe
			if(SkinManager.isLoaded() == false)
			{
				SkinManager.load(mContext);
			}
			
			acquireWakeLock();
			
			//Resume Ads
			AdView googleAd = (AdView)findViewById(R.id.adView);
			if(googleAd != null)
			{
				googleAd.resume();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewPlaylist);
			if(googleAd != null)
			{
				googleAd.resume();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewNetwork);
			if(googleAd != null)
			{
				googleAd.resume();
			}	
			
			Chromecast.registerMediaRouter();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onResume");
		}
	}
	
	private void acquireWakeLock() 
	{
		try
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// A new wake lock is created only when none is held. Repeated resumes therefore never
			// stack locks, and the dim or partial choice stays as it was until the held lock is
			// released.
			if(pm != null && (mWakeLock == null || mWakeLock.isHeld() == false))
			{
				// A dim screen lock is chosen if the dim-lock preference is on, or if the device
				// is charging with keep-on-while-charging set, or if a headset is plugged in with
				// keep-on-for-headphones set. Otherwise only the CPU is kept awake.
				if(NAPPreferences.getUseScreenDimLock(mContext) == true || (NAPPreferences.getKeepScreenOnWhileCharging(mContext) == true && DeviceInfo.isCharging(mContext) == true) || (DeviceInfo.isHeadsetPluggedIn(mContext) == true && NAPPreferences.getKeepScreenOnWhileHeadphones(mContext) == true))
				{
					Log.i("NAP", "Acquiring Screen Dim Lock.");
					mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NAP Interface Lock");
					// mHasScreenLock records which kind of lock was taken, for code that needs to
					// tell them apart.
					mHasScreenLock = true;
				}
				else
				{
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAP Interface Lock");
					mHasScreenLock = false;
				}
				
				mWakeLock.acquire();
			}
		} 
		catch (Exception ex) 
		{
			showErrorDialog(ex.getMessage(), "acquireWakeLock");
		}
	}
	
	//Save Interface State
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		try
		{
			super.onSaveInstanceState(outState);
			// Playlist selection and multi-select state are static fields of the adapter. They are
			// saved here so they survive process recreation, not just rotation.
			outState.putInt("PlaylistSelectedIndex", PlaylistArrayAdapter.mSelectedIndex);  
			outState.putBoolean("PlaylistMode", PlaylistArrayAdapter.mMultiSelectMode);
			
			if(mtxtFilterPlaylist != null)
			{
				outState.putCharSequence("PlaylistFilter", mtxtFilterPlaylist.getText());
			}
			
			if(mtxtIPAddress != null)
			{
				outState.putCharSequence("ConnectIP", mtxtIPAddress.getText());
			}
			
			TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
			// tabHost can be absent from the current layout, in which case no tab index is saved.
			if(tabHost != null)
			{
        		outState.putInt("SavedTab", tabHost.getCurrentTab());
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onSaveInstanceState");
		}
	}
	
	//Event Handlers
	@Override
	protected void onStart() 
	{
		// onStart, onRestart and onStop share one static lock. This serializes their ad and
		// media-router work across instances of this activity.
		mGeneralLock.lock();
		try
		{
			super.onStart();
	        mInterfaceRunning = true;
	        
	        Chromecast.registerMediaRouter();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onStart");
		}
		finally
		{
		  mGeneralLock.unlock();
		}
	}
	
	@Override
	protected void onRestart() 
	{
		mGeneralLock.lock();
		try
		{
			super.onRestart();
			// Ads are reloaded on restart only when Google Play services reports success. One
			// request object is reused for all three ad views.
			int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
			if(playAvailableCode == ConnectionResult.SUCCESS)
			{
				AdView googleAd = (AdView)findViewById(R.id.adView);
				AdRequest request = new AdRequest.Builder().build();
				if(googleAd != null)
				{
					googleAd.loadAd(request);
				}
				
				googleAd = (AdView)findViewById(R.id.adViewPlaylist);
				if(googleAd != null)
				{
					googleAd.loadAd(request);
				}
				
				googleAd = (AdView)findViewById(R.id.adViewNetwork);
				if(googleAd != null)
				{
					googleAd.loadAd(request);
				}
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onRestart");
		}
		finally
		{
		  mGeneralLock.unlock();
		}
	}
	
	@Override
	protected void onStop() 
	{
		mGeneralLock.lock();
		try
		{
			super.onStop();
			
			AdView googleAd = (AdView)findViewById(R.id.adView);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewPlaylist);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			googleAd = (AdView)findViewById(R.id.adViewNetwork);
			if(googleAd != null)
			{
				googleAd.pause();
			}
			
			Chromecast.unregisterMediaRouter();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "onStop");
		}
		finally
		{
		  mGeneralLock.unlock();
		}
	}
	
}
