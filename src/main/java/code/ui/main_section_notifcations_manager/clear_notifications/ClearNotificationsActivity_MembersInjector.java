package code.ui.main_section_notifcations_manager.clear_notifications;

import dagger.MembersInjector;

public final class ClearNotificationsActivity_MembersInjector implements MembersInjector<ClearNotificationsActivity> {
    /**
     * Assigns the field directly, so ClearNotificationsActivity must keep presenter visible within
     * this package.
     */
    public static void injectPresenter(final ClearNotificationsActivity instance, final ClearNotificationsContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
