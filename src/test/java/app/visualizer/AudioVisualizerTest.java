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
import android.media.audiofx.Visualizer;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.tordevan.audioglow.R;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class AudioVisualizerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private byte[] frame = new byte[1024];

    /** The app's audio source, started as the service starts it, fed by the host's Visualizer. */
    private DefaultVisualizer started() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DefaultVisualizer source = new DefaultVisualizer(app);
        source.start();
        ShadowVisualizer shadow = Shadow.extract(visualizerOf(source));
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getFft(byte[] fft) {
                System.arraycopy(frame, 0, fft, 0, fft.length);
                return Visualizer.SUCCESS;
            }
        });
        return source;
    }

    private static Visualizer visualizerOf(DefaultVisualizer source) throws Exception {
        Field field = VisualizerController.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        return (Visualizer) field.get(source.dataSource);
    }

    private void capture(DefaultVisualizer source, int... loudBins) throws Exception {
        frame = new byte[1024];
        for (int bin : loudBins) {
            if (bin == 0) frame[0] = 127;
            else frame[2 * bin] = frame[2 * bin + 1] = 127;
        }
        ((ShadowVisualizer) Shadow.extract(visualizerOf(source))).triggerDataCapture();
    }

    @Test
    public void loudLowBinRaisesLowLevelsAndFiresBassBeat() throws Exception {
        DefaultVisualizer source = started();
        float[] levels = new float[16];
        capture(source);
        assertEquals(0f, source.getStrobe(), 0f);

        capture(source, 0, 16);
        assertTrue(source.fill(levels));
        assertTrue(levels[0] > 0.9f);
        assertEquals(0f, levels[15], 0f);
        assertTrue(source.isActive());
        capture(source); // the rise ends: the bass peak is the beat

        assertEquals(1f, source.getStrobe(), 0.01f);
    }

    @Test
    public void evaluateReadsTheBandAtThatFrequency() throws Exception {
        DefaultVisualizer source = started();
        capture(source);
        capture(source, 10); // bin 10 of 1024 at 44.1 kHz: 430 Hz
        capture(source);

        assertTrue(source.evaluate(440) > 0.9f);
        assertEquals(0f, source.evaluate(110), 0f);
        assertEquals(0f, source.evaluate(805), 0f);
    }

    @Test
    public void silenceMakesTheSourceInactive() throws Exception {
        DefaultVisualizer source = started();
        capture(source, 5);
        assertTrue(source.isActive());

        capture(source);

        assertFalse(source.isActive());
    }

    @Test
    public void ignoreVolumeScalesLevelsWithTheStreamVolume() throws Exception {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        DefaultVisualizer source = started();
        float[] levels = new float[16];
        frame = new byte[1024];
        frame[32] = 20; // bin 16: magnitude 20
        ((ShadowVisualizer) Shadow.extract(visualizerOf(source))).triggerDataCapture();
        source.fill(levels);
        float plain = levels[0];

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_ignore_volume), true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ((ShadowVisualizer) Shadow.extract(visualizerOf(source))).triggerDataCapture();
        source.fill(levels);

        // a fifth of the volume: levels grow by 1 / sqrt(0.2)
        assertEquals(plain * 2.236f, levels[0], 0.01f);
    }

    @Test
    public void withoutRecordAudioCaptureDoesNotStart() throws Exception {
        DefaultVisualizer source = new DefaultVisualizer(app);

        source.start();

        assertNull(visualizerOf(source));
        assertFalse(source.isActive());
        assertEquals(0f, source.getLevel(), 0f);
    }
}
