/*
 * Injects a BatteryOptimizerDetailActivity's presenter from a provider. create() wraps the
 * provider, and injectMembers takes one presenter per call and hands it to injectPresenter, which
 * only assigns the field.
 */
package code.ui.main_section_battery_optimizer.detail;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class BatteryOptimizerDetailActivity_MembersInjector implements MembersInjector<BatteryOptimizerDetailActivity> {
  private final Provider<BatteryOptimizerDetailContract.Presenter> presenterProvider;

  private BatteryOptimizerDetailActivity_MembersInjector(Provider<BatteryOptimizerDetailContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BatteryOptimizerDetailActivity> create(Provider<BatteryOptimizerDetailContract.Presenter> presenterProvider) {
    return new BatteryOptimizerDetailActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BatteryOptimizerDetailActivity instance) {
    // Nothing is checked or cached here, so the provider alone decides whether each activity gets
    // a shared or a new presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(BatteryOptimizerDetailActivity instance, BatteryOptimizerDetailContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
