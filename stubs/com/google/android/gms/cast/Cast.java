// Stand-in for com.google.android.gms.cast.Cast (Google Cast SDK, not served by any registry).
// There is no device to talk to: launching or joining the receiver application always succeeds
// (its result reaches the ResultCallback on the main thread), stopping it always succeeds, and
// message channels are accepted and ignored.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Answers each Cast call at once with no device: launch and join always succeed, and message
 * callbacks are dropped.
 */
public final class Cast
{
	public static final Api<CastOptions> API = new Api<CastOptions>();

	public static final CastApi CastApi = new CastApiImpl();

	private Cast()
	{
	}

	public interface CastApi
	{
		PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient pClient, String pApplicationId, boolean pRelaunchIfRunning);

		PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient pClient, String pSessionId);

		PendingResult<Status> stopApplication(GoogleApiClient pClient);

		String getApplicationStatus(GoogleApiClient pClient);

		void setMessageReceivedCallbacks(GoogleApiClient pClient, String pNamespace, MessageReceivedCallback pCallbacks) throws IOException;

		void removeMessageReceivedCallbacks(GoogleApiClient pClient, String pNamespace) throws IOException;
	}

	private static final class CastApiImpl implements CastApi
	{
		private int mSessionCount = 0;

		@Override
		public synchronized PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient pClient, String pApplicationId, boolean pRelaunchIfRunning)
		{
			mSessionCount++;
			// Session IDs count up across all clients, so the first launch gives "session-1" with
			// wasLaunched true; the real ID comes from the receiver.
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResultImpl("session-" + mSessionCount, true));
		}

		@Override
		public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient pClient, String pSessionId)
		{
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResultImpl(pSessionId, false));
		}

		@Override
		public PendingResult<Status> stopApplication(GoogleApiClient pClient)
		{
			return new PendingResult<Status>(new Status(CastStatusCodes.SUCCESS));
		}

		@Override
		public String getApplicationStatus(GoogleApiClient pClient)
		{
			// Always empty here, while the real call gives the receiver's status text.
			return "";
		}

		@Override
		public void setMessageReceivedCallbacks(GoogleApiClient pClient, String pNamespace, MessageReceivedCallback pCallbacks) throws IOException
		{
		}

		@Override
		public void removeMessageReceivedCallbacks(GoogleApiClient pClient, String pNamespace) throws IOException
		{
		}
	}

	public interface ApplicationConnectionResult extends Result
	{
		String getSessionId();

		boolean getWasLaunched();
	}

	private static final class ApplicationConnectionResultImpl implements ApplicationConnectionResult
	{
		private final String mSessionId;
		private final boolean mWasLaunched;

		ApplicationConnectionResultImpl(String pSessionId, boolean pWasLaunched)
		{
			mSessionId = pSessionId;
			mWasLaunched = pWasLaunched;
		}

		@Override
		public Status getStatus()
		{
			return new Status(CastStatusCodes.SUCCESS);
		}

		@Override
		public String getSessionId()
		{
			return mSessionId;
		}

		@Override
		public boolean getWasLaunched()
		{
			return mWasLaunched;
		}
	}

	public interface MessageReceivedCallback
	{
		void onMessageReceived(CastDevice pCastDevice, String pNamespace, String pMessage);
	}

	public static class Listener
	{
		public void onApplicationStatusChanged()
		{
		}

		public void onApplicationDisconnected(int pStatusCode)
		{
		}

		public void onVolumeChanged()
		{
		}
	}

	public static final class CastOptions
	{
		private CastOptions()
		{
		}

		public static Builder builder(CastDevice pCastDevice, Listener pCastListener)
		{
			// The device and listener are ignored here.
			return new Builder();
		}

		public static final class Builder
		{
			private Builder()
			{
			}

			public CastOptions build()
			{
				return new CastOptions();
			}
		}
	}
}
