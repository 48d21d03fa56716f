// Stand-in for android.support.v7.app.ActionBar (Android support library v7, not served by any
// registry). Wraps the platform android.app.ActionBar and hands every call on to it.
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar
{
	private final android.app.ActionBar mBar;

	ActionBar(android.app.ActionBar pBar)
	{
		mBar = pBar;
	}

	public void setDisplayHomeAsUpEnabled(boolean pShowHomeAsUp)
	{
		mBar.setDisplayHomeAsUpEnabled(pShowHomeAsUp);
	}

	public void setHomeAsUpIndicator(Drawable pIndicator)
	{
		mBar.setHomeAsUpIndicator(pIndicator);
	}

	public void setIcon(Drawable pIcon)
	{
		mBar.setIcon(pIcon);
	}

	public void setBackgroundDrawable(Drawable pBackground)
	{
		mBar.setBackgroundDrawable(pBackground);
	}
}
