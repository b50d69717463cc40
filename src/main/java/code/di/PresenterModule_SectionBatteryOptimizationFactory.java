/*
 * Lets the battery optimizer section's contract Presenter be obtained through a Factory. Each
 * get() draws a SectionBatteryOptimizerPresenter from the stored provider and converts it through
 * bindSectionBatteryOptimizer, so the concrete class is only visible to this wiring.
 */
package code.di;

import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerContract;
import code.ui.main_section_battery_optimizer._self.SectionBatteryOptimizerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SectionBatteryOptimizerPresenter under its contract interface, going through the module's bindSectionBatteryOptimizer method.
 */
public final class PresenterModule_SectionBatteryOptimizationFactory implements Factory<SectionBatteryOptimizerContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionBatteryOptimizerPresenter> presenterProvider;

  /**
   * Private, so instances come only from create(); the fields never change after this point.
   */
  private PresenterModule_SectionBatteryOptimizationFactory(PresenterModule module, Provider<SectionBatteryOptimizerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionBatteryOptimizerContract.Presenter get() {
    return provideSectionBatteryOptimization(module, presenterProvider.get());
  }

  public static PresenterModule_SectionBatteryOptimizationFactory create(PresenterModule module, Provider<SectionBatteryOptimizerPresenter> presenterProvider) {
    return new PresenterModule_SectionBatteryOptimizationFactory(module, presenterProvider);
  }

  /**
   * Throws NullPointerException when bindSectionBatteryOptimizer yields null; otherwise returns
   * the same reference it produced.
   */
  public static SectionBatteryOptimizerContract.Presenter provideSectionBatteryOptimization(PresenterModule instance, SectionBatteryOptimizerPresenter presenter) {
    return Preconditions.checkNotNullFromProvides(instance.bindSectionBatteryOptimizer(presenter));
  }
}
