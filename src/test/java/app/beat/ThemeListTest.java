/*
 * Tests ThemeList's JSON form in two ways. A theme with many fields set is written with toJson,
 * read back with Companion.fromJson and compared field by field. A hand-written JSON string and an
 * empty string are also read directly.
 */
package app.beat;

import static org.junit.Assert.assertEquals;

import com.tordevan.audioglow.core.Theme;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    @Test
    public void jsonRoundTripKeepsEveryField() throws Exception {
        Theme theme = new Theme("Dusk");
        theme.backgroundIndex = 3;
        theme.enabled = false;
        theme.primaryColor = 0x11223344;
        theme.fallbackColor = 0xff00ff00;
        theme.useCustomColor = false;
        theme.baseColor = 0xfe123456;
        theme.accent.add(0xff0000ff);
        theme.lineWidth = 4;
        theme.outlineColor = 0x80808080;
        theme.invertColors = theme.mirror = theme.animate = true;
        theme.showBars = theme.showMarkers = false;
        theme.glowEnabled = theme.blurEnabled = true;
        ThemeList list = new ThemeList();
        list.themes.add(theme);

        ThemeList read = ThemeList.Companion.fromJson(list.toJson());

        assertEquals(1, read.themes.size);
        Theme back = read.themes.get(0);
        // Walks every public field by reflection and skips static and transient ones, so a field
        // added to Theme is covered without changing this test; values are compared by their
        // String.valueOf form.
        for (Field field : Theme.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
            assertEquals(field.getName(), String.valueOf(field.get(theme)), String.valueOf(field.get(back)));
        }
    }

    @Test
    public void hexStringIsReadIntoIntField() {
        // The keys are unquoted and the color is a quoted hex string; its eight digits must land
        // in the int unchanged, the high 0x80 byte included, which makes the int negative.
        ThemeList read = ThemeList.Companion.fromJson("{themes:[{name:A,baseColor:\"#80FF0001\",lineWidth:2}]}");

        assertEquals(0x80FF0001, read.themes.get(0).baseColor);
        assertEquals(2, read.themes.get(0).lineWidth);
        // An empty input yields a list with no themes rather than an exception.
        assertEquals(0, ThemeList.Companion.fromJson("").themes.size);
    }
}
