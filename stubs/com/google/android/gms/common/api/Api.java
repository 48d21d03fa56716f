// Stand-in for com.google.android.gms.common.api.Api (Google Play services, not served by any
// registry): names an API a GoogleApiClient is built with, O being its options type.
package com.google.android.gms.common.api;

public final class Api<O>
{
}
