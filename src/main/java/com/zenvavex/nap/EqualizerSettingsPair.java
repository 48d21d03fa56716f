/*
 * Serializable pair of a band index and its level, the element EqualizerSettings stores and
 * EqualizerActual replays.
 */
package com.zenvavex.nap;

import java.io.Serializable;

public class EqualizerSettingsPair implements Serializable {

	public static final long serialVersionUID = 1137983152L;
	public short mBand = 0;
	public short mLevel = 0;
	
	public EqualizerSettingsPair() {
		
	}
	
	public EqualizerSettingsPair(short pBand, short pLevel) {
		mBand = pBand;
		mLevel = pLevel;
	}

}
