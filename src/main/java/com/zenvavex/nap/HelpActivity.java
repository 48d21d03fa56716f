/*
 * Shows the bundled readme.html in a WebView with an options menu for searching and scrolling,
 * double-tap zoom, and key events offered first to PlayerControlKeyProcessor. A search starts from
 * a dialog and goes through HelpBrowserFind, which sets the static mSearchFoundItems flag.
 * refreshOptionsMenu then rebuilds the menu, so the find-next item appears only while that flag is
 * true. In onCreate the orientation comes from the stored preference and an optional intent extra.
 * The lifecycle, menu and key methods catch exceptions and report them through showErrorDialog,
 * which logs them and shows an alert.
 */
package com.zenvavex.nap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

public class HelpActivity extends ActionBarActivity implements OnGestureListener, OnDoubleTapListener{
	private static final int MENU_SCROLL_TOP = 1;
	private static final int MENU_SCROLL_BOTTOM = 2;
	private static final int MENU_FIND = 3;
	private static final int MENU_FIND_NEXT = 4;
	
	/**
	 * Static, so it outlives this instance; HelpBrowserFindOld and HelpBrowserFindListener write
	 * it, and it controls both the find-next menu item and whether that item does anything.
	 */
	public static boolean mSearchFoundItems = false;
	
	/**
	 * Built with this activity as its listener; because the activity also implements
	 * OnDoubleTapListener, the detector delivers double taps to onDoubleTap.
	 */
	GestureDetector mGesture = new GestureDetector(this);
	/**
	 * Only a toggle for onDoubleTap; it is not read back from the WebView's actual zoom level.
	 */
	private boolean mZoomed = false;
	/**
	 * Kept so the anonymous click listener in showSearchDialog can reach the activity, where
	 * "this" would mean the listener; cleared in onDestroy.
	 */
	private Context mContext = this;
	private Activity mActivity = this;
	/**
	 * Created in onCreate; key events are offered to it before the default handling.
	 */
	private PlayerControlKeyProcessor mPlayerControls = null;
	
	@Override
    protected void onPause() {
    	try{
			super.onPause();
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onPause");
		}
    }

	@Override
	protected void onResume() {
		try{
			super.onResume();
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onResume");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try{
			super.onSaveInstanceState(outState);
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onSaveInstanceState");
		}
	}

	@Override
	protected void onStart() {
		try{
			super.onStart();
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onStart");
		}
	}
	
	@Override
    protected void onRestart() {
    	try{
    		super.onRestart();
    	}catch(Exception ex){
    		showErrorDialog(ex,"Help - onRestart");
    	}
    }
	
	@Override
    protected void onStop() {
    	try{
			super.onStop();
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onStop");
		}
    }

