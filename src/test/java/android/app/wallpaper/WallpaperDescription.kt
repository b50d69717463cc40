// Stand-in for android.app.wallpaper.WallpaperDescription (Android 16, API 36), for the test host
// only: Robolectric 4.18.1's ShadowWallpaperManager names it in its fields and methods, and the
// SDK 35 android-all jar the tests run on lacks it, so WallpaperManager failed to load
// (NoClassDefFoundError) and no screen could set a wallpaper.
package android.app.wallpaper

/**
 * Has no members: loading succeeds once a class of exactly this package and name exists, so
 * renaming or moving it would bring the loading failure back.
 */
class WallpaperDescription
