/*
 * Builds a row of gradient quads from one texture region: 16 segments with an end quad on each
 * side, all at y -1. Every quad is blended with GL_ONE and GL_ONE_MINUS_SRC_ALPHA, which suits
 * premultiplied-alpha colours.
 */
package app.glow;

import com.badlogic.gdx.graphics.GL20;
import app.beat.GradientQuad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GlowBarGroup {
    public GradientQuad[] endcaps = new GradientQuad[2];
    public GradientQuad[] segments = new GradientQuad[16];

    public Color startColor = new Color();
    public Color endColor = new Color();

    public GlowBarGroup(TextureRegion region){
        for (int i = 0; i < endcaps.length; i++){
            endcaps[i] = GradientQuad.create(1f, 3f, region, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        for (int i = 0; i < segments.length; i++){
            segments[i] = GradientQuad.create(1f, 3f, region, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Ends sit at ±8.5 and segments at -7.5 + i, so the 16 unit-spaced segments fill -7.5 to 7.5
        // between them.
        endcaps[0].setPosition(-8.5f, -1f, 0);

        endcaps[1].setPosition(8.5f, -1f, 0);
        // Turning the right end 180 degrees makes it face the opposite way to the left one.
        endcaps[1].rotateZ(180);

        for (int i = 0; i < segments.length; i++){
            segments[i].setPosition(-7.5f + i, -1f, 0 );
        }
    }
}
