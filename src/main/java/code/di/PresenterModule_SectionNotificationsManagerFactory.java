/*
 * Makes the notifications manager section's Presenter contract injectable through a Factory. The
 * flow is fixed: get() obtains a SectionNotificationsManagerPresenter from the provider, then the
 * module's bindSectionNotificationsManager maps it to the interface, then the result is
 * null-checked before it is returned.
 */
package code.di;

import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerContract;
import code.ui.main_section_notifcations_manager._self.SectionNotificationsManagerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SectionNotificationsManagerPresenter under its contract interface, going through the module's bindSectionNotificationsManager method.
 */
public final class PresenterModule_SectionNotificationsManagerFactory implements Factory<SectionNotificationsManagerContract.Presenter> {
  private final PresenterModule module;

  /**
   * Read only inside get(), so no presenter is requested until a caller asks for one.
   */
  private final Provider<SectionNotificationsManagerPresenter> presenterProvider;

  private PresenterModule_SectionNotificationsManagerFactory(PresenterModule module, Provider<SectionNotificationsManagerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionNotificationsManagerContract.Presenter get() {
    return provideSectionNotificationsManager(module, presenterProvider.get());
  }

  public static PresenterModule_SectionNotificationsManagerFactory create(PresenterModule module, Provider<SectionNotificationsManagerPresenter> presenterProvider) {
    return new PresenterModule_SectionNotificationsManagerFactory(module, presenterProvider);
  }

  public static SectionNotificationsManagerContract.Presenter provideSectionNotificationsManager(PresenterModule instance, SectionNotificationsManagerPresenter presenter) {
    // The module must be non-null here, since the binding is an instance method call on it.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionNotificationsManager(presenter));
  }
}
