/*
 * Writes the given presenter directly into the fragment's presenter field, with no null check.
 */
package code.ui.main_section_vpn._self;

public final class SectionVPNFragment_MembersInjector {

  public static void injectPresenter(
      SectionVPNFragment instance, SectionVPNContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
