package com.tordevan.audioglow.core.eqbars;

import static org.junit.Assert.assertTrue;

import app.beat.BeatEffect;
import app.beat.Settings;
import app.beat.VisualRenderer;
import com.badlogic.gdx.graphics.Pixmap;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqRendererTest {

    /** A beat source with fixed band levels. */
    static final class Levels implements BeatEffect {
        final float[] levels = new float[16];
        public boolean fill(float[] output) { System.arraycopy(levels, 0, output, 0, output.length); return true; }
        public float evaluate(float frequency) { return 0; }
        public float getLevel() { return 0.5f; }
        public float getStrobe() { return 0; }
        public boolean isActive() { return true; }
        public void clear() { }
        public void pause() { }
        public void release() { }
        public void resume() { }
        public void start() { }
        public void stop() { }
        public void update(float interval) { }
    }

    /** Rows above the glow line (screen y over 0.5 units) where the bar at x lights a pixel. */
    private static int barRows(Pixmap frame, int x) {
        int rows = 0;
        for (int y = 88; y < frame.getHeight(); y++) {
            boolean lit = false;
            for (int dx = -2; dx <= 2; dx++) lit |= (frame.getPixel(x + dx, y) & 0xffffff00) != 0;
            if (lit) rows++;
        }
        return rows;
    }

    @Test
    public void aLouderBandDrawsATallerBar() {
        Levels beats = new Levels();
        beats.levels[4] = 1f;
        beats.levels[11] = 0.2f;
        Settings.eqValueScale = 1f; // settings as the defaults give them (other tests change them)
        Settings.eqHorizonPosition = 0.5f;
        Settings.eqPortraitZoom = 7;
        StyleHarness eq = new StyleHarness(VisualRenderer.Style.EqBars, beats);

        eq.frames(20);

        Pixmap frame = eq.device.readPixels();
        int loud = barRows(frame, 11), quiet = barRows(frame, 85); // bars 4 and 11 of 16
        assertTrue("loud " + loud + " quiet " + quiet, loud > quiet + 10);
    }
}
