package app.beat;

import a.c.a.s.z;

import common.color.ColorExtensionsKt;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class ArrayUtilsKt {

    static {
        Object noColor = a.c.a.o.b.e;
    }

    // Fills target with colors blended between neighbouring entries of the array;
    // with wrap set, the last entry blends into the first.
    public static final void averagedSaturationMap(a.c.a.s.a_2<a.c.a.o.b> colors,
                                                   a.c.a.o.b[] target,
                                                   boolean wrap) {
        Intrinsics.checkParameterIsNotNull(colors, "$this$averagedSaturationMap");
        Intrinsics.checkParameterIsNotNull(target, "target");
        int size = colors.f;
        int targetLength = target.length;
        // Equal sizes take the entries one to one without blending. Target entries must already be
        // non-null.
        if (size == targetLength) {
            int index = 0;

            for(targetLength = size; index < targetLength; ++index) {
                target[index].a((a.c.a.o.b) colors.get(index));
            }
        } else {
            for(int i = 0; i < target.length; ++i) {
                float position = (float)i;
                // Without wrap, the first and last targets land exactly on the end entries. With
                // wrap, positions stop one step short so the tail blends toward the first. For
                // example, 5 targets over 3 colors give positions 0, 0.5, 1, 1.5, 2, or with wrap
                // 0, 0.6, 1.2, 1.8, 2.4, where the last blends entry 2 into entry 0.
                float divisor = (float)(target.length - (wrap ^ true ? 1 : 0));
                position /= divisor;
                divisor = (float)colors.f;
                float scale;
                scale = wrap? divisor: divisor - 1;
                float scaled = position * scale;
                int leftIndex = (int)scaled;
                int rightIndex;
                rightIndex = leftIndex < colors.f - 1 ? leftIndex + 1 : (wrap ? (leftIndex + 1) % colors.f : leftIndex);
                a.c.a.o.b color = target[i];
                Object left = colors.get(leftIndex);
                Intrinsics.checkExpressionValueIsNotNull(left, "this[leftIndex]");
                a.c.a.o.b leftColor = (a.c.a.o.b)left;
                Object right = colors.get(rightIndex);
                Intrinsics.checkExpressionValueIsNotNull(right, "this[rightIndex]");
                a.c.a.o.b rightColor = (a.c.a.o.b)right;
                position = scaled % 1f;
                Intrinsics.checkParameterIsNotNull(color, "$this$setAsBlendRGBWithAveragedSaturation");

                ColorExtensionsKt.setAsBlendRGBWithAveragedSaturation(color, leftColor, rightColor, position);
            }
        }

    }

    public static final void clearAndFree(a.c.a.s.a_2<?> array) {
        Intrinsics.checkParameterIsNotNull(array, "$this$clearAndFree");

        Object item;
        // Every item is passed to z.a before clear, so the clear must come after the loop.
        for(Iterator iterator = ((Iterable)array).iterator(); iterator.hasNext(); z.a(item)) {
            item = iterator.next();
        }

        array.clear();
    }

    /**
     * Hands the color's components to the shared graphics instance.
     */
    public static final void setColor(a.c.a.o.b color) {
        Intrinsics.checkParameterIsNotNull(color, "color");

        a.c.a.o.g_2 gl = d.b.p.l.w;
        ((a.c.a.m.a.h_2) gl).a(color.a_4, color.b, color.c, color.d_4);
    }

    /**
     * Resamples source across target. Mask bit 2 forces linear interpolation and bit 4 forces a
     * zero offset. For example, source 3 onto target 5 reads positions 0, 0.5, 1, 1.5, 2.
     */
    public static void mapOnto(float[] source,
                               float[] target,
                               a.c.a.p.d_2 interpolation,
                               float offset, int mask) {
        if ((mask & 2) != 0) {
            interpolation = a.c.a.p.d_2.a_4;
            Intrinsics.checkExpressionValueIsNotNull(interpolation, "Interpolation.linear");
        }

        if ((mask & 4) != 0) {
            offset = 0.0f;
        }

        Intrinsics.checkParameterIsNotNull(source, "$this$mapOnto");
        Intrinsics.checkParameterIsNotNull(target, "target");
        Intrinsics.checkParameterIsNotNull(interpolation, "interpolation");
        if (source.length == target.length) {
            d.b.p.l.a(source, target, 0, 0, 0, 14);
        } else {
            int index = 0;
            int targetLength = target.length;

            while(index < targetLength) {
                float position = a.c.a.p.f_2.a((float) index / (target.length - 1) + offset, 0.0f, 1.0f) * (source.length - 1);
                int leftIndex = (int)position;
                // The last source entry has no right neighbour, so it pairs with itself.
                int rightIndex = leftIndex < source.length - 1 ? leftIndex + 1 : leftIndex;
                target[index] = interpolation.a(source[leftIndex], source[rightIndex], position % 1.0F);
                ++index;
            }
        }

    }

    /**
     * Returns a value in [0, modulus) for a positive modulus, unlike %. For example, floatMod(-1,
     * 4) is 3.
     */
    public static final float floatMod(float value, float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    /**
     * The result of add is ignored, so element is returned even when a set already held it.
     */
    public static final <E> E addAndReturn(Collection<? super E> collection, E element) {
        Intrinsics.checkParameterIsNotNull(collection, "$this$ref");
        collection.add(element);
        return element;
    }
}
