package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A skin picked on the device's storage changes the main screen's art and colours; about skin shows it; the default comes back. */
public class SkinsTest extends AppTest {

	@Test
	public void pickedSkinIsAppliedAndDefaultComesBack() throws Exception {
		// The skins live under a Skins folder on external storage, which the file browser opens
		// into.
		File skins = new File(Environment.getExternalStorageDirectory(), "Skins");
		File blue = new File(skins, "Blue");
		blue.mkdirs();
		// The art and the play button get different colours and sizes so that each can be told
		// apart by its centre pixel.
		image(new File(blue, "art.png"), 40, Color.BLUE);
		image(new File(blue, "play.png"), 30, Color.CYAN);
		// The skin file names its images relative to its own folder; the text colour here is the
		// one checked on the current song.
		Files.writeString(new File(blue, "blue.snap").toPath(), "<napskin>\n<napskinversion>1.0</napskinversion>\n<name>Blue</name><author>Ana</author>\n"
				+ "<description>All blue.</description><fileversion>2.5</fileversion>\n<defaultartwork>art.png</defaultartwork><play>play.png</play>\n"
				+ "<currentsongtextcolor>#FF2040C0</currentsongtextcolor>\n</napskin>\n", StandardCharsets.UTF_8);
		// The root element is not napskin, so this file must be refused as wrongly formatted.
		Files.writeString(new File(skins, "broken.snap").toPath(), "<skin><name>Broken</name></skin>\n", StandardCharsets.UTF_8);
		NAPActivity activity = launchAgreed();
		ImageView art = activity.findViewById(R.id.ivAlbumArt);
		TextView current = activity.findViewById(R.id.txtCurrentSong);
		// Kept so that later checks can compare against the default art's centre colour.
		Drawable defaultArt = art.getDrawable();

		// A broken skin is refused and the default stays
		openSkin(activity, "Skins", "broken.snap");
		// Each pick, even a refused one, ends at the restart offer, so the format message is found
		// among all shown dialogs, not the latest.
		assertTrue(messages().contains("The Skin File is incorrectly formatted."));
		assertTrue(SkinManager.isDefaultSkin());
		assertEquals(centre(defaultArt), centre(art.getDrawable()));

		// The skin's art and colours on the main screen
		openSkin(activity, "Skins", "Blue", "blue.snap");
		assertEquals(Color.BLUE, centre(art.getDrawable()));
		assertEquals(Color.CYAN, centre(activity.findViewById(R.id.btnPlay).getBackground()));
		assertEquals(0xFF2040C0, current.getCurrentTextColor());

		// About skin shows its details; its button brings the default back
		shadowOf(activity).clickMenuItem(102);
		// Item 1 of the skin options is about skin; openSkin uses item 0, open new skin.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		String details = ((TextView) about.findViewById(R.id.txtSkinDetails)).getText().toString();
		assertTrue(details, details.contains("Name: Blue") && details.contains("Author: Ana") && details.contains("File Version: 2.5"));
		assertTrue(((TextView) about.findViewById(R.id.txtSkinDescription)).getText().toString().contains("All blue."));
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Answering No still leaves the default skin in place without a restart.
		noRestart();
		assertTrue(SkinManager.isDefaultSkin());
		assertEquals(centre(defaultArt), centre(art.getDrawable()));
		// White is the default skin's current song colour, so the skin's colour must not linger.
		assertEquals(Color.WHITE, current.getCurrentTextColor());
	}

	/** The messages of the dialogs shown so far. */
	private static List<String> messages() {
		List<String> list = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog)
				list.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).split("\n")[0]);
		return list;
	}

	/** Answers No to the app's offer to restart after a skin change. */
	private void noRestart() {
		AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Restart App?", String.valueOf(shadowOf(restart).getTitle()));
		restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** The colour at the centre of a drawable, drawn at its own size. */
	private static int centre(Drawable drawable) {
		// Colour drawables report -1 for their size, and createBitmap refuses sizes below 1, so
		// each side is at least 1.
		int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A new drawable from the constant state is drawn, so setBounds does not move the view's
		// own drawable.
		Drawable copy = drawable.getConstantState().newDrawable();
		copy.setBounds(0, 0, w, h);
		copy.draw(new Canvas(bitmap));
		// For the 40-pixel art this reads pixel (20, 20).
		return bitmap.getPixel(w / 2, h / 2);
	}

	/** Menu: skin options, open new skin; the file browser goes into the folders of PATH and picks its last name. */
	private void openSkin(NAPActivity activity, String... path) throws Exception {
		shadowOf(activity).clickMenuItem(102);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(options).clickOnItem(0);
		idle();
		FileBrowserActivity browser = started(activity);
		ListView files = browser.findViewById(R.id.lstFiles);
		// Every name but the last is clicked to enter that folder; the last is long-clicked to
		// select it. For "Skins", "Blue", "blue.snap" this enters Skins and Blue and picks
		// blue.snap.
		for (int i = 0; i < path.length - 1; i++)
			click(files, path[i]);
		longClick(files, path[path.length - 1]);
		browser.findViewById(R.id.btnOKFileBrowser).performClick();
		returnResult(activity, browser);
		// Every skin pick ends at the restart offer, which is declined so the test keeps the same
		// screen.
		noRestart();
	}

	/** A PNG of one colour. */
	private static void image(File file, int size, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the colour read back is exactly the one erased in.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
