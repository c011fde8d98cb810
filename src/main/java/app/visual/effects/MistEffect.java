package app.visual.effects;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Pool;

import java.util.Random;

public class MistEffect implements com.badlogic.gdx.utils.Disposable {
    /**
     * SIZES[1] sets both the particle array size and the wrapper built in the constructor.
     */
    public static final int[] SIZES = {5, 10};
    public SpriteBatch shader;
    public float time = 0.0f;
    public Random random = new Random();
    public OrthographicCamera modelBatch = new OrthographicCamera();
    public com.badlogic.gdx.utils.Array<MistParticle> particles = new com.badlogic.gdx.utils.Array<>(true, SIZES[1]);
    public Pool<MistParticle> particlePool = new ParticlePool();

    public static class ParticlePool extends Pool<MistParticle> {
        @Override
        public MistParticle newObject() {
            return new MistParticle();
        }
    }

    public MistEffect(ShaderProgram shader) {
        this.shader = new SpriteBatch(SIZES[1], shader);
        this.shader.enableBlending();
        this.shader.setBlendFunction(1, 771);
        this.shader.setColor(0.2f, 0.2f, 0.2f, 0.3f);
    }

    /**
     * f 0 gives a and f 1 gives b. Values outside 0–1 extrapolate.
     */
    public static final float lerp(float a, float b, float f) {
        return ((b - a) * f) + a;
    }

    public static class MistParticle implements Pool.Poolable {
        public com.badlogic.gdx.math.Vector2 position = new com.badlogic.gdx.math.Vector2();
        public TextureAtlas.AtlasRegion region;
        public float alpha;

        /**
         * Pool reset clears only region. position and alpha keep their previous values.
         */
        @Override
        public void reset() {
            region = null;
        }
    }

    @Override
    public void dispose() {
        this.shader.dispose();
    }
}
