/*
 * Manages casting to a Chromecast receiver through static state that all methods and callbacks
 * share under mLock. initialize registers a MediaRouter callback; when a matching route is
 * selected, connectToCurrentDeviceNoLock builds a GoogleApiClient, and its onConnected either
 * launches the receiver app or joins a stored session. A successful launch or join starts the
 * local web server and saves the session ID, route ID and an active flag in preferences. If an
 * active session was saved, initialize opens a ten-second window in which onRouteAdded reconnects
 * to the saved route. Disconnects stop the app, drop the client and web server, return to the
 * default route and clear the saved session. Methods ending in NoLock expect the caller to hold
 * mLock.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.net.Inet4Address;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Control Chromecast functions.
 */
public class Chromecast
{
	/**
	 * Name of the cached image that deleteTemporaryAlbumArt removes from the streaming cache
	 * folder; it is public so other code can build the same path.
	 */
	public static final String CHROMECAST_ALBUM_ART_FILE_NAME = "temp_chromecast_album_art.png";

	/**
	 * Receiver application ID used both to build the route selector category and to launch the
	 * app, so the routes that are found match the app that is launched.
	 */
	private static final String CHROMECAST_APP_ID = "CAST_APP_ID_PLACEHOLDER";
	/**
	 * Amount that increaseVolume and decreaseVolume add or subtract, in route volume units; for
	 * example, a stored 5 becomes 6 or 4 before clamping.
	 */
	private static final int CHROMECAST_VOLUME_STEP = 1;
	
	/**
	 * Set by initialize and cleared by uninitialize, so a repeated initialize without an
	 * uninitialize in between does nothing.
	 */
	private static boolean mInitialized = false;
	private static MediaRouter mMediaRouter = null;
	private static MediaRouteSelector mMediaRouteSelector = null;
	private static Context mAppContext = null;
	private static CastDevice mCurrentDevice = null;
	private static MediaRouter.Callback mMediaRouterCallback = null;
	/**
	 * Client for the current device. It is non-null from connectToCurrentDeviceNoLock until
	 * disconnectCurrentDeviceNoLock, and every casting check also requires it to be connected.
	 */
	private static GoogleApiClient mCurrentDeviceConnection = null;
	/**
	 * These listener instances are shared across connections, so disconnect can unregister exactly
	 * the objects that connect registered.
	 */
	private static ConnectionFailedListener mDeviceConnectionFailedListener = new ConnectionFailedListener();
	private static ConnectionCallbacksListener mDeviceConnectionCallbackListener = new ConnectionCallbacksListener();
	private static CastListener mCastListener = new CastListener();
	/**
	 * Set by onConnectionSuspended, so the next onConnected only reloads the song and volume
	 * instead of launching or joining the app again.
	 */
	private static boolean mWaitingForReconnect = false;
	/**
	 * Becomes true only after a launch or join result succeeds; together with a connected client,
	 * it is the condition for casting used throughout.
	 */
	private static boolean mAppLaunchSuccessful = false;
	/**
	 * Set when onRouteAdded finds the saved route. It makes onConnected call joinApp instead of
	 * launchApp, and it keeps the saved session ID across the disconnect in
	 * connectToCurrentDeviceNoLock. launchApp and joinApp clear it.
	 */
	private static boolean mRestorePreviousSession = false;
	/**
	 * True during the restore window after initialize. onRouteAdded acts only while it is set; the
	 * timer, a found route or any new connection clears it.
	 */
	private static boolean mRestorePreviousSessionSearch = false;
	/**
	 * One-shot timer that closes the restore window; cancelled in uninitialize.
	 */
	private static Timer mRestoreSessionTimer = null;
	/**
	 * Started once the receiver app is launched or joined; shut down by each disconnect and by
	 * uninitialize.
	 */
	private static ChromecastWebServer mWebServer = null;
	/**
	 * Route being restored. While it is non-null, onRouteSelected skips one selection, and
	 * registerMediaRouter and unregisterMediaRouter leave the callback alone.
	 */
	private static MediaRouter.RouteInfo mRestoreSessionRoute = null;
	/**
	 * Tracks whether the router callback is currently added, so registerMediaRouter does not add
	 * it twice.
	 */
	private static boolean mMediaRouterAlreadyRegisteredCallback = false;
	
	/**
	 * Monitor for all the static state above; router, Cast and timer callbacks lock it before
	 * touching that state.
	 */
	private static Object mLock = new Object();

