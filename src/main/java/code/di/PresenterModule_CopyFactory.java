/*
 * Binds FileWorkPresenter to FileWorkContract.Presenter for Dagger. get resolves a presenter from
 * the provider stored by create and passes it, via the static provideCopy, to the module's
 * bindFileWork.
 */
package code.di;

import code.ui.main_section_manager.workWithFile._self.FileWorkContract;
import code.ui.main_section_manager.workWithFile._self.FileWorkPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CopyFactory implements Factory<FileWorkContract.Presenter> {
  /**
   * Held from create and reused for every binding call.
   */
  private final PresenterModule module;

  private final Provider<FileWorkPresenter> presenterProvider;

  private PresenterModule_CopyFactory(PresenterModule module,
      Provider<FileWorkPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public FileWorkContract.Presenter get() {
    return provideCopy(module, presenterProvider.get());
  }

  public static PresenterModule_CopyFactory create(PresenterModule module,
      Provider<FileWorkPresenter> presenterProvider) {
    return new PresenterModule_CopyFactory(module, presenterProvider);
  }

  public static FileWorkContract.Presenter provideCopy(PresenterModule instance,
      FileWorkPresenter presenter) {
    // checkNotNullFromProvides raises a NullPointerException if bindFileWork returns null, so
    // provideCopy never returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindFileWork(presenter));
  }
}
