/*
 * Supplies CopyDialogPresenter objects from a CloudHelper provider. The provider is untouched
 * until get(), which reads it once per presenter and hands the helper to newInstance; whether
 * presenters share one helper is decided by the provider's binding.
 */
package code.ui.main_section_manager.workWithFile.copy;

import code.jobs.other.cloud.CloudHelper;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds CopyDialogPresenter by constructor injection; every get() builds a new one.
 */
public final class CopyDialogPresenter_Factory implements Factory<CopyDialogPresenter> {
  private final Provider<CloudHelper> cloudHelperProvider;

  private CopyDialogPresenter_Factory(Provider<CloudHelper> cloudHelperProvider) {
    this.cloudHelperProvider = cloudHelperProvider;
  }

  @Override
  public CopyDialogPresenter get() {
    return newInstance(cloudHelperProvider.get());
  }

  public static CopyDialogPresenter_Factory create(Provider<CloudHelper> cloudHelperProvider) {
    return new CopyDialogPresenter_Factory(cloudHelperProvider);
  }

  public static CopyDialogPresenter newInstance(CloudHelper cloudHelper) {
    return new CopyDialogPresenter(cloudHelper);
  }
}
