/*
 * Declares a single update method with no arguments and no result.
 */
package app.beat;

public interface Updatable {

    void update();
}
