/*
 * Sets the presenter of a PipBatteryOptimizationActivity once the system has created it, since an
 * activity cannot take it through a constructor. injectMembers asks the provider for one
 * PipBatteryOptimizationPresenter per call and stores it through injectPresenter; that static
 * method also serves callers that already hold a presenter.
 */
package code.ui.pip_activities.battery_optimization;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class PipBatteryOptimizationActivity_MembersInjector implements MembersInjector<PipBatteryOptimizationActivity> {
  private final Provider<PipBatteryOptimizationPresenter> presenterProvider;

  private PipBatteryOptimizationActivity_MembersInjector(Provider<PipBatteryOptimizationPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PipBatteryOptimizationActivity> create(Provider<PipBatteryOptimizationPresenter> presenterProvider) {
    return new PipBatteryOptimizationActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PipBatteryOptimizationActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PipBatteryOptimizationActivity instance, PipBatteryOptimizationPresenter presenter) {
    instance.presenter = presenter;
  }
}
