/*
 * Stores the given presenter in the activity's presenter field, replacing any earlier value.
 */
package code.ui.main_section_apps_usage.apps_usage_detail;


public final class AppsUsageDetailActivity_MembersInjector {

  public static void injectPresenter(
      AppsUsageDetailActivity instance, AppsUsageDetailContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
