/*
 * Feeds the image viewer its presenter contract, obtaining the concrete presenter lazily through a
 * provider.
 */
package code.di;

import code.ui.main_section_manager.imageViewer.ImageViewerContract;
import code.ui.main_section_manager.imageViewer.ImageViewerPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out ImageViewerPresenter under its contract interface, going through the module's bindImageViewer method.
 */
public final class PresenterModule_ImageViewerFactory implements Factory<ImageViewerContract.Presenter> {
  private final PresenterModule module;

  private final Provider<ImageViewerPresenter> presenterProvider;

  private PresenterModule_ImageViewerFactory(PresenterModule module, Provider<ImageViewerPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ImageViewerContract.Presenter get() {
    // Nothing is resolved until get runs, and each call asks the provider again.
    return provideImageViewer(module, presenterProvider.get());
  }

  public static PresenterModule_ImageViewerFactory create(PresenterModule module, Provider<ImageViewerPresenter> presenterProvider) {
    // Entry point that stores the module and provider; the constructor is private.
    return new PresenterModule_ImageViewerFactory(module, presenterProvider);
  }

  public static ImageViewerContract.Presenter provideImageViewer(PresenterModule instance, ImageViewerPresenter presenter) {
    // Fails fast with an exception if bindImageViewer yields null.
    return Preconditions.checkNotNullFromProvides(instance.bindImageViewer(presenter));
  }
}
