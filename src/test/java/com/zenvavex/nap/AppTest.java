package com.zenvavex.nap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TabHost;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric is the Android device; this base class is the rest of the host that the tests and the
 * start command share: it starts the manifest's launcher activity with the launcher intent, runs the
 * services that the app starts and binds, and lets the main looper and the app's threads run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class, AppTest.HostAppWidgetManager.class})
public abstract class AppTest {

	/** Robolectric's own TabHost shadows stand in for the widget; these let the real one run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Like RealTabHost, this is a shadow with no implementations, so TabSpec's own code runs.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The device's network is this machine: the LAN code's probes (nap.lan.probe) and the SMB
	 * library's NetBIOS broadcasts and WINS queries go to 127.0.0.1, and it asks no DNS server.
	 */
	static {
		System.setProperty("nap.lan.probe", "127.0.0.1");
		System.setProperty("jcifs.netbios.baddr", "127.0.0.1");
		System.setProperty("jcifs.netbios.wins", "127.0.0.1");
		System.setProperty("jcifs.resolveOrder", "LMHOSTS,WINS,BCAST");
	}

	/**
	 * When its last part shuts down the app ends its process (System.exit). On the device that ends
	 * the app only; here it would end the tests, so the exit is refused to the app's code (the part
	 * that asked for it has shut down already) and the app can be launched again.
	 */
	static {
		// Every permission other than exit is granted. Without this override, installing a
		// security manager would deny them.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// An exit is refused while any class of the package other than this one and its
				// nested classes is on the stack. The test classes count too, so any exit during a
				// test is refused, while the runner's own exit passes.
				for (StackTraceElement frame : new Throwable().getStackTrace())
					if (frame.getClassName().startsWith("com.zenvavex.nap.") && !frame.getClassName().startsWith(AppTest.class.getName()))
						throw new SecurityException("The app's process ends");
			}
		});
	}

	/**
	 * The home screen applies a widget's views on its own main thread, in the order they come; an
	 * update for a provider goes to each of its widgets.
	 */
	@Implements(AppWidgetManager.class)
	public static class HostAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			// Posting defers the update to a later turn of the main looper (see idle), in the
			// order the calls came.
			new Handler(Looper.getMainLooper()).post(() -> HostAppWidgetManager.super.updateAppWidget(appWidgetId, views));
		}

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The widget ids are read when the post runs, so a widget added in between gets the
			// update too.
			new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
		}
	}

	protected final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	// Start ids count up from 1 over the test, one per start command, as the system hands them
	// out.
	private int startID = 1;

	/** -Dnap.log=true shows the app's log. */
	@Before
	public void showLog() {
		// Boolean.getBoolean reads a system property. Unset means false, and the log stays off.
		if (Boolean.getBoolean("nap.log"))
			ShadowLog.stream = System.out;
	}

	/** The launcher intent, resolved and started the way the home screen does it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T launch() throws Exception {
		// setPackage keeps the resolution to this app's activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		if (found.isEmpty())
			throw new IllegalStateException("The manifest declares no MAIN/LAUNCHER activity");
		// The device: storage mounted, a battery, Wi-Fi (whose network is this machine) and a decoder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Sticky, so a receiver registered later still gets it: discharging, unplugged, level 80
		// of scale 100, which is 80%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The decoder: a sound that it is not told about (the app's own beep and silence
		// assets) is a short one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// A bound service is created by the system when it is bound.
		Service network = service(RemoteNetworkService.class);
		// The service is created before the activity starts, so a bind from its startup gets this
		// binder. Being in services, it also shows as running.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteNetworkService.class), network.onBind(new Intent(app, RemoteNetworkService.class)));
		// With several launcher activities, the first one found is started.
		String name = found.get(0).activityInfo.name;
		launcher.setClassName(found.get(0).activityInfo.packageName, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(name), launcher);
		screens.add(screen);
		// setup takes the activity through create, start and resume. idle then runs what those
		// posted.
		T activity = screen.setup().get();
		idle();
		return activity;
	}

	/** The launcher activity, with the licence agreement that the first start asks for agreed to. */
	protected NAPActivity launchAgreed() throws Exception {
		// The first start has to leave the licence agreement as the latest dialog.
		NAPActivity activity = launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return activity;
	}

	/** The position of the first row of LIST whose item's text holds NAME, or -1. */
	protected static int position(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		// Matches on a substring of the item's text, so the first row that holds NAME wins over a
		// later exact match.
		for (int i = 0; i < adapter.getCount(); i++)
			if (String.valueOf(adapter.getItem(i)).contains(name))
				return i;
		return -1;
	}

	/** The rows of LIST, as text (none while it has no adapter). */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	/** A touch on the row of LIST that holds NAME. */
	protected void click(ListView list, String name) {
		int i = position(list, name);
		// NAME must be in the list, because a position of -1 is passed on unchecked.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** A long touch on the row of LIST that holds NAME. */
	protected void longClick(ListView list, String name) {
		int i = position(list, name);
		// Calls the list's long click listener directly, so the list must have one.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Touches the entry LABEL of the latest list dialog. */
	protected void pick(String label) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		// Unlike position, the label must match the whole text.
		for (int i = 0; i < items.getCount(); i++)
			if (String.valueOf(items.getItem(i)).equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		throw new AssertionError(label + " is not offered");
	}

	/** The context menu of LIST, opened as after a long touch, and its item TITLE touched. */
	protected void contextItem(Activity activity, ListView list, String title) {
		activity.openContextMenu(list);
		idle();
		pick(title);
	}

	/** The context menu that a long touch on LIST opens, and a touch on its item ID. */
	protected void contextMenu(Activity activity, ListView list, int id) {
		// The menu is built and read but never shown. menuInfo is null, so the activity is not
		// told which row was touched.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, null);
		MenuItem item = menu.findItem(id);
		assertNotNull("the context menu offers " + id, item);
		activity.onContextItemSelected(item);
		idle();
	}

	/** The item titled TITLE of ACTIVITY's options menu or its submenus, or null. */
	protected static MenuItem item(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// onPrepareOptionsMenu runs too, so items it hides or retitles are found as the user would
		// see them.
		activity.onPrepareOptionsMenu(menu);
		return find(menu, title);
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Depth first: a submenu is searched only when its item's own title is not TITLE.
			MenuItem found = title.equals(String.valueOf(item.getTitle())) ? item : item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** A touch on the item titled TITLE of ACTIVITY's options menu. */
	protected void select(Activity activity, String title) {
		MenuItem item = item(activity, title);
		assertNotNull(title, item);
		activity.onOptionsItemSelected(item);
		idle();
	}

	/** The activity that FROM asked the system to start for a result, started as the system does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T started(Activity from) throws Exception {
		// A start for a result comes first, else a plain start. Both are only peeked, so
		// returnResult can still take the request.
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		Intent intent = next != null ? next.intent : shadowOf(from).peekNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		// Only a start for a result gives the child a calling activity.
		if (next != null)
			shadowOf(controller.get()).setCallingActivity(from.getComponentName());
		screens.add(controller);
		controller.setup();
		idle();
		return controller.get();
	}

	/** Hands the result of the finished activity CHILD back to FROM, as the system does. */
	protected void returnResult(Activity from, Activity child) {
		// Takes the request off the queue, so each request is answered once.
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** A song file on the device's storage, and what the device's decoder finds in it. */
	protected static File song(String path, String title, String artist, String album, String genre, String year, int millis) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 4096 zero bytes make the file exist. What the decoder reports comes from the
			// metadata below, registered by the file's path.
			out.write(new byte[4096]);
		}
		DataSource source = DataSource.toDataSource(file.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, genre);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		// MediaPlayer reports the same length and prepares without delay.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
		return file;
	}

	/** The running instance of a service, created as the system does on its first start. */
	@SuppressWarnings("unchecked")
	protected <T extends Service> T service(Class<T> type) {
		// Created once per class and kept, so later calls return the same instance until idle
		// destroys it.
		return (T) services.computeIfAbsent(type.getName(), n -> Robolectric.buildService(type).create()).get();
	}

	protected boolean running(Class<? extends Service> type) {
		// True from first creation until idle has handled a stop or stopSelf.
		return services.containsKey(type.getName());
	}

	/** Runs what is due on the main looper and hands the started and stopped services on, until quiet. */
	protected void idle() {
		Intent intent;
		boolean ended = false;
		do {
			// Refreshed before each turn, so code on the looper sees the services as they stand.
			listRunningServices();
			shadowOf(Looper.getMainLooper()).idle();
			// Stops are handled before starts. A stop for a service never created is dropped.
			while ((intent = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
				if (controller != null)
					controller.destroy();
			}
			// One start per pass; the loop runs again while there was one.
			intent = shadowOf(app).getNextStartedService();
			// Robolectric lists a bind among the started services; a bind starts nothing.
			if (intent != null && intent.getAction() == null && intent.getExtras() == null && intent.filterEquals(new Intent(app, RemoteNetworkService.class)))
				continue;
			// A skipped bind's continue goes to the loop test, where its non-null intent forces
			// another pass.
			if (intent != null) {
				try {
					service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				// Flags are 0, with a fresh start id each time.
				services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, startID++);
			}
			// The system destroys a screen that finished and a service that stopped itself.
			ended = false;
			// Iterates over copies, since entries are removed inside the loops.
			for (ActivityController<? extends Activity> screen : new ArrayList<>(screens))
				if (screen.get().isFinishing()) {
					screens.remove(screen);
					try {
						// The refused exit surfaces here. The rest of that teardown is skipped,
						// and the screen still counts as ended.
						screen.pause().stop().destroy();
					} catch (SecurityException processEnds) {
					}
					ended = true;
				}
			for (String name : new ArrayList<>(services.keySet()))
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					try {
						services.remove(name).destroy();
					} catch (SecurityException processEnds) {
					}
					ended = true;
				}
		} while (intent != null || ended);
		// Once more after the loop, which ends on a pass that started and ended nothing, so the
		// list leaves out what the last pass destroyed.
		listRunningServices();
	}

	/** The device's ActivityManager lists the services that run. */
	private void listRunningServices() {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	/** Lets the clock and the app's threads run until the condition holds, or fails after the time. */
	protected void waitUntil(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// The timeout is wall-clock time, not looper time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			// The condition is checked before the deadline, so a last look after the time is up
			// still counts.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting until " + what);
			// Each round moves the looper clock 50 ms and gives the app's threads 20 ms of real
			// time. A 20000 ms timeout is at most about 1000 rounds, so up to about 50 s of looper
			// time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** The device's clock reaches TIME: the alarms due by then go off, as the system delivers them. */
	protected void fireAlarmsDueBy(long time) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Inclusive: an alarm due exactly at TIME goes off.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.triggerAtTime <= time)
				alarms.fireAlarm(alarm);
		idle();
	}

	/** The device restarts: the alarms set before are gone, and BOOT_COMPLETED goes to the receivers. */
	protected void boot() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			alarms.cancel(alarm.operation);
		// Sent after the alarms are gone, so the receivers set theirs anew from nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	/** Draws the activity's window into target/NAME.png. */
	protected static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, so a window not yet laid out gives a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// target is relative to the working directory.
		File png = new File("target", name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
