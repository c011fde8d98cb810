package app.visual.effects;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Pool;

import java.util.Random;

public class MistEffect implements com.badlogic.gdx.utils.Disposable {
    /**
     * SPECK_COUNT_RANGE[1] sets both the particle array size and the wrapper built in the constructor.
     */
    public static final int[] SPECK_COUNT_RANGE = {5, 10};
    public SpriteBatch batch;
    public float timer = 0.0f;
    public Random random = new Random();
    public OrthographicCamera camera = new OrthographicCamera();
    public com.badlogic.gdx.utils.Array<Speck> specks = new com.badlogic.gdx.utils.Array<>(true, SPECK_COUNT_RANGE[1]);
    public Pool<Speck> speckPool = new ParticlePool();

    public static class ParticlePool extends Pool<Speck> {
        @Override
        public Speck newObject() {
            return new Speck();
        }
    }

    public MistEffect(ShaderProgram shader) {
        this.batch = new SpriteBatch(SPECK_COUNT_RANGE[1], shader);
        this.batch.enableBlending();
        this.batch.setBlendFunction(1, 771);
        this.batch.setColor(0.2f, 0.2f, 0.2f, 0.3f);
    }

    /**
     * f 0 gives a and f 1 gives b. Values outside 0–1 extrapolate.
     */
    public static final float lerp(float a, float b, float f) {
        return ((b - a) * f) + a;
    }

    public static class Speck implements Pool.Poolable {
        public com.badlogic.gdx.math.Vector2 position = new com.badlogic.gdx.math.Vector2();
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
