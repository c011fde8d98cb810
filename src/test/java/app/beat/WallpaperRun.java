package app.beat;

import android.media.audiofx.Visualizer;
import android.service.wallpaper.WallpaperService;
import app.visualizer.DefaultVisualizer;
import app.visualizer.VisualizerController;
import app.wallpaper.WallpaperController;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.utils.Array;
import com.tordevan.audioglow.LWService;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

/** LWService started as the system starts it; its engine builds the controller, which the GL stand-in drives. */
public final class WallpaperRun {
    final LWService service;
    final WallpaperService.Engine engine;
    final VisualizerScreen screen;
    final WallpaperController controller;
    final MesaDevice device;

    WallpaperRun(int width, int height) {
        service = Robolectric.setupService(LWService.class);
        engine = attach(service);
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
        attach(service);
        return service;
    }

    /** The engine the system asks the service for, with its surface created. */
    static WallpaperService.Engine attach(LWService service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return engine;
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

    /** Frames of 1/30 s, each after the runnables the backend was handed (engine events), as its render loop runs them. */
    void frames(int count) {
        Array<Runnable> runnables = service.getLiveWallpaper().getRunnables();
        for (int i = 0; i < count; i++) {
            Array<Runnable> pending = new Array<>(runnables);
            runnables.clear();
            for (Runnable runnable : pending) runnable.run();
            device.frame(controller, 1 / 30f);
        }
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
