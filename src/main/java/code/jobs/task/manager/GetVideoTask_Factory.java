/*
 * Dagger factory for GetVideoTask: each get call takes a fresh main thread and executor from the
 * stored providers and passes them to newInstance, which calls the constructor directly.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetVideoTask_Factory implements Factory<GetVideoTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private GetVideoTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetVideoTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * The only way to obtain a factory, since the constructor is private.
   */
  public static GetVideoTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetVideoTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Usable on its own when both values are already at hand.
   */
  public static GetVideoTask newInstance(MainThread mainThread, Executor executor) {
    return new GetVideoTask(mainThread, executor);
  }
}
