/*
 * Sets the viewModelFactory field of a WallpaperFavoriteItemPresenter. The static
 * injectViewModelFactory is shared with the presenter factory, which calls it right after
 * construction. injectMembers serves instances that were built some other way.
 */
package code.ui.main_section_wallpaper.favorite;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperFavoriteItemPresenter_MembersInjector
    implements MembersInjector<WallpaperFavoriteItemPresenter> {

  @Override
  public void injectMembers(WallpaperFavoriteItemPresenter instance) {
    // Each call takes a new value from the provider.
    injectViewModelFactory(instance, viewModelFactory.get());
  }

  private Provider<ViewModelProvider.Factory> viewModelFactory;

  public WallpaperFavoriteItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactory) {
    this.viewModelFactory = viewModelFactory;
  }

  public static void injectViewModelFactory(
      WallpaperFavoriteItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
