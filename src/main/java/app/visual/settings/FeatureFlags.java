/*
 * Holds a global mutable flag for RGBA8888 support, true by default, plus a shared instance.
 */
package app.visual.settings;

public final class FeatureFlags {
    public static boolean rgba8888Supported = true;

    public static final FeatureFlags instance = new FeatureFlags();
}
