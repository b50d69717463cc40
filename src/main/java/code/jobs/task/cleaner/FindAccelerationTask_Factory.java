/*
 * Builds FindAccelerationTask objects, the same task type ManagerBackgroundJobsWorker takes as a
 * dependency. It keeps providers for the MainThread wrapper, an Executor, the stopped-app
 * repository and the ignored-list app repository. create stores them, and each get() resolves all
 * four in constructor order and passes them to newInstance.
 */
package code.jobs.task.cleaner;

import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FindAccelerationTask_Factory implements Factory<FindAccelerationTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * The stopped-app and ignored-list repositories are separate types, so the compiler keeps their
   * positions from being swapped.
   */
  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  private FindAccelerationTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public FindAccelerationTask get() {
    // Each call constructs a new task object; the factory retains none.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), stoppedAppDBRepositoryProvider.get(), ignoredListAppDBRepositoryProvider.get());
  }

  public static FindAccelerationTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    return new FindAccelerationTask_Factory(mainThreadProvider, executorProvider, stoppedAppDBRepositoryProvider, ignoredListAppDBRepositoryProvider);
  }

  /**
   * Lets code that already has the four values build the task without providers.
   */
  public static FindAccelerationTask newInstance(MainThread mainThread, Executor executor, StoppedAppDBRepository stoppedAppDBRepository, IgnoredListAppDBRepository ignoredListAppDBRepository) {
    return new FindAccelerationTask(mainThread, executor, stoppedAppDBRepository, ignoredListAppDBRepository);
  }
}
