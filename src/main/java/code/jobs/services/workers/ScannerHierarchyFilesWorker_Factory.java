/*
 * Builds a ScannerHierarchyFilesWorker from a context and WorkerParameters. It then writes the
 * folder and file repositories into its fields via ScannerHierarchyFilesWorker_MembersInjector.
 * Four providers are captured by create and read on every get(), so each call yields a separate
 * worker.
 */
package code.jobs.services.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import code.data.database.file.FileDBRepository;
import code.data.database.folder.FolderDBRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScannerHierarchyFilesWorker_Factory implements Factory<ScannerHierarchyFilesWorker> {
  private final Provider<Context> contextProvider;

  private final Provider<WorkerParameters> workerParametersProvider;

  private final Provider<FolderDBRepository> folderRepositoryProvider;

  private final Provider<FileDBRepository> fileRepositoryProvider;

  private ScannerHierarchyFilesWorker_Factory(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FolderDBRepository> folderRepositoryProvider,
      Provider<FileDBRepository> fileRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.workerParametersProvider = workerParametersProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  @Override
  public ScannerHierarchyFilesWorker get() {
    // The worker's constructor sees neither repository, because both are assigned after it
    // returns.
    ScannerHierarchyFilesWorker instance = newInstance(contextProvider.get(), workerParametersProvider.get());
    // The folder repository is set before the file one, and each provider is called exactly once
    // per worker.
    ScannerHierarchyFilesWorker_MembersInjector.injectFolderRepository(instance, folderRepositoryProvider.get());
    ScannerHierarchyFilesWorker_MembersInjector.injectFileRepository(instance, fileRepositoryProvider.get());
    // Both fields are set by this point, so the returned worker is fully wired.
    return instance;
  }

  public static ScannerHierarchyFilesWorker_Factory create(Provider<Context> contextProvider,
      Provider<WorkerParameters> workerParametersProvider,
      Provider<FolderDBRepository> folderRepositoryProvider,
      Provider<FileDBRepository> fileRepositoryProvider) {
    return new ScannerHierarchyFilesWorker_Factory(contextProvider, workerParametersProvider, folderRepositoryProvider, fileRepositoryProvider);
  }

  /**
   * Direct callers get a worker with neither repository and must apply both injector methods
   * themselves.
   */
  public static ScannerHierarchyFilesWorker newInstance(Context context,
      WorkerParameters workerParameters) {
    return new ScannerHierarchyFilesWorker(context, workerParameters);
  }
}
