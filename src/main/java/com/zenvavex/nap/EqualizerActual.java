/*
 * Wraps the platform audio equalizer effect behind EqualizerWrapper, with an EqualizerSettings
 * object recording band levels and the preset choice. Until a caller attaches a MediaPlayer
 * through applyEqualizer, most getters and setters lazily start an internal player from an app
 * asset and build an equalizer on its session, so bands and presets can be read without a song
 * playing. That path needs initialize to have supplied a context first. Whenever an equalizer is
 * rebuilt, loadEqualizeSettings replays the stored preset or custom bands onto it. Each public
 * method catches its own failures, reports them and returns fixed defaults.
 */
package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.util.List;

@TargetApi(9)
public class EqualizerActual extends EqualizerWrapper {

	// Member variables.
	private android.media.audiofx.Equalizer mAndroidEqualizer = null;
	
	// A silent player used to apply the equalizer on all audio
	// for the setter calls if a valid session ID is not present.
	private int mLastAudioSessionID = AudioEffect.ERROR;
	/**
	 * Stays alive after applyEqualizer moves the equalizer to another session and is released only
	 * in uninitialize.
	 */
	private MediaPlayer mInternalPlayer = null;
	
	// Takes app context.
	private Context mContext = null;

	public EqualizerActual() {
		
	}

	/* 
	 * The context MUST be set!
	 */
	@Override
	public void initialize(Context pContext) {
		// Used to create a custom equalizer and tie it to the app's audio.
		mContext = pContext;
	}

	@Override
	public void uninitialize() {
		try {
			
			// Remove references.
			mContext = null;
			// Clearing mContext stops makeMediaPlayer from creating a new player until initialize
			// runs again. Resetting the session ID makes the next applyEqualizer see a mismatch
			// and build a new equalizer.
			mLastAudioSessionID = AudioEffect.ERROR;
			
			// Cleanup equalizer.
			if(mAndroidEqualizer != null) {
				
				// Free up the memory.
				mAndroidEqualizer.setEnabled(false);
				mAndroidEqualizer.release();
				mAndroidEqualizer = null;
				
			}
			
			// Cleanup player.
			if(mInternalPlayer != null) {
				mInternalPlayer.release();
			}
			mInternalPlayer = null;
			
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: EqualizerActual - uninitialize");
		}
	}
	
	@Override
	public boolean isSupported() {
		
		boolean result = false;
		try {
			// Asks the platform for every installed effect and matches each name, lowercased,
			// against "equalizer". The first hit ends the loop; an exception is reported and the
			// result stays false.
			AudioEffect.Descriptor effects[] = AudioEffect.queryEffects();
			if (effects != null) {
				for (int i = 0; i < effects.length; i++) {
					if (effects[i].name.toLowerCase(NAPPreferences.LOCALE)
							.contains("equalizer")) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - isSupported");
		}
		
		return result;
		
	}

	/*
	 * Creates a silent audio stream so the player can use current settings.
	 */
	private void makeMediaPlayer() {
		
		try {
			
			// Both guards matter: an existing player is reused, and without a context (before
			// initialize or after uninitialize) no player is made, so callers fall back to their
			// defaults.
			if(mInternalPlayer == null && mContext != null) {
				mInternalPlayer = new MediaPlayer();
				// The asset is played on the music stream so the player has an audio session ID an
				// equalizer can attach to.
				AssetFileDescriptor afd = mContext.getAssets().openFd("silence.mp3");
				mInternalPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mInternalPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mInternalPlayer.prepare();
				mInternalPlayer.start();
			}
			
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage() + " Source: EqualizerActual - makeMediaPlayer");
		}
		
	}
	
	/*
	 * Creates an unassigned equalizer and sets up the listener.
	 */
	private void makeEqualizer() {
		
		// Make an empty media player.
		if(mInternalPlayer == null) {
			makeMediaPlayer();
		}

		// The equalizer is created with priority 1000 on the internal player's session but is not
		// enabled here. It serves reads of bands and presets; applyEqualizer is what enables one
		// on a real player.
		if(mInternalPlayer != null) {
			// Add a equalizer effect to the empty player.
			mAndroidEqualizer = new android.media.audiofx.Equalizer(1000, mInternalPlayer.getAudioSessionId());
			
			mAndroidEqualizer
					.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener() {
						
						@Override
						public void onControlStatusChange(AudioEffect pEffect,
								boolean pControlGained) {
							// For some cases the equalizer has been disabled.
							if (pControlGained == false) {
								// Losing control only logs a warning; the equalizer object is kept
								// and nothing is retried.
								Log.w("NAP",
										"Equalizer Control Lost.");
							}
						}
						
					});
			
			// Update in case the settings changed.
			loadEqualizeSettings();
		}
		
	}
	
