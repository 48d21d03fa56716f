package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TabHost;
import java.lang.reflect.Constructor;
import java.util.TimerTask;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** The exit button, confirmed, shuts the app down; the sleep timer stops the playing song and shuts the app down when its time runs out. */
public class SleepExitTest extends PlayingJobTest {

	@Test
	public void exitAndSleepTimerShutTheAppDown() throws Exception {
		// An hour long, so the song is still playing when the sleep time runs out.
		song("Music/a.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 3600000);
		NAPActivity activity = launchWithSongs("a.mp3");
		play(activity, "Ana", "Dawn", "a.mp3");
		waitUntil("the song plays", () -> player() != null && player().getState() == State.STARTED, 10000);

		// Exit, confirmed: the song stops, the player service stops and takes its notification down, the screen closes
		PlayerManager service = service(PlayerManager.class);
		// Kept before exit, because player() may later give a different player.
		ShadowMediaPlayer playing = player();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(2);
		activity.findViewById(R.id.btnExit).performClick();
		idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Stop Playing?", String.valueOf(shadowOf(confirm).getTitle()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shutDown(activity, service, playing);

		// Started again, the song plays; sleep after 10 minutes
		NAPActivity again = launch();
		again.findViewById(R.id.btnPlay).performClick();
		waitUntil("the song plays", () -> player() != null && player().getState() == State.STARTED, 10000);
		// Menu 88 sets the sleep timer; item 1 is the ten-minute choice, as the toast confirms.
		shadowOf(again).clickMenuItem(88);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitUntil("the sleep timer is set", () -> "Sleep timer is active & set for 10 minutes from now.".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(10, NAPPreferences.getSleepTimer(app));
		service = service(PlayerManager.class);
		// The timer field is read by reflection to show that the service holds a running timer.
		assertNotNull(get(PlayerManager.class, "mSleepTimer", service));

		// The time runs out: the same happens
		playing = player();
		sleepTimeRunsOut(service);
		shutDown(again, service, playing);
	}

	/**
	 * The screen closes, the song that PLAYING played stops, and SERVICE stops itself and takes its
	 * notification down; nothing plays afterwards (the app's later requests may start the service
	 * again, and it then stops itself when idle).
	 */
	private void shutDown(NAPActivity screen, PlayerManager service, ShadowMediaPlayer playing) throws Exception {
		// All three must hold together: the service stopped itself, the screen is gone and the old
		// player is released.
		waitUntil("the app shuts down", () -> shadowOf(service).isStoppedBySelf() && screen.isDestroyed() && playing.getState() == State.END, 10000);
		assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).getNotificationShouldRemoved());
		assertFalse(NAPActivity.mInterfaceRunning);
		idle();
		// Later requests may create a new player, but it must not be playing.
		assertTrue(player() == null || player().getState() != State.STARTED);
	}

	/**
	 * The sleep time runs out: the task that PlayerManager gives its sleep Timer runs on a thread of
	 * its own, as the Timer's thread runs it when the time comes (java.util.Timer keeps the JVM's
	 * own clock, which the test does not wait out).
	 */
	private static void sleepTimeRunsOut(PlayerManager service) throws Exception {
		// Anonymous classes are numbered $1, $2 and so on; the loop tries each until it meets the
		// TimerTask made in makeSleepTimer. With none, Class.forName throws and the test fails.
		for (int i = 1;; i++) {
			Class<?> type = Class.forName(PlayerManager.class.getName() + "$" + i);
			if (TimerTask.class.isAssignableFrom(type) && type.getEnclosingMethod() != null && type.getEnclosingMethod().getName().equals("makeSleepTimer")) {
				// The anonymous class's only constructor takes the enclosing PlayerManager, the
				// one argument passed.
				Constructor<?> make = type.getDeclaredConstructors()[0];
				make.setAccessible(true);
				Thread timer = new Thread((TimerTask) make.newInstance(service));
				timer.start();
				// Waits up to five seconds for the task; shutDown then checks its effect.
				timer.join(5000);
				return;
			}
		}
	}
}
