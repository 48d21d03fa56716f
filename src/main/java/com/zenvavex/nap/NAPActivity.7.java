package com.zenvavex.nap;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.util.Date;

public class NAPActivity extends ActionBarActivity {

    /**
     * Static, so the adapter and context are shared by every instance of the activity and outlive
     * any single one.
     */
    private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;

	//State variables
    private boolean mCurrentSongPlaying = false;
    private boolean mHasCurrentSong = false;
    private boolean mCurrentSongRepeatEntire = false;
    private boolean mCurrentSongRepeatA = false;
    private boolean mCurrentSongRepeatB = false;
    private boolean mPlaylistMoveToPlayingOnLoad = true;
    /**
     * Updated by every handler below as the time of the last user input, in milliseconds since the
     * epoch.
     */
    private long mLastUserActivity = new Date().getTime();
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mNavigationMode = 1;
	private String mPreviousAlbumSelection = "";
	private String mPreviousArtistSelection = "";
	private boolean mRequireSeekAcknowledge = false;
    private boolean mProgressBarBeingUsed = false;
    private boolean mVolumeBarBeingUsed = false;
    private boolean mMovingPlaylistEntry = false;

	//Screen elements
    private Handler mHandler = null;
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
    private AutoCompleteTextView mtxtFilterPlaylist = null;
    private SeekBar msbCurrentVolume = null;
    private VisualizerView mVisualizerView = null;

	//Touch events for volume control
	private float mTouchDownValueX = Float.MAX_VALUE;
	private float mTouchDownValueY = Float.MAX_VALUE;

