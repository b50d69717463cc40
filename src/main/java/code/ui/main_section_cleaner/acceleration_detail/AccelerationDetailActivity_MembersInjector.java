/*
 * Assigns the given presenter to AccelerationDetailActivity's presenter field, which must be
 * visible within this package.
 */
package code.ui.main_section_cleaner.acceleration_detail;

public final class AccelerationDetailActivity_MembersInjector {
    public static void injectPresenter(AccelerationDetailActivity instance,
            AccelerationDetailContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
