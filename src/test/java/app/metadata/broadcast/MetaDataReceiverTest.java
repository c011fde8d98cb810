/*
 * Registers a MetaDataReceiver with one filter built from every broadcaster in PlayerBroadcasters,
 * and records each MetaData its listener gets. One test checks that a player using upper-case
 * extra keys still yields artist and track. The other checks that playstate broadcasts are passed
 * on as MetaData's empty value only when they report stopped playback.
 */
package app.metadata.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import app.visual.metadata.MetaData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MetaData> received = new ArrayList<>();

    @Before
    public void register() {
        MetaDataReceiver reader = new MetaDataReceiver();
        // The listener appends to received, so each test reads its broadcasts' results in order.
        reader.listener = received::add;
        IntentFilter filter = new IntentFilter();
        // Each broadcaster adds its own actions to the one shared filter.
        for (Broadcaster broadcaster : PlayerBroadcasters.broadcasters) broadcaster.configureFilter(filter);
        app.registerReceiver(reader.receiver, filter);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Delivery waits on the main looper; idling it runs the receiver before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlayerWithUpperCaseExtrasGivesArtistAndTitle() {
        send(new Intent("com.sonyericsson.music.getmusicinfoextension.METADATA_CLEANUP").putExtra("ARTIST", "Ola").putExtra("TRACK", "Tide"));

        assertEquals(1, received.size());
        assertEquals("Ola", received.get(0).artist);
        assertEquals("Tide", received.get(0).track);
    }

    @Test
    public void stoppedPlaybackIsPassedOnAndPlaystateWhilePlayingIsNot() {
        send(new Intent("com.htc.music.playstatechanged").putExtra("isplaying", false));
        // Of the two playstate values sent, only 3 must be passed on; 2 adds nothing.
        send(new Intent("com.amazon.mp3.playstatechanged").putExtra("playstate", 3));
        send(new Intent("com.amazon.mp3.playstatechanged").putExtra("playstate", 2));

        assertEquals(2, received.size());
        // assertSame, so both results must be the one shared empty instance, not equal copies.
        assertSame(MetaData.Companion.getEmpty(), received.get(0));
        assertSame(MetaData.Companion.getEmpty(), received.get(1));
    }
}
