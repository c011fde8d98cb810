/*
 * Static logging helpers that tag libGDX debug and info messages with the receiver's simple class
 * name, so receiver must not be null. The class also holds a fixed list of three integer pairs.
 */
package app.theme;

import com.badlogic.gdx.Gdx;

import kotlin.Pair;

public final class DebugLog {
    public static final Pair<Integer, Integer>[] resolutions = new Pair[]{
            new Pair<>(480, 800),
            new Pair<>(1280, 800),
            new Pair<>(1024, 600)};
    /**
     * Starts at -1, outside the array's indices.
     */
    public static int selectedIndex = -1;

    public static final void debug(Object receiver, String msg) {
        Gdx.app.debug(receiver.getClass().getSimpleName(), msg);
    }

    public static final void log(Object receiver, String msg) {
        Gdx.app.log(receiver.getClass().getSimpleName(), msg);
    }
}
