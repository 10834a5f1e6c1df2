// Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which SDK 35 lacks; without
// it WallpaperManager fails to load. It is no part of the app.
package android.app.wallpaper;

public class WallpaperDescription {
}
