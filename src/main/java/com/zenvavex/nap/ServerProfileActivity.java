/*
 * Shows the saved server profiles as a list headed by an "Add New Favourite" entry, and returns
 * the chosen profile's index to the calling activity. Tapping the first entry opens
 * ServerProfileEditActivity in add mode. A long press opens a context menu to connect to, edit or
 * remove a profile. The list and its context menu share state through static fields on
 * ServerProfilesArrayAdapter: the long-click handler records mSelectedPosition and the menu code
 * reads it. List positions are one higher than profile array indexes because of the leading entry.
 * Key events go to a PlayerControlKeyProcessor first and reach the superclass only if it leaves
 * them unhandled.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ServerProfileActivity extends ActionBarActivity {

	/**
	 * Passed to every showErrorDialog call; it is true only while onDestroy runs and the finally
	 * block resets it.
	 */
	private boolean mDestroyingSelf = false;
    private DialogManagerGeneral mDialogManager = null;
    private PlayerControlKeyProcessor mPlayerControls = null;
    private Context mContext = null;
    private Activity mActivity = null;
    /**
     * onCreate replaces this with the caller's INITIAL_ORIENTATION extra, or with
     * SCREEN_ORIENTATION_SENSOR when there is none; the value is forwarded to the edit screen.
     */
    private int mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    
    /**
     * Extra key holding a zero-based index into the profile array, used both in the result intent
     * and in the intent for the edit screen.
     */
    public static final String SELECTED_PROFILE= "SERVER_PROFILE_SELECTED_FOR_CONNECT";
    /**
     * Add and edit share this request code, and onActivityResult never checks it, so both refresh
     * the list the same way.
     */
    private static final int ACTIVITY_PROFILE_EDIT_ADD = 1;
    /**
     * Context menu item IDs; they must stay distinct because onContextItemSelected switches on
     * them and sends unknown IDs to the superclass.
     */
    private static final int CONTEXT_MENU_EDIT = 1;
    private static final int CONTEXT_MENU_REMOVE = 2;
    private static final int CONTEXT_MENU_EXIT = 3;
    private static final int CONTEXT_MENU_CONNECT = 4;
    
    @Override
    public void onDestroy(){
    	
    	try{
	    	mDestroyingSelf =true;
	    	
	    	// The superclass teardown runs before the references below are dropped.
	    	super.onDestroy();
	    	
	    	mPlayerControls = null;
	    	mDialogManager.uninitialize();
	    	mDialogManager = null;
	    	mContext = null;
	    	mActivity = null;
	    	// Clears the profile array shared with the adapter so the static field does not
	    	// outlive this screen.
	    	ServerProfilesArrayAdapter.mArrProfiles = null;
    	}catch (Exception ex){
	    	if (ex.getMessage() != null){
		    	Log.e("NAP", ex.getMessage() + " Source: ServerProfile Activity - onDestroy" );
	    	}
    	}finally{
    		mDestroyingSelf=false;
    	}
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	try{
	    	super.onCreate(savedInstanceState);
	    	mDestroyingSelf = false;
	    	
	        mContext = this;
	        mActivity = this;
	        mPlayerControls = new PlayerControlKeyProcessor();
	        mDialogManager = new DialogManagerGeneral();
	    	mDialogManager.initialize(mContext);
	    	
	    	// Clears any long-click position left by an earlier instance, because the context menu
	    	// treats a position above 0 as a real profile.
	    	ServerProfilesArrayAdapter.mSelectedPosition = -1;
	    	
	    	try{
	    		mInitialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	    		if (getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("INITIAL_ORIENTATION")){
	    			mInitialOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    		}
	    		
		        // Preference 3 forces landscape, 2 forces portrait, 1 keeps the caller's
		        // orientation, and any other value follows the sensor. For example, with
		        // preference 1 and a caller passing landscape the screen stays landscape, but with
		        // preference 0 that extra is ignored.
		        int iOrientation = NAPPreferences.getOrientationMode(ServerProfileActivity.this);
		        if (iOrientation == 3){//force landscape
		        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		        }
		        else if (iOrientation == 2){//force portrait
		        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        }
		        else if (iOrientation == 1){//keep the orientation passed in by the caller
		        	this.setRequestedOrientation(mInitialOrientation);
		        }
		        else{
		        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		        }
		        
	    	} catch (Exception ex){
	    		if (mDialogManager != null){
	    			mDialogManager.showErrorDialog(ServerProfileActivity.this, mDestroyingSelf, ex, "Server Profile Activity - Set Orientation");
	    		}
	    	}
	        
	        // The layout must be set before the findViewById calls below, or they return null.
	        setContentView(R.layout.server_profiles_list);
	        
	        LinearLayout llBackground = (LinearLayout)findViewById(R.id.llBackground);
			if (llBackground != null){
				llBackground.setBackgroundDrawable(SkinManager.getAllOtherBackgrounds());
			}
	        
	    	// Profiles are loaded only once per process, and populateServerProfiles reads them
	    	// through getProfiles.
	    	if (!ServerProfileManager.isLoaded()){
	    		ServerProfileManager.load();
	    	}
	        populateServerProfiles();
	        
	        ListView lstServerProfiles = (ListView)findViewById(R.id.lstServerProfiles);
	        // A long press on a row then opens the context menu; the long-click listener below
	        // runs first and records which row was pressed.
	        registerForContextMenu(lstServerProfiles);
	        
	        lstServerProfiles.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> pAdapterView, View pView,
						int pPosition, long pID) {
					
					try{
						if (mActivity!=null){
							pView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
							if (pPosition > 0){//the first item (Add New) opens the add screen instead
								Intent intent = new Intent();
								// Tapping list position 3, for example, returns profile index 2.
								intent.putExtra(SELECTED_PROFILE, pPosition-1); //server profile list has (Add New) item 1st, so remove 1 for array position
								mActivity.setResult(RESULT_OK, intent);
								mActivity.finish();
							}else if (pPosition ==0){
								Intent intent = new Intent(mContext, ServerProfileEditActivity.class);
								intent.putExtra("MODE", 2);//add
								intent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
								// When the edit screen closes, onActivityResult rebuilds the list
								// so a newly added profile appears.
								startActivityForResult(intent, ACTIVITY_PROFILE_EDIT_ADD);
							}
						}
					} catch (Exception ex){
						if (mDialogManager != null){
			    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Profile List - onItemClick");
			    		}
					}
				}
	    	});
	        
	        lstServerProfiles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> pAdapterView,View pView, 
						int pPosition, long pID) {
					try{
						ServerProfilesArrayAdapter.mSelectedPosition = pPosition;
					} catch (Exception ex){
						if (mDialogManager != null){
			    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "Profile List - onItemLongClick");
			    		}
					}
					// Returning false leaves the long press unconsumed, so the list goes on to
					// show the context menu.
					return false;
				}
	    	});
	        
	        //**skin support**//
            SkinManager.setActivityTitleBar(this);
            //--------------------//
    	}catch (Exception ex){
    		if (mDialogManager != null){
    			mDialogManager.showErrorDialog(ServerProfileActivity.this, mDestroyingSelf, ex, "ServerProfile Activity - onCreate");
    		}
    	}
    }
    
    /**
     * Builds a names array one longer than the profile array, with the add entry in slot 0. For
     * two profiles it yields the add entry followed by both server names. If getProfiles returns
     * null, the current adapter is left in place.
     */
    private void populateServerProfiles(){
    	
    	try{
			
			ServerProfile[] arrProfiles = ServerProfileManager.getProfiles();
			if (arrProfiles != null){
				
				//prepend the add profile string first
				String[] arrProfileNames = new String[arrProfiles.length +1];
				arrProfileNames[0]="Add New Favourite";
				int arrayIndex=1;
				for (int index=0; index < arrProfiles.length; index++){
					arrProfileNames[arrayIndex++] = arrProfiles[index].mServerName;
				}
				
				//custom array adapter tracks which item was long clicked
				ServerProfilesArrayAdapter mArrayAdapter = new ServerProfilesArrayAdapter(mContext, R.layout.server_profiles_item, R.id.txtName,arrProfileNames);
				// Publishes the same array the names came from, so list positions minus one line
				// up with it.
				ServerProfilesArrayAdapter.mArrProfiles = arrProfiles;
				// Resets the selection because after a rebuild an old position may point at a
				// different profile.
				ServerProfilesArrayAdapter.mSelectedPosition = -1;
				ListView lstServerProfiles = (ListView)findViewById(R.id.lstServerProfiles);
				lstServerProfiles.setAdapter(mArrayAdapter);
			}
		} catch (Exception ex){
			if (mDialogManager != null){
				mDialogManager.showErrorDialog(ServerProfileActivity.this, mDestroyingSelf, ex, "ServerProfile Activity - populateServerProfiles");
			}
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
		try{
	        // Refreshes whatever the result code is, so a cancelled edit also rebuilds the list.
	        super.onActivityResult(requestCode, resultCode, data); 
	        
	        //we just came back from the edit screen, so refresh show the current list of saved profiles
	        populateServerProfiles();
		} catch (Exception ex){
			if (mDialogManager != null){
    			mDialogManager.showErrorDialog(ServerProfileActivity.this, mDestroyingSelf, ex, "ServerProfile Activity - onActivityResult");
    		}
		}
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View mView, ContextMenu.ContextMenuInfo menuInfo) { 
		try{
	        super.onCreateContextMenu(menu, mView, menuInfo); 
	        // The menu is cleared and items are added only for a real profile row; for the add
	        // entry (0) or no selection (-1) it stays empty.
	        menu.clear();
	        if (ServerProfilesArrayAdapter.mSelectedPosition > 0){//dont treat the first item (Add New) as the context menu
		        menu.add(0, CONTEXT_MENU_CONNECT, 0, R.string.connect);
		        menu.add(0, CONTEXT_MENU_EDIT, 0, R.string.edit);
		        menu.add(0, CONTEXT_MENU_REMOVE, 0, R.string.remove);
		        menu.add(0, CONTEXT_MENU_EXIT, 0, R.string.exit);
	        }
		} catch (Exception ex){
			if (mDialogManager != null){
    			mDialogManager.showErrorDialog(ServerProfileActivity.this, mDestroyingSelf, ex, "ServerProfile Activity - onCreate");
    		}
		}
    } 
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 
		
		boolean bReturn=true;
		
		try{
			// The same guard as in onCreateContextMenu; when it fails, no action runs and the
			// method still returns true.
			if (ServerProfilesArrayAdapter.mSelectedPosition > 0){//dont treat the first item (Add New) as the context menu
				switch (item.getItemId()) { 
			         case CONTEXT_MENU_EDIT:
			        	 //edit selected
			        	Intent intent = new Intent(this, ServerProfileEditActivity.class);
			        	intent.putExtra(SELECTED_PROFILE, ServerProfilesArrayAdapter.mSelectedPosition-1); //server profile list has Add New item 1st, so remove 1 for array position
			        	// Mode 1 is edit and mode 2 is add, matching the tap handler above.
			        	intent.putExtra("MODE", 1);//edit
			        	intent.putExtra("INITIAL_ORIENTATION", mInitialOrientation);
					    startActivityForResult(intent, ACTIVITY_PROFILE_EDIT_ADD);
			          break; 
			         case CONTEXT_MENU_REMOVE:
			        	 //remove selected
			        	ServerProfileManager.removeProfile(ServerProfilesArrayAdapter.mSelectedPosition-1); //server profile list has Add New item 1st, so remove 1 for array position
			        	// The removal is saved, and the list is rebuilt from the updated profiles;
			        	// the rebuild also resets mSelectedPosition to -1.
			        	ServerProfileManager.save();
			   	        populateServerProfiles();
			          break;
			         case CONTEXT_MENU_CONNECT:
			        	 //connect selected
			        	Intent intentconnect = new Intent();
						intentconnect.putExtra(SELECTED_PROFILE, ServerProfilesArrayAdapter.mSelectedPosition -1); //server profile list has (Add New) item 1st, so remove 1 for array position
			        	// Connect gives the caller the same result as tapping the row directly.
			        	mActivity.setResult(RESULT_OK, intentconnect);
			        	mActivity.finish();
			          break;
			         default: 
			        	 bReturn = super.onContextItemSelected(item); 
			          break; 
			     } 
			}
		} catch (Exception ex){
			if (mDialogManager != null){
    			mDialogManager.showErrorDialog(ServerProfileActivity.this, mDestroyingSelf, ex, "ServerProfile Activity - onCreate");
    		}
		}
        
        return bReturn;
    } 
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent pKeyEvent){
    	
		boolean handled=false;
		
    	try{
    		// The player controls get the event first; the superclass sees it only if they return
    		// false, and an exception leaves the result as it was before the throw.
    		handled = mPlayerControls.dispatchKeyEvent(this, pKeyEvent);
       		if (!handled)
       			handled = super.dispatchKeyEvent(pKeyEvent);
    	} catch (Exception ex){
			if (mDialogManager != null){
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "ServerProfile Activity - dispatchKeyEvent");
    		}
		}
    	
    	return handled;
    }
    
    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {

    	boolean handled = false;
    	
    	try{
    		// The player controls get the key first, and the superclass handles it only if they
    		// return false.
    		handled = mPlayerControls.onKeyDown(this, pKeyCode, pKeyEvent);
       		if (!handled)
       			handled = super.onKeyDown(pKeyCode, pKeyEvent);
    	} catch (Exception ex){
			if (mDialogManager != null){
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "ServerProfile Activity - onKeyDown");
    		}
		}
    	
    	return handled;
    } 
    
    @Override
    public boolean onKeyUp(int pKeyCode, KeyEvent pKeyEvent) {

    	boolean handled = false;
    	
    	try{
    		// The same order applies to key releases, so a key the player controls handle never
    		// reaches the superclass.
    		handled = mPlayerControls.onKeyUp(this, pKeyCode, pKeyEvent);
       		if (!handled)
       			handled = super.onKeyUp(pKeyCode, pKeyEvent);
    	} catch (Exception ex){
			if (mDialogManager != null){
    			mDialogManager.showErrorDialog(mContext, mDestroyingSelf, ex, "ServerProfile Activity - onKeyUp");
    		}
		}
    	
    	return handled;
    }
    
}
