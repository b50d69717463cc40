/*
 * Exposes FewSpacePresenter as FewSpaceContract.Presenter for Dagger via the module's
 * bindFewSpace. create keeps the module and presenter provider, and get asks the provider for a
 * presenter and passes it to the static provideFewSpaceLetClear.
 */
package code.di;

import code.ui.few_space._self.FewSpaceContract;
import code.ui.few_space._self.FewSpacePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_FewSpaceLetClearFactory implements Factory<FewSpaceContract.Presenter> {
  private final PresenterModule module;

  /**
   * Consulted on every get rather than at construction.
   */
  private final Provider<FewSpacePresenter> presenterProvider;

  private PresenterModule_FewSpaceLetClearFactory(PresenterModule module,
      Provider<FewSpacePresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public FewSpaceContract.Presenter get() {
    return provideFewSpaceLetClear(module, presenterProvider.get());
  }

  public static PresenterModule_FewSpaceLetClearFactory create(PresenterModule module,
      Provider<FewSpacePresenter> presenterProvider) {
    return new PresenterModule_FewSpaceLetClearFactory(module, presenterProvider);
  }

  public static FewSpaceContract.Presenter provideFewSpaceLetClear(PresenterModule instance,
      FewSpacePresenter presenter) {
    // checkNotNullFromProvides throws a NullPointerException if bindFewSpace returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindFewSpace(presenter));
  }
}
