/*
 * Creates DropBoxLoadFilesTask objects for Dagger's Factory interface, pairing a MainThread with
 * an Executor taken from two stored providers. get() resolves both and delegates to newInstance(),
 * which can also be called directly with values already in hand.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxLoadFilesTask_Factory implements Factory<DropBoxLoadFilesTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxLoadFilesTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  /**
   * Every call constructs a new task; the factory keeps no instance between calls.
   */
  @Override
  public DropBoxLoadFilesTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static DropBoxLoadFilesTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxLoadFilesTask_Factory(mainThreadProvider, executorProvider);
  }

  public static DropBoxLoadFilesTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxLoadFilesTask(mainThread, executor);
  }
}
