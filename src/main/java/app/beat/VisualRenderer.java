package app.beat;

import app.bokeh.effect.BokehScreen;
import app.ether.EtherScreen;
import app.effects.flame.AuroraBackground;
import com.tordevan.audioglow.core.Assets;
import com.tordevan.audioglow.core.eqbars.EqRenderer;
import com.tordevan.audioglow.core.phosphor.PhosphorRenderer;
import com.tordevan.audioglow.core.retrogeo.RetroGeometricRenderer;

import e.o.c.f_2;
import e.o.c.h_2;

/**
 * Base for every visual style. It holds the shared batches, assets and scale taken from Params.
 */
public abstract class VisualRenderer implements a.a.b.a.b {

    public static final Factory FACTORY = new Factory(null);

    public final VisualizerScreen settings;
    public final a.c.a.o.t.k spriteBatch;
    public final a.c.a.o.u.l.b decalBatch;
    public final a.a.c.b<a.a.c.c.a_2> flexBatch;
    public final TrackInfoView metaDataDisplayer;
    public final Assets assets;
    public final float scale;
    public ThemeColors levels;

    public boolean started;

    /**
     * Copies every Params field. Each renderer gets its own fresh ThemeColors.
     */
    public VisualRenderer(Params commonParams) {
        settings = commonParams.renderer;
        spriteBatch = commonParams.spriteBatch;
        decalBatch = commonParams.decalBatch;
        flexBatch = commonParams.flexBatch;
        metaDataDisplayer = commonParams.metaDataDisplayer;
        assets = commonParams.assets;
        scale = commonParams.scale;
        levels = new ThemeColors();
    }

    /**
     * These four hooks do nothing here, so a subclass that needs any of them must override it.
     */
    @Override
    public void a() {
    }

    @Override
    public void a(int width, int height) {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    public abstract a.c.a.i getTarget();

    /**
     * While the meta countdown is active, pseudoAnalysis drives the visuals in place of
     * audioAnalysis.
     */
    public final BeatEffect getSettings() {
        return this.settings.metaCountdownActive ? this.settings.pseudoAnalysis : this.settings.audioAnalysis;
    }

    public static final class Params {
        public final VisualizerScreen renderer;
        public final a.c.a.o.t.k spriteBatch;
        public final a.c.a.o.u.l.b decalBatch;
        public final a.a.c.b<a.a.c.c.a_2> flexBatch;
        public final TrackInfoView metaDataDisplayer;
        public final Assets assets;
        public final float scale;

        public Params(VisualizerScreen renderer, a.c.a.o.t.k spriteBatch, a.c.a.o.u.l.b decalBatch,
                      a.a.c.b<a.a.c.c.a_2> flexBatch, TrackInfoView metaDataDisplayer,
                      Assets assets, float scale) {
            // Every reference argument must be non-null; scale is primitive and unchecked. If
            // h_2.a returns, throw null raises a NullPointerException.
            if (renderer == null) {
                h_2.a("renderer");
                throw null;
            }
            if (spriteBatch == null) {
                h_2.a("spriteBatch");
                throw null;
            }
            if (decalBatch == null) {
                h_2.a("decalBatch");
                throw null;
            }
            if (flexBatch == null) {
                h_2.a("flexBatch");
                throw null;
            }
            if (metaDataDisplayer == null) {
                h_2.a("metaDataDisplayer");
                throw null;
            }
            if (assets == null) {
                h_2.a("assets");
                throw null;
            }
            this.renderer = renderer;
            this.spriteBatch = spriteBatch;
            this.decalBatch = decalBatch;
            this.flexBatch = flexBatch;
            this.metaDataDisplayer = metaDataDisplayer;
            this.assets = assets;
            this.scale = scale;
        }
    }

    public final boolean isPlaying() {
        return settings.isPlaying();
    }

    public static final class Factory {

        public Factory(f_2 marker) {
        }

        /**
         * Builds a new renderer for the style. Only EqBars takes an extra argument, false. Both
         * arguments must be non-null.
         */
        public final VisualRenderer create(Style style, Params commonParams) {
            if (style == null) {
                h_2.a("style");
                throw null;
            }
            if (commonParams == null) {
                h_2.a("commonParams");
                throw null;
            }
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
                // Reached only by a Style constant that has no case above, so adding a constant
                // needs a new case here.
                default:
                    throw new e.d_2();
            }
        }
    }

    /**
     * Declaration order fixes each constant's ordinal, which StyleSwitchMap uses as an array
     * index.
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

        public final int indexOf() {
            return d.b.p.l.b(values(), this);
        }
    }
}
