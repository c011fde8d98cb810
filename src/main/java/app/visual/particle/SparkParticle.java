/*
 * A pooled particle that rises, rotates and sways sideways while fading in and out over its
 * lifetime. reset, which the constructor also runs, randomises the speeds, phase, size, mirroring
 * and scale; update advances position, rotation and alpha by delta and reports when the lifetime
 * is used up. baseX, y and lifetime are left to whoever uses the particle, since reset does not
 * set them.
 */
package app.visual.particle;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;

public final class SparkParticle implements Pool.Poolable {
    public float baseX;
    public float rotationSpeed;
    public float riseSpeed;
    public float phaseOffset;
    public boolean flipped;
    public float lifetime = 1.0f;
    public float elapsed;
    public float rotation;
    public float xPosition;
    public float alpha;
    public float size;
    public float y;
    public float scaleX = 1;
    public float scaleY = 1;
    public float width = 100.0f;

    /**
     * Re-randomises a particle for reuse and runs from the constructor too. y, baseX and
     * xPosition carry over, and lifetime stays as it was.
     */
    @Override
    public void reset() {
        this.elapsed = 0.0f;
        this.rotation = MathUtils.random() * 360.0f;
        float speedFactor = MathUtils.randomSign();
        // Rotation speed is 5.625 to 8.4 per unit of delta in either direction; rise speed below
        // is 40 to 68.
        this.rotationSpeed = MathUtils.lerp(5.625f, 8.4f, MathUtils.random()) * speedFactor;
        this.riseSpeed = MathUtils.lerp(40.0f, 68.0f, MathUtils.random());
        this.phaseOffset = MathUtils.random() * 360.0f;
        this.alpha = 0.0f;
        float sizeFactor = MathUtils.randomSign();
        // Example: random 0.5 with sign -1 gives -22.5; the full range is -45 to 45.
        this.size = MathUtils.random() * sizeFactor * 0.45f * 100.0f;
        this.flipped = MathUtils.random.nextBoolean();
        // width takes its sign from flipped.
        this.width = this.flipped ? -100.0f : 100.0f;
        this.scaleX = MathUtils.lerp(0.7f, 1.0f, MathUtils.random());
        this.scaleY = MathUtils.lerp(0.7f, 1.0f, MathUtils.random());
    }

    public SparkParticle() {
        this.reset();
    }

    public boolean update(float delta) {
        this.elapsed += delta;
        this.y += this.riseSpeed * delta;
        this.rotation += this.rotationSpeed * delta;
        // Sways up to 10 either side of baseX, and cos takes 30·elapsed plus phaseOffset as
        // radians.
        this.xPosition = this.baseX + (MathUtils.cos((30.0f * this.elapsed) + this.phaseOffset) * 10.0f);
        if (this.flipped) {
            // Flipped particles shift right by 100, the size of the negative width that reset
            // gives them.
            this.xPosition = this.xPosition + 100.0f;
        }
        float t = this.elapsed / this.lifetime;
        // Fades in over the first 10% of life and out over the last 25%. Example: t 0.05 gives
        // smoother(0.5) = 0.5, so alpha is 0.3, and t 0.5 gives alpha 0.6.
        float intensity = t >= 1.0f ? 0.0f : t < 0.1f ? Interpolation.smoother.apply(t / 0.1f) : t > 0.75f ? Interpolation.smoother.apply((1.0f - t) / 0.25f) : 1.0f;
        this.alpha = intensity * 0.6f;
        return t >= 1.0f;
    }
}
