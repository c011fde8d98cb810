/*
 * Runs the app in Robolectric with native graphics and saves what it draws as PNGs under
 * target/start, for looking at rather than checking. The start property picks either the
 * wallpaper, run through WallpaperRun and optionally fed audio, taps and track metadata, or an
 * activity whose decor view is drawn into a bitmap; each path prints a one-line summary.
 */
package app.beat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import com.tordevan.audioglow.IAPActivity;
import com.tordevan.audioglow.MainActivity;
import com.tordevan.audioglow.settings.PrefsActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The README's start command, not a test (it asserts nothing; the test command leaves it out):
 * {@code mvn -q test -Dtest=Start} starts LWService as the system does and writes frames as PNGs
 * under target/start. Options: -Dframes=N, -Dtaps=N (quick taps after the first frames),
 * -Daudio=true (RECORD_AUDIO granted, a loud band fed to the Visualizer that moves each frame),
 * -Dartist=.. -Dtrack=.. (a player's metadata broadcast), -Dstart=launcher|settings|purchase (that
 * activity's window instead).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    final Application app = RuntimeEnvironment.getApplication();
    final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        String activity = System.getProperty("start", "wallpaper");
        // Any start value other than wallpaper, settings or purchase opens MainActivity.
        if (activity.equals("wallpaper")) wallpaper();
        else window(activity.equals("settings") ? PrefsActivity.class : activity.equals("purchase") ? IAPActivity.class : MainActivity.class);
    }

    void wallpaper() throws Exception {
        boolean audio = Boolean.getBoolean("audio");
        if (audio) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WallpaperRun run = new WallpaperRun(360, 640);
        // The same buffer is handed to visualizerOf and refilled each frame before
        // triggerDataCapture.
        byte[] fft = new byte[1024];
        ShadowVisualizer visualizer = audio ? WallpaperRun.visualizerOf(run.service, fft) : null;
        if (System.getProperty("artist") != null || System.getProperty("track") != null) {
            app.sendBroadcast(new Intent("com.sec.android.app.music.metachanged")
                    .putExtra("artist", System.getProperty("artist", "")).putExtra("track", System.getProperty("track", "")));
            // Idling the main looper delivers the broadcast before the taps and frames run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        run.taps(Integer.getInteger("taps", 0));
        int frames = Integer.getInteger("frames", 60);
        for (int i = 1; i <= frames; i++) {
            if (audio) {
                java.util.Arrays.fill(fft, (byte) 0);
                // The band's start moves 12 bins per frame and wraps within 480: frame 1 starts at
                // bin 14, and frame 40 at bin 2, since 480 mod 480 is 0. Each bin sets both bytes
                // of its pair, at 2b and 2b+1, to 100.
                int bin = 2 + (i * 12) % 480; // a band of 32 bins, what one of 16 bars samples from the 513
                for (int b = bin; b < bin + 32; b++) fft[2 * b] = fft[2 * b + 1] = 100;
                visualizer.triggerDataCapture();
            }
            run.frames(1);
            // Frames are saved on every 20th frame and on the last, so 60 frames give files 020,
            // 040 and 060.
            if (i % 20 == 0 || i == frames) {
                File png = new File(out, String.format("frame-%03d.png", i));
                PixmapIO.writePNG(new FileHandle(png), run.device.readPixels(), -1, true);
                System.out.println("wrote " + png);
            }
        }
        System.out.println("style " + run.screen.currentMode + ", theme " + Settings.currentTheme().name + ", frames " + frames
                + (audio ? ", audio fed" : "") + ", track info " + run.screen.metaDataDisplayer.artistText + " / " + run.screen.metaDataDisplayer.trackText);
    }

    void window(Class<? extends Activity> type) throws Exception {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1 because a bitmap can't be created with a zero size,
        // which a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, type.getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Reports any activity the window asked to start and the latest toast, as signs of what it
        // did on launch.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("started " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ", wrote " + png
                + (next != null ? ", it asked for " + next.getAction() + " " + next.getExtras() : "")
                + (ShadowToast.getTextOfLatestToast() != null ? ", toast: " + ShadowToast.getTextOfLatestToast() : ""));
    }
}
