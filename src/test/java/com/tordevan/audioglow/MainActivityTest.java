/*
 * Checks how MainActivity reacts to the live wallpaper chooser being present or missing on the
 * device. Two activities are built in one test: the first runs while nothing resolves the chooser
 * intent, and the second runs after a chooser entry has been registered with Robolectric's package
 * manager shadow.
 */
package com.tordevan.audioglow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void theLauncherAsksForTheChangeWallpaperScreenWithTheService() {
        // With no resolver for the chooser intent, the test expects no activity to start and a
        // toast with the no_wallpaper_chooser string.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_wallpaper_chooser), ShadowToast.getTextOfLatestToast());

        // A fake resolver for ACTION_LIVE_WALLPAPER_CHOOSER lets the second launch go ahead; it
        // must then ask for ACTION_CHANGE_LIVE_WALLPAPER with LWService as the component extra.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "com.android.wallpaper.livepicker";
        chooser.activityInfo.name = "LiveWallpaperActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), LWService.class),
                started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
