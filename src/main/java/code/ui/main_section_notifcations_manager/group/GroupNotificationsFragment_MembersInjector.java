/*
 * Assigns the given presenter to a GroupNotificationsFragment's presenter field, replacing
 * whatever value it held before.
 */
package code.ui.main_section_notifcations_manager.group;


public final class GroupNotificationsFragment_MembersInjector {
    public static void injectPresenter(final GroupNotificationsFragment instance, final GroupNotificationsContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
