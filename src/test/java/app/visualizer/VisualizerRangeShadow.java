package app.visualizer;

import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/** Host gap: Robolectric's Visualizer has no capture size range, capture rate or mix rate; a phone's. */
@Implements(Visualizer.class)
public class VisualizerRangeShadow extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    protected int native_getSamplingRate() {
        return 44100000;
    }
}
