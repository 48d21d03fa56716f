package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The playlist's navigation modes, filter box, context menu, selection and scrolling. */
public class WorkPlaylistTest extends PlayingJobTest {

	/**
	 * Ana's song i is file a<i>.mp3 and Ben's is b<i>.mp3, so in the song list Ana's songs are
	 * rows 0-5 and Ben's are rows 6-11.
	 */
	private static final String[] ANA = {"Alpha", "Bravo", "Cello", "Dune", "Echo", "Fable"};
	private static final String[] BEN = {"Glow", "Haze", "Iris", "Jade", "Kite", "Lark"};

	@Test
	public void playlistIsWorked() throws Exception {
		List<String> files = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			song("Music/a" + i + ".mp3", ANA[i], "Ana", "Dawn", "Folk", "2001", 60000);
			song("Music/b" + i + ".mp3", BEN[i], "Ben", "Dusk", "Rock", "2002", 60000);
		}
		for (int i = 0; i < 6; i++)
			files.add("a" + i + ".mp3");
		for (int i = 0; i < 6; i++)
			files.add("b" + i + ".mp3");
		// The playlist shows the songs' tags (a playlist option).
		NAPPreferences.setPlaylistUseTagMode(app, true);
		NAPActivity activity = launchWithSongs(files.toArray(new String[0]));

		// Navigation modes: artists, genres, years, an artist's albums and songs, the song list.
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		waitRows(playlist, "Ana", "Ben");
		navigate(activity, "Genres.");
		waitRows(playlist, "Folk", "Rock");
		navigate(activity, "Years.");
		waitRows(playlist, "2001", "2002");
		navigate(activity, "Artists.");
		waitRows(playlist, "Ana", "Ben");
		click(playlist, "Ben");
		waitRows(playlist, "Dusk");
		activity.findViewById(R.id.btnChangeNavigationMode).performClick();
		waitRows(playlist, BEN);
		activity.findViewById(R.id.btnChangeNavigationMode).performClick();
		waitRows(playlist, "Dusk");
		// Enqueue album: with nothing playing the first of them plays, the rest wait in turn.
		contextMenu(playlist, "Dusk", "Enqueue Album");
		waitUntil("the album is enqueued", () -> PlaylistArrayAdapter.mArrPlaylistEnqueued.length == 1, 20000);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitRows(playlist, "Ana", "Ben");
		navigate(activity, "Song List.");
		List<String> songs = new ArrayList<>();
		for (String title : ANA)
			songs.add("Ana - " + title);
		for (String title : BEN)
			songs.add("Ben - " + title);
		List<String> queued = new ArrayList<>(songs);
		// Ben's first song, at row 6, is playing and carries no mark; the other five show their
		// turn in the queue, (1) to (5).
		for (int i = 1; i < 6; i++)
			queued.set(6 + i, "Ben - " + BEN[i] + " (" + i + ")");
		waitRows(playlist, queued.toArray(new String[0]));
		assertEquals(6, PlaylistArrayAdapter.mPlayingIndex);
		shadowOf(activity).clickMenuItem(89);
		waitRows(playlist, songs.toArray(new String[0]));

		// The filter box narrows the list, a touch there plays that song; cleared, all come back.
		TextView filter = activity.findViewById(R.id.txtFilterPlaylist);
		filter.setText("dune");
		idle();
		assertEquals(List.of("Ana - Dune"), rows(playlist));
		click(playlist, "Ana - Dune");
		// Index 3 is Dune's row in the full list, not in the filtered one.
		waitUntil("Dune plays", () -> PlaylistArrayAdapter.mPlayingIndex == 3, 20000);
		filter.setText("");
		idle();
		assertEquals(songs, rows(playlist));

		// Play, enqueue and dequeue: the enqueued song plays next.
		contextMenu(playlist, "Ana - Alpha", "Play Song");
		waitUntil("Alpha plays", () -> PlaylistArrayAdapter.mPlayingIndex == 0, 20000);
		contextMenu(playlist, "Ben - Kite", "Enqueue Song");
		// Kite keeps its row 10; the mark (1) is its turn in the queue.
		waitUntil("Kite is enqueued", () -> position(playlist, "Ben - Kite (1)") == 10, 20000);
		contextMenu(playlist, "Ana - Cello", "Enqueue Song");
		// Cello is enqueued after Kite, so it gets turn (2).
		waitUntil("Cello is enqueued", () -> position(playlist, "Ana - Cello (2)") == 2, 20000);
		contextMenu(playlist, "Ana - Cello", "Dequeue Song");
		// Dequeuing Cello leaves only Kite in the queue, still at turn (1).
		waitRows(playlist, queued(songs, 10, 1));
		activity.findViewById(R.id.btnNext).performClick();
		// Next plays the enqueued song, not Bravo at row 1; once it is played it leaves the queue
		// and its mark goes.
		waitUntil("Kite plays", () -> PlaylistArrayAdapter.mPlayingIndex == 10, 20000);
		waitRows(playlist, songs.toArray(new String[0]));

