/*
 * Supplies DetailImagePresenter objects, each given the Api its provider returns when get() is
 * called. create only stores the provider; newInstance holds the single constructor call and can
 * be used directly with an Api already at hand.
 */
package code.ui.main_section_wallpaper.wallpaper_detail;

import code.network.api.Api;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds DetailImagePresenter by constructor injection; every get() builds a new one.
 */
public final class DetailImagePresenter_Factory implements Factory<DetailImagePresenter> {
  private final Provider<Api> apiProvider;

  private DetailImagePresenter_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DetailImagePresenter get() {
    return newInstance(apiProvider.get());
  }

  public static DetailImagePresenter_Factory create(Provider<Api> apiProvider) {
    return new DetailImagePresenter_Factory(apiProvider);
  }

  public static DetailImagePresenter newInstance(Api api) {
    return new DetailImagePresenter(api);
  }
}
