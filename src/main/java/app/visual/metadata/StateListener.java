package app.visual.metadata;

/**
 * Receives the player's volume.
 */
public interface StateListener {
    void setVolume(float volume);
}
