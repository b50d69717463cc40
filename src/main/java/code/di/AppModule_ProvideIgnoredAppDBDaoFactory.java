/*
 * Supplies IgnoredAppDBDao by resolving the AppDatabase and asking
 * AppModule.provideIgnoredAppDBDao for the DAO. get resolves the database first and then calls the
 * module, so the DAO is tied to whichever AppDatabase the provider hands back.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.IgnoredAppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideIgnoredAppDBDaoFactory implements Factory<IgnoredAppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideIgnoredAppDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public IgnoredAppDBDao get() {
    return provideIgnoredAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideIgnoredAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideIgnoredAppDBDaoFactory(module, databaseProvider);
  }

  public static IgnoredAppDBDao provideIgnoredAppDBDao(AppModule instance, AppDatabase database) {
    // checkNotNullFromProvides makes a null DAO from the module fail with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideIgnoredAppDBDao(database));
  }
}
