package app.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Front activity that is responsible for presenting a message to the user if the
 * live wallpaper is not available, or for launching a dialog to set it if it is.
 */

public abstract class LiveWallpaperActivity extends Activity {

    /**
     * Its class name is compared with the active wallpaper's service name and sent as the
     * component to the change-wallpaper screen.
     */
    public abstract Class getServiceClass();

    public abstract int getMessageResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Live wallpapers not supported on this device
        Intent launchIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        // No activity handles the live wallpaper chooser, so live wallpapers cannot be picked
        // here. The toast stays after the activity finishes.
        if (launchIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(getApplicationContext(), getMessageResId(),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // If the current wallpaper is this one and it has a configuration activity,
        // open that activity instead of the chooser
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(getBaseContext()).getWallpaperInfo();
        // getWallpaperInfo() is null while a static wallpaper is set, so that case counts as not
        // active.
        boolean thisWallpaperActive = wallpaperInfo != null
                && wallpaperInfo.getServiceName().equals(getServiceClass().getName());
        WallpaperInfo activeInfo = thisWallpaperActive
                ? WallpaperManager.getInstance(getBaseContext()).getWallpaperInfo() : null;
        boolean hasSettingsActivity = activeInfo != null
                && activeInfo.getSettingsActivity() != null;

        if(thisWallpaperActive && hasSettingsActivity) {
            boolean launchedConfigActivity = false;
            WallpaperInfo info = WallpaperManager.getInstance(getBaseContext()).getWallpaperInfo();
            if (info != null) {
                String className = info.getSettingsActivity();

                if (className != null) {
                    Intent wallpaperSettingsIntent = new Intent();
                    wallpaperSettingsIntent.setAction(Intent.ACTION_MAIN);
                    // The explicit component is the settings activity declared by the active
                    // wallpaper's own package.
                    wallpaperSettingsIntent.setComponent(
                            new ComponentName( info.getPackageName(), className));
                    startActivity(wallpaperSettingsIntent);
                    launchedConfigActivity = true;
                }
            }

            if( launchedConfigActivity ) {
                //wallpaper already set. no need to get user to choose again.
                finish();
                return;
            }
        }

        // Try to set wallpaper
        String packageName = getPackageName();
        // The component pairs this app's package with the service's canonical class name, which
        // the change-wallpaper screen uses to preview it.
        ComponentName componentName = new ComponentName(packageName, getServiceClass().getCanonicalName());

        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        startActivity(intent);

        // The activity finishes right after handing off, so it does not stay on the back stack
        // behind the system screen.
        finish();
        return;
    }
}
