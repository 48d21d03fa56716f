package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.webkit.WebView;

/**
 * Class to find text inside the Web Browser using the new Android API Method including Jelly Bean onwards.
 */
@TargetApi(16)
public class WebBrowserFindNew 
{
	/**
	 * Finds All Occurrences of the Specified Search Term in the Currently Displayed Web Page
	 * @param pWebView The Web View to search on
	 * @param pSearchTerm The Current Search Item
	 */
	@TargetApi(16)
	public static void find(WebBrowserActivity pActivity, WebView pWebView, String pSearchTerm) 
	{
		//Null Instance
		//--
		if(pWebView == null)
		{
			return;
		}
		
		// Checked again because this class may be called directly, not only through
		// WebBrowserFind.
		if(AndroidVersions.isTargetLevelOrAbove(16)) 
		{
			//Initialize Browser Find Listener
			//--
			WebBrowserFindListener browserFindListener = new WebBrowserFindListener();
			// Each search registers a new listener and replaces the previous one on this web view.
			browserFindListener.mActivity = pActivity;

			//Register Listener with the Web View
			//--
	        pWebView.setFindListener(browserFindListener);

	        //Find Results - Implemented by FindListener
			//--
        	pWebView.findAllAsync(pSearchTerm);
		}
	}
	
	/**
	 * Unregisters
	 */
	public static void unload(WebView pWebView)
	{
		if(pWebView != null)
		{
			// Clearing the listener stops results from reaching an activity that may be gone.
			pWebView.setFindListener(null);
		}
	}
}
