/*
 * Builds FindNextActionTask objects, the task with the widest set of dependencies here. It needs
 * the MainThread wrapper, an Executor, the file repository, and four app repositories for
 * cleared-cache, cleared-trash, stopped and ignored-list apps. create captures the seven
 * providers. get() resolves each once, in constructor order, and hands the values to newInstance,
 * the only place the constructor is invoked. Nothing is cached between calls.
 */
package code.jobs.task.manager;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.data.database.app.ClearedTrashAppDBRepository;
import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.data.database.file.FileDBRepository;
import code.jobs.task.base.MainThread;
import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FindNextActionTask_Factory implements Factory<FindNextActionTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  /**
   * This task takes all five repository types that the other task factories use one or two at a
   * time.
   */
  private final Provider<FileDBRepository> fileDBRepositoryProvider;

  private final Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider;

  private final Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider;

  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  /**
   * Private: the seven providers are supplied only through create.
   */
  private FindNextActionTask_Factory(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<FileDBRepository> fileDBRepositoryProvider, Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider, Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.fileDBRepositoryProvider = fileDBRepositoryProvider;
    this.clearedCacheAppDBRepositoryProvider = clearedCacheAppDBRepositoryProvider;
    this.clearedTrashAppDBRepositoryProvider = clearedTrashAppDBRepositoryProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public FindNextActionTask get() {
    // Each provider is called once per get(), left to right. A provider that throws aborts the
    // call before any task is built, since newInstance runs only after all seven values exist.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), fileDBRepositoryProvider.get(), clearedCacheAppDBRepositoryProvider.get(), clearedTrashAppDBRepositoryProvider.get(), stoppedAppDBRepositoryProvider.get(), ignoredListAppDBRepositoryProvider.get());
  }

  /**
   * Stores the providers without resolving them, so no repository is touched until get() runs.
   */
  public static FindNextActionTask_Factory create(Provider<MainThread> mainThreadProvider, Provider<Executor> executorProvider, Provider<FileDBRepository> fileDBRepositoryProvider, Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider, Provider<ClearedTrashAppDBRepository> clearedTrashAppDBRepositoryProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    return new FindNextActionTask_Factory(mainThreadProvider, executorProvider, fileDBRepositoryProvider, clearedCacheAppDBRepositoryProvider, clearedTrashAppDBRepositoryProvider, stoppedAppDBRepositoryProvider, ignoredListAppDBRepositoryProvider);
  }

  /**
   * The four app-repository types are distinct, so passing one in the wrong slot does not compile.
   * Callers with resolved values can use this method directly.
   */
  public static FindNextActionTask newInstance(MainThread mainThread, Executor executor, FileDBRepository fileDBRepository, ClearedCacheAppDBRepository clearedCacheAppDBRepository, ClearedTrashAppDBRepository clearedTrashAppDBRepository, StoppedAppDBRepository stoppedAppDBRepository, IgnoredListAppDBRepository ignoredListAppDBRepository) {
    return new FindNextActionTask(mainThread, executor, fileDBRepository, clearedCacheAppDBRepository, clearedTrashAppDBRepository, stoppedAppDBRepository, ignoredListAppDBRepository);
  }
}
