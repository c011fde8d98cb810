/*
 * Tweens the single float of a FloatValue, which is component 0, reading start from the target.
 */
package app.tween;

import app.interpolation.FloatValue;

public class ValueTween extends Tween<FloatValue, ValueTween> {

    public ValueTween() {
        super(1);
    }

    @Override
    public void setValue(int index, float value) {
        target.value = value;
    }

    @Override
    public void captureStart() {
        start[0] = target.value;
    }
}
