/*
 * Assigns the given presenter to a NotificationsHistoryFragment's presenter field, replacing
 * whatever value it held before.
 */
package code.ui.main_section_notifcations_manager.history;


public final class NotificationsHistoryFragment_MembersInjector {
    public static void injectPresenter(final NotificationsHistoryFragment instance, final NotificationsHistoryContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
