// Stand-in for android.support.v7.app.MediaRouteActionProvider (Android support library v7
// mediarouter, not served by any registry). A plain platform ActionProvider with no button view;
// when its menu item is touched it does what the real route chooser does with the user's pick:
// while the device's own route is selected it selects the first route matching the selector,
// otherwise (the real "stop casting") it selects the default route again.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.ActionProvider;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider
{
	private final MediaRouter mRouter;
	private MediaRouteSelector mSelector = null;

	public MediaRouteActionProvider(Context pContext)
	{
		super(pContext);
		mRouter = MediaRouter.getInstance(pContext);
	}

	public void setRouteSelector(MediaRouteSelector pSelector)
	{
		mSelector = pSelector;
	}

	@Override
	public View onCreateActionView()
	{
		// Returns no view, unlike the real provider, which shows a media route button.
		return null;
	}

	@Override
	public boolean onPerformDefaultAction()
	{
		if (mSelector == null)
		{
			return false;
		}
		MediaRouter.RouteInfo selected = mRouter.getSelectedRoute();
		if (selected != mRouter.getDefaultRoute())
		{
			mRouter.selectRoute(mRouter.getDefaultRoute());
			return true;
		}
		for (MediaRouter.RouteInfo route : mRouter.getRoutes())
		{
			if (route.matchesSelector(mSelector))
			{
				mRouter.selectRoute(route);
				return true;
			}
		}
		return false;
	}
}
