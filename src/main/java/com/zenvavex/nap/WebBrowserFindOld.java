package com.zenvavex.nap;

import android.webkit.WebView;

/**
 * Class to find text inside the Web Browser using the old Android API Found Including Gingerbread Versions.
 */
public class WebBrowserFindOld 
{
	/**
	 * Finds All Occurrences of the Specified Search Term in the Currently Displayed Web Page
	 * @param pWebView The Web View to search on
	 * @param pSearchTerm The Current Search Item
	 */
	@SuppressWarnings("deprecation")
	public static void find(WebView pWebView, String pSearchTerm) 
	{
		//Null Instance
		//--
		if(pWebView == null)
		{
			return;
		}
		
		// findAll blocks and returns the count at once, so the shared flag is set right away, with
		// no listener.
		if(AndroidVersions.isTargetLevelOrBelow(15)) 
		{
			//Find Result
			//--	
			int resultCount = pWebView.findAll(pSearchTerm);
			if(resultCount > 0)
			{
				WebBrowserActivity.mSearchFoundItems = true;
			}
			else
			{
				WebBrowserActivity.mSearchFoundItems = false;
			}
		}
	}
	
	/**
	 * Unregisters
	 */
	public static void unload(WebView pWebView)
	{
		//For old versions, a Web View does not have such a method
	}
}
