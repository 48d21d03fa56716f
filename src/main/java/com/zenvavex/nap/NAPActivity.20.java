package com.zenvavex.nap;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import it.sauronsoftware.ftp4j.FTPFile;
import java.lang.reflect.Method;

public class NAPActivity extends ActionBarActivity {
	
	private class UpdateFTPFilesParams
	{
		public String	mCurrentRootAddress;
		public String 	mCurrentDirectory;
		public int 		mPortNumber = 21;
		public FTPFile arrFiles[];
		public boolean	mWorkgroupServer;
		public boolean mPassive = true;
	}
	
	private static boolean 					mFTPNetworkMode 			= false;
	private static Context 					mContext 					= null;
	private boolean							mCurrentSongPlaying 		= false;
	private boolean							mHasCurrentSong				= false;
	private String 							mCurrentAlbumArtPath		= "NO_ARTWORK";
	private boolean							mCurrentSongRepeatEntire	= false;
	private boolean							mCurrentSongRepeatA			= false;
	private boolean							mCurrentSongRepeatB			= false;
	
	private boolean							mNetworkConnected			= false;
	private int								mNavigationMode				= 1;

	
	private FTPArrayAdapter					mFTPArrayAdapter			= null;
	private SeekBar             			mProgressBar				= null;
	private TextView						mtxtSongLength				= null;
	private TextView						mtxtCurrentSong				= null;
	private TextView						mtxtCurrentSongTitle		= null;
	private TextView						mtxtCurrentSongArtist		= null;
	private TextView						mtxtCurrentSongAlbum		= null;
	private ImageView						mivCurrentSongAlbumArt		= null;
	private Button							mbtnPlaySong				= null;
	private Button							mbtnFastForward				= null;
	private Button							mbtnRewind					= null;
	private ImageButton						mbtnRepeat					= null;
	private ImageButton						mbtnRepeatA					= null;
	private ImageButton						mbtnRepeatB					= null;
	private TextView						mtxtBuffering				= null;
	private TextView						mtxtCurrentPosition			= null;
	private LockView						mLockView					= null;
	
	private TextView						mtxtLoadingPlaylist			= null;
	private ListView 						mlstPlaylist				= null;
	private ListView						mlstRemoteFiles				= null;
	
	private ProgressBar 					mNetworkBusy				= null;
	private TextView						mtxtAddSongsPaylist			= null;
	private ImageButton 					mbtnChangeNavigationMode	= null;
	
	private RelativeLayout					mllTouchToDiscoverNetwork	= null;
	private TextView						mtxtTouchToDiscoverNetwork	= null;
	private ImageButton 					mbtnAddSongsNetwork			= null;
	private ImageButton 					mbtnDownloadNetwork			= null;

	private VisualizerView 					mVisualizerView				= null;


	public void updateFTPFilesSelected(int iSelected, boolean pProcessMove, boolean pAllowDeselect)
	{
		try
		{
			// Callers pass a list position. It is mapped to the adapter's real playlist index
			// before any bounds check, so every check below works on the real index.
			if (mFTPArrayAdapter != null)
				iSelected = mFTPArrayAdapter.getRealPlaylistIndex(iSelected);
			
			// Tapping an item that is already selected only toggles it off when pAllowDeselect is
			// set. Otherwise the same tap leaves it selected.
			if (pAllowDeselect && (iSelected >= 0) && (iSelected < FTPArrayAdapter.mArrSelected.length) && FTPArrayAdapter.mArrSelected[iSelected])
				FTPArrayAdapter.mArrSelected[iSelected] = false;
			else if ((iSelected >= 0) && (iSelected < FTPArrayAdapter.mArrSelected.length))
			{
				FTPArrayAdapter.mArrSelected[iSelected] = true;

				// In single-select mode, choosing one item clears every other flag, so at most one
				// entry stays true.
				if (!FTPArrayAdapter.mMultiSelectMode)
				{
					for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++)
					{
						if ((i != iSelected) && FTPArrayAdapter.mArrSelected[i])
							FTPArrayAdapter.mArrSelected[i] = false;
					}
				}
			}
			else if (iSelected == -1)
			{
				for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++)
					FTPArrayAdapter.mArrSelected[i] = false;
			}
			
