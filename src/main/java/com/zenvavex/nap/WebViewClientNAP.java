/*
 * Keeps every link loading inside the WebView by never overriding URL loading.
 */
package com.zenvavex.nap;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientNAP extends WebViewClient {
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        return false;
    }
}
