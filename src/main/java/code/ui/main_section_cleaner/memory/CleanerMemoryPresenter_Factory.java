/*
 * Builds CleanerMemoryPresenter objects for Dagger from providers of Api, ClearCacheAppsTask and
 * FindTrashTask. The constructor, create and newInstance all take these in the same order. get()
 * reads each provider once per call and then constructs a new presenter, so this factory never
 * shares a presenter between calls.
 */
package code.ui.main_section_cleaner.memory;

import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.cleaner.FindTrashTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerMemoryPresenter_Factory implements Factory<CleanerMemoryPresenter> {
    private final Provider<Api> apiProvider;

    private final Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider;

    private final Provider<FindTrashTask> findTrashTaskProvider;

    public CleanerMemoryPresenter_Factory(Provider<Api> apiProvider,
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
            Provider<FindTrashTask> findTrashTaskProvider) {
        this.apiProvider = apiProvider;
        this.clearCacheAppsTaskProvider = clearCacheAppsTaskProvider;
        this.findTrashTaskProvider = findTrashTaskProvider;
    }

    public static CleanerMemoryPresenter_Factory create(Provider<Api> apiProvider,
            Provider<ClearCacheAppsTask> clearCacheAppsTaskProvider,
            Provider<FindTrashTask> findTrashTaskProvider) {
        return new CleanerMemoryPresenter_Factory(apiProvider, clearCacheAppsTaskProvider, findTrashTaskProvider);
    }

    /**
     * Static entry point that get() delegates to; it takes resolved values rather than providers.
     */
    public static CleanerMemoryPresenter newInstance(Api api,
            ClearCacheAppsTask clearCacheAppsTask, FindTrashTask findTrashTask) {
        return new CleanerMemoryPresenter(api, clearCacheAppsTask, findTrashTask);
    }

    @Override
    public CleanerMemoryPresenter get() {
        // This order matches the constructor's parameters: Api, then ClearCacheAppsTask, then
        // FindTrashTask.
        return newInstance(apiProvider.get(), clearCacheAppsTaskProvider.get(), findTrashTaskProvider.get());
    }
}
