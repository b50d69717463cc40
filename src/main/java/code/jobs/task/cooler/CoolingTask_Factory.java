/*
 * Builds CoolingTask objects from providers of the MainThread wrapper, an Executor and the
 * stopped-app repository. create stores the providers, get() resolves them on each call, and
 * newInstance performs the construction.
 */
package code.jobs.task.cooler;

import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CoolingTask_Factory implements Factory<CoolingTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * The stopped-app repository is the task's only data dependency.
   */
  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  /**
   * Private; obtain instances through create.
   */
  private CoolingTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
  }

  @Override
  public CoolingTask get() {
    // No instance is cached, so every call returns a separate task.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), stoppedAppDBRepositoryProvider.get());
  }

  public static CoolingTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    return new CoolingTask_Factory(mainThreadProvider, executorProvider, stoppedAppDBRepositoryProvider);
  }

  /**
   * Constructs directly from resolved values, skipping the providers.
   */
  public static CoolingTask newInstance(MainThread mainThread, Executor executor, StoppedAppDBRepository stoppedAppDBRepository) {
    return new CoolingTask(mainThread, executor, stoppedAppDBRepository);
  }
}
