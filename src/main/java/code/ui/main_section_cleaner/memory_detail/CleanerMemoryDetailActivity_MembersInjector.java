/*
 * Assigns the supplied presenter to CleanerMemoryDetailActivity's presenter field with no null
 * check.
 */
package code.ui.main_section_cleaner.memory_detail;

public final class CleanerMemoryDetailActivity_MembersInjector {
    public static void injectPresenter(CleanerMemoryDetailActivity instance, CleanerMemoryDetailContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
