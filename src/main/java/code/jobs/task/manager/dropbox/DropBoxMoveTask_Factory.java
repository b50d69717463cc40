/*
 * Supplies DropBoxMoveTask objects through Dagger. The factory keeps providers for the MainThread
 * and the Executor, and get() resolves them and builds the task via newInstance().
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxMoveTask_Factory implements Factory<DropBoxMoveTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxMoveTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public DropBoxMoveTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Wraps the providers without resolving them; values are drawn only later, once per get() call.
   */
  public static DropBoxMoveTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxMoveTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Shared construction path for get() and for direct callers.
   */
  public static DropBoxMoveTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxMoveTask(mainThread, executor);
  }
}
