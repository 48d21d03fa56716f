package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The network tab's web mode opens the browser: a typed address opens, comes back as a
 * suggestion, find in page finds a word, favourites are added, opened, kept and removed, the
 * options keep the home page; an HTTP download, of the page's songs or of a touched file link, and
 * an HTTP song end at the free version's Pro-required message. Pages come from a web server on 127.0.0.1.
 */
@Config(shadows = DeviceWebView.class)
public class WebBrowserTest extends AppTest {

	private HttpServer server;
	private String base;
	private NAPActivity main;
	/**
	 * Kept so that closeBrowser can take the browser through its lifecycle.
	 */
	private ActivityController<WebBrowserActivity> browser;

	@Test
	public void browseFavouritesFindAndHttpNeedsPro() throws Exception {
		// Port 0 takes a free port; backlog 0 leaves the queue to the system.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/music/index.html", "text/html", "<html><body><h1>Loopback Songs</h1><p>One song here: <a href=\"song.mp3\">play</a></p></body></html>");
		serve("/music/home.html", "text/html", "<html><body><p>Home</p></body></html>");
		// Only text; the song's tags are given to the metadata shadow later.
		serve("/music/song.mp3", "audio/mpeg", "ID3 a song");
		server.start();
		// Ends with a slash, so page names can be appended.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/";
		try {
			main = launchAgreed();
			WebBrowserActivity web = openBrowser();
			assertEquals("NAP Web Browser", title());
			// The dialog shown on opening the browser covers it and must go first.
			ShadowDialog.getLatestDialog().dismiss();
			WebView page = web.findViewById(R.id.webView);

			// A typed address opens, and the song it links is found.
			AutoCompleteTextView address = web.findViewById(R.id.txtWebAddress);
			// The user touches the address field (Robolectric's activity learns its focus from the host).
			address.requestFocus();
			shadowOf(web).setCurrentFocus(address);
			address.setText(base.substring("http://".length()) + "index.html");
			web.findViewById(R.id.btnWebGo).performClick();
			idle();
			assertEquals(base + "index.html", shadowOf(page).getLastLoadedUrl());
			View addSongs = web.findViewById(R.id.btnAddSongsNetwork);
			waitUntil("the page's song link is found", () -> addSongs.getVisibility() == View.VISIBLE, 10000);

			// The address comes back as a suggestion.
			address.performClick();
			address.setText("127.0");
			// Two suggestions for the partial address; the visited page is item 1.
			waitUntil("the address is suggested", () -> address.getAdapter().getCount() == 2, 10000);
			assertEquals(base + "index.html", address.getAdapter().getItem(1));

			// Find in page
			select(web, "Find in Page");
			AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
			((TextView) search.findViewById(R.id.txtSearch)).setText("song");
			search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(WebBrowserActivity.mSearchFoundItems);
			assertNotNull(item(web, "Find Next"));

			// The page is added to the favourites.
			select(web, "Add to Favourites");
			AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(base + "index.html", ((EditText) add.findViewById(R.id.txtFavouriteAddress)).getText().toString());
			((EditText) add.findViewById(R.id.txtFavouriteName)).setText("Loopback Songs");
			add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();

			// The options keep a new home page, which then opens.
			select(web, "Web Browser Options");
			Activity options = started(web);
			((TextView) options.findViewById(R.id.txtHomepage)).setText(base.substring("http://".length()) + "home.html");
			// The back key leaves the options, which keeps the typed home page.
			options.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			returnResult(web, options);
			assertEquals(base + "home.html", NAPPreferences.getWebBrowserHomePage(app));
			select(web, "Go to Homepage");
			assertEquals(base + "home.html", shadowOf(page).getLastLoadedUrl());

			// The favourite opens its page.
			select(web, "Favourites");
			click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstFavourites), "Loopback Songs");
			assertEquals(base + "index.html", shadowOf(page).getLastLoadedUrl());
			waitUntil("the page's song link is found", () -> addSongs.getVisibility() == View.VISIBLE, 10000);

