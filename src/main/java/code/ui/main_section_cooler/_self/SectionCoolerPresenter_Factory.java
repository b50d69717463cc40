/*
 * Supplies SectionCoolerPresenter instances to Dagger. create() stores a CoolerAnalyzingTask
 * provider and an Api provider, and get() takes one value from each and passes them to newInstance
 * in constructor order.
 */
package code.ui.main_section_cooler._self;

import code.jobs.task.cooler.CoolerAnalyzingTask;
import code.network.api.Api;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds SectionCoolerPresenter by constructor injection; every get() builds a new one.
 */
public final class SectionCoolerPresenter_Factory implements Factory<SectionCoolerPresenter> {
  private final Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider;

  private final Provider<Api> apiProvider;

  private SectionCoolerPresenter_Factory(Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider, Provider<Api> apiProvider) {
    this.coolerAnalyzingTaskProvider = coolerAnalyzingTaskProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public SectionCoolerPresenter get() {
    // Both providers are read on every call, so whether the task and Api are shared between
    // presenters depends on their bindings.
    return newInstance(coolerAnalyzingTaskProvider.get(), apiProvider.get());
  }

  public static SectionCoolerPresenter_Factory create(Provider<CoolerAnalyzingTask> coolerAnalyzingTaskProvider, Provider<Api> apiProvider) {
    return new SectionCoolerPresenter_Factory(coolerAnalyzingTaskProvider, apiProvider);
  }

  public static SectionCoolerPresenter newInstance(CoolerAnalyzingTask coolerAnalyzingTask, Api api) {
    return new SectionCoolerPresenter(coolerAnalyzingTask, api);
  }
}
