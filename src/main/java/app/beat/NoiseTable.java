/*
 * Builds a table of pseudo-random floats in [0, 1) from a seed and reads it as looping
 * one-dimensional value noise. The same size and seed always give the same table.
 */
package app.beat;

import java.util.Random;

public final class NoiseTable {
    public final float[] values;

    // Smoothstep interpolation between neighbouring table entries.
    public final float sample(float x, float multiplier) {
        float cursor = ArrayUtils.floatMod(x * multiplier, this.values.length);
        int index = (int)cursor;
        float fractionalOffset = cursor - (float)index;
        float a = this.values[index];
        // The neighbour of the last entry is entry 0, so the table loops.
        float b = this.values[(index + 1) % this.values.length];
        // w = 3f² − 2f³, so a fraction of 0.25 gives 0.15625 and a fraction of 0.5 gives 0.5.
        float w = fractionalOffset * fractionalOffset * (3.0F - 2.0F * fractionalOffset);
        return a + (b - a) * w;
    }

    public NoiseTable(int size, long seed) {
        super();
        Random rng = new Random(seed);
        this.values = new float[size];

        for(int i = 0; i < size; ++i) {
            this.values[i] = rng.nextFloat();
        }

    }
}
