/*
 * Turns key events sent to a player dialog into playback commands for the PlayerManager service,
 * or into volume changes. onKey runs the steps in order: it swallows the key-up that follows a
 * long press that already fired, handles the back key when interface locking is allowed, blocks
 * navigation keys when asked, and then maps the volume, hot-button and d-pad keys. Volume and
 * hot-button keys are timed from their first key-down, so a press under 1000 ms runs the short
 * action and a longer one runs the hold action. The static doKeyAction turns an action code into a
 * service intent or a volume step, and PlayerControlKeyProcessor calls it too.
 */
package com.zenvavex.nap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.Date;

public class PlayerControlKeyListener implements DialogInterface.OnKeyListener {

	/**
	 * When true, back, menu, app-switch, home and search keys are consumed so that nothing else
	 * acts on them. The back key still gets the interface-lock check first.
	 */
	public boolean mDisableNavigationKeys = false;
	/**
	 * Source of the context for every preference read and intent. While it is null, onKey returns
	 * false for every key, and onKey sets it to null itself after cancelling the dialog.
	 */
	public AlertDialog mParentDialog = null;

	/**
	 * Action codes that doKeyAction switches on; BUTTON_ACTION_NONE, like any value not matched
	 * there, does nothing.
	 */
	public static final int BUTTON_ACTION_PLAY_SWITCH = 0x0;
	public static final int BUTTON_ACTION_NEXT_SONG = 0x1;
	public static final int BUTTON_ACTION_PREV_SONG = 0x2;
	public static final int BUTTON_ACTION_FASTFORWARD = 0x3;
	public static final int BUTTON_ACTION_REWIND = 0x4;
	public static final int BUTTON_ACTION_PLAY_FROM_BEGINNING = 0x5;
	public static final int BUTTON_ACTION_VOLUME_CHANGE = 0x6;
	public static final int BUTTON_ACTION_NONE = 0x7;
	
	/**
	 * Raw key code compared with keyCode for the hot button, both here and in
	 * PlayerControlKeyProcessor.
	 */
	public final static int LG_HOT_BUTTON = 225;

	/**
	 * Press start times taken from Date.getTime; 0 means no press is being timed, which the
	 * key-down paths test before they record a new start.
	 */
	private long mVolumeUpPressTime = 0;
	private long mVolumeDownPressTime = 0;
	private long mBackButtonPressTime = 0;
	/**
	 * Set when a hold action fires during key repeat, so that the next key-up is swallowed and
	 * does not also run a press action.
	 */
	private boolean mSuppressKeyUp = false;
	private long mHotButtonDownPressTime = 0;

