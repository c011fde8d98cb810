/*
 * Keeps a pool of FlameRing objects built with the wind-stream texture and the shared tween
 * manager, lists of active and free rings, and a BlendGroupStrategy built from the given camera
 * and shader. The constructor stores tweens and assets before filling the pool, because creating a
 * ring reads both.
 */
package app.effects.flame;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Pool;
import app.tween.TweenManager;

import com.tordevan.audioglow.core.Assets;

import java.util.ArrayList;
import java.util.Random;
import com.badlogic.gdx.graphics.Camera;

public class FlameEffectManager {

    public static final Random RANDOM = new Random();

    public SegmentPool segmentPool = new SegmentPool();

    public ArrayList<FlameRing> activeRings = new ArrayList<>();
    public ArrayList<FlameRing> freeRings = new ArrayList<>();
    public TweenManager tweens;
    public BlendGroupStrategy strategy;

    public Assets assets;

    /**
     * A raw Pool, so obtain returns Object and callers must cast the result to FlameRing.
     */
    public class SegmentPool extends Pool {
        @Override
        public Object newObject() {
            // Reads the outer assets and tweens, so both must be set before the pool is first
            // used.
            return new FlameRing(assets.au_trWindStream, tweens);
        }
    }

    public FlameEffectManager(Camera camera, Assets assets, TweenManager tweens, ShaderProgram shader) {
        this.tweens = tweens;
        this.strategy = new BlendGroupStrategy(camera, shader);
        this.assets = assets;

        // pre-fill the pool
        for (int i = 0; i <= 5; i++) {
            // libGDX Pool.free calls reset on Poolable objects, so each free here also runs
            // FlameRing.reset.
            segmentPool.free(segmentPool.obtain());
        }

    }


}
