/*
 * Injects a SectionCoolerFragment's presenter. create() keeps the provider, and each injectMembers
 * call fetches one presenter and passes it to injectPresenter, which just assigns the field.
 */
package code.ui.main_section_cooler._self;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class SectionCoolerFragment_MembersInjector implements MembersInjector<SectionCoolerFragment> {
  private final Provider<SectionCoolerContract.Presenter> presenterProvider;

  private SectionCoolerFragment_MembersInjector(Provider<SectionCoolerContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SectionCoolerFragment> create(Provider<SectionCoolerContract.Presenter> presenterProvider) {
    return new SectionCoolerFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SectionCoolerFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so a caller holding a presenter can set it without a provider; null is stored
   * unchanged.
   */
  public static void injectPresenter(SectionCoolerFragment instance, SectionCoolerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
