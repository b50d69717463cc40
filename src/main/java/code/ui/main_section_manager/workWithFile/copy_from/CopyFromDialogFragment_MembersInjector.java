/*
 * Gives a CopyFromDialogFragment its presenter after the framework has already built the fragment
 * with no arguments. Each injectMembers call takes one presenter from the provider and stores it
 * through injectPresenter; calling it again on the same fragment overwrites the earlier presenter,
 * and injectPresenter alone serves a caller holding one.
 */
package code.ui.main_section_manager.workWithFile.copy_from;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class CopyFromDialogFragment_MembersInjector implements MembersInjector<CopyFromDialogFragment> {
  private final Provider<CopyFromDialogContract.Presenter> presenterProvider;

  private CopyFromDialogFragment_MembersInjector(Provider<CopyFromDialogContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CopyFromDialogFragment> create(Provider<CopyFromDialogContract.Presenter> presenterProvider) {
    return new CopyFromDialogFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CopyFromDialogFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CopyFromDialogFragment instance, CopyFromDialogContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
