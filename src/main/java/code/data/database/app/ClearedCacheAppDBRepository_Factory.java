/*
 * Builds ClearedCacheAppDBRepository instances for dependency injection: create stores the dao
 * provider, and each get() call fetches a ClearedCacheAppDBDao from it and hands it to the
 * constructor through newInstance. Nothing is cached, so each get() returns a new repository.
 */
package code.data.database.app;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClearedCacheAppDBRepository_Factory
    implements Factory<ClearedCacheAppDBRepository> {
  private final Provider<ClearedCacheAppDBDao> daoProvider;

  private ClearedCacheAppDBRepository_Factory(Provider<ClearedCacheAppDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ClearedCacheAppDBRepository get() {
    return newInstance(daoProvider.get());
  }

  public static ClearedCacheAppDBRepository_Factory create(
      Provider<ClearedCacheAppDBDao> daoProvider) {
    return new ClearedCacheAppDBRepository_Factory(daoProvider);
  }

  /**
   * Proxies {@link ClearedCacheAppDBRepository#ClearedCacheAppDBRepository(ClearedCacheAppDBDao)}.
   */
  public static ClearedCacheAppDBRepository newInstance(
      ClearedCacheAppDBDao dao) {
    return new ClearedCacheAppDBRepository(dao);
  }
}
