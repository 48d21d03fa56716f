package com.zenvavex.nap;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Contract for a visualizer backend that attaches to a MediaPlayer and supplies capture frames for
 * drawing; support should be checked before applying.
 */
public abstract class VisualizerWrapper 
{
	/**
	 * Applies the Visualizers
	 */
	public abstract void applyVisualizer(MediaPlayer pMediaPlayer);
	
	/**
	 * Removes the Visualizers
	 */
	public abstract void unapplyVisualizer();
	
	/**
	 * Checks if a Visualizer is currently Applied
	 */
	public abstract boolean isApplied();
	
	/**
	 * Checked if Visualizers are Supported
	 * @return is Visualizers Supported
	 */
    public abstract boolean isSupported();
    
    /**
     * Sets up Visualizers on the Context Passed
     * @param pContext
     */
	public abstract void initialize(Context pContext);
	
	/**
	 * Resets Visualizers on the Context that was passed in Initialize
	 */
	public abstract void uninitialize();
	
	/**
	 * Gets the Song Capture Data for the Displaying the Visualizer
	 * @param pIsWaveForm Is the Returned Data to be Wave Form Data or VU FFT Data
	 * @return Output Data
	 */
	public abstract VisualizerDataHolder getCaptureData(boolean pIsWaveForm);
}
