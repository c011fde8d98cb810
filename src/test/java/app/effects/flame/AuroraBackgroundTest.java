/*
 * Tests the Aurora style through StyleHarness. The style must light pixels, and a blade must grow
 * when its own band's level rises. A touch must heat the wind field fully and the heat must fade
 * back to 0 after release. Wind-stream decals must reach the DecalBatch only when
 * Settings.auroraWindstreams is on.
 */
package app.effects.flame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.beat.Settings;
import app.beat.VisualRenderer;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.SimpleOrthoGroupStrategy;
import com.tordevan.audioglow.StyleHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuroraBackgroundTest {

    @Test
    public void auroraDrawsFromTheFactory() {
        StyleHarness aurora = new StyleHarness(VisualRenderer.Style.Aurora);

        aurora.frames(30);

        int lit = aurora.litPixels();
        assertTrue("lit " + lit, lit > 100);
    }

    @Test
    public void bladesFollowTheirBandAndATouchHeatsTheWindColumn() {
        StyleHarness.Beats beats = new StyleHarness.Beats();
        StyleHarness aurora = new StyleHarness(VisualRenderer.Style.Aurora, beats);
        AuroraBackground background = (AuroraBackground) aurora.renderer;
        FlameColumn.Blade blade = background.columns[3].blades[0];
        // Fifteen quiet frames give the blade's reference height; setting the level at the blade's
        // own index to 1 must raise it by more than 20% over the next 15 frames.
        aurora.frames(15);
        float quiet = blade.height;
        beats.levels[blade.index] = 1;
        aurora.frames(15);
        assertTrue(quiet + " -> " + blade.height, blade.height > quiet * 1.2f);

        // Before any touch the summed heat of the wind blades is exactly 0.
        float heat = 0;
        for (FlameColumn.Blade wind : background.windField.blades) heat += wind.heat.value;
        assertEquals(0f, heat, 0f);
        aurora.device.touchDown(aurora.device.width / 2, aurora.device.height / 2);
        aurora.frames(10);
        float hottest = 0;
        for (FlameColumn.Blade wind : background.windField.blades) hottest = Math.max(hottest, wind.heat.value);
        assertEquals(1f, hottest, 0f); // the 0.15 s heat-up has run its course

        aurora.device.touchUp(aurora.device.width / 2, aurora.device.height / 2);
        aurora.frames(21); // past the 0.6 s fade
        // heat still holds the 0 checked above, so this loop sums only the heat left after the
        // fade.
        for (FlameColumn.Blade wind : background.windField.blades) heat += wind.heat.value;
        assertEquals(0f, heat, 0f);
    }

    /** Wind-stream decals that reach the batch in 60 frames. */
    static int windStreamDecals(boolean windstreams) {
        // Counts decals whose texture and U, V origin match the wind-stream region by overriding
        // add on a batch handed to the harness.
        Settings.auroraWindstreams = windstreams;
        int[] count = {0};
        // One-element arrays let the anonymous batch read the harness and update the count;
        // aurora[0] is set after the batch is built, and add is reached only once frames run.
        StyleHarness[] aurora = {null};
        // A device is opened first because building a DecalBatch needs a GL context.
        MesaDevice.open(96, 160);
        DecalBatch decals = new DecalBatch(500, new SimpleOrthoGroupStrategy()) {
            @Override
            public void add(Decal decal) {
                TextureRegion region = decal.getTextureRegion(), wind = aurora[0].assets.au_trWindStream;
                if (region.getTexture() == wind.getTexture() && region.getU() == wind.getU() && region.getV() == wind.getV()) count[0]++;
                super.add(decal);
            }
        };
        aurora[0] = new StyleHarness(VisualRenderer.Style.Aurora, new StyleHarness.Beats(), decals, null);
        aurora[0].frames(60);
        return count[0];
    }

    @Test
    public void windRingsShowOnlyWithWindstreams() {
        try {
            assertTrue(windStreamDecals(true) > 0);
            assertEquals(0, windStreamDecals(false));
        } finally {
            // The setting is static, so it is restored to true whatever the assertions do.
            Settings.auroraWindstreams = true;
        }
    }
}
