/*
 * Creates DropBoxDeleteTask objects for Dagger by combining a MainThread and an Executor taken
 * from two stored providers. get() resolves both providers and delegates to newInstance(), so both
 * paths end in the same constructor call.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxDeleteTask_Factory implements Factory<DropBoxDeleteTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxDeleteTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public DropBoxDeleteTask get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  /**
   * Only wraps the given providers; neither is resolved until get() is called on the returned
   * factory.
   */
  public static DropBoxDeleteTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxDeleteTask_Factory(mainThreadProvider, executorProvider);
  }

  public static DropBoxDeleteTask newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxDeleteTask(mainThread, executor);
  }
}
