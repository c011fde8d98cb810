/*
 * A column of thin vertical blades whose shared heat is driven between 0 and 1 by chained tweens
 * and drawn with a SpriteBatch. The constructor picks a random phase in a 4.6-second cycle, sets
 * heat to match it and schedules the first tween; each tween's callback schedules the next,
 * holding heat at 1 for about 1 second and at 0 for about 3. Blades are placed across -1..1,
 * evenly or at random, and their y and height are not set here. Both draw methods draw nothing
 * while heat is 0 and scale alpha by heat.
 */
package app.effects.flame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.interpolation.FloatValue;
import app.interpolation.Interpolation;
import app.tween.Tween;
import app.tween.TweenCallback;
import app.tween.TweenManager;
import app.tween.Tweens;
import app.beat.ThemeColors;

import com.tordevan.audioglow.core.Assets;

import java.util.Random;

public class FlameColumn {

    public static final Random RANDOM = new Random();

    public FloatValue heat = new FloatValue(0f);
    public Blade[] blades;
    public TweenManager tweens;
    public float heightLimit;
    public static final Color TMP_COLOR = new Color();


    public FlameColumn(TweenManager tweens, int bladeCount, boolean evenlySpaced, float startingRandomOffset){
        this.tweens = tweens;

        //start on a random cycle time
        float delay = (startingRandomOffset + RANDOM.nextFloat() * 0.05f) % 1 * 4.6f;
        Tween startTween;
        // delay is a phase within the cycle: offset plus up to 0.05 of jitter, wrapped by % 1,
        // times 4.6. Below 1 heat is in its hot hold and falls after 1 - delay; e.g. phase 0.4
        // falls after 0.6 seconds.
        if (delay < 1){
            heat.value = 1;
            startTween = Tweens.valueTween(heat, 0, 0.3f, Interpolation.hermite());
            startTween.setCallback(heatCycleListener);
            startTween.delay = 1 - delay;
        }
        else if (delay >= 4.2999997f){
            heat.value = 1;
            startTween = Tweens.valueTween(heat, 0, 0.3f, Interpolation.hermite());
            startTween.setCallback(heatCycleListener);
            startTween.delay = 4.6f - delay + 1;
        }
        else {
            // Otherwise heat is cold and rises when the phase reaches 4.3; e.g. offset 0.5 with
            // jitter 0.02 gives 0.52 × 4.6 = 2.392, rising after about 1.91 seconds.
            heat.value = 0;
            startTween = Tweens.valueTween(heat, 1, 0.3f, Interpolation.hermite());
            startTween.setCallback(heatCycleListener);
            startTween.delay = 4.2999997f - delay;
        }
        tweens.add(startTween);

        blades = new Blade[bladeCount];

        for (int i = 0; i < blades.length; i++) {
            float left;
            // Evenly spaced blades span -1..1 inclusive, e.g. 5 blades at -1, -0.5, 0, 0.5, 1; a
            // single blade sits at 0, which also avoids dividing by zero.
            if (evenlySpaced)
                left = blades.length > 1 ? i / (float)(blades.length - 1) * 2 - 1 : 0;
            else left = RANDOM.nextFloat() * 2 - 1;
            // Width is random in [0, 0.02) and weight in [0, 0.12).
            blades[i] = new Blade(left, RANDOM.nextFloat() * 0.02f, RANDOM.nextFloat() * 0.120000005f);
        }
    }

    /**
     * Each tween's callback schedules the opposite move: from 1 it falls after about 1 second,
     * from 0 it rises after about 3, each with up to 0.1 s of jitter, keeping the roughly
     * 4.6-second cycle going.
     */
    public TweenCallback heatCycleListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            Tween tween;
            if (heat.value == 1) {
                tween = Tweens.valueTween(heat, 0, 0.3f, Interpolation.hermite());
                tween.setCallback(heatCycleListener);
                tween.delay = 1 + RANDOM.nextFloat() * 0.1f;
            }
            else {
                tween = Tweens.valueTween(heat, 1, 0.3f, Interpolation.hermite());
                tween.setCallback(heatCycleListener);
                tween.delay = 3 + RANDOM.nextFloat() * 0.1f;
            }
            tweens.add(tween);
        }
    };

    protected static final float WIDTH = 0.005f;
    protected static final float DARK_ALPHA = 0.2f;
    protected static final float RING_ALPHA = 0.5f;

    public void draw(SpriteBatch batch, Assets assets){
        if (heat.value == 0) return;
        TextureRegion region = assets.au_trColumn;

        // TMP_COLOR is a static scratch colour shared by every column and subclass, so each draw
        // overwrites it.
        TMP_COLOR.set(Color.WHITE);
        batch.setColor(TMP_COLOR);

        for (int i = 0; i < blades.length; i++) {
            Blade blade = blades[i];

            float width = blade.width + WIDTH / 2;
            // Alpha is heat times DARK_ALPHA plus a ring share that shrinks as the blade widens;
            // e.g. blade.width 0.01 gives width 0.0125 and alpha heat × (0.2 + 0.2 × 0.5) = heat ×
            // 0.3.
            TMP_COLOR.a = heat.value * (DARK_ALPHA + (WIDTH / 2 / width) * RING_ALPHA);
            batch.setPackedColor(TMP_COLOR.toFloatBits());
            batch.draw(region, blade.left - WIDTH / 4, blade.y, width, blade.height);
        }
    }

    public void draw(SpriteBatch batch, Assets assets, ThemeColors themeColors){
        if (heat.value == 0) return;
        TextureRegion region = assets.au_trColumn;

        TMP_COLOR.set(themeColors.getTrackColor());
        TMP_COLOR.a = heat.value * 0.1f;
        // Packed once per call: the track colour at 0.1 of heat for blade bodies and 0.35 of heat
        // for their edges.
        float darkColor = TMP_COLOR.toFloatBits();
        TMP_COLOR.a = heat.value * 0.35f;
        float ringColor = TMP_COLOR.toFloatBits();

        for (int i = 0; i < blades.length; i++) {
            Blade blade = blades[i];
            batch.setPackedColor(darkColor);
            batch.draw(region, blade.left, blade.y, blade.width, blade.height);
            batch.setPackedColor(ringColor);
            // Two slivers WIDTH/4 wide frame the body, one ending at left and one starting at
            // right.
            batch.draw(region, blade.outerLeft, blade.y, WIDTH / 4, blade.height);
            batch.draw(region, blade.right, blade.y, WIDTH / 4, blade.height);
        }
    }

    /**
     * A blade centred on x and spanning width; outerLeft is WIDTH/4 left of left, so the left edge
     * sliver ends where the body begins. Its own heat is separate from the column's.
     */
    public static class Blade {
        public float y;
        public float height;
        public float left;
        public float right;
        public float outerLeft;
        public float width;
        public float weight;
        public FloatValue heat = new FloatValue(0f);

        public int index;

        public Blade(float x, float width, float weight) {
            this.width = width;
            final float halfWidth = width / 2;
            this.left = x - halfWidth;
            this.outerLeft = this.left - WIDTH / 4;
            this.right = x + halfWidth;
            this.weight = weight;
            // one of 16 buckets across the -1..1 range
            index  = (int)((x + 1) / 2 * 16);
            // Only x = 1 reaches 16, so it is clamped into the last bucket; e.g. x = 0 gives (1/2)
            // × 16 = 8.
            if (index > 15) 
            	index = 15;
        }
    }


}
