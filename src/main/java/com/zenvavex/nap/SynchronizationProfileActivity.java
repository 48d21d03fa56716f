/*
 * Lists the stored sync profiles under a fixed "Add New Sync Folder" row and lets the user add,
 * view, edit, enable, disable, remove, run or inspect them. populateSyncProfiles reads the
 * profiles from SynchronizeDatabase, builds the row labels and stores the profile array in the
 * static SynchronizationProfilesArrayAdapter.mArrProfiles. List row k maps to array index k - 1
 * throughout. A long press records the row in the static mSelectedPosition, which the context
 * menu, its item handler and the status dialog all read afterwards. Run, stop, schedule and
 * deschedule requests go to the SynchronizationManager service as intents with action strings, and
 * each handler routes its exceptions to DialogManagerGeneral.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

/**
 * Key events go to PlayerControlKeyProcessor before the base activity, except Back, which ends the
 * activity with RESULT_OK.
 */
public class SynchronizationProfileActivity extends ActionBarActivity
{
	// Intent Keys and Constants
	public static final String SELECTED_PROFILE = "SYNC_PROFILE_SELECTED";

	/**
	 * Context menu item IDs. They reuse the values of the options menu IDs below without clashing,
	 * because each menu is handled by its own callback.
	 */
	private static final int CONTEXT_MENU_EDIT = 1;
	private static final int CONTEXT_MENU_REMOVE = 2;
	private static final int CONTEXT_MENU_EXIT = 3;
	private static final int CONTEXT_MENU_RUN = 4;
	private static final int CONTEXT_MENU_STATUS = 5;
	private static final int CONTEXT_MENU_DISABLE = 6;
	private static final int CONTEXT_MENU_ENABLE = 7;

	/**
	 * Options menu item IDs, checked only in onOptionsItemSelected.
	 */
	private static final int MENU_RUN_ALL = 1;
	private static final int MENU_STOP_RUNNING = 2;
	private static final int MENU_REGISTER_RUN_TIME = 3;

	/**
	 * Request code for both the add screen and the edit screen; onActivityResult reloads the list
	 * whatever code or result comes back.
	 */
	private static final int ACTIVITY_PROFILE_EDIT_ADD = 1;

	/**
	 * True only while onDestroy runs, and passed to every showErrorDialog call.
	 */
	private boolean mDestroyingSelf = false;

