package common.util;

import com.badlogic.gdx.math.MathUtils;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.RangesKt;

/** Helpers for float ranges. */
public final class RangeUtils {
    /** start + (end - start) · t. */
    public static float lerp(ClosedRange<Float> range, float t) {
        return range.getStart() + (range.getEndInclusive() - range.getStart()) * t;
    }

    /** A uniformly random value from start to end. */
    public static float randomValue(ClosedRange<Float> range) {
        return lerp(range, MathUtils.random());
    }

    /** A uniformly random value from start to end. */
    public static float random(ClosedRange<Float> range) {
        return randomValue(range);
    }

    /** center - spread to center + spread. */
    public static ClosedFloatingPointRange<Float> plusMinus(float center, float spread) {
        return RangesKt.rangeTo(center - spread, center + spread);
    }

    /** Both ends multiplied by factor. */
    public static ClosedFloatingPointRange<Float> scaled(ClosedRange<Float> range, float factor) {
        return RangesKt.rangeTo(range.getStart() * factor, range.getEndInclusive() * factor);
    }
}
