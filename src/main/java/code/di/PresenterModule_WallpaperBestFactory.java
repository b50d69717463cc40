/*
 * Supplies the best-wallpapers item's Presenter contract from a WallpaperBestItemPresenter
 * provider. get() fetches a presenter, converts it through bindWallpaperBestItem on the stored
 * module and returns it only after a null check.
 */
package code.di;

import code.ui.main_section_wallpaper.best.WallpaperBestItemContract;
import code.ui.main_section_wallpaper.best.WallpaperBestItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperBestItemPresenter under its contract interface, going through the module's bindWallpaperBestItem method.
 */
public final class PresenterModule_WallpaperBestFactory implements Factory<WallpaperBestItemContract.Presenter> {
  private final PresenterModule module;

  /**
   * Consulted on each get(); any reuse of presenters comes from the provider, not from this class.
   */
  private final Provider<WallpaperBestItemPresenter> presenterProvider;

  private PresenterModule_WallpaperBestFactory(PresenterModule module, Provider<WallpaperBestItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperBestItemContract.Presenter get() {
    return provideWallpaperBest(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperBestFactory create(PresenterModule module, Provider<WallpaperBestItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperBestFactory(module, presenterProvider);
  }

  public static WallpaperBestItemContract.Presenter provideWallpaperBest(PresenterModule instance, WallpaperBestItemPresenter presenter) {
    // Same conversion as get(), usable without building a factory.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperBestItem(presenter));
  }
}