	/**
	 * Runs once per initialize/uninitialize cycle. It clears leftover connection state, builds the
	 * selector and callback, and starts the restore window when preferences show an active
	 * session. Any exception is reported through sendErrorBroadcast.
	 */
	public static void initialize(Context pContext)
	{
		try
		{
			synchronized (mLock)
			{
				// Check conditions.
				if (!mInitialized)
				{
					// Update initialized flag.
					mInitialized = true;
					
					// Store application context.
					mAppContext = pContext;
					
					// Update variables.
					mCurrentDevice = null;
					// Restore and connection state from a previous cycle is reset so that a stale
					// flag cannot make onConnected join instead of launch.
					mRestorePreviousSession = false;
					mRestorePreviousSessionSearch = false;
					mRestoreSessionRoute = null;
					mAppLaunchSuccessful = false;
					mWaitingForReconnect = false;
					mCurrentDeviceConnection = null;
					
					// Setup the media router.
					mMediaRouter = MediaRouter.getInstance(pContext);
					// The selector limits routes to those supporting this receiver app's category;
					// callback registration, isDeviceAvailable and the route checks below all use
					// it.
					mMediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(CHROMECAST_APP_ID)).build();
					// Marked as registered before the addCallback further down, so that
					// registerMediaRouter cannot add the callback a second time.
					mMediaRouterAlreadyRegisteredCallback = true;
					mMediaRouterCallback = new MediaRouter.Callback()
					{
						@Override
						public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider)
						{
							
						}

						@Override
						public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider)
						{
						
						}

						@Override
						public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider)
						{
							
						}

						// Acts only during the restore window and only for the saved route,
						// turning a rediscovered device into a rejoin of the saved session.
						@Override
						public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
						{
							synchronized (mLock)
							{
								try
								{
									if (mAppContext != null && NAPPreferences.getChromecastSessionActive(mAppContext) && mRestorePreviousSessionSearch)
									{
										// Check condition.
										String chromecastSessionID = NAPPreferences.getChromecastSessionID(mAppContext);
										String chromecastRouteID = NAPPreferences.getChromecastSessionRoute(mAppContext);
										// Both saved values are trimmed, so a value made only of
										// whitespace counts as absent; the route must still match
										// the saved ID exactly below.
										if (!chromecastSessionID.trim().equalsIgnoreCase("") || !chromecastRouteID.trim().equalsIgnoreCase(""))
										{
											// Both an exact match on the saved route ID and the
											// selector are required, so routes for other apps or
											// other devices are ignored.
											if (mMediaRouter != null && route.getId().equals(chromecastRouteID) && mMediaRouteSelector != null && route.matchesSelector(mMediaRouteSelector))
											{
												// Log.
												Log.i("NAP", "Found Chromecast Route to Restore Session.");
												
												// Update restore session variables.
												mRestorePreviousSessionSearch = false;
												// Setting this before connecting makes
												// connectToCurrentDeviceNoLock keep the saved
												// session ID and makes onConnected call joinApp.
												mRestorePreviousSession = true;
												mCurrentDevice = CastDevice.getFromBundle(route.getExtras());
												// Recorded so that onRouteSelected skips the
												// selection joinApp makes later, and so that
												// register and unregister do not disturb the
												// callback during restore.
												mRestoreSessionRoute = route;
												
												// Attempt to reconnect to Chromecast.
												connectToCurrentDeviceNoLock();
											}
										}
									}
								}
								catch (Exception ex)
								{
									Log.e("NAP", ex.getMessage() + " Source: Chromecast Restore Session");
								}
							}
						}

						@Override
						public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
						{
							
						}

						@Override
						public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route)
						{
							
						}

