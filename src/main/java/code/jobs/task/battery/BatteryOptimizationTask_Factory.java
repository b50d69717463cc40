/*
 * Creates BatteryOptimizationTask objects from providers of the MainThread wrapper, an Executor
 * and the stopped-app repository. The private constructor leaves create as the only entry point.
 * get() reads the three providers in order and forwards their values to newInstance, which calls
 * the task's constructor.
 */
package code.jobs.task.battery;

import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BatteryOptimizationTask_Factory implements Factory<BatteryOptimizationTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private BatteryOptimizationTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
  }

  @Override
  public BatteryOptimizationTask get() {
    // Nothing is cached here, so two get() calls give two distinct task objects. They may still
    // share the repository if its provider returns the same one.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), stoppedAppDBRepositoryProvider.get());
  }

  public static BatteryOptimizationTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    return new BatteryOptimizationTask_Factory(mainThreadProvider, executorProvider, stoppedAppDBRepositoryProvider);
  }

  /**
   * Takes resolved values directly, for callers that do not hold providers.
   */
  public static BatteryOptimizationTask newInstance(MainThread mainThread, Executor executor, StoppedAppDBRepository stoppedAppDBRepository) {
    return new BatteryOptimizationTask(mainThread, executor, stoppedAppDBRepository);
  }
}
