// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services, not served
// by any registry). The stand-in calls finish at once: await returns the result, and a result
// callback is run on the main thread, as the real one delivers it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result>
{
	private final R mResult;

	public PendingResult(R pResult)
	{
		mResult = pResult;
	}

	public R await(long pTime, TimeUnit pUnit)
	{
		return mResult;
	}

	/**
	 * Repeat calls pass here; the real one throws once its result is consumed.
	 */
	public void setResultCallback(final ResultCallback<? super R> pCallback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				pCallback.onResult(mResult);
			}
		});
	}
}
