/*
 * Builds a SectionAppsUsagePresenter from an Api supplied through a Dagger provider. The static
 * create method wraps the provider once, and each get call asks it for an Api and hands that to
 * newInstance.
 */
package code.ui.main_section_apps_usage._self;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SectionAppsUsagePresenter_Factory implements Factory<SectionAppsUsagePresenter> {
  private final Provider<Api> apiProvider;

  private SectionAppsUsagePresenter_Factory(Provider<Api> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SectionAppsUsagePresenter get() {
    // Each call constructs a new presenter, even when the provider returns the same Api.
    return newInstance(apiProvider.get());
  }

  public static SectionAppsUsagePresenter_Factory create(Provider<Api> apiProvider) {
    return new SectionAppsUsagePresenter_Factory(apiProvider);
  }

  public static SectionAppsUsagePresenter newInstance(Api api) {
    return new SectionAppsUsagePresenter(api);
  }
}
