/*
 * Builds GetAppsIconTask<T> objects from the MainThread wrapper and an Executor. T is fixed by
 * whoever calls create and is not carried by either provider.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetAppsIconTask_Factory<T> implements Factory<GetAppsIconTask<T>> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private GetAppsIconTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetAppsIconTask<T> get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Because generics are erased at runtime, T is only a compile-time promise; one factory yields
   * tasks of a single declared T.
   */
  public static <T> GetAppsIconTask_Factory<T> create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetAppsIconTask_Factory<T>(mainThreadProvider, executorProvider);
  }

  public static <T> GetAppsIconTask<T> newInstance(MainThread mainThread, Executor executor) {
    return new GetAppsIconTask<T>(mainThread, executor);
  }
}
