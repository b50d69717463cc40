/*
 * Assigns the given presenter to a DeleteDialogFragment's presenter field, replacing any earlier
 * value.
 */
package code.ui.main_section_manager.workWithFile.delete;


public final class DeleteDialogFragment_MembersInjector {
    public static void injectPresenter(final DeleteDialogFragment instance, final DeleteDialogContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
