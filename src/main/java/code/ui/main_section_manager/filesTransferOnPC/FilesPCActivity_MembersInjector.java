package code.ui.main_section_manager.filesTransferOnPC;

import dagger.MembersInjector;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class FilesPCActivity_MembersInjector implements MembersInjector<FilesPCActivity> {

  public static void injectPresenter(
      FilesPCActivity instance, FilesPCContract.Presenter presenter) {
    // No null check: a null presenter is stored as given.
    instance.presenter = presenter;
  }
}
