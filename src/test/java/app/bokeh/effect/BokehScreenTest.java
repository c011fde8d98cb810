package app.bokeh.effect;

import static org.junit.Assert.assertTrue;

import app.beat.VisualRenderer;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BokehScreenTest {

    @Test
    public void stringsDrawFromTheFactory() {
        StyleHarness strings = new StyleHarness(VisualRenderer.Style.Strings);

        strings.frames(30);

        int lit = strings.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }
}
