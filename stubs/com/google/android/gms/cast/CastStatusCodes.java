// Stand-in for com.google.android.gms.cast.CastStatusCodes (Google Cast SDK, not served by any
// registry): the status codes the callers compare against.
package com.google.android.gms.cast;

public final class CastStatusCodes
{
	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = 7;
	public static final int INTERNAL_ERROR = 8;
	public static final int INTERRUPTED = 14;
	public static final int TIMEOUT = 15;
	public static final int AUTHENTICATION_FAILED = 2000;
	public static final int CANCELED = 2002;
	public static final int APPLICATION_NOT_FOUND = 2004;

	private CastStatusCodes()
	{
	}
}
