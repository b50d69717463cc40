/*
 * Supplies CopyDialogContract.Presenter to Dagger by passing a CopyDialogPresenter through the
 * module's bindCopyDialog. The factory stores the module and presenter provider given to create,
 * and get joins them through the static provideCopyDialog.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.copy.CopyDialogContract;
import code.ui.main_section_manager.workWithFile.copy.CopyDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_CopyDialogFactory implements Factory<CopyDialogContract.Presenter> {
  private final PresenterModule module;

  private final Provider<CopyDialogPresenter> presenterProvider;

  private PresenterModule_CopyDialogFactory(PresenterModule module,
      Provider<CopyDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public CopyDialogContract.Presenter get() {
    // The presenter is requested from the provider on every call.
    return provideCopyDialog(module, presenterProvider.get());
  }

  public static PresenterModule_CopyDialogFactory create(PresenterModule module,
      Provider<CopyDialogPresenter> presenterProvider) {
    return new PresenterModule_CopyDialogFactory(module, presenterProvider);
  }

  public static CopyDialogContract.Presenter provideCopyDialog(PresenterModule instance,
      CopyDialogPresenter presenter) {
    // Any null from bindCopyDialog triggers a NullPointerException in checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.bindCopyDialog(presenter));
  }
}
