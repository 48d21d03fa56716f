/*
 * Drives the FTP network tab end to end against a local FtpTestServer that holds three files of
 * known sizes. Each step acts through the UI and then waits, because listings, transfers and
 * playback finish off the test thread. The waits poll the remote list or the player, and results
 * are checked against the server's home or the device's download folder. The steps depend on each
 * other: the login leaves the connection every later step uses, and the list's current folder
 * carries over from one step to the next.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * On the network tab in FTP mode the user connects to a server (a wrong password first brings
 * the bad-login dialog), browses in and out of folders, adds a song that plays by streaming,
 * downloads a file and a folder, makes, renames, inspects and deletes files, and disconnects.
 */
public class FtpNetworkTest extends FtpJobTest {

	@Test
	public void connectBrowseStreamDownloadAndManageFiles() throws Exception {
		// try-with-resources stops the server when the test ends, including after a failed
		// assertion.
		try (FtpTestServer server = new FtpTestServer()) {
			// The sizes 5000, 7000 and 100 bytes are what the waits below compare the cached and
			// downloaded copies against.
			File one = server.file("Music/one.mp3", 5000);
			File two = server.file("Music/Album/two.mp3", 7000);
			File readme = server.file("readme.txt", 100);
			// The server picked a free port, so the address is built from the port it reports.
			NAPActivity activity = launchFtp("127.0.0.1:" + server.port);
			ListView files = activity.findViewById(R.id.lstRemoteFiles);

			// A wrong password: the bad-login dialog, which leads back to the login dialog.
			shadowOf(activity).clickMenuItem(49);
			login(FtpTestServer.USER, "wrong");
			waitUntil("the bad-login dialog shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
			AlertDialog badLogin = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Login Details Required", shadowOf(badLogin).getTitle().toString());
			assertEquals("Login authentication failed.", shadowOf(badLogin).getMessage().toString());
			// A failed login leaves the remote list empty.
			assertEquals(0, files.getCount());
			badLogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			login(FtpTestServer.USER, FtpTestServer.PASSWORD);
			waitUntil("the root is listed", () -> files.getAdapter() != null && position(files, "Music") >= 0, 10000);
			// The root has two entries, Music and readme.txt; unlike inside Music, no .. entry
			// heads the list.
			assertEquals(2, files.getCount());
			assertTrue(position(files, "readme.txt") >= 0);

			// Into a folder and back up
			click(files, "Music");
			waitUntil("Music is listed", () -> position(files, "one.mp3") >= 0, 10000);
			// Inside a folder, the .. entry comes first; clicking it later returns to the root.
			assertEquals("..", files.getAdapter().getItem(0));
			assertTrue(position(files, "Album") >= 0);

			// A song added to the playlist plays, streamed through the cache.
			File cached = new File(NAPPreferences.getStreamingCacheLocation(app), "one.mp3");
			// The cache path is given 60000 ms of media info before the song is added, so the
			// shadow player can start the streamed copy.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
			click(files, "one.mp3");
			// The context menu is opened right after one.mp3 is clicked; the waits below expect it
			// in the playlist.
			contextMenu(activity, files, 37);
			ListView playlist = activity.findViewById(R.id.lstPlayList);
			waitUntil("the song is in the playlist", () -> position(playlist, PlaylistDatabase.STREAMING_SONGS) >= 0, 10000);
			click(playlist, PlaylistDatabase.STREAMING_SONGS);
			// The playlist opens by artist, then by album; both levels show STREAMING_SONGS, and
			// the album level holds it as its only entry.
			waitUntil("the streaming album", () -> position(playlist, PlaylistDatabase.STREAMING_SONGS) == 0 && playlist.getCount() == 1, 10000);
			click(playlist, PlaylistDatabase.STREAMING_SONGS);
			waitUntil("the streamed song is listed", () -> position(playlist, "one.mp3") >= 0, 10000);
			click(playlist, "one.mp3");
			// Playing is not enough: the cached copy must also have reached the full 5000 bytes
			// before its content is compared.
			waitUntil("the song plays from the cache", () -> player() != null && player().getState() == ShadowMediaPlayer.State.STARTED && cached.length() == 5000, 10000);
			assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(cached.toPath()));

			click(files, "..");
			waitUntil("the root is listed again", () -> position(files, "readme.txt") >= 0, 10000);

			// A file and a folder downloaded to the default download location
			File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
			// Downloads go to this folder, which the wait below then inspects.
			NAPPreferences.setDefaultDownloadLocation(activity, downloads.getPath());
			click(files, "readme.txt");
			// readme.txt is clicked and Music long-clicked; the wait expects the file, Music and
			// its Album subfolder all to be downloaded.
			longClick(files, "Music");
			contextMenu(activity, files, 68);
			// Three transfers, one of them nested, so the wait allows 20000 ms.
			waitUntil("the file and the folder are downloaded", () -> new File(downloads, "readme.txt").length() == 100
					&& new File(downloads, "Music/one.mp3").length() == 5000 && new File(downloads, "Music/Album/two.mp3").length() == 7000, 20000);
			assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(downloads, "Music/Album/two.mp3").toPath()));
			assertArrayEquals(Files.readAllBytes(readme.toPath()), Files.readAllBytes(new File(downloads, "readme.txt").toPath()));

			// New folder, rename, file info, delete
			shadowOf(activity).clickMenuItem(67);
			AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) folder.findViewById(R.id.txtNewFolderName)).setText("Fresh");
			folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil("the new folder is listed", () -> position(files, "Fresh") >= 0, 10000);
			// The folder is checked on the server's disk, not only in the list.
			assertTrue(new File(server.home, "Fresh").isDirectory());

			click(files, "readme.txt");
			contextMenu(activity, files, 32);
			AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) rename.findViewById(R.id.txtNewName)).setText("notes.txt");
			rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil("the renamed file is listed", () -> position(files, "notes.txt") >= 0 && position(files, "readme.txt") < 0, 10000);
			assertTrue(new File(server.home, "notes.txt").isFile());

			click(files, "notes.txt");
			contextMenu(activity, files, 34);
			// The info dialog comes up later, so the wait looks for a showing dialog other than
			// the rename one.
			waitUntil("the file info shows", () -> ShadowDialog.getLatestDialog() != rename && ShadowDialog.getLatestDialog().isShowing(), 10000);
			AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("File Name: notes.txt", info.getListView().getAdapter().getItem(0));
			// Item 2 is the size: the 100 bytes the server helper wrote, shown as 100B.
			assertEquals("File Size: 100B", info.getListView().getAdapter().getItem(2));
			info.cancel();

			click(files, "notes.txt");
			longClick(files, "Fresh");
			contextMenu(activity, files, 33);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Only Fresh, the long-clicked folder, is expected gone; notes.txt, clicked before it,
			// stays listed.
			waitUntil("the deleted folder is gone", () -> position(files, "Fresh") < 0 && position(files, "notes.txt") >= 0, 10000);
			assertFalse(new File(server.home, "Fresh").exists());

			// Disconnect
			View disconnect = activity.findViewById(R.id.btnFTPDisconnect);
			// The disconnect button shows while connected; after the click, the list empties and
			// the button goes.
			assertEquals(View.VISIBLE, disconnect.getVisibility());
			disconnect.performClick();
			waitUntil("disconnected", () -> files.getCount() == 0 && disconnect.getVisibility() == View.GONE, 10000);
		}
	}
}
