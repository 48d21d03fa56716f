/*
 * Drives the add-songs flow end to end: three tagged songs and a text file are placed under
 * external storage, the file browser is opened from the playlist tab, and a folder and two songs
 * are long-clicked and confirmed. The browser's result is handed back to the activity, then the
 * test waits for the playlist rows and checks the kept titles.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TabHost;
import java.util.List;
import org.junit.Test;

/** Songs and a folder picked in the file browser are listed in the playlist and kept in its database. */
public class AddSongsTest extends PlayingJobTest {

	@Test
	public void pickedSongsAndFolderAreListedAndKept() throws Exception {
		song("Music/one.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		song("Music/two.mp3", "Second Wind", "Ben", "Dusk", "Rock", "2002", 60000);
		song("Music/Album/three.mp3", "Third Eye", "Cy", "Noon", "Jazz", "2003", 60000);
		new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music/notes.txt").createNewFile();
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		activity.findViewById(R.id.btnAddSongsPlaylist).performClick();

		FileBrowserActivity browser = started(activity);
		ListView files = browser.findViewById(R.id.lstFiles);
		click(files, "Music");
		longClick(files, "Album");
		longClick(files, "one.mp3");
		longClick(files, "two.mp3");
		// The text file must not appear as a row.
		assertEquals(-1, position(files, "notes.txt"));
		browser.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, browser);

		ListView playlist = activity.findViewById(R.id.lstPlayList);
		// Each song has its own artist, so the three picked songs give three rows.
		waitUntil("the playlist lists the songs", () -> playlist.getAdapter() != null && playlist.getAdapter().getCount() == 3, 10000);
		// The playlist opens by artist.
		assertEquals("Ana", playlist.getAdapter().getItem(0));
		assertEquals("Cy", playlist.getAdapter().getItem(2));

		// Sorting makes the check independent of the order the titles come back in.
		assertEquals(List.of("First Light", "Second Wind", "Third Eye"), titles().stream().sorted().toList());
	}
}
