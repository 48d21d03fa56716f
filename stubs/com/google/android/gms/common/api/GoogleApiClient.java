// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services, not served
// by any registry). There is no service to reach: connect() always succeeds and, as the real
// client does, reports onConnected to the registered ConnectionCallbacks on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to no service: connect() posts one main-looper task that marks the client connected and
 * calls onConnected(null) on a copy of the callbacks, and failure listeners are stored but never
 * called.
 */
public class GoogleApiClient
{
	private final List<ConnectionCallbacks> mConnectionCallbacks;
	private final List<OnConnectionFailedListener> mConnectionFailedListeners;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mConnecting = false;
	private volatile boolean mConnected = false;

	GoogleApiClient(List<ConnectionCallbacks> pConnectionCallbacks, List<OnConnectionFailedListener> pConnectionFailedListeners)
	{
		mConnectionCallbacks = pConnectionCallbacks;
		mConnectionFailedListeners = pConnectionFailedListeners;
	}

	public void connect()
	{
		if (mConnected || mConnecting)
		{
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A disconnect() between connect() and this task clears mConnecting, so the task
				// then does nothing.
				if (!mConnecting)
				{
					return;
				}
				mConnecting = false;
				mConnected = true;
				List<ConnectionCallbacks> callbacks;
				synchronized (mConnectionCallbacks)
				{
					callbacks = new ArrayList<ConnectionCallbacks>(mConnectionCallbacks);
				}
				for (ConnectionCallbacks callback : callbacks)
				{
					callback.onConnected(null);
				}
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public void unregisterConnectionCallbacks(ConnectionCallbacks pListener)
	{
		synchronized (mConnectionCallbacks)
		{
			mConnectionCallbacks.remove(pListener);
		}
	}

	public void unregisterConnectionFailedListener(OnConnectionFailedListener pListener)
	{
		synchronized (mConnectionFailedListeners)
		{
			mConnectionFailedListeners.remove(pListener);
		}
	}

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle pConnectionHint);

		void onConnectionSuspended(int pCause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult pResult);
	}

	public static final class Builder
	{
		private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context pContext)
		{
		}

		public <O> Builder addApi(Api<O> pApi, O pOptions)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks pListener)
		{
			mConnectionCallbacks.add(pListener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener pListener)
		{
			mConnectionFailedListeners.add(pListener);
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(mConnectionCallbacks, mConnectionFailedListeners);
		}
	}
}
