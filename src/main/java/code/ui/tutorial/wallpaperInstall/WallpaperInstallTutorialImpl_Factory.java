/*
 * Supplies WallpaperInstallTutorialImpl instances, which need no dependencies. create() always
 * returns the same factory object, while every get() or newInstance() call constructs a new
 * instance.
 */
package code.ui.tutorial.wallpaperInstall;

import dagger.internal.Factory;

public final class WallpaperInstallTutorialImpl_Factory
    implements Factory<WallpaperInstallTutorialImpl> {
  @Override
  public WallpaperInstallTutorialImpl get() {
    return newInstance();
  }

  public static WallpaperInstallTutorialImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WallpaperInstallTutorialImpl newInstance() {
    return new WallpaperInstallTutorialImpl();
  }

  /**
   * The holder class loads on the first create() call, so the shared factory is created then and
   * reused afterwards.
   */
  private static final class InstanceHolder {
    private static final WallpaperInstallTutorialImpl_Factory INSTANCE =
        new WallpaperInstallTutorialImpl_Factory();
  }
}
