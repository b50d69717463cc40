/*
 * Supplies ImageViewerPresenter instances to Dagger from a single shared factory.
 */
package code.ui.main_section_manager.imageViewer;

import dagger.internal.Factory;

/**
 * Builds ImageViewerPresenter, which takes no arguments; every get() builds a new one.
 */
public final class ImageViewerPresenter_Factory implements Factory<ImageViewerPresenter> {
  @Override
  public ImageViewerPresenter get() {
    return newInstance();
  }

  public static ImageViewerPresenter_Factory create() {
    // Always returns the same factory: the JVM initializes the holder class, and with it INSTANCE,
    // once and thread-safely on first access.
    return InstanceHolder.INSTANCE;
  }

  public static ImageViewerPresenter newInstance() {
    return new ImageViewerPresenter();
  }

  private static final class InstanceHolder {
    static final ImageViewerPresenter_Factory INSTANCE = new ImageViewerPresenter_Factory();
  }
}
