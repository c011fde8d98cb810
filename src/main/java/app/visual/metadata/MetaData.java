package app.visual.metadata;


public final class MetaData {
    public String artist;
    public String album;
    public String track;
    public boolean willGetPlaybackStoppedCallback;
    /**
     * Shared instance with the same text in all three fields. Its fields are public and mutable,
     * so editing them changes every holder of EMPTY.
     */
    public static final MetaData EMPTY = new MetaData("PLAYBACK STOPPED",
            "PLAYBACK STOPPED", "PLAYBACK STOPPED", true);
    public static final Companion Companion = new Companion();

    /**
     * All three strings must be non-null. The flag has no restriction.
     */
    public MetaData(String artist, String album, String track,
                    boolean willGetPlaybackStoppedCallback) {
        if (artist == null) {
            throw null;
        }
        if (album == null) {
            throw null;
        }
        if (track == null) {
            throw null;
        }
        this.artist = artist;
        this.album = album;
        this.track = track;
        this.willGetPlaybackStoppedCallback = willGetPlaybackStoppedCallback;
    }

    /**
     * Value equality over all four fields. The same reference is equal at once, and any
     * non-MetaData is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MetaData) {
                MetaData metaData = (MetaData) obj;
                if (!java.util.Objects.equals(this.artist, metaData.artist) ||
                        !java.util.Objects.equals(this.album, metaData.album) ||
                        !java.util.Objects.equals(this.track, metaData.track) ||
                        this.willGetPlaybackStoppedCallback != metaData.willGetPlaybackStoppedCallback) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same four fields as equals: ((artist × 31 + album) × 31 + track) × 31 + 1 or 0. The
     * fields are mutable, so changing one after the object is put in a hash set hides it.
     */
    @Override
    public int hashCode() {
        String str = this.artist;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.album;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.track;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        boolean z = this.willGetPlaybackStoppedCallback;
        return hashCode3 + (z ? 1 : 0);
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
        /**
         * Returns the one shared instance, not a copy.
         */
        public final MetaData getEmpty() {
            return MetaData.EMPTY;
        }
    }
}
