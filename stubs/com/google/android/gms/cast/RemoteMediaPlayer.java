// Stand-in for com.google.android.gms.cast.RemoteMediaPlayer (Google Cast SDK, not served by any
// registry). No device and no network: load records the MediaInfo it was given (its content ID is
// the URL a device would fetch; getMediaInfo and getLastLoadedMediaInfo give it to a test), and
// play/pause/stop/seek record the player state and position. Each change is reported through
// getMediaStatus() and the OnStatusUpdatedListener, and each call's result reaches its
// ResultCallback, both on the main thread as from the real player. A device knows a media's
// length only by fetching it, so a test tells the stand-in with setTestStreamDuration.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback
{
	private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";
	private static final int STATUS_FAILED = 2100;

	private static volatile long sTestStreamDuration = 0;
	private static volatile MediaInfo sLastLoadedMediaInfo = null;

	private final Object mLock = new Object();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile OnStatusUpdatedListener mStatusListener = null;
	private volatile OnMetadataUpdatedListener mMetadataListener = null;
	private MediaInfo mMediaInfo = null;
	private MediaStatus mMediaStatus = null;
	private long mPosition = 0;
	private long mPositionTime = 0;

	public RemoteMediaPlayer()
	{
	}

	/**
	 * For tests: the length in milliseconds the device reports for media it loads.
	 */
	public static void setTestStreamDuration(long pDuration)
	{
		sTestStreamDuration = pDuration;
	}

	/**
	 * For tests: the MediaInfo last given to load by any player, or null.
	 */
	public static MediaInfo getLastLoadedMediaInfo()
	{
		return sLastLoadedMediaInfo;
	}

	public String getNamespace()
	{
		return NAMESPACE;
	}

	@Override
	public void onMessageReceived(CastDevice pCastDevice, String pNamespace, String pMessage)
	{
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener pListener)
	{
		mStatusListener = pListener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener pListener)
	{
		mMetadataListener = pListener;
	}

	public MediaInfo getMediaInfo()
	{
		synchronized (mLock)
		{
			return mMediaInfo;
		}
	}

	public MediaStatus getMediaStatus()
	{
		synchronized (mLock)
		{
			return mMediaStatus;
		}
	}

	public long getStreamDuration()
	{
		synchronized (mLock)
		{
			return mMediaInfo != null ? sTestStreamDuration : 0;
		}
	}

	public long getApproximateStreamPosition()
	{
		synchronized (mLock)
		{
			long position = mPosition;
			// Past the duration the position stays clamped and the state stays PLAYING here; a
			// real receiver turns IDLE with IDLE_REASON_FINISHED.
			if (mMediaStatus != null && mMediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
			{
				position += SystemClock.elapsedRealtime() - mPositionTime;
				long duration = getStreamDuration();
				if (duration > 0 && position > duration)
				{
					position = duration;
				}
			}
			return position;
		}
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient pClient)
	{
		// No status update follows here; the real call fetches the receiver's status and then
		// notifies the listener.
		return result(true, false, false);
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient pClient, MediaInfo pMediaInfo, boolean pAutoplay)
	{
		synchronized (mLock)
		{
			mMediaInfo = pMediaInfo;
			sLastLoadedMediaInfo = pMediaInfo;
			// Goes straight to playing or paused here, without the buffering state a real receiver
			// reports first.
			setState(pAutoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, 0);
		}
		return result(true, true, true);
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient pClient)
	{
		synchronized (mLock)
		{
			if (mMediaInfo == null)
			{
				return result(false, false, false);
			}
			setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
		}
		return result(true, true, false);
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient pClient)
	{
		synchronized (mLock)
		{
			if (mMediaInfo == null)
			{
				return result(false, false, false);
			}
			setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
		}
		return result(true, true, false);
	}

	public PendingResult<MediaChannelResult> stop(GoogleApiClient pClient)
	{
		synchronized (mLock)
		{
			if (mMediaInfo == null)
			{
				return result(false, false, false);
			}
			setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, getApproximateStreamPosition());
		}
		return result(true, true, false);
	}

	public PendingResult<MediaChannelResult> seek(GoogleApiClient pClient, long pPosition)
	{
		synchronized (mLock)
		{
			if (mMediaInfo == null)
			{
				return result(false, false, false);
			}
			setState(mMediaStatus.getPlayerState(), mMediaStatus.getIdleReason(), pPosition);
		}
		return result(true, true, false);
	}

	// mLock must be held.
	private void setState(int pPlayerState, int pIdleReason, long pPosition)
	{
		mMediaStatus = new MediaStatus(pPlayerState, pIdleReason);
		mPosition = pPosition;
		mPositionTime = SystemClock.elapsedRealtime();
	}

	private PendingResult<MediaChannelResult> result(boolean pSuccess, boolean pStatusUpdated, boolean pMetadataUpdated)
	{
		if (pStatusUpdated || pMetadataUpdated)
		{
			final boolean statusUpdated = pStatusUpdated;
			final boolean metadataUpdated = pMetadataUpdated;
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					OnMetadataUpdatedListener metadataListener = mMetadataListener;
					if (metadataUpdated && metadataListener != null)
					{
						metadataListener.onMetadataUpdated();
					}
					OnStatusUpdatedListener statusListener = mStatusListener;
					if (statusUpdated && statusListener != null)
					{
						statusListener.onStatusUpdated();
					}
				}
			});
		}
		final Status status = new Status(pSuccess ? CastStatusCodes.SUCCESS : STATUS_FAILED);
		return new PendingResult<MediaChannelResult>(new MediaChannelResult()
		{
			@Override
			public Status getStatus()
			{
				return status;
			}
		});
	}

	public interface MediaChannelResult extends Result
	{
	}

	public interface OnStatusUpdatedListener
	{
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener
	{
		void onMetadataUpdated();
	}
}
