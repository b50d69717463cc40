/*
 * Turns a WallpaperFavoriteItemPresenter provider into a Factory for the favorite wallpaper item's
 * Presenter contract. Control runs from get() to the provider, then to bindWallpaperFavoriteItem
 * on the stored module, then through the null check back to the caller.
 */
package code.di;

import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemContract;
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperFavoriteItemPresenter under its contract interface, going through the module's bindWallpaperFavoriteItem method.
 */
public final class PresenterModule_WallpaperFavoriteFactory implements Factory<WallpaperFavoriteItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperFavoriteItemPresenter> presenterProvider;

  private PresenterModule_WallpaperFavoriteFactory(PresenterModule module, Provider<WallpaperFavoriteItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperFavoriteItemContract.Presenter get() {
    // Each call makes one provider request; the factory caches nothing.
    return provideWallpaperFavorite(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperFavoriteFactory create(PresenterModule module, Provider<WallpaperFavoriteItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperFavoriteFactory(module, presenterProvider);
  }

  public static WallpaperFavoriteItemContract.Presenter provideWallpaperFavorite(PresenterModule instance, WallpaperFavoriteItemPresenter presenter) {
    // Throws NullPointerException when the binding yields null.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperFavoriteItem(presenter));
  }
}
