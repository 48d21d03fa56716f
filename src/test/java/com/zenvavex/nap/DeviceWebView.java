package com.zenvavex.nap;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web view as far as the tests need it, on top of Robolectric's ShadowWebView, which
 * only records what is loaded: a page of this machine (the app's assets, or a server on 127.0.0.1)
 * is loaded, so the app's WebViewClient hears that it started and finished; and find in page counts
 * the matches in the loaded page's text and reports them to the find listener. Nothing else is
 * fetched: the device has no network beyond loopback.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

	@RealObject
	private WebView view;
	private WebView.FindListener findListener;

	private static boolean local(String url) {
		// Only asset pages and loopback HTTP with a port count. Anything else is recorded but
		// never loaded.
		return url != null && (url.startsWith("file:///android_asset/") || url.startsWith("http://127.0.0.1:"));
	}

	@Override
	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		// The URL is recorded first, local or not, so getLastLoadedUrl returns it.
		super.loadUrl(url, headers);
		if (!local(url))
			return;
		// Posted, so the client hears of the page on a later looper turn: started, then finished,
		// never an error.
		new Handler(Looper.getMainLooper()).post(() -> {
			WebViewClient client = getWebViewClient();
			if (client != null) {
				client.onPageStarted(view, url, null);
				client.onPageFinished(view, url);
			}
		});
	}

	@Implementation
	protected void setFindListener(WebView.FindListener listener) {
		findListener = listener;
	}

	@Implementation
	protected void findAllAsync(String find) {
		String text = text(getLastLoadedUrl()).toLowerCase(Locale.ROOT);
		String word = find.toLowerCase(Locale.ROOT);
		int count = 0;
		// Matches do not overlap, so aa in aaaa counts 2. An empty word counts 0, where indexOf
		// would find it forever.
		for (int i = text.indexOf(word); i >= 0 && !word.isEmpty(); i = text.indexOf(word, i + word.length()))
			count++;
		int matches = count;
		// One report, marked done, with the active match 0 even when nothing matched.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (findListener != null)
				findListener.onFindResultReceived(0, matches, true);
		});
	}

	/** The text that the loaded page shows: its HTML without the tags. */
	private static String text(String url) {
		if (!local(url))
			return "";
		try (InputStream in = url.startsWith("file:///android_asset/")
				? RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))
				: new URL(url).openStream()) {
			// The head goes whole, title included. Tags become spaces, so words on either side of
			// a tag stay apart.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)<head>.*?</head>|<[^>]*>", " ");
		} catch (Exception e) {
			// A page that cannot be read is searched as empty.
			return "";
		}
	}
}
