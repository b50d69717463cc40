/*
 * Assigns the given presenter to a HideNotificationsFragment's presenter field, replacing whatever
 * value it held before.
 */
package code.ui.main_section_notifcations_manager.hide;


public final class HideNotificationsFragment_MembersInjector {
    public static void injectPresenter(final HideNotificationsFragment instance, final HideNotificationsContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
