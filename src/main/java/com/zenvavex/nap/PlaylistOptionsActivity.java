/*
 * Shows and edits playlist options. On create it reads three flags from NAPPreferences and the
 * playlist mode from the launching intent, then checks the matching checkboxes and radio buttons.
 * On Back, or when the activity is destroyed, saveOptions writes the flags back to preferences and
 * sends the chosen mode to the PlayerManager service as a SET_PLAYLIST_MODE intent. Key events go
 * to PlayerControlKeyProcessor before normal handling. mDestroyingSelf separates a save during
 * teardown from a save on Back, so finish() is called only for the latter.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class PlaylistOptionsActivity extends ActionBarActivity {

	/**
	 * Item id of the single menu entry added in onCreateOptionsMenu; onOptionsItemSelected
	 * switches on it to restore the defaults.
	 */
	private static final int MENU_RESTORE_DEFAULT 	= 1;
	/**
	 * True only while onDestroy runs, since its finally block clears it; saveOptions reads it to
	 * skip finish(), and every error dialog call receives it.
	 */
	private boolean mDestroyingSelf 				= false;
	private DialogManagerGeneral mDialogManager 	= null;
	private PlayerControlKeyProcessor mPlayerControls = null;
	private Context mContext						= null;
	/**
	 * Playlist mode code shown on screen. It stays 2 (no repeat) when the caller sends no
	 * PLAYLIST_MODE extra. Codes: 0 repeat, 1 shuffle, 2 no repeat, 3/4/9/10 repeat
	 * album/artist/genre/year, 5/6/7/8 shuffle album/artist/genre/year.
	 */
	private int mPlaylistMode						= 2;
	
	/**
	 * Intent extra key the launching activity fills with the current playlist mode as an int; if
	 * it is absent, an error dialog appears but the screen still opens.
	 */
	public static final String PLAYLIST_MODE		= "PLAYLIST_MODE";
	
    @Override
    public void onDestroy() {
    	try
    	{
    		// Set first so that saveOptions, called below, stores the options without calling
    		// finish() on an activity that is already being destroyed.
    		mDestroyingSelf = true;
            super.onDestroy();
            
            // Saving here as well as on Back means the options are stored however the screen is
            // left. It runs before the dialog manager is released, so a failure can still be
            // reported.
            saveOptions();
            mPlayerControls = null;
            mDialogManager.uninitialize();
    		mDialogManager = null;
    		mContext = null;
    		
    	}
    	catch(Exception ex)
    	{
    		if (ex.getMessage() != null )
    		{
    			Log.e("NAP", ex.getMessage() + " Source: Playlist Options Activity - onDestroy");
    		}
    	}
    	finally
    	{
    		mDestroyingSelf = false;
    	}
    }	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try
    	{
    		super.onCreate(savedInstanceState);
    		mDestroyingSelf = false;
    		mContext = this;
    		mPlayerControls = new PlayerControlKeyProcessor();
    		mDialogManager = new DialogManagerGeneral();
    		mDialogManager.initialize(mContext);
    		
            // force orientation
            try
            {
            	// Fallback when the caller passes no INITIAL_ORIENTATION extra, so orientation
            	// mode 1 then behaves like the sensor default.
            	int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            	if (getIntent() != null && 
            			getIntent().getExtras() != null)
            		
            	{
            		if (getIntent().getExtras().containsKey("INITIAL_ORIENTATION"))
            		{
            			initialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            		}
            	}
            	
            	// Preference mapping: 3 locks landscape, 2 locks portrait, 1 keeps the orientation
            	// the caller passed in, and any other value follows the sensor. Example: mode 1
            	// with no INITIAL_ORIENTATION extra resolves to SCREEN_ORIENTATION_SENSOR.
            	int orientationMode = NAPPreferences.getOrientationMode(this);
        		if (orientationMode == 3 )
        		{
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		}
        		else if (orientationMode == 2)
        		{
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		}
        		else if (orientationMode == 1)
        		{
        			setRequestedOrientation(initialOrientation);
        		}
        		else
        		{
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        		}
            }
            catch(Exception ex)
            {
            	// Orientation errors are caught in their own block, so a failure here still lets
            	// the layout below load.
            	if (mDialogManager != null)
            	{
            		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,"Playlist Options Activity - Set Orientation");
            	}
            }
            
            // The layout must be set before populateOptions, because its findViewById lookups
            // depend on it.
            setContentView(R.layout.playlist_options);
            
            LinearLayout llBackground = (LinearLayout)findViewById(R.id.llBackground);
            if (llBackground != null)
            {
            	llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
            }
            
            if (getIntent() != null && 
        			getIntent().getExtras() != null)
    		{
            	// If the key is present, its int replaces the default 2. If the key or the extras
            	// are missing, the error is shown and the no-repeat default stays.
            	if (getIntent().getExtras().containsKey(PLAYLIST_MODE))
            	{
            		mPlaylistMode = getIntent().getExtras().getInt(PLAYLIST_MODE);
            	}
            	else
            	{
            		if (mDialogManager != null)
                	{
                		mDialogManager.showErrorDialog(this, mDestroyingSelf,"Playlist Mode was not set by calling activity." , "onCreate");
                	}
            	}
    		}
    		else
    		{
    			if (mDialogManager != null)
            	{
            		mDialogManager.showErrorDialog(this, mDestroyingSelf,"Playlist Mode was not set by calling activity." , "onCreate");
            	}
    		}
            
    		// Runs last, so the views exist and mPlaylistMode already holds the caller's value.
    		populateOptions();
    		SkinManager.setActivityTitleBar(this);
    	}
        catch(Exception ex)
        {
        	if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,"Playlist Options Activity - onCreate");
        	}
        }
    }

    /**
     * Copies the stored preferences and mPlaylistMode into the widgets. Any code other than 0, 1
     * or 3 through 10 checks No Repeat. This mapping must match the one in saveOptions. A missing
     * view throws inside the try and ends in an error dialog.
     */
    private void populateOptions()
    {
    	try
    	{
    		CheckBox chkUseSongTags 				= (CheckBox)findViewById(R.id.chkUseSongTags);
    		CheckBox chkSongListAlphabetical 		= (CheckBox)findViewById(R.id.chkSongListAlphabetical);
    		RadioButton rdPlaylistShuffle 			= (RadioButton)findViewById(R.id.rdPlaylistShuffle);
    		RadioButton rdPlaylistRepeat			= (RadioButton)findViewById(R.id.rdPlaylistRepeat);
    		RadioButton rdPlaylistNoRepeat 			= (RadioButton)findViewById(R.id.rdPlaylistNoRepeat);
    		RadioButton rdPlaylistRepeatAlbum		= (RadioButton)findViewById(R.id.rdPlaylistRepeatAlbum);
    		RadioButton rdPlaylistShuffleArtist 	= (RadioButton)findViewById(R.id.rdPlaylistShuffleArtist);
    		RadioButton rdPlaylistShuffleAlbum 		= (RadioButton)findViewById(R.id.rdPlaylistShuffleAlbum);
    		RadioButton rdPlaylistShuffleGenre 		= (RadioButton)findViewById(R.id.rdPlaylistShuffleGenre);
    		RadioButton rdPlaylistShuffleYear 		= (RadioButton)findViewById(R.id.rdPlaylistShuffleYear);
    		RadioButton rdPlaylistRepeatArtist 		= (RadioButton)findViewById(R.id.rdPlaylistRepeatArtist);
    		RadioButton rdPlaylistRepeatGenre		= (RadioButton)findViewById(R.id.rdPlaylistRepeatGenre);
    		RadioButton rdPlaylistRepeatYear 		= (RadioButton)findViewById(R.id.rdPlaylistRepeatYear);
    		
    		RadioButton rdPlaylistSingleSelect 		= (RadioButton)findViewById(R.id.rdPlaylistSingleSelect);
    		RadioButton rdPlaylistMutliSelect 		= (RadioButton)findViewById(R.id.rdPlaylistMutliSelect);
    		
    		chkUseSongTags.setChecked(NAPPreferences.getPlaylistUseTagMode(mContext));
    		chkSongListAlphabetical.setChecked(NAPPreferences.getAlphabeticalSongList(mContext));
    		
    		if (mPlaylistMode == 1)
    		{
    			rdPlaylistShuffle.setChecked(true);
    		}
    		else if (mPlaylistMode == 0)
    		{
    			rdPlaylistRepeat.setChecked(true);
    		}
    		else if (mPlaylistMode == 4)
    		{
    			rdPlaylistRepeatArtist.setChecked(true);
    		}
    		else if (mPlaylistMode == 3)
    		{
    			rdPlaylistRepeatAlbum.setChecked(true);
    		}
    		else if (mPlaylistMode == 9)
    		{
    			rdPlaylistRepeatGenre.setChecked(true);
    		}
    		else if (mPlaylistMode == 10)
    		{
    			rdPlaylistRepeatYear.setChecked(true);
    		}
    		else if (mPlaylistMode == 5)
    		{
    			rdPlaylistShuffleAlbum.setChecked(true);
    		}
    		else if (mPlaylistMode == 6)
    		{
    			rdPlaylistShuffleArtist.setChecked(true);
    		}
    		else if (mPlaylistMode == 7)
    		{
    			rdPlaylistShuffleGenre.setChecked(true);
    		}
    		else if (mPlaylistMode == 8)
    		{
    			rdPlaylistShuffleYear.setChecked(true);
    		}
    		else
    		{
    			rdPlaylistNoRepeat.setChecked(true);
    		}
    		
    		// A stored true selects the multi-select button; false selects single-select.
    		if (NAPPreferences.getPlaylistSelectionMode(mContext))
    		{
    			rdPlaylistMutliSelect.setChecked(true);
    		}
    		else
    		{
    			rdPlaylistSingleSelect.setChecked(true);
    		}
    	}
        catch(Exception ex)
        {
        	if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex, "Playlist Options Activity - populateOptions");
        	}
        }
    }
    
    /**
     * Writes the checkbox and selection-mode preferences directly. The playlist mode is not stored
     * here; it is sent to the PlayerManager service as a SET_PLAYLIST_MODE intent. The method then
     * sets RESULT_OK and closes the screen, unless it was called from onDestroy.
     */
    private void saveOptions()
    {
    	try
    	{
    		CheckBox chkUseSongTags 				= (CheckBox)findViewById(R.id.chkUseSongTags);
    		CheckBox chkSongListAlphabetical 		= (CheckBox)findViewById(R.id.chkSongListAlphabetical);
    		RadioButton rdPlaylistShuffle 			= (RadioButton)findViewById(R.id.rdPlaylistShuffle);
    		RadioButton rdPlaylistRepeat			= (RadioButton)findViewById(R.id.rdPlaylistRepeat);
    		RadioButton rdPlaylistNoRepeat 			= (RadioButton)findViewById(R.id.rdPlaylistNoRepeat);
    		RadioButton rdPlaylistRepeatAlbum		= (RadioButton)findViewById(R.id.rdPlaylistRepeatAlbum);
    		RadioButton rdPlaylistShuffleArtist 	= (RadioButton)findViewById(R.id.rdPlaylistShuffleArtist);
    		RadioButton rdPlaylistShuffleAlbum 		= (RadioButton)findViewById(R.id.rdPlaylistShuffleAlbum);
    		RadioButton rdPlaylistRepeatArtist 		= (RadioButton)findViewById(R.id.rdPlaylistRepeatArtist);
    		RadioButton rdPlaylistShuffleGenre		= (RadioButton)findViewById(R.id.rdPlaylistShuffleGenre);
    		RadioButton rdPlaylistShuffleYear		= (RadioButton)findViewById(R.id.rdPlaylistShuffleYear);
    		RadioButton rdPlaylistRepeatGenre		= (RadioButton)findViewById(R.id.rdPlaylistRepeatGenre);
    		RadioButton rdPlaylistRepeatYear		= (RadioButton)findViewById(R.id.rdPlaylistRepeatYear);
    		
    		RadioButton rdPlaylistSingleSelect 		= (RadioButton)findViewById(R.id.rdPlaylistSingleSelect);
    		RadioButton rdPlaylistMutliSelect 		= (RadioButton)findViewById(R.id.rdPlaylistMutliSelect);
    		
    		NAPPreferences.setPlaylistUseTagMode(mContext, chkUseSongTags.isChecked());
    		NAPPreferences.setAlphabeticalSongList(mContext, chkSongListAlphabetical.isChecked());
    		// Only the multi-select button is read; if it is unchecked, single-select is stored.
    		NAPPreferences.setPlaylistSelectionMode(mContext, rdPlaylistMutliSelect.isChecked());
    		
    		
    		Intent newIntent = new Intent(mContext,PlayerManager.class);
			newIntent.setAction("SET_PLAYLIST_MODE");
			// The first checked button wins, using the same code mapping as populateOptions. If
			// none is checked, the service receives 2 (no repeat). Example: Shuffle Genre checked
			// sends 7.
			if (rdPlaylistShuffle.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",1);
			}
			else if (rdPlaylistRepeat.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",0);
			}
			else if (rdPlaylistRepeatArtist.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",4);
			}
			else if (rdPlaylistRepeatAlbum.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",3);
			}
			else if (rdPlaylistRepeatGenre.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",9);
			}
			else if (rdPlaylistRepeatYear.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",10);
			}
			else if (rdPlaylistShuffleArtist.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",6);
			}
			else if (rdPlaylistShuffleAlbum.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",5);
			}
			else if (rdPlaylistShuffleGenre.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",7);
			}
			else if (rdPlaylistShuffleYear.isChecked())
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",8);
			}
			else
			{
				newIntent.putExtra("SET_PLAYLIST_MODE",2);
			}
			// The intent is sent on every save, even when the mode did not change.
			this.startService(newIntent);
    		
			setResult(RESULT_OK);
    		// During onDestroy the activity is already closing, so finish() is skipped.
    		if (mDestroyingSelf == false)
    			finish();
    	}
    	catch(Exception ex)
    	{
    		if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,"Playlist Options Activity - saveOptions");
        	}
    	}
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	try
    	{
    		super.onCreateOptionsMenu(menu);
    		// Adds the single Restore Default entry; returning true lets the menu show.
    		menu.add(0, MENU_RESTORE_DEFAULT, 0, R.string.restore_default);
    		return true;
    	}
    	catch(Exception ex)
    	{
    		if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,"Playlist Options Activity - onCreateOptionsMenu");
        	}
        	return false;
    	}
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	try
		{
	    	switch ( item.getItemId() )
	        {
	    		case MENU_RESTORE_DEFAULT:
	    		{
	    			if (mContext != null)
	    			{
	    				// Resets the three stored flags to false and the mode to 2, then redraws
	    				// the widgets. The mode reaches the service only when saveOptions runs
	    				// later, on Back or destroy.
	    				NAPPreferences.setAlphabeticalSongList(mContext, false);
	    				NAPPreferences.setPlaylistUseTagMode(mContext, false);
	    				NAPPreferences.setPlaylistSelectionMode(mContext, false);
	    				mPlaylistMode = 2;
	    				populateOptions();
	    			}
	    			break;
	    		}
	    		default:
	    		{
	    			// Other ids go to the base class, and its result is returned unchanged.
	    			return super.onOptionsItemSelected( item );
	    		}
	        }
	    	
	    	return true;
		}
		catch(Exception ex)
		{
	    	if (mDialogManager != null)
	    	{
	    		mDialogManager.showErrorDialog(this, mDestroyingSelf, ex,"Playlist Options Activity - onOptionsItemSelected");
	    	}
		}
    	
    	// Reached only after an exception; the item still counts as handled.
    	return true;
    }
    
    
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	try
    	{
	        // Player controls see each event first. The short-circuit OR passes it to normal
	        // dispatch only when they do not consume it. Any exception shows a dialog and returns
	        // false.
	        return mPlayerControls.dispatchKeyEvent( this, event ) || super.dispatchKeyEvent( event );
    	}
    	catch(Exception ex)
    	{
    		if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Playlist Options Activity - dispatchKeyEvent");
        	}
    		return false;
    	}
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	try
    	{
	        // Back is consumed here: saveOptions stores everything and calls finish(), and
	        // returning true keeps the base class from handling Back again.
	        if ( keyCode == KeyEvent.KEYCODE_BACK )
	        {
	        	saveOptions();
	            return true;
	        }
	        else
	        {
	        	// Other keys follow the same order as dispatchKeyEvent: player controls first,
	        	// then the base class.
	        	return mPlayerControls.onKeyDown(this, keyCode, event ) || super.onKeyDown( keyCode, event );
	        } 
    	}
    	catch(Exception ex)
    	{
    		if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,"Playlist Options Activity - onKeyDown");
        	}
    		return false;
    	}
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	try
    	{
	        // Key releases follow the same player-controls-first order; an exception returns
	        // false.
	        return mPlayerControls.onKeyUp( this, keyCode, event ) || super.onKeyUp( keyCode, event );
    	}
    	catch(Exception ex)
    	{
    		if (mDialogManager != null)
        	{
        		mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex,"Playlist Options Activity - onKeyUp");
        	}
    		return false;
    	}
    }
}
