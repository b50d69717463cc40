package code.ui.main_section_manager.item;

import dagger.MembersInjector;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class MultimediaFragment_MembersInjector implements MembersInjector<MultimediaFragment> {

  public static void injectPresenter(
      MultimediaFragment instance, MultimediaContract.Presenter presenter) {
    // No null check: a null presenter is stored as given.
    instance.presenter = presenter;
  }
}
