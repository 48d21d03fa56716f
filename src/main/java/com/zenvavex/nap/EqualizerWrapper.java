package com.zenvavex.nap;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 
 * Common interface for the Android equalizer (SDK 9 and later)
 * and a dummy fallback for systems without one.
 * 
 * Method names are *mostly* consistent with the standard Android equalizer methods.
 *
 */
public abstract class EqualizerWrapper {
	
	// Common in both equalizer types.
	protected EqualizerSettings mEqualizerSettings = new EqualizerSettings();
	
	/*
	 * Used for NO settings.
	 */
	public static final short NO_PRESET = -1;
	
	/*
	 * Call this before you use the equalizer!
	 * 
	 * The context is needed to create a
	 * a media player to get a proper
	 * audio session ID and make an internal
	 * equalizer so you can access the settings,
	 * add preferences, or save preferences.
	 */
	public abstract void initialize(Context pContext);
	
	/*
	 * Call this when destroying the equalizer.
	 */
	public abstract void uninitialize();
	
	/*
	 * Is an equalizer effect available on this device?
	 */
	public abstract boolean isSupported();
	
	/*
	 * How many frequency bands does this equalizer contain?
	 */
	public abstract short getNumberBands();

	/*
	 * How many levels do the frequency bands have?
	 */
	public abstract short[] getBandLevelRange();
	
	/*
	 * Gets the band level of a frequency.
	 */
	public abstract short getBandLevel(short pBand);
	
	/*
	 * Adds, modifies, and stores a band.
	 * 
	 * Don't use if you want to use a preset class method!
	 */
	public abstract void setBandLevel(short pBand, short pLevel);

	/*
	 * Gets the frequency range of a band.
	 */
	public abstract int[] getBandFreqRange(short pBand);
	
	/*
	 * Gets the center frequency of a band.
	 */
	public abstract int getBandCenterFreq(short pBand);

	/*
	 * Gets the settings for the equalizer.
	 * They are automatically saved with they are
	 * set.
	 */
	public abstract EqualizerSettings getSettings();
	
	/*
	 * Overrides the current settings!
	 */
	public abstract void setSettings(EqualizerSettings pSettings);
	
	/*
	 * Completely disables the equalizer.
	 */
	public abstract void disableEqualizer();
	
	/*
	 * This should only be used on an equalizer using an audio session.
	 * 
	 * This would be used when a user selects a song in his or her
	 * library and wants an audio session to be thrown away and a new
	 * session to be started.
	 * 
	 * Presets or custom audio can then be selected after that.
	 */
	public abstract void unapplyEqualizer();
	
	/*
	 * Prepares the equalizer for a new player.
	 * 
	 * This associates the audio stream of the
	 * player with the equalizer.
	 * 
	 * You will have to call this every time
	 * you switch songs because the stream
	 * changes in MediaPlayer at the native
	 * level.
	 */
	public abstract void applyEqualizer(MediaPlayer pPlayer);
	
	/*
	 * Allows you to use presets or custom settings.
	 * 
	 * If you turn on presets you will get preset settings
	 * that match in frequency and volume per band like your device.
	 * 
	 * If you select false after turning on or off presets
	 * then you will use whatever custom levels were selected.
	 */
	public abstract void setPreset(boolean pUsePreset);
	
	/*
	 * Enable a expert user to select a preset.
	 */
	public abstract void setPreset(boolean pUsePreset, short pPreset);
	
	/*
	 * Determines if current preset or custom
	 * settings would be used in this equalizer.
	 */
	public abstract boolean getUsePreset();

	/*
	 * The current preset or NO_PRESET if presets are not in use.
	 */
	public abstract short getCurrentPreset();
	
	/*
	 * The preset count.
	 */
	public abstract short getNumberOfPresets();
	
	/*
	 * The preset name.
	 * 
	 * @Parameter 1 The preset number.
	 */
	public abstract String getPresetName(short pPreset);
	
	/*
	 * The string array of preset names.
	 * Count of array is equal to count
	 * of presets.
	 */
	public abstract String[] getPresets();

}
