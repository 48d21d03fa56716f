package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NAPActivity extends ActionBarActivity 
{	
	private static Context mContext = null;
    private static Lock mActivityLock = new ReentrantLock();
	
	// Interface state is stored so that it can be easily restored (e.g. onConfigurationChanged)
    private String mCurrentAlbumArtPath = "NO_ARTWORK";
    private boolean mBuffering = false;
    private boolean mStreamingSong = false;
    private boolean mStreamingSongComplete = false;
	    
    // Keeps track of the orientation state for the user
    private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int mNavigationMode = 1;
    
	
	// Track the hack for support <= Honeycomb 3.2 (ListView width can't be WRAP_CONTENT)
	private boolean mRemoteListWidthHackSeeSaw = true;
	private boolean mPlayListWidthHackSeeSaw = true;
	
	// Controls for the interface
	private SeekBar mProgressBar = null;
	private TextView mtxtSongLength = null; 
	private TextView mtxtCurrentSong = null; 
	private TextView mtxtCurrentSongTitle = null; 
	private TextView mtxtCurrentSongArtist = null; 
	private TextView mtxtCurrentSongAlbum = null; 
	private ImageView mivCurrentSongAlbumArt = null; 
	private Button mbtnPlaySong = null; 
	private Button mbtnFastForward = null; 
	private Button mbtnRewind = null; 
	private ImageButton mbtnRepeat = null;
	private ImageButton mbtnRepeatA = null;
	private ImageButton mbtnRepeatB = null;
	private TextView mtxtBuffering = null;  
	private TextView mtxtCurrentPosition = null;  
	private ListView mlstPlaylist = null;
	private ListView mlstRemoteFiles = null;
	private SeekBar msbCurrentVolume = null;
	
	
	// Rebuilds the current song interface for the new orientation, keeping its displayed state
	@Override
	public void onConfigurationChanged(Configuration pConfig)
	{
		// Serialises interface rebuilds with other holders of the static lock; the finally block
		// always releases it, even when the rebuild throws.
		mActivityLock.lock();
		
		try
		{
			try
			{
				// Modes 3 and 2 force landscape and portrait, mode 1 restores the orientation
				// recorded in mInitialOrientation, and any other value leaves the requested
				// orientation unchanged.
				int orientationMode = NAPPreferences.getOrientationMode(mContext);
				
				if(orientationMode == 3)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if(orientationMode == 2)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if(orientationMode == 1)
				{
					setRequestedOrientation(mInitialOrientation);
				}
			}
			catch (Exception ex)
			{
				// A failure reading or applying the orientation preference is only logged, so the
				// interface is still rebuilt.
				Log.i("NAP", ex.getMessage() + " Source: onConfigurationChanged");
			}
			
			// On API level 13 and below the list widths are put back to MATCH_PARENT and the
			// see-saw flags are reset to true, so the width workaround starts again from a known
			// state.
			if(AndroidVersions.isTargetLevelOrBelow(13))
			{
				// Reset the list widths to MATCH_PARENT
				if(mlstRemoteFiles != null)
				{
					ViewGroup.LayoutParams newParam = mlstRemoteFiles.getLayoutParams();
					newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mlstRemoteFiles.setLayoutParams(newParam);
					mRemoteListWidthHackSeeSaw = true;
				}
				
				if(mlstPlaylist != null)
				{
					ViewGroup.LayoutParams newParam = mlstPlaylist.getLayoutParams();
					newParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
					mlstPlaylist.setLayoutParams(newParam);
					mPlayListWidthHackSeeSaw = true;
				}
			}
			
			LayoutInflater inflater = getLayoutInflater();
			
			// Save the current interface state before the views are replaced
			String tempSong = "";
			if(mtxtCurrentSong != null)
			{
				tempSong = mtxtCurrentSong.getText().toString();
			}
			
			String tempSongTitle = "";
			if(mtxtCurrentSongTitle != null)
			{
				tempSongTitle = mtxtCurrentSongTitle.getText().toString();
			}
			
			String tempSongArtist = "";
			if(mtxtCurrentSongArtist != null)
			{
				tempSongArtist = mtxtCurrentSongArtist.getText().toString();
			}
			
			String tempSongAlbum = "";
			if(mtxtCurrentSongAlbum != null)
			{
				tempSongAlbum = mtxtCurrentSongAlbum.getText().toString();
			}
			
			// If there is no album art view, the default artwork is carried over and the stored
			// path is reset to "NO_ARTWORK".
			Drawable tempArt = SkinManager.getDefaultArtwork();
			if(mivCurrentSongAlbumArt != null)
			{
				tempArt = mivCurrentSongAlbumArt.getDrawable();
			}
			else
			{
				mCurrentAlbumArtPath = "NO_ARTWORK";
			}
			
			// Every cached control is cleared before inflation so that no reference to a view from
			// the old layout survives; initializeCurrentSongInterface is expected to look them up
			// again.
			mtxtCurrentSong = null;
			mtxtCurrentSongTitle = null;
			mtxtCurrentSongArtist = null;
			mtxtCurrentSongAlbum = null;
			mivCurrentSongAlbumArt = null;
			mProgressBar = null;
			mtxtSongLength = null;
			mtxtCurrentSong = null;
			mtxtCurrentSongTitle = null;
			mtxtCurrentSongArtist = null;
			mtxtCurrentSongAlbum = null;
			mivCurrentSongAlbumArt = null;
			mbtnPlaySong = null;
			mbtnFastForward = null;
			mbtnRewind = null;
			mbtnRepeat = null;
			mbtnRepeatA = null;
			mbtnRepeatB = null;
			mtxtBuffering = null;
			mtxtCurrentPosition = null;
			msbCurrentVolume = null;
			
			LinearLayout llCurrent = (LinearLayout) findViewById(R.id.llCurrentSong);
			
			// The new orientation is read from the resources rather than from pConfig.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				LinearLayout llCurrentNavigationInfo = (LinearLayout) findViewById(R.id.llCurrentNavigationInfo);
				if(llCurrentNavigationInfo != null)
				{
					if(DeviceInfo.isScreenLarge(mContext))
					{
						// Navigation modes 3, 4, 5, 8 and 10 keep the navigation info visible. Any
						// other mode hides it, and in landscape it is also hidden on screens that
						// are not large.
						if(mNavigationMode != 4 && mNavigationMode != 3 && mNavigationMode != 5
								&& mNavigationMode != 8 && mNavigationMode != 10)
						{
							llCurrentNavigationInfo.setVisibility(View.GONE);
						}
						else
						{
							llCurrentNavigationInfo.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
				}
				
				LinearLayout llNetworkToolBar = (LinearLayout) findViewById(R.id.llNetworkToolBar);
				if(llNetworkToolBar != null)
				{
					if(DeviceInfo.isScreenLarge(mContext))
					{
						llNetworkToolBar.setVisibility(View.VISIBLE);
					}
					else
					{
						llNetworkToolBar.setVisibility(View.GONE);
					}
				}
				
				// The ad in the old layout is destroyed before that layout is removed; the lookup
				// that follows finds the adView in the newly inflated layout.
				AdView googleAd = (AdView) findViewById(R.id.adView);
				if(googleAd != null)
				{
					googleAd.destroy();
				}
				
				// The layout is inflated without attaching (false) and then added at index 0 after
				// the old children are removed, so llCurrent holds only the new current song view.
				View horizView = inflater.inflate(R.layout.layout_current_song_horizontal, llCurrent, false);
				llCurrent.removeAllViews();
				llCurrent.addView(horizView, 0);
				
				AdView googleAd1 = (AdView) findViewById(R.id.adView);
				if(googleAd1 != null)
				{
					googleAd1.clearFocus();
					googleAd1.setVisibility(View.VISIBLE);
				}
				
				// In landscape the playlist and network ads are shown only on large screens, while
				// in portrait they are always shown.
				AdView googleAd2 = (AdView) findViewById(R.id.adViewPlaylist);
				if(googleAd2 != null)
				{
					googleAd2.clearFocus();
					
					if(!DeviceInfo.isScreenLarge(mContext))
					{
						googleAd2.setVisibility(View.GONE);
					}
					else
					{
						googleAd2.setVisibility(View.VISIBLE);
					}
				}
				
				AdView googleAd3 = (AdView) findViewById(R.id.adViewNetwork);
				if(googleAd3 != null)
				{
					googleAd3.clearFocus();
					
					if(!DeviceInfo.isScreenLarge(mContext))
					{
						googleAd3.setVisibility(View.GONE);
					}
					else
					{
						googleAd3.setVisibility(View.VISIBLE);
					}
				}
				
				// A new ad is requested only when Google Play services reports SUCCESS; otherwise
				// the new adView stays empty.
				int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				if(playAvailableCode == ConnectionResult.SUCCESS)
				{
					AdView googleAd4 = (AdView) findViewById(R.id.adView);
					AdRequest newRequest = new AdRequest.Builder().build();
					
					if(googleAd4 != null)
					{
						googleAd4.loadAd(newRequest);
					}
				}
			}
			else
			{
				LinearLayout llCurrentNavigationInfo = (LinearLayout) findViewById(R.id.llCurrentNavigationInfo);
				if(llCurrentNavigationInfo != null)
				{
					// In portrait the navigation info and network toolbar are hidden on small
					// screens whatever the navigation mode.
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
					else if(mNavigationMode != 4 && mNavigationMode != 3 && mNavigationMode != 5
							&& mNavigationMode != 8 && mNavigationMode != 10)
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
					else
					{
						llCurrentNavigationInfo.setVisibility(View.VISIBLE);
					}
				}
				
				LinearLayout llNetworkToolBar = (LinearLayout) findViewById(R.id.llNetworkToolBar);
				if(llNetworkToolBar != null)
				{
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llNetworkToolBar.setVisibility(View.GONE);
					}
					else
					{
						llNetworkToolBar.setVisibility(View.VISIBLE);
					}
				}
				
				AdView googleAd = (AdView) findViewById(R.id.adView);
				if(googleAd != null)
				{
					googleAd.destroy();
				}
				
				View vertView = inflater.inflate(R.layout.layout_current_song_vertical, llCurrent, false);
				llCurrent.removeAllViews();
				llCurrent.addView(vertView, 0);
				
				AdView googleAd1 = (AdView) findViewById(R.id.adView);
				if(googleAd1 != null)
				{
					googleAd1.clearFocus();
					googleAd1.setVisibility(View.VISIBLE);
				}
				
				AdView googleAd2 = (AdView) findViewById(R.id.adViewPlaylist);
				if(googleAd2 != null)
				{
					googleAd2.clearFocus();
					googleAd2.setVisibility(View.VISIBLE);
				}
				
				AdView googleAd3 = (AdView) findViewById(R.id.adViewNetwork);
				if(googleAd3 != null)
				{
					googleAd3.clearFocus();
					googleAd3.setVisibility(View.VISIBLE);
				}
				
				int playAvailableCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
				if(playAvailableCode == ConnectionResult.SUCCESS)
				{
					AdView googleAd4 = (AdView) findViewById(R.id.adView);
					AdRequest newRequest = new AdRequest.Builder().build();
					
					if(googleAd4 != null)
					{
						googleAd4.loadAd(newRequest);
					}
				}
			}
			
			// This must run before the restore steps below, since it re-binds the cleared fields
			// to the new views; any field it leaves null is skipped during the restore.
			initializeCurrentSongInterface(findViewById(R.id.tabhost));
			loadSkinInterface();
			
			// Restore the saved interface state into the new views
			if(mtxtCurrentSong != null)
			{
				mtxtCurrentSong.setText(tempSong);
			}
			
			if(mtxtCurrentSongTitle != null)
			{
				mtxtCurrentSongTitle.setText(tempSongTitle);
			}
			
			if(mtxtCurrentSongArtist != null)
			{
				mtxtCurrentSongArtist.setText(tempSongArtist);
			}
			
			if(mtxtCurrentSongAlbum != null)
			{
				mtxtCurrentSongAlbum.setText(tempSongAlbum);
			}
			
			if(mivCurrentSongAlbumArt != null)
			{
				mivCurrentSongAlbumArt.setImageDrawable(tempArt);
			}
			
			if(mtxtBuffering != null)
			{
				// Buffering takes priority over the streaming status; when neither is active, the
				// label's animation is removed and the label is hidden.
				if(mBuffering)
				{
					// Fades from invisible to opaque over 500 ms, then reverses, repeating for as
					// long as buffering is shown.
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(500L);
					animation.setRepeatCount(Animation.INFINITE);
					animation.setRepeatMode(Animation.REVERSE);
					mtxtBuffering.setAnimation(animation);
					mtxtBuffering.setVisibility(View.VISIBLE);
				}
				else if(mStreamingSong)
				{
					setStreamingStatus(mStreamingSongComplete);
				}
				else
				{
					mtxtBuffering.setAnimation(null);
					mtxtBuffering.setVisibility(View.GONE);
				}
			}
			
			// On Gingerbread and below, the volume bar is set to 1 and then back to its old value
			// so that it redraws; the progress value itself ends up unchanged.
			if(!AndroidVersions.isAboveGingerbread())
			{
				// Nudge the seek bars so older versions redraw them
				if(msbCurrentVolume != null)
				{
					int temp = msbCurrentVolume.getProgress();
					msbCurrentVolume.setProgress(1);
					msbCurrentVolume.setProgress(temp);
					msbCurrentVolume.requestFocusFromTouch();
				}
				
				if(mProgressBar != null)
				{
					mProgressBar.requestFocusFromTouch();
				}
			}
			
			// Ask the player service to resend its current state
			Intent currentSong = new Intent(this, PlayerManager.class);
			// These three requests ask PlayerManager to resend the song, the player state and the
			// playlist IO state, so the new views pick up values that were not saved above.
			currentSong.setAction("CURRENT_SONG");
			startService(currentSong);
			
			Intent currentSongState = new Intent(this, PlayerManager.class);
			currentSongState.setAction("CURRENT_SONG_STATE");
			startService(currentSongState);
			
			Intent currentPlaylistIO = new Intent(this, PlayerManager.class);
			currentPlaylistIO.setAction("REQUEST_PLAYLIST_IO_STATE");
			startService(currentPlaylistIO);
		}
		catch (Exception ex)
		{
			showErrorDialog(ex, "onConfigurationChanged");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		// The base implementation runs only after the lock is released, so it never runs under
		// mActivityLock; an exception in the body is shown as a dialog and does not stop this
		// call.
		super.onConfigurationChanged(pConfig);
	}
}
