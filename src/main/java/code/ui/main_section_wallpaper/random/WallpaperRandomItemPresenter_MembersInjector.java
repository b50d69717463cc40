/*
 * Assigns the viewModelFactory field of a WallpaperRandomItemPresenter. The presenter factory
 * calls the static setter right after construction, and injectMembers uses it for an instance made
 * elsewhere.
 */
package code.ui.main_section_wallpaper.random;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperRandomItemPresenter_MembersInjector
    implements MembersInjector<WallpaperRandomItemPresenter> {

  @Override
  public void injectMembers(WallpaperRandomItemPresenter instance) {
    // The provider is asked for a new value on each call.
    injectViewModelFactory(instance, viewModelFactory.get());
  }

  private Provider<ViewModelProvider.Factory> viewModelFactory;

  public WallpaperRandomItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactory) {
    this.viewModelFactory = viewModelFactory;
  }

  public static void injectViewModelFactory(
      WallpaperRandomItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
