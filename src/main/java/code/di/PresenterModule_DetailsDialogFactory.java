/*
 * Provides DetailsContract.Presenter to Dagger by binding a DetailsPresenter through the module's
 * bindDetails. create stores the module and presenter provider, and get resolves the presenter
 * before calling the static provideDetailsDialog.
 */
package code.di;

import code.ui.main_section_manager.workWithFile.details.DetailsContract;
import code.ui.main_section_manager.workWithFile.details.DetailsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_DetailsDialogFactory implements Factory<DetailsContract.Presenter> {
  private final PresenterModule module;

  private final Provider<DetailsPresenter> presenterProvider;

  private PresenterModule_DetailsDialogFactory(PresenterModule module,
      Provider<DetailsPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public DetailsContract.Presenter get() {
    // The presenter must be resolved before the module can bind it.
    return provideDetailsDialog(module, presenterProvider.get());
  }

  public static PresenterModule_DetailsDialogFactory create(PresenterModule module,
      Provider<DetailsPresenter> presenterProvider) {
    return new PresenterModule_DetailsDialogFactory(module, presenterProvider);
  }

  public static DetailsContract.Presenter provideDetailsDialog(PresenterModule instance,
      DetailsPresenter presenter) {
    // If bindDetails returns null, checkNotNullFromProvides throws a NullPointerException instead
    // of returning it.
    return Preconditions.checkNotNullFromProvides(instance.bindDetails(presenter));
  }
}
