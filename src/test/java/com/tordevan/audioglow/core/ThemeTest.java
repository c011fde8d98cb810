/*
 * Checks Theme.computeColor for an opaque yellow custom base colour, and the fallback colour that
 * is used once the custom colour is switched off.
 */
package com.tordevan.audioglow.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void computeColorReadsOpaqueArgbBase() {
        Theme theme = new Theme("Yellow");
        theme.baseColor = 0xffffff00;

        // luminance 0.886 gives saturation 0.586 at full brightness: blue 0.414 of 255
        assertEquals(0xffffff69, theme.computeColor());

        // With useCustomColor false, baseColor is ignored and computeColor must return
        // fallbackColor.
        theme.useCustomColor = false;
        assertEquals(theme.fallbackColor, theme.computeColor());
    }
}