	/**
	 * Maps an action code to one command for the PlayerManager service, or to one volume step for
	 * VOLUME_CHANGE, where pVolumeUp picks the direction. A null context or an unmatched code does
	 * nothing. While Chromecast.isCasting() is true, the volume goes to Chromecast; otherwise the
	 * music stream is adjusted and the system volume UI is shown.
	 */
	public static void doKeyAction(Context pContext, int pAction, boolean pVolumeUp) {
		if (pContext != null) {
			if (pAction == BUTTON_ACTION_PLAY_SWITCH) {
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
				pContext.startService(newIntent);
			} else if (pAction == BUTTON_ACTION_FASTFORWARD) {
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK_ADJUST");
				newIntent.putExtra("SEEK_ADJUST", +5000);
				pContext.startService(newIntent);
			} else if (pAction == BUTTON_ACTION_REWIND) {
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK_ADJUST");
				newIntent.putExtra("SEEK_ADJUST", -6000);
				pContext.startService(newIntent);
			} else if (pAction == BUTTON_ACTION_PLAY_FROM_BEGINNING) {
				// Restart takes two service starts: SEEK to 0 is sent before PLAY.
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK");
				newIntent.putExtra("SEEK", 0);
				pContext.startService(newIntent);
				
				Intent newIntent2 = new Intent(pContext, PlayerManager.class);
				newIntent2.setAction("PLAY");
				pContext.startService(newIntent2);
			} else if (pAction == BUTTON_ACTION_NEXT_SONG) {
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("NEXT");
				pContext.startService(newIntent);
			} else if (pAction == BUTTON_ACTION_PREV_SONG) {
				Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("PREVIOUS");
				pContext.startService(newIntent);
			} else if (pAction == BUTTON_ACTION_VOLUME_CHANGE) {
				AudioManager audioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
				if (pVolumeUp) {
					if (Chromecast.isCasting()) {
						Chromecast.increaseVolume(pContext);
					} else if (audioManager != null) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					}
				} else {
					if (Chromecast.isCasting()) {
						Chromecast.decreaseVolume(pContext);
					} else if (audioManager != null) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					}
				}
			}
		}
	}
	
	/**
	 * The dialog is needed for its context on every key; passing null makes onKey ignore all keys.
	 */
	public PlayerControlKeyListener(AlertDialog pParentDialog) {
		this.mParentDialog = pParentDialog;
	}

	@Override
	public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
		// false lets the dialog's default key handling run; each branch that fully handles a key
		// sets or returns true.
		boolean returnValue = false;

		try {
			if (this.mParentDialog == null) {
				returnValue = false;
			} else if (this.mSuppressKeyUp && event.getAction() == KeyEvent.ACTION_UP) {
				// Suppress since there was a long press of one of the keys before
				this.mSuppressKeyUp = false;
				// Every timed key is reset, because the flag does not record which key fired. The
				// first key-up of any key after a hold is therefore consumed.
				this.mVolumeUpPressTime = 0;
				this.mVolumeDownPressTime = 0;
				this.mHotButtonDownPressTime = 0;
				returnValue = true;
			} else {
				// When interface locking is allowed, handle the back key here; a release within
				// 1 second of the press closes the dialog unless the interface is locked
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// A back key-down under interface locking records only the first down time, so
					// repeats while the key is held keep the original start. The key-down is
					// consumed.
					if (NAPPreferences.getAllowInterfaceLock(this.mParentDialog.getContext()) && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (this.mBackButtonPressTime == 0) {
							this.mBackButtonPressTime = new Date().getTime();
						}

						return true;
					} else if (NAPPreferences.getAllowInterfaceLock(this.mParentDialog.getContext()) && event.getAction() == KeyEvent.ACTION_UP) {
						// Check press detect time
						long currentTime = new Date().getTime();
						// If no key-down was recorded, the start is 0 and the interval is the
						// whole clock value, so the dialog stays open. Example: a down at 10000
						// and an up at 10400 give 400, which counts as a short press.
						long detectInterval = currentTime - this.mBackButtonPressTime;
						this.mBackButtonPressTime = 0;

						if (detectInterval < 1000) {
							this.mBackButtonPressTime = 0;

							// A short back release cancels the dialog only while the activity's
							// interface is unlocked; either way the key is consumed.
							if (!NAPActivity.mInterfaceLocked) {
								// User has already unlocked the interface, close out the dialog
								if (this.mParentDialog != null) {
									this.mParentDialog.cancel();
								}

								// Clearing the reference makes every later onKey call return false
								// at the first check.
								this.mParentDialog = null;
								return true;
							} else {
								// Interface still locked, so just return true to stop further processing
								return true;
							}
						}
					}

					// Reached by the back key when locking is not allowed, or by a back release
					// held 1000 ms or more. If it is not consumed here, it falls through and
					// returns false.
					if (this.mDisableNavigationKeys) {
						return true;
					}
				}

				// When navigation keys are disabled, block these keys as well
				if (this.mDisableNavigationKeys && (keyCode == KeyEvent.KEYCODE_MENU ||
					keyCode == KeyEvent.KEYCODE_APP_SWITCH ||
					keyCode == KeyEvent.KEYCODE_HOME ||
					keyCode == KeyEvent.KEYCODE_SEARCH) ) {
					return true;
				} else {
					// Key-down handling follows. D-pad keys are consumed only on key-down, so
					// their key-ups return false.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// The mute key or the headset hook pauses playback
						if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
							// Pause is sent but returnValue stays false, so mute and headset-hook
							// events still reach default handling.
							Intent newIntent = new Intent(this.mParentDialog.getContext(), PlayerManager.class);
							newIntent.setAction("PAUSE");
							this.mParentDialog.getContext().startService(newIntent);
						}

						// Capture the volume key events
						if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

							// With remapping on, the key changes nothing directly. It is timed,
							// and its action runs on key-up, or on a repeat once 1000 ms have
							// passed.
							if (NAPPreferences.getUseVolumeControls(this.mParentDialog.getContext())) {
								long currentTime = new Date().getTime();

								// If the button was being held, then detect for long press or short press
								if (this.mVolumeUpPressTime == 0) {
									this.mVolumeUpPressTime = new Date().getTime();
								} else {
									long detectInterval = currentTime - this.mVolumeUpPressTime;

									// Example: a down at 5000 stores 5000; a repeat at 5600 gives
									// 600 and does nothing, and a repeat at 6100 gives 1100 and
									// runs the hold action. The start then goes back to 0, so the
									// next repeat records a new start, and a key kept down runs
									// the hold action about once a second.
									if (event.getRepeatCount() > 0) {
										if (detectInterval >= 1000) {
											NAPActivity.doVolumeKeyAction(this.mParentDialog.getContext(), NAPPreferences.getVolumeUpActionHold(this.mParentDialog.getContext()), true);
											this.mVolumeUpPressTime = 0;
											this.mSuppressKeyUp = true;
										}
									}
								}

								returnValue = true;
							} else {
								// Volume keys are not remapped, so just raise the volume
								if (Chromecast.isCasting()) {
									Chromecast.increaseVolume(this.mParentDialog.getContext());
								} else {
									AudioManager audioManager = (AudioManager) this.mParentDialog.getContext().getSystemService(Context.AUDIO_SERVICE);
									if (audioManager != null) {
										audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
									}
								}

								returnValue = true;
							}
						} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
							if (NAPPreferences.getUseVolumeControls(this.mParentDialog.getContext())) {
								long currentTime = new Date().getTime();
								// If the button was being held, then detect for long press or short press
								if (this.mVolumeDownPressTime == 0) {
									this.mVolumeDownPressTime = new Date().getTime();
								} else {
									long detectInterval = currentTime - this.mVolumeDownPressTime;

									// Same repeat timing as volume up, using the volume-down hold
									// action and lowering the volume.
									if (event.getRepeatCount() > 0) {
										if (detectInterval >= 1000) {
											NAPActivity.doVolumeKeyAction(this.mParentDialog.getContext(), NAPPreferences.getVolumeDownActionHold(this.mParentDialog.getContext()), false);
											this.mVolumeDownPressTime = 0;
											this.mSuppressKeyUp = true;
										}
									}
								}

								returnValue = true;
							} else {
								// Volume keys are not remapped, so just lower the volume
								if (Chromecast.isCasting()) {
									Chromecast.decreaseVolume(this.mParentDialog.getContext());
								} else {
									AudioManager audioManager = (AudioManager) this.mParentDialog.getContext().getSystemService(Context.AUDIO_SERVICE);
									if (audioManager != null) {
										audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
									}
								}

								returnValue = true;
							}
						} else if (keyCode == LG_HOT_BUTTON && NAPPreferences.getUseHotButtonControls(this.mParentDialog.getContext())) {
							// If the button was being held, then detect for long press or short press
							if (this.mHotButtonDownPressTime == 0) {
								this.mHotButtonDownPressTime = new Date().getTime();
							}

							long currentTime = new Date().getTime();

							if (event.getRepeatCount() > 0) {
								long detectInterval = currentTime - this.mHotButtonDownPressTime;

								if (detectInterval >= 1000) {
									// Passing false for pVolumeUp means a VOLUME_CHANGE hot-button
									// action always lowers the volume.
									PlayerControlKeyListener.doKeyAction(this.mParentDialog.getContext(), NAPPreferences.getHotButtonActionHold(this.mParentDialog.getContext()), false);
									// The hot button hold action sets mSuppressKeyUp, so the
									// following key-up is consumed.
									this.mHotButtonDownPressTime = 0;
									this.mSuppressKeyUp = true;
								}
							}

							returnValue = true;
						} else {
							// Process additional keys if they are activated via the dpad
							boolean useTouchScreen = !(this.mParentDialog.getContext().getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH || this.mParentDialog.getContext().getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_UNDEFINED);

							if (NAPPreferences.getUseDPadControls(this.mParentDialog.getContext()) && useTouchScreen && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
								Intent newIntent = new Intent(this.mParentDialog.getContext(), PlayerManager.class);
								newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
								this.mParentDialog.getContext().startService(newIntent);

								returnValue = true;
							} else if (NAPPreferences.getUseDPadControls(this.mParentDialog.getContext()) && useTouchScreen && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
								// Right seeks by +1000 and left by -1200; down goes to the next
								// song and up to the previous one.
								Intent newIntent = new Intent(this.mParentDialog.getContext(), PlayerManager.class);
								newIntent.setAction("SEEK_ADJUST");
								newIntent.putExtra("SEEK_ADJUST", +1000);
								this.mParentDialog.getContext().startService(newIntent);

								returnValue = true;
							} else if (NAPPreferences.getUseDPadControls(this.mParentDialog.getContext()) && useTouchScreen && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
								Intent newIntent = new Intent(this.mParentDialog.getContext(), PlayerManager.class);
								newIntent.setAction("SEEK_ADJUST");
								newIntent.putExtra("SEEK_ADJUST", -1200);
								this.mParentDialog.getContext().startService(newIntent);

								returnValue = true;
							} else if (NAPPreferences.getUseDPadControls(this.mParentDialog.getContext()) && useTouchScreen && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
								Intent newIntent = new Intent(this.mParentDialog.getContext(), PlayerManager.class);
								newIntent.setAction("NEXT");
								this.mParentDialog.getContext().startService(newIntent);

								returnValue = true;
							} else if (NAPPreferences.getUseDPadControls(this.mParentDialog.getContext()) && useTouchScreen && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
								Intent newIntent = new Intent(this.mParentDialog.getContext(), PlayerManager.class);
								newIntent.setAction("PREVIOUS");
								this.mParentDialog.getContext().startService(newIntent);

								returnValue = true;
							}
						}
					}

					// On key-up, the press length picks the action: 1000 ms or more since the
					// recorded start runs the hold action, and less runs the short one. A key-up
					// with no recorded start measures from 0 and so runs the hold action. With
					// remapping off, the key-up is not consumed.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && NAPPreferences.getUseVolumeControls(this.mParentDialog.getContext())) {
							long currentTime = new Date().getTime();

							if (currentTime - this.mVolumeUpPressTime >= 1000) {
								NAPActivity.doVolumeKeyAction(this.mParentDialog.getContext(), NAPPreferences.getVolumeUpActionHold(this.mParentDialog.getContext()), true);
								this.mVolumeUpPressTime = 0;
							} else {
								NAPActivity.doVolumeKeyAction(this.mParentDialog.getContext(), NAPPreferences.getVolumeUpAction(this.mParentDialog.getContext()), true);
								this.mVolumeUpPressTime = 0;
							}

							returnValue = true;
						} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && NAPPreferences.getUseVolumeControls(this.mParentDialog.getContext())) {
							long currentTime = new Date().getTime();

							if (currentTime - this.mVolumeDownPressTime >= 1000) {
								NAPActivity.doVolumeKeyAction(this.mParentDialog.getContext(), NAPPreferences.getVolumeDownActionHold(this.mParentDialog.getContext()), false);
								this.mVolumeDownPressTime = 0;
							} else {
								NAPActivity.doVolumeKeyAction(this.mParentDialog.getContext(), NAPPreferences.getVolumeDownAction(this.mParentDialog.getContext()), false);
								this.mVolumeDownPressTime = 0;
							}

							returnValue = true;
						} else if (keyCode == LG_HOT_BUTTON && NAPPreferences.getUseHotButtonControls(this.mParentDialog.getContext())) {
							// Example: a down at 2000 and an up at 2700 run the short hot-button
							// action; an up at 3200 with no hold fired on repeat runs the hold
							// action.
							long currentTime = new Date().getTime();

							if (currentTime - this.mHotButtonDownPressTime >= 1000) {
								PlayerControlKeyListener.doKeyAction(this.mParentDialog.getContext(), NAPPreferences.getHotButtonActionHold(this.mParentDialog.getContext()), false);
								this.mHotButtonDownPressTime = 0;
							} else {
								PlayerControlKeyListener.doKeyAction(this.mParentDialog.getContext(), NAPPreferences.getHotButtonAction(this.mParentDialog.getContext()), false);
								this.mHotButtonDownPressTime = 0;
							}

							returnValue = true;
						}
					}
				}
			}
		} catch (Exception ee) {
			// Any exception is shown through the activity's error dialog, and the key is left
			// unhandled by returning false.
			NAPActivity.showErrorDialog(ee, "PlayerControlKeyListener");
			returnValue = false;
		}

		return returnValue;
	}
}
