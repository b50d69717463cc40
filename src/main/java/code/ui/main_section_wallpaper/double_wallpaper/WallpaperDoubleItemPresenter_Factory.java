/*
 * Produces WallpaperDoubleItemPresenter objects. get passes an Api from its provider to the
 * constructor, then uses WallpaperDoubleItemPresenter_MembersInjector to set the viewModelFactory
 * field before returning. The constructor is private, so instances of this factory come only from
 * create.
 */
package code.ui.main_section_wallpaper.double_wallpaper;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperDoubleItemPresenter_Factory implements Factory<WallpaperDoubleItemPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperDoubleItemPresenter_Factory(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public WallpaperDoubleItemPresenter get() {
    // The static helper is used instead of an injector object, so no null check on the instance
    // runs. None is needed, because newInstance always returns a new presenter.
    WallpaperDoubleItemPresenter instance = newInstance(apiProvider.get());
    WallpaperDoubleItemPresenter_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  public static WallpaperDoubleItemPresenter_Factory create(Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperDoubleItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperDoubleItemPresenter newInstance(Api api) {
    return new WallpaperDoubleItemPresenter(api);
  }
}
