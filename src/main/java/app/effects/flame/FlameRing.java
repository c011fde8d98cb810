/*
 * A poolable wavy ribbon: 31 sample points along a sine curve joined by 30 gradient quads, plus a
 * heat value that a tween drives from 0 to 2. The constructor gives the points weights that taper
 * at both ends and makes additively blended quads. spawn places the points on the curve, reshapes
 * and recolours each quad between neighbouring points, and starts the heat tween after a delay.
 * reset kills this ring's heat tweens when it is freed back to its pool.
 */
package app.effects.flame;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;
import app.interpolation.FloatValue;
import app.interpolation.Interpolation;
import app.tween.Tween;
import app.tween.TweenManager;
import app.tween.Tweens;
import app.beat.GradientQuad;
import com.badlogic.gdx.math.MathUtils;

public class FlameRing implements Pool.Poolable {

    public static class Segment{
        public float t;
        public float x;
        public float upper;
        public float lower;
        public float peakAlpha;
        public float alpha;
        public float weight;

        public Segment(float t, float weight) {
            this.t = t;
            this.weight = weight;
        }
    }

    public Segment[] segments = new Segment[31];
    /**
     * One quad per gap between neighbouring points, hence one fewer than segments.
     */
    public GradientQuad[] rings = new GradientQuad[segments.length - 1];
    public float rotation;

    public FloatValue heat = new FloatValue();

    public TweenManager tweens;


    public void spawn(TextureRegion region, float width, float frequency, float amplitude, float value, float thickness, float delay, Color topColor, float rotation, float peakAlpha, float centerHeight) {
        this.rotation = rotation;
        float halfThickness = thickness / 2;

        // sine wave along the width, offset by the phase value
        for (Segment segment : segments){
            float x = (segment.t - 0.5f) * width;
            // x runs from -width/2 to width/2 as t goes 0..1, frequency is the wavelength in x
            // units and value shifts the phase; e.g. width 2, frequency 1, value 0, t 0.75 gives x
            // 0.5 and sin(π) = 0, so y = centerHeight.
            float y = centerHeight + MathUtils.sin(MathUtils.PI2 / frequency * x + value) * amplitude;
            segment.x = x;
            // upper and lower sit half the thickness above and below the curve.
            segment.upper = y + halfThickness;
            segment.lower = y - halfThickness;
            segment.peakAlpha = peakAlpha;
        }

        for (int i = 0; i < rings.length; i++) {
            GradientQuad ring = rings[i];
            ring.setTextureRegion(region);
            Segment segment1 = segments[i];
            Segment segment2 = segments[i + 1];

            // Two upper points then two lower, taken from points i and i + 1, so neighbouring
            // quads share an edge.
            ring.setCorners(segment1.x, segment1.upper,
                    segment2.x, segment2.upper,
                    segment1.x, segment1.lower,
                    segment2.x, segment2.lower);
            ring.setColor(topColor);

            if (ring.getTextureRegion() != region) {
                ring.setTextureRegion(region);
            }
        }

        heat.value = 0;
        // Heat climbs from 0 to 2 over 2 seconds with hermite easing once delay has passed.
        Tween tween = Tweens.valueTween(heat, 2, 2, Interpolation.hermite());
        tween.delay = delay;
        tween.autoRemove = false;
        tweens.add(tween);
    }

    public FlameRing(TextureRegion region, TweenManager tweens) {
        super();

        for (int i = 0; i < segments.length; i++) {
            // t = i / 30, so the first point is at 0 and the last exactly at 1.
            float t =  i / (segments.length - 1f);
            float weight;
            // Weight ramps 0 to 1 over the first fifth and 1 to 0 over the last; e.g. t = 0.1
            // gives 0.5 and t = 0.5 gives 1.
            if (t < 0.2f) weight = t / 0.2f;
            else if (t > 0.8f) weight = (1 - t) / 0.2f;
            else weight = 1f;

            segments[i] = new Segment(t, weight);
        }

        for (int i = 0; i < rings.length; i++) {
            // Additive blending with GL_ONE, GL_ONE; spawn later sets each quad's corners
            // explicitly.
            rings[i] = GradientQuad.create(1, 1, region, GL20.GL_ONE, GL20.GL_ONE);
        }

        this.tweens = tweens;
    }

    @Override
    public void reset() {
        // Kills the tweens that the manager holds for this ring.
        tweens.killTarget(heat);
    }


}
