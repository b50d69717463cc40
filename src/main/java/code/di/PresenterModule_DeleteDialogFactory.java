/*
 * Hands Dagger a DeleteDialogContract.Presenter built from a DeleteDialogPresenter through the
 * module's bindDeleteDialog. The private constructor leaves create as the entry point; it saves
 * the module and presenter provider, which get combines through provideDeleteDialog.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.delete.DeleteDialogContract;
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_DeleteDialogFactory implements Factory<DeleteDialogContract.Presenter> {
  private final PresenterModule module;

  /**
   * Resolved on each get call, not when the factory is built.
   */
  private final Provider<DeleteDialogPresenter> presenterProvider;

  private PresenterModule_DeleteDialogFactory(PresenterModule module,
      Provider<DeleteDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public DeleteDialogContract.Presenter get() {
    return provideDeleteDialog(module, presenterProvider.get());
  }

  public static PresenterModule_DeleteDialogFactory create(PresenterModule module,
      Provider<DeleteDialogPresenter> presenterProvider) {
    return new PresenterModule_DeleteDialogFactory(module, presenterProvider);
  }

  public static DeleteDialogContract.Presenter provideDeleteDialog(PresenterModule instance,
      DeleteDialogPresenter presenter) {
    // checkNotNullFromProvides throws a NullPointerException when bindDeleteDialog yields null,
    // keeping a null presenter out of injection.
    return Preconditions.checkNotNullFromProvides(instance.bindDeleteDialog(presenter));
  }
}
