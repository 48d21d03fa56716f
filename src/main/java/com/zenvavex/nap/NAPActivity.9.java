package com.zenvavex.nap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.media.AudioManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Interface lock and unlock logic, swipe and touch handling, hardware key handling and
 * volume key actions of the main activity.
 */
public class NAPActivity extends ActionBarActivity {

	public static boolean mInterfaceLocked 		= false;	//! Whether the interface is locked
	
	private static Context mContext				= null;		//! The context for the application
	private static Activity mActivity			= null;		//! The main activity
	
	private boolean mCurrentSongPlaying			= false;	//! Whether the current song is playing
	private boolean mHasCurrentSong				= false;	//! Whether there is a current song selected
	
	private long mLastUserActivity				= new Date().getTime();	//! The time when the user last did something
																		//! with touch screen


	private Button mbtnPlaySong					= null;		//! The play/pause button (used to switch drawable image)
	private Button mbtnFastForward				= null;		//! The fast forward button
	private Button mbtnRewind					= null;		//! The rewind button
	
	private LockView mLockView					= null;		//! Displays the interface unlock circle while the interface is locked

	private ImageButton mbtnChangeNavigationMode	= null;	//! The navigation mode button, also used for haptic feedback
	
    private float mTouchDownValueX 				= Float.MAX_VALUE;	//! When a custom swipe operation is detected, we have to track down and up to see if a swipe is happening
    private float mTouchDownValueY 				= Float.MAX_VALUE;	//! When a custom swipe operation is detected, we have to track down and up to see if a swipe is happening
    private long mTouchDownTime					= 0;				//! When a custom long button tap is detected, we have to track down and up to see if a long tap is happening
    
    private Method mPointerMethod				= null; //! The reflection method for the pointer count for multi-touch detection
	
	/**
	 * This sets the locked flag before changing any UI, so touch dispatch is gated even if a later
	 * step throws. Any failure is reported through the error dialog.
	 */
	private void lockInterface()
	{
		try
		{
			mInterfaceLocked = true;
			
			if(mLockView!= null)
			{
				mLockView.setVisibility(View.GONE);
			}
	
			// The window flag and the system UI call are each wrapped separately, so a failure in
			// one still lets the toast and the haptic feedback run.
			try {
	            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
	            					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} catch (Exception e3) {
				Log.e("NAP", e3.getMessage() + " ");
			}	

		    try
		    {
				View tabhost = findViewById(R.id.tabhost);	            	
		    	// setSystemUiVisibility is called through reflection. At target level 19 and
		    	// above, 4098 is passed. Below that, 2 is passed. Errors here are silently
		    	// ignored.
		    	Method systemUIMethod = View.class.getMethod("setSystemUiVisibility", int.class);
		            	
		        if(AndroidVersions.isTargetLevelOrAbove(19))
		        	systemUIMethod.invoke(tabhost, 4098);
		        else
		            systemUIMethod.invoke(tabhost, 2);
		    }
            catch (Exception e) 
            {
            }
			
			Toast toast = Toast.makeText(mContext, "Interface Locked.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			View tabhost = findViewById(R.id.tabhost);
			
			if(tabhost != null)
				tabhost.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "lockInterface");
		}
	}
	
	private void unlockInterface()
	{
		try
		{
			mInterfaceLocked = false;
			
			if(mLockView != null)
			{
				mLockView.setVisibility(View.GONE);
			}
			
			// Unlocking counts as user activity.
			mLastUserActivity = new Date().getTime();
	
	        try
	        {
	            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        } catch (Exception e3)
	        {
	            Log.e("NAP", e3.getMessage() + " ");
	        }

		    try
		    {
				View tabhost = findViewById(R.id.tabhost);	            	
		    	Method systemUIMethod = View.class.getMethod("setSystemUiVisibility", int.class);
		            	
	            // Passing 0 clears every flag that was set when locking.
	            systemUIMethod.invoke(tabhost, 0);
            }
            catch (Exception e) 
            {
            }
		    	
			Toast toast = Toast.makeText(mContext, "Interface Unlocked.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			View tabhost = findViewById(R.id.tabhost);
			
			if(tabhost != null)
				tabhost.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "unlockInterface");
		}
	}
	
