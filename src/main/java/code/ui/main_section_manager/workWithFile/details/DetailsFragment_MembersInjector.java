package code.ui.main_section_manager.workWithFile.details;

import dagger.MembersInjector;

public final class DetailsFragment_MembersInjector implements MembersInjector<DetailsFragment> {
    /**
     * Assigns the field directly, so DetailsFragment must keep presenter visible within this
     * package.
     */
    public static void injectPresenter(final DetailsFragment instance, final DetailsContract$Presenter presenter) {
        instance.presenter = presenter;
    }
}
