package com.tordevan.audioglow.core.phosphor;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhosphorRendererTest {

    @Test
    public void phosphorDrawsFromTheFactory() {
        StyleHarness phosphor = new StyleHarness(VisualRenderer.Style.Phosphor);

        phosphor.frames(30);

        int lit = phosphor.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }
}
