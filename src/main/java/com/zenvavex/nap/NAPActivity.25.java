package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import it.sauronsoftware.ftp4j.FTPFile;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NAPActivity extends ActionBarActivity {
    //////////////////////////////////////////////////////////
	//  M E M B E R  V A R I A B L E S
	//////////////////////////////////////////////////////////
	private static ProgressDialog mProgressDialog = null; 
	private static short mRequestLoginMode = 0; 
	private static boolean mRequestLoginForStreaming = false;

	//////////////////////////////////////////////////////////
	//  C L A S S  M E M B E R  V A R I A B L E S
	//////////////////////////////////////////////////////////
	private static Context mContext = null; 
	private static Activity mActivity = null;
	private static volatile boolean mCancelDeleteTask = false; 
	private static Lock mActivityLock = new ReentrantLock();
    
	//////////////////////////////////////////////////////////
	//  M E M B E R  V A R I A B L E S
	//////////////////////////////////////////////////////////
	private FTPArrayAdapter mFTPArrayAdapter = null;
	private DeleteLANFilesTask mDeleteLANTask = null; 
	private DeleteFTPFilesTask mDeleteFTPTask = null;     
    
    
    
    /**
     * Asks the user to confirm deletion of the selected FTP files, then deletes them
     */
     public void showDeleteFTPFileDialog() { 
        // Every dialog method here holds this shared static lock while it builds and shows its
        // dialog, so only one thread builds a dialog at a time. The button callbacks run later,
        // after the lock has been released in the finally block.
        mActivityLock.lock();   
        try {
            // Nothing is shown while there is no current Activity or adapter.
            if(mActivity!=null  && mFTPArrayAdapter != null) {
                // get the selected files
                List<String> lstSelectedFiles =  mFTPArrayAdapter.getSelectedItems(); 

                // An empty selection returns at once, without asking the user anything.
                if(lstSelectedFiles.size() < 1) {
                    return;
                }
                // Dialog to alert users that they are about to delete a file
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Delete?"); 
                builder.setMessage("Are you sure you want to delete the selected file(s)?");
                builder.setCancelable(true);  
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        // The selection is read again, as FTPFile objects, when the user confirms.
                        // Anything that changed while the dialog was open is honoured.
                        List<FTPFile> lstSelectedFiles =  mFTPArrayAdapter.getSelectedFiles(); 
                        if(lstSelectedFiles.size() > 0) { 
                            // Signal any running delete task to stop
                            if (mDeleteLANTask != null ) mCancelDeleteTask = true; 
                            if (mDeleteFTPTask != null ) mCancelDeleteTask = true;
                            
                            // Close the existing dialog
                            if (mProgressDialog != null) { 
                                mProgressDialog.dismiss(); 
                                mProgressDialog = null;
                            }
                            
                            // Create a new dialog
                            mProgressDialog = new ProgressDialog(mActivity);
                            // Keys pressed while the progress dialog is up are routed through the
                            // player key listener.
                            mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
                            mProgressDialog.setMessage("Deleting. Please wait..."); 
                            mProgressDialog.setIndeterminate(true);
                            // The back key cannot dismiss this dialog, so the Cancel button is the
                            // only way the user can close it.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {    
                                @Override
                                public void onCancel(DialogInterface pInterface) {
                                    // Update cancellation state   
                                    if (mDeleteLANTask != null ) mCancelDeleteTask = true; 
                                    if (mDeleteFTPTask != null ) mCancelDeleteTask = true; 
                                }
                            });
                            mProgressDialog.setButton("Cancel", new  DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface pInterface, int pInt) {
                                    // Interrupt the Network Request
                                    if (mDeleteLANTask != null ) mCancelDeleteTask = true;
                                    if (mDeleteFTPTask != null ) mCancelDeleteTask = true;
                                    // cancel() also fires the OnCancelListener above, so the
                                    // cancel flag is set on both paths.
                                    mProgressDialog.cancel();
                                }
                            }); 

                            // Kick off the Async work 
                            mCancelDeleteTask = false; 
                            mDeleteFTPTask = new DeleteFTPFilesTask(); 
                            // The progress dialog is shown after the task is started. Both calls
                            // happen on the UI thread inside this click handler.
                            mDeleteFTPTask.execute(lstSelectedFiles);
                            mProgressDialog.show();  
                        }
                        dialog.cancel();
                   }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	    dialog.cancel();
                   }
                });
                 
                AlertDialog confirmDeletion = builder.create();
                // The same player key mapping applies while the confirmation is open.
                confirmDeletion.setOnKeyListener(new PlayerControlKeyListener(confirmDeletion));
                confirmDeletion.show();
            }
        }
        catch(Exception e){  
            // Any failure while building the dialog is reported through the shared error dialog,
            // tagged with this method's name.
            showErrorDialog(e, "showDeleteFTPFileDialog");
        } 
        finally {
            // The lock is released in finally, so an exception cannot leave it held.
            mActivityLock.unlock();
        }
    }

	
	/**
	 * Displays details on the currently loaded Skin
	 */
	public void showAboutSkinDialog() { 
		mActivityLock.lock();
	    try { 
	    	if(mActivity!=null) {  
	    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity); 
				View aboutLayout = mActivity.getLayoutInflater().inflate(R.layout.skin_about, null); 
				alertBuilder.setView(aboutLayout);
				AlertDialog aboutDialog = alertBuilder.create();
				aboutDialog.setOnKeyListener(new PlayerControlKeyListener(aboutDialog)); 
				aboutDialog.setTitle("About Skin"); 
				aboutDialog.setCancelable(true);
				aboutDialog.setIcon(SkinManager.getSkinIcon());
				
				// populate version details
				 
				TextView txtDetails = (TextView)aboutLayout.findViewById(R.id.txtSkinDetails); 

				// The details are built from SkinManager getters. Each value is appended as
				// returned.
				String strDetails = "File Path: " + SkinManager.getFilePath() + 
						"\nName: " + SkinManager.getName() +
						"\nAuthor: " + SkinManager.getAuthor() + 
						"\nFile Version: " + SkinManager.getFileVersion() + 
						"\nSkin Version: " + SkinManager.getSkinVersion();  
				
				// Default text if no details are present    
				if(strDetails.trim().equals(""))
					strDetails = "This Skin's details have not been entered."; 
				txtDetails.setText(strDetails);    
                
				// populate description
				TextView txtDesc = (TextView)aboutLayout.findViewById(R.id.txtSkinDescription); 
                txtDesc.setText("\nDescription: " + SkinManager.getDescription()); 

                aboutDialog.setCancelable(true);
				// listen for the 1st Button
				aboutDialog.setButton("Use Default Skin", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The default skin is loaded before the interface is rebuilt from it.
						SkinManager.loadDefaultSkin();
						
						// Load the default skin back into the Interface
						loadSkinInterface();
						
						// Notify the Widget that we are again using it's skin
		        		if(mContext!=null) {
		        			// PlayerManager is told with UPDATE_WIDGET_BOTH, so the widget
		        			// switches back to the default skin as well.
		        			Intent newIntent = new Intent(mContext, PlayerManager.class);
		        			newIntent.setAction("UPDATE_WIDGET_BOTH"); 
		              		startService(newIntent); 
		          		} 
		        		
						dialog.cancel();
						// This is called from the click callback after the outer method has
						// returned, so it takes the lock itself.
						showSkinWarningDialog();  
					}
				});
				
				// Listen for the 2nd Button
				aboutDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});
		      
				aboutDialog.show();
			}
	    } 
	    catch(Exception e) 
		{ 
	    	showErrorDialog(e, "showAboutSkinDialog");
	    }
		finally { 
			mActivityLock.unlock(); 
		}
	}
	
	
	
	/**
	 * Asks the users to perform an application restart to finish loading 
	 * the new skin
	 */
	public void showSkinWarningDialog() {
		mActivityLock.lock();
	    try {   
	    	if(mActivity!=null) {  
	    		// Dialog to ask users to restart the App
	            AlertDialog warnDialog = new AlertDialog.Builder(mActivity).create();
	            warnDialog.setTitle("Restart App?"); 
	            warnDialog.setIcon(android.R.drawable.ic_dialog_alert);              
	            warnDialog.setOnKeyListener(new PlayerControlKeyListener(warnDialog));

	            // Exit options
	            warnDialog.setCancelable(true); 
	            warnDialog.setMessage("The App may need to restart to finish loading the new Skin. Restart the App?");
	            
	            // Yes.
	            warnDialog.setButton("Yes", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) {	
	            		// Restart the program (via NAPActivity) with an alarm, then finish
	            		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	                    // The alarm relaunches this Activity with the NO_OP action.
	                    Intent alarmIntent = new Intent(mContext, NAPActivity.class);
	                    alarmIntent.setAction("NO_OP");
	                    // Request code 0 with FLAG_UPDATE_CURRENT gives both restart dialogs the
	                    // same PendingIntent. A later alarm set with it replaces an earlier one
	                    // instead of adding a second.
	                    PendingIntent pi = PendingIntent.getActivity(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                    // The alarm runs on wall-clock time and wakes the device. Example: if now
	                    // is T ms, it fires at T + 4000, four seconds after finish() below.
	                    am.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 4000, pi); // Wait 4 secs then restart
	                    	
	            	    dialog.cancel();
	            	    // The Activity finishes right after the alarm is scheduled. The relaunch
	            	    // comes from the alarm, not from this call.
	            	    finish();
	                }
	            });
	              
				// No
	            warnDialog.setButton2("No", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});
		        
	            warnDialog.show();  
	    	}
	   	}
		catch(Exception e){  
			showErrorDialog(e, "showSkinWarningDialog");
		} 
		finally  {
			mActivityLock.unlock();
		}
	}
	
	
	
	/**
	 * Asks the users to exit and restart the application so that changed Lan network 
	 * settings can be applied.
	 */
	public void showAskLANRestartDialog() { 
		mActivityLock.lock();
	    try {   
	    	if(mActivity!=null) {  
	    		// Dialog to ask users to restart the App
	            AlertDialog warnDialog = new AlertDialog.Builder(mActivity).create();
	            warnDialog.setTitle("Restart App?"); 
	            warnDialog.setIcon(android.R.drawable.ic_dialog_alert);              
	            warnDialog.setOnKeyListener(new PlayerControlKeyListener(warnDialog));

	            // Exit options
	            warnDialog.setCancelable(true); 
	            warnDialog.setMessage("The App needs to restart to use the new LAN settings. Restart the App?");
	            
	            // Yes.
	            warnDialog.setButton("Yes", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) {	
	            		// Stop all active services
	            		
	            		// Music Player
	            		if(DeviceInfo.isPlayerServiceRunning(mContext)) {
	                			Intent playerShutdown =  new Intent(mContext, PlayerManager.class);
	                			playerShutdown.setAction("STOP");
	                			startService(playerShutdown);
	                    }
	            		
	            		// Synchronization 
	            		if(DeviceInfo.isSynchronizationServiceRunning(mContext)) {  
	                			Intent syncShutdown = new Intent(mContext, SynchronizationManager.class);
	                			syncShutdown.setAction("MESSAGE_SYNC_MANAGER_STOP");
	                			startService(syncShutdown);
	                   } 
	            		
	            		// Remote Network
	            		if(DeviceInfo.isRemoteNetworkServiceRunning(mContext)) {  
	                			Intent remoteNetworkShutdown = new Intent(mContext, RemoteNetworkService.class);
	                			remoteNetworkShutdown.setAction("MESSAGE_STOP");
	                			startService(remoteNetworkShutdown);
	                  } 
	            		
	            		// Restarts the application
	            		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	                    Intent alarmIntent = new Intent(mContext, NAPActivity.class);
	                    alarmIntent.setAction("NO_OP");
	                    PendingIntent pi = PendingIntent.getActivity(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                    // The delay here is 12000 ms rather than 4000. That leaves 12 seconds
	                    // between the stop requests above and the relaunch.
	                    am.set(AlarmManager.RTC_WAKEUP, new Date().getTime() + 12000, pi); // Wait 12 secs then restart
	                    	
	            	    dialog.cancel();
	            	    // The Activity finishes at once. The services are only asked to stop and
	            	    // are not waited on.
	            	    finish();
	                }
	            });
	              
				// No
	            warnDialog.setButton2("No", new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});
		        
	            warnDialog.show();  
	    	}
	   	}
		catch(Exception e){  
			showErrorDialog(e, "showAskLANRestartDialog");
		} 
		finally  {
			mActivityLock.unlock();
		}
	}
	
	
	/**
	 * Shows a Dialog with the given album artwork
	 */
	public void showAlbumArtDialog(Drawable pAlbumArtwork) { 
	    // Unlike the other dialogs, this one takes no lock and does not check mActivity; it builds
	    // on this instance directly.
	    try {    
    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this); 
			View albumArtLayout = getLayoutInflater().inflate(R.layout.album_art_dialog, null); 
			alertBuilder.setView(albumArtLayout);

        	AlertDialog albumArtDialog = alertBuilder.create();
        	albumArtDialog.setOnKeyListener(new PlayerControlKeyListener(albumArtDialog));
        	albumArtDialog.setCancelable(true);
        	
			// setup the image view
			ImageView imAlbumArt = (ImageView)albumArtLayout.findViewById(R.id.imAlbumArtImage);  
        	// The drawable is shown exactly as passed in.
        	imAlbumArt.setImageDrawable(pAlbumArtwork); 
        	        	
        	// listen for the Button as normal  
        	albumArtDialog.setCancelable(true);
			albumArtDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{   dialog.cancel();   }
	       	});
	      
        	albumArtDialog.show();  
	   	}
		catch(Exception e) { 
			showErrorDialog(e, "showAlbumArtDialog");
		} 
	}
	
	
	/**
	 * Shows the About Dialog
	 */
	public void showAboutDialog() {
		mActivityLock.lock();
	    try {  
    		if(mActivity!=null) {
	    		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity); 
				View aboutLayout = mActivity.getLayoutInflater().inflate(R.layout.about, null); 
				alertBuilder.setView(aboutLayout);

				// Get the version details
				String version = "";
				try {  
					// If the package lookup fails, version stays empty and the text reads "NAP v"
					// with no number.
					version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName; 
				} 
				catch(Exception f) { 

				} 

	        	AlertDialog aboutDialog = alertBuilder.create();
	        	aboutDialog.setOnKeyListener(new PlayerControlKeyListener(aboutDialog));
	        	aboutDialog.setTitle("About"); 
	        	aboutDialog.setCancelable(true);
				aboutDialog.setIcon(R.drawable.icon);
				
				// populate version details  
				TextView txtAbout = (TextView)aboutLayout.findViewById(R.id.txtAbout);  
				// The text colour is forced to white.
				txtAbout.setTextColor(getResources().getColor(android.R.color.white));
	        	txtAbout.setText(Html.fromHtml("<center>NAP v" + version + "<br>Bluefern Labs 2011-15"
	        			+ "<br><a href='http://www.bluefern.example'>www.bluefern.example</a>" 
						+ "<br><br>Support Address: <a href='mailto:support@bluefern.example'>support@bluefern.example</a>" 
						+ "<br><br>Uses JCIFS library under LGPL version 2.1." 
						+ "<br>Source Code available from: <a href='http://jcifs.samba.org/'>http://jcifs.samba.org</a>" 
						+ "<br><br>Uses ftp4j library under LGPL version 2.1." 
						+ "<br>Source Code available from: <a href='http://www.sauronsoftware.it/projects/ftp4j/'>http://www.sauronsoftware.it/projects/ftp4j/</a>" 
						+ "<br><br>Error SoundFX recorded by Alex Doe." 
						+"</center>")); 
	        	// Without LinkMovementMethod, the anchors produced by Html.fromHtml would show but
	        	// could not be tapped.
	        	txtAbout.setMovementMethod(LinkMovementMethod.getInstance());

	        	// Default cancellable
	        	aboutDialog.setCancelable(true);
				// listen for the Button   
				aboutDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{   dialog.cancel();   }
		       	});

	        	aboutDialog.show(); 
    		}
	   	} 
		catch(Exception e) { 
			showErrorDialog(e, "showAboutDialog");
		} 
		finally {
			mActivityLock.unlock();
		}
	}
	
	
	
	/**
	 * Asks the User to submit login details in an attempt to retry the connection.
	 * 
	 * @param pLoginType the type of login that failed
	 * @param pStreamingLogin true if the login failed during handling a media stream.
	 * @param pDetailedMessage true to show the detailed LAN failure message
	 */
	public void showBadLoginDialog(short pLoginType, boolean pStreamingLogin, boolean pDetailedMessage) {
		mActivityLock.lock();
	    try { 
	    	if(mActivity!=null) {
	    		// Update the class with the reason we need to open the Dialog (So we can re-open it later) 
	    		mRequestLoginMode = pLoginType; 
	    		mRequestLoginForStreaming = pStreamingLogin; 
	    		
	    		AlertDialog errorDialog = new AlertDialog.Builder(mActivity).create();
	    		// Map key access to the player while the dialog is open
	    		errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
	    		errorDialog.setTitle("Login Details Required"); 
	    		errorDialog.setIcon(android.R.drawable.ic_dialog_alert);

	    		// Types 1 and 2 always get the short message. Type 0 gets the long LAN advice only
	    		// when pDetailedMessage is true. Any other type with pDetailedMessage true is
	    		// given no message text.
	    		if(pDetailedMessage && pLoginType != 1 && pLoginType != 2) {
	    			if (pDetailedMessage && pLoginType == 0)
	    				errorDialog.setMessage("Login authentication failed. If the username, password & domain (usually left blank) are actually correct, you may need to change the LAN Authentication method under Network Options -> LAN Options to access this network device. Alternatively try the Guest or Anonymous login from the drop down box.");
	    		}
	    		else
	    			errorDialog.setMessage("Login authentication failed.");  
	    		
	    		// Set cancellable   
	    		errorDialog.setCancelable(true); 
	    		errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				// The error dialog closes first, and then the login dialog opens again.
	    				dialog.cancel(); 

	    				// Open the login dialog again 
	    				showLoginDialog();   
	    			}
	    		}); 
	    		errorDialog.show();
	    	} 
	   	} 
		catch(Exception e) {  
		} 
		finally {
			// The lock is released in finally whatever happens while the dialog is built.
			mActivityLock.unlock();
		}
	}
	 
	     
} //NAPActivity
