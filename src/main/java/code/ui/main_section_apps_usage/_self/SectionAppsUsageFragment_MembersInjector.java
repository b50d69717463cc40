/*
 * Stores the given presenter in the fragment's presenter field; it assigns only and never creates
 * one.
 */
package code.ui.main_section_apps_usage._self;


public final class SectionAppsUsageFragment_MembersInjector {

  public static void injectPresenter(
      SectionAppsUsageFragment instance, SectionAppsUsageContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
