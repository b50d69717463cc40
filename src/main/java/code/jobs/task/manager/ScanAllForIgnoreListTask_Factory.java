/*
 * Dagger factory for ScanAllForIgnoreListTask. create keeps four providers; get asks each of them
 * for a value on every call and passes the four to newInstance, which calls the constructor
 * directly. Whether two tasks share a repository instance depends on how each provider is bound,
 * not on this class.
 */
package code.jobs.task.manager;

import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScanAllForIgnoreListTask_Factory implements Factory<ScanAllForIgnoreListTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Supplies the repository that the task passes to all three scans.
   */
  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  /**
   * Supplies the repository that only the acceleration scan reads.
   */
  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private ScanAllForIgnoreListTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
  }

  @Override
  public ScanAllForIgnoreListTask get() {
    // Providers are read in constructor order, and each call builds a new task.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), ignoredListAppDBRepositoryProvider.get(), stoppedAppDBRepositoryProvider.get());
  }

  public static ScanAllForIgnoreListTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider) {
    return new ScanAllForIgnoreListTask_Factory(mainThreadProvider, executorProvider, ignoredListAppDBRepositoryProvider, stoppedAppDBRepositoryProvider);
  }

  /**
   * Builds the task directly from values already at hand, without providers.
   */
  public static ScanAllForIgnoreListTask newInstance(MainThread mainThread, Executor executor, IgnoredListAppDBRepository ignoredListAppDBRepository, StoppedAppDBRepository stoppedAppDBRepository) {
    return new ScanAllForIgnoreListTask(mainThread, executor, ignoredListAppDBRepository, stoppedAppDBRepository);
  }
}
