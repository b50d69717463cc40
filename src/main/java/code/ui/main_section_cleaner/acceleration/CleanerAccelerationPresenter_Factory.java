/*
 * Creates CleanerAccelerationPresenter objects for Dagger. get() fetches an Api and a
 * FindAccelerationTask from the stored providers and hands them, in that order, to the presenter's
 * constructor. Nothing is cached here, so every get() yields a fresh presenter.
 */
package code.ui.main_section_cleaner.acceleration;

import code.jobs.task.cleaner.FindAccelerationTask;
import code.network.api.Api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CleanerAccelerationPresenter_Factory implements Factory<CleanerAccelerationPresenter> {
    private final Provider<Api> apiProvider;

    private final Provider<FindAccelerationTask> findAccelerationTaskProvider;

    public CleanerAccelerationPresenter_Factory(Provider<Api> apiProvider,
            Provider<FindAccelerationTask> findAccelerationTaskProvider) {
        this.apiProvider = apiProvider;
        this.findAccelerationTaskProvider = findAccelerationTaskProvider;
    }

    public static CleanerAccelerationPresenter_Factory create(Provider<Api> apiProvider,
            Provider<FindAccelerationTask> findAccelerationTaskProvider) {
        return new CleanerAccelerationPresenter_Factory(apiProvider, findAccelerationTaskProvider);
    }

    /**
     * Argument order must match the CleanerAccelerationPresenter constructor, and get() relies on
     * that order.
     */
    public static CleanerAccelerationPresenter newInstance(Api api, FindAccelerationTask findAccelerationTask) {
        return new CleanerAccelerationPresenter(api, findAccelerationTask);
    }

    @Override
    public CleanerAccelerationPresenter get() {
        return newInstance(apiProvider.get(), findAccelerationTaskProvider.get());
    }
}
