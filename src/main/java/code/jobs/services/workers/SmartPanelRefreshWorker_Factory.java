/*
 * Builds a SmartPanelRefreshWorker by passing all seven values straight to its constructor. These
 * are the context, WorkerParameters and five repositories: file, cleared-cache, cleared-trash,
 * stopped and ignored-list. There is no separate field-injection step, so the worker holds every
 * repository from the moment it exists. Each get() reads all seven providers afresh.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.data.database.file.FileDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SmartPanelRefreshWorker_Factory implements Factory<SmartPanelRefreshWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<FileDBRepository> fileRepositoryProvider;

  private final Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider;

  private final Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider;

  private final Provider<StoppedAppDBRepository> stoppedRepositoryProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListRepositoryProvider;

  /**
   * Only stores the providers, so no repository is requested until the first get().
   */
  private SmartPanelRefreshWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FileDBRepository> fileRepositoryProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider,
      Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider,
      Provider<StoppedAppDBRepository> stoppedRepositoryProvider,
      Provider<IgnoredListAppDBRepository> ignoredListRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.clearedCacheRepositoryProvider = clearedCacheRepositoryProvider;
    this.clearedTrashRepositoryProvider = clearedTrashRepositoryProvider;
    this.stoppedRepositoryProvider = stoppedRepositoryProvider;
    this.ignoredListRepositoryProvider = ignoredListRepositoryProvider;
  }

  @Override
  public SmartPanelRefreshWorker get() {
    // Providers are read left to right, once each. If any throws, no worker is built, unlike the
    // field-injection factories, where a failure comes after construction.
    return newInstance(contextProvider.get(), workerParametersProvider.get(), fileRepositoryProvider.get(), clearedCacheRepositoryProvider.get(), clearedTrashRepositoryProvider.get(), stoppedRepositoryProvider.get(), ignoredListRepositoryProvider.get());
  }

  public static SmartPanelRefreshWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FileDBRepository> fileRepositoryProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheRepositoryProvider,
      Provider<ClearedTrashAppDBRepository> clearedTrashRepositoryProvider,
      Provider<StoppedAppDBRepository> stoppedRepositoryProvider,
      Provider<IgnoredListAppDBRepository> ignoredListRepositoryProvider) {
    // Order must match the constructor. Each parameter type is distinct, so a reordered list fails
    // to compile rather than miswiring.
    return new SmartPanelRefreshWorker_Factory(contextProvider, workerParametersProvider, fileRepositoryProvider, clearedCacheRepositoryProvider, clearedTrashRepositoryProvider, stoppedRepositoryProvider, ignoredListRepositoryProvider);
  }

  /**
   * Unlike the other factories' newInstance methods, this one needs every repository up front, so
   * the result is already complete.
   */
  public static SmartPanelRefreshWorker newInstance(Context context,
      WorkerParameters workerParameters, FileDBRepository fileRepository,
      ClearedCacheAppDBRepository clearedCacheRepository,
      ClearedTrashAppDBRepository clearedTrashRepository,
      StoppedAppDBRepository stoppedRepository,
      IgnoredListAppDBRepository ignoredListRepository) {
    // The five repositories are handed to the constructor unchecked, so a null from any provider
    // reaches the worker as null.
    return new SmartPanelRefreshWorker(context, workerParameters, fileRepository, clearedCacheRepository, clearedTrashRepository, stoppedRepository, ignoredListRepository);
  }
}
