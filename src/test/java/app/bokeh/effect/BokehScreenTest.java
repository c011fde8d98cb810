/*
 * Tests the Strings style through StyleHarness. The style must light pixels, and a beat at a given
 * frequency must move only the matching one of the three ropes. A ray just under the near rope
 * must hit it, and a touch must pluck the near rope depending on the beat source's activity and
 * Settings.stringsAllowTouchAlways. Rope motion is the largest absolute segment height.
 */
package app.bokeh.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.beat.Settings;
import app.beat.VisualRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BokehScreenTest {

    /**
     * Gives exactly 0 only when every segment is at height 0, which the ropes that were not
     * plucked must show.
     */
    static float motion(Rope rope) {
        float most = 0;
        for (Rope.RopeSegment segment : rope.segments) most = Math.max(most, Math.abs(segment.height));
        return most;
    }

    @Test
    public void stringsDrawFromTheFactory() {
        StyleHarness strings = new StyleHarness(VisualRenderer.Style.Strings);

        strings.frames(30);

        int lit = strings.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }

    @Test
    public void aBeatPlucksTheRopeOfItsFrequency() {
        // Frequency and rope share an index: 110 Hz goes with the far rope, 440 Hz with the mid
        // rope and 805 Hz with the near rope; the matching rope must move more than 10 and the
        // other two must stay at exactly 0.
        float[] frequencies = {110, 440, 805};
        for (int f = 0; f < 3; f++) {
            StyleHarness.Beats tone = new StyleHarness.Beats();
            tone.frequency = frequencies[f];
            StyleHarness strings = new StyleHarness(VisualRenderer.Style.Strings, tone);
            BokehScreen screen = (BokehScreen) strings.renderer;
            strings.frames(10);

            Rope[] ropes = {screen.stringFar, screen.stringMid, screen.stringNear};
            for (int r = 0; r < 3; r++) {
                if (r == f) assertTrue(frequencies[f] + " Hz", motion(ropes[r]) > 10);
                else assertEquals(frequencies[f] + " Hz", 0f, motion(ropes[r]), 0f);
            }
        }
    }

    @Test
    public void aRayJustBelowTheRopeBetweenTwoSegmentsHitsIt() {
        StyleHarness strings = new StyleHarness(VisualRenderer.Style.Strings, new StyleHarness.Beats());
        Rope rope = ((BokehScreen) strings.renderer).stringNear;
        strings.frames(1);
        Rope.RopeSegment left = rope.segments.get(10), right = rope.segments.get(11);
        // The rope's line at the gap between segments 10 and 11 is the mean y of both segments'
        // left and right edges; the ray starts 30 below that line, midway in x, at z 10, and
        // points along -z.
        float line = (left.leftEdge.y + left.rightEdge.y + right.leftEdge.y + right.rightEdge.y) / 4;

        assertTrue(rope.hitTest(new Ray(new Vector3((left.x + right.x) / 2, rope.baseY + line - 30, 10), new Vector3(0, 0, -1))));
    }

    /** Near-rope motion after a touch on it, once a second has passed with the beat source active (silent audio, pseudo beats) or not. */
    static float touchNearRope(boolean active, boolean allowTouchAlways) {
        // The setting is static and shared, so the caller restores it in a finally block.
        Settings.stringsAllowTouchAlways = allowTouchAlways;
        StyleHarness.Beats tone = new StyleHarness.Beats();
        tone.active = active;
        StyleHarness strings = new StyleHarness(VisualRenderer.Style.Strings, tone);
        BokehScreen screen = (BokehScreen) strings.renderer;
        strings.frames(40);
        // The touch at (48, 56) lands on the near rope; the far and mid ropes must stay at exactly
        // 0 whatever the outcome.
        strings.device.touchDown(48, 56);
        strings.frames(1);
        strings.device.touchUp(48, 56);
        assertEquals(0f, motion(screen.stringFar), 0f);
        assertEquals(0f, motion(screen.stringMid), 0f);
        return motion(screen.stringNear);
    }

    @Test
    public void aTouchPlucksTheRopeUnderItWhenTheSourceIsInactiveOrAlwaysAllowed() {
        try {
            // Expected outcomes: an active source without the override gives exactly 0; an
            // inactive source, or an active one with the override, gives more than 10.
            assertEquals(0f, touchNearRope(true, false), 0f);
            assertTrue(touchNearRope(false, false) > 10);
            assertTrue(touchNearRope(true, true) > 10);
        } finally {
            Settings.stringsAllowTouchAlways = false;
        }
    }
}
