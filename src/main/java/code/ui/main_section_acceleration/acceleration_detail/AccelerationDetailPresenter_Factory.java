/*
 * Dagger factory for AccelerationDetailPresenter, which needs seven dependencies: three cleaner
 * tasks for process killing, acceleration search and app cache clearing, the API, a next-action
 * task, and repositories for stopped and ignored apps. Each get resolves all seven providers at
 * that moment and hands them to newInstance, so every call yields a new presenter. create only
 * records the providers, and nothing is fetched until get runs.
 */
package code.ui.main_section_acceleration.acceleration_detail;

import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindAccelerationTask;
import code.jobs.task.cleaner.KillRunningProcessesTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AccelerationDetailPresenter_Factory implements Factory<AccelerationDetailPresenter> {
  /**
   * Providers are held instead of instances so that each get obtains its dependencies at call
   * time, following whatever scope each binding has.
   */
  private final Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider;

  private final Provider<FindAccelerationTask> findAccelerationTaskProvider;

  private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

  private final Provider<Api> apiProvider;

  private final Provider<FindNextActionTask> findNextActionTaskProvider;

  /**
   * The two repository providers come last, after the task and API providers, mirroring the
   * constructor's parameter list.
   */
  private final Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider;

  private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider;

  private AccelerationDetailPresenter_Factory(
      Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider,
      Provider<FindAccelerationTask> findAccelerationTaskProvider,
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider, Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider,
      Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider,
      Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    this.killRunningProcessesTaskProvider = killRunningProcessesTaskProvider;
    this.findAccelerationTaskProvider = findAccelerationTaskProvider;
    this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
    this.apiProvider = apiProvider;
    this.findNextActionTaskProvider = findNextActionTaskProvider;
    this.stoppedAppDBRepositoryProvider = stoppedAppDBRepositoryProvider;
    this.ignoredListAppDBRepositoryProvider = ignoredListAppDBRepositoryProvider;
  }

  @Override
  public AccelerationDetailPresenter get() {
    // Argument order follows the constructor: kill task, acceleration task, cache task, API,
    // next-action task, stopped repository, ignored repository. All seven types differ, so a
    // misordering fails to compile.
    return newInstance(killRunningProcessesTaskProvider.get(), findAccelerationTaskProvider.get(), clearCacheAppsTaskProvider.get(), apiProvider.get(), findNextActionTaskProvider.get(), stoppedAppDBRepositoryProvider.get(), ignoredListAppDBRepositoryProvider.get());
  }

  public static AccelerationDetailPresenter_Factory create(
      Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider,
      Provider<FindAccelerationTask> findAccelerationTaskProvider,
      Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider, Provider<Api> apiProvider,
      Provider<FindNextActionTask> findNextActionTaskProvider,
      Provider<StoppedAppDBRepository> stoppedAppDBRepositoryProvider,
      Provider<IgnoredListAppDBRepository> ignoredListAppDBRepositoryProvider) {
    // With the constructor private, create is the only way to obtain this factory.
    return new AccelerationDetailPresenter_Factory(killRunningProcessesTaskProvider, findAccelerationTaskProvider, clearCacheAppsTaskProvider, apiProvider, findNextActionTaskProvider, stoppedAppDBRepositoryProvider, ignoredListAppDBRepositoryProvider);
  }

  public static AccelerationDetailPresenter newInstance(
      KillRunningProcessesTask killRunningProcessesTask,
      FindAccelerationTask findAccelerationTask, ClearCacheAppsTask clearCacheAppsTask, Api api,
      FindNextActionTask findNextActionTask, StoppedAppDBRepository stoppedAppDBRepository,
      IgnoredListAppDBRepository ignoredListAppDBRepository) {
    // get returns this result with no further field injection, unlike MainPresenter_Factory.
    return new AccelerationDetailPresenter(killRunningProcessesTask, findAccelerationTask, clearCacheAppsTask, api, findNextActionTask, stoppedAppDBRepository, ignoredListAppDBRepository);
  }
}
