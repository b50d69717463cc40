/*
 * Supplies CoolerAnalyzingTask objects built from the MainThread wrapper, an Executor and the
 * ignored-list app repository, each obtained through a provider. create holds the providers. get()
 * resolves all three and passes them to newInstance, the single constructor call site.
 */
package code.jobs.task.cooler;

import code.data.database.app.IgnoredListAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CoolerAnalyzingTask_Factory implements Factory<CoolerAnalyzingTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Only the ignored-list repository is injected here; this task gets no stopped-app repository.
   */
  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  private CoolerAnalyzingTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public CoolerAnalyzingTask get() {
    // The providers are called in constructor order on every get(), producing a new task each
    // time.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), ignoredListAppDBRepositoryProvider.get());
  }

  public static CoolerAnalyzingTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    return new CoolerAnalyzingTask_Factory(mainThreadProvider, executorProvider, ignoredListAppDBRepositoryProvider);
  }

  /**
   * Builds the task from values the caller already has.
   */
  public static CoolerAnalyzingTask newInstance(MainThread mainThread, Executor executor, IgnoredListAppDBRepository ignoredListAppDBRepository) {
    return new CoolerAnalyzingTask(mainThread, executor, ignoredListAppDBRepository);
  }
}
