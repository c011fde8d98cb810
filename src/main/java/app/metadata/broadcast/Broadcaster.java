/*
 * Describes how one music player broadcasts its track info and turns a received Intent into a
 * MetaData. The receiver looks up a Broadcaster by intent action and calls handleIntent. In the
 * base class, handleIntent just reads three string extras through readMetaData. The two nested
 * subclasses first run a stop predicate and answer with the empty MetaData when it reports
 * stopped. A null result from handleIntent means the intent produced nothing to report.
 */
package app.metadata.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.visual.metadata.MetaData;

import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

/**
 * Specifies differences between how meta data is broadcast by players.
 */
public class Broadcaster {

    public final String artistKey;
    public final String albumKey;
    public final String trackKey;
    public final String broadcasterName;
    /**
     * Copied into every MetaData that readMetaData builds; it is fixed per broadcaster and never
     * read from the intent.
     */
    public final boolean isPlaying;
    /**
     * The receiver maps each of these actions to this instance, and configureFilter adds them all;
     * the constructor stores the array it is given without copying it.
     */
    public final String[] intentActions;

    public Broadcaster(String broadcasterName, boolean isPlaying, String... intentActions) {
        Objects.requireNonNull(broadcasterName);
        Objects.requireNonNull(intentActions);

        this.artistKey = "artist";
        this.albumKey = "album";
        this.trackKey = "track";
        this.broadcasterName = broadcasterName;
        this.isPlaying = isPlaying;
        this.intentActions = intentActions;
    }

    /**
     * Adds every action to a shared filter; a subclass that overrides this to add nothing relies
     * on createIntentFilter instead.
     */
    public void configureFilter(IntentFilter intentFilter) {
        Objects.requireNonNull(intentFilter);
        for (String action : intentActions) {
            intentFilter.addAction(action);
        }
    }

    /**
     * Returns a dedicated filter for this broadcaster, or null if it has none.
     */
    public IntentFilter createIntentFilter() {
        return null;
    }

    /**
     * Extras are looked up through the overridable getters, not the key fields, so a subclass
     * changes the keys by overriding a getter. Missing extras become empty strings, so no MetaData
     * field built here is null.
     */
    public final MetaData readMetaData(Intent intent) {
        Objects.requireNonNull(intent);
        String artist = intent.getStringExtra(getArtistKey());
        if (artist == null) {
            artist = "";
        }
        String album = intent.getStringExtra(getAlbumKey());
        if (album == null) {
            album = "";
        }
        String title = intent.getStringExtra(getTrackKey());
        if (title == null) {
            title = "";
        }
        return new MetaData(artist, album, title, this.isPlaying);
    }

    public MetaData handleIntent(String action, Intent intent, Context context) {
        Objects.requireNonNull(action);
        Objects.requireNonNull(intent);
        Objects.requireNonNull(context);
        return this.readMetaData(intent);
    }

    public String getArtistKey() {
        return artistKey;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public String getTrackKey() {
        return trackKey;
    }

    public static class MultiActionBroadcaster extends Broadcaster {

        public final Function1<Intent, Boolean> isPlaybackStopped;

        @SuppressWarnings("unchecked")
        public MultiActionBroadcaster(String broadcasterName, Function1<? super Intent, Boolean> isPlaybackStoppedPredicate, String... intentActions) {
            // Copies the varargs array, so later changes to the caller's array don't reach
            // intentActions; isPlaying is always true for this subclass.
            super(broadcasterName, true, Arrays.copyOf(intentActions, intentActions.length));
            Objects.requireNonNull(broadcasterName);
            Objects.requireNonNull(isPlaybackStoppedPredicate);
            Objects.requireNonNull(intentActions);
            isPlaybackStopped = (Function1<Intent, Boolean>) isPlaybackStoppedPredicate;
        }

        @Override public MetaData handleIntent(String action, Intent intent, Context context) {
            Objects.requireNonNull(action);
            Objects.requireNonNull(intent);
            Objects.requireNonNull(context);
            // The predicate runs for every action, so a true result yields the empty MetaData even
            // when the intent also carries track extras.
            if (isPlaybackStopped.invoke(intent)) {
                return MetaData.Companion.getEmpty();
            }
            return this.readMetaData(intent);
        }

    }

    public static class ActionPredicateBroadcaster extends Broadcaster {

        public final Function1<Intent, Boolean> isPlaybackStopped;
        public final String metaDataChangedAction;
        public final String playStateChangedAction;

        @SuppressWarnings("unchecked")
        public ActionPredicateBroadcaster(String broadcasterName, boolean isPlaying, String metaDataChangedAction, String playStateChangedAction, Function1<? super Intent, Boolean> isPlaybackStoppedPredicate) {
            super(broadcasterName, isPlaying, metaDataChangedAction, playStateChangedAction);
            Objects.requireNonNull(broadcasterName);
            Objects.requireNonNull(metaDataChangedAction);
            Objects.requireNonNull(playStateChangedAction);
            Objects.requireNonNull(isPlaybackStoppedPredicate);
            this.metaDataChangedAction = metaDataChangedAction;
            this.playStateChangedAction = playStateChangedAction;
            this.isPlaybackStopped = (Function1<Intent, Boolean>) isPlaybackStoppedPredicate;
        }

        @Override public MetaData handleIntent(String action, Intent intent, Context context) {
            Objects.requireNonNull(action);
            Objects.requireNonNull(intent);
            Objects.requireNonNull(context);
            // Only the meta data action reads extras. The play-state action yields the empty
            // MetaData when stopped and null otherwise, so a resume sends no update. Any other
            // action also gives null.
            if (Objects.equals(action, metaDataChangedAction)) {
                return this.readMetaData(intent);
            } else if (Objects.equals(action, playStateChangedAction) && isPlaybackStopped.invoke(intent)) {
                return MetaData.Companion.getEmpty();
            }
            return null;
        }

    }

}
