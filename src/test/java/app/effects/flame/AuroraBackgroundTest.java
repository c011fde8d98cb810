package app.effects.flame;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuroraBackgroundTest {

    @Test
    public void auroraDrawsFromTheFactory() {
        StyleHarness aurora = new StyleHarness(VisualRenderer.Style.Aurora);

        aurora.frames(30);

        int lit = aurora.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }
}
