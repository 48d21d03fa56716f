// Stand-in for android.support.v7.app.ActionBarActivity (Android support library v7, not served
// by any registry). Hands on to the platform Activity and its action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity
{
	/**
	 * Returns the platform action bar wrapped, or null when the window has none.
	 */
	public ActionBar getSupportActionBar()
	{
		android.app.ActionBar bar = getActionBar();
		if (bar == null)
		{
			return null;
		}
		return new ActionBar(bar);
	}

	public void supportInvalidateOptionsMenu()
	{
		invalidateOptionsMenu();
	}
}
