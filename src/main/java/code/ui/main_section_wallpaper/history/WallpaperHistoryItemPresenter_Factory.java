/*
 * Creates a WallpaperHistoryItemPresenter from the Api and then assigns its
 * ViewModelProvider.Factory field. Both come from providers held by this factory, which can only
 * be obtained through create because the constructor is private.
 */
package code.ui.main_section_wallpaper.history;

import androidx.lifecycle.ViewModelProvider;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WallpaperHistoryItemPresenter_Factory
    implements Factory<WallpaperHistoryItemPresenter> {

  @Override
  public WallpaperHistoryItemPresenter get() {
    // The constructor takes only the Api. The view-model factory field must be filled by the
    // following call before the instance is handed back.
    WallpaperHistoryItemPresenter instance = newInstance(apiProvider.get());
    WallpaperHistoryItemPresenter_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    return instance;
  }

  private final Provider<Api> apiProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private WallpaperHistoryItemPresenter_Factory(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.apiProvider = apiProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static WallpaperHistoryItemPresenter_Factory create(
      Provider<Api> apiProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new WallpaperHistoryItemPresenter_Factory(apiProvider, viewModelFactoryProvider);
  }

  public static WallpaperHistoryItemPresenter newInstance(Api api) {
    return new WallpaperHistoryItemPresenter(api);
  }
}
