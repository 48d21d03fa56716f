// Stand-in for android.support.v4.app.NotificationCompat (Android support library v4, not served
// by any registry). Its Builder hands on to the platform android.app.Notification.Builder; from
// Android 8 (API 26) on a notification needs a channel, so the Builder posts to a default channel
// that it creates with the platform NotificationManager.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat
{
	static final String DEFAULT_CHANNEL_ID = "default";

	public static class Builder
	{
		private final Notification.Builder mBuilder;

		public Builder(Context pContext)
		{
			// Unlike the support library, whose Builder(Context) creates no channel, this stub
			// creates a low-importance "default" channel on API 26 and later and posts to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationManager nm = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm != null && nm.getNotificationChannel(DEFAULT_CHANNEL_ID) == null)
				{
					nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_LOW));
				}
				mBuilder = new Notification.Builder(pContext, DEFAULT_CHANNEL_ID);
			}
			else
			{
				mBuilder = new Notification.Builder(pContext);
			}
		}

		public Builder setContentTitle(CharSequence pTitle)
		{
			mBuilder.setContentTitle(pTitle);
			return this;
		}

		public Builder setContentText(CharSequence pText)
		{
			mBuilder.setContentText(pText);
			return this;
		}

		public Builder setContentInfo(CharSequence pInfo)
		{
			mBuilder.setContentInfo(pInfo);
			return this;
		}

		public Builder setSmallIcon(int pIcon)
		{
			mBuilder.setSmallIcon(pIcon);
			return this;
		}

		public Builder setContentIntent(PendingIntent pIntent)
		{
			mBuilder.setContentIntent(pIntent);
			return this;
		}

		public Builder setAutoCancel(boolean pAutoCancel)
		{
			mBuilder.setAutoCancel(pAutoCancel);
			return this;
		}

		public Builder setOngoing(boolean pOngoing)
		{
			mBuilder.setOngoing(pOngoing);
			return this;
		}

		public Builder setProgress(int pMax, int pProgress, boolean pIndeterminate)
		{
			mBuilder.setProgress(pMax, pProgress, pIndeterminate);
			return this;
		}

		public Notification build()
		{
			return mBuilder.build();
		}
	}
}
