/*
 * Presents a screen of general playback and interface settings, loading each widget from
 * NAPPreferences and writing them all back when the user leaves. onCreate sets the orientation and
 * skin, calls populateOptions to fill the widgets, then attaches hint toasts to several
 * checkboxes. saveOptions reverses the same mapping and runs from both the Back key and onDestroy;
 * the mDestroyingSelf flag tells it whether to finish the activity itself. The Restore Default
 * menu item writes fixed defaults straight to preferences and repopulates the widgets from them.
 * Key events go first to a PlayerControlKeyProcessor, and only those it does not consume fall
 * through to the normal activity handling.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

// This class handles the Activity for editing miscellaneous options.
public class GeneralOptionsActivity extends ActionBarActivity
{
	/**
	 * Item id of the single options-menu entry, matched in onOptionsItemSelected to reset all
	 * preferences to fixed defaults.
	 */
	private final static int MENU_RESTORE_DEFAULT = 1;

	/**
	 * Created and initialized in onCreate and uninitialized in onDestroy; every catch block checks
	 * it for null before showing an error dialog through it.
	 */
	private DialogManagerGeneral mDialogManager = null;
	/**
	 * Gets first look at key events in dispatchKeyEvent, onKeyDown and onKeyUp, which call it
	 * without a null check, so it must exist before any key event arrives; nulled in onDestroy.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	/**
	 * Holds this activity as the context for preference access and toasts; set in onCreate and
	 * cleared in onDestroy, and the Restore Default handler skips all its work when it is null.
	 */
	private Context mContext = null;

	/**
	 * True only while onDestroy runs, so saveOptions sets the result without calling finish; the
	 * same flag is passed to every showErrorDialog call.
	 */
	private boolean mDestroyingSelf = false;

	@Override
	public void onDestroy()
	{
		try
		{
			// Set before saving so the saveOptions call below stores the values without calling
			// finish on an activity that is already being destroyed.
			mDestroyingSelf = true;

			super.onDestroy();

			// Saving here as well as on Back keeps the widget states when the activity is
			// destroyed by any other route; when Back has already saved, the same values are
			// written a second time.
			saveOptions();

			mPlayerControls = null;
			// Uninitialized only after saveOptions has run, because saveOptions reports its own
			// errors through this manager.
			mDialogManager.uninitialize();
			mDialogManager = null;
			mContext = null;
		}
		catch (Exception ex)
		{
			// Errors here are only logged, and dropped when they carry no message, since the
			// dialog manager may already be torn down.
			if (ex.getMessage() != null)
				Log.e("NAP", ex.getMessage() + " Source: General Activity - onDestroy");
		}
		finally
		{
			// Cleared in finally so the flag cannot stay set after a failed teardown and stop a
			// later saveOptions call from finishing.
			mDestroyingSelf = false;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Starts false so a Back press on this instance lets saveOptions finish the activity.
			mDestroyingSelf = false;
			mContext = this;

			// Created first among the helpers because the key handlers use it unguarded.
			mPlayerControls = new PlayerControlKeyProcessor();

			// Prepare for error processing.
			mDialogManager = new DialogManagerGeneral();
            // Built right after super.onCreate so every later failure in this method can be
            // reported through it.
            mDialogManager.initialize(mContext);

            // Set the orientation.
            try
            {
            	// Retrieve the initial orientation if we were not given a specific one.
				int InitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

				// The extra matters only to orientation mode 1 below; when the intent, its extras
				// or the key is missing, the initial value stays SCREEN_ORIENTATION_SENSOR.
				if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("INITIAL_ORIENTATION")))
					InitialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				// Force a specific orientation if that is the user's setting.
 				switch (NAPPreferences.getOrientationMode(this))
				{
					// Mode 1 keeps the orientation the caller passed in. A launch with
					// INITIAL_ORIENTATION set to SCREEN_ORIENTATION_LANDSCAPE stays landscape,
					// while modes 2 and 3 ignore the extra. Mode 0 and any unknown value fall to
					// the sensor default.
					case 1:
						setRequestedOrientation(InitialOrientation);
						break;
					case 2:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case 3:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					default:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						break;
				}
            }
            catch (Exception ex)
            {
            	// An orientation failure is reported, but the method carries on and still shows
            	// the layout.
            	if (mDialogManager != null)
            		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "General Options Activity - Set Orientation");
            }

			// Display the view.
			setContentView(R.layout.general_options);

			// Set Skin
			LinearLayout llBackground = (LinearLayout)findViewById(R.id.llBackground);
			// The skin background is applied only when the layout contains llBackground.
			if (llBackground != null)
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());

			// Load the options.
			populateOptions();

			// Hook up events.
			final CheckBox chkAllowInterfaceLock = (CheckBox)findViewById(R.id.chkAllowInterfaceLock);
			// The listeners are attached only after populateOptions has set the initial states,
			// and a CompoundButton calls its listener only when its state changes, so opening the
			// screen shows no hints. A later repopulate from Restore Default does show the hint
			// for any box it switches on.
			chkAllowInterfaceLock.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pChecked)
				{
					if (pChecked)
					{
						// Both hints are long toasts shown back to back; the second waits in the
						// toast queue until the first has gone.
						Toast shortToast = Toast.makeText(mContext, "Hold the Back button down while on the Main Interface to lock it.", Toast.LENGTH_LONG);
						shortToast.setGravity(Gravity.CENTER, 0, 0);
						shortToast.show();

						shortToast = Toast.makeText(mContext, "Alternatively swipe vertically while under the Playing tab.", Toast.LENGTH_LONG);
						shortToast.setGravity(Gravity.CENTER, 0, 0);
						shortToast.show();
					}
				}
			});

			// Unchecking the box shows nothing; only switching it on gives the swipe hint.
			final CheckBox chkUseSwipeToChangeSong = (CheckBox)findViewById(R.id.chkUseSwipeToChangeSong);
			chkUseSwipeToChangeSong.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pChecked)
				{
					if (pChecked)
					{
						Toast shortToast = Toast.makeText(mContext, "Under the Playing tab Swipe left for the previous song or right for the next song.", Toast.LENGTH_LONG);
						shortToast.setGravity(Gravity.CENTER, 0, 0);
						shortToast.show();
					}
				}
			});

			// Hints only when the long-touch play/pause box is switched on.
			final CheckBox chkAllowDoubleTap = (CheckBox)findViewById(R.id.chkAllowLongTouchForPlayPause);
			chkAllowDoubleTap.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pChecked)
				{
					if (pChecked)
					{
						Toast shortToast = Toast.makeText(mContext, "Under the Playing tab Touch the screen and hold it for a moment to play or pause the current song.", Toast.LENGTH_LONG);
						shortToast.setGravity(Gravity.CENTER, 0, 0);
						shortToast.show();
					}
				}
			});

		    // The D-pad box and the volume box below share the same focus hint, shown only when
		    // switched on.
		    final CheckBox chkUseDPad = (CheckBox)findViewById(R.id.chkUseDPadControls);
		    chkUseDPad.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pChecked)
				{
					if (pChecked)
					{
						Toast shortToast = Toast.makeText(mContext, "This control option will only function when the screen is on and the App's interface has focus.", Toast.LENGTH_LONG);
						shortToast.setGravity(Gravity.CENTER, 0, 0);
						shortToast.show();
					}
				}
			});

		    // Same hint as the D-pad box; the setting itself is stored only when saveOptions runs.
		    final CheckBox chkUseVolume = (CheckBox)findViewById(R.id.chkUseVolumeControls);
			chkUseVolume.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton pButton, boolean pChecked)
				{
					if (pChecked)
					{
						Toast shortToast = Toast.makeText(mContext, "This control option will only function when the screen is on and the App's interface has focus.", Toast.LENGTH_LONG);
						shortToast.setGravity(Gravity.CENTER, 0, 0);
						shortToast.show();
					}
				}
			});

			// On API level 5 and above, the keep-screen-on-while-charging box is made visible, and
			// the window is shown over the lock screen when that preference is set. Below that
			// level, the box keeps its layout visibility and no window flag is set.
			if (AndroidVersions.isTargetLevelOrAbove(5))
			{
				final CheckBox chkKeepScreenOnWhileCharging = (CheckBox)findViewById(R.id.chkKeepScreenOnWhileCharging);
				if (chkKeepScreenOnWhileCharging != null)
					chkKeepScreenOnWhileCharging.setVisibility(View.VISIBLE);

				// Show this screen over the lock screen if the user chose that.
				if (NAPPreferences.getShowWhenLocked(mContext) == true)
				{
					// FLAG_SHOW_WHEN_LOCKED is passed as both value and mask, so only that bit of
					// the window flags changes.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
			}

			// Hide certain buttons and views if on KitKat or above.
			if (AndroidVersions.isTargetLevelOrAbove(19))
			{
				// From API level 19, the LG hot button checkbox, its two labels and its two
				// spinners are hidden; populateOptions still loads them and saveOptions still
				// writes their values back.
				final CheckBox chkUseLGHotButtonControls = (CheckBox)findViewById(R.id.chkUseLGHotButtonControls);
				if (chkUseLGHotButtonControls != null)
					chkUseLGHotButtonControls.setVisibility(View.GONE);

				final TextView lblLGHotButtonAction = (TextView)findViewById(R.id.lblLGHotButtonAction);
				if (lblLGHotButtonAction != null)
					lblLGHotButtonAction.setVisibility(View.GONE);

				final Spinner cmbLGHotButtonAction = (Spinner)findViewById(R.id.cmbLGHotButtonAction);
				if (cmbLGHotButtonAction != null)
					cmbLGHotButtonAction.setVisibility(View.GONE);

				final TextView lblLGHotButtonActionHold = (TextView)findViewById(R.id.lblLGHotButtonActionHold);
				if (lblLGHotButtonActionHold != null)
					lblLGHotButtonActionHold.setVisibility(View.GONE);

				final Spinner cmbLGHotButtonActionHold = (Spinner)findViewById(R.id.cmbLGHotButtonActionHold);
				if (cmbLGHotButtonActionHold != null)
					cmbLGHotButtonActionHold.setVisibility(View.GONE);
			}

			// Now finally lets take care of setting the title bar
			// so the skins will apply to it.
			SkinManager.setActivityTitleBar(this);
		}
		catch (Exception ex)
		{
    		// An error after the dialog manager exists is shown to the user, and the activity
    		// stays open with whatever was set up before the failure.
    		if (mDialogManager != null)
    		{
    			mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "General Options Activity - onCreate");
    		}
		}
	}

	/**
	 * Copies each stored preference into its widget; called from onCreate and again after Restore
	 * Default. It calls findViewById without null checks, so a missing view throws, the catch
	 * block reports it, and the widgets after that point are left as they were.
	 */
	private void populateOptions()
	{
		try
		{
			// Set the current state of the checkbox.
		    final CheckBox chkUseSwipeToChangeSong = (CheckBox)findViewById(R.id.chkUseSwipeToChangeSong);
			chkUseSwipeToChangeSong.setChecked(NAPPreferences.getSwipeToChangeSong(mContext));

		    final CheckBox chkShowVisualizer = (CheckBox)findViewById(R.id.chkShowVisualizer);
			chkShowVisualizer.setChecked(NAPPreferences.getShowVisualizer(mContext));

			final CheckBox chkRespectAudioFocus = (CheckBox)findViewById(R.id.chkRespectAudioFocus);
			chkRespectAudioFocus.setChecked(NAPPreferences.getRespectAudioFocus(mContext));

			final CheckBox chkUseScreenLock = (CheckBox)findViewById(R.id.chkUseScreenDimLock);
			chkUseScreenLock.setChecked(NAPPreferences.getUseScreenDimLock(mContext));

		    final CheckBox chkUseDPadControls = (CheckBox)findViewById(R.id.chkUseDPadControls);
		    chkUseDPadControls.setChecked(NAPPreferences.getUseDPadControls(mContext));

		    final CheckBox chkUseVolumeControls = (CheckBox)findViewById(R.id.chkUseVolumeControls);
		    chkUseVolumeControls.setChecked(NAPPreferences.getUseVolumeControls(mContext));

		    final CheckBox chkAllowInterfaceLock = (CheckBox)findViewById(R.id.chkAllowInterfaceLock);
		    chkAllowInterfaceLock.setChecked(NAPPreferences.getAllowInterfaceLock(mContext));

		    final CheckBox chkUseLGHotButtonControls = (CheckBox)findViewById(R.id.chkUseLGHotButtonControls);
		    chkUseLGHotButtonControls.setChecked(NAPPreferences.getUseHotButtonControls(mContext));

		    final CheckBox chkShowInsteadLockScreen = (CheckBox)findViewById(R.id.chkShowInsteadLockScreen);
		    chkShowInsteadLockScreen.setChecked(NAPPreferences.getShowWhenLocked(mContext));
		    // The lock-screen box is shown only from API level 5, the same level at which onCreate
		    // applies FLAG_SHOW_WHEN_LOCKED.
		    if (AndroidVersions.isTargetLevelOrAbove(5))
		    	chkShowInsteadLockScreen.setVisibility(View.VISIBLE);

		    final CheckBox chkKeepScreenOnWhileCharging = (CheckBox)findViewById(R.id.chkKeepScreenOnWhileCharging);
		    chkKeepScreenOnWhileCharging.setChecked(NAPPreferences.getKeepScreenOnWhileCharging(mContext));

		    final CheckBox chkKeepScreenOnWhileHeadphones = (CheckBox)findViewById(R.id.chkKeepScreenOnWhileHeadphones);
		    chkKeepScreenOnWhileHeadphones.setChecked(NAPPreferences.getKeepScreenOnWhileHeadphones(mContext));

		    final CheckBox chkAllowDoubleTapLocked = (CheckBox)findViewById(R.id.chkAllowLongTouchForPlayPause);
		    chkAllowDoubleTapLocked.setChecked(NAPPreferences.getAllowLongTouchForPlayPause(mContext));

			// Attached after the box has been given its stored state, so loading a checked value
			// shows no hint. Each populateOptions call sets a new listener, which replaces the
			// previous one.
			chkUseLGHotButtonControls.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						// Toast failures are caught here so they reach the dialog manager with
						// this handler named as the source.
						try
						{
							Toast longToast = Toast.makeText(mContext, "You may need to set the QuickButton shortcut to None under your device's Settings.", Toast.LENGTH_LONG);
							longToast.setGravity(Gravity.CENTER, 0, 0);
							longToast.show();
						}
						catch (Exception ex)
						{
				    		if (mDialogManager != null)
				    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "LG Quick Button - onCheckedChanged");
						}
					}
				}
			});

		    // Handle loading the visualizer options.
		    final RadioButton rdVisualizerFrequency = (RadioButton)findViewById(R.id.rdVisualizerFrequency);
		    final RadioButton rdVisualizerWave = (RadioButton)findViewById(R.id.rdVisualizerWave);

			// Exactly one of the two visualizer type buttons ends up checked; a stored false
			// selects Frequency.
			if (NAPPreferences.getUseWaveFormVisualizer(mContext) == true)
			{
				rdVisualizerFrequency.setChecked(false);
				rdVisualizerWave.setChecked(true);
			}
			else
			{
			    rdVisualizerFrequency.setChecked(true);
			    rdVisualizerWave.setChecked(false);
			}

			// And now handle loading the quality of the capture
			// from the user's preference.
		    final RadioButton rdVisualizerSizeLow = (RadioButton)findViewById(R.id.rdVisualizerSizeLow);
		    final RadioButton rdVisualizerSizeMedium = (RadioButton)findViewById(R.id.rdVisualizerSizeMedium);
		    final RadioButton rdVisualizerSizeHigh = (RadioButton)findViewById(R.id.rdVisualizerSizeHigh);

		    // Stored capture size 2 checks High, 1 checks Medium, and 0 or any other value checks
		    // Low; saveOptions writes the same numbers back.
		    int nTempSelection = NAPPreferences.getVisualizerCaptureSize(mContext);
		    if (nTempSelection == 2)
		    {
		    	// HIGH Resolution.
		    	rdVisualizerSizeLow.setChecked(false);
		    	rdVisualizerSizeMedium.setChecked(false);
		    	rdVisualizerSizeHigh.setChecked(true);
		    }
		    else if (nTempSelection == 1)
		    {
		    	// MEDIUM Resolution.
		    	rdVisualizerSizeLow.setChecked(false);
		    	rdVisualizerSizeMedium.setChecked(true);
		    	rdVisualizerSizeHigh.setChecked(false);
		    }
		    else
		    {
		    	// LOW Resolution.
		    	rdVisualizerSizeLow.setChecked(true);
		    	rdVisualizerSizeMedium.setChecked(false);
		    	rdVisualizerSizeHigh.setChecked(false);
		    }

			// When the visualizer is not supported, its checkbox and all five radio buttons are
			// disabled but still keep and save their loaded states.
			if (VisualizerManager.isSupported() == false)
			{
				chkShowVisualizer.setEnabled(false);
				rdVisualizerFrequency.setEnabled(false);
				rdVisualizerWave.setEnabled(false);
				rdVisualizerSizeLow.setEnabled(false);
				rdVisualizerSizeMedium.setEnabled(false);
				rdVisualizerSizeHigh.setEnabled(false);
			}

			// Handle loading the orientation options.
		    final RadioButton rdOrientationAuto = (RadioButton)findViewById(R.id.rdOrientationAuto);
		    final RadioButton rdOrientationInitial = (RadioButton)findViewById(R.id.rdOrientationInitial);
		    final RadioButton rdOrientationPortrait = (RadioButton)findViewById(R.id.rdOrientationPortrait);
		    final RadioButton rdOrientationLandscape = (RadioButton)findViewById(R.id.rdOrientationLandscape);

			// Modes 0 to 3 map to Auto, Initial, Portrait and Landscape, the same numbers onCreate
			// switches on; any other stored value checks Auto.
			int OrientationMode = NAPPreferences.getOrientationMode(mContext);

			if (OrientationMode == 0)
				rdOrientationAuto.setChecked(true);
			else if (OrientationMode == 1)
				rdOrientationInitial.setChecked(true);
			else if (OrientationMode == 2)
				rdOrientationPortrait.setChecked(true);
			else if (OrientationMode == 3)
				rdOrientationLandscape.setChecked(true);
			else
				rdOrientationAuto.setChecked(true);

		    // Handle loading the stop playing song options.
		    final RadioButton rdStopSongCloseAsk = (RadioButton)findViewById(R.id.rdStopSongCloseAsk);
		    final RadioButton rdStopSongCloseStop = (RadioButton)findViewById(R.id.rdStopSongCloseStop);
		    final RadioButton rdStopSongCloseDontStop = (RadioButton)findViewById(R.id.rdStopSongCloseDontStop);

			// Two preferences encode three choices. If remembering is off, Ask is checked whatever
			// the stop flag holds; otherwise the stop flag picks Stop or Don't Stop.
			if (NAPPreferences.getRememberStopPlayingSongOnClose(mContext) == false)
			{
				rdStopSongCloseAsk.setChecked(true);
			}
			else if (NAPPreferences.getStopPlayingSongOnClose(mContext) == true)
			{
				rdStopSongCloseStop.setChecked(true);
			}
			else
			{
				rdStopSongCloseDontStop.setChecked(true);
			}

			// Handle loading the volume key options.
		    final Spinner cmbVolumeUpAction = (Spinner)findViewById(R.id.cmbVolumeUpAction);
		    // Each volume spinner gets its own adapter of seven items at positions 0 to 6, and the
		    // stored action number is used directly as the position. Stored 6 selects the last
		    // item: Increase Volume on the up lists, Decrease Volume on the down lists.
		    ArrayAdapter<String> choices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Play/Pause", "Next Song", "Previous Song", "Fast Forward", "Rewind", "Play from Beginning",
		    		"Increase Volume" });
		    // The dropdown resource styles only the opened list; the closed spinner keeps the
		    // simple_spinner_item layout given above.
		    choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    cmbVolumeUpAction.setAdapter(choices);
		    cmbVolumeUpAction.setSelection(NAPPreferences.getVolumeUpAction(mContext));

		    final Spinner cmbVolumeDownAction = (Spinner)findViewById(R.id.cmbVolumeDownAction);
		    choices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Play/Pause", "Next Song", "Previous Song", "Fast Forward", "Rewind", "Play from Beginning",
		    		"Decrease Volume" });
		    choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    cmbVolumeDownAction.setAdapter(choices);
		    cmbVolumeDownAction.setSelection(NAPPreferences.getVolumeDownAction(mContext));

		    final Spinner cmbVolumeUpActionHold = (Spinner)findViewById(R.id.cmbVolumeUpActionHold);
		    choices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Play/Pause", "Next Song", "Previous Song", "Fast Forward", "Rewind", "Play from Beginning",
		    		"Increase Volume" });
		    choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    cmbVolumeUpActionHold.setAdapter(choices);
		    cmbVolumeUpActionHold.setSelection(NAPPreferences.getVolumeUpActionHold(mContext));

		    final Spinner cmbVolumeDownActionHold = (Spinner)findViewById(R.id.cmbVolumeDownActionHold);
		    choices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Play/Pause", "Next Song", "Previous Song", "Fast Forward", "Rewind", "Play from Beginning",
		    		"Decrease Volume" });
		    choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    cmbVolumeDownActionHold.setAdapter(choices);
		    cmbVolumeDownActionHold.setSelection(NAPPreferences.getVolumeDownActionHold(mContext));


		    final Spinner cmbLGHotButtonAction = (Spinner)findViewById(R.id.cmbLGHotButtonAction);
		    choices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Play/Pause", "Next Song", "Previous Song", "Fast Forward", "Rewind", "Play from Beginning",
		    		"None" });
		    choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    cmbLGHotButtonAction.setAdapter(choices);
		    // The LG lists also have seven items, but their last item, None, stands for stored
		    // value 7, so 7 is moved down to position 6 here. For example, the Restore Default
		    // hold value 7 shows as None.
		    int nLGHotButtonAction = NAPPreferences.getHotButtonAction(mContext);
		    // The amount of constants doesn't exactly map to the number of list items.
		    if (nLGHotButtonAction == 7)
		    	--nLGHotButtonAction;
		    cmbLGHotButtonAction.setSelection(nLGHotButtonAction);

		    final Spinner cmbLGHotButtonActionHold = (Spinner)findViewById(R.id.cmbLGHotButtonActionHold);
		    choices = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Play/Pause", "Next Song", "Previous Song", "Fast Forward", "Rewind", "Play from Beginning",
		    		"None" });
		    choices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    cmbLGHotButtonActionHold.setAdapter(choices);
		    nLGHotButtonAction = NAPPreferences.getHotButtonActionHold(mContext);
		    // The amount of constants doesn't exactly map to the number of list items.
		    if (nLGHotButtonAction == 7)
		    	--nLGHotButtonAction;
		    cmbLGHotButtonActionHold.setSelection(nLGHotButtonAction);

		    // Handle loading the rest of the options.
		    final CheckBox chkPlayErrorSound = (CheckBox)findViewById(R.id.chkPlayErrorSound);
		    chkPlayErrorSound.setChecked(NAPPreferences.getPlayErrorSound(mContext));
		}
		catch (Exception ex)
		{
    		// An exception stops loading at the widget that failed, so the widgets after it keep
    		// their previous states.
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "General Options Activity - populateOptions");
		}
	}

	/**
	 * Writes every widget back to preferences and then finishes the activity with RESULT_OK, except
	 * when called from onDestroy. It is called both from the Back key and from onDestroy.
	 */
	private void saveOptions()
	{
		try
		{
			// Handle saving the toggle buttons.
			final CheckBox chkUseSwipeToChangeSong = (CheckBox)findViewById(R.id.chkUseSwipeToChangeSong);
			final CheckBox chkShowVisualizer = (CheckBox)findViewById(R.id.chkShowVisualizer);
			final CheckBox chkRespectAudioFocus = (CheckBox)findViewById(R.id.chkRespectAudioFocus);
			final CheckBox chkUseScreenLock = (CheckBox)findViewById(R.id.chkUseScreenDimLock);
		    final CheckBox chkUseDPadControls = (CheckBox)findViewById(R.id.chkUseDPadControls);
		    final CheckBox chkUseVolumeControls = (CheckBox)findViewById(R.id.chkUseVolumeControls);
		    final CheckBox chkAllowInterfaceLock = (CheckBox)findViewById(R.id.chkAllowInterfaceLock);
		    final RadioButton rdVisualizerFrequency = (RadioButton)findViewById(R.id.rdVisualizerFrequency);
		    final RadioButton rdVisualizerWave = (RadioButton)findViewById(R.id.rdVisualizerWave);
			final CheckBox chkPlayErrorSound = (CheckBox)findViewById(R.id.chkPlayErrorSound);
			final RadioButton rdVisualizerSizeLow = (RadioButton)findViewById(R.id.rdVisualizerSizeLow);
			final RadioButton rdVisualizerSizeMedium = (RadioButton)findViewById(R.id.rdVisualizerSizeMedium);
			final RadioButton rdVisualizerSizeHigh = (RadioButton)findViewById(R.id.rdVisualizerSizeHigh);
			// The LG hot button box is read and saved even on API level 19 and above, where
			// onCreate hides it, so its loaded value passes through unchanged.
			final CheckBox chkUseLGHotButtonControls = (CheckBox)findViewById(R.id.chkUseLGHotButtonControls);
			final CheckBox chkShowInsteadLockScreen = (CheckBox)findViewById(R.id.chkShowInsteadLockScreen);
			final CheckBox chkKeepScreenOnWhileCharging = (CheckBox)findViewById(R.id.chkKeepScreenOnWhileCharging);
			final CheckBox chkKeepScreenOnWhileHeadphones = (CheckBox)findViewById(R.id.chkKeepScreenOnWhileHeadphones);
			final CheckBox chkAllowDoubleTap = (CheckBox)findViewById(R.id.chkAllowLongTouchForPlayPause);

			// Save the toggle options.
			NAPPreferences.setSwipeToChangeSong(mContext, chkUseSwipeToChangeSong.isChecked());
			NAPPreferences.setShowVisualizer(mContext, chkShowVisualizer.isChecked());
			NAPPreferences.setRespectAudioFocus(mContext, chkRespectAudioFocus.isChecked());
			NAPPreferences.setUseScreenDimLock(mContext, chkUseScreenLock.isChecked());
			NAPPreferences.setUseDPadControls(mContext, chkUseDPadControls.isChecked());
			NAPPreferences.setUseVolumeControls(mContext, chkUseVolumeControls.isChecked());
			NAPPreferences.setAllowInterfaceLock(mContext, chkAllowInterfaceLock.isChecked());
			NAPPreferences.setPlayErrorSound(mContext, chkPlayErrorSound.isChecked());
			NAPPreferences.setUseHotButtonControls(mContext, chkUseLGHotButtonControls.isChecked());
			NAPPreferences.setShowWhenLocked(mContext, chkShowInsteadLockScreen.isChecked());
			NAPPreferences.setKeepScreenOnWhileCharging(mContext, chkKeepScreenOnWhileCharging.isChecked());
			NAPPreferences.setKeepScreenOnWhileHeadphones(mContext, chkKeepScreenOnWhileHeadphones.isChecked());
			NAPPreferences.setAllowLongTouchForPlayPause(mContext, chkAllowDoubleTap.isChecked());

			// Any state other than Frequency checked, including neither button checked, is saved
			// as the wave form visualizer.
			if (rdVisualizerFrequency.isChecked() == true)
				NAPPreferences.setUseWaveFormVisualizer(mContext, false);
			else
				NAPPreferences.setUseWaveFormVisualizer(mContext, true);

			// Checked in the order High, Medium, then Low, storing 2, 1 or 0, the values
			// populateOptions reads back.
			if (rdVisualizerSizeHigh.isChecked())
				NAPPreferences.setVisualizerCaptureSize(mContext, 2);
			else if (rdVisualizerSizeMedium.isChecked())
				NAPPreferences.setVisualizerCaptureSize(mContext, 1);
			else
				NAPPreferences.setVisualizerCaptureSize(mContext, 0);

			// Save the stop playing song on close options.
		    final RadioButton rdStopSongCloseAsk = (RadioButton)findViewById(R.id.rdStopSongCloseAsk);
		    final RadioButton rdStopSongCloseStop = (RadioButton)findViewById(R.id.rdStopSongCloseStop);
		    final RadioButton rdStopSongCloseDontStop = (RadioButton)findViewById(R.id.rdStopSongCloseDontStop);

			// Ask clears only the remember flag and leaves the stored stop flag as it was; Stop
			// and Don't Stop set remember and then set the stop flag true or false.
			if (rdStopSongCloseAsk.isChecked() == true)
			{
				NAPPreferences.setRememberStopPlayingSongOnClose(mContext, false);
			}
			else if (rdStopSongCloseStop.isChecked() == true)
			{
				NAPPreferences.setRememberStopPlayingSongOnClose(mContext, true);
				NAPPreferences.setStopPlayingSongOnClose(mContext, true);
			}
			else
			{
				NAPPreferences.setRememberStopPlayingSongOnClose(mContext, true);
				NAPPreferences.setStopPlayingSongOnClose(mContext, false);
			}

			// Save the orientation options.
		    final RadioButton rdOrientationAuto = (RadioButton)findViewById(R.id.rdOrientationAuto);
		    final RadioButton rdOrientationInitial = (RadioButton)findViewById(R.id.rdOrientationInitial);
		    final RadioButton rdOrientationPortrait = (RadioButton)findViewById(R.id.rdOrientationPortrait);
		    final RadioButton rdOrientationLandscape = (RadioButton)findViewById(R.id.rdOrientationLandscape);

			// If no orientation button is checked, mode 0 is stored, the same fallback
			// populateOptions uses when loading.
			if (rdOrientationAuto.isChecked() == true)
				NAPPreferences.setOrientationMode(mContext, 0);
			else if (rdOrientationInitial.isChecked() == true)
				NAPPreferences.setOrientationMode(mContext, 1);
			else if (rdOrientationPortrait.isChecked() == true)
				NAPPreferences.setOrientationMode(mContext, 2);
			else if (rdOrientationLandscape.isChecked() == true)
				NAPPreferences.setOrientationMode(mContext, 3);
			else
				NAPPreferences.setOrientationMode(mContext, 0);

			// Save the volume key options.
		    final Spinner cmbVolumeUpAction = (Spinner)findViewById(R.id.cmbVolumeUpAction);
		    final Spinner cmbVolumeDownAction = (Spinner)findViewById(R.id.cmbVolumeDownAction);

		    final Spinner cmbVolumeUpActionHold = (Spinner)findViewById(R.id.cmbVolumeUpActionHold);
		    final Spinner cmbVolumeDownActionHold = (Spinner)findViewById(R.id.cmbVolumeDownActionHold);

		    final Spinner cmbLGHotButtonAction = (Spinner)findViewById(R.id.cmbLGHotButtonAction);
		    final Spinner cmbLGHotButtonActionHold = (Spinner)findViewById(R.id.cmbLGHotButtonActionHold);

		    // A spinner with no selection reports INVALID_POSITION, and its stored action is then
		    // left unchanged instead of being overwritten.
		    if (cmbVolumeUpAction.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    	NAPPreferences.setVolumeUpAction(mContext, (int)cmbVolumeUpAction.getSelectedItemPosition());

		    if (cmbVolumeDownAction.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    	NAPPreferences.setVolumeDownAction(mContext, (int)cmbVolumeDownAction.getSelectedItemPosition());


		    if (cmbVolumeUpActionHold.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    	NAPPreferences.setVolumeUpActionHold(mContext, (int)cmbVolumeUpActionHold.getSelectedItemPosition());

		    if (cmbVolumeDownActionHold.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    	NAPPreferences.setVolumeDownActionHold(mContext, (int)cmbVolumeDownActionHold.getSelectedItemPosition());


		    if (cmbLGHotButtonAction.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    {
		    	// The amount of constants doesn't exactly map to the number of list items.
		    	int nLGHotButtonAction = (int)cmbLGHotButtonAction.getSelectedItemPosition();
		    	// Position 6 is the None item and is saved as 7, reversing the step in
		    	// populateOptions; positions 0 to 5 are saved as they are.
		    	if (nLGHotButtonAction == 6)
		    		++nLGHotButtonAction;

		    	NAPPreferences.setHotButtonAction(mContext, nLGHotButtonAction);
		    }

		    if (cmbLGHotButtonActionHold.getSelectedItemPosition() != AdapterView.INVALID_POSITION)
		    {
		    	// The amount of constants doesn't exactly map to the number of list items.
		    	int nLGHotButtonActionHold = (int)cmbLGHotButtonActionHold.getSelectedItemPosition();
		    	if (nLGHotButtonActionHold == 6)
		    		++nLGHotButtonActionHold;

		    	NAPPreferences.setHotButtonActionHold(mContext, nLGHotButtonActionHold);
		    }

			// Return to the appropriate view.
			setResult(RESULT_OK);
			// From the Back key, this finishes the activity after setting RESULT_OK; from
			// onDestroy the flag is true, so only the result is set.
			if (mDestroyingSelf == false)
				finish();
		}
		catch (Exception ex)
		{
    		// Save errors are reported with mContext, which refers to this activity until
    		// onDestroy clears it after saving.
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "General Options Activity - saveOptions");
		}
	}
	
	// Handle the option view button.
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = true;

		try
		{
			// The single Restore Default item is added with group 0 and order 0 after the
			// superclass sets up the menu; returning false after an error keeps the menu from
			// being shown.
			super.onCreateOptionsMenu(menu);

			// Create the 'restore default' button.
			menu.add(0, MENU_RESTORE_DEFAULT, 0, R.string.restore_default);
		}
		catch (Exception ex)
		{
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "General Options Activity - onCreateOptionsMenu");

			result = false;
		}

		return result;
	}

	// Handle the option menu button click event.
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		try
		{
			// Determine which menu item was pressed.
			switch (item.getItemId())
			{
				// Restore defaults.
				case MENU_RESTORE_DEFAULT:
					// Defaults go straight to preferences, not to the widgets, and populateOptions
					// then reloads the widgets from them; leaving the screen later saves those
					// reloaded values again.
					if (mContext != null)
					{
						// Set all the option back to their defaults.
						NAPPreferences.setSwipeToChangeSong(mContext, true);
						NAPPreferences.setShowVisualizer(mContext, false);
						NAPPreferences.setRespectAudioFocus(mContext, true);
						NAPPreferences.setUseScreenDimLock(mContext, false);
						NAPPreferences.setUseDPadControls(mContext, false);
						NAPPreferences.setUseVolumeControls(mContext, false);
						NAPPreferences.setAllowInterfaceLock(mContext, false);
						NAPPreferences.setPlayErrorSound(mContext, true);
						NAPPreferences.setUseWaveFormVisualizer(mContext, true);
						NAPPreferences.setVisualizerCaptureSize(mContext, 0);
						NAPPreferences.setOrientationMode(mContext, 0);
						NAPPreferences.setUseHotButtonControls(mContext, false);
						NAPPreferences.setShowWhenLocked(mContext, false);
						NAPPreferences.setKeepScreenOnWhileCharging(mContext, false);
						NAPPreferences.setKeepScreenOnWhileHeadphones(mContext, false);
						NAPPreferences.setAllowLongTouchForPlayPause(mContext, true);
						NAPPreferences.setRememberStopPlayingSongOnClose(mContext, false);
						NAPPreferences.setStopPlayingSongOnClose(mContext, false);
						// Action numbers are list positions. Volume up 0 is Play/Pause, volume
						// down 1 is Next Song, and both hold actions of 6 are the last volume
						// item, Increase or Decrease Volume.
						NAPPreferences.setVolumeUpAction(mContext, 0);
						NAPPreferences.setVolumeDownAction(mContext, 1);
						NAPPreferences.setVolumeUpActionHold(mContext, 6);
						NAPPreferences.setVolumeDownActionHold(mContext, 6);
						NAPPreferences.setHotButtonAction(mContext, 0);
						// Hold value 7 is the LG None choice, which populateOptions shows at
						// spinner position 6.
						NAPPreferences.setHotButtonActionHold(mContext, 7);

						// Repopulate the options from the defaults.
						populateOptions();
					}
					break;
	
				default:
					// Items other than Restore Default go to the superclass, and its answer is
					// returned.
					result = super.onOptionsItemSelected(item);
			        break;
			}
		}
		catch (Exception ex)
		{
    		// After an error the result stays true, so the item still counts as handled.
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Streaming Options Activity - onOptionsItemSelected");
		}

		return result;
	}

	// Used to get the key pressed.
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
		boolean result = false;

		try
		{
			// Every key event goes to the player control processor first. It reaches the normal
			// dispatch, which in turn calls onKeyDown and onKeyUp below, only if the processor
			// returns false.
			result = mPlayerControls.dispatchKeyEvent(this, event);

			if (result == false)
				result = super.dispatchKeyEvent(event);
		}
		catch (Exception ex)
		{
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "General Options Activity - dispatchKeyEvent");

			// After an error the event is reported as not handled.
			result = false;
		}

		return result;
    }

	// Used to get the menu key and physical key codes pressed.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		try
		{
			// The Back key will be a shortcut to the OK action.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back saves and, through saveOptions, finishes with RESULT_OK; returning true
				// keeps the superclass from also handling Back. Back is handled here before the
				// player processor is asked.
				saveOptions();
				result = true;
			}
			else
			{
				// Other keys try the player processor first, then the superclass.
				result = mPlayerControls.onKeyDown(this, keyCode, event);

				if (result == false)
					result = super.onKeyDown(keyCode, event);
			}
		}
		catch (Exception ex)
		{
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "General Options Activity - onKeyDown");

			result = false;
		}
		
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;

		try
		{
			// Key releases follow the same order, processor first and then the superclass. Since
			// there is no Back case here, the Back release also goes to the processor.
			result = mPlayerControls.onKeyUp(this, keyCode, event);
			if (!result)
				result = super.onKeyUp(keyCode, event);
		}
		catch (Exception ex)
		{
    		if (mDialogManager != null)
   				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "General Options Activity - onKeyUp");
			result = false;
		}

		return result;
	}
}