						@Override
						public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route)
						{

						}

						// The restore-route check happens before the lock is taken. When a restore
						// route is set, this selection is consumed and the field is cleared, so
						// later selections connect normally.
						@Override
						public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route)
						{
							// Check condition. Make sure we are not processing a restore session request.
							if (mRestoreSessionRoute == null)
							{
								// Lock.
								synchronized (mLock)
								{
									// Check condition.
									if (mMediaRouteSelector != null && route.matchesSelector(mMediaRouteSelector))
									{
										// Update current device.
										mCurrentDevice = CastDevice.getFromBundle(route.getExtras());
										
										// Attempt to connect to this device.
										connectToCurrentDeviceNoLock();
									}
									else
									{
										// No longer on a Chromecast device.
										disconnectCurrentDeviceNoLock(true);
										// The device is cleared after the disconnect, so a later
										// connect attempt reports an error until another matching
										// route is selected.
										mCurrentDevice = null;
									}
								}
							}
							else
							{
								Log.i("NAP", "Skipped Chromecast Route Selected.");
								mRestoreSessionRoute = null;
							}
						}

						// Leaving any route ends casting: the player manager is told to reload
						// locally and the saved session is cleared by the disconnect.
						@Override
						public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route)
						{
							// Lock.
							synchronized (mLock)
							{
								// No longer on a Chromecast device.
								disconnectCurrentDeviceNoLock(true);
								mCurrentDevice = null;
							}
						}

						@Override
						public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route)
						{
							// Lock.
							synchronized (mLock)
							{
								// Store the volume while casting.
								if (mAppContext != null && route != null)
								{
									// Saves the route's volume so that increaseVolume,
									// decreaseVolume and setUserPreferenceVolume start from the
									// last level the device reported.
									NAPPreferences.setChromecastVolume(mAppContext, route.getVolume());
								}
							}
						}

					};
					// Active scanning is requested so devices are discovered while the app runs;
					// this is what lets onRouteAdded see the saved route during the restore
					// window.
					mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
					
					// Check condition. Restore previous Chromecast session if necessary.
					if (mAppContext != null && NAPPreferences.getChromecastSessionActive(mAppContext))
					{
						// Update restore session flag.
						mRestorePreviousSessionSearch = true;
						
						// Start timer to disable search after a set duration.
						mRestoreSessionTimer = new Timer();
						// Runs once, 10000 ms (ten seconds) later, on the timer's own thread, and
						// takes mLock before reading the shared flags.
						mRestoreSessionTimer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								Log.i("NAP", "Chromecast Session Limit Timer Activated.");
								synchronized (mLock)
								{
									try
									{
										// The saved session is cleared only if nothing was found
										// or connected during the window; if a connection started,
										// that path manages the saved values itself.
										if (mRestorePreviousSessionSearch && !mRestorePreviousSession && mCurrentDevice == null && mCurrentDeviceConnection == null && !mAppLaunchSuccessful && mAppContext != null)
										{
											// Previous session cannot be recovered. Clear out the stored values.
											NAPPreferences.setChromecastSessionID(mAppContext, "");
											NAPPreferences.setChromecastSessionRoute(mAppContext, "");
											NAPPreferences.setChromecastSessionActive(mAppContext, false);
										}
										
										// Update restore session search flag.
										// This will prevent the onRouteAdded callback from re-joining.
										mRestorePreviousSessionSearch = false;
									}
									catch (Exception ex)
									{
										Log.e("NAP", ex.getMessage() + " Source: Chromecast Session Limit Timer");
									}
								}
							}
						}, 10000);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Setup failures are broadcast to the app when a context was already stored, and are
			// logged otherwise.
			sendErrorBroadcast(ex.getMessage(), "initialize");
		}
	}
	
	/**
	 * Order matters here. The router callback is removed first so no route events arrive during
	 * teardown, and the disconnect passes false so no song reload or volume restore is requested.
	 */
	public static void uninitialize()
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Update initialized flag.
				mInitialized = false;
				
				// Log.
				Log.i("NAP", "Shutting Down Chromecast...");

				// Unregister Media Router.
				mMediaRouterAlreadyRegisteredCallback = false;
				if (mMediaRouter != null && mMediaRouterCallback != null)
				{
					// This removes the callback even if registerMediaRouter or
					// unregisterMediaRouter already changed its state; the flag above is reset
					// either way.
					mMediaRouter.removeCallback(mMediaRouterCallback);
				}
				
				// Disconnect from current device.
				disconnectCurrentDeviceNoLock(false);
				
				// Update values.
				mCurrentDevice = null;
				// With the router nulled, the volume, routing and availability methods fall back
				// to their defaults until the next initialize.
				mMediaRouter = null;
				mMediaRouteSelector = null;
				mMediaRouterCallback = null;
				mAppLaunchSuccessful = false;
				mWaitingForReconnect = false;
				mCurrentDeviceConnection = null;
				mRestorePreviousSession = false;
				mRestorePreviousSessionSearch = false;
				mRestoreSessionRoute = null;
				
				// Update Chromecast button.
				if (mAppContext != null)
				{
					// Sent before mAppContext is cleared, because the send helpers need the
					// context to broadcast.
					sendUpdateChromecastButton();
				}
				
				// Remove app context.
				mAppContext = null;
				
				// Check condition.
				if (mWebServer != null)
				{
					// Shutdown web server.
					mWebServer.uninitialize();
					// The web server is shut down here as well, in case
					// disconnectCurrentDeviceNoLock skipped it by failing earlier.
					mWebServer = null;
				}
				
				// Stop session search timer.
				if (mRestoreSessionTimer != null)
				{
					// cancel stops the pending restore task, and purge removes it from the timer's
					// queue.
					mRestoreSessionTimer.cancel();
					mRestoreSessionTimer.purge();
					mRestoreSessionTimer = null;
				}
				
				// Delete temporary album art.
				deleteTemporaryAlbumArt();
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "uninitialize");
		}
	}
	
	/**
	 * Re-adds the router callback after unregisterMediaRouter. It is refused while already
	 * registered and during any restore phase, so the restore search is not interrupted.
	 */
	public static void registerMediaRouter()
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Check conditions.
				if (mMediaRouter != null && mMediaRouteSelector != null && mMediaRouterCallback != null && !mMediaRouterAlreadyRegisteredCallback && mRestoreSessionRoute == null && !mRestorePreviousSessionSearch && !mRestorePreviousSession)
				{
					// Update already registered flag.
					mMediaRouterAlreadyRegisteredCallback = true;
					
					// Add the callback.
					mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
				}
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "registerMediaRouter");
		}
	}
	
	/**
	 * Removes the router callback unless a restore is in progress; while restoring, the callback
	 * must stay so that the saved route can be found and selected.
	 */
	public static void unregisterMediaRouter()
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Check conditions.
				if (mMediaRouter != null && mMediaRouterCallback != null && mRestoreSessionRoute == null && !mRestorePreviousSessionSearch && !mRestorePreviousSession)
				{
					// Update already registered flag.
					mMediaRouterAlreadyRegisteredCallback = false;
					
					// Remove the callback.
					mMediaRouter.removeCallback(mMediaRouterCallback);
				}
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "unregisterMediaRouter");
		}
	}
	
	/**
	 * Forwards the client to the router while initialized; the call is silently ignored when no
	 * router exists.
	 */
	public static void registerRemoteControlClient(RemoteControlClient pClient)
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Check condition.
				if (mMediaRouter != null)
				{
					mMediaRouter.addRemoteControlClient(pClient);
				}
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "registerRemoteControlClient");
		}
	}
	
	/**
	 * Mirror of registerRemoteControlClient; it is ignored when no router exists.
	 */
	public static void unregisterRemoteControlClient(RemoteControlClient pClient)
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Check condition.
				if (mMediaRouter != null)
				{
					mMediaRouter.removeRemoteControlClient(pClient);
				}
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "unregisterRemoteControlClient");
		}
	}
	
	/**
	 * Builds the path from the streaming cache location; an empty location means there is no cache
	 * and nothing is deleted. The result of delete is ignored, and errors are only logged.
	 */
	public static void deleteTemporaryAlbumArt()
	{
		try
		{
			// Get the streaming cache location.
			String cacheLocation = NAPPreferences.getStreamingCacheLocation(mAppContext);
			
			// Check condition.
			if (!cacheLocation.equalsIgnoreCase(""))
			{
				// Build file name.
				String strNewFile = FileUtils.joinPaths(cacheLocation, CHROMECAST_ALBUM_ART_FILE_NAME);

				// Attempt to delete this file.
				File tempAlbumArtFile = new File(strNewFile);
				// The existence check keeps a missing file from being treated as an error.
				if (tempAlbumArtFile.exists())
				{
					tempAlbumArtFile.delete();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", ex.getMessage() + " Source: Delete Chromecast Temp Album Art");
		}
	}
	
	/**
	 * A connected client still waiting for its launch result reports false; only a successful
	 * launch or join makes this true.
	 */
	public static boolean isCasting()
	{
		boolean isCasting = false;
		
		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Set casting state.
				if (mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
				{
					isCasting = true;
				}
			}
			catch (Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: isCasting");
			}
		}
		
		return isCasting;
	}

	/**
	 * Read without the lock; it returns null before initialize and after uninitialize.
	 */
	public static MediaRouteSelector getMediaRouteSelector()
	{
		return mMediaRouteSelector;
	}
	
	/**
	 * Defaults to false unless the device is casting and the selected route reports variable
	 * volume; any exception also yields false.
	 */
	public static boolean canSetVolume()
	{
		boolean canSetVolume = true;

		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Get the current volume handling type.
				if (mMediaRouter != null && mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
				{
					// The volume handling type of the selected route tells whether the receiver
					// accepts volume changes from this app.
					int volumeHandling = mMediaRouter.getSelectedRoute().getVolumeHandling();
					if (volumeHandling != MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
					{
						canSetVolume = false;
					}
				}
				else
				{
					canSetVolume = false;
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "canSetVolume");
				canSetVolume = false;
			}
		}
		
		return canSetVolume;
	}

	/**
	 * Returns 100 when not casting or on error, so callers always receive a number even when no
	 * route volume is available.
	 */
	public static int getCurrentVolume()
	{
		int currentVolume = 100;
		
		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Get the volume of the selected route while casting.
				if (mMediaRouter != null && mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
				{
					currentVolume = mMediaRouter.getSelectedRoute().getVolume();
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "getCurrentVolume");
				currentVolume = 100;
			}
		}
		
		return currentVolume;
	}
	
	/**
	 * Returns the selected route's maximum while casting, and 100 otherwise or on error, matching
	 * getCurrentVolume's default.
	 */
	public static int getMaxVolume()
	{
		int maxVolume = 100;

		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Get the maximum volume of the selected route while casting.
				if (mMediaRouter != null && mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
				{
					maxVolume = mMediaRouter.getSelectedRoute().getVolumeMax();
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "getMaxVolume");
				maxVolume = 100;
			}
		}
		
		return maxVolume;
	}
	
	/**
	 * Locked entry point; the NoLock form is shared with the other volume methods, which already
	 * hold mLock.
	 */
	public static void setVolume(int pVolume, Context pContext)
	{
		// Lock.
		synchronized (mLock)
		{
			setVolumeNoLock(pVolume, pContext);
		}
	}
	
	/**
	 * Clamps the request into the range from 0 to the route maximum, then sends it and saves it;
	 * for example, with a maximum of 20, 25 becomes 20 and -3 becomes 0. When not casting, nothing
	 * is sent or saved.
	 */
	private static void setVolumeNoLock(int pVolume, Context pContext)
	{
		try
		{
			// Check that we are casting.
			if (mMediaRouter != null && mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
			{
				// Check against maximum volume.
				int maxVolume = mMediaRouter.getSelectedRoute().getVolumeMax();
				if (pVolume > maxVolume)
				{
					pVolume = maxVolume;
				}
				
				// Make sure volume is not less than zero.
				if (pVolume < 0)
				{
					pVolume = 0;
				}
				
				// Reset the volume.
				mMediaRouter.getSelectedRoute().requestSetVolume(pVolume);
				
				// Store the volume while casting.
				NAPPreferences.setChromecastVolume(pContext, pVolume);

			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "setVolume");
		}
	}
	
	/**
	 * Reapplies the saved volume after a launch or reconnect; setVolumeNoLock clamps it if the
	 * saved value exceeds the new device's maximum.
	 */
	public static void setUserPreferenceVolume(Context pContext)
	{
		// Lock.
		synchronized (mLock)
		{
			// Set the volume.
			setVolumeNoLock(NAPPreferences.getChromecastVolume(pContext), pContext);
		}
	}
	
	/**
	 * Starts from the saved preference rather than the route's live volume; for example, a saved
	 * 20 with a maximum of 20 becomes 21 and is clamped back to 20.
	 */
	public static void increaseVolume(Context pContext)
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Check that we are casting.
				if (mMediaRouter != null && mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
				{
					int currentVolume = NAPPreferences.getChromecastVolume(pContext);
					currentVolume = currentVolume + CHROMECAST_VOLUME_STEP;
					int maxVolume = mMediaRouter.getSelectedRoute().getVolumeMax();
					if (currentVolume > maxVolume)
					{
						currentVolume = maxVolume;
					}
					
					// setVolumeNoLock clamps again, so these bounds only keep the value passed in
					// already within range.
					if (currentVolume < 0)
					{
						currentVolume = 0;
					}
					
					// Set the volume.
					setVolumeNoLock(currentVolume, pContext);
				}
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "increaseVolume");
		}
	}
	
	/**
	 * Same as increaseVolume but subtracts the step; for example, a saved 0 becomes -1 and is
	 * clamped to 0.
	 */
	public static void decreaseVolume(Context pContext)
	{
		try
		{
			// Lock.
			synchronized (mLock)
			{
				// Check that we are casting.
				if (mMediaRouter != null && mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected() && mAppLaunchSuccessful)
				{
					int currentVolume = NAPPreferences.getChromecastVolume(pContext);
					currentVolume = currentVolume - CHROMECAST_VOLUME_STEP;
					int maxVolume = mMediaRouter.getSelectedRoute().getVolumeMax();
					if (currentVolume > maxVolume)
					{
						currentVolume = maxVolume;
					}
					
					if (currentVolume < 0)
					{
						currentVolume = 0;
					}
					
					// Set the volume.
					setVolumeNoLock(currentVolume, pContext);
				}
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "decreaseVolume");
		}
	}
	
	/**
	 * The server counts as running only when all four checks on the server pass; a null server or
	 * any exception yields false.
	 */
	public static boolean isWebserverRunning()
	{
		// Initialize return value.
		boolean isRunning = false;

		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Check if web server is active.
				if (mWebServer != null && mWebServer.isInitialized() && mWebServer.isAlive() && mWebServer.isListening())
				{
					isRunning = true;
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "isWebserverRunning");
				isRunning = false;
			}
		}

		return isRunning;
	}
	
	/**
	 * Flag 0 asks the router without extra conditions whether any route matches the selector; a
	 * missing router or selector yields false.
	 */
	public static boolean isDeviceAvailable()
	{
		// Initialize return value.
		boolean deviceAvailable = false;

		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Check if device is available.
				if (mMediaRouter != null && mMediaRouteSelector != null)
				{
					deviceAvailable = mMediaRouter.isRouteAvailable(mMediaRouteSelector, 0);
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "isDeviceAvailable");
				deviceAvailable = false;
			}
		}

		return deviceAvailable;
	}

	/**
	 * Returns the client only while it is connected; otherwise, or on error, it returns null.
	 */
	public static GoogleApiClient getCurrentDeviceConnection()
	{
		// Initialize return value.
		GoogleApiClient googleApiClient = null;

		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Check current connection status.
				if (mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected())
				{
					googleApiClient = mCurrentDeviceConnection;
				}
			}
			catch (Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: getCurrentDeviceConnection");
				googleApiClient = null;
			}
		}

		return googleApiClient;
	}

	/**
	 * The device address is returned only while the client is connected; any exception yields
	 * null.
	 */
	public static Inet4Address getCurrentDeviceIPAddress()
	{
		// Initialize return value.
		Inet4Address inet4Address = null;

		// Lock.
		synchronized (mLock)
		{
			try
			{
				// Check current connection status.
				if (mCurrentDeviceConnection != null && mCurrentDeviceConnection.isConnected())
				{
					inet4Address = mCurrentDevice.getIpAddress();
				}
			}
			catch (Exception ex)
			{
				Log.e("NAP", ex.getMessage() + " Source: getCurrentDeviceIPAddress");
				inet4Address = null;
			}
		}

		return inet4Address;
	}
	
	/**
	 * Locked wrapper used from Cast listener callbacks, which arrive without holding mLock.
	 */
	private static void disconnectCurrentDevice(boolean pUpdatePlayerManager)
	{
		// Lock.
		synchronized (mLock)
		{
			disconnectCurrentDeviceNoLock(pUpdatePlayerManager);
		}
	}
	
	// Note: mLock MUST be locked prior to calling method.
	private static void disconnectCurrentDeviceNoLock(boolean pUpdatePlayerManager)
	{
		// Steps run in this order: save the song position, stop the app if it launched, unload the
		// remote player, disconnect, then unregister the listeners. Because of the finally block,
		// the saved session is cleared on every path, so callers that restore a session must save
		// the ID first.
		try
		{
			// Check conditions.
			if (mCurrentDeviceConnection != null)
			{
				// Save the current song position.
				CurrentSongRemote.setStoredSongPosition();
				
				// Stop the application on the Chromecast.
				if (mAppLaunchSuccessful)
				{
					// The app is stopped only after a successful launch or join, since before that
					// there is no running receiver session of ours.
					Cast.CastApi.stopApplication(mCurrentDeviceConnection);
				}
				// Cleared before the client goes away, so isCasting and the volume methods stop
				// acting at once.
				mAppLaunchSuccessful = false;
				
				// Remove the listener.
				CurrentSongRemote.unloadRemoteMediaPlayer();
				
				// Disconnect from current Chromecast device.
				try
				{
					// This inner try lets a failing disconnect still reach the unregistering and
					// state reset below.
					if (mCurrentDeviceConnection.isConnected())
					{
						mCurrentDeviceConnection.disconnect();
					}
				}
				catch (Exception ex)
				{
					Log.e("NAP", ex.getMessage() + " Source: disconnectCurrentDeviceNoLock");
				}

				// Clear current Chromecast device.
				mCurrentDeviceConnection.unregisterConnectionCallbacks(mDeviceConnectionCallbackListener);
				// The listeners are unregistered so that late events from this old client cannot
				// change state after a new client has been built.
				mCurrentDeviceConnection.unregisterConnectionFailedListener(mDeviceConnectionFailedListener);
				mCurrentDeviceConnection = null;
				mWaitingForReconnect = false;
				
				// Check condition. Update the local player manager if requested.
				if (pUpdatePlayerManager)
				{
					// The player manager is told to reload only on request; uninitialize passes
					// false and skips this.
					sendReloadCurrentSong();
					sendRestoreUserVolume();
				}

				// Switch back to use the default route (select end point for streaming).
				if (mMediaRouter != null && mMediaRouter.getDefaultRoute() != null)
				{
					// Selecting the default route returns playback to the phone, so the router no
					// longer shows the cast route as selected.
					mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
				}
			}
			else
			{
				// Remove the listener.
				CurrentSongRemote.unloadRemoteMediaPlayer();
			}
			
			// Check condition.
			if (mWebServer != null)
			{
				// Shutdown web server.
				mWebServer.uninitialize();
				// The server is shut down on both branches, including when no client existed.
				mWebServer = null;
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "disconnectCurrentDevice");
		}
		finally
		{
			// Runs on every path, including when no connection existed or an exception was thrown
			// above.
			if (mAppContext != null)
			{
				// Previous session cannot be recovered. Clear out the stored values.
				NAPPreferences.setChromecastSessionID(mAppContext, "");
				NAPPreferences.setChromecastSessionRoute(mAppContext, "");
				NAPPreferences.setChromecastSessionActive(mAppContext, false);
			}
		}
	}
	
	/**
	 * Locked wrapper around connectToCurrentDeviceNoLock.
	 */
	private static void connectToCurrentDevice()
	{
		// Lock.
		synchronized (mLock)
		{
			// Connect.
			connectToCurrentDeviceNoLock();
		}
	}
	
	// Note: mLock MUST be locked prior to calling method.
	private static void connectToCurrentDeviceNoLock()
	{
		// Tears down any old client before building a new one. When restoring, the saved session
		// ID is read first and written back, because the disconnect's finally block erases it and
		// joinApp later reads it from preferences.
		try
		{
			// Check condition.
			if (mCurrentDevice != null && mAppContext != null)
			{
				// Make sure we disconnect from any existing Chromecast devices.
				// The stored session ID is kept across the disconnect when a previous session is being restored.
				String restoreSessionID = mRestorePreviousSession ? NAPPreferences.getChromecastSessionID(mAppContext) : "";
				disconnectCurrentDeviceNoLock(true);
				if (mRestorePreviousSession)
				{
					NAPPreferences.setChromecastSessionID(mAppContext, restoreSessionID);
				}

				// Stop searching for a previous session.
				mRestorePreviousSessionSearch = false;

				// Establish a new connection.
				Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mCurrentDevice, mCastListener);
				// The shared listener instances are registered here, so that
				// disconnectCurrentDeviceNoLock can unregister the same objects.
				mCurrentDeviceConnection = new GoogleApiClient.Builder(mAppContext)
						.addApi(Cast.API, apiOptionsBuilder.build())
						.addConnectionCallbacks(mDeviceConnectionCallbackListener)
						.addOnConnectionFailedListener(mDeviceConnectionFailedListener)
						.build();
				// connect returns at once; the outcome arrives later through onConnected or
				// onConnectionFailed.
				mCurrentDeviceConnection.connect();
			}
			else
			{
				// No current Chromecast device or no context; report the error.
				sendErrorBroadcast("No current Chromecast device or missing application context.", "connectToCurrentDevice");
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "connectToCurrentDevice");
		}
	}
	
	/**
	 * Called from onConnected with mLock held; the result callback takes mLock again when it runs
	 * later. The true argument asks the receiver to relaunch the app.
	 */
	private static void launchApp()
	{
		try
		{
			// Clear the restore session flag.
			mRestorePreviousSession = false;
			
			// Launch the Chromecast app.
			Cast.CastApi.launchApplication(mCurrentDeviceConnection, CHROMECAST_APP_ID, true).setResultCallback(
				new ResultCallback<Cast.ApplicationConnectionResult>()
				{
					@Override
					public void onResult(Cast.ApplicationConnectionResult result)
					{
						// Lock.
						synchronized (mLock)
						{
							try
							{
								// Check conditions.
								Status status = result.getStatus();
								if (status.isSuccess())
								{
									// Update local variables.
									mAppLaunchSuccessful = result.getWasLaunched();
									if (mAppLaunchSuccessful)
									{
										// Start the web server.
										if (mWebServer == null)
										{
											// A server is started only if none is running, so a
											// relaunch reuses the existing one.
											mWebServer = new ChromecastWebServer();
											mWebServer.initialize();
											mWebServer.start();
										}
										
										// Save current session & route.
										if (mMediaRouter != null && mMediaRouter.getSelectedRoute() != null && mAppContext != null)
										{
											// These saved values are what onRouteAdded compares
											// against in a later initialize to rejoin this
											// session.
											NAPPreferences.setChromecastSessionID(mAppContext, result.getSessionId());
											NAPPreferences.setChromecastSessionRoute(mAppContext, mMediaRouter.getSelectedRoute().getId());
											NAPPreferences.setChromecastSessionActive(mAppContext, true);
										}
										else if (mAppContext != null)
										{
											// Previous session cannot be recovered. Clear out the stored values.
											NAPPreferences.setChromecastSessionID(mAppContext, "");
											NAPPreferences.setChromecastSessionRoute(mAppContext, "");
											NAPPreferences.setChromecastSessionActive(mAppContext, false);
										}
										
										// Reload current song.
										sendReloadCurrentSong();
										
										// Reload user volume.
										sendRestoreUserVolume();
									}
									else
									{
										// Failed to launch NAP Chromecast app for an unknown reason.
										disconnectCurrentDeviceNoLock(true);
										// The restore route is cleared so that register,
										// unregister and onRouteSelected behave normally again.
										mRestoreSessionRoute = null;
										sendErrorBroadcast("Failed to launch NAP Chromecast App for an unknown reason.", "Launch Chromecast");
									}
								}
								else
								{
									// Update local launch flag.
									mAppLaunchSuccessful = false;
									
									// Failed to launch! Clear the route for restore session.
									mRestoreSessionRoute = null;
									
									// Failed to launch.
									disconnectCurrentDeviceNoLock(true);
									// Known Cast status codes are mapped to readable messages; any
									// other code is reported with its number and status message.
									if (status.getStatusCode() == CastStatusCodes.APPLICATION_NOT_FOUND)
									{
										sendErrorBroadcast("Failed to launch NAP Chromecast App because the application was not found.", "Launch Chromecast");
									}
									else if (status.getStatusCode() == CastStatusCodes.AUTHENTICATION_FAILED)
									{
										sendErrorBroadcast("Failed to launch NAP Chromecast App due to an authentication failure.", "Launch Chromecast");
									}
									else if (status.getStatusCode() == CastStatusCodes.INTERNAL_ERROR)
									{
										sendErrorBroadcast("Failed to launch NAP Chromecast App due to an internal error.", "Launch Chromecast");
									}
									else if (status.getStatusCode() == CastStatusCodes.NETWORK_ERROR)
									{
										sendErrorBroadcast("Failed to launch NAP Chromecast App due to a network error.", "Launch Chromecast");
									}
									else if (status.getStatusCode() == CastStatusCodes.TIMEOUT)
									{
										sendErrorBroadcast("Timed out trying to launch NAP Chromecast App.", "Launch Chromecast");
									}
									else if (status.getStatusCode() == CastStatusCodes.CANCELED || status.getStatusCode() == CastStatusCodes.INTERRUPTED)
									{
										sendErrorBroadcast("Failed to launch NAP Chromecast App because the process was interrupted.", "Launch Chromecast");
									}
									else
									{
										sendErrorBroadcast("Failed to launch NAP Chromecast App with error code: " + status.getStatusCode() + ". Error Message: " + result.getStatus().getStatusMessage(), "Launch Chromecast");
									}
								}
							}
							catch (Exception ex)
							{
								sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
							}
						}
					}
				});
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
		}
	}
	
	/**
	 * Rejoins the session whose ID connectToCurrentDeviceNoLock kept in preferences, instead of
	 * launching a new app instance.
	 */
	private static void joinApp()
	{
		try
		{
			// Clear the restore session flag.
			mRestorePreviousSession = false;
			
			// Join the previous Chromecast session.
			Log.i("NAP", "Attempting to join previous Chromecast Session.");
			Cast.CastApi.joinApplication(mCurrentDeviceConnection, NAPPreferences.getChromecastSessionID(mAppContext)).setResultCallback(
				new ResultCallback<Cast.ApplicationConnectionResult>()
				{
					@Override
					public void onResult(Cast.ApplicationConnectionResult result)
					{
						// Lock.
						synchronized (mLock)
						{
							try
							{
								// Check conditions.
								Status status = result.getStatus();
								if (status.isSuccess())
								{
									// Update local variables.
									mAppLaunchSuccessful = true;
									if (mAppLaunchSuccessful)
									{
										// Start the web server.
										if (mWebServer == null)
										{
											mWebServer = new ChromecastWebServer();
											mWebServer.initialize();
											mWebServer.start();
										}
										
										// Attempt to update the button to the correct icon.
										try
										{
											// Finds the current route with the restore route's ID
											// and selects it; onRouteSelected then sees
											// mRestoreSessionRoute set and only clears it instead
											// of reconnecting.
											if (mMediaRouter != null && mRestoreSessionRoute != null)
											{
												List<MediaRouter.RouteInfo> lstCurrentRoutes = mMediaRouter.getRoutes();
												boolean foundRoute = false;
												for (int i = 0; i < lstCurrentRoutes.size(); i++)
												{
													MediaRouter.RouteInfo tempRoute = lstCurrentRoutes.get(i);
													if (tempRoute.getId().equals(mRestoreSessionRoute.getId()))
													{
														mMediaRouter.selectRoute(lstCurrentRoutes.get(i));
														foundRoute = true;
														break;
													}
												}
												
												// If no route with that ID is found, the app is told
												// that casting resumed but the button may show the
												// wrong state.
												if (!foundRoute)
												{
													sendErrorBroadcast("Chromecast session restored but failed to update icon.", "Chromecast Session Restored.");
												}
											}
											else
											{
												sendErrorBroadcast("Chromecast session restored but failed to update icon.", "Chromecast Session Restored.");
											}
										}
										catch (Exception ex)
										{
											sendErrorBroadcast(ex.getMessage(), "Chromecast Session Restored");
										}
										
										// Save current session & route.
										if (mMediaRouter != null && mRestoreSessionRoute != null && mAppContext != null)
										{
											// The restore route's ID is saved rather than the
											// selected route's ID, since the selection above may
											// not have happened.
											NAPPreferences.setChromecastSessionID(mAppContext, result.getSessionId());
											NAPPreferences.setChromecastSessionRoute(mAppContext, mRestoreSessionRoute.getId());
											NAPPreferences.setChromecastSessionActive(mAppContext, true);
										}
										else if (mAppContext != null)
										{
											// Previous session cannot be recovered. Clear out the stored values.
											NAPPreferences.setChromecastSessionID(mAppContext, "");
											NAPPreferences.setChromecastSessionRoute(mAppContext, "");
											NAPPreferences.setChromecastSessionActive(mAppContext, false);
										}
										
										// Reload current song.
										sendReloadCurrentSong();
										
										// Reload user volume.
										sendRestoreUserVolume();
									}
									else
									{
										// Failed to launch NAP Chromecast app for an unknown reason.
										disconnectCurrentDeviceNoLock(true);
										mRestoreSessionRoute = null;
										sendErrorBroadcast("Failed to launch NAP Chromecast App for an unknown reason.", "Launch Chromecast");
									}
								}
								else
								{
									// Update local launch flag.
									mAppLaunchSuccessful = false;
									// Cleared before the disconnect so the restore phase ends even
									// if the disconnect throws.
									mRestoreSessionRoute = null;
									
									// Failed to join.
									disconnectCurrentDeviceNoLock(true);
									// A failed rejoin is only logged, not broadcast, because it
									// happens at startup without any action from the user.
									Log.e("NAP", "Failed to rejoin NAP Chromecast App: " + status.getStatusCode());
								}
							}
							catch (Exception ex)
							{
								sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
							}
						}
					}
				});
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
		}
	}
	
	/**
	 * Errors are broadcast while a context is stored; after uninitialize they only reach the log.
	 * A failure while sending is logged with the same source.
	 */
	public static void sendErrorBroadcast(String pErrorMessage, String pErrorSource)
	{
		try
		{
			// Check condition.
			if (mAppContext != null)
			{
				// Send an intent back to the application.
				Intent iUpdatePlayerManager = new Intent();
				// The receiver reads the message and the source from these two extras.
				iUpdatePlayerManager.setAction("NAP_RECEIVE_ERROR_MESSAGE");
				iUpdatePlayerManager.putExtra("NAP_RECEIVE_ERROR_MESSAGE", pErrorMessage);
				iUpdatePlayerManager.putExtra("RECEIVE_ERROR_SOURCE", pErrorSource);
				mAppContext.sendBroadcast(iUpdatePlayerManager);
			}
			else
			{
				// Log error.
				Log.e("NAP", pErrorMessage + " Source: " + pErrorSource);
			}
		}
		catch (Exception ex)
		{
			Log.e("NAP", ex.getMessage() + "Source: " + pErrorSource);
		}
	}
	
	/**
	 * Asks the PlayerManager service to reload the current song on whichever output is now active.
	 */
	private static void sendReloadCurrentSong()
	{
		try
		{
			// Check condition.
			if (mAppContext != null)
			{
				// Send an intent back to the application.
				Intent iReloadCurrentSong = new Intent(mAppContext, PlayerManager.class);
				iReloadCurrentSong.setAction("RELOAD_CURRENT_SONG");
				mAppContext.startService(iReloadCurrentSong);
			}
			else
			{
				Log.e("NAP", "Missing Context. Source: sendReloadCurrentSong");
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "sendReloadCurrentSong");
		}
	}
	
	/**
	 * Broadcasts the volume-restore action with its extra set to false.
	 */
	private static void sendRestoreUserVolume()
	{
		try
		{
			// Check condition.
			if (mAppContext != null)
			{
				// Send an intent back to the application.
				Intent iRestoreVolume = new Intent();
				iRestoreVolume.setAction("NAP_INTENT_CHROMECAST_RESTORE_USER_VOLUME");
				iRestoreVolume.putExtra("NAP_INTENT_CHROMECAST_RESTORE_USER_VOLUME", false);
				mAppContext.sendBroadcast(iRestoreVolume);
			}
			else
			{
				Log.e("NAP", "Missing Context. Source: Chromecast - sendRestoreUserVolume");
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "Chromecast - sendRestoreUserVolume");
		}
	}
	
	/**
	 * Broadcasts on the same action as sendRestoreUserVolume; receivers tell the two apart by the
	 * RECEIVE_UPDATE_CHROMECAST_BUTTON extra, which is set to true here.
	 */
	private static void sendUpdateChromecastButton()
	{
		try
		{
			// Check condition.
			if (mAppContext != null)
			{
				// Send an intent back to the application.
				Intent iUpdateButton = new Intent();
				iUpdateButton.setAction("NAP_INTENT_CHROMECAST_RESTORE_USER_VOLUME");
				iUpdateButton.putExtra("RECEIVE_UPDATE_CHROMECAST_BUTTON", true);
				mAppContext.sendBroadcast(iUpdateButton);
			}
			else
			{
				Log.e("NAP", "Missing Context. Source: Chromecast - sendUpdateChromecastButton");
			}
		}
		catch (Exception ex)
		{
			sendErrorBroadcast(ex.getMessage(), "Chromecast - sendUpdateChromecastButton");
		}
	}
	
	/**
	 * Class for the Chromecast Cast.Listener.
	 */
	public static class CastListener extends Cast.Listener
	{
		/**
		 * Reads the shared client without the lock and only logs the new application status.
		 */
		@Override
		public void onApplicationStatusChanged()
		{
			// Check condition.
			try
			{
				if (mCurrentDeviceConnection != null)
				{
					Log.i("NAP", "onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(mCurrentDeviceConnection));
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "onApplicationStatusChanged");
			}
		}

		@Override
		public void onVolumeChanged()
		{
			
		}

		/**
		 * Disconnects through the locked wrapper, which resets state and reloads locally; codes
		 * not listed below produce only the log line.
		 */
		@Override
		public void onApplicationDisconnected(int pStatusCode)
		{
			// Log.
			Log.i("NAP", "Chromecast Application Disconnected with Error Code: " + pStatusCode);
			
			// Disconnect from the current device and restore the user's sound.
			disconnectCurrentDevice(true);
			if (pStatusCode == CastStatusCodes.APPLICATION_NOT_FOUND)
			{
				sendErrorBroadcast("NAP Chromecast App stopped because the application was not found.", "Chromecast App Error");
			}
			else if (pStatusCode == CastStatusCodes.AUTHENTICATION_FAILED)
			{
				sendErrorBroadcast("NAP Chromecast App stopped due to an authentication failure.", "Chromecast App Error");
			}
			else if (pStatusCode == CastStatusCodes.INTERNAL_ERROR)
			{
				sendErrorBroadcast("NAP Chromecast App stopped due to an internal error.", "Chromecast App Error");
			}
			else if (pStatusCode == CastStatusCodes.NETWORK_ERROR)
			{
				sendErrorBroadcast("NAP Chromecast App stopped due to a network error.", "Chromecast App Error");
			}
			else if (pStatusCode == CastStatusCodes.TIMEOUT)
			{
				sendErrorBroadcast("NAP Chromecast App timed out.", "Chromecast App Error");
			}
			else if (pStatusCode == CastStatusCodes.CANCELED || pStatusCode == CastStatusCodes.INTERRUPTED)
			{
				sendErrorBroadcast("NAP Chromecast App stopped because it was interrupted.", "Chromecast App Error");
			}
		}
	}
	
	/**
	 * Class for the Chromecast GoogleApiClient.ConnectionCallbacks listener.
	 */
	public static class ConnectionCallbacksListener implements GoogleApiClient.ConnectionCallbacks
	{
		/**
		 * Runs after connect. A resumed connection only reloads; a fresh one joins the saved
		 * session when restoring and launches the app otherwise.
		 */
		@Override
		public void onConnected(Bundle connectionHint)
		{
			try
			{
				// Lock.
				synchronized (mLock)
				{
					// Check if we are waiting for a reconnect.
					if (mWaitingForReconnect)
					{
						// Reset reconnect flag.
						mWaitingForReconnect = false;
						
						// Reload the current song and re-adjust the user volume.
						sendReloadCurrentSong();
						// After a suspension the app is still running, so playback only needs to
						// be reloaded on the remote player.
						sendRestoreUserVolume();
					}
					else if (mCurrentDeviceConnection != null)
					{
						// Either join or launch the Chromecast NAP application.
						if (mRestorePreviousSession)
						{
							// joinApp and launchApp both clear mRestorePreviousSession before
							// their requests go out.
							joinApp();
						}
						else
						{
							launchApp();
						}
					}
					else
					{
						sendErrorBroadcast("Failed to launch NAP Chromecast App because there is no current Chromecast connection.", "Launch Chromecast");
					}
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
			}
		}

		/**
		 * The client is kept; the remote player is unloaded and the flag makes the next
		 * onConnected resume rather than relaunch.
		 */
		@Override
		public void onConnectionSuspended(int cause)
		{
			try
			{
				// Lock.
				synchronized (mLock)
				{
					// Update waiting flag.
					mWaitingForReconnect = true;
					
					// Unload the remote media player.
					CurrentSongRemote.unloadRemoteMediaPlayer();
				}
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
			}
		}
	}
	
	/**
	 * Class for the Chromecast GoogleApiClient.OnConnectionFailedListener listener.
	 */
	public static class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener
	{
		/**
		 * A resolvable failure starts the resolution activity, and other failures are broadcast;
		 * every path then disconnects, which clears the saved session.
		 */
		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
			try
			{
				// Check condition.
				if (result.hasResolution())
				{
					// Log error.
					Log.e("NAP", "Failed to connect to Chromecast device with error code: " + result.getErrorCode() + "Source: Chromecast - onConnectionFailed");
					
					// Launch the resolution activity.
					NAPActivity.startChromecastResolution(result);
				}
				else if (result.getErrorCode() == ConnectionResult.NETWORK_ERROR)
				{
					// Failure
					sendErrorBroadcast("Failed to connect to Chromecast device due to network error.", "Launch Chromecast");
				}
				else
				{
					// Failure
					sendErrorBroadcast("Failed to connect to Chromecast device with error code: " + result.getErrorCode(), "Launch Chromecast");
				}
				
				// Disconnect from the current device.
				disconnectCurrentDeviceNoLock(true);
			}
			catch (Exception ex)
			{
				sendErrorBroadcast(ex.getMessage(), "Launch Chromecast");
			}
		}
	}
}
