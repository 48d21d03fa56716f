// Stand-in for com.google.android.gms.cast.MediaStatus (Google Cast SDK, not served by any
// registry): the receiver's player state at one moment.
package com.google.android.gms.cast;

/**
 * Carries only a player state and an idle reason, both fixed when the status is made.
 */
public final class MediaStatus
{
	public static final int PLAYER_STATE_UNKNOWN = 0;
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	public static final int IDLE_REASON_NONE = 0;
	public static final int IDLE_REASON_FINISHED = 1;
	public static final int IDLE_REASON_CANCELED = 2;
	public static final int IDLE_REASON_INTERRUPTED = 3;
	public static final int IDLE_REASON_ERROR = 4;

	private final int mPlayerState;
	private final int mIdleReason;

	MediaStatus(int pPlayerState, int pIdleReason)
	{
		mPlayerState = pPlayerState;
		mIdleReason = pIdleReason;
	}

	public int getPlayerState()
	{
		return mPlayerState;
	}

	public int getIdleReason()
	{
		return mIdleReason;
	}
}
