/*
 * Walks through each options screen reached from the main menu's shortcuts: general, playlist,
 * streaming, network, LAN and FTP. For each one the test checks that the control shows the stored
 * value and changes it. It then closes the screen with the back key and checks both the saved
 * preference and a part of the app that reads it. All steps share one main activity held in a
 * field, so open and close always act on the same parent. Later steps depend on earlier ones only
 * through that activity and the stored settings.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import it.sauronsoftware.ftp4j.FTPClient;
import java.io.File;
import jcifs.smb.NtlmPasswordAuthentication;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Each options screen opened from the shortcuts shows the saved values, saves a change, and the app uses it. */
public class OptionsTest extends AppTest {

	/**
	 * Set at the start of the test. Open and close read it, so they must not be called before it
	 * is set.
	 */
	private NAPActivity main;

	@Test
	public void eachOptionsScreenSavesAChangeThatTheAppUses() throws Exception {
		main = launchAgreed();

		Activity general = open("General Options.");
		assertTrue(((RadioButton) general.findViewById(R.id.rdOrientationAuto)).isChecked());
		general.findViewById(R.id.rdOrientationLandscape).performClick();
		close(general);
		// The landscape choice is stored as 3, and the main screen applies it to its requested
		// orientation.
		assertEquals(3, NAPPreferences.getOrientationMode(app));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

		Activity playlist = open("Playlist Options.");
		assertTrue(((RadioButton) playlist.findViewById(R.id.rdPlaylistRepeat)).isChecked());
		playlist.findViewById(R.id.rdPlaylistShuffle).performClick();
		close(playlist);
		// The playlist plays in the mode that it keeps in its database.
		PlaylistDatabase database = new PlaylistDatabase(app);
		database.open();
		// The mode is waited for instead of read once, because the database holds the new mode
		// only some time after the screen closes. Shuffle is stored there as 1.
		waitUntil("the playlist shuffles", () -> database.GetCurrentPlaylistMode() == 1, 5000);
		database.close();

		// The folder has to exist before the browser opens, or it would not be listed for the
		// click.
		new File(Environment.getExternalStorageDirectory(), "NewCache").mkdirs();
		Activity streaming = open("Streaming Options.");
		assertEquals(NAPPreferences.getStreamingCacheLocation(app), ((TextView) streaming.findViewById(R.id.txtSaveStreamingCacheLocation)).getText().toString());
		streaming.findViewById(R.id.btnChooseStreamingCacheLocation).performClick();
		FileBrowserActivity browser = started(streaming);
		click((ListView) browser.findViewById(R.id.lstFiles), "NewCache");
		browser.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(streaming, browser);
		close(streaming);
		String cache = new File(Environment.getExternalStorageDirectory(), "NewCache").getPath();
		assertEquals(cache, NAPPreferences.getStreamingCacheLocation(app));
		assertEquals(cache + "/song.mp3", Streaming.getStreamingFileNoDownload("ftp://127.0.0.1/Music/song.mp3"));

		Activity network = open("Network Options.");
		assertTrue(((RadioButton) network.findViewById(R.id.rdPlaylistMutliSelect)).isChecked());
		network.findViewById(R.id.rdPlaylistSingleSelect).performClick();
		close(network);
		assertFalse(NAPPreferences.getNetworkSelectionMode(app));
		assertFalse(FTPArrayAdapter.mMultiSelectMode || LANArrayAdapter.mMultiSelectMode);

		Activity lan = open("LAN Options.");
		Spinner auth = lan.findViewById(R.id.cmbLANAuth);
		assertEquals(NAPPreferences.getLANAuthType(app), auth.getSelectedItemPosition());
		auth.setSelection(5);
		idle();
		close(lan);
		assertEquals(5, NAPPreferences.getLANAuthType(app));
		// Spinner position 5 is saved as 5, and the change brings up a restart dialog instead of
		// taking effect in the running service.
		assertEquals("Restart App?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// The restarted network service uses the new authentication.
		Robolectric.buildService(RemoteNetworkService.class).create();
		// A newly created network service copies the saved authentication type into the jcifs
		// lmCompatibility property, here "5".
		assertEquals("5", jcifs.Config.getProperty("jcifs.smb.lmCompatibility"));

		Activity ftp = open("FTP Options.");
		CheckBox passive = ftp.findViewById(R.id.chkFTPPassive);
		assertTrue(passive.isChecked());
		passive.performClick();
		close(ftp);
		assertFalse(NAPPreferences.getFTPPassive(app));
		try (FtpTestServer server = new FtpTestServer()) {
			// The client is set up and connected by the network service itself against the local
			// test server, so the passive check covers the path that reads the preference.
			FTPClient client = service(RemoteNetworkService.class).ftpSetupAndConnectClient(new FTPClientWithID(),
					new NtlmPasswordAuthentication("", FtpTestServer.USER, FtpTestServer.PASSWORD), "127.0.0.1", "/", server.port);
			assertFalse(client.isPassive());
			client.disconnect(true);
		}
	}

	/** The shortcuts menu, and the options screen picked in it. */
	private Activity open(String shortcut) throws Exception {
		shadowOf(main).clickMenuItem(R.id.mnuMainOptions);
		pick(shortcut);
		return started(main);
	}

	/** Back on the options screen, and its result handed back to the main screen. */
	private void close(Activity options) {
		// Both halves of the back key press are sent. The screen must be finishing after them, and
		// only then is its result passed to the main activity.
		options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(options.isFinishing());
		returnResult(main, options);
	}
}
