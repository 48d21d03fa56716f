/*
 * Starts an asynchronous search on level 16 and above, attaching a fresh HelpBrowserFindListener
 * bound to the activity so results come back through it; unload detaches the listener.
 */
package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.webkit.WebView;

@TargetApi(16)
public class HelpBrowserFindNew {
	@TargetApi(16)
	public static void find(HelpActivity pActivity, WebView pWebView, String pSearchTerm){
		if (pWebView == null){
			return;
		}
		
		if (AndroidVersions.isTargetLevelOrAbove(16)){
			HelpBrowserFindListener findListener = new HelpBrowserFindListener();
			findListener.mActivity = pActivity;
			pWebView.setFindListener(findListener);
			pWebView.findAllAsync(pSearchTerm);
		}
	}
	
	public static void unload(WebView pWebView){
		if (pWebView == null){
			return;
		}
		
		pWebView.setFindListener(null);
	}
}
