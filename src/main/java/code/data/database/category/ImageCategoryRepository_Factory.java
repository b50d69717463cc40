/*
 * Builds ImageCategoryRepository objects for Dagger from an Api and an ImageCategoryDao. create
 * stores the two providers, get resolves both and passes them to newInstance, and newInstance
 * calls the repository constructor directly. That lets callers that already hold both dependencies
 * skip the providers.
 */
package code.data.database.category;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImageCategoryRepository_Factory implements Factory<ImageCategoryRepository> {
  private final Provider<Api> apiProvider;

  private final Provider<ImageCategoryDao> imageCategoryDaoDaoProvider;

  private ImageCategoryRepository_Factory(Provider<Api> apiProvider,
      Provider<ImageCategoryDao> imageCategoryDaoDaoProvider) {
    this.apiProvider = apiProvider;
    this.imageCategoryDaoDaoProvider = imageCategoryDaoDaoProvider;
  }

  @Override
  public ImageCategoryRepository get() {
    // Both providers are queried again on every call and a new repository is built each time, so
    // whether the Api or DAO is shared depends only on how those providers are bound.
    return newInstance(apiProvider.get(), imageCategoryDaoDaoProvider.get());
  }

  public static ImageCategoryRepository_Factory create(Provider<Api> apiProvider,
      Provider<ImageCategoryDao> imageCategoryDaoDaoProvider) {
    return new ImageCategoryRepository_Factory(apiProvider, imageCategoryDaoDaoProvider);
  }

  public static ImageCategoryRepository newInstance(Api api,
      ImageCategoryDao imageCategoryDaoDao) {
    return new ImageCategoryRepository(api, imageCategoryDaoDao);
  }
}
