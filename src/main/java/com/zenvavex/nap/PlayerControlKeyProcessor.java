/*
 * Maps key events forwarded with a Context to playback commands for the PlayerManager service, or
 * to volume changes, using the same timing rules as the dialog listener but with no back-key or
 * navigation-key handling. dispatchKeyEvent covers only the d-pad. onKeyDown and onKeyUp share the
 * press-time fields and the suppress flag, so onKeyDown has to see a key's down events before
 * onKeyUp sees its release for short and hold presses to be told apart. A press under 1000 ms runs
 * the short action on release, and a longer one runs the hold action, either on repeat or on
 * release.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.Date;

public class PlayerControlKeyProcessor {
	/**
	 * Press start times from Date.getTime; 0 means no press is being timed.
	 */
	protected long mVolumeUpPressTime = 0;
	protected long mVolumeDownPressTime = 0;
	protected long mBackButtonPressTime = 0;
	protected long mHotButtonDownPressTime = 0;
	/**
	 * Set by onKeyDown when a hold action fires on repeat, and cleared by the next onKeyUp, which
	 * then consumes that release.
	 */
	protected boolean mSuppressKeyUp = false;
	
	
	/**
	 * Returns true only for a key-down of one of the five d-pad keys while the d-pad preference is
	 * on and a touchscreen is reported. Every other event, d-pad key-ups included, returns false.
	 */
	public boolean dispatchKeyEvent(Context pContext, KeyEvent event) {
		boolean returnValue = false;
		
		// Process additional keys if they are activated via the dpad
		boolean useTouchScreen = !(pContext.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH ||
				pContext.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_UNDEFINED);
		
		// Center toggles the play state, right seeks +1000, left seeks -1200, down goes to the
		// next song and up to the previous one.
		if (NAPPreferences.getUseDPadControls(pContext) && useTouchScreen && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			Intent newIntent = new Intent(pContext, PlayerManager.class);
			newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
			pContext.startService(newIntent);
			returnValue = true;
		} else if (NAPPreferences.getUseDPadControls(pContext) && useTouchScreen && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			Intent newIntent = new Intent(pContext, PlayerManager.class);
			newIntent.setAction("SEEK_ADJUST");
			newIntent.putExtra("SEEK_ADJUST", +1000);
			pContext.startService(newIntent);
			returnValue = true;
		} else if (NAPPreferences.getUseDPadControls(pContext) && useTouchScreen && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			Intent newIntent = new Intent(pContext, PlayerManager.class);
			newIntent.setAction("SEEK_ADJUST");
			newIntent.putExtra("SEEK_ADJUST", -1200);
			pContext.startService(newIntent);
			returnValue = true;
		} else if (NAPPreferences.getUseDPadControls(pContext) && useTouchScreen && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			Intent newIntent = new Intent(pContext, PlayerManager.class);
			newIntent.setAction("NEXT");
			pContext.startService(newIntent);
			returnValue = true;
		} else if (NAPPreferences.getUseDPadControls(pContext) && useTouchScreen && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			Intent newIntent = new Intent(pContext, PlayerManager.class);
			newIntent.setAction("PREVIOUS");
			pContext.startService(newIntent);
			returnValue = true;
		}
		
		return returnValue;
	}
	
	/**
	 * Handles key-down for the mute, headset-hook, volume and hot-button keys; d-pad keys are left
	 * to dispatchKeyEvent and return false here.
	 */
	public boolean onKeyDown(Context pContext, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		
		// The mute key or the headset hook pauses playback
		if(keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			// Pause is sent without setting returnValue, so these keys still return false.
			Intent newIntent = new Intent(pContext, PlayerManager.class);
			newIntent.setAction("PAUSE");
			pContext.startService(newIntent);
		}

		// Capture the volume key events
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (NAPPreferences.getUseVolumeControls(pContext)) {
				long currentTime = new Date().getTime();

				// If the button was being held, then detect for long press or short press
				if (this.mVolumeUpPressTime == 0) {
					this.mVolumeUpPressTime = new Date().getTime();
				} else {
					long detectInterval = currentTime - this.mVolumeUpPressTime;

					if (event.getRepeatCount() > 0) {
						if (detectInterval >= 1000) {
							NAPActivity.doVolumeKeyAction(pContext, NAPPreferences.getVolumeUpActionHold(pContext), true);
							this.mVolumeUpPressTime = 0;
							this.mSuppressKeyUp = true;
						}
					}
				}

				returnValue = true;
			} else {
				// Volume keys are not remapped, so just raise the volume
				if (Chromecast.isCasting()) {
					Chromecast.increaseVolume(pContext);
				} else {
					AudioManager audioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				}

				returnValue = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (NAPPreferences.getUseVolumeControls(pContext)) {
				long currentTime = new Date().getTime();
				// If the button was being held, then detect for long press or short press
				if (this.mVolumeDownPressTime == 0) {
					this.mVolumeDownPressTime = new Date().getTime();
				} else {
					long detectInterval = currentTime - this.mVolumeDownPressTime;

					if (event.getRepeatCount() > 0) {
						if (detectInterval >= 1000) {
							NAPActivity.doVolumeKeyAction(pContext, NAPPreferences.getVolumeDownActionHold(pContext), false);
							this.mVolumeDownPressTime = 0;
							this.mSuppressKeyUp = true;
						}
					}
				}

				returnValue = true;
			} else {
				// Volume keys are not remapped, so just lower the volume
				if (Chromecast.isCasting()) {
					Chromecast.decreaseVolume(pContext);
				} else {
					AudioManager audioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
				}

				returnValue = true;
			}
		} else if (keyCode == PlayerControlKeyListener.LG_HOT_BUTTON) {
			// With hot-button controls off, the key is not consumed. The start is recorded on the
			// first down and checked only on repeats.
			if (NAPPreferences.getUseHotButtonControls(pContext)) {
				// If the button was being held, then detect for long press or short press
				if (this.mHotButtonDownPressTime == 0) {
					this.mHotButtonDownPressTime = new Date().getTime();
				}

				long currentTime = new Date().getTime();

				if (event.getRepeatCount() > 0) {
					long detectInterval = currentTime - this.mHotButtonDownPressTime;

					if (detectInterval >= 1000) {
						// false for pVolumeUp means a VOLUME_CHANGE hold action lowers the volume.
						PlayerControlKeyListener.doKeyAction(pContext, NAPPreferences.getHotButtonActionHold(pContext), false);
						this.mHotButtonDownPressTime = 0;
						this.mSuppressKeyUp = true;
					}
				}

				returnValue = true;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Consumes the release after a hold has fired and resets all timers. Otherwise the time since
	 * the recorded start picks the hold action (1000 ms or more) or the short action. A release
	 * with no recorded start measures from 0 and so runs the hold action.
	 */
	public boolean onKeyUp(Context pContext, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		
		// The suppress check ignores keyCode, so it consumes the first key-up of any key after a
		// hold fired.
		if (this.mSuppressKeyUp) {
			// Suppress since there was a long press of one of the keys before
			this.mSuppressKeyUp = false;
			this.mVolumeUpPressTime = 0;
			this.mVolumeDownPressTime = 0;
			this.mBackButtonPressTime = 0;
			this.mHotButtonDownPressTime = 0;
			returnValue = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && NAPPreferences.getUseVolumeControls(pContext)) {
			long currentTime = new Date().getTime();

			if (currentTime - this.mVolumeUpPressTime >= 1000) {
				NAPActivity.doVolumeKeyAction(pContext, NAPPreferences.getVolumeUpActionHold(pContext), true);
				this.mVolumeUpPressTime = 0;
			} else {
				NAPActivity.doVolumeKeyAction(pContext, NAPPreferences.getVolumeUpAction(pContext), true);
				this.mVolumeUpPressTime = 0;
			}

			returnValue = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && NAPPreferences.getUseVolumeControls(pContext)) {
			long currentTime = new Date().getTime();

			if (currentTime - this.mVolumeDownPressTime >= 1000) {
				NAPActivity.doVolumeKeyAction(pContext, NAPPreferences.getVolumeDownActionHold(pContext), false);
				this.mVolumeDownPressTime = 0;
			} else {
				NAPActivity.doVolumeKeyAction(pContext, NAPPreferences.getVolumeDownAction(pContext), false);
				this.mVolumeDownPressTime = 0;
			}

			returnValue = true;
		} else if (keyCode == PlayerControlKeyListener.LG_HOT_BUTTON && NAPPreferences.getUseHotButtonControls(pContext)) {
			long currentTime = new Date().getTime();

			// A hold that already fired on repeat sets the suppress flag, so its release is
			// consumed above.
			if (currentTime - this.mHotButtonDownPressTime >= 1000) {
				PlayerControlKeyListener.doKeyAction(pContext, NAPPreferences.getHotButtonActionHold(pContext), false);
				this.mHotButtonDownPressTime = 0;
			} else {
				// Example: a down at 4000 and an up at 4500 give 500 ms, so this short action
				// runs.
				PlayerControlKeyListener.doKeyAction(pContext, NAPPreferences.getHotButtonAction(pContext), false);
				this.mHotButtonDownPressTime = 0;
			}

			returnValue = true;
		}
		
		return returnValue;
	}
}
