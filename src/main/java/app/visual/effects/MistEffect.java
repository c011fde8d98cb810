/*
 * Holds the drawing setup for a set of specks: a SpriteBatch built on the given shader, a camera,
 * a random source, and a pooled list of Speck objects that each keep a position, rotation and
 * atlas region. Specks come from speckPool, which builds new ones through SpeckPool.newObject when
 * it is empty and clears their region when they are returned. dispose releases only the batch, so
 * the shader passed in stays with the caller.
 */
package app.visual.effects;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Pool;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

public class MistEffect implements Disposable {
    /**
     * SPECK_COUNT_RANGE[1] sets both the particle array size and the wrapper built in the constructor.
     */
    public static final int[] SPECK_COUNT_RANGE = {5, 10};
    public SpriteBatch batch;
    public float timer = 0.0f;
    public Random random = new Random();
    public OrthographicCamera camera = new OrthographicCamera();
    /**
     * Ordered array presized to the largest speck count.
     */
    public Array<Speck> specks = new Array<>(true, SPECK_COUNT_RANGE[1]);
    public Pool<Speck> speckPool = new SpeckPool();

    public static class SpeckPool extends Pool<Speck> {
        @Override
        public Speck newObject() {
            return new Speck();
        }
    }

    public MistEffect(ShaderProgram shader) {
        this.batch = new SpriteBatch(SPECK_COUNT_RANGE[1], shader);
        this.batch.enableBlending();
        // The source colour is added without scaling by its alpha, and the destination is scaled
        // by one minus source alpha.
        this.batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Every sprite drawn is tinted dark grey at 0.3 alpha unless the batch colour is changed
        // later.
        this.batch.setColor(0.2f, 0.2f, 0.2f, 0.3f);
    }

    /**
     * Example: lerp(5, 10, 0.5) gives 7.5; an f outside 0 to 1 extrapolates past the ends.
     */
    public static final float lerp(float a, float b, float f) {
        return ((b - a) * f) + a;
    }

    public static class Speck implements Pool.Poolable {
        public Vector2 position = new Vector2();
        public TextureAtlas.AtlasRegion region;
        public float rotation;

        /**
         * Pool reset clears only region. position and rotation keep their previous values.
         */
        @Override
        public void reset() {
            region = null;
        }
    }

    @Override
    public void dispose() {
        this.batch.dispose();
    }
}
