package com.tordevan.audioglow.core.phosphor;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import com.badlogic.gdx.graphics.Pixmap;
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

        Pixmap frame = phosphor.device.readPixels();
        int lit = 0;
        for (int y = 0; y < frame.getHeight(); y++) for (int x = 0; x < frame.getWidth(); x++) if ((frame.getPixel(x, y) & 0xffffff00) != 0) lit++;
        assertTrue("lit " + lit, lit > 100);
    }
}
