/*
 * Builds DropBoxUploadTask objects for Dagger from a stored MainThread provider and a stored
 * Executor provider. get() draws one value from each, main thread first, and hands both to
 * newInstance(), which calls the task constructor.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxUploadTask_Factory implements Factory<DropBoxUploadTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxUploadTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * No caching here: each call returns a freshly constructed upload task.
   */
  @Override
  public DropBoxUploadTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static DropBoxUploadTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxUploadTask_Factory(mainThreadProvider, executorProvider);
  }

  public static DropBoxUploadTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxUploadTask(mainThread, executor);
  }
}