			// mSelectedIndex becomes -1 after a clear, or when the current index is tapped again
			// with deselect allowed. In every other case it follows iSelected, and that includes
			// an out-of-range value.
			if ((pAllowDeselect && (FTPArrayAdapter.mSelectedIndex == iSelected)) || (iSelected == -1))
				FTPArrayAdapter.mSelectedIndex = -1;
			else
				FTPArrayAdapter.mSelectedIndex = iSelected;
		}
		catch(Exception e)
		{
			// Any failure while updating the selection is reported through the error dialog and is
			// not rethrown to the caller.
			showErrorDialog(e, "updateFTPFilesSelected");
		}		
	}

	/**
	 * A non-null pFiles means a listing arrived and the view should be filled in. A null pFiles
	 * means the connection is gone: the list is emptied and the discover prompt comes back.
	 */
	public void updateFTPFilesView(String pCurrentRootAddress, String pCurrentDirectory, int pPortNumber, FTPFile[] pFiles, boolean pPassive)
    {
		try
		{
			// Nothing runs until both the remote list and the static context are set. An early
			// call is dropped silently.
			if ((mlstRemoteFiles != null) && (mContext != null))
			{
				if (pFiles != null)
				{
					
					// The busy indicator is shown before the background task starts, so it is
					// already visible while the files are processed.
					if ((mNetworkBusy != null) && (!mNetworkBusy.isShown()))
						mNetworkBusy.setVisibility(View.VISIBLE);
					
					mNetworkConnected = true;
					setFTPDisconnectVisibility();
					// The listing details are packed into one holder, because the task takes a
					// single parameter. mWorkgroupServer is never set here, so it stays false. The
					// port default of 21 is always replaced by pPortNumber.
					UpdateFTPFilesParams tempHolder = new UpdateFTPFilesParams();
					tempHolder.mCurrentRootAddress = pCurrentRootAddress;
					tempHolder.mCurrentDirectory = pCurrentDirectory;
					tempHolder.mPortNumber = pPortNumber;
					tempHolder.arrFiles = pFiles;
					tempHolder.mPassive = pPassive;
					new UpdateFTPFilesTask().execute(tempHolder);
				}
				else if (mFTPArrayAdapter != null)
				{
					mNetworkConnected = false;
					setFTPDisconnectVisibility();
					mFTPArrayAdapter.clear();
					// The cleared adapter is set on the list again so the now-empty contents are
					// shown.
					mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
					if (mllTouchToDiscoverNetwork != null)
						mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					if (mtxtTouchToDiscoverNetwork != null)
						mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
					// With no connection the add and download buttons are hidden (GONE), so they
					// also take up no space.
					if (mbtnAddSongsNetwork != null)
						mbtnAddSongsNetwork.setVisibility(View.GONE);
					if (mbtnDownloadNetwork != null)
						mbtnDownloadNetwork.setVisibility(View.GONE);

				}
				
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "updateFTPFilesView");
		}
	}
	
	// Looked up by reflection; falls back to the support action bar variant when the method is missing.
	public void refreshOptionsMenu()
	{
		try
		{
			// Passing a null parameter-type array looks up the no-argument overload. When the
			// method is found, the support variant is still called afterwards, so both menus get
			// refreshed.
			Method invalidateMethod = this.getClass().getMethod("invalidateOptionsMenu",(Class<?>[])null);
			if (invalidateMethod != null)
				invalidateMethod.invoke(this,(Object[])null);
			
			refreshOptionsMenuActionBar();
		}
		catch(NoSuchMethodException e)
		{
			refreshOptionsMenuActionBar();
		}
		catch(Exception e)
		{
			// Failures other than a missing method are only logged. The support variant is then
			// not attempted.
			Log.w("NAP","Unable to call invalidateOptionsMenu", e);
		}
	}

	public void refreshOptionsMenuActionBar()
	{
		try
		{
			Method invalidateMethod = this.getClass().getMethod("supportInvalidateOptionsMenu",(Class<?>[])null);
			if (invalidateMethod != null)
				invalidateMethod.invoke(this,(Object[])null);
		}
		catch(NoSuchMethodException e)
		{
		}
		catch(Exception e)
		{
			Log.w("NAP","Unable to call supportInvalidateOptionsMenu", e);
		}
	}

	
	public void loadSkinInterface()
	{
		try
		{
			// The current skin is unloaded first, so every drawable and colour below is applied
			// fresh and none are left over from the previous skin.
			unloadSkinInterface();
			
			SkinManager.setActivityTitleBar(this);
			
			ImageButton btnNetworkM = (ImageButton)findViewById(R.id.btnNetworkMode);
			// The network-mode button shows the FTP or the LAN icon, following the static mode
			// flag.
			if (mFTPNetworkMode)
				btnNetworkM.setImageDrawable(SkinManager.getFTPMode());
			else
				btnNetworkM.setImageDrawable(SkinManager.getLANMode());
			
			if (mivCurrentSongAlbumArt != null) 
			{
				// The stored artwork path is reset to match the default artwork drawn here. The
				// artwork shown and the path kept for it stay in step.
				mCurrentAlbumArtPath = "NO_ARTWORK";
				mivCurrentSongAlbumArt.setImageDrawable(SkinManager.getDefaultArtwork());
			}
			
			Button prevButton = (Button)findViewById(R.id.btnPrevious);	
			if (prevButton != null) 
				prevButton.setBackgroundDrawable(SkinManager.getPrevious());
			
			if (mbtnRewind != null) 
				mbtnRewind.setBackgroundDrawable(SkinManager.getRewind());
			
			// The pause image appears only when a song is loaded and playing. In every other state
			// the play image is shown.
			if ((mbtnPlaySong != null) && mHasCurrentSong && mCurrentSongPlaying) 
				mbtnPlaySong.setBackgroundDrawable(SkinManager.getPause());
			else if ((mbtnPlaySong != null))
				mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
			
			if (mbtnFastForward != null) 
				mbtnFastForward.setBackgroundDrawable(SkinManager.getFastForward());
			
			Button nextButton = (Button)findViewById(R.id.btnNext);
			if (nextButton != null) 
				nextButton.setBackgroundDrawable(SkinManager.getNext());
			
			ImageView ivArtist = (ImageView)findViewById(R.id.ivArtist);
			if (ivArtist != null) 
				ivArtist.setImageDrawable(SkinManager.getArtistIcon());
			
			ImageView ivAlbum = (ImageView)findViewById(R.id.ivAlbum);
			if (ivAlbum != null) 
				ivAlbum.setImageDrawable(SkinManager.getAlbumIcon());
			
			ImageView ivTitle = (ImageView)findViewById(R.id.ivTitle);
			if (ivTitle != null) 
				ivTitle.setImageDrawable(SkinManager.getTitleIcon());
			
			if (mProgressBar != null)
			{
				// Each seek bar gets its own thumb and progress drawables from a separate call. A
				// Drawable keeps a single callback, so sharing one instance between two views
				// would tie their states together.
				StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
	
				mProgressBar.setThumb(seekbarThumbSelector);
				mProgressBar.setProgressDrawable(seekBarProgressDrawables);				
			}

			SeekBar sbVolume = (SeekBar)findViewById(R.id.sbVolume);
			if (sbVolume != null) 
			{
				StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
	
				sbVolume.setThumb(seekbarThumbSelector);
				sbVolume.setProgressDrawable(seekBarProgressDrawables);
			}
			
			if (mbtnChangeNavigationMode != null)
			{
				// Navigation modes map to icons in pairs where two modes share one: 4 and 5 use
				// album, 7 and 8 use genre, 9 and 10 use year. 2 uses artist, 3 uses artist-songs,
				// and any other value falls back to the song-list icon.
				if (mNavigationMode == 2)
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistMode());
				else if ((mNavigationMode == 4)||(mNavigationMode == 5))
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationAlbumMode());
				else if (mNavigationMode == 3)
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationArtistSongsMode());
				else if ((mNavigationMode == 7)||(mNavigationMode == 8))
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationGenreMode());
				else if ((mNavigationMode == 9)||(mNavigationMode == 10))
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationYearMode());
				else
					mbtnChangeNavigationMode.setImageDrawable(SkinManager.getNavigationSongListMode());
			}
			
			if (mLockView != null)
			{
				mLockView.setInnerLineColor(SkinManager.getLockInnerColor());
				mLockView.setOuterLineColor(SkinManager.getLockOuterColor());				
			}
			
			// These text views are used without null checks, so they must already be bound. If one
			// is null, the catch below aborts every remaining skin step.
			int currentTextColor = SkinManager.getCurrentSongTextColor();
			mtxtCurrentSong.setTextColor(currentTextColor);
			mtxtCurrentSongTitle.setTextColor(currentTextColor);
			mtxtCurrentSongArtist.setTextColor(currentTextColor);
			mtxtCurrentSongAlbum.setTextColor(currentTextColor);
			mtxtSongLength.setTextColor(currentTextColor);
			if (mtxtCurrentPosition != null)
				mtxtCurrentPosition.setTextColor(currentTextColor);
			mtxtBuffering.setTextColor(currentTextColor);
			
			TextView txtSongStartLength = (TextView)findViewById(R.id.txtSongStartLength);
			txtSongStartLength.setTextColor(currentTextColor);
			
			if (mbtnRepeat != null)
			{
				if (mCurrentSongRepeatEntire)				
					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOff());
				else
					mbtnRepeat.setImageDrawable(SkinManager.getRepeatEntireOn());					
			}

			if (mbtnRepeatA != null)
			{
				if (mCurrentSongRepeatA)				
					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOff());
				else
					mbtnRepeatA.setImageDrawable(SkinManager.getRepeatAOn());					
			}

			if (mbtnRepeatB != null)
			{
				if (mCurrentSongRepeatB)				
					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOff());
				else
					mbtnRepeatB.setImageDrawable(SkinManager.getRepeatBOn());					
			}

			ImageButton btnEditEntry = (ImageButton)findViewById(R.id.btnTags);
			if (btnEditEntry != null)
				btnEditEntry.setImageDrawable(SkinManager.getEditEntry());
			ImageView imVolume = (ImageView)findViewById(R.id.imVolume);
			if (imVolume != null) 
				imVolume.setImageDrawable(SkinManager.getVolume());
			ImageButton imEqualier = (ImageButton)findViewById(R.id.btnEqaulizer);
			if (imEqualier != null)
				imEqualier.setImageDrawable(SkinManager.getEqualizer());
			
			mVisualizerView = (VisualizerView)findViewById(R.id.vvVisualizer);
			if (mVisualizerView != null)
			{
				mVisualizerView.setLineColor(SkinManager.getVisualizerLineColor());
				mVisualizerView.setAxisColor(SkinManager.getVisualizerAxisColor());
				mVisualizerView.setTextColor(SkinManager.getVisualizerTextColor());
			}

			ImageButton addSongsButton = (ImageButton)findViewById(R.id.btnAddSongsPlaylist);
			if (addSongsButton != null)
				addSongsButton.setImageDrawable(SkinManager.getPlaylistAddSongsButton());
			
			currentTextColor = SkinManager.getPlaylistTextColor();
			mtxtLoadingPlaylist.setTextColor(currentTextColor);
			mtxtAddSongsPaylist.setTextColor(currentTextColor);

			LinearLayout llCurrentNavigationInfo = (LinearLayout)findViewById(R.id.llCurrentNavigationInfo);
			if (llCurrentNavigationInfo != null)
				llCurrentNavigationInfo.setBackgroundDrawable(SkinManager.getNavigationBackground());
			TextView txtArtistNameInfo = (TextView)findViewById(R.id.txtArtistNameInfo);
			TextView txtAlbumNameInfo = (TextView)findViewById(R.id.txtAlbumNameInfo);
			if (txtArtistNameInfo != null)
				txtArtistNameInfo.setTextColor(SkinManager.getNavigationTextColor());
			if (txtAlbumNameInfo != null)
				txtAlbumNameInfo.setTextColor(SkinManager.getNavigationTextColor());
			ImageView imArtistAlbumInfo = (ImageView)findViewById(R.id.imArtistAlbumInfo);
			if (imArtistAlbumInfo != null)
			{
				// Only modes 3, 4, 8 and 10 change the info icon. Any other mode keeps whatever
				// image it already had.
				if ((mNavigationMode == 3)||(mNavigationMode == 4))
					imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationArtist());
				else if (mNavigationMode == 10)
					imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationYear());
				else if (mNavigationMode == 8)
					imArtistAlbumInfo.setImageDrawable(SkinManager.getNavigationGenre());				
			}
			
			currentTextColor = SkinManager.getNetworkTextColor();
			
			TextView txtTouchToDiscover = (TextView)findViewById(R.id.txtTouchToDiscover);
			txtTouchToDiscover.setTextColor(currentTextColor);
			
			ImageButton btnConnect = (ImageButton)findViewById(R.id.btnConnect);
			if (btnConnect != null)
				btnConnect.setImageDrawable(SkinManager.getAccessButton());
			
			// The favourites icon is applied by its own routine, because it depends on state kept
			// outside this method.
			setFavouritesIcon();
			
			ImageButton btnFTPDisconnect = (ImageButton)findViewById(R.id.btnFTPDisconnect);
			if (btnFTPDisconnect != null)
				btnFTPDisconnect.setImageDrawable(SkinManager.getFTPDisconnectButton());
			ImageButton btnExit = (ImageButton)findViewById(R.id.btnExit);
			if (btnExit != null)
				btnExit.setImageDrawable(SkinManager.getNAPCloseButton());
			ImageButton btnOpenFileBrowser = (ImageButton)findViewById(R.id.btnOpenFileBrowser);
			if (btnOpenFileBrowser != null)
				btnOpenFileBrowser.setImageDrawable(SkinManager.getNetworkOpenFileBrowserButton());
			ImageButton btnAddSongsNetwork = (ImageButton)findViewById(R.id.btnAddSongsNetwork);
			if (btnAddSongsNetwork != null)
				btnAddSongsNetwork.setImageDrawable(SkinManager.getNetworkAddSongsButton());
			ImageButton btnDownloadNetwork = (ImageButton)findViewById(R.id.btnDownloadNetwork);
			if (btnDownloadNetwork != null)
				btnDownloadNetwork.setImageDrawable(SkinManager.getNetworkDownloadButton());

			LinearLayout llNetworkToolBar = (LinearLayout)findViewById(R.id.llNetworkToolBar);
			if (llNetworkToolBar != null)
				llNetworkToolBar.setBackgroundDrawable(SkinManager.getNetworkToolBarBackground());

			LinearLayout llCurrent = (LinearLayout)findViewById(R.id.llCurrentSong);
			if (llCurrent != null)
				llCurrent.setBackgroundDrawable(SkinManager.getCurrentSongBackground());

			LinearLayout llPlaylist = (LinearLayout)findViewById(R.id.llPlaylist);
			if (llPlaylist != null)
				llPlaylist.setBackgroundDrawable(SkinManager.getPlaylistBackground());

			LinearLayout llNetwork = (LinearLayout)findViewById(R.id.llNetwork);
			if (llNetwork != null)
				llNetwork.setBackgroundDrawable(SkinManager.getNetworkBackground());

			// A state list uses the first entry that matches. Listing "selected and not pressed"
			// first means a pressed row gets no skinned highlight from that entry. Focus alone
			// also shows the selected image.
			StateListDrawable playlistSelector = new StateListDrawable();
			playlistSelector.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getPlaylistSelected());
			playlistSelector.addState(new int[] {  android.R.attr.state_focused }, SkinManager.getPlaylistSelected());
		
			mlstPlaylist.setSelector(playlistSelector);
			
			StateListDrawable remoteSelector = new StateListDrawable();
			remoteSelector.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getNetworkSelected());
			remoteSelector.addState(new int[] {  android.R.attr.state_focused }, SkinManager.getNetworkSelected());
		
			mlstRemoteFiles.setSelector(remoteSelector);
			
			// The rows are redrawn so that views already on screen pick up the new colours.
			mlstPlaylist.invalidateViews();
			mlstRemoteFiles.invalidateViews();
			
			
			TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
			
			DisplayMetrics metrics = new DisplayMetrics();
			NAPActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// 10 dp is converted to pixels and rounded. For example, density 1.5 gives 15.5, which
			// becomes 15 px, and density 2.0 gives 20.5, which becomes 20 px.
			int paddingAmountInPixels = (int) ((10.0 * metrics.density) + 0.5);

			View playTab = tabHost.getTabWidget().findViewById(R.id.llTabBackgroundPlaying);
			if (playTab != null)
			{
				// Each tab builds its own selector instead of reusing one, so no drawable is
				// shared between tab views.
				StateListDrawable tabSelector = new StateListDrawable();
				tabSelector.addState(new int[] { android.R.attr.state_selected }, SkinManager.getTabSelected());
				tabSelector.addState(new int[] { -android.R.attr.state_selected }, SkinManager.getTabStrip());
				
				playTab.setBackgroundDrawable(SkinManager.getTabBackground());
				View llTab = (View)playTab.findViewById(R.id.rlTabSelection);
				if (llTab != null)
				{
					llTab.setBackgroundDrawable(tabSelector);	
					// Only the top and bottom padding are set. Left and right are forced to 0.
					llTab.setPadding(0, paddingAmountInPixels, 0, paddingAmountInPixels);
				}
				
				View txtTabText = playTab.findViewById(R.id.txtName);
				if (txtTabText != null)
					((TextView)txtTabText).setTextColor(SkinManager.getTabTextColor());
				
			}
			
			View playlistTab = tabHost.getTabWidget().findViewById(R.id.llTabBackgroundPlaylist);
			if (playlistTab != null)
			{
				StateListDrawable tabSelector = new StateListDrawable();
				tabSelector.addState(new int[] { android.R.attr.state_selected }, SkinManager.getTabSelected());
				tabSelector.addState(new int[] { -android.R.attr.state_selected }, SkinManager.getTabStrip());
				
				playlistTab.setBackgroundDrawable(SkinManager.getTabBackground());
				View llTab = (View)playlistTab.findViewById(R.id.rlTabSelection);
				if (llTab != null)
				{
					llTab.setBackgroundDrawable(tabSelector);
					llTab.setPadding(0, paddingAmountInPixels, 0, paddingAmountInPixels);
				}
				
				View txtTabText = playlistTab.findViewById(R.id.txtName);
				if (txtTabText != null)
					((TextView)txtTabText).setTextColor(SkinManager.getTabTextColor());
			}
			
			View networkTab = tabHost.getTabWidget().findViewById(R.id.llTabBackgroundNetwork);
			if (networkTab != null)
			{
				StateListDrawable tabSelector = new StateListDrawable();
				tabSelector.addState(new int[] { android.R.attr.state_selected }, SkinManager.getTabSelected());
				tabSelector.addState(new int[] { -android.R.attr.state_selected }, SkinManager.getTabStrip());
				
				networkTab.setBackgroundDrawable(SkinManager.getTabBackground());
				View llTab = (View)networkTab.findViewById(R.id.rlTabSelection);
				if (llTab != null)
				{
					llTab.setBackgroundDrawable(tabSelector);
					llTab.setPadding(0, paddingAmountInPixels, 0, paddingAmountInPixels);
				}
					
				View txtTabText = networkTab.findViewById(R.id.txtName);
				if (txtTabText != null)
					((TextView)txtTabText).setTextColor(SkinManager.getTabTextColor());
				
			}	
			
		}
		catch(Exception ex)
		{
			Log.e("NAP",ex.getMessage()+" ");
			showErrorDialog("Problem Loading Skin.", "loadSkinInterface");
		}
	}
	
}
