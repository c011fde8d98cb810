/*
 * A pooled animation that drives valueCount floats of a target from start to end over duration,
 * after an optional delay. Subclasses write values in setValue and read the starting values in
 * captureStart. update advances time and, once finished, passes the leftover time to parent, which
 * lets tweens chain or, when parent is the tween itself, repeat. When TweenManager replaces a
 * running tween, it stores that tween's velocity in snapshot and tangents. update and getVelocity
 * then feed these per component into a Hermite curve, so the motion carries on without a kink.
 */
package app.tween;

import app.interpolation.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import java.util.Arrays;

public abstract class Tween<T, U extends Tween> implements Pool.Poolable {

    /**
     * Writes component index of the current value into target.
     */
    public abstract void setValue(int index, float value);

    public float duration;
    public float delay;
    public Interpolation interpolation;
    public TweenCallback<T> callback;
    public T target;

    public boolean autoRemove = true;

    public Pool pool;
    /**
     * self is this typed as U. parent is the tween that continues after this one completes.
     */
    public U parent, self;

    public final float[] start;
    public final float[] end;
    /**
     * snapshot holds the velocities read from the replaced tween, and tangents holds them divided
     * by this duration. They are indexed like start and end.
     */
    public final float[] tangents, snapshot;
    public final int valueCount;
    /**
     * The Hermite start tangent from before the manager overwrote it, restored from the second
     * loop on.
     */
    public float savedTangent;
    public boolean hasSavedTangent;

    public float time;
    public float delayTimer;
    public boolean started;
    public boolean complete;
    /**
     * loopCount counts starts. Once it exceeds repeatCount, update reports completion, and a
     * negative repeatCount skips this check.
     */
    public int repeatCount = 1;
    public int loopCount;

    @SuppressWarnings("unchecked")
    public Tween(int valueCount) {
        this.valueCount = valueCount;
        tangents = new float[valueCount];
        snapshot = new float[valueCount];
        start = new float[valueCount];
        end = new float[valueCount];
        try {
            self = (U) this;
        } catch (ClassCastException e) {
            throw new GdxRuntimeException("The U type of the Tween class must be its own class.");
        }
    }

    /**
     * Gives the current rate of change of one component. A completed tween defers to its parent
     * unless it has none or is its own parent, and a tween that has not started reports 0.
     */
    public float getVelocity(int index) {
        if (complete) {
            if (parent == null || parent == self)
                return 0;
            else {
                return parent.getVelocity(index);
            }
        }
        if (!started)
            return 0;
        if (duration == 0)
            return hasSavedTangent ? snapshot[index] : 0;
        if (hasSavedTangent) {
            Interpolation.Hermite hInterp = (Interpolation.Hermite) interpolation;
            // One Hermite instance serves all components, so its start tangent must be set for
            // this index before each call.
            hInterp.startTangent = tangents[index];
        }

        float alpha = time / duration;
        float d = interpolation.derivative(alpha, start[index], end[index]);
        // Multiplying by duration turns the slope with respect to a into the form stored in
        // snapshot, which add then divides by the new duration.
        return d * duration;
    }

    /**
     * Returns true when this tween and any chain of parents have finished.
     */
    public boolean update(float delta) {
        if (complete) {
            if (parent == null)
                return true;
            else {
                return parent.update(delta);
            }
        }
        // nothing happens until the delay has elapsed
        if (delayTimer < delay) {
            delayTimer += delta;
            if (delayTimer < delay)
                return false;
            // The part of delta beyond the delay is still applied. For example, with delay 1,
            // delayTimer 0.9 and delta 0.3, delayTimer becomes 1.2 and delta becomes 0.2.
            delta = delayTimer - delay;
        }
        if (!started) {
            if (self == this && repeatCount >= 0) {
                ++loopCount;
                if (loopCount > repeatCount)
                    return true;
                else if (hasSavedTangent && loopCount == 2) {
                    hasSavedTangent = false;
                    Interpolation.Hermite hInterp = (Interpolation.Hermite) interpolation;
                    hInterp.startTangent = savedTangent;
                }
            }
            for (int i = 0; i < valueCount; i++) {
                float t = snapshot[i];
                // Skipping a zero duration avoids dividing by zero, and such a tween completes on
                // this update anyway.
                if (duration == 0)
                    continue;
                tangents[i] = t / duration;
            }

            // start is read from the target when the tween actually begins, not when it is
            // created.
            captureStart();

            started = true;
        }
        time += delta;
        complete = time >= duration;
        if (complete) {
            for (int i = 0; i < valueCount; i++) {
                // Writing end exactly avoids ending on an overshot or rounded value.
                setValue(i, end[i]);
            }
        } else if (hasSavedTangent) {
            float alpha = time / duration;
            Interpolation.Hermite hInterp = (Interpolation.Hermite) interpolation;
            for (int i = 0; i < valueCount; i++) {
                hInterp.startTangent = tangents[i];
                setValue(i, interpolation.apply(alpha, start[i], end[i]));
            }
        } else if (interpolation != null) {
            float alpha = time / duration;
            for (int i = 0; i < valueCount; i++) {
                setValue(i, interpolation.apply(alpha, start[i], end[i]));
            }
        } else {
            float alpha = time / duration;
            for (int i = 0; i < valueCount; i++) {
                // With no interpolation the values move linearly.
                setValue(i, MathUtils.lerp(start[i], end[i], alpha));
            }
        }
        if (complete) {
            if (parent != null) {
                // For example, with duration 1 and time 1.25, the parent starts with 0.25 already
                // elapsed.
                float leftover = time - duration;
                if (parent.complete) {
                    // Resetting a finished parent lets it run again, which is how a tween that is
                    // its own parent repeats, delay included.
                    parent.time = parent.delayTimer = 0;
                    parent.started = parent.complete = false;
                }
                return parent.update(leftover);
            } else
                return true;
        } else
            return false;
    }

    /**
     * The default does nothing and leaves start unchanged.
     */
    public void captureStart() {
    }

    @Override
    public void reset() {
        time = duration = delay = delayTimer = 0;
        started = complete = hasSavedTangent = false;
        interpolation = null;
        autoRemove = true;
        pool = null;
        parent = null;
        repeatCount = 1;
        loopCount = 0;
        try {
            self = (U) this;
        } catch (ClassCastException e) {
            throw new GdxRuntimeException("The U type of the Tween class must be its own class.");
        }
        // end is zeroed, while start is refilled by captureStart on the next start.
        Arrays.fill(end, 0);
    }

    public void registerWith(TweenManager manager) {
        manager.add(this);
    }

    public U setDuration(float duration) {
        this.duration = duration;
        return (U) this;
    }

    public U setInterpolation(Interpolation interpolation) {
        this.interpolation = interpolation;
        return (U) this;
    }

    public U setCallback(TweenCallback<T> callback) {
        this.callback = callback;
        // The callback and target are pushed up the parent chain, so every tween in a chain
        // reports to the same listener and object.
        if (parent != null && parent != self)
            parent.setCallback(callback);
        return (U) this;
    }

    public U setTarget(T target) {
        this.target = target;
        if (parent != null && parent != self)
            parent.setTarget(target);
        return (U) this;
    }

    /**
     * Frees the whole parent chain and the interpolation, then returns this tween to the pool it
     * came from, if any.
     */
    public void free() {
        if (parent != null && parent != self) {
            parent.free();
        }

        if (interpolation != null)
            interpolation.free();

        callback = null;

        if (pool != null)
            pool.free(this);
    }
}
