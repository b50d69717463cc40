/*
 * Dagger factory that produces a fresh FindNewTrashTask from four providers: main thread,
 * executor, API and file database repository. get asks each provider once, in constructor order,
 * and passes the results to newInstance. create only stores the providers, so no dependency is
 * resolved until get runs.
 */
package code.jobs.task.cleaner;

import code.data.database.file.FileDBRepository;
import code.jobs.task.base.MainThread;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.util.concurrent.Executor;

public final class FindNewTrashTask_Factory implements Factory<FindNewTrashTask> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<Api> apiProvider;

  private final Provider<FileDBRepository> fileDBRepositoryProvider;

  private FindNewTrashTask_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider, Provider<Api> apiProvider,
      Provider<FileDBRepository> fileDBRepositoryProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
    this.apiProvider = apiProvider;
    this.fileDBRepositoryProvider = fileDBRepositoryProvider;
  }

  @Override
  public FindNewTrashTask get() {
    // Providers are queried on every call, so each task receives whatever instances the providers
    // return at that time. All four parameter types differ, so a misordering would not compile.
    return newInstance(mainThreadProvider.get(), executorProvider.get(), apiProvider.get(), fileDBRepositoryProvider.get());
  }

  public static FindNewTrashTask_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider, Provider<Api> apiProvider,
      Provider<FileDBRepository> fileDBRepositoryProvider) {
    return new FindNewTrashTask_Factory(mainThreadProvider, executorProvider, apiProvider, fileDBRepositoryProvider);
  }

  public static FindNewTrashTask newInstance(MainThread mainThread, Executor executor, Api api,
      FileDBRepository fileDBRepository) {
    return new FindNewTrashTask(mainThread, executor, api, fileDBRepository);
  }
}
