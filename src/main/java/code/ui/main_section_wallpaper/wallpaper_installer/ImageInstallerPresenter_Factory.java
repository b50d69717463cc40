/*
 * Provides ImageInstallerPresenter instances built around an Api. The provider kept by create is
 * read once per get(), with the result passed through newInstance; a caller holding an Api can
 * call newInstance itself and skip the provider.
 */
package code.ui.main_section_wallpaper.wallpaper_installer;

import code.network.api.Api;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds ImageInstallerPresenter by constructor injection; every get() builds a new one.
 */
public final class ImageInstallerPresenter_Factory implements Factory<ImageInstallerPresenter> {
  private final Provider<Api> apiProvider;

  private ImageInstallerPresenter_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ImageInstallerPresenter get() {
    return newInstance(apiProvider.get());
  }

  public static ImageInstallerPresenter_Factory create(Provider<Api> apiProvider) {
    return new ImageInstallerPresenter_Factory(apiProvider);
  }

  public static ImageInstallerPresenter newInstance(Api api) {
    return new ImageInstallerPresenter(api);
  }
}
