/*
 * Builds MoveDialogPresenter objects for Dagger. get() asks the provider for a CloudHelper on
 * every call and hands it to newInstance, so each call yields a separate presenter.
 */
package code.ui.main_section_manager.workWithFile.move;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoveDialogPresenter_Factory implements Factory<MoveDialogPresenter> {
  /**
   * This provider is read on each get() call, not when the factory is constructed.
   */
  private final Provider<CloudHelper> cloudHelperProvider;

  public MoveDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public MoveDialogPresenter get() {
    return newInstance(cloudHelperProvider.get());
  }

  public static MoveDialogPresenter_Factory create(
      Provider<CloudHelper> cloudHelperProvider) {
    return new MoveDialogPresenter_Factory(cloudHelperProvider);
  }

  public static MoveDialogPresenter newInstance(CloudHelper cloudHelper) {
    return new MoveDialogPresenter(cloudHelper);
  }
}
