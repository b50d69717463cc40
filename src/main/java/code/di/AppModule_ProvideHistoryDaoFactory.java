/*
 * Supplies HistoryDao by resolving the AppDatabase and passing it to AppModule.provideHistoryDao.
 * get resolves the database before calling the module, so the DAO is created against whichever
 * AppDatabase the provider returns.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.historyWallpaper.HistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideHistoryDaoFactory implements Factory<HistoryDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideHistoryDaoFactory(AppModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HistoryDao get() {
    return provideHistoryDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideHistoryDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideHistoryDaoFactory(module, databaseProvider);
  }

  public static HistoryDao provideHistoryDao(AppModule instance, AppDatabase database) {
    // A null return from the module is reported by checkNotNullFromProvides as a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideHistoryDao(database));
  }
}
