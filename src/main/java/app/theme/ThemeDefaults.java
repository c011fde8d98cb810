/*
 * Builds ten built-in Theme presets once, in a static initializer, and merges them into the theme
 * list stored as JSON in the default preferences. Each preset gets a name resource id, a
 * background index equal to its slot, colours, flags and an accent list of five opaque ARGB
 * entries. Lists with fewer colours are padded with black. loadThemes parses the stored list and
 * appends the presets whose index is at or past the stored count. The appended entries are the
 * same objects held in themes, so the name written there also stays in the array.
 */
package app.theme;

import app.beat.ThemeList;
import com.badlogic.gdx.utils.IntArray;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.tordevan.audioglow.R;
import com.tordevan.audioglow.core.Theme;

public final class ThemeDefaults {
    /**
     * The slot order matters because loadThemes picks presets by index: index n is the first one
     * appended to a stored list of n themes.
     */
    public static final Theme[] themes = new Theme[10];

    /**
     * The narrowing cast keeps the low 32 bits and their ARGB layout. For example, 4291559424L
     * (0xffcc0000L) becomes the int -3407872.
     */
    public static final void addHex(final IntArray colors, final long aarrggbb) {
        colors.add((int) aarrggbb);
    }

    /**
     * Pads up to five entries without clearing, so callers reset size first. For example, one
     * accent added leaves size 1, then four black entries follow, giving 5. A list already at five
     * or more is left unchanged.
     */
    public static final void fillRemainderBlack(IntArray colors) {
        int count = colors.size;
        for (int i = count; i < 5; i++) {
            colors.add(0xff000000);
        }
    }

    /**
     * Setting size to 0 drops any existing entries. The loop then runs for i from 0 to 4, adding
     * exactly five black entries.
     */
    public static final void fillBlack(IntArray colors) {
        colors.size = 0;
        for (int i = 0; i <= 4; i++) {
            colors.add(0xff000000);
        }
    }

