/*
 * Stores the given presenter in CoolerDetailActivity's presenter field, which must be accessible
 * from this package.
 */
package code.ui.main_section_cleaner.cooler_detail;

public final class CoolerDetailActivity_MembersInjector {
    public static void injectPresenter(CoolerDetailActivity instance,
            CoolerDetailContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
