/*
 * Drives the wallpaper service's DefaultVisualizer through the shadow Visualizer. Each test fills
 * a 1024-byte FFT frame, triggers a capture and reads levels, strobe, band values or the active
 * flag. Bin 0 sits in byte 0 and bin n's two bytes in 2n and 2n + 1. The tests cover a beat on a
 * bass peak, band lookup by frequency, silence counting as active, volume compensation under the
 * ignore-volume preference, and no capture without RECORD_AUDIO.
 */
package app.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.tordevan.audioglow.R;
import app.beat.WallpaperRun;
import com.tordevan.audioglow.LWService;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class AudioVisualizerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The capture source copies from this same array on each capture, so changing it changes what
     * the next capture delivers.
     */
    private final byte[] frame = new byte[1024];
    private LWService service;
    private ShadowVisualizer visualizer;

    /** The audio source of the running wallpaper, which starts it when RECORD_AUDIO is granted, fed by the host's Visualizer. */
    private DefaultVisualizer started() throws Exception {
        // Granting the permission before the service starts is what lets capture begin; without it
        // visualizerOf returns null, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        service = WallpaperRun.startService();
        visualizer = WallpaperRun.visualizerOf(service, frame);
        return WallpaperRun.audioOf(service);
    }

    private void capture(int... loudBins) throws Exception {
        Arrays.fill(frame, (byte) 0);
        for (int bin : loudBins) {
            // Bin 0 has a single byte, so only frame[0] is set; any other bin gets both of its
            // bytes at 127.
            if (bin == 0) frame[0] = 127;
            else frame[2 * bin] = frame[2 * bin + 1] = 127;
        }
        visualizer.triggerDataCapture();
    }

    @Test
    public void loudLowBinRaisesLowLevelsAndFiresBassBeat() throws Exception {
        DefaultVisualizer source = started();
        float[] levels = new float[16];
        capture();
        assertEquals(0f, source.getStrobe(), 0f);

        // Bins 0, 16 and 336 are loud: fill must return true, outputs 0 and 10 must come out above
        // 0.9, and output 15 must stay exactly 0.
        capture(0, 16, 336);
        assertTrue(source.fill(levels));
        assertTrue(levels[0] > 0.9f);
        assertTrue(levels[10] > 0.9f); // one value every 32 of the 513 bins: output 10 reads bin 336
        assertEquals(0f, levels[15], 0f);
        // With loud bins in the latest capture, the source is not active.
        assertFalse(source.isActive());
        capture(); // the rise ends: the bass peak is the beat

        // The strobe, 0 after the first silent capture, must reach 1 only once the loud capture is
        // followed by a quiet one.
        assertEquals(1f, source.getStrobe(), 0.01f);
    }

    @Test
    public void evaluateReadsTheBandAtThatFrequency() throws Exception {
        DefaultVisualizer source = started();
        capture();
        capture(10); // bin 10 of 1024 at 44.1 kHz: 430 Hz
        capture();

        // The 430 Hz bin must fall within the band evaluate(440) reads, while 110 Hz and 805 Hz
        // must read exactly 0.
        assertTrue(source.evaluate(440) > 0.9f);
        assertEquals(0f, source.evaluate(110), 0f);
        assertEquals(0f, source.evaluate(805), 0f);
    }

    @Test
    public void silenceMakesTheSourceActive() throws Exception {
        DefaultVisualizer source = started();
        // One capture with bin 5 loud makes the source inactive; a single silent capture after it
        // must make it active again.
        capture(5);
        assertFalse(source.isActive());

        capture();

        assertTrue(source.isActive());
    }

    @Test
    public void ignoreVolumeScalesLevelsWithTheStreamVolume() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        DefaultVisualizer source = started();
        float[] levels = new float[16];
        frame[32] = 20; // bin 16: magnitude 20
        visualizer.triggerDataCapture();
        source.fill(levels);
        float plain = levels[0];

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_ignore_volume), true).commit();
        // Idling the looper lets the preference change reach the source before the second capture.
        shadowOf(Looper.getMainLooper()).idle();
        visualizer.triggerDataCapture();
        source.fill(levels);

        // a fifth of the volume: levels grow by 1 / sqrt(0.2)
        assertEquals(plain * 2.236f, levels[0], 0.01f);
    }

    @Test
    public void withoutRecordAudioCaptureDoesNotStart() throws Exception {
        service = WallpaperRun.startService();
        DefaultVisualizer source = WallpaperRun.audioOf(service);

        // Without the permission no Visualizer stands behind the source, so visualizerOf returns
        // null, and the source must report active with level 0.
        assertNull(WallpaperRun.visualizerOf(service, frame));
        assertTrue(source.isActive()); // nothing captured: silent
        assertEquals(0f, source.getLevel(), 0f);
    }
}
