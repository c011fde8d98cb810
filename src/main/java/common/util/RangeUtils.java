package common.util;

import com.badlogic.gdx.math.MathUtils;

import kotlin.ranges.ClosedFloatingPointRange;

/** Helpers for float ranges. */
public final class RangeUtils {
    /** start + (end - start) · t. */
    public static float lerp(ClosedFloatingPointRange<Float> range, float t) {
        return range.getStart() + (range.getEndInclusive() - range.getStart()) * t;
    }

    /** A uniformly random value from start to end. */
    public static float randomValue(ClosedFloatingPointRange<Float> range) {
        return lerp(range, MathUtils.random());
    }
}
