/*
 * Builds an OnUninstallAppNotificationWorker in two stages. The constructor takes only the context
 * and WorkerParameters. Four repositories are then assigned through
 * OnUninstallAppNotificationWorker_MembersInjector: app, file, cleared-cache and cleared-trash.
 * Providers for all six values are collected in create and read on every get().
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.data.database.app.AppDBRepository;
import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.file.FileDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnUninstallAppNotificationWorker_Factory implements Factory<OnUninstallAppNotificationWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<AppDBRepository> appRepositoryProvider;

  private final Provider<FileDBRepository> fileRepositoryProvider;

  private final Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider;

  private final Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider;

  /**
   * Stores the six providers without calling them, so no repository is built until get() runs.
   */
  private OnUninstallAppNotificationWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<AppDBRepository> appRepositoryProvider,
      Provider<FileDBRepository> fileRepositoryProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider,
      Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.appRepositoryProvider = appRepositoryProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.clearedCacheRepositoryProvider = clearedCacheRepositoryProvider;
    this.clearedTrashRepositoryProvider = clearedTrashRepositoryProvider;
  }

  @Override
  public OnUninstallAppNotificationWorker get() {
    // The worker exists before its repositories are set, so its constructor cannot reach any of
    // the four repository fields.
    OnUninstallAppNotificationWorker instance = newInstance(contextProvider.get(), workerParametersProvider.get());
    // The four injections run in a fixed order: app, then file, cache and trash. Each reads its
    // provider once, and a provider that throws leaves the worker half wired and not returned.
    OnUninstallAppNotificationWorker_MembersInjector.injectAppRepository(instance, appRepositoryProvider.get());
    OnUninstallAppNotificationWorker_MembersInjector.injectFileRepository(instance, fileRepositoryProvider.get());
    OnUninstallAppNotificationWorker_MembersInjector.injectClearedCacheRepository(instance, clearedCacheRepositoryProvider.get());
    OnUninstallAppNotificationWorker_MembersInjector.injectClearedTrashRepository(instance, clearedTrashRepositoryProvider.get());
    // Returned only after all four fields are assigned.
    return instance;
  }

  /**
   * Arguments go in positional order matching the constructor. Every parameter has a distinct
   * type, so a swapped argument fails to compile.
   */
  public static OnUninstallAppNotificationWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<AppDBRepository> appRepositoryProvider,
      Provider<FileDBRepository> fileRepositoryProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider,
      Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider) {
    return new OnUninstallAppNotificationWorker_Factory(contextProvider, workerParametersProvider, appRepositoryProvider, fileRepositoryProvider, clearedCacheRepositoryProvider, clearedTrashRepositoryProvider);
  }

  /**
   * Skips repository injection entirely, so the four fields keep whatever the worker's own
   * constructor set until the injector methods are called.
   */
  public static OnUninstallAppNotificationWorker newInstance(Context context,
      WorkerParameters workerParameters) {
    return new OnUninstallAppNotificationWorker(context, workerParameters);
  }
}
