package app.theme;

import d.b.p.l;

import e.e_2;

public final class DebugLog {
    public static final e_2<Integer, Integer>[] resolutions = new e_2[]{
            new e_2<>(480, 800),
            new e_2<>(1280, 800),
            new e_2<>(1024, 600)};
    public static int selectedIndex = -1;

    /**
     * Uses the receiver's simple class name as the tag, so a null receiver throws
     * NullPointerException.
     */
    public static final void debug(Object receiver, String msg) {
        l.r.b(receiver.getClass().getSimpleName(), msg);
    }

    public static final void log(Object receiver, String msg) {
        l.r.c(receiver.getClass().getSimpleName(), msg);
    }
}
