package app.beat;

import android.media.audiofx.Visualizer;
import android.service.wallpaper.WallpaperService;
import app.visualizer.DefaultVisualizer;
import app.visualizer.VisualizerController;
import app.wallpaper.WallpaperController;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.tordevan.audioglow.LWService;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

/** LWService started as the system starts it; its engine builds the controller, which the GL stand-in drives. */
public final class WallpaperRun {
    final LWService service;
    final VisualizerScreen screen;
    final WallpaperController controller;
    final MesaDevice device;

    WallpaperRun(int width, int height) {
        service = startService();
        screen = service.screen;
        controller = (WallpaperController) service.getLiveWallpaper().getApplicationListener();
        device = MesaDevice.open(width, height);
        controller.create();
        controller.resize(width, height);
        frames(2);
    }

    /** The service with its engine's surface created: what onCreateApplication built, before any frame. */
    public static LWService startService() {
        LWService service = Robolectric.setupService(LWService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return service;
    }

    /** The audio source the service handed to its screen. */
    public static DefaultVisualizer audioOf(LWService service) {
        return (DefaultVisualizer) service.screen.audioAnalysis;
    }

    /** The host's Visualizer that the service's audio source captures from, fed with one FFT frame. */
    public static ShadowVisualizer visualizerOf(LWService service, byte[] fft) throws Exception {
        Field field = VisualizerController.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        Visualizer visualizer = (Visualizer) field.get(audioOf(service).dataSource);
        if (visualizer == null) return null;
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getFft(byte[] into) {
                System.arraycopy(fft, 0, into, 0, into.length);
                return Visualizer.SUCCESS;
            }
        });
        return shadow;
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
