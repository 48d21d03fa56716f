package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;

public class NAPActivity extends ActionBarActivity
{
	/**
	 * TRUE when the network browsing is done over FTP.
	 */
	private static boolean mFTPNetworkMode = false;
	
	/**
	 * Reference to the RemoteNetworkService used for streaming music over the network.
	 */
	private static RemoteNetworkService mRemoteNetwork = null;
	
	/**
	 * Application Context shared with the static helpers.
	 */
	private static Context mContext = null;
	
	/**
     * Reference to this Activity.
     */
    private static Activity mActivity = null;
    
	/**
	 * Global Lock for NAPActivity.
	 */
	private static Lock mActivityLock = new ReentrantLock();
	
	/**
	 * Initial screen orientation, passed on to the help screen.
	 */
	private int mInitialOrientation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * Spinner Object for all playlist logins.
	 */
	private Spinner mcmbPlaylistLogins = null; 
	
	/**
	 * View Object for the Domain of an Login NETWORK Login.
	 */
	private TextView mtxtDomainPlaylistLogins = null;
	
	/**
	 * View Object for the Username of an Login NETWORK Login.
	 */
	private TextView mtxtUsernamePlaylistLogins = null;

	/**
	 * View Object for the Password of an Login NETWORK Login.
	 */
	private TextView mtxtPasswordPlaylistLogins = null;
	
	/**
	 * Spinner Object for all playlist addresses.
	 */
	private Spinner mcmbPlaylistAddr = null; 
	
	/**
	 * View Object for the New Network Address.
	 */
	private TextView mtxtNewNetworkAddress = null;
	
	/**
	 * Returns the IP address of the device, or an empty String on failure.
	 */
	public static String getMobileIP()
	{
		// The shared lock covers reads of the static context; a failure shows a dialog and falls
		// through to return an empty String.
		mActivityLock.lock();
		try
		{
			return DeviceInfo.getMobileIP(mContext, "");
		}
		catch (Exception ex)
		{
			showErrorDialog(ex, "getMobileIP");
		}
		finally
		{
			mActivityLock.unlock();
		}
		return "";
	}
	
    /**
     * Reconnects to the FTP Server when in FTP network mode.
     */
	public static void reconnectFTP(String pDirectory)
	{
		try
		{
			// Runs only when an FTP session has been set up before; an empty root path means there
			// is no server to reconnect to.
			if (mRemoteNetwork != null && mFTPNetworkMode)
			{
				if (!FTPArrayAdapter.mRootPath.equalsIgnoreCase(""))
				{
					Log.i("NAP", "Reconnecting to disconnected FTP Server...");
					mRemoteNetwork.ftpStartConnect(
							FTPArrayAdapter.mRootPath,
							pDirectory,
							FTPArrayAdapter.mPortNumber,
							NAPPreferences.getNetworkSongFilterMode(mContext));
				}
			}			
		}
		catch (Exception ex)
		{
		}
	}
	
