/*
 * Places a ChooseVPNServerPresenter, typed by its concrete class rather than a contract interface,
 * into a ChooseVPNServerActivity's presenter field. injectMembers takes a fresh value from the
 * provider and calls the static injectPresenter.
 */
package code.ui.main_section_vpn.chooseServer;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ChooseVPNServerActivity_MembersInjector
    implements MembersInjector<ChooseVPNServerActivity> {
  private final Provider<ChooseVPNServerPresenter> presenterProvider;

  public ChooseVPNServerActivity_MembersInjector(Provider<ChooseVPNServerPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(ChooseVPNServerActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ChooseVPNServerActivity instance,
      ChooseVPNServerPresenter presenter) {
    instance.presenter = presenter;
  }
}
