/*
 * Injects a SectionManagerFragment's presenter. create() stores the provider once, and
 * injectMembers asks it for a presenter each time and assigns it through the static
 * injectPresenter.
 */
package code.ui.main_section_manager._self;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class SectionManagerFragment_MembersInjector implements MembersInjector<SectionManagerFragment> {
  private final Provider<SectionManagerContract.Presenter> presenterProvider;

  /**
   * Private, so the only way to build one is create().
   */
  private SectionManagerFragment_MembersInjector(Provider<SectionManagerContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SectionManagerFragment> create(Provider<SectionManagerContract.Presenter> presenterProvider) {
    return new SectionManagerFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SectionManagerFragment instance) {
    // Whether fragments share a presenter is up to the provider's binding, not this class.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SectionManagerFragment instance, SectionManagerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
