/*
 * Tests TweenManager with ValueTween over a FloatValue. A tween must reach its end exactly and
 * fire its callback once, and a delayed tween must wait while another runs. A hermite tween that
 * replaces a running one must carry over that tween's velocity, and a looping tween must keep
 * leftover time between passes. Each test steps the manager with update(seconds).
 */
package app.tween;

import static org.junit.Assert.assertEquals;

import app.interpolation.FloatValue;
import app.interpolation.Interpolation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TweenManagerTest {

    @Test
    public void valueTweenReachesEndAndCallsBackOnce() {
        TweenManager manager = new TweenManager();
        FloatValue value = new FloatValue(2f);
        int[] calls = {0};
        Tweens.valueTween(value, 10f, 1f, Interpolation.SMOOTHSTEP)
                .setCallback(target -> calls[0]++)
                .registerWith(manager);

        // Half of a 1 s SMOOTHSTEP tween from 2 to 10: smoothstep at 0.5 is 0.5, so the value is 2
        // + 8 * 0.5 = 6, and the callback has not fired yet.
        manager.update(0.5f);
        assertEquals(6f, value.value, 1e-4f);
        assertEquals(0, calls[0]);
        // Four more half-second steps overrun the end by 1.5 s; the value must still stop at
        // exactly 10 and the callback run just once.
        for (int i = 0; i < 4; i++) manager.update(0.5f);

        assertEquals(10f, value.value, 0f);
        assertEquals(1, calls[0]);
    }

    @Test
    public void delayedTweenWaitsWhileAnotherRuns() {
        TweenManager manager = new TweenManager();
        FloatValue value = new FloatValue(0f);
        Tweens.valueTween(value, 4f, 1f, Interpolation.SMOOTHSTEP).registerWith(manager);
        ValueTween delayed = Tweens.valueTween(value, -4f, 1f, Interpolation.SMOOTHSTEP);
        delayed.delay = 0.5f;
        delayed.registerWith(manager);

        manager.update(0.25f);
        // At 0.25 s only the first tween has moved, since the other waits out its 0.5 s delay:
        // smoothstep(0.25) = 3 * 0.0625 - 2 * 0.015625 = 0.15625, so the value is 0.625.
        assertEquals(4f * Interpolation.SMOOTHSTEP.apply(0.25f, 0f, 1f), value.value, 1e-4f);
        // Twelve more steps bring the total to 3.25 s; the delayed tween finishes last, at 1.5 s,
        // and leaves its end value -4.
        for (int i = 0; i < 12; i++) manager.update(0.25f);

        assertEquals(-4f, value.value, 0f);
    }

    @Test
    public void aReplacingHermiteTweenStartsAtTheRunningTweensVelocity() {
        TweenManager manager = new TweenManager();
        FloatValue value = new FloatValue(0f);
        Tweens.valueTween(value, 1f, 0.5f, Interpolation.SMOOTHSTEP).registerWith(manager);
        manager.update(0.25f); // half way, at 1.5 / 0.5 s = 3 per second
        Tweens.valueTween(value, 2f, 0.5f, Interpolation.hermite()).registerWith(manager);
        float before = value.value;
        manager.update(0.01f);
        // The replacing hermite tween's rate over its first 0.01 s, the change divided by 0.01,
        // must be within 0.2 of the 3 per second it took over.
        assertEquals(3f, (value.value - before) / 0.01f, 0.2f);

        // A smoothed tween in its last moment is nearly at rest.
        value.value = 0f;
        Tweens.valueTween(value, 1f, 1f, Interpolation.smoothed()).registerWith(manager);
        manager.update(0.9996f);
        Tweens.valueTween(value, 1f, 1f, Interpolation.hermite()).registerWith(manager);
        manager.update(0.01f);
        // With almost no velocity handed over, the hermite tween toward the same 1 must stay
        // within 0.01 of 1 after 0.01 s.
        assertEquals(1f, value.value, 0.01f);
    }

    @Test
    public void aLoopingTweenStartsItsNextPassWithTheLeftoverTime() {
        TweenManager manager = new TweenManager();
        FloatValue value = new FloatValue(0f);
        int[] calls = {0};
        ValueTween loop = Tweens.valueTween(value, 4f, 1f, Interpolation.SMOOTHSTEP);
        // The tween is its own parent with repeatCount 2, the setup this test uses for looping.
        loop.parent = loop;
        loop.repeatCount = 2;
        loop.setCallback(target -> calls[0]++).registerWith(manager);

        manager.update(1.25f); // the first pass and a quarter of the second
        manager.update(0.75f);

        // The 0.25 s overrun is carried into the second pass rather than dropped; after 2 s in
        // total the callback must have run exactly once.
        assertEquals(1, calls[0]);
    }
}
