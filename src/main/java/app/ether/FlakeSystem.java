package app.ether;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Falling snow flakes.
 */
public final class FlakeSystem {
    /**
     * Constructs a new Flakes instance and advances it by 61 steps of 1/60 second.
     *
     * @param maxFlakes the maximum number of flakes
     */
    public FlakeSystem(int maxFlakes) {

        this.maxFlakes = maxFlakes;
        this.progresses = new float[this.maxFlakes];
        this.alphas = new float[this.maxFlakes];
        this.flakes = new Array<Flake>(true, this.maxFlakes);
        // Running from 0 to 60 inclusive makes 61 steps, about one second, so flakes are already
        // spread out after construction.
        for (int n = 0; n <= 60; n++)
            update(1 / 60f);
    }

    public float spawnTimer;
    public final Array<Flake> flakes;
    public final FlakePool flakePool = new FlakePool();

    public static final class Flake {
        public float progress;
        public float speed;
        public float alpha;
    }

    public final float[] progresses;
    public final float[] alphas;
    public final int maxFlakes;

    /** @param delta in seconds */
    public final void update (float delta) {

        spawnTimer -= delta;
        // Add new flake.
        while (spawnTimer <= 0 && flakes.size < maxFlakes) {
            // While the cap is reached the timer keeps falling, so freed slots are refilled in a
            // burst.
            Flake flake = flakePool.obtain();
            flake.alpha = MathUtils.lerp(0.15f, 0.5f, MathUtils.random());
            flake.speed = MathUtils.lerp(0.4f, 0.8f, MathUtils.random());
            // Starting below zero delays the flake reaching 0 by alpha / speed seconds, e.g. 0.3 /
            // 0.6 = 0.5.
            flake.progress = -flake.alpha;
            flakes.add(flake);

            // Set the timer for the next.
            spawnTimer += 0.55F;
        }

        // Update progresses
        Array.ArrayIterator<Flake> iterator = flakes.iterator();
        for (Flake it : iterator) {
            it.progress += it.speed * delta;
            if (it.progress > 1) {
                iterator.remove();
                flakePool.free(it);
            }
        }

        // Copy the flakes into the arrays; unused slots get placeholder values.
        for (int i = 0; i < maxFlakes; i++) {
            if (flakes.size > i) {
                progresses[i] = flakes.get(i).progress;
                alphas[i] = flakes.get(i).alpha;
            }
            else {
                // 1.1 is past the end value of 1, the same as a flake already removed.
                progresses[i] = 1.1F;
                alphas[i] = 0.1f;
            }
        }
    }
}
