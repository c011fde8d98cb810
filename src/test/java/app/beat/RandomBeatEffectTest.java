/*
 * Runs a RandomBeatEffect for 230 frames at 60 per second, checks that every level it fills, at 16
 * or 40 entries, stays within 0 to 1, and counts the frames in which each frequency reports a
 * beat.
 */
package app.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomBeatEffectTest {

    @Test
    public void levelsStayInRangeAndBeatsFollowThePatterns() {
        RandomBeatEffect effect = new RandomBeatEffect();
        float[] levels = new float[16], resampled = new float[40];
        int bass = 0, mid = 0, treble = 0;
        for (int frame = 0; frame < 230; frame++) { // 3.83 s: steps at 0, 0.5, ... 3.5
            effect.update(1 / 60f);
            assertTrue(effect.fill(levels));
            effect.fill(resampled);
            for (float level : levels) assertTrue(level >= 0 && level <= 1);
            for (float level : resampled) assertTrue(level >= 0 && level <= 1);
            // A bass beat, when present, must be between 0.65 and 1; the 800 and 5000 results are
            // only counted.
            float beat = effect.evaluate(110);
            if (beat > 0) {
                assertTrue(beat >= 0.65f && beat <= 1f);
                bass++;
            }
            if (effect.evaluate(800) > 0) mid++;
            if (effect.evaluate(5000) > 0) treble++;
        }
        assertEquals(8, bass);    // every step
        assertEquals(4, mid);     // steps 0 and 2 of four
        assertEquals(2, treble);  // step 2 of four
        float level = effect.getLevel();
        assertTrue(level >= 0 && level <= 1);
    }
}
