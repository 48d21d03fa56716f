package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TabHost;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The launcher icon brings up the main screen with its three tabs, the skin's art and the player service. */
public class StartTest extends AppTest {

	@Test
	public void launcherStartsMainScreenAndPlayer() throws Exception {
		NAPActivity activity = launch();
		TabHost tabs = activity.findViewById(R.id.tabhost);
		// Three tabs, which other tests reach by index.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertNotNull(activity.findViewById(R.id.btnPlay).getBackground());
		// Launching alone must start both services.
		assertTrue(running(PlayerManager.class));
		assertTrue(running(RemoteNetworkService.class));

		// The first start asks for the licence agreement, once.
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		// The agreement shows on the first start only, so it is the latest dialog here.
		assertTrue(eula.isShowing());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(eula.isShowing());
		// Agreeing is kept in the app's private preferences, so later starts do not ask again.
		assertTrue(app.getSharedPreferences("NAP_Preferences", 0).getBoolean("EULA_AGREED", false));
	}
}
