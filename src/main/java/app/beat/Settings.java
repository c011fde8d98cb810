/*
 * Holds the program's configuration as static fields, along with the theme list and the rotation
 * through the enabled visual styles. Theme reads and writes are made under the themes array's
 * monitor, and style changes under enabledStyles' monitor. The plain fields have no locking.
 */
package app.beat;

import com.tordevan.audioglow.core.Theme;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

public class Settings {

    /**
     * themeIndex may grow past the list size; each read in this class reduces it modulo the size.
     */
    public static final Array<Theme> themes = new Array<>();
    public static int themeIndex = 0;
    /**
     * Holds style indexes in insertion order. It starts empty, so setStyles must run before
     * nextStyle, which divides by its size.
     */
    public static final IntArray enabledStyles;
    /**
     * A position within enabledStyles, not a style index.
     */
    public static int styleCursor = 0;

    static {
        enabledStyles = new IntArray(true, VisualRenderer.Style.values().length);
    }

    public static void setStyles(VisualRenderer.Style[] styles) {
        synchronized (enabledStyles) {
            enabledStyles.clear();
            for (VisualRenderer.Style style : styles) {
                // A style listed twice is added twice and gets two turns per cycle.
                enabledStyles.add(style.indexOf());
            }
            // An empty selection falls back to style index 0, which keeps the list non-empty.
            if(enabledStyles.size == 0) enabledStyles.add(0);
        }
    }

    public static VisualRenderer.Style nextStyle() {
        synchronized (enabledStyles) {
            // The cursor advances before the read and is reduced modulo the current size, so a
            // list that shrank still yields a valid position. With enabled styles [0, 2, 3] and
            // cursor 0, the call returns style 2. A cursor of 4 on a two-entry list moves to 1.
            styleCursor = (styleCursor + 1) % enabledStyles.size;
            return VisualRenderer.Style.values()[enabledStyles.get(styleCursor)];
        }
    }

    // Written by PreferenceLoader from the stored preferences.
    public static boolean pseudoScrolling = false;
    public static float eqValueScale = 1f, etherValueScale = 1f, phosphorValueScale = 1f;
    public static int visualizationChangeInterval = 0, themeChangeInterval = 0;
    public static boolean changeVisualizationOnSong = false, changeVisualizationOnDtap = true;
    public static boolean changeThemeOnSong = false, changeThemeOnDtap = false;
    public static boolean showMetaData = true, repeatMetaDisplay = true;
    /**
     * TrackInfoView.computeScale divides 20000 by this value, so a larger size gives a smaller
     * text camera and larger text. A size of 22 gives a view about 909 units on its shorter side.
     */
    public static int metaDataSize = 22;
    /**
     * Read by TrackInfoView.drawScrolled as the vertical position of the text block; lower values
     * place the block lower.
     */
    public static float textHeight = 0.5f;
    public static float eqHorizonPosition = 0.5f, auroraHorizonPosition = 0.5f, phosphorHorizonPosition = 0.5f, etherHorizonPosition = 0.5f;
    public static SoundMode horizonGlowMode = SoundMode.Always;
    public static int eqBarShape = 0, eqMarkerShape = 0;
    public static boolean eqMarkerVisible = true;
    public static float eqReflectionBrightness = 0.5f;
    public static int eqParticles = 75, eqParticleLimit = 150;
    public static int eqLandscapeZoom = 3, eqPortraitZoom = 7;
    public static boolean eqLensBloom = true, eqLockScrolling = false;
    public static int rgParticleShape = 0;
    public static boolean rgFilmGrain = true, rgViewBob = true, rgColorSeparation = true;
    public static float stringsParticleCount = 0.5f, stringsTempo = 1f;
    public static boolean stringsAllowTouchAlways = false;
    public static boolean auroraWindstreams = true, auroraHqBackground = true;
    public static float phosphorDiameter = 0.5f, phosphorResolution = 0.5f, phosphorSmokeSpeed = 0.5f, phosphorRotationSpeed = 0.5f;
    public static boolean etherEnvParticles = true;
    // Read by the renderers; no preference sets them.
    public static boolean barHighlight = true, followScroll = true;
    public static int landscapeOffset = 0, portraitOffset = 0;
    public static float textScale = 1f;
    public static boolean disposeInactiveRenderers = false;
    public static boolean enabled = true, lowPowerMode = false;
    public static boolean useDepthParallax = true;

    public static boolean overlayEnabled = false;
    public static boolean barsEnabled = true;
    public static boolean markersEnabled = true;
    public static boolean blurEnabled = true;
    public static boolean trailEnabled = true;
    public static boolean invertColors = false;
    public static boolean mirrorX = false;
    public static boolean mirrorY = false;
    public static boolean tintEnabled = false;
    public static int barCount = 22;
    public static float offsetX = 0f;
    public static float offsetY = 0f;
    public static float scrollFraction = 0.75f;
    public static float zoom = 1f;
    public static boolean smoothing = true;
    public static float smoothFactor = 0.25f;
    public static boolean animate = true;
    public static int fadeDurationMs = 200;
    public static int metaDurationMs = 450;
    public static boolean showMeta = true;
    public static boolean showFps = false;
    public static SoundMode soundMode = SoundMode.OnlyWithSound;
    public static int backgroundIndex = -2;
    public static int selectedIndex = 0;

    public static int lastIndex = 0;

    public static enum SoundMode {
        None,
        OnlyWithSound,
        Always
    }

    public static int ringCount = 6;
    public static int barWidth = 15;
    public static int colorMode = 0;
    public static boolean peakHold = true;
    public static float gain = 1f;
    public static float decay = 0.3f;
    public static boolean lowPass = true;
    public static int channels = 2;
    public static boolean showWaves = true;
    public static boolean showRings = true;
    public static boolean showGlow = true;
    public static boolean showText = true;

    public static float glowAmount = 0.3f;
    public static float brightness = 1f;
    public static float contrast = 0.3f;
    public static boolean invert = true;
    public static float peakScale = 1f;
    public static float threshold = 0.75f;
    public static float stepSize = 0.16667f;
    public static float alpha = 1f;
    public static float alphaScale = 1f;
    public static float edgeSoftness = 0.3f;
    public static float elapsed;
    public static boolean flipY = true;

    /**
     * An empty list yields a new Theme that is not stored in the list. With themeIndex 7 and three
     * themes, the call returns theme 1.
     */
    public static Theme currentTheme() {
        synchronized (themes) {
            if (themes.size == 0) return new Theme();
            return themes.get(themeIndex % themes.size);
        }
    }

    /**
     * Copies the given themes into the shared array, so later changes to the caller's Array don't
     * reach it. themeIndex is kept and is reduced on the next read.
     */
    public static void setThemes(Array<Theme> themes) {
        synchronized (Settings.themes) {
            Settings.themes.clear();
            Settings.themes.addAll(themes);
        }
    }

    /**
     * Searches forward from the theme after the current one, wrapping, and selects the first
     * enabled theme. The current theme is checked last. An empty list returns a new Theme. When
     * none is enabled, themes.first() is returned and the index is unchanged.
     */
    public static Theme pickTheme() {
        synchronized (themes) {
            if (themes.size == 0) return new Theme();
            // Candidates start after the current index and end on it; with four themes and index 2
            // the order is 3, 0, 1, 2.
            for (int i = 1; i <= themes.size; i++) {
                int candidate = (themeIndex + i) % themes.size;
                Theme theme = themes.get(candidate);
                if (theme.enabled) {
                    themeIndex = candidate;
                    return theme;
                }
            }
            return themes.first();
        }
    }
}
