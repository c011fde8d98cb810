/*
 * Keeps a fixed pool of particles created up front and animates and draws the active ones. update
 * ages each active particle, fades it after its lifetime, speeds it up, moves it along its
 * rotation plus a sine sway and pulses its size, retiring it once alpha reaches zero. draw opens
 * and closes the SpriteBatch itself and picks a shader and blend pair by mode and background. Rope
 * activates particles by writing their fields and walking currentIndex through the array.
 */
package app.bokeh.effect;

import com.badlogic.gdx.graphics.GL20;
import com.tordevan.audioglow.core.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

public class ParticleEmitter {
    public Particle[] particles;
    public int currentIndex;
    public int previousIndex;
    public float particleSize;
    public float halfSize;
    public float swayAmount;
    public float gravity;

    public ParticleEmitter(int maxParticles, float particleSize, float swayAmount, float gravity) {
        particles = new Particle[maxParticles];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }

        // Starts one before slot 0, so the first increment by Rope lands on index 0.
        currentIndex = -1;

        this.particleSize = particleSize;
        this.halfSize = particleSize / 2;
        this.swayAmount = swayAmount;
        this.gravity = gravity;
    }

    public void update(float delta) {
        for (Particle particle : particles) {
            particle.dirty = false;
        }
        for (Particle particle : particles) {
            if (!particle.active || particle.dirty) continue;

            particle.age += delta;

            if (particle.age >= particle.duration) {
                // Fades at 2.5 per unit of delta, so a particle at alpha 1 vanishes 0.4 after its
                // duration.
                particle.alpha -= 2.5f * delta;
            }

            // Sideways sway added to the travel angle
            float sway =
                    MathUtils.sin(particle.swayPhase + particle.age * particle.frequency) * swayAmount;
            // scale is the speed and grows with its square. Example: scale 100, gravity 0.001 and
            // delta 0.016 add 0.16.
            particle.scale += gravity * particle.scale * particle.scale * delta;
            Particle.tmpVector.set(Vector3.X);
            Particle.tmpVector.scl(particle.scale);
            // The unit X vector, scaled to the speed, is turned by rotation plus sway in degrees,
            // so rotation 90 moves the particle along +y.
            Particle.tmpVector.rotateRad(Vector3.Z, (particle.rotation + sway) * MathUtils.degreesToRadians);
            particle.x += Particle.tmpVector.x * delta;
            particle.y += Particle.tmpVector.y * delta;

            // The pulse term lies in [0, 0.7], so with the 0.3 added below, size stays in [0.3,
            // 1].
            particle.size =
                    Math.max(0f, (0.7f * (1 + MathUtils.sin(particle.pulsePhase + 6 * particle.age))) / 2);
            particle.size += 0.3f;

            if (particle.alpha <= 0) particle.active = false;
        }
    }

    public void draw(SpriteBatch spriteBatch, Assets assets, TextureRegion texture, Color color,
                     boolean forBokeh, float alpha, boolean whiteBackground) {
        // whiteBackground selects the inverse program and the GL_ZERO / GL_ONE_MINUS_SRC_COLOR blend
        // instead of GL_ONE / GL_ONE_MINUS_SRC_ALPHA.
        if (forBokeh) {
            ShaderProgram program;
            if (whiteBackground) {
                program = assets.sBokehParticlePremultiplyInverse;
                spriteBatch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
            } else {
                program = assets.sBokehParticlePremultiply;
                spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
            spriteBatch.setShader(program);
            spriteBatch.begin();
            // Set after begin, which binds the program, so the uniform reaches the bound shader;
            // in this branch the colour argument is used only through this uniform.
            program.setUniformf("u_color", color);

            for (Particle particle : particles) {
                if (!particle.active) continue;
                float x = particle.x;
                float y = particle.y;

                float centricity = 0 + 0.4f * particle.size;
                float particleAlpha = particle.alpha * alpha;

                // Packs two weights into the tint: red carries 1 - centricity and alpha carries
                // centricity, both times the combined alpha. Example: size 1 and full alpha give
                // red 0.6 and alpha 0.4.
                Particle.tmpColor.set((1 - centricity) * particleAlpha, 0, 0, centricity * particleAlpha);
                spriteBatch.setColor(Particle.tmpColor);
                spriteBatch.draw(texture, x - halfSize, y - halfSize, particleSize, particleSize);
            }
        } else {

            if (whiteBackground) {
                spriteBatch.setShader(assets.sGlowPremultiplyInverse);
                spriteBatch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
            } else {
                spriteBatch.setShader(assets.sGlowPremultiply);
                spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
            spriteBatch.begin();

            for (Particle particle : particles) {
                if (!particle.active) continue;
                float x = particle.x;
                float y = particle.y;

                // Opacity falls with the square of size. Example: alpha 1 and size 0.5 give 0.25.
                float glowAlpha = particle.alpha * particle.size;
                Particle.tmpColor.set(color.r, color.g, color.b, glowAlpha * particle.size);
                spriteBatch.setColor(Particle.tmpColor);
                spriteBatch.draw(texture, x - halfSize, y - halfSize, particleSize, particleSize);
            }
        }

        // The shader and blend pair stay set on the batch after end, and the caller must not have
        // begun the batch.
        spriteBatch.end();
    }
}
