/*
 * Fills the presenter field of a WallpaperHistoryItemFragment with a value from a Dagger Provider,
 * through the static injectPresenter that injectMembers calls.
 */
package code.ui.main_section_wallpaper.history;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperHistoryItemFragment_MembersInjector
    implements MembersInjector<WallpaperHistoryItemFragment> {

  @Override
  public void injectMembers(WallpaperHistoryItemFragment instance) {
    // Running injection again on the same fragment overwrites the field with whatever the provider
    // returns next.
    injectPresenter(instance, presenter.get());
  }

  private Provider<WallpaperHistoryItemContract.Presenter> presenter;

  public WallpaperHistoryItemFragment_MembersInjector(
      Provider<WallpaperHistoryItemContract.Presenter> presenter) {
    this.presenter = presenter;
  }

  public static void injectPresenter(
      WallpaperHistoryItemFragment instance,
      WallpaperHistoryItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
