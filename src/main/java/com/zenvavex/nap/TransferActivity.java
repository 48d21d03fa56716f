/*
 * Displays the state of file downloads run by RemoteNetworkService: the current transfer with its
 * sizes, speed and progress, a list of queued files each with a cancel button, and dialogs for
 * failures and finished batches. onCreate registers six permission-guarded broadcast receivers and
 * only then sends two requests to the service through startService. The broadcasts that come back
 * are turned into visibility changes of three panels (no downloads, waiting, current download) and
 * a rebuilt pending list. User actions go the other way as package-scoped cancel broadcasts, and
 * key events go to a PlayerControlKeyProcessor first. The receivers and onDestroy all hold mLock,
 * which guards the pending list and the dialog manager.
 */
package com.zenvavex.nap;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class TransferActivity extends ActionBarActivity 
{
	/**
	 * Item id of the single menu entry added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_CANCEL_ALL = Menu.FIRST;
	
	/**
	 * Static and volatile, so it can be read without a lock from anywhere in the process; set true
	 * in onCreate and false in onDestroy.
	 */
	public static volatile boolean mInterfaceRunning = false;
	/**
	 * Passed to every dialog call; it is true only while onDestroy runs and is reset in its
	 * finally block.
	 */
	private boolean mDestroyingSelf = false;
	
	private DialogManagerGeneral mDialogManager = null;
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;
	/**
	 * The Configuration default is never used, because onCreate overwrites this with
	 * SCREEN_ORIENTATION_SENSOR or the caller's INITIAL_ORIENTATION extra before reading it.
	 */
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * Replaced as a whole by each pending broadcast; after a failure or a completion, its size
	 * decides whether the "none" or the "waiting" panel shows.
	 */
	private List<PendingDownloadFile> mlstPendingDownloads = new LinkedList<PendingDownloadFile>();
	
	private Object mLock = new Object();
	
	/**
	 * Handles NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED. It hides the loading overlay, shows an error
	 * dialog only when DOWNLOAD_PATH is present, and then picks a placeholder panel.
	 */
	private BroadcastReceiver downloadFailedReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context pContext, Intent pIntent) 
		{	
			try
			{
				synchronized(mLock)
				{
					if (pIntent == null)
						return;
					
					RelativeLayout rlTransferLoading = (RelativeLayout)findViewById(R.id.rlTransferLoading);
					
					if ((rlTransferLoading != null) && (rlTransferLoading.getVisibility() == View.VISIBLE))
						rlTransferLoading.setVisibility(View.GONE);
					
					Bundle extras = pIntent.getExtras();
					
					if (extras != null)
					{
						if (extras.containsKey("DOWNLOAD_PATH"))
						{	
							// Used only in the generic message, when the intent carries no
							// DOWNLOAD_FAILED_REASON.
							String strDownloadName = FileUtils.getFileName(extras.getString("DOWNLOAD_PATH"));
							
							String strMessage = "";
							
							if (extras.containsKey("DOWNLOAD_FAILED_REASON"))
							{
								strMessage = extras.getString("DOWNLOAD_FAILED_REASON");
								
								// Timeout reasons are cut down to the text between "filename=" and
								// the last "]"; the +9 skips the nine characters of that marker.
								// For example, "read timed out [filename=/a/b.mp3]" becomes
								// "Network timed out accessing: /a/b.mp3". If either marker is
								// missing, a generic timeout message is used instead.
								if ((strMessage.contains("timedout"))||
									(strMessage.contains("timed out"))||
									(strMessage.contains("timeout"))||
									(strMessage.contains("time out")))
								{
									int startFileName = strMessage.indexOf("filename=");
									int endFileName = strMessage.lastIndexOf("]");
									
									if ((startFileName != -1) && (endFileName != -1))
										strMessage = "Network timed out accessing: " + strMessage.substring(startFileName + 9, endFileName);
									else
										strMessage = "Network timed out accessing the current address.";
								}
								
								if (mDialogManager != null)
									mDialogManager.showDialog(mContext, mDestroyingSelf, strMessage, "Transfer Error");
							}	
							else
								if (mDialogManager != null)
									mDialogManager.showDialog(mContext, mDestroyingSelf, "NAP File Transfer Failed: " + strDownloadName, "Transfer Error");
						}
					}
					
					// With nothing queued, the "none" panel replaces "waiting". Otherwise
					// "waiting" is shown only when the current-download panel is hidden, so a
					// running transfer's panel stays visible.
					if (mlstPendingDownloads.size() == 0)
					{
						((LinearLayout)findViewById(R.id.llDownloadNone)).setVisibility(View.VISIBLE);
						((LinearLayout)findViewById(R.id.llCurrentDownloadWaiting)).setVisibility(View.GONE);
					}
					else
					{
						LinearLayout llCurrentDownload = ((LinearLayout)findViewById(R.id.llCurrentDownload));
						
						if (llCurrentDownload.getVisibility() == View.GONE)
							((LinearLayout)findViewById(R.id.llCurrentDownloadWaiting)).setVisibility(View.VISIBLE);
					}
				}
			}
			catch (Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: downloadFailedReceiver");
			}
		}
    };
	
	/**
	 * Handles NAP_INTENT_FILTER_DOWNLOAD_ACTIVE, a progress update for the current file. The views
	 * change only when all five extras are present; anything less is ignored.
	 */
	private BroadcastReceiver downloadActiveReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context pContext, Intent pIntent) 
		{	
			try
			{
				synchronized(mLock)
				{
					if (pIntent == null)
						return;
					
					RelativeLayout rlTransferLoading = (RelativeLayout)findViewById(R.id.rlTransferLoading);
					
					if ((rlTransferLoading != null) && (rlTransferLoading.getVisibility() == View.VISIBLE))
						rlTransferLoading.setVisibility(View.GONE);
					
					Bundle extras = pIntent.getExtras();
					
					if (extras == null)
						return;
					
					if ((extras.containsKey("DOWNLOAD_PATH")) &&
						(extras.containsKey("SAVE_PATH")) &&
						(extras.containsKey("FILE_SIZE")) &&
						(extras.containsKey("TRANSFER_SIZE")) &&
						(extras.containsKey("TRANSFER_SPEED")))
					{
						// Any progress update switches the screen to the current-download panel,
						// whatever was showing before.
						LinearLayout llDownloadNone = ((LinearLayout)findViewById(R.id.llDownloadNone));
						llDownloadNone.setVisibility(View.GONE);
						
						LinearLayout llCurrentDownloadWaiting = ((LinearLayout)findViewById(R.id.llCurrentDownloadWaiting));
						llCurrentDownloadWaiting.setVisibility(View.GONE);
						
						LinearLayout llCurrentDownload = ((LinearLayout)findViewById(R.id.llCurrentDownload));
						llCurrentDownload.setVisibility(View.VISIBLE);
						
						TextView txtRemoteFile = (TextView)findViewById(R.id.txtRemoteFile);
						TextView txtLocalFile = (TextView)findViewById(R.id.txtLocalFile);
						TextView txtSpeed = (TextView)findViewById(R.id.txtSpeed);
						TextView txtSize = (TextView)findViewById(R.id.txtSize);
						ProgressBar pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
						
						txtRemoteFile.setText(extras.getString("DOWNLOAD_PATH"));
						txtLocalFile.setText(extras.getString("SAVE_PATH"));
						
						// The "#.##" pattern keeps at most two decimals and drops trailing zeros,
						// so 1.50 prints as "1.5" and 3.0 as "3".
						DecimalFormat floatFormat = new DecimalFormat("#.##");
						
						// Each unit step applies only when the value is strictly above 1024, and
						// there is no step past MB. So 1024 shows "1024B", 1536 shows "1.5KB",
						// 3145728 shows "3MB" and 2147483648 shows "2048MB".
						Float newSize = (float)extras.getLong("FILE_SIZE");
						
						String strSize = "";
						
						if (newSize != 0.0f)
						{
							if (newSize > 1024.0f) // KB
							{
								newSize /= 1024.0f;
								
								if (newSize > 1024.0f) // MB
								{
									newSize /= 1024.0f;
									strSize = floatFormat.format(newSize) + "MB";
								}
								else
									strSize = floatFormat.format(newSize) + "KB";
							}
							else
								strSize = floatFormat.format(newSize) + "B";
						}
						else
							strSize = floatFormat.format(newSize) + "B";
						
						// The transferred amount is scaled the same way and put in front of the
						// total, giving "transferred / total". For example, 512 and 1536 give
						// "512B / 1.5KB".
						Float newTransferred = (float)extras.getLong("TRANSFER_SIZE");
						
						if (newTransferred != 0.0f)
						{
							if (newTransferred > 1024.0f) // KB
							{
								newTransferred /= 1024.0f;
								
								if (newTransferred > 1024.0f) // MB
								{
									newTransferred /= 1024.0f;
									strSize = floatFormat.format(newTransferred) + "MB / " + strSize;
								}
								else
									strSize = floatFormat.format(newTransferred) + "KB / " + strSize;
							}
							else
								strSize = floatFormat.format(newTransferred) + "B / " + strSize;
						}
						else
							strSize = floatFormat.format(newTransferred) + "B / " + strSize;
						
						if (txtSize != null)
							txtSize.setText(strSize);
						
						// The speed value is only rounded to a whole number and labelled KBps; no
						// unit conversion happens here.
						float transferSpeed = extras.getFloat("TRANSFER_SPEED");
						
						if (txtSpeed != null)
							txtSpeed.setText(Integer.toString(Math.round(transferSpeed)) + "KBps");
						
						// The percent is computed from the raw byte counts and truncated by the
						// int cast, so 1000 of 3000 gives 33.33 and then 33. If either count is
						// zero the bar is left unchanged. If more was transferred than the file
						// size, the bar is clamped to 100.
						Long transferred = extras.getLong("TRANSFER_SIZE");
						Long size = extras.getLong("FILE_SIZE");
						
						if ((transferred > 0) && (size > 0))
						{
							if (transferred <= size)
							{
								float percentCompleted = ((float)transferred / (float)size) * 100.0f;
								
								if (pbProgress != null)
									pbProgress.setProgress((int)percentCompleted);
							}
							else
							{
								if (pbProgress != null)
									pbProgress.setProgress(100);
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				if (mDialogManager != null)
					mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - downloadActiveReceiver");
			}
		}
    };
	
	/**
	 * Handles NAP_INTENT_FILTER_DOWNLOAD_COMPLETE for one file. The current panel is hidden and
	 * its texts and bar are reset, so stale values don't flash when it reappears for the next
	 * file.
	 */
	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context pContext, Intent pIntent) 
		{
			try
			{
				synchronized(mLock)
				{
					if (pIntent == null)
						return;
					
					RelativeLayout rlTransferLoading = (RelativeLayout)findViewById(R.id.rlTransferLoading);
					
					if ((rlTransferLoading != null) && (rlTransferLoading.getVisibility() == View.VISIBLE))
						rlTransferLoading.setVisibility(View.GONE);
					
					LinearLayout llCurrentDownload = (LinearLayout)findViewById(R.id.llCurrentDownload);
					llCurrentDownload.setVisibility(View.GONE);
					
					TextView txtRemoteFile = (TextView)findViewById(R.id.txtRemoteFile);
					TextView txtLocalFile = (TextView)findViewById(R.id.txtLocalFile);
					TextView txtSpeed = (TextView)findViewById(R.id.txtSpeed);
					TextView txtSize = (TextView)findViewById(R.id.txtSize);
					ProgressBar pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
					
					txtRemoteFile.setText("Waiting for download.");
					txtLocalFile.setText("");
					pbProgress.setProgress(0);
					txtSpeed.setText("");
					txtSize.setText("");

					// Here "waiting" is shown for any non-empty queue without checking the current
					// panel, because that panel was just hidden above.
					if (mlstPendingDownloads.size() == 0)
					{
						((LinearLayout)findViewById(R.id.llDownloadNone)).setVisibility(View.VISIBLE);
						((LinearLayout)findViewById(R.id.llCurrentDownloadWaiting)).setVisibility(View.GONE);
					}
					else
						((LinearLayout)findViewById(R.id.llCurrentDownloadWaiting)).setVisibility(View.VISIBLE);
				}
			}
			catch (Exception ex)
			{				
				if (mDialogManager != null)
					mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - downloadCompleteReceiver ");
			}
		}
    };
    
    /**
     * Handles NAP_INTENT_FILTER_DOWNLOAD_PENDING, which carries a serialized
     * PendingDownloadFileHolder. Each broadcast rebuilds the whole queued list from scratch.
     */
    private BroadcastReceiver downloadPendingReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context pContext, Intent pIntent) 
		{
			try
			{
				synchronized(mLock)
				{
					if (pIntent == null)
						return;
					
					Bundle extras = pIntent.getExtras();
					
					if (extras == null)
						return;
					
					if (extras.containsKey("DOWNLOAD_FILES"))
					{
						RelativeLayout rlTransferLoading = (RelativeLayout)findViewById(R.id.rlTransferLoading);
						
						if ((rlTransferLoading != null) && (rlTransferLoading.getVisibility() == View.VISIBLE))
							rlTransferLoading.setVisibility(View.GONE);
						
						PendingDownloadFileHolder fileHolder = (PendingDownloadFileHolder)extras.getSerializable("DOWNLOAD_FILES");
						
						if (fileHolder != null)
						{
							// The old list is emptied and the field is then pointed at the
							// holder's list, so the size checks in the other receivers reflect
							// this broadcast.
							mlstPendingDownloads.clear();
							mlstPendingDownloads = fileHolder.mlstFiles;							
							
							TextView lblPendingDonwloadsLabel = (TextView)findViewById(R.id.lblPendingDonwloadsLabel);
							LinearLayout llPendingDownloads = (LinearLayout)findViewById(R.id.llPendingDownloads);
							ScrollView svPendingDownloads = (ScrollView)findViewById(R.id.svPendingDownloads);
							LinearLayout llDownloadNone = (LinearLayout)findViewById(R.id.llDownloadNone);
							
							// Old rows are removed first, so repeated pending broadcasts don't
							// stack duplicate rows.
							llPendingDownloads.removeAllViews();
							
							LayoutInflater inflater = getLayoutInflater();
							
							TextView txtRemoteFilePending;
							TextView txtLocalFilePending;
							
							ImageView imRemoteFilePending;
							
							// Both icons are fetched once and shared by every row.
							Drawable cancelIcon = SkinManager.getTransferCancelIcon();
							Drawable remoteIcon = SkinManager.getTransferDownloadIcon();
							
							ImageButton btnCancel;
							LinearLayout llRemotePending;
							
							for (int i = 0; i < fileHolder.mlstFiles.size(); i++)
							{
								// The row is inflated without a parent and attached to
								// llPendingDownloads at the end of the loop.
								View pendingLayout = inflater.inflate(R.layout.transfer_activity_pending, null);
								
								txtRemoteFilePending = (TextView)pendingLayout.findViewById(R.id.txtRemoteFilePending);
								txtLocalFilePending = (TextView)pendingLayout.findViewById(R.id.txtLocalFilePending);
								
								// Only the displayed text is cleaned, by applying
								// ftpRemoveDelimiter, then ftpRemoveRemoteDirectoryDelimiter, then
								// removeDetails. The raw mDownloadPath is kept for the cancel
								// request and the detail dialog.
								txtRemoteFilePending.setText(RemoteNetworkUtils.removeDetails(RemoteNetworkUtils.ftpRemoveRemoteDirectoryDelimiter(RemoteNetworkUtils.ftpRemoveDelimiter(fileHolder.mlstFiles.get(i).mDownloadPath))));
								txtLocalFilePending.setText(fileHolder.mlstFiles.get(i).mSavePath);
								
								imRemoteFilePending = (ImageView)pendingLayout.findViewById(R.id.imRemoteFilePending);
								
								if (imRemoteFilePending != null)
									imRemoteFilePending.setImageDrawable(remoteIcon);
								
								// Final copies are captured per row, so each listener sends its
								// own file's paths rather than those of the last loop pass.
								final String downloadPath = fileHolder.mlstFiles.get(i).mDownloadPath;
								final String savePath = fileHolder.mlstFiles.get(i).mSavePath;
								
								btnCancel = (ImageButton)pendingLayout.findViewById(R.id.btnCancel);
								btnCancel.setImageDrawable(cancelIcon);
								btnCancel.setOnClickListener(new View.OnClickListener()
						        {
									@Override
									public void onClick(View pView) 
									{
										try
										{
											// Requests cancellation of this one file. setPackage
											// limits delivery to this app, and any error is
											// ignored. The row stays on screen until a later
											// pending broadcast rebuilds the list.
											Intent requestCancelDownload = new Intent();
											requestCancelDownload.setAction("NAP_INTENT_FILTER_DOWNLOAD_CANCEL_SPECIFIC");
											requestCancelDownload.setPackage(getPackageName());
											requestCancelDownload.putExtra("DOWNLOAD_PATH", downloadPath);
											requestCancelDownload.putExtra("SAVE_PATH", savePath);
											sendBroadcast(requestCancelDownload);
										}
										catch (Exception ex)
										{
											
										}
									}
						        });
								
								llRemotePending = (LinearLayout)pendingLayout.findViewById(R.id.llRemotePending);
								// Tapping a row opens its details. Only ftpRemoveDelimiter is
								// applied here; showPendingAddressDialog applies removeDetails
								// itself.
								llRemotePending.setOnClickListener(new View.OnClickListener()
						        {
									@Override
									public void onClick(View pView) 
									{
										try
										{
											showPendingAddressDialog(RemoteNetworkUtils.ftpRemoveDelimiter(downloadPath), savePath);
										}
										catch (Exception ex)
										{
											
										}
									}
						        });
								
								llPendingDownloads.addView(pendingLayout);
							}
							
							// Empty queue. If DOWNLOAD_HAS_CURRENT is true but no progress has
							// been drawn yet (current panel hidden), the loading overlay is shown.
							// Otherwise the "none" panel appears, but only when the current panel
							// is hidden. "Waiting" is always hidden here because nothing is
							// queued.
							if (fileHolder.mlstFiles.size() == 0)
							{
								llPendingDownloads.setVisibility(View.GONE);
								lblPendingDonwloadsLabel.setVisibility(View.GONE);
								svPendingDownloads.setVisibility(View.GONE);
								
								LinearLayout llCurrentDownload = (LinearLayout)findViewById(R.id.llCurrentDownload);
								
								if (extras.containsKey("DOWNLOAD_HAS_CURRENT"))
								{
									if ((extras.getBoolean("DOWNLOAD_HAS_CURRENT")) &&
										(llCurrentDownload.getVisibility() == View.GONE))
										rlTransferLoading.setVisibility(View.VISIBLE);
									else
										if (llCurrentDownload.getVisibility() == View.GONE)
											llDownloadNone.setVisibility(View.VISIBLE);
								}
								else
								{
									if (llCurrentDownload.getVisibility() == View.GONE)
										llDownloadNone.setVisibility(View.VISIBLE);
								}
								
								LinearLayout llCurrentDownloadWaiting = (LinearLayout)findViewById(R.id.llCurrentDownloadWaiting);
								llCurrentDownloadWaiting.setVisibility(View.GONE);
							}
							else
							{
								// Non-empty queue: the list is shown and "none" is hidden, while
								// "waiting" is added only if no current transfer is being
								// displayed.
								llPendingDownloads.setVisibility(View.VISIBLE);
								lblPendingDonwloadsLabel.setVisibility(View.VISIBLE);
								svPendingDownloads.setVisibility(View.VISIBLE);
								llDownloadNone.setVisibility(View.GONE);
								
								LinearLayout llCurrentDownload = (LinearLayout)findViewById(R.id.llCurrentDownload);
								
								if (llCurrentDownload.getVisibility() == View.GONE)
								{
									LinearLayout llCurrentDownloadWaiting = (LinearLayout)findViewById(R.id.llCurrentDownloadWaiting);
									llCurrentDownloadWaiting.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				if (mDialogManager != null)
					mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - downloadPendingReceiver ");
			}
		}
    };
    
    /**
     * Handles NAP_INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE with a summary dialog. Errors are only
     * logged, not shown in a dialog.
     */
    private BroadcastReceiver downloadTransferCompleteReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context pContext, Intent pIntent) 
		{
			if (pIntent != null)
			{
				try
				{
					synchronized(mLock)
					{
						RelativeLayout rlTransferLoading = (RelativeLayout)findViewById(R.id.rlTransferLoading);
						
						if ((rlTransferLoading != null) && (rlTransferLoading.getVisibility() == View.VISIBLE))
							rlTransferLoading.setVisibility(View.GONE);
						
						if (mDialogManager != null)
							mDialogManager.showDialog(mContext, mDestroyingSelf, "All NAP File Transfers Complete.", "Network Transfers");
					}
				}
				catch (Exception ex)
				{	
					Log.e("NAP", ex.getMessage() + " Source: downloadTransferCompleteReceiver");
				}
			}
		}
    };
    
    /**
     * Counterpart of the receiver above for NAP_INTENT_FILTER_DOWNLOAD_SHOW_INCOMPLETE, with a
     * failure message.
     */
    private BroadcastReceiver downloadTransferIncompleteReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context pContext, Intent pIntent) 
		{
			if (pIntent != null)
			{
				try
				{
					synchronized(mLock)
					{
						RelativeLayout rlTransferLoading = (RelativeLayout)findViewById(R.id.rlTransferLoading);
						
						if ((rlTransferLoading != null) && (rlTransferLoading.getVisibility() == View.VISIBLE))
							rlTransferLoading.setVisibility(View.GONE);
						
						if (mDialogManager != null)
							mDialogManager.showDialog(mContext, mDestroyingSelf, "Some NAP File Transfers Failed.", "Network Transfers");
					}
				}
				catch (Exception ex)
				{	
					Log.e("NAP", ex.getMessage() + " Source: downloadTransferIncompleteReceiver");
				}
			}
		}
    };

    /**
     * Runs entirely under mLock, so no receiver body can interleave with teardown. The flags are
     * changed first so dialog calls made during teardown see mDestroyingSelf. If any step throws,
     * the steps after it are skipped and the message is logged.
     */
    @Override
    public void onDestroy()
    {
    	try
    	{
	    	synchronized(mLock)
	    	{
	    		mInterfaceRunning = false;
	    		mDestroyingSelf = true;
	    		
		        super.onDestroy();
		        
				mPlayerControls = null;
				
				// The dialog manager is uninitialized before its reference is dropped.
				mDialogManager.uninitialize();
				mDialogManager = null;
				
				mContext = null;
				
				mlstPendingDownloads.clear();
				
				// These six calls match the six registrations in onCreate. If onCreate failed
				// before registering, unregisterReceiver throws IllegalArgumentException, which
				// ends up in the catch below.
				unregisterReceiver(downloadActiveReceiver);
				unregisterReceiver(downloadCompleteReceiver);
				unregisterReceiver(downloadPendingReceiver);
				unregisterReceiver(downloadFailedReceiver);
				unregisterReceiver(downloadTransferCompleteReceiver);
	 			unregisterReceiver(downloadTransferIncompleteReceiver);
	    	}
    	}
    	catch (Exception ex)
    	{
    		if (ex.getMessage() != null)
    			Log.e("NAP", ex.getMessage() + " Source: Transfer Activity - onDestroy");
    	}
    	finally
		{
			mDestroyingSelf = false;
		}
    }
    
    /**
     * The order matters: flags and helpers first, then orientation and layout, then receivers, and
     * last the service requests whose replies those receivers handle. Any uncaught failure jumps
     * to the outer catch and skips every later step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{    	
    		super.onCreate(savedInstanceState);
    		
    		// Set before anything else so that error dialogs raised during setup see a live,
    		// non-destroying activity.
    		mDestroyingSelf = false;
    		mInterfaceRunning = true;
    		mContext = this;
    		
    		// Both are created early because the key handlers and every catch block below depend
    		// on them.
    		mPlayerControls = new PlayerControlKeyProcessor();
    		
    		mDialogManager = new DialogManagerGeneral();
    		mDialogManager.initialize(mContext);
    		
    		// Starts RemoteNetworkService, or sends this action to it if it is already running,
    		// before any receiver or request below.
    		Intent startRemoteNetwork = new Intent(this, RemoteNetworkService.class);
    		startRemoteNetwork.setAction("MESSAGE_NO_OP");
    		startService(startRemoteNetwork);
    		
    		try
			{
				// The sensor setting is the default unless the caller passed INITIAL_ORIENTATION.
				mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				
				if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("INITIAL_ORIENTATION")))
					mInitialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				
				// Any preference value other than 1, 2 or 3 falls back to sensor-driven
				// orientation. A failure in this block is reported but does not stop the rest of
				// onCreate.
				int orientationMode = NAPPreferences.getOrientationMode(this);
				
				// 3 = landscape, 2 = portrait, 1 = initial orientation of the caller
				if (orientationMode == 3)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					if (orientationMode == 2)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else
						if (orientationMode == 1)
							setRequestedOrientation(mInitialOrientation);
						else
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			catch (Exception ex)
			{
				if (mDialogManager != null)
					mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Transfer Activity - Set Orientation");
			}
    		
    		// This must come before every findViewById call, including those the receivers make
    		// once they are registered below.
    		setContentView(R.layout.transfer_activity);
    		
			// The skin is loaded at most once and before any icon, background or title-bar lookup.
			if (!SkinManager.isLoaded())
				SkinManager.load(mContext);
    		
    		LinearLayout llBackground = (LinearLayout)findViewById(R.id.transfer_root);
    		
    		if (llBackground != null)
    			llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
    		
    		SkinManager.setActivityTitleBar(this);     		
    		
    		try
    		{
    			// getSupportActionBar can return null when there is no action bar. The resulting
    			// exception is only logged, and the screen then has no home button.
    			ActionBar actionBarComp = getSupportActionBar();
    			
				actionBarComp.setDisplayHomeAsUpEnabled(true);
				actionBarComp.setHomeAsUpIndicator(SkinManager.getTitleBarHomeButton());
    		}
    		catch (Exception ex)
    		{
    			Log.e("NAP", ex.getMessage() + " Source: Actionbar Home Button");
    		}
    		
    		ImageView imRemoteFile = (ImageView)findViewById(R.id.imRemoteFile);
    		ImageView imLocalFile = (ImageView)findViewById(R.id.imLocalFile);
    		
    		if (imRemoteFile != null)
    			imRemoteFile.setImageDrawable(SkinManager.getTransferDownloadIcon());
    		
    		if (imLocalFile != null)
    			imLocalFile.setImageDrawable(SkinManager.getTransferLocalIcon());
    		
    		// The permission argument means only senders holding
    		// RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST can deliver. The null handler
    		// means onReceive runs on the main thread, which the view updates need.
    		IntentFilter newFilter = new IntentFilter();
			newFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_ACTIVE");
			registerReceiver(downloadActiveReceiver, newFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);
			
    		IntentFilter completeFilter = new IntentFilter();
			completeFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_COMPLETE");
			registerReceiver(downloadCompleteReceiver, completeFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);
			
			IntentFilter pendingFilter = new IntentFilter();
			pendingFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_PENDING");
			registerReceiver(downloadPendingReceiver, pendingFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);
			
			IntentFilter failedFilter = new IntentFilter();
			failedFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_FAILED");
			registerReceiver(downloadFailedReceiver, failedFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);
			
			IntentFilter transferCompleteFilter = new IntentFilter();
			transferCompleteFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_COMPLETE");
			registerReceiver(downloadTransferCompleteReceiver, transferCompleteFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);
			
			IntentFilter transferIncompleeFilter = new IntentFilter();
			transferIncompleeFilter.addAction("NAP_INTENT_FILTER_DOWNLOAD_SHOW_INCOMPLETE");
			registerReceiver(downloadTransferIncompleteReceiver, transferIncompleeFilter, RemoteNetworkService.PERMISSION_DOWNLOAD_BROADCAST, null);
			
			// Asks for the active transfer to be cancelled, through a broadcast limited to this
			// package.
			Button btnCancelCurrentDownload = (Button)findViewById(R.id.btnCancelCurrentDownload);
			btnCancelCurrentDownload.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View pView) 
				{
					try
					{
						Intent requestCancelDownload = new Intent();
						requestCancelDownload.setAction("NAP_INTENT_FILTER_DOWNLOAD_CANCEL_CURRENT");
						requestCancelDownload.setPackage(getPackageName());
						sendBroadcast(requestCancelDownload);
					}
					catch (Exception ex)
					{
						if (mDialogManager != null)
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - Cancel Current");
					}
				}
	        });
			
			// These requests are sent only after all six receivers are registered, so any
			// broadcast the service sends in reply reaches this screen.
			Intent requestDownloadUpdate = new Intent(this, RemoteNetworkService.class);
    		requestDownloadUpdate.setAction("MESSAGE_REQUEST_DOWNLOAD_UPDATE");
    		startService(requestDownloadUpdate);
			
			Intent requestPendingD = new Intent(this, RemoteNetworkService.class);
    		requestPendingD.setAction("MESSAGE_REQUEST_PENDING_DOWNLOADS");
    		startService(requestPendingD);
    		
    		// Failures recorded in preferences are shown once when the screen opens;
    		// showTransfersFailedDialog then overwrites the record.
    		if (NAPPreferences.hasTransferFailedTransfers(mContext))
    			showTransfersFailedDialog();
    	}
    	catch (Exception ex)
    	{
    		if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Transfer Activity - onCreate");
    	}
    }
    
    /**
     * Looks up invalidateOptionsMenu by reflection on the runtime class. If it exists, both it and
     * the support variant are invoked; if it is missing, only the support variant is. Other
     * reflection errors are logged as warnings.
     */
    public void refreshOptionsMenu()
	{
		try
		{
			Method invalidateOptions = getClass().getMethod("invalidateOptionsMenu", new Class[] {});
			
			if (invalidateOptions != null)
				invalidateOptions.invoke(this, new Object[] {});
			
			refreshOptionsMenuActionBar();
		}
		catch (NoSuchMethodException e)
		{
			refreshOptionsMenuActionBar();
		}
		catch (Exception ex)
		{
			Log.w("NAP", "Unable to call invalidateOptionsMenu", ex);
		}
	}
	
	/**
	 * Same pattern for supportInvalidateOptionsMenu, except that a missing method is ignored
	 * silently.
	 */
	public void refreshOptionsMenuActionBar()
	{
		try
		{
			Method invalidateOptions = getClass().getMethod("supportInvalidateOptionsMenu", new Class[] {});
			
			if (invalidateOptions != null)
				invalidateOptions.invoke(this, new Object[] {});
		}
		catch (NoSuchMethodException e)
		{
			
		}
		catch (Exception ex)
		{
			Log.w("NAP", "Unable to call supportInvalidateOptionsMenu", ex);
		}
	}
	
    /**
     * The superclass runs first so inherited items stay, then the cancel-all item is added.
     * Returning false after a failure means no menu is shown.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{		
			super.onCreateOptionsMenu(menu);
			
			menu.add(Menu.NONE, MENU_CANCEL_ALL, Menu.NONE, R.string.cancel_all_transfers);
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Transfer Activity - onCreateOptionsMenu"); 
			
			return false;
		}
		
		return true;
	}
    
    /**
     * Cancel-all sends a package-scoped broadcast, and the home arrow closes the screen. The
     * method still returns true after an error, which consumes the selection.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case MENU_CANCEL_ALL:
					Intent requestCancelDownload = new Intent();
					requestCancelDownload.setAction("NAP_INTENT_FILTER_DOWNLOAD_CANCEL_ALL");
					requestCancelDownload.setPackage(getPackageName());
					sendBroadcast(requestCancelDownload);
					return true;
				case android.R.id.home:
					finish();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Transfer Activity - onOptionsItemSelected");
		}
		
		return true;
	}
    
    /**
     * The player-control processor sees each key event first, and the framework handles it only if
     * the processor didn't consume it. An exception reports the error and returns false. onKeyDown
     * and onKeyUp below follow the same pattern.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	boolean processed = false;
    	
    	try
    	{
    		processed = mPlayerControls.dispatchKeyEvent(this, event);
    		
    		if (!processed)
    			processed = super.dispatchKeyEvent(event);
    	}
    	catch (Exception ex)
    	{
    		if (mDialogManager != null)
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - dispatchKeyEvent");
    		
    		processed = false;
    	}
    	
    	return processed;
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean processed = false;
        
        try
        {
        	processed = mPlayerControls.onKeyDown(this, keyCode, event);
        	
        	if (!processed)
        		processed = super.onKeyDown(keyCode, event);
        }
        catch (Exception ex)
        {
        	if (mDialogManager != null)
        		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - onKeyDown");
        	
        	processed = false;
        }
        
        return processed;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean processed = false;
        
        try
        {
        	processed = mPlayerControls.onKeyUp(this, keyCode, event);
        	
        	if (!processed)
        		processed = super.onKeyUp(keyCode, event);
        }
        catch (Exception ex)
        {
        	if (mDialogManager != null)
        		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - onKeyUp");
        	
        	processed = false;
        }
        
        return processed;
    }
    
    /**
     * Builds a two-row list dialog with the remote and local paths; tapping either row closes it.
     * While the dialog is up, its key events go to a PlayerControlKeyListener built for that
     * dialog.
     */
    public void showPendingAddressDialog(String pRemoteAddress, String pLocalPath)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pending Download.");
			builder.setCancelable(true);
			
			String[] strSpecification = new String[2];
			
			strSpecification[0] = "Remote File: " + RemoteNetworkUtils.removeDetails(pRemoteAddress);
			strSpecification[1] = "Local File: " + pLocalPath;

			builder.setItems(strSpecification, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) 
				{
					dialog.cancel();
				}
			});
			
			AlertDialog pendingDialog = builder.create();
			pendingDialog.setOnKeyListener(new PlayerControlKeyListener(pendingDialog));
			pendingDialog.show();
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Transfer Activity - showPendingAddressDialog");
		}
	}
    
    /**
     * Shows the failed transfers stored in preferences as a list dialog, then overwrites the
     * stored value. That overwrite runs only after show() returns, so an error while building the
     * dialog leaves the record in place.
     */
    public void showTransfersFailedDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("These Transfers Failed: ");
			builder.setCancelable(true);
			
			List<String> lstSpecification = NAPPreferences.getTransferFailedTransfers(mContext, true);
			
			// Entries come in pairs: file, then error
			for (int i = 0; i < lstSpecification.size() - 1; i += 2)
			{
				// The loop stops at size minus one, so an odd trailing entry keeps its raw text.
				// With five entries, entries 0 to 3 get their prefixes and entry 4 does not. An
				// empty list leaves the dialog with no items.
				lstSpecification.set(i, "File: " + lstSpecification.get(i));
				lstSpecification.set(i + 1, "Error: " + lstSpecification.get(i + 1));
			}
			
			builder.setItems(lstSpecification.toArray(new String[lstSpecification.size()]), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int pSelectedIndex) 
				{
					dialog.cancel();
				}
			});
			
			AlertDialog transferDialog = builder.create();
			transferDialog.setOnKeyListener(new PlayerControlKeyListener(transferDialog));
			transferDialog.show();
			
			NAPPreferences.setTransferFailedTransfers(mContext, "");
		}
		catch (Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "showTransfersFailedDialog");
		}
	}
}
