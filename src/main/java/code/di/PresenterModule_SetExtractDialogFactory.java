/*
 * Makes the extract dialog's Presenter contract available through a Factory by drawing an
 * ExtractDialogPresenter from its provider and passing it to bindExtractDialog each time get()
 * runs. Both collaborators are fixed at construction.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.extract.ExtractDialogContract;
import code.ui.main_section_manager.workWithFile.extract.ExtractDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out ExtractDialogPresenter under its contract interface, going through the module's bindExtractDialog method.
 */
public final class PresenterModule_SetExtractDialogFactory implements Factory<ExtractDialogContract.Presenter> {
  private final PresenterModule module;

  private final Provider<ExtractDialogPresenter> presenterProvider;

  private PresenterModule_SetExtractDialogFactory(PresenterModule module, Provider<ExtractDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public ExtractDialogContract.Presenter get() {
    // A provider that throws makes this call throw too; nothing is caught here.
    return provideSetExtractDialog(module, presenterProvider.get());
  }

  public static PresenterModule_SetExtractDialogFactory create(PresenterModule module, Provider<ExtractDialogPresenter> presenterProvider) {
    return new PresenterModule_SetExtractDialogFactory(module, presenterProvider);
  }

  public static ExtractDialogContract.Presenter provideSetExtractDialog(PresenterModule instance, ExtractDialogPresenter presenter) {
    // Guards against a null binding result with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.bindExtractDialog(presenter));
  }
}
