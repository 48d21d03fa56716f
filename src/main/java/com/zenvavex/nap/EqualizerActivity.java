package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class EqualizerActivity extends ActionBarActivity 
{
    private Context mContext = null;
    private boolean mSuppressEqualizerBarChange = false;
    private boolean mSuppressEqualizerBarRefresh = false;
    private boolean mDestroyingSelf = false;
    private CheckBox mchkUseEqalizer = null;
    private Spinner mcmbPresetEqualizer = null;
    private SeekBar[] marrEqualizerSeekBars = null;
    private PlayerControlKeyProcessor mPlayerControls = null;
    private DialogManagerGeneral mDialogManager = null;

    @Override
    public void onDestroy()
    {
        try
        {
            // The flag is passed to the error dialogs so they know the activity is shutting down.
            // It is reset in finally.
            this.mDestroyingSelf = true;
            super.onDestroy();
            // Settings are saved here as well as on Back, so other exits from the screen also keep
            // the changes.
            Equalizer.saveDefaultSettings();
            if (null != this.marrEqualizerSeekBars)
            {
                for (int index = 0; index < this.marrEqualizerSeekBars.length; index++)
                {
                    this.marrEqualizerSeekBars[index] = null;
                }
            }
            this.marrEqualizerSeekBars = null;
            this.mchkUseEqalizer = null;
            this.mcmbPresetEqualizer = null;
            this.mPlayerControls = null;
            if (null != this.mDialogManager)
            {
                // The dialog manager is released before its reference is dropped. No dialog can be
                // shown after this point.
                this.mDialogManager.uninitialize(); 
            }
            this.mDialogManager = null;
        }
        catch (Exception ex)
        {
            // Exceptions without a message are swallowed without any log entry.
            if (null != ex.getMessage())
            {
                Log.e("NAP", ex.getMessage() + " Source: EqualizerActivity - onDestroy");
            }
        } 
        finally
        {
            this.mDestroyingSelf = false;
        }
    }
    
    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
            this.mDestroyingSelf = false;
            // Runs on every resume as well as in onCreate, so the Equalizer is set up again after
            // returning from the background.
            Equalizer.initialize(this.mContext);
        }
        catch (Exception ex)
        {
            if (null != this.mDialogManager)
            {
                this.mDialogManager.showErrorDialog(this.mContext, this.mDestroyingSelf, ex, "Equalizer Activity - onCreate");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        try
        {
            super.onCreate(savedInstanceState);
            this.mContext = this;
            this.mPlayerControls = new PlayerControlKeyProcessor();
            this.mDialogManager = new DialogManagerGeneral();
            this.mDestroyingSelf = false;

            // apply the orientation preference
            try
            {
                int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                // The sensor orientation is the default when the launching intent carries no
                // INITIAL_ORIENTATION extra.
                if ((null != this.getIntent()) && (null != this.getIntent().getExtras()))
                {
                    if (this.getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
                    {
                        initialOrientation = this.getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
                int orientationMode = NAPPreferences.getOrientationMode(this);
                // Mode 3 forces landscape, 2 forces portrait, and 1 uses the launcher's
                // orientation. Any other value lets the sensor decide.
                if (3 == orientationMode)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if (2 == orientationMode)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (1 == orientationMode)
                {
                    // use the orientation passed in by the launching activity
                    setRequestedOrientation(initialOrientation);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
            catch (Exception ex)
            {
                // An orientation failure is reported but does not stop the rest of the screen from
                // being built.
                if (null != this.mDialogManager)
                {
                    this.mDialogManager.showErrorDialog(this, this.mDestroyingSelf, ex, "Equalizer Activity - Set Orientation");
                }
            }

            setContentView(R.layout.equalizer);
            setTitle("Equalizer");
            // re-initialize
            Equalizer.initialize(this.mContext);
            LinearLayout llBackground = (LinearLayout) findViewById(R.id.llBackground);
            if (null != llBackground)
            {
                llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
            }

            // hook up to the checkbox for "use equalizer"
            this.mchkUseEqalizer = (CheckBox) findViewById(R.id.chkUseEqualizer);
            // The checkbox starts from the stored state. Its listener is attached afterwards, so
            // this initial setChecked does not send an apply request.
            this.mchkUseEqalizer.setChecked(Equalizer.isEnabled(this.mContext));
            this.mchkUseEqalizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton pButton, boolean pChecked)
                {
                    try
                    {
                        // The stored enabled flag is updated before the apply request, so the
                        // service reads the new value.
                        Equalizer.setEnabled(mContext, mchkUseEqalizer.isChecked());
                        if (null != mContext)
                        {
                            // issue apply equalizer command
                            Intent applyEqualizer = new Intent(mContext, PlayerManager.class);
                            applyEqualizer.setAction("REQUEST_APPLY_EQUALIZER");
                            mContext.startService(applyEqualizer);
                        }
                    }
                    catch (Exception ex)
                    {
                        // do nothing
                    }
                }
            });

            // hook up to combobox for presets
            this.mcmbPresetEqualizer = (Spinner) findViewById(R.id.cmbPresetEqualizer);
            String[] arrPresets = Equalizer.getPresets();
            // With no presets the spinner is hidden. Its listener is still attached below.
            if ((arrPresets == null) || (arrPresets.length == 0))
            {
                mcmbPresetEqualizer.setVisibility(View.GONE);
            }
            else
            {
                // One slot larger than the preset list, because "None" takes index 0 and shifts
                // every preset up by one.
                String[] arrPresetsAdjusted = new String[arrPresets.length + 1];
                int newArrayIndex = 0;
                arrPresetsAdjusted[newArrayIndex++] = "None";
                for (int i = 0; i < arrPresets.length; i++)
                {
                    arrPresetsAdjusted[newArrayIndex++] = arrPresets[i];
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrPresetsAdjusted);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mcmbPresetEqualizer.setAdapter(adapter);
                int currentPreset = Equalizer.getCurrentPreset();
                // A stored preset index outside the list falls back to "None" rather than
                // selecting a wrong entry.
                if ((!Equalizer.getUsePreset()) || (currentPreset < 0) || (currentPreset >= arrPresets.length))
                {
                    // if there is no preset or the current preset is invalid, default to None
                    mcmbPresetEqualizer.setSelection(0);
                }
                else
                {
                    mcmbPresetEqualizer.setSelection(currentPreset + 1);    // we added none at the beginning
                }
            }
            mcmbPresetEqualizer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> pAdapterView, View pView, int pPosition, long pID)
                {
                    try
                    {
                        // Position 0 is the "None" entry added ahead of the real presets.
                        // Positions 1..n map to presets 0..n-1.
                        if (0 == pPosition)
                        {
                            // set to none
                            Equalizer.setPreset(false, (short) -1);
                        }
                        else if (pPosition >= 1)
                        {
                            // set to preset
                            Equalizer.setPreset(true, (short) (pPosition - 1));    // we added none at the beginning
                            // This is set before any bar moves and cleared after, on both the
                            // normal path and the exception path.
                            mSuppressEqualizerBarChange = true;
                            // setting the seekbars will cause a callback on the gain adjustment seekbars which loops back to here
                            // so avoid a loop by suppressing the "change event"
                            if (null != marrEqualizerSeekBars)
                            {
                                SeekBar currentSeekBar = null;
                                for (int index = 0; index < marrEqualizerSeekBars.length; index++)
                                {
                                    currentSeekBar = marrEqualizerSeekBars[index];
                                    if (null != currentSeekBar)
                                    {
                                        // The band index doubles as the Equalizer band number. A
                                        // preset's levels are shifted by the minimum gain so they
                                        // fit the bar's 0..max scale.
                                        currentSeekBar.setProgress(Equalizer.getBandLevel((short) index) - Equalizer.getBandLevelRange()[0]);
                                    }
                                }
                            }
                            mSuppressEqualizerBarChange = false;
                        }
                    }
                    catch (Exception ex)
                    {
                        // The flag must be cleared here too. Otherwise an exception would leave
                        // every bar ignoring user changes.
                        mSuppressEqualizerBarChange = false;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> pAdapterView)
                {
                    // do nothing
                }
            });
            LinearLayout llEqualizerBands = (LinearLayout) findViewById(R.id.llEqualizerBands);

            short[] bandRange = Equalizer.getBandLevelRange();
            // Level Range = [0] = Min Gain; [1] = Max Gain
            int maxBandLevelRange = bandRange[1] - bandRange[0];
            // With zero bands the array stays null and the loop below runs no times.
            if (0 != Equalizer.getNumberBands())
            {
                this.marrEqualizerSeekBars = new SeekBar[Equalizer.getNumberBands()];
            }
            else
            {
                this.marrEqualizerSeekBars = null;
            }

            int paddingAmountInPixels = 0;
            if (AndroidVersions.isTargetLevelOrBelow(11) == true)
            {
                // need to set padding on the seekbars (API 11 and below) so the dynamic layouts don't send the text outside the bounds of the screen
                // Convert 15 dp to pixels, based on the screen's density scale
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Adding 0.5 before truncating rounds to the nearest pixel. For example, a density
                // of 1.5 gives 15 * 1.5 + 0.5 = 23 pixels.
                paddingAmountInPixels = (int) (displaymetrics.density * 15.0 + 0.5);
            }

            for (short band = 0; band < Equalizer.getNumberBands(); band++)
            {
                // The anonymous listener needs a final copy, because the loop variable changes on
                // each pass.
                final short currentBand = band;    // must be final to access from event
                SeekBar newSeekBar = new SeekBar(this.mContext);
                // The array was sized from getNumberBands(), so this check only matters if the
                // band count differs between the two calls.
                if (band < this.marrEqualizerSeekBars.length)
                {
                    this.marrEqualizerSeekBars[band] = newSeekBar;
                }

                // apply skin from skin manager
                StateListDrawable seekbarThumbSelector = SkinManager.getSeekBarThumbSelector();
                LayerDrawable seekBarProgressDrawables = SkinManager.getSeekBarProgress();
                newSeekBar.setThumb(seekbarThumbSelector);
                newSeekBar.setProgressDrawable(seekBarProgressDrawables);

                // apply padding (API 11 and below -- otherwise seekbar text will often extend beyond visual bounds of the viewable area)
                if (AndroidVersions.isTargetLevelOrBelow(11) == true)
                {
                    newSeekBar.setPadding(paddingAmountInPixels, 0, paddingAmountInPixels, 0);
                }

                // apply ranges
                newSeekBar.setMax(maxBandLevelRange);
                // The bar starts at the current gain, shifted by the minimum so it fits the 0..max
                // scale.
                newSeekBar.setProgress(Equalizer.getBandLevel(currentBand) - bandRange[0]);
                newSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // A user drag stores the new gain, then reads it back and sets the bar to
                        // the stored value. When that second setProgress changes the bar, it calls
                        // back into this listener with the refresh flag set, so it lands in the else
                        // branch instead of storing the value again. The flag is cleared after it
                        // either way, so the next user change is stored.
                        if ((progress >= 0) && (false == mSuppressEqualizerBarChange) && (false == mSuppressEqualizerBarRefresh))
                        {
                            // Progress 0 maps to the minimum gain, so adding bandRange[0] turns it
                            // back into millibels. For example, -1500 + 1800 = 300.
                            Equalizer.setBandLevel(currentBand, (short) (bandRange[0] + progress));
                            // a manual band change no longer matches any preset, so the combo box is forced to "None"
                            mcmbPresetEqualizer.setSelection(0);
                            mSuppressEqualizerBarRefresh = true;
                            // Progress is offset from the minimum gain, so the stored level is
                            // read back and shifted the same way. For example, a range of
                            // -1500..1500 with a stored level of 300 gives progress 1800.
                            seekBar.setProgress(Equalizer.getBandLevel(currentBand) - bandRange[0]);
                            mSuppressEqualizerBarRefresh = false;
                        }
                        else
                        {
                            // This branch runs for the nested callback described above, and while
                            // the preset handler is setting the bars.
                            mSuppressEqualizerBarRefresh = false;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });
                // set main layout for seekbar
                LinearLayout.LayoutParams seekbarLayoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                seekbarLayoutP.topMargin = 23;
                newSeekBar.setLayoutParams(seekbarLayoutP);

                // the center frequency is reported in milliHertz, so convert it to Hz
                float bandCentFreq = Equalizer.getBandCenterFreq(currentBand);
                if (0 != bandCentFreq)
                {
                    // A center frequency of 1000000 milliHertz becomes 1000 Hz. The label below
                    // truncates it to a whole number.
                    bandCentFreq = bandCentFreq/1000;
                }

                // create layout for gain adjustment label (to place the -/+ values)
                RelativeLayout newDBLabelLayout = new RelativeLayout(this.mContext);
                RelativeLayout.LayoutParams relativeLayoutP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                newDBLabelLayout.setLayoutParams(relativeLayoutP);

                // now add labels and their values
                TextView newDBLower = new TextView(this.mContext);
                TextView newDBHigher = new TextView(this.mContext);
                newDBLower.setTextColor(this.getResources().getColor(android.R.color.white));
                newDBHigher.setTextColor(this.getResources().getColor(android.R.color.white));

                // band levels are in millibels, so divide by 100 to get dB
                float minGain = bandRange[0];
                float maxGain = bandRange[1];
                // For example, a minimum of -1500 millibels shows as "-15 dB". The cast truncates
                // toward zero, so -1550 also shows -15.
                if (0 != minGain)
                {
                    minGain = minGain/100;
                }
                if (0 != maxGain)
                {
                    maxGain = maxGain/100;
                }

                newDBLower.setText(((int) minGain) + " dB");
                // A "+" is added only to the upper label. The lower label relies on the sign of a
                // negative minimum.
                newDBHigher.setText("+" + ((int) maxGain) + " dB");
                // left hand text
                RelativeLayout.LayoutParams leftLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                leftLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                newDBLower.setLayoutParams(leftLayout);
                // right hand text
                RelativeLayout.LayoutParams rightLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                newDBHigher.setLayoutParams(rightLayout);
                // now text for center
                TextView gainLabel = new TextView(this.mContext);
                gainLabel.setText(((int) bandCentFreq) + " Hz");
                gainLabel.setTextColor(this.getResources().getColor(android.R.color.white));
                RelativeLayout.LayoutParams centerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                centerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                gainLabel.setLayoutParams(centerLayout);
                // add the labels to the layout
                newDBLabelLayout.addView(newDBLower);
                newDBLabelLayout.addView(newDBHigher);
                newDBLabelLayout.addView(gainLabel);

                // add the seekbar and its label layout to the bands layout
                llEqualizerBands.addView(newSeekBar);
                llEqualizerBands.addView(newDBLabelLayout);
            }

            SkinManager.setActivityTitleBar(this);
            
            // notify user chromecast does not export the equalizer effect
            if (Chromecast.isCasting())
            {
                if (null != this.mDialogManager)
                {
                    this.mDialogManager.showDialog(this.mContext, this.mDestroyingSelf, "The equalizer has no effect on Chromecast playback.", "Chromecast Warning");
                }
            }
        }
        catch (Exception ex)
        {
            if (null != this.mDialogManager)
            {
                this.mDialogManager.showErrorDialog(this.mContext, this.mDestroyingSelf, ex, "Equalizer Activity - onCreate");
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        boolean bReturn = false;
        try
        {
            // let the process see if this is a control key (for intercept-ability purposes)
            bReturn = this.mPlayerControls.dispatchKeyEvent(this, event);
            if (false == bReturn)
            {
                // if we did not wind up consuming this here, push to parent to handle
                bReturn = super.dispatchKeyEvent(event);
            }
        }
        catch (Exception ex)
        {
            if (null != this.mDialogManager)
            {
                this.mDialogManager.showErrorDialog(this.mContext, this.mDestroyingSelf, ex, "Equalizer Activity - onCreate");
            }
        }
        // If an exception occurs, the event is reported as not handled.
        return bReturn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bReturn =  false;
        try
        {
            // Settings are saved before the key is dispatched, so they are stored even if the
            // player controls consume Back.
            if (KeyEvent.KEYCODE_BACK == keyCode)
            {
                Equalizer.saveDefaultSettings();
            }

            // let the process see if this is a control key (for intercept-ability purposes)
            bReturn = this.mPlayerControls.onKeyDown(this, keyCode, event);
            // if we did not yet consume this one here, push to parent to handle
            if (false == bReturn)
            {
                bReturn = super.onKeyDown(keyCode, event);
            }
        }
        catch (Exception ex)
        {
            if (null != this.mDialogManager)
            {
                this.mDialogManager.showErrorDialog(this.mContext, this.mDestroyingSelf, ex, "Equalizer Activity - onCreate");
            }
        }
        return bReturn;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bReturn =  false;
        try
        {
            // let the process see if this is a control key (for intercept-ability purposes)
            bReturn = this.mPlayerControls.onKeyUp(this, keyCode, event);
            // if we did not yet consume this one here, push to parent to handle
            if (false == bReturn)
            {
                bReturn = super.onKeyUp(keyCode, event);
            }
        }
        catch (Exception ex)
        {
            if (null != this.mDialogManager)
            {
                this.mDialogManager.showErrorDialog(this.mContext, this.mDestroyingSelf, ex, "Equalizer Activity - onCreate");
            }
        }
        return bReturn;
    }
}
