/*
 * Builds CloudHelperImpl from two Cloud implementations, creating a new helper on every get() from
 * whatever the two providers return.
 */
package code.jobs.other.cloud;


import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudHelperImpl_Factory implements Factory<CloudHelperImpl> {
  private final Provider<Cloud> oneDriveProvider;

  private final Provider<Cloud> dropBoxProvider;

  private CloudHelperImpl_Factory(Provider<Cloud> oneDriveProvider, Provider<Cloud> dropBoxProvider) {
    this.oneDriveProvider = oneDriveProvider;
    this.dropBoxProvider = dropBoxProvider;
  }

  @Override
  public CloudHelperImpl get() {
    return newInstance(oneDriveProvider.get(), dropBoxProvider.get());
  }

  /**
   * Both arguments share the type Provider<Cloud>, so the compiler cannot catch a swap: the first
   * always reaches CloudHelperImpl's first constructor parameter and the second its second.
   */
  public static CloudHelperImpl_Factory create(Provider<Cloud> oneDriveProvider, Provider<Cloud> dropBoxProvider) {
    return new CloudHelperImpl_Factory(oneDriveProvider, dropBoxProvider);
  }

  public static CloudHelperImpl newInstance(Cloud oneDrive, Cloud dropBox) {
    return new CloudHelperImpl(oneDrive, dropBox);
  }
}
