package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The playlist is saved to a file and opened again; the last playlist and song come back at the next start. */
public class SavePlaylistTest extends PlayingJobTest {

	@Test
	public void playlistIsSavedOpenedAndRestored() throws Exception {
		song("Music/a1.mp3", "Alpha", "Ana", "Dawn", "Folk", "2001", 60000);
		song("Music/b1.mp3", "Charlie", "Ben", "Dusk", "Rock", "2002", 60000);
		song("Music/b2.mp3", "Delta", "Ben", "Dusk", "Rock", "2002", 60000);
		// A .npl file that is not a playlist, for the refusal at the end.
		try (FileWriter notes = new FileWriter(new File(Environment.getExternalStorageDirectory(), "Music/notes.npl"))) {
			notes.write("not a playlist");
		}
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		// b2 is added alone first, so the song list keeps add order, b2, a1, b1, not name order.
		add(activity, "b2.mp3");
		waitUntil("b2 is listed", () -> rows(playlist).equals(List.of("Ben")), 20000);
		add(activity, "a1.mp3", "b1.mp3");
		waitUntil("the songs are listed", () -> rows(playlist).equals(List.of("Ana", "Ben")), 20000);
		activity.findViewById(R.id.btnChangeNavigationMode).performClick();
		idle();
		// Switches the playlist from artists to a plain song list.
		pick("Song List.");
		List<String> songs = List.of("b2.mp3", "a1.mp3", "b1.mp3");
		waitUntil("the song list", () -> rows(playlist).equals(songs), 20000);

		// Save: the file browser in save mode names the file, the player writes it.
		shadowOf(activity).clickMenuItem(2);
		FileBrowserActivity save = started(activity);
		((EditText) save.findViewById(R.id.txtFileName)).setText("Mix");
		save.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, save);
		File mix = new File(Environment.getExternalStorageDirectory(), "Mix.npl");
		// The file is written in the background; any content means it was saved.
		waitUntil("the playlist file is written", () -> mix.length() > 0, 20000);

		// A new playlist is empty; opening the file brings the same songs back in the same order.
		shadowOf(activity).clickMenuItem(3);
		// Both the rows and the adapter's static song count must be empty.
		waitUntil("the playlist is emptied", () -> rows(playlist).isEmpty() && PlaylistArrayAdapter.mSongCount == 0, 20000);
		shadowOf(activity).clickMenuItem(1);
		FileBrowserActivity open = started(activity);
		click(open.findViewById(R.id.lstFiles), "Mix.npl");
		open.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, open);
		waitUntil("the playlist is opened", () -> rows(playlist).equals(songs), 20000);

		// The app is shut down while a song plays and started again: the playlist and song come back.
		click(playlist, "a1.mp3");
		TextView current = activity.findViewById(R.id.txtCurrentSong);
		waitUntil("a1 plays", () -> current.getText().toString().contains("a1"), 20000);
		// The home item asks whether to quit; the positive button confirms.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isDestroyed());
		activity = launch();
		ListView again = activity.findViewById(R.id.lstPlayList);
		TextView song = activity.findViewById(R.id.txtCurrentSong);
		waitUntil("the playlist and song are restored", () -> rows(again).equals(songs) && song.getText().toString().contains("a1"), 20000);

		// A file that is not a playlist is refused with the app's message, and the playlist and its path stay as they were.
		List<String> titles = titles();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		shadowOf(activity).clickMenuItem(1);
		open = started(activity);
		// This browser starts above Music, so it enters the folder first.
		click(open.findViewById(R.id.lstFiles), "Music");
		click(open.findViewById(R.id.lstFiles), "notes.npl");
		open.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, open);
		waitUntil("the message shows", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Playlist File"), 20000);
		// Until loading ends the playlist could still change, so comparing earlier proves nothing.
		waitUntil("the loading ends", () -> !(Boolean) get(PlayerManager.class, "mPlaylistLoading", null), 20000);
		idle();
		assertEquals(titles, titles());
		PlaylistDatabase kept = new PlaylistDatabase(app);
		kept.open();
		// The refused file leaves the current playlist path at Mix.npl.
		assertEquals(mix.getPath(), kept.GetCurrentPlaylistPath());
		kept.close();
		assertEquals(songs, rows(again));
	}
}
