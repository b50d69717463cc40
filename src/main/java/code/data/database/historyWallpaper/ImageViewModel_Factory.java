/*
 * Creates ImageViewModel objects from an Api and a HistoryRepository, each resolved through its
 * own provider when get is called. create captures the providers, and newInstance builds directly
 * from already resolved dependencies.
 */
package code.data.database.historyWallpaper;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImageViewModel_Factory implements Factory<ImageViewModel> {
  private final Provider<Api> apiProvider;

  private final Provider<HistoryRepository> historyRepositoryProvider;

  private ImageViewModel_Factory(Provider<Api> apiProvider,
      Provider<HistoryRepository> historyRepositoryProvider) {
    this.apiProvider = apiProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public ImageViewModel get() {
    // The Api provider is resolved before the HistoryRepository provider, matching the
    // constructor's parameter order. Each call returns a fresh view model.
    return newInstance(apiProvider.get(), historyRepositoryProvider.get());
  }

  public static ImageViewModel_Factory create(Provider<Api> apiProvider,
      Provider<HistoryRepository> historyRepositoryProvider) {
    return new ImageViewModel_Factory(apiProvider, historyRepositoryProvider);
  }

  public static ImageViewModel newInstance(Api api, HistoryRepository historyRepository) {
    return new ImageViewModel(api, historyRepository);
  }
}
