package com.zenvavex.nap;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the FTP jobs (J6, J21) share: a device on Wi-Fi, the network tab in FTP mode, the login dialog and the context menu. */
public abstract class FtpJobTest extends AppTest {

	/** The main screen on a device whose network is Wi-Fi, with the network tab in FTP mode and ADDRESS typed in. */
	protected NAPActivity launchFtp(String address) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NAPActivity activity = launchAgreed();
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(2);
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

	/** The context menu that a long touch on LIST opens, and a touch on its item ID. */
	protected void contextMenu(NAPActivity activity, ListView list, int id) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, null);
		MenuItem item = menu.findItem(id);
		assertNotNull("the context menu offers " + id, item);
		activity.onContextItemSelected(item);
		idle();
	}
}
