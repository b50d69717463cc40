/*
 * Assigns the given presenter to a SectionNotificationsManagerFragment's presenter field,
 * replacing whatever value it held before.
 */
package code.ui.main_section_notifcations_manager._self;


public final class SectionNotificationsManagerFragment_MembersInjector {
    public static void injectPresenter(final SectionNotificationsManagerFragment instance, final SectionNotificationsManagerContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
