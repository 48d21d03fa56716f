package com.zenvavex.nap;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Activity that shows the login dialog for LAN, FTP and HTTP sources and fills the address and
 * playlist filter suggestion lists.
 */
public class NAPActivity extends ActionBarActivity {
	private static boolean mFTPNetworkMode = false;
	private static RemoteNetworkService mRemoteNetwork = null;

	// 0 = LAN, 1 = FTP, otherwise HTTP.
	private static short mRequestLoginMode = 0;
	private static boolean mRequestLoginForStreaming = false;
	private static Context mContext = null;
	/**
	 * Static, so every instance of this activity shares one lock. Only the building of the login
	 * dialog runs under it; the button listeners run later, outside the lock.
	 */
	private static Lock mActivityLock = new ReentrantLock();
	
	private AlertDialog mLoginDialog = null;
	private LANArrayAdapter mLANArrayAdapter = null;
	private List<NtlmPasswordAuthentication> mLANPastLogins = null;
	private List<NtlmPasswordAuthentication> mFTPPastLogins = null;
	private List<NtlmPasswordAuthentication> mHTTPPastLogins = null;
	
	private ImageButton mbtnConnectNetworkButton = null;
	private AutoCompleteTextView mtxtIPAddress = null;
	private AutoCompleteTextView mtxtFilterPlaylist = null;
	
	/**
	 * Builds and shows the login dialog for the mode in mRequestLoginMode. Any exception is caught
	 * and reported with showErrorDialog, and the lock is always released in the finally block.
	 */
	public void showLoginDialog() {	
		mActivityLock.lock();
		try {
			// A dialog that is already showing is cancelled first, so only one login dialog is
			// open at a time.
			if (mLoginDialog != null) {
				if (mLoginDialog.isShowing()) {
					mLoginDialog.cancel();
					mLoginDialog = null;
				}
			}
			
			LayoutInflater inflater = getLayoutInflater();
			View loginLayout = inflater.inflate(R.layout.login_dialog, null);
			
			final Button btnLogin = (Button)loginLayout.findViewById(R.id.btnLogin);
			btnLogin.setText("OK");
			final Button btnLoginCancel = (Button)loginLayout.findViewById(R.id.btnLoginCancel);
			btnLoginCancel.setText("Cancel");
			final CheckBox chkShowPassword = (CheckBox)loginLayout.findViewById(R.id.chkShowPassword);
			
			final Spinner cmbPastLogins = (Spinner)loginLayout.findViewById(R.id.cmbPastLogins);  
			
			// Index 0 of the past-logins spinner is "NONE", so spinner position p maps to past
			// login p - 1. When nothing valid is selected (position below 1, position past the end
			// of the list, or no list at all), the typed fields are used instead.
			btnLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {				
					try {
						if (mRequestLoginMode == 0) {
							// LAN mode.
							if (cmbPastLogins == null || mLANPastLogins == null || mLANPastLogins.size() <= 0 || cmbPastLogins.getSelectedItemPosition() < 1 || cmbPastLogins.getSelectedItemPosition() - 1 >= mLANPastLogins.size()) {
								TextView txtDomain = (TextView)mLoginDialog.findViewById(R.id.txtDomain);
								TextView txtUserName = (TextView)mLoginDialog.findViewById(R.id.txtUserName);
								TextView txtPassword = (TextView)mLoginDialog.findViewById(R.id.txtPassword);
								mRemoteNetwork.lanSetLoginDetails(txtDomain.getText().toString(), 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								mRemoteNetwork.setLastEnteredLogin(txtDomain.getText().toString(), 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setLANDefaultLogin(mContext, RemoteNetworkService.lanGetCurrentLoginDetailsForPlaylist());
									}
								}
							} else {
								// use the selected login from the list.
								NtlmPasswordAuthentication newLogin = mLANPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
								mRemoteNetwork.lanSetLoginDetailsUsingPastLogin(newLogin);
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setLANDefaultLogin(mContext, RemoteNetworkService.lanGetCurrentLoginDetailsForPlaylist());
									}
								}
							}
							
							// Listing remote LAN files starts only in LAN network mode and only
							// when the login was not requested for streaming. It is also skipped
							// while the current directory is a workgroup server.
							if (mFTPNetworkMode == false && mRequestLoginForStreaming == false) {
								if (mLANArrayAdapter == null || mLANArrayAdapter != null && LANArrayAdapter.mCurrentDirectoryIsWorkgroupServer == false) {
									// LAN/SMB mode.
									mRemoteNetwork.lanStartRemoteFiles(mtxtIPAddress.getText().toString(), 
											NAPPreferences.getNetworkSongFilterMode(mContext));
								}
							}
						} else if (mRequestLoginMode == 1) {
							// The FTP branch ignores the domain. Logins typed here are stored as
							// the last entered login with an empty domain.
							if (cmbPastLogins == null || mFTPPastLogins == null || mFTPPastLogins.size() <= 0 || cmbPastLogins.getSelectedItemPosition() < 1 || cmbPastLogins.getSelectedItemPosition() - 1 >= mFTPPastLogins.size()) {								
								TextView txtUserName = (TextView)mLoginDialog.findViewById(R.id.txtUserName);
								TextView txtPassword = (TextView)mLoginDialog.findViewById(R.id.txtPassword);
								mRemoteNetwork.ftpSetLoginDetails(txtUserName.getText().toString(), 
										txtPassword.getText().toString());
								mRemoteNetwork.setLastEnteredLogin("", 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setFTPDefaultLogin(mContext, RemoteNetworkService.ftpAddCurrentLoginDetailsForPlaylist());
									}
								}
							} else {
								// use the selected login from the list.
								NtlmPasswordAuthentication newLogin = mFTPPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
								mRemoteNetwork.ftpSetLoginDetailsUsingPastLogin(newLogin);
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setFTPDefaultLogin(mContext, RemoteNetworkService.ftpAddCurrentLoginDetailsForPlaylist());
									}
								}
							}
							