    /**
     * Setup the various UI elements that streamline access to the player controls
     * 
     * @param pRootView View Object the holds all other ui elements 
     */
    public void initializeCurrentSongInterface(View pRootView)
    {
    	//Ads UI
		AdView googleAd = (AdView)pRootView.findViewById(R.id.adView);
		if(googleAd != null) {

			googleAd.setAdListener(new AdListener() {

				public void onAdOpened() {
					try {
						// The ad is looked up again through the activity rather than the captured
						// view. This callback only restores ads that an earlier load failure had
						// hidden with GONE.
						AdView googleAd = (AdView)findViewById(R.id.adView);
						if(googleAd != null)
						{
							if(googleAd.getVisibility() == View.GONE)
							{
								googleAd.setVisibility(View.VISIBLE);

								AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);
								// The secondary ads are shown again everywhere except landscape on
								// a screen that is not large.
								if(googleAd2 != null &&
								   (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
								   (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
								    DeviceInfo.isScreenLarge(mContext)))
								  )
								{
									googleAd2.setVisibility(View.VISIBLE);
								}

								AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);
								if(googleAd3 != null &&
								   (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ||
								   (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
								    DeviceInfo.isScreenLarge(mContext)))
								  )
								{
									googleAd3.setVisibility(View.VISIBLE);
								}
							}
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: onAdOpened");
					}
		        }

				public void onAdFailedToLoad(int errorCode) {
					try {
						// Ads are hidden only for a network error while no internet is available.
						// Any other failure leaves their visibility unchanged.
						if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
						{
							if(!isInternetAvailable())
							{
								AdView googleAd = (AdView)findViewById(R.id.adView);
								if(googleAd != null)
								{
									googleAd.setVisibility(View.GONE);
								}

								AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);
								if(googleAd2 != null)
								{
									googleAd2.setVisibility(View.GONE);
								}

								AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);
								if(googleAd3 != null)
								{
									googleAd3.setVisibility(View.GONE);
								}
							}
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: onAdFailedToLoad");
					}
				}
			});
		}

    	//Current Song UI
    	mbtnPlaySong = (Button)pRootView.findViewById(R.id.btnPlay);
    	// The play, fast-forward, rewind and progress views are used without null checks, so every
    	// layout must contain them. Seeking starts disabled.
    	mbtnPlaySong.setEnabled(true);
    	mbtnFastForward = (Button)pRootView.findViewById(R.id.btnFastForward);
    	mbtnFastForward.setEnabled(false);
    	mbtnRewind = (Button)pRootView.findViewById(R.id.btnRewind);
    	mbtnRewind.setEnabled(false);
    	mtxtCurrentSong = (TextView)pRootView.findViewById(R.id.txtCurrentSong);
    	mtxtCurrentSong.setHighlightColor(Color.WHITE);
    	mtxtCurrentSongTitle  = (TextView)pRootView.findViewById(R.id.txtSongTitle);
    	mtxtCurrentSongTitle.setHighlightColor(Color.WHITE);
    	mtxtCurrentSongArtist  = (TextView)pRootView.findViewById(R.id.txtArtistName);
    	mtxtCurrentSongArtist.setHighlightColor(Color.WHITE);
    	mtxtCurrentSongAlbum  = (TextView)pRootView.findViewById(R.id.txtAlbumName);
    	mtxtCurrentSongAlbum.setHighlightColor(Color.WHITE);
    	mivCurrentSongAlbumArt  = (ImageView)pRootView.findViewById(R.id.ivAlbumArt);
    	mivCurrentSongAlbumArt.setAdjustViewBounds(true);
    	// Caps the album art at 88 px on each side, and adjustViewBounds keeps its aspect ratio
    	// within that box.
    	mivCurrentSongAlbumArt.setMaxHeight(88);
    	mivCurrentSongAlbumArt.setMaxWidth(88);
    	mtxtBuffering = (TextView)pRootView.findViewById(R.id.txtBuffering);
    	mtxtCurrentPosition = (TextView)pRootView.findViewById(R.id.txtSongStartLength);
    	mbtnRepeat = (ImageButton)pRootView.findViewById(R.id.btnRepeat);
    	mbtnRepeatA = (ImageButton)pRootView.findViewById(R.id.btnRepeatA);
    	mbtnRepeatB = (ImageButton)pRootView.findViewById(R.id.btnRepeatB);
    	mProgressBar = (SeekBar)pRootView.findViewById(R.id.sbProgress);
    	mtxtSongLength = (TextView)pRootView.findViewById(R.id.txtSongLength);
    	// Next and previous are also used without null checks, unlike the optional buttons below.
    	final Button btnNext = (Button)pRootView.findViewById(R.id.btnNext);
    	final Button btnPrevious = (Button)pRootView.findViewById(R.id.btnPrevious);
    	final ImageButton btnTags = (ImageButton)pRootView.findViewById(R.id.btnTags);
    	final ImageButton btnEqualizer = (ImageButton)pRootView.findViewById(R.id.btnEqaulizer);
    	msbCurrentVolume = (SeekBar)pRootView.findViewById(R.id.sbVolume);
    	mVisualizerView = (VisualizerView)pRootView.findViewById(R.id.vvVisualizer);

		if(mVisualizerView != null)
		{
			mVisualizerView.setLineColor(SkinManager.getVisualizerLineColor());
			mVisualizerView.setAxisColor(SkinManager.getVisualizerAxisColor());
			mVisualizerView.setTextColor(SkinManager.getVisualizerTextColor());
		}

    	//Pad the seek bars on older Android versions
    	if(AndroidVersions.isTargetLevelOrBelow(11))
    	{
    		DisplayMetrics metrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        			
        	final float scale = metrics.density;
            
        	// Converts 15 dp to pixels, and adding 0.5 before the int cast rounds to the nearest
        	// pixel. With density 1.5 this gives 15 * 1.5 + 0.5 = 23.0, so 23 px. With density
        	// 0.75 it gives 11.75, so 11 px.
        	int paddingAmountInPixels = (int) ((15.0 * scale) + 0.5);

            mProgressBar.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
            
            if(msbCurrentVolume != null)
            {
            	msbCurrentVolume.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
            }
    	}

    	//Decide which to show, visualizer or album art
    	if(mVisualizerView != null && mivCurrentSongAlbumArt != null)
    	{
			if(NAPPreferences.getShowVisualizer(mContext))
			{
				mVisualizerView.setVisibility(View.VISIBLE);
				mivCurrentSongAlbumArt.setVisibility(View.GONE);
			}
			else
			{
				mVisualizerView.setVisibility(View.GONE);
				mivCurrentSongAlbumArt.setVisibility(View.VISIBLE);
			}
    	}

		if(mVisualizerView != null)
		{
			mVisualizerView.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();

						//Start visualizer activity
						Intent newVVIntent = new Intent(mContext, VisualizerActivity.class);
						// The initial orientation is passed on so the started activity can use the
						// same orientation as this one.
						newVVIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivity(newVVIntent);
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Visualizer View");
					}
				}
			});
		}

		//On large screens, hide the equalizer and tags buttons in portrait and show them in landscape
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			// The screen layout value holds several fields, so the size is masked out before
			// comparing with SCREENLAYOUT_SIZE_LARGE. Screens of other sizes keep the layout's own
			// visibility for these buttons.
			if((DeviceInfo.getScreenSize(mContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				if(btnEqualizer != null)
				{
					btnEqualizer.setVisibility(View.GONE);
				}

				if(btnTags != null)
				{
					btnTags.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			if((DeviceInfo.getScreenSize(mContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				if(btnEqualizer != null)
				{
					btnEqualizer.setVisibility(View.VISIBLE);
				}

				if(btnTags != null)
				{
					btnTags.setVisibility(View.VISIBLE);
				}
			}
		}
    	
    	if(mivCurrentSongAlbumArt != null)
    	{
	    	mivCurrentSongAlbumArt.setOnClickListener(new OnClickListener(){
	    		
				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();
	    				
	    				if(mivCurrentSongAlbumArt != null)
						{
	    					showAlbumArtDialog(mivCurrentSongAlbumArt.getDrawable());
						}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Album Artwork");
					}
				}
	
			});
    	}
    	
    	if(mtxtCurrentSong != null)
    	{
    		mtxtCurrentSong.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				// Empty or whitespace-only song text does nothing, so no tab switch and no
	    				// navigation request happen.
	    				if(mtxtFilterPlaylist != null && mtxtCurrentSong != null && !mtxtCurrentSong.getText().toString().trim().equalsIgnoreCase(""))
						{
							TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
							if(tabHost != null)
							{
								tabHost.setCurrentTab(1);
							}

							// Modes 1 and 6 only clear the text filter and scroll. Modes 7 to 10
							// ask the service to display the current song and clear the remembered
							// artist and album. Every other mode reloads by the current artist and
							// album and remembers both.
							if(mNavigationMode != 1 &&
							   mNavigationMode != 6
							  )
							{
								if(mNavigationMode == 7 ||
								   mNavigationMode == 8 ||
								   mNavigationMode == 9 ||
								   mNavigationMode == 10
								  )
								{
									mMovingPlaylistEntry = false;

									//Clear selection
									if(mPlaylistArrayAdapter != null)
									{
										mPlaylistArrayAdapter.deselectAll();
									}

									//Move to the playing file if possible after the filter has been set and the song is loaded
									mPlaylistMoveToPlayingOnLoad = true;

									//Ask the player to display the current song
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("REQUEST_NAVIGATION_DISPLAY_CURRENT_SONG");
									startService(newIntent);

									mtxtFilterPlaylist.setText("");
									mPreviousAlbumSelection = "";
									mPreviousArtistSelection = "";
								}
								else
								{
									if(mtxtCurrentSongArtist != null && mtxtCurrentSongAlbum != null)
									{
										//If the current song is already in the list, just scroll to it instead of reloading everything
										if(mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1)
										{
											int itemPos = mPlaylistArrayAdapter.findItemPosition(mtxtCurrentSong.getText().toString());
											if(itemPos != -1)
											{
												if(mlstPlaylist != null)
												{
													mlstPlaylist.setSelection(itemPos);
													// If the current song is already in the loaded list,
													// the handler scrolls to it and returns early. This
													// skips deselection, the move-on-load flag and the
													// navigation request.
													return;
												}
											}
										}

										//Clear selection
										mMovingPlaylistEntry = false;
										if(mPlaylistArrayAdapter != null)
										{
											mPlaylistArrayAdapter.deselectAll();
										}

										//Move to the playing file if possible after the filter has been set and the song is loaded
										mPlaylistMoveToPlayingOnLoad = true;

										Intent newIntent = new Intent(mContext, PlayerManager.class);
										newIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
										newIntent.putExtra("REQUEST_NAVIGATION_CHANGE_USE_ALL", 5);
										newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
										newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mtxtCurrentSongAlbum.getText().toString());
										startService(newIntent);

										mtxtFilterPlaylist.setText("");
										mPreviousAlbumSelection = mtxtCurrentSongAlbum.getText().toString();
										mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
									}
								}
							}
							else
							{
								mtxtFilterPlaylist.setText("");

								//Scroll to currently playing file once the filter is cleared
								if(mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1)
								{
									// Filtering runs asynchronously, so the scroll to the playing
									// row is done in the completion callback. Selecting straight
									// after setText would target the list as it was before the
									// filter cleared.
									mPlaylistArrayAdapter.getFilter().filter("", new Filter.FilterListener(){

										public void onFilterComplete(int pCount) {
											if(mlstPlaylist != null)
											{
												mlstPlaylist.setSelection(PlaylistArrayAdapter.mPlayingIndex);
											}
										}
									});
								}
							}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song File Name");
					}
				}
			});
    	}

    	if(mtxtCurrentSongArtist != null)
    	{
    		mtxtCurrentSongArtist.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				if(mtxtFilterPlaylist != null && mtxtCurrentSongArtist != null && !mtxtCurrentSongArtist.getText().toString().trim().equalsIgnoreCase(""))
						{
							// In modes 1 and 6 the artist text is applied as a playlist filter and
							// saved to the filter history. In any other mode the filter is cleared
							// and the service is asked to navigate by artist instead.
							if(mNavigationMode == 1 ||
							   mNavigationMode == 6
							  )
							{
								mtxtFilterPlaylist.setText(mtxtCurrentSongArtist.getText());
								// Places the cursor after the inserted text so that further typing
								// appends to the filter.
								mtxtFilterPlaylist.setSelection(mtxtFilterPlaylist.getText().length());

		        				//Remember the filter in the filter history
		    					NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());

		    					//Refresh suggestions
		    					populatePlaylistSuggestions();
							}
							else
							{
								mtxtFilterPlaylist.setText("");

								//Clear selection
								mMovingPlaylistEntry = false;
								if(mPlaylistArrayAdapter != null)
								{
									mPlaylistArrayAdapter.deselectAll();
								}

								Intent newIntent = new Intent(mContext, PlayerManager.class);
								newIntent.setAction("REQUEST_NAVIGATION_CHANGE");
								// The artist songs preference chooses which navigation request
								// value, 3 or 4, is sent for the same artist selection.
								if(NAPPreferences.getArtistSongsPerference(mContext))
								{
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
								}
								else
								{
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
								}
								newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
								// An empty album is sent so the artist-only request carries no
								// album restriction.
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								startService(newIntent);

								// Only the artist is remembered here, and the album is cleared to
								// match the request just sent.
								mPreviousAlbumSelection = "";
								mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
							}

							TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
							if(tabHost != null)
							{
								tabHost.setCurrentTab(1);
							}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Artist");
					}
				}
			});
    	}

    	if(mtxtCurrentSongAlbum != null)
    	{
    		mtxtCurrentSongAlbum.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				if(mtxtFilterPlaylist != null && mtxtCurrentSongAlbum != null && !mtxtCurrentSongAlbum.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(mNavigationMode == 1 ||
							   mNavigationMode == 6
							  )
							{
								mtxtFilterPlaylist.setText(mtxtCurrentSongAlbum.getText());
								mtxtFilterPlaylist.setSelection(mtxtFilterPlaylist.getText().length());

		        				//Remember the filter in the filter history
		    					NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());

		    					//Refresh suggestions
		    					populatePlaylistSuggestions();
							}
							else
							{
								// The album request needs the artist as well. If the artist view
								// is missing, nothing is sent, but the tab still switches.
								if(mtxtCurrentSongArtist != null)
								{
									//Clear selection
									mMovingPlaylistEntry = false;
									if(mPlaylistArrayAdapter != null)
									{
										mPlaylistArrayAdapter.deselectAll();
									}

									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE_USE_ALL", 5);
									newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
									newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mtxtCurrentSongAlbum.getText().toString());
									startService(newIntent);

									mtxtFilterPlaylist.setText("");
									mPreviousAlbumSelection = mtxtCurrentSongAlbum.getText().toString();
									mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
								}
							}

							TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
							if(tabHost != null)
							{
								tabHost.setCurrentTab(1);
							}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Album");
					}
				}
			});
    	}

    	if(mtxtCurrentSongTitle != null)
    	{
    		mtxtCurrentSongTitle.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();

	    				if(mtxtFilterPlaylist != null && mtxtCurrentSongTitle != null && !mtxtCurrentSongTitle.getText().toString().trim().equalsIgnoreCase(""))
						{
							if(mNavigationMode == 1 ||
							   mNavigationMode == 6
							  )
								{
									mtxtFilterPlaylist.setText(mtxtCurrentSongTitle.getText());
									mtxtFilterPlaylist.setSelection(mtxtFilterPlaylist.getText().length());

			        				//Remember the filter in the filter history
			    					NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());

			    					//Refresh suggestions
			    					populatePlaylistSuggestions();
								}
								else
								{
									// Unlike the artist and album handlers, the title handler also
									// sets the move-to-playing flag before requesting the artist
									// and album view.
									if(mtxtCurrentSongArtist != null && mtxtCurrentSongAlbum != null)
									{
										mMovingPlaylistEntry = false;
										if(mPlaylistArrayAdapter != null)
										{
											mPlaylistArrayAdapter.deselectAll();
										}

										mPlaylistMoveToPlayingOnLoad = true;

										Intent newIntent = new Intent(mContext, PlayerManager.class);
										newIntent.setAction("REQUEST_NAVIGATION_CHANGE_USE_ALL");
										newIntent.putExtra("REQUEST_NAVIGATION_CHANGE_USE_ALL", 5);
										newIntent.putExtra("NAVIGATION_SELECTION", mtxtCurrentSongArtist.getText().toString());
										newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mtxtCurrentSongAlbum.getText().toString());
										startService(newIntent);

										mtxtFilterPlaylist.setText("");
										mPreviousAlbumSelection = mtxtCurrentSongAlbum.getText().toString();
										mPreviousArtistSelection = mtxtCurrentSongArtist.getText().toString();
									}
								}

								TabHost tabHost = (TabHost)findViewById(R.id.tabhost);
								if(tabHost != null)
								{
									tabHost.setCurrentTab(1);
								}
	    				}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Current Song Title");
					}
				}
			});
    	}

    	mbtnFastForward.setOnTouchListener(new OnTouchListener() {

            // While the button is held, this runnable sends one seek step and then reposts itself
            // 250 ms later. For example, holding for one second sends about five steps of +1000.
            // The loop only stops when the touch listener removes it on ACTION_UP or
            // ACTION_CANCEL.
            Runnable fastForwardRunnable = new Runnable()
            {
				public void run()
				{
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();

						if(mContext != null)
						{
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("SEEK_ADJUST");
							newIntent.putExtra("SEEK_ADJUST", 1000);
							startService(newIntent);
						}

						if(mHandler != null)
						{
						    mHandler.postDelayed(this, 250);
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: btnFastForward - run");
					}
				}
            };

            public boolean onTouch(View pView, MotionEvent pEvent)
            {
                // Masking with ACTION_MASK strips the pointer-index bits, so a press or release is
                // still recognised as ACTION_DOWN or ACTION_UP when more than one finger is on the
                // screen.
                switch (pEvent.getAction() & MotionEvent.ACTION_MASK)
                {
	                case MotionEvent.ACTION_DOWN:
	                	if(mHandler != null)
	                	{
	                	    // The first step is posted with no delay, so a short tap still sends
	                	    // exactly one seek step before the release removes the pending repeat.
	                	    mHandler.post(fastForwardRunnable);
	                	}
	                	break;

	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                	if(mHandler != null)
	                	{
	                	    // Removing the callback is the only thing that ends the self-reposting
	                	    // loop. Any new exit path from the held state must also remove it, or
	                	    // seeking would keep going after release.
	                	    mHandler.removeCallbacks(fastForwardRunnable);
	                	}
	                	break;
                }
                 
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // pressed-state and click handling alongside the repeating seek.
                return false;
            }
        });

    	mbtnRewind.setOnTouchListener(new OnTouchListener() {

            // This mirrors the fast-forward loop, but each step goes back 1200 instead of forward
            // 1000. Holding for one second therefore sends about five steps of -1200.
            Runnable rewindRunnable = new Runnable()
            {
				public void run()
				{
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();
						
						if(mContext != null)
						{
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("SEEK_ADJUST");
							// The rewind step is larger in size than the fast-forward step of
							// 1000. Changing one does not change the other.
							newIntent.putExtra("SEEK_ADJUST", -1200);
							startService(newIntent);
						}

						if(mHandler != null)
						{
							mHandler.postDelayed(this, 250);
						}
					} catch (Exception ex) {
						Log.e("NAP", ex.getMessage() + " Source: btnRewind run");
					}
				}
            };

            public boolean onTouch(View pView, MotionEvent pEvent)
            {
            	switch (pEvent.getAction() & MotionEvent.ACTION_MASK)
	            {
	                case MotionEvent.ACTION_DOWN:
	                	if(mHandler != null)
	                	{
	                		mHandler.post(rewindRunnable);
	                	}
	                	break;

	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                	if(mHandler != null)
	                	{
	                		mHandler.removeCallbacks(rewindRunnable);
	                	}
	                	break;
	            }
            	
                return false;
            }
        });

    	mbtnPlaySong.setOnClickListener(new OnClickListener(){
    		  
			public void onClick(View pView) {
				try {
	    			//Update last input from user
					mLastUserActivity = new Date().getTime();
	
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    			
    				if(DeviceInfo.isPlayerServiceRunning(mContext))
	    			{
	        			if(mHasCurrentSong)
	        			{
	        				// The icon and mPlayingSong flag are toggled locally only when the
	        				// service is running and a song is loaded. The toggle request is still
	        				// sent in every case, so the service decides the real state.
	        				if(mCurrentSongPlaying)
	        				{
	        					((Button)pView).setBackgroundDrawable(SkinManager.getPlay());
	        					mCurrentSongPlaying = false;
	        				}
	        				else
	        				{
	        					((Button)pView).setBackgroundDrawable(SkinManager.getPause());
	        					mCurrentSongPlaying = true;
	        				}
	        			}
	    			}
    				
    		        Intent newIntent = new Intent(mContext, PlayerManager.class);
    		        newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
            		startService(newIntent);
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "Play");
				}
			}
		});

    	btnNext.setOnClickListener(new OnClickListener(){

			public void onClick(View pView) {
				
    			//Update last input from user
				mLastUserActivity = new Date().getTime();
				
				try {
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    			
	    	        Intent newIntent = new Intent(mContext, PlayerManager.class);
	    	        newIntent.setAction("NEXT");
	        		startService(newIntent);
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "Next");
				}
			}
		});
    	
    	btnPrevious.setOnClickListener(new OnClickListener(){

			public void onClick(View pView) {
				
    			//Update last input from user
				mLastUserActivity = new Date().getTime();
				
				try {
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	    			
	    	        Intent newIntent = new Intent(mContext, PlayerManager.class);
	    	        newIntent.setAction("PREVIOUS");
	        		startService(newIntent);
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "Previous");
				}
			}
		});

    	//These buttons are optional
    	if(mbtnRepeat != null)
    	{
	    	mbtnRepeat.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					try {
		    			//Update last input from user
						mLastUserActivity = new Date().getTime();
						
		    			pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		    			
		    			if(mHasCurrentSong)
		    			{
		    				if(mCurrentSongRepeatEntire)
		    				{
		    					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOff());
		    				}
		    				else
		    				{
		    					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOn());
		    				}
		    				
			    	        Intent newIntent = new Intent(mContext, PlayerManager.class);
			    	        newIntent.setAction("SONG_REPEAT");
			        		// The value sent is the negation of the last known repeat state. The
			        		// state field itself is not changed here, and only the button image is
			        		// switched ahead of the service.
			        		newIntent.putExtra("SONG_REPEAT", !mCurrentSongRepeatEntire);
			        		startService(newIntent);
		    			}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Repeat");
					}
				}
			});
    	}
    	
    	if(mbtnRepeatA != null)
    	{
	    	mbtnRepeatA.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					
	    			//Update last input from user
					mLastUserActivity = new Date().getTime();

					// Haptic feedback and the activity timestamp run outside the try, so a failure
					// there is not reported through the error dialog.
					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					try {
						if(mHasCurrentSong)
						{
	        				if(mCurrentSongRepeatA)
	        				{
	        					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOff());
	        				}
	        				else
	        				{
	        					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOn());
	        				}
	
                            Intent newIntent = new Intent(mContext, PlayerManager.class);
                            newIntent.setAction("SONG_REPEAT_A");
                            // As with whole-song repeat, only the image changes here and
                            // mCurrentSongRepeatA is left as it was.
                            newIntent.putExtra("SONG_REPEAT_A", !mCurrentSongRepeatA);
                            startService(newIntent);
                        }
                    } catch (Exception e) {
                    	NAPActivity.showErrorDialog(e, "RepeatA");
                    }
				}
			});
    	}
    	
    	if(mbtnRepeatB != null)
    	{
    		mbtnRepeatB.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					
	    			//Update last input from user
					mLastUserActivity = new Date().getTime();

					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					try {
			            if(mHasCurrentSong)
			            {
	        				if(mCurrentSongRepeatB)
	        				{
	        					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOff());
	        				}
	        				else
	        				{
	        					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOn());
	        				}

                            Intent newIntent = new Intent(mContext, PlayerManager.class);
                            newIntent.setAction("SONG_REPEAT_B");
                            // As with whole-song repeat, only the image changes here and
                            // mCurrentSongRepeatB is left as it was.
                            newIntent.putExtra("SONG_REPEAT_B", !mCurrentSongRepeatB);
                            startService(newIntent);
                        }
                    } catch (Exception e) {
                    	NAPActivity.showErrorDialog(e, "RepeatB");
                    }
				}
			});
    	}

    	if(btnTags != null)
    	{
	    	btnTags.setOnClickListener(new OnClickListener(){
	    		  
				public void onClick(View pView) {
					//Update last input from user
					mLastUserActivity = new Date().getTime();

					pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					try {
			            if(mHasCurrentSong)
			            {
				            // Tag editing opens only when a song is loaded and the adapter has a
				            // playing index. An index of -1 means there is nothing to edit.
				            if(mPlaylistArrayAdapter != null && PlaylistArrayAdapter.mPlayingIndex != -1)
				            {
				            	Intent playlistEntry = new Intent(mContext, PlaylistEntryEditActivity.class);
				            	playlistEntry.putExtra("MODE", 1);
				            	playlistEntry.putExtra("SELECTED_ENTRY", PlaylistArrayAdapter.mPlayingIndex);
								playlistEntry.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
				            	// The result for this edit comes back to onActivityResult under
				            	// request code 22.
				            	startActivityForResult(playlistEntry, 22);
				            }
			            }
                    } catch (Exception e) {
                    	NAPActivity.showErrorDialog(e, "Edit Tags");
                    }
				}
			});	
    	}

    	if(btnEqualizer != null)
    	{
	    	btnEqualizer.setOnClickListener(new OnClickListener(){

				public void onClick(View pView) {
					try {
						//Update last input from user
						mLastUserActivity = new Date().getTime();

						pView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

						//Start equalizer activity
						Intent newEQIntent = new Intent(mContext, EqualizerActivity.class);
						newEQIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
						startActivity(newEQIntent);
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Show Equalizer");
					}
				}
			});	
    	}

    	if(msbCurrentVolume != null)
    	{
    		// The bar's range must match the target that onStopTrackingTouch writes to. That is
    		// the cast device's range when casting, the music stream's range when system volume is
    		// used, and otherwise 0 to 100.
    		if(Chromecast.isCasting())
    		{
        		msbCurrentVolume.setMax(Chromecast.getMaxVolume());
        		msbCurrentVolume.setProgress(Chromecast.getCurrentVolume());
    		}
    		else
    		{
    			if(NAPPreferences.getUseSystemVolume(mContext))
    			{
    				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        			msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        			msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    			}
    			else
    			{
        			msbCurrentVolume.setMax(100);
        			msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
    			}
    		}
    		
    		msbCurrentVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar pSeekBar)
				{
					// Marks the volume bar as in use and resets the touch-down coordinates in the
					// same way as the progress bar.
					mVolumeBarBeingUsed = true;
					mTouchDownValueX = Float.MAX_VALUE;
					mTouchDownValueY = Float.MAX_VALUE;
				}

				@Override
				public void onStopTrackingTouch(SeekBar pSeekBar)
				{
					//Update last input from user
					mLastUserActivity = new Date().getTime();

					try {
						mVolumeBarBeingUsed = false;
						mTouchDownValueX = Float.MAX_VALUE;
						mTouchDownValueY = Float.MAX_VALUE;

						if(mContext != null)
						{
							// The casting state and the preference are checked again on release
							// rather than reused from setup. The target is chosen by the current
							// state, so the bar's range can differ from the target's if either
							// changed while the screen was open.
							if(Chromecast.isCasting())
							{
								Chromecast.setVolume(pSeekBar.getProgress(), mContext);
							}
							else
							{
					    		if(NAPPreferences.getUseSystemVolume(mContext))
					    		{
				    				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
				    				// Flags 0 changes the music stream volume without showing the
				    				// system volume panel or playing a sound.
				    				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pSeekBar.getProgress(), 0);
					    		}
					    		else
					    		{
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("SET_CURRENT_VOLUME");
									newIntent.putExtra("SET_CURRENT_VOLUME", pSeekBar.getProgress());
									// The app's own volume is stored in preferences before the
									// service is asked to apply it, so the saved value is the one
									// used to fill the bar next time.
									NAPPreferences.setVolume(mContext, pSeekBar.getProgress());
									startService(newIntent);
					    		}
							}
						}
					} catch (Exception e) {
						NAPActivity.showErrorDialog(e, "Set Volume");
					}
				}
    		});
    	}

    	mProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// While this flag is true the user is dragging the progress bar. The touch-down
				// coordinates are reset to Float.MAX_VALUE, which acts as "no touch-down
				// recorded", so a drag here is not read as a volume gesture.
				mProgressBarBeingUsed = true;
				mTouchDownValueX = Float.MAX_VALUE;
				mTouchDownValueY = Float.MAX_VALUE;
			}

			public void onStopTrackingTouch(SeekBar pSeekBar)
			{
				//Update last input from user
				mLastUserActivity = new Date().getTime();

				try {
					// The flag is cleared before the seek is sent, whether or not a context is
					// available.
					mProgressBarBeingUsed = false;
					mTouchDownValueX = Float.MAX_VALUE;
					mTouchDownValueY = Float.MAX_VALUE;

					if(mContext != null)
					{
						// Raised before the seek request is sent, so it is already set whenever
						// the service's response comes back.
						mRequireSeekAcknowledge = true;

						Intent newIntent = new Intent(mContext, PlayerManager.class);
						newIntent.setAction("SEEK");
						newIntent.putExtra("SEEK", pSeekBar.getProgress());
						startService(newIntent);
					}
				} catch (Exception e) {
					NAPActivity.showErrorDialog(e, "ProgressBar - onStopTrackingTouch");
				}
			}
		});
    }

}
