package app.visual.particle;

public final class Scale {
    public float base;
    /**
     * base starts at 0 and multiplier at 1.
     */
    public float multiplier = 1.0f;
}
