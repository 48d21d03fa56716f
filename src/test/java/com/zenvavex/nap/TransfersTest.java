package com.zenvavex.nap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * While a folder downloads from FTP, the transfer screen lists the active file with its
 * progress and the pending ones; cancelling one pending file and then all transfers stops them,
 * and the file that finished holds the server's bytes.
 */
public class TransfersTest extends FtpJobTest {

	@Test
	public void transferScreenListsAndCancelsDownloads() throws Exception {
		// 5000 bytes a second: each file takes ten seconds.
		try (FtpTestServer server = new FtpTestServer(5000)) {
			File a = server.file("Music/a.mp3", 50000);
			for (String name : new String[] {"b", "c", "d"})
				server.file("Music/" + name + ".mp3", 50000);
			NAPActivity activity = launchFtp("127.0.0.1:" + server.port);
			ListView files = connect(activity);
			File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
			// Downloads go under this folder, keeping the remote folder's name.
			NAPPreferences.setDefaultDownloadLocation(activity, downloads.getPath());
			longClick(files, "Music");
			// Context item 68 downloads the long-clicked folder.
			contextMenu(activity, files, 68);

			// The transfer screen, from the menu while the downloads run
			waitUntil("the downloads run", () -> new File(downloads, "Music/a.mp3").exists(), 10000);
			// Menu 24 opens the transfer screen.
			shadowOf(activity).clickMenuItem(24);
			TransferActivity transfers = started(activity);
			LinearLayout pending = transfers.findViewById(R.id.llPendingDownloads);
			ProgressBar progress = transfers.findViewById(R.id.pbProgress);
			waitUntil("the active and the pending files are listed", () -> transfers.findViewById(R.id.llCurrentDownload).getVisibility() == View.VISIBLE
					&& text(transfers, R.id.txtRemoteFile).equals("/Music/a.mp3") && progress.getProgress() > 0 && pending(pending).size() == 3, 10000);
			assertEquals(new File(downloads, "Music/a.mp3").getPath(), text(transfers, R.id.txtLocalFile));
			// 50000 bytes over 1024 is 48.828, shown as 48.83KB.
			assertTrue(text(transfers, R.id.txtSize), text(transfers, R.id.txtSize).endsWith(" / 48.83KB"));
			assertEquals(List.of("/Music/b.mp3", "/Music/c.mp3", "/Music/d.mp3"), pending(pending));

			// Cancel one pending file
			pending.getChildAt(1).findViewById(R.id.btnCancel).performClick();
			waitUntil("the cancelled file leaves the list", () -> pending(pending).equals(List.of("/Music/b.mp3", "/Music/d.mp3")), 5000);

			// Cancel all while the next file runs
			waitUntil("the next file runs", () -> text(transfers, R.id.txtRemoteFile).equals("/Music/b.mp3") && progress.getProgress() > 0, 20000);
			// Menu 1 of the transfer screen cancels all transfers.
			shadowOf(transfers).clickMenuItem(1);
			waitUntil("nothing is left to transfer", () -> !service(RemoteNetworkService.class).isTransferring() && pending(pending).isEmpty(), 10000);

			// a.mp3 finished whole; b.mp3 was cut off mid-file; c.mp3 was cancelled and d.mp3
			// never started.
			assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(downloads, "Music/a.mp3").toPath()));
			assertTrue(new File(downloads, "Music/b.mp3").length() < 50000);
			assertFalse(new File(downloads, "Music/c.mp3").exists());
			assertFalse(new File(downloads, "Music/d.mp3").exists());
		}
	}

	/** The remote files that the pending list shows. */
	private static List<String> pending(LinearLayout list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtRemoteFilePending)).getText().toString());
		return names;
	}
}
