/*
 * Sets the presenter field of an IgnoredAppsActivity through Dagger's MembersInjector contract,
 * taking the value from a provider held since construction. injectMembers delegates to the static
 * injectPresenter, which other code can also call with a presenter it already has.
 */
package code.ui.main_section_notifcations_manager.ignored_apps;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class IgnoredAppsActivity_MembersInjector implements MembersInjector<IgnoredAppsActivity> {
  private final Provider<IgnoredAppsContract.Presenter> presenterProvider;

  public IgnoredAppsActivity_MembersInjector(Provider<IgnoredAppsContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(IgnoredAppsActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IgnoredAppsActivity instance, IgnoredAppsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
