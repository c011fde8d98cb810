/*
 * Produces a beat without audio input. update counts down two timers: one rerolls the 16 band
 * levels every 1/15 second, and the other steps a four-step beat index every 0.5 seconds. evaluate
 * and getStrobe give a random strength between 0.65 and 1 only in the frame after that countdown
 * drops below zero, and only if the chosen pattern beats on the step that just ended. getLevel
 * mixes a sine pulse with noise over time, which wraps every 384 seconds.
 */
package app.beat;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

public final class RandomBeatEffect implements BeatEffect {
    /**
     * WEIGHTS[i] centres band i's random level in update.
     */
    public static final float[] WEIGHTS;

    public float beatTimer;
    public int beatIndex;

    public boolean active;

    public float nextBeat;

    public float time;

    static {
        WEIGHTS = new float[]{0.5f, 0.5f, 0.67f, 0.7f, 0.67f, 0.6f, 0.5f, 0.5f, 0.5f, 0.4f, 0.3f, 0.3f, 0.4f, 0.5f, 0.4f, 0.5f};
    }

    public final Random random = new Random();

    public final float[] levels = new float[16];

    /**
     * Pattern 0 drives getStrobe; patterns 1 to 4 cover the frequency ranges in evaluate, from low
     * to high.
     */
    public final BeatPattern[] patterns = new BeatPattern[5];

    public final NoiseTable noise = new NoiseTable(256, 0L);

    public RandomBeatEffect() {
        patterns[0] = new BeatPattern(true, true, true, true);
        patterns[1] = new BeatPattern(true, true, true, true);
        patterns[2] = new BeatPattern(true, false, true, false);
        patterns[3] = new BeatPattern(false, true, false, true);
        patterns[4] = new BeatPattern(false, false, true, false);
    }

    @Override
    public boolean fill(float[] output) {
        // Equal lengths are copied directly. Otherwise levels are resampled onto output with
        // linear interpolation and zero offset.
        if (output.length == this.levels.length) {
            System.arraycopy(this.levels, 0, output, 0, this.levels.length);
        } else {
            ArrayUtils.mapOnto(this.levels, output, Interpolation.linear, 0.0f);
        }
        return true;
    }

    @Override
    public float getLevel() {
        // The sine has a period of 0.5 seconds, the same as the beat step, and the sixth power
        // narrows each pulse toward its peak.
        float slowPhase = MathUtils.sin(this.time * 12.566371F) * 0.5F + 0.5F;
        float slowPower = (float) Math.pow(slowPhase, 6.0F);
        float noise = this.noise.sample(this.time, 4.0F);
        float totalWeight = 1.0F;

        // two more octaves, each at double frequency and half weight
        float scale = 0.5F;
        for (int i = 2; i <= 3; ++i) {
            noise += this.noise.sample(this.time, 4.0F / scale) * scale;
            totalWeight += scale;
            scale /= 2.0F;
        }

        // Octave weights 1, 0.5 and 0.25 sum to 1.75, so dividing keeps the mix on the scale of a
        // single sample.
        noise /= totalWeight;
        return (slowPower + noise * 0.4F) * 0.6F;
    }

    @Override
    public boolean isActive() {
        // Nothing in this class sets active, so it stays false unless the public field is
        // assigned.
        return this.active;
    }

    @Override
    public void update(float delta) {
        this.beatTimer = this.beatTimer - delta;
        boolean needNewBeat = this.beatTimer < 0;
        if (needNewBeat) {
            for (int i = 0; i <= 15; i++) {
                // A quarter of the time a level falls in [0, weight); otherwise it falls within
                // 0.3 of the weight. For weight 0.5 that is 0.2 to 0.8.
                levels[i] =
                    this.random.nextFloat() <= 0.25F ?
                        this.random.nextFloat() * WEIGHTS[i] :
                        this.random.nextFloat() * 2 * 0.3F - 0.3F + WEIGHTS[i];
            }


            // Adding instead of resetting carries the overshoot forward. Because only one addition
            // happens per update, a delta over 1/15 second leaves the timer negative, and the
            // levels reroll again on the next update.
            this.beatTimer = this.beatTimer + 0.06666667F;
        }

        float next = this.nextBeat;
        // The index advances only here, in the update after nextBeat went negative, so evaluate
        // reads the step that just ended.
        while (next < 0.0F) {
            next += 0.5F;
            this.nextBeat = next;
            this.beatIndex = (this.beatIndex + 1) % 4;
        }
        this.nextBeat = next - delta;
        this.time = (delta + this.time) % 384f;
    }

    @Override
    public float evaluate(float frequency) {
        if (this.nextBeat < 0.0F) {
            BeatPattern beatPattern;
            // Example: 800 Hz falls in the second range and uses pattern 2, which beats on steps 0
            // and 2.
            if (frequency < 400.0F) {
                beatPattern = this.patterns[1];
            } else if (frequency < 1200.0F) {
                beatPattern = this.patterns[2];
            } else if (frequency < 4000.0F) {
                beatPattern = this.patterns[3];
            } else {
                beatPattern = this.patterns[4];
            }

            if (beatPattern.isBeatAt(this.beatIndex)) {
                return MathUtils.lerp(0.65F, 1.0F, this.random.nextFloat());
            }
        }

        return 0.0F;
    }

    @Override
    public float getStrobe() {
        boolean onBeat = this.nextBeat < 0.0F && this.patterns[0].isBeatAt(this.beatIndex);
        return onBeat ? MathUtils.lerp(0.65F, 1.0F, this.random.nextFloat()) : 0.0F;
    }

    /**
     * These calls leave the timers and levels unchanged.
     */
    @Override
    public void clear() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    public static final class BeatPattern {

        public final boolean first;

        public final boolean second;

        public final boolean third;

        public final boolean fourth;

        @Override
        public String toString() {
            return new StringBuilder("Beat(first=").append(this.first).append(", second=").append(this.second).append(", third=").append(this.third).append(", fourth=").append(this.fourth).append(")").toString();
        }

        public BeatPattern(boolean first, boolean second, boolean third, boolean fourth) {
            super();
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }

        public final boolean isBeatAt(int index) {
            // Indexes 0 to 2 select first to third; any other value, negative ones included,
            // selects fourth.
            return index != 0 ? index != 1 ? index != 2 ? this.fourth : this.third : this.second : this.first;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof BeatPattern) {
                    BeatPattern other = (BeatPattern) o;
                    if (this.first == other.first && this.second == other.second && this.third == other.third && this.fourth == other.fourth) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example: all four true gives ((31 + 1) * 31 + 1) * 31 + 1 = 30784.
            int result = (this.first ? 1 : 0) * 31;
            result = (result + (this.second ? 1 : 0)) * 31;
            result = (result + (this.third ? 1 : 0)) * 31;
            return result + (this.fourth ? 1 : 0);
        }
    }
}
