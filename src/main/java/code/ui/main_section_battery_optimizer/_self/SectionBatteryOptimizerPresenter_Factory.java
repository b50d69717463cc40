/*
 * Builds a SectionBatteryOptimizerPresenter from a BatteryAnalyzingTask, an Api and a
 * FindNextActionTask, each reached through a Dagger provider. The static create method keeps the
 * three providers. Each get call resolves them and passes the values on to newInstance in the same
 * order.
 */
package code.ui.main_section_battery_optimizer._self;

import code.jobs.task.battery.BatteryAnalyzingTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SectionBatteryOptimizerPresenter_Factory
    implements Factory<SectionBatteryOptimizerPresenter> {
  private final Provider<BatteryAnalyzingTask> batteryAnalyzingTaskProvider;

  private final Provider<Api> apiProvider;

  private final Provider<FindNextActionTask> findNextActionTaskProvider;

  private SectionBatteryOptimizerPresenter_Factory(
      Provider<BatteryAnalyzingTask> batteryAnalyzingTaskProvider,
      Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider) {
    this.batteryAnalyzingTaskProvider = batteryAnalyzingTaskProvider;
    this.apiProvider = apiProvider;
    this.findNextActionTaskProvider = findNextActionTaskProvider;
  }

  @Override
  public SectionBatteryOptimizerPresenter get() {
    // Resolves the providers in constructor order and returns a new presenter on every call.
    return newInstance(
        batteryAnalyzingTaskProvider.get(), apiProvider.get(), findNextActionTaskProvider.get());
  }

  public static SectionBatteryOptimizerPresenter_Factory create(
      Provider<BatteryAnalyzingTask> batteryAnalyzingTaskProvider,
      Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider) {
    return new SectionBatteryOptimizerPresenter_Factory(
        batteryAnalyzingTaskProvider, apiProvider, findNextActionTaskProvider);
  }

  /**
   * Direct construction path used by get; the Api sits second here, between the two tasks.
   */
  public static SectionBatteryOptimizerPresenter newInstance(
      BatteryAnalyzingTask batteryAnalyzingTask,
      Api api,
      FindNextActionTask findNextActionTask) {
    return new SectionBatteryOptimizerPresenter(
        batteryAnalyzingTask, api, findNextActionTask);
  }
}
