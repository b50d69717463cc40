package code.ui.main_section_notifcations_manager.history.details;

import dagger.MembersInjector;

public final class NotificationHistoryDetailsActivity_MembersInjector implements MembersInjector<NotificationHistoryDetailsActivity> {
    /**
     * Assigns the field directly, so NotificationHistoryDetailsActivity must keep presenter
     * visible within this package.
     */
    public static void injectPresenter(final NotificationHistoryDetailsActivity instance, final NotificationHistoryDetailsContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
