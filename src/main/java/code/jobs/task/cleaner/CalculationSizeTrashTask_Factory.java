/*
 * Dagger factory that builds a new CalculationSizeTrashTask on each get, taking a MainThread and
 * an Executor from their providers at that moment. create only wraps the providers, and
 * newInstance calls the constructor directly with values it is given.
 */
package code.jobs.task.cleaner;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.util.concurrent.Executor;

public final class CalculationSizeTrashTask_Factory implements Factory<CalculationSizeTrashTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private CalculationSizeTrashTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public CalculationSizeTrashTask get() {
    // Each call builds a separate task; whether the MainThread and Executor are shared depends on
    // their providers.
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static CalculationSizeTrashTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new CalculationSizeTrashTask_Factory(mainThreadProvider, executorProvider);
  }

  public static CalculationSizeTrashTask newInstance(MainThread mainThread, Executor executor) {
    return new CalculationSizeTrashTask(mainThread, executor);
  }
}
