/*
 * Builds a ScannerAllAppsWorker from a context and WorkerParameters. It then assigns an
 * AppDBRepository to the worker through ScannerAllAppsWorker_MembersInjector. All three values
 * come from providers given to create and are read again on every get().
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.data.database.app.AppDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScannerAllAppsWorker_Factory implements Factory<ScannerAllAppsWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<AppDBRepository> appRepositoryProvider;

  private ScannerAllAppsWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<AppDBRepository> appRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public ScannerAllAppsWorker get() {
    // Construction comes first, so the repository is absent while the worker's constructor runs.
    ScannerAllAppsWorker instance = newInstance(contextProvider.get(), workerParametersProvider.get());
    // The single injection completes wiring, and the provider decides whether this repository is
    // shared with other objects.
    ScannerAllAppsWorker_MembersInjector.injectAppRepository(instance, appRepositoryProvider.get());
    return instance;
  }

  public static ScannerAllAppsWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<AppDBRepository> appRepositoryProvider) {
    return new ScannerAllAppsWorker_Factory(contextProvider, workerParametersProvider, appRepositoryProvider);
  }

  /**
   * Returns the worker without its repository, so the injector must be called before the worker
   * uses it.
   */
  public static ScannerAllAppsWorker newInstance(Context context,
      WorkerParameters workerParameters) {
    return new ScannerAllAppsWorker(context, workerParameters);
  }
}
