/*
 * Creates CopyMoveTask objects that need only the MainThread wrapper and an Executor, with no
 * repository. create stores both providers, and each get() resolves them and calls newInstance,
 * which runs the constructor.
 */
package code.jobs.task.manager;

import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CopyMoveTask_Factory implements Factory<CopyMoveTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private CopyMoveTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public CopyMoveTask get() {
    // Returns a new task on every call; the factory holds no instance.
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static CopyMoveTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider) {
    return new CopyMoveTask_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Constructs directly from the two resolved values.
   */
  public static CopyMoveTask newInstance(MainThread mainThread, Executor executor) {
    return new CopyMoveTask(mainThread, executor);
  }
}
