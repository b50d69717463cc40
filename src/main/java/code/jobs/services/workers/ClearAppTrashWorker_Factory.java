/*
 * Builds ClearAppTrashWorker instances, each with a Context, its WorkerParameters and a
 * ClearCacheAppsTask. The three providers are stored at construction. Every get() asks each
 * provider for a value in that order and passes the values to newInstance, which runs the worker
 * constructor. Because create() and newInstance are static, a caller that already holds the values
 * can build a worker without a factory.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.jobs.task.cleaner.ClearCacheAppsTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClearAppTrashWorker_Factory implements Factory<ClearAppTrashWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

  public ClearAppTrashWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
  }

  @Override
  public ClearAppTrashWorker get() {
    // A ClearCacheAppsTask is requested for each worker. Whether that task instance is shared
    // between workers is decided by its provider, not by this factory.
    return newInstance(contextProvider.get(), workerParametersProvider.get(), clearCacheAppsTaskProvider.get());
  }

  public static ClearAppTrashWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider) {
    return new ClearAppTrashWorker_Factory(contextProvider, workerParametersProvider, clearCacheAppsTaskProvider);
  }

  public static ClearAppTrashWorker newInstance(Context context, WorkerParameters workerParams,
      ClearCacheAppsTask clearCacheAppsTask) {
    return new ClearAppTrashWorker(context, workerParams, clearCacheAppsTask);
  }
}
