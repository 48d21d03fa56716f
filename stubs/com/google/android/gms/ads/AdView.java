// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, not served by any registry).
// An empty view that shows no ad; layouts may name it, so it has the inflation constructor.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context pContext)
	{
		super(pContext);
	}

	public AdView(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	}

	public void setAdListener(AdListener pListener)
	{
	}

	public void loadAd(AdRequest pRequest)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}
}