		// Scroll to the top, then to the current song.
		shadowOf(activity).clickMenuItem(84);
		pick("Top");
		assertEquals(0, playlist.getFirstVisiblePosition());
		shadowOf(activity).clickMenuItem(84);
		pick("Current Song");
		// Kite at row 10 is on screen, but the list no longer starts at the top.
		assertTrue(playlist.getFirstVisiblePosition() > 0 && playlist.getLastVisiblePosition() >= 10);

		// Single select: a long touch selects one song, another one moves the selection.
		longClick(playlist, "Ana - Cello");
		longClick(playlist, "Ana - Dune");
		// Single select keeps only one row: the second long touch moves the selection from Cello
		// (2) to Dune (3).
		assertEquals(List.of(3), selected());

		// Move Lark to the top, remove Bravo (also from the database), edit Alpha's title.
		contextMenu(playlist, "Ben - Lark", "Move Song: On");
		// In move mode the next touch puts Lark at the row touched, so Lark goes from row 11 to
		// row 0 and every other row shifts down one.
		click(playlist, "Ana - Alpha");
		List<String> moved = new ArrayList<>(songs);
		moved.add(0, moved.remove(11));
		waitRows(playlist, moved.toArray(new String[0]));
		contextMenu(playlist, "Ana - Bravo", "Remove Song");
		moved.remove("Ana - Bravo");
		waitRows(playlist, moved.toArray(new String[0]));
		// titles() reads the database, so this checks that the song was deleted there too.
		assertFalse(titles().contains("Bravo"));
		contextMenu(playlist, "Ana - Alpha", "Edit Playlist Entry");
		PlaylistEntryEditActivity edit = started(activity);
		TextView title = edit.findViewById(R.id.txtSongTitlePlaylistEntry);
		waitUntil("the entry is shown", () -> title.getText().toString().equals("Alpha"), 20000);
		title.setText("Aleph");
		edit.findViewById(R.id.btnOK).performClick();
		returnResult(activity, edit);
		// After the move Alpha sits at row 1.
		moved.set(1, "Ana - Aleph");
		waitRows(playlist, moved.toArray(new String[0]));

		// Multi select: select all, unselect all, touch two songs and enqueue both.
		shadowOf(activity).clickMenuItem(91);
		pick("Select All");
		// Eleven songs are left after Bravo was removed.
		assertEquals(11, selected().size());
		shadowOf(activity).clickMenuItem(91);
		pick("Unselect All");
		click(playlist, "Ana - Cello");
		click(playlist, "Ana - Echo");
		// In multi select a touch selects a row instead of playing it. After the move and the
		// removal, Cello is at row 2 and Echo at row 4.
		assertEquals(List.of(2, 4), selected());
		contextMenu(playlist, "Ana - Echo", "Enqueue Song");
		// Enqueueing from one row enqueues every selected song, in list order.
		waitUntil("both are enqueued", () -> position(playlist, "Ana - Cello (1)") == 2 && position(playlist, "Ana - Echo (2)") == 4, 20000);
		shadowOf(activity).clickMenuItem(89);
		waitRows(playlist, moved.toArray(new String[0]));

		// After a restart the moved, removed and edited songs stay as they were left.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isDestroyed());
		activity = launch();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView again = activity.findViewById(R.id.lstPlayList);
		waitRows(again, moved.toArray(new String[0]));

		// A new playlist is empty, in the list and in the database.
		shadowOf(activity).clickMenuItem(3);
		waitUntil("the database is emptied", () -> titles().isEmpty(), 20000);
		// With no rows given, this waits for the list to be empty.
		waitRows(again);
	}

	/**
	 * Returns the rows of SONGS with row INDEX marked with turn ORDER; for example, (10, 1) gives
	 * "Ben - Kite (1)" at row 10.
	 */
	private static String[] queued(List<String> songs, int index, int order) {
		List<String> rows = new ArrayList<>(songs);
		rows.set(index, rows.get(index) + " (" + order + ")");
		return rows.toArray(new String[0]);
	}

	/**
	 * Returns the indexes of the rows set in the adapter's static selection array, in ascending
	 * order.
	 */
	private static List<Integer> selected() {
		List<Integer> selected = new ArrayList<>();
		for (int i = 0; i < PlaylistArrayAdapter.mArrSelected.length; i++)
			if (PlaylistArrayAdapter.mArrSelected[i])
				selected.add(i);
		return selected;
	}

	private void waitRows(ListView list, String... rows) throws InterruptedException {
		// The message includes the rows actually shown, so a timeout reports what differs.
		waitUntil("the playlist lists " + Arrays.asList(rows) + ", not " + rows(list), () -> rows(list).equals(Arrays.asList(rows)), 20000);
	}

	private void navigate(NAPActivity activity, String mode) {
		activity.findViewById(R.id.btnChangeNavigationMode).performClick();
		idle();
		pick(mode);
	}

	/** A long touch on the row that holds ROW opens its context menu; LABEL is touched there. */
	private void contextMenu(ListView list, String row, String label) {
		longClick(list, row);
		int i = position(list, row);
		// A row that is off screen has no child view; scrolling it into view and letting the
		// layout run gives it one.
		if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
			list.setSelection(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Child views are numbered from the first visible row, not from the top of the list.
		list.showContextMenuForChild(list.getChildAt(i - list.getFirstVisiblePosition()));
		idle();
		pick(label);
	}
}
