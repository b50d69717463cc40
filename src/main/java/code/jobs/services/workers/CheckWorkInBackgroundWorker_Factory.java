/*
 * Builds CheckWorkInBackgroundWorker instances for Dagger. The factory stores two providers, one
 * for the Context and one for the WorkerParameters. Each get() call pulls values from both and
 * hands them to the static newInstance, which only runs the worker constructor. The static
 * create() does the same job as the constructor.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckWorkInBackgroundWorker_Factory implements Factory<CheckWorkInBackgroundWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  public CheckWorkInBackgroundWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
  }

  @Override
  public CheckWorkInBackgroundWorker get() {
    // Both providers are queried on every call and nothing is cached, so each call returns a
    // distinct worker.
    return newInstance(contextProvider.get(), workerParametersProvider.get());
  }

  public static CheckWorkInBackgroundWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    return new CheckWorkInBackgroundWorker_Factory(contextProvider, workerParametersProvider);
  }

  public static CheckWorkInBackgroundWorker newInstance(Context context,
      WorkerParameters workerParams) {
    return new CheckWorkInBackgroundWorker(context, workerParams);
  }
}
