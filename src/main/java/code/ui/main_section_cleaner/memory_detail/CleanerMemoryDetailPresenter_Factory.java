/*
 * Supplies CleanerMemoryDetailPresenter objects for Dagger from five providers, two of which share
 * the ClearCacheAppsTask type. get() reads every provider once, in field order, and passes the
 * values to newInstance, which constructs a new presenter each time. Because the two cache-task
 * providers share a type, only their position keeps them apart. Whether they yield one object or
 * two depends on how they were scoped when create was called.
 */
package code.ui.main_section_cleaner.memory_detail;

import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindNewTrashTask;
import code.jobs.task.cleaner.FindTrashTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerMemoryDetailPresenter_Factory implements Factory<CleanerMemoryDetailPresenter> {
    private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

    private final Provider<FindTrashTask> findTrashTaskProvider;

    /**
     * Second ClearCacheAppsTask provider, which fills the constructor's third parameter; the
     * compiler would not notice if it were swapped with the first one.
     */
    private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider2;

    private final Provider<FindNewTrashTask> findNewTrashTaskProvider;

    private final Provider<Api> apiProvider;

    public CleanerMemoryDetailPresenter_Factory(Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
            Provider<FindTrashTask> findTrashTaskProvider,
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider2,
            Provider<FindNewTrashTask> findNewTrashTaskProvider, Provider<Api> apiProvider) {
        this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
        this.findTrashTaskProvider = findTrashTaskProvider;
        this.clearCacheAppsTaskProvider2 = clearCacheAppsTaskProvider2;
        this.findNewTrashTaskProvider = findNewTrashTaskProvider;
        this.apiProvider = apiProvider;
    }

    public static CleanerMemoryDetailPresenter_Factory create(
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
            Provider<FindTrashTask> findTrashTaskProvider,
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider2,
            Provider<FindNewTrashTask> findNewTrashTaskProvider, Provider<Api> apiProvider) {
        return new CleanerMemoryDetailPresenter_Factory(clearCacheAppsTaskProvider, findTrashTaskProvider, clearCacheAppsTaskProvider2, findNewTrashTaskProvider, apiProvider);
    }

    public static CleanerMemoryDetailPresenter newInstance(ClearCacheAppsTask clearCacheAppsTask,
            FindTrashTask findTrashTask, ClearCacheAppsTask clearCacheAppsTask2,
            FindNewTrashTask findNewTrashTask, Api api) {
        return new CleanerMemoryDetailPresenter(clearCacheAppsTask, findTrashTask, clearCacheAppsTask2, findNewTrashTask, api);
    }

    @Override
    public CleanerMemoryDetailPresenter get() {
        // The five values are fetched left to right, so the first ClearCacheAppsTask provider is
        // asked before FindTrashTask and before the second ClearCacheAppsTask provider.
        return newInstance(clearCacheAppsTaskProvider.get(), findTrashTaskProvider.get(), clearCacheAppsTaskProvider2.get(), findNewTrashTaskProvider.get(), apiProvider.get());
    }
}
