package com.zenvavex.nap;

public class EqualizerBuilder {
	
	/*
	 * Returns a real equalizer on supported systems and a dummy otherwise.
	 */
	public static EqualizerWrapper newInstance() {
		
		EqualizerWrapper result = null;
		
		// Chooses the implementation once by OS level; the dummy keeps callers free of version
		// checks.
		if (Equalizer.isSupportedOS()) {
			result = new EqualizerActual();
		} else {
			result = new EqualizerDummy();
		}
		
		return result;
		
	}
	
}
