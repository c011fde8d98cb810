/*
 * Declares four no-argument callbacks: start, stop, pause and resume.
 */
package app.beat;

public interface Lifecycle {
    void start();

    void stop();

    void pause();

    void resume();
}
