/*
 * Fills the presenter field of a WallpaperCategoryItemFragment with a
 * WallpaperCategoryItemContract presenter. injectMembers takes a value from the provider supplied
 * at construction and hands it to the static injectPresenter, which performs the assignment and
 * may also be called directly.
 */
package code.ui.main_section_wallpaper.category;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperCategoryItemFragment_MembersInjector implements MembersInjector<WallpaperCategoryItemFragment> {
  private final Provider<WallpaperCategoryItemContract.Presenter> presenterProvider;

  public WallpaperCategoryItemFragment_MembersInjector(
      Provider<WallpaperCategoryItemContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(WallpaperCategoryItemFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(WallpaperCategoryItemFragment instance,
      WallpaperCategoryItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
