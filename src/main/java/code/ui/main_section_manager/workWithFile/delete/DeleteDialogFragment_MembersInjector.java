package code.ui.main_section_manager.workWithFile.delete;

import dagger.MembersInjector;

public final class DeleteDialogFragment_MembersInjector implements MembersInjector<DeleteDialogFragment> {
    /**
     * Assigns the field directly, so DeleteDialogFragment must keep presenter visible within this
     * package.
     */
    public static void injectPresenter(final DeleteDialogFragment instance, final DeleteDialogContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
