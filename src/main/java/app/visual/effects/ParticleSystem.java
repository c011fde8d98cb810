package app.visual.effects;

import com.badlogic.gdx.graphics.GL20;
import app.beat.GradientQuad;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

public class ParticleSystem implements Disposable {
    /**
     * Each array holds a {min, max} pair passed to lerp with a random fraction.
     */
    public static final float[] angleSpeedRange = {270.0f, 360.0f};
    public static final float[] spinSpeedRange = {349.06586f, 502.65482f};
    public static final float[] radiusRange = {2.0f, 18.0f};
    public static final float[] amplitudeRange = {0.1f, 0.2f};
    public static final float[] periodRange = {MathUtils.PI, MathUtils.PI2};
    public static final float[] baseHeightRange = {-1.0f, 3.0f};
    public DecalBatch batch;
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
            float radius = lerp(radiusRange[0], radiusRange[1], random.nextFloat());
            float startAngle = lerp(0.0f, 180.0f, random.nextFloat()) * (random.nextBoolean() ? 1 : -1);
            float tilt = lerp(0.0f, 180.0f, random.nextFloat());
            // Dividing by the radius keeps the speed along the orbit within angleSpeedRange's
            // bounds. Example: 360 over radius 18 gives 20 degrees per unit, and radiusRange keeps
            // the radius at least 2.
            float angleSpeed = (lerp(angleSpeedRange[0], angleSpeedRange[1], random.nextFloat()) * (random.nextBoolean() ? 1 : -1)) / radius;
            float spinSpeed = lerp(spinSpeedRange[0], spinSpeedRange[1], random.nextFloat());
            float amplitude = lerp(amplitudeRange[0], amplitudeRange[1], random.nextFloat());
            // periodRange keeps period between π and 2π. Its minimum is above 0, so
            // frequency never divides by zero.
            float period = lerp(periodRange[0], periodRange[1], random.nextFloat());
            float phase = lerp(0.0f, MathUtils.PI2, random.nextFloat());
            float baseHeight = lerp(baseHeightRange[0], baseHeightRange[1], random.nextFloat());
            Vector3 spinAxis = new Vector3(random.nextFloat(), random.nextFloat(), random.nextFloat());
            spinAxis.nor();
            this.particles[i] = new Particle(startAngle, tilt, angleSpeed, spinSpeed, radius, amplitude, period, phase, baseHeight, spinAxis);
        }
    }

    /**
     * Must run before render or dispose, because both use sprites and a batch created only here.
     * The batch takes the particle count.
     */
    public void setup(TextureRegion region, Camera camera, ShaderProgram shader) {
        for (Particle particle : this.particles) {
            particle.createSprite(region);
        }
        this.batch = new DecalBatch(this.particles.length, new ShaderGroupStrategy(camera, shader));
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

        public Particle(float startAngle, float tilt, float angleSpeed, float spinSpeed, float radius, float amplitude, float period, float phase, float baseHeight, Vector3 spinAxis) {
            this.angle = startAngle;
            this.tilt = tilt;
            // Magnitude and sign are stored apart. Construction keeps angleSpeed away from zero, so
            // scale is always 1 or -1.
            this.angleSpeed = Math.abs(angleSpeed);
            this.scale = Math.signum(angleSpeed);
            this.spinSpeed = spinSpeed;
            this.radius = radius;
            this.amplitude = amplitude;
            this.period = period;
            this.phaseOffset = phase;
            this.baseHeight = baseHeight;
            this.spinAxis = spinAxis;
            // Example: period π gives 2.0, and period 2π gives 1.0.
            this.frequency = MathUtils.PI2 / period;
        }

        /**
         * The spin axis's components, scaled by tilt (0–180), turn the quad about x, y and z. A tilt
         * of 0 leaves it unturned.
         */
        public void createSprite(TextureRegion region) {
            this.decal = GradientQuad.create(0.3f, 0.3f, region, GL20.GL_ONE, GL20.GL_ONE);
            this.decal.rotateX(this.spinAxis.x * this.tilt);
            this.decal.rotateY(this.spinAxis.y * this.tilt);
            this.decal.rotateZ(this.spinAxis.z * this.tilt);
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
        for (Particle particle : this.particles) {
            this.batch.add(particle.decal);
        }
        this.batch.flush();
    }
}
