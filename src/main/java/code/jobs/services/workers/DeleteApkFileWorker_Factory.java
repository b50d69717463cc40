/*
 * Supplies DeleteApkFileWorker objects from two stored providers, one for the Context and one for
 * the WorkerParameters. get() resolves both providers at call time and forwards the values to
 * newInstance. That method only invokes the worker constructor, so each call yields a new worker.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteApkFileWorker_Factory implements Factory<DeleteApkFileWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  public DeleteApkFileWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
  }

  @Override
  public DeleteApkFileWorker get() {
    return newInstance(contextProvider.get(), workerParametersProvider.get());
  }

  public static DeleteApkFileWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    return new DeleteApkFileWorker_Factory(contextProvider, workerParametersProvider);
  }

  /**
   * This lets a caller build a worker without a factory instance when both arguments are already
   * at hand.
   */
  public static DeleteApkFileWorker newInstance(Context context, WorkerParameters workerParams) {
    return new DeleteApkFileWorker(context, workerParams);
  }
}
