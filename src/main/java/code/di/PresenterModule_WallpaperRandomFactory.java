/*
 * Resolves the random-wallpaper item presenter for the component as its contract type. Each get()
 * asks the stored provider for a concrete presenter and routes it through the module. The factory
 * itself keeps nothing between calls, so repeated results follow whatever the provider yields.
 */
package code.di;

import code.ui.main_section_wallpaper.random.WallpaperRandomItemContract;
import code.ui.main_section_wallpaper.random.WallpaperRandomItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperRandomItemPresenter under its contract interface, going through the module's bindWallpaperRandomItem method.
 */
public final class PresenterModule_WallpaperRandomFactory implements Factory<WallpaperRandomItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperRandomItemPresenter> presenterProvider;

  private PresenterModule_WallpaperRandomFactory(PresenterModule module, Provider<WallpaperRandomItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperRandomItemContract.Presenter get() {
    return provideWallpaperRandom(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperRandomFactory create(PresenterModule module, Provider<WallpaperRandomItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperRandomFactory(module, presenterProvider);
  }

  /**
   * Static so that code holding a module and a presenter can apply the binding directly; a null
   * from bindWallpaperRandomItem raises a NullPointerException.
   */
  public static WallpaperRandomItemContract.Presenter provideWallpaperRandom(PresenterModule instance, WallpaperRandomItemPresenter presenter) {
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperRandomItem(presenter));
  }
}
