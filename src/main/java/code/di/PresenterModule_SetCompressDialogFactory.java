/*
 * Supplies the compress dialog's Presenter contract. get() takes a CompressDialogPresenter from
 * the provider, converts it with bindCompressDialog on the stored module, and fails with
 * NullPointerException rather than return null.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.compress.CompressDialogContract;
import code.ui.main_section_manager.workWithFile.compress.CompressDialogPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Hands out CompressDialogPresenter under its contract interface, going through the module's bindCompressDialog method.
 */
public final class PresenterModule_SetCompressDialogFactory implements Factory<CompressDialogContract.Presenter> {
  private final PresenterModule module;

  /**
   * Source of concrete presenters; this factory holds the provider, not a presenter, so no
   * presenter is built until get() runs.
   */
  private final Provider<CompressDialogPresenter> presenterProvider;

  private PresenterModule_SetCompressDialogFactory(PresenterModule module, Provider<CompressDialogPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public CompressDialogContract.Presenter get() {
    return provideSetCompressDialog(module, presenterProvider.get());
  }

  public static PresenterModule_SetCompressDialogFactory create(PresenterModule module, Provider<CompressDialogPresenter> presenterProvider) {
    return new PresenterModule_SetCompressDialogFactory(module, presenterProvider);
  }

  public static CompressDialogContract.Presenter provideSetCompressDialog(PresenterModule instance, CompressDialogPresenter presenter) {
    // Callable statically, so code holding a module and a presenter can apply the same checked
    // binding without this factory.
    return Preconditions.checkNotNullFromProvides(instance.bindCompressDialog(presenter));
  }
}
