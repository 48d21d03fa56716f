package com.zenvavex.nap;

import android.webkit.WebView;

/**
 * Class to find text inside the Web Browser using the old and new Android API Methods
 */
public class WebBrowserFind 
{
	/**
	 * Finds All Occurances of the Specified Search Term in the Currently Displayed Web Page
	 * @param pActivity Activity for which this can display a message on if there was anything found
	 * @param pWebView The Web View to search on
	 * @param pSearchTerm The Current Search Item
	 */
	public static void find(WebBrowserActivity pActivity, WebView pWebView, String pSearchTerm) 
	{
		//Null Instance
		//--
		if(pWebView == null)
		{
			return;
		}
		
		// The API 16 path uses an asynchronous find with a listener; older levels use the blocking
		// findAll.
		if(AndroidVersions.isTargetLevelOrAbove(16))
		{
			WebBrowserFindNew.find(pActivity, pWebView, pSearchTerm);
		}
		else
		{
			WebBrowserFindOld.find(pWebView, pSearchTerm);
		}
	}
	
	/**
	 * Unregisters
	 */
	public static void unload(WebView pWebView)
	{
		//Null Instance
		//--
		if(pWebView == null)
		{
			return;
		}
		
		// The unload path must match the API level used by find, so the listener set there is the
		// one cleared.
		if(AndroidVersions.isTargetLevelOrAbove(16))
		{
			WebBrowserFindNew.unload(pWebView);
		}
		else
		{
			WebBrowserFindOld.unload(pWebView);
		}		
	}
}
