/*
 * Provides the stop checks that the nested Broadcaster subclasses run on incoming intents. There
 * are eleven shared instances, covering indexes 0 to 10 once each. Each is a Kotlin Lambda of
 * arity 1 whose invoke casts its argument to Intent and returns a boxed Boolean, which the
 * broadcasters see through Function1<Intent, Boolean>. The branches differ only in the extra's
 * name, its type and which values count as stopped.
 */
package app.metadata.broadcast;

import android.content.Intent;
import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * One class covers every stop check, and index selects the branch in invoke(). Each branch returns true
 * when the player's broadcast reports that playback stopped. A missing extra never counts as
 * stopped.
 */
public final class PlaybackStatePredicate extends Lambda implements Function1 {
    public static final PlaybackStatePredicate dsubStopped = new PlaybackStatePredicate(0);

    public static final PlaybackStatePredicate amazonStopped = new PlaybackStatePredicate(7);

    public static final PlaybackStatePredicate googlePlayStopped = new PlaybackStatePredicate(5);

    public static final PlaybackStatePredicate htcMusicStopped = new PlaybackStatePredicate(6);

    public static final PlaybackStatePredicate lgMusicStopped = new PlaybackStatePredicate(3);

    public static final PlaybackStatePredicate playerProStopped = new PlaybackStatePredicate(1);

    public static final PlaybackStatePredicate rdioStopped = new PlaybackStatePredicate(8);

    public static final PlaybackStatePredicate rhapsodyStopped = new PlaybackStatePredicate(9);

    public static final PlaybackStatePredicate scrobbleDroidStopped = new PlaybackStatePredicate(4);

    public static final PlaybackStatePredicate subSonicStopped = new PlaybackStatePredicate(10);

    /**
     * The index must be 0 to 10. Any other value makes invoke() throw a NullPointerException on every
     * call.
     */
    public static final PlaybackStatePredicate xiiaLiveStopped = new PlaybackStatePredicate(2);

    @Override
    public final Object invoke(Object obj) {
        // Stays false unless a string or int branch sets it; the boolean branches return directly.
        boolean stopped = false;
        Intent intent = (Intent) obj;
        switch (this.index) {
            case 0:
                Objects.requireNonNull(intent);
                String state = intent.getStringExtra("state");
                // Example: state "stop" gives true, while "play" or a missing extra gives false;
                // the comparison is case-sensitive.
                if ("complete".equals(state) || "stop".equals(state)) {
                    stopped = true;
                }
                return Boolean.valueOf(stopped);
            case 1:
                // Boolean branches default the extra to true, so a missing extra reads as playing;
                // for example, playing=false gives true. A null intent throws a
                // NullPointerException in this and every other branch.
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("playing", true));
                }
                throw null;
            case 2:
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("playing", true));
                }
                throw null;
            case 3:
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("playstate", true));
                }
                throw null;
            case 4:
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("playing", true));
                }
                throw null;
            case 5:
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("playing", true));
                }
                throw null;
            case 6:
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("isplaying", true));
                }
                throw null;
            case 7:
                if (intent != null) {
                    // Example: playstate 2 gives true, while playstate 3 or a missing extra (read
                    // as -1) gives false.
                    int intExtra = intent.getIntExtra("playstate", -1);
                    if (intExtra != -1 && intExtra != 3) {
                        stopped = true;
                    }
                    return Boolean.valueOf(stopped);
                }
                throw null;
            case 8:
                if (intent != null) {
                    return Boolean.valueOf(!intent.getBooleanExtra("isplaying", true));
                }
                throw null;
            case 9:
                if (intent != null) {
                    // Unlike case 7, only the value 3 counts as stopped here, so state 2 gives
                    // false.
                    return Boolean.valueOf(intent.getIntExtra("state", -1) == 3);
                }
                throw null;
            case 10:
                Objects.requireNonNull(intent);
                String stateExtra = intent.getStringExtra("state");
                if ("complete".equals(stateExtra) || "stop".equals(stateExtra)) {
                    stopped = true;
                }
                return Boolean.valueOf(stopped);
            default:
                throw null;
        }
    }

    public PlaybackStatePredicate(int index) {
        // The arity 1 passed to Lambda matches the single Intent argument that invoke takes.
        super(1);
        this.index = index;
    }

    public final int index;
}