							// Reconnects by clicking the connect button again. This only happens
							// in FTP network mode, outside streaming, and when an address has been
							// entered.
							if (mFTPNetworkMode == true && mRequestLoginForStreaming == false) {
								if (mbtnConnectNetworkButton != null && mtxtIPAddress != null &&
									!mtxtIPAddress.getText().toString().equalsIgnoreCase("")) {
	
									// FTP mode.
									mbtnConnectNetworkButton.performClick();
								}
							}
						} else {
							// HTTP mode.
							if (cmbPastLogins == null || mHTTPPastLogins == null || mHTTPPastLogins.size() <= 0 || cmbPastLogins.getSelectedItemPosition() < 1 || cmbPastLogins.getSelectedItemPosition() - 1 >= mHTTPPastLogins.size()) {
								TextView txtUserName = (TextView)mLoginDialog.findViewById(R.id.txtUserName);
								TextView txtPassword = (TextView)mLoginDialog.findViewById(R.id.txtPassword);
								mRemoteNetwork.httpSetLoginDetails(txtUserName.getText().toString(), 
										txtPassword.getText().toString());
								mRemoteNetwork.setLastEnteredLogin("", 
										txtUserName.getText().toString(), txtPassword.getText().toString());
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										// For HTTP, the saved default is built from the typed
										// fields with an empty domain, not read back from the
										// remote service.
										NAPPreferences.setHTTPDefaultLogin(mContext, RemoteNetworkUtils.addLoginDetailsForPlaylist(
												new NtlmPasswordAuthentication("", txtUserName.getText().toString(), txtPassword.getText().toString())));
									}
								}
							} else {
								// use the selected login from the list.
								NtlmPasswordAuthentication newLogin = mHTTPPastLogins.get(cmbPastLogins.getSelectedItemPosition() - 1);
								mRemoteNetwork.httpSetLoginDetailsUsingPastLogin(newLogin);
								
								CheckBox defaultLogin = (CheckBox)mLoginDialog.findViewById(R.id.chkUseAsDefaultLogin);
								if (defaultLogin != null) {
									if (defaultLogin.isChecked()) {										
										NAPPreferences.setHTTPDefaultLogin(mContext, RemoteNetworkUtils.addLoginDetailsForPlaylist(newLogin));
									}
								}
							}
						}
						
						// The dialog is cancelled only after every step above has succeeded. If
						// any step throws, the error is shown and the dialog stays open.
						mLoginDialog.cancel();
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - OK");
					}
				}
			});
			
			btnLoginCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View pView) {
					try {
						// The cancel listener may already have set mLoginDialog to null, so it is
						// checked before use.
						if (mLoginDialog != null) {
							mLoginDialog.cancel();
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - Cancel");
					}
				}
			});
			
			chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					try {
						// This guard matters because setChecked(false) below can fire the listener
						// while mLoginDialog is null or still points at a previous dialog.
						if (mLoginDialog != null) {
							EditText txtPassword = (EditText)mLoginDialog.findViewById(R.id.txtPassword);
							if (isChecked) {
								// A null transformation method shows the password as plain text.
								// Unchecking restores the masking.
								txtPassword.setTransformationMethod(null);
							} else {
								txtPassword.setTransformationMethod(new PasswordTransformationMethod());
							}
						}
					} catch (Exception ex) {
						showErrorDialog(ex, "Login - Show Password");
					}
				}
			});
			
			// Password masking starts off every time the dialog opens.
			chkShowPassword.setChecked(false);
			
			if (mRequestLoginMode == 0) {
				mLANPastLogins = mRemoteNetwork.lanGetPastLoginList();
				if (mLANPastLogins != null) {
					String defLogin = NAPPreferences.getLANDefaultLogin(mContext);
					NtlmPasswordAuthentication defaultLogin = null;
					if (defLogin != "") {
						if (mRemoteNetwork != null) {
							defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
						}
					}
					
					// The array has one extra slot because index 0 is the "NONE" entry that keeps
					// typed input in use.
					String[] arrNames = new String[mLANPastLogins.size() + 1];
					arrNames[0] = "NONE";
					for (int i = 0; i < mLANPastLogins.size(); i++) {
						if (defaultLogin != null && defaultLogin.getDomain().equals(mLANPastLogins.get(i).getDomain()) &&
							defaultLogin.getUsername().equals(mLANPastLogins.get(i).getUsername()) &&
							defaultLogin.getPassword().equals(mLANPastLogins.get(i).getPassword())) {
							arrNames[i + 1] = mLANPastLogins.get(i).getUsername() + " (Default)";
						} else {
							arrNames[i + 1] = mLANPastLogins.get(i).getUsername();
						}
					}
					
					// The labels of the first two LAN past logins are replaced by "Anonymous" and
					// "Guest". The entries in the list must keep that order for the labels to
					// match the logins chosen.
					if (arrNames.length >= 2)
						arrNames[1] = "Anonymous";
					
					if (arrNames.length >= 3)
						arrNames[2] = "Guest";
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
							android.R.layout.simple_spinner_item, arrNames); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					cmbPastLogins.setAdapter(adapter);
				}
				
				TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
				if (txtDomain != null) {
					txtDomain.setVisibility(View.VISIBLE);
				}
			} else if (mRequestLoginMode == 1) {
				mFTPPastLogins = mRemoteNetwork.ftpGetPastLoginList();
				if (mFTPPastLogins != null) {
					String defLogin = NAPPreferences.getFTPDefaultLogin(mContext);
					NtlmPasswordAuthentication defaultLogin = null;
					if (defLogin != "") {
						if (mRemoteNetwork != null) {
							defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
						}
					}
					
					String[] arrNames = new String[mFTPPastLogins.size() + 1];
					arrNames[0] = "NONE";
					for (int i = 0; i < mFTPPastLogins.size(); i++) {
						// FTP matches the default login on user name and password only; the domain
						// is not compared.
						if (defaultLogin != null && defaultLogin.getUsername().equals(mFTPPastLogins.get(i).getUsername()) && 
							defaultLogin.getPassword().equals(mFTPPastLogins.get(i).getPassword())) {
							arrNames[i + 1] = mFTPPastLogins.get(i).getUsername() + " (Default)";
						} else {
							arrNames[i + 1] = mFTPPastLogins.get(i).getUsername();
						}
					}
					
					// Only the first FTP past login is relabelled, as "Anonymous".
					if (arrNames.length >= 2)
						arrNames[1] = "Anonymous";
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
							android.R.layout.simple_spinner_item, arrNames); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					cmbPastLogins.setAdapter(adapter);
				}
				
				TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
				if (txtDomain != null) {
					// FTP and HTTP logins have no domain, so the domain field is hidden.
					txtDomain.setVisibility(View.GONE);
				}
			} else {
				// HTTP past logins come from preferences, while the LAN and FTP lists come from
				// the remote network service.
				mHTTPPastLogins = NAPPreferences.getHTTPPastLogins(mContext, true);
				if (mHTTPPastLogins != null) {
					String defLogin = NAPPreferences.getHTTPDefaultLogin(mContext);
					NtlmPasswordAuthentication defaultLogin = null;
					if (defLogin != "") {
						defaultLogin = RemoteNetworkUtils.readLoginDetailsStreaming(defLogin);
					}
					
					// No HTTP entries are relabelled, unlike LAN and FTP.
					String[] arrNames = new String[mHTTPPastLogins.size() + 1];
					arrNames[0] = "NONE";
					for (int i = 0; i < mHTTPPastLogins.size(); i++) {
						if (defaultLogin != null && defaultLogin.getDomain().equals(mHTTPPastLogins.get(i).getDomain()) &&
							defaultLogin.getUsername().equals(mHTTPPastLogins.get(i).getUsername()) &&
							defaultLogin.getPassword().equals(mHTTPPastLogins.get(i).getPassword())) {
							arrNames[i + 1] = mHTTPPastLogins.get(i).getUsername() + " (Default)";
						} else {
							arrNames[i + 1] = mHTTPPastLogins.get(i).getUsername();
						}
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
							android.R.layout.simple_spinner_item, arrNames); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
					cmbPastLogins.setAdapter(adapter);
				}
				
				TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
				if (txtDomain != null) {
					txtDomain.setVisibility(View.GONE);
				}				
			}
			
			// Fields are filled from the last entered login, whatever mode it was entered in.
			if (mRemoteNetwork != null) {
				NtlmPasswordAuthentication lastLogin = mRemoteNetwork.getLastEnteredLogin();
				if (lastLogin != null) {
					// populate login fields.
					TextView txtDomain = (TextView)loginLayout.findViewById(R.id.txtDomain);
					if (txtDomain != null) {
						txtDomain.setText(lastLogin.getDomain());
					}
					
					TextView txtUserName = (TextView)loginLayout.findViewById(R.id.txtUserName);
					if (txtUserName != null) {
						txtUserName.setText(lastLogin.getUsername());
					}

					TextView txtPassword = (TextView)loginLayout.findViewById(R.id.txtPassword);
					if (txtPassword != null) {
						txtPassword.setText(lastLogin.getPassword());
					}
				}
			}
			
			// "Use as default" starts unchecked each time, so a default login is saved only when
			// the user ticks it for this login.
			CheckBox defaultLogin = (CheckBox)loginLayout.findViewById(R.id.chkUseAsDefaultLogin);
			if (defaultLogin != null) {
				defaultLogin.setChecked(false);
			}
			
			// create alert.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);		
			alertBuilder.setView(loginLayout);
			mLoginDialog = alertBuilder.create();

			// Key presses on the dialog go to the player control key listener.
			mLoginDialog.setOnKeyListener(new PlayerControlKeyListener(mLoginDialog));
			
			if (mRequestLoginMode == 1) {
				mLoginDialog.setTitle("Enter FTP Login Details");
			} else if (mRequestLoginMode == 2) {
				mLoginDialog.setTitle("Enter HTTP Login Details");
			} else if (mRequestLoginMode == 0) {
				mLoginDialog.setTitle("Enter LAN Login Details");
			} else {
				mLoginDialog.setTitle("Enter Login Details");
			}
			mLoginDialog.setCancelable(true);
			// Every cancel, including the one done by the OK handler, clears the field, so a later
			// showLoginDialog builds a new dialog.
			mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					mLoginDialog = null;							
				}
			});
			
			// Every mode except LAN, including HTTP, uses the FTP icon.
			if (mRequestLoginMode == 0) {
				mLoginDialog.setIcon(SkinManager.getLANMode());
			} else {
				mLoginDialog.setIcon(SkinManager.getFTPMode());
			}
			
			mLoginDialog.show();
		} catch (Exception ex) {
			showErrorDialog(ex, "Login Dialog");
		} finally {
			mActivityLock.unlock();
		}
	}

	/**
	 * Fills the address box suggestions: a clear entry, then the last address for the current
	 * mode, then the saved server profiles that match the current mode. Failures are only logged.
	 */
	public void populateAddressSuggestions() {
		try {
			if (ServerProfileManager.isLoaded() == false) {
				ServerProfileManager.load();
			}
	
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			List<String> lstAddressSuggestions = new LinkedList<String>();
			
			// This entry is always added first, so the list is never empty.
			lstAddressSuggestions.add("[Clear Text]");
			
			// first add the last used address to the suggestions.	
			if (mFTPNetworkMode == true && NAPPreferences.getFTPLastAddress(mContext) != "") {
				lstAddressSuggestions.add(NAPPreferences.getFTPLastAddress(mContext));
			} else if (mFTPNetworkMode == false && NAPPreferences.getLANLastAddress(mContext) != "") {
				lstAddressSuggestions.add(NAPPreferences.getLANLastAddress(mContext));
			}
			
			for (int i = 0; i < arrProfiles.length; i++) {
				if (arrProfiles[i].mFTPMode == true && mFTPNetworkMode == true) {
					// A port is appended only when the address has no ':' and the port is not 21.
					// Example: "host" with port 2121 gives "host:2121", and "host" with port 21
					// stays "host".
					if (arrProfiles[i].mAddress.contains(":") == false && arrProfiles[i].mPortNumber != 21) {
						lstAddressSuggestions.add(arrProfiles[i].mAddress + ":" + arrProfiles[i].mPortNumber);
					} else {
						lstAddressSuggestions.add(arrProfiles[i].mAddress);
					}
				} else if (arrProfiles[i].mFTPMode == false && mFTPNetworkMode == false) {
					lstAddressSuggestions.add(arrProfiles[i].mAddress);
				}
			}
			
			if (mtxtIPAddress != null && lstAddressSuggestions.size() != 0) {
				SuggestionArrayAdapter adapter = new SuggestionArrayAdapter(this, R.layout.network_address_suggestions, R.id.txtName, lstAddressSuggestions.toArray(new String[lstAddressSuggestions.size()]));
		    	mtxtIPAddress.setAdapter(adapter);
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "\nSource: populateAddressSuggestions");
		}
	}
	
	/**
	 * Fills the playlist filter suggestions: a clear entry, then the saved past filters with null
	 * entries skipped. Failures are only logged.
	 */
	public void populatePlaylistSuggestions() {
		try {
			List<String> lstSuggestions = new LinkedList<String>();
			
			lstSuggestions.add("[Clear Text]");

			String[] arrLastFilters = NAPPreferences.getLastPlaylistFilters(mContext);
			if (arrLastFilters != null) {
				for (int i = 0; i < arrLastFilters.length; i++) {
					if (arrLastFilters[i] != null) {
						lstSuggestions.add(arrLastFilters[i]);
					}
				}
			}
			
			if (mtxtFilterPlaylist != null && lstSuggestions.size() != 0) {
				SuggestionArrayAdapter adapter = new SuggestionArrayAdapter(this, R.layout.network_address_suggestions, R.id.txtName, lstSuggestions.toArray(new String[lstSuggestions.size()]));
		    	mtxtFilterPlaylist.setAdapter(adapter);
			}
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + "\nSource: populatePlaylistSuggestions");
		}
	}
}
