/*
 * Produces AccelerationDetailPresenter objects for Dagger from four providers:
 * KillRunningProcessesTask, FindAccelerationTask, ClearCacheAppsTask and Api. Each get() asks
 * every provider once, in the constructor's order, and passes the results to newInstance.
 * newInstance builds a new presenter each time, and this factory caches nothing. The static create
 * lets a component wire the factory without calling the constructor directly.
 */
package code.ui.main_section_cleaner.acceleration_detail;

import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindAccelerationTask;
import code.jobs.task.cleaner.KillRunningProcessesTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccelerationDetailPresenter_Factory implements Factory<AccelerationDetailPresenter> {
    private final Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider;

    private final Provider<FindAccelerationTask> findAccelerationTaskProvider;

    private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

    private final Provider<Api> apiProvider;

    public AccelerationDetailPresenter_Factory(Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider,
            Provider<FindAccelerationTask> findAccelerationTaskProvider,
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider, Provider<Api> apiProvider) {
        this.killRunningProcessesTaskProvider = killRunningProcessesTaskProvider;
        this.findAccelerationTaskProvider = findAccelerationTaskProvider;
        this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
        this.apiProvider = apiProvider;
    }

    public static AccelerationDetailPresenter_Factory create(
            Provider<KillRunningProcessesTask> killRunningProcessesTaskProvider,
            Provider<FindAccelerationTask> findAccelerationTaskProvider,
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider, Provider<Api> apiProvider) {
        return new AccelerationDetailPresenter_Factory(killRunningProcessesTaskProvider, findAccelerationTaskProvider, clearCacheAppsTaskProvider, apiProvider);
    }

    /**
     * Parameters follow the constructor order of AccelerationDetailPresenter. All four types
     * differ, so the compiler rejects any swapped argument.
     */
    public static AccelerationDetailPresenter newInstance(KillRunningProcessesTask killRunningProcessesTask,
            FindAccelerationTask findAccelerationTask, ClearCacheAppsTask clearCacheAppsTask, Api api) {
        return new AccelerationDetailPresenter(killRunningProcessesTask, findAccelerationTask, clearCacheAppsTask, api);
    }

    @Override
    public AccelerationDetailPresenter get() {
        // Providers are queried left to right, so any side effects in their get() calls happen in
        // this order.
        return newInstance(killRunningProcessesTaskProvider.get(), findAccelerationTaskProvider.get(), clearCacheAppsTaskProvider.get(), apiProvider.get());
    }
}
