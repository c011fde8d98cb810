package app.beat;

import android.service.wallpaper.WallpaperService;
import app.wallpaper.WallpaperController;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.tordevan.audioglow.LWService;
import org.robolectric.Robolectric;

/** LWService started as the system starts it; its engine builds the controller, which the GL stand-in drives. */
final class WallpaperRun {
    final LWService service;
    final VisualizerScreen screen;
    final WallpaperController controller;
    final MesaDevice device;

    WallpaperRun(int width, int height) {
        service = Robolectric.setupService(LWService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        screen = service.screen;
        controller = (WallpaperController) service.getLiveWallpaper().getApplicationListener();
        device = MesaDevice.open(width, height);
        controller.create();
        controller.resize(width, height);
        frames(2);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) device.frame(controller, 1 / 30f);
    }

    /** Quick taps at one place, one frame down and one up each. */
    void taps(int count) {
        for (int i = 0; i < count; i++) {
            device.touchDown(device.width / 2, device.height / 2);
            frames(1);
            device.touchUp(device.width / 2, device.height / 2);
            frames(1);
        }
    }
}
