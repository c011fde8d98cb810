/*
 * Base class for the visualizer's renderers: it copies the shared drawing objects from a Params
 * bundle and stubs out every WallpaperRenderer hook, so a subclass overrides only what it needs.
 * Style lists the six visuals, and Factory turns a Style plus Params into the matching concrete
 * renderer. getBeatSource and isPlaying read from the owning VisualizerScreen on each call, so a
 * renderer always sees that screen's current analysis and playback state.
 */
package app.beat;

import app.bokeh.effect.BokehScreen;
import app.wallpaper.WallpaperRenderer;
import app.ether.EtherScreen;
import app.effects.flame.AuroraBackground;
import com.tordevan.audioglow.core.Assets;
import com.tordevan.audioglow.core.eqbars.EqRenderer;
import com.tordevan.audioglow.core.phosphor.PhosphorRenderer;
import com.tordevan.audioglow.core.retrogeo.RetroGeometricRenderer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.FlexVertex;

public abstract class VisualRenderer implements WallpaperRenderer {

    /**
     * Factory holds no state, so one shared instance serves every caller.
     */
    public static final Factory FACTORY = new Factory();

    public final VisualizerScreen screen;
    public final SpriteBatch spriteBatch;
    public final DecalBatch decalBatch;
    public final FlexBatch<FlexVertex> flexBatch;
    public final TrackInfoView metaDataDisplayer;
    public final Assets assets;
    public final float scale;
    /**
     * Each renderer gets its own new ThemeColors rather than one from Params, and the field is not
     * final, so it can be replaced.
     */
    public ThemeColors themeColors;

    public boolean paused;

    /**
     * Every field except themeColors and paused comes straight from commonParams, so renderers
     * built from one Params share the same screen, batches and assets.
     */
    public VisualRenderer(Params commonParams) {
        screen = commonParams.screen;
        spriteBatch = commonParams.spriteBatch;
        decalBatch = commonParams.decalBatch;
        flexBatch = commonParams.flexBatch;
        metaDataDisplayer = commonParams.metaDataDisplayer;
        assets = commonParams.assets;
        scale = commonParams.scale;
        themeColors = new ThemeColors();
    }

    /**
     * These hooks do nothing here, so a subclass that needs any of them must override it.
     */
    @Override
    public void pause() {
    }

    @Override
    public void setSurfaceSize(int width, int height) {
    }

    @Override
    public void create() {
    }

    @Override
    public void render() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setInteractive(boolean interactive) {
    }

    @Override
    public void reloadSettings() {
    }

    public abstract InputProcessor getTarget();

    /**
     * While the repeating meta display runs, pseudoAnalysis drives the visuals in place of
     * audioAnalysis.
     */
    public final BeatEffect getBeatSource() {
        return this.screen.metaDisplayStarted ? this.screen.pseudoAnalysis : this.screen.audioAnalysis;
    }

    /**
     * Bundles the constructor inputs so the factory can hand one object to every renderer type;
     * all fields are final and set once.
     */
    public static final class Params {
        public final VisualizerScreen screen;
        public final SpriteBatch spriteBatch;
        public final DecalBatch decalBatch;
        public final FlexBatch<FlexVertex> flexBatch;
        public final TrackInfoView metaDataDisplayer;
        public final Assets assets;
        public final float scale;

        public Params(VisualizerScreen screen, SpriteBatch spriteBatch, DecalBatch decalBatch,
                      FlexBatch<FlexVertex> flexBatch, TrackInfoView metaDataDisplayer,
                      Assets assets, float scale) {
            this.screen = screen;
            this.spriteBatch = spriteBatch;
            this.decalBatch = decalBatch;
            this.flexBatch = flexBatch;
            this.metaDataDisplayer = metaDataDisplayer;
            this.assets = assets;
            this.scale = scale;
        }
    }

    /**
     * Delegates on every call, so the answer follows the screen's current state rather than a
     * cached value.
     */
    public final boolean isPlaying() {
        return screen.isPlaying();
    }

    public static final class Factory {

        /**
         * Builds a new renderer for the style. Only EqBars takes an extra argument, false.
         */
        public final VisualRenderer create(Style style, Params commonParams) {
            // A null style throws NullPointerException at the switch, before any case is tried.
            switch (style) {
                case Ether:
                    return new EtherScreen(commonParams);
                case Phosphor:
                    return new PhosphorRenderer(commonParams);
                case EqBars:
                    return new EqRenderer(commonParams, false);
                case RetroGeo:
                    return new RetroGeometricRenderer(commonParams);
                case Aurora:
                    return new AuroraBackground(commonParams);
                case Strings:
                    return new BokehScreen(commonParams);
                default:
                    // Reached only if Style gains a value without a case here; each of the six
                    // current values returns above.
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Declaration order fixes each value's ordinal, which indexOf returns and StyleSwitchMap
     * indexes by, so reordering the constants changes those numbers.
     */
    public enum Style {
        Ether(EtherScreen.class),
        Phosphor(PhosphorRenderer.class),
        EqBars(EqRenderer.class),
        RetroGeo(RetroGeometricRenderer.class),
        Aurora(AuroraBackground.class),
        Strings(BokehScreen.class);

        private Style(Class<?> render) {
        }

        /**
         * Example: Ether gives 0 and Strings gives 5.
         */
        public final int indexOf() {
            return ordinal();
        }
    }
}
