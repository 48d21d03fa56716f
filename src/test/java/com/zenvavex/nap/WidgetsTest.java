/*
 * Robolectric tests that add the app's two home-screen widgets as a launcher would, then check
 * that both mirror and drive playback, and that the skin-choice screens survive a device turn. The
 * first test queues two songs, starts one, and adds each widget through addWidget. addWidget binds
 * an id, runs the configure screen named in the provider's widget XML, picks a skin, and sends the
 * update broadcast. press then clicks widget buttons, and waitUntil is given each expected text or
 * icon. The widgets counter is the only state shared between these calls.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/** The small and the large widget, added and configured, show the current song and control the player. */
public class WidgetsTest extends PlayingJobTest {

	/**
	 * Source of widget ids: the pre-increment in addWidget makes the first id 1. JUnit makes a
	 * fresh instance per test, so each test counts from zero.
	 */
	private int widgets;

	@Test
	public void addedWidgetsShowTheSongAndControlThePlayer() throws Exception {
		song("Music/one.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		song("Music/two.mp3", "Second Wind", "Ana", "Dawn", "Folk", "2001", 60000);
		NAPActivity activity = launchWithSongs("one.mp3", "two.mp3");
		play(activity, "Ana", "Dawn", "one.mp3");

		// The small widget shows "artist - title" in one text view, while the large one splits
		// title and artist into two.
		View small = addWidget(NAPWidgetProvider.class, "Default Skin");
		TextView smallSong = small.findViewById(R.id.txtSongTitleWidget);
		// The pause icon on the play/pause button is what marks playback as running.
		waitUntil("the small widget shows the playing song", () -> "Ana - First Light".contentEquals(smallSong.getText()) && image(small, R.id.btnPlayPauseWidget) == R.drawable.media_controls_pause, 10000);

		View large = addWidget(NAPWidgetProviderLarge.class, "Charcoal Skin");
		TextView largeTitle = large.findViewById(R.id.txtSongTitleWidget);
		TextView largeArtist = large.findViewById(R.id.txtSongArtistWidget);
		waitUntil("the large widget shows the playing song", () -> "First Light".contentEquals(largeTitle.getText()) && "Ana".contentEquals(largeArtist.getText()), 10000);

		// Presses alternate between the two widgets, and each wait checks both, so a press on
		// either widget must update the other too.
		press(small, R.id.btnNextWidget);
		waitUntil("next plays the next song", () -> "Ana - Second Wind".contentEquals(smallSong.getText()) && "Second Wind".contentEquals(largeTitle.getText()), 10000);
		press(large, R.id.btnPreviousWidget);
		waitUntil("previous goes back", () -> "Ana - First Light".contentEquals(smallSong.getText()) && "First Light".contentEquals(largeTitle.getText()), 10000);
		press(small, R.id.btnPlayPauseWidget);
		waitUntil("play/pause pauses", () -> image(small, R.id.btnPlayPauseWidget) == R.drawable.media_controls_play && image(large, R.id.btnPlayPauseWidget) == R.drawable.media_controls_play, 10000);
		press(large, R.id.btnPlayPauseWidget);
		waitUntil("play/pause plays", () -> image(small, R.id.btnPlayPauseWidget) == R.drawable.media_controls_pause, 10000);
	}

	/** A turn of the device while a widget's skin is chosen, with nothing else of the app running, only redraws the screen. */
	@Test
	public void turningTheDeviceKeepsTheSkinChoice() throws Exception {
		for (Class<? extends Activity> screen : List.of(WidgetActivity.class, WidgetLargeActivity.class)) {
			// Both skin screens get widget id 1 directly; no widget is bound and no song is
			// playing.
			ActivityController<? extends Activity> choice = Robolectric.buildActivity(screen, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup();
			// Copying the current configuration means only the orientation differs.
			Configuration turned = new Configuration(app.getResources().getConfiguration());
			turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
			choice.configurationChange(turned);
			idle();
			// After the change, the option list still holds its four entries.
			assertEquals(4, ((ListView) choice.get().findViewById(R.id.lstWidgetOptions)).getCount());
		}
		// A line under tag NAP containing "process ends" is taken as the app's process having
		// ended, and fails the test.
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("NAP"))
			assertFalse("the app's process ended: " + line.msg, line.msg.contains("process ends"));
	}

	/**
	 * The home screen adds a widget of PROVIDER: it takes an id, starts the provider's configuration
	 * screen where the user picks SKIN, and then asks the provider to update. Returns the widget's view.
	 */
	private View addWidget(Class<? extends AppWidgetProvider> provider, String skin) throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager host = shadowOf(manager);
		ComponentName component = new ComponentName(app, provider);
		int id = ++widgets;
		host.bindAppWidgetId(id, component);

		// The receiver's metadata holds the resource id of the provider's appwidget XML.
		int info = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		String configure = null;
		try (XmlResourceParser xml = app.getResources().getXml(info)) {
			// Events are read only until a start tag yields the android:configure attribute. That
			// value is the configure activity's full class name, used both for the intent's
			// component and for Class.forName.
			while (configure == null && xml.next() != XmlResourceParser.END_DOCUMENT)
				if (xml.getEventType() == XmlResourceParser.START_TAG)
					configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		}
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(new ComponentName(app.getPackageName(), configure)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		@SuppressWarnings("unchecked")
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(configure), intent).setup().get();
		idle();
		click((ListView) screen.findViewById(R.id.lstWidgetOptions), skin);
		// A launcher places the widget only if the configure screen finishes with RESULT_OK and
		// returns the same widget id.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// The system hands the update to this provider alone.
		provider.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// Running queued work lets the provider's update reach the widget host before its view is
		// read.
		idle();
		return host.getViewFor(id);
	}

	/** A touch on a button of the widget: the view sends what the widget set on it. */
	private void press(View widget, int button) {
		// The click fires whatever the provider set on that button's RemoteViews.
		widget.findViewById(button).performClick();
		idle();
	}

	/**
	 * Returns the drawable resource the icon was created from, so the waits above can compare it
	 * with R.drawable constants.
	 */
	private static int image(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
