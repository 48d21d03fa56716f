/*
 * Draws captured audio on a canvas, either as a waveform trace or as a magnitude spectrum, and
 * repaints only when new data arrives. setSongCapture stores the bytes, sampling rate and mode,
 * then calls invalidate, so onDraw later reads those three fields. onDraw derives an axis margin
 * and a font size from the view height, then takes one of four paths: a flat centre line or a
 * labelled empty axis when there is no data, otherwise a connected waveform or a scaled spectrum
 * with frequency labels. The three Paint fields are shared by all paths, and onDraw switches their
 * anti-aliasing on each pass.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VisualizerView extends View 
{
	/**
	 * Capture bytes from the last setSongCapture call; null or a single byte makes onDraw draw
	 * only a placeholder.
	 */
	private byte[] mSongBytes = null;
	/**
	 * Sampling rate, used only to compute the spectrum's frequency labels.
	 */
	private int mSamplingRate = 0;
	/**
	 * True selects waveform drawing and false selects the spectrum path.
	 */
	private boolean mWaveForm = true;
	
	/**
	 * Paint for the data trace; it is also used for the flat line shown when waveform mode has no
	 * data.
	 */
	private Paint mLineColor = new Paint();
	/**
	 * Paint for the horizontal spectrum axis.
	 */
	private Paint mAxisColor = new Paint();
	/**
	 * Paint for the axis labels; its text size is recomputed on every draw.
	 */
	private Paint mTextColor = new Paint();
	
	/**
	 * Largest spectrum magnitude seen across all draws. It only grows, so the vertical scale never
	 * shrinks between frames, and a quiet frame is drawn small rather than stretched to full
	 * height.
	 */
	private float mPreviousMaxY = 0f;

    public VisualizerView(Context context)
    {
        super(context);
        initialize();
    }

    public VisualizerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    /**
     * Both constructors call this, so views created in code and views inflated from layout XML
     * start with the same white paints.
     */
    private void initialize()
    {
    	mLineColor.setStrokeWidth(1f);
    	mLineColor.setAntiAlias(true);
    	mLineColor.setColor(Color.WHITE);
    	mAxisColor.setStrokeWidth(2f);
    	mAxisColor.setAntiAlias(true);
    	mAxisColor.setColor(Color.WHITE);
    	mTextColor.setStrokeWidth(1f);
    	mTextColor.setAntiAlias(true);
    	mTextColor.setColor(Color.WHITE);
    }
    
    public int getTextColor()
    {
    	return mTextColor.getColor();
    }
    
    public void setTextColor(int pRGB)
    {
    	mTextColor.setColor(pRGB);
    }
    
    public int getLineColor()
    {
    	return mLineColor.getColor();
    }
    
    public void setLineColor(int pRGB)
    {
    	mLineColor.setColor(pRGB);
    }
    
    public int getAxisColor()
    {
    	return mAxisColor.getColor();
    }
    
    public void setAxisColor(int pRGB)
    {
    	mAxisColor.setColor(pRGB);
    }

	public void setSongCapture(boolean pWaveForm, int pSamplingRate, byte[] pBytes)
    {
		// The array reference is stored as is, so any change the caller makes to it before the
		// next draw shows up in that draw.
		this.mSongBytes = pBytes;
		this.mSamplingRate = pSamplingRate;
		this.mWaveForm = pWaveForm;

		//Rendering is done Event Driven instead of Thread Driven
		//--
		this.invalidate();
	}

    @Override
    protected void onDraw(Canvas pCanvas) 
    {
        super.onDraw(pCanvas);
        
        try
        {
        	Rect rect = new Rect();
        	rect.set(0, 0, this.getWidth(), this.getHeight());
        	
        	//Calculate Suggested Axis Height Margin
        	//--
        	int suggestedAxisHeightMargin = 17;
        	// Margin example: a view 300 px tall gives 30, while a view 100 px tall gives 10,
        	// which the next line raises to 17.
        	suggestedAxisHeightMargin = (this.getHeight() != 0? this.getHeight() / 10 : suggestedAxisHeightMargin); //10 Percent Height or Default to 17
        	suggestedAxisHeightMargin = (suggestedAxisHeightMargin < 17? 17 : suggestedAxisHeightMargin); //Minimum Height to be at least 17
        	
        	//Calculate Suggested Font Size
        	//--
        	int suggestedFontSize = 12;
        	// Font size is the height divided by 11, clamped to 12..30: 100 px gives 9, raised to
        	// 12; 300 px gives 27; 500 px gives 45, lowered to 30.
        	suggestedFontSize = (this.getHeight() != 0? this.getHeight() / 11 : suggestedFontSize);
        	suggestedFontSize = (suggestedFontSize < 12? 12 : suggestedFontSize);
        	suggestedFontSize = (suggestedFontSize > 30? 30 : suggestedFontSize);
        	mTextColor.setTextSize(suggestedFontSize);
        	
            // Only null or a one-byte array counts as no data here; both modes then draw a
            // placeholder.
            if(mSongBytes == null || mSongBytes.length == 1)
            {
            	if(mWaveForm)
            	{
            		//Nothing to render - Display a straight line
            		//--
	            	//Calculate Axis Height Point
	            	//--
	            	float suggestedAxisHeight = 0f;
	            	// The waveform placeholder is one line at mid-height in the line colour, which
	            	// is the same row a silent -128 sample is drawn on below.
	            	suggestedAxisHeight = (this.getHeight() != 0? (float)this.getHeight() / (float)2 : suggestedAxisHeight);
	            	
	            	mLineColor.setAntiAlias(false);
	            	mAxisColor.setAntiAlias(false);

	            	//Draw the Axises
	            	//--
	            	//X - Axis
	            	pCanvas.drawLine(0, suggestedAxisHeight, this.getWidth(), suggestedAxisHeight, this.mLineColor);
            	}
            	else
            	{
	            	//Calculate Axis Height Point
	            	//--
	            	int suggestedAxisHeight = rect.height() - suggestedAxisHeightMargin;

	            	// The spectrum placeholder puts the axis margin pixels above the bottom edge,
	            	// leaving that band free for the labels.
	            	mLineColor.setAntiAlias(false);
	            	mAxisColor.setAntiAlias(false);

	            	//Draw the Axises
	            	//--
	            	//X - Axis
	            	pCanvas.drawLine(0, suggestedAxisHeight, rect.width(), suggestedAxisHeight, this.mAxisColor);
	            	
	            	//Draw Text for Axis
	            	//--
	            	//To determine the text height
	            	Rect textRect = new Rect();
	            	// The bounds of "a" give the glyph height used to place the labels; if that
	            	// height is 0 the labels go 3 px below the axis instead.
	            	this.mTextColor.getTextBounds("a", 0, 1, textRect);
	            	//Max Frequency
					String maxFrequencyText = "44 Khz";
					//Find out how much space is this begin taken
					float lenMaxFrequencyText = this.mTextColor.measureText(maxFrequencyText);
	            	//X-Axis
	            	if(textRect.height() == 0)
	            		pCanvas.drawText("0 Khz", 0, suggestedAxisHeight + 3, this.mTextColor); //Text Approx Height
	            	else
	            		pCanvas.drawText("0 Khz", 0, suggestedAxisHeight + (textRect.height() / 2) + (suggestedAxisHeightMargin / 2) + 3, this.mTextColor); //Text Exact Height
	            	// The right label is right-aligned by subtracting its measured width from the
	            	// view width. Baseline example: axis at 270, margin 30 and a glyph 14 px tall
	            	// give 270 + 7 + 15 + 3 = 295.
	            	pCanvas.drawText(maxFrequencyText, this.getWidth() - lenMaxFrequencyText, (textRect.height() != 0? suggestedAxisHeight + (textRect.height() / 2) + (suggestedAxisHeightMargin / 2) + 3 : suggestedAxisHeight + 3), this.mTextColor);
            	}
            }
            else
            {
	            if(mWaveForm)
	            {
	                // Waveform bytes equal to -128 sit on the centre line, so a frame made only of
	                // them is silent and is drawn without anti-aliasing.
	                boolean nonZeroValueFound = false;
	                
                	//Main Values
                	//--
                	for (int i = 0; i < this.mSongBytes.length; i++) 
                	{
                		if(this.mSongBytes[i] != -128)
                		{
                			nonZeroValueFound = true;
                			break;
                		}
                	}
                	
                	if(nonZeroValueFound)
                	{
                		this.mLineColor.setAntiAlias(true);
                		this.mAxisColor.setAntiAlias(true);
                	}
                	else
                	{
                		this.mLineColor.setAntiAlias(false);
                		this.mAxisColor.setAntiAlias(false);
                	}
                	
                	//The captured wave is an 8 bit unsigned number
    	            float[] points = new float[mSongBytes.length * 4];
    	            // Each segment joins sample i to sample i+1, so n bytes give n-1 segments in
    	            // the first (n-1)*4 slots of points.
    	            for (int i = 0; i < this.mSongBytes.length - 1; i++) 
    	            {
    	            	// x is scaled with integer arithmetic: with 256 bytes and a width of 510,
    	            	// sample 1 lands at 510*1/255 = 2.
    	            	points[i * 4] = rect.width() * i / (mSongBytes.length - 1);
    	                // Adding 128 and casting back to byte recentres each sample: a stored -128
    	                // becomes 0 (mid-height), 0 becomes -128 (top) and -1 becomes 127 (near
    	                // the bottom). With a height of 200, byte 0 gives 100 + (-128)*100/128 =
    	                // 0.
    	                points[i * 4 + 1] = (rect.height() / 2) + (byte)(this.mSongBytes[i] + 128) * (rect.height() / 2) / 128;         //Since Int is -128 to 127 convert Int to Byte
    	                points[i * 4 + 2] = rect.width() * (i + 1) / (mSongBytes.length - 1);
    	                // The segment's end sample uses the same mapping.
    	                points[i * 4 + 3] = (rect.height() / 2) + (byte)(this.mSongBytes[i + 1] + 128) * (rect.height() / 2) / 128;     //Since Int is -128 to 127 convert Int to Byte
    	            }
    	            pCanvas.drawLines(points, this.mLineColor);
	            }
	            else
	            {
                	//Main Values
                	//--
	                boolean nonZeroValueFound = false;
                	// Spectrum bytes are tested against 0 rather than -128. Any non-zero byte,
                	// including the first two, turns on anti-aliasing and the trace drawing below.
                	for (int i = 0; i < this.mSongBytes.length; i++) 
                	{
                		if(this.mSongBytes[i] != 0)
                		{
                			nonZeroValueFound = true;
                			break;
                		}
                	}

                	if(nonZeroValueFound)
                	{
                		this.mLineColor.setAntiAlias(true);
                		this.mAxisColor.setAntiAlias(true);
                	}
                	else
                	{
                		this.mLineColor.setAntiAlias(false);
                		this.mAxisColor.setAntiAlias(false);
                	}

                	//Calculate Axis Height Point
	            	//--
	            	int suggestedAxisHeight = rect.height() - suggestedAxisHeightMargin;

	            	// In x the source range runs from 2, the first render position, to the last
	            	// position stored below; in y it runs from 0 to the peak magnitude.
	            	double MAX_AREA_X = 0f;
	            	double MAX_AREA_Y = 0f;
	            	double MIN_AREA_X = 2;
	            	double MIN_AREA_Y = 0f;
	            	// The target area is the view width minus 2 and the height above the label
	            	// margin.
	            	int TARGET_AREA_X_RENDER = rect.width() - 2;
	            	int TARGET_AREA_Y_RENDER = (rect.height() - suggestedAxisHeightMargin + 0);

	            	//Rectangular to Polar Coordinate Conversion
	            	//--
	            	//Pairs of X Position and Magnitude (amplitude contribution of real and imaginary parts)
	            	float[] mag = new float[this.mSongBytes.length - 2]; //0 is dc, nyquist in 1st value
	            	// mag holds (x, magnitude) pairs. Bytes 0 and 1 are skipped, and each later
	            	// byte pair r, r+1 gives one entry: with 8 bytes, r = 2, 4, 6 fills i = 0, 2,
	            	// 4 and uses all 6 slots.
	            	int i = 0;
	            	// Render x starts at 2 and steps by 3 per bin, so bins sit at 2, 5, 8 and so
	            	// on.
	            	int renderXPos = 0 + 2;
	            	for (int r = 2; r < this.mSongBytes.length - 1; r += 2) 
	            	{
	                    mag[i] = renderXPos;
	                    // Magnitude is sqrt(re² + im²) of the byte pair, computed in int: bytes 3
	                    // and 4 give 5, and -128, -128 gives about 181.
	                    mag[i + 1] = (float) Math.sqrt(Math.abs((this.mSongBytes[r] * this.mSongBytes[r]) + (this.mSongBytes[r + 1] * this.mSongBytes[r + 1])));
	                    if(MAX_AREA_X < mag[i]) 
	                    {
	                    	MAX_AREA_X = mag[i];
	                    }
	                    if(MAX_AREA_Y < mag[i + 1]) 
	                    {
	                    	MAX_AREA_Y = mag[i + 1];
	                    }
	                    // Raising the running peak here lets it include this frame before the
	                    // scale is computed.
	                    if(this.mPreviousMaxY < mag[i + 1]) 
	                    {
	                    	this.mPreviousMaxY = mag[i + 1];
	                    }
	                    renderXPos = renderXPos + 3;
                        i += 2;
	            	}
                	// Scaling against the all-time peak keeps frames comparable: if an earlier
                	// frame peaked at 100 and this one peaks at 50, this frame fills only half the
                	// height.
                	if(MAX_AREA_Y < this.mPreviousMaxY) {MAX_AREA_Y = this.mPreviousMaxY;}
                	
	            	//Normalize Points to Target Render Area
	            	//--
	            	//Line Equation:
	            	//--
	            	//Y = mX + t
	            	//Range Ya to Yb, Xa to Xb
	            	//m = (Yb - Ya) / (Xb - Xa)
	            	//t = (Yb * Xa) - (Ya * Xb) / (Xb - Xa)
	            	double Sx = 0f;
	            	// Sx and Tx map x linearly from [2, last x] onto [0, width - 2]. With 8 bytes
	            	// x ends at 8; with a width of 302, Sx = 300/6 = 50 and Tx = -600/6 = -100, so
	            	// x = 5 maps to 150. Each guard leaves its factor at 0 when the range would
	            	// divide by zero.
	            	if((MAX_AREA_X - MIN_AREA_X) != 0f && (TARGET_AREA_X_RENDER + 0) != 0)
	            	{
	            		Sx = (double) ((TARGET_AREA_X_RENDER + 0) / (MAX_AREA_X - MIN_AREA_X));
	            	}
	            	double Tx = 0f;
	            	if((((MAX_AREA_X * 0) - (MIN_AREA_X * TARGET_AREA_X_RENDER)) != 0f) && (MAX_AREA_X - MIN_AREA_X) != 0f)
	            	{
	            		Tx = (double) ((((MAX_AREA_X * 0) - (MIN_AREA_X * TARGET_AREA_X_RENDER)) / (MAX_AREA_X - MIN_AREA_X)));
	            	}
	            	double Sy = 0f;
	            	// Sy maps magnitudes 0..peak onto 0..target height.
	            	if((MAX_AREA_Y - MIN_AREA_Y) != 0f && (TARGET_AREA_Y_RENDER + 0) != 0)
	            	{
	            		Sy = (double) ((TARGET_AREA_Y_RENDER + 0) / (MAX_AREA_Y - MIN_AREA_Y));
	            	}
	            	// MIN_AREA_Y is 0, so the numerator tested below is always 0 and Ty stays 0.
	            	double Ty = 0f;
	            	if((((MAX_AREA_Y * 0) - (MIN_AREA_Y * TARGET_AREA_Y_RENDER)) != 0f) && (MAX_AREA_Y - MIN_AREA_Y) != 0f)
	            	{
	            		Ty = (double) ((((MAX_AREA_Y * 0) - (MIN_AREA_Y * TARGET_AREA_Y_RENDER)) / (MAX_AREA_Y - MIN_AREA_Y)));
	            	}

	            	//Render Accurate Points
	            	//--
	            	float mPoints[] = new float[mag.length * 4];
	    	        // Each pass writes one segment from bin k to bin k+1 into the four slots
	    	        // starting at i*4. Larger magnitudes get smaller y because the scaled value is
	    	        // subtracted from the baseline.
	    	        for (i = 0; i < mag.length - 1; i += 2) 
	    	        {
	    	        	mPoints[i * 4] = (float) ((mag[i] * Sx + Tx));
	    	        	mPoints[i * 4 + 1] = (float) (TARGET_AREA_Y_RENDER) - (float) (mag[i + 1] * Sy + Ty);
	    	        	// When no next bin exists, the last segment runs down to the bottom-right
	    	        	// corner (width, baseline) instead.
	    	        	if((i + 3) < mag.length)
	    	        	{
	    	        		mPoints[i * 4 + 2] = (float) (mag[i + 2] * Sx + Tx);
	    	        		mPoints[i * 4 + 3] = (float) (TARGET_AREA_Y_RENDER) - (float) (mag[i + 3] * Sy + Ty);
	    	        	}
	    	        	else
	    	        	{
	    	        		mPoints[i * 4 + 2] = rect.width();
	    	        		mPoints[i * 4 + 3] = TARGET_AREA_Y_RENDER;
	    	        	}
	    	        }

	                //Render Accurate Lines
	    	        //--
	    	        if(nonZeroValueFound == true)
	    	        {
	    	        	pCanvas.drawLines(mPoints, this.mLineColor);
	    	        }

	                //Add Starting Line from 0 Y Value
	                //--
	            	if((mPoints.length != 0) && (nonZeroValueFound == true))
	            	{
    	            	// This joins (2, axis height) to the first bin, so the trace starts on the
    	            	// axis; suggestedAxisHeight equals TARGET_AREA_Y_RENDER here.
    	            	pCanvas.drawLine((float) MIN_AREA_X, suggestedAxisHeight, mPoints[0], mPoints[1], this.mLineColor);
	            	}
	                
            		// The axis is drawn one pixel below the baseline, so it does not cover
            		// zero-magnitude points.
            		pCanvas.drawLine(0, TARGET_AREA_Y_RENDER + 1, rect.width(), TARGET_AREA_Y_RENDER + 1, this.mAxisColor);

	            	//Draw Text for Axis
	            	//--
            		long minFrequency = (1 * this.mSamplingRate) / (this.mSongBytes.length / 2);
	            	// The line above gives rate/(n/2) and this one gives (n/2 + 1)*rate/(n/2),
	            	// computed in long because the product can pass the int range. With n = 1024
	            	// and rate 44100000, min = 86132 and max = 44186132.
	            	long maxFrequency = ((1L + (this.mSongBytes.length / 2)) * this.mSamplingRate) / (this.mSongBytes.length / 2);
	            	Rect textRect = new Rect();
	            	this.mTextColor.getTextBounds("a", 0, 1, textRect);
					// Both values are divided by 1,000,000 before " Khz" is appended, so that
					// example prints "0 Khz" and "44 Khz".
					String minFrequencyTxt = String.valueOf(minFrequency / 1000 / 1000) + " Khz";
					String maxFrequencyTxt = String.valueOf(maxFrequency / 1000 / 1000) + " Khz";
					//Find out how much space is this begin taken
					float lenMaxFrequencyTxt = this.mTextColor.measureText(maxFrequencyTxt);
					// With no measured glyph height, both labels go 3 px below the axis; otherwise
					// they are centred in the margin band, as in the placeholder path.
					if(textRect.height() == 0)
					{
						pCanvas.drawText(minFrequencyTxt, 0, suggestedAxisHeight + 3, this.mTextColor); //Text Approx Height
						pCanvas.drawText(maxFrequencyTxt, this.getWidth() - lenMaxFrequencyTxt, suggestedAxisHeight + 3, this.mTextColor); //Text Approx Height
					}
					else
					{
						pCanvas.drawText(minFrequencyTxt, 0, (textRect.height() != 0? suggestedAxisHeight + (textRect.height() / 2) + (suggestedAxisHeightMargin / 2) + 3 : suggestedAxisHeight), this.mTextColor); //Text Exact Height
						pCanvas.drawText(maxFrequencyTxt, this.getWidth() - lenMaxFrequencyTxt, (textRect.height() != 0? suggestedAxisHeight + (textRect.height() / 2) + (suggestedAxisHeightMargin / 2) + 3 : suggestedAxisHeight), this.mTextColor); //Text Exact Height
					}
	            }
            }
        }
        catch(Exception ex)
        {
        	// Any exception while drawing is logged under the "NAP" tag, and onDraw then returns
        	// normally.
        	Log.e("NAP", ex.getMessage());
        }
    }
}
