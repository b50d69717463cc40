/*
 * Builds CalculateTemperatureCpuTask instances for Dagger from a MainThread provider and an
 * Executor provider. Each get() asks both providers for a value, in that order, and constructs a
 * new task through newInstance. Whether tasks share those dependencies depends on how the
 * providers are scoped.
 */
package code.jobs.task.cleaner;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class CalculateTemperatureCpuTask_Factory implements Factory<CalculateTemperatureCpuTask> {
    private final Provider<MainThread> mainThreadProvider;

    private final Provider<Executor> executorProvider;

    public CalculateTemperatureCpuTask_Factory(Provider<MainThread> mainThreadProvider,
            Provider<Executor> executorProvider) {
        this.mainThreadProvider = mainThreadProvider;
        this.executorProvider = executorProvider;
    }

    public static CalculateTemperatureCpuTask_Factory create(Provider<MainThread> mainThreadProvider,
            Provider<Executor> executorProvider) {
        return new CalculateTemperatureCpuTask_Factory(mainThreadProvider, executorProvider);
    }

    /**
     * Direct constructor path that get() uses; callers that already hold both dependencies can
     * build a task without going through providers.
     */
    public static CalculateTemperatureCpuTask newInstance(MainThread mainThread, Executor executor) {
        return new CalculateTemperatureCpuTask(mainThread, executor);
    }

    @Override
    public CalculateTemperatureCpuTask get() {
        return newInstance(mainThreadProvider.get(), executorProvider.get());
    }
}
