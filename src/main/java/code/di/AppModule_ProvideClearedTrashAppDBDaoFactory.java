/*
 * Supplies ClearedTrashAppDBDao by resolving the AppDatabase and passing it to
 * AppModule.provideClearedTrashAppDBDao. get resolves the database before calling the module, so
 * the DAO is tied to whichever AppDatabase the provider hands out at that moment.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.app.ClearedTrashAppDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideClearedTrashAppDBDaoFactory implements Factory<ClearedTrashAppDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideClearedTrashAppDBDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ClearedTrashAppDBDao get() {
    return provideClearedTrashAppDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideClearedTrashAppDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideClearedTrashAppDBDaoFactory(module, databaseProvider);
  }

  public static ClearedTrashAppDBDao provideClearedTrashAppDBDao(AppModule instance,
      AppDatabase database) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideClearedTrashAppDBDao(database));
  }
}
