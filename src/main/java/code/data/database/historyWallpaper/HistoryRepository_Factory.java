/*
 * Factory that hands HistoryRepository instances to the dependency graph.
 */
package code.data.database.historyWallpaper;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds HistoryRepository from a HistoryDao. It holds only the provider, so the DAO is not
 * resolved until get() runs.
 */
public final class HistoryRepository_Factory implements Factory<HistoryRepository> {
  private final Provider<HistoryDao> historyDaoProvider;

  private HistoryRepository_Factory(Provider<HistoryDao> historyDaoProvider) {
    this.historyDaoProvider = historyDaoProvider;
  }

  @Override
  public HistoryRepository get() {
    // Each call fetches the DAO and builds a new repository, with no caching here.
    return newInstance(historyDaoProvider.get());
  }

  /**
   * This is the only entry point, since the constructor is private.
   */
  public static HistoryRepository_Factory create(Provider<HistoryDao> historyDaoProvider) {
    return new HistoryRepository_Factory(historyDaoProvider);
  }

  /**
   * Builds the repository straight from a DAO, without a provider.
   */
  public static HistoryRepository newInstance(HistoryDao historyDao) {
    return new HistoryRepository(historyDao);
  }
}
