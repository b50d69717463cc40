/*
 * Builds IgnoredAppsListPresenter objects for Dagger's Factory interface from four dependency
 * providers. The providers are captured once, by the constructor or by create, and nothing is
 * resolved until get runs. Each get call resolves all four and passes the results to newInstance,
 * which calls the presenter constructor. The factory keeps no state besides the stored providers,
 * so get can run any number of times.
 */
package code.ui.ignored_apps_list;

import code.data.adapters.ignoredAppsList.IgnoredAppsListInfo;
import code.data.database.app.IgnoredListAppDBRepository;
import code.jobs.task.manager.GetAppsIconTask;
import code.jobs.task.manager.GetAppsWithIgnoreTask;
import code.jobs.task.manager.ScanAllForIgnoreListTask;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IgnoredAppsListPresenter_Factory implements Factory<IgnoredAppsListPresenter> {
    /**
     * Providers are stored without null checks, so a null one only fails, with a
     * NullPointerException, when get dereferences it.
     */
    private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepository;
    private final Provider<GetAppsWithIgnoreTask> getAppsWithIgnoreTask;
    private final Provider<GetAppsIconTask<IgnoredAppsListInfo>> getAppsIconTask;
    private final Provider<ScanAllForIgnoreListTask> scanAllForIgnoreListTask;

    public IgnoredAppsListPresenter_Factory(
            Provider<IgnoredListAppDBRepository> ignoredListAppDBRepository,
            Provider<GetAppsWithIgnoreTask> getAppsWithIgnoreTask,
            Provider<GetAppsIconTask<IgnoredAppsListInfo>> getAppsIconTask,
            Provider<ScanAllForIgnoreListTask> scanAllForIgnoreListTask) {
        this.ignoredListAppDBRepository = ignoredListAppDBRepository;
        this.getAppsWithIgnoreTask = getAppsWithIgnoreTask;
        this.getAppsIconTask = getAppsIconTask;
        this.scanAllForIgnoreListTask = scanAllForIgnoreListTask;
    }

    @Override
    public IgnoredAppsListPresenter get() {
        // Providers are resolved left to right in the presenter constructor's order. Each call
        // builds a new presenter, but whether its dependencies are new objects depends on each
        // provider's own binding.
        return newInstance(
                ignoredListAppDBRepository.get(),
                getAppsWithIgnoreTask.get(),
                getAppsIconTask.get(),
                scanAllForIgnoreListTask.get()
        );
    }

    public static IgnoredAppsListPresenter_Factory create(
            Provider<IgnoredListAppDBRepository> ignoredListAppDBRepository,
            Provider<GetAppsWithIgnoreTask> getAppsWithIgnoreTask,
            Provider<GetAppsIconTask<IgnoredAppsListInfo>> getAppsIconTask,
            Provider<ScanAllForIgnoreListTask> scanAllForIgnoreListTask) {
        return new IgnoredAppsListPresenter_Factory(
                ignoredListAppDBRepository,
                getAppsWithIgnoreTask,
                getAppsIconTask,
                scanAllForIgnoreListTask
        );
    }

    /**
     * Takes dependencies that are already resolved, so callers can build a presenter without any
     * providers. The argument order must match the presenter constructor.
     */
    public static IgnoredAppsListPresenter newInstance(
            IgnoredListAppDBRepository ignoredListAppDBRepository,
            GetAppsWithIgnoreTask getAppsWithIgnoreTask,
            GetAppsIconTask<IgnoredAppsListInfo> getAppsIconTask,
            ScanAllForIgnoreListTask scanAllForIgnoreListTask) {
        return new IgnoredAppsListPresenter(
                ignoredListAppDBRepository,
                getAppsWithIgnoreTask,
                getAppsIconTask,
                scanAllForIgnoreListTask
        );
    }
}
