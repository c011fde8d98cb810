package app.theme2;

import app.beat.ThemeList;
import com.badlogic.gdx.utils.IntArray;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.tordevan.audioglow.R;
import com.tordevan.audioglow.core.Theme;

public final class ThemeDefaults {
    /**
     * Built-in themes. Slot i holds the theme whose backgroundIndex is i, and loadThemes appends
     * them in this order.
     */
    public static final Theme[] themes = new Theme[10];

    /**
     * The narrowing cast keeps the low 32 bits and their ARGB layout. For example, 4291559424L
     * (0xFFCC0000) becomes the int -3407872.
     */
    public static final void addHex(final IntArray colors, final long aarrggbb) {
        colors.add((int) aarrggbb);
    }

    /**
     * Pads with opaque black until there are five entries. A list that already has five or more
     * entries is left unchanged.
     */
    public static final void fillRemainderBlack(IntArray colors) {
        int count = colors.size;
        for (int i = count; i < 5; i++) {
            colors.add((int) (0x00000000ff000000L));
        }
    }

    /**
     * Discards any existing entries and leaves exactly five opaque black accents.
     */
    public static final void fillBlack(IntArray colors) {
        colors.size = 0;
        for (int i = 0; i <= 4; i++) {
            colors.add((int) (0x00000000ff000000L));
        }
    }

