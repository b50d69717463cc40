/*
 * Provides CopyFromDialogContract.Presenter for Dagger by passing a CopyFromDialogPresenter to the
 * module's bindCopyFromDialog. create records the module and presenter provider, and each get
 * resolves the presenter and goes through the static provideCopyFromDialog.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogContract;
import code.ui.main_section_manager.workWithFile.copy_from.CopyFromDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CopyFromDialogFactory implements Factory<CopyFromDialogContract.Presenter> {
  private final PresenterModule module;

  private final Provider<CopyFromDialogPresenter> presenterProvider;

  private PresenterModule_CopyFromDialogFactory(PresenterModule module,
      Provider<CopyFromDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public CopyFromDialogContract.Presenter get() {
    // The provider is consulted on every call, so sharing of presenters is decided by that
    // provider, not here.
    return provideCopyFromDialog(module, presenterProvider.get());
  }

  public static PresenterModule_CopyFromDialogFactory create(PresenterModule module,
      Provider<CopyFromDialogPresenter> presenterProvider) {
    return new PresenterModule_CopyFromDialogFactory(module, presenterProvider);
  }

  public static CopyFromDialogContract.Presenter provideCopyFromDialog(PresenterModule instance,
      CopyFromDialogPresenter presenter) {
    // A null from bindCopyFromDialog causes checkNotNullFromProvides to throw a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindCopyFromDialog(presenter));
  }
}
