/*
 * Supplies SplashContract.Presenter. get() pulls a SplashPresenter from presenterProvider, passes
 * it through PresenterModule.splash and returns the result only if it is non-null.
 */
package code.di;

import code.ui.splash.SplashContract;
import code.ui.splash.SplashPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds SplashContract.Presenter to the concrete SplashPresenter through PresenterModule.splash.
 */
public final class PresenterModule_SplashFactory implements Factory<SplashContract.Presenter> {
  private final PresenterModule module;

  private final Provider<SplashPresenter> presenterProvider;

  public PresenterModule_SplashFactory(PresenterModule module,
      Provider<SplashPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public SplashContract.Presenter get() {
    // Each call fetches from the provider again, so reuse depends on how presenterProvider is
    // scoped.
    return provideSplashPresenter(module, presenterProvider.get());
  }

  public static PresenterModule_SplashFactory create(PresenterModule module,
      Provider<SplashPresenter> presenterProvider) {
    return new PresenterModule_SplashFactory(module, presenterProvider);
  }

  public static SplashContract.Presenter provideSplashPresenter(PresenterModule instance,
      SplashPresenter presenter) {
    // Being static, it can run the binding without a factory instance. A null from splash throws
    // here.
    return Preconditions.checkNotNullFromProvides(instance.splash(presenter));
  }
}