	@Override
	protected void onDestroy() {
		try{
			super.onDestroy();
			mContext = null;
			mActivity = null;
			mPlayerControls = null;
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onDestroy");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int lOrientationMode;
		int lRequestedOrientation;
		try{
			super.onCreate(savedInstanceState);
			
			mPlayerControls = new PlayerControlKeyProcessor();
			
			
			try{
				// Sensor-driven rotation is the default; the INITIAL_ORIENTATION extra replaces
				// it, but it is applied only in preference mode 1.
				lRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					
				if ((getIntent() != null) && (getIntent().getExtras() != null) && getIntent().getExtras().containsKey("INITIAL_ORIENTATION")){
					lRequestedOrientation = getIntent().getExtras().getInt("INITIAL_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				
				lOrientationMode = NAPPreferences.getOrientationMode(this);
				
				// Preference mapping: 3 forces landscape, 2 forces portrait, 1 uses the intent
				// value, and anything else follows the sensor; e.g. mode 1 with the extra set to
				// portrait locks portrait.
				if (lOrientationMode == 3){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else if( lOrientationMode == 2 ){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else if (lOrientationMode == 1){
					setRequestedOrientation(lRequestedOrientation);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}catch(Exception ex){
				// An orientation failure is reported, but the layout and page still load below.
				showErrorDialog(ex,"Set Orientation");
			}
			
			
			 setContentView(R.layout.help);
			 
			 WebView webView = (WebView)findViewById(R.id.webViewHelp);
			 // Loads the help page from the app's assets folder.
			 webView.loadUrl("file:///android_asset/readme.html");
			 SkinManager.setActivityTitleBar(this);
		}catch(Exception ex){
			showErrorDialog(ex,"Help - onCreate");
		}
	}
	
	//invalidateOptionsMenu is looked up by reflection; falls back to the support library variant
	public void refreshOptionsMenu(){
		try{
			// A null parameter list finds the public no-argument method; a missing platform method
			// falls through to the support-library variant.
			Method m = this.getClass().getMethod("invalidateOptionsMenu", null);
			
			if (m != null){
				m.invoke(this, (Object[])null);
			}
			
			// Also runs after the platform call succeeds, so both menu variants get invalidated.
			refreshOptionsMenuActionBar();
		}catch(NoSuchMethodException ex){
			refreshOptionsMenuActionBar();
		}catch(Exception ex){
			Log.w("NAP", "Unable to call invalidateOptionsMenu", ex);
		}
	}
	
	public void refreshOptionsMenuActionBar(){
		try{
			// Same reflective lookup for the support library's invalidate method on
			// ActionBarActivity.
			Method m = this.getClass().getMethod("supportInvalidateOptionsMenu", null);
			
			if (m != null){
				m.invoke(this, (Object[])null);
			}
		}catch(NoSuchMethodException ex){
			//Method not available; nothing to refresh
		}catch(Exception ex){
			Log.w("NAP", "Unable to call supportInvalidateOptionsMenu", ex);
		}
	}
	
	public void initializeMenu(Menu pMenu){
		// Clearing first keeps the items from duplicating, since both onCreateOptionsMenu and
		// onPrepareOptionsMenu call this.
		pMenu.clear();
		
		if (mSearchFoundItems){
			pMenu.add(Menu.NONE, MENU_FIND_NEXT, Menu.NONE, R.string.next_search);
		}
		pMenu.add(Menu.NONE, MENU_FIND, Menu.NONE, R.string.search);
		pMenu.add(Menu.NONE, MENU_SCROLL_TOP, Menu.NONE, R.string.scroll_top);
		pMenu.add(Menu.NONE, MENU_SCROLL_BOTTOM, Menu.NONE, R.string.scroll_bottom);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = true;
		try{
		    super.onCreateOptionsMenu(menu);
		    
		    initializeMenu(menu);
		    
		    return retValue;
		}catch(Exception ex){
			retValue = false;
			showErrorDialog(ex,"onCreateOptionsMenu");
		}
		
		return retValue;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		boolean lRetValue = true;
		try{
		    super.onPrepareOptionsMenu(menu);
		    
		    // Rebuilding on every prepare picks up the latest mSearchFoundItems value each time
		    // the menu opens.
		    initializeMenu(menu);
		    
		    return lRetValue;
		}catch(Exception ex){
			lRetValue = false;
			showErrorDialog(ex,"onPrepareOptionsMenu");
		}
		
		return lRetValue;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean lRetValue = true;
		try{
			WebView webView = (WebView)findViewById(R.id.webViewHelp);
			
			
		    switch (item.getItemId()) {
		    case(MENU_FIND):
		    	showSearchDialog();
		    break;
		    case(MENU_FIND_NEXT):
		    	if (mSearchFoundItems){
		    		// Moves forward to the next match of the last search; it is ignored when
		    		// nothing was found.
		    		webView.findNext(true);
		    	}
		    break;
		    case(MENU_SCROLL_TOP):
		    	// The true argument jumps all the way to the top rather than one page;
		    	// pageDown(true) below jumps to the bottom.
		    	webView.pageUp(true);
		    break;
		    case(MENU_SCROLL_BOTTOM):
		    	webView.pageDown(true);
			break;
		    default:
		    	// Unknown ids go to the superclass; if an exception is caught, the method still
		    	// returns true.
		    	lRetValue = super.onOptionsItemSelected(item);
		    }
		    
		   
		}catch(Exception ex){
			showErrorDialog(ex,"onOptionsItemSelected");
		}
		
		return lRetValue;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean retValue = false;
		
		try{
			// The default dispatch runs only when the player controls don't consume the event;
			// after an exception the result is false.
			retValue = mPlayerControls.dispatchKeyEvent(this, event);
			if (retValue == false){
				retValue = super.dispatchKeyEvent(event);
			}
		}catch(Exception ex){
			showErrorDialog(ex,"Help Activity - dispatchKeyEvent");
		}
		
		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		
		try{
			// Back always closes the help screen, without offering the key to the player controls
			// or the superclass.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				retValue = true;
				
				finish();
				
				return retValue;
			}else{
				retValue = mPlayerControls.onKeyDown(this, keyCode, event);
			
				if (retValue == false){
					retValue = super.onKeyDown(keyCode,event);
				}
			}
			
			return retValue;
		}catch(Exception ex){
			showErrorDialog(ex,"Help Activity - onKeyDown");
		}
		
		// Reached only after an exception was caught.
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = true;
		
		try{
			retValue = mPlayerControls.onKeyUp(this, keyCode, event);
			
			if (retValue == false){
				retValue = super.onKeyUp(keyCode,event);
			}
			
			return retValue;
		}catch(Exception ex){
			showErrorDialog(ex,"Help  Activity - onKeyUp");
		}
		
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// The detector sees every touch first, but its result is ignored, so the WebView still
		// gets the event for scrolling.
		mGesture.onTouchEvent(event);
	    
	    return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e){
		
		WebView webView = (WebView)findViewById(R.id.webViewHelp);
		
		if (webView != null){
			// Each double tap alternates between one zoomIn and one zoomOut step; true is returned
			// even if the WebView is missing.
			if (!mZoomed){
				webView.zoomIn();
				mZoomed = true;
			}else{
				webView.zoomOut();
				mZoomed = false;
			}
			
			
		}
		
		return true;
	}

	/**
	 * The remaining gesture callbacks do nothing and return false, so double tap is the only
	 * gesture with an effect.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e){
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e){
		return false;
	}
	
	public void showSearchDialog(){
		try{
			AlertDialog dialog;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = getLayoutInflater().inflate(R.layout.search_dialog, null);
			builder.setView(dialogView);
			dialog = builder.create();
			
			dialog.setTitle("Search Help");
			// Final so the click listener below can read the typed term.
			final TextView txtSearchTerm =(TextView)dialogView.findViewById(R.id.txtSearch);
			dialog.setCancelable(true);
			dialog.setButton("Search", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try{
						WebView webView = (WebView)findViewById(R.id.webViewHelp);
						String strTerm = txtSearchTerm.getText().toString();
						
						// A blank or whitespace-only term clears the flag without searching.
						if (!strTerm.trim().equalsIgnoreCase("")){
							// At target level 16 and above this search is asynchronous, so
							// mSearchFoundItems may still hold the previous result when the lines
							// below read it; HelpBrowserFindListener updates it later.
							HelpBrowserFind.find((HelpActivity)mActivity, webView, strTerm);
						}else{
							mSearchFoundItems = false;
						}
						
						// Refreshes at once; on level 16 and above the listener refreshes again
						// when counting finishes.
						refreshOptionsMenu();
						
						// Below level 19, setFindIsUp is invoked by reflection with the found
						// state; any reflection failure is ignored.
						if (!AndroidVersions.isTargetLevelOrAbove(19)){
							if (mSearchFoundItems){
								try{
									java.lang.reflect.Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
									m.setAccessible(true);
									m.invoke(webView, true);
								}catch (Exception ignore){
									
								}
								
								dialog.cancel();
							}else{
								try{
									java.lang.reflect.Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
									m.setAccessible(true);
									m.invoke(webView, false);
								}catch (Exception ignore){
									
								}
								
								// Only at level 15 or below is the count known here, so the toast
								// is shown now; higher levels get it from HelpBrowserFindListener.
								if (AndroidVersions.isTargetLevelOrBelow(15)){
									Toast longToast = Toast.makeText(mContext, "Failed to find any items matching this search term." , Toast.LENGTH_LONG);
									longToast.setGravity(Gravity.CENTER, 0, 0);
									longToast.show();
								}
							}
						}
					}catch(Exception ex){
						showErrorDialog(ex,"Help - Search");
					}
				}
			});
			
			dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			dialog.show();
		}catch(Exception ex){
		
		}
	}
	
	public void showErrorDialog(Exception pEx, String pSource){
		AlertDialog dialog;
		try{
			dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("Error");
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			
			String strMessage;
			
			// Falls back to the class name when there is no message; e.g. a NullPointerException
			// with no text shows "java.lang.NullPointerException" followed by the source line.
			if ((pEx.getMessage() == null) || (pEx.getMessage().equalsIgnoreCase(""))){
				strMessage = pEx.getClass().getName();
			}else{
				strMessage = pEx.getMessage();
			}
			
			if (pSource != ""){
				strMessage += "\nSource: " + pSource;
			}
			
			dialog.setMessage(strMessage);
			dialog.setCancelable(true);
			
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			// Logged with the stack trace before the alert is shown.
			Log.e("NAP", pEx.getMessage() + ". Source: " + pSource, pEx);
			
			dialog.show();
		}catch(Exception ex){
			
		}
	}
	
	public void showErrorDialog(String pMessage, String pSource){
		AlertDialog dialog;
		try{
			dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("Error");
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			
			if (pSource != ""){
				dialog.setMessage(pMessage + "\nSource: " + pSource);
			}else{
				dialog.setMessage(pMessage);
			}
			
			dialog.setCancelable(true);
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			// Unlike the exception variant, this one has no stack trace to log.
			Log.e("NAP", pMessage + ". Source: " + pSource);
			
			dialog.show();
		}catch(Exception ex){
			
		}
	}
}
