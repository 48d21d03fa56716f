/*
 * Static facade over one VisualizerWrapper, chosen by VisualizerBuilder when the class loads.
 * Every method except isSupported and isSupportedOS holds mLock. This keeps capture reads from the
 * activity's timer from interleaving with apply, unapply and release calls on the same Visualizer.
 * Callers must call initialize before applyVisualizer so the wrapper has a Context for
 * preferences.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class VisualizerManager {
	
	public final static int CAPTURE_TYPE_NONE = -1;
	public final static int CAPTURE_TYPE_WAVE_FORM = 0;
	public final static int CAPTURE_TYPE_FREQUENCY = 1;
	
	public final static int CAPTURE_SIZE_LOW = 0;
	public final static int CAPTURE_SIZE_MEDIUM = 1;
	public final static int CAPTURE_SIZE_HIGH = 2;
	
	public static final String INTENT_FILTER_RECEIVE_VISUALIZER_DATA = "NAP_INTENT_FILTER_RECEIVE_VISUALIZER_DATA";
	public final static String CAPTURE_TYPE = "CAPTURE_TYPE";
	public final static String SAMPLE_RATE = "SAMPLE_RATE";
	
	/**
	 * Update period in milliseconds for VisualizerActivity's timer; 66 ms is about 15 frames per
	 * second.
	 */
	public final static int TIMER_RATE = 66;
	public final static int TIMER_RATE_MAIN_UI = 83;
	
	private static VisualizerWrapper mVisualizerInstance = VisualizerBuilder.newInstance();
	
	private static Object mLock = new Object();
	
	/**
	 * Runs only if an instance of this class is created and collected, and it then releases the
	 * shared static wrapper for everyone.
	 */
	@Override
	public void finalize()
	{
		uninitialize();
	}
	
	public static void initialize(Context pContext)
	{
		try
		{
			synchronized (mLock)
			{				
				mVisualizerInstance.initialize(pContext);
			}
		}
		catch(Exception exception)
		{
			Log.e("NAP", exception.getMessage() + " Source: " + "VisualizerManager - initialize");
		}
	}
	
	public static void uninitialize()
	{
		try
		{
			synchronized (mLock)
			{				
				mVisualizerInstance.uninitialize();
			}
		}
		catch(Exception exception)
		{
			NAPActivity.showErrorDialog(exception, " Source: " + "VisualizerManager - uninitialize");
		}
	}
	
	public static boolean isSupportedOS()
	{
		return AndroidVersions.isGingerbreadAndAbove();
	}
	
	public static boolean isSupported()
	{
		boolean result = false;
		
		// Before Gingerbread this returns false without asking the dummy wrapper.
		if (AndroidVersions.isGingerbreadAndAbove())
		{
			result = mVisualizerInstance.isSupported();
		}
		
		return result;
	}
	
	public static boolean isApplied()
	{
		synchronized (mLock)
		{		
			return mVisualizerInstance.isApplied();
		}
	}
	
	public static void unapplyVisualizer()
	{
		synchronized (mLock)
		{
			mVisualizerInstance.unapplyVisualizer();
		}
	}
	
	public static void applyVisualizer(MediaPlayer pPlayer)
	{
		synchronized (mLock)
		{
			mVisualizerInstance.applyVisualizer(pPlayer);
		}
	}
	
	public static VisualizerDataHolder getCaptureData(boolean pWaveForm)
	{
		synchronized (mLock)
		{
			return mVisualizerInstance.getCaptureData(pWaveForm);
		}
	}
}
