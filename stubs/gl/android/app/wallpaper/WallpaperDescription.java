/*
 * Stand-in for an Android 16 class (tests only). Robolectric 4.18.1's WallpaperManager shadow holds
 * fields of this type, which Android 15's framework jar lacks, so WallpaperManager cannot load on
 * SDK 35 without it. Nothing here uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
