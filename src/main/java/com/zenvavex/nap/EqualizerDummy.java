/*
 * Implements every EqualizerWrapper operation without any audio effect; EqualizerBuilder picks it
 * when Equalizer.isSupportedOS() is false. Setters and lifecycle calls do nothing, except
 * setSettings, which keeps a non-null object. Getters return fixed values: false, 0, an empty
 * name, a null preset list and {0, 1} ranges.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.media.MediaPlayer;

public class EqualizerDummy extends EqualizerWrapper {

	@Override
	public void initialize(Context pContext) {

	}

	@Override
	public void uninitialize() {
		
	}

	@Override
	public boolean isSupported() {
		
		return false;
		
	}

	@Override
	public short getNumberBands() {
		
		return 0;
		
	}

	@Override
	public short[] getBandLevelRange() {

		// The {0, 1} array keeps max above min, the same fallback EqualizerActual returns.
		short result[] = new short[2];
		result[1] = 1;
		return result;
		
	}

	@Override
	public short getBandLevel(short pBand) {

		return 0;
	}
	
	@Override
	public void setBandLevel(short pBand, short pLevel) {

		
	}

	@Override
	public int[] getBandFreqRange(short pBand) {

		int result[] = new int[2];
		result[1] = 1;
		return result;
		
	}

	@Override
	public int getBandCenterFreq(short pBand) {

		return 0;
		
	}

	@Override
	public EqualizerSettings getSettings() {
		
		return mEqualizerSettings;
		
	}

	@Override
	public void setSettings(EqualizerSettings pSettings) {
		
		// A null argument leaves the current settings in place.
		if (pSettings != null) {
			
			mEqualizerSettings = pSettings;
			
		}
		
	}

	@Override
	public void disableEqualizer() {

		
	}

	@Override
	public void unapplyEqualizer() {
		
		
	}
	
	@Override
	public void applyEqualizer(MediaPlayer pPlayer) {

		
	}

	@Override
	public void setPreset(boolean pUsePreset) {

		
	}
	
	@Override
	public void setPreset(boolean pUsePreset, short pPreset) {

		
	}

	@Override
	public boolean getUsePreset() {
		
		return false;
		
	}

	@Override
	public short getCurrentPreset() {
		
		return 0;
		
	}

	@Override
	public short getNumberOfPresets() {
		
		return 0;
		
	}

	@Override
	public String getPresetName(short pPreset) {
		
		return "";
		
	}

	@Override
	public String[] getPresets() {
		
		return null;
		
	}

}
