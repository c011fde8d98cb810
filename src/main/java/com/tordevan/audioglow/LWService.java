/*
 * The wallpaper is built in onCreateApplication in a fixed order. Setting defaults comes first,
 * then registering the metadata receiver, starting audio capture if allowed, building the screen
 * and handing it to initialize. onDestroy unregisters the receiver before the base teardown.
 */
package com.tordevan.audioglow;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.beat.VisualizerScreen;
import app.metadata.broadcast.Broadcaster;
import app.metadata.broadcast.MetaDataReceiver;
import app.metadata.broadcast.PlayerBroadcasters;
import app.visualizer.DefaultVisualizer;
import app.visualizer.PreferenceLoader;
import app.wallpaper.WallpaperController;
import app.wallpaper.WallpaperRenderer;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The live wallpaper: builds the screen with the audio source and the players' track info, and
 * hands it to libGDX through the wallpaper controller.
 */
public class LWService extends AndroidLiveWallpaperService {
    private static final int[] PREFERENCE_SCREENS = {R.xml.preferences_main, R.xml.preferences_eqbars, R.xml.preferences_retrogeo,
            R.xml.preferences_strings, R.xml.preferences_aurora, R.xml.preferences_phosphor, R.xml.preferences_ether};

    public MetaDataReceiver metaDataReceiver;
    public VisualizerScreen screen;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        // Defaults come from each preference screen; setDefaultValues leaves values the user
        // already set unchanged.
        for (int screenResource : PREFERENCE_SCREENS) PreferenceManager.setDefaultValues(this, screenResource, true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        metaDataReceiver = new MetaDataReceiver();
        IntentFilter filter = new IntentFilter();
        // Every broadcaster adds its actions to the one shared filter, and a broadcaster that
        // supplies its own filter gets a separate registration.
        for (Broadcaster broadcaster : PlayerBroadcasters.broadcasters) {
            broadcaster.configureFilter(filter);
            IntentFilter own = broadcaster.createIntentFilter();
            if (own != null) register(own);
        }
        // The shared filter is registered only after the loop, once it holds every broadcaster's
        // actions.
        register(filter);

        DefaultVisualizer audio = new DefaultVisualizer(this);
        // Capture needs RECORD_AUDIO; without it the source stays silent, and the screen animates
        // with pseudo beats only when "Animate without sound" is on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) audio.start();

        // 200 density-independent pixels converted to pixels; for example, density 2.75 gives 550.
        float density = getResources().getDisplayMetrics().density;
        screen = new VisualizerScreen(new PreferenceLoader(this), audio, metaDataReceiver, 1f, 200f * density, null, null, false);
        initialize(new WallpaperController(screen, this, prefs, new WallpaperEventListener(this, screen)), new AndroidApplicationConfiguration());
    }

    private void register(IntentFilter filter) {
        // On API 33 and later, RECEIVER_EXPORTED lets broadcasts sent by other apps, the players,
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(metaDataReceiver.receiver, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(metaDataReceiver.receiver, filter);
    }

    @Override
    public void onDestroy() {
        // metaDataReceiver is null if onCreateApplication never ran.
        if (metaDataReceiver != null) metaDataReceiver.unregister(this);
        super.onDestroy();
    }

    /** What the controller tells the service: taps, renderer state, settings and frames. */
    public static final class WallpaperEventListener implements WallpaperController.WallpaperHost {
        public interface TapCallback {
            void onTap(int count);
        }

        public final Context context;
        /** A double tap is the screen's key 2, which the *OnDtap settings act on. */
        public final TapCallback tapCallback;

        public WallpaperEventListener(Context context, final VisualizerScreen screen) {
            this.context = context;
            this.tapCallback = count -> {
                // Only a count of 2 reaches the screen; other counts are ignored.
                if (count == 2) screen.onKey(2);
            };
        }

        /**
         * This and the two callbacks below do nothing.
         */
        public void onRendererStateChanged(WallpaperRenderer renderer) {
        }

        public void onSettingsChanged(WallpaperRenderer renderer) {
        }

        public void onRenderFrame(WallpaperRenderer renderer, float delta) {
        }
    }
}
