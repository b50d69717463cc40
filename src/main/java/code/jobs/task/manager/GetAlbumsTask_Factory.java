/*
 * Produces GetAlbumsTask objects from providers of the MainThread wrapper and an Executor only.
 * create keeps the providers, and get() resolves both and calls newInstance, so construction
 * happens in one place.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetAlbumsTask_Factory implements Factory<GetAlbumsTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private GetAlbumsTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetAlbumsTask get() {
    // Returns a separate task per call; nothing is kept by the factory.
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetAlbumsTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetAlbumsTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Builds the task straight from resolved values.
   */
  public static GetAlbumsTask newInstance(MainThread mainThread, Executor executor) {
    return new GetAlbumsTask(mainThread, executor);
  }
}
