package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sync profiles are added (network context menu and editor), viewed, edited and removed; a run
 * copies the remote folder's new files into the local folder and records it, by menu and by the
 * profile's alarm, which is set again after a reboot.
 */
public class SyncFoldersTest extends FtpJobTest {

	@Test
	public void syncProfilesCopyNewFiles() throws Exception {
		try (FtpTestServer server = new FtpTestServer()) {
			// Each file has its own size, so a copy can be told by its length.
			server.file("Music/one.mp3", 5000);
			server.file("Music/two.mp3", 7000);
			// In a sub folder, which the run must skip once sub folders are turned off.
			server.file("Music/Sub/four.mp3", 4000);
			File local = new File(Environment.getExternalStorageDirectory(), "Synced");
			local.mkdirs();
			NAPActivity main = launchFtp("127.0.0.1:" + server.port);
			ListView files = connect(main);

			// Network context menu: the folder becomes a sync profile, and the profiles screen opens.
			longClick(files, "Music");
			contextItem(main, files, "Add Folder to Sync Profiles");
			SynchronizationProfileActivity profiles = started(main);
			// The explanation shown on the first visit covers the list and must go first.
			ShadowDialog.getLatestDialog().dismiss(); // the first visit's explanation
			ListView list = profiles.findViewById(R.id.lstSyncProfiles);
			// A profile added from the network tab is named as address and folder.
			assertEquals(List.of("Add New Sync Folder", "127.0.0.1 - Music"), rows(list));

			// The editor: remote FTP folder, local folder, schedule; no address is refused first.
			click(list, "Add New Sync Folder");
			SynchronizationProfileEditActivity edit = started(profiles);
			((EditText) edit.findViewById(R.id.txtSyncName)).setText("Songs");
			((CheckBox) edit.findViewById(R.id.chkSyncFTPMode)).setChecked(true);
			edit.findViewById(R.id.btnOK).performClick();
			// With no address the editor shows the message and stays open.
			assertEquals("Remote Address can not be empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(edit.isFinishing());
			((EditText) edit.findViewById(R.id.txtSyncRemoteAddress)).setText("127.0.0.1");
			((EditText) edit.findViewById(R.id.txtSyncRemoteDirectory)).setText("/Music");
			((EditText) edit.findViewById(R.id.txtSyncFTPPort)).setText(String.valueOf(server.port));
			((EditText) edit.findViewById(R.id.txtSyncUserName)).setText(FtpTestServer.USER);
			((EditText) edit.findViewById(R.id.txtSyncPassword)).setText(FtpTestServer.PASSWORD);
			((RadioButton) edit.findViewById(R.id.rdSyncDownload)).setChecked(true);
			edit.findViewById(R.id.btnSyncLocalDir).performClick();
			FileBrowserActivity browser = started(edit);
			longClick(browser.findViewById(R.id.lstFiles), "Synced");
			browser.findViewById(R.id.btnOKFileBrowser).performClick();
			returnResult(edit, browser);
			// Set a minute ahead so the alarm is due soon; Calendar rolls 23:59 over to 00:00.
			Calendar soon = Calendar.getInstance();
			soon.add(Calendar.MINUTE, 1);
			TimePicker time = edit.findViewById(R.id.tpSyncTime);
			time.setCurrentHour(soon.get(Calendar.HOUR_OF_DAY));
			time.setCurrentMinute(soon.get(Calendar.MINUTE));
			edit.findViewById(R.id.btnOK).performClick();
			returnResult(profiles, edit);
			assertEquals(List.of("Add New Sync Folder", "127.0.0.1 - Music", "Songs"), rows(list));

			click(list, "Songs");
			SynchronizationProfileViewActivity view = started(profiles);
			assertEquals("127.0.0.1/Music", ((TextView) view.findViewById(R.id.txtRemoteAddress)).getText().toString());
			assertEquals(local.getPath(), ((TextView) view.findViewById(R.id.txtLocalDirectory)).getText().toString());
			// Finished so that the profiles list is on top again.
			view.finish();

			longClick(list, "Songs");
			contextItem(profiles, list, "Edit");
			edit = started(profiles);
			assertEquals("/Music", ((EditText) edit.findViewById(R.id.txtSyncRemoteDirectory)).getText().toString());
			((CheckBox) edit.findViewById(R.id.chkSyncIncludeSubDirectory)).setChecked(false);
			edit.findViewById(R.id.btnOK).performClick();
			returnResult(profiles, edit);

			longClick(list, "127.0.0.1 - Music");
			contextItem(profiles, list, "Remove");
			assertEquals(List.of("Add New Sync Folder", "Songs"), rows(list));
			// Taken before any run, so its scheduled run time is the value before either run.
			SyncProfile songs = profile();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// Removing the other profile also removes its alarm; the one left is the Songs
			// profile's, whose action ends in its id.
			assertEquals(1, alarms.getScheduledAlarms().size());
			assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction().endsWith("_" + songs.mSyncID));

			// Menu: run all. The folder's songs are copied (not the sub folder's) and the run recorded.
			shadowOf(profiles).clickMenuItem(1);
			// The run time is recorded, and the worker thread must also be gone, so the files are
			// complete.
			waitUntil("the run is recorded and over", () -> profile().mLastSyncTime != 0 && !syncing(), 20000);
			assertEquals(List.of("Completed Successfully."), profile().mErrors);
			assertEquals(5000, new File(local, "one.mp3").length());
			assertEquals(7000, new File(local, "two.mp3").length());
			assertFalse(new File(local, "Sub").exists());

			// The profile's alarm: the next run copies only what is new.
			new File(local, "one.mp3").setLastModified(1000000000000L);
			new File(local, "two.mp3").setLastModified(1000000000000L);
			server.file("Music/three.mp3", 3000);
			// Fires the alarms due by the profile's trigger time, as the alarm service would.
			fireAlarmsDueBy(alarms.peekNextScheduledAlarm().triggerAtTime);
			// The menu run does not set the scheduled time, so a change here comes from the alarm
			// run.
			waitUntil("the scheduled run is recorded and over", () -> profile().mScheduledLastSyncTime != songs.mScheduledLastSyncTime && !syncing(), 20000);
			assertEquals(3000, new File(local, "three.mp3").length());
			assertEquals(1000000000000L, new File(local, "one.mp3").lastModified());
			assertEquals(1000000000000L, new File(local, "two.mp3").lastModified());

			// After a reboot the schedule is set again.
			boot();
			assertEquals(1, alarms.getScheduledAlarms().size());
			assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction().endsWith("_" + songs.mSyncID));
		}
	}

	/** Whether the sync service's worker is still at work. */
	private static boolean syncing() {
		// Looks at every live thread in the JVM by class name, so any such worker still running
		// counts.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("ScheduledSynchronizationThread"));
	}

	/** The one profile kept in the app's database. */
	private SyncProfile profile() {
		// Opened and closed on each call, so the data read is what the app has stored so far.
		SynchronizeDatabase db = new SynchronizeDatabase(app);
		db.open();
		SyncProfile[] kept = db.GetProfiles();
		db.close();
		// Fails unless exactly one profile is kept.
		assertEquals(1, kept.length);
		return kept[0];
	}
}
