/*
 * Builds SectionVPNPresenter objects for Dagger by passing an Api and a RestClient, each drawn
 * from its own provider, to the presenter's constructor. The private constructor leaves create as
 * the only way to obtain a factory.
 */
package code.ui.main_section_vpn._self;

import code.network.api.Api;
import code.network.api.RestClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SectionVPNPresenter_Factory implements Factory<SectionVPNPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<RestClient> restClientProvider;

  private SectionVPNPresenter_Factory(Provider<Api> apiProvider,
      Provider<RestClient> restClientProvider) {
    this.apiProvider = apiProvider;
    this.restClientProvider = restClientProvider;
  }

  @Override
  public SectionVPNPresenter get() {
    // Both providers are queried on every call, the Api first, and a new presenter is returned
    // each time.
    return newInstance(apiProvider.get(), restClientProvider.get());
  }

  public static SectionVPNPresenter_Factory create(Provider<Api> apiProvider,
      Provider<RestClient> restClientProvider) {
    return new SectionVPNPresenter_Factory(apiProvider, restClientProvider);
  }

  public static SectionVPNPresenter newInstance(Api api, RestClient client) {
    return new SectionVPNPresenter(api, client);
  }
}
