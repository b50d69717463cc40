/*
 * Exposes AppModule's provideCloudHelper binding as a Factory of CloudHelper. get resolves a
 * CloudHelperImpl and passes it, together with the module, to the static provideCloudHelper, which
 * asks the module for the CloudHelper to hand out.
 */
package code.di;

import code.jobs.other.cloud.CloudHelper;
import code.jobs.other.cloud.CloudHelperImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_CloudHelperFactory implements Factory<CloudHelper> {
  private final AppModule module;

  private final Provider<CloudHelperImpl> implProvider;

  private AppModule_CloudHelperFactory(AppModule module, Provider<CloudHelperImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public CloudHelper get() {
    return provideCloudHelper(module, implProvider.get());
  }

  public static AppModule_CloudHelperFactory create(AppModule module,
      Provider<CloudHelperImpl> implProvider) {
    return new AppModule_CloudHelperFactory(module, implProvider);
  }

  public static CloudHelper provideCloudHelper(AppModule instance, CloudHelperImpl impl) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideCloudHelper(impl));
  }
}
