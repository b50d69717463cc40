/*
 * Provides the stream item presenter through its contract for the component. The module and a
 * provider of WallpaperStreamItemPresenter are fixed at create(). Every get() resolves a concrete
 * presenter from that provider and returns the module's bind result for it, with no caching in
 * between.
 */
package code.di;

import code.ui.main_section_wallpaper.stream.WallpaperStreamItemContract;
import code.ui.main_section_wallpaper.stream.WallpaperStreamItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperStreamItemPresenter under its contract interface, going through the module's bindWallpaperStreamItem method.
 */
public final class PresenterModule_WallpaperSteamFactory implements Factory<WallpaperStreamItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperStreamItemPresenter> presenterProvider;

  private PresenterModule_WallpaperSteamFactory(PresenterModule module, Provider<WallpaperStreamItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperStreamItemContract.Presenter get() {
    // The concrete presenter is resolved before the module is called, so any failure building it
    // surfaces here.
    return provideWallpaperSteam(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperSteamFactory create(PresenterModule module, Provider<WallpaperStreamItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperSteamFactory(module, presenterProvider);
  }

  public static WallpaperStreamItemContract.Presenter provideWallpaperSteam(PresenterModule instance, WallpaperStreamItemPresenter presenter) {
    // A null from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperStreamItem(presenter));
  }
}
