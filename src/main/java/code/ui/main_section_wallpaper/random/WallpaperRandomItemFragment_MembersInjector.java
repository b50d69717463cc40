/*
 * Gives a WallpaperRandomItemFragment its presenter from a Dagger Provider through the static
 * injectPresenter, which injectMembers calls.
 */
package code.ui.main_section_wallpaper.random;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperRandomItemFragment_MembersInjector
    implements MembersInjector<WallpaperRandomItemFragment> {

  @Override
  public void injectMembers(WallpaperRandomItemFragment instance) {
    // Injecting the same fragment twice replaces the field with the provider's next value.
    injectPresenter(instance, presenter.get());
  }

  private Provider<WallpaperRandomItemContract.Presenter> presenter;

  public WallpaperRandomItemFragment_MembersInjector(
      Provider<WallpaperRandomItemContract.Presenter> presenter) {
    this.presenter = presenter;
  }

  public static void injectPresenter(
      WallpaperRandomItemFragment instance,
      WallpaperRandomItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
