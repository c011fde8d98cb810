/*
 * Draws a strip of 32 gradient quads through a decal batch, with 33 vertical offsets so each pair
 * of neighbouring quads shares an edge height. draw submits every segment and flushes, then drops
 * each quad's top corners by its offsets, recolours it with topColor and bottomColor, and submits
 * and flushes again. batch and every entry of segments must be set before draw is called.
 */
package app.effects.flame;

import com.badlogic.gdx.graphics.Color;
import app.beat.GradientQuad;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;

public class ChainEffect {

    public static final float[] STEPS = new float[33];
    static {
        for (int i = 0; i < STEPS.length; i++) {
            // Fractions i/33, so STEPS runs from 0 up to 32/33 and never reaches 1; e.g. STEPS[16]
            // = 16/33 ≈ 0.485.
            STEPS[i] = i / (float)STEPS.length;
        }
    }

    public float[] halfWeights = new float[9];
    public float[] offsets = new float[33];
    public GradientQuad[] segments = new GradientQuad[32];
    public DecalBatch batch;

    public Color bottomColor = new Color();
    public Color topColor = new Color();

    /**
     * Every segment is submitted and flush() called once before the corners are rewritten, then all
     * are submitted again.
     */
    public void draw(){
        for (GradientQuad segment : segments) {
            batch.add(segment);
        }
        batch.flush();

        for (int i = 0; i < segments.length; i++) {
            GradientQuad quad = segments[i];
            quad.topLeft.y =  -offsets[i];
            quad.resetVertices();
            // Quad i's right edge reads offsets[i + 1], the same value quad i + 1's left edge
            // reads, which is why offsets has one more entry than segments.
            quad.topRight.y =  -offsets[i + 1];
            quad.resetVertices();
            quad.setCornerColors(topColor, topColor, bottomColor, bottomColor);
            batch.add(quad);
        }
        batch.flush();
    }

    public ChainEffect() {
        for (int i = 0; i < halfWeights.length; i++) {
            halfWeights[i] = 0.5f;
        }
    }
}
