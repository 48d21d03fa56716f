/*
 * Shows a live audio visualizer while music plays. onCreate marks the screen as showing in
 * preferences, asks the PlayerManager service to apply the visualizer, sets the orientation, skins
 * the view, and starts a Timer. Every VisualizerManager.TIMER_RATE ms the timer posts
 * updateVisualizerOnUI, which pulls a capture from VisualizerManager and hands it to
 * VisualizerView. The options menu sends play controls to the service, stores the wave/frequency
 * choice, and stores a capture size and then asks for the visualizer to be re-applied. Key events
 * go first to PlayerControlKeyProcessor and fall back to the framework. onDestroy undoes the
 * create steps in reverse.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class VisualizerActivity extends ActionBarActivity {
	
	//MENUS
	private final static int MENU_PLAYER_CONTROLS_PAUSE_PLAY = 3;
	private final static int MENU_PLAYER_CONTROLS_NEXT = 4;
	private final static int MENU_PLAYER_CONTROLS_PREVIOUS = 5;
	
	/**
	 * These visualizer ids share one id space with the player-control ids 3 to 5 above.
	 * onOptionsItemSelected switches on the id alone, ignoring the group, so every value must stay
	 * distinct.
	 */
	private final static int MENU_VISUALIZER_TYPE_WAVE = 1;
	private final static int MENU_VISUALIZER_TYPE_FREQUENCY = 2;
	private final static int MENU_VISUALIZER_CAPTURE_SIZE_LOW = 6;
	private final static int MENU_VISUALIZER_CAPTURE_SIZE_MEDIUM = 7;
	private final static int MENU_VISUALIZER_CAPTURE_SIZE_HIGH = 8;

	//CLASSES AND VARIABLES
	private boolean mDestroyingSelf = false;
	/**
	 * Created and initialized in onCreate and uninitialized in onDestroy. Every error path checks
	 * it for null before showing a dialog.
	 */
	private DialogManagerGeneral mDialogManager = null;
    private PlayerControlKeyProcessor mPlayerControls = null;
    private VisualizerView mVisualizerView = null;
    /**
     * Runs its task on a background thread, not the UI thread. It exists from onCreate until
     * onDestroy cancels it.
     */
    private Timer mUpdateVisualizerTimer = null;
    private Context mContext = null;
    
	@Override
	public void onDestroy()
	{
		try
		{
			// Stays true for the rest of onDestroy, so any error dialog raised during teardown is
			// told the activity is going away. The finally block resets it even if a step throws.
			mDestroyingSelf = true;
			super.onDestroy();
			
			// Undoes the showing flag and the apply request that onCreate sent. The action name
			// asks the service to remove the visualizer only when nothing else uses it.
			NAPPreferences.setShowingVisualizerActivity(mContext, false);
			
			Intent intent = new Intent(mContext, PlayerManager.class);
			intent.setAction("REQUEST_UNAPPLY_VISUALIZER_IF_NOT_IN_USE");
			startService(intent);
			
			// Cancelling stops further ticks and purge drops the cancelled task from the queue. A
			// tick already running still null-checks mVisualizerView, which is cleared next.
			if (mUpdateVisualizerTimer != null)
			{
				mUpdateVisualizerTimer.cancel();
				mUpdateVisualizerTimer.purge();
				mUpdateVisualizerTimer = null;
			}
			
			mVisualizerView = null;
			mPlayerControls = null;
			mDialogManager.uninitialize();
			mDialogManager = null;
			mContext = null;
		}
		catch(Exception exception)
		{
			// Exceptions without a message are swallowed silently here rather than logged.
			if (exception.getMessage() != null)
			{
				Log.e("NAP", exception.getMessage() + " Source: " + "Visualizer Activity - onDestroy");
			}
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
	        // The activity itself is the Context for preferences, service intents and dialogs
	        // until onDestroy sets this to null. Menu handlers check it for null before using it.
	        mContext = this;
	        mPlayerControls = new PlayerControlKeyProcessor();
	        mDialogManager = new DialogManagerGeneral();
	        mDialogManager.initialize(mContext);
	        
	        // Marks the visualizer screen as showing and asks PlayerManager to attach a
	        // visualizer. onDestroy sends the matching unapply request and clears the flag.
	        NAPPreferences.setShowingVisualizerActivity(mContext, true);
	        
	        Intent intent = new Intent(mContext, PlayerManager.class);
			intent.setAction("REQUEST_APPLY_VISUALIZER_IF_NOT_ALREADY_APPLIED");
			startService(intent);
			
			// Orientation errors are caught here, so the layout, skin and timer setup below still
			// run when orientation fails.
			try
			{
				// Defaults to following the sensor. A caller may pass an INITIAL_ORIENTATION int
				// extra, but it is used only when the orientation mode preference is 1.
				int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	        	
	        	if (getIntent() != null && getIntent().getExtras() != null)
	        	{
		        	if (getIntent().getExtras().containsKey("INITIAL_ORIENTATION") == true)
		        	{
		        		initialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		        	}
	        	}
	        	
	            // Mode 3 forces landscape, 2 forces portrait and 1 keeps the orientation passed by
	            // the caller. Any other value follows the sensor.
	            int orientationType = NAPPreferences.getOrientationMode(this);
	            
	            if (orientationType == 3)
	            {
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            }
	            else if (orientationType == 2)
	            {
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            }
	            else if (orientationType == 1)
	            {
	                setRequestedOrientation(initialOrientation);
	            }
	            else
	            {
	                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	            }
			}
			catch (Exception exception)
    		{
				if (mDialogManager != null)
				{
					mDialogManager.showErrorDialog(this, mDestroyingSelf, exception, "Visualizer Activity - Set Orientation");
				}
    		}
		   	
		   	// The layout must provide vvVisualizer. If it is missing, the setters below throw into
		   	// the outer catch, and the timer is then never started.
		   	setContentView(R.layout.visualizer);
		   	
		   	mVisualizerView = (VisualizerView)findViewById(R.id.vvVisualizer);
		   	
		   	mVisualizerView.setLineColor(SkinManager.getVisualizerLineColor());
		   	mVisualizerView.setAxisColor(SkinManager.getVisualizerAxisColor());
		   	mVisualizerView.setTextColor(SkinManager.getVisualizerTextColor());
		   	
		   	// The background container is optional; when it is absent, only the background skin
		   	// step is skipped.
		   	LinearLayout llBackground = (LinearLayout)findViewById(R.id.llBackground);
		   	
		   	if (llBackground != null)
		   	{
		   		llBackground.setBackgroundDrawable(SkinManager.getVisualizerBackground());
		   	}
		   	
		   	// The task runs on the Timer's thread, so it never touches the view directly. It only
		   	// posts updateVisualizerOnUI to the view's message queue.
		   	mUpdateVisualizerTimer = new Timer();
	        
	        TimerTask updateVisualizerTask = new TimerTask() 
	        {
				@Override
				public void run() 
				{
					try
					{
						if (mVisualizerView != null)
						{
							mVisualizerView.post(updateVisualizerOnUI);
						}
					}
					catch(Exception exception)
					{
						if (mDialogManager != null)
						{
							mDialogManager.showErrorDialog(mContext, mDestroyingSelf, exception, "Visualizer Activity - Update Timer");
						}
					}
				}
			};
			
			// The first tick comes after TIMER_RATE ms and then repeats every TIMER_RATE ms. With
			// 66 ms that is about 15 frames per second.
			mUpdateVisualizerTimer.scheduleAtFixedRate(updateVisualizerTask, VisualizerManager.TIMER_RATE, VisualizerManager.TIMER_RATE);
			
			SkinManager.setActivityTitleBar(this);
			
			// While casting, the setup above is kept as is and the user only gets a warning
			// dialog.
			if (Chromecast.isCasting())
			{
				if (mDialogManager != null)
				{
					mDialogManager.showDialog(mContext, mDestroyingSelf, 
							"The Visualizer does not function when Chromecasting.", "Chromecast Warning");
				}
			}
		}
		catch(Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, exception, "Visualizer Activity - onCreate");
			}
		}
	}
	
	/**
	 * Runs on the UI thread through post. It reads the wave/frequency preference on every tick, so
	 * a menu change shows on the next frame without restarting anything. If there is no capture (a
	 * null holder as from VisualizerDummy, type NONE, or null data), the view still gets called
	 * with sample rate 0 and a one-byte zero buffer.
	 */
	private Runnable updateVisualizerOnUI = new Runnable() 
	{			
		@Override
		public void run()
		{
	       	try
			{
				if (mVisualizerView != null)
				{
					VisualizerDataHolder newCaptureData = null;
					
					boolean useWaveForm = NAPPreferences.getUseWaveFormVisualizer(mContext);
					
					newCaptureData = VisualizerManager.getCaptureData(useWaveForm);
					
					if (newCaptureData != null && newCaptureData.mCaptureType != VisualizerManager.CAPTURE_TYPE_NONE && newCaptureData.mData != null)
					{
						mVisualizerView.setSongCapture(useWaveForm, newCaptureData.mSampleRate, newCaptureData.mData);
					}
					else
					{
						mVisualizerView.setSongCapture(useWaveForm, 0, new byte[1]);
					}
				}
	        }
	        catch (Exception exception)
			{
				if (mDialogManager != null)
				{
					mDialogManager.showErrorDialog(mContext, mDestroyingSelf, exception, "Visualizer Activity - updateVisualizerOnUI");
				}
			}
        }
    };
	
    /**
     * Finds invalidateOptionsMenu by reflection so this runs even where the method does not exist.
     * On success it also calls the support-library variant. If the lookup throws
     * NoSuchMethodException, only the support variant runs, and any other failure is logged as a
     * warning.
     */
    public void refreshOptionsMenu()
    {
        try
        {
            // A null parameter-type array selects the no-argument method.
            Method invalidateOptionsMenu = this.getClass().getMethod("invalidateOptionsMenu", null);
            
            if (invalidateOptionsMenu != null)
            {
                invalidateOptionsMenu.invoke(this, null);
            }
            
            refreshOptionsMenuActionBar();
        }
        catch (NoSuchMethodException exception)
        {
            refreshOptionsMenuActionBar();
        }
        catch (Exception exception)
        {
            Log.w("NAP", "Unable to call invalidateOptionsMenu", exception);
        }
    }
    
    /**
     * Uses the same reflective pattern for supportInvalidateOptionsMenu. When the method is
     * missing, nothing happens.
     */
    public void refreshOptionsMenuActionBar()
    {
        try
        {
            Method invalidateOptionsMenu = this.getClass().getMethod("supportInvalidateOptionsMenu", null);
            
            if (invalidateOptionsMenu != null)
            {
                invalidateOptionsMenu.invoke(this, null);
            }
        }
        catch (NoSuchMethodException exception)
        {
            /* Method not available - nothing to do */
        }
        catch (Exception exception)
        {
            Log.w("NAP", "Unable to call supportInvalidateOptionsMenu", exception);
        }
    }
	
	/**
	 * Rebuilds the whole menu from the current preferences. clear() first keeps the repeated calls
	 * from onCreateOptionsMenu and onPrepareOptionsMenu from stacking duplicate items.
	 */
	public void initializeMenu(Menu menu)
	{
		menu.clear();

		//MENU ITEMS
		menu.add(0, MENU_PLAYER_CONTROLS_PAUSE_PLAY, 0, R.string.play_pause_song);
		menu.add(0, MENU_PLAYER_CONTROLS_NEXT, 0, R.string.next_song);
		menu.add(0, MENU_PLAYER_CONTROLS_PREVIOUS, 0, R.string.previous_song);
		
		MenuItem mnuWave = menu.add(1, MENU_VISUALIZER_TYPE_WAVE, 0, R.string.visualizer_wave);
		MenuItem mnuFreq = menu.add(1, MENU_VISUALIZER_TYPE_FREQUENCY, 0, R.string.visualizer_frequency);
		
		// Group 1 is single-choice, and the preference decides which of the two items is checked.
		menu.setGroupCheckable(1, true, true);
		menu.setGroupEnabled(1, true);
		
		boolean useWaveForm = NAPPreferences.getUseWaveFormVisualizer(this);
		
		if (useWaveForm == true)
		{
			mnuWave.setChecked(true);
		}
		else
		{
			mnuFreq.setChecked(true);
		}
		
		// Capture size items are group 2 inside a submenu, also single-choice.
		SubMenu sizeSubMenu = menu.addSubMenu("Visualizer Capture Size");
		
		MenuItem mnuCapLow = sizeSubMenu.add(2, MENU_VISUALIZER_CAPTURE_SIZE_LOW, 0, R.string.capture_size_low);
		MenuItem mnuCapMed = sizeSubMenu.add(2, MENU_VISUALIZER_CAPTURE_SIZE_MEDIUM, 0, R.string.capture_size_medium);
		MenuItem mnuCapHigh = sizeSubMenu.add(2, MENU_VISUALIZER_CAPTURE_SIZE_HIGH, 0, R.string.capture_size_high);
		
		sizeSubMenu.setGroupCheckable(2, true, true);
		
		// Any stored value other than HIGH or MEDIUM checks Low, matching VisualizerActual, which
		// uses the minimum size in that case.
		int captureSize = NAPPreferences.getVisualizerCaptureSize(mContext);
		
		if (captureSize == VisualizerManager.CAPTURE_SIZE_HIGH)
		{
			mnuCapMed.setChecked(false);
			mnuCapLow.setChecked(false);
			mnuCapHigh.setChecked(true);
		}
		else if (captureSize == VisualizerManager.CAPTURE_SIZE_MEDIUM)
		{
			mnuCapLow.setChecked(false);
			mnuCapHigh.setChecked(false);
			mnuCapMed.setChecked(true);
		}
		else
		{
			mnuCapHigh.setChecked(false);
			mnuCapMed.setChecked(false);
			mnuCapLow.setChecked(true);
		}
	}
	
    /**
     * Rebuilding here as well keeps the check marks in step with preference changes made through
     * the menu. If the rebuild fails, false is returned and the framework does not show the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	boolean result = false;
    	
    	try
    	{
    		super.onPrepareOptionsMenu(menu);
    		
    		initializeMenu(menu);
    		
    		result = true;
    	}
    	catch (Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, exception, "onPrepareOptionsMenu");
			}
		}
    	
    	return result;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
    	boolean result = false;
    	
    	try
    	{	    
    		super.onCreateOptionsMenu(menu);
    		
    		initializeMenu(menu);
    		
    		result = true;
		}
		catch(Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, exception, "Visualizer Activity - onCreateOptionsMenu");
			}
		}
		
		return result; 
	}
    
    /**
     * Player items become PlayerManager service intents. A type change only writes the preference,
     * which the UI runnable reads on each tick. A size change also sends REQUEST_APPLY_VISUALIZER,
     * because VisualizerActual reads the size only while applying. Unknown ids go to the
     * superclass, and after an exception the item is still reported as handled.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;
    	
    	Intent intent = null;
    	
    	try 
    	{
    		switch (item.getItemId()) 
    		{
	    		case MENU_PLAYER_CONTROLS_PAUSE_PLAY:
	            	if (mContext != null)
	            	{
	            		intent = new Intent(mContext, PlayerManager.class);
	            		intent.setAction("SWITCH_SONG_PLAYING_STATE");
	            		startService(intent);
	            	}
	
	                break;
	            case MENU_PLAYER_CONTROLS_NEXT:
	            	if (mContext != null)
	            	{
	            		intent = new Intent(mContext, PlayerManager.class);
	            		intent.setAction("NEXT");
	            		startService(intent);
	            	}
	
	                break;
	            case MENU_PLAYER_CONTROLS_PREVIOUS:
	            	if (mContext != null)
	            	{
	            		intent = new Intent(mContext, PlayerManager.class);
	            		intent.setAction("PREVIOUS");
	            		startService(intent);
	            	}
	
	                break;
	            case MENU_VISUALIZER_TYPE_WAVE:
	            	if (mContext != null)
	            	{
	            		NAPPreferences.setUseWaveFormVisualizer(mContext, true);
	            	}
	            	
	            	// Refreshing the menu moves the check mark to the newly chosen item.
	            	refreshOptionsMenu();
	                break;
	                
	            case MENU_VISUALIZER_TYPE_FREQUENCY:
	            	if (mContext != null)
	            	{
	            		NAPPreferences.setUseWaveFormVisualizer(mContext, false);
	            	}
	            	
	            	refreshOptionsMenu();
	                break;
	                
	            case MENU_VISUALIZER_CAPTURE_SIZE_LOW:
	            	if (mContext != null)
	            	{
	            		// The preference is written before the apply request, so that the service
	            		// reads the new size.
	            		NAPPreferences.setVisualizerCaptureSize(mContext, VisualizerManager.CAPTURE_SIZE_LOW);
	            		
	            		intent = new Intent(mContext, PlayerManager.class);
						intent.setAction("REQUEST_APPLY_VISUALIZER");
						startService(intent);
	            	}
	
	                refreshOptionsMenu();
	                break;
	                
	            case MENU_VISUALIZER_CAPTURE_SIZE_MEDIUM:
	            	if (mContext != null)
	            	{
	            		NAPPreferences.setVisualizerCaptureSize(mContext, VisualizerManager.CAPTURE_SIZE_MEDIUM);
	            		
	            		intent = new Intent(mContext, PlayerManager.class);
						intent.setAction("REQUEST_APPLY_VISUALIZER");
						startService(intent);
	            	}
	
	                refreshOptionsMenu();
	                break;
	                
	            case MENU_VISUALIZER_CAPTURE_SIZE_HIGH:
	            	if (mContext != null)
	            	{
	            		NAPPreferences.setVisualizerCaptureSize(mContext, VisualizerManager.CAPTURE_SIZE_HIGH);
	            		
	            		intent = new Intent(mContext, PlayerManager.class);
						intent.setAction("REQUEST_APPLY_VISUALIZER");
						startService(intent);
	            	}
	
	                refreshOptionsMenu();
	                break;
	            	
	            default: 
					result = super.onOptionsItemSelected(item);
					break;
            }
        }
        catch (Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(this, mDestroyingSelf, exception, "Visualizer Activity - onOptionsItemSelected");
			}
		}
    	
    	return result;
    }
    
	/**
	 * PlayerControlKeyProcessor gets the event first, and only events it does not handle reach the
	 * framework. After an exception the event is reported as not handled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean resultDispatch = false;
		
		try
		{
			resultDispatch = mPlayerControls.dispatchKeyEvent(this, event);
			
			if (resultDispatch == false)
			{
				resultDispatch = super.dispatchKeyEvent(event);
			}
		}
		catch(Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, exception, "Visualizer Activity - dispatchKeyEvent");
			}
		}
		
		return resultDispatch;
	}
	
	/**
	 * Same order as dispatchKeyEvent: player controls first, then the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean resultOnKeyDown = false;
		
		try
		{
			resultOnKeyDown = mPlayerControls.onKeyDown(this, keyCode, event);
			
			if (resultOnKeyDown == false)
			{
				resultOnKeyDown = super.onKeyDown(keyCode, event);
			}
		}
		catch(Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, exception, "Visualizer Activity - onKeyDown");
			}
		}
		
		return resultOnKeyDown;
	}
	
	/**
	 * Same order as onKeyDown, so key-up events pair with the key-downs the player controls
	 * consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean resultOnKeyUp = false;
		
		try
		{
			resultOnKeyUp = mPlayerControls.onKeyUp(this, keyCode, event);
			
			if (resultOnKeyUp == false)
			{
				resultOnKeyUp = super.onKeyUp(keyCode, event);
			}
		}
		catch(Exception exception)
		{
			if (mDialogManager != null)
			{
				mDialogManager.showErrorDialog(mContext, mDestroyingSelf, exception, "Visualizer Activity - onKeyUp");
			}
		}
		
		return resultOnKeyUp;
	}
}
