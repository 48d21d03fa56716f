package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TabHost;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The locked interface blocks touches, showing its lock circle, until it is swiped open; with the device locked the menu offers its lock screen. */
public class ScreenLockTest extends AppTest {

	@Test
	public void lockedInterfaceBlocksTouchesUntilSwipedOpen() throws Exception {
		NAPActivity main = launchAgreed();
		// General options: allow the interface lock, and show the app instead of the device's lock screen
		shadowOf(main).clickMenuItem(R.id.mnuMainOptions);
		pick("General Options.");
		Activity general = started(main);
		// Each click turns its option on.
		general.findViewById(R.id.chkAllowInterfaceLock).performClick();
		general.findViewById(R.id.chkShowInsteadLockScreen).performClick();
		general.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		general.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		returnResult(main, general);

		// A vertical swipe on the playing tab locks the interface
		TabHost tabs = main.findViewById(R.id.tabhost);
		// Its centre is where the touches below land, inside tab 1's bounds.
		View playlistTab = tabs.getTabWidget().getChildTabViewAt(1);
		// A vertical swipe of 250 px down at x = 160 locks the interface.
		swipe(main, 160, 100, 160, 350);
		assertTrue(NAPActivity.mInterfaceLocked);
		assertEquals("Interface Locked.", ShadowToast.getTextOfLatestToast());

		// A touch is blocked: the lock circle shows while the finger is down, and the tab stays
		LockView lock = lockView(main);
		int[] at = new int[2];
		playlistTab.getLocationOnScreen(at);
		// The centre in screen coordinates, as the activity's touch events use them.
		float x = at[0] + playlistTab.getWidth() / 2f, y = at[1] + playlistTab.getHeight() / 2f;
		main.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		// The lock circle shows only while the finger is down.
		assertEquals(View.VISIBLE, lock.getVisibility());
		main.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		idle();
		assertEquals(View.GONE, lock.getVisibility());
		// The touch never reached tab 1, so tab 0 stays.
		assertEquals(0, tabs.getCurrentTab());
		assertEquals("Interface Locked. Swipe to Unlock.", ShadowToast.getTextOfLatestToast());
		assertTrue(NAPActivity.mInterfaceLocked);

		// A long enough swipe opens it, and touches reach the screen again
		swipe(main, 40, 200, 280, 200);
		assertFalse(NAPActivity.mInterfaceLocked);
		assertEquals("Interface Unlocked.", ShadowToast.getTextOfLatestToast());
		main.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		main.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		idle();
		// The same touch now reaches tab 1 and selects it.
		assertEquals(1, tabs.getCurrentTab());

		// While the device is locked the app shows over its lock screen; the menu's lock icon hands over to it
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		// Restricted input mode stands for a locked device; the menu is built again so the lock
		// item can show.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		main.invalidateOptionsMenu();
		idle();
		assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.mnuScreenLock));
		shadowOf(main).clickMenuItem(R.id.mnuScreenLock);
		// The lock item clears the flag, so the device's own lock screen is shown again.
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
		// One move at the midpoint, e.g. (160, 225) for the first swipe.
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2));
		activity.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
	}

	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; each event starts fresh.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** The lock circle laid over the window's content. */
	private static LockView lockView(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof LockView)
				return (LockView) content.getChildAt(i);
		throw new AssertionError("no LockView over the content");
	}
}
