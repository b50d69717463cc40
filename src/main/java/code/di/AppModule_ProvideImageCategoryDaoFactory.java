/*
 * Supplies ImageCategoryDao by resolving the AppDatabase and passing it to
 * AppModule.provideImageCategoryDao. The image category repository factory takes this DAO, so this
 * binding connects that repository to the database chosen by the AppDatabase provider.
 */
package code.di;

import code.data.database.AppDatabase;
import code.data.database.category.ImageCategoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideImageCategoryDaoFactory implements Factory<ImageCategoryDao> {
  private final AppModule module;

  private final Provider<AppDatabase> databaseProvider;

  private AppModule_ProvideImageCategoryDaoFactory(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ImageCategoryDao get() {
    return provideImageCategoryDao(module, databaseProvider.get());
  }

  public static AppModule_ProvideImageCategoryDaoFactory create(AppModule module,
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideImageCategoryDaoFactory(module, databaseProvider);
  }

  public static ImageCategoryDao provideImageCategoryDao(AppModule instance, AppDatabase database) {
    // checkNotNullFromProvides turns a null DAO from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideImageCategoryDao(database));
  }
}
