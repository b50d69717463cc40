/*
 * Exposes AppsUsageDetailPresenter to Dagger as AppsUsageDetailContract.Presenter. create stores
 * the module and a presenter provider. Each get call resolves a presenter from that provider and
 * routes it through the static provideAppsUsageDetail, which asks the module's bindAppsUsageDetail
 * for the contract-typed result.
 */
package code.di;

import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailContract;
import code.ui.main_section_apps_usage.apps_usage_detail.AppsUsageDetailPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_AppsUsageDetailFactory implements Factory<AppsUsageDetailContract.Presenter> {
  private final PresenterModule module;

  private final Provider<AppsUsageDetailPresenter> presenterProvider;

  private PresenterModule_AppsUsageDetailFactory(PresenterModule module,
      Provider<AppsUsageDetailPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public AppsUsageDetailContract.Presenter get() {
    // The presenter provider is queried on every get, so whether instances are shared depends on
    // that provider, not on this factory.
    return provideAppsUsageDetail(module, presenterProvider.get());
  }

  public static PresenterModule_AppsUsageDetailFactory create(PresenterModule module,
      Provider<AppsUsageDetailPresenter> presenterProvider) {
    return new PresenterModule_AppsUsageDetailFactory(module, presenterProvider);
  }

  public static AppsUsageDetailContract.Presenter provideAppsUsageDetail(
      PresenterModule instance, AppsUsageDetailPresenter presenter) {
    return Preconditions.checkNotNullFromProvides(instance.bindAppsUsageDetail(presenter));
  }
}
