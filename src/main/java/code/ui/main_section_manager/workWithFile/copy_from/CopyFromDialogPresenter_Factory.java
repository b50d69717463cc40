/*
 * Supplies CopyFromDialogPresenter objects, each built with the CloudHelper its provider yields
 * when get() runs. create stores the provider without reading it; newInstance holds the one
 * constructor call and is open to callers that already have a helper.
 */
package code.ui.main_section_manager.workWithFile.copy_from;

import code.jobs.other.cloud.CloudHelper;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds CopyFromDialogPresenter by constructor injection; every get() builds a new one.
 */
public final class CopyFromDialogPresenter_Factory implements Factory<CopyFromDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  private CopyFromDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public CopyFromDialogPresenter get() {
    return newInstance(cloudHelperProvider.get());
  }

  public static CopyFromDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new CopyFromDialogPresenter_Factory(cloudHelperProvider);
  }

  public static CopyFromDialogPresenter newInstance(CloudHelper cloudHelper) {
    return new CopyFromDialogPresenter(cloudHelper);
  }
}
