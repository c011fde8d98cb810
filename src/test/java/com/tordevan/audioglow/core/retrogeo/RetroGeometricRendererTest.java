/*
 * Exercises the RetroGeo style through StyleHarness. The tests check that a single frame draws,
 * that ribbon particles turn past half a circle, that film grain darkens frames and that the
 * chosen particle shape reaches the ribbon decals. The static Settings values that are changed are
 * restored in finally blocks.
 */
package com.tordevan.audioglow.core.retrogeo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.beat.Settings;
import app.beat.VisualRenderer;
import app.visual.effects.ParticleSystem;
import com.badlogic.gdx.graphics.Pixmap;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetroGeometricRendererTest {

    @Test
    public void retroGeoDrawsFromTheFactory() {
        StyleHarness retroGeo = new StyleHarness(VisualRenderer.Style.RetroGeo);

        // A single frame is enough here for more than 100 lit pixels.
        retroGeo.frames(1);

        int lit = retroGeo.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }

    @Test
    public void aRibbonShapeCirclesOnPastHalfATurn() {
        StyleHarness retroGeo = new StyleHarness(VisualRenderer.Style.RetroGeo);
        // The first ribbon particle is taken from the renderer and its angle set just below 180.
        ParticleSystem.Particle shape = ((RetroGeometricRenderer) retroGeo.renderer).ribbonSystem.particles[0];
        shape.angle = 179.99f;

        retroGeo.frames(1);

        // It starts at (-radius * scale, 0) and turns by angle * scale: past half a turn it is on the other side.
        assertTrue(shape.decal.getPosition().x * shape.scale > 0);
    }

    /** Mean brightness of a frame. */
    static float brightness(Pixmap frame) {
        // Red is taken from the top byte, green and blue from the next two bytes, and alpha is
        // ignored. Dividing by 765, which is 3 × 255, puts each pixel in 0..1: white counts 1 and
        // black counts 0.
        float sum = 0;
        for (int y = 0; y < frame.getHeight(); y++) for (int x = 0; x < frame.getWidth(); x++) {
            int p = frame.getPixel(x, y);
            sum += ((p >>> 24) + ((p >> 16) & 0xff) + ((p >> 8) & 0xff)) / 765f;
        }
        return sum / (frame.getWidth() * frame.getHeight());
    }

    @Test
    public void filmGrainDarkensTheFrameAndTheRibbonsTakeTheChosenShape() {
        StyleHarness retroGeo = new StyleHarness(VisualRenderer.Style.RetroGeo);
        RetroGeometricRenderer renderer = (RetroGeometricRenderer) retroGeo.renderer;
        try {
            float[] sums = new float[2];
            // Grain alternates on and off over four frames, so each setting gets two frames
            // summed. The grain frames must come out at least 5% darker than the others.
            for (int i = 0; i < 4; i++) {
                Settings.rgFilmGrain = i % 2 == 0;
                retroGeo.frames(1);
                sums[i % 2] += brightness(retroGeo.device.readPixels());
            }
            assertTrue(sums[0] + " with grain, " + sums[1] + " without", sums[0] < sums[1] * 0.95f);

            // The new shape takes effect only after reloadSettings, which must give particle 0 the
            // region at index 2.
            Settings.rgParticleShape = 2;
            renderer.reloadSettings();
            assertSame(retroGeo.assets.trRetroGeometricShapes[2], renderer.ribbonSystem.particles[0].decal.getTextureRegion());
        } finally {
            // Both settings are static, so they are put back here for the tests that follow.
            Settings.rgFilmGrain = true;
            Settings.rgParticleShape = 0;
        }
    }
}
