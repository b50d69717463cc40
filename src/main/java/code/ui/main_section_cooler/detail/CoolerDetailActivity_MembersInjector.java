/*
 * Injects a CoolerDetailActivity's presenter from a provider kept by create(). Every injectMembers
 * call takes a new get() result and writes it into the activity.
 */
package code.ui.main_section_cooler.detail;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class CoolerDetailActivity_MembersInjector implements MembersInjector<CoolerDetailActivity> {
  private final Provider<CoolerDetailContract.Presenter> presenterProvider;

  private CoolerDetailActivity_MembersInjector(Provider<CoolerDetailContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CoolerDetailActivity> create(Provider<CoolerDetailContract.Presenter> presenterProvider) {
    return new CoolerDetailActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CoolerDetailActivity instance) {
    // Run again on the same activity, this replaces the presenter with the provider's next result.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CoolerDetailActivity instance, CoolerDetailContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
