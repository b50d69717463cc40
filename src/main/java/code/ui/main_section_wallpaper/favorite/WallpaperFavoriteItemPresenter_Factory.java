/*
 * Builds a WallpaperFavoriteItemPresenter in two steps: the Api goes in through the constructor,
 * then the ViewModelProvider.Factory is set as a field through the presenter's members injector.
 * Instances of this factory come only from create, because the constructor is private.
 */
package code.ui.main_section_wallpaper.favorite;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperFavoriteItemPresenter_Factory implements Factory<WallpaperFavoriteItemPresenter> {

  @Override
  public WallpaperFavoriteItemPresenter get() {
    // At this point viewModelFactory is still unset. The next line fills it before the presenter
    // is returned, so callers of get never see a half-built presenter.
    WallpaperFavoriteItemPresenter instance = newInstance(apiProvider.get());
    WallpaperFavoriteItemPresenter_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    return instance;
  }

  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperFavoriteItemPresenter_Factory(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static WallpaperFavoriteItemPresenter_Factory create(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperFavoriteItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperFavoriteItemPresenter newInstance(Api api) {
    return new WallpaperFavoriteItemPresenter(api);
  }
}
