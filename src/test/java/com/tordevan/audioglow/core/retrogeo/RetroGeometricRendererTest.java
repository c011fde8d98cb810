package com.tordevan.audioglow.core.retrogeo;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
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

        retroGeo.frames(1);

        Pixmap frame = retroGeo.device.readPixels();
        int lit = 0;
        for (int y = 0; y < frame.getHeight(); y++) for (int x = 0; x < frame.getWidth(); x++) if ((frame.getPixel(x, y) & 0xffffff00) != 0) lit++;
        assertTrue("lit " + lit, lit > 100);
    }
}
