package com.zenvavex.nap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.util.IllegalFormatException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class NAPActivity extends ActionBarActivity {
	private static MediaScannerConnection mMediaScanner;
	private static ProgressDialog mProgressDialog = null;
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	private static Context mContext = null;
	private static Activity mActivity = null;
	private volatile static boolean mCancelAddNetworkSongsTask = false;
	private static volatile boolean mCancelLocalSongsTask = false;
	private static Lock mActivityLock = new ReentrantLock();
	private String mCurrentAlbumArtPath = "NO_ARTWORK";
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;
	private ImageView mivCurrentSongAlbumArt = null;
	private Button mbtnPlaySong = null;
	private Button mbtnFastForward = null;
	private Button mbtnRewind = null;
	private ImageButton mbtnChangeNavigationMode = null;
	private AddLANNetworkSongTask mAddNetworkSongs = null;
	private AddFTPNetworkSongTask mAddFTPNetworkSongs = null;
	
	// Class for storing FTP network songs retrieval parameters
	private class AddFTPNetworkSongsHolder 
	{
		public NtlmPasswordAuthentication mLoginDetail = null;
		public List<FTPFile> mRootFiles = new LinkedList<FTPFile>();
		public List<String> mRootFileNames = new LinkedList<String>();
		public String mRootPath = "";
		public String mRemoteDirectory = "";
		public int mPortNumber = 21;
	}
	
	// Class for storing LAN network songs retrieval parameters
	private class AddLANNetworkSongsHolder 
	{
		public NtlmPasswordAuthentication mLoginDetail = null;
		public List<SmbFile> mRootFiles = new LinkedList<SmbFile>();
		public List<String> mRootFileNames = new LinkedList<String>();
	}
	
	// The enumeration type of how songs should be added to the playlist
	public enum NetworkPlaylistAddDownloadMode
	{
		ADD_SELECTED,
		ADD_ALL_FILES,
		ADD_ALL,
		ADD_ALL_DIRECTORIES
	}
	
	// Class for holding the two halves of a split list
	private class SplitListHolder 
	{
		public List<String> mFirstList;
		public List<String> mSecondList;
	}
	
	// Releases the skin drawables of the player interface
	public void unloadSkinInterface()
	{
		try
		{
			if (mivCurrentSongAlbumArt != null)
			{
				if (mivCurrentSongAlbumArt.getDrawable() != null)
				{
					// Clearing the callback before dropping the drawable stops it holding a
					// reference back to the view, which would keep the whole view tree alive after
					// the skin is unloaded.
					mivCurrentSongAlbumArt.getDrawable().setCallback(null);
				}
				mivCurrentSongAlbumArt.setImageDrawable(null);
				// Resetting the path marks that no artwork is shown, so the next artwork load
				// cannot be skipped as already displayed.
				mCurrentAlbumArtPath = "NO_ARTWORK";
			}
			
			// Views looked up here may be absent from the current layout, so each one is
			// null-checked and skipped rather than failing the whole unload.
			Button prevButton = (Button) findViewById(R.id.btnPrevious);
			if (prevButton != null)
			{
				if (prevButton.getBackground() != null)
				{
					prevButton.getBackground().setCallback(null);
				}
				prevButton.setBackgroundDrawable(null);
			}
			
			if (mbtnRewind != null)
			{
				if (mbtnRewind.getBackground() != null)
				{
					mbtnRewind.getBackground().setCallback(null);
				}
				mbtnRewind.setBackgroundDrawable(null);
			}
			
			if (mbtnPlaySong != null)
			{
				if (mbtnPlaySong.getBackground() != null)
				{
					mbtnPlaySong.getBackground().setCallback(null);
				}
				mbtnPlaySong.setBackgroundDrawable(null);
			}
			
			if (mbtnFastForward != null)
			{
				if (mbtnFastForward.getBackground() != null)
				{
					mbtnFastForward.getBackground().setCallback(null);
				}
				mbtnFastForward.setBackgroundDrawable(null);
			}
			
			Button nextButton = (Button) findViewById(R.id.btnNext);
			if (nextButton != null)
			{
				if (nextButton.getBackground() != null)
				{
					nextButton.getBackground().setCallback(null);
				}
				nextButton.setBackgroundDrawable(null);
			}
			
			ImageView ivArtist = (ImageView) findViewById(R.id.ivArtist);
			if (ivArtist != null)
			{
				ivArtist.setImageDrawable(null);
			}
			
			ImageView ivAlbum = (ImageView) findViewById(R.id.ivAlbum);
			if (ivAlbum != null)
			{
				ivAlbum.setImageDrawable(null);
			}
			
			ImageView ivTitle = (ImageView) findViewById(R.id.ivTitle);
			if (ivTitle != null)
			{
				ivTitle.setImageDrawable(null);
			}
			
			if (mbtnChangeNavigationMode != null)
			{
				mbtnChangeNavigationMode.setImageDrawable(null);
			}
			
			ImageButton btnRepeatEntire = (ImageButton) findViewById(R.id.btnRepeat);
			if (btnRepeatEntire != null)
			{
				btnRepeatEntire.setImageDrawable(null);
			}
			
			ImageButton btnRepeatA = (ImageButton) findViewById(R.id.btnRepeatA);
			if (btnRepeatA != null)
			{
				btnRepeatA.setImageDrawable(null);
			}
			
			ImageButton btnRepeatB = (ImageButton) findViewById(R.id.btnRepeatB);
			if (btnRepeatB != null)
			{
				btnRepeatB.setImageDrawable(null);
			}
			
			ImageButton btnEditEntry = (ImageButton) findViewById(R.id.btnTags);
			if (btnEditEntry != null)
			{
				btnEditEntry.setImageDrawable(null);
			}
			
			ImageView imVolume = (ImageView) findViewById(R.id.imVolume);
			if (imVolume != null)
			{
				imVolume.setImageDrawable(null);
			}
			
			ImageButton addSongsButton = (ImageButton) findViewById(R.id.btnAddSongsPlaylist);
			if (addSongsButton != null)
			{
				addSongsButton.setImageDrawable(null);
			}
			
			LinearLayout llCurrent = (LinearLayout) findViewById(R.id.llCurrentSong);
			if (llCurrent != null)
			{
				if (llCurrent.getBackground() != null)
				{
					llCurrent.getBackground().setCallback(null);
				}
				llCurrent.setBackgroundDrawable(null);
			}
			
			LinearLayout llPlaylist = (LinearLayout) findViewById(R.id.llPlaylist);
			if (llPlaylist != null)
			{
				if (llPlaylist.getBackground() != null)
				{
					llPlaylist.getBackground().setCallback(null);
				}
				llPlaylist.setBackgroundDrawable(null);
			}
			
			LinearLayout llNetwork = (LinearLayout) findViewById(R.id.llNetwork);
			if (llNetwork != null)
			{
				if (llNetwork.getBackground() != null)
				{
					llNetwork.getBackground().setCallback(null);
				}
				llNetwork.setBackgroundDrawable(null);
			}
			
			// Requests a collection after all skin drawables have been detached so the released
			// bitmaps can be reclaimed before the next skin loads; it is only a hint to the
			// runtime.
			System.gc();
		}
		catch (Exception ex)
		{
			// Any failure only logs, so a partial unload leaves the remaining drawables attached.
			Log.e("NAP", ex.getMessage() + " Source: unloadSkinInterface");
		}
	}
	
	// Splits a list in half
	public SplitListHolder splitListInHalf(List<String> pOriginalList)
	{
		SplitListHolder newHolder;
		try
		{
			newHolder = new SplitListHolder();
			newHolder.mFirstList = new LinkedList<String>();
			newHolder.mSecondList = new LinkedList<String>();
	    	
			// With zero or one element no split is made and the input list itself, not a copy, is
			// returned as the first half.
			if (pOriginalList.size() > 1)
			{
				// Integer division puts the odd element in the second half: 5 items give 2 in the
				// first list and 3 in the second.
				int firstListSize = (pOriginalList.size() / 2);
	    		
				for (int i = 0; i < firstListSize; i++)
				{
					newHolder.mFirstList.add(pOriginalList.get(i));
				}
	    		
				for (int i = firstListSize; i < pOriginalList.size(); i++)
				{
					newHolder.mSecondList.add(pOriginalList.get(i));
				}	
			}
			else
			{
				// The second list stays empty here, so callers can rely on both lists being
				// non-null on this path.
				newHolder.mFirstList = pOriginalList;
			}
		}
		catch (Exception ex)
		{
			//Return first list if there is an exception
			newHolder = new SplitListHolder();
			// On failure the second list is left null, unlike the normal path, so callers must
			// null-check it.
			newHolder.mFirstList = pOriginalList;
		}
		
		return newHolder;
	}
	
	public void showLANFileInfo(int pPosition)
	{
		new ShowLANFileInfoTask().execute(pPosition);
	}
	
	public void showFTPFileInfo(int pPosition)
	{
		new ShowFTPFileInfoTask().execute(pPosition);
	}
	
	// Searches for all local songs once, unless that search has already been done
	public void startAllLocalAddSongs()
	{
		// The static lock serialises this with the other playlist and network entry points, which
		// share the static dialog and cancel flags.
		mActivityLock.lock();
		
		try
		{
			SharedPreferences lastSettings = this.getSharedPreferences("NAP_Preferences", 0);
			
			// The preference flag makes the full local search run at most once; it is set before
			// the task starts, so a search cancelled or interrupted part way is not retried.
			if (!lastSettings.getBoolean("SEARCH_SONGS_STARTUP", false))
			{
				if (mProgressDialog != null)
				{
					// Only one progress dialog is kept in the shared field, so any earlier one is
					// closed before it is replaced.
					mProgressDialog.cancel();
				}
				
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
				mProgressDialog.setMessage("Searching For Songs. Please wait...");
				mProgressDialog.setIndeterminate(true);
				// The dialog can only be dismissed through its Cancel button, which also raises
				// the cancel flag for the running search.
				mProgressDialog.setCancelable(false);
				mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface pInterface, int pInt)
			        {
			        	mCancelLocalSongsTask = true;
			        	
			        	if (mProgressDialog != null)
						{
			        		mProgressDialog.cancel();
			        	}
			        }
				});
				
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putBoolean("SEARCH_SONGS_STARTUP", true);
				updateSettings.commit();
				
				// The flag is cleared before starting, otherwise a cancel from an earlier run
				// would stop the new task at once.
				mCancelLocalSongsTask = false;
				// The search only starts when the playlist is empty or not yet created, so an
				// existing playlist is never refilled from the local scan; the preference is still
				// marked done either way.
				if ((mPlaylistArrayAdapter != null && mPlaylistArrayAdapter.getCount() == 0) || mPlaylistArrayAdapter == null)
				{
					mProgressDialog.show();
					
					new AddAllLocalSongTask().execute();
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "startAllLocalAddSongs");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Adds LAN files to the playlist according to the given mode
	public void startLANNetworkAddSongs(NetworkPlaylistAddDownloadMode pMode)
	{
		mActivityLock.lock();
		
		try
		{
			//Start New Add Songs Task
			if (mLANArrayAdapter != null)
			{
				List<String> lstSelectedFiles = null;
				List<SmbFile> lstFiles = null;
				
				if (pMode == NetworkPlaylistAddDownloadMode.ADD_SELECTED)
				{
					lstSelectedFiles = mLANArrayAdapter.getSelectedItems();
					lstFiles = mLANArrayAdapter.getSelectedFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<SmbFile>();
					
					List<String> allItems = mLANArrayAdapter.getAllItems();
					List<SmbFile> allFiles = mLANArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						// Entries tagged with the directory marker are skipped so only plain files
						// are added; names and file objects are kept at matching indexes.
						if (!allItems.get(i).startsWith(":?dir?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL)
				{
					lstSelectedFiles = mLANArrayAdapter.getAllItems();
					lstFiles = mLANArrayAdapter.getAllFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<SmbFile>();
					
					List<String> allItems = mLANArrayAdapter.getAllItems();
					List<SmbFile> allFiles = mLANArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						if (allItems.get(i).startsWith(":?dir?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				
				// A leading ".." entry is the parent-directory link and is dropped from both lists
				// together to keep their indexes aligned.
				if (lstSelectedFiles.size() != 0 && lstSelectedFiles.get(0).equalsIgnoreCase(".."))
				{
					lstSelectedFiles.remove(0);
					lstFiles.remove(0);
				}
				
				//Only create new task if there are selected files
				if (lstSelectedFiles != null && lstSelectedFiles.size() > 0)
				{
					//If task hasn't finished we cancel current task
					if (mAddNetworkSongs != null)
					{
						// Only the shared cancel flag is raised; the old task is not waited for,
						// and the flag is cleared again below before the new task starts.
						mCancelAddNetworkSongsTask = true;
					}
				
					//Cancel any dialogs that is being displayed
					if (mProgressDialog != null)
					{
						mProgressDialog.cancel();
					}
				
					//Create new progress dialog that will display indeterminate progress
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
					mProgressDialog.setMessage("Adding Network Songs. Please wait...");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface pInterface, int pInt)
				        {
				           //If Add Songs task is running request cancellation of task
				           if (mAddNetworkSongs != null)
				           {
				        	   mCancelAddNetworkSongsTask = true;
				           }
				        }
					});
					// Cleared after the old task was signalled, so the old task must see the flag
					// before this reset to stop; both LAN and FTP tasks share this one flag.
					mCancelAddNetworkSongsTask = false;
				
					//Create the new task
					mAddNetworkSongs = new AddLANNetworkSongTask();
				
					//Set up tasks parameters
					AddLANNetworkSongsHolder newSongRetrieval = new AddLANNetworkSongsHolder();
					newSongRetrieval.mRootFiles = lstFiles;
					newSongRetrieval.mRootFileNames = lstSelectedFiles;
					// Login details are read once here, so credentials changed while the task runs
					// do not affect it.
					newSongRetrieval.mLoginDetail = RemoteNetworkService.lanGetLoginDetails();
					
					//Display dialog while task is running
					mProgressDialog.show();
				
					//Start songs retrieval task
					mAddNetworkSongs.execute(newSongRetrieval);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "startNetworkAddSongs");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Adds FTP files to the playlist according to the given mode
	public void startFTPNetworkAddSongs(NetworkPlaylistAddDownloadMode pMode)
	{
		mActivityLock.lock();
		
		try
		{
			//Start New Add Songs Task
			if (mFTPArrayAdapter != null)
			{
				List<String> lstSelectedFiles = null;
				List<FTPFile> lstFiles = null;
				
				if (pMode == NetworkPlaylistAddDownloadMode.ADD_SELECTED)
				{
					lstSelectedFiles = mFTPArrayAdapter.getSelectedItems();
					lstFiles = mFTPArrayAdapter.getSelectedFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<FTPFile>();
					
					List<String> allItems = mFTPArrayAdapter.getAllItems();
					List<FTPFile> allFiles = mFTPArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						// FTP listings use a second directory marker as well as the plain one, and
						// both must be excluded when adding files only.
						if (!allItems.get(i).startsWith(":?dir?:") && !allItems.get(i).startsWith(":?dirlk?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL)
				{
					lstSelectedFiles = mFTPArrayAdapter.getAllItems();
					lstFiles = mFTPArrayAdapter.getAllFiles();
				}
				else if (pMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES)
				{
					lstSelectedFiles = new LinkedList<String>();
					lstFiles = new LinkedList<FTPFile>();
					
					List<String> allItems = mFTPArrayAdapter.getAllItems();
					List<FTPFile> allFiles = mFTPArrayAdapter.getAllFiles();
					
					for (int i = 0; (i < allItems.size()) && (i < allFiles.size()); i++)
					{
						// Both FTP directory markers count as directories for the
						// add-all-directories mode.
						if (allItems.get(i).startsWith(":?dir?:") || allItems.get(i).startsWith(":?dirlk?:"))
						{
							lstSelectedFiles.add(allItems.get(i));
							lstFiles.add(allFiles.get(i));
						}
					}
				}
				
				if (lstSelectedFiles.size() != 0 && lstSelectedFiles.get(0).equalsIgnoreCase(".."))
				{
					lstSelectedFiles.remove(0);
					lstFiles.remove(0);
				}
				
				//Only create new task if there are selected files
				if (lstSelectedFiles != null && lstSelectedFiles.size() > 0)
				{
					//If task hasn't finished we cancel current task
					if (mAddFTPNetworkSongs != null)
					{
						mCancelAddNetworkSongsTask = true;
					}
				
					//Cancel any dialogs that is being displayed
					if (mProgressDialog != null)
					{
						mProgressDialog.cancel();
					}
				
					//Create new progress dialog that will display indeterminate progress
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
					mProgressDialog.setMessage("Adding Network Songs. Please wait...");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface pInterface, int pInt)
				        {
				           //If Add Songs task is running request cancellation of task
				           if (mAddFTPNetworkSongs != null)
				           {
				        	   mCancelAddNetworkSongsTask = true;
				           }
				        }
					});
					mCancelAddNetworkSongsTask = false;
				
					//Create the new task
					mAddFTPNetworkSongs = new AddFTPNetworkSongTask();
				
					//Set up tasks parameters
					AddFTPNetworkSongsHolder newSongRetrieval = new AddFTPNetworkSongsHolder();
					newSongRetrieval.mRootFiles = lstFiles;
					newSongRetrieval.mRootFileNames = lstSelectedFiles;
					newSongRetrieval.mLoginDetail = RemoteNetworkService.ftpGetLoginDetails();
					// Path and port are copied from the adapter's shared static state at start, so
					// later navigation in the browser does not change what this task downloads.
					newSongRetrieval.mRootPath = FTPArrayAdapter.mRootPath;
					newSongRetrieval.mRemoteDirectory = FTPArrayAdapter.mCurrentPath;
					newSongRetrieval.mPortNumber = FTPArrayAdapter.mPortNumber;
					
					//Display dialog while task is running
					mProgressDialog.show();
				
					//Start songs retrieval task
					mAddFTPNetworkSongs.execute(newSongRetrieval);
				}
			}
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "startFTPNetworkAddSongs");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Passes a local playlist file to the media scanner
	public static void scanPlaylistFile(String pFile)
	{
		mActivityLock.lock();
		
		try
		{
			// Only local files are scanned; network song paths are skipped, and nothing happens
			// until the scanner connection is established.
			if (mActivity != null && mMediaScanner != null && mMediaScanner.isConnected() && !SongLoader.isNetworkSong(pFile))
			{
				new File(pFile);
				mMediaScanner.scanFile(pFile, null);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	public static void addToPlaylist(String pFile)
	{
		mActivityLock.lock();
		
		try
		{
			if (mActivity != null)
			{
				if (SongLoader.isSong(pFile))
				{
					Intent newIntent = new Intent(mActivity, PlayerManager.class);
					newIntent.setAction("ADD_SONGS");
					// The service expects an array of paths under the same key as the action name,
					// even for a single file.
					newIntent.putExtra("ADD_SONGS", new String[] {pFile});
					mActivity.startService(newIntent);
				}
				
				// Unlike scanPlaylistFile, this assumes the scanner has been created whenever the
				// activity is set; any exception is swallowed silently.
				if (mMediaScanner.isConnected())
				{
					mMediaScanner.scanFile(pFile, null);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	public static void addToPlaylistOrChangeNetworkAddress(Context pContext, String pLocalFile, String pNetworkAddress)
	{
		// This overload uses the caller's context and takes no lock, so it can run when the
		// activity is not set; the scan step still depends on the activity.
		if (pContext != null)
		{
			try
			{
				if (SongLoader.isSong(pLocalFile))
				{
					Intent newIntent = new Intent(pContext, PlayerManager.class);
					newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS");
					newIntent.putExtra("ADD_SONGS", new String[] {pLocalFile});
					// The network address is passed alongside the local path so the service can
					// either add the song or update the address of an existing entry.
					newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS", new String[] {pNetworkAddress});
					pContext.startService(newIntent);
				}
				
				scanPlaylistFile(pLocalFile);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public static void addToPlaylistOrChangeNetworkAddress(String pLocalFile, String pNetworkAddress)
	{
		mActivityLock.lock();
		
		try
		{
			if (mActivity != null)
			{
				if (SongLoader.isSong(pLocalFile))
				{
					Intent newIntent = new Intent(mActivity, PlayerManager.class);
					newIntent.setAction("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS");
					newIntent.putExtra("ADD_SONGS", new String[] {pLocalFile});
					newIntent.putExtra("ADD_SONGS_OR_CHANGE_NETWORK_ADDRESS", new String[] {pNetworkAddress});
					mActivity.startService(newIntent);
				}
				
				if (mMediaScanner.isConnected())
				{
					mMediaScanner.scanFile(pLocalFile, null);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	// Checks if the device is connected to a network
	public static boolean isNetworkAvailable()
	{
		mActivityLock.lock();
		
		try
		{
			// The shared context is read under the lock; if it is not set the check may throw,
			// which reports an error and returns false.
			return DeviceInfo.isNetworkAvailable(mContext, "");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "isNetworkAvailable");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return false;
	}
	
	// Checks if the device is connected to the internet over a mobile connection
	public static boolean isInternetAvailableMobile()
	{
		mActivityLock.lock();
		
		try
		{
			return DeviceInfo.isInternetAvailableMobile(mContext, "");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "isInternetAvailableMobile");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return false;
	}
	
	// Checks if the device is connected to the internet
	public static boolean isInternetAvailable()
	{
		mActivityLock.lock();
		
		try
		{
			return DeviceInfo.isInternetAvailable(mContext, "");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "isInternetAvailable");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return false;
	}
	
	// Returns the Wifi IP Address
	public static String getWifiIP()
	{
		mActivityLock.lock();
		
		try
		{
			return DeviceInfo.getWifiIP(mContext, "");
		}
		catch (IllegalFormatException exFormat)
		{
			Log.e("NAP", exFormat.getMessage() + " Source: getWifiIP");
		}
		catch (Exception e)
		{
			NAPActivity.showErrorDialog(e, "getWifiIP");
		}
		finally
		{
			mActivityLock.unlock();
		}
		
		return "";
	}
}
