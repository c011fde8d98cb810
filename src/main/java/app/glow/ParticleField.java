package app.glow;

import app.beat.Settings;

import a.c.a.o.t.k;
import a.c.a.p.l;

import com.tordevan.audioglow.core.Assets;

import java.util.Random;

public class ParticleField {

    public float farOriginX;
    public float farOffsetX;
    public float closeOriginX;
    public float closeOffsetX;

    public Particle[] farParticles = new Particle[600];
    public Particle[] closeParticles = new Particle[300];

    public float closeFade = 0;
    public float farFade = 0;

    public ParticleField ()
    {
        Random random = new Random();
        for (int i = 0; i < farParticles.length; i++)
        {
            // y ranges over 0.06..1 of maxHeight. Spin speed is 0.02 ± 0.01, giving 0.01..0.03.
            // Fade speed is 1.5 ± 0.75, giving 0.75..2.25.
            farParticles[i] = new Particle( random.nextFloat(), // x
                    0.06f + random.nextFloat() * 0.94f, // y
                    0f, // z
                    random.nextFloat() * 2 * 3.1415927f, // phase
                    random.nextFloat() * 2 * 3.1415927f, // spin phase
                    0.02f + 0.5f * (random.nextFloat() * 2f - 1f) * 0.02f,  // spin speed
                    1.5f + 0.5f * (random.nextFloat() * 2f - 1f) * 1.5f // fade speed
            );
        }
        for (int i = 0; i < closeParticles.length; i++)
        {
            // Close particles use y 0.09..1 and spin speed 0.005..0.015. Fade speed uses the same
            // range as the far particles.
            closeParticles[i] = new Particle( random.nextFloat(), // x
                    0.09f + random.nextFloat() * 0.90999997f, // y
                    0f, // z
                    random.nextFloat() * 2 * 3.1415927f, // phase
                    random.nextFloat() * 2 * 3.1415927f, //spin phase
                    0.01f + 0.5f * (random.nextFloat() * 2f - 1f) * 0.01f, // spin speed
                    1.5f + 0.5f * (random.nextFloat() * 2f - 1f) * 1.5f // fade speed
            );
        }
    }

    public void drawCloseParticles(k batch, Assets assets, float maxHeight)
    {
        // Settings.closeParticleCount must not exceed 300, the array length, or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i < Settings.closeParticleCount; i++)
        {
            Particle particle = closeParticles[i];
            batch.a(particle.color);
            // The 0.6-unit square is shifted by half its size, 0.3, so it centers on the particle.
            batch.a(assets.particleCloseRegion, particle.position.e * closeOriginX - closeOffsetX - 0.3f, particle.position.f * maxHeight - 0.3f, 0.6f, 0.6f);
            if(Settings.reflection)
            {
                particle.color.a(Settings.reflectionOpacity);
                batch.a(particle.color);
                // The reflection negates y and keeps x, mirroring across y 0.
                batch.a(assets.particleCloseRegion, particle.position.e * closeOriginX - closeOffsetX - 0.3f, -particle.position.f * maxHeight - 0.3f, 0.6f, 0.6f);
            }
        }
    }

    public void drawFarParticles(k batch, Assets assets, float maxHeight)
    {
        // Settings.farParticleCount must not exceed 600, or this throws
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i < Settings.farParticleCount; i++)
        {
            Particle particle = farParticles[i];
            batch.a(particle.color);
            batch.a(assets.particleFarRegion, particle.position.e * farOriginX - farOffsetX - 0.09f, particle.position.f * maxHeight - 0.09f, 0.18f, 0.18f);
            if(Settings.reflection)
            {
                particle.color.a(Settings.reflectionOpacity);
                batch.a(particle.color);
                batch.a(assets.particleFarRegion, particle.position.e * farOriginX - farOffsetX - 0.09f, - particle.position.f * maxHeight - 0.09f, 0.18f, 0.18f);
            }
        }
    }

    public class Particle {
        public l position = new l();
        public a.c.a.o.b color = new a.c.a.o.b();
        public float spawnY;
        public float phase;
        public float spin;
        public float size;
        public float fadeSpeed;

        public Particle (float x, float y, float z, float phase, float spinPhase, float spinSpeed, float fadeSpeed) {
            position.e = x;
            position.f = y;
            position.g = z;
            // spawnY keeps the starting y, separate from position.
            spawnY = y;
            this.phase = phase;
            this.spin = spinPhase;
            // The spinSpeed argument is stored in size, and spinPhase is stored in spin.
            this.size = spinSpeed;
            this.fadeSpeed = fadeSpeed;
        }

    }
}
