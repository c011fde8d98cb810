package com.tordevan.audioglow;

import app.beat.BeatEffect;
import app.beat.RandomBeatEffect;
import app.beat.TrackInfoView;
import app.beat.VisualRenderer;
import app.beat.VisualizerScreen;
import app.metadata.broadcast.MetaDataReceiver;
import app.theme.ThemeDefaults;
import app.visualizer.PreferenceLoader;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.SimpleOrthoGroupStrategy;
import com.tordevan.audioglow.core.Assets;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.FlexVertex;
import org.robolectric.RuntimeEnvironment;

/** Builds one style the way the screen does (VisualRenderer.FACTORY with the screen's Params) on the GL stand-in. */
public final class StyleHarness {
    public final MesaDevice device = MesaDevice.open(96, 160);
    public final Assets assets = new Assets();
    public final VisualizerScreen screen;
    public final VisualRenderer renderer;

    /** A beat source with set band levels, level, one loud frequency, active or not (the audio source is active while silent). */
    public static final class Beats implements BeatEffect {
        public final float[] levels = new float[16];
        public float level = 0.5f, frequency = -1;
        public boolean active = true;
        public boolean fill(float[] output) { System.arraycopy(levels, 0, output, 0, Math.min(levels.length, output.length)); return true; }
        public float evaluate(float at) { return at == frequency ? 1 : 0; }
        public float getLevel() { return level; }
        public float getStrobe() { return 0; }
        public boolean isActive() { return active; }
        public void clear() { }
        public void pause() { }
        public void release() { }
        public void resume() { }
        public void start() { }
        public void stop() { }
        public void update(float interval) { }
    }

    public StyleHarness(VisualRenderer.Style style, BeatEffect beats) {
        this(style, beats, null, null);
    }

    /** The style drawing through the given batches, where not null (a test may count what reaches them; make them after MesaDevice.open). */
    public StyleHarness(VisualRenderer.Style style, BeatEffect beats, DecalBatch decals, FlexBatch<FlexVertex> flexBatch) {
        screen = new VisualizerScreen(new PreferenceLoader(RuntimeEnvironment.getApplication()), beats,
                new MetaDataReceiver(), 1f, 200f, null, null, false);
        renderer = VisualRenderer.FACTORY.create(style, new VisualRenderer.Params(screen, new SpriteBatch(2000),
                decals != null ? decals : new DecalBatch(500, new SimpleOrthoGroupStrategy()),
                flexBatch != null ? flexBatch : new FlexBatch<FlexVertex>(FlexVertex.class, 5000, 0), new TrackInfoView(assets), assets, 1f));
        renderer.themeColors.apply(ThemeDefaults.themes[0]);
        renderer.resize(device.width, device.height);
    }

    public StyleHarness(VisualRenderer.Style style) {
        this(style, new RandomBeatEffect());
    }

    /** Frames of 1/30 s, the beat source advanced as the screen advances it. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            device.deltaTime = 1 / 30f;
            renderer.getBeatSource().update(device.deltaTime);
            renderer.setTargetPosition(0.5f, 0.5f, 0.5f, 0.5f);
        }
    }

    /** Pixels of the current frame that are not black. */
    public int litPixels() {
        return litPixels(device);
    }

    public static int litPixels(MesaDevice device) {
        com.badlogic.gdx.graphics.Pixmap frame = device.readPixels();
        int lit = 0;
        for (int y = 0; y < frame.getHeight(); y++) for (int x = 0; x < frame.getWidth(); x++) if ((frame.getPixel(x, y) & 0xffffff00) != 0) lit++;
        return lit;
    }
}
