/*
 * Gives an existing SearchWallpaperPresenter its ViewModelProvider.Factory after construction,
 * since the presenter's constructor takes no arguments. injectMembers reads the provider once per
 * call and stores the result through injectViewModelFactory, which can also be called directly to
 * set a factory by hand; a repeated injection overwrites the earlier factory.
 */
package code.ui.main_section_wallpaper.wallpaper_search;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the viewModelFactory field directly, so that field must stay non-private.
 */
public final class SearchWallpaperPresenter_MembersInjector implements MembersInjector<SearchWallpaperPresenter> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private SearchWallpaperPresenter_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SearchWallpaperPresenter> create(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SearchWallpaperPresenter_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SearchWallpaperPresenter instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(SearchWallpaperPresenter instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
