package com.tordevan.audioglow.core.eqbars;

import static org.junit.Assert.assertTrue;

import app.beat.Settings;
import app.beat.VisualRenderer;
import com.badlogic.gdx.graphics.Pixmap;
import app.glow.GlowBar;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqRendererTest {

    @Test
    public void aLouderBandDrawsATallerBar() {
        StyleHarness.Beats beats = new StyleHarness.Beats();
        beats.levels[4] = 1f;
        beats.levels[11] = 0.2f;
        Settings.eqValueScale = 1f; // settings as the defaults give them (other tests change them)
        Settings.eqHorizonPosition = 0.5f;
        Settings.eqPortraitZoom = 7;
        Settings.eqParticles = Settings.eqParticleLimit = 0; // no random particles over the bars
        StyleHarness eq = new StyleHarness(VisualRenderer.Style.EqBars, beats);

        eq.frames(20);

        GlowBar[] bars = ((EqRenderer) eq.renderer).bars; // each draws its segments up to its level
        assertTrue("loud " + bars[4].level + " quiet " + bars[11].level, bars[4].level > bars[11].level * 2 && bars[11].level > bars[0].level);
        Pixmap frame = eq.device.readPixels(); // bar 4 stands at x 9..11, bar 11 at x 84..86, none at x 40..42
        int loud = drawnPixels(frame, 9), quiet = drawnPixels(frame, 84), none = drawnPixels(frame, 40);
        assertTrue(loud + " " + quiet + " " + none, loud > quiet && quiet > none);
    }

    /** Pixels of three columns from x that differ from the corner's background. */
    static int drawnPixels(Pixmap frame, int x) {
        int count = 0;
        for (int column = x; column < x + 3; column++)
            for (int y = 0; y < frame.getHeight(); y++) if (frame.getPixel(column, y) != frame.getPixel(0, 0)) count++;
        return count;
    }

    @Test
    public void aTouchLightsTheBarUnderIt() {
        Settings.barHighlight = true;
        StyleHarness eq = new StyleHarness(VisualRenderer.Style.EqBars, new StyleHarness.Beats());
        eq.frames(5);

        eq.device.touchDown(11, 40); // over bar 4 of 16
        eq.frames(20);
        eq.device.touchUp(11, 40);

        float[] lit = ((EqRenderer) eq.renderer).touchHighlight.levels; // how far each bar turns to its highlight colour
        assertTrue(java.util.Arrays.toString(lit), lit[4] > 0.9f && lit[4] > lit[3] && lit[4] > lit[5] && lit[11] == 0f);
    }
}
