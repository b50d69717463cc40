/*
 * Writes the viewModelFactory field of a WallpaperCategoryItemPresenter from a provider held since
 * construction. The presenter's Api is not handled here because the factory passes it to the
 * constructor.
 */
package code.ui.main_section_wallpaper.category;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class WallpaperCategoryItemPresenter_MembersInjector implements MembersInjector<WallpaperCategoryItemPresenter> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public WallpaperCategoryItemPresenter_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    // Active only when assertions are enabled; with them off, a null provider is kept and fails at
    // the get call in injectMembers.
    assert viewModelFactoryProvider != null;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public void injectMembers(WallpaperCategoryItemPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(WallpaperCategoryItemPresenter instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
