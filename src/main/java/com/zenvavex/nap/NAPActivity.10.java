package com.zenvavex.nap;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.app.ActionBarActivity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TabHost;
import java.util.Date;

/**
 * Activity that routes hardware keys into player, navigation and network actions. A press time of
 * 0 means "no press in progress"; any press of 1000 ms or more counts as a long hold.
 */
public class NAPActivity
		extends ActionBarActivity
{
	/**
	 * Static, so the lock state is shared by every instance of this activity.
	 */
	public static boolean	mInterfaceLocked	= false;

	private static boolean                  mFTPNetworkMode         = false;
	private static RemoteNetworkService     mRemoteNetwork          = null;
	private static PlaylistArrayAdapter     mPlaylistArrayAdapter   = null;
	private static Context                  mContext                = null;

	private long    mLastUserActivity           = new Date().getTime();
	private boolean mNetworkConnected           = false;
	private int     mNavigationMode             = 1;
	private String  mPreviousAlbumSelection     = "";
	private boolean mFavouritesMode             = false;
	private boolean mMovingPlaylistEntry        = false;
	private LANArrayAdapter                mLANArrayAdapter             = null;
	private FTPArrayAdapter                mFTPArrayAdapter             = null;
	private ImageButton                    mbtnConnectNetworkButton     = null;
	private ProgressBar                    mNetworkBusy                 = null;
	private ImageButton                    mbtnChangeNavigationMode     = null;
	private long                           mVolumeUpPressTime           = 0;
	private long                           mVolumeDownPressTime         = 0;
	private long                           mHotButtonDownPressTime      = 0;
	private long                           mBackButtonPressTime         = 0;
	private boolean                        mSuppressKeyUp               = false;

	/**
	 * Records the start of a press and fires long-hold actions. Short presses are left to onKeyUp,
	 * which compares the release time against the stored press time.
	 */
	@Override public boolean onKeyDown(final int iKeyCode, final KeyEvent keyEvent)
	{
		// Every key counts as user activity, including keys that are swallowed below.
		mLastUserActivity = new Date().getTime();

		final TabHost		mTabHost                = (TabHost) findViewById(R.id.tabhost);
		final Intent		iService;
		final AudioManager	audiomanager;

		if (iKeyCode == KeyEvent.KEYCODE_BACK)
		{
			// Only the first down event sets the start time, so auto-repeats keep measuring from
			// the original press.
			if (mBackButtonPressTime == 0)
			{
				mBackButtonPressTime = new Date().getTime();
			}

			if (NAPPreferences.getAllowInterfaceLock(this))
			{
				long                lPressDuration = new Date().getTime() - mBackButtonPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				// Repeated down events reach this check while the key is held, so the lock toggles
				// as soon as 1000 ms have passed. mSuppressKeyUp stops the release from also
				// running the back action.
				if (lPressLongHold)
				{
					// Interface lock
					mInterfaceLocked = !mInterfaceLocked;

					mBackButtonPressTime = 0;
					mSuppressKeyUp = true;

					if (mInterfaceLocked)
					{
						lockInterface();
					} else
					{
						unlockInterface();
					}
				}
			} else
			if (mTabHost != null && mTabHost.getCurrentTab() == 1)
			{
				// Handled when the key is released
			} else
			if (mTabHost != null && mTabHost.getCurrentTab() == 2)
			{
				// Handled when the key is released
			} else
			if (mRemoteNetwork != null && mRemoteNetwork.isTransferring())
			{
				// Clearing the press time makes onKeyUp skip its Back handling, so the dialog is
				// not shown a second time on release.
				mBackButtonPressTime = 0;
				showConfirmTransferExitDialog();
			} else
			{
				return super.onKeyDown(iKeyCode, keyEvent);
			}
		} else
		if (NAPPreferences.getAllowInterfaceLock(mContext) && mInterfaceLocked && (iKeyCode == KeyEvent.KEYCODE_MENU || iKeyCode == KeyEvent.KEYCODE_HOME))
		{
			// Do nothing, suppress the hardware keys
		} else
		{
			// This check reads keyEvent.getKeyCode() rather than iKeyCode. It is not part of the
			// else-if chain, so a matching key still falls through to the checks below.
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)
			{
				iService = new Intent(mContext, PlayerManager.class);
				iService.setAction("PAUSE");
		        startService(iService);
			}

			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				if (NAPPreferences.getUseVolumeControls(mContext))
				{
					long lPressDuration = 0;
					final long            lCurrentTime = new Date().getTime();

					// The first down event only records the time. A later auto-repeat with at
					// least 1000 ms elapsed fires the hold action once.
					if (mVolumeUpPressTime == 0)
					{
						mVolumeUpPressTime = new Date().getTime();
					} else
					if (keyEvent.getRepeatCount() > 0)
					{
						lPressDuration = lCurrentTime - mVolumeUpPressTime;
						final boolean       lPressLongHold = lPressDuration >= 1000;

						if (lPressLongHold)
						{
							final int iAction = NAPPreferences.getVolumeUpActionHold(mContext);
							doVolumeKeyAction(this, iAction, true);

							// Resetting the time and setting mSuppressKeyUp keeps the release from
							// firing the short-press action as well.
							mVolumeUpPressTime = 0;
							mSuppressKeyUp = true;
						}
					}
				} else
				{
					// Without custom volume controls, the key adjusts the cast volume or the local
					// music stream directly, and the up event goes to the default handler.
					if (Chromecast.isCasting())
					{
						Chromecast.increaseVolume(mContext);
					} else
					{
						audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
						if (audiomanager != null)
						{
							audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
						}
					}
				}
			} else
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				if (NAPPreferences.getUseVolumeControls(mContext))
				{
					long lPressDuration = 0;
					final long            lCurrentTime = new Date().getTime();

					// Same hold timing as volume up: the first down event records the time, and a
					// repeat at 1000 ms or more fires the hold action.
					if (mVolumeDownPressTime == 0)
					{
						mVolumeDownPressTime = new Date().getTime();
					} else
					if (keyEvent.getRepeatCount() > 0)
					{
						lPressDuration = lCurrentTime - mVolumeDownPressTime;
						final boolean       lPressLongHold = lPressDuration >= 1000;

						if (lPressLongHold)
						{
							final int iAction = NAPPreferences.getVolumeDownActionHold(mContext);
							doVolumeKeyAction(this, iAction, false);

							mVolumeDownPressTime = 0;
							mSuppressKeyUp = true;
						}
					}
				} else
				{
					if (Chromecast.isCasting())
					{
						Chromecast.decreaseVolume(mContext);
					} else
					{
						audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
						if (audiomanager != null)
						{
							audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						}
					}
				}
			} else
			if (iKeyCode == 225 && NAPPreferences.getUseHotButtonControls(mContext))
			{
				// Unlike the volume keys, this branch sets no mSuppressKeyUp. After the hold
				// action, the press time goes back to 0, so the next repeat starts a new timing
				// window from that moment.
				if (mHotButtonDownPressTime == 0)
				{
					mHotButtonDownPressTime = new Date().getTime();
				}

				final long  lPressDuration = new Date().getTime() - mHotButtonDownPressTime;

				if (keyEvent.getRepeatCount() > 0)
				{
					final boolean       lPressLongHold = lPressDuration >= 1000;

					if (lPressLongHold)
					{
						final int iAction = NAPPreferences.getHotButtonActionHold(mContext);
						PlayerControlKeyListener.doKeyAction(this, iAction, false);
						mHotButtonDownPressTime = 0;
					}
				}
			} else
			if (NAPPreferences.getAllowInterfaceLock(mContext) && mInterfaceLocked && (iKeyCode == KeyEvent.KEYCODE_MENU || iKeyCode == KeyEvent.KEYCODE_HOME))
			{
				// Do nothing, suppress the hardware keys
			} else
			{
				return super.onKeyDown(iKeyCode, keyEvent);
			}
		}

		// Every branch that reaches here consumes the key, so the platform default never sees it.
		return true;
	}

	/**
	 * Runs short-press actions, or long-hold actions that onKeyDown has not already handled. It
	 * also resets the press times.
	 */
	@Override public boolean onKeyUp(final int iKeyCode, final KeyEvent keyEvent)
	{
		TabHost     mTabHost;

		boolean lResult;
		// A long hold already acted in onKeyDown. This release is swallowed, and all press times
		// are cleared so the next press starts fresh.
		if (mSuppressKeyUp)
		{
			mSuppressKeyUp = false;

			mVolumeUpPressTime = 0;
			mVolumeDownPressTime = 0;
			mBackButtonPressTime = 0;

			lResult = true;
		} else
		{
			mTabHost = (TabHost) findViewById(R.id.tabhost);

			// A press time of 0 means onKeyDown already dealt with Back (transfer dialog or lock
			// toggle), so the release is ignored.
			if (iKeyCode == KeyEvent.KEYCODE_BACK && mBackButtonPressTime != 0)
			{
				long                lPressDuration = new Date().getTime() - mBackButtonPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (NAPPreferences.getAllowInterfaceLock(this))
				{
					// A long hold toggled the lock on key-down. Returning here stops the release
					// from also navigating back or exiting.
					if (lPressLongHold)
					{
						mBackButtonPressTime = 0;
						return true;
					}
				}

				if (mTabHost != null && mTabHost.getCurrentTab() == 1 && !mInterfaceLocked)
				{
					mBackButtonPressTime = 0;

					// In modes 1, 2, 6, 7 and 9, Back skips navigation and goes straight to the
					// exit checks below. The other modes step back one level through
					// PlayerManager.
					if (mNavigationMode != 2
							&& mNavigationMode != 1
							&& mNavigationMode != 6
							&& mNavigationMode != 7
							&& mNavigationMode != 9)
					{
						if (mbtnChangeNavigationMode != null)
						{
							mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						}

						mMovingPlaylistEntry = false;

						if (mPlaylistArrayAdapter != null)
						{
							mPlaylistArrayAdapter.deselectAll();
						}

						final Intent    iService = new Intent(mContext, PlayerManager.class);

						// Modes 3 and 4 go back to mode 2. Mode 8 goes to 7 and mode 10 goes to 9,
						// each with the selections cleared. Mode 5 uses a dedicated action. Any
						// other mode sends an intent with no action.
						if (mNavigationMode != 4 && mNavigationMode != 3)
						{
							if (mNavigationMode == 5)
							{
								// Go to albums
								iService.setAction("REQUEST_NAVIGATION_SWITCH_BACK_TO_ALBUM_MODE");
							} else
							if (mNavigationMode == 8)
							{
								iService.setAction("REQUEST_NAVIGATION_CHANGE");
								iService.putExtra("REQUEST_NAVIGATION_CHANGE", 7);
								iService.putExtra("NAVIGATION_SELECTION", "");
								iService.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousAlbumSelection = "";
							} else
							if (mNavigationMode == 10)
							{
								iService.setAction("REQUEST_NAVIGATION_CHANGE");
								iService.putExtra("REQUEST_NAVIGATION_CHANGE", 9);
								iService.putExtra("NAVIGATION_SELECTION", "");
								iService.putExtra("NAVIGATION_SELECTION_ALBUM", "");
								mPreviousAlbumSelection = "";
							}
						} else
						{
							iService.setAction("REQUEST_NAVIGATION_CHANGE");
							iService.putExtra("REQUEST_NAVIGATION_CHANGE", 2);
							iService.putExtra("NAVIGATION_SELECTION", "");
							iService.putExtra("NAVIGATION_SELECTION_ALBUM", "");
							mPreviousAlbumSelection = "";
						}

						startService(iService);
						return true;
					}

					if (!mInterfaceLocked && mRemoteNetwork != null && mRemoteNetwork.isTransferring())
					{
						mBackButtonPressTime = 0;
						showConfirmTransferExitDialog();
						return true;
					}

					if (!mInterfaceLocked)
					{
						mBackButtonPressTime = 0;
						showConfirmExitDialog();
						return true;
					}
				} else
				if (mTabHost != null && mTabHost.getCurrentTab() == 2 && !mInterfaceLocked)
				{
					mBackButtonPressTime = 0;

					if (!mFavouritesMode && !mFTPNetworkMode && mLANArrayAdapter != null && !LANArrayAdapter.mCurrentPath.equalsIgnoreCase("smb://"))
					{
						if (mbtnConnectNetworkButton != null) { mbtnConnectNetworkButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
						if (mLANArrayAdapter != null)
						{
							LANArrayAdapter.mSelectedIndex = -1;
							for (int iR = 0; iR < LANArrayAdapter.mArrSelected.length; iR++)
							{
								LANArrayAdapter.mArrSelected[iR] = false;
							}
						}

						if (mNetworkBusy != null) { mNetworkBusy.setVisibility(View.VISIBLE); }
						mRemoteNetwork.lanStartRemoteFiles(RemoteNetworkUtils.lanGetUpDirectory(LANArrayAdapter.mCurrentPath), NAPPreferences.getNetworkSongFilterMode(mContext));

						return true;
					} else
					if (!mFavouritesMode && mNetworkConnected && mFTPNetworkMode && mFTPArrayAdapter != null && !FTPArrayAdapter.mCurrentPath.equalsIgnoreCase("/") && !FTPArrayAdapter.mCurrentPath.equalsIgnoreCase(""))
					{
						if (mbtnConnectNetworkButton != null) { mbtnConnectNetworkButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); }
						// Changing directory is refused while the current FTP client is
						// downloading.
						if (mRemoteNetwork.isFTPTransferringWithCurrentClient())
						{
							showDialog("You can not change FTP directories while the current FTP client is downloading.", "FTP");
							return true;
						}

						if(mFTPArrayAdapter != null)
						{
							FTPArrayAdapter.mSelectedIndex = -1;
							for (int iR = 0; iR < FTPArrayAdapter.mArrSelected.length; iR++)
							{
								FTPArrayAdapter.mArrSelected[iR] = false;
							}
						}

						if (mNetworkBusy != null) { mNetworkBusy.setVisibility(View.VISIBLE); }
						// Unlike the LAN branch, this branch does not return true here. It falls
						// through to the key checks below, and for Back those end in
						// super.onKeyUp.
						mRemoteNetwork.ftpStartConnect(FTPArrayAdapter.mRootPath, RemoteNetworkUtils.ftpGetUpDirectory(FTPArrayAdapter.mCurrentPath), FTPArrayAdapter.mPortNumber, NAPPreferences.getNetworkSongFilterMode(mContext));
					} else
					{
						if (!mInterfaceLocked && mRemoteNetwork != null && mRemoteNetwork.isTransferring())
						{
							mBackButtonPressTime = 0;
							showConfirmTransferExitDialog();
							return true;
						}

						if (!mInterfaceLocked)
						{
							mBackButtonPressTime = 0;
							showConfirmExitDialog();
							return true;
						}
					}
				} else
				{
					if (!mInterfaceLocked && mRemoteNetwork != null && mRemoteNetwork.isTransferring())
					{
						mBackButtonPressTime = 0;
						showConfirmTransferExitDialog();
						return true;
					}

					// On any other tab, Back closes the activity with no confirmation. When
					// locked, it only shows the lock message.
					if (!mInterfaceLocked)
					{
						mBackButtonPressTime = 0;
						finish();
						return true;
					}

					if (mInterfaceLocked)
					{
						mBackButtonPressTime = 0;
						interfaceLockedMessage(true);
						return true;
					}
				}
			}

			// Menu and Home are swallowed on key-down while locked. On release, the lock message
			// is shown.
			if (NAPPreferences.getAllowInterfaceLock(mContext) && mInterfaceLocked && (iKeyCode == KeyEvent.KEYCODE_MENU || iKeyCode == KeyEvent.KEYCODE_HOME))
			{
				interfaceLockedMessage(false);
				lResult = true;
			} else
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP && NAPPreferences.getUseVolumeControls(mContext))
			{
				final long          lCurrentTime = new Date().getTime();
				// A long hold that fired in onKeyDown never reaches this point, because
				// mSuppressKeyUp diverts it. What arrives here is decided only by the time between
				// press and release.
				final long          lPressDuration = lCurrentTime - mVolumeUpPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (lPressLongHold)
				{
					// This press was a 'long hold'

					final int iAction = NAPPreferences.getVolumeUpActionHold(mContext);
					doVolumeKeyAction(this, iAction, true);

					mVolumeUpPressTime = 0;

					lResult = true;
				} else
				{
					// This was a normal up button press

					final int iAction = NAPPreferences.getVolumeUpAction(mContext);
					doVolumeKeyAction(this, iAction, true);

					mVolumeUpPressTime = 0;

					lResult = true;
				}
			} else
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN && NAPPreferences.getUseVolumeControls(mContext))
			{
				final long          lCurrentTime = new Date().getTime();
				// Same split as volume up: 1000 ms or more runs the hold action, anything shorter
				// runs the normal action.
				final long          lPressDuration = lCurrentTime - mVolumeDownPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (lPressLongHold)
				{
					final int iAction = NAPPreferences.getVolumeDownActionHold(mContext);
					doVolumeKeyAction(this, iAction, false);

					mVolumeDownPressTime = 0;

					lResult = true;
				} else
				{
					final int iAction = NAPPreferences.getVolumeDownAction(mContext);
					doVolumeKeyAction(this, iAction, false);

					mVolumeDownPressTime = 0;

					lResult = true;
				}
			} else
			if (iKeyCode == 225 && NAPPreferences.getUseHotButtonControls(mContext))
			{
				final long          lCurrentTime = new Date().getTime();
				// Since hot button holds do not set mSuppressKeyUp, a release after a hold is
				// still timed here against the press time the hold branch reset to 0.
				final long          lPressDuration = lCurrentTime - mHotButtonDownPressTime;
				final boolean       lPressLongHold = lPressDuration >= 1000;

				if (lPressLongHold)
				{
					final int iAction = NAPPreferences.getHotButtonActionHold(mContext);
					PlayerControlKeyListener.doKeyAction(this, iAction, false);

					mHotButtonDownPressTime = 0;

					lResult = true;
				} else
				{
					final int iAction = NAPPreferences.getHotButtonAction(mContext);
					PlayerControlKeyListener.doKeyAction(this, iAction, false);

					mHotButtonDownPressTime = 0;

					lResult = true;
				}
			} else
			{
				lResult = super.onKeyUp(iKeyCode, keyEvent);
			}
		}

		return lResult;
	}

}
