/*
 * Builds ClearedTrashAppDBRepository instances for dependency injection: create stores the dao
 * provider, and each get() call fetches a ClearedTrashAppDBDao from it and hands it to the
 * constructor through newInstance. Nothing is cached, so each get() returns a new repository.
 */
package code.data.database.app;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClearedTrashAppDBRepository_Factory
    implements Factory<ClearedTrashAppDBRepository> {
  private final Provider<ClearedTrashAppDBDao> daoProvider;

  private ClearedTrashAppDBRepository_Factory(Provider<ClearedTrashAppDBDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public ClearedTrashAppDBRepository get() {
    return newInstance(daoProvider.get());
  }

  public static ClearedTrashAppDBRepository_Factory create(
      Provider<ClearedTrashAppDBDao> daoProvider) {
    return new ClearedTrashAppDBRepository_Factory(daoProvider);
  }

  /**
   * Proxies {@link ClearedTrashAppDBRepository#ClearedTrashAppDBRepository(ClearedTrashAppDBDao)}.
   */
  public static ClearedTrashAppDBRepository newInstance(
      ClearedTrashAppDBDao dao) {
    return new ClearedTrashAppDBRepository(dao);
  }
}
