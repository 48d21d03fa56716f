// Stand-in for android.support.v7.media.MediaRouter (Android support library v7 mediarouter, not
// served by any registry). No real discovery: only the device's own default route exists until a
// test adds a cast route with addTestRoute. Selection and volume changes are recorded, and the
// registered callbacks hear of them on the main thread, as with the real router (a callback hears
// only of routes that match its selector).
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter
{
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1 << 0;

	private static final Object sLock = new Object();
	private static MediaRouter sInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();
	private final List<CallbackRecord> mCallbacks = new ArrayList<CallbackRecord>();
	private final RouteInfo mDefaultRoute;
	private RouteInfo mSelectedRoute;

	private MediaRouter()
	{
		mDefaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", null, null, RouteInfo.PLAYBACK_VOLUME_FIXED, 0, 0);
		mRoutes.add(mDefaultRoute);
		mSelectedRoute = mDefaultRoute;
	}

	/**
	 * The context is ignored and may be null, and any thread may call here; the real router throws
	 * on a null context and on a call made off the main thread.
	 */
	public static MediaRouter getInstance(Context pContext)
	{
		synchronized (sLock)
		{
			if (sInstance == null)
			{
				sInstance = new MediaRouter();
			}
			return sInstance;
		}
	}

	/**
	 * For tests: a cast device appears on the network. Adds a route that offers the cast control
	 * category (and so any cast application's category) and carries the device in its extras,
	 * and tells the callbacks of it.
	 */
	public static RouteInfo addTestRoute(String pRouteId, CastDevice pDevice)
	{
		MediaRouter router = getInstance(null);
		Bundle extras = new Bundle();
		pDevice.putInBundle(extras);
		RouteInfo route = new RouteInfo(router, pRouteId, CastMediaControlIntent.CATEGORY_CAST, extras, RouteInfo.PLAYBACK_VOLUME_VARIABLE, 20, 20);
		synchronized (sLock)
		{
			router.mRoutes.add(route);
		}
		router.dispatch(EVENT_ADDED, route);
		return route;
	}

	/**
	 * For tests: every cast device leaves the network. The default route is selected again and
	 * the callbacks hear of the removed routes.
	 */
	public static void removeTestRoutes()
	{
		MediaRouter router = getInstance(null);
		List<RouteInfo> removed = new ArrayList<RouteInfo>();
		synchronized (sLock)
		{
			for (RouteInfo route : router.mRoutes)
			{
				if (route != router.mDefaultRoute)
				{
					removed.add(route);
				}
			}
		}
		router.selectRoute(router.mDefaultRoute);
		synchronized (sLock)
		{
			router.mRoutes.removeAll(removed);
		}
		for (RouteInfo route : removed)
		{
			router.dispatch(EVENT_REMOVED, route);
		}
	}

	/**
	 * The flags are ignored in this stub, so no discovery scan ever starts; the real router uses
	 * them to decide whether and how to scan for routes.
	 */
	public void addCallback(MediaRouteSelector pSelector, Callback pCallback, int pFlags)
	{
		synchronized (sLock)
		{
			for (CallbackRecord record : mCallbacks)
			{
				if (record.mCallback == pCallback)
				{
					record.mSelector = pSelector;
					return;
				}
			}
			mCallbacks.add(new CallbackRecord(pSelector, pCallback));
		}
	}

	public void removeCallback(Callback pCallback)
	{
		synchronized (sLock)
		{
			for (int i = mCallbacks.size() - 1; i >= 0; i--)
			{
				if (mCallbacks.get(i).mCallback == pCallback)
				{
					mCallbacks.remove(i);
				}
			}
		}
	}

	/**
	 * Both remote control client methods do nothing in this stub, whereas the real router uses a
	 * registered client to follow the selected route's playback and volume.
	 */
	public void addRemoteControlClient(Object pRemoteControlClient)
	{
	}

	public void removeRemoteControlClient(Object pRemoteControlClient)
	{
	}

	public List<RouteInfo> getRoutes()
	{
		synchronized (sLock)
		{
			return Collections.unmodifiableList(new ArrayList<RouteInfo>(mRoutes));
		}
	}

	public RouteInfo getDefaultRoute()
	{
		return mDefaultRoute;
	}

	public RouteInfo getSelectedRoute()
	{
		synchronized (sLock)
		{
			return mSelectedRoute;
		}
	}

	public void selectRoute(RouteInfo pRoute)
	{
		RouteInfo oldRoute;
		synchronized (sLock)
		{
			// A null route just returns here; the real selectRoute throws IllegalArgumentException
			// when the route is null.
			if (pRoute == null || pRoute == mSelectedRoute || !mRoutes.contains(pRoute))
			{
				return;
			}
			oldRoute = mSelectedRoute;
			mSelectedRoute = pRoute;
		}
		dispatch(EVENT_UNSELECTED, oldRoute);
		dispatch(EVENT_SELECTED, pRoute);
	}

	public boolean isRouteAvailable(MediaRouteSelector pSelector, int pFlags)
	{
		synchronized (sLock)
		{
			for (RouteInfo route : mRoutes)
			{
				if (route.matchesSelector(pSelector))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static final int EVENT_ADDED = 1;
	private static final int EVENT_REMOVED = 2;
	private static final int EVENT_SELECTED = 3;
	private static final int EVENT_UNSELECTED = 4;
	private static final int EVENT_VOLUME_CHANGED = 5;

	private void dispatch(final int pEvent, final RouteInfo pRoute)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				List<CallbackRecord> records;
				synchronized (sLock)
				{
					records = new ArrayList<CallbackRecord>(mCallbacks);
				}
				for (CallbackRecord record : records)
				{
					synchronized (sLock)
					{
						if (!mCallbacks.contains(record))
						{
							continue;
						}
					}
					if (!pRoute.matchesSelector(record.mSelector))
					{
						continue;
					}
					switch (pEvent)
					{
						case EVENT_ADDED:
							record.mCallback.onRouteAdded(MediaRouter.this, pRoute);
							break;
						case EVENT_REMOVED:
							record.mCallback.onRouteRemoved(MediaRouter.this, pRoute);
							break;
						case EVENT_SELECTED:
							record.mCallback.onRouteSelected(MediaRouter.this, pRoute);
							break;
						case EVENT_UNSELECTED:
							record.mCallback.onRouteUnselected(MediaRouter.this, pRoute);
							break;
						case EVENT_VOLUME_CHANGED:
							record.mCallback.onRouteVolumeChanged(MediaRouter.this, pRoute);
							break;
					}
				}
			}
		});
	}

	private static final class CallbackRecord
	{
		MediaRouteSelector mSelector;
		final Callback mCallback;

		CallbackRecord(MediaRouteSelector pSelector, Callback pCallback)
		{
			mSelector = pSelector;
			mCallback = pCallback;
		}
	}

	public static abstract class Callback
	{
		public void onRouteSelected(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onRouteUnselected(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onRouteAdded(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onRouteRemoved(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onRouteChanged(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onRouteVolumeChanged(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onRoutePresentationDisplayChanged(MediaRouter pRouter, RouteInfo pRoute)
		{
		}

		public void onProviderAdded(MediaRouter pRouter, ProviderInfo pProvider)
		{
		}

		public void onProviderRemoved(MediaRouter pRouter, ProviderInfo pProvider)
		{
		}

		public void onProviderChanged(MediaRouter pRouter, ProviderInfo pProvider)
		{
		}
	}

	public static final class ProviderInfo
	{
		ProviderInfo()
		{
		}
	}

	public static final class RouteInfo
	{
		public static final int PLAYBACK_VOLUME_FIXED = 0;
		public static final int PLAYBACK_VOLUME_VARIABLE = 1;

		private final MediaRouter mRouter;
		private final String mId;
		private final String mControlCategory;
		private final Bundle mExtras;
		private final int mVolumeHandling;
		private final int mVolumeMax;
		private int mVolume;

		RouteInfo(MediaRouter pRouter, String pId, String pControlCategory, Bundle pExtras, int pVolumeHandling, int pVolume, int pVolumeMax)
		{
			mRouter = pRouter;
			mId = pId;
			mControlCategory = pControlCategory;
			mExtras = pExtras;
			mVolumeHandling = pVolumeHandling;
			mVolume = pVolume;
			mVolumeMax = pVolumeMax;
		}

		public String getId()
		{
			return mId;
		}

		public Bundle getExtras()
		{
			return mExtras;
		}

		/**
		 * A route offering a control category also serves its sub-categories
		 * ("category/application id"), as a cast device does for every cast application.
		 */
		public boolean matchesSelector(MediaRouteSelector pSelector)
		{
			if (pSelector == null || mControlCategory == null)
			{
				return false;
			}
			for (String category : pSelector.getControlCategories())
			{
				if (category.equals(mControlCategory) || category.startsWith(mControlCategory + "/"))
				{
					return true;
				}
			}
			return false;
		}

		public int getVolumeHandling()
		{
			return mVolumeHandling;
		}

		public int getVolume()
		{
			synchronized (sLock)
			{
				return mVolume;
			}
		}

		public int getVolumeMax()
		{
			return mVolumeMax;
		}

		public void requestSetVolume(int pVolume)
		{
			if (mVolumeHandling != PLAYBACK_VOLUME_VARIABLE)
			{
				return;
			}
			synchronized (sLock)
			{
				mVolume = Math.max(0, Math.min(pVolume, mVolumeMax));
			}
			mRouter.dispatch(EVENT_VOLUME_CHANGED, this);
		}
	}
}
