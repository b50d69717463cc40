/*
 * Builds DeleteDialogPresenter objects for Dagger. Each get() call asks the held provider for a
 * CloudHelper and passes it to the constructor through newInstance, so every call yields a new
 * presenter.
 */
package code.ui.main_section_manager.workWithFile.delete;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteDialogPresenter_Factory
    implements Factory<DeleteDialogPresenter> {
  /**
   * This provider is queried on each get() call, not when the factory is constructed.
   */
  private final Provider<CloudHelper> cloudHelperProvider;

  public DeleteDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public DeleteDialogPresenter get() {
    return newInstance(cloudHelperProvider.get());
  }

  public static DeleteDialogPresenter_Factory create(
      Provider<CloudHelper> cloudHelperProvider) {
    return new DeleteDialogPresenter_Factory(cloudHelperProvider);
  }

  public static DeleteDialogPresenter newInstance(CloudHelper cloudHelper) {
    return new DeleteDialogPresenter(cloudHelper);
  }
}
