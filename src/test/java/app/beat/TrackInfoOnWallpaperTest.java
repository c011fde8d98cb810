/*
 * Starts the live wallpaper through WallpaperRun and sends player broadcasts through the
 * application, idling the main looper so the service's receiver handles each one before frames are
 * stepped. The tests check several things. Artist and title must reach TrackInfoView, and
 * destroying the service must stop the receiver. The style must change on a new track only when
 * the preference is set. A stopped broadcast must clear the text once captured audio goes silent,
 * and text must be drawn only when enabled and only as glyph shapes. Text pixels are found by
 * comparing the read-back frame with the palette's background color.
 */
package app.beat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVisualizer;

/** Track info from players reaches the running wallpaper through the service's own receiver and screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoOnWallpaperTest {
    final Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // The preferences are written with commit() so they are stored before the test builds its
        // wallpaper; Settings.styleCursor is a static field, so it is reset here or it would carry
        // over from an earlier test.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("key_eqbars_in_rotation", true).putBoolean("key_retrogeo_in_rotation", true)
                .putInt("key_eq_particle_count", 0).commit();
        Settings.styleCursor = 0;
    }

    void send(Intent intent) {
        // Under Robolectric the broadcast waits on the main looper; idling the looper runs the
        // receiver before send returns.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pixels read back (row 0 at the bottom of the screen) that differ from the cleared background. */
    boolean[][] textMask(WallpaperRun run) {
        Pixmap frame = run.device.readPixels();
        Color background = run.screen.paletteTo.getBackgroundColor(), pixel = new Color();
        boolean[][] text = new boolean[frame.getHeight()][frame.getWidth()];
        for (int y = 0; y < text.length; y++) for (int x = 0; x < frame.getWidth(); x++) {
            Color.rgba8888ToColor(pixel, frame.getPixel(x, y));
            // A pixel counts as lit when its summed RGB distance from the background exceeds 0.1:
            // one channel off by 0.2 lights it, while three channels each off by 0.03 (0.09 in
            // total) do not.
            text[y][x] = Math.abs(pixel.r - background.r) + Math.abs(pixel.g - background.g) + Math.abs(pixel.b - background.b) > 0.1f;
        }
        return text;
    }

    /** Lit pixels of the bottom three tenths of the screen, where the bars' reflection of the track text sits and the bars do not reach. */
    int textPixels(WallpaperRun run) {
        boolean[][] text = textMask(run);
        int count = 0;
        // Only rows below height * 3 / 10 are counted; for a 320-row frame that is rows 0 to 95.
        for (int y = 0; y < text.length * 3 / 10; y++) for (boolean lit : text[y]) if (lit) count++;
        return count;
    }

    Intent htcTrack(String artist, String track) {
        // Lower-case artist and track extras with isplaying true, the broadcast form most tests
        // here reuse.
        return new Intent("com.htc.music.metachanged").putExtra("artist", artist).putExtra("track", track).putExtra("isplaying", true);
    }

    @Test
    public void playersBroadcastsPutArtistAndTitleOnTheWallpaper() {
        WallpaperRun run = new WallpaperRun(96, 160);
        TrackInfoView view = run.screen.metaDataDisplayer;
        send(htcTrack("Nina", "Lilac"));
        // Sixty frames of 1/30 s give the text two seconds, by which time the track line must be
        // at its full value 1.
        run.frames(60);
        assertEquals("Nina", view.artistText);
        assertEquals("Lilac", view.trackText);
        assertEquals(1f, view.trackLine.value, 0.001f);

        Bundle track = new Bundle();
        track.putString("artist", "Pia");
        track.putString("title", "Dune");
        // This player puts artist and title inside a Bundle extra named track, using the key
        // title, and its text must replace the first track's.
        send(new Intent("com.maxmpz.audioplayer.TRACK_CHANGED").putExtra("track", track));
        run.frames(60);
        assertEquals("Pia", view.artistText);
        assertEquals("Dune", view.trackText);
    }

    @Test
    public void theReceiverIsGoneWithTheService() {
        WallpaperRun run = new WallpaperRun(96, 160);
        // Once onDestroy has run, the broadcast must not reach the screen, so metaDataReceived
        // stays false.
        run.service.onDestroy();
        send(htcTrack("Nina", "Lilac"));
        assertFalse(run.screen.metaDataReceived);
    }

    @Test
    public void aNewTrackChangesTheStyleOnlyWhenSet() {
        prefs.edit().putBoolean("key_change_visualization_on_song", false).commit();
        WallpaperRun run = new WallpaperRun(96, 160);
        send(htcTrack("Nina", "Lilac"));
        run.frames(1);
        // Styles start from cursor 0 with EqBars and RetroGeo in rotation: with the preference
        // off, a track leaves EqBars; once it is on, a track with a new title moves to RetroGeo.
        assertEquals(VisualRenderer.Style.EqBars, run.screen.currentMode);

        prefs.edit().putBoolean("key_change_visualization_on_song", true).commit();
        run.frames(1);
        send(htcTrack("Nina", "Tide"));
        run.frames(1);
        assertEquals(VisualRenderer.Style.RetroGeo, run.screen.currentMode);
    }

    @Test
    public void aStoppedBroadcastClearsTheTextOnceTheSoundStops() throws Exception {
        // The permission must be granted before the service starts, or capture never begins and
        // visualizerOf returns null.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WallpaperRun run = new WallpaperRun(96, 160);
        byte[] fft = new byte[1024];
        // Indexes 20 and 21 are the two bytes of FFT bin 10 in the 2 * bin layout, so every
        // capture carries sound while the text fades in.
        fft[20] = fft[21] = 100;
        ShadowVisualizer visualizer = WallpaperRun.visualizerOf(run.service, fft);
        TrackInfoView view = run.screen.metaDataDisplayer;
        send(htcTrack("Nina", "Lilac"));
        // Each frame gets a fresh capture so the source keeps hearing the loud bin for the full
        // two seconds.
        for (int i = 0; i < 60; i++) {
            visualizer.triggerDataCapture();
            run.frames(1);
        }
        assertEquals(1f, view.artistLine.value, 0.001f);

        // While sound plays the text stays; a second of silence is far from the 5 s that clears it anyway.
        send(new Intent("com.htc.music.playstatechanged").putExtra("isplaying", false));
        fft[20] = fft[21] = 0;
        for (int i = 0; i < 30; i++) {
            visualizer.triggerDataCapture();
            run.frames(1);
        }
        // After the stopped broadcast and the silent captures, the artist line's fade must be
        // finished and back in IDLE, with both lines at exactly 0.
        assertEquals(TrackInfoView.FadeState.IDLE, view.artistLine.state);
        assertEquals(0f, view.artistLine.value, 0f);
        assertEquals(0f, view.trackLine.value, 0f);
    }

    @Test
    public void withShowMetaDataOffNoTextIsDrawn() {
        // A 180x320 frame and wide capital letters give enough lit pixels in the bottom band to
        // pass the 50-pixel threshold.
        WallpaperRun run = new WallpaperRun(180, 320);
        send(htcTrack("WWWWWWWW", "MMMMMMMM"));
        run.frames(60);
        assertTrue(textPixels(run) > 50);

        prefs.edit().putBoolean("key_show_meta_data", false).commit();
        // One frame after key_show_meta_data is turned off, no lit pixel may remain in the bottom
        // band.
        run.frames(1);
        assertEquals(0, textPixels(run));
    }

    /** The upright text in the top three tenths of the screen. */
    @Test
    public void onlyTheGlyphsOfTheTextAreDrawn() {
        WallpaperRun run = new WallpaperRun(360, 640);
        send(htcTrack("/", "/"));
        run.frames(60);
        boolean[][] text = textMask(run);
        int left = Integer.MAX_VALUE, right = -1, bottom = Integer.MAX_VALUE, top = -1;
        // Scans rows from 7/10 of the height upward, rows 448 to 639 for a 640-row frame, keeping
        // the bounding box of every lit pixel.
        for (int y = text.length * 7 / 10; y < text.length; y++) for (int x = 0; x < text[y].length; x++) if (text[y][x]) {
            left = Math.min(left, x); right = Math.max(right, x); bottom = Math.min(bottom, y); top = Math.max(top, y);
        }
        // The box must be wider than 4 and taller than 8 so the corner check below is made on
        // drawn text, not on a stray pixel.
        assertTrue(right - left > 4 && top - bottom > 8);
        // The artist's slash rises from the bottom left of its glyph quad to the top right: the quad's top left is no glyph.
        assertFalse(text[top][left]);
    }
}
