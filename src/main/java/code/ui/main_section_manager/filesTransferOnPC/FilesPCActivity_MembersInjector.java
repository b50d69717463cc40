/*
 * Stores the given presenter in the activity's presenter field; it only assigns.
 */
package code.ui.main_section_manager.filesTransferOnPC;


public final class FilesPCActivity_MembersInjector {

  public static void injectPresenter(
      FilesPCActivity instance, FilesPCContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
