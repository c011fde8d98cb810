/*
 * Fixed-capacity ring of samples taken at a steady interval. advance spends the accumulated time
 * one interval at a time: it writes an interpolated sample into the newest slot and moves head,
 * then puts the raw sample in the newest slot and keeps the leftover time. get and the iterator
 * read from head, oldest to newest. iterator() resets and returns the one shared cursor, so two
 * iterations cannot overlap.
 */
package app.beat;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import com.badlogic.gdx.math.Interpolation;

public final class FloatRingBuffer implements Iterable<Float>, KMappedMarker {

    public final int capacity;

    public final RingIterator cursor;

    public final float interval;

    public Interpolation interpolation;

    public int head;

    public final float[] samples;

    public float remainder;

    public FloatRingBuffer(int capacity,
                           float interval,
                           Interpolation interpolation) {
        this.capacity = capacity;
        this.interval = interval;
        this.interpolation = interpolation;
        this.samples = new float[this.capacity];
        this.cursor = new RingIterator();
    }

    public final void advance(float sample, float delta) {
        float elapsed = this.remainder + delta;
        while(elapsed >= this.interval) {
            // Blends the previous slot toward the new sample by interval / elapsed. Example:
            // interval 0.1, remainder 0.05 and delta 0.15 give a first weight of 0.5, then about
            // 1.0.
            samples[(head + this.capacity - 1) % this.capacity] =
                    this.interpolation.apply(
                        samples[
                        (head + this.capacity - 2) % this.capacity],
                            sample,
                            this.interval / elapsed
                    );

            elapsed = (elapsed) - this.interval;
            // Moving head turns the oldest slot into the new newest one, which the next write
            // overwrites.
            this.head = (this.head + 1) % this.capacity;
        }

        final int lastIndex = (this.head + this.capacity - 1) % this.capacity;
        samples[lastIndex] = sample;
        this.remainder = elapsed;
    }

    @Override
    public Iterator<Float> iterator() {
        this.cursor.index = 0;
        return (Iterator) this.cursor;
    }

    /**
     * Offset 0 is the oldest sample and capacity - 1 is the newest.
     */
    public final float get(int offset) {
        return samples[(head + offset) % this.capacity];
    }

    public final class RingIterator implements Iterator, KMappedMarker {

        public int index;

        @Override
        public boolean hasNext() {
            return this.index < FloatRingBuffer.this.capacity;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }

        @Override
        public Object next() {
            return get(index++);
        }
    }
}
