/*
 * Supplies BatteryOptimizerDetailPresenter instances through Dagger's Factory interface from seven
 * providers: the Api, the battery analyzing and optimization tasks, the cache-clearing task, the
 * next-action task and two app repositories. The constructor and the static create method only
 * store these providers, and nothing is resolved until get runs. Each get call pulls one value
 * from every provider and hands them to newInstance, which forwards them in the same order to the
 * presenter constructor. The field, parameter and argument order must stay aligned in all four
 * places so that an added dependency is wired correctly.
 */
package code.ui.main_section_battery_optimizer.detail;

import code.data.database.app.IgnoredListAppDBRepository;
import code.data.database.app.StoppedAppDBRepository;
import code.jobs.task.battery.BatteryAnalyzingTask;
import code.jobs.task.battery.BatteryOptimizationTask;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.manager.FindNextActionTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BatteryOptimizerDetailPresenter_Factory implements Factory<BatteryOptimizerDetailPresenter> {
    /**
     * Each field is final and set once. None is null-checked, so a missing provider shows up as a
     * NullPointerException on the first get rather than at construction.
     */
    private final Provider<Api> api;
    private final Provider<BatteryAnalyzingTask> batteryAnalyzingTask;
    private final Provider<BatteryOptimizationTask> batteryOptimizationTask;
    private final Provider<ClearCacheAppsTask> clearCacheAppsTask;
    private final Provider<FindNextActionTask> findNextActionTask;
    private final Provider<StoppedAppDBRepository> stoppedAppDBRepository;
    private final Provider<IgnoredListAppDBRepository> ignoredListAppDBRepository;

    public BatteryOptimizerDetailPresenter_Factory(Provider<Api> api,
                                                   Provider<BatteryAnalyzingTask> batteryAnalyzingTask,
                                                   Provider<BatteryOptimizationTask> batteryOptimizationTask,
                                                   Provider<ClearCacheAppsTask> clearCacheAppsTask, 
                                                   Provider<FindNextActionTask> findNextActionTask,
                                                   Provider<StoppedAppDBRepository> stoppedAppDBRepository, 
                                                   Provider<IgnoredListAppDBRepository> ignoredListAppDBRepository) {
        this.api = api;
        this.batteryAnalyzingTask = batteryAnalyzingTask;
        this.batteryOptimizationTask = batteryOptimizationTask;
        this.clearCacheAppsTask = clearCacheAppsTask;
        this.findNextActionTask = findNextActionTask;
        this.stoppedAppDBRepository = stoppedAppDBRepository;
        this.ignoredListAppDBRepository = ignoredListAppDBRepository;
    }

    @Override
    public BatteryOptimizerDetailPresenter get() {
        // Every provider is queried exactly once per call, in declaration order, so any side
        // effects of resolving them happen in that order. Each call yields a new presenter whether
        // or not the providers return shared objects.
        return newInstance(
                api.get(),
                batteryAnalyzingTask.get(),
                batteryOptimizationTask.get(),
                clearCacheAppsTask.get(), 
                findNextActionTask.get(),
                stoppedAppDBRepository.get(),
                ignoredListAppDBRepository.get()
        );
    }

    /**
     * Static entry point equivalent to the public constructor. It neither checks nor resolves the
     * providers.
     */
    public static BatteryOptimizerDetailPresenter_Factory create(Provider<Api> api,
                                                                 Provider<BatteryAnalyzingTask> batteryAnalyzingTask,
                                                                 Provider<BatteryOptimizationTask> batteryOptimizationTask,
                                                                 Provider<ClearCacheAppsTask> clearCacheAppsTask, 
                                                                 Provider<FindNextActionTask> findNextActionTask,
                                                                 Provider<StoppedAppDBRepository> stoppedAppDBRepository, 
                                                                 Provider<IgnoredListAppDBRepository> ignoredListAppDBRepository) {
        return new BatteryOptimizerDetailPresenter_Factory(
                api,
                batteryAnalyzingTask,
                batteryOptimizationTask,
                clearCacheAppsTask,
                findNextActionTask,
                stoppedAppDBRepository,
                ignoredListAppDBRepository
        );
    }

    /**
     * Builds a presenter directly from resolved objects and bypasses the providers entirely.
     */
    public static BatteryOptimizerDetailPresenter newInstance(
            Api api,
            BatteryAnalyzingTask batteryAnalyzingTask,
            BatteryOptimizationTask batteryOptimizationTask,
            ClearCacheAppsTask clearCacheAppsTask,
            FindNextActionTask findNextActionTask,
            StoppedAppDBRepository stoppedAppDBRepository, 
            IgnoredListAppDBRepository ignoredListAppDBRepository
    ) {
        // All seven parameter types differ, so a reordered argument here fails to compile rather
        // than silently swapping dependencies.
        return new BatteryOptimizerDetailPresenter(
                api, 
                batteryAnalyzingTask, 
                batteryOptimizationTask, 
                clearCacheAppsTask,
                findNextActionTask,
                stoppedAppDBRepository,
                ignoredListAppDBRepository
        );
    }
}
