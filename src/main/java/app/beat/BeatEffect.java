/*
 * Contract for a timed effect: lifecycle calls, an update step, and readers for level, strobe,
 * per-frequency value and a filled band array.
 */
package app.beat;

public interface BeatEffect {
    void clear();

    boolean fill(float[] output);

    float evaluate(float frequency);

    float getLevel();

    float getStrobe();

    boolean isActive();

    void pause();

    void release();

    void resume();

    void start();

    void stop();

    void update(float interval);
}
