/*
 * Static helpers that take tweens from libgdx pools and record the pool on each tween, so
 * Tween.free can give it back. valueTween fills in a ValueTween aimed at a FloatValue.
 */
package app.tween;

import app.interpolation.FloatValue;
import app.interpolation.Interpolation;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class Tweens {

    public static ValueTween valueTween(FloatValue target, float end,
                                               float duration,
                                               Interpolation interpolation) {
        ValueTween tween = obtain(ValueTween.class);
        tween.setTarget(target);
        // Only the end is set here, because start is read from the target when the tween begins.
        tween.end[0] = end;
        tween.setDuration(duration);
        tween.setInterpolation(interpolation);
        return tween;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Tween> T obtain(Class<T> tweenClass) {
        Pool pool = Pools.get(tweenClass);
        Tween tween = (Tween) pool.obtain();
        // Storing the pool lets free return the tween to the same pool it came from.
        tween.pool = pool;
        return (T)tween;
    }
}
