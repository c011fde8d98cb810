/*
 * Tests the Ether style through StyleHarness. The style must light pixels, and the ribbons'
 * top-edge amplitude must track the beat level. Environment particles must add FlexBatch draws
 * only while Settings.etherEnvParticles is on.
 */
package app.ether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.beat.Settings;
import app.beat.VisualRenderer;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.tordevan.audioglow.StyleHarness;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.FlexVertex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EtherScreenTest {

    @Test
    public void etherDrawsFromTheFactory() {
        StyleHarness ether = new StyleHarness(VisualRenderer.Style.Ether);

        ether.frames(30);

        int lit = ether.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }

    /** Mean amplitude along the ribbons' top edge. */
    static float amplitude(EtherScreen screen) {
        float sum = 0;
        int count = 0;
        // For each ribbon it reads the first amplitude slot of each of its segments + 1 points
        // from the vertex array, then averages over all ribbons.
        for (WaveMesh ribbon : screen.ribbons) for (int i = 0; i <= ribbon.segments; i++, count++) sum += ribbon.vertices[ribbon.amplitudeSlots[i][0]];
        return sum / count;
    }

    @Test
    public void theRibbonsFollowTheAmplitude() {
        StyleHarness.Beats beats = new StyleHarness.Beats();
        beats.level = 0;
        StyleHarness ether = new StyleHarness(VisualRenderer.Style.Ether, beats);
        ether.frames(40);
        // After 40 frames at level 0 the mean amplitude must be within 0.01 of 0, and after 40
        // more at level 1 within 0.01 of 1.
        assertEquals(0f, amplitude((EtherScreen) ether.renderer), 0.01f);

        beats.level = 1;
        ether.frames(40);
        assertEquals(1f, amplitude((EtherScreen) ether.renderer), 0.01f);
    }

    @Test
    public void environmentParticlesAreDrawnOnlyWhenSet() {
        int[] draws = {0};
        // A device is opened first because the FlexBatch is built before the harness.
        MesaDevice.open(96, 160);
        // Counts every draw() made through the batch the harness is given.
        FlexBatch<FlexVertex> flexBatch = new FlexBatch<FlexVertex>(FlexVertex.class, 5000, 0) {
            @Override
            public FlexVertex draw() {
                draws[0]++;
                return super.draw();
            }
        };
        StyleHarness ether = new StyleHarness(VisualRenderer.Style.Ether, new StyleHarness.Beats(), null, flexBatch);
        ether.frames(30);
        try {
            // Each count covers a single frame after 30 frames of warm-up, first with the setting
            // on and then with it off.
            draws[0] = 0;
            ether.frames(1);
            int with = draws[0];
            Settings.etherEnvParticles = false;
            draws[0] = 0;
            ether.frames(1);
            // the droplets drawn each frame only grow in number here, so the drop is the motes'
            assertTrue(with + " draws with, " + draws[0] + " without", draws[0] < with);
        } finally {
            // The setting is static, so it is restored to true whatever the assertion does.
            Settings.etherEnvParticles = true;
        }
    }
}
