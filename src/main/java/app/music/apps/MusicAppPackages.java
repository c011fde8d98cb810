/*
 * Holds a fixed list of Android package names used to tell music apps apart from other apps.
 */
package app.music.apps;

public final class MusicAppPackages {
    /**
     * Package names matched exactly; the array is public and its elements can still be changed at
     * runtime, even though the field itself is final.
     */
    public static final String[] MUSIC_PACKAGES = new String[]{"com.google.android.music", "com.android.music", "com.htc.music", "com.sec.android.app.music", "com.samsung.sec.android", "fm.last.android", "com.nullsoft.winamp", "com.amazon.mp3", "com.miui.player", "com.real.IMP", "com.sonyericsson.music", "com.rdio.android", "com.andrew.apollo", "com.rhapsody", "net.sourceforge.subsonic.androidapp", "github.daneren2005.dsub", "com.tbig.playerpro", "com.spotify.mobile.android", "com.vblast.xiialive.metachanged", "com.lge.music", "com.atpc", "com.pandora.android", "com.streema.simpleradio", "com.sirius", "com.soundcloud.android", "com.spotify.zerotap", "com.aspiro.tidal", "com.google.android.apps.youtube.music", "com.clearchannel.iheartradio.controller", "com.musicplayer.playermusic", "com.daaw.avee", "deezer.android.app"};
}
