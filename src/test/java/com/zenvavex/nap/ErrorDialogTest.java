package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Playing a song file that is gone shows the error dialog with its beep, and the app goes on. */
public class ErrorDialogTest extends PlayingJobTest {

	@Test
	public void goneSongShowsErrorDialogWithBeep() throws Exception {
		File gone = song("Music/a.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		song("Music/b.mp3", "Second Wind", "Ana", "Dawn", "Folk", "2001", 60000);
		NAPActivity activity = launchWithSongs("a.mp3", "b.mp3");
		// The file is deleted after it was added: the device's player cannot open it.
		assertTrue(gone.delete());
		// The shadow player throws this for the path, as a device does for a missing file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new FileNotFoundException(gone.getPath() + ": open failed: ENOENT (No such file or directory)"));

		play(activity, "Ana", "Dawn", "a.mp3");
		// Only a showing AlertDialog titled "Error" counts, since the latest dialog may be another
		// one.
		waitUntil("the error dialog shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "Error".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()), 20000);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("File not found."));
		// The beep is the activity's static error sound; STARTED means it was played.
		ShadowMediaPlayer beep = shadowOf((MediaPlayer) get(NAPActivity.class, "mErrorSoundFX", null));
		assertEquals(State.STARTED, beep.getState());

		// The app goes on: the dialog closes and the next song plays.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(error.isShowing());
		activity.findViewById(R.id.btnNext).performClick();
		waitUntil("the next song plays", () -> text(activity, R.id.txtSongTitle).equals("Second Wind") && player() != null && player().getState() == State.STARTED, 20000);

		// Dialogs closed with back make room too: each of six more tries shows its error.
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		// Six more tries, each closed with back, show that a dismissed dialog never blocks the
		// next; they are dialogs 2 to 7.
		for (int i = 0; i < 6; i++) {
			// Taken before the click, so the wait needs a new dialog and not the one just closed.
			Dialog before = ShadowDialog.getLatestDialog();
			click(playlist, "a.mp3");
			waitUntil("error dialog " + (i + 2) + " shows", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 20000);
			ShadowDialog.getLatestDialog().onBackPressed();
			idle();
		}
	}
}
