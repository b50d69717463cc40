/*
 * Builds ManagerBackgroundJobsWorker objects from four providers: a Context, the WorkerParameters
 * and the trash- and acceleration-finding tasks. create only stores the providers. Each get()
 * resolves all four, left to right in constructor order, and passes them to newInstance, the one
 * place the worker's constructor is called. The factory keeps no worker between calls.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.jobs.task.cleaner.FindAccelerationTask;
import code.jobs.task.cleaner.FindTrashTask;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ManagerBackgroundJobsWorker_Factory implements Factory<ManagerBackgroundJobsWorker> {
  private final Provider<Context> contextProvider;

  /**
   * WorkerParameters belong to a single run, so this provider is consulted on each get() rather
   * than captured once.
   */
  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<FindTrashTask> findTrashTaskProvider;

  private final Provider<FindAccelerationTask> findAccelerationTaskProvider;

  private ManagerBackgroundJobsWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<FindAccelerationTask> findAccelerationTaskProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.findTrashTaskProvider = findTrashTaskProvider;
    this.findAccelerationTaskProvider = findAccelerationTaskProvider;
  }

  @Override
  public ManagerBackgroundJobsWorker get() {
    return newInstance(contextProvider.get(), workerParametersProvider.get(), findTrashTaskProvider.get(), findAccelerationTaskProvider.get());
  }

  public static ManagerBackgroundJobsWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<FindAccelerationTask> findAccelerationTaskProvider) {
    return new ManagerBackgroundJobsWorker_Factory(contextProvider, workerParametersProvider, findTrashTaskProvider, findAccelerationTaskProvider);
  }

  /**
   * Takes already resolved values. Because get() goes through here, a change to the worker's
   * constructor only needs this call updated.
   */
  public static ManagerBackgroundJobsWorker newInstance(Context context,
      WorkerParameters workerParameters, FindTrashTask findTrashTask,
      FindAccelerationTask findAccelerationTask) {
    return new ManagerBackgroundJobsWorker(context, workerParameters, findTrashTask, findAccelerationTask);
  }
}
