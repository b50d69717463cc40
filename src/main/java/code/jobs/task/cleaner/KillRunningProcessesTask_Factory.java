/*
 * Creates KillRunningProcessesTask objects from providers of the MainThread wrapper, an Executor
 * and the stopped-app repository. create wraps the providers, and get() resolves them in order and
 * delegates the actual construction to newInstance.
 */
package code.jobs.task.cleaner;

import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KillRunningProcessesTask_Factory implements Factory<KillRunningProcessesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  /**
   * Private, so create is the only way to obtain this factory.
   */
  private KillRunningProcessesTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
  }

  @Override
  public KillRunningProcessesTask get() {
    // Returns a fresh task per call; the factory never caches the result.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), stoppedAppDBRepositoryProvider.get());
  }

  public static KillRunningProcessesTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    return new KillRunningProcessesTask_Factory(mainThreadProvider, executorProvider, stoppedAppDBRepositoryProvider);
  }

  /**
   * Accepts the three values directly when no providers are at hand.
   */
  public static KillRunningProcessesTask newInstance(MainThread mainThread, Executor executor, StoppedAppDBRepository stoppedAppDBRepository) {
    return new KillRunningProcessesTask(mainThread, executor, stoppedAppDBRepository);
  }
}
