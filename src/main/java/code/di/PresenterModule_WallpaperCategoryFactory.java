/*
 * Makes the wallpaper category item's Presenter contract injectable. Each get() requests a
 * WallpaperCategoryItemPresenter from the provider and passes it with the module into
 * provideWallpaperCategory, where bindWallpaperCategoryItem does the conversion and a null result
 * is rejected.
 */
package code.di;

import code.ui.main_section_wallpaper.category.WallpaperCategoryItemContract;
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out WallpaperCategoryItemPresenter under its contract interface, going through the module's bindWallpaperCategoryItem method.
 */
public final class PresenterModule_WallpaperCategoryFactory implements Factory<WallpaperCategoryItemContract.Presenter> {
  private final PresenterModule module;

  private final Provider<WallpaperCategoryItemPresenter> presenterProvider;

  /**
   * Fields are final and set only here, so one factory always uses the same module and provider.
   */
  private PresenterModule_WallpaperCategoryFactory(PresenterModule module, Provider<WallpaperCategoryItemPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public WallpaperCategoryItemContract.Presenter get() {
    return provideWallpaperCategory(module, presenterProvider.get());
  }

  public static PresenterModule_WallpaperCategoryFactory create(PresenterModule module, Provider<WallpaperCategoryItemPresenter> presenterProvider) {
    return new PresenterModule_WallpaperCategoryFactory(module, presenterProvider);
  }

  public static WallpaperCategoryItemContract.Presenter provideWallpaperCategory(PresenterModule instance, WallpaperCategoryItemPresenter presenter) {
    // A null from bindWallpaperCategoryItem ends in NullPointerException rather than an injected
    // null.
    return Preconditions.checkNotNullFromProvides(instance.bindWallpaperCategoryItem(presenter));
  }
}
