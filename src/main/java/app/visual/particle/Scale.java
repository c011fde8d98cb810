package app.visual.particle;

public final class Scale {
    public float angle;
    /**
     * angle starts at 0 and length at 1.
     */
    public float length = 1.0f;
}
