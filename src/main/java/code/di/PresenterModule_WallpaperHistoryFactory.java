/*
 * Lets the component ask for the history-item presenter by its contract type. create() keeps the
 * module and a provider of the concrete presenter, and each get() takes an instance from that
 * provider and runs it through the module's bind method. Nothing is cached here, so whether get()
 * returns the same object twice depends only on the provider's scope.
 */
package code.di;

import code.ui.main_section_wallpaper.history.WallpaperHistoryItemContract;
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperHistoryItemPresenter under its contract interface, going through the module's bindWallpaperHistoryItem method.
 */
public final class PresenterModule_WallpaperHistoryFactory implements Factory<WallpaperHistoryItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperHistoryItemPresenter> presenterProvider;

  private PresenterModule_WallpaperHistoryFactory(PresenterModule module, Provider<WallpaperHistoryItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperHistoryItemContract.Presenter get() {
    return provideWallpaperHistory(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperHistoryFactory create(PresenterModule module, Provider<WallpaperHistoryItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperHistoryFactory(module, presenterProvider);
  }

  public static WallpaperHistoryItemContract.Presenter provideWallpaperHistory(PresenterModule instance, WallpaperHistoryItemPresenter presenter) {
    // A null from the bind method becomes a NullPointerException here instead of reaching the
    // injection site.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperHistoryItem(presenter));
  }
}
