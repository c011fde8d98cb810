/*
 * Drives the live wallpaper through WallpaperRun at 96 by 160 and checks what its frames do: the
 * starting style and theme, preferences taking effect on the next frame, touch scrolling, launcher
 * offsets, timed style and theme changes, double and triple taps, and animation in silence.
 * Preferences are written before start() where the engine must see them at creation, and after it
 * where a later frame must pick them up. Settings fields are static and outlive each run, so setUp
 * resets the style cursor.
 */
package app.beat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import app.glow.GlowBar;
import com.tordevan.audioglow.StyleHarness;
import com.tordevan.audioglow.core.eqbars.EqRenderer;
import com.tordevan.audioglow.settings.PrefsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper as the system runs it: LWService's engine builds the controller, the GL stand-in draws its frames. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    SharedPreferences prefs;
    WallpaperRun run;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The two free styles, so that a change has somewhere to go.
        prefs.edit().putBoolean("key_eqbars_in_rotation", true).putBoolean("key_retrogeo_in_rotation", true).commit();
        // styleCursor is static, so without this a style chosen in one test would carry into the
        // next.
        Settings.styleCursor = 0;
    }

    /**
     * Keeps the run in a field so that helpers such as barLevels can reach it.
     */
    WallpaperRun start() {
        return run = new WallpaperRun(96, 160);
    }

    @Test
    public void framesDrawTheFirstEnabledStyleWithTheCurrentTheme() {
        start();
        assertSame(run.screen, run.controller.renderer);
        assertEquals(VisualRenderer.Style.EqBars, run.screen.currentMode);
        assertTrue(run.screen.renderer instanceof EqRenderer);
        ThemeColors theme = new ThemeColors();
        theme.apply(Settings.currentTheme());
        assertEquals(theme.getArtistTextColor(), run.screen.paletteTo.getArtistTextColor());
        assertTrue(StyleHarness.litPixels(run.device) > 100);
    }

    @Test
    public void aPreferenceChangeIsAppliedOnTheNextFrame() {
        start();
        assertTrue(Settings.showMetaData);
        prefs.edit().putBoolean("key_show_meta_data", false).commit();
        // The commit alone does not change the setting; only the next frame applies it.
        assertTrue(Settings.showMetaData);
        run.frames(1);
        assertFalse(Settings.showMetaData);
    }

    @Test
    public void aOneFingerDragScrollsTheBars() {
        prefs.edit().putBoolean("key_pseudoscrolling", true).commit();
        start();
        EqRenderer bars = (EqRenderer) run.screen.renderer;
        float before = bars.camera.position.x;
        run.device.touchDown(90, 80);
        run.frames(1);
        // Drags left from x 90 to 0 in 10-pixel steps, one frame each; after the release, 20
        // frames let the current position settle onto the target.
        for (int x = 80; x >= 0; x -= 10) {
            run.device.touchDragged(x, 80);
            run.frames(1);
        }
        run.device.touchUp(0, 80);
        run.frames(20);
        assertTrue(run.controller.targetPos > 0.5f);
        assertEquals(run.controller.targetPos, run.controller.currentPos, 1e-4f);
        assertTrue(bars.camera.position.x > before);
    }

    @Test
    public void launcherOffsetsPanTheBars() {
        start();
        EqRenderer bars = (EqRenderer) run.screen.renderer;
        float before = bars.camera.position.x;
        // An offset step of 0.25 means five pages, and 30 frames give the pan time to reach the
        // last one.
        run.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0); // the last home screen
        run.frames(30);
        assertEquals(1f, run.controller.centerPos, 0f);
        assertTrue(bars.camera.position.x > before);
    }

    @Test
    public void theStyleAndTheThemeChangeOnTheirInterval() {
        prefs.edit().putInt("key_visualization_change_interval", 1).putInt("key_theme_change_interval", 1).commit(); // 5 s each
        start();
        int theme = Settings.themeIndex;
        run.frames(140); // 4.7 s with the first two
        assertEquals(VisualRenderer.Style.EqBars, run.screen.currentMode);
        assertEquals(theme, Settings.themeIndex);
        // 152 frames at the 30 per second implied above come to about 5.07 s, past the 5 s mark,
        // so the style moves to the next enabled one and the theme changes.
        run.frames(12);
        assertEquals(VisualRenderer.Style.RetroGeo, run.screen.currentMode);
        assertNotEquals(theme, Settings.themeIndex);
    }

    @Test
    public void aDoubleTapChangesTheStyleOnlyWhenSet() {
        prefs.edit().putBoolean("key_change_visualization_on_dtap", false).commit();
        start();
        run.taps(2);
        assertEquals(VisualRenderer.Style.EqBars, run.screen.currentMode);
        prefs.edit().putBoolean("key_change_visualization_on_dtap", true).commit();
        // Twenty frames pass so that the changed preference is read before tapping again.
        run.frames(20);
        run.taps(2);
        assertEquals(VisualRenderer.Style.RetroGeo, run.screen.currentMode);
    }

    /** The rotation's place outlives a wallpaper in its process; the next one starts on an enabled style. */
    @Test
    public void aWallpaperStartedAgainAfterTheRotationShrankDrawsAnEnabledStyle() {
        start();
        run.taps(2);
        assertEquals(VisualRenderer.Style.RetroGeo, run.screen.currentMode);
        // onDestroy ends the first wallpaper, and the rotation then shrinks to EqBars alone before
        // a second one starts.
        run.service.onDestroy();
        prefs.edit().putBoolean("key_retrogeo_in_rotation", false).commit();

        start();

        assertEquals(VisualRenderer.Style.EqBars, run.screen.currentMode);
    }

    @Test
    public void aTripleTapOpensTheSettingsOnlyWhenEnabled() {
        prefs.edit().putBoolean("key_triple_tap_settings", false).commit();
        start();
        run.taps(3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        prefs.edit().putBoolean("key_triple_tap_settings", true).commit();
        run.frames(20);
        run.taps(3);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Without RECORD_AUDIO the output reads as silence: 5 s into it the bars follow pseudo beats, with "Animate without sound" on. */
    @Test
    public void inSilenceTheBarsAnimateOnlyWhenSet() {
        prefs.edit().putBoolean("key_auto_animate", false).commit();
        start();
        run.frames(210);
        // With auto-animate off, 210 frames (7 s) leave every bar at zero.
        assertEquals(0f, barLevels(), 0f);
        prefs.edit().putBoolean("key_auto_animate", true).commit();
        run.frames(60);
        assertTrue(barLevels() > 0);
    }

    /**
     * Sums the level of every bar of the current renderer, which must be an EqRenderer.
     */
    float barLevels() {
        float sum = 0;
        for (GlowBar bar : ((EqRenderer) run.screen.renderer).bars) sum += bar.level;
        return sum;
    }
}
