/*
 * Creates CoolerDetailPresenter objects for Dagger from the same two dependencies as the cooler
 * fragment's presenter: a CalculateTemperatureCpuTask and an Api. Whether both presenters receive
 * one task instance or separate ones is decided by the providers passed in, not here. Each get()
 * builds a fresh presenter.
 */
package code.ui.main_section_cleaner.cooler_detail;

import code.jobs.task.cleaner.CalculateTemperatureCpuTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CoolerDetailPresenter_Factory implements Factory<CoolerDetailPresenter> {
    private final Provider<CalculateTemperatureCpuTask> calculateTemperatureCpuTaskProvider;

    private final Provider<Api> apiProvider;

    public CoolerDetailPresenter_Factory(
            Provider<CalculateTemperatureCpuTask> calculateTemperatureCpuTaskProvider,
            Provider<Api> apiProvider) {
        this.calculateTemperatureCpuTaskProvider = calculateTemperatureCpuTaskProvider;
        this.apiProvider = apiProvider;
    }

    public static CoolerDetailPresenter_Factory create(
            Provider<CalculateTemperatureCpuTask> calculateTemperatureCpuTaskProvider,
            Provider<Api> apiProvider) {
        return new CoolerDetailPresenter_Factory(calculateTemperatureCpuTaskProvider, apiProvider);
    }

    public static CoolerDetailPresenter newInstance(
            CalculateTemperatureCpuTask calculateTemperatureCpuTask, Api api) {
        return new CoolerDetailPresenter(calculateTemperatureCpuTask, api);
    }

    @Override
    public CoolerDetailPresenter get() {
        // The task provider is read before the Api provider, matching the constructor's parameter
        // order.
        return newInstance(calculateTemperatureCpuTaskProvider.get(), apiProvider.get());
    }
}
