/*
 * Turns touch input into per-bar highlight levels. One shared level rises at 3 per second toward 1
 * while touching with barHighlight on, and falls at 1.5 per second toward 0 otherwise. update then
 * spreads that level over the bars nearest the touch.
 */
package app.glow;

import app.beat.Settings;

import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;

public final class BarLevelSmoother {
    public float level = 0;
    public final float[] levels;

    public BarLevelSmoother(int barCount)
    {
        levels = new float[barCount];
    }

    public void update(boolean touching, float touchX, float delta)
    {
        if (!touching && level == 0f) {
            return;
        }

        if (touching && Settings.barHighlight) {
            level += delta * 3;
            if (level > 1f)
                level = 1f;
        }
        else {
            level -= delta * 1.5f;
            if (level < 0f)
                level = 0f;
        }
        if (level == 0) {
            Arrays.fill(this.levels, 0);
        }
        else {
            // Bar i is taken to sit at x = i - 7.5, and halving the gap gives a reach of 2 units.
            // For example, touchX 0 and i 9 give a distance of 0.75 and a factor of sqrt(1 -
            // 0.5625) ≈ 0.66.
            for (int i = 0; i < levels.length; i++) {

                // Smooth out the lit state for a nice fade.
                float distance = Math.abs(touchX - i + 7.5f) / 2;

                if (distance > 1) {
                    levels[i] = 0f;
                } else {
                    float level = this.level * (float) Math.sqrt(1 - distance * distance);

                    levels[i] = MathUtils.clamp(level, 0f, 1f);
                }
            }
        }
    }
}
