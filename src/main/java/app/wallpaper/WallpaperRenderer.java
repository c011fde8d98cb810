package app.wallpaper;

/**
 * Renderer driven by {@link WallpaperController}.
 */
public interface WallpaperRenderer extends a.c.a.b {
    /**
     * WallpaperController calls this at the end of every d() with the center, base, blob and
     * background positions.
     */
    void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm);
    void reloadSettings();
    void setInteractive(boolean interactive);
    void setSurfaceSize(int width, int height);
}
