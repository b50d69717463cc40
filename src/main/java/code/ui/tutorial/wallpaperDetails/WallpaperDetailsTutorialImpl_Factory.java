/*
 * create returns one shared factory, built on first use of InstanceHolder; since it has no
 * dependencies, one factory serves every caller.
 */
package code.ui.tutorial.wallpaperDetails;

import dagger.internal.Factory;

/**
 * Builds WallpaperDetailsTutorialImpl, which takes no arguments; every get() builds a new one.
 */
public final class WallpaperDetailsTutorialImpl_Factory implements Factory<WallpaperDetailsTutorialImpl> {
  @Override
  public WallpaperDetailsTutorialImpl get() {
    return newInstance();
  }

  public static WallpaperDetailsTutorialImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WallpaperDetailsTutorialImpl newInstance() {
    return new WallpaperDetailsTutorialImpl();
  }

  private static final class InstanceHolder {
    static final WallpaperDetailsTutorialImpl_Factory INSTANCE = new WallpaperDetailsTutorialImpl_Factory();
  }
}
