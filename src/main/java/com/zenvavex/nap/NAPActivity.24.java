package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NAPActivity extends ActionBarActivity 
{
    private static ProgressDialog mProgressDialog = null;
    private static Context mContext = null;
    private static Activity mActivity = null;
    private static Lock mActivityLock = new ReentrantLock();
    private boolean mVolumeBarBeingUsed = false;
    private LANArrayAdapter mLANArrayAdapter = null;
    private FTPArrayAdapter mFTPArrayAdapter = null;
    /** Text field of the new folder dialogs */
    private TextView mtxtNetworkNewFolder = null;
    /** Current volume seekbar for main activity */
    private SeekBar msbCurrentVolume = null;
	
	/** 
	 * Shows a dialog to select volume/balance.
	 */
	public void showVolumeDialog()
	{
		// The static lock serialises access to the shared mActivity. Held until the dialog is
		// shown and released in finally. Nothing is shown when mActivity is null.
		mActivityLock.lock();
		try
		{
			if(mActivity != null)
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
				LayoutInflater inflater = mActivity.getLayoutInflater();
				final View volumeLayout = inflater.inflate(R.layout.volume_balance_dialog, null);
			        
				alertBuilder.setView(volumeLayout);
						
				final AlertDialog volumeDialog = alertBuilder.create();
							
				// Handle other keys
				volumeDialog.setOnKeyListener(new PlayerControlKeyListener(volumeDialog));
						
				volumeDialog.setTitle("Volume & Balance Control");
				volumeDialog.setCancelable(true);
				volumeDialog.setIcon(R.drawable.volume_icon);
						
				final SeekBar pbVolume = (SeekBar)volumeLayout.findViewById(R.id.pbVolume);
				final CheckBox chkSystemVolume = (CheckBox)volumeLayout.findViewById(R.id.chkSystemVolume);
				final SeekBar seekbar_balance = (SeekBar)volumeLayout.findViewById(R.id.pbBalance);
				final Button btnCenterBalance = (Button)volumeLayout.findViewById(R.id.btnCenterBalance);
						
				int paddingAmountInPixels = 0;
				        
				// Extra horizontal padding of 15 dp is added only on platform level 11 or lower.
				// Adding 0.5 before the int cast rounds: density 1.5 gives 23 px.
				if (AndroidVersions.isTargetLevelOrBelow(11)) 
				{
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
				    paddingAmountInPixels = (int) (metrics.density * 15.0 + 0.5); // Convert the dps to pixels, based on density scale
				}
					 
				StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
						            
				pbVolume.setThumb(seekbarThumbSelector);
				pbVolume.setProgressDrawable(seekBarProgressDrawables);
						        		        		        
				if (AndroidVersions.isTargetLevelOrBelow(11)) 
				{ 
                    pbVolume.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
				}
						
				// Each seek bar gets fresh drawables from the skin manager, so the two bars do not
				// share one drawable's state.
				seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
				seekBarProgressDrawables = SkinManager.getSeekBarProgress();
						            
				seekbar_balance.setThumb(seekbarThumbSelector);
				seekbar_balance.setProgressDrawable(seekBarProgressDrawables);
						        		        		        
				if (AndroidVersions.isTargetLevelOrBelow(11)) 
				{ 
                    seekbar_balance.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
				}
				        				        
				// While casting only the volume bar stays usable; balance and the system-volume
				// switch are disabled.
				if(Chromecast.isCasting())
				{
					seekbar_balance.setEnabled(false);
					btnCenterBalance.setEnabled(false);
					chkSystemVolume.setEnabled(false);
				}
						
				seekbar_balance.setMax(100);
					
				int balanceRight = NAPPreferences.getBalanceRight(mContext);
				int balanceLeft = NAPPreferences.getBalanceLeft(mContext);
						
				// Both channels at 100 is the centred state; the balance bar runs 0..100 with 50
				// as centre.
				if((balanceLeft == 100) && (balanceRight == 100))
				{
					seekbar_balance.setProgress(50);
				}
				else if(balanceRight == 100)
				{
					// Only the left channel is cut: left 100 gives 50 (centre), left 0 gives 100
					// (full right), left 40 gives 80.
					int thesize = (int)(50*(1.0f-((float)balanceLeft/100.0f))+50);
					seekbar_balance.setProgress(thesize);									
				}
				else
				{										
					// Here the right channel is the one cut: right 100 gives 50, right 0 gives 0
					// (full left), right 40 gives 20. Reached for any pair whose right is not 100,
					// so a stored left below 100 is ignored.
					int thesize = (int)(50*((float)balanceRight/100.0f));					
					seekbar_balance.setProgress(thesize);
				}
										        
				chkSystemVolume.setChecked(NAPPreferences.getUseSystemVolume(mContext));
						        
				// Volume source priority: the cast device, then the system music stream if
				// enabled, else the app's own 0..100 setting.
				if(Chromecast.isCasting())
				{
					pbVolume.setMax(Chromecast.getMaxVolume());
					pbVolume.setProgress(Chromecast.getCurrentVolume());
				}
				else if(NAPPreferences.getUseSystemVolume(mContext))
				{						    	
					AudioManager audioManager;
					audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					pbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
					pbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 
				}
				else
				{
					pbVolume.setMax(100);
					pbVolume.setProgress(NAPPreferences.getVolume(mContext));  
				}
				
				// Reset before the timer starts so polling is not suppressed by a flag left set by
				// an earlier drag.
				mVolumeBarBeingUsed = false;
				final Timer updateVolumeTimer = new Timer();
				// Every 500 ms, after a 500 ms delay, resyncs the bar with the music stream so
				// changes made with the hardware keys show up. Skipped while casting or while the
				// user is dragging a bar, so the drag is not overwritten.
				updateVolumeTimer.scheduleAtFixedRate(new TimerTask() 
				{
					public void run()
					{
						try
						{
							if(!Chromecast.isCasting() && !mVolumeBarBeingUsed)
							{
								if ((mContext != null) && NAPPreferences.getUseSystemVolume(mContext))
								{					                    	
									AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
									// Only rewrites the bar when the stream level differs from it,
									// to avoid redundant updates every tick.
									if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != pbVolume.getProgress())
									{
										pbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
										pbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 
									}							
								}
							}
						}
						catch(Exception ex)
						{
							// Exceptions are logged and swallowed so a failing tick does not
							// cancel the timer.
							Log.e("NAP", ex.getMessage() + " Source: updateVolumeTimer");
						}
					}
				}, 500, 500);
												
				// Handle system volume
				pbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar pSeekBar)
					{
						try
						{
							if(mContext != null)
							{
								if(Chromecast.isCasting())
								{
									// While casting, the bar range comes from the cast device, so
									// its progress is passed through unchanged.
									Chromecast.setVolume(pSeekBar.getProgress(), mContext);
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(Chromecast.getMaxVolume());
										msbCurrentVolume.setProgress(pSeekBar.getProgress());
									}									
								}
								else if(NAPPreferences.getUseSystemVolume(mContext))
								{
									AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
									// Flags 0 sets the stream volume without showing the system
									// volume UI or playing a sound.
									audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pSeekBar.getProgress(), 0);
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
										msbCurrentVolume.setProgress(pSeekBar.getProgress());
									}								
								}
								else
								{
									// In app-volume mode the level is stored on a 0..100 scale and
									// sent to the player service to apply.
									NAPPreferences.setVolume(mContext, pSeekBar.getProgress());
									Intent tmpIntent = new Intent(mContext, PlayerManager.class);
									tmpIntent.setAction("SET_CURRENT_VOLUME");
									tmpIntent.putExtra("SET_CURRENT_VOLUME", pSeekBar.getProgress());
									// Progress here is the volume level; the balance handlers send
									// this same action with 0.
									startService(tmpIntent);
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(100);
										msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
									}
								}
							}	
						}
						catch(Exception ex)
						{}
						finally
						{
							// Cleared in finally so the timer resumes even if applying the volume
							// throws.
							mVolumeBarBeingUsed = false;
						}
					}
															
					@Override
					public void onStartTrackingTouch(SeekBar pSeekBar)
					{
						// Pauses the polling timer while the user drags; cleared again in
						// onStopTrackingTouch.
						mVolumeBarBeingUsed = true;
					}
							
					@Override
					public void onProgressChanged(SeekBar seekbar_progress, int pProgress, boolean pFromUser)
					{
						// Do Nothing
					}
				});
						
				// Handle System Volume
				chkSystemVolume.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
                    public void onCheckedChanged(CompoundButton pButtonView, boolean pChecked)
                    {
						try
						{
							// The checkbox is disabled while casting; this check also ignores
							// changes if casting starts after the dialog opened.
							if(!Chromecast.isCasting())
							{
								NAPPreferences.setUseSystemVolume(mContext, pChecked);
								if(pChecked == true)
								{	     					    	
									AudioManager audioManager;
									audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
								    
							    	// Max must be set before progress, otherwise progress is
							    	// clamped to the old range.
							    	pbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 						    	
							    	pbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); 
							    	if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
										msbCurrentVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
									}	
								}
								else
								{	     					    	
									pbVolume.setMax(100);
									pbVolume.setProgress(NAPPreferences.getVolume(mContext));
									if(msbCurrentVolume != null)
									{
										msbCurrentVolume.setMax(100);
										msbCurrentVolume.setProgress(NAPPreferences.getVolume(mContext));
									}
								}
							}
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "Volume - onCheckedChanged");
						}
                    }
				});
						
				btnCenterBalance.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View pView) 
					{
						try
						{        						
							seekbar_balance.setProgress(50);
	        				
							NAPPreferences.setBalanceLeft(mContext, 100);
							NAPPreferences.setBalanceRight(mContext, 100);
		     				Intent theIntent = new Intent(mContext, PlayerManager.class);
		     				theIntent.setAction("SET_CURRENT_VOLUME");
					    	// The balance handlers send this action with 0, apparently only to
					    	// make the player reread the stored balance values.
					    	theIntent.putExtra("SET_CURRENT_VOLUME", 0);
					    	startService(theIntent);
						}
						catch(Exception ex)
						{
							showErrorDialog(ex, "Center Balance - onClick");
						}
					}
				});
						
						
				// Left and Right Balance
				seekbar_balance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar pSeekBar)
					{
						try
						{
							if(mContext != null)
							{
								int theleft = 100;
								int theright = 100;	        					
								int currentbal = pSeekBar.getProgress();
					        			        					        				
								if(currentbal < 50)
								{
									theleft = 100;
									// Left of centre keeps left at full and scales right linearly:
									// progress 0 gives right 0, progress 25 gives right 50. The
									// (int) cast truncates.
									theright =  (int)(currentbal/50.0f* 100.0f);
								}
								else if(currentbal > 50)
								{
								    int tmpbalance = (currentbal-50);
								    // Right of centre keeps right at full and scales left down:
								    // progress 75 gives left 50, progress 100 gives left 0. This
								    // is the inverse of the mapping used to place the bar when the
								    // dialog opens.
								    theleft = (int)((1.0f-((float)tmpbalance/(float)50.0f))*100.0f);
					        				
					        		theright = 100;
								}
								else
								{
									theright = 100;	        					
									theleft = 100;
								}
					        			        					        				
								NAPPreferences.setBalanceLeft(mContext, theleft);
								NAPPreferences.setBalanceRight(mContext, theright);
					        	
								Intent theIntent = new Intent(mContext, PlayerManager.class);
								theIntent.setAction("SET_CURRENT_VOLUME");
								theIntent.putExtra("SET_CURRENT_VOLUME", 0);
								startService(theIntent);
					        				
								// The warning toast is shown on at most the first two balance
								// changes ever made, counted in preferences.
								if(NAPPreferences.getBalanceWarning(mContext) < 2)
								{
									NAPPreferences.setBalanceWarning(mContext, NAPPreferences.getBalanceWarning(mContext)+1);
									Toast toast = Toast.makeText(mContext, "Warning: Balance does not work or may cause problems on some devices.", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();            					        				               					        				     					        				
								}
							}
						}
						catch(Exception ex)
						{}
						finally
						{
							// Cleared in finally so a failure while saving the balance cannot
							// leave polling paused.
							mVolumeBarBeingUsed = false;
						}
					}
	
					@Override
					public void onStartTrackingTouch(SeekBar pSeekBar)
					{
						// Both bars share the same flag, so dragging either one pauses the volume
						// poll.
						mVolumeBarBeingUsed = true;
					}
		
					@Override
					public void onProgressChanged(SeekBar seekbar_progress, int pProgress, boolean paramBoolean) 
					{
						// Do Nothing
					}
				});
						
				volumeDialog.setCancelable(true);
				volumeDialog.setButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
		        	public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
		    	});
						
				// OK also goes through cancel, so this is the single place that stops the poll
				// timer. Without it the timer thread would keep running after the dialog closes.
				volumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface pInterface) 
					{
						if(updateVolumeTimer != null)
						{
							updateVolumeTimer.cancel();
    						updateVolumeTimer.purge();		
						}
					}
				});

				volumeDialog.show();
			}
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "showVolumeDialog");
		}
		finally
		{
			mActivityLock.unlock();
		}
	}
	
	/** 
	 * Shows a dialog for entering the name of a new network folder.
	 */
	public void showNetworkNewFolderDialog()
	{
		try
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
		    View alertLayout = inflater.inflate(R.layout.network_newfolder_dialog, null);
		    
		    alertBuilder.setView(alertLayout);
		        
			final AlertDialog alert = alertBuilder.create();
			
			// Handle other keys
			alert.setOnKeyListener(new PlayerControlKeyListener(alert));
			
			alert.setTitle("New Network Folder");
			alert.setCancelable(true);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			
			// The field is shared by the network and FTP dialogs, so opening one replaces the
			// other's text box. Every close path sets it back to null.
			mtxtNetworkNewFolder = (EditText)alertLayout.findViewById(R.id.txtNewFolderName);
			
			alert.setButton2("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					mtxtNetworkNewFolder = null;
				}
			});

			alert.setButton("OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						if(mtxtNetworkNewFolder != null)
						{
							String newFolderName = mtxtNetworkNewFolder.getText().toString();
							// Blank or whitespace-only names are ignored silently and the dialog
							// still closes.
							if(!newFolderName.trim().equalsIgnoreCase(""))
							{
								if(mLANArrayAdapter != null)
								{
									String tmpPath = LANArrayAdapter.mCurrentPath;
									
									// The path and name are joined with exactly one slash when the
									// name has none: path "/a" with name "b" gives "/a/b", and
									// with name "/b" also gives "/a/b".
									if(!newFolderName.startsWith("/"))
									{
										tmpPath = tmpPath + "/" + newFolderName;
									}
									else
									{
										tmpPath = tmpPath + newFolderName;
									}
			                        
									if(mProgressDialog != null)
									{
										// Only one static progress dialog is kept; any earlier one
										// is closed before it is replaced.
										mProgressDialog.cancel();
									}
									
									mProgressDialog = new ProgressDialog(mActivity);
				    		    	// Handle other keys
									mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
									mProgressDialog.setMessage("Creating Network Folder. Please wait...");
									mProgressDialog.setIndeterminate(true);
									// Not cancellable, so the user waits for the creation task,
									// which is presumably what closes it.
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();

									new NewRemoteFolderTask().execute(tmpPath);
									mtxtNetworkNewFolder = null;
								}
							}
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "New Network Folder - OK Button");
					}
				}
		   	});
			
			alert.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mtxtNetworkNewFolder = null;				
				}	       
			});
			
			alert.show();
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "showNetworkNewFolderDialog");
		}
	}
	
	/** 
	 * Shows a dialog for entering the name of a new FTP folder.
	 */
	public void showFTPNewFolderDialog()
	{
		try
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
		    View alertLayout = inflater.inflate(R.layout.network_newfolder_dialog, null);
		    
		    alertBuilder.setView(alertLayout);
		        
			final AlertDialog alert = alertBuilder.create();
			
			// Handle other keys
			alert.setOnKeyListener(new PlayerControlKeyListener(alert));
			
			alert.setTitle("New FTP Folder");
			alert.setCancelable(true);
			alert.setIcon(android.R.drawable.ic_dialog_info);
			
			mtxtNetworkNewFolder = (EditText)alertLayout.findViewById(R.id.txtNewFolderName);
			
			alert.setButton2("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					mtxtNetworkNewFolder = null;
				}
			});

			alert.setButton("OK", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{						
						if(mtxtNetworkNewFolder != null)
						{
							String newFolderName = mtxtNetworkNewFolder.getText().toString();
							if(!newFolderName.trim().equalsIgnoreCase(""))
							{
								if(mFTPArrayAdapter != null)
								{
									// Built the same way as the network folder path, but using the
									// FTP adapter's current path.
									String tmpPath = FTPArrayAdapter.mCurrentPath;
									
									if(!newFolderName.startsWith("/"))
									{
										tmpPath = tmpPath + "/" + newFolderName;
									}
									else
									{
										tmpPath = tmpPath + newFolderName;
									}
			                        
									if(mProgressDialog != null)
									{
										mProgressDialog.cancel();
									}
									
									mProgressDialog = new ProgressDialog(mActivity);
				    		    	// Handle other keys
									mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
									mProgressDialog.setMessage("Creating FTP Folder. Please wait...");
									mProgressDialog.setIndeterminate(true);
									mProgressDialog.setCancelable(false);
									mProgressDialog.show();

									new NewFTPFolderTask().execute(tmpPath);
									mtxtNetworkNewFolder = null;
								}
							}
						}
					}
					catch(Exception ex)
					{
						showErrorDialog(ex, "New FTP Folder - OK Button");
					}
				}
		   	});
			
			alert.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					mtxtNetworkNewFolder = null;				
				}	       
			});
			
			alert.show();
		}
		catch(Exception ex)
		{
			showErrorDialog(ex, "showFTPNewFolderDialog");
		}
	}
}
