/*
 * Factory that gives the graph an AppWorkerFactory built around a worker subcomponent builder.
 */
package code.di;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds AppWorkerFactory from the worker subcomponent builder.
 */
public final class AppWorkerFactory_Factory implements Factory<AppWorkerFactory> {
  private final Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider;

  private AppWorkerFactory_Factory(
      Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider) {
    this.workerSubcomponentBuilderProvider = workerSubcomponentBuilderProvider;
  }

  @Override
  public AppWorkerFactory get() {
    // Pulls a builder from the provider on each call and wraps it in a new AppWorkerFactory.
    return newInstance(workerSubcomponentBuilderProvider.get());
  }

  public static AppWorkerFactory_Factory create(
      Provider<WorkerSubcomponent.Builder> workerSubcomponentBuilderProvider) {
    return new AppWorkerFactory_Factory(workerSubcomponentBuilderProvider);
  }

  /**
   * Direct construction path for when a builder is already at hand, skipping the provider.
   */
  public static AppWorkerFactory newInstance(WorkerSubcomponent.Builder workerSubcomponentBuilder) {
    return new AppWorkerFactory(workerSubcomponentBuilder);
  }
}
