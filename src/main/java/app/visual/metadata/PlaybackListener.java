package app.visual.metadata;

/**
 * Declares no members, so implementing it requires no methods.
 */
public interface PlaybackListener {
}
