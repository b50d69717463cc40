/*
 * Dagger factory for GetMusicTask: create stores the two providers, and each get call asks both
 * providers anew and hands the values to newInstance, which calls the constructor directly.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetMusicTask_Factory implements Factory<GetMusicTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private GetMusicTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetMusicTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetMusicTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetMusicTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Can also be called without providers, to build the task from values already at hand.
   */
  public static GetMusicTask newInstance(MainThread mainThread, Executor executor) {
    return new GetMusicTask(mainThread, executor);
  }
}
