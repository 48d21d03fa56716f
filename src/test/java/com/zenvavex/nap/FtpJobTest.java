package com.zenvavex.nap;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import org.robolectric.shadows.ShadowDialog;

/** What the FTP jobs share: the network tab in FTP mode, the login dialog, a connection. */
public abstract class FtpJobTest extends PlayingJobTest {

	/** The main screen with the network tab in FTP mode and ADDRESS typed in. */
	protected NAPActivity launchFtp(String address) throws Exception {
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(2);
		// Tab 2 is the network tab; item 1 of the mode dialog is FTP.
		activity.findViewById(R.id.btnNetworkMode).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		EditText field = activity.findViewById(R.id.txtIPAddress);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(address);
		return activity;
	}

	/** The login dialog that shows filled in and confirmed: it connects. */
	protected void login(String user, String password) {
		idle();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		idle();
	}

	/** The network tab that launchFtp left connected with the server's login: its list, once the root with Music shows. */
	protected ListView connect(NAPActivity activity) throws Exception {
		// Menu item 49 brings up the login dialog that login fills in.
		shadowOf(activity).clickMenuItem(49);
		login(FtpTestServer.USER, FtpTestServer.PASSWORD);
		ListView files = activity.findViewById(R.id.lstRemoteFiles);
		// The adapter stays null until the first listing, which comes from another thread.
		waitUntil("the root is listed", () -> files.getAdapter() != null && position(files, "Music") >= 0, 10000);
		return files;
	}
}
