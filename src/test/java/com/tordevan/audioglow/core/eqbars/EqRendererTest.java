package com.tordevan.audioglow.core.eqbars;

import static org.junit.Assert.assertTrue;

import app.beat.Settings;
import app.beat.VisualRenderer;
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
        StyleHarness eq = new StyleHarness(VisualRenderer.Style.EqBars, beats);

        eq.frames(20);

        GlowBar[] bars = ((EqRenderer) eq.renderer).bars; // each draws its segments up to its level
        assertTrue("loud " + bars[4].level + " quiet " + bars[11].level, bars[4].level > bars[11].level * 2 && bars[11].level > bars[0].level);
        int lit = eq.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }

    @Test
    public void aTouchLightsTheBarUnderIt() {
        Settings.barHighlight = true;
        StyleHarness eq = new StyleHarness(VisualRenderer.Style.EqBars, new StyleHarness.Beats());
        eq.frames(5);

        eq.device.touchDown(11, 40); // over bar 4 of 16
        eq.frames(20);
        eq.device.touchUp(11, 40);

        float[] lit = ((EqRenderer) eq.renderer).touchController.levels; // how far each bar turns to its highlight colour
        assertTrue(java.util.Arrays.toString(lit), lit[4] > 0.9f && lit[4] > lit[3] && lit[4] > lit[5] && lit[11] == 0f);
    }
}
