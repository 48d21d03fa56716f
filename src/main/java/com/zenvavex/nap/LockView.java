/*
 * Draws a lock indicator: an outer stroked circle and an inner teal circle, both centred half the
 * lock radius above a given point. Callers place it with setOuterDrawPosition, which resets the
 * inner circle to its minimum, then grow the inner circle with setInnerDrawRadius; each setter
 * redraws the view.
 */
package com.zenvavex.nap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class LockView extends View {
	private Paint mLineColor = new Paint();
	private Paint mInnerLineColor = new Paint();
	  
	private int mLockRadius = 100;
	private float mDrawPosX = 0;
	private float mDrawPosY = 0;
	private float mInnerDrawRadius = 0;
	private float mMinInnerDrawRadius = 60;
	
	public LockView(Context context) {
        super(context);
        initialize();
    }
	
	public LockView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
        initialize();
    }

	private void initialize() {
		this.mLineColor.setStrokeWidth(4);
		this.mLineColor.setAntiAlias(true);
		this.mLineColor.setColor(0xFFFFFFFF);
	   	this.mLineColor.setStyle(Paint.Style.STROKE);
	   	
		this.mInnerLineColor.setStrokeWidth(4);
		this.mInnerLineColor.setAntiAlias(true);
		this.mInnerLineColor.setColor(Color.parseColor("#1ec2c4"));
	   	this.mInnerLineColor.setStyle(Paint.Style.STROKE);
	}
	
	public int getOuterLineColor()
	{
		return this.mLineColor.getColor();
	}
	public void setOuterLineColor(int pRGB)
	{	
		this.mLineColor.setColor(pRGB);
	}

	public int getInnerLineColor()
	{
		return this.mInnerLineColor.getColor();
	}
	public void setInnerLineColor(int pRGB)
	{	
		this.mInnerLineColor.setColor(pRGB);
	}

	public void setLockRadius(int pSize)
	{
		// Zero is ignored and a negative size is made positive, e.g. -80 gives 80.
		if (pSize != 0)
			this.mLockRadius = Math.abs(pSize);
	}
	
	public void setOuterDrawPosition(float pX, float pY)
	{
		this.mDrawPosX = pX; 
		this.mDrawPosY = pY;
		// Each new position starts the inner circle at its minimum size.
		this.mInnerDrawRadius = this.mMinInnerDrawRadius;
		
		// Trigger A Force Redraw
		this.invalidate();
	}
	
	public void setInnerDrawRadius(float pSize)
	{
		// Clamps the inner radius, e.g. with a lock radius of 100: 30 gives 60, 75 stays 75, 150
		// gives 100.
		if (pSize < this.mMinInnerDrawRadius)
		{
			this.mInnerDrawRadius = this.mMinInnerDrawRadius;
		} else if (pSize < this.mLockRadius) {
			this.mInnerDrawRadius = Math.abs(pSize);
		} else {
			this.mInnerDrawRadius = this.mLockRadius;
		}
		
		// Trigger A Force Redraw
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		super.onDraw(pCanvas);
		
		try
		{
			// Integer halving lifts the centre, e.g. radius 100 and y 500 give a centre y of 450;
			// radius 101 also lifts by 50.
			pCanvas.drawCircle(this.mDrawPosX, this.mDrawPosY - (this.mLockRadius / 2),
					           this.mLockRadius, this.mLineColor);
			
			// The inner radius is 0 until a position or inner radius is set, so no inner circle is
			// drawn before then.
			if (this.mInnerDrawRadius > 0)
			{
				pCanvas.drawCircle(this.mDrawPosX, this.mDrawPosY - (this.mLockRadius / 2),
						           this.mInnerDrawRadius, this.mInnerLineColor);
			}
			
		} catch (Exception ex) {
			Log.e("NAP", ex.getMessage());
		}
	}
}
