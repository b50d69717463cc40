/*
 * Assigns the given presenter to a MoveDialogFragment's presenter field, replacing any earlier
 * value.
 */
package code.ui.main_section_manager.workWithFile.move;


public final class MoveDialogFragment_MembersInjector {
    public static void injectPresenter(final MoveDialogFragment instance, final MoveDialogContract.Presenter presenter) {
        instance.presenter = presenter;
    }
}
