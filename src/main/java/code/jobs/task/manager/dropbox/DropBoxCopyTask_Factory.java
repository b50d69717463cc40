/*
 * Builds DropBoxCopyTask objects for Dagger from two providers, one for the MainThread and one for
 * the Executor. create() wraps the providers in a factory, and get() resolves them and hands the
 * values to newInstance(), which calls the task constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxCopyTask_Factory implements Factory<DropBoxCopyTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxCopyTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Asks each provider anew on every call, so every call returns a newly constructed task.
   */
  @Override
  public DropBoxCopyTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static DropBoxCopyTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxCopyTask_Factory(mainThreadProvider, executorProvider);
  }

  public static DropBoxCopyTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxCopyTask(mainThread, executor);
  }
}
