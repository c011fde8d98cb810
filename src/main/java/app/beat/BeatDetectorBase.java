/*
 * Turns a spectrum into per-band beat peaks. describeFrequencies sizes the band filters from the
 * spectrum length and sample rate, so it must run after spectrum is filled and before
 * updateFilters. Each updateFilters call then feeds one spectrum bin to each filter and bin 0 to
 * the bass filter. Peaks are published as raw float bits in atomic integers and read back with
 * Float.intBitsToFloat.
 */
package app.beat;

import com.badlogic.gdx.math.WindowedMean;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class BeatDetectorBase {

    /**
     * Frequency in kHz of each filter's bin, filled by describeFrequencies.
     */
    public float[] frequencies = new float[0];

    public final AtomicInteger bassPeak = new AtomicInteger(0); public BeatFilter bassFilter = new BeatFilter(1, -1);

    public BeatFilter[] filters = new BeatFilter[0];

    public final Object lock = new Object();

    public boolean enabled = true;

    /**
     * Float bits of each filter's peak, indexed like filters.
     */
    public AtomicIntegerArray peaks = new AtomicIntegerArray(0);

    public float[] spectrum = new float[0];

    /**
     * Example: a 513-entry spectrum at 44100 Hz gives FFT size 1024, lastBin 511, 31 filters and
     * hold time rint(4.41) = 4. A spectrum shorter than 2 entries gives a negative filter count,
     * and the array allocation throws.
     */
    public final String describeFrequencies(int sampleRate) {
        float[] spectrum = this.spectrum;
        int spectrumLength = (spectrum.length - 1) * 2;
        int lastBin = spectrum.length - 2;
        int maxBeats = Math.min(31, lastBin);
        float rate = sampleRate;
        int filterSize = (int) (float) Math.rint(0.001F * rate * 0.1F);
        this.frequencies = new float[maxBeats];
        BeatFilter[] newFilters = new BeatFilter[maxBeats];

        for (int i = 0; i < maxBeats; i++) {
            // filter bins are spread quadratically over the spectrum
            int filterLimit = Math.min(this.spectrum.length - 3,
                    (int) (float) Math.rint((float) Math.pow((float) i / maxBeats, 2) * lastBin)) + 1;
            // The Math.min with length - 3 and the + 1 keep every limit between 1 and length - 2.
            // Example, i = 30 of 31: (30 / 31)^2 * 511 = 478.6, rounded to 479, limit 480, and 480
            // * 44100 / 1000 / 1024 is about 20.67.
            this.frequencies[i] = filterLimit * rate / 1000.0F / spectrumLength;
            newFilters[i] = new BeatFilter(filterSize, filterLimit);
        }

        // Filters, bass filter and peaks are replaced together, so updateFilters sees matching
        // lengths.
        this.filters = newFilters;
        this.bassFilter = new BeatFilter(filterSize, -1);
        this.peaks = new AtomicIntegerArray(maxBeats);

        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (float frequency : this.frequencies) {
            if (++count > 1) {
                builder.append(", ");
            }
            builder.append(frequency);
        }

        return builder.toString();
    }

    /**
     * Each filter advances once per call, so hold times count calls, not seconds.
     */
    public final void updateFilters() {
        int index = 0;
        int count = this.filters.length;

        while (index < count) {
            BeatFilter filter = this.filters[index];
            filter.update(this.spectrum[filter.limit]);
            this.peaks.set(index, Float.floatToIntBits(filter.peak));
            ++index;
        }

        this.bassFilter.update(this.spectrum[0]);
        this.bassPeak.set(Float.floatToIntBits(this.bassFilter.peak));
    }

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    /**
     * Peak detector. A rise of more than 0.6 over the running average starts tracking. When the rise ends
     * on a falling value, the last value becomes peak. peak is then kept for holdTime quiet
     * updates and cleared on the next.
     */
    public static final class BeatFilter {
        public boolean rising;

        public float lastValue;

        public float peak;

        public int count;

        public final int holdTime;

        public final int limit;

        public final WindowedMean average;

        public BeatFilter(int holdTime, int limit) {
            this.holdTime = holdTime;
            this.limit = limit;
            this.average = new WindowedMean(this.holdTime);
        }

        public final void update(float amplitude) {
            // The mean is read before the new amplitude is added, so each value is compared with
            // the window of earlier values.
            float mean = this.average.getMean();
            this.average.addValue(amplitude);
            if (this.rising) {
                boolean condition = amplitude - mean > 0.6F;
                if (!condition) {
                    float last = this.lastValue;
                    // A rise that ends at or above the last value sets no peak.
                    if (amplitude < last) {
                        this.peak = last;
                        this.count = 0;
                    }

                    this.rising = false;
                    return;
                }
            } else {
                boolean condition = amplitude - mean > 0.6F;
                if (!condition) {
                    if (this.peak != 0.0F) {
                        this.count++;
                        // Example: with holdTime 4 the peak is cleared on the fifth quiet update
                        // after it was set.
                        if (this.count > this.holdTime) {
                            this.peak = 0.0F;
                        }
                    }
                    return;
                }
                this.rising = true;
            }
            // Reached only while the amplitude stays more than 0.6 above the mean, so lastValue
            // holds the latest value of the current rise.
            this.lastValue = amplitude;
        }
    }
}
