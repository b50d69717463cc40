/*
 * Builds an AppsUsageDetailPresenter from six dependencies, each held behind its own Dagger
 * provider. The static create method stores the six providers. Each get call resolves them in a
 * fixed order and passes the results to newInstance, which calls the presenter constructor. The
 * argument order is the same in the constructor, create, get and newInstance, so a change to the
 * presenter's constructor has to be mirrored in all four places.
 */
package code.ui.main_section_apps_usage.apps_usage_detail;

import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindAccelerationTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppsUsageDetailPresenter_Factory
    implements Factory<AppsUsageDetailPresenter> {
  private final Provider<FindAccelerationTask> findAccelerationTaskProvider;

  private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

  private final Provider<Api> apiProvider;

  private final Provider<FindNextActionTask> findNextActionTaskProvider;

  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  /**
   * Private, so instances come only from create; the providers are stored exactly as passed, with
   * no checks.
   */
  private AppsUsageDetailPresenter_Factory(
      Provider<FindAccelerationTask> findAccelerationTaskProvider,
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
      Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider,
      Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider,
      Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.findAccelerationTaskProvider = findAccelerationTaskProvider;
    this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
    this.apiProvider = apiProvider;
    this.findNextActionTaskProvider = findNextActionTaskProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public AppsUsageDetailPresenter get() {
    // Every provider is queried on each call and a new presenter is returned; whether the
    // dependencies themselves are fresh or shared is decided by each provider, not here.
    return newInstance(
        findAccelerationTaskProvider.get(),
        clearCacheAppsTaskProvider.get(),
        apiProvider.get(),
        findNextActionTaskProvider.get(),
        stoppedAppDBRepositoryProvider.get(),
        ignoredListAppDBRepositoryProvider.get());
  }

  /**
   * The only way to obtain this factory. Because Api, the tasks and the repositories all have
   * distinct types, a misplaced argument here fails to compile rather than silently miswiring.
   */
  public static AppsUsageDetailPresenter_Factory create(
      Provider<FindAccelerationTask> findAccelerationTaskProvider,
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
      Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider,
      Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider,
      Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    return new AppsUsageDetailPresenter_Factory(
        findAccelerationTaskProvider,
        clearCacheAppsTaskProvider,
        apiProvider,
        findNextActionTaskProvider,
        stoppedAppDBRepositoryProvider,
        ignoredListAppDBRepositoryProvider);
  }

  /**
   * Takes ready-made dependencies instead of providers, so a presenter can be built without any
   * Dagger graph; get relies on it for the actual construction.
   */
  public static AppsUsageDetailPresenter newInstance(
      FindAccelerationTask findAccelerationTask,
      ClearCacheAppsTask clearCacheAppsTask,
      Api api,
      FindNextActionTask findNextActionTask,
      StoppedAppDBRepository stoppedAppDBRepository,
      IgnoredListAppDBRepository ignoredListAppDBRepository) {
    return new AppsUsageDetailPresenter(
        findAccelerationTask,
        clearCacheAppsTask,
        api,
        findNextActionTask,
        stoppedAppDBRepository,
        ignoredListAppDBRepository);
  }
}
