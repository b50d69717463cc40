/*
 * Writes the presenter straight into CleanerMemoryFragment's field, without a setter or any check.
 */
package code.ui.main_section_cleaner.memory;

public final class CleanerMemoryFragment_MembersInjector {
    public static void injectPresenter(CleanerMemoryFragment instance,
            CleanerMemoryContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
