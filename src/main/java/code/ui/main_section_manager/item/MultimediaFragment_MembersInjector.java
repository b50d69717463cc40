/*
 * Stores the given presenter in the fragment's presenter field; it only assigns.
 */
package code.ui.main_section_manager.item;


public final class MultimediaFragment_MembersInjector {

  public static void injectPresenter(
      MultimediaFragment instance, MultimediaContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
