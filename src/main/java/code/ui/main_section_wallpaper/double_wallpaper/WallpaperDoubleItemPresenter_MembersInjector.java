/*
 * Sets the viewModelFactory field on an existing WallpaperDoubleItemPresenter. injectMembers
 * supplies the value from the provider. The static injectViewModelFactory also serves
 * WallpaperDoubleItemPresenter_Factory after it constructs a presenter with its Api.
 */
package code.ui.main_section_wallpaper.double_wallpaper;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperDoubleItemPresenter_MembersInjector implements MembersInjector<WallpaperDoubleItemPresenter> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WallpaperDoubleItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    // Enforced only with assertions enabled; otherwise a null provider is stored, and the
    // NullPointerException comes later from get inside injectMembers.
    assert viewModelFactoryProvider != null;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public void injectMembers(WallpaperDoubleItemPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(WallpaperDoubleItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
