/*
 * Provides the main screen's presenter contract from MainPresenter through the module's bind
 * method.
 */
package code.di;

import code.ui.main.MainContract;
import code.ui.main.MainPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out MainPresenter under its contract interface, going through the module's bindMain method.
 */
public final class PresenterModule_MainFactory implements Factory<MainContract.Presenter> {
  private final PresenterModule module;

  private final Provider<MainPresenter> presenterProvider;

  private PresenterModule_MainFactory(PresenterModule module, Provider<MainPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MainContract.Presenter get() {
    // Asks the provider for MainPresenter on each call, then delegates to provideMain.
    return provideMain(module, presenterProvider.get());
  }

  public static PresenterModule_MainFactory create(PresenterModule module, Provider<MainPresenter> presenterProvider) {
    return new PresenterModule_MainFactory(module, presenterProvider);
  }

  public static MainContract.Presenter provideMain(PresenterModule instance, MainPresenter presenter) {
    // bindMain's result is checked for null, and a null throws rather than being injected.
    return Preconditions.checkNotNullFromProvides(instance.bindMain(presenter));
  }
}
