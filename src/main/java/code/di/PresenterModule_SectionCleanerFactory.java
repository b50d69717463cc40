/*
 * Dagger factory that exposes SectionCleanerPresenter as the section's presenter contract. get
 * takes a presenter from the injected provider and routes it through provideSectionCleaner, which
 * runs the module method and hands back the same instance.
 */
package code.di;

import code.ui.main_section_cleaner._self.SectionCleanerContract;
import code.ui.main_section_cleaner._self.SectionCleanerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PresenterModule_SectionCleanerFactory
    implements Factory<SectionCleanerContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionCleanerPresenter> presenterProvider;

  public PresenterModule_SectionCleanerFactory(
      PresenterModule module, Provider<SectionCleanerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionCleanerContract.Presenter get() {
    // Each call asks the provider again, so a fresh or shared presenter comes only from the
    // provider's scoping.
    return provideSectionCleaner(module, presenterProvider.get());
  }

  public static PresenterModule_SectionCleanerFactory create(
      PresenterModule module, Provider<SectionCleanerPresenter> presenterProvider) {
    return new PresenterModule_SectionCleanerFactory(module, presenterProvider);
  }

  public static SectionCleanerContract.Presenter provideSectionCleaner(
      PresenterModule instance, SectionCleanerPresenter presenter) {
    // Only the module call's side effect matters here; a null presenter then fails the check with
    // a NullPointerException.
    instance.sectionCleaner(presenter);
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
