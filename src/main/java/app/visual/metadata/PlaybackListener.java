package app.visual.metadata;

/**
 * Receives the playing track's metadata, or MetaData.EMPTY when playback stopped.
 */
public interface PlaybackListener {
    void setMetaData(MetaData metaData);
}
