/*
 * Notified with the target when TweenManager finishes a tween.
 */
package app.tween;

public interface TweenCallback<T> {
	void onEvent(T object);
}
