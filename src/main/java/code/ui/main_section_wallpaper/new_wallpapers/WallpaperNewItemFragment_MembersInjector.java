/*
 * Hands a WallpaperNewItemFragment its presenter, taken from a Dagger Provider, by way of the
 * static injectPresenter that injectMembers calls.
 */
package code.ui.main_section_wallpaper.new_wallpapers;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperNewItemFragment_MembersInjector
    implements MembersInjector<WallpaperNewItemFragment> {

  @Override
  public void injectMembers(WallpaperNewItemFragment instance) {
    // The provider is read on every call, so presenter sharing depends on its scope.
    injectPresenter(instance, presenter.get());
  }

  private Provider<WallpaperNewItemContract.Presenter> presenter;

  public WallpaperNewItemFragment_MembersInjector(
      Provider<WallpaperNewItemContract.Presenter> presenter) {
    this.presenter = presenter;
  }

  public static void injectPresenter(
      WallpaperNewItemFragment instance,
      WallpaperNewItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
