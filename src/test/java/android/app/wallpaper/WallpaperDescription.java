// Test host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
// class in its methods, and the SDK 35 android-all jar lacks it, so WallpaperManager (read by the
// login screen) would not load. An empty class lets the shadow load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
