package code.ui.main_section_manager.imageViewer;

import dagger.MembersInjector;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class ImageViewerActivity_MembersInjector implements MembersInjector<ImageViewerActivity> {

  public static void injectPresenter(
      ImageViewerActivity instance, ImageViewerContract.Presenter presenter) {
    // No null check: a null presenter is stored as given.
    instance.presenter = presenter;
  }
}
