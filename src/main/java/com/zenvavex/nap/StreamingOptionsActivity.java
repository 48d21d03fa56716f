/*
 * Shows and edits the streaming settings: save and cache folders, cache size, preload, mobile
 * data, cache deletion, buffer size and tag-download behaviour. onCreate fixes the screen
 * orientation, loads saved values into the widgets with populateOptions, and then attaches
 * listeners that keep conflicting choices from being entered. Folder buttons open
 * FileBrowserActivity, and onActivityResult writes the chosen path back into a text field. Edits
 * persist only when the back key runs saveOptions, which checks the cache size, writes every
 * preference and closes the screen. The options menu writes defaults directly and reloads the
 * widgets, or asks the PlayerManager service to delete the cache.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class StreamingOptionsActivity extends ActionBarActivity {
    /**
     * Menu item ids start at Menu.FIRST so onOptionsItemSelected can tell them apart from items
     * the superclass handles.
     */
    private static final int MENU_RESTORE_DEFAULT = Menu.FIRST;
    private static final int MENU_REMOVE_ALL_CACHE_FILES = Menu.FIRST + 1;
    /**
     * Passed to every showErrorDialog call; it is true only while onDestroy runs, so the dialog
     * manager can tell that errors came from teardown.
     */
    private boolean mDestroyingSelf = false;
    private DialogManagerGeneral mDialogManager = null;
    private PlayerControlKeyProcessor mPlayerControls = null;
    private Context mContext = null;
    /**
     * This initializer is overwritten in onCreate, which sets SENSOR before reading any
     * orientation extra.
     */
    private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    public void onDestroy() {
        try {
            mDestroyingSelf = true;
            super.onDestroy();
            mPlayerControls = null;
            mDialogManager.uninitialize();
            mDialogManager = null;
            mContext = null;
        } catch (Exception err) {
            if (err.getMessage() != null) {
                Log.e("NAP", err.getMessage() + " Source: Streaming Activity - onDestroy");
            }
        } finally {
            mDestroyingSelf = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            mDestroyingSelf = false;
            // mContext is the activity itself, so later calls that pass mContext or this pass the
            // same object.
            mContext = this;
            mPlayerControls = new PlayerControlKeyProcessor();
            mDialogManager = new DialogManagerGeneral();
            mDialogManager.initialize(mContext);

            // Orientation errors are caught here so a failure still lets the layout and listeners
            // be set up below.
            try {
                mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                if (getIntent() != null) {
                    if (getIntent().getExtras() != null) {
                        if (getIntent().getExtras().containsKey("INITIAL_ORIENTATION")) {
                            // The caller's orientation is used only if the extra is present.
                            // Otherwise it stays SENSOR, and the same value is also the fallback
                            // inside getInt.
                            mInitialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION",
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                }

                // Orientation modes: 3 = landscape, 2 = portrait, 1 = orientation passed in by the caller
                int orientationMode = NAPPreferences.getOrientationMode(this);
                // Example: mode 1 with an INITIAL_ORIENTATION extra of landscape locks landscape,
                // while mode 1 with no extra gives SENSOR. Any mode other than 1, 2 or 3 also
                // falls through to SENSOR.
                if (orientationMode == 3) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientationMode == 2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientationMode == 1) {
                    setRequestedOrientation(mInitialOrientation);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } catch (Exception err) {
                if (mDialogManager != null) {
                    mDialogManager.showErrorDialog(this, mDestroyingSelf, err, "Streaming Options Activity - Set Orientation");
                }
            }

            setContentView(R.layout.streaming_options);

            // Update Background Color from Skin Manager
            LinearLayout llBackground = (LinearLayout) findViewById(R.id.llBackground);
            if (llBackground != null) {
                llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
            }

            // Runs before any listener is attached, so loading saved values does not trigger the
            // cache-size and preload checks below. Later calls from the restore-defaults menu do
            // run with the listeners attached.
            populateOptions();

            Button browseCacheLocations = (Button) findViewById(R.id.btnChooseStreamingCacheLocation);
            browseCacheLocations.setOnClickListener(new View.OnClickListener() {

                // Request code 10 marks the cache folder pick. onActivityResult uses it to fill
                // txtSaveStreamingCacheLocation. The Filter, SelectMode and FileMode values are
                // passed to the browser as they are.
                public void onClick(View pView) {
                    try {
                        Intent newIntent = new Intent(mContext, FileBrowserActivity.class);
                        newIntent.putExtra("StartupPath", "");
                        newIntent.putExtra("Filter", 3);
                        newIntent.putExtra("SelectMode", 0);
                        newIntent.putExtra("FileMode", 1);
                        newIntent.putExtra("Title", "Select Folder...");
                        newIntent.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
                        // Forwards the orientation this screen received, so the browser can apply
                        // the same orientation.
                        newIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                        startActivityForResult(newIntent, 10);
                    } catch (Exception err) {
                        if (mDialogManager != null) {
                            mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err,
                                    "Streaming Options Activity - Browse Locations");
                        }
                    }
                }

            });

            Button browseLocations = (Button) findViewById(R.id.btnChooseStreamingLocation);
            browseLocations.setOnClickListener(new View.OnClickListener() {

                // Same browser launch as the cache button, but request code 8 routes the result to
                // the permanent save location field.
                public void onClick(View pView) {
                    try {
                        Intent newIntent = new Intent(mContext, FileBrowserActivity.class);
                        newIntent.putExtra("StartupPath", "");
                        newIntent.putExtra("Filter", 3);
                        newIntent.putExtra("SelectMode", 0);
                        newIntent.putExtra("FileMode", 1);
                        newIntent.putExtra("Title", "Select Folder...");
                        newIntent.putExtra("LongTouchMode", NAPPreferences.getLongTouchMode(mContext));
                        newIntent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
                        startActivityForResult(newIntent, 8);
                    } catch (Exception err) {
                        if (mDialogManager != null) {
                            mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err,
                                    "Streaming Options Activity - Browse Locations");
                        }
                    }
                }
            });

            EditText txtCacheSize = (EditText) findViewById(R.id.txtCacheSize);
            txtCacheSize.addTextChangedListener(new TextWatcher() {

                // Enforces that cache size 1 and preloading the next song cannot coexist. Only the
                // exact text "1" matches, so "01" or " 1" pass. The setText("2") below fires this
                // callback again with "2", which does not match, so there is no loop.
                public void onTextChanged(CharSequence pChars, int start, int before, int count) {
                    try {
                        CheckBox chkPreloadNextStreamingSong = (CheckBox) findViewById(R.id.chkPreloadNextStreamingSong);
                        if ((chkPreloadNextStreamingSong.isChecked()) && (pChars.toString().equals("1"))) {
                            EditText txtCacheSize = (EditText) findViewById(R.id.txtCacheSize);
                            txtCacheSize.setText("2");

                            if (mDialogManager != null) {
                                mDialogManager.showErrorDialog(mContext, mDestroyingSelf,
                                        "Cache Size can not be 1 while Preload Next Streaming Song is enabled.", "");
                            }
                        }
                    } catch (Exception err) {
                        if (mDialogManager != null) {
                            mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err, "Streaming Options Activity");
                        }
                    }
                }

                public void beforeTextChanged(CharSequence pChars, int start, int count, int after) {
                }

                public void afterTextChanged(Editable pEditable) {
                }
            });

            CheckBox chkPreloadNextStreamingSong = (CheckBox) findViewById(R.id.chkPreloadNextStreamingSong);
            chkPreloadNextStreamingSong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // The counterpart of the cache-size watcher: checking preload while the size text
                // is exactly "1" unchecks the box again. setChecked(false) re-enters this listener
                // with isChecked false, which does nothing, so the pair cannot be entered in
                // either order.
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        EditText txtCacheSize = (EditText) findViewById(R.id.txtCacheSize);
                        if ((isChecked) && (txtCacheSize.getText().toString().equals("1"))) {
                            CheckBox chkPreloadNextStreamingSong = (CheckBox) findViewById(R.id.chkPreloadNextStreamingSong);
                            chkPreloadNextStreamingSong.setChecked(false);

                            if (mDialogManager != null) {
                                mDialogManager.showErrorDialog(mContext, mDestroyingSelf,
                                        "Preload Next Streaming Song can not be enabled while Cache Size is set to 1.", "");
                            }
                        }
                    } catch (Exception err) {
                        if (mDialogManager != null) {
                            mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err, "Streaming Options Activity");
                        }
                    }
                }
            });

            CheckBox chkOnAddStreamingDownloadTags = (CheckBox) findViewById(R.id.chkOnAddDownloadTags);
            chkOnAddStreamingDownloadTags.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Makes the two tag-download boxes mutually exclusive: checking this one unchecks
                // the "always" box. Unchecking does nothing, so both may be off at once. The other
                // box's listener then sees false and returns without acting.
                public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) {
                    if (pIsChecked) {
                        try {
                            CheckBox chkOnAddAlwaysDownloadTags = (CheckBox) findViewById(R.id.chkOnAddAlwaysDownloadTags);
                            chkOnAddAlwaysDownloadTags.setChecked(false);
                        } catch (Exception err) {
                            if (mDialogManager != null) {
                                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err, "Streaming Options Activity");
                            }
                        }
                    }
                }
            });

            CheckBox chkOnAddStreamingDownloadTagsAlways = (CheckBox) findViewById(R.id.chkOnAddAlwaysDownloadTags);
            chkOnAddStreamingDownloadTagsAlways.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Mirror of the listener above; checking "always" clears the on-add box, and the
                // re-entered listener on that box ignores the unchecked state.
                public void onCheckedChanged(CompoundButton pButtonView, boolean pIsChecked) {
                    if (pIsChecked) {
                        try {
                            CheckBox chkOnAddDownloadTags = (CheckBox) findViewById(R.id.chkOnAddDownloadTags);
                            chkOnAddDownloadTags.setChecked(false);
                        } catch (Exception err) {
                            if (mDialogManager != null) {
                                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err, "Streaming Options Activity");
                            }
                        }
                    }
                }
            });

            // Hide the Chromecast Pass Through URL load option
            CheckBox chkChromecastPassThroughHTTPStreamingSong = (CheckBox) findViewById(R.id.chkChromecastPassThroughHTTPStreamingSong);
            // The checkbox is still filled by populateOptions and written by saveOptions, so its
            // stored value passes through unchanged while hidden.
            if (chkChromecastPassThroughHTTPStreamingSong != null) {
                chkChromecastPassThroughHTTPStreamingSong.setVisibility(View.GONE);
            }

            SkinManager.setActivityTitleBar(this);
        } catch (Exception err) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(this, mDestroyingSelf, err, "Streaming Options Activity - onCreate");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, pIntent);
            onResume();

            // Is Data Returning OK?
            if ((resultCode == RESULT_OK) && (pIntent != null)) {
                // Extract Data
                Bundle extra = pIntent.getExtras();
                if (extra != null) {
                    // What Activity Returned Control? (8 = save location, 10 = cache location)
                    if ((requestCode == 8)
                            && (extra.containsKey("SelectedFiles"))) {
                        String[] arrFiles = extra.getStringArray("SelectedFiles");

                        // Only a single selection is accepted. An empty array or several paths
                        // leave the field unchanged.
                        if (arrFiles.length == 1) {
                            TextView txtSaveLocationStreaming = (TextView) findViewById(R.id.txtSaveStreamingLocation);
                            if (txtSaveLocationStreaming != null) {
                                txtSaveLocationStreaming.setText(arrFiles[0]);
                            }
                        }
                    } else if ((requestCode == 10)
                            && (extra.containsKey("SelectedFiles"))) {
                        String[] arrFiles = extra.getStringArray("SelectedFiles");

                        if (arrFiles.length == 1) {
                            TextView txtSaveStreamingCacheLocation = (TextView) findViewById(R.id.txtSaveStreamingCacheLocation);
                            if (txtSaveStreamingCacheLocation != null) {
                                txtSaveStreamingCacheLocation.setText(arrFiles[0]);
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(this, mDestroyingSelf, err, "Streaming Options Activity - onActivityResult");
            }
        }
    }

    /**
     * Copies each stored preference into its widget. The whole body is one try block, so a missing
     * view or a failing getter stops the remaining fields from loading and shows a single error
     * dialog.
     */
    private void populateOptions() {
        try {
            CheckBox chkSavePermanentlyStreaming = (CheckBox) findViewById(R.id.chkSaveStreaming);
            chkSavePermanentlyStreaming.setChecked(NAPPreferences.getPermanentlySaveFiles(this));

            TextView txtSaveLocationStreaming = (TextView) findViewById(R.id.txtSaveStreamingLocation);
            txtSaveLocationStreaming.setText(NAPPreferences.getStreamingSaveLocation(this));

            TextView txtSaveStreamingCacheLocation = (TextView) findViewById(R.id.txtSaveStreamingCacheLocation);
            txtSaveStreamingCacheLocation.setText(NAPPreferences.getStreamingCacheLocation(this));

            CheckBox chkReloadOnStreamingComplete = (CheckBox) findViewById(R.id.chkReloadDownloadCompletion);
            chkReloadOnStreamingComplete.setChecked(NAPPreferences.getUseReloadOnDownloadComplete(this));

            TextView txtCacheSize = (TextView) findViewById(R.id.txtCacheSize);
            txtCacheSize.setText(String.valueOf(NAPPreferences.getStreamingCacheSize(this)));

            CheckBox chkCompleteDownloadBeforePlaying = (CheckBox) findViewById(R.id.chkCompleteDownloadBeforePlaying);
            chkCompleteDownloadBeforePlaying.setChecked(NAPPreferences.getCompleteDownloadBeforePlaying(this));

            CheckBox chkPreloadNextStreamingSong = (CheckBox) findViewById(R.id.chkPreloadNextStreamingSong);
            chkPreloadNextStreamingSong.setChecked(NAPPreferences.getStreamingPreloadNextSong(this));

            CheckBox chkAllowDataRoamingStreamingSong = (CheckBox) findViewById(R.id.chkAllowDataRoaming);
            chkAllowDataRoamingStreamingSong.setChecked(NAPPreferences.getAllowMobileData(mContext));

            CheckBox chkDeleteCacheExit = (CheckBox) findViewById(R.id.chkDeleteCacheExit);
            chkDeleteCacheExit.setChecked(NAPPreferences.getDeleteCacheOnExit(mContext));

            CheckBox chkChromecastPassThroughHTTPStreamingSong = (CheckBox) findViewById(R.id.chkChromecastPassThroughHTTPStreamingSong);
            chkChromecastPassThroughHTTPStreamingSong.setChecked(NAPPreferences.getChromecastPassThroughURL(mContext));

            Spinner cmbBufferSizesStreaming = (Spinner) findViewById(R.id.cmbStreamingBufferSizes);
            // The spinner lists come from NAPPreferences, and the stored index selects an entry.
            // The index must be within the list that getBufferSizes returns.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    NAPPreferences.getBufferSizes());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cmbBufferSizesStreaming.setAdapter(adapter);
            cmbBufferSizesStreaming.setSelection(NAPPreferences.getBufferIndex(this));

            CheckBox chkOnAddDownloadTags = (CheckBox) findViewById(R.id.chkOnAddDownloadTags);
            chkOnAddDownloadTags.setChecked(NAPPreferences.getOnAddStreamingFileDownloadTags(mContext));

            CheckBox chkOnAddDownloadTagsAlways = (CheckBox) findViewById(R.id.chkOnAddAlwaysDownloadTags);
            chkOnAddDownloadTagsAlways.setChecked(NAPPreferences.getOnAddStreamingFileAlwaysDownloadTags(mContext));

            Spinner cmbOnAddDownloadFilesFirst = (Spinner) findViewById(R.id.cmbStreamingTagDownloadAmount);
            ArrayAdapter<String> adapterDownloadAmount = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    NAPPreferences.getOnAddStreamingFileDownloadFirstSizes());
            adapterDownloadAmount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cmbOnAddDownloadFilesFirst.setAdapter(adapterDownloadAmount);
            // Uses the same index scheme as the buffer spinner. saveOptions writes back the
            // selected position, not the displayed text.
            cmbOnAddDownloadFilesFirst.setSelection(NAPPreferences.getOnAddStreamingFileDownloadFirstIndex(this));
        } catch (Exception err) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err, "Streaming Options Activity - populateOptions");
            }
        }
    }

    /**
     * Validates the cache size, writes every widget's value to NAPPreferences, then returns
     * RESULT_OK and finishes. On rejected input nothing is written and the screen stays open with
     * an error.
     */
    private void saveOptions() {
        try {
            CheckBox chkSavePermanentlyStreaming = (CheckBox) findViewById(R.id.chkSaveStreaming);
            TextView txtSaveLocationStreaming = (TextView) findViewById(R.id.txtSaveStreamingLocation);
            TextView txtSaveStreamingCacheLocation = (TextView) findViewById(R.id.txtSaveStreamingCacheLocation);
            CheckBox chkReloadOnStreamingComplete = (CheckBox) findViewById(R.id.chkReloadDownloadCompletion);
            TextView txtCacheSize = (TextView) findViewById(R.id.txtCacheSize);
            CheckBox chkCompleteDownloadBeforePlaying = (CheckBox) findViewById(R.id.chkCompleteDownloadBeforePlaying);
            CheckBox chkPreloadNextStreamingSong = (CheckBox) findViewById(R.id.chkPreloadNextStreamingSong);
            CheckBox chkAllowDataRoamingStreamingSong = (CheckBox) findViewById(R.id.chkAllowDataRoaming);
            Spinner cmbBufferSizesStreaming = (Spinner) findViewById(R.id.cmbStreamingBufferSizes);
            CheckBox chkDeleteCacheExit = (CheckBox) findViewById(R.id.chkDeleteCacheExit);
            CheckBox chkChromecastPassThroughHTTPStreamingSong = (CheckBox) findViewById(R.id.chkChromecastPassThroughHTTPStreamingSong);
            CheckBox chkOnAddDownloadTags = (CheckBox) findViewById(R.id.chkOnAddDownloadTags);
            CheckBox chkOnAddDownloadTagsAlways = (CheckBox) findViewById(R.id.chkOnAddAlwaysDownloadTags);
            Spinner cmbOnAddDownloadFilesFirst = (Spinner) findViewById(R.id.cmbStreamingTagDownloadAmount);

            int pPos;
            // The comparison is on the text, so only exactly "0" or blank/whitespace input is
            // rejected here. Example: "0" and "   " show the error, while "5" proceeds.
            if ((!txtCacheSize.getText().toString().equalsIgnoreCase("0"))
                    && (!txtCacheSize.getText().toString().trim().equalsIgnoreCase(""))) {
                // Repeats the UI rule at save time. Size "1" with preload checked is saved as "2",
                // and the field shows the corrected value.
                if ((chkPreloadNextStreamingSong.isChecked()) && (txtCacheSize.getText().toString().equals("1"))) {
                    txtCacheSize.setText("2");
                }

                NAPPreferences.setStreamingSaveLocation(mContext, txtSaveLocationStreaming.getText().toString());
                NAPPreferences.setPermanentlySaveFiles(mContext, chkSavePermanentlyStreaming.isChecked());
                NAPPreferences.setStreamingCacheLocation(mContext, txtSaveStreamingCacheLocation.getText().toString());
                NAPPreferences.setUseReloadOnDownloadComplete(mContext, chkReloadOnStreamingComplete.isChecked());
                // The cache size is stored from the raw field text; restore defaults passes a
                // number instead.
                NAPPreferences.setStreamingCacheSize(mContext, txtCacheSize.getText().toString());
                NAPPreferences.setCompleteDownloadBeforePlaying(mContext, chkCompleteDownloadBeforePlaying.isChecked());
                NAPPreferences.setStreamingPreloadNextSong(mContext, chkPreloadNextStreamingSong.isChecked());
                NAPPreferences.setAllowMobileData(mContext, null, chkAllowDataRoamingStreamingSong.isChecked());
                NAPPreferences.setDeleteCacheOnExit(mContext, chkDeleteCacheExit.isChecked());
                NAPPreferences.setChromecastPassThroughURL(mContext, chkChromecastPassThroughHTTPStreamingSong.isChecked());

                // Spinner positions are saved only when something is selected. INVALID_POSITION
                // leaves the stored index untouched.
                pPos = cmbBufferSizesStreaming.getSelectedItemPosition();
                if (pPos != Spinner.INVALID_POSITION) {
                    NAPPreferences.setBufferSize(mContext, pPos);
                }

                NAPPreferences.setOnAddStreamingFileDownloadTags(mContext, chkOnAddDownloadTags.isChecked());
                NAPPreferences.setOnAddStreamingFileAlwaysDownloadTags(mContext, chkOnAddDownloadTagsAlways.isChecked());

                pPos = cmbOnAddDownloadFilesFirst.getSelectedItemPosition();
                if (pPos != Spinner.INVALID_POSITION) {
                    NAPPreferences.setOnAddStreamingFileDownloadFirstSize(mContext, pPos);
                }

                // Reached only after all writes succeed; an exception part way through leaves
                // earlier preferences written and the activity open.
                setResult(RESULT_OK);
                finish();
            } else {
                if (mDialogManager != null) {
                    mDialogManager.showErrorDialog(mContext, mDestroyingSelf, "Cache Size can not be zero.", "");
                }
            }
        } catch (Exception err) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, err, "Streaming Options Activity - saveOptions");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        boolean pResult = true;

        try {
            super.onCreateOptionsMenu(pMenu);
            pMenu.add(0, MENU_RESTORE_DEFAULT, 0, R.string.restore_default);
            pMenu.add(0, MENU_REMOVE_ALL_CACHE_FILES, 0, R.string.remove_all_cache_files);
        } catch (Exception ex) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
                        "Streaming Options Activity - onCreateOptionsMenu");
            }

            pResult = false;
        }

        return pResult;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        boolean pResult = true;

        try {
            switch (pItem.getItemId()) {
                // Writes defaults straight to the stored preferences, not to the widgets. Unlike
                // normal edits, they persist at once, even if the user then leaves without a valid
                // save.
                case MENU_RESTORE_DEFAULT:
                    if (mContext != null) {
                        NAPPreferences.setStreamingSaveLocation(mContext, "");
                        NAPPreferences.setPermanentlySaveFiles(mContext, false);

                        // Find Cache Directory
                        String cacheLocation = "";
                        // The default cache folder is an app-specific path under external storage.
                        // When external storage is unavailable, it is stored as an empty string.
                        if (DeviceInfo.isExternalStorageAvailable()) {
                            // Get the System External Storage
                            File system = Environment.getExternalStorageDirectory();
                            cacheLocation = system.getPath() + "/Android/data/com.zenvavex.nap/files/cache";
                        }

                        NAPPreferences.setStreamingCacheLocation(mContext, cacheLocation);
                        NAPPreferences.setUseReloadOnDownloadComplete(mContext, true);
                        NAPPreferences.setStreamingCacheSize(mContext, 5);
                        NAPPreferences.setCompleteDownloadBeforePlaying(mContext, false);
                        NAPPreferences.setStreamingPreloadNextSong(mContext, true);
                        NAPPreferences.setAllowMobileData(mContext, null, false);
                        NAPPreferences.setDeleteCacheOnExit(mContext, false);
                        NAPPreferences.setChromecastPassThroughURL(mContext, false);
                        // These are spinner indices, matching how saveOptions stores
                        // getSelectedItemPosition. Here 5 selects the sixth buffer entry and 2 the
                        // third download-amount entry.
                        NAPPreferences.setBufferSize(mContext, 5);
                        NAPPreferences.setOnAddStreamingFileDownloadTags(mContext, true);
                        NAPPreferences.setOnAddStreamingFileAlwaysDownloadTags(mContext, false);
                        NAPPreferences.setOnAddStreamingFileDownloadFirstSize(mContext, 2);

                        // Reloads the widgets from the freshly written values. The listeners are
                        // now attached, but the defaults (size 5, preload on, only the on-add tag
                        // box checked) meet both rules, so no correction or error dialog fires.
                        populateOptions();
                    }
                    break;
                case MENU_REMOVE_ALL_CACHE_FILES:
                    if (mContext != null) {
                        // Deletion is delegated to the PlayerManager service through the
                        // STREAMING_DELETE_CACHE action; this screen only starts it.
                        Intent newIntent = new Intent(mContext, PlayerManager.class);
                        newIntent.setAction("STREAMING_DELETE_CACHE");
                        startService(newIntent);

                        // Reads the stored preference, not the checkbox. An unsaved change to the
                        // permanent-save box does not affect whether this notice appears.
                        if (NAPPreferences.getPermanentlySaveFiles(mContext)) {
                            Toast shortToast = Toast.makeText(mContext, "Permanently Saved Files will not be deleted.",
                                    Toast.LENGTH_LONG);
                            shortToast.setGravity(Gravity.CENTER, 0, 0);
                            shortToast.show();
                        }
                    }
                    break;
                default:
                    // Items not handled here use the superclass result. After an exception pResult
                    // stays true, so the event still counts as handled.
                    pResult = super.onOptionsItemSelected(pItem);
                    break;
            }
        } catch (Exception ex) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,
                        "Streaming Options Activity - onOptionsItemSelected");
            }
        }

        return pResult;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent pKey) {
        // Player controls get the first chance at every key event. Only unhandled events reach the
        // default dispatch, and any exception makes the event count as unhandled.
        boolean pResult;

        try {
            pResult = mPlayerControls.dispatchKeyEvent(this, pKey);
            if (!pResult) {
                // If the event was not handled, let the system handle it.
                pResult = super.dispatchKeyEvent(pKey);
            }
        } catch (Exception ex) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
                        "Streaming Options Activity - dispatchKeyEvent");
            }

            pResult = false;
        }

        return pResult;
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKey) {
        boolean pResult;

        try {
            // Back saves instead of leaving directly. saveOptions finishes only when the cache
            // size is valid, so invalid input keeps the user here with the error. Back is always
            // reported as handled.
            if (pKeyCode == KeyEvent.KEYCODE_BACK) {
                saveOptions();
                pResult = true;
            } else {
                pResult = mPlayerControls.onKeyDown(this, pKeyCode, pKey);
                if (!pResult) {
                    // If the event was not handled, let the system handle it.
                    pResult = super.onKeyDown(pKeyCode, pKey);
                }
            }
        } catch (Exception ex) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
                        "Streaming Options Activity - onKeyDown");
            }

            pResult = false;
        }

        return pResult;
    }

    @Override
    public boolean onKeyUp(int pKeyCode, KeyEvent pKey) {
        boolean pResult;

        try {
            // The player controls see every key release, including back. For back the result is
            // then forced to true so super.onKeyUp never receives it, which keeps the default back
            // handling from closing the screen around saveOptions' validation.
            pResult = mPlayerControls.onKeyUp(this, pKeyCode, pKey);
            if (pKeyCode == KeyEvent.KEYCODE_BACK) {
                pResult = true;
            } else if (!pResult) {
                // If the event was not handled, let the system handle it.
                pResult = super.onKeyUp(pKeyCode, pKey);
            }
        } catch (Exception ex) {
            if (mDialogManager != null) {
                mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,
                        "Streaming Options Activity - onKeyUp");
            }

            pResult = false;
        }

        return pResult;
    }
}