			// Downloading the page's songs to a folder stops at the Pro-required message.
			File folder = new File(Environment.getExternalStorageDirectory(), "Download");
			folder.mkdirs();
			web.findViewById(R.id.btnDownloadSongsNetwork).performClick();
			// Item 0 asks for a folder to download to.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			idle();
			FileBrowserActivity folders = started(web);
			click((ListView) folders.findViewById(R.id.lstFiles), "Download");
			folders.findViewById(R.id.btnOKFileBrowser).performClick();
			returnResult(web, folders);
			assertEquals("Requires NAP Pro", title());
			ShadowDialog.getLatestDialog().dismiss();
			// Stopping at the message means no file is written.
			assertEquals(0, folder.list().length);

			// A touched file link asks to download it: Yes and a folder stop at the same message.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "notes.zip");
			assertEquals("Download this file?", title());
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			idle();
			// The folder browser opens in the folder chosen before.
			folders = started(web);
			folders.findViewById(R.id.btnOKFileBrowser).performClick();
			returnResult(web, folders);
			assertEquals("Requires NAP Pro", title());
			ShadowDialog.getLatestDialog().dismiss();

			// The page's song is added to the playlist with the tags of its first bytes ...
			File tagFile = new File(NAPPreferences.getStreamingCacheLocation(app), "temp_network_tag.mp3");
			DataSource tags = DataSource.toDataSource(tagFile.getPath());
			ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_TITLE, "Web Tune");
			ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Net Band");
			ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Loopback");
			addSongs.performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			ListView playlist = main.findViewById(R.id.lstPlayList);
			waitUntil("the song is listed", () -> playlist.getAdapter() != null && position(playlist, "Net Band") >= 0, 10000);

			// ... and playing it stops at the Pro-required message.
			web.findViewById(R.id.btnWebBackToNAP).performClick();
			closeBrowser();
			((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
			click(playlist, "Net Band");
			// Touching the artist swaps the list to that artist's albums.
			waitUntil("the artist's albums", () -> position(playlist, "Net Band") == -1, 10000);
			click(playlist, "Loopback");
			waitUntil("the album's songs", () -> position(playlist, "Loopback") == -1, 10000);
			click(playlist, "song.mp3");
			waitUntil("the Pro-required message", () -> "Requires NAP Pro".equals(title()), 10000);

			// The favourite is kept when the browser opens again, and is removed.
			web = openBrowser();
			// The browser opens again at the last page shown, not the home page.
			assertEquals(base + "index.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
			select(web, "Favourites");
			longClick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstFavourites), "Loopback Songs");
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
			idle();
			// The list empties once the only favourite is removed.
			assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstFavourites)).getAdapter().getCount());
			// With no favourites left, the menu no longer offers Favourites.
			assertNull(item(web, "Favourites"));
		} finally {
			// Stops at once, even if the test failed.
			server.stop(0);
		}
	}

	private void serve(String path, String type, String body) {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		server.createContext(path, e -> {
			e.getResponseHeaders().add("Content-Type", type);
			// The exact length is sent before the body, so the client reads it whole.
			e.sendResponseHeaders(200, bytes.length);
			e.getResponseBody().write(bytes);
			e.close();
		});
	}

	/** Network tab, web mode: the browser, started as the system does (kept so that it can be closed). */
	private WebBrowserActivity openBrowser() throws Exception {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		main.findViewById(R.id.btnNetworkMode).performClick();
		idle();
		AlertDialog mode = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Web", shadowOf(mode).getItems()[2].toString());
		shadowOf(mode).clickOnItem(2);
		idle();
		// The intent the main screen started for a result is built by hand, with the main screen
		// as caller so the result can come back.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		browser = Robolectric.buildActivity(WebBrowserActivity.class, intent);
		shadowOf(browser.get()).setCallingActivity(main.getComponentName());
		browser.setup();
		idle();
		return browser.get();
	}

	/** The finished browser is destroyed and its result handed back, as the system does. */
	private void closeBrowser() {
		assertTrue(browser.get().isFinishing());
		// Destroyed the way the system would before the result is handed to the main screen.
		browser.pause().stop().destroy();
		returnResult(main, browser.get());
	}

	private static String title() {
		// String.valueOf turns a missing title into "null" instead of failing.
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}
}
