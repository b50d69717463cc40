/*
 * Provides the double wallpaper item's Presenter contract. get() obtains a
 * WallpaperDoubleItemPresenter from the provider, hands it to the module's
 * bindWallpaperDoubleItem, and returns that result once it is known to be non-null.
 */
package code.di;

import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemContract;
import code.ui.main_section_wallpaper.double_wallpaper.WallpaperDoubleItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperDoubleItemPresenter under its contract interface, going through the module's bindWallpaperDoubleItem method.
 */
public final class PresenterModule_WallpaperDoubleFactory implements Factory<WallpaperDoubleItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperDoubleItemPresenter> presenterProvider;

  /**
   * Stores references only; a null here would not be noticed until get() dereferences it.
   */
  private PresenterModule_WallpaperDoubleFactory(PresenterModule module, Provider<WallpaperDoubleItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperDoubleItemContract.Presenter get() {
    return provideWallpaperDouble(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperDoubleFactory create(PresenterModule module, Provider<WallpaperDoubleItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperDoubleFactory(module, presenterProvider);
  }

  public static WallpaperDoubleItemContract.Presenter provideWallpaperDouble(PresenterModule instance, WallpaperDoubleItemPresenter presenter) {
    // Static so the conversion and null rule can be applied without a factory instance.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperDoubleItem(presenter));
  }
}
