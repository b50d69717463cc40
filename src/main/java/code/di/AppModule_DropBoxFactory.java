/*
 * Turns AppModule's provideDropBoxCloud binding into a Factory of Cloud. get resolves a
 * DropBoxImpl from its provider, and the static provideDropBox passes it to the module and returns
 * the resulting Cloud.
 */
package code.di;

import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.dropBox.DropBoxImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_DropBoxFactory implements Factory<Cloud> {
  private final AppModule module;

  private final Provider<DropBoxImpl> implProvider;

  private AppModule_DropBoxFactory(AppModule module, Provider<DropBoxImpl> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public Cloud get() {
    return provideDropBox(module, implProvider.get());
  }

  public static AppModule_DropBoxFactory create(AppModule module,
      Provider<DropBoxImpl> implProvider) {
    return new AppModule_DropBoxFactory(module, implProvider);
  }

  public static Cloud provideDropBox(AppModule instance, DropBoxImpl impl) {
    // A null from the module is rejected here by checkNotNullFromProvides with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideDropBoxCloud(impl));
  }
}