    //noinspection OverlyLongMethod
    static {;
        // Each theme resets its accent list before filling it, so every default ends with exactly
        // five accent entries. Either five colors are added, or fewer colors are padded with
        // black.
        Theme theme = newTheme(R.string.def_theme_spectrum);
            theme.backgroundIndex = 0;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffffffffL));
            theme.useCustomColor = false;
            theme.baseColor = ((int) (0x00000000ff0030ccL));
            IntArray colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4291559424L);
            addHex(colors, 4294937088L);
            addHex(colors, 4278250262L);
            addHex(colors, 4287433680L);
            addHex(colors, 4278202572L);
            theme.lineWidth = 3;
            theme.outlineColor = ((int) (0x00000000ff000000L));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = true;
            theme.showBars = false;
            theme.showMarkers = true;
            // This copies invertColors, so it must stay after the invertColors assignment above.
            theme.glowEnabled = theme.invertColors;
        themes[0] = theme;
        theme = newTheme(R.string.def_theme_deepblue);
            theme.backgroundIndex = 1;
            theme.primaryColor = ((int) (0x00000000ffe3f6ffL));
            theme.fallbackColor = ((int) (0x00000000ff91c5d7L));
            theme.useCustomColor = false;
            theme.baseColor = ((int) (0x00000000ff0099ccL));
            colors = theme.accent;
            fillBlack(colors);
            theme.lineWidth = 0;
            theme.outlineColor = ((int) (0x00000000ff0a0535L));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = true;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[1] = theme;
        theme = newTheme(R.string.def_theme_outrun);
            theme.backgroundIndex = 2;
            theme.primaryColor = ((int) (0x00000000ff33ffa8L));
            theme.fallbackColor = ((int) (0x00000000ff98f9d0L));
            theme.useCustomColor = false;
            theme.baseColor = ((int) (0x00000000ffff20fbL));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4281597951L);
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = ((int) (0x00000000ff1b0844L));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            theme.glowEnabled = theme.invertColors;
        themes[2] = theme;
        theme = newTheme(R.string.def_theme_embers);
            theme.backgroundIndex = 3;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffffffffL));
            theme.useCustomColor = true;
            theme.baseColor = ((int) (0x00000000ffffad00L));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4291559424L);
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = ((int) (0x00000000ff2e0000L));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            theme.glowEnabled = theme.invertColors;
        themes[3] = theme;
        theme = newTheme(R.string.def_theme_borealis);
            theme.backgroundIndex = 4;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ff9dbaffL));
            theme.useCustomColor = false;
            theme.baseColor = ((int) (0x00000000ffa6e95bL));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4278227711L);
            addHex(colors, 4278213119L);
            fillRemainderBlack(colors);
            theme.lineWidth = 2;
            theme.outlineColor = ((int) (0x00000000ff003266L));
            theme.invertColors = true;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[4] = theme;
        theme = newTheme(R.string.def_theme_australis);
            theme.backgroundIndex = 5;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffca9dffL));
            theme.useCustomColor = false;
            theme.baseColor = ((int) (0x00000000ff8fee25L));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4278255451L);
            addHex(colors, 4278255607L);
            fillRemainderBlack(colors);
            theme.lineWidth = 2;
            theme.outlineColor = ((int) (0x00000000ff1a0048L));
            theme.invertColors = true;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[5] = theme;
        theme = newTheme(R.string.def_theme_navy);
            theme.backgroundIndex = 6;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffa0b4ffL));
            theme.useCustomColor = false;
            theme.baseColor = ((int) (0x00000000ffc5d1ffL));
            colors = theme.accent;
            fillBlack(colors);
            theme.lineWidth = 0;
            theme.outlineColor = ((int) (0x00000000ff031455L));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[6] = theme;
        theme = newTheme(R.string.def_theme_rose);
            theme.backgroundIndex = 7;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffffffffL));
            theme.useCustomColor = true;
            theme.baseColor = ((int) (0x00000000ffff383eL));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4281780736L);
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = ((int) (0x00000000ff260006L));
            theme.invertColors = true;
            theme.mirror = false;
            theme.animate = true;
            theme.showBars = false;
            theme.showMarkers = true;
            theme.glowEnabled = theme.invertColors;
        themes[7] = theme;
        theme = newTheme(R.string.def_theme_purplerain);
            theme.backgroundIndex = 8;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffffffffL));
            theme.useCustomColor = true;
            theme.baseColor = ((int) (0x00000000ffa220ffL));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4289949925L);
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = ((int) (0x00000000ff180129L));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            // Set directly instead of copied. It still equals invertColors, which is false for
            // this theme.
            theme.glowEnabled = false;
        themes[8] = theme;
        theme = newTheme(R.string.def_theme_veridian);
            theme.backgroundIndex = 9;
            theme.primaryColor = ((int) (0x00000000ffffffffL));
            theme.fallbackColor = ((int) (0x00000000ffffffffL));
            theme.useCustomColor = true;
            theme.baseColor = ((int) (0x00000000ff20ffa5L));
            colors = theme.accent;
            colors.size = 0;
            addHex(colors, 4283612292L);
            fillRemainderBlack(colors);
            theme.lineWidth = 1;
            theme.outlineColor = ((int) (0x00000000ff030f0aL));
            theme.invertColors = false;
            theme.mirror = false;
            theme.animate = false;
            theme.showBars = false;
            theme.showMarkers = false;
            theme.glowEnabled = false;
        themes[9] = theme;
    }

    /**
     * Stored themes come first. Built-ins are appended starting at the index equal to the stored
     * count, so stored entries stand in for the defaults at the same positions. For example, with
     * 3 stored themes, defaults 3 through 9 are added, for 10 in all. With 10 or more stored
     * themes, none are added.
     */
    public static final ThemeList loadThemes(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key yields an empty string, which is passed to fromJson unchanged.
        String string = prefs.getString(context.getString(R.string.key_themes), "");
        ThemeList themeList = ThemeList.Companion.fromJson(string);
        // Append the built-in themes that the stored list does not contain yet
        for (int i = themeList.themes.size, length = themes.length; i < length; i++) {
            Theme theme = ThemeDefaults.themes[i];
            // The name is resolved with the given Context at load time. It is written onto the
            // shared object in ThemeDefaults.themes itself.
            theme.name = context.getString(theme.cachedColor);
            themeList.themes.add(theme);
        }
        return themeList;
    }

    /**
     * Here cachedColor holds the string resource id of the theme name. loadThemes reads it back
     * through getString.
     */
    public static final Theme newTheme(int nameId) {
        Theme theme = new Theme();
            theme.cachedColor = nameId;
        return theme;
    }
}
