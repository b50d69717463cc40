/*
 * Creates GetImagesTask objects from two providers, the MainThread wrapper and an Executor, with
 * no repository dependency. create stores them, and get() resolves both on each call and hands
 * them to newInstance.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetImagesTask_Factory implements Factory<GetImagesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private GetImagesTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetImagesTask get() {
    // Both providers are called on every get(), so each call yields a distinct task.
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetImagesTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetImagesTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Constructs the task from values the caller already resolved.
   */
  public static GetImagesTask newInstance(MainThread mainThread, Executor executor) {
    return new GetImagesTask(mainThread, executor);
  }
}
