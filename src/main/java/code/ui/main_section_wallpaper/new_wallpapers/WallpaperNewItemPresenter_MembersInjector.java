/*
 * Sets the viewModelFactory field of a WallpaperNewItemPresenter. The static setter is shared by
 * injectMembers and by the presenter factory, which calls it right after constructing the
 * presenter.
 */
package code.ui.main_section_wallpaper.new_wallpapers;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperNewItemPresenter_MembersInjector
    implements MembersInjector<WallpaperNewItemPresenter> {

  @Override
  public void injectMembers(WallpaperNewItemPresenter instance) {
    // Every injection pulls a new value from the provider.
    injectViewModelFactory(instance, viewModelFactory.get());
  }

  private Provider<ViewModelProvider.Factory> viewModelFactory;

  public WallpaperNewItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactory) {
    this.viewModelFactory = viewModelFactory;
  }

  public static void injectViewModelFactory(
      WallpaperNewItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
