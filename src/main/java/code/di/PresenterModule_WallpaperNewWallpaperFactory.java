/*
 * Gives the component the new-wallpapers item presenter under its contract interface. The private
 * constructor leaves create() as the only way to build the factory. get() then takes a concrete
 * presenter from the provider and returns whatever the module's bind method makes of it, keeping
 * no instance between calls.
 */
package code.di;

import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemContract;
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperNewItemPresenter under its contract interface, going through the module's bindWallpaperNewItem method.
 */
public final class PresenterModule_WallpaperNewWallpaperFactory implements Factory<WallpaperNewItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperNewItemPresenter> presenterProvider;

  private PresenterModule_WallpaperNewWallpaperFactory(PresenterModule module, Provider<WallpaperNewItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperNewItemContract.Presenter get() {
    return provideWallpaperNewWallpaper(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperNewWallpaperFactory create(PresenterModule module, Provider<WallpaperNewItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperNewWallpaperFactory(module, presenterProvider);
  }

  public static WallpaperNewItemContract.Presenter provideWallpaperNewWallpaper(PresenterModule instance, WallpaperNewItemPresenter presenter) {
    // The not-null check turns a null from bindWallpaperNewItem into an immediate
    // NullPointerException, so a broken binding fails here rather than later where the presenter
    // is used.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperNewItem(presenter));
  }
}
