/*
 * Builds an OnInstallAppNotificationWorker from only a context and WorkerParameters, which come
 * from Dagger providers. No repositories are injected afterwards, unlike the other worker
 * factories that pair with a members injector.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnInstallAppNotificationWorker_Factory implements Factory<OnInstallAppNotificationWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private OnInstallAppNotificationWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
  }

  @Override
  public OnInstallAppNotificationWorker get() {
    // Both providers are read again on every call, so each call yields a separate worker.
    return newInstance(contextProvider.get(), workerParametersProvider.get());
  }

  public static OnInstallAppNotificationWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider) {
    return new OnInstallAppNotificationWorker_Factory(contextProvider, workerParametersProvider);
  }

  /**
   * Callers that already hold both values can build the worker here, and the result is identical
   * to what get() returns.
   */
  public static OnInstallAppNotificationWorker newInstance(Context context,
      WorkerParameters workerParameters) {
    return new OnInstallAppNotificationWorker(context, workerParameters);
  }
}
