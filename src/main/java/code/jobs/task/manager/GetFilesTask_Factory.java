/*
 * Supplies GetFilesTask objects, which need only the MainThread wrapper and an Executor. create
 * captures the two providers, and each get() resolves them and delegates construction to
 * newInstance.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetFilesTask_Factory implements Factory<GetFilesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * Private; create is the sole way to obtain a factory.
   */
  private GetFilesTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetFilesTask get() {
    // Returns a new task each time rather than a cached one.
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetFilesTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetFilesTask_Factory(mainThreadProvider, executorProvider);
  }

  public static GetFilesTask newInstance(MainThread mainThread, Executor executor) {
    return new GetFilesTask(mainThread, executor);
  }
}
