package lib.core.gdx.utils;

import com.badlogic.gdx.graphics.Color;

/** The colour helpers that themes and renderers use. */
public final class ColorTools {
    /** Scratch hue, saturation, value for Color.toHsv / fromHsv. */
    public static final float[] hsv = new float[3];
    private static final float[] hsvB = new float[3];

    /** Perceived brightness (Rec. 601 weights), 0 to 1. */
    public static float luminance(Color color) {
        return 0.299f * color.r + 0.587f * color.g + 0.114f * color.b;
    }

    /** Sets out to the blend of from and to at t. */
    public static Color lerp(Color out, Color from, Color to, float t) {
        return out.set(from).lerp(to, t);
    }

    /** The HSV value: the largest of red, green and blue. */
    public static float brightness(Color color) {
        return Math.max(color.r, Math.max(color.g, color.b));
    }

    /** Turns the hue by amount of a full turn (0.05 is 18 degrees); alpha stays. */
    public static void shift(Color color, float amount) {
        float alpha = color.a;
        color.toHsv(hsv);
        hsv[0] = ((hsv[0] + amount * 360f) % 360f + 360f) % 360f;
        color.fromHsv(hsv).a = alpha;
    }

    /** Moves the colour's saturation toward grey by amount (0 keeps it, 1 gives grey). */
    public static void desaturate(Color color, float amount) {
        color.toHsv(hsv);
        hsv[1] *= 1 - amount;
        float alpha = color.a;
        color.fromHsv(hsv).a = alpha;
    }

    /** Adds amount to each of red, green and blue, clamped to 1. */
    public static void brighten(Color color, float amount) {
        color.add(amount, amount, amount, 0).clamp();
    }

    /** Moves the colour toward white by amount (0 keeps it, 1 gives white); alpha stays. */
    public static void adjust(Color color, float amount) {
        float alpha = color.a;
        color.lerp(Color.WHITE, amount).a = alpha;
    }

    /**
     * Sets out to the RGB blend of from and to at t, with the saturation blended on its own, so a
     * blend of two vivid colours stays vivid instead of passing through grey.
     */
    public static void setAsBlendRGBWithAveragedSaturation(Color out, Color from, Color to, float t) {
        from.toHsv(hsv);
        to.toHsv(hsvB);
        float saturation = hsv[1] + (hsvB[1] - hsv[1]) * t;
        out.set(from).lerp(to, t).toHsv(hsv);
        hsv[1] = saturation;
        out.fromHsv(hsv);
    }
}
