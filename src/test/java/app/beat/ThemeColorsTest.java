/*
 * Checks, for every theme in ThemeDefaults.themes, that ThemeColors.apply takes the background
 * from the theme's outlineColor, accent slot 0 from baseColor and accent slot 15 from a color
 * chosen by the theme's flags.
 */
package app.beat;

import static org.junit.Assert.assertEquals;

import app.theme.ThemeDefaults;
import com.badlogic.gdx.graphics.Color;
import com.tordevan.audioglow.core.Theme;
import org.junit.Test;

public class ThemeColorsTest {

    /**
     * Unpacks the expected ARGB int into a Color and compares only red, green and blue, each
     * within 0.01, so alpha is never checked.
     */
    private static void assertColor(String what, int argb, Color color) {
        Color expected = new Color();
        Color.argb8888ToColor(expected, argb);
        assertEquals(what + " red", expected.r, color.r, 0.01f);
        assertEquals(what + " green", expected.g, color.g, 0.01f);
        assertEquals(what + " blue", expected.b, color.b, 0.01f);
    }

    @Test
    public void eachBuiltInThemeGivesItsBackgroundAndAccents() {
        for (Theme theme : ThemeDefaults.themes) {
            ThemeColors colors = new ThemeColors();
            colors.apply(theme);

            assertColor(theme.backgroundIndex + " background", theme.outlineColor, colors.getBackgroundColor());
            assertColor(theme.backgroundIndex + " first accent", theme.baseColor, colors.getAccentColors()[0]);
            // With invertColors set or lineWidth 0 the last slot falls back to baseColor;
            // otherwise it is the accent entry at lineWidth - 1, so lineWidth 4 reads accent index
            // 3.
            int last = theme.invertColors || theme.lineWidth == 0 ? theme.baseColor : theme.accent.get(theme.lineWidth - 1);
            assertColor(theme.backgroundIndex + " last accent", last, colors.getAccentColors()[15]);
        }
    }
}
