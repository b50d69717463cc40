/*
 * Turns AppModule's provideOneDriveCloud binding into a Factory of Cloud. get resolves a
 * OneDriveImpl, and the static provideOneDrive passes it to the module and returns the Cloud it
 * yields.
 */
package code.di;

import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.oneDrive.OneDriveImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_OneDriveFactory implements Factory<Cloud> {
  private final AppModule module;

  private final Provider<OneDriveImpl> implProvider;

  private AppModule_OneDriveFactory(AppModule module, Provider<OneDriveImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public Cloud get() {
    return provideOneDrive(module, implProvider.get());
  }

  public static AppModule_OneDriveFactory create(AppModule module,
      Provider<OneDriveImpl> implProvider) {
    return new AppModule_OneDriveFactory(module, implProvider);
  }

  public static Cloud provideOneDrive(AppModule instance, OneDriveImpl impl) {
    // checkNotNullFromProvides raises a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideOneDriveCloud(impl));
  }
}
