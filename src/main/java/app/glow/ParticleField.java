/*
 * Keeps two fixed pools of randomly placed particles, 600 far and 300 close, stored in normalised
 * 0 to 1 coordinates. The draw methods map x across a field width centred on zero and y up to
 * maxHeight, drawing only as many particles as Settings asks for. When reflection brightness is
 * above 0, each particle also gets a mirrored copy below zero.
 */
package app.glow;

import com.badlogic.gdx.math.MathUtils;
import app.beat.Settings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import com.tordevan.audioglow.core.Assets;

import java.util.Random;

public class ParticleField {

    /**
     * The widths are not set in this class. While they stay 0, every particle's x maps to 0 before
     * the size offset.
     */
    public float backgroundFieldWidth;
    public float backgroundHalfWidth;
    public float glowFieldWidth;
    public float glowHalfWidth;

    public Particle[] backgroundParticles = new Particle[600];
    public Particle[] glowParticles = new Particle[300];

    public float glowTime = 0;
    public float backgroundTime = 0;

    public ParticleField ()
    {
        // The generator is unseeded, so each ParticleField gets its own layout.
        Random random = new Random();
        for (int i = 0; i < backgroundParticles.length; i++)
        {
            // y ranges over 0.06..1 of maxHeight. Speed is 0.02 ± 0.01, giving 0.01..0.03. Pulse
            // rate is 1.5 ± 0.75, giving 0.75..2.25.
            backgroundParticles[i] = new Particle( random.nextFloat(), // x
                    0.06f + random.nextFloat() * 0.94f, // y
                    0f, // z
                    random.nextFloat() * MathUtils.PI2, // pulse phase
                    random.nextFloat() * MathUtils.PI2, // sway phase
                    0.02f + 0.5f * (random.nextFloat() * 2f - 1f) * 0.02f,  // speed
                    1.5f + 0.5f * (random.nextFloat() * 2f - 1f) * 1.5f // pulse rate
            );
        }
        for (int i = 0; i < glowParticles.length; i++)
        {
            // Close particles use y 0.09..1 and speed 0.005..0.015. Pulse rate uses the same range
            // as the far particles.
            glowParticles[i] = new Particle( random.nextFloat(), // x
                    0.09f + random.nextFloat() * 0.90999997f, // y
                    0f, // z
                    random.nextFloat() * MathUtils.PI2, // pulse phase
                    random.nextFloat() * MathUtils.PI2, // sway phase
                    0.01f + 0.5f * (random.nextFloat() * 2f - 1f) * 0.01f, // speed
                    1.5f + 0.5f * (random.nextFloat() * 2f - 1f) * 1.5f // pulse rate
            );
        }
    }

    public void drawGlow(SpriteBatch batch, Assets assets, float maxHeight)
    {
        // Settings.eqParticles must not exceed 300, the array length, or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i < Settings.eqParticles; i++)
        {
            Particle particle = glowParticles[i];
            batch.setColor(particle.color);
            // Subtracting 0.3 centres the 0.6-unit quad. For example, x 0.5 with width 20 and half
            // width 10 maps to 0.5 * 20 - 10 = 0.
            batch.draw(assets.particleCloseRegion, particle.position.x * glowFieldWidth - glowHalfWidth - 0.3f, particle.position.y * maxHeight - 0.3f, 0.6f, 0.6f);
            if(Settings.eqReflectionBrightness > 0)
            {
                // mul changes the particle's stored colour in place, so the scaled colour remains
                // after this call.
                particle.color.mul(Settings.eqReflectionBrightness);
                batch.setColor(particle.color);
                // Negating y places the copy the same distance below zero.
                batch.draw(assets.particleCloseRegion, particle.position.x * glowFieldWidth - glowHalfWidth - 0.3f, -particle.position.y * maxHeight - 0.3f, 0.6f, 0.6f);
            }
        }
    }

    public void drawBackground(SpriteBatch batch, Assets assets, float maxHeight)
    {
        // Settings.eqParticleLimit must not exceed 600, or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i < Settings.eqParticleLimit; i++)
        {
            Particle particle = backgroundParticles[i];
            batch.setColor(particle.color);
            // Far particles use a 0.18-unit quad, centred by the 0.09 offset.
            batch.draw(assets.particleFarRegion, particle.position.x * backgroundFieldWidth - backgroundHalfWidth - 0.09f, particle.position.y * maxHeight - 0.09f, 0.18f, 0.18f);
            if(Settings.eqReflectionBrightness > 0)
            {
                particle.color.mul(Settings.eqReflectionBrightness);
                batch.setColor(particle.color);
                batch.draw(assets.particleFarRegion, particle.position.x * backgroundFieldWidth - backgroundHalfWidth - 0.09f, - particle.position.y * maxHeight - 0.09f, 0.18f, 0.18f);
            }
        }
    }

    /**
     * This is a non-static inner class, so each Particle keeps a reference to its ParticleField.
     */
    public class Particle {
        /**
         * position holds normalised coordinates, not world units; the draw methods scale them.
         */
        public Vector3 position = new Vector3();
        public Color color = new Color();
        public float baseY;
        public float pulsePhase;
        public float swayPhase;
        public float speed;
        public float pulseRate;

        public Particle (float x, float y, float z, float pulsePhase, float swayPhase, float speed, float pulseRate) {
            position.x = x;
            position.y = y;
            position.z = z;
            // baseY keeps the starting y, separate from position.
            baseY = y;
            this.pulsePhase = pulsePhase;
            this.swayPhase = swayPhase;
            // The speed moves the particle along x.
            this.speed = speed;
            this.pulseRate = pulseRate;
        }

    }
}
