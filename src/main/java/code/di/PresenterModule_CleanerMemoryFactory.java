/*
 * Supplies SectionCleanerMemoryContract.Presenter to Dagger from a SectionCleanerMemoryPresenter
 * passed through the module's bindSectionCleanerMemory. The module and presenter provider are
 * fixed by create, and get pairs them through the static provideCleanerMemory.
 */
package code.di;

import code.ui.main_section_clear_memory._self.SectionCleanerMemoryContract;
import code.ui.main_section_clear_memory._self.SectionCleanerMemoryPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CleanerMemoryFactory implements Factory<SectionCleanerMemoryContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionCleanerMemoryPresenter> presenterProvider;

  private PresenterModule_CleanerMemoryFactory(PresenterModule module,
      Provider<SectionCleanerMemoryPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionCleanerMemoryContract.Presenter get() {
    // The presenter provider is resolved first, and only then does the module bind the result.
    return provideCleanerMemory(module, presenterProvider.get());
  }

  public static PresenterModule_CleanerMemoryFactory create(PresenterModule module,
      Provider<SectionCleanerMemoryPresenter> presenterProvider) {
    return new PresenterModule_CleanerMemoryFactory(module, presenterProvider);
  }

  public static SectionCleanerMemoryContract.Presenter provideCleanerMemory(PresenterModule instance,
      SectionCleanerMemoryPresenter presenter) {
    // A null binding is rejected by checkNotNullFromProvides with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionCleanerMemory(presenter));
  }
}
