/*
 * Supplies ImageCategoryViewModel objects by resolving an ImageCategoryRepository from its
 * provider and handing it to the view model constructor. create wraps the provider, and get
 * resolves it on demand.
 */
package code.data.database.category;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImageCategoryViewModel_Factory implements Factory<ImageCategoryViewModel> {
  private final Provider<ImageCategoryRepository> imageCategoryRepositoryProvider;

  private ImageCategoryViewModel_Factory(
      Provider<ImageCategoryRepository> imageCategoryRepositoryProvider) {
    this.imageCategoryRepositoryProvider = imageCategoryRepositoryProvider;
  }

  @Override
  public ImageCategoryViewModel get() {
    // No instance is cached here, so each call yields a new view model built around whatever
    // repository the provider returns at that moment.
    return newInstance(imageCategoryRepositoryProvider.get());
  }

  public static ImageCategoryViewModel_Factory create(
      Provider<ImageCategoryRepository> imageCategoryRepositoryProvider) {
    return new ImageCategoryViewModel_Factory(imageCategoryRepositoryProvider);
  }

  public static ImageCategoryViewModel newInstance(
      ImageCategoryRepository imageCategoryRepository) {
    return new ImageCategoryViewModel(imageCategoryRepository);
  }
}
