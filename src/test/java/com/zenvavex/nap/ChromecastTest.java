package com.zenvavex.nap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouter;
import android.widget.SeekBar;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The playing song is cast through the app's own web server, and comes back to the device. */
public class ChromecastTest extends PlayingJobTest {

	@Test
	public void playingSongIsCastThroughOwnWebServer() throws Exception {
		File file = song("Music/a.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		byte[] bytes = new byte[10000];
		// A byte pattern that is not uniform, so a range served from the wrong offset shows up:
		// for example, index 100 gives 700, which stored as a byte is 700 − 512 = 188, that is
		// −68.
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 7);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		NAPActivity activity = launchWithSongs("a.mp3");
		play(activity, "Ana", "Dawn", "a.mp3");
		waitUntil("the song plays on the device", () -> player() != null && player().getState() == State.STARTED, 10000);

		// No cast device: the cast button offers no route and the song plays on
		ShadowMediaPlayer local = player();
		// No route exists yet, so the tap must leave local playback alone.
		castButton(activity);
		assertFalse(Chromecast.isCasting());
		assertSame(MediaRouter.getInstance(app).getDefaultRoute(), MediaRouter.getInstance(app).getSelectedRoute());
		// The same player instance proves that local playback was not rebuilt.
		assertSame(local, player());
		assertEquals(State.STARTED, player().getState());

		// A cast device on the network; the cast button selects it
		RemoteMediaPlayer.setTestStreamDuration(60000);
		// The duration set above is the length the remote stream will report.
		MediaRouter.RouteInfo route = MediaRouter.addTestRoute("cast-1", new CastDevice((Inet4Address) InetAddress.getByName("127.0.0.1")));
		// Lets the new route's registration settle before the cast button looks for routes.
		idle();
		castButton(activity);
		// The song is loaded on the cast device where it was, paused as a resumed song is
		waitUntil("the song is loaded on the cast device", () -> remote() != null && RemoteMediaPlayer.getLastLoadedMediaInfo() != null
				&& remote().getMediaStatus() != null && get(PlayerManager.class, "mCurrentSong", null) instanceof CurrentSongRemote
				&& remote().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED, 10000);
		MediaInfo media = RemoteMediaPlayer.getLastLoadedMediaInfo();
		// The content URL uses loopback and the server's port, so this test can fetch it directly.
		assertTrue(media.getContentId(), media.getContentId().startsWith("http://127.0.0.1:" + ChromecastWebServer.SERVER_PORT + "/"));

		// The device fetches the song from the app's web server: whole, and a range
		HttpURLConnection whole = (HttpURLConnection) new URL(media.getContentId()).openConnection();
		assertEquals(200, whole.getResponseCode());
		assertArrayEquals(bytes, read(whole));
		HttpURLConnection part = (HttpURLConnection) new URL(media.getContentId()).openConnection();
		part.setRequestProperty("Range", "bytes=100-199");
		// The range 100-199 is inclusive, 100 bytes; copyOfRange below uses an exclusive end of
		// 200 for the same bytes, and the total in Content-Range is the file length, 10000.
		assertEquals(206, part.getResponseCode());
		assertEquals("bytes 100-199/10000", part.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(bytes, 100, 200), read(part));

		// Play/pause, seek and volume go to the cast device
		activity.findViewById(R.id.btnPlay).performClick();
		// The play button toggles the remote state: paused goes to playing, then the next tap goes
		// back to paused.
		waitUntil("playing on the cast device", () -> remote().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING, 5000);
		activity.findViewById(R.id.btnPlay).performClick();
		waitUntil("paused on the cast device", () -> remote().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED, 5000);
		SeekBar progress = activity.findViewById(R.id.sbProgress);
		// The bar's maximum must become the remote stream's 60000 ms before a seek can be set on
		// its scale.
		waitUntil("the seek bar spans the cast song", () -> progress.getMax() == 60000, 5000);
		progress.setProgress(30000);
		drag(progress);
		// setProgress alone is not enough; the drag commits the position as a user's release
		// would.
		waitUntil("the cast device is at the seek bar's position", () -> remote().getApproximateStreamPosition() == 30000, 5000);
		shadowOf(activity).clickMenuItem(59);
		AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar level = volume.findViewById(R.id.pbVolume);
		// The volume dialog's bar is on the route's scale, so a drag to 8 sets the route volume to
		// exactly 8.
		assertEquals(route.getVolumeMax(), level.getMax());
		level.setProgress(8);
		drag(level);
		assertEquals(8, route.getVolume());
		volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The cast button again: playback comes back to the device
		castButton(activity);
		// Position 30000 shows that the seek made on the remote carried back to the local player.
		waitUntil("the song is back on the device", () -> !Chromecast.isCasting() && player() != null && player().getCurrentPositionRaw() == 30000, 10000);
		assertFalse(get(PlayerManager.class, "mCurrentSong", null) instanceof CurrentSongRemote);
		assertFalse(Chromecast.isWebserverRunning());
		activity.findViewById(R.id.btnPlay).performClick();
		// Playback resumes from the carried-over position rather than from the start.
		waitUntil("the song plays on the device", () -> player().getState() == State.STARTED && player().getCurrentPositionRaw() > 30000, 5000);
	}

	/** A touch on the cast button of the action bar. */
	private void castButton(NAPActivity activity) {
		// Fires the cast menu item through the options menu, as a touch would, then settles the
		// looper and services.
		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
		idle();
	}

	private static RemoteMediaPlayer remote() {
		// May return null while no remote player exists, which is why the loading wait checks for
		// null first.
		return (RemoteMediaPlayer) get(CurrentSongRemote.class, "mRemoteMediaPlayer", null);
	}

	private static byte[] read(HttpURLConnection connection) throws Exception {
		// Reads the response body to its end and closes the stream.
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
