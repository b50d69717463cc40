package code.ui.main_section_notifcations_manager.hide;

import dagger.MembersInjector;

public final class HideNotificationsFragment_MembersInjector implements MembersInjector<HideNotificationsFragment> {
    /**
     * Assigns the field directly, so HideNotificationsFragment must keep presenter visible within
     * this package.
     */
    public static void injectPresenter(final HideNotificationsFragment instance, final HideNotificationsContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
