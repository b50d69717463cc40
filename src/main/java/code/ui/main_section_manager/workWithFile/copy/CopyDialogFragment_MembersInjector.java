/*
 * Assigns the given presenter to a CopyDialogFragment's presenter field, replacing any earlier
 * value.
 */
package code.ui.main_section_manager.workWithFile.copy;


public final class CopyDialogFragment_MembersInjector {
    public static void injectPresenter(final CopyDialogFragment instance, final CopyDialogContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
