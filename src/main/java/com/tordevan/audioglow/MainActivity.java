package com.tordevan.audioglow;

import app.wallpaper.LiveWallpaperActivity;

/** The launcher entry: the wallpaper preview, or its settings when it is already set. */
public class MainActivity extends LiveWallpaperActivity {
    @Override
    public Class getServiceClass() {
        return LWService.class;
    }

    @Override
    public int getMessageResId() {
        return R.string.no_wallpaper_chooser;
    }
}
