package com.zenvavex.nap;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the playing jobs (J3, J22, J23) share: songs added the J2 way, and a song touched in the playlist. */
public abstract class PlayingJobTest extends AppTest {

	/** The main screen with the songs FILES of the folder Music added through the file browser. */
	protected NAPActivity launchWithSongs(String... files) throws Exception {
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		activity.findViewById(R.id.btnAddSongsPlaylist).performClick();
		FileBrowserActivity browser = started(activity);
		ListView list = browser.findViewById(R.id.lstFiles);
		click(list, "Music");
		for (String file : files)
			longClick(list, file);
		browser.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, browser);
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		waitUntil("the playlist lists the songs", () -> playlist.getAdapter() != null && playlist.getAdapter().getCount() > 0, 20000);
		return activity;
	}

	/** Touches ARTIST, then ALBUM, then the song FILE in the playlist (it opens by artist), then the playing tab. */
	protected void play(NAPActivity activity, String artist, String album, String file) throws Exception {
		ListView playlist = activity.findViewById(R.id.lstPlayList);
		click(playlist, artist);
		waitUntil("the artist's albums are listed", () -> position(playlist, album) != -1 && position(playlist, artist) == -1, 20000);
		click(playlist, album);
		waitUntil("the album's songs are listed", () -> position(playlist, file) != -1, 20000);
		click(playlist, file);
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(0);
		idle();
	}

	protected static String text(NAPActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The device's player of the song that PlayerManager holds (null when none). */
	protected static ShadowMediaPlayer player() {
		Object song = get(PlayerManager.class, "mCurrentSong", null);
		MediaPlayer player = song == null ? null : (MediaPlayer) get(CurrentSong.class, "mMediaPlayer", song);
		return player == null ? null : shadowOf(player);
	}

	/** The value of the private field NAME of OWNER (null for a static one). */
	protected static Object get(Class<?> type, String name, Object owner) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
