/*
 * Lets a calling activity pick files or folders, or choose where to save, from the device file
 * system, and returns the choice as an activity result. onCreate reads its settings from the
 * saved-instance bundle or the launching intent and wires every button and list listener: start
 * path, filter, file mode, select mode, title and touch scheme. displayFiles does the central
 * refresh. It lists mCurrentPath through a filter-specific loader, sorts the entries, puts a ".."
 * entry first below the root and rebinds the list. Selection lives in the static
 * FileBrowserArrayAdapter.mArrSelected array, indexed in step with mCurrentFiles. Navigation
 * handlers only change mCurrentPath, update the up button and call displayFiles, while the options
 * and context menus are rebuilt from the current selection and act through the delete, rename,
 * info and unzip helpers. Unzipping runs on an AsyncTask worker that reports errors to the UI
 * thread through mHandler and stops when mCancelUnzipTask is raised.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileBrowserActivity extends ActionBarActivity {
    /**
     * Name of the preferences file that holds the last folder browsed for each calling package,
     * keyed by that package name. onCreate reads it and updateAppsLastPath writes it.
     */
    public static final String FILE_BROWSER_ACTIVITY_PREFERENCES = "FILE_BROWSER_ACTIVITY_PREFERENCES";
	/**
	 * When true, displayFiles orders entries newest first by modification time instead of by name.
	 * MENU_ORDER_BY toggles it, and it is kept across recreation under the "OrderByDate" key.
	 */
	private boolean mOrderByDate = false;
	
	/**
	 * Options menu item ids. Together with the context menu ids below they use the offsets 0 to 18
	 * from Menu.FIRST with no value repeated, so an id alone identifies the action in
	 * onOptionsItemSelected and onContextItemSelected.
	 */
	private static final int MENU_DELETE         = Menu.FIRST;
	private static final int MENU_NEW_FOLDER     = Menu.FIRST + 1;
	private static final int MENU_REFRESH        = Menu.FIRST + 2;
	private static final int MENU_RENAME         = Menu.FIRST + 3;
	private static final int MENU_UNZIP          = Menu.FIRST + 4;
	private static final int MENU_SKIN_INFO      = Menu.FIRST + 12;
	private static final int MENU_FILE_INFO      = Menu.FIRST + 13;
	private static final int MENU_VIEW           = Menu.FIRST + 14;
	private static final int MENU_ORDER_BY       = Menu.FIRST + 15;
	private static final int MENU_TOUCH_MODE     = Menu.FIRST + 16;
		
	/**
	 * Context menu item ids. onCreateContextMenu adds them only while at least one row is flagged.
	 */
	private static final int CONTEXT_MENU_VIEW    = Menu.FIRST + 5;
	private static final int CONTEXT_MENU_DELETE  = Menu.FIRST + 6;
	private static final int CONTEXT_MENU_RENAME  = Menu.FIRST + 7;
	private static final int CONTEXT_MENU_UNZIP   = Menu.FIRST + 8;
	private static final int CONTEXT_MENU_SKIN_INFO = Menu.FIRST + 9;
	private static final int CONTEXT_MENU_FILE_INFO = Menu.FIRST + 10;
	private static final int CONTEXT_MENU_EXIT      = Menu.FIRST + 11;
	private static final int CONTEXT_MENU_OPEN      = Menu.FIRST + 17;
	private static final int CONTEXT_MENU_SHOW_CONTENT = Menu.FIRST + 18;
	
	/**
	 * Message what codes understood by FileBrowserHandler. The first carries an Exception in obj,
	 * the second a String.
	 */
	public static final int GUI_TASK_SHOW_ERROR_OBJECT    = 35216;
	public static final int GUI_TASK_SHOW_ERROR_MESSAGE   = 35217;	
	
	/**
	 * Intent extra and saved-state key for the listing filter. The FILTER_ values choose which
	 * loader displayFiles calls for the current folder, and any other value makes the listing
	 * fail.
	 */
	static final String FILTER = "Filter";
	static final int FILTER_SONGS = 0;
	static final int FILTER_PLAYLIST = 1;
	static final int FILTER_SKINS = 2;
	static final int FILTER_NONE = 3;
	
	/**
	 * Extra and saved-state keys for the folder opened first and the folder being shown.
	 */
	static final String STARTUP_PATH = "StartupPath";
	static final String CURRENT_PATH = "CurrentPath";
	/**
	 * The file mode chooses the layout and the buttons, and decides which entries a tap may flag.
	 * Folders can be flagged only in OPEN_FILE_FOLDER, OPEN_FOLDER and NONE, and plain files in
	 * every mode except OPEN_FOLDER. SAVE_FILE switches to the save layout, where picking a file
	 * fills the name box instead of flagging it.
	 */
	static final String FILE_MODE = "FileMode";
	static final int FILE_MODE_OPEN_FILE_FOLDER = 0;
	static final int FILE_MODE_OPEN_FOLDER = 1;
	static final int FILE_MODE_OPEN_FILE = 2;
	static final int FILE_MODE_SAVE_FILE = 3;
	static final int FILE_MODE_NONE = 4;
	static final int FILE_MODE_OPEN_FILE_ALLOW_CURRENT_DIRECTORY = 5;
	
	/**
	 * Every select mode other than MULTI gets CHOICE_MODE_SINGLE and, outside save mode, disables
	 * both add-all buttons. SINGLE clears every other flag when one row is flagged, and NONE
	 * leaves mArrSelected untouched.
	 */
	static final String SELECT_MODE = "SelectMode";
	static final int SELECT_MODE_SINGLE = 0;
	static final int SELECT_MODE_MULTI = 1;
	static final int SELECT_MODE_NONE = 2;
	
	/**
	 * Result extras. SELECTED_FILES carries a String array of chosen paths from the open layout,
	 * and SAVED_FILE carries the full path built in the save layout.
	 */
	static final String SELECTED_FILES = "SelectedFiles";
	static final String SAVED_FILE = "SavedFile";
	static final String TITLE = "Title";
	/**
	 * Optional starting text for the save name box. When it is absent the box shows "Playlist".
	 */
	static final String INITIAL_SAVE_FILE_NAME = "InitialSaveFileName";
	/**
	 * When true, the browser opens in the folder last used by the calling package and stores the
	 * final folder back before returning any OK result.
	 */
	static final String RESTORE_PREVIOUS_PATH = "RestorePreviousPath";
	/**
	 * Switches the touch scheme. When set, a short tap toggles the selection and a long press
	 * opens folders. Otherwise a short tap opens folders and toggles files, and a long press
	 * selects.
	 */
	static final String LONG_TOUCH_MODE = "LongTouchMode";
	
	/**
	 * The most recently created instance, used as a Context by showStaticErrorDialog and by the
	 * storage check in displayFiles. onCreate sets it and onDestroy clears it.
	 */
	private static Context mContext = null;
	private String mStartUpPath = "";
	private int mFilterMode = FILTER_SONGS;
	private int mFileMode = FILE_MODE_OPEN_FILE_FOLDER;
	private int mSelectMode = SELECT_MODE_MULTI;
	private String mInitialSaveFileName = null;
	private boolean mRetorePreviousPath = false;
	private boolean mDisplayingDialog = false;
	/**
	 * The entries on screen, in row order. Row i, mCurrentFiles[i] and
	 * FileBrowserArrayAdapter.mArrSelected[i] all refer to the same entry. Below the root the
	 * array may hold a synthetic ".." entry, which every handler recognises only at index 0.
	 */
	private File[] mCurrentFiles = null;
	/**
	 * The folder being listed. It starts as the empty string and onCreate replaces it.
	 * isRootDirectory treats both "" and "/" as the root.
	 */
	private String mCurrentPath = mStartUpPath;
	private ListView mlstFiles = null;
	
	private Button mbtnUpDirectory = null;
	private ImageButton mbtnViewLocal = null;
	private EditText mtxtFileName = null;
	private EditText txtNewFolderName = null;
	/**
	 * New-folder dialog, built once in onCreate and reused. MENU_NEW_FOLDER clears its text box
	 * and shows it again.
	 */
	private AlertDialog mNewFolderDialog = null;
	private ProgressDialog mProgressDialog = null;
	private EditText mtxtLocalPath = null;
	/**
	 * Created on the UI thread in onCreate, so messages posted from the unzip worker build their
	 * dialogs on the UI thread. onDestroy sets it to null, and from then on the worker drops its
	 * error reports.
	 */
	private Handler mHandler = null;
	private UnzipTask mUnzipTask = null;
	/**
	 * Written on the UI thread and polled by unzip on the worker thread before each entry and each
	 * buffer, which is why it is volatile.
	 */
	private volatile boolean mCancelUnzipTask = false;
	private boolean mLongTouchMode = false;
	
	/**
	 * Gives player control keys the first chance in the three key methods.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	//---SEE SAW HACK ---
	private boolean mListWidthHackSeeSaw = true;
	//-------------------
	//Previously selected item.
	private String mPreviousFolder = "";
	/**
	 * Together with mPreviousFolder, remembers the folder just entered, created or unzipped into
	 * and the path it sat in. When displayFiles lists that path again it selects the folder's row
	 * and clears both fields.
	 */
	private String mPreviousPath   = "";
	/**
	 * Name box of the open rename dialog, read by the dialog's OK handler.
	 */
	private TextView mtxtNewName = null;
	
    /** Called when the activity is put on standby. */
    @Override
    protected void onPause()
    {
    	// A failure in the base pause is shown in an error dialog instead of propagating.
    	try
    	{
    		super.onPause();
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    };
    
    /** Called when the activity comes to the foreground. */
    @Override
    protected void onResume()
    {
    	try
    	{
    		super.onResume();
    		
    		// The skin may have been unloaded while the activity was away. The listing is also
    		// rebuilt so that files changed elsewhere appear on return.
    		if (SkinManager.isLoaded() == false)
    		{
    			SkinManager.load(this);
    		}
    		
    		displayFiles();
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    }
    
    /** Called after the activity has been stopped and is restarting again. */
    @Override
    protected void onRestart()
    {
    	// The framework still calls onResume after onRestart, so on a restart the skin check and
    	// the listing run twice.
    	onResume();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try
		{
			// Stores the whole browser configuration so that a recreated activity reopens in the
			// same folder with the same modes. The selection flags, the previous-folder pair and
			// the dialog flag are not stored.
			super.onSaveInstanceState(outState);
			outState.putString(STARTUP_PATH, mStartUpPath);
			outState.putString(CURRENT_PATH, mCurrentPath);
			outState.putInt(FILTER, mFilterMode);
			outState.putInt(FILE_MODE, mFileMode);
			outState.putInt(SELECT_MODE, mSelectMode);
			outState.putString(TITLE, getTitle().toString());
			outState.putBoolean(RESTORE_PREVIOUS_PATH, mRetorePreviousPath);
			outState.putBoolean("OrderByDate", mOrderByDate);
			outState.putBoolean(LONG_TOUCH_MODE, mLongTouchMode);
			// The save name is written only when set, which matches the containsKey check in
			// onCreate that otherwise leaves it null.
			if (mInitialSaveFileName != null)
			{
				outState.putString(INITIAL_SAVE_FILE_NAME, mInitialSaveFileName);
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
	}

	@Override
	protected void onDestroy()
	{
    	try
    	{
    		// The skinned backgrounds are released before the view references are dropped.
    		unloadSkinInterface();    //Triggers garbage collection.
    		
    		mPlayerControls = null;
    		
    		// Raising the flag stops a running unzip at its next buffer or entry. Once mHandler is
    		// null, that unzip no longer posts its errors.
    		mCancelUnzipTask = true;
    		mHandler = null;
    		mlstFiles = null;
    		mCurrentFiles = null;
    		
    		mbtnUpDirectory = null;
    		mbtnViewLocal = null;
    		mtxtFileName = null;
    		txtNewFolderName = null;
    		mtxtLocalPath = null;
    		
    		// Both dialogs are cancelled before their references are cleared. Cancelling the
    		// progress dialog also runs its cancel listener, which cancels the unzip task.
    		if (mNewFolderDialog != null)
    		{
    			mNewFolderDialog.cancel();
    		}
    			
    		if (mProgressDialog != null)
    		{
    			mProgressDialog.cancel();
    		}
    		
    		mNewFolderDialog = null;
    		mProgressDialog = null;
    		// Clears the static reference so that it does not outlive this activity.
    		mContext = null;
    		
    		System.gc();
    		
    		super.onDestroy();
    	}
    	catch (Exception ex)
    	{
    		// Errors during teardown are only logged rather than shown in a dialog.
    		Log.e("FileBrowserActivity", ex.getMessage() + " Source: onDestroy");
    	}
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	try
    	{
    		super.onCreate(savedInstanceState);
    		
    		// Set first, so that showStaticErrorDialog and displayFiles have a Context during the
    		// rest of setup.
    		mContext = this;
    		
    		mPlayerControls = new PlayerControlKeyProcessor();
    		try
    		{
    			// The app preference decides the orientation. Mode 3 forces landscape and 2 forces
    			// portrait. Mode 1 uses the caller's INITIAL_ORIENTATION extra, or the sensor when
    			// that extra is absent. Any other value follows the sensor.
    			int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    	    	if (getIntent() != null 
    	    		&& getIntent().getExtras() != null
    	    		&& getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
    	    	{
    	    		initialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	    	}
    	
    			int orientationMode = NAPPreferences.getOrientationMode(this);
    			if (orientationMode == 3)
    			{
    				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			}
    			else if (orientationMode == 2)
    			{
    				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			}
    			else if (orientationMode == 1)
    			{
    				this.setRequestedOrientation(initialOrientation);
    			}
    			else
    			{
    				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    			}
    		}
    		catch (Exception ex)
    		{
    			// An orientation failure is reported but does not stop the rest of setup.
    			showErrorDialog(ex);
    		}
    		
    		// A recreated activity restores its own state, while a fresh one reads the same
    		// settings from the launching intent.
    		if (savedInstanceState != null)
    		{
    			mStartUpPath = savedInstanceState.getString(STARTUP_PATH);
    			mCurrentPath = savedInstanceState.getString(CURRENT_PATH);
    			mFilterMode = savedInstanceState.getInt(FILTER);
    			mFileMode = savedInstanceState.getInt(FILE_MODE);
    			mSelectMode = savedInstanceState.getInt(SELECT_MODE);
    			mRetorePreviousPath = savedInstanceState.getBoolean(RESTORE_PREVIOUS_PATH);
    			mOrderByDate = savedInstanceState.getBoolean("OrderByDate");
    			mLongTouchMode = savedInstanceState.getBoolean(LONG_TOUCH_MODE);
    			if (savedInstanceState.containsKey(INITIAL_SAVE_FILE_NAME))
    			{
    				mInitialSaveFileName = savedInstanceState.getString(INITIAL_SAVE_FILE_NAME);
    			}
    			else
    			{
    				mInitialSaveFileName = null;
    			}
    			setTitle(savedInstanceState.getString(TITLE));
    		}
    		else
    		{
    			//Next, check the intent if we're starting from a fresh instance.
    			Bundle extras = getIntent().getExtras();
        	    if (extras != null) 
        	    {
        	        // A fresh launch starts listing at the requested folder. Missing int extras
        	        // read as 0, which means FILTER_SONGS, FILE_MODE_OPEN_FILE_FOLDER and
        	        // SELECT_MODE_SINGLE.
        	        mStartUpPath = extras.getString(STARTUP_PATH);
        	        mFilterMode = extras.getInt(FILTER);
        	        mFileMode = extras.getInt(FILE_MODE);
        	        mSelectMode = extras.getInt(SELECT_MODE);
        	        mCurrentPath = mStartUpPath;
        	        if (extras.containsKey(INITIAL_SAVE_FILE_NAME))
        	        {
        	        	mInitialSaveFileName = extras.getString(INITIAL_SAVE_FILE_NAME);
        	        }
        	        else
        	        {
        	        	mInitialSaveFileName = null;
        	        }

        	        if (extras.containsKey(RESTORE_PREVIOUS_PATH))
        	        {
        	        	mRetorePreviousPath = extras.getBoolean(RESTORE_PREVIOUS_PATH);
        	        }
        	        else 
        	        {
        	        	mRetorePreviousPath = false;
        	        }
        	        
        	        if (extras.containsKey(TITLE))
        	        {
        	        	setTitle(extras.getString(TITLE));
        	        }
        	        
        	        if (extras.containsKey(LONG_TOUCH_MODE))
        	        {
        	        	mLongTouchMode = extras.getBoolean(LONG_TOUCH_MODE);
        	        }
        	    }
    		}
    		
    		// An empty start path falls back to the external storage root when the media is
    		// mounted, and to "/" otherwise.
    		if (mStartUpPath.trim().equalsIgnoreCase("") && isExternalStorageAvailable())
    		{
    			File externDir = Environment.getExternalStorageDirectory(); 
    			mStartUpPath = externDir.getPath();
    			mCurrentPath = mStartUpPath;
    		}
    		else if (mStartUpPath.trim().equalsIgnoreCase(""))
    		{
    			mStartUpPath = "/";
    			mCurrentPath = mStartUpPath;
    		}
    		
    		//Restore previous path
    		if (mRetorePreviousPath)
    		{
    			// The last folder is stored under the calling package name. getCallingActivity is
    			// non-null only when this activity was started for a result, so this option relies
    			// on startActivityForResult. An unset entry falls back the same way as the start
    			// path, and the stored folder is used only if it still exists as a directory.
    			SharedPreferences lastSettings = getSharedPreferences(FILE_BROWSER_ACTIVITY_PREFERENCES, 0);
    			String lastPath = lastSettings.getString(getCallingActivity().getPackageName(), "");
    			if (lastPath.equalsIgnoreCase("") && isExternalStorageAvailable())
    			{
    				lastPath = Environment.getExternalStorageDirectory().getPath();
    			}
    			else if (lastPath.equalsIgnoreCase(""))
    			{
    				lastPath = "/";
    			}
    			 
    			File lastFile = new File(lastPath);
    			if (lastFile.exists() && lastFile.isDirectory())
    			{    
    				Log.i("FileBrowserActivity", "Restoring Previous Path: " + lastFile.getPath() + " for " + getCallingActivity().getPackageName());
    				mStartUpPath = lastPath;
                    mCurrentPath = mStartUpPath;
    			}
    		}
    		
    		// Every mode except SAVE_FILE uses the open layout, with OK, Cancel, Add All Files and
    		// Add All buttons. The save layout has a name box with Save and Cancel.
    		if (mFileMode != FILE_MODE_SAVE_FILE)
    		{
	    		setContentView(R.layout.filebrowser_open);
	    		
	    		Button okButton = (Button) findViewById(R.id.btnOKFileBrowser);
	    		okButton.setText("OK");
	    		Button cancelButton = (Button)findViewById(R.id.btnCancelFileBrowser);
	    		cancelButton.setText("Cancel");
	    		Button allFiles = (Button)findViewById(R.id.btnAddAllFilesBrowser);
	    		allFiles.setText("Add All Files");
	    		Button allEverything = (Button)findViewById(R.id.btnAddAllBrowser);
	    		allEverything.setText("Add All");
	    			
	        	okButton.setOnClickListener(new OnClickListener() {
		            	public void onClick(View pView)
		            	{
		            		//Haptic Feedback
		            		pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		                	    		
		                	// Collects the paths of flagged rows. The i < mCurrentFiles.length
		                	// guard keeps a longer flag array from indexing past the listing. With
		                	// nothing flagged, every mode except OPEN_FILE returns the current
		                	// folder itself, so a folder picker can accept the folder being
		                	// viewed.
		                	List<String> lstSelectedFiles = new LinkedList<String>();
		                	if (mCurrentFiles != null)
		                	{
		                		for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
		                		{
		                			if (FileBrowserArrayAdapter.mArrSelected[i] && i < mCurrentFiles.length)
		                			{
		                				lstSelectedFiles.add(mCurrentFiles[i].getPath());
		                			}
		                		}
		                		
		                		if (lstSelectedFiles.size() == 0 && mFileMode != FILE_MODE_OPEN_FILE)
		                		{
		                			String path = mCurrentPath;
		                			
		                			//Nothing selected, so the current folder is returned.
		                			lstSelectedFiles.add(path);
		                		}
		                	}
		                	
		
		                	//If restoring to the previous path
		                	if (mRetorePreviousPath)
		                	{
		                		// Saved before finish, so the next launch from the same caller
		                		// opens in this folder.
		                		updateAppsLastPath();
		                	}
		                	
		                	Intent intent = new Intent();
		                	// The result is always a String array. It is empty in OPEN_FILE mode
		                	// when nothing was flagged, or when no listing exists.
		                	intent.putExtra(SELECTED_FILES, lstSelectedFiles.toArray(new String[lstSelectedFiles.size()]));
		                	setResult(Activity.RESULT_OK, intent);
		                	finish();
		            	}
		        	});
		        	
		        	cancelButton.setOnClickListener(new OnClickListener() {
		            	public void onClick(View pView)
		            	{
		            		//Haptic Feedback
		            		pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		            		// Cancel returns RESULT_CANCELED with no data.
		            		setResult(Activity.RESULT_CANCELED);
		                	finish();
		            	}
		        	});
		
		    		allFiles.setOnClickListener(new OnClickListener() {
		    			public void onClick(View pView)
		            	{
		    				//Haptic Feedback
		                	pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		                	
		                	// Ignores the flags and returns every plain file in the listing.
		                	// Folders and the leading ".." entry are skipped.
		                	List<String> lstSelectedFiles = new LinkedList<String>();
		                	if (mCurrentFiles != null)
		                	{
		                		for (int i = 0; i < mCurrentFiles.length ; i++)
		                		{
		                			if (!mCurrentFiles[i].isDirectory() && !(i == 0 && mCurrentFiles[i].getName().equalsIgnoreCase("..")))
		                			{
		                				lstSelectedFiles.add(mCurrentFiles[i].getPath());
		                			}
		                		}
		                	}
		                	
		                	
		                	//If restoring to the previous path
		                	if (mRetorePreviousPath)
		                	{
		                		updateAppsLastPath();
		                	}
		                	
		                	Intent intent = new Intent();
		                	intent.putExtra(SELECTED_FILES, lstSelectedFiles.toArray(new String[lstSelectedFiles.size()]));
		                	setResult(Activity.RESULT_OK, intent);
		                	finish();
		            	}
		    		});
		    		
		        	allEverything.setOnClickListener(new OnClickListener() {
		            	public void onClick(View pView)
		            	{
		            		//Haptic Feedback
		                	pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		                	
		                	// Ignores the flags and returns every entry, folders included, except
		                	// the leading ".." entry.
		                	List<String> lstSelectedFiles = new LinkedList<String>();
		                	if (mCurrentFiles != null)
		                	{
		                		for (int i = 0; i < mCurrentFiles.length ; i++)
		                		{
		                			if (!(i == 0 && mCurrentFiles[i].getName().equalsIgnoreCase("..")))
		                			{
		                				lstSelectedFiles.add(mCurrentFiles[i].getPath());
		                			}
		                		}
		                	}
		                	
		                	//If restoring to the previous path
		                	if (mRetorePreviousPath)
		                	{
		                		updateAppsLastPath();
		                	}
		                	
		                	Intent intent = new Intent();
		                	intent.putExtra(SELECTED_FILES, lstSelectedFiles.toArray(new String[lstSelectedFiles.size()]));
		                	setResult(Activity.RESULT_OK, intent);
		                	finish();
		            	}
		        	});
    		}
    		else
    		{
    			setContentView(R.layout.filebrowser_save);
    			
    			mtxtFileName = (EditText)findViewById(R.id.txtFileName);
    			mtxtFileName.setText("Playlist");
    			if (mInitialSaveFileName != null)
    			{
    				mtxtFileName.setText(mInitialSaveFileName);
    			}
    			
    			Button okButton = (Button)findViewById(R.id.btnOKFileBrowser);
    			okButton.setText("Save");
    			Button cancelButton = (Button)findViewById(R.id.btnCancelFileBrowser);
    			cancelButton.setText("Cancel");
    			
    			okButton.setOnClickListener(new OnClickListener() {
    				public void onClick(View pView)
    				{
    					//Haptic Feedback
                		pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    					
    					// Builds the target path from the folder and the name box, inserting "/"
    					// only when the folder lacks a trailing one. The playlist filter also
    					// appends ".npl", so "/sdcard/Lists" with the name "Road" gives
    					// "/sdcard/Lists/Road.npl".
    					String saveFile = mCurrentPath;
    					if (mFilterMode != FILTER_PLAYLIST)
    					{
	    					if (!saveFile.endsWith("/"))
	    					{
	    						saveFile = saveFile + "/" + mtxtFileName.getText();
	    					}
	    					else
	    					{
	    						saveFile = saveFile + mtxtFileName.getText();
	    					}
    					}
    					else 
    					{
    						if (!saveFile.endsWith("/"))
	    					{
	    						saveFile = saveFile + "/" + mtxtFileName.getText() + ".npl";
	    					}
	    					else
	    					{
	    						saveFile = saveFile + mtxtFileName.getText() + ".npl";
	    					}
    					}
    					
    					//Display confirmation dialog for overwriting file.
    					File existingFile = new File(saveFile);
    					// An existing target goes to showConfirmOverwriteDialog, which rebuilds
    					// the same path and returns it if the user agrees. The two path builders
    					// must produce identical results.
    					if (existingFile.exists())
    					{
    						showConfirmOverwriteDialog();
    					}
    					else
    					{
    						//If restoring to the previous path
    						if (mRetorePreviousPath)
    						{
    							updateAppsLastPath();
    						}
    						
    						Intent intent = new Intent();
        					intent.putExtra(SAVED_FILE, saveFile);
        					setResult(Activity.RESULT_OK, intent);
        					finish();
    					}
    				}
    			});
    			
    			cancelButton.setOnClickListener(new OnClickListener() {
    				public void onClick(View pView)
    				{
    					//Haptic Feedback
                		pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                		
    					setResult(Activity.RESULT_CANCELED);
    					finish();
    				}
    			});
    		}
    		
    		// FILE_MODE_NONE keeps only the OK button. The cancel and add-all buttons and
    		// linearLayout2 are hidden, and the button row gets full width with weight 1 so it
    		// fills the space left over.
    		if (mFileMode == FILE_MODE_NONE)
    		{
    			//Get the buttons and hide them.
    			Button cancelButton = (Button)findViewById(R.id.btnCancelFileBrowser);
    			cancelButton.setVisibility(View.GONE);
    			
    			Button allFiles = (Button)findViewById(R.id.btnAddAllFilesBrowser);
    			allFiles.setVisibility(View.GONE);
    			
    			Button allEverything = (Button)findViewById(R.id.btnAddAllBrowser);
    			allEverything.setVisibility(View.GONE);
    			
    			//Stretch the remaining button row across the form.
    			LinearLayout llLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);
    			llLayout2.setVisibility(View.GONE);
    			LinearLayout llButtons = (LinearLayout)findViewById(R.id.llFileBrowserButtons);
    			LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(
    	                LinearLayout.LayoutParams.FILL_PARENT,
    	                LinearLayout.LayoutParams.WRAP_CONTENT);
    	        newParams.weight = 1;
    	        newParams.topMargin = 10;
    	        llButtons.setLayoutParams(newParams);
    	        llButtons.setPadding(0, 0, 0, 0);
    	        
    			llButtons.requestLayout();
    		}
    		
    		// With the list registered, a long press that the listener below does not consume
    		// opens the menu built by onCreateContextMenu.
    		mlstFiles = (ListView) findViewById(R.id.lstFiles);
    		mlstFiles.setHapticFeedbackEnabled(true);
    		mlstFiles.setFastScrollEnabled(true);
    		
    		registerForContextMenu(mlstFiles);
    		
    		mbtnUpDirectory = (Button) findViewById(R.id.btnUpDirectory);
    		mtxtLocalPath = (EditText) findViewById(R.id.txtLocalPath);
    		mbtnViewLocal = (ImageButton) findViewById(R.id.btnViewLocalPath);
    	
    		// Multi mode lets several rows stay checked. Every other mode uses single choice.
    		if (mSelectMode == SELECT_MODE_MULTI)
    		{
    			mlstFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    		}
    		else
    		{
    			mlstFiles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    			if (mFileMode != FILE_MODE_SAVE_FILE)
    			{
    				//Get the buttons and disable them
					Button allEverything = (Button)findViewById(R.id.btnAddAllBrowser);
					allEverything.setEnabled(false);
		
					Button allFiles = (Button)findViewById(R.id.btnAddAllFilesBrowser);
					allFiles.setEnabled(false);
    			}
    		}
    		
    		// The up button is enabled only below the root as isRootDirectory defines it. Every
    		// navigation path repeats this check after changing mCurrentPath.
    		if (isRootDirectory())
    		{
    			mbtnUpDirectory.setEnabled(false);
    		}
    		else
    		{
    			mbtnUpDirectory.setEnabled(true);
    		}
    		
    		// In the default scheme a long press selects: folders toggle, files are always set,
    		// and save mode copies the file name instead. The method returns !hasSelected(). With
    		// something flagged the press is not consumed, so the context menu opens for the
    		// selection. With nothing flagged the press is consumed and no menu appears.
    		mlstFiles.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> pAdapterView,
						View pView, int pPosition, long pID) {
					try
					{
						if (mCurrentFiles != null)
						{
							if (mLongTouchMode == false)
							{
								// The leading ".." row is never selectable.
								if (!(pPosition == 0 && mCurrentFiles != null && mCurrentFiles.length != 0 && mCurrentFiles[pPosition].getName().equalsIgnoreCase("..")))
			                	{
									if (mFileMode == FILE_MODE_SAVE_FILE)
				                	{
				                		if (mtxtFileName != null && mCurrentFiles != null)
				                		{
				                			//Set the text to be the file name minus the .npl.
				                			if (pPosition >= 0 && pPosition < mCurrentFiles.length)
				                			{
				                				if (!mCurrentFiles[pPosition].isDirectory())
					                			{
					                				// The file name minus ".npl" goes into the name box,
					                				// so "Road.npl" becomes "Road". replace removes
					                				// every occurrence of ".npl", not only a final one.
					                				mtxtFileName.setText(mCurrentFiles[pPosition].getName().replace(".npl", ""));
					                			}
				                			}
				                		}
				                	}
				                	else
				                	{
				                		//Handle selecting the current index by default
				                		if (mSelectMode != SELECT_MODE_NONE)
				                		{
					                		// Bounds check against the flag array, which lives in
					                		// FileBrowserArrayAdapter and can differ in length
					                		// from mCurrentFiles.
					                		if (FileBrowserArrayAdapter.mArrSelected != null 
					                			&& pPosition >= 0 
				                				&& pPosition  < FileBrowserArrayAdapter.mArrSelected.length
				                				&& mCurrentFiles != null)
					                		{
					                			//Only folders or files that the current file mode accepts can be selected.
					                			if ((mCurrentFiles[pPosition].isDirectory() 
					                					&& mFileMode != FILE_MODE_OPEN_FILE
					                					&& mFileMode != FILE_MODE_OPEN_FILE_ALLOW_CURRENT_DIRECTORY
					                					&& mFileMode != FILE_MODE_SAVE_FILE)
					                				|| (!mCurrentFiles[pPosition].isDirectory()
					                					&& (mFileMode == FILE_MODE_OPEN_FILE_FOLDER 
					                						|| mFileMode == FILE_MODE_OPEN_FILE
					                						|| mFileMode == FILE_MODE_OPEN_FILE_ALLOW_CURRENT_DIRECTORY
					                						|| mFileMode == FILE_MODE_SAVE_FILE
					                						|| mFileMode == FILE_MODE_NONE)))
					                			{
					                				//Selected folders are toggled off, everything else is selected.
					                				if (mCurrentFiles[pPosition].isDirectory() && FileBrowserArrayAdapter.mArrSelected[pPosition])
					                				{
					                					FileBrowserArrayAdapter.mArrSelected[pPosition] = false;
					                				}
					                				else
					                				{
					                					FileBrowserArrayAdapter.mArrSelected[pPosition] = true;
					                				}
					                				
					                				// In single select mode this leaves at most the
					                				// pressed row flagged.
					                				if (mSelectMode == SELECT_MODE_SINGLE)
					                				{
					                					for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
					                					{
					                						if (i != pPosition)
					                						{
					                							FileBrowserArrayAdapter.mArrSelected[i] = false;
					                						}
					                					}
					                				}
					                			}
					                		}
				                		}
				                	}
			                	}
								
								mlstFiles.invalidateViews();
								refreshOptionsMenu();
								return !hasSelected();
							}
							else
							{
								// Long-touch scheme: a long press opens folders, flags files
								// without clearing them, and on ".." moves up one level.
								if (pPosition >= 0 && pPosition < mCurrentFiles.length)
				            	{
				            		if (!(pPosition == 0 && mCurrentFiles[pPosition].getName().equalsIgnoreCase("..")))
				                	{
				            			if (mCurrentFiles[pPosition].isDirectory())
						            	{
						            		// Records where the user came from, so that
						            		// displayFiles can select this folder's row when its
						            		// parent is shown again.
						            		mPreviousFolder = mCurrentFiles[pPosition].getName();
						            		mPreviousPath   = mCurrentPath;
						            		mCurrentPath = mCurrentFiles[pPosition].getPath();
						            		pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						            		if (isRootDirectory())
						                	{
						                		mbtnUpDirectory.setEnabled(false);
						                	}
						                	else
						                	{
						                		mbtnUpDirectory.setEnabled(true);
						                	}
						            		displayFiles();
						            		mlstFiles.invalidateViews();
						            		refreshOptionsMenu();
						            		// Returning true consumes the press, so no context
						            		// menu opens after navigating.
						            		return true;
						            	}
						            	else
						            	{
						            		//Add
						            		selectFile(pPosition, false);
						                	
						            		mlstFiles.invalidateViews();
						                	refreshOptionsMenu();
						                	// With something flagged the press is left unconsumed,
						                	// so the context menu can open for the selection.
						                	return !hasSelected();
						            	}
				                	}
				            		else
				            		{
				            			//Go up a directory when the '..' is clicked on.
				                		if (!isRootDirectory())
				                		{
				                			//Haptic feedback
				                			pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				                			
				                			int lastPos = mCurrentPath.lastIndexOf("/");
				                    		if (lastPos != -1 && lastPos == (mCurrentPath.length() - 1))
				                    		{
				                    			//If it's the last character, clear it and retry
				                    			mCurrentPath = mCurrentPath.substring(0, mCurrentPath.length() - 2);
				                    		}
				                    		
				                    		// Drops the last path segment. "/sdcard/Music" gives
				                    		// "/sdcard", and "/sdcard" gives "/" because its only
				                    		// slash is at index 0.
				                    		lastPos = mCurrentPath.lastIndexOf("/");
				                    		if (lastPos != -1 && lastPos != 0)
				                    		{
				                    			mCurrentPath = mCurrentPath.substring(0, lastPos);
				                    		}
				                    		else if (lastPos == 0)
				                    		{
				                    			//Removing the start path was removing all directories after the root.
				                    			mCurrentPath = "/";
				                    		}
		                    	        	
				                    		//Disable the up directory button if we're at the root level.
				                    		if (isRootDirectory())
				                    		{
				                    			mbtnUpDirectory.setEnabled(false);
				                    		}
				                    		else
				                    		{
				                    			mbtnUpDirectory.setEnabled(true);
				                    		}
				                		    displayFiles();
				                		}
				            		}
				            	}
							}
						}
					}
					catch (Exception ex)
					{
						showErrorDialog(ex);
					}
					// Reached after the ".." case and after errors. It refreshes the menu and
					// leaves the press unconsumed.
					refreshOptionsMenu();
					return false;
				}
        	});
        	
        	//Short touches navigate or select depending on the touch mode.
        	mlstFiles.setOnItemClickListener(new OnItemClickListener() {
				// Default scheme: short taps on ".." go up, taps on folders open them, and taps on
				// files toggle their flag. In long-touch mode every tap only toggles, through
				// selectFile.
				public void onItemClick(AdapterView<?> pAdapter, View pView,
						int pPos, long pRowID) {
					//Add or Remove the file from the list
					try
					{
						if (mCurrentFiles != null)
		            	{
							//If long touch mode is enabled, process selections using the 
							//  onItemClick method instead of the onItemLongClick method, which is 
							//   used when the normal touch mode is used: 
							if (mLongTouchMode == true)
							{
								// With pAllowUnselect true a second tap clears the flag.
								// selectFile still refuses the ".." row and entries the file mode
								// does not accept.
								selectFile(pPos, true);
								
								mlstFiles.invalidateViews();
								refreshOptionsMenu();
								return;
							}
							
							if (pPos >= 0 && pPos < mCurrentFiles.length)
			            	{
			            		// Moves up one level the same way as the up button and the back
			            		// key.
			            		if (pPos == 0 && mCurrentFiles[pPos].getName().equalsIgnoreCase("..")
			            			&& mLongTouchMode == false)
			                	{
			            			//Go up a directory when the '..' is clicked on.
			                		if (!isRootDirectory())
			                		{
			                			//Haptic feedback
			                			pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			                			
			                			int lastPos = mCurrentPath.lastIndexOf("/");
			                    		if (lastPos != -1 && lastPos == (mCurrentPath.length() - 1))
			                    		{
			                    			//If it's the last character, clear it and retry
			                    			mCurrentPath = mCurrentPath.substring(0, mCurrentPath.length() - 2);
			                    		}
			                    		
			                    		lastPos = mCurrentPath.lastIndexOf("/");
			                    		if (lastPos != -1 && lastPos != 0)
			                    		{
			                    			mCurrentPath = mCurrentPath.substring(0, lastPos);
			                    		}
			                    		else if (lastPos == 0)
			                    		{
			                    			//Removing the start path was removing all directories after the root.
			                    			mCurrentPath = "/";
			                    		}
	                    	        	
			                    		//Disable the up directory button if we're at the root level.
			                    		if (isRootDirectory())
			                    		{
			                    			mbtnUpDirectory.setEnabled(false);
			                    		}
			                    		else
			                    		{
			                    			mbtnUpDirectory.setEnabled(true);
			                    		}
			                		    displayFiles();
			                		}
			            		}
			            		else
			            		{
			            			if (mCurrentFiles[pPos].isDirectory() && mLongTouchMode == false)
			            			{
			            				// Same bookkeeping as the long-press path, so the parent
			            				// listing can select this folder later.
			            				mPreviousFolder = mCurrentFiles[pPos].getName();
			            	    		mPreviousPath   = mCurrentPath;
			            	    		
			            	    		mCurrentPath = mCurrentFiles[pPos].getPath();
			            				pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			            				if (isRootDirectory())
			            				{
			            					mbtnUpDirectory.setEnabled(false);
			            				}
			            				else
			            				{
			            					mbtnUpDirectory.setEnabled(true);
			            				}
			            				displayFiles();
			            				
			            				pView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

			            				mlstFiles.invalidateViews();
			            				refreshOptionsMenu();
			            				return;
			            			}
			            			else if (mLongTouchMode == false || pPos > 0)
			            			{
			            				// Toggles the flag of a plain file. In this scheme folders
			            				// never get here, because the branch above opens them.
			            				selectFile(pPos, true);
			            				mlstFiles.invalidateViews();
			            			}
			            		}
			            		
			            		mlstFiles.invalidateViews();
			            		refreshOptionsMenu();
			            		return;
			            	}
		            	}
					}
					catch (Exception ex)
					{
						showErrorDialog(ex);
					}
					mlstFiles.invalidateViews();
					refreshOptionsMenu();
				}
			});
        	
        	// Go or Done on the soft keyboard acts like the folder button, then hides the
        	// keyboard.
        	mtxtLocalPath.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId,
						KeyEvent event) {
					boolean retVal = false;
					
			        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
			        	try
			        	{
			        		if (mbtnViewLocal != null)
			            	{
			            		mbtnViewLocal.performClick();
			            	}
			            	
			        		InputMethodManager inputManager = (InputMethodManager)
			        				getSystemService(Context.INPUT_METHOD_SERVICE); 

			        		if (inputManager != null)
			        		{
			        			inputManager.hideSoftInputFromWindow(
			        					FileBrowserActivity.this
			        					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			        		}
			            	
			            	retVal = true;
			        	}
			        	catch (Exception ex)
			        	{
			        		showErrorDialog(ex);
			        	}
			        }
			        
					return retVal;
				}
			});        
        	
        	// Jumps to the folder typed in the path box. A missing path or a plain file shows an
        	// error and keeps the current folder. The previous-folder pair is cleared so that no
        	// row is selected automatically after the jump.
        	mbtnViewLocal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View pView) {
					try
					{
						pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						
						mPreviousFolder = "";
	            		mPreviousPath   = "";
	            		
						//Use the text in the local path window if allowed.
						String newPath = mtxtLocalPath.getText().toString();
						// An empty box opens the external storage root, or "/" when no media is
						// mounted, the same fallback onCreate uses.
						if (newPath.trim().equalsIgnoreCase("") && isExternalStorageAvailable())
						{
							newPath = Environment.getExternalStorageDirectory().getPath();
						}
						else if (newPath.trim().equalsIgnoreCase(""))
						{
							newPath = "/";
						}
						
						File newPathFile = new File(newPath);
						if (newPathFile.exists())
						{
							if (newPathFile.isDirectory())
							{
								mCurrentPath = newPath;		
								if (isRootDirectory())
    		    				{
    		    					    mbtnUpDirectory.setEnabled(false);
    		    				}
    		    				else
    		    				{
    		    					mbtnUpDirectory.setEnabled(true);
    		    				}
								displayFiles();
							}
							else
							{
								showErrorDialog("This File Path is not a Directory.");
							}
						}
						else
						{
							showErrorDialog("This File Path does not Exist.");
						}
						
						InputMethodManager inputManager = (InputMethodManager)
	            			getSystemService(Context.INPUT_METHOD_SERVICE); 

	            		if (inputManager != null)
	            		{
	            			inputManager.hideSoftInputFromWindow(
	            					FileBrowserActivity.this
	            					.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	            		}
					}
					catch (Exception ex)
					{
						showErrorDialog(ex);
					}
				}
			});
        	
        	// Uses the same segment removal as the ".." row and the back key. At the root it does
        	// nothing, although the button is disabled there anyway.
        	mbtnUpDirectory.setOnClickListener(new OnClickListener() {
        		public void onClick(View pView)
            	{
        			pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        			
        			//Remove the last folder branch and the last /.
            		if (!isRootDirectory())
            		{
            			int lastPos = mCurrentPath.lastIndexOf("/");
                		if (lastPos != -1 && lastPos == (mCurrentPath.length() - 1))
                		{
                			//If it's the last character, clear it and retry
                			mCurrentPath = mCurrentPath.substring(0, mCurrentPath.length() - 2);
                		}
                		
                		lastPos = mCurrentPath.lastIndexOf("/");
                		if (lastPos != -1 && lastPos != 0)
                		{
                			mCurrentPath = mCurrentPath.substring(0, lastPos);
                		}
                		else if (lastPos == 0)
    	    			{
                			//Removing the start path was removing all directories after the root.
    	    				mCurrentPath = "/";
    	    			}
	                	        	
                		//Disable the up directory button if we're at the root level.
                		if (isRootDirectory())
            			{
            				mbtnUpDirectory.setEnabled(false);
            			}
                		else
                		{
                			mbtnUpDirectory.setEnabled(true);
                		}
                		displayFiles();
            		}
            	}
        	});
            
        	
        	// The new-folder dialog is built once here and shown on demand. Like every dialog in
        	// this class it gets a PlayerControlKeyListener.
        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        	LayoutInflater inflater = getLayoutInflater();
        	View folderLayout = inflater.inflate(R.layout.newfolder_dialog, null); 
        	alertBuilder.setView(folderLayout);
        	mNewFolderDialog = alertBuilder.create();
        	//---------------
        	mNewFolderDialog.setOnKeyListener(new PlayerControlKeyListener(mNewFolderDialog));
        	//-------------------
        	mNewFolderDialog.setTitle("Enter New Folder Name");
        	
        	Button btnOK = (Button)folderLayout.findViewById(R.id.btnOKNewFolder);
        	btnOK.setText("OK");
        	Button btnCancel = (Button)folderLayout.findViewById(R.id.btnCancelNewFolder);
        	btnCancel.setText("Cancel");
        	txtNewFolderName = (EditText)folderLayout.findViewById(R.id.txtNewFolderName);
        	mNewFolderDialog.setCancelable(true);
        	
            btnCancel.setOnClickListener(new OnClickListener() {
            	public void onClick(View pView)
            	{
            		
            			try
            			{
	            			if (mNewFolderDialog != null)
	        		    	{
	            				mNewFolderDialog.cancel();
	        		    	}
            			}
            			catch (Exception ex)
                		{
            				showErrorDialog(ex);
                		}
            	}
        	});
            
            btnOK.setOnClickListener(new OnClickListener() {
            	public void onClick(View pView)
            	{
            		try
            		{
	            		// The name is joined to the current folder with "/" unless it already
	            		// starts with one, and mkdirs creates any missing parents, so "a/b"
	            		// creates two levels. On success the name and current path become the
	            		// previous-folder pair, so the refresh looks for a row with that name. An
	            		// empty or blank name just closes the dialog.
	            		String newFolderName = txtNewFolderName.getText().toString();
	            		if (txtNewFolderName != null && !newFolderName.trim().equalsIgnoreCase(""))
	            		{
	            			String filePath = mCurrentPath;
	            			if (!newFolderName.startsWith("/"))
	            			{
	            				filePath = filePath + "/" + newFolderName;
	            			}
	            			else
	            			{
	            				filePath = filePath + newFolderName;
	            			}
	            			File currentDir = new File(filePath);
	            			// An existing file or folder of the same name is reported and left
	            			// alone. The dialog closes after every outcome that does not throw.
	            			if (!currentDir.exists())
	            			{
	            				boolean result = currentDir.mkdirs();
	            				if (result)
	                    		{
	            					mPreviousFolder = newFolderName;
	            					mPreviousPath   = mCurrentPath;
	            					displayFiles();
	                    		}
	                    		else
	                    		{
	                    			showDialog("Failed to create new folder. May not have write permissions for this directory.", "Failed to Create Folder");
	                    		}
	            			}
	            			else
	            			{
	            				showDialog("A file or folder with this name already exists.", "Failed to Create Folder");
	            			}
	            		}
	            		
	            		if (mNewFolderDialog != null)
		    		    {
		            		mNewFolderDialog.cancel();
		    		    }
            		}
            		catch (Exception ex)
            		{
            			showErrorDialog(ex);
            		}
            		
            	}
        	});
            
        	// Created on the UI thread, so its handleMessage runs there. The unzip worker posts
        	// its failures here so that dialogs are built on the UI thread, and unknown codes go
        	// to the base Handler.
        	class FileBrowserHandler extends Handler
        	{
        		public void handleMessage(Message pMSG)
        		{
        			try
        			{
        				switch (pMSG.what)
	        			{
	        				case GUI_TASK_SHOW_ERROR_OBJECT:
	        					if (pMSG.obj != null)
	        					{
	        						showErrorDialog((Exception)pMSG.obj);
	        					}
	        					break;
	        				case GUI_TASK_SHOW_ERROR_MESSAGE:
	        					// The class check rejects a payload that is not a String instead
	        					// of failing on the cast.
	        					if (pMSG.obj != null && pMSG.obj.getClass() == String.class)
        						{
	        						showErrorDialog((String)pMSG.obj);
        						}
	        					break;
	        				default:
	        					super.handleMessage(pMSG);
	        					break;
	        			}
        			}
        			catch (Exception ex)
        			{
        				showErrorDialog(ex);
        			}
        		}
        	}
        	
        	mHandler = new FileBrowserHandler();
        	
        	// Must come after the mlstFiles lookup, because it installs the list selector on that
        	// view.
        	loadSkinInterface();
        	
            //Display a warning if external storage is not available.
            if (!isExternalStorageAvailable())
            {
            	// showDialog shows only one dialog at a time, so while this warning is open, later
            	// showDialog messages such as a listing failure are dropped.
            	showDialog("No SD card found. Opening and Saving local files requires an SD card.", "Warning");
            }
            
        	displayFiles();
        	
        	//Setup the Title Bar
        	SkinManager.setActivityTitleBar(this);
        	
        	//Sets the Home Button
        	try
	    	{
	    		// A missing support action bar throws here, and the failure is only logged.
	    		ActionBar actionBarComp = getSupportActionBar();
	    		actionBarComp.setDisplayHomeAsUpEnabled(true);
	    		actionBarComp.setHomeAsUpIndicator(SkinManager.getTitleBarHomeButton());
	    	}
	    	catch (Exception ex)
	    	{
	    		Log.e("NAP", ex.getMessage() + " Source: Actionbar Home Button");
	    	}
        	
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    }
    
    public void fixForSectionIndexerDisplayBug()
    {
    	//---SEE SAW HACK ---
    	//Works around a SectionIndexer display bug by alternating the list width
    	//  by 1 px each time the list is populated, which forces a re-measure.
    	if (mlstFiles != null)
    	{
	    	ViewGroup.LayoutParams newParam = mlstFiles.getLayoutParams();
	    	if (mListWidthHackSeeSaw)
	    	{
	    		// Before the first layout getWidth() returns 0, so this step sets -1, the same
	    		// value as FILL_PARENT. A real one-pixel change happens only once the list has
	    		// been measured, and the next call puts the full width back.
	    		newParam.width = mlstFiles.getWidth() - 1;
	    		mListWidthHackSeeSaw = false;
	    	}
	    	else
	    	{
	    		newParam.width = LinearLayout.LayoutParams.FILL_PARENT;
	    		mListWidthHackSeeSaw = true;
	    	}
	    	mlstFiles.setLayoutParams(newParam);
    	}
    	//-----------------------------
    }

    /**
     * After rotation the list is reset to full width and the see-saw restarts, so a pixel width
     * measured in the old orientation is not kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	if (mlstFiles != null)
    	{
	    	ViewGroup.LayoutParams newParam = mlstFiles.getLayoutParams();
	    	newParam.width = LinearLayout.LayoutParams.FILL_PARENT;
	    	mlstFiles.setLayoutParams(newParam);
	    	mListWidthHackSeeSaw = true;
    	}
    	super.onConfigurationChanged(newConfig);
    }
    
    //Generic player control key processing
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		try
		{
			// Player control keys get the first chance, and only unhandled events reach the normal
			// dispatch.
			result = mPlayerControls.dispatchKeyEvent(this, event);
			
			if (!result)
	    	{
	    		result = super.dispatchKeyEvent(event);
	    	}
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
    	return result;
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		try
		{
			boolean result = true;
			// Back moves up one folder, and at the root it asks whether to leave. The key is
			// always reported as handled, so the default back handling never finishes the activity
			// directly.
			if (keyCode == KeyEvent.KEYCODE_BACK)
	    	{
	    		mbtnUpDirectory.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
	    		//Remove the last folder branch and the last /.
	    		if (!isRootDirectory())
	    		{
	    			int lastPos = mCurrentPath.lastIndexOf("/");
	        		if (lastPos != -1 && lastPos == (mCurrentPath.length() - 1))
	        		{
	        			//If it's the last character, clear it and retry
	        			mCurrentPath = mCurrentPath.substring(0, mCurrentPath.length() - 2);
	        		}
	        		
	        		lastPos = mCurrentPath.lastIndexOf("/");
	        		if (lastPos != -1 && lastPos != 0)
	        		{
	        			mCurrentPath = mCurrentPath.substring(0, lastPos);
	        		}
	        		else if (lastPos == 0)
	    			{
	        			//Removing the start path was removing all directories after the root.
	    				mCurrentPath = "/";
	    			}
	    	        	
	        		//Disable the up directory button if we're at the root level.
	        		if (isRootDirectory())
	    			{
	    				mbtnUpDirectory.setEnabled(false);
	    			}
	        		else
	        		{
	        			mbtnUpDirectory.setEnabled(true);
	        		}
	    		    displayFiles();
	    		}
	    		else
	    		{
	    			//Display exit confirmation dialog.
	    			showConfirmExitDialog();
	    		}
	    	}
			else
			{
				// Other keys go to the player controls first, then to the base activity.
				result = mPlayerControls.onKeyDown(this, keyCode, event);
				if (!result)
				{
					result = super.onKeyDown(keyCode, event);
				}	
			}
			return result;
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
		return false;
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;
		try
		{
			result = mPlayerControls.onKeyUp(this, keyCode, event);
			if (!result)
			{
				result = super.onKeyUp(keyCode, event);
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
		return result;
	}
	

    //---SELECTION HANDLING---
	private void selectFile(int pPos, boolean pAllowUnselect)
    {
    	// Selection rule shared by the tap handlers. The leading ".." is ignored, and save mode
    	// copies the tapped file's name. Otherwise the row is flagged only when the file mode
    	// accepts that kind of entry. With pAllowUnselect a flagged row is cleared; without it the
    	// row is only set.
    	if (!(pPos == 0 && mCurrentFiles != null && mCurrentFiles.length != 0 && mCurrentFiles[pPos].getName().equalsIgnoreCase("..")))
    	{
			if (mFileMode == FILE_MODE_SAVE_FILE)
        	{
        		if (mtxtFileName != null && mCurrentFiles != null && mCurrentFiles != null)
        		{
        			//Set the text to be the file name minus the .npl.
        			if (pPos >= 0 && pPos < mCurrentFiles.length)
        			{
        				if (!mCurrentFiles[pPos].isDirectory())
            			{
            				mtxtFileName.setText(mCurrentFiles[pPos].getName().replace(".npl", ""));
            			}
        			}
        		}
        	}
        	else
        	{
        		//Handle selecting the current index by default
        		if (mSelectMode != SELECT_MODE_NONE)
        		{
	        		if (FileBrowserArrayAdapter.mArrSelected != null 
	        			&& pPos >= 0 
	        			&& pPos  < FileBrowserArrayAdapter.mArrSelected.length
	        			&& mCurrentFiles != null)
	        		{
	        			//Only folders or files that the current file mode accepts can be selected.
	        			if ((mCurrentFiles[pPos].isDirectory() 
	        					&& mFileMode != FILE_MODE_OPEN_FILE
	        					&& mFileMode != FILE_MODE_OPEN_FILE_ALLOW_CURRENT_DIRECTORY
	        					&& mFileMode != FILE_MODE_SAVE_FILE)
	        				|| (!mCurrentFiles[pPos].isDirectory()
	        					&& (mFileMode == FILE_MODE_OPEN_FILE_FOLDER 
	        						|| mFileMode == FILE_MODE_OPEN_FILE
	        						|| mFileMode == FILE_MODE_OPEN_FILE_ALLOW_CURRENT_DIRECTORY
	        						|| mFileMode == FILE_MODE_SAVE_FILE
	        						|| mFileMode == FILE_MODE_NONE)))
	        			{
	        				// In multi mode, tapping a flagged file with pAllowUnselect true
	        				// clears it. The long-touch long press passes false, so repeating that
	        				// press leaves the file flagged.
	        				if (FileBrowserArrayAdapter.mArrSelected[pPos] && pAllowUnselect == true)
	        				{
	        					FileBrowserArrayAdapter.mArrSelected[pPos] = false;
	        				}
	        				else
	        				{
	        					FileBrowserArrayAdapter.mArrSelected[pPos] = true;
	        				}
	        				
	        				if (mSelectMode == SELECT_MODE_SINGLE)
	        				{
	        					for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
	        					{
	        						if (i != pPos)
	        						{
	        							FileBrowserArrayAdapter.mArrSelected[i] = false;
	        						}
	        					}
	        				}
	        			}
	        		}
        		}
        	}
    	}
    }
    //---END SELECTION HANDLING
	
	
	/**
	 * Updates the path that will cause the file browser activity to 
	 * open in this path for the requesting application.  Default is
	 *  the root of the external storage device.
	 */
	private void updateAppsLastPath()
	{
		try
		{
			// Uses the same file name as FILE_BROWSER_ACTIVITY_PREFERENCES and the calling package
			// as the key, so onCreate reads back exactly this value. A failure, for example when
			// there is no calling activity, is only logged.
			if (mCurrentPath != null)
			{
				//Stored under the calling package name.
				SharedPreferences lastSettings = getSharedPreferences("FILE_BROWSER_ACTIVITY_PREFERENCES", 0);
				SharedPreferences.Editor updateSettings = lastSettings.edit();
				updateSettings.putString(getCallingActivity().getPackageName(), mCurrentPath);
				// commit writes synchronously, so the value is stored before the caller receives
				// the result.
				updateSettings.commit();
			}
		}
		catch (Exception ex)
		{
			Log.e("FileBrowserActivity", ex.getMessage() + " Source: updateAppsLastPath");
		}
	}
	
	
	//View Methods
	//Responsible for managing background views and forcing garbage collection.
	private void unloadSkinInterface()
	{
		try
		{
			//Remove the backgrounds for the File Browser.
			LinearLayout llFileBrowser = (LinearLayout)findViewById(R.id.llFileBrowser);
			// Clearing the backgrounds drops this activity's references to the skin drawables
			// before the garbage collection request.
			llFileBrowser.setBackgroundDrawable(null);
			
			LinearLayout llFileBrowserButtons = (LinearLayout)findViewById(R.id.llFileBrowserButtons);
			llFileBrowserButtons.setBackgroundDrawable(null);
			
			//Force Garbage Collection
			System.gc();
		}
		catch (Exception ex)
		{
			Log.e("FileBrowserActivity", ex.getMessage() + " Source: unloadSkinInterface");
		}
	}
	
	//Responsible for managing background views and forcing garbage collection.
	private void loadSkinInterface()
	{
		try
		{
		    // The old backgrounds are dropped before the skin's drawables are applied, so only one
		    // set is held at a time.
		    unloadSkinInterface();

			//If the skin has been changed, then reload it here.
			if (SkinManager.isLoaded() == false)
			{
				SkinManager.load(this);	
			}
			
	    	//Set the background for the File Browser.
	    	LinearLayout llFileBrowser = (LinearLayout)findViewById(R.id.llFileBrowser);
	    	llFileBrowser.setBackgroundDrawable(SkinManager.getFileBrowserBackground());
	    	
	    	//Set the border for the StaticButtons
	    	LinearLayout llFileBrowserButtons = (LinearLayout)findViewById(R.id.llFileBrowserButtons);
	    	llFileBrowserButtons.setBackgroundDrawable(SkinManager.getFileBrowserButtonBorder());
	    	
	    	//Set the list view selector
	    	StateListDrawable listSelector = new StateListDrawable();
	    	// Rows that are selected but not pressed, and focused rows, show the skin's selected
	    	// drawable. Every other state gets no drawable.
	    	listSelector.addState(new int[] {android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getFileBrowserSelected());
	    	listSelector.addState(new int[] {android.R.attr.state_focused}, SkinManager.getFileBrowserSelected());
	    	
	    	mlstFiles.setSelector(listSelector);
	    		    	
	    	//Set the access button (folder icon)
	    	if (mbtnViewLocal != null)
	    	{
	    		mbtnViewLocal.setImageDrawable(SkinManager.getAccessButton());
	    	}
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
	}
	
	
	public boolean isRootDirectory()
	{
		boolean retval = false;
		try
		{
			// Only "" and "/" count as the root. A path such as "/sdcard" is not the root, so the
			// ".." row and the up button appear there.
			if (mCurrentPath.equalsIgnoreCase("") || mCurrentPath.equalsIgnoreCase("/"))
			{
				retval = true;
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
		return retval;
	}
	
	public void displayFiles()
    {
    	try
    	{
    		// Each filter has its own loader. A filter value outside 0 to 3 leaves the array null
    		// and ends in the error dialog below.
    		File[] arrNewFiles = null;
    		if (mFilterMode == FILTER_SONGS)
    		{
    			arrNewFiles = SongLoader.getSongFileList(mCurrentPath, true);
    		}
    		else if (mFilterMode == FILTER_PLAYLIST)
    		{
    			arrNewFiles = PlayerManager.getPaylistFileList(mCurrentPath, true);
    		}
    		else if (mFilterMode == FILTER_SKINS)
    		{
    			arrNewFiles = SkinManager.getSkinFileList(mCurrentPath, true);
    		}
    		else if (mFilterMode == FILTER_NONE)
    		{
    			arrNewFiles = FileUtils.getFileList(mCurrentPath, true);
    		}
    		
    		if (arrNewFiles != null)
        	{
    			mCurrentFiles = arrNewFiles;
    			
    			if (mtxtLocalPath != null)
            	{
    				String localPath = mCurrentPath;
            		
            		mtxtLocalPath.setText(localPath);
            		// Puts the cursor after the last character, so the end of a long path is in
            		// view.
            		mtxtLocalPath.setSelection(mtxtLocalPath.length());
            	}
    			
    			//Sort 
            	if (!mOrderByDate)
            	{
	    			// This exchange sort compares every ordered pair and swaps whenever entry i's
	    			// name sorts before entry x's, which leaves the array in ascending
	    			// case-insensitive name order. For example, [b, a] stays put at i = 0 and
	    			// becomes [a, b] at i = 1. It costs n squared comparisons.
	    			for (int i = 0; i < mCurrentFiles.length; i++)
	    			{
	    				for (int x = 0; x < mCurrentFiles.length ; x++ )
	    				{
	    					if (x != i)
	    					{
	    						if (mCurrentFiles[i].getName().compareToIgnoreCase(mCurrentFiles[x].getName()) < 0)
	    						{
	    							//Swap.
	    							File temp = mCurrentFiles[i];
	    							mCurrentFiles[i] = mCurrentFiles[x];
	    							mCurrentFiles[x] = temp;
	    						}
	    					}
	    				}
	    			}
            	}
            	else
            	{
            		// Same pass with the test reversed on lastModified, so the newest entries end
            		// up first.
            		for (int i = 0; i < mCurrentFiles.length ; i++)
            		{
	            		for (int x = 0; x < mCurrentFiles.length ; x++ )
	    				{
	    					if (x != i)
	    					{
	    						//Sort greatest date to the top.
	    						if (mCurrentFiles[i].lastModified() > mCurrentFiles[x].lastModified())
	    						{
	    							//Swap.
	    							File temp = mCurrentFiles[i];
	    							mCurrentFiles[i] = mCurrentFiles[x];
	    							mCurrentFiles[x] = temp;
	    						}
	    					}
	    				}
            		}
            	}
            	
    			// Below the root a File("..") is put first. It is a relative path, and the
    			// handlers recognise it only by its name at index 0.
    			if (!isRootDirectory())
	    		{
	    			//add .. to the top
	    			File[] newArray = new File[mCurrentFiles.length + 1];
	    			int arrayIndex = 0;
	    			newArray[arrayIndex++] = new File("..");
	    			for (int i = 0 ; i < mCurrentFiles.length ; i++)
	    			{
	    				newArray[arrayIndex++] = mCurrentFiles[i];
	    			}
	    			mCurrentFiles = newArray;
	    		}
	    		
	    		// Moves folders ahead of plain files and keeps the sorted order within each group,
	    		// writing the result back over mCurrentFiles.
	    		List<File> arrTempFiles = new LinkedList<File>();
	    		for (int i = 0; i < mCurrentFiles.length; i++)
				{
					if (mCurrentFiles[i].isDirectory())
					{
						arrTempFiles.add(mCurrentFiles[i]);
					}
				}
	    		for (int i = 0; i < mCurrentFiles.length; i++)
				{
					if (mCurrentFiles[i].isFile())
					{
						arrTempFiles.add(mCurrentFiles[i]);
					}
				}
				for (int i = 0; i < arrTempFiles.size(); i++)
				{
					mCurrentFiles[i] = arrTempFiles.get(i);
				}
					        	
				// Folders and the leading ".." get the ":?dir?:" prefix in the names handed to the
				// adapter, while plain files keep their bare names.
				String[] arrFileNames = new String[mCurrentFiles.length];
				for (int i = 0; i < mCurrentFiles.length; i++)
				{
					if (!mCurrentFiles[i].isDirectory() && !(i == 0 && mCurrentFiles[i].getName().equalsIgnoreCase("..")))
					{
						arrFileNames[i] = mCurrentFiles[i].getName();
					}
					else
					{
						arrFileNames[i] = ":?dir?:" + mCurrentFiles[i].getName();
					}
				}
				        	
				FileBrowserArrayAdapter arrayAdapter = new FileBrowserArrayAdapter(this, arrFileNames);
				arrayAdapter.mOrderByDate = mOrderByDate;
				
				//On Android 4.4 (KitKat) the list view is replaced by a fresh one.
				if (mlstFiles != null && Build.VERSION.SDK_INT == 19)
			    {
			        // now swap out the old list view for the new one
				    LinearLayout.LayoutParams listViewParams = (LinearLayout.LayoutParams)mlstFiles.getLayoutParams();
				    // On API level 19 the ListView is rebuilt for every listing. The old view is
				    // removed, and a new one with the same id, layout params, click listeners and
				    // skinned selector is added in its place. Context menu registration moves to
				    // the new view. This happens before setAdapter, so the adapter lands on the
				    // new view.
				    LinearLayout llList = (LinearLayout)findViewById(R.id.linearLayout1);
				    if (llList != null)
				    {
				    	//First remove it.
				    	llList.removeView(mlstFiles);
				    	ListView lstTemp = mlstFiles;
				    	
				    	unregisterForContextMenu(lstTemp);
				    	
				    	//Second, replace it with a new list view.
				    	mlstFiles = new ListView(this);
				    	mlstFiles.setCacheColorHint(0);
				    	mlstFiles.setLayoutParams(listViewParams);
				    	mlstFiles.setId(R.id.lstFiles);  //Set the same id.
				    	mlstFiles.setVisibility(lstTemp.getVisibility());
				    	mlstFiles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				    	
				    	registerForContextMenu(mlstFiles);
				    	
				    	mlstFiles.setOnItemClickListener(lstTemp.getOnItemClickListener());
				    	mlstFiles.setOnItemLongClickListener(lstTemp.getOnItemLongClickListener());
				    	
				    	//Refresh the list view's skin.
				    	StateListDrawable listSelector = new StateListDrawable();
				    	listSelector.addState(new int[] {android.R.attr.state_selected, -android.R.attr.state_pressed }, SkinManager.getFileBrowserSelected());
				    	listSelector.addState(new int[] {android.R.attr.state_focused}, SkinManager.getFileBrowserSelected());
				    	mlstFiles.setSelector(listSelector);
				    	mlstFiles.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
				    	
				    	//Third, make the new list view visible.
				    	llList.addView(mlstFiles, listViewParams);
				    }
			    }
				

				// The adapter is rebuilt for every listing, so the rows always match the current
				// mCurrentFiles.
				mlstFiles.setAdapter(arrayAdapter);
				
				// Fast scroll is switched off and on again after the adapter swap, right before
				// the width see-saw that the method comment links to the section indexer display
				// problem.
				mlstFiles.setFastScrollEnabled(false);
				mlstFiles.setFastScrollEnabled(true);
				fixForSectionIndexerDisplayBug();
				
				// Selects the folder recorded in mPreviousFolder when its parent is listed again.
				// At "/sdcard", opening "Music" records the pair ("Music", "/sdcard"). Going back
				// up makes mCurrentPath equal "/sdcard", so the "Music" row is selected and both
				// fields reset. While "/sdcard/Music" is shown the paths differ and the pair is
				// kept.
				if (mlstFiles != null 
	                    && mCurrentFiles != null
	                    && mCurrentFiles.length != 0
	                    && !mPreviousFolder.equals("") 
	                    && mPreviousPath.equalsIgnoreCase(mCurrentPath))
	                {
	                	//Select the previously viewed folder in the list so the
	                	//  user knows where to make their subsequent selections.
	                	for (int i = 0; i < mCurrentFiles.length; i++)
	                    {
	                    	if (mCurrentFiles[i].getName().equals(mPreviousFolder))
	                    	{
	                    		mlstFiles.setSelection(i);
	                    		break;
	                    	}
	                    }
	                	
	                	//Reset
	                	mPreviousFolder = "";
	                	mPreviousPath   = "";
	                }
        	}
        	else
        	{
        		// A null listing is reported as access denied when the folder exists but cannot be
        		// read, and as a general failure otherwise. mCurrentFiles keeps the previous
        		// listing in both cases.
        		File currentDir = new File(mCurrentPath);
        		if (currentDir.exists() && !currentDir.canRead())
        		{
        			showDialog("Access Denied. Unable to retrieve directory contents.", "Error");
        		}
        		else
        		{
        			showDialog("Unable to retrieve directory contents.", "Error");
        		}
        	}
    		//Force the option menu to refresh after displaying the new files.
    		refreshOptionsMenu();
    		//Warn once when browsing a removable SD card, where the app may only write to its own directory.
    		if (AndroidVersions.isTargetLevelOrAbove(19)
    			&& NAPPreferences.getShowSDCardPermissionMessage(mContext) == false)
    		{
    			// The entry at index 1 of getExternalFilesDirs is a secondary storage volume. The
    			// message appears when that directory lies under the folder being viewed, tested
    			// as a case-insensitive prefix, so at "/" it always matches when such a volume
    			// exists. Setting the preference first keeps it from appearing again.
    			File[] arrStroageDirs = ContextCompat.getExternalFilesDirs(mContext, "");
    			
    			if (arrStroageDirs != null && arrStroageDirs.length >= 2 
    				&& arrStroageDirs[1] != null
    				&& arrStroageDirs[1].getPath()
					.toLowerCase(NAPPreferences.LOCALE)
					.startsWith(
							mCurrentPath.toLowerCase(NAPPreferences.LOCALE)))
    			{
    				NAPPreferences.setShowSDCardPermissionMessage(mContext, true);
    				showDialog("On this version of Android (unmodified), the App can only write to one directory " +
    						"on the SD Card: " + arrStroageDirs[1] + " . This directory is deleted when the App is uninstalled.", "SD Card Message");    		
    			}

			}
			
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    }
    
    public boolean unzip(String pFileName, String pTargetFolder)
    {
    	// Runs on the UnzipTask worker. It returns false for a name that is not a zip and on any
    	// failure, and true when the entry loop ends, including after cancellation. Errors cannot
    	// open dialogs from this thread, so they are posted to mHandler.
    	if (FileUtils.isZip(pFileName))
    	{
			InputStream inStream = null;
	    	ZipInputStream zipStream = null;
	    	
	    	try
	        {
	    		inStream = new FileInputStream(pFileName);
		    	zipStream = new ZipInputStream(new BufferedInputStream(inStream));
		        
		        File destFolder = new File(pTargetFolder);
		        destFolder.mkdirs();
		        // Every entry's path must start with this prefix, the canonical target plus a
		        // trailing separator. The separator keeps "/sdcard/Songs2/x" from counting as
		        // inside "/sdcard/Songs".
		        String targetPath = destFolder.getCanonicalPath() + File.separator;
		        //Select the folder that was just created
		        mPreviousFolder = destFolder.getName();
		        mPreviousPath   = mCurrentPath;
		        
		        ZipEntry zipEntry = zipStream.getNextEntry();
		        // Cancellation is checked before each entry and before each buffer, so a cancel
		        // takes effect within one 1024-byte read.
		        while (zipEntry != null && mCancelUnzipTask == false)
		        {
		           String filename = zipEntry.getName();
		           filename = FileUtils.joinPaths(pTargetFolder, filename);
		           
		           //Create the file
		           File newFile = new File(filename);
		           OutputStream fileStream = null;
		           
		           try
		           {
			           // Entries whose resolved path leaves the target folder are skipped without
			           // writing. For the target "/sdcard/Songs", an entry that canonicalises to
			           // "/sdcard/evil.txt" fails the prefix test.
			           if (!newFile.getCanonicalPath().startsWith(targetPath))
			           {
			        	   //Skip entries that would be written outside the target folder.
			           }
			           else if (zipEntry.isDirectory())
			           {
			        	   //Create the folder if it doesn't exist.
			        	   newFile.mkdirs();
			           }
			           else
			           {
							// An archive may list files before their folders, so missing parent
							// folders are created first.
							File parentPath = newFile.getParentFile();
				           if (parentPath != null && !parentPath.exists())
				           {
				        	   //Create all folders
				        	   parentPath.mkdirs();
				           }
				           newFile.createNewFile();
				           fileStream = new FileOutputStream(newFile);
				           
				           //Write bytes to file
	        	           byte[] buffer = new byte[1024];
	        	           int count = 1;
	        	
	        	           while (count >= 0 && mCancelUnzipTask == false)
	        	           {
	        	                 // read returns -1 at the end of the current entry, which ends the
	        	                 // copy. Each chunk of up to 1024 bytes is written as it is read.
	        	                 count = zipStream.read(buffer);
	        	                 if (count >= 0)
	        		             {
	        	                     fileStream.write(buffer, 0, count);
	        		             }
	        	           }
	        	           
	        	           fileStream.flush();
	        	           fileStream.close();
	        	           fileStream = null;
					   }
			           
			           
		           }
		           catch (IOException ex)
		           {
		        	   // An I/O failure on one entry stops the whole unzip with false, after
		        	   // queueing a message with the cause. Entries already written stay on disk.
		        	   if (mHandler != null)
		        	   {
			        	   Message newMessage = mHandler.obtainMessage();
			        	   newMessage.obj = "Unable to unzip file to this location: " + ex.getMessage();
			        	   newMessage.what = GUI_TASK_SHOW_ERROR_MESSAGE;
			        	   mHandler.sendMessage(newMessage);
		        	   }
		        	   return false;
		           }
		           finally
		           {
		        	   // Closes the output when a failure left it open. A failure while closing is
		        	   // posted as an exception object.
		        	   if (fileStream != null)
		        	   {
		        		   try
		        		   {
		        			   fileStream.close();
		        		   }
		        		   catch (Exception ex)
		        		   {
		        			   if (mHandler != null)
		               		   {
		               			   Message newMessage = mHandler.obtainMessage();
		               			   newMessage.obj = ex;
		               			   newMessage.what = GUI_TASK_SHOW_ERROR_OBJECT;
		               			   mHandler.sendMessage((newMessage));
		               		   }
		        		   }
		        	   }
		        	   fileStream = null;
		           }
		           
		           zipEntry = zipStream.getNextEntry();
		        }
		        
		        zipStream.close();
		        inStream.close();
	        }
	        catch (Exception ex)
	        {
	        	if (mHandler != null)
	        	{
	        		Message newMessage = mHandler.obtainMessage();
	        		newMessage.obj = ex;
	        		newMessage.what = GUI_TASK_SHOW_ERROR_OBJECT;
	        		mHandler.sendMessage(newMessage);
	        	}
	        	return false;
	        }
	        finally
	        {
	           // Runs after the normal close as well. close has no effect on a stream that is
	           // already closed, and any close failure is still reported.
	           try
	           {
	              if (zipStream != null)
	              {
	                 zipStream.close();
	              }
	              if (inStream != null)
	              {
	                 inStream.close();
	              }
	           }
	           catch (Exception ex)
	           {
	        	   if (mHandler != null)
	        	   {
		        	   Message newMessage = mHandler.obtainMessage();
		        	   newMessage.obj = ex;
		        	   newMessage.what = GUI_TASK_SHOW_ERROR_OBJECT;
		        	   mHandler.sendMessage(newMessage);
	        	   }
	           }
	        }
	        return true;
    	}
    	return false;
    }
    
  
    /**
     * Maps the set flags back to File objects in row order. Flags past the end of mCurrentFiles
     * are ignored.
     */
    private List<File> getSelectedFiles()
    {
    	List<File> lstSelectedFiles = new LinkedList<File>();
    	if (mCurrentFiles != null)
    	{
    		for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
    		{
    			if (FileBrowserArrayAdapter.mArrSelected[i] && i < mCurrentFiles.length)
    			{
    				lstSelectedFiles.add(mCurrentFiles[i]);
    			}
    		}
    	}
    	
    	return lstSelectedFiles;
    }
    
    /**
     * Same mapping as getSelectedFiles, returning paths instead of File objects.
     */
    private List<String> getSelectedFilesAsStrings()
    {
    	List<String> lstSelectedFiles = new LinkedList<String>();
    	if (mCurrentFiles != null)
    	{
    		for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
    		{
    			if (FileBrowserArrayAdapter.mArrSelected[i] && i < mCurrentFiles.length)
    			{
    				lstSelectedFiles.add(mCurrentFiles[i].getPath());
    			}
    		}
    	}
    	
    	return lstSelectedFiles;
    }
    
    
    /**
     * Depth-first recursive delete: a folder's children are removed before the folder, because
     * File.delete fails on a non-empty directory. An unreadable folder yields no child list and is
     * then tried directly. Each failure goes to showDialog, but while one report is open the later
     * ones are dropped.
     */
    public void delete(String pFilePath)
    {
    	try
    	{
	    	File newFile = new File(pFilePath);
	    	
	    	if (newFile.isDirectory())
	    	{
	    		//Delete all subfolders first.
	    		File[] arrFiles = newFile.listFiles();
	    		if (arrFiles != null)
	    		{
	    			for (int i = 0; i < arrFiles.length ; i++)
	    			{
	    				delete(arrFiles[i].getPath());
	    			}
	    		}
	    		//...and then this directory.
	    		boolean result = newFile.delete();
				if (!result)
				{
					showDialog("Unable to delete file or folder: " + newFile.getPath(), "Failed to Delete");
				}
	    	}
			else
			{
				boolean result = newFile.delete();
				if (!result)
				{
					showDialog("Unable to delete file or folder: " + newFile.getPath(), "Failed to Delete");
				}
			}
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    }
    
    //---OPTIONS MENU---   
    private boolean hasSelected()
    {
    	try
    	{
    		// A null flag array, or one with no set flag, counts as no selection.
    		if (FileBrowserArrayAdapter.mArrSelected != null) 
        	{
    			for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
    			{
    				if (FileBrowserArrayAdapter.mArrSelected[i])
    				{
    					return true;
    				}
    			}
        	}
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    	
    	return false;
    }
    
    /*
     * Creates the menu options through createOptionsMenu().
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	try
    	{
	    	// Both menu callbacks rebuild through createOptionsMenu, which clears the menu first,
	    	// so it always reflects the current selection without duplicate items.
	    	super.onCreateOptionsMenu(menu);	    	
	    	
	    	createOptionsMenu(menu);
	    	
	    	return true;
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    	return false;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try
		{
	    	super.onPrepareOptionsMenu(menu);
	    	
	    	// refreshOptionsMenu invalidates the menu after each selection change, which brings
	    	// the rebuild here.
	    	createOptionsMenu(menu);
	    	
	    	return true;
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    	return false;
	}
    
    private void createOptionsMenu(Menu menu)
    {
    	// Starts from an empty menu on every call, so items that no longer apply disappear.
    	menu.clear();
    	
    	menu.add(0, MENU_NEW_FOLDER, 0, R.string.new_folder);
    	menu.add(0, MENU_REFRESH, 0, R.string.refresh);
    	
    	//Only add the view menus if only a single file is selected.
    	List<File> lstSelectedFiles = getSelectedFiles();
    	// View is added only for exactly one plain file and Delete for any selection. Rename, File
    	// Info and, by file name, Unzip and Skin Info need exactly one flagged entry.
    	if (lstSelectedFiles.size() == 1 && lstSelectedFiles.get(0).isFile())
		{
    		menu.add(0, MENU_VIEW, 0, R.string.view);
		}
    	
    	
    	if (hasSelected())
    	{
    		menu.add(0, MENU_DELETE, 0, R.string.delete);
    	}
    	
    	if (lstSelectedFiles.size() == 1)
    	{
    		menu.add(0, MENU_RENAME, 0, R.string.rename);
    		if (FileUtils.isZip(lstSelectedFiles.get(0).getName()))
    		{
    			menu.add(0, MENU_UNZIP, 0, R.string.unzip);
    		}
    		if (FileUtils.isSkin(lstSelectedFiles.get(0).getName()))
    		{
    			menu.add(0, MENU_SKIN_INFO, 0, R.string.skin_info);
    		}
    		menu.add(0, MENU_FILE_INFO, 0, R.string.file_info);
    	}
    	
    	//Order by Date or name
    	if (mOrderByDate == false)
    	{
    		// The label names the order that a tap switches to.
    		menu.add(0, MENU_ORDER_BY, 0, R.string.order_by_modification);
    	}
    	else
    	{
    		menu.add(0, MENU_ORDER_BY, 0, R.string.order_by_name);
    	}
    	
    	//Select Mode Icons
    	if (mLongTouchMode == false)
    	{
    		// Likewise, the label names the touch scheme that a tap switches to.
    		menu.add(0, MENU_TOUCH_MODE, 0, R.string.long_touch_mode);
    	}
    	else
    	{
    		menu.add(0, MENU_TOUCH_MODE, 0, R.string.single_touch_mode);
    	}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try
		{
	        switch (item.getItemId()) {
	        	case MENU_NEW_FOLDER:
	        		// The reused dialog is cleared so that the last folder name does not reappear.
	        		if (txtNewFolderName != null)
	        		{
	        			txtNewFolderName.setText("");
	        		}
	        		
	        		if (mNewFolderDialog != null)
	        	    {   
	        			mNewFolderDialog.show();    			
	        	    }
	        		return true;
	        	case MENU_REFRESH:
	        		displayFiles();
	        		return true;
	        	case MENU_RENAME:
	        		//Prompts for new name
	        		List<File> lstSelectedFiles = getSelectedFiles();
	        		if (lstSelectedFiles.size() == 1)
	        		{
	        			showRenameDialog();
	        		}
	        		return true;
	            case MENU_DELETE:
	            	showDeleteDialog();   
	                return true;
	            case MENU_UNZIP:
	            	//Unzip the file into a folder with the same name as the zip file minus the extension.
	            	List<File> selectedFiles = getSelectedFiles();
	            	// The target folder is the zip name minus its last extension, inside the
	            	// current folder. "Songs.zip" gives "Songs", a name ending in "." keeps its
	            	// full name, and ".zip" gives an empty name, which becomes "Unzipped File".
	            	if (selectedFiles.size() == 1 && FileUtils.isZip(selectedFiles.get(0).getName()))
					{
	            		String filePath = mCurrentPath;
	    				int extensionPos = selectedFiles.get(0).getName().lastIndexOf(".");
	    				String dirName = selectedFiles.get(0).getName();
	    				if (extensionPos != -1 && extensionPos != (dirName.length() - 1))
	    				{
	    					dirName = dirName.substring(0, extensionPos);
	    				}
	    				if (dirName.equals(""))
	    				{
	    					dirName = "Unzipped File";
	    				}
	    				
	            		filePath = FileUtils.joinPaths(filePath, dirName);
	    				
	            		// The progress dialog opens before the task starts, so onPostExecute has a
	            		// dialog to close. A task that is still running is cancelled first.
	            		showProgressDialog();
	    	    		if (mUnzipTask != null)
	    	    		{
	    	    			mUnzipTask.cancel(true);
	    		        	mCancelUnzipTask = true;
	    	    		}
	    	    		
	    	    		mUnzipTask = new UnzipTask();
	    	    		mCancelUnzipTask = false;
	    	    		mUnzipTask.execute(selectedFiles.get(0).getPath(), filePath);
					}
	                return true;
	            case MENU_SKIN_INFO:
	            	//Open a dialog that displays information about the skin.
	            	List<File> skinFiles = getSelectedFiles();
	            	// Skin info also requires the ".snap" suffix here, even though
	            	// FileUtils.isSkin decided whether the item was offered.
	            	if (skinFiles.size() == 1 && skinFiles.get(0).getName().endsWith(".snap"))
	            	{
	            		String file = skinFiles.get(0).getPath();
	            		showSkinPreviewDialog(file);	            			
	            	}
	            	return true;
	            case MENU_FILE_INFO:
	            	//Open a dialog that displays information about the file.
	            	List<File> fileSelected = getSelectedFiles();
	            	if (fileSelected.size() == 1)
	            	{
	            		showFileInfoDialog(fileSelected.get(0));
	            	}
	            	return true;
	            case MENU_VIEW:
	            	//View the file externally with a program that the user chooses.
	            	List<File> viewFile = getSelectedFiles();
	            	if (viewFile.size() == 1)
	            	{
	            		//Open Screen.
	            		try
	            		{
	            			// The chooser lists the apps registered for the file's MIME type.
	            			// Failing to start one produces a message rather than an error dialog.
	            			Intent newIntent = new Intent(Intent.ACTION_VIEW);
		            		String mimeType = FileUtils.getMimeType(viewFile.get(0).getName()); 
		            		newIntent.setDataAndType(Uri.fromFile(viewFile.get(0)), mimeType);
		            		startActivity(Intent.createChooser(newIntent, "View File"));  
	            		}
	            		catch (Exception ex)
	            		{
	            			showDialog("No application on this device is available to view this file type.", "");
	            		}
	            	}
	            	return true;
	            case MENU_ORDER_BY:
	            	// The listing is rebuilt so the new order shows at once. The flags stay at
	            	// their old row indexes.
	            	mOrderByDate = !mOrderByDate;
	            	displayFiles();
	            	return true;
	            case MENU_TOUCH_MODE:        
            		// Only the menu label needs updating, because the tap handlers read
            		// mLongTouchMode on each event.
            		mLongTouchMode = !mLongTouchMode;
            		refreshOptionsMenu();
            		return true;
	            // The action bar home button leaves like Cancel, with no result data.
	            case android.R.id.home:
	                // app icon in Action Bar clicked; go home
	                setResult(Activity.RESULT_CANCELED);
	                finish();
	                return true; 
	        }
	        return super.onOptionsItemSelected(item);
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
		// After an exception the item still counts as handled.
		return true;
    }
    
    public void refreshOptionsMenu()
    {
    	try
    	{
    		// Calls invalidateOptionsMenu by reflection, so this also runs where that method does
    		// not exist. getMethod then throws NoSuchMethodException, and
    		// supportInvalidateOptionsMenu is tried alone. When both methods exist, both are
    		// invoked.
    		Method invalidateOptions = this.getClass().getMethod("invalidateOptionsMenu");
    		
    		if (invalidateOptions != null)
    		{
    			invalidateOptions.invoke(this);
    		}
    		refreshOptionsMenuActionBar();
    	}
    	catch (NoSuchMethodException ex)
    	{
    		refreshOptionsMenuActionBar();
    	}
    	catch (Exception ex)
    	{
    		Log.w("NAP", "Unable to call invalidateOptionsMenu", ex);
    	}
    }
    
    public void refreshOptionsMenuActionBar()
    {
    	try
    	{
    		// A missing supportInvalidateOptionsMenu is ignored silently, while any other failure
    		// is only logged.
    		Method invalidateOptions = this.getClass().getMethod("supportInvalidateOptionsMenu");
    		
    		if (invalidateOptions != null)
    		{
    			invalidateOptions.invoke(this);
    		}
    	}
    	catch (NoSuchMethodException ex) 
    	{          
    		//do nothing
    	}
    	catch (Exception ex) 
    	{                  
    		Log.w("NAP", "Unable to call supportInvalidateOptionsMenu", ex);
    	}
    }
    
    //---CONTEXT MENU---
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
    	try
    	{
    		// The menu is built from the current flags, not from the pressed row, and nothing is
    		// added unless something is flagged.
    		super.onCreateContextMenu(menu, v, menuInfo);
    		
    		List<File> selectedFiles = getSelectedFiles();
    		if (selectedFiles.size() != 0)
    		{
    			if (selectedFiles.size() == 1 && selectedFiles.get(0).isFile())
        		{
    				//Display or open in external application
        			menu.add(0, CONTEXT_MENU_VIEW, 0, R.string.view);
        		}
    			
    			// Open appears in OPEN_FILE_FOLDER for any selection, in OPEN_FOLDER only when
    			// every flagged entry is a folder, and in OPEN_FILE only when every one is a file.
    			// It never appears in the other modes.
    			if (mFileMode == FILE_MODE_OPEN_FILE_FOLDER)
	    		{
	    			menu.add(0, CONTEXT_MENU_OPEN, 0, R.string.open);
	    		}
	    		else if (mFileMode == FILE_MODE_OPEN_FOLDER)
	    		{
	    			boolean hasAllFolder = true;
	    			for (int i = 0; i < selectedFiles.size(); i++)
	    			{
	    				if (!selectedFiles.get(i).isDirectory())
	    				{
	    					hasAllFolder = false;
	    				}
	    			}
	    			
	    			if (hasAllFolder)
	    			{
	    				menu.add(0, CONTEXT_MENU_OPEN, 0, R.string.open);
	    			}
	    		}
	    		else if (mFileMode == FILE_MODE_OPEN_FILE)
	    		{
	    			boolean hasAllFiles = true;
	    			for (int i = 0; i < selectedFiles.size(); i++)
	    			{
	    				if (selectedFiles.get(i).isDirectory())
	    				{
	    					hasAllFiles = false;
	    				}
	    			}
	    			
	    			if (hasAllFiles)
	    			{
	    				menu.add(0, CONTEXT_MENU_OPEN, 0, R.string.open);
	    			}
	    		}
    			
    			// Show Content is offered only for a single flagged folder, which it then opens.
    			if (selectedFiles.size() == 1 && selectedFiles.get(0).isDirectory())
    			{
    				//This should change the display to the selected folder.
    				menu.add(0, CONTEXT_MENU_SHOW_CONTENT, 0, R.string.show_content);
    			}

    			menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.delete);
    			//Check for rename.
    			if (selectedFiles.size() == 1)
    			{
    				menu.add(0, CONTEXT_MENU_RENAME, 0, R.string.rename);
    				if (FileUtils.isZip(selectedFiles.get(0).getName()))
    				{
    					menu.add(0, CONTEXT_MENU_UNZIP, 0, R.string.unzip);
    				}
    				if (FileUtils.isSkin(selectedFiles.get(0).getName()))
    				{
    					menu.add(0, CONTEXT_MENU_SKIN_INFO, 0, R.string.skin_info);
    				}
    				menu.add(0, CONTEXT_MENU_FILE_INFO, 0, R.string.file_info);
    			}
    			
    			// Exit only closes the menu, and onContextItemSelected takes no action for it.
    			menu.add(0, CONTEXT_MENU_EXIT, 0, R.string.exit);
    		}
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
    }
       
     @Override
    public boolean onContextItemSelected(MenuItem item) { 	 
    	try
    	{
    		boolean result = false;
    	
	    	switch (item.getItemId())
	        {
	        	case CONTEXT_MENU_VIEW:
		        	List<File> viewFile = getSelectedFiles();
	            	if (viewFile.size() == 1)
	            	{
	            		//Open Screen.
	            		try
	            		{
	            			Intent newIntent = new Intent(Intent.ACTION_VIEW);
		            		String mimeType = FileUtils.getMimeType(viewFile.get(0).getName()); 
		            		newIntent.setDataAndType(Uri.fromFile(viewFile.get(0)), mimeType);
		            		startActivity(Intent.createChooser(newIntent, "View File"));
	            		}
	            		catch (Exception ex)
	            		{
	            			showDialog("No application on this device is available to view this file type.", "");
	            		}
	            	}
		        	result = true;
	        		break;
		        case CONTEXT_MENU_OPEN:
		        	//If no files have been selected, do nothing.
		        	List<File> selectedFiles = getSelectedFiles();
		        	// Returns the flagged paths exactly as the OK button does, then finishes.
		        	if (selectedFiles.size() != 0)
		        	{
		        		List<String> lstSelectedFiles = new LinkedList<String>();
		            	if (mCurrentFiles != null)
		            	{
		            		for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
		            		{
		            			if (FileBrowserArrayAdapter.mArrSelected[i] && i < mCurrentFiles.length)
		            			{
		            				lstSelectedFiles.add(mCurrentFiles[i].getPath());
		            			}
		            		}
		            		
		            		if (lstSelectedFiles.size() == 0 && mFileMode != FILE_MODE_OPEN_FILE)
			        		{
			        			String path = mCurrentPath;
			        			
			        			lstSelectedFiles.add(path);
			        		}
		            	}
		            	
		            	//If restoring to the previous path
                		if (mRetorePreviousPath)
                		{
                			updateAppsLastPath();
                		}
		            	
		                Intent intent = new Intent();
		            	intent.putExtra(SELECTED_FILES, lstSelectedFiles.toArray(new String[lstSelectedFiles.size()]));
		            	setResult(Activity.RESULT_OK, intent);
		            	finish();
		        	}
		        	result = true;
		        	break;
	            case CONTEXT_MENU_DELETE:
	            	showDeleteDialog();   
	                result = true;
	                break;   
	            case CONTEXT_MENU_SKIN_INFO:
	            	//Find the selected skin
	            	List<File> selectedSkin = getSelectedFiles();
	            	if (selectedSkin.size() == 1 && selectedSkin.get(0).getName().endsWith(".snap"))
	            	{
	            		String file = selectedSkin.get(0).getPath();
	            		showSkinPreviewDialog(file);
	            	}
	            	
	            	result = true;
	            	break;
	            case CONTEXT_MENU_FILE_INFO:
	            	//Find selected file
	            	List<File> fileSelected = getSelectedFiles();
	            	if (fileSelected.size() == 1)
	            	{
	            		//Show info dialog
	            		showFileInfoDialog(fileSelected.get(0));
	            	}
	            	result = true;
	            	break;
	            case CONTEXT_MENU_RENAME:
	            	showRenameDialog();
	                result = true;
	                break; 
	            case CONTEXT_MENU_SHOW_CONTENT:        
	            	//Find selected folder
		        	List<File> showSelected = getSelectedFiles();
	            	if (showSelected.size() == 1 && showSelected.get(0).isDirectory())
	            	{
	            		// Opens the folder directly. Unlike a tap it records no previous folder,
	            		// so the folder's row is not selected on the way back to the parent.
	            		mCurrentPath = showSelected.get(0).getPath();
	            		if (isRootDirectory())
	                	{
	                		mbtnUpDirectory.setEnabled(false);
	                	}
	                	else
	                	{
	                		mbtnUpDirectory.setEnabled(true);
	                	}
	            		displayFiles();
	            		mlstFiles.invalidateViews();
	            		refreshOptionsMenu();
	            	}
	            	result = true;
	            	break;
	            case CONTEXT_MENU_UNZIP:
	            	//Unzip the file into a folder with the same name as the zip file minus the extension.
	            	List<File> zipFiles = getSelectedFiles();
	            	if (zipFiles.size() == 1 && FileUtils.isZip(zipFiles.get(0).getName()))
					{
	            		String filePath = mCurrentPath;
	    				int extensionPos = zipFiles.get(0).getName().lastIndexOf(".");
	    				String dirName = zipFiles.get(0).getName();
	    				if (extensionPos != -1 && extensionPos != (dirName.length() - 1))
	    				{
	    					dirName = dirName.substring(0, extensionPos);
	    				}
	    				if (dirName.equals(""))
	    				{
	    					dirName = "Unzipped File";
	    				}
	    				
	            		filePath = FileUtils.joinPaths(filePath, dirName);
	    				
	            		showProgressDialog();
	    	    		if (mUnzipTask != null)
	    	    		{
	    	    			mUnzipTask.cancel(true);
	    		        	mCancelUnzipTask = true;
	    	    		}
	    	    		
	    	    		mUnzipTask = new UnzipTask();
	    	    		mCancelUnzipTask = false;
	    	    		mUnzipTask.execute(zipFiles.get(0).getPath(), filePath);
					}
	            	result = true;
	            	break;
	            case CONTEXT_MENU_EXIT:
	            	result = true;
	            	break;
	        }
	        
	        // Unknown ids go to the base class, whose result is returned only in that case. Every
	        // other path reports true.
	        if (result == false)
	        {
	        	return super.onContextItemSelected(item);
	        }
    	}
    	catch (Exception ex)
    	{
    		showErrorDialog(ex);
    	}
		return true;
    }

    //Display Skin Info
	public void showSkinPreviewDialog(String pFilePath)
	{
		try
		{
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View skinLayout = inflater.inflate(R.layout.skin_info_dialog, null); 
			alertBuilder.setView(skinLayout);
			AlertDialog skinDialog = alertBuilder.create();
			skinDialog.setTitle("Skin Info");
			skinDialog.setCancelable(true);
			skinDialog.setIcon(android.R.drawable.ic_dialog_info);
			
			//---------------
	    	skinDialog.setOnKeyListener(new PlayerControlKeyListener(skinDialog));
	    	//-------------------
			
	    	Skin loadedSkin = SkinManager.getLoadedSkin(pFilePath);
			// Nothing is shown when SkinManager cannot load a skin from this path.
			if (loadedSkin != null)
			{
				TextView txtDetails = (TextView)skinLayout.findViewById(R.id.txtSkinOverviewDetails);
				txtDetails.setText("Name: " + loadedSkin.mName + "\n" + "File Version: " + loadedSkin.mFileVersion + "\n" + 
								"Skin Version: " + loadedSkin.mSkinVersion);
				
				ImageView imSkinPreview = (ImageView)skinLayout.findViewById(R.id.imSkinPreview);
				imSkinPreview.setAdjustViewBounds(true);
				imSkinPreview.setImageDrawable(loadedSkin.getPreviewImage());
				
				skinDialog.setCancelable(true);
				skinDialog.setButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	dialog.cancel();
		            }
		        });
				skinDialog.show();
			}
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
	}
    
	//Displays the file's information:
	/*
	 * File Name:
	 * Modification Date:
	 * File Size:
	 */
	public void showFileInfoDialog(File pFile)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("File Info.");
			builder.setCancelable(true);
			// A folder's size comes from FileUtils.getFileSize, because File.length does not give
			// a content total for directories.
			long fileSize = pFile.length();
			if (pFile.isDirectory())
			{
				fileSize = FileUtils.getFileSize(pFile.getPath());
			}
			String strSize = FileUtils.convertToFileSizeString(fileSize, false);
			
			String[] arrFileInfo = {"File Name: " + pFile.getName(), "Modification Date: \n" + new Date(pFile.lastModified()).toString(), "File Size: " + strSize};
			// A null item listener makes the lines a plain read-only list.
			builder.setItems(arrFileInfo, null);
			AlertDialog infoDialog = builder.create();
			infoDialog.setOnKeyListener(new PlayerControlKeyListener(infoDialog));
			infoDialog.show();
		}
		catch (Exception ex)
		{
			showErrorDialog(ex);
		}
	}
	
  	//Confirm dialog   
  	public void showDeleteDialog()
  	{
        try
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Delete?");
        	builder.setMessage("Are you sure you want to delete the selected file(s)?");
        	builder.setCancelable(true);
        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
                	// Deletes every flagged entry that still exists. The exists check after delete
                	// catches a folder left behind when part of its tree failed. The
                	// previous-folder pair is cleared first so the refresh does not look for a
                	// deleted folder.
                	if (mCurrentFiles != null)
                	{	
                		//These are used to select the last un-deleted folder upon a refresh.
                		mPreviousFolder = "";     
	            		mPreviousPath   = "";     	            		
                		
                		List<String> lstFailedFiles = new LinkedList<String>();
        				
	                	for (int i = 0; i < FileBrowserArrayAdapter.mArrSelected.length ; i++)
	                	{
	                		if (FileBrowserArrayAdapter.mArrSelected[i] && i < mCurrentFiles.length && mCurrentFiles[i].exists())
	                		{
	                			String path = mCurrentFiles[i].getPath();
	                			delete(path);
	                			if (mCurrentFiles[i].exists())
	                			{
	                				showDialog("Unable to delete file or folder: " + path, "Unable to Delete");
	                			}
	                		}
	                	}
                		
                		// The listing is rebuilt even when some deletions failed, so the list
                		// matches the disk.
                		displayFiles();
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
        	
        	//---------------
        	confirmDeletion.setOnKeyListener(new PlayerControlKeyListener(confirmDeletion));
        	//-------------------
        	
        	confirmDeletion.show();
        }
        catch (Exception ex)
        {
        	showErrorDialog(ex);
        }
  	}
    
  	public void showConfirmOverwriteDialog()
  	{
        try
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Overwrite Existing File");
        	builder.setMessage("Are you sure you want to overwrite the existing file?");
        	builder.setCancelable(true);
        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		//Proceed to save the file.
            		String saveFile = mCurrentPath;
					// Rebuilds the path from the current folder and name box exactly as the Save
					// button does. Both builders must stay in step.
					if (mFilterMode != FILTER_PLAYLIST)
					{
    					if (!saveFile.endsWith("/"))
    					{
    						saveFile = saveFile + "/" + mtxtFileName.getText();
    					}
    					else
    					{
    						saveFile = saveFile + mtxtFileName.getText();
    					}
					}
					else 
					{
						if (!saveFile.endsWith("/"))
    					{
    						saveFile = saveFile + "/" + mtxtFileName.getText() + ".npl";
    					}
    					else
    					{
    						saveFile = saveFile + mtxtFileName.getText() + ".npl";
    					}
					}
            		
            		//If restoring to the previous path
            		if (mRetorePreviousPath)
            		{
            			updateAppsLastPath();
            		}
            		
            		Intent intent = new Intent();
                	intent.putExtra(SAVED_FILE, saveFile);
                	setResult(Activity.RESULT_OK, intent);
                	finish();
        			dialog.cancel();
        		}
            });
        	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
            });
        	AlertDialog confirmOverwrite = builder.create();
        	
        	confirmOverwrite.setOnKeyListener(new PlayerControlKeyListener(confirmOverwrite));
        	
        	confirmOverwrite.show();
        }
        catch (Exception ex)
        {
        	showErrorDialog(ex);
        }
  	}
  	
  	public void showRenameDialog()
	  {
	        try
	        {
	        	// The dialog is offered only for exactly one flagged entry, and its name box
	        	// starts with the current name.
	        	List<File> lstSelectedFiles = getSelectedFiles();
	        	
	        	if (lstSelectedFiles.size() == 1)
	        	{
		        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		        	LayoutInflater inflater = getLayoutInflater();
		        	View renameLayout = inflater.inflate(R.layout.rename_dialog, null); 
		        	alertBuilder.setView(renameLayout);
		        	AlertDialog renameDialog = alertBuilder.create();
		        	renameDialog.setTitle("Rename File or Folder");
		        	renameDialog.setCancelable(true);
		        	renameDialog.setIcon(android.R.drawable.ic_dialog_info);
		        	
		        	renameDialog.setOnKeyListener(new PlayerControlKeyListener(renameDialog));
		        	
		        	TextView txtName = (TextView)renameLayout.findViewById(R.id.txtExistingName);
		        	txtName.setText("Renaming: " + lstSelectedFiles.get(0).getName());
		        	mtxtNewName = (TextView)renameLayout.findViewById(R.id.txtNewName);
		        	mtxtNewName.setText(lstSelectedFiles.get(0).getName());
		        	
		        	renameDialog.setCancelable(true);
		        	
		        	renameDialog.setButton("OK", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	try
			            	{
			            		// The selection is read again when OK is pressed, and the dialog
			            		// does nothing unless exactly one entry is still flagged.
			            		List<File> lstSelectedFiles = getSelectedFiles();
				            	if (lstSelectedFiles.size() == 1 && mtxtNewName != null)
				            	{
				            		// Slashes are removed so the entry stays in its folder; for
				            		// example, "a/b" becomes "ab". A blank result skips the
				            		// rename.
				            		String strNewName = mtxtNewName.getText().toString().replace("/", "");
				            		if (!strNewName.trim().equalsIgnoreCase(""))
				            		{
				            			File newFileName = new File(lstSelectedFiles.get(0).getParent() + "/" + strNewName);
				            			// An existing target is refused unless its name equals the
				            			// old name when case is ignored. This allows "song.mp3" to
				            			// become "Song.mp3" on storage where both names resolve to
				            			// the same file.
				            			if (newFileName.exists() && !newFileName.getName().equalsIgnoreCase(lstSelectedFiles.get(0).getName()))
										{
				            				showErrorDialog("A File or Folder with this name already exists.");
										}
				            			else
				            			{
				            				boolean result = lstSelectedFiles.get(0).renameTo(newFileName);
											if (!result)
											{
												showDialog("Unable to rename file or folder.", "Failed to Rename");
											}
				            			}
				        			}
				            	}
		
				            	// The listing is rebuilt whether or not the rename succeeded.
				            	displayFiles();
				            	dialog.cancel();
			            	}
			            	catch (Exception ex)
			            	{
			            		dialog.cancel();
			            		showErrorDialog(ex);
			            	}
			            }
			        });
		        	
		        	renameDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	dialog.cancel();
			            }
			        });
		        	
		        	renameDialog.show();
	        	}
	    	}
	        catch (Exception ex)
	        {
	        	showErrorDialog(ex);
	        }
  	}
  
   /**
    * Background wrapper for unzip. Its params are the zip path and the target folder, and any
    * other count returns false without doing any work. onPostExecute runs on the UI thread, closes
    * the progress dialog and rebuilds the listing, and the Boolean result is not read. After
    * cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled run does not
    * refresh the list.
    */
   private class UnzipTask extends AsyncTask<String, Void, Boolean> 
   {
	   public UnzipTask()
 	   {
		   super();
 	   }
	   
	   @Override
	   protected Boolean doInBackground(String... pParams) {
		   boolean result = false;
  	   
		   try
		   {
			   if (pParams.length == 2)
			   {
				   result = unzip(pParams[0], pParams[1]);
			   }
		   }
		   catch (Exception ex)
		   {
			   if (mHandler != null)
			   {
				   Message newMessage = mHandler.obtainMessage();
				   newMessage.obj = ex;
				   newMessage.what = FileBrowserActivity.GUI_TASK_SHOW_ERROR_OBJECT;
				   mHandler.sendMessage((newMessage));
			   }   
		   }
		   
		   return result;
  	   }
	   	   
  	   @Override
  	   protected void onPostExecute(Boolean pResult)
  	   {
  		   // Cancelling here also runs the progress dialog's cancel listener, which sets
  		   // mCancelUnzipTask on the finished task.
  		   if (mProgressDialog != null)
  		   {
  			   mProgressDialog.cancel();
  		   }
  		   
  		   displayFiles();
  	   }
    }
    
  	public void showProgressDialog()
  	{
        try
        {
        	// A dialog that is already showing is cancelled before a new one replaces the
        	// reference.
        	if (mProgressDialog != null && mProgressDialog.isShowing())
    		{
        		mProgressDialog.cancel();
    		}
        	
        	mProgressDialog = new ProgressDialog(this);
        	mProgressDialog.setMessage("Unzipping. Please wait...");
        	mProgressDialog.setIndeterminate(true);
        	mProgressDialog.setCancelable(false);
        	mProgressDialog.setOnKeyListener(new PlayerControlKeyListener(mProgressDialog));
        	// Any path that cancels this dialog also stops the unzip here, including showDialog,
        	// both showErrorDialog versions and onDestroy. The dialog itself cannot be cancelled
        	// with the back key.
        	mProgressDialog.setOnCancelListener(new OnCancelListener() {	
    			@Override
    			public void onCancel(DialogInterface pInterface) {
    				//Stop the unzip task.
    				if (mUnzipTask != null)
    				{
    					mUnzipTask.cancel(true);
    					mCancelUnzipTask = true;
    				}
    			}
    		});
        	
        	
        	// The Cancel button stops the task directly, then closes the dialog, which runs the
        	// listener above as well.
        	mProgressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface pInterface, int pInt) {
        	    	if (mUnzipTask != null)
    				{
    					mUnzipTask.cancel(true);
    					mCancelUnzipTask = true;
    				}
        	    	mProgressDialog.cancel();
        	    }
        	});
        	
        	mProgressDialog.show();
        }
        catch (Exception ex)
        {
        	showErrorDialog(ex);
        }
  	}
    
    //Confirm dialog
  	public void showConfirmExitDialog()
  	{
        try
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Exit?");
        	builder.setMessage("Do you want to exit the File Browser?");
        	builder.setCancelable(true);
        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		setResult(Activity.RESULT_CANCELED);
                	finish();
        			dialog.cancel();
        		}
            });
        	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
            });
        	AlertDialog confirmExit = builder.create();	
        	confirmExit.setOnKeyListener(new PlayerControlKeyListener(confirmExit));
        	
        	confirmExit.show();
        }
        catch (Exception ex)
        {
        	showErrorDialog(ex);
        }
  	}
   	
  	public void showDialog(String pMessage, String pTitle)
  	{
        try
        {
        	// Only one such dialog is shown at a time. Further calls are dropped until OK, back or
        	// a touch outside closes the dialog and clears the flag.
        	if (!mDisplayingDialog)
        	{
        		// Cancelling a running progress dialog first also stops an unzip, through its
        		// cancel listener.
        		if (mProgressDialog != null && mProgressDialog.isShowing())
	        	{
	        		mProgressDialog.cancel();
	        	}
	        	AlertDialog errorDialog = new AlertDialog.Builder(this).create();
	        	errorDialog.setTitle(pTitle);
	        	errorDialog.setMessage(pMessage);
	        	errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
	        	errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
	        	
	        	errorDialog.setCancelable(true);
	        	errorDialog.setOnCancelListener(new OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	mDisplayingDialog = false;
	            }
	        	});
	        	errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	mDisplayingDialog = false;
	            	dialog.cancel();
	            }
	        	});
	        	// The flag is raised just before the dialog shows. OK, the back key or a touch
	        	// outside lowers it again through the listeners above.
	        	mDisplayingDialog = true;
	        	errorDialog.show();
        	}
        }
        catch (Exception e)
        {
        	mDisplayingDialog = false;
        	Log.e("NAP", pMessage + ". Source: showDialog");
        }
  	}
   	
    /**
     * Displays an error dialog from a static context using the
     *  last created File Browser activity.
     * @param pEx
     * @param pSource
     */
    public static void showStaticErrorDialog(Exception pEx, String pSource)
	{
	    try
	    {
	    	// Builds on the static mContext, so the dialog appears on the browser instance created
	    	// last. Any failure during setup is swallowed.
	    	AlertDialog errorDialog = new AlertDialog.Builder(mContext).create();
	    	errorDialog.setTitle("Error");
	    	errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
	    	errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
	    	
	    	if (pEx.getMessage() != null && !pEx.getMessage().equalsIgnoreCase(""))
	    		errorDialog.setMessage(pEx.getMessage());
	        else
	        	errorDialog.setMessage(pEx.getClass().getName());
	    	
	    	// The message set above is replaced here by one with the source appended. A message
	    	// "boom" with the source "load" becomes "boom\nSource: load", and an exception without
	    	// a message uses its class name.
	    	String errorMessage = "";
	    	if (pEx.getMessage() != null && !pEx.getMessage().equalsIgnoreCase(""))
            {
            		errorMessage = pEx.getMessage();
            }
            else
            {
            		errorMessage = pEx.getClass().getName();
            }
	    	if (pSource != "" && pSource != null)
	    	{
	    		errorMessage = errorMessage + "\n" + "Source: " + pSource;
	    	}
	    	errorDialog.setMessage(errorMessage);
	    	errorDialog.setCancelable(true);
	    	errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            		dialog.cancel();
            	}
        	});
	    	errorDialog.show();
	    }
	    catch (Exception e)
	    {
	    	//Ignore exceptions thrown from trying to set up the dialog
	    	//    Nothing more we can do here and it's not worth it.
	    }
	}
    
    public void showErrorDialog(Exception pEx)
    {
        try
        {
        	// Unlike showDialog this has no single-dialog guard, so each call opens its own
        	// dialog. A progress dialog that is showing is cancelled first, which also stops an
        	// unzip.
        	if (mProgressDialog != null && mProgressDialog.isShowing())
    		{
        		mProgressDialog.cancel();
    		}
        	
        	AlertDialog errorDialog = new AlertDialog.Builder(this).create();
        	errorDialog.setTitle("Error");
        	errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
        	
        	//---------------
        	errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
        	//-------------------
        	
            if (pEx.getMessage() != null && !pEx.getMessage().equalsIgnoreCase(""))
            	errorDialog.setMessage(pEx.getMessage());
            else
            	errorDialog.setMessage(pEx.getClass().getName());
            
            errorDialog.setCancelable(true);
            errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            		dialog.cancel();
            	}
        	});
            errorDialog.show();
        }
        catch (Exception e)
        {
        	//Ignore exceptions thrown from trying to set up the dialog
        	//    Nothing more we can do here and it's not worth it.
        }
    }
    
    public void showErrorDialog(String pMessage)
    {
        try
        {
        	if (mProgressDialog != null && mProgressDialog.isShowing())
    		{
        		mProgressDialog.cancel();
    		}
        	
        	// Same dialog as the Exception version, with the message shown exactly as given.
        	AlertDialog errorDialog = new AlertDialog.Builder(this).create();
        	errorDialog.setTitle("Error");
        	errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
        	errorDialog.setMessage(pMessage);
        	errorDialog.setCancelable(true);
        	errorDialog.setOnKeyListener(new PlayerControlKeyListener(errorDialog));
        	
            errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            		dialog.cancel();
            	}
        	});
            errorDialog.show();
        }
        catch (Exception e)
        {
        	//Ignore exceptions thrown from trying to set up the dialog
        	//    Nothing more we can do here and it's not worth it.
        }
    }
	
    public static boolean isExternalStorageAvailable() {
    	boolean mExternalStorageAvailable = false;
    	try
    	{
	    	// Read-only media also counts as available. Every other state returns false.
	    	String state = Environment.getExternalStorageState();
	
	    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	    // We can read and write the media
	    	    mExternalStorageAvailable = true;
	    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    	    // We can only read the media
	    	    mExternalStorageAvailable = true;
	    	} else {
	    	    // Something else is wrong. It may be one of many other states, but all we need
	    	    //  to know is we can neither read nor write
	    	    mExternalStorageAvailable = false;
	    	}
	    	
    	}
		catch (Exception ex)
		{
			Log.i("NAP", "External Storage Available Error: " + ex.getMessage());
			// This static method has no activity of its own, so failures are reported through
			// NAPActivity's static error dialog.
			NAPActivity.showErrorDialog(ex, "isExternalStorageAvailable");
			return false;
		}
    	return mExternalStorageAvailable;
	}
}
