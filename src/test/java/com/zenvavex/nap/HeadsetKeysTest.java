/*
 * Plays the first of two songs and checks that outside events pause the player or move between
 * songs. The events are media keys, sent the way the system hands them to
 * MediaButtonIntentReceiver; the headset button while another screen is in front; the noisy-audio
 * broadcast; a ringing phone-state broadcast; and a loss of audio focus. Whether music plays is
 * read from the play button's look, and every check polls, because the changes land
 * asynchronously.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;
import org.junit.Test;

/** Media keys, unplugged headphones, a call and another app taking audio focus act on the player. */
public class HeadsetKeysTest extends PlayingJobTest {

	@Test
	public void keysUnplugCallAndFocusLossActOnPlayer() throws Exception {
		song("Music/one.mp3", "First Light", "Ana", "Dawn", "Folk", "2001", 60000);
		song("Music/two.mp3", "Second Wind", "Ana", "Dawn", "Folk", "2001", 60000);
		NAPActivity activity = launchWithSongs("one.mp3", "two.mp3");
		play(activity, "Ana", "Dawn", "one.mp3");
		waitUntil("the song plays", () -> playing(activity), 10000);

		TextView title = activity.findViewById(R.id.txtSongTitle);
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitUntil("play/pause pauses", () -> !playing(activity), 10000);
		// The same key sent twice toggles: it paused above, now it plays again.
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitUntil("play/pause plays again", () -> playing(activity), 10000);
		mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitUntil("next plays the next song", () -> "Second Wind".contentEquals(title.getText()) && playing(activity), 10000);
		mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		waitUntil("previous goes back", () -> "First Light".contentEquals(title.getText()) && playing(activity), 10000);

		// The headset button pressed while another screen of the app is in front
		((TabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
		activity.findViewById(R.id.btnAddSongsPlaylist).performClick();
		// The key goes to the file browser screen now in front, yet it still reaches the player.
		FileBrowserActivity screen = started(activity);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		waitUntil("the headset button pauses", () -> !playing(activity), 10000);

		// Headphones unplugged
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
		waitUntil("play plays", () -> playing(activity), 10000);
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		waitUntil("unplugging pauses", () -> !playing(activity), 10000);

		// An incoming call
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
		waitUntil("play plays", () -> playing(activity), 10000);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		waitUntil("the call pauses", () -> !playing(activity), 10000);

		// Another app takes the audio focus
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
		waitUntil("play plays", () -> playing(activity), 10000);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener is the one the app registered with its last focus request; calling it with
		// a permanent loss acts as another app taking focus.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		waitUntil("losing the focus pauses", () -> !playing(activity), 10000);
		// None of the pauses changed the song, so the title is still the one that previous went
		// back to.
		assertEquals("First Light", title.getText().toString());
	}

	private static boolean playing(NAPActivity activity) {
		// Compared by identity, so the button must hold the very drawable object SkinManager
		// returns for pause.
		return activity.findViewById(R.id.btnPlay).getBackground() == SkinManager.getPause();
	}

	/** A press of a headset or remote media key, as the system hands it to the app's media button receiver. */
	private void mediaKey(int code) {
		ComponentName receiver = new ComponentName(app, MediaButtonIntentReceiver.class);
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			// Each half of the press goes to the receiver by name, as an ordered broadcast
			// carrying the key event, DOWN before UP.
			app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)), null);
			// Idling after each half lets the receiver handle it before the next half is sent.
			idle();
		}
	}
}
