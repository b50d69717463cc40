/*
 * Produces DropBoxGetThumbnailTask objects for Dagger. create() or the constructor captures a
 * MainThread provider and an Executor provider, and get() later resolves both and forwards them to
 * newInstance(), the single place where the task constructor is called.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxGetThumbnailTask_Factory implements Factory<DropBoxGetThumbnailTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxGetThumbnailTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Resolves the providers at call time rather than at construction, so each call gets whatever
   * the providers return at that moment.
   */
  @Override
  public DropBoxGetThumbnailTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static DropBoxGetThumbnailTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxGetThumbnailTask_Factory(mainThreadProvider, executorProvider);
  }

  public static DropBoxGetThumbnailTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxGetThumbnailTask(mainThread, executor);
  }
}
