/*
 * Assigns the given presenter to a ClearNotificationsActivity's presenter field, replacing
 * whatever value it held before.
 */
package code.ui.main_section_notifcations_manager.clear_notifications;


public final class ClearNotificationsActivity_MembersInjector {
    public static void injectPresenter(final ClearNotificationsActivity instance, final ClearNotificationsContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
