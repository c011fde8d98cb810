/*
 * Value object for the playing track's artist, album and track name plus a flag, with equality and
 * hashing over all four fields. EMPTY is the shared entry for stopped playback, and
 * Companion.getEmpty returns that same instance. The constructor rejects null strings, but the
 * fields stay public and mutable, so changing one after a MetaData is used as a hash key changes
 * its hash.
 */
package app.visual.metadata;

import java.util.Objects;

public final class MetaData {
    public String artist;
    public String album;
    public String track;
    public boolean willGetPlaybackStoppedCallback;
    public static final MetaData EMPTY = new MetaData("PLAYBACK STOPPED",
            "PLAYBACK STOPPED", "PLAYBACK STOPPED", true);
    public static final Companion Companion = new Companion();

    public MetaData(String artist, String album, String track,
                    boolean willGetPlaybackStoppedCallback) {
        // Each check throws NullPointerException on a null string before any field is set.
        Objects.requireNonNull(artist);
        Objects.requireNonNull(album);
        Objects.requireNonNull(track);
        this.artist = artist;
        this.album = album;
        this.track = track;
        this.willGetPlaybackStoppedCallback = willGetPlaybackStoppedCallback;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance returns true at once; otherwise anything that is not a MetaData, or
        // any differing field, returns false.
        if (this != obj) {
            if (obj instanceof MetaData) {
                MetaData metaData = (MetaData) obj;
                if (!Objects.equals(this.artist, metaData.artist) ||
                        !Objects.equals(this.album, metaData.album) ||
                        !Objects.equals(this.track, metaData.track) ||
                        this.willGetPlaybackStoppedCallback != metaData.willGetPlaybackStoppedCallback) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The result is artist·31³ + album·31² + track·31 + (flag ? 1 : 0), with int overflow
        // wrapping around.
        int hashCode = (this.artist != null ? this.artist.hashCode() : 0) * 31;
        hashCode = (hashCode + (this.album != null ? this.album.hashCode() : 0)) * 31;
        hashCode = (hashCode + (this.track != null ? this.track.hashCode() : 0)) * 31;
        return hashCode + (this.willGetPlaybackStoppedCallback ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MetaData(artist=");
        builder.append(this.artist);
        builder.append(", album=");
        builder.append(this.album);
        builder.append(", track=");
        builder.append(this.track);
        builder.append(", willGetPlaybackStoppedCallback=");
        builder.append(this.willGetPlaybackStoppedCallback);
        builder.append(")");
        return builder.toString();
    }

    public static final class Companion {
        public final MetaData getEmpty() {
            return MetaData.EMPTY;
        }
    }
}
