/*
 * Supplies CleanerCoolerPresenter instances for Dagger by combining a CalculateTemperatureCpuTask
 * and an Api taken from providers. get() fetches both on each call and builds a new presenter
 * through newInstance. PresenterModule_CleanerCoolerFactory then exposes that presenter as the
 * contract type.
 */
package code.ui.main_section_cleaner.cooler;

import code.jobs.task.cleaner.CalculateTemperatureCpuTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerCoolerPresenter_Factory implements Factory<CleanerCoolerPresenter> {
    private final Provider<CalculateTemperatureCpuTask> calculateTemperatureCpuTaskProvider;

    private final Provider<Api> apiProvider;

    public CleanerCoolerPresenter_Factory(
            Provider<CalculateTemperatureCpuTask> calculateTemperatureCpuTaskProvider,
            Provider<Api> apiProvider) {
        this.calculateTemperatureCpuTaskProvider = calculateTemperatureCpuTaskProvider;
        this.apiProvider = apiProvider;
    }

    public static CleanerCoolerPresenter_Factory create(
            Provider<CalculateTemperatureCpuTask> calculateTemperatureCpuTaskProvider,
            Provider<Api> apiProvider) {
        return new CleanerCoolerPresenter_Factory(calculateTemperatureCpuTaskProvider, apiProvider);
    }

    /**
     * Has the same signature as CoolerDetailPresenter_Factory.newInstance; only the class it
     * constructs differs.
     */
    public static CleanerCoolerPresenter newInstance(
            CalculateTemperatureCpuTask calculateTemperatureCpuTask, Api api) {
        return new CleanerCoolerPresenter(calculateTemperatureCpuTask, api);
    }

    @Override
    public CleanerCoolerPresenter get() {
        return newInstance(calculateTemperatureCpuTaskProvider.get(), apiProvider.get());
    }
}
