/*
 * Builds a NotificationWorker in two steps. The constructor takes only a context and
 * WorkerParameters. The file, cleared-cache and cleared-trash repositories are then written into
 * fields through NotificationWorker_MembersInjector. The create method gathers five providers, and
 * get() performs both steps for each worker.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.file.FileDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationWorker_Factory implements Factory<NotificationWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<FileDBRepository> fileRepositoryProvider;

  private final Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider;

  private final Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider;

  private NotificationWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FileDBRepository> fileRepositoryProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider,
      Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.clearedCacheRepositoryProvider = clearedCacheRepositoryProvider;
    this.clearedTrashRepositoryProvider = clearedTrashRepositoryProvider;
  }

  @Override
  public NotificationWorker get() {
    // The constructor runs before any repository is set, so code inside it cannot use the three
    // repository fields.
    NotificationWorker instance = newInstance(contextProvider.get(), workerParametersProvider.get());
    // Each injection calls its provider once per worker. The provider given to create decides
    // whether that repository is new or shared.
    NotificationWorker_MembersInjector.injectFileRepository(instance, fileRepositoryProvider.get());
    NotificationWorker_MembersInjector.injectClearedCacheRepository(instance, clearedCacheRepositoryProvider.get());
    NotificationWorker_MembersInjector.injectClearedTrashRepository(instance, clearedTrashRepositoryProvider.get());
    // Only after all three assignments is the worker fully wired, so a caller of get() receives it
    // ready.
    return instance;
  }

  public static NotificationWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FileDBRepository> fileRepositoryProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider,
      Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider) {
    // The five providers are stored as given, and none of them is read until get() is called.
    return new NotificationWorker_Factory(contextProvider, workerParametersProvider, fileRepositoryProvider, clearedCacheRepositoryProvider, clearedTrashRepositoryProvider);
  }

  /**
   * Returns a worker without its repositories, so a caller using this method directly must run the
   * three injector methods itself.
   */
  public static NotificationWorker newInstance(Context context,
      WorkerParameters workerParameters) {
    return new NotificationWorker(context, workerParameters);
  }
}
