/*
 * Assigns the given presenter to a RenameDialogFragment's presenter field, replacing any earlier
 * value.
 */
package code.ui.main_section_manager.workWithFile.rename;


public final class RenameDialogFragment_MembersInjector {
    public static void injectPresenter(final RenameDialogFragment instance, final RenameDialogContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
