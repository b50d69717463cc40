/*
 * Creates GetAppsWithIgnoreTask objects from providers of the MainThread wrapper, an Executor, the
 * ignored-list app repository and the general app repository. create captures the providers. get()
 * resolves all four in constructor order and forwards them to newInstance, the single constructor
 * call.
 */
package code.jobs.task.manager;

import code.data.database.app.AppDBRepository;
import code.data.database.app.IgnoredListAppDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetAppsWithIgnoreTask_Factory implements Factory<GetAppsWithIgnoreTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * The ignored-list repository comes before the app repository in every argument list here. Both
   * are distinct types, so the compiler enforces the order.
   */
  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  private final Provider<AppDBRepository> appDBRepositoryProvider;

  private GetAppsWithIgnoreTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider, Provider<AppDBRepository> appDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
    this.appDBRepositoryProvider = appDBRepositoryProvider;
  }

  @Override
  public GetAppsWithIgnoreTask get() {
    // The providers run left to right on each call; if one throws, no task is created.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), ignoredListAppDBRepositoryProvider.get(), appDBRepositoryProvider.get());
  }

  public static GetAppsWithIgnoreTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider, Provider<AppDBRepository> appDBRepositoryProvider) {
    return new GetAppsWithIgnoreTask_Factory(mainThreadProvider, executorProvider, ignoredListAppDBRepositoryProvider, appDBRepositoryProvider);
  }

  /**
   * Constructs the task directly when the four values are already resolved.
   */
  public static GetAppsWithIgnoreTask newInstance(MainThread mainThread, Executor executor, IgnoredListAppDBRepository ignoredListAppDBRepository, AppDBRepository appDBRepository) {
    return new GetAppsWithIgnoreTask(mainThread, executor, ignoredListAppDBRepository, appDBRepository);
  }
}
