/*
 * Runs at most one tween per target object, compared by identity, plus at most one queued tween
 * per target that is waiting out its delay. add decides whether an incoming tween waits or
 * replaces the running one. When it replaces one, it carries the old velocity into a Hermite-based
 * tween. update first moves queued tweens whose delay has elapsed into the running map, then
 * advances the running tweens, frees those that finished, and fires their callbacks last.
 */
package app.tween;

import app.interpolation.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.ObjectMap;

public class TweenManager {
	public IdentityMap<Object, Tween> tweensByTarget = new IdentityMap<>();
	public IdentityMap<Object, Tween> delayedTweensByTarget = new IdentityMap<>();
	/**
	 * A scratch list reused by update, emptied after each of its two passes.
	 */
	public Array<Tween> completed = new Array<>();
	/**
	 * Holds at most one callback per target per update. They are fired after all finished tweens
	 * are removed.
	 */
	public IdentityMap<Object, TweenCallback> callbacks = new IdentityMap<>();

	public void add(Tween tween) {
		// The map stores self, so the object passed in and the one stored can differ.
		Tween self = tween.self;
		Object target = self.target;
		Tween existingTween = tweensByTarget.get(target);
		// a tween whose delay has not elapsed waits while another one runs on the target
		if (existingTween != null && self.autoRemove && !(self.delayTimer >= self.delay)) {
			Tween delayedTween = delayedTweensByTarget.get(self.target);
			if (delayedTween != null)
				delayedTween.free();
			delayedTweensByTarget.put(self.target, self);
		} else {
			Tween delayedTween = delayedTweensByTarget.get(self.target);
			if (delayedTween != null)
				delayedTween.free();
			delayedTweensByTarget.put(self.target, self);
			// The put followed by remove leaves no queued entry for this target, after the old one
			// has been freed.
			delayedTweensByTarget.remove(self.target);
			if (existingTween != null) {
				if (self.autoRemove && self.duration != 0) {
					if (self.interpolation instanceof Interpolation.Tangent) {
						self.hasSavedTangent = true;
						// The Hermite tangent is saved before the per-component tangents replace
						// it during the first run.
						self.savedTangent = ((Interpolation.Hermite) self.interpolation).startTangent;
						for (int i = 0; i < self.valueCount; i++) {
							// The running tween's velocity is read before it is freed below.
							float t = existingTween.getVelocity(i);
							self.snapshot[i] = t;
							self.tangents[i] = t / self.duration;
						}
					}
				}
				tweensByTarget.remove(target);
				existingTween.free();

			}
			tweensByTarget.put(target, self);
		}
	}

	public void update(float delta) {
		IdentityMap.Values<Tween> delayedIter = delayedTweensByTarget.values();
		delayedIter.iterator();
		while (delayedIter.hasNext()) {
			Tween tween = delayedIter.next();
			boolean removeDelayed = false;
			tween.delayTimer += delta;
			if (tween.delayTimer >= tween.delay) {
				// The next tween.update adds delta back, so time becomes the overshoot. For
				// example, with delay 1, delayTimer 1.2 and delta 0.3, time is set to -0.1 and
				// then becomes 0.2.
				tween.time = tween.delayTimer - tween.delay - delta;
				removeDelayed = true;
			}

			if (removeDelayed) {
				delayedTweensByTarget.remove(tween.target);
				completed.add(tween);
			}
		}
		// Tweens released from the queue now pass the delay check in add, so each one replaces
		// whatever is running on its target.
		for (Tween tween : completed) add(tween);
		completed.clear();

		IdentityMap.Values<Tween> iter = tweensByTarget.values();
		iter.iterator();
		while (iter.hasNext()) {
			Tween tween = iter.next();
			if (tween.update(delta)) {
				if (tween.callback != null)
					callbacks.put(tween.target, tween.callback);
				completed.add(tween);
			}
		}
		for (Tween tween : completed) {
			// Removing the tween from the map before freeing it keeps the map from holding a
			// pooled instance.
			tweensByTarget.remove(tween.target);
			tween.free();
		}
		completed.clear();
		// Callbacks run only after finished tweens are removed and freed, so a tween added inside
		// a callback does not meet the finished one in tweensByTarget.
		for (ObjectMap.Entry entry : callbacks) {
			((TweenCallback) entry.value).onEvent(entry.key);
		}
		// empty the callback map
		callbacks.clear();
	}

	/**
	 * Frees both the queued and the running tween for the target, and reports whether either
	 * existed.
	 */
	public boolean killTarget(Object target) {
		boolean result = false;
		if (delayedTweensByTarget.containsKey(target)) {
			Tween tween = delayedTweensByTarget.get(target);
			delayedTweensByTarget.remove(target);
			tween.free();
			result = true;
		}
		if (tweensByTarget.containsKey(target)) {
			Tween tween = tweensByTarget.get(target);
			tweensByTarget.remove(target);
			tween.free();
			result = true;
		}
		return result;
	}
}
