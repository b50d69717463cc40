package code.ui.main_section_apps_usage._self;

import dagger.MembersInjector;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class SectionAppsUsageFragment_MembersInjector implements MembersInjector<SectionAppsUsageFragment> {

  public static void injectPresenter(
      SectionAppsUsageFragment instance, SectionAppsUsageContract.Presenter presenter) {
    // No null check: a null presenter is stored as given.
    instance.presenter = presenter;
  }
}
