/*
 * Binds SectionCoolerPresenter to SectionCoolerContract.Presenter for Dagger. The factory holds
 * the module and a presenter provider set by create. get resolves the presenter and calls the
 * static provideCleanerCooler, which delegates to the module's bindSectionCooler.
 */
package code.di;

import code.ui.main_section_cooler._self.SectionCoolerContract;
import code.ui.main_section_cooler._self.SectionCoolerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CleanerCoolerNewFactory implements Factory<SectionCoolerContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionCoolerPresenter> presenterProvider;

  private PresenterModule_CleanerCoolerNewFactory(PresenterModule module,
      Provider<SectionCoolerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionCoolerContract.Presenter get() {
    return provideCleanerCooler(module, presenterProvider.get());
  }

  public static PresenterModule_CleanerCoolerNewFactory create(PresenterModule module,
      Provider<SectionCoolerPresenter> presenterProvider) {
    return new PresenterModule_CleanerCoolerNewFactory(module, presenterProvider);
  }

  public static SectionCoolerContract.Presenter provideCleanerCooler(PresenterModule instance,
      SectionCoolerPresenter presenter) {
    // checkNotNullFromProvides turns a null result from bindSectionCooler into a
    // NullPointerException, so get never returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionCooler(presenter));
  }
}
