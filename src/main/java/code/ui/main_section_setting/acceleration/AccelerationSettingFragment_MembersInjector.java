/*
 * Assigns the supplied presenter directly to the fragment's presenter field, with no checks or
 * other side effects.
 */
package code.ui.main_section_setting.acceleration;

public final class AccelerationSettingFragment_MembersInjector {

  public static void injectPresenter(
      AccelerationSettingFragment instance,
      AccelerationSettingContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
