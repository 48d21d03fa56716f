// Stand-in for android.support.v4.view.MenuItemCompat (Android support library v4, not served by
// any registry). Hands on to the platform MenuItem.
package android.support.v4.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public final class MenuItemCompat
{
	private MenuItemCompat()
	{
	}

	public static void setShowAsAction(MenuItem pItem, int pActionEnum)
	{
		pItem.setShowAsAction(pActionEnum);
	}

	public static MenuItem setActionProvider(MenuItem pItem, ActionProvider pProvider)
	{
		return pItem.setActionProvider(pProvider);
	}

	public static ActionProvider getActionProvider(MenuItem pItem)
	{
		return pItem.getActionProvider();
	}
}
