/*
 * Produces FindTrashTask objects, the other finder ManagerBackgroundJobsWorker depends on. Five
 * providers feed it: the MainThread wrapper, an Executor, the file repository, and both the
 * cleared-cache and cleared-trash app repositories. create only captures them. get() resolves each
 * once per call, in the constructor's order, and forwards the values to newInstance, which is
 * where the constructor is called.
 */
package code.jobs.task.cleaner;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.file.FileDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FindTrashTask_Factory implements Factory<FindTrashTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<FileDBRepository> fileDBRepositoryProvider;

  /**
   * The cleared-cache and cleared-trash repositories are distinct types, so mixing up these two
   * adjacent arguments is a compile error, not a silent swap.
   */
  private final Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider;

  private final Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider;

  private FindTrashTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<FileDBRepository> fileDBRepositoryProvider, Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider, Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.fileDBRepositoryProvider = fileDBRepositoryProvider;
    this.clearedCacheAppDBRepositoryProvider = clearedCacheAppDBRepositoryProvider;
    this.clearedTrashAppDBRepositoryProvider = clearedTrashAppDBRepositoryProvider;
  }

  @Override
  public FindTrashTask get() {
    // Every get() builds a new task. Whether the repositories inside are shared across tasks is
    // decided by their providers.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), fileDBRepositoryProvider.get(), clearedCacheAppDBRepositoryProvider.get(), clearedTrashAppDBRepositoryProvider.get());
  }

  public static FindTrashTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<FileDBRepository> fileDBRepositoryProvider, Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider, Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider) {
    return new FindTrashTask_Factory(mainThreadProvider, executorProvider, fileDBRepositoryProvider, clearedCacheAppDBRepositoryProvider, clearedTrashAppDBRepositoryProvider);
  }

  /**
   * Constructs the task directly from resolved values, bypassing the providers.
   */
  public static FindTrashTask newInstance(MainThread mainThread, Executor executor, FileDBRepository fileDBRepository, ClearedCacheAppDBRepository clearedCacheAppDBRepository, ClearedTrashAppDBRepository clearedTrashAppDBRepository) {
    return new FindTrashTask(mainThread, executor, fileDBRepository, clearedCacheAppDBRepository, clearedTrashAppDBRepository);
  }
}
