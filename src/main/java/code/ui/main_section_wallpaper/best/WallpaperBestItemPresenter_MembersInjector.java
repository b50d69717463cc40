/*
 * Sets only the viewModelFactory field of a WallpaperBestItemPresenter, since its Api arrives
 * through the constructor. The static injectViewModelFactory is also what
 * WallpaperBestItemPresenter_Factory calls on presenters it creates.
 */
package code.ui.main_section_wallpaper.best;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperBestItemPresenter_MembersInjector implements MembersInjector<WallpaperBestItemPresenter> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WallpaperBestItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    // The check runs only with assertions enabled; otherwise a null provider is kept and fails at
    // get time.
    assert viewModelFactoryProvider != null;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public void injectMembers(WallpaperBestItemPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(WallpaperBestItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
