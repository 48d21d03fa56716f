/*
 * One capture snapshot. The defaults, -1 for rate and type with null data, read as
 * CAPTURE_TYPE_NONE.
 */
package com.zenvavex.nap;

public class VisualizerDataHolder {
	
	public byte[] mData = null;
	public int mSampleRate = -1;
	public int mCaptureType = -1;
}
