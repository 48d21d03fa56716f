/*
 * Builds and drives one file-transfer progress dialog. It inflates a layout with fields for the
 * file, size, speed, remaining files and progress, plus Hide, Pause/Resume, Cancel and Cancel All
 * buttons, and passes those buttons on to the RemoteNetworkService given to initialize. A transfer
 * starts with showTransferProgress, which rebuilds the dialog when none exists or its FTP_HTTP
 * mode has changed and fills in the starting values. updateTransferProgress then refreshes the
 * fields, and hideTransferProgress throws the dialog away. All these methods and the button
 * listeners share the fields holding the dialog, its mode and the user's hide choice, and
 * initialize must run first so the listeners have a service and error reports have a context.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class DialogManagerTransfer extends DialogManagerGeneral
{
	/**
	 * The single live dialog; null before the first build and after hideTransferProgress, and
	 * replaced on every rebuild.
	 */
	private AlertDialog mTransferDialog = null;
	/**
	 * Set by the Hide button and cleared only by initializeTransferDialog; while true, the show
	 * and update methods keep the dialog out of view.
	 */
	private boolean mHideTransferDialog = false;
	private RemoteNetworkService mRemoteNetwork = null;
	private Context mContext = null;
	/**
	 * Mode the current dialog was built for; showTransferProgress compares it with the caller's
	 * mode to decide whether to rebuild.
	 */
	private boolean mTransferDialogIsFTP_HTTP = false;
    
	/**
	 * Stores the service and context before the base class initializes, so the button listeners
	 * and error reports can use them.
	 */
	public void initialize(Context pContext, RemoteNetworkService pRemoteNetwork)
	{
		this.mRemoteNetwork = pRemoteNetwork;
		this.mContext = pContext;
		super.initialize(pContext);
	}
	
	@Override
	public void uninitialize()
	{
		// After this the Pause, Cancel and Cancel All listeners do nothing, since each one checks
		// the service for null.
		this.mRemoteNetwork = null;
		this.mContext = null;
		super.uninitialize();
	}
    
	/**
	 * Cancels any showing dialog and builds a fresh one that is created but not shown; callers
	 * show it. Building always clears the hide flag, so a rebuild brings a hidden transfer back
	 * into view.
	 */
	public void initializeTransferDialog(Activity pActivity, boolean pFTP_HTTP)
	{
	    try
	    {
	    	if (this.mTransferDialog != null && this.mTransferDialog.isShowing())
	    		this.mTransferDialog.cancel();
	    	
	    	this.mTransferDialog = null;
	    	this.mTransferDialogIsFTP_HTTP = pFTP_HTTP;
	    	this.mHideTransferDialog = false;
	    	
	    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(pActivity);
	    	
	    	LayoutInflater inflater = pActivity.getLayoutInflater();
	    	View transferLayout = inflater.inflate(R.layout.transfer_dialog, null);

	    	ImageView remoteFile = (ImageView)transferLayout.findViewById(R.id.imRemoteFile);
	    	// Icons are set only when the layout has these image views; the text views, bar and
	    	// buttons below are used without a null check.
	    	if (remoteFile != null)
	    		remoteFile.setImageDrawable(SkinManager.getTransferDownloadIcon());
	    	
	        ImageView localFile = (ImageView)transferLayout.findViewById(R.id.imLocalFile);
	        if (localFile != null)
	        	localFile.setImageDrawable(SkinManager.getTransferLocalIcon());
	        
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
	        
	        Button btnHide = (Button)transferLayout.findViewById(R.id.btnHide);
	        btnHide.setText("Hide");
	        // Hide keeps the dialog object and marks it as hidden by the user, so later progress
	        // updates do not pop it up again.
	        btnHide.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View pView)
				{
					try
					{
						if (DialogManagerTransfer.this.mTransferDialog != null)
						{
							DialogManagerTransfer.this.mTransferDialog.hide();
							DialogManagerTransfer.this.mHideTransferDialog = true;
						}
					}
					catch (Exception ex)
					{
						showErrorDialog(DialogManagerTransfer.this.mContext, false, ex, "Transfer Hide - onClick");
					}
				}
			});
	        
	        Button btnPauseTransfer = (Button)transferLayout.findViewById(R.id.btnPauseResume);
	        btnPauseTransfer.setText("Pause");
	        // Pause/Resume is offered only when the dialog is built with pFTP_HTTP false.
	        if (!pFTP_HTTP)
	        	btnPauseTransfer.setEnabled(true);
	        else
	        	btnPauseTransfer.setEnabled(false);
	        btnPauseTransfer.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View pView)
				{
				     try
				     {
				    	 if (DialogManagerTransfer.this.mTransferDialog != null && DialogManagerTransfer.this.mRemoteNetwork != null)
				    	 {
					    	 Button btnPause = (Button)DialogManagerTransfer.this.mTransferDialog.findViewById(R.id.btnPauseResume);
					    	 // The label follows the service's paused state: a paused download is
					    	 // resumed and the button reads Pause again; otherwise the download is
					    	 // paused and the button reads Resume.
					    	 if (DialogManagerTransfer.this.mRemoteNetwork.isDownloadPaused())
					    	 {
					    		 DialogManagerTransfer.this.mRemoteNetwork.lanResumeDownload();
					    		 btnPause.setText("Pause");
					    	 }
					    	 else
					    	 {
					    		 DialogManagerTransfer.this.mRemoteNetwork.pauseDownload();
					    		 btnPause.setText("Resume");
					    	 }
				    	 }
				     }
				     catch (Exception ex)
				     {
				    	 showErrorDialog(DialogManagerTransfer.this.mContext, false, ex, "Transfer Pause - onClick");
				     }
				}
			});
	        
            Button btnCancel = (Button)transferLayout.findViewById(R.id.btnCancel);
            btnCancel.setText("Cancel");
            btnCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View pView)
				{
					try
					{
						if (DialogManagerTransfer.this.mTransferDialog != null && DialogManagerTransfer.this.mRemoteNetwork != null)
						{
							// Unlike Hide, this leaves the hide flag false, so the next
							// updateTransferProgress shows the dialog again.
							DialogManagerTransfer.this.mRemoteNetwork.cancelDownload();
							DialogManagerTransfer.this.mTransferDialog.hide();
						}
					}
					catch (Exception ex)
					{
						showErrorDialog(DialogManagerTransfer.this.mContext, false, ex, "Transfer - Cancel");
					}
				}
			});
            
	        Button btnCancelAll = (Button)transferLayout.findViewById(R.id.btnCancelAll);
	        btnCancelAll.setText("Cancel All");
	        btnCancelAll.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View pView)
				{
					try
					{
						if (DialogManagerTransfer.this.mTransferDialog != null && DialogManagerTransfer.this.mRemoteNetwork != null)
						{
							// Hides the dialog the same way as Cancel, but asks the service to
							// cancel every download rather than the current one.
							DialogManagerTransfer.this.mRemoteNetwork.cancelDownloadsAll();
							DialogManagerTransfer.this.mTransferDialog.hide();
						}
					}
					catch (Exception ex)
					{
						showErrorDialog(DialogManagerTransfer.this.mContext, false, ex, "Transfer - Cancel All");
					}
				}
			});

	        alertBuilder.setView(transferLayout);
	        this.mTransferDialog = alertBuilder.create();
	        // The key listener is handed the same dialog it is attached to.
	        this.mTransferDialog.setOnKeyListener(new PlayerControlKeyListener(this.mTransferDialog));
	        this.mTransferDialog.setTitle("File Transfer");
	    }
		catch (Exception ex)
		{
			showErrorDialog(this.mContext, false, ex, "initializeTransferDialog");
		}
	}
	
	
	/**
	 * Restores the blank starting texts and zero progress, but only on a dialog that is currently
	 * showing; a hidden or absent dialog is left as it is.
	 */
	public void resetTransferProgress()
	{
		try
		{
			if (this.mTransferDialog != null)
			{
				if (this.mTransferDialog.isShowing())
				{
					TextView txtRemoteTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtRemoteFile);
					TextView txtLocalTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtLocalFile);
					TextView txtSizeTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtSize);
					TextView txtRemainingFilesTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtRemainingFiles);
					TextView txtSpeedTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtSpeed);
					ProgressBar pbProgressTransfer = (ProgressBar)this.mTransferDialog.findViewById(R.id.pbProgress);
					
					if (txtRemoteTransfer != null)
						txtRemoteTransfer.setText("Waiting for Download to Begin.");
				    if (txtLocalTransfer != null)
				    	txtLocalTransfer.setText("");
				    if (txtSizeTransfer != null)
				    	txtSizeTransfer.setText("");
				    if (txtSpeedTransfer != null)
				    	txtSpeedTransfer.setText("");
				    if (pbProgressTransfer != null)
				    	pbProgressTransfer.setProgress(0);
				    if (txtRemainingFilesTransfer != null)
				    	txtRemainingFilesTransfer.setText("");
				}
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(this.mContext, false, ex, "resetTransferProgress");
		}
	}
	
	public void hideTransferProgress()
	{
		try
		{
			// Reset runs first, while the dialog may still be showing, because reset skips any
			// dialog that is not showing.
			resetTransferProgress();
			
			if (mTransferDialog != null)
			{
				if (mTransferDialog.isShowing())
					mTransferDialog.cancel();
				
				// Dropping the reference means the next showTransferProgress builds a new dialog
				// and clears the hide flag.
				mTransferDialog = null;
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(mContext, false, ex, "hideTransferProgress");
		}
	}
	
	/**
	 * Refreshes every field from one progress report; pUpload is not read here. A null pSize,
	 * pTransferred or pSpeed fails on unboxing or toString, and the catch turns that into the
	 * error dialog.
	 */
	public void updateTransferProgress(boolean pUpload, String pRemoteFile, String pLocalFile, Long pSize, Long pTransferred, Integer pSpeed, Integer pRemainingFiles)
	{
		try
		{
			if (this.mTransferDialog != null)
			{
				// A hidden dialog is not shown again by progress updates. The hide flag is
				// cleared only when a new dialog is built.
				if (!this.mTransferDialog.isShowing() && !this.mHideTransferDialog)
					this.mTransferDialog.show();
				
				TextView txtRemoteTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtSizeTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtSize);
				TextView txtRemainingFilesTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtSpeed);
				ProgressBar pbProgressTransfer = (ProgressBar)this.mTransferDialog.findViewById(R.id.pbProgress);
				
				if (txtRemoteTransfer != null)
					txtRemoteTransfer.setText(pRemoteFile);
			    if (txtLocalTransfer != null)
			    	txtLocalTransfer.setText(pLocalFile);
			    
		    	String strSize = "";				    		
	    				    	
		    	DecimalFormat floatFormat = new DecimalFormat("#.##");
		    	
				// Builds "transferred / total" text, each part scaled to B, KB or MB
				Float newSize = (float) pSize;
				// Values above 1024 are divided once for KB and again for MB, as float; exactly
				// 1024 stays in bytes. For example 5,000,000 gives 4882.81 and then 4.77MB, while
				// 0 formats as 0B.
				if (newSize != 0)
				{
					if (newSize > 1024)
					{
						newSize = (newSize/1024);
						if (newSize > 1024)
						{
							newSize = (newSize/1024);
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
			
				// The transferred amount is scaled the same way and put in front, so 250,000 of
				// 5,000,000 reads 244.14KB / 4.77MB.
				Float newTransferred = (float) pTransferred;
				if (newTransferred != 0)
				{
					if (newTransferred > 1024)
					{
						newTransferred = (newTransferred/1024);
						if (newTransferred > 1024)
						{
							newTransferred = (newTransferred/1024);
							strSize = floatFormat.format(newTransferred) + "MB / " + strSize;
						}
						else
						{
							strSize = floatFormat.format(newTransferred) + "KB / " + strSize;
						}
					}
					else
					{
						strSize =  floatFormat.format(newTransferred) + "B / " + strSize;
					}
				}
				else
				{
					strSize =  floatFormat.format(newTransferred) + "B / " + strSize;
				}		    
				    				    	
			    if (txtSizeTransfer != null)
			    	txtSizeTransfer.setText(strSize);
			    
			    if (txtSpeedTransfer != null)
			    	txtSpeedTransfer.setText(pSpeed.toString() + "KBps");
			    
			    if (txtRemainingFilesTransfer != null)
			    	txtRemainingFilesTransfer.setText("Remaining Files: " + pRemainingFiles);
			    
			    // The bar moves only when both values are above zero, so a zero report leaves the
			    // previous position. 250 of 1000 gives 25, and a transferred count past the size
			    // pins the bar at 100.
			    if (pTransferred > 0 && pSize > 0)
				    if (pTransferred <= pSize)
				    {
					    float progress = (((float)pTransferred/pSize)*100);
					    
					    if (pbProgressTransfer != null)
					    	pbProgressTransfer.setProgress((int)progress);
				    }
				    else
				    {
					    if (pbProgressTransfer != null)
					    	pbProgressTransfer.setProgress(100);
				    }
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(mContext, false, ex, "updateTransferProgress");
		}
	}
	
	/**
	 * Starts the display for one file. A mode change or a missing dialog forces a rebuild, which
	 * also clears the hide flag; pUpload is not read.
	 */
	public void showTransferProgress(Activity pActivity, boolean pUpload, boolean pFTP_HTTP, String pRemoteFile, String pLocalFile, Long pSize, Integer pRemainingFiles)
	{
		try
		{
			if ((this.mTransferDialogIsFTP_HTTP != pFTP_HTTP) || this.mTransferDialog == null)
			{
				if (this.mTransferDialog != null)
				{
					this.mTransferDialog.cancel();
					this.mTransferDialog = null;
				}
				
				initializeTransferDialog(pActivity, pFTP_HTTP);
			}

			if (this.mTransferDialog != null)
			{
				
				// When the hide flag is set, the dialog is shown and then hidden straight away, so
				// it stays out of view while its fields are filled.
				this.mTransferDialog.show();
				
				if (this.mHideTransferDialog)
					this.mTransferDialog.hide();
				
				TextView txtRemoteTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtRemoteFile);
				TextView txtLocalTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtLocalFile);
				TextView txtRemainingFilesTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtRemainingFiles);
				TextView txtSpeedTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtSpeed);
				TextView txtSizeTransfer = (TextView)this.mTransferDialog.findViewById(R.id.txtSize);
				ProgressBar pbProgressTransfer = (ProgressBar)this.mTransferDialog.findViewById(R.id.pbProgress);
			
				if (txtRemoteTransfer != null)
					txtRemoteTransfer.setText(pRemoteFile);
			    if (txtLocalTransfer != null)
			    	txtLocalTransfer.setText(pLocalFile);
			    
		    	DecimalFormat floatFormat = new DecimalFormat("#.##");
			    
				// Unlike the update path, this uses Long integer division, so fractions are
				// dropped: 5,000,000 gives 4882 and then 4, shown as 0MB / 4MB. The transferred
				// part always starts at zero.
				if (pSize != 0)
				{
					if (pSize > 1024)
					{
						pSize = (pSize/1024);
						if (pSize > 1024)
						{
							if (txtSizeTransfer != null)
								txtSizeTransfer.setText("0MB / " + floatFormat.format(pSize/1024)+ "MB");
						}
						else
						{
							if (txtSizeTransfer != null)
								txtSizeTransfer.setText("0KB / " + floatFormat.format(pSize) + "KB");
						}
					}
					else
					{
						if (txtSizeTransfer != null)
							txtSizeTransfer.setText("0B / " + floatFormat.format(pSize) + "B");
					}
				}
				else
				{
					if (txtSizeTransfer != null)
						txtSizeTransfer.setText("0B / " + floatFormat.format(pSize) + "B");
				}		    
			    
			    if (txtSpeedTransfer != null)
			    	txtSpeedTransfer.setText("0KBps");
			    
			    if (pbProgressTransfer != null)
			    	pbProgressTransfer.setProgress(0);
			    
			    if (txtRemainingFilesTransfer != null)
			    	txtRemainingFilesTransfer.setText("Remaining Files: " + pRemainingFiles);
			    
			    if (this.mRemoteNetwork != null)
			    {
				    // Syncs the label with the service's paused state instead of resetting it to
				    // Pause.
				    Button btnPauseTransfer = (Button)this.mTransferDialog.findViewById(R.id.btnPauseResume);
				    if (this.mRemoteNetwork.isDownloadPaused())
				    	btnPauseTransfer.setText("Resume");
				    else
				    	btnPauseTransfer.setText("Pause");
			    }
			    
			    // The final show happens only when the user has not chosen to hide the dialog.
			    if (!this.mHideTransferDialog)
			    	this.mTransferDialog.show();
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(mContext, false, ex, "showTransferProgress");
		}
	}
}
