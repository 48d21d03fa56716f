/*
 * Wraps the platform Visualizer attached to a MediaPlayer's audio session. initialize only stores
 * the Context used to read the capture-size preference, so it must run before applyVisualizer.
 * applyVisualizer releases any earlier instance, creates one on the session, sizes it and enables
 * it. getCaptureData then copies a waveform or FFT snapshot into a VisualizerDataHolder, and
 * unapplyVisualizer or uninitialize disable and release it.
 */
package com.zenvavex.nap;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AudioEffect.Descriptor;
import android.media.audiofx.Visualizer;

@TargetApi(9)
public class VisualizerActual extends VisualizerWrapper {
	
	private Visualizer mVisualizer = null;
	private Context mContext = null;
	
	public VisualizerActual()
	{
		super();
	}
	
	@Override
	public void initialize(Context pContext)
	{
		mContext = pContext;
	}
	
	@Override
	public void uninitialize()
	{
		if (mVisualizer != null)
		{
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
		
		mContext = null;
	}
	
	/**
	 * Scans the installed audio effects for one whose lower-cased name contains "visualizer". A
	 * null list, or no match, yields false.
	 */
	@Override
	public boolean isSupported()
	{
		boolean result = false;
		
		try
		{
			Descriptor[] descriptors = AudioEffect.queryEffects();
			
			if (descriptors != null)
			{
				for (int index = 0; index < descriptors.length; index++)
				{
					String name = descriptors[index].name.toLowerCase(NAPPreferences.LOCALE);
					
					if (name.contains("visualizer"))
					{
						result = true;
						
						break;
					}
				}
			}
		}
		catch(Exception exception)
		{
			NAPActivity.showErrorDialog(exception, "VisualizerActual - isSupported");
		}
		
		return result;
	}
	
	@Override
	public boolean isApplied()
	{
		boolean result = false;
		
		try
		{
			if (mVisualizer != null)
			{
				result = mVisualizer.getEnabled();
			}
		}
		catch(Exception exception)
		{
			NAPActivity.showErrorDialog(exception, "VisualizerActual - isApplied");
		}
		
		return result;
	}
	
	@Override
	public void unapplyVisualizer()
	{
		try
		{
			if (mVisualizer != null)
			{
				mVisualizer.setEnabled(false);
				mVisualizer.release();
				mVisualizer = null;
			}
		}
		catch(Exception exception)
		{
			NAPActivity.showErrorDialog(exception, "VisualizerActual - unapplyVisualizer");
		}
	}
	
	@Override
	public void applyVisualizer(MediaPlayer pPlayer)
	{
		try
		{
			// A session id of 0 means there is no usable session, so any existing visualizer is
			// released instead of being attached.
			if (pPlayer != null && pPlayer.getAudioSessionId() != 0)
			{
				// The previous instance is released first, so at most one Visualizer is ever held.
				unapplyVisualizer();

				mVisualizer = new Visualizer(pPlayer.getAudioSessionId());
				
				int captureSize = NAPPreferences.getVisualizerCaptureSize(mContext);
				
				// High uses the top of the supported range and the final else, Low, uses the
				// bottom.
				if (captureSize == VisualizerManager.CAPTURE_SIZE_HIGH)
				{
					mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				}
				else if (captureSize == VisualizerManager.CAPTURE_SIZE_MEDIUM)
				{
					// Medium is the midpoint of the supported range rounded down to a power of two,
					// e.g. 128..1024 gives 128 + 448 = 576, so 512. When the range has one value, the
					// min is added to itself instead and the result is capped at the max.
					int difference = Math.abs(Visualizer.getCaptureSizeRange()[1] - Visualizer.getCaptureSizeRange()[0]);
					
					if (difference != 0)
					{
						difference /= 2;
					}
					else
					{
						difference = Visualizer.getCaptureSizeRange()[0];
					}
					
					mVisualizer.setCaptureSize(Math.min(Integer.highestOneBit(Visualizer.getCaptureSizeRange()[0] + difference), Visualizer.getCaptureSizeRange()[1]));
				}
				else
				{
					mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
				}
				
				// Enabling is done last because the platform Visualizer accepts setCaptureSize
				// only while disabled.
				mVisualizer.setEnabled(true);
			}
			else
			{
				if (mVisualizer != null)
				{
					unapplyVisualizer();
				}
			}
		}
		catch(Exception exception)
		{
			NAPActivity.showErrorDialog(exception, "VisualizerActual - applyEqualizer");
		}
	}
	
	/**
	 * Allocates a new buffer of getCaptureSize bytes on each call, so callers may keep the array.
	 * With no visualizer, the holder keeps its defaults, including type -1, which equals
	 * CAPTURE_TYPE_NONE. A failed read sets the type to NONE and leaves the data null.
	 */
	@Override
	public VisualizerDataHolder getCaptureData(boolean pWaveForm)
	{
		VisualizerDataHolder newDataHolder = new VisualizerDataHolder();

		if (mVisualizer != null)
		{
			newDataHolder.mSampleRate = mVisualizer.getSamplingRate();
			
			int capSize = mVisualizer.getCaptureSize();
			
			byte[] captureData = new byte[capSize];
		
			if (pWaveForm)
			{
				newDataHolder.mCaptureType = VisualizerManager.CAPTURE_TYPE_WAVE_FORM;
				
				if (mVisualizer.getWaveForm(captureData) == Visualizer.SUCCESS)
				{
					newDataHolder.mData = captureData;
				}
				else
				{
					newDataHolder.mCaptureType = VisualizerManager.CAPTURE_TYPE_NONE;
				}
			}
			else
			{
				newDataHolder.mCaptureType = VisualizerManager.CAPTURE_TYPE_FREQUENCY;
				
				if (mVisualizer.getFft(captureData) == Visualizer.SUCCESS)
				{
					newDataHolder.mData = captureData;
				}
				else
				{
					newDataHolder.mCaptureType = VisualizerManager.CAPTURE_TYPE_NONE;
				}
			}
		}
		
		return newDataHolder;
	}
}
