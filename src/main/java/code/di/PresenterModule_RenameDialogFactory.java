/*
 * Supplies the rename dialog's presenter contract on demand. get() asks the stored Provider for a
 * RenameDialogPresenter, hands it to the module's binding method and returns that result after a
 * null check.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.rename.RenameDialogContract;
import code.ui.main_section_manager.workWithFile.rename.RenameDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out RenameDialogPresenter under its contract interface, going through the module's bindRenameDialog method.
 */
public final class PresenterModule_RenameDialogFactory implements Factory<RenameDialogContract.Presenter> {
  private final PresenterModule module;

  private final Provider<RenameDialogPresenter> presenterProvider;

  private PresenterModule_RenameDialogFactory(PresenterModule module, Provider<RenameDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public RenameDialogContract.Presenter get() {
    // Calls the provider on every invocation, so nothing is cached by this factory itself.
    return provideRenameDialog(module, presenterProvider.get());
  }

  public static PresenterModule_RenameDialogFactory create(PresenterModule module, Provider<RenameDialogPresenter> presenterProvider) {
    return new PresenterModule_RenameDialogFactory(module, presenterProvider);
  }

  /**
   * Usable without a factory instance; it performs the same binding and null check that get()
   * relies on.
   */
  public static RenameDialogContract.Presenter provideRenameDialog(PresenterModule instance, RenameDialogPresenter presenter) {
    return Preconditions.checkNotNullFromProvides(instance.bindRenameDialog(presenter));
  }
}
