package com.zenvavex.nap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Visualizer;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** The visualizer screen draws the waveform that the device captures from the playing song. */
@Config(shadows = VisualizerTest.DeviceVisualizer.class)
public class VisualizerTest extends PlayingJobTest {

	/** The device's visualizer: captures of 128..1024 bytes; the song's sound is a steady level of 0xC0. */
	@Implements(Visualizer.class)
	public static class DeviceVisualizer extends ShadowVisualizer {
		public DeviceVisualizer() {
			setSource(new VisualizerSource() {
				@Override
				public int getSamplingRate() {
					// The sampling rate is in milliHertz: 44100000 is 44.1 kHz.
					return 44100000;
				}

				@Override
				public int getWaveForm(byte[] waveform) {
					// As an unsigned sample 0xC0 is 192, 64 above the silence level of 128: half
					// of full scale, a quarter height from the middle.
					Arrays.fill(waveform, (byte) 0xC0);
					return Visualizer.SUCCESS;
				}
			});
		}

		@Implementation
		protected static int[] getCaptureSizeRange() {
			// Capture sizes this device accepts, smallest then largest.
			return new int[] {128, 1024};
		}
	}

	@Test
	public void visualizerDrawsThePlayingSongsWaveform() throws Exception {
		VisualizerActivity screen = effectScreen(103, "visualizer", new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_NULL.toString(), "d069d9e0-8329-11df-9168-0002a5d5c51b",
				AudioEffect.EFFECT_AUXILIARY, "Visualizer", "Device"));
		VisualizerView view = screen.findViewById(R.id.vvVisualizer);
		int width = view.getWidth(), height = view.getHeight();
		Bitmap drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A steady level of 0xC0 is a line at three quarters of the height, silence one at the middle.
		waitUntil("the waveform is drawn", () -> {
			drawn.eraseColor(Color.TRANSPARENT);
			view.draw(new Canvas(drawn));
			// Cleared before each draw, so only the latest frame counts; any alpha marks a drawn
			// pixel.
			return Color.alpha(drawn.getPixel(width / 2, height * 3 / 4)) != 0;
		}, 10000);
		// Nothing lies on the silence line, so the drawn line is the song's level.
		assertEquals(0, Color.alpha(drawn.getPixel(width / 2, height / 2)));
	}
}
