/*
 * Fills the presenter field of a FileWorkActivity that already exists, because the system creates
 * activities itself. injectMembers draws one presenter from the provider per call and passes it to
 * injectPresenter, which other code can also call with a presenter it already holds; injecting
 * again replaces the earlier presenter.
 */
package code.ui.main_section_manager.workWithFile._self;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Sets the presenter field directly, so that field must stay non-private.
 */
public final class FileWorkActivity_MembersInjector implements MembersInjector<FileWorkActivity> {
  private final Provider<FileWorkContract.Presenter> presenterProvider;

  private FileWorkActivity_MembersInjector(Provider<FileWorkContract.Presenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FileWorkActivity> create(Provider<FileWorkContract.Presenter> presenterProvider) {
    return new FileWorkActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FileWorkActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(FileWorkActivity instance, FileWorkContract.Presenter presenter) {
    instance.presenter = presenter;
  }
}
