/*
 * Assigns the given presenter to a NotificationHistoryDetailsActivity's presenter field, replacing
 * whatever value it held before.
 */
package code.ui.main_section_notifcations_manager.history.details;


public final class NotificationHistoryDetailsActivity_MembersInjector {
    public static void injectPresenter(final NotificationHistoryDetailsActivity instance, final NotificationHistoryDetailsContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
