/*
 * Static helpers that resample colors or floats from one array length to another, return pooled
 * items to their pools and clear an array, set the GL clear color, take a non-negative float
 * modulo, and add an element and return it.
 */
package app.beat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import lib.core.gdx.utils.ColorTools;

import java.util.Collection;
import java.util.Iterator;


public final class ArrayUtils {

    // Fills target with colors blended between neighbouring entries of the array;
    // with wrap set, the last entry blends into the first.
    public static final void averagedSaturationMap(Array<Color> colors,
                                                   Color[] target,
                                                   boolean wrap) {
        int size = colors.size;
        int targetLength = target.length;
        // Equal sizes copy each color with set, so every target slot must already hold a Color
        // instance.
        if (size == targetLength) {
            int index = 0;

            for(targetLength = size; index < targetLength; ++index) {
                target[index].set(colors.get(index));
            }
        } else {
            for(int i = 0; i < target.length; ++i) {
                float position = (float)i;
                // Without wrap the divisor is length - 1, so the last slot lands exactly on the
                // last color. With wrap it is length, which leaves room to blend back to the
                // first. Example, 3 colors onto 5 slots with wrap: slot 4 gives 0.8 * 3 = 2.4,
                // left 2, right (2 + 1) % 3 = 0, fraction 0.4.
                float divisor = (float)(target.length - (wrap ^ true ? 1 : 0));
                position /= divisor;
                divisor = (float)colors.size;
                float scale;
                scale = wrap? divisor: divisor - 1;
                float scaled = position * scale;
                int leftIndex = (int)scaled;
                int rightIndex;
                // Without wrap the last color pairs with itself, so the blend there is just that
                // color.
                rightIndex = leftIndex < colors.size - 1 ? leftIndex + 1 : (wrap ? (leftIndex + 1) % colors.size : leftIndex);
                Color color = target[i];
                Color leftColor = colors.get(leftIndex);
                Color rightColor = colors.get(rightIndex);
                position = scaled % 1f;

                ColorTools.setAsBlendRGBWithAveragedSaturation(color, leftColor, rightColor, position);
            }
        }

    }

    public static final void clearAndFree(Array<?> array) {

        Object item;
        // Every item is freed to its pool before clear, so the clear must come after the loop.
        for(Iterator iterator = ((Iterable)array).iterator(); iterator.hasNext(); Pools.free(item)) {
            item = iterator.next();
        }

        array.clear();
    }

    /**
     * Hands the color's components to the shared graphics instance.
     */
    public static final void setColor(Color color) {
        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
    }

    /**
     * Resamples source across target. For example, source 3 onto target 5 reads positions 0, 0.5,
     * 1, 1.5, 2.
     */
    public static void mapOnto(float[] source,
                               float[] target,
                               Interpolation interpolation,
                               float offset) {
        if (source.length == target.length) {
            System.arraycopy(source, 0, target, 0, source.length);
        } else {
            int index = 0;
            int targetLength = target.length;

            while(index < targetLength) {
                // The offset shifts the normalized position before clamping, so positions past
                // either end repeat the first or last source value. For example, offset 0.25 with
                // target 5 and source 3 maps index 4 to 1.25, which is clamped to 1, giving
                // position 2.
                float position = MathUtils.clamp((float) index / (target.length - 1) + offset, 0.0f, 1.0f) * (source.length - 1);
                int leftIndex = (int)position;
                int rightIndex = leftIndex < source.length - 1 ? leftIndex + 1 : leftIndex;
                target[index] = interpolation.apply(source[leftIndex], source[rightIndex], position % 1.0F);
                ++index;
            }
        }

    }

    /**
     * The result lies in [0, modulus) for a positive modulus, unlike plain %. For example,
     * floatMod(-1, 4) is (-1 + 4) % 4 = 3.
     */
    public static final float floatMod(float value, float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    /**
     * Returns the element whatever add reports, so it comes back even when the collection rejects
     * it as a duplicate.
     */
    public static final <E> E addAndReturn(Collection<? super E> collection, E element) {
        collection.add(element);
        return element;
    }
}
