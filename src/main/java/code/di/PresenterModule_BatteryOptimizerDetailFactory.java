/*
 * Turns a BatteryOptimizerDetailPresenter into the BatteryOptimizerDetailContract.Presenter that
 * Dagger injects. The factory keeps the module and a presenter provider from create. get resolves
 * the provider, then delegates to provideBatteryOptimizerDetail, which calls the module's
 * bindBatteryOptimizerDetail.
 */
package code.di;

import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailContract;
import code.ui.main_section_battery_optimizer.detail.BatteryOptimizerDetailPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_BatteryOptimizerDetailFactory implements Factory<BatteryOptimizerDetailContract.Presenter> {
  private final PresenterModule module;

  /**
   * Resolved only inside get, not at construction, so building the factory does not create a
   * presenter.
   */
  private final Provider<BatteryOptimizerDetailPresenter> presenterProvider;

  private PresenterModule_BatteryOptimizerDetailFactory(PresenterModule module,
      Provider<BatteryOptimizerDetailPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public BatteryOptimizerDetailContract.Presenter get() {
    return provideBatteryOptimizerDetail(module, presenterProvider.get());
  }

  public static PresenterModule_BatteryOptimizerDetailFactory create(PresenterModule module,
      Provider<BatteryOptimizerDetailPresenter> presenterProvider) {
    return new PresenterModule_BatteryOptimizerDetailFactory(module, presenterProvider);
  }

  public static BatteryOptimizerDetailContract.Presenter provideBatteryOptimizerDetail(
      PresenterModule instance, BatteryOptimizerDetailPresenter presenter) {
    // If bindBatteryOptimizerDetail returns null, checkNotNullFromProvides throws a
    // NullPointerException here instead of letting a null presenter be injected.
    return Preconditions.checkNotNullFromProvides(instance.bindBatteryOptimizerDetail(presenter));
  }
}
