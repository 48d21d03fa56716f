package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity hosting the file-transfer progress dialog and the confirmation dialogs. The service,
 * adapter, context and activity references are static, so every instance shares them.
 */
public class NAPActivity extends ActionBarActivity
{
	// Remote Network Service
	private static RemoteNetworkService mRemoteNetwork = null;
	
	// PlaylistArrayAdapter
	private static PlaylistArrayAdapter mPlaylistArrayAdapter = null;
	
	// Common Context
	private static Context mContext = null;
	private static Activity mActivity = null;
	
	// Activity Locking Mechanism
	private static Lock mActivityLock = new ReentrantLock();
	
	// Last User Activity - defaults to the current date.
	private long mLastUserActivity = (new Date()).getTime();
	/**
	 * Once the user presses Hide, this stays true, so progress updates keep the dialog hidden
	 * instead of reopening it.
	 */
	private boolean mHideTransferDialog = false;
	
	// Transfer Dialog
	private AlertDialog mTransferDialog = null;
	/**
	 * Records which mode the current dialog was built for. The Pause button's enabled state is
	 * fixed when the dialog is built, so a change of mode means building a new dialog.
	 */
	private boolean mTransferDialogIsFTP_HTTP = false;
	
	/**
	 * Initializes the transfer dialog.
	 */
	public void initializeTransferDialog(boolean pFTP_HTTP)
	{
		try
		{
			if(mTransferDialog != null)
			{
				if(mTransferDialog.isShowing() == true)
					mTransferDialog.cancel();
			}
			
			// Cleared before building, so a failure part way leaves no half-built dialog for the
			// other methods to use.
			mTransferDialog = null;
			mTransferDialogIsFTP_HTTP = pFTP_HTTP;
			
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			
	        View transferLayout = getLayoutInflater().inflate(R.layout.transfer_dialog, null);
	        
	        // Initialize the remote file icon.
	        ImageView remoteFile = (ImageView)transferLayout.findViewById(R.id.imRemoteFile);
	        if(remoteFile != null)
	        {
	        	remoteFile.setImageDrawable(SkinManager.getTransferDownloadIcon());
	        }
	        
	        // Initialize the local file icon.
	        ImageView localFile = (ImageView)transferLayout.findViewById(R.id.imLocalFile);
	        if(localFile != null)
	        {
	        	localFile.setImageDrawable(SkinManager.getTransferLocalIcon());
	        }
	        
	        // Initialize the Text Fields
	        TextView txtRemoteTransfer = (TextView)transferLayout.findViewById(R.id.txtRemoteFile);
			txtRemoteTransfer.setText("Waiting for Download to Begin.");
			TextView txtLocalTransfer = (TextView)transferLayout.findViewById(R.id.txtLocalFile);
			txtLocalTransfer.setText("");
			TextView txtSizeTransfer = (TextView)transferLayout.findViewById(R.id.txtSize);
			txtSizeTransfer.setText("");
			TextView txtRemainingFilesTransfer = (TextView)transferLayout.findViewById(R.id.txtRemainingFiles);
			txtRemainingFilesTransfer.setText("");
			TextView txtSpeedTransfer = (TextView)transferLayout.findViewById(R.id.txtSpeed);
			txtSpeedTransfer.setText("");
			ProgressBar pbProgressTransfer = (ProgressBar)transferLayout.findViewById(R.id.pbProgress);
			pbProgressTransfer.setProgress(0);
			
			// Initialize the Buttons
			Button btnHide = (Button)transferLayout.findViewById(R.id.btnHide);
			btnHide.setText("Hide");
			btnHide.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if(mTransferDialog != null)
							{
								mTransferDialog.hide();
								mHideTransferDialog = true;
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer Hide - onClick");
						}
					}
				}
            );
			
			Button btnPauseTransfer = (Button)transferLayout.findViewById(R.id.btnPauseResume);
			btnPauseTransfer.setText("Pause");
			
			// Pause/Resume is available only when the transfer is not FTP/HTTP.
			if(pFTP_HTTP == false)
				btnPauseTransfer.setEnabled(true);
			else
				btnPauseTransfer.setEnabled(false);
			
			btnPauseTransfer.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if((mTransferDialog != null) && (mRemoteNetwork != null))
							{
								// The button is looked up through the dialog rather than captured,
								// because the dialog may have been rebuilt since this listener was
								// made.
								Button btnPause = (Button)mTransferDialog.findViewById(R.id.btnPauseResume);
								
								// Toggles on the service's own paused state, not the button label,
								// so the label follows the service even if the two got out of
								// step.
								if(mRemoteNetwork.isDownloadPaused() == true)
								{
									mRemoteNetwork.lanResumeDownload();
									btnPause.setText("Pause");
								}
								else
								{
									mRemoteNetwork.pauseDownload();
									btnPause.setText("Resume");
								}
								
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer Pause - onClick");
						}
					}
				}
            );
			
			Button btnCancel = (Button)transferLayout.findViewById(R.id.btnCancel);
			btnCancel.setText("Cancel");
			btnCancel.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if((mTransferDialog != null) && (mRemoteNetwork != null))
							{
								mRemoteNetwork.cancelDownload();
								// Hides rather than cancels, so the dialog can be shown again for
								// the next file without being rebuilt.
								mTransferDialog.hide();
								
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer - Cancel");
						}
					}
				}
            );
			
			Button btnCancelAll = (Button)transferLayout.findViewById(R.id.btnCancelAll);
			btnCancelAll.setText("Cancel All");
			btnCancelAll.setOnClickListener
			(
				new Button.OnClickListener()
				{
					public void onClick(View pView)
					{
						try
						{
							if((mTransferDialog != null) && (mRemoteNetwork != null))
							{
								mRemoteNetwork.cancelDownloadsAll();
								mTransferDialog.hide();
								
								mLastUserActivity = (new Date()).getTime();
							}
						}
						catch(Exception e)
						{
							NAPActivity.showErrorDialog(e, "Transfer - Cancel All");
						}
					}
				}
            );
			
			alertBuilder.setView(transferLayout);
			
			mTransferDialog = alertBuilder.create();
			// Lets player-control keys reach the player while the dialog has focus.
			mTransferDialog.setOnKeyListener(new PlayerControlKeyListener(mTransferDialog));
			mTransferDialog.setTitle("File Transfer");
		}
		catch(Exception ex)
		{
			this.showErrorDialog(ex, "initializeTransferDialog");
		}
	}
	
	/**
	 * Resets the transfer progress dialog.
	 */
	public void resetTransferProgress()
	{
		try
		{
			// Does nothing when the dialog is absent or not showing, so a hidden dialog keeps its
			// old values until the next update.
			if((mTransferDialog != null) && (mTransferDialog.isShowing() == true))
			{
				TextView txtRemoteTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtSizeTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSize);
				TextView txtRemainingFilesTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSpeed);
				ProgressBar pbProgressTransfer = (ProgressBar)mTransferDialog.findViewById(R.id.pbProgress);
				
				if(txtRemoteTransfer != null)
					txtRemoteTransfer.setText("Waiting for Download to Begin.");
				
				if(txtLocalTransfer != null)
					txtLocalTransfer.setText("");
				
				if(txtSizeTransfer != null)
					txtSizeTransfer.setText("");
				
				if(txtSpeedTransfer != null)
					txtSpeedTransfer.setText("");
				
				if(pbProgressTransfer != null)
					pbProgressTransfer.setProgress(0);
				
				if(txtRemainingFilesTransfer != null)
					txtRemainingFilesTransfer.setText("");
			}
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "resetTransferProgress");
		}
	}
	
	/**
	 * Hides the Transfer Progress Dialog.
	 */
	public void hideTransferProgress()
	{
		// Resets the fields, then drops the dialog so the next showTransferProgress builds a new
		// one. The options menu is refreshed because its states depend on whether a transfer is
		// active.
		try
		{
			resetTransferProgress();
			
			if((mTransferDialog != null) && (mTransferDialog.isShowing() == true))
				mTransferDialog.cancel();
			
			mTransferDialog = null;
			
			// Reset the Options Menu states.
			refreshOptionsMenu();
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "hideTransferProgress");
		}
	}
	
	/**
	 * Updates the transfer progress dialog.
	 */
	public void updateTransferProgress(boolean pUpload, String pRemoteFile, String pLocalFile, Long pSize, Long pTransferred, Integer pSpeed, Integer pRemainingFiles)
	{
		try
		{
			if(mTransferDialog != null)
			{
				if((mTransferDialog.isShowing() == false) && (mHideTransferDialog == false))
					mTransferDialog.show();
				
				TextView txtRemoteTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtSizeTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSize);
				TextView txtRemainingFilesTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSpeed);
				ProgressBar pbProgressTransfer = (ProgressBar)mTransferDialog.findViewById(R.id.pbProgress);
				
				if(txtRemoteTransfer != null)
					txtRemoteTransfer.setText(pRemoteFile);
				
				if(txtLocalTransfer != null)
					txtLocalTransfer.setText(pLocalFile);
				
				String strSize = "";
				DecimalFormat floatFormat = new DecimalFormat("#.##");
				
				// Float is used so the scaled value keeps up to two decimals through the "#.##"
				// format.
				Float newSize = ((float)pSize);
				if(newSize != 0)
				{
					if(newSize > 1024)
					{
						newSize /= 1024;
						
						if(newSize > 1024)
						{
							newSize /= 1024;
							strSize = floatFormat.format(newSize) + "MB";
						}
						else
						{
							strSize = floatFormat.format(newSize) + "KB";
						}
					}
					else
					{
						strSize = floatFormat.format(newSize) + "B";
					}
				}
				else
				{
					strSize = floatFormat.format(newSize) + "B";
				}
				
				Float newTransferred = ((float)pTransferred);
				if(newTransferred != 0)
				{
					if(newTransferred > 1024)
					{
						newTransferred /= 1024;
						
						if(newTransferred > 1024)
						{
							newTransferred /= 1024;
							strSize = floatFormat.format(newTransferred) + "MB / " + strSize;
						}
						else
						{
							strSize = floatFormat.format(newTransferred) + "KB / " + strSize;
						}
					}
					else
					{
						strSize = floatFormat.format(newTransferred) + "B / " + strSize;
					}
				}
				else
				{
					strSize = floatFormat.format(newTransferred) + "B / " + strSize;
				}

				
				if(txtSizeTransfer != null)
					txtSizeTransfer.setText(strSize);
				
				if(txtSpeedTransfer != null)
					txtSpeedTransfer.setText(pSpeed.toString() + "KBps");
				
				if(txtRemainingFilesTransfer != null)
					txtRemainingFilesTransfer.setText("Remaining Files: " + pRemainingFiles);
				
				// When either value is zero or negative, the bar keeps its last position. For
				// example, 512 of 2048 bytes gives 25. A transferred count above the size is
				// clamped to 100.
				if((pTransferred > 0) && (pSize > 0))
				{
					if(pTransferred <= pSize)
					{
						// Show the percentage transferred so far.
						float progress = ((float)pTransferred) / pSize * 100;
						
						if(pbProgressTransfer != null)
							pbProgressTransfer.setProgress((int)progress);
					}
					else
					{
						if(pbProgressTransfer != null)
							pbProgressTransfer.setProgress(100);
					}
				}
			}
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "updateTransferProgress");
		}
	}
	
	/**
	 * Shows the Transfer Progress Dialog.
	 */
	public void showTransferProgress(boolean pUpload, boolean pFTP_HTTP, String pRemoteFile, String pLocalFile, Long pSize, Integer pRemainingFiles)
	{
		try
		{
			if((this.mTransferDialogIsFTP_HTTP != pFTP_HTTP) || (this.mTransferDialog == null))
			{
				if(mTransferDialog != null)
				{
					mTransferDialog.cancel();
					mTransferDialog = null;
				}
				
				initializeTransferDialog(pFTP_HTTP);
			}
			
			if(mTransferDialog != null)
			{
				// The dialog is shown before its views are looked up, because an AlertDialog
				// installs its content view only on first show, and findViewById would return null
				// before that. It is hidden again at once if the user chose Hide.
				mTransferDialog.show();
				if(mHideTransferDialog == true)
					mTransferDialog.hide();
			
				TextView txtRemoteTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtRemainingFilesTransfer = (TextView)mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSpeed);
				TextView txtSizeTransfer = (TextView)mTransferDialog.findViewById(R.id.txtSize);
				ProgressBar pbProgressTransfer = (ProgressBar)mTransferDialog.findViewById(R.id.pbProgress);
				
				if(txtRemoteTransfer != null)
					txtRemoteTransfer.setText(pRemoteFile);
				
				if(txtLocalTransfer != null)
					txtLocalTransfer.setText(pLocalFile);
				
				DecimalFormat floatFormat = new DecimalFormat("#.##");
				
				// Show the size of the file.
				if(pSize != 0)
				{
					if(txtSizeTransfer != null)
					{
						if(pSize > 1024)
						{
							// Uses long division, so fractions are dropped. For example, 3,500,000
							// bytes gives 3417 KB and then "3MB", not 3.34MB.
							Long size = pSize / 1024;
							
							if(size > 1024)
							{
								txtSizeTransfer.setText("0MB / " + floatFormat.format(size / 1024) + "MB");
							}
							else
							{
								txtSizeTransfer.setText("0KB / " + floatFormat.format(size) + "KB");
							}
						}
						else
						{
							txtSizeTransfer.setText("0B / " + floatFormat.format(pSize) + "B");
						}
					}
				}
				else
				{
					if(txtSizeTransfer != null)
						txtSizeTransfer.setText("0B / " + floatFormat.format(pSize) + "B");
				}
				
				if(txtSpeedTransfer != null)
					txtSpeedTransfer.setText("0KBps");
				
				if(pbProgressTransfer != null)
					pbProgressTransfer.setProgress(0);
				
				if(txtRemainingFilesTransfer != null)
					txtRemainingFilesTransfer.setText("Remaining Files: " + pRemainingFiles);
				
				// The Pause button label is synced to the service, since a paused download may
				// continue into the next file.
				if(mRemoteNetwork != null)
				{
					Button btnPauseTransfer = (Button)mTransferDialog.findViewById(R.id.btnPauseResume);
					if(mRemoteNetwork.isDownloadPaused() == true)
					{
						btnPauseTransfer.setText("Resume");
					}
					else
					{
						btnPauseTransfer.setText("Pause");
					}
				}
				
				// Shown a second time after the fields are filled, which is harmless when the
				// dialog is already showing.
				if(mHideTransferDialog == false)
					mTransferDialog.show();
			}
		}
		catch(Exception e)
		{
			this.showErrorDialog(e, "showTransferProgress");
		}
	}
	
	/**
	 * Gets the current Power Manager.
	 */
	public static PowerManager getPowerManager()
	{
		mActivityLock.lock();
		
		try
		{
			if(mActivity != null)
			{
				return (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
			}
		}
		catch(Exception e)
		{
			;
		}
		finally
		{
			mActivityLock.unlock();
		}

		return null;
	}
	
	/**
	 * Gets the current Wifi Manager.
	 */
	public static WifiManager getWifiManager()
	{
		mActivityLock.lock();
		
		try
		{
			if(mActivity != null)
			{
				return (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			}
		}
		catch(Exception e)
		{
			;
		}
		finally
		{
			mActivityLock.unlock();
		}

		return null;
	}
	
	/**
	 * Displays the confirmation dialog for song deletion.
	 */
	public void showConfirmDeleteDialog()
	{
		try
		{
			if(mPlaylistArrayAdapter != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Delete?");
				
				List<Integer> lstSelected = mPlaylistArrayAdapter.getSelectedIndexes();
				
				builder.setMessage("Do you want to delete the " + lstSelected.size() + " selected file(s)?");
				builder.setCancelable(true);
				builder.setPositiveButton
				(
					"Yes", 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if((mPlaylistArrayAdapter != null) && (mContext != null))
							{
								List<Integer> lstSelected = mPlaylistArrayAdapter.getSelectedIndexes();
								// Copied into an int[] because the intent extra carries a
								// primitive array, not a List.
								int[] arrTemp = new int[lstSelected.size()];
								for(int i = 0; i < lstSelected.size(); i++)
									arrTemp[i] = lstSelected.get(i);

								Intent newIntent = new Intent(mContext, PlayerManager.class);
								newIntent.setAction("DELETE_MUTLI_SONG");
								newIntent.putExtra("DELETE_MUTLI_SONG", arrTemp);
								startService(newIntent);
								
								dialog.cancel();
							}
						}
					}
				);
				builder.setNegativeButton
				(
					"No", 
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					}
				);
				
				AlertDialog confirmExit = builder.create();
				confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
				confirmExit.show();
			}
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmDeleteDialog");
		}
	}
	
	/**
	 * Displays the confirmation dialog for stopping the current song before closing.
	 */
	public void showConfirmStopPlayingDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Stop Playing?");
			
			builder.setMessage("Do you want to stop the current song?");
			builder.setCancelable(true);
			
			View stopLayout = getLayoutInflater().inflate(R.layout.stop_playing_dialog, null);
			final CheckBox chkCurrentSongStopRemember = (CheckBox)stopLayout.findViewById(R.id.chkCurrentSongStopRemember);
			
			builder.setPositiveButton
			(
				"Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Stopping the player works through the service. Sending STOP when the
						// service is not running would start it only to stop it.
						if((DeviceInfo.isPlayerServiceRunning(mContext) == true) && (mContext != null))
						{
							Intent stopAllIntent = new Intent(mContext, PlayerManager.class);
							stopAllIntent.setAction("STOP");
							
							startService(stopAllIntent);
						}
						
						// Store the preference to always stop the current song.
						if(chkCurrentSongStopRemember.isChecked() == true)
						{
							NAPPreferences.setRememberStopPlayingSongOnClose(mContext, true);
							NAPPreferences.setStopPlayingSongOnClose(mContext, true);
						}
						
						finish();
						
						dialog.cancel();
					}
				}
			);
			builder.setNegativeButton
			(
				"No", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// Store the preference to not always stop the current song.
						if(chkCurrentSongStopRemember.isChecked() == true)
						{
							NAPPreferences.setRememberStopPlayingSongOnClose(mContext, true);
							NAPPreferences.setStopPlayingSongOnClose(mContext, false);
						}
						
						finish();
						
						dialog.cancel();
					}
				}
			);
			
			builder.setView(stopLayout);
			
			AlertDialog confirmStop = builder.create();
			confirmStop.setOnKeyListener(new PlayerControlKeyListener(confirmStop));
			confirmStop.show();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmStopPlayingDialog");
		}
	}
	
	public void showConfirmExitDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Do you want to exit the App?");
			builder.setCancelable(true);
			builder.setPositiveButton
			(
				"Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();
						dialog.cancel();
					}
				}
			);
			builder.setNegativeButton
			(
				"No", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}
			);
			
			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmExitDialog");
		}
	}
	
	/**
	 * Used when a transfer is in progress. Yes stops the player service, if it is running, before
	 * finishing, which ends the transfer with it.
	 */
	public void showConfirmTransferForceExitDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Exiting the App will interrupt the current transfer, do you still want to proceed?");
			builder.setCancelable(true);
			builder.setPositiveButton
			(
				"Yes", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(DeviceInfo.isPlayerServiceRunning(mContext) == true)
						{
							Intent stopAllIntent = new Intent(mContext, PlayerManager.class);
							stopAllIntent.setAction("STOP");
							
							startService(stopAllIntent);
						}
						
						finish();
						dialog.cancel();
					}
				}
			);
			builder.setNegativeButton
			(
				"No", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}
			);
			
			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
			confirmExit.show();
		}
		catch(Exception e)
		{
			showErrorDialog(e, "showConfirmTransferForceExitDialog");
		}
	}
}
