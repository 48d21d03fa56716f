/*
 * No-op wrapper for systems without the platform Visualizer. It reports unsupported and not
 * applied, ignores every call and returns null capture data, which VisualizerActivity draws as an
 * empty frame.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.media.MediaPlayer;

public class VisualizerDummy extends VisualizerWrapper {
	
	public VisualizerDummy()
	{
		super();
	}
	
	@Override
	public void initialize(Context pContext)
	{
		
	}
	
	@Override
	public void uninitialize()
	{
		
	}
	
	@Override
	public boolean isSupported()
	{
		return false;
	}
	
	@Override
	public boolean isApplied()
	{
		return false;
	}
	
	@Override
	public void unapplyVisualizer()
	{
		
	}
	
	@Override
	public void applyVisualizer(MediaPlayer pPlayer)
	{
		
	}
	
	@Override
	public VisualizerDataHolder getCaptureData(boolean pWaveForm)
	{
		return null;
	}
}
