/*
 * Builds AppDBRepository instances for dependency injection: create stores the two providers, and
 * each get() call asks them for an Api and an AppDBDao and passes both to the constructor through
 * newInstance. Nothing is cached here, so every get() returns a new repository.
 */
package code.data.database.app;

import code.network.api.Api;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppDBRepository_Factory implements Factory<AppDBRepository> {
  private final Provider<Api> apiProvider;

  private final Provider<AppDBDao> daoProvider;

  private AppDBRepository_Factory(Provider<Api> apiProvider, Provider<AppDBDao> daoProvider) {
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public AppDBRepository get() {
    return newInstance(apiProvider.get(), daoProvider.get());
  }

  public static AppDBRepository_Factory create(
      Provider<Api> apiProvider, Provider<AppDBDao> daoProvider) {
    return new AppDBRepository_Factory(apiProvider, daoProvider);
  }

  /** Proxies {@link AppDBRepository#AppDBRepository(Api, AppDBDao)}. */
  public static AppDBRepository newInstance(Api api, AppDBDao dao) {
    return new AppDBRepository(api, dao);
  }
}
