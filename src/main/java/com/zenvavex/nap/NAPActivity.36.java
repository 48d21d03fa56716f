package com.zenvavex.nap;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import it.sauronsoftware.ftp4j.FTPFile;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.SmbFile;

public class NAPActivity extends ActionBarActivity
{
	private static Context mContext = null;
	private static Lock mActivityLock = new ReentrantLock();
	private String mPreviousRemotePath = "";
	private String mPreviousRemoteFolder = "";
	private Handler mHandler = null;
	private LANArrayAdapter mLANArrayAdapter = null;
	private FTPArrayAdapter mFTPArrayAdapter = null;
	private ListView mlstRemoteFiles = null;
	private AutoCompleteTextView mtxtIPAddress = null;
	private ProgressBar mNetworkBusy = null;
	private RelativeLayout mllTouchToDiscoverNetwork = null;
	private TextView mtxtTouchToDiscoverNetwork = null;
	private ImageButton mbtnAddSongsNetwork = null;
	private ImageButton mbtnDownloadNetwork = null;

	private class UpdateLANFilesParams
	{
		public SmbFile[] arrFiles;
		public String mCurrentDirectory;
		public boolean mWorkgroupServer;
	}

	private class UpdateLANFilesHolder
	{
		public String[] arrFileNames;
		public SmbFile[] arrFiles;
		public String mCurrentDirectory;
		public boolean mWorkgroupServer;
	}

	/**
	 * Turns an SMB listing into parallel name and file arrays on a worker thread, then rebuilds
	 * the LAN adapter and the controls on the UI thread.
	 */
	private class UpdateLANFilesTask extends AsyncTask<UpdateLANFilesParams, Void, UpdateLANFilesHolder>
	{
		@Override
		protected UpdateLANFilesHolder doInBackground(UpdateLANFilesParams... pParams)
		{
			try
			{

				if (pParams.length != 0)
				{
					String[] arrFileNames;
					SmbFile[] arrFiles;

					int index = 1;
					if (!pParams[0].mCurrentDirectory.equalsIgnoreCase("smb://"))
					{
						arrFileNames = new String[pParams[0].arrFiles.length + 1];
						arrFileNames[0] = "..";
					}
					else
					{
						index = 0;
						arrFileNames = new String[pParams[0].arrFiles.length];
					}

					for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
					{
						// A name ending in "/" counts as a folder even when isDirectory() says
						// otherwise. Folders get the ":?dir?:" prefix, and the slash is dropped,
						// so "Music/" becomes ":?dir?:Music".
						if (pParams[0].arrFiles[i].isDirectory() || (pParams[0].arrFiles[i].getName()).endsWith("/"))
							arrFileNames[index] = ":?dir?:" + pParams[0].arrFiles[i].getName().replace("/", "");
						else
							arrFileNames[index] = pParams[0].arrFiles[i].getName();

					}


					// The file array must stay index-aligned with the name array. With 3 files
					// below the root, both arrays hold 4 entries and file i sits at index i+1.
					if (!pParams[0].mCurrentDirectory.equalsIgnoreCase("smb://"))
					{
						arrFiles = new SmbFile[pParams[0].arrFiles.length + 1];
						// Slot 0 pairs with ".." and holds the first file's reference; with an
						// empty listing it stays null.
						if (pParams[0].arrFiles.length > 0)
							arrFiles[0] = pParams[0].arrFiles[0];

						index = 1;
						for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
							arrFiles[index] = pParams[0].arrFiles[i];

					}
					else
						arrFiles = pParams[0].arrFiles;


					UpdateLANFilesHolder holder = new UpdateLANFilesHolder();
					holder.arrFileNames = arrFileNames;
					holder.arrFiles = arrFiles;

					holder.mCurrentDirectory = pParams[0].mCurrentDirectory;
					holder.mWorkgroupServer = pParams[0].mWorkgroupServer;

					return holder;
				}

				return null;
			}
			catch (final Exception e)
			{
				// Errors are handed to the activity's handler with code 35216 rather than thrown,
				// so the task finishes with a null result.
				if (mHandler != null)
				{
					final Message newMessage = mHandler.obtainMessage();
					newMessage.obj = e;
					newMessage.what = 35216;
					mHandler.sendMessage(newMessage);
				}
				return null;
			}

		}

