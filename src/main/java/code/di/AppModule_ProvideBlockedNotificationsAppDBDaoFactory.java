/*
 * Supplies BlockedNotificationsAppDBDao by resolving the AppDatabase and asking
 * AppModule.provideBlockedNotificationsAppDBDao for the matching DAO. The database must be
 * obtainable first, since get resolves it before calling the module. The DAO shares that
 * database's lifetime as decided by the database binding.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.BlockedNotificationsAppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideBlockedNotificationsAppDBDaoFactory implements Factory<BlockedNotificationsAppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideBlockedNotificationsAppDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public BlockedNotificationsAppDBDao get() {
    return provideBlockedNotificationsAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideBlockedNotificationsAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideBlockedNotificationsAppDBDaoFactory(module, databaseProvider);
  }

  public static BlockedNotificationsAppDBDao provideBlockedNotificationsAppDBDao(AppModule instance,
      AppDatabase database) {
    // A null return from the module method becomes a NullPointerException through
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideBlockedNotificationsAppDBDao(database));
  }
}
