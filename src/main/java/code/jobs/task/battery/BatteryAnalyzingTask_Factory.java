/*
 * Builds BatteryAnalyzingTask objects from three providers: the MainThread wrapper, an Executor
 * and the ignored-list app repository. create captures the providers without calling them. Each
 * get() resolves all three in constructor order and passes them to newInstance, the one place the
 * task's constructor is called.
 */
package code.jobs.task.battery;

import code.data.database.app.IgnoredListAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BatteryAnalyzingTask_Factory implements Factory<BatteryAnalyzingTask> {
  /**
   * The providers are held, not their values, so each get() sees whatever the provider supplies at
   * that moment.
   */
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  private BatteryAnalyzingTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public BatteryAnalyzingTask get() {
    // Returns a new task on every call; this factory keeps no instance.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), ignoredListAppDBRepositoryProvider.get());
  }

  public static BatteryAnalyzingTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    return new BatteryAnalyzingTask_Factory(mainThreadProvider, executorProvider, ignoredListAppDBRepositoryProvider);
  }

  public static BatteryAnalyzingTask newInstance(MainThread mainThread, Executor executor, IgnoredListAppDBRepository ignoredListAppDBRepository) {
    return new BatteryAnalyzingTask(mainThread, executor, ignoredListAppDBRepository);
  }
}
