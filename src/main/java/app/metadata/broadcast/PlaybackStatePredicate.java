package app.metadata.broadcast;

import android.content.Intent;


/**
 * One class covers every stop check, and index selects the branch in invoke(). Each branch returns true
 * when the player's broadcast reports that playback stopped. A missing extra never counts as
 * stopped.
 */
public final class PlaybackStatePredicate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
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

    /**
     * The argument must be a non-null Intent. Any other type throws a ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        boolean stopped = false;
        switch (this.index) {
            case 0:
                Intent intent = (Intent) obj;
                if (intent == null) {
                    throw null;
                }
                String state = intent.getStringExtra("state");
                // With the constant first, a missing state extra gives false instead of throwing.
                if ("complete".equals(state) || "stop".equals(state)) {
                    stopped = true;
                }
                return Boolean.valueOf(stopped);
            case 1:
                Intent intent2 = (Intent) obj;
                if (intent2 != null) {
                    return Boolean.valueOf(!intent2.getBooleanExtra("playing", true));
                }
                throw null;
            case 2:
                Intent intent3 = (Intent) obj;
                if (intent3 != null) {
                    return Boolean.valueOf(!intent3.getBooleanExtra("playing", true));
                }
                throw null;
            case 3:
                Intent intent4 = (Intent) obj;
                if (intent4 != null) {
                    // LG uses a boolean "playstate" key, unlike the integer "playstate" in case 7.
                    return Boolean.valueOf(!intent4.getBooleanExtra("playstate", true));
                }
                throw null;
            case 4:
                Intent intent5 = (Intent) obj;
                if (intent5 != null) {
                    return Boolean.valueOf(!intent5.getBooleanExtra("playing", true));
                }
                throw null;
            case 5:
                Intent intent6 = (Intent) obj;
                if (intent6 != null) {
                    return Boolean.valueOf(!intent6.getBooleanExtra("playing", true));
                }
                throw null;
            case 6:
                Intent intent7 = (Intent) obj;
                if (intent7 != null) {
                    // The key is "isplaying", not "playing", as in case 8.
                    return Boolean.valueOf(!intent7.getBooleanExtra("isplaying", true));
                }
                throw null;
            case 7:
                Intent intent8 = (Intent) obj;
                if (intent8 != null) {
                    int intExtra = intent8.getIntExtra("playstate", -1);
                    // Only -1 (extra absent) and 3 count as not stopped. Every other value means
                    // stopped, so playstate 2 gives true.
                    if (intExtra != -1 && intExtra != 3) {
                        stopped = true;
                    }
                    return Boolean.valueOf(stopped);
                }
                throw null;
            case 8:
                Intent intent9 = (Intent) obj;
                if (intent9 != null) {
                    return Boolean.valueOf(!intent9.getBooleanExtra("isplaying", true));
                }
                throw null;
            case 9:
                Intent intent10 = (Intent) obj;
                if (intent10 != null) {
                    // The reverse of case 7: here only state 3 means stopped.
                    return Boolean.valueOf(intent10.getIntExtra("state", -1) == 3);
                }
                throw null;
            case 10:
                Intent intent11 = (Intent) obj;
                if (intent11 == null) {
                    throw null;
                }
                String state11 = intent11.getStringExtra("state");
                if ("complete".equals(state11) || "stop".equals(state11)) {
                    stopped = true;
                }
                return Boolean.valueOf(stopped);
            default:
                throw null;
        }
    }

    public PlaybackStatePredicate(int i) {
        super(1);
        this.index = i;
    }

    public final int index;
}
