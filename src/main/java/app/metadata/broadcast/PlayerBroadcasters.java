/*
 * Holds the fixed table of Broadcaster instances that MetaDataReceiver indexes by intent action
 * when it is constructed. The plain base class reads three string extras for every action.
 * MultiActionBroadcaster applies its stop predicate to every action. ActionPredicateBroadcaster
 * reads extras on its first action and checks for a stop on its second. Anonymous subclasses
 * change the extra keys, the filter or handleIntent itself. Entry order matters where actions
 * repeat, since the receiver keeps the last entry per action.
 */
package app.metadata.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.metadata.broadcast.Broadcaster.ActionPredicateBroadcaster;
import app.metadata.broadcast.Broadcaster.MultiActionBroadcaster;
import app.visual.metadata.MetaData;
import java.util.Objects;


/**
 * List of broadcasters that know how to read meta data from player broadcasts.
 */
public final class PlayerBroadcasters {

    /**
     * Each action string here becomes a key in the receiver's map, so adding an entry is enough to
     * route its broadcasts. Base-class entries built with isPlaying false mark every MetaData they
     * read as not playing.
     */
    public static final Broadcaster[] broadcasters = new Broadcaster[] {
        new MultiActionBroadcaster(
            "Google Play Music",
            PlaybackStatePredicate.googlePlayStopped,
            "com.android.music.playstatechanged"),
        new MultiActionBroadcaster(
            "HTC Music",
            PlaybackStatePredicate.htcMusicStopped,
            "com.htc.music.metachanged",
            "com.htc.music.playstatechanged"),
        new Broadcaster(
                "Samsung Music",
                false,
                "com.sec.android.app.music.metachanged",
                "com.samsung.sec.android.MusicPlayer.metachanged"),
        new Broadcaster(
                "Last.fm or a player scrobbling to Last.fm",
                false,
                "fm.last.android.metachanged",
                "fm.last.android.playstatechanged"),
        new Broadcaster(
                "Winamp",
                false,
                "com.nullsoft.winamp.metachanged",
                "com.nullsoft.winamp.playstatechanged"),
        new ActionPredicateBroadcaster(
                "Amazon Mp3",
                true,
                "com.amazon.mp3.metachanged",
                "com.amazon.mp3.playstatechanged",
                PlaybackStatePredicate.amazonStopped),
        new Broadcaster(
                "MIUI",
                false,
                "com.miui.player.metachanged"),
        new Broadcaster(
                "Real Player",
                false,
                "com.real.IMP.metachanged",
                "com.real.IMP.playstatechanged"),
        new Broadcaster(
                "Sony Music",
                false,
                "com.sonyericsson.music.metachanged"),
        new Broadcaster(
                "Walkman",
                false,
                "com.sonyericsson.metadatacleanup.intent.action.METADATA_CHANGED",
                "com.sonyericsson.music.getmusicinfoextension.METADATA_CLEANUP"
        )
        {
            // readMetaData calls these getters, so this entry reads upper-case extras, while the
            // artistKey, albumKey and trackKey fields still hold the default lower-case names.
            @Override public String getArtistKey() {
                return "ARTIST";
            }

            @Override public String getAlbumKey() {
                return "ALBUM_NAME";
            }

            @Override public String getTrackKey() {
                return "TRACK";
            }
        },
        new MultiActionBroadcaster(
                "Rdio",
                PlaybackStatePredicate.rdioStopped,
                "com.rdio.android.playstatechanged"),
        new Broadcaster(
                "Apollo",
                false,
                "com.andrew.apollo.metachanged",
                "com.andrew.apollo.playstatechanged",
                "com.andrew.apollo.play.metachanged",
                "com.andrew.apollo.play.playstatechanged") {

            // A playing extra of false yields null rather than the empty MetaData, so a pause
            // sends nothing to the listener; a missing extra counts as playing.
            @Override public MetaData handleIntent(String action, Intent intent, Context context) {
                return intent.getBooleanExtra("playing", true) ? this.readMetaData(intent) : null;
            }
        },
        new ActionPredicateBroadcaster(
                "Rhapsody",
                true,
                "com.rhapsody.metachanged",
                "com.rhapsody.playstatechanged",
                PlaybackStatePredicate.rhapsodyStopped),
        new ActionPredicateBroadcaster(
                "SubSonic",
                false,
                "net.sourceforge.subsonic.androidapp.EVENT_META_CHANGED",
                "net.sourceforge.subsonic.androidapp.EVENT_PLAYSTATE_CHANGED",
                PlaybackStatePredicate.subSonicStopped)
        {
            // Only the track key changes; artist and album still come from the default extras.
            @Override public String getTrackKey() {
                return "title";
            }
        },
        new ActionPredicateBroadcaster(
                "DSub",
                false,
                "net.sourceforge.subsonic.androidapp.EVENT_META_CHANGED",
                "net.sourceforge.subsonic.androidapp.EVENT_PLAYSTATE_CHANGED",
                PlaybackStatePredicate.dsubStopped)
        {
            @Override public String getTrackKey() {
                return "title";
            }
        },
        new MultiActionBroadcaster(
                "PlayerPro",
                PlaybackStatePredicate.playerProStopped,
                "com.tbig.playerpro.metachanged",
                "com.tbig.playerpro.playstatechanged"),
        new Broadcaster(
                "Spotify", true,
                "com.spotify.mobile.android.playbackstatechanged",
                "com.spotify.music.playbackstatechanged") {

            @Override
            public MetaData handleIntent(String action, Intent intent, Context context) {
                // A missing playing extra counts as playing; a false value yields the empty
                // MetaData without reading anything.
                if (intent.getBooleanExtra("playing", true)) {
                    // Reads the current track from the sticky meta data broadcast.
                    Intent stickyIntent = context.registerReceiver(
                            null,
                            new IntentFilter("com.spotify.mobile.android.metadatachanged"));
                    // registerReceiver with a null receiver registers nothing and returns the last
                    // sticky intent matching the filter, or null when none exists; in that case
                    // this method returns null.
                    if (stickyIntent != null) {
                        // Extras are passed as read, so a missing one reaches MetaData as null
                        // rather than the empty string that readMetaData would use.
                        return new MetaData(
                            stickyIntent.getStringExtra("artist"),
                            stickyIntent.getStringExtra("album"),
                            stickyIntent.getStringExtra("track"),
                            true);
                    }
                }
                else {
                    return MetaData.Companion.getEmpty();
                }
                return null;
            }
        },
        new MultiActionBroadcaster(
                "XiiaLive", PlaybackStatePredicate.xiiaLiveStopped,
                "com.vblast.xiialive.metachanged",
                "com.vblast.xiialive.playstatechanged"
        )
        {
            // Adds nothing to a shared filter, leaving the filter from createIntentFilter as the
            // one that carries this entry's action.
            @Override public void configureFilter(IntentFilter intentFilter) {
                Objects.requireNonNull(intentFilter);

                // Since this broadcaster offers three categories, the filter is built
                // in createIntentFilter() instead.
            }

            @Override public IntentFilter createIntentFilter() {
                IntentFilter intentFilter = new IntentFilter();
                // Only the first action goes into this filter, together with three categories. The
                // play-state action is still a key in the receiver's map but is not added here.
                intentFilter.addAction(intentActions[0]);
                intentFilter.addCategory("com.vblast.xiialive.category.FREE");
                intentFilter.addCategory("com.vblast.xiialive.category.BETA");
                intentFilter.addCategory("com.vblast.xiialive.category.PRO");
                return intentFilter;
            }
        },
        new ActionPredicateBroadcaster(
                "LG Music",
                false,
                "com.lge.music.metachanged",
                "com.lge.music.playstatechanged",
                PlaybackStatePredicate.lgMusicStopped),
        new MultiActionBroadcaster(
                "A player scrobbling to ScrobbleDroid",
                PlaybackStatePredicate.scrobbleDroidStopped,
                "net.jjc1138.android.scrobbler.action.MUSIC_STATUS"),
        new Broadcaster(
                "A player scrobbling to Simple Last.fm Scrobbler",
                true,
                "com.adam.aslfms.notify.playstatechanged") {

            @Override
            public MetaData handleIntent(String action, Intent intent, Context context) {
                // The default 0 means a missing state reads extras. Example: state 1 reads extras,
                // 3 gives the empty MetaData, and 4 or -1 gives null.
                int state = intent.getIntExtra("state", 0);
                if (state == 0 || state == 1) {
                    return this.readMetaData(intent);
                }
                if (state == 2 || state == 3) {
                    return MetaData.Companion.getEmpty();
                }
                return null;
            }
        },
        new Broadcaster(
                "Poweramp",
                true,
                "com.maxmpz.audioplayer.TRACK_CHANGED") {

            @Override
            public MetaData handleIntent(String action, Intent intent, Context context) {
                // Track details arrive in a nested Bundle, not as top-level extras, so neither
                // readMetaData nor the key getters are used. A missing bundle gives null, and the
                // listener gets nothing.
                Bundle track = intent.getBundleExtra("track");
                if (track != null) {
                    String artist = track.getString("artist");
                    String album = track.getString("album");
                    String title = track.getString("title");
                    // Missing fields become empty strings, as in readMetaData; isPlaying is passed
                    // as false here, not the value given to the constructor.
                    return new MetaData(
                            artist == null ? "" : artist,
                            album == null ? "" : album,
                            title == null ? "" : title,
                            false);
                }
                return null;
            }
        },
    };

}
