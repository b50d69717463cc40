package code.ui.main_section_notifcations_manager.history;

import dagger.MembersInjector;

public final class NotificationsHistoryFragment_MembersInjector implements MembersInjector<NotificationsHistoryFragment> {
    /**
     * Assigns the field directly, so NotificationsHistoryFragment must keep presenter visible
     * within this package.
     */
    public static void injectPresenter(final NotificationsHistoryFragment instance, final NotificationsHistoryContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
