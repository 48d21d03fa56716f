/*
 * Picks the search implementation by target level: 16 and above uses the asynchronous
 * HelpBrowserFindNew, lower levels use the synchronous HelpBrowserFindOld; a null WebView does
 * nothing.
 */
package com.zenvavex.nap;

import android.webkit.WebView;

public class HelpBrowserFind {
	public static void find(HelpActivity pActivity, WebView pWebView, String pSearchTerm){
		if (pWebView == null){
			return;
		}
		
		if (AndroidVersions.isTargetLevelOrAbove(16)){
			HelpBrowserFindNew.find(pActivity, pWebView, pSearchTerm);
		}else{
			HelpBrowserFindOld.find(pWebView, pSearchTerm);
		}
	}
	
	public static void unload(WebView pWebView){
		if (pWebView == null){
			return;
		}
		
		if (AndroidVersions.isTargetLevelOrAbove(16)){
			HelpBrowserFindNew.unload(pWebView);
		}else{
			HelpBrowserFindOld.unload(pWebView);
		}
	}
}
