/*
 * Holds the state of one pooled particle, which ParticleEmitter moves, fades and draws and Rope
 * respawns. The constructor randomizes phases, lifetime and sway frequency from the shared static
 * Random, and the static Color and Vector3 are scratch objects shared by every caller.
 */
package app.bokeh.effect;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public class Particle {

    public float x;
    public float y;
    public float size;
    public float alpha;
    public float scale;
    public float rotation;
    public float duration;
    public float age;
    public float swayPhase;
    public float pulsePhase;
    public float frequency = 6f;
    public boolean active = false;
    public boolean dirty = false;

    public Particle() {
        active = false;
        pulsePhase = random.nextFloat() * MathUtils.PI2;
        swayPhase = random.nextFloat() * MathUtils.PI2;
        // duration lies in [0.8, 1.4) and frequency in [6, 8).
        duration = random.nextFloat() * 0.6f + 0.8f;
        frequency = random.nextFloat() * 2 + 6;
    }

    public static Random random = new Random();
    public static Color tmpColor = new Color();
    public static Vector3 tmpVector = new Vector3();
}
