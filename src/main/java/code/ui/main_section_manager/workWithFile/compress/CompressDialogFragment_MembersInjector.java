/*
 * Assigns the given presenter to a CompressDialogFragment's presenter field, replacing any earlier
 * value, with no null check.
 */
package code.ui.main_section_manager.workWithFile.compress;


public final class CompressDialogFragment_MembersInjector {
    public static void injectPresenter(final CompressDialogFragment instance, final CompressDialogContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
