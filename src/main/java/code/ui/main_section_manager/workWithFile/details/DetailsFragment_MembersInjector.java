/*
 * Assigns the given presenter to a DetailsFragment's presenter field, replacing any earlier value.
 */
package code.ui.main_section_manager.workWithFile.details;


public final class DetailsFragment_MembersInjector {
    public static void injectPresenter(final DetailsFragment instance, final DetailsContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
