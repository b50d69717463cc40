/*
 * Assigns the given presenter to an ExtractDialogFragment's presenter field, replacing any earlier
 * value.
 */
package code.ui.main_section_manager.workWithFile.extract;


public final class ExtractDialogFragment_MembersInjector {
    public static void injectPresenter(final ExtractDialogFragment instance, final ExtractDialogContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
