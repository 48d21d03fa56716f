/*
 * Checks the equalizer screen against a fake device equalizer. A Robolectric shadow answers the
 * effect's parameter queries with five bands and two presets, and it records every Equalizer built
 * along with its audio session. The test reads the screen's band bars and preset list, then turns
 * the equalizer on. It finds the enabled effect on the playing song's session through
 * playingEffect and checks band and preset changes on that effect. Finally it resets the Equalizer
 * class's statics, initializes again and reads the settings that were kept.
 */
package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The equalizer screen shows the playing song's bands and presets, applies a change to its effect and keeps it. */
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest extends PlayingJobTest {

	/** The device's equalizer effect: five bands of -15..+15 dB and two presets, on the session it was made for. */
	@Implements(android.media.audiofx.Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Every shadow built, in construction order; the copy-on-write list lets the test thread
		 * iterate it while another thread adds to it.
		 */
		static final List<DeviceEqualizer> made = new CopyOnWriteArrayList<>();
		@RealObject
		android.media.audiofx.Equalizer equalizer;
		/**
		 * The audio session id given to the constructor, which playingEffect matches against the
		 * player's session.
		 */
		int session;

		@Implementation
		protected void __constructor__(int priority, int session) {
			this.session = session;
			made.add(this);
			// The real constructor still runs, so the shadowed effect is set up as for any
			// Equalizer.
			Shadow.invokeConstructor(android.media.audiofx.Equalizer.class, equalizer, ClassParameter.from(int.class, priority), ClassParameter.from(int.class, session));
		}

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			// The key is read on a duplicate so that changing the byte order leaves the caller's
			// buffer alone. Its first int is the parameter id; when the key holds 8 bytes or more,
			// the int at offset 4 is the band or preset index, else 0.
			ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
			int band = key.limit() >= 8 ? key.getInt(4) : 0;
			ByteBuffer value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
			switch (key.getInt(0)) {
				// Levels run from -1500 to 1500 millibels; the screen's bar for a level of 600
				// shows progress 2100.
				case android.media.audiofx.Equalizer.PARAM_LEVEL_RANGE -> value.putShort((short) -1500).putShort((short) 1500);
				case android.media.audiofx.Equalizer.PARAM_BAND_LEVEL, android.media.audiofx.Equalizer.PARAM_CURRENT_PRESET -> value.putShort((short) 0);
				// Centre frequencies are in milliHertz and quadruple per band: band 0 is 60000 (60
				// Hz), band 1 is 240000, and band 4 is 60000 << 8 = 15360000.
				case android.media.audiofx.Equalizer.PARAM_CENTER_FREQ -> value.putInt(60000 << (2 * band));
				// Each band spans half to double its centre, for example band 1 from 120000 to
				// 480000.
				case android.media.audiofx.Equalizer.PARAM_BAND_FREQ_RANGE -> value.putInt(30000 << (2 * band)).putInt(120000 << (2 * band));
				case android.media.audiofx.Equalizer.PARAM_GET_NUM_OF_PRESETS -> value.putShort((short) 2);
				// Preset index 0 is named Normal and any other index is named Rock, each ending in
				// a zero byte.
				case android.media.audiofx.Equalizer.PARAM_GET_PRESET_NAME -> value.put((band == 0 ? "Normal" : "Rock").getBytes()).put((byte) 0);
				default -> {
					return super.getDefaultParameter(parameter);
				}
			}
			// Only the bytes written are returned, because the wrap ends at the buffer's position:
			// 4 bytes for the level range, 2 for a preset count.
			return Optional.of(ByteBuffer.wrap(value.array(), 0, value.position()));
		}
	}

	@Test
	public void bandAndPresetAreAppliedToThePlayingSongAndKept() throws Exception {
		EqualizerActivity screen = effectScreen(81, "equalizer", new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_EQUALIZER.toString(), "0bed4300-ddd6-11db-8f34-0002a5d5c51b",
				AudioEffect.EFFECT_INSERT, "Equalizer", "Device"));
		List<SeekBar> bands = new ArrayList<>();
		LinearLayout list = screen.findViewById(R.id.llEqualizerBands);
		// Only SeekBar children are collected, and the five bars match the shadow's five bands.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof SeekBar bar)
				bands.add(bar);
		assertEquals(5, bands.size());
		Spinner presets = screen.findViewById(R.id.cmbPresetEqualizer);
		// Three entries hold the two device presets, with one entry before them. A preset's
		// position is therefore its index plus one, which puts Rock (index 1) at 2.
		assertEquals(3, presets.getAdapter().getCount());
		assertEquals("Rock", presets.getAdapter().getItem(2));

		((CheckBox) screen.findViewById(R.id.chkUseEqualizer)).performClick();
		// The effect reaches the playing song asynchronously, so the test polls for up to 5000 ms
		// for an enabled effect on its session.
		waitUntil("the equalizer is on the playing song", () -> playingEffect() != null, 5000);
		android.media.audiofx.Equalizer effect = playingEffect();
		// Bar progress is the level plus 1500: progress 2100 sets band 1 to 600 millibels, and
		// 1200 below sets -300.
		bands.get(1).setProgress(1500 + 600);
		assertEquals(600, effect.getBandLevel((short) 1));
		bands.get(2).setProgress(1500 - 300);
		assertEquals("a second change in a row reaches it too", -300, effect.getBandLevel((short) 2));
		// Position 2 is preset index 1, Rock; idle lets the selection take effect before the
		// check.
		presets.setSelection(2);
		idle();
		assertEquals(1, effect.getCurrentPreset());
		// Back closes the screen before the settings are read anew below.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// A new start of the program (its statics begin afresh) reads the kept settings back.
		ReflectionHelpers.setStaticField(Equalizer.class, "mEqualizer", EqualizerBuilder.newInstance());
		// With a fresh instance and the flag cleared, the values read next can only come from what
		// was kept, not from the state left by the steps above.
		ReflectionHelpers.setStaticField(Equalizer.class, "mInitialized", false);
		Equalizer.initialize(app);
		assertEquals(600, Equalizer.getBandLevel((short) 1));
		// The preset picked last leaves a preset in use, yet band 1's earlier level of 600 is kept
		// as well.
		assertTrue(Equalizer.getUsePreset());
		assertEquals(1, Equalizer.getCurrentPreset());
	}

	/** The enabled equalizer effect on the playing song's audio session, or null. */
	private static android.media.audiofx.Equalizer playingEffect() {
		// The playing song's player is reached through private fields: PlayerManager's static
		// mCurrentSong, then its mMediaPlayer, whose session id identifies the effect.
		int session = ((android.media.MediaPlayer) get(CurrentSong.class, "mMediaPlayer", get(PlayerManager.class, "mCurrentSong", null))).getAudioSessionId();
		// The first recorded effect on that session that is enabled wins; effects on other
		// sessions, or switched off, are skipped.
		for (DeviceEqualizer effect : DeviceEqualizer.made)
			if (effect.session == session && effect.equalizer.getEnabled())
				return effect.equalizer;
		// Null until the equalizer is on for the playing song, which is the condition waitUntil
		// polls for.
		return null;
	}
}
