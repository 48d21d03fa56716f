package com.zenvavex.nap;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/* 
	Activity for the main screen
*/
public class NAPActivity extends ActionBarActivity
{
	private static ProgressDialog mPlaylistIODialog = null;
	private static boolean mPlaylistLoading = false;
	private static boolean mPlaylistIsSaving = false;
	private static boolean mPlaylistDefaultSaving = false;
	private static boolean mFTPNetworkMode = false;
	private static RemoteNetworkService mRemoteNetwork = null;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	
	private static Context mContext = null;
	private static Lock mActivityLock = new ReentrantLock();
	private static Lock mGeneralLock = new ReentrantLock();
	
	private boolean mCurrentSongPlaying = false;
	private boolean mHasCurrentSong = false;
	private long mLastUserActivity = new Date().getTime();
	private boolean mNetworkConnected = false; 
		
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	private int mNavigationMode = 1;
	private String mPreviousAlbumSelection = "";
	private String mPreviousArtistSelection = "";
	
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	private boolean mFavouritesMode = false;
	
	int mPlaylistFirstItemVisible = Integer.MIN_VALUE,
			mPlaylistFirstItemOffset = Integer.MIN_VALUE;
	
	private boolean mMovingPlaylistEntry = false;
	
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;
	
	private LockView mLockView = null;
	private ImageButton mbtnConnectNetworkButton = null;
	private TextView mtxtLoadingPlaylist = null;
	private RelativeLayout mllLoadingPlaylist = null;
	private ProgressBar mpbLoadingPlaylist = null;
	private ListView mlstPlaylist = null;	
	private ListView mlstRemoteFiles = null;
	private AutoCompleteTextView mtxtIPAddress = null;
	private AutoCompleteTextView mtxtFilterPlaylist = null;
	private ProgressBar mNetworkBusy = null;
	private ProgressBar mPlaylistSaving = null;
	private TextView mtxtAddSongsPaylist = null;
	private ImageButton mbtnChangeNavigationMode = null;
	private RelativeLayout mllAddSongsPlaylist = null;
	private RelativeLayout mllTouchToDiscoverNetwork = null;
	private TextView mtxtTouchToDiscoverNetwork = null;
	private ImageButton mbtnAddSongsNetwork = null;
	private ImageButton mbtnDownloadNetwork = null;
		
	/**
	 * Builds the main three-tab screen and wires every listener. Called with pNewInstance true on
	 * a fresh create and false when the layout is rebuilt in the same activity, such as after an
	 * orientation change. Every step runs inside one try, so an exception part way through leaves
	 * the later controls without listeners and only shows an error dialog.
	 */
	public void initializeInterface(Bundle savedInstanceState, boolean pNewInstance)
	{					
		try
		{						
			// The old tab host is read before setContentView replaces the view tree; after that
			// call the lookup would find the new host and its current tab would always be 0.
			TabHost oldTabHost = (TabHost)findViewById(R.id.tabhost);
			int lastTab = 0;
			
			// Get last tab if activity has not been destroyed
			if(oldTabHost != null && !pNewInstance)							
				lastTab = oldTabHost.getCurrentTab();
			
			LayoutInflater inflater = getLayoutInflater();			
			View mainInterface = null;
			
			// The layout is picked from the current orientation, so main_horizontal and main must
			// both define every id looked up below, or the later casts and listener calls fail.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				mainInterface = inflater.inflate(R.layout.main_horizontal, null);				
			else
				mainInterface = inflater.inflate(R.layout.main, null); 				
			
			TabHost   tabHost = (TabHost)mainInterface.findViewById(R.id.tabhost);
		    // setup() is required on a TabHost that is not hosted by a TabActivity; addTab would
		    // fail without it.
		    tabHost.setup();
		        
		    // Tab divider methods are looked up by reflection since they are not available on every version
		    try
			{
				// Each method is looked up only on the levels that gate it, so getMethod is never
				// asked for a method the level check rules out. Any failure here is only logged
				// and the tabs keep their default dividers.
				if(AndroidVersions.isTargetLevelOrAbove(4))
				{
					TabWidget tabWidget = (TabWidget)tabHost.getTabWidget();
					Method setShowDividers = null;					 
					Method setDividerDrawable = null;
					Method setDividerPadding = null;
					
					if(AndroidVersions.isTargetLevelOrAbove(11))
					{
						setShowDividers = TabWidget.class.getMethod("setShowDividers", Integer.TYPE);
						if(setShowDividers != null)
							setShowDividers.invoke(tabWidget, 2);						
					}
																		
					setDividerDrawable = TabWidget.class.getMethod("setDividerDrawable", Drawable.class);
					if(setDividerDrawable != null)
						setDividerDrawable.invoke(tabWidget, SkinManager.getTabDivider());
					
					if(AndroidVersions.isTargetLevelOrAbove(14))
					{
						setDividerPadding = TabWidget.class.getMethod("setDividerPadding", Integer.TYPE);
						if(setDividerPadding != null)
							setDividerPadding.invoke(tabWidget, 0);	
					}
				}
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: Setting Tab Divider.");
			}
													
			// setIndicator stays null below level 4 or if the lookup throws. The tab code then
			// falls back to plain text labels, so a failed lookup degrades the look without
			// stopping tab creation.
			Method setIndicator = null;
			
			try
			{
				if(AndroidVersions.isTargetLevelOrAbove(4))
					setIndicator = TabHost.TabSpec.class.getMethod("setIndicator", View.class);				
			}			
			catch(Exception ex)
			{			
			}
						
		    // The tab tags "Tab 1" to "Tab 3" are what the tab change listener compares against,
		    // so renaming a tag here changes that behaviour.
		    TabHost.TabSpec tab = tabHost.newTabSpec("Tab 1");   	    
		    tab.setContent(R.id.tab1);
		    try
		    {	
		    	// A custom indicator view is inflated per tab so the skin's background and text
		    	// colour apply. If skinning throws, an error dialog is shown and the tab is still
		    	// added with no indicator set.
		    	if(AndroidVersions.isTargetLevelOrAbove(4) && setIndicator != null)
				{
					View tabIndicator = inflater.inflate(R.layout.main_tab_indicator_playing, null);
					tabIndicator.setBackgroundDrawable(SkinManager.getTabBackground());
				    		    			    	
			    	TextView txtTabName = (TextView)tabIndicator.findViewById(R.id.txtName);
			    	txtTabName.setTextColor(SkinManager.getTabTextColor());
				    txtTabName.setText("Playing"); 
				    
				    setIndicator.invoke(tab, tabIndicator);									
				}
				else
				{
					tab.setIndicator("Playing");					
				}	  	    	
		    }
		    catch(Exception ex)
		    {
		    	showErrorDialog("Problem Loading Skin - Current Song Tab.", "onCreate"); 		    
		    }
		    
		    tabHost.addTab(tab);		    
		    tab = tabHost.newTabSpec("Tab 2");
		    tab.setContent(R.id.tab2);
		    try
		    {		    	    		    	
		    	if(AndroidVersions.isTargetLevelOrAbove(4) && setIndicator != null)
				{
					View tabIndicator = inflater.inflate(R.layout.main_tab_indicator_playlist, null);
					tabIndicator.setBackgroundDrawable(SkinManager.getTabBackground());
				    		    			    	
			    	TextView txtTabName = (TextView)tabIndicator.findViewById(R.id.txtName);
			    	txtTabName.setTextColor(SkinManager.getTabTextColor());
				    txtTabName.setText("Playlist"); 
				    				   
				    setIndicator.invoke(tab, tabIndicator);
				}
				else
				{
					tab.setIndicator("Playlist"); 
				}	    		       
		    }
		    catch(Exception ex)
		    {
		    	showErrorDialog("Problem Loading Skin - Playlist Tab.", "onCreate"); 		    
		    }
		    
		    tabHost.addTab(tab);	    
		    tab = tabHost.newTabSpec("Tab 3");
		    tab.setContent(R.id.tab3);
		    try
		    {
		    	if(AndroidVersions.isTargetLevelOrAbove(4) && setIndicator != null)			
		    	{  	
		    		View tabIndicator = inflater.inflate(R.layout.main_tab_indicator_network, null);
					tabIndicator.setBackgroundDrawable(SkinManager.getTabBackground());
				    		    			    	
			    	TextView txtTabName = (TextView)tabIndicator.findViewById(R.id.txtName);
			    	txtTabName.setTextColor(SkinManager.getTabTextColor());
				    txtTabName.setText("Network"); 
				    
				    setIndicator.invoke(tab, tabIndicator);		    	
		    	}
				else
				{
					tab.setIndicator("Network"); 
				}	 
		    }
		    catch(Exception ex)
		    {
		    	showErrorDialog("Problem Loading Skin - Network Tab.", "onCreate");
		    }
		    
		    tabHost.addTab(tab);
		    	    
		    // Set correct tab if orientation was changed...
		    if(tabHost != null && !pNewInstance && (lastTab >= 0 && lastTab <= 2))
		    	tabHost.setCurrentTab(lastTab);
		    	    	    			    		
			// Set padding depending on version
			if(AndroidVersions.isTargetLevelOrBelow(3))
			{												
				((LinearLayout)mainInterface.findViewById(R.id.tab1)).setPadding(0, 65, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab2)).setPadding(0, 65, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab3)).setPadding(0, 65, 0, 0);								
			}
			
