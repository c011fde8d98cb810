/*
 * Curves that map a progress fraction, a, to a value between start and end, and report the slope
 * of that curve with respect to a. SMOOTHSTEP is one shared instance. Hermite and Smooth come from
 * libgdx pools through the factory methods, so free returns them to the pool. Hermite reads its
 * start and end tangents from public fields, which callers set before each apply or derivative
 * call. Smooth wraps a libgdx curve and estimates its slope by finite differences.
 */
package app.interpolation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public abstract class Interpolation {
    /**
     * a is the fraction of progress, where 0 gives start and 1 gives end.
     */
    public abstract float apply(float a, float start, float end);
    /**
     * Returns the rate of change with respect to a, not with respect to time.
     */
    public abstract float derivative(float a, float start, float end);
    /**
     * A no-op for shared instances such as SMOOTHSTEP. Pooled subclasses override it to return
     * themselves to their pool.
     */
    public void free() {}

    public static Smooth smoothed(com.badlogic.gdx.math.Interpolation basis) {
        // The instance is pooled, so it should be released with free once no tween uses it.
        Smooth smooth = Pools.obtain(Interpolation.Smooth.class);
        smooth.basis = basis;
        return smooth;
    }

    public static Smooth smoothed() {
        return smoothed(com.badlogic.gdx.math.Interpolation.smooth);
    }

    public static Hermite hermite() {
        return Pools.obtain(Interpolation.Hermite.class);
    }

    /**
     * The weight is 3a² - 2a³, so the ends ease in and out. At a = 0.5 the weight is 0.5.
     */
    public static Interpolation SMOOTHSTEP = new Interpolation() {
        @Override
        public float apply (float alpha, float start, float end) {
            if (alpha <= 0)
                return start;
            if (alpha >= 1)
                return end;
            float value = alpha * alpha * (3 - 2 * alpha);
            return (end - start) * value + start;
        }

        @Override
        public float derivative (float alpha, float start, float end) {
            if (alpha <= 0 || alpha >= 1)
                return 0;
            // This is the slope 6a - 6a². At a = 0.5 it is 1.5 * (end - start), and at either end
            // it is zero.
            float value = alpha * (6 - 6 * alpha);
            return (end - start) * value;
        }
    };

    public static class Hermite extends Interpolation implements Tangent, Pool.Poolable {
        public float startTangent, endTangent;

        @Override
        public float apply (float a, float start, float end) {
            // With both tangents zero the Hermite blend reduces to 3a² - 2a³, which is exactly
            // SMOOTHSTEP.
            if (startTangent == 0 && endTangent == 0)
                return SMOOTHSTEP.apply(a, start, end);
            if (a <= 0)
                return start;
            if (a >= 1)
                return end;
            float t = a * a, t2 = t * a;
            // h1 and h2 are the Hermite weights 2a³-3a²+1 and -2a³+3a², which blend start and end.
            float h1 = 2 * t2 - 3 * t + 1, h2 = -2 * t2 + 3 * t;
            // This weight scales the start tangent. The tangent is in value per unit of a and is
            // not scaled by duration.
            float h3 = t2 - 2 * t + a;
            float value = h1 * start + h3 * startTangent + h2 * end;
            // For example, with a = 0.5, start 0, end 10, startTangent 4 and endTangent 0: h3 =
            // 0.125, so the result is 0.5*0 + 0.125*4 + 0.5*10 = 5.5, against 5 for SMOOTHSTEP.
            return (t2 - t) * endTangent + value;
        }

        @Override
        public float derivative (float a, float start, float end) {
            // At the ends the slope is the tangent itself.
            if (a <= 0)
                return startTangent;
            if (a >= 1)
                return endTangent;
            float t = a * a;
            float h1 = 6 * t - 6 * a;
            float h2 = -6 * t + 6 * a;
            float h3 = 3 * t - 4 * a + 1;
            float h4 = 3 * t - 2 * a;
            // With both tangents zero this reduces to (end - start)(6a - 6a²), the same slope as
            // SMOOTHSTEP, so no early return is needed here.
            return h1 * start + h3 * startTangent + h2 * end + h4 * endTangent;
        }

        @Override
        public void free() {
            Pools.free(this);
        }

        @Override
        public void reset() {
            // Zeroing both tangents makes a reset instance behave like SMOOTHSTEP until new tangents
            // are set.
            startTangent = 0;
            endTangent = 0;
        }
    }

    public static class Smooth extends Interpolation implements Pool.Poolable {
        public com.badlogic.gdx.math.Interpolation basis;
        /**
         * step is the width used for the slope estimate and epsilon is the half-width of the
         * central difference. With the defaults, 2 * epsilon equals step.
         */
        public float step = 0.001f, epsilon = 0.0005f;

        @Override
        public float apply (float alpha, float start, float end) {
            // Clamping first means an out-of-range a gives exactly start or end.
            alpha = basis.apply(MathUtils.clamp(alpha, 0, 1));
            return alpha * (end - start) + start;
        }

        @Override
        public float derivative (float alpha, float start, float end) {
            float result;
            // Near either end a central difference would sample outside [0, 1]. Here the rise over
            // one step from the end is used instead, which matches the slope when basis maps 0 to
            // 0 and 1 to 1.
            if (alpha <= epsilon)
                result = (end - start) * basis.apply(step);
            else if (alpha >= 1 - epsilon)
                result = (end - start) * (1 - basis.apply(1 - step));
            else
                result = (end - start) * (basis.apply(epsilon + alpha) - basis.apply(alpha - epsilon));
            return result / step;
        }

        @Override
        public void free() {
            Pools.free(this);
        }

        @Override
        public void reset() {
            basis = null;
            step = 0.001f;
            // Restoring the defaults stops a reused instance from keeping the previous owner's
            // settings.
            epsilon = 0.0005f;
        }
    }

    /**
     * A marker type. TweenManager checks for it before casting the interpolation to Hermite to
     * carry velocity into a new tween.
     */
    public interface Tangent {}
}
