/*
 * Stores the given presenter in the activity's presenter field; it only assigns.
 */
package code.ui.main_section_manager.imageViewer;


public final class ImageViewerActivity_MembersInjector {

  public static void injectPresenter(
      ImageViewerActivity instance, ImageViewerContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
