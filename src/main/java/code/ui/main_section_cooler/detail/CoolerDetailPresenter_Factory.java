/*
 * Supplies CoolerDetailPresenter instances to Dagger from seven providers: the Api, four tasks for
 * cooling, cooler analysis, cache clearing and next-action lookup, and the stopped-app and
 * ignored-app repositories. create() captures the providers, get() draws one value from each, and
 * newInstance passes them to the constructor in a fixed order. The private constructor, create,
 * get, newInstance and the presenter's own constructor all share that order. All seven types
 * differ, so a swapped argument fails to compile, but a changed presenter signature must be
 * mirrored in each of them.
 */
package code.ui.main_section_cooler.detail;

import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cooler.CoolerAnalyzingTask;
import code.jobs.task.cooler.CoolingTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds CoolerDetailPresenter by constructor injection; every get() builds a new one.
 */
public final class CoolerDetailPresenter_Factory implements Factory<CoolerDetailPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<CoolingTask> coolingTaskProvider;

  private final Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider;

  private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

  private final Provider<FindNextActionTask> findNextActionProvider;

  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  /**
   * Private, so factories come only from create().
   */
  private CoolerDetailPresenter_Factory(Provider<Api> apiProvider, Provider<CoolingTask> coolingTaskProvider, Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider, Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider, Provider<FindNextActionTask> findNextActionProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.coolingTaskProvider = coolingTaskProvider;
    this.coolerAnalyzingTaskProvider = coolerAnalyzingTaskProvider;
    this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
    this.findNextActionProvider = findNextActionProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public CoolerDetailPresenter get() {
    // Each provider is asked in turn on every call, so scoped bindings give shared objects and
    // unscoped ones give fresh ones; if one throws, no presenter is built.
    return newInstance(apiProvider.get(), coolingTaskProvider.get(), coolerAnalyzingTaskProvider.get(), clearCacheAppsTaskProvider.get(), findNextActionProvider.get(), stoppedAppDBRepositoryProvider.get(), ignoredListAppDBRepositoryProvider.get());
  }

  public static CoolerDetailPresenter_Factory create(Provider<Api> apiProvider, Provider<CoolingTask> coolingTaskProvider, Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider, Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider, Provider<FindNextActionTask> findNextActionProvider, Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider, Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    return new CoolerDetailPresenter_Factory(apiProvider, coolingTaskProvider, coolerAnalyzingTaskProvider, clearCacheAppsTaskProvider, findNextActionProvider, stoppedAppDBRepositoryProvider, ignoredListAppDBRepositoryProvider);
  }

  /**
   * Static and provider-free, so a caller that already holds all seven dependencies can build the
   * presenter directly.
   */
  public static CoolerDetailPresenter newInstance(Api api, CoolingTask coolingTask, CoolerAnalyzingTask coolerAnalyzingTask, ClearCacheAppsTask clearCacheAppsTask, FindNextActionTask findNextAction, StoppedAppDBRepository stoppedAppDBRepository, IgnoredListAppDBRepository ignoredListAppDBRepository) {
    return new CoolerDetailPresenter(api, coolingTask, coolerAnalyzingTask, clearCacheAppsTask, findNextAction, stoppedAppDBRepository, ignoredListAppDBRepository);
  }
}
