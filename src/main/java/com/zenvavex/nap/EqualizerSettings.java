package com.zenvavex.nap;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable record of equalizer state, keeping at most one entry per band and a preset choice.
 */
public class EqualizerSettings implements Serializable {

	public static final long serialVersionUID = 2139983141L;
	
	// This class keeps a sync with the Equalizer class to load and use settings.
	public List<EqualizerSettingsPair> mBandsAndLevels = new LinkedList<EqualizerSettingsPair>();
	
	// Keeps track of custom band (or levels) vs preset settings for Android equalizers.
	public boolean mUsePreset = false;
	/**
	 * -1 matches NO_PRESET, meaning no preset chosen.
	 */
	public short mPresetNumber = -1;

	/*
	 * Empty constructor.
	 */
	public EqualizerSettings() {
		
	}
	
	/*
	 * Adds a specific frequency band and level to the object,
	 * or updates the level if the band is already present.
	 * 
	 * This can be used to setup, configure, and store a supported
	 * equalizer settings object without using the Equalizer class.
	 */
	public void addBand(short pBand, short pLevel) {

		// Linear search keeps bands unique: an existing band is updated in place, so duplicate
		// adds never grow the list.
		for (int li = 0; li < this.mBandsAndLevels.size(); li++) {
			if (this.mBandsAndLevels.get(li).mBand == pBand) {
				this.mBandsAndLevels.get(li).mLevel = pLevel;
				return;
			}
		}

		// New bands are appended, so load order follows the order bands were first set.
		this.mBandsAndLevels.add(new EqualizerSettingsPair(pBand, pLevel));
		
	}
	
	/*
	 * Get set band and level in defined settings object.
	 * 
	 * Band and level must be already set for a match!
	 */
	public EqualizerSettingsPair getBandAndLevel(short pBand) {
		
		for (int li = 0; li < this.mBandsAndLevels.size(); li++) {
			if (this.mBandsAndLevels.get(li).mBand == pBand) {
				return this.mBandsAndLevels.get(li);
			}
		}
		
		return null;
		
	}
	
	/*
	 * The number of bands in the settings object.
	 */
	public short getNumberBands() {
		
		// Counts only bands that were set, which may be fewer than the device's band count.
		return (short) this.mBandsAndLevels.size();
		
	}

	/*
	 * The current bands set in the settings object.
	 */
	public List<EqualizerSettingsPair> getBands() {
		
		// Returns a new list, so adding or removing entries does not change the settings, but the
		// pair objects are shared and edits to their levels do.
		List<EqualizerSettingsPair> result = new LinkedList<EqualizerSettingsPair>();
		for(int li = 0; li < this.mBandsAndLevels.size(); li++) {
			result.add(this.mBandsAndLevels.get(li));
		}
		
		return result;
		
	}

	/*
	 * If we should load the preset number over custom band settings.
	 */
	public boolean getUsePreset() {
		
		return mUsePreset;
		
	}

	public void setUsePreset(boolean pPreset) {
		
		mUsePreset = pPreset;
		
	}

	/*
	 * The currently set preset number.
	 * Will still return last preset if getUsePreset() is false!
	 */
	public short getPresetNumber() {
		
		return mPresetNumber;
		
	}

	public void setPresetNumber(short pPresetNum) {
		
		mPresetNumber = pPresetNum;
		
	}

}
