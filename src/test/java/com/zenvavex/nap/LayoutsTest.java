package com.zenvavex.nap;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * Each layout the code inflates holds every id that the code looks up in it, with the view type the
 * code casts it to (src/test/resources/layout-ids.txt: layout, then id:Type for each look-up).
 */
public class LayoutsTest extends AppTest {

	@Test
	public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
		// A clean Robolectric build gives no layout or view its own theme, so the app context
		// inflates every layout.
		LayoutInflater inflater = LayoutInflater.from(app);
		List<String> missing = new ArrayList<>();
		try (BufferedReader lines = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/layout-ids.txt")))) {
			for (String line; (line = lines.readLine()) != null;) {
				String[] words = line.split(" ");
				// words[0] is the layout name; a null parent makes root the layout's own top view.
				View root = inflater.inflate(app.getResources().getIdentifier(words[0], "layout", app.getPackageName()), null);
				for (int i = 1; i < words.length; i++) {
					String[] idType = words[i].split(":");
					View view = root.findViewById(app.getResources().getIdentifier(idType[0], "id", app.getPackageName()));
					// A missing view and a view of another type are both listed as layout/id:Type,
					// so one run reports every mismatch.
					if (view == null || !type(idType[1]).isInstance(view))
						missing.add(words[0] + "/" + words[i]);
				}
			}
		}
		assertTrue(missing.toString(), missing.isEmpty());
	}

	/**
	 * The first package holding a class of that simple name wins; a name found in none throws and
	 * fails the test instead of counting as missing.
	 */
	private static Class<?> type(String name) throws ClassNotFoundException {
		for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit.", "com.zenvavex.nap.", "com.google.android.gms.ads."}) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}
}
