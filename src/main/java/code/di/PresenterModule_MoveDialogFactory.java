/*
 * Gives the move-file dialog its presenter contract, with MoveDialogPresenter supplied through a
 * provider and the module's bind method.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.move.MoveDialogContract;
import code.ui.main_section_manager.workWithFile.move.MoveDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out MoveDialogPresenter under its contract interface, going through the module's bindMoveDialog method.
 */
public final class PresenterModule_MoveDialogFactory implements Factory<MoveDialogContract.Presenter> {
  private final PresenterModule module;

  private final Provider<MoveDialogPresenter> presenterProvider;

  private PresenterModule_MoveDialogFactory(PresenterModule module, Provider<MoveDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MoveDialogContract.Presenter get() {
    // Resolves the dialog presenter on each call and routes it through provideMoveDialog.
    return provideMoveDialog(module, presenterProvider.get());
  }

  public static PresenterModule_MoveDialogFactory create(PresenterModule module, Provider<MoveDialogPresenter> presenterProvider) {
    return new PresenterModule_MoveDialogFactory(module, presenterProvider);
  }

  public static MoveDialogContract.Presenter provideMoveDialog(PresenterModule instance, MoveDialogPresenter presenter) {
    // The null check throws when bindMoveDialog returns null, so injection fails loudly instead of
    // leaving a null presenter.
    return Preconditions.checkNotNullFromProvides(instance.bindMoveDialog(presenter));
  }
}
