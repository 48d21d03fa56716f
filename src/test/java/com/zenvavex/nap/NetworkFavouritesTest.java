/*
 * Drives the FTP favourites screen end to end against a local FTP test server that holds one
 * 5000-byte file, Music/one.mp3. Two profiles are added through the edit screen. One is corrected
 * and the other removed. Then the profile manager's loaded copy is dropped, so the list has to be
 * read back from what was saved. Clicking the kept profile fills the main screen's remote file
 * list, and a main-screen menu item then stores the connected server as a second profile. Each
 * child activity hands its result back to its parent before the next step starts.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** FTP favourites are added, edited, removed and kept; one connects the network tab, which adds its server back. */
public class NetworkFavouritesTest extends AppTest {

	@Test
	public void favouritesAreKeptAndOneConnects() throws Exception {
		try (FtpTestServer server = new FtpTestServer()) {
			server.file("Music/one.mp3", 5000);
			NAPActivity main = launchAgreed();
			((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);

			ServerProfileActivity favourites = shortcut(main, "Network Favourites.");
			ListView list = favourites.findViewById(R.id.lstServerProfiles);
			// Home starts with a wrong password, so it can only log in after the later edit.
			// Other, on port 21 with made-up credentials, is only there to be removed.
			add(favourites, list, "Home", "127.0.0.1", server.port, FtpTestServer.USER, "wrong");
			add(favourites, list, "Other", "127.0.0.1", 21, "x", "y");
			longClick(list, "Home");
			contextItem(favourites, list, "Edit");
			ServerProfileEditActivity edit = started(favourites);
			((EditText) edit.findViewById(R.id.txtProfilePassword)).setText(FtpTestServer.PASSWORD);
			((EditText) edit.findViewById(R.id.txtProfileRemoteDirectory)).setText("/Music");
			edit.findViewById(R.id.btnOK).performClick();
			returnResult(favourites, edit);
			longClick(list, "Other");
			contextItem(favourites, list, "Remove");
			// The add entry is always the first row, so after the removal only Home follows it.
			assertEquals(List.of("Add New Favourite", "Home"), rows(list));
			favourites.finish();
			returnResult(main, favourites);

			// The app drops its copy on exit; the next visit reads the saved profiles back.
			ServerProfileManager.unload();
			// A fresh favourites activity is started here so that its list is built after the
			// unload, not from the earlier screen.
			favourites = shortcut(main, "Network Favourites.");
			list = favourites.findViewById(R.id.lstServerProfiles);
			assertEquals(List.of("Add New Favourite", "Home"), rows(list));
			click(list, "Home");
			returnResult(main, favourites);
			ListView files = main.findViewById(R.id.lstRemoteFiles);
			// Finding one.mp3 shows that both the edited password and the /Music directory were
			// used, because the file sits only in that folder.
			waitUntil("the profile's folder is listed", () -> files.getAdapter() != null && position(files, "one.mp3") >= 0, 10000);

			// Network menu: the connected server's folder becomes a favourite too.
			shadowOf(main).clickMenuItem(41);
			idle();
			// The new profile is labelled by its address, not by a name, and sits at index 1 after
			// Home.
			assertEquals("[FTP - Home, FTP - 127.0.0.1]", Arrays.toString(ServerProfileManager.getProfileArray()));
			ServerProfile added = ServerProfileManager.getProfile(1);
			assertEquals(server.port, added.mPortNumber);
			assertEquals("/Music", added.mRemoteDirectory);
			assertEquals(FtpTestServer.PASSWORD, added.getPassword());
		}
	}

	/**
	 * The cast is unchecked. The caller's declared type has to match the activity that the picked
	 * shortcut starts, or a ClassCastException is thrown where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T shortcut(NAPActivity main, String name) throws Exception {
		shadowOf(main).clickMenuItem(R.id.mnuMainOptions);
		pick(name);
		return (T) started(main);
	}

	private void add(ServerProfileActivity favourites, ListView list, String name, String address, int port, String user, String password) throws Exception {
		click(list, "Add New Favourite");
		ServerProfileEditActivity edit = started(favourites);
		((EditText) edit.findViewById(R.id.txtProfileServerName)).setText(name);
		((CheckBox) edit.findViewById(R.id.chkFTPMode)).setChecked(true);
		((EditText) edit.findViewById(R.id.txtProfileAddress)).setText(address);
		((EditText) edit.findViewById(R.id.txtProfilePortNumber)).setText(String.valueOf(port));
		((EditText) edit.findViewById(R.id.txtProfileUserName)).setText(user);
		((EditText) edit.findViewById(R.id.txtProfilePassword)).setText(password);
		edit.findViewById(R.id.btnOK).performClick();
		returnResult(favourites, edit);
	}
}
