package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Class to call on Activity when Search Term finds something or not on a Web Page available from Jelly Bean Web View onwards.
 */
@TargetApi(16)
public class WebBrowserFindListener implements WebView.FindListener 
{
	/**
	 * Left null, the result flag is still set but the menu is not refreshed and no Toast is shown.
	 */
	public WebBrowserActivity mActivity = null;
	
	/**
	 * Called repeatedly while matches are counted; only the final call, with isDoneCounting true,
	 * updates the shared state.
	 */
	@Override
	public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) 
	{
		//Search Completed
		//--
		if(!isDoneCounting)
		{
			return;
		}

		//Set Search Result Global
		//--
		if(numberOfMatches > 0)
		{
			// The result is held in a static field on the activity, so it is shared by every
			// browser instance.
			WebBrowserActivity.mSearchFoundItems = true;
		}
		else
		{
			WebBrowserActivity.mSearchFoundItems = false;
		}
		
		//Update UI
		//--
		if(mActivity != null)
		{
			//Refresh Menu Options
			//--
			this.mActivity.refreshOptionsMenu();
			
			//If no items found, show a Toast
			//--
			if(numberOfMatches <= 0)
			{
				Toast toast = Toast.makeText(this.mActivity.getApplicationContext(), "Failed to find any items matching this search term.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

}
