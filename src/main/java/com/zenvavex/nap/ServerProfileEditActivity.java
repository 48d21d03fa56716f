/*
 * Lets the user add a new network favourite or edit an existing one, chosen by the MODE and
 * SERVER_PROFILE_SELECTED_FOR_CONNECT intent extras. onCreate reads those extras, applies the
 * orientation preference, wires the checkbox and OK listeners, then calls populateCurrentProfile
 * to fill the form from ServerProfileManager or with defaults. OK runs saveOptions, which adds or
 * updates through ServerProfileManager, saves, and finishes with RESULT_OK; Back asks for
 * confirmation and finishes with RESULT_CANCELED. Key events go to a PlayerControlKeyProcessor
 * first and reach the framework only when it does not consume them. Each handler catches its own
 * exceptions and reports them through the dialog manager instead of letting them propagate.
 */
package com.zenvavex.nap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class ServerProfileEditActivity extends ActionBarActivity {

	/**
	 * True only while onDestroy runs; it is passed to every showErrorDialog call so the dialog
	 * manager knows whether the activity is being torn down.
	 */
	private boolean mDestroyingSelf = false;
	private DialogManagerGeneral mDialogManager = null;
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;

	public static final String MODE = "MODE";

	public static final int MODE_EDIT = 1;
	public static final int MODE_ADD = 2;

	/**
	 * Starts as MODE_ADD; onCreate also forces any unrecognised MODE extra back to MODE_ADD.
	 */
	private int mCurrentMode = MODE_ADD;
	/**
	 * -1 means no profile is selected; the edit paths in saveOptions and the menu handlers check
	 * it before using the index.
	 */
	private int mSelectedProfile = -1;

	/**
	 * Id of the Reset menu item, which is added only when an existing profile is being edited.
	 */
	private static final int MENU_RESET = Menu.FIRST;

	@Override
	public void onDestroy() {
		try {
			// Set before super.onDestroy so errors raised during teardown are reported with the
			// flag on; the finally block clears it again.
			mDestroyingSelf = true;
			super.onDestroy();
			mPlayerControls = null;
			mDialogManager.uninitialize();
			mDialogManager = null;
			mContext = null;
		} catch (Exception ex) {
			if (ex.getMessage() != null) {
				Log.e("NAP", ex.getMessage()
						+ " Source: ServerProfileEdit Activity - onDestroy");
			}
		} finally {
			mDestroyingSelf = false;
		}
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			mDestroyingSelf = false;
			mContext = this;
			mPlayerControls = new PlayerControlKeyProcessor();

			mDialogManager = new DialogManagerGeneral();
			mDialogManager.initialize(mContext);

			try {
				int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

				// Both the intent and its extras are null-checked; without an INITIAL_ORIENTATION
				// extra the sensor-driven orientation is kept.
				if (getIntent() != null && getIntent().getExtras() != null) {
					if (getIntent().getExtras().containsKey(
							"INITIAL_ORIENTATION")) {
						initialOrientation = getIntent().getExtras().getInt(
								"INITIAL_ORIENTATION",
								ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}

				int orientationMode = NAPPreferences.getOrientationMode(this);

				// 3: landscape, 2: portrait, 1: keep the initial orientation
				if (orientationMode == 3) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (orientationMode == 2) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientationMode == 1) {
					this.setRequestedOrientation(initialOrientation);
				} else {
					// Any other preference value, for example 0 or 4, falls back to sensor-driven
					// orientation.
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

			} catch (Exception ex) {
				// An orientation failure is reported but does not stop the rest of onCreate,
				// because this inner catch swallows it.
				if (mDialogManager != null) {
					mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
							"Server Profile Edit Activity - Set Orientation");
				}
			}

			Bundle startingBundle = null;

			Intent startingIntent = getIntent();
			if (startingIntent != null) {
				startingBundle = startingIntent.getExtras();
			}

			if (startingBundle != null && startingBundle.containsKey(MODE)) {
				mCurrentMode = startingBundle.getInt(MODE);

				// For example a MODE extra of 5 is treated as MODE_ADD.
				if ((mCurrentMode != MODE_EDIT) && (mCurrentMode != MODE_ADD)) {
					mCurrentMode = MODE_ADD;
				}
			}

			if (startingBundle != null
					&& startingBundle
							.containsKey("SERVER_PROFILE_SELECTED_FOR_CONNECT")) {
				mSelectedProfile = startingBundle
						.getInt("SERVER_PROFILE_SELECTED_FOR_CONNECT");
			}

			// Only reports the problem; creation carries on, populateCurrentProfile then shows a
			// blank form, and saveOptions skips the update but still saves and finishes.
			if (mCurrentMode == MODE_EDIT && mSelectedProfile == -1) {
				if (mDialogManager != null) {
					mDialogManager.showErrorDialog(this, mDestroyingSelf,
							"No Server Profile Selected.", "onCreate");
				}
			}

			// The profile list must be loaded before populateCurrentProfile asks for a profile by
			// index.
			if (!ServerProfileManager.isLoaded()) {
				ServerProfileManager.load();
			}

			if (mCurrentMode == MODE_EDIT) {
				setTitle("Edit Network Favourite");
			} else {
				setTitle("Add Network Favourite");
			}

			// Must come before every findViewById call below, which would otherwise find no views.
			setContentView(R.layout.server_profiles);

			ScrollView llBackground = (ScrollView) findViewById(R.id.scrollbar);
			if (llBackground != null) {
				llBackground.setBackgroundDrawable(SkinManager
						.getAllOtherBackgrounds());
			}

			CheckBox chkProfileShowPassword = (CheckBox) findViewById(R.id.chkProfileShowPassword);

			CheckBox chkFTP = (CheckBox) findViewById(R.id.chkFTPMode);

			chkProfileShowPassword
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							try {
								EditText txtPassword = (EditText) findViewById(R.id.txtProfilePassword);
								// A null transformation shows the password as plain text;
								// unchecking restores the masking transformation.
								if (isChecked) {
									txtPassword
											.setTransformationMethod(null);
								} else {
									txtPassword
											.setTransformationMethod(new PasswordTransformationMethod());
								}
							} catch (Exception ex) {
								if (mDialogManager != null) {
									mDialogManager.showErrorDialog(mContext,
											mDestroyingSelf, ex,
											"ServerProfileEdit Activity - onCheckedChanged");
								}
							}
						}
					});

			chkFTP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					try {
						TextView txtRemoteDir = (TextView) findViewById(R.id.txtProfileRemoteDirectory);
						TextView txtPortNumber = (TextView) findViewById(R.id.txtProfilePortNumber);
						TextView txtDomain = (TextView) findViewById(R.id.txtProfileDomain);
						CheckBox chkFTPPassive = (CheckBox) findViewById(R.id.chkFTPPassive);

						// FTP mode shows remote directory, port and passive option and hides the
						// domain; populateCurrentProfile applies the same visibility rules, so
						// both places must change together.
						if (isChecked) {
							txtRemoteDir.setVisibility(View.VISIBLE);
							txtPortNumber.setVisibility(View.VISIBLE);
							txtDomain.setVisibility(View.GONE);
							chkFTPPassive.setVisibility(View.VISIBLE);
						} else {
							txtRemoteDir.setVisibility(View.GONE);
							txtPortNumber.setVisibility(View.GONE);
							txtDomain.setVisibility(View.VISIBLE);
							chkFTPPassive.setVisibility(View.GONE);
						}
					} catch (Exception ex) {
						if (mDialogManager != null) {
							mDialogManager
									.showErrorDialog(mContext, mDestroyingSelf,
											ex,
											"ServerProfileEdit Activity - FTP Mode");
						}
					}
				}
			});

			Button btnOK = (Button) findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View pView) {
					try {
						saveOptions();
					} catch (Exception ex) {
						if (mDialogManager != null) {
							mDialogManager.showErrorDialog(mContext,
									mDestroyingSelf, ex,
									"ServerProfileEdit Activity - OK");
						}
					}
				}
			});

			// Runs after the listeners are attached, so setting the FTP checkbox here fires its
			// listener when the checked state actually changes.
			populateCurrentProfile();

			SkinManager.setActivityTitleBar(this);

		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - onCreate");
			}
		}
	}

	private void populateCurrentProfile() {

		try {
			EditText txtName = (EditText) findViewById(R.id.txtProfileServerName);
			EditText txtAddress = (EditText) findViewById(R.id.txtProfileAddress);
			EditText txtDomain = (EditText) findViewById(R.id.txtProfileDomain);
			EditText txtUserName = (EditText) findViewById(R.id.txtProfileUserName);
			EditText txtPassword = (EditText) findViewById(R.id.txtProfilePassword);
			CheckBox chkFTP = (CheckBox) findViewById(R.id.chkFTPMode);
			TextView txtRemoteDir = (TextView) findViewById(R.id.txtProfileRemoteDirectory);
			TextView txtPortNumber = (TextView) findViewById(R.id.txtProfilePortNumber);
			CheckBox chkFTPPassive = (CheckBox) findViewById(R.id.chkFTPPassive);

			// Add mode, or edit mode with no selection, gets a blank form with port 21, passive
			// checked and the FTP-only fields hidden.
			if ((mCurrentMode != MODE_EDIT) || (mSelectedProfile == -1)) {
				txtName.setText("");
				txtAddress.setText("");
				txtDomain.setText("");
				txtUserName.setText("");
				txtPassword.setText("");
				chkFTP.setChecked(false);
				txtRemoteDir.setText("");
				txtPortNumber.setText("21");
				chkFTPPassive.setChecked(true);
				txtPortNumber.setVisibility(View.GONE);
				txtRemoteDir.setVisibility(View.GONE);
				txtDomain.setVisibility(View.VISIBLE);
				chkFTPPassive.setVisibility(View.GONE);
			} else {
				ServerProfile serverProfile = ServerProfileManager
						.getProfile(mSelectedProfile);
				// A null profile leaves the form as laid out and reports an error instead of
				// filling fields.
				if (serverProfile == null) {
					mDialogManager.showErrorDialog(this, mDestroyingSelf,
							"Invalid Server Profile.", "onCreate");
					return;
				}

				txtName.setText(serverProfile.mServerName);
				txtAddress.setText(serverProfile.mAddress);
				txtDomain.setText(serverProfile.mDomain);
				txtUserName.setText(serverProfile.mUserName);
				txtPassword.setText(serverProfile.getPassword());
				chkFTP.setChecked(serverProfile.mFTPMode);
				// The stored integer port is shown as decimal text so saveOptions can parse it
				// back.
				txtPortNumber.setText(Integer.toString(serverProfile.mPortNumber));
				txtRemoteDir.setText(serverProfile.mRemoteDirectory);
				chkFTPPassive.setChecked(serverProfile.mPassive);

				if (serverProfile.mFTPMode) {
					txtPortNumber.setVisibility(View.VISIBLE);
					txtRemoteDir.setVisibility(View.VISIBLE);
					txtDomain.setVisibility(View.GONE);
					chkFTPPassive.setVisibility(View.VISIBLE);
				} else {
					txtPortNumber.setVisibility(View.GONE);
					txtRemoteDir.setVisibility(View.GONE);
					txtDomain.setVisibility(View.VISIBLE);
					chkFTPPassive.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - populateCurrentProfile");
			}
		}
	}

	private void saveOptions() {
		try {
			TextView txtName = (TextView) findViewById(R.id.txtProfileServerName);
			TextView txtAddress = (TextView) findViewById(R.id.txtProfileAddress);
			TextView txtDomain = (TextView) findViewById(R.id.txtProfileDomain);
			TextView txtUserName = (TextView) findViewById(R.id.txtProfileUserName);
			TextView txtPassword = (TextView) findViewById(R.id.txtProfilePassword);
			CheckBox chkFTP = (CheckBox) findViewById(R.id.chkFTPMode);
			TextView txtRemoteDir = (TextView) findViewById(R.id.txtProfileRemoteDirectory);
			TextView txtPortNumber = (TextView) findViewById(R.id.txtProfilePortNumber);
			CheckBox chkFTPPassive = (CheckBox) findViewById(R.id.chkFTPPassive);

			if (mCurrentMode == MODE_ADD) {
				// Text that does not parse, for example "" or "abc", leaves the port at 21; a
				// parsed negative such as "-5" is passed on unchanged.
				int portNumber = 21;

				try {
					portNumber = Integer.parseInt(txtPortNumber.getText()
							.toString());
				} catch (Exception ex) {
				}

				ServerProfileManager.addProfile(txtName.getText().toString(),
						txtAddress.getText().toString(), txtDomain.getText()
								.toString(), txtUserName.getText().toString(),
						txtPassword.getText().toString(), chkFTP.isChecked(),
						portNumber, txtRemoteDir.getText().toString(),
						chkFTPPassive.isChecked());
			} else if ((mCurrentMode == MODE_EDIT) && (mSelectedProfile != -1)) {

				// Same fallback as the add path; ServerProfileList.update additionally replaces a
				// negative port with 21.
				int portNumber = 21;

				try {
					portNumber = Integer.parseInt(txtPortNumber.getText()
							.toString());
				} catch (Exception ex) {
				}

				ServerProfileManager
						.updateProfile(mSelectedProfile, txtName.getText()
								.toString(), txtAddress.getText().toString(),
								txtDomain.getText().toString(), txtUserName
										.getText().toString(), txtPassword
										.getText().toString(), chkFTP
										.isChecked(), portNumber, txtRemoteDir
										.getText().toString(), chkFTPPassive
										.isChecked());
			}

			// Saving happens in every mode, including edit mode with no selection where nothing
			// was changed, and RESULT_OK tells the caller to refresh.
			ServerProfileManager.save();
			setResult(RESULT_OK);
			finish();
		} catch (Exception ex) {
			// On failure the activity stays open with the entered values, so the user can correct
			// them and press OK again.
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - saveOptions");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean returnValue = false;

		try {
			returnValue = super.onCreateOptionsMenu(menu);

			// Reset is offered only when editing an existing profile, since add mode has no stored
			// values to go back to.
			if (mCurrentMode == MODE_EDIT && mSelectedProfile != -1) {
				menu.add(0, MENU_RESET, 0, R.string.reset);
			}

			// Forced to true so the menu is shown regardless of what the superclass returned.
			returnValue = true;
		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - onCreateOptionsMenu");
			}
		}

		return returnValue;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		try {
			switch (item.getItemId()) {
			case MENU_RESET:
				if (mCurrentMode == MODE_EDIT && mSelectedProfile != -1) {
					// Reloads the stored profile into the form, discarding any unsaved edits.
					populateCurrentProfile();
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - onOptionsItemSelected");
			}
		}

		return handled;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnVal = false;
		try {
			// Player controls get the first chance at every key event; the framework sees it only
			// when they report it unhandled.
			returnVal = mPlayerControls.dispatchKeyEvent(this, event);

			if (!returnVal) {
				returnVal = super.dispatchKeyEvent(event);
			}
		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - dispatchKeyEvent");
			}
		}
		return returnVal;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = false;
		try {

			// Back is consumed here and never reaches super, so the screen closes only through the
			// Yes button of the confirmation dialog.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				showConfirmExitDialog();
				returnVal = true;
			} else {
				returnVal = mPlayerControls.onKeyDown(this, keyCode, event);
				if (!returnVal) {
					returnVal = super.onKeyDown(keyCode, event);
				}
			}
		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - onKeyDown");
			}
			// After an exception the key is reported as unhandled.
			returnVal = false;
		}
		return returnVal;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnVal = false;
		try {
			returnVal = mPlayerControls.onKeyUp(this, keyCode, event);
			if (!returnVal) {
				returnVal = super.onKeyUp(keyCode, event);
			}
		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - onKeyUp");
			}
			returnVal = false;
		}
		return returnVal;
	}

	public void showConfirmExitDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Exit?");
			builder.setMessage("Exit without saving?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The result is set before finish so the caller sees a cancellation
							// and knows nothing was saved.
							setResult(RESULT_CANCELED);
							finish();
							dialog.cancel();
						}
					});

			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog confirmExit = builder.create();
			confirmExit.setOnKeyListener(new PlayerControlKeyListener(
					confirmExit));
			confirmExit.show();

		} catch (Exception ex) {
			if (mDialogManager != null) {
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
						"ServerProfileEdit Activity - showConfirmExitDialog");
			}
		}
	}

}
