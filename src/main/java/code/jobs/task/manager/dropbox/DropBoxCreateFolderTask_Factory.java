/*
 * Produces DropBoxCreateFolderTask objects through Dagger's Factory contract. The constructor
 * keeps a MainThread provider and an Executor provider, get() draws one value from each, and
 * newInstance() passes them to the task constructor in that order.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxCreateFolderTask_Factory implements Factory<DropBoxCreateFolderTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxCreateFolderTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public DropBoxCreateFolderTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static DropBoxCreateFolderTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxCreateFolderTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Lets callers that already hold a MainThread and an Executor build the task without going
   * through providers.
   */
  public static DropBoxCreateFolderTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxCreateFolderTask(mainThread, executor);
  }
}
