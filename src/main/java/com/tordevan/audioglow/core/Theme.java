package com.tordevan.audioglow.core;

import lib.core.gdx.utils.ColorTools;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;

public class Theme {

    public static final Color tempColor = new Color();

    public int backgroundIndex;
    public boolean enabled = true;
    public String name = "";
    /**
     * Marked transient, so Json leaves it out of toJson.
     */
    public transient int nameId = 0;
    public int primaryColor = -1;
    public int fallbackColor = -1;

    public boolean useCustomColor = true;
    public int baseColor = 0xff2020ff;

    public IntArray accent = new IntArray(true, 6);
    public int lineWidth = 1;
    public int outlineColor = 0xff000000;
    public boolean invertColors = false;
    public boolean mirror = false;
    public boolean animate = false;
    public boolean showBars = true;
    public boolean showMarkers = true;
    public boolean glowEnabled = false;
    public boolean blurEnabled = false;

    public Theme () {
        accent.add(0xff2040ff);
    }

    public Theme (String name) {
        accent.add(0xff2040ff);
        this.name = name;
    }

    /**
     * Returns fallbackColor unchanged when useCustomColor is off. Otherwise it reads baseColor as
     * ARGB8888, sets saturation to luminance minus 0.3 (never below 0) and brightness to 1, and
     * packs the result as ARGB8888. It uses static scratch values,
     * so call it from one thread at a time.
     */
    public int computeColor () {

        if (!useCustomColor) return fallbackColor;

        Color.argb8888ToColor(tempColor, baseColor);
        float saturation = Math.max(0f, ColorTools.luminance(tempColor) - 0.3f);
        tempColor.toHsv(ColorTools.hsv);
        ColorTools.hsv[1] = saturation;
        tempColor.fromHsv(ColorTools.hsv);
        tempColor.toHsv(ColorTools.hsv);
        ColorTools.hsv[2] = 1f;//brightness
        tempColor.fromHsv(ColorTools.hsv);

        int r = ((int)(255 * tempColor.a)) << 24 | ((int)(255 * tempColor.r)) << 16
                | ((int)(255 * tempColor.g)) << 8 | ((int)(255 * tempColor.b))
                ;

        return r;
    }

    public String toJson () {
        Json json = new Json();
        String r = json.toJson(this, Theme.class, (Class) null);
        return json.prettyPrint(r);
    }

    @Override
    public String toString () {
        // The identity hash tells apart themes that share a name.
        return "Theme " + System.identityHashCode(this) + ": " + name;
    }
}
