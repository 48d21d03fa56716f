/*
 * Synchronous search for target level 15 and below: the count that findAll returns sets
 * HelpActivity's found flag directly, and unload does nothing.
 */
package com.zenvavex.nap;

import android.webkit.WebView;

public class HelpBrowserFindOld {
	public static void find(WebView pWebView, String pSearchTerm){
		int foundCount;
		if (pWebView == null){
			return;
		}
		
		if (AndroidVersions.isTargetLevelOrBelow(15)){
			foundCount = pWebView.findAll(pSearchTerm);
		
			if (foundCount > 0){
				HelpActivity.mSearchFoundItems = true;
			}else{
				HelpActivity.mSearchFoundItems = false;
			}
		}
	}
	
	public static void unload(WebView pWebView){}
}
