package lib.core.gdx.utils;

import com.badlogic.gdx.graphics.Color;

/** Colour helpers that Theme uses. */
public final class ColorTools {
    /** Scratch hue, saturation, value for Color.toHsv / fromHsv. */
    public static final float[] hsv = new float[3];

    /** Perceived brightness (Rec. 601 weights), 0 to 1. */
    public static float luminance(Color color) {
        return 0.299f * color.r + 0.587f * color.g + 0.114f * color.b;
    }
}
