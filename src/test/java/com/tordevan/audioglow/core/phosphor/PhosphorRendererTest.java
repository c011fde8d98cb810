/*
 * Renders the Phosphor style through StyleHarness and checks that frames light pixels. It also
 * checks that the renderer's frame buffers drop to a format without alpha when the device refuses
 * RGBA. The format check reads bit depths straight from GL for each buffer's colour texture.
 */
package com.tordevan.audioglow.core.phosphor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import app.visual.settings.FeatureFlags;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.lwjgl.opengl.GL11;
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

    /** Bits of the buffer's colour texture as the GL made it (RGB565 has 6 green and no alpha). */
    static int bits(FrameBuffer buffer, int channel) {
        // Binding has to come first, since glGetTexLevelParameteri queries whatever texture is
        // bound to GL_TEXTURE_2D, at level 0.
        buffer.getColorBufferTexture().bind();
        return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, channel);
    }

    static int alphaBits(FrameBuffer buffer) {
        return bits(buffer, GL11.GL_TEXTURE_ALPHA_SIZE);
    }

    static int greenBits(FrameBuffer buffer) {
        return bits(buffer, GL11.GL_TEXTURE_GREEN_SIZE);
    }

    @Test
    public void frameBuffersFallBackToRgb565WhenTheDeviceRefusesRgba() {
        StyleHarness phosphor = new StyleHarness(VisualRenderer.Style.Phosphor);
        PhosphorRenderer renderer = (PhosphorRenderer) phosphor.renderer;
        // On a device that accepts RGBA, the buffer has 8 alpha bits.
        assertEquals(8, alphaBits(renderer.frameBuffer));
        try {
            // After the refusal, resize must rebuild both buffers: it clears the static flag and
            // gives 0 alpha and 6 green bits, and drawing must still light pixels.
            phosphor.device.refuseRgbaFrameBuffers();
            renderer.resize(80, 120);

            assertFalse(FeatureFlags.rgba8888Supported);
            assertEquals(0, alphaBits(renderer.frameBuffer));
            assertEquals(6, greenBits(renderer.frameBuffer));
            assertEquals(6, greenBits(renderer.auraFrameBuffer));
            phosphor.frames(10);
            assertTrue(phosphor.litPixels() > 100);
        } finally {
            // rgba8888Supported is static, so it is restored even when an assertion fails, to keep
            // later tests on RGBA.
            FeatureFlags.rgba8888Supported = true;
        }
    }
}
