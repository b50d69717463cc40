/*
 * Supplies LastNotificationsDBDao by resolving the AppDatabase from databaseProvider and asking
 * AppModule.provideLastNotificationsDBDao for the DAO it derives from that database. The DAO is
 * therefore tied to whichever AppDatabase the provider yields, so scoping of the database binding
 * decides whether DAOs share one database.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.notification.LastNotificationsDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_LastNotificationsDBDaoFactory implements Factory<LastNotificationsDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_LastNotificationsDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LastNotificationsDBDao get() {
    return provideLastNotificationsDBDao(module, databaseProvider.get());
  }

  public static AppModule_LastNotificationsDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_LastNotificationsDBDaoFactory(module, databaseProvider);
  }

  public static LastNotificationsDBDao provideLastNotificationsDBDao(AppModule instance,
      AppDatabase database) {
    // A null DAO from the module is turned into a NullPointerException by
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideLastNotificationsDBDao(database));
  }
}
