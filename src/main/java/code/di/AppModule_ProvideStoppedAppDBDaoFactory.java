/*
 * Supplies StoppedAppDBDao by resolving the AppDatabase from its provider and handing it to
 * AppModule.provideStoppedAppDBDao. get resolves the database first and then asks the module, so
 * the DAO works against whatever AppDatabase the provider returns.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.StoppedAppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideStoppedAppDBDaoFactory implements Factory<StoppedAppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideStoppedAppDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public StoppedAppDBDao get() {
    return provideStoppedAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideStoppedAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideStoppedAppDBDaoFactory(module, databaseProvider);
  }

  public static StoppedAppDBDao provideStoppedAppDBDao(AppModule instance, AppDatabase database) {
    // checkNotNullFromProvides rejects a null DAO from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideStoppedAppDBDao(database));
  }
}
