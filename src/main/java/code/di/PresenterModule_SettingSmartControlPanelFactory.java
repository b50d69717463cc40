/*
 * Wraps a SmartControlPanelSettingPresenter provider as a Factory for the smart control panel
 * setting's Presenter contract. get() delegates to the static provideSettingSmartControlPanel with
 * the stored module and a newly requested presenter, and that method runs
 * bindSmartControlPanelSetting followed by a null check.
 */
package code.di;

import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingContract;
import code.ui.main_section_setting.smart_control_panel.SmartControlPanelSettingPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out SmartControlPanelSettingPresenter under its contract interface, going through the module's bindSmartControlPanelSetting method.
 */
public final class PresenterModule_SettingSmartControlPanelFactory implements Factory<SmartControlPanelSettingContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SmartControlPanelSettingPresenter> presenterProvider;

  private PresenterModule_SettingSmartControlPanelFactory(PresenterModule module, Provider<SmartControlPanelSettingPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SmartControlPanelSettingContract.Presenter get() {
    // The presenter is fetched before the module is used, so a failing provider throws before
    // bindSmartControlPanelSetting is reached.
    return provideSettingSmartControlPanel(module, presenterProvider.get());
  }

  public static PresenterModule_SettingSmartControlPanelFactory create(PresenterModule module, Provider<SmartControlPanelSettingPresenter> presenterProvider) {
    return new PresenterModule_SettingSmartControlPanelFactory(module, presenterProvider);
  }

  public static SmartControlPanelSettingContract.Presenter provideSettingSmartControlPanel(PresenterModule instance, SmartControlPanelSettingPresenter presenter) {
    // Throws NullPointerException if the binding returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindSmartControlPanelSetting(presenter));
  }
}
