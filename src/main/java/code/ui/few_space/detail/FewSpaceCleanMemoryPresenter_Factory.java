/*
 * Dagger factory for FewSpaceCleanMemoryPresenter, built from five providers: two for
 * ClearCacheAppsTask and one each for FindTrashTask, the cleared-cache app repository and the API.
 * get resolves all five at call time and passes them to newInstance in constructor order, so every
 * call yields a new presenter. create only stores the providers.
 */
package code.ui.few_space.detail;

import code.data.database.app.ClearedCacheAppDBRepository;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindTrashTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FewSpaceCleanMemoryPresenter_Factory implements Factory<FewSpaceCleanMemoryPresenter> {
  private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

  private final Provider<FindTrashTask> findTrashTaskProvider;

  /**
   * A second ClearCacheAppsTask provider, kept apart from the first so the presenter receives two
   * task arguments. Whether they are distinct objects depends on the provider's scope.
   */
  private final Provider<ClearCacheAppsTask> secondClearCacheAppsTaskProvider;

  private final Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider;

  private final Provider<Api> apiProvider;

  private FewSpaceCleanMemoryPresenter_Factory(
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<ClearCacheAppsTask> secondClearCacheAppsTaskProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider,
      Provider<Api> apiProvider) {
    this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
    this.findTrashTaskProvider = findTrashTaskProvider;
    this.secondClearCacheAppsTaskProvider = secondClearCacheAppsTaskProvider;
    this.clearedCacheAppDBRepositoryProvider = clearedCacheAppDBRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public FewSpaceCleanMemoryPresenter get() {
    // The first and third arguments share the type ClearCacheAppsTask. Swapping them here would
    // still compile but would change which task fills each constructor slot.
    return newInstance(clearCacheAppsTaskProvider.get(), findTrashTaskProvider.get(), secondClearCacheAppsTaskProvider.get(), clearedCacheAppDBRepositoryProvider.get(), apiProvider.get());
  }

  public static FewSpaceCleanMemoryPresenter_Factory create(
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
      Provider<FindTrashTask> findTrashTaskProvider,
      Provider<ClearCacheAppsTask> secondClearCacheAppsTaskProvider,
      Provider<ClearedCacheAppDBRepository> clearedCacheAppDBRepositoryProvider,
      Provider<Api> apiProvider) {
    return new FewSpaceCleanMemoryPresenter_Factory(clearCacheAppsTaskProvider, findTrashTaskProvider, secondClearCacheAppsTaskProvider, clearedCacheAppDBRepositoryProvider, apiProvider);
  }

  public static FewSpaceCleanMemoryPresenter newInstance(ClearCacheAppsTask clearCacheAppsTask,
      FindTrashTask findTrashTask, ClearCacheAppsTask secondClearCacheAppsTask,
      ClearedCacheAppDBRepository clearedCacheAppDBRepository, Api api) {
    // Positions follow the presenter constructor exactly, with both ClearCacheAppsTask values in
    // slots one and three.
    return new FewSpaceCleanMemoryPresenter(clearCacheAppsTask, findTrashTask, secondClearCacheAppsTask, clearedCacheAppDBRepository, api);
  }
}
