/*
 * Receives WebView find results on level 16 and above. Once counting finishes, it sets
 * HelpActivity's shared flag from the match count, refreshes that activity's menu, and shows a
 * toast when nothing matched.
 */
package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

@TargetApi(16)
public class HelpBrowserFindListener implements WebView.FindListener {
	public HelpActivity mActivity = null;
	
	@Override
	public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
		boolean isDoneCounting) {
			
		// Interim callbacks are ignored, so a search with 3 matches updates the state once, with
		// numberOfMatches 3.
		if (isDoneCounting) {
			if (numberOfMatches > 0) {
				HelpActivity.mSearchFoundItems = true;
			} else {
				HelpActivity.mSearchFoundItems = false;
			}
			
			if (mActivity != null){
				mActivity.refreshOptionsMenu();
				
				if (numberOfMatches <= 0){
					Toast longToast = Toast.makeText(mActivity.getApplicationContext(), "Failed to find any items matching this search term." , Toast.LENGTH_LONG);
					longToast.setGravity(Gravity.CENTER, 0, 0);
					longToast.show();
				}
			}
		}
	}
}