    //noinspection OverlyLongMethod
    static {
        // newTheme sets only nameId. Every other field of each preset is assigned below, before
        // the preset is stored in its slot.
        Theme theme = newTheme(R.string.def_theme_spectrum);
            theme.backgroundIndex = 0;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffffffff;
            theme.useCustomColor = false;
            theme.baseColor = 0xff0030cc;
            // colors is the theme's own accent IntArray, so the adds below change the theme
            // directly. Clearing it first means the list starts empty whatever Theme put there.
            IntArray colors = theme.accent;
            colors.size = 0;
            // Five explicit accents already fill the list, so this preset needs no black padding.
            addHex(colors, 0xffcc0000L);
            addHex(colors, 0xffff8a00L);
            addHex(colors, 0xff00eb16L);
            addHex(colors, 0xff8d0bd0L);
            addHex(colors, 0xff0030ccL);
            theme.lineWidth = 3;
            theme.outlineColor = 0xff000000;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = true;
            theme.showBars = false;
            theme.showMarkers = true;
            // glowEnabled copies invertColors, so glow is on exactly for the presets with inverted
            // colours. Among these presets that is borealis, australis and rose.
            theme.glowEnabled = theme.invertColors;
        themes[0] = theme;
        theme = newTheme(R.string.def_theme_deepblue);
            theme.backgroundIndex = 1;
            theme.primaryColor = 0xffe3f6ff;
            theme.fallbackColor = 0xff91c5d7;
            theme.useCustomColor = false;
            theme.baseColor = 0xff0099cc;
            colors = theme.accent;
            // This preset has no coloured accents: fillBlack clears the list and fills all five
            // entries with black.
            fillBlack(colors);
            theme.lineWidth = 0;
            theme.outlineColor = 0xff0a0535;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = true;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[1] = theme;
        theme = newTheme(R.string.def_theme_outrun);
            theme.backgroundIndex = 2;
            theme.primaryColor = 0xff33ffa8;
            theme.fallbackColor = 0xff98f9d0;
            theme.useCustomColor = false;
            theme.baseColor = 0xffff20fb;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xff33ffffL);
            // One accent plus four black pads makes five entries.
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = 0xff1b0844;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            theme.glowEnabled = theme.invertColors;
        themes[2] = theme;
        theme = newTheme(R.string.def_theme_embers);
            theme.backgroundIndex = 3;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffffffff;
            theme.useCustomColor = true;
            theme.baseColor = 0xffffad00;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xffcc0000L);
            // Same one-accent layout: one red entry followed by four black ones.
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = 0xff2e0000;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            theme.glowEnabled = theme.invertColors;
        themes[3] = theme;
        theme = newTheme(R.string.def_theme_borealis);
            theme.backgroundIndex = 4;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xff9dbaff;
            theme.useCustomColor = false;
            theme.baseColor = 0xffa6e95b;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xff0092ffL);
            addHex(colors, 0xff0059ffL);
            // Two accents, so fillRemainderBlack adds three black entries.
            fillRemainderBlack(colors);
            theme.lineWidth = 2;
            theme.outlineColor = 0xff003266;
            theme.invertColors = true;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[4] = theme;
        theme = newTheme(R.string.def_theme_australis);
            theme.backgroundIndex = 5;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffca9dff;
            theme.useCustomColor = false;
            theme.baseColor = 0xff8fee25;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xff00ff5bL);
            addHex(colors, 0xff00fff7L);
            // Two accents plus three black pads.
            fillRemainderBlack(colors);
            theme.lineWidth = 2;
            theme.outlineColor = 0xff1a0048;
            theme.invertColors = true;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[5] = theme;
        theme = newTheme(R.string.def_theme_navy);
            theme.backgroundIndex = 6;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffa0b4ff;
            theme.useCustomColor = false;
            theme.baseColor = 0xffc5d1ff;
            colors = theme.accent;
            // All-black accents, as in the deepblue preset.
            fillBlack(colors);
            theme.lineWidth = 0;
            theme.outlineColor = 0xff031455;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[6] = theme;
        theme = newTheme(R.string.def_theme_rose);
            theme.backgroundIndex = 7;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffffffff;
            theme.useCustomColor = true;
            theme.baseColor = 0xffff383e;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xff36ca00L);
            // One accent and four black pads.
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = 0xff260006;
            theme.invertColors = true;
            theme.mirror = false;
            theme.animate = true;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[7] = theme;
        theme = newTheme(R.string.def_theme_purplerain);
            theme.backgroundIndex = 8;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffffffff;
            theme.useCustomColor = true;
            theme.baseColor = 0xffa220ff;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xffb370e5L);
            // One accent and four black pads.
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = 0xff180129;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            // glowEnabled is set to false directly here. This matches this preset's invertColors
            // value, which is also false.
            theme.glowEnabled = false;
        themes[8] = theme;
        theme = newTheme(R.string.def_theme_veridian);
            theme.backgroundIndex = 9;
            theme.primaryColor = 0xffffffff;
            theme.fallbackColor = 0xffffffff;
            theme.useCustomColor = true;
            theme.baseColor = 0xff20ffa5;
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 0xff52bc84L);
            // One accent and four black pads.
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = 0xff030f0a;
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            theme.glowEnabled = false;
        // The last of the ten slots. Every index from 0 to 9 is now filled, and each preset's
        // backgroundIndex equals its slot.
        themes[9] = theme;
    }

    public static final ThemeList loadThemes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // If the key is absent, fromJson receives the empty string.
        String string = prefs.getString(context.getString(R.string.key_themes), "");
        ThemeList themeList = ThemeList.Companion.fromJson(string);
        // Append the built-in themes that the stored list does not contain yet
        for (int i = themeList.themes.size, length = themes.length; i < length; i++) {
            // The start index is the stored count. For example, 7 stored themes means presets 7, 8
            // and 9 are appended. With 10 or more stored themes the loop body never runs.
            Theme theme = ThemeDefaults.themes[i];
            // The name is resolved from the current context's resources each time a preset is
            // appended, overwriting the name set on the shared static instance.
            theme.name = context.getString(theme.nameId);
            themeList.themes.add(theme);
        }
        // The returned list holds the stored themes first, in stored order, followed by any
        // appended presets.
        return themeList;
    }

    /**
     * nameId holds the string resource id of the theme name. loadThemes reads it back through
     * getString.
     */
    public static final Theme newTheme(int nameId) {
        // The new Theme keeps its own defaults for all fields except nameId. The static block sets
        // the rest for the presets.
        Theme theme = new Theme();
            theme.nameId = nameId;
        return theme;
    }
}
