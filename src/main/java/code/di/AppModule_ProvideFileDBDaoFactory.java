/*
 * Supplies FileDBDao by resolving the AppDatabase through databaseProvider and passing it to
 * AppModule.provideFileDBDao. get resolves the database first and then asks the module, so the DAO
 * is built against whatever AppDatabase the provider yields.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.file.FileDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFileDBDaoFactory implements Factory<FileDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideFileDBDaoFactory(AppModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FileDBDao get() {
    return provideFileDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideFileDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideFileDBDaoFactory(module, databaseProvider);
  }

  public static FileDBDao provideFileDBDao(AppModule instance, AppDatabase database) {
    // A null DAO from the module is rejected by checkNotNullFromProvides with a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFileDBDao(database));
  }
}
