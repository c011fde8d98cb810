package app.ether;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import com.tordevan.audioglow.StyleHarness;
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
}
