/*
 * Supplies FewSpaceCleanMemoryContract.Presenter for Dagger by routing a
 * FewSpaceCleanMemoryPresenter through the module's bindFewSpaceCleanMemory. create fixes the
 * module and presenter provider. get resolves the presenter on each call and returns the result of
 * the static provideFewSpaceClear.
 */
package code.di;

import code.ui.few_space.detail.FewSpaceCleanMemoryContract;
import code.ui.few_space.detail.FewSpaceCleanMemoryPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_FewSpaceClearFactory implements Factory<FewSpaceCleanMemoryContract.Presenter> {
  private final PresenterModule module;

  private final Provider<FewSpaceCleanMemoryPresenter> presenterProvider;

  private PresenterModule_FewSpaceClearFactory(PresenterModule module,
      Provider<FewSpaceCleanMemoryPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public FewSpaceCleanMemoryContract.Presenter get() {
    // The module object is the one passed to create and is reused every time.
    return provideFewSpaceClear(module, presenterProvider.get());
  }

  public static PresenterModule_FewSpaceClearFactory create(PresenterModule module,
      Provider<FewSpaceCleanMemoryPresenter> presenterProvider) {
    return new PresenterModule_FewSpaceClearFactory(module, presenterProvider);
  }

  public static FewSpaceCleanMemoryContract.Presenter provideFewSpaceClear(PresenterModule instance,
      FewSpaceCleanMemoryPresenter presenter) {
    // A null from bindFewSpaceCleanMemory makes checkNotNullFromProvides throw a
    // NullPointerException, so provideFewSpaceClear never returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindFewSpaceCleanMemory(presenter));
  }
}
