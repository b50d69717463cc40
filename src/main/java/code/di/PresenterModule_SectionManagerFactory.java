/*
 * Provides the manager section's contract Presenter by pulling a SectionManagerPresenter from its
 * provider and passing it through the module's bindSectionManager on every get(). No state beyond
 * the two final references is kept.
 */
package code.di;

import code.ui.main_section_manager._self.SectionManagerContract;
import code.ui.main_section_manager._self.SectionManagerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SectionManagerPresenter under its contract interface, going through the module's bindSectionManager method.
 */
public final class PresenterModule_SectionManagerFactory implements Factory<SectionManagerContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionManagerPresenter> presenterProvider;

  private PresenterModule_SectionManagerFactory(PresenterModule module, Provider<SectionManagerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionManagerContract.Presenter get() {
    // If presenterProvider is scoped, repeated calls can return the same presenter; this code adds
    // no scoping of its own.
    return provideSectionManager(module, presenterProvider.get());
  }

  public static PresenterModule_SectionManagerFactory create(PresenterModule module, Provider<SectionManagerPresenter> presenterProvider) {
    return new PresenterModule_SectionManagerFactory(module, presenterProvider);
  }

  /**
   * The static form lets other wiring call the binding directly with a presenter it already holds.
   */
  public static SectionManagerContract.Presenter provideSectionManager(PresenterModule instance, SectionManagerPresenter presenter) {
    return Preconditions.checkNotNullFromProvides(instance.bindSectionManager(presenter));
  }
}
