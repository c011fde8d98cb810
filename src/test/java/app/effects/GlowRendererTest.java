/*
 * Checks that GlowRenderer, with drawing of the original turned off, spreads a small white square
 * drawn into its 32-pixel buffer over a 64x64 target. The result must be bright at the centre,
 * dimmer just past the square and exactly dark in a far corner.
 */
package app.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.GL20;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlowRendererTest {

    @Test
    public void drawnSpotIsBlurredOverTheTarget() {
        MesaDevice device = MesaDevice.open(64, 64);
        GlowRenderer glow = new GlowRenderer(2, false, true);
        glow.drawOriginal = false;
        glow.resize(32, 64, 64);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        glow.begin();
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor(14, 14, 4, 4); // a white spot in the middle of the 32 px buffer
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        glow.end();
        glow.render();

        // The 14 to 18 square in the 32-pixel buffer scales to 28 to 36 on the 64-pixel target, so
        // (32, 32) is its middle and (32, 40) lies 4 pixels past its edge; each value is the top
        // byte of the packed pixel.
        int centre = device.pixel(32, 32) >>> 24, edge = device.pixel(32, 40) >>> 24, far = device.pixel(4, 4) >>> 24;
        assertTrue("centre " + centre, centre > 100);
        assertTrue("edge " + edge, edge > 0 && edge < centre); // the blur spreads past the spot
        // The corner at (4, 4) must stay exactly 0, so the blur spreads only locally.
        assertEquals(0, far);
        glow.dispose();
    }
}
