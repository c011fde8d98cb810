package app.visualizer;

public final class VisualizerConstants {
    /**
     * About 2.258, since sqrt(32512) + 1 is about 181.3.
     */
    public static final float LOG_MAX_SCALE = (float) Math.log10((float) Math.sqrt(32512.0) + 1f);
    /**
     * About 0.590.
     */
    public static final float MAX_SCALE_FACTOR = 1.333f / LOG_MAX_SCALE;
    /**
     * About 0.475.
     */
    public static final float INV_LOG_SCALE = 1f / (float) Math.log10(127.0);
    /**
     * About 0.475: an edge bin's magnitude is one byte, at most 128.
     */
    public static final float EDGE_INV_LOG_SCALE = 1f / (float) Math.log10(128.0);
}