			// Honeycomb
			if(AndroidVersions.isTargetLevel(11) || AndroidVersions.isTargetLevel(12))
			{							
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);		
				// Converts 44 dp to pixels and rounds to nearest. For example, density 1.5 gives
				// 44 × 1.5 + 0.5 = 66.5, which truncates to 66 pixels.
				int paddingAmountInPixels = (int) (44.0*metrics.density + 0.5);
				((LinearLayout)mainInterface.findViewById(R.id.tab1)).setPadding(0, paddingAmountInPixels, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab2)).setPadding(0, paddingAmountInPixels, 0, 0);
				((LinearLayout)mainInterface.findViewById(R.id.tab3)).setPadding(0, paddingAmountInPixels, 0, 0);										
			}
					    
		    // The current song controls are set up on the inflated tree before it becomes the
		    // content view.
		    initializeCurrentSongInterface(mainInterface);
		    
		    setContentView(mainInterface);
		    
		    // Lockview must be added after setContentView
		    mLockView = new LockView(mContext);
		    // The LockView is laid over the whole window with MATCH_PARENT, so it must be added
		    // after setContentView or the layout would replace it. The lock radius is the smallest
		    // swipe dimension plus 4.
		    mLockView.setLockRadius(getSwipeSmallestRequiredDimension() + 4);
		    mLockView.setVisibility(View.GONE);
			addContentView(mLockView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			    						
			// **** Find Form Controls on Interface ****
			
			mtxtFilterPlaylist = (AutoCompleteTextView)findViewById(R.id.txtFilterPlaylist);
			mllAddSongsPlaylist = (RelativeLayout)findViewById(R.id.llAddPlaylistSong);
			mtxtAddSongsPaylist = (TextView)findViewById(R.id.txtTouchToAdd);
			ImageButton btnAddSongsPlaylist = (ImageButton)findViewById(R.id.btnAddSongsPlaylist);							
			mbtnChangeNavigationMode = (ImageButton)findViewById(R.id.btnChangeNavigationMode);
			mlstPlaylist = (ListView)findViewById(R.id.lstPlayList);
				mlstPlaylist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mlstPlaylist.setFastScrollEnabled(true);						
				
			mPlaylistSaving = (ProgressBar)findViewById(R.id.pbPlaylistSaving);
			mllLoadingPlaylist = (RelativeLayout)findViewById(R.id.llPlaylistLoading);				
			mtxtLoadingPlaylist = (TextView)findViewById(R.id.txtPlaylistLoading);
			mpbLoadingPlaylist = (ProgressBar)findViewById(R.id.pbPlaylistLoading); 
			mbtnAddSongsNetwork = (ImageButton)findViewById(R.id.btnAddSongsNetwork);
			mbtnDownloadNetwork = (ImageButton)findViewById(R.id.btnDownloadNetwork); 						
			
			// Showing this based on the current playlist state, system could be loading a lot of music data
			mGeneralLock.lock();
			try
			{
				// Only the loading case is handled; when no load is running the visibility set in
				// the layout is left as it is.
				if(mPlaylistLoading)
				{				
					mtxtAddSongsPaylist.setVisibility(View.GONE);
					mllAddSongsPlaylist.setVisibility(View.GONE);
					mlstPlaylist.setVisibility(View.GONE);
					
					mtxtLoadingPlaylist.setVisibility(View.VISIBLE);
					mpbLoadingPlaylist.setVisibility(View.VISIBLE);
					mllLoadingPlaylist.setVisibility(View.VISIBLE);			
				}
			}
			catch(Exception ex)
			{
			}
			finally
			{
				mGeneralLock.unlock();
			}	
			
			
			// The saving flags are static and outlive the activity, so a rebuilt screen shows the
			// save still running. A default save shows the small progress bar, and any other save
			// reopens the static dialog, which must already exist when this flag is set.
			if(mPlaylistIsSaving)
			{				
				if(mPlaylistDefaultSaving)
					mPlaylistSaving.setVisibility(View.VISIBLE);
				else
				{
					mPlaylistIODialog.setMessage("Saving Playlist. Please wait...");
					mPlaylistIODialog.show();
				}		
			}
						
			// Network 			
			mbtnConnectNetworkButton = (ImageButton)findViewById(R.id.btnConnect); 
				mbtnConnectNetworkButton.setEnabled(true);
			mlstRemoteFiles = (ListView)findViewById(R.id.lstRemoteFiles); 
				mlstRemoteFiles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mlstRemoteFiles.setHapticFeedbackEnabled(true);
				mlstRemoteFiles.setFastScrollEnabled(true);						
			mtxtIPAddress = (AutoCompleteTextView)findViewById(R.id.txtIPAddress);
			mNetworkBusy = (ProgressBar)findViewById(R.id.pbNetworkBusy);						
			mllTouchToDiscoverNetwork = (RelativeLayout)findViewById(R.id.llDiscoverNetwork);
			mtxtTouchToDiscoverNetwork = (TextView)findViewById(R.id.txtTouchToDiscover);
			
			ImageButton btnNetworkM = (ImageButton)findViewById(R.id.btnNetworkMode); 
			ImageButton btnFavourites = (ImageButton)findViewById(R.id.btnFavourites);
			ImageButton btnFTPDisconnect = (ImageButton)findViewById(R.id.btnFTPDisconnect);
												
			ImageButton btnExit = (ImageButton)findViewById(R.id.btnExit); 
			
			ImageButton btnOpenFileBrowser = (ImageButton)findViewById(R.id.btnOpenFileBrowser);
						
			// **** Initialize Visibility Status ****
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{				
				// Hide or show current navigation information depending on screen size
				LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
				
				if(llCurrentNavigationInfo != null)
				{
					// In landscape, the navigation info bar is shown only on large screens and
					// only in navigation modes 3, 4, 5, 8 and 10. Portrait below uses the opposite
					// test and hides it only on small screens. The two branches must be kept in
					// step when modes are added.
					if(DeviceInfo.isScreenLarge(mContext))
					{
						if(mNavigationMode == 4 || mNavigationMode == 3 ||
								mNavigationMode == 5 || mNavigationMode == 8 || 
								mNavigationMode == 10)
						{
							llCurrentNavigationInfo.setVisibility(View.VISIBLE);
						}					
						else
						{
							llCurrentNavigationInfo.setVisibility(View.GONE);	
						}																																
					}
					else
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}					
				}
				
				// Hide or show network toolbar depending on screen size
				LinearLayout llNetworkToolBar = (LinearLayout)findViewById(R.id.llNetworkToolBar);
				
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
				
				// Google Ads
				
				AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);
				
				// The playlist ad loses focus so it does not take focus from the list. Both side
				// ads are shown only on large screens.
				if(googleAd2 != null)
				{					
					googleAd2.clearFocus();
					if(!DeviceInfo.isScreenLarge(mContext))
						googleAd2.setVisibility(View.GONE);
					else
						googleAd2.setVisibility(View.VISIBLE);						
				}
				
				AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);
				
				if(googleAd3 != null)
				{
					if(!DeviceInfo.isScreenLarge(mContext))
						googleAd3.setVisibility(View.GONE);
					else
						googleAd3.setVisibility(View.VISIBLE);						
				}									
			}				
			else
			{ 
				// Hide or show current navigation information depending on screen size
				LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
				
				if(llCurrentNavigationInfo != null)
				{
					if(DeviceInfo.isScreenSmall(mContext))
					{
						llCurrentNavigationInfo.setVisibility(View.GONE);
					}
					else
					{
						if(mNavigationMode == 4 || mNavigationMode == 3 ||
								mNavigationMode == 5 || mNavigationMode == 8 || 
								mNavigationMode == 10)
						{
							llCurrentNavigationInfo.setVisibility(View.VISIBLE);
						}					
						else
						{
							llCurrentNavigationInfo.setVisibility(View.GONE);	
						}		
					}
																								
				}				
				
				// Hide or show network toolbar depending on screen size
				LinearLayout llNetworkToolBar = (LinearLayout)findViewById(R.id.llNetworkToolBar);
				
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
			}
								
			loadSkinInterface();
						
			//Register playlist for context menu
			registerForContextMenu(mlstPlaylist);
			
			//Register network file list for context menu
			registerForContextMenu(mlstRemoteFiles);
			
			// Restore previously persisted data
			if(pNewInstance)
			{												
				if(savedInstanceState != null)
				{										
					if(savedInstanceState.containsKey("PlaylistSelectedIndex"))					
					{											
						// The selected index is stored in a static field on the adapter, so it
						// applies to every adapter instance, not only this list.
						PlaylistArrayAdapter.mSelectedIndex = savedInstanceState.getInt("PlaylistSelectedIndex");								
						mlstPlaylist.setSelection(PlaylistArrayAdapter.mSelectedIndex);
					}
					
					if(savedInstanceState.containsKey("PlaylistMode"))									
						PlaylistArrayAdapter.mMultiSelectMode = savedInstanceState.getBoolean("PlaylistMode");
				
					if(savedInstanceState.containsKey("PlaylistFilter"))
						mtxtFilterPlaylist.setText((CharSequence)savedInstanceState.getCharSequence("PlaylistFilter"));										
					
					if(savedInstanceState.containsKey("ConnectIP"))
						mtxtIPAddress.setText((CharSequence)savedInstanceState.getCharSequence("ConnectIP"));
					
					if(savedInstanceState.containsKey("SavedTab") && tabHost != null)
					{
						int currentTab = savedInstanceState.getInt("SavedTab");
						
						// The saved tab is range checked to 0 to 2 in the same way as the
						// orientation restore above.
						if(currentTab >= 0 && currentTab <= 2)
							tabHost.setCurrentTab(currentTab);						
					}
				}
				
				// RetainDataHolder carries the network mode and the last listing across a
				// configuration change, so the remote browser is rebuilt without reconnecting. LAN
				// files are restored only in LAN mode and FTP files only in FTP mode, and each
				// only when its list is not null.
				RetainDataHolder appData = (RetainDataHolder)getLastNonConfigurationInstance();
								
				if(appData != null)
				{						
					mFTPNetworkMode = appData.mFTPNetworkMode;
					
					// The mode button image and the hints are set here and again below from
					// mFTPNetworkMode, so both places must agree.
					if(btnNetworkM != null)
					{
						if(mFTPNetworkMode)
						{
							btnNetworkM.setImageDrawable(SkinManager.getFTPMode());							
							mtxtIPAddress.setHint(R.string.ftp_hint);
							mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp); 
						}
						else
						{
							btnNetworkM.setImageDrawable(SkinManager.getLANMode());														
							mtxtIPAddress.setHint(R.string.lan_hint);
							mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
						}	    		
					}
						
					if(!appData.mFTPNetworkMode && appData.mNetworkFiles != null)						
						updateRemoteFilesView(appData.mCurrentDirectory, appData.mNetworkFiles, appData.mCurrentDirectoryIsWorkgroupServer);
					else if(appData.mFTPNetworkMode && appData.mFTPNetworkFiles != null)						
						updateFTPFilesView(appData.mFTPRootAddress, appData.mFTPCurrentDirectory, appData.mFTPPortNumber, appData.mFTPNetworkFiles, appData.mPassive);										
				}				
			}
			
			makeMiscTimer();
			
			// The visualizer flag is cleared first because this activity, not the visualizer, is
			// now in front. The visualizer timer is started only if that preference is on.
			NAPPreferences.setShowingVisualizerActivity(mContext, false);
			if(NAPPreferences.getShowVisualizer(mContext))
				makeVisualizerTimer();
						
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
			{				
				// Every tab switch cancels any pending playlist move and clears focus on the ads.
				public void onTabChanged(String tabId)
				{
					try
					{
						mLastUserActivity = new Date().getTime();
						mMovingPlaylistEntry = false;
						updateAvailablePlaylistButtons();
						
						AdView googleAd = (AdView)findViewById(R.id.adView);						
						if(googleAd != null)
							googleAd.clearFocus();
												
						AdView googleAd2 = (AdView)findViewById(R.id.adViewPlaylist);						
						if(googleAd2 != null)
							googleAd2.clearFocus();
					
						AdView googleAd3 = (AdView)findViewById(R.id.adViewNetwork);						
						if(googleAd3 != null) 
							googleAd3.clearFocus();
						
						// Comparing with == relies on the same interned literal being passed in as
						// the tag; an equal string that is not the same object would not match.
						// The keyboard is hidden on the playing tab, and if nothing has focus
						// getCurrentFocus returns null and the catch reports it.
						if(tabId == "Tab 1")
						{
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(inputManager != null)
                            	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);                            
						}
					}
			    	catch(Exception ex)
					{
						showErrorDialog(ex, "Tab Change");
					}					
					
					// The options menu is refreshed even when an exception above has been
					// reported.
					refreshOptionsMenu();
				}				
			});
			
			ImageView imArtistAlbumInfo = (ImageView)findViewById(R.id.imArtistAlbumInfo);
						
			if(imArtistAlbumInfo != null)
			{
				imArtistAlbumInfo.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						try
						{
							mLastUserActivity = new Date().getTime();
							if(mNavigationMode == 5)							
								showAlbumArtDialog(((ImageView)pView).getDrawable());
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "Navigation Album Artwork");
						}
					}	
				});
			}					
			
			mlstPlaylist.setOnScrollListener(new AbsListView.OnScrollListener()
			{				
				public void onScrollStateChanged(AbsListView view, int scrollState)				
				{										
				}
				
				// The first visible position and its pixel offset are recorded so the scroll place
				// can be restored later. Integer.MIN_VALUE in these fields means no scroll has
				// been seen yet.
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)				
				{
					try
					{
						mPlaylistFirstItemVisible = mlstPlaylist.getFirstVisiblePosition();					
						View firstItem = mlstPlaylist.getChildAt(0);
						if(firstItem != null)
							mPlaylistFirstItemOffset = firstItem.getTop();					
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist onScroll");					
					}					
				}
			});
								
			LinearLayout llCurrentNavigationNameInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationNameInfo);
			if(llCurrentNavigationNameInfo != null)
			{	
				// The screen size is masked with SCREENLAYOUT_SIZE_MASK so only the size bits are
				// compared. The name bar is hidden only on small screens.
				if((DeviceInfo.getScreenSize(mContext) & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
					llCurrentNavigationNameInfo.setVisibility(View.GONE);
				
				llCurrentNavigationNameInfo.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						try
						{
							mLastUserActivity = new Date().getTime();
							
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("REQUEST_NAVIGATION_CHANGE");
							
							// In mode 5 the tap always asks for mode 4 with the artist from the
							// info bar. In any other mode the artist songs preference picks 3 or
							// 4, and the remembered album is cleared.
							if(mNavigationMode == 5)
							{
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
								TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
								newIntent.putExtra("NAVIGATION_SELECTION", txtArtistNameInfo.getText().toString());
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = txtArtistNameInfo.getText().toString();
							}
							else
							{
								if(NAPPreferences.getArtistSongsPerference(mContext))
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
								else
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
								
								TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
								newIntent.putExtra("NAVIGATION_SELECTION", txtArtistNameInfo.getText().toString());
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = txtArtistNameInfo.getText().toString();
								mPreviousAlbumSelection = "";
							}													
														
							startService(newIntent);							
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "Navigation Change");				
						}
					}
				});
			}			
			
			if(mbtnAddSongsNetwork != null)
			{
				mbtnAddSongsNetwork.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						mLastUserActivity = new Date().getTime();
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						
						try
						{
							showAddToPlaylistDialog();
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "btnAddSongsNetwork - onClickListener");
						}			
					}
				});
			}
			
			if(mbtnDownloadNetwork != null)
			{
				mbtnDownloadNetwork.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						mLastUserActivity = new Date().getTime();
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						
						try
						{
							showDownloadToPlaylistDialog();
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "btnDownloadNetwork - onClickListener");
						}			
					}
				});
			}
			
			mllAddSongsPlaylist.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View pView)
				{			
					mLastUserActivity = new Date().getTime();
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					
					try
					{
						// The empty bar and the add button start the same file browser with the
						// same extras and request code 1; results are handled by that code, so the
						// two must stay the same.
						Intent addSong = new Intent(mContext, FileBrowserActivity.class);
	    				addSong.putExtra("StartupPath", "");
	    				addSong.putExtra("Filter", 0);
	    				addSong.putExtra("SelectMode", 1);
	    				addSong.putExtra("FileMode", 0);
	    				addSong.putExtra("Title", "Select Songs or Folders...");	        				
	    				addSong.putExtra("RestorePreviousPath", true);
	    				addSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
	    				addSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation); 
	    				startActivityForResult(addSong, 1);						
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist - onClickListener");
					}
				}
			});
			
			btnAddSongsPlaylist.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{
					mLastUserActivity = new Date().getTime();
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					try
					{
						Intent addSong = new Intent(mContext, FileBrowserActivity.class);
	    				addSong.putExtra("StartupPath", "");
	    				addSong.putExtra("Filter", 0);
	    				addSong.putExtra("SelectMode", 1);
	    				addSong.putExtra("FileMode", 0);
	    				addSong.putExtra("Title", "Select Songs or Folders...");	        				
	    				addSong.putExtra("RestorePreviousPath", true);
	    				addSong.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
	    				addSong.putExtra("INITIAL_ORIENTATION", mInitialOrientation); 
	    				startActivityForResult(addSong, 1);
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Button Add Songs Playlist - onClickListener");
					}
				}			
			});

			mbtnChangeNavigationMode.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View pView)
				{
					mLastUserActivity = new Date().getTime();
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
					
					try
					{
						mMovingPlaylistEntry = false;
						
						if(mPlaylistArrayAdapter != null)
							mPlaylistArrayAdapter.deselectAll();
						
						Intent newIntent = new Intent(mContext, PlayerManager.class);
						
						// Modes 4 and 5 switch to 3, and mode 3 switches to 4. The choice is saved
						// as a preference so later navigation uses it. Any other mode opens the
						// mode dialog instead.
						if(mNavigationMode == 4 || mNavigationMode == 5)
						{							
							NAPPreferences.setArtistSongsPerference(mContext, true);
							
							newIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE");	
							newIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 3);
							startService(newIntent);
							
							ImageButton btnChangeNavigationMode = (ImageButton)pView;
							
							btnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode() ); 		
							
						}
						else if(mNavigationMode == 3)
						{
							NAPPreferences.setArtistSongsPerference(mContext, false);
							
							newIntent.setAction("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE");	
							newIntent.putExtra("REQUEST_NAVIGATION_SWITCH_ALBUM_MODE", 4);
							startService(newIntent);
							
							ImageButton btnChangeNavigationMode = (ImageButton)pView;
							
							btnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());	
						}
						else
						{
							showPlaylistNavigationModeDialog();
						}							
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Change Navigation Mode - onClickListener");
					}
				}			
			});
									
			mlstPlaylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				// A long press only toggles selection, and only when no entry is being moved. It
				// returns false so the context menu registered above still opens.
				public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					mLastUserActivity = new Date().getTime();
					
					try
					{						
						if(!mMovingPlaylistEntry)
						{
							updatePlaylistSelected(pPosition, false, false);
							mlstPlaylist.invalidateViews();
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist - onItemLongClick");
					}
					
					return false;
				}
			});
						
			//Item clicked event	
			mlstPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					mLastUserActivity = new Date().getTime();
					
					try
					{																	
						// In the grouping modes a tap drills down instead of playing: 2 goes to 3
						// or 4 by preference, 9 goes to 10, 7 goes to 8, and 4 goes to 5 with an
						// album selection.
						if(mNavigationMode == 2 || mNavigationMode == 4 
								|| mNavigationMode == 9 || mNavigationMode == 7)
						{					
							Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("REQUEST_NAVIGATION_CHANGE");
							
							if(mNavigationMode == 2)
							{												
								// In multi-select mode, or at position -1, the tap only toggles
								// selection and no navigation request is sent.
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}
																
								if(NAPPreferences.getArtistSongsPerference(mContext))
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 3);
								else
									newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 4);
	
								newIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getItem(pPosition));
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = mPlaylistArrayAdapter.getItem(pPosition);
							}
							else if(mNavigationMode == 9)
							{
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}								
																
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 10);
									
								newIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getItem(pPosition));
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = mPlaylistArrayAdapter.getItem(pPosition);								
							}
							else if(mNavigationMode == 7)
							{
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}								
																
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 8);
									
								newIntent.putExtra("NAVIGATION_SELECTION", mPlaylistArrayAdapter.getItem(pPosition));
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousArtistSelection = mPlaylistArrayAdapter.getItem(pPosition);								
							}
							else
							{												
								if(PlaylistArrayAdapter.mMultiSelectMode || pPosition == -1)
								{
									updatePlaylistSelected(pPosition, false, true);
									mlstPlaylist.invalidateViews();
									return;
								}
								
								newIntent.putExtra("REQUEST_NAVIGATION_CHANGE", 5);
								newIntent.putExtra("NAVIGATION_SELECTION", "");
								newIntent.putExtra("NAVIGATION_SELECTION_ALBUM", mPlaylistArrayAdapter.getItem(pPosition));
								mPreviousAlbumSelection = mPlaylistArrayAdapter.getItem(pPosition);
							}	
																								
							startService(newIntent);
							
							mMovingPlaylistEntry = false;
							
							if(mPlaylistArrayAdapter != null)
								mPlaylistArrayAdapter.deselectAll();			
							
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
							
						}
						else
						{							
							if(mNavigationMode == 1)
							{
								// The moving flag is read before updatePlaylistSelected runs,
								// because that call can change it. A tap that finishes a move must
								// not also start playback.
								boolean tempMoving = mMovingPlaylistEntry;
															
								updatePlaylistSelected(pPosition, true, true);
								mlstPlaylist.invalidateViews();
								
								if(!tempMoving && !PlaylistArrayAdapter.mMultiSelectMode && pPosition != -1)
								{
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("PLAY");
									// The filtered list position is mapped back to the real
									// playlist index before it is sent, because filtering changes
									// positions.
									newIntent.putExtra("PLAY", mPlaylistArrayAdapter.getRealPlaylistIndex(pPosition));
									startService(newIntent);
								}
							}
							else
							{
								updatePlaylistSelected(pPosition, false, true);
								mlstPlaylist.invalidateViews();
							
								if(!PlaylistArrayAdapter.mMultiSelectMode && pPosition != -1)
								{
									Intent newIntent = new Intent(mContext, PlayerManager.class);
									newIntent.setAction("PLAY");
									newIntent.putExtra("PLAY", mPlaylistArrayAdapter.getRealPlaylistIndex(pPosition));
									startService(newIntent);
								}
							}														
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Playlist - onItemClick");
					}
				}
			});
			
			// Executed when user enters text
			mtxtFilterPlaylist.addTextChangedListener(new TextWatcher() 
			{				
				public void onTextChanged(CharSequence pChars, int start, int before, int count) 
				{	
					mLastUserActivity = new Date().getTime();
					
					// mActivityLock serializes filtering with other users of the static adapter.
					mActivityLock.lock();
					
					try
					{
						if(mPlaylistArrayAdapter != null)
						{
							mPlaylistArrayAdapter.getFilter().filter(pChars);
							
							// Fast scroll is turned off and on again after filtering so the
							// scroller rebuilds its index for the new row count.
							mlstPlaylist.setFastScrollEnabled(false);
							mlstPlaylist.setFastScrollEnabled(true);	
						}									
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Filter - onTextChanged");
					}
					finally
					{
						mActivityLock.unlock();
					}							
				}								
                
                public void beforeTextChanged(CharSequence pChars, int start, int count, int after) 
                {
                }

                public void afterTextChanged(Editable pEditable) 
                {	    				
                }
            });
		
			mtxtFilterPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					try
					{
						// "[Clear Text]" is a special suggestion entry; choosing it clears the
						// field instead of filling it.
						if(mtxtFilterPlaylist.getAdapter() != null && mtxtFilterPlaylist.getAdapter().getItem(position) != null &&
								mtxtFilterPlaylist.getAdapter().getItem(position).equals("[Clear Text]"))
						{						
							mtxtFilterPlaylist.setText("");
						}								
					}
					catch(Exception ex)
					{
						Log.e("NAP", ex.getMessage() + " Source: Filter Playlist - setOnItemClickListener");
					}										
				}
			});
							
			mtxtFilterPlaylist.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View pView)
				{
					try
					{
						if(mtxtFilterPlaylist != null)
						{
							// The selection is read before setText, because setText moves the
							// cursor. It is then restored before the dropdown is shown.
							int prevSelectionStart = mtxtFilterPlaylist.getSelectionStart();
							int prevSelectionEnd = mtxtFilterPlaylist.getSelectionEnd();
							
							// On Gingerbread and below the text is set again before the dropdown is shown
							if(!AndroidVersions.isAboveGingerbread())							
								mtxtFilterPlaylist.setText(mtxtFilterPlaylist.getText());
								
							mtxtFilterPlaylist.setSelection(prevSelectionStart, prevSelectionEnd);							
							mtxtFilterPlaylist.showDropDown();							
						}																								
					}
					catch(Exception ex)
					{							
						Log.e("NAP", ex.getMessage() + " Source:Filter  Playlist - setOnClickListener");
					}	
				}
			});			
				
			mtxtFilterPlaylist.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{	
					boolean eventHandled = false;
					
					if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) 
					{
						try
						{
							// Pressing Go or Done stores the filter as a recent suggestion and
							// rebuilds the list. If this throws, false is returned and the default
							// editor action runs.
							NAPPreferences.addLastPlaylistFilters(mContext, mtxtFilterPlaylist.getText().toString());
							populatePlaylistSuggestions();
												
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        if(inputManager != null)
	                        	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                        				
	                        if(mtxtFilterPlaylist != null)
	                        	mtxtFilterPlaylist.dismissDropDown();
																
							eventHandled = true;
						}
						catch(Exception ex)
						{
							Log.e("NAP", ex.getMessage() + " Source: Filter Playlist - setOnEditorActionListener");
						}					
					}
					return eventHandled;				
				}
			});
			
			mlstRemoteFiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()			
			{
				public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{					
					mLastUserActivity = new Date().getTime();
					
					// When the screen is locked, true is returned so the event is consumed and no
					// context menu opens.
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return true;
					}
					
					if(mRemoteNetwork != null)
					{
						try
						{
							if (mFavouritesMode)
							{
								mPreviousRemoteFolder = "";
								mPreviousRemotePath = ""; 
								
								if(NAPPreferences.getLongTouchMode(mContext))
								{
									ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
									
									// The position is checked against the profile array because
									// the list can be out of step with the stored profiles.
									if(arrProfiles != null && arrProfiles.length != 0 && pPosition < arrProfiles.length)
									{																		
										mFavouritesMode = false;
										setFavouritesIcon();								
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
										connectServerProfile(arrProfiles[pPosition]);									
										return true;
									}						
								}
								else if(!NAPPreferences.getLongTouchMode(mContext))							
								{
									// Entries that begin with ":?dir?:" are folders, and in FTP
									// mode ":?dirlk?:" is also a folder. Returning true when
									// nothing is selected stops the context menu; false lets it
									// open on the selection.
									if (mFTPNetworkMode && mFTPArrayAdapter != null && (mFTPArrayAdapter.getItem(pPosition).startsWith(":?dir?:") || mFTPArrayAdapter.getItem(pPosition).startsWith(":?dirlk?:")))
									{								
										updateFTPFilesSelected(pPosition, false, true);
										mlstRemoteFiles.invalidateViews();
										
										if(mFTPArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else	
										{										
											refreshOptionsMenu();
											return false;
										}														
									}
									else if(!mFTPNetworkMode && mLANArrayAdapter != null && (mLANArrayAdapter.getItem(pPosition).startsWith(":?dir?:")))
									{									
										
											updateRemoteFilesSelected(pPosition, false, true);
											mlstRemoteFiles.invalidateViews();
										
										if(mLANArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else	
										{											
											refreshOptionsMenu();
											return false;
										}									
									}
								}								
							}
							else if(!mFTPNetworkMode && mLANArrayAdapter != null)
							{
								if(NAPPreferences.getLongTouchMode(mContext))
								{
									String tempName = mLANArrayAdapter.getItem(pPosition);
									
									// ".." is the up entry only at position 0. Any entry with that
									// name at another position is treated as a normal file.
									if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
									{								
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE);								
										
										mRemoteNetwork.lanStartRemoteFiles(RemoteNetworkUtils.lanGetUpDirectory(LANArrayAdapter.mCurrentPath), NAPPreferences.getNetworkSongFilterMode(mContext));
										
										return true;
										
									}
									else if(tempName.startsWith(":?dir?:"))
									{									
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);									
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE);
										
										// The directory change runs in an AsyncTask so the network
										// call stays off the UI thread. The busy spinner is shown
										// first and is expected to be hidden when the listing
										// arrives.
										ChangeRemoteDirectoryTask changeRemoteDirectory = new ChangeRemoteDirectoryTask();
										changeRemoteDirectory.execute(pPosition);									
										
										return true;
									}								
								}						
								else
								{			
									// Don't support going up folders in checkbox remote file mode
									if(!NAPPreferences.getLongTouchMode(mContext) && pPosition == 0 && mLANArrayAdapter.getItem(pPosition).equalsIgnoreCase(".."))							
										return true;
									else if(!NAPPreferences.getLongTouchMode(mContext) && (mLANArrayAdapter.getItem(pPosition).startsWith(":?dir?:")))
									{									
										updateRemoteFilesSelected(pPosition, false, true);
										mlstRemoteFiles.invalidateViews();
										
										if(mLANArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else	
										{										
											refreshOptionsMenu();
											return false;
										}									
									}
								}
							}
							else if (mFTPArrayAdapter != null && mFTPNetworkMode)
							{
								if(NAPPreferences.getLongTouchMode(mContext))
								{
									String tempName = mFTPArrayAdapter.getItem(pPosition);
									
									if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
									{
										// The directory is not changed while the current FTP
										// client is downloading, because browsing reuses that
										// client.
										if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
										{										
											showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
											return true;
										}
										else
										{
											pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);										
											
											if(mNetworkBusy != null)
												mNetworkBusy.setVisibility(View.VISIBLE);

											mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, RemoteNetworkUtils.ftpGetUpDirectory(FTPArrayAdapter.mCurrentPath), FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));			
										}																			
										return true;
									}
									else if(tempName.startsWith(":?dir?:") || tempName.startsWith(":?dirlk?:"))
									{									
										if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
										{										
											showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
											return true;
										}
										else
										{										
											pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);										
											
											if(mNetworkBusy != null)
												mNetworkBusy.setVisibility(View.VISIBLE);
																						
											ChangeFTPDirectoryTask changeFTPDirectory = new ChangeFTPDirectoryTask();
											changeFTPDirectory.execute(pPosition);									
										}
										return true;
									}
								}	
								else
								{
									// Don't support going up folders in checkbox remote file mode
									if(!NAPPreferences.getLongTouchMode(mContext) && pPosition == 0 && mFTPArrayAdapter.getItem(pPosition).equalsIgnoreCase(".."))							
										return true;
									else if(!NAPPreferences.getLongTouchMode(mContext) && (mFTPArrayAdapter.getItem(pPosition).startsWith(":?dir?:") || mFTPArrayAdapter.getItem(pPosition).startsWith(":?dirlk?:")))
									{
										
										updateFTPFilesSelected(pPosition, false, true);
										mlstRemoteFiles.invalidateViews();						
										
										if(mFTPArrayAdapter.getSelectedFiles().size() == 0)
										{
											refreshOptionsMenu(); 
											return true;
										}
										else
										{										
											refreshOptionsMenu();
											return false;
										}									
									}
								}
							}											
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "RemoteFiles - onItemLongClick");
						}
					}
					
					// Reached when no branch above consumed the event, including when
					// mRemoteNetwork is null. Selection is toggled and false lets the context menu
					// open.
					if(mFTPNetworkMode == false)							
						updateRemoteFilesSelected(pPosition, false, false);
					else
						updateFTPFilesSelected(pPosition, false, false);
					
					mlstRemoteFiles.invalidateViews();						
					refreshOptionsMenu();							
					
					return false;
				}
			});
						
			mlstRemoteFiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{				
				public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
				{
					mLastUserActivity = new Date().getTime();
					
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return;
					}
					
					try
					{
						// In long touch mode a short tap only selects, and a long press navigates.
						// Checkbox mode uses the reverse mapping.
						if(NAPPreferences.getLongTouchMode(mContext))
						{
							if(!mFTPNetworkMode)
								updateRemoteFilesSelected(pPosition, true, true);
							else
								updateFTPFilesSelected(pPosition, true, true);
							
							mlstRemoteFiles.invalidateViews();
							refreshOptionsMenu();
						}						
						else if (mFavouritesMode)
						{
							// Remove previous path
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = "";
							
							ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
							
							if(arrProfiles != null && arrProfiles.length != 0 && pPosition < arrProfiles.length)
							{																		
								mFavouritesMode = false;
								setFavouritesIcon();								
								pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
								connectServerProfile(arrProfiles[pPosition]);									
							}												
						}
						else if(!mFTPNetworkMode && mLANArrayAdapter != null && mRemoteNetwork != null)
						{
							try
							{							
								String tempName = mLANArrayAdapter.getItem(pPosition);
								
								if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
								{								
									pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
									
									if(mNetworkBusy != null)
										mNetworkBusy.setVisibility(View.VISIBLE);		
									
									mRemoteNetwork.lanStartRemoteFiles(RemoteNetworkUtils.lanGetUpDirectory(LANArrayAdapter.mCurrentPath), NAPPreferences.getNetworkSongFilterMode(mContext));									
									
									return;
									
								}
								else if(tempName.startsWith(":?dir?:"))
								{									
									pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
									
									if(mNetworkBusy != null)
										mNetworkBusy.setVisibility(View.VISIBLE);							
									
									ChangeRemoteDirectoryTask changeRemoteDirectory = new ChangeRemoteDirectoryTask();
									changeRemoteDirectory.execute(pPosition);
									return;
								}								
							}
							catch(Exception ex)
							{
								showErrorDialog(ex, "RemoteFiles - onItemLongClick");
							}

							// A tap on a file, or on a folder whose navigation threw, falls
							// through to a selection toggle.
							updateRemoteFilesSelected(pPosition, true, true);
							mlstRemoteFiles.invalidateViews();	
							refreshOptionsMenu();							
						}
						else if(mFTPNetworkMode && mFTPArrayAdapter != null && mRemoteNetwork != null)
						{
							try
							{			
								String tempName = mFTPArrayAdapter.getItem(pPosition);
								
								if(pPosition == 0 && tempName.equalsIgnoreCase(".."))
								{
									if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
									{										
										showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
										return;
									}
									else
									{									
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE); 	
										
										mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, RemoteNetworkUtils.ftpGetUpDirectory(FTPArrayAdapter.mCurrentPath), FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
										
										return;
									}
								}
								else if(tempName.startsWith(":?dir?:") || tempName.startsWith(":?dirlk?:"))
								{									
									if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
									{										
										showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
										return;
									}
									else
									{
										pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
										
										if(mNetworkBusy != null)
											mNetworkBusy.setVisibility(View.VISIBLE);
										
										ChangeFTPDirectoryTask changeFTPDirectory = new ChangeFTPDirectoryTask(); 
										changeFTPDirectory.execute(pPosition);
										
										return;
									}									
								}
								
							}
							catch(Exception ex)
							{
								showErrorDialog(ex, "RemoteFiles - onItemLongClick");
							}

							updateFTPFilesSelected(pPosition, true, true);
							mlstRemoteFiles.invalidateViews();	
							refreshOptionsMenu();							
						}											
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Remote Files - onItemLongClick");
					}

				}
			});
			
			mtxtIPAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					try
					{
						if(mtxtIPAddress.getAdapter() != null && mtxtIPAddress.getAdapter().getItem(position) != null && mtxtIPAddress.getAdapter().getItem(position).equals("[Clear Text]"))
						{						
							mtxtIPAddress.setText("");
						}								
					}
					catch(Exception ex)
					{
						Log.e("NAP", ex.getMessage() + " Source: IP Address - setOnItemClickListener");
					}										
				}
			});
			
			mtxtIPAddress.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{
					try
					{
						if(mtxtIPAddress != null)
						{
							int prevSelectionStart = mtxtIPAddress.getSelectionStart();
							int prevSelectionEnd = mtxtIPAddress.getSelectionEnd();
							
							// On Gingerbread and below the text is set again before the dropdown is shown
							if(!AndroidVersions.isAboveGingerbread())							
								mtxtIPAddress.setText(mtxtIPAddress.getText());
								
							mtxtIPAddress.setSelection(prevSelectionStart, prevSelectionEnd);							
							mtxtIPAddress.showDropDown();							
						}																								
					}
					catch(Exception ex)
					{							
						Log.e("NAP", ex.getMessage() + " Source: IP Address - setOnClickListener");
					}	
				}
			});
			
			mtxtIPAddress.addTextChangedListener(new TextWatcher() 
			{				
				
				public void onTextChanged(CharSequence pChars, int start, int before, int count) 
				{
					mLastUserActivity = new Date().getTime();
					
				}								
	            
	            public void beforeTextChanged(CharSequence pChars, int start, int count, int after) 
	            {
	            }

	            public void afterTextChanged(Editable pEditable) 
	            {
	  	    				
	            }
	        });

			
			mtxtIPAddress.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean retVal = false;
					
					if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) 
					{
						try
						{
							// The connect button is clicked in code, so the IME action and the
							// button follow the same path.
							if(mbtnConnectNetworkButton != null)	
								mbtnConnectNetworkButton.performClick();						
							
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                        if(inputManager != null)
	                        	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                        
	                        mtxtIPAddress.dismissDropDown();
							
							retVal = true;
						}
						catch(Exception ex)
						{							
							Log.e("NAP", ex.getMessage() + " ");
						}					
					}
					
					return retVal;
				}
			});
			
			mbtnConnectNetworkButton.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{							
					mLastUserActivity = new Date().getTime();
					
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
					
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return;
					}
					
					try
					{
						mFavouritesMode = false;
						setFavouritesIcon();	
						mPreviousRemoteFolder = "";
						mPreviousRemotePath = ""; 
						
						if(!mFTPNetworkMode && mtxtIPAddress != null && mRemoteNetwork != null)
						{														
							String address =  mtxtIPAddress.getText().toString();
							
							if(address.equalsIgnoreCase(""))
								mRemoteNetwork.lanStartRemoteFiles("smb://", NAPPreferences.getNetworkSongFilterMode(mContext));
							else								
							{
								mRemoteNetwork.lanStartRemoteFiles(address, NAPPreferences.getNetworkSongFilterMode(mContext));
								
								NAPPreferences.setLANLastAddress(mContext, address);
								populateAddressSuggestions();   
								
								// Finished taking address.. hide keyboard
								InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(inputManager != null)
                                	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
						else if(mFTPNetworkMode && mtxtIPAddress != null && mRemoteNetwork != null) 
						{						
							String address =  mtxtIPAddress.getText().toString();
							
							// A new FTP connection is refused during a transfer. The message says
							// a disconnect first is allowed, and downloads carry on after it.
							if(mRemoteNetwork.isFTPTransferringWithCurrentClient())
							{
								showDialog("You can not change FTP directories while the current FTP client is downloading. If you wish to connect to another server, please disconnect the current server first (any downloads will still continue).", "FTP");
							}
							else if(address.trim().equalsIgnoreCase(""))
							{
								showDialog("FTP address can not be empty.", "FTP Error");
							}
							else
							{							
								mRemoteNetwork.ftpStartConnect(address, NAPPreferences.getNetworkSongFilterMode(mContext));
                                NAPPreferences.setFTPLastAddress(mContext, address);
                                populateAddressSuggestions();

                                // Finished taking address.. hide keyboard
                                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                if(inputManager != null)
                                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Connect - onClick");					
					}				
				}			
			});
				
			mllTouchToDiscoverNetwork.setOnClickListener(new View.OnClickListener()
			{				
				public void onClick(View pView)
				{
					mLastUserActivity = new Date().getTime();
					
					pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
					
					if(DeviceInfo.isScreenLocked(mContext))
					{
						showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
						return;
					}
					
					try
					{
						if(!mFTPNetworkMode && mRemoteNetwork != null)
						{
							mRemoteNetwork.lanStartRemoteFiles("smb://", NAPPreferences.getNetworkSongFilterMode(mContext));
						}
						else if(mFTPNetworkMode)
						{										
							Intent newSPIntent = new Intent(mContext, ServerProfileActivity.class);
	                		newSPIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
							// In FTP mode the discover area opens server profiles with request
							// code 17 instead of scanning.
							startActivityForResult(newSPIntent, 17);
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "Discover Network - onClickListener");
					}
				}			
			});		
			
			if(btnExit != null)
			{
				btnExit.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
																	
						// The exit checks go in order: a running transfer, then a playing song
						// that has no remembered stop choice. Only when neither applies does exit
						// go ahead directly.
						if(mRemoteNetwork != null && mRemoteNetwork.isTransferring())							
							showConfirmTransferForceExitDialog();
						else if(mHasCurrentSong && mCurrentSongPlaying && !NAPPreferences.getRememberStopPlayingSongOnClose(mContext))
							showConfirmStopPlayingDialog();
						else						
						{
							// STOP is sent only if the player service is running, and either the
							// stop-on-close preference is set or nothing is playing.
							if(DeviceInfo.isPlayerServiceRunning(mContext) && mContext != null && (NAPPreferences.getStopPlayingSongOnClose(mContext) || (!mHasCurrentSong || (mHasCurrentSong && !mCurrentSongPlaying))))
							{							
								Intent stopAllIntent = new Intent(mContext, PlayerManager.class);
								stopAllIntent.setAction("STOP");
								startService(stopAllIntent);
							}							
							finish();
						}							
					}			
				});
			}
			
			
			if(btnOpenFileBrowser != null)
			{
				if(DeviceInfo.isScreenLarge(mContext))
					btnOpenFileBrowser.setVisibility(View.VISIBLE);
				else
					btnOpenFileBrowser.setVisibility(View.GONE);
					
				btnOpenFileBrowser.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{									
						try
						{
							mLastUserActivity = new Date().getTime();							
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
							
							Intent openBrowser = new Intent(mContext, FileBrowserActivity.class);
							openBrowser.putExtra("StartupPath", "");
							openBrowser.putExtra("Filter", 3);
		    				openBrowser.putExtra("SelectMode", 1);
		    				openBrowser.putExtra("FileMode", 4);
		    				openBrowser.putExtra("Title", "File Browser");	        				
		    				openBrowser.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
		    				openBrowser.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
		    				startActivityForResult(openBrowser, 6);
						}
				    	catch(Exception ex)
						{
							showErrorDialog(ex, "btnOpenFileBrowser");
						}			
					}			
				});
			}			
			
			if(btnFavourites != null)
			{
				// Safety check
				if( !ServerProfileManager.isLoaded())
					ServerProfileManager.load();
				
				ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
				
				if(arrProfiles != null && arrProfiles.length != 0)
					btnFavourites.setVisibility(View.VISIBLE);
				else
					btnFavourites.setVisibility(View.GONE);
						
				btnFavourites.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{																	
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
						
						if(DeviceInfo.isScreenLocked(mContext))
						{
							showDialog("This function is unavailable while the screen is locked.", "Screen Locked");
							return;
						}
						
						try
						{
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = ""; 
							
							// Switching favourites mode in either direction empties both adapters
							// and disconnects an FTP session, so no remote listing is left mixed
							// with the profile list.
							if (mFavouritesMode)
							{
								mFavouritesMode = false;
								setFavouritesIcon();								
								
								if(mFTPArrayAdapter != null)
								{
									mFTPArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
									
									if(mRemoteNetwork != null && mNetworkConnected)
										mRemoteNetwork.ftpStartDisconnect();									
								}									
								
								if(mLANArrayAdapter != null)
								{
									mLANArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mLANArrayAdapter);
								}									
								
								if (mllTouchToDiscoverNetwork != null)								
									mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
								
								if(mtxtTouchToDiscoverNetwork != null)
									mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
														
								if(mbtnAddSongsNetwork != null)									
									mbtnAddSongsNetwork.setVisibility(View.GONE);
								
								if(mbtnDownloadNetwork != null)
									mbtnDownloadNetwork.setVisibility(View.GONE);
							}
							else
							{
								mFavouritesMode = true;
								setFavouritesIcon();
								
								if(mFTPArrayAdapter != null)
								{
									mFTPArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
									
									if(mRemoteNetwork != null && mNetworkConnected)
										mRemoteNetwork.ftpStartDisconnect();										
								}	
								
								
								if(mLANArrayAdapter != null)
								{
									mLANArrayAdapter.clear();								
									mlstRemoteFiles.setAdapter(mLANArrayAdapter);
								}									
								
								populateServerProfiles();	
							}
							
							refreshOptionsMenu();							
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "btnFavourites - onClick");							
						}
					}	
				});
			}	
			
			if(btnFTPDisconnect != null)
			{							
				btnFTPDisconnect.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{				
						try
						{
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);		
							mPreviousRemoteFolder = "";
							mPreviousRemotePath = ""; 
							
							if(mFTPArrayAdapter != null)
							{
								if(mRemoteNetwork != null && mRemoteNetwork.ftpHasClient())
								{
									mRemoteNetwork.ftpStartDisconnect();
								}
								else
								{
									// With no FTP client the disconnect button has no use and
									// hides itself.
									pView.setVisibility(View.GONE);									
								}								
							}																				
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "btnFTPDisconnect - onClick");							
						}
					}			
				});
			}		
			
			if(btnNetworkM != null)
			{
				if(mFTPNetworkMode)
				{
					btnNetworkM.setImageDrawable(SkinManager.getFTPMode());					
					mtxtIPAddress.setHint(R.string.ftp_hint);
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp); 
				}
				else
				{
					btnNetworkM.setImageDrawable(SkinManager.getLANMode());
					mtxtIPAddress.setHint(R.string.lan_hint);
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
				}	    		
				
				btnNetworkM.setOnClickListener(new View.OnClickListener()
				{					
					public void onClick(View pView)
					{
						showNetworkModeDialog();
					}			
				});
			}		
			
			try
			{
				ActionBar actionBarComp = this.getSupportActionBar();
				actionBarComp.setDisplayHomeAsUpEnabled(true); // Show the Up button in the action bar.				
				
				// The skin sets the up indicator and icon. A missing support action bar is only
				// logged.
				actionBarComp.setHomeAsUpIndicator(SkinManager.getTitleBarHomeButton());				
				actionBarComp.setIcon(SkinManager.getTitleBarAppIcon());
			}
			catch(Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: Actionbar Home Button");
			}

		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "initializeInterface");
		}		
	}
}
