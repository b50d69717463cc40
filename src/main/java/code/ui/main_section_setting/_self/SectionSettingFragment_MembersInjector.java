/*
 * Writes the given presenter straight into the fragment's presenter field, with no null check.
 */
package code.ui.main_section_setting._self;

public final class SectionSettingFragment_MembersInjector {

  public static void injectPresenter(
      SectionSettingFragment instance, SectionSettingContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
