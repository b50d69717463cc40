/*
 * Produces the VPN section's contract Presenter from a SectionVPNPresenter provider. Every get()
 * requests one presenter and runs it through the module's bindSectionVPN, which must not return
 * null.
 */
package code.di;

import code.ui.main_section_vpn._self.SectionVPNContract;
import code.ui.main_section_vpn._self.SectionVPNPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SectionVPNPresenter under its contract interface, going through the module's bindSectionVPN method.
 */
public final class PresenterModule_SectionVpnFactory implements Factory<SectionVPNContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SectionVPNPresenter> presenterProvider;

  private PresenterModule_SectionVpnFactory(PresenterModule module, Provider<SectionVPNPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SectionVPNContract.Presenter get() {
    return provideSectionVpn(module, presenterProvider.get());
  }

  public static PresenterModule_SectionVpnFactory create(PresenterModule module, Provider<SectionVPNPresenter> presenterProvider) {
    // The only way to build this factory, since the constructor is private; arguments are stored
    // as given.
    return new PresenterModule_SectionVpnFactory(module, presenterProvider);
  }

  public static SectionVPNContract.Presenter provideSectionVpn(PresenterModule instance, SectionVPNPresenter presenter) {
    // Rejects a null binding result with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindSectionVPN(presenter));
  }
}
