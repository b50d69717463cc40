/*
 * Supplies AppDBDao by resolving an AppDatabase through databaseProvider and passing it to
 * AppModule.provideAppDBDao. Because the DAO comes from the database instance handed in, it works
 * against whatever AppDatabase that provider returns.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.AppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideAppDBDaoFactory implements Factory<AppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideAppDBDaoFactory(AppModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AppDBDao get() {
    return provideAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideAppDBDaoFactory(module, databaseProvider);
  }

  public static AppDBDao provideAppDBDao(AppModule instance, AppDatabase database) {
    // The module's result is checked by checkNotNullFromProvides, which throws a
    // NullPointerException on null.
    return Preconditions.checkNotNullFromProvides(instance.provideAppDBDao(database));
  }
}
