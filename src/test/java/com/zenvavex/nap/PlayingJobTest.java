package com.zenvavex.nap;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the jobs that play songs share: songs added through the file browser, a song touched in the playlist, the player and its effects. */
public abstract class PlayingJobTest extends AppTest {

	/** The main screen with the songs FILES of the folder Music added through the file browser. */
	protected NAPActivity launchWithSongs(String... files) throws Exception {
		// Opens on the playlist tab, where songs are added.
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		add(activity, files);
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		// Songs are added in the background; one listed row means the playlist holds them.
		waitUntil("the playlist lists the songs", () -> playlist.getAdapter() != null && playlist.getAdapter().getCount() > 0, 20000);
		return activity;
	}

	/** Picks FILES in the Music folder with the file browser of the playlist tab. */
	protected void add(NAPActivity activity, String... files) throws Exception {
		activity.findViewById(R.id.btnAddSongsPlaylist).performClick();
		FileBrowserActivity browser = started(activity);
		ListView list = browser.findViewById(R.id.lstFiles);
		// With no Music row the browser is taken to be in Music already.
		if (position(list, "Music") != -1)
			click(list, "Music");
		// A long click selects a file instead of opening it, so several can be picked.
		for (String file : files)
			longClick(list, file);
		browser.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, browser);
	}

	/** The titles of the songs that the playlist's database keeps. */
	protected List<String> titles() {
		// A handle of its own, closed after reading, so the app's handle is left as it was.
		PlaylistDatabase kept = new PlaylistDatabase(app);
		kept.open();
		List<String> titles = new ArrayList<>();
		for (Song song : kept.GetAllSongsFromPlaylistAsList())
			titles.add(song.getTitle());
		kept.close();
		return titles;
	}

	/** Touches ARTIST, then ALBUM, then the song FILE in the playlist (it opens by artist), then the playing tab. */
	protected void play(NAPActivity activity, String artist, String album, String file) throws Exception {
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		click(playlist, artist);
		// The artist's row gone means the list has moved to the album level.
		waitUntil("the artist's albums are listed", () -> position(playlist, album) != -1 && position(playlist, artist) == -1, 20000);
		click(playlist, album);
		waitUntil("the album's songs are listed", () -> position(playlist, file) != -1, 20000);
		click(playlist, file);
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(0);
		idle();
	}

	/**
	 * The song one.mp3 played on a device that gains the audio effect EFFECT while the app runs: the
	 * menu item ITEM (absent while the device has no NAME) opens the effect's screen.
	 */
	protected <T extends Activity> T effectScreen(int item, String name, AudioEffect.Descriptor effect) throws Exception {
		song("Music/one.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		NAPActivity activity = launchWithSongs("one.mp3");
		// The item must be absent before the effect exists, or the later check proves nothing.
		assertNull("no " + name + " on a device without one", shadowOf(activity).getOptionsMenu().findItem(item));
		ShadowAudioEffect.addEffect(effect);
		play(activity, "Ana", "Dawn", "one.mp3");
		waitUntil("the song plays", () -> player() != null && player().getState() == ShadowMediaPlayer.State.STARTED, 10000);

		// The menu is built again only after the effect is added and a song plays, so the item can
		// now show.
		activity.invalidateOptionsMenu();
		idle();
		activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(item));
		return started(activity);
	}

	/** A drag of the bar by the user: the touch starts and ends on it. */
	protected void drag(SeekBar bar) {
		// setProgress alone never calls the tracking callbacks, so the app's listener is taken
		// from SeekBar's private field and called as a touch would.
		SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener) get(SeekBar.class, "mOnSeekBarChangeListener", bar);
		listener.onStartTrackingTouch(bar);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The device's player of the song that PlayerManager holds (null when none). */
	protected static ShadowMediaPlayer player() {
		Object song = get(PlayerManager.class, "mCurrentSong", null);
		// No current song, or one with no player yet, both give null.
		MediaPlayer player = song == null ? null : (MediaPlayer) get(CurrentSong.class, "mMediaPlayer", song);
		return player == null ? null : shadowOf(player);
	}

	/** The value of the private field NAME of OWNER (null for a static one). */
	protected static Object get(Class<?> type, String name, Object owner) {
		try {
			Field field = type.getDeclaredField(name);
			// The fields read are private.
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test at once instead of making each caller
			// catch.
			throw new IllegalStateException(e);
		}
	}
}
