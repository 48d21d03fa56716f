package com.zenvavex.nap;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class NAPActivity extends ActionBarActivity {
	public enum NetworkPlaylistAddDownloadMode { ADD_SELECTED, ADD_ALL_FILES, ADD_ALL, ADD_ALL_DIRECTORIES };

	private static boolean mFTPNetworkMode = false;

	// Remote related member variables
	private static RemoteNetworkService mRemoteNetwork = null;
	private static Context mContext = null;
	private boolean mNetworkConnected = false;
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	private boolean mFavouritesMode = false;
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;

	private ListView mlstRemoteFiles = null;
	
	private AutoCompleteTextView mtxtIPAddress = null;
	private ProgressBar mNetworkBusy = null;
	private RelativeLayout mllTouchToDiscoverNetwork = null;
	private TextView mtxtTouchToDiscoverNetwork = null;
	private ImageButton mbtnAddSongsNetwork = null;
	private ImageButton mbtnDownloadNetwork = null;
	
	private static Lock mActivityLock = new ReentrantLock();
	
	private void connectServerProfile(ServerProfile pProfile) {
		try {
			// Switches the UI to match the profile's mode, clears both lists, resets the
			// navigation history, and then connects with the stored credentials. A null profile or
			// service does nothing.
			if ((pProfile != null) && (mRemoteNetwork != null) && (pProfile.mFTPMode == false)) {
				mFTPNetworkMode = false;
				NAPPreferences.setFTPNetworkMode(mContext, mFTPNetworkMode);
				populateAddressSuggestions(); // Update the IP address filtering list with correct entries for Local Area Network
				ImageButton btnFTPMode = (ImageButton) findViewById(R.id.btnNetworkMode);
				if (btnFTPMode != null) {
					btnFTPMode.setImageDrawable(SkinManager.getLANMode());
				}
				if (mtxtTouchToDiscoverNetwork != null) {
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_lan);
				}
				if (mtxtIPAddress != null) {
					mtxtIPAddress.setHint(R.string.lan_hint);
				}
				if (mbtnAddSongsNetwork != null) {
					mbtnAddSongsNetwork.setVisibility(View.GONE);
				}
				if (mbtnDownloadNetwork != null) {
					mbtnDownloadNetwork.setVisibility(View.GONE);
				}
				if (mtxtIPAddress != null) {
					// Set before setText so the programmatic text change does not pop up
					// suggestion filtering.
					SuggestionArrayAdapter.mEmptyFilterResult = true;
					mtxtIPAddress.setText(pProfile.mAddress);
					mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
				}
				if (mFTPArrayAdapter != null) {
					mFTPArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
					if (mRemoteNetwork != null) {
						// Drops any open FTP session before a LAN browse starts. This only runs
						// when an FTP adapter exists.
						mRemoteNetwork.ftpStartDisconnect();
					}
				}
				if (mLANArrayAdapter != null) {
					mLANArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mLANArrayAdapter);
				}
				// Cleared before the new connection starts, so a stale "connected" state is never
				// shown for the old server.
				mNetworkConnected = false;
				mPreviousRemoteFolder = "";
				mPreviousRemotePath = "";
				mRemoteNetwork.lanSetLoginDetailsUsingPastLogin(new NtlmPasswordAuthentication(pProfile.mDomain, pProfile.mUserName, pProfile.getPassword()));
				mRemoteNetwork.lanStartRemoteFiles(pProfile.mAddress, NAPPreferences.getNetworkSongFilterMode(mContext));
			}
			else if ((pProfile != null) && (mRemoteNetwork != null) && (pProfile.mFTPMode == true)) {
				mFTPNetworkMode = true;
				NAPPreferences.setFTPNetworkMode(mContext, mFTPNetworkMode);
				populateAddressSuggestions(); // Update the IP address filtering list with correct entries for File Transfer Protocol
				ImageButton btnFTPMode = (ImageButton) findViewById(R.id.btnNetworkMode);
				if (btnFTPMode != null) {
					btnFTPMode.setImageDrawable(SkinManager.getFTPMode());
				}
				if (mtxtTouchToDiscoverNetwork != null) {
					mtxtTouchToDiscoverNetwork.setText(R.string.touch_ftp);
				}
				if (mtxtIPAddress != null) {
					mtxtIPAddress.setHint(R.string.ftp_hint);
				}
				if (mbtnAddSongsNetwork != null) {
					mbtnAddSongsNetwork.setVisibility(View.GONE);
				}
				if (mbtnDownloadNetwork != null) {
					mbtnDownloadNetwork.setVisibility(View.GONE);
				}
				if (mFTPArrayAdapter != null) {
					mFTPArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
					if (mRemoteNetwork != null) {
						// Ends any existing FTP session before connecting to the new profile's
						// host.
						mRemoteNetwork.ftpStartDisconnect(FTPArrayAdapter.mRootPath);
					}
				}
				if (mLANArrayAdapter != null) {
					mLANArrayAdapter.clear();
					mlstRemoteFiles.setAdapter(mLANArrayAdapter);
				}
				mNetworkConnected = false;
				String address = pProfile.mAddress;
				if (mtxtIPAddress != null) {
					SuggestionArrayAdapter.mEmptyFilterResult = true;
					mtxtIPAddress.setText(address);
					mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
				}
				mPreviousRemoteFolder = "";
				mPreviousRemotePath = "";
				// The FTP login reuses the NTLM credential type only as a holder for domain, user
				// and password.
				mRemoteNetwork.ftpSetLoginDetailsUsingPastLogin(new NtlmPasswordAuthentication(pProfile.mDomain, pProfile.mUserName, pProfile.getPassword()));
				mRemoteNetwork.ftpStartConnect(address, pProfile.mRemoteDirectory, pProfile.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext), pProfile.mPassive);
			}
		}
		catch (Exception e) {
			showErrorDialog(e, "connectServerProfile");
		}
	}
	
	public void addServerProfile() {
		try {
			// Requires a path to have been browsed. The != "" test compares references, so it
			// relies on the empty value being the same literal assigned elsewhere in this class.
			if ((mFTPNetworkMode == false) && (mRemoteNetwork != null) && (mLANArrayAdapter != null) && (LANArrayAdapter.mCurrentPath != "")) {
				String name = "New Server";
				int startPos = LANArrayAdapter.mCurrentPath.indexOf("//");
				if (startPos != -1) {
					int endPos = LANArrayAdapter.mCurrentPath.indexOf("/", startPos + 2);
					if (endPos != -1) {
						name = LANArrayAdapter.mCurrentPath.substring(startPos + 2, endPos);
					}
				}
				if (LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer == true) {
					List<SmbFile> lstFiles = mLANArrayAdapter.getSelectedFiles();
					List<String> lstItem = mLANArrayAdapter.getSelectedItems();
					// A single selected entry other than ".." is saved as its own profile.
					// Otherwise the current folder is saved. Inside a workgroup server listing,
					// any entry qualifies; elsewhere, it must be a directory.
					if ((lstFiles.size() == 1) && (lstItem.size() == 1) && (!lstItem.get(0).equalsIgnoreCase(".."))) {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						// getName on an SMB folder ends in "/", so slashes are stripped for the
						// display name. LAN profiles store port 21 and passive true only as
						// placeholders, since the LAN connect path never reads them.
						ServerProfileManager.addProfile(lstFiles.get(0).getName().replace("/", ""), lstFiles.get(0).getPath(), currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
					else {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						ServerProfileManager.addProfile(name, LANArrayAdapter.mCurrentPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
				}
				else {
					List<SmbFile> lstFiles = mLANArrayAdapter.getSelectedFiles();
					List<String> lstItem = mLANArrayAdapter.getSelectedItems();
					if ((lstFiles.size() == 1) && (lstItem.size() == 1) && (!lstItem.get(0).equalsIgnoreCase("..")) && (lstFiles.get(0).isDirectory() == true)) {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						ServerProfileManager.addProfile(lstFiles.get(0).getName().replace("/", ""), lstFiles.get(0).getPath(), currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
					else {
						NtlmPasswordAuthentication currentLogin = RemoteNetworkService.lanGetLoginDetails();
						ServerProfileManager.addProfile(name, LANArrayAdapter.mCurrentPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), false, 21, "", true);
					}
				}
			}
			else if ((mFTPNetworkMode == true) && (mRemoteNetwork != null) && (mFTPArrayAdapter != null) && (FTPArrayAdapter.mRootPath != "")) {
				String name = "New FTP Server";
				int startPos = FTPArrayAdapter.mRootPath.indexOf("ftp.");
				if (startPos != -1) {
					int endPos = FTPArrayAdapter.mRootPath.indexOf(".", startPos + 4);
					if (endPos != -1) {
						name = FTPArrayAdapter.mRootPath.substring(startPos + 4, endPos);
					}
				}
				else {
					startPos = FTPArrayAdapter.mRootPath.indexOf("www.");
					if (startPos != -1) {
						int endPos = FTPArrayAdapter.mRootPath.indexOf(".", startPos + 4);
						if (endPos != -1) {
							name = FTPArrayAdapter.mRootPath.substring(startPos + 4, endPos);
						}
					}
					else {
						int endPos = FTPArrayAdapter.mRootPath.indexOf(".");
						int ipCount = FTPArrayAdapter.mRootPath.length()-(FTPArrayAdapter.mRootPath.replace(".", "").length());
						if ((endPos != -1) && (ipCount != 3)) {
							name = FTPArrayAdapter.mRootPath.substring(0, endPos);
						}
						else {
							endPos = FTPArrayAdapter.mRootPath.indexOf("/");
							if (endPos != -1) {
								name = FTPArrayAdapter.mRootPath.substring(0, endPos);
							}
							else {
								name = FTPArrayAdapter.mRootPath;
							}
						}
					}
				}
				List<FTPFile> lstFiles = mFTPArrayAdapter.getSelectedFiles();
				if ((lstFiles.size() == 1) && (!lstFiles.get(0).getName().equalsIgnoreCase("..")) && ((lstFiles.get(0).getType() == FTPFile.TYPE_DIRECTORY) || (lstFiles.get(0).getType() == FTPFile.TYPE_LINK))) {
					// The saved remote directory is the selected folder under the current path,
					// while the host stays mRootPath.
					String selectedDir = FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, lstFiles.get(0).getName());
					NtlmPasswordAuthentication currentLogin = RemoteNetworkService.ftpGetLoginDetails();
					ServerProfileManager.addProfile(lstFiles.get(0).getName(), FTPArrayAdapter.mRootPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), true, FTPArrayAdapter.mPortNumber, selectedDir, FTPArrayAdapter.mPassive);
				}
				else {
					NtlmPasswordAuthentication currentLogin = RemoteNetworkService.ftpGetLoginDetails();
					ServerProfileManager.addProfile(name, FTPArrayAdapter.mRootPath, currentLogin.getDomain(), currentLogin.getUsername(), currentLogin.getPassword(), true, FTPArrayAdapter.mPortNumber, FTPArrayAdapter.mCurrentPath, FTPArrayAdapter.mPassive);
				}
			}
			populateServerProfiles();
		}
		catch (Exception ex) {
			showErrorDialog(ex, "addServerProfile");
		}
	}
	
	public void populateServerProfiles() {
		try {
			// Loads profiles lazily on first use. With no profiles, the favourites button is
			// hidden and all selection state is reset.
			if (ServerProfileManager.isLoaded() == false) {
				ServerProfileManager.load();
			}
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			if ((arrProfiles == null) || (arrProfiles.length == 0)) {
				ImageButton btnFavourites = (ImageButton) findViewById(R.id.btnFavourites);
				if (btnFavourites != null) {
					btnFavourites.setVisibility(View.GONE);
				}
				if (mFTPNetworkMode == false) {
					LANArrayAdapter.mSelectedIndex = -1;
					// Selection arrays are static and shared, so they are cleared by hand before
					// the adapter is replaced. Otherwise old indexes would mark rows in the new
					// list.
					for (int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
						LANArrayAdapter.mArrSelected[i] = false;
					}
					if (mLANArrayAdapter != null) {
						mLANArrayAdapter.clearFiles();
					}
				}
				else {
					FTPArrayAdapter.mSelectedIndex = -1;
					for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++) {
						FTPArrayAdapter.mArrSelected[i] = false;
					}
					if (mFTPArrayAdapter != null) {
						mFTPArrayAdapter.clear();
					}
				}
				if (mllTouchToDiscoverNetwork != null) {
					mllTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
				}
				if (mtxtTouchToDiscoverNetwork != null) {
					mtxtTouchToDiscoverNetwork.setVisibility(View.VISIBLE);
				}
				if (mbtnAddSongsNetwork != null) {
					mbtnAddSongsNetwork.setVisibility(View.GONE);
				}
				if (mbtnDownloadNetwork != null) {
					mbtnDownloadNetwork.setVisibility(View.GONE);
				}
			}
			else {
				ImageButton btnFavourites = (ImageButton) findViewById(R.id.btnFavourites);
				if (btnFavourites != null) {
					btnFavourites.setVisibility(View.VISIBLE);
				}
				if (mFavouritesMode == true) {
					String[] arrNames = new String[arrProfiles.length];
					for (int i = 0; i < arrNames.length; i++) {
						String lastDir;
						if (arrProfiles[i].mFTPMode == true) {
							lastDir = RemoteNetworkUtils.getLastDirectory(arrProfiles[i].mRemoteDirectory);
						}
						else {
							lastDir = RemoteNetworkUtils.getLastDirectory(arrProfiles[i].mAddress);
						}
						// The ":?dir?:" prefix marks each row as a directory entry. The row label
						// is the last folder plus the host in brackets.
						arrNames[i] = ":?dir?:" + lastDir + " (" + RemoteNetworkUtils.getPrimaryAddress(arrProfiles[i].mAddress) + ")";
					}
					if (mFTPNetworkMode == false) {
						LANArrayAdapter.mSelectedIndex = -1;
						for (int i = 0; i < LANArrayAdapter.mArrSelected.length; i++) {
							LANArrayAdapter.mArrSelected[i] = false;
						}
						if (mLANArrayAdapter != null) {
							mLANArrayAdapter.clearFiles();
						}
						// The file array is left all null, because favourite rows have no backing
						// remote file.
						mLANArrayAdapter = new LANArrayAdapter(mContext, arrNames, new SmbFile[arrNames.length]);
						if (mlstRemoteFiles != null) {
							mlstRemoteFiles.setAdapter(mLANArrayAdapter);
							// Toggling fast scroll off and on makes the list rebuild its section
							// index for the new adapter.
							mlstRemoteFiles.setFastScrollEnabled(false);
							mlstRemoteFiles.setFastScrollEnabled(true);
							fixForSectionIndexerDisplayBugRemoteFiles();
						}
						LANArrayAdapter.mCurrentPath = "";
						LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer = false;
					}
					else {
						FTPArrayAdapter.mSelectedIndex = -1;
						for (int i = 0; i < FTPArrayAdapter.mArrSelected.length; i++) {
							FTPArrayAdapter.mArrSelected[i] = false;
						}
						// Only the FTP adapter swap is guarded. The lock is static and shared by
						// every instance of this activity.
						mActivityLock.lock();
						try {						
							mFTPArrayAdapter = new FTPArrayAdapter(mContext, arrNames, new FTPFile[arrNames.length]);
						}
						finally {
							mActivityLock.unlock();
						}
						if (mlstRemoteFiles != null) {
							mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
							mlstRemoteFiles.setFastScrollEnabled(false);
							mlstRemoteFiles.setFastScrollEnabled(true);
							fixForSectionIndexerDisplayBugRemoteFiles();
						}
						// Resets the FTP connection state to defaults (port 21, passive), so
						// favourites mode has no live root path. As a result, addServerProfile
						// will not save from this state.
						FTPArrayAdapter.mRootPath = "";
						FTPArrayAdapter.mCurrentPath = "";
						FTPArrayAdapter.mPortNumber = 21;
						FTPArrayAdapter.mPassive = true;
					}
					if (mllTouchToDiscoverNetwork != null) {
						mllTouchToDiscoverNetwork.setVisibility(View.GONE);
					}
					if (mtxtTouchToDiscoverNetwork != null) {
						mtxtTouchToDiscoverNetwork.setVisibility(View.GONE);
					}
					if (mbtnAddSongsNetwork != null) {
						mbtnAddSongsNetwork.setVisibility(View.GONE);
					}
					if (mbtnDownloadNetwork != null) {
						mbtnDownloadNetwork.setVisibility(View.GONE);
					}
					if (mNetworkBusy != null) {
						mNetworkBusy.setVisibility(View.GONE);
					}
					// mlstRemoteFiles is assumed non-null here and at invalidateViews, unlike the
					// guarded uses above. A null list ends up in the error dialog.
					mlstRemoteFiles.setVisibility(View.VISIBLE);
				}
			}
			mlstRemoteFiles.invalidateViews();
		}
		catch (Exception e) {
			showErrorDialog(e, "populateServerProfiles");
		}
	}
		
	/**
	 * Queues a download of the chosen remote entries into pDownloadPath for whichever network mode
	 * is active. ADD_SELECTED, or any other mode value, falls through to the current selection.
	 */
	private void processDownloadRequest(String pDownloadPath, NetworkPlaylistAddDownloadMode pDownloadMode) {
		try {
			// Creates the download folder before anything else, since isInsideFolder canonicalises
			// against it. The mkdirs result is not checked.
			File newFile = new File(pDownloadPath);
			if (!newFile.exists()) {
				newFile.mkdirs();
			}
			if (mFTPNetworkMode == false) {
				if (mLANArrayAdapter != null) {
					List<SmbFile> selectedFiles;
					if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES) {
						selectedFiles = mLANArrayAdapter.getAllDirectoryFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES) {
						selectedFiles = mLANArrayAdapter.getAllFileFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL) {
						selectedFiles = mLANArrayAdapter.getAllFilesGenuine();
					}
					else {
						selectedFiles = mLANArrayAdapter.getSelectedFiles();
					}
					if (selectedFiles != null) {
						List<String> localPath = new LinkedList<String>();
						List<String> downloadPath = new LinkedList<String>();
						String localFileName;
						for (int i = 0; i < selectedFiles.size(); i++) {
							localFileName = pDownloadPath;
							// Avoids a doubled separator when pDownloadPath already ends in "/".
							// For example, "/sdcard/dl" plus "a.mp3" gives "/sdcard/dl/a.mp3".
							if (!localFileName.endsWith("/")) {
								localFileName = localFileName + "/" + selectedFiles.get(i).getName();
							}
							else {
								localFileName = localFileName + selectedFiles.get(i).getName();
							}
							// Remote entry names come from the server, so each local target is
							// checked against the download folder before use. Entries that would
							// land outside it are skipped, not rejected, so the rest still
							// download.
							if (!isInsideFolder(newFile, localFileName)) {
								continue;
							}
							localPath.add(localFileName);
							downloadPath.add(selectedFiles.get(i).getPath());
						}
						if (mRemoteNetwork != null) {
							mRemoteNetwork.lanStartDownload(localPath, downloadPath, NAPPreferences.getNetworkSongFilterMode(mContext));
						}
					}
				}
			}
			else {
				if (mFTPArrayAdapter != null) {
					List<FTPFile> selectedFiles;
					if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_DIRECTORIES) {
						selectedFiles = mFTPArrayAdapter.getAllDirectoryFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL_FILES) {
						selectedFiles = mFTPArrayAdapter.getAllFileFiles();
					}
					else if (pDownloadMode == NetworkPlaylistAddDownloadMode.ADD_ALL) {
						selectedFiles = mFTPArrayAdapter.getAllFilesGenuine();
					}
					else {
						selectedFiles = mFTPArrayAdapter.getSelectedFiles();
					}
					if (selectedFiles != null) {
						List<String> localPath = new LinkedList<String>();
						List<String> downloadPath = new LinkedList<String>();
						// Must stay the same length and order as localPath and downloadPath.
						// ftpStartDownload pairs them by position.
						List<Boolean> isDirectory = new LinkedList<Boolean>();
						String localFileName;
						String rootFile = pDownloadPath;
						for (int i = 0; i < selectedFiles.size(); i++) {
							localFileName = rootFile;
							if (!localFileName.endsWith("/")) {
								localFileName = localFileName + "/" + selectedFiles.get(i).getName();
							}
							else {
								localFileName = localFileName + selectedFiles.get(i).getName();
							}
							// Same containment check as the LAN branch. Skipping an entry here
							// also skips its remote path and directory flag, which keeps the three
							// lists index-aligned.
							if (!isInsideFolder(newFile, localFileName)) {
								continue;
							}
							localPath.add(localFileName);
							downloadPath.add(FileUtils.joinPaths(FTPArrayAdapter.mCurrentPath, selectedFiles.get(i).getName()));
							// Links are treated as directories, matching how addServerProfile
							// accepts a link as a folder to save.
							if ((selectedFiles.get(i).getType() == FTPFile.TYPE_DIRECTORY) || (selectedFiles.get(i).getType() == FTPFile.TYPE_LINK)) {
								isDirectory.add(true);
							}
							else {
								isDirectory.add(false);
							}
						}
						if (mRemoteNetwork != null) {
							mRemoteNetwork.ftpStartDownload(localPath, downloadPath, isDirectory, NAPPreferences.getNetworkSongFilterMode(mContext));
						}
					}
				}
			}
		}
		catch (Exception e) {
			showErrorDialog(e, "processDownloadRequest");
		}
	}
	
	/**
	 * Returns true only when pPath resolves, after canonicalisation, to somewhere below pFolder.
	 * The trailing separator stops a sibling such as "/music2/x" passing as inside "/music". A
	 * name containing ".." that climbs out of the folder fails the check.
	 */
	private static boolean isInsideFolder(File pFolder, String pPath) throws IOException {
		String base = pFolder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(pPath).getCanonicalPath().startsWith(base);
	}
	
	
}
