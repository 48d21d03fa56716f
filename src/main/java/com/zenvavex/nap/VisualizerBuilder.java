/*
 * Picks the real Visualizer-backed wrapper on Gingerbread and above, and the no-op dummy
 * otherwise.
 */
package com.zenvavex.nap;

public class VisualizerBuilder {
	
	public static VisualizerWrapper newInstance()
	{
		VisualizerWrapper mResult = null;
		
		if (AndroidVersions.isGingerbreadAndAbove())
		{
			mResult = new VisualizerActual();
		}
		else
		{
			mResult = new VisualizerDummy();
		}
		
		return mResult;
	}
}
