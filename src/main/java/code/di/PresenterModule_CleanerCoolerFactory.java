/*
 * Supplies the CleanerCoolerContract.Presenter binding for Dagger. get() takes a
 * CleanerCoolerPresenter from the injected provider and passes it through the module's
 * cleanerCooler method. It then returns that same presenter, cast to the contract type. The static
 * create and proxy methods let callers build the factory or run the binding without an instance.
 */
package code.di;

import code.ui.main_section_cleaner.cooler.CleanerCoolerContract;
import code.ui.main_section_cleaner.cooler.CleanerCoolerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_CleanerCoolerFactory implements Factory<CleanerCoolerContract.Presenter> {
    private final PresenterModule module;

    private final Provider<CleanerCoolerPresenter> presenterProvider;

    public PresenterModule_CleanerCoolerFactory(PresenterModule module, Provider<CleanerCoolerPresenter> presenterProvider) {
        this.module = module;
        this.presenterProvider = presenterProvider;
    }

    public static PresenterModule_CleanerCoolerFactory create(PresenterModule module, Provider<CleanerCoolerPresenter> presenterProvider) {
        return new PresenterModule_CleanerCoolerFactory(module, presenterProvider);
    }

    public static CleanerCoolerContract.Presenter proxyCleanerCooler(PresenterModule module, CleanerCoolerPresenter presenter) {
        module.cleanerCooler(presenter);
        // The result of the module call is not used, and this check runs on the presenter argument
        // itself, so a null from the provider fails here with this message.
        Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
        return (CleanerCoolerContract.Presenter) presenter;
    }

    @Override
    public CleanerCoolerContract.Presenter get() {
        return proxyCleanerCooler(module, presenterProvider.get());
    }
}
