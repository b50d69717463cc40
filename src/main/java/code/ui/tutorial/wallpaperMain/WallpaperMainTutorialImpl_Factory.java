/*
 * With no dependencies to hold, create always returns the same factory, built when InstanceHolder
 * is first loaded.
 */
package code.ui.tutorial.wallpaperMain;

import dagger.internal.Factory;

/**
 * Builds WallpaperMainTutorialImpl, which takes no arguments; every get() builds a new one.
 */
public final class WallpaperMainTutorialImpl_Factory implements Factory<WallpaperMainTutorialImpl> {
  @Override
  public WallpaperMainTutorialImpl get() {
    return newInstance();
  }

  public static WallpaperMainTutorialImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WallpaperMainTutorialImpl newInstance() {
    return new WallpaperMainTutorialImpl();
  }

  private static final class InstanceHolder {
    static final WallpaperMainTutorialImpl_Factory INSTANCE = new WallpaperMainTutorialImpl_Factory();
  }
}
