// Stand-in for android.support.v4.content.ContextCompat (Android support library v4, not served by
// any registry). Hands on to the platform Context.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat
{
	public static File[] getExternalFilesDirs(Context pContext, String pType)
	{
		return pContext.getExternalFilesDirs(pType);
	}
}