	/**
	 * The true argument selects the back button hint "Hold to Unlock". False selects the swipe
	 * hint.
	 */
	private void interfaceLockedMessage(boolean pBackButtonMessage)
	{
		if(pBackButtonMessage)
		{
			Toast toast = Toast.makeText(mContext, "Interface Locked. Hold to Unlock.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Toast toast = Toast.makeText(mContext, "Interface Locked. Swipe to Unlock.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * This returns the unlock swipe distance: four thirds of the smaller of the width and height
	 * thresholds. It falls back to 100 on error.
	 */
	private int getSwipeSmallestRequiredDimension()
	{
		int screenRequiredDimension = 100;
		try
		{
			int screenHeightSwipeDistance 		= getSwipeRequiredHeight();
			int screenWidthSwipeDistance 		= getSwipeRequiredWidth();
			screenRequiredDimension 			= screenHeightSwipeDistance * 4 / 3;
			int screenRequiredDimensionWidth 	= screenWidthSwipeDistance * 4 / 3;
			
			if(screenRequiredDimensionWidth < screenRequiredDimension)
				screenRequiredDimension = screenRequiredDimensionWidth;
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getSwipeSmallestRequiredDimension");
			screenRequiredDimension = 100;
		}
			
		return screenRequiredDimension;
	}
	
	private int getSwipeRequiredHeight()
	{
		int screenHeightSwipeDistance = 100;
		try
		{
			ViewConfiguration vc = ViewConfiguration.get(mContext);
	        int mSlop = vc.getScaledTouchSlop();
	        DisplayMetrics displaymetrics = new DisplayMetrics();
   	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
   	        wm.getDefaultDisplay().getMetrics(displaymetrics);
            screenHeightSwipeDistance = displaymetrics.heightPixels;
            
	        // A reported dimension of 0 falls back to twice the touch slop. Otherwise a quarter of
	        // the dimension is used. Either way the result is capped at 300.
	        if(screenHeightSwipeDistance != 0)
	            screenHeightSwipeDistance /= 4;
	        else
	            screenHeightSwipeDistance = mSlop*2;
            
	        if(screenHeightSwipeDistance > 300)
	            screenHeightSwipeDistance = 300;
	        	
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getSwipeWipeRequiredHeight");
			screenHeightSwipeDistance = 100;
		}
			
		return screenHeightSwipeDistance;
	}
	
	private int getSwipeRequiredWidth()
	{
		int screenWidthSwipeDistance = 100;
		try
		{
			ViewConfiguration vc = ViewConfiguration.get(mContext);
	        int mSlop = vc.getScaledTouchSlop();
	        DisplayMetrics displaymetrics = new DisplayMetrics();
   	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
   	        wm.getDefaultDisplay().getMetrics(displaymetrics);
            screenWidthSwipeDistance = displaymetrics.widthPixels;
            
	        if(screenWidthSwipeDistance != 0)
	            screenWidthSwipeDistance /= 4;
	        else
	            screenWidthSwipeDistance = mSlop*2;
            
	        if(screenWidthSwipeDistance > 300)
		        screenWidthSwipeDistance = 300;
	        	
		}
		catch(Exception ex)
		{
			NAPActivity.showErrorDialog(ex, "getSwipeRequiredWidth");
			screenWidthSwipeDistance = 100;
		}
			
		return screenWidthSwipeDistance;
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) 
	{
		boolean usedMultiTouch = false;
        
		try
		{
		    // The pointer count method is looked up once and cached. Only the pointer count is
		    // obtained through reflection. If the lookup or call fails, the exception is swallowed
		    // and the touch is treated as single touch.
		    if(mPointerMethod == null)
		    {
		    	if(AndroidVersions.isTargetLevelOrAbove(5))
		    	{
        			mPointerMethod = MotionEvent.class.getMethod("getPointerCount", new Class[] {});
		    	}
		    }
		
	        if(mPointerMethod != null)
	            if((Integer) mPointerMethod.invoke(event, (Object[]) null) > 1)
	            	usedMultiTouch = true;
	    } catch(Exception ex) {}
	        
        // If the interface is currently locked, the only behavior we allow here is
        // the interface unlock behavior.
        if(mInterfaceLocked && 
        		NAPPreferences.getAllowInterfaceLock(mContext))
        {
        	// A second finger cancels any gesture in progress. The down position is reset to the
        	// Float.MAX_VALUE sentinel, so the next ACTION_UP cannot count as a swipe.
        	if(usedMultiTouch)
        	{
        		mTouchDownValueX 	= Float.MAX_VALUE;
                mTouchDownValueY 	= Float.MAX_VALUE;
        	
                if(mLockView!= null)
                {
        			mLockView.setVisibility(View.GONE);
        		}
        	}
        	else
        	{
	            if(event.getAction() == MotionEvent.ACTION_UP)
	            {
	            	if(mLockView!= null)
	            	{
	    				mLockView.setVisibility(View.GONE);
	    			}
	            	
	            	ViewConfiguration vc = ViewConfiguration.get(mContext);
	            	vc.getScaledTouchSlop();
	            	float deltaX 			= event.getRawX() - mTouchDownValueX;
	            	float deltaY 			= event.getRawY() - mTouchDownValueY;
	            	DisplayMetrics displaymetrics = new DisplayMetrics();
	       	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	       	        wm.getDefaultDisplay().getMetrics(displaymetrics);
	                int smallestScreenRequiredDimension = getSwipeSmallestRequiredDimension();
	            	
		            // An unlock needs a recorded down position and travel along either axis of at
		            // least the smallest required dimension. For example, on a 1080x1920 screen
		            // the width threshold is 270 and the height threshold is capped at 300. That
		            // gives 270*4/3 = 360 and 300*4/3 = 400, so 360 pixels are needed.
		            if(mTouchDownValueX != Float.MAX_VALUE
		            		&& mTouchDownValueY != Float.MAX_VALUE
			            	&& (Math.abs(deltaX) >= smallestScreenRequiredDimension || Math.abs(deltaY) >= smallestScreenRequiredDimension))
		            {
		            	// The swipe was long enough, so unlock the interface
		            	unlockInterface();
		            }
		            else
		            {
		            	// Leave the interface locked, but display message which lets the user know how to unlock the interface
		            	interfaceLockedMessage(false);
		            }
		            
		            // The sentinel is restored after every up, so a stray up with no matching down
		            // shows the hint message instead of unlocking.
		            mTouchDownValueX 	= Float.MAX_VALUE;
                    mTouchDownValueY 	= Float.MAX_VALUE;
	            }
	            else if(event.getAction() == MotionEvent.ACTION_DOWN)
	            {
		            // The down position is stored in raw screen coordinates, because the lock view
		            // draws its outer circle where the finger landed.
		            mTouchDownValueX 	= event.getRawX();
		            mTouchDownValueY 	= event.getRawY();
		            
		            if(mLockView!= null)
		            {
		            	mLockView.setOuterDrawPosition(event.getRawX(), event.getRawY());
	    				mLockView.setVisibility(View.VISIBLE);
	    			}
	            }
	            else if(event.getAction() == MotionEvent.ACTION_MOVE)
	            {
	            	if(mTouchDownValueX != Float.MAX_VALUE
		            		&& mTouchDownValueY != Float.MAX_VALUE)
	            	{
		            	if(mLockView!= null)
		            	{
		            		// The inner circle grows with the larger of the two axis distances,
		            		// which matches the either-axis rule used to unlock on up.
		            		float deltaX = Math.abs(event.getRawX() - mTouchDownValueX);
		            		float deltaY = Math.abs(event.getRawY() - mTouchDownValueY);
		            		
		            		float biggest = deltaX;
		            		if(deltaX < deltaY)
		            			biggest = deltaY;
		            		
		            		mLockView.setInnerDrawRadius(biggest);
		    				mLockView.setVisibility(View.VISIBLE);
		    			}
	            	}
	            }
	            else if(event.getAction() == MotionEvent.ACTION_CANCEL)
	            {
	            	if(mLockView!= null)
	            	{
	    				mLockView.setVisibility(View.GONE);
	    			}
	            	
	            	mTouchDownValueX 	= Float.MAX_VALUE;
	                mTouchDownValueY 	= Float.MAX_VALUE;
	            }
        	}
            
            // While locked, the event is always consumed and never passed to super, so no button
            // below can be pressed.
            return true;
        }
        else
        {
	        // If no gesture feature is enabled, the event is passed straight through and only the
	        // activity time is recorded. Interface lock counts as a gesture feature only when it
	        // is allowed and not already locked.
	        if(!NAPPreferences.getSwipeToChangeSong(mContext)
	        		&& !NAPPreferences.getAllowLongTouchForPlayPause(mContext)
	        		&& (mInterfaceLocked
	        				|| !NAPPreferences.getAllowInterfaceLock(mContext)))
	        {
	        	mLastUserActivity = new Date().getTime();
	        	
	            return super.dispatchTouchEvent(event);
	        }
	        
	        mLastUserActivity = new Date().getTime();
	        
	        // If the user waits too long (10 seconds), we reset the timer for how much time they have spent pressing
	        // another button, and so nothing should happen
	        if((new Date().getTime() - mTouchDownTime) >= 10000)
	        {
	        	mTouchDownTime 		= 0;
	        	mTouchDownValueX 	= Float.MAX_VALUE;
	            mTouchDownValueY 	= Float.MAX_VALUE;
	        }
	
	        if(usedMultiTouch)
	        {
	        	mTouchDownValueX 	= Float.MAX_VALUE;
	            mTouchDownValueY 	= Float.MAX_VALUE;
        		mTouchDownTime 		= 0;
	        	
	        	if(mLockView!= null)
	            {
	    			mLockView.setVisibility(View.GONE);
	    		}
	        }
	        else 
	        {        	
	            // The gestures on ACTION_UP are checked in a fixed order: horizontal swipe changes
	            // the song, vertical swipe locks, and a long touch toggles play/pause. All three
	            // apply only on the first tab.
	            if(event.getAction() == MotionEvent.ACTION_UP)
	            {
	            	// If long touch is preferred over swipe, the long touch is handled by looking at the time when
	            	// up is hit. If its more than 500 ms, and less than a tap, the play button is hit 
	                TabHost tabhost 					= (TabHost) findViewById(R.id.tabhost);
	            	DisplayMetrics displaymetrics 		= new DisplayMetrics();
	       	        WindowManager wm 					= (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	       	        wm.getDefaultDisplay().getMetrics(displaymetrics);
	       	        int screenWidthSwipeDistance 		= getSwipeRequiredWidth();
	       	        int screenHeightSwipeDistance 		= getSwipeRequiredHeight();
	       	        
		            if(mTouchDownValueX != Float.MAX_VALUE
		            		&& mTouchDownValueY != Float.MAX_VALUE)
		            { 
	            		// Analyze up and down values to check for horizontal or vertical
	            		// swipe
		            	float deltaX 			= event.getRawX() - mTouchDownValueX;
		            	float deltaY 			= event.getRawY() - mTouchDownValueY;

	            		// A horizontal swipe must be mostly horizontal and longer than a quarter
	            		// of the screen width, capped at 300 pixels. For example, a width of 720
	            		// gives a threshold of 180.
	            		if(NAPPreferences.getSwipeToChangeSong(mContext)
	                    		&& (Math.abs(deltaX) > Math.abs(deltaY))
	                    		&& (Math.abs(deltaX) > screenWidthSwipeDistance)
	                    		&& tabhost != null
	                            && tabhost.getCurrentTab() == 0) 
		            	{
				            // Reset up and down values, in case something good happened
				            mTouchDownValueX 	= Float.MAX_VALUE;
				            mTouchDownValueY 	= Float.MAX_VALUE;
			            	mTouchDownTime 		= 0;
				            
		            		// Send next/previous song intent value based on swipe direction
		                    if (deltaX < 0) 
		                    {
		                    	Intent newIntent = new Intent(mContext, PlayerManager.class);
		    					newIntent.setAction("PREVIOUS");
		    					startService(newIntent);
		    					
		    					if(mbtnChangeNavigationMode != null)
		    						mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		    					
		                        return true;
		                    } 
		                    else 
		                    {
		                    	Intent newIntent = new Intent(mContext, PlayerManager.class);
		    					newIntent.setAction("NEXT");
		    					startService(newIntent);
		    					
		    					if(mbtnChangeNavigationMode != null)
		    						mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		    					
		                        return true;
		                    }	            		
	            		}
	            		else if(NAPPreferences.getAllowInterfaceLock(mContext) 
	                    		&& (Math.abs(deltaX) < Math.abs(deltaY))
	                    		&& (Math.abs(deltaY) > screenHeightSwipeDistance)
	            				&& tabhost != null
	                            && tabhost.getCurrentTab() == 0)
	            		{
			            	// Reset up and down values, in case something good happened
			            	mTouchDownValueX 	= Float.MAX_VALUE;
			            	mTouchDownValueY 	= Float.MAX_VALUE;
			            	mTouchDownTime 		= 0;
			            	
			            	lockInterface();
			            	
		            		return true;
	            		}
	            		else if(NAPPreferences.getAllowLongTouchForPlayPause(mContext) 
	                    		&& mTouchDownTime != 0
	                    		&& Math.abs(deltaX) < screenWidthSwipeDistance
	                    		&& Math.abs(deltaY) < screenHeightSwipeDistance
				            	&& tabhost != null
	                            && tabhost.getCurrentTab() == 0)
	            		{
			            	mTouchDownValueX 	= Float.MAX_VALUE;
			            	mTouchDownValueY 	= Float.MAX_VALUE;
			            	
			            	// Don't allow the long touch button to process if the touch was on the fast forward
			            	// or rewind button
			            	int[] arrScreenPos 					= new int[2];
			            	// The transport buttons keep their own tap handling. An up over fast
			            	// forward, rewind, play, next or previous is passed through to the
			            	// button and never becomes a long touch. Fast forward, rewind and play
			            	// are assumed to be non-null here.
			            	mbtnFastForward.getLocationOnScreen(arrScreenPos);
			            	RectF recScreenPos					= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+mbtnFastForward.getWidth(), arrScreenPos[1]+mbtnFastForward.getHeight());

			            	if(recScreenPos.contains(event.getRawX(), event.getRawY())) 
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
			            	
			            	mbtnRewind.getLocationOnScreen(arrScreenPos);
			            	RectF recScreenPos1					= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+mbtnRewind.getWidth(), arrScreenPos[1]+mbtnRewind.getHeight());

			            	if(recScreenPos1.contains(event.getRawX(), event.getRawY())) 
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
			            	
			            	mbtnPlaySong.getLocationOnScreen(arrScreenPos);
			            	RectF recScreenPos2					= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+mbtnPlaySong.getWidth(), arrScreenPos[1]+mbtnPlaySong.getHeight());

			            	if(recScreenPos2.contains(event.getRawX(), event.getRawY())) 
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
			            	
			            	Button btnNextButton = (Button) findViewById(R.id.btnNext);
			            	Button btnPrevButton = (Button) findViewById(R.id.btnPrevious);
			            	
			            	if(btnNextButton != null)
			            	{
				            	btnNextButton.getLocationOnScreen(arrScreenPos);
				            	RectF recScreenPos3	= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+btnNextButton.getWidth(), arrScreenPos[1]+btnNextButton.getHeight());
	
				            	if(recScreenPos3.contains(event.getRawX(), event.getRawY())) 
				            	{
					            	mTouchDownTime = 0;
				            		return super.dispatchTouchEvent(event);
				            	}
			                }
			            	
			            	if(btnPrevButton != null)
			            	{
				            	btnPrevButton.getLocationOnScreen(arrScreenPos);
				            	RectF recScreenPos3	= new RectF(arrScreenPos[0], arrScreenPos[1], arrScreenPos[0]+btnPrevButton.getWidth(), arrScreenPos[1]+btnPrevButton.getHeight());
	
				            	if(recScreenPos3.contains(event.getRawX(), event.getRawY())) 
				            	{
					            	mTouchDownTime = 0;
				            		return super.dispatchTouchEvent(event);
				            	}
			                }
				            
				            // Handle the case where a tap is a tap, and not a long tap. If its
				            // less than 500 ms between down and up, its a single pass through
				            // motion event to be handled as by the navigation item
			            	if((new Date().getTime() - mTouchDownTime) < 500)
			            	{
				            	mTouchDownTime = 0;
			            		return super.dispatchTouchEvent(event);
			                }
				            
				            // Perform long tap feedback when play/pause key performed by long touch
			            	mTouchDownTime = 0;
				            if(mbtnChangeNavigationMode != null)
				            	mbtnChangeNavigationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				            
				            // Switch the play/pause button to the correct state for current song playing/paused
				            if(mbtnPlaySong != null && mHasCurrentSong)
				            {
				            	if(mCurrentSongPlaying)
				            	{
				            		mbtnPlaySong.setBackgroundDrawable(SkinManager.getPlay());
				            		mCurrentSongPlaying = false;
				            	}
				            	else
				            	{
				            		mbtnPlaySong.setBackgroundDrawable(SkinManager.getPause());
				            		mCurrentSongPlaying = true;
				            	}
				            }

			            	Intent newIntent = new Intent(mContext, PlayerManager.class);
							newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
							startService(newIntent);
			            	
			            	return true;
	            		}
	            		else
	            		{
				            // If the current motion is more of a tap (ie can't determine the direction, reset values)
				            mTouchDownValueX 	= Float.MAX_VALUE;
				            mTouchDownValueY 	= Float.MAX_VALUE;
	            		}	            		
		            }
		            else
		            {
		            	// If we don't know what the initial down position was, we have to reset values and finish event
		            	mTouchDownValueX 	= Float.MAX_VALUE;
		                mTouchDownValueY 	= Float.MAX_VALUE;
		            }
	            }
	            else if(event.getAction() == MotionEvent.ACTION_DOWN)
	            {
		            mTouchDownValueX 	= event.getRawX();
		            mTouchDownValueY 	= event.getRawY();
		            // The down time is recorded only outside the locked mode. It marks a pending
		            // press for the long-touch and staleness checks.
		            mTouchDownTime 		= new Date().getTime();
	            }
	            else if(event.getAction() == MotionEvent.ACTION_CANCEL)
	            {
	            	mTouchDownValueX 	= Float.MAX_VALUE;
	                mTouchDownValueY 	= Float.MAX_VALUE;
	            	mTouchDownTime 		= 0;
	            }
	        }
	        
	        return super.dispatchTouchEvent(event);
        }
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean eventHandled 	= true;
		boolean touchScreenDevice = true;
	    // The touchscreen type, not the orientation, is read here, despite the variable name.
	    // NOTOUCH and UNDEFINED both disable the d-pad mapping.
	    int orientation = getResources().getConfiguration().touchscreen;

	    if ((orientation == Configuration.TOUCHSCREEN_NOTOUCH) 
	    		|| (orientation  == Configuration.TOUCHSCREEN_UNDEFINED)) 
	    {
	    	touchScreenDevice = false;
	    }

		if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("SEEK_ADJUST");
			// The seek adjustment is in the player's units. Right seeks forward by 1000 and left
			// seeks back by 1200, so the two are not symmetric.
			newIntent.putExtra("SEEK_ADJUST", 1000);
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("SEEK_ADJUST");
			newIntent.putExtra("SEEK_ADJUST", -1200);
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("NEXT");
			startService(newIntent);
		}
		else if(NAPPreferences.getUseDPadControls(mContext)
				&& touchScreenDevice
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
		{
			Intent newIntent = new Intent(mContext, PlayerManager.class);
			newIntent.setAction("PREVIOUS");
			startService(newIntent);
		}
		else
			eventHandled = super.dispatchKeyEvent(event);
		
		return eventHandled;
	}
    
