/*
 * Sets the viewModelFactory field of a WallpaperStreamItemPresenter. The static setter is called
 * by the presenter factory after construction, and by injectMembers for instances built another
 * way.
 */
package code.ui.main_section_wallpaper.stream;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperStreamItemPresenter_MembersInjector
    implements MembersInjector<WallpaperStreamItemPresenter> {

  @Override
  public void injectMembers(WallpaperStreamItemPresenter instance) {
    // Each injection takes a fresh value from the provider.
    injectViewModelFactory(instance, viewModelFactory.get());
  }

  private Provider<ViewModelProvider.Factory> viewModelFactory;

  public WallpaperStreamItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactory) {
    this.viewModelFactory = viewModelFactory;
  }

  public static void injectViewModelFactory(
      WallpaperStreamItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
