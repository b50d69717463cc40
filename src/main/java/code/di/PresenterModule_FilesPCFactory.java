/*
 * Provides FilesPCContract.Presenter to Dagger by passing a FilesPCPresenter through the module's
 * bindFilesPC. The module and presenter provider come from create, and get joins them through the
 * static provideFilesPC on each call.
 */
package code.di;

import code.ui.main_section_manager.filesTransferOnPC.FilesPCContract;
import code.ui.main_section_manager.filesTransferOnPC.FilesPCPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_FilesPCFactory implements Factory<FilesPCContract.Presenter> {
  private final PresenterModule module;

  /**
   * Resolved inside get, so building the factory creates no presenter.
   */
  private final Provider<FilesPCPresenter> presenterProvider;

  private PresenterModule_FilesPCFactory(PresenterModule module,
      Provider<FilesPCPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public FilesPCContract.Presenter get() {
    return provideFilesPC(module, presenterProvider.get());
  }

  public static PresenterModule_FilesPCFactory create(PresenterModule module,
      Provider<FilesPCPresenter> presenterProvider) {
    return new PresenterModule_FilesPCFactory(module, presenterProvider);
  }

  public static FilesPCContract.Presenter provideFilesPC(PresenterModule instance,
      FilesPCPresenter presenter) {
    // Usable without a factory. checkNotNullFromProvides throws a NullPointerException when
    // bindFilesPC returns null.
    return Preconditions.checkNotNullFromProvides(instance.bindFilesPC(presenter));
  }
}
