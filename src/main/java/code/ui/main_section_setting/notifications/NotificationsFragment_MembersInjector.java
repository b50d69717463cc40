/*
 * Writes the given presenter directly into the fragment's presenter field, with no null check.
 */
package code.ui.main_section_setting.notifications;

public final class NotificationsFragment_MembersInjector {

  public static void injectPresenter(
      NotificationsFragment instance, NotificationsContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
