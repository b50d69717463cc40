/*
 * Supplies ClearedCacheAppDBDao by resolving the AppDatabase from its provider and handing it to
 * AppModule.provideClearedCacheAppDBDao. get resolves the database first and then calls the
 * module, so every DAO returned is bound to whichever database instance that provider produced.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.ClearedCacheAppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideClearedCacheAppDBDaoFactory implements Factory<ClearedCacheAppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideClearedCacheAppDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ClearedCacheAppDBDao get() {
    return provideClearedCacheAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideClearedCacheAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideClearedCacheAppDBDaoFactory(module, databaseProvider);
  }

  public static ClearedCacheAppDBDao provideClearedCacheAppDBDao(AppModule instance, AppDatabase database) {
    // checkNotNullFromProvides rejects a null DAO from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideClearedCacheAppDBDao(database));
  }
}
