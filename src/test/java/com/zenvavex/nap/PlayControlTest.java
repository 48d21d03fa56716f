/*
 * Plays three generated songs and exercises the playing tab's controls against Robolectric's
 * shadow media player. After the first song is touched in the playlist, the test checks the title,
 * length, notification text and progress. It then drives play/pause, seeking, fast forward,
 * rewind, A-B repeat, volume and balance, and next and previous. Next it switches the playlist
 * mode through its options screen and checks what follows the last song under repeat and under no
 * repeat, and that shuffle never plays a song twice in a row. Most checks wait with a time limit,
 * because the player changes state after the triggering action returns.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TabHost;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** A touched song plays; the playing tab and the notification show it and the controls act on the player. */
public class PlayControlTest extends PlayingJobTest {

	@Test
	public void touchedSongPlaysAndControlsAct() throws Exception {
		// Lengths of 60000 and 70000 ms show as 1:00 and 1:10. The list is kept so that index can
		// map the player's data source back to a position.
		List<File> songs = List.of(song("Music/a.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000),
				song("Music/b.mp3", "Second Wind", "Ana", "Dawn", "Folk", "2001", 70000),
				song("Music/c.mp3", "Third Eye", "Ana", "Dawn", "Folk", "2001", 60000));
		NAPActivity activity = launchWithSongs("a.mp3", "b.mp3", "c.mp3");
		play(activity, "Ana", "Dawn", "a.mp3");

		// The playing tab and the notification show the song, and its progress moves
		waitUntil("the song plays", () -> text(activity, R.id.txtSongTitle).equals("First Light") && text(activity, R.id.txtSongLength).equals("1:00"), 20000);
		assertEquals("Ana", text(activity, R.id.txtArtistName));
		assertEquals("Dawn", text(activity, R.id.txtAlbumName));
		waitUntil("the player plays and the notification shows it", () -> player().getState() == State.STARTED && notification().equals("Playing: a.mp3"), 20000);
		SeekBar progress = activity.findViewById(R.id.sbProgress);
		// Reaching 2000 ms shows that the player's position is being fed to the bar while it
		// plays.
		waitUntil("the progress moves", () -> progress.getProgress() >= 2000 && !text(activity, R.id.txtSongStartLength).equals("0:00"), 20000);

		// Play/pause; while paused, the seek bar, fast forward and rewind move the position
		activity.findViewById(R.id.btnPlay).performClick();
		waitUntil("paused", () -> player().getState() == State.PAUSED && activity.findViewById(R.id.btnPlay).getBackground() == SkinManager.getPlay()
				&& notification().equals("Paused: a.mp3"), 20000);
		// Positions are exact from here on. The seek puts the paused player at 30000, fast forward
		// adds 1000 to reach 31000, and rewind takes 1200 off to reach 29800.
		seek(progress, 30000);
		waitUntil("the seek lands", () -> player().getCurrentPositionRaw() == 30000, 20000);
		touch(activity.findViewById(R.id.btnFastForward));
		waitUntil("fast forward", () -> player().getCurrentPositionRaw() == 31000, 20000);
		touch(activity.findViewById(R.id.btnRewind));
		waitUntil("rewind", () -> player().getCurrentPositionRaw() == 29800, 20000);
		activity.findViewById(R.id.btnPlay).performClick();
		waitUntil("playing again", () -> player().getState() == State.STARTED && player().getCurrentPositionRaw() > 29800
				&& activity.findViewById(R.id.btnPlay).getBackground() == SkinManager.getPause(), 20000);

		// A-B repeat: past B the player goes back to A
		CurrentSong current = (CurrentSong) get(PlayerManager.class, "mCurrentSong", null);
		activity.findViewById(R.id.btnRepeatA).performClick();
		// The current song is read from a private static field of PlayerManager. A is the position
		// at the press, so it is at least the 29800 left by rewind.
		waitUntil("A is set", () -> current.getRepeatAPosition() >= 29800, 20000);
		int a = current.getRepeatAPosition();
		waitUntil("the song plays on from A", () -> player().getCurrentPositionRaw() >= a + 1500, 20000);
		activity.findViewById(R.id.btnRepeatB).performClick();
		// Dropping below A + 1500 shows that the jump back happened, and the next assertion rules
		// out landing before A.
		waitUntil("the player goes back to A", () -> player().getCurrentPositionRaw() < a + 1500, 20000);
		assertTrue(player().getCurrentPositionRaw() >= a);

		// Volume & balance dialog
		shadowOf(activity).clickMenuItem(59);
		AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar level = volume.findViewById(R.id.pbVolume);
		// Volume 40 and balance 25 are expected to give left 0.4 and right 0.2. drag fires the
		// bar's touch callbacks, because setProgress alone reports a change not made by the user.
		level.setProgress(40);
		drag(level);
		SeekBar balance = volume.findViewById(R.id.pbBalance);
		balance.setProgress(25);
		drag(balance);
		waitUntil("the volume and balance reach the player", () -> player().getLeftVolume() == 0.4f && player().getRightVolume() == 0.2f, 20000);
		volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Next, previous
		activity.findViewById(R.id.btnNext).performClick();
		waitUntil("the next song", () -> text(activity, R.id.txtSongTitle).equals("Second Wind") && text(activity, R.id.txtSongLength).equals("1:10"), 20000);
		activity.findViewById(R.id.btnPrevious).performClick();
		waitUntil("the previous song", () -> text(activity, R.id.txtSongTitle).equals("First Light"), 20000);

		// Playlist modes. Repeat: after the last song the first plays again.
		playlistMode(activity, R.id.rdPlaylistRepeat);
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnNext).performClick();
		waitUntil("the last song", () -> text(activity, R.id.txtSongTitle).equals("Third Eye") && player().getState() == State.STARTED, 20000);
		// Seeking to 59500 in a 60000 ms song leaves 500 ms, so the song ends soon and the
		// playlist mode decides what plays next.
		seek(progress, 59500);
		waitUntil("the first song after the last", () -> text(activity, R.id.txtSongTitle).equals("First Light"), 20000);
		// No repeat: after the last song nothing plays.
		playlistMode(activity, R.id.rdPlaylistNoRepeat);
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnNext).performClick();
		waitUntil("the last song", () -> text(activity, R.id.txtSongTitle).equals("Third Eye") && player().getState() == State.STARTED, 20000);
		seek(progress, 59500);
		// With no repeat the current song is cleared, so player() returns null and the
		// current-song text goes back to its prompt.
		waitUntil("nothing plays after the last song", () -> player() == null && text(activity, R.id.txtCurrentSong).equals("Select a Song."), 20000);
		// Shuffle: next leaves the playlist's order, and no song plays twice in a row.
		playlistMode(activity, R.id.rdPlaylistShuffle);
		activity.findViewById(R.id.btnPlay).performClick();
		waitUntil("a song plays", () -> player() != null && player().getState() == State.STARTED, 20000);
		boolean outOfOrder = false;
		// Thirty presses of next. Each must change the song, and at least one must skip the
		// in-order successor. With three songs, the in-order song after index 2 is (2 + 1) % 3 =
		// 0.
		for (int i = 0; i < 30; i++) {
			ShadowMediaPlayer was = player();
			activity.findViewById(R.id.btnNext).performClick();
			waitUntil("the next song plays", () -> player() != null && player() != was && player().getState() == State.STARTED, 20000);
			assertNotEquals("the same song again", index(songs, was), index(songs, player()));
			outOfOrder |= index(songs, player()) != (index(songs, was) + 1) % songs.size();
		}
		assertTrue(outOfOrder);
	}

	/** The playlist mode chosen on the playlist options screen, reached from the playlist tab's menu. */
	private void playlistMode(NAPActivity activity, int choice) throws Exception {
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		shadowOf(activity).clickMenuItem(95);
		PlaylistOptionsActivity options = started(activity);
		((RadioButton) options.findViewById(choice)).setChecked(true);
		options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(activity, options);
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(0);
		idle();
	}

	/** The text of the player's notification. */
	private String notification() {
		// Reads the notification posted under id 101 through the player service's notification
		// manager. A missing notification gives an empty string, so the waits can keep comparing
		// text.
		Notification shown = shadowOf((NotificationManager) service(PlayerManager.class).getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		return shown == null ? "" : String.valueOf(shown.tickerText);
	}

	private static int index(List<File> songs, ShadowMediaPlayer player) {
		for (int i = 0; i < songs.size(); i++)
			if (DataSource.toDataSource(songs.get(i).getPath()).equals(player.getDataSource()))
				return i;
		// -1 means the player's data source matched none of the songs.
		return -1;
	}

	/** The user moves the song's seek bar to MILLIS once it spans the song. */
	private void seek(SeekBar bar, int millis) throws InterruptedException {
		// The bar's maximum has to exceed the target first, otherwise setProgress would clamp the
		// value to the smaller maximum.
		waitUntil("the seek bar spans the song", () -> bar.getMax() > millis, 20000);
		bar.setProgress(millis);
		drag(bar);
	}

	/** A short press of a button that acts while held. */
	private void touch(View button) {
		long now = SystemClock.uptimeMillis();
		// Both events share the same down time, which ties them into one gesture. The up event is
		// stamped 50 ms after the down event.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}
}
