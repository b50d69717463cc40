/*
 * Builds WallpaperBestItemPresenter objects with mixed injection. The Api goes into the
 * constructor, while the ViewModelProvider.Factory is set afterward as a field through
 * WallpaperBestItemPresenter_MembersInjector. The private constructor leaves create as the only
 * entry point.
 */
package code.ui.main_section_wallpaper.best;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperBestItemPresenter_Factory implements Factory<WallpaperBestItemPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperBestItemPresenter_Factory(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public WallpaperBestItemPresenter get() {
    // Construction must come first because the field write needs an object. The presenter is
    // returned only once its viewModelFactory is set, and each call makes a new one.
    WallpaperBestItemPresenter instance = newInstance(apiProvider.get());
    WallpaperBestItemPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static WallpaperBestItemPresenter_Factory create(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperBestItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperBestItemPresenter newInstance(Api api) {
    return new WallpaperBestItemPresenter(api);
  }
}
