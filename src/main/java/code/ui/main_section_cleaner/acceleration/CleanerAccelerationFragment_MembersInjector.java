/*
 * Sets the presenter field of a CleanerAccelerationFragment directly, so that field must be
 * reachable from this package.
 */
package code.ui.main_section_cleaner.acceleration;

public final class CleanerAccelerationFragment_MembersInjector {
    public static void injectPresenter(CleanerAccelerationFragment instance, CleanerAccelerationContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
