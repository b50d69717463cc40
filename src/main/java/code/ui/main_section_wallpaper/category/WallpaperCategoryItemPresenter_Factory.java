/*
 * Creates WallpaperCategoryItemPresenter objects for Dagger. The Api from its provider goes to the
 * constructor, then WallpaperCategoryItemPresenter_MembersInjector writes the
 * ViewModelProvider.Factory into the new presenter's field. Only create can build this factory,
 * since its constructor is private.
 */
package code.ui.main_section_wallpaper.category;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperCategoryItemPresenter_Factory implements Factory<WallpaperCategoryItemPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperCategoryItemPresenter_Factory(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public WallpaperCategoryItemPresenter get() {
    // Both providers are consulted on every get, so each call returns a separate presenter whose
    // viewModelFactory is already set when it leaves this method.
    WallpaperCategoryItemPresenter instance = newInstance(apiProvider.get());
    WallpaperCategoryItemPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static WallpaperCategoryItemPresenter_Factory create(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperCategoryItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperCategoryItemPresenter newInstance(Api api) {
    return new WallpaperCategoryItemPresenter(api);
  }
}
