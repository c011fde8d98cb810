package app.visual.effects;

import app.beat.GradientQuad;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public class ParticleSystem implements com.badlogic.gdx.utils.Disposable {
    /**
     * Each array holds a {min, max} pair passed to lerp with a random fraction.
     */
    public static final float[] spinRange = {270.0f, 360.0f};
    public static final float[] speedRange = {349.06586f, 502.65482f};
    public static final float[] durationRange = {2.0f, 18.0f};
    public static final float[] sizeRange = {0.1f, 0.2f};
    public static final float[] angleRange = {3.1415927f, 6.2831855f};
    public static final float[] driftRange = {-1.0f, 3.0f};
    public com.badlogic.gdx.graphics.g3d.decals.DecalBatch batch;
    public Particle[] particles = new Particle[300];

    public static final float lerp(float a, float b, float f) {
        return ((b - a) * f) + a;
    }

    /**
     * Builds 300 particles whose random parameters stay fixed for the life of the system.
     */
    public ParticleSystem() {
        // Randomly generate particles so each will act unique.
        Random random = new Random();
        for (int i = 0; i < this.particles.length; i++) {
            float life = lerp(durationRange[0], durationRange[1], random.nextFloat());
            float startAngle = lerp(0.0f, 180.0f, random.nextFloat()) * (random.nextBoolean() ? 1 : -1);
            float tilt = lerp(0.0f, 180.0f, random.nextFloat());
            // Dividing by life spreads the turn over the particle's lifetime. Example: 360 over
            // life 18 gives 20 per unit, and durationRange keeps life at least 2.
            float spinSpeed = (lerp(spinRange[0], spinRange[1], random.nextFloat()) * (random.nextBoolean() ? 1 : -1)) / life;
            float spin = lerp(speedRange[0], speedRange[1], random.nextFloat());
            float size = lerp(sizeRange[0], sizeRange[1], random.nextFloat());
            // angleRange keeps period between 3.1415927 and 6.2831855. Its minimum is above 0, so
            // angularFrequency never divides by zero.
            float period = lerp(angleRange[0], angleRange[1], random.nextFloat());
            float phase = lerp(0.0f, 6.2831855f, random.nextFloat());
            float drift = lerp(driftRange[0], driftRange[1], random.nextFloat());
            Vector3 color = new Vector3(random.nextFloat(), random.nextFloat(), random.nextFloat());
            color.nor();
            this.particles[i] = new Particle(startAngle, tilt, spinSpeed, spin, life, size, period, phase, drift, color);
        }
    }

    /**
     * Must run before render or dispose, because both use sprites and a batch created only here.
     * The batch takes the particle count.
     */
    public void setup(com.badlogic.gdx.graphics.g2d.TextureRegion transform, com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.glutils.ShaderProgram shader) {
        Particle[] particleArr = this.particles;
        for (Particle sprite : particleArr) {
            sprite.createSprite(transform);
        }
        this.batch = new com.badlogic.gdx.graphics.g3d.decals.DecalBatch(this.particles.length, new RenderContext(camera, shader));
    }

    public static class Particle {
        public static final Vector2 tmpPosition = new Vector2();
        public float frequency;
        public GradientQuad decal;
        public float time;
        public float angle;
        public float tilt;
        public float angleSpeed;
        public float scale;
        public float spinSpeed;
        public float radius;
        public float amplitude;
        public float period;
        public float phaseOffset;
        public float baseHeight;
        public Vector3 spinAxis;

        public Particle(float startAngle, float tilt, float spinSpeed, float spin, float life, float size, float period, float phase, float drift, Vector3 color) {
            this.angle = startAngle;
            this.tilt = tilt;
            // Magnitude and sign are stored apart. Construction keeps spinSpeed away from zero, so
            // scale is always 1 or -1.
            this.angleSpeed = Math.abs(spinSpeed);
            this.scale = Math.signum(spinSpeed);
            this.spinSpeed = spin;
            this.radius = life;
            this.amplitude = size;
            this.period = period;
            this.phaseOffset = phase;
            this.baseHeight = drift;
            this.spinAxis = color;
            // Example: period 3.1415927 gives 2.0, and period 6.2831855 gives 1.0.
            this.frequency = 6.2831855f / period;
        }

        /**
         * The colour vector's components, scaled by tilt (0–180), turn the quad about x, y and z. A tilt
         * of 0 leaves it unturned.
         */
        public void createSprite(com.badlogic.gdx.graphics.g2d.TextureRegion matrix4) {
            this.decal = GradientQuad.create(0.3f, 0.3f, matrix4, 1, 1);
            GradientQuad foil = this.decal;
            foil.rotateX(this.spinAxis.x * this.tilt);
            foil.rotateY(this.spinAxis.y * this.tilt);
            foil.rotateZ(this.spinAxis.z * this.tilt);
        }
    }

    @Override
    public void dispose() {
        this.batch.dispose();
    }

    /**
     * Queues every sprite, then flushes the batch once per frame.
     */
    public void render() {
        Particle[] particleArr = this.particles;
        for (Particle sprite : particleArr) {
            this.batch.add(sprite.decal);
        }
        this.batch.flush();
    }
}
