/*
 * Injects a WallpaperBestItemContract presenter into a WallpaperBestItemFragment. Each
 * injectMembers call obtains a value from the stored provider and passes it to the static
 * injectPresenter, which assigns the fragment's presenter field.
 */
package code.ui.main_section_wallpaper.best;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperBestItemFragment_MembersInjector implements MembersInjector<WallpaperBestItemFragment> {
  private final Provider<WallpaperBestItemContract.Presenter> presenterProvider;

  public WallpaperBestItemFragment_MembersInjector(Provider<WallpaperBestItemContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(WallpaperBestItemFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(WallpaperBestItemFragment instance,
      WallpaperBestItemContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
