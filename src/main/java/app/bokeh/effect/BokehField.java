/*
 * Keeps a fixed set of round sprites scattered over a rectangle centred on the origin, and draws
 * them as tinted, premultiplied squares. The constructor places each particle uniformly over the
 * plane and gives it a random heading. Speed and size come from one shared random mix. The caller
 * advances positions, wraps them and sets alpha on each frame, then calls draw. draw picks a
 * shader and blend pair for light or dark backgrounds and writes each particle's alpha into the
 * batch colour. tempVector and tempColor are static scratch objects shared with other code.
 */
package app.bokeh.effect;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.graphics.GL20;

import com.tordevan.audioglow.core.Assets;

import java.util.Random;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class BokehField {

    public class BokehParticle {
        public Vector2 position;
        public Vector2 velocity;
        /**
         * Random angle in radians from the constructor, between 0 and 2π; this class never changes
         * it.
         */
        public float rotation;
        public float size;
        /**
         * Cached so draw can place the square's corner at position minus halfSize, centring it on
         * position.
         */
        public float halfSize;
        /**
         * Stays 0 until the caller sets it; draw reads it to split the tint between two channels.
         */
        public float alpha;

        public BokehParticle(float x, float y, Vector2 velocity, float size, float angleRadians) {
            this.position = new Vector2(x, y);
            this.velocity = new Vector2(velocity);
            this.size = size;
            halfSize = size / 2;
            rotation = angleRadians;
        }
    }

    public BokehParticle[] particles;

    /**
     * The plane spans minX..halfWidth by minY..halfHeight, e.g. 560 by 800 gives x from -280 to
     * 280 and y from -400 to 400.
     */
    public float height, width, halfWidth, halfHeight, minX, minY;

    public BokehField(int pCount, float planeWidth, float planeHeight,
                      float minVelocityPPS, float maxVelocityPPS,
                      float minSize, float maxSize) {
        Random random = new Random();
        height = planeHeight;
        width = planeWidth;
        halfWidth = width / 2;
        minX = -halfWidth;
        halfHeight = height / 2;
        minY = -halfHeight;
        particles = new BokehParticle[pCount];
        for (int i = 0; i < pCount; i++) {
            // One mix drives both speed and size, so they rise together: speeds 15–20 and sizes
            // 90–120 with mix 0.5 give speed 17.5 and size 105.
            float mix = random.nextFloat();
            float x = minX + random.nextFloat() * width;
            float y = minY + random.nextFloat() * height;



            // The speed goes along +x and is then rotated by a random angle; BokehParticle copies
            // the vector, so reusing the shared scratch for the next particle is fine.
            tempVector.x = lerp(minVelocityPPS, maxVelocityPPS, mix);
            tempVector.y = 0;
            tempVector.rotateDeg(random.nextFloat() * 360f);

            particles[i] = new BokehParticle(x, y, tempVector,
                    lerp(minSize, maxSize, mix),
                    random.nextFloat() * MathUtils.PI2);
        }
    }

    public static Vector2 tempVector = new Vector2();
    public static Color tempColor = new Color();

    /**
     * Unclamped, e.g. lerp(0, 0.5, 0.4) = 0.2; progress outside 0..1 extrapolates.
     */
    public static float lerp(float fromValue, float toValue, float progress) {
        return fromValue + (toValue - fromValue) * progress;
    }

    public void draw(SpriteBatch batch, Assets assets, TextureRegion region, Color color,
                     float globalAlpha, boolean whiteBackground) {

        ShaderProgram shader;
        if (whiteBackground) {
            shader = assets.sBokehParticlePremultiplyInverse;
            // Leaves each destination pixel multiplied by one minus the source colour, so sprites
            // darken a light background instead of adding light.
            batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
        } else {
            shader = assets.sBokehParticlePremultiply;
            // Premultiplied-alpha "over" blending: source added as is, destination scaled by one
            // minus source alpha.
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        batch.setShader(shader);
        batch.begin();
        // Set after begin, because the batch binds its shader in begin.
        shader.setUniformf("u_color", color);
        for (BokehParticle particle : particles) {
            // Alpha 0..1 maps blueMix to 0..0.5. With alpha 1 and globalAlpha 0.1 the colour is
            // (0.05, 0, 0, 0.05); with alpha 0 it is (0.1, 0, 0, 0).
            float blueMix = lerp(0.0f, 0.5f, particle.alpha);
            tempColor.set((1-blueMix)*globalAlpha, 0, 0, blueMix * globalAlpha);
            batch.setColor(tempColor);
            batch.draw(region, particle.position.x - particle.halfSize, particle.position.y - particle.halfSize,
                    particle.size, particle.size);
        }
        batch.end();
    }
}
