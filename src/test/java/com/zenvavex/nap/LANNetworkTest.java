package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The LAN tab finds the Samba server of .ci/samba.sh (127.0.0.1, through nap.lan.probe), logs in
 * after a wrong password, browses the share, streams added songs, downloads, and makes, renames,
 * shows and deletes a folder.
 */
public class LANNetworkTest extends PlayingJobTest {
	/**
	 * Thirty seconds, as every step here talks to a real Samba server.
	 */
	private static final long WAIT = 30000;

	/** The dialog shown after DIALOG, once the app's threads have brought one up. */
	private Dialog next(Dialog dialog) throws InterruptedException {
		// Any latest dialog other than DIALOG counts, so DIALOG must be taken before the step that
		// shows the next.
		waitUntil("a dialog shows", () -> ShadowDialog.getLatestDialog() != dialog, WAIT);
		return ShadowDialog.getLatestDialog();
	}

	/** The login dialog that the OK of the bad-login dialog BAD opens, filled in and confirmed. */
	private Dialog login(AlertDialog bad, String password) {
		// OK on the bad-login dialog opens the login dialog.
		bad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txtUserName)).setText("nap");
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		// Returned so the caller can wait for the dialog that follows it.
		return login;
	}

	@Test
	public void discoverLoginBrowseStreamDownloadAndEdit() throws Exception {
		// What the device's decoder finds in the streamed copy of one.mp3 in the cache.
		DataSource cached = DataSource.toDataSource(new File(Environment.getExternalStorageDirectory(), "Android/data/com.zenvavex.nap/files/cache/one.mp3").getPath());
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_TITLE, "First Light");
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
		// The shadow player needs media info for the cached path too.
		ShadowMediaPlayer.addMediaInfo(cached, new ShadowMediaPlayer.MediaInfo(60000, 0));
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(2);
		ListView files = activity.findViewById(R.id.lstRemoteFiles);

		// Touch to discover: the server is found at the probed address; its shares are listed.
		activity.findViewById(R.id.llDiscoverNetwork).performClick();
		// Discovery and listing run on the app's threads; the adapter stays null until then.
		waitUntil("the server is found", () -> files.getAdapter() != null && position(files, "127.0.0.1") >= 0, WAIT);
		click(files, "127.0.0.1");
		waitUntil("the shares are listed", () -> position(files, "music") >= 0, WAIT);

		// The share's address entered: anonymous is refused, so is a wrong password (with the
		// detailed message), then the right one lists it.
		EditText address = activity.findViewById(R.id.txtIPAddress);
		address.requestFocus();
		shadowOf(activity).setCurrentFocus(address);
		address.setText("127.0.0.1/music");
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.btnConnect).performClick();
		AlertDialog bad = (AlertDialog) next(before);
		// The first connect, without a login, is refused with the plain message.
		assertEquals("Login authentication failed.", String.valueOf(shadowOf(bad).getMessage()));
		// login returns the login dialog, so next waits for a dialog after it.
		bad = (AlertDialog) next(login(bad, "wrong"));
		assertEquals("Login Details Required", String.valueOf(shadowOf(bad).getTitle()));
		// The second refusal names the LAN authentication method.
		assertTrue(String.valueOf(shadowOf(bad).getMessage()).contains("LAN Authentication method"));
		login(bad, "secret");
		waitUntil("the share is listed", () -> position(files, "Music") >= 0, WAIT);

		// Into folders and out again.
		click(files, "Music");
		waitUntil("Music is listed", () -> position(files, "three.mp3") >= 0 && position(files, "Album") >= 0, WAIT);
		click(files, "Album");
		waitUntil("Album is listed", () -> position(files, "one.mp3") >= 0, WAIT);
		click(files, "..");
		waitUntil("Music is listed again", () -> position(files, "three.mp3") >= 0, WAIT);

		// The songs of the folders are added to the playlist, and one plays from the cache.
		activity.findViewById(R.id.btnAddSongsNetwork).performClick();
		idle();
		pick("All Folders.");
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		waitUntil("the playlist lists the network songs", () -> playlist.getAdapter() != null && position(playlist, PlaylistDatabase.STREAMING_SONGS) >= 0, WAIT);
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		// The playlist opens by artist: the network songs' artist, then their album, then the song.
		click(playlist, PlaylistDatabase.STREAMING_SONGS);
		// The artist level of the network songs holds one album.
		waitUntil("the albums are listed", () -> playlist.getAdapter().getCount() == 1, WAIT);
		click(playlist, PlaylistDatabase.STREAMING_SONGS);
		waitUntil("the songs are listed", () -> position(playlist, "one.mp3") >= 0, WAIT);
		click(playlist, "one.mp3");
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(0);
		// The data source must be the cached path, which shows the song plays from the cache and
		// not the share.
		waitUntil("the streamed song plays", () -> player() != null && player().getState() == ShadowMediaPlayer.State.STARTED && cached.equals(player().getDataSource()), WAIT);
		waitUntil("its title shows", () -> text(activity, R.id.txtSongTitle).equals("First Light"), WAIT);
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(2);
		idle();

		// Everything in Music is downloaded into a folder on the device.
		File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
		// The folder must exist to be picked in the file browser.
		downloads.mkdirs();
		activity.findViewById(R.id.btnDownloadNetwork).performClick();
		idle();
		pick("All Files & Folders.");
		pick("Specify Location...");
		FileBrowserActivity browser = started(activity);
		click(browser.findViewById(R.id.lstFiles), "Download");
		browser.findViewById(R.id.btnOKFileBrowser).performClick();
		before = ShadowDialog.getLatestDialog();
		// before is taken first, so next finds the completion dialog the result brings.
		returnResult(activity, browser);
		AlertDialog done = (AlertDialog) next(before);
		assertEquals("All File Transfers Complete.", String.valueOf(shadowOf(done).getMessage()));
		// The share's songs are 65536 bytes each; Music's contents land in Download without a
		// Music folder around them.
		assertEquals(65536, new File(downloads, "three.mp3").length());
		assertEquals(65536, new File(downloads, "Album/one.mp3").length());
		assertEquals(65536, new File(downloads, "Album/two.mp3").length());
		done.dismiss();

		// A new folder, renamed, its info shown, then deleted.
		String made = "Made" + System.nanoTime() % 100000, renamed = "Renamed" + System.nanoTime() % 100000;
		shadowOf(activity).clickMenuItem(67);
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.txtNewFolderName)).setText(made);
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the new folder is listed", () -> position(files, made) >= 0, WAIT);
		longClick(files, made);
		contextMenu(activity, files, 32);
		name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.txtNewName)).setText(renamed);
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the folder is renamed", () -> position(files, renamed) >= 0 && position(files, made) < 0, WAIT);
		longClick(files, renamed);
		before = ShadowDialog.getLatestDialog();
		contextMenu(activity, files, 34);
		AlertDialog info = (AlertDialog) next(before);
		// A folder's name ends with "/".
		assertEquals("File Name: " + renamed + "/", shadowOf(info).getItems()[0]);
		info.dismiss();
		// Delete acts on the folder still long-clicked when the info was shown.
		contextMenu(activity, files, 33);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the folder is deleted", () -> position(files, renamed) < 0, WAIT);
		// Only the folder went; the songs stay.
		assertTrue(position(files, "three.mp3") >= 0);
	}
}
