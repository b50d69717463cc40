/*
 * Supplies NotificationsHistoryDBDao by resolving the AppDatabase and asking
 * AppModule.provideNotificationsHistoryDBDao for the DAO. The notifications history repository
 * factory takes this DAO, so the repository works against the same database the AppDatabase
 * provider supplies.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.notification.NotificationsHistoryDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideNotificationsHistoryDBDaoFactory implements Factory<NotificationsHistoryDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideNotificationsHistoryDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public NotificationsHistoryDBDao get() {
    return provideNotificationsHistoryDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideNotificationsHistoryDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideNotificationsHistoryDBDaoFactory(module, databaseProvider);
  }

  public static NotificationsHistoryDBDao provideNotificationsHistoryDBDao(AppModule instance,
      AppDatabase database) {
    // A null from the module method makes checkNotNullFromProvides throw a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationsHistoryDBDao(database));
  }
}
