/*
 * Supplies IgnoredListAppDBDao by resolving the AppDatabase from databaseProvider and handing it
 * to AppModule.provideIgnoredListAppDBDao. get resolves the database before calling the module, so
 * the DAO works against whatever AppDatabase the provider returns.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.IgnoredListAppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideIgnoredListAppDBDaoFactory implements Factory<IgnoredListAppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideIgnoredListAppDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public IgnoredListAppDBDao get() {
    return provideIgnoredListAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideIgnoredListAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideIgnoredListAppDBDaoFactory(module, databaseProvider);
  }

  public static IgnoredListAppDBDao provideIgnoredListAppDBDao(AppModule instance, AppDatabase database) {
    // If the module hands back null, checkNotNullFromProvides throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideIgnoredListAppDBDao(database));
  }
}
