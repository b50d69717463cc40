/*
 * Builds a FreeSpaceFollowWorker from a context and WorkerParameters that Dagger providers supply.
 * The worker gets nothing beyond these two values, and there is no separate field-injection step.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FreeSpaceFollowWorker_Factory implements Factory<FreeSpaceFollowWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private FreeSpaceFollowWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
  }

  @Override
  public FreeSpaceFollowWorker get() {
    // Each call reads both providers again and builds a new worker, so two calls never share one
    // instance.
    return newInstance(contextProvider.get(), workerParametersProvider.get());
  }

  public static FreeSpaceFollowWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    return new FreeSpaceFollowWorker_Factory(contextProvider, workerParametersProvider);
  }

  /**
   * This static form lets a caller that already holds both values skip the providers.
   */
  public static FreeSpaceFollowWorker newInstance(Context context,
      WorkerParameters workerParameters) {
    return new FreeSpaceFollowWorker(context, workerParameters);
  }
}