	@Override
	public short getNumberBands() {
		
		short result = (short) 0;
		try {
			
			// Lazy path shared by the getters: build the internal player, then an equalizer on it.
			// If no player could be made, the default 0 is returned.
			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					result = mAndroidEqualizer.getNumberOfBands();
				}
			} else {
				result = mAndroidEqualizer.getNumberOfBands();
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getNumberBands");
		}
		
		return result;
		
	}

	@Override
	public short[] getBandLevelRange() {
		
		short result[] = null;
		try {
			
			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					result = mAndroidEqualizer.getBandLevelRange();
				} else {
					// With no player the range falls back to {0, 1}, the same value EqualizerDummy
					// returns, so callers still get a two-element array with max above min.
					result = new short[2];
					result[1] = 1;
				}
			} else {
				result = mAndroidEqualizer.getBandLevelRange();	
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getBandLevelRange");
			// An exception yields the same {0, 1} fallback instead of null.
			result = new short[2];
			result[1] = 1;
		}
		
		return result;
		
	}

	@Override
	public short getBandLevel(short pBand) {
		
		short result = (short) 0;
		try {

			// With no equalizer, a level saved in settings is preferred, so reading a stored band
			// creates no player; only an unknown band forces one. Example: with band 2 stored at
			// -300, getBandLevel(2) returns -300 while mAndroidEqualizer stays null.
			if (mAndroidEqualizer == null) {

				// Use locally saved settings because we're not in sync with Android's equalizer.
				EqualizerSettingsPair lsp = mEqualizerSettings.getBandAndLevel(pBand);
				if(lsp == null) {
					makeMediaPlayer();
					if(mInternalPlayer != null) {
						makeEqualizer();
						result = mAndroidEqualizer.getBandLevel(pBand);
					}
				} else {
					result = lsp.mLevel;
				}
				
			} else {
				result = mAndroidEqualizer.getBandLevel(pBand);
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getBandLevel");
		}
		
		return result;
		
	}

	@Override
	public void setBandLevel(short pBand, short pLevel) {
	
		try {

			// Writing directly to the equalizer turns off presets.
			mEqualizerSettings.setUsePreset(false);

			// After switching the settings to custom mode, an equalizer is built if possible so
			// the write reaches the device and not only the settings.
			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();	
				}
			}
			
			// Save to current preferences.
			if(mAndroidEqualizer != null) {
				mAndroidEqualizer.setBandLevel(pBand, pLevel);
				// The level read back from the equalizer, not pLevel, is what gets stored, so
				// settings hold the value the device reports.
				mEqualizerSettings.addBand(pBand, mAndroidEqualizer.getBandLevel(pBand));
			} else {
				// With no equalizer the requested level is stored as given and is applied by
				// loadEqualizeSettings once one is built.
				mEqualizerSettings.addBand(pBand, pLevel);	
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - setBandLevel");
		}
		
	}

	@Override
	public int[] getBandFreqRange(short pBand) {
		
		int result[] = null;
		try {

			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					result = mAndroidEqualizer.getBandFreqRange(pBand);
				} else {
					// No player means a {0, 1} frequency range, matching the other fallbacks.
					result = new int[2];
					result[1] = 1;
				}
			} else {
				result = mAndroidEqualizer.getBandFreqRange(pBand);	
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getBandFreqRange");
			result = new int[2];
			result[1] = 1;
		}
		
		return result;
		
	}

	@Override
	public int getBandCenterFreq(short pBand) {
		
		int result = 0;
		try {

			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					// Returns 0 when no internal player could be made.
					result = mAndroidEqualizer.getCenterFreq(pBand);	
				}
			} else {
				result = mAndroidEqualizer.getCenterFreq(pBand);
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getBandCenterFreq");
		}
		
		return result;
		
	}
	
	/*
	 * Loads equalizer settings based on the last class configuration.
	 * This only works if an equalizer has been created.
	 * 
	 * Expects parameters to be verified before entry.
	 */
	private void loadEqualizeSettings() {
		
		try {

			// Loads a preset.
			if(mEqualizerSettings.getUsePreset() == true && mEqualizerSettings.getPresetNumber() != NO_PRESET) {

				if(mAndroidEqualizer != null) {
					mAndroidEqualizer.usePreset(mEqualizerSettings.getPresetNumber());	
				}
				
			// Loads custom band settings.
			} else {
				// Load custom.
				List<EqualizerSettingsPair> lslp = mEqualizerSettings.getBands();
				for (int li = 0; li < lslp.size(); li++) {
					// Checked per band, so with no equalizer the loop runs without effect.
					if(mAndroidEqualizer != null) {
						mAndroidEqualizer.setBandLevel(lslp.get(li).mBand, lslp.get(li).mLevel);	
					}
				}
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - loadEqualizeSettings");
		}
		
	}
	
	@Override
	public EqualizerSettings getSettings() {
		
		return mEqualizerSettings;
		
	}

	@Override
	public void setSettings(EqualizerSettings pSettings) {
		
		if (pSettings != null) {
			
			// The new object replaces the old one outright and is pushed to a live equalizer at
			// once; a null argument is ignored.
			mEqualizerSettings = pSettings;
			loadEqualizeSettings();
			
		}
		
	}

	@Override
	public void disableEqualizer() {
		
		try {
			
			if(mAndroidEqualizer != null) {
				// Only disables; the equalizer stays attached to its session, and applyEqualizer
				// with the same player enables it again.
				mAndroidEqualizer.setEnabled(false);	
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - disableEqualizer");
		}
		
	}
	
	@Override
	public void unapplyEqualizer() {
		
		try {
			
			if(mAndroidEqualizer != null) {
				
				// Reset to default state.
				mLastAudioSessionID = AudioEffect.ERROR;
				mAndroidEqualizer.setEnabled(false);
				mAndroidEqualizer.release();
				mAndroidEqualizer = null;

				// Switch to general settings.
				makeEqualizer();
				
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual -  unapplyEqualizer");
		}
		
	}
	
	@Override
	public void applyEqualizer(MediaPlayer pPlayer) {

		if (pPlayer != null) {
			
			try {
	
				// A new equalizer is built when none exists or the player's session differs from
				// the last one attached. A player with session 0 is skipped and the current state
				// kept.
				if (mAndroidEqualizer == null
						|| mLastAudioSessionID != pPlayer.getAudioSessionId()) {
	
					// Only attach to a player that has a real audio session.
					if(pPlayer.getAudioSessionId() != 0) {
	
						mLastAudioSessionID = pPlayer.getAudioSessionId();
	
						if (mAndroidEqualizer != null) {
							
							// The previous effect, whether on the internal player or an earlier
							// song, is released before its replacement is created for the new
							// session.
							mAndroidEqualizer.release();
							mAndroidEqualizer = null;
							
						}
						
						// Apply this equalizer to the correct player.
						mAndroidEqualizer = new android.media.audiofx.Equalizer(
								1000, pPlayer.getAudioSessionId());
						mAndroidEqualizer
								.setControlStatusListener(new AudioEffect.OnControlStatusChangeListener() {
									
									@Override
									public void onControlStatusChange(
											AudioEffect pEffect,
											boolean pControlGained) {
										// For some cases the equalizer has been disabled.
										if (pControlGained == false) {
											Log.w("NAP",
													"Equalizer Control Lost.");
										}
									}
									
								});
						// Enabled first, then loadEqualizeSettings replays the stored preset or
						// bands onto the new session.
						mAndroidEqualizer.setEnabled(true);
						
						// Update in case the settings changed.
						loadEqualizeSettings();
						
					}
					
				} else if (mAndroidEqualizer != null) {
					
					// Same session as before, so just re-enable the existing equalizer.
					mAndroidEqualizer.setEnabled(true);
					
				}
			
			} catch (Exception lex) {
				NAPActivity.showErrorDialog(lex, "EqualizerActual - applyEqualizer");
			}

		}
		
	}

	@Override
	public void setPreset(boolean pUsePreset) {

		mEqualizerSettings.setUsePreset(pUsePreset);
		
	}
	
	@Override
	public void setPreset(boolean pUsePreset, short pPreset) {

		// Accepts NO_PRESET or 0 up to one below the preset count; getNumberOfPresets may build
		// the internal equalizer to get that count. Example: with 5 presets, 3 passes and 5 is
		// rejected. If no equalizer can be made the count is 0, so only NO_PRESET passes.
		if (pPreset < getNumberOfPresets()
				&& (pPreset == NO_PRESET || pPreset >= 0)) {

			if (!pUsePreset) {
				// Turning presets off also clears the stored preset number, so later loads fall
				// through to the custom bands.
				mEqualizerSettings.setPresetNumber(NO_PRESET);
				mEqualizerSettings.setUsePreset(pUsePreset);
			} else {
				
				try {
					
					// Save to current preferences and use it.
					if (mAndroidEqualizer == null) {
						makeMediaPlayer();
						if(mInternalPlayer != null) {
							makeEqualizer();
							mAndroidEqualizer.usePreset(pPreset);
							// The stored number is read back from the equalizer after usePreset
							// rather than copied from pPreset.
							mEqualizerSettings.setPresetNumber(mAndroidEqualizer
									.getCurrentPreset());
							mEqualizerSettings.setUsePreset(pUsePreset);
						}
					} else {
						mAndroidEqualizer.usePreset(pPreset);
						mEqualizerSettings.setPresetNumber(mAndroidEqualizer
								.getCurrentPreset());
						mEqualizerSettings.setUsePreset(pUsePreset);
					}
					
				} catch (Exception ex) {
					NAPActivity.showErrorDialog(ex, "EqualizerActual - setPreset");
				}
				
			}
			
		} else {
			
			NAPActivity.showErrorDialog("Invalid Preset Number.", "Set Equalizer Preset");
			
		}
		
	}

	@Override
	public boolean getUsePreset() {
		
		return mEqualizerSettings.getUsePreset();
		
	}

	@Override
	public short getCurrentPreset() {
		
		short result = NO_PRESET;
		try {
			
			// Prevents loading a preset if the user wants to use custom settings.
			if (mAndroidEqualizer != null && mEqualizerSettings.getUsePreset()) {
				result = mAndroidEqualizer.getCurrentPreset();	
			} else if(mEqualizerSettings.getUsePreset()) {
				result = mEqualizerSettings.getPresetNumber();	
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getCurrentPreset");
		}
		
		return result;
		
	}

	@Override
	public short getNumberOfPresets() {
		
		short result = (short) 0;
		try {

			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					result = mAndroidEqualizer.getNumberOfPresets();
				}
			} else {
				result = mAndroidEqualizer.getNumberOfPresets();
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getNumberOfPresets");
		}
		
		return result;
		
	}

	@Override
	public String getPresetName(short pPreset) {
		
		// Stays empty when no equalizer could be made.
		String result = "";
		try {

			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					result = mAndroidEqualizer.getPresetName(pPreset);
				}
			} else {
				result = mAndroidEqualizer.getPresetName(pPreset);
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getPresetName");
		}
		
		return result;
		
	}

	@Override
	public String[] getPresets() {
		
		String result[] = null;
		try {
			
			// The result stays null when no equalizer could be made or it reports no presets.
			// Otherwise index i holds the name of preset i.
			if (mAndroidEqualizer == null) {
				makeMediaPlayer();
				if(mInternalPlayer != null) {
					makeEqualizer();
					int length = mAndroidEqualizer.getNumberOfPresets();
					if (length >= 1) {
						result = new String[length];
						for (int i = 0; i < length; i++) {
							result[i] = mAndroidEqualizer.getPresetName((short) i);
						}
					}
				}
			} else {
				int length = mAndroidEqualizer.getNumberOfPresets();
				if (length >= 1) {
					result = new String[length];
					for (int i = 0; i < length; i++) {
						result[i] = mAndroidEqualizer.getPresetName((short) i);
					}
				}	
			}
			
		} catch (Exception lex) {
			NAPActivity.showErrorDialog(lex, "EqualizerActual - getPresets");
		}
		
		return result;
		
	}

}
