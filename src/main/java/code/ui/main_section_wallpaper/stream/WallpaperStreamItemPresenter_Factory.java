/*
 * Constructs a WallpaperStreamItemPresenter from the Api, then fills its ViewModelProvider.Factory
 * field through the presenter's members injector. This factory is reachable only through create,
 * because its constructor is private.
 */
package code.ui.main_section_wallpaper.stream;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperStreamItemPresenter_Factory
    implements Factory<WallpaperStreamItemPresenter> {

  @Override
  public WallpaperStreamItemPresenter get() {
    // The constructor receives only the Api. The view-model factory is set by the next statement,
    // so the presenter is fully populated by the time get returns.
    WallpaperStreamItemPresenter instance = newInstance(apiProvider.get());
    WallpaperStreamItemPresenter_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    return instance;
  }

  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperStreamItemPresenter_Factory(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static WallpaperStreamItemPresenter_Factory create(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperStreamItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperStreamItemPresenter newInstance(Api api) {
    return new WallpaperStreamItemPresenter(api);
  }
}
