/*
 * Supplies the multimedia manager screen's presenter contract, built from MultimediaPresenter
 * through bindMultimedia.
 */
package code.di;

import code.ui.main_section_manager.item.MultimediaContract;
import code.ui.main_section_manager.item.MultimediaPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out MultimediaPresenter under its contract interface, going through the module's bindMultimedia method.
 */
public final class PresenterModule_ManagerMultimediaFactory implements Factory<MultimediaContract.Presenter> {
  private final PresenterModule module;

  private final Provider<MultimediaPresenter> presenterProvider;

  private PresenterModule_ManagerMultimediaFactory(PresenterModule module, Provider<MultimediaPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MultimediaContract.Presenter get() {
    // Pulls a MultimediaPresenter from its provider on each call; the factory itself holds no
    // instance.
    return provideManagerMultimedia(module, presenterProvider.get());
  }

  public static PresenterModule_ManagerMultimediaFactory create(PresenterModule module, Provider<MultimediaPresenter> presenterProvider) {
    // Stores the module and provider for later get calls; the constructor is private.
    return new PresenterModule_ManagerMultimediaFactory(module, presenterProvider);
  }

  public static MultimediaContract.Presenter provideManagerMultimedia(PresenterModule instance, MultimediaPresenter presenter) {
    // Static path usable without a factory; a null from bindMultimedia throws here.
    return Preconditions.checkNotNullFromProvides(instance.bindMultimedia(presenter));
  }
}
