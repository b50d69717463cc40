/*
 * Builds GetLastPlayedFilesTask objects from providers of the MainThread wrapper and an Executor,
 * which the task only passes on to BaseTask. create stores the providers, and get() resolves both
 * before calling newInstance.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GetLastPlayedFilesTask_Factory implements Factory<GetLastPlayedFilesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private GetLastPlayedFilesTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public GetLastPlayedFilesTask get() {
    // Each call constructs a new task; the factory retains nothing.
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static GetLastPlayedFilesTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new GetLastPlayedFilesTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Builds the task from resolved values, with no providers needed.
   */
  public static GetLastPlayedFilesTask newInstance(MainThread mainThread, Executor executor) {
    return new GetLastPlayedFilesTask(mainThread, executor);
  }
}
