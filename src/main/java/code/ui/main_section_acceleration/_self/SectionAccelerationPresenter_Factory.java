/*
 * Dagger factory that builds a new SectionAccelerationPresenter on each get call. It resolves the
 * API and a FindAccelerationTask from their providers at that moment and passes them to the
 * constructor in that order. create stores the providers without resolving anything, and
 * newInstance is the plain constructor call.
 */
package code.ui.main_section_acceleration._self;

import code.jobs.task.cleaner.FindAccelerationTask;
import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SectionAccelerationPresenter_Factory implements Factory<SectionAccelerationPresenter> {
  private final Provider<Api> apiProvider;

  private final Provider<FindAccelerationTask> findAccelerationTaskProvider;

  private SectionAccelerationPresenter_Factory(Provider<Api> apiProvider,
      Provider<FindAccelerationTask> findAccelerationTaskProvider) {
    this.apiProvider = apiProvider;
    this.findAccelerationTaskProvider = findAccelerationTaskProvider;
  }

  @Override
  public SectionAccelerationPresenter get() {
    // The API comes first and then the task, matching the parameter order of newInstance.
    return newInstance(apiProvider.get(), findAccelerationTaskProvider.get());
  }

  public static SectionAccelerationPresenter_Factory create(Provider<Api> apiProvider,
      Provider<FindAccelerationTask> findAccelerationTaskProvider) {
    return new SectionAccelerationPresenter_Factory(apiProvider, findAccelerationTaskProvider);
  }

  public static SectionAccelerationPresenter newInstance(Api api,
      FindAccelerationTask findAccelerationTask) {
    return new SectionAccelerationPresenter(api, findAccelerationTask);
  }
}
