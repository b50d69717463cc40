/*
 * Injects a SectionWallpaperContract presenter into a SectionWallpaperFragment. injectMembers
 * requests a value from the provider given at construction and hands it to the static
 * injectPresenter, which writes the fragment's presenter field directly.
 */
package code.ui.main_section_wallpaper._self;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SectionWallpaperFragment_MembersInjector implements MembersInjector<SectionWallpaperFragment> {
  private final Provider<SectionWallpaperContract.Presenter> presenterProvider;

  public SectionWallpaperFragment_MembersInjector(Provider<SectionWallpaperContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(SectionWallpaperFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SectionWallpaperFragment instance,
      SectionWallpaperContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
