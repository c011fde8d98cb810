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
        Tweens.valueTween(value, 10f, 1f, Interpolation.LINEAR)
                .setCallback(target -> calls[0]++)
                .registerWith(manager);

        manager.update(0.5f);
        assertEquals(6f, value.value, 1e-4f);
        assertEquals(0, calls[0]);
        for (int i = 0; i < 4; i++) manager.update(0.5f);

        assertEquals(10f, value.value, 0f);
        assertEquals(1, calls[0]);
    }

    @Test
    public void delayedTweenWaitsWhileAnotherRuns() {
        TweenManager manager = new TweenManager();
        FloatValue value = new FloatValue(0f);
        Tweens.valueTween(value, 4f, 1f, Interpolation.LINEAR).registerWith(manager);
        ValueTween delayed = Tweens.valueTween(value, -4f, 1f, Interpolation.LINEAR);
        delayed.delay = 0.5f;
        delayed.registerWith(manager);

        manager.update(0.25f);
        assertEquals(4f * Interpolation.LINEAR.apply(0.25f, 0f, 1f), value.value, 1e-4f);
        for (int i = 0; i < 12; i++) manager.update(0.25f);

        assertEquals(-4f, value.value, 0f);
    }
}
