/*
 * Writes the presenter into CleanerCoolerFragment's package-visible presenter field, replacing any
 * earlier value.
 */
package code.ui.main_section_cleaner.cooler;

public final class CleanerCoolerFragment_MembersInjector {
    public static void injectPresenter(CleanerCoolerFragment instance, CleanerCoolerContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