		@Override
		protected void onPostExecute(UpdateLANFilesHolder pUpdate)
		{

			try
			{
				if (pUpdate != null && pUpdate.arrFileNames != null && pUpdate.arrFiles != null && mContext != null)
				{
					// The adapter fields are shared with other code using the same lock; the
					// selection reset, adapter swap and path update happen together under it.
					mActivityLock.lock();
					try
					{
						int i = 0;
						// Selection state is static on the adapter class, so it is cleared before
						// a new listing is shown.
						LANArrayAdapter.mSelectedIndex = -1;
						for (i = 0; i < LANArrayAdapter.mArrSelected.length; i++)
							LANArrayAdapter.mArrSelected[i] = false;

						//Clear the array adapter before creating a new one.
						if (mLANArrayAdapter != null)
							mLANArrayAdapter.clearFiles();

						mLANArrayAdapter = new LANArrayAdapter(mContext, pUpdate.arrFileNames, pUpdate.arrFiles);

						if (mlstRemoteFiles != null)
						{
							mlstRemoteFiles.setAdapter(mLANArrayAdapter);
							// Turning fast scroll off and on again makes the list pick up the new
							// adapter's sections.
							mlstRemoteFiles.setFastScrollEnabled(false);
							mlstRemoteFiles.setFastScrollEnabled(true);
							fixForSectionIndexerDisplayBugRemoteFiles();
						}

						if (mNetworkBusy != null)
							mNetworkBusy.setVisibility(View.GONE);

						if (LANArrayAdapter.mSelectedIndex >= 0 && LANArrayAdapter.mSelectedIndex < mLANArrayAdapter.getCount())
							mlstRemoteFiles.setSelection(LANArrayAdapter.mSelectedIndex);
						else
							LANArrayAdapter.mSelectedIndex = -1;

						// The path is set only after the adapter is built, so it always describes
						// the listing now shown.
						LANArrayAdapter.mCurrentPath = pUpdate.mCurrentDirectory;
						LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer = pUpdate.mWorkgroupServer;


						//When coming back to the previous path, select the folder that was open before.
						if (mlstRemoteFiles != null && pUpdate.arrFileNames != null)
						{
							// The folder left earlier is reselected only when returning to the
							// same path; both markers are cleared after one use, even if the
							// folder is no longer listed.
							if (!mPreviousRemoteFolder.equalsIgnoreCase("") && mlstRemoteFiles.getCount() > 0)
							{
								if (mPreviousRemotePath.equals(LANArrayAdapter.mCurrentPath))
								{
									for (i = 0; i < pUpdate.arrFileNames.length; i++)
									{
										if (pUpdate.arrFileNames[i].equals(mPreviousRemoteFolder))
										{
											mlstRemoteFiles.setSelection(i);
											break;
										}
									}

									mPreviousRemoteFolder = "";
									mPreviousRemotePath = "";
								}
							}
						}
					}
					finally
					{
						mActivityLock.unlock();
					}

					if (mllTouchToDiscoverNetwork != null)
						mllTouchToDiscoverNetwork.setVisibility(View.GONE);

					if (mtxtTouchToDiscoverNetwork != null)
						mtxtTouchToDiscoverNetwork.setVisibility(View.GONE);

					if (mbtnAddSongsNetwork != null)
					{
						// Add and download stay hidden while showing a workgroup or server level,
						// even if entries exist.
						if (mLANArrayAdapter.hasSongsOrFolders() && !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							mbtnAddSongsNetwork.setVisibility(View.VISIBLE);
						else
							mbtnAddSongsNetwork.setVisibility(View.GONE);
					}

					if (mbtnDownloadNetwork != null)
					{
						if (mLANArrayAdapter.hasFilesOrFolders() && !LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer)
							mbtnDownloadNetwork.setVisibility(View.VISIBLE);
						else
							mbtnDownloadNetwork.setVisibility(View.GONE);
					}

					if (mtxtIPAddress != null)
					{
						// Set before setText so that filling in the path does not pop up address
						// suggestions.
						SuggestionArrayAdapter.mEmptyFilterResult = true;
						mtxtIPAddress.setText(LANArrayAdapter.mCurrentPath);
						mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
					}

					refreshOptionsMenu();
				}
				else
				{
					if (mNetworkBusy != null)
						mNetworkBusy.setVisibility(View.GONE);
				}

				//Nothing was found at the top level of the network.
				if (LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://") && (pUpdate.arrFiles == null || (pUpdate.arrFiles != null && pUpdate.arrFiles.length == 0)))
					showDialog("No local network devices supporting file sharing were found. If this is incorrect, try accessing a device using it's IP address or check it's network and file sharing settings.", "No Devices Found");

				System.gc();

			}
			catch (Exception e)
			{
				showErrorDialog(e, "updateRemoteFilesView");
				if (mNetworkBusy != null)
					mNetworkBusy.setVisibility(View.GONE);
			}
		}

	}

	private class UpdateFTPFilesParams
	{
		public FTPFile[] arrFiles;
		public String mCurrentDirectory;
		public String mCurrentRootAddress;
		public int mPortNumber = 21; //This is the default FTP port #.
		public boolean mWorkgroupServer;
		public boolean mPassive = true; //Passive mode by default.

	}

	private class UpdateFTPFilesHolder
	{
		public String[] arrFileNames;
		public FTPFile[] arrFiles;
		public String mCurrentDirectory;
		public String mCurrentRootAddress;
		public int mPortNumber = 21; //This is the default FTP port #.
		public boolean mWorkgroupServer;
		public boolean mPassive = true; //Passive mode by default.

	}

	/**
	 * The FTP counterpart of the LAN task; it also carries the root address, port and passive flag
	 * through to the adapter's static fields.
	 */
	private class UpdateFTPFilesTask extends AsyncTask<UpdateFTPFilesParams, Void, UpdateFTPFilesHolder>
	{
		@Override
		protected UpdateFTPFilesHolder doInBackground(UpdateFTPFilesParams... pParams)
		{
			try
			{

				if (pParams.length != 0)
				{
					String[] arrFileNames;
					FTPFile[] arrFiles;

					int index = 1;
					// The FTP root may be "/" or an empty string; neither gets a ".." entry.
					if (!pParams[0].mCurrentDirectory.equalsIgnoreCase("/") && !pParams[0].mCurrentDirectory.equalsIgnoreCase(""))
					{
						arrFileNames = new String[pParams[0].arrFiles.length + 1];
						arrFileNames[0] = "..";
					}
					else
					{
						index = 0;
						arrFileNames = new String[pParams[0].arrFiles.length];
					}

					for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
					{
						// Links are listed as folders, the same as directories.
						if (pParams[0].arrFiles[i].getType() == FTPFile.TYPE_DIRECTORY || pParams[0].arrFiles[i].getType() == FTPFile.TYPE_LINK)
							arrFileNames[index] = ":?dir?:" + pParams[0].arrFiles[i].getName().replace("/", "");
						else
							arrFileNames[index] = pParams[0].arrFiles[i].getName();

					}


					// A name array longer than the file list means a ".." slot was added, so files
					// are shifted by one, just as in the LAN task.
					if (pParams[0].arrFiles.length < arrFileNames.length)
					{
						arrFiles = new FTPFile[pParams[0].arrFiles.length + 1];
						if (pParams[0].arrFiles.length > 0)
							arrFiles[0] = pParams[0].arrFiles[0];

						index = 1;
						for (int i = 0; i < pParams[0].arrFiles.length; i++, index++)
							arrFiles[index] = pParams[0].arrFiles[i];

					}
					else
						arrFiles = pParams[0].arrFiles;


					UpdateFTPFilesHolder holder = new UpdateFTPFilesHolder();
					holder.arrFileNames = arrFileNames;
					holder.arrFiles = arrFiles;

					holder.mCurrentRootAddress = pParams[0].mCurrentRootAddress;
					holder.mCurrentDirectory = pParams[0].mCurrentDirectory;
					holder.mPortNumber = pParams[0].mPortNumber;
					holder.mWorkgroupServer = pParams[0].mWorkgroupServer;
					holder.mPassive = pParams[0].mPassive;

					return holder;
				}

				return null;
			}
			catch (final Exception e)
			{
				if (mHandler != null)
				{
					final Message newMessage = mHandler.obtainMessage();
					newMessage.obj = e;
					newMessage.what = 35216;
					mHandler.sendMessage(newMessage);
				}
				return null;
			}

		}

		@Override
		protected void onPostExecute(UpdateFTPFilesHolder pUpdate)
		{

			try
			{
				if (pUpdate != null)
				{
					if (pUpdate.arrFileNames != null && pUpdate.arrFiles != null && mContext != null)
					{
						int i = 0;
						FTPArrayAdapter.mSelectedIndex = -1;
						for (i = 0; i < FTPArrayAdapter.mArrSelected.length; i++)
							FTPArrayAdapter.mArrSelected[i] = false;

						// Only the adapter creation is under the lock here; the list view is
						// updated after it is released.
						mActivityLock.lock();

						try
						{
							mFTPArrayAdapter = new FTPArrayAdapter(mContext, pUpdate.arrFileNames, pUpdate.arrFiles);
						}
						finally
						{
							mActivityLock.unlock();
						}

						mlstRemoteFiles.setAdapter(mFTPArrayAdapter);
						mlstRemoteFiles.setFastScrollEnabled(false);
						mlstRemoteFiles.setFastScrollEnabled(true);
						fixForSectionIndexerDisplayBugRemoteFiles();

						if (mNetworkBusy != null)
							mNetworkBusy.setVisibility(View.GONE);

						if (mllTouchToDiscoverNetwork != null)
							mllTouchToDiscoverNetwork.setVisibility(View.GONE);

						if (mtxtTouchToDiscoverNetwork != null)
							mtxtTouchToDiscoverNetwork.setVisibility(View.GONE);

						if (mbtnAddSongsNetwork != null)
						{
							if (mFTPArrayAdapter.hasSongsOrFolders())
								mbtnAddSongsNetwork.setVisibility(View.VISIBLE);
							else
								mbtnAddSongsNetwork.setVisibility(View.GONE);
						}

						if (mbtnDownloadNetwork != null)
						{
							if (mFTPArrayAdapter.hasFilesOrFolders())
								mbtnDownloadNetwork.setVisibility(View.VISIBLE);
							else
								mbtnDownloadNetwork.setVisibility(View.GONE);
						}

						if (FTPArrayAdapter.mSelectedIndex >= 0 && FTPArrayAdapter.mSelectedIndex < mFTPArrayAdapter.getCount())
							mlstRemoteFiles.setSelection(FTPArrayAdapter.mSelectedIndex);
						else
							FTPArrayAdapter.mSelectedIndex = -1;

						// These static fields are what later navigation reads, so they must match
						// the listing just shown.
						FTPArrayAdapter.mRootPath = pUpdate.mCurrentRootAddress;
						FTPArrayAdapter.mCurrentPath = pUpdate.mCurrentDirectory;
						FTPArrayAdapter.mPortNumber = pUpdate.mPortNumber;
						FTPArrayAdapter.mPassive = pUpdate.mPassive;


						//When coming back to the previous path, select the folder that was open before.
						if (mlstRemoteFiles != null && pUpdate.arrFileNames != null)
						{
							if (!mPreviousRemoteFolder.equalsIgnoreCase("") && mlstRemoteFiles.getCount() > 0)
							{
								if (mPreviousRemotePath.equals(FTPArrayAdapter.mCurrentPath))
								{
									for (i = 0; i < pUpdate.arrFileNames.length; i++)
									{
										if (pUpdate.arrFileNames[i].equals(mPreviousRemoteFolder))
										{
											mlstRemoteFiles.setSelection(i);
											break;
										}
									}

									mPreviousRemoteFolder = "";
									mPreviousRemotePath = "";
								}
							}
						}

						if (mtxtIPAddress != null)
						{
							SuggestionArrayAdapter.mEmptyFilterResult = true;
							// The address box shows the root and the current directory joined into
							// one path.
							mtxtIPAddress.setText(FileUtils.joinPaths(FTPArrayAdapter.mRootPath, FTPArrayAdapter.mCurrentPath));
							mtxtIPAddress.setSelection(mtxtIPAddress.getText().length());
						}

						refreshOptionsMenu();
					}
					else
					{
						if (mNetworkBusy != null)
							mNetworkBusy.setVisibility(View.GONE);
					}

				}
				else
				{
					if (mNetworkBusy != null)
						mNetworkBusy.setVisibility(View.GONE);
				}

			}
			catch (Exception e)
			{
				showErrorDialog(e, "updateFTPFilesView");
				if (mNetworkBusy != null)
					mNetworkBusy.setVisibility(View.GONE);
			}
		}

	}

	private class UpdatePlaylistViewHolder
	{
		Bundle mExtra = null;
		int mSongPosition = -1;
		int mNavigationMode = 1;
	}
	
}
