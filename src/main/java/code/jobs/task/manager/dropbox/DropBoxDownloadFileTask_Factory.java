/*
 * Supplies DropBoxDownloadFileTask objects to Dagger. The factory stores providers for the
 * MainThread and the Executor, and each get() call resolves the main-thread provider first, then
 * the executor provider, and builds a new task from the two values via newInstance().
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxDownloadFileTask_Factory implements Factory<DropBoxDownloadFileTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxDownloadFileTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public DropBoxDownloadFileTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Static entry point that wraps the two providers; the providers themselves are stored, not
   * their values.
   */
  public static DropBoxDownloadFileTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxDownloadFileTask_Factory(mainThreadProvider, executorProvider);
  }

  public static DropBoxDownloadFileTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxDownloadFileTask(mainThread, executor);
  }
}
