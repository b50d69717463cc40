/*
 * Supplies FolderDBDao by resolving the AppDatabase from its provider and handing it to
 * AppModule.provideFolderDBDao. The repository factory for folders consumes this DAO, so this
 * binding links the folder repository to the shared database.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.folder.FolderDBDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFolderDBDaoFactory implements Factory<FolderDBDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideFolderDBDaoFactory(AppModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FolderDBDao get() {
    return provideFolderDBDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideFolderDBDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideFolderDBDaoFactory(module, databaseProvider);
  }

  public static FolderDBDao provideFolderDBDao(AppModule instance, AppDatabase database) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideFolderDBDao(database));
  }
}
