/*
 * Injects a SectionAccelerationFragment's presenter. create() captures the provider once, and each
 * injectMembers call asks it again and writes the result straight into the fragment's presenter
 * field.
 */
package code.ui.main_section_acceleration._self;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class SectionAccelerationFragment_MembersInjector implements MembersInjector<SectionAccelerationFragment> {
  private final Provider<SectionAccelerationContract.Presenter> presenterProvider;

  /**
   * Private, so create() is the only way to build one.
   */
  private SectionAccelerationFragment_MembersInjector(Provider<SectionAccelerationContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SectionAccelerationFragment> create(Provider<SectionAccelerationContract.Presenter> presenterProvider) {
    return new SectionAccelerationFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SectionAccelerationFragment instance) {
    // Calling this again on the same fragment replaces its presenter with whatever the provider
    // returns next.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SectionAccelerationFragment instance, SectionAccelerationContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
