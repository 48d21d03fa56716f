// Stand-in for com.google.android.gms.common.api.ResultCallback (Google Play services, not served
// by any registry).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result>
{
	void onResult(R pResult);
}
