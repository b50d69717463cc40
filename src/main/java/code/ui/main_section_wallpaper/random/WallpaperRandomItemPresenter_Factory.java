/*
 * Makes a WallpaperRandomItemPresenter in two steps: the Api through the constructor, then the
 * ViewModelProvider.Factory assigned as a field via the members injector. The private constructor
 * leaves create as the only way to get this factory.
 */
package code.ui.main_section_wallpaper.random;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperRandomItemPresenter_Factory
    implements Factory<WallpaperRandomItemPresenter> {

  @Override
  public WallpaperRandomItemPresenter get() {
    // The Api alone goes to the constructor. The following call sets viewModelFactory so the
    // presenter is complete before it is returned.
    WallpaperRandomItemPresenter instance = newInstance(apiProvider.get());
    WallpaperRandomItemPresenter_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    return instance;
  }

  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperRandomItemPresenter_Factory(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static WallpaperRandomItemPresenter_Factory create(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperRandomItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperRandomItemPresenter newInstance(Api api) {
    return new WallpaperRandomItemPresenter(api);
  }
}
