package code.ui.main_section_notifcations_manager._self;

import dagger.MembersInjector;

public final class SectionNotificationsManagerFragment_MembersInjector implements MembersInjector<SectionNotificationsManagerFragment> {
    /**
     * Assigns the field directly, so SectionNotificationsManagerFragment must keep presenter
     * visible within this package.
     */
    public static void injectPresenter(final SectionNotificationsManagerFragment instance, final SectionNotificationsManagerContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
