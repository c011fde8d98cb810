package app.wallpaper;

import com.badlogic.gdx.ApplicationListener;

/**
 * Renderer driven by {@link WallpaperController}.
 */
public interface WallpaperRenderer extends ApplicationListener {
    /**
     * WallpaperController calls this at the end of every render() with the center, base, blob and
     * background positions.
     */
    void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm);
    void reloadSettings();
    void setInteractive(boolean interactive);
    void setSurfaceSize(int width, int height);
}
