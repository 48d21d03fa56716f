package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A song with art in the media store shows it on the playing tab and in the album art dialog; one without shows the default art. */
public class AlbumArtTest extends PlayingJobTest {

	/** The device's media store: the song a.mp3 of the album with id 7, whose art is album7.png. */
	public static class MediaStoreWithArt extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true tells the platform the provider loaded; false would mark it as
			// failed.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so a query that matches nothing returns an
			// empty cursor with the asked-for columns rather than null; the query for b.mp3 gets
			// this.
			MatrixCursor rows = new MatrixCursor(projection);
			// Only the external audio table answers, and only when the first selection argument
			// ends in "/Music/a.mp3"; null args give the empty cursor.
			if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) && args != null && args[0].endsWith("/Music/a.mp3")) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					row[i] = switch (projection[i]) {
						case MediaStore.Audio.Media._ID -> 1L;
						case MediaStore.Audio.Media.ALBUM_ID -> 7L;
						case MediaStore.Audio.Media.TITLE -> "First Light";
						case MediaStore.Audio.Media.ARTIST -> "Ana";
						case MediaStore.Audio.Media.ALBUM -> "Dawn";
						// The path column echoes the path the app asked about.
						case MediaStore.Audio.Media.DATA -> args[0];
						default -> null;
					};
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only the art URI of album 7 opens; any other album's art fails with
			// FileNotFoundException.
			if (!uri.toString().equals("content://media/external/audio/albumart/7"))
				throw new FileNotFoundException(uri.toString());
			// A read-only descriptor on the PNG that the test writes before launch.
			return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), "album7.png"), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * The store is read-only for the app: inserts return null, and deletes and updates report
		 * zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void mediaStoreArtShownElseDefault() throws Exception {
		// Both songs carry the same tags, so only the store row can tell them apart.
		song("Music/a.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		song("Music/b.mp3", "Second Wind", "Ana", "Dawn", "Folk", "2001", 60000);
		Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// An all-red image, so a red pixel at (0, 0) proves that the store's art is what is shown.
		art.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "album7.png"))) {
			art.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// MediaStore URIs use the "media" authority, so the app's queries and art requests reach
		// this provider.
		Robolectric.setupContentProvider(MediaStoreWithArt.class, "media");

		NAPActivity activity = launchWithSongs("a.mp3", "b.mp3");
		play(activity, "Ana", "Dawn", "a.mp3");
		ImageView shown = activity.findViewById(R.id.ivAlbumArt);
		// Both parts are checked, because the view may hold a drawable that is not a bitmap before
		// the art arrives.
		waitUntil("the song's art shows", () -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED, 20000);
		shown.performClick();
		assertEquals(Color.RED, pixel((AlertDialog) ShadowDialog.getLatestDialog()));
		((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();

		activity.findViewById(R.id.btnNext).performClick();
		waitUntil("the next song", () -> text(activity, R.id.txtSongTitle).equals("Second Wind"), 20000);
		Bitmap standard = ((BitmapDrawable) SkinManager.getDefaultArtwork()).getBitmap();
		// sameAs compares size, config and every pixel, so a scaled or different image fails.
		waitUntil("the default art shows", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(standard), 20000);
		shown.performClick();
		// Without this, a default artwork that started with red would let the dialog check below
		// pass with the store art still showing.
		assertTrue(standard.getPixel(0, 0) != Color.RED);
		assertEquals(standard.getPixel(0, 0), pixel((AlertDialog) ShadowDialog.getLatestDialog()));
	}

	/** The first pixel of the album art dialog's image. */
	private static int pixel(AlertDialog dialog) {
		// Expects the dialog's image to hold a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imAlbumArtImage)).getDrawable()).getBitmap().getPixel(0, 0);
	}
}
