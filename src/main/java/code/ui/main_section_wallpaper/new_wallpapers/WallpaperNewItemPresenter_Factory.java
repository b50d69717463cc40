/*
 * Produces a WallpaperNewItemPresenter by constructing it with the Api and then setting its
 * ViewModelProvider.Factory field through the members injector. A factory instance can only be
 * made with create, since the constructor is private.
 */
package code.ui.main_section_wallpaper.new_wallpapers;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperNewItemPresenter_Factory implements Factory<WallpaperNewItemPresenter> {

  @Override
  public WallpaperNewItemPresenter get() {
    // Only the Api is passed to the constructor. viewModelFactory stays unset until the next
    // statement assigns it, and that happens before the return.
    WallpaperNewItemPresenter instance = newInstance(apiProvider.get());
    WallpaperNewItemPresenter_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    return instance;
  }

  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperNewItemPresenter_Factory(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static WallpaperNewItemPresenter_Factory create(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperNewItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperNewItemPresenter newInstance(Api api) {
    return new WallpaperNewItemPresenter(api);
  }
}
