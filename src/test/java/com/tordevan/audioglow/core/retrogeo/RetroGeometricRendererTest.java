package com.tordevan.audioglow.core.retrogeo;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetroGeometricRendererTest {

    @Test
    public void retroGeoDrawsFromTheFactory() {
        StyleHarness retroGeo = new StyleHarness(VisualRenderer.Style.RetroGeo);

        retroGeo.frames(1);

        int lit = retroGeo.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }
}
