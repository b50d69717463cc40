/*
 * Hands an already created SearchWallpaperActivity its presenter. injectMembers pulls one
 * SearchWallpaperPresenter from the provider per call and assigns it through injectPresenter; the
 * field is typed as the concrete presenter class rather than a contract interface, so the binding
 * must supply that class.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class SearchWallpaperActivity_MembersInjector implements MembersInjector<SearchWallpaperActivity> {
  private final Provider<SearchWallpaperPresenter> presenterProvider;

  private SearchWallpaperActivity_MembersInjector(Provider<SearchWallpaperPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchWallpaperActivity> create(Provider<SearchWallpaperPresenter> presenterProvider) {
    return new SearchWallpaperActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchWallpaperActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SearchWallpaperActivity instance, SearchWallpaperPresenter presenter) {
    instance.presenter = presenter;
  }
}