    /**
     * This function counts how many chars a string contains of a certain char.
     * @param pHaystack Source String.
     * @param pNeddle Char to count the number of instances in source String.
     * @return int Number of characters of the string containing the same char.
     */
    public int countCharInstances(String pHaystack, char pNeddle)
    {
        int count = 0, pos = 0;
        // The loop ends when indexOf finds no further match and returns -1.
        while (pos != -1)
        {
            pos = pHaystack.indexOf(pNeddle, pos + 1);
            if (pos != -1)
            {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Open the Help File Dialog.
     */
	public void showViewHelpFileDialog()
	{
		// The positive button opens help, and the negative button goes on to add local songs, so
		// both answers lead on to a next step.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("View Help File?");
    	builder.setCancelable(true);
    	
    	View eulaLayout = getLayoutInflater().inflate(R.layout.eula_dialog, null);
    	builder.setView(eulaLayout);
    	
    	TextView txtEULA = (TextView)eulaLayout.findViewById(R.id.txtEULA);
    	txtEULA.setText(R.string.open_help);
		
    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
    		public void onClick(DialogInterface dialog, int id) 
    		{
    			Intent startHelp = new Intent(mContext, HelpActivity.class);
    			// The help screen gets the orientation that was current at start, not any later
    			// rotation.
    			startHelp.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
    			// Request code 7 identifies the help screen's result when it returns to this
    			// activity.
    			startActivityForResult(startHelp, 7);
    			dialog.cancel();
    		}
    	});

    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int id) 
    		{
    			dialog.cancel();
    			startAllLocalAddSongs();
    		}
    	});
    	
    	AlertDialog helpDialog = builder.create();
    	// Player control keys keep working while this dialog has focus.
    	helpDialog.setOnKeyListener(new PlayerControlKeyListener(helpDialog));
    	helpDialog.show();
	}
    
    /**
     * Shows a dialog for changing playlist NETWORK logins.
     */
    public void showChangePlaylistLoginsDialog(String[] pArrEncLogins)
    {
    	// The lock is held only while the dialog is built and shown. The button and selection
    	// listeners run later without it.
    	mActivityLock.lock();
    	try
    	{
    		// Nothing is shown when no activity reference is set.
    		if (mActivity != null)
    		{
    			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);            	
            	
            	View loginsLayout = mActivity.getLayoutInflater().inflate(R.layout.change_playlist_logins_dialog, null);
            	alertBuilder.setView(loginsLayout);
            	
            	AlertDialog loginsDialog = alertBuilder.create(); 
            	loginsDialog.setOnKeyListener(new PlayerControlKeyListener(loginsDialog));
            	
            	loginsDialog.setTitle( R.string.change_playlist_logins_dialog);
            	loginsDialog.setCancelable(true);
            	loginsDialog.setIcon(R.drawable.tags);
            	
            	mcmbPlaylistLogins = (Spinner)loginsLayout.findViewById(R.id.cmbLogins);
            	mtxtDomainPlaylistLogins = (TextView)loginsLayout.findViewById(R.id.txtDomain);
            	mtxtUsernamePlaylistLogins = (TextView)loginsLayout.findViewById(R.id.txtUserName);
            	mtxtPasswordPlaylistLogins = (TextView)loginsLayout.findViewById(R.id.txtPassword);
            	// With a null or empty array the spinner gets no adapter and no tag, so the Change
            	// button does nothing.
            	if (mcmbPlaylistLogins != null && pArrEncLogins != null && pArrEncLogins.length != 0)
            	{
    				final ArrayAdapter<String> adapterPlaylistLogins = new ArrayAdapter<String>(
    						mContext, 
    						android.R.layout.simple_spinner_item, 
    						RemoteNetworkService.getPlaylistLogins(pArrEncLogins)); 
    				adapterPlaylistLogins.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    				mcmbPlaylistLogins.setAdapter(adapterPlaylistLogins);
    				// The spinner shows names from getPlaylistLogins, while its tag keeps the
    				// encrypted logins in the same order, so a spinner position indexes both.
    				mcmbPlaylistLogins.setTag(pArrEncLogins);
    			}
            	// The password starts masked, matching the show-password box, which is set to
            	// unchecked below.
            	if (mtxtPasswordPlaylistLogins != null) mtxtPasswordPlaylistLogins.setTransformationMethod(new PasswordTransformationMethod());
            	
            	final CheckBox chkShowPassword = (CheckBox)loginsLayout.findViewById(R.id.chkShowPassword);
            	if (chkShowPassword != null) chkShowPassword.setChecked(false);
            	
            	mcmbPlaylistLogins.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            	{
					@Override
					public void onItemSelected(AdapterView<?> pAdapter, View pView, int pPosition, long pID)
					{
						try
						{
							if (pPosition != Spinner.INVALID_POSITION && mcmbPlaylistLogins != null)
							{
								if (mcmbPlaylistLogins.getTag() != null)
								{
									// The tag is read again on each selection because the Change
									// button replaces it after a successful change.
									String[] arrLogins = (String[])mcmbPlaylistLogins.getTag();
									// A position past the end of the tag array clears the fields
									// instead of throwing.
									if (pPosition < arrLogins.length) 
									{
										NtlmPasswordAuthentication login = RemoteNetworkUtils.readLoginDetails(arrLogins[pPosition]);
										// When a stored login cannot be read, the fields are
										// cleared so that details from an earlier selection do not
										// remain.
										if (login != null) 
										{
											mtxtDomainPlaylistLogins.setText(login.getDomain());
											mtxtUsernamePlaylistLogins.setText(login.getUsername());
											mtxtPasswordPlaylistLogins.setText(login.getPassword());
										}
										else 
										{
											mtxtDomainPlaylistLogins.setText("");
											mtxtUsernamePlaylistLogins.setText("");
											mtxtPasswordPlaylistLogins.setText("");
										}
									}
									else 
									{
										mtxtDomainPlaylistLogins.setText("");
										mtxtUsernamePlaylistLogins.setText("");
										mtxtPasswordPlaylistLogins.setText("");
									}
								}
								else 
								{
									mtxtDomainPlaylistLogins.setText("");
									mtxtUsernamePlaylistLogins.setText("");
									mtxtPasswordPlaylistLogins.setText("");
								}
							}
							else 
							{
								mtxtDomainPlaylistLogins.setText("");
								mtxtUsernamePlaylistLogins.setText("");
								mtxtPasswordPlaylistLogins.setText("");
							}
						}
						catch (Exception ex)
						{
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - onItemSelected");
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> pAdapter) { }            		
            	});
            	
				chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            	{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						try
						{
							if (mtxtPasswordPlaylistLogins != null)
        					{
								// A null transformation shows the password as plain text; checking
								// the box again restores the masking.
								if (isChecked) mtxtPasswordPlaylistLogins.setTransformationMethod(null);
									else mtxtPasswordPlaylistLogins.setTransformationMethod(new PasswordTransformationMethod());
        					}
						}
						catch (Exception ex)
						{
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - onCheckedChanged");
						}
					}            		
				});
            	
            	loginsDialog.setButton("Change", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						try
						{
							if (mtxtDomainPlaylistLogins != null && mtxtUsernamePlaylistLogins != null && mtxtPasswordPlaylistLogins != null)
							{
								if (mcmbPlaylistLogins != null && mcmbPlaylistLogins.getSelectedItemPosition() != Spinner.INVALID_POSITION)
								{
									if (mcmbPlaylistLogins.getTag() != null)
									{
										String[] arrLogins = (String[])mcmbPlaylistLogins.getTag();
										if (mcmbPlaylistLogins.getSelectedItemPosition() < arrLogins.length)
										{
											// Domain, user name and password are joined with "[;]"
											// before encryption, the form that readLoginDetails is
											// given back when an entry is selected.
											String encLogin = RemoteNetworkUtils.encrypt(mtxtDomainPlaylistLogins.getText() + "[;]" + mtxtUsernamePlaylistLogins.getText() + "[;]" + mtxtPasswordPlaylistLogins.getText());
											
											Intent newIntent = new Intent(mActivity, PlayerManager.class);
							        		newIntent.setAction("CHANGE_PLAYLIST_LOGIN");
							    			// The service finds the login to replace by its old
							    			// encrypted value, so the tag must hold the encrypted
							    			// strings, not the display names shown in the spinner.
							    			newIntent.putExtra("CHANGE_PLAYLIST_LOGIN", arrLogins[mcmbPlaylistLogins.getSelectedItemPosition()]);
							    			newIntent.putExtra("NEW_PLAYLIST_LOGIN", encLogin);
							    			mActivity.startService(newIntent);
											
							    			// The tag array is updated in place so a second Change
							    			// on the same entry sends the new encrypted login as
							    			// the one to replace, matching what the service now
							    			// holds.
							    			arrLogins[mcmbPlaylistLogins.getSelectedItemPosition()] = encLogin;
							    			mcmbPlaylistLogins.setTag(arrLogins);
										}
									}
								}
							}
						}
						catch (Exception ex)
						{
							// A failed change closes the dialog before the error is shown, so the
							// two dialogs do not stay open together.
							dialog.cancel();
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - Change");
						}
					}            		
            	});
            	
            	loginsDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						// The view fields are cleared on Cancel and on any other cancel, so
						// listeners from a closed dialog find null and do nothing.
						mcmbPlaylistLogins = null;
						mtxtDomainPlaylistLogins = null;
						mtxtUsernamePlaylistLogins = null;
						mtxtPasswordPlaylistLogins = null;
						
						dialog.cancel();
					}            		
            	});
            	
            	loginsDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            	{
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                	// Runs for Back, touches outside the dialog and dialog.cancel() calls,
	                	// including the cancel from the Cancel button.
	                	mcmbPlaylistLogins = null;
						mtxtDomainPlaylistLogins = null;
						mtxtUsernamePlaylistLogins = null;
						mtxtPasswordPlaylistLogins = null;
	                }
	            });
            	
            	loginsDialog.show();
    		}
    	}
    	catch (Exception ex)
    	{
		   showErrorDialog(ex, "showChangePlaylistLoginsDialog");
		}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
    
    /**
     * Shows a dialog for changing playlist network addresses.
     */
    public void showChangePlaylistNetworkAddressDialog(String[] pArrNetworkAddr)
    {
    	// As with the logins dialog, the listeners run later, after the lock has been released.
    	mActivityLock.lock();
    	try
    	{
            if (mActivity != null)
    		{
    			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);            	
            	
            	View loginsLayout = mActivity.getLayoutInflater().inflate(R.layout.change_playlist_network_address_dialog, null);
            	alertBuilder.setView(loginsLayout);
            	
            	AlertDialog addrDialog = alertBuilder.create();
            	addrDialog.setOnKeyListener(new PlayerControlKeyListener(addrDialog));
            	
            	addrDialog.setTitle( R.string.change_streaming_address);
            	addrDialog.setCancelable(true);
            	addrDialog.setIcon(R.drawable.tags);
            	
            	mcmbPlaylistAddr = (Spinner)loginsLayout.findViewById(R.id.cmbAddresses);
            	mtxtNewNetworkAddress = (TextView)loginsLayout.findViewById(R.id.txtNewAddress);
            	// With a null or empty array, no adapter or tag is set, and Change does nothing.
            	if (mcmbPlaylistAddr != null && pArrNetworkAddr != null && pArrNetworkAddr.length != 0)
            	{
            		String arrNetwork[] = new String[pArrNetworkAddr.length];
            		for(int i = 0; i < arrNetwork.length; i++)
        			{
        				// Only the address part is shown in the spinner: the details and the FTP
        				// delimiter are removed. The tag keeps the full stored strings for the
        				// service.
        				arrNetwork[i] = RemoteNetworkUtils.ftpRemoveDelimiter(RemoteNetworkUtils.removeDetails(pArrNetworkAddr[i])); 
        			}
            		
    				final ArrayAdapter<String> adapterPlaylistAddr = new ArrayAdapter<String>(
    						mContext, 
    						android.R.layout.simple_spinner_item, 
    						arrNetwork);
    				adapterPlaylistAddr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    				mcmbPlaylistAddr.setAdapter(adapterPlaylistAddr);
    				mcmbPlaylistAddr.setTag(pArrNetworkAddr);
    			}
            	
            	mcmbPlaylistAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            	{
					@Override
					public void onItemSelected(AdapterView<?> pAdapter, View pView, int pPosition, long pID)
					{
						try
						{
							if (pPosition != Spinner.INVALID_POSITION && mcmbPlaylistAddr != null)
							{
								if (mcmbPlaylistAddr.getTag() != null)
								{
									String[] arrAddr = (String[])mcmbPlaylistAddr.getTag();
									if (pPosition < arrAddr.length) 
									{
										String addr = arrAddr[pPosition];
										// The edit box gets the stored address with only the FTP
										// delimiter removed, so a user editing an FTP address
										// types it without the "[|ftp|]" prefix.
										mtxtNewNetworkAddress.setText(RemoteNetworkUtils.ftpRemoveDelimiter(addr));
									}
									else 
									{
										mtxtNewNetworkAddress.setText("");
									}
								}
								else 
								{
									mtxtNewNetworkAddress.setText("");
								}
							}
							else 
							{
								mtxtNewNetworkAddress.setText("");
							}
						}
						catch (Exception ex)
						{
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - onItemSelected");
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> pAdapter) { }            		
            	});
            	
            	addrDialog.setButton("Change", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						try
						{
							// mActivity is checked here because the click can come after the
							// activity reference has changed.
							if (mActivity != null && mtxtNewNetworkAddress != null)
							{
								if (mcmbPlaylistAddr != null && mcmbPlaylistAddr.getSelectedItemPosition() != Spinner.INVALID_POSITION)
								{
									if (mcmbPlaylistAddr.getTag() != null)
									{
										String[] arrAddr = (String[])mcmbPlaylistAddr.getTag();
										if (mcmbPlaylistAddr.getSelectedItemPosition() < arrAddr.length)
										{
											String currentAddress = mtxtNewNetworkAddress.getText().toString();
											
											if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("smb://") && currentAddress.startsWith("ftp")) 
											{
												showDialog("Cant swap protocal from LAN to FTP.", "Unable to Perform Action");
											}
											else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("[|ftp|]") && currentAddress.startsWith("smb://")) 
											{
												showDialog("Cant swap protocal from FTP to LAN.", "Unable to Perform Action");
											}
											else
											{
												// Address typed without a protocol prefix takes the prefix of the selected entry
												if ( !currentAddress.startsWith("[|ftp|]") && !currentAddress.startsWith("smb://") 
													&& !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
												{
													if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("[|ftp|]")) currentAddress = "[|ftp|]" + currentAddress;
														else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("http://")) currentAddress = "http://" + currentAddress;
														else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("https://")) currentAddress = "https://" + currentAddress;
															else currentAddress = "smb://" + currentAddress;
												}
												
												// After prefixing, the new address must keep the
												// protocol family of the old one. http and https
												// count as one family, so a change between them is
												// allowed.
												if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("[|ftp|]") && !currentAddress.startsWith("[|ftp|]"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].startsWith("smb://") && !currentAddress.startsWith("smb://"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("http://")
														&& !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else if (arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()].toLowerCase(NAPPreferences.LOCALE).startsWith("https://")
														&& !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("http://") && !currentAddress.toLowerCase(NAPPreferences.LOCALE).startsWith("https://"))
												{
													showDialog("Cant swap protocal between FTP/LAN/HTTP.", "Unable to Perform Action");
												}
												else
												{
													Intent newIntent = new Intent(mActivity, PlayerManager.class);
													newIntent.setAction("CHANGE_PLAYLIST_NETWORK_ADDRESS");
													// The service finds the address to replace by its
													// old full stored value, so the tag must keep the
													// entries exactly as they were passed in.
													newIntent.putExtra("CHANGE_PLAYLIST_NETWORK_ADDRESS", arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()]);
													newIntent.putExtra("NEW_PLAYLIST_ADDRESS", currentAddress);
													mActivity.startService(newIntent);
													
													// The tag is updated in place so a later change of
													// the same entry sends the new address as the old
													// value.
													arrAddr[mcmbPlaylistAddr.getSelectedItemPosition()] = currentAddress;
													mcmbPlaylistAddr.setTag(arrAddr);
												}
											}
										}
									}
								}
							}
						}
						catch (Exception ex)
						{
							dialog.cancel();
							showErrorDialog(ex, "showChangePlaylistLoginsDialog - Change");
						}
					}            		
            	});
            	
            	addrDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
            	{
					@Override
					public void onClick(DialogInterface dialog, int pID)
					{
						// Clearing the fields makes any late listener calls from this dialog do
						// nothing.
						mcmbPlaylistAddr = null;
						mtxtNewNetworkAddress = null;
						
						dialog.cancel();
					}            		
            	});
            	
            	addrDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            	{
	                @Override
	                public void onCancel(DialogInterface dialog)
	                {
	                	mcmbPlaylistAddr = null;
	                	mtxtNewNetworkAddress = null;
	                }
	            });
            	
            	addrDialog.show();
    		}
    	}
    	catch (Exception ex)
    	{
		   showErrorDialog(ex, "showChangePlaylistNetworkAddressDialog");
		}
    	finally
    	{
    		mActivityLock.unlock();
    	}
    }
}