	private DialogManagerGeneral mDialogManager = null;
	/**
	 * Receives key events ahead of the activity; created in onCreate and cleared in onDestroy.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext = null;
	/**
	 * Views inside the currently open status dialog. Set by showStatusDialog, read by its Refresh
	 * button and cleared when the dialog is cancelled.
	 */
	private TextView mtxtLastRun = null;
	private LinearLayout mllStatus = null;
	/**
	 * Orientation handed in by the caller and passed on to the view and edit screens. onCreate
	 * replaces this default with SCREEN_ORIENTATION_SENSOR before it reads the intent extra.
	 */
	private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	@Override
	public void onDestroy()
	{
		try
		{
			// Set before super.onDestroy so that errors raised during teardown carry the
			// destroying flag; the finally block clears it again.
			mDestroyingSelf = true;
			super.onDestroy();

			this.mPlayerControls = null;
			// Released before the reference is dropped. An exception here skips the remaining
			// nulls, and it is logged only when its message is non-null.
			this.mDialogManager.uninitialize();
			this.mDialogManager = null;
			this.mContext = null;
			// Clears the static profile cache so the adapter keeps no profiles from this instance.
			SynchronizationProfilesArrayAdapter.mArrProfiles = null;
			this.mtxtLastRun = null;
			this.mllStatus = null;
		}
		catch (final Exception ex)
		{
			if (ex.getMessage() != null)
				Log.e("NAP", ex.getMessage()
						+ " Source: SynchronizationProfile Activity - onDestroy");
		}
		finally
		{
			mDestroyingSelf = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			mDestroyingSelf = false;

			mContext = this;
			mPlayerControls = new PlayerControlKeyProcessor();

			mDialogManager = new DialogManagerGeneral();
			mDialogManager.initialize(mContext);
			// Resets the shared selection so that no context menu or status dialog acts on a row
			// picked in an earlier instance.
			SynchronizationProfilesArrayAdapter.mSelectedPosition = -1;

			this.setTitle(R.string.sync_profile_name);

			try
			{
				// Set the Orientation Mode
				this.mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				// Example: a caller that passes a landscape INITIAL_ORIENTATION with preference
				// mode 1 gets landscape; with no extra, mode 1 falls back to sensor.
				if (this.getIntent() != null && this.getIntent().getExtras() != null
						&& this.getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
				{
					this.mInitialOrientation = this.getIntent().getExtras().getInt(
							"INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

				switch (NAPPreferences.getOrientationMode(this))
				{
					case 2: // Force portrait
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case 3: // Force landscape
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case 1: // Keep the caller's orientation
						this.setRequestedOrientation(this.mInitialOrientation);
						break;
					default:
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						break;
				}
			}
			catch (final Exception ex)
			{
				if (mDialogManager != null)
					mDialogManager
							.showErrorDialog(this, mDestroyingSelf, ex,
									"Synchronization Profile Activity - Set Orientation");
			}

			setContentView(R.layout.sync_profiles_list);

			final LinearLayout llBackground = (LinearLayout)findViewById(R.id.llSync);
			if (llBackground != null)
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());

			// Loads the rows; if the database returns null, the list is left without an adapter.
			this.populateSyncProfiles();

			final ListView lstSyncProfiles = (ListView)findViewById(R.id.lstSyncProfiles);
			// Long presses on rows open the menu built in onCreateContextMenu.
			registerForContextMenu(lstSyncProfiles);

			lstSyncProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition,
						long pID)
				{
					try
					{
						if (mContext != null)
						{
							pView.performHapticFeedback(3);

							// Row 0 is the add row, so row k opens profile k - 1; for example, row
							// 3 opens the profile at index 2. The view screen is started without a
							// result, so returning from it does not reload the list.
							if (pPosition > 0)
							{
								final Intent newIntent = new Intent(mContext,
										SynchronizationProfileViewActivity.class);
								newIntent.putExtra(SynchronizationProfileActivity.SELECTED_PROFILE,
										pPosition - 1);
								newIntent.putExtra("INITIAL_ORIENTATION",
										SynchronizationProfileActivity.this.mInitialOrientation);
								startActivity(newIntent);
							}
							else if (pPosition == 0)
							{
								final Intent newIntent = new Intent(mContext,
										SynchronizationProfileEditActivity.class);
								newIntent.putExtra("MODE", 2); // Add
								newIntent.putExtra("INITIAL_ORIENTATION",
										SynchronizationProfileActivity.this.mInitialOrientation);
								// Started for a result so that onActivityResult reloads the list
								// and shows the new profile.
								startActivityForResult(newIntent, ACTIVITY_PROFILE_EDIT_ADD);
							}
						}
					}
					catch (final Exception ex)
					{
						if (mDialogManager != null)
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
									"Profile List - onItemClick");
					}
				}

			});
			lstSyncProfiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> pAdapterView, View pView,
						int pPosition, long pID)
				{
					boolean blnHandled = false;
					try
					{
						// Stored in the static field because the context menu callbacks receive no
						// position of their own.
						SynchronizationProfilesArrayAdapter.mSelectedPosition = pPosition;
						blnHandled = false;
					}
					catch (final Exception ex)
					{
						if (mDialogManager != null)
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
									"Profile List - onItemLongClick");
					}

					// Returning false lets the list go on to open the context menu; returning true
					// would suppress it.
					return blnHandled;
				}

			});

			// Show the first run dialog if needed
			if (NAPPreferences.getShowSyncFirstRunMessage(mContext) == false)
			{
				// The flag is stored as true before the dialog is shown, so the introduction
				// appears only on the first visit.
				NAPPreferences.setShowSyncFirstRunMessage(mContext, true);

				mDialogManager
						.showDialog(
								mContext,
								mDestroyingSelf,
								"Sync Network Audio Folders can automatically keep your Android device up to date with "
										+ "compatible audio files in remote directories. These files can be downloaded to a local "
										+ "directory or simply added to the current playlist in NAP. It can be scheduled to run at "
										+ "repeating intervals at any time and day of the week.",
								"Sync Audio Folders");
			}

			// Loads the skin on demand so the title bar styling below has data to apply.
			if (SkinManager.isLoaded() == false)
				SkinManager.load(mContext);
			SkinManager.setActivityTitleBar(this);
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onCreate");
		}
	}

	private void populateSyncProfiles()
	{
		try
		{
			// Opened and closed around the single read; the list works only from the returned
			// array afterwards.
			final SynchronizeDatabase syncDB = new SynchronizeDatabase(this);
			syncDB.open();
			final SyncProfile[] arrProfiles = syncDB.GetProfiles();
			syncDB.close();

			if (arrProfiles != null)
			{
				int arrayIndex = 0;
				// One extra slot holds the fixed add row. Example: profiles Music (enabled) and
				// Talk (disabled) give three labels: Add New Sync Folder, Music and (Disabled)
				// Talk.
				final String[] arrProfileNames = new String[arrProfiles.length + 1];
				arrProfileNames[arrayIndex] = "Add New Sync Folder";
				arrayIndex++;

				for (int i = 0; i < arrProfiles.length; i++)
				{
					arrProfileNames[arrayIndex] = arrProfiles[i].mSyncName;

					if (arrProfiles[i].mSyncEnabled == false)
						arrProfileNames[arrayIndex] = "(Disabled) " + arrProfileNames[arrayIndex];

					arrayIndex++;
				}
				final SynchronizationProfilesArrayAdapter mArrayAdapter = new SynchronizationProfilesArrayAdapter(
						mContext, R.layout.sync_profiles_item, R.id.txtName, arrProfileNames);
				// Publishes the array that the context menu and its handlers index with
				// mSelectedPosition - 1. It is replaced on every reload, so the indexes follow the
				// current database order.
				SynchronizationProfilesArrayAdapter.mArrProfiles = arrProfiles;
				ServerProfilesArrayAdapter.mSelectedPosition = -1;

				final ListView lstSyncrofiles = (ListView)findViewById(R.id.lstSyncProfiles);
				lstSyncrofiles.setAdapter(mArrayAdapter);
			}
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"ServerProfileProfile Activity - populateServerProfiles");
		}
	}

	private void saveOptions()
	{
		try
		{
			// Return a result and close
			setResult(Activity.RESULT_OK);
			finish();
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - saveOptions");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		try
		{
			super.onActivityResult(requestCode, resultCode, intent);
			// Reloads after any child activity returns, whether or not it saved, so adds and edits
			// show up.
			populateSyncProfiles();
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onActivityResult");
		}
	}

	// User Actions and Events

	// Menu Handlers
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean blnHandled = false;
		try
		{
			super.onCreateOptionsMenu(menu);

			// Three fixed entries; each one is handled in onOptionsItemSelected by sending an
			// action to SynchronizationManager.
			menu.add(0, MENU_RUN_ALL, 0, R.string.run_all);
			menu.add(0, MENU_STOP_RUNNING, 0, R.string.stop_running);
			menu.add(0, MENU_REGISTER_RUN_TIME, 0, R.string.sync_register_run_time);

			blnHandled = true;
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onCreateOptionsMenu");
		}

		return blnHandled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts as true so the three known items report handled; only unknown IDs defer to the
		// base class.
		boolean blnHandled = true;
		try
		{
			switch (item.getItemId())
			{
				case MENU_RUN_ALL:
				{
					if (mContext != null)
					{
						final Intent runIntent = new Intent(mContext, SynchronizationManager.class);
						runIntent.setAction("MESSAGE_SYNC_MANAGER_RUN_SYNCHRONIZATION");
						// Asks the service to run all profiles; the activity neither waits for nor
						// tracks the outcome.
						startService(runIntent);
					}
					break;
				}
				case MENU_STOP_RUNNING:
				{
					if (mContext != null)
					{
						final Intent stopIntent = new Intent(mContext, SynchronizationManager.class);
						stopIntent.setAction("MESSAGE_SYNC_MANAGER_STOP");
						startService(stopIntent);
					}
					break;
				}
				case MENU_REGISTER_RUN_TIME:
				{
					if (mContext != null)
					{
						final Intent stopIntent = new Intent(mContext, SynchronizationManager.class);
						// Asks the service to schedule run times for the sync profiles.
						stopIntent.setAction("MESSAGE_SYNC_MANAGER_SCHEDULE_SYNC_PROFILES");
						startService(stopIntent);
					}
					break;
				}
				default:
				{
					blnHandled = super.onOptionsItemSelected(item);
				}
			}
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onOptionsItemSelected");
		}

		return blnHandled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		try
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			// Cleared so only the items added below appear; when the add row is selected (position
			// 0) or nothing is selected (-1), the menu stays empty.
			menu.clear();

			if (SynchronizationProfilesArrayAdapter.mSelectedPosition > 0)
			{
				// Show a status dialog box
				menu.add(0, CONTEXT_MENU_STATUS, 0, R.string.status);

				// Run this Sync Profile
				menu.add(0, CONTEXT_MENU_RUN, 0, R.string.run);

				// The bounds check guards only the enable/disable choice. A profile whose
				// mSyncEnabled is true gets Disable; otherwise it gets Enable.
				if (SynchronizationProfilesArrayAdapter.mArrProfiles != null
						&& SynchronizationProfilesArrayAdapter.mSelectedPosition - 1 < SynchronizationProfilesArrayAdapter.mArrProfiles.length)
				{
					if (SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mSyncEnabled)
						menu.add(0, CONTEXT_MENU_DISABLE, 0, R.string.disable);
					else menu.add(0, CONTEXT_MENU_ENABLE, 0, R.string.enable);
				}

				// Edit the Sync Folder Profile (Name, Settings, Target, etc...)
				menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.edit);

				// Remove the Audio Folder from the scheduling list and the database
				menu.add(0, CONTEXT_MENU_REMOVE, 0, R.string.remove);

				// Don't select an item; return to normal mode
				menu.add(0, CONTEXT_MENU_EXIT, 0, R.string.exit);
			}

		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onCreate");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean blnHandled = true;

		try
		{
			// Acts only when a profile row is selected; otherwise the item is reported as handled
			// and nothing happens.
			if (SynchronizationProfilesArrayAdapter.mSelectedPosition > 0)
			{
				// Created up front but opened only by the cases that write to the database.
				final SynchronizeDatabase syncDB = new SynchronizeDatabase(mContext);

				switch (item.getItemId())
				{
					case CONTEXT_MENU_EDIT:
					{
						final Intent newIntent = new Intent(this,
								SynchronizationProfileEditActivity.class);
						newIntent.putExtra(SynchronizationProfileActivity.SELECTED_PROFILE,
								SynchronizationProfilesArrayAdapter.mSelectedPosition - 1);
						newIntent.putExtra("MODE", 1); // Edit
						newIntent.putExtra("INITIAL_ORIENTATION", this.mInitialOrientation);
						startActivityForResult(newIntent, ACTIVITY_PROFILE_EDIT_ADD);
						break;
					}
					case CONTEXT_MENU_STATUS:
					{
						showStatusDialog();
						break;
					}
					case CONTEXT_MENU_RUN:
					{
						final Intent runIntent = new Intent(mContext, SynchronizationManager.class);
						runIntent.setAction("MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE");
						// The profile's mSyncID, not its list index, identifies it to the service.
						runIntent.putExtra(
								"MESSAGE_SYNC_MANAGER_RUN_SYNC_PROFILE",
								SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mSyncID);
						startService(runIntent);
						break;
					}
					case CONTEXT_MENU_DISABLE:
					{
						syncDB.open();
						// Changes the cached profile object and writes that whole object back. The
						// reload that follows redraws the label with or without the (Disabled)
						// prefix and refreshes mArrProfiles.
						SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mSyncEnabled = false;
						syncDB.UpdateProfile(SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1]);
						syncDB.close();
						populateSyncProfiles();
						break;
					}
					case CONTEXT_MENU_ENABLE:
					{
						syncDB.open();
						SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mSyncEnabled = true;
						syncDB.UpdateProfile(SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1]);
						syncDB.close();
						populateSyncProfiles();
						break;
					}
					case CONTEXT_MENU_REMOVE:
					{
						syncDB.open();
						// Read before the delete so the same ID can be sent to the service to drop
						// its schedule after the record is gone.
						int syncID = SynchronizationProfilesArrayAdapter.mArrProfiles[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mSyncID;
						syncDB.DeleteProfile(syncID);
						syncDB.close();

						final Intent scheduleIntent = new Intent(mContext,
								SynchronizationManager.class);
						scheduleIntent
								.setAction("MESSAGE_SYNC_MANAGER_DESCHEDULE_SYNC_PROFILE");
						scheduleIntent.putExtra(
								"MESSAGE_SYNC_MANAGER_DESCHEDULE_SYNC_PROFILE",
								syncID);
						startService(scheduleIntent);

						populateSyncProfiles();
						break;
					}
					default:
					{
						// Exit has no case of its own and ends up here, with the base class.
						blnHandled = super.onContextItemSelected(item);
					}
				}
			}
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onCreate");
		}

		return blnHandled;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean t_blnHandled = false;

		try
		{
			// Player controls see every event first; when they handle one, the activity's normal
			// dispatch is skipped.
			t_blnHandled = this.mPlayerControls.dispatchKeyEvent(this, event);
			if (t_blnHandled == false)
				t_blnHandled = super.dispatchKeyEvent(event);
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - dispatchKeyEvent");
		}

		return t_blnHandled;
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent keyEvent)
	{
		boolean t_blnHandled = false;

		try
		{
			// Back is handled here rather than by the base class so that the activity closes
			// through saveOptions with RESULT_OK.
			if (pKeyCode == KeyEvent.KEYCODE_BACK)
			{
				// Close and return a result on back-button
				this.saveOptions();
				t_blnHandled = true;
			}
			else
			{
				// All other keys go to the player controls first and reach the base class only if
				// the controls do not handle them.
				t_blnHandled = this.mPlayerControls.onKeyDown(this, pKeyCode, keyEvent);
				if (t_blnHandled == false)
					t_blnHandled = super.onKeyDown(pKeyCode, keyEvent);
			}
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onKeyDown");
		}

		return t_blnHandled;
	}

	@Override
	public boolean onKeyUp(int pKeyCode, KeyEvent keyEvent)
	{
		// Just pass this forward to player control processor
		boolean t_blnHandled = false;

		try
		{
			t_blnHandled = this.mPlayerControls.onKeyUp(this, pKeyCode, keyEvent);
			if (t_blnHandled == false)
				t_blnHandled = super.onKeyUp(pKeyCode, keyEvent);
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(this.mContext, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - onKeyUp");
		}

		return t_blnHandled;
	}

	public void showStatusDialog()
	{
		try
		{
			// No dialog is built unless a profile row is selected.
			if (SynchronizationProfilesArrayAdapter.mSelectedPosition > 0)
			{
				if (this.mContext != null)
				{
					final LayoutInflater inflater = getLayoutInflater();
					final View statusLayout = inflater.inflate(R.layout.sync_profiles_status_dialog,
							null);

					final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setView(statusLayout);
					final AlertDialog statusDialog = dialogBuilder.create();

					final SynchronizeDatabase syncDB = new SynchronizeDatabase(this.mContext);
					syncDB.open();
					// Reads a fresh copy from the database rather than mArrProfiles, so times and
					// errors are current. The selected row is still mapped to index
					// mSelectedPosition - 1, which relies on the database returning the same order
					// as when the list was filled.
					final SyncProfile[] arrProfile = syncDB.GetProfiles();
					syncDB.close();

					statusDialog.setTitle("Status of "
							+ arrProfile[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mSyncName);
					statusDialog.setIcon(R.drawable.sync);
					statusDialog
							.setOnKeyListener(new PlayerControlKeyListener(statusDialog));
					statusDialog.setCancelable(true);

					// Setup the controls here dynamically
					this.mtxtLastRun = (TextView)statusLayout.findViewById(R.id.txtSyncLastSyncTime);
					this.mllStatus = (LinearLayout)statusLayout.findViewById(R.id.llSyncLastErrors);
					final Button btnRefresh = (Button)statusLayout.findViewById(R.id.btnSyncRefresh);

					// Load the template with values
					final Date lastDate = new Date(
							arrProfile[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mLastSyncTime);
					// A stored time of 0 means the profile has never run; any other value is
					// passed to Date as milliseconds since the epoch.
					if (arrProfile[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].mLastSyncTime != 0)
						this.mtxtLastRun.setText(lastDate.toLocaleString());
					else this.mtxtLastRun.setText("Never Run.");

					// Load the status messages into the dialog (Last Errors)
					this.mllStatus.removeAllViews();
					// Each error string becomes its own white medium-text label with left, right
					// and bottom margins of 5, 5 and 8. The labels are rebuilt from scratch after
					// removeAllViews.
					final String[] arrErrors = arrProfile[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1].GetErrorsAsArray();
					for (int i = 0; i < arrErrors.length; i++)
					{
						final TextView errorLabel = new TextView(this.mContext);
						errorLabel.setText(arrErrors[i]);
						errorLabel.setTextAppearance(this.mContext,
								android.R.style.TextAppearance_Medium);
						errorLabel.setTextColor(this.getResources().getColor(android.R.color.white));

						final LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						labelLayout.leftMargin = 5;
						labelLayout.rightMargin = 5;
						labelLayout.bottomMargin = 8;
						errorLabel.setLayoutParams(labelLayout);

						this.mllStatus.addView(errorLabel);
					}

					// Handle the cancel event (clean up)
					statusDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface arg0)
						{
							// Drops the dialog's views so the fields do not keep them after the
							// dialog is cancelled.
							mtxtLastRun = null;
							mllStatus = null;
						}
					});

					// Handle the Refresh Button
					btnRefresh.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View pView)
						{
							try
							{
								if (mContext != null)
								{
									final SynchronizeDatabase syncDB = new SynchronizeDatabase(
											mContext);
									syncDB.open();
									// Re-reads all profiles on each tap. The selection is checked
									// again because the static field may have changed since the
									// dialog opened.
									final SyncProfile[] arrProfile = syncDB.GetProfiles();
									syncDB.close();

									if (SynchronizationProfilesArrayAdapter.mSelectedPosition > 0)
									{
										final SyncProfile currentProfile = arrProfile[SynchronizationProfilesArrayAdapter.mSelectedPosition - 1];

										// Refresh the data in the display
										final Date lastDate = new Date(currentProfile.mLastSyncTime);
										if (currentProfile.mLastSyncTime != 0)
											mtxtLastRun.setText(lastDate.toLocaleString());
										else mtxtLastRun.setText("Never Run.");

										// Refresh the status messages in the display
										mllStatus.removeAllViews();
										final String[] arrErrors = currentProfile.GetErrorsAsArray();
										for (int i = 0; i < arrErrors.length; i++)
										{
											final TextView errorLabel = new TextView(mContext);
											errorLabel.setText(arrErrors[i]);
											errorLabel.setTextAppearance(mContext,
													android.R.style.TextAppearance_Medium);
											errorLabel.setTextColor(getResources().getColor(
													android.R.color.white));

											final LinearLayout.LayoutParams labelLayout = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											labelLayout.leftMargin = 5;
											labelLayout.rightMargin = 5;
											labelLayout.bottomMargin = 8;
											errorLabel.setLayoutParams(labelLayout);

											mllStatus.addView(errorLabel);
										}
									}
								}
							}
							catch (final Exception ex)
							{
								if (mDialogManager != null)
									mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
											"SynchronizationProfile Activity - Refresh");
							}
						}
					});

					// Shown only after all labels and listeners are in place; the Refresh listener
					// reuses mtxtLastRun and mllStatus set above.
					statusDialog.show();
				}
			}
		}
		catch (final Exception ex)
		{
			if (mDialogManager != null)
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
						"SynchronizationProfile Activity - showStatusDialog");
		}
	}
}
