/*
 * Builds RenameDialogPresenter objects for Dagger. Each get() call pulls a CloudHelper from the
 * stored provider and passes it through newInstance to the constructor, so every call returns a
 * new presenter.
 */
package code.ui.main_section_manager.workWithFile.rename;

import code.jobs.other.cloud.CloudHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenameDialogPresenter_Factory
    implements Factory<RenameDialogPresenter> {
  /**
   * This provider is queried on each get() call, not when the factory is constructed.
   */
  private final Provider<CloudHelper> cloudHelperProvider;

  public RenameDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public RenameDialogPresenter get() {
    return newInstance(cloudHelperProvider.get());
  }

  public static RenameDialogPresenter_Factory create(
      Provider<CloudHelper> cloudHelperProvider) {
    return new RenameDialogPresenter_Factory(cloudHelperProvider);
  }

  public static RenameDialogPresenter newInstance(CloudHelper cloudHelper) {
    return new RenameDialogPresenter(cloudHelper);
  }
}
