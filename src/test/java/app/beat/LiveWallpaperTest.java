package app.beat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import androidx.preference.PreferenceManager;
import app.wallpaper.WallpaperController;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.Color;
import com.tordevan.audioglow.LWService;
import com.tordevan.audioglow.core.eqbars.EqRenderer;
import com.tordevan.audioglow.settings.PrefsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpaper as the system runs it: LWService's engine builds the controller, the GL stand-in draws its frames. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    SharedPreferences prefs;
    MesaDevice device;
    LWService service;
    WallpaperController controller;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The two free styles, so that a change has somewhere to go.
        prefs.edit().putBoolean("key_eqbars_in_rotation", true).putBoolean("key_retrogeo_in_rotation", true).commit();
        Settings.styleCursor = 0;
    }

    void start() {
        service = Robolectric.setupService(LWService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        controller = (WallpaperController) service.getLiveWallpaper().getApplicationListener();
        device = MesaDevice.open(96, 160);
        controller.create();
        controller.resize(device.width, device.height);
        frames(2);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) device.frame(controller, 1 / 30f);
    }

    void taps(int count) {
        for (int i = 0; i < count; i++) {
            device.touchDown(40, 80);
            frames(1);
            device.touchUp(40, 80);
            frames(1);
        }
    }

    @Test
    public void framesDrawTheFirstEnabledStyleWithTheCurrentTheme() {
        start();
        assertSame(service.screen, controller.renderer);
        assertEquals(VisualRenderer.Style.EqBars, service.screen.currentMode);
        assertTrue(service.screen.renderer instanceof EqRenderer);
        ThemeColors theme = new ThemeColors();
        theme.apply(Settings.currentTheme());
        assertEquals(theme.getTopBar(), service.screen.paletteTo.getTopBar());
        assertNotEquals(Color.BLACK, service.screen.paletteTo.getTopBar());
    }

    @Test
    public void aPreferenceChangeIsAppliedOnTheNextFrame() {
        start();
        assertTrue(Settings.showMetaData);
        prefs.edit().putBoolean("key_show_meta_data", false).commit();
        assertTrue(Settings.showMetaData);
        frames(1);
        assertFalse(Settings.showMetaData);
    }

    @Test
    public void aOneFingerDragScrollsTheBars() {
        prefs.edit().putBoolean("key_pseudoscrolling", true).commit();
        start();
        EqRenderer bars = (EqRenderer) service.screen.renderer;
        float before = bars.camera.position.x;
        device.touchDown(90, 80);
        frames(1);
        for (int x = 80; x >= 0; x -= 10) {
            device.touchDragged(x, 80);
            frames(1);
        }
        device.touchUp(0, 80);
        frames(20);
        assertTrue(controller.targetPos > 0.5f);
        assertEquals(controller.targetPos, controller.currentPos, 1e-4f);
        assertTrue(bars.camera.position.x > before);
    }

    @Test
    public void aDoubleTapChangesTheStyleOnlyWhenSet() {
        prefs.edit().putBoolean("key_change_visualization_on_dtap", false).commit();
        start();
        taps(2);
        assertEquals(VisualRenderer.Style.EqBars, service.screen.currentMode);
        prefs.edit().putBoolean("key_change_visualization_on_dtap", true).commit();
        frames(20);
        taps(2);
        assertEquals(VisualRenderer.Style.RetroGeo, service.screen.currentMode);
    }

    @Test
    public void aTripleTapOpensTheSettingsOnlyWhenEnabled() {
        prefs.edit().putBoolean("key_triple_tap_settings", false).commit();
        start();
        taps(3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        prefs.edit().putBoolean("key_triple_tap_settings", true).commit();
        frames(20);
        taps(3);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), started.getComponent().getClassName());
    }
}
