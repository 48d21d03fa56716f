package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shortcuts → Help shows the help page and finds a word on it; the about and about-skin dialogs show their details. */
@Config(shadows = DeviceWebView.class)
public class HelpAboutTest extends AppTest {

	@Test
	public void helpFindsAWordAndAboutShows() throws Exception {
		NAPActivity main = launchAgreed();
		// The options menu's shortcut dialog lists Help first.
		shadowOf(main).clickMenuItem(R.id.mnuMainOptions);
		ShadowAlertDialog shortcuts = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Help.", shortcuts.getItems()[0].toString());
		shortcuts.clickOnItem(0);
		idle();
		HelpActivity help = started(main);
		// The help page is the readme bundled in the assets.
		assertEquals("file:///android_asset/readme.html", shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());

		// A word on the page is found; then Find Next is offered.
		find(help, "equalizer");
		// A static flag of HelpActivity telling whether the last search found anything.
		assertTrue(HelpActivity.mSearchFoundItems);
		// Find Next is offered only after a search that found something.
		assertNotNull(item(help, "Find Next"));
		// A word that is not on the page is not.
		find(help, "zebra");
		assertFalse(HelpActivity.mSearchFoundItems);
		// A failed search takes Find Next away again and shows a toast.
		assertNull(item(help, "Find Next"));
		assertEquals("Failed to find any items matching this search term.", ShadowToast.getTextOfLatestToast());

		// About, from the network tab's menu
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		select(main, "About");
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		// The about text starts with the name and version on a line of its own.
		assertTrue(((TextView) about.findViewById(R.id.txtAbout)).getText().toString().startsWith("NAP v1.0\n"));

		// About skin, from the playing tab's skin options
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0);
		select(main, "Skin Options");
		// Item 1 of the skin options is About Skin.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		AlertDialog skin = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("About Skin", shadowOf(skin).getTitle().toString());
		assertTrue(((TextView) skin.findViewById(R.id.txtSkinDetails)).getText().toString().contains("\nName: Default Skin\n"));
		// The description text begins with a newline.
		assertEquals("\nDescription: This is the Default NAP Skin.", ((TextView) skin.findViewById(R.id.txtSkinDescription)).getText().toString());
	}

	/** Find in the help page: its menu, the search dialog, the word, Search. */
	private void find(HelpActivity help, String word) {
		select(help, "Find");
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) search.findViewById(R.id.txtSearch)).setText(word);
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so the search result and the menu change are in before the checks.
		idle();
	}
}
