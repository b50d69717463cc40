/*
 * Assigns the supplied presenter straight to the fragment's presenter field, with no checks or
 * other side effects.
 */
package code.ui.main_section_setting.smart_control_panel;

public final class SmartControlPanelSettingFragment_MembersInjector {

  public static void injectPresenter(
      SmartControlPanelSettingFragment instance,
      SmartControlPanelSettingContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
