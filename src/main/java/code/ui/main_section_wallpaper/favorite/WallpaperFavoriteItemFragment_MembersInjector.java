/*
 * Fills the presenter field of a WallpaperFavoriteItemFragment with a value from a Dagger
 * Provider, through the static injectPresenter that injectMembers calls.
 */
package code.ui.main_section_wallpaper.favorite;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperFavoriteItemFragment_MembersInjector
    implements MembersInjector<WallpaperFavoriteItemFragment> {

  @Override
  public void injectMembers(WallpaperFavoriteItemFragment instance) {
    // The provider is asked on every call, so whether fragments share one presenter rests on that
    // provider's scope.
    injectPresenter(instance, presenter.get());
  }

  private Provider<WallpaperFavoriteItemContract.Presenter> presenter;

  public WallpaperFavoriteItemFragment_MembersInjector(
      Provider<WallpaperFavoriteItemContract.Presenter> presenter) {
    this.presenter = presenter;
  }

  public static void injectPresenter(
      WallpaperFavoriteItemFragment instance,
      WallpaperFavoriteItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
