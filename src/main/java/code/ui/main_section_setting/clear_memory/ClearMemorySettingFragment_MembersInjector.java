/*
 * Writes the supplied presenter directly into the fragment's presenter field, with no null check.
 */
package code.ui.main_section_setting.clear_memory;

public final class ClearMemorySettingFragment_MembersInjector {

  public static void injectPresenter(
      ClearMemorySettingFragment instance,
      ClearMemorySettingContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