    /**
     * This maps a volume key action code to a player service request: 0 toggles play/pause, 1 goes
     * to the next song, 2 to the previous song, 3 and 4 seek by +5000 and -6000, 5 restarts at 0
     * and plays, and 6 changes the volume. Any other code, or a null context, does nothing.
     * pVolumeUp is read only for code 6.
     */
    public static void doVolumeKeyAction(
    		Context pContext,
    		int pAction,
    		boolean pVolumeUp)
    {
        if(pContext != null)
        {
	        if(pAction == 0) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SWITCH_SONG_PLAYING_STATE");
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 3) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK_ADJUST");
				newIntent.putExtra("SEEK_ADJUST", 5000);
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 4) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("SEEK_ADJUST");
				newIntent.putExtra("SEEK_ADJUST", -6000);
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 5) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				// The seek to 0 is sent before the play request, so playback starts from the
				// beginning.
				newIntent.setAction("SEEK");
				newIntent.putExtra("SEEK", 0);
				pContext.startService(newIntent);
		    	
		    	Intent newIntentPlay = new Intent(pContext, PlayerManager.class);
				newIntentPlay.setAction("PLAY");
				pContext.startService(newIntentPlay);
	        } 
	        else if(pAction == 1) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("NEXT");
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 2) 
	        {
	        	Intent newIntent = new Intent(pContext, PlayerManager.class);
				newIntent.setAction("PREVIOUS");
				pContext.startService(newIntent);
	        } 
	        else if(pAction == 6) 
	        {
	        	AudioManager audioManager 		= (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
	            
	            if (pVolumeUp) 
	            {
	            	// While casting, the volume is changed on the cast device, and the local
	            	// stream and the system volume UI are left untouched.
	            	if(Chromecast.isCasting())
	            		Chromecast.increaseVolume(pContext);
	            	else if (audioManager != null) 
	                {
	                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	                }
	            } 
	            else 
	            {
	            	if(Chromecast.isCasting())
	            		Chromecast.decreaseVolume(pContext);
	                else if (audioManager != null) 
	                {
	                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	                }
	            }	            
	        }
        }
    }
}
