/*
 * Defines eight built-in Theme presets in a static initializer and hands them out through
 * createThemeSet. Each preset is filled field by field, with colours written as unsigned 32-bit
 * longs cast to int. Its accent list is built with addHex plus one of the two padding helpers. The
 * array is filled once when the class loads; createThemeSet then adds its entries, in order, to a
 * new ThemeList on each call.
 */
package app.theme;

import app.beat.ThemeList;

import com.badlogic.gdx.utils.IntArray;

import com.tordevan.audioglow.core.Theme;

public final class ThemePresets {
    /**
     * The reference is final, but the array slots and each Theme's fields can still be changed by
     * other code.
     */
    public static final Theme[] themes;

    static {
        // Eight presets; each preset's backgroundIndex equals its slot in this array, and each is
        // left with five add calls on accent.
        Theme[] presets = new Theme[8];

        Theme spectrum = new Theme("Spectrum");
        spectrum.backgroundIndex = 0;
        // Casting a long above Integer.MAX_VALUE to int keeps its low 32 bits, so for example
        // 2147483648L becomes -2147483648. The stored int has the same bit pattern as the hex
        // value.
        spectrum.primaryColor = (int) 4294967295L;
        spectrum.fallbackColor = (int) 4294967295L;
        spectrum.useCustomColor = false;
        spectrum.baseColor = (int) 4278202572L;
        // size is set to 0 before the add calls. fillRemainderBlack reads size to decide how many calls
        // remain.
        spectrum.accent.size = 0;
        // Five explicit entries are added, so no padding helper is called for this preset.
        addHex(spectrum.accent, 4291559424L);
        addHex(spectrum.accent, 4294937088L);
        addHex(spectrum.accent, 4278250262L);
        addHex(spectrum.accent, 4287433680L);
        addHex(spectrum.accent, 4278202572L);
        spectrum.lineWidth = 3;
        spectrum.outlineColor = (int) 4278190080L;
        spectrum.invertColors = false;
        spectrum.mirror = false;
        spectrum.animate = true;
        spectrum.showBars = false;
        spectrum.showMarkers = true;
        presets[0] = spectrum;

        Theme deepBlue = new Theme("Deep Blue");
        deepBlue.backgroundIndex = 1;
        deepBlue.primaryColor = (int) 4293129983L;
        deepBlue.fallbackColor = (int) 4287743447L;
        deepBlue.useCustomColor = false;
        deepBlue.baseColor = (int) 4278229452L;
        // fillBlack sets size to 0 itself and then makes five calls, so no reset is needed here.
        fillBlack(deepBlue.accent);
        deepBlue.lineWidth = 0;
        deepBlue.outlineColor = (int) 4278846773L;
        deepBlue.invertColors = false;
        deepBlue.mirror = false;
        deepBlue.animate = false;
        deepBlue.showBars = true;
        deepBlue.showMarkers = true;
        presets[1] = deepBlue;

        Theme outrun = new Theme("Outrun");
        outrun.backgroundIndex = 2;
        outrun.primaryColor = (int) 4281597864L;
        outrun.fallbackColor = (int) 4288215504L;
        outrun.useCustomColor = false;
        outrun.baseColor = (int) 4294910203L;
        // One entry is added here and fillRemainderBlack adds the other four, ending at size 5.
        outrun.accent.size = 0;
        addHex(outrun.accent, 4281597951L);
        fillRemainderBlack(outrun.accent);
        outrun.lineWidth = 1;
        outrun.outlineColor = (int) 4279961668L;
        outrun.invertColors = false;
        outrun.mirror = false;
        outrun.animate = false;
        outrun.showBars = false;
        outrun.showMarkers = false;
        presets[2] = outrun;

        Theme embers = new Theme("Embers");
        embers.backgroundIndex = 3;
        embers.primaryColor = (int) 4294967295L;
        embers.fallbackColor = (int) 4294967295L;
        embers.useCustomColor = true;
        embers.baseColor = (int) 4294946048L;
        embers.accent.size = 0;
        addHex(embers.accent, 4291559424L);
        fillRemainderBlack(embers.accent);
        embers.lineWidth = 1;
        embers.outlineColor = (int) 4281204736L;
        embers.invertColors = false;
        embers.mirror = false;
        embers.animate = false;
        embers.showBars = false;
        embers.showMarkers = false;
        presets[3] = embers;

        Theme borealis = new Theme("Borealis");
        borealis.backgroundIndex = 4;
        borealis.primaryColor = (int) 4294967295L;
        borealis.fallbackColor = (int) 4288527103L;
        borealis.useCustomColor = false;
        borealis.baseColor = (int) 4289128795L;
        borealis.accent.size = 0;
        // Two entries are added here, so fillRemainderBlack adds three.
        addHex(borealis.accent, 4278227711L);
        addHex(borealis.accent, 4278213119L);
        fillRemainderBlack(borealis.accent);
        borealis.lineWidth = 2;
        borealis.outlineColor = (int) 4278202982L;
        borealis.invertColors = true;
        borealis.mirror = false;
        borealis.animate = false;
        borealis.showBars = false;
        borealis.showMarkers = true;
        presets[4] = borealis;

        Theme australis = new Theme("Australis");
        australis.backgroundIndex = 5;
        australis.primaryColor = (int) 4294967295L;
        australis.fallbackColor = (int) 4291468799L;
        australis.useCustomColor = false;
        australis.baseColor = (int) 4287622693L;
        australis.accent.size = 0;
        addHex(australis.accent, 4278255451L);
        addHex(australis.accent, 4278255607L);
        fillRemainderBlack(australis.accent);
        australis.lineWidth = 2;
        australis.outlineColor = (int) 4279894088L;
        australis.invertColors = true;
        australis.mirror = false;
        australis.animate = false;
        australis.showBars = false;
        australis.showMarkers = true;
        presets[5] = australis;

        Theme navy = new Theme("Navy");
        navy.backgroundIndex = 6;
        navy.primaryColor = (int) 4294967295L;
        navy.fallbackColor = (int) 4288722175L;
        navy.useCustomColor = false;
        navy.baseColor = (int) 4291154431L;
        // fillBlack ignores anything already in accent, so navy ends with five equal entries.
        fillBlack(navy.accent);
        navy.lineWidth = 0;
        navy.outlineColor = (int) 4278391893L;
        navy.invertColors = false;
        navy.mirror = false;
        navy.animate = false;
        navy.showBars = false;
        navy.showMarkers = true;
        presets[6] = navy;

        Theme rose = new Theme("Rose");
        rose.backgroundIndex = 7;
        rose.primaryColor = (int) 4294967295L;
        rose.fallbackColor = (int) 4294967295L;
        rose.useCustomColor = true;
        rose.baseColor = (int) 4294916158L;
        rose.accent.size = 0;
        addHex(rose.accent, 4281780736L);
        fillRemainderBlack(rose.accent);
        rose.lineWidth = 1;
        rose.outlineColor = (int) 4280680454L;
        rose.invertColors = true;
        rose.mirror = false;
        rose.animate = true;
        rose.showBars = false;
        rose.showMarkers = true;
        presets[7] = rose;

        // themes is assigned once, after all eight slots are filled.
        themes = presets;
    }

