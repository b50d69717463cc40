/*
 * Supplies ClearCacheAppsTask objects built from four providers: the MainThread wrapper, an
 * Executor, the file repository and the cleared-trash app repository. create stores the providers.
 * get() pulls one value from each, in constructor order, and hands them to newInstance, so the
 * constructor call lives in one place.
 */
package code.jobs.task.cleaner;

import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.file.FileDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClearCacheAppsTask_Factory implements Factory<ClearCacheAppsTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<FileDBRepository> fileDBRepositoryProvider;

  /**
   * The fourth dependency is the cleared-trash app repository; no cleared-cache repository is
   * passed to this task.
   */
  private final Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider;

  private ClearCacheAppsTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<FileDBRepository> fileDBRepositoryProvider, Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.fileDBRepositoryProvider = fileDBRepositoryProvider;
    this.clearedTrashAppDBRepositoryProvider = clearedTrashAppDBRepositoryProvider;
  }

  @Override
  public ClearCacheAppsTask get() {
    // The order here must match newInstance's parameters. The four types are distinct, so a
    // swapped argument fails to compile rather than misrouting a repository.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), fileDBRepositoryProvider.get(), clearedTrashAppDBRepositoryProvider.get());
  }

  public static ClearCacheAppsTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<FileDBRepository> fileDBRepositoryProvider, Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider) {
    return new ClearCacheAppsTask_Factory(mainThreadProvider, executorProvider, fileDBRepositoryProvider, clearedTrashAppDBRepositoryProvider);
  }

  public static ClearCacheAppsTask newInstance(MainThread mainThread, Executor executor, FileDBRepository fileDBRepository, ClearedTrashAppDBRepository clearedTrashAppDBRepository) {
    return new ClearCacheAppsTask(mainThread, executor, fileDBRepository, clearedTrashAppDBRepository);
  }
}