    /**
     * Narrows the long with a plain cast that keeps its low 32 bits. IntArray.add then appends the
     * value and grows size by one.
     */
    public static final void addHex(IntArray colors, long hex) {
        colors.add((int) hex);
    }

    /**
     * Counts from size up to 5 in a local variable, making one call per step. If size is already 5 or
     * more, it makes no calls.
     */
    public static final void fillRemainderBlack(IntArray colors) {
        // e starts at the current size. For example, size 2 gives three adds for e = 2, 3 and 4,
        // bringing size to 5; every add uses the same cast value.
        int e = colors.size;
        int i = (int) 4278190080L;
        while (e < 5) {
            colors.add(i);
            ++e;
        }
    }

    /**
     * Sets size to 0 and then always makes exactly five calls with the same value, whatever was there
     * before.
     */
    public static final void fillBlack(IntArray colors) {
        // Setting size to 0 drops earlier entries logically, and the later adds overwrite the
        // backing slots from index 0.
        colors.size = 0;

        int e;
        for(e = 0; e <= 4; ++e) {
            colors.add((int) 4278190080L);
        }

    }

    /**
     * Each call builds a new ThemeList and adds the eight presets in array order, Spectrum first
     * and Rose last.
     */
    public static final ThemeList createThemeSet() {
        ThemeList tempSet = new ThemeList();
        for(Theme theme : themes) {
            tempSet.themes.add(theme);
        }

        return tempSet;
    }
}
